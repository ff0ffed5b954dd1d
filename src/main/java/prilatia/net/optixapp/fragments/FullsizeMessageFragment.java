/*
 * Wraps a WarningMessageLayout so code can pick the message type, and optionally an action button,
 * either before or after the view exists. setType always stores the settings. It also applies them
 * at once when the layout is already inflated, and onCreateView applies any stored settings when
 * it inflates the layout. If no type was ever set, the layout keeps whatever its XML defines.
 */
package prilatia.net.optixapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.widgets.WarningMessageLayout;

/**
 * Wrapper for the WarningMessageLayout that allows us to embed a programmatically
 * configured message into a mostly .xml layout if needed.   It can also be defined
 * completely in .xml.
 */

public class FullsizeMessageFragment extends Fragment {
    private WarningMessageLayout.MessageType messageType;
    private String actionButtonLabel;
    private Runnable actionButtonRunnable;
    /**
     * Null until onCreateView runs, which tells setType whether it can apply changes now or must
     * wait.
     */
    private WarningMessageLayout messageLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        messageLayout = (WarningMessageLayout) inflater.inflate(R.layout.fragment_fullsize_message, container, false);

        // A null type leaves the inflated layout's own XML configuration in place.
        if (messageType != null) {
            // The button is applied only when both the label and the runnable are present;
            // otherwise the plain type is used.
            if (actionButtonLabel != null && actionButtonRunnable != null) {
                messageLayout.setMessageType(messageType, actionButtonLabel, actionButtonRunnable);
            } else {
                messageLayout.setMessageType(messageType);
            }
        }

        return messageLayout;
    }

    public void setType(WarningMessageLayout.MessageType messageType) {
        this.messageType = messageType;
        // Clears any earlier button so a later onCreateView does not bring back the old label and
        // action.
        this.actionButtonLabel = null;
        this.actionButtonRunnable = null;

        if (messageLayout != null) {
            messageLayout.setMessageType(this.messageType);
        }
    }

    public void setType(WarningMessageLayout.MessageType messageType,
                        @Nullable String actionButtonLabel,
                        @Nullable Runnable actionButtonRunnable) {

        this.messageType = messageType;
        this.actionButtonLabel = actionButtonLabel;
        this.actionButtonRunnable = actionButtonRunnable;

        if (messageLayout != null) {
            // Forwards the label and runnable exactly as given, including nulls.
            messageLayout.setMessageType(messageType, actionButtonLabel, actionButtonRunnable);
        }
    }

}

/*
 * A compound view that inflates a message block with a primary text, an HTML secondary text with
 * tappable links, a button and an action text. The texts come either from the programmatic
 * constructor or from string resource references in XML attributes, and both routes end in init.
 * Clicks on the button and the action text reach this layout's own onClick, which passes each to
 * whichever of the two optional listeners is set. The listeners are read at click time, so they
 * can be set at any point after construction.
 */
package prilatia.net.optixapp.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilatia.net.optixapp.R;

public class InfoMessageLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Listener for the button; while null, button clicks are ignored.
     */
    private OnClickListener clickListener;
    private OnClickListener secondaryClickListener;

    /**
     * A null buttonText or actionText hides that view, and a null secondaryText leaves the
     * secondary text empty.
     */
    public InfoMessageLayout(Context context, String primaryText, String secondaryText, String buttonText, String actionText) {
        super(context);
        init(context, primaryText, secondaryText, buttonText, actionText);
    }

    public InfoMessageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoMessageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        String primaryText = null;
        String secondaryText = null;
        String buttonText = null;
        String actionText = null;

        // Attributes are read from attrs alone, with no default style attribute or style resource,
        // so defStyle only reaches the superclass.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.OptixInfoLayout,
                0, 0);

        try {
            // indices into R.styleable.OptixInfoLayout
            int primaryId = a.getResourceId(2, -1);
            // -1 marks an attribute that is absent or holds no resource reference, and the
            // matching text then stays null.
            int secondaryId = a.getResourceId(3, -1);
            int buttonId = a.getResourceId(1, -1);
            int actionId = a.getResourceId(0, -1);

            if (primaryId != -1)
                primaryText = context.getResources().getString(primaryId);

            if (secondaryId != -1)
                secondaryText = context.getResources().getString(secondaryId);

            if (buttonId != -1)
                buttonText = context.getResources().getString(buttonId);

            if (actionId != -1)
                actionText = context.getResources().getString(actionId);

        } finally {
            // Recycled in finally so the array is released even if a getString lookup throws.
            a.recycle();
        }

        init(context, primaryText, secondaryText, buttonText, actionText);
    }

    public void setPrimaryButtonClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    public void setSecondaryButtonClickListener(OnClickListener listener) {
        secondaryClickListener = listener;
    }

    private void init(Context context, String primaryText, String secondaryText, String buttonText, String actionText) {

        // Inflating with this as the root attaches the children here, which lets the findViewById
        // calls below find them.
        inflate(context, R.layout.include_info_message, this);

        TextView primary = (TextView) findViewById(R.id.primaryText);
        TextView secondary = (TextView) findViewById(R.id.secondaryText);
        secondary.setClickable(true);
        // Lets links in the spans built by Html.fromHtml respond to taps.
        secondary.setMovementMethod(LinkMovementMethod.getInstance());
        Button button = (Button) findViewById(R.id.primaryActionButton);
        button.setOnClickListener(this);

        TextView action = (TextView) findViewById(R.id.primaryActionText);
        action.setOnClickListener(this);

        // INVISIBLE rather than GONE, so a hidden view still keeps its space in the layout.
        button.setVisibility(buttonText == null ? INVISIBLE : VISIBLE);
        action.setVisibility(actionText == null ? INVISIBLE : VISIBLE);

        primary.setText(primaryText);
        secondary.setText(secondaryText == null ? null : Html.fromHtml(secondaryText));
        button.setText(buttonText);
        action.setText(actionText);

    }

    @Override
    public void onClick(View view) {
        // Both children share this listener, so the view id decides which callback runs.
        if (view.getId() == R.id.primaryActionButton && clickListener != null)
            clickListener.onClick(view);

        if (view.getId() == R.id.primaryActionText && secondaryClickListener != null)
            secondaryClickListener.onClick(view);
    }
}

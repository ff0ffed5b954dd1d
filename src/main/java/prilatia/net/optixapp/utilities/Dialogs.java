/*
 * Wraps AlertDialog.Builder in a fluent helper. Dialogs.with(activity) makes a DialogCreator whose
 * setter calls each write into one shared builder and return the same creator, so calls can be
 * chained. show() then creates and shows the dialog and restyles it. The activity is kept to look
 * up the standard OK and Cancel labels, the app colours and the dialog width.
 */
package prilatia.net.optixapp.utilities;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import prilatia.net.optixapp.R;

public final class Dialogs {

    private Dialogs() {
    }

    public static DialogCreator with(Activity activity) {
        return new DialogCreator(activity);
    }

    public static final class DialogCreator {
        private final AlertDialog.Builder builder;
        private Activity activity;

        public DialogCreator(Activity activity) {
            builder = new AlertDialog.Builder(activity);
            this.activity = activity;
        }

        /**
         * A null title or message is skipped, so a value set by an earlier call on the builder
         * stays in place.
         */
        public DialogCreator alert(String title, String message) {
            if (title != null) {
                builder.setTitle(title);
            }
            if (message != null) {
                builder.setMessage(message);
            }
            return this;
        }

        /**
         * Unlike the String form, both resource ids are always applied, with no check for a
         * missing value.
         */
        public DialogCreator alert(@StringRes int title, @StringRes int message) {
            builder.setTitle(title);
            builder.setMessage(message);
            return this;
        }

        /**
         * Takes the platform's own OK string from android.R, so the label follows the device
         * language.
         */
        public DialogCreator withOk(DialogInterface.OnClickListener listener) {
            return withPositive(activity.getString(android.R.string.ok), listener);
        }

        public DialogCreator withPositive(String positive, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(positive, listener);
            return this;
        }

        public DialogCreator withCancel(DialogInterface.OnClickListener listener) {
            return withNegative(activity.getString(android.R.string.cancel), listener);
        }

        /**
         * Same as withNegative; only the name differs.
         */
        public DialogCreator withCancel(String text, DialogInterface.OnClickListener listener) {
            return withNegative(text, listener);
        }

        public DialogCreator withNegative(String negative, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(negative, listener);
            return this;
        }

        /**
         * @param title    Text of dialog box.
         * @param items    Options given to user.
         * @param listener Handler for click event.
         * @return Modified dialog creator.
         */
        public DialogCreator items(String title, CharSequence items[], DialogInterface.OnClickListener listener) {
            // The title set here replaces any title set by an earlier alert call on the same
            // creator.
            builder.setTitle(title);
            builder.setItems(items, listener);
            return this;
        }

        public void show() {
            // Styling runs after show(), so the dialog's message view and buttons exist by the
            // time they are looked up.
            final AlertDialog dialog = builder.create();
            dialog.show();
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(R.color.white_smoke);
            }
            final TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            if (textView != null) {
                textView.setTextColor(ContextCompat.getColor(activity, R.color.black_secondary));
            }
            // getButton gives null for a button that was never given text, so only the buttons
            // that were configured are recoloured.
            Button negativeBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negativeBtn != null) {
                negativeBtn.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            }
            Button positiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (positiveBtn != null) {
                positiveBtn.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            }
            // Copies the window's current attributes and changes only the width, so height,
            // gravity and the rest are kept when they are written back.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = AppUtil.getMaterialDialogSize(activity);

            dialog.getWindow().setAttributes(lp);
        }
    }
}

/*
 * Shows an AlertDialog for a failed API or network call, with a numeric code choosing the title
 * and message and caller-given text as the fallback. All work runs in the constructors through
 * setup, so building an instance is what shows the dialog, and nothing appears when the activity
 * is null or not resumed. Optional detail text is put before the message, and the buttons depend
 * on which ApiErrorDialogButton arguments are given and on retry-only mode. Static helpers turn a
 * Throwable into a code and add a no-op OK button. Closing the dialog in any way hides the
 * activity's loading screen.
 */
package prilatia.net.optixapp.utilities;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException;

public class ApiErrorDialogUtil {

    private boolean retryOnly = false;

    /**
     * Retry-only mode: the retry button takes the positive slot, no other buttons are added and
     * the dialog cannot be cancelled.
     */
    public ApiErrorDialogUtil(final GenericActivity activity, int code, String defaultTitle, String defaultMessage, String additionalDetail, final ApiErrorDialogButton retryButton) {
        setup(activity, code, defaultTitle, defaultMessage, additionalDetail, null, null, retryButton, true, null);
    }

    /**
     * cancelButton's action runs only when the dialog is cancelled, for example by back press, not
     * when a button is clicked.
     */
    public ApiErrorDialogUtil(final GenericActivity activity, int code, String defaultTitle, String defaultMessage, String additionalDetail, final ApiErrorDialogButton positiveButton, final ApiErrorDialogButton negativeButton, final ApiErrorDialogButton retryButton, final ApiErrorDialogButton cancelButton) {
        setup(activity, code, defaultTitle, defaultMessage, additionalDetail, positiveButton, negativeButton, retryButton, false, cancelButton);
    }

    public ApiErrorDialogUtil(final GenericActivity activity, int code, String defaultTitle, String defaultMessage, String additionalDetail, final ApiErrorDialogButton positiveButton, final ApiErrorDialogButton negativeButton, final ApiErrorDialogButton retryButton) {
        this(activity, code, defaultTitle, defaultMessage, additionalDetail, positiveButton, negativeButton, retryButton, null);
    }

    private void setup(final GenericActivity activity, int code, String defaultTitle, String defaultMessage, String additionalDetail, final ApiErrorDialogButton positiveButton, final ApiErrorDialogButton negativeButton, final ApiErrorDialogButton retryButton, boolean retryOnly, final ApiErrorDialogButton cancelButton) {
        // An activity that is not resumed gets no dialog; the constructor still returns an
        // instance.
        if (activity == null || activity.isActivityResumed() == false) {
            return;
        }

        String title;
        String message;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Set for every 4xx code except 429 (402 returns before this), so 403 or 404 also count.
        Boolean isAuthError = false;

        // These four negative codes always get fixed text, so the caller's default title and
        // message are never used for them.
        if (code == -100) {
            title = "No Internet Connection";
            message = "Oops! Unable to connect to our server. Please ensure the app has access to an active internet connection.";
        } else if (code == -101) {
            title = "Connection Error";
            message = "Oops! Unable to connect to our server. Please ensure the app has access to an active internet connection.";
        } else if (code == -102) {
            title = "Server Error";
            message = "Oops! The server maybe temporarily unavailable. Please try again later.";
        } else if (code == -103) {
            title = "Unexpected Error";
            message = "Oops! There are some problems trying to send your request to the server.";
        } else if (code >= 400 && code < 500) {
            //Error from client
            if (code == 401) {
                title = "Session Expired";
                message = "For security reasons. Please login again.";
            } else if (code == 402) {
                // 402 logs the user out straight away and shows no dialog.
                activity.logout();
                return;
            } else if (code == 429) {
                title = "Oops!";
                message = "You have used the wrong password multiple times. Please reset your password using \"Forgot Password\".";
            } else {
                title = "Oops!";
                message = "The resource you are accessing may be no longer available.";
            }

            // Flagging 401 and the other 4xx codes makes the no-button case offer "Login again";
            // 429 keeps a plain OK.
            if (code != 429) {
                isAuthError = true;
            }
        } else if (code >= 500 && code < 600) {
            //Error from server
            title = "Oops!";
            // Server errors ignore the caller's defaults, like the fixed client-error texts.
            message = "The resource you are accessing may be no longer available.";
        } else if (code >= 600 && code < 700) {
            //Custom Error from server
            if (code == 620) {
                title = "One desk at a time please!";
                message = "Please end or cancel the other booking for this time, before booking this desk.";
            } else if (code == 621) {
                title = "One desk at a time please!";
                message = "End or cancel the other booking for this time, before booking this desk.";
            } else {
                // Other 6xx codes show the caller's text unchanged.
                title = defaultTitle;
                message = defaultMessage;
            }
        } else {
            if (code == -999) {
                // -999 suppresses the dialog entirely.
                return;
            } else if (code == 999) {
                //code 999 will tell the method to use the params without changing it
                title = null;
                message = null;
            } else {
                // Any code not matched above, for example -1 from unexpected() or 0, gets this
                // generic text.
                title = "Unexpected Error";
                message = "Oops! The app ran into an unexpected error.";
            }
        }

        // Only code 999 or an unlisted 6xx code reaches here with nulls; if the defaults are also
        // null, they stay null.
        if (title == null) {
            title = defaultTitle;
        }

        if (message == null) {
            message = defaultMessage;
        }

        // Example: detail "Seat taken" and code 621 give "Seat taken\nEnd or cancel the other
        // booking…"; with no message, the detail is shown alone.
        if (additionalDetail != null) {
            if (message != null) {
                message = additionalDetail + "\n" + message;
            } else {
                message = additionalDetail;
            }
        }

        builder.setTitle(title);
        builder.setMessage(message);

        // Buttons passed by the caller take precedence; the "Login again"/Cancel pair or the
        // default OK is used only when neither positive nor negative was given.
        if (!retryOnly) {
            if ((positiveButton != null) || (negativeButton != null)) {
                if (positiveButton != null) {
                    builder.setPositiveButton(positiveButton.label, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            positiveButton.action.run();
                        }
                    });
                }
                if (negativeButton != null) {
                    builder.setNegativeButton(negativeButton.label, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            negativeButton.action.run();
                        }
                    });
                }
            } else {
                if (isAuthError) {
                    builder.setPositiveButton("Login again", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            activity.logout();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                } else {
                    //Default ok button
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                }
            }
        } else {
            // With no cancel path, the retry button is the only way out of the dialog.
            builder.setCancelable(false);
        }

        // Outside retry-only mode, retry goes in the neutral slot so it can sit beside
        // caller-given positive and negative buttons.
        if (retryButton != null) {
            if (retryOnly) {
                builder.setPositiveButton(retryButton.label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        retryButton.action.run();
                    }
                });
            } else {
                builder.setNeutralButton(retryButton.label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        retryButton.action.run();
                    }
                });
            }
        }

        if(cancelButton != null) {
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    cancelButton.action.run();
                }
            });
        }

        // Styling comes after show() because the dialog's views, looked up below, are set up when
        // it is shown.
        AlertDialog dialog = builder.create();
        dialog.show();

        // Runs on any close, whether by a button click or by cancelling, and hides the loading
        // screen without affecting what the buttons do.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (activity != null) {
                    activity.hideLoadingScreen(false);
                }
            }
        });

        dialog.getWindow().setBackgroundDrawableResource(R.color.white);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // Width comes from AppUtil, replacing the default dialog width.
        lp.width = AppUtil.getMaterialDialogSize(activity);
        dialog.getWindow().setAttributes(lp);

        // Null checks guard against a view or button slot not being present in this dialog.
        TextView messageTextView = (TextView) dialog.findViewById(android.R.id.message);
        if (messageTextView != null) {
            messageTextView.setTextColor(ContextCompat.getColor(activity, R.color.black_secondary));
        }

        Button negBtn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negBtn != null) {
            negBtn.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }
        Button posBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (posBtn != null) {
            posBtn.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }
        Button neutralBtn = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (neutralBtn != null) {
            neutralBtn.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }
    }

    /**
     * A VolleyNetworkException supplies its own code, with its message and detail as the default
     * title and message. An IOException maps to -101, whose fixed "Connection Error" text makes
     * the empty defaults irrelevant. Anything else goes to unexpected(). Because an OK positive
     * button is always passed, a 401 here shows OK rather than the "Login again" pair.
     */
    public static ApiErrorDialogUtil showSimpleFromException(final GenericActivity activity, Throwable e) {

        ApiErrorDialogButton okButton = okButton(activity);

        if (e instanceof VolleyNetworkException) {
            VolleyNetworkException volleyNetworkException = (VolleyNetworkException) e;
            return new ApiErrorDialogUtil(
                    activity,
                    volleyNetworkException.code,
                    volleyNetworkException.message,
                    volleyNetworkException.detail,
                    null,
                    okButton,
                    null,
                    null
            );
        } else if (e instanceof IOException) {
            return new ApiErrorDialogUtil(
                    activity,
                    -101,
                    "",
                    "",
                    null,
                    okButton,
                    null,
                    null
            );
        } else {
            return unexpected(activity);
        }
    }

    /**
     * Code -1 matches no branch in setup, so this always shows the generic "Unexpected Error" text
     * with an OK button.
     */
    public static ApiErrorDialogUtil unexpected(final GenericActivity activity) {
        ApiErrorDialogButton okButton = okButton(activity);

        return new ApiErrorDialogUtil(
                activity,
                -1,
                "",
                "",
                null,
                okButton,
                null,
                null
        );
    }

    /**
     * The action does nothing because a button click already closes the dialog, and the dismiss
     * listener hides the loading screen.
     */
    private static ApiErrorDialogButton okButton(final Context context) {
        return new ApiErrorDialogButton(
                context.getString(R.string.apiError_OK),
                new Runnable() {
                    @Override
                    public void run() {
                    }
                }
        );
    }
}

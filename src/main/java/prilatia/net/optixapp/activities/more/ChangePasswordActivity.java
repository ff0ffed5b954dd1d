/*
 * Checks the three password fields on the device, then sends the change through APIUserService
 * with this activity as the callback. changePassword stops at the first check that fails. Only
 * when all checks pass does it disable the save button and show the loading screen, and both the
 * success and the failure callback undo these two steps. On failure an error dialog opens whose
 * Retry button runs changePassword again, using whatever the fields hold at that moment.
 */
package prilatia.net.optixapp.activities.more;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.api.APIUserService;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;

/**
 * Lets a logged in user change the password (opened from Settings): the current password and the
 * new one twice. The change is sent with POST users/password/change/ and the screen closes on
 * success.
 */
public class ChangePasswordActivity extends GenericActivity implements APIUserService.APIUserService_ResetPassword {

    /* Same minimum length as the reset password screen. */
    private static final int MINIMUM_PASSWORD_LENGTH = 8;

    /**
     * Each layout shows the error for the field it wraps; the text itself is read from the
     * EditText.
     */
    private TextInputLayout currentPasswordLayout;
    private EditText currentPasswordField;
    private TextInputLayout newPasswordLayout;
    private EditText newPasswordField;
    private TextInputLayout confirmPasswordLayout;
    private EditText confirmPasswordField;
    /**
     * Disabled while a request is in flight, so repeated taps do not send more requests.
     */
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        setupDefaultToolbar(R.string.changePasswordActivity_title);

        currentPasswordLayout = findViewById(R.id.currentPasswordTextFieldLayout);
        currentPasswordField = findViewById(R.id.currentPasswordTextField);
        newPasswordLayout = findViewById(R.id.newPasswordTextFieldLayout);
        newPasswordField = findViewById(R.id.newPasswordTextField);
        confirmPasswordLayout = findViewById(R.id.confirmPasswordTextFieldLayout);
        confirmPasswordField = findViewById(R.id.confirmPasswordTextField);

        saveButton = findViewById(R.id.change_password_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
    }

    /**
     * The checks run in this order: empty current password, new password too short, confirmation
     * mismatch. Only the first failing check shows an error. For example, a 7-character new
     * password is rejected, while an 8-character one moves on to the confirmation check.
     */
    private void changePassword() {
        // Errors from an earlier attempt are cleared first, so only the current problem stays
        // visible.
        currentPasswordLayout.setError(null);
        newPasswordLayout.setError(null);
        confirmPasswordLayout.setError(null);

        String currentPassword = currentPasswordField.getText().toString();
        String newPassword = newPasswordField.getText().toString();

        if (currentPassword.isEmpty()) {
            currentPasswordLayout.setError(getString(R.string.changePasswordActivity_current_password_error));
        } else if (newPassword.length() < MINIMUM_PASSWORD_LENGTH) {
            // Only the length is checked, so spaces count toward the minimum.
            newPasswordLayout.setError(getString(R.string.loginResetPasswordActivity_password_description));
        } else if (!newPassword.equals(confirmPasswordField.getText().toString())) {
            confirmPasswordLayout.setError(getString(R.string.changePasswordActivity_confirm_password_error));
        } else {
            // Disabled before the request starts and enabled again in both callbacks.
            saveButton.setEnabled(false);
            showLoadingScreen();
            new APIUserService(this).resetPassword(currentPassword, newPassword, this);
        }
    }

    @Override
    public void apiUserService_ResetPasswordSuccess() {
        hideLoadingScreen(false);
        saveButton.setEnabled(true);
        Toast.makeText(this, R.string.changePasswordActivity_success, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void apiUserService_ResetPasswordFailed(int status, String key, String errorMessage) {
        hideLoadingScreen(false);
        saveButton.setEnabled(true);
        ApiErrorDialogButton retry = new ApiErrorDialogButton(getString(R.string.apiError_Retry), new Runnable() {
            @Override
            public void run() {
                // Retry checks the fields again before sending, so edits made after the failure
                // are used.
                changePassword();
            }
        });
        new ApiErrorDialogUtil(this, status, key, errorMessage, null, null, null, retry);
    }
}

/*
 * Sets a new password using a reset code for the email passed in the launching intent, then signs
 * in with it. The set-password button disables itself and needs a non-empty code and at least
 * eight word characters in the password before it calls resetPassword. A successful reset goes
 * straight into login with the same email and new password, and a successful login goes home with
 * the back stack cleared. Any edit in either field turns the button back on.
 */
package prilatia.net.optixapp.activities.login;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.OptixViewUtils;
import prilatia.net.optixapp.widgets.TextInputWithHelperLabelLayout;

public class LoginResetPasswordActivity extends LoginBaseActivity
        implements APIAuthService.APIAuthService_ResetPassword, APIAuthService.APIAuthService_Login {

  private APIAuthService service;
  /**
   * Read from the "email" extra in onCreate and reused for the helper text, the reset call, the
   * follow-up login and each retry.
   */
  private String email;

  private TextInputWithHelperLabelLayout resetCodeTextFieldLayout;
  private TextInputEditText resetCodeTextField;
  private TextInputWithHelperLabelLayout newPasswordTextFieldLayout;
  private TextInputEditText newPasswordTextField;
  private Button setPasswordButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_login_reset_password);

    setAllowTermsAndConditionsCheck(false);

    service = new APIAuthService(this);
    email = getIntent().getStringExtra("email");

    loadVenueLogo(R.id.logoImageView);

    resetCodeTextFieldLayout = findViewById(R.id.resetCodeTextFieldLayout);
    resetCodeTextField = findViewById(R.id.resetCodeTextField);

    newPasswordTextFieldLayout = findViewById(R.id.newPasswordTextFieldLayout);
    newPasswordTextField = findViewById(R.id.newPasswordTextField);

    // The email is formatted into the helper text under the reset code field, and the same string
    // is reused as that field's error text for code 602.
    String resetActivityBodyDescription = getString(R.string.loginResetPasswordActivity_description, email);
    resetCodeTextFieldLayout.setHelperText(resetActivityBodyDescription);

    setPasswordButton = findViewById(R.id.set_password_button);
    final LoginResetPasswordActivity delegate = this;

    setPasswordButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Disabled on every press. Both validation exits below leave it disabled, and the text
        // watcher turns it on again only after an edit, so the same invalid input can't be sent
        // twice unchanged.
        setPasswordButton.setEnabled(false);

        // Reset all errors
        newPasswordTextFieldLayout.setError(null);
        resetCodeTextFieldLayout.setError(null);

        if (TextUtils.isEmpty(resetCodeTextField.getText().toString())) {
          resetCodeTextFieldLayout.setError(getString(R.string.loginResetPasswordActivity_reset_code_error));
          return;
        }
        // Validate password
        int minimumPasswordLength = 8;
        // Only word characters (A–Z, a–z, 0–9, underscore) count toward the minimum. For example,
        // "abc!@#$%^&*" has eleven characters but strips to "abc", length 3, so it is rejected.
        // The unstripped text is what gets sent.
        if (newPasswordTextField.getText().toString().replaceAll("\\W", "").length() < minimumPasswordLength) {
          newPasswordTextFieldLayout.setError(getString(R.string.loginResetPasswordActivity_password_description));
        } else {
          showLoadingScreen();
          service.resetPassword(email,
              resetCodeTextField.getText().toString(),
              newPasswordTextField.getText().toString(),
              delegate);
        }
      }
    });

    watchInputFields();
  }

  /**
   * One watcher is shared by both fields, and afterTextChanged runs on any edit, deletions
   * included.
   */
  private void watchInputFields() {

    OptixViewUtils.TextWatcherAdapter watcher = new OptixViewUtils.TextWatcherAdapter() {
      @Override
      public void afterTextChanged(Editable s) {
        setPasswordButton.setEnabled(true);
      }
    };

    resetCodeTextField.addTextChangedListener(watcher);
    newPasswordTextField.addTextChangedListener(watcher);
  }

  /**
   * Leaves the loading screen up and logs in with the password just set, and the login callbacks
   * below finish the flow.
   */
  @Override
  public void apiAuthService_ResetPasswordSuccess() {
    service.login(email, newPasswordTextField.getText().toString(), this);
  }

  @Override
  public void apiAuthService_ResetPasswordFailed(int code, String title, String desc) {

    setPasswordButton.setEnabled(true);

    // Code 602 is shown inline on the reset code field, using the email-formatted description. Any
    // other code gets a dialog whose Retry resends the current field values.
    if (code == 602) {
      String resetActivityBodyDescription = getString(R.string.loginResetPasswordActivity_description, email);
      resetCodeTextFieldLayout.setError(resetActivityBodyDescription);
    } else {
      final LoginResetPasswordActivity delegate = this;
      ApiErrorDialogButton btn = new ApiErrorDialogButton(getString(R.string.apiError_Retry), new Runnable() {
        @Override
        public void run() {
          showLoadingScreen(true);
          service.resetPassword(email,
              resetCodeTextField.getText().toString(),
              newPasswordTextField.getText().toString(),
              delegate);
        }
      });

      new ApiErrorDialogUtil(this, code, title, desc, null, null, null, btn);
    }

    // Runs on both branches, after the dialog has been built in the non-602 case.
    hideLoadingScreen(false);
  }

  @Override
  public void apiAuthService_LoginSuccess(User user) {
    // Turns the button back on before navigateToHomeAndClearStack leaves this screen.
    setPasswordButton.setEnabled(true);
    OptixNavUtils.navigateToHomeAndClearStack(this);
    hideLoadingScreen(false);
  }

  @Override
  public void apiAuthService_LoginFailed(int code, String title, String desc) {

    hideLoadingScreen(false);
    setPasswordButton.setEnabled(true);

    // Cancel closes this screen even though the reset itself already succeeded, and Retry repeats
    // only the login, not the reset.
    ApiErrorDialogButton btn1 = new ApiErrorDialogButton(getString(R.string.apiError_Cancel), new Runnable() {
      @Override
      public void run() {
        finish();
      }
    });

    final LoginResetPasswordActivity delegate = this;
    ApiErrorDialogButton btn2 = new ApiErrorDialogButton(getString(R.string.apiError_Retry), new Runnable() {
      @Override
      public void run() {
        showLoadingScreen(true);
        service.login(email, newPasswordTextField.getText().toString(), delegate);
      }
    });

    new ApiErrorDialogUtil(this, code, title, desc, null, null, btn1, btn2);
  }
}

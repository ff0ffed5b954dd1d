/*
 * Starts a password reset for the email passed in the launching Intent's "email" extra. The
 * email-code button shows the loading screen and asks APIAuthService to send a reset code, with
 * this activity as the delegate. On success it opens LoginResetPasswordActivity with the same
 * email; on failure it shows a dialog whose Retry button resends. The reset-code button opens the
 * reset screen directly with that email.
 */
package prilatia.net.optixapp.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;

/**
 * Allows a user to start the password reset process
 */
public class LoginForgotPasswordActivity extends LoginBaseActivity implements APIAuthService.APIAuthService_SendPasswordResetCode {

    private APIAuthService service;
    private EditText emailTextView;
    /**
     * Taken once from the Intent extra in onCreate, then used for every send request and passed on
     * to the reset screen; null when the extra is absent.
     */
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_forgot_password);
        setAllowTermsAndConditionsCheck(false);
        service = new APIAuthService(this);

        email = getIntent().getStringExtra("email");
        // Captured so the anonymous listener can pass the activity as the delegate, since this
        // inside the listener refers to the listener.
        LoginForgotPasswordActivity delegate = this;

        emailTextView = findViewById(R.id.email_text_view);
        emailTextView.setText(email);

        loadVenueLogo(R.id.logoImageView);

        Button emailCodeButton = findViewById(R.id.email_code_button);
        emailCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoadingScreen();
                service.sendPasswordResetCode(email, delegate);
            }
        });

        final Button resetCodeButton = findViewById(R.id.reset_code_button);
        resetCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(resetCodeButton.getContext(), LoginResetPasswordActivity.class);
                intent.putExtra("email", email);
                startActivity(intent);
            }
        });


    }

    @Override
    public void apiAuthService_SendPasswordResetCodeSuccess() {
        Intent intent = new Intent(this, LoginResetPasswordActivity.class);
        intent.putExtra("email", email);
        startActivity(intent);

        // The loading screen is hidden only after the reset screen has been started.
        hideLoadingScreen(false);
    }

    @Override
    public void apiAuthService_SendPasswordResetCodeFailed(int error, String title, String message) {

        hideLoadingScreen(false);
        // Retry shows the loading screen at once and repeats the same request with the same email
        // and delegate, so its result comes back through these two callbacks again.
        final LoginForgotPasswordActivity delegate = this;
        ApiErrorDialogButton first = new ApiErrorDialogButton(getString(R.string.apiError_Retry), new Runnable() {
            @Override
            public void run() {
                showLoadingScreen(true);
                service.sendPasswordResetCode(email, delegate);
            }
        });
        ApiErrorDialogUtil apiError = new ApiErrorDialogUtil(this, error, title, message, null, null, null, first);
    }
}

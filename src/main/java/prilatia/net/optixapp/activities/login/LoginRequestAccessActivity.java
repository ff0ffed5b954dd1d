/*
 * Collects a name and email for an access request and sends them through APIAuthService, which
 * answers through the two apiAuthService_RequestAccess callbacks on this activity. onCreate fills
 * the fields from the launching intent. The request button then checks that each name has at least
 * one letter, mark, digit or underscore before it shows the loading screen and calls
 * requestAccess. Success replaces the form with a sent message, and failure offers a Retry dialog
 * that resends the current field values.
 */
package prilatia.net.optixapp.activities.login;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.widgets.TextInputWithHelperLabelLayout;
import prilatia.net.optixapp.widgets.WarningMessageLayout;

public class LoginRequestAccessActivity extends LoginBaseActivity implements APIAuthService.APIAuthService_RequestAccess
{
    /**
     * Created once in onCreate and reused for the first request and for every retry from the error
     * dialog.
     */
    private APIAuthService service;

    private EditText emailTextField;
    private TextInputEditText firstnameTextField;
    private TextInputEditText lastnameTextField;
    private TextInputWithHelperLabelLayout firstnameTextFieldLayout;
    private TextInputWithHelperLabelLayout lastnameTextFieldLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_request_access);

        setAllowTermsAndConditionsCheck(false);

        service = new APIAuthService(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The email extra has no fallback, so a missing extra leaves the email field empty through
        // setText(null), while the name extras fall back to empty strings.
        final Intent intent = getIntent();
        final String email = intent.getStringExtra("email");
        final String firstName = intent.hasExtra("firstName") ?
                intent.getStringExtra("firstName") : "";
        final String lastName = intent.hasExtra("lastName") ?
                intent.getStringExtra("lastName") : "";

        loadVenueLogo(R.id.logo);

        firstnameTextField = findViewById(R.id.firstnameTextField);
        firstnameTextField.setText(firstName);
        lastnameTextField = findViewById(R.id.lastnameTextField);
        lastnameTextField.setText(lastName);

        firstnameTextFieldLayout = findViewById(R.id.firstnameTextFieldLayout);
        lastnameTextFieldLayout = findViewById(R.id.lastnameTextFieldLayout);

        emailTextField = findViewById(R.id.emailTextField);
        emailTextField.setText(email);

        Button requestButton = findViewById(R.id.request_button);

        // Kept so the anonymous listener can pass this activity to requestAccess as its callback,
        // since inside the listener this is the listener itself.
        final LoginRequestAccessActivity delegate = this;

        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Clears the red tint from an earlier failed attempt, so only the fields that fail
                // this time are marked.
                firstnameTextField.getBackground().setColorFilter(null);
                lastnameTextField.getBackground().setColorFilter(null);

                firstnameTextField.getText().toString().replaceAll("\\W", "");

                Boolean hasError = false;

                // Removes every character that is not a letter, combining mark, digit or
                // underscore, and treats an empty result as missing: " -. " becomes "" and is
                // rejected, while "O'Brien" becomes "OBrien" and passes. Both fields are checked
                // before deciding, so each bad field gets tinted.
                if (firstnameTextField.getText().toString().
                        replaceAll("[^\\p{L}\\p{M}\\p{N}_]", "").equalsIgnoreCase(""))
                {
                    hasError = true;
                    firstnameTextField.getBackground().setColorFilter
                            (Color.RED, PorterDuff.Mode.SRC_ATOP);
                }
                if (lastnameTextField.getText().toString().
                        replaceAll("[^\\p{L}\\p{M}\\p{N}_]", "").equalsIgnoreCase(""))
                {
                    hasError = true;
                    lastnameTextField.getBackground().setColorFilter
                            (Color.RED, PorterDuff.Mode.SRC_ATOP);
                }

                // The raw, unstripped text is what gets sent, because stripping is used only for
                // the emptiness check.
                if (!hasError)
                {
                    showLoadingScreen();
                    service.requestAccess(emailTextField.getText().toString(),
                            firstnameTextField.getText().toString(),
                            lastnameTextField.getText().toString(), delegate);
                }
            }
        });

        lastnameTextField.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {

                // Enter from a hardware key or the IME Done action submits through the same
                // validation as the button. Returning false still lets the default handling for
                // the action run.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                        (actionId == EditorInfo.IME_ACTION_DONE))
                {
                    requestButton.performClick();
                }
                return false;
            }
        });

    }

    /**
     * Hides the logo and the whole form and shows the request-sent message in their place.
     */
    public void apiAuthService_RequestAccessSuccess()
    {
        findViewById(R.id.logo).setVisibility(View.GONE);
        findViewById(R.id.request_layout).setVisibility(View.GONE);

        WarningMessageLayout layout = findViewById(R.id.warningMessageLayout);
        layout.setMessageType(WarningMessageLayout.MessageType.ACCESS_REQUEST_SENT);
        layout.setVisibility(View.VISIBLE);

        hideLoadingScreen(false);
    }

    @Override
    public void apiAuthService_RequestAccessFailed(int code, String title, String desc)
    {
        hideLoadingScreen(false);

        final LoginRequestAccessActivity delegate = this;

        // Retry resends the fields as they are when it is pressed, without running the name checks
        // again. It passes this activity as the callback, so the outcome comes back to these same
        // two methods.
        ApiErrorDialogButton btn = new ApiErrorDialogButton
                (getString(R.string.apiError_Retry), new Runnable() {
            @Override
            public void run()
            {
                showLoadingScreen(true);
                service.requestAccess(emailTextField.getText().toString(),
                        firstnameTextField.getText().toString(),
                        lastnameTextField.getText().toString(), delegate);
            }
        });

        // Building the helper is the only step, and the instance is not kept.
        new ApiErrorDialogUtil(this, code, title, desc, null, null, null, btn);
    }
}

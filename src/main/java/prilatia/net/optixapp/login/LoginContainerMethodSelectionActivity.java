/*
 * Screen where a user chooses between single sign-on and the venue's own login. It reads optional
 * "email" and "user" extras. The SSO button always opens LoginSsoActivity. The second option is
 * shown only when the static venue enables email or social sign-on: it then opens the password
 * page with the email, or the login onboarding page when a user was passed. Otherwise that
 * option's layout is hidden.
 */
package prilatia.net.optixapp.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.login.LoginBaseActivity;
import prilatia.net.optixapp.activities.login.LoginSsoActivity;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.utilities.OptixNavUtils;

public class LoginContainerMethodSelectionActivity extends LoginBaseActivity {
    /**
     * This keeps its initial value unless the intent carries an "email" extra, and it is used only
     * for the password page.
     */
    private String email = "";
    /**
     * Null unless a "user" extra is present. Its presence decides which page the non-SSO button
     * opens.
     */
    private User user = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_method_selection);

        // Injection runs after setContentView here, unlike the email activity, which injects
        // before its layout is set.
        PrilatiaApplication.appComponent(this).inject(this);

        setAllowTermsAndConditionsCheck(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        if (intent.hasExtra("email")) {
            email = intent.getStringExtra("email");
        }

        if (intent.hasExtra("user")) {
            user = intent.getParcelableExtra("user");
        }

        loadVenueLogo(R.id.logoImageView);

        Button ssoButton = findViewById(R.id.sso_button);
        ssoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), LoginSsoActivity.class);
                startActivity(intent);
            }
        });

        //venue is set up for email login or social login
        if (APIVenueService.venue.emailSignOn || APIVenueService.venue.socialSignOn) {
            Button noSsoButton = findViewById(R.id.no_sso_button);
            noSsoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no user, the flow continues to password entry for the email. With a
                    // user, onboarding opens instead.
                    if (user == null) {
                        OptixNavUtils.Login.showPasswordInputPage(LoginContainerMethodSelectionActivity.this, email);
                    } else {
                        OptixNavUtils.Login.showLoginOnboardingPage(LoginContainerMethodSelectionActivity.this, user);
                    }
                }
            });

            TextView noSsoLabelTextView = findViewById(R.id.no_sso_button_label_textview);
            // The label text is the string resource filled in with the venue's name.
            String noSsoLabelTextViewText = String.format(
                    getString(R.string.loginMethodSelectionActivity_no_sso_button),
                    APIVenueService.venue.name);
            noSsoLabelTextView.setText(noSsoLabelTextViewText);

        } else {
            View noSsoButtonLayout = findViewById(R.id.no_sso_button_layout);
            // GONE removes the whole non-SSO layout from the screen, so only the SSO choice
            // remains.
            noSsoButtonLayout.setVisibility(View.GONE);
        }
    }
}

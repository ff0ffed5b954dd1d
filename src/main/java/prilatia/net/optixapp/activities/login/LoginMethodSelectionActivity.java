/*
 * Shows the venue's sign-in choices. The SSO button always starts LoginSsoActivity. The second
 * option, with its terms text and a label naming the venue, is set up only when the venue allows
 * email or social sign-on; it opens LoginEmailActivity when the VenueRepository has a venue
 * selected, and the container app's login screen otherwise. Venue flags and the name come from the
 * static APIVenueService.venue, which is dereferenced directly, so it must be set before this
 * screen starts.
 */
package prilatia.net.optixapp.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.login.TermsUtil;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.venue.VenueRepository;

/**
 *   There are 2 options on this page:
 *   [SSO_BUTTON] - Starts SSO process
 *   [No SSO Button - Continue with venue_name] - Shows LoginEmailActivity if a venue is selected,
 *   otherwise the container app login screen. Hidden when the venue allows neither email nor social sign on.
 */
public class LoginMethodSelectionActivity extends LoginBaseActivity {

    /**
     * Injected in onCreate and read only inside the click listener, so it is already set before
     * any tap can reach it.
     */
    @Inject VenueRepository venueRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_method_selection);

        // Injection comes after setContentView, which is harmless because nothing before this line
        // uses the injected field.
        PrilatiaApplication.appComponent(this).inject(this);

        setAllowTermsAndConditionsCheck(false);

        loadVenueLogo(R.id.logoImageView);

        Button ssoButton = findViewById(R.id.sso_button);
        ssoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), LoginSsoActivity.class);
                startActivity(intent);
            }
        });

        // With both flags false the whole layout is set to GONE, so it takes no space, and the
        // else branch is skipped: the button, terms text and label are never configured.
        if (!APIVenueService.venue.emailSignOn && !APIVenueService.venue.socialSignOn) {
            findViewById(R.id.no_sso_button_layout).setVisibility(View.GONE);
        } else {
            Button noSsoButton = findViewById(R.id.no_sso_button);
            noSsoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Whether a venue is selected is checked at tap time rather than in onCreate,
                    // so the choice follows the repository's current state.
                    if (venueRepository.isVenueSelected()) {
                        Intent intent = new Intent(view.getContext(), LoginEmailActivity.class);
                        startActivity(intent);
                    } else {
                        OptixNavUtils.Login.showContainerAppLoginScreen(LoginMethodSelectionActivity.this);
                    }
                }
            });

            // Configure the terms and conditions box.
            TextView termsAndConditionsTextView = findViewById(R.id.terms_textview);
            termsAndConditionsTextView.setText(Html.fromHtml(TermsUtil.getSSOTermsText()));
            termsAndConditionsTextView.setClickable(true);
            termsAndConditionsTextView.setMovementMethod(LinkMovementMethod.getInstance());

            TextView noSsoButtonLabelTextView = findViewById(R.id.no_sso_button_label_textview);

            // The venue name fills the placeholder in the string resource, giving a label that
            // names the current venue.
            String labelText = String.format(getString(R.string.loginMethodSelectionActivity_no_sso_button), APIVenueService.venue.name);

            noSsoButtonLabelTextView.setText(labelText);
        }
    }
}

/*
 * First onboarding screen: it supplies its image and texts to the shared layout and gives no
 * secondary button text. The primary button routes through WELCOME_ACITIVTY, which opens
 * AutoCheckinActivity when feature.location_reporting is on and AllSetActivity otherwise.
 */
package prilatia.net.optixapp.activities.onboarding;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import prilatia.net.optixapp.R;

public class WelcomeActivity extends OnboardingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only delegates; all setup happens in the base onCreate.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Drawable backgroundImage() {
        return ContextCompat.getDrawable(this, R.drawable.asset_onboard_1);
    }

    @Override
    protected String mainTitle() {
        return getResources().getString(R.string.welcomeActivity_welcome_text);
    }

    @Override
    protected String mainDescription() {
        return getResources().getString(R.string.welcomeActivity_welcome_content_text);
    }

    @Override
    protected String primaryButtonTitle() {
        return getResources().getString(R.string.welcomeActivity_get_started_button);
    }

    @Override
    protected String secondaryButtonTitle() {
        // Null keeps the layout's default visibility for the secondary button, but the base still
        // attaches a listener that calls the empty handler below.
        return null;
    }

    @Override
    protected void onPrimaryButtonClicked() {
        switchToNextScreen(checkNextOnboardActivity(WELCOME_ACITIVTY));
    }

    @Override
    protected void onSecondaryButtonClicked() {
    }

}

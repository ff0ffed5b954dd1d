/*
 * Final onboarding screen: it fills the shared onboarding layout with its own image and texts, and
 * replaces the secondary button area with terms and privacy buttons. On the primary button it
 * records onboarding as done, then moves to the login screen that the base class picks.
 */
package prilatia.net.optixapp.activities.onboarding;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.more.PrivacyPolicyActivity;
import prilatia.net.optixapp.activities.more.TermsOfServiceActivity;
import prilatia.net.optixapp.utilities.PersistenceUtil;

public class AllSetActivity extends OnboardingActivity {
    @Override
    protected Drawable backgroundImage() {
        return extractDrawable(R.drawable.asset_onboard_4);

    }

    @Override
    protected String mainTitle() {
        return getResources().getString(R.string.finishedOnboardingActivity_title_text);
    }

    @Override
    protected String mainDescription() {
        return getResources().getString(R.string.finishedOnboardingActivity_content_text);
    }

    @Override
    protected String primaryButtonTitle() {
        return getResources().getString(R.string.finishedOnboardingActivity_primary_button);
    }

    @Override
    protected String secondaryButtonTitle() {
        // This null is never read, because the overriding setupSecondaryButton below does not call
        // secondaryButtonTitle.
        return null;
    }

    @Override
    protected void onPrimaryButtonClicked() {
        // Both persistence writes happen before navigation, so the next screen already sees
        // onboarding finished and the accepted terms version stored as the string "5".
        PersistenceUtil.finishOnboarding(this);
        PersistenceUtil.setAcceptedTermsAndConditionsVersion(this, String.valueOf(5));
        // ALLSET_ACITIVTY always resolves to a login screen, and switchToNextScreen adds new-task
        // and clear-task flags for those targets.
        switchToNextScreen(checkNextOnboardActivity(ALLSET_ACITIVTY));
    }

    /**
     * Overrides the base setup, so the secondary onboarding button is never wired here; only the
     * terms and privacy buttons are shown and get listeners.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void setupSecondaryButton() {
        // Both bottom containers are hidden here, whatever the base setup left visible; the second
        // one was already hidden by setupUI.
        findViewById(R.id.bottom_container_layout_1).setVisibility(View.GONE);
        findViewById(R.id.bottom_container_layout_2).setVisibility(View.GONE);
        findViewById(R.id.terms_button).setVisibility(View.VISIBLE);
        findViewById(R.id.privacy_button).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.terms_button)).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                switchToNextScreen(TermsOfServiceActivity.class);
            }
        });
        ((Button) findViewById(R.id.privacy_button)).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                switchToNextScreen(PrivacyPolicyActivity.class);
            }
        });
    }

    /**
     * No-op, and nothing calls it, because the override above never wires the secondary button.
     */
    @Override
    protected void onSecondaryButtonClicked() {
    }
}

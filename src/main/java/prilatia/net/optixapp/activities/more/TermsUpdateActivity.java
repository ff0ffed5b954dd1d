package prilatia.net.optixapp.activities.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.api.APIUserService;
import prilatia.net.optixapp.login.TermsUtil;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.PersistenceUtil;

/**
 * Asks a logged in user to agree to updated terms. GenericActivity opens it on start whenever the
 * accepted terms version stored in preferences is older than the one this build shows. Agreeing
 * is sent to the server and then stored, and the screen closes; until then Back leaves the app.
 */
public class TermsUpdateActivity extends GenericActivity implements APIUserService.APIUserService_AgreeTos {

    /**
     * Version of the terms this build shows; stored as the accepted version once the user agrees
     * (the intro's last screen stores the same version).
     */
    public static final String CURRENT_VERSION = "5";

    /**
     * Link targets used in the terms texts (see TermsUtil); each opens the matching page in the
     * app (see the intent filters in the manifest).
     */
    public static final String PATH_TOS = "optixapp://terms/service";
    public static final String PATH_PRIVACY = "optixapp://terms/privacy";
    public static final String PATH_VENUE_TOS = "optixapp://terms/venue";

    /**
     * True when terms were accepted before and that version is older than the current one. With
     * nothing accepted yet, the login and intro screens ask for the terms instead.
     */
    public static boolean shouldDisplayUpdate(@Nullable String acceptedVersion) {
        if (acceptedVersion == null) {
            return false;
        }
        int accepted;
        try {
            accepted = Integer.parseInt(acceptedVersion);
        } catch (NumberFormatException e) {
            accepted = 0;
        }
        return accepted < Integer.parseInt(CURRENT_VERSION);
    }

    public static Intent getStartingIntent(Context context) {
        return new Intent(context, TermsUpdateActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_update);
        // This is the screen the check leads to, so it must not redirect to itself.
        setAllowTermsAndConditionsCheck(false);

        setupDefaultToolbar(R.string.termsUpdateActivity_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        TextView termsTextView = findViewById(R.id.terms_textview);
        termsTextView.setText(Html.fromHtml(TermsUtil.getUpdateTermsText()));
        // Makes the terms and privacy links tappable.
        termsTextView.setClickable(true);
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());

        Button agreeButton = findViewById(R.id.agree_button);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agree();
            }
        });
    }

    private void agree() {
        showLoadingScreen();
        new APIUserService(this).agreeWithTermsAndConditions(this);
    }

    @Override
    public void apiUserService_AgreeTosSuccess() {
        hideLoadingScreen(false);
        PersistenceUtil.setAcceptedTermsAndConditionsVersion(this, CURRENT_VERSION);
        finish();
    }

    @Override
    public void apiUserService_AgreeTosFailed(int status, String key, String errorMessage) {
        hideLoadingScreen(false);
        ApiErrorDialogButton retry = new ApiErrorDialogButton(getString(R.string.apiError_Retry), new Runnable() {
            @Override
            public void run() {
                agree();
            }
        });
        new ApiErrorDialogUtil(this, status, key, errorMessage, null, retry);
    }

    /**
     * The screen below would send the user straight back here, so Back leaves the app instead.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }
}

/*
 * Base screen for the onboarding steps. onCreate injects dependencies, inflates one shared layout
 * and fills it through abstract hooks that each step supplies: image, texts, button titles and
 * button actions. Steps move on by calling switchToNextScreen with a class from
 * checkNextOnboardActivity, which maps the step being left to the next screen and, after the last
 * step, to a login screen based on the selected venue. Permission requests go through
 * checkPermission, which reports to onRequestPermissionsResult directly or through the system
 * request, so subclasses handle their codes there.
 */
package prilatia.net.optixapp.activities.onboarding;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import javax.inject.Inject;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.activities.login.LoginEmailActivity;
import prilatia.net.optixapp.activities.login.LoginMethodSelectionActivity;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.login.LoginContainerEmailActivity;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.Dialogs;
import prilatia.net.optixapp.venue.VenueRepository;

public abstract class OnboardingActivity extends GenericActivity {

    /**
     * Set by injection in onCreate and read by checkNextOnboardActivity for routing after
     * onboarding; until that injection runs it holds the default null.
     */
    @Inject
    VenueRepository venueRepository;

    /**
     * Step codes for checkNextOnboardActivity; each one names the screen being left, not the
     * screen to open.
     */
    public static final int WELCOME_ACITIVTY = 0;
    public static final int LOCATION_ACITIVTY = 1;
    public static final int BLUETOOTH_ACITIVTY = 2;
    public static final int ALLSET_ACITIVTY = 3;

    /**
     * Request codes for checkPermission; showMessageRationale accepts only these two and throws
     * for any other.
     */
    protected static final int BLUETOOTH_PERMISSION_CODE = 1;
    protected static final int FINE_LOCATION_CODE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place while the base onCreate
        // runs.
        requireVenueInfo = false;
        super.onCreate(savedInstanceState);

        // Injection runs after super.onCreate but before setupUI, so hooks called during UI setup
        // can already use venueRepository.
        PrilatiaApplication.appComponent(this).inject(this);

        hideActionAndtitleBar();
        setContentView(R.layout.activity_welcome);
        setupUI();
        setbackgroundGradiants();

        setAllowTermsAndConditionsCheck(false);
    }

    private void setupUI() {

        findViewById(R.id.bottom_container_layout_2).setVisibility(View.GONE);

        ImageView backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
        backgroundImage.setImageDrawable(backgroundImage());
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        ((TextView) findViewById(R.id.onboarding_main_title)).setText(mainTitle());

        TextView descriptionTextView = ((TextView) findViewById(R.id.onboarding_main_description));
        // A description containing "<a href" is parsed as HTML, with link taps enabled and white
        // links. Any other description is shown as plain text, so markup without a link shows up
        // literally.
        if(mainDescription().contains("<a href")){
            descriptionTextView.setText(Html.fromHtml(mainDescription()));
            descriptionTextView.setClickable(true);
            descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
            descriptionTextView.setLinkTextColor(ContextCompat.getColor(this, R.color.white));
        }else {
            descriptionTextView.setText(mainDescription());
        }
        setupPrimaryButton();
        setupSecondaryButton();
    }

    protected void setupSecondaryButton() {
        Button secondaryButton = (Button) findViewById(R.id.onboarding_secondary_button);
        String buttonTitle = secondaryButtonTitle();
        // A null title leaves the button's visibility as the layout defines it, but the null text
        // and the click listener are still applied.
        if(buttonTitle != null)
            secondaryButton.setVisibility(View.VISIBLE);
        secondaryButton.setText(buttonTitle);
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { onSecondaryButtonClicked(); }
        });
    }

    private void setupPrimaryButton() {
        Button primaryButton = (Button) findViewById(R.id.onboarding_primary_button);
        primaryButton.setText(primaryButtonTitle());
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { onPrimaryButtonClicked(); }
        });
    }

    private void setbackgroundGradiants(){
        View backgroundGradient1 = findViewById(R.id.backgroundGradient1);
        View backgroundGradient2 = findViewById(R.id.backgroundGradient2);

        // The two ARGB stops share the same RGB and differ only in alpha: transparent at 0, opaque
        // at 1. The first view therefore fades into the second, which is filled with the opaque
        // colour.
        backgroundGradient1.setBackground(AppUtil.verticalGradientWithPadding(
                backgroundGradient1, 0f, 0f,  new int[] { 0x00313D49, 0xFF313D49 }, new float[] { 0f, 1f}));

        backgroundGradient2.setBackgroundColor(0xFF313D49);
    }

    /**
     * setupUI reads these hooks during onCreate. mainDescription can be called up to three times
     * there, so it should return the same text each time.
     */
    protected abstract Drawable backgroundImage();
    protected abstract String mainTitle();
    protected abstract String mainDescription();
    protected abstract String primaryButtonTitle();
    protected abstract String secondaryButtonTitle();
    /**
     * Called from the click listeners set in setupPrimaryButton and setupSecondaryButton.
     */
    protected abstract void onPrimaryButtonClicked();
    protected abstract void onSecondaryButtonClicked();


    protected void switchToNextScreen(Class<? extends  Activity> cls){
        Intent intent = new Intent(this, cls);
        // isAssignableFrom is true when cls is one of the three login classes or a supertype of
        // one. For those targets, NEW_TASK plus CLEAR_TASK drops the onboarding stack, so Back
        // does not return into it.
        if(cls.isAssignableFrom(LoginEmailActivity.class) || cls.isAssignableFrom(LoginContainerEmailActivity.class)|| cls.isAssignableFrom(LoginMethodSelectionActivity.class)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // This activity is not finished here, so for non-login targets it stays below the new
        // screen in the back stack.
        startActivity(intent);
    }

    protected Drawable extractDrawable(@DrawableRes int image){
        return  ContextCompat.getDrawable(this, image);
    }

    /**
     * Check to see if a permission needs to be asked to the user, and if so, asks for it.
     * @param permission    Permission string
     * @param permissionCode Permission callback code
     */
    protected void checkPermission(final String permission, final int permissionCode) {
        // Before Marshmallow, permissions are granted at install time. The current state is read
        // and fed straight to the result callback, granted or denied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            int state = getPackageManager().checkPermission(permission, getPackageName());
            onRequestPermissionsResult(permissionCode, new String[] { permission }, new int[] { state });
            return;
        }

        // Only if this check fails are permission, the rationale dialog and the request used. If
        // it passes, the granted state is passed straight to the result callback.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // When the system says a rationale should be shown, the dialog comes first, and its OK
            // button sends the same request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                showMessageRationale(permission, permissionCode);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, permissionCode);
            }
        } else {
            // A synchronous callback with a granted result, so the subclass handling runs inside
            // the caller's call.
            onRequestPermissionsResult(permissionCode, new String[] { permission }, new int[] { PackageManager.PERMISSION_GRANTED });
        }
    }


    /**
     * Shows a visual rationale for why some permission is needed.
     * @param permission    Permission string
     * @param permissionCode Permission callback code
     */
    private void showMessageRationale(final String permission, final int permissionCode) {
        String title = getString(R.string.autoCheckinActivity_permissions_rationale_title);
        String message;

        // Only the two known codes have messages; any other code throws IllegalArgumentException
        // before the dialog is built.
        switch (permissionCode) {
            case BLUETOOTH_PERMISSION_CODE:
                message = getString(R.string.autoCheckinActivity_permissions_rationale_message_bluetooth);
                break;
            case FINE_LOCATION_CODE:
                message = getString(R.string.autoCheckinActivity_permissions_rationale_message_location);
                break;
            default:
                throw new IllegalArgumentException("Unknown permission code for showing rationale message.");
        }

        Dialogs.with(this).alert(title, message).withOk(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The request is sent only from the OK listener. OnboardingActivity.this is needed
                // because inside the listener, this refers to the anonymous class.
                ActivityCompat.requestPermissions(OnboardingActivity.this, new String[]{permission}, permissionCode);
            }
        }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Pass-through to the base; subclasses override this and return early for their own codes.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Example: with feature.location_reporting on, WELCOME_ACITIVTY yields AutoCheckinActivity,
     * and LOCATION_ACITIVTY then yields AllSetActivity.
     */
    public Class<? extends  Activity> checkNextOnboardActivity(int activity) {
        switch (activity) {
            case WELCOME_ACITIVTY:
                if (Features.with(this).hasFeature("feature.location_reporting")) {
                    return AutoCheckinActivity.class;
                }

                return AllSetActivity.class;
            case LOCATION_ACITIVTY:
                return AllSetActivity.class;
            case BLUETOOTH_ACITIVTY:
                return AllSetActivity.class;
            case ALLSET_ACITIVTY:
                // After the final step the routes are: network venue to
                // LoginContainerEmailActivity; selected venue whose APIVenueService.venue has
                // ssoSignOn to LoginMethodSelectionActivity; other selected venues to
                // LoginEmailActivity; no venue to LoginContainerEmailActivity.
                if(venueRepository.isVenueSelected()){
                    if (venueRepository.isNetwork()){
                        return LoginContainerEmailActivity.class;
                    }else{
                        // Lets check if venue is SSO
                        if(APIVenueService.venue != null && APIVenueService.venue.ssoSignOn){
                            return LoginMethodSelectionActivity.class;
                        }

                        return LoginEmailActivity.class;
                    }
                }else {
                    return LoginContainerEmailActivity.class;
                }
        }

        // Any code outside the four constants falls through to AutoCheckinActivity.
        return AutoCheckinActivity.class;
    }
}

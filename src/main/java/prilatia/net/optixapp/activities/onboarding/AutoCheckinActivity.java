/*
 * Onboarding step that asks for fine location access. The primary button runs the base permission
 * check. The permission result and the secondary button both continue through a helper that jumps
 * to the final screen when the device reports no Bluetooth adapter.
 */
package prilatia.net.optixapp.activities.onboarding;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.login.TermsUtil;

public class AutoCheckinActivity extends OnboardingActivity {

    @Override
    protected Drawable backgroundImage() {
        return extractDrawable(R.drawable.asset_onboard_2);
    }

    @Override
    protected String mainTitle() {
        return getResources().getString(R.string.autoCheckinActivity_title_text);
    }

    @Override
    protected String mainDescription() {
        // If this text contains an "<a href" link, the base setupUI renders it as clickable HTML.
        return TermsUtil.getLocationTermsText();
    }

    @Override
    protected String primaryButtonTitle() {
        return getResources().getString(R.string.autoCheckinActivity_primary_button);
    }

    @Override
    protected String secondaryButtonTitle() {
        return getResources().getString(R.string.autoCheckinActivity_secondary_button);
    }

    @Override
    protected void onPrimaryButtonClicked() {

        // Below API M, or when access is already granted, checkPermission calls
        // onRequestPermissionsResult directly, so navigation happens synchronously inside this
        // click.
        checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, FINE_LOCATION_CODE);
    }

    @Override
    protected void onSecondaryButtonClicked() {
        switchToNextScreen();
    }

    private void switchToNextScreen(){
        // getDefaultAdapter returns null when the device has no Bluetooth, which sends the flow
        // straight to AllSetActivity. Otherwise the base router is asked with LOCATION_ACITIVTY,
        // which also yields AllSetActivity.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter == null)
            switchToNextScreen(AllSetActivity.class);
        else
            switchToNextScreen(checkNextOnboardActivity(LOCATION_ACITIVTY));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case FINE_LOCATION_CODE:
                // Granted and denied results take the same path, so refusing location does not
                // stop onboarding.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    switchToNextScreen();
                }else{
                    switchToNextScreen();
                }
                return;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

/*
 * Shows the beacon radar screen and relays its view model's callbacks to the user. `onCreate`
 * builds the toolbar and a `BeaconsRadarViewModel`, and starts the radar animation. The view model
 * is attached in `onResume`, detached in `onPause`, and its device connection is stopped in
 * `onDestroy`. Callbacks show status toasts, open the confirm screen once a device connects, show
 * a feature-missing snackbar, or show an error dialog whose OK button closes the screen.
 */
package prilatia.net.optixapp.beacons.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.widgets.radar.RadarView;

public class BeaconsRadarActivity extends GenericActivity implements BeaconsRadarLifecycle.View {
  /**
   * Status codes interpreted by `setConnectionStatus`; any other value shows nothing.
   */
  public static final int STATUS_CONNECTING_TO_ESTIMOTE = 0;
  public static final int STATUS_SEARCHING = 1;
  public static final int STATUS_CONNECTING_TO_BEACON = 2;
  private BeaconsRadarLifecycle.ViewModel viewModel;
  private Snackbar snackbar;
  public static Intent getStartingIntent(Context context) {
    return new Intent(context, BeaconsRadarActivity.class);
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_beacon_radar);
    Toolbar aToolbar = (Toolbar) findViewById(R.id.toolbar);
    // Action-bar setup runs only when the layout has a toolbar; the title is set on the toolbar
    // because the action bar title is hidden.
    if (aToolbar != null) {
      setSupportActionBar(aToolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      getSupportActionBar().setDisplayShowTitleEnabled(false);
      aToolbar.setTitle(R.string.BeaconRadar_title);
    }

    PrilatiaApplication app = PrilatiaApplication.instance(this);
    // Created directly in each `onCreate` rather than injected, so a recreated activity gets a new
    // view model.
    this.viewModel = new BeaconsRadarViewModel(app);

    buildInitialLayout();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }
  private void buildInitialLayout() {
    RadarView radarView = (RadarView) findViewById(R.id.radar);
    radarView.startRefreshing();
  }
  @Override
  public void setConnectionStatus(int status) {
    // The checks are independent `if` statements, but the statuses are distinct, so at most one
    // toast appears.
    if (status == STATUS_CONNECTING_TO_ESTIMOTE) {
        Toast.makeText(this,"Connecting to cloud",Toast.LENGTH_SHORT).show();
    }
    if (status == STATUS_SEARCHING) {
      Toast.makeText(this,"Searching for devices",Toast.LENGTH_LONG).show();
    }
    if (status == STATUS_CONNECTING_TO_BEACON) {
      Toast.makeText(this,"Connecting to device",Toast.LENGTH_LONG).show();
    }
  }
  @Override
  protected void onResume() {
    super.onResume();
    // Attaching only between resume and pause limits view callbacks to while the screen is in the
    // foreground.
    this.viewModel.onViewAttached(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    this.viewModel.onViewDetached();
  }
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Runs after the `onPause` detach; it ends the device connection for good, not just for the
    // pause.
    this.viewModel.stopDeviceConnection();
  }

  @Override
  public void deviceConnected(boolean connected,ConfigurableDevice device){
      // A false `connected` is ignored; only a successful connection opens the confirm screen,
      // carrying the device.
      if(connected==true) {
        startActivity(BeaconsRadarConfirmActivity.getStartingIntent(this, device));
      }

  }

  @Override
  public void showPresenceFeatureMissing() {
    // Prevents stacking: a new snackbar is made only when none exists or the last one is no longer
    // shown or queued.
    if (snackbar == null || !snackbar.isShownOrQueued()) {
      snackbar = Snackbar.make(findViewById(R.id.coordinator),
              R.string.beacons_presence_feature_disabled, Snackbar.LENGTH_LONG);
      snackbar.show();
    }

  }
  @Override
  public void showError(int statusCode, String title, String description) {

    // The only button closes the activity, so an API error ends the radar screen; the neutral and
    // negative buttons are passed as null.
    ApiErrorDialogButton positiveButton = new ApiErrorDialogButton(getString(R.string.apiError_OK),
            new Runnable() {
              @Override
              public void run() {
                finish();
              }
            });

    new ApiErrorDialogUtil(this, statusCode, title, description, getString(R.string.BeaconRadar_failed),
            positiveButton, null, null);
  }

}

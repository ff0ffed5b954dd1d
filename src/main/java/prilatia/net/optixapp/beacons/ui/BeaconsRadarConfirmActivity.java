/*
 * Shows a beacon's flashing light so the user can confirm it is the right device before going on.
 * getStartingIntent stores the device as a parcelable extra, and onCreate reads it back for the
 * next button to pass to the workspace selector. The "no light" text closes the screen instead.
 * The flashing is two alpha animations that start each other from their end callbacks, so the loop
 * runs without a timer.
 */
package prilatia.net.optixapp.beacons.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.venue.feedback.WorkspaceSelectorActivity;

public class BeaconsRadarConfirmActivity extends GenericActivity {

  /**
   * Delay in milliseconds before each fade-in, so the light stays dark about 1.5 s between
   * flashes.
   */
  private static int FLASH_INTERVAL = 1500;

  /**
   * Kept as fields because each animation's end listener starts the other one.
   */
  Animation animation1;
  Animation animation2;
  View lightView;

  /**
   * Stores the device under "configurable_device", the same key onCreate reads, so the two strings
   * must stay equal.
   */
  public static Intent getStartingIntent(Context context,
      ConfigurableDevice configurableDevice) {
    Intent beaconRadarConfirmActivity =
        new Intent(context, BeaconsRadarConfirmActivity.class);
    beaconRadarConfirmActivity.putExtra("configurable_device", configurableDevice);
    return beaconRadarConfirmActivity;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_beacon_radar_confirm);
    // Final so the click listener can capture it; it is null if the activity was started without
    // the extra.
    final ConfigurableDevice device =
        getIntent().getParcelableExtra("configurable_device");

    Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
    // The action bar setup is skipped when the layout has no toolbar.
    if (mToolbar != null) {
      setSupportActionBar(mToolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      getSupportActionBar().setDisplayShowTitleEnabled(false);
      mToolbar.setTitle(R.string.BeaconRadarConfirm_title);
    }

    animateLight();

    Button nextButton = (Button) findViewById(R.id.next_button);
    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Hands the confirmed device on with the default workspace; this screen is not finished
        // here.
        WorkspaceSelectorActivity.start(BeaconsRadarConfirmActivity.this,
            WorkspaceSelectorActivity.DEFAULT_SELECTED_WORKSPACE, device, true);
      }
    });

    TextView clickableView = (TextView) findViewById(R.id.no_light);
    clickableView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Closes only this screen, returning the user to the screen that started it.
        finish();
      }
    });
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The toolbar's up arrow acts the same as the back button.
      case android.R.id.home:
        onBackPressed();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private void animateLight() {
    // Must be set before animationRecursive, whose listeners call startAnimation on this view.
    lightView = findViewById(R.id.light);
    animationRecursive();
  }

  /**
   * Trace of one cycle: the fade-in waits 1500 ms, then takes 100 ms, and the fade-out takes 100
   * ms before the fade-in starts again, so the light flashes about every 1.7 s.
   */
  private void animationRecursive() {
    animation1 = new AlphaAnimation(0.0f, 1.0f);
    animation1.setDuration(100);
    animation1.setStartOffset(BeaconsRadarConfirmActivity.FLASH_INTERVAL);

    animation1.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {
      }

      @Override public void onAnimationEnd(Animation animation) {
        lightView.startAnimation(animation2);
      }

      @Override public void onAnimationRepeat(Animation animation) {
      }
    });

    // Assigned before anything starts at the end of this method, so animation1's end listener
    // never sees a null animation2.
    animation2 = new AlphaAnimation(1.0f, 0.0f);
    animation2.setDuration(100);
    animation2.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {
      }

      @Override public void onAnimationEnd(Animation animation) {
        lightView.startAnimation(animation1);
      }

      @Override public void onAnimationRepeat(Animation animation) {
      }
    });

    lightView.startAnimation(animation1);
  }

  @Override protected void onResume() {
    super.onResume();
  }

  @Override protected void onPause() {
    super.onPause();
  }
}

/*
 * Shows one dashboard beacon with four parts: a cloud sync row, an in-range row with the distance,
 * a location row naming its workspace, and a delete button. onCreate injects the dependencies and
 * builds a BeaconsEditViewModel from them. It feeds the view model the launching intent and
 * attaches itself as the view before any layout is built, because the builders read the beacon and
 * distance from the view model. Tapping the location row opens the setup screen, and an OK result
 * from it replaces the beacon in the view model and starts a workspace lookup by id. The View
 * methods let the view model toggle the loading screen, show errors, refresh the location row and
 * close the screen with RESULT_OK.
 */
package prilatia.net.optixapp.beacons.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Locale;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.dataModels.DashboardBeacon;
import prilatia.net.optixapp.dataModels.Venue;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.Dialogs;
import prilatia.net.optixapp.utilities.OptixViewUtils;
import prilatia.net.optixapp.venue.VenueRepository;

public class BeaconsEditActivity extends GenericActivity implements BeaconsEditLifecycle.View {

    /**
     * Request code for starting this screen with startActivityForResult.
     */
    public static int EDIT_BEACON_REQUEST = 5649;

    /**
     * This field and the next two are filled during getAppComponent().inject(this), which requires
     * them to be non-private.
     */
    @Inject
    BeaconsRepository beaconsRepository;

    @Inject
    VenueRepository venueRepository;

    @Inject
    PrilatiaApplication app;

    /**
     * Created in onCreate; every other method relies on it being set.
     */
    private BeaconsEditLifecycle.ViewModel viewModel;

    /**
     * Extras are added only when they carry something. A null beacon or id is left out, and a
     * distance of -1 or below is omitted. For example, -1 adds no "distance" extra, while 0.0 is
     * stored.
     */
    public static Intent getStartingIntent(final Context context, final DashboardBeacon dashboardBeacon, final double distance, final String _id) {
        final Intent launch = new Intent(context, BeaconsEditActivity.class);
        if (dashboardBeacon != null) {
            launch.putExtra("dashboard_beacon", dashboardBeacon);
        }
        if (distance > -1)
            launch.putExtra("distance", distance);
        if (_id != null)
            launch.putExtra("mac_address", _id);

        return launch;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection has to come first, because the view model constructor takes the injected
        // repositories and application.
        getAppComponent().inject(this);

        setContentView(R.layout.activity_beacon_edit);

        this.viewModel = new BeaconsEditViewModel(this.venueRepository, this.beaconsRepository, this.app);

        // initState must run before the toolbar title and the layout builders, which all read the
        // beacon and distance from the view model.
        this.viewModel.initState(getIntent());
        this.viewModel.onViewAttached(this);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            this.setSupportActionBar(toolbar);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowHomeEnabled(true);
            this.getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setTitle(this.viewModel.getDashboardBeacon().getName());
        }

        this.buildCloudLayout();
        // buildRangeLayout resets the location row to its default label, and buildLocationLayout
        // then overwrites it with the resolved workspace, so the order of these two calls matters.
        this.buildRangeLayout();
        this.buildLocationLayout();

        final Button deleteButton = (Button) findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showDeleteDialog(BeaconsEditActivity.this,
                        BeaconsEditActivity.this.getString(R.string.BeaconSetup_delete_title),
                        BeaconsEditActivity.this.getString(R.string.BeaconSetup_delete_title_description));
            }
        });
    }

    /**
     * Fills the static cloud section with a header, a sync icon and a fixed "synced" label;
     * nothing here depends on the beacon's state.
     */
    private void buildCloudLayout() {

        final LinearLayout cloudTitleLayout = (LinearLayout) findViewById(R.id.cloud_title);
        final TextView titleTextView = (TextView) cloudTitleLayout.findViewById(R.id.titleTextView);

        titleTextView.setText(R.string.BeaconSetup_cloud_title);

        final LinearLayout cloudLayout = (LinearLayout) this.findViewById(R.id.cloud);

        final ImageView iconImageView = (ImageView) cloudLayout.findViewById(R.id.iconImageView);
        iconImageView.setImageResource(R.drawable.ic_sync);

        final TextView cloudTitleTextView = (TextView) cloudLayout.findViewById(R.id.titleTextView);
        cloudTitleTextView.setText(R.string.BeaconSetup_cloud_synced);
    }

    /**
     * Builds a 40dp circular Bluetooth icon with a 16dp left margin and a white tint. The circle's
     * colour and the subtitle text depend on whether the beacon is in range.
     */
    private void buildRangeLayout() {
        final LinearLayout rangeLayout = (LinearLayout) findViewById(R.id.range);
        final ImageView iconImageView = (ImageView) rangeLayout.findViewById(R.id.iconImageView);

        final Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_bluethooth);
        OptixViewUtils.tintDrawable(drawable, ContextCompat.getColor(this, R.color.white));

        final int size = AppUtil.dpToPixel(40);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.setMargins(AppUtil.dpToPixel(16), 0, 0, 0);
        iconImageView.setLayoutParams(params);
        iconImageView.setScaleType(ImageView.ScaleType.CENTER);
        iconImageView.setBackgroundResource(R.drawable.circle);
        iconImageView.setImageDrawable(drawable);

        final TextView titleTextView = (TextView) rangeLayout.findViewById(R.id.titleTextView);

        final int backColor;
        final String description;

        // Double.MAX_VALUE marks the beacon as out of range. Any other value is shown with two
        // decimals, so 3.456 becomes "3.46m", using the default locale's decimal separator.
        if (this.viewModel.getDistance() == Double.MAX_VALUE) {
            titleTextView.setText(R.string.BeaconSetup_not_in_range);
            backColor = ContextCompat.getColor(this, R.color.silver);
            description = this.getString(R.string.beacons_out_of_range);
        } else {
            titleTextView.setText(R.string.BeaconSetup_in_range);
            backColor = ContextCompat.getColor(this, R.color.mountain_meadow);
            description = String.format(Locale.getDefault(), "%.02fm", this.viewModel.getDistance());
        }

        iconImageView.getBackground().setColorFilter(backColor, PorterDuff.Mode.SRC);

        final TextView distanceTextView = (TextView) rangeLayout.findViewById(R.id.subtitleTextView);
        distanceTextView.setText(description);

        // Shows the default location label until buildLocationLayout fills in the workspace.
        this.updateLocationLayout(null, null);
    }

    /**
     * Searches the static APIVenueService workspace list for the beacon's workspace id. Title and
     * image stay null, leaving the default label, in three cases: no venue is loaded, the list is
     * empty, or no workspace has that id. The loop does not break, so if several workspaces share
     * the id, the last match wins.
     */
    private void buildLocationLayout() {
        final LinearLayout rangeLayoutTitle = (LinearLayout) findViewById(R.id.location_title);
        final TextView rangeLayoutTitleTextView = (TextView) rangeLayoutTitle.findViewById(R.id.titleTextView);
        rangeLayoutTitleTextView.setText(R.string.BeaconSetup_location_title);
        final Venue venue = APIVenueService.venue;
        String title = null, image = null;
        if (venue != null && APIVenueService.workspaces.size() > 0) {
            for (int i = 0; i < APIVenueService.workspaces.size(); i++) {
                if (APIVenueService.workspaces.get(i).wsId == this.viewModel.getDashboardBeacon().getWorkspaceId()) {
                    title = APIVenueService.workspaces.get(i).title;
                    image = APIVenueService.workspaces.get(i).imgThumb;
                }
            }
        }
        this.updateLocationLayout(title, image);
    }

    @Override
    public void updateLocationLayout(final String title, final String image) {
        final LinearLayout rangeLayout = (LinearLayout) findViewById(R.id.location);

        final ImageView imageView = (ImageView) rangeLayout.findViewById(R.id.avatarImageView);

        final TextView titleTextView = (TextView) rangeLayout.findViewById(R.id.titleTextView);

        if (title == null) {
            titleTextView.setText(R.string.BeaconSetup_location);
        } else {
            titleTextView.setText(title);
        }

        if (image != null) {
            Picasso.with(this).load(image).into(imageView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                }
            });
        }

        rangeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startActivityForResult(BeaconsSetupActivity.getStartingIntent(BeaconsEditActivity.this, null,
                        BeaconsEditActivity.this.viewModel.getDashboardBeacon(), BeaconsEditActivity.this.viewModel.getDashboardBeacon().getRange(),
                        BeaconsEditActivity.this.viewModel.getDashboardBeacon().getWorkspaceId()), BeaconsSetupActivity.SETUP_BEACON_REQUEST);
            }
        });
    }

    /**
     * Builds a two-button alert. Cancel only dismisses it, while "Delete" passes the current
     * beacon's id to the view model. This method itself neither finishes the screen nor sets a
     * result.
     */
    public void showDeleteDialog(final Activity activity, final String title, final String message) {

        final Dialogs.DialogCreator dialogBuilder = new Dialogs.DialogCreator(this);
        dialogBuilder.alert(title, message);

        dialogBuilder.withCancel(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Do nothing
            }
        });

        dialogBuilder.withPositive("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface arg0, final int arg1) {
                BeaconsEditActivity.this.viewModel.deleteBeacon(BeaconsEditActivity.this.viewModel.getDashboardBeacon().getBeaconId());
            }
        });

        dialogBuilder.show();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toolbar's up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int returnCode, final Intent intent) {
        // Results other than RESULT_OK are dropped for every request code; only OK results for
        // other requests reach the superclass.
        if (returnCode == Activity.RESULT_OK) {
            if (BeaconsSetupActivity.SETUP_BEACON_REQUEST == requestCode) {
                // The edited beacon is stored first so the workspace lookup that follows works on
                // the new beacon and its workspace id.
                final DashboardBeacon dashboardBeacon = BeaconsSetupActivity.getDashboardBeacon(intent);
                int workspaceId = dashboardBeacon.getWorkspaceId();
                this.viewModel.setDashboardBeacon(dashboardBeacon);
                this.viewModel.getWorkspaceFromId(workspaceId);
            } else {
                super.onActivityResult(requestCode, returnCode, intent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the detach in onPause, so the view model holds this view only while the
        // screen is in the foreground.
        this.viewModel.onViewAttached(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.viewModel.onViewDetached();
    }

    @Override
    public void showRefreshing(final boolean refreshing, final boolean countdown) {
        if (refreshing) {
            this.showLoadingScreen(countdown);
        } else {
            this.hideLoadingScreen(countdown);
        }
    }

    @Override
    public void finishActivity() {
        // The result has to be set before finish so that the caller receives RESULT_OK.
        this.setIntent();
        finish();
    }

    @Override
    public void setIntent() {
        final Intent intent = new Intent();
        if (this.getParent() == null) {
            this.setResult(RESULT_OK, intent);
        } else {
            this.getParent().setResult(RESULT_OK, intent);
        }
    }

    @Override
    public void showError(final int code, final String title, final String message) {
        final ApiErrorDialogButton neutralButton = new ApiErrorDialogButton(this.getString(R.string.apiError_OK), new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });

        new ApiErrorDialogUtil(this, code, title, message, this.getString(R.string.BeaconRadar_failed), neutralButton, null, null);
    }
}

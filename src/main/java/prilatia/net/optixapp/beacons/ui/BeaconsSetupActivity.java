/*
 * Lets the user place a beacon on a floor plan. It shows the floor plans in a spinner and the
 * chosen one in a FloorPlanFragment, sets a boundary range with a seek bar, and picks a workspace
 * through a separate selector screen. The view model is built from the injected fields and the
 * starting intent, and it holds the beacon, workspace id and range. It calls back through
 * BeaconsSetupLifecycle.View, reading the plan id and x/y position from the fragment through the
 * getters. Passing an existing beacon switches to edit mode, which returns the edited beacon as
 * the result; otherwise a new device is added and success goes back to the home screen.
 */
package prilatia.net.optixapp.beacons.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import retrofit2.Retrofit;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.beacons.floorPlan.FloorPlan;
import prilatia.net.optixapp.beacons.floorPlan.FloorPlanFragment;
import prilatia.net.optixapp.dataModels.DashboardBeacon;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.venue.VenueManager;
import prilatia.net.optixapp.venue.VenueRepository;
import prilatia.net.optixapp.venue.feedback.WorkspaceSelectorActivity;
import prilatia.net.optixapp.widgets.CustomSpinnerAdapter;

/**
 Beacon setup activity.

 Showing the floor plans and allow the user to find the beacon location on the floor plan.
 */
public class BeaconsSetupActivity extends GenericActivity implements BeaconsSetupLifecycle.View {
    /**
     * Created in onCreate, attached there and in onResume, and detached in onPause, so callbacks
     * reach this view only while it is in the foreground.
     */
    private BeaconsSetupLifecycle.ViewModel viewModel;
    /**
     * Set by getAppComponent().inject(this) in onCreate, which runs before the view model is built
     * because all five injected fields are passed to its constructor.
     */
    @Inject BeaconsRepository beaconsRepository;
    @Inject VenueRepository venueRepository;
    @Inject Retrofit retrofit;
    @Inject PrilatiaApplication app;
    @Inject VenueManager venueManager;
    /**
     * Assigned in setupSpinner; openSetFloorPlan reads its adapter, so it relies on setupSpinner
     * having run first.
     */
    private Spinner filterSpinner;
    /**
     * Null until a spinner selection calls setFloorPlanFragment; the seek bar listener and the
     * position getters check for null and fall back to 0.
     */
    private FloorPlanFragment floorPlanFragment;

    /**
     * Used as the seek bar maximum, so progress runs from 0 to 5; the view model converts between
     * progress steps and meters.
     */
    public static final int DEFAULT_BOUNDARY_RANGE = 5;
    /**
     * Public request code for callers that start this screen for a result; it is not final.
     */
    public static int SETUP_BEACON_REQUEST = 5689;

    /**
     * Each extra is added only when it carries a value: a null device or beacon, a boundary of 0
     * or less, or a workspace id of 0 or less leaves its key out. For example, a boundary of 0f
     * writes no "boundary_range", so whatever reads the intent in initState must supply its own
     * default.
     */
    public static Intent getStartingIntent(Context context, ConfigurableDevice device, DashboardBeacon beacon, float boundary, int workspaceId) {
        Intent intent = new Intent(context, BeaconsSetupActivity.class);
        if (device != null) {
            intent.putExtra("configurable_device", device);
        }

        if (beacon != null) {
            intent.putExtra("beacon", beacon);
        }

        if (boundary > 0) {
            intent.putExtra("boundary_range", boundary);
        }

        if (workspaceId > 0) {
            intent.putExtra("workspace_id", workspaceId);
        }

        return intent;
    }

    /**
     * Reads back the beacon that setIntent stores under the same "beacon" key; returns null for a
     * null intent or when that extra is absent.
     */
    public static DashboardBeacon getDashboardBeacon(@Nullable Intent data) {
        if (data == null) {
            return null;
        }

        return data.getParcelableExtra("beacon");
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getAppComponent().inject(this);
        setContentView(R.layout.activity_beacon_setup);
        setupDefaultToolbar("");
        viewModel = new BeaconsSetupViewModel(beaconsRepository, venueRepository, app, retrofit, venueManager);
        // initState runs before attaching and loading floor plans, so intent state is in place
        // before refreshLayout can be called back.
        viewModel.initState(getIntent());
        viewModel.onViewAttached(this);
        // The loaded list comes back through refreshLayout, which builds the spinner.
        viewModel.getFloorPlans();

        // A beacon from the intent means edit mode, so the up arrow becomes a close icon; it still
        // goes back through onOptionsItemSelected.
        if(viewModel.getBeacon() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_dark);
        }

        // Comes after initState because it reads the workspace id, range and beacon from the view
        // model.
        buildLayout();
    }

    private void buildLayout() {
        LinearLayout locationView = (LinearLayout) findViewById(R.id.location_title);
        TextView titleTextView = (TextView) locationView.findViewById(R.id.titleTextView);
        titleTextView.setText(R.string.BeaconSetup_location_title);

        //set location
        if(viewModel.getWorkspaceFromId(viewModel.getWorkspaceId()) != null) {
            // A null workspace means none has been chosen yet, and the placeholder text is shown
            // instead.
            updateLocationLayout(viewModel.getWorkspaceFromId(viewModel.getWorkspaceId()).title, viewModel.getWorkspaceFromId(viewModel.getWorkspaceId()).imgThumb);
        } else {
            updateLocationLayout(null, null);
        }

        //set range
        buildBoundaryLayout();

        //set next button
        Button nextButton = (Button)findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                addBeacon();
            }
        });

        // In edit mode the bottom next button is hidden and the toolbar save button runs the same
        // addBeacon.
        if(viewModel.getBeacon() != null) {
            nextButton.setVisibility(View.GONE);
            Button saveButton = (Button)findViewById(R.id.toolbar_save_button);
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    addBeacon();
                }
            });
        }
    }

    /**
     * Two paths keyed on whether a beacon is being edited. Editing first copies the current range
     * and workspace into the beacon, then uploads it only when a workspace id above -1 is set.
     * Adding needs both a workspace and a device. Either failed check shows the same "location not
     * set" toast. showError's Retry button also calls this, so a retry repeats whichever path
     * applies.
     */
    private void addBeacon() {
        if(viewModel.getBeacon() != null) {
            // The int range is widened to the float parameter of setBeaconInformation.
            viewModel.setBeaconInformation(viewModel.getBoundaryRange(), viewModel.getWorkspaceId());
            if(viewModel.getWorkspaceId() > -1) {
                viewModel.updateBeaconWeb(viewModel.getBeacon());
            } else {
                Toast.makeText(this, R.string.BeaconSetup_location_not_set, Toast.LENGTH_LONG).show();
            }
        } else {
            if (viewModel.getWorkspaceId() > -1 && viewModel.getDevice() != null) {
                viewModel.addBeacon(viewModel.getDevice());
            } else {
                Toast.makeText(this, R.string.BeaconSetup_location_not_set, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void buildBoundaryLayout() {
        LinearLayout locationView = (LinearLayout) findViewById(R.id.boundary_title);
        TextView titleTextView = (TextView) locationView.findViewById(R.id.titleTextView);
        titleTextView.setText(R.string.BeaconSetup_boundary_title);

        LinearLayout boundaryLayout = (LinearLayout) findViewById(R.id.boundary);
        ImageView iconImageView = (ImageView) boundaryLayout.findViewById(R.id.iconImageView);
        iconImageView.setImageResource(R.drawable.ic_bluethooth);

        SeekBar seekBar = (SeekBar) boundaryLayout.findViewById(R.id.seekbar);
        // The maximum is set before the progress so the saved range maps onto the 0 to 5 scale
        // without being clipped to a smaller default maximum.
        seekBar.setMax(DEFAULT_BOUNDARY_RANGE);
        seekBar.setProgress(viewModel.convertRangeToProgress(viewModel.getBoundaryRange()));
        final TextView seekBarTextView = (TextView) boundaryLayout.findViewById(R.id.seekbar_value);
        seekBarTextView.setText(viewModel.getBoundaryRange() + "m");
        // The listener is attached after setProgress, so the initial position does not fire it or
        // overwrite the stored range.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                if (floorPlanFragment != null) {
                    // The boundary circle is resized to the new range in meters, then the current
                    // scale is applied again so the drawing uses the new pixel size.
                    floorPlanFragment.setBoundaryPixelSize(floorPlanFragment.calculateBoundaryPixel(viewModel.convertProgressToRange(progress)));
                    floorPlanFragment.zooming(floorPlanFragment.getScale());
                }
                seekBarTextView.setText(viewModel.convertProgressToRange(progress) + "m");
                // Stores the range in meters, not the raw progress, so addBeacon sends meters.
                viewModel.setBoundaryRange(viewModel.convertProgressToRange(progress));
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Replaces any fragment already shown. It passes that plan's copy of the edited beacon so the
     * fragment can show where it is. A null plan is allowed, which happens when the spinner's
     * placeholder row is chosen.
     */
    public void setFloorPlanFragment(FloorPlan floorPlan) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        floorPlanFragment = FloorPlanFragment.newInstance(floorPlan, getSetFloorPlanBeacon(floorPlan));
        fragmentTransaction.replace(R.id.fragment_container, floorPlanFragment);
        fragmentTransaction.commit();
    }

    /**
     * A null name shows the placeholder text, and a null URL leaves the image as it was. The click
     * listener is set again on each call and opens the selector with the current workspace id; the
     * choice comes back through onActivityResult.
     */
    public void updateLocationLayout(String locationName, String imageUrl) {
        LinearLayout locationView = (LinearLayout) findViewById(R.id.location);
        ImageView imageView = (ImageView) locationView.findViewById(R.id.avatarImageView);
        TextView textView = (TextView) locationView.findViewById(R.id.titleTextView);

        if(locationName == null) {
            textView.setText(R.string.BeaconSetup_location);
        } else {
            textView.setText(locationName);
        }

        if(imageUrl != null) {
            // Both Picasso callbacks are empty, so a failed load shows no message.
            Picasso.with(this).load(imageUrl).into(imageView, new com.squareup.picasso.Callback() {
                @Override public void onSuccess() {
                }

                @Override public void onError() {
                }
            });
        }

        locationView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                WorkspaceSelectorActivity.start(BeaconsSetupActivity.this, viewModel.getWorkspaceId(), null, true);
            }
        });
    }

    /******************************************** Lifecycle methods ***********************************************/
    @Override public void refreshLayout(List<FloorPlan> floorplans) {
        setupSpinner(floorplans);
    }

    /**
     * Rows are an optional prompt row followed by one row per plan. An empty or null list gives
     * the single "no floor plan" row, which maps to no plan.
     */
    private void setupSpinner(final List<FloorPlan> floorplans) {
        List<String> spinnerArray = new ArrayList<>();
        if (floorplans == null || floorplans.size() == 0) {
            spinnerArray.add(getString(R.string.BeaconSetup_no_floor_plan));
        } else {
            if (viewModel.getHasChooseFloorSpinner()) {
                spinnerArray.add(getString(R.string.BeaconSetup_floor_plan));
            }

            for (int i = 0; i < floorplans.size(); i++) {
                spinnerArray.add(floorplans.get(i).name);
            }
        }

        filterSpinner = (Spinner) findViewById(R.id.filterSpinner);
        CustomSpinnerAdapter spinnerAdapter = new CustomSpinnerAdapter(this, R.layout.spinner_item, spinnerArray);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filterSpinner.setAdapter(spinnerAdapter);
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (viewModel.getHasChooseFloorSpinner()) {
                    // Removes the prompt row's offset. With plans A and B and a prompt, position 2
                    // becomes 1 and selects B, while position 0 becomes -1 and falls through to a
                    // null plan.
                    i--;
                }
                if (floorplans != null && i >= 0 && i < floorplans.size()) {
                    FloorPlan floorPlan = floorplans.get(i);
                    setFloorPlanFragment(floorPlan);
                } else {
                    setFloorPlanFragment(null);
                }
            }

            @Override public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Runs after the adapter is set, since it selects a position in it.
        openSetFloorPlan(floorplans);
    }

    /**
     * Selects the first plan whose beacons include the edited beacon, adding 1 when a prompt row
     * is present. For example, a beacon on plan index 1 selects spinner position 2. The bounds
     * check skips selection if the shifted index passes the adapter's count. When no beacon is
     * being edited, nothing is selected.
     */
    public void openSetFloorPlan(List<FloorPlan> floorplans) {
        if (floorplans == null) {
            return;
        }

        for (int i = 0; i < floorplans.size(); i++) {
            if (getSetFloorPlanBeacon(floorplans.get(i)) != null) {
                if (viewModel.getHasChooseFloorSpinner()) {
                    i += 1;
                }
                if (i < filterSpinner.getAdapter().getCount()) {
                    filterSpinner.setSelection(i, true);
                }
                return;
            }
        }
    }

    /**
     * Matches the edited beacon against the plan's beacons by beacon id and returns the plan's
     * copy from the first match. Returns null when there is no plan, no beacon being edited, or no
     * match.
     */
    public DashboardBeacon getSetFloorPlanBeacon(FloorPlan floorPlan) {
        if (floorPlan == null || viewModel.getBeacon() == null) {
            return null;
        }

        for (DashboardBeacon beacon : floorPlan.beacons) {
            if (viewModel.getBeacon().getBeaconId() == beacon.getBeaconId()) {
                return beacon;
            }
        }

        return null;
    }

    /******************************************** Callbacks ***********************************************/
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up item behaves like back.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //the location is set here
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK return here and never reach super, whatever their request
        // code.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Updates both the displayed location and the stored id that addBeacon checks.
        if (WorkspaceSelectorActivity.WORKSPACE_SELECTOR == requestCode) {
            int workspaceId = WorkspaceSelectorActivity.getSelectedWorkspaceId(data);
            updateLocationLayout(WorkspaceSelectorActivity.getSelectedWorkspaceName(data), WorkspaceSelectorActivity.getSelectedWorkspaceIconUrl(data));
            viewModel.setWorkspaceId(workspaceId);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //this is send from presenter to view for getting the data which has been set by user
    @Override public int getFloorPlanId() {
        // Returns 0 when no floor plan fragment has been shown.
        return floorPlanFragment != null ? floorPlanFragment.getFloodPlanId() : 0;
    }

    @Override public float getLocationX() {
        return floorPlanFragment != null ? floorPlanFragment.getLocationX() : 0;
    }

    @Override public float getLocationY() {
        return floorPlanFragment != null ? floorPlanFragment.getLocationY() : 0;
    }

    /**
     * onCreate already attached the view model, so on first start it is attached a second time
     * here.
     */
    @Override protected void onResume() {
        super.onResume();
        viewModel.onViewAttached(this);
    }

    @Override protected void onPause() {
        super.onPause();
        viewModel.onViewDetached();
    }

    @Override public void showRefreshing(boolean showRefreshing, boolean isPullToRefresh) {
        if (showRefreshing) {
            showLoadingScreen(isPullToRefresh);
        } else {
            hideLoadingScreen(isPullToRefresh);
        }
    }

    /**
     * The OK button closes the screen. Retry calls addBeacon again. The middle button slot is
     * passed as null.
     */
    @Override public void showError(int reqCode, String errorTitle, String errorMessage) {
        ApiErrorDialogButton[] button = new ApiErrorDialogButton[2];
        button[0] = new ApiErrorDialogButton(getString(R.string.apiError_OK), new Runnable() {
            @Override public void run() {
                finish();
            }
        });
        button[1] = new ApiErrorDialogButton(getString(R.string.apiError_Retry), new Runnable() {
            @Override public void run() {
                addBeacon();
            }
        });
        new ApiErrorDialogUtil(this, reqCode, errorTitle, errorMessage, getString(R.string.BeaconSetup_failed), button[0], null, button[1]);
    }

    /**
     * Edit-mode completion: sets the edited beacon as the result, shows a toast, then finishes.
     */
    @Override public void finishEdit(DashboardBeacon beacon) {
        setIntent(beacon);
        Toast.makeText(this, getString(R.string.BeaconSetup_edit_complete), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Reports the beacon as added, then starts HomeActivity with FLAG_ACTIVITY_CLEAR_TOP, which
     * clears the activities above it if it is already in the task, before showing the beacons
     * list.
     */
    @Override protected void loadingScreenAnimationCompleted() {
        super.loadingScreenAnimationCompleted(true);
        Toast.makeText(this, viewModel.getBeaconName() + " " + getString(R.string.BeaconSetup_add_complete), Toast.LENGTH_LONG).show();
        Intent nextIntent = new Intent(this, HomeActivity.class);
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(nextIntent);
        OptixNavUtils.Misc.showBeacons(this, true);
    }

    //returns the edited beacon as the activity result
    public void setIntent(DashboardBeacon editBeacon) {
        if(editBeacon == null){
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("beacon", editBeacon);
        if(getParent() == null){
            setResult(RESULT_OK, intent);
        } else {
            getParent().setResult(RESULT_OK, intent);
        }
    }
}

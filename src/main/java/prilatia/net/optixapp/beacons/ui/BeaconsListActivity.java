/*
 * Shows the venue's beacons in a list that can be narrowed by a filter spinner (all, or only those
 * in range) and a search box, reloaded by pull-to-refresh, with a button that opens the radar
 * screen. The activity creates a BeaconsListViewModel, attaches it in onResume and detaches it in
 * onPause, and registers a Bluetooth state receiver for the same span, so loads and receiver
 * callbacks only happen while resumed. Each reload goes through refreshBeacons, which turns the
 * spinner position into a load mode. The forceRefresh flag carries a request from the launching
 * intent, or from a successful edit result, into the next onResume. Tapping a row opens the edit
 * screen for a result, and at most one snackbar warning is shown at a time.
 */
package prilatia.net.optixapp.beacons.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.beacons.monitoring.MeasurementsStorage;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.OptixViewUtils;
import prilatia.net.optixapp.utilities.rx.DelayedSwipeRefresh;
import prilatia.net.optixapp.venue.VenueRepository;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;
import prilatia.net.optixapp.widgets.CustomSpinnerAdapter;
import prilatia.net.optixapp.widgets.WarningMessageLayout;

public class BeaconsListActivity extends GenericActivity implements BeaconsListLifecycle.View {

    /**
     * Sent with the permission request from the missing-permissions snackbar;
     * onRequestPermissionsResult checks it to decide whether to pass the result to the superclass.
     */
    public static final int PERMISSIONS_CHECK_REQUEST_CODE = 1;

    private RecyclerView recyclerView;
    private Snackbar snackbar;

    /**
     * A single final instance, so the same receiver object registered in onResume is the one
     * unregistered in onPause.
     */
    private final BluetoothReceiver bluetoothReceiver = new BluetoothReceiver();
    private BeaconsListLifecycle.ViewModel viewModel;
    private DelayedSwipeRefresh swipeToRefresh;
    private WarningMessageLayout emptyState;

    @Inject
    VenueRepository venueRepository;
    @Inject
    MeasurementsStorage measurementsStorage;
    @Inject
    PrilatiaApplication app;

    private Spinner filterSpinner;

    /**
     * A one-shot request for a forced reload. It is set from the launching intent or after a
     * successful edit, and consumed and cleared in the next onResume.
     */
    private boolean forceRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getAppComponent().inject(this);
        setContentView(R.layout.activity_beacons_list);

        setupDefaultToolbar("");

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(BeaconsRadarActivity.getStartingIntent(BeaconsListActivity.this));
            }
        });

        viewModel = new BeaconsListViewModel(app, venueRepository, measurementsStorage);
        // Read only once, at creation; it is applied by the first onResume rather than here.
        forceRefresh = viewModel.startWithForceRefresh(getIntent());

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // itemClickListener is a field initializer, so it is already assigned during construction,
        // before onCreate runs, even though it is declared at the end of the class.
        BeaconsAdapter adapter = new BeaconsAdapter(this, itemClickListener);
        recyclerView.setAdapter(adapter);



        emptyState = (WarningMessageLayout) findViewById(R.id.warningMessage);

        // Must run before any refreshBeacons(boolean) call, since that reads the spinner's
        // selected position; onResume always follows onCreate, so the first reload finds it set.
        setupSpinner();

        final SwipeRefreshLayout layout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A manual pull always forces a reload, unlike resume, Bluetooth or permission
                // reloads, which pass false.
                refreshBeacons(true);
            }
        });

        swipeToRefresh = DelayedSwipeRefresh.from(layout, 200, 800);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.action_menu_beacons_list, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        setupSearchView(searchItem, searchView);

        return true;
    }

    private void setupSearchView(MenuItem searchItem, SearchView searchView) {
        OptixViewUtils.removeHorizontalLineFromSearchView(searchView);

        searchView.setQueryHint(getString(R.string.beacons_search_label));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                viewModel.searchBeacons(query);
                // Returning false leaves the SearchView free to do its default submit handling
                // after the search is started.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone starts no search; only clearing the text resets it, by passing
                // null, and a search otherwise waits for submit.
                if (newText == null || newText.length() == 0) {
                    viewModel.searchBeacons(null);
                }
                return false;
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Returning true lets the expand proceed; collapse below also resets the search,
                // so closing the box shows the unfiltered list again.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                viewModel.searchBeacons(null);
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        viewModel.onViewAttached(this);

        refreshBeacons(forceRefresh);
        // Cleared right after use so that later resumes, for example after the screen is
        // backgrounded, do not force another reload.
        forceRefresh = false;

        registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));


    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(bluetoothReceiver);

        viewModel.onViewDetached();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed results, including backing out of the edit screen, change nothing.
        if (RESULT_OK != resultCode) {
            return;
        }

        // onActivityResult runs before onResume, so setting the flag here makes the resume that
        // follows do a forced reload.
        if (BeaconsEditActivity.EDIT_BEACON_REQUEST == requestCode) {
            // From beacons edit screen
            forceRefresh = true;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results with other codes go to the superclass first, but every permission result,
        // granted or not, ends in a normal reload so the view model can recheck.
        if (PERMISSIONS_CHECK_REQUEST_CODE != requestCode) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        refreshBeacons(false);
    }

    @Override
    public void showRefreshing(boolean refreshing) {
        swipeToRefresh.setRefreshing(refreshing);
    }

    @Override
    public void showBeacons(@NonNull List<BeaconsListItem> beaconsList) {
        ((BeaconsAdapter) recyclerView.getAdapter()).setBeacons(beaconsList);
        // The empty-state view is shown only for an empty list; its message type is set on every
        // call regardless.
        emptyState.setVisibility(beaconsList.isEmpty() ? View.VISIBLE : View.GONE);
        emptyState.setMessageType(WarningMessageLayout.MessageType.NO_BEACONS);
    }

    @Override
    public void showEnableBluetoothWarning(boolean enabled) {
        if (enabled) {
            // Dismisses whichever snackbar is showing, including a permissions or presence
            // warning, not only the Bluetooth one.
            if (snackbar != null && snackbar.isShownOrQueued()) {
                snackbar.dismiss();
            }
        } else {
            // While any snackbar is visible or queued, a new warning is dropped rather than
            // replacing it; the same rule applies in the two methods below.
            if (snackbar != null && snackbar.isShownOrQueued()) {
                // Does not update the snackbar message if there's is already a snackbar being shown
                return;
            }
            // Indefinite, so it stays until Bluetooth comes on (the branch above) or the user
            // takes the action.
            snackbar = Snackbar.make(findViewById(R.id.coordinator), R.string.beacons_enable_bt_message, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.beacons_open_settings, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OptixNavUtils.Misc.openBluetoothDeviceSettings(BeaconsListActivity.this);
                }
            });
            snackbar.show();
        }
    }

    @Override
    public void showPresenceFeatureMissing() {
        if (snackbar != null && snackbar.isShownOrQueued()) {
            // Does not update the snackbar message if there's is already a snackbar being shown
            return;
        }
        snackbar = Snackbar.make(findViewById(R.id.coordinator), R.string.beacons_presence_feature_disabled, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    /**
     * Shows an error message warning the users about the missing permissions, and providing an action
     * to enable those permissions, for the user to be able to perform the action.
     *
     * @param permissions the necessary permissions to perform the action.
     */
    @Override
    public void showMissingPermissions(@NonNull final String... permissions) {
        if (snackbar != null && snackbar.isShownOrQueued()) {
            // Does not update the snackbar message if there's is already a snackbar being shown
            return;
        }
        // The message is formatted with the app's name as its argument.
        final String msg = getString(R.string.beacons_missing_permissons_snackbar, getString(R.string.app_name));
        snackbar = Snackbar.make(findViewById(R.id.coordinator), msg, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getString(R.string.generic_allow), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user's answer comes back through onRequestPermissionsResult with this
                // request code, which then reloads the list.
                ActivityCompat.requestPermissions(BeaconsListActivity.this, permissions, PERMISSIONS_CHECK_REQUEST_CODE);
            }
        });
        snackbar.show();
    }

    private void setupSpinner() {
        List<String> items = new ArrayList<>();
        // Position 0 is the "all" entry, labelled with the selected venue location's name when one
        // is stored.
        if (VenueLocation.getSelectedVenueLocation(this) != null) {
            items.add("All - " + VenueLocation.getSelectedVenueLocation(this).name);
        } else {
            items.add("All");
        }

        // Position 1 is the in-range filter; refreshBeacons relies on this order.
        items.add(getString(R.string.beacons_in_range));

        filterSpinner = (Spinner) findViewById(R.id.filterSpinner);
        CustomSpinnerAdapter spinnerAdapter = new CustomSpinnerAdapter(this,
                R.layout.spinner_item, items);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filterSpinner.setAdapter(spinnerAdapter);

        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Changing the filter never forces a reload; it only switches the load mode.
                refreshBeacons(position, false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void refreshBeacons(boolean forceRefresh) {
        refreshBeacons(filterSpinner.getSelectedItemPosition(), forceRefresh);
    }

    /**
     * Depending on the position and the force refresh parameter, refreshes the beacons list.
     *
     * @param position     the option position from the options spinner/
     * @param forceRefresh to skip the current beacons list before getting the new ones.
     */
    private void refreshBeacons(int position, boolean forceRefresh) {
        // Maps position 0 to load mode 1 (all beacons) and position 1 to mode 2 (in range); any
        // other position, such as -1 when nothing is selected, loads nothing.
        if (position == 0) {
            // All beacons
            viewModel.loadBeacons(1, forceRefresh);
        } else if (position == 1) {
            // Only those in the range
            viewModel.loadBeacons(2, forceRefresh);
        }
    }

    /**
     * Refreshes the beacons list when Bluetooth is turned on or off.
     */
    private final class BluetoothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // Only the settled ON and OFF states reload. Transitional TURNING_ON and
                // TURNING_OFF are ignored, and a missing extra reads as ERROR and is ignored too.
                if (BluetoothAdapter.STATE_ON == state || BluetoothAdapter.STATE_OFF == state) {
                    refreshBeacons(false);
                }
            }
        }
    }

    private final class BeaconsAdapter extends RecyclerView.Adapter<BeaconsViewHolder> {

        private final Context context;
        private final LayoutInflater inflater;
        private final List<BeaconsListItem> data;
        private final View.OnClickListener onClickListener;

        BeaconsAdapter(Context context, View.OnClickListener onClickListener) {
            this.context = context;
            this.data = new ArrayList<>();
            this.inflater = LayoutInflater.from(context);
            this.onClickListener = onClickListener;
        }

        /**
         * Copies the given items into the adapter's own list and redraws everything, so later
         * changes to the caller's list do not affect the rows.
         */
        public void setBeacons(List<BeaconsListItem> list) {
            this.data.clear();
            this.data.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public BeaconsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View root = inflater.inflate(R.layout.list_item_w_icon_title_subtitle_subtitle, parent, false);
            final BeaconsViewHolder holder = new BeaconsViewHolder(root);

            // Icon styling runs once per created holder rather than on every bind; binding only
            // changes the background tint.
            final Drawable icon = ContextCompat.getDrawable(BeaconsListActivity.this, R.drawable.ic_bluethooth);
            OptixViewUtils.tintDrawable(icon, ContextCompat.getColor(BeaconsListActivity.this, R.color.white));
            // A fixed 40dp square, converted to pixels for the current screen density.
            final int size = AppUtil.dpToPixel(40);
            holder.iconImageView.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
            holder.iconImageView.setScaleType(ImageView.ScaleType.CENTER);
            holder.iconImageView.setBackgroundResource(R.drawable.circle);
            holder.iconImageView.setImageDrawable(icon);

            // One listener is shared by all rows; the clicked row's position is worked out at
            // click time in itemClickListener.
            root.setOnClickListener(onClickListener);

            return holder;
        }

        @Override
        public void onBindViewHolder(BeaconsViewHolder holder, int position) {
            final BeaconsListItem item = data.get(position);
            holder.titleTextView.setText(item.getBeaconName());
            holder.subtitleTextView.setText(item.getWorkspaceName());

            final String computedDistance = item.getFormattedComputedDistance(context);
            final int backgroundColor =
                    item.isWithinRange()
                            ? ContextCompat.getColor(BeaconsListActivity.this, R.color.mountain_meadow)
                            : ContextCompat.getColor(BeaconsListActivity.this, R.color.silver);
            holder.descTextView.setText(computedDistance);
            // SRC mode replaces the circle's colour outright: green for a beacon within range,
            // silver otherwise.
            holder.iconImageView.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        public BeaconsListItem getItemFromPosition(int position) {
            // getChildAdapterPosition returns -1 (NO_POSITION) for a view that is not currently
            // bound, so such a click yields null and is ignored.
            if (position > -1) {
                return data.get(position);
            }
            return null;
        }
    }

    private static final class BeaconsViewHolder extends RecyclerView.ViewHolder {

        ImageView iconImageView;
        TextView titleTextView;
        TextView subtitleTextView;
        TextView descTextView;

        BeaconsViewHolder(View itemView) {
            super(itemView);
            iconImageView = (ImageView) itemView.findViewById(R.id.iconImageView);
            titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
            subtitleTextView = (TextView) itemView.findViewById(R.id.subtitleTextView);
            descTextView = (TextView) itemView.findViewById(R.id.secondSubtitleTextView);
            // The second subtitle carries the formatted distance, so it is made visible for every
            // row.
            descTextView.setVisibility(View.VISIBLE);
        }
    }

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int position = recyclerView.getChildAdapterPosition(v);
            BeaconsListItem item = ((BeaconsAdapter) recyclerView.getAdapter()).getItemFromPosition(position);

            if (item == null) {
                return;
            }

            Intent intentEdit = BeaconsEditActivity.getStartingIntent(BeaconsListActivity.this,
                    item.getDashboardBeacon(), item.getComputedDistance(), item.getMacAddress());
            // Started for a result, so a successful edit sets forceRefresh in onActivityResult and
            // the list reloads on return.
            startActivityForResult(intentEdit, BeaconsEditActivity.EDIT_BEACON_REQUEST);
        }
    };
}

/*
 * Shows a screen where the user picks one workspace of the selected venue location from a list
 * grouped under an "All" header, and returns the choice to the calling activity. `start` launches
 * it for a result, `onCreate` reads the extras and builds the list, and the static getters read
 * the returned intent. Row taps go to `itemClickListener`, which keeps a single radio button
 * checked by working with the adapter's `previousPosition` and `selectedWsId`. Without a beacon
 * device a tap finishes at once through `finishSelection`. With a device the tap only enables a
 * next button, and that button opens the beacon setup screen.
 */
package prilatia.net.optixapp.venue.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;

import java.util.ArrayList;
import java.util.List;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.adapters.WorkspaceOptionItem;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.beacons.ui.BeaconsSetupActivity;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.fragments.FullsizeMessageFragment;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;
import prilatia.net.optixapp.widgets.CircleImageView;
import prilatia.net.optixapp.widgets.WarningMessageLayout;

public class WorkspaceSelectorActivity extends GenericActivity {

    /**
     * Request code passed to `startActivityForResult` by `start`, so callers can match the result
     * to this screen in their result callback.
     */
    public static int WORKSPACE_SELECTOR = 5648;

    /**
     * Sentinel for "no workspace chosen". It is the default when the launching intent has no
     * workspace id, and the next button acts only on ids above it.
     */
    public static int DEFAULT_SELECTED_WORKSPACE = -2;

    private RecyclerView recyclerView;

    private FullsizeMessageFragment fullsizeMessage;
    private WorkspaceListAdapter listAdapter;
    private Spinner filterSpinner;

    private int selectedWorkspaceId = 0;

    final List<String> spinnerList = new ArrayList<>();

    /**
     * The device extra is added only when non-null, so `onCreate` uses `hasExtra` to choose
     * between beacon mode and plain selection.
     */
    public static void start(Activity activity, int workspaceId, ConfigurableDevice device, boolean beaconWorkspaceSelector) {
        Intent intent = new Intent(activity, WorkspaceSelectorActivity.class);
        intent.putExtra("workspace_id", workspaceId);
        intent.putExtra("beacon_workspace_selector" , beaconWorkspaceSelector);
        if (device != null) { intent.putExtra("configurable_device", device); }
        activity.startActivityForResult(intent, WORKSPACE_SELECTOR);
    }

    /**
     * Returns -1 both when `data` is null and when the result carries no workspace id.
     */
    public static int getSelectedWorkspaceId(@Nullable Intent data) {
        if (data == null) { return -1; }
        return data.getIntExtra("workspace_id", -1);
    }


    /**
     * Returns "" for a null intent, but `getStringExtra` returns null when the extra is absent, so
     * callers may still get null.
     */
    public static String getSelectedWorkspaceName(@Nullable Intent data) {
        if (data == null) { return ""; }
        return data.getStringExtra("name");
    }

    public static String getSelectedWorkspaceIconUrl(@Nullable Intent data) {
        if (data == null) { return ""; }
        return data.getStringExtra("icon_url");
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Extras are read with defaults: `DEFAULT_SELECTED_WORKSPACE` for the id and false for the
        // beacon flag.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_workspace_selector);
        // get current workspace id passed in Intent
        Intent intent = getIntent();
        int workspaceId = intent.getIntExtra("workspace_id", DEFAULT_SELECTED_WORKSPACE);
        boolean beaconWorkspaceSelector = intent.getBooleanExtra("beacon_workspace_selector" , false);
        ConfigurableDevice device = null;
        if(intent.hasExtra("configurable_device")){
            device = intent.getParcelableExtra("configurable_device");
        }


        fullsizeMessage = (FullsizeMessageFragment) getSupportFragmentManager().
                findFragmentById(R.id.fullsize_message_fragment);
        // The warning is hidden first because `createListView` may call `showFullSizeWarning`,
        // which makes it visible again when there is nothing to list.
        fullsizeMessage.getView().setVisibility(View.GONE);

        setupToolbar(device);
        createListView(workspaceId, device, beaconWorkspaceSelector);
    }

    /**
     * With no device the up button shows a close icon; in beacon mode the default up indicator is
     * kept.
     */
    private void setupToolbar(ConfigurableDevice device) {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        if(device == null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_dark);
        }

        // Uses the selected venue location's name as the title, or a fixed string when no location
        // is selected.
        if (VenueLocation.getSelectedVenueLocation(this) == null) {
            toolbar.setTitle(R.string.WorkspaceSelector_title);
        }else {
            toolbar.setTitle(VenueLocation.getSelectedVenueLocation(this).name);
        }
    }

    /**
     * Depends on static venue data in `APIVenueService` being loaded already. When it is empty,
     * the method returns early and leaves `recyclerView` and `listAdapter` null, and no rows exist
     * that could call `itemClickListener`.
     */
    private void createListView(int workspaceId, ConfigurableDevice device, boolean beaconWorkspaceSelector) {
        if (APIVenueService.venue == null || APIVenueService.workspaces.size() == 0) {
            showFullSizeWarning();
            return;
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        listAdapter = new WorkspaceListAdapter(this, itemClickListener, workspaceId, device, beaconWorkspaceSelector);
        // Only the workspaces of the currently selected venue location are listed.
        listAdapter.setWorkspaces(VenueLocation.getLocationWorkspaces(APIVenueService.workspaces,
                VenueLocation.getSelectedVenueLocation(this)));

        recyclerView.setAdapter(listAdapter);

        // The next button appears only in beacon mode; plain selection finishes directly on tap.
        if(device != null) {
            findViewById(R.id.next_button).setVisibility(View.VISIBLE);
            findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time from the adapter, which holds either the id passed in the
                    // intent or the last tapped row's id.
                    int selectedWorkspaceId = listAdapter.selectedWsId;

                    if (selectedWorkspaceId > WorkspaceSelectorActivity.DEFAULT_SELECTED_WORKSPACE){
                        // This opens beacon setup without finishing this activity, so no result is
                        // set on this path.
                        startActivity(BeaconsSetupActivity.getStartingIntent(WorkspaceSelectorActivity.this, device, null, 5.0F, selectedWorkspaceId));
                    }
                }
            });
        }

    }

    /**
     * Attached only to workspace rows in `onCreateViewHolder`, never to the header, so the
     * position always maps to a real workspace item.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = recyclerView.getChildAdapterPosition(v);
            if (position == RecyclerView.NO_POSITION) return;
            // If we're not selecting a new position, then there is no need to do anything.
            if (listAdapter.getPreviousPosition() == position) {
                return;
            }

            WorkspaceOptionItem item = ((WorkspaceListAdapter) recyclerView.getAdapter()).getItemFromPosition(position);
            RadioButton radioButton = (RadioButton) v.findViewById(R.id.radioButton);
            // The tapped row is checked directly on its view, so it updates without waiting for a
            // rebind.
            radioButton.setChecked(true);

            // The old row is rebound with a non-empty payload, which sends it through the partial
            // `onBindViewHolder` that only unchecks its radio button. The payload text itself is
            // never read.
            if (listAdapter.getPreviousPosition() > -1) {
                listAdapter.notifyItemChanged(
                        listAdapter.previousPosition,
                        "payload: " + listAdapter.previousPosition);
            }
            // Both fields are updated before branching, so the next button reads the new id in
            // beacon mode.
            listAdapter.setPreviousPosition(position);
            listAdapter.selectedWsId = item.id;
            if(!listAdapter.hasBeaconDeviceInformation()) {
                finishSelection(item.id, item.getTitle(), item.imageUrl);
            }else{
                findViewById(R.id.next_button).setClickable(true);
                // Fades the next button to full opacity over 500 ms and makes it clickable once a
                // row is chosen.
                findViewById(R.id.next_button).animate().alpha((float) 1.0).setDuration(500).start();
            }
        }
    };

    /**
     * The extra keys match the ones the static getters read. When the activity is embedded, the
     * result is set on the parent, because that is the activity the caller hears from.
     */
    public void finishSelection(int workspaceId, String title, String imageUrl) {

        Intent returnIntent = new Intent();
        returnIntent.putExtra("workspace_id", workspaceId);
        returnIntent.putExtra("name", title);
        returnIntent.putExtra("icon_url", imageUrl);
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, returnIntent);
        }else {
            getParent().setResult(Activity.RESULT_OK, returnIntent);
        }
        finish();

    }

    /**
     * Venue admins get an extra action that opens an FAQ page in a custom tab. Other users get the
     * plain no-spaces message.
     */
    public void showFullSizeWarning() {
        fullsizeMessage.getView().setVisibility(View.VISIBLE);
        User user = APIAuthService.getAuthenticatedUser(this);
        if (user != null && user.isVenueAdmin(APIVenueService.venue)) {
            fullsizeMessage.setType(WarningMessageLayout.MessageType.NO_SPACES_ADMIN,
                    getString(R.string.WorkspaceSelector_no_workspace_faq),new Runnable() {
                        public void run() {
                            OptixNavUtils.Misc.openCustomExtensions(WorkspaceSelectorActivity.this,
                                    "https://help.example/for-managers/spaces/how-do-i-create-and-edit-spaces",
                                    "Workspace FAQ");
                        }
                    });
        }else {
            fullsizeMessage.setType(WarningMessageLayout.MessageType.NO_SPACES);
        }
    }

    /**
     * Flattens the workspaces into display items: one header at position 0, followed by room and
     * desk rows. The adapter tracks which row is checked by workspace id (`selectedWsId`) and by
     * position (`previousPosition`).
     */
    private static final class WorkspaceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final LayoutInflater inflater;

        private final List<Workspace> workspaceList;

        /**
         * Holds -1 until a checked row is bound or tapped. It lets the click handler uncheck the
         * old row when a new one is chosen.
         */
        private int previousPosition = -1;
        /**
         * Starts as the id from the launching intent, so that workspace's row shows as checked on
         * the first bind.
         */
        private int selectedWsId = DEFAULT_SELECTED_WORKSPACE;

        private final List<WorkspaceOptionItem> displayWorkspaceList;

        private final View.OnClickListener onClickListener;

        /**
         * View-type codes returned by `getItemViewType`. `HEADER` is also the fallback for any
         * item that is neither a room nor a desk.
         */
        private int HEADER = 0;
        private int MEETING_ROOM = 1;
        private int HOT_DESK = 2;
        private final boolean beaconWorkspaceSelector;
        private final Context context;

        private ConfigurableDevice device;

        WorkspaceListAdapter(Context context, View.OnClickListener onClickListener, int wsId, ConfigurableDevice center, boolean beaconWorkspaceSelector){
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            workspaceList = new ArrayList<>();
            displayWorkspaceList = new ArrayList<>();
            this.onClickListener = onClickListener;
            selectedWsId = wsId;
            this.beaconWorkspaceSelector = beaconWorkspaceSelector;
            this.device = center;
        }

        /**
         * Rebuilds the display list from scratch, so repeated calls never duplicate rows.
         * Workspaces whose type is neither room nor desk are dropped. For example, [room A, desk
         * B, other C] becomes [All, A, B], so workspace rows start at position 1.
         */
        void setWorkspaces(List<Workspace> workspaceList) {
            this.workspaceList.clear();
            this.workspaceList.addAll(workspaceList);
            displayWorkspaceList.clear();
            displayWorkspaceList.add(createHeader("All"));

            for (Workspace w : workspaceList) {
                if (w.type.equalsIgnoreCase(Workspace.BOOKING_TYPE_ROOM)) {
                    WorkspaceOptionItem item =  new WorkspaceOptionItem(w.title, "", w.imgThumb,
                            WorkspaceOptionItem.WorkspaceOptionItemType.MEETING_ROOM, w.wsId);
                    displayWorkspaceList.add(item);
                }else if (w.type.equalsIgnoreCase(Workspace.BOOKING_TYPE_DESK)){
                    WorkspaceOptionItem item = new WorkspaceOptionItem(w.title, "", w.imgThumb,
                            WorkspaceOptionItem.WorkspaceOptionItemType.HOT_DESK, w.wsId);
                    displayWorkspaceList.add(item);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Headers carry id -1, so they never match a real selected workspace id.
         */
        WorkspaceOptionItem createHeader(String title) {
            return new WorkspaceOptionItem(title, "","",
                    WorkspaceOptionItem.WorkspaceOptionItemType.Header, -1);
        }

        WorkspaceOptionItem getItemFromPosition(int position){
            return displayWorkspaceList.get(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only workspace rows get the click listener; header rows ignore taps.
            if (viewType == HEADER){
                View itemView = inflater.inflate(R.layout.list_section_w_title, parent, false);
                return new WorkspaceHeaderHolder(itemView);
            }else{
                View itemView = inflater.inflate(R.layout.list_item_w_avatar_title_radio, parent, false);
                itemView.setOnClickListener(onClickListener);
                return new WorkspaceViewHolder(itemView);
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payload) {
            if (payload.size() == 0) {
                onBindViewHolder(holder, position);
            } else {
                deselectRadioButton(holder);
            }
        }

        private void deselectRadioButton(RecyclerView.ViewHolder holder) {
            // Header holders have no radio button, so they are skipped.
            if (holder.getItemViewType() == MEETING_ROOM || holder.getItemViewType() == HOT_DESK) {
                WorkspaceViewHolder itemHolder = (WorkspaceViewHolder) holder;
                itemHolder.radioButton.setChecked(false);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            WorkspaceOptionItem w = displayWorkspaceList.get(position);
            if (holder.getItemViewType() == HEADER){
                WorkspaceHeaderHolder itemHolder = (WorkspaceHeaderHolder) holder;
                itemHolder.titleTextView.setText(String.format("%s", w.title));
            }else{
                WorkspaceViewHolder itemHolder = (WorkspaceViewHolder) holder;
                itemHolder.titleTextView.setText(String.format("%s", w.title));

                // A bundled icon resource is used only when there is no image URL and `iconRes` is
                // set. Otherwise the URL is loaded with a blue avatar placeholder.
                if ((w.imageUrl == null || w.imageUrl.equals("")) && w.iconRes > -1) {
                    itemHolder.avatarImageView.setImageResource(w.iconRes);
                } else {
                    AppUtil.loadImage(context, itemHolder.avatarImageView, w.imageUrl, R.drawable.sd_avatar_blue, null, null);
                }
                // Binding the selected row also records its position, so a later tap elsewhere
                // knows which row to uncheck even if the user never tapped it.
                if (w.id == selectedWsId) {
                    itemHolder.radioButton.setChecked(true);
                    previousPosition = position;
                } else {
                    itemHolder.radioButton.setChecked(false);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Maps item types to the view-type codes that decide which layout and holder
            // `onCreateViewHolder` builds.
            if (displayWorkspaceList.get(position).itemType == WorkspaceOptionItem.WorkspaceOptionItemType.HOT_DESK){
                return HOT_DESK;
            }else if (displayWorkspaceList.get(position).itemType == WorkspaceOptionItem.WorkspaceOptionItemType.MEETING_ROOM){
                return MEETING_ROOM;
            }else{
                return HEADER;
            }
        }

        @Override
        public int getItemCount() {
            return displayWorkspaceList.size();
        }

        class WorkspaceHeaderHolder extends RecyclerView.ViewHolder{
            final TextView titleTextView;

            WorkspaceHeaderHolder(View itemView) {
                super(itemView);
                titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
                // The section header hides its top border and keeps the padding above the title.
                itemView.findViewById(R.id.sectionTopBorder).setVisibility(View.INVISIBLE);
                itemView.findViewById(R.id.sectionTopPadding).setVisibility(View.VISIBLE);
            }
        }

        class WorkspaceViewHolder extends RecyclerView.ViewHolder{
            final CircleImageView avatarImageView;
            final TextView titleTextView;
            final RadioButton radioButton;

            WorkspaceViewHolder(View itemView) {
                super(itemView);
                avatarImageView = (CircleImageView) itemView.findViewById(R.id.avatarImageView);
                titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
                radioButton = (RadioButton) itemView.findViewById(R.id.radioButton);
            }
        }

        private void setPreviousPosition(int position){
            previousPosition = position;
        }

        private int getPreviousPosition(){
            return previousPosition;
        }

        /**
         * A non-null device switches the click handler to beacon mode, which enables the next
         * button instead of finishing.
         */
        private boolean hasBeaconDeviceInformation() {
            return device != null;
        }

        private boolean isBeaconWorkspaceSelector() {
            return beaconWorkspaceSelector;
        }
    }
}

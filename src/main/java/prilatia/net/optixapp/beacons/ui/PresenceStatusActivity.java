/*
 * Shows a beacon presence settings screen: rows for Bluetooth, phone location services, push
 * notifications, any missing permissions, and a switch for sharing beacon data. Each onResume
 * attaches a PresenceSettingsActivityDelegate, whose callbacks rebuild the list through
 * __createUi, and onPause detaches it. Tapping a row opens a device settings screen or a runtime
 * permission request, chosen by the row's icon. Permission results resync device settings and can
 * power up BeaconsMachine. A manage-beacons menu entry appears only for venue admins or debug
 * users, and it opens only when checkAllRequirements passes.
 */
package prilatia.net.optixapp.beacons.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.adapters.OptionItem;
import prilatia.net.optixapp.adapters.OptionItemRecyclerAdapter;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.beacons.BeaconsMachine;
import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.beacons.monitoring.DeviceMetrics;
import prilatia.net.optixapp.beacons.monitoring.PresenceSettingsActivityDelegate;
import prilatia.net.optixapp.bookings.active.SimpleActiveBookingActivity;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.services.SyncManager;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.PersistenceUtil;

public class PresenceStatusActivity extends SimpleActiveBookingActivity implements OptionItemRecyclerAdapter.ItemClickListener,
							OptionItemRecyclerAdapter.SwitchClickListener {

	/**
	 * The location and Bluetooth permission requests both use this code, so
	 * onRequestPermissionsResult tells them apart by the permissions array.
	 */
	public static final int PERMISSIONS_CHECK_REQUEST_CODE = 1;

	public static final int STATUS_UNKNOWN = 1;
	public static final int STATUS_ON = 2;
	public static final int STATUS_OFF = 3;

	@Inject @Nullable BeaconsRepository repository;
	@Inject @Nullable PrilatiaApplication app;

	private RecyclerView recyclerView;
	private PresenceSettingsActivityDelegate settingsDelegate;

	/**
	 * Starts as STATUS_UNKNOWN and changes only in the delegate's onLocationStateChanged callback.
	 * Until that callback fires, the location row reads unknown and checkAllRequirements refuses
	 * to open beacon management.
	 */
	@Status private int locationSettingsStatus = STATUS_UNKNOWN;

	public static Intent getStartingIntent(final Context context) {
		return new Intent(context, PresenceStatusActivity.class);
	}

	@Override
	protected void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_presence_status);
		setupDefaultToolbar(R.string.beacons_presence_screen_title);
		getAppComponent().inject(this);
		settingsDelegate = new PresenceSettingsActivityDelegate();
		// Must run before the first __createUi in onResume, which casts and fills the adapter
		// installed here. The list stays empty until then.
		initRecyclerView();
	}

	@Override protected void onResume() {
		super.onResume();
		// A new callback is attached on every resume and removed in onPause. Bluetooth changes
		// only redraw, because __createUi reads Bluetooth state live from the delegate. Location
		// changes must also be stored in locationSettingsStatus.
		settingsDelegate.onAttach(this, new PresenceSettingsActivityDelegate.Callback() {
			@Override public void onBluetoothStateChanged(final boolean enabled) {
				__createUi();
			}

			@Override public void onLocationStateChanged(final boolean enabled) {
				locationSettingsStatus = enabled ? STATUS_ON : STATUS_OFF;
				__createUi();
			}
		});
		// Draws the list at once from current state, with location as last recorded (unknown on
		// the first resume). It then asks the delegate for the location services status;
		// locationSettingsStatus is updated only through the callback.
		__createUi();
		settingsDelegate.getLocationServicesStatus();
	}

	@Override public void onRequestPermissionsResult(
			final int requestCode,
			@NonNull final String[] permissions,
			@NonNull final int[] grantResults
	) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Device settings are synced after every permission result, whichever request it answers.
		SyncManager.syncDeviceSettings(this);
		// Beacons are powered up only when fine location was part of the request and is now
		// granted. A Bluetooth-only result or a denial skips this.
		if (Arrays.asList(permissions).contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
			if (DeviceMetrics.hasFineLocationPermissionGranted(this)) {
				BeaconsMachine.powerUp(this);
			}
		}
	}

	@Override protected void onPause() {
		super.onPause();
		settingsDelegate.onDetach(this);
	}

	@Override public boolean onCreateOptionsMenu(final Menu menu) {
		// With no signed-in user, or a user who is neither admin of the current venue nor a debug
		// user, only the inherited menu is built, without the manage-beacons item.
		final User authenticatedUser = APIAuthService.getAuthenticatedUser(this);
		if (authenticatedUser == null) {
			return super.onCreateOptionsMenu(menu);
		}
		if (!authenticatedUser.isVenueAdmin(APIVenueService.venue) && !authenticatedUser.isDebugUser(this)) {
			return super.onCreateOptionsMenu(menu);
		}

		getMenuInflater().inflate(R.menu.presence_status_screen, menu);
		return true;
	}

	@Override public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {

			case android.R.id.home:
				onBackPressed();
				return true;

			case R.id.manageBeacons:
				// When a requirement fails, checkAllRequirements has already shown a toast, so the
				// item is still reported as handled.
				if (checkAllRequirements()) {
					OptixNavUtils.Misc.showBeacons(this);
				}

				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	//
	// UI initialization
	//

	private void initRecyclerView() {
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		getBottomSheetDelegate().setSheetOffsetForScrollableElement(recyclerView);

		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setHasFixedSize(true);

		// The inner OptionItemAdapter gives headers, status rows and the sharing switch their own
		// view types. This activity receives both row taps and switch toggles.
		final OptionItemAdapter adapter = new OptionItemAdapter(this);
		adapter.setItemClickListener(this);
		adapter.setSwitchClickListener(this);

		recyclerView.setAdapter(adapter);
	}

	/**
	 * Call this method when {@link #locationSettingsStatus} or
	 * {@link PresenceSettingsActivityDelegate#isBluetoothEnabled()} value change.
	 */
	private void __createUi() {
		// Each call rebuilds the whole list and replaces the adapter's items, so rows follow the
		// delegate's current state and the stored sharing choice. Header rows carry icon -1, which
		// the adapter maps to the section layout and which no click case handles.
		final List<OptionItem> itemList = new ArrayList<>();

		// Settings
		itemList.add(new OptionItem("Settings", "", -1));
		itemList.add((new OptionItem("Bluetooth", getTurnedOnString(settingsDelegate.isBluetoothEnabled()), R.drawable.ic_bluetooth_menu, true)));
		itemList.add(new OptionItem("Location services on phone", getEnabledString(locationSettingsStatus), R.drawable.ic_pin, true));
		itemList.add(new OptionItem("Push notifications", getEnabledString(settingsDelegate.isPushNotificationEnabled()), R.drawable.ic_push_notifications, true));

		// Permissions
		itemList.add(new OptionItem("Permissions", "", -1));
		// Permission rows are added only while the permission is missing, so their subtitle is the
		// revoked string and the adapter badges them with "!".
		if (!settingsDelegate.hasLocationPermissions()) {
			itemList.add(new OptionItem("Location permissions", getGrantedString(settingsDelegate.hasLocationPermissions()), R.drawable.ic_locked, true));
		}
		if (!settingsDelegate.hasBluetoothPermissions()) {
			itemList.add(new OptionItem("Bluetooth permissions", getGrantedString(settingsDelegate.hasBluetoothPermissions()), R.drawable.ic_bluetooth_menu, true));
		}

		// Send beacon data
		itemList.add(new OptionItem("Send beacon data to Optix", "", R.drawable.ic_sync_up, PersistenceUtil.getAcceptedSharingBeaconData(this)));
		((OptionItemRecyclerAdapter) recyclerView.getAdapter()).setItems(itemList);
	}

	//
	// OptionItemRecyclerAdapter.ItemClickListener
	//

	@Override public void onItemClicked(final int position) {
		// Rows are told apart by icon resource, and both Bluetooth rows share one icon, so the
		// title text picks between the permission request and Bluetooth settings. Changing a title
		// or an icon changes the routing. The sharing row and the headers fall through with no
		// action.
		final OptionItem optionItem = ((OptionItemRecyclerAdapter) recyclerView.getAdapter()).getItemAtPosition(position);

		switch (optionItem.iconRes) {
			case R.drawable.ic_locked:
				// Location permissions item
				checkLocationPermissions();
				break;

			case R.drawable.ic_bluetooth_menu:
				if (optionItem.title.contains("permissions")) {
					// Bluetooth permissions item
					checkBluetoothPermissions();
				}
				else {
					// Bluetooth whole settings item
					OptixNavUtils.Misc.openBluetoothDeviceSettings(this);
				}
				break;

			case R.drawable.ic_pin:
				OptixNavUtils.Misc.openLocationDeviceSettings(this);
				break;

			case R.drawable.ic_push_notifications:
				OptixNavUtils.Misc.openPushNotificationDeviceSettings(this);
				break;
		}
	}

	@Override public void onSwitchClicked(final boolean isChecked, final int position) {
		// Only the sharing row reacts. The choice is persisted first, then the application's
		// logging is enabled or disabled to match.
		final OptionItem optionItem = ((OptionItemRecyclerAdapter) recyclerView.getAdapter()).getItemAtPosition(position);

		switch (optionItem.iconRes) {
			case R.drawable.ic_sync_up:
				PersistenceUtil.setAcceptedSharingBeaconData(this, isChecked);
				if (isChecked) {
					PrilatiaApplication.instance(this).enableSematextLogging();
				}
				else {
					PrilatiaApplication.instance(this).disableSematextLogging();
				}
				break;
		}
	}

	//
	// Status appropriate strings
	//

	private String getTurnedOnString(final boolean turnOn) {
		return turnOn ? getString(R.string.generic_turned_on) : getString(R.string.generic_turned_off);
	}

	private String getCheckInStatusString(final boolean checkedIn) {
		return checkedIn ? getString(R.string.generic_checked_in) : getString(R.string.generic_checked_out);
	}

	private String getEnabledString(final boolean enabled) {
		return enabled ? getString(R.string.generic_enabled) : getString(R.string.generic_disabled);
	}

	/**
	 * Maps the Status values to the unknown, enabled and disabled strings; any other int throws
	 * IllegalArgumentException. For example, STATUS_OFF (3) gives the disabled string, which the
	 * adapter treats as negative and badges.
	 */
	private String getEnabledString(@Status final int status) {
		switch (status) {
			case STATUS_UNKNOWN:
				return getString(R.string.generic_unknown);

			case STATUS_ON:
				return getString(R.string.generic_enabled);

			case STATUS_OFF:
				return getString(R.string.generic_disabled);
		}

		throw new IllegalArgumentException("Missing status.");
	}

	private String getGrantedString(final boolean granted) {
		return granted ? getString(R.string.generic_granted) : getString(R.string.generic_revoked);
	}

	//
	// General
	//

	private void checkLocationPermissions() {
		// If already granted, this only shows a toast. Otherwise coarse and fine location are
		// requested together under the shared request code.
		if (settingsDelegate.hasLocationPermissions()) {
			Toast.makeText(this, "All required permissions granted.", Toast.LENGTH_SHORT).show();
		}
		else {
			final String[] permissions = new String[] {
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.ACCESS_FINE_LOCATION };
			ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_CHECK_REQUEST_CODE);
		}
	}

	private void checkBluetoothPermissions() {
		if (settingsDelegate.hasBluetoothPermissions()) {
			Toast.makeText(this, "All required permissions granted.", Toast.LENGTH_SHORT).show();
		}
		else {
			final String[] permissions = new String[] { Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN };
			ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_CHECK_REQUEST_CODE);
		}
	}

	/**
	 * Checks in a fixed order: venue beacon feature, Bluetooth permission, Bluetooth on, location
	 * permission, location services on. It stops at the first failure with that step's own toast.
	 * For example, with Bluetooth off and location unknown, only the Bluetooth message appears.
	 */
	private boolean checkAllRequirements() {

		if (!Features.with(this).hasFeature("feature.beacons")) {
			Toast.makeText(this, R.string.beacons_enable_beacon_venue, Toast.LENGTH_LONG).show();
			return false;
		}

		if (!settingsDelegate.hasBluetoothPermissions()) {
			Toast.makeText(this, R.string.beacons_enable_bt_permission_message, Toast.LENGTH_LONG).show();
			return false;
		}

		if (!settingsDelegate.isBluetoothEnabled()) {
			Toast.makeText(this, R.string.beacons_enable_bt_message, Toast.LENGTH_LONG).show();
			return false;
		}

		if (!settingsDelegate.hasLocationPermissions()) {
			Toast.makeText(this, R.string.beacons_enable_location_permission_message, Toast.LENGTH_LONG).show();
			return false;
		}

		// Requires a confirmed STATUS_ON, so STATUS_UNKNOWN also fails before the delegate has
		// reported the location state.
		if (locationSettingsStatus != STATUS_ON) {
			Toast.makeText(this, R.string.beacons_enable_location_message, Toast.LENGTH_LONG).show();
			return false;
		}

		return true;
	}

	/**
	 * Adapter to handle other types of {@link #recyclerView} item layouts.
	 */
	private final class OptionItemAdapter extends OptionItemRecyclerAdapter {
		public OptionItemAdapter(final Context context) {
			super(context);
		}

		/**
		 * Returns view type 1 for section headers (icon -1), 3 for the sharing switch row
		 * (ic_sync_up) and 2 for every status row.
		 */
		@Override public int getItemViewType(final int position) {
			final OptionItem item = getItemAtPosition(position);

			if (item.iconRes == -1) {
				return 1;
			}

			if (item.iconRes == R.drawable.ic_sync_up) {
				return 3;
			}

			return 2;
		}

		@Override public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			super.onBindViewHolder(holder, position);
			// The switch row is left to the base binding. Other holders are cast to
			// OptionItemViewHolder, and headers are recognised by having no amountTextView.
			if (holder.getItemViewType() != 3) {
				final OptionItemRecyclerAdapter.OptionItemViewHolder optionHolder = (OptionItemRecyclerAdapter.OptionItemViewHolder) holder;

				// Case with section layout
				if (optionHolder.amountTextView == null) {
					return;
				}

				final OptionItem item = getItemAtPosition(position);

				// A row is negative when its subtitle equals the disabled, revoked or turned-off
				// string, so this check depends on __createUi using those same resources. Unknown,
				// enabled, granted and turned-on rows hide the badge.
				final boolean isNegativeItem = PresenceStatusActivity.this.getString(R.string.generic_disabled).equals(item.subtitle) ||
								PresenceStatusActivity.this.getString(R.string.generic_revoked).equals(item.subtitle) ||
								PresenceStatusActivity.this.getString(R.string.generic_turned_off).equals(item.subtitle);

				// Holders are reused, so the else branch hides the badge explicitly; otherwise a
				// recycled negative row would keep its "!".
				if (isNegativeItem) {
					optionHolder.amountTextView.setText("!");
					optionHolder.amountTextView.setTextColor(ContextCompat.getColor(PresenceStatusActivity.this, R.color.white));
					optionHolder.amountTextView.setBackgroundResource(R.drawable.circle_in_app_notification_bg);
					optionHolder.amountTextView.setVisibility(View.VISIBLE);
				} else {
					optionHolder.amountTextView.setVisibility(View.GONE);
				}
			}
		}
	}

	//
	// Inner classes
	//

	@Retention(RetentionPolicy.SOURCE)
	@IntDef({STATUS_UNKNOWN, STATUS_ON, STATUS_OFF})
	@interface Status {}

}

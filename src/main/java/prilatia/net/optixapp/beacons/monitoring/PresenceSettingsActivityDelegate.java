/*
 * Checks whether the device settings that presence monitoring depends on are met for an attached
 * Activity: location and Bluetooth permissions, Bluetooth on, push notifications and the system
 * location settings. onAttach must run first: it stores the Activity and callback, registers a
 * receiver for Bluetooth adapter state broadcasts and creates the location provider. onDetach
 * cancels a pending location check, unregisters the receiver and drops both references. The
 * location check is asynchronous and caches its outcome in locationSettingEnabled, which
 * getDeviceSettingsProblemsCount reads, so the count reflects the last completed check only.
 */
package prilatia.net.optixapp.beacons.monitoring;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.CallSuper;

import com.google.android.gms.location.LocationSettingsResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;
import prilatia.net.optixapp.utilities.rx.RxLocationProvider;

public class PresenceSettingsActivityDelegate {

    /**
     * Cached result of the last location settings check; it stays false until
     * getLocationServicesStatus succeeds, so before that the problem count always includes a
     * location problem.
     */
    private boolean locationSettingEnabled = false;

    private Activity activity;
    private Callback callback;
    private RxLocationProvider locationProvider;

    private final BluetoothReceiver bluetoothReceiver = new BluetoothReceiver();
    /**
     * Holds the subscription from getLocationServicesStatus so onDetach can cancel it; clear()
     * leaves the container usable for a later attach.
     */
    private final CompositeDisposable disposable = new CompositeDisposable();

    /**
     * Receives state changes only while attached, since the receiver and the location result
     * handlers return early when callback is null.
     */
    public interface Callback {
        void onBluetoothStateChanged(boolean enabled);
        void onLocationStateChanged(boolean enabled);
    }

    @CallSuper
    public void onAttach(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;

        // Throws IllegalStateException for a null activity before any receiver is registered,
        // though callback has already been stored.
        assertActivityNotNull();
        // Paired with unregisterReceiver in onDetach.
        activity.registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        locationProvider = new RxLocationProvider(activity);
    }

    @CallSuper
    public void onDetach(Activity activity){
        // Cancelling first means a location check still in flight does not reach its result
        // handler after detach.
        disposable.clear();

        // The null check covers the stored activity, while the receiver is unregistered from the
        // activity passed in.
        assertActivityNotNull();
        activity.unregisterReceiver(bluetoothReceiver);

        // Once these are cleared, isAttached returns false and every method that calls
        // assertActivityNotNull throws.
        this.callback = null;
        this.activity = null;
    }

    public boolean isAttached(){
        return activity != null;
    }

    /**
     * Like the other checks below, this logs a warning only when the setting is missing and
     * returns the raw result; it needs an attached activity.
     */
    public final boolean hasLocationPermissions(){
        assertActivityNotNull();
        boolean isLocationPermissionsGranted = DeviceMetrics.hasFineLocationPermissionGranted(activity);
        if(!isLocationPermissionsGranted){
            BeaconsLog.w("Device settings detected: Unsufficent location permissions.");
        }
        return isLocationPermissionsGranted;
    }

    public final boolean hasBluetoothPermissions(){
        assertActivityNotNull();
        boolean isBluetoothPermission = DeviceMetrics.isBluetoothPermissionGranted(activity);
        if(!isBluetoothPermission){
            BeaconsLog.w("Device settings detected: Unsufficent bluetooth permissions.");
        }
        return isBluetoothPermission;
    }

    /**
     * Unlike the other checks, this one does not need an attached activity.
     */
    public final boolean isBluetoothEnabled(){
        boolean isBluetoothEnable = DeviceMetrics.isBluetoothEnabled();
        if(!isBluetoothEnable){
            BeaconsLog.w("Device settings detected: Bluetooth missing or not enabled on device.");
        }
        return isBluetoothEnable;
    }

    public final boolean isPushNotificationEnabled(){
        assertActivityNotNull();
        boolean isPushNotificationsEnabled = DeviceMetrics.isPushNotificationsEnabled(activity);
        if(!isPushNotificationsEnabled){
            BeaconsLog.w("Device settings detected: Push notification turned off for Optix app.");
        }
        return isPushNotificationsEnabled;
    }

    /**
     * Adds one per unmet setting; the beacons feature takes precedence and checks five settings,
     * so Bluetooth off with no location check yet gives 2. With only location reporting, just
     * location permission and the location setting count, and with neither feature the result is
     * 0.
     */
    public int getDeviceSettingsProblemsCount() {
        assertActivityNotNull();

        int count = 0;

        if(Features.with(activity).hasFeature("feature.beacons")){
            count += hasLocationPermissions() ? 0 : 1;
            count += hasBluetoothPermissions() ? 0 : 1;
            count += isPushNotificationEnabled() ? 0 : 1;
            count += isBluetoothEnabled() ? 0 : 1;
            // Reads the cached flag, so getLocationServicesStatus must have completed beforehand
            // for this term to be current.
            count += (locationSettingEnabled) ? 0 : 1;

        }else if(Features.with(activity).hasFeature("feature.location_reporting")){
            count += hasLocationPermissions() ? 0 : 1;
            count += (locationSettingEnabled) ? 0 : 1;
        }

        return count;
    }

    /**
     * Runs the settings check on the computation scheduler and delivers the outcome on the main
     * thread; the result arrives through the Callback and the cached flag, not a return value.
     */
    public final void getLocationServicesStatus() {
        assertActivityNotNull();
        disposable.add(locationProvider.checkLocationSettings()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LocationSettingsResponse>() {
                    @Override
                    public void accept(@NonNull LocationSettingsResponse response) throws Exception {
                        onLocationSettingsResult(response);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        onLocationSettingsError(throwable);
                    }
                }));
    }

    private void onLocationSettingsResult(LocationSettingsResponse response){
        // Counts as enabled only when location is both present and usable.
        locationSettingEnabled = response.getLocationSettingsStates().isLocationPresent() &&
                response.getLocationSettingsStates().isLocationUsable();

        // The cached flag is updated even when no callback is attached.
        if(callback == null) return;
        if(locationSettingEnabled){
            callback.onLocationStateChanged(true);
        }else{
            BeaconsLog.w("Device settings detected: Location services are not enabled on device.");
            callback.onLocationStateChanged(false);
        }
    }

    private void onLocationSettingsError(Throwable error){
        // Any failure of the check is treated as location disabled.
        locationSettingEnabled = false;
        if(callback != null) callback.onLocationStateChanged(false);
    }

    private void assertActivityNotNull(){
        if(activity == null) throw new IllegalStateException("Activity must not be null!");
    }

    /**
     * Forwards only STATE_ON and STATE_OFF; transitional states and a missing extra, defaulted to
     * Integer.MIN_VALUE, are ignored.
     */
    private final class BluetoothReceiver extends BroadcastReceiver{

        @Override public void onReceive(Context context, Intent intent) {
            if(!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) return;
            if(callback == null) return;

            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
            if(BluetoothAdapter.STATE_ON == state){
                callback.onBluetoothStateChanged(true);
            }else if(BluetoothAdapter.STATE_OFF == state){
               callback.onBluetoothStateChanged(false);
            }
        }
    }
}

/*
 * Wraps the Estimote SDK's callback-based beacon management in RxJava Flowables. It covers
 * connecting to the beacon service, discovering configurable devices, bulk firmware updates, and
 * writing, reading and syncing settings on one connected device. Each Flowable registers its SDK
 * callback when subscribed, and every error path turns the SDK exception into a plain Throwable
 * carrying only its message. connectToDevice sets the shared connection field that
 * updateDeviceSettings, readDeviceSettings and syncSettings all depend on. The stop methods
 * release discovery, the connection and the bulk updater outside the streams.
 */
package prilatia.net.optixapp.beacons.monitoring;

import android.content.Context;
import android.util.Log;

import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.service.BeaconManager;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionCallback;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider;
import com.estimote.mgmtsdk.feature.bulk_updater.BulkUpdater;
import com.estimote.mgmtsdk.feature.bulk_updater.BulkUpdaterBuilder;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.SettingsEditor;
import com.estimote.mgmtsdk.feature.settings.SettingsReader;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import prilatia.net.optixapp.beacons.model.NextBeacon;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;

import timber.log.Timber;

public class EstimoteManagementDelegate implements ManagementDelegate {

    /**
     * Supplies per-device connections; connectToDevice binds to its service and
     * stopDeviceConnection destroys it.
     */
    private final DeviceConnectionProvider connectionProvider;

    private final BeaconManager beaconManager;

    /**
     * Set by connectToDevice once the provider's service is ready, and holds only the most recent
     * device. The settings methods return null while it is absent or not connected.
     */
    private DeviceConnection connection;

    /**
     * Rebuilt on each updateDevices subscription and kept so that stopBulkUpdater can stop the
     * latest one.
     */
    private BulkUpdater bulkUpdater;

    public EstimoteManagementDelegate(Context ctx, EstimoteConfiguration estimoteConfiguration) {
        connectionProvider = new DeviceConnectionProvider(ctx);
        beaconManager = estimoteConfiguration.getBeaconManager();
    }

    public static EstimoteManagementDelegate create(Context context,
        EstimoteConfiguration estimoteConfiguration) {
        // Passes the application context, which lives as long as the process, rather than the
        // caller's context.
        return new EstimoteManagementDelegate(context.getApplicationContext(),
            estimoteConfiguration);
    }

    @Override public Flowable<BeaconManager> connectObservable() {
        // Emits the shared manager when the service-ready callback fires and never completes.
        // Cancelling the subscription disconnects the manager.
        return Flowable.create(emitter -> {
            BeaconManager.ServiceReadyCallback serviceReadyCallback =
                () -> {
                    emitter.onNext(beaconManager);
                    BeaconsLog.d("Connected to Estimote SDK");
                };
            // Registered before connect is called, so disposal at any point after subscription
            // still triggers disconnect.
            emitter.setCancellable(beaconManager::disconnect);
            beaconManager.connect(serviceReadyCallback);
        }, BackpressureStrategy.LATEST);
    }

    @Override public Flowable<List<ConfigurableDevice>> findDevice() {
        // Each discovery batch is emitted as a list, and with LATEST a slow subscriber sees only
        // the newest batch. No cancellable is set, so discovery stops only through
        // stopFindingDevice.
        return Flowable.create(emitter -> {
            BeaconManager.ConfigurableDevicesListener configurableDevicesListener =
                emitter::onNext;
            beaconManager.setConfigurableDevicesListener(configurableDevicesListener);
            beaconManager.startConfigurableDevicesDiscovery();
        }, BackpressureStrategy.LATEST);
    }

    @Override public Flowable<List<ConfigurableDevice>> updateDevices(Context context,
        List<ConfigurableDevice> configurableDevices) {
        return Flowable.create(emitter -> {
            BeaconsLog.i("Bulk updating beacons: " + configurableDevices.size());
            // Polls the cloud every 5 seconds, includes firmware updates and uses a retry count of
            // 3.
            bulkUpdater = new BulkUpdaterBuilder(context)
                .withCloudFetchInterval(5,
                    TimeUnit.SECONDS)
                .withFirmwareUpdate()
                .withRetryCount(3)
                .withTimeout(0)
                .build();
            // The devices to update come straight from the caller's list rather than from
            // discovery by the updater.
            bulkUpdater.onDevicesFound(configurableDevices);
            bulkUpdater.start(new BulkUpdater.BulkUpdaterCallback() {
                @Override
                public void onDeviceStatusChange(ConfigurableDevice configurableDevice,
                    BulkUpdater.Status status, String s) {
                    Timber.i("Bulk update device");
                    if (!emitter.isCancelled()) {
                        emitter.onNext(configurableDevices);
                    }
                }

                // Finishing emits the list once more instead of completing, so this stream never
                // completes on success.
                @Override public void onFinished() {
                    Timber.i("Bulk update device");
                    if (!emitter.isCancelled()) {
                        emitter.onNext(configurableDevices);
                    }
                }

                @Override public void onError(EstimoteException e) {
                    Timber.i("Bulk update device failed");
                    if (!emitter.isCancelled()) {
                        emitter.onError(new Throwable(e.getMessage()));
                    }
                }
            });
        }, BackpressureStrategy.LATEST);
    }

    @Override public void stopBulkUpdater() {

        try {
            if (bulkUpdater != null) {
                bulkUpdater.stop();
                bulkUpdater.destroy();
            }
        } catch (IllegalArgumentException e) {
            Timber.i("Bulk update device exception");
        }
    }

    @Override
    public Flowable<ConfigurableDevice> connectToDevice(final ConfigurableDevice device) {
        // Binds to the connection service first, then opens a connection to the given device. The
        // stream emits the device on connect, completes on disconnect and errors on failure. The
        // isCancelled checks stop callbacks arriving after disposal from reaching the emitter.
        return Flowable.create(emitter -> connectionProvider.connectToService(
            new DeviceConnectionProvider.ConnectionProviderCallback() {
                @Override public void onConnectedToService() {
                    // Stores the connection in the shared field, replacing any earlier one, so
                    // later settings calls target this device.
                    connection = connectionProvider.getConnection(device);
                    connection.connect(new DeviceConnectionCallback() {
                        @Override public void onConnected() {
                            if (!emitter.isCancelled()) {
                                emitter.onNext(device);
                            }
                        }

                        @Override public void onDisconnected() {
                            if (!emitter.isCancelled()) {
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onConnectionFailed(DeviceConnectionException e) {
                            if (!emitter.isCancelled()) {
                                emitter.onError(new Throwable(e.getMessage()));
                            }
                        }
                    });
                }
            }), BackpressureStrategy.LATEST);
    }

    @Override
    public Flowable<NextBeacon> updateDeviceSettings(final ConfigurableDevice configurableDevice, final NextBeacon nextBeacon) {
        // The connection is checked when this method is called, not on subscription, so
        // connectToDevice must already have emitted. Otherwise null is returned instead of a
        // stream.
        if (connection != null && connection.isConnected()) {
            return Flowable.create(emitter -> {
                BeaconsLog.i("Beacon added");
                BeaconsLog.i("Beacon name: " + nextBeacon.getName());
                BeaconsLog.i("Beacon uuid: " + nextBeacon.getUUID());
                BeaconsLog.i("Beacon major: " + nextBeacon.getMajor());
                BeaconsLog.i("Beacon minor: " + nextBeacon.getMinor());
                SettingsEditor editor = connection.edit();
                // Writes the advertising packet: security off, advertising enabled, interval 100
                // and transmit power -12, then UUID, major, minor and name from nextBeacon, and
                // flip-to-sleep off. A malformed UUID string makes UUID.fromString throw inside
                // the subscription, and RxJava delivers that as onError.
                editor.set(connection.settings.beacon.secure(), false);
                editor.set(connection.settings.beacon.enable(), true);
                editor.set(connection.settings.beacon.advertisingInterval(), 100);
                editor.set(connection.settings.beacon.transmitPower(), -12);
                editor.set(connection.settings.beacon.proximityUUID(),
                    UUID.fromString(nextBeacon.getUUID()));
                editor.set(connection.settings.beacon.major(), nextBeacon.getMajor());
                editor.set(connection.settings.beacon.minor(), nextBeacon.getMinor());
                editor.set(connection.settings.deviceInfo.name(), nextBeacon.getName());
                editor.set(connection.settings.power.flipToSleep(), false);
                // All edits go to the device in one commit. Success emits the nextBeacon that was
                // passed in, not values read back from the device.
                editor.commit(new SettingCallback() {
                    @Override public void onSuccess(Object o) {
                        emitter.onNext(nextBeacon);
                    }

                    @Override public void onFailure(DeviceConnectionException e) {
                        Timber.i("Beacon update failed");
                        if (!emitter.isCancelled()) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    }
                });
            }, BackpressureStrategy.LATEST);
        } else {
            return null;
        }
    }

    @Override
    public Flowable<NextBeacon> readDeviceSettings() {
        if (connection != null && connection.isConnected()) {
            // Requests five settings under string keys, then builds a NextBeacon from the returned
            // map. The keys used in get must match those looked up in onSuccess.
            return Flowable.create(emitter -> {
                SettingsReader reader = new SettingsReader(connection);
                reader.get("enabled", connection.settings.beacon.enable());
                reader.get("uuid", connection.settings.beacon.proximityUUID());
                reader.get("name", connection.settings.deviceInfo.name());
                reader.get("major", connection.settings.beacon.major());
                reader.get("minor", connection.settings.beacon.minor());
                reader.read(new SettingCallback<Map<Object, Object>>() {
                    @Override public void onSuccess(Map<Object, Object> deviceStats) {
                        // The casts assume each requested key is present with the listed type, and
                        // each value unboxes to a primitive.
                        boolean enabled = (boolean) deviceStats.get("enabled");
                        UUID beaconUUID = (UUID) deviceStats.get("uuid");
                        String beaconName = (String) deviceStats.get("name");
                        int beaconMajor = (int) deviceStats.get("major");
                        int beaconMinor = (int) deviceStats.get("minor");

                        // Stores the UUID as its string form, matching the string-based UUID that
                        // updateDeviceSettings parses.
                        NextBeacon beacon =
                            new NextBeacon(beaconUUID.toString(), beaconMajor, beaconMinor,
                                beaconName);
                        beacon.setBeaconEnabled(enabled);
                        emitter.onNext(beacon);
                    }

                    @Override public void onFailure(DeviceConnectionException e) {
                        Timber.i("Beacon read failed");
                        if (!emitter.isCancelled()) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    }
                });
            }, BackpressureStrategy.LATEST);
        } else {
            return null;
        }
    }

    @Override public Flowable<NextBeacon> syncSettings(final NextBeacon nextBeacon) {
        if (connection != null && connection.isConnected()) {
            // Asks the connection to sync its settings and emits the given beacon on success. Like
            // the other settings calls, it needs a live connection at call time or returns null.
            return Flowable.create(emitter -> {
                connection.syncSettings(new DeviceConnection.SyncSettingsCallback() {
                    @Override public void onSuccess() {
                        emitter.onNext(nextBeacon);
                    }

                    @Override public void onError(DeviceConnectionException e) {
                        if (!emitter.isCancelled()) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    }
                });
            }, BackpressureStrategy.LATEST);
        } else {
            return null;
        }
    }

    @Override public void stopFindingDevice() {
        // Counterpart to findDevice, whose stream does not stop discovery when disposed.
        beaconManager.stopConfigurableDevicesDiscovery();
    }

    @Override public void stopDeviceConnection() {
        // Destroys the device connection only if it is still connected, then destroys the
        // provider. An IllegalArgumentException from either is logged and ignored.
        try {
            if (connection != null && connection.isConnected()) {
                connection.destroy();
            }
            if (connectionProvider != null) {
                connectionProvider.destroy();
            }
        } catch (IllegalArgumentException e) {
            Log.e("exception", "beacon connection provider exception: " + e);
        }
    }
}

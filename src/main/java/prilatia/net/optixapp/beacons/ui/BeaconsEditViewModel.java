/*
 * Backs a beacon edit screen. It reads the beacon, distance and MAC address from the launching
 * intent, keeps the attached view, and runs repository and device-management requests on the io
 * scheduler, delivering their results on the main thread. Every subscription goes into one
 * CompositeDisposable that is cleared when the view detaches, so pending work stops calling back
 * into a detached screen. initState must run before the getters return intent values, and results
 * reach a screen only after onViewAttached has stored it.
 */
package prilatia.net.optixapp.beacons.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.ResponseBody;

import org.reactivestreams.Publisher;

import retrofit2.Response;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.beacons.model.NextBeacon;
import prilatia.net.optixapp.beacons.monitoring.EstimoteConfiguration;
import prilatia.net.optixapp.beacons.monitoring.EstimoteManagementDelegate;
import prilatia.net.optixapp.beacons.monitoring.ManagementDelegate;
import prilatia.net.optixapp.dataModels.DashboardBeacon;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.utilities.Lifecycle;
import prilatia.net.optixapp.venue.VenueRepository;

import timber.log.Timber;

final class BeaconsEditViewModel implements BeaconsEditLifecycle.ViewModel {

    private final PrilatiaApplication app;
    private final ManagementDelegate managementDelegate;

    private final VenueRepository venueRepository;
    private final BeaconsRepository beaconsRepository;

    /**
     * Holds every subscription made here; clear() in onViewDetached disposes them but, unlike
     * dispose(), leaves the container usable for requests made after the view attaches again.
     */
    private final CompositeDisposable disposable;
    private BeaconsEditLifecycle.View view;

    /**
     * The -1, empty string and -1 defaults mark values that were not supplied; distance and
     * macAddress keep them when the intent lacks the matching extra.
     */
    private double distance = -1;
    private String macAddress = "";
    private int workspaceId = -1;
    private DashboardBeacon dashboardBeacon;

    BeaconsEditViewModel(VenueRepository venueRepository,
                         BeaconsRepository beaconsRepository,
                         PrilatiaApplication app) {
        this.venueRepository = venueRepository;
        this.beaconsRepository = beaconsRepository;
        this.app = app;
        this.disposable = new CompositeDisposable();
        // Built eagerly, so any exception from creating the Estimote delegate propagates out of
        // this constructor.
        this.managementDelegate = getManagementDelegate();
    }

    @Override
    public void initState(Intent intent) {
        // Requires an intent that carries an extras bundle; each key is read only when present, so
        // a missing key leaves the field at its default.
        final Bundle extras = intent.getExtras();
        if (extras.containsKey("dashboard_beacon")) {
            dashboardBeacon = extras.getParcelable("dashboard_beacon");
        }
        if (extras.containsKey("distance")) {
            // The -1 fallback matches the field default, so a present key with the wrong type
            // still reads as "no distance".
            distance = extras.getDouble("distance", -1);
        }
        if (extras.containsKey("mac_address")) {
            macAddress = extras.getString("mac_address", "");
        }
    }

    @Override
    public void onViewAttached(@NonNull Lifecycle.View view) {
        this.view = (BeaconsEditLifecycle.View) view;
    }

    @Override
    public void onViewDetached() {
        // Only cancels pending work; the view reference stays set, which is why every callback
        // still checks it before use.
        disposable.clear();
    }

    /**
     * Creates the Estimote management delegate.
     *
     * @throws IllegalStateException
     * @return ManagementDelegate Object
     */
    private ManagementDelegate getManagementDelegate() throws IllegalStateException {
        return EstimoteManagementDelegate.create(app, EstimoteConfiguration.getInstance(app));
    }

    @Override
    public void setWorkspaceId(int workspaceId) {
        this.workspaceId = workspaceId;
    }

    @Override
    public int getWorkspaceId() {
        return workspaceId;
    }

    @Override
    public double getDistance() {
        return distance;
    }

    @Override
    public void setDashboardBeacon(DashboardBeacon beacon) {
        this.dashboardBeacon = beacon;
    }

    @Override
    public DashboardBeacon getDashboardBeacon() {
        return dashboardBeacon;
    }

    @Override
    public void deleteBeacon(int beaconId) {
        if (view != null) {
            view.showRefreshing(true, false);
        }
        // The spinner starts before the request; both the response and the failure paths stop it,
        // and the screen closes only when the server reports success.
        disposable.add(beaconsRepository.deleteBeacon(beaconId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<ResponseBody>>() {
                    @Override
                    public void accept(@NonNull Response<ResponseBody> response) throws Exception {
                        if (view != null) {
                            view.showRefreshing(false, false);
                            if (response.isSuccessful()) {
                                view.finishActivity();
                            } else {
                                view.showError(999, "Unable to delete beacon.", response.message());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        if (view != null) {
                            view.showRefreshing(false, false);
                            view.showError(999, "Unable to delete beacon.", throwable.getMessage());
                        }
                        Timber.e(throwable);
                    }
                })
        );
    }

    /**
     * Connects to the physical device first and only then pushes the beacon's settings, through
     * flatMap. The success consumer does nothing, and only the error path stops the spinner.
     */
    public void syncBeaconDevice(ConfigurableDevice device, final NextBeacon beacon) {

        disposable.add(managementDelegate.connectToDevice(device)
                .flatMap(new Function<ConfigurableDevice, Publisher<NextBeacon>>() {
                    @Override
                    public Publisher<NextBeacon> apply(@io.reactivex.annotations.NonNull ConfigurableDevice configurableDevice) throws Exception {
                        if (beacon == null) {
                            return null;
                        }
                        return managementDelegate.syncSettings(beacon);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NextBeacon>() {
                    @Override
                    public void accept(@NonNull NextBeacon nextBeacon) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        if (view != null) {
                            view.showRefreshing(false, false);
                        }
                        Timber.e(throwable);
                    }
                })
        );
    }

    @Override
    public void getWorkspaceFromId(final int wsId) {
        if (view != null) {
            view.showRefreshing(true, false);
        }
        // Each list the repository emits is reduced to the single workspace with this id, so a
        // repeated emission updates the location layout again. In RxJava 2 a null returned from
        // map becomes a NullPointerException, so an unknown id ends in the error consumer, which
        // hides the spinner and logs.
        disposable.add(getWorkspaces().map(filter(wsId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Workspace>() {
                    @Override
                    public void accept(@NonNull Workspace workspace) throws Exception {
                        if (view != null) {
                            view.showRefreshing(false, false);
                        }
                        view.updateLocationLayout(workspace.title, workspace.imgThumb);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        if (view != null) {
                            view.showRefreshing(false, false);
                        }
                        Timber.e(throwable);
                    }
                }));
    }

    private Flowable<List<Workspace>> getWorkspaces() {
        return venueRepository.getWorkspaces(false);
    }

    /**
     * Given a List of {@link Workspace}s, this function returns
     * the one that matches with the currently saved workspace.
     *
     * @param wsId the ID of the workspace we want to show in BeaconEdit screen
     * @return the {@link Workspace} if found, {@code null} otherwise.
     */
    @NonNull
    private Function<List<Workspace>, Workspace> filter(final int wsId) {
        return new Function<List<Workspace>, Workspace>() {
            @Override
            public Workspace apply(@NonNull List<Workspace> workspaces) throws Exception {
                // Linear scan that returns the first match, so with duplicate ids the earliest
                // workspace in the list wins.
                for (Workspace result : workspaces) {
                    if (result.wsId == wsId) {
                        return result;
                    }
                }
                return null;
            }
        };
    }
}

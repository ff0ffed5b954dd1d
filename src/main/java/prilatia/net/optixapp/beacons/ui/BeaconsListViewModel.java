/*
 * Produces the beacon list screen's rows. For each load it zips three sources: every workspace's
 * dashboard beacons, the last stored ranging result, and the workspace list. It then filters by
 * range, then by selected venue location, sorts by distance, applies the text search, and pushes
 * the rows to the view. `onViewAttached` must run before `loadBeacons`, because the view is used
 * on every path. While the view is attached, each `PresenceReportEvent` on the `RxBus` triggers a
 * reload with the current filter. All subscriptions live in one composite that is cleared on
 * detach.
 */
package prilatia.net.optixapp.beacons.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.beacons.BeaconsMachine;
import prilatia.net.optixapp.beacons.events.PresenceReportEvent;
import prilatia.net.optixapp.beacons.events.RangingEvent;
import prilatia.net.optixapp.beacons.model.BeaconInfo;
import prilatia.net.optixapp.beacons.monitoring.DeviceMetrics;
import prilatia.net.optixapp.beacons.monitoring.MeasurementsStorage;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;
import prilatia.net.optixapp.dataModels.DashboardBeacon;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.utilities.Lifecycle;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.utilities.rx.ResourceSubscriberAdapter;
import prilatia.net.optixapp.utilities.rx.RxBus;
import prilatia.net.optixapp.utilities.rx.RxUtils;
import prilatia.net.optixapp.venue.VenueRepository;

final class BeaconsListViewModel implements BeaconsListLifecycle.ViewModel {

    private final PrilatiaApplication app;
    private final VenueRepository venueRepository;
    private final MeasurementsStorage measurementsStorage;
    /**
     * Holds the `RxBus` subscription and the current load; `clear()` on detach disposes both but
     * leaves the container usable for the next attach.
     */
    private final CompositeDisposable disposable;
    /**
     * Tracks the latest load so a new load can remove it, and removing it from the composite also
     * disposes it, so an older result cannot overwrite a newer one.
     */
    private Disposable loadDisposable;
    @BeaconsListLifecycle.Filter
    private int activeFilter = BeaconsListLifecycle.FILTER_ALL;
    /**
     * Null means no text search; the search step then passes rows through unchanged.
     */
    private String searchQuery = null;
    private BeaconsListLifecycle.View view;

    BeaconsListViewModel(PrilatiaApplication app, VenueRepository venueRepository,
                         MeasurementsStorage measurementsStorage) {
        this.app = app;
        this.venueRepository = venueRepository;
        this.measurementsStorage = measurementsStorage;
        this.disposable = new CompositeDisposable();
    }

    @Override
    public void onViewAttached(@NonNull Lifecycle.View view) {
        // Throws `ClassCastException` if the attached view does not implement the beacon list
        // view.
        this.view = (BeaconsListLifecycle.View) view;

        subscribeOnRanging();
        BeaconsMachine.restartBeaconsRanging(app);
    }

    @Override
    public void onViewDetached() {
        // Disposes any in-flight load; `loadDisposable` still points at it, and a later `remove`
        // of it is harmless.
        disposable.clear();
        BeaconsMachine.restartBeaconsRanging(app);
    }

    @Override
    public boolean startWithForceRefresh(Intent intent) {
        Bundle extras = intent.getExtras();

        // False when there are no extras or the key is absent.
        if (extras != null && extras.containsKey(OptixNavUtils.Misc.INTENT_FORCE_REFRESH)) {
            return extras.getBoolean(OptixNavUtils.Misc.INTENT_FORCE_REFRESH, false);
        }

        return false;
    }

    @Override
    public void loadBeacons(@BeaconsListLifecycle.Filter int filter, boolean forceRefresh) {
        // Without the feature, no load starts and `activeFilter` is not updated.
        if (!Features.with(app).hasFeature("feature.beacons")) {
            view.showPresenceFeatureMissing();
            return;
        }

        this.activeFilter = filter;
        if (loadDisposable != null) {
            disposable.remove(loadDisposable);
        }
        // Order matters: sorting runs on the already-filtered list, and the search runs last, on
        // sorted rows.
        loadDisposable = getBeacons(forceRefresh)
                .map(this.filter())
                .map(this.filterByVenueLocation())
                .map(this.sortByDistance())
                .map(this.search())
                .compose(RxUtils.<List<BeaconsListItem>>flowableWithDefaultThreading())
                .subscribeWith(new BeaconsObserver());
        disposable.add(loadDisposable);
    }

    @Override
    public void searchBeacons(String query) {
        this.searchQuery = query;
        loadBeacons(activeFilter, false);
    }

    private Flowable<List<BeaconsListItem>> getBeacons(boolean forceRefresh) {
        // `getRangedBeacons` emits once, so `zip` yields at most one row list per load. The
        // workspace source is subscribed twice per load: once here and once inside
        // `getDashboardBeacons`.
        return Flowable.zip(
                this.getDashboardBeacons(forceRefresh),
                this.getRangedBeacons(),
                venueRepository.getWorkspaces(forceRefresh),
                new Function3<List<DashboardBeacon>, List<BeaconInfo>, List<Workspace>, List<BeaconsListItem>>() {
                    @Override
                    public List<BeaconsListItem> apply(List<DashboardBeacon> dashboardBeacons, List<BeaconInfo> rangingBeacons, List<Workspace> allWorkspaces) throws Exception {
                        return createBeaconsListItems(dashboardBeacons, rangingBeacons, allWorkspaces);
                    }
                }
        );
    }

    /**
     * Only presence reports reload the list and every other bus event is ignored. Each reload
     * replaces the previous load.
     */
    private void subscribeOnRanging() {
        disposable.add(RxBus.instance().observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object event) throws Exception {
                        if (event instanceof PresenceReportEvent) {
                            loadBeacons(activeFilter, false);
                        }
                    }
                }));
    }

    /**
     * Flattens all workspaces' beacons in workspace order, skipping workspaces whose beacon list
     * is null or empty.
     */
    private Flowable<List<DashboardBeacon>> getDashboardBeacons(boolean forceRefresh) {
        return venueRepository.getWorkspaces(forceRefresh).map(new Function<List<Workspace>, List<DashboardBeacon>>() {
            @Override
            public List<DashboardBeacon> apply(@NonNull List<Workspace> allWorkspaces) throws Exception {
                List<DashboardBeacon> allDashboardBeacons = new ArrayList<>();
                for (Workspace workspace : allWorkspaces) {
                    if (workspace.getBeacons() != null && !workspace.getBeacons().isEmpty()) {
                        allDashboardBeacons.addAll(workspace.getBeacons());
                    }
                }
                return allDashboardBeacons;
            }
        });
    }

    /**
     * `fromCallable` reads storage only at subscription, so each load sees the latest ranging.
     * With no ranging every row ends up out of range.
     */
    private Flowable<List<BeaconInfo>> getRangedBeacons() {
        return Flowable.fromCallable(new Callable<List<BeaconInfo>>() {
            @Override
            public List<BeaconInfo> call() throws Exception {
                RangingEvent rangingEvent = measurementsStorage.getLastRanging();
                if (rangingEvent != null && rangingEvent.hasBeacons()) {
                    return rangingEvent.getBeaconInfos();
                } else {
                    return Collections.emptyList();
                }
            }
        });
    }

    /**
     * `activeFilter` is read when the step runs, not when the pipeline is built.
     */
    private Function<List<BeaconsListItem>, List<BeaconsListItem>> filter() {
        return new Function<List<BeaconsListItem>, List<BeaconsListItem>>() {
            @Override
            public List<BeaconsListItem> apply(@NonNull List<BeaconsListItem> beaconsListItems) throws Exception {
                if (BeaconsListLifecycle.FILTER_IN_RANGE == activeFilter) {
                    List<BeaconsListItem> filteredItems = new ArrayList<>();

                    for (BeaconsListItem item : beaconsListItems) {
                        if (item.isWithinRange()) {
                            filteredItems.add(item);
                        }
                    }

                    return filteredItems;
                }

                return beaconsListItems;
            }
        };
    }

    /**
     * Rows with a null dashboard beacon are dropped. The selected location id is read from
     * persistence once per row.
     */
    private Function<List<BeaconsListItem>, List<BeaconsListItem>> filterByVenueLocation() {
        return new Function<List<BeaconsListItem>, List<BeaconsListItem>>() {
            @Override
            public List<BeaconsListItem> apply(@NonNull List<BeaconsListItem> beaconsListItems) throws Exception {
                List<BeaconsListItem> filteredItems = new ArrayList<>();

                for (BeaconsListItem item : beaconsListItems) {
                    if (item.getDashboardBeacon() != null) {
                        if (item.getDashboardBeacon().getVenueLocationId() == PersistenceUtil.getSelectedVenueLocationId(app)) {
                            filteredItems.add(item);
                        }
                    }
                }

                return filteredItems;
            }
        };
    }

    private Function<List<BeaconsListItem>, List<BeaconsListItem>> sortByDistance() {
        return new Function<List<BeaconsListItem>, List<BeaconsListItem>>() {
            @Override
            public List<BeaconsListItem> apply(@NonNull List<BeaconsListItem> beaconsListItems) throws Exception {
                // Sorts the list in place, ascending by distance; `Collections.sort` is stable, so
                // equal distances keep workspace order.
                Collections.sort(beaconsListItems);
                return beaconsListItems;
            }
        };
    }

    private Function<List<BeaconsListItem>, List<BeaconsListItem>> search() {
        return new Function<List<BeaconsListItem>, List<BeaconsListItem>>() {
            @Override
            public List<BeaconsListItem> apply(@NonNull List<BeaconsListItem> beaconsListItems) throws Exception {
                if (searchQuery == null) {
                    return beaconsListItems;
                }

                // Case-insensitive substring match on the beacon or workspace name, using the
                // default locale; an empty query matches every row.
                String lSearchQuery = searchQuery.toLowerCase();

                List<BeaconsListItem> filteredItems = new ArrayList<>();

                for (BeaconsListItem item : beaconsListItems) {
                    String name = item.getBeaconName() == null ? "" : item.getBeaconName().toLowerCase();
                    String workspaceName = item.getWorkspaceName() == null ? "" : item.getWorkspaceName().toLowerCase();

                    if ((name.contains(lSearchQuery)) || (workspaceName.contains(lSearchQuery))) {
                        filteredItems.add(item);
                    }
                }

                return filteredItems;
            }
        };
    }

    private List<BeaconsListItem> createBeaconsListItems(@NonNull List<DashboardBeacon> dashboardBeacons,
                                                         @NonNull List<BeaconInfo> rangingBeacons,
                                                         @NonNull List<Workspace> allWorkspaces) {
        // One row per dashboard beacon, in input order.
        List<BeaconsListItem> beaconsListItems = new ArrayList<>(dashboardBeacons.size());
        for (DashboardBeacon dashboardBeacon : dashboardBeacons) {
            BeaconsListItem item = BeaconsListItem.create(dashboardBeacon, rangingBeacons, allWorkspaces);
            beaconsListItems.add(item);
        }

        return beaconsListItems;
    }

    private final class BeaconsObserver extends ResourceSubscriberAdapter<List<BeaconsListItem>> {

        @Override
        protected void onStart() {
            super.onStart();
            // The spinner is turned off in onComplete or onError.
            view.showRefreshing(true);
        }

        @Override
        public void onNext(List<BeaconsListItem> items) {
            view.showBeacons(items);
        }

        @Override
        public void onError(Throwable e) {
            // Errors are logged and the spinner stopped; the permission and Bluetooth checks in
            // `onComplete` do not run on this path.
            BeaconsLog.e(e);
            view.showRefreshing(false);
        }

        @Override
        public void onComplete() {
            view.showRefreshing(false);
            // When both permissions are granted, the view receives `isBluetoothEnabled()`.
            // Otherwise it is asked for `BLUETOOTH_ADMIN` and `ACCESS_FINE_LOCATION`.
            if (DeviceMetrics.isBluetoothPermissionGranted(app)
                    && DeviceMetrics.hasAnyLocationPermissionGranted(app)) {
                view.showEnableBluetoothWarning(DeviceMetrics.isBluetoothEnabled());
            } else {
                view.showMissingPermissions(
                        Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }
    }

}

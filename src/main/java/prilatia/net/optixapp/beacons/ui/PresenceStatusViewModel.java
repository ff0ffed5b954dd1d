/*
 * Loads presence status from BeaconsRepository and hands it to an attached view. Attaching
 * subscribes to the RxBus, so each PresenceReportEvent triggers a cache-clearing reload on the
 * main thread. Detaching drops the view and clears every subscription. getPresenceStatus must run
 * only while a view is attached, because its callbacks dereference view.
 */
package prilatia.net.optixapp.beacons.ui;

import android.support.annotation.NonNull;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import javax.inject.Inject;

import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.beacons.events.PresenceReportEvent;
import prilatia.net.optixapp.beacons.model.Presence;
import prilatia.net.optixapp.utilities.Lifecycle;
import prilatia.net.optixapp.utilities.rx.ResourceSubscriberAdapter;
import prilatia.net.optixapp.utilities.rx.RxBus;

final class PresenceStatusViewModel implements PresenceStatusLifecycle.ViewModel {

	private final BeaconsRepository repository;
	private final CompositeDisposable disposable;

	private PresenceStatusLifecycle.View view;

	@Inject PresenceStatusViewModel(final BeaconsRepository repository) {
		this.repository = repository;
		this.disposable = new CompositeDisposable();
	}

	@Override public void onViewAttached(@NonNull final Lifecycle.View view) {
		this.view = (PresenceStatusLifecycle.View) view;
		subscribeOnDataChanges();
	}

	@Override public void onViewDetached() {
		view = null;
		// clear() disposes the current subscriptions but keeps the composite usable, so a later
		// onViewAttached can subscribe again.
		disposable.clear();
	}

	private void subscribeOnDataChanges() {
		disposable.add(RxBus.instance().observe()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Object>() {
					@Override public void accept(@NonNull final Object event) throws Exception {
						// Other bus events are ignored.
						if (event instanceof PresenceReportEvent) {
							getPresenceStatus(true);
						}
					}
				}));
	}

	@Override public void getPresenceStatus(final boolean forceCacheClear) {
		disposable.add(repository.presence(forceCacheClear)
				.subscribeWith(new ResourceSubscriberAdapter<Presence>() {
					@Override public void onNext(final Presence presence) {
						view.showPresenceStatus(presence);
					}

					@Override public void onError(final Throwable e) {
						// A failed load reaches the view as a null presence rather than being
						// passed on as an error.
						view.showPresenceStatus(null);
					}
				}));
	}
}

/*
 * Builds the venue location list with selection flags and pushes it to the attached view. Selected
 * ids come from the intent extra, or from the repository's selected location, and are zipped with
 * the location list. Attaching starts the subscription and detaching clears it.
 */
package prilatia.net.optixapp.feed.ui

import android.content.Intent
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.Optional
import prilatia.net.optixapp.utilities.rx.getOrSwitchTo
import prilatia.net.optixapp.utilities.rx.observeOnMain
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

class LocationSelectionPresenter(data: Intent?, private val venueRepo: VenueRepository) : LocationSelectionLifecycle.Presenter {

    private var view: LocationSelectionLifecycle.View? = null
    /**
     * Null when the intent is null or lacks the extra.
     */
    private val ids: IntArray? = data?.getIntegerArrayListExtra("selected_location_ids")?.toIntArray()
    private val disposable = CompositeDisposable()

    override fun onViewAttached(callback: Lifecycle.View) {
        // Throws ClassCastException for any other view type; the view is set before subscribing so
        // results can reach it.
        view = callback as LocationSelectionLifecycle.View
        disposable.add(
                getLocationItems().observeOnMain().subscribe(
                        { view?.showLocationItems(it) },
                        { view?.showError(it) }
                )
        )
    }

    override fun onViewDetached() {
        // clear() disposes the subscriptions but leaves the composite usable for the next attach.
        disposable.clear()
        view = null
    }


    // Uses the ids passed in the intent, or falls back to the currently selected location
    private fun getLocationItems(): Flowable<List<LocationSelectionLifecycle.VenueLocationItem>> {
        return Flowable.just(Optional.of(ids)).getOrSwitchTo(venueRepo.selectedLocationId.map { intArrayOf(it) })
                .zipWith(venueRepo.getLocations(false), BiFunction<IntArray, List<VenueLocation>, List<LocationSelectionLifecycle.VenueLocationItem>> { ids, locations ->
                    locations.mapTo(mutableListOf<LocationSelectionLifecycle.VenueLocationItem>()) {
                        // Example: ids [3, 7] with locations 3 and 5 give items with selected true
                        // and false.
                        LocationSelectionLifecycle.VenueLocationItem(it.locationId, it.name, ids.contains(it.locationId))
                    }
                })
    }
}

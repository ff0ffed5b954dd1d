/*
 * Backs a member filter screen by reading selected location ids, chips and a search string from a
 * Bundle, then loading members from ConnectRepository once a view attaches. Member results are
 * narrowed locally by the search string before reaching the view, and location items from
 * VenueRepository are flagged as selected by id. All subscriptions share one CompositeDisposable,
 * which is cleared on detach along with nulling the view, so later callbacks reach no view.
 */
package prilatia.net.optixapp.connect.directory

import android.os.Bundle
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import prilatia.net.optixapp.connect.data.ConnectRepository
import prilatia.net.optixapp.feed.ui.LocationSelectionLifecycle.VenueLocationItem
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.Optional
import prilatia.net.optixapp.utilities.rx.getOrSwitchTo
import prilatia.net.optixapp.utilities.rx.observeOnMain
import prilatia.net.optixapp.utilities.rx.RxUtils
import prilatia.net.optixapp.venue.VenueRepository

class PresenceFilterViewModel(data: Bundle?,
                              private val connectRepository: ConnectRepository,
                              private val venueRepository: VenueRepository) : PresenceFilterLifeCycle.ViewModel {

  private var view: PresenceFilterLifeCycle.View? = null

  private var disposable = CompositeDisposable()

  private val ids : List<Int>
  private var givenChips = ArrayList<String>()
  private var searchString = ""

  init {
    // A null Bundle or absent keys give empty lists and an empty search string, which turns off
    // local filtering.
    ids = data?.getIntegerArrayList("selected_location_ids") ?: ArrayList()
    givenChips = data?.getStringArrayList("current_chips") ?: ArrayList()
    searchString = data?.getString("search_string", "") ?: ""
  }

  override fun onViewAttached(callback: Lifecycle.View) {
    // The cast throws ClassCastException if the callback is not a PresenceFilterLifeCycle.View.
    view = callback as PresenceFilterLifeCycle.View

    view?.showLoading()

    loadMembers(ids)
  }

  override fun onViewDetached() {
    RxUtils.clear(disposable)

    view = null
  }

  override fun getGivenChips() = givenChips

  override fun loadMembers(locationIds: List<Int>) {
    RxUtils.clear(disposable)

    disposable.add(
      connectRepository
        .listMembers(locationIds.isNotEmpty() || givenChips.isNotEmpty(), false, locationIds, givenChips)
          .map {
            if (searchString.isNotEmpty()) {
              it.filter {
                it.fullName.contains(searchString) || it.email.contains(searchString)
              }
            } else {
              it
            }
          }
        .subscribe({ members ->
          view?.showListOfMembers(ArrayList(members))
        }, {
          view?.showErrorMessage(it)
        })
    )
  }

  override fun getVenueLocations() {
    disposable.add(
      getLocationItems()
        .observeOnMain()
        .subscribe({ locations ->
          view?.showLocationItems(locations)
        }, { error ->
          view?.showErrorMessage(error)
        })
    )
  }

  // Uses the given ids, falling back to the venue's selected location, and marks matching locations as selected
  private fun getLocationItems(): Flowable<List<VenueLocationItem>> {
    return Flowable.just(Optional.of(ids))
      .getOrSwitchTo(venueRepository.selectedLocationId.map { arrayOf(it).toList() })
      .zipWith(venueRepository.getLocations(false)) { locationIds, locations ->
        locations.map {
          // A location is selected when any resolved id equals its locationId; with ids [3],
          // location 3 is flagged and location 5 is not.
          VenueLocationItem(it.locationId, it.name, locationIds.any { id -> id == it.locationId })
        }
      }
  }
}

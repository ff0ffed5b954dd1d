/*
 * Loads venue locations for a selection screen and handles the user's pick. On attach, it reads
 * the current venue and then, depending on isNetwork(), emits either every venue of the network or
 * just this venue's locations, as NetworkItem lists. Picking a location in another venue stores
 * the new venue id, checks the user's membership by email, and reverts the id if the user is not a
 * member. All subscriptions share one CompositeDisposable, and the view is reached only through a
 * nullable reference that detaching clears.
 */
package prilatia.net.optixapp.venue.venueLocation

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import prilatia.net.optixapp.dataModels.Venue
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.login.model.LoginUserStatus
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueRepository

class VenueLocationSelectionViewModel(
  val venueRepository: VenueRepository,
  val userRepository: UserRepository) : VenueLocationSelectionLifecycle.ViewModel {
  private var view: VenueLocationSelectionLifecycle.View? = null
  private val compositeDisposable = CompositeDisposable()

  /**
   * The cast throws ClassCastException if the attached view is not a
   * VenueLocationSelectionLifecycle.View.
   */
  override fun onViewAttached(callback: Lifecycle.View) {
    this.view = callback as VenueLocationSelectionLifecycle.View

    compositeDisposable.addAll(
      venueRepository.getVenue(false).flatMap { venue ->
        when (venueRepository.isNetwork()) {
          true -> getVenueNetwork()
          false -> getVenueLocation(venue)
        }
      }.withDefaultThreading()
        .subscribe({
          view?.showVenueLocations(it)
        }, { t ->
          handleErrors(t)
        })
    )
  }

  override fun onViewDetached() {
    this.view = null
    // clear() disposes the current subscriptions but leaves the container usable for the next
    // attach.
    compositeDisposable.clear()
  }

  /**
   * A location in the current venue is reported straight away; one in another venue goes through
   * switchVenue first.
   */
  override fun selectedVenueLocation(venueId: Int, locationId: Int) {
    compositeDisposable.add(venueRepository.getVenue(false).subscribe({ venue ->
      when (venue.venueId == venueId) {
        true -> {
          view?.locationSelected(venueId, locationId)
        }
        false -> {
          switchVenue(venueId, locationId)
        }
      }

    }, { throwable ->
      handleErrors(throwable)
    }))

  }

  private fun switchVenue(venueId: Int, locationId: Int) {
    val loginUserStatus = LoginUserStatus()
    // Saved so the switch can be undone when the membership check fails.
    val previousVenueId: Int = venueRepository.getVenueId()
    venueRepository.setVenueId(venueId)
    view?.showRefreshing(shouldRefresh = true, isVenuSwitching = true)
    compositeDisposable.add(
      userRepository.getUser().flatMap { optionalUser ->
        userRepository.getUserStatusByEmail(loginUserStatus, optionalUser.get()?.email ?: "")
      }.flatMap { loginResponse ->
        // Revert to the previous venue when the user is not a valid member of the new one
        if (loginResponse.userStatus?.isValidOrganizationMember() == false) {
          venueRepository.setVenueId(previousVenueId)
        }
        // Full info is reloaded in both cases: for the new venue, or for the restored previous
        // one.
        venueRepository.getFullVenueInfo(true)
      }.withDefaultThreading()
        .subscribe({
          view?.showRefreshing(shouldRefresh = false, isVenuSwitching = false)
          // The requested venue is reported only when the id was not reverted to the previous one.
          if (venueRepository.getVenueId() == venueId) {
            view?.locationSelected(venueId, locationId)
          }
        }, { throwable ->
          handleErrors(throwable)
        }
        )
    )
  }

  private fun getVenueNetwork(): Flowable<ArrayList<NetworkItem>> {
    return venueRepository.getVenueNetwork().map {
      val venues: ArrayList<NetworkItem> = arrayListOf()
      it.venueInfos.forEach {
        val venue = it.venues
        // VenueInfo entries with no venue are dropped, so the result can be shorter than
        // venueInfos.
        if (venue != null) {
          venues.add(NetworkItem(venue, it.locations))
        }
      }
      return@map venues
    }.toFlowable()
  }

  private fun getVenueLocation(venue: Venue): Flowable<ArrayList<NetworkItem>> {
    return venueRepository.getLocations(false).map {
      return@map arrayListOf(NetworkItem(venue, it))
    }
  }


  /**
   * A VolleyNetworkException passes on its own code and detail; any other error is reported with
   * code -999 and a generic detail.
   */
  private fun handleErrors(throwable: Throwable) {
    when (throwable) {
      is VolleyNetworkException -> view?.showError(throwable.code, "Error on obtaining host information.", throwable.detail)
      else -> {
        view?.showError(-999, "Error on obtaining host information.", "Error occurred while refreshing venue profile")
      }
    }
    // Stops the refresh indicator on every error, including a failed venue switch.
    view?.showRefreshing(shouldRefresh = false, isVenuSwitching = false)
  }

  class NetworkItem(val venue: Venue, var venueLocations: List<VenueLocation>)
}

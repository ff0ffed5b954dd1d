/*
 * Loads one venue location and then its host's user details for a profile screen, pushing each
 * result into whichever view is attached. The constructor reads the location id from the launching
 * intent. After a view attaches, getVenueLocation fetches the location, builds the first layout,
 * and then chains a second request for the host. Every subscription goes into one
 * CompositeDisposable that is cleared on detach. All view calls go through the nullable view
 * reference, so callbacks that arrive after detach do nothing.
 */
package prilatia.net.optixapp.venue.venueLocation

import android.content.Intent

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import kotlin.KotlinNullPointerException

import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.venue.VenueRepository

class VenueLocationProfileViewModel(
    val intent: Intent?,
    val venueRepository: VenueRepository,
    val userRepository: UserRepository
) : VenueLocationProfileLifecycle.ViewModel {

    private var view: VenueLocationProfileLifecycle.View? = null
    private val disposable = CompositeDisposable()

    val locationId: Int

    init {
        // A missing intent or a missing id key throws during construction, so this object can
        // never exist without a locationId.
        val intent = intent ?: throw KotlinNullPointerException("Intent is not present")

        if (intent.extras.containsKey("venue_location_id")) {
            this.locationId = intent.extras.getInt("venue_location_id", -1)
        } else throw KotlinNullPointerException("VenueLocation is not present")
    }

    override fun onViewAttached(callback: Lifecycle.View) {
        view = callback as VenueLocationProfileLifecycle.View
    }

    override fun onViewDetached() {
        view = null
        // clear() disposes any pending requests but keeps the container usable, so a later attach
        // can add new subscriptions.
        disposable.clear()
    }

    override fun getVenueLocation() {
        view?.showRefreshing(true, false)

        disposable.add(venueRepository.getVenueLocationFromServer(locationId)
            .subscribe(
                Consumer { venueLocation ->
                    view?.buildInitialLayout(venueLocation)
                    // The host request starts only after the location arrives because it needs the
                    // host's userId from it.
                    getVenueAdminDetail(venueLocation)
                },

                Consumer { error -> handleErrors(error) }
            ))
    }

    private fun getVenueAdminDetail(venueLocation: VenueLocation) {
        // A missing host or host userId becomes -1. The host layout is then built with null detail
        // and the spinner stops without any second request.
        val id = venueLocation.host?.userId ?: -1
        if (id == -1) {
            view?.buildHostDetailLayout(venueLocation, null)
            view?.showRefreshing(false, false)
        } else {
            disposable.add(userRepository.getUserDetail(id)
                .subscribe(
                    Consumer { userDetail ->
                        view?.buildHostDetailLayout(venueLocation, userDetail)
                        view?.showRefreshing(false, false)
                    },
                    Consumer { error ->
                        view?.buildHostDetailLayout(venueLocation, null)
                        view?.showRefreshing(false, false)
                    }
                ))
        }
    }

    private fun handleErrors(t: Throwable) {
        // Network failures pass their own code and detail. Any other throwable gets the fixed code
        // -999 and a generic detail message.
        if (t is VolleyNetworkException) {
            view?.showError(t.code, "Error on obtaining host information.", t.detail)
        } else {
            view?.showError(-999, "Error on obtaining host information.", "Error occurred while refreshing venue profile")
        }
        view?.showRefreshing(false, false)
    }
}

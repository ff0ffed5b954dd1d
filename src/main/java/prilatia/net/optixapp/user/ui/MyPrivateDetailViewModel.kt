/*
 * Loads, shows and edits the signed-in member's profile for a view that attaches and detaches. The
 * constructor reads the cached user once, and every later request uses that user's ids. Each
 * request shows a refreshing indicator and adds its subscription to one CompositeDisposable. The
 * results update the shared profileInfo and then call back into the view. Failures from any
 * request go through handleErrors, which reports them and clears the indicator. Callbacks go
 * through view?.let, so results that arrive while no view is attached change state but show
 * nothing.
 */
package prilatia.net.optixapp.user.ui

import android.app.DialogFragment

import io.reactivex.disposables.CompositeDisposable

import org.reactivestreams.Publisher

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.dataModels.CustomProperty
import prilatia.net.optixapp.dataModels.Property
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.Optional
import prilatia.net.optixapp.utilities.rx.RxUtils
import prilatia.net.optixapp.venue.VenueRepository

class MyPrivateDetailViewModel(private val app: PrilatiaApplication,
                               private val userRepository: UserRepository,
                               private val venueRepository: VenueRepository) : MyPrivateDetailLifeCycle.ViewModel {

    private var view: MyPrivateDetailLifeCycle.View? = null
    var profileInfo: ProfileInfo? = null
    /**
     * Holds the subscriptions of every request started here, so detaching can clear them all in
     * one call.
     */
    private val disposable = CompositeDisposable()

    private var user: User
    /**
     * Set only in init, so onViewAttached can report the missing user to each view that attaches
     * later.
     */
    private var missingUser = false

    init {
        // blockingFirst blocks the constructing thread until getUser emits its first Optional, and
        // get() may give null when it is empty.
        val user = userRepository.getUser().blockingFirst().get()
        // No view is attached during init, so the error is shown when a view attaches; a missing
        // user leaves a placeholder with id -1.
        if (user == null) {
            missingUser = true
            view?.let {
                it.finishWithError("No user found. Please log in again.")
            }
            this.user = User(-1)
        } else {
            this.user = user
        }
    }

    /**
     * Fields are mutable so the update methods can swap userDetail in place without refetching
     * custom properties.
     */
    class ProfileInfo(var customProperties: List<CustomProperty>, var userDetail: UserDetail)

    override fun onViewAttached(callback: Lifecycle.View) {
        /**
         * The callback must implement MyPrivateDetailLifeCycle.View, otherwise the cast throws
         * ClassCastException.
         */
        view = callback as MyPrivateDetailLifeCycle.View
        if (missingUser) {
            view?.finishWithError("No user found. Please log in again.")
        }
    }

    override fun onViewDetached() {
        RxUtils.clear(disposable)
        view = null
    }

    override fun getUser(): User {
        return user
    }

    override fun getProfileInfo() {
        view?.let { it.showRefreshing(true, false) }
        // zipWith waits for both the detail and the venue's custom properties, then pairs their
        // first emissions into one ProfileInfo, so one slow or failing source holds back or fails
        // the whole result.
        disposable.addAll(userRepository.getUserDetail(user.userId)
                .zipWith(userRepository.getCustomProperties(venueRepository.getVenueId(), "venues_members", user.memberId, false, null),
                        io.reactivex.functions.BiFunction<UserDetail, List<CustomProperty>, ProfileInfo>
                        { userDetail, customProperties -> ProfileInfo(customProperties, userDetail) })
                .subscribe(object : io.reactivex.functions.Consumer<ProfileInfo> {
                    override fun accept(profileInfo: ProfileInfo) {
                        view?.let {
                            it.showRefreshing(false, false)
                        }
                        // Kept so the update methods can later patch userDetail on this same
                        // object.
                        this@MyPrivateDetailViewModel.profileInfo = profileInfo
                        view?.let {
                            view?.updateUserDetailListView(profileInfo)
                        }
                    }
                }, object : io.reactivex.functions.Consumer<Throwable> {
                    override fun accept(throwable: Throwable?) {
                        handleErrors(throwable!!)
                    }
                })
        )
    }

    override fun updateUserInfo(firstname: String,
                                lastname: String,
                                city: String,
                                phone: String,
                                company: String,
                                title: String) {
        view?.let { view?.showRefreshing(true, false) }
        // Chains the update, the user refetch and the detail refetch in order, and the view gets
        // only the stored detail.
        disposable.addAll(userRepository.updateUserInfo(firstname, lastname, city, phone, company, title)
                .flatMap(io.reactivex.functions.Function<Boolean, Publisher<Optional<User>>> {
                    userRepository.getUser()
                })
                .flatMap(io.reactivex.functions.Function<Optional<User>, Publisher<UserDetail>> {
                    // Replaces the cached user, so later requests use the refreshed ids. An
                    // exception thrown here goes to onError and so to handleErrors.
                    user = it.getOrThrow()
                    userRepository.getUserDetail(user.userId)
                })
                .subscribe(object : io.reactivex.functions.Consumer<UserDetail> {
                    override fun accept(userDetail: UserDetail) {
                        // If getProfileInfo has never succeeded, profileInfo is null: the fetched
                        // detail is dropped and the view is not updated, but the indicator is
                        // still cleared.
                        profileInfo?.let { it.userDetail = userDetail }
                        profileInfo?.let {
                            view?.let {
                                view?.updatedUserInfo(profileInfo!!)
                            }
                        }
                        view?.let { it.showRefreshing(false, false) }
                    }
                }, object : io.reactivex.functions.Consumer<Throwable> {
                    override fun accept(throwable: Throwable?) {
                        handleErrors(throwable!!)
                    }
                })
        )
    }

    override fun updateExtendedUserProfile(userDetail: UserDetail) {
        view?.let { view?.showRefreshing(true, false) }
        // The refetched detail replaces the one in the cached profile, so the view shows the
        // stored form.
        disposable.addAll(
                userRepository.updateExtendedUserProfile(userDetail)
                        .flatMap(io.reactivex.functions.Function<Boolean, Publisher<UserDetail>> {
                            userRepository.getUserDetail(user.userId)
                        }).subscribe(object : io.reactivex.functions.Consumer<UserDetail> {
                    override fun accept(detail: UserDetail) {
                        profileInfo?.let { it.userDetail = detail }
                        profileInfo?.let {
                            view?.let {
                                view?.updatedUserInfo(profileInfo!!)
                            }
                        }
                        view?.let { it.showRefreshing(false, false) }
                    }
                }, object : io.reactivex.functions.Consumer<Throwable> {
                    override fun accept(throwable: Throwable?) {
                        handleErrors(throwable!!)
                    }
                })
        )
    }

    /**
     * Wraps the single value in a one-element list, so both overloads share one request path.
     */
    override fun setCustomProperties(dialog: DialogFragment?, property: Property, value: String) {
        val values = ArrayList<String>()
        values.add(value)
        setCustomProperties(dialog, property, values)
    }

    override fun setCustomProperties(dialog: DialogFragment?, property: Property, valuesList: ArrayList<String>) {
        // An empty list sends no request, leaves the dialog open and shows no indicator.
        if (valuesList.isEmpty()) {
            return
        }
        view?.let {
            it.showRefreshing(true, false)
        }
        disposable.addAll(userRepository.setCustomProperties(property.propertyId,
                user.memberId,
                property.getOptionIds(valuesList),
                valuesList)
                .subscribe(object : io.reactivex.functions.Consumer<Boolean> {
                    override fun accept(ok: Boolean?) {
                        view?.let {
                            view?.dismissDialog(dialog)
                        }
                        // Reloads the whole profile after a save. This shows the indicator again
                        // and replaces profileInfo, so the view reflects the stored property
                        // values.
                        getProfileInfo()
                    }
                }, object : io.reactivex.functions.Consumer<Throwable> {
                    override fun accept(throwable: Throwable?) {
                        handleErrors(throwable!!)
                    }
                })
        )
    }

    /**
     * Handle the errors from server calls
     */
    private fun handleErrors(throwable: Throwable) {
        // Server errors pass on their own code, message and detail. Any other throwable is shown
        // with the fixed code -999 and a generic text.
        if (throwable is VolleyNetworkException) {
            view?.let {
                it.showError(throwable.code,throwable.errorMessage,throwable.detail)
            }
        } else {
            view?.let {
                it.showError(-999, "Error on setting retrieval.", "Error occurred while retrieve user settings.")
            }
        }
        // Runs for both error kinds, so a failed request never leaves the indicator spinning.
        view?.let {
            it.showRefreshing(false, false)
        }

    }
}

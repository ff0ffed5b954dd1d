package prilatia.net.optixapp.user.ui

import android.app.DialogFragment
import android.graphics.Bitmap

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.dataModels.CustomProperty
import prilatia.net.optixapp.dataModels.Property
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.rx.RxUtils
import prilatia.net.optixapp.venue.VenueRepository

class MyProfileViewModel(private val app: PrilatiaApplication,
                         private val userRepository: UserRepository,
                         private val venueRepository: VenueRepository) : MyProfileLifeCycle.ViewModel {

    /**
     * This is set to true by every successful update and is never reset back to false in this
     * class.
     */
    private var hasChanged = false
    var profileInfo : ProfileInfo? = null
    private var view: MyProfileLifeCycle.View? = null
    private val disposable = CompositeDisposable()
    private var user: User
    private var missingUser = false

    init {
        //Retrieve the user from the repository
        val optionalUser = userRepository.getUser().blockingFirst()
        val user = optionalUser.get()
        if (user == null) {
            missingUser = true
            this.view?.finishWithError("No user found. Please log in again.")
            // A placeholder keeps the non-null field set. Later requests then run with this
            // placeholder's ids.
            this.user = User(-1)
        } else {
            this.user = user
        }
    }

    override fun onViewAttached(callback: Lifecycle.View) {
        this.view = callback as MyProfileLifeCycle.View
        if (missingUser) {
            this.view?.finishWithError("No user found. Please log in again.")
        }
    }

    override fun onViewDetached() {
        // Clearing the subscriptions stops pending callbacks from reaching a view that is no
        // longer attached.
        RxUtils.clear(disposable)
        this.view = null
    }

    /**
     * Simple getter to return the stored user detail
     * @return Returns the user the view model is currently using
     */
    override fun getUser(): User {
        return this.user
    }

    /**
     * Simple getter for hasChanged
     * @return Returns whether or not the profile has been changed
     */
    override fun getHasChanged(): Boolean {
        return this.hasChanged
    }

    /**
     * Retrieve all information we need to set up the views with: the user detail and the member's custom properties.
     */
    override fun getProfileInfo() {
        //Show the loading spinner
        view?.showRefreshing(true, false)

        // zipWith waits for both the user detail and the custom properties. It emits a single
        // ProfileInfo only when both succeed. If either request fails, the error goes to
        // handleErrors and the stored profileInfo is left as it was.
        var dis = userRepository.getUserDetail(user.userId).zipWith<List<CustomProperty>, ProfileInfo>(userRepository.getCustomProperties(venueRepository.getVenueId(), "venues_members", getUser().memberId, true, null),
                object : BiFunction<UserDetail, List<CustomProperty>, ProfileInfo> {
                    override fun apply(userDetail: UserDetail, customProperties: List<CustomProperty>): ProfileInfo {
                        return ProfileInfo(customProperties, userDetail)
                    }
                }).subscribe(Consumer { profileInfo ->
            view?.showRefreshing(false, false)

            this.profileInfo = profileInfo

            view?.updateUserDetailListView(profileInfo)
        }, Consumer { t ->
            handleErrors(t)
        })

        // The subscription is tracked so that onViewDetached can dispose it.
        disposable.addAll(dis)
    }



    /**
     * Update the user's personal information
     */
    override fun updateUserInfo(firstname: String, lastname: String, city: String, phone: String, company: String, title: String) {
        //Show the loading spinner
        view?.showRefreshing(true, false)

        var dis = userRepository.updateUserInfo(firstname, lastname, city, phone, company, title)
                .flatMap { userRepository.getUser() }
                .flatMap { optionalUser ->
                    this.user = optionalUser.getOrThrow()
                    userRepository.getUserDetail(user.userId)
                }.subscribe(Consumer { userDetail ->
                    hasChanged = true

            // profileInfo stays null until getProfileInfo has succeeded once. In that case the
            // view gets no updated info, but hasChanged is still set.
            profileInfo?.userDetail = userDetail
            profileInfo?.let {
                view?.updatedUserInfo(it)
            }

            view?.showRefreshing(false, false)
        },
                Consumer {
                    t -> handleErrors(t)
                })
        disposable.addAll(dis)
    }

    /**
     * Convenience method to take in the user detail object with all the desired field already set before hand. It will then pass that object to the repository and if it succeeds,
     * update the view
     */
    override fun updateExtendedUserProfile(userDetail: UserDetail) {
        //Show the loading spinner
        view?.showRefreshing(true, false)
        var dis = userRepository.updateExtendedUserProfile(userDetail)
                .flatMap { userRepository.getUserDetail(user.userId) }
                .subscribe(Consumer { detail ->
                    hasChanged = true
                    profileInfo?.userDetail = detail
                    profileInfo?.let {
                        view?.updatedUserInfo(it)
                    }
                    view?.showRefreshing(false, false)
                },
                        Consumer { t -> handleErrors(t)})

        disposable.addAll(dis)
    }

    /**
     * Take in a bitmap that the user wishes to save as the new profile pic. The view is responsible for converting the image to bitmaps
     */
    override fun setProfilePic(bitmap: Bitmap) {
        //Show the loading spinner
        view?.showRefreshing(true, false)
        var dis = userRepository.setProfilePic(bitmap)
            .subscribe(Consumer { b ->
                hasChanged = true
                view?.updatedProfilePic()
                view?.showRefreshing(false, false)
            },

            Consumer { t ->
                handleErrors(t)
            })

        disposable.addAll(dis)
    }

    /**
     * Used to update the custom property of one user.
     * @param property The property object that contains useful info for sending requests with
     * @param value The value the user chose to select
     */
    override fun setCustomProperties(dialog: DialogFragment?, property: Property, value: String) {
        // The single value is wrapped in a one-element list so the multi-value overload handles
        // the request.
        with(ArrayList<String>()) {
            add(value)
            setCustomProperties(dialog, property, this)
        }
    }

    override fun setCustomProperties(dialog: DialogFragment?, property: Property, valuesList: ArrayList<String>) {
        // An empty selection returns early. No request is sent, the spinner is not shown and the
        // dialog stays open.
        when (valuesList.isEmpty()) {
            true -> return
            false -> {}
        }

        //Show the loading spinner
        view?.showRefreshing(true, false)

        var dis = userRepository.setCustomProperties(property.propertyId, user.memberId, property.getOptionIds(valuesList), valuesList)
                .subscribe(Consumer { b ->
                    view?.dismissDialog(dialog)
                    hasChanged = true
                    // The whole profile is reloaded, not patched. This shows the spinner again and
                    // replaces profileInfo with fresh data from both requests.
                    getProfileInfo()
                },
                        Consumer { t -> handleErrors(t)})
        disposable.addAll(dis)
    }

    /**
     * Handle errors
     */
    private fun handleErrors(t: Throwable) {
        // Network failures carry their own code and messages. Any other throwable gets a fixed
        // generic code and text.
        if (t is VolleyNetworkException) {
            view?.showError(t.code, t.errorMessage, t.detail)
        } else {
            view?.showError(-999, "Error on setting retrieval", "Error occurred while retrieve user settings")
        }
        // The spinner is hidden on every error path, because none of the failed subscriptions
        // reach their own showRefreshing(false) call.
        view?.showRefreshing(false, false)
    }

    /**
     * A convenience class to hold the user's detail together with their custom properties
     */
    class ProfileInfo(var customProperties: List<CustomProperty>, var userDetail: UserDetail)
}

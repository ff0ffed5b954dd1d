/*
 * Loads and holds the data shown on one member's profile. The member comes from an intent extra,
 * and the logged-in user is read from the repository during construction; onViewAttached then
 * reports a missing user to the view. getProfileInfo fetches the member's user detail together
 * with their venue custom properties, stores the combined ProfileInfo and passes it to the view,
 * while failures become showError calls. Subscriptions are collected in one CompositeDisposable,
 * which is handed to RxUtils.clear on detach along with dropping the view.
 */
package prilatia.net.optixapp.connect

import android.content.Intent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.connect.directory.Member
import prilatia.net.optixapp.dataModels.CustomPropertySimple
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.Optional
import prilatia.net.optixapp.utilities.rx.RxUtils
import prilatia.net.optixapp.venue.VenueRepository

class UserProfileViewViewModel(
        private val app: PrilatiaApplication,
        private val intent: Intent?,
        private val userRepository: UserRepository,
        private val venueRepository: VenueRepository
) : UserProfileViewLifeCycle.ViewModel {
    /**
     * Null while detached, so every callback uses a safe call and is simply dropped when no view
     * is attached.
     */
    private var view: UserProfileViewLifeCycle.View? = null
    /**
     * Assigned in both branches of setLoggedInUser, which init calls, so it is set before any
     * other method can read it.
     */
    private lateinit var user: User

    private var profileInfo: ProfileInfo? = null

    private val disposable = CompositeDisposable()

    private val member: Member

    class ProfileInfo(var customProperties: MutableList<CustomPropertySimple>,
                      var userDetail: UserDetail)

    init {
        /**
         * The extra is keyed by the Member class's simple name, and a missing extra throws so that
         * member can stay non-null.
         */
        val member = intent?.getParcelableExtra<Member>(Member::class.java.simpleName)
        if (member == null) {
            throw IllegalArgumentException("Must include member")
        } else {
            this.member = member
        }
        /**
         * Runs during construction, before any view is attached, so finishWithError is delivered
         * in onViewAttached instead.
         */
        setLoggedInUser()
    }

    override fun onViewAttached(callback: Lifecycle.View) {
        view = callback as UserProfileViewLifeCycle.View
        if (user.userId == -1) view?.finishWithError("No user found. Please log in again.")
    }

    override fun onViewDetached() {
        RxUtils.clear(disposable)
        view = null
    }

    override fun setLoggedInUser() {
        // blockingFirst waits for the repository's first emission, and the unwrapped Optional
        // value is then checked for null.
        val currentUser = userRepository.getUser().blockingFirst().get()
        if (currentUser == null) {
            view?.finishWithError("No user found. Please log in again.")
            user = User(-1)
        } else {
            user = currentUser
        }
    }

    override fun getLoggedInUser(): User {
        return this.user
    }

    override fun getMember(): Member {
        return member
    }

    override fun getProfileInfo() {
        // Refreshing is turned off again on both the success path and the error path.
        view?.showRefreshing(true, false)
        disposable.addAll(
                userRepository
                        .getUserDetail((this.member.userId))
                        .zipWith(
                                userRepository
                                        .getSimpleCustomProperties(venueRepository.getVenueId(), "venues_members", member.memberId, true),
                                BiFunction<UserDetail, Optional<List<CustomPropertySimple>>, ProfileInfo> { userDetail, customProperties ->
                                    ProfileInfo(customProperties.get()?.toMutableList() ?: mutableListOf(), userDetail)
                                })
                        .subscribe(

                                object : Consumer<ProfileInfo> {
                                    override fun accept(t: ProfileInfo) {
                                        view?.showRefreshing(false, false)
                                        // The result is kept in profileInfo as well as being
                                        // pushed to the view.
                                        this@UserProfileViewViewModel.profileInfo = t
                                        view?.updateUserDetailListView(t)
                                    }

                                },
                                object : Consumer<Throwable> {
                                    override fun accept(t: Throwable) {
                                        handleErrors(t)
                                    }
                                })
        )
    }

    /**
     * Show volley and other errors, then stop refreshing.
     */
    private fun handleErrors(t: Throwable) {
        if (t is VolleyNetworkException) {
            view?.showError(t.code, t.errorMessage, t.detail)
        } else {
            // Errors other than network errors get a fixed code and text instead of the
            // exception's own details.
            view?.showError(-999, "Error on setting retrieval", "Error occurred while retrieve user settings")
        }
        view?.showRefreshing(false, false)
    }
}

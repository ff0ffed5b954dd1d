/*
 * Drives the user-details onboarding screen from the assets passed in the launching Intent. Each
 * edit goes out through the user repository as an Rx chain that first writes and then reads back.
 * After that, the stored assets are updated and the attached view is told to stop refreshing and
 * redraw. The view reference is held only between onViewAttached and onViewDetached, and detaching
 * clears pending subscriptions through RxUtils. The isPublic flag from the Intent picks whether
 * reads and saves of custom properties use the public or the private list.
 */
package prilatia.net.optixapp.onboarding.onBoardingUserDetails

import android.app.DialogFragment
import android.content.Intent

import io.reactivex.disposables.CompositeDisposable

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.dataModels.CustomProperty
import prilatia.net.optixapp.dataModels.Property
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.rx.RxUtils
import prilatia.net.optixapp.venue.VenueRepository

class UserDetailsOnboardingViewModel(
        private val intent: Intent,
        private val app: PrilatiaApplication,
        private val userRepository: UserRepository,
        private val venueRepository: VenueRepository)
    : UserDetailsOnboardingLifeCycle.ViewModel {

    private var highlightRequiredField: Boolean = false
    private var view: UserDetailsOnboardingLifeCycle.View? = null
    private val disposable = CompositeDisposable()
    private val onBoardingAssets: OnBoardingAssets
    /**
     * Set while a custom-property save is in flight; a second save request is ignored until the
     * success or error callback resets it.
     */
    var saving = false
    override val isPublic : Boolean

    init {
        // Construction fails with IllegalArgumentException when the Intent carries no onboarding
        // assets, so callers must add them before starting the screen.
        this.onBoardingAssets = intent.getParcelableExtra("on_boarding_assets") ?: throw  IllegalArgumentException("No onboarding asset found")
        this.isPublic = intent.getBooleanExtra("is_public", false)
    }

    override fun onViewAttached(callback: Lifecycle.View) {
        this.view = callback as UserDetailsOnboardingLifeCycle.View
    }

    override fun onViewDetached() {
        RxUtils.clear(disposable)
        this.view = null
    }

    override val customProperties: ArrayList<CustomProperty>
        get() = if(isPublic) onBoardingAssets.publicCustomProperties else onBoardingAssets.privateCustomProperties

    override val userDetails: UserDetail?
        get() = onBoardingAssets.userDetail

    fun setCustomProperties(): ArrayList<CustomProperty> {
        return if (isPublic) onBoardingAssets.publicCustomProperties else onBoardingAssets.privateCustomProperties
    }

    override fun saveCustomProperties(dialog: DialogFragment?, property: Property, value: String) {
        // A single value is saved as a one-element list so both overloads share one path.
        saveCustomProperties(dialog, property, arrayListOf(value))
    }

    override fun saveCustomProperties(dialog: DialogFragment?, property: Property, valuesList: ArrayList<String>) {

        if(valuesList.isNullOrEmpty() || saving)
            return

        saving = true

        view?.showRefreshing(true, false)

        // After writing, the member's venue properties for the same visibility are fetched again,
        // so the screen shows what the repository returns rather than the local edit.
        disposable.addAll(
        userRepository.setCustomProperties(property.propertyId, onBoardingAssets.memberId, property.getOptionIds(valuesList), valuesList)
                .flatMap { userRepository.getCustomProperties(venueRepository.getVenueId(), "venues_members", onBoardingAssets.memberId, isPublic, null) }
                .subscribe(
                        {
                            if(isPublic) {
                                // The list is cleared and refilled in place, keeping the same
                                // instance that customProperties returns.
                                onBoardingAssets.publicCustomProperties.clear()
                                onBoardingAssets.publicCustomProperties.addAll(it)
                            } else {
                                onBoardingAssets.privateCustomProperties.clear()
                                onBoardingAssets.privateCustomProperties.addAll(it)
                            }
                            saving = false
                            view?.dismissDialog(dialog)
                            view?.showRefreshing(false, false)
                            view?.updateScreen(false)
                        },
                        {saving = false
                            handleErrors(it)}
                )
        )
    }

    override fun updateExtendedUserProfile(dialog: DialogFragment?, userDetail: UserDetail) {
        view?.showRefreshing(true, false)

        disposable.addAll(
                userRepository.updateExtendedUserProfile(userDetail)
                        .flatMap { userRepository.getUser() }.flatMap { userRepository.getUserDetail(it.getOrThrow().userId) }
                        .subscribe(
                                { onBoardingAssets.userDetail = userDetail
                                    view?.updateScreen(false)
                                    view?.showRefreshing(false, false)},
                                { handleErrors(it) }
                        )
        )

    }

    override fun isMissingRequiredField(): Boolean {
        // A field counts as missing when the app requires user details for this visibility and
        // they are unset, or when any required property in the current list has no value; for
        // example, one required unset property among five makes this return true.
        if (OnBoardingAssets.checkUserDetailRequirements(app, isPublic, true) && !OnBoardingAssets.isUserDetailSet(app, onBoardingAssets, isPublic, true)){
            return true
        }
        for (item: CustomProperty in customProperties) {
            item.properties?.forEach { property ->
                if (!property.isValueSet() && property.isRequired())
                    return true
            }
        }
        return false
    }

    // Private Methods

    private fun handleErrors(t: Throwable) {
        if (t is VolleyNetworkException) {
            view?.showError(t.code, t.errorMessage, t.detail)
        } else {
            // Failures that are not VolleyNetworkException get the fixed code -999 with generic
            // text.
            view?.showError(-999, "Error on setting user details", "Error occurred while saving user details")
        }
        view?.showRefreshing(false, false)
    }

    class ModifiedCustomProperty(var property : Property, var values: ArrayList<String>)

}

/*
 * Defines the contract between the user-details onboarding screen and its view model. The view
 * model exposes the member's details and custom properties and saves edits. The view redraws,
 * shows progress, errors and toasts, and dismisses the editing dialog that the view model hands
 * back.
 */
package prilatia.net.optixapp.onboarding.onBoardingUserDetails

import android.app.DialogFragment

import prilatia.net.optixapp.dataModels.CustomProperty
import prilatia.net.optixapp.dataModels.Property
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.utilities.Lifecycle

interface UserDetailsOnboardingLifeCycle {

    interface ViewModel : Lifecycle.ViewModel {
        val isPublic: Boolean
        val userDetails: UserDetail?
        val customProperties: ArrayList<CustomProperty>

        fun saveCustomProperties(dialog: DialogFragment?, property: Property, value: String)
        fun saveCustomProperties(dialog: DialogFragment?, property: Property, valuesList: ArrayList<String>)
        fun updateExtendedUserProfile(dialog: DialogFragment?, userDetail: UserDetail)
        fun isMissingRequiredField(): Boolean
    }

    interface View : Lifecycle.View {
        /**
         * Defaults to no highlighting, so callers flag missing required fields only when they ask
         * for it.
         */
        fun updateScreen(highlightRequiredField: Boolean = false)
        fun showError(code: Int, message: String, detail: String)
        fun showRefreshing(refreshing: Boolean, instant: Boolean)
        fun dismissDialog(dialog: DialogFragment?)
        fun showToast(message: String)
        fun close()
    }
}

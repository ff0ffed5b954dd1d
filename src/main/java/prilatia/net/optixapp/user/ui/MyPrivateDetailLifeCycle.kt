/*
 * Declares the contract between the private profile detail screen and its view model. The view
 * model loads and updates profile, custom property and extended detail data, and the view receives
 * results, errors and refresh state through its callbacks.
 */
package prilatia.net.optixapp.user.ui

import android.app.DialogFragment

import java.util.ArrayList

import prilatia.net.optixapp.dataModels.Property
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.utilities.Lifecycle

interface MyPrivateDetailLifeCycle {
    interface View : Lifecycle.View {
        fun showError(code: Int, message: String, detail: String)

        /**
         * Both update callbacks receive the same ProfileInfo type.
         */
        fun updatedUserInfo(profileInfo: MyPrivateDetailViewModel.ProfileInfo)

        fun updateUserDetailListView(profileInfo: MyPrivateDetailViewModel.ProfileInfo)

        fun finishWithError(error: String)

        fun showRefreshing(refreshing: Boolean, instant: Boolean)

        fun dismissDialog(dialog: DialogFragment?)
    }

    interface ViewModel : Lifecycle.ViewModel {
        fun getProfileInfo()

        /**
         * Every editable profile field arrives as a plain, non-null string.
         */
        fun updateUserInfo(firstname: String, lastname: String, city: String, phone: String, company: String, title: String)

        /**
         * There are two overloads, one setting a single value and one setting a list of values for
         * the property. Each accepts a nullable dialog, the same type that dismissDialog takes.
         */
        fun setCustomProperties(dialog: DialogFragment?, property: Property, value: String)

        fun setCustomProperties(dialog: DialogFragment?, property: Property, valuesList: ArrayList<String>)

        fun updateExtendedUserProfile(userDetail: UserDetail)

        fun getUser(): User
    }
}

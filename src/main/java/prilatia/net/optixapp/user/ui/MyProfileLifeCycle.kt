/*
 * Defines the contract between the profile screen and its view model. The view model works through
 * getUser, getProfileInfo and the update and set methods. It answers through the View callbacks,
 * which receive MyProfileViewModel.ProfileInfo.
 */
package prilatia.net.optixapp.user.ui

import android.app.DialogFragment
import android.graphics.Bitmap

import java.util.ArrayList

import prilatia.net.optixapp.dataModels.Property
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.utilities.Lifecycle

interface MyProfileLifeCycle {

    interface View : Lifecycle.View {
        fun showError(code: Int, header: String, message: String)
        fun updatedUserInfo(profileInfo: MyProfileViewModel.ProfileInfo)
        fun updateUserDetailListView(profileInfo: MyProfileViewModel.ProfileInfo)
        fun updatedProfilePic()
        fun showRefreshing(loading: Boolean, lock: Boolean)
        /**
         * The dialog may be null, matching the nullable dialog passed to setCustomProperties.
         */
        fun dismissDialog(dialog: DialogFragment?)
        fun finishWithError(error: String)
    }

    interface ViewModel : Lifecycle.ViewModel {
        fun getUser(): User
        fun getProfileInfo()
        fun updateUserInfo(firstname: String, lastname: String, city: String, phone: String, company: String, title: String)
        fun setProfilePic(bitmap: Bitmap)
        fun updateExtendedUserProfile(exUserDetail: UserDetail)
        fun setCustomProperties(dialog: DialogFragment?, property: Property, value: String)
        /**
         * Takes several values for one property. The single-value overload sits alongside it for
         * one value.
         */
        fun setCustomProperties(dialog: DialogFragment?, property: Property, valuesList: ArrayList<String>)
        fun getHasChanged(): Boolean
    }

}

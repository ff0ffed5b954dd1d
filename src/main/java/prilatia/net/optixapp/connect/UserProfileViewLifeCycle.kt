/*
 * Defines the contract for the user profile screen: the view model supplies the member and the
 * logged-in user and loads profile info, and the view receives refresh state, errors, results and
 * a fatal finish.
 */
package prilatia.net.optixapp.connect

import prilatia.net.optixapp.connect.directory.Member
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.utilities.Lifecycle

interface UserProfileViewLifeCycle {

    interface View : Lifecycle.View {
        fun showRefreshing(refreshing: Boolean, instant: Boolean)

        fun showError(code: Int, message: String, detail: String)

        fun updateUserDetailListView(profileInfo: UserProfileViewViewModel.ProfileInfo)

        fun finishWithError(error: String)
    }

    interface ViewModel : Lifecycle.ViewModel {

        fun getMember(): Member
        fun getLoggedInUser(): User
        fun setLoggedInUser()

        fun getProfileInfo()
    }

}

/*
 * These interfaces are the contract between the settings screen and its view model. The view model
 * loads settings and sends updates to member, notification and user info. Progress, errors and the
 * loaded switch states go back through the view.
 */
package prilatia.net.optixapp.activities.more

import prilatia.net.optixapp.dataModels.NotificationSettingItem
import prilatia.net.optixapp.utilities.Lifecycle

interface SettingsLifecycle {
    interface ViewModel : Lifecycle.ViewModel {
        fun getSettingsInfo()

        fun updateMember(anonymousTracking: Int, listOnDirectory: Int)

        fun updateNotificationSettings(notificationId: Int, status: NotificationSettingItem.NotificationStatus)

        fun updateUserInfo(phone: String)
    }

    interface View : Lifecycle.View {

        fun showRefreshing(isRefreshing: Boolean, isInitialRetrieval: Boolean)

        fun showError(errorCode: Int, errorMessage: String, errorDetail: String)

        fun triggerSettingSwitches(settingsInfo: SettingsViewModel.SettingsInfo)
    }
}

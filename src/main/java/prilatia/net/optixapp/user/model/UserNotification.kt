/*
 * Wraps the user's system status, unread message count and an optional alert webview.
 */
package prilatia.net.optixapp.user.model

import com.google.gson.annotations.Expose

class UserNotification(
        @field:Expose
        private val systemStatus: String,
        @Expose
        private val unreadMessages: Int,
        @Expose
        private val showWebview: AlertWebview?) {

    /**
     * True only when systemStatus is exactly available; any other value, including a different
     * case, reads as out of date.
     */
    val isUpToDate: Boolean
        get() = "available" == systemStatus

    fun getAlertWebview(): AlertWebview? {
        return showWebview
    }

}

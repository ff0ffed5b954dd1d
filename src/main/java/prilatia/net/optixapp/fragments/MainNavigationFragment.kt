/*
 * Abstract base for main navigation fragments, which must supply a title resource and a navigation
 * id. Refresh and scroll-state hooks do nothing by default. Deep link paths are matched exactly to
 * screens; unmatched strings open in a custom tab if they pass isHttpUrl and otherwise show a
 * toast. A helper smooth-scrolls a linear list so the target item sits at the top.
 */
package prilatia.net.optixapp.fragments

import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSmoothScroller
import android.support.v7.widget.RecyclerView
import android.os.Parcelable
import android.widget.Toast
import prilatia.net.optixapp.activities.more.SettingsActivity
import prilatia.net.optixapp.connect.chat.ConversationsActivity
import prilatia.net.optixapp.connect.directory.DirectoryPickerActivity
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.user.ui.MyProfileActivity
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.isHttpUrl

abstract class MainNavigationFragment : Fragment() {
    abstract @StringRes
    fun getPageTitleResId(): Int

    abstract val navigationId: Int

    /**
     * Default is a no-op; overriding fragments decide what forceLoading means.
     */
    open fun refreshContent(forceLoading: Boolean) {

    }

    open fun openSharedDeepLinks(linkUrl: String) {
        // Context is null while the fragment is not attached, so no link is handled then.
        if (context == null) return
        // Matching is exact and case-sensitive, and the future and past booking paths make the
        // same call for each booking type.
        when (linkUrl) {
            "invoices" -> OptixNavUtils.Payments.showInvoices(context)
            "user/payment-methods" -> OptixNavUtils.Payments.showAllPaymentMethods(context)

            "teams" -> OptixNavUtils.Organizations.showTeamsOverView(context)
            "community/directory/teams" -> OptixNavUtils.Organizations.showTeamDirectoryList(context)
            "plans" -> OptixNavUtils.Organizations.showPlans(context)

            "issues/create" -> OptixNavUtils.ReportIssue.selectIssue(context)

            "community/directory" -> OptixNavUtils.Connect.openDirectory(context)
            "messages" -> OptixNavUtils.Connect.openChatHistory(context)
            "messages/create" -> DirectoryPickerActivity.pick(activity!!, ConversationsActivity.REQUEST_CODE_PICK_MEMBER_TO_CHAT_WITH)
            "user/profile" -> OptixNavUtils.Connect.showMyProfileForResult(activity, MyProfileActivity.RESULT_CODE_PROFILE)

            "bookings/room/future" -> OptixNavUtils.Bookings.showMyBookings(context, Workspace.BOOKING_TYPE_ROOM)
            "bookings/room/past" -> OptixNavUtils.Bookings.showMyBookings(context, Workspace.BOOKING_TYPE_ROOM)

            "bookings/desk/future" -> OptixNavUtils.Bookings.showMyBookings(context, Workspace.BOOKING_TYPE_DESK)
            "bookings/desk/past" -> OptixNavUtils.Bookings.showMyBookings(context, Workspace.BOOKING_TYPE_DESK)
            "user/edit" -> startActivity(SettingsActivity.getStartingIntent(context!!))
            else -> if (linkUrl.isHttpUrl()) {
                // Only strings that reach this branch and pass isHttpUrl open in a browser tab.
                OptixNavUtils.openChromeTab(activity, linkUrl)
            } else {
                // Any other string shows a long toast and opens no screen.
                Toast.makeText(context, "Incorrect deep link url. Please contact the admin.", Toast.LENGTH_LONG).show()
            }
        }

    }


    /**
     * Null means no saved scroll position unless a subclass overrides this.
     */
    open fun getCurrentScrollState(): Parcelable? {
        return null
    }

    protected fun smoothScrollTo(recyclerView: RecyclerView, position: Int) {
        // Throws ClassCastException unless the layout manager is a LinearLayoutManager or a
        // subclass of it.
        val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
        val linearSmoothScroller = object : LinearSmoothScroller(context) {
            // SNAP_TO_START aligns the target item's top with the list's top, so scrolling to
            // position 10 leaves item 10 first, as far as the content allows.
            override fun getVerticalSnapPreference(): Int {
                return LinearSmoothScroller.SNAP_TO_START
            }
        }

        // The target must be set before the scroll starts.
        linearSmoothScroller.targetPosition = position
        linearLayoutManager.startSmoothScroll(linearSmoothScroller)
    }
}

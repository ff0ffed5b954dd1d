/*
 * Base activity that reports each screen to Analytics. onCreate starts screen recording, and every
 * onResume tracks a Screen, so returning to an activity counts as a new view. The Screen's title
 * comes from a fixed lookup on the activity's simple class name. Its fallback is that class name
 * split into words. Subclasses can override analyticsScreenTitle to give a title directly, or
 * startScreenRecording to pass sensitive view ids.
 */
package prilatia.net.optixapp.utilities.analytics

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils

import prilatia.net.optixapp.activities.HomeActivity
import prilatia.net.optixapp.activities.MainActivity
import prilatia.net.optixapp.activities.bookings.BookingSchedulerActivity
import prilatia.net.optixapp.activities.bookings.RoomDetailsActivity
import prilatia.net.optixapp.activities.bookings.comfirmation.RoomBookingConfirmationActivity
import prilatia.net.optixapp.activities.invoicing.DetailInvoiceActivity
import prilatia.net.optixapp.activities.invoicing.InvoiceListActivity
import prilatia.net.optixapp.activities.more.SettingsActivity
import prilatia.net.optixapp.activities.plans.PlanActivity
import prilatia.net.optixapp.activities.plans.PlanDetailActivity
import prilatia.net.optixapp.activities.schedule.ScheduleConfirmationActivity
import prilatia.net.optixapp.activities.schedule.ScheduleCreateActivity
import prilatia.net.optixapp.activities.schedule.ScheduleRecommendationActivity
import prilatia.net.optixapp.bookings.desk.SingleDeskBookingConfirmationActivity
import prilatia.net.optixapp.connect.chat.ChatActivity
import prilatia.net.optixapp.connect.directory.DirectoryActivity
import prilatia.net.optixapp.connect.directory.DirectoryPickerActivity
import prilatia.net.optixapp.payments.ui.MainPaymentMethodsActivity
import prilatia.net.optixapp.payments.ui.PaymentMethodsActivity
import prilatia.net.optixapp.teams.ui.TeamAddUserActivity
import prilatia.net.optixapp.teams.ui.TeamOverviewActivity
import prilatia.net.optixapp.user.ui.MyProfileActivity
import prilatia.net.optixapp.venue.feedback.ReportFeedbackGridActivity
import prilatia.net.optixapp.venue.feedback.ReportFeedbackSummaryActivity

abstract class AnalyticsActivity : AppCompatActivity() {
  /**
   * Builds a readable name from the runtime class, which is the concrete subclass being shown.
   * Anonymous classes have an empty simple name and yield an empty string.
   */
  private fun humanReadableClassName(): String {
    var className = javaClass.simpleName

    if (TextUtils.isEmpty(className)) {
      return ""
    }

    // replace removes every occurrence, not only a trailing one, so "RoomDetailsActivity" becomes
    // "RoomDetails".
    if (className.contains("Activity")) {
      className = className.replace("Activity", "")
    }

    if (className.contains("Fragment")) {
      className = className.replace("Fragment", "")
    }

    // Inserts a space at three kinds of boundary. The first is before a capital that starts a word
    // after another capital, so "QRScan" becomes "QR Scan". The second is before a capital that
    // follows a non-capital, so "RoomDetails" becomes "Room Details". The third is between a
    // letter and a non-letter, so "Page2" becomes "Page 2".
    val regex = "(?<=[A-Z])(?=[A-Z][a-z])|(?<=[^A-Z])(?=[A-Z])|(?<=[A-Za-z])(?=[^A-Za-z])"
    return className.replace(regex.toRegex(), " ")
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    startScreenRecording()
  }

  override fun onResume() {
    super.onResume()

    // Both values are recomputed on each resume. The title is empty for activities not in the
    // lookup, and trackScreen then reports the fallback.
    val screen = Screen(title = analyticsScreenTitle(), fallback = humanReadableClassName())
    analytics().trackScreen(this, screen)
  }

  /**
   * Matching is by simple class name, not by class. A subclass with a different name gets no
   * title, and a class in another package that shares a listed simple name gets that title.
   */
  open fun analyticsScreenTitle(): String {
    val activityClassSimpleName = javaClass.simpleName

    if (activityClassSimpleName == MainActivity::class.java.simpleName) {
      return "Splash screen"
    } else if (activityClassSimpleName == HomeActivity::class.java.simpleName) {
      return "Home"
    } else if (activityClassSimpleName == MyProfileActivity::class.java.simpleName) {
      return "Edit profile"
    } else if (activityClassSimpleName == SettingsActivity::class.java.simpleName) {
      return "Settings"
    } else if (activityClassSimpleName == BookingSchedulerActivity::class.java.simpleName) {
      return "Room scheduler"
    } else if (activityClassSimpleName == RoomBookingConfirmationActivity::class.java.simpleName) {
      return "Room booking confirmation"
    } else if (activityClassSimpleName == SingleDeskBookingConfirmationActivity::class.java.simpleName) {
      return "Desk booking confirmation"
    } else if (activityClassSimpleName == RoomDetailsActivity::class.java.simpleName) {
      return "Room detail"
    } else if (activityClassSimpleName == ScheduleCreateActivity::class.java.simpleName) {
      return "Schedule a meeting"
    } else if (activityClassSimpleName == ScheduleRecommendationActivity::class.java.simpleName) {
      return "Meeting available times selection"
    } else if (activityClassSimpleName == ScheduleConfirmationActivity::class.java.simpleName) {
      return "Schedule a meeting confirmation"
    } else if (activityClassSimpleName == DirectoryActivity::class.java.simpleName) {
      return "Connect directory landing page"
    } else if (activityClassSimpleName == DirectoryPickerActivity::class.java.simpleName) {
      return "Search a member"
    } else if (activityClassSimpleName == ChatActivity::class.java.simpleName) {
      return "Chat conversation"
    } else if (activityClassSimpleName == ReportFeedbackGridActivity::class.java.simpleName) {
      return "Report an issue selection screen"
    } else if (activityClassSimpleName == ReportFeedbackSummaryActivity::class.java.simpleName) {
      return "Report an issue confirmation screen"
    } else if (activityClassSimpleName == TeamOverviewActivity::class.java.simpleName) {
      return "List of teams"
    } else if (activityClassSimpleName == TeamOverviewActivity::class.java.simpleName) {
      return "Team detail"
    } else if (activityClassSimpleName == TeamAddUserActivity::class.java.simpleName) {
      return "Add members to a team"
    } else if (activityClassSimpleName == PlanActivity::class.java.simpleName) {
      return "List of plans"
    } else if (activityClassSimpleName == PlanDetailActivity::class.java.simpleName) {
      return "Plan detail"
    } else if (activityClassSimpleName == MainPaymentMethodsActivity::class.java.simpleName) {
      return "List of payment methods"
    } else if (activityClassSimpleName == PaymentMethodsActivity::class.java.simpleName) {
      return "Payment method - list of cards"
    } else if (activityClassSimpleName == InvoiceListActivity::class.java.simpleName) {
      return "Invoices"
    }  else if (activityClassSimpleName == DetailInvoiceActivity::class.java.simpleName) {
      return "Invoice detail"
    }

    // Empty means no mapped title, and trackScreen then reports the fallback name.
    return ""
  }

  /**
   * Override to pass sensitive view ids to Analytics. This runs from onCreate, after
   * super.onCreate.
   */
  protected open fun startScreenRecording() {
    analytics().startScreenRecording(this)
  }

  /**
   * Called from onCreate and onResume. The activity itself serves as the Context for getInstance.
   */
  protected fun analytics(): Analytics = Analytics.getInstance(this)

}

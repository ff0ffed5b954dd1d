/*
 * Maps a fixed set of deep-link paths to activity intents and launches the matching screen, while
 * GenericPushMessage extends PushMessage with an optional click type and deep link.
 * NotificationHandlerService stores those two fields in a job bundle and rebuilds this type from
 * them whenever a deep link is present.
 */
package prilatia.net.optixapp.notifications

import android.content.Context
import android.content.Intent

import prilatia.net.optixapp.activities.bookings.MyRoomBookingsActivity
import prilatia.net.optixapp.activities.invoicing.InvoiceListActivity
import prilatia.net.optixapp.activities.more.SettingsActivity
import prilatia.net.optixapp.activities.plans.PlanActivity
import prilatia.net.optixapp.connect.chat.ConversationsActivity
import prilatia.net.optixapp.connect.directory.DirectoryActivity
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.payments.ui.MainPaymentMethodsActivity
import prilatia.net.optixapp.teams.ui.TeamDirectoryActivity
import prilatia.net.optixapp.teams.ui.TeamOverviewActivity
import prilatia.net.optixapp.venue.feedback.ReportFeedbackGridActivity

/**
 * Title, body and type are non-null here, so the handler service substitutes empty strings for
 * missing values when it rebuilds this message.
 */
class GenericPushMessage(venueId: Int, title: String, body: String, type: String, val onClickType: String?, val deepLink: String?): PushMessage(venueId, title, body, type) {
    companion object {
        fun openSharedDeepLinks(linkUrl: String, context: Context) {
            // Matching is exact and case-sensitive, so a trailing slash or a query string falls to
            // the else branch; the future and past paths of each booking type yield identical
            // intents.
            val intent: Intent? = when (linkUrl) {
                "issues/create" -> Intent(context, ReportFeedbackGridActivity::class.java)
                "messages" -> Intent(context, ConversationsActivity::class.java)
                "bookings/desk/future" -> MyRoomBookingsActivity.getStartingIntent(context, Workspace.BOOKING_TYPE_DESK)
                "bookings/desk/past" -> MyRoomBookingsActivity.getStartingIntent(context, Workspace.BOOKING_TYPE_DESK)
                "bookings/room/future" -> MyRoomBookingsActivity.getStartingIntent(context, Workspace.BOOKING_TYPE_ROOM)
                "bookings/room/past" -> MyRoomBookingsActivity.getStartingIntent(context, Workspace.BOOKING_TYPE_ROOM)
                "community/directory" -> Intent(context, DirectoryActivity::class.java)
                "community/directory/teams" -> Intent(context, TeamDirectoryActivity::class.java)
                "invoices" -> InvoiceListActivity.getStartingIntent(context)
                "plans" -> PlanActivity.getStartingIntent(context)
                "user/payment-methods" -> MainPaymentMethodsActivity.getStartingIntent(context)
                "teams" -> TeamOverviewActivity.getStartingIntent(context)
                "user/edit" -> SettingsActivity.getStartingIntent(context)
                else -> null
            }
            // An unknown path leaves the intent null and nothing starts; the new-task flag lets
            // startActivity work from a non-activity context such as a service.
            intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent?.let { context.startActivity(intent) }
        }
    }
}

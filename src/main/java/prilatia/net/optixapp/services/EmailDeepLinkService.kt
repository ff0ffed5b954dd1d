/*
 * Turns a URI from an email link into an activity launch, doing the work off the main thread
 * through JobIntentService. sync enqueues the URI as the "data" extra, or goes straight home when
 * there is none. onHandleWork injects dependencies and, for network venues, may switch the current
 * venue to the one whose membership subdomain equals the URI host, then reloads venue info.
 * navigateToDeepLink then picks a screen from substrings of the path, and invoice links need both
 * a numeric last segment and a members or organizations marker.
 */
package prilatia.net.optixapp.services

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.app.JobIntentService
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.MainActivity
import prilatia.net.optixapp.activities.bookings.MyRoomBookingsActivity
import prilatia.net.optixapp.activities.invoicing.DetailInvoiceActivity
import prilatia.net.optixapp.activities.more.SettingsActivity
import prilatia.net.optixapp.activities.plans.PlanActivity
import prilatia.net.optixapp.api.APIUserService
import prilatia.net.optixapp.connect.chat.ConversationsActivity
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.payments.ui.MainPaymentMethodsActivity
import prilatia.net.optixapp.teams.ui.TeamOverviewActivity
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueRepository
import timber.log.Timber

/**
 * This service handles deep links coming from email.
 */
class EmailDeepLinkService : JobIntentService() {

    /**
     * Null until the injection at the start of onHandleWork, so it must not be read earlier.
     */
    @Inject lateinit var venueRepository: VenueRepository
    val compositeDisposable = CompositeDisposable()

    companion object {
        private const val MEETINGS_PATH = "meetingConfirmation"
        // JobIntentService expects the same job id on every enqueueWork call for this service
        // class.
        internal var JOB_ID = 1101
        private var INVOICE_PATH = "invoice"
        private var BOOKINGS_PATH = "bookings"
        private var TEAMS_PATH = "organizations"
        private var CHAT = "messages"
        private var PLANS = "reviewPlan"
        private var GENERAL_SETTINGS = "settings"
        private var PAYMENTS_SETTINGS = "payments"

        // A null URI never reaches the job; the user is sent home at once.
        @JvmStatic fun sync(context: Context, data: Uri?) {
            if (data == null) {
                OptixNavUtils.navigateBackToHomeAndClearTop(context)
                return
            }
            val intent = Intent(context, EmailDeepLinkService::class.java).apply { putExtra("data", data) }
            enqueueWork(context, EmailDeepLinkService::class.java, JOB_ID, intent)
        }
    }

    override fun onHandleWork(intent: Intent) {
        // Must run before venueRepository is touched below.
        PrilatiaApplication.appComponent(this).inject(this)
        // The !! depends on sync, the only enqueuer shown, always putting a non-null "data" extra.
        val uri: Uri = intent.getParcelableExtra("data")!!

        // Updates the venueID for the subdomain. We here look up if our repository owns the information to know if we
        // have to sync the venue before or not.
        if (venueRepository.isNetwork()) {
            val disposable = venueRepository.getVenueNetwork()
                    .toFlowable()
                    .flatMap { venueNetwork ->
                        venueNetwork.venueInfos.forEach {
                            // Matches on exact host equality; if several venues match, forEach
                            // leaves the last one's id set, and a null venueId keeps the current
                            // id.
                            if (it.venues?.membership?.subdomainUrl != null && it.venues?.membership?.subdomainUrl == uri.host) {
                                venueRepository.setVenueId(it.venues?.venueId ?: venueRepository.getVenueId())
                            } }
                        // Navigation waits for this reload and runs on each emission; an error
                        // sends the user home instead.
                        venueRepository.getFullVenueInfo(true) }
                    .withDefaultThreading()
                    .subscribe({ navigateToDeepLink(uri) }, { OptixNavUtils.navigateBackToHomeAndClearTop(applicationContext)} )
            compositeDisposable.add(disposable)
        } else {
            navigateToDeepLink(uri)
        }
    }

    private fun navigateToDeepLink(uri: Uri) {
        val host = uri.host
        val path = uri.path!!
        // Fallback target when no path substring matches below.
        var intent = Intent(applicationContext, MainActivity::class.java)

        // A wrong host is only logged; navigation still goes ahead.
        if ("workup.optixapp.com" != host) {
            Timber.w("Associated deep link %s is not pointing to the correct host.", host)
        }

        // First match wins, so order matters: "/invoice/organizations/12" opens the invoice, never
        // the teams screen.
        if (path.contains(INVOICE_PATH)) {
            intent = resolveInvoiceDeepLink(applicationContext, uri)
        } else if (path.contains(BOOKINGS_PATH)) {
            intent = MyRoomBookingsActivity.getStartingIntent(applicationContext, Workspace.BOOKING_TYPE_ROOM)
        } else if (path.contains(TEAMS_PATH)) {
            intent = TeamOverviewActivity.getStartingIntent(applicationContext)
        } else if (path.contains(CHAT)) {
            intent = Intent(applicationContext, ConversationsActivity::class.java)
        } else if (path.contains(GENERAL_SETTINGS)) {
            intent = SettingsActivity.getStartingIntent(applicationContext)
        } else if (path.contains(PAYMENTS_SETTINGS)) {
            intent = MainPaymentMethodsActivity.getStartingIntent(applicationContext)
        } else if (path.contains(PLANS)) {
            intent = PlanActivity.getStartingIntent(applicationContext)
        }

        // A new task is needed because the activity starts from a service context; CLEAR_TASK
        // drops whatever task was already open.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    private fun resolveInvoiceDeepLink(context: Context, uri: Uri): Intent {
        // -1 marks a missing or non-numeric id.
        val invoiceId = parseInvoiceId(uri, -1)
        val type = parseInvoiceType(uri)

        if (invoiceId == -1 || type == null) {
            Timber.w("Cannot display invoice detail from %s deep link.", uri.toString())
            return Intent(applicationContext, MainActivity::class.java)
        }

        return DetailInvoiceActivity.getStartingIntent(context, invoiceId, type!!)
    }

    private fun parseInvoiceId(uri: Uri?, defaultValue: Int): Int {
        return try {
            // "/invoice/members/42" gives 42; a missing or non-numeric last segment throws and
            // yields defaultValue.
            uri!!.lastPathSegment!!.toInt()
        } catch (ex: Exception) {
            defaultValue
        }

    }

    private fun parseInvoiceType(uri: Uri?): APIUserService.InvoiceType? {
        return try {
            val path = uri!!.path
            // "members" is tested first, so a path containing both words gives Member.
            when {
                path!!.contains("members") -> APIUserService.InvoiceType.Member
                path.contains("organizations") -> APIUserService.InvoiceType.Organization
                else -> null
            }
        } catch (ex: Exception) {
            null
        }

    }
}

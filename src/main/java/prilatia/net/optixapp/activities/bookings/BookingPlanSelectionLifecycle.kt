/*
 * Defines the contract between the booking plan selection screen and its view model. The view
 * model's job is to load the user's plans. The screen's job is to show loading, the plans with
 * member and team invoice flags, or an error. Both halves extend the shared Lifecycle types, so
 * the same mechanism connects them.
 */
package prilatia.net.optixapp.activities.bookings

import prilatia.net.optixapp.dataModels.MemberPlan
import prilatia.net.optixapp.utilities.Lifecycle

/**
 * This lifecycle involves displaying, to the user, a list of their booking plans.
 */
interface BookingPlanSelectionLifecycle {
    /**
     * Implemented by the screen; the view model calls these methods.
     */
    interface View : Lifecycle.View {
        /**
         * Shows the user a banner to indicate that the information currently displayed is
         * getting refreshed.
         *
         * @param refreshing Whether this view should show that it is refreshing, or stop.
         * @param instant Whether the refreshing animation should appear instantly.
         */
        fun showRefreshing(refreshing: Boolean, instant: Boolean)

        /**
         * Shows a window that allows the user to select which of their booking plans they would
         * like to use to book.
         *
         * @param plans The booking plans to show.
         * @param showMemberInvoice Whether the UI should indicate what the individual owes.
         * @param showTeamInvoice Whether the UI should indicate what this team owes.
         */
        fun showMemberPlans(plans: List<MemberPlan>,
                            showMemberInvoice: Boolean,
                            showTeamInvoice: Boolean)

        /**
         * Shows an appropriate error banner to the user for the given error.
         *
         * @param error The error to show to the user.
         */
        fun showError(error: Throwable)
    }

    /**
     * This adds only the plan load to Lifecycle.ViewModel; its results reach the screen through
     * the View methods above.
     */
    interface ViewModel : Lifecycle.ViewModel {
        /**
         * Loads this user's booking plans.
         */
        fun loadMemberPlans()
    }
}

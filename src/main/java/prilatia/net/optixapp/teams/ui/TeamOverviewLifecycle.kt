/*
 * Pairs a view model that loads the user's organizations with a view that shows them, an error, or
 * a refreshing indicator.
 */
package prilatia.net.optixapp.teams.ui

import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.utilities.Lifecycle

interface TeamOverviewLifecycle {
    interface ViewModel : Lifecycle.ViewModel {
        fun getUserOrganizations()
    }

    interface View : Lifecycle.View {
        fun showOrganizations(organizations: ArrayList<Organization>)
        fun showError(code: Int, message: String, detail: String)
        fun showRefreshing(refreshing: Boolean, instant: Boolean)
    }
}

package prilatia.net.optixapp.teams.ui

import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.utilities.Lifecycle

/**
 * Contract between the team directory screen and its view model, in the form of the member
 * directory's contract.
 */
interface TeamDirectoryLifeCycle {

    interface View : Lifecycle.View {
        fun showListOfTeamsList(teams: List<Organization>)

        fun showErrorMessage(t: Throwable)

        fun showRefreshing(refreshing: Boolean)
    }

    interface ViewModel : Lifecycle.ViewModel {
        /**
         * Loads the teams of the venue's directory and hands them to the view.
         */
        fun loadTeams()
    }
}

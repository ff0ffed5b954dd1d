/*
 * Defines the contract between a team-creation detail screen and its view model: the view shows
 * progress, errors and the team-added signal, and the view model names, creates or deletes the
 * team.
 */
package prilatia.net.optixapp.teams.ui

import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.utilities.Lifecycle

interface TeamCreateDetailLifecycle {
    interface View : Lifecycle.View {
        fun showRefreshing(refreshing: Boolean, instant: Boolean)
        fun showError(code: Int, message: String, detail: String)
        fun teamAdded()
    }

    interface ViewModel : Lifecycle.ViewModel {
        fun setTeamName(name: String)
        fun createTeam()
        fun deleteTeam()
        fun getTeam(): Organization
    }
}

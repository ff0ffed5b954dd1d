/*
 * Contract between a view model that loads a team profile and a view that shows the Organization
 * or the failure.
 */
package prilatia.net.optixapp.teams.ui

import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.utilities.Lifecycle

interface TeamProfileLifecycle{

  interface ViewModel: Lifecycle.ViewModel {
    fun loadTeamProfile()
  }

  interface View: Lifecycle.View {
    fun showTeamProfile(team: Organization)
    fun showError(t: Throwable)
  }

}

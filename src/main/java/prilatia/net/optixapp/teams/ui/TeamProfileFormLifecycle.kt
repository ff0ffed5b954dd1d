/*
 * Declares the contract between a team profile form's view model and its view. The view model
 * holds the team, starts from an Intent, and takes edited fields and a logo Uri, while the view
 * shows errors and refresh state.
 */
package prilatia.net.optixapp.teams.ui

import android.content.Intent
import android.net.Uri

import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.utilities.Lifecycle

interface TeamProfileFormLifecycle {

    interface ViewModel : Lifecycle.ViewModel {

        fun getTeam(): Organization?

        fun initState(intent: Intent?)

        fun updateProfileDetail(specialties: List<String>, industry: String,
                                website: String, twitter: String, about: String,
                                headquarterCity: String)

        fun setTeamLogo(uri: Uri)
    }

    interface View : Lifecycle.View {

        fun showError(code: Int, message: String, detail: String)

        fun showRefreshing(refreshing: Boolean, instant: Boolean)
    }
}

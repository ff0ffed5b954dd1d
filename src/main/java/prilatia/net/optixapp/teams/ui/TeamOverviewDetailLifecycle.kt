package prilatia.net.optixapp.teams.ui

import android.content.Intent
import android.net.Uri

import prilatia.net.optixapp.dataModels.MemberPlan
import prilatia.net.optixapp.dataModels.PaymentMethod
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.teams.model.TeamMembership
import prilatia.net.optixapp.utilities.Lifecycle

/**
 * Contract between the admin's team detail screen and its view model: the view model loads and
 * changes the team (details, members, plans, card, logo, privacy), the view shows each result.
 */
interface TeamOverviewDetailLifecycle {

    interface ViewModel : Lifecycle.ViewModel {

        /**
         * Reads the team passed under "team" in the starting intent.
         */
        fun initState(intent: Intent?)

        fun getTeam(): Organization?

        fun setTeam(team: Organization)

        fun getMembers(): ArrayList<User>

        fun getCardsForOrganization()

        fun getTeamDetail()

        fun getTeamMember()

        fun updateTeamMembership(listOnDirectory: Boolean)

        fun getTeamPlans()

        fun deleteTeam()

        fun setTeamLogo(uri: Uri)

        /**
         * Saves one text field of the profile; dialogType tells which field the text belongs to.
         */
        fun updateProfileDetail(text: String, dialogType: Int)

        fun updateSpecialty(specialtyList: ArrayList<String>)
    }

    interface View : Lifecycle.View {

        /**
         * Called with null when the team has no card.
         */
        fun setPaymentMethod(paymentMethod: PaymentMethod?)

        fun setUserList()

        fun buildFieldFlexLayout(team: Organization?)

        fun setTeamPlans(teamPlans: ArrayList<MemberPlan>)

        fun updateTeamDetails()

        fun teamDeleted()

        fun setPrivacyDetails(teamMembership: TeamMembership?)

        fun showRefreshing(refreshing: Boolean, ignoreChanges: Boolean)

        fun showError(type: Int, title: String, message: String)
    }
}

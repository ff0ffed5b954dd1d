/*
 * Declares the two-sided contract for adding participants to a team. The view model holds the
 * participant lists, current user and team and carries out the add, remove and selection actions.
 * The view only shows refresh state and errors, redraws the participant list and navigates onward.
 * Both sides extend the shared Lifecycle interfaces, and initState takes the launching intent,
 * which may be null.
 */
package prilatia.net.optixapp.teams.ui

import android.content.Intent

import java.util.ArrayList

import prilatia.net.optixapp.dataModels.Participant
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.utilities.Lifecycle

interface TeamAddUserLifecycle  {
    // Things that a ViewModel needs to cover
    interface ViewModel: Lifecycle.ViewModel{
        fun getActivityType(): Int
        fun getHostParticipants(): ArrayList<Participant>
        fun getNewParticipants(): ArrayList<Participant>
        fun getUser(): User?
        fun getTeam(): Organization?

        fun setAdmin(setAdmin: Boolean)
        fun returnedFromInviteeSelection(data: Intent)
        fun addParticipantsToTeam()
        fun removeMemberFromParticipantsList()
        fun getTeamMember()
        fun initState(intent: Intent?)
        fun getSaved(): Boolean
        fun getAddedParticipants(): ArrayList<Participant>
        fun setSelectedParticipant(participant: Participant)
    }

    /**
     * Implemented by the screen; the view model calls these to update it.
     */
    interface View: Lifecycle.View {
       fun showRefreshing(refreshing: Boolean, instant: Boolean)
        fun moveToNextActivity()
        fun showError(code: Int, message: String, detail: String)
        fun setParticipantsList()

    }
}

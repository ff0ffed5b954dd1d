/*
 * The view model stages changes to a team's membership in several participant lists and then
 * commits them through the team repository. initState adds the signed-in user to the host list as
 * admin and copies any passed-in members into both the original list and the added list.
 * getTeamMember can later rebuild every list from the server. Invitee selection, admin toggling
 * and removal move participants between the new, added, removed, admined and revoked lists.
 * addParticipantsToTeam sends add, remove, admin and revoke requests in that order as one chain,
 * and onViewAttached must run before any network call because it creates the disposable container.
 */
package prilatia.net.optixapp.teams.ui

import android.content.Intent

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItem
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.dataModels.Participant
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.utilities.Lifecycle

class TeamAddUserViewModel constructor(private val app: PrilatiaApplication, private val teamRepository: TeamRepository) : TeamAddUserLifecycle.ViewModel {

    private var team: Organization? = null
    private var user: User? = null
    private var view: TeamAddUserLifecycle.View? = null
    /**
     * Starts in create mode; initState switches it to edit mode when the intent asks for that.
     */
    private var activityType = TeamAddUserActivity.TYPE_CREATE
    private val hostParticipants = ArrayList<Participant>()
    /**
     * Contacts picked during this session; addMembersFlowable sends them to the server in a single
     * request.
     */
    private var newParticipants = ArrayList<Participant>()
    /**
     * Every member currently shown, meaning the original members plus the new ones, with the
     * signed-in user left out.
     */
    private var addedParticipants = ArrayList<Participant>()
    /**
     * Only original members that were removed go here, because only they need a server-side
     * removal.
     */
    private var removedParticipants = ArrayList<Participant>()
    private var adminedParticipants = ArrayList<Participant>()
    private var revokedParticipants = ArrayList<Participant>()
    /**
     * Members as loaded when the screen opened; removeMemberFromParticipantsList uses it to decide
     * whether a removal needs a request.
     */
    private var originalParticipants = ArrayList<Participant>()
    private var saved = false
    /**
     * Must be set through setSelectedParticipant before setAdmin or
     * removeMemberFromParticipantsList, or reading it throws UninitializedPropertyAccessException.
     */
    private lateinit var selectedParticipant: Participant
    /**
     * Created in onViewAttached, so getTeamMember and addParticipantsToTeam throw if they are
     * called before a view is attached.
     */
    private lateinit var disposable: CompositeDisposable

    override fun initState(intent: Intent?) {
        // A null intent, or one with no extras, leaves the user, the team and every list empty.
        if (intent == null)
            return
        val bundle = intent.extras

        if (bundle != null) {
            user = APIAuthService.getAuthenticatedUser(app)
            team = bundle.getParcelable("team")

            // get activity type
            val type = bundle.getInt("type", 0)
            // Any nonzero type, not only one specific value, selects edit mode.
            if (type == 0) {
                activityType = TeamAddUserActivity.TYPE_CREATE
            } else {
                activityType = TeamAddUserActivity.TYPE_EDIT
            }

            if (bundle.containsKey("members")) {
                val originalParticipantsPulled: ArrayList<User>? = bundle.getParcelableArrayList<User>("members")
                if (originalParticipantsPulled != null) {
                    for (user in originalParticipantsPulled) {
                        // The signed-in user is left out of the member lists; this needs
                        // getAuthenticatedUser to return a user, or the !! throws.
                        if (user.userId != this.user!!.userId) {
                            originalParticipants.add(Participant.changeUsertoParticipant(user))
                            addedParticipants.add(Participant.changeUsertoParticipant(user))
                        }
                    }
                }
            }

            // The host is flagged as admin and kept in its own list, outside the lists that
            // removal and admin toggling change.
            user!!.teamAdmin = true
            hostParticipants.add(Participant.changeUsertoParticipant(user))
        }
    }

    override fun onViewAttached(callback: Lifecycle.View) {
        this.view = callback as TeamAddUserLifecycle.View?
        disposable = CompositeDisposable()
    }

    override fun onViewDetached() {
        // Clearing cancels requests still in flight, so their callbacks cannot reach a view that
        // is gone.
        disposable.clear()
        view = null
    }

    override fun getTeam(): Organization? {
        return this.team
    }

    override fun getUser(): User? {
        return this.user
    }

    override fun getActivityType(): Int {
        return this.activityType
    }

    override fun getHostParticipants(): ArrayList<Participant> {
        return this.hostParticipants
    }

    override fun getNewParticipants(): ArrayList<Participant> {
        return this.newParticipants
    }

    override fun getAddedParticipants(): ArrayList<Participant> {
        return this.addedParticipants
    }

    override fun setSelectedParticipant(participant: Participant) {
        this.selectedParticipant = participant
    }

    override fun getSaved(): Boolean {
        return saved
    }

    override fun getTeamMember() {
        // Needs a team from initState. On success all six lists are replaced, and any edits not
        // yet saved are discarded. Lists handed out earlier by the getters are no longer the live
        // ones, so the view has to fetch them again after setParticipantsList.
        disposable.add(teamRepository.getTeamMember(team!!.organizationId).subscribe({
                    newParticipants = ArrayList<Participant>()
                    addedParticipants = ArrayList<Participant>()
                    removedParticipants = ArrayList<Participant>()
                    adminedParticipants = ArrayList<Participant>()
                    revokedParticipants = ArrayList<Participant>()
                    originalParticipants = ArrayList<Participant>()

                    for (member: User in it) {
                        if (member.userId != user!!.userId) {
                            originalParticipants.add(Participant.changeUsertoParticipant(member))
                            addedParticipants.add(Participant.changeUsertoParticipant(member))
                        }
                    }
                    view?.setParticipantsList()
                }, {
                    handleErrors(it)
                }, {
                    // Completion hides the refresh indicator; on failure handleErrors hides it
                    // instead.
                    view?.showRefreshing(false, false)
                }
        ))
    }

    /**
     * Both extras must be present, because iterating a missing array throws. Removals are handled
     * before selections, so a contact that was deselected and then reselected ends up listed.
     */
    override fun returnedFromInviteeSelection(data: Intent) {
        var contactItem: ContactItem
        // check deleted contacts
        // remove it on addedParticipants and newParticipants list
        for (obj in data.getParcelableArrayExtra("REMOVED_CONTACTS")) {
            contactItem = obj as ContactItem

            // This participant is built only for matching. Deselected contacts leave the added and
            // new lists, but they are not queued in removedParticipants.
            val removedParticipant = Participant(contactItem.getUserId())
            removedParticipant.imageThumbPath = contactItem.getImagePath()
            removedParticipant.imagePath = contactItem.getImagePath()
            removedParticipant.firstname = contactItem.getFirstname()
            removedParticipant.lastname = contactItem.getLastname()
            removedParticipant.email = contactItem.getEmailAddress()
            removedParticipant.invitationStatus = Participant.InvitationStatus.NEW


            // check if removed users already exist on addedParticipants list
            // if so, remove them from it
            val addedParticipantPosition = checkIfUserExist(addedParticipants, removedParticipant)
            if (addedParticipantPosition > -1) {
                addedParticipants.removeAt(addedParticipantPosition)
            }

            // check if removed users already exist on newParticipants list
            // if so, remove them from it
            val newParticipantPosition = checkIfUserExist(newParticipants, removedParticipant)
            if (newParticipantPosition > -1) {
                newParticipants.removeAt(newParticipantPosition)
            }
        }


        for (obj in data.getParcelableArrayExtra("SELECTED_CONTACTS")) {
            contactItem = obj as ContactItem

            val addedParticipant = Participant(contactItem.getUserId())
            addedParticipant.imageThumbPath = contactItem.getImagePath()
            addedParticipant.imagePath = contactItem.getImagePath()
            addedParticipant.firstname = contactItem.getFirstname()
            addedParticipant.lastname = contactItem.getLastname()
            addedParticipant.email = contactItem.getEmailAddress()
            addedParticipant.invitationStatus = Participant.InvitationStatus.NEW

            // check if added users already exist on addedParticipants list
            // if so, they are not added again
            var isExist = false
            // Uses the same matching rule as checkIfUserExist. For example, new contacts that both
            // have userId -1 but different emails are kept as two entries, while two entries with
            // userId 42 count as the same member whatever their emails.
            for (i in addedParticipants.indices) {
                // compare if participants are the same.
                // compare its email address if the participant is new
                if (addedParticipants[i].userId == addedParticipant.userId) {
                    if (addedParticipants[i].userId == -1) {
                        if (addedParticipants[i].email == addedParticipant.email) {
                            isExist = true
                        }
                    } else {
                        isExist = true
                    }
                }
            }

            if (!isExist) {
                //check if added users exist on removedParticipants list
                // if so, remove them from it, then add the participant into the new participant list and the added participant list
                var removedParticipantPosition = checkIfUserExist(removedParticipants, addedParticipant)
                // A member who was queued for removal and is picked again comes off the removal
                // queue, and is still appended to newParticipants.
                if (removedParticipantPosition > -1) {
                    removedParticipants.removeAt(removedParticipantPosition)
                }
                newParticipants.add(addedParticipant)
                addedParticipants.add(addedParticipant)
            }
        }
    }

    override fun setAdmin(setAdmin: Boolean) {
        // The admin flag is changed on the object in addedParticipants. Moving it between the
        // admin and revoke queues depends on Participant equality, and turning admin on twice
        // queues it twice.
        val participantPosition = checkIfUserExist(addedParticipants, selectedParticipant)
        if (participantPosition > -1) {
            addedParticipants.get(participantPosition).teamAdmin = setAdmin
            if (setAdmin) {
                revokedParticipants.remove(addedParticipants.get(participantPosition))
                adminedParticipants.add(addedParticipants.get(participantPosition))
            } else {
                adminedParticipants.remove(addedParticipants.get(participantPosition))
                revokedParticipants.add(addedParticipants.get(participantPosition))
            }
        }
    }

    override fun removeMemberFromParticipantsList() {
        var participantPosition = checkIfUserExist(addedParticipants, selectedParticipant)
        // Removes the participant from every staged list. Only originals go into
        // removedParticipants, so a contact picked but never saved causes no server call.
        if (participantPosition > -1) {
            addedParticipants.removeAt(participantPosition)
        }
        participantPosition = checkIfUserExist(originalParticipants, selectedParticipant)
        if (participantPosition > -1) {
            removedParticipants.add(originalParticipants.get(participantPosition))
        }
        participantPosition = checkIfUserExist(newParticipants, selectedParticipant)
        if (participantPosition > -1) {
            newParticipants.removeAt(participantPosition)
        }
        participantPosition = checkIfUserExist(adminedParticipants, selectedParticipant)
        if (participantPosition > -1) {
            adminedParticipants.removeAt(participantPosition)
        }
        participantPosition = checkIfUserExist(revokedParticipants, selectedParticipant)
        if (participantPosition > -1) {
            revokedParticipants.removeAt(participantPosition)
        }
    }

    override fun addParticipantsToTeam() {
        // Create mode passes instant=true to the refresh indicator, and edit mode does not.
        if (activityType == TeamAddUserActivity.TYPE_EDIT) {
            view?.showRefreshing(true, false)
        } else {
            view?.showRefreshing(true, true)
        }

        // Each flatMap stage is subscribed once for every item the stage before it emits. If the
        // removal stage emits one item per removed member, two removals make the admin and revoke
        // stages run twice. An error stops the later stages and skips onComplete, so
        // moveToNextActivity runs only after every stage has completed.
        disposable.add(addMembersFlowable()
                .flatMap {
                    removeMembersFlowable()
                }.flatMap {
                    adminMembersFlowable()
                }.flatMap {
                    revokeMembersAdminFlowable()
                }.subscribe({ saved = true }, {
                    saved = false
                    handleErrors(it)
                }, {
                    view?.moveToNextActivity()
                    view?.showRefreshing(false, false)
                }))

    }


    private fun addMembersFlowable(): Flowable<Boolean> {
        // The list is read when this stage starts. An empty list emits true so that the later
        // stages still run.
        return Flowable.just(newParticipants)
                .flatMap {
                    if (it.size > 0)
                        teamRepository.addTeamMembers(team!!.organizationId, it)
                    else
                        Flowable.just(true)
                }
    }

    // An empty list emits a placeholder participant (userId -1) so the chain still emits once
    private fun removeMembersFlowable(): Flowable<Boolean> {
        return Flowable.just(removedParticipants)
                .flatMapIterable {
                    it
                }
                .defaultIfEmpty(Participant(-1))
                .flatMap {
                    if (it.userId == -1)
                        Flowable.just(true)
                    else
                        teamRepository.removeTeamMembers(it.peopleId)
                }
    }

    private fun adminMembersFlowable(): Flowable<Boolean> {
        return Flowable.just(adminedParticipants)
                .flatMapIterable {
                    it
                }
                .defaultIfEmpty(Participant(-1))
                .flatMap {
                    if (it.userId == -1)
                        Flowable.just(true)
                    else
                        teamRepository.setTeamAdmin(team!!.organizationId, it.userId)
                }
    }

    private fun revokeMembersAdminFlowable(): Flowable<Boolean> {
        return Flowable.just(revokedParticipants)
                .flatMapIterable {
                    it
                }
                .defaultIfEmpty(Participant(-1))
                .flatMap {
                    if (it.userId == -1)
                        Flowable.just(true)
                    else
                        teamRepository.revokeTeamAdmin(team!!.organizationId, it.userId)
                }
    }

    private fun handleErrors(t: Throwable) {
        // Network failures pass on the server's code and detail. Any other error uses code -999
        // and fixed text. Both paths hide the refresh indicator.
        if (t is VolleyNetworkException) {
            view?.showError(t.code, "Error on updating team member.", t.detail)
        } else {
            view?.showError(-999, "Error on updating team member.", "Error occurred while update team members")
        }
        view?.showRefreshing(false, false)
    }

    // Participants with userId -1 are matched by email address instead
    private fun checkIfUserExist(participants: ArrayList<Participant>, participant: Participant): Int {
        // Returns the index of the first match, or -1 if there is none. For example, with the list
        // [userId 42, userId -1 with email a@x], a participant with userId -1 and email a@x gives
        // 1, and one with userId -1 and email b@x gives -1.
        for (i in participants.indices) {
            if (participants.get(i).userId == participant.userId) {
                if (participants.get(i).userId != -1) {
                    return i
                } else {
                    if (participants.get(i).email == participant.email) {
                        return i
                    }
                }
            }
        }
        return -1
    }

}

/*
 * Backs the team detail screen: the team arrives as a parcelable intent extra, then each load or
 * update method sends that team's organization id, or the team itself, to a repository, updates
 * local state on success and reports to the attached view. The subscription container is created
 * in onViewAttached, so a view must be attached before any load or update call, and it is cleared
 * on detach. Every subscription error goes through one handler that shows an error and hides the
 * spinner. The member list is held here and handed out by reference.
 */
package prilatia.net.optixapp.teams.ui

import android.content.Intent
import android.net.Uri
import io.reactivex.disposables.CompositeDisposable
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.dataModels.MemberPlan
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.payments.PaymentRepository
import prilatia.net.optixapp.services.ImageUploadService
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.PhotoUtil

class TeamOverviewDetailViewModel(
    private val app: PrilatiaApplication,
    val teamRepository: TeamRepository,
    val paymentRepository: PaymentRepository
) : TeamOverviewDetailLifecycle.ViewModel {

    private var team: Organization? = null
    private val members = ArrayList<User>()
    private var logoUri: Uri? = null

    private var view: TeamOverviewDetailLifecycle.View? = null

    /**
     * Created only in onViewAttached; reading it before the first attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var disposable: CompositeDisposable

    override fun initState(intent: Intent?) {
        if(intent == null){
            return
        }

        // A missing extras bundle or a missing "team" key leaves the current team unchanged,
        // including one given through setTeam.
        with(intent.extras){
            if (this != null && containsKey("team")){
                team = getParcelable("team")
            }
        }
    }

    override fun onViewAttached(callback: Lifecycle.View) {
        this.view = callback as TeamOverviewDetailLifecycle.View
        disposable = CompositeDisposable()
    }

    override fun onViewDetached() {
        disposable.clear()
        this.view = null
    }

    override fun getTeam(): Organization? {
        return team
    }

    override fun setTeam(team: Organization){
        this.team = team
    }

    override fun getMembers(): ArrayList<User> {
        return members
    }

    override fun getCardsForOrganization() {
        // Both a view and a team are needed, so a screen opened without a team loads no card.
        if (view != null && team != null) {
            view?.showRefreshing(true, false)
            disposable.add(paymentRepository.getCard(team!!.organizationId, -1).subscribe({ cardRes ->
                view?.showRefreshing(false, false)
                if (cardRes.cards.isEmpty()) {
                        view?.setPaymentMethod(null)
                    }
                else {
                    // Each card flagged as default is passed to the view in list order; if the
                    // list is non-empty but none is flagged, setPaymentMethod is not called at
                    // all.
                    for(it in cardRes.cards.indices.filter{cardRes.cards[it].defaultCard })
                        view?.setPaymentMethod(cardRes.cards[it])
                }
            }, { t ->
                handleErrors(t)
            }, {
                view?.showRefreshing(false, false)
            }))
        }
    }

    override fun getTeamDetail() {
        if (view != null || team != null) {
            view?.showRefreshing(true, false)
            disposable.add(teamRepository.getTeamDetail(team!!.organizationId).subscribe({ orgDetail ->
                view?.showRefreshing(false, false)
                // Only the first membership is shown; a null or empty list leaves the privacy
                // details as they were, with the spinner already hidden.
                orgDetail.memberShips?.firstOrNull()?.let { view?.setPrivacyDetails(it) }
            }, { t ->
                handleErrors(t)
            }))
        }
    }

    override fun getTeamMember() {
        if (view != null || team != null) {
            view?.showRefreshing(true, false)
            disposable.add(teamRepository.getTeamMember(team!!.organizationId).subscribe({ teamMember ->
                members.clear()
                // The list is refilled in place rather than replaced, so a caller holding the
                // reference from getMembers sees the new members, and memberSize is set to the
                // fetched count.
                members.addAll(teamMember)
                team!!.memberSize = teamMember.size
                // Here the spinner is hidden only by the completion callback, not on success.
                view?.setUserList()
            }, { t ->
                handleErrors(t)
            }, { view?.showRefreshing(false, false) }))
        }
    }

    override fun updateTeamMembership(listOnDirectory: Boolean) {
        view?.showRefreshing(true, false)
        disposable.add(teamRepository.updateTeamMembership(team!!.organizationId, listOnDirectory).subscribe({ update ->
            view?.showRefreshing(false, false)
        }, { t ->
            handleErrors(t)
        }))
    }

    override fun getTeamPlans() {
        if (view != null || team != null) {
            view?.showRefreshing(true, false)

            disposable.add(teamRepository.getTeamPlans(team!!.organizationId).subscribe({ plans ->
                val removed = ArrayList<MemberPlan>()
                for (i in 0 until plans.size) {
                    // The list named removed collects the plans that pass this test: for plans
                    // with (parentId -1, status 1), (parentId 4, status 1) and (parentId -1,
                    // status 3), only the first reaches setTeamPlans.
                    if (plans[i].parentId == -1 && plans[i].status != 3) {
                        removed.add(plans[i])
                    }
                }
                view?.setTeamPlans(removed)
            }, { t ->
                handleErrors(t)
            }, { view?.showRefreshing(false, false) }))
        }
    }

    override fun deleteTeam() {
        if (view != null || team != null) {
            view?.showRefreshing(true, false)

            disposable.add(teamRepository.deleteTeam(team!!.organizationId).subscribe({
                view?.teamDeleted()
            }, { t ->
                handleErrors(t)
            }, { view?.showRefreshing(false, false) }))
        }
    }

    override fun setTeamLogo(uri: Uri) {
        if (view != null || team != null) {
            view?.showRefreshing(true, false)

            this.logoUri = uri

            try {
                // The requested size is 1280 by 1280 (640 * 2); a null result ends the method
                // before any upload.
                val bitmap = PhotoUtil.decodeSampledBitmapFromUri(app, uri, 640 * 2, 640 * 2) ?: return

                disposable.add(teamRepository.setTeamLogo(team!!.organizationId, bitmap).subscribe({ logoDate ->
                    logoUri?.let { ImageUploadService.deleteImage(it) }
                    // deleteImage is called on logoUri in both the success and the error callback;
                    // on success the team's logo also takes the returned value.
                    team!!.logo = logoDate
                }, { t ->
                    logoUri?.let { ImageUploadService.deleteImage(it) }
                    handleErrors(t)
                }, { view?.showRefreshing(false, false) }))
            } catch (e: Exception) {
                return
            }
        }
    }

    override fun updateProfileDetail(text: String, dialogType: Int) {
        if (view != null || team != null) {
            view?.showRefreshing(true, true)

            // The dialog type tells which team field was edited
            when {
                dialogType == 7 -> team!!.name = text
                dialogType == 8 -> team!!.website = text
                dialogType == 9 -> team!!.twitter = text
                dialogType == 10 -> team!!.profile = text
                dialogType == 11 -> team!!.industry = text
                dialogType == 12 -> team!!.headquarter = text
            }

            // The whole team is sent, so a dialogType outside 7 to 12 still sends an update with
            // no field changed; 9 with "@team" would first set twitter to "@team".
            disposable.add(this.teamRepository.updateTeam(team!!).subscribe({
                view?.updateTeamDetails()
            }, { t ->
                handleErrors(t)
            }, { view?.showRefreshing(false, false) }))
        }
    }

    override fun updateSpecialty(specialtyList: ArrayList<String>) {
        if (view != null || team != null) {
            view?.showRefreshing(true, true)

            team?.specialties = specialtyList

            disposable.add(this.teamRepository.updateTeam(team!!).subscribe({
                // The team already holds the new list, which was set before the request, so the
                // rebuilt layout shows it.
                view?.buildFieldFlexLayout(team)
            }, { t ->
                handleErrors(t)
            }, { view?.showRefreshing(false, false) }))
        }
    }

    private fun handleErrors(t: Throwable) {
        if (t is VolleyNetworkException) {
            // Network errors pass their own code, message and detail; any other throwable shows
            // fixed text with code -999.
            view?.showError(t.code, t.errorMessage, t.detail)
        } else {
            view?.showError(-999,"Error on searching team detail","Error occurred while searching for team details")
        }
        // The spinner is hidden here because in RxJava an error ends the stream without reaching
        // the completion callbacks.
        view?.showRefreshing(false, false)
    }
}

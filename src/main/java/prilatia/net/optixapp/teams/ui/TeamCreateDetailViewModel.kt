/*
 * Holds the team being created and sends create and delete requests to the repository, reporting
 * progress and errors back to the attached view. The view must attach first, because that creates
 * the disposable container the requests are added to. Detaching disposes pending subscriptions so
 * no callback reaches a view that is gone, while the team itself is kept across reattachment.
 */
package prilatia.net.optixapp.teams.ui

import io.reactivex.disposables.CompositeDisposable

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.utilities.Lifecycle

/**
 * View model that helps create teams
 *
 */
class TeamCreateDetailViewModel(private val app: PrilatiaApplication, private val teamRepository: TeamRepository) : TeamCreateDetailLifecycle.ViewModel {
    /**
     * Created anew on every attach and cleared on detach, so createTeam and deleteTeam must only
     * run while a view is attached.
     */
    private lateinit var disposable: CompositeDisposable
    private var view: TeamCreateDetailLifecycle.View? = null
    private var team: Organization = Organization(-1)

    override fun onViewAttached(callback: Lifecycle.View) {
        view = callback as TeamCreateDetailLifecycle.View
        disposable = CompositeDisposable()
    }

    override fun onViewDetached() {
        disposable.clear()
        view = null
    }

    override fun getTeam(): Organization = team

    override fun setTeamName(name: String) {
        team.name = name
    }

    override fun createTeam() {
        view?.showRefreshing(true, false)
        // On success the returned organization replaces the local team, so a later deleteTeam uses
        // the id it was given on creation.
        disposable.add(
            teamRepository.addTeam(team.name!!, APIAuthService.getAuthenticatedUser(app))
                .subscribe(
                    { organization ->
                        team = organization
                        view?.teamAdded()
                    },
                    { handleErrors(it) },
                    { view?.showRefreshing(false, false) }
                )
        )
    }

    override fun deleteTeam() {
        view?.showRefreshing(true, false)
        disposable.add(
            teamRepository.deleteTeam(team.organizationId)
                .subscribe(
                    {},
                    { handleErrors(it) },
                    { view?.showRefreshing(false, false) }
                )
        )
    }

    /**
     * The completion callback does not run after an error, so the spinner is hidden here instead.
     */
    private fun handleErrors(t: Throwable) {
        if (t is VolleyNetworkException) {
            view?.showError(t.code, t.errorMessage!!, t.detail!!)
        } else {
            view?.showError(-999, "Error on creating team", "Error occurred while creating team")
        }
        view?.showRefreshing(false, false)
    }

}

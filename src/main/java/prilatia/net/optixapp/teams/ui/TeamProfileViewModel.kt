/*
 * Fetches one organization by the teamId given at construction and passes it to the attached view.
 * Attaching starts the load, and detaching drops the view and clears pending subscriptions.
 */
package prilatia.net.optixapp.teams.ui

import io.reactivex.disposables.CompositeDisposable
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.rx.observeOnMain

class TeamProfileViewModel(
        private val repo: UserRepository,
        private val teamId: Int
) : TeamProfileLifecycle.ViewModel {

    private var view: TeamProfileLifecycle.View? = null
    /**
     * Created once per instance; clear keeps it usable, so later attaches add to the same
     * container.
     */
    private val disposable = CompositeDisposable()

    override fun onViewAttached(callback: Lifecycle.View) {
        view = callback as TeamProfileLifecycle.View
        // Each attach starts a new request, so every time the view reattaches the profile is
        // fetched again.
        loadTeamProfile()
    }

    override fun onViewDetached() {
        view = null
        disposable.clear()
    }


    override fun loadTeamProfile() {
        disposable.add(repo.getOrganization(teamId).observeOnMain()
            .subscribe( {
                view?.showTeamProfile(it)
            }, {
                view?.showError(it)
            }))
    }


}

/*
 * Drives the team directory screen: attaching a view immediately starts a load, the repository's
 * team directory or error is pushed to that view, and detaching clears pending subscriptions and
 * drops the view so later results reach nothing.
 */
package prilatia.net.optixapp.teams.ui

import io.reactivex.disposables.CompositeDisposable
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.rx.RxUtils

class TeamDirectoryViewModel(private val teamRepository: TeamRepository) : TeamDirectoryLifeCycle.ViewModel {

    private var view: TeamDirectoryLifeCycle.View? = null
    private var disposable: CompositeDisposable = CompositeDisposable()

    override fun onViewAttached(callback: Lifecycle.View) {
        // A view of any other type fails this cast with a ClassCastException.
        this.view = callback as TeamDirectoryLifeCycle.View
        loadTeams()
    }

    override fun onViewDetached() {
        RxUtils.clear(disposable)
        this.view = null
    }

    override fun loadTeams() {
        // The spinner is cleared on both the success and the error path.
        view?.showRefreshing(true)

        disposable.add(teamRepository.getTeamDirectory().subscribe({ teamDirectory ->
            view?.showRefreshing(false)
            view?.showListOfTeamsList(teamDirectory)
        }, { t ->
            view?.showRefreshing(false)
            view?.showErrorMessage(t)
        }))
    }
}

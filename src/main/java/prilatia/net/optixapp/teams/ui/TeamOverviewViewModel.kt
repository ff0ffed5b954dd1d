/*
 * Loads the user's organizations from the team repository and passes the results, errors and
 * refresh state to whichever view is attached. onViewAttached must run before getUserOrganizations
 * because it creates the disposable container, which detaching clears.
 */
package prilatia.net.optixapp.teams.ui

import io.reactivex.disposables.CompositeDisposable
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.utilities.Lifecycle

class TeamOverviewViewModel(private val app: PrilatiaApplication, private val teamRepository: TeamRepository) : TeamOverviewLifecycle.ViewModel {

    private var view: TeamOverviewLifecycle.View? = null
    private lateinit var disposable: CompositeDisposable

    override fun onViewAttached(callback: Lifecycle.View) {
        // The cast throws if the attached view does not implement the team overview View.
        view = callback as TeamOverviewLifecycle.View
        disposable = CompositeDisposable()
    }
    override fun onViewDetached() {
        disposable.clear()
        view = null
    }

    override fun getUserOrganizations() {
        view?.showRefreshing(true, false)
        disposable.add(teamRepository.getUserOrganizations(false)
                .subscribe({
                    view?.showOrganizations(ArrayList(it))
                }, {
                    handleErrors(it)
                }, {
                    // Runs only when the stream completes, because an error ends it without this
                    // callback, so handleErrors hides the indicator itself.
                    view?.showRefreshing(false, false)
                }))
    }

    private fun handleErrors(t: Throwable) {
        if (t is VolleyNetworkException) view?.showError(t.code, t.errorMessage, t.detail)
        else view?.showError(-999, "Error on searching team", "Error occurred while searching for team details")
        view?.showRefreshing(false, false)
    }
}

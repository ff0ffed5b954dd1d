/*
 * Loads the member list from ConnectRepository and delivers it to whichever view is attached at
 * the moment. Every load is kept in one CompositeDisposable, which is cleared on detach or when
 * the fragment asks for it. The view reference is nullable, so results that arrive after detaching
 * are dropped.
 */
package prilatia.net.optixapp.connect.directory

import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import prilatia.net.optixapp.connect.data.ConnectRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.rx.RxUtils

class DirectoryListViewModel
@Inject
constructor(
        private val connectRepository: ConnectRepository
) : DirectoryLifeCycle.ViewModel {

    private var view: DirectoryLifeCycle.View? = null
    // Holds every subscription started by loadMembers; the property is never reassigned in this
    // class.
    private var subscription: CompositeDisposable = CompositeDisposable()

    override fun onViewAttached(callback: Lifecycle.View) {
        // The cast throws ClassCastException if the callback is not a DirectoryLifeCycle.View.
        this.view = callback as DirectoryLifeCycle.View
    }

    override fun onViewDetached() {
        RxUtils.clear(this.subscription)
        this.view = null
    }

    override fun loadMembers() {
        // The spinner is shown before subscribing, and both the success and the error path turn it
        // off again.
        view?.showRefreshing(true)

        subscription.add(
                connectRepository.listMembers()
                        .subscribe(
                                {
                                    // The list is copied so the view can remove entries without
                                    // touching the list the repository emitted.
                                    val items: MutableList<Member> = ArrayList(it)
                                    view?.showListOfMembers(items)
                                    view?.showRefreshing(false)
                                },
                                {
                                    view?.showErrorMessage(it)
                                    view?.showRefreshing(false)
                                }
                        )
        )
    }

    override fun clearDisposable() {
        RxUtils.clear(subscription)
    }
}

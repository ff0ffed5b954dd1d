package prilatia.net.optixapp.connect.directory

import prilatia.net.optixapp.utilities.Lifecycle

interface DirectoryLifeCycle {
    /**
     * The view model of the member directory list: it loads the members and keeps the
     * subscriptions of those loads.
     */
    interface ViewModel : Lifecycle.ViewModel {
        fun loadMembers()

        /**
         * Drops running loads without detaching the view.
         */
        fun clearDisposable()
    }

    interface View : Lifecycle.View {
        fun showListOfMembers(members: MutableList<Member>)

        /**
         * True while a load runs, false once it has ended either way.
         */
        fun showRefreshing(refreshing: Boolean)

        fun showErrorMessage(t: Throwable)
    }
}

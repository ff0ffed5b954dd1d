/*
 * Contract between the flex search screen and its view model. The view draws chips, suggestions,
 * loading and errors, while the view model holds the chip list and search type taken from the
 * launching intent, which may be null, and handles search and list edits.
 */
package prilatia.net.optixapp.teams.ui

import android.content.Intent
import prilatia.net.optixapp.utilities.Lifecycle

interface FlexSearchLifecycle {

    interface View : Lifecycle.View {
        fun buildFlexLayout(optionsArrayList: ArrayList<String>)
        fun showSuggestions(suggestions: MutableList<String>)
        fun showRefreshing(refreshing: Boolean, animation: Boolean)
        fun showError(code: Int, message: String, detail: String)
    }

    interface ViewModel : Lifecycle.ViewModel {
        fun getGivenChips(): ArrayList<String>
        fun getSearchType(): Int
        fun search(filter: String)
        fun removeFromList(title: String)
        fun addToList(title: String)
        fun initState(intent: Intent?)
    }
}

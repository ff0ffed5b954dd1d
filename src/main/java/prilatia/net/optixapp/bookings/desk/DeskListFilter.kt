/*
 * Filters a DeskSelectionAdapter's desks by availability title, ignoring case. The adapter's items
 * are kept as originals, and every pass searches originals rather than the list on screen.
 * Publishing writes the matches back into adapter.items and refreshes the list. After the adapter
 * receives a new full list, resetState must be called, or filtering keeps using the old snapshot.
 */
package prilatia.net.optixapp.bookings.desk

import android.widget.Filter

import prilatia.net.optixapp.bookings.model.AvailableResourceListItem

internal class DeskListFilter(private val adapter: MultiDeskSelectionActivity.DeskSelectionAdapter) {

    private var originals = adapter.items

    /**
     * Each access creates a new FilterImpl.
     */
    val filter: FilterImpl
        get() = FilterImpl()

    fun resetState() {
        originals = adapter.items
    }

    fun originals() = originals

    inner class FilterImpl : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val query = constraint.toString()
            val results = FilterResults()

            if (query.isEmpty())
                // null means "no filter", so publishResults falls back to originals.
                results.values = null
            else {
                results.values = originals.filter {
                    // A null title never matches; the query "desk" matches "Window Desk".
                    it.availability.title?.lowercase()?.contains(query.lowercase()) ?: false
                }.toList()
            }
            return results
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            val rawResults = (results?.values as List<AvailableResourceListItem>?)
            // If there are no filtered values, the full original list is restored.
            adapter.items = rawResults ?: originals
            adapter.notifyDataSetChanged()
        }
    }
}

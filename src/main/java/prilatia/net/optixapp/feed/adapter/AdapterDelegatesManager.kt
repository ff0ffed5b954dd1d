/*
 * Keeps the registered delegates, keyed by view type, and routes RecyclerView adapter calls to
 * them. getItemViewType finds which delegate claims a position and returns its key. That key comes
 * back as viewType in onCreateViewHolder and as holder.itemViewType in onBindViewHolder, so
 * delegates must be registered before the adapter asks for types.
 */
package prilatia.net.optixapp.feed.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

class AdapterDelegatesManager {

    /**
     * Insertion order is kept, so if two delegates claim the same position, the one registered
     * first wins in getItemViewType.
     */
    private val delegates = LinkedHashMap<Int, FeedAdapterDelegate>()

    fun addDelegate(pair: Pair<Int, FeedAdapterDelegate>) {
        // A duplicate key throws instead of silently replacing the earlier delegate.
        if (delegates.containsKey(pair.first)) {
            throw IllegalArgumentException("This delegate is already registered for the view type ${pair.first}")
        }
        delegates.put(pair.first, pair.second)
    }

    fun removeDelegate(delegate: FeedAdapterDelegate): Boolean {
        if (delegates.containsValue(delegate)) {
            // Removes the first entry holding this delegate and returns true; an unregistered
            // delegate returns false without touching the map.
            return delegates.values.remove(delegate)
        }
        return false
    }

    fun getItemViewType(position: Int): Int {
        for ((key, value) in delegates) {
            if (value.isForViewType(position))
                return key
        }
        throw IllegalArgumentException("No delegate matches item at position $position in data source.")
    }

    fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return getDelegateOrThrow(viewType).onCreateViewHolder(parent)
    }

    fun onBindViewHolder(holder: RecyclerView.ViewHolder?,
                         position: Int,
                         payload: List<Any>) {
        // A null holder is skipped without error.
        if (holder != null) {
            getDelegateOrThrow(holder.itemViewType).onBindViewHolder(holder, position, payload)
        }
    }

    fun getDelegates(): Map<Int, FeedAdapterDelegate> {
        // Returns a copy, so callers cannot change the registry through it.
        return delegates.toMap()
    }

    fun getDelegateOrThrow(viewType: Int): FeedAdapterDelegate {
        return delegates[viewType]
                ?: throw IllegalArgumentException("No delegate matches item type of $viewType")
    }

}

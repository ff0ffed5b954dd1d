/*
 * Shows pulsing placeholder rows while home page content loads, one row per LoadingItem. Only the
 * list size is read, never the items' contents. One item gets the large holder with a single
 * loader; any other count gets the standard holder with three. Binding starts the refresh
 * animation on each loader.
 */
package prilatia.net.optixapp.homepage.ui.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import prilatia.net.optixapp.R
import prilatia.net.optixapp.homepage.model.LoadingItem
import prilatia.net.optixapp.homepage.ui.GroupItemRecyclerView.GroupAdapterDelegate
import prilatia.net.optixapp.widgets.pulseLoader.PulseLoaderLayout

open class LoadingGroupItemAdapterDelegate(private val items: List<LoadingItem>) : GroupAdapterDelegate() {
    override fun itemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)

        // For example, a list of one item gives LargeLoadingViewHolder, while two items give two
        // LoadingViewHolder rows.
        return if (itemCount() == 1) {
            val view = layoutInflater.inflate(R.layout.list_item_homepage_large_loading, parent, false)
            LargeLoadingViewHolder(view)
        } else {
            val view = layoutInflater.inflate(R.layout.list_item_homepage_loading, parent, false)
            LoadingViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        // The branch is chosen by holder type. A null holder or any other type matches no branch
        // and nothing starts.
        when (holder) {
            is LargeLoadingViewHolder -> holder.titleTextView.startRefreshing()
            is LoadingViewHolder -> {
                // All three loaders start together, so the title and both item placeholders pulse
                // at once.
                holder.titleTextView.startRefreshing()
                holder.loadingTitleTextView.startRefreshing()
                holder.loadingSubTitleTextView.startRefreshing()
            }
        }

    }

    class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The generic findViewById infers PulseLoaderLayout from the declared property type.
         */
        val titleTextView: PulseLoaderLayout = itemView.findViewById(R.id.titleLoaderView)
        val loadingTitleTextView: PulseLoaderLayout = itemView.findViewById(R.id.loadingItemTitleLoaderView)
        val loadingSubTitleTextView: PulseLoaderLayout = itemView.findViewById(R.id.loadingItemSubTitleLoaderView)
    }

    class LargeLoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Shares the titleLoaderView id with the standard holder but holds only that one loader.
         */
        val titleTextView: PulseLoaderLayout = itemView.findViewById(R.id.titleLoaderView)
    }
}

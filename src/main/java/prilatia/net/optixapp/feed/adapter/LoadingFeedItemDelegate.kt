/*
 * Renders placeholder rows for feed positions that hold a LoadingFeedItem. isForViewType claims
 * those positions, and onCreateViewHolder inflates the loading layout. onBindViewHolder fetches
 * the item again and starts the three pulse loaders only when the item's flag asks for it.
 */
package prilatia.net.optixapp.feed.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import prilatia.net.optixapp.R
import prilatia.net.optixapp.feed.model.FeedAdapterModel
import prilatia.net.optixapp.feed.model.LoadingFeedItem
import prilatia.net.optixapp.widgets.CircleImageView
import prilatia.net.optixapp.widgets.pulseLoader.PulseLoaderLayout

class LoadingFeedItemDelegate(feed: FeedAdapterModel, context: Context) : FeedAdapterDelegate(feed) {
    /**
     * Built once from the constructor's context and reused for every holder this delegate
     * inflates.
     */
    val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun isForViewType(position: Int) = itemAt(position) is LoadingFeedItem

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        // With attachToRoot false, RecyclerView attaches the row itself, and parent only supplies
        // layout params.
        val view: View = inflater.inflate(R.layout.feed_list_item_loading, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        // Smart cast to this delegate's ViewHolder; any other holder type throws
        // ClassCastException here.
        holder as ViewHolder
        val item = itemAt(position) as LoadingFeedItem
        // When the flag is false, binding leaves the loaders untouched rather than stopping them.
        if (item.showLoadingAnimation) {
            holder.titleTextView.startRefreshing()
            holder.loaderTextView1.startRefreshing()
            holder.loaderTextView2.startRefreshing()
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView : CircleImageView = itemView.findViewById<CircleImageView>(R.id.avatarImageView)
        val titleTextView : PulseLoaderLayout = itemView.findViewById<PulseLoaderLayout>(R.id.titleLoaderView)
        val loaderTextView1 : PulseLoaderLayout = itemView.findViewById<PulseLoaderLayout>(R.id.textLine1LoaderView)
        val loaderTextView2 : PulseLoaderLayout = itemView.findViewById<PulseLoaderLayout>(R.id.textLine2LoaderView)
    }
}

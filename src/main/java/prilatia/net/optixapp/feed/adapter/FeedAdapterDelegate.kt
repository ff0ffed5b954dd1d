/*
 * Base for the per-view-type delegates. Each one reads rows by position from the shared
 * FeedAdapterModel, and subclasses create holders, bind them and claim positions through
 * isForViewType.
 */
package prilatia.net.optixapp.feed.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import prilatia.net.optixapp.feed.model.FeedAdapterModel
import prilatia.net.optixapp.feed.model.FeedItem

abstract class FeedAdapterDelegate(private val feed: FeedAdapterModel) {
    fun itemAt(position: Int): FeedItem = feed.feedItems[position]

    abstract fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder
    abstract fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>)
    abstract fun isForViewType(position: Int): Boolean
}

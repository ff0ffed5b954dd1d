/*
 * Renders the footer row of the feed: it claims any position whose item is a FooterFeedItem and
 * inflates the footer layout for it. The class is open and its binding can be overridden, so a
 * subclass can fill the title view that ViewHolder looks up.
 */
package prilatia.net.optixapp.feed.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import prilatia.net.optixapp.R
import prilatia.net.optixapp.feed.model.FeedAdapterModel
import prilatia.net.optixapp.feed.model.FooterFeedItem
import prilatia.net.optixapp.utilities.findTextView

open class FooterFeedItemDelegate(feed: FeedAdapterModel,
                             val context: Context)
    : FeedAdapterDelegate(feed) {

    val inflater = LayoutInflater.from(context)

    override fun isForViewType(position: Int) = itemAt(position) is FooterFeedItem

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.feed_list_item_footer, parent, false)
        return ViewHolder(view)
    }

    /**
     * Both casts rely on the adapter passing only holders made by this delegate's
     * onCreateViewHolder and only positions that isForViewType accepted; anything else throws
     * ClassCastException.
     */
    open override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        val viewHolder = holder as ViewHolder
        val feedItem = itemAt(position) as FooterFeedItem
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView = itemView.findTextView(R.id.titleTextView)
    }
}

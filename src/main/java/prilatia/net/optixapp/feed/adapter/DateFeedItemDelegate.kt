/*
 * Feed delegate for date separator rows. It claims positions holding a DateFeedItem and shows one
 * line of text from getDateDifference, which takes the context. The class is open, so subclasses
 * can change which rows it takes and how it binds them.
 */
package prilatia.net.optixapp.feed.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import prilatia.net.optixapp.R
import prilatia.net.optixapp.feed.model.DateFeedItem
import prilatia.net.optixapp.feed.model.FeedAdapterModel
import prilatia.net.optixapp.utilities.findTextView

open class DateFeedItemDelegate(feed: FeedAdapterModel, val context: Context) : FeedAdapterDelegate(feed) {
    /**
     * Created once and reused for every holder this delegate inflates.
     */
    val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun isForViewType(position: Int): Boolean {
        val item = itemAt(position)
        return item is DateFeedItem
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val itemView = inflater.inflate(R.layout.feed_list_item_date, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        val viewHolder = holder as ViewHolder
        // The cast relies on isForViewType having sent only DateFeedItem positions here.
        val item = itemAt(position) as DateFeedItem

        viewHolder.titleTextView.text = item.getDateDifference(context)
    }

    /**
     * Nested rather than inner, so holders keep no reference to the delegate.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView = itemView.findTextView(R.id.titleTextView)
    }

}

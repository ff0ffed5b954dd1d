/*
 * Binds website entries in the feed by building on MessageFeedItemDelegate. It takes
 * WebsiteFeedItem positions, inflates the event row layout and lets the parent bind its shared
 * parts first. It then fills the backdrop, label, title and description from the item. Taps on the
 * content area send the item at the holder's current position to the optional clickListener.
 */
package prilatia.net.optixapp.feed.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import prilatia.net.optixapp.R
import prilatia.net.optixapp.feed.model.FeedAdapterModel
import prilatia.net.optixapp.feed.model.WebsiteClickListener
import prilatia.net.optixapp.feed.model.WebsiteFeedItem
import prilatia.net.optixapp.feed.setFeedBackground
import prilatia.net.optixapp.utilities.findImageView
import prilatia.net.optixapp.utilities.findTextView

class WebsiteFeedItemDelegate(
        feed: FeedAdapterModel,
        context: Context,
        userId: Int
) : MessageFeedItemDelegate(feed, context, userId) {

    var clickListener: WebsiteClickListener? = null

    override fun isForViewType(position: Int): Boolean = itemAt(position) is WebsiteFeedItem

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        // Website rows reuse the event row layout, so every view ID looked up in WebsiteViewHolder
        // must exist in that layout.
        val view = inflater.inflate(R.layout.feed_list_item_event, parent, false)
        return WebsiteViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        // The parent binds first, so the fields set below overwrite anything it wrote to the same
        // views. This works because WebsiteViewHolder extends the parent's ViewHolder.
        super.onBindViewHolder(holder, position, payloads)
        val item = itemAt(position) as WebsiteFeedItem
        val websiteViewHolder = holder as WebsiteViewHolder
        websiteViewHolder.backdropImageView.setFeedBackground(context, item.getImageUrl())
        // The localized website title string is passed to getWebsiteTitle, and the item decides
        // the final label text from it.
        websiteViewHolder.labelTextView.text = item.getWebsiteTitle(context.getString(R.string.FeedFragment_feed_item_website_title))
        websiteViewHolder.titleTextView.text = item.getTitle()
        websiteViewHolder.eventDescTextView.text = item.getDescription()
    }

    inner class WebsiteViewHolder(itemView: View) : MessageFeedItemDelegate.ViewHolder(itemView) {

        val contentLayout: View = itemView.findViewById(R.id.content)
        val titleTextView = itemView.findTextView(R.id.eventTitleTextView)
        val eventDescTextView = itemView.findTextView(R.id.eventDescTextView)
        val labelTextView: TextView = itemView.findTextView(R.id.labelTextView)
        val backdropImageView = itemView.findImageView(R.id.backdropImageView)

        init {
            contentLayout.setOnClickListener {
                // -1 means the holder has lost its adapter position, so the tap is dropped instead
                // of reading a missing item.
                if(adapterPosition == -1) return@setOnClickListener
                clickListener?.onWebsiteClicked(itemAt(adapterPosition) as WebsiteFeedItem)
            }
        }

    }
}

/*
 * Renders article feed items on top of MessageFeedItemDelegate. The parent's bind runs first, and
 * then the article's backdrop, label, title and description are written. The view holder extends
 * the parent's ViewHolder and uses the event layout. Taps on the content area send the article at
 * the holder's current position to clickListener, if one is set.
 */
package prilatia.net.optixapp.feed.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import prilatia.net.optixapp.R
import prilatia.net.optixapp.feed.setFeedBackground
import prilatia.net.optixapp.feed.model.ArticleClickListener
import prilatia.net.optixapp.feed.model.ArticleFeedItem
import prilatia.net.optixapp.feed.model.FeedAdapterModel
import prilatia.net.optixapp.utilities.findImageView
import prilatia.net.optixapp.utilities.findTextView

class ArticleFeedItemDelegate(feed: FeedAdapterModel,
                                context: Context,
                                userId: Int) : MessageFeedItemDelegate(feed, context, userId) {

    /**
     * While this is null, taps do nothing; it is read on every click, so it can be set or replaced
     * after binding.
     */
    var clickListener : ArticleClickListener? = null

    override fun isForViewType(position: Int): Boolean = itemAt(position) is ArticleFeedItem

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        // Uses the event item layout, which is why the view IDs below carry event names.
        val view = inflater.inflate(R.layout.feed_list_item_event, parent, false)
        return ArticleViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        // Runs the parent's binding first, so everything set below is written after it.
        super.onBindViewHolder(holder, position, payloads)

        // Both casts rely on isForViewType having routed only article items here; any other item
        // or holder type throws ClassCastException.
        val item = itemAt(position) as ArticleFeedItem
        val viewHolder = holder as ArticleViewHolder

        viewHolder.backdropImageView.setFeedBackground(context, item.getImageUrl())
        viewHolder.labelTextView.text = context.getString(R.string.FeedFragment_feed_item_article_title)

        viewHolder.titleTextView.text = item.getTitle()
        viewHolder.eventDescTextView.text = item.getDescription()
    }

    /**
     * This is an inner class, so the click handler can reach itemAt and clickListener on the
     * delegate.
     */
    inner class ArticleViewHolder(itemView: View) : MessageFeedItemDelegate.ViewHolder(itemView) {

        val contentLayout: View = itemView.findViewById(R.id.content)
        val titleTextView: TextView = findTextView(itemView, R.id.eventTitleTextView)
        val eventDescTextView: TextView = findTextView(itemView, R.id.eventDescTextView)
        val labelTextView: TextView = findTextView(itemView, R.id.labelTextView)
        val backdropImageView: ImageView = findImageView(itemView, R.id.backdropImageView)

        init {
            contentLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // While the holder has no adapter position, for example after its item was
                    // removed, the click is dropped.
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        // The item is looked up at click time from the current position, not
                        // captured at bind time.
                        clickListener?.onArticleClicked(itemAt(adapterPosition) as ArticleFeedItem)
                    }
                }
            })
        }
    }
}

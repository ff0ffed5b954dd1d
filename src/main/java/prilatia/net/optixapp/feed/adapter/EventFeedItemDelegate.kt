/*
 * Feed delegate for event rows, built on the message delegate. Binding runs the parent's message
 * binding first and then fills in the event backdrop, a fixed label, the title and the event time.
 * EventViewHolder extends the parent's holder, so the same holder can be passed to the parent
 * binding. A tap on the content area looks up the current item and passes it to clickListener.
 */
package prilatia.net.optixapp.feed.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import prilatia.net.optixapp.R
import prilatia.net.optixapp.feed.setFeedBackground
import prilatia.net.optixapp.feed.model.EventClickListener
import prilatia.net.optixapp.feed.model.EventFeedItem
import prilatia.net.optixapp.feed.model.FeedAdapterModel
import prilatia.net.optixapp.utilities.findImageView
import prilatia.net.optixapp.utilities.findTextView

class EventFeedItemDelegate(feed: FeedAdapterModel, context: Context, userId: Int) : MessageFeedItemDelegate(feed, context, userId) {

    override fun isForViewType(position: Int): Boolean {
        val item = itemAt(position)
        return item is EventFeedItem
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        // The event layout replaces the parent's, but the holder still extends the parent's holder
        // type.
        val itemView = inflater.inflate(R.layout.feed_list_item_event, parent, false)
        return EventViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        // The parent binds first, so the event-specific assignments below come after anything it
        // sets.
        super.onBindViewHolder(holder, position, payloads)
        val item = itemAt(position) as EventFeedItem
        val viewHolder = holder as EventViewHolder

        viewHolder.backdropImageView.setFeedBackground(context, item.getImageUrl())

        // The label is a fixed resource string, not taken from the item.
        viewHolder.labelTextView.text = context.getString(R.string.FeedFragment_feed_item_event_title)
        viewHolder.titleTextView.text = item.getTitle()
        viewHolder.eventDescTextView.text = item.getEventTimeString(context)
    }

    var clickListener: EventClickListener? = null

    /**
     * Inner, so the click handler can reach this delegate's clickListener and itemAt.
     */
    inner class EventViewHolder(itemView: View) : MessageFeedItemDelegate.ViewHolder(itemView) {

        val contentLayout: View = itemView.findViewById(R.id.content)
        val titleTextView = itemView.findTextView(R.id.eventTitleTextView)
        val eventDescTextView = itemView.findTextView(R.id.eventDescTextView)
        val labelTextView = itemView.findTextView(R.id.labelTextView)
        val backdropImageView = itemView.findImageView(R.id.backdropImageView)

        init {
            contentLayout.setOnClickListener {
                // The check skips taps while the holder has no adapter position, such as during
                // removal.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    // The item is read at tap time, not captured at bind, so it matches the row's
                    // current position.
                    clickListener?.onEventClicked(itemAt(adapterPosition) as EventFeedItem)
                }
            }
        }
    }
}

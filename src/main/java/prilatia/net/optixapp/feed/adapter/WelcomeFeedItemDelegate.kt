/*
 * Supplies the welcome card to a feed RecyclerView as one FeedAdapterDelegate: isForViewType
 * claims the positions whose itemAt result is a WelcomeFeedItem, onCreateViewHolder inflates the
 * welcome layout into a WelcomeViewHolder, and onBindViewHolder draws the item's image as the
 * backdrop. A tap on a row is turned back into the WelcomeFeedItem at the holder's current
 * position and handed to clickListener, which may stay null.
 */
package prilatia.net.optixapp.feed.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import prilatia.net.optixapp.R
import prilatia.net.optixapp.feed.setFeedBackground
import prilatia.net.optixapp.feed.model.FeedAdapterModel
import prilatia.net.optixapp.feed.model.WelcomeClickListener
import prilatia.net.optixapp.feed.model.WelcomeFeedItem
import prilatia.net.optixapp.utilities.findTextView

class WelcomeFeedItemDelegate(feed: FeedAdapterModel, val context: Context) : prilatia.net.optixapp.feed.adapter.FeedAdapterDelegate(feed) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    var clickListener: WelcomeClickListener? = null

    override fun isForViewType(position: Int): Boolean {
        return itemAt(position) is WelcomeFeedItem
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        // Passing parent with attachToRoot false applies the parent's layout params without adding
        // the view; RecyclerView attaches it itself.
        val view = inflater.inflate(R.layout.feed_list_item_welcome, parent, false)
        return WelcomeViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        // Both casts depend on isForViewType having routed only WelcomeFeedItem positions to this
        // delegate.
        val item = itemAt(position) as WelcomeFeedItem
        val viewHolder = holder as WelcomeViewHolder
        viewHolder.backdropImageView.setFeedBackground(context, item.image)
    }

    inner class WelcomeViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val titleTextView: TextView = itemView.findTextView(R.id.titleTextView)
        val labelTextView: TextView = itemView.findTextView(R.id.labelTextView)
        val backdropImageView: ImageView = itemView.findViewById(R.id.backdropImageView)

        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // adapterPosition is NO_POSITION while the row is being removed or not yet
                    // laid out, so the tap is dropped instead of looking up a stale index.
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        if (clickListener != null) {
                            val item = itemAt(adapterPosition) as WelcomeFeedItem
                            clickListener?.onWelcomeClicked(item)
                        }
                    }
                }
            })
        }

    }
}

/*
 * Feed delegate for the create-post row. It claims positions holding a CreatePostFeedItem and
 * shows the user's avatar. A tap anywhere on the row goes to clickListener.
 */
package prilatia.net.optixapp.feed.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import prilatia.net.optixapp.R
import prilatia.net.optixapp.feed.model.CreatePostFeedItem
import prilatia.net.optixapp.feed.model.FeedAdapterModel
import prilatia.net.optixapp.utilities.dpToPx
import prilatia.net.optixapp.utilities.loadUserAvatar

class CreatePostFeedItemDelegate(feed: FeedAdapterModel, private val context: Context) : FeedAdapterDelegate(feed) {

    /**
     * Converted to pixels once at construction and reused on every bind.
     */
    private val avatarImageSize = context.dpToPx(40f).toInt()
    var clickListener: View.OnClickListener? = null

    override fun isForViewType(position: Int): Boolean {
        val item = itemAt(position)
        return item is CreatePostFeedItem
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.feed_list_item_create_post, parent, false)
        return CreatePostViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        // Both casts rely on isForViewType having routed only CreatePostFeedItem positions to this
        // delegate.
        val item = itemAt(position) as CreatePostFeedItem
        val viewHolder = holder as CreatePostViewHolder

        viewHolder.avatarImageView.loadUserAvatar(item.avatarUrl, avatarImageSize)
    }

    inner class CreatePostViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarImageView: ImageView = itemView.findViewById(R.id.avatarImageView)

        init {
            // The listener is read at click time, so one set after holders exist still takes
            // effect. While it is null, taps are ignored.
            itemView.setOnClickListener { clickListener?.onClick(it) }
        }
    }

}

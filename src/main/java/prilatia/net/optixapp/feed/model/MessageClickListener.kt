/*
 * Callbacks a message feed row uses to report taps, passing the position and the message item.
 * onLinkClicked takes any FeedItem instead.
 */
package prilatia.net.optixapp.feed.model

import android.view.View

interface MessageClickListener : FeedActionListener {
    fun onLikeClicked(position: Int, messageItem: MessageFeedItem)

    fun onDeletePostClicked(position: Int, item: MessageFeedItem)

    fun onUserClicked(position: Int, feedItem: MessageFeedItem)

    fun onDetailClicked(position: Int, feedItem: MessageFeedItem, itemView: View)

    fun onLinkClicked(item:FeedItem)
}

/*
 * Contract between the feed-detail screen and its view model. The view model likes or deletes the
 * post and loads, pages, creates and deletes comments. The view receives the results through the
 * View callbacks.
 */
package prilatia.net.optixapp.feed.ui

import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.feed.model.FeedComment
import prilatia.net.optixapp.feed.model.MessageFeedItem
import prilatia.net.optixapp.utilities.Lifecycle

interface FeedDetailLifecycle {
    interface View : Lifecycle.View {

        fun showError(e: Throwable)

        fun showComments(comments: List<FeedComment>)

        fun addComments(comments: List<FeedComment>, loadLatest: Boolean)

        fun onPostDeleted()

        fun commentDeleted(position: Int)

        fun showRefreshing(refreshing: Boolean, animation: Boolean)

    }

    interface ViewModel : Lifecycle.ViewModel {

        fun likeFeed(postId: Int)
        fun unlikeFeed(postId: Int)
        fun loadOldComments()
        fun loadInitialComments()
        fun deletePost(item: MessageFeedItem)
        fun createComment(message: String)
        fun deleteComment(position: Int)
        val user: User?
        val position: Int
        val currentCommentCount: Int
        /**
         * Unlike currentCommentCount, the total is writable from outside.
         */
        var totalCommentCount: Int
        val feedItem: MessageFeedItem
    }
}

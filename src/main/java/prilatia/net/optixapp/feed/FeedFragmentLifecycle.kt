/*
 * Defines the two-way contract for the feed screen. The view model pushes placeholder rows, full
 * feeds, appended pages, errors and the refresh indicator state into View. The view answers
 * scroll-position queries and forwards user actions (refresh, paging, likes, booking cancellation,
 * post deletion, caching) to ViewModel.
 */
package prilatia.net.optixapp.feed

import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.feed.model.FeedItem
import prilatia.net.optixapp.feed.model.MessageFeedItem
import prilatia.net.optixapp.utilities.Lifecycle

interface FeedFragmentLifecycle {
    interface View : Lifecycle.View {
        fun showLoadingFeedItems(data: List<FeedItem>)
        /**
         * initialRefreshShown is false only for the first feed delivered after showLoadingFeeds,
         * or after construction with disableInitialLoading false.
         */
        fun showFeedItems(data: List<FeedItem>, initialRefreshShown: Boolean)
        fun addFeedItems(data: List<FeedItem>)
        fun checkIfPostFeedIsVisible(): Boolean
        fun getCurrentFeedPosition(): Int
        fun showError(e: Throwable)
        fun onPostDeleted(position: Int)
        fun showRefreshingTimelineItems(refreshing: Boolean)
    }

    interface ViewModel : Lifecycle.ViewModel {
        fun showLoadingFeeds()
        /**
         * With hideLoadingScreen true, the refresh indicator is switched off when the refresh
         * ends, on success or failure.
         */
        fun refreshFeed(delayTimeInSeconds: Long, hideLoadingScreen: Boolean = false)
        fun loadMoreFeedItems(lastShownItem: FeedItem?)
        fun likeFeed(position: Int, postId: Int)
        fun unlikeFeed(position: Int, postId: Int)
        fun cancelRoomBooking(bookingInfo: BookingInfo)
        fun deletePost(position: Int, item: MessageFeedItem)
        fun saveCachedFeed(feeds: List<FeedItem>)
    }
}

/*
 * Gives one entry point to feed data. Most calls pass straight to a FeedAPI built from the
 * Retrofit and AuthManager arguments, and some are wrapped in the threading helpers
 * withDefaultThreading or onNewThread. The venue id comes from VenueManager where the remote call
 * needs it. Paged feed reads always go to the network, while a separate snapshot for each location
 * is written and read through FeedMemoryCache. The post, delete-post and comment methods return
 * the remote Single as it is, so their subscribers choose the threads.
 */
package prilatia.net.optixapp.feed

import io.reactivex.Flowable
import io.reactivex.Single
import retrofit2.Retrofit
import prilatia.net.optixapp.feed.model.FeedComment
import prilatia.net.optixapp.feed.model.FeedItem
import prilatia.net.optixapp.feed.model.FooterFeedItem
import prilatia.net.optixapp.feed.model.LikedResponse
import prilatia.net.optixapp.feed.model.LikedUser
import prilatia.net.optixapp.feed.model.MessageFeedItem
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.utilities.rx.onNewThread
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueManager

class FeedRepository(
    retrofit: Retrofit,
    authManager: AuthManager,
    private val venueManager: VenueManager,
    private val memoryCache: FeedMemoryCache
) {

    /**
     * This is built from the constructor arguments, not passed in, so the remote side is fixed to
     * FeedAPI.
     */
    private val feedAPI: FeedRemoteStorage = FeedAPI(authManager, retrofit)

    fun getFeed(postId: Int): Single<FeedItem> {
        return feedAPI
            .getFeed(postId)
            .withDefaultThreading()
    }

    /**
     * Every call goes to the network. With the defaults it asks for 20 items with no timestamp
     * cursor.
     */
    fun getFeeds(locationId: Int, lastItemTimestamp: Long? = null, limit: Int = 20): Flowable<List<FeedItem>> {
        return feedAPI
            .getFeeds(locationId, lastItemTimestamp, limit)
            // An empty page is replaced by a single footer item
            .map { list ->
                if (list.isEmpty()) {
                    // The list is typed as FeedItem so the footer fits the result, and an empty
                    // response still yields one item.
                    arrayListOf<FeedItem>(FooterFeedItem())
                } else {
                    list
                }
            }
            .toFlowable()
            .onNewThread()
    }

    /**
     * The write happens right away, before the Flowable is built, which then just emits the same
     * list again.
     */
    fun saveCachedFeeds(locationId: Int, items: List<FeedItem>): Flowable<List<FeedItem>> {
        memoryCache.putCachedFeeds(locationId, items)
        return Flowable.just(items)
    }

    fun getCachedFeeds(locationId: Int): Flowable<List<FeedItem>> {
        // The Flowable emits nothing and completes whenever the cache's Maybe is empty.
        return memoryCache.getCachedFeeds(locationId).toFlowable()
    }

    fun clearFeedCache() {
        memoryCache.clearCache()
    }

    fun getLikes(postId: Int): Single<List<LikedUser>> {
        return feedAPI
            .getLikes(venueManager.getVenueId(), postId)
            .onNewThread()
    }

    fun likeFeed(postId: Int): Single<LikedResponse> {
        return feedAPI
            .likeFeed(postId)
            .withDefaultThreading()
    }

    fun unlikeFeed(postId: Int): Single<LikedResponse> {
        return feedAPI
            .unlikeFeed(postId)
            .withDefaultThreading()
    }

    fun createPost(
        message: String,
        locationIds: IntArray?,
        photo: String?
    ): Single<FeedItem> {
        return feedAPI.createPost(venueManager.getVenueId(), message, locationIds, photo)
    }

    /**
     * Only the item's postId is sent.
     */
    fun deletePost(item: MessageFeedItem): Single<Boolean> {
        return feedAPI.deletePost(item.postId)
    }

    fun listComments(postId: Int,
                     timeStamp: Int,
                     limit: Int,
                     fetchLatest: Boolean = false): Single<List<FeedComment>> {
        return feedAPI.listComments(postId, timeStamp, limit, fetchLatest)
    }

    fun createComment(postId: Int, message:  String): Single<FeedComment> {
        return feedAPI.createComment(postId, message)
    }

    fun deleteComment(commentId: Int): Single<Boolean> {
        return feedAPI.deleteComment(commentId)
    }
}

/*
 * Declares the remote feed operations, each returned as an RxJava Single. FeedRepository builds
 * FeedAPI as the implementation and sends all its network calls for posts, likes and comments
 * through this interface.
 */
package prilatia.net.optixapp.feed

import io.reactivex.Single
import prilatia.net.optixapp.feed.model.FeedComment
import prilatia.net.optixapp.feed.model.FeedItem
import prilatia.net.optixapp.feed.model.LikedResponse
import prilatia.net.optixapp.feed.model.LikedUser

interface FeedRemoteStorage {
    /**
     * lastItemTimestamp may be null. FeedRepository passes null by default.
     */
    fun getFeeds(locationId: Int, lastItemTimestamp: Long?, limit: Int): Single<List<FeedItem>>
    fun getFeed(postId: Int): Single<FeedItem>
    /**
     * FeedRepository takes venueId from VenueManager, not from its caller.
     */
    fun getLikes(venueId: Int, postId: Int): Single<List<LikedUser>>
    fun likeFeed(postId: Int): Single<LikedResponse>
    fun unlikeFeed(postId: Int): Single<LikedResponse>
    /**
     * locationIds and photo may both be null.
     */
    fun createPost(
        venueId: Int,
        message: String,
        locationIds: IntArray?,
        photo: String?
    ): Single<FeedItem>
    fun deletePost(postId: Int): Single<Boolean>
    fun listComments(postId: Int,
                     timeStamp: Int,
                     limit: Int,
                     fetchLatest: Boolean): Single<List<FeedComment>>
    fun createComment(postId: Int, message:  String): Single<FeedComment>
    fun deleteComment(commentId: Int): Single<Boolean>
}

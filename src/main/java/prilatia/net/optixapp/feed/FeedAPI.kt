/*
 * Implements FeedRemoteStorage on top of a Retrofit interface for feed posts, likes and comments.
 * Each public method builds query or form parameters, sends the current access token as the
 * access_token header, and calls one endpoint. The returned Single<RetrofitResponse<T>> goes
 * through unwrap to become Single<T>, and is sometimes mapped to one field of a small response
 * wrapper declared at the end. Only the post-creation, post-deletion and comment methods add
 * onNewThread; the others return the unwrapped Single as is.
 */
package prilatia.net.optixapp.feed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.reactivex.Single

import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

import prilatia.net.optixapp.api.RetrofitResponse
import prilatia.net.optixapp.feed.model.EmptyFeedItem
import prilatia.net.optixapp.feed.model.FeedComment
import prilatia.net.optixapp.feed.model.FeedItem
import prilatia.net.optixapp.feed.model.LikedResponse
import prilatia.net.optixapp.feed.model.LikedUser
import prilatia.net.optixapp.feed.model.LikedUserResponse
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.utilities.rx.onNewThread
import prilatia.net.optixapp.utilities.rx.unwrap

class FeedAPI(private val authManager: AuthManager, retrofit: Retrofit) : FeedRemoteStorage {
    /**
     * Endpoint paths are relative to the base URL of the Retrofit instance passed to the
     * constructor.
     */
    private interface Api {
        @GET("feed/post/{id}/")
        fun getFeed(@Header("access_token") token: String
                      , @Path("id") feedId: Int
                      , @Query("scope") scope: String): Single<RetrofitResponse<FeedItem>>

        @GET("feed/me/")
        fun getFeeds(@Header("access_token") token: String
                      , @QueryMap params: HashMap<String, String>
        ): Single<RetrofitResponse<List<FeedItem>>>

        @GET("feed/likes/")
        fun getLikes(@Header("access_token") token: String
                     , @QueryMap params: HashMap<String, String>
        ): Single<RetrofitResponse<LikedUserResponse>>

        @POST("feed/like/")
        @FormUrlEncoded
        fun likeFeed(@Header("access_token") token: String
                     , @FieldMap params: Map<String, String>
        ): Single<RetrofitResponse<LikedResponse>>

        @POST("feed/unlike/")
        @FormUrlEncoded
        fun unlikeFeed(@Header("access_token") token: String
                       , @FieldMap params: Map<String, String>
        ): Single<RetrofitResponse<LikedResponse>>

        @POST("feed/create/")
        @FormUrlEncoded
        fun createPost(@Header("access_token") token: String
                     , @FieldMap params: Map<String, String>
        ): Single<RetrofitResponse<FeedItem>>

        @POST("feed/delete/")
        @FormUrlEncoded
        fun deletePost(@Header("access_token") token: String
                     , @Field("post_id") id: Int
        ): Single<RetrofitResponse<DeleteResponse>>

        @GET("feed/comments/")
        fun listComments(@Header("access_token") token: String
                     , @QueryMap params: HashMap<String, String>
        ): Single<RetrofitResponse<CommentsResponse>>

        @POST("feed/commentCreate")
        @FormUrlEncoded
        fun createComment(@Header("access_token") token: String
                     , @Field("post_id") postId: Int
                     , @Field("message") message: String
        ): Single<RetrofitResponse<CreatedCommentResponse>>

        @POST("feed/commentDelete")
        @FormUrlEncoded
        fun deleteComment(@Header("access_token") token: String
                     , @Field("comment_id") id: Int
        ): Single<RetrofitResponse<DeleteCommentResponse>>
    }

    private val api: Api = retrofit.create(Api::class.java)

    /**
     * A getter rather than a stored value, so each request asks authManager for the token at call
     * time instead of keeping the one from construction.
     */
    private val token get() = authManager.accessToken()

    override fun getFeed(postId: Int): Single<FeedItem> {
        // Sends the same scope string as getFeeds, so a single post is requested with the same
        // related data as posts in the list.
        return api.getFeed(token, postId, "author,locations,likes,comment_count").unwrap()
    }

    override fun getFeeds(locationId: Int, lastItemTimestamp: Long?, limit: Int): Single<List<FeedItem>> {
        val params = hashMapOf("location_id" to locationId.toString(),
                "limit" to limit.toString(),
                "scope" to "author,locations,likes,comment_count")

        // Paging: with no timestamp the request asks for the first page; with 1500 it adds
        // created_lt=1500, asking for posts created before that item.
        if (lastItemTimestamp != null)
            params["created_lt"] = lastItemTimestamp.toString()

        return api.getFeeds(token, params).unwrap()
                .map<List<FeedItem>> {
                    // Drops EmptyFeedItem entries after the server applies limit, so a page can
                    // hold fewer than limit items even when more posts exist.
                    it.filter { it !is EmptyFeedItem}.toList()
                }
    }

    /**
     * Sends venue and post ids as query parameters and returns only the likedUsers list from the
     * response wrapper.
     */
    override fun getLikes(venueId: Int, postId: Int): Single<List<LikedUser>>
            = api.getLikes(token, hashMapOf(
                                "venue_id" to venueId.toString(),
                                "post_id" to postId.toString()
                            ))
                    .unwrap().map(LikedUserResponse::likedUsers)

    override fun likeFeed(postId: Int): Single<LikedResponse>
            = api.likeFeed(token, hashMapOf("post_id" to postId.toString())).unwrap()

    override fun unlikeFeed(postId: Int): Single<LikedResponse>
            = api.unlikeFeed(token, hashMapOf("post_id" to postId.toString())).unwrap()

    override fun createPost(venueId: Int, message: String, locationIds: IntArray?, photo: String?): Single<FeedItem> {
        val params = hashMapOf(
                "venue_id" to venueId.toString(),
                "message" to message
        )

        // Expands the ids into indexed form keys: [4, 9] becomes location_id[0]=4 and
        // location_id[1]=9. A null or empty array adds no location keys.
        locationIds?.forEachIndexed { index, location ->
            params["location_id[$index]"] = location.toString()
        }

        // Sends one image under index 0 only for a non-empty photo string. The ?: "" fallback only
        // satisfies the type checker, because isNullOrEmpty has already ruled out null.
        if (!photo.isNullOrEmpty()) {
            params["images[0][data]"] = photo ?: ""
        }

        return (api.createPost(token, params).unwrap()).onNewThread()
    }

    override fun deletePost(postId: Int): Single<Boolean> {
        return (api.deletePost(token, postId)
                .unwrap().map(DeleteResponse::deleted)).onNewThread()
    }

    override fun listComments(postId: Int, timeStamp: Int, limit: Int, fetchLatest: Boolean): Single<List<FeedComment>> {
        // Chooses the paging direction. With timeStamp 100, fetchLatest true sends created_gt=100
        // (newer comments), and false sends created_lt=100 (older ones).
        val date = if (fetchLatest)
            "created_gt" to "$timeStamp"
        else
            "created_lt" to "$timeStamp"

        // The chosen pair goes straight into the map, so exactly one of created_gt or created_lt
        // is ever sent.
        return (api.listComments(token, hashMapOf(
                                                            "post_id" to postId.toString(),
                                                            "limit" to limit.toString(),
                                                            date,
                                                            "scope" to "users"))
                .unwrap().map(CommentsResponse::comments)).onNewThread()
    }

    /**
     * Post id and message go as form fields, and the result is the created comment taken from the
     * response wrapper.
     */
    override fun createComment(postId: Int, message: String): Single<FeedComment> {
        return (api.createComment(token, postId, message)
                .unwrap().map(CreatedCommentResponse::comment)).onNewThread()
    }

    override fun deleteComment(commentId: Int): Single<Boolean> {
        return (api.deleteComment(token, commentId)
                .unwrap().map(DeleteCommentResponse::deleted)).onNewThread()
    }


    /**
     * Wrappers for JSON response bodies. After unwrap, the public methods map each one to its
     * single field.
     */
    internal data class DeleteResponse(
        @Expose val deleted: Boolean
    )

    internal data class CommentsResponse(
        @Expose @SerializedName("comments") val comments: List<FeedComment>
    )

    internal data class CreatedCommentResponse(
            @Expose @SerializedName("comment") val comment: FeedComment
    )

    internal data class DeleteCommentResponse(
            @Expose val deleted: Boolean
    )
}

/*
 * Declares the Retrofit endpoints for member groups, chat messages, unread counts, the member
 * directory and conversation history. Only the groups endpoint takes a single token header. The
 * others take a caller-built header map, and the conversation list and directory also take
 * caller-built query maps. The groups call returns a Single, while the rest return Observables.
 */
package prilatia.net.optixapp.connect.data

import com.google.gson.annotations.Expose

import io.reactivex.Observable
import io.reactivex.Single

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

import prilatia.net.optixapp.api.RetrofitResponse
import prilatia.net.optixapp.homepage.model.Group

interface ConnectAPI {
    data class GroupsApiResponse(@Expose val groups: List<Group>)

    /**
     * The token travels in an "access_token" header, and the location is sent as the location_id
     * query parameter.
     */
    @GET("members/mobile/connect/")
    fun getConnectGroups(@Header("access_token") token: String, @Query("location_id") locationId: Int): Single<RetrofitResponse<GroupsApiResponse>>

    @FormUrlEncoded
    @POST("messages/create/")
    fun sendMessage(@HeaderMap headers: Map<String, String>, @FieldMap params: Map<String, String>): Observable<ChatMessageResponse>

    /**
     * The {id} segment is filled with userId, for example 42 gives messages/conversation/42.
     */
    @GET("messages/conversation/{id}")
    fun listChatMessages(@HeaderMap headers: Map<String, String>, @Path("id") userId: Int): Observable<ChatMessagesResponse>

    @GET("messages/unread")
    fun getUnreadCount(@HeaderMap headers: Map<String, String>): Observable<UnreadCountResponse>

    @GET("members/directory/users/")
    fun listMembers(@HeaderMap headers: Map<String, String>, @QueryMap params: Map<String, String>): Observable<DirectoryResponse>

    @GET("messages/history/")
    fun listConversations(@HeaderMap headers: Map<String, String>, @QueryMap queryMap: Map<String, String>): Observable<ChatConversationsResponse>
}

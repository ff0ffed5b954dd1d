/*
 * Declares the network calls the repository relies on, each taking an access token. Lists, sends
 * and counts return Observables, while connect groups return a Single that the repository turns
 * into a Flowable.
 */
package prilatia.net.optixapp.connect.data

import io.reactivex.Observable
import io.reactivex.Single
import prilatia.net.optixapp.connect.chat.ChatConversation
import prilatia.net.optixapp.connect.chat.ChatMessage
import prilatia.net.optixapp.connect.directory.Member
import prilatia.net.optixapp.homepage.model.Group

interface RemoteDataStore {
    /**
     * locationIds and skills default to empty lists; ConnectRepository always passes both.
     */
    fun listMembers(token: String, venueId: Int, currentLocationId: Int, locationIds: List<Int> = ArrayList(), skills: List<String> = ArrayList()): Observable<List<Member>>
    fun listChatMessages(token: String, userId: Int): Observable<List<ChatMessage>>
    fun listConversations(token: String): Observable<List<ChatConversation>>
    fun sendChatMessage(token: String, venueId: Int, toUserId: Int, message: ChatMessage): Observable<ChatMessage>
    fun getUnreadMessagesCount(token: String): Observable<Int>
    fun getConnectGroups(token: String, locationId:Int): Single<List<Group>>
}

package prilatia.net.optixapp.connect.data

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import prilatia.net.optixapp.connect.chat.ChatConversation
import prilatia.net.optixapp.connect.chat.ChatMessage
import prilatia.net.optixapp.connect.directory.Member
import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.homepage.model.InvalidGroup
import prilatia.net.optixapp.homepage.model.separateSectionIntoGroups
import prilatia.net.optixapp.logging.LoggerFactory
import prilatia.net.optixapp.utilities.rx.onNewThread
import prilatia.net.optixapp.utilities.rx.unwrap
import javax.inject.Inject

/**
 * Each call runs on the io scheduler, except getConnectGroups, which uses onNewThread.
 */
class ConnectRemoteServer @Inject constructor (private val membershipAPI: ConnectAPI)
    :RemoteDataStore {

    override fun listMembers(token: String, venueId: Int,  currentLocationId: Int, locationIds: List<Int>, skills: List<String>): Observable<List<Member>> {
        val params = mutableMapOf<String, String>()
        params["venue_id"] = venueId.toString()
        // A negative currentLocationId means no current location and leaves user_location_id out;
        // zero is still sent.
        if (currentLocationId > -1) {
            params["user_location_id"] = currentLocationId.toString()
        }
        if (locationIds.isNotEmpty()) {
            // Indexed keys such as location_id[0] and location_id[1] let the form carry a list;
            // the keys follow list order, so duplicates are sent as separate entries.
            locationIds.forEachIndexed { index, id ->
                params["location_id[$index]"] = id.toString()
            }
        }
        if (skills.isNotEmpty()) {
            skills.forEachIndexed { index, id ->
                params["skills[$index]"] = id
            }
        }

        return membershipAPI.listMembers(createDefaultHeaders(token), params)
                .subscribeOn(Schedulers.io())
                .map(getMembersFromWrapper())
                .doOnNext(log())
                .doOnError(consumeError())
    }

    override fun listConversations(token: String): Observable<List<ChatConversation>> {
        return membershipAPI.listConversations(createDefaultHeaders(token), mapOf())
                .subscribeOn(Schedulers.io())
                .map { it.conversations }
                .doOnError(consumeError())
    }

    override fun listChatMessages(token: String, userId: Int): Observable<List<ChatMessage>> {
        return membershipAPI.listChatMessages(createDefaultHeaders(token), userId)
                .subscribeOn(Schedulers.io())
                .map {
                    val messages = it.messages
                    // fetched messages all get the same sentinel id
                    for (index in 0 until messages.size ) {
                        // Every fetched message is overwritten with Int.MIN_VALUE, so ids from the
                        // server are discarded; code that matches messages by id cannot tell
                        // fetched ones apart.
                        messages[index].messageId = Int.MIN_VALUE.toLong()
                    }
                    messages
                }
                .doOnError(consumeError())
    }

    override fun sendChatMessage(token: String, venueId: Int, toUserId: Int, cachedMsg: ChatMessage): Observable<ChatMessage> {
        val params = mutableMapOf<String, String>()
        params["venue_id"] = venueId.toString()
        params["user_id"] = toUserId.toString()
        params["message"] = cachedMsg.message


        return membershipAPI.sendMessage(createDefaultHeaders(token), params)
                .subscribeOn(Schedulers.io())
                .map {
                    val msg = it.message
                    // The reply from the server gets the cached message's local id, so the caller
                    // can match it to the entry it created before sending.
                    msg.messageId = cachedMsg.messageId
                    it.message
                }
                .doOnError(consumeError())
    }

    override fun getUnreadMessagesCount(token: String): Observable<Int> {
        return membershipAPI.getUnreadCount(createDefaultHeaders(token))
                .subscribeOn(Schedulers.io())
                .map{it.count}
                .doOnError(consumeError())
    }

    override fun getConnectGroups(token: String, locationId: Int): Single<List<Group>> {
        // This call gets the raw token, unlike the other calls, which wrap it in an access_token
        // header map.
        return membershipAPI.getConnectGroups(token, locationId).unwrap()
                .map {it.groups}
                .map{it.separateSectionIntoGroups()}
                .map{it.filter{!(it is InvalidGroup)}}
                .onNewThread()
    }

    private fun consumeError(): Consumer<Throwable> {
        return Consumer { throwable ->
            LoggerFactory.getLogger(this).warn("Error getting from API", throwable)
            if (throwable is HttpException) {
                // An HttpException from the server is logged and then replaced by a bare
                // RuntimeException, so subscribers lose the status code and the original cause.
                throw RuntimeException()
            }
        }
    }


    private fun log(): Consumer<List<Member>> {
        return Consumer{
            members ->
        }
    }

    private fun createDefaultHeaders(token: String): Map<String, String> {
        return mapOf<String, String>("access_token" to token)
    }

    private fun getMembersFromWrapper(): Function<in DirectoryResponse, out List<Member>> {
        return Function {
            membersResponse -> membersResponse.members
        }
    }
}

/*
 * Provides the directory, chat and connect-group data as Rx streams, built on a local store, a
 * remote store and an in-memory cache. Most list reads merge a non-empty local stream with a
 * network request. The network results are written back to local storage on the computation
 * scheduler before they are emitted. Errors from either source are held until both finish, and
 * results are delivered on the Android main thread. Sending a message takes two steps:
 * sendChatMessageLocally stores a local copy, then sendChatMessageNetwork's function, which fits
 * flatMap, posts it and stores the returned copy.
 */
package prilatia.net.optixapp.connect.data

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.api.APIVenueService
import prilatia.net.optixapp.connect.chat.ChatConversation
import prilatia.net.optixapp.connect.chat.ChatMessage
import prilatia.net.optixapp.connect.directory.Member
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.utilities.Events
import prilatia.net.optixapp.utilities.rx.RxBus
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

class ConnectRepository @Inject constructor(private val app: PrilatiaApplication,
                                                private val apiService: RemoteDataStore,
                                                private val storage: LocalDataStore,
                                                private val memoryCache: ConnectMemoryCache) {

    /**
     * Reads local storage only; no network request is made, so the count reflects what was last
     * stored.
     */
    fun getDirectoryMembersCount() : Observable<Int>{
        return storage.listMembersObservable().map { it.size }
    }

    fun getUnreadMessagesCount(): Int = storage.getUnreadMessageCount()

    /**
     * Every remote call in this class takes its token from here, read from the application each
     * time a request is built.
     */
    private fun getToken(): String {
        return APIAuthService.getAccessToken(app)
    }

    private fun getAuthUser(): User? {
        return APIAuthService.getAuthenticatedUser(app)
    }

    /**
     * With invalidate false, the caller can get a cached list first and the network list after.
     * With saveCache false, the fetched list is emitted without being written to storage.
     */
    fun listMembers(invalidate: Boolean = false, saveCache: Boolean = true, locationIds: List<Int> = ArrayList(), skills: List<String> = ArrayList()): Observable<List<Member>> {
        // When no venue or no selected location is set, -1 is sent to the API in its place.
        val venueId = APIVenueService.venue?.venueId ?: -1
        val currentLocationId = VenueLocation.getSelectedVenueLocation(app)?.locationId ?: -1

        // Empty stored lists are dropped, so an empty store does not emit an empty list ahead of
        // the network result.
        val localObservable = storage.listMembersObservable().filter { it.isNotEmpty() }
        val networkObservable = apiService.listMembers(token = getToken(),
                                                        venueId = venueId,
                                                        currentLocationId = currentLocationId,
                                                        locationIds = locationIds,
                                                        skills = skills)
                .observeOn(Schedulers.computation())
                .map(insertMembersToLocalStorage(saveCache))

        // Cached members are emitted alongside the network result unless the cache is being invalidated
        return (if (!invalidate) Observable.mergeDelayError(localObservable, networkObservable) else networkObservable)
                .observeOn(AndroidSchedulers.mainThread(), true)
    }

    /**
     * Emits the stored conversations if any exist, then the fetched ones, on the main thread.
     */
    fun listChatConversations(): Observable<List<ChatConversation>> {
        return Observable.mergeDelayError(
                chatConversationsLocalObservable(),
                chatConversationsRestObservable())
                .observeOn(AndroidSchedulers.mainThread(), true)
    }

    fun listChatMessages(toUserId: Int): Observable<List<ChatMessage>> {
        return Observable.mergeDelayError(
                chatMessagesLocalObservable(toUserId),
                chatMessagesRestObservable(toUserId))
                .observeOn(AndroidSchedulers.mainThread(), true)
    }

    /**
     * Requires an authenticated user at call time. The message is created and stored locally
     * before anything is sent.
     */
    fun sendChatMessageLocally(toUserId: Int, message: String): Observable<ChatMessage> {
        val authUser = getAuthUser()!!
        return Observable.just(ChatMessage.createLocalMessage(authUser.userId, toUserId, message))
                .map(insertChatMessageToLocalStorage())
    }

    /**
     * The venue must be set when the function is applied, not when it is created. The token is
     * read again for each message.
     */
    fun sendChatMessageNetwork(): Function<ChatMessage, ObservableSource<ChatMessage>> {
        return Function {
            apiService.sendChatMessage(token = getToken(),
                    venueId = APIVenueService.venue!!.venueId,
                    toUserId = it.toUserId,
                    message = it)
                    .map(insertChatMessageToLocalStorage())
        }
    }

    /**
     * The count is stored and a chat-message event is posted on the bus before the value moves to
     * the main thread.
     */
    fun refreshUnreadMessageCount(): Observable<Int> {
        return apiService.getUnreadMessagesCount(getToken())
                .doOnNext {
                    storage.insertUnreadCount(it)
                    notifyDataChanged(Events.chatMessage())
                }
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Public so callers can refresh from the network alone without merging the local stream.
     */
    fun chatConversationsRestObservable(): Observable<List<ChatConversation>> {
        return apiService.listConversations(getToken())
                .observeOn(Schedulers.computation())
                .map(insertChatConversationsToLocalStorage())
    }

    private fun chatConversationsLocalObservable(): Observable<List<ChatConversation>> {
        return storage.listChatConversationsObservable().filter { it.isNotEmpty() }
    }

    private fun chatMessagesLocalObservable(toUserId: Int): Observable<List<ChatMessage>> {
        return storage.listChatMessagesObservable(toUserId).filter { it.isNotEmpty() }
    }

    fun chatMessagesRestObservable(toUserId: Int): Observable<List<ChatMessage>> {
        return apiService.listChatMessages(getToken(), toUserId)
                .observeOn(Schedulers.computation())
                .map(this.insertChatMessagesToLocalStorage(toUserId))
    }

    /**
     * Each successful fetch replaces the memory-cache entry for this location. No scheduler is set
     * here.
     */
    fun getConnectContent(locationId: Int): Flowable<List<Group>> {
        return apiService.getConnectGroups(token = getToken(), locationId = locationId).toFlowable()
                .doOnNext{memoryCache.insertConnectGroups(locationId = locationId, groups = it)}
    }

    /**
     * Reads only the in-memory cache filled by getConnectContent; no request is made.
     */
    fun getCachedConnectContent(locationId: Int): Flowable<List<Group>> {
        return memoryCache.getConnectGroups(locationId = locationId).toFlowable()
    }

    /**
     * Emits whatever storage.insertMembers returns when saving, otherwise the fetched list
     * unchanged.
     */
    private fun insertMembersToLocalStorage(saveCache: Boolean): Function<List<Member>, List<Member>> {
        return Function<List<Member>, List<Member>> {
            if (saveCache) {
                storage.insertMembers(it!!)
            } else {
                it
            }
        }
    }

    private fun insertChatConversationsToLocalStorage(): Function<List<ChatConversation>, List<ChatConversation>> {
        return Function { storage.insertChatConversations(it) }
    }

    private fun insertChatMessagesToLocalStorage(toUserId: Int): Function<List<ChatMessage>, List<ChatMessage>> {
        return Function { storage.insertChatMessages(it, toUserId) }
    }

    private fun insertChatMessageToLocalStorage(): Function<ChatMessage, ChatMessage> {
        return Function { storage.insertChatMessage(it) }
    }

    /**
     * Sends the payload to the app-wide RxBus so subscribers elsewhere can react to the change.
     */
    private fun notifyDataChanged(payload: Any) {
        RxBus.instance().send(payload)
    }

    fun invalidateLocalStorage() {
        storage.flush()
    }
}

/*
 * Supplies a memory-only local store that serves connect groups and refuses every other operation.
 * Groups are saved per location together with the time of insertion. A read returns them only
 * while the entry passes the cache's validity check against the current time and a five-minute
 * window. Each unsupported member calls unsupported, so a caller must not use this store for
 * members, conversations, messages or unread counts. Release and flush both invalidate the shared
 * memory cache.
 */
package prilatia.net.optixapp.connect.data

import io.reactivex.Maybe
import io.reactivex.Observable

import java.util.concurrent.TimeUnit

import prilatia.net.optixapp.connect.chat.ChatConversation
import prilatia.net.optixapp.connect.chat.ChatMessage
import prilatia.net.optixapp.connect.directory.Member
import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.persistence.MemoryCache
import prilatia.net.optixapp.utilities.TimeSource
import prilatia.net.optixapp.utilities.unsupported

class ConnectMemoryCache(private val cache: MemoryCache, private val timeSource: TimeSource) : LocalDataStore {
    companion object {
        private val FIVE_MINUTES = TimeUnit.MINUTES.toMillis(5)
    }

    /**
     * A getter, so the clock is read again on every access rather than once at construction.
     */
    private val now get() = timeSource.currentTimeMillis()

    override fun listMembersObservable(): Observable<List<Member>> {
        // unsupported is used as the whole body of a method with a return type, so it never
        // returns normally. Each unsupported member therefore ends the call without a value.
        unsupported("Not supported in mem cache")
    }

    override fun listChatConversationsObservable(): Observable<List<ChatConversation>> {
        unsupported("Not supported in mem cache")
    }

    override fun listChatMessagesObservable(personUserId: Int): Observable<List<ChatMessage>> {
        unsupported("Not supported in mem cache")
    }

    override fun insertMembers(members: List<Member>?): List<Member> {
        unsupported("Not supported in mem cache")
    }

    override fun insertChatConversations(conversations: List<ChatConversation>?): List<ChatConversation> {
        unsupported("Not supported in mem cache")
    }

    override fun insertChatMessages(messages: List<ChatMessage>?, personUserId: Int): List<ChatMessage> {
        unsupported("Not supported in mem cache")
    }

    override fun insertChatMessage(chatMessage: ChatMessage?): ChatMessage {
        unsupported("Not supported in mem cache")
    }

    override fun insertUnreadCount(unreadCount: Int) {
        unsupported("Not supported in mem cache")
    }

    override fun getUnreadMessageCount(): Int {
        unsupported("Not supported in mem cache")
    }

    override fun release() {
        // Invalidates the whole shared cache, not only the entries this store wrote.
        cache.invalidate()
    }

    override fun flush() {
        cache.invalidate()
    }

    override fun getConnectGroups(locationId: Int): Maybe<List<Group>> {
        // One entry per location, for example location 12 uses the key "connect_groups_12".
        val key = "connect_groups_$locationId"

        // No entry, or an entry that fails isValid with the current time and five minutes, gives
        // an empty Maybe. The caller can then fall back to another source.
        return cache.get<InMemoryConnectGroups>(key)
                .filter { it.isValid(now, FIVE_MINUTES) }
                .map { it.groups }
    }

    override fun insertConnectGroups(locationId: Int, groups: List<Group>) {
        val key = "connect_groups_$locationId"
        // The timestamp taken here is what the five-minute check in getConnectGroups is measured
        // against.
        val entry = InMemoryConnectGroups(groups, now)

        // A later insert for the same location replaces the earlier entry and restarts its age.
        cache.put(key, entry)
    }

    /**
     * Passes its timestamp to TimelyObject, which supplies the isValid check used when reading.
     */
    data class InMemoryConnectGroups(val groups: List<Group>, val timestamp: Long) : MemoryCache.TimelyObject(timestamp)
}

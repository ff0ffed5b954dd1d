/*
 * Defines the connect feature's on-device storage: Observable reads for members, conversations and
 * per-person messages, synchronous inserts that return what was stored, the unread chat count, and
 * lifecycle calls. ConnectDatabase is its SQLite implementation.
 */
package prilatia.net.optixapp.connect.data;

import io.reactivex.Maybe;
import io.reactivex.Observable;

import java.util.List;

import prilatia.net.optixapp.connect.chat.ChatConversation;
import prilatia.net.optixapp.connect.chat.ChatMessage;
import prilatia.net.optixapp.connect.directory.Member;
import prilatia.net.optixapp.homepage.model.Group;

public interface LocalDataStore {

  Observable<List<Member>> listMembersObservable();

  Observable<List<ChatConversation>> listChatConversationsObservable();

  /**
   * In ConnectDatabase, this returns messages where personUserId is either the sender or the
   * recipient.
   */
  Observable<List<ChatMessage>> listChatMessagesObservable(int personUserId);

  Maybe<List<Group>> getConnectGroups(int venueId);

  List<Member> insertMembers(List<Member> members);

  List<ChatConversation> insertChatConversations(
      List<ChatConversation> conversations);

  void insertConnectGroups(int venueId, List<Group> connectGroup);

  List<ChatMessage> insertChatMessages(
      List<ChatMessage> messages, int personUserId);

  ChatMessage insertChatMessage(ChatMessage message);

  void insertUnreadCount(int count);

  int getUnreadMessageCount();

  /**
   * release closes the storage; flush erases stored data and resets the unread count.
   */
  void release();

  void flush();
}

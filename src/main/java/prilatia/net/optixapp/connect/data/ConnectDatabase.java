/*
 * Provides SQLite-backed local storage for the connect feature: members, chat conversations and
 * chat messages live in OptixDb tables, while the unread chat count lives in PersistenceUtil.
 * Reads are exposed as Observables that run the cursor query on the io scheduler when subscribed.
 * Writes run synchronously in a transaction on the caller's thread and then re-query the table, so
 * callers get back the rows as stored, in the table's sort order. The two group methods are not
 * backed by this store and throw.
 */
package prilatia.net.optixapp.connect.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import prilatia.net.optixapp.connect.chat.ChatConversation;
import prilatia.net.optixapp.connect.chat.ChatMessage;
import prilatia.net.optixapp.connect.directory.Member;
import prilatia.net.optixapp.homepage.model.Group;
import prilatia.net.optixapp.logging.Logger;
import prilatia.net.optixapp.logging.LoggerFactory;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;

public class ConnectDatabase implements LocalDataStore {

  private final OptixDb localStorage;
  private PersistenceUtil persistenceUtil;
  private final Logger logger;

  @Inject
  public ConnectDatabase(OptixDb localStorage, PersistenceUtil persistenceUtil) {
    this.localStorage = localStorage;
    this.persistenceUtil = persistenceUtil;
    this.logger = LoggerFactory.getLogger(this);
  }

  /**
   * fromCallable defers the query until subscription, and subscribeOn moves it onto an io thread,
   * so subscribing from the main thread does not run the query on it.
   */
  @Override
  public final Observable<List<Member>> listMembersObservable() {
    return Observable.fromCallable(
            new Callable<List<Member>>() {
              @Override
              public List<Member> call() throws Exception {
                return listMembers();
              }
            })
        .subscribeOn(Schedulers.io());
  }

  @Override
  public final Observable<List<ChatConversation>> listChatConversationsObservable() {
    return Observable.fromCallable(
            new Callable<List<ChatConversation>>() {
              @Override
              public List<ChatConversation> call() throws Exception {
                return listChatConversations();
              }
            })
        .subscribeOn(Schedulers.io());
  }

  @Override
  public Observable<List<ChatMessage>> listChatMessagesObservable(final int personUserId) {
    return Observable.fromCallable(
            new Callable<List<ChatMessage>>() {
              @Override
              public List<ChatMessage> call() throws Exception {
                return listChatMessages(personUserId);
              }
            })
        .subscribeOn(Schedulers.io());
  }

  /**
   * Reads every stored member, ordered by name without regard to case.
   */
  private List<Member> listMembers() {
    final SQLiteDatabase database = localStorage.getReadableDatabase();

    final Cursor cursor =
        database.query(
            "venue_members",
            OptixDb.MemberContract.SELECTION,
            /*selection=*/ null,
            /*selectionArgs=*/ null,
            /*groupBy=*/ null,
            /*having=*/ null,
            /*orderBy=*/ "LOWER(name) ASC");

    // moveToFirst returns false for an empty result; the cursor is closed on both this path and
    // the normal one.
    if (!cursor.moveToFirst()) {
      cursor.close();
      return Collections.emptyList();
    }

    final List<Member> members = new ArrayList<>(cursor.getCount());
    while (!cursor.isAfterLast()) {
      members.add(new Member(cursor));
      cursor.moveToNext();
    }
    cursor.close();

    return members;
  }

  /**
   * Newest conversation first, by created_at.
   */
  private List<ChatConversation> listChatConversations() {
    final SQLiteDatabase database = localStorage.getReadableDatabase();

    final Cursor cursor =
        database.query(
            "chat_conversations",
            OptixDb.ChatConversationContract.SELECTION,
            /*selection=*/ null,
            /*selectionArgs=*/ null,
            /*groupBy=*/ null,
            /*having=*/ null,
            /*orderBy=*/ "created_at DESC");

    if (!cursor.moveToFirst()) {
      cursor.close();
      return Collections.emptyList();
    }

    final List<ChatConversation> chatConversations = new ArrayList<>(cursor.getCount());
    while (!cursor.isAfterLast()) {
      chatConversations.add(new ChatConversation(cursor));
      cursor.moveToNext();
    }
    cursor.close();

    return chatConversations;
  }

  /**
   * Selects messages in which the person is either sender or recipient, oldest first. Both
   * placeholders receive the same id, so personUserId 7 binds "7" twice.
   */
  private List<ChatMessage> listChatMessages(int personUserId) {
    final SQLiteDatabase database = localStorage.getReadableDatabase();

    final Cursor cursor =
        database.query(
            "chat_messages",
            OptixDb.ChatMessageContract.SELECTION,
            /*selection=*/ "from_user_id = ? OR to_user_id = ?",
            /*selectionArgs=*/ new String[] {
              String.valueOf(personUserId), String.valueOf(personUserId)
            },
            /*groupBy=*/ null,
            /*having=*/ null,
            /*orderBy=*/ "created ASC");

    if (!cursor.moveToFirst()) {
      cursor.close();
      return Collections.emptyList();
    }

    final List<ChatMessage> chatMessages = new ArrayList<>(cursor.getCount());
    while (!cursor.isAfterLast()) {
      chatMessages.add(new ChatMessage(cursor));
      cursor.moveToNext();
    }
    cursor.close();

    return chatMessages;
  }

  /**
   * Replaces the whole members table inside one transaction: every row is deleted, then each
   * member is inserted. A failed row insert is only logged, the transaction still commits, and the
   * result is re-read from the table rather than echoing the input.
   */
  @Override
  public final List<Member> insertMembers(List<Member> members) {
    final SQLiteDatabase database = localStorage.getWritableDatabase();
    // One timestamp for the batch, so every row from this sync carries the same sync_timestamp.
    final long timestamp = Calendar.getInstance().getTimeInMillis();

    database.beginTransaction();
    database.delete("venue_members", null, null);

    long memberInserted;
    for (Member member : members) {
      memberInserted = insertMember(database, member, timestamp);
      if (memberInserted == -1L) {
        logger.error("Saving " + member.toString() + "to table venue_members has failed");
      }
    }
    database.setTransactionSuccessful();
    database.endTransaction();

    return listMembers();
  }

  /**
   * Unlike insertMembers, nothing is deleted first. Rows are upserted through CONFLICT_REPLACE, so
   * conversations missing from the input stay in the table.
   */
  @Override
  public final List<ChatConversation> insertChatConversations(List<ChatConversation> conversations) {
    final SQLiteDatabase database = localStorage.getWritableDatabase();

    database.beginTransaction();

    long conversationInserted;
    for (ChatConversation chatConversation : conversations) {
      conversationInserted = insertChatConversation(database, chatConversation);
      if (conversationInserted == -1L) {
        logger.error(
            "Saving "
                + chatConversation.toString()
                + "to table chat_conversations has failed");
      }
    }
    database.setTransactionSuccessful();
    database.endTransaction();

    return listChatConversations();
  }

  /**
   * Deletes stored messages for this person by the clause below, then inserts the new batch in the
   * same transaction and returns the person's messages reloaded oldest first. The local
   * localStorage is the SQLiteDatabase handle and shadows the field of the same name.
   */
  @Override
  public List<ChatMessage> insertChatMessages(List<ChatMessage> messages, final int personUserId) {
    final SQLiteDatabase localStorage = this.localStorage.getWritableDatabase();

    localStorage.beginTransaction();
    localStorage.delete(
        "chat_messages",
        "from_user_id = ? OR to_user_id = ? AND status IS NOT ?",
        new String[] {
          String.valueOf(personUserId),
          String.valueOf(personUserId),
          String.valueOf(Integer.MIN_VALUE)
        });

    for (ChatMessage message : messages) {
      long messageInserted = insertChatMessage(localStorage, message);
      if (messageInserted == -1L) {
        logger.error("Saving " + message.toString() + "to table chat_messages has failed");
      }
    }
    localStorage.setTransactionSuccessful();
    localStorage.endTransaction();

    return listChatMessages(personUserId);
  }

  /**
   * Inserts a single message outside any transaction. A -1 row id is logged and rethrown as
   * RuntimeException. Otherwise the SQLite row id becomes the message id, and the same instance is
   * updated and returned.
   */
  @Override
  public ChatMessage insertChatMessage(ChatMessage message) {
    SQLiteDatabase localStorage = this.localStorage.getWritableDatabase();

    long messageId = insertChatMessage(localStorage, message);
    if (messageId == -1L) {
      final String reason = "Saving " + message.toString() + "to table chat_messages has failed";
      logger.error(reason);
      throw new RuntimeException(reason);
    }
    message.setMessageId(messageId);

    return message;
  }

  /**
   * The unread count is kept in PersistenceUtil, not in SQLite.
   */
  @Override
  public void insertUnreadCount(int count) {
    persistenceUtil.setUnreadChatMessageCount(count);
  }

  @Override
  public int getUnreadMessageCount() {

    return persistenceUtil.getUnreadMessageCount();
  }

  /**
   * Adds sync_timestamp on top of the member's own columns. CONFLICT_REPLACE replaces a row that
   * clashes on a unique constraint instead of failing, so -1 signals an error rather than a
   * duplicate.
   */
  private long insertMember(SQLiteDatabase database, Member member, long timestamp) {
    final ContentValues memberValues = member.toPairs();
    memberValues.put("sync_timestamp", timestamp);
    return database.insertWithOnConflict(
        "venue_members", null, memberValues, SQLiteDatabase.CONFLICT_REPLACE);
  }

  private long insertChatConversation(SQLiteDatabase database, ChatConversation conversation) {
    final ContentValues conversationValues = conversation.toPairs();
    return database.insertWithOnConflict(
        "chat_conversations",
        null,
        conversationValues,
        SQLiteDatabase.CONFLICT_REPLACE);
  }

  /**
   * Same replace-on-conflict insert for messages; callers treat the returned row id -1 as failure.
   */
  private long insertChatMessage(SQLiteDatabase database, ChatMessage message) {
    final ContentValues conversationValues = message.toPair();
    return database.insertWithOnConflict(
        "chat_messages", null, conversationValues, SQLiteDatabase.CONFLICT_REPLACE);
  }

  /**
   * Closes the shared OptixDb helper.
   */
  @Override
  public void release() {
    localStorage.close();
  }

  /**
   * Wipes all local data through clearAll and resets the unread counter to 0, so no stale count
   * remains alongside an empty database.
   */
  @Override
  public void flush() {
    localStorage.clearAll();
    persistenceUtil.setUnreadChatMessageCount(0);
  }

  /**
   * Groups are not kept in this store; both group methods throw UnsupportedOperationException.
   */
  @Override
  public Maybe<List<Group>> getConnectGroups(int venueId) {
    throw new UnsupportedOperationException("Unsupported");
  }

  @Override
  public void insertConnectGroups(int venueId, List<Group> connectGroup) {
    throw new UnsupportedOperationException("Unsupported");
  }
}

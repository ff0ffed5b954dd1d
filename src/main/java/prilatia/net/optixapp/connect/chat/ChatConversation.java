package prilatia.net.optixapp.connect.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * A section in Chat screen - each belongs to custom icon, name and some text
 *
 * There is DB around this {@link ChatConversation} object because it is used for offline first approach
 */
public class ChatConversation implements Parcelable {

    @Expose
    private final String name;

    @Expose
    private final String lastMessage;

    /**
     * Timestamp in seconds
     */
    @Expose
    private final int created;

    @Expose
    private final int unreadMessagesCount;

    // will be used to quickly identify chat person of this conversation
    @Expose
    private final int fromUserId;

    // this field is not used as gson model,
    // it is too far for just for one simple image to create all the gson boilerplate code
    private String image;

    // this field is used to create relation between chat message and conversations
    // so we can quickly populate the ChatActivity screen
    private int chatPersonUserId;

    // this field is used when created local ChatMessage from this conversation object
    @Expose
    private final int localTimestamp;

    /**
     * @param name name of person you have conversation with
     * @param lastMessage text of last message
     * @param created timestamp of last message - in seconds
     * @param unreadMessagesCount count of all unread messages - both sent and received
     * @param fromUserId user ID of person with which you are chatting. This is same for sent and received messages
     *                   because chat conversation is always with one person
     * @param localTimestamp timestamp of this {@link ChatConversation} object. This is local field in frontend app
     *                       this is NOT timestamp of last ChatMessage
     */
    public ChatConversation(String name, String lastMessage, int created, int unreadMessagesCount, int fromUserId, int localTimestamp) {
        this.name = name;
        this.lastMessage = lastMessage;
        this.created = created;
        this.unreadMessagesCount = unreadMessagesCount;
        this.fromUserId = fromUserId;
        this.localTimestamp = localTimestamp;
    }

    public ChatConversation(Cursor cursor) {
        // Column names must match those written by toPairs below.
        name = cursor.getString(cursor.getColumnIndex("from_user_name"));
        lastMessage = cursor.getString(cursor.getColumnIndex("last_message"));
        created = cursor.getInt(cursor.getColumnIndex("created_at"));
        unreadMessagesCount = cursor.getInt(cursor.getColumnIndex("unread_message_count"));
        fromUserId = cursor.getInt(cursor.getColumnIndex("from_user_id"));
        image = cursor.getString(cursor.getColumnIndex("image"));
        // chatPersonUserId and image are read back from storage even though they are not part of
        // the JSON.
        chatPersonUserId = cursor.getInt(cursor.getColumnIndex("chat_person_user_id"));
        localTimestamp = cursor.getInt(cursor.getColumnIndex("local_timestamp"));
    }

    /**
     * Writes every field, including the local-only image and chatPersonUserId, to the same column
     * names the cursor constructor reads.
     */
    public ContentValues toPairs() {
        ContentValues values = new ContentValues();
        values.put("from_user_name", name);
        values.put("last_message", lastMessage);
        values.put("created_at", created);
        values.put("unread_message_count", unreadMessagesCount);
        values.put("from_user_id", fromUserId);
        values.put("image", image);
        values.put("chat_person_user_id", chatPersonUserId);
        values.put("local_timestamp", localTimestamp);
        return values;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one without the other
     * scrambles the values.
     */
    protected ChatConversation(Parcel in) {
        name = in.readString();
        lastMessage = in.readString();
        created = in.readInt();
        unreadMessagesCount = in.readInt();
        fromUserId = in.readInt();
        image = in.readString();
        chatPersonUserId = in.readInt();
        localTimestamp = in.readInt();
    }

    /**
     * Field order here must match the Parcel constructor.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(lastMessage);
        dest.writeInt(created);
        dest.writeInt(unreadMessagesCount);
        dest.writeInt(fromUserId);
        dest.writeString(image);
        dest.writeInt(chatPersonUserId);
        dest.writeInt(localTimestamp);
    }

    @Override public int describeContents() {
        return 0;
    }

    public static final Creator<ChatConversation> CREATOR = new Creator<ChatConversation>() {
        @Override public ChatConversation createFromParcel(Parcel in) {
            return new ChatConversation(in);
        }

        @Override public ChatConversation[] newArray(int size) {
            return new ChatConversation[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public int getCreated() {
        return created;
    }

    public int getUnreadMessagesCount() {
        return unreadMessagesCount;
    }

    public int getFromUserId() {
        return fromUserId;
    }

    public int getLocalTimestamp() {
        return localTimestamp;
    }

    public String getImage() {
        return image;
    }

    public int getChatPersonUserId() {
        return chatPersonUserId;
    }

    /**
     * Set after parsing, since this value is not in the JSON.
     */
    public void setChatPersonUserId(int chatPersonUserId) {
        this.chatPersonUserId = chatPersonUserId;
    }

    public void setImage(String image) {
        this.image = image;
    }
}

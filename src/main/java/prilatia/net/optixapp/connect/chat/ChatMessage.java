/*
 * Holds one chat message and moves it among three forms: Gson JSON through the @Expose fields, a
 * database row through the Cursor constructor and toPair, and an Android Parcel through
 * writeToParcel and CREATOR. A message has two ids: messageServerId from the server, and
 * messageId, the local row id, which stays NO_ID until setMessageId is called. Messages written on
 * the device come from createLocalMessage and are marked not synced in both server id and status.
 */
package prilatia.net.optixapp.connect.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import prilatia.net.optixapp.utilities.AppUtil;

public class ChatMessage implements Parcelable {

    /**
     * Both sentinels are Integer.MIN_VALUE, so a server id or status of STATUS_NOT_SYNCED holds
     * the same number as NO_ID; compare each field against the constant meant for it.
     */
    public static final int STATUS_NOT_SYNCED = Integer.MIN_VALUE;
    public static final int NO_ID = Integer.MIN_VALUE;

    /**
     * Read from and written to the JSON key message_id, not the field name.
     */
    @Expose
    @SerializedName("message_id")
    private final int messageServerId;
    @Expose
    private final int fromUserId;
    @Expose
    private final int toUserId;
    @Expose
    private final String message;
    @Expose
    private final int status;
    /**
     * Held in seconds and mapped to the JSON key created; createLocalMessage fills it from the
     * clock divided by 1000.
     */
    @Expose
    @SerializedName("created")
    private final int createdAt;
    @Expose
    private String senderName;
    @Expose
    private String receiverName;
    @Expose
    private String senderTitle;
    @Expose
    private int localTimestamp;
    private String image;
    private long messageId = NO_ID;


    /**
     * Only used by createLocalMessage; senderName, receiverName and senderTitle stay null and
     * localTimestamp stays 0.
     */
    private ChatMessage(int messageId, int fromUserId, int toUserId, String message, int status, int created) {
        this.messageServerId = messageId;
        this.fromUserId = fromUserId;
        this.toUserId = toUserId;
        this.message = message;
        this.status = status;
        this.createdAt = created;
    }

    public ChatMessage(int messageServerId,
                       int fromUserId,
                       int toUserId,
                       String message,
                       int status,
                       int createdAt,
                       String senderName,
                       String receiverName,
                       String senderTitle,
                       int localTimestamp) {
        this.messageServerId = messageServerId;
        this.fromUserId = fromUserId;
        this.toUserId = toUserId;
        this.message = message;
        this.status = status;
        this.createdAt = createdAt;
        this.senderName = senderName;
        this.receiverName = receiverName;
        this.senderTitle = senderTitle;
        this.localTimestamp = localTimestamp;
    }

    /**
     * Reads the row at the cursor's current position by column name; image is not read and stays
     * null.
     */
    public ChatMessage(Cursor cursor) {
        messageId = cursor.getLong(cursor.getColumnIndex("_id"));
        messageServerId = cursor.getInt(cursor.getColumnIndex("message_server_id"));
        fromUserId = cursor.getInt(cursor.getColumnIndex("from_user_id"));
        toUserId = cursor.getInt(cursor.getColumnIndex("to_user_id"));
        message = cursor.getString(cursor.getColumnIndex("message"));
        status = cursor.getInt(cursor.getColumnIndex("status"));
        createdAt = cursor.getInt(cursor.getColumnIndex("created"));
        senderName = cursor.getString(cursor.getColumnIndex("sender_name"));
        receiverName = cursor.getString(cursor.getColumnIndex("receiver_name"));
        senderTitle = cursor.getString(cursor.getColumnIndex("sender_title"));
        localTimestamp = cursor.getInt(cursor.getColumnIndex("local_timestamp"));
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later value.
     */
    protected ChatMessage(Parcel in) {
        messageId = in.readLong();
        messageServerId = in.readInt();
        fromUserId = in.readInt();
        toUserId = in.readInt();
        message = in.readString();
        status = in.readInt();
        createdAt = in.readInt();
        senderName = in.readString();
        receiverName = in.readString();
        senderTitle = in.readString();
        localTimestamp = in.readInt();
        image = in.readString();
    }

    /**
     * Column names match those the Cursor constructor reads. _id is put only once a local id has
     * been set, so a message still at NO_ID gives no key for the row.
     */
    public ContentValues toPair() {
        final ContentValues pair = new ContentValues();
        if (messageId != NO_ID) {
            pair.put("_id", messageId);
        }
        pair.put("message_server_id", messageServerId);
        pair.put("from_user_id", fromUserId);
        pair.put("to_user_id", toUserId);
        pair.put("message", message);
        pair.put("status", status);
        pair.put("created", createdAt);
        pair.put("sender_name", senderName);
        pair.put("receiver_name", receiverName);
        pair.put("sender_title", senderTitle);
        pair.put("local_timestamp", localTimestamp);
        return pair;
    }

    /**
     * Server id and status both become STATUS_NOT_SYNCED. Milliseconds are turned into whole
     * seconds before the int cast, so 1,234,567 ms gives 1,234.
     */
    public static ChatMessage createLocalMessage(int fromUserId, int toUserId, String message) {
        return new ChatMessage(STATUS_NOT_SYNCED, fromUserId, toUserId, message, STATUS_NOT_SYNCED, (int) (System.currentTimeMillis() / 1000));
    }

    public String getCreatedAtFormatted(Context context) {
        return AppUtil.dateStringMMMD(context, createdAt);
    }

    public long getMessageId() {
        return messageId;
    }

    public int getMessageServerId() {
        return messageServerId;
    }

    public int getFromUserId() {
        return fromUserId;
    }

    public int getToUserId() {
        return toUserId;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public int getCreatedAt() {
        return createdAt;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getSenderTitle() {
        return senderTitle;
    }

    public int getLocalTimestamp() {
        return localTimestamp;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Once this is anything but NO_ID, toPair includes _id; the Parcel carries the value either
     * way.
     */
    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(messageId);
        dest.writeInt(messageServerId);
        dest.writeInt(fromUserId);
        dest.writeInt(toUserId);
        dest.writeString(message);
        dest.writeInt(status);
        dest.writeInt(createdAt);
        dest.writeString(senderName);
        dest.writeString(receiverName);
        dest.writeString(senderTitle);
        dest.writeInt(localTimestamp);
        dest.writeString(image);
    }

    public static final Parcelable.Creator<ChatMessage> CREATOR = new Parcelable.Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel in) {
            return new ChatMessage(in);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };

    /**
     * Leaves out both ids, status, the times, sender title and image.
     */
    @Override
    public String toString() {
        return "ChatMessage{" +
                "fromUserId=" + fromUserId +
                ", toUserId=" + toUserId +
                ", message='" + message + '\'' +
                ", senderName='" + senderName + '\'' +
                ", receiverName='" + receiverName + '\'' +
                '}';
    }
}

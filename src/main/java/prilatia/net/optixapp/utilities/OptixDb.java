/*
 * Keeps the app's local SQLite store of venue members, chat conversations and chat messages, and
 * defines each table's name, columns, read projection and creation statement as nested constant
 * classes. The helper creates all three tables on first open, and on any version change it drops
 * and rebuilds them, so stored rows are discarded rather than migrated. The public clearAll gives
 * callers the same drop-and-rebuild on demand. Queries elsewhere use the nested TABLE_NAME,
 * COLUMN_ and SELECTION constants, so those must stay in step with the CREATE_TABLE strings here.
 */
package prilatia.net.optixapp.utilities;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import javax.inject.Inject;

import prilatia.net.optixapp.PrilatiaApplication;

public class OptixDb extends SQLiteOpenHelper {
    public static final String DB_NAME = "optixapp.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which here wipes
     * every table. Lowering it below the stored version makes opening fail, because onDowngrade is
     * not overridden and the default one throws.
     */
    public static final int DB_VERSION = 2;

    @Inject
    public OptixDb(PrilatiaApplication application) {
        // The null cursor factory selects the default cursor, and the null error handler selects
        // the platform's default handling of a corrupt database file.
        super(application, DB_NAME, null, DB_VERSION, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * Both version numbers are ignored. Every upgrade, from any old version, drops all three
     * tables and recreates them from the current CREATE_TABLE strings, so cached members,
     * conversations and messages are lost and must be loaded again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        clearAll(db);
    }

    /**
     * Opens the writable database, running onCreate or onUpgrade first if needed, then empties it
     * by rebuilding the tables. Opening may do disk work, so this is best kept off the main
     * thread.
     */
    public void clearAll() {
        clearAll(getWritableDatabase());
    }

    /**
     * The drop must come before the create, because each CREATE TABLE has no IF NOT EXISTS clause
     * and fails on a table that still exists.
     */
    private void clearAll(SQLiteDatabase db) {
        dropTables(db);
        createTables(db);
    }

    /**
     * IF EXISTS keeps each statement from failing when its table is absent.
     */
    private void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + OptixDb.MemberContract.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + OptixDb.ChatConversationContract.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + OptixDb.ChatMessageContract.TABLE_NAME);
    }

    /**
     * Runs from onCreate and from clearAll. A new contract class needs its CREATE_TABLE added here
     * and its TABLE_NAME added to dropTables, or rebuilds will miss it.
     */
    private void createTables(SQLiteDatabase db) {
        db.execSQL(MemberContract.CREATE_TABLE);
        db.execSQL(ChatConversationContract.CREATE_TABLE);
        db.execSQL(ChatMessageContract.CREATE_TABLE);
    }

    /**
     * Schema of the venue_members table. Implementing BaseColumns supplies the _ID column name
     * used as the row key.
     */
    public static final class MemberContract implements BaseColumns {
        public static final String TABLE_NAME = "venue_members";

        public static final String COLUMN_MEMBER_ID = "member_id";
        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_SURNAME = "surname";
        public static final String COLUMN_EMAIL = "email";
        public static final String COLUMN_IMAGE_URL = "image_url";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_PROFESSION = "profession";
        public static final String COLUMN_COMPANY = "company";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_SYNC_TIMESTAMP = "sync_timestamp";

        /**
         * Projection of every column, with _ID first and the rest in table order, so cursor
         * indexes 0 to 12 match the positions in this array.
         */
        public static final String[] SELECTION = {
                BaseColumns._ID,
                COLUMN_MEMBER_ID,
                COLUMN_USER_ID,
                COLUMN_NAME,
                COLUMN_SURNAME,
                COLUMN_EMAIL,
                COLUMN_IMAGE_URL,
                COLUMN_STATUS,
                COLUMN_TYPE,
                COLUMN_PROFESSION,
                COLUMN_COMPANY,
                COLUMN_TITLE,
                COLUMN_SYNC_TIMESTAMP
        };

        /**
         * _ID as INTEGER PRIMARY KEY becomes SQLite's rowid alias. member_id and user_id are both
         * UNIQUE, so inserting a second row with an existing value in either column violates the
         * constraint and follows the caller's conflict algorithm; for example, CONFLICT_REPLACE
         * deletes the old row first. NULLs never count as duplicates.
         */
        static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
                _ID + " INTEGER PRIMARY KEY," +
                COLUMN_MEMBER_ID + " INTEGER UNIQUE," +
                COLUMN_USER_ID + " INTEGER UNIQUE," +
                COLUMN_NAME + " TEXT," +
                COLUMN_SURNAME + " TEXT," +
                COLUMN_EMAIL + " TEXT," +
                COLUMN_IMAGE_URL + " TEXT," +
                COLUMN_STATUS + " TEXT," +
                COLUMN_TYPE + " TEXT," +
                COLUMN_PROFESSION + " TEXT," +
                COLUMN_COMPANY + " TEXT," +
                COLUMN_TITLE + " TEXT," +
                COLUMN_SYNC_TIMESTAMP + " INTEGER)";
    }

    public static final class ChatConversationContract implements BaseColumns {
        public static final String TABLE_NAME = "chat_conversations";

        public static final String COLUMN_FROM_USER_ID = "from_user_id";
        public static final String COLUMN_FROM_USER_NAME = "from_user_name";
        public static final String COLUMN_LAST_MESSAGE = "last_message";
        public static final String COLUMN_CREATED = "created_at";
        public static final String COLUMN_UNREAD_MESSAGE_COUNT = "unread_message_count";
        public static final String COLUMN_IMAGE = "image";
        public static final String COLUMN_CHAT_PERSON_USER_ID = "chat_person_user_id";
        public static final String COLUMN_LOCAL_TIMESTAMP = "local_timestamp";

        /**
         * Cursor column indexes follow this array, with _ID at 0 and local_timestamp at 8.
         */
        public static final String[] SELECTION = {
                BaseColumns._ID,
                COLUMN_FROM_USER_ID,
                COLUMN_FROM_USER_NAME,
                COLUMN_LAST_MESSAGE,
                COLUMN_CREATED,
                COLUMN_UNREAD_MESSAGE_COUNT,
                COLUMN_IMAGE,
                COLUMN_CHAT_PERSON_USER_ID,
                COLUMN_LOCAL_TIMESTAMP
        };

        /**
         * chat_person_user_id is the only UNIQUE column, which allows at most one conversation row
         * per chat partner.
         */
        static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
                _ID + " INTEGER PRIMARY KEY," +
                COLUMN_FROM_USER_ID + " INTEGER," +
                COLUMN_FROM_USER_NAME + " TEXT," +
                COLUMN_LAST_MESSAGE + " TEXT," +
                COLUMN_CREATED + " INTEGER," +
                COLUMN_UNREAD_MESSAGE_COUNT + " INTEGER," +
                COLUMN_IMAGE + " TEXT," +
                COLUMN_CHAT_PERSON_USER_ID + " INTEGER UNIQUE," +
                COLUMN_LOCAL_TIMESTAMP + " INTEGER)";
    }

    public static final class ChatMessageContract implements BaseColumns {
        public static final String TABLE_NAME = "chat_messages";

        public static final String COLUMN_MESSAGE_SERVER_ID = "message_server_id";
        public static final String COLUMN_FROM_USER_ID = "from_user_id";
        public static final String COLUMN_TO_USER_ID = "to_user_id";
        public static final String COLUMN_MESSAGE = "message";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_CREATED = "created";
        public static final String COLUMN_SENDER_NAME = "sender_name";
        public static final String COLUMN_RECEIVER_NAME = "receiver_name";
        public static final String COLUMN_SENDER_TITLE = "sender_title";
        public static final String COLUMN_LOCAL_TIMESTAMP = "local_timestamp";

        public static final String[] SELECTION = {
                BaseColumns._ID,
                COLUMN_MESSAGE_SERVER_ID,
                COLUMN_FROM_USER_ID,
                COLUMN_TO_USER_ID,
                COLUMN_MESSAGE,
                COLUMN_STATUS,
                COLUMN_CREATED,
                COLUMN_SENDER_NAME,
                COLUMN_RECEIVER_NAME,
                COLUMN_SENDER_TITLE,
                COLUMN_LOCAL_TIMESTAMP
        };

        /**
         * No column in this table is UNIQUE, so the same message_server_id can be stored more than
         * once unless callers check before inserting.
         */
        static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
                _ID + " INTEGER PRIMARY KEY," +
                COLUMN_MESSAGE_SERVER_ID + " INTEGER," +
                COLUMN_FROM_USER_ID + " INTEGER," +
                COLUMN_TO_USER_ID + " INTEGER," +
                COLUMN_MESSAGE + " TEXT," +
                COLUMN_STATUS + " INTEGER," +
                COLUMN_CREATED + " INTEGER," +
                COLUMN_SENDER_NAME + " TEXT," +
                COLUMN_RECEIVER_NAME + " TEXT," +
                COLUMN_SENDER_TITLE + " TEXT," +
                COLUMN_LOCAL_TIMESTAMP + " INTEGER)";
    }
}

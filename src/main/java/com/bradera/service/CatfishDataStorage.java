/*
 * Keeps conversation rows, a recent-update feed, a block list, cached NIC profiles and an unread
 * status-comment counter in one SQLite database. Writers build ContentValues from a
 * CatfishMessageObject and then insert, or update by conversation key plus sequence. Readers
 * return raw Cursors, which the caller must close. A new received chat row also sets unread,
 * last-message and activity state through FriendListDataStorage, so one insert touches two stores.
 * Each call fetches the writable handle again through getDB, and the transaction wrappers let
 * callers group several writes.
 */
package com.bradera.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.bradera.service.CatfishRESTAPI.MessageDeliveryStatus;
import com.bradera.service.CatfishRESTAPI.MessageType;
import com.bradera.service.CatfishService.UpdateRecent;
import com.bradera.util.Log;
import com.bradera.util.Utils;

import java.util.ArrayList;

/**
 * The main message store, bradera_catfish.db. Every conversation row lives in one table, told apart
 * by its conversation key: "me:friend" for chats and officials, "sc:owner:statusseq" for status
 * comments, "scl:", "scf:", "scp:", "scb:" + "owner:commentseq:user" for reactions to a comment,
 * "sl:owner:statusseq" for status likes, "oc:owner:seq" for object comments and "nm:me:nic" for
 * NIC messages. A row is unique by key, sender and sequence, so a message stored twice is refused.
 * The helper and database handle are static, so all instances share them.
 */
public class CatfishDataStorage {
	private static final String TAG = "CatfishDataStorage";
	public static final String CHAT_TABLE_NAME = "chat";
	public static final String RECENTUPDATES_TABLE_NAME = "recentupdates";
	public static final String BLACKLIST_TABLE_NAME = "blacklist";
	public static final String NICPROFILE_TABLE_NAME = "nicprofile";
	public static final String UNREADSTATCOMM_TABLE_NAME = "unreadstatcomm";
	/**
	 * Created by the first constructor call, using that call's Context, and kept for the life of
	 * the process; later instances only store their own Context in mContext.
	 */
	private static DatabaseHelper mDBHelper = null;
	/**
	 * Reassigned on every getDB call, so it only caches the handle most recently returned.
	 */
	private static SQLiteDatabase mCatfishDataStorageDB = null;
	/**
	 * Per instance, unlike the helper: used to build FriendListDataStorage objects and to read the
	 * default shared preferences.
	 */
	private Context mContext;

	/**
	 * Column names of the chat table; cursor readers such as friendLastMessageBuilder look columns
	 * up by these names with getColumnIndex.
	 */
	public static final String CONVKEY = "convkey";
	public static final String SENDERPIN = "senderpin";
	public static final String SENDERNAME = "sendername";
	public static final String RECIPIENT = "recipient";
	public static final String RECIPIENTNAME = "recipientname";
	public static final String MESSAGE = "message";
	public static final String MESSAGETYPE = "messagetype";
	public static final String TIMESTAMP = "timestamp";
	public static final String DELIVERYSTATUS = "deliverystatus";
	public static final String SEQUENCE = "sequence";
	/**
	 * With OBJECTOWNERPIN, names the message a comment or like points at; increaseObjCommCount
	 * matches the pair against the target row's sender and sequence.
	 */
	public static final String OBJECTSEQUENCE = "objectsequence";
	public static final String OBJECTOWNERPIN = "objownerpin";
	public static final String IMAGETHUMB_URI = "imagethumburi";
	public static final String IMAGEPATH = "imagepath";
	public static final String VOICEFILEPATH = "voicefilepath";
	public static final String DATAFILEPATH = "datafilepath";
	public static final String SLINK = "slink";
	public static final String DATATYPE = "datatype";
	public static final String STICKERSIZEWIDTH = "stickerswidth";
	public static final String STICKERSIZEHEIGHT = "stickersheight";
	public static final String STICKERPLAYED = "stickerplayed";
	public static final String STREAMTHUMBNAIL = "streamthumbnail";
	public static final String ATTACHMENTFILESIZE = "attachmentfilesize";
	/**
	 * Raised by one on the commented message's own row each time increaseObjCommCount runs.
	 */
	public static final String OBJCOMMENTCOUNT = "objcommentcount";
	public static final String RDCOUNTER = "rdcounter";
	/**
	 * Shared name: the single column of the unread table, and the alias for the per-comment like
	 * count that conversation adds to status comment cursors.
	 */
	public static final String COUNT = "count";
	public static final String FIZZLINK_FILE_NAME = "fizzlinkfilename";
	public static final String FIZZLINK_DATA_SIZE = "fizzlinkdatasize";
	public static final String FIZZLINK_FILE_PATH = "fizzlinkfilepath";
	public static final String FIZZLINK_SENDER_NAME = "fizzlinksendername";
	public static final String FIZZLINK_SENDER_PIN = "fizzlinksenderpin";
	public static final String FIZZLINK_DESC = "fizzlinkdesc";
	public static final String FIZZLINK_DOWNLOADED = "fizzlinkdownloaded";
	public static final String FIZZLINK_DATA_TYPE = "fizzlinkdatatype";

	// blacklist and NIC profile cache
	public static final String USERPIN = "userpin";
	public static final String USERNAME = "username";
	public static final String NAME = "name";
	public static final String STATUS = "status";
	public static final String STATUSSEQ = "statusseq";

	// recent updates ("decription" is the spelling CursorParser reads)
	public static final String RECUSERPIN = "recuserpin";
	public static final String RECUSERNAME = "recusername";
	public static final String RECRECIPIENT = "recrecipient";
	public static final String RECRECIPIENTNAME = "recrecipientname";
	public static final String RECACTION = "recaction";
	public static final String RECACTIONCODE = "recactioncode";
	public static final String RECSTATUS = "recstatus";
	public static final String RECTIMESTAMP = "rectimestamp";
	public static final String RECLIKECOUNT = "reclikecount";
	/**
	 * Comment count of a status row; addRecentupdates adds one for each comment on that status,
	 * whoever wrote it.
	 */
	public static final String RECSTATCOUNT = "recstatcount";
	public static final String RECMESSAGE = "recmessage";
	public static final String RECISUSERLIKE = "recisuserlike";
	public static final String RECISUSERCOMMENT = "recisusercomment";
	/**
	 * Set to 1 by a comment from someone else and cleared by saveUpdateRecentOpen and
	 * saveUpdateRecentOpenComment.
	 */
	public static final String RECNEWCOMMENT = "recnewcomment";
	/**
	 * Set from the like count of someone else's like and cleared by saveUpdateRecentOpen and
	 * saveUpdateRecentOpenLike.
	 */
	public static final String RECNEWLIKE = "recnewlike";
	/**
	 * Together with RECUSERPIN, this is how likes and comments find the row of the status they
	 * react to.
	 */
	public static final String RECSTATUSSEQ = "recstatusseq";

	/** Plain chat and official rows: keys with a single colon, "me:friend". */
	private static final String CHAT_ROWS = CONVKEY + " NOT LIKE '%:%:%'";
	/** Status comments, reactions to them and status likes. */
	private static final String STATUS_ROWS = "(" + CONVKEY + " LIKE 'sc%:%' OR " + CONVKEY + " LIKE 'sl:%')";
	/**
	 * Matches on enum ordinals, so reordering MessageType constants would change which stored rows
	 * count as long messages.
	 */
	private static final String LONG_ROWS = MESSAGETYPE + " IN (" + MessageType.LONG_MESSAGE.ordinal() + ","
			+ MessageType.LONGSTATUSCOMMENT.ordinal() + ")";
	/**
	 * Also compared by ordinal, so it depends on the order of the MessageType constants.
	 */
	private static final String PROMOTE_ROWS = MESSAGETYPE + " = " + MessageType.PROMOTECONTACT.ordinal();
	/**
	 * Takes two bound values, key first and then sequence, in that order.
	 */
	private static final String SINGLE = CONVKEY + " = ? AND " + SEQUENCE + " = ?";
	/**
	 * The bound is inclusive: before = 1000 also matches a row stored at exactly 1000.
	 */
	private static final String CHAT_BEFORE = CHAT_ROWS + " AND " + TIMESTAMP + " <= ?";
	private static final String STATUS_BEFORE = STATUS_ROWS + " AND " + TIMESTAMP + " <= ?";


	/////////////////////////////////////////////////////////////////
	//
	// define a database helper
	//
	/////////////////////////////////////////////////////////////////
	private static class DatabaseHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "bradera_catfish.db";
		/**
		 * onUpgrade does nothing, so raising this number would leave an existing database's tables
		 * unchanged and without any newly added column.
		 */
		private static final int DATABASE_VERSION = 1;

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The UNIQUE clause on key, sender and sequence makes a repeated insert return -1.
			// insertMessage passes that on, and storeReceived then skips the friend-list updates.
			// The link_* columns are written by name in updateLinkPreviewForMessageAndComment.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + CHAT_TABLE_NAME + " (_id INTEGER PRIMARY KEY,"
					+ CONVKEY + " TEXT," + SENDERPIN + " VARCHAR(10)," + SENDERNAME + " VARCHAR(255),"
					+ RECIPIENT + " VARCHAR(10)," + RECIPIENTNAME + " VARCHAR(255)," + MESSAGE + " TEXT,"
					+ MESSAGETYPE + " INTEGER NOT NULL DEFAULT 0," + TIMESTAMP + " INTEGER NOT NULL DEFAULT 0,"
					+ DELIVERYSTATUS + " INTEGER NOT NULL DEFAULT 0," + SEQUENCE + " INTEGER NOT NULL DEFAULT 0,"
					+ OBJECTSEQUENCE + " INTEGER NOT NULL DEFAULT 0," + OBJECTOWNERPIN + " VARCHAR(10),"
					+ IMAGETHUMB_URI + " TEXT," + IMAGEPATH + " TEXT," + VOICEFILEPATH + " TEXT," + DATAFILEPATH + " TEXT,"
					+ SLINK + " TEXT," + DATATYPE + " INTEGER NOT NULL DEFAULT 0,"
					+ STICKERSIZEWIDTH + " INTEGER NOT NULL DEFAULT 0," + STICKERSIZEHEIGHT + " INTEGER NOT NULL DEFAULT 0,"
					+ STICKERPLAYED + " INTEGER NOT NULL DEFAULT 0," + STREAMTHUMBNAIL + " INTEGER NOT NULL DEFAULT 0,"
					+ ATTACHMENTFILESIZE + " INTEGER NOT NULL DEFAULT 0," + OBJCOMMENTCOUNT + " INTEGER NOT NULL DEFAULT 0,"
					+ RDCOUNTER + " INTEGER NOT NULL DEFAULT 0,"
					+ FIZZLINK_FILE_NAME + " TEXT," + FIZZLINK_DATA_SIZE + " INTEGER NOT NULL DEFAULT 0,"
					+ FIZZLINK_FILE_PATH + " TEXT," + FIZZLINK_SENDER_NAME + " TEXT," + FIZZLINK_SENDER_PIN + " TEXT,"
					+ FIZZLINK_DESC + " TEXT," + FIZZLINK_DOWNLOADED + " INTEGER NOT NULL DEFAULT 0,"
					+ FIZZLINK_DATA_TYPE + " INTEGER NOT NULL DEFAULT 0,"
					+ "link_uri_id TEXT, link_title TEXT, link_description TEXT, link_image_thumb_uri TEXT,"
					+ " link_url TEXT, link_author TEXT,"
					+ "UNIQUE (" + CONVKEY + "," + SENDERPIN + "," + SEQUENCE + "));");

			// This table has no unique constraint, so every insertUpdate adds a row. The self
			// status and self photo methods delete the earlier row first so that only one is kept.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + RECENTUPDATES_TABLE_NAME + " (_id INTEGER PRIMARY KEY,"
					+ RECUSERPIN + " VARCHAR(10)," + RECUSERNAME + " VARCHAR(255)," + RECRECIPIENT + " VARCHAR(10),"
					+ RECRECIPIENTNAME + " VARCHAR(255)," + RECACTION + " TEXT," + RECACTIONCODE + " INTEGER NOT NULL DEFAULT 0,"
					+ RECSTATUS + " TEXT," + RECTIMESTAMP + " INTEGER NOT NULL DEFAULT 0,"
					+ RECLIKECOUNT + " INTEGER NOT NULL DEFAULT 0," + RECSTATCOUNT + " INTEGER NOT NULL DEFAULT 0,"
					+ RECMESSAGE + " TEXT," + RECISUSERLIKE + " INTEGER NOT NULL DEFAULT 0,"
					+ RECISUSERCOMMENT + " INTEGER NOT NULL DEFAULT 0," + RECNEWCOMMENT + " INTEGER NOT NULL DEFAULT 0,"
					+ RECNEWLIKE + " INTEGER NOT NULL DEFAULT 0," + RECSTATUSSEQ + " INTEGER NOT NULL DEFAULT 0,"
					+ "rec_link_uri_id TEXT, rec_link_title TEXT, rec_link_decription TEXT, rec_link_thumburi TEXT,"
					+ " rec_link_url TEXT, rec_link_author TEXT);");

			// Because userpin is unique and storeBlockedNic inserts with CONFLICT_REPLACE,
			// blocking the same pin again replaces its row and timestamp rather than failing.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + BLACKLIST_TABLE_NAME + " (_id INTEGER PRIMARY KEY,"
					+ USERPIN + " VARCHAR(10)," + USERNAME + " VARCHAR(255)," + TIMESTAMP + " INTEGER NOT NULL DEFAULT 0,"
					+ "UNIQUE (" + USERPIN + "));");

			// userpin is unique here too, so storeNicProfileCache keeps one row per pin by
			// replacing the old one.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + NICPROFILE_TABLE_NAME + " (_id INTEGER PRIMARY KEY,"
					+ USERPIN + " VARCHAR(10)," + NAME + " VARCHAR(255)," + STATUS + " TEXT,"
					+ STATUSSEQ + " INTEGER NOT NULL DEFAULT 0, UNIQUE (" + USERPIN + "));");

			// A single row holding the number of unread comments on the user's own status.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + UNREADSTATCOMM_TABLE_NAME + " (" + COUNT + " INTEGER NOT NULL DEFAULT 0);");
			// The UPDATE statements in the counter methods have no WHERE clause and only change
			// rows that exist. Without this seed row they would change nothing, and
			// getUnreadStatusCommentCount would read 0.
			db.execSQL("INSERT INTO " + UNREADSTATCOMM_TABLE_NAME + " (" + COUNT + ") VALUES (0);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// At this moment we do not allow database upgrade
		}
	}/* End of DatabaseHelper */


	/////////////////////////////////////////////////////////////////
	//
	// Class Public Methods
	//
	/////////////////////////////////////////////////////////////////

	public CatfishDataStorage(Context ctx) {
		// Only the first instance creates the helper. SQLiteOpenHelper does not open the file in
		// its constructor, so nothing touches the disk until getDB runs.
		if (mDBHelper == null) {
			Log.d(TAG, "Create new DB Helper");
			mDBHelper = new DatabaseHelper(ctx);
		}
		mContext = ctx;
	}

	/**
	 * Any failure to open the database ends the process through System.exit.
	 */
	public SQLiteDatabase getDB() {
		// getWritableDatabase runs onCreate when the file is new and hands back the already-open
		// handle on later calls.
		try {
			mCatfishDataStorageDB = mDBHelper.getWritableDatabase();
		} catch (SQLiteException sqle) {
			sqle.printStackTrace();
			Log.e(TAG, "FATAL ERROR IN DB: " + sqle.toString());
			// The process ends here, so callers do not go on to use a null handle from this
			// branch.
			System.exit(0);
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "FATAL ERROR IN DB: " + e.toString());
			System.exit(0);
			return null;
		}
		return mCatfishDataStorageDB;
	}

	/**
	 * Calls must be paired: beginTransaction, then setTransactionSuccessful if the work succeeded,
	 * then endTransaction in a finally block, as storeMessages does. Without the success mark,
	 * endTransaction rolls the writes back.
	 */
	public void beginTransaction() { getDB().beginTransaction(); }
	public void setTransactionSuccessful() { getDB().setTransactionSuccessful(); }
	public void endTransaction() { getDB().endTransaction(); }

	// ---------------------------------------------------------------- helpers

	private static String[] args(Object... values) {
		// Each value is bound as String.valueOf text, so 42L becomes "42" and a null element
		// becomes "null". Numeric text compared with an INTEGER column is converted by SQLite's
		// column affinity.
		String[] a = new String[values.length];
		for (int i = 0; i < values.length; i++) a[i] = String.valueOf(values[i]);
		return a;
	}

	/**
	 * Returns the number of rows changed; most callers turn it into a boolean with > 0.
	 */
	private int update(String table, ContentValues cv, String where, Object... values) {
		return getDB().update(table, cv, where, args(values));
	}

	private boolean exists(String table, String where, Object... values) {
		// Asks only for _id and closes the cursor before returning, so callers are left holding
		// nothing open.
		Cursor c = getDB().query(table, new String[] {"_id"}, where, args(values), null, null, null);
		boolean found = c.getCount() > 0;
		c.close();
		return found;
	}

	private ContentValues status(CatfishMessageObject mo) {
		// Holds only the delivery status ordinal; callers add more columns to the same object
		// before they update.
		ContentValues cv = new ContentValues();
		cv.put(DELIVERYSTATUS, mo.deliverystatus.ordinal());
		return cv;
	}

	private static String pathOf(CatfishMessageObject mo) {
		// Takes the first non-null of image, voice and data path. A message with both an image and
		// a data path reports the image, and the result is null when all three are null.
		if (mo.image_path != null) return mo.image_path;
		if (mo.voicefilepath != null) return mo.voicefilepath;
		return mo.datafile_path;
	}

	/** Inserts one conversation row; -1 when it is already stored. */
	private long insertMessage(CatfishMessageObject mo, String convkey, String pin, String name) {
		// Sender pin and name come from the caller and not from mo, because outgoing and received
		// rows record different people as the sender. Columns left out, such as recipientname, the
		// fizzlink fields and objcommentcount, take their NULL or 0 defaults.
		ContentValues cv = new ContentValues();
		cv.put(CONVKEY, convkey);
		cv.put(SENDERPIN, pin);
		cv.put(SENDERNAME, name);
		cv.put(RECIPIENT, mo.recipient);
		cv.put(MESSAGE, mo.message);
		cv.put(MESSAGETYPE, mo.messagetype.ordinal());
		// The stored time is rcvtimestamp, not timestamp. The before-date cursors, the deletes and
		// getChatConvWithLimit all compare against this stored value.
		cv.put(TIMESTAMP, mo.rcvtimestamp);
		cv.put(DELIVERYSTATUS, mo.deliverystatus.ordinal());
		cv.put(SEQUENCE, mo.sequence);
		cv.put(OBJECTSEQUENCE, mo.object_sequence);
		cv.put(OBJECTOWNERPIN, mo.object_owner);
		cv.put(IMAGETHUMB_URI, mo.imagethumb_uri);
		cv.put(IMAGEPATH, mo.image_path);
		cv.put(VOICEFILEPATH, mo.voicefilepath);
		cv.put(DATAFILEPATH, mo.datafile_path);
		cv.put(SLINK, mo.slink);
		cv.put(DATATYPE, mo.datatype);
		cv.put(STICKERSIZEWIDTH, mo.stickerwidth);
		cv.put(STICKERSIZEHEIGHT, mo.stickerheight);
		cv.put(RDCOUNTER, mo.rdcounter);
		// SQLiteDatabase.insert returns -1 on a failed insert, including the UNIQUE conflict,
		// instead of throwing.
		return getDB().insert(CHAT_TABLE_NAME, null, cv);
	}

	/** Outgoing rows are written by userpin, under the given key or "userpin:recipient". */
	private boolean storeOwn(CatfishMessageObject mo, String convkey) {
		// The key is chosen in this order: the explicit key, then mo.conversation_key, then a
		// built key. For example, userpin "A1" and recipient "B2" give "A1:B2".
		if (convkey == null) convkey = mo.conversation_key;
		if (convkey == null) convkey = mo.userpin + ":" + mo.recipient;
		// username is preferred over sendername as the sender name stored on an outgoing row.
		return insertMessage(mo, convkey, mo.userpin, mo.username != null ? mo.username : mo.sendername) != -1;
	}

	/**
	 * Received rows are written by senderpin, under their own key or "userpin:senderpin". A new
	 * chat row also becomes the friend's unread last message.
	 */
	private boolean storeReceived(CatfishMessageObject mo) {
		// Without a stored key, userpin "A1" and senderpin "C3" give "A1:C3", the same key
		// setAsReadMessages and updateMessageDeliveryStatus build.
		String convkey = mo.conversation_key != null ? mo.conversation_key : mo.userpin + ":" + mo.senderpin;
		// A repeated message stops here, so the friend's unread flag and last message are not set
		// a second time.
		if (insertMessage(mo, convkey, mo.senderpin, mo.sendername) == -1) return false;
		// An equal first and last colon index means exactly one colon, as in "A1:C3". Keys such as
		// "sc:A1:5" skip the friend updates. A key with no colon gets -1 from both calls and also
		// passes.
		if (convkey.indexOf(':') == convkey.lastIndexOf(':')) {
			FriendListDataStorage fds = new FriendListDataStorage(mContext);
			fds.setUnReadMessageStatus(mo.senderpin, 1, mo.rcvtimestamp);
			fds.setLastMessage(mo.senderpin, mo.sequence, mo.message, mo.deliverystatus.ordinal(),
					mo.messagetype.ordinal(), pathOf(mo));
			fds.updateLastChatActivity(mo.senderpin, mo.rcvtimestamp);
		}
		return true;
	}

	/** Column 0 is the file column; "sequence" comes along for the long message delete. */
	private Cursor paths(String column, String where, Object... values) {
		// Null and empty values in the file column are filtered out, so every returned row has a
		// value in column 0. The where clause comes last, and values bind only to its own
		// placeholders.
		return getDB().rawQuery("SELECT " + column + "," + SEQUENCE + " FROM " + CHAT_TABLE_NAME + " WHERE "
				+ column + " IS NOT NULL AND " + column + " != '' AND " + where, args(values));
	}

	/**
	 * Rows of one conversation. Status comment keys ("sc:") also get "count", the number of likes
	 * on each comment ("scl:sender:sequence:liker" rows).
	 */
	private Cursor conversation(String convkey, String orderBy) {
		String count = "";
		if (convkey != null && convkey.startsWith("sc:")) {
			// For each comment row c, counts the rows whose key begins with "scl:", then c's
			// sender, ":", c's sequence and ":". With sender A1 and sequence 7, the keys
			// "scl:A1:7:B2" and "scl:A1:7:C3" give a count of 2.
			count = ", (SELECT COUNT(*) FROM " + CHAT_TABLE_NAME + " r WHERE r." + CONVKEY + " LIKE 'scl:' || c."
					+ SENDERPIN + " || ':' || c." + SEQUENCE + " || ':%') AS " + COUNT;
		}
		// The key is bound as a parameter, but orderBy is pasted in as SQL text, so it has to be a
		// column expression such as TIMESTAMP or "timestamp DESC".
		return getDB().rawQuery("SELECT c.*" + count + " FROM " + CHAT_TABLE_NAME + " c WHERE c." + CONVKEY
				+ " = ? ORDER BY " + orderBy, args(convkey));
	}

	// ---------------------------------------------------------------- stores

	public boolean storeUserMessage(CatfishMessageObject mo) {
		// Goes through storeOwn with no key, so the row falls under mo.conversation_key or
		// "userpin:recipient".
		return storeOwn(mo, null);
	}

	public boolean storeUserMessageWConvKey(CatfishMessageObject mo, String convkey) {
		return storeOwn(mo, convkey);
	}

	/** A reaction to a status comment, under its "scl/scf/scp/scb:owner:seq:user" key. */
	public boolean storeUserMessageWConvKeyForResponse(CatfishMessageObject mo, String convkey) {
		return storeOwn(mo, convkey);
	}

	/** A message of "1" stores the like of userpin; any other count removes it. */
	public boolean storeUserMessageForStatusLike(CatfishMessageObject mo, String convkey) {
		// message must parse as an integer; Integer.parseInt throws NumberFormatException on null
		// or non-numeric text. Any positive count stores a row, while "0" or "-1" deletes every
		// row of userpin under convkey.
		if (Integer.parseInt(mo.message) > 0) {
			return storeOwn(mo, convkey);
		}
		// Returns true only if a row was removed, so an unlike with nothing stored returns false.
		return getDB().delete(CHAT_TABLE_NAME, CONVKEY + " = ? AND " + SENDERPIN + " = ?", args(convkey, mo.userpin)) > 0;
	}

	public void storeSingleMessage(CatfishMessageObject mo) {
		// The boolean from storeReceived is dropped, so callers get no signal when a duplicate is
		// refused.
		storeReceived(mo);
	}

	/** Stores received messages in one transaction; each new one adds points to its sender's activity. */
	public void storeMessages(ArrayList<CatfishMessageObject> messages, int points) {
		SQLiteDatabase db = getDB();
		FriendListDataStorage fds = new FriendListDataStorage(mContext);
		// All inserts share one transaction. If any message throws, setTransactionSuccessful is
		// never reached and the inserts made here roll back.
		db.beginTransaction();
		try {
			for (CatfishMessageObject mo : messages) {
				if (storeReceived(mo)) {
					// Points are added only for messages newly stored, so a batch delivered twice
					// does not raise activity twice.
					fds.updateActivityCount(mo.senderpin, points);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Also makes the message the official's unread last message. */
	public boolean storeOfficialMessage(CatfishMessageObject mo) {
		// Uses mo.conversation_key as given, with no fallback. Unlike storeReceived, it updates
		// the official's friend entry whatever shape the key has, and records the last message
		// through setLastMessageOfficial.
		if (insertMessage(mo, mo.conversation_key, mo.senderpin, mo.sendername) == -1) return false;
		FriendListDataStorage fds = new FriendListDataStorage(mContext);
		fds.setUnReadMessageStatus(mo.senderpin, 1, mo.rcvtimestamp);
		fds.setLastMessageOfficial(mo.senderpin, mo.sequence, mo.message, mo.deliverystatus.ordinal(),
				mo.messagetype.ordinal(), pathOf(mo));
		fds.updateLastChatActivity(mo.senderpin, mo.rcvtimestamp);
		return true;
	}

	public boolean storeObjectComment(CatfishMessageObject mo) {
		// Sender pin and name fall back to userpin and username when senderpin or sendername is
		// null, so the same call stores both outgoing and received object comments.
		return insertMessage(mo, mo.conversation_key, mo.senderpin != null ? mo.senderpin : mo.userpin,
				mo.sendername != null ? mo.sendername : mo.username) != -1;
	}

	// ---------------------------------------------------------------- lookups

	public boolean isUserMessageForStatusLikeExists(String senderpin, String convkey, String message) {
		if (message == null) {
			// With no message, any row by senderpin under convkey counts; with a message, the text
			// must match exactly as well.
			return exists(CHAT_TABLE_NAME, CONVKEY + " = ? AND " + SENDERPIN + " = ?", convkey, senderpin);
		}
		return exists(CHAT_TABLE_NAME, CONVKEY + " = ? AND " + SENDERPIN + " = ? AND " + MESSAGE + " = ?",
				convkey, senderpin, message);
	}

	public boolean isResponseAlready(String userpin, String convkey, int messagetype) {
		// messagetype is bound as text and compared with the INTEGER column through affinity, so 3
		// matches a stored 3.
		return exists(CHAT_TABLE_NAME, CONVKEY + " = ? AND " + SENDERPIN + " = ? AND " + MESSAGETYPE + " = ?",
				convkey, userpin, messagetype);
	}

	/** Whether the status comment written by pin with this sequence is stored. */
	public boolean isStatusCommentExist(String pin, long seq) {
		// Matches sender and sequence inside any "sc:" key, so the owner and status sequence
		// inside the key are not checked.
		return exists(CHAT_TABLE_NAME, SENDERPIN + " = ? AND " + SEQUENCE + " = ? AND " + CONVKEY + " LIKE 'sc:%'", pin, seq);
	}

	public Cursor getChatConversation(CatfishMessageObject mo) {
		// Gives the same rows as the String overload for mo.conversation_key, oldest first because
		// ORDER BY defaults to ascending.
		return conversation(mo.conversation_key, TIMESTAMP);
	}

	public Cursor getChatConversation(String convkey) {
		return conversation(convkey, TIMESTAMP);
	}

	public Cursor getChatConversation(String convkey, String orderBy) {
		return conversation(convkey, orderBy);
	}

	/** Newest first: up to limit rows, older than timestamp unless it is 0. */
	public Cursor getChatConvWithLimit(CatfishMessageObject mo) {
		// A timestamp of 0 asks for the newest page. Otherwise the strict < gives the page before
		// that time: timestamp 5000 with limit 20 returns the 20 newest rows earlier than 5000.
		String before = (mo.timestamp != 0) ? " AND " + TIMESTAMP + " < ?" : "";
		// The argument array must match the placeholders: two values when a timestamp is given,
		// one without.
		String[] a = (mo.timestamp != 0) ? args(mo.conversation_key, mo.timestamp) : args(mo.conversation_key);
		return getDB().query(CHAT_TABLE_NAME, null, CONVKEY + " = ?" + before, a, null, null,
				TIMESTAMP + " DESC", String.valueOf(mo.limit));
	}

	/** The stored row(s) of a message sequence, as kept by the pending task records. */
	public Cursor getSingleChatConversation(long sequence) {
		// Matches the sequence across every key and sender, so broadcast copies that share one
		// sequence all come back, ordered by time.
		return getDB().query(CHAT_TABLE_NAME, null, SEQUENCE + " = ?", args(sequence), null, null, TIMESTAMP);
	}

	public Cursor getAllMultimediaMessage() {
		// A row qualifies if any path column is non-empty text. A NULL column makes its test
		// unknown, so a row with all three paths NULL is left out. Rows pending, in progress or
		// failed in download are excluded by ordinal.
		return getDB().query(CHAT_TABLE_NAME, null, "(" + DATAFILEPATH + " != '' OR " + VOICEFILEPATH + " != '' OR "
				+ IMAGEPATH + " != '') AND " + DELIVERYSTATUS + " NOT IN (?,?,?)",
				args(MessageDeliveryStatus.CONFRCPENDINGDOWNLOAD.ordinal(), MessageDeliveryStatus.CONFRCDOWNLOADING.ordinal(),
						MessageDeliveryStatus.CONFRCFAILDOWNLOAD.ordinal()), null, null, TIMESTAMP);
	}

	public Cursor getLastTimeStamp() {
		// Returns at most one row holding the newest stored timestamp, and an empty cursor when
		// the table is empty.
		return getDB().query(CHAT_TABLE_NAME, new String[] {TIMESTAMP}, null, null, null, null, TIMESTAMP + " DESC", "1");
	}

	public Cursor getObjectConversation(CatfishMessageObject mo) {
		return conversation(mo.conversation_key, TIMESTAMP);
	}

	public Cursor getObjectConversation(String convkey) {
		return conversation(convkey, TIMESTAMP);
	}

	/** Who liked: "sl:owner:seq" rows, or all "scl:owner:seq:*" reaction rows. */
	public Cursor getResponseLikeList(String convkey) {
		// For the key "scl:A1:7", this matches that key itself and every longer key such as
		// "scl:A1:7:B2", oldest first.
		return getDB().query(CHAT_TABLE_NAME, null, CONVKEY + " = ? OR " + CONVKEY + " LIKE ?",
				args(convkey, convkey + ":%"), null, null, TIMESTAMP);
	}

	public Cursor getNicMessageList() {
		// Every row under any "nm:" key, newest first, with no grouping by conversation.
		return getDB().query(CHAT_TABLE_NAME, null, CONVKEY + " LIKE 'nm:%'", null, null, null, TIMESTAMP + " DESC");
	}

	public Cursor getNicMessageConv(String convkey) {
		return conversation(convkey, TIMESTAMP);
	}

	public static CatfishMessageObject friendLastMessageBuilder(Cursor cursor) {
		CatfishMessageObject msg = new CatfishMessageObject();
		// Reads only the first row and moves the cursor there. The cursor must carry every named
		// column, because getColumnIndex returns -1 for a missing one. The delivery status ordinal
		// is mapped back through MessageDeliveryStatus.values(), so it depends on the enum's
		// order.
		cursor.moveToFirst();
		msg.senderpin = cursor.getString(cursor.getColumnIndex(SENDERPIN));
		msg.sendername = cursor.getString(cursor.getColumnIndex(SENDERNAME));
		msg.rcvtimestamp = cursor.getLong(cursor.getColumnIndex(TIMESTAMP));
		msg.sequence = cursor.getLong(cursor.getColumnIndex(SEQUENCE));
		msg.message = cursor.getString(cursor.getColumnIndex(MESSAGE));
		msg.deliverystatus = MessageDeliveryStatus.values()[cursor.getInt(cursor.getColumnIndex(DELIVERYSTATUS))];
		// type receives the raw ordinal from the messagetype column, not an enum value.
		msg.type = cursor.getInt(cursor.getColumnIndex(MESSAGETYPE));
		msg.datafile_path = cursor.getString(cursor.getColumnIndex(DATAFILEPATH));
		return msg;
	}

	// ---------------------------------------------------------------- file cursors (column 0 = path)

	public Cursor getImageThumbsInChat(CatfishMessageObject mo) { return paths(IMAGETHUMB_URI, CONVKEY + " = ?", mo.conversation_key); }
	/**
	 * These per-conversation forms return column 0 as the file value and column 1 as the sequence,
	 * for every row of the key where that column is set.
	 */
	public Cursor getImageFileInChat(CatfishMessageObject mo) { return paths(IMAGEPATH, CONVKEY + " = ?", mo.conversation_key); }
	public Cursor getVoiceFileInChat(CatfishMessageObject mo) { return paths(VOICEFILEPATH, CONVKEY + " = ?", mo.conversation_key); }

	/** Column 0 is the promote message, whose JSON names the promoted contact's photo. */
	public Cursor getImagePromoteFileInChat(CatfishMessageObject mo) { return paths(MESSAGE, PROMOTE_ROWS + " AND " + CONVKEY + " = ?", mo.conversation_key); }
	/**
	 * The same promote rows, taken across all conversations with a stored time at or before
	 * before.
	 */
	public Cursor getImagePromoteFileInChat(long before) { return paths(MESSAGE, PROMOTE_ROWS + " AND " + TIMESTAMP + " <= ?", before); }

	/** A status comment key gives the whole conversation, a chat key the one message of mo.sequence. */
	public Cursor getLongMessageFileInChatStatcom(CatfishMessageObject mo) {
		if (mo.conversation_key.startsWith("sc:")) {
			// Here the selected column is the sequence itself, so both column 0 and column 1 hold
			// it, because paths always appends the sequence.
			return paths(SEQUENCE, LONG_ROWS + " AND " + CONVKEY + " = ?", mo.conversation_key);
		}
		return paths(SEQUENCE, LONG_ROWS + " AND " + CONVKEY + " = ? AND " + SEQUENCE + " = ?", mo.conversation_key, mo.sequence);
	}
	/**
	 * Long message rows of every conversation with a stored time at or before before.
	 */
	public Cursor getLongMessageFileInChatStatcom(long before) { return paths(SEQUENCE, LONG_ROWS + " AND " + TIMESTAMP + " <= ?", before); }

	/**
	 * The single-row forms bind key and then sequence into SINGLE. The unique index also includes
	 * the sender, so rows from two senders may share one key and sequence.
	 */
	public Cursor getSingleImageThumbsInChat(CatfishMessageObject mo) { return paths(IMAGETHUMB_URI, SINGLE, mo.conversation_key, mo.sequence); }
	public Cursor getSingleImageFileInChat(CatfishMessageObject mo) { return paths(IMAGEPATH, SINGLE, mo.conversation_key, mo.sequence); }
	public Cursor getSingleVoiceFileInChat(CatfishMessageObject mo) { return paths(VOICEFILEPATH, SINGLE, mo.conversation_key, mo.sequence); }
	public Cursor getSingleDataFileInChat(CatfishMessageObject mo) { return paths(DATAFILEPATH, SINGLE, mo.conversation_key, mo.sequence); }

	/**
	 * These select the same chat and official rows that deleteChatConversationAlls(before, "chat")
	 * deletes, so their file paths can be read before the rows go.
	 */
	public Cursor getChatImageThumbsInChat(long before) { return paths(IMAGETHUMB_URI, CHAT_BEFORE, before); }
	public Cursor getChatImageFileInChat(long before) { return paths(IMAGEPATH, CHAT_BEFORE, before); }
	public Cursor getChatVoiceFileInChat(long before) { return paths(VOICEFILEPATH, CHAT_BEFORE, before); }
	public Cursor getChatDataFileInChat(long before) { return paths(DATAFILEPATH, CHAT_BEFORE, before); }

	/**
	 * The same status comment, reaction and like rows that deleteChatConversationAlls removes with
	 * type "status".
	 */
	public Cursor getStatusImageThumbsInChat(long before) { return paths(IMAGETHUMB_URI, STATUS_BEFORE, before); }
	public Cursor getStatusImageFileInChat(long before) { return paths(IMAGEPATH, STATUS_BEFORE, before); }
	public Cursor getStatusVoiceFileInChat(long before) { return paths(VOICEFILEPATH, STATUS_BEFORE, before); }

	// ---------------------------------------------------------------- delivery and sent states

	/** A READ notice from senderpin: every sent or delivered message to that friend is read. */
	public boolean setAsReadMessages(CatfishMessageObject mo) {
		// Only rows the user sent, with sender userpin, in the chat with senderpin move from SENT
		// or DELIVERED to READ. For user A1 and friend C3 that is key "A1:C3". Rows already READ
		// or still pending stay as they are.
		ContentValues cv = new ContentValues();
		cv.put(DELIVERYSTATUS, MessageDeliveryStatus.READ.ordinal());
		return update(CHAT_TABLE_NAME, cv, CONVKEY + " = ? AND " + SENDERPIN + " = ? AND " + DELIVERYSTATUS + " IN (?,?)",
				mo.userpin + ":" + mo.senderpin, mo.userpin, MessageDeliveryStatus.SENT.ordinal(),
				MessageDeliveryStatus.DELIVERED.ordinal()) > 0;
	}

	/** A DELIVERED notice from senderpin for the message of mo.sequence. */
	public boolean updateMessageDeliveryStatus(CatfishMessageObject mo) {
		// Matches the key "userpin:senderpin" and the sequence, without a sender test. The new
		// status is whatever mo.deliverystatus holds.
		return update(CHAT_TABLE_NAME, status(mo), SINGLE, mo.userpin + ":" + mo.senderpin, mo.sequence) > 0;
	}

	public boolean updateMessageSentStatus(CatfishMessageObject mo) {
		// The key is built from recipient, the same form storeOwn falls back to for outgoing rows.
		return update(CHAT_TABLE_NAME, status(mo), SINGLE, mo.userpin + ":" + mo.recipient, mo.sequence) > 0;
	}

	/** Also writes the message text and the slink once they are known. */
	public boolean updateMessageSentStatusNMessage(CatfishMessageObject mo) {
		ContentValues cv = status(mo);
		// A null message or slink leaves the stored value alone; only the fields present
		// overwrite.
		if (mo.message != null) cv.put(MESSAGE, mo.message);
		if (mo.slink != null) cv.put(SLINK, mo.slink);
		return update(CHAT_TABLE_NAME, cv, SINGLE, mo.userpin + ":" + mo.recipient, mo.sequence) > 0;
	}

	public boolean updateMessageSentStatusWithConvkey(CatfishMessageObject mo) {
		return update(CHAT_TABLE_NAME, status(mo), SINGLE, mo.conversation_key, mo.sequence) > 0;
	}

	public boolean updateMessageSentStatusWConvkey(CatfishMessageObject mo, String convkey) {
		// A null convkey falls back to mo.conversation_key.
		return update(CHAT_TABLE_NAME, status(mo), SINGLE, convkey != null ? convkey : mo.conversation_key, mo.sequence) > 0;
	}

	/** Sets the slink on the rows userpin sent with this sequence. */
	public boolean updateMessageToInsertSlink(CatfishMessageObject mo) {
		ContentValues cv = new ContentValues();
		cv.put(SLINK, mo.slink);
		// There is no key condition, so every row userpin sent with this sequence, including each
		// broadcast copy, gets the slink.
		return update(CHAT_TABLE_NAME, cv, SENDERPIN + " = ? AND " + SEQUENCE + " = ?", mo.userpin, mo.sequence) > 0;
	}

	/** Replaces the "preparing" text of a sent file message. */
	public boolean updateSendFileMessageStatus(CatfishMessageObject mo) {
		ContentValues cv = new ContentValues();
		cv.put(MESSAGE, mo.message);
		// UNDEFINED leaves the stored status unchanged; any other status is written together with
		// the new text.
		if (mo.deliverystatus != MessageDeliveryStatus.UNDEFINED) cv.put(DELIVERYSTATUS, mo.deliverystatus.ordinal());
		return update(CHAT_TABLE_NAME, cv, SINGLE, mo.userpin + ":" + mo.recipient, mo.sequence) > 0;
	}

	/** All recipients' rows of one broadcast share its sequence. */
	public boolean updateBCASTSentStatus(CatfishMessageObject mo) {
		return update(CHAT_TABLE_NAME, status(mo), SENDERPIN + " = ? AND " + SEQUENCE + " = ?", mo.userpin, mo.sequence) > 0;
	}

	public boolean updateBCASTSentStatusWKey(CatfishMessageObject mo) {
		return update(CHAT_TABLE_NAME, status(mo), SINGLE, mo.conversation_key, mo.sequence) > 0;
	}

	public boolean updateBCASTSentStatusNSlinkWKey(CatfishMessageObject mo) {
		// The status is always written, while slink and message are added only when non-null.
		ContentValues cv = status(mo);
		if (mo.slink != null) cv.put(SLINK, mo.slink);
		if (mo.message != null) cv.put(MESSAGE, mo.message);
		return update(CHAT_TABLE_NAME, cv, SINGLE, mo.conversation_key, mo.sequence) > 0;
	}

	public void updatDiscussMessage(CatfishMessageObject mo) {
		ContentValues cv = new ContentValues();
		cv.put(MESSAGE, mo.message);
		// Matches by sequence alone across every conversation and sender, and the changed-row
		// count is ignored.
		update(CHAT_TABLE_NAME, cv, SEQUENCE + " = ?", mo.sequence);
	}

	/** Fills the downloaded status comment row whose _id is mo.data_json; type is image, video, voice or text. */
	public void updateStatusComent(CatfishMessageObject mo, String type) {
		// Status, type and text are always written. The type string picks the file columns:
		// "image" sets the image path and thumb, "video" the data path, "voice" the voice path,
		// and "text" or any other value none. type must not be null, since equals is called on it.
		ContentValues cv = status(mo);
		cv.put(MESSAGETYPE, mo.messagetype.ordinal());
		cv.put(MESSAGE, mo.message);
		if (mo.slink != null) cv.put(SLINK, mo.slink);
		if (type.equals("image")) {
			cv.put(IMAGEPATH, mo.image_path);
			cv.put(IMAGETHUMB_URI, mo.imagethumb_uri);
		} else if (type.equals("video")) {
			cv.put(DATAFILEPATH, mo.datafile_path);
		} else if (type.equals("voice")) {
			cv.put(VOICEFILEPATH, mo.voicefilepath);
		}
		// mo.data_json carries the row's _id as text; when it matches no row, nothing changes.
		update(CHAT_TABLE_NAME, cv, "_id = ?", mo.data_json);
	}

	/**
	 * Marks the status comment row whose _id is mo.message as downloading ("downloading") or as a
	 * failed download (any other flag). Returns the row's conversation key, or null with no row.
	 */
	public String setStatusDownloadFlag(CatfishMessageObject mo, String flag) {
		String convkey = null;
		// The key lookup and the status update use the same _id, mo.message. With no such row the
		// key stays null and the update changes nothing.
		Cursor c = getDB().query(CHAT_TABLE_NAME, new String[] {CONVKEY}, "_id = ?", args(mo.message), null, null, null);
		if (c.moveToFirst()) convkey = c.getString(0);
		c.close();
		ContentValues cv = new ContentValues();
		// "downloading" gives CONFRCDOWNLOADING and any other value gives CONFRCFAILDOWNLOAD; flag
		// must not be null.
		cv.put(DELIVERYSTATUS, flag.equals("downloading") ? MessageDeliveryStatus.CONFRCDOWNLOADING.ordinal()
				: MessageDeliveryStatus.CONFRCFAILDOWNLOAD.ordinal());
		update(CHAT_TABLE_NAME, cv, "_id = ?", mo.message);
		return convkey;
	}

	/**
	 * Only rows still at 0 are changed, so the result is true only when some sticker of that type
	 * had not yet played.
	 */
	public boolean updateStickerAutoPlay(String convkey, int messagetype) {
		ContentValues cv = new ContentValues();
		cv.put(STICKERPLAYED, 1);
		return update(CHAT_TABLE_NAME, cv, CONVKEY + " = ? AND " + MESSAGETYPE + " = ? AND " + STICKERPLAYED + " = 0",
				convkey, messagetype) > 0;
	}

	public void updateFizzlinkDownloaded(String slink) {
		ContentValues cv = new ContentValues();
		cv.put(FIZZLINK_DOWNLOADED, 1);
		// Every row carrying this slink, in any conversation, is marked as downloaded.
		update(CHAT_TABLE_NAME, cv, SLINK + " = ?", slink);
	}

	public void updateFizzlinkMessageInfo(CatfishMessageObject mo) {
		ContentValues cv = new ContentValues();
		cv.put(FIZZLINK_DATA_SIZE, mo.datasize);
		cv.put(FIZZLINK_FILE_NAME, mo.filename);
		cv.put(FIZZLINK_FILE_PATH, mo.datafile_path);
		cv.put(FIZZLINK_SENDER_NAME, mo.sendername);
		cv.put(FIZZLINK_SENDER_PIN, mo.senderpin);
		cv.put(FIZZLINK_DESC, mo.desc);
		cv.put(FIZZLINK_DATA_TYPE, mo.datatype);
		// Matches by sequence alone, so every row with that sequence gets the same file details.
		update(CHAT_TABLE_NAME, cv, SEQUENCE + " = ?", mo.sequence);
	}

	/** The downloaded file goes in the column of its kind (1 image, 3 voice, else data). */
	public void updateMessageFizzlinkDownloaded(String senderpin, long sequence, String filepath) {
		// With a kind of 1, the path goes in IMAGEPATH and the voice and data columns are set to
		// empty text. Exactly one file column is then non-empty, and paths() skips the other two.
		int datatype = Utils.getFileTypeFromPath(filepath);
		ContentValues cv = new ContentValues();
		cv.put(IMAGEPATH, datatype == 1 ? filepath : "");
		cv.put(VOICEFILEPATH, datatype == 3 ? filepath : "");
		cv.put(DATAFILEPATH, (datatype != 1 && datatype != 3) ? filepath : "");
		cv.put(DATATYPE, datatype);
		cv.put(FIZZLINK_DOWNLOADED, 1);
		// Matched by sender and sequence, in whatever conversation the row is.
		update(CHAT_TABLE_NAME, cv, SENDERPIN + " = ? AND " + SEQUENCE + " = ?", senderpin, sequence);
	}

	public void updateMessageInfo(CatfishMessageObject mo) {
		ContentValues cv = new ContentValues();
		cv.put(ATTACHMENTFILESIZE, mo.datasize);
		// Writes the attachment size to every row with this sequence.
		update(CHAT_TABLE_NAME, cv, SEQUENCE + " = ?", mo.sequence);
	}

	public void updateOfficialImagePath(CatfishMessageObject mo) {
		ContentValues cv = new ContentValues();
		cv.put(IMAGEPATH, mo.image_path);
		// Both slink and sequence must match for the image path to be set.
		update(CHAT_TABLE_NAME, cv, SLINK + " = ? AND " + SEQUENCE + " = ?", mo.slink, mo.sequence);
	}

	public void updateStreamThumbnail(String slink, int status) {
		ContentValues cv = new ContentValues();
		cv.put(STREAMTHUMBNAIL, status);
		// The status value is stored as given on every row carrying the slink.
		update(CHAT_TABLE_NAME, cv, SLINK + " = ?", slink);
	}

	/** One more comment on the message object_owner sent with object_sequence. */
	public boolean increaseObjCommCount(CatfishMessageObject mo) {
		// The row raised is the original message: its sender is object_owner and its sequence
		// object_sequence. Owner A1 with sequence 7 raises the row A1 sent as 7, under any key.
		// execSQL returns nothing, so the method reports true even when no row matched.
		getDB().execSQL("UPDATE " + CHAT_TABLE_NAME + " SET " + OBJCOMMENTCOUNT + " = " + OBJCOMMENTCOUNT + " + 1 WHERE "
				+ SENDERPIN + " = ? AND " + SEQUENCE + " = ?", args(mo.object_owner, mo.object_sequence));
		return true;
	}

	public boolean updateObjectCommSentStatus(CatfishMessageObject mo) {
		return update(CHAT_TABLE_NAME, status(mo), SINGLE, mo.conversation_key, mo.sequence) > 0;
	}

	/** The NIC message userpin sent to recipient gets the recipient's name. */
	public boolean updateRecipientNameNicMsg(CatfishMessageObject mo) {
		ContentValues cv = new ContentValues();
		cv.put(RECIPIENTNAME, mo.recipientname);
		// The key is built as "nm:" + senderpin + ":" + recipient, e.g. "nm:A1:N9", and the row
		// must also have the given sequence.
		return update(CHAT_TABLE_NAME, cv, SINGLE, "nm:" + mo.senderpin + ":" + mo.recipient, mo.sequence) > 0;
	}

	/** Sets the link preview on the row senderpin stored at rcvtimestamp with this sequence. */
	public boolean updateLinkPreviewForMessageAndComment(CatfishMessageObject mo) {
		ContentValues cv = new ContentValues();
		cv.put("link_uri_id", mo.first_url);
		cv.put("link_title", mo.title);
		cv.put("link_description", mo.desc);
		cv.put("link_image_thumb_uri", mo.imagethumb_uri);
		cv.put("link_url", mo.data);
		cv.put("link_author", mo.author);
		// The row is found by sender, stored rcvtimestamp and sequence, the three values
		// insertMessage wrote. The column names must match the literal names in the CREATE TABLE
		// statement.
		return update(CHAT_TABLE_NAME, cv, SENDERPIN + " = ? AND " + TIMESTAMP + " = ? AND " + SEQUENCE + " = ?",
				mo.senderpin, mo.rcvtimestamp, mo.sequence) > 0;
	}

	// ---------------------------------------------------------------- deletes

	/** Removes a reaction; without a key, the like of senderpin on comment object_owner:object_sequence. */
	public boolean deleteUserMessageWConvKeyForResponse(CatfishMessageObject mo, String convkey) {
		if (convkey == null) convkey = mo.conversation_key;
		// Reached only when both convkey and mo.conversation_key are null. Owner A1,
		// object_sequence 7 and senderpin B2 give "scl:A1:7:B2".
		if (convkey == null) convkey = "scl:" + mo.object_owner + ":" + mo.object_sequence + ":" + mo.senderpin;
		// Deletes every row under that exact key, whoever sent it.
		return getDB().delete(CHAT_TABLE_NAME, CONVKEY + " = ?", args(convkey)) > 0;
	}

	public void deleteChatConversation(CatfishMessageObject mo) {
		deleteChatConversation(mo.conversation_key);
	}

	public void deleteChatConversation(String convkey) {
		// Only rows with exactly this key go. Reaction rows under longer keys stay, and
		// deleteChatConversationResponse is what clears those.
		getDB().delete(CHAT_TABLE_NAME, CONVKEY + " = ?", args(convkey));
	}

	/** "chat" removes chat and official rows, "status" status comment, reaction and like rows, up to before. */
	public void deleteChatConversationAlls(long before, String type) {
		// type must not be null, and any value other than "chat" deletes the status rows.
		getDB().delete(CHAT_TABLE_NAME, (type.equals("chat") ? CHAT_BEFORE : STATUS_BEFORE), args(before));
	}

	/** Drops the chat rows older than the "dataOutOfDate" choice, as PoolDataStorage.dropExpiredDiscussConference does the group ones. */
	public boolean dropExpiredChatConversation() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		long milisNow = System.currentTimeMillis();
		long milisDel = 0;
		boolean del = true;
		int outofdateval = -1;
		try {
			// getInt throws ClassCastException when the stored preference is not an int. The entry
			// is then removed and the value stays -1, so nothing is deleted on this run.
			outofdateval = pref.getInt("dataOutOfDate", -1);
		} catch (ClassCastException e) {
			pref.edit().remove("dataOutOfDate").commit();
			Log.e(TAG, "Invalid Type: dataOutOfDate. integer expected.: remove");
		}
		switch (outofdateval) {
		// 86400000 ms is one day, so choice 1 keeps 3 days, 2 and 3 keep 7, and 4 keeps 30. With
		// now at day 10 in ms and choice 1, the cutoff is day 7, and rows at or before it go.
		case 1: milisDel = milisNow - (86400000L * 3); break;
		case 2:
		case 3: milisDel = milisNow - (86400000L * 7); break;
		case 4: milisDel = milisNow - (86400000L * 30); break;
		// -1, a missing preference or any other value deletes nothing.
		default: del = false; break;
		}
		if (del) deleteChatConversationAlls(milisDel, "chat");
		// Returns true whether or not anything was deleted.
		return true;
	}

	/** Removes the reactions under prefix + owner, e.g. every "scl:owner:..." row. */
	public void deleteChatConversationResponse(String owner, String prefix) {
		// The prefix "scl:" with owner "A1" removes "scl:A1:7:B2" and every other key that begins
		// "scl:A1:".
		getDB().delete(CHAT_TABLE_NAME, CONVKEY + " LIKE ?", args(prefix + owner + ":%"));
	}

	public void deleteSingleChat(CatfishMessageObject mo) {
		// Both key and sequence must match, and every sender's row with that pair is removed.
		getDB().delete(CHAT_TABLE_NAME, SINGLE, args(mo.conversation_key, mo.sequence));
	}

	public void deleteNicMessage(CatfishMessageObject mo) {
		getDB().delete(CHAT_TABLE_NAME, CONVKEY + " = ?", args(mo.conversation_key));
	}

	/** Unfriending recipient also removes the chat with them. */
	public boolean deleteRecipientFromFriend(CatfishMessageObject mo) {
		// The chat key is built as userpin:recipient, the form storeOwn falls back to; the friend
		// entry is then removed through FriendListDataStorage.
		deleteChatConversation(mo.userpin + ":" + mo.recipient);
		return new FriendListDataStorage(mContext).deleteRecipientFromFriend(mo);
	}

	/** Being unfriended by senderpin also removes the chat with them. */
	public boolean deleteSenderFromFriend(CatfishMessageObject mo) {
		// The key userpin:senderpin is the same one storeReceived builds for the chat with that
		// friend.
		deleteChatConversation(mo.userpin + ":" + mo.senderpin);
		return new FriendListDataStorage(mContext).deleteSenderFromFriend(mo);
	}

	// ---------------------------------------------------------------- blocked NICs

	/** Blocks userpin: marks it in the friend list and drops its friend request. */
	public boolean storeBlockedNic(CatfishMessageObject mo) {
		ContentValues cv = new ContentValues();
		cv.put(USERPIN, mo.userpin);
		cv.put(USERNAME, mo.username);
		cv.put(TIMESTAMP, mo.rcvtimestamp);
		// With CONFLICT_REPLACE a repeated block overwrites the row, so -1 comes only from other
		// insert failures, and in that case the friend list is not touched.
		if (getDB().insertWithOnConflict(BLACKLIST_TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE) == -1) return false;
		FriendListDataStorage fds = new FriendListDataStorage(mContext);
		fds.setBlackList(mo.userpin, true);
		// A fresh message object with only senderpin set names the friend request to drop.
		CatfishMessageObject request = new CatfishMessageObject();
		request.senderpin = mo.userpin;
		fds.deleteFriendRequest(request);
		return true;
	}

	public boolean removeBlockedNic(CatfishMessageObject mo) {
		// The friend-list flag is cleared even when no blacklist row exists; the return value
		// tells whether a row was deleted.
		new FriendListDataStorage(mContext).setBlackList(mo.userpin, false);
		return getDB().delete(BLACKLIST_TABLE_NAME, USERPIN + " = ?", args(mo.userpin)) > 0;
	}

	public boolean isBlackListNic(CatfishMessageObject mo) {
		// Looks up mo.senderpin in the userpin column.
		return exists(BLACKLIST_TABLE_NAME, USERPIN + " = ?", mo.senderpin);
	}

	public boolean updateRecipientNameBlockList(CatfishMessageObject mo) {
		ContentValues cv = new ContentValues();
		cv.put(USERNAME, mo.recipientname);
		// recipient names the blocked pin, and recipientname becomes its stored username.
		return update(BLACKLIST_TABLE_NAME, cv, USERPIN + " = ?", mo.recipient) > 0;
	}

	public Cursor getBlockedNicList() {
		// The most recently blocked entries come first.
		return getDB().query(BLACKLIST_TABLE_NAME, null, null, null, null, null, TIMESTAMP + " DESC");
	}

	// ---------------------------------------------------------------- NIC profile cache

	/** The profile fetched for the NIC in recipient. */
	public void storeNicProfileCache(CatfishMessageObject mo) {
		ContentValues cv = new ContentValues();
		// The pin comes from recipient and the name from username; the replace on conflict keeps
		// one row per pin.
		cv.put(USERPIN, mo.recipient);
		cv.put(NAME, mo.username);
		cv.put(STATUS, mo.userstatus);
		cv.put(STATUSSEQ, mo.object_sequence);
		getDB().insertWithOnConflict(NICPROFILE_TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public Cursor getNicProfileCache(String pin) {
		// Returns zero or one row, since userpin is unique in this table.
		return getDB().query(NICPROFILE_TABLE_NAME, null, USERPIN + " = ?", args(pin), null, null, null);
	}

	// ---------------------------------------------------------------- unread status comments

	public int getUnreadStatusCommentCount() {
		Cursor c = getDB().rawQuery("SELECT " + COUNT + " FROM " + UNREADSTATCOMM_TABLE_NAME, null);
		// Reads 0 when the seed row is missing.
		int count = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return count;
	}

	public void increaseUnreadStatusCommentCount() {
		increaseUnreadStatusCommentCount(1);
	}

	public void increaseUnreadStatusCommentCount(int n) {
		// With no WHERE clause, every row in the table is raised, which means the single seeded
		// row. A negative n lowers the count.
		getDB().execSQL("UPDATE " + UNREADSTATCOMM_TABLE_NAME + " SET " + COUNT + " = " + COUNT + " + ?", args(n));
	}

	public void resetUnreadStatusCommentCount() {
		getDB().execSQL("UPDATE " + UNREADSTATCOMM_TABLE_NAME + " SET " + COUNT + " = 0");
	}

	// ---------------------------------------------------------------- recent updates

	/**
	 * One row per update. The subject is recrecipient, or recuserpin when that is empty; recstatusseq
	 * is the status sequence, or the update time for other rows, since the list dates rows by it.
	 */
	private boolean insertUpdate(String userpin, String username, String recipient, String recipientname, int code,
			String action, String status, long timestamp, long statusseq) {
		ContentValues cv = new ContentValues();
		cv.put(RECUSERPIN, userpin);
		cv.put(RECUSERNAME, username);
		cv.put(RECRECIPIENT, recipient);
		cv.put(RECRECIPIENTNAME, recipientname);
		cv.put(RECACTIONCODE, code);
		cv.put(RECACTION, action);
		cv.put(RECSTATUS, status);
		// The status text is written to both recstatus and recmessage.
		cv.put(RECMESSAGE, status);
		cv.put(RECTIMESTAMP, timestamp);
		// For a photo change stored at 5000 with status sequence 0, recstatusseq also becomes
		// 5000.
		cv.put(RECSTATUSSEQ, statusseq != 0 ? statusseq : timestamp);
		return getDB().insert(RECENTUPDATES_TABLE_NAME, null, cv) != -1;
	}

	private String friendName(String pin, String name) {
		// Only a null name triggers the friend-list lookup; a given name, even an empty one, is
		// used as it is.
		return (name != null) ? name : new FriendListDataStorage(mContext).getFriendname(pin);
	}

	/**
	 * A friend's status, photo or name change adds a row. A like (STATUSLIKE, by userpin) or a
	 * comment (any other type, by senderpin) updates the row of the status object_owner (or
	 * recipient) posted with object_sequence. The user's own like is kept as 1 and an unlike as 0.
	 */
	public boolean addRecentupdates(CatfishMessageObject mo) {
		// The first three types each add a row and return. Every other type falls through and
		// updates an existing status row.
		switch (mo.messagetype) {
		case STATUSUPDT:
			// Both subject columns hold the friend's pin, and object_sequence becomes the status
			// sequence that later likes and comments match.
			return insertUpdate(mo.senderpin, mo.sendername, mo.senderpin, friendName(mo.senderpin, mo.sendername),
					UpdateRecent.STATUSUPDT.ordinal(), null, mo.message, mo.rcvtimestamp, mo.object_sequence);
		case PHOTOUPDT:
			return insertUpdate(mo.senderpin, mo.sendername, mo.senderpin, friendName(mo.senderpin, mo.sendername),
					UpdateRecent.PHOTOUPDT.ordinal(), null, null, mo.rcvtimestamp, 0);
		case USERNAMEUPDT:
			// the old name is in username and the new one in message
			return insertUpdate(mo.senderpin, mo.username, mo.senderpin, mo.message,
					UpdateRecent.USERNAMEUPDT.ordinal(), null, null, mo.rcvtimestamp, 0);
		default:
			break;
		}
		// owner and object_sequence together locate the status row, the same pair insertUpdate
		// stored as recuserpin and recstatusseq.
		String owner = (mo.object_owner != null) ? mo.object_owner : mo.recipient;
		String by = (mo.messagetype == MessageType.STATUSLIKE) ? mo.userpin : mo.senderpin;
		// Compared with the logged-in user's PIN; a null actor counts as someone else.
		boolean mine = by != null && by.equals(CatfishService.getUserPIN());
		ContentValues cv = new ContentValues();
		if (mo.messagetype == MessageType.STATUSLIKE) {
			// isUserLike 1 stores 1 and any other value stores 0, so an unlike clears the user's
			// mark. Someone else's like must carry a numeric message, or parseInt throws.
			if (mine) cv.put(RECISUSERLIKE, mo.isUserLike == 1 ? 1 : 0);
			else cv.put(RECNEWLIKE, Integer.parseInt(mo.message) > 0 ? 1 : 0);
		} else {
			// Own comments set the user-comment mark. Other comments set the new-comment mark,
			// which saveUpdateRecentOpen and saveUpdateRecentOpenComment clear.
			if (mine) cv.put(RECISUSERCOMMENT, 1);
			else cv.put(RECNEWCOMMENT, 1);
			// The count rises by one for every comment, own or not, before the mark is written; a
			// like never changes it.
			getDB().execSQL("UPDATE " + RECENTUPDATES_TABLE_NAME + " SET " + RECSTATCOUNT + " = " + RECSTATCOUNT
					+ " + 1 WHERE " + RECUSERPIN + " = ? AND " + RECSTATUSSEQ + " = ?", args(owner, mo.object_sequence));
		}
		// Returns false when no status row matches. In that case the comment count update above
		// also changed nothing.
		return update(RECENTUPDATES_TABLE_NAME, cv, RECUSERPIN + " = ? AND " + RECSTATUSSEQ + " = ?", owner, mo.object_sequence) > 0;
	}

	/** A row for pin with the given UpdateRecent ordinal, e.g. a new friend. */
	public boolean addRecentupdates(String pin, int updateRecentOrdinal, String msg, long timestamp) {
		// Stored with no recipient, so the subject is pin, and recstatusseq falls back to
		// timestamp.
		return insertUpdate(pin, friendName(pin, null), null, null, updateRecentOrdinal, msg, null, timestamp, 0);
	}

	/** The user's new name is in message and the old one in old_username. */
	public void addRecentupdatesSelfName(CatfishMessageObject mo) {
		// The value from CatfishRESTAPI.uniqueMonotonicSequence is stored as the row time and,
		// through the zero-sequence fallback, as its status sequence as well.
		long now = CatfishRESTAPI.uniqueMonotonicSequence();
		// recusername holds the old name and recrecipientname the new one.
		insertUpdate(mo.userpin, mo.old_username, null, mo.message, UpdateRecent.SELFUSERNAMEUPDT.ordinal(), null, null, now, 0);
	}

	/** Only the latest own photo change is kept. */
	public void addRecentupdatesSelfPhoto() {
		String pin = CatfishService.getUserPIN();
		getDB().delete(RECENTUPDATES_TABLE_NAME, RECUSERPIN + " = ? AND " + RECACTIONCODE + " = ?",
				args(pin, UpdateRecent.SELFPHOTOUPDT.ordinal()));
		// The new row uses this sequence value as both rectimestamp and recstatusseq.
		long now = CatfishRESTAPI.uniqueMonotonicSequence();
		insertUpdate(pin, null, null, null, UpdateRecent.SELFPHOTOUPDT.ordinal(), null, null, now, 0);
	}

	/**
	 * Replaces the user's status row; the new status is message, posted with sequence. The user is its recipient too:
	 * the list's like and like-count taps tell the own status by recipient == own PIN.
	 */
	public boolean addRecentupdatesSelfStatus(CatfishMessageObject mo) {
		// The earlier row is deleted before the insert, so at most one self status row stays for
		// userpin.
		getDB().delete(RECENTUPDATES_TABLE_NAME, RECUSERPIN + " = ? AND " + RECACTIONCODE + " = ?",
				args(mo.userpin, UpdateRecent.SELFSTATUSUPDT.ordinal()));
		// mo.sequence fills both rectimestamp and recstatusseq, so likes and comments on this
		// status find it by that sequence.
		return insertUpdate(mo.userpin, null, mo.userpin, null, UpdateRecent.SELFSTATUSUPDT.ordinal(), null, mo.message,
				mo.sequence, mo.sequence);
	}

	/** Newest first. */
	public Cursor getAllRecentUpdates() {
		return getDB().query(RECENTUPDATES_TABLE_NAME, null, null, null, null, null, RECTIMESTAMP + " DESC");
	}

	public boolean deleteAllRecentUpdates() {
		// Returns true whatever number of rows was removed.
		getDB().delete(RECENTUPDATES_TABLE_NAME, null, null);
		return true;
	}

	/** Rows without a user or with an action code outside UpdateRecent cannot be shown. */
	public void deleteInvalidRecentUpdates() {
		// Valid codes run from 0 to values().length - 1; with 8 constants, codes 8 and -1 would
		// both be removed.
		getDB().delete(RECENTUPDATES_TABLE_NAME, RECUSERPIN + " IS NULL OR " + RECACTIONCODE + " < 0 OR "
				+ RECACTIONCODE + " >= ?", args(UpdateRecent.values().length));
	}

	private void clearUpdateMarks(String pin, String... columns) {
		ContentValues cv = new ContentValues();
		// Each named flag is set to 0 on every row of pin, not only on one status.
		for (String column : columns) cv.put(column, 0);
		update(RECENTUPDATES_TABLE_NAME, cv, RECUSERPIN + " = ?", pin);
	}

	/**
	 * Clears both marks; the next two methods clear one mark each.
	 */
	public void saveUpdateRecentOpen(String pin) { clearUpdateMarks(pin, RECNEWCOMMENT, RECNEWLIKE); }
	public void saveUpdateRecentOpenComment(String pin) { clearUpdateMarks(pin, RECNEWCOMMENT); }
	public void saveUpdateRecentOpenLike(String pin) { clearUpdateMarks(pin, RECNEWLIKE); }

	/** The status row of senderpin (or object_owner) stored at rcvtimestamp gets the link preview. */
	public boolean updateLinkPreviewForUpdates(CatfishMessageObject mo) {
		ContentValues cv = new ContentValues();
		cv.put("rec_link_uri_id", mo.first_url);
		cv.put("rec_link_title", mo.title);
		cv.put("rec_link_decription", mo.desc);
		cv.put("rec_link_thumburi", mo.imagethumb_uri);
		cv.put("rec_link_url", mo.data);
		cv.put("rec_link_author", mo.author);
		// senderpin wins over object_owner. The row is found by rectimestamp, so mo.rcvtimestamp
		// must equal the time the status row was stored with.
		String owner = (mo.senderpin != null) ? mo.senderpin : mo.object_owner;
		return update(RECENTUPDATES_TABLE_NAME, cv, RECUSERPIN + " = ? AND " + RECTIMESTAMP + " = ?", owner, mo.rcvtimestamp) > 0;
	}

	public Cursor getLinkPreviewFromUpdatesData(String pin, String url) {
		// rec_link_uri_id holds the first_url stored by updateLinkPreviewForUpdates, so url is
		// compared with that value, and the newest match comes first.
		return getDB().query(RECENTUPDATES_TABLE_NAME, null, RECUSERPIN + " = ? AND rec_link_uri_id = ?", args(pin, url),
				null, null, RECTIMESTAMP + " DESC");
	}
}

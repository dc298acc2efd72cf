/*
 * Keeps the local SQLite store for group conversations in four tables: topic_list with one row per
 * group keyed by topic_key, discuss_list with the group's messages, like_list with likes on those
 * messages, and friend_list with the members of each group. Database access goes through getDB,
 * which asks a single process-wide PoolDatabaseHelper for its writable handle, so every instance
 * works on the same file. Writes to messages, likes and members are usually followed by calls that
 * recount the counters kept on other rows (discusscount, memberscount, likecount) and refresh the
 * topic's unread flag, unread count and last-message summary. The helper creates all tables on
 * first open and brings older files forward by adding columns, up to version 40.
 */
package com.bradera.pool;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.bradera.media.StorageDir;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.FriendListDataStorage;
import com.bradera.util.Log;
import com.bradera.util.Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are light: each one holds only a Context, while all of them share the static helper
 * and therefore the same database file.
 */
public class PoolDataStorage {
	private static final String TAG = "PoolDataStorage";

	/**
	 * Table names; all four tables are tied together by their topic_key column, and topic_list
	 * declares it UNIQUE, so a group has at most one row there.
	 */
	public static final String TOPIC_TABLE_NAME = "topic_list";
	public static final String FRIENDLIST_TABLE_NAME = "friend_list";
	public static final String DISCUSS_TABLE_NAME = "discuss_list";
	public static final String LIKE_TABLE_NAME = "like_list";

	/**
	 * Column names used both in the CREATE and ALTER statements below and in every query,
	 * ContentValues and cursor lookup; changing a value would leave existing databases with the
	 * column under its old name, because onUpgrade only adds columns.
	 */
	public static final String SENDERPIN = "senderpin";
	public static final String SENDERNAME = "sendername";
	public static final String MESSAGETYPE = "messagetype";
	public static final String TIMESTAMP = "timestamp";
	public static final String AREULIKE = "areulike";
	public static final String HAVEUNREADITEM = "hvunreaditem";
	public static final String INVITORPIN = "invitorpin";
	public static final String INVITORNAME = "invitorname";
	public static final String OBJECTSEQUENCE = "objectsequence";
	public static final String OBJCOMMENTCOUNT = "objcommcount";
	public static final String OBJECTOWNERPIN = "objownerpin";
	public static final String LIKECOUNT = "likecount";
	public static final String TOPIC_KEY = "topic_key";
	public static final String TOPICTYPE = "sharetype";
	public static final String MESSAGE = "message";
	public static final String DELIVERYSTATUS = "deliverystatus";
	public static final String SEQUENCE = "sequence";
	public static final String TITLE = "title";
	public static final String RDCOUNTER = "rdcounter";
	public static final String IMAGETHUMB_URI = "imagethumburi";
	public static final String VOICEFILEPATH = "voicefilepath";
	public static final String DATAFILEPATH = "datafilepath";
	public static final String IMAGEPATH = "imagepath";
	public static final String MUTE = "mute";
	public static final String DISCUSSCOUNT = "discusscount";
	public static final String MEMBERCOUNT = "memberscount";
	public static final String FRIENDPIN = "friendpin";
	public static final String FRIENDNAME = "friendname";
	public static final String LASTACTIVITY = "lastactivity";
	public static final String FRIENDALIAS = "friendalias";
	public static final String USEALIAS = "usealias";
	public static final String PHOTOFILENAME = "photofilename";
	public static final String PHOTOAVAILABLE = "photoavailable";
	public static final String STATUS = "status";
	public static final String STATUSSEQ = "statusseq";
	public static final String LASTREADPOSITION = "lastreadposition";
	public static final String LASTREADTIMESTAMP = "lastreadts";
	public static final String UNREADMESSAGECOUNT = "unreadmessagecount";
	public static final String LASTMESSAGE = "lastmessage";
	public static final String LASTDELIVERYSTATUS = "lastdeliverystatus";
	public static final String LASTMESSAGESENDERPIN = "lastmessagesenderpin";
	public static final String LASTMESSAGESENDERNAME = "lastmessagesendername";
	public static final String LASTDATAPATH = "lastmessagedatapath";
	public static final String LASTMESSAGETYPE = "lastmessagetype";
	public static final String LASTMESSAGETIMESTAMP = "lastmessagetimestamp";
	public static final String STICKERPLAYED = "stickerplayed";
	public static final String STICKERSIZEWIDTH = "stickersizewidth";
	public static final String STICKERSIZEHEIGHT = "stickersizeheight";
	public static final String DELETED_POOL = "deletedpool";
	public static final String SLINK = "slink";
	public static final String STREAMTHUMBNAILDOWNLOAD = "streamthumbnail";
	public static final String DATATYPE = "datatype";
	public static final String GROUPTYPE = "grouptype";
	public static final String ADMINISTRATOR = "administrator";
	public static final String MODERATOR = "moderator";
	public static final String LAST_CHAT_DRAFT = "last_chat_draft";

	/**
	 * Index names; the two _sq_ names are composite indexes on (topic_key, sequence), matching the
	 * many lookups here that filter discuss or like rows by topic and sequence together.
	 */
	public static final String TOPIC_KEY_SEQUENCE_IDX_MESSAGE = "topic_key_sq_idx_message";
	public static final String TOPIC_KEY_INDEX_MESSAGE = "topic_key_idx_message";
	public static final String TOPIC_KEY_SEQUENCE_IDX_LIKE = "topic_key_sq_idx_like";
	public static final String TOPIC_KEY_INDEX_LIKE = "topic_key_idx_like";
	public static final String TOPIC_KEY_INDEX_FRIEND = "topic_key_idx_friend";
	
	/**
	 * The ATTACHMENT_ and QUOTE_ values are discuss_list columns added for files older than
	 * version 35, while the META_INFO values are not columns but JSON keys written by
	 * messageWithMetaInfoBuilder into a message body.
	 */
	public static final String ATTACHMENT_FILE_SIZE = "attachmentfilesize";
	public static final String QUOTE_SENDER_NIC = "quotesendernic";
	public static final String QUOTE_SENDER_NAME = "quotesendername";
	public static final String QUOTE_MESSAGE = "quotemessage";
	public static final String ATTACHMENT_WIDTH = "attachmentwidth";
	public static final String ATTACHMENT_HEIGHT = "attachmentheight";
	public static final String META_INFO_FLAG_CHECK = "meta_flag_check";
	public static final String META_INFO_CAPTION = "caption";
	public static final String META_INFO_FILE_NAME = "file_name";
	public static final String META_INFO_FILE_SIZE = "file_size";
	public static final String META_INFOR_FILE_KIND = "file_kind";

//fizzlink
	public static final String FIZZLINK_FILE_NAME = "fizzlinkfilename";
	public static final String FIZZLINK_DATA_SIZE = "fizzlinkdatasize";
	public static final String FIZZLINK_FILE_PATH = "fizzlinkfilepath";
	public static final String FIZZLINK_SENDER_NAME = "fizzlinksendername";
	public static final String FIZZLINK_SENDER_PIN = "fizzlinksenderpin";
	public static final String FIZZLINK_DESC = "fizzlinkdesc";
	public static final String FIZZLINK_DOWNLOADED = "fizzlinkdownloaded";
	public static final String FIZZLINK_DATA_TYPE = "fizzlinkdatatype";

	/**
	 * Shared by every instance and built by the first constructor call, so it keeps the Context
	 * passed first; later constructors reuse it whatever context they receive.
	 */
	private static PoolDatabaseHelper mDBHelper = null;
	/**
	 * Per-instance context, used to build FriendListDataStorage lookups and to read the default
	 * SharedPreferences holding the message retention setting.
	 */
	private Context mContext;

	private SQLiteDatabase cfpoolLocalDB;
	/**
	 * Overwritten with the helper's writable database on every getDB call; the methods here use
	 * the returned value instead of reading this field.
	 */
	private static SQLiteDatabase mPoolDataStorageDB = null;
	
	/**
	 * SQLiteOpenHelper opens the file once and hands back the same handle on later calls, so
	 * calling this at the start of each method is cheap; the very first call is what triggers
	 * onCreate or onUpgrade.
	 */
	public SQLiteDatabase getDB() {
		mPoolDataStorageDB = mDBHelper.getWritableDatabase();
		return mPoolDataStorageDB;
	}
	
	/**
	 * Owns the schema: onCreate builds all four tables at the current layout, onUpgrade adds
	 * columns to older files, and the two buildAndMigrate methods provide a copy, drop and rebuild
	 * path for the topic and discuss tables.
	 */
	private static class PoolDatabaseHelper extends SQLiteOpenHelper {
		/**
		 * Raising this number is what makes SQLiteOpenHelper call onUpgrade on existing installs;
		 * a new column needs both a change in the build method for fresh installs and an
		 * oldVersion branch in onUpgrade for existing files.
		 */
		private static final int DATABASE_VERSION = 40;
		private static final String DATABASE_NAME = "catfishpool.db";

		public PoolDatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			Log.d(TAG, "create database");
		}

		/**
		 * UNIQUE(timestamp) makes the received timestamp the row's natural key: a second message
		 * with the same timestamp is rejected and insert returns -1, which the store methods log
		 * as FAIL. The six link_ columns are spelled literally here, in onUpgrade and in
		 * updateLinkPreviewForGroupMessage, so all three places must change together.
		 */
		private void buildDiscussTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + DISCUSS_TABLE_NAME + "(_id INTEGER PRIMARY KEY,"
					+ " "+SENDERPIN   +" VARCHAR(10),"
					+ " "+SENDERNAME  +" VARCHAR(255),"
					+ " "+TIMESTAMP   +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+TOPIC_KEY   +" VARCHAR(21),"
					+ " "+MESSAGE     +" TEXT,"
					+ " "+MESSAGETYPE +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+DATATYPE +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+DELIVERYSTATUS  +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+SEQUENCE  +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+IMAGETHUMB_URI +" TEXT,"
					+ " "+IMAGEPATH   +" TEXT,"
					+ " "+VOICEFILEPATH   +" TEXT,"
					+ " "+DATAFILEPATH +" TEXT,"
					+ " "+OBJECTSEQUENCE   +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+OBJECTOWNERPIN   +" VARCHAR(10),"
					+ " "+LIKECOUNT   +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+AREULIKE  +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+SLINK  +" TEXT,"
					+ " "+STICKERPLAYED  +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+STICKERSIZEWIDTH  +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+STICKERSIZEHEIGHT  +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+OBJCOMMENTCOUNT  +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+STREAMTHUMBNAILDOWNLOAD  +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+FIZZLINK_DATA_SIZE  +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+FIZZLINK_FILE_NAME  +" TEXT,"
					+ " "+FIZZLINK_FILE_PATH  +" TEXT,"
					+ " "+FIZZLINK_SENDER_NAME  +" TEXT,"
					+ " "+FIZZLINK_SENDER_PIN  +" TEXT,"
					+ " "+FIZZLINK_DESC  +" TEXT,"
					+ " "+FIZZLINK_DOWNLOADED  +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+FIZZLINK_DATA_TYPE  +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+QUOTE_SENDER_NIC  +" VARCHAR(10),"
					+ " "+QUOTE_SENDER_NAME  +" VARCHAR(255),"
					+ " "+QUOTE_MESSAGE  +" TEXT,"
					+ " "+ATTACHMENT_FILE_SIZE   +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+ATTACHMENT_WIDTH   +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+ATTACHMENT_HEIGHT   +" INTEGER NOT NULL DEFAULT 0,"
					+ " link_uri_id TEXT,"
					+ " link_title TEXT,"
					+ " link_description TEXT,"
					+ " link_image_thumb_uri TEXT,"
					+ " link_url TEXT,"
					+ " link_author TEXT,"
					+ " UNIQUE (" + TIMESTAMP + ")"
					+ ");");

			// Single-column index for the per-topic listings such as getDiscuss and the deletes
			// that filter on topic_key alone.
			db.execSQL("CREATE INDEX IF NOT EXISTS " + TOPIC_KEY_INDEX_MESSAGE
					+ " ON " + DISCUSS_TABLE_NAME +
					"(" + TOPIC_KEY + ");");

			// Composite index serving lookups that pin both topic and message sequence, such as
			// isPoolMessageExist, getSingleDiscuss and the like and unlike flag updates.
			db.execSQL("CREATE INDEX IF NOT EXISTS " // composite index
					+ TOPIC_KEY_SEQUENCE_IDX_MESSAGE + " ON " + DISCUSS_TABLE_NAME
					+ "(" + TOPIC_KEY + "," + SEQUENCE + ");");

		}

		/**
		 * Because topic_key is UNIQUE, storeTopic and storeSingleTopic cannot overwrite an
		 * existing group: the insert fails and the row keeps its previous values.
		 * unreadmessagecount starts at -1 rather than 0, and mute is a one-character text column
		 * that setMute and storeSingleTopic fill with 0 or 1.
		 */
		private void buildTopicTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TOPIC_TABLE_NAME + "(_id INTEGER PRIMARY KEY,"
					+ " "+SENDERPIN   +" VARCHAR(10),"
					+ " "+HAVEUNREADITEM   +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+SENDERNAME   +" VARCHAR(255),"
					+ " "+TIMESTAMP   +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+TOPIC_KEY   +" VARCHAR(21),"
					+ " "+TOPICTYPE   +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+MESSAGE     +" TEXT,"
					+ " "+DELIVERYSTATUS  +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+SEQUENCE  +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+IMAGETHUMB_URI +" TEXT,"
					+ " "+IMAGEPATH   +" TEXT,"
					+ " "+RDCOUNTER   +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+VOICEFILEPATH   +" TEXT,"
					+ " "+DATAFILEPATH +" TEXT,"
					+ " "+TITLE  +" TEXT,"
					+ " "+MUTE  +" CHAR(1),"
					+ " "+DISCUSSCOUNT  +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+LASTACTIVITY  +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+MEMBERCOUNT  +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+INVITORPIN   +" VARCHAR(10),"
					+ " "+INVITORNAME   +" VARCHAR(255),"
					+ " "+LIKECOUNT   +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+AREULIKE  +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+LASTREADTIMESTAMP  +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+LASTREADPOSITION  +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+UNREADMESSAGECOUNT  +" INTEGER NOT NULL DEFAULT -1,"

					+ " "+LASTMESSAGE   +" VARCHAR(255),"
					+ " "+LASTDELIVERYSTATUS  +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+LASTMESSAGETYPE  +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+LASTMESSAGESENDERNAME   +" VARCHAR(255),"
					+ " "+LASTMESSAGESENDERPIN   +" VARCHAR(10),"
					+ " "+LASTMESSAGETIMESTAMP   +" LONG NOT NULL DEFAULT 0,"
					+ " "+LASTDATAPATH   +" TEXT,"
					+ " "+DELETED_POOL  +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+GROUPTYPE  +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+LAST_CHAT_DRAFT  +" TEXT,"
					+ " UNIQUE (" + TOPIC_KEY + ")"
					+ ");"
					);

			// Index on the key used by every topic lookup; the UNIQUE constraint above also gives
			// SQLite its own automatic index on the same column.
			db.execSQL("CREATE INDEX IF NOT EXISTS " + TOPIC_KEY_INDEX_FRIEND
					+ " ON " + TOPIC_TABLE_NAME +
					"(" + TOPIC_KEY + ");");

		}

		/**
		 * friend_list has no UNIQUE constraint, so a member appears once per topic only when
		 * callers check first, as storeFriendList does with isMemberExist. administrator holds the
		 * privilege level that orders getFriendList, with 0 meaning none.
		 */
		private void buildFriendListTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + FRIENDLIST_TABLE_NAME + "(_id INTEGER PRIMARY KEY,"
					+ " "+FRIENDPIN   +" VARCHAR(10),"
					+ " "+FRIENDNAME   +" VARCHAR(255),"
					+ " "+TOPIC_KEY   +" VARCHAR(21),"
					+ " "+FRIENDALIAS  +" VARCHAR(255),"
					+ " "+USEALIAS   +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+STATUS     +" TEXT,"
					+ " "+STATUSSEQ  +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+PHOTOAVAILABLE +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+LASTACTIVITY   +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+PHOTOFILENAME   +" TEXT,"
					+ " "+ADMINISTRATOR +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+MODERATOR +" INTEGER NOT NULL DEFAULT 0"
					+ ");");

			db.execSQL("CREATE INDEX IF NOT EXISTS " + TOPIC_KEY_INDEX_FRIEND
					+ " ON " + FRIENDLIST_TABLE_NAME +
					"(" + TOPIC_KEY + ");");

		}

		/**
		 * Like rows share the UNIQUE(timestamp) rule of discuss_list. objectsequence refers to the
		 * liked message's sequence while sequence is the like's own number; getLike filters by the
		 * former and isLikeExist by the latter.
		 */
		private void buildLikeListTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + LIKE_TABLE_NAME + "(_id INTEGER PRIMARY KEY,"
					+ " "+DELIVERYSTATUS  +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+OBJECTSEQUENCE   +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+OBJECTOWNERPIN   +" VARCHAR(10),"
					+ " "+SENDERPIN   +" VARCHAR(10),"
					+ " "+SENDERNAME   +" VARCHAR(255),"
					+ " "+TOPIC_KEY   +" VARCHAR(21),"
					+ " "+TIMESTAMP   +" INTEGER NOT NULL DEFAULT 0,"
					+ " "+SEQUENCE  +" INTEGER NOT NULL DEFAULT 0,"
					+ " UNIQUE (" + TIMESTAMP + ")"
					+ ");");

			// Indexes mirror those of discuss_list: one on topic_key alone and one on (topic_key,
			// sequence).
			db.execSQL("CREATE INDEX IF NOT EXISTS " + TOPIC_KEY_INDEX_LIKE
					+ " ON " + LIKE_TABLE_NAME +
					"(" + TOPIC_KEY + ");");

			db.execSQL("CREATE INDEX IF NOT EXISTS " // composite
					+ TOPIC_KEY_SEQUENCE_IDX_LIKE + " ON " + LIKE_TABLE_NAME
					+ "(" + TOPIC_KEY + "," + SEQUENCE + ");");

		}


		/**
		 * Rebuilds topic_list at the current schema without losing rows: every row is read into
		 * memory first, the table and its index are dropped, buildTopicTable recreates them, and
		 * the saved rows are inserted again. Only the columns read below are carried over; any
		 * other column, such as lastmessage, grouptype or last_chat_draft, comes back with its
		 * default or NULL.
		 */
		private void buildAndMigrateTopicTable(SQLiteDatabase db) {
			Cursor cursor = db.query(TOPIC_TABLE_NAME, null, null, null, null, null, null);
			ArrayList<ContentValues> dbvalues = new ArrayList<ContentValues>();

			// The loop positions the cursor itself with moveToPosition, so an empty table simply
			// gives nCount 0 and nothing is copied.
			int nCount = cursor.getCount();
			cursor.moveToFirst();


			// getColumnIndex returns -1 for a column the old table lacks, and each put below is
			// skipped in that case so the new table fills in its default. For example, a table
			// without likecount yields nLikeCountIndex -1 and every copied row gets likecount 0.
			int nSenderPinIndex = cursor.getColumnIndex(SENDERPIN);
			int nHaveUnreadIndex = cursor.getColumnIndex(HAVEUNREADITEM);
			int nSenderNameIndex = cursor.getColumnIndex(SENDERNAME);
			int nTimeStampIndex = cursor.getColumnIndex(TIMESTAMP);
			int nTopicKeyIndex = cursor.getColumnIndex(TOPIC_KEY);
			int nTopicTypeIndex = cursor.getColumnIndex(TOPICTYPE);
			int nMessageIndex = cursor.getColumnIndex(MESSAGE);
			int nDeliveryStatusIndex = cursor.getColumnIndex(DELIVERYSTATUS);
			int nSequenceIndex = cursor.getColumnIndex(SEQUENCE);
			int nImageThumbUriIndex = cursor.getColumnIndex(IMAGETHUMB_URI);
			int nImagePathIndex = cursor.getColumnIndex(IMAGEPATH);
			int nRdCounterIndex = cursor.getColumnIndex(RDCOUNTER);
			int nVoicePathIndex = cursor.getColumnIndex(VOICEFILEPATH);
			int nDataPathIndex = cursor.getColumnIndex(DATAFILEPATH);
			int nTitleIndex = cursor.getColumnIndex(TITLE);
			int nDiscussCountIndex = cursor.getColumnIndex(DISCUSSCOUNT);
			int nMemberCountIndex = cursor.getColumnIndex(MEMBERCOUNT);
			int nLastActivityIndex = cursor.getColumnIndex(LASTACTIVITY);
			int nInvitorpinIndex = cursor.getColumnIndex(INVITORPIN);
			int nInvitornameIndex = cursor.getColumnIndex(INVITORNAME);
			int nLikeCountIndex = cursor.getColumnIndex(LIKECOUNT);
			int nAreULikeIndex = cursor.getColumnIndex(AREULIKE);
			int nmute = cursor.getColumnIndex(MUTE);
			int nlastreadts = cursor.getColumnIndex(LASTREADTIMESTAMP);
			int nlastreadpos = cursor.getColumnIndex(LASTREADPOSITION);
			int nunreadcount = cursor.getColumnIndex(UNREADMESSAGECOUNT);

			for (int nIndex = 0; nIndex < nCount; nIndex++) {
				cursor.moveToPosition(nIndex);

				ContentValues cv = new ContentValues();
				if (nSenderPinIndex >= 0) cv.put(SENDERPIN, cursor.getString(nSenderPinIndex));
				if (nHaveUnreadIndex >= 0) cv.put(HAVEUNREADITEM, cursor.getInt(nHaveUnreadIndex));
				if (nSenderNameIndex >= 0) cv.put(SENDERNAME, cursor.getString(nSenderNameIndex));
				if (nTimeStampIndex >= 0) cv.put(TIMESTAMP, cursor.getLong(nTimeStampIndex));
				if (nTopicKeyIndex >= 0) cv.put(TOPIC_KEY, cursor.getString(nTopicKeyIndex));
				if (nTopicTypeIndex >= 0) cv.put(TOPICTYPE, cursor.getInt(nTopicTypeIndex));
				if (nMessageIndex >= 0) cv.put(MESSAGE, cursor.getString(nMessageIndex));
				if (nDeliveryStatusIndex >= 0) cv.put(DELIVERYSTATUS, cursor.getInt(nDeliveryStatusIndex));
				if (nSequenceIndex >= 0) cv.put(SEQUENCE, cursor.getLong(nSequenceIndex));
				if (nImageThumbUriIndex >= 0) cv.put(IMAGETHUMB_URI, cursor.getString(nImageThumbUriIndex));
				if (nImagePathIndex >= 0) cv.put(IMAGEPATH, cursor.getString(nImagePathIndex));
				if (nRdCounterIndex >= 0) cv.put(RDCOUNTER, cursor.getInt(nRdCounterIndex));
				if (nVoicePathIndex >= 0) cv.put(VOICEFILEPATH, cursor.getString(nVoicePathIndex));
				if (nDataPathIndex >= 0) cv.put(DATAFILEPATH, cursor.getString(nDataPathIndex));
				if (nTitleIndex >= 0) cv.put(TITLE, cursor.getString(nTitleIndex));
				if (nDiscussCountIndex >= 0) cv.put(DISCUSSCOUNT, cursor.getInt(nDiscussCountIndex));
				if (nMemberCountIndex >= 0) cv.put(MEMBERCOUNT, cursor.getInt(nMemberCountIndex));
				if (nLastActivityIndex >= 0) cv.put(LASTACTIVITY, cursor.getLong(nLastActivityIndex));
				if (nInvitorpinIndex >= 0) cv.put(INVITORPIN, cursor.getString(nInvitorpinIndex));
				if (nInvitornameIndex >= 0) cv.put(INVITORNAME, cursor.getString(nInvitornameIndex));
				if (nLikeCountIndex >= 0) cv.put(LIKECOUNT, cursor.getInt(nLikeCountIndex));
				if (nAreULikeIndex >= 0) cv.put(AREULIKE, cursor.getInt(nAreULikeIndex));
				if (nmute >= 0) cv.put(MUTE, cursor.getInt(nmute));
				if (nlastreadts >= 0) cv.put(LASTREADTIMESTAMP, cursor.getInt(nlastreadts));
				if (nlastreadpos >= 0) cv.put(LASTREADPOSITION, cursor.getInt(nlastreadpos));
				if (nunreadcount >= 0) cv.put(UNREADMESSAGECOUNT, cursor.getInt(nunreadcount));
				dbvalues.add(cv);

			}

			// Closed once every row sits in dbvalues, before the table behind it is dropped.
			cursor.close();

			//drop table
			Log.d(TAG, "DROPING OLD TOPIC DB");
			db.execSQL("DROP TABLE IF EXISTS " + TOPIC_TABLE_NAME);

			Log.d(TAG, "DROPING OLD TOPIC INDEXES");
			db.execSQL("DROP INDEX IF EXISTS " + TOPIC_KEY_INDEX_FRIEND);

			//create new TABLE
			Log.d(TAG, "CREATING NEW TOPIC DB");
			buildTopicTable(db);

			// Reinsertion happens after the new table exists; a row rejected by the new
			// constraints, such as a second row with the same topic_key, makes insert return -1
			// and is not copied.
			nCount = dbvalues.size();
			for (int nIndex = 0; nIndex < nCount; nIndex++) {
				ContentValues cv = dbvalues.get(nIndex);
				db.insert(TOPIC_TABLE_NAME, null, cv);
			}

			Log.d(TAG, "Updating Topic List is Success");
		}

		/**
		 * Same copy, drop and rebuild procedure as for topic_list, applied to discuss_list. Only
		 * the columns listed below survive; datatype, streamthumbnail and the fizzlink, quote,
		 * attachment and link columns are not copied and come back as defaults or NULL.
		 */
		private void buildAndMigrateDiscussTable(SQLiteDatabase db) {
			Cursor cursor = db.query(DISCUSS_TABLE_NAME, null, null, null, null, null, null);
			ArrayList<ContentValues> dbvalues = new ArrayList<ContentValues>();

			int nCount = cursor.getCount();
			cursor.moveToFirst();


			int nSenderPinIndex = cursor.getColumnIndex(SENDERPIN);
			int nSenderNameIndex = cursor.getColumnIndex(SENDERNAME);
			int nTimeStampIndex = cursor.getColumnIndex(TIMESTAMP);
			int nTopicKeyIndex = cursor.getColumnIndex(TOPIC_KEY);
			int nMessageIndex = cursor.getColumnIndex(MESSAGE);
			int nDeliveryStatusIndex = cursor.getColumnIndex(DELIVERYSTATUS);
			int nSequenceIndex = cursor.getColumnIndex(SEQUENCE);
			int nImageThumbUriIndex = cursor.getColumnIndex(IMAGETHUMB_URI);
			int nImagePathIndex = cursor.getColumnIndex(IMAGEPATH);
			int nVoicePathIndex = cursor.getColumnIndex(VOICEFILEPATH);
			int nDataPathIndex = cursor.getColumnIndex(DATAFILEPATH);
			int nObjSeqIndex = cursor.getColumnIndex(OBJECTSEQUENCE);
			int nObjOwnerIndex = cursor.getColumnIndex(OBJECTOWNERPIN);
			int nMessageTypeIndex = cursor.getColumnIndex(MESSAGETYPE);
			int nLikeCountIndex = cursor.getColumnIndex(LIKECOUNT);
			int nAreULikeIndex = cursor.getColumnIndex(AREULIKE);
			int nSlinkIndex = cursor.getColumnIndex(SLINK);
			int nObjectCommCountIndex = cursor.getColumnIndex(OBJCOMMENTCOUNT);
			int nStickerPlayedIndex = cursor.getColumnIndex(STICKERPLAYED);
			int nStickerWidthIndex = cursor.getColumnIndex(STICKERSIZEWIDTH);
			int nStickerHeightIndex = cursor.getColumnIndex(STICKERSIZEHEIGHT);

			for (int nIndex = 0; nIndex < nCount; nIndex++) {
				cursor.moveToPosition(nIndex);
				ContentValues cv = new ContentValues();
				if (nSenderPinIndex >= 0) cv.put(SENDERPIN, cursor.getString(nSenderPinIndex));
				if (nSenderNameIndex >= 0) cv.put(SENDERNAME, cursor.getString(nSenderNameIndex));
				if (nTimeStampIndex >= 0) cv.put(TIMESTAMP, cursor.getLong(nTimeStampIndex));
				if (nTopicKeyIndex >= 0) cv.put(TOPIC_KEY, cursor.getString(nTopicKeyIndex));
				if (nMessageIndex >= 0) cv.put(MESSAGE, cursor.getString(nMessageIndex));
				if (nDeliveryStatusIndex >= 0) cv.put(DELIVERYSTATUS, cursor.getInt(nDeliveryStatusIndex));
				if (nSequenceIndex >= 0) cv.put(SEQUENCE, cursor.getLong(nSequenceIndex));
				if (nImageThumbUriIndex >= 0) cv.put(IMAGETHUMB_URI, cursor.getString(nImageThumbUriIndex));
				if (nImagePathIndex >= 0) cv.put(IMAGEPATH, cursor.getString(nImagePathIndex));
				if (nVoicePathIndex >= 0) cv.put(VOICEFILEPATH, cursor.getString(nVoicePathIndex));
				if (nDataPathIndex >= 0) cv.put(DATAFILEPATH, cursor.getString(nDataPathIndex));
				if (nObjSeqIndex >= 0) cv.put(OBJECTSEQUENCE, cursor.getLong(nObjSeqIndex));
				if (nObjOwnerIndex >= 0) cv.put(OBJECTOWNERPIN, cursor.getString(nObjOwnerIndex));
				if (nMessageTypeIndex >= 0) cv.put(MESSAGETYPE, cursor.getInt(nMessageTypeIndex));
				if (nLikeCountIndex >= 0) cv.put(LIKECOUNT, cursor.getInt(nLikeCountIndex));
				if (nAreULikeIndex >= 0) cv.put(AREULIKE, cursor.getInt(nAreULikeIndex));
				if (nSlinkIndex >= 0) cv.put(SLINK, cursor.getInt(nSlinkIndex));
				if (nObjectCommCountIndex >= 0) cv.put(OBJCOMMENTCOUNT, cursor.getInt(nObjectCommCountIndex));
				if (nStickerPlayedIndex >= 0) cv.put(STICKERPLAYED, cursor.getInt(nStickerPlayedIndex));
				if (nStickerWidthIndex >= 0) cv.put(STICKERSIZEWIDTH, cursor.getInt(nStickerWidthIndex));
				if (nStickerHeightIndex >= 0) cv.put(STICKERSIZEHEIGHT, cursor.getInt(nStickerHeightIndex));

				dbvalues.add(cv);

			}

			cursor.close();

			//drop table
			db.execSQL("DROP INDEX IF EXISTS " + TOPIC_KEY_INDEX_MESSAGE);
			// Both discuss indexes are dropped before the table, and buildDiscussTable then
			// creates them again together with the new table.
			db.execSQL("DROP INDEX IF EXISTS " + TOPIC_KEY_SEQUENCE_IDX_MESSAGE);

			db.execSQL("DROP TABLE IF EXISTS " + DISCUSS_TABLE_NAME);

			//create new TABLE
			Log.d(TAG, "CREATING NEW TOPIC DB");
			buildDiscussTable(db);

			nCount = dbvalues.size();
			// Rows whose timestamps collide under UNIQUE(timestamp) fail to insert here and are
			// left out of the rebuilt table.
			for (int nIndex = 0; nIndex < nCount; nIndex++) {
				ContentValues cv = dbvalues.get(nIndex);
				db.insert(DISCUSS_TABLE_NAME, null, cv);
			}

			Log.d(TAG, "Updating Discuss List is Success");
		}

		/**
		 * Runs only when the database file does not exist yet; the tables are created straight at
		 * version 40, so none of the onUpgrade branches apply to a fresh install.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			buildTopicTable(db);
			buildLikeListTable(db);
			buildFriendListTable(db);
			buildDiscussTable(db);

	    Log.e(TAG, "create database");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d(TAG, "~~~ Upgrade Pool DB from version: " + oldVersion + " to version: " + newVersion);

			// Columns for link previews, later filled by updateLinkPreviewForGroupMessage.
			if (oldVersion <= 39) {
				String ALTER_TBL = "ALTER TABLE " + DISCUSS_TABLE_NAME + " ADD COLUMN link_uri_id TEXT;";
				db.execSQL(ALTER_TBL);

				ALTER_TBL = "ALTER TABLE " + DISCUSS_TABLE_NAME + " ADD COLUMN link_title TEXT;";
				db.execSQL(ALTER_TBL);

				ALTER_TBL = "ALTER TABLE " + DISCUSS_TABLE_NAME + " ADD COLUMN link_description TEXT;";
				db.execSQL(ALTER_TBL);

				ALTER_TBL = "ALTER TABLE " + DISCUSS_TABLE_NAME + " ADD COLUMN link_image_thumb_uri TEXT;";
				db.execSQL(ALTER_TBL);

				ALTER_TBL = "ALTER TABLE " + DISCUSS_TABLE_NAME + " ADD COLUMN link_url TEXT;";
				db.execSQL(ALTER_TBL);

				ALTER_TBL = "ALTER TABLE " + DISCUSS_TABLE_NAME + " ADD COLUMN link_author TEXT;";
				db.execSQL(ALTER_TBL);

			}

			if (oldVersion <= 38) {
				String ALTER_TBL = "ALTER TABLE " + TOPIC_TABLE_NAME + " ADD COLUMN " + LAST_CHAT_DRAFT + " TEXT;";
				db.execSQL(ALTER_TBL);
			}

			// Group type and member privilege columns arrive together here; getGroupType,
			// getFriendList and the privilege methods read them.
			if (oldVersion <= 37) {
				String ALTER_TBL = "ALTER TABLE " + TOPIC_TABLE_NAME + " ADD COLUMN " + LASTDATAPATH + " TEXT;";
				db.execSQL(ALTER_TBL);

				ALTER_TBL = "ALTER TABLE " + TOPIC_TABLE_NAME + " ADD COLUMN " + GROUPTYPE + " INTEGER NOT NULL DEFAULT 0;";
				db.execSQL(ALTER_TBL);

				ALTER_TBL = "ALTER TABLE " + FRIENDLIST_TABLE_NAME + " ADD COLUMN " + ADMINISTRATOR + " INTEGER NOT NULL DEFAULT 0;";
				db.execSQL(ALTER_TBL);

				ALTER_TBL = "ALTER TABLE " + FRIENDLIST_TABLE_NAME + " ADD COLUMN " + MODERATOR + " INTEGER NOT NULL DEFAULT 0;";
				db.execSQL(ALTER_TBL);
			}

			if (oldVersion <= 36) {
				String ALTER_TBL = "ALTER TABLE " + DISCUSS_TABLE_NAME + " ADD COLUMN " + DATATYPE + " INTEGER NOT NULL DEFAULT 0;";
				db.execSQL(ALTER_TBL);
			}


			// From here the branches are not in ascending order (26 follows 29, then 27 and 28);
			// since each one only adds its own columns, a file at version 25 still ends up with
			// all of them.
			if (oldVersion <= 29) {
				String ALTER_TBL = "ALTER TABLE " + TOPIC_TABLE_NAME + " ADD COLUMN " + LASTMESSAGESENDERNAME + " VARCHAR(255);";
				db.execSQL(ALTER_TBL);
				ALTER_TBL = "ALTER TABLE " + TOPIC_TABLE_NAME + " ADD COLUMN " + LASTMESSAGESENDERPIN + " VARCHAR(10);";
				db.execSQL(ALTER_TBL);
			}

			if (oldVersion <= 26) {
				String ALTER_TBL = "ALTER TABLE " + TOPIC_TABLE_NAME + " ADD COLUMN " + LASTMESSAGE + " VARCHAR(255);";
				db.execSQL(ALTER_TBL);
				ALTER_TBL = "ALTER TABLE " + TOPIC_TABLE_NAME + " ADD COLUMN " + LASTDELIVERYSTATUS + " INTEGER NOT NULL DEFAULT 0;";
				db.execSQL(ALTER_TBL);
				ALTER_TBL = "ALTER TABLE " + TOPIC_TABLE_NAME + " ADD COLUMN " + LASTMESSAGETYPE + " INTEGER NOT NULL DEFAULT 0;";
				db.execSQL(ALTER_TBL);
			}

			if (oldVersion <= 27) {
				String ALTER_TBL = "ALTER TABLE " + TOPIC_TABLE_NAME + " ADD COLUMN " + DELETED_POOL + " INTEGER NOT NULL DEFAULT 0;";
				db.execSQL(ALTER_TBL);
			}

			if (oldVersion <= 28) {
				// LONG gives the column NUMERIC affinity under SQLite's type rules, which still
				// stores whole-number timestamps as integers.
				String ALTER_TBL = "ALTER TABLE " + TOPIC_TABLE_NAME + " ADD COLUMN " + LASTMESSAGETIMESTAMP + " LONG NOT NULL DEFAULT 0;";
				db.execSQL(ALTER_TBL);
			}

			if (oldVersion <= 30) {
				// INT has the same integer affinity as INTEGER.
				String ALTER_TBL = "ALTER TABLE " + DISCUSS_TABLE_NAME + " ADD COLUMN " + STREAMTHUMBNAILDOWNLOAD + " INT NOT NULL DEFAULT 0;";
				db.execSQL(ALTER_TBL);
			}

			// The first fizzlink columns; fizzlinkdownloaded and fizzlinksenderpin follow in the
			// next two branches.
			if (oldVersion <= 31) {
				String ALTER_TBL = "ALTER TABLE " + DISCUSS_TABLE_NAME + " ADD COLUMN " + FIZZLINK_FILE_NAME + " TEXT ;";
				db.execSQL(ALTER_TBL);
				ALTER_TBL = "ALTER TABLE " + DISCUSS_TABLE_NAME + " ADD COLUMN " + FIZZLINK_DATA_SIZE + " INTEGER NOT NULL DEFAULT 0 ;";
				db.execSQL(ALTER_TBL);
				ALTER_TBL = "ALTER TABLE " + DISCUSS_TABLE_NAME + " ADD COLUMN " + FIZZLINK_FILE_PATH + " TEXT ;";
				db.execSQL(ALTER_TBL);
				ALTER_TBL = "ALTER TABLE " + DISCUSS_TABLE_NAME + " ADD COLUMN " + FIZZLINK_SENDER_NAME + " TEXT ;";
				db.execSQL(ALTER_TBL);
				ALTER_TBL = "ALTER TABLE " + DISCUSS_TABLE_NAME + " ADD COLUMN " + FIZZLINK_DESC + " TEXT ;";
				db.execSQL(ALTER_TBL);
				ALTER_TBL = "ALTER TABLE " + DISCUSS_TABLE_NAME + " ADD COLUMN " + FIZZLINK_DATA_TYPE + " INTEGER NOT NULL DEFAULT 0 ;";
				db.execSQL(ALTER_TBL);
			}

			if (oldVersion <= 32) {
				String ALTER_TBL = "ALTER TABLE " + DISCUSS_TABLE_NAME + " ADD COLUMN " + FIZZLINK_DOWNLOADED + " INTEGER NOT NULL DEFAULT 0 ;";
				db.execSQL(ALTER_TBL);
			}

			if (oldVersion <= 33) {
				String ALTER_TBL = "ALTER TABLE " + DISCUSS_TABLE_NAME + " ADD COLUMN " + FIZZLINK_SENDER_PIN + " TEXT ;";
				db.execSQL(ALTER_TBL);
			}

			// Quote and attachment columns later written by saveQuote, saveAttachmentInfo and
			// updateMessageInfo.
			if (oldVersion <= 34) {
				String ALTER_TBL = "ALTER TABLE " + DISCUSS_TABLE_NAME + " ADD COLUMN " + QUOTE_SENDER_NIC + " VARCHAR(10);";
				db.execSQL(ALTER_TBL);
				ALTER_TBL = "ALTER TABLE " + DISCUSS_TABLE_NAME + " ADD COLUMN " + QUOTE_SENDER_NAME + " VARCHAR(255);";
				db.execSQL(ALTER_TBL);
				ALTER_TBL = "ALTER TABLE " + DISCUSS_TABLE_NAME + " ADD COLUMN " + QUOTE_MESSAGE + " TEXT;";
				db.execSQL(ALTER_TBL);
				ALTER_TBL = "ALTER TABLE " + DISCUSS_TABLE_NAME + " ADD COLUMN " + ATTACHMENT_FILE_SIZE + " INTEGER NOT NULL DEFAULT 0 ;";
				db.execSQL(ALTER_TBL);
				ALTER_TBL = "ALTER TABLE " + DISCUSS_TABLE_NAME + " ADD COLUMN " + ATTACHMENT_WIDTH + " INTEGER NOT NULL DEFAULT 0 ;";
				db.execSQL(ALTER_TBL);
				ALTER_TBL = "ALTER TABLE " + DISCUSS_TABLE_NAME + " ADD COLUMN " + ATTACHMENT_HEIGHT + " INTEGER NOT NULL DEFAULT 0;";
				db.execSQL(ALTER_TBL);
			}

		}

	}

  /**
   * Only the first instance creates the helper; the database file itself is not opened until the
   * first getDB call.
   */
  public PoolDataStorage(Context context) 
  {
  	mContext = context;
  	if(mDBHelper == null) {
  		Log.d(TAG, "Create new DB Helper");
  		mDBHelper = new PoolDatabaseHelper(context);
  	}
  }

  /**
   * Lists accepted groups: rows whose deliverystatus is CONFRCPENDING are left out, and the rest
   * come with the newest activity first and the creation timestamp breaking ties. The caller owns
   * the cursor and closes it; it is null only when getDB returned null.
   */
  public Cursor getAllTopic() {
  	Cursor cursor = null;
	  SQLiteDatabase db = getDB();
	  if(db != null) {
		  cursor = db.query(TOPIC_TABLE_NAME, null,
				  DELIVERYSTATUS + " != " + CatfishRESTAPI.MessageDeliveryStatus.CONFRCPENDING.ordinal(),
				  null, null, null, LASTACTIVITY + " DESC, " + TIMESTAMP + " DESC");
	  }

  	return cursor;
  }

  /**
   * Runs the same query as getAllTopic and counts its rows, so it agrees with what that list
   * shows.
   */
  public int getAllTopicCount() {
  	int count = 0;
	  SQLiteDatabase db = getDB();
	  if(db != null) {
		  Cursor cursor = db.query(TOPIC_TABLE_NAME, null,
				  DELIVERYSTATUS + " != " + CatfishRESTAPI.MessageDeliveryStatus.CONFRCPENDING.ordinal(),
				  null, null, null, LASTACTIVITY + " DESC, " + TIMESTAMP + " DESC");
		  count = cursor.getCount();
		  cursor.close();
	  }

  	return count;
  }
  
  /**
   * The complement of getAllTopic: only groups still in CONFRCPENDING, in the same order.
   */
  public Cursor getPendingTopic() {
  	Cursor cursor = null;
	  SQLiteDatabase db = getDB();
	  if(db != null) {
		  cursor = db.query(TOPIC_TABLE_NAME, null,
				  DELIVERYSTATUS + " = " + CatfishRESTAPI.MessageDeliveryStatus.CONFRCPENDING.ordinal(),
				  null, null, null, LASTACTIVITY + " DESC, " + TIMESTAMP + " DESC");
	  }

  	return cursor;
  }
  
  /**
   * Uses exactly the filter and order of getAllTopic.
   */
  public Cursor getAcceptedTopic() {
  	Cursor cursor = null;
	  SQLiteDatabase db = getDB();
	  if(db != null) {
		  cursor = db.query(TOPIC_TABLE_NAME, null,
				  DELIVERYSTATUS + " != " + CatfishRESTAPI.MessageDeliveryStatus.CONFRCPENDING.ordinal(),
				  null, null, null, LASTACTIVITY + " DESC, " + TIMESTAMP + " DESC");
	  }

  	return cursor;
  }

  /**
   * Returns null when no topic row has this key, or when the stored title is NULL.
   */
  public String getTitle(String topicKey) {
  	String title = null;
  	Cursor cursor = getTopic(topicKey);
  	if(cursor.moveToFirst()) {
  		int indexTitle = cursor.getColumnIndex(TITLE);
  		title = cursor.getString(indexTitle);
  		cursor.close();
  	}
  	return title;
  }
  
  /**
   * Reads the slink of the message matched by topic and sequence; null when that message is not
   * stored.
   */
  public String getSlink(String topic_key, long msgSequence) {
  	String slink = null;
  	Cursor cursor = getSinggleDiscussFromTopic(topic_key, msgSequence);
  	if(cursor.moveToFirst()) {
  		int indexSlink = cursor.getColumnIndex(SLINK);
  		slink = cursor.getString(indexSlink);
  		cursor.close();
  	}
  	return slink;
  }

	/**
	 * Builds the JSON body for a message that carries a file: the caption, the file name, a size
	 * string from Utils.getFileSize, a true meta_flag_check marker and a kind derived from the
	 * file name. A JSONException leaves the result as the empty string. For a file named notes.pdf
	 * with caption hi, the object holds caption hi and file_name notes.pdf plus the size, flag and
	 * kind keys, in no fixed key order.
	 */
	public static String messageWithMetaInfoBuilder(String caption, File file){
		String messageInfo = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(PoolDataStorage.META_INFO_CAPTION, caption);
			jsonObject.put(PoolDataStorage.META_INFO_FILE_NAME, file.getName());
			jsonObject.put(PoolDataStorage.META_INFO_FILE_SIZE, Utils.getFileSize(file.length()));
			jsonObject.put(PoolDataStorage.META_INFO_FLAG_CHECK, true);
			jsonObject.put(PoolDataStorage.META_INFOR_FILE_KIND, Utils.getFileTypeFromFileName(file.getName()));
			messageInfo = jsonObject.toString();

		}catch (JSONException e){

		}

		return messageInfo;

	}

  /**
   * The cursor holds at most one row because topic_key is UNIQUE; the caller closes it.
   */
  public Cursor getTopic(String topic_key) {
	  Cursor cursor = null;
	  SQLiteDatabase db = getDB();
	  if(db != null) {
		  cursor = db.query(TOPIC_TABLE_NAME, null, TOPIC_KEY + " = " + "'" + topic_key + "'", null, null, null, LASTACTIVITY + " DESC, " + TIMESTAMP + " DESC");
	  }

  	return cursor;
  }
  
  /**
   * Matches a message by topic and sequence; if the same sequence was stored more than once for a
   * topic, the rows come back ordered by timestamp.
   */
  public Cursor getSinggleDiscussFromTopic(String topic_key, long msgSequence) {
  	Cursor cursor = null;
	  SQLiteDatabase db = getDB();
	  if(db != null) {
		  cursor = db.query(DISCUSS_TABLE_NAME, null,
				  TOPIC_KEY + " = " + "'" + topic_key + "'" + " AND " + SEQUENCE + " = " + msgSequence, null, null, null, TIMESTAMP);
	  }

  	return cursor;
  }

  /**
   * Marks every discuss row whose slink equals the given value as downloaded, in any topic, and
   * reports whether at least one row changed.
   */
  public boolean updateFizzlinkDownloaded(String fizzlink) {
	boolean updated = false;
	SQLiteDatabase db = getDB();
	if(db != null) {
		ContentValues cv = new ContentValues();
		cv.put(FIZZLINK_DOWNLOADED, 1);
		int nres = db.update(DISCUSS_TABLE_NAME, cv, SLINK + "='" + fizzlink + "'", null);
		Log.d(TAG, "save fizzlink info");
		updated = nres > 0;
	}
	return updated;
  }

	/**
	 * Records where a downloaded fizzlink file was saved for one message. Nothing is written, and
	 * false is returned, when the key or path is null or empty or the sequence is 0.
	 */
	public boolean updateMessageFizzlinkDownloaded(String topic_key, long sequence, String filepath) {
		boolean updated = false;
		SQLiteDatabase db = getDB();
		if(db != null && topic_key != null && !topic_key.isEmpty() && sequence != 0 && filepath != null && !filepath.isEmpty()) {
			ContentValues cv = new ContentValues();
			int datatype = Utils.getFileTypeFromPath(filepath);
			// The type from Utils.getFileTypeFromPath picks one of three path columns: 1 goes to
			// imagepath, 3 to voicefilepath and any other value to datafilepath. The two other
			// path columns are cleared to an empty string so the row keeps only the new location.
			switch (datatype) {
				case 1: {
					Log.d(TAG, "save fizzlink info(GROUP): IMAGE: " + filepath);
					cv.put(VOICEFILEPATH, "");
					cv.put(IMAGEPATH, filepath);
					cv.put(DATAFILEPATH, "");
					cv.put(DATATYPE, datatype);
				}
				break;
				case 3: {
					Log.d(TAG, "save fizzlink info(GROUP): VOICE: " + filepath);
					cv.put(VOICEFILEPATH, filepath);
					cv.put(IMAGEPATH, "");
					cv.put(DATAFILEPATH, "");
					cv.put(DATATYPE, datatype);
				}
				break;
				default: {
					Log.d(TAG, "save fizzlink info(GROUP): DATA(" + datatype + "): " + filepath);
					cv.put(VOICEFILEPATH, "");
					cv.put(IMAGEPATH, "");
					cv.put(DATAFILEPATH, filepath);
					cv.put(DATATYPE, datatype);
				}
				break;
			}
			// The downloaded flag is set in the same update as the path, so a row is not marked
			// downloaded without a stored location.
			cv.put(FIZZLINK_DOWNLOADED, 1);
			int nres = db.update(DISCUSS_TABLE_NAME, cv, TOPIC_KEY + "='" + topic_key + "'" + " AND " + SEQUENCE + "=" + sequence, null);
			Log.d(TAG, "save fizzlink info(GROUP): done with updated records = " + nres);
			updated = nres > 0;
		}
		return updated;
	}
  
  /**
   * Adds one to the comment count of the message identified by its owner PIN and object sequence.
   * The current value is read first and the incremented value written back; for example a stored 4
   * becomes 5. If no row matches, count stays 0, the update touches nothing and false is returned.
   */
  public boolean increaseObjCommCount(CatfishMessageObject message) {
		boolean updated = false;
		SQLiteDatabase db = getDB();
		
		if(db != null) {
	    // The row is found by senderpin equal to object_owner, so the commented message must have
	    // been stored with its owner as sender; the sequence is compared as a quoted string, which
	    // SQLite converts because the column has integer affinity.
	    Cursor cursor = db.query(DISCUSS_TABLE_NAME, null, SENDERPIN + " = " + "'"+message.object_owner+"'" + " and "+SEQUENCE+" = " + "'"+message.object_sequence+"' ", null, null, null, null);
	    int count = 0;
	    cursor.moveToFirst();
	    if(cursor.getCount() > 0) {
	    	int indexCount = cursor.getColumnIndex(OBJCOMMENTCOUNT);
	    	count = cursor.getInt(indexCount);
	    	count++;
	    }
	    Log.d(TAG, "count point:"+count);
	    cursor.close();
		// Creating content values
    ContentValues cv = new ContentValues();
    cv.put(OBJCOMMENTCOUNT, count);
    
    
		int nres = db.update(DISCUSS_TABLE_NAME, cv, SENDERPIN + " = " + "'"+message.object_owner+"'" + " and "+SEQUENCE+" = " + "'"+message.object_sequence+"' ", null);
		updated = nres > 0;
		}
		
		
		return updated;

  }
  
  /**
   * All messages of every topic in receive order; unlike getDiscuss(topic_key) it keeps BCASTQUEUE
   * rows.
   */
  public Cursor getAllDiscuss() {
  	Cursor cursor = null;
  	SQLiteDatabase db = getDB();
    cursor = db.query(DISCUSS_TABLE_NAME, null, null, null, null, null, TIMESTAMP);
    
  	return cursor;
  }
  
  /**
   * Accepts only non-empty, purely alphanumeric slink values: ab12 updates the matching rows,
   * while ab-12 or an empty string returns false without touching the database.
   */
  public boolean updateStreamThumbnail(String fizzlink, int status) {
  	boolean updated = false;
  	SQLiteDatabase db = getDB();
  	
  	if(db != null && fizzlink != null && fizzlink.isEmpty() == false && fizzlink.matches("[a-zA-Z0-9]+") == true) {
  	// Creating content values
      ContentValues cv = new ContentValues();
      cv.put(STREAMTHUMBNAILDOWNLOAD, status);
      
  	int nres = db.update(DISCUSS_TABLE_NAME, cv, SLINK + " = " + "'"+fizzlink+"'", null);
		Log.d(TAG, "thumbnail update :"+fizzlink+" status : "+status+ " "+nres);
		
		updated = nres > 0;
  	}
  	
  	return updated;
  }

  /**
   * Stores the flag as the text 1 or 0, which isMute parses back.
   */
  public void setMute(String topicKey, boolean isMute) {
	  SQLiteDatabase db = getDB();
	  ContentValues cv = new ContentValues();
	  cv.put(MUTE, isMute?"1":"0");
	  db.update(TOPIC_TABLE_NAME, cv, TOPIC_KEY + " = '" + topicKey + "';", null);
  }
  
  /**
   * Returns true only if the row exists and its mute text parses to a positive integer: 1 gives
   * true, 0 or NULL give false, and text that is not a number is logged and treated as false.
   */
  public boolean isMute(String topicKey) {
	boolean updated = false;
	SQLiteDatabase db = getDB();
	Cursor cursor = db.query(TOPIC_TABLE_NAME, null, TOPIC_KEY + " = " + "'" + topicKey + "'", null, null, null, TIMESTAMP);
    cursor.moveToFirst();
    if(cursor.getCount() <= 0) {
        Log.e(TAG, "isMute FAIL to get topickey=" + topicKey + ": RETURN FALSE");
    	return updated;
    }
    int muteIndex = cursor.getColumnIndex(MUTE); 
    String textMute = cursor.getString(muteIndex);
    cursor.close();

	int nres = 0;
    if(textMute != null) {
    	try {
    		nres = Integer.parseInt(textMute);
    	}
    	catch(Exception e) {
    		Log.e(TAG, "isMute Exception: please see the log: RETURN FALSE");
			e.printStackTrace();
    		return updated;
        }
    }

	updated = nres > 0;
	return updated;
  }

  /**
   * Returns 0 both for a group whose grouptype is 0 and for an unknown topic key; the missing case
   * is only logged.
   */
  public int getGroupType(String topicKey) {
	 SQLiteDatabase db = getDB();
	 Cursor cursor = db.query(TOPIC_TABLE_NAME, null, TOPIC_KEY + " = " + "'" + topicKey + "'", null, null, null, TIMESTAMP);
	 int groupType = 0;
	 cursor.moveToFirst();
	 if(cursor.getCount() <= 0) {
		 Log.e(TAG, "getGroupType:" + topicKey);
	 }
	 else {
		 int typeIndex = cursor.getColumnIndex(GROUPTYPE);
		 groupType = cursor.getInt(typeIndex);
		 cursor.close();
	 }
  	return groupType;
  }

	/**
	 * Returns true when the topic row exists and was updated.
	 */
	public boolean updateGroupType(String topicKey, int type) {
		boolean ok = false;
		SQLiteDatabase db = getDB();
		if(db != null) {
			ContentValues cv = new ContentValues();
			cv.put(GROUPTYPE, type);
			int nres = db.update(TOPIC_TABLE_NAME, cv, TOPIC_KEY + " = '" + topicKey + "'", null);
			if (nres > 0) ok = true;
		}
		return ok;
	}

	/**
	 * Privilege values above 0 are stored as given and anything else is clamped to 0, so -1
	 * becomes 0 and 2 stays 2. The member is matched by PIN within one topic using bound
	 * arguments.
	 */
	public boolean updateMemberPrivilegeType(String topicKey, String friendpin, int type) {
		boolean ok = false;
		SQLiteDatabase db = getDB();
		if(db != null) {
			ContentValues cv = new ContentValues();
			if (type > 0) {
				cv.put(ADMINISTRATOR, type);
			}
			else {
				cv.put(ADMINISTRATOR, 0);
			}

			int nres = db.update(FRIENDLIST_TABLE_NAME, cv, FRIENDPIN + "=?"
					+ " AND " + TOPIC_KEY + "=?", new String[] {friendpin, topicKey});
			Log.d(TAG, "~~~ updateMemberPrivilegeType:" + nres + " " + topicKey + " " + friendpin + " " + type);
			if (nres > 0) ok = true;
		}
		return ok;
	}

	/**
	 * Returns 0 when the member is not in this topic, the same value as a member without
	 * privilege.
	 */
	public int getMemberPrivilege(String topicKey, String friendpin) {
		int priv = 0;
		SQLiteDatabase db = getDB();
		if(db != null) {
			Cursor cursor = db.query(FRIENDLIST_TABLE_NAME, null,
					TOPIC_KEY + " = " + "'" + topicKey + "'"
							+ " AND " + FRIENDPIN + "='" + friendpin + "'",
					null, null, null, null);
			if (cursor.moveToFirst()) {
				int indexPriv = cursor.getColumnIndex(ADMINISTRATOR);
				priv = cursor.getInt(indexPriv);
				cursor.close();
			}
		}
		return priv;
	}

	/**
	 * Members of the topic whose administrator value is above 0, in table order; the caller closes
	 * the cursor.
	 */
	public Cursor getMemberWithPrivilege(String topicKey) {
		Cursor cursor = null;
		SQLiteDatabase db = getDB();
		if(db != null) {
			cursor = db.query(FRIENDLIST_TABLE_NAME, null,
					TOPIC_KEY + " = " + "'" + topicKey + "'"
							+ " AND " + ADMINISTRATOR + " > 0",
					null, null, null, null);
		}

		return cursor;
	}

	public int getMemberWithPrivilegeCount(String topic_key) {
		Cursor cursor = getMemberWithPrivilege(topic_key);
		int nCount = cursor.getCount();
		cursor.close();
		return nCount;
	}

	/**
	 * Applies a list of privileged members from msg.data, a JSON array of objects with userid and
	 * privilege. Unless both the list and the stored privileged count are empty, every member of
	 * the topic is first reset to 0 and then each entry is written through
	 * updateMemberPrivilegeType. Example: with 2 stored admins and an empty array, the counts
	 * differ, so all are reset and none re-added; with 0 stored and an empty array, nothing is
	 * touched.
	 */
	public void updateMemberPrivilegeType(CatfishMessageObject msg) {
		String topicKey = msg.topic_key;
		Log.d(TAG, "updateMemberPrivilegeType:" + msg.data);
		try {
			JSONArray contacts = new JSONArray(msg.data);
			int countMessage = contacts.length();
			int countMemberWithPriv = getMemberWithPrivilegeCount(topicKey);
			// The condition is false only when countMessage is 0 and no member currently holds a
			// privilege; any non-empty list triggers the full reset.
			if (countMessage != countMemberWithPriv || countMessage > 0) { // reset all
				SQLiteDatabase db = getDB();
				if (db != null) {
					ContentValues cv = new ContentValues();
					cv.put(ADMINISTRATOR, 0);

					int nres = db.update(FRIENDLIST_TABLE_NAME, cv, TOPIC_KEY + "='" + topicKey + "'", null);
					Log.d(TAG, "~~~ reset privilege:" + nres);

					// A malformed entry throws JSONException and ends this loop, leaving the
					// earlier entries applied and the remaining members at the reset value 0.
					for (int i = 0; i < countMessage; i++) {
						JSONObject userJSON = contacts.getJSONObject(i);
						String userid = "";
						int privilege = 0;

						// Missing keys fall back to an empty userid and privilege 0.
						if (userJSON.has("userid"))
							userid = userJSON.getString("userid");
						if (userJSON.has("privilege"))
							privilege = userJSON.getInt("privilege");

						Log.d(TAG, "~~~ Update :" + userid + " " + privilege + " " + i + " " + contacts.length());
						updateMemberPrivilegeType(topicKey, userid, privilege);
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

  /**
   * orderBy is passed straight to SQLite, and null returns rows in table order. Unlike the
   * single-argument overload, queued broadcasts are included.
   */
  public Cursor getDiscuss(String topic_key, String orderBy) {
	  Cursor cursor = null;
	  SQLiteDatabase db = getDB();
	  if(db != null) {
		  cursor = db.query(DISCUSS_TABLE_NAME, null, TOPIC_KEY + " = " + "'" + topic_key + "'", null, null, null, orderBy);
	  }

  	return cursor;
  }

  /**
   * Messages of one topic, oldest first, excluding rows still in BCASTQUEUE; getDiscussCount, and
   * through it discusscount and lastreadposition, rely on this same filter.
   */
  public Cursor getDiscuss(String topic_key) {
  	SQLiteDatabase db = getDB();
    Cursor cursor = db.query(DISCUSS_TABLE_NAME, null,
    		TOPIC_KEY + " = " + "'" + topic_key + "'"
    		+ " AND "
    		+ DELIVERYSTATUS + " != " + CatfishRESTAPI.MessageDeliveryStatus.BCASTQUEUE.ordinal(),
    				null, null, null, TIMESTAMP);
  	return cursor;
  }
  
  /**
   * Counts exactly the rows getDiscuss(topic_key) would return.
   */
  public int getDiscussMsgCount(String topic_key) {
    	SQLiteDatabase db = getDB();
      Cursor cursor = db.query(DISCUSS_TABLE_NAME, null,
      		TOPIC_KEY + " = " + "'" + topic_key + "'"
      		+ " AND "
      		+ DELIVERYSTATUS + " != " + CatfishRESTAPI.MessageDeliveryStatus.BCASTQUEUE.ordinal(),
      				null, null, null, TIMESTAMP);
      int count = cursor.getCount();
      cursor.close();
    	return count;
    }

  /**
   * Pages backwards through a topic, newest first. With timestamp 0 the page starts at the newest
   * message; otherwise only messages strictly older than the timestamp are returned. For example,
   * with limit 20, passing the oldest timestamp of the previous page yields the next 20 older
   * messages without overlap, since the comparison is strict and timestamps are unique in this
   * table.
   */
  public Cursor getDiscussWithLimit(String topic_key, long timestamp, int limit) {
    SQLiteDatabase db = getDB();
    String timestampWhere = "";
    if (timestamp != 0) timestampWhere = " AND " + TIMESTAMP + "<" + timestamp;
    Cursor cursor = db.query(DISCUSS_TABLE_NAME, null,
        TOPIC_KEY + " = " + "'" + topic_key + "'"
            + " AND "
            + DELIVERYSTATUS + " != " + CatfishRESTAPI.MessageDeliveryStatus.BCASTQUEUE.ordinal()
            + timestampWhere,
        null, null, null, TIMESTAMP + " DESC", "" + limit);
    return cursor;
  }
  
  /**
   * Same match as getSinggleDiscussFromTopic, without the null check on the database.
   */
  public Cursor getSingleDiscuss(String topic_key, long msgSequence) {
  	SQLiteDatabase db = getDB();
    Cursor cursor = db.query(DISCUSS_TABLE_NAME, null,
    		TOPIC_KEY + " = " + "'" + topic_key + "'" + " AND " + SEQUENCE + " = " + msgSequence , null, null, null, TIMESTAMP);
  	return cursor;
  }

  /**
   * Matches by sequence alone, so rows from different topics that share a sequence number all come
   * back.
   */
  public Cursor getSingleDiscuss(long msgSequence) {
    SQLiteDatabase db = getDB();
    Cursor cursor = db.query(DISCUSS_TABLE_NAME, null,
        SEQUENCE + " = " + msgSequence , null, null, null, TIMESTAMP);
    return cursor;
  }
  
  /**
   * Counts through getDiscuss(topic_key), so BCASTQUEUE rows are not included.
   */
  public int getDiscussCount(String topic_key) {
  	Cursor cursor = getDiscuss(topic_key);
  	int nCount = cursor.getCount();
	cursor.close();
  	return nCount;
  }

  	/**
  	 * Counts only named members, because getFriendList drops rows whose friendname is empty; a
  	 * NULL name also fails the != '' test in SQL, so nameless rows stored by storeSingleFriendList
  	 * are not counted.
  	 */
  	public int getMemberCount(String topic_key) {
  	Cursor cursor = getFriendList(topic_key);
  	int nCount = cursor.getCount();
	cursor.close();
  	return nCount;
  }
  
  /**
   * Likes on one message are found by objectsequence, the liked message's sequence, and sorted by
   * sender name ignoring case.
   */
  public Cursor getLike(String topic_key, long msgSequence) {
  	SQLiteDatabase db = getDB();
    Cursor cursor = db.query(LIKE_TABLE_NAME, null,
    		TOPIC_KEY + " = " + "'" + topic_key + "'" + " AND " + OBJECTSEQUENCE + " = " + msgSequence
    		, null, null, null, "UPPER(" + SENDERNAME + ")");
  	return cursor;
  }
  
  public int getLikeCount(String topic_key, long msgSequence) {
  	Cursor cursor = getLike(topic_key, msgSequence);
  	int nCount = cursor.getCount();
	cursor.close();
  	return nCount;
  }
  
  /**
   * Higher administrator values come first, then names A to Z ignoring case; nameless rows are
   * left out.
   */
  public Cursor getFriendList(String topic_key) {
  	SQLiteDatabase db = getDB();
      String orderBy = ADMINISTRATOR + " DESC, " + "UPPER(" + FRIENDNAME + ")";
      Cursor cursor = db.query(FRIENDLIST_TABLE_NAME, null,
    		  TOPIC_KEY + " = " + "'" + topic_key + "'" + " AND " + FRIENDNAME + " != " + "''",
    		  null, null, null, orderBy);
  	return cursor;
  }

  /**
   * Queries only the title column and returns null for an unknown topic.
   */
  public String getTopicTitle(String topic_key) {
    SQLiteDatabase db = getDB();
    String title = null;
    Cursor cursor = db.query(TOPIC_TABLE_NAME, new  String[] {TITLE},TOPIC_KEY + " = " + "'" + topic_key + "'", null, null, null, null);

    if(cursor.getCount() > 0) {
      cursor.moveToNext();
      int indextitle = cursor.getColumnIndex(TITLE);
      title = cursor.getString(indextitle);
    }
    return title;
  }
  
  /**
   * Substring match on member names within one topic, case-insensitive for ASCII letters. Single
   * quotes in key are doubled so a name containing an apostrophe stays inside the SQL literal,
   * while % and _ in key still act as LIKE wildcards.
   */
  public Cursor searchFriendList(String topic_key, String key) {
  	SQLiteDatabase db = getDB();
  	Cursor cursor = db.query(FRIENDLIST_TABLE_NAME, null,
  			TOPIC_KEY + " = " + "'" + topic_key + "'" + " AND " + FRIENDNAME + " != " + "''" + " AND "
  			+ FRIENDNAME + " LIKE " + "'%" + key.replace("'", "''") + "%'"
  			, null, null, null, "UPPER(" + FRIENDNAME + ")");
		
	  return cursor;
  }
  
  /**
   * True when the topic row exists and its hvunreaditem flag is non-zero.
   */
  public boolean isTopicHasItemUnread(String topic_key) {
  	boolean updated = false;
  	SQLiteDatabase db = getDB();
  	Cursor cursor = db.rawQuery("SELECT " + TOPIC_KEY + " FROM " + TOPIC_TABLE_NAME + " WHERE " + TOPIC_KEY + " = " + "'" + topic_key + "'" + " AND " + HAVEUNREADITEM + " != " + 0 + ";", null);
  	int nCount = cursor.getCount();

	cursor.close();
  	updated = nCount > 0;

  	return updated;
  }
  
  /**
   * Reads the voice path stored on the topic row itself, not on its messages; an empty or NULL
   * value is excluded, so the cursor has zero or one row.
   */
  public Cursor getVoiceFileInTopic(String topic_key) {
	  SQLiteDatabase db = getDB();
	  Cursor cursor = db.rawQuery("SELECT " + VOICEFILEPATH + " FROM " + TOPIC_TABLE_NAME + " WHERE " + TOPIC_KEY + " = " + "'" + topic_key + "'" + " AND " + VOICEFILEPATH + " != " + "'';", null);

	  return cursor;
  }

	/**
	 * Same shape as getVoiceFileInTopic, for the topic's image path.
	 */
	public Cursor getImageFileInTopic(String topic_key) {
		SQLiteDatabase db = getDB();
		Cursor cursor = db.rawQuery("SELECT " + IMAGEPATH + " FROM " + TOPIC_TABLE_NAME + " WHERE " + TOPIC_KEY + " = " + "'" + topic_key + "'" + " AND " + IMAGEPATH + " != " + "'';", null);

		return cursor;
	}

	public Cursor getImageThumbUriInTopic(String topic_key) {
		SQLiteDatabase db = getDB();
		Cursor cursor = db.rawQuery("SELECT " + IMAGETHUMB_URI + " FROM " + TOPIC_TABLE_NAME + " WHERE " + TOPIC_KEY + " = " + "'" + topic_key + "'" + " AND " + IMAGETHUMB_URI + " != " + "'';", null);

		return cursor;
	}

	/**
	 * Returns the topic's non-empty thumbnail URI, or null when there is none.
	 */
	public String getStringImageThumbUriInTopic(String topic_key) {
		Cursor cursor = getImageThumbUriInTopic(topic_key);

		String uri = null;
		if(cursor.moveToFirst()) {
			int indexUri = cursor.getColumnIndex(IMAGETHUMB_URI);
			uri = cursor.getString(indexUri);
			cursor.close();
		}

		return uri;
	}
  
  public Cursor getDataFileInTopic(String topic_key) {
		  SQLiteDatabase db = getDB();
		  Cursor cursor = db.rawQuery("SELECT " + DATAFILEPATH + " FROM " + TOPIC_TABLE_NAME + " WHERE " + TOPIC_KEY + " = " + "'" + topic_key + "'" + " AND " + DATAFILEPATH + " != " + "'';", null);
		  
			  return cursor;
	  }
  
  /**
   * All messages, in any topic, that have a data or voice file, leaving out those whose delivery
   * status is CONFRCPENDINGDOWNLOAD, CONFRCDOWNLOADING or CONFRCFAILDOWNLOAD. The nested
   * parentheses amount to one chain of ANDs after the OR group. The ordinals are written as quoted
   * strings, and the integer affinity of deliverystatus makes SQLite compare them as numbers.
   */
  public Cursor getAllMultimediaDataInPool() {
	  SQLiteDatabase db = getDB();
	  Cursor cursor = db.rawQuery("SELECT * FROM " + DISCUSS_TABLE_NAME + " WHERE "
			  +"(((" + DATAFILEPATH + " != " + "'' OR " + VOICEFILEPATH + " != " + "'') AND "
			  + DELIVERYSTATUS + " != " + "'"+CatfishRESTAPI.MessageDeliveryStatus.CONFRCPENDINGDOWNLOAD.ordinal()+"') AND "
			  +DELIVERYSTATUS + " != " + "'"+CatfishRESTAPI.MessageDeliveryStatus.CONFRCDOWNLOADING.ordinal()+"') AND "
			  + DELIVERYSTATUS + " != " + "'"+CatfishRESTAPI.MessageDeliveryStatus.CONFRCFAILDOWNLOAD.ordinal()+"';", null);
	  
	  return cursor;
  }
  
  /**
   * Cursor with the rdcounter of the topic, zero or one row; the caller closes it.
   */
  public Cursor getRDCounter(String topic_key) {
	  SQLiteDatabase db = getDB();
	  
		  Cursor cursor = db.rawQuery("SELECT " + RDCOUNTER + " FROM " + TOPIC_TABLE_NAME +" WHERE " + TOPIC_KEY +" = "+"'"+topic_key+"'"+";", null);
		  
			  return cursor;
	  }
  
  /**
   * Returns 0 for an unknown topic, so a missing row and a stored 0 look the same to callers.
   */
  public long getRDCount(String topic_key) {
	  SQLiteDatabase db = getDB();
	  long count = 0;
	  Cursor cursor = db.rawQuery("SELECT " + RDCOUNTER + " FROM " + TOPIC_TABLE_NAME +" WHERE " + TOPIC_KEY +" = "+"'"+topic_key+"'"+";", null);
	  if(cursor.getCount() <= 0) Log.d(TAG, "GETRDCOUNTER FORCE RETURN1");
	  else 
	  {
		  cursor.moveToNext();
		  int nrdcounterindex = cursor.getColumnIndex(RDCOUNTER);
		  if (nrdcounterindex < 0) Log.d(TAG, "GETRDCOUNTER FORCE RETURN2");
		  else
		  {
			 count = cursor.getLong(nrdcounterindex);
				cursor.close();
		  }
	  }
	  
	  return count;
	  
  }
  
  /**
   * Returns true when a row was updated; an exception is logged and reported as false instead of
   * propagating.
   */
  public boolean setRDCounter(String topic_key, long rdcounter) {
	  boolean updated = false;
	  SQLiteDatabase db = getDB();
	  int result = 0;
	  
	  try {
		  ContentValues cv = new ContentValues();
		  cv.put(RDCOUNTER, rdcounter);
		  result = db.update(TOPIC_TABLE_NAME, cv, TOPIC_KEY + " = '" + topic_key + "';", null);
		  if (result > 0)
		  {
			  Log.d(TAG, "RDCOUNTER UPDATE TO="+rdcounter+",topickey="+topic_key);
		  }
		  else
		  {
			  Log.d(TAG, "FAIL TO UPDATE RDCOUNTER: topickey="+topic_key);
		  }
	  }
	  catch(Exception e){
		  Log.d(TAG, "FAIL TO UPDATE RDCOUNTER: topickey="+topic_key);
			e.printStackTrace();
	  }
	  updated = result > 0;
	  
	  return updated;
  }
  
  /**
   * Plain existence test, used before member inserts and count refreshes.
   */
  public boolean isTopicExists(String topic_key) {
  	boolean updated = false;
  	SQLiteDatabase db = getDB();
  	Cursor cursor = db.rawQuery("SELECT " + TOPIC_KEY + " FROM " + TOPIC_TABLE_NAME + " WHERE " + TOPIC_KEY + " = " + "'" + topic_key + "';", null);
  	int nCount = cursor.getCount();
	cursor.close();
  	updated = nCount > 0;

  	return updated;
  }
  
  /**
   * Returns false for an unknown topic and for one still in CONFRCPENDING; any other status counts
   * as accepted.
   */
  public boolean isTopicAccepted(String topic_key) 
  {
	  boolean updated = false;
	  SQLiteDatabase db = getDB();
	  Cursor cursor = db.rawQuery("SELECT " + DELIVERYSTATUS + " FROM " + TOPIC_TABLE_NAME + " WHERE " + TOPIC_KEY + " = " + "'" + topic_key + "';", null);
	    if(cursor.getCount() <= 0) {Log.d(TAG, "isTopicAccepted FORCE RETURN1");cursor.close();}
	    else
	    {
	    	cursor.moveToNext();
	    	int nstatusindex = cursor.getColumnIndex(DELIVERYSTATUS);
	    	if (nstatusindex < 0) {Log.d(TAG, "isTopicAccepted FORCE RETURN2");cursor.close();}
	    	else
	    	{
			  int status = cursor.getInt(nstatusindex);
				cursor.close();
			  if (status != CatfishRESTAPI.MessageDeliveryStatus.CONFRCPENDING.ordinal()) updated = true;
	    	}
	    }
		
	  return updated;
  }
  
  /**
   * Recounts messages instead of adding one, so discusscount stays right after inserts, failed
   * inserts and deletes alike; the count excludes BCASTQUEUE rows.
   */
  public void setDiscussCountToTopic(String topic_key) {
  	
    SQLiteDatabase db = getDB();
    ContentValues cv = new ContentValues();
    cv.put(DISCUSSCOUNT, getDiscussCount(topic_key));
    db.update(TOPIC_TABLE_NAME, cv, TOPIC_KEY + " = '" + topic_key + "';", null);
  }
  
  /**
   * Counts likes whose objectsequence equals message_sequence and writes the total onto the
   * discuss row whose sequence is that same number.
   */
  public void setLikeCountToDiscuss(String topic_key, long message_sequence) {
  	
    SQLiteDatabase db = getDB();
    ContentValues cv = new ContentValues();
    cv.put(LIKECOUNT, getLikeCount(topic_key, message_sequence));
    db.update(DISCUSS_TABLE_NAME, cv, TOPIC_KEY + " = '" + topic_key + "'" + " AND " + SEQUENCE + " = " + message_sequence, null);
  }
  
  /**
   * Recount of named members only, as defined by getMemberCount.
   */
  public void setMemberCountToTopic(String topic_key) {
    	
  	SQLiteDatabase db = getDB();
    ContentValues cv = new ContentValues();
    cv.put(MEMBERCOUNT, getMemberCount(topic_key));
    db.update(TOPIC_TABLE_NAME, cv, TOPIC_KEY + " = '" + topic_key + "';", null);
  }
  
  /**
   * Overwrites lastactivity without comparing, so an older timestamp moves the group down the
   * getAllTopic order.
   */
  public void setLastActivityToTopic(String topic_key, long lastactivity) {
    	
  	SQLiteDatabase db = getDB();
    ContentValues cv = new ContentValues();
    cv.put(LASTACTIVITY, lastactivity);
    db.update(TOPIC_TABLE_NAME, cv, TOPIC_KEY + " = '" + topic_key + "';", null);
  }
  
  /**
   * Only the local areulike flag changes; like rows and likecount are left as they are.
   */
  public void setILikeDiscuss(String topic_key, long msgSequence) {
  	
    SQLiteDatabase db = getDB();
    ContentValues cv = new ContentValues();
    cv.put(AREULIKE,1);
    db.update(DISCUSS_TABLE_NAME, cv, TOPIC_KEY + " = '" + topic_key + "'" + " AND " + SEQUENCE + " = " + msgSequence, null);
  }

  public void setIUnlikeDiscuss(String topic_key, long msgSequence) {

    SQLiteDatabase db = getDB();
    ContentValues cv = new ContentValues();
    cv.put(AREULIKE,0);
    db.update(DISCUSS_TABLE_NAME, cv, TOPIC_KEY + " = '" + topic_key + "'" + " AND " + SEQUENCE + " = " + msgSequence, null);
  }
  
  /**
   * Inserts a batch of topics inside one transaction, marking each newly inserted topic as having
   * unread items. Inserts rejected by the UNIQUE topic_key are logged and skipped. The method
   * returns true whenever the loop finishes; if something throws, the transaction ends without
   * being marked successful and the whole batch is rolled back.
   */
  public boolean storeTopic(ArrayList<CatfishMessageObject>topic) {
    SQLiteDatabase db = getDB();
    CatfishMessageObject mo;
    String topic_key;
    int nelems = topic.size();
    
    db.beginTransaction();
    try {
      for (int i = 0; i < nelems; i++) {
        ContentValues cv = new ContentValues();
        mo = topic.get(i);
        cv.put(SENDERPIN, mo.senderpin);  
        
        cv.put(SENDERNAME, mo.sendername);  
        cv.put(TIMESTAMP, mo.rcvtimestamp);
        // Without a topic_key the key is built as senderpin:sequence, so sender P1 with sequence
        // 42 gives P1:42; the other methods build it from object_owner and object_sequence, so
        // both must yield the same string for one group.
        if(mo.topic_key != null) topic_key = mo.topic_key;
        else topic_key = mo.senderpin+":"+mo.sequence;
        cv.put(TOPIC_KEY, topic_key);
        
        cv.put(TITLE, mo.title); 
        cv.put(MESSAGE, mo.message);
        cv.put(DELIVERYSTATUS, mo.deliverystatus.ordinal());
        cv.put(SEQUENCE, mo.sequence);
        
        cv.put(VOICEFILEPATH, mo.voicefilepath);
        cv.put(DATAFILEPATH, mo.datafile_path);
        
        long nres = db.insert(TOPIC_TABLE_NAME, null, cv);
        if(nres > 0) {
        	 Log.d(TAG, "INSERT WITH TOPIC_KEY=" + topic_key);
        	 // setUnReadItemInTopic runs on the same connection inside the open transaction, so it
        	 // sees the row just inserted.
        	 setUnReadItemInTopic(topic_key, 1);
        }
        else {
        	 Log.d(TAG, "INSERT WITH TOPIC_KEY=" + topic_key + ": FAIL!!!");
        }
        
        
        
        cv.clear();
      }
      
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    
    Log.d(TAG, "Messages STORED");

  	return true;
  }
  
  /**
   * Creates one topic row from a message. When userpin is present it becomes the sender; otherwise
   * the object owner is the sender, its name is looked up through FriendListDataStorage, and the
   * invitor defaults to the owner when invitorpin is null. If the key already exists the insert
   * fails and nothing changes, and true is returned either way.
   */
  public boolean storeSingleTopic(CatfishMessageObject topic) {
    SQLiteDatabase db = getDB();
    FriendListDataStorage fds = new FriendListDataStorage(mContext);
    CatfishMessageObject mo;
    
    String topic_key;
    
    ContentValues cv = new ContentValues();
    mo = topic;
    if(mo.userpin != null) {
    	cv.put(SENDERPIN, mo.userpin);  
      cv.put(SENDERNAME, mo.username);
    }
    else {
        cv.put(SENDERPIN, mo.object_owner);
        cv.put(SENDERNAME, fds.getFriendname(mo.object_owner));
    	Log.d(TAG, "OWNER DARI TOPIK INI SENDERPIN="+mo.object_owner+" SNDERNAME="+fds.getFriendname(mo.object_owner));
    	if(mo.invitorpin != null) {
    		cv.put(INVITORPIN, mo.invitorpin);
    		cv.put(INVITORNAME, fds.getFriendname(mo.invitorpin));
    	}
    	else {
    		cv.put(INVITORPIN, mo.object_owner);
    		cv.put(INVITORNAME, fds.getFriendname(mo.object_owner));
    	}
    }
    if(mo.image_path != null) cv.put(IMAGEPATH, mo.image_path);
    if(mo.datafile_path != null) cv.put(DATAFILEPATH, mo.datafile_path);
    
    if(mo.deliverystatus != null) cv.put(DELIVERYSTATUS, mo.deliverystatus.ordinal());
    cv.put(TIMESTAMP, mo.rcvtimestamp);  
    
    // lastactivity starts at the received timestamp so the new group sorts by its arrival in
    // getAllTopic.
    cv.put(LASTACTIVITY, mo.rcvtimestamp);  
    
    // The fallback key is object_owner:object_sequence, the same form updateTopicContent and the
    // discuss methods build.
    if(mo.topic_key != null) topic_key = mo.topic_key;
    else topic_key = mo.object_owner+":"+String.valueOf(mo.object_sequence);
    cv.put(TOPIC_KEY, topic_key);
    
    // A missing title falls back to the message text.
    if(mo.title != null) cv.put(TITLE, mo.title);
    else cv.put(TITLE, mo.message);
    
    cv.put(MESSAGE, mo.message);
    // rdcounter starts at 1 for a new topic; storeDiscuss later overwrites it with the value
    // carried by each message.
    cv.put(RDCOUNTER, 1);
    if(mo.deliverystatus != null) cv.put(DELIVERYSTATUS, mo.deliverystatus.ordinal());
    
    // When object_sequence is 0 the message's own sequence is stored instead.
    if(mo.object_sequence == 0) cv.put(SEQUENCE, mo.sequence);
    else cv.put(SEQUENCE, mo.object_sequence);

    cv.put(GROUPTYPE, mo.type);
    // Stored as integer 1 or 0; the text affinity of the CHAR(1) column turns it into the text 1
    // or 0, the same form setMute writes and isMute parses.
    cv.put(MUTE, mo.isMute?1:0);
    
    long nres = db.insert(TOPIC_TABLE_NAME, null, cv);
    if(nres > 0) {
   	 Log.d(TAG, "INSERT WITH TOPIC_KEY=" + topic_key);
   	 setUnReadItemInTopic(topic_key, 1);
    }
    else {
   	 Log.d(TAG, "INSERT WITH TOPIC_KEY=" + topic_key + ": FAIL!!!");
    }
    
    
    
    cv.clear();
    
    
    Log.d(TAG, "Messages STORED");

  	return true;
  }

  /**
   * Stores a batch of incoming group messages in one transaction. For each message it updates the
   * topic's rdcounter, skips the message if its topic and sequence already exist, and otherwise
   * inserts it; on success it flags the topic unread, adds one to its unread count and offers the
   * message as the last-message summary. discusscount and lastactivity are refreshed for every new
   * message, even when its insert failed. Any exception rolls back the whole batch and makes the
   * method return false.
   */
  public boolean storeDiscuss(ArrayList<CatfishMessageObject>topic) {
    SQLiteDatabase db = getDB();
    CatfishMessageObject mo;
    int nelems = topic.size();
    String topic_key;
    boolean stored = false;
    
    db.beginTransaction();
    try {
      for (int i = 0; i < nelems; i++) {
    		  mo = topic.get(i);
    		  String path = null;
    		  
    		  // Same key fallback as storeSingleTopic, from object owner and object sequence.
    		  if(mo.topic_key != null) topic_key = mo.topic_key;
    		  	else topic_key = mo.object_owner+":"+mo.object_sequence;
    		  
    		  Log.d(TAG, "Set RDCONTER="+mo.rdcounter+", topickey="+topic_key);
    		  // rdcounter is written before the duplicate check, so it is updated even for
    		  // messages already stored.
    		  setRDCounter(topic_key, mo.rdcounter);
    		  if(isPoolMessageExist(topic_key, mo.sequence) == false)
    		  {
    			  ContentValues cv = new ContentValues();
  				  cv.put(MESSAGE, mo.message);
  				  cv.put(MESSAGETYPE, mo.messagetype.ordinal());
    			  // Only these three message types have their file: and voice: bodies turned into
    			  // local paths.
    			  if(topic.get(i).messagetype == CatfishRESTAPI.MessageType.BCASTCONFERENCE
    	        		  || topic.get(i).messagetype == CatfishRESTAPI.MessageType.CONFRC_TOPIC_DATA
    	        		  || topic.get(i).messagetype == CatfishRESTAPI.MessageType.PERSONCONTACT
    	        		  ) {
					  // The local path is the group chat media directory, then the sequence, then
					  // the text after the prefix: for sequence 42 and body voice:clip.amr the
					  // voice path is the voice directory followed by 42clip.amr. A body with
					  // neither prefix leaves both path columns NULL.
					  if(mo.message.startsWith("file:")) {
			            	   path = StorageDir.getGroupChatDir(StorageDir.MEDIA_TYPE_FILE);
			            	   cv.put(DATAFILEPATH, path + String.valueOf(mo.sequence) + mo.message.replace("file:", ""));
			    	    }
			    	    if(mo.message.startsWith("voice:")) {
			            	   path = StorageDir.getGroupChatDir(StorageDir.MEDIA_TYPE_VOICE);
			            	   cv.put(VOICEFILEPATH, path + String.valueOf(mo.sequence) + mo.message.replace("voice:", ""));
			    	    }
    	          }

    	          // Sticker sizes are written only when positive; otherwise the columns keep their
    	          // default 0.
    	          if(mo.stickerheight > 0) cv.put(STICKERSIZEHEIGHT, mo.stickerheight);
    	          if(mo.stickerwidth > 0) cv.put(STICKERSIZEWIDTH, mo.stickerwidth);

    			  cv.put(SENDERPIN, mo.senderpin);

    			  //Check if user has alias
    			  FriendListDataStorage fds = new FriendListDataStorage(mContext);
    			  // A stored alias for the sender replaces the name sent with the message; an
    			  // empty or missing alias falls back to sendername.
    			  String alias = fds.getFriendAlias(mo.senderpin);
    			  if (alias == null || alias.isEmpty()) alias = mo.sendername;

    			  cv.put(SENDERNAME, alias);
    			  cv.put(TIMESTAMP, mo.rcvtimestamp);
    			  // An absent or UNDEFINED status leaves deliverystatus at the column default 0.
    			  if(mo.deliverystatus != null && mo.deliverystatus != CatfishRESTAPI.MessageDeliveryStatus.UNDEFINED) cv.put(DELIVERYSTATUS, mo.deliverystatus.ordinal());
    			  cv.put(TOPIC_KEY, topic_key);
    			  cv.put(SEQUENCE, mo.sequence);
    			  cv.put(OBJECTSEQUENCE, mo.object_sequence);
    			  cv.put(OBJECTOWNERPIN, mo.object_owner);
    			  long nres = db.insert(DISCUSS_TABLE_NAME, null, cv);
    			  if(nres > 0) {
    				  Log.d(TAG, "INSERT WITH DISCUSS_SEQUENCE="+mo.sequence+" , MESSAGETYPE="+String.valueOf(mo.messagetype.ordinal()));
    				  // setLastMessage gets updateStatus false here, so the summary's
    				  // lastdeliverystatus is written as UNDEFINED for every message stored by
    				  // this method, whatever its own status.
    				  setUnReadItemInTopic(topic_key, 1);
    				  //menambahkan unread message
    				  increaseUnreadMessageCount(topic_key, 1);
    				  //rubah last message
    				  setLastMessage(false, topic_key, mo.message, mo.deliverystatus.ordinal(), mo.messagetype.ordinal(), mo.rcvtimestamp, mo.senderpin, alias);
    			  }
    			  else {
    				  Log.d(TAG, "INSERT WITH  DISCUSS_SEQUENCE="+mo.sequence+": FAIL!!!");
    			  }
    			  
    			  // Runs inside the transaction after every insert attempt, so the count reflects
    			  // the rows actually present.
    			  setDiscussCountToTopic(topic_key);
    			  setLastActivityToTopic(topic_key,mo.rcvtimestamp);
    			  cv.clear();
    		  }
        
      }
      
      db.setTransactionSuccessful();
      stored = true;
      Log.d(TAG, "storeDiscuss Discuss STORED");
    } catch(Exception e) {
      Log.d(TAG, "Discuss FAIL TO STORED");
      e.printStackTrace();
    } finally {
      db.endTransaction();
    }
    
    
    return stored;
  }

  /**
   * Stores one message under userpin and username, without a transaction and without the duplicate
   * check used by storeDiscuss. discusscount and lastactivity are refreshed before the insert
   * result is looked at. On success the topic's unread flag is cleared, unreadmessagecount still
   * rises by one, and the summary keeps the message's delivery status because updateStatus is
   * true. Returns true in every case.
   */
  public boolean storeSingleDiscuss(CatfishMessageObject topic) {
	    SQLiteDatabase db = getDB();
	    CatfishMessageObject mo;

	    String topic_key;
	    
	    ContentValues cv = new ContentValues();
	    mo = topic;
	    
	    cv.put(SENDERPIN, mo.userpin);  
	    cv.put(SENDERNAME, mo.username); 
	    cv.put(TIMESTAMP, mo.rcvtimestamp);
	    if(mo.topic_key != null) topic_key = mo.topic_key;
	    else topic_key = mo.object_owner+":"+mo.object_sequence;
	    
	    Log.d(TAG, "stickerheight:"+mo.stickerheight);
	    Log.d(TAG, "stickerwidth:"+mo.stickerwidth);
	    Log.d(TAG, "message:"+mo.message);
	    if(mo.stickerheight > 0) cv.put(STICKERSIZEHEIGHT, mo.stickerheight);
	    if(mo.stickerwidth > 0) cv.put(STICKERSIZEWIDTH, mo.stickerwidth);
	    
	    cv.put(TOPIC_KEY, topic_key);
	    
	    if(mo.datafile_path != null) cv.put(DATAFILEPATH, mo.datafile_path);
	    if(mo.voicefilepath != null) cv.put(VOICEFILEPATH, mo.voicefilepath);
	    
	    // deliverystatus is written for any non-null status, including UNDEFINED, unlike
	    // storeDiscuss.
	    if(mo.deliverystatus != null) cv.put(DELIVERYSTATUS, mo.deliverystatus.ordinal());
	    cv.put(MESSAGE, mo.message);
	    cv.put(MESSAGETYPE, mo.messagetype.ordinal());
	    cv.put(SEQUENCE, mo.sequence);
	    cv.put(OBJECTSEQUENCE, mo.object_sequence);
	    cv.put(OBJECTOWNERPIN, mo.object_owner);
	    
	    long nres = db.insert(DISCUSS_TABLE_NAME, null, cv);
	    
	    setDiscussCountToTopic(topic_key);
	    setLastActivityToTopic(topic_key,mo.rcvtimestamp);
	    
	    if(nres > 0) {
	   	 Log.d(TAG, "INSERT WITH DISCUSS_SEQUENCE="+mo.sequence+" , MESSAGETYPE="+String.valueOf(mo.messagetype.ordinal()));
	   	 setUnReadItemInTopic(topic_key, 0);
	   	 //menambahkan unread message
	   	 increaseUnreadMessageCount(topic_key, 1);
	   	 setLastMessage(true, topic_key, mo.message, mo.deliverystatus.ordinal(), mo.messagetype.ordinal(), mo.rcvtimestamp, mo.userpin, mo.username);
	    }
	    else {
	   	 Log.d(TAG, "INSERT WITH  DISCUSS_SEQUENCE="+mo.sequence+": FAIL!!!");
	    }
	    
	    cv.clear();
	    
	    
	    Log.d(TAG, "storeSingleDiscuss Discuss STORED");

		return true;
	  }
  
  /**
   * Inserts a batch of like rows in one transaction. Only sender, time, topic, delivery status and
   * the like's own sequence are stored; objectsequence and objownerpin keep their defaults, and
   * likecount on the discuss rows is not recounted. Insert failures are only logged, and true is
   * returned when the loop finishes.
   */
  public boolean addLike(ArrayList<CatfishMessageObject>like) {
	    SQLiteDatabase db = getDB();
	    CatfishMessageObject mo;
	    int nelems = like.size();
	    
	    db.beginTransaction();
	    try {
	      for (int i = 0; i < nelems; i++) {
	        ContentValues cv = new ContentValues();
	        mo = like.get(i);
	        cv.put(SENDERPIN, mo.senderpin);  
	        
	        cv.put(SENDERNAME, mo.sendername);  
	        cv.put(TIMESTAMP, mo.rcvtimestamp);
	        String topic_key = mo.topic_key;
	        cv.put(TOPIC_KEY, topic_key);
	        
	        cv.put(DELIVERYSTATUS, mo.deliverystatus.ordinal());
	        cv.put(SEQUENCE, mo.sequence);
	        
	        long nres = db.insert(LIKE_TABLE_NAME, null, cv);
	        if(nres > 0) {
	        	 Log.d(TAG, "INSERT LIKE WITH LIKE_SEQUENCE="+mo.sequence);
	        }
	        else {
	        	 Log.d(TAG, "INSERT LIKE WITH LIKE_SEQUENCE="+mo.sequence+": FAIL!!!");
	        }
	        
	        
	        
	        cv.clear();
	      }
	      
	      db.setTransactionSuccessful();
	    } finally {
	      db.endTransaction();
	    }
	    
	    Log.d(TAG, "like STORED");

	  	return true;
	  }

  /**
   * Adds one like unless a like with the same topic and like sequence is already stored, in which
   * case false is returned. Otherwise the row is inserted and likecount of the liked message,
   * found by object_sequence, is recounted; true is returned even if the insert failed, for
   * example on a repeated timestamp.
   */
  public boolean addSingleLike(CatfishMessageObject like) {
		SQLiteDatabase db = getDB();
    CatfishMessageObject mo;

    String topic_key;
    
    ContentValues cv = new ContentValues();
    mo = like;

    topic_key = mo.topic_key;

    if (isLikeExist(topic_key, mo.sequence)) return  false;

    cv.put(SENDERPIN, mo.senderpin);
    cv.put(SENDERNAME, mo.sendername);
    cv.put(TIMESTAMP, mo.rcvtimestamp);
    cv.put(OBJECTOWNERPIN, mo.object_owner);
    cv.put(OBJECTSEQUENCE, mo.object_sequence);
    cv.put(TOPIC_KEY, topic_key);
    cv.put(SEQUENCE, mo.sequence);

    long nres = db.insert(LIKE_TABLE_NAME, null, cv);
    setLikeCountToDiscuss(topic_key, mo.object_sequence);

    if(nres > 0) {
   	 Log.d(TAG, "INSERT LIKE WITH LIKE_SEQUENCE="+mo.sequence);
    }
    else {
   	 Log.d(TAG, "INSERT LIKE WITH LIKE_SEQUENCE="+mo.sequence+": FAIL!!!");
    }

    cv.clear();

    Log.d(TAG, "like STORED");

	  return true;
	}

  /**
   * Adds members of one group in a transaction, skipping anyone already listed, anyone without a
   * name, and everyone when the group row does not exist. The checks use each element's own
   * topic_key while rows are stored under the topic_key argument, so the two agree only when the
   * elements belong to that topic. memberscount is recounted once after the transaction, and only
   * when no exception was thrown.
   */
  public boolean storeFriendList(String topic_key,ArrayList<CatfishMessageObject>friend) {
    SQLiteDatabase db = getDB();
    CatfishMessageObject mo;
    int nelems = friend.size();
    
    db.beginTransaction();
    try {
      for (int i = 0; i < nelems; i++) {
          ContentValues cv = new ContentValues();
          mo = friend.get(i);
          
          if(isMemberExist(mo.topic_key, mo.senderpin) == false && isTopicExists(mo.topic_key) && mo.sendername != null && mo.sendername.length() != 0) 
          {
        	  cv.put(FRIENDPIN, mo.senderpin);
        	  if(mo.sendername.length() > 0) cv.put(FRIENDNAME, mo.sendername);
        	  cv.put(TOPIC_KEY, topic_key);
        	  	
    	      long nres = db.insert(FRIENDLIST_TABLE_NAME, null, cv);
    	      if(nres > 0) {
    	    	  Log.d(TAG, "INSERT FRIEND WITH FRIENDPIN="+mo.senderpin);
    	      }
    	      else {
    	    	  Log.d(TAG, "INSERT FRIEND WITH FRIENDPIN="+mo.senderpin+": FAIL!!!");
    	      }
    	      cv.clear();
          }
        
      }
      
      db.setTransactionSuccessful();
      
    } finally {
      db.endTransaction();
    }
    setMemberCountToTopic(topic_key);
    
    Log.d(TAG, "Friend STORED");

  	return true;
  }

  /**
   * When the message is not stored yet, a new discuss row is inserted with the quote fields, the
   * text and the topic, and sequence and timestamp are left at their default 0; in this branch
   * quotemessage receives cmo.message. When it is stored, every row with that sequence, in any
   * topic, gets the quote sender, quotemessage from cmo.quote_message and the message text.
   */
  public void saveQuote(CatfishMessageObject cmo) {

    if (isPoolMessageExist(cmo.topic_key, cmo.sequence) == false) {

      SQLiteDatabase db = getDB();
      ContentValues cv = new ContentValues();
      cv.put(QUOTE_SENDER_NIC, cmo.senderpin);
      cv.put(QUOTE_SENDER_NAME, cmo.sendername);
      cv.put(QUOTE_MESSAGE, cmo.message);
      cv.put(MESSAGE, cmo.message);
      cv.put(TOPIC_KEY, cmo.topic_key);
      db.insert(DISCUSS_TABLE_NAME, null, cv);
      cv.clear();

    } else {

      SQLiteDatabase db = getDB();
      ContentValues cv = new ContentValues();
      cv.put(QUOTE_SENDER_NIC, cmo.senderpin);
      cv.put(QUOTE_SENDER_NAME, cmo.sendername);
      cv.put(QUOTE_MESSAGE, cmo.quote_message);
      cv.put(MESSAGE, cmo.message);
      long nres = db.update(DISCUSS_TABLE_NAME, cv, SEQUENCE + "='" + cmo.sequence + "'", null);
      cv.clear();
    }

  }

  /**
   * Writes attachment size and dimensions only for a message already stored; the existence check
   * uses topic and sequence, but the update itself matches by sequence alone.
   */
  public void saveAttachmentInfo(CatfishMessageObject cmo) {

    if (isPoolMessageExist(cmo.topic_key, cmo.sequence) == true) {

      SQLiteDatabase db = getDB();
      ContentValues cv = new ContentValues();
      cv.put(ATTACHMENT_FILE_SIZE, cmo.attachmentFileSize);
      cv.put(ATTACHMENT_HEIGHT, cmo.attachmentHeight);
      cv.put(ATTACHMENT_WIDTH, cmo.attachmentWidth);

      long nres = db.update(DISCUSS_TABLE_NAME, cv, SEQUENCE + "='" + cmo.sequence + "'", null);

      cv.clear();

    }

  }
  
  /**
   * Adds one member without checking for an existing row, so calling it twice for the same PIN and
   * topic stores two rows. A missing or empty name leaves friendname NULL, which getFriendList and
   * memberscount ignore. Returns true whatever the insert result.
   */
  public boolean storeSingleFriendList(CatfishMessageObject friend) {
    SQLiteDatabase db = getDB();
    CatfishMessageObject mo;
    
    ContentValues cv = new ContentValues();
    mo = friend;
    
    cv.put(FRIENDPIN, mo.senderpin);
    if(mo.sendername != null && mo.sendername.length() > 0) cv.put(FRIENDNAME, mo.sendername);
    String topic_key = mo.topic_key;
	cv.put(TOPIC_KEY, topic_key);
	    
	long nres = db.insert(FRIENDLIST_TABLE_NAME, null, cv);
	setMemberCountToTopic(topic_key);
	if(nres > 0) {
		  Log.d(TAG, "INSERT FRIEND WITH FRIENDPIN="+mo.senderpin);
	}
	else {
		 Log.d(TAG, "INSERT FRIEND WITH FRIENDPIN="+mo.senderpin+": FAIL!!!");
	}

	cv.clear();
	    
    Log.d(TAG, "Friend STORED");

  	return true;
  }

  /**
   * Sets hvunreaditem on the topic row: storeTopic, storeSingleTopic and storeDiscuss pass 1,
   * while storeSingleDiscuss and resetAllUnreadTopic pass 0. Returns true when the topic row
   * exists.
   */
  public boolean setUnReadItemInTopic(String topic_key, int status) {
	boolean updated = false;
	SQLiteDatabase db = getDB();
	ContentValues cv = new ContentValues();
	cv.put(HAVEUNREADITEM, status);
	int nres = db.update(TOPIC_TABLE_NAME, cv, TOPIC_KEY + "='" + topic_key + "'", null); 
	cv.clear();
	updated = nres > 0;
	return updated;
  }
  
  /**
   * Returns a cursor over topic_key with one row per matching message; the caller closes it.
   */
  public Cursor poolMessageToUpdateDataComment(String topic_key, long msgSequence) {
  	boolean ok = false;
  	SQLiteDatabase db = getDB();
  	Cursor cursor = db.rawQuery("SELECT " + TOPIC_KEY + " FROM " + DISCUSS_TABLE_NAME + " WHERE " + TOPIC_KEY + " = " + "'" + topic_key + "'" + " AND " + SEQUENCE + " = " + String.valueOf(msgSequence) + ";", null);
  if(cursor.getCount() > 0) ok = true;
  return cursor;
  }
  /**
   * Duplicate test on (topic_key, sequence) used by storeDiscuss, saveQuote and
   * saveAttachmentInfo, served by the composite index.
   */
  public boolean isPoolMessageExist(String topic_key, long msgSequence) {
	  	boolean ok = false;
	  	SQLiteDatabase db = getDB();
	  	Cursor cursor = db.rawQuery("SELECT " + TOPIC_KEY + " FROM " + DISCUSS_TABLE_NAME + " WHERE " + TOPIC_KEY + " = " + "'" + topic_key + "'" + " AND " + SEQUENCE + " = " + String.valueOf(msgSequence) + ";", null);
	  	int nCount = cursor.getCount();
	  if(nCount > 0) ok = true;
	  cursor.close();
	  return ok;
	  }

  /**
   * True when the PIN already appears in the topic's member list, named or not.
   */
  public boolean isMemberExist(String topic_key, String userpin) {
  	boolean ok = false;
  	SQLiteDatabase db = getDB();
  	Cursor cursor = db.rawQuery("SELECT " + TOPIC_KEY + " FROM " + FRIENDLIST_TABLE_NAME + " WHERE " + TOPIC_KEY + " = " + "'" + topic_key + "'" + " AND " + FRIENDPIN + " = '" + userpin + "';", null);
  	int nCount = cursor.getCount();
	  if(nCount > 0) ok = true;
	  cursor.close();
  	return ok;
  }

  /**
   * Compares the like's own sequence, not objectsequence, so it detects a repeated like event
   * rather than a second like on the same message.
   */
  public  boolean isLikeExist(String topic_key, long like_seq) {
    boolean ok = false;
    SQLiteDatabase db = getDB();
    Cursor cursor = db.rawQuery("SELECT " + TOPIC_KEY + " FROM " + LIKE_TABLE_NAME + " WHERE " + TOPIC_KEY + " = " + "'" + topic_key + "'" + " AND " + SEQUENCE + " = " + like_seq + ";", null);
    int nCount = cursor.getCount();
    if(nCount > 0) ok = true;
    cursor.close();
    return  ok;
  }

  /**
   * Reads the local areulike flag set by setILikeDiscuss and cleared by setIUnlikeDiscuss.
   */
  public boolean isLikeThis(String topic_key, long msgSequence) {
  	boolean ok = false;
  	SQLiteDatabase db = getDB();
  	Cursor cursor = db.rawQuery("SELECT " + TOPIC_KEY + " FROM " + DISCUSS_TABLE_NAME + " WHERE " + TOPIC_KEY + " = " + "'" + topic_key + "'" + " AND " + SEQUENCE + " = " + msgSequence + " AND " + AREULIKE + " = 1;", null);
  	int nCount = cursor.getCount();
	  if(nCount > 0) ok = true;
	  cursor.close();
  	return ok;
  }
  
  /**
   * Removes all members of the topic; memberscount on the topic row is not recounted here.
   */
  public boolean dropMemberList(String topic_key) {
  	SQLiteDatabase db = getDB();
  	int i = db.delete(FRIENDLIST_TABLE_NAME, TOPIC_KEY + "='" + topic_key + "'", null);
  	return i > 0;
  }
  
  /**
   * Deletes the group row and, only if it existed, its messages, likes and members. Because the
   * topic row is already gone by then, the count and summary refreshes inside the drop methods
   * find no row and change nothing.
   */
  public boolean dropTopicConverence(String topic_key) {
  	SQLiteDatabase db = getDB();
    int i = db.delete(TOPIC_TABLE_NAME, TOPIC_KEY + "='" + topic_key + "'", null);
    
  	if(i > 0){
  		dropAllDiscussConverence(topic_key);
  		dropAllLikeDiscussConference(topic_key);
  		db.delete(FRIENDLIST_TABLE_NAME, TOPIC_KEY + "='" + topic_key + "'", null);
  	}
  	
  	return i > 0;
  }
  
  /**
   * Deletes every message of the topic, recounts discusscount when the topic still exists, and
   * blanks the last-message summary through setLastMessage(topic_key).
   */
  public boolean dropAllDiscussConverence(String topic_key) {
  	SQLiteDatabase db = getDB();
    int i = db.delete(DISCUSS_TABLE_NAME, TOPIC_KEY + "='" + topic_key + "'", null);
    //rubah topic nya
    if(isTopicExists(topic_key)) setDiscussCountToTopic(topic_key);

    setLastMessage(topic_key); //hilangkan last message
    return i > 0;
  }

  /**
   * Blanks the summary while keeping its time: the stored lastmessagetimestamp is passed as the
   * new timestamp and, through setLastMessageNonCheckTImeStamp, 0 as the value to beat. With a
   * stored timestamp of 1000, 0 < 1000 holds and the row gets an empty message, type
   * CONFRC_MESSAGE, the user's own PIN, timestamp 1000 and BCASTSENT filtered by the status rule
   * of setLastMessage; with a stored 0 nothing is written.
   */
  public void setLastMessage(String topicKey) {
    setLastMessageNonCheckTImeStamp(true, topicKey, "", CatfishRESTAPI.MessageDeliveryStatus.BCASTSENT.ordinal(), CatfishRESTAPI.MessageType.CONFRC_MESSAGE.ordinal(), getLastTimeStamp(topicKey), CatfishService.getUserPIN(), "");
  }

  /**
   * Deletes every like of the topic, then recounts discusscount, which does not depend on likes;
   * likecount on the discuss rows keeps its old value.
   */
  public boolean dropAllLikeDiscussConference(String topic_key) {
  	SQLiteDatabase db = getDB();
    int i = db.delete(LIKE_TABLE_NAME, TOPIC_KEY + "='" + topic_key + "'", null);
    //rubah topic nya
    if(isTopicExists(topic_key)) setDiscussCountToTopic(topic_key);
    return i > 0;
  }
  
  /**
   * Deletes messages older than the retention period chosen in the poolDataOutOfDate preference: 1
   * keeps 3 days, 2 and 3 keep 7 days, 4 keeps 30 days, and any other value, including the default
   * -1, deletes nothing. The cut applies to all topics at once and refreshes no counts or
   * summaries. Returns true in every case.
   */
  public boolean dropExpiredDiscussConference() {
	SQLiteDatabase db = getDB();
    Log.d(TAG, "TO DELETE CHAT: out of date");
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
    long milisNow = System.currentTimeMillis();
	long milisDel = 0;
	boolean del = true;
	
    int outofdateval = -1;
    try{
    	// A value stored under a type other than int makes getInt throw ClassCastException; the
    	// entry is then removed so later calls read the default, and this call treats it as -1.
    	outofdateval = pref.getInt("poolDataOutOfDate", -1);
    }
    catch(ClassCastException e) {
    	pref.edit().remove("poolDataOutOfDate").commit();
    	Log.e(TAG, "Invalid Type: poolDataOutOfDate. integer expected.: remove");
    }
    
    switch(outofdateval)
    {
    case(1):
    {
    	// 86400000 is the number of milliseconds in a day, so with option 1 at now = N the cut-off
    	// is N - 259200000, and rows with a timestamp at or below it go.
    	milisDel = milisNow - (86400000L * 3); //3 hari
    	Log.d(TAG, "TO DELETE CHAT: 3 days");
    }
    break;
    case(2):
    {
    	milisDel = milisNow - (86400000L * 7); //1 minggu
    	Log.d(TAG, "TO DELETE CHAT: 7 days");
    }
    break;
    case(3):
    {
    	milisDel = milisNow - (86400000L * 7); //1 minggu
    	Log.d(TAG, "TO DELETE CHAT: 7 days");
    }
    break;
    case(4):
    {
    	milisDel = milisNow - (86400000L * 30); //30 hari
    	Log.d(TAG, "TO DELETE CHAT: 30 days");
    }
    break;
    default:
    {
    	del = false;
    	Log.d(TAG, "TO DELETE CHAT: nothing");
    }
    break;
    }
    
    if(del)
	{
    	// The comparison is on the received timestamp, so rows left at the default timestamp 0
    	// fall below any cut-off.
    	db.delete(DISCUSS_TABLE_NAME, TIMESTAMP + " <= " + milisDel, null);
    	Log.d(TAG, "DELETE CHAT: " + TIMESTAMP + " <= " + milisDel + " DELETED , Current timemilis: " + milisNow);
	}
    	
    
    return true;
  }
  
  /**
   * Same preference rules as dropExpiredDiscussConference, but returns the rows that would be
   * deleted, oldest first, instead of deleting them. Returns null when retention is off, so
   * callers test for null before using the cursor.
   */
  public Cursor getExpiredDiscussConference() {
		SQLiteDatabase db = getDB();
		Cursor cursor = null;
	    Log.d(TAG, "TO DELETE CHAT: out of date");
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
	    long milisNow = System.currentTimeMillis();
		long milisDel = 0;
		boolean del = true;
		
	    int outofdateval = -1;
	    try{
	    	outofdateval = pref.getInt("poolDataOutOfDate", -1);
	    }
	    catch(ClassCastException e) {
	    	pref.edit().remove("poolDataOutOfDate").commit();
	    	Log.e(TAG, "Invalid Type: poolDataOutOfDate. integer expected.: remove");
	    }
	    
	    switch(outofdateval)
	    {
	    case(1):
	    {
	    	milisDel = milisNow - (86400000L * 3); //3 hari
	    	Log.d(TAG, "TO DELETE CHAT: 3 days");
	    }
	    break;
	    case(2):
	    {
	    	milisDel = milisNow - (86400000L * 7); //1 minggu
	    	Log.d(TAG, "TO DELETE CHAT: 7 days");
	    }
	    break;
	    case(3):
	    {
	    	milisDel = milisNow - (86400000L * 7); //1 minggu
	    	Log.d(TAG, "TO DELETE CHAT: 7 days");
	    }
	    break;
	    case(4):
	    {
	    	milisDel = milisNow - (86400000L * 30); //30 hari
	    	Log.d(TAG, "TO DELETE CHAT: 30 days");
	    }
	    break;
	    default:
	    {
	    	del = false;
	    	Log.d(TAG, "TO DELETE CHAT: nothing");
	    }
	    break;
	    }
	    
	    if(del)
		{
	    	cursor = db.query(DISCUSS_TABLE_NAME, null, TIMESTAMP + " <= " + milisDel, null, null, null, TIMESTAMP);
	    	
	    	
		}
	    	
	    
	    return cursor;
	  }
  
  /**
   * Deletes every message and every like in all topics, then clears unread state on the accepted
   * topics; discusscount on the topic rows is not recounted here.
   */
  public boolean clearAllConferenceMessage() {
	  SQLiteDatabase db = getDB();
	  int i = db.delete(DISCUSS_TABLE_NAME, null, null);
	  clearAllConferenceLikeMessage();
	  resetAllUnreadTopic();
	  return i > 0;
  }
  
  public boolean clearAllConferenceLikeMessage() {
	  SQLiteDatabase db = getDB();
	  int i = db.delete(LIKE_TABLE_NAME, null, null);
	  return i > 0;
  }
  
  /**
   * Walks the topics from getAllTopic, so groups still in CONFRCPENDING are skipped, and for each
   * one clears the unread flag and marks it read now. The transaction commits these updates
   * together; the cursor is read while the transaction is open and closed afterwards.
   */
  public void resetAllUnreadTopic() {
	  SQLiteDatabase db = getDB();
	  Cursor cursor = getAllTopic();
	  db.beginTransaction();
	    try 
	    {
		  while(cursor.moveToNext())
		  {
			  int indextopic_key = cursor.getColumnIndex(TOPIC_KEY);
			  setUnReadItemInTopic(cursor.getString(indextopic_key), 0);
			  updateLastReadTopic(cursor.getString(indextopic_key));
		  }
	      db.setTransactionSuccessful();
	    } 
	    finally 
	    {
	      db.endTransaction();
	    }
	    cursor.close();
  }
  
  /**
   * Deletes one message and recounts discusscount; the last-message summary and unread count are
   * left unchanged.
   */
  public boolean deleteSingleDiscussConverence(String topic_key, long msgSequence) {
  	SQLiteDatabase db = getDB();
    int i = db.delete(DISCUSS_TABLE_NAME, TOPIC_KEY + "='" + topic_key + "'" + " AND " + SEQUENCE + "=" + msgSequence, null);
    //rubah topic nya
    setDiscussCountToTopic(topic_key);
    
  	return i > 0;
  }
  
  /**
   * Removes the like one user put on a message, matched by objectsequence and sender PIN, and
   * recounts likecount on that message.
   */
  public boolean deleteSingleLike(String topic_key, long msgSequence, String userpin) {
	  	SQLiteDatabase db = getDB();
	    int i = db.delete(LIKE_TABLE_NAME, TOPIC_KEY + "='" + topic_key + "'" + " AND " + OBJECTSEQUENCE + "=" + msgSequence + " AND " + SENDERPIN + "=" + "'" + userpin + "'", null);
	    //rubah topic nya
	  	setLikeCountToDiscuss(topic_key, msgSequence);
	    
	  	return i > 0;
	  }
  
  /**
   * Updates only the message text of several topics in one transaction. The key is always
   * object_owner:object_sequence, even when the message carries a topic_key. An exception is
   * printed and the transaction rolls back, so either all updates apply or none.
   */
  public void updateTopicContent(ArrayList<CatfishMessageObject>msg) {
    SQLiteDatabase db = getDB();
    CatfishMessageObject mo;
    int i, nelems;
    
    db.beginTransaction();
    try {
    	nelems = msg.size();
    	Log.d(TAG, "UpdateTopicContent : Size" + String.valueOf(nelems));

    	for(i=0; i<nelems; i++) {
          ContentValues cv = new ContentValues();
          mo = msg.get(i);
          String topic_key = mo.object_owner+":"+mo.object_sequence;
          cv.put(MESSAGE, mo.message);  
          
          int result = db.update(TOPIC_TABLE_NAME, cv, TOPIC_KEY + "='" + topic_key + "'", null);
          if(result != 0) {
        	  Log.d(TAG, topic_key+" Updated");
          }
          
          
          
          cv.clear();
        }
      
      db.setTransactionSuccessful();
    } catch(Exception e) {
    	e.printStackTrace();
    } finally {
      db.endTransaction();
    }
  }


  /**
   * Writes only the fields of the topic row that the message supplies: null fields and an empty
   * sendername leave the stored values, and an UNDEFINED delivery status is not written.
   */
  public void updateSingleTopicContent(CatfishMessageObject msg) {
	    SQLiteDatabase db = getDB();
	    CatfishMessageObject mo;
	    String topic_key;
	    
	        ContentValues cv = new ContentValues();
	        mo = msg;
	        
	        if (mo.topic_key == null) topic_key = mo.object_owner+":"+mo.object_sequence;
	        else topic_key = mo.topic_key;
	        
	        if(mo.image_path != null) cv.put(IMAGEPATH, mo.image_path);
	        if(mo.imagethumb_uri != null) cv.put(IMAGETHUMB_URI, mo.imagethumb_uri);
	        if(mo.datafile_path != null) cv.put(DATAFILEPATH, mo.datafile_path);
	       
	        if(mo.invitorpin != null) cv.put(INVITORPIN, mo.invitorpin);
	        if(mo.invitorname != null) cv.put(INVITORNAME, mo.invitorname);
	        Log.d(TAG, "MAU UPDATE TOPIC DELIVERY STATUSNYA = " + mo.deliverystatus);
	        if(mo.deliverystatus != null && mo.deliverystatus != CatfishRESTAPI.MessageDeliveryStatus.UNDEFINED){ cv.put(DELIVERYSTATUS, mo.deliverystatus.ordinal());
	        }
	        if(mo.sendername != null && mo.sendername.length() > 0)cv.put(SENDERNAME, mo.sendername);  
	        
	        int result = db.update(TOPIC_TABLE_NAME, cv, TOPIC_KEY + "='" + topic_key + "'", null);
	        
	        if(result != 0) {
	      	  Log.d(TAG, topic_key+" Updated");
	        }
	        
	        cv.clear();
	  }

  /**
   * Replaces the text of every discuss row with the message's sequence, in any topic; topic_key is
   * built only for the log line.
   */
  public void updateDiscussMessage(CatfishMessageObject msg) {
	  Log.d(TAG, "Try updated:"+msg.sequence+", with:"+msg.message);
	    SQLiteDatabase db = getDB();
	    CatfishMessageObject mo;
	    String topic_key;
	    
	        ContentValues cv = new ContentValues();
	        mo = msg;
	        long msgseq = mo.sequence;
	        
	        if (mo.topic_key == null) topic_key = mo.object_owner+":"+mo.object_sequence;
	        else topic_key = mo.topic_key;
	        if(mo.message != null) cv.put(MESSAGE, mo.message);
	        
	        int result = db.update(DISCUSS_TABLE_NAME, cv, SEQUENCE + "='" + msgseq + "'", null);
	        
	        if(result != 0) {
	      	  Log.d(TAG, topic_key+" "+msgseq+" Updated");
	        }
	        
	        cv.clear();
	        
	    
	  }
  
  /**
   * Sets title and message on the topic row, skipping whichever of the two is null.
   */
  public void updateTopicTitleNMessage(CatfishMessageObject msg) {
	    SQLiteDatabase db = getDB();
	    CatfishMessageObject mo;
	    String topic_key;
	    
	        ContentValues cv = new ContentValues();
	        mo = msg;
	        
	        if (mo.topic_key == null) topic_key = mo.object_owner+":"+mo.object_sequence;
	        else topic_key = mo.topic_key;
	        
	        if(mo.title != null) {
	        	cv.put(TITLE, mo.title);
	        }
	        if(mo.message != null) {
	        	cv.put(MESSAGE, mo.message);
	        }
	        
	        int result = db.update(TOPIC_TABLE_NAME, cv, TOPIC_KEY + "='" + topic_key + "'", null);
	        
	        if(result != 0) {
	      	  Log.d(TAG, topic_key+" Updated");
	        }
	        
	        cv.clear();
	        
	    
	  }
  
  /**
   * Updates a stored message matched by sequence alone. message, slink and imagethumburi are
   * written when non-null, datafilepath when non-empty, timestamp when non-zero and deliverystatus
   * unless UNDEFINED, while datatype is written every time. If updateLastMessageStatus is set, the
   * topic summary's delivery status is overwritten as well. Returns true when at least one row
   * changed.
   */
  public boolean updateDiscussContent(CatfishMessageObject msg) {
    SQLiteDatabase db = getDB();
    CatfishMessageObject mo;

    ContentValues cv = new ContentValues();
    mo = msg;
    long msgseq = mo.sequence;
   
    if(mo.message != null) cv.put(MESSAGE, mo.message);
    if(mo.deliverystatus != CatfishRESTAPI.MessageDeliveryStatus.UNDEFINED) cv.put(DELIVERYSTATUS, mo.deliverystatus.ordinal());
    if(mo.datafile_path != null && mo.datafile_path.length() > 0) cv.put(DATAFILEPATH, mo.datafile_path);
    if(mo.slink != null) cv.put(SLINK, mo.slink);
    if(mo.imagethumb_uri != null) cv.put(IMAGETHUMB_URI, mo.imagethumb_uri);
	if(mo.rcvtimestamp != 0) cv.put(TIMESTAMP, mo.rcvtimestamp);
	cv.put(DATATYPE, mo.datatype);
        
    int result = db.update(DISCUSS_TABLE_NAME, cv, SEQUENCE + "='" + msgseq + "'", null);
    if (mo.updateLastMessageStatus) updateLastMessageStatusDelivery(mo.topic_key, mo.deliverystatus.ordinal());
    cv.clear();
        
    return result > 0;
    
  }
  
	/**
	 * Writes only the message text, on the rows matched by sequence.
	 */
	public boolean updateDataCommentToDiscussContent(CatfishMessageObject msg) {
		SQLiteDatabase db = getDB();
		CatfishMessageObject mo;

		ContentValues cv = new ContentValues();
		mo = msg;
		long msgseq = mo.sequence;

		if (mo.message != null)
			cv.put(MESSAGE, mo.message);

		int result = db.update(DISCUSS_TABLE_NAME, cv, SEQUENCE + "='" + msgseq + "'", null);
		cv.clear();

		return result > 0;
	}
  
  /**
   * Copies the fizzlink metadata of the message onto every discuss row with its sequence; here the
   * sequence is compared unquoted.
   */
  public boolean updateFizzlinkMessageInfo(CatfishMessageObject cmo) {
	boolean updated = false;
	SQLiteDatabase db = getDB();
	if(db != null) {
		ContentValues cv = new ContentValues();
		cv.put(FIZZLINK_DATA_SIZE, cmo.datasize);
		cv.put(FIZZLINK_FILE_NAME, cmo.filename);
		cv.put(FIZZLINK_FILE_PATH, cmo.datafile_path);
		cv.put(FIZZLINK_SENDER_NAME, cmo.sendername);
		cv.put(FIZZLINK_SENDER_PIN, cmo.senderpin);
		cv.put(FIZZLINK_DESC, cmo.desc);
		cv.put(FIZZLINK_DATA_TYPE, cmo.datatype);
		
		int nres = db.update(DISCUSS_TABLE_NAME, cv, SEQUENCE + "=" + cmo.sequence, null);
		Log.d(TAG, "save fizzlink info");
		if (nres > 0) updated = true;
	}
	return updated;
  }
  
  /**
   * datasize from the message goes into attachmentfilesize of the rows with that sequence.
   */
  public boolean updateMessageInfo(CatfishMessageObject cmo) {
		boolean updated = false;
		SQLiteDatabase db = getDB();
		if(db != null) {
			ContentValues cv = new ContentValues();
			cv.put(ATTACHMENT_FILE_SIZE, cmo.datasize);
			int nres = db.update(DISCUSS_TABLE_NAME, cv, SEQUENCE + "=" + cmo.sequence, null);
			Log.d(TAG, "save fizzlink info");
			if (nres > 0) updated = true;
		}
		return updated;
  }

 
  
  /**
   * The topic summary's delivery status is set first for msg.topic_key, whichever message the
   * summary currently shows. The message text is copied onto the row only when slink is set.
   */
  public boolean updateDiscussStatusToSent(CatfishMessageObject msg) {
    SQLiteDatabase db = getDB();
    CatfishMessageObject mo;

    ContentValues cv = new ContentValues();
    mo = msg;
    long msgseq = mo.sequence;
    
    updateLastMessageStatusDelivery(msg.topic_key, mo.deliverystatus.ordinal());
    cv.put(DELIVERYSTATUS, mo.deliverystatus.ordinal());
    if(mo.slink != null) cv.put(MESSAGE, mo.message);
        
    int result = db.update(DISCUSS_TABLE_NAME, cv, SEQUENCE + "='" + msgseq + "'", null);
        
    cv.clear();
        
    return result > 0;
  }
  
  /**
   * A rename carried in msg.message: the sender name is rewritten on every message and every topic
   * row sent by that PIN, and the member name on every friend_list row with that PIN, across all
   * groups.
   */
  public void updateFriendName(CatfishMessageObject msg) {
	    SQLiteDatabase db = getDB();
	    
	    ContentValues cv = new ContentValues();
	    
      cv.put(SENDERNAME, msg.message);  
      
      db.update(DISCUSS_TABLE_NAME, cv, SENDERPIN + "='" + msg.senderpin + "'", null);
      db.update(TOPIC_TABLE_NAME, cv, SENDERPIN + "='" + msg.senderpin + "'", null);
      
      ContentValues cv1 = new ContentValues();
      cv1.put(FRIENDNAME, msg.message);
      
      db.update(FRIENDLIST_TABLE_NAME, cv1, FRIENDPIN + "='"  + msg.senderpin + "'", null);
      cv1.clear();
	  
  }
  
  /**
   * Renames the member in friend_list for all groups, taking the name from sendername; message and
   * topic rows keep the old name.
   */
  public void updateMemberName(CatfishMessageObject msg) {
	    SQLiteDatabase db = getDB();
	    
	    ContentValues cv = new ContentValues();
	    
	    Log.d(TAG, "UPDATE MEMBER NAME SENDERPIN :" + msg.senderpin + "SENDERNAME : " + msg.sendername);
	    
      cv.put(FRIENDNAME, msg.sendername);
      
      db.update(FRIENDLIST_TABLE_NAME, cv, FRIENDPIN + "='"  + msg.senderpin + "'", null);
      cv.clear();
	  
  }
  
  /**
   * Marks every unplayed message of the given type in the topic as played, and returns true when
   * any row changed. The text 1 is stored as the integer 1 through the column's integer affinity.
   */
  public  boolean updateStickerAutoPlay(String topic_key, int messagetype) {
	  	boolean updated = false;
		SQLiteDatabase db = getDB();
		if(db != null) {
			ContentValues cv = new ContentValues();
			cv.put(STICKERPLAYED, "1");
			
			int nres = db.update(DISCUSS_TABLE_NAME, cv, TOPIC_KEY + " = " + "'"+topic_key+"'" + " AND " + MESSAGETYPE + " = " + String.valueOf(messagetype) + " AND " + STICKERPLAYED + " = 0", null);
			Log.d(TAG, "update msg for auto play sticker");
			if (nres > 0) {
				updated = true;
			}
		}

	  return updated;
  }

  /**
   * Marks a topic read: the last read time becomes now, the unread count 0, and the last read
   * position the current getDiscussCount value, so a topic with 57 visible messages gets position
   * 57.
   */
  public boolean updateLastReadTopic(String topic_key) {
    SQLiteDatabase db = getDB();
    ContentValues cv = new ContentValues();
    cv.put(LASTREADTIMESTAMP, System.currentTimeMillis());
    cv.put(UNREADMESSAGECOUNT, 0);
    int nres = db.update(TOPIC_TABLE_NAME, cv, TOPIC_KEY + "='" + topic_key + "'", null);
    updateLastReadPosition(topic_key, getDiscussCount(topic_key));
    cv.clear();
    return nres > 0;
  }

  public boolean updateLastReadPosition(String topic_key, int position) {
    SQLiteDatabase db = getDB();
    ContentValues cv = new ContentValues();

    cv.put(LASTREADPOSITION, position);
    int nres = db.update(TOPIC_TABLE_NAME, cv, TOPIC_KEY + "='" + topic_key + "'", null);
    cv.clear();
    return nres > 0;
  }

  /**
   * Adds count in a single SQL statement, so no read is needed first. New topic rows start at -1,
   * so one increase on a never-read topic gives 0 and two give 1.
   */
  public void increaseUnreadMessageCount(String topic_key, int count) {
    SQLiteDatabase db = getDB();
    db.execSQL("UPDATE "+TOPIC_TABLE_NAME+" SET "+UNREADMESSAGECOUNT+" = "+UNREADMESSAGECOUNT+" + "+ count +" where " + TOPIC_KEY + "='" + topic_key + "';");
  }

  /**
   * Subtracts in SQL with no lower bound, so subtracting 3 from 1 stores -2.
   */
  public void decreaseUnreadMessageCount(String topic_key, int count) {
    SQLiteDatabase db = getDB();
    db.execSQL("UPDATE "+TOPIC_TABLE_NAME+" SET "+UNREADMESSAGECOUNT+" = "+UNREADMESSAGECOUNT+" - "+ count +" where " + TOPIC_KEY + "='" + topic_key + "';");
  }
    
  /**
   * Removes one PIN from one topic and recounts memberscount.
   */
  public void deleteMember(CatfishMessageObject msg) {
    SQLiteDatabase db = getDB();
    db.delete(FRIENDLIST_TABLE_NAME, FRIENDPIN + "='" + msg.senderpin + "'" + " AND " + TOPIC_KEY + "='" + msg.topic_key + "'", null);
    setMemberCountToTopic(msg.topic_key);
  }

  /**
   * Reads lastmessagetimestamp with a bound parameter and returns 0 when the topic does not exist,
   * which lets any positive timestamp win in setLastMessage.
   */
  private long getLastTimeStamp(String topicKey) {
    long timestamp = 0;
    SQLiteDatabase db = getDB();
    if (db != null) {
      Cursor cursor = db.rawQuery("SELECT " + LASTMESSAGETIMESTAMP + " FROM " + TOPIC_TABLE_NAME + " WHERE " + TOPIC_KEY + " = ?", new String[] {topicKey});
      if(cursor.getCount() <= 0) {
        cursor.close();
      }
      else
      {
        cursor.moveToFirst();
        int timestampidx = cursor.getColumnIndex(LASTMESSAGETIMESTAMP);
        timestamp = cursor.getLong(timestampidx);
        cursor.close();
      }
    }
    return timestamp;
  }

  /**
   * Passes 0 as the timestamp to beat, so the summary is written whenever messagetimestamp is
   * positive.
   */
  public void setLastMessageNonCheckTImeStamp(boolean updateStatus, final String topic_key, String message, int deliveryStatus,
                                  int messagetype, long messagetimestamp, final String lastsenderpin, String lastsendername) {
    setLastMessage(updateStatus, topic_key, message, deliveryStatus, messagetype, messagetimestamp, lastsenderpin, lastsendername, 0);
  }

  /**
   * Replaces the topic summary only with a newer message: with a stored 1000, a message at 900 or
   * 1000 is ignored and one at 1200 is written.
   */
  public void setLastMessage(boolean updateStatus, String topic_key, String message, int deliveryStatus,
                             int messagetype, long messagetimestamp, String lastsenderpin, String lastsendername) {
    long lastTimestamp = getLastTimeStamp(topic_key);
    setLastMessage(updateStatus, topic_key, message, deliveryStatus, messagetype, messagetimestamp, lastsenderpin, lastsendername, lastTimestamp);
  }

  /**
   * The comparison is strict, so equal timestamps do not replace the summary. deliveryStatus 0 or
   * UNDEFINED is stored as UNDEFINED; any other status is kept only when updateStatus is true and
   * becomes UNDEFINED otherwise.
   */
  public void setLastMessage(boolean updateStatus, String topic_key, String message, int deliveryStatus,
                             int messagetype, long messagetimestamp, String lastsenderpin, String lastsendername, long lastTimestamp) {
	if(lastTimestamp < messagetimestamp) {
	SQLiteDatabase db = getDB();

	if (db != null) {
		ContentValues cv = new ContentValues();
		cv.put(LASTMESSAGE, message);
		cv.put(LASTMESSAGESENDERNAME, lastsendername);
		cv.put(LASTMESSAGESENDERPIN, lastsenderpin);

		Log.d(TAG, "--message delivery status-- delivery status : "+deliveryStatus+" update status : "+updateStatus);

		if(deliveryStatus == 0 || deliveryStatus == CatfishRESTAPI.MessageDeliveryStatus.UNDEFINED.ordinal()) cv.put(LASTDELIVERYSTATUS, CatfishRESTAPI.MessageDeliveryStatus.UNDEFINED.ordinal());
		else {
			if(updateStatus)cv.put(LASTDELIVERYSTATUS, deliveryStatus);
			else cv.put(LASTDELIVERYSTATUS, CatfishRESTAPI.MessageDeliveryStatus.UNDEFINED.ordinal());
		}

		cv.put(LASTMESSAGETYPE, messagetype);
		cv.put(LASTMESSAGETIMESTAMP, messagetimestamp);
		db.update(TOPIC_TABLE_NAME, cv, TOPIC_KEY + "='" + topic_key + "'", null);
	}
	}
}

	/**
	 * Writes the status unconditionally, whichever message the summary currently shows.
	 */
	public void updateLastMessageStatusDelivery(String topic_key, int deliveryStatus) {
		SQLiteDatabase db = getDB();
		if (db != null) {
			ContentValues cv = new ContentValues();
			cv.put(LASTDELIVERYSTATUS, deliveryStatus);
			db.update(TOPIC_TABLE_NAME, cv, TOPIC_KEY + "='" + topic_key + "'", null);
		}
	}

	/**
	 * Soft delete: the row and its messages stay, and only deletedpool is set to 1.
	 */
	public void setDeleteGroup(String topic_key) {
		SQLiteDatabase db = getDB();
		if (db != null) {
			ContentValues cv = new ContentValues();
			cv.put(DELETED_POOL, 1);
			db.update(TOPIC_TABLE_NAME, cv, TOPIC_KEY + "='" + topic_key + "'", null);
		}
	}

	/**
	 * Returns true when the topic row exists; a null text stores NULL and so clears the draft.
	 */
	public boolean setGroupChatDraft(String topickey, String text) {
		boolean ok = false;
		SQLiteDatabase db = getDB();
		if (db != null) {
			ContentValues cv = new ContentValues();
			cv.put(LAST_CHAT_DRAFT, text);
			int nres = db.update(PoolDataStorage.TOPIC_TABLE_NAME, cv, TOPIC_KEY + "='" + topickey + "'", null);
			Log.d(TAG, "setLastChatDraft:"+topickey+" "+text + " "+nres);
			if (nres > 0) {
				ok = true;
			}
		}
		return ok;
	}

	/**
	 * Returns null when getDB gives null, an empty string for an unknown topic, and otherwise the
	 * stored draft, which may itself be NULL.
	 */
	public String getGroupChatDraft(String topicKey) {
		String draft = null;
		SQLiteDatabase db = getDB();
		if(db != null) {
			Cursor cursor = db.query(PoolDataStorage.TOPIC_TABLE_NAME, null, TOPIC_KEY + " = " + "'" + topicKey + "'", null, null, null, null);
			draft = "";
			if (cursor.moveToFirst()) {
				int draftIdx = cursor.getColumnIndex(PoolDataStorage.LAST_CHAT_DRAFT);
				draft = cursor.getString(draftIdx);
				cursor.close();
			}
			Log.d(TAG, "getGroupChatDraft:"+draft);
		}
		return draft;
	}

	/**
	 * Writes link preview fields onto the message matched by sender, received timestamp and
	 * sequence together. The URL comes from msg.data and the link id from first_url; true is
	 * returned when a row changed.
	 */
	public boolean updateLinkPreviewForGroupMessage(CatfishMessageObject msg) {
		boolean ok = false;
		SQLiteDatabase db = getDB();
		if (db != null) {
			Log.d(TAG, ">>> updateLinkPreviewForGroupMessage:"+msg.senderpin+" "+msg.rcvtimestamp+" "+msg.sequence);
			ContentValues cv = new ContentValues();
			cv.put("link_uri_id", msg.first_url);
			cv.put("link_title", msg.title);
			cv.put("link_description", msg.desc);
			cv.put("link_image_thumb_uri", msg.imagethumb_uri);
			cv.put("link_url", msg.data);
			cv.put("link_author", msg.author);

			int nres = db.update(PoolDataStorage.DISCUSS_TABLE_NAME, cv,
					SENDERPIN + " = '" + msg.senderpin + "'" + " AND "
							+ TIMESTAMP + " = " + msg.rcvtimestamp + " AND "
							+ SEQUENCE + " = " +msg.sequence,
					null);
			if (nres > 0) {
				ok = true;
			}
		}
		return ok;
	}

  /**
   * Builds a message from the first row of a discuss cursor; the cursor must hold at least one row
   * and the columns read here, and it is left on that first row. deliverystatus is turned back
   * into the enum by ordinal, so a stored value outside the enum's range throws. The messagetype
   * column goes into msg.type, and the caller keeps ownership of the cursor.
   */
  public static CatfishMessageObject poolLastMessageBuilder(Cursor cursor) {
    CatfishMessageObject msg = new CatfishMessageObject();
    int senderpin_idx = cursor.getColumnIndex(PoolDataStorage.SENDERPIN);
    int sendername_idx = cursor.getColumnIndex(PoolDataStorage.SENDERNAME);
    int timeStamp_idx = cursor.getColumnIndex(PoolDataStorage.TIMESTAMP);
    int messageText_idx = cursor.getColumnIndex(PoolDataStorage.MESSAGE);
    int messageType_idx = cursor.getColumnIndex(PoolDataStorage.MESSAGETYPE);
    int sequence_idx = cursor.getColumnIndex(PoolDataStorage.SEQUENCE);
    int deliverState_idx = cursor.getColumnIndex(PoolDataStorage.DELIVERYSTATUS);
    int datafile_idx = cursor.getColumnIndex(PoolDataStorage.DATAFILEPATH);

    cursor.moveToFirst();
    msg.senderpin = cursor.getString(senderpin_idx);
    msg.sendername = cursor.getString(sendername_idx);
    msg.rcvtimestamp = cursor.getLong(timeStamp_idx);
    msg.sequence =  cursor.getLong(sequence_idx);
    msg.message = cursor.getString(messageText_idx);
    msg.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.values()[cursor.getInt(deliverState_idx)];
    msg.type = cursor.getInt(messageType_idx);
    msg.datafile_path = cursor.getString(datafile_idx);
    return msg;
  }



}

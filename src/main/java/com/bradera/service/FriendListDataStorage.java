/*
 * Keeps the local SQLite store for friends, official accounts, contact categories, received and
 * sent friend requests, user profiles and external contacts. Almost every method starts with
 * getDB, which opens the database through one static SQLiteOpenHelper shared by all instances. The
 * nested helper builds the schema on first open and applies cumulative version upgrades. Read
 * methods mostly hand back a Cursor the caller must close, while write methods report whether a
 * row changed. Category data spans two tables: group_contact holds each category with a stored
 * member count, and groupfriend_contact links pins to categories. Category id 1 is the one every
 * friend is linked to, and refreshCategoryFizz resets its count to the friend total after
 * membership changes.
 */
package com.bradera.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.bradera.R;
import com.bradera.pool.PoolDataStorage;
import com.bradera.service.CatfishRESTAPI.MessageDeliveryStatus;
import com.bradera.service.CatfishRESTAPI.MessageType;
import com.bradera.util.Log;

import java.util.ArrayList;
import java.util.Locale;

public class FriendListDataStorage {
	
	private static final String TAG = FriendListDataStorage.class.getSimpleName();
	/**
	 * Name of the private SharedPreferences file that holds the REBUILD_CATEGORY flag;
	 * refreshContactCategory removes that key after a rebuild that threw no exception.
	 */
	public static final String PREFERENCE_NAME = "com.bradera.preference";
	
	/**
	 * Column names of user_profile: the pin a row belongs to, the profile JSON written by
	 * storeProfile, setProfile and updateFriendDataProfile, and a separate JSON column written
	 * only by the manual-set methods.
	 */
	public static final String USERPIN = "userpin";
	public static final String USERPROFILE = "userprofile";
	public static final String USERSET_FRIENDPROFILE = "usersetfriendprofile";
	public static final String USER_PROFILE_TABLE_NAME = "user_profile";
	
	/**
	 * Table of contacts imported in bulk by storeExternalFriendList and filtered by type in
	 * getExternalFriendList.
	 */
	public static final String EXTERNAL_CONTACT_TABLE_NAME = "externalcontact";

	/**
	 * Table names. friendlist and officiallist share most of one column layout; group_contact
	 * holds categories with a stored member count, and groupfriend_contact links a friend pin to a
	 * category through groupcontactid.
	 */
	public static final String FRIENDLIST_TABLE_NAME = "friendlist";
	public static final String OFFICIAL_TABLE_NAME = "officiallist";
	public static final String GROUP_CONTACT_TABEL_NAME = "group_contact";
	public static final String GROUP_CHILD_CONTACT_TABEL_NAME = "groupfriend_contact";
	public static final String REQUESTFRIEND_TABLE_NAME = "requestfriend";
	public static final String PENDINGREQUEST_TABLE_NAME = "pendingreq";

	/**
	 * Int codes for the type column of externalcontact. storeExternalFriendList writes one such
	 * value for a whole batch and getExternalFriendList filters on it.
	 */
	public static final int CONTACT_UNDEFINED = 0;
	public static final int CONTACT_FACEBOOK = 1;
	public static final int CONTACT_GOOGLE = 2;
	
	/**
	 * Per-friend timing columns. A lastchatactivity above 0 puts a friend in getActiveChat, and
	 * setChatInactive writes 0. laststatusupdate is written only while no chat activity exists,
	 * and the two update marks flag friends for a status or photo refresh.
	 */
	public static final String LASTCHATACTIVITY = "lastchatactivity";
	public static final String LASTSTATUSUPDATE = "laststatusupdate";
	public static final String STATUSUPDATEMARK = "statusupdatemark";
	public static final String PHOTOUPDATEMARK = "photoupdatemark";
	
	public static final String LASTFILEPATH = "lastfilepath";

	/**
	 * Cached copy of each friend's newest chat message with its sequence, delivery status ordinal
	 * and type, so list screens can render without reading messages; unreadcount is raised by
	 * addUnreadMessage and zeroed by resetUnreadMessage.
	 */
	public static final String LASTMESSAGE = "lastmessage";
	public static final String LASTMESSAGESEQ = "lastmsgsequence";
	public static final String LASTDELIVERYSTATUS = "lastdeliverystatus";
	public static final String LASTMESSAGETYPE = "lastmessagetype";
	public static final String UNREADCOUNT = "unreadcount";
	
	/**
	 * Index names used by the CREATE INDEX IF NOT EXISTS statements in DatabaseHelper.
	 */
	public static final String CATEGORY_CHILD_IDX = "categorychild_idx";
	public static final String LASTACTIVITY_IDX = "last_activity_idx";
	public static final String FRIENDNAME_IDX = "friendname_idx";
	public static final String FRIENDLISTREQUEST_IDX = "friendlistrequest_idx";
	public static final String DATABASE_NAME = "bradera_friendlist.db";
	
	public static final String ACTIVECHAT_IDX = "activechat_idx";
	public static final String FRIENDPIN = "friendpin";
	public static final String FRIENDNAME = "friendname";
	public static final String FRIENDALIAS = "friendalias";
	public static final String USEALIAS = "usealias";
	public static final String HAVEUNREAD = "haveunread";
	public static final String HAVEUNREADSTATCOMM = "hvunreadstatcomm";
	/**
	 * Activity score per friend. Scores above 300 are left untouched by updateActivityCountAll,
	 * decreaseAllCountActivity and reduceActivityCount, and scores above 200 make
	 * getActiveFriendChat return the friend.
	 */
	public static final String ACTIVITYCOUNT = "activitycount";
	public static final String IGNOREPOOL = "ignorepool";
	public static final String LASTACTIVITY = "lastactivity";
	public static final String LIKESTATUS = "likestatus";
	public static final String MELIKETHIS = "melikethis";
	public static final String USERACTIVITY = "useractivity";
	public static final String NIC_USERNAME = "nic_username";
	
	public static final String USERACTIVITY_TIMESTAMP = "useractivity_timestamp";
	public static final String PHOTOAVAILABLE = "photoavailable";
	public static final String PHOTOFILENAME = "photofilename";
	public static final String STATUS = "status";
	public static final String STATUSSEQ = "statusseq";
	public static final String FOLLOW = "follow";
	public static final String COUNTFLAG = "countflag";
	
	public static final String GROUPCONTACTNAME = "groupcontactname";
	public static final String GROUPFRIENDCOUNT = "groupfriendcount";
	
	public static final String GROUPCONTACTID = "groupcontactid";
	

	/**
	 * Columns of requestfriend (senderpin, sendername, sequence) and pendingreq (recipient,
	 * recipientname); messagetype, timestamp and message appear in both.
	 */
	public static final String SENDERPIN = "senderpin";
	public static final String SENDERNAME = "sendername";
	public static final String MESSAGETYPE = "messagetype";
	public static final String TIMESTAMP = "timestamp";
	public static final String SEQUENCE = "sequence";
	public static final String MESSAGE = "message";
	public static final String RECIPIENT = "recipient";
	public static final String RECIPIENTNAME = "recipientname";
	public static final String CODE = "code";
	// for external contact
	public static final String TYPE = "type";
	public static final String EMAIL = "email";

	/**
	 * isblacklist 1 hides a friend from getAllFriendsForFriendlist and getAllFriends.
	 * REBUILD_CATEGORY is a preference key, not a column. last_chat_draft holds unsent chat text
	 * per friend.
	 */
	public static final String ISBLACKLIST = "isblacklist";
	public static final String REBUILD_CATEGORY = "rebuild_category";
	public static final String LAST_CHAT_DRAFT = "last_chat_draft";

	public static final String FILENAME = "filename";
	public static final String OBJCOMMENTCOUNT = "objcommentcount";
	public static final String REPO = "repo";
	public static final String SLINK = "slink";

	/**
	 * Static, so every instance shares one helper and thus one connection. It is built from
	 * whichever Context reaches the constructor first, because it is only assigned while null.
	 */
	private static DatabaseHelper mDBHelper = null;
	/**
	 * Static handle that each getDB call overwrites with the helper's writable database.
	 */
	private static SQLiteDatabase mCatfishDataStorageDB = null;
	/**
	 * Used for broadcasts, toasts, string resources and preferences, and to build the other
	 * storage classes.
	 */
	private Context mContext = null;
	/**
	 * Created afresh each time updateFriendName runs.
	 */
	private PoolDataStorage pds = null;
	
	/**
	 * Only the first construction creates the helper. Later instances keep their own Context for
	 * toasts and broadcasts but open the database through the shared helper.
	 */
	public FriendListDataStorage(Context context) {
		if (mDBHelper == null) {
			Log.d(TAG, "Create new DB Helper");
			mDBHelper = new DatabaseHelper(context);
		}
		mContext = context;
	}
	
	/**
	 * getWritableDatabase opens the file on first use and runs onCreate or onUpgrade when the
	 * stored version differs; later calls return the same open connection. Callers test the result
	 * for null, which is the value left on the failure paths.
	 */
	public SQLiteDatabase getDB() {
		SQLiteDatabase mdb = null;
		try {
			mCatfishDataStorageDB = mDBHelper.getWritableDatabase();
		} catch(SQLiteException sqle) {
			sqle.printStackTrace();
            Log.e(TAG, "FATAL ERROR IN DB: " + sqle.toString());
            // A database that cannot be opened ends the process with System.exit(0), so no caller
            // goes on without storage.
            System.exit(0);
            return mdb;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "FATAL ERROR IN DB: " + e.toString());
			System.exit(0);
			return mdb;
		}
		return mCatfishDataStorageDB;
	}

	//	-------------------------------------------------------------------------------------------
	private static class DatabaseHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "bradera_friendlist.db";
		/**
		 * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version as
		 * oldVersion. Each new schema step needs its own block there, and the same change in the
		 * build methods for fresh installs.
		 */
		private static final int DATABASE_VERSION = 15;
		private Context mContext = null;
		
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mContext = context;
		}

		/**
		 * Creates friendlist with one row per friend pin. UNIQUE(friendpin) makes a second insert
		 * for the same pin fail, which SQLiteDatabase.insert reports as -1. Every counter and flag
		 * column defaults to 0, so a row inserted with only a pin and a timestamp is complete.
		 */
		private void buildFriendListTable(SQLiteDatabase db) {
			String CREATE_FRIENDLIST_TABL = "CREATE TABLE IF NOT EXISTS "+FRIENDLIST_TABLE_NAME
					+"(_id INTEGER PRIMARY KEY"
					+","+FRIENDPIN+" VARCHAR(10)"
					+","+FRIENDNAME+" VARCHAR(255)"
					+","+FRIENDALIAS+" VARCHAR(255)"
					+","+USEALIAS+" INTEGER NOT NULL DEFAULT 0"
					+","+STATUS+" TEXT"
					+","+STATUSSEQ+" INTEGER NOT NULL DEFAULT 0"
					+","+PHOTOAVAILABLE+" INTEGER NOT NULL DEFAULT 0"
					+","+PHOTOFILENAME+" TEXT"
					+","+HAVEUNREAD+" INTEGER NOT NULL DEFAULT 0"
					+","+HAVEUNREADSTATCOMM+" INTEGER NOT NULL DEFAULT 0"
					+","+LASTACTIVITY+" INTEGER NOT NULL DEFAULT 0"
					+","+ACTIVITYCOUNT+" INTEGER NOT NULL DEFAULT 0"
					+","+IGNOREPOOL+" VARCHAR(1)"
					+","+FOLLOW+" INTEGER NOT NULL DEFAULT 0"
					+","+LIKESTATUS+" INTEGER NOT NULL DEFAULT 0"
					+","+MELIKETHIS+" INTEGER NOT NULL DEFAULT 0"
					+","+USERACTIVITY+" TEXT"
					+","+USERACTIVITY_TIMESTAMP+" INTEGER NOT NULL DEFAULT 0"
					+","+LASTCHATACTIVITY+" INTEGER NOT NULL DEFAULT 0"
					+","+LASTSTATUSUPDATE+" INTEGER NOT NULL DEFAULT 0"
					+","+STATUSUPDATEMARK+" INTEGER NOT NULL DEFAULT 0"
					+","+PHOTOUPDATEMARK+" INTEGER NOT NULL DEFAULT 0"
					+","+UNREADCOUNT+" INTEGER NOT NULL DEFAULT 0"
					+","+LASTMESSAGE+" VARCHAR(255)"
					+","+LASTMESSAGESEQ+" INTEGER NOT NULL DEFAULT 0"
					+","+LASTFILEPATH+" VARCHAR(255)"
					+","+LASTDELIVERYSTATUS+" INTEGER NOT NULL DEFAULT 0"
					+","+LASTMESSAGETYPE+" INTEGER NOT NULL DEFAULT 0"
					+","+ISBLACKLIST+" INTEGER NOT NULL DEFAULT 0"
					+","+NIC_USERNAME+" VARCHAR(20)"
					+","+LAST_CHAT_DRAFT+" TEXT"
					+",UNIQUE ("+FRIENDPIN+"));";
			db.execSQL(CREATE_FRIENDLIST_TABL);
			
			// A descending index on lastactivity matches the ORDER BY lastactivity DESC list
			// ordering.
			String CREATE_FRIENDLIST_LASTACTIVITY_INDEX_TABL = "CREATE INDEX IF NOT EXISTS "+LASTACTIVITY_IDX+" ON "+FRIENDLIST_TABLE_NAME+"("
					+LASTACTIVITY+" DESC"+");";
			
			db.execSQL(CREATE_FRIENDLIST_LASTACTIVITY_INDEX_TABL);
			
			String CREATE_FRIENDLIST_FRIENDNAME_INDEX_TABL = "CREATE INDEX IF NOT EXISTS "+FRIENDNAME_IDX+" ON "+FRIENDLIST_TABLE_NAME+"("
					+FRIENDNAME+""+");";
			
			db.execSQL(CREATE_FRIENDLIST_FRIENDNAME_INDEX_TABL);
			
			// Composite index over the unread flags, activity count and last activity, the columns
			// getActiveFriendChat filters on.
			String CREATE_REQUESR_FR__RECORDLIST_INDEX_TABL = "CREATE INDEX IF NOT EXISTS "+FRIENDLISTREQUEST_IDX+" ON "+FRIENDLIST_TABLE_NAME
					+"("+HAVEUNREAD+", "+ACTIVITYCOUNT+", "+LASTACTIVITY+", "+HAVEUNREADSTATCOMM+");";
			
			db.execSQL(CREATE_REQUESR_FR__RECORDLIST_INDEX_TABL);
		}
		
		/**
		 * Upgrade-time twin of the outer refreshCategoryFizz. It writes the number of friendlist
		 * rows into groupfriendcount of category _id 1, the category every friend is linked to.
		 */
		private void refreshCategoryFizz(SQLiteDatabase db) {
			Cursor cursor = db.query(FRIENDLIST_TABLE_NAME, null, null, null, null, null, null);
			ContentValues cv = new ContentValues();
			cv.put(GROUPFRIENDCOUNT, cursor.getCount());
			
			// Only _id 1 is targeted; other categories keep their stored counts.
			int idxrow = db.update(GROUP_CONTACT_TABEL_NAME, cv, " _id =" +"'"+"1"+"'", null);
		}
		/**
		 * Creates officiallist with the friendlist columns minus nic_username and last_chat_draft,
		 * again unique by friendpin.
		 */
		private void buildOfficialTable(SQLiteDatabase db) {
			String CREATE_OFFICIALLIST_TABL = "CREATE TABLE IF NOT EXISTS "+OFFICIAL_TABLE_NAME
					+"(_id INTEGER PRIMARY KEY"
					+","+FRIENDPIN+" VARCHAR(10)"
					+","+FRIENDNAME+" VARCHAR(255)"
					+","+FRIENDALIAS+" VARCHAR(255)"
					+","+USEALIAS+" INTEGER NOT NULL DEFAULT 0"
					+","+STATUS+" TEXT"
					+","+STATUSSEQ+" INTEGER NOT NULL DEFAULT 0"
					+","+PHOTOAVAILABLE+" INTEGER NOT NULL DEFAULT 0"
					+","+PHOTOFILENAME+" TEXT"
					+","+HAVEUNREAD+" INTEGER NOT NULL DEFAULT 0"
					+","+HAVEUNREADSTATCOMM+" INTEGER NOT NULL DEFAULT 0"
					+","+LASTACTIVITY+" INTEGER NOT NULL DEFAULT 0"
					+","+ACTIVITYCOUNT+" INTEGER NOT NULL DEFAULT 0"
					+","+IGNOREPOOL+" VARCHAR(1)"
					+","+FOLLOW+" INTEGER NOT NULL DEFAULT 0"
					+","+LIKESTATUS+" INTEGER NOT NULL DEFAULT 0"
					+","+MELIKETHIS+" INTEGER NOT NULL DEFAULT 0"
					+","+USERACTIVITY+" TEXT"
					+","+USERACTIVITY_TIMESTAMP+" INTEGER NOT NULL DEFAULT 0"
					+","+LASTCHATACTIVITY+" INTEGER NOT NULL DEFAULT 0"
					+","+LASTSTATUSUPDATE+" INTEGER NOT NULL DEFAULT 0"
					+","+STATUSUPDATEMARK+" INTEGER NOT NULL DEFAULT 0"
					+","+PHOTOUPDATEMARK+" INTEGER NOT NULL DEFAULT 0"
					+","+UNREADCOUNT+" INTEGER NOT NULL DEFAULT 0"
					+","+LASTMESSAGE+" VARCHAR(255)"
					+","+LASTMESSAGESEQ+" INTEGER NOT NULL DEFAULT 0"
					+","+LASTFILEPATH+" VARCHAR(255)"
					+","+LASTDELIVERYSTATUS+" INTEGER NOT NULL DEFAULT 0"
					+","+LASTMESSAGETYPE+" INTEGER NOT NULL DEFAULT 0"
					+","+ISBLACKLIST+" INTEGER NOT NULL DEFAULT 0"
					+",UNIQUE ("+FRIENDPIN+"));";			

			db.execSQL(CREATE_OFFICIALLIST_TABL);
			
			String CREATE_OFFICIALLIST_LASTACTIVITY_INDEX_TABL = "CREATE INDEX IF NOT EXISTS "+LASTACTIVITY_IDX+" ON "+OFFICIAL_TABLE_NAME+"("
					+LASTACTIVITY+" DESC"+");";
			
			db.execSQL(CREATE_OFFICIALLIST_LASTACTIVITY_INDEX_TABL);
			
			String CREATE_OFFICIALLIST_FRIENDNAME_INDEX_TABL = "CREATE INDEX IF NOT EXISTS "+FRIENDNAME_IDX+" ON "+OFFICIAL_TABLE_NAME+"("
					+FRIENDNAME+""+");";
			
			db.execSQL(CREATE_OFFICIALLIST_FRIENDNAME_INDEX_TABL);

			String CREATE_REQUESR_FR__RECORDLIST_INDEX_TABL = "CREATE INDEX IF NOT EXISTS "+FRIENDLISTREQUEST_IDX+" ON "+OFFICIAL_TABLE_NAME
					+"("+HAVEUNREAD+", "+ACTIVITYCOUNT+", "+LASTACTIVITY+", "+HAVEUNREADSTATCOMM+");";
			
			db.execSQL(CREATE_REQUESR_FR__RECORDLIST_INDEX_TABL);
		}
		
		/**
		 * Creates the two category tables. group_contact rows carry a name and a stored member
		 * count, and each groupfriend_contact row ties one pin to one category id. Nothing makes
		 * pin plus category unique, so addToCategory and moveToCategory query for an existing link
		 * first.
		 */
		private void buildGroupContactTable(SQLiteDatabase db) {
			String CREATE_GROUPCONTACTLIST_TABL = "CREATE TABLE IF NOT EXISTS "+GROUP_CONTACT_TABEL_NAME+" ("
					+"_id INTEGER PRIMARY KEY"
					+","+GROUPCONTACTNAME+" VARCHAR(20)"
					+","+GROUPFRIENDCOUNT+" INTEGER NOT NULL DEFAULT 0"
					+");";
			db.execSQL(CREATE_GROUPCONTACTLIST_TABL);
			
			String CREATE_GROUPCHILDCONTACTLIST_TABL = "CREATE TABLE IF NOT EXISTS "+GROUP_CHILD_CONTACT_TABEL_NAME+" ("
					+"_id INTEGER PRIMARY KEY"
					+","+GROUPCONTACTID+" INTEGER NOT NULL DEFAULT 0"
					+","+FRIENDPIN+" VARCHAR(10)"
					+","+FRIENDNAME+" VARCHAR(255)"
					+");";
			db.execSQL(CREATE_GROUPCHILDCONTACTLIST_TABL);
			
			// Index on groupcontactid, the column the per-category lookups filter on.
			String CREATE_GROUPCHILDCONTACTID_INDEX_TABL = "CREATE INDEX IF NOT EXISTS "+CATEGORY_CHILD_IDX+" ON "+GROUP_CHILD_CONTACT_TABEL_NAME+"("
					+GROUPCONTACTID+" DESC"+");";
			
			db.execSQL(CREATE_GROUPCHILDCONTACTID_INDEX_TABL);
		}
		
		/**
		 * Creates requestfriend with one row per sender pin, enforced by UNIQUE(senderpin).
		 * nic_username is already part of this create, so a table built here needs no later ALTER.
		 */
		private void buildRequestFriendTable(SQLiteDatabase db) {
			String CREATE_REQUESTFRIENDLIST_TABL = "CREATE TABLE IF NOT EXISTS "+REQUESTFRIEND_TABLE_NAME+" ("
					+"_id INTEGER PRIMARY KEY"
					+","+SENDERPIN+" VARCHAR(10)"
					+","+SENDERNAME+" VARCHAR(255)"
					+","+MESSAGETYPE+" INTEGER NOT NULL DEFAULT 0"
					+","+TIMESTAMP+" INTEGER NOT NULL DEFAULT 0"
					+","+SEQUENCE+" INTEGER NOT NULL DEFAULT 0"
					+","+MESSAGE+" TEXT"
					+","+NIC_USERNAME+" VARCHAR(20)"
					+",UNIQUE ("+SENDERPIN+")"
					+");";
			db.execSQL(CREATE_REQUESTFRIENDLIST_TABL);
		}
		
		/**
		 * Creates pendingreq, unique by recipient, with nic_username already included.
		 */
		private void buildPendingRequestTable(SQLiteDatabase db) {
			String CREATE_PENDINGRESQUEST_TABL = "CREATE TABLE IF NOT EXISTS "+PENDINGREQUEST_TABLE_NAME+" ("
					+"_id INTEGER PRIMARY KEY"
					+","+RECIPIENT+" VARCHAR(10)"
					+","+RECIPIENTNAME+" VARCHAR(255)"
					+","+MESSAGETYPE+" INTEGER NOT NULL DEFAULT 0"
					+","+TIMESTAMP+" INTEGER NOT NULL DEFAULT 0"
					+","+MESSAGE+" TEXT"
					+","+NIC_USERNAME+" VARCHAR(20)"
					+",UNIQUE ("+RECIPIENT+")"
					+");";
			db.execSQL(CREATE_PENDINGRESQUEST_TABL);
		}
		
		/**
		 * Creates externalcontact, unique by recipient. Here status is an INTEGER column, unlike
		 * the TEXT status of friendlist.
		 */
		private void addExternalContactTable(SQLiteDatabase db) {
			String CREATE_EXTERNALCONTACT_TABL = "CREATE TABLE IF NOT EXISTS "+EXTERNAL_CONTACT_TABLE_NAME+" ("
					+"_id INTEGER PRIMARY KEY"
					+","+RECIPIENT+" VARCHAR(255)"
					+","+RECIPIENTNAME+" VARCHAR(255)"
					+","+USERPIN+" VARCHAR(10)"
					+","+TYPE+" INTEGER NOT NULL DEFAULT 0"
					+","+STATUS+" INTEGER NOT NULL DEFAULT 0"
					+","+EMAIL+" VARCHAR(255)"
					+","+NIC_USERNAME+" VARCHAR(20)"
					+",UNIQUE ("+RECIPIENT+")"
					+");";
			db.execSQL(CREATE_EXTERNALCONTACT_TABL);
		}
		
		/**
		 * Creates user_profile. userpin has no UNIQUE constraint, so inserting twice for one pin
		 * yields two rows; updateFriendDataProfile queries for the pin first and updates when a
		 * row exists.
		 */
		private void buildUserProfileTable(SQLiteDatabase db) {
			String CREATE_USERPROFILE_TABL = "CREATE TABLE IF NOT EXISTS "+USER_PROFILE_TABLE_NAME+" ("
					+"_id INTEGER PRIMARY KEY"
					+","+USERPIN+" VARCHAR(10)"
					+","+USERPROFILE+" TEXT"
					+","+USERSET_FRIENDPROFILE+" TEXT"
					+");";
			db.execSQL(CREATE_USERPROFILE_TABL);
		}

		/**
		 * Seeds officiallist with one fixed official pin. Both activity timestamps are set to now,
		 * so it sorts first by last chat, and a received plain message is cached as its last
		 * message. Returns false when insert reports -1, for example when the pin is already
		 * present.
		 */
		private boolean addFirstOfficial(SQLiteDatabase db) {
			   ContentValues cv = new ContentValues();
			 
             cv = new ContentValues();
             
             cv.put(FRIENDPIN, "6C3AA8342C");
             cv.put(LASTACTIVITY, System.currentTimeMillis());
             cv.put(LASTCHATACTIVITY, System.currentTimeMillis());
             cv.put(FRIENDNAME, CatfishService.OFFICIAL_NAME); 
             cv.put(LASTMESSAGE, CatfishService.OFFICIAL_MESSAGE);
             cv.put(LASTDELIVERYSTATUS, MessageDeliveryStatus.RECEIVED.ordinal());
             cv.put(LASTMESSAGETYPE, MessageType.MESSAGE.ordinal());
             
 			long nResult = db.insert(OFFICIAL_TABLE_NAME, null, cv);

             if(nResult == -1) {
            	 return false;
             } else {
            	 return true;
             }
		}
		
		/**
		 * Builds the current schema in one pass. buildOfficialTable must run before
		 * addFirstOfficial, which inserts into it; the seeding result is not checked here.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			buildFriendListTable(db);
			buildGroupContactTable(db);
			buildRequestFriendTable(db);
			buildPendingRequestTable(db);
			buildUserProfileTable(db);
			buildOfficialTable(db);
			addFirstOfficial(db);
			addExternalContactTable(db);
		}

		/**
		 * Applies cumulative steps: each block runs when oldVersion is at or below its threshold.
		 * A database at version 5 therefore runs the blocks for 5, 6, 8 and every later one, in
		 * order, while versions 3 and 7 have no block of their own. ALTER TABLE ADD COLUMN fails
		 * on a column that already exists, so each step may only run for versions that lack it.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d(TAG, "~~~ Upgrade Friendlist DB from version: "+oldVersion +" to version: "+newVersion);
			// A version 1 database gets the request, pending and profile tables created in their
			// current form, nic_username included. This is why the nic_username step further down
			// leaves version 1 out.
			if(oldVersion <= 1){
				buildRequestFriendTable(db);
				buildPendingRequestTable(db);
				buildUserProfileTable(db);
			}
			
			if(oldVersion <= 2) {
				String ALTER_TBL = "ALTER TABLE "+FRIENDLIST_TABLE_NAME+" ADD COLUMN "+STATUSUPDATEMARK+" INTEGER NOT NULL DEFAULT 0;";
				db.execSQL(ALTER_TBL);
				ALTER_TBL = "ALTER TABLE "+FRIENDLIST_TABLE_NAME+" ADD COLUMN "+PHOTOUPDATEMARK+" INTEGER NOT NULL DEFAULT 0;";
				db.execSQL(ALTER_TBL);
			}
			
			if(oldVersion <= 4) {
				String ALTER_TBL = "ALTER TABLE "+FRIENDLIST_TABLE_NAME+" ADD COLUMN "+UNREADCOUNT+" INTEGER NOT NULL DEFAULT 0;";
				db.execSQL(ALTER_TBL);
				ALTER_TBL = "ALTER TABLE "+FRIENDLIST_TABLE_NAME+" ADD COLUMN "+LASTMESSAGE+" VARCHAR(255);";
				db.execSQL(ALTER_TBL);
				ALTER_TBL = "ALTER TABLE "+FRIENDLIST_TABLE_NAME+" ADD COLUMN "+LASTDELIVERYSTATUS+" INTEGER NOT NULL DEFAULT 0;";
				db.execSQL(ALTER_TBL);
				ALTER_TBL = "ALTER TABLE "+FRIENDLIST_TABLE_NAME+" ADD COLUMN "+LASTMESSAGETYPE+" INTEGER NOT NULL DEFAULT 0;";
				db.execSQL(ALTER_TBL);
			}
			
			if(oldVersion <= 5) {
				String ALTER_TBL = "ALTER TABLE "+FRIENDLIST_TABLE_NAME+" ADD COLUMN "+LASTFILEPATH+" VARCHAR(255);";
				db.execSQL(ALTER_TBL);
			}
			
			if(oldVersion <= 6) {
				String ALTER_TBL = "ALTER TABLE "+FRIENDLIST_TABLE_NAME+" ADD COLUMN "+ISBLACKLIST+" INTEGER NOT NULL DEFAULT 0;";
				db.execSQL(ALTER_TBL);
			}
			
			// Databases at version 8 or below get officiallist created whole, lastmsgsequence
			// included, and seeded with the first official.
			if(oldVersion <= 8) {
				Log.d(TAG, "create table official");
				buildOfficialTable(db);
				addFirstOfficial(db);
			}
			
			if(oldVersion <= 9) {
				String ALTER_TBL = "ALTER TABLE "+FRIENDLIST_TABLE_NAME+" ADD COLUMN "+LASTMESSAGESEQ+" INTEGER NOT NULL DEFAULT 0;";
				db.execSQL(ALTER_TBL);
				// Only a version 9 database has an officiallist without lastmsgsequence. For older
				// ones the version 8 step has just created the table with the column, and adding
				// it again would fail.
				if(oldVersion == 9) {
					ALTER_TBL = "ALTER TABLE "+OFFICIAL_TABLE_NAME+" ADD COLUMN "+LASTMESSAGESEQ+" INTEGER NOT NULL DEFAULT 0;";
					db.execSQL(ALTER_TBL);
				}
			}
			// Recounts category 1 so its stored count equals the number of friends.
			if(oldVersion <= 10) {
				refreshCategoryFizz(db);
			}
			if(oldVersion <= 11) {
				String ALTER_TBL = "ALTER TABLE "+FRIENDLIST_TABLE_NAME+" ADD COLUMN "+NIC_USERNAME+" VARCHAR(20);";
				db.execSQL(ALTER_TBL);
			}
			if(oldVersion <= 12) {
				addExternalContactTable(db);
			}
			// Version 1 is left out because the version 1 step above created both tables with
			// nic_username already present.
			if(oldVersion > 1 && oldVersion <= 13) {
				String ALTER_TBL = "ALTER TABLE "+REQUESTFRIEND_TABLE_NAME+" ADD COLUMN "+NIC_USERNAME+" VARCHAR(20);";
				db.execSQL(ALTER_TBL);
				ALTER_TBL = "ALTER TABLE "+PENDINGREQUEST_TABLE_NAME+" ADD COLUMN "+NIC_USERNAME+" VARCHAR(20);";
				db.execSQL(ALTER_TBL);
			}
			if (oldVersion <=14) {
				String ALTER_TBL = "ALTER TABLE "+FRIENDLIST_TABLE_NAME+" ADD COLUMN "+LAST_CHAT_DRAFT+" TEXT;";
				db.execSQL(ALTER_TBL);
			}
		}
	}
	//	-------------------------------------------------------------------------------------------
	
	public Cursor getAllFriendsForFriendlist() {
		// Query for the friend list screen, excluding blacklisted friends. The list_friendlist
		// preference picks the sort order, and the default-preferences value limitFriendList caps
		// the row count.
		SQLiteDatabase mdb = this.getDB();
		Cursor mCursor = null;

		if (mdb != null) {
			SharedPreferences mSharedPrefs = CatfishService.getCatfishPreferences();
			int jenis = mSharedPrefs.getInt("list_friendlist", 0);
			String orderby;
			
			// Mode 0 sorts friends with unread messages first, then by newest chat, then by newest
			// status update; any other mode sorts by lastactivity alone.
			if (jenis == 0) {
				orderby = HAVEUNREAD + " DESC, " + LASTCHATACTIVITY + " DESC, " + LASTSTATUSUPDATE + " DESC";
			} else {
				orderby = LASTACTIVITY + " DESC";
			}
			
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.mContext);
			String limit = pref.getString("limitFriendList", "4");

			// The limit is appended to the ORDER BY text, which query places last in the SQL. "1",
			// "2" and "3" give LIMIT 50, 100 and 150, while the default "4" or any other value
			// adds no limit. For example, mode 0 with "2" yields ORDER BY haveunread DESC,
			// lastchatactivity DESC, laststatusupdate DESC LIMIT 100.
			if (limit.equals("1")) {
				orderby = orderby + " LIMIT 50";
			} else if (limit.equals("2")) {
				orderby = orderby + " LIMIT 100";
			} else if (limit.equals("3")) {
				orderby = orderby + " LIMIT 150";
			}

	        mCursor = mdb.query(FRIENDLIST_TABLE_NAME, null, ISBLACKLIST+"=0", null, null, null, orderby);

		}
		return mCursor;
	}
	
	/**
	 * Non-blacklisted friends sorted by name, with COLLATE NOCASE ignoring ASCII case.
	 */
	public Cursor getAllFriends() {
		Cursor mCursor = null;
		SQLiteDatabase mdb = this.getDB();
		String orderby;
		
		if (mdb != null) {
			SharedPreferences mSharedPrefs = CatfishService.getCatfishPreferences();
			int jenis = mSharedPrefs.getInt("list_friendlist", 0);
			
			orderby = FRIENDNAME + " COLLATE NOCASE";
			
			mCursor = mdb.query(FRIENDLIST_TABLE_NAME, null, ISBLACKLIST+"=0", null, null, null, orderby);
		}

		return mCursor;
	}
	
	/**
	 * Every friendlist row, blacklisted ones included, in no defined order and with no limit.
	 */
	public Cursor getAllFriendsWHLimit() {
		SQLiteDatabase mdb = this.getDB();
		Cursor mCursor = null;

		if (mdb != null) {
	        mCursor = mdb.query(FRIENDLIST_TABLE_NAME, null, null, null, null, null, null);
		}
		return mCursor;
	}
	
	/**
	 * Every friend, blacklisted ones included, sorted by name ignoring ASCII case.
	 */
	public Cursor getAllFriendsCategoryWHLimit() {
		SQLiteDatabase mdb = this.getDB();
		Cursor mCursor = null;

		if (mdb != null) {
	        	mCursor = mdb.query(FRIENDLIST_TABLE_NAME, null, null, null, null, null, FRIENDNAME+" COLLATE NOCASE ASC");
			
		}
		return mCursor;
	}
	
	/**
	 * Every friend sorted by the uppercased alias, so the case of the alias does not change the
	 * order.
	 */
	public Cursor getAllContacts() {
		SQLiteDatabase mdb = this.getDB();
		Cursor mCursor = null;

		if (mdb != null) {
	        mCursor = mdb.query(FRIENDLIST_TABLE_NAME, null, null, null, null, null, "UPPER("+FRIENDALIAS+")");
		}
		return mCursor;
	}
	
	public Cursor getContactsLike(String slike) {
		SQLiteDatabase mdb = this.getDB();
		Cursor mCursor = null;

		if (mdb != null) {
			// Single quotes are doubled so the text stays inside the SQL literal, and % on both
			// sides matches the fragment anywhere in the alias. For example, O'Neil becomes
			// friendalias LIKE '%O''Neil%'. A null slike throws before any query runs.
			String selection = FRIENDALIAS+" LIKE '%"+slike.replace("'", "''")+"%'";
	        mCursor = mdb.query(FRIENDLIST_TABLE_NAME, null, selection, null, null, null, "UPPER("+FRIENDALIAS+")");
		}
		return mCursor;
	}
	
	/**
	 * Cursor over just the friendpin column of every friend, blacklisted ones included.
	 */
	public Cursor getFriendPINs() {
		Cursor mCursor = null;
		SQLiteDatabase mdb = this.getDB();
		
		if (mdb != null) {
			String QUERY = "SELECT "+FRIENDPIN+" FROM "+FRIENDLIST_TABLE_NAME+";";
			mCursor = mdb.rawQuery(QUERY, null);
		}
		
		return mCursor;
	}

	/**
	 * Recomputes a friend's like count for the status named by object_owner and object_sequence.
	 * It then stores the count together with the local user's like flag, flipped or kept, and
	 * broadcasts both values. Nothing changes when the stored statusseq differs, because the row
	 * is matched on both pin and sequence.
	 */
	public boolean updateStatusLike(CatfishMessageObject cmo,boolean me) {
		SQLiteDatabase mdb = this.getDB();
		int nres = 0;
		if (mdb == null) return false;
		CatfishDataStorage cds = new CatfishDataStorage(mContext);
		// Both values are bound as selection arguments and reused for the SELECT and the UPDATE.
		String[] likeArgs = new String[] {String.valueOf(cmo.object_owner), String.valueOf(cmo.object_sequence)};
		Cursor mCursor = mdb.rawQuery("SELECT "+LIKESTATUS+","+MELIKETHIS+" FROM "+FRIENDLIST_TABLE_NAME+" WHERE "+FRIENDPIN+" =? AND "+STATUSSEQ+" =?", likeArgs);
		Log.d(TAG, "query get friend count : SELECT "+LIKESTATUS+","+MELIKETHIS+" FROM "+FRIENDLIST_TABLE_NAME+" WHERE "+FRIENDPIN+" ='"+cmo.object_owner+"' AND "+STATUSSEQ+" ='"+cmo.object_sequence+"'");
		if (mCursor.getCount() > 0)
		{
			Log.d(TAG, "UPDATESTATUSLIKE: FOUND: UPDATING DB");
			mCursor.moveToFirst();

			int count = mCursor.getInt(mCursor.getColumnIndex(LIKESTATUS));
			int melike = mCursor.getInt(mCursor.getColumnIndex(MELIKETHIS));
			
			Log.d(TAG, "UPDATESTATUSLIKE: COUNT="+String.valueOf(count));
			// Key under which CatfishDataStorage keeps the like responses for this status, for
			// example sl:AB12:7 for owner AB12 and sequence 7.
			String convkey = "sl:"+cmo.object_owner+":"+cmo.object_sequence;
			Cursor mCursorCount = cds.getResponseLikeList(convkey);

			// The stored count is discarded. The new count is the number of stored like responses
			// plus the integer carried in cmo.message, so 3 responses and message "1" give 4.
			// cmo.message must parse as an int, or parseInt throws.
			count = mCursorCount.getCount()+Integer.parseInt(cmo.message);
			mCursorCount.close();

			Log.d(TAG, "UPDATESTATUSLIKE: COUNT="+String.valueOf(count) +": UPDATE");
			// When me is true the local user's flag flips from 0 to 1 or from 1 to 0; otherwise
			// the stored flag is written back unchanged.
			if (me) {
				if(melike == 0) {
					melike = 1;
				} else {
					melike = 0;
				}
			}
			ContentValues cv = new ContentValues();
            cv.put(LIKESTATUS, count);
            cv.put(MELIKETHIS, melike);
            
			nres = mdb.update(FRIENDLIST_TABLE_NAME, cv, FRIENDPIN +" =? AND "+STATUSSEQ+" =?", likeArgs);
			// The broadcast carries the new count, the flag and the owner pin to receivers of this
			// action. It is sent whether or not the update changed a row.
			Intent i = new Intent("com.bradera.ui.STATUSLIKERESULT");

			i.putExtra("likestatus", count);			
			i.putExtra("melikethis", melike);
			i.putExtra("cek", "notme");	
			i.putExtra("pin", cmo.object_owner);
			mContext.sendBroadcast(i);
			
		} else {
			Log.d(TAG, "UPDATESTATUSLIKE: NOT FOUND");
		}

		mCursor.close();
		return nres > 0;
	}

	/**
	 * Returns the stored like count for the friend in cmo.recipient whose current status sequence
	 * is cmo.object_sequence. Returns 0 when no such row exists or the database is unavailable.
	 */
	public int getLIkeCount(CatfishMessageObject cmo) {
		SQLiteDatabase mdb = this.getDB();
		if (mdb == null) return 0;
		int r = 0;
		Cursor mCursor = mdb.rawQuery("SELECT "+LIKESTATUS+" FROM "+FRIENDLIST_TABLE_NAME+" WHERE "+FRIENDPIN+" ='"+cmo.recipient+"' AND "+STATUSSEQ+" ='"+cmo.object_sequence+"'",null);
		if (mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			r = mCursor.getInt(mCursor.getColumnIndex(LIKESTATUS));
		}
		mCursor.close();

		return r;
	}
	
	/**
	 * Sets the unread flag on the pin's row in both friendlist and officiallist, so one method
	 * serves friends and officials; lastactivity is written only when non-zero. The result is true
	 * when either table had the row.
	 */
	public boolean setUnReadMessageStatus(String friendpin, int status, long lastactivity) {
		SQLiteDatabase mdb = this.getDB();
		int nres = 0;
		if (mdb != null) {
			ContentValues cv = new ContentValues();
            cv.put(HAVEUNREAD, status);
            if(lastactivity != 0) {
            	cv.put(LASTACTIVITY, lastactivity);
            }
            
        	nres = mdb.update(FRIENDLIST_TABLE_NAME, cv, FRIENDPIN+"='"+friendpin+"'", null);
        	nres += mdb.update(OFFICIAL_TABLE_NAME, cv, FRIENDPIN+"='"+friendpin+"'", null);
        	// Status 0 zeroes the unread counter. Any other status adds one, so each call with a
        	// non-zero status counts one more unread message.
        	if(status == 0) {
        		this.resetUnreadMessage(friendpin);
        	} else {
        		this.addUnreadMessage(friendpin);
        	}
		}
		return nres > 0;
	}

	/**
	 * A zero timestamp changes nothing and returns false; only friendlist is touched.
	 */
	public boolean setFriendLastActivity(String friendpin, long lastactivity) {
		SQLiteDatabase mdb = this.getDB();
		int nres = 0;
		if (mdb != null) {
			ContentValues cv = new ContentValues();
			
            if(lastactivity != 0) {
            	cv.put(LASTACTIVITY, lastactivity);
            	nres = mdb.update(FRIENDLIST_TABLE_NAME, cv, FRIENDPIN+"='"+friendpin+"'", null);
            }
		}
		
		return nres > 0;
	}
	
	public boolean setUnfollow(String friendpin)
	{
		SQLiteDatabase mdb = this.getDB();
		int nres = 0;
		if (mdb != null) {
			ContentValues cv = new ContentValues();
			
            // follow is an INTEGER column, so SQLite's column affinity stores the string "0" as
            // the number 0; setFollow below does the same with 1.
            cv.put(FOLLOW, "0");
            
        	nres = mdb.update(FRIENDLIST_TABLE_NAME, cv, FRIENDPIN+"='"+friendpin+"'", null);
		}
		
		return nres > 0;
	}
	
	public boolean setFollow(String friendpin)
	{
		SQLiteDatabase mdb = this.getDB();
		int nres = 0;
		if (mdb != null) {
			ContentValues cv = new ContentValues();
			
            cv.put(FOLLOW, "1");
            
        	nres = mdb.update(FRIENDLIST_TABLE_NAME, cv, FRIENDPIN+"='"+friendpin+"'", null);
		}
		
		return nres > 0;
	}
	
	/**
	 * Records a status update time only while the friend has no chat activity (lastchatactivity 0)
	 * and the timestamp is non-zero. In every other case it returns false without writing.
	 */
	public boolean updateLastStatusChange(String friendpin, long timestamp) {
		SQLiteDatabase mdb = this.getDB();
		int nres = 0;
		if (mdb != null) {
			ContentValues cv = new ContentValues();
			
            if(timestamp != 0) {
            	if(this.getLastChatActivity(friendpin) == 0){
		            cv.put(LASTSTATUSUPDATE, timestamp);
		            
		        	nres = mdb.update(FRIENDLIST_TABLE_NAME, cv, FRIENDPIN+"='"+friendpin+"'", null);
            	}
            }
		} 
		return nres > 0;
	}
	
	/**
	 * Returns lastchatactivity for the pin, or 0 when the friend is unknown or the database is
	 * unavailable.
	 */
	public long getLastChatActivity(String friendpin) {
		SQLiteDatabase mdb = this.getDB();
		long lastchat = 0;
		if (mdb != null) {
			Cursor cursor = mdb.query(FRIENDLIST_TABLE_NAME, null, FRIENDPIN+"='"+friendpin+"'", null, null, null, null);
			// On an empty cursor moveToFirst just returns false. The count check below keeps the
			// read off such a cursor.
			cursor.moveToFirst();
            if(cursor.getCount() > 0) {
            	lastchat = cursor.getLong(cursor.getColumnIndex(LASTCHATACTIVITY));
            }
            cursor.close();
		} 
		return lastchat;
	}
	
	/**
	 * Writes the same timestamp to the pin's row in both friendlist and officiallist. The returned
	 * flag reflects only the officiallist update, so for an ordinary friend it is false even when
	 * the friendlist row changed.
	 */
	public boolean updateLastChatActivity(String friendpin, long timestamp) {
		SQLiteDatabase mdb = this.getDB();
		int nres = 0;
		if (mdb != null) {
			ContentValues cv = new ContentValues();

            cv.put(LASTCHATACTIVITY, timestamp);
            Log.d(TAG, "updateLastChatActivity:"+friendpin+", timestamp:"+timestamp);
            mdb.update(FRIENDLIST_TABLE_NAME, cv, FRIENDPIN+"='"+friendpin+"'", null);
        	nres = mdb.update(OFFICIAL_TABLE_NAME, cv, FRIENDPIN+"='"+friendpin+"'", null);
		}

		return nres > 0;
	}
	
	/**
	 * Stores a new activity score with two special cases. A point of 99 is stored as 50, and a
	 * point below 300 never lowers a score already above 300. For example, with 350 stored a point
	 * of 120 keeps 350, and with 200 stored it writes 120. A point of 300 or more is written as
	 * given.
	 */
	public boolean updateActivityCount(String friendpin, int point) {
		SQLiteDatabase mdb = this.getDB();
		int nres = 0;
		if (mdb != null) {
			Log.d(TAG, "friendpin:"+friendpin + " point:"+point);
			if(point == 99) {
				point = 50;
			} else if(point < 300){
				Cursor cursor = mdb.query(FRIENDLIST_TABLE_NAME, null, FRIENDPIN+ " = '"+friendpin+"'", null, null, null, null);
				cursor.moveToFirst();
				if(cursor.getCount() > 0) {
					
					int count = cursor.getInt(cursor.getColumnIndex(ACTIVITYCOUNT));
					Log.d(TAG, "count :"+count);
					if(count > 300) {
						point = count;
					}
				}
				Log.d(TAG, "count point:"+point);
				cursor.close();
			}
			
			ContentValues cv = new ContentValues();
            cv.put(ACTIVITYCOUNT, point);
        	nres = mdb.update(FRIENDLIST_TABLE_NAME, cv, FRIENDPIN+"='"+friendpin+"'", null);
		}

		return nres > 0;
	}
	
	/**
	 * Daily decay: each friend whose lastactivity is at least a day old and whose score is 300 or
	 * less loses a quarter of it. All updates run inside one transaction, and the return reflects
	 * only the last row updated.
	 */
	public boolean updateActivityCountAll(long currentTime) {
		SQLiteDatabase mdb = this.getDB();
		int nres = 0;
		if (mdb != null) {
			// 1 * 24 * 60 * 60 * 1000 is 86,400,000 ms, one day, and the int product stays well
			// inside the int range.
			long milisToUpdate = currentTime - (1 * 24 * 60 * 60 * 1000);
			Cursor cursor = mdb.query(FRIENDLIST_TABLE_NAME, null, LASTACTIVITY+ " <= '"+milisToUpdate+"'", null, null, null, null);

            ContentValues cv = new ContentValues();
            int rowcount = cursor.getCount();
            
           	mdb.beginTransaction();

           	try {
            	for(int i = 0; i < rowcount; i++) {
            		cursor.moveToPosition(i);
		            int count = cursor.getInt(cursor.getColumnIndex(ACTIVITYCOUNT));
		            if(count <= 300) {
		            	// Integer division rounds the cut down. 100 becomes 75, 10 becomes 8
		            	// because 10 / 4 is 2, and 3 stays 3 because 3 / 4 is 0.
		            	count = count - (count / 4);
		            	String pin = cursor.getString(cursor.getColumnIndex(FRIENDPIN));
		            	cv.put(ACTIVITYCOUNT, count);
		        		nres = mdb.update(FRIENDLIST_TABLE_NAME, cv, FRIENDPIN+"='"+pin+"'", null);
		        		cv.clear();
		            }
            	}   
            	mdb.setTransactionSuccessful();
            } catch(Exception e) {
            	e.printStackTrace();
            } finally {
               	mdb.endTransaction();
           	}
           	
           	if(nres > 0) {
           		Log.d(TAG, "---ActivityCount Out of date, decrease 25%---");
           	}
            cursor.close();
            return nres > 0;
			
		} else {
			return false;
		} 
	}
	
	/**
	 * Subtracts point from the friend's score when the score is below 300. There is no floor, so
	 * 30 reduced by 50 stores -20. Returns false when the friend is unknown or the score is 300 or
	 * more.
	 */
	public boolean reduceActivityCount(String friendpin, int point) {
		SQLiteDatabase mdb = this.getDB();
		long nres = 0;
		if (mdb != null) {
			Log.d(TAG, "reduce ACTIVITY point:"+point);
			Cursor cursor = mdb.query(FRIENDLIST_TABLE_NAME, null, FRIENDPIN+ " = '"+friendpin+"'", null, null, null, null);
			cursor.moveToFirst();
			if(cursor.getCount() > 0) {
				
				int count = cursor.getInt(cursor.getColumnIndex(ACTIVITYCOUNT));
				Log.d(TAG, "reduce ACTIVITY Count:"+count);

				if(count < 300) {
					count = count - point;
					ContentValues cv = new ContentValues();
					Log.d(TAG, "reduced ACTIVITY Count:"+count);
		            cv.put(ACTIVITYCOUNT, count);
		        	nres = mdb.update(FRIENDLIST_TABLE_NAME, cv, FRIENDPIN+"='"+friendpin+"'", null); 
				}
			}
			
			Log.d(TAG, "reduce ACTIVITY point finish");
			cursor.close();
			return nres > 0;
		}

		return false;
	}
	
	/**
	 * With usealias above 0, the alias is stored and also becomes the friend's name in every
	 * category link. With 0 the flag is cleared, and setChildNameWithoutAlias puts the real name
	 * back in both places. The return reflects only the first friendlist update.
	 */
	public boolean setFriendAlias(String friendpin, String friendalias, int usealias) 
	{
		SQLiteDatabase mdb = this.getDB();
		int nres = 0;
		if(mdb != null){
			ContentValues cv = new ContentValues();
			if(usealias > 0) {
				cv.put(FRIENDALIAS, friendalias);
			}
            cv.put(USEALIAS, usealias);
            nres = mdb.update(FRIENDLIST_TABLE_NAME, cv, FRIENDPIN+"='"+friendpin+"'", null);
            cv.clear();
            if(usealias > 0) {
            	cv.put(FRIENDNAME, friendalias);
            	mdb.update(GROUP_CHILD_CONTACT_TABEL_NAME, cv, FRIENDPIN+"='"+friendpin+"'", null);
            } else {
            	setChildNameWithoutAlias(friendpin);
            }
         }

		return nres > 0;
	}
	/**
	 * Copies friendname into the pin's category links and into friendalias, then clears usealias.
	 * The pin must have a friendlist row, because the row is read right after moveToFirst without
	 * a count check. Returns true whenever the database is open.
	 */
	public boolean setChildNameWithoutAlias(String pin) 
	{
		SQLiteDatabase mdb = this.getDB();
		if (mdb == null) {
			return false;
		}
		Cursor cursorlapis = mdb.query(FRIENDLIST_TABLE_NAME, null, FRIENDPIN+ " = '"+pin+"'", null, null, null, null);
		int nNameIdx = cursorlapis.getColumnIndex(FRIENDNAME);
		cursorlapis.moveToFirst();
		ContentValues cv = new ContentValues();
		cv.put(FRIENDNAME, cursorlapis.getString(nNameIdx));
		mdb.update(GROUP_CHILD_CONTACT_TABEL_NAME, cv, FRIENDPIN+"='"+pin+"'", null);
		cv.clear();
		cv.put(FRIENDALIAS, cursorlapis.getString(nNameIdx));  //also adjust alias and usealias in friendlist
		cv.put(USEALIAS, 0);
		mdb.update(FRIENDLIST_TABLE_NAME, cv, FRIENDPIN+"='"+pin+"'", null);
		
		return true;
	}

	public boolean isHasUnreadMessages(String friendpin) {
		SQLiteDatabase mdb = this.getDB();
		boolean has = false;
		if (mdb != null) {
			// Unquoted SQL identifiers are case-insensitive in SQLite, so HAVEUNREAD matches the
			// haveunread column.
			Cursor cursor = mdb.rawQuery("SELECT "+FRIENDPIN+" FROM "+FRIENDLIST_TABLE_NAME+" WHERE "+FRIENDPIN+" = '"+friendpin+"' AND HAVEUNREAD != 0;", null);
			if (cursor.getCount() > 0) {
				has = true;
			}

			cursor.close();
		} 
		return has;
	}
	
	/**
	 * Cursor over the friend's full row, empty when the pin is unknown; the caller closes it.
	 */
	public Cursor getFriend(String friendPin) {
		SQLiteDatabase mdb = this.getDB();
		Cursor mCursor = null;
		
		if (mdb != null) {
	        String whereClause = FRIENDPIN+"='"+friendPin+"'";
	        mCursor = mdb.query(FRIENDLIST_TABLE_NAME, null, whereClause, null, null, null, null);
		}
		return mCursor;
	} 
	
	/**
	 * Friends that count as active: a score above 200 or either unread flag set. Blacklisted
	 * friends are included.
	 */
	public Cursor getActiveFriendChat() {
		SQLiteDatabase mdb = this.getDB();
		Cursor mCursor = null;
		
		if (mdb != null) {
	        String whereClause = ACTIVITYCOUNT+" > 200 OR "+HAVEUNREAD+" > 0 OR "+HAVEUNREADSTATCOMM+" > 0 ";
	        mCursor = mdb.query(FRIENDLIST_TABLE_NAME, null, whereClause, null, null, null, null);
		}
		return mCursor;
	}
	
	/**
	 * Lowers by 25 the score of every friend with no unread flag and a score between 1 and 300, in
	 * one transaction. Returns true whenever the database is open. Scores can go negative, so 10
	 * becomes -15.
	 */
	public boolean decreaseAllCountActivity() {
		SQLiteDatabase mdb = this.getDB();
		if (mdb != null) {
			Cursor cursor = mdb.query(FRIENDLIST_TABLE_NAME, null, HAVEUNREAD+ " <= 0 AND activitycount > 0", null, null, null, null);

         ContentValues cv = new ContentValues();
         int rowcount = cursor.getCount();
         
        	mdb.beginTransaction();

        	try {
         	for(int i = 0; i < rowcount; i++) {
         		cursor.moveToPosition(i);
		            int count = cursor.getInt(cursor.getColumnIndex(ACTIVITYCOUNT));
		            String pin = cursor.getString(cursor.getColumnIndex(FRIENDPIN));
		            if(count <= 300) {
		            	cv.put(ACTIVITYCOUNT, count-25);
		        		mdb.update(FRIENDLIST_TABLE_NAME, cv, FRIENDPIN+" ='"+pin+"'", null);
		            }
         	}   
         	mdb.setTransactionSuccessful();
         } catch(Exception e) {
         	e.printStackTrace();
         } finally {
         	mdb.endTransaction();
        	}
         
         cursor.close();
			
			
			return true;
		} else {
			return false;
		} 
	}
	
	/**
	 * Clears the unread status-comment flag and zeroes the like count on every friend row in one
	 * update.
	 */
	public boolean updateAllFriendStatCommUnread() {
		SQLiteDatabase mdb = this.getDB();
		if (mdb != null) {
			ContentValues cv = new ContentValues();
            cv.put(HAVEUNREADSTATCOMM, 0);
            cv.put(LIKESTATUS, 0);
            mdb.update(FRIENDLIST_TABLE_NAME, cv, null, null);
   		return true;
		} else {
			return false;
		}	
	}
	
	/**
	 * Clears only the unread status-comment flag, on every friend row.
	 */
	public boolean updateAllFriendStatCommRead() {
		SQLiteDatabase mdb = this.getDB();
		if (mdb != null) {
			ContentValues cv = new ContentValues();
            cv.put(HAVEUNREADSTATCOMM, 0);
            mdb.update(FRIENDLIST_TABLE_NAME, cv, null, null);
   		return true;
		} else {
			return false;
		}	
	}
	
	/**
	 * Clears the flag for one pin. Returns true whenever the database is open, even when no row
	 * matched.
	 */
	public boolean updateFriendStatCommRead(String pin) {
		SQLiteDatabase mdb = this.getDB();
		if (mdb != null) {
			ContentValues cv = new ContentValues();
            cv.put(HAVEUNREADSTATCOMM, 0);
            mdb.update(FRIENDLIST_TABLE_NAME, cv, FRIENDPIN+" ='"+pin+"'", null);
            return true;
		} else {
			return false;
		}	
	}
	
	/**
	 * Sets the friend's score back to 100 and clears the unread chat flag. Returns true whenever
	 * the database is open.
	 */
	public boolean resetChatActivity(String pin) {
		SQLiteDatabase mdb = this.getDB();
		if (mdb != null) {
			ContentValues cv = new ContentValues();
            cv.put(ACTIVITYCOUNT, 100);
            cv.put(HAVEUNREAD, 0);
            mdb.update(FRIENDLIST_TABLE_NAME, cv, FRIENDPIN+" ='"+pin+"'", null);
            return true;
		} else {
			return false;
		}	
	}
	
	public boolean isPinAFriend(String pin) {
		boolean isfriend = false;
		SQLiteDatabase mdb = this.getDB();
		// A null or empty pin returns false without running a query.
		if (mdb != null && pin != null && !pin.equals("")) {
			String QUERY = "SELECT "+FRIENDPIN+" FROM "+FRIENDLIST_TABLE_NAME+" WHERE "+FRIENDPIN+" = '"+pin+"';";
			Cursor cursor = mdb.rawQuery(QUERY, null);
			if (cursor.getCount() > 0) {
				isfriend = true;
			} else {
				isfriend = false;
			}

			cursor.close();
		} 

		return isfriend;
	}
	
	public boolean isSenderAFriend(CatfishMessageObject cmo) {
		boolean isfriend = false;
		SQLiteDatabase mdb = this.getDB();
		if (mdb != null) {
			// The sender pin is a bound argument, so it needs no quoting.
			String QUERY = "SELECT "+FRIENDPIN+" FROM "+FRIENDLIST_TABLE_NAME+" WHERE "+FRIENDPIN+" = ?;";
			Cursor cursor = mdb.rawQuery(QUERY, new String[] {String.valueOf(cmo.senderpin)});
			if (cursor.getCount() > 0) {
				isfriend = true;
			} else {
				isfriend = false;
			}

			cursor.close();
		} 

		return isfriend;
	}
	
	public boolean isRecipientAFriend(CatfishMessageObject cmo) {
		boolean isfriend = false;
		SQLiteDatabase mdb = this.getDB();
		if (mdb != null) {
			// Matches either the pin uppercased or the nic username lowercased. Both use
			// Locale.US, so device locale rules such as the Turkish dotted i do not change the
			// text. For example, recipient aB12 matches friendpin AB12 or nic_username ab12.
			String QUERY = "SELECT "+FRIENDPIN+" FROM "+FRIENDLIST_TABLE_NAME+" WHERE "+FRIENDPIN+" = '"+cmo.recipient.toUpperCase(Locale.US)+"' OR "+NIC_USERNAME+" = '"+cmo.recipient.toLowerCase(Locale.US)+"';";
			Cursor cursor = mdb.rawQuery(QUERY, null);
			if (cursor.getCount() > 0) {
				isfriend = true;
			} else {
				isfriend = false;
			}

			cursor.close();
		} 

		return isfriend;
	}
	
	public boolean isRecipientAPaytrenFriend(CatfishMessageObject cmo) {
		boolean isfriend = false;
		SQLiteDatabase mdb = this.getDB();
		if (mdb != null) {
			// Exact match of cmo.recipient against the pin, with no case folding and no username
			// fallback.
			String QUERY = "SELECT "+FRIENDPIN+" FROM "+FRIENDLIST_TABLE_NAME+" WHERE "+FRIENDPIN+" = '"+cmo.recipient+"';";
			Cursor cursor = mdb.rawQuery(QUERY, null);
			if (cursor.getCount() > 0) {
				isfriend = true;
			} else {
				isfriend = false;
			}

			cursor.close();
		} 

		return isfriend;
	}
	
	/**
	 * Returns a cursor over the friend's row, empty when the pin is not in friendlist; the caller
	 * must close it.
	 */
	public Cursor isThisOurFriend(String userpin) {
		Cursor mCursor = null;
		SQLiteDatabase mdb = this.getDB();
		if (mdb != null) {
			String whereClause = FRIENDPIN+ " ='"+userpin+"'";
			mCursor = mdb.query(FRIENDLIST_TABLE_NAME, null, whereClause, null, null, null, null);
		}
		
		return mCursor;
	}
	
	/**
	 * Builds an OR chain with one equality per pin and returns only the pin and name columns. For
	 * [A, B] the selection is (friendpin = 'A') OR (friendpin = 'B').
	 */
	public Cursor getContactInfoList(String[] contactpins) {
		Cursor mCursor = null;
		SQLiteDatabase mdb = this.getDB();
		if (mdb != null) {
			String selection = "";
			String columns[] = {FRIENDPIN, FRIENDNAME};
			int i = 0;
			for(String pin:contactpins) {
				if(i == 0) {
					selection = selection + "("+FRIENDPIN + " = '"+pin+"')";
				} else {
					selection = selection + " OR (" +FRIENDPIN + " = '"+pin+"')";
				}
				i++;
			}
			// An empty array would leave the selection blank, and query treats a blank selection
			// as no WHERE, which returns every row. The selection therefore becomes 0, which
			// SQLite evaluates as false, giving an empty cursor.
			if(i == 0) selection = "0";
			Log.d(TAG, "SELECTIONS = "+selection);
			mCursor = mdb.query(FRIENDLIST_TABLE_NAME, columns, selection, null, null, null, null);
		}
		
		return mCursor;
	}
	
	
	
	/**
	 * Counts friends by loading every friendlist row into a cursor; blacklisted friends are
	 * included.
	 */
	public int getFriendCount() {
		int count = 0;
		SQLiteDatabase mdb = this.getDB();
		if (mdb != null) {
			Cursor mCursor = mdb.query(FRIENDLIST_TABLE_NAME, null, null, null, null, null, null);
			count = mCursor.getCount();
			mCursor.close();
		}
		return count;
	}
	
	/**
	 * Returns statusseq for the pin, or 0 when the pin is unknown.
	 */
	public long getFriendStatusSequence(String friendpin) {
		SQLiteDatabase mdb = this.getDB();
		long statusSeq = 0;
		if (mdb != null) {
			String QUERY = "SELECT "+STATUSSEQ+" FROM "+FRIENDLIST_TABLE_NAME+" WHERE "+FRIENDPIN+" = '"+friendpin+"';";
			Cursor cursor = mdb.rawQuery(QUERY, null);
			if (cursor.getCount() <= 0) {
				cursor.close();
			} else {
				cursor.moveToFirst();
				int statusseqidx = cursor.getColumnIndex(STATUSSEQ);
				statusSeq = cursor.getLong(statusseqidx);
				cursor.close();
			}
		} 

		return statusSeq;
	}
	
	/**
	 * Applies a profile message from a known friend. Name, status and status sequence are always
	 * written, the alias only when the user has not set one, and an activity score of at least 150
	 * only when categories exist. Returns false for senders not in friendlist.
	 */
	public boolean updateFriendProfile(CatfishMessageObject cmo) {
		if (!this.isSenderAFriend(cmo)) return false;
		Log.d(TAG, ">>> updateFriendProfile:"+cmo.senderpin);
		SQLiteDatabase mdb = this.getDB();
		if (mdb == null) {
			return false;
		}
		int nres = 0;
		ContentValues cv = new ContentValues();
	    cv.put(FRIENDNAME, cmo.username);
	    
	    // Without a user-set alias, the alias follows the new name and the category links show it
	    // too. USEALIAS false is stored as 0.
	    if(!isUseAlias(cmo.senderpin)) {
	    	cv.put(FRIENDALIAS, cmo.username);
	    	cv.put(USEALIAS, false);
	    	ContentValues cvname = new ContentValues();
	    	cvname.put(FRIENDNAME, cmo.username);
	    	mdb.update(GROUP_CHILD_CONTACT_TABEL_NAME, cvname, FRIENDPIN+ "='"+cmo.senderpin+"'", null);
	    	cvname.clear();
	    }

	    // Floor of 150: a stored score of 90 becomes 150, while 220 stays 220.
	    int countInput = 150;
	    int count = 0;
	    Cursor mCursor = mdb.query(FRIENDLIST_TABLE_NAME, null, FRIENDPIN+ " = '"+cmo.senderpin+"'", null, null, null, null);
		mCursor.moveToFirst();
		if(mCursor.getCount() > 0) {
			
			count = mCursor.getInt(mCursor.getColumnIndex(ACTIVITYCOUNT));
			if(count > countInput) {
				countInput = count;
			}
		}
		Log.d(TAG, "count point:"+countInput);
		
		mCursor.close();

	    cv.put(STATUS, cmo.userstatus);
	    cv.put(STATUSSEQ, cmo.object_sequence);
	    // The score is written only while group_contact holds at least one category.
	    if(!this.isGroupFriendTabelEmpty()){
	    	cv.put(ACTIVITYCOUNT, countInput);
	    }

	    nres = mdb.update(FRIENDLIST_TABLE_NAME, cv, FRIENDPIN+ "='"+cmo.senderpin+"'", null);

		return nres > 0;
	}
	
	/**
	 * Variant with a fixed score of 150 whenever categories exist, even over a higher stored
	 * score. The caller chooses whether to keep the alias, and category link names are not
	 * touched.
	 */
	public boolean updateFriendProfile(CatfishMessageObject cmo, boolean keepalias) {
		if (!this.isSenderAFriend(cmo)) return false;
		
		SQLiteDatabase mdb = this.getDB();
		if (mdb == null) {
			return false;
		}
		int nres = 0;
		ContentValues cv = new ContentValues();
	    cv.put(FRIENDNAME, cmo.username);
	    if(!keepalias) {
		    cv.put(FRIENDALIAS, cmo.username);
		    cv.put(USEALIAS, false);
	    }
	    cv.put(STATUS, cmo.userstatus);
	    cv.put(STATUSSEQ, cmo.object_sequence);
	    if(!this.isGroupFriendTabelEmpty()){
	    	cv.put(ACTIVITYCOUNT, 150);
	    }

	    nres = mdb.update(FRIENDLIST_TABLE_NAME, cv, FRIENDPIN+ "='"+cmo.senderpin+"'", null);

		return nres > 0;
	}

	/**
	 * Cursor over just the name column of every friend.
	 */
	public Cursor getAllFriendName() {
		SQLiteDatabase mdb = this.getDB();
		Cursor cursor = null;
		if (mdb != null) {
			String QUERY = "SELECT "+FRIENDNAME+" FROM "+FRIENDLIST_TABLE_NAME+";";
			cursor = mdb.rawQuery(QUERY, null);
		}

		return cursor;
	}
	
	/**
	 * Returns friendname for the pin, or null when the pin is unknown.
	 */
	public String getFriendname(String friendpin) {
		SQLiteDatabase mdb = this.getDB();
		String friendName = null;
		if (mdb != null) {
			String QUERY = "SELECT "+FRIENDNAME+" FROM "+FRIENDLIST_TABLE_NAME+" WHERE "+FRIENDPIN+" = '"+friendpin+"';";
			Cursor cursor = mdb.rawQuery(QUERY, null);
			if (cursor.getCount() <= 0) {
				cursor.close();
			} else {
				cursor.moveToFirst();
				int nameidx = cursor.getColumnIndex(FRIENDNAME);
				friendName = cursor.getString(nameidx);
				cursor.close();
			}
		} 

		return friendName;
	}
	
	/**
	 * Returns friendalias for the pin. A row whose alias is NULL still counts as found and yields
	 * null. The fallback query on friendname runs only when no row has that pin, so it finds
	 * nothing either.
	 */
	public String getFriendAlias(String friendpin) {
		SQLiteDatabase mdb = this.getDB();
		String alias = null;
		if (mdb != null) {
			String QUERY = "SELECT "+FRIENDALIAS+" FROM "+FRIENDLIST_TABLE_NAME+" WHERE "+FRIENDPIN+" = '"+friendpin+"';";
			Cursor cursor = mdb.rawQuery(QUERY, null);
			if (cursor.getCount() <= 0) {
				cursor.close();
				QUERY = "SELECT "+FRIENDNAME+" FROM "+FRIENDLIST_TABLE_NAME+" WHERE "+FRIENDPIN+" = '"+friendpin+"';";
				cursor = mdb.rawQuery(QUERY, null);
				if (cursor.getCount() <= 0) {
					cursor.close();
				} else {
					cursor.moveToFirst();
					int nameidx = cursor.getColumnIndex(FRIENDNAME);
					alias = cursor.getString(nameidx);
					cursor.close();
				}
			} else {
				cursor.moveToFirst();
				int nameidx = cursor.getColumnIndex(FRIENDALIAS);
				alias = cursor.getString(nameidx);
				cursor.close();
			}
		} 

		return alias;
	}
	
	/**
	 * Returns the status text for the pin, or null when the pin is unknown.
	 */
	public String getFriendStatus(String friendpin) {
		SQLiteDatabase mdb = this.getDB();
		String status = null;
		if (mdb != null) {
			String QUERY = "SELECT "+STATUS+" FROM "+FRIENDLIST_TABLE_NAME+" WHERE "+FRIENDPIN+" = '"+friendpin+"';";
			Cursor cursor = mdb.rawQuery(QUERY, null);
			if (cursor.getCount() <= 0) {
				cursor.close();
			} else {
				cursor.moveToFirst();
				int statusidx = cursor.getColumnIndex(STATUS);
				status = cursor.getString(statusidx);
				cursor.close();
			}
		} 

		return status;
	}
	
	/**
	 * Stores the friend's latest activity text with a timestamp that only moves forward. Senders
	 * not in friendlist return false, and the insert branch runs only when the query then finds no
	 * row for the pin.
	 */
	public boolean updateFriendUserActivity(CatfishMessageObject cmo) {
		if (!this.isSenderAFriend(cmo)) return false;
		long nres = 0;
		SQLiteDatabase mdb = this.getDB();
		if (mdb == null) {
			return false;
		} else {
			
			Cursor cursor = mdb.query(FRIENDLIST_TABLE_NAME, null, FRIENDPIN+"='"+cmo.senderpin+"'", null, null, null, null);
			ContentValues cv = new ContentValues();
            cv.put(USERACTIVITY, cmo.message);
            
            if(cursor.getCount() <= 0) {
            	cv.put(USERACTIVITY_TIMESTAMP, System.currentTimeMillis());
            	nres = mdb.insert(FRIENDLIST_TABLE_NAME, null, cv);
            } else {
            	cursor.moveToFirst();
            	long dbTimestamp = cursor.getLong(cursor.getColumnIndex(USERACTIVITY_TIMESTAMP));
            	long currentTimestamp = System.currentTimeMillis();
            	// Keeps timestamps strictly increasing per friend, even if the clock goes back or
            	// two updates land in one millisecond. With 1000 stored and a current time of 900
            	// it writes 1001; with a current time of 1500 it writes 1500.
            	if(dbTimestamp < currentTimestamp) {
            		cv.put(USERACTIVITY_TIMESTAMP, currentTimestamp);
            	}else {
            		currentTimestamp = dbTimestamp + 1;
            		cv.put(USERACTIVITY_TIMESTAMP, currentTimestamp);
            	}
            	
            	nres = mdb.update(FRIENDLIST_TABLE_NAME, cv, FRIENDPIN+"='"+cmo.senderpin+"'", null);
            }
            
            cursor.close();
			return nres > 0;
		}
	}
	
	//get useAlias -- usealias
		public boolean isUseAlias(String userPin) {
			// True only when the friend exists and usealias is above 0. Unknown pins and an
			// unavailable database give false.
			SQLiteDatabase mdb = this.getDB();
			boolean useAlias = false;
			if (mdb == null) {
				return false;
			} else {
				Cursor cursor = mdb.query(FRIENDLIST_TABLE_NAME, null, FRIENDPIN+"='"+userPin+"'", null, null, null, null);
				int usealias = 0;
				if(cursor.getCount() > 0) {
					cursor.moveToFirst();
					usealias = cursor.getInt(cursor.getColumnIndex(USEALIAS));
				}
				
				cursor.close();
				useAlias  = usealias > 0;
				return useAlias;
			}
		}
	
	/**
	 * Renames a known friend to the text in cmo.message. The alias and category link names follow
	 * only when usealias is 0 or less. PoolDataStorage receives the same message so its copy of
	 * the name changes too.
	 */
	public boolean updateFriendName(CatfishMessageObject cmo) {
		if (!this.isSenderAFriend(cmo)) return false;
		
		int nres = 0;
		SQLiteDatabase mdb = this.getDB();
		if (mdb != null) {
			
			Cursor cursor = mdb.query(FRIENDLIST_TABLE_NAME, null, FRIENDPIN+"='"+cmo.senderpin+"'", null, null, null, null);
			cursor.moveToFirst();
			// The row is read without a count check; the isSenderAFriend test above is what makes
			// it exist.
			int useAlias = cursor.getInt(cursor.getColumnIndex(USEALIAS));
			cursor.close();
			
			ContentValues cv = new ContentValues();
	        cv.put(FRIENDNAME,cmo.message);
	        if(useAlias <= 0) {
	        	cv.put(FRIENDALIAS, cmo.message);
	        }
	    	nres = mdb.update(FRIENDLIST_TABLE_NAME, cv, FRIENDPIN+ "='"+cmo.senderpin+"'", null);
	    	
	    	pds = new PoolDataStorage(mContext);
	    	pds.updateFriendName(cmo);
	    	
	    	if(useAlias <= 0) {
		    	cv.clear();
	        	cv.put(FRIENDNAME, cmo.message);
	        	mdb.update(GROUP_CHILD_CONTACT_TABEL_NAME, cv, FRIENDPIN+ "='"+cmo.senderpin+"'", null);
	    	}
			return nres > 0;
		}else {
			return false;
		}
	}
	
	/**
	 * New status text and sequence reset both like fields, since the stored likes belong to the
	 * previous status.
	 */
	public boolean updateFriendStatus(CatfishMessageObject cmo) {
		if (!this.isSenderAFriend(cmo)) return false;
		Log.d(TAG, ">>> updateFriendStatus:"+cmo.senderpin);
		SQLiteDatabase mdb = this.getDB();
		if (mdb == null) {
			return false;
		}
		int nres = 0;
		ContentValues cv = new ContentValues();
        cv.put(STATUS,cmo.message);
        cv.put(STATUSSEQ, cmo.object_sequence);
        cv.put(MELIKETHIS, 0);
        cv.put(LIKESTATUS, 0);
    	nres = mdb.update(FRIENDLIST_TABLE_NAME, cv, FRIENDPIN+ "='"+cmo.senderpin+"'", null);
		
		return nres > 0;
	}
	
	/**
	 * Updates statusseq only for pins already in friendlist.
	 */
	public boolean updateFriendStatusSeq(String friendpin, long seq) {
		if (!this.isPinAFriend(friendpin)) return false;
		int nres = 0;
		SQLiteDatabase mdb = this.getDB();
		if (mdb != null) {
	        ContentValues cv = new ContentValues();
        	cv.put(STATUSSEQ, seq);
	    	nres = mdb.update(FRIENDLIST_TABLE_NAME, cv, FRIENDPIN+ "='"+friendpin+"'", null);
		}
		
		return nres > 0;
	}
	
	/**
	 * Builds category data from scratch. It inserts a category named by the fizz string resource
	 * with the current friend count, deletes every existing link, and links each friend once to
	 * category 1 under its alias. The link inserts share one transaction, and the method returns
	 * true even when it fails.
	 */
	public boolean createFizzGroupContact() {

		SQLiteDatabase mdb = this.getDB();
		if (mdb == null) {
			return false;
		}
		Cursor cursor = mdb.query(FRIENDLIST_TABLE_NAME, null, null, null, null, null, null);
		ContentValues cv = new ContentValues();
		cv.put(GROUPCONTACTNAME, mContext.getString(R.string.fizz));
		cv.put(GROUPFRIENDCOUNT, cursor.getCount());
		// This insert runs outside the transaction below, so it stays if the link inserts roll
		// back; the fail branch then deletes it along with every other category.
		mdb.insert(GROUP_CONTACT_TABEL_NAME, null, cv);
		cv.clear();
		
		mdb.delete(GROUP_CHILD_CONTACT_TABEL_NAME,null,null); // delete previous categories
		
		int idx;
		ContentValues cvchild = new ContentValues();
	    long nres;
	    boolean fail = false;

		idx = 0;
	    ArrayList<String> cekPin = new ArrayList<String>();
	    mdb.beginTransaction();
	    try {
		    while (idx < cursor.getCount()) {
		    	cursor.moveToPosition(idx);
		    	int nNameIdx = cursor.getColumnIndex(FRIENDALIAS);
		    	int nPinIdx = cursor.getColumnIndex(FRIENDPIN);
		    	cvchild = new ContentValues();
		    	// Links point at category 1, so this relies on the category inserted above getting
		    	// _id 1. SQLite gives rowid 1 to the first row of an empty table.
		    	cvchild.put(GROUPCONTACTID, 1);
		    	cvchild.put(FRIENDPIN, cursor.getString(nPinIdx));
		    	cvchild.put(FRIENDNAME, cursor.getString(nNameIdx));
		        Log.d(TAG, "-- name: "+ cursor.getString(nNameIdx));                       
		        
		        nres = 0;
		        // cekPin skips a pin that is already linked. A skipped pin leaves nres at 0 and is
		        // logged like a failed insert.
		        if(!cekPin.contains(cursor.getString(nPinIdx))){
		        	nres = mdb.insert(GROUP_CHILD_CONTACT_TABEL_NAME, null, cvchild);
		        } 
		        if (nres <= 0) {
		            Log.d(TAG, "Failed to add friend "+cursor.getString(nPinIdx)+" to category");
		        } else {
		        	cekPin.add(cursor.getString(nPinIdx));
		        }

		        idx += 1;
		    }
		    mdb.setTransactionSuccessful();
	    } catch(Exception e) {
	    	e.printStackTrace();
	    	fail = true;
	    } finally {
	    	mdb.endTransaction();
	    }
	    
	    // On an exception every category row is deleted, not just the new one, and a toast is
	    // shown; Toast.makeText needs a thread with a Looper.
	    if (fail) {
	    	mdb.delete(GROUP_CONTACT_TABEL_NAME,null,null);
	    	Toast.makeText(mContext, "Fail to create Contact Category, Try Againt", Toast.LENGTH_SHORT).show();
	    }
	    cv.clear();
		cursor.close();
		cekPin.clear();
		return true;
	}
	
	/**
	 * Brings category links back in line with friendlist inside one transaction. It drops links to
	 * pins that are no longer friends and links unlinked friends to category 1. It then copies
	 * each friend's alias into its link names and rewrites each category's count from its links.
	 * On success the rebuild flag is cleared and a toast is shown; the method always returns true.
	 */
	public boolean refreshContactCategory() {
		SQLiteDatabase mdb = this.getDB();
		if (mdb == null) {
			return false;
		}
		boolean fail = false;
		mdb.beginTransaction();
	    try {
		    // This join keeps every friendlist row, so the subquery yields every friend pin, and
		    // the delete removes links whose pin is no longer a friend.
		    String query = "select friendlist.friendpin from friendlist LEFT OUTER JOIN groupfriend_contact on groupfriend_contact.friendpin = friendlist.friendpin";
		    
		    mdb.delete(GROUP_CHILD_CONTACT_TABEL_NAME, FRIENDPIN +" not in (" +query +")", null);
		    ContentValues cvchild = new ContentValues();
		    // The delete above must come first. For a link without a friend this subquery yields
		    // NULL, and a NULL in a NOT IN list makes the test unknown for every row, so nothing
		    // would be inserted.
		    query = "select 1,"+FRIENDPIN +"," +FRIENDALIAS+" from "+FRIENDLIST_TABLE_NAME+" where friendpin not in (select friendlist.friendpin from groupfriend_contact LEFT OUTER JOIN friendlist on groupfriend_contact.friendpin=friendlist.friendpin)";
		    
		    Cursor cursor = mdb.rawQuery(query, null);
		    int npinIdx = cursor.getColumnIndex(FRIENDPIN);
		    int nAliasIndex = cursor.getColumnIndex(FRIENDALIAS);
		    Log.d(TAG, "insert new record sejumlah:"+cursor.getCount()+" karena ada di friendlist tp tidak ada di groupcontactchild");
		    int rowcount = cursor.getCount();
		    
			for (int i = 0; i < rowcount; i++) {
		    	cursor.moveToPosition(i);
		    	Log.d(TAG, "insert new record:"+FRIENDPIN);
		    	// New links get only category 1 and the pin; the loop below fills in their names.
		    	cvchild.put(GROUPCONTACTID, 1);
		    	cvchild.put(FRIENDPIN, cursor.getString(npinIdx));
		    	
		    	mdb.insert(GROUP_CHILD_CONTACT_TABEL_NAME, null, cvchild);
		    	cvchild.clear();
			}
			cursor.close();
			
			 // Copies every friend's alias into the name of all of that friend's links, in every
			 // category.
			 cursor = mdb.query(FRIENDLIST_TABLE_NAME, null, null, null, null, null, null);
			 int npinIndex = cursor.getColumnIndex(FRIENDPIN);
			 nAliasIndex = cursor.getColumnIndex(FRIENDALIAS);
			 rowcount = cursor.getCount();
			 for (int i = 0; i < rowcount; i++) {
			    	cursor.moveToPosition(i);
			    	cvchild.put(FRIENDNAME, cursor.getString(nAliasIndex));
			    	mdb.update(GROUP_CHILD_CONTACT_TABEL_NAME, cvchild, FRIENDPIN+ " = '"+cursor.getString(npinIndex)+"'", null);
			    	
			    	cvchild.clear();
			 }
			cursor.close();
			
			// Counts links per category id. Categories with no links are missing from the result
			// and keep their stored count.
			cursor = mdb.rawQuery("SELECT "+GROUPCONTACTID+", count("+FRIENDPIN +") jumlah FROM "+GROUP_CHILD_CONTACT_TABEL_NAME+ " group by "+GROUPCONTACTID, null);
			int ncountIdx = cursor.getColumnIndex("jumlah");
			int nidIdx = cursor.getColumnIndex(GROUPCONTACTID);
		    rowcount = cursor.getCount();
		    
			for (int i = 0; i < rowcount; i++ ) {
		    	cursor.moveToPosition(i);
		    	cvchild.put(GROUPFRIENDCOUNT, cursor.getInt(ncountIdx));
		    	int idxrow = mdb.update(GROUP_CONTACT_TABEL_NAME, cvchild, " _id = "+ cursor.getInt(nidIdx), null);
		    	cvchild.clear();
		    }
			cursor.close();
			mdb.setTransactionSuccessful();
			// Sets category 1's count to the number of friends rather than the number of its
			// links.
			refreshCategoryFizz();
	    } catch(Exception e) {
	    	e.printStackTrace();
	    	fail = true;
	    } finally {
	    	 mdb.endTransaction();
	    }
	    if(!fail) {
	    	// commit writes the removal synchronously, so the flag is gone before the toast
	    	// appears.
	    	SharedPreferences mSharedPrefs = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	        mSharedPrefs.edit().remove(REBUILD_CATEGORY).commit(); 
	        
			Toast.makeText(this.mContext, R.string.rebuild_alert_finish, Toast.LENGTH_LONG).show();
	    } else {
	    	Log.d(TAG, "--REBUILD CONTACT CATEGORI FAIL--");
	    }
	    

		return true;
	}
	
	/**
	 * Sets the unread status-comment flag and writes lastactivity when it is non-zero. It then
	 * lowers the owner's score by 50 through reduceActivityCount, which only changes scores below
	 * 300.
	 */
	public boolean setUnReadStatCommStatus(String ownerpin, int status, long lastactivity) {
		SQLiteDatabase mdb = this.getDB();
		int nres = 0;
		if (mdb != null) {
			ContentValues cv = new ContentValues();
            cv.put(HAVEUNREADSTATCOMM, status);
            
            Log.d(TAG, "setUnReadStatCommStatus");
            if(lastactivity != 0) {
            	cv.put(LASTACTIVITY, lastactivity);
            }
           
        	nres = mdb.update(FRIENDLIST_TABLE_NAME, cv, FRIENDPIN+"='"+ownerpin+"'", null);
        	
        	this.reduceActivityCount(ownerpin,50);
		}
	        
		return nres > 0;
	}
	
	/**
	 * True when group_contact has no rows, meaning no category exists. Also returns false when the
	 * database is unavailable.
	 */
	public boolean isGroupFriendTabelEmpty() {
		SQLiteDatabase mdb = this.getDB();
		if (mdb == null) {
			return false;
		}
		boolean empty = false;
		Cursor cursor = mdb.query(GROUP_CONTACT_TABEL_NAME, null, null, null, null, null, null);
		if (cursor.getCount() <= 0) {
			empty = true;
		} else {
			empty = false;
		}
		cursor.close();
		return empty;
	} 
	
	/**
	 * With parent true, returns every category. Otherwise returns the links of category id, sorted
	 * by name ignoring ASCII case. id goes into the SQL unquoted, so it has to be numeric text.
	 */
	public Cursor getGroupContact(boolean parent, String id) {
		Cursor mCursor = null;
		SQLiteDatabase mdb = this.getDB();
		
		if (mdb != null) {
			if(parent) {
				String whereClause = null;
				mCursor = mdb.query(GROUP_CONTACT_TABEL_NAME, null, whereClause, null, null, null, null);
			} else {
				
				Log.d(TAG, "idnya:"+id);
		        String selection = GROUPCONTACTID+ " = "+id;
		        mCursor = mdb.query(GROUP_CHILD_CONTACT_TABEL_NAME, null, selection, null, null, null, FRIENDNAME+" COLLATE NOCASE ASC ");
			}
		}
		
		return mCursor;
	}
	/**
	 * Cursor over every category link of the pin, one row per category it belongs to.
	 */
	public Cursor getUserCategories(String friendpin) {
		Cursor mCursor = null;
		SQLiteDatabase mdb = this.getDB();
		
		if (mdb != null) {
			String selection = FRIENDPIN+ " ='"+friendpin+"'";
	        mCursor = mdb.query(GROUP_CHILD_CONTACT_TABEL_NAME, null, selection, null, null, null, null);
		}
		
		return mCursor;
	}
	
	/**
	 * Links of one category whose name contains mlike, bound as a LIKE argument with % on both
	 * sides and sorted by name ignoring ASCII case.
	 */
	public Cursor getGroupContactLike(String id, String mlike) {
		Cursor mCursor = null;
		SQLiteDatabase mdb = this.getDB();
		
		if (mdb != null) {
			Log.d(TAG, "idnya:"+id+" and like:"+ mlike+"@");
	        String selection = GROUPCONTACTID+ " = "+id +" AND "+FRIENDNAME+ " LIKE ?";
	        mCursor = mdb.query(GROUP_CHILD_CONTACT_TABEL_NAME, null, selection, new String[] {"%"+mlike+"%"}, null, null, FRIENDNAME+" COLLATE NOCASE ASC ");
	        Log.d(TAG, "jumlah count di cursor"+mCursor.getCount());

		}
		
		return mCursor;
	}
	
	
	/**
	 * Largest _id in groupfriend_contact, the link table, read through the _id alias of MAX(_id).
	 * On an empty table MAX yields a single NULL row.
	 */
	public int getLastGroupId() {
		SQLiteDatabase mdb = this.getDB();
		Cursor mCursor = mdb.query(GROUP_CHILD_CONTACT_TABEL_NAME, new String[] {"MAX(_id) AS _id"}, null, null, null, null, null);
		mCursor.moveToFirst();
		
		int lastId = mCursor.getInt(mCursor.getColumnIndex("_id"));
		mCursor.close();
		return lastId;
	}
	/**
	 * With add true, inserts a new category named name; otherwise renames the category whose _id
	 * is id. True when a row was inserted or changed.
	 */
	public boolean addNewContactCategory(String name, boolean add, String id) {
		SQLiteDatabase mdb = this.getDB();
		long nres = 0;
		if (mdb != null) {
	        ContentValues cv = new ContentValues();
	        cv.put(GROUPCONTACTNAME, name);
	        if(add) {
	        	nres = mdb.insert(GROUP_CONTACT_TABEL_NAME, null, cv);
	        } else {
	        	nres = mdb.update(GROUP_CONTACT_TABEL_NAME, cv, " _id ='"+id+"'", null );
	        }
	        cv.clear();
		}
		
		return nres > 0;
	}
	
	/**
	 * Removes the pin from one category, lowers that category's stored count by one, then recounts
	 * category 1 from friendlist. Returns the category id passed in. The category row must exist,
	 * because its count is read right after moveToFirst.
	 */
	public int deleteFriendFromCategory(int categoryid, String friendpin) {
		SQLiteDatabase mdb = this.getDB();
		int nres = mdb.delete(GROUP_CHILD_CONTACT_TABEL_NAME,  FRIENDPIN +" ='"+friendpin+"' AND "+ GROUPCONTACTID +" ='"+categoryid+"'", null);
		ContentValues cv = new ContentValues();
		Cursor cursorCount = mdb.query(GROUP_CONTACT_TABEL_NAME, null, "_id = '"+(categoryid)+"'", null, null, null, null);
        cursorCount.moveToFirst();
		
		cv.put(GROUPFRIENDCOUNT, cursorCount.getInt(cursorCount.getColumnIndex(GROUPFRIENDCOUNT))-1);
		mdb.update(GROUP_CONTACT_TABEL_NAME, cv, " _id ='"+categoryid+"'", null);
		cv.clear();
		
		cursorCount.close();
		refreshCategoryFizz();
		return categoryid;
	}
	
	/**
	 * Removes one link by its own _id and lowers its category's stored count by one. It then
	 * recounts category 1 and returns the category id the link had.
	 */
	public int deleteFriendFromCategory(int idtabel) {
		SQLiteDatabase mdb = this.getDB();
		Log.d(TAG, "id tabel"+idtabel);
		Cursor cursor = mdb.query(GROUP_CHILD_CONTACT_TABEL_NAME, null, " _id ='"+idtabel+"'", null, null, null,null);
		cursor.moveToFirst();
		int oldId = cursor.getInt(cursor.getColumnIndex(GROUPCONTACTID));
		cursor.getString(cursor.getColumnIndex(FRIENDPIN));
		int nres = mdb.delete(GROUP_CHILD_CONTACT_TABEL_NAME,  " _id ='"+ idtabel +"'", null);
		ContentValues cv = new ContentValues();
		Cursor cursorCount = mdb.query(GROUP_CONTACT_TABEL_NAME, null, "_id = '"+(oldId)+"'", null, null, null, null);
        cursorCount.moveToFirst();
		
		cv.put(GROUPFRIENDCOUNT, cursorCount.getInt(cursorCount.getColumnIndex(GROUPFRIENDCOUNT))-1);
		mdb.update(GROUP_CONTACT_TABEL_NAME, cv, " _id ='"+oldId+"'", null);
		cv.clear();
		
		cursorCount.close();
		cursor.close();
		refreshCategoryFizz();
		return oldId;
	}
	/**
	 * Moves the pin's first link from its current category to idGroupDes and returns the old
	 * category id, or -99 when the pin is already in the destination. For example, moving out of
	 * category 3 with 5 links into category 7 with 2 stores 4 for category 3 and 3 for category 7.
	 */
	public int moveToCategory(int idGroupDes, int idtabel, String friendPin) {
		SQLiteDatabase mdb = this.getDB();
		Cursor cursor = mdb.query(GROUP_CHILD_CONTACT_TABEL_NAME, null, FRIENDPIN +" = '"+friendPin+"' " , null, null, null, null);
		cursor.moveToFirst();
		int oldId =  cursor.getInt(cursor.getColumnIndex(GROUPCONTACTID));
		
		Cursor cekCursor = mdb.query(GROUP_CHILD_CONTACT_TABEL_NAME, null, FRIENDPIN +" ='"+friendPin+"' AND "+ GROUPCONTACTID +" ='"+idGroupDes+"'", null, null, null, null);
		// -99 marks an already-present link, and nothing is changed in that case.
		if(cekCursor.getCount() != 0) {
			oldId = -99;
		} else {
			ContentValues cv = new ContentValues();
			 
			Cursor cursorCount = mdb.rawQuery("SELECT COUNT(*) num FROM "+ GROUP_CHILD_CONTACT_TABEL_NAME + " WHERE "+ GROUPCONTACTID +" ='"+oldId+"'", null);
	        cursorCount.moveToFirst();
	       
			
	        // COUNT(*) is taken before the move, so the old category's new count is that number
	        // minus one.
	        int oldCount = cursorCount.getInt(cursorCount.getColumnIndex("num"));
	        Log.d(TAG, "Jumlah child pada id:"+oldId+" sebelum dikurangi ="+oldCount+" SELECT COUNT(*) FROM "+ GROUP_CHILD_CONTACT_TABEL_NAME + " WHERE "+ GROUPCONTACTID +" ='"+oldId+"'");
	       
			cv.put(GROUPFRIENDCOUNT, oldCount-1);
			mdb.update(GROUP_CONTACT_TABEL_NAME, cv, " _id ='"+oldId+"'", null);
			cv.clear();
			
			cv.put(GROUPCONTACTID, idGroupDes);
			// Only the link in the old category moves, so other categories the pin belongs to keep
			// their links.
			mdb.update(GROUP_CHILD_CONTACT_TABEL_NAME, cv,  FRIENDPIN +" = '"+friendPin+"' AND "+ GROUPCONTACTID +" ='"+oldId+"'" , null);
			cv.clear();
			
			cursorCount.close();
			// The destination count is recounted after the move rather than incremented.
			cursorCount = mdb.rawQuery("SELECT COUNT(*) num FROM "+ GROUP_CHILD_CONTACT_TABEL_NAME + " WHERE "+ GROUPCONTACTID +" ='"+idGroupDes+"'", null);
	        cursorCount.moveToFirst();
			 int newCount = cursorCount.getInt(cursorCount.getColumnIndex("num"));
		
			 Log.d(TAG, "Jumlah child pada id:"+idGroupDes+" setelah move ="+newCount);
			 cv.put(GROUPFRIENDCOUNT, newCount);
			 mdb.update(GROUP_CONTACT_TABEL_NAME, cv, " _id ='"+idGroupDes+"'", null);
			 cv.clear();
			 
			 
			 cursorCount.close();
			cursor.close();
		}
		
		
		cekCursor.close();
		refreshCategoryFizz();
		return oldId ;
	}
	
	/**
	 * Deletes a category in one transaction after handling each member. A pin linked only here
	 * moves to category 1, and a pin also linked elsewhere just loses this link. For example, pin
	 * A only in category 4 ends up in 1, while pin B in categories 4 and 6 stays only in 6.
	 * Returns true when the category row was deleted.
	 */
	public boolean deleteCategory(int idGroup) {
		SQLiteDatabase mdb = this.getDB();
		int nres = 0;
		mdb.beginTransaction();
		try {
			Cursor cursor = mdb.query(GROUP_CHILD_CONTACT_TABEL_NAME, null, GROUPCONTACTID +" ='"+idGroup+"'", null, null, null, null);
			int rowcount = cursor.getCount();
			
			if (rowcount > 0) {
				for (int i = 0; i < rowcount; i++ ) {
					cursor.moveToPosition(i);
					String pin = cursor.getString(cursor.getColumnIndex(FRIENDPIN));
					Cursor mCursor = mdb.query(GROUP_CHILD_CONTACT_TABEL_NAME, null, FRIENDPIN +" ='"+pin+"'", null, null, null, null);
					// The pin's link count across all categories includes this category's link, so
					// 1 means this is its only category.
					if(mCursor.getCount() <= 1) {
						Log.d(TAG, "pin single:"+pin);
						ContentValues cv = new ContentValues();
						cv.put(GROUPCONTACTID, 1);
						mdb.update(GROUP_CHILD_CONTACT_TABEL_NAME, cv, FRIENDPIN +" = '"+pin+"'", null );
					}else {
						Log.d(TAG, "pin double:"+pin);
						mdb.delete(GROUP_CHILD_CONTACT_TABEL_NAME,  FRIENDPIN +" ='"+pin+"' AND "+ GROUPCONTACTID +" ='"+idGroup+"'", null);
					}
					mCursor.close();
				}
			}
			
			nres = mdb.delete(GROUP_CONTACT_TABEL_NAME,  " _id ='"+idGroup+"'", null);
			
			cursor.close();
			mdb.setTransactionSuccessful();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
	     mdb.endTransaction();
		}
	     

		return nres > 0 ? true : false ;
	}
	/**
	 * Links a pin to a category unless that exact link exists. It then raises the category's
	 * stored count by one and recounts category 1. The category row must exist, because its count
	 * is read right after moveToFirst.
	 */
	public boolean addToCategory(int idGroup, String friendPin, String friendName) {
		SQLiteDatabase mdb = this.getDB();
		Cursor cekCursor = mdb.query(GROUP_CHILD_CONTACT_TABEL_NAME, null, FRIENDPIN +" ='"+friendPin+"' AND "+ GROUPCONTACTID +" ='"+idGroup+"'", null, null, null, null);
		if(cekCursor.getCount() != 0) {
			cekCursor.close();
			return false; // friend is already in this category
		} else {
			ContentValues cv = new ContentValues();
			cv.put(GROUPCONTACTID, idGroup);
			cv.put(FRIENDPIN, friendPin);
			cv.put(FRIENDNAME, friendName);
			mdb.insert(GROUP_CHILD_CONTACT_TABEL_NAME, null, cv);
			cv.clear();
			
			Cursor cursorCount = mdb.query(GROUP_CONTACT_TABEL_NAME, null, "_id = '"+(idGroup)+"'", null, null, null, null);
	        cursorCount.moveToFirst();
			
			cv.put(GROUPFRIENDCOUNT, cursorCount.getInt(cursorCount.getColumnIndex(GROUPFRIENDCOUNT))+1);
			mdb.update(GROUP_CONTACT_TABEL_NAME, cv, " _id ='"+idGroup+"'", null);
			cekCursor.close();
			cursorCount.close();
			refreshCategoryFizz();
			return true;
		}
		
	}
	
	
// ------------------ friend list ----------------------------
	
	public boolean addNewFriend(CatfishMessageObject cmo) {
		// Adds the sender of cmo as a friend with only a pin and lastactivity; every other column
		// keeps its default. Returns false when the sender is already a friend or the insert
		// fails.
		if (isSenderAFriend(cmo)) {
			return false;
		}

		SQLiteDatabase mdb = this.getDB();
		if (mdb == null) {
			return false;
		}

		ContentValues cv = new ContentValues();
		

		// When categories exist, the new friend is also linked to category 1 without a name. The
		// count read here comes from the first row of an unordered query and is written to
		// category 1.
		if(!this.isGroupFriendTabelEmpty()) {
            Cursor cursor = mdb.query(GROUP_CONTACT_TABEL_NAME, null, null, null, null, null, null);
			cursor.moveToFirst();
			int count = cursor.getInt(cursor.getColumnIndex(GROUPFRIENDCOUNT));
			cursor.close();
			cv.put(GROUPFRIENDCOUNT, count + 1);
			mdb.update(GROUP_CONTACT_TABEL_NAME, cv, "_id = 1", null);
			cv.clear();
			
			cv.put(GROUPCONTACTID, 1);
			cv.put(FRIENDPIN, cmo.senderpin);
			mdb.insert(GROUP_CHILD_CONTACT_TABEL_NAME, null, cv);
			cv.clear();
		}
		
		ContentValues cv2 = new ContentValues();
        cv2.put(FRIENDPIN, cmo.senderpin);
        cv2.put(LASTACTIVITY, cmo.rcvtimestamp);
  
        long  nres = mdb.insert(FRIENDLIST_TABLE_NAME, null, cv2);
        // Recounting category 1 from friendlist sets its count to the real number of friends,
        // replacing the increment above.
        this.refreshCategoryFizz();

		return nres != -1;
	}
	
	/**
	 * Adds the message recipient as a friend, with name, alias, status and status sequence when
	 * present, and links it to category 1 when categories exist. Returns false when the recipient
	 * already matches a friend by pin or nic username.
	 */
	public boolean addRecipientAsNewFriend(CatfishMessageObject cmo) {
		if (isRecipientAFriend(cmo)) {
			return false;
		}

		SQLiteDatabase mdb = this.getDB();
		if (mdb == null) {
			return false;
		}

		ContentValues cv = new ContentValues();
		

		if(!this.isGroupFriendTabelEmpty()) {
            Cursor cursor = mdb.query(GROUP_CONTACT_TABEL_NAME, null, null, null, null, null, null);
			cursor.moveToFirst();
			int count = cursor.getInt(cursor.getColumnIndex(GROUPFRIENDCOUNT));
			cursor.close();
			cv.put(GROUPFRIENDCOUNT, count + 1);
			mdb.update(GROUP_CONTACT_TABEL_NAME, cv, "_id = 1", null);
			cv.clear();
			
			cv.put(GROUPCONTACTID, 1);
			cv.put(FRIENDPIN, cmo.recipient);
			Log.d(TAG, "@@@@@@@@@@ username"+cmo.username);
			if(cmo.username != null) {
				cv.put(FRIENDNAME, cmo.username);
			}
			mdb.insert(GROUP_CHILD_CONTACT_TABEL_NAME, null, cv);
		}
		
		cv.clear();
		ContentValues cv2 = new ContentValues();
        cv2.put(FRIENDPIN, cmo.recipient);
        cv2.put(LASTACTIVITY, cmo.rcvtimestamp);
        cv2.put(STATUSSEQ, cmo.object_sequence);
        // A friend added this way starts with a score of 300 when categories exist, the top of the
        // range the decay methods still change.
        if(!this.isGroupFriendTabelEmpty()){
	    	cv2.put(ACTIVITYCOUNT, 300);
	    }
        if(cmo.username != null) {
        	cv2.put(FRIENDNAME, cmo.username);
        	cv2.put(FRIENDALIAS, cmo.username);
        }
        
        if(cmo.userstatus != null) {
        	cv2.put(STATUS, cmo.userstatus);
        }

        long  nres = mdb.insert(FRIENDLIST_TABLE_NAME, null, cv2);
        this.refreshCategoryFizz();

		return nres != -1;
	}
	
	/**
	 * Removes a friend in one transaction. Every category the pin belongs to loses one from its
	 * stored count, then the links, the friendlist row and the profile rows are deleted. Failed
	 * deletes are only logged, and the method returns true once the friend check has passed.
	 */
	public boolean deleteSenderFromFriend(CatfishMessageObject cmo) {
		if (!isSenderAFriend(cmo)) {
			return false;
		}

		SQLiteDatabase mdb = this.getDB();
		if (mdb == null) {
			return false;
		}

		mdb.beginTransaction();
		try {
			Cursor cursor = mdb.query(GROUP_CHILD_CONTACT_TABEL_NAME, null, FRIENDPIN + "= '" + cmo.senderpin + "'",
					null, null, null, null);
			int rowcount = cursor.getCount();
			for (int i = 0; i < rowcount; i++) {
				cursor.moveToPosition(i);
				int idGroup = cursor.getInt(cursor.getColumnIndex(GROUPCONTACTID));
				Cursor mCursor = mdb.query(GROUP_CONTACT_TABEL_NAME, null, "_id = " + idGroup, null, null, null, null);
				mCursor.moveToFirst();
				ContentValues cv = new ContentValues();
				int mCount = mCursor.getInt(mCursor.getColumnIndex(GROUPFRIENDCOUNT));
				Log.d(TAG, "countnya :" + mCount);
				cv.put(GROUPFRIENDCOUNT, mCount - 1);
				mdb.update(GROUP_CONTACT_TABEL_NAME, cv, "_id = " + idGroup, null);
				cv.clear();
				mCursor.close();
			}
			cursor.close();
			mdb.delete(GROUP_CHILD_CONTACT_TABEL_NAME, FRIENDPIN + "='" + cmo.senderpin + "'", null);

			// The pin is wrapped in double quotes; SQLite reads a double-quoted token that names
			// no column as a string literal.
			int nres = mdb.delete(FRIENDLIST_TABLE_NAME, FRIENDPIN + " = \"" + cmo.senderpin + "\"", null);
			if (nres <= 0) {
				Log.e(TAG, "---DATASTORAGE: FAIL TO DELETE " + cmo.senderpin);
			}
			
			if (mdb.delete(USER_PROFILE_TABLE_NAME, USERPIN + " = '" + cmo.senderpin + "'", null) <= 0) {
				Log.e(TAG, "---DATASTORAGE: FAIL TO DELETE " + cmo.senderpin + " USER PROFILE");
			}
			mdb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mdb.endTransaction();
		}

		this.refreshCategoryFizz();

		return true;
	}
	
	/**
	 * Recipient twin of deleteSenderFromFriend. It skips the count update when the category row or
	 * column is missing, and recounts category 1 inside the transaction.
	 */
	public boolean deleteRecipientFromFriend(CatfishMessageObject cmo) {
		if (!isRecipientAFriend(cmo)) {
			Log.d(TAG, "DELETE -RECIPIENT "+cmo.recipient+" NOT FRIEND");
			return false;
		}
		SQLiteDatabase mdb = this.getDB();
		if (mdb == null) {
			return false;
		}
		
		mdb.beginTransaction();
		try {
		    Cursor cursor = mdb.query(GROUP_CHILD_CONTACT_TABEL_NAME, null, FRIENDPIN +" = '"+cmo.recipient+"'", null, null, null,null);
			int rowcount = cursor.getCount();
			for (int i = 0; i < rowcount; i++ ) {
			    	cursor.moveToPosition(i);
			    	int idGroup = cursor.getInt(cursor.getColumnIndex(GROUPCONTACTID));
				Cursor mCursor = mdb.query(GROUP_CONTACT_TABEL_NAME, null, "_id = "+ idGroup , null, null, null, null);
			    	mCursor.moveToFirst();
			    	ContentValues cv = new ContentValues();
			    if(mCursor.getCount() >0 && mCursor.getColumnIndex(GROUPFRIENDCOUNT)>=0)
			    {
			    	int mCount = mCursor.getInt(mCursor.getColumnIndex(GROUPFRIENDCOUNT));
				    Log.d(TAG, "countnya :"+mCount);
				    cv.put(GROUPFRIENDCOUNT, mCount - 1);
				    mdb.update(GROUP_CONTACT_TABEL_NAME, cv, "_id = "+idGroup, null);
			    }
			    cv.clear();
			    mCursor.close();
			}
			cursor.close();
			mdb.delete(GROUP_CHILD_CONTACT_TABEL_NAME, FRIENDPIN +" ='"+cmo.recipient+"'", null);

			int nres = mdb.delete(FRIENDLIST_TABLE_NAME, FRIENDPIN + " = \"" + cmo.recipient + "\"", null);
			if(nres <= 0) {
				Log.e(TAG, "---DATASTORAGE: FAIL TO DELETE "+cmo.recipient);
			}
			// Profile rows are kept when the recipient equals the pin returned by
			// CatfishService.getUserPIN().
			if(CatfishService.getUserPIN().compareTo(cmo.recipient) != 0) {
				if (mdb.delete(USER_PROFILE_TABLE_NAME, USERPIN + " = '" + cmo.recipient + "'", null) <= 0) {
					Log.e(TAG, "---DATASTORAGE: FAIL TO DELETE " + cmo.recipient + " USER PROFILE");
				}
			}
			this.refreshCategoryFizz();
			
			mdb.setTransactionSuccessful();
	    } catch(Exception e) {
	    	e.printStackTrace();
	    } finally {
	     mdb.endTransaction();
	    }

		return true;
	}

//	-------------- REQUEST FRIEND LIST -------------------------
	
	public Cursor getAllFriendRequest() {
		// Cursor over every received friend request, in no defined order.
		SQLiteDatabase mdb = this.getDB();
		Cursor mCursor = null;
		if (mdb != null) {
			mCursor = mdb.query(REQUESTFRIEND_TABLE_NAME, null, null, null, null, null, null);
		}
		return mCursor;
	}

	/**
	 * True when a request from cmo.senderpin is stored.
	 */
	public boolean isFriendRequestExists(CatfishMessageObject cmo) {
		boolean yes = false;
		SQLiteDatabase mdb = this.getDB();
		if (mdb != null) {
			String QUERY = "SELECT "+SENDERPIN+" FROM "+REQUESTFRIEND_TABLE_NAME+" WHERE "+SENDERPIN+" = '"+cmo.senderpin+"';";
			Cursor cursor = mdb.rawQuery(QUERY, null);
			if (cursor.getCount() > 0) {
				yes = true;
			}

			cursor.close();
		} 

		return yes;
	}
	
	/**
	 * Updates a stored request's sender name and also its type unless messageType is 0. Returns
	 * the number of rows changed, which is 0 when the sender has no request.
	 */
	public int updateNewFriendRequest(String senderPIN, String senderName, int messageType) {
		SQLiteDatabase mdb = this.getDB();
		int nres = 0;
		if (mdb != null) {
			ContentValues cv = new ContentValues();
            cv.put(SENDERNAME, senderName);
            //set 0 for MessageType undefined so not change to prev type
            if(messageType != 0){
            	cv.put(MESSAGETYPE, messageType);
            }

        	nres = mdb.update(REQUESTFRIEND_TABLE_NAME, cv, SENDERPIN+"='"+senderPIN+"'", null);
		}

		return nres;
	}
	
	/**
	 * Deletes the request from cmo.senderpin and returns the number of rows deleted.
	 */
	public int deleteFriendRequest(CatfishMessageObject cmo) {
		SQLiteDatabase mdb = this.getDB();
        if (mdb == null) {
        	return 0;
        }
        String mWhereClause = SENDERPIN+"='"+cmo.senderpin+"'";
        return mdb.delete(REQUESTFRIEND_TABLE_NAME, mWhereClause, null);
	}
	
	public int deleteAllFriendRequest(){
		SQLiteDatabase mdb = this.getDB();
        if (mdb == null) {
        	return 0;
        }

        return mdb.delete(REQUESTFRIEND_TABLE_NAME, null, null);
	}
	
	public int deleteRecipientFromFriendRequest(CatfishMessageObject cmo) {
		SQLiteDatabase mdb = this.getDB();
        if (mdb == null) {
        	return 0;
        }
        // senderpin is matched against cmo.recipient, removing a request that came from the person
        // this message is addressed to.
        String mWhereClause = SENDERPIN+"="+"'"+cmo.recipient+"'";
        int nres = mdb.delete(REQUESTFRIEND_TABLE_NAME, mWhereClause, null);
        return nres;
	}
	
	/**
	 * Stores a received request unless one from the same sender exists. UNIQUE(senderpin) would
	 * reject a duplicate anyway; the check returns false before the insert is tried.
	 */
	public boolean addNewFriendRequest(CatfishMessageObject cmo) {
		if (isFriendRequestExists(cmo)) return false;
		
		SQLiteDatabase mdb = this.getDB();
		if (mdb == null) {
			return false;
		}

		ContentValues cv = new ContentValues();
        cv.put(SENDERPIN, cmo.senderpin);
        cv.put(MESSAGETYPE, cmo.messagetype.ordinal());
        cv.put(TIMESTAMP, cmo.rcvtimestamp);
        cv.put(SEQUENCE, cmo.sequence);
        cv.put(MESSAGE, cmo.message);

        long  nres = mdb.insert(REQUESTFRIEND_TABLE_NAME, null, cv);

		return nres != -1;
	}
	
//	-------------- PENDING REQUEST FRIEND LIST -------------------------

		public Cursor getAllPendingRequest() {
			// Cursor over every pending request sent from this device.
			SQLiteDatabase mdb = this.getDB();
			Cursor mCursor = null;
			if (mdb != null) {
				mCursor = mdb.query(PENDINGREQUEST_TABLE_NAME, null, null, null, null, null, null);
			}
			return mCursor;
		}

		public boolean isPendingReqExists(CatfishMessageObject cmo) {
			boolean yes = false;
			SQLiteDatabase mdb = this.getDB();
			if (mdb != null) {
				String QUERY = "SELECT "+RECIPIENT+" FROM "+PENDINGREQUEST_TABLE_NAME+" WHERE "+RECIPIENT+" = '"+cmo.recipient+"';";
				Cursor cursor = mdb.rawQuery(QUERY, null);
				if (cursor.getCount() > 0) {
					yes = true;
				}

				cursor.close();
			} 

			return yes;
		}

		/**
		 * Stores a request sent to cmo.recipient, stamped with the current time. Returns false
		 * when one already exists, the database is unavailable or the insert fails.
		 */
		public boolean addPendingRequest(CatfishMessageObject cmo) {
			if (!isPendingReqExists(cmo)) {
				SQLiteDatabase mdb = this.getDB();
				if (mdb != null) {
					ContentValues cv = new ContentValues();
			        cv.put(RECIPIENT, cmo.recipient);
			        cv.put(MESSAGETYPE, cmo.messagetype.ordinal());
			        cv.put(TIMESTAMP, System.currentTimeMillis());
			        cv.put(MESSAGE, cmo.message);

			        long  nres = mdb.insert(PENDINGREQUEST_TABLE_NAME, null, cv);
			        cv.clear();
					return nres != -1;
				}
				
			} 
			return false;
		}
	
		/**
		 * Fills in the recipient's display name on a pending request; false when no request
		 * matches.
		 */
		public boolean updatePendingRequest(CatfishMessageObject cmo) {
			SQLiteDatabase mdb = this.getDB();
			if (mdb == null) {
				return false;
			} else {
				ContentValues cv = new ContentValues();
				cv.put(RECIPIENTNAME, cmo.recipientname);
				
				int nres = mdb.update(PENDINGREQUEST_TABLE_NAME, cv, RECIPIENT+"='"+cmo.recipient+"'", null);
				if(nres > 0) {
					return true;
				} else {
					return false;
				}
			}
		}
		
		/**
		 * Same as above with an optional type change, where messageType 0 keeps the stored type.
		 */
		public boolean updatePendingRequest(String recipient, String retipientname, int messageType) {
			SQLiteDatabase mdb = this.getDB();
			if (mdb == null) {
				return false;
			} else {
				ContentValues cv = new ContentValues();
				cv.put(RECIPIENTNAME, retipientname);
				//set 0 for MessageType undefined so not change to prev type
	            if(messageType != 0){
	            	cv.put(MESSAGETYPE, messageType);
	            }
				int nres = mdb.update(PENDINGREQUEST_TABLE_NAME, cv, RECIPIENT+"='"+recipient+"'", null);
				if(nres > 0) {
					return true;
				} else {
					return false;
				}
			}
		}
		
		/**
		 * Marks the pending request to cmo.recipient with the INVALID_REQUEST type instead of
		 * deleting it.
		 */
		public boolean updateDropPendingRequest(CatfishMessageObject cmo) {
			SQLiteDatabase mdb = this.getDB();
			if (mdb != null) {
				ContentValues cv = new ContentValues();
			    cv.put(MESSAGETYPE, MessageType.INVALID_REQUEST.ordinal());
			    
			    int nres = mdb.update(PENDINGREQUEST_TABLE_NAME, cv, RECIPIENT+"='"+cmo.recipient+"'", null);
			    if(nres > 0) {
			    	return true;
			    } else {
			    	return false;
			    }
			} 
			return false;
		}
		
		public boolean isSenderInPendingReq(CatfishMessageObject cmo) {
			boolean yes = false;
			SQLiteDatabase mdb = this.getDB();
			if (mdb != null) {
				// Looks the sender up among pending recipients, telling whether this device has a
				// pending request to the person who sent cmo.
				String QUERY = "SELECT "+RECIPIENT+" FROM "+PENDINGREQUEST_TABLE_NAME+" WHERE "+RECIPIENT+" = '"+cmo.senderpin+"';";
				Cursor cursor = mdb.rawQuery(QUERY, null);
				if (cursor.getCount() > 0) {
					yes = true;
				}

				cursor.close();
			} 

			return yes;
		}
		
		public int deletePendingRequest(CatfishMessageObject cmo) {
			SQLiteDatabase mdb = this.getDB();
	        if (mdb == null) {
	        	return 0;
	        }
	        // Deletes pending requests by recipient pin, taken here from cmo.recipient and in the
	        // method below from cmo.senderpin.
	        String mWhereClause = RECIPIENT+"="+"'"+cmo.recipient+"'";
	        int nres = mdb.delete(PENDINGREQUEST_TABLE_NAME, mWhereClause, null);
			return nres;
		}

		public int deleteSenderFromPendingRequest(CatfishMessageObject cmo) {
			SQLiteDatabase mdb = this.getDB();
	        if (mdb == null) {
	        	return 0;
	        }
	        String mWhereClause = RECIPIENT+"="+"'"+cmo.senderpin+"'";
	        int nres = mdb.delete(PENDINGREQUEST_TABLE_NAME, mWhereClause, null);
			return nres;
		}
//		---------------- USER PROFILE ----------------------------------------
		public Cursor getMyProfile(CatfishMessageObject cmo) {
			// Cursor over the profile rows for cmo.userpin; the caller closes it.
			SQLiteDatabase mdb = this.getDB();
			Cursor mCursor = null;
			if (mdb != null) {
				String whereClause = USERPIN+" = '"+cmo.userpin+"'";
				mCursor = mdb.query(USER_PROFILE_TABLE_NAME, null, whereClause, null, null, null, null);
			}
			
			return mCursor;
		}
		
		/**
		 * Inserts a new profile row. A second call for the same pin adds a second row, so
		 * setProfile is the path for a pin that already has one.
		 */
		public boolean storeProfile(CatfishMessageObject cmo) {
			SQLiteDatabase mdb = this.getDB();
			if (mdb == null) return false;

			ContentValues cv = new ContentValues();
			cv.put(USERPIN, cmo.userpin);
			cv.put(USERPROFILE, cmo.data_json);

			long nres = mdb.insert(USER_PROFILE_TABLE_NAME, null, cv);
			if(nres <= 0) {
				Log.e(TAG, "stored profile: "+cmo.data_json);
			}

			return nres > 0;
		}
		
		/**
		 * Replaces the profile JSON on existing rows for cmo.userpin; false when none exists.
		 */
		public boolean setProfile(CatfishMessageObject cmo) {
			int nres = 0;
			SQLiteDatabase mdb = this.getDB();
			if (mdb != null) {
		        ContentValues cv = new ContentValues();
	            
		        cv.put(USERPROFILE, cmo.data_json);
	            String userpin = cmo.userpin;
	        	nres = mdb.update(USER_PROFILE_TABLE_NAME, cv, USERPIN+"='"+userpin+"'", null);
			}
			
			return nres > 0;
		}
		
		//-----------------FOR MANUAL SET----------------------//
		
		public boolean storeProfileManualByUser(CatfishMessageObject cmo) {
			// The manual variants write the usersetfriendprofile column instead of userprofile.
			// This insert adds a row just as storeProfile does.
			SQLiteDatabase mdb = this.getDB();
			if (mdb == null) return false;

			ContentValues cv = new ContentValues();
			cv.put(USERPIN, cmo.userpin);
			cv.put(USERSET_FRIENDPROFILE, cmo.data_json);

			long nres = mdb.insert(USER_PROFILE_TABLE_NAME, null, cv);
			if(nres <= 0) {
				Log.e(TAG, "stored profile: "+cmo.data_json);
			}

			return nres > 0;
		}
		
		public boolean setProfileManualByUser(CatfishMessageObject cmo) {
			int nres = 0;
			SQLiteDatabase mdb = this.getDB();
			if (mdb != null) {
		        ContentValues cv = new ContentValues();
	            
		        cv.put(USERSET_FRIENDPROFILE, cmo.data_json);
	            String userpin = cmo.userpin;
	        	nres = mdb.update(USER_PROFILE_TABLE_NAME, cv, USERPIN+"='"+userpin+"'", null);
			}
			
			return nres > 0;
		}
		//-----------------END FOR MANUAL SET----------------------//
		
		public boolean isDataExist(CatfishMessageObject cmo) {
			// True when any profile row exists for cmo.userpin.
			boolean yes = false;
			SQLiteDatabase mdb = this.getDB();
			if (mdb != null) {
				String whereClause = USERPIN+" = '"+cmo.userpin+"'";
				Cursor mCursor = mdb.query(USER_PROFILE_TABLE_NAME, null, whereClause, null, null, null, null);
				if(mCursor.getCount() > 0) {
					yes = true;
				}
				mCursor.close();
			}
			
			return yes;
		}
		
		/**
		 * Upserts the profile JSON in cmo.message for the sender. It only runs when the sender is
		 * a friend or equals the pin from CatfishService.getUserPIN(), and the query decides
		 * between insert and update.
		 */
		public boolean updateFriendDataProfile(CatfishMessageObject cmo) {
			FriendListDataStorage fds = new FriendListDataStorage(mContext);
			if(!fds.isSenderAFriend(cmo) && CatfishService.getUserPIN().compareTo(cmo.senderpin) != 0) {
				return false;
			}
			long nres = 0;
			SQLiteDatabase mdb = this.getDB();
			if (mdb != null) {
				Cursor cursor = mdb.query(USER_PROFILE_TABLE_NAME, null, USERPIN+"='"+cmo.senderpin+"'", null, null, null,null);
				 ContentValues cv = new ContentValues();
		            cv.put(USERPROFILE, cmo.message);
		            
				if(cursor.getCount() <= 0) {
					cv.put(USERPIN, cmo.senderpin);
	            	nres = mdb.insert(USER_PROFILE_TABLE_NAME, null, cv);
	            } else {
	            	nres = mdb.update(USER_PROFILE_TABLE_NAME, cv, USERPIN+"='"+cmo.senderpin+"'", null);
	            }
				cursor.close();
			}

			return nres > 0;
		}
		
		/**
		 * True when no profile row exists for the pin; an unavailable database reports false.
		 */
		public boolean isDataProfileMissing(String userpin) {
			SQLiteDatabase mdb = this.getDB();
			if (mdb == null) {
				return false;
			} else {
				Cursor cursor = mdb.query(USER_PROFILE_TABLE_NAME, null, USERPIN+" ='"+userpin+"'", null, null, null, null);
				
				if(cursor.getCount() > 0) {
					Log.d(TAG, "Our data profile is exist");
					cursor.close();
					return false;
				} else {
					Log.d(TAG, "Our data profile is not exist");
					cursor.close();
					return true;
				}
			}
		}
	
//		-------------------------Check updating need-------------------------
		public void setUpdateAllFriendMark() {
			// Flags every friend for both a status and a photo refresh.
			SQLiteDatabase mdb = this.getDB();
			if (mdb != null) {
				ContentValues cv = new ContentValues();
				cv.put(STATUSUPDATEMARK, 1);
				cv.put(PHOTOUPDATEMARK, 1);
				mdb.update(FRIENDLIST_TABLE_NAME, cv, null, null);
			}
		}
		
		public void setUpdateStatusMark(String userpin, int mark) {
			SQLiteDatabase mdb = this.getDB();
			if (mdb != null) {
				ContentValues cv = new ContentValues();
				cv.put(STATUSUPDATEMARK, mark);
				String whereClause = FRIENDPIN+" = '"+userpin+"'";
				mdb.update(FRIENDLIST_TABLE_NAME, cv, whereClause, null);
			}
		}
		
		public void setUpdatePhotoMark(String userpin, int mark) {
			SQLiteDatabase mdb = this.getDB();
			if (mdb != null) {
				ContentValues cv = new ContentValues();
				cv.put(PHOTOUPDATEMARK, mark);
				String whereClause = FRIENDPIN+" = '"+userpin+"'";
				mdb.update(FRIENDLIST_TABLE_NAME, cv, whereClause, null);
			}
		}
		
		/**
		 * Returns at most 10 friends flagged for a status refresh. Clearing flags with
		 * setUpdateStatusMark lets the next call return other friends.
		 */
		public Cursor getFriendListNeedStatusUpdate() {
			Cursor mCursor = null;
			SQLiteDatabase mdb = this.getDB();
			if (mdb !=null){
				String selection = STATUSUPDATEMARK+" = 1";
				mCursor = mdb.query(FRIENDLIST_TABLE_NAME, null, selection, null, null, null, null, "10");
			}
			
			return mCursor;
		}
		
		/**
		 * Same batching of 10 for photo refreshes, cleared through setUpdatePhotoMark.
		 */
		public Cursor getFriendListNeedPhotoUpdate() {
			Cursor mCursor = null;
			SQLiteDatabase mdb = this.getDB();
			if (mdb !=null){
				String selection = PHOTOUPDATEMARK+" = 1";
				mCursor = mdb.query(FRIENDLIST_TABLE_NAME, null, selection, null, null, null, null, "10");
			}
			
			return mCursor;
		}
		
		/**
		 * Friends with any chat activity, newest first; setChatInactive writes 0 to drop a friend
		 * from this list.
		 */
		public Cursor getActiveChat() {
			SQLiteDatabase mdb = this.getDB();
			Cursor mCursor = null;
			if (mdb !=null) {
				String selection = LASTCHATACTIVITY + " > 0";
				String orderby = LASTCHATACTIVITY+" DESC";
				mCursor = mdb.query(FRIENDLIST_TABLE_NAME, null, selection, null, null, null, orderby, null);
			}
			return mCursor;
		}

		/**
		 * Officials with any chat activity, newest first; setOfficialInactive drops one.
		 */
		public Cursor getOfficials() {
			SQLiteDatabase mdb = this.getDB();
			Cursor mCursor = null;
			if (mdb !=null) {
				String selection = LASTCHATACTIVITY + " > 0";
				String orderby = LASTCHATACTIVITY+" DESC";
				mCursor = mdb.query(OFFICIAL_TABLE_NAME, null, selection, null, null, null, orderby, null);
			}
			return mCursor;
		}
		
		public boolean isOfficialExists(String offcid) {
			boolean yes = false;
			SQLiteDatabase mdb = this.getDB();
			if (mdb != null) {
				// True when the official pin has a row in officiallist.
				String QUERY = "SELECT "+FRIENDPIN+" FROM "+OFFICIAL_TABLE_NAME+" WHERE "+FRIENDPIN+" = '"+offcid+"';";
				Cursor cursor = mdb.rawQuery(QUERY, null);
				if (cursor.getCount() > 0) {
					yes = true;
				}
				cursor.close();
			} 

			return yes;
		}
		
		public Cursor getOfficial(String offcid) {
			SQLiteDatabase mdb = this.getDB();
			Cursor mCursor = null;
			if (mdb !=null) {
				String selection = FRIENDPIN + " = '"+offcid+"'";
				mCursor = mdb.query(OFFICIAL_TABLE_NAME, null, selection, null, null, null, null);
			}
			return mCursor;
		}
		
		
		public void setChatInactive(String friendpin) {
			SQLiteDatabase mdb = this.getDB();
			if(mdb != null) {
				ContentValues cv = new ContentValues();
				cv.put(LASTCHATACTIVITY, 0);
				mdb.update(FRIENDLIST_TABLE_NAME, cv, FRIENDPIN+"='"+friendpin+"'", null);
			}
		}
		
		public void setOfficialInactive(String friendpin) {
			SQLiteDatabase mdb = this.getDB();
			if(mdb != null) {
				ContentValues cv = new ContentValues();
				cv.put(LASTCHATACTIVITY, 0);
				mdb.update(OFFICIAL_TABLE_NAME, cv, FRIENDPIN+"='"+friendpin+"'", null);
			}
		}
		//------------------unread & last message---------------------
		
		private void refreshCategoryFizz()
		{
			// Writes the number of friendlist rows into groupfriendcount of category 1, the
			// category createFizzGroupContact and the add methods link every friend to. It is
			// called after membership changes so category 1 shows the total friend count.
			SQLiteDatabase mdb = this.getDB();
			if (mdb != null) {
				Cursor cursor = mdb.query(FRIENDLIST_TABLE_NAME, null, null, null, null, null, null);
				ContentValues cv = new ContentValues();
				cv.put(GROUPFRIENDCOUNT, cursor.getCount());
				
				int idxrow = mdb.update(GROUP_CONTACT_TABEL_NAME, cv, " _id =" +"'"+"1"+"'", null);
			}
		}
		
		/**
		 * Updates the cached delivery status only when success is true and the stored status is
		 * not UNDEFINED. setLastMessage writes UNDEFINED for a failed send, so such a message
		 * keeps that status.
		 */
		public void setLastMessageStatus(boolean success, String friendpin, int status) {
			SQLiteDatabase mdb = this.getDB();
			if(mdb != null) {
				ContentValues cv = new ContentValues();
				if(success) {
					int sent = this.getLastMessageStatus(friendpin);
					if(sent != MessageDeliveryStatus.UNDEFINED.ordinal()) {
						cv.put(LASTDELIVERYSTATUS, status);
						mdb.update(FRIENDLIST_TABLE_NAME, cv, FRIENDPIN+"='"+friendpin+"'", null);
					}
				}
			}
		}
		
		/**
		 * Returns 0 when the friend is unknown.
		 */
		private int getLastMessageStatus(String friendpin) {
			SQLiteDatabase mdb = this.getDB();
			int lastStatus = 0;
			if(mdb != null) {
				String query = "SELECT "+LASTDELIVERYSTATUS+" FROM "+FRIENDLIST_TABLE_NAME+" WHERE "+FRIENDPIN+" = '"+friendpin+"';";
				Cursor cursor = mdb.rawQuery(query, null);
				if(cursor.moveToFirst()) {
					int statusIdx = cursor.getColumnIndex(LASTDELIVERYSTATUS);
					lastStatus = cursor.getInt(statusIdx);
					cursor.close();
				}
			}
			return lastStatus;
		}
		
		/**
		 * Official variant that writes the status with no success or UNDEFINED check.
		 */
		public void setLastMessageOfficialStatus(String friendpin, int status) {
			SQLiteDatabase mdb = this.getDB();
			if(mdb != null) {
				ContentValues cv = new ContentValues();
				cv.put(LASTDELIVERYSTATUS, status);
				mdb.update(OFFICIAL_TABLE_NAME, cv, FRIENDPIN+"='"+friendpin+"'", null);
			}
		}
		/**
		 * Caches the newest message for a friend. The delivery status comes from success alone:
		 * QUEUEING when true and UNDEFINED when false; the status argument is not written.
		 */
		public void setLastMessage(boolean success, String friendpin, long seq, String message , int status, int messagetype, String filepath ) {
			SQLiteDatabase mdb = this.getDB();
			if(mdb != null) {
				ContentValues cv = new ContentValues();
				cv.put(LASTMESSAGESEQ, seq);
				cv.put(LASTMESSAGE, message);
				if(success) {
					cv.put(LASTDELIVERYSTATUS, MessageDeliveryStatus.QUEUEING.ordinal());
				} else {
					cv.put(LASTDELIVERYSTATUS, MessageDeliveryStatus.UNDEFINED.ordinal());
				}
				
				cv.put(LASTMESSAGETYPE, messagetype);
				cv.put(LASTFILEPATH, filepath);
				mdb.update(FRIENDLIST_TABLE_NAME, cv, FRIENDPIN+"='"+friendpin+"'", null);
			}
		}
		
		/**
		 * Variant that writes the given status as it is.
		 */
		public void setLastMessage(String friendpin, long seq, String message , int status, int messagetype, String filepath ) {
			SQLiteDatabase mdb = this.getDB();
			if(mdb != null) {
				ContentValues cv = new ContentValues();
				cv.put(LASTMESSAGESEQ, seq);
				cv.put(LASTMESSAGE, message);
				cv.put(LASTDELIVERYSTATUS, status);
				cv.put(LASTMESSAGETYPE, messagetype);
				cv.put(LASTFILEPATH, filepath);
				mdb.update(FRIENDLIST_TABLE_NAME, cv, FRIENDPIN+"='"+friendpin+"'", null);
			}
		}
		
		/**
		 * Official variant; the delivery status is always written as UNDEFINED.
		 */
		public void setLastMessageOfficial(String friendpin, long seq, String message , int status, int messagetype, String filepath ) {
			SQLiteDatabase mdb = this.getDB();
			if(mdb != null) {
				ContentValues cv = new ContentValues();
				cv.put(LASTMESSAGESEQ, seq);
				cv.put(LASTMESSAGE, message);
				cv.put(LASTDELIVERYSTATUS, MessageDeliveryStatus.UNDEFINED.ordinal());
				cv.put(LASTMESSAGETYPE, messagetype);
				cv.put(LASTFILEPATH, filepath);
				mdb.update(OFFICIAL_TABLE_NAME, cv, FRIENDPIN+"='"+friendpin+"'", null);
			}
		}
		
		/**
		 * Blacklisting only sets the flag; the friend stays in friendlist and in its categories.
		 */
		public void setBlackList(String friendpin, boolean black) {
			SQLiteDatabase mdb = this.getDB();
			if(mdb != null) {
				ContentValues cv = new ContentValues();
				if(black) {
					cv.put(ISBLACKLIST, 1);
				} else {
					cv.put(ISBLACKLIST, 0);
				}
				mdb.update(FRIENDLIST_TABLE_NAME, cv, FRIENDPIN+"='"+friendpin+"'", null);
			}
		}
		
		/**
		 * Increments in SQL, so no read is needed; the pin's row in either table gets one more
		 * unread message.
		 */
		public void addUnreadMessage(String friendpin) {
			SQLiteDatabase mdb = this.getDB();
			if(mdb != null) {
				mdb.execSQL("UPDATE "+FRIENDLIST_TABLE_NAME+" SET "+ UNREADCOUNT + " = "+ UNREADCOUNT +" + 1 WHERE "+FRIENDPIN+"='"+friendpin+"'");
				mdb.execSQL("UPDATE "+OFFICIAL_TABLE_NAME+" SET "+ UNREADCOUNT + " = "+ UNREADCOUNT +" + 1 WHERE "+FRIENDPIN+"='"+friendpin+"'");
			}
		}
		
		/**
		 * Public twin of the helper's seeding method with the same fixed pin and values. Returns
		 * false when the pin already exists, since insert then reports -1, or when the database is
		 * unavailable.
		 */
		public boolean addFirstOfficial()  {
			SQLiteDatabase mdb = this.getDB();
			if(mdb != null) {
		    ContentValues cv = new ContentValues();
		 
                cv = new ContentValues();
                cv.put(FRIENDPIN, "6C3AA8342C");
                cv.put(LASTACTIVITY, System.currentTimeMillis());
                cv.put(LASTCHATACTIVITY, System.currentTimeMillis());
                cv.put(FRIENDNAME, CatfishService.OFFICIAL_NAME);
                cv.put(LASTMESSAGE, CatfishService.OFFICIAL_MESSAGE);
                cv.put(LASTDELIVERYSTATUS, MessageDeliveryStatus.RECEIVED.ordinal());
                cv.put(LASTMESSAGETYPE, MessageType.MESSAGE.ordinal());
                
    			long nResult = mdb.insert(OFFICIAL_TABLE_NAME, null, cv);

                if(nResult == -1) {
                	return false;
                } else {
                	return true;
                }
			}
            
            return false;
		}
		
		/**
		 * Adds an official with both activity timestamps at now, so it sorts first in
		 * getOfficials; false on a duplicate pin.
		 */
		public boolean addNewOfficial(String offcid, String offcname) {
			SQLiteDatabase mdb = this.getDB();
			if(mdb != null) {
		    ContentValues cv = null;
		 
                cv = new ContentValues();
                cv.put(FRIENDPIN, offcid);
                cv.put(FRIENDNAME, offcname);
                cv.put(LASTACTIVITY, System.currentTimeMillis());
                cv.put(LASTCHATACTIVITY, System.currentTimeMillis());
                long result = mdb.insert(OFFICIAL_TABLE_NAME, null, cv);
                if (result == -1) {
                	return false;
                } else {
                	return true;
                }
			}
		
			return false;
		}
		
		/**
		 * Renames an official; false when no row matches.
		 */
		public boolean updateOfficialName(String offcid, String offcname) {
			SQLiteDatabase mdb = this.getDB();
			int nres = 0;
			if (mdb == null) {
				return false;
			} else {
		    ContentValues cv = null;
	            
	            cv = new ContentValues();
	            cv.put(FRIENDNAME, offcname);
	            nres = mdb.update(OFFICIAL_TABLE_NAME, cv, FRIENDPIN+"='"+offcid+"'", null);
	            Log.d(TAG, "updateOfficialName:"+offcid+", "+offcname);
				if(nres > 0) {
					return true;
				} else {
					return false;
				}
			}
			
		}
		
		public boolean deleteOfficial(String offcid) {
			SQLiteDatabase mdb = this.getDB();
			int nres = 0;
			if (mdb != null) {
				// delete returns the number of rows removed, so a pin with no row still reports
				// true.
				nres = mdb.delete(OFFICIAL_TABLE_NAME, FRIENDPIN+ " = \"" + offcid+"\"", null);
	            if(nres == -1){
	            	Log.d(TAG, "FAIL TO DELETE OFFICIAL: "+ offcid);
	            	return false;
	            } else {
	            	Log.d(TAG, "OFFICIAL: "+offcid+": DELETED");
		            return true;
	            }
			} else {
				return false;
			} 
		}
		
		/**
		 * Zeroes the unread counter in both tables.
		 */
		public void resetUnreadMessage(String friendpin) {
			SQLiteDatabase mdb = this.getDB();
			if(mdb != null) {
				ContentValues cv = new ContentValues();
				cv.put(UNREADCOUNT, 0);
				mdb.update(FRIENDLIST_TABLE_NAME, cv, FRIENDPIN+"='"+friendpin+"'", null);
				mdb.update(OFFICIAL_TABLE_NAME, cv, FRIENDPIN+"='"+friendpin+"'", null);
			}
		}
		
		/**
		 * Returns the nic username for a friend pin, or null when the pin is unknown or the column
		 * is unset.
		 */
		public String getFriendNicUserName(String friendpin) {
			String nic_username = null;
			SQLiteDatabase mdb = this.getDB();
			if (mdb != null) {
				String QUERY = "SELECT "+NIC_USERNAME+" FROM "+FRIENDLIST_TABLE_NAME+" WHERE "+FRIENDPIN+" = '"+friendpin+"';";
				Cursor cursor = mdb.rawQuery(QUERY, null);
				if (cursor.moveToFirst()) {
					int nic_usernameIdx = cursor.getColumnIndex(NIC_USERNAME);
					nic_username = cursor.getString(nic_usernameIdx);
					cursor.close();
				}
			} 

			return nic_username;
		}
		
		/**
		 * Reverse lookup from nic username to pin. The default comparison is exact and
		 * case-sensitive, and the first matching row wins.
		 */
		public String getUserNameNic(String username) {
			String userpin = null;
			SQLiteDatabase mdb = this.getDB();
			if (mdb != null) {
				String QUERY = "SELECT "+FRIENDPIN+" FROM "+FRIENDLIST_TABLE_NAME+" WHERE "+NIC_USERNAME+" = '"+username+"';";
				Cursor cursor = mdb.rawQuery(QUERY, null);
				if (cursor.moveToFirst()) {
					int friendpinIdx = cursor.getColumnIndex(FRIENDPIN);
					userpin = cursor.getString(friendpinIdx);
					cursor.close();
				}
			} 

			return userpin;
		}
		
		/**
		 * Writes a nic username into the table named by updateTarget, matching that table's pin
		 * column: friendpin, senderpin or recipient. Any other target changes nothing and returns
		 * false.
		 */
		public boolean setFriendNameNic(String updateTarget, String friendpin , String username) {
			int nres = 0;
			SQLiteDatabase mdb = this.getDB();
			if (mdb != null) {
				Log.d(TAG, "setFriendNameNic Untuk:"+updateTarget);
				ContentValues cv = new ContentValues();
				// For friendlist the write is skipped when the name is unchanged, with a stored
				// NULL treated as empty text, so setting "" over a NULL returns false.
				if(updateTarget.equals(FRIENDLIST_TABLE_NAME)) {
					String oldName = this.getFriendNicUserName(friendpin);
					if(oldName == null) {
						oldName = "";
					}
					if(!oldName.equals(username)) { 
						cv.put(NIC_USERNAME, username);
						nres = mdb.update(FRIENDLIST_TABLE_NAME, cv, FRIENDPIN +"='"+friendpin+"'", null);
					} else {
						Log.d(TAG, "setFriendNameNic !PROCEED");
					}
				} else if(updateTarget.equals(REQUESTFRIEND_TABLE_NAME)) {
					cv.put(NIC_USERNAME, username);
					nres = mdb.update(REQUESTFRIEND_TABLE_NAME, cv, SENDERPIN +"='"+friendpin+"'", null);
				} else if(updateTarget.equals(PENDINGREQUEST_TABLE_NAME)) {
					cv.put(NIC_USERNAME, username);
					nres = mdb.update(PENDINGREQUEST_TABLE_NAME, cv, RECIPIENT +"='"+friendpin+"'", null);
				} else if(updateTarget.equals(EXTERNAL_CONTACT_TABLE_NAME)) {
					cv.put(NIC_USERNAME, username);
					nres = mdb.update(EXTERNAL_CONTACT_TABLE_NAME, cv, RECIPIENT +"='"+friendpin+"'", null);
				}
				Log.d(TAG, "setFriendNameNic:"+friendpin+" "+username+" "+nres);
			} 

			if(nres > 0) {
				return true;
			} else {
				return false;
			}
		}
		
		//External ContactTable
		public Cursor getExternalFriendList(int type) 
		{
			// Cursor over the external contacts of one type, such as one of the CONTACT_ codes.
			SQLiteDatabase mdb = this.getDB();
			
			Cursor mCursor = null;

			if (mdb != null) {
				String whereClause = TYPE+" = '"+type+"'";
		        
		        mCursor = mdb.query(EXTERNAL_CONTACT_TABLE_NAME, null, whereClause, null, null, null, null);

				 Log.d(TAG, "~~~ Cursor done ~~~ " + mCursor.toString());
			}
			
			return mCursor;
		}
		
		/**
		 * Matches the userpin column, not recipient.
		 */
		public Cursor getExternalFriend(String friendPin) 
		{
			SQLiteDatabase mdb = this.getDB();
			Cursor mCursor = null;

			if (mdb != null) {
		        String whereClause = USERPIN+" = '"+friendPin+"'";
		        mCursor = mdb.query(EXTERNAL_CONTACT_TABLE_NAME, null, whereClause, null, null, null, null);

			}
			return mCursor;
		}

		/**
		 * Inserts a batch of external contacts in one transaction, all with the given type. Rows
		 * whose recipient already exists fail on UNIQUE(recipient) and are only logged. The method
		 * returns true whenever it does not throw.
		 */
		public boolean storeExternalFriendList(int type ,ArrayList<CatfishMessageObject> friend)
		{
			SQLiteDatabase mdb = this.getDB();
			int size = friend.size();
			CatfishMessageObject mo;
		        mdb.beginTransaction();
		        try{
		            for(int i= 0; i < size; i++)
		            {
		                ContentValues cv = new ContentValues();
		                mo = friend.get(i);
		                cv.put(RECIPIENT, mo.recipient);
		                cv.put(RECIPIENTNAME, mo.recipientname);
		                cv.put(USERPIN, mo.userpin);
		                cv.put(TYPE, type);
		                cv.put(STATUS, mo.status);
		                cv.put(EMAIL, mo.email);

		                 if(mdb.insert(EXTERNAL_CONTACT_TABLE_NAME, null, cv) > 0) {
		                	 Log.d(TAG, "INSERT EXT FRIEND WITH FRIENDPIN="+mo.recipient);
		                 } else {
		                	 Log.d(TAG, "INSERT EXT FRIEND WITH FRIENDPIN="+mo.recipient+": FAIL!!!");
		                 }
		                 cv.clear();
		            }
		            mdb.setTransactionSuccessful();
		        }
		        finally {
		        	mdb.endTransaction();
		        }
			Log.d(TAG, "External Friend STORED");
			return true;
		}
		
		//---------------------CHAT ---------------------
		public boolean setChatDraft(String friendPin , String chatDraft){
			// Stores the unsent chat text on the friend's row; false when the pin is unknown.
			int nres = 0;
			SQLiteDatabase mdb = this.getDB();
			if (mdb != null) {
				ContentValues cv = new ContentValues();
				cv.put(LAST_CHAT_DRAFT, chatDraft);
				nres = mdb.update(FRIENDLIST_TABLE_NAME, cv, FRIENDPIN+"='"+friendPin+"'", null);
				Log.d(TAG, "setChatDraft:"+friendPin+" "+chatDraft+" "+nres);
			} 
			if(nres > 0) {
				return true;
			} else {
				return false;
			}
		}
		/**
		 * Returns the saved draft. The result is empty text when the pin is unknown, and null when
		 * the column is NULL or the database is unavailable.
		 */
		public String getChatDraft(String friendPin){
			String draft = null;
			SQLiteDatabase mdb = this.getDB();
			if (mdb != null) {
				Cursor cursor = mdb.query(FRIENDLIST_TABLE_NAME, null, FRIENDPIN+ " = '"+friendPin+"'", null, null, null, null);
				draft = "";
				if (cursor.moveToFirst()) {
					int draftIdx = cursor.getColumnIndex(LAST_CHAT_DRAFT);
					draft = cursor.getString(draftIdx);
					cursor.close();
				}
				Log.d(TAG, "getChatDraft:"+draft);
			} 
			return draft;
		}
}

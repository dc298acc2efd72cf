/*
 * Keeps app data in one SQLite file with three tables: event dialogs, a link preview cache and a
 * separate write-side link preview cache. The constructor builds a single static DatabaseHelper,
 * which creates all three tables on first open. Every query method calls getDB first. Link preview
 * methods choose their table by comparing a boolean argument with USE_WRITE_LINK_CACHE.
 * saveNewLinkPreviewCache keeps each cache bounded by evicting the lowest _id row before it
 * inserts.
 */
package com.bradera.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.bradera.eventdialog.EventDialogModel;
import com.bradera.util.Log;

public class CatfishGeneralStorage {

	private static final String TAG = CatfishGeneralStorage.class.getSimpleName();
	
	/**
	 * Same value as DatabaseHelper.DATABASE_NAME; the helper opens the file through its own
	 * private copy, so both must change together.
	 */
	public static final String DATABASE_NAME = "bradera_generalstorage.db";
	
	// LINK PREVIEW TABLE 
	public static final String LINK_PREVIEW_CACHE_TABLE_NAME = "linkpreviewcache";
	public static final String LINK_URI_ID 			="link_uri_id";
	public static final String LINK_TITLE 			="link_title";
	public static final String LINK_DESCRIPTION 	="link_description";
	public static final String LINK_IMAGE_PREVIEW_THUMBURI ="link_image_thumb_uri";
	public static final String LINK_URL				="link_url";
	public static final String LINK_AUTHOR  		="link_author";
	/**
	 * Size cap for the read cache, checked in saveNewLinkPreviewCache.
	 */
	private static int MAX_LINK_PREVIEW_CACHE_ENTRIES = 10; 
	
	// SEPARATE CACHE FOR WRITE, IT CAN CHANGE WITHOUT TOUCHING
	// THE REAL LINKPREVIEWCACHE
	public static final String WRITE_LINK_PREVIEW_CACHE_TABLE_NAME = "writelinkpreviewcache";
	/**
	 * Size cap for the write cache, used when the write table is selected.
	 */
	private static int MAX_WRITE_LINK_PREVIEW_CACHE_ENTRIES = 20;
	/**
	 * Every link preview method selects the write table when its argument equals this value, not
	 * when it is simply true; this field is not final, so setting it false would make a false
	 * argument select the write table.
	 */
	public static boolean USE_WRITE_LINK_CACHE = true; // USE THIS... JUST FOR FLAGING ONLY
	
	// EVENT AND DIALOG LISTS
	public static final String EVENT_DIALOG_TABLE_NAME = "eventdialoglist";
	public static final String EVENT_ID 			 = "event_id";
	public static final String EVENT_TITLE 			 = "event_title";
	public static final String EVENT_DESCRIPTION 	 = "event_description";
	public static final String EVENT_FOOTER 		 = "event_footer";
	public static final String EVENT_VERSION		 = "event_version";
	public static final String EVENT_STATUS			 = "event_status";
	public static final String EVENT_SLINK_DATA		 = "event_slink";
	public static final String EVENT_DIALOG_BASE_COLOR		= "event_dialog_color";
 	public static final String EVENT_DIALOG_CLOSEABLE		= "event_dialog_closable";
 	public static final String EVENT_DIALOG_USE_CLOSE_BUTTON = "event_use_close_button";
 	public static final String EVENT_DIALOG_BUTTON_ACTION 	= "event_dialog_button";
 	public static final String EVENT_DIALOG_PICTURE_PATH = "event_dialog_pic_path";
 	
 	/**
 	 * The helper is static, so only the first context passed in is given to SQLiteOpenHelper;
 	 * later instances reuse that helper and share one database.
 	 */
 	public CatfishGeneralStorage(Context context) {
    	if (mDBHelper==null) {
    		Log.d(TAG, "Create new DB Helper");
    		mDBHelper = new DatabaseHelper(context);
    	}
    	mContext = context;
    }
	
	// ----------- PRIVATE INTERNAL FOR DATABASE -----
	// FOR CACHING DATA
	private static class DatabaseHelper extends SQLiteOpenHelper {
		private Context mContext = null;
		private static final String DATABASE_NAME = "bradera_generalstorage.db";	
		
		// VERSION DATABASE
		///////////// CHANGE ALWAYS BELOW ///////////////////
		private static final int DATABASE_VERSION = 1;
		///////////// END CHANGE ALWAYS /////////////////////
		
		public DatabaseHelper(Context context)
		{
			// A null CursorFactory gives default cursors; the version passed here decides whether
			// onCreate or onUpgrade runs when the file is opened.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mContext = context;
		}
		
		/**
		 * The UNIQUE constraint on event_id makes a second insert with the same id fail, which is
		 * why storeSingleEventReplaceExisting deletes before inserting.
		 */
		private void buildEventListTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS eventdialoglist("
				+"_id INTEGER PRIMARY KEY,"
			    +EVENT_ID+" TEXT,"
				+EVENT_TITLE+" TEXT,"
				+EVENT_DESCRIPTION+" TEXT,"
				+EVENT_FOOTER+" TEXT,"
				+EVENT_VERSION+" VARCHAR(10),"
				+EVENT_SLINK_DATA+" VARCHAR(255),"
				+EVENT_STATUS+" INTEGER NOT NULL DEFAULT 0,"
				+EVENT_DIALOG_BASE_COLOR+" VARCHAR(10),"
				+EVENT_DIALOG_CLOSEABLE+" INTEGER NOT NULL DEFAULT 0,"
				+EVENT_DIALOG_USE_CLOSE_BUTTON+" INTEGER NOT NULL DEFAULT 0,"
				+EVENT_DIALOG_BUTTON_ACTION+" VARCHAR(50),"
				+EVENT_DIALOG_PICTURE_PATH+" VARCHAR(255),"
				+ "UNIQUE (" + EVENT_ID + "));");
		}
		
		private void buildLinkPreviewCacheTable(SQLiteDatabase db) {
			// link_uri_id is UNIQUE, so each URL has at most one cached row, and reads take only
			// the first row.
			db.execSQL("CREATE TABLE IF NOT EXISTS linkpreviewcache("
					+"_id INTEGER PRIMARY KEY,"
				    +LINK_URI_ID+" TEXT,"
					+LINK_TITLE+" TEXT,"
					+LINK_DESCRIPTION+" TEXT,"
					+LINK_IMAGE_PREVIEW_THUMBURI+" TEXT,"
					+LINK_URL+" TEXT,"
					+LINK_AUTHOR+" TEXT,"
					+ "UNIQUE (" + LINK_URI_ID + "));");
		}
		
		// WRITELINKPREVIEWCCHE
		private void buildWriteLinkPreviewCacheTable(SQLiteDatabase db) {
			// Same schema as the read cache, so the shared LINK_ column constants work against
			// either table.
			db.execSQL("CREATE TABLE IF NOT EXISTS writelinkpreviewcache("
					+"_id INTEGER PRIMARY KEY,"
				    +LINK_URI_ID+" TEXT,"
					+LINK_TITLE+" TEXT,"
					+LINK_DESCRIPTION+" TEXT,"
					+LINK_IMAGE_PREVIEW_THUMBURI+" TEXT,"
					+LINK_URL+" TEXT,"
					+LINK_AUTHOR+" TEXT,"
					+ "UNIQUE (" + LINK_URI_ID + "));");
		}
		
		// IF TABLES ARE NOT AVAILABLE, CREATE THEM
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file does not exist yet; the IF NOT EXISTS clauses keep
			// table creation harmless if a table is already there.
			Log.d(TAG, "~~~ onCreate:" + DATABASE_NAME);
			buildEventListTable(db);
			buildLinkPreviewCacheTable(db);
			buildWriteLinkPreviewCacheTable(db);
		}	
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only logs, so raising DATABASE_VERSION leaves the existing tables and columns as
			// they are.
			Log.d(TAG, "~~~ Upgrade CatfishGeneralStorage DB from version: " 
					+ oldVersion + " to version: " +newVersion);
		}		
	}
	
	private static DatabaseHelper mDBHelper = null;
	private Context mContext = null;
	private static SQLiteDatabase mCatfishDataStorageDB = null;
	
	/**
	 * SQLiteOpenHelper caches the open writable database, so repeated calls return the same
	 * instance. Any exception is logged and then System.exit(0) ends the process.
	 */
	public SQLiteDatabase getDB() {
		SQLiteDatabase db = null;
		try {
			mCatfishDataStorageDB = mDBHelper.getWritableDatabase();
		} catch (SQLiteException sqle) {
			sqle.printStackTrace();
			Log.e(TAG, "FATAL ERROR IN DB: " + sqle.toString());
			System.exit(0);
			return db;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "FATAL ERROR IN DB: " + e.toString());
			System.exit(0);
			return db;
		}
		db = mCatfishDataStorageDB;
		return db;
	}
	
	public Cursor getAllEvent() {
		Cursor c = null;
		SQLiteDatabase db = getDB();
		if (db!=null) {
			// storeSingleEvent never sets event_status, so inserted rows take the column default 0
			// and match this filter. The caller owns the returned cursor and must close it.
			c = db.query(EVENT_DIALOG_TABLE_NAME, null, EVENT_STATUS + " == 0", null, null, null, null);
		}
		return c;
	}
	
	public boolean isEventExists(String event) {
		boolean bRet = false;
		SQLiteDatabase db = this.getDB();
		if (db!=null) {
			Log.d(TAG, "isEventExists:" +event);
			Cursor cur = db.rawQuery("SELECT "+EVENT_ID+" FROM "+EVENT_DIALOG_TABLE_NAME+" WHERE "+ EVENT_ID + " = ?;",
					new String[] { String.valueOf(event) });
			int nCount = cur.getCount();
			cur.close();
			if (nCount>0) {
				bRet = true;
			}
		}
		return bRet;
	}
	
	public boolean isEventWithVersionExists(String event, String version) {
		boolean bRet = false;
		SQLiteDatabase db = this.getDB();
		if (db!=null) {
			Log.d(TAG, "isEventWithVersionExists:" +event+ " " + version);
			Cursor cur = db.rawQuery("SELECT "+EVENT_ID+" FROM "+
					EVENT_DIALOG_TABLE_NAME+" WHERE "+ EVENT_ID + " = ?" +
					" AND " + EVENT_VERSION + " = ?" +";",
					new String[] { String.valueOf(event), String.valueOf(version) });
			int nCount = cur.getCount();
			cur.close();
			if (nCount>0) {
				bRet = true;
			}
		}
		return bRet;
	}
	
	public boolean dropSingleEvent(String event) {
		boolean bRet = false;
		SQLiteDatabase db = this.getDB();
		if (db!=null) {
			Log.d(TAG, "dropSingleEvent:"+event);
			// delete returns the number of rows removed. Because event_id is unique, that count is
			// 0 or 1, and only a real removal returns true.
			int nRet = db.delete(EVENT_DIALOG_TABLE_NAME, EVENT_ID+"=?", new String[] { String.valueOf(event) });
			if (nRet>0) {
				bRet = true;
			}
		}
		
		return bRet;
	}
	
	public boolean storeSingleEventReplaceExisting(EventDialogModel event) {
		// Deleting first clears any row holding this id, so the insert below does not hit the
		// UNIQUE constraint; a missing id makes the delete a no-op.
		this.dropSingleEvent(event.getID());
		boolean bRet = storeSingleEvent(event);
		
		return bRet;
	}
	
	public boolean storeSingleEvent(EventDialogModel event) {
		SQLiteDatabase db = this.getDB();
		boolean bRet = false;
		if (db!=null) {
			Log.d(TAG, "storeSingleEvent:" + event.getID());
			ContentValues cv = new ContentValues();
			cv.put(EVENT_ID, event.getID());
			cv.put(EVENT_TITLE, event.getTitle());
			cv.put(EVENT_DESCRIPTION, event.getDescription());
			cv.put(EVENT_FOOTER, event.getFooter());
			cv.put(EVENT_VERSION, event.getVersion());
			cv.put(EVENT_SLINK_DATA, event.getSlink());
			cv.put(EVENT_DIALOG_BASE_COLOR, event.getColorBase());
			// Boolean values are stored in SQLite as 1 or 0 in the INTEGER NOT NULL columns.
			cv.put(EVENT_DIALOG_CLOSEABLE, event.isCancelable());
			cv.put(EVENT_DIALOG_USE_CLOSE_BUTTON, event.useCloseButton());
			cv.put(EVENT_DIALOG_BUTTON_ACTION, event.getActionButtonText());
			cv.put(EVENT_DIALOG_PICTURE_PATH, event.getPicturePath());
			
			// insert returns the new row id, or -1 on failure such as a duplicate event_id, so
			// only a positive id counts as success.
			long nRet = db.insert(EVENT_DIALOG_TABLE_NAME, null, cv);
			if (nRet>0) {
				Log.d(TAG, "Insert with ID:" + event.getID());
			} else {
				Log.d(TAG, "Insert with ID:" + event.getID() + " FAIL!!!");
			}
			cv.clear();
			
			if (nRet>0) {
				bRet = true;
			}
		}

		return bRet;
	}
	
	// ----- HIGH LEVEL FUNCTION AVAILABLE FOR EVERY BODY ------ //
	
	public boolean getLinkPreviewCache(CatfishMessageObject source, boolean use_write_cache) {
		SQLiteDatabase db = this.getDB();
		boolean bRet = false;
		if (db == null)
		{
			return bRet;
		}
		
		String selected_tablename = LINK_PREVIEW_CACHE_TABLE_NAME;
		// Example: with USE_WRITE_LINK_CACHE true, passing true reads writelinkpreviewcache and
		// passing false reads linkpreviewcache.
		if (use_write_cache == CatfishGeneralStorage.USE_WRITE_LINK_CACHE) {
			selected_tablename = WRITE_LINK_PREVIEW_CACHE_TABLE_NAME;
		}
		
		Cursor c = db.query(selected_tablename, null, LINK_URI_ID + " =?", 
				new String[] { String.valueOf(source.first_url) }, null, null, null);
		// On a miss, source is left unchanged and false is returned; on a hit, the five text
		// fields of source are overwritten from the row.
		if (c.getCount()> 0) {
			bRet = true;
			// set source from fetched cache
			c.moveToFirst();
			String title = c.getString(c.getColumnIndex(LINK_TITLE));
			source.title = title;
			String desc = c.getString(c.getColumnIndex(LINK_DESCRIPTION));
			source.desc = desc;
			String thumburi = c.getString(c.getColumnIndex(LINK_IMAGE_PREVIEW_THUMBURI));
			source.imagethumb_uri = thumburi;
			String data = c.getString(c.getColumnIndex(LINK_URL));
			source.data = data;
			String author = c.getString(c.getColumnIndex(LINK_AUTHOR));
			source.author = author;
		}
		c.close();
		
		return bRet;
	}
	
	public Cursor getLinkPreviewCacheCursor(String uri_link_ID, boolean use_write_cache) {
		Cursor c = null;
		SQLiteDatabase db = this.getDB();
		if (db == null)
		{
			return c;
		}
		
		String selected_tablename = LINK_PREVIEW_CACHE_TABLE_NAME;
		if (use_write_cache == CatfishGeneralStorage.USE_WRITE_LINK_CACHE) {
			selected_tablename = WRITE_LINK_PREVIEW_CACHE_TABLE_NAME;
		}
		
		// The cursor is returned open and unpositioned; the caller must move it and close it.
		c = db.query(selected_tablename, null, LINK_URI_ID + " =?", 
				new String[] { String.valueOf(uri_link_ID) }, null, null, null);
		return c;
	}
	
	// the second parameter selects the write cache when it equals CatfishGeneralStorage.USE_WRITE_LINK_CACHE
	public boolean isLinkPreviewExist(String uri_link_ID, boolean use_write_cache) {
		boolean bRet = false;
		SQLiteDatabase db = this.getDB();
		if (db == null)
		{
			return bRet;
		}
		
		String selected_tablename = LINK_PREVIEW_CACHE_TABLE_NAME;
		if (use_write_cache == CatfishGeneralStorage.USE_WRITE_LINK_CACHE) {
			selected_tablename = WRITE_LINK_PREVIEW_CACHE_TABLE_NAME;
		}
		
		Cursor c = db.query(selected_tablename, null, LINK_URI_ID + " =?", 
				new String[] { String.valueOf(uri_link_ID) }, null, null, null);
		int nCount = c.getCount();
		c.close();
		if (nCount>0) 
		{
			bRet = true;
		}
		return bRet;
	}

	public boolean saveNewLinkPreviewCache(CatfishMessageObject msg, boolean use_write_cache) {
		boolean bRet = false;
		SQLiteDatabase db = this.getDB();
		if (db==null) 
		{
			return bRet;
		}
		
		String selected_tablename = LINK_PREVIEW_CACHE_TABLE_NAME;
		if (use_write_cache == CatfishGeneralStorage.USE_WRITE_LINK_CACHE) {
			selected_tablename = WRITE_LINK_PREVIEW_CACHE_TABLE_NAME;
		}
		
		// Ascending _id puts the oldest inserted row first, so it is the one evicted.
		Cursor c = db.query(selected_tablename, null, null, null, null, null, "_id ASC");
		int max_count = MAX_LINK_PREVIEW_CACHE_ENTRIES;
		if (use_write_cache == CatfishGeneralStorage.USE_WRITE_LINK_CACHE) {
			max_count = MAX_WRITE_LINK_PREVIEW_CACHE_ENTRIES;
		}
		// Example: with the read cache at 10 rows and a cap of 10, the first row's URL is deleted
		// and the insert brings the count back to 10. Only one row is removed per call.
		if (c.getCount() >= max_count) {
			c.moveToFirst();
			String uri_id = c.getString(c.getColumnIndex(LINK_URI_ID));
			Log.d(TAG, "Trying delete URL cache:" + uri_id);
			db.delete(selected_tablename, LINK_URI_ID + " =?", new String[] { String.valueOf(uri_id) });
		}	
		c.close();
		
		// new insert
		ContentValues cv = new ContentValues();
		cv.put(LINK_URI_ID, msg.first_url);
		cv.put(LINK_TITLE, msg.title);
		cv.put(LINK_DESCRIPTION, msg.desc);
		cv.put(LINK_IMAGE_PREVIEW_THUMBURI, msg.imagethumb_uri);
		cv.put(LINK_URL, msg.data);
		cv.put(LINK_AUTHOR, msg.author);
		
		// If msg.first_url is already cached, the UNIQUE constraint makes the insert fail and the
		// method returns false, even when an older row was evicted above.
		long nRet = db.insert(selected_tablename, null, cv);
		if (nRet>0) {
			Log.d(TAG, "Insert with URI ID:" + selected_tablename +" "+ msg.first_url);
		} else {
			Log.d(TAG, "FAILED!!! Insert with URI ID:" + selected_tablename +" "+ msg.first_url);
		}
		cv.clear();
			
		if (nRet>0) {
			bRet = true;
		}
		return bRet;
	}
}

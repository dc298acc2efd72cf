/*
 * Stores sticker packages and stickers in a local SQLite database and trims old, rarely used
 * stickers. Callers construct the class with a Context, which lazily creates one process-wide
 * DatabaseHelper, and every read and write then fetches the writable database from it through
 * getDB. Reads return open Cursors that the caller must close. Writes build ContentValues from
 * StickerMessageObject fields, and most run inside a transaction that catches and prints
 * exceptions instead of throwing them. The sticker insert methods finish with doLRUCache, which
 * deletes surplus old rows and posts cleanup to LocalStorageWorker, while schema upgrades or
 * downgrades rebuild both tables and set a SharedPreferences flag.
 */
package com.bradera.sticker;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bradera.localstorage.DeleteDataRunnable;
import com.bradera.localstorage.DropAllData;
import com.bradera.localstorage.LocalStorageWorker;
import com.bradera.util.Log;

import java.util.ArrayList;

/**
 * Instances hold no database state of their own beyond the Context, because the helper and the
 * database handle are static, so every instance works on the same connection.
 */
public class StickerDataStorage {
	private static final String TAG = "StickerDataStorage";

    /**
     * Boolean key written as true into the STICKER_PREF_NAME preferences file by
     * setUpdateBuiltInStickerFlag whenever the tables are rebuilt.
     */
    public static final String UPDATE_BUILTIN_PREF_NAME = "builtin_update";
    public static final String STICKER_PREF_NAME = "sticker_pref";
    
    public static final String STICKERPACKAGE_TABLE_NAME = "stickerpackage";
    /**
     * The same column name links the two tables: it is UNIQUE in the package table and a plain
     * indexed column in the sticker table, and deleteStickerPackage deletes by it in both.
     */
    public static final String STICKERPACKAGEID = "stickerpackageid";
    public static final String STICKERPACKAGENAME = "stickerpackagename";
    public static final String STICKERPACKAGEPUBLISHER = "stickerpackagepublisher";
    public static final String STICKERPACKAGEDESCRIPTION = "stickerpackagedescription";
    public static final String STICKERPACKAGETYPE = "stickerpackagetype";
    public static final String STICKERPACKAGEPRICE = "stickerpackageprice";
    public static final String STICKERFORMATTYPE = "stickerformattype";
    public static final String STICKERCOUNT = "stickercount";
    public static final String STICKERPACKAGEVERSION = "stickerpackageversion";
    
    
    // Main table
    public static final String STICKER_TABLE_NAME = "sticker";
    /**
     * UNIQUE in the sticker table, so inserting an id that already exists fails and is logged
     * instead of replacing the row.
     */
    public static final String STICKERID = "stickerid";
    public static final String STICKERNAME = "stickername";
    public static final String STICKERDESCRIPTION = "stickerdescription";
    public static final String STICKERTYPE = "stickertype";
    public static final String STICKERWIDTH = "stickerwidth";
    public static final String STICKERHEIGHT = "stickerheight";
    public static final String STICKERFRAMECOUNT = "stickerframecount";
    /**
     * Frame durations and indexes are kept as TEXT strings, and storeStickerIds writes "[]" into
     * both for placeholder rows.
     */
    public static final String STICKERFRAMEDURATION = "stickerframeduration";
    public static final String STICKERFRAMEINDEX = "stickerframeindex";
    public static final String STICKERLOOPCOUNT = "stickerloopcount";

    public static final String STICKERFONT = "stickerfont";
    public static final String STICKERFONTSIZE = "stickerfontsize";
    public static final String STICKERFONTTYPE = "stickerfonttype";

    
    /**
     * Holds the ordinal of StickerService.StickerStatus, so reordering that enum's constants
     * changes the meaning of rows already stored.
     */
    public static final String STICKERSTATUS = "stickerstatus";
    
    /**
     * Raised by one each time getStickerItemDetail finds the row, and doLRUCache evicts the lowest
     * counts first.
     */
    public static final String STICKERHITS = "stickerhits";
    /**
     * Only rows whose value is exactly 0 can be evicted by doLRUCache, and any other value keeps
     * the row.
     */
    public static final String STICKERPERMANENT = "stickerpermanent";
    
    /**
     * Compared against System.currentTimeMillis in doLRUCache, so it is treated as epoch
     * milliseconds; the column default 0 always counts as older than a day.
     */
    public static final String TIMESTAMP = "timestamp";
    
    
    /**
     * Maximum number of evictable rows (permanent 0 and older than a day) left after doLRUCache;
     * newer or permanent rows are not counted against it.
     */
    private static final int CACHE_LIMIT = 50;

    // Key index constants
    public static final String STICKERPACKAGE_KEY_IDX = "stickerpackage_idx";
    public static final String STICKER_KEY_IDX = "sticker_idx";
    public static final String STICKER_PACKAGEID_KEY_IDX = "sticker_packageid_idx";

    /**
     * Created only by the first constructor call, so the Context of later instances never reaches
     * the helper.
     */
    private static DatabaseHelper mDBHelper = null;
    /**
     * Reassigned on every getDB call and only ever handed back to the caller.
     */
    private static SQLiteDatabase mStickerDataStorageDB = null;
    private Context mContext;

    /**
     * SQLiteOpenHelper opens the database on the first call, which may run onCreate, onUpgrade or
     * onDowngrade, and later calls return the already open connection.
     */
    public SQLiteDatabase getDB() {
        mStickerDataStorageDB = mDBHelper.getWritableDatabase();
        return mStickerDataStorageDB;
    }
	
	public StickerDataStorage(Context c) {
		mContext = c;
        // Creating the helper does not open the file; that happens on the first getDB call.
        if (mDBHelper == null) {
            Log.d(TAG, "Create new DB Helper");
            mDBHelper = new DatabaseHelper(c);
        }
	}
	
	//==================DATA PART===========================
	public Cursor getStickerItem(final String stickerPackageId) {
		SQLiteDatabase db = getDB();
		// Returns the stickers of one package except rows whose type is 16, sorted by STICKERID.
		// That column is VARCHAR, so the sort is textual and "10" comes before "9".
		Cursor cursor = db.query(STICKER_TABLE_NAME, null, 
				STICKERPACKAGEID + " = ? AND " + STICKERTYPE + " !=  16", new String[] { String.valueOf(stickerPackageId) },
				null, null, STICKERID); 
		return cursor;
	}

	/**
	 * Same filter as getStickerItem, but also drops rows whose status is EXTRACTING or
	 * DOWNLOADING, matching the ordinals the store and update methods write.
	 */
	public Cursor getNotExtractedStickerItem(final String stickerPackageId) {
		SQLiteDatabase db = getDB();
		Cursor cursor = db.query(STICKER_TABLE_NAME, null, 
				STICKERPACKAGEID + " = ? AND " + STICKERTYPE + " !=  16" +
				" AND " + STICKERSTATUS + " != " +  StickerService.StickerStatus.EXTRACTING.ordinal() + 
				" AND " + STICKERSTATUS + " != " +  StickerService.StickerStatus.DOWNLOADING.ordinal(), 
				new String[] { String.valueOf(stickerPackageId) }, null, null, STICKERID); 
		return cursor;
	}
	
	/**
	 * Same as getStickerItem without the type filter, so type 16 rows are included.
	 */
	public Cursor getStickerItemAndIcon(final String stickerPackageId) {
		SQLiteDatabase db = getDB();
		Cursor cursor = db.query(STICKER_TABLE_NAME, null, 
				STICKERPACKAGEID + " = ?", new String[] { String.valueOf(stickerPackageId) },
				null, null, STICKERID); 
		return cursor;
	}

	public Cursor getAllStickerItem() {
		SQLiteDatabase db = getDB();
		// Every sticker row, grouped by package id and then by sticker id, both compared as text.
		Cursor cursor = db.query(STICKER_TABLE_NAME, null, 
				null, null, null, null, STICKERPACKAGEID + " ASC, " + STICKERID + " ASC"); 
		return cursor;
	}
	
	public Cursor getAllStickerPackage() {
		SQLiteDatabase db = getDB();
		Cursor cursor = db.query(STICKERPACKAGE_TABLE_NAME, null, 
				null, null, null, null, STICKERPACKAGEID); 
		return cursor;
	}


	/**
	 * Looks up a single sticker and counts the lookup as a use for the cache.
	 */
	public Cursor getStickerItemDetail(final String stickerId) {
		SQLiteDatabase db = getDB();
		Cursor cursor = db.query(STICKER_TABLE_NAME, null, 
				STICKERID + " = ?", new String[] { String.valueOf(stickerId) },
				null, null, null); 
		// getCount runs the query before the UPDATE, so the increment only happens when the row
		// exists. Example: a sticker with 3 hits that is fetched twice ends with 5. The increment
		// commits on its own, outside any transaction.
		if (cursor.getCount() > 0) {
			db.execSQL("UPDATE " + STICKER_TABLE_NAME + " SET " + STICKERHITS + " = " + STICKERHITS + " + 1 WHERE " + STICKERID + " = ?",
					new Object[] { String.valueOf(stickerId) });
		}
		return cursor;
	}
	
	public Cursor getStickerPackageDetail(final String stickerPackageId) {
		SQLiteDatabase db = getDB();
		Cursor cursor = db.query(STICKERPACKAGE_TABLE_NAME, null, 
				STICKERPACKAGEID + " = ?", new String[] { String.valueOf(stickerPackageId) },
				null, null, null); 
		return cursor;
	}
	
	/**
	 * All inserts and the eviction share one transaction, so an exception anywhere rolls back the
	 * whole batch. A single failed insert, such as a duplicate STICKERID, returns -1, is logged
	 * and is skipped without stopping the loop. Width and height are not written here;
	 * updateStickerItemSize sets them.
	 */
	public void storeStickerItem(final ArrayList<StickerMessageObject> sticker) {
		SQLiteDatabase db = getDB();
		int nelems = sticker.size();
		db.beginTransaction();
		try {
	        int  i;
	        StickerMessageObject mo;
	        for (i = 0; i < nelems; ++i) {
				mo = sticker.get(i);
		        ContentValues cv = new ContentValues();
		        cv.put(STICKERID, mo.stickerId);
		        cv.put(STICKERFORMATTYPE, mo.stickerFormatType);
		        cv.put(STICKERTYPE, mo.stickerType);
		        cv.put(STICKERPACKAGEID, mo.stickerPackageId);
		        cv.put(STICKERFRAMECOUNT, mo.stickerFrameCount);
		        cv.put(STICKERFRAMEDURATION, mo.stickerFrameDurationArrayStr);
		        cv.put(STICKERFRAMEINDEX, mo.stickerFrameIndexArrayStr); 
		        cv.put(STICKERLOOPCOUNT, mo.stickerLoopCount); 
		        // Stored as the enum ordinal, which is what getNotExtractedStickerItem filters
		        // against.
		        cv.put(STICKERSTATUS, mo.stickerStatus.ordinal()); 
		        cv.put(STICKERFONT, mo.stickerFont);
		        cv.put(STICKERFONTSIZE, mo.stickerFontSize);
		        cv.put(STICKERFONTTYPE, mo.stickerFontType);
		        cv.put(STICKERPERMANENT, mo.stickerPermanent);
		        cv.put(TIMESTAMP, mo.timestamp);
		        if (db.insert(STICKER_TABLE_NAME, null, cv) <= 0) {
		        	Log.d(TAG, "INSERT WITH  "  + STICKERID + "=" + mo.stickerId + ": FAIL!!!");
		        }
		        cv.clear();
			}
	        
	        //do lru cache
	        doLRUCache();
	        
	        // Marked successful only after doLRUCache has run, so its deletes commit or roll back
	        // together with the inserts.
	        db.setTransactionSuccessful();
		} catch (Exception e) {
		    e.printStackTrace();
		} finally {
			// Commits if setTransactionSuccessful was reached and rolls back otherwise.
			db.endTransaction();
		}
	}
	
	/**
	 * Opens no transaction of its own. Called from storeStickerPackage or updateStickerPackage, it
	 * joins theirs; called directly, each insert commits by itself. Rows receive only the sticker
	 * id, the package id and empty frame arrays, so timestamp and permanent stay 0 and the rows
	 * become eviction candidates at once. Example: 60 new ids in an empty table give 60
	 * candidates, and doLRUCache deletes 10 of them, all with 0 hits.
	 */
	public void storeStickerIds(final String[] stickerIds, final String stickerPackageId) {
		SQLiteDatabase db = getDB();
		int nelems = stickerIds.length;
		try {
	        int  i;
	        for (i = 0; i < nelems; ++i) {
		        ContentValues cv = new ContentValues();
		        cv.put(STICKERID, stickerIds[i]);
		        cv.put(STICKERPACKAGEID, stickerPackageId);      
		        cv.put(STICKERFRAMEDURATION,  "[]");
		        cv.put(STICKERFRAMEINDEX,  "[]"); 

		        if (db.insert(STICKER_TABLE_NAME, null, cv) <= 0) {
		        	Log.d(TAG, "INSERT WITH  "  + STICKERID + "=" + stickerIds[i] + ": FAIL!!!");
		        }
		        cv.clear();
			}
	        
	        //do lru cache
	        doLRUCache();
	        
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}

	/**
	 * Single-row version of the list insert that also writes bitmap width and height; a duplicate
	 * STICKERID is logged and skipped the same way.
	 */
	public void storeStickerItem(final StickerMessageObject sticker) {
		SQLiteDatabase db = getDB();
		db.beginTransaction();
		try {
	        ContentValues cv = new ContentValues();
	        cv.put(STICKERID, sticker.stickerId);
	        cv.put(STICKERFORMATTYPE, sticker.stickerFormatType);
	        cv.put(STICKERTYPE, sticker.stickerType);
	        cv.put(STICKERPACKAGEID, sticker.stickerPackageId);
	        cv.put(STICKERFRAMECOUNT, sticker.stickerFrameCount);
	        cv.put(STICKERFRAMEDURATION,  sticker.stickerFrameDurationArrayStr);
	        cv.put(STICKERFRAMEINDEX,  sticker.stickerFrameIndexArrayStr); 
	        cv.put(STICKERLOOPCOUNT, sticker.stickerLoopCount); 
	        cv.put(STICKERPERMANENT, sticker.stickerPermanent);
	        cv.put(STICKERWIDTH, sticker.stickerBitmapWidth);
	        cv.put(STICKERHEIGHT, sticker.stickerBitmapHeight);
	        cv.put(STICKERFONT, sticker.stickerFont);
	        cv.put(STICKERFONTSIZE, sticker.stickerFontSize);
	        cv.put(STICKERFONTTYPE, sticker.stickerFontType);
	        cv.put(STICKERSTATUS, sticker.stickerStatus.ordinal()); 
	        cv.put(TIMESTAMP, sticker.timestamp);
	        if (db.insert(STICKER_TABLE_NAME, null, cv) <= 0) {
	        	Log.d(TAG, "INSERT WITH  "  + STICKERID + "=" + sticker.stickerId + ": FAIL!!!");
	        }
	        cv.clear();
	        
	        //do lru cache
	        doLRUCache();
	        
	        db.setTransactionSuccessful();
		} catch (Exception e) {
		    e.printStackTrace();
		} finally {
	        Log.d(TAG, "INSERT WITH  "  + STICKERID + "=" + sticker.stickerId + ": SUCCESS!!!");
			db.endTransaction();
		}
	}

	/**
	 * Partial update keyed by STICKERID: null strings and zero numbers are skipped, so this method
	 * cannot reset a field to 0 or null. Status, width, height, permanent and hits are never
	 * touched here. If every field is skipped, the ContentValues is empty, SQLiteDatabase.update
	 * throws IllegalArgumentException, and the catch below rolls back.
	 */
	public void updateStickerItem(final StickerMessageObject sticker) {
		SQLiteDatabase db = getDB();
		db.beginTransaction();
		try {
	        ContentValues cv = new ContentValues();

	        if (sticker.stickerName != null) cv.put(STICKERNAME, sticker.stickerName);
	        if (sticker.stickerDescription != null) cv.put(STICKERDESCRIPTION, sticker.stickerDescription);
	        if (sticker.stickerFormatType != 0) cv.put(STICKERFORMATTYPE, sticker.stickerFormatType);
	        if (sticker.stickerType != 0) cv.put(STICKERTYPE, sticker.stickerType);
	        // A non-null package id moves the sticker into that package.
	        if (sticker.stickerPackageId != null) cv.put(STICKERPACKAGEID, sticker.stickerPackageId);
	        if (sticker.stickerFrameCount != 0) cv.put(STICKERFRAMECOUNT, sticker.stickerFrameCount);
	        if (sticker.stickerFrameDurationArrayStr != null) cv.put(STICKERFRAMEDURATION,  sticker.stickerFrameDurationArrayStr);
	        if (sticker.stickerFrameIndexArrayStr != null) cv.put(STICKERFRAMEINDEX,  sticker.stickerFrameIndexArrayStr); 
	        if (sticker.stickerLoopCount != 0) cv.put(STICKERLOOPCOUNT, sticker.stickerLoopCount); 
	        if (sticker.stickerFont != null) cv.put(STICKERFONT, sticker.stickerFont);
	        if (sticker.stickerFontSize != 0) cv.put(STICKERFONTSIZE, sticker.stickerFontSize);
	        if (sticker.stickerFontType != 0) cv.put(STICKERFONTTYPE, sticker.stickerFontType);		        
	        if (sticker.timestamp != 0) cv.put(TIMESTAMP, sticker.timestamp);
           
	        // Matching no row only logs; the sticker is not inserted.
	        long nres = db.update(STICKER_TABLE_NAME, cv,  STICKERID + "=?", new String[] { String.valueOf(sticker.stickerId) });
	        if (nres <= 0) {
	        	Log.d(TAG, "UPDATE WITH  "  + STICKERID + "=" + sticker.stickerId + ": FAIL!!!");
	        }
	        cv.clear();
	        
	        db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Writes only non-zero dimensions. When both are 0 the empty ContentValues makes update throw,
	 * and the catch rolls back.
	 */
	public void updateStickerItemSize(final StickerMessageObject sticker) {
		SQLiteDatabase db = getDB();
		db.beginTransaction();
		try {
	        ContentValues cv = new ContentValues();

	        if (sticker.stickerBitmapHeight != 0) cv.put(STICKERHEIGHT, sticker.stickerBitmapHeight);
	        if (sticker.stickerBitmapWidth != 0) cv.put(STICKERWIDTH, sticker.stickerBitmapWidth);
	        if (db.update(STICKER_TABLE_NAME, cv,  STICKERID + "=?", new String[] { String.valueOf(sticker.stickerId) }) <= 0) {
	        	Log.d(TAG, "UPDATE WITH  "  + STICKERID + "=" + sticker.stickerId + ": FAIL!!!");
	        }
	        cv.clear();
	        db.setTransactionSuccessful();
		} catch (Exception e) {
		    e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Writes the status unconditionally, so any enum value, including ordinal 0, can be set,
	 * unlike the zero-skipping updates.
	 */
	public void updateStickerItemStatus(final StickerMessageObject sticker) {
		SQLiteDatabase db = getDB();
		db.beginTransaction();
		try {
	        ContentValues cv = new ContentValues();
	        cv.put(STICKERSTATUS, sticker.stickerStatus.ordinal());
	        if (db.update(STICKER_TABLE_NAME, cv,  STICKERID + "=?", new String[] { String.valueOf(sticker.stickerId) }) <= 0) {
	        	Log.d(TAG, "UPDATE WITH  "  + STICKERID + "=" + sticker.stickerId + ": FAIL!!!");
	        }
	        cv.clear();
	        db.setTransactionSuccessful();
		} catch (Exception e) {
		    e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Inserts package rows only: it stores no sticker ids and runs no eviction. A duplicate
	 * package id fails for that row alone and is logged.
	 */
	public void storeStickerPackage(final ArrayList<StickerMessageObject> stickerPackage) {
		SQLiteDatabase db = getDB();
		int nelems = stickerPackage.size();
		db.beginTransaction();
		try {
	        int  i;
	        StickerMessageObject mo;
	        for (i = 0; i < nelems; ++i) {
				mo = stickerPackage.get(i);
		        ContentValues cv = new ContentValues();
		        cv.put(STICKERPACKAGEID, mo.stickerPackageId);
		        cv.put(STICKERPACKAGENAME, mo.stickerPackageName);
		        cv.put(STICKERPACKAGEPUBLISHER, mo.stickerPackagePublisher);
		        cv.put(STICKERPACKAGEVERSION, mo.stickerPackageVersion);
		        cv.put(STICKERPACKAGEDESCRIPTION, mo.stickerPackageDescription);
		        cv.put(STICKERPACKAGETYPE,  mo.stickerPackageType);
		        cv.put(STICKERPACKAGEPRICE,  mo.stickerPackagePrice); 
		        cv.put(STICKERFORMATTYPE, mo.stickerFormatType); 
		        cv.put(STICKERCOUNT, mo.stickerCount); 
		        cv.put(TIMESTAMP, mo.timestamp); 
		        if (db.insert(STICKERPACKAGE_TABLE_NAME, null, cv) <= 0) {
		        	Log.d(TAG, "INSERT WITH  "  + STICKERPACKAGEID + "=" + mo.stickerPackageId + ": FAIL!!!");
		        }
		        cv.clear();
			}
	        db.setTransactionSuccessful();
		} catch (Exception e) {
		    e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Inserts the package row and its placeholder sticker rows in one transaction. The sticker ids
	 * are still stored when the package insert fails because the id already exists.
	 */
	public void storeStickerPackage(final StickerMessageObject stickerPackage) {
		SQLiteDatabase db = getDB();
		db.beginTransaction();
		try {
	        ContentValues cv = new ContentValues();
	        cv.put(STICKERPACKAGEID, stickerPackage.stickerPackageId);
	        cv.put(STICKERPACKAGENAME, stickerPackage.stickerPackageName);
	        cv.put(STICKERPACKAGEPUBLISHER, stickerPackage.stickerPackagePublisher);
	        cv.put(STICKERPACKAGEVERSION, stickerPackage.stickerPackageVersion);
	        cv.put(STICKERPACKAGEDESCRIPTION, stickerPackage.stickerPackageDescription);
	        cv.put(STICKERPACKAGETYPE,  stickerPackage.stickerPackageType);
	        cv.put(STICKERPACKAGEPRICE,  stickerPackage.stickerPackagePrice); 
	        cv.put(STICKERFORMATTYPE, stickerPackage.stickerFormatType); 
	        cv.put(STICKERCOUNT, stickerPackage.stickerCount); 
	        cv.put(TIMESTAMP, stickerPackage.timestamp); 
	        if (db.insert(STICKERPACKAGE_TABLE_NAME, null, cv) <= 0) {
	        	Log.d(TAG, "INSERT WITH  "  + STICKERPACKAGEID + "=" + stickerPackage.stickerPackageId + ": FAIL!!!");
	        }
	        cv.clear();
	        if (stickerPackage.stickerIds != null && stickerPackage.stickerIds.length > 0) {
	        	storeStickerIds(stickerPackage.stickerIds, stickerPackage.stickerPackageId);
	        }
	        db.setTransactionSuccessful();
		} catch (Exception e) {
		    e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Creates a package row with empty strings and zeros so the id exists before its details
	 * arrive. updateStickerPackage later overwrites the empty strings, since it accepts any
	 * non-null value, but it leaves the zero numbers in place unless it receives non-zero ones.
	 */
	public void storeStickerPackage(final String stickerPackageId) {
		SQLiteDatabase db = getDB();
		db.beginTransaction();
		try {
	        ContentValues cv = new ContentValues();
	        cv.put(STICKERPACKAGEID, stickerPackageId);
	        cv.put(STICKERPACKAGENAME, "");
	        cv.put(STICKERPACKAGEPUBLISHER, "");
	        cv.put(STICKERPACKAGEDESCRIPTION, "");
	        cv.put(STICKERPACKAGEVERSION, 0);
	        cv.put(STICKERPACKAGETYPE, 0);
	        cv.put(STICKERPACKAGEPRICE, 0); 
	        cv.put(STICKERFORMATTYPE, 0); 
	        cv.put(STICKERCOUNT, 0); 
	        cv.put(TIMESTAMP, 0); 
	        if (db.insert(STICKERPACKAGE_TABLE_NAME, null, cv) <= 0) {
	        	Log.d(TAG, "INSERT WITH  "  + STICKERPACKAGEID + "=" + stickerPackageId + ": FAIL!!!");
	        }
	        cv.clear();
	        
	        db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d(TAG,"ERROR storeStickerPackage = " + e.getMessage());
		    e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Partial update by package id with the same null and zero skipping as updateStickerItem. A
	 * package id that does not exist gets no new row, but its sticker ids are still stored. If
	 * every field is skipped, update throws before storeStickerIds runs, so nothing is stored or
	 * committed.
	 */
	public void updateStickerPackage(final StickerMessageObject stickerPackage) {
		SQLiteDatabase db = getDB();
		db.beginTransaction();
		try {
	        ContentValues cv = new ContentValues();
	        if (stickerPackage.stickerPackageName != null) cv.put(STICKERPACKAGENAME, stickerPackage.stickerPackageName);
	        if (stickerPackage.stickerPackagePublisher != null) cv.put(STICKERPACKAGEPUBLISHER, stickerPackage.stickerPackagePublisher);
	        if (stickerPackage.stickerPackageVersion != 0) cv.put(STICKERPACKAGEVERSION, stickerPackage.stickerPackageVersion);
	        if (stickerPackage.stickerPackageDescription != null) cv.put(STICKERPACKAGEDESCRIPTION, stickerPackage.stickerPackageDescription);
	        if (stickerPackage.stickerPackageType != 0) cv.put(STICKERPACKAGETYPE,  stickerPackage.stickerPackageType);
	        if (stickerPackage.stickerPackagePrice != 0) cv.put(STICKERPACKAGEPRICE,  stickerPackage.stickerPackagePrice); 
	        if (stickerPackage.stickerFormatType != 0) cv.put(STICKERFORMATTYPE, stickerPackage.stickerFormatType); 
	        if (stickerPackage.stickerCount != 0) cv.put(STICKERCOUNT, stickerPackage.stickerCount); 
	        if (stickerPackage.timestamp != 0) cv.put(TIMESTAMP, stickerPackage.timestamp); 
	        long nres = db.update(STICKERPACKAGE_TABLE_NAME, cv,  STICKERPACKAGEID + "=?", new String[] { String.valueOf(stickerPackage.stickerPackageId) });
	        if (nres <= 0) {
	        	Log.d(TAG, "INSERT WITH  "  + STICKERPACKAGEID + "=" + stickerPackage.stickerPackageId + ": FAIL!!!");
	        }
	        if (stickerPackage.stickerIds != null && stickerPackage.stickerIds.length > 0) {
	        	storeStickerIds(stickerPackage.stickerIds, stickerPackage.stickerPackageId);
	        }
	        
	        cv.clear();      
	        db.setTransactionSuccessful();
		} catch (Exception e) {
		    e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Runs without a transaction. Sticker rows are deleted only when a package row was actually
	 * removed, so stickers whose package id has no package row remain. Unlike doLRUCache, it posts
	 * no DeleteDataRunnable.
	 */
	public boolean deleteStickerPackage(final String stickerPackageId) {
		SQLiteDatabase db = getDB();
		int i = db.delete(STICKERPACKAGE_TABLE_NAME, STICKERPACKAGEID + "=?", new String[] { String.valueOf(stickerPackageId) });
		if (i > 0) {
			db.delete(STICKER_TABLE_NAME, STICKERPACKAGEID + "=?", new String[] { String.valueOf(stickerPackageId) });
		}
		return i > 0;
	}

	/**
	 * Removes only the sticker row and reports whether any row matched.
	 */
	public boolean deleteSticker(final String stickerId) {
		SQLiteDatabase db = getDB();
		int i = db.delete(STICKER_TABLE_NAME, STICKERID + "=?", new String[] { String.valueOf(stickerId) });
		return i > 0;
	}
	
	
	/**
	 * Candidates are rows with permanent 0 and a timestamp more than 86400000 ms (24 hours) before
	 * now, ordered by hits ascending; rows with equal hits come back in no set order. Rows newer
	 * than a day are never deleted. Because it goes through getDB, a call from storeStickerItem
	 * runs inside that method's open transaction.
	 */
	private void doLRUCache() {
		//do lru cache
		SQLiteDatabase db = getDB();
		Cursor cursor = db.query(STICKER_TABLE_NAME, null, 
				STICKERPERMANENT + " = 0 AND " + TIMESTAMP + " <  " + (System.currentTimeMillis() - 86400000L), 
				null, null, null, STICKERHITS + " ASC"); 
		
		// Example: 58 candidates gives itemCount 8, so the first 8 rows in cursor order (with the
		// lowest hits first) are deleted and 50 remain.
		if (cursor.getCount() > CACHE_LIMIT) {
			//cache purge
			int itemCount = cursor.getCount() - CACHE_LIMIT;
			// The cursor starts before its first row, so each moveToNext lands on the next
			// lowest-hit candidate, and itemCount is smaller than getCount, so the loop never
			// moves past the end.
			for (int i = 0; i < itemCount; ++i) {
	    		cursor.moveToNext();
		    	int stickeridIndex = cursor.getColumnIndex(StickerDataStorage.STICKERID);
		    	String stickerId  =cursor.getString(stickeridIndex);
		    	db.delete(StickerDataStorage.STICKER_TABLE_NAME, STICKERID + " = ?", new String[] { String.valueOf(stickerId) });
           	    // Queues one DeleteDataRunnable carrying the evicted sticker id on
           	    // LocalStorageWorker for each deleted row.
           	    LocalStorageWorker.postRunnable(new DeleteDataRunnable(stickerId));
			}
		}
		
		cursor.close();
	}
	
	/**
	 * Keeps its own Context so setUpdateBuiltInStickerFlag can reach SharedPreferences from the
	 * schema callbacks.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		 
		 private static final String DATABASE_NAME = "catfizsticker.db";
		 /**
		  * onUpgrade's last step applies to every old version up to 76. Example: with 78 here, a
		  * database at 77 would skip the rebuild and keep its data, while 76 or older would still
		  * be wiped.
		  */
		 private static final int DATABASE_VERSION = 77;
		 private Context mContext = null;
		 
		 public DatabaseHelper(Context context) {
			 super(context, DATABASE_NAME, null, DATABASE_VERSION);
			 mContext = context;
		 }
		 
		 /**
		  * Called only when the file has no schema yet; it builds the same tables that the rebuild
		  * paths create.
		  */
		 @Override
		 public void onCreate(SQLiteDatabase db) {
			 buildStickerPackageTable(db);
			 buildStickerTable(db);
		 }
		 
		 /**
		  * Any downgrade discards both tables and their indexes, posts DropAllData, rebuilds empty
		  * tables and raises the built-in update flag.
		  */
		 @Override
		 public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d(TAG, "Downgrade DB from " + oldVersion + " to " + newVersion);
	        LocalStorageWorker.postRunnable(new DropAllData());
			db.execSQL("DROP TABLE IF EXISTS " + STICKERPACKAGE_TABLE_NAME);
			db.execSQL("DROP INDEX IF EXISTS " + STICKERPACKAGE_KEY_IDX);
			db.execSQL("DROP TABLE IF EXISTS " + STICKER_TABLE_NAME);
			db.execSQL("DROP INDEX IF EXISTS " + STICKER_KEY_IDX);
			db.execSQL("DROP INDEX IF EXISTS " + STICKER_PACKAGEID_KEY_IDX);	 				
	 		
 			buildStickerPackageTable(db);
			buildStickerTable(db);
			setUpdateBuiltInStickerFlag();
		 }


		@Override
		 public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
			 if (oldV <= 1) {
				 String ALTER_TBL = 
				     "ALTER TABLE " + STICKER_TABLE_NAME + " ADD COLUMN " + STICKERFRAMEDURATION + " TEXT;";
				 db.execSQL(ALTER_TBL);
				 Log.d(TAG, " Update database from version 1 " );
			 }
			 
			 if (oldV <= 2) {
				 String ALTER_TBL = 
				     "ALTER TABLE " + STICKER_TABLE_NAME + " ADD COLUMN " + STICKERHITS + " INTEGER NOT NULL DEFAULT 0;";
				 db.execSQL(ALTER_TBL);

				 ALTER_TBL = 
				     "ALTER TABLE " + STICKER_TABLE_NAME + " ADD COLUMN " + STICKERPERMANENT + " INTEGER NOT NULL DEFAULT 0;";
				 db.execSQL(ALTER_TBL);
				 Log.d(TAG, " Update database from version 2 " );
			 }
			 
			 if (oldV <= 3) {
				 String ALTER_TBL = 
				     "ALTER TABLE " + STICKERPACKAGE_TABLE_NAME + " ADD COLUMN " + STICKERPACKAGEVERSION + " INTEGER NOT NULL DEFAULT 0;";
				 db.execSQL(ALTER_TBL);
				 Log.d(TAG, " Update database from version 3 " );
			 }
			 
			 // This block and the next both write the same true value, so a database at version 4
			 // or lower simply sets it twice.
			 if (oldV <= 4) {
				 	setUpdateBuiltInStickerFlag();
			 }
			 
			 if (oldV <= 5) {
					setUpdateBuiltInStickerFlag();
			 }
			 
			 if (oldV <= 23) {
				 String ALTER_TBL = 
				     "ALTER TABLE " + STICKER_TABLE_NAME + " ADD COLUMN " + STICKERFRAMEINDEX + " TEXT;";
				 db.execSQL(ALTER_TBL);
				 
				 ALTER_TBL = 
				     "ALTER TABLE " + STICKER_TABLE_NAME + " ADD COLUMN " + STICKERLOOPCOUNT + " INTEGER NOT NULL DEFAULT 0;";
				 db.execSQL(ALTER_TBL);
			 }
			 
			 if (oldV <= 51) {
				 String ALTER_TBL = 
				     "ALTER TABLE " + STICKER_TABLE_NAME + " ADD COLUMN " + STICKERFONT + " VARCHAR(255);";
				 db.execSQL(ALTER_TBL);
				 
				 ALTER_TBL = 
				     "ALTER TABLE " + STICKER_TABLE_NAME + " ADD COLUMN " + STICKERFONTSIZE + " INTEGER NOT NULL DEFAULT 0;";
				 db.execSQL(ALTER_TBL);
				 
				 ALTER_TBL = 
				     "ALTER TABLE " + STICKER_TABLE_NAME + " ADD COLUMN " + STICKERFONTTYPE + " INTEGER NOT NULL DEFAULT 0;";
				 db.execSQL(ALTER_TBL);
				 
				 ALTER_TBL = 
				     "ALTER TABLE " + STICKER_TABLE_NAME + " ADD COLUMN " + STICKERSTATUS + " INTEGER NOT NULL DEFAULT 0;";
				 db.execSQL(ALTER_TBL);
			 }
			 
			 
			 if (oldV <= 76) {
					// rebuild all tables from scratch and drop stored data
					Log.d(TAG, "Upgrade DB from " + oldV + " to " + newV);
			        // Same teardown and rebuild sequence as onDowngrade, so the two paths leave
			        // identical empty schemas.
			        LocalStorageWorker.postRunnable(new DropAllData());
					db.execSQL("DROP TABLE IF EXISTS " + STICKERPACKAGE_TABLE_NAME);
					db.execSQL("DROP INDEX IF EXISTS " + STICKERPACKAGE_KEY_IDX);
					db.execSQL("DROP TABLE IF EXISTS " + STICKER_TABLE_NAME);
					db.execSQL("DROP INDEX IF EXISTS " + STICKER_KEY_IDX);
					db.execSQL("DROP INDEX IF EXISTS " + STICKER_PACKAGEID_KEY_IDX);	 				
			 		
	 				buildStickerPackageTable(db);
					buildStickerTable(db);
					setUpdateBuiltInStickerFlag();
			 }
		 }
		 
		/**
		 * IF NOT EXISTS leaves an existing table unchanged instead of failing. The UNIQUE package
		 * id is what makes duplicate package inserts return -1.
		 */
		private void buildStickerPackageTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + STICKERPACKAGE_TABLE_NAME
                    + "(_id INTEGER PRIMARY KEY, "
                    + STICKERPACKAGEID
                    + " VARCHAR(25), "
                    + STICKERPACKAGENAME
                    + " VARCHAR(255), "
                    + STICKERPACKAGEPUBLISHER
                    + " VARCHAR(255), "
                    + STICKERPACKAGEDESCRIPTION
                    + " TEXT, "
                    + STICKERPACKAGETYPE
                    + " INTEGER NOT NULL DEFAULT 0, "
                    + STICKERPACKAGEPRICE
                    + " INTEGER NOT NULL DEFAULT 0, " 
                    + STICKERFORMATTYPE
                    + " INTEGER NOT NULL DEFAULT 0, "
                    + STICKERCOUNT
                    + " INTEGER NOT NULL DEFAULT 0, "
                    + TIMESTAMP
                    + " INTEGER NOT NULL DEFAULT 0, "
                    + STICKERPACKAGEVERSION
                    + " INTEGER NOT NULL DEFAULT 0, "
                    + "UNIQUE ("
                    + STICKERPACKAGEID
                    + "));");
			// Separate named index on the package id, dropped by name in onDowngrade and
			// onUpgrade.
			db.execSQL("CREATE INDEX IF NOT EXISTS "
                     + STICKERPACKAGE_KEY_IDX
                     + " ON "
                     + STICKERPACKAGE_TABLE_NAME
                     + "("
                     + STICKERPACKAGEID
                     + ");");
		 }
		 
		/**
		 * Includes every column that the onUpgrade ALTER steps add, so fresh installs and rebuilt
		 * databases share one schema. A new column must be added here and needs a version bump to
		 * reach existing databases.
		 */
		private void buildStickerTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + STICKER_TABLE_NAME
                    + "(_id INTEGER PRIMARY KEY, "
                    + STICKERID
                    + " VARCHAR(25), "
                    + STICKERNAME
                    + " VARCHAR(255), "
                    + STICKERDESCRIPTION
                    + " TEXT, "
                    + STICKERFORMATTYPE
                    + " INTEGER NOT NULL DEFAULT 0, "
                    + STICKERTYPE
                    + " INTEGER NOT NULL DEFAULT 0, " 
                    + STICKERPACKAGEID
                    + " VARCHAR(25), "
                    + STICKERFRAMECOUNT
                    + " INTEGER NOT NULL DEFAULT 0, "
                    + STICKERWIDTH
                    + " INTEGER NOT NULL DEFAULT 0, " 
                    + STICKERHEIGHT
                    + " INTEGER NOT NULL DEFAULT 0, " 
                    + STICKERFRAMEDURATION
                    + " TEXT, "
                    + STICKERFRAMEINDEX
                    + " TEXT, "
                    + STICKERLOOPCOUNT
                    + " INTEGER NOT NULL DEFAULT 0, " 
                    + STICKERHITS
                    + " INTEGER NOT NULL DEFAULT 0, "
                    + STICKERPERMANENT
                    + " INTEGER NOT NULL DEFAULT 0, "
                    + STICKERFONT
                    + " VARCHAR(255), "
                    + STICKERFONTSIZE
                    + " INTEGER NOT NULL DEFAULT 0, " 
                    + STICKERFONTTYPE
                    + " INTEGER NOT NULL DEFAULT 0, "
                    + STICKERSTATUS
                    + " INTEGER NOT NULL DEFAULT 0, "
                    + TIMESTAMP
                    + " INTEGER NOT NULL DEFAULT 0, "
                    + "UNIQUE ("
                    + STICKERID
                    + "));");
			db.execSQL("CREATE INDEX IF NOT EXISTS "
                     + STICKER_KEY_IDX
                     + " ON "
                     + STICKER_TABLE_NAME
                     + "("
                     + STICKERID
                     + ");");
			// Serves the per-package WHERE clauses in the query methods and in
			// deleteStickerPackage.
			db.execSQL("CREATE INDEX IF NOT EXISTS "
                    + STICKER_PACKAGEID_KEY_IDX
                    + " ON "
                    + STICKER_TABLE_NAME
                    + "("
                    + STICKERPACKAGEID
                    + ");");
		 }
		 
	    /**
	     * Set the flag so that built-in stickers will be updated next time
	     */
	    private void setUpdateBuiltInStickerFlag() {
	        // Mode 0 is Context.MODE_PRIVATE, and commit writes to disk synchronously; its boolean
	        // result is ignored.
	        SharedPreferences pref = mContext.getSharedPreferences(STICKER_PREF_NAME,0);
	        pref.edit().putBoolean(UPDATE_BUILTIN_PREF_NAME, true).commit();
	    }

	 } 
}

/*
 * Keeps pending transfer and message records in a local SQLite database through one static
 * DatabaseHelper, which the first TaskDataStorage instance creates and every later instance
 * shares. The helper defines six tables and creates them when the database is first opened. When
 * the stored schema version differs from DATABASE_VERSION it drops and recreates all six, so every
 * saved row is lost. Each of the five record kinds has a store, a load-all, a delete-one and a
 * delete-all method. Each of these opens the database through getDB, runs one operation and then
 * calls close, which gives back the extra reference that getDB took.
 */
package com.bradera.svcpersistent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bradera.util.Log;

/**
 * Instances hold no row state of their own; all data goes through the shared static helper, so
 * several instances see the same tables.
 */
public class TaskDataStorage {
    private static final String TAG = "TaskDataStorage";
    /**
     * Static so that one helper, and therefore one cached database object, is shared by all
     * instances; it stays null until the first constructor call or an explicit initDBHelper call.
     */
    private static DatabaseHelper mDBHelper = null;
    private Context mContext = null;
    private SQLiteDatabase mDB = null;
    
    /**
     * Table names, one per record kind plus the age table; the build and drop methods below and
     * every query refer to these constants.
     */
    public static final String AGE_TABLE_NAME               = "agetable";
    public static final String P2PUPLOAD_TABLE_NAME         = "p2pupload";
    public static final String P2PDOWNLOAD_TABLE_NAME       = "p2pdownload";
    public static final String DATASTORAGEUPLOAD_TABLE_NAME = "dsupload";
    public static final String DATASTORAGEDOWNLOAD_TABLE_NAME    = "dsdownload";
    public static final String COMMONMESSAGE_TABLE_NAME     = "commonmessage";
    
    /**
     * Column names shared across tables; a given constant is the same column name in every table
     * that has it, and the read loops look columns up by these names.
     */
    public static final String TIMESTAMP            = "timestamp";
    public static final String FILE_PATH            = "filepath";
    public static final String STARTBYTE            = "startbyte";
    public static final String ENDBYTE              = "endbyte";
    public static final String CHUNKOFFSET          = "chunkoffset";
    public static final String ADDITIONAL_DATA      = "additionaldata";
    public static final String RECIPIENT            = "recipient";
    public static final String CHANNELID            = "channelid";
    public static final String SENDERPIN            = "senderpin";
    public static final String STREAMTYPE       = "streamtype";
    public static final String DATA_SIZE            = "datasize";
    public static final String ENTITY_KEY           = "entitykey";
    public static final String MESSAGETYPE    = "messagetype";
    public static final String MESSAGECONTEXT    = "messagecontext";
    
    /**
     * Owns the schema: creates the tables on a fresh database and recreates them whenever the
     * version number changes.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "svcpersistence.db";
        /**
         * Raising this number makes the platform call onUpgrade on the next open, and onUpgrade
         * here drops every table, so raising it erases all stored records.
         */
        private static final int    DATABASE_VERSION = 15;
        private Context mContext = null;
        
        public DatabaseHelper(Context context) {
                super(context, DATABASE_NAME, null, DATABASE_VERSION);
                mContext = context;
        }
        
        /**
         * Creates the age table, which has only an id and a timestamp; the UNIQUE clause makes an
         * insert of an already stored timestamp fail.
         */
        public void buildAgeTable(SQLiteDatabase db) {
            String strsql = "CREATE TABLE IF NOT EXISTS " + AGE_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY," + "timestamp INTEGER NOT NULL DEFAULT 0," + "UNIQUE (" + TIMESTAMP + ")" + ");";
            // IF NOT EXISTS lets this run again on an existing table without error, which
            // rebuildAllTables and onCreate both rely on.
            db.execSQL(strsql);
        }
        
        /**
         * Upload records for the P2P path; this is the only table with ENDBYTE and CHUNKOFFSET, so
         * transfer progress is saved in more detail here than in the data storage upload table.
         * SQLite does not enforce VARCHAR lengths, so RECIPIENT may hold more than ten characters.
         */
        public void buildP2PUploadTable(SQLiteDatabase db) {
            String strsql = "CREATE TABLE IF NOT EXISTS " + P2PUPLOAD_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + TIMESTAMP + " INTEGER NOT NULL DEFAULT 0,"
                + FILE_PATH + " TEXT,"
                + STARTBYTE + " INTEGER NOT NULL DEFAULT 0,"
                + ENDBYTE + " INTEGER NOT NULL DEFAULT 0,"
                + STREAMTYPE + " INTEGER NOT NULL DEFAULT 0,"
                + CHANNELID + " VARCHAR(250),"
                + RECIPIENT + " VARCHAR(10),"
                + DATA_SIZE + " INTEGER NOT NULL DEFAULT 0, "
                + CHUNKOFFSET + " INTEGER NOT NULL DEFAULT 0, "
                + ADDITIONAL_DATA + " TEXT,"
                + ENTITY_KEY + " VARCHAR(250),"
                + "UNIQUE (" + ENTITY_KEY + ")" + ");";
            db.execSQL(strsql);
        }
        
        /**
         * Download records for the P2P path; it stores SENDERPIN where the upload table stores
         * RECIPIENT, and it keeps no byte offsets.
         */
        public void buildP2PDownloadTable(SQLiteDatabase db) {
            String strsql = "CREATE TABLE IF NOT EXISTS " + P2PDOWNLOAD_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + TIMESTAMP + " INTEGER NOT NULL DEFAULT 0,"
                + FILE_PATH + " TEXT,"
                + STREAMTYPE + " INTEGER NOT NULL DEFAULT 0,"
                + CHANNELID + " VARCHAR(250),"
                + SENDERPIN + " VARCHAR(10),"
                + DATA_SIZE + " INTEGER NOT NULL DEFAULT 0, "
                + ENTITY_KEY + " VARCHAR(250),"
                + "UNIQUE (" + ENTITY_KEY + ")" + ");";
            db.execSQL(strsql);
        }
        
        /**
         * Message records keyed by entity key; message type and context are stored as integers
         * with a default of 0.
         */
        public void buildCommonMessageTable(SQLiteDatabase db) {
            String strsql = "CREATE TABLE IF NOT EXISTS " + COMMONMESSAGE_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + TIMESTAMP + " INTEGER NOT NULL DEFAULT 0,"
                + MESSAGETYPE + " INTEGER NOT NULL DEFAULT 0,"
                + MESSAGECONTEXT + " INTEGER NOT NULL DEFAULT 0,"
                + RECIPIENT + " VARCHAR(10),"
                + ADDITIONAL_DATA + " TEXT,"
                + ENTITY_KEY + " VARCHAR(250),"
                + "UNIQUE (" + ENTITY_KEY + ")" + ");";
            db.execSQL(strsql);
        }
        
        /**
         * Data storage download records; the store method below never leaves ADDITIONAL_DATA null,
         * although the column allows null.
         */
        public void buildDataStorageDownloadTable(SQLiteDatabase db) {
            String strsql = "CREATE TABLE IF NOT EXISTS " + DATASTORAGEDOWNLOAD_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + TIMESTAMP + " INTEGER NOT NULL DEFAULT 0,"
                + FILE_PATH + " TEXT,"
                + STREAMTYPE + " INTEGER NOT NULL DEFAULT 0,"
                + DATA_SIZE + " INTEGER NOT NULL DEFAULT 0, "
                + ADDITIONAL_DATA + " TEXT,"
                + ENTITY_KEY + " VARCHAR(250),"
                + "UNIQUE (" + ENTITY_KEY + ")" + ");";
            db.execSQL(strsql);
        }
        
        /**
         * Data storage upload records; STARTBYTE is the only progress column, so a resumed upload
         * can restart only from this one offset.
         */
        public void buildDataStorageUploadTable(SQLiteDatabase db) {
            String strsql = "CREATE TABLE IF NOT EXISTS " + DATASTORAGEUPLOAD_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + TIMESTAMP + " INTEGER NOT NULL DEFAULT 0,"
                + FILE_PATH + " TEXT,"
                + STREAMTYPE + " INTEGER NOT NULL DEFAULT 0,"
                + DATA_SIZE + " INTEGER NOT NULL DEFAULT 0, "
                + STARTBYTE + " INTEGER NOT NULL DEFAULT 0, "
                + ADDITIONAL_DATA + " TEXT,"
                + ENTITY_KEY + " VARCHAR(250),"
                + "UNIQUE (" + ENTITY_KEY + ")" + ");";
            db.execSQL(strsql);
        }
        
        /**
         * Drops all six tables and then creates them again empty; IF EXISTS keeps a missing table
         * from stopping the sequence partway.
         */
        public void rebuildAllTables(SQLiteDatabase db) {
            Log.d(TAG, "DROPING AGE TABLE DB");
            db.execSQL("DROP TABLE IF EXISTS " + AGE_TABLE_NAME);
            
            Log.d(TAG, "DROPING P2P UPLOAD TABLE DB");
            db.execSQL("DROP TABLE IF EXISTS " + P2PUPLOAD_TABLE_NAME);
            
            Log.d(TAG, "DROPING P2P DOWNLOAD TABLE DB");
            db.execSQL("DROP TABLE IF EXISTS " + P2PDOWNLOAD_TABLE_NAME);
            
            Log.d(TAG, "DROPING DATASTORAGE DOWNLOAD TABLE DB");
            db.execSQL("DROP TABLE IF EXISTS " + DATASTORAGEDOWNLOAD_TABLE_NAME);
            
            Log.d(TAG, "DROPING DATASTORAGE UPLOAD TABLE DB");
            db.execSQL("DROP TABLE IF EXISTS " + DATASTORAGEUPLOAD_TABLE_NAME);
            
            Log.d(TAG, "DROPING COMMON MESSAGE TABLE DB");
            db.execSQL("DROP TABLE IF EXISTS " + COMMONMESSAGE_TABLE_NAME);
            
            // Building only after every drop means the new tables never mix with old rows,
            // whatever state the earlier schema was in.
            buildAgeTable(db);
            buildP2PUploadTable(db);
            buildP2PDownloadTable(db);
            buildDataStorageDownloadTable(db);
            buildDataStorageUploadTable(db);
            buildCommonMessageTable(db);
        }
        
        /**
         * The platform calls this only when the database file has no version recorded yet, so it
         * builds every table from nothing.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            buildAgeTable(db);
            buildP2PUploadTable(db);
            buildP2PDownloadTable(db);
            buildDataStorageDownloadTable(db);
            buildDataStorageUploadTable(db);
            buildCommonMessageTable(db);
        }
        
        /**
         * Ignores oldVersion and newVersion and always rebuilds everything; no data is migrated,
         * so a version change from 14 to 15 empties every table.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            rebuildAllTables(db);
            Log.d(TAG, "Upgrade DB from version: " + String.valueOf(oldVersion) + " to version: " + String.valueOf(newVersion) + " Finish");
        }
    }
    
    /**
     * Stores the context and creates the shared helper on the first construction; later instances
     * reuse the helper that already exists.
     */
    public TaskDataStorage(Context context) {
        mContext = context;
        // The helper is built only once, so the context of the first instance is the one the
        // database is tied to.
        if (mDBHelper == null) {
            initDBHelper(context);
        }
    }
    
    /**
     * Replaces the shared helper every time it is called, even when one exists; the lock covers
     * only this method.
     */
    public static synchronized void initDBHelper(Context context) {
        Log.d(TAG, "Create new DB Helper");
        mDBHelper = new DatabaseHelper(context);
    }
    
    /**
     * Every data method gets its database here and ends with db.close(). close() releases one
     * reference, and the acquireReference call here pays for it, so the helper's cached database
     * object is not shut by those calls.
     */
    public SQLiteDatabase getDB() {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        db.acquireReference();
        return db;
    }
    
    /**
     * Upserts one P2P upload record keyed by info.mKey and returns true when a row was updated or
     * inserted. It returns false for a null info or a null file path without touching the
     * database.
     */
    public boolean storeP2PUploadInfo(P2PUploadInfo info) {
        boolean bres = false;
        if (info == null || info.mFilePath == null) {
            return bres;
        }
        SQLiteDatabase db = getDB();
        if (db == null) {
            return bres;
        }
        // Every column, including ENTITY_KEY, is written on both the update and the insert, so a
        // stored row always matches the latest values passed in.
        ContentValues cv = new ContentValues();
        cv.put(TIMESTAMP, info.mTimeStamp);
        cv.put(STARTBYTE, info.mBytestart);
        cv.put(ENDBYTE, info.mEndByte);
        cv.put(CHUNKOFFSET, info.mChunkOffset);
        cv.put(FILE_PATH, info.mFilePath);
        cv.put(DATA_SIZE, info.mDataSize);
        cv.put(CHANNELID, info.mChannelID);
        cv.put(ADDITIONAL_DATA, info.mAdditionalData);
        cv.put(RECIPIENT, info.mRecipient);
        cv.put(STREAMTYPE, info.mStreamType);
        cv.put(ENTITY_KEY, info.mKey);
        
        // Update first, then insert only if no row matched. Example: the first store of key "k"
        // updates 0 rows, the insert returns a new row id such as 1, and the method returns true;
        // a second store of "k" updates 1 row and also returns true.
        long nres = db.update(P2PUPLOAD_TABLE_NAME, cv, ENTITY_KEY + " = ?", new String[] { String.valueOf(info.mKey) });
        if (nres <= 0) {
            nres = db.insert(P2PUPLOAD_TABLE_NAME, null, cv);
        }
        // Closing before the result is checked ensures the reference is released on both the
        // update and the insert paths.
        db.close();
        // update returns an affected-row count, and insert returns a row id or -1 on failure, so
        // either a positive count or a valid id counts as success.
        if (nres > 0) {
            bres = true;
        }
        
        return bres;
    }
    
    /**
     * Loads every P2P upload row into a new array. It returns null, not an empty array, when the
     * table has no rows, so callers must check for null.
     */
    public P2PUploadInfo[] getAllP2PUploadInfo() throws Exception {
        P2PUploadInfo[] results = null;
        SQLiteDatabase db = getDB();
        if (db == null) {
            return results;
        }
        // No selection and no ORDER BY are given, so all rows and all columns come back in
        // whatever order SQLite returns them.
        Cursor cursor = db.query(P2PUPLOAD_TABLE_NAME, null, null, null, null, null, null);
        int ncount = cursor.getCount();
        // The empty case closes both the cursor and the database before returning, because the
        // release at the bottom is not reached on this path.
        if (ncount <= 0) {
            cursor.close();
            db.close();
            return results;
        }
        // The array has one slot per row. Example: with 3 rows it has length 3 and the loop fills
        // positions 0, 1 and 2.
        results = new P2PUploadInfo[cursor.getCount()];
        cursor.moveToFirst();
        // Column positions are looked up once before the loop, because SELECT * gives every row
        // the same layout.
        int mKeyIndex = cursor.getColumnIndex(ENTITY_KEY);
        int mTimeStampIndex = cursor.getColumnIndex(TIMESTAMP);
        int mStartByteIndex = cursor.getColumnIndex(STARTBYTE);
        int mEndByteIndex = cursor.getColumnIndex(ENDBYTE);
        int mFilePathIndex = cursor.getColumnIndex(FILE_PATH);
        int mDataSizeIndex = cursor.getColumnIndex(DATA_SIZE);
        int mChunkOffsetIndex = cursor.getColumnIndex(CHUNKOFFSET);
        int mStreamTypeIndex = cursor.getColumnIndex(STREAMTYPE);
        int mChannelIDIndex = cursor.getColumnIndex(CHANNELID);
        int mAdditionalDataIndex = cursor.getColumnIndex(ADDITIONAL_DATA);
        int mRecipientIndex = cursor.getColumnIndex(RECIPIENT);

        for (int i=0; i<ncount; i++) {
            cursor.moveToPosition(i);
            // Each row fills a fresh instance obtained from P2PUploadInfo, so no element of the
            // result array shares an object with another.
            P2PUploadInfo info = P2PUploadInfo.obtain();
            
            info.mKey = cursor.getString(mKeyIndex);
            info.mTimeStamp = cursor.getLong(mTimeStampIndex);
            // Byte offsets, chunk offset and data size are read with getInt, so only int-sized
            // values come back from these INTEGER columns; only the timestamp is read as a long.
            info.mBytestart = cursor.getInt(mStartByteIndex);
            info.mEndByte = cursor.getInt(mEndByteIndex);
            info.mChunkOffset = cursor.getInt(mChunkOffsetIndex);
            info.mFilePath = cursor.getString(mFilePathIndex);
            info.mDataSize = cursor.getInt(mDataSizeIndex);
            info.mStreamType = cursor.getInt(mStreamTypeIndex);
            info.mChannelID = cursor.getString(mChannelIDIndex);
            info.mAdditionalData = cursor.getString(mAdditionalDataIndex);
            info.mRecipient = cursor.getString(mRecipientIndex);
            results[i] = info;
        }
        
        cursor.close();
        db.close();
        return results;
    }
    
    /**
     * Deletes the row whose entity key equals info.mKey; if no row matches, the table is left
     * unchanged.
     */
    public void deleteP2PUploadInfo(P2PUploadInfo info) {
        SQLiteDatabase db = getDB();
        if (db == null) {
            return;
        }
        
        db.delete(P2PUPLOAD_TABLE_NAME, ENTITY_KEY + " = ?", new String[] { String.valueOf(info.mKey) });
        db.close();
    }
    
    /**
     * Empties the P2P upload table by passing no WHERE clause; the table itself and its schema
     * remain.
     */
    public void deleteAllP2PUploadInfo() {
        SQLiteDatabase db = getDB();
        if (db == null) {
            return;
        }
        
        db.delete(P2PUPLOAD_TABLE_NAME, null, null);
        db.close();
    }
    
    /**
     * Upserts one data storage download record keyed by info.mKey and returns true on update or
     * insert. A null info or a null file path returns false before the database is opened.
     */
    public boolean storeDataStorageDownloadInfo(DataStorageDownloadInfo info) {
        boolean bres = false;
        if (info == null || info.mFilePath == null) {
            return bres;
        }
        SQLiteDatabase db = getDB();
        if (db == null) {
            return bres;
        }
        ContentValues cv = new ContentValues();
        cv.put(TIMESTAMP, info.mTimeStamp);
        cv.put(FILE_PATH, info.mFilePath);
        cv.put(DATA_SIZE, info.mDataSize);
        cv.put(STREAMTYPE, info.mStreamType);
        cv.put(ENTITY_KEY, info.mKey);
        // A missing additional-data value is stored as the text "{}", so rows read back from this
        // table carry that text instead of null.
        if (info.mAdditionalData != null) {
            cv.put(ADDITIONAL_DATA, info.mAdditionalData);
        } else {
            cv.put(ADDITIONAL_DATA, "{}");
        }
        
        // Same update-then-insert upsert as the P2P upload store; the UNIQUE entity key limits the
        // update to at most one row.
        long nres = db.update(DATASTORAGEDOWNLOAD_TABLE_NAME, cv, ENTITY_KEY + " = ?", new String[] { String.valueOf(info.mKey) });
        if (nres <= 0) {
            nres = db.insert(DATASTORAGEDOWNLOAD_TABLE_NAME, null, cv);
        }
        db.close();
        if (nres > 0) {
            bres = true;
        }
        
        return bres;
    }
    
    /**
     * Loads all data storage download rows into a new array, or returns null when the table is
     * empty.
     */
    public DataStorageDownloadInfo[] getAllDataStorageDownloadInfo() throws Exception {
        DataStorageDownloadInfo[] results = null;
        SQLiteDatabase db = getDB();
        if (db == null) {
            return results;
        }
        Cursor cursor = db.query(DATASTORAGEDOWNLOAD_TABLE_NAME, null, null, null, null, null, null);
        int ncount = cursor.getCount();
        if (ncount <= 0) {
            cursor.close();
            db.close();
            return results;
        }
        // One array slot per row, filled by position in the loop below.
        results = new DataStorageDownloadInfo[cursor.getCount()];
        cursor.moveToFirst();
        // Indexes are looked up once by column name, so the order of columns in the table
        // definition does not matter here.
        int mKeyIndex = cursor.getColumnIndex(ENTITY_KEY);
        int mTimeStampIndex = cursor.getColumnIndex(TIMESTAMP);
        int mFilePathIndex = cursor.getColumnIndex(FILE_PATH);
        int mDataSizeIndex = cursor.getColumnIndex(DATA_SIZE);
        int mStreamTypeIndex = cursor.getColumnIndex(STREAMTYPE);
        int mAdditionalDataIndex = cursor.getColumnIndex(ADDITIONAL_DATA);

        for (int i=0; i<ncount; i++) {
            cursor.moveToPosition(i);
            // Only the six stored fields are set; any other fields of the obtained object are left
            // as obtain() returns them.
            DataStorageDownloadInfo info = DataStorageDownloadInfo.obtain();
            
            info.mKey = cursor.getString(mKeyIndex);
            info.mTimeStamp = cursor.getLong(mTimeStampIndex);
            info.mFilePath = cursor.getString(mFilePathIndex);
            info.mDataSize = cursor.getInt(mDataSizeIndex);
            info.mStreamType = cursor.getInt(mStreamTypeIndex);
            info.mAdditionalData = cursor.getString(mAdditionalDataIndex);
            results[i] = info;
        }
        cursor.close();
        db.close();
        return results;
    }
    
    /**
     * Removes the data storage download row with the same entity key as info; no match leaves the
     * table unchanged.
     */
    public void deleteDataStorageDownloadInfo(DataStorageDownloadInfo info) {
        SQLiteDatabase db = getDB();
        if (db == null) {
            return;
        }
        
        db.delete(DATASTORAGEDOWNLOAD_TABLE_NAME, ENTITY_KEY + " = ?", new String[] { String.valueOf(info.mKey) });
        db.close();
    }
    
    /**
     * Deletes every row in the data storage download table but keeps the table.
     */
    public void deleteAllDataStorageDownloadInfo() {
        SQLiteDatabase db = getDB();
        if (db == null) {
            return;
        }
        
        db.delete(DATASTORAGEDOWNLOAD_TABLE_NAME, null, null);
        db.close();
    }
    
    /**
     * Upserts one data storage upload record keyed by info.mKey, including its start byte. A null
     * info or a null file path returns false.
     */
    public boolean storeDataStorageUploadInfo(DataStorageUploadInfo info) {
        boolean bres = false;
        if (info == null || info.mFilePath == null) {
            return bres;
        }
        SQLiteDatabase db = getDB();
        if (db == null) {
            return bres;
        }
        ContentValues cv = new ContentValues();
        cv.put(TIMESTAMP, info.mTimeStamp);
        cv.put(FILE_PATH, info.mFilePath);
        cv.put(DATA_SIZE, info.mDataSize);
        // STARTBYTE is the only offset saved for this kind, and it is read back in
        // getAllDataStorageUploadInfo.
        cv.put(STARTBYTE, info.mBytestart);
        cv.put(STREAMTYPE, info.mStreamType);
        cv.put(ENTITY_KEY, info.mKey);
        // As with downloads, a null additional-data value becomes "{}" on both the update and the
        // insert paths.
        if (info.mAdditionalData != null) {
            cv.put(ADDITIONAL_DATA, info.mAdditionalData);
        } else {
            cv.put(ADDITIONAL_DATA, "{}");
        }
        
        // The update runs first so that an existing key is overwritten; the insert runs only when
        // the update matched no row.
        long nres = db.update(DATASTORAGEUPLOAD_TABLE_NAME, cv, ENTITY_KEY + " = ?", new String[] { String.valueOf(info.mKey) });
        if (nres <= 0) {
            nres = db.insert(DATASTORAGEUPLOAD_TABLE_NAME, null, cv);
        }
        db.close();
        if (nres > 0) {
            bres = true;
        }
        
        return bres;
    }
    
    /**
     * Returns every data storage upload row as a new array, or null when none are stored.
     */
    public DataStorageUploadInfo[] getAllDataStorageUploadInfo() throws Exception {
        DataStorageUploadInfo[] results = null;
        SQLiteDatabase db = getDB();
        if (db == null) {
            return results;
        }
        Cursor cursor = db.query(DATASTORAGEUPLOAD_TABLE_NAME, null, null, null, null, null, null);
        int ncount = cursor.getCount();
        if (ncount <= 0) {
            cursor.close();
            db.close();
            return results;
        }
        results = new DataStorageUploadInfo[cursor.getCount()];
        cursor.moveToFirst();
        int mKeyIndex = cursor.getColumnIndex(ENTITY_KEY);
        int mTimeStampIndex = cursor.getColumnIndex(TIMESTAMP);
        int mFilePathIndex = cursor.getColumnIndex(FILE_PATH);
        int mDataSizeIndex = cursor.getColumnIndex(DATA_SIZE);
        // The start byte is read with getInt, so the restored offset is limited to the int range.
        int mByteStartIndex = cursor.getColumnIndex(STARTBYTE);
        int mStreamTypeIndex = cursor.getColumnIndex(STREAMTYPE);
        int mAdditionalDataIndex = cursor.getColumnIndex(ADDITIONAL_DATA);

        for (int i=0; i<ncount; i++) {
            cursor.moveToPosition(i);
            DataStorageUploadInfo info = DataStorageUploadInfo.obtain();
            
            info.mKey = cursor.getString(mKeyIndex);
            info.mTimeStamp = cursor.getLong(mTimeStampIndex);
            info.mFilePath = cursor.getString(mFilePathIndex);
            info.mDataSize = cursor.getInt(mDataSizeIndex);
            info.mBytestart = cursor.getInt(mByteStartIndex);
            info.mStreamType = cursor.getInt(mStreamTypeIndex);
            info.mAdditionalData = cursor.getString(mAdditionalDataIndex);
            results[i] = info;
        }
        cursor.close();
        db.close();
        return results;
    }
    
    /**
     * Deletes the data storage upload row whose entity key matches info.mKey.
     */
    public void deleteDataStorageUploadInfo(DataStorageUploadInfo info) {
        SQLiteDatabase db = getDB();
        if (db == null) {
            return;
        }
        
        db.delete(DATASTORAGEUPLOAD_TABLE_NAME, ENTITY_KEY + " = ?", new String[] { String.valueOf(info.mKey) });
        db.close();
    }
    
    /**
     * Clears all data storage upload rows in one delete with no WHERE clause.
     */
    public void deleteAllDataStorageUploadInfo() {
        SQLiteDatabase db = getDB();
        if (db == null) {
            return;
        }
        
        db.delete(DATASTORAGEUPLOAD_TABLE_NAME, null, null);
        db.close();
    }
    
    /**
     * Upserts one P2P download record keyed by info.mKey. Unlike the other download and upload
     * stores, it checks only that info is non-null, so a null file path is stored as NULL.
     */
    public boolean storeP2PDownloadInfo(P2PDownloadInfo info) {
        boolean bres = false;
        if (info == null) {
            return bres;
        }
        SQLiteDatabase db = getDB();
        if (db == null) {
            return bres;
        }
        ContentValues cv = new ContentValues();
        cv.put(TIMESTAMP, info.mTimeStamp);
        cv.put(FILE_PATH, info.mFilePath);
        cv.put(DATA_SIZE, info.mDataSize);
        cv.put(STREAMTYPE, info.mStreamType);
        cv.put(ENTITY_KEY, info.mKey);
        // The sender PIN and channel id are written as given, so null values become NULL columns.
        cv.put(SENDERPIN, info.mSenderpin);
        cv.put(CHANNELID, info.mChannelID);
        
        // Update-then-insert on the entity key; success means a positive row count or a valid new
        // row id.
        long nres = db.update(P2PDOWNLOAD_TABLE_NAME, cv, ENTITY_KEY + " = ?", new String[] { String.valueOf(info.mKey) });
        if (nres <= 0) {
            nres = db.insert(P2PDOWNLOAD_TABLE_NAME, null, cv);
        }
        db.close();
        if (nres > 0) {
            bres = true;
        }
        
        return bres;
    }
    
    /**
     * Loads all P2P download rows into a new array, returning null when the table is empty.
     */
    public P2PDownloadInfo[] getAllP2PDownloadInfo() throws Exception {
        P2PDownloadInfo[] results = null;
        SQLiteDatabase db = getDB();
        if (db == null) {
            return results;
        }
        Cursor cursor = db.query(P2PDOWNLOAD_TABLE_NAME, null, null, null, null, null, null);
        int ncount = cursor.getCount();
        if (ncount <= 0) {
            cursor.close();
            db.close();
            return results;
        }
        // The array length equals the cursor count, and each position is filled by moving the
        // cursor to that index.
        results = new P2PDownloadInfo[cursor.getCount()];
        cursor.moveToFirst();
        int mKeyIndex = cursor.getColumnIndex(ENTITY_KEY);
        int mTimeStampIndex = cursor.getColumnIndex(TIMESTAMP);
        int mFilePathIndex = cursor.getColumnIndex(FILE_PATH);
        int mDataSizeIndex = cursor.getColumnIndex(DATA_SIZE);
        int mStreamTypeIndex = cursor.getColumnIndex(STREAMTYPE);
        int mSenderpinIndex = cursor.getColumnIndex(SENDERPIN);
        int mChannelIdIndex = cursor.getColumnIndex(CHANNELID);

        for (int i=0; i<ncount; i++) {
            cursor.moveToPosition(i);
            P2PDownloadInfo info = P2PDownloadInfo.obtain();
            
            info.mKey = cursor.getString(mKeyIndex);
            info.mTimeStamp = cursor.getLong(mTimeStampIndex);
            info.mFilePath = cursor.getString(mFilePathIndex);
            info.mDataSize = cursor.getInt(mDataSizeIndex);
            info.mStreamType = cursor.getInt(mStreamTypeIndex);
            // The sender PIN and channel id come back as strings, or as null where NULL was
            // stored.
            info.mSenderpin = cursor.getString(mSenderpinIndex);
            info.mChannelID = cursor.getString(mChannelIdIndex);
            results[i] = info;
        }
        cursor.close();
        db.close();
        return results;
    }
    
    /**
     * Deletes the P2P download row with the matching entity key.
     */
    public void deleteP2PDownloadInfo(P2PDownloadInfo info) {
        SQLiteDatabase db = getDB();
        if (db == null) {
            return;
        }
        
        db.delete(P2PDOWNLOAD_TABLE_NAME, ENTITY_KEY + " = ?", new String[] { String.valueOf(info.mKey) });
        db.close();
    }
    
    /**
     * Removes every P2P download row and leaves the empty table in place.
     */
    public void deleteAllP2PDownloadInfo() {
        SQLiteDatabase db = getDB();
        if (db == null) {
            return;
        }
        
        db.delete(P2PDOWNLOAD_TABLE_NAME, null, null);
        db.close();
    }
    
    /**
     * Upserts one common message record keyed by info.mKey. It requires only a non-null info, and
     * additional data is stored as given, so it may be NULL.
     */
    public boolean storeCommonMessageInfo(CommonMessageInfo info) {
        boolean bres = false;
        if (info == null) {
            return bres;
        }
        SQLiteDatabase db = getDB();
        if (db == null) {
            return bres;
        }
        ContentValues cv = new ContentValues();
        cv.put(TIMESTAMP, info.mTimeStamp);
        cv.put(RECIPIENT, info.mRecipient);
        // Message context and type go into INTEGER columns and are read back with getInt.
        cv.put(MESSAGECONTEXT, info.mMessageContext);
        cv.put(MESSAGETYPE, info.mMessageType);
        cv.put(ENTITY_KEY, info.mKey);
        cv.put(ADDITIONAL_DATA, info.mAdditionalData);
        
        // As in the other store methods, an existing key is updated in place and a new key is
        // inserted as a new row.
        long nres = db.update(COMMONMESSAGE_TABLE_NAME, cv, ENTITY_KEY + " = ?", new String[] { String.valueOf(info.mKey) });
        if (nres <= 0) {
            nres = db.insert(COMMONMESSAGE_TABLE_NAME, null, cv);
        }
        db.close();
        if (nres > 0) {
            bres = true;
        }
        
        return bres;
    }
    
    /**
     * Returns all common message rows as a new array, or null when the table has no rows.
     */
    public CommonMessageInfo[] getAllCommonMessageInfo() throws Exception {
        CommonMessageInfo[] results = null;
        SQLiteDatabase db = getDB();
        if (db == null) {
            return results;
        }
        Cursor cursor = db.query(COMMONMESSAGE_TABLE_NAME, null, null, null, null, null, null);
        int ncount = cursor.getCount();
        if (ncount <= 0) {
            cursor.close();
            db.close();
            return results;
        }
        // One slot per stored message, in the order the cursor returns them.
        results = new CommonMessageInfo[cursor.getCount()];
        cursor.moveToFirst();
        int mKeyIndex = cursor.getColumnIndex(ENTITY_KEY);
        int mTimeStampIndex = cursor.getColumnIndex(TIMESTAMP);
        int mRecipientIndex = cursor.getColumnIndex(RECIPIENT);
        int mAdditionalDataIndex = cursor.getColumnIndex(ADDITIONAL_DATA);
        int mMessageTypeIndex = cursor.getColumnIndex(MESSAGETYPE);
        int mMessageContextIndex = cursor.getColumnIndex(MESSAGECONTEXT);
        
        for (int i=0; i<ncount; i++) {
            cursor.moveToPosition(i);
            CommonMessageInfo info = CommonMessageInfo.obtain();
            
            info.mKey = cursor.getString(mKeyIndex);
            info.mTimeStamp = cursor.getLong(mTimeStampIndex);
            info.mRecipient = cursor.getString(mRecipientIndex);
            info.mAdditionalData = cursor.getString(mAdditionalDataIndex);
            // Context and type are restored from their own column indexes, so the order of these
            // two assignments does not matter.
            info.mMessageContext = cursor.getInt(mMessageContextIndex);
            info.mMessageType = cursor.getInt(mMessageTypeIndex);
            results[i] = info;
        }
        cursor.close();
        db.close();
        return results;
    }
    
    /**
     * Deletes the common message row whose entity key equals info.mKey; no match leaves the table
     * unchanged.
     */
    public void deleteCommonMessageInfo(CommonMessageInfo info) {
        SQLiteDatabase db = getDB();
        if (db == null) {
            return;
        }
        
        db.delete(COMMONMESSAGE_TABLE_NAME, ENTITY_KEY + " = ?", new String[] { String.valueOf(info.mKey) });
        db.close();
    }
    
    /**
     * Empties the common message table but keeps it, so later store calls can insert rows again.
     */
    public void deleteAllCommonMessageInfo() {
        SQLiteDatabase db = getDB();
        if (db == null) {
            return;
        }
        
        db.delete(COMMONMESSAGE_TABLE_NAME, null, null);
        db.close();
    }
    
}

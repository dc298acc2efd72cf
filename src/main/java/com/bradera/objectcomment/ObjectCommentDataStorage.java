/*
 * Stores object comments in a local SQLite database with two tables: a list table with one summary
 * row per comment object, and a message table with the individual comments, indexed by object key.
 * All instances share one static helper, created with the Context from the first constructor call.
 * Every read or write first calls getDB, which opens the writable database and ends the process if
 * opening throws. Rows take the message sequence as their timestamp, queries return the highest
 * timestamp first, and the unread and leave flags are changed later by matching the object key.
 */
package com.bradera.objectcomment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.bradera.service.CatfishMessageObject;
import com.bradera.util.Log;

public class ObjectCommentDataStorage
{
    private static final String TAG = "ObjectCommentDataStorage";

    /**
     * Static, so every instance uses the helper built from the first constructor call; contexts
     * passed to later constructors do not replace it.
     */
    private static DatabaseHelper mDBHelper = null;

    /**
     * Static and reassigned on each getDB call with whatever getWritableDatabase returns.
     */
    private static SQLiteDatabase mCatfishDataStorageDB = null;

    private Context mContext;

    // DATABASE TEMPLATE
    public static final String OBJECTCOMMENT_LIST_TABLE_NAME = "objectcomment_list";
    public static final String OBJECTCOMMENT_MESSAGE_TABLE_NAME = "objectcomment_message";

    public final static String OBJECTKEY_IDX = "objectkey_idx";

    public final static String OBJECTKEY = "objkey";
    public final static String CONVKEY = "convkey";

    public final static String OBJECTOWNER = "objowner";

    public final static String OBJECTSEQUENCE = "objsequence";

    public final static String OBJECTTYPE = "objtype";

    public final static String DATAPATH = "datapath";

    public final static String CONTEXT = "context";

    public final static String MESSAGE = "message";
    public final static String MESSAGECOUNT = "msgcount";

    public final static String SENDERPIN = "senderpin";

    public final static String SEQUENCE = "sequence";
    public final static String RDCOUNTER = "rdcounter";

    public final static String TIMESTAMP = "timestamp";

    public final static String LEAVE = "leave";

    public final static String UNREAD = "unread";

    /**
     * Creates both tables and the object key index the first time the database file is created.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        private static final String DATABASE_NAME = "bradera_objectcomment.db";
        private static final int DATABASE_VERSION = 1;
        private Context mContext = null;


        public DatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        private void buildObjectCommentListTable(SQLiteDatabase db)
        {
            // Because the timestamp column is UNIQUE and is filled from the message sequence, a
            // second list row with an equal sequence cannot be inserted.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + OBJECTCOMMENT_LIST_TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY,"
                    + OBJECTKEY + " VARCHAR(23),"
                    + OBJECTOWNER + " VARCHAR(10),"
                    + OBJECTSEQUENCE + " INTEGER NOT NULL DEFAULT 0,"
                    + MESSAGECOUNT + " INTEGER NOT NULL DEFAULT 0,"
                    + RDCOUNTER + " INTEGER NOT NULL DEFAULT 0,"
                    + OBJECTTYPE + " INTEGER NOT NULL DEFAULT 0,"
                    + CONVKEY + " VARCHAR(21),"
                    + DATAPATH + " TEXT,"
                    + CONTEXT + " INTEGER NOT NULL DEFAULT 0,"
                    + MESSAGE + " TEXT,"
                    + TIMESTAMP + " INTEGER NOT NULL DEFAULT 0,"
                    + LEAVE + " INTEGER NOT NULL DEFAULT 0,"
                    + UNREAD + " INTEGER NOT NULL DEFAULT 0,"
                    + "UNIQUE (" + TIMESTAMP + ")"
                    + ");"
            );
        }

        private void buildObjectCommentMessageTable(SQLiteDatabase db)
        {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + OBJECTCOMMENT_MESSAGE_TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY,"
                    + OBJECTKEY + " VARCHAR(23),"
                    + OBJECTOWNER + " VARCHAR(10),"
                    + OBJECTSEQUENCE + " INTEGER NOT NULL DEFAULT 0,"
                    + SENDERPIN + " INTEGER NOT NULL DEFAULT 0,"
                    + SEQUENCE + " INTEGER NOT NULL DEFAULT 0,"
                    + MESSAGE + " INTEGER NOT NULL DEFAULT 0,"
                    + CONVKEY + " VARCHAR(21),"
                    + RDCOUNTER + " TEXT,"
                    + TIMESTAMP + " INTEGER NOT NULL DEFAULT 0,"
                    + "UNIQUE (" + TIMESTAMP + ")"
                    + ");"
            );

            // Indexes the only column getObjectCommentMessage filters on.
            db.execSQL("CREATE INDEX IF NOT EXISTS " + OBJECTKEY_IDX + " ON " + OBJECTCOMMENT_MESSAGE_TABLE_NAME + "(" + OBJECTKEY + ");");
        }

        public void onCreate(SQLiteDatabase db)
        {
            buildObjectCommentListTable(db);
            buildObjectCommentMessageTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    public ObjectCommentDataStorage(Context context)
    {
        // Only the first construction builds the helper; later instances reuse it and keep just
        // their own context.
        if (mDBHelper == null)
        {
            Log.d(TAG, "Create new DB Helper");

            mDBHelper = new DatabaseHelper(context);
        }

        mContext = context;
    }

    public SQLiteDatabase getDB()
    {
        try
        {
            // On first use getWritableDatabase creates the file and runs onCreate, so the tables
            // exist before any query below.
            mCatfishDataStorageDB = mDBHelper.getWritableDatabase();
        }
        catch (SQLiteException sqle)
        {
            sqle.printStackTrace();

            Log.e(TAG, "FATAL ERROR IN DB: " + sqle.toString());

            // TERMINATE THE APPLICATION FOR ANY FURTHER REASON...
            System.exit(0);
            return null;
        }
        catch (Exception e)
        {
            e.printStackTrace();

            Log.e(TAG, "FATAL ERROR IN DB: " + e.toString());

            System.exit(0);
            return null;
        }

        return mCatfishDataStorageDB;
    }

    public Cursor getAllObjectCommentList()
    {
        Cursor c = null;
        SQLiteDatabase db = getDB();

        if (db != null)
        {
            // Returns every list row, highest timestamp (message sequence) first; the cursor is
            // handed to the caller open.
            c = db.query(OBJECTCOMMENT_LIST_TABLE_NAME, null, null, null, null, null, TIMESTAMP + " DESC");
        }

        return c;
    }

    public Cursor getObjectCommentMessage(CatfishMessageObject msg)
    {
        Cursor c = null;
        SQLiteDatabase db = getDB();

        if (db != null)
        {
            // The object key is stored in its String.valueOf form, so the filter converts it the
            // same way; an objectKey of 7 matches rows whose objkey is "7".
            c = db.query(OBJECTCOMMENT_MESSAGE_TABLE_NAME,
                    null,
                    OBJECTKEY + " = ?",
                    new String[] { String.valueOf(msg.objectKey) },
                    null,
                    null,
                    TIMESTAMP + " DESC");
        }

        return c;
    }

    public boolean storeSingleObjectCommentList(CatfishMessageObject msg)
    {
        boolean retval = false;
        SQLiteDatabase db = getDB();

        if (db != null)
        {
            ContentValues cv = new ContentValues();

            cv.put(OBJECTOWNER, msg.object_owner);
            cv.put(OBJECTSEQUENCE, msg.object_sequence);
            cv.put(OBJECTKEY, String.valueOf(msg.objectKey));
            cv.put(OBJECTTYPE, msg.objectCommentType);
            cv.put(CONVKEY, msg.conversation_key);
            cv.put(DATAPATH, msg.datafile_path);
            cv.put(CONTEXT, msg.objectCommentContext);
            cv.put(MESSAGE, msg.message);
            // The timestamp column receives the message sequence, not a clock time, so it decides
            // both the list order and the UNIQUE check.
            cv.put(TIMESTAMP, msg.sequence);

            // insert returns the new row ID, or -1 when it fails (for example on a duplicate
            // timestamp), so true means a row was actually added.
            if (db.insert(OBJECTCOMMENT_LIST_TABLE_NAME, null, cv) > 0)
            {
                retval = true;
            }
        }

        return retval;
    }

    public boolean storeSingleObjectCommentMessage(CatfishMessageObject msg)
    {
        boolean retval = false;
        SQLiteDatabase db = getDB();

        if (db != null)
        {
            ContentValues cv = new ContentValues();

            cv.put(OBJECTOWNER, msg.object_owner);
            cv.put(OBJECTSEQUENCE, msg.object_sequence);
            cv.put(OBJECTKEY, String.valueOf(msg.objectKey));
            cv.put(SENDERPIN, msg.senderpin);
            cv.put(SEQUENCE, msg.sequence);
            cv.put(MESSAGE, msg.message);
            cv.put(CONVKEY, msg.conversation_key);
            cv.put(RDCOUNTER, msg.rdcounter);
            // The sequence fills both the sequence and timestamp columns, and timestamp is unique
            // in this table as well.
            cv.put(TIMESTAMP, msg.sequence);

            db.insert(OBJECTCOMMENT_MESSAGE_TABLE_NAME, null, cv);

            retval = true;
        }

        return retval;
    }

    public void updateObjectCommentListUnread(CatfishMessageObject msg, boolean unread) {
        SQLiteDatabase db = getDB();

        if (db != null) {
            ContentValues cv = new ContentValues();

            cv.put(UNREAD, unread ? 1 : 0);
            // Sets the flag to 1 or 0 on every list row with a matching object key; if no row
            // matches, nothing changes and no row is added.
            db.update(OBJECTCOMMENT_LIST_TABLE_NAME, cv, OBJECTKEY + " = ?", new String[] { String.valueOf(msg.objectKey) });
        }
    }

    public void updateObjectCommentListLeave(CatfishMessageObject msg, boolean leave) {
        SQLiteDatabase db = getDB();

        if (db != null) {
            ContentValues cv = new ContentValues();

            cv.put(LEAVE, leave ? 1 : 0);
            // Matches rows the same way as the unread update and stores leave as 1 or 0.
            db.update(OBJECTCOMMENT_LIST_TABLE_NAME, cv, OBJECTKEY + " = ?", new String[] { String.valueOf(msg.objectKey) });
        }
    }
}

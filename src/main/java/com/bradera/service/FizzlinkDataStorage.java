/*
 * Keeps records of uploaded and downloaded fizzlinks in a local SQLite database, with one table
 * per direction. Every public method first gets the writable database through getDB, which opens
 * it lazily through a process-wide DatabaseHelper that creates or upgrades the schema. Query
 * methods hand back open Cursors that the caller must close. The store methods copy fields of a
 * CatfishMessageObject into ContentValues. Before each download insert, the download table is
 * trimmed to FIZZLINK_MAX_CHACE rows by evicting the oldest entry and deleting its thumbnail file.
 */
package com.bradera.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.bradera.util.Log;

import java.io.File;

public class FizzlinkDataStorage {
    private static final String        TAG = "FizzlinkDataStorage";
    
    /**
     * Column names used by the tables and by callers reading the returned Cursors; not every
     * column exists in both tables, for example SENDERPIN is only in the download table, while
     * OBJECTSEQUENCE and MESSAGE are only in the upload table.
     */
    public static final String SLINK = "slink";
    public static final String DATAFILEPATH = "datafilepath";
    public static final String DATASIZE = "datasize";
    public static final String FILENAME = "filename";
    public static final String SENDERNAME = "sendername";
    public static final String SENDERPIN = "senderpin";
    public static final String DESCRIPTION = "description";
    public static final String DATATYPE = "datatype";
    public static final String TIMESTAMP = "timestamp";
    
    public static final String IMAGETHUMB_URI = "imagethumburi";
    
    public static final String OBJECTSEQUENCE = "objectsequence";
    public static final String MESSAGE = "message";
    
    /**
     * Static, so every instance in the process shares one helper and the most recently opened
     * database handle.
     */
    private static DatabaseHelper       mDBHelper = null;
    private static SQLiteDatabase       mCatfishDataStorageDB = null;
    private Context                     mContext;

	  public static final String FIZZLINK_DOWNLOAD_TABLE_NAME = "fizzlink_download";
	  public static final String FIZZLINK_UPLOAD_TABLE_NAME = "fizzlink_upload";
	  
	public FizzlinkDataStorage(Context context) {
        // The helper is created only on the first construction and keeps that first Context; later
        // contexts are stored in mContext but never reach the helper.
        if (mDBHelper == null) {
            Log.d(TAG, "Create new DB Helper");
            mDBHelper = new DatabaseHelper(context);
        }
        mContext = context;
    }
	
   /**
     * 
     * @return SQL instance 
     */
    public SQLiteDatabase getDB() {
        // getWritableDatabase creates the file or runs onCreate/onUpgrade on first use; any
        // exception from it ends the process through System.exit, which does not return normally,
        // so the null returns and the callers' null checks are normally never reached.
        try {
            mCatfishDataStorageDB = mDBHelper.getWritableDatabase();
        } catch (SQLiteException sqle) {
            sqle.printStackTrace();
            Log.e(TAG, "FATAL ERROR IN DB: " + sqle.toString());
            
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
     * Deletes the upload rows with a matching object sequence, then returns a fresh Cursor over
     * the whole upload table rather than over the deleted row; the caller owns that Cursor and
     * must close it.
     */
    public Cursor deleteSingleFizzlink(long objSequence) {
        SQLiteDatabase db = getDB();
        if (db == null)
            return null;
        
        if( db.delete(FIZZLINK_UPLOAD_TABLE_NAME, OBJECTSEQUENCE + " ='" + objSequence + "'", null) <= 0 )
        {
        	Log.d(TAG, "DELETE FIZZLINK for objsequence " + objSequence + " SUCCESS" );
        }
        
        return db.query(FIZZLINK_UPLOAD_TABLE_NAME, null, null, null, null, null, null);        
    }
       
    public Cursor getSingleFizzlinkUpload(long objSequence) {
        SQLiteDatabase db = getDB();
        if (db == null)
            return null;
              
        // The sequence is written into the WHERE clause as a quoted literal, e.g. 42 gives
        // objectsequence ='42'; SQLite converts the text to the INTEGER column's type before
        // comparing, so it matches the row stored with 42.
        return db.query(FIZZLINK_UPLOAD_TABLE_NAME, null, OBJECTSEQUENCE + " ='" + objSequence + "'" , null, null, null, null);        
    }
                         
    public Cursor getSingleFizzlinkUpload(String slink) {
        SQLiteDatabase db = getDB();
        if (db == null)
            return null;
              
        // The slink is bound as a parameter; String.valueOf turns a null slink into the text
        // "null" rather than SQL NULL.
        return db.query(FIZZLINK_UPLOAD_TABLE_NAME, null, SLINK + " =?", new String[] { String.valueOf(slink) }, null, null, null);        
    }
                                                    
    public Cursor getAllUploadedFizzlinkList() {
        SQLiteDatabase db = getDB();
        if (db == null)
            return null;
        
        return db.query(FIZZLINK_UPLOAD_TABLE_NAME, null, null, null, null, null, null);
    }
    
    /**
     * A comma follows every slink, including the last one: two rows give "a,b,"; no rows give "".
     */
    public String getAllSlinkFizzlinkList() {
        SQLiteDatabase db = getDB();
        if (db == null)
            return null;
        
        String slinkList = "";
        
      	Cursor cursor = db.rawQuery("SELECT slink FROM fizzlink_upload;", null);
      	int idx=cursor.getColumnIndex("slink");
      	// On an empty table moveToFirst already leaves the cursor after the last row, so the loop
      	// does not run and the result stays empty; the isLast check ends the loop on the final row
      	// before moveToNext.
      	for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
      		slinkList = (slinkList + cursor.getString(idx)+',');

      		if (cursor.isLast())
      		   break;
      	}

      	cursor.close();
      	return slinkList;
    }
    
    public boolean storeFizzlinkUploadMessage(CatfishMessageObject message) {
        SQLiteDatabase db = getDB();
        if (db == null)
            return false;

        // Only message, object sequence, slink, receive timestamp, file path and size are stored;
        // the thumbnail column stays NULL for upload rows.
        ContentValues cv = new ContentValues();
        cv.put(FizzlinkDataStorage.MESSAGE, message.message);
        cv.put(FizzlinkDataStorage.OBJECTSEQUENCE, message.object_sequence);
        cv.put(FizzlinkDataStorage.SLINK, message.slink);
        cv.put(FizzlinkDataStorage.TIMESTAMP, message.rcvtimestamp);       
        cv.put(FizzlinkDataStorage.DATAFILEPATH, message.datafile_path);
        cv.put(FizzlinkDataStorage.DATASIZE, message.datasize);

        
        if( db.insert(FIZZLINK_UPLOAD_TABLE_NAME, null, cv) <= 0)
        {
           Log.d(TAG, "INSERT upload slink: FAIL!!!");
        }

        cv.clear();
        
        Log.d(TAG, "Message STORED");
        return true;       
    }
    
    public boolean storeFizzlinkDownloadData(CatfishMessageObject message) {
        SQLiteDatabase db = getDB();
        if (db == null)
            return false;

        long nres;
        ContentValues cv = new ContentValues();
        cv.put(FizzlinkDataStorage.SLINK, message.slink);
        cv.put(FizzlinkDataStorage.DATAFILEPATH, message.datafile_path);
        cv.put(FizzlinkDataStorage.DATASIZE, message.datasize);
        cv.put(FizzlinkDataStorage.FILENAME, message.filename);        
        cv.put(FizzlinkDataStorage.SENDERNAME, message.sendername);
        cv.put(FizzlinkDataStorage.SENDERPIN, message.senderpin);
        cv.put(FizzlinkDataStorage.DESCRIPTION, message.desc);
        cv.put(FizzlinkDataStorage.DATATYPE, message.datatype);
        cv.put(FizzlinkDataStorage.TIMESTAMP, message.rcvtimestamp);

        // Evicting before the insert keeps the cap: with 20 rows already stored, the oldest one is
        // removed first, so the table holds 20 again after this insert rather than 21.
        checkNDeleteChace();
        
        // insert returns the new row id or -1 on failure, for example when another row already has
        // the same timestamp under the UNIQUE constraint; -1 makes this method return false.
        nres = db.insert(FIZZLINK_DOWNLOAD_TABLE_NAME, null, cv);
        
        if (nres <= 0)
        {
           Log.e(TAG, "storeFizzlink download info : SLINK: " + message.slink + ": FAIL"  );
        }
        return nres > 0;     
    }
    
    public Cursor getFizzlinkDownloadData(String slink) {
        SQLiteDatabase db = getDB();
        if (db == null)
            return null;
        
        return db.query(FIZZLINK_DOWNLOAD_TABLE_NAME, null, SLINK + "=?", new String[] { String.valueOf(slink) }, null, null, null);
    }
    
    /**
     * Sets the thumbnail URI on every download row with this slink and returns true when at least
     * one row changed; checkNDeleteChace later treats this stored URI as a file path to delete.
     */
    public boolean updateFizzlinkDownloadData(String slink, String thumbUri) {
        SQLiteDatabase db = getDB();
        if (db == null)
            return false;

        int nres;
        ContentValues cv = new ContentValues();
        cv.put(FizzlinkDataStorage.IMAGETHUMB_URI, thumbUri);
        
        nres = db.update(FIZZLINK_DOWNLOAD_TABLE_NAME, cv, SLINK + "=?", new String[] { String.valueOf(slink) });

        return nres > 0;     
    }
     
    /**
     * Evicts the oldest download row once the table holds FIZZLINK_MAX_CHACE or more rows and
     * returns true only when a row was actually deleted; the ascending timestamp sort puts the
     * oldest row first.
     */
    public boolean checkNDeleteChace()
    {
    	SQLiteDatabase db = getDB();
        if (db == null)
            return false;
    	
    	int     nFizzlinkAge;
        Cursor cursor = db.query(FIZZLINK_DOWNLOAD_TABLE_NAME, null, null, null, null, null, TIMESTAMP+" ASC");
        if(cursor.getCount() >= FIZZLINK_MAX_CHACE)
        {
        	
        	cursor.moveToFirst();
        	// The thumbnail file is removed before the row, while its path can still be read; a
        	// NULL URI is skipped inside deletethumb.
        	String uri = cursor.getString(cursor.getColumnIndex(IMAGETHUMB_URI));
        	deletethumb(uri);

        	nFizzlinkAge = cursor.getInt(cursor.getColumnIndex(TIMESTAMP));        
        	   
        	   // The row is deleted by its timestamp, which the UNIQUE constraint on that column
        	   // makes identify a single row.
        	   if (db.delete(FIZZLINK_DOWNLOAD_TABLE_NAME, TIMESTAMP + " = '" + nFizzlinkAge + "'", null) > 0)
        	   {
        	     return true;      
        	   }
        	   else
        	   {
        	     return false;
        	   }
        }
         	   
        return false;
    }
     
    /**
     * Writes the slink, or 1 when the delivery status is DROP, into the upload row with the
     * message's object sequence; the DROP check runs second, so it overrides a non-null slink.
     */
    public boolean updateUploadFizzlinkStatus(CatfishMessageObject message) {

    	boolean result = true;  
        int        nres;        

        SQLiteDatabase db = getDB();
        if (db == null)
        	return false;

        ContentValues cv = new ContentValues();
        if (message.slink != null)
        {
           cv.put(FizzlinkDataStorage.SLINK, message.slink);
        }

        if( message.deliverystatus == CatfishRESTAPI.MessageDeliveryStatus.DROP )
          cv.put(FizzlinkDataStorage.SLINK, 1); 
        
	    nres = db.update(FIZZLINK_UPLOAD_TABLE_NAME, cv, OBJECTSEQUENCE + " = " + message.object_sequence, null);

        if ( nres > 0)
        {
    	   Log.d(TAG, "UPDATE UPLOAD FIZZLINK with objectsequence" + message.object_sequence + " SUCCESS");  	    	
        }
        else
        {
     	   Log.d(TAG, "UPDATE UPLOAD FIZZLINK with objectsequence" + message.object_sequence + " FAIL");  	    	        	
        }

        return result;
   }
    
    /**
     * Returns the slink of the first upload row with this object sequence, or an empty string when
     * the database is unavailable or no row matches.
     */
    public String getSlinkFizzlink(long sequence)
    {
      	String slink = "";

        SQLiteDatabase db = getDB();
        if (db == null)
        	return slink;

        Cursor cursor = db.query(FIZZLINK_UPLOAD_TABLE_NAME, null, OBJECTSEQUENCE + " = " + sequence, null, null, null, null);

        if (cursor.getCount() > 0)
        {
      	   cursor.moveToFirst();
      	   slink = cursor.getString(cursor.getColumnIndex(SLINK));
        }

	    return slink;
     }
    
    /**
     * Creates the schema on first open and migrates older databases step by step; a schema change
     * needs both a higher DATABASE_VERSION and a matching onUpgrade step.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String     DATABASE_NAME = "bradera_fizzlink.db";
        private static final int        DATABASE_VERSION = 3;  /* Change version here */

        private Context                 mContext = null;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;           
        }
        

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A fresh database gets both tables in their current form, so onUpgrade is not run for
            // it.
            buildFizzDownloadTable(db);
            buildFizzUploadTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
          // Steps are cumulative: an upgrade from version 1 adds senderpin to the download table
          // and then datasize to the upload table, while an upgrade from 2 runs only the second
          // step.
          if( oldVersion <= 1 )
           { 
             String ALTER_TBL =

               "ALTER TABLE "+ FIZZLINK_DOWNLOAD_TABLE_NAME +
            	    " ADD COLUMN "+ SENDERPIN + " TEXT;";

             db.execSQL(ALTER_TBL);
           }
          
          if( oldVersion <= 2 )
          { 
             // SQLite requires a non-null DEFAULT when ADD COLUMN declares NOT NULL; existing
             // upload rows get datasize 0.
             String ALTER_TBL =

               "ALTER TABLE "+ FIZZLINK_UPLOAD_TABLE_NAME +
               " ADD COLUMN "+ DATASIZE + " "+ 
               " INTEGER NOT NULL DEFAULT 0" + ";";

            db.execSQL(ALTER_TBL);
          }          
        }


        private void buildFizzDownloadTable(SQLiteDatabase db) {
            // The UNIQUE constraint on timestamp lets each receive timestamp appear at most once;
            // both the insert result and the eviction in checkNDeleteChace rely on this.
            String CreateTblCommand = "CREATE TABLE IF NOT EXISTS "+ FIZZLINK_DOWNLOAD_TABLE_NAME + 
                    " (_id INTEGER PRIMARY KEY," +
                    SLINK + " TEXT," +
                    DATAFILEPATH + " TEXT," +
                    DATASIZE + " "+ 
                    "INTEGER NOT NULL DEFAULT 0," +
                    FILENAME + " TEXT," +
                    SENDERNAME + " VARCHAR(255)," +
                    SENDERPIN + " TEXT," +  
                    DESCRIPTION + " TEXT," +             
                    DATATYPE +  " "+ 
                    "INTEGER NOT NULL DEFAULT 0," +
                    TIMESTAMP +  " "+ 
                    "INTEGER NOT NULL DEFAULT 0," +
                    IMAGETHUMB_URI + " TEXT," +
                    
                    "UNIQUE (" + TIMESTAMP + ")" +
                    ");";

                   db.execSQL(CreateTblCommand);
        }
        
        
      private void buildFizzUploadTable(SQLiteDatabase db) {
          String CreateTblCommand = "CREATE TABLE IF NOT EXISTS "+FIZZLINK_UPLOAD_TABLE_NAME + 
                    " (_id INTEGER PRIMARY KEY," +
                    SLINK + " TEXT," +
                    DATAFILEPATH + " TEXT," +
                    OBJECTSEQUENCE + " "+ 
                    "INTEGER NOT NULL DEFAULT 0," +     
                    MESSAGE + " TEXT," +             
                    IMAGETHUMB_URI + " TEXT," +                    
                    TIMESTAMP +  " "+ 
                    "INTEGER NOT NULL DEFAULT 0," +
                    DATASIZE + " "+ 
                    "INTEGER NOT NULL DEFAULT 0," +
                    "UNIQUE (" + TIMESTAMP + ")" +
                    ");";
                    

         db.execSQL(CreateTblCommand);
      }

     	   
        private void rebuildFizzDownloadTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        	
        Log.d(TAG, "DROPING OLD IGNORED_NIC_TABLE_NAME DB");
            db.execSQL("DROP TABLE IF EXISTS "+ FIZZLINK_DOWNLOAD_TABLE_NAME);
            
            Log.d(TAG, "CREATING NEW IGNORED_NIC_TABLE_NAME DB");
            buildFizzDownloadTable(db);
        }
        
    }
    
    
    
    /**
     * Cap on stored download rows; checkNDeleteChace evicts once the count reaches this value.
     */
    public static final int FIZZLINK_MAX_CHACE = 20;
    
 
    /**
     * Treats the stored thumbnail URI as a plain file path; returns true only when an existing
     * file was deleted, and false for null, a missing file or a swallowed exception.
     */
    private boolean deletethumb(String imageUri)
    {
    	boolean result = false;
    	if( imageUri != null )
    	{
    		try
    		{
    			File f = new File(imageUri);
    			if( f.exists())
    			{
    				result = f.delete();
    				Log.d(TAG, "deleted fizzlink thumb file:" + imageUri);
    			}
    			
    		}catch( Exception e)
    		{
    			
    		}
    	}
    	return result;
    }
}

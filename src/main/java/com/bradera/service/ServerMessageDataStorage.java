/*
 * Keeps messages received from the server in a single SQLite table in servermessage.db. A static
 * DatabaseHelper is created by the first constructor call and shared by every instance, so the
 * database is opened through the first context passed in. getDB opens the writable database and
 * ends the process on any error. getServerMessage returns all rows newest first, and
 * storeServerMessage inserts one row built from a message object.
 */
package com.bradera.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.bradera.util.Log;

public class ServerMessageDataStorage {
	private static final String TAG = "ServerMessageDataStorage";
	public static final String SERVERMESSAGE_TABLE_NAME = "servermessage";
	/**
	 * Static, so every instance shares the helper and the database it last opened.
	 */
	private static DatabaseHelper mDBHelper = null;
	private static SQLiteDatabase mCatfishDataStorageDB = null;
	private Context mContext;
	public static final String TIMESTAMP = "timestamp";
	public static final String SENDERPIN = "senderpin";
	public static final String SENDERNAME = "sendername";
	public static final String RECIPIENT = "recipient";
	public static final String MESSAGETYPE = "messagetype";
	public static final String MESSAGE = "message";
	public static final String DELIVERYSTATUS = "deliverystatus";
	public static final String SEQUENCE = "sequence";
	public static final String IMAGETHUMB_URI = "imagethumburi";
	public static final String IMAGEPATH = "imagepath";
	public static final String VOICEFILEPATH = "voicefilepath";
	public static final String DATAFILEPATH = "datafilepath";
	public static final String OBJECTSEQUENCE = "objectsequence";
	public static final String OBJECTOWNERPIN = "objownerpin";
	public static final String SLINK = "slink";
	public static final String COUNT = "count";
	public static final String USERACTIVITY = "useractivity";
	public static final String OBJCOMMENTCOUNT = "objcommentcount";
	public static final String STICKERPLAYED = "stickerplayed";
	public static final String STICKERSIZEWIDTH = "stickerswidth";
	public static final String STICKERSIZEHEIGHT = "stickersheight";

	
	/////////////////////////////////////////////////////////////////
	//
	// define a database helper
	//
	/////////////////////////////////////////////////////////////////
	private static class DatabaseHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "servermessage.db";
		/**
		 * onUpgrade does nothing, so raising this version leaves an existing table unchanged.
		 */
		private static final int DATABASE_VERSION = 1;
		private Context mContext = null;

		
		
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			// Build Database Schema
			buildServerMessageTable(db);
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// At this moment we do not allow database upgrade
		}
		
		/////////////////////////////////////////////////////////////////
		//
		// Database Build routines
		//
		/////////////////////////////////////////////////////////////////
		private void buildServerMessageTable(SQLiteDatabase db){
			// Timestamps are unique, so two messages with the same timestamp cannot both be
			// stored. Rows inserted without a timestamp take the default 0, so at most one such
			// row can exist.
			db.execSQL("CREATE TABLE IF NOT EXISTS " +  SERVERMESSAGE_TABLE_NAME +
			" (_id INTEGER PRIMARY KEY," +
			SENDERPIN + " VARCHAR(10)," +
			SENDERNAME + " VARCHAR(255)," +
			RECIPIENT + " VARCHAR(10)," +
			MESSAGETYPE + " INTEGER NOT NULL DEFAULT 0," +
			TIMESTAMP + " INTEGER NOT NULL DEFAULT 0," +
			MESSAGE + " TEXT," +
			DELIVERYSTATUS + " INTEGER NOT NULL DEFAULT 0," +
			SEQUENCE + " INTEGER NOT NULL DEFAULT 0," +
			IMAGETHUMB_URI + " TEXT," +
			IMAGEPATH + " TEXT," +
			VOICEFILEPATH + " TEXT," +
			DATAFILEPATH + " TEXT," +
			OBJECTSEQUENCE + " INTEGER NOT NULL DEFAULT 0," +
			OBJECTOWNERPIN + " VARCHAR(10)," +
			SLINK + " TEXT," +
			OBJCOMMENTCOUNT + " INTEGER NOT NULL DEFAULT 0," +
			STICKERPLAYED + " INTEGER NOT NULL DEFAULT 0," +
			STICKERSIZEHEIGHT + " INTEGER NOT NULL DEFAULT 0," +
			STICKERSIZEWIDTH + " INTEGER NOT NULL DEFAULT 0," +
			
			"UNIQUE (" + TIMESTAMP + "));");
		}
		
		
	}/* End of DatabaseHelper */
	
	
	/////////////////////////////////////////////////////////////////
	//
	// Class Public Methods
	//
	/////////////////////////////////////////////////////////////////
	
	public ServerMessageDataStorage(Context ctx) {
		// Only the first call creates the helper; contexts passed later are kept in mContext but
		// never reach the helper.
		if (mDBHelper == null){
			Log.d(TAG,"Create new DB Helper");
			mDBHelper = new DatabaseHelper(ctx);
		}
		mContext = ctx;
	}

	public SQLiteDatabase getDB(){
		try {
			// SQLiteOpenHelper caches the opened database, so calls after the first return the
			// same instance rather than reopening the file.
			mCatfishDataStorageDB = mDBHelper.getWritableDatabase();
		} catch (SQLiteException sqle){
			sqle.printStackTrace();
			Log.e(TAG, "FATAL ERROR IN DB: " + sqle.toString());
			// The process exits here, so the null return is not reached in practice; callers still
			// test for null.
			System.exit(0);
			return null;
		} catch (Exception e){
			e.printStackTrace();
			Log.e(TAG, "FATAL ERROR IN DB: " + e.toString());
			System.exit(0);
			return null;
		}

		return mCatfishDataStorageDB;	
	}

	public Cursor getServerMessage(){
		Cursor ret = null;
		SQLiteDatabase db = getDB();
		if (db != null){
			// Null columns select every column; the newest timestamp comes first.
			ret = db.query(SERVERMESSAGE_TABLE_NAME, null, null, null, null,null, TIMESTAMP+" DESC");
		}
		return ret;
	}

	
	public void storeServerMessage(CatfishMessageObject mo){
		
		SQLiteDatabase db = getDB();
		if (db != null){
			ContentValues cv = new ContentValues();

			
			// Null or zero fields are left out, so the column defaults apply: 0 for the integer
			// columns and NULL for the text ones.
			if (mo.senderpin != null) cv.put(SENDERPIN, mo.senderpin);
			if (mo.sendername != null) cv.put(SENDERNAME, mo.sendername);
			if (mo.recipient != null) cv.put(RECIPIENT,mo.recipient);
			if (mo.messagetype != null) cv.put(MESSAGETYPE, mo.messagetype.ordinal());
			// A zero rcvtimestamp is omitted, so the row stores the default 0 and collides with
			// any other row stored that way.
			if (mo.rcvtimestamp != 0) cv.put(TIMESTAMP,mo.rcvtimestamp);
			if (mo.message != null) cv.put(MESSAGE, mo.message);
			if (mo.deliverystatus != null) cv.put(DELIVERYSTATUS, mo.deliverystatus.ordinal());
			if (mo.sequence != 0) cv.put(SEQUENCE, mo.sequence);
			if (mo.imagethumb_uri != null) cv.put(IMAGETHUMB_URI,mo.imagethumb_uri);
			if (mo.image_path != null) cv.put(IMAGEPATH,mo.image_path);
			if (mo.voicefilepath != null) cv.put(VOICEFILEPATH, mo.voicefilepath);
			if (mo.datafile_path != null) cv.put(DATAFILEPATH, mo.datafile_path);
			if (mo.object_sequence != 0) cv.put(OBJECTSEQUENCE, mo.object_sequence);
			if (mo.object_owner != null) cv.put(OBJECTOWNERPIN, mo.object_owner);
			if (mo.slink  != null) cv.put(SLINK, mo.slink );
			
			// A duplicate timestamp breaks the UNIQUE constraint. insert then returns -1 instead
			// of throwing, and no row is added.
			db.insert(SERVERMESSAGE_TABLE_NAME, null, cv);
			
		}
	}
	

}

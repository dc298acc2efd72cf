/*
 * Opens an SQLite database for ad and app lists through one static SQLiteOpenHelper, created by
 * the first constructor call. Later instances reuse that helper even when given a different
 * Context. getDB asks the helper for a writable database and stores it in a static field. When the
 * version changes, the helper drops the tables and indexes.
 */
package com.bradera.fif;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bradera.util.Log;

public class FifDataStorage {
	private static final String TAG = "FifDataStorage";
	
	public static final String APPS_TABLE_NAME = "apps_list";
	public static final String ADS_TABLE_NAME = "ads_list";	
	public static final String APPS_INDEX = "ads_index";
	public static final String ADS_INDEX = "ads_index";	
	public static final String APPS_TYPE_INDEX = "ads_index";	
	
	private SQLiteDatabase cfFifLocalDB;
	private Context mContext;
	private static FifDatabaseHelper mDBHelper = null;
	private static SQLiteDatabase mFifDataStorageDB = null;
	
	private static class FifDatabaseHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "catfishfif.db";
		/**
		 * Raising this number makes onUpgrade run on existing databases, which drops the tables
		 * and indexes along with their contents.
		 */
		private static final int DATABASE_VERSION = 8;
		


		 public FifDatabaseHelper(Context context){
			super(context, DATABASE_NAME, null, DATABASE_VERSION);			
			
		}

		/**
		 * IF EXISTS lets the drops succeed on a database where these objects were never created.
		 */
		private void dropAllFIFTables(SQLiteDatabase db){
			db.execSQL("DROP TABLE IF EXISTS " + ADS_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + APPS_TABLE_NAME);
			db.execSQL("DROP INDEX IF EXISTS " + ADS_INDEX);
			db.execSQL("DROP INDEX IF EXISTS " + APPS_INDEX);
			
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {	
			
			Log.d(TAG,"Upgrade Pool DB from version: " + String.valueOf(oldVersion) +
					" to version: " + String.valueOf(newVersion));
			
			
			dropAllFIFTables(db);		
			
		}		

	}
	

	public SQLiteDatabase getDB(){
		
		// getWritableDatabase opens or creates the file and runs onCreate or onUpgrade as the
		// stored version requires, so the first call may do schema work.
		mFifDataStorageDB = mDBHelper.getWritableDatabase();
		return mFifDataStorageDB;
		
	}
	
		
	
	public FifDataStorage(Context c){			
		
		mContext = c;
		// Only the first Context reaches the helper; later Contexts are kept in mContext alone.
		if(mDBHelper == null){
			Log.d(TAG,"Create new DB Helper");
			mDBHelper = new FifDatabaseHelper(c);
		}
		
	}
}

/*
 * Keeps data items in an SQLite database as chunked blobs. A data table maps each unique key to a
 * numeric data id, a size and a timestamp, and a chunk table holds the blobs by data id and chunk
 * index. The stream classes address chunks by id and index, while storeFile splits a whole file
 * into MAX_CHUNK_SIZE pieces inside its own transaction. The begin and end methods share a static
 * flag across all instances. Ending a transaction commits it and opens the next one straight away.
 */
package com.bradera.localstorage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.bradera.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public class ChunkStorage {
	private static final String TAG = "ChunkStorage";
	// Value for data key
	public static final String DATAKEY = "datakey";
	// Value for chunk index
	public static final String CHUNKINDEX = "chunkindex";
	// Value for chunk blob
	public static final String CHUNK = "chunk";
	// Value for chunk size
	public static final String CHUNKSIZE = "chunksize";
	// Central column in many tables
	public static final String DATAID = "dataid";
	// Columns of the data table
	public static final String TIMESTAMP = "timestamp";
	public static final String DATASIZE = "datasize";

	public static final String DATA_TABLE_NAME = "data";
	public static final String CHUNK_TABLE_NAME = "chunk";

	public static final String DATAKEY_KEY_IDX = "datakey_idx";
	public static final String DATAID_KEY_IDX = "dataid_idx";

	/**
	 * This is the chunk length in bytes. Positions map to chunks by division, so position 10240 is
	 * chunk 2, offset 0.
	 */
	public static final int MAX_CHUNK_SIZE = 5120;
	/**
	 * The flag is static, so every instance in the process sees the same value, even though each
	 * instance has its own helper.
	 */
	private static boolean isTransactionBegin = false;
	private Context mContext = null;
	private DatabaseHelper mDBHelper = null;
	private SQLiteDatabase mChunkStorageDB = null;

	public ChunkStorage(Context c) {
		mContext = c;
		mDBHelper = new DatabaseHelper(c);
	}

	public SQLiteDatabase getDB() {
		return mDBHelper.getWritableDatabase();
	}

	public void setBeginTransaction() {
		if (!isTransactionBegin) {
			SQLiteDatabase db = getDB();
			db.beginTransaction();
			isTransactionBegin = true;
		}
	}

	public void setEndTransaction() {
		if (isTransactionBegin) {
			SQLiteDatabase db = getDB();
			db.setTransactionSuccessful();
			db.endTransaction();
			isTransactionBegin = false;
			// The method returns with a new transaction already open, so work after a commit still
			// runs inside a transaction.
			setBeginTransaction();
		}
	}

	public int getDataId(String datakey) {
		SQLiteDatabase db = getDB();
		// A key with no row gives -1, and callers treat -1 as not found.
		Cursor cursor = db.query(DATA_TABLE_NAME, new String[]{DATAID}, DATAKEY + " = ?", new String[]{String.valueOf(datakey)}, null, null, null);
		if (cursor.getCount() == 0) {
			cursor.close();
			return -1;
		}
		cursor.moveToFirst();
		int dataid = cursor.getInt(0);
		cursor.close();
		return dataid;
	}

	public byte[] getChunk(String datakey, int index) {
		SQLiteDatabase db = getDB();
		byte[] buffer = null;
		// A missing key yields data id -1, which goes into the query unchanged.
		int dataid = getDataId(datakey);
		Cursor cursor = db.query(CHUNK_TABLE_NAME, new String[]{CHUNK}, DATAID + " = ? AND " + CHUNKINDEX + " = ?", new String[]{String.valueOf(dataid), String.valueOf(index)}, null, null, null);
		// The blob is read only when a row matched; otherwise the method returns null.
		cursor.moveToFirst();
		if (cursor.getCount() != 0) {
			buffer = cursor.getBlob(0);
		}
		cursor.close();
		return buffer;
	}

	public byte[] getChunk(int dataid, int index) {
		SQLiteDatabase db = getDB();
		byte[] buffer = null;
		Cursor cursor = db.query(CHUNK_TABLE_NAME, new String[]{CHUNK}, DATAID + " = " + dataid+" AND "+CHUNKINDEX+" = " + index, null, null, null, null);
		cursor.moveToFirst();
		if (cursor.getCount() != 0) {
			buffer = cursor.getBlob(0);
		}
		cursor.close();
		return buffer;
	}

	public void storeChunk(String datakey, int index, byte[] buffer) {
		SQLiteDatabase db = getDB();
		int dataid = getDataId(datakey);
		ContentValues cv = new ContentValues();
		cv.put(DATAID, dataid);
		cv.put(CHUNKINDEX, index);
		cv.put(CHUNKSIZE, buffer.length);
		cv.put(CHUNK, buffer);
		// Unlike the int overload, this one does not delete first, so storing the same index twice
		// keeps both rows.
		db.insert(CHUNK_TABLE_NAME, null, cv);
	}

	public void storeChunk(int dataid, int index, byte[] buffer) {
		SQLiteDatabase db = getDB();
		// A chunk stored again under its index replaces the row stored before.
		db.delete(CHUNK_TABLE_NAME, DATAID + " = ? AND " + CHUNKINDEX + " = ?", new String[]{String.valueOf(dataid), String.valueOf(index)});
		ContentValues cv = new ContentValues();
		cv.put(DATAID, dataid);
		cv.put(CHUNKINDEX, index);
		cv.put(CHUNKSIZE, buffer.length);
		cv.put(CHUNK, buffer);
		// insert returns -1 on failure, and that result is only logged, not thrown.
		long value = db.insert(CHUNK_TABLE_NAME, null, cv);
		if(value == -1){
			Log.d(TAG, " Store Chunk Error");
		}else{
			Log.d(TAG, " Store Chunk Success");
		}
	}

	public void storeFile(String datakey, File file) throws IOException {
		SQLiteDatabase db = getDB();
		db.beginTransaction();
		ContentValues cv = new ContentValues();
		cv.put(DATAKEY, datakey);
		cv.put(DATASIZE, file.length());
		cv.put(TIMESTAMP, System.currentTimeMillis());
		// The UNIQUE key makes insert return -1 for an existing key. The transaction then ends
		// without being marked successful, so it rolls back.
		long dataid = db.insert(DATA_TABLE_NAME, null, cv);
		if (dataid == -1) {
			db.endTransaction();
			throw new IOException("datakey is exists");
		}
		cv.clear();
		
		byte[] buffer = new byte[MAX_CHUNK_SIZE];
		int i = 0;
		byte[] buffertemp;
		FileInputStream fis = new FileInputStream(file);
		try {
			int len = 0;
			// A read shorter than a chunk is copied to exactly len bytes. For example, a
			// 12000-byte file read in full blocks gives chunks of 5120, 5120 and 1760 bytes at
			// indexes 0, 1 and 2.
			while( (len = fis.read( buffer )) > 0){
				if(len != MAX_CHUNK_SIZE){
					buffertemp	= new byte[len];
					buffertemp	= Arrays.copyOf(buffer, len);
					buffer = buffertemp;
				}
				cv = new ContentValues();
				cv.put(DATAID, dataid);
				cv.put(CHUNKINDEX, i++);
				cv.put(CHUNKSIZE, len);
				cv.put(CHUNK, buffer);
				db.insert(CHUNK_TABLE_NAME, null, cv);
				cv.clear();
			}
			db.setTransactionSuccessful();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		fis.close();
	}

	public long generateDataId(String datakey) {
		SQLiteDatabase db = getDB();
		ContentValues cv = new ContentValues();
		cv.put(DATAKEY, datakey);
		cv.put(DATASIZE, 0);
		cv.put(TIMESTAMP, System.currentTimeMillis());
		// DATAID is the INTEGER PRIMARY KEY, so the returned row id is the new data id. It is -1
		// when the key already exists.
		long dataid = db.insert(DATA_TABLE_NAME, null, cv);
		cv.clear();
		return dataid;
	}

	public void updateDataSize(int dataid, int datasize) {
		SQLiteDatabase db = getDB();
		ContentValues cv = new ContentValues();
		cv.put(DATASIZE, datasize);
		db.update(DATA_TABLE_NAME,cv,DATAID+" = "+dataid, null);
		cv.clear();
	}

	public void deleteData(String datakey) {
		SQLiteDatabase db = getDB();
		int dataid = getDataId(datakey);
		// The chunks go first, then the data row.
		db.delete(CHUNK_TABLE_NAME, DATAID + " = " + dataid, null);
		db.delete(DATA_TABLE_NAME, DATAID + " = " + dataid, null);
	}

	public void dropAllData() {
		SQLiteDatabase db = getDB();
		if (db != null) {
			db.delete(CHUNK_TABLE_NAME, null, null);
			db.delete(DATA_TABLE_NAME, null, null);
		}
	}

	/**
	 * onCreate builds both tables and their indexes, and onUpgrade does nothing.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		// The database lives in the app's private database folder, as the app's other stores do.
		private static final String DATABASE_NAME = "chunk";
		private static final int DATABASE_VERSION = 1;

		public DatabaseHelper(Context context) {
			super(context,DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			buildChunkTable(db);
			buildDataTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

		private void buildChunkTable(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS " + CHUNK_TABLE_NAME + "(" + BaseColumns._ID + " INTEGER PRIMARY KEY, " + DATAID + " INTEGER, " + CHUNKINDEX
					+ " INTEGER, " + CHUNKSIZE + " INTEGER, " + CHUNK + " BLOB );";
			db.execSQL(sql);
			sql = "CREATE INDEX IF NOT EXISTS " + DATAID_KEY_IDX + " ON " + CHUNK_TABLE_NAME + "(" + DATAID + ");";
			db.execSQL(sql);
		}

		private void buildDataTable(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS " + DATA_TABLE_NAME + "(" + DATAID + " INTEGER PRIMARY KEY, " + DATAKEY + " VARCHAR(25), " + DATASIZE
					+ " INTEGER, " + TIMESTAMP + " INTEGER, UNIQUE (" + DATAKEY + "));";
			db.execSQL(sql);
			sql = "CREATE INDEX IF NOT EXISTS " + DATAKEY_KEY_IDX + " ON " + DATA_TABLE_NAME + "(" + DATAKEY + ");";
			db.execSQL(sql);
		}
	}
}

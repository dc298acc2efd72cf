/*
 * Appends byte chunks to a file named by a data key under the local storage root, and closes that
 * file when a runnable built with null data runs. Open streams are kept in a static map shared by
 * every instance of this class, keyed by data key. Each key's chunk runnables must therefore run
 * in order and end with one null-data runnable. A failed chunk write marks the key in a static
 * set; the closing runnable clears that mark and calls onError instead of onWriteDone. The
 * caller's array is held without a copy, so it must stay unchanged until run has written it.
 */
package com.bradera.localstorage;

import com.bradera.service.CatfishService;
import com.bradera.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Implementation *not* using the localstorage worker to write the data
 */
public class WriteChunkNoCopyRunnable implements Runnable
{
	private static final String TAG = "WriteChunkNoCopyRunnable";

	/**
	 * Created lazily on the first run and shared by all instances, so a key's stream outlives the
	 * runnable that opened it.
	 */
	private static Map<String, OutputStream> mCfOutputStreamMap = null;
	// Keys for which a chunk could not be written
	private static final Set<String> mFailedKeys = new HashSet<String>();
	private OutputStream mCfOutputStream = null;
	private ChunkStorage mChunkStorage = null;
	private String mDataKey = null;
	private ILocalStorageInterface mLocalStorageInterface = null;

	// the caller's buffer is used directly, no copy is made
	private byte[] mData = null;
	/**
	 * Count of bytes written from offset 0; stays 0 when data is null.
	 */
	private int mDataLen = 0;

	/**
	 * Only this constructor sets the client interface; runnables built with the others report
	 * nothing on close.
	 */
	public WriteChunkNoCopyRunnable(ILocalStorageInterface clientInterface, String datakey, byte[] data)
	{
		mLocalStorageInterface = clientInterface;
		mDataKey = datakey;
		if (data == null)
		{
			mData = null;
		}
		else
		{
			mData = data;
			mDataLen = data.length;
		}
	}
	
	public WriteChunkNoCopyRunnable(String datakey, byte[] data)
	{
		mDataKey = datakey;
		if (data == null)
		{
			mData = null;
		}
		else
		{
			mData = data;
			mDataLen = data.length;
		}
	}
	
	/**
	 * A negative len means the whole array, e.g. len -1 with a 10-byte array writes 10 bytes; len
	 * is not checked against the array length.
	 */
	public WriteChunkNoCopyRunnable(String datakey, byte[] data, int len)
	{
		mDataKey = datakey;
		if (data == null)
		{
			mData = null;
		}
		else
		{
			mData = data;
			if (len < 0)
			{
				mDataLen = data.length;
			}
			else
			{
				mDataLen = len;
			}
		}
	}


	@Override
	public void run() {
		if (mCfOutputStreamMap == null)
		{
			mCfOutputStreamMap = new HashMap<String, OutputStream>();
		}

		// Null here means this is the key's first chunk, or the first chunk since its last close.
		mCfOutputStream = mCfOutputStreamMap.get(mDataKey);

		try {

			if (mCfOutputStream == null)
			{
				mChunkStorage = new ChunkStorage(getCatfishService());
				// FileOutputStream without append truncates, so a key opened again after its close
				// starts an empty file.
				mCfOutputStream = new FileOutputStream(new File(LocalStorageWorker.FILESTORAGE_ROOT_PATH, mDataKey));
				mCfOutputStreamMap.put(mDataKey, mCfOutputStream);
			}

			if (mData != null)
			{
				mCfOutputStream.write(mData, 0, mDataLen);
				// To release the space for buffer
				mData = null;
				mDataLen = 0;
			}
			else
			{
				// flush and close stream
				mCfOutputStream.flush();
				mCfOutputStream.close();
				// Removing the entry lets the next runnable with this key open a fresh stream.
				mCfOutputStreamMap.remove(mDataKey);

				// let the client know that write this file to local storage, we are done!
				boolean failed = mFailedKeys.remove(mDataKey);
				if (failed && mLocalStorageInterface != null)
				{
					mLocalStorageInterface.onError("chunk write failed");
				}
				else if (mLocalStorageInterface != null)
				{
					mLocalStorageInterface.onWriteDone();
				}
			}
		}
		catch (IOException e)
		{
			// Only data runnables mark the key; if flush or close throws, the entry stays in the
			// map and the client gets no callback.
			if (mData != null)
			{
				mFailedKeys.add(mDataKey);
			}
			Log.e(TAG, " Runnable error e = " + e.getMessage());
		}
	}

	protected CatfishService getCatfishService() {
		return CatfishService.getServiceInstance();
	}

}

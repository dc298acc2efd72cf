/*
 * Appends byte chunks to a file named by a data key under the local storage root, and closes it
 * when a null-data runnable runs. Each constructor copies the data, so the caller may reuse its
 * buffer at once. Streams sit in a static map of this class only, keyed by data key, so a key's
 * chunks must run in order and end with one null-data runnable. A failed write is recorded in a
 * static set, and the closing runnable then calls onError rather than onWriteDone.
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
public class WriteChunkRunnable implements Runnable
{
	private static final String TAG = "WriteChunkRunnable";

	// We are using a map to decide whether to use existing output stream or not!
	private static Map<String, OutputStream> mCfOutputStreamMap = null;
	// Keys for which a chunk could not be written
	private static final Set<String> mFailedKeys = new HashSet<String>();
	private OutputStream mCfOutputStream = null;
	private byte[] mData = null;
	private ChunkStorage mChunkStorage = null;
	private String mDataKey = null;
	private ILocalStorageInterface mLocalStorageInterface = null;


	/**
	 * Only this constructor sets the client interface; closes from the other constructors notify
	 * nobody.
	 */
	public WriteChunkRunnable(ILocalStorageInterface clientInterface, String datakey, byte[] data)
	{
		mLocalStorageInterface = clientInterface;
		mDataKey = datakey;
		if (data == null)
		{
			mData = null;
		}
		else
		{
			mData = new byte[data.length];
			System.arraycopy(data, 0, mData, 0, mData.length);
		}
	}
	
	public WriteChunkRunnable(String datakey, byte[] data)
	{
		mDataKey = datakey;
		if (data == null)
		{
			mData = null;
		}
		else
		{
			mData = new byte[data.length];
			System.arraycopy(data, 0, mData, 0, mData.length);
		}
	}
	
	public WriteChunkRunnable(String datakey, byte[] data, int len)
	{
		mDataKey = datakey;
		if (data == null)
		{
			mData = null;
		}
		else
		{
			// Copies the first len bytes, or the whole array when len is negative; a len larger
			// than the array makes arraycopy throw IndexOutOfBoundsException.
			mData = new byte[((len<0)? data.length : len)];
			System.arraycopy(data, 0, mData, 0, mData.length);
		}
	}


	@Override
	public void run() {
		if (mCfOutputStreamMap == null)
		{
			mCfOutputStreamMap = new HashMap<String, OutputStream>();
		}

		mCfOutputStream = mCfOutputStreamMap.get(mDataKey);

		try {
			
			if (mCfOutputStream == null)
			{
				mChunkStorage = new ChunkStorage(getCatfishService());
				// Opening without append truncates the file, so a key reused after its close
				// starts again from empty.
				mCfOutputStream = new FileOutputStream(new File(LocalStorageWorker.FILESTORAGE_ROOT_PATH, mDataKey));
				mCfOutputStreamMap.put(mDataKey, mCfOutputStream);
			}

			if (mData != null)
			{
				mCfOutputStream.write(mData);
			}
			else
			{
				// flush and close stream
				mCfOutputStream.flush();
				mCfOutputStream.close();
				// Dropping the entry lets a later runnable with this key open a new stream.
				mCfOutputStreamMap.remove(mDataKey);

				// let the client know that write this file to local storage, we are done!
				boolean failed = mFailedKeys.remove(mDataKey);
				// The failed mark is removed whatever happens, so it never carries over to the
				// key's next file.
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
			// Only chunk writes mark failure; a failing flush or close leaves the stream mapped
			// and sends no callback.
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

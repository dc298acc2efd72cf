package com.dornebex.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.TextView;

import com.dornebex.cfspan.CFLinkify;
import com.dornebex.imagespan.SmiledText;
import com.bradera.service.LongMessageExecutor;
import com.bradera.util.Log;
import com.bradera.util.Utils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Shows long message text in TextViews. The text is read from a file in the text directory on a
 * background task and then cached. Each view's tag links it to its pending task, so a recycled
 * view drops loads that are no longer wanted.
 */
public class LongMessageWorker {
	private static final String TAG = "LongMessageWorker";

	private LongMessageCache mLongMessageCache;
	protected LongMessageWorkerAdapter mLongMessageWorkerAdapter;
	protected  Context mContext;

	private String mLoadingMessage;
	private String mDefaultMessage;

	private boolean mExitTasksEarly = false;

	public LongMessageWorker(Context context) {
		mContext = context;
	}

	/**
	 * Load the content in a background task. If the message is present in memory cache then no background task is started.
	 * @param data
	 * @param tv
	 */
	public void loadMessage(Object data, TextView tv) {
		loadMessage(data, tv, true);
	}

	/**
	 * Load the content in a background task. If the message is present in memory cache then no background task is started.
	 * @param data
	 * @param tv
	 */
	public void loadMessage(Object data, TextView tv, boolean async) {
		String message = null;
		if (mLongMessageCache != null)
			message = mLongMessageCache.getMessageFromMemCache(getMappedKey(String.valueOf(data)));

		// A cache hit is shown at once on the calling thread and starts no task.
		if (message != null) {
			tv.setText(SmiledText.getSmiledText(mContext, String.valueOf(data), message, tv));
			CFLinkify.addLinks(tv, CFLinkify.NIC | 7 | CFLinkify.USERNAME_AT);
		} else {
			// False means a task for the same data is already running for this view, so nothing is
			// changed.
			if (cancelPotentialWork(data, tv)) {
				if (async) {
					final LongMessageWorkerTask longMessageWorkerTask = new LongMessageWorkerTask(tv);
					final AsyncObject asyncObject = new AsyncObject(mContext.getResources(), mLoadingMessage, longMessageWorkerTask);
					// The tag must be set before the task runs, because the task only updates the
					// view while the tag still points to it.
					tv.setTag(asyncObject);
					tv.setText(mLoadingMessage);
					// From Honeycomb on, plain execute() runs tasks one at a time; the thread pool
					// lets several views load in parallel.
					if (Utils.hasHoneycomb()) {
						longMessageWorkerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
					} else {
						longMessageWorkerTask.execute(data);
					}
				} else {
					// Without async only the placeholder is shown and no file is read. The tag is
					// left as it was.
					tv.setText(mLoadingMessage);
				}
			}
		}
	}

	public void loadMessage(int position, TextView tv) {
		if (mLongMessageWorkerAdapter == null) {
			throw new NullPointerException("Data not set, must call setAdapter() first.");
		}
		loadMessage(mLongMessageWorkerAdapter.getItem(position), tv, true);
	}

	/**
	 * Set placeholder message that is displayed while the message is loading.
	 */
	public void setLoadingMessage(String msg) {
		mLoadingMessage = msg;
	}

	/**
	 * Set default message to display when there is no file.
	 */
	public void setDefaultMessage(String msg) {
		mDefaultMessage = msg;
	}

	public void setLongMessageCache(LongMessageCache cacheCallback) {
		mLongMessageCache = cacheCallback;
	}

	public LongMessageCache getLongMessageCache() {
		return mLongMessageCache;
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	/**
	 * Returns the message shown when no message text could be loaded.
	 * Subclasses may override this.
	 * @param data The data identifying the message.
	 * @return The default message.
	 */
	protected String getDefaultMessage(Object data) {
		return mDefaultMessage;
	}

	protected String getMappedKey(String msgId) {
		return msgId;
	}

	/**
	 * Returns true if the current LongMessageWorkerTask should be cancelled when setting a
	 * new message, in this case when the LongMessageWorkerTask is loading a different message.
	 */
	public static boolean cancelPotentialWork(Object data, TextView tv) {
		final LongMessageWorkerTask longMessageWorkerTask = getLongMessageWorkerTask(tv);

		if (longMessageWorkerTask != null) {
			final Object bitmapData = longMessageWorkerTask.data;
			// data is only assigned in doInBackground, so a queued task that has not started is
			// cancelled even if it would load the same data.
			if (bitmapData == null || !bitmapData.equals(data)) {
				longMessageWorkerTask.cancel(true);
				com.bradera.util.Log.d(TAG, "cancelPotentialWork - cancelled work for " + data);
			} else {
				// The same work is already in progress.
				return false;
			}
		}
		// No task associated with the TextView, or an existing task was
		// cancelled.
		return true;
	}

	public static void cancelWork(TextView tv) {
		final LongMessageWorkerTask longMessageWorkerTask = getLongMessageWorkerTask(tv);
		if (longMessageWorkerTask != null) {
			longMessageWorkerTask.cancel(true);
			final Object bitmapData = longMessageWorkerTask.data;
			com.bradera.util.Log.d(TAG, "cancelWork - cancelled work for " + bitmapData);
		}
	}

	/**
	 * @param tv Any TextView.
	 * @return Retrieve the currently active work task (if any) associated with
	 *         this tv. null if there is no such task.
	 */
	private static LongMessageWorkerTask getLongMessageWorkerTask(TextView tv) {
		if (tv != null) {
			final Object tag = tv.getTag();
			if (tag instanceof AsyncObject) {
				final AsyncObject asyncObject = (AsyncObject) tag;
				return asyncObject.getLongMessageWorkerTask();
			}
		}

		return null;
	}

	/**
	 * Used to define the adapter (or equivalent) from which objects are
	 * fetched while processing the messages
	 *
	 */
	public static abstract class LongMessageWorkerAdapter {
		public abstract Object getItem(int num);

		public abstract int getSize();
	}

	public void setAdapter(LongMessageWorkerAdapter adapter) {
		mLongMessageWorkerAdapter = adapter;
	}

	public LongMessageWorkerAdapter getAdapter() {
		return mLongMessageWorkerAdapter;
	}

	private static class AsyncObject {

		/**
		 * Weak, so the view's tag does not keep the task alive; getLongMessageWorkerTask returns
		 * null once it is collected.
		 */
		private final WeakReference<LongMessageWorkerTask> longMessageWorkerTaskReference;

		private String message;

		private Resources res;

		public AsyncObject(Resources res,
				String message,
				LongMessageWorkerTask longMessageWorkerTask) {
			this.res = res;
			this.message = message;
			longMessageWorkerTaskReference =
					new WeakReference<LongMessageWorkerTask>(longMessageWorkerTask);
		}


		public LongMessageWorkerTask getLongMessageWorkerTask() {
			return longMessageWorkerTaskReference.get();
		}
	}


	/**
	 * The actual AsyncTask that will asynchronously process the text history file.
	 */
	private class LongMessageWorkerTask extends AsyncTask<Object, Void, String> {
		private Object data;
		private final WeakReference<TextView> textViewReference;
		private TextView tv;

		public LongMessageWorkerTask(TextView mTextView) {
			textViewReference = new WeakReference<TextView>(mTextView);
			tv = mTextView;
		}

		/**
		 * Background processing.
		 */
		@Override
		protected String doInBackground(Object... params) {
			data = params[0];
			final String dataStr = String.valueOf(data);
			String message = null;

			// Without a cache no file is read, so the default message is shown. Reading is also
			// skipped once the view belongs to another task.
			if (mLongMessageCache != null && !isCancelled() && getAttachedTextView() != null
					&& !mExitTasksEarly) {
				message = processLongMessage(getMappedKey(dataStr));
			}

			// Write the message to cache
			if (message != null && mLongMessageCache != null) {
				// Stored under the same mapped key that loadMessage looks up.
				mLongMessageCache.addMessageToCache(getMappedKey(dataStr), message);
			}

			return message;
		}

		/**
		 * Once the message is processed, associates it to the TextView
		 */
		@Override
		protected void onPostExecute(String message) {
			// A cancelled task leaves the view and its tag untouched.
			if (!isCancelled() && !mExitTasksEarly) {
				final TextView tv = getAttachedTextView();

				if (message != null && tv != null && tv.getTag() instanceof AsyncObject) {
					tv.setText(SmiledText.getSmiledText(mContext, String.valueOf(data), message, tv));
				} else if (message == null && tv != null) {
					// Receives the data as a string, not the original object. If it returns null,
					// the placeholder stays.
					String msg = getDefaultMessage(String.valueOf(data));
					if (msg != null)
					{
						tv.setText(SmiledText.getSmiledText(mContext, msg, tv));
					}
				}
				//linkify the views if they are not null
				if (tv != null)
				{
					CFLinkify.addLinks(tv, CFLinkify.NIC | 7 | CFLinkify.USERNAME_AT);
					// Clearing the tag detaches the finished task, so the next cancelPotentialWork
					// sees no work for this view.
					tv.setTag(null);
				}
			}
		}

		/**
		 * Returns the TextView associated with this task as long as the task is
		 * the current LongMessageWorkerTask for the the
		 * tv.
		 */
		private TextView getAttachedTextView() {
			// Null when the view was collected or its tag now points at another task.
			final TextView tv = textViewReference.get();
			final LongMessageWorkerTask longMessageWorkerTask = getLongMessageWorkerTask(tv);

			if (this == longMessageWorkerTask) {
				return tv;
			}

			return null;
		}
	}

	@SuppressWarnings("resource")
	private String processLongMessage(String fileName)
	{
		FileReader fileIO = null;
		String msgText = null;

		try {
			fileIO = new FileReader(LongMessageExecutor.getTextDirPath() + fileName);
			BufferedReader br = new BufferedReader(fileIO);

			String strLine;

			//Read File Line By Line
			while ((strLine = br.readLine()) != null)   {
				if (msgText == null)
				{
					msgText = strLine;
				}
				else
				{
					msgText += "\n" + strLine;
				}
			}
			//Close the input stream
			br.close();
		} catch (FileNotFoundException ignore) {
			ignore.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return msgText;
	}
}

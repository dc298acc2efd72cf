package com.bradera.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.Spannable;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Puts a Spannable into a TextView, from the memory cache when possible, or else through an
 * AsyncTask. The task is kept in the view's tag so a newer request for the same view can cancel
 * it.
 */
public class SpannableMessageWorker {
	private static final String TAG = "SpannableMessageWorker";
	
    private String mLoadingMessage;
    private String mDefaultMessage;
    protected Context mContext;
    private SpannableMessageCache mLongMessageCache;
    private boolean mExitTasksEarly = false;
    protected LongMessageWorkerAdapter mLongMessageWorkerAdapter;
	
	public SpannableMessageWorker(Context context) {
		mContext = context;
	}
	
	/**
	 * data becomes the cache key via String.valueOf and getMappedKey, and str is the text given to
	 * the task. With background false and no cached value, the view only shows the loading message
	 * and nothing is computed.
	 */
	public void loadMessage(Object data, TextView tv, boolean background, String str) {
		
		Spannable message = null;

        if (mLongMessageCache != null) {
            // This must be the same key derivation as in doInBackground, or stored results are
            // never found here.
            String aKey = getMappedKey(String.valueOf(data));
        	message = mLongMessageCache.getMessageFromMemCache(aKey);
        }

        if (message != null) {
        	tv.setText(message);
        } else if (cancelPotentialWork(data, tv)) {
            if(background) {
                final LongMessageWorkerTask task = new LongMessageWorkerTask(tv, str);
                final AsyncObject asyncObject =
                        new AsyncObject(mContext.getResources(), mLoadingMessage, task);
                // The tag must be set before execute, so that getAttachedTextView inside the task
                // sees this task as the view's current one.
                tv.setTag(asyncObject);
                tv.setText(mLoadingMessage);           
                // AsyncTask.execute must be called on the UI thread.
                task.execute(data);
            } else {
            	tv.setText(mLoadingMessage);
            }
        }	
	}
	
    public void setLoadingMessage(String loadingMessage) {
        mLoadingMessage = loadingMessage;
    }

    public void setDefaultMessage(String defaultMessage) {
        mDefaultMessage = defaultMessage;
    }

	public void setLongMessageCache(SpannableMessageCache cacheCallback) {
		mLongMessageCache = cacheCallback;
	}
	
	public SpannableMessageCache getLongMessageCache() {
		return mLongMessageCache;
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
    }
	
    protected String getDefaultMessage(Object data) {
        return mDefaultMessage;
    }
    
    protected String getMappedKey(String data) {
    	return data;
    }
    
    private Spannable processLongMessage(String message) {
    	return null;
    }
    
    /**
     * The actual AsyncTask that will asynchronously process the message.
     */
    private class LongMessageWorkerTask extends AsyncTask<Object, Void, Spannable> {
    	
        private Object data;
        private TextView tv;
        private String msg;
        private final WeakReference<TextView> textViewReference;

        public LongMessageWorkerTask(TextView textView, String str) {
            textViewReference = new WeakReference<TextView>(textView);
        	tv = textView;
        	msg = str;
        }

        /**
         * Background processing.
         */
        @Override
        protected Spannable doInBackground(Object... params) {
        	Spannable message = null;
            // data is only set once the background work starts. Until then cancelPotentialWork
            // sees null and always cancels this task.
            data = params[0];
            String dataString = String.valueOf(data);
            // Processing is skipped with no cache, after cancellation, once the view is bound to
            // another task, or when exit-early is set.
            if ((mLongMessageCache != null) && !isCancelled() && getAttachedTextView() != null
                    && !mExitTasksEarly) {
                message = processLongMessage(msg);
            }

            // If the message is valid and there is a memory cache, add it the cache
            if (message != null && mLongMessageCache != null) {
            	mLongMessageCache.addMessageToCache(getMappedKey(dataString), message);
            }

            return message;
        }

        /**
         * Once the message is processed, sets it on the TextView
         */
        @Override
        protected void onPostExecute(Spannable message) {

            // A result that arrives after cancellation or with exit-early set is not shown,
            // although doInBackground may already have cached it.
            if (isCancelled() || mExitTasksEarly) {
            	message = null;
            }

            final TextView textView = getAttachedTextView();
            if (message != null && textView != null) {
            	textView.setText(message);
            }

            if (message == null && textView != null) {
            	if (message != null) {
            		textView.setText(message);
            	}
            }     
        }

        /**
         * Returns the TextView associated with this task as long as the TextView's task still
         * points to this task as well. Returns null otherwise.
         */
        private TextView getAttachedTextView() {
        	// The view is returned only while its tag still points at this task, so a recycled
        	// view never gets a stale result.
        	TextView textView = textViewReference.get();
        	if (textView != null) {
        	    LongMessageWorkerTask mLongMessageWorkerTask = getLongMessageWorkerTask(textView);

        	    if (this == mLongMessageWorkerTask) {
        	    	return textView;
        	    }
        	}
            return null;
        }
    }
    
    /**
     * Tag object attached to the TextView while the work is in progress.
     * Contains a reference to the actual worker task, so that it can be stopped if a new binding is
     * required, and makes sure that only the last started worker task can bind its result.
     */
    private static class AsyncObject {

    	private Resources res;
    	private String message;
        /**
         * Held weakly, so the tag does not keep the task alive. Once the task is collected, the
         * view counts as having no work.
         */
        private final WeakReference<LongMessageWorkerTask> longMessageWorkerTaskReference;

        public AsyncObject(Resources res, String message, LongMessageWorkerTask longMessageWorkerTask) {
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
     * cancel(true) may interrupt the background thread. The tag stays on the view.
     */
    public static void cancelWork(TextView textView) {
    	LongMessageWorkerTask longMessageWorkerTask = getLongMessageWorkerTask(textView);
        if (longMessageWorkerTask != null) {
            longMessageWorkerTask.cancel(true);
            Object messageData = longMessageWorkerTask.data;
            Log.d(TAG, "cancelWork - cancelled work for " + messageData);
        }
    }
    
    /**
     * Returns true if the current work has been canceled or if there was no work in
     * progress on this text view.
     * Returns false if the work in progress deals with the same data. The work is not
     * stopped in that case.
     */
    public static boolean cancelPotentialWork(Object data, TextView textView) {
        final LongMessageWorkerTask longMessageWorkerTask = getLongMessageWorkerTask(textView);

        if (longMessageWorkerTask != null) {
            final Object messageData = longMessageWorkerTask.data;
            // Compares the raw data objects with equals, not the mapped keys.
            if (messageData == null || !messageData.equals(data)) {
                longMessageWorkerTask.cancel(true);
                Log.d(TAG, "cancelPotentialWork - cancelled work for " + data);
            } else {
                // The same work is already in progress.
                return false;
            }
        }
        // No task associated with the TextView, or an existing task was cancelled
        return true;
    }

    /**
     * @param textView Any textView
     * @return Retrieve the currently active work task (if any) associated with this textView.
     * null if there is no such task.
     */
    private static LongMessageWorkerTask getLongMessageWorkerTask(TextView textView) {
    	// A null view, or a tag that is not an AsyncObject, means there is no task.
    	if (textView != null) {
    	    final Object messageObject = textView.getTag();
    	    if (messageObject instanceof AsyncObject) {
    		    final AsyncObject asyncObject = (AsyncObject)messageObject;
    		    return asyncObject.getLongMessageWorkerTask();
    	    }
    	 }
    	return null;
    }
    
    /**
     * Adapter that provides items by position along with their count.
     */
    public static abstract class LongMessageWorkerAdapter {
        public abstract Object getItem(int num);
        public abstract int getSize();
    }

    /**
     * Sets the adapter used by this worker.
     * @param mLongMessageWorkerAdapter
     */
    public void setAdapter(final LongMessageWorkerAdapter mLongMessageWorkerAdapter) {
        this.mLongMessageWorkerAdapter = mLongMessageWorkerAdapter;
    }

    /**
     * Get the adapter used by this worker.
     */
    public LongMessageWorkerAdapter getAdapter() {
        return mLongMessageWorkerAdapter;
    }

}

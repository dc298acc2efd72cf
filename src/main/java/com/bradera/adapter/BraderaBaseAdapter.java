package com.bradera.adapter;

import android.widget.BaseAdapter;

import com.bradera.util.Log;

/**
 * Defers notifications while hidden. A change in the item count is still notified at once, even
 * when hidden.
 */
public abstract class BraderaBaseAdapter extends BaseAdapter {

	private static final String TAG = "BraderaBaseAdapter";
	private boolean mVisible = true;
	/**
	 * If we have an update call when we are not visible, then update this
	 * counter, so we know we have to notify on resume
	 */
	private int mPendingUpdate = 0;

	/**
	 * Keep track of the last data set count
	 */
	private int mCurrentCount = 0;

	public void setAdapterVisibility(boolean visible) {
		Log.d(TAG, "--- SET VISIBILITY: " + visible);
		mVisible = visible;

		// Pending updates are delivered once as a single notification, and the count is resynced.
		if (mVisible && mPendingUpdate > 0) {
			mCurrentCount = getCount();
			mPendingUpdate = 0;
			super.notifyDataSetChanged();
		} else if (mVisible && mCurrentCount != getCount()) {
			Log.d(TAG, "--- VISIBLE BUT COUNT IS NOT VALIDATED: call notifyDataSetChanged ---");
			mCurrentCount = getCount();
			super.notifyDataSetChanged();
		}
	}

	public boolean getAdapterVisibility() {
		return mVisible;
	}

	public void addPendingUpdate() {
		++mPendingUpdate;
	}

	public boolean hasPendingUpdate() {
		return mPendingUpdate > 0;
	}

	/**
	 * This will make the adapter notify that the data has changed, RIGHT NOW.
	 */
	public void notifyDataSetChangedOnPause() {
		Log.d(TAG, "--- notifyDataSetChangedOnPause ---");
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {

		// A count change was already notified inside updateCountAndCheck. Only updates with the
		// same count are deferred or sent here.
		if (!updateCountAndCheck()) {
			if (!mVisible) {
				Log.d(TAG, "--- PENDING notifyDataSetChanged: WE ARE NOT VISIBLE ---");
				++mPendingUpdate;
			} else {
				Log.d(TAG, "--- notifyDataSetChanged ---");
				super.notifyDataSetChanged();

			}
		}
	}

	// notifies immediately when the count changed; returns whether it did
	private boolean updateCountAndCheck() {
		int count = getCount();
		boolean notify = false;
		if (mCurrentCount != count) {
			mCurrentCount = count;
			notify = true;
			Log.d(TAG, "--- updateCountAndCheck: notify Anchestor once to update their count value=" + count);
			super.notifyDataSetChanged();
		} else {
			Log.d(TAG, "--- updateCountAndCheck: set count value=" + count);
			mCurrentCount = count;
		}

		return notify;

	}

}

/*
 * Ties a list fragment's lifecycle to its adapter's visibility and passes page anchoring on to its
 * ViewPager. setListAdapter records the adapter when it is a BraderaBaseAdapter. onStart and
 * onResume mark it visible, which flushes updates deferred while it was hidden, and onPause and
 * onStop mark it hidden so later changes are queued. setContainerView must run before the anchor
 * methods can reach the pager adapter; until then they do nothing.
 */
package com.bradera.app;

import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.bradera.adapter.BraderaBaseAdapter;
import com.bradera.adapter.IAnchorableAdapter;
import com.bradera.util.Log;

public class BraderaListFragment extends ListFragment {

	private static final String TAG = "BraderaListFragment";
	/**
	 * The list adapter, when it is a BraderaBaseAdapter
	 */
	private BraderaBaseAdapter mBraderaAdapter = null;

	private IAnchorableAdapter mContainerAdapter = null;

	protected void setContainerView(ViewGroup container) {
		// Only a ViewPager whose adapter implements IAnchorableAdapter is kept; any other
		// container leaves the field as it was.
		if (container instanceof ViewPager) {
			if (((ViewPager) container).getAdapter() instanceof IAnchorableAdapter) {
				mContainerAdapter = (IAnchorableAdapter) ((ViewPager) container).getAdapter();
			}
		}

	}

	protected void putAnchorAtCurrentPage() {
		if (mContainerAdapter != null) {
			Log.d(TAG, "--- putAnchorAtCurrentPage ---");
			mContainerAdapter.putAnchorAtCurrentPage();
		}
	}

	protected void releaseAnchorAtCurrentPage() {
		if (mContainerAdapter != null) {
			Log.d(TAG, "--- releaseAnchorAtCurrentPage ---");
			mContainerAdapter.releaseAnchorAtCurrentPage();
		}
	}

	@Override
	public void setListAdapter(ListAdapter adapter) {
		super.setListAdapter(adapter);
		if (adapter instanceof BraderaBaseAdapter) {
			mBraderaAdapter = (BraderaBaseAdapter) adapter;
		}
	}

	@Override
	public void onStart() {
		Log.d(TAG, "--- ON START ---");
		if (mBraderaAdapter != null) {
			mBraderaAdapter.setAdapterVisibility(true);
		}
		super.onStart();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "--- ON RESUME ---");
		if (mBraderaAdapter != null) {
			mBraderaAdapter.setAdapterVisibility(true);
		}
		super.onResume();		
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "--- ON PAUSE ---");
		if (mBraderaAdapter != null) {
			mBraderaAdapter.setAdapterVisibility(false);
			// Hiding the adapter first makes later notifications wait, so one immediate
			// notification is forced here to bring the list up to date as it pauses.
			mBraderaAdapter.notifyDataSetChangedOnPause();
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "--- ON STOP ---");
		if (mBraderaAdapter != null) {
			mBraderaAdapter.setAdapterVisibility(false);
		}

	}

}

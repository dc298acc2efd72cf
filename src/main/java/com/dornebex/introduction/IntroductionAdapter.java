/*
 * Gives the introduction pager exactly four pages, each an IntroductionFragment built from its
 * page index. Because getCount fixes the count at 4, the pager only asks getItem for positions 0
 * to 3, and any other position yields null. Fragments already created are kept by the fragment
 * manager, so getItem runs once per page.
 */
package com.dornebex.introduction;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bradera.util.Log;

public class IntroductionAdapter extends FragmentPagerAdapter {
	private static final String TAG = IntroductionAdapter.class.getSimpleName();
	private static final int NUM_ITEMS = 4;

	public IntroductionAdapter(FragmentManager supportFragmentManager) {
		super(supportFragmentManager);
	}

	// Returns the fragment to display for that page
	@Override
	public Fragment getItem(int position) {
		Log.d(TAG, "-- getItem() --");

		Fragment result = null;
		if ((position >= 0) && (position < NUM_ITEMS)) {
			result = IntroductionFragment.newInstance(position);
		} else {
			result = null;
		}

		return result;
	}

	// Returns total number of pages
	@Override
	public int getCount() {
		Log.d(TAG, "--  getCount() --");

		return NUM_ITEMS;
	}
}

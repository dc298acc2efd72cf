package com.dornebex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dornebex.fragment.IntroOneFragment;
import com.dornebex.fragment.TutorialFourFragment;

/**
 * The four pages of the first tutorial screen (activity.IntroductionActivity). Only the first and
 * the last page have a fragment of their own; the two between show the first page's picture.
 */
public class TutorialAdapter extends FragmentPagerAdapter {
	private static final String TAG = "TutorialAdapter";

	private static final int NUM_ITEMS = 4;

	public TutorialAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		if (position == NUM_ITEMS - 1) {
			return TutorialFourFragment.newInstance();
		}
		return IntroOneFragment.newInstance();
	}

	@Override
	public int getCount() {
		return NUM_ITEMS;
	}
}

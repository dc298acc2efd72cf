/*
 * Supplies a ViewPager with six pages. Each page is a GridView of emoticons backed by an
 * EmoticonsGridAdapter built from the list at the same index in mEmoticons, so that list must hold
 * at least six entries. instantiateItem inflates the page, adds it to the pager and returns the
 * view itself. That is why isViewFromObject can compare by identity and destroyItem can remove the
 * object directly. The same key listener is passed to every grid.
 */
package com.dornebex.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.obbenex.paytrenmessenger.R;

import java.util.List;

public class EmoticonsPagerAdapter extends PagerAdapter {

	private static final String TAG = "EmoticonsPagerAdapter";

	/**
	 * Holds only the adapter of the most recently instantiated page.
	 */
	private EmoticonsGridAdapter mAdapter = null;
	private Context mActivity = null;
	private EmoticonsGridAdapter.KeyClickListener mListener = null;

	private List<List<Integer>> mEmoticons = null;

	public EmoticonsPagerAdapter(Context activity,
			List<List<Integer>> emoticon, EmoticonsGridAdapter.KeyClickListener listener) {
		mEmoticons = emoticon;
		mActivity = activity;
		mListener = listener;
	}

	public int getCount() {
		return 6;
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		int[] resId = { R.id.emoticons_grid };
		View view = inflater.inflate(R.layout.item_grid_emoticons, null);
		GridView grid = (GridView) view.findViewById(resId[0]);

		switch (position) {
			case 0 :
				// Page 0 gets the given context, while pages 1 to 5 get its application context.
				mAdapter = new EmoticonsGridAdapter(mActivity, mEmoticons.get(0),
						position, mListener);
				break;
			case 1 :
				mAdapter = new EmoticonsGridAdapter(
						mActivity.getApplicationContext(), mEmoticons.get(1), position, mListener);
				break;
			case 2 :
				mAdapter = new EmoticonsGridAdapter(
						mActivity.getApplicationContext(), mEmoticons.get(2), position, mListener);
				break;
			case 3 :
				mAdapter = new EmoticonsGridAdapter(
						mActivity.getApplicationContext(), mEmoticons.get(3), position, mListener);
				break;
			case 4 :
				mAdapter = new EmoticonsGridAdapter(
						mActivity.getApplicationContext(), mEmoticons.get(4), position, mListener);
				break;
			case 5 :
				mAdapter = new EmoticonsGridAdapter(
						mActivity.getApplicationContext(), mEmoticons.get(5), position, mListener);
				break;
		}
		grid.setAdapter(mAdapter);
		((ViewPager) collection).addView(view);

		return view;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}

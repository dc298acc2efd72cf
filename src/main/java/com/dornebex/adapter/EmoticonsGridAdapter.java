/*
 * Fills one emoticon page from a list of drawable resource ids, one bare ImageView per cell.
 * getView reuses a recycled cell or builds one sized from dp, then sets the picture and a click
 * handler that reports the cell's position together with the page number fixed at construction.
 * The listener may be null, and then taps do nothing.
 */
package com.dornebex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * One page of the emoticon panel: a grid cell per emoticon drawable. A tap reports the
 * emoticon's index and the page to the listener, which inserts it into the message.
 */
public class EmoticonsGridAdapter extends BaseAdapter {

	private static final String TAG = "EmoticonsGridAdapter";

	/**
	 * Cell height in dp, turned into pixels with rounding when a cell is built, e.g. 40 dp at
	 * density 1.5 gives 40 * 1.5 + 0.5 = 60.5, cast to 60 px.
	 */
	private static final float CELL_SIZE_DP = 40;
	private static final float CELL_PADDING_DP = 6;

	public interface KeyClickListener {
		void keyClickedIndex(int index, int page);
	}

	private Context mContext;
	private List<Integer> mDrawables;
	private int mPage;
	private KeyClickListener mListener;

	public EmoticonsGridAdapter(Context context, List<Integer> drawables, int page, KeyClickListener listener) {
		mContext = context;
		mDrawables = drawables;
		mPage = page;
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mDrawables.size();
	}

	@Override
	public Object getItem(int position) {
		return mDrawables.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The cast holds because every cell this adapter makes is an ImageView; a recycled cell
		// keeps the size, padding and scale type set below.
		ImageView image = (ImageView) convertView;
		if (image == null) {
			float density = mContext.getResources().getDisplayMetrics().density;
			// At density 2, 6 dp gives 12.5, cast to 12 px on each side.
			int padding = (int) (CELL_PADDING_DP * density + 0.5f);
			image = new ImageView(mContext);
			image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					(int) (CELL_SIZE_DP * density + 0.5f)));
			image.setPadding(padding, padding, padding, padding);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}

		// A missing drawable (id 0) leaves an empty cell that does not react.
		int resId = mDrawables.get(position);
		if (resId == 0) {
			image.setImageDrawable(null);
			image.setOnClickListener(null);
			image.setClickable(false);
			return image;
		}
		image.setImageResource(resId);
		// A new listener on each bind captures this position, so a recycled cell reports its
		// current index. Setting it also makes the view clickable again, undoing
		// setClickable(false) left on a recycled empty cell.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.keyClickedIndex(position, mPage);
				}
			}
		});
		return image;
	}
}

/*
 * Shows a strip of sticker package header icons backed by the adapter's own copy of the package
 * list. updateStickerResource replaces that copy and redraws. Tapping an icon reads its position
 * from the view tag, stores it as the active index via setHeaderActive, and forwards it to the
 * StickerHeadClickListener. mActive is stored but getView does not read it.
 */
package com.dornebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bradera.sticker.StickerMessageObject;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

import java.util.ArrayList;
import java.util.List;

public class StickerHeaderListAdapter extends BaseAdapter {

	private Context mActivity = null;
	private List<StickerMessageObject> mStickerHeaders = null;
	private LayoutInflater inflater = null;
	private static final String TAG = StickerHeaderListAdapter.class.getSimpleName();
	private int mActive = 0;
	/**
	 * Receives the index of each tapped header; it is called on every tap, including a tap on the
	 * already active header.
	 */
	StickerHeadClickListener mListener;

	public interface StickerHeadClickListener {
		public void headClickedIndex(int index);
	}

	public StickerHeaderListAdapter(Context context, List<StickerMessageObject> stickerHeaders, StickerHeadClickListener listener) {
		// Copies the caller's items into a new list, so later adds or removes on the caller's list
		// do not change the adapter.
		mStickerHeaders = new ArrayList<>();
		mStickerHeaders.addAll(stickerHeaders);
		this.mActivity = context;
		this.mListener = listener;
	}

	/**
	 * All three branches end with the list holding exactly the given headers, then the view is
	 * redrawn.
	 */
	public void updateStickerResource(List<StickerMessageObject> stickerHeaders) {
		if (mStickerHeaders == null) {
			mStickerHeaders = new ArrayList<>();
			mStickerHeaders.addAll(stickerHeaders);
		} else if (mStickerHeaders.size() <= 0) {
			mStickerHeaders.addAll(stickerHeaders);
		} else {
			mStickerHeaders.clear();
			mStickerHeaders.addAll(stickerHeaders);
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mStickerHeaders.size();
	}

	@Override
	public Object getItem(int position) {
		return mStickerHeaders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is made on every call, but for a recycled view it is replaced by the one
		// stored in the view's tag.
		ViewHolder holder = new ViewHolder();
		Log.d(TAG, "position:" + position);
		if (convertView == null) {
			inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.item_stickerpanel_header, null);

			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_sticker_icon_header);
			// The handler is attached once per new view, and the index comes from the tag reset on
			// each bind.
			holder.ivIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Integer icon = (Integer) v.getTag();
					setHeaderActive(icon);
					mListener.headClickedIndex(icon);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.ivIcon.setTag(position);

		// The package ID is read only to be logged; a null entry is skipped.
		String stikerId = null;
		StickerMessageObject stikerMsgObj = mStickerHeaders.get(position);
		if (stikerMsgObj != null) {
			stikerId = stikerMsgObj.stickerPackageId;
			Log.d(TAG, "stickerId:" + stikerId);
		}

		return convertView;
	}

	/**
	 * Redraw is requested and then the index is stored; the value is not used when rows are drawn.
	 */
	public void setHeaderActive(int pos) {
		notifyDataSetChanged();
		mActive = pos;
	}

	private static class ViewHolder {
		private ImageView ivIcon;
	}

}

/*
 * Shows a strip of emoticon group icons in which one position, mActive, shows its "on" image and
 * every other position shows its "off" image. The two lists are parallel and indexed by position.
 * getCount uses the off list, so the on list must be at least as long. A tap reads the position
 * from the icon's tag, makes it active through setHeaderActive and reports it to
 * headClickListener.
 */
package com.dornebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obbenex.paytrenmessenger.R;

import java.util.List;

public class EmoticonHeaderListAdapter extends BaseAdapter {

	private static final String TAG = "EmoticonHeaderListAdapter";

	private Context mActivity = null;

	private List<Integer> mIconOff = null;
	private List<Integer> mIconOn = null;
	private LayoutInflater inflater = null;
	headClickListener mListener;

	private int mActive = 0; // default icon position active in holder view

	public interface headClickListener {
		void headClickedIndex(int index);
	}

	public EmoticonHeaderListAdapter(Context activity, List<Integer> off,
			List<Integer> on, headClickListener listener) {
		mActivity = activity;
		mIconOff = off;
		mIconOn = on;

		mListener = listener;
	}

	@Override
	public int getCount() {
		return mIconOff.size();
	}

	@Override
	public Object getItem(int position) {
		return mIconOff.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_emoticon_header, null);

			holder.ivIcon = (ImageView) convertView
					.findViewById(R.id.iv_emo_icon_header);

			holder.ivIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag is the row position set on each bind, so recycled icons report the
					// position they currently show.
					int icon = (Integer) v.getTag();
					setHeaderActive(icon);
					mListener.headClickedIndex(icon);
				}
			});

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.ivIcon.setTag(position);

		if (position == mActive) {
			holder.ivIcon.setImageResource(mIconOn.get(position));
		} else {
			holder.ivIcon.setImageResource(mIconOff.get(position));
		}
		return convertView;
	}

	private static class ViewHolder {
		private ImageView ivIcon;

	}

	/**
	 * Requests a redraw and records pos as the index that getView compares against to choose the
	 * "on" image.
	 */
	public void setHeaderActive(int pos) {
		notifyDataSetChanged();
		mActive = pos;
	}

}

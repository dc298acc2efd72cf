package com.dornebex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradera.adapter.BraderaBaseAdapter;
import com.dornebex.view.CircleImageView;
import com.obbenex.paytrenmessenger.R;

import java.util.HashMap;
import java.util.List;

/**
 * The rows of the chat and group lists of the multiple-delete screens: a picture, a name and a
 * second line, with the checked rows highlighted. The row layout is the caller's and holds
 * riv_img, tv_name and tv_status.
 */
public abstract class CheckedRowAdapter<T> extends BraderaBaseAdapter {

	protected Context mContext;
	protected List<T> mData;
	private int mLayout;
	private HashMap<Integer, Boolean> mSelection = new HashMap<Integer, Boolean>();

	protected CheckedRowAdapter(Context context, List<T> data, int layout) {
		mContext = context;
		mData = data;
		mLayout = layout;
	}

	/** Shows the item's picture, name and second line in the row's views. */
	protected abstract void bindRow(T item, CircleImageView photo, TextView name, TextView status);

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setNewSelection(int position, boolean value) {
		mSelection.put(position, value);
		notifyDataSetChanged();
	}

	public boolean isPositionChecked(int position) {
		Boolean result = mSelection.get(position);
		return result != null && result;
	}

	public void removeSelection(int position) {
		mSelection.remove(position);
		notifyDataSetChanged();
	}

	/** Forgets the whole selection, once the checked rows have been dealt with. */
	public void deleteSelection() {
		mSelection.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View vi = convertView;
		if (vi == null) {
			vi = LayoutInflater.from(mContext).inflate(mLayout, parent, false);
			holder = new ViewHolder();
			holder.civPhoto = (CircleImageView) vi.findViewById(R.id.riv_img);
			holder.tvName = (TextView) vi.findViewById(R.id.tv_name);
			holder.tvStatus = (TextView) vi.findViewById(R.id.tv_status);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		bindRow(mData.get(position), holder.civPhoto, holder.tvName, holder.tvStatus);

		if (isPositionChecked(position)) {
			vi.setBackgroundResource(R.drawable.bg_selected);
		} else {
			vi.setBackgroundColor(Color.TRANSPARENT);
		}
		return vi;
	}

	private static class ViewHolder {
		CircleImageView civPhoto;
		TextView tvName;
		TextView tvStatus;
	}
}

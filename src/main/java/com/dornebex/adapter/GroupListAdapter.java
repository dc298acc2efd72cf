package com.dornebex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornebex.imagespan.SmiledText;
import com.dornebex.media.GroupPhotoLoader;
import com.dornebex.view.CircleImageView;
import com.bradera.media.MediaFilePath;
import com.bradera.model.Group;
import com.obbenex.paytrenmessenger.R;

import java.util.HashMap;
import java.util.List;

/**
 * The groups of the multiple-delete screen: picture, name and notes of each group, with the
 * checked rows highlighted. The row layout is the caller's and holds riv_img, tv_name and
 * tv_status.
 */
public class GroupListAdapter extends BaseAdapter {
	private static final String TAG = "GroupListAdapter";

	private Context mContext;
	private List<Group> mData;
	private GroupPhotoLoader mGroupPhotoLoader;
	private int mLayout;
	private HashMap<Integer, Boolean> mSelection = new HashMap<Integer, Boolean>();

	/**
	 * @param page the calling page's id (100, multiple delete); the rows look the same for any
	 */
	public GroupListAdapter(Context context, List<Group> data, GroupPhotoLoader groupPhotoLoader, int layout, int page) {
		mContext = context;
		mData = data;
		mGroupPhotoLoader = groupPhotoLoader;
		mLayout = layout;
	}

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

	/** The group id of the row. */
	public String getId(int position) {
		return mData.get(position).getGroupID();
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

	/** Forgets the whole selection, once the checked groups have been dealt with. */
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

		Group group = mData.get(position);
		holder.tvName.setText(SmiledText.getSmiledText(mContext, group.getName(), holder.tvName));
		String notes = group.getNotes();
		holder.tvStatus.setText(notes != null ? SmiledText.getSmiledText(mContext, notes, holder.tvStatus) : "");

		if (mGroupPhotoLoader != null) {
			// The thumbnail's file, or the picture's own path when the thumbnail has none.
			String path = "";
			if (group.getImageThumbURI() != null) {
				path = MediaFilePath.getPath((Activity) mContext, Uri.parse(group.getImageThumbURI()));
			}
			if (path == null || path.isEmpty()) {
				path = group.getImagePath() != null ? group.getImagePath() : "";
			}
			mGroupPhotoLoader.loadImage(path, holder.civPhoto);
		}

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

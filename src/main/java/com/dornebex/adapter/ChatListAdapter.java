package com.dornebex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.bradera.adapter.BraderaBaseAdapter;
import android.widget.TextView;

import com.dornebex.imagespan.SmiledText;
import com.dornebex.media.UserPhotoLoader;
import com.dornebex.view.CircleImageView;
import com.bradera.model.Message;
import com.bradera.model.User;
import com.obbenex.paytrenmessenger.R;

import java.util.HashMap;
import java.util.List;

/**
 * The chats of the multiple-delete screen: photo, name and last message of each chat partner,
 * with the checked rows highlighted. The row layout is the caller's and holds riv_img, tv_name
 * and tv_status.
 */
public class ChatListAdapter extends BraderaBaseAdapter {
	private static final String TAG = "ChatListAdapter";

	private Context mContext;
	private List<User> mData;
	private int mLayout;
	private UserPhotoLoader mUserPhotoLoader;
	private HashMap<Integer, Boolean> mSelection = new HashMap<Integer, Boolean>();

	/**
	 * @param page the calling page's id (100, multiple delete); the rows look the same for any
	 */
	public ChatListAdapter(Context context, List<User> data, int layout, int page, UserPhotoLoader userPhotoLoader) {
		mContext = context;
		mData = data;
		mLayout = layout;
		mUserPhotoLoader = userPhotoLoader;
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

	/** The chat partner's id of the row. */
	public String getId(int position) {
		return mData.get(position).getId();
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

	/** Forgets the whole selection, once the checked chats have been deleted. */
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

		User user = mData.get(position);
		holder.tvName.setText(SmiledText.getSmiledText(mContext, user.getName(), holder.tvName));
		Message last = user.getLastMessage();
		String text = last != null ? last.getText() : null;
		holder.tvStatus.setText(text != null ? SmiledText.getSmiledText(mContext, text, holder.tvStatus) : "");
		if (mUserPhotoLoader != null) {
			mUserPhotoLoader.loadFriendPhoto(user, holder.civPhoto);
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

package com.dornebex.adapter;

import android.content.Context;
import android.widget.TextView;

import com.dornebex.imagespan.SmiledText;
import com.dornebex.media.UserPhotoLoader;
import com.dornebex.view.CircleImageView;
import com.bradera.model.Message;
import com.bradera.model.User;

import java.util.List;

/**
 * The chats of the chat list and the multiple-delete screen: photo, name and last message of each
 * chat partner.
 */
public class ChatListAdapter extends CheckedRowAdapter<User> {
	private static final String TAG = "ChatListAdapter";

	private UserPhotoLoader mUserPhotoLoader;

	/**
	 * @param page the calling page's id (100, multiple delete); the rows look the same for any
	 */
	public ChatListAdapter(Context context, List<User> data, int layout, int page, UserPhotoLoader userPhotoLoader) {
		super(context, data, layout);
		mUserPhotoLoader = userPhotoLoader;
	}

	/** The chat partner's id of the row. */
	public String getId(int position) {
		return mData.get(position).getId();
	}

	@Override
	protected void bindRow(User user, CircleImageView photo, TextView name, TextView status) {
		name.setText(SmiledText.getSmiledText(mContext, user.getName(), name));
		Message last = user.getLastMessage();
		String text = last != null ? last.getText() : null;
		status.setText(text != null ? SmiledText.getSmiledText(mContext, text, status) : "");
		if (mUserPhotoLoader != null) {
			mUserPhotoLoader.loadFriendPhoto(user, photo);
		}
	}
}

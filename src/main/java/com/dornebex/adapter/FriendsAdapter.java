/*
 * Binds User objects to item_friend rows. Each row's ViewHolder, kept as the view's tag, holds the
 * user last bound to it, so the two shared listeners read the user from the tag and not from a
 * position. A tap starts ProfileFriendActivity with the user's id, name and status fields as
 * extras; a long press builds a Bundle and shows the friend menu through AlbusDialog. Photos load
 * only after setUserPhotoLoader has given a loader.
 */
package com.dornebex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornebex.activity.ProfileFriendActivity;
import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.DialogUI;
import com.dornebex.imagespan.SmiledText;
import com.dornebex.media.UserPhotoLoader;
import com.dornebex.view.CircleImageView;
import com.bradera.model.User;
import com.obbenex.paytrenmessenger.R;

import java.util.List;

/**
 * Friend rows with photo, name and status. A tap opens the friend's profile. On the friends
 * page (mode 9) and a category's page (mode 51) a long press opens the friend menu (unfriend,
 * block or add to a category; on a category's page also remove from it). The category settings
 * page (mode 52) only lists.
 */
public class FriendsAdapter extends BaseAdapter {
	private static final String TAG = "FriendsAdapter";

	private static final int MODE_FRIENDS = 9;
	private static final int MODE_CATEGORY = 51;

	private Context mContext;
	private List<User> mData;
	private int mMode;
	/**
	 * Stays null until setUserPhotoLoader is called; rows bound before that get no photo from this
	 * adapter.
	 */
	private UserPhotoLoader mUserPhotoLoader = null;

	public FriendsAdapter(Context context, List<User> data, int mode) {
		mContext = context;
		mData = data;
		mMode = mode;
	}

	public void setUserPhotoLoader(UserPhotoLoader userPhotoLoader) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View vi = convertView;
		// Listeners are attached only when a row is inflated. The mode is fixed for the adapter's
		// life, so a recycled row already carries the right ones.
		if (vi == null) {
			vi = LayoutInflater.from(mContext).inflate(R.layout.item_friend, parent, false);
			holder = new ViewHolder();
			holder.civPhoto = (CircleImageView) vi.findViewById(R.id.riv_img);
			holder.tvName = (TextView) vi.findViewById(R.id.tv_name);
			holder.tvStatus = (TextView) vi.findViewById(R.id.tv_status);
			vi.setOnClickListener(mOnClick);
			// In any other mode, 52 included, rows get no long-press listener.
			if (mMode == MODE_FRIENDS || mMode == MODE_CATEGORY) {
				vi.setOnLongClickListener(mOnLongClick);
			}
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		User user = mData.get(position);
		// Refreshed on every bind, because a recycled row's holder still points at its previous
		// user until now.
		holder.user = user;
		holder.tvName.setText(SmiledText.getSmiledText(mContext, user.getName(), holder.tvName));
		String status = user.getStatus();
		if (status != null && !status.isEmpty()) {
			// VISIBLE is set again because a recycled row may have been hidden by an earlier user
			// with no status.
			holder.tvStatus.setVisibility(View.VISIBLE);
			holder.tvStatus.setText(SmiledText.getSmiledText(mContext, status, holder.tvStatus));
		} else {
			holder.tvStatus.setVisibility(View.GONE);
		}
		if (mUserPhotoLoader != null) {
			mUserPhotoLoader.loadFriendPhoto(user, holder.civPhoto);
		}
		return vi;
	}

	private final View.OnClickListener mOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			User user = ((ViewHolder) v.getTag()).user;
			Intent intent = new Intent(mContext, ProfileFriendActivity.class);
			intent.putExtra("id", user.getId());
			intent.putExtra("name", user.getName());
			intent.putExtra("status_seq", user.getStatusSequence());
			intent.putExtra("status_like", user.getStatusLike());
			intent.putExtra("me_like_status", user.isMeLikeThisStatus());
			mContext.startActivity(intent);
		}
	};

	/**
	 * Opens the friend menu (dialog 16). Its "id" is the page, 9 or 51, which tells the menu
	 * which screen to call back; a category's page is opened with the category id as "id".
	 */
	private final View.OnLongClickListener mOnLongClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			User user = ((ViewHolder) v.getTag()).user;
			Bundle bundle = new Bundle();
			bundle.putInt("dialog", AlbusDialog.DIALOG_CHOOSER_FRIEND_LONGCLICK);
			bundle.putInt("id", mMode);
			bundle.putString("friendid", user.getId());
			bundle.putString("name", user.getName());
			if (mMode == MODE_CATEGORY) {
				// The category id is the hosting activity's "id" extra, or 0 when it is absent;
				// this needs mContext to be an Activity.
				bundle.putInt("category_id", ((Activity) mContext).getIntent().getIntExtra("id", 0));
			}
			// The dialog is shown through the support fragment manager, so mContext must be a
			// FragmentActivity.
			AlbusDialog.showDialog(AlbusDialog.DIALOG_CHOOSER_FRIEND_LONGCLICK,
					new DialogUI().getDialogInterface(), mContext, bundle,
					((FragmentActivity) mContext).getSupportFragmentManager());
			// Returning true consumes the long press.
			return true;
		}
	};

	private static class ViewHolder {
		CircleImageView civPhoto;
		TextView tvName;
		TextView tvStatus;
		User user;
	}
}

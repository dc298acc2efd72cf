/*
 * Fills a ListView with group members, reusing rows through a ViewHolder that also carries the
 * row's User, so one shared click listener can tell which member was tapped. The owner is taken
 * from the group id rather than from the member data, and whether the signed-in user is the owner
 * is fixed at construction. The viewer's admin status and the admin count come in through two
 * setters and are read only when a member menu is built, so the caller should set them before
 * menus open. Every menu action is handed to the hosting MenuActivity, which must be the adapter's
 * context.
 */
package com.dornebex.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornebex.activity.ChatGroupConvActivity;
import com.dornebex.activity.MenuActivity;
import com.dornebex.activity.ProfileActivity;
import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.AlbusDialogInterface;
import com.dornebex.imagespan.SmiledText;
import com.dornebex.media.UserPhotoLoader;
import com.dornebex.view.CircleImageView;
import com.bradera.base.Bradera;
import com.bradera.model.Group;
import com.bradera.model.User;
import com.bradera.service.CatfishService;
import com.obbenex.paytrenmessenger.R;

import java.util.List;

/**
 * The member list of a group (MenuActivity's group member page). The owner and the admins are
 * labelled. A tap on the own row opens the own profile; a tap on another member opens the member
 * menu: profile and chat for friends, removal for the owner and admins (never of the owner), and
 * the admin toggle for the owner while fewer than five members are admins.
 */
public class GroupMemberAdapter extends BaseAdapter {
	private static final String TAG = "GroupMemberAdapter";

	/**
	 * Admin count at which the toggle is hidden: setAdminCountStateHelper(4) leaves it shown,
	 * while 5 or more hides it.
	 */
	private static final int MAX_ADMIN = 5;

	private Context mContext;
	private List<User> mData;
	private UserPhotoLoader mUserPhotoLoader;
	private String mGroupId;
	/**
	 * Computed once from the group id and the signed-in PIN; a later change of owner is not picked
	 * up by this adapter.
	 */
	private boolean mAmIOwner;
	/**
	 * Both flags start false, so until the setters run only the owner sees the remove item and the
	 * toggle is never hidden.
	 */
	private boolean mAmIAdmin = false;
	private boolean mIsAdminReachMax = false;

	/**
	 * @param groupId the group id; its part before the first ':' is the owner's pin
	 * @param type the group's type (1 is an open group); members are listed the same way for
	 *             either
	 */
	public GroupMemberAdapter(Context context, List<User> data, UserPhotoLoader userPhotoLoader, String groupId, int type) {
		mContext = context;
		mData = data;
		mUserPhotoLoader = userPhotoLoader;
		mGroupId = groupId;
		mAmIOwner = ownerPin().equals(CatfishService.getUserPIN());
	}

	public void setAdminHelper(boolean status) {
		mAmIAdmin = status;
	}

	public void setAdminCountStateHelper(int count) {
		mIsAdminReachMax = count >= MAX_ADMIN;
	}

	/**
	 * Text before the first ':' of the group id, e.g. "p1:xyz" gives "p1"; an id with no ':' gives
	 * the whole id.
	 */
	private String ownerPin() {
		return mGroupId.split(":")[0];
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
		// The row position doubles as the id, so ids do not stay stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View vi = convertView;
		// Only fresh rows get the click listener and the holder; recycled rows keep both and are
		// just rebound below.
		if (vi == null) {
			vi = LayoutInflater.from(mContext).inflate(R.layout.item_profile_groupmemberlist, parent, false);
			holder = new ViewHolder();
			holder.tvName = (TextView) vi.findViewById(R.id.tv_member_name);
			holder.tvStatus = (TextView) vi.findViewById(R.id.tv_member_status);
			holder.civPhoto = (CircleImageView) vi.findViewById(R.id.riv_img);
			vi.setOnClickListener(mOnClick);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		User user = mData.get(position);
		// Set again on every bind, because a recycled row may now show a different member and the
		// listener reads the user from here.
		holder.user = user;
		holder.tvName.setText(SmiledText.getSmiledText(mContext, user.getName(), holder.tvName));
		// The owner is labelled even when the member's own admin flag is off.
		if (user.getId().equals(ownerPin()) || user.isAdministrator()) {
			holder.tvStatus.setVisibility(View.VISIBLE);
			holder.tvStatus.setText(mContext.getString(R.string.admin));
		} else {
			holder.tvStatus.setVisibility(View.GONE);
		}

		if (mUserPhotoLoader != null) {
			// The own row uses the user-photo loader, every other row the friend-photo loader.
			if (user.getId().equals(CatfishService.getUserPIN())) {
				mUserPhotoLoader.loadUserPhoto(user.getId(), holder.civPhoto);
			} else {
				mUserPhotoLoader.loadFriendPhoto(user.getId(), holder.civPhoto);
			}
		}
		return vi;
	}

	private final View.OnClickListener mOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			User user = ((ViewHolder) v.getTag()).user;
			// The own row opens the profile screen and skips the menu.
			if (user.getId().equals(CatfishService.getUserPIN())) {
				mContext.startActivity(new Intent(mContext, ProfileActivity.class));
				return;
			}
			Bundle arg = new Bundle();
			arg.putInt("dialog", AlbusDialog.DIALOG_MENU_GROUP_MEMBER);
			// The context is cast to MenuActivity for its fragment manager; any other host would
			// throw ClassCastException here.
			AlbusDialog.showDialog(AlbusDialog.DIALOG_MENU_GROUP_MEMBER, new GroupMemberDialog(user), mContext, arg,
					((MenuActivity) mContext).getSupportFragmentManager());
		}
	};

	private class GroupMemberDialog implements AlbusDialogInterface {

		private final User mUser;

		GroupMemberDialog(User user) {
			mUser = user;
		}

		@Override
		public void onCreateDialog(int id, final DialogFragment dialog, View view, Bundle arg, Context context) {
			TextView title = (TextView) view.findViewById(R.id.tv_menu_title);
			TextView profile = (TextView) view.findViewById(R.id.tv_menu_profile);
			TextView chat = (TextView) view.findViewById(R.id.tv_menu_chat);
			TextView remove = (TextView) view.findViewById(R.id.tv_menu_remove_member);
			TextView setAdmin = (TextView) view.findViewById(R.id.tv_menu_set_admin);

			title.setText(mUser.getName());
			profile.setText(mContext.getString(R.string.menu_profile));

			// A member counts as a friend when Bradera finds friend data for the id; only friends
			// get profile and chat.
			boolean isFriend = Bradera.matchFriendData(mUser.getId()) != null;
			profile.setVisibility(isFriend ? View.VISIBLE : View.GONE);
			chat.setVisibility(isFriend ? View.VISIBLE : View.GONE);

			boolean isMemberOwner = mUser.getId().equals(ownerPin());
			// Example: the owner viewing an admin sees remove; an admin viewing the owner does
			// not.
			remove.setVisibility((mAmIOwner || mAmIAdmin) && !isMemberOwner ? View.VISIBLE : View.GONE);

			if (mAmIOwner && !isMemberOwner && !mIsAdminReachMax) {
				setAdmin.setVisibility(View.VISIBLE);
				// The label follows the member's current flag: an admin gets the revoke text,
				// anyone else the grant text.
				setAdmin.setText(mContext.getString(mUser.isAdministrator() ? R.string.menu_remove_admin : R.string.menu_set_admin));
			} else {
				setAdmin.setVisibility(View.GONE);
			}

			profile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each action closes the menu before handing the member to MenuActivity.
					dialog.dismiss();
					((MenuActivity) mContext).fetchDataFriend(mUser.getId());
				}
			});
			chat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent chatV = new Intent(mContext, ChatGroupConvActivity.class);
					chatV.putExtra("page", 1);
					chatV.putExtra("identity", 14);
					chatV.putExtra("name", mUser.getName());
					chatV.putExtra("friendid", mUser.getId());
					mContext.startActivity(chatV);
				}
			});
			remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					((MenuActivity) mContext).removeGroupMember(new Group(mGroupId), mUser);
				}
			});
			setAdmin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The member's admin state now tells the activity to revoke or grant.
					((MenuActivity) mContext).setMemberAdministrator(mGroupId, mUser.getId(), mUser.isAdministrator());
				}
			});
		}

		/**
		 * Show, dismiss and cancel need no work for this menu.
		 */
		@Override
		public void onShowDialog(int id, DialogFragment dialog, View view, Bundle arg) {
		}

		@Override
		public void onDismissDialog(int id, DialogFragment dialog, View view, Bundle arg) {
		}

		@Override
		public void onCancelDialog(int id, DialogInterface dialog, Context context) {
		}
	}

	/**
	 * Kept in the row's tag; user is the member last bound to the row.
	 */
	private static class ViewHolder {
		CircleImageView civPhoto;
		TextView tvName;
		TextView tvStatus;
		User user;
	}
}

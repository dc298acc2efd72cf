/*
 * Lists User entries with a photo, an emoticon-rendered name and an add button, and lets the user
 * add entries that are not yet friends. getView stores each row's User in the shared mUser field
 * and loads the photo through UserPhotoLoader. It then picks one of three states: friend (no add
 * button), selected (disabled add icon) or unselected (original add icon). Tapping the add button
 * marks the User selected and calls addFriend on the hosting CustomActionBarPageActivity. Tapping
 * the row opens an AlbusDialog, and in the unselected case AddDialog makes the dialog's add button
 * call addFriend too. Each add ends with notifyDataSetChanged so rows redraw in their new state.
 */
package com.dornebex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.AlbusDialogInterface;
import com.dornebex.dialog.DialogUI;
import com.dornebex.imagespan.SmiledText;
import com.dornebex.media.UserPhotoLoader;
import com.dornebex.view.CircleImageView;
import com.bradera.model.User;
import com.bradera.service.CatfishService;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.util.List;

public class ContactReceivedAdapter extends BaseAdapter {

	private static final String TAG = "ContactReceivedAdapter";

	private Activity mActivity = null;

	private List<User> mData = null;

	private UserPhotoLoader mUserPhotoLoader = null;

	/**
	 * Overwritten at the start of every getView call, so it only names the row being bound during
	 * that call; click handlers therefore get their User from a tag or by position instead.
	 */
	private User mUser = null;

	public ContactReceivedAdapter(Activity a, List<User> d,
			UserPhotoLoader userPhotoLoader) {
		mActivity = a;
		mData = d;
		mUserPhotoLoader = userPhotoLoader;
		// Sets the placeholder shown while photos load; the loader must be non-null because it is
		// used here.
		mUserPhotoLoader.setLoadingImage(R.drawable.df_pict);
	}

	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;

		mUser = mData.get(position);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new ViewHolder();
			vi = inflater.inflate(R.layout.item_member_button, null);
			if (Utils.hasKitKat())
				vi.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			else if (Utils.hasJellyBeanMR1())
				vi.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

			holder.ibAdd = (ImageButton) vi.findViewById(R.id.btn_image_action);
			// Keeps the layout's original add drawable so unselected rows can restore it after a
			// recycled row showed the disabled icon.
			holder.addIcon = holder.ibAdd.getDrawable();
			holder.rivIcon = (CircleImageView) vi.findViewById(R.id.riv_img);
			holder.btnAdd = (Button) vi.findViewById(R.id.btn_action);
			holder.tvName = (TextView) vi.findViewById(R.id.tv_name);
			holder.btnAdd.setText(mActivity.getString(R.string.btn_add));
			holder.tvValue = (TextView) vi.findViewById(R.id.tv_value);
			holder.llContainer = (LinearLayout) vi
					.findViewById(R.id.ll_container);

			holder.btnAdd.setVisibility(View.GONE);
			holder.ibAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag is set to the row's User at the end of each bind. The cast requires
					// the adapter to be hosted by a CustomActionBarPageActivity.
					User data = (User) v.getTag();

					data.setSelected(true);
					((CustomActionBarPageActivity) mActivity).addFriend(data
							.getId());
					notifyDataSetChanged();
				}
			});
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		if (mData.size() <= 0) {
			Log.d(TAG, "No data");
		} else {
			Log.d(TAG, "name = " + mUser.getName());

			if (mUserPhotoLoader != null) {
				// The current user's own PIN gets loadUserPhoto; any other id gets
				// loadFriendPhoto.
				if (mUser.getId().equals(CatfishService.getUserPIN()))
					mUserPhotoLoader.loadUserPhoto(mUser.getId(), holder.rivIcon);
				else
					mUserPhotoLoader.loadFriendPhoto(mUser.getId(),
							holder.rivIcon);
			}

			if (mUser.isMyFriend()) {
				holder.ibAdd.setVisibility(View.GONE);
				// Clearing the listener matters for recycled rows, which may still carry a dialog
				// listener from a non-friend row.
				holder.llContainer.setOnClickListener(null);
			} else {
				if (mUser.isSelected()) {
					holder.ibAdd
							.setImageResource(R.drawable.ic_add_blue_disable);

					holder.llContainer.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Bundle bundle = new Bundle();
							// Reads the User through the captured position, not mUser, because
							// mUser will point at another row by the time of the click.
							bundle.putString("name", mData.get(position)
									.getName());
							bundle.putString("id", mData.get(position).getId());
							bundle.putInt("dialog", 72);

							AlbusDialog.showDialog(
									100,
									(new DialogUI()).getDialogInterface(),
									mActivity,
									bundle,
									((CustomActionBarPageActivity) mActivity)
											.getSupportFragmentManager());
						}
					});

				} else {
					holder.ibAdd.setImageDrawable(holder.addIcon);
					holder.llContainer.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Bundle bundle = new Bundle();
							bundle.putString("name", mData.get(position)
									.getName());
							bundle.putString("id", mData.get(position).getId());
							bundle.putInt("dialog", 71);

							// AddDialog registers the add-button callback when the dialog is
							// created, so its add action reaches addFriend and refreshes this
							// list.
							AlbusDialog.showDialog(
									100,
									new AddDialog(),
									mActivity,
									bundle,
									((CustomActionBarPageActivity) mActivity)
											.getSupportFragmentManager());

						}
					});
				}

				// Shown again here because a recycled row may come from a friend row where it was
				// hidden.
				holder.ibAdd.setVisibility(View.VISIBLE);
			}

			holder.tvValue.setVisibility(View.GONE);
			holder.tvName.setText(SmiledText.getSmiledText(mActivity,
					mUser.getName(), holder.tvName));
			holder.ibAdd.setTag(mUser);
		}

		return vi;
	}

	/**
	 * Only onCreateDialog acts; the dismiss, cancel and show callbacks are left empty.
	 */
	private class AddDialog implements AlbusDialogInterface {

		@Override
		public void onCreateDialog(int index, DialogFragment fg, View v,
				Bundle bundle, Context c) {
			AlbusDialog.setOnAddButtonClicked(new AlbusDialog.OnAddButtonListener() {

				@Override
				public void onAddButtonClicked(String id) {
					((CustomActionBarPageActivity) mActivity).addFriend(id);
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public void onDismissDialog(int index, DialogFragment arg1, View arg2,
				Bundle arg3) {

		}

		@Override
		public void onCancelDialog(int index, DialogInterface arg1, Context arg2) {

		}

		@Override
		public void onShowDialog(int index, DialogFragment dialog, View view,
				Bundle bundle) {

		}
	}

	private static class ViewHolder {
		private CircleImageView rivIcon;
		private TextView tvName, tvValue;
		private LinearLayout llContainer;
		private Button btnAdd;
		private ImageButton ibAdd;
		private Drawable addIcon;

	}
}

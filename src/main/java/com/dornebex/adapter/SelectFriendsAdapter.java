/*
 * Shows a list of friends whose checkboxes build up a selection that is shared with the caller.
 * mData is the full list, and mFriendsSelected is the caller's list of chosen users, which this
 * adapter changes in place. Each User's isSelected flag decides the checkbox background when a row
 * is bound. Every change to the selection is reported to the host CustomActionBarPageActivity
 * through callBtnActionSelectFriend. On page 33 a tap instead promotes the friend through
 * callPromoteSelectedFriend. The constructor reads page, identity and sequence from the host, so
 * the activity must be of that type.
 */
package com.dornebex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.imagespan.SmiledText;
import com.dornebex.media.UserPhotoLoader;
import com.dornebex.view.CircleImageView;
import com.bradera.model.User;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class SelectFriendsAdapter extends BaseAdapter {
	private Activity mActivity = null;
	private HashMap<Integer, Boolean> mSelectedData = null;
	private List<User> mData = null;
	private List<User> mFriendsSelected = null;
	/**
	 * Holder of the row currently being bound. It is overwritten on every getView call, and click
	 * handling does not rely on it.
	 */
	private ViewHolder mHolder = null;
	private String mDuplicate = null;
	private UserPhotoLoader mUserPhotoLoader = null;
	/**
	 * Stays at -1 only until the constructor reads the value from the host.
	 */
	private int mPage = -1;
	private long mSequence = -1;
	private int mIdentity = -1;
	/**
	 * Set by setAllSelected and cleared by a single tap or by removeAllSelected. While true, each
	 * bound checkbox is checked.
	 */
	private boolean mIsSelectAll = false;
	/**
	 * Set by removeAllSelected and cleared by setAllSelected or any single tap. While true, each
	 * bound checkbox is unchecked.
	 */
	private boolean mIsUnSelectAll = false;
	private static final String TAG = "SelectFriendsAdapter";

	public SelectFriendsAdapter(Activity activity, List<User> data, List<User> friendsSelected, UserPhotoLoader userPhotoLoader) {

		this.mActivity = activity;
		this.mData = data;
		this.mFriendsSelected = friendsSelected;
		this.mPage = ((CustomActionBarPageActivity) mActivity).getPage();
		this.mIdentity  = ((CustomActionBarPageActivity)mActivity).getIdentity();
		this.mSequence  = ((CustomActionBarPageActivity)mActivity).getSequence();
		this.mUserPhotoLoader = userPhotoLoader;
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
		// A new holder is created on every call but replaced by the tag's holder when a row is
		// recycled.
		mHolder = new ViewHolder();
		final User items = mData.get(position);
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.item_select_friend, mHolder.llItem);
			
			if (Utils.hasKitKat()) {
				vi.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
			} else if (Utils.hasJellyBeanMR1()) {
				vi.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			}
			
			mHolder.rivIcon = (CircleImageView) vi.findViewById(R.id.riv_img);
			mHolder.tvName = (TextView) vi.findViewById(R.id.tv_name);
			mHolder.tvStatus = (TextView) vi.findViewById(R.id.tv_status);
			mHolder.checkbox = (CheckBox) vi.findViewById(R.id.cb_item_list);
			mHolder.checkbox
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Log.d(TAG, "onclick checkbox");
							CheckBox cb = (CheckBox) v;
							// The User comes from the checkbox tag, which is refreshed on each
							// bind, so a recycled row acts on the user it currently shows.
							User list = (User) v.getTag();
							// page 33: promote the tapped friend instead of toggling selection
							if(mPage == 33){
								mIsUnSelectAll = false;
								list.setSelected(true);
								// With mSequence at -1 the promote call gets only the user;
								// otherwise it also gets the sequence and the host's getId()
								// value.
								if (mSequence == -1) {

									((CustomActionBarPageActivity) mActivity)
											.callPromoteSelectedFriend(list);									
								} else {
									String friendId = ((CustomActionBarPageActivity) mActivity)
											.getId();
									((CustomActionBarPageActivity) mActivity)
											.callPromoteSelectedFriend(list, mSequence, friendId);									
								}
							}else{
								// Toggles the selection. A selected user is removed by id and
								// flagged false, and the host is told through SelectAll and
								// setRemovedId. An unselected user is added and flagged true.
								if (list.isSelected()) {
									
									cb.setBackgroundResource(com.bradera.R.color.transparent);									
									Log.d(TAG, "value of selected id which is remove = "+list.getId());
									removeSelected(list);
									Log.d(TAG, "value of selected friend after delete= "+mFriendsSelected.size());					
									mIsSelectAll = false;
									((CustomActionBarPageActivity) mActivity).SelectAll();
									list.setSelected(false);
									((CustomActionBarPageActivity) mActivity).setRemovedId(list.getId());
									
								} else {
									Log.d(TAG, "value of selected id which is adding = "+list.getId());
									mFriendsSelected.add(list);
									Log.d(TAG, "value of selected friend after delete : "+mFriendsSelected.size());
									cb.setBackgroundResource(R.drawable.bg_selected);
									((CustomActionBarPageActivity) mActivity)
											.callBtnActionSelectFriend(mFriendsSelected);																	
									mIsUnSelectAll = false;							
									// Once every row is chosen, for example 5 of 5, the host is
									// told through UnselectAll.
									if(mFriendsSelected.size() == getCount()){
										((CustomActionBarPageActivity) mActivity).UnselectAll();
									}
									list.setSelected(true);	
								}
								
							}
							
						}
					});
			vi.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) vi.getTag();
		}

		if (mData.size() <= 0) {
			Log.d(TAG, "No Data");
		} else {
			if (mUserPhotoLoader != null) {
				mUserPhotoLoader.loadFriendPhoto(items.getId(), mHolder.rivIcon);
			}
			
			final String nameUser = items.getName();
			mHolder.tvName.setText(SmiledText.getSmiledText(mActivity, nameUser, mHolder.tvName));
			
			final String status = items.getStatus();
			mHolder.tvStatus.setText(SmiledText.getSmiledText(mActivity, status, mHolder.tvStatus));
					
			// The two flags set only the checked state that survives, because the background is
			// then set again from items.isSelected() below.
			if (mIsSelectAll) {							
				mHolder.checkbox.setBackgroundResource(R.drawable.bg_selected);
				mHolder.checkbox.setChecked(true);				
			}
			if(mIsUnSelectAll){				
				mHolder.checkbox.setBackgroundResource(com.bradera.R.color.transparent);									
				mHolder.checkbox.setChecked(false);				
			}
			
			if(items.isSelected()){			
				mHolder.checkbox.setBackgroundResource(R.drawable.bg_selected);
			}else{
				mHolder.checkbox.setBackgroundResource(com.bradera.R.color.transparent);
			}		
			// Re-tagged on every bind so the shared listener sees this row's current user.
			mHolder.checkbox.setTag(items);
		}
		return vi;
	}	
	
	/**
	 * Matches by id rather than by reference, so a different User object with the same id is
	 * removed too. The host then receives the updated list.
	 */
	public void removeSelected(User user){
		for (int i = 0; i < mFriendsSelected.size(); i++) {
			String id = mFriendsSelected.get(i).getId();
			if(id.equals(user.getId())){				
				mFriendsSelected.remove(i);				
			}			
		}		
		Log.d(TAG, "sum of selected friend after remove : "+mFriendsSelected.size());		
		((CustomActionBarPageActivity) mActivity)
		.callBtnActionSelectFriend(mFriendsSelected);
	}

	/**
	 * Rebuilds the shared list from mData in list order, so afterwards it holds getCount() users;
	 * with 3 friends the list ends with 3 entries. It then flags the adapter as select-all and
	 * rebinds the rows.
	 */
	public void setAllSelected() {
		mFriendsSelected.clear();
		for (int i = 0; i < getCount(); i++) {

			if (!mData.get(i).isSelected()) {
				mData.get(i).setSelected(true);
			}
			mFriendsSelected.add(mData.get(i));
		}
		((CustomActionBarPageActivity) mActivity)
				.callBtnActionSelectFriend(mFriendsSelected);
		mIsSelectAll = true;
		mIsUnSelectAll = false;
		notifyDataSetChanged();
	}

	/**
	 * Empties the shared list and clears every user's flag, so each rebound row shows as
	 * unselected.
	 */
	public void removeAllSelected() {

		mFriendsSelected.clear();
		for (int i = 0; i < getCount(); i++) {

			mData.get(i).setSelected(false);

		}
		((CustomActionBarPageActivity) mActivity)
				.callBtnActionSelectFriend(mFriendsSelected);
		mIsSelectAll = false;
		mIsUnSelectAll = true;
		notifyDataSetChanged();
	}
	
	/**
	 * Skips null users and null or empty names, so the array can be shorter than the selection. A
	 * null selection list gives an empty array.
	 */
	public JSONArray getSelectionName() {
		JSONArray jsonArr;
		if (mFriendsSelected == null) {
			jsonArr = new JSONArray();
		} else {
			Log.d(TAG, "get name on mfriend selescted length : " +mFriendsSelected.size());
			jsonArr = new JSONArray();
			for (int i = 0; i < mFriendsSelected.size(); i++) {
				User user = mFriendsSelected.get(i);
				if (user != null) {
					String name = user.getName();
					if (name != null && !name.isEmpty()) {
						jsonArr.put(name);
					}
				}
			}
		}
		return jsonArr;
	}
	
	public JSONArray getSelectionId() {
		JSONArray jsonArr = new JSONArray();
		// Puts one id per selected user in selection order, with no null checks, unlike
		// getSelectionName.
		for (int i = 0; i < mFriendsSelected.size(); i++) {			
			String id = mFriendsSelected.get(i).getId().toString();	
			jsonArr.put(id);
		}				
		return jsonArr;
	}

	private static class ViewHolder {
		private CircleImageView rivIcon;
		private TextView tvName;
		private TextView tvStatus;
		private CheckBox checkbox;
		private LinearLayout llItem;
	}

}

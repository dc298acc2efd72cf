/*
 * Shows the members of one category in a list and lets the user rename the category, delete it, or
 * open a page to add more members. The category name and id come from the hosting
 * CategorySettingsActivity. Members are fetched through Bradera once it reports started, or in
 * onResume if it already has. FetchUserCatagoryCb then fills the shared list, the count header and
 * a JSON array of member ids. The header rows open AlbusDialog dialogs or start
 * CustomActionBarPageActivity, passing the name and id. The fetch result writes into mFriends,
 * mAdapter and mTvSum, which are set up in onCreateView and onActivityCreated.
 */
package com.dornebex.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornebex.activity.CategorySettingsActivity;
import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.adapter.FriendsAdapter;
import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.AlbusDialogInterface;
import com.dornebex.media.ImageCache;
import com.dornebex.media.UserPhotoLoader;
import com.dornebex.util.AlbusUtils;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.model.User;
import com.bradera.signal.Signal;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CategorySettingFragment extends ListFragment implements IBradera {
	private static final String TAG = "CategorySettingFragment";

	/**
	 * Shows the member count, or the "no" string when the category has no members.
	 */
	private TextView mTvSum = null;
	private TextView mTvName = null;

	/**
	 * Its lifecycle follows the fragment: started in onResume, finished in onStop, destroyed in
	 * onDestroy.
	 */
	private Bradera mBradera = null;

	private FriendsAdapter mAdapter = null;
	/**
	 * Ids of the current members as strings, rebuilt on each fetch result; it stays null until the
	 * first result arrives.
	 */
	private JSONArray mFriendInCategory = null;
	/**
	 * Backing list handed to mAdapter; it is cleared and refilled in place so the adapter keeps
	 * seeing the same list object.
	 */
	private List<User> mFriends = null;
	private UserPhotoLoader mUserPhotoLoader = null;
	/**
	 * Copied from the activity in onCreate and put into the dialog bundles and the add-members
	 * intent.
	 */
	private String mName=null;
	private int mId=0;

	/**
	 * Takes no arguments because the category comes from the hosting activity; the host must be a
	 * CategorySettingsActivity, or the casts in this class throw ClassCastException.
	 */
	public static CategorySettingFragment newInstance() {
		CategorySettingFragment fragment = new CategorySettingFragment();

		return fragment;
	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate CategorySettingFragment");

		// This fragment is the IBradera listener, so onBraderaStarted triggers the first member
		// fetch.
		mBradera = new Bradera(getActivity(), this);

		ImageCache.ImageCacheParams imageCacheParams = new ImageCache.ImageCacheParams("");
		// The memory cache gets one eighth of what Utils.getMaxMemory() reports; with disk caching
		// off, photos are held only in memory.
		imageCacheParams.memCacheSize = Utils.getMaxMemory() / 8;
		imageCacheParams.diskCacheEnabled = false;
		mUserPhotoLoader = new UserPhotoLoader(getActivity(), imageCacheParams);
		
		mName=((CategorySettingsActivity) getActivity()).getName();
		mId=((CategorySettingsActivity) getActivity()).getId();

	}

	@Override
	public void onResume() {
		super.onResume();
		mBradera.start();
		// If Bradera is already started, fetch now. Otherwise onBraderaStarted does the fetch.
		if (mBradera.isBraderaStarted()) {
			getAllData();
		}
		if (mUserPhotoLoader != null) {
			mUserPhotoLoader.start();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		mBradera.finish();
		if (mUserPhotoLoader != null) {
			mUserPhotoLoader.stop();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mBradera.destroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_listview, container, false);

		// KitKat and later follow the locale's direction, JELLY_BEAN_MR1 up to KitKat is forced
		// left-to-right, and older versions, which lack setLayoutDirection, are left alone.
		if (Utils.hasKitKat()) {
			v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		} else if (Utils.hasJellyBeanMR1()) {
			v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}
		// Created with the view, so a recreated view starts with an empty list that
		// onActivityCreated wraps in a new adapter.
		mFriends = new ArrayList<User>();

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View header = getActivity().getLayoutInflater().inflate(
				R.layout.header_category_setting, null, false);
		if (Utils.hasKitKat()) {
			header.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		} else if (Utils.hasJellyBeanMR1()) {
			header.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}
		mTvSum = (TextView) header.findViewById(R.id.tv_sum);

		LinearLayout editName = (LinearLayout) header
				.findViewById(R.id.ll_edit_name);
		LinearLayout delete = (LinearLayout) header.findViewById(R.id.ll_delete);
		LinearLayout add = (LinearLayout) header
				.findViewById(R.id.ll_add_to_category );
		mTvName = (TextView)header.findViewById(R.id.tv_name);
		mTvName.setText(((CategorySettingsActivity)getActivity()).getName());
		editName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The same number goes to showDialog and under "dialog"; renameCategory later
				// reads "id" from this bundle.
				bundle.putInt("dialog", 46);
				bundle.putString("name", mName);
				bundle.putInt("id", mId);
				AlbusDialog.showDialog(46,
						new renameCategory(), getActivity(), bundle,
						getActivity().getSupportFragmentManager());
			}
		});
		
		
		
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("dialog", 49);
				bundle.putString("name", mName);
				bundle.putInt("id", mId);
				AlbusDialog.showDialog(49, new deleteCategory(), getActivity(), bundle, getActivity().getSupportFragmentManager());
			}
		});
		
		
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clicks are ignored until a fetch result has built the member id array.
				if (mFriendInCategory == null) {
					return;
				}
				Log.d(TAG,
						"friend already in category is : "
								+ mFriendInCategory.toString());
				Intent intent = new Intent(getActivity(),
						CustomActionBarPageActivity.class);
				intent.putExtra("page", 53);
				intent.putExtra("identity", 52);
				// The current members travel as JSON array text, e.g. members with ids 12 and 34
				// give ["12","34"].
				intent.putExtra("selected_friendid",
						mFriendInCategory.toString());
				intent.putExtra("category_id", mId);
				intent.putExtra("name", mName);
				startActivity(intent);
			}
		});

		// The header is added before setListAdapter and is not selectable; older ListView versions
		// only accept a header before an adapter is set.
		getListView().addHeaderView(header, null, false);

		mAdapter = new FriendsAdapter(getActivity(), mFriends, 52);
		mAdapter.setUserPhotoLoader(mUserPhotoLoader);
		setListAdapter(mAdapter);
	}

	/**
	 * Refetches only when Bradera is running; otherwise onBraderaStarted will do the fetch.
	 */
	public void updateData(){
		if(mBradera.isBraderaStarted()){
			getAllData();
		}
	}
	
	public void clearAllData() {
		mFriends.clear();
		mAdapter.notifyDataSetChanged();
	}

	public void leaveSearchMode() {
		clearAllData();
		getAllData();
	}

	public void enterSearchMode() {
		clearAllData();
	}

	/**
	 * The list is cleared first because onData appends with addAll, so each fetch replaces the old
	 * members. The id is read from the activity rather than from mId.
	 */
	public void getAllData() {
		clearAllData();
		Log.d(TAG, "category id = "
				+ ((CategorySettingsActivity) getActivity()).getId());
		mBradera.FetchUserOnCategory(
				((CategorySettingsActivity) getActivity()).getId(),
				new FetchUserCatagoryCb(this));

	}

	/**
	 * Static and holding only a weak reference, so a pending request does not keep the fragment
	 * alive; if the fragment is gone, the result is logged and dropped.
	 */
	public static class FetchUserCatagoryCb implements
			Callback.FetchUserCategoryCallback {

		private WeakReference<ListFragment> mThisFragmentRef;

		public FetchUserCatagoryCb(ListFragment listfragment) {
			mThisFragmentRef = new WeakReference<ListFragment>(listfragment);
		}

		@Override
		public void onSuccess() {
		}

		@Override
		public void onError() {
		}

		@Override
		public void onData(List<User> users) {
			CategorySettingFragment fragment = (CategorySettingFragment) mThisFragmentRef
					.get();

			if (fragment != null) {
				Log.d(TAG, "sum category friend = " + users.size());
				// A fresh array each time, so removed members do not linger in the ids passed to
				// the add page.
				fragment.mFriendInCategory = new JSONArray();
				for (int i = 0; i < users.size(); i++) {
					String id = users.get(i).getId().toString();
					fragment.mFriendInCategory.put(id);
				}
				fragment.mFriends.addAll(users);
				fragment.mAdapter.notifyDataSetChanged();

				// For example, three users show "3", while zero users show the "no" string instead
				// of "0".
				if (users.size() > 0) {
					fragment.mTvSum.setText(users.size() + "");
				} else {
					fragment.mTvSum
							.setText(fragment.getActivity().getString(com.bradera.R.string.no));
				}

			} else {
				Log.d(TAG, "FetchUserCatagoryCb weak Ref is null");
			}
		}
	}

	@Override
	public void onBraderaStarted() {
		getAllData();
	}

	@Override
	public void onBraderaStopped() {
	}

	@Override
	public void onRegisterProgress() {
	}

	@Override
	public boolean onSignalEvent(Signal signal) {
		return false;
	}

	/**
	 * Wires the rename dialog's yes and no buttons when the dialog is created.
	 */
	private class renameCategory implements AlbusDialogInterface {

		@Override
		public void onShowDialog(int id, DialogFragment dialog, View view,
				Bundle bundle) {

		}

		@Override
		public void onCreateDialog(int id, final DialogFragment dialog,
				View view, Bundle bundle, Context contxt) {
			// The text is read when yes is pressed, not when the dialog is created, so it holds
			// whatever the user typed.
			final EditText name = (EditText) view.findViewById(R.id.et_value);
			
			final int Categoryid = bundle.getInt("id");

			AlbusDialog.setOnActionClickListener(id,
					new AlbusDialog.OnActionClickListener() {

						@Override
						public void onActionYesListener() {
							// The category id is sent as a string here, while dropCategory takes
							// the int.
							mBradera.renameCategory(name.getText().toString(),
									String.valueOf(Categoryid), new Callback() {

										@Override
										public void onSuccess() {

											// On success the new name goes to the activity and the
											// header before the dialog closes; on error the dialog
											// stays open so the user can try again.
											AlbusUtils.setToastView(
													getActivity(),
													getString(R.string.changed_name_success));
											((CategorySettingsActivity) getActivity()).setName(name.getText().toString());
											mTvName.setText(name.getText().toString());
											dialog.dismiss();
										}

										@Override
										public void onError() {

											AlbusUtils
													.setToastView(
															getActivity(),
															getString(R.string.changed_name_failed));

										}
									});

						}

						@Override
						public void onActionNoListener() {
							dialog.dismiss();
						}

					});

		}

		@Override
		public void onDismissDialog(int id, DialogFragment dialog, View view,
				Bundle bundle) {

		}

		@Override
		public void onCancelDialog(int id, DialogInterface dialog, Context contxt) {

		}

	}

	private class deleteCategory implements AlbusDialogInterface {

		@Override
		public void onShowDialog(int id, DialogFragment dialog, View view,
				Bundle bundle) {

		}

		@Override
		public void onCreateDialog(int id, final DialogFragment dialog,
				View view, Bundle bundle, Context contxt) {

			final int Categoryid = bundle.getInt("id");

			AlbusDialog.setOnActionClickListener(id,
					new AlbusDialog.OnActionClickListener() {

						@Override
						public void onActionYesListener() {
							// The dialog closes before the request; on success the activity is
							// told to end through endactivitybefore, and on error only a toast
							// appears.
							dialog.dismiss();
							mBradera.dropCategory(Categoryid, new Callback(){

								@Override
								public void onSuccess() {
									AlbusUtils.setToastView(
											getActivity(),
											getString(R.string.delete_category));
									((CategorySettingsActivity) getActivity()).endactivitybefore();
								}

								@Override
								public void onError() {
									AlbusUtils.setToastView(
											getActivity(),
											getString(R.string.delete_category_failed));
								}
								
							});

						}

						@Override
						public void onActionNoListener() {
							dialog.dismiss();
						}

					});

		}

		@Override
		public void onDismissDialog(int id, DialogFragment dialog, View view,
				Bundle bundle) {

		}

		@Override
		public void onCancelDialog(int id, DialogInterface dialog, Context contxt) {

		}

	}

}

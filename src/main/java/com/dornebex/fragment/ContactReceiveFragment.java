/*
 * Lists contacts received as JSON text, marks which are already friends or pending, and lets the
 * user send friend requests to all non-friends at once. When Bradera starts, it requests both the
 * friend list and the pending requests. FetchContactOnFriendsCb rebuilds mContacts from the JSON
 * text, flags friends and the user's own PIN as friends, and enables the add-all button if any
 * other contact is not a friend. FetchPendingFriendCb marks contacts equal to a pending request as
 * selected. Tapping a friend opens their profile. The button colours the friends callback uses are
 * set by applyTheme on each resume.
 */
package com.dornebex.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.activity.ProfileFriendActivity;
import com.dornebex.adapter.ContactReceivedAdapter;
import com.dornebex.media.ImageCache;
import com.dornebex.media.UserPhotoLoader;
import com.dornebex.themes.base.BaseThemeActivity;
import com.dornebex.themes.base.IBaseThemeFragment;
import com.dornebex.themes.manager.ThemeManager;
import com.dornebex.util.AlbusUtils;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.model.User;
import com.bradera.service.CatfishService;
import com.bradera.signal.Signal;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactReceiveFragment extends ListFragment implements IBradera,
		View.OnClickListener, IBaseThemeFragment {

	private static final String TAG = "ContactReceiveFragment";

	/**
	 * Enabled only when at least one contact other than the user is not yet a friend.
	 */
	private Button mBtnAddAll = null;
	private ImageButton mIbHome = null;
	private Bradera mBradera = null;
	private List<User> mContacts = null;
	/**
	 * Raw JSON array text of received contacts, parsed again on every friend-list result.
	 */
	private String mContact = null;
	private ContactReceivedAdapter mAdapter = null;
	private UserPhotoLoader mUserPhotoLoader = null;
	
	private TextView mTvTitle;
	private RelativeLayout mToolbar;
	
	/**
	 * Colour strings for Color.parseColor; they stay null until applyTheme sets them.
	 */
	private String colorButtonDisabled;
	private String colorButtonEnabled;

	/**
	 * data must be non-null. "data" is a JSON array of objects, each with "name" and "id". It is
	 * kept in a field and also in the fragment arguments, so it survives recreation.
	 */
	public static ContactReceiveFragment newInstance(Bundle data) {
		ContactReceiveFragment fragment = new ContactReceiveFragment();

		fragment.mContact = data.getString("data");
		Bundle args = new Bundle();
		args.putString("data", fragment.mContact);
		fragment.setArguments(args);

		return fragment;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate ContactReceiveFragment");
		// After recreation the field is null, so the text is restored from the arguments set in
		// newInstance.
		if (mContact == null && getArguments() != null) {
			mContact = getArguments().getString("data");
		}

		mBradera = new Bradera(getActivity(), this);
		mContacts = new ArrayList<User>();

		ImageCache.ImageCacheParams imageCacheParams = new ImageCache.ImageCacheParams(
				"");
		imageCacheParams.memCacheSize = Utils.getMaxMemory() / 8;
		imageCacheParams.diskCacheEnabled = false;
		mUserPhotoLoader = new UserPhotoLoader(getActivity(), imageCacheParams);
		// Built in onCreate over mContacts, which the callbacks clear and refill in place.
		mAdapter = new ContactReceivedAdapter(getActivity(), mContacts,
				mUserPhotoLoader);
		setListAdapter(mAdapter);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_add_contacts, container,
				false);
		
		if (Utils.hasKitKat()) {
			v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		} else if (Utils.hasJellyBeanMR1()) {
			v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}
		mBtnAddAll = (Button) v.findViewById(R.id.btn_action);
		mIbHome = (ImageButton) v.findViewById(R.id.ib_back);
		mTvTitle = (TextView) v.findViewById(R.id.tv_title);
		mToolbar = (RelativeLayout) v.findViewById(R.id.rl_actionbar);

		mIbHome.setOnClickListener(this);
		mBtnAddAll.setOnClickListener(this);

		return v;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long rowId) {
				// The own-PIN check comes first because onData flags the user's own entry as a
				// friend; without it, tapping oneself would open a profile. Tapping a non-friend
				// does nothing.
				if (mContacts.get(position).getId()
						.equals(CatfishService.getUserPIN())) {
					AlbusUtils.setToastView(getActivity(), getActivity().getString(R.string.your_self));
				} else if (mContacts.get(position).isMyFriend()) {
					Intent profileV = new Intent(getActivity(),
							ProfileFriendActivity.class);

					profileV.putExtra("id", mContacts.get(position).getId());
					profileV.putExtra("name", mContacts.get(position).getName());
					profileV.putExtra("status_seq", mContacts.get(position)
							.getStatusSequence());
					profileV.putExtra("status_like", mContacts.get(position)
							.getStatusLike());
					profileV.putExtra("me_like_status", mContacts.get(position)
							.isMeLikeThisStatus());
					profileV.putExtra("identity", 43);
					startActivity(profileV);

				}

			}
		});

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
	public void onResume() {
		super.onResume();
		mBradera.start();
		if (mUserPhotoLoader != null) {
			mUserPhotoLoader.start();
		}
		// Runs on every resume and also sets the button colours parsed in FetchContactOnFriendsCb.
		applyTheme();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mBradera.destroy();
	}

	@Override
	public void onBraderaStarted() {
		Log.d(TAG, "Data:" + mContact);
		// Both requests start together; each callback updates mContacts on its own.
		mBradera.userFetchFriends(new FetchContactOnFriendsCb(this));
		mBradera.userFetchPendingRequest(new FetchPendingFriendCb(this));
	}

	/**
	 * Sets the selection on every contact whose id matches; TextUtils.equals also treats two null
	 * ids as equal.
	 */
	public void UpdateAdapterById(String id, boolean state) {
		for (int i = 0; i < mContacts.size(); i++) {
			if (TextUtils.equals(mContacts.get(i).getId(), id)) {
				mContacts.get(i).setSelected(state);
				Log.d(TAG, "Ketemu");
				mAdapter.notifyDataSetChanged();
				setListAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Holds the fragment weakly, so a result arriving after the fragment is gone is skipped.
	 */
	public static class FetchContactOnFriendsCb implements
			Callback.UserFetchFriendsCallback {
		private WeakReference<ListFragment> mThisFragmentRef;

		public FetchContactOnFriendsCb(ListFragment fragment) {
			mThisFragmentRef = new WeakReference<ListFragment>(fragment);
		}

		@Override
		public void onSuccess() {

		}

		@Override
		public void onError() {

		}

		@Override
		public void onData(List<User> users) {
			ContactReceiveFragment fragment = (ContactReceiveFragment) mThisFragmentRef
					.get();
			if (fragment != null) {
				try {
					// A missing "name" or "id" throws JSONException and stops the loop, which
					// skips the adapter refresh and the button update.
					JSONArray contact = new JSONArray(fragment.mContact);
					boolean check = false;
					fragment.mContacts.clear();

					for (int i = 0; i < contact.length(); i++) {
						User user = new User();
						JSONObject data = contact.getJSONObject(i);
						String name = data.getString("name");
						String id = data.getString("id");
						Log.d(TAG, "contact : " + name + "," + id);

						user.setName(name);
						user.setId(id);
						
						// Example: contacts A (a friend), B (not a friend) and the user's own PIN
						// give A and the self entry flagged as friends and B unflagged; because of
						// B, check becomes true and add-all is enabled.
						if (!id.equals(CatfishService.getUserPIN())) {
							boolean found = false;
							for (int j = 0; j < users.size(); j++) {

								if (users.get(j).getId().equals(id)) {

									user.setIsFriend(true);
									found = true;
									break;
									
								}

							}
							// any contact that is not yet a friend enables "add all"
							if (!found) {
								check = true;
							}
							fragment.mContacts.add(user);
						}else{
							user.setIsFriend(true);
							fragment.mContacts.add(user);
						}
					}
					fragment.mAdapter.notifyDataSetChanged();
					
					if(check){
						fragment.mBtnAddAll.setEnabled(true);
						fragment.mBtnAddAll.setTextColor(Color.parseColor(fragment.colorButtonEnabled));
					}else{
						fragment.mBtnAddAll.setEnabled(false);	
						fragment.mBtnAddAll.setTextColor(Color.parseColor(fragment.colorButtonDisabled));
					}

				} catch (JSONException e) {
					Log.d(TAG, e.getMessage());
					e.printStackTrace();
				}

			}

		}

	}

	public static class FetchPendingFriendCb implements
			Callback.UserFetchPendingRequestCallback {
		private WeakReference<ListFragment> mThisFragmentRef;

		public FetchPendingFriendCb(ListFragment fragment) {
			mThisFragmentRef = new WeakReference<ListFragment>(fragment);
		}

		@Override
		public void onSuccess() {

		}

		@Override
		public void onError() {

		}

		@Override
		public void onData(List<User> users) {
			ContactReceiveFragment fragment = (ContactReceiveFragment) mThisFragmentRef
					.get();

			if (fragment == null) {
				Log.d(TAG, "FetchPendingFriendCb weak Ref is null");
			} else {

				// An empty pending list leaves the existing selections untouched.
				if (users.size() > 0) {
					Log.d(TAG, "nemu " + users.size() + " "
							+ fragment.mContacts.size());

					for (User c : fragment.mContacts) {
						for (User u : users) {
							// The inner loop sets false for each non-matching user until a match
							// sets true and breaks, so a contact ends selected only if some
							// pending user equals it under User.equals.
							if (c.equals(u)) {
								c.setSelected(true);
								Log.d(TAG, "nemu sama");
								break;
							} else {
								c.setSelected(false);
							}
						}
					}
					fragment.mAdapter.notifyDataSetChanged();
				}

			}

		}

	}

	@Override
	public void onBraderaStopped() {
	}

	@Override
	public boolean onSignalEvent(Signal signal) {

		return false;
	}

	@Override
	public void onRegisterProgress() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_action:
			// Sends one request per contact not flagged as a friend; the self entry is flagged, so
			// it is skipped. Results are ignored, and the toast and finish happen without waiting
			// for them.
			for (int i = 0; i < mContacts.size(); i++) {
				User u = mContacts.get(i);
				if(!u.isMyFriend()) {
					mBradera.userRequestAddFriend(u.getId(), new Callback() {
						
						@Override
						public void onSuccess() {
							
						}
						
						@Override
						public void onError() {
							
						}
					});
				}
			}
			AlbusUtils.setToastView(getActivity(), getString(R.string.addall_contact));
			((CustomActionBarPageActivity)getActivity()).finish();
			break;
		case R.id.ib_back:
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void applyTheme() {
		// The host must be a BaseThemeActivity, or this cast throws ClassCastException.
		BaseThemeActivity act = (BaseThemeActivity) getActivity();
		act.applyStatusBar();
		act.applyToolbar(mToolbar, mTvTitle);
		act.applyToolbarButtonText(mBtnAddAll);
		
		try {
			// The disabled colour is the theme's secondary text colour passed through
			// AlbusUtils.editTransparency with 0.54. Any exception is printed, and the fields keep
			// their earlier values.
			colorButtonDisabled = AlbusUtils.editTransparency(0.54, ThemeManager.getInstance().getThemePackage().getCore().getColorTextSecondary());
			colorButtonEnabled = ThemeManager.getInstance().getThemePackage().getCore().getColorTextSecondary();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

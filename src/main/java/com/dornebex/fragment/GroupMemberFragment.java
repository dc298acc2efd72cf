/*
 * Shows the members of one group in a ListView; the group comes from the "id" extra of the host
 * activity's intent. Each time Bradera reports started, getAllData reloads the members. It moves
 * the owner to the top, counts administrators and, unless the user is the owner, asks whether the
 * user is one. Search works like the friend search. Leaving search closes the host activity
 * instead of reloading.
 */
package com.dornebex.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dornebex.adapter.GroupMemberAdapter;
import com.dornebex.media.ImageCache;
import com.dornebex.media.UserPhotoLoader;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.model.User;
import com.bradera.service.CatfishService;
import com.bradera.signal.Signal;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GroupMemberFragment extends ListFragment implements IBradera {

	public static GroupMemberFragment newInstance() {
		GroupMemberFragment fragment = new GroupMemberFragment();
		return fragment;
	}

	private static final String TAG = GroupMemberFragment.class.getSimpleName();
	/**
	 * The part before the first ':' is compared with the user's PIN to spot the owner. For
	 * example, "p1:g7" gives "p1". An id with no ':' is compared whole.
	 */
	private String mGroupId = "";

	// object Bradera
	private Bradera mBradera = null;

	// layout varible
	private LinearLayout mLlNoResults = null;

	// member
	private List<User> mGroupMember = null;
	private List<User> mGroupMemberHelper = null;

	// adapter member
	private GroupMemberAdapter mAdapter = null;

    // image user
	private UserPhotoLoader mUserPhotoLoader = null;

    /**
     * Set once in onCreateView; when true, checkAmIAdmin makes no query.
     */
    private boolean mAmIOwner = false;

 
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, ">>>>>>>> onCreate:" + TAG);
		mBradera = new Bradera(getActivity(), this);

		// create photo user
		ImageCache.ImageCacheParams imageCacheParams = new ImageCache.ImageCacheParams("");
		imageCacheParams.memCacheSize = Utils.getMaxMemory() / 8; // Use 1/8th
																	// of the
																	// available
																	// memory
																	// for this
																	// memory
																	// cache.
		imageCacheParams.diskCacheEnabled = false;
		// Photos are cached only in memory; the adapter gets this loader in onCreateView.
		mUserPhotoLoader = new UserPhotoLoader(getActivity(), imageCacheParams);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_listview, container, false);

		// support jelly bean to ui layout component
		if (Utils.hasKitKat()) {
			v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		} else if (Utils.hasJellyBeanMR1()) {
			v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}

		// linier layout
		mLlNoResults = (LinearLayout) v.findViewById(R.id.ll_no_results);

		// data request in intent
		mGroupId = getActivity().getIntent().getStringExtra("id");
        // The type extra defaults to 0 and is passed on to the adapter unchanged.
        int type = getActivity().getIntent().getIntExtra("type", 0);

        // check owner
        mAmIOwner = mGroupId.split(":")[0].equals(CatfishService.getUserPIN());

        // set adapter
		mGroupMember = new ArrayList<User>();
		// The adapter wraps mGroupMember, so reloads replace its contents in place.
		mAdapter = new GroupMemberAdapter(getActivity(), mGroupMember,
				mUserPhotoLoader, mGroupId , type);
		setListAdapter(mAdapter);

		return v;
	}

	/**
	 * reload the member list with the given data
	 * 
	 * @param data
	 */
	public void reloadData(List<User> data) {
		// The list object is kept, since the adapter holds it; only its contents change.
		mGroupMember.clear();
		mGroupMember.addAll(data);
		mAdapter.notifyDataSetChanged();

	}

	/**
	 * search user search
	 * 
	 * @param limit
	 * @param backSpacePressed
	 */
	public void limitListView(String limit, boolean backSpacePressed) {
		// Same rule as the friend search: backspace first restores the snapshot from
		// enterSearchMode, and an empty query reloads the members from Bradera.
		Log.d(TAG, "onlimitListView:" + limit);
		if (limit.length() > 0) {
			if (backSpacePressed) {
				mGroupMember.clear();
				mGroupMember.addAll(mGroupMemberHelper);
			}
			List<User> friendLimit = new ArrayList<User>();
			for (User user : mGroupMember) {
				if (user != null) {
					String username = user.getName();
					if (username != null && !username.isEmpty()
							&& username.toLowerCase().contains(
									limit.toLowerCase(Locale.US))) {
						friendLimit.add(user);
					}
				}
			}

			if (friendLimit.size() > 0) {
				setNoResultsView(false);
			} else {
				setNoResultsView(true);
			}

			mGroupMember.clear();
			mGroupMember.addAll(friendLimit);
			mAdapter.notifyDataSetChanged();
		} else {
			// An empty query shows the list again and refetches every member from Bradera.
			setNoResultsView(false);
			getAllData();
		}
	}

	// set view present result when not data on fragment view
	public void setNoResultsView(Boolean isShown) {
		if (isShown) {
			mLlNoResults.setVisibility(View.VISIBLE);
			getListView().setVisibility(View.GONE);
		} else {
			mLlNoResults.setVisibility(View.GONE);
			getListView().setVisibility(View.VISIBLE);
		}
	}

	public void leaveSearchMode() {
		Log.d(TAG, ">>> onLeaveSearchMode");
		mGroupMemberHelper = null;
		// Leaving search closes the host activity, so the filtered list is never restored.
		getActivity().finish();
	}

	public void enterSearchMode() {
		Log.d(TAG, ">>> onEnterSearchMode");
		mGroupMemberHelper = new ArrayList<User>();
		mGroupMemberHelper.addAll(mGroupMember);
	}

	/**
	 * Changes the given list in place. Only the first entry whose id matches the owner's id moves
	 * to index 0. Example: [A, B, C] with owner C becomes [C, A, B]. The list is unchanged if no
	 * member matches.
	 */
	public void moveOwnerToTop(List<User> users) {
		User owner = null;
		for (User user : users) {
			if (user.getId().equals(mGroupId.split(":")[0])) {
				owner = user;
				break;
			}
		}
		if (owner != null) {
			// moveToTop
			users.remove(owner);
			users.add(0, owner);
		}
	}

	private void setAdminCountState(List<User> users) {
		// The adapter gets the count, not the admin users themselves.
		int adminCount = 0;
		for (User user : users) {
			if (user.isAdministrator()) {
				adminCount += 1;
			}
		}
		mAdapter.setAdminCountStateHelper(adminCount);
	}

    private void checkAmIAdmin () {

        // check if its owner, owner is admin
        if(!mAmIOwner) {
            mBradera.isMemberAdministrator(mGroupId, false, CatfishService.getUserPIN(), new Callback() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "MIMIN Detected");
                    mAdapter.setAdminHelper(true);
                }

                @Override
                public void onError() {
                    Log.d(TAG, "BUKAN MIMIN AI");
                    mAdapter.setAdminHelper(false);
                }
            });
        }
    }


	public void getAllData() {
        // check if user is admin
        checkAmIAdmin();

		// search member groups
		mBradera.groupFetchConferenceMember(mGroupId,
				new Callback.UserFetchGroupMembersCallback() {

					@Override
					public void onSuccess() {
					}

					@Override
					public void onError() {
					}

					@Override
					public void onData(List<User> users) {
						Log.d(TAG, "size = " + users.size());
						// The owner is moved in the reply's list before copying, so mGroupMember
						// keeps that order.
						moveOwnerToTop(users);
						mGroupMember.clear();
						mGroupMember.addAll(users);
                        // count admin
                        setAdminCountState(users);
                        mAdapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, ">>>>>>>> onStop:" + TAG);
		// Bradera runs from onResume to onStop; each restart calls onBraderaStarted, which
		// reloads.
		mBradera.finish();
		if (mUserPhotoLoader != null) {
			mUserPhotoLoader.stop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, ">>>>>>>> onResume:" + TAG);
		mBradera.start();
		if (mUserPhotoLoader != null) {
			mUserPhotoLoader.start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, ">>>>>>>> onDestroy:" + TAG);
		// Both lists are nulled; a member reply still arriving would fail on mGroupMember.
		mGroupMember = null;
		mGroupMemberHelper = null;

		mBradera.destroy();
	}

	@Override
	public void onBraderaStarted() {
		// Initial load once Bradera has started, and again on every later start.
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
		// Returns false for every signal; none is handled here.
		return false;
	}

}

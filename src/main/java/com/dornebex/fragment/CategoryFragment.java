/*
 * Lists the users of one category, whose id comes from the host activity's intent, and narrows
 * that list by name during a search. getAllData asks Bradera for the category's users, and the
 * static FetchUserCatagoryCb writes them into mFriends, which the FriendsAdapter displays, showing
 * the empty view when none come back. A search starts by copying mFriends into
 * mFriendsSearchHelper; limitListView then filters mFriends in place on each query change, and
 * leaveSearchMode drops the copy and reloads. Loading is triggered by onBraderaStarted, by
 * updateData once Bradera has started, and by the search methods.
 */
package com.dornebex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dornebex.adapter.FriendsAdapter;
import com.dornebex.media.ImageCache;
import com.dornebex.media.UserPhotoLoader;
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
import java.util.Locale;

public class CategoryFragment extends ListFragment implements IBradera{
	
	private static final String TAG = CategoryFragment.class.getSimpleName();
	
	private LinearLayout mLlDfView = null;

	private FriendsAdapter mAdapter = null;
	private Bradera mBradera = null;
	private List<User> mFriends = null;
	private List<User> mFriendsSearchHelper = null;
	private UserPhotoLoader mUserPhotoLoader = null;
	private int mCategoryId = 0;
	
	public static CategoryFragment newInstance() {
		CategoryFragment fragmentFriends = new CategoryFragment();
		return fragmentFriends;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, ">>>>>>>> onCreate:" + TAG);
		mBradera = new Bradera(this.getActivity(), this);
		
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams("");			
		
		cacheParams.memCacheSize = Utils.getMaxMemory() / 8;
		cacheParams.diskCacheEnabled = false;
		mUserPhotoLoader = new UserPhotoLoader(getActivity(), cacheParams);
		
		Intent intent = this.getActivity().getIntent();
		// A missing "id" extra gives category 0.
		mCategoryId = intent.getIntExtra("id", 0);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, ">>>>>>>> onResume:"+ TAG);
		mBradera.start();
		if (mUserPhotoLoader != null)
            mUserPhotoLoader.start();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, ">>>>>>>> onStop:"+ TAG);
		mBradera.finish();
		if (mUserPhotoLoader != null)
            mUserPhotoLoader.stop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, ">>>>>>>> onDestroy:"+ TAG);
		// Nulling the lists lets a fetch that completes after destruction see mFriends == null and
		// skip the update.
		mFriendsSearchHelper = null;
		mFriends = null;
		mBradera.destroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_friends, container, false);
		
		if (Utils.hasKitKat()) {
			v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		} else if (Utils.hasJellyBeanMR1()) {
			v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}
		
		mLlDfView = (LinearLayout) v.findViewById(R.id.ll_df_content);
		mFriends = new ArrayList<User>();
		// The adapter shares mFriends, so while the view exists every update clears and refills
		// this list instead of assigning a new one.
		mAdapter = new FriendsAdapter(getActivity(), mFriends, 51);
		mAdapter.setUserPhotoLoader(mUserPhotoLoader);
		setListAdapter(mAdapter);
		
		return v;
	}
	
	public void setDfView(boolean isShow){
		if(isShow == true){
			mLlDfView.setVisibility(View.VISIBLE);
		}else{
			mLlDfView.setVisibility(View.GONE);
		}
	}
	
	public void updateData() {
		if (mBradera.isBraderaStarted()) {
			getAllData();
		}
	}
	
	/**
	 * Each call filters mFriends, which an earlier call may already have narrowed. A backspace
	 * first restores the list from the copy taken by enterSearchMode, so that method must run
	 * before any backspace call. For a copy holding Ana, Andi and Budi, "an" leaves Ana and Andi,
	 * "and" leaves Andi, and a backspace back to "an" restores all three before filtering to Ana
	 * and Andi again.
	 */
	public void limitListView(String limit, boolean isBackSpacePressed) {
        if (limit.length() > 0) {
        	if (isBackSpacePressed == true) {
				mFriends.clear();
				mFriends.addAll(mFriendsSearchHelper);
			}
            List<User> friendLimit = new ArrayList<User>();
            for (User user : mFriends) {

                // Null users, and users whose name is null or empty, never match and are dropped
                // from the result.
                if (user != null) {
                    String username = null;
                    
                    username = user.getName();
                    if (username == null) {
                        continue;
                    } else if (username.isEmpty()) {
                        continue;
                    }

                    if (username.toLowerCase().contains(
                            limit.toLowerCase(Locale.US))) {
                        friendLimit.add(user);
                    }
                }
            }
            mFriends.clear();
            mFriends.addAll(friendLimit);
            mAdapter.notifyDataSetChanged();

        } else {
            // An empty query reloads the whole category from Bradera rather than restoring the
            // snapshot.
            getAllData();
        }
    }

    public void leaveSearchMode() {
        Log.d(TAG, ">>> onLeaveSearchMode");
        mFriendsSearchHelper = null;
        getAllData();
    }

    /**
     * The copy lets a later query widen the results again after earlier queries have narrowed
     * mFriends.
     */
    public void enterSearchMode() {
        Log.d(TAG, ">>> onEnterSearchMode");
        mFriendsSearchHelper = new ArrayList<User>();
        mFriendsSearchHelper.addAll(mFriends);
    }
	
	public void getAllData() {
        Log.d(TAG, ">>> Category ID:" + mCategoryId);
        mBradera.FetchUserOnCategory(mCategoryId, new FetchUserCatagoryCb(CategoryFragment.this));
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
	 * The class is static and holds the fragment only through a WeakReference, so a pending fetch
	 * does not keep a destroyed fragment alive. onData casts the stored ListFragment to
	 * CategoryFragment, so only a CategoryFragment may be passed in.
	 */
	public static class FetchUserCatagoryCb implements Callback.FetchUserCategoryCallback {
		private WeakReference<ListFragment> mThisFragmentRef;
		
		public FetchUserCatagoryCb(ListFragment lsf) {
			mThisFragmentRef = new WeakReference<ListFragment>(lsf);
		}

		@Override
		public void onSuccess() {
		}

		@Override
		public void onData(List<User> users) {
			CategoryFragment categoryFragment = (CategoryFragment)mThisFragmentRef.get();

			// Skips the update when the fragment has been collected or onDestroy has already
			// cleared mFriends. Otherwise the list is refilled in place, and the empty view is
			// shown only when zero users arrive.
			if (categoryFragment == null || categoryFragment.mFriends == null) {
				Log.d(TAG, "FetchUserCatagoryCb weak Ref is null");
			} else {
				Log.d(TAG, "sum category friend = " + users.size());
				
				categoryFragment.mFriends.clear();
				categoryFragment.mFriends.addAll(users);
				categoryFragment.mAdapter.notifyDataSetChanged();
				if (users.size() > 0) {
					categoryFragment.setDfView(false);
				} else {
					categoryFragment.setDfView(true);
				}
			}
		}

		@Override
		public void onError() {
		}
	}

}

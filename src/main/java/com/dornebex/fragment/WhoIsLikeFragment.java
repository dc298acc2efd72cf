/*
 * Shows the users who liked one status, chosen by the status sequence and user id given to
 * newInstance. Each onResume starts Bradera, and its start callback runs getAllData. getAllData
 * clears mData and sends asynchronous requests. Their static callback classes append results to
 * mData and refresh mAdapter. The hosting MenuActivity's identity picks which request is sent.
 * mData and mAdapter are created in onCreateView and shared by the fragment and its callbacks.
 */
package com.dornebex.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornebex.activity.MenuActivity;
import com.dornebex.adapter.WhoIsLikeAdapter;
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

/**
 * Lists the users who liked one status. Data is loaded each time Bradera reports it has started,
 * and the three static callbacks below add results into mData.
 */
public class WhoIsLikeFragment extends ListFragment implements IBradera {
	protected static final String TAG = "WhoIsLikeFragment";

	private Bradera mBradera = null;
	private List<User> mData = null;
	private WhoIsLikeAdapter mAdapter = null;
	private long mStatusSeq = 0;
	private String mUserId = "";
    private UserPhotoLoader mUserPhotoLoader = null;

	/**
	 * Copies the values straight into fields; per Bundle's defaults, a missing "status_seq" gives
	 * 0 and a missing "id" gives null.
	 */
	public static WhoIsLikeFragment newInstance(Bundle data) {
		WhoIsLikeFragment fragment = new WhoIsLikeFragment();
		fragment.mStatusSeq = data.getLong("status_seq");
		fragment.mUserId = data.getString("id");
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBradera = new Bradera(getActivity(), this);
        // Photos are cached in memory only, capped at one eighth of Utils.getMaxMemory(); the
        // loader is started in onResume and stopped in onStop.
        ImageCache.ImageCacheParams imageCacheParams = new ImageCache.ImageCacheParams("");
        imageCacheParams.memCacheSize = Utils.getMaxMemory() / 8;
        imageCacheParams.diskCacheEnabled = false;
        mUserPhotoLoader = new UserPhotoLoader(getActivity(), imageCacheParams);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_whoislike, container, false);

		// The list must exist before onResume starts Bradera, because the fetch callbacks append to
		// it.
		mData = new ArrayList<User>();
		mAdapter = new WhoIsLikeAdapter(getActivity(), mData, mUserPhotoLoader);
		setListAdapter(mAdapter);

		return v;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Undoes both starts made in onResume.
		mBradera.finish();
		if(mUserPhotoLoader != null){
			mUserPhotoLoader.stop();
        }
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with finish() in onStop. Starting Bradera leads to onBraderaStarted, which calls
		// getAllData.
		mBradera.start();
		if(mUserPhotoLoader != null){
			mUserPhotoLoader.start();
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
	 * Compares ids null-safely, so a null id matches rows whose id is null. Every matching row is
	 * selected, not only the first, and the list is refreshed after each match.
	 */
	public void UpdateAdapterById(String id, boolean state) {
		for (int i = 0; i < mData.size(); i++) {
			if (id == null ? mData.get(i).getId() == null : id.equals(mData.get(i).getId())) {
				mData.get(i).setSelected(state);
				Log.d(TAG, "Ketemu");
				mAdapter.notifyDataSetChanged();
				setListAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();	
			}
		}
	}

	public void getAllData() {
		// The host must be a MenuActivity because its identity picks the request; any other host
		// throws ClassCastException at this cast.
		int id = ((MenuActivity) getActivity()).getIdentity();
		// Clearing before each fetch stops repeated resumes from appending a second copy of the
		// same likes.
		mData.clear();
		mAdapter.notifyDataSetChanged();
		// Identity 206 uses the group conversation like fetch and skips the pending-request pass.
		// Any other identity uses the status like list, with prefix "scl:" for identity 1 and
		// "sl:" otherwise.
		if(id == 206){
			mBradera.groupFetchLikeConference(mUserId, mStatusSeq, 
	                            new FetchGroupConvLikeCb(this));		    
		}
		else{
			String ident = null;
			if (id == 1){
				ident = "scl:";
			} else {
				ident = "sl:";
			}
			
			mBradera.requestUserLikeList(ident,
				mStatusSeq, mUserId,
		            new FetchStatusLikeCb(this));
		      
		    // Only users already in mData when this callback runs get marked, so likes that arrive
		    // after it stay unselected.
		    mBradera.userFetchPendingRequest(new FetchPendingFriendCb(this));
		    mBradera.setRecentUpdateOpenLike(mUserId, new Callback(){

				@Override
				public void onSuccess() {
				}

				@Override
				public void onError() {
				}
		    });
		}
	}

	public static class FetchGroupConvLikeCb implements Callback.FetchGroupMessageLikesCallback {
	    // Using a weak reference means you won't prevent garbage collection
		private WeakReference<WhoIsLikeFragment> mThisFragmentRef;
		public FetchGroupConvLikeCb(WhoIsLikeFragment whoIsLikeFragment) {
			mThisFragmentRef = new WeakReference<WhoIsLikeFragment>(whoIsLikeFragment);
		}
	
		@Override
		public void onSuccess() {
		}
	
		@Override
		public void onError() {
		}
	
		@Override
		public void onData(List<User> result) {
			// A cleared reference means the fragment was garbage collected, so the result is only
			// logged. Otherwise the users are appended after those already present.
			WhoIsLikeFragment fragment = mThisFragmentRef.get();
			if (fragment == null) {
				Log.d(TAG, "FetchGroupConvLikeCb weak Ref is null");
			} else {
				Log.d(TAG, "Wholike count:" + result.size());
				fragment.mData.addAll(result);
				fragment.mAdapter.notifyDataSetChanged();
			}
	    }
	}

	public static class FetchPendingFriendCb implements Callback.UserFetchPendingRequestCallback {
	    // Using a weak reference means you won't prevent garbage collection
		private WeakReference <ListFragment> mThisFragmentRef;
		public FetchPendingFriendCb(ListFragment producerFragment) {
			mThisFragmentRef = new WeakReference<ListFragment>(producerFragment);			
		}

		@Override
		public void onSuccess() {
		}

		@Override
		public void onError() {
		}

		@Override
		public void onData(List<User> Pending){
			// The cast assumes the constructor got a WhoIsLikeFragment, as getAllData passes; any
			// other ListFragment would throw ClassCastException here.
			WhoIsLikeFragment fragment = (WhoIsLikeFragment) mThisFragmentRef.get();
			if(fragment == null){
				Log.d(TAG, "FetchPendingFriendCb weak Ref is null");
			} else {
				if(Pending.size() > 0){
					Log.d(TAG, "nemu " + Pending.size() + " " + fragment.mData.size());
					// Marks a liked user selected when User.equals matches any pending user, which
					// takes likes times pending comparisons, e.g. 20 by 5 gives 100.
					for (User user1 : fragment.mData) {
						for (User user2 : Pending) {
							if (user1.equals(user2)) {
								user1.setSelected(true);
								Log.d(TAG, "nemu sama");
							}
						}
					}
					fragment.mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	public static class FetchStatusLikeCb implements Callback.UserFetchStatusLike {
	    // Using a weak reference means you won't prevent garbage collection
		private WeakReference <ListFragment> mThisFragmentRef;
		public FetchStatusLikeCb(ListFragment producerFragment) {
			mThisFragmentRef = new WeakReference<ListFragment>(producerFragment);
		}

		@Override
		public void onSuccess() {
		}

		@Override
		public void onError() {
		}

		@Override
		public void onData(List<User> wholikes) {
			// Same cast precondition as FetchPendingFriendCb. Results are appended, not
			// substituted, relying on getAllData having cleared mData.
			WhoIsLikeFragment fragment = (WhoIsLikeFragment) mThisFragmentRef.get();
			if(fragment == null){
				Log.d(TAG, "FetchStatusLikeCb weak Ref is null");
			}else {
				Log.d(TAG, "Wholikea count:" + wholikes.size());
				fragment.mData.addAll(wholikes);
				fragment.mAdapter.notifyDataSetChanged();
			}
		}
	}
}

/*
 * Shows the signed-in user's blocked users in a list backed by BlacklistAdapter. onCreate builds
 * the Bradera client and a memory-only photo loader, onCreateView binds the adapter to the shared
 * mBlackData list, and onResume starts both before asking for data. getAllData fetches through
 * Bradera, and its onData callback refills mBlackData in place and switches the empty-state view
 * on or off. Fetches are requested from onResume, onBraderaStarted and onSignalNameReady; only
 * onBraderaStarted calls getAllData directly, while the other two go through the started check in
 * refreshData.
 */
package com.dornebex.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornebex.adapter.BlacklistAdapter;
import com.dornebex.media.ImageCache;
import com.dornebex.media.UserPhotoLoader;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.model.User;
import com.bradera.signal.Signal;
import com.bradera.signal.SignalBinderBlacklist;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the current user's blocked contacts. Data is fetched through Bradera once it has started,
 * and an empty result shows the no-blacklist placeholder instead.
 */
public class BlacklistFragment extends ListFragment implements IBradera, IBradera.IBraderaBlacklist{

	private static final String TAG = "BlacklistFragment";
	
	private RelativeLayout mRlDfView = null;
	private ImageView mIv = null;
	private TextView mTv = null;
	private TextView mTvHint = null;
	
	private BlacklistAdapter mAdapter = null;
	private Bradera mBradera = null;
	private List<User> mBlackData = null;
	private UserPhotoLoader mUserPhotoLoader = null;
	
	public static BlacklistFragment newInstance() {
		BlacklistFragment blacklistFragment = new BlacklistFragment();
		return blacklistFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Bradera receives this fragment as its IBradera listener, so onBraderaStarted and
		// onSignalNameReady below are invoked through this client.
		mBradera = new Bradera(getActivity(), BlacklistFragment.this, new SignalBinderBlacklist(), "BlacklistFragment-SignalAction");
		
		Log.d(TAG, "on create blacklist fragment");
		
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams("");			
		
		// The photo cache gets one eighth of the maximum memory Utils reports, and disk caching is
		// off, so photos are cached in memory only.
		cacheParams.memCacheSize = Utils.getMaxMemory() / 8;
		cacheParams.diskCacheEnabled = false;
		mUserPhotoLoader = new UserPhotoLoader(getActivity(), cacheParams);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView BlacklistFragment");
		
		View v = inflater.inflate(R.layout.fragment_listview, container, false);

		// setLayoutDirection exists from API 17 (Jelly Bean MR1). KitKat and later follow the
		// locale's direction, API 17 and 18 are forced left-to-right, and older versions keep the
		// default.
		if (Utils.hasKitKat()) {
			v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		} else if (Utils.hasJellyBeanMR1()) {
			v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}
		
		mRlDfView = (RelativeLayout) v.findViewById(R.id.rl_df_content);
		mTv = (TextView) v.findViewById(R.id.tv_hint);
		mIv = (ImageView) v.findViewById(R.id.iv_nofriend);
		mTvHint = (TextView) v.findViewById(R.id.tv_title);
		// The adapter keeps this exact list, so later updates must change mBlackData's contents
		// rather than assign a new list.
		mBlackData = new ArrayList<User>();
		mAdapter = new BlacklistAdapter(getActivity(), mBlackData, mUserPhotoLoader);
		setListAdapter(mAdapter);
		
		return v;
	}
	
	/**
	 * true shows the placeholder container with only the no-blacklist title, hiding the hint text
	 * and image; false hides the whole container.
	 */
	public void setDfView(boolean isShow){		
		if(isShow == true){
			mRlDfView.setVisibility(View.VISIBLE);
			mTv.setVisibility(View.GONE);
			mIv.setVisibility(View.GONE);
			mTvHint.setText(getActivity().getString(R.string.noblacklist_name));
		}else{
			mRlDfView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fetches only when Bradera has already started. Otherwise onBraderaStarted does the fetch, so
	 * calling this early is harmless.
	 */
	public void refreshData(){
		if(mBradera.isBraderaStarted() == true){
			getAllData();
		}
	}
	
	public void getAllData(){
		mBradera.userFetchBlackList(new Callback.UserFetchBlackListCallback() {
			
			@Override
			public void onSuccess() {
				Log.d(TAG, "get blacklist data success");
			}
			
			@Override
			public void onError() {
				Log.d(TAG, "get blacklist data error");
			}
			
			@Override
			public void onData(List<User> users) {
				Log.d(TAG, "size: "+users.size());
				// Clearing and refilling in place keeps the adapter's list reference valid, and
				// notifyDataSetChanged then redraws it. An empty result, with users.size() of 0,
				// takes the setDfView(true) branch.
				mBlackData.clear();
				mBlackData.addAll(users);
				mAdapter.notifyDataSetChanged();
				
				if(mBlackData.size() <= 0){
					setDfView(true);
				}else{
					setDfView(false);
				}
			}
		});
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Paired with onResume: Bradera and the photo loader are stopped here and started again
		// there.
		mBradera.finish();
		if (mUserPhotoLoader != null)
            mUserPhotoLoader.stop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Start runs before refreshData, so the started check passes when the service is already
		// up; otherwise the fetch waits for onBraderaStarted.
		mBradera.start();
		if (mUserPhotoLoader != null)
            mUserPhotoLoader.start();
		
		refreshData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mBradera.destroy();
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

	@Override
	public boolean onSignalNameReady() {
		// Returns true after requesting a refresh, which fetches only if Bradera has already
		// started.
		refreshData();
		
		return true;
	}

}

/*
 * Shows a list of recent updates fetched through a Bradera client, filters it by recipient name
 * during a search, and forwards list scrolling to the home fragment's toolbar. getAllData asks
 * Bradera for recent news only when mHasNewUpdate is set. The static UserFetchRecentNewsCb then
 * rebuilds mUpdatesData in place and notifies the adapter, which was built over that same list.
 * Bradera is created in onCreate, started in onResume, finished in onPause and onStop, and
 * destroyed in onDestroy. During a search, prepareSearch snapshots the list, searchByKeyword
 * filters from the snapshot, and leaveSearch reloads the list and drops the snapshot.
 */
package com.dornebex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dornebex.activity.AlbusMainActivity;
import com.dornebex.adapter.RecyclerUpdatesAdapter;
import com.dornebex.media.ThumbnailLoader;
import com.dornebex.media.UserPhotoLoader;
import com.bradera.app.BraderaListFragment;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.media.CatfishPhotoStorage;
import com.bradera.model.Update;
import com.bradera.service.CatfishService;
import com.bradera.setting.CatfishPreferences;
import com.bradera.signal.Signal;
import com.bradera.signal.SignalBinderUpdate;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows the list of recent updates from the Bradera service, with search filtering and toolbar sync
 * for the home tab at index 0.
 */
public class UpdatesFragment extends BraderaListFragment implements IBradera,
		IBradera.IBraderaUpdates {

	private static final String TAG = UpdatesFragment.class.getSimpleName();
	private LinearLayout mLlDfUpdates = null;
	private LinearLayout mLlNoResults = null;

	private Bradera mBradera = null;
	
	/**
	 * The adapter wraps this exact list, so every change clears and refills it in place rather
	 * than replacing it. onDestroy sets it to null, and the fetch callback checks for that null.
	 */
	public List<Update> mUpdatesData = null;
	/**
	 * Non-null only between prepareSearch and leaveSearch. onSignalEventNewUpdates treats null as
	 * "not searching" when it decides whether to fetch at once.
	 */
	public List<Update> mUpdatesSearchHelper = null;
	private int mPage = 0;

	private boolean mFirstUp = true;
	private boolean mFirstDown = true;
	/**
	 * Gates getAllData. A fetch happens only while this is true, and getAllData resets it before
	 * sending the request, so every caller must set it first.
	 */
	private boolean mHasNewUpdate = false;

	private UserPhotoLoader mUserPhotoLoader = null;
	
	private RecyclerView mRecyclerView = null;
	private RecyclerUpdatesAdapter mAdapter = null;
	
	public static UpdatesFragment newInstance() {
		UpdatesFragment fragment = new UpdatesFragment();
		return fragment;
	}

	public UpdatesFragment() {
	
	}


	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Log.d(TAG, ">>>>>>>> onCreate:" + TAG);
		// The fragment registers itself as the listener, which is how onBraderaStarted and the
		// signal methods get called later. It is built once per fragment instance, before any view
		// exists.
		mBradera = new Bradera(getActivity(), this,
				new SignalBinderUpdate());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, ">>>>>>>> onActivityCreated:" + TAG);
		applyTheme();
        
	}

	@SuppressWarnings("deprecation")
	public void refreshAdapter() {
		mAdapter.refresh();
	}

    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        applyTheme();
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Log.d(TAG, ">>>>>>>> onCreateView:" + TAG);
		
		View v = inflater.inflate(R.layout.fragment_updates, container, false);
		// From KitKat on, the layout follows the locale's direction. On Jelly Bean MR1 below
		// KitKat it is forced to left-to-right. Older levels skip the call because
		// setLayoutDirection does not exist there.
		if(Utils.hasKitKat()){
			v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		}else if(Utils.hasJellyBeanMR1()){
			v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}
		mLlDfUpdates = (LinearLayout) v.findViewById(R.id.ll_no_updates);
		mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);

		mLlNoResults = (LinearLayout) v.findViewById(R.id.ll_no_results);
		// A fresh list is created each time the view is created. initView must run after this line
		// so the adapter wraps this list.
		mUpdatesData = new ArrayList<Update>();
		
		setContainerView(container);
		initView();
		
		((AlbusMainActivity)getActivity()).setOnUpdateReload(new AlbusMainActivity.OnReloadUpdate() {
			
			@Override
			public void reloadUpdate() {
				// The flag is set first because getAllData otherwise does nothing.
				mHasNewUpdate = true;
				getAllData();
			}
		});
		
		return v;
	}

	private void initView() {
		mUserPhotoLoader = ((AlbusMainActivity)getActivity()).getUserPhotoLoader();
		
	mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mAdapter = new RecyclerUpdatesAdapter(getActivity(), mUpdatesData, mUserPhotoLoader);		
		mRecyclerView.setAdapter(mAdapter);
	
	// Scroll state and deltas go to the home fragment's scroll handle. The first visible position
	// is included so the handle can react near the top of the list.
	mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
	    @Override
	    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
	        super.onScrollStateChanged(recyclerView, newState);
	        	HomeFragment homeFragment = ((AlbusMainActivity)getActivity()).getMainFragment();
		        homeFragment.getScrollHandle().onScrollStateChanged(newState);
	    }

	    @Override
	    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
	        super.onScrolled(recyclerView, dx, dy);
	        int firstVisibleItem = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
	        
	        	HomeFragment homeFragment = ((AlbusMainActivity)getActivity()).getMainFragment();
		        homeFragment.getScrollHandle().onScrolled(dx, dy, firstVisibleItem);
	    }
	});
		
		
		
		AlbusMainActivity actv = ((AlbusMainActivity)getActivity());
		actv.getMainFragment().setOnTabSwitch(0, new HomeFragment.OnTabSwitch() {			
			@Override
			public void realignToolbar() {
				int firstVisibleItem = ((LinearLayoutManager)mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
				// The toolbar is forced visible only when the list is at its top.
				// findFirstVisibleItemPosition gives 0 there, or -1 when there are no rows.
				if(firstVisibleItem <= 0) {
					Log.d(TAG, "~~~~~~~~~ DO DO DO:" + TAG);
					
		        		HomeFragment homeFragment = ((AlbusMainActivity)getActivity()).getMainFragment();
				        homeFragment.getScrollHandle().forceShowToolbar();
					
				}
			}
			
			@Override
			public void onClickPageTab() {
	        		HomeFragment homeFragment = ((AlbusMainActivity)getActivity()).getMainFragment();
			        homeFragment.getScrollHandle().forceShowToolbar();
				
				int firstVisibleItem = ((LinearLayoutManager)mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
				// This keeps the animated scroll short. From item 3 it smooth-scrolls straight to
				// 0. From item 40 it first jumps to 5, then smooth-scrolls the last five rows.
				if(firstVisibleItem <= 5)
					mRecyclerView.smoothScrollToPosition(0);
				else{
					mRecyclerView.scrollToPosition(5);
					mRecyclerView.smoothScrollToPosition(0);
				}
			}

		});
		
		actv.setOnSearchEvent(0, new AlbusMainActivity.OnSearchEvent() {
			@Override
			public void prepareSearch() {
				// The snapshot lets filtering shrink mUpdatesData while still matching against the
				// full set each time the keyword changes, including after a backspace.
				mUpdatesSearchHelper = new ArrayList<Update>();
				mUpdatesSearchHelper.addAll(mUpdatesData);
			}
			
			@Override
			public void leaveSearch() {
				// An empty keyword triggers a full reload through limitListView. The snapshot is
				// then dropped, so prepareSearch must have run first or clear() has nothing to
				// work on.
				limitListView("", false);
				mUpdatesSearchHelper.clear();
				mUpdatesSearchHelper = null;
			}
			
			@Override
			public void searchByKeyword(boolean isBackSpacePressed,String key) {
				limitListView(key, isBackSpacePressed);
			}
		});
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, ">>>>>>>> onActivityResult:" + TAG + " :" + resultCode
				+ " :" + requestCode);
		getActivity();
		// Only RESULT_OK requests a reload. Other result codes leave the list unchanged.
		if (resultCode == Activity.RESULT_OK) {
			getAllData();
		}
	}

	public void setDfView(boolean isShow) {
		if (isShow) {
			mLlDfUpdates.setVisibility(View.VISIBLE);
		} else {
			mLlDfUpdates.setVisibility(View.GONE);
		}
	}

	private void limitListView(String limit, boolean backSpacePressed) {
		Log.d(TAG, " --- limitListView : " + limit + "_" + backSpacePressed);
		// Matching is a case-insensitive substring test on the recipient name, always against the
		// snapshot. For example, key "an" keeps "Diana" and "ANDI". Null entries and updates
		// without a name never match.
		if (limit.length() > 0) {
			List<Update> updateLimit = new ArrayList<Update>();
			for (Update update : mUpdatesSearchHelper) {
				if (update != null) {
				String name = update.getRecipientName();
					if (name != null && !name.isEmpty() &&
							name.toLowerCase().contains(limit.toLowerCase(Locale.US))) {
						updateLimit.add(update);
					}
				}
			}

			// When nothing matches, the list is hidden and the no-results panel is shown.
			// mUpdatesData is still emptied below, so the adapter shows no rows either.
			if (updateLimit.size() > 0) {
				setNoResultsView(false);
			} else {
				setNoResultsView(true);
			}
			
			mUpdatesData.clear();
			mUpdatesData.addAll(updateLimit);
			
			mAdapter.refresh();
			
		} else {
			// empty keyword: reload the full list
			mHasNewUpdate = true;
			getAllData();
		}

	}

	private void setNoResultsView(boolean isShown) {
		if (isShown) {
			mRecyclerView.setVisibility(View.GONE);
			mLlNoResults.setVisibility(View.VISIBLE);
		} else {
			mRecyclerView.setVisibility(View.VISIBLE);
			mLlNoResults.setVisibility(View.GONE);
		}
	}
	
	private void checkAndAddVerifiedView(){
		if(mBradera.isUserNeedRegisteringEmail()){
			Log.d(TAG, "Verified view");
			Update up = new Update();
			up.setVerfiedView(true);
			// Called right after the list is cleared, so this placeholder with the verified-view
			// flag becomes the first row, ahead of the fetched updates.
			mUpdatesData.add(up);
		}
	}

	/**
	 * Acts only once Bradera has started; friendPin must be non-null. Your own PIN clears the whole
	 * user photo cache, while a friend's PIN removes only that friend's entry.
	 */
	public void refreshPP(String friendPin) {
		if (mBradera != null && mBradera.isBraderaStarted()) {
			Log.d(TAG, "refreshPP = " + friendPin);
			if (friendPin.equals(CatfishService.getUserPIN())) {
				mUserPhotoLoader.clearCache();
				
				File pic = CatfishPhotoStorage.getUserProfilePhotoFile(getActivity());
				if (pic != null) {
					String uri = "file://" + pic.getAbsolutePath();
					ThumbnailLoader thumbnailLoader = ((AlbusMainActivity)getActivity()).getThumbnailLoader();
					thumbnailLoader.removeCache(uri);
				}
				
			} else {
				mUserPhotoLoader.removeCacheFriendPhoto(friendPin);
				
				File pic = CatfishPhotoStorage.getFriendProfilePhotoFile(getActivity(), friendPin);
				if (pic != null) {
					String uri = "file://" + pic.getAbsolutePath();
					ThumbnailLoader thumbnailLoader = ((AlbusMainActivity)getActivity()).getThumbnailLoader();
					thumbnailLoader.removeCache(uri);
				}
			}
			
			mAdapter.refresh();
			
		} else {
			Log.e(TAG, "[BUG] broadcast (mPPFReceier) too early. please check");
		}
	}

	public void getAllData() {
		// The no-results panel is hidden on every call, even when no fetch follows.
		setNoResultsView(false);
		if (mHasNewUpdate) {
			mHasNewUpdate = false;
			mBradera.updatesFetchRecentNews(new UserFetchRecentNewsCb(this));
		}
	}

	public void sendLike(final int isLike, final long statusSeq,
			final String Id, final int pos) {
		mBradera.userFriendLikeUpdate(Id, isLike, statusSeq, new OnSendLikeCb(this,Id,isLike));
	}

	/**
	 * Holds the fragment only weakly, so a pending like request does not keep a destroyed fragment
	 * alive. On success it refetches the list if the fragment still exists. The preference write
	 * for the user's own status happens even when the fragment is gone.
	 */
	public static class OnSendLikeCb implements Callback.OnSendLikeCallback{
		private WeakReference<ListFragment> mThisFragmentRef;
		private String mId = null;
		private int mIsLike = 0;
		public OnSendLikeCb(ListFragment fragmentRef,String id,int isLike){
			mThisFragmentRef = new WeakReference<ListFragment>(fragmentRef);
			mId = id;
			mIsLike = isLike;
		}
		@Override
        public void onSuccess() {
			UpdatesFragment thisactivity = (UpdatesFragment) mThisFragmentRef.get();
			if(thisactivity != null){
				thisactivity.mHasNewUpdate = true;
				thisactivity.getAllData();
			}
			if(mId.equals(CatfishService.getUserPIN())){
				CatfishPreferences prefLike = CatfishService.getCatfishPreferences();
				prefLike.edit().putInt("is_like_my_status", mIsLike).commit();
			}
		}

		@Override
        public void onError() {
			
		}

		@Override
        public void onData(int like_count) {
			
		}
	}
	
	/**
	 * Of the three callbacks, only onData acts. It uses the same weak reference and the same null
	 * check on mUpdatesData so that late results after onDestroy are ignored.
	 */
	public static class UserFetchRecentNewsCb implements Callback.UpdatesFetchRecentNews{

		private WeakReference<ListFragment> mThisFragmentRef;

		public UserFetchRecentNewsCb(ListFragment fragmentRef){
			mThisFragmentRef = new WeakReference<ListFragment>(fragmentRef);
		}

		@Override
        public void onSuccess() {
			
		}
		@Override
        public void onError() {
			
		}
		@Override
        public void onData(List<Update> updates) {
			UpdatesFragment thisfragment = (UpdatesFragment) mThisFragmentRef.get();
			if(thisfragment != null && thisfragment.mUpdatesData != null){
				// The first item's time is compared with the stored last_update_time string. For
				// example, stored "1000" and first time 1500 stores "1500", tells the activity to
				// update its notification, and sets is_notif_update_shown. An empty result skips
				// all of this.
				if(updates.size()>0){
					SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(thisfragment.getActivity());
					long last = Long.parseLong(mPref.getString(LAST_UPDATES, "0"));
					long lastUpdate = updates.get(0).getUpdateTime();
					Log.d(TAG, "last:"+last+" last-u:"+updates.get(0).getUpdateTime());
					
					Log.d(TAG, "start to update notif");
					if(lastUpdate > last){
						mPref.edit().putString(LAST_UPDATES, ""+updates.get(0).getUpdateTime()).commit();
							((AlbusMainActivity)thisfragment.getActivity()).updateNotifUpdate();
							CatfishPreferences pref =  CatfishService.getCatfishPreferences();
							pref.edit().putBoolean("is_notif_update_shown", true).commit();
					}
				}
				thisfragment.mUpdatesData.clear();
				thisfragment.checkAndAddVerifiedView();

				if(updates.size()>0){
					Log.d(TAG, "update with isi:"+updates.size());
					for(int i=0;i<updates.size();i++){
						int act = updates.get(i).getUpdateAction();
						// Username-change updates are kept only when the changed_name preference
						// is true. Pool photo, title and description updates are always dropped.
						// Every other update is kept in its received order.
						if(act != CatfishService.UpdateRecent.USERNAMEUPDT.ordinal()&&act != CatfishService.UpdateRecent.SELFUSERNAMEUPDT.ordinal()){
						
							if(act== CatfishService.UpdateRecent.POOLPHOTOUPDT.ordinal()||act == CatfishService.UpdateRecent.POOLTITLEUPDT.ordinal()
									||act == CatfishService.UpdateRecent.POOLDESCUPDT.ordinal()){
								continue;
							}
							thisfragment.mUpdatesData.add(updates.get(i));
							
						} else {
							//GANTI NAMA
							boolean isName = CatfishService.getCatfishPreferences().getBoolean("changed_name", false);
							if(isName){
								thisfragment.mUpdatesData.add(updates.get(i));
							}
						}
					}
				}

				// The default empty view appears only when nothing was added. A verified-view
				// placeholder alone is enough to hide it.
				if (thisfragment.mUpdatesData.size() == 0) {
					thisfragment.setDfView(true);
				} else {
					thisfragment.setDfView(false);
				}
				if (thisfragment.mAdapter != null) {
					Log.d(TAG, "updates data = " + updates.size());
					// A full notify is used because the list was rebuilt from scratch.
					thisfragment.mAdapter.notifyDataSetChanged();
				}
				
				}
		}
	}
	
	

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, ">>>>>>>> onPause:" + TAG);
		// finish runs in both onPause and onStop. onResume starts Bradera again.
		mBradera.finish();

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, ">>>>>>>> onResume:" + TAG);

		// If the service is not started yet, onBraderaStarted does the fetch instead.
		mBradera.start();
		if (mBradera.isBraderaStarted()) {
			mHasNewUpdate = true;
			getAllData();
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		Log.d(TAG, ">>>>>>>> onDestroyView:" + TAG);
	}

	@Override
	public void onStop() {
		super.onStop();

		Log.d(TAG, ">>>>>>>> onStop:" + TAG);
		mBradera.finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d(TAG, ">>>>>>>> onDestroy:" + TAG);
		
		mRecyclerView = null;
		// Setting this to null makes any fetch that is still in flight skip its update when it
		// returns.
		mUpdatesData = null;

		mBradera.destroy();
		
	}

	// PRIVATE
	private static final String LAST_UPDATES = "last_update_time";
	private static final String RECEIVE_TIME = "status_receive_time";
	

	@Override
	public void onBraderaStarted() {
		Log.d(TAG, ">>>>>>>> onBraderaStarted:" + TAG);
		// This is the path that fetches when onResume found Bradera not yet started.
		mHasNewUpdate = true;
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
		Log.d(TAG,
				"onSignalEvent : "
						+ Signal.values()[signal.ordinal()]);

		return false;
	}
	
	@Override
	public boolean onSignalEventNewUpdates(int updateType, String key) {
		Log.d(TAG,
				"onSignalEventNewUpdates: "
						+ CatfishService.UpdateRecent.values()[updateType] + ", key: "
						+ key);

		switch (CatfishService.UpdateRecent.values()[updateType]) {
		case PHOTOUPDT:
			case SELFPHOTOUPDT:
					// A photo-change signal clears both the user photo cache and the thumbnail
					// cache entirely, because this method does not narrow down whose photo
					// changed.
					mUserPhotoLoader.clearCache();
					
					ThumbnailLoader thumbnailLoader = ((AlbusMainActivity)getActivity()).getThumbnailLoader();
					thumbnailLoader.clearCache();
					break;
			default:
					break;
		}
		
		SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String receiveTime = mPref.getString(RECEIVE_TIME,"0");
		String lastUpdateTime = mPref.getString(LAST_UPDATES, "0");
		
		Log.d(TAG, "last:"+lastUpdateTime+" receive:"+receiveTime);
		// A stored receive time of "0" means every signal refetches. Otherwise the receive time
		// acts as a minimum gap in milliseconds since last_update_time. With last 10000 and
		// receive 5000, a signal at 14000 is skipped and one at 16000 fetches. A last time of 0
		// only records the current time.
		if(receiveTime.equals("0")){
			Log.d(TAG, "update data");
			mHasNewUpdate = true;
			// While searching, the fetch is put off. The flag stays set until the next getAllData,
			// which leaveSearch triggers.
			if (mUpdatesSearchHelper == null) {
				getAllData();
			}
		}else{
			long currentTimeMilis = System.currentTimeMillis();
			long lastUpdateTimeMilis = Long.parseLong(lastUpdateTime);
			long receiveTimeMilis =  Long.parseLong(receiveTime);
			if(lastUpdateTimeMilis == 0){
				mPref.edit().putString(LAST_UPDATES, ""+currentTimeMilis).commit();
			}else if(currentTimeMilis - lastUpdateTimeMilis >= receiveTimeMilis){
				mHasNewUpdate = true;
				if (mUpdatesSearchHelper == null) {
					getAllData();
				}
			}
		}
		return true;
	}

	public void applyTheme() {
		// The guard avoids a cast failure when the fragment is attached to another activity, or to
		// none, since getActivity then returns null.
		if(getActivity() instanceof AlbusMainActivity){
			AlbusMainActivity activity = (AlbusMainActivity) getActivity();
			activity.applyRecyclerView(mRecyclerView);
		}
	}

}

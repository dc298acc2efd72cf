/*
 * A list screen for picking several chats and passing their ids to a delete dialog. It loads
 * official users and active friends through the Bradera client. The two callbacks merge those
 * lists into mFriends, the list backing ChatListAdapter, ordered by newest last chat activity. The
 * row index given as "id" to newInstance is pre-checked once data arrives. A modal multi-choice
 * listener keeps the adapter's selection and mSelectedUser in step with the checked rows. Ending
 * the action mode always finishes the host activity, so deleteSelectedChat sets the result before
 * ending it.
 */
package com.dornebex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dornebex.adapter.ChatListAdapter;
import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.DialogUI;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultipleDeleteChatFragment extends ListFragment implements IBradera {
	
	private static final String TAG = "MultipleDeleteChatFragment";
	
	private LinearLayout mLlDfView 							 = null;
	private LinearLayout mLlDfChat                           = null;
	private LinearLayout mLlDfGroup                          = null;

	private ActionMode mMode                                 = null;
	
	private Bradera mBradera                                   = null;
	private ChatListAdapter mAdapter                   = null;
	/**
	 * Maps list position to user id for each checked row. Keying by position means a repeated
	 * check of the same row overwrites rather than duplicates.
	 */
	private Map<Integer, String> mSelectedUser               = null;
	private List<User> mChats                                = new ArrayList<>();
	private List<User> mOfficials                            = new ArrayList<>();
	private List<User> mFriends                              = new ArrayList<>();
	/**
	 * Row to pre-check after loading; only compared against the list size, so a value not below
	 * the size leaves it unchecked.
	 */
	private int mSelected                                    = -1;
	private int mCountSelected                               = 0;
	private MenuItem mDeleteItem                             = null;
	private UserPhotoLoader mUserPhotoLoader                 = null;
	
	public static MultipleDeleteChatFragment newInstance(Bundle data) { 
		MultipleDeleteChatFragment fragment = new MultipleDeleteChatFragment();
		// Bundle.getInt yields 0 when "id" is absent, so the first row is pre-checked by default.
		fragment.mSelected = data.getInt("id");
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate ChatFragment");
		mBradera = new Bradera(this.getActivity(), this);
		
		ImageCache.ImageCacheParams imageCacheParams = new ImageCache.ImageCacheParams("");
        // Memory cache gets one eighth of the maximum memory, with no disk cache.
        imageCacheParams.memCacheSize = Utils.getMaxMemory() / 8;
        imageCacheParams.diskCacheEnabled = false;

        mUserPhotoLoader = new UserPhotoLoader(this.getActivity(), imageCacheParams);
        
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	    // Modal multiple choice starts the action mode on the first checked row, which is why the
	    // listener below is always installed.
	    getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		mAdapter = new ChatListAdapter(getActivity(), mFriends, R.layout.item_chat_group,
											100, mUserPhotoLoader);
		setListAdapter(mAdapter);
		if(getListView().getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE_MODAL) firstchoice();
		
		// Built after the listener is installed; it is only read from check events and data
		// callbacks, which come later.
		mSelectedUser = new HashMap<Integer, String>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_chat_group,container, false);
		
		// KitKat and newer follow the locale's direction; JB MR1 through pre-KitKat are forced
		// left to right.
		if(Utils.hasKitKat()) v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		else if(Utils.hasJellyBeanMR1()) v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		
		mLlDfView = (LinearLayout)v.findViewById(R.id.ll_df_content);
		mLlDfChat = (LinearLayout)v.findViewById(R.id.ll_df_chat);
		mLlDfGroup = (LinearLayout)v.findViewById(R.id.ll_df_group);
		View vShadow = v.findViewById(R.id.view_shadow);
		vShadow.setVisibility(View.VISIBLE);
		return v;
	}
	
	@SuppressLint("NewApi") private void firstchoice() {
		getListView().setMultiChoiceModeListener(
				
				new AbsListView.MultiChoiceModeListener() {
					@Override
					public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
						return false;
					}
					
					@Override
					public void onDestroyActionMode(ActionMode mode) {
						// Any end of selection, including unchecking the last row, closes the
						// whole screen.
						getActivity().finish();
					}
					
					@Override
					public boolean onCreateActionMode(ActionMode mode, Menu menu) {
						getActivity().getMenuInflater()
					    .inflate(R.menu.actionbar_multiple_select, menu);
						
						// Shows the multi_select3 group and hides the clear item, leaving
						// select-all and delete available.
						menu.setGroupVisible(R.id.multi_select3, true);
						
						mDeleteItem = menu.findItem(R.id.multi_item_clear);
						mDeleteItem.setVisible(false);
						
						return true;
					}
					
					@Override
					public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
						// Stored so deleteSelectedChat can end this mode later; it stays null
						// until some action item has been clicked.
						mMode = mode;
						switch (item.getItemId()) {
					    case android.R.id.home:
					    	mode.finish();
					    	getActivity().finish();
							break;
						case R.id.pick_allfriend:
						    ListView chatLV = getListView();
						    // Toggles: with fewer rows checked than the adapter holds, all are
						    // checked; otherwise all are unchecked, which ends the action mode and
						    // the activity.
						    if(mCountSelected < mAdapter.getCount()){
						    	for(int i = 0; i < mAdapter.getCount(); i++) chatLV.setItemChecked(i, true);
						    }else{
						    	for(int i = 0; i < mAdapter.getCount(); i++) chatLV.setItemChecked(i, false);
						    }
							break;
						case R.id.multi_item_delete_chat:
							Bundle bundle = new Bundle();
							bundle.putInt("dialog", 1);
							bundle.putInt("value", mCountSelected);
							// Joins the selected ids with a trailing colon, e.g. ids 7 and 9 give
							// "7:9:" or "9:7:", since HashMap order is not fixed.
							String listUser = "";
							for (Map.Entry<Integer, String> entry : mSelectedUser.entrySet()) {
					        	String value = entry.getValue();
					        	listUser+= (value+":");
						    }
							bundle.putString("selected_friendid", listUser);
							AlbusDialog.showDialog(1, new DialogUI().getDialogInterface(), 
									getActivity(), bundle, getActivity().getSupportFragmentManager());
							break;
						default:
							break;
					    }
						
						return true;
					}
					
					@Override
					public void onItemCheckedStateChanged(ActionMode mode, int position,
							long id, boolean checked) {
						// Count read from the list itself, so it also reflects bulk checks from
						// select-all.
						mCountSelected = getListView().getCheckedItemCount();
						if (checked) {
							mAdapter.setNewSelection(position, checked);
							Log.v("checked", position+" checked");
							mSelectedUser.put(position, mAdapter.getId(position));
							Log.d(TAG, "id selected = "+mAdapter.getId(position));
					    } else {
					    	mAdapter.removeSelection(position);
					    	Log.v("checked", position+" unchecked");
					    	mSelectedUser.remove(Integer.valueOf(position));
					    	Log.d(TAG, "id selected = "+mAdapter.getId(position));
					    }
						// Title shows the number of checked rows, e.g. "3".
						mode.setTitle(""+mCountSelected);
					}
	
	});
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Flips the row using the adapter's own record of checked positions, so a plain
				// tap behaves like a long press toggle.
				getListView().setItemChecked(position, !mAdapter.isPositionChecked(position));
			}
		});
	}
	
	/**
	 * public method untuk mengatur visibilitas view/df.
	 */
	public void setDfView(boolean isShow) {
		// Showing reveals the chat placeholder and hides the group one; hiding only collapses the
		// outer container.
		if(isShow) {
			mLlDfView.setVisibility(View.VISIBLE);
			mLlDfChat.setVisibility(View.VISIBLE);
			mLlDfGroup.setVisibility(View.GONE);
		}
		else mLlDfView.setVisibility(View.GONE);
	}
	
	public void deleteSelectedItem() {
		mAdapter.deleteSelection();
	}
	
	public void deleteSelectedChat() {
		// Requires mMode, so a menu action must have been clicked before this runs.
		mAdapter.deleteSelection();
		// set before the mode ends: ending it finishes the activity (onDestroyActionMode)
		getActivity().setResult(Activity.RESULT_OK);
		// set no selection
		mMode.finish();
		// continue on delete chat
		getActivity().finish();
	}

	@Override
	public void onBraderaStarted() {
		// Loads data once the client reports started; onResume covers the case where it already
		// was.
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
	public void onStop() {
		super.onStop();
		// Paired with start in onResume; the photo loader is likewise stopped here and restarted
		// there.
		mBradera.finish();
		Log.d(TAG, "onStop");
		if (mUserPhotoLoader != null) {
			mUserPhotoLoader.stop();
        }
	}

	@Override
	public void onResume() {
		super.onResume();
		 mBradera.start();
		 Log.d(TAG, "onResume");
		 // If the client is already started, data loads here. Otherwise onBraderaStarted triggers
		 // the load.
		 if(mBradera.isBraderaStarted()) getAllData();
		 if (mUserPhotoLoader != null) {
			 mUserPhotoLoader.start();
	     }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mBradera.destroy();
		Log.d(TAG, "onDestroy");
	}

	
	public void getAllData() {
		// Both fetches run independently, and whichever result arrives second sees the other list
		// filled and performs the merge and sort.
		mBradera.chatFetchOfficials(new FetchOfficialsCB(this));
		mBradera.chatFetchActiveFriends(new FetchActiveFriends(this));
	}
	
	public static class FetchActiveFriends implements Callback.PrivateFetchActiveFriendsCallback{
		
		/**
		 * A weak reference does not keep the fragment reachable; if it has been collected, the
		 * result is dropped.
		 */
		private WeakReference<MultipleDeleteChatFragment> mThisFragmentRef;
		
		public FetchActiveFriends(MultipleDeleteChatFragment thisfragment) {
			mThisFragmentRef = new WeakReference<>(thisfragment);
		}
		
		@Override
		public void onSuccess() {
			// do nothing
		}
		
		@Override
		public void onError() {
			// do nothing
		}
		
		@Override
		public void onData(List<User> users) {
			MultipleDeleteChatFragment thisFragment = mThisFragmentRef.get();
			if(thisFragment == null){
				Log.d(TAG, "FetchActiveFriends weak Ref is null");
			}else{
				// When the delivered list is empty, mChats is cleared but mFriends keeps its
				// previous contents.
				thisFragment.mChats.clear();
				if(users.size() > 0) {
					for(User user : users){
						thisFragment.mChats.add(user);
					}

					thisFragment.mFriends.clear();
					thisFragment.mFriends.addAll(thisFragment.mChats);
					
					if(thisFragment.mOfficials.size() > 0) {
						thisFragment.mFriends.addAll(thisFragment.mOfficials);
						
						// Sort by last chat activity, newest first: each later row found newer
						// than the one at i is swapped in with add/remove pairs. Example with
						// values A=1, B=3, C=2: i=0 swaps A and B giving B,A,C; i=1 swaps A and C
						// giving B,C,A.
						for (int i = 0 ; i < thisFragment.mFriends.size() ; i++) {
							User theUser = thisFragment.mFriends.get(i);
							for (int y = i ; y < thisFragment.mFriends.size() ; y++) {
								User theNextUser= thisFragment.mFriends.get(y);
								if(theUser.getLastChatActivity().compareTo(theNextUser.getLastChatActivity())
										< 0){
									thisFragment.mFriends.add(i, theNextUser);
									thisFragment.mFriends.remove(i+1);
									thisFragment.mFriends.add(y, theUser);
									thisFragment.mFriends.remove(y+1);
									theUser = theNextUser;
								}
							}
						}
					}
				}
				// Example: mSelected 2 with three rows checks row 2; with only two rows the
				// placeholder view is shown instead.
				if(thisFragment.mFriends.size() > 0 && thisFragment.mFriends.size() > thisFragment.mSelected){
					thisFragment.getListView().setItemChecked(thisFragment.mSelected, true);
					thisFragment.getListView().setSelection(thisFragment.mSelected);
					// Checking the row above already fires the listener, which stores the same
					// entry; this put simply overwrites it.
					thisFragment.mSelectedUser.put(thisFragment.mSelected, thisFragment.mFriends.get(thisFragment.mSelected).getId());
					thisFragment.setDfView(false);
				}else{
					thisFragment.setDfView(true);
				}
				// The adapter holds mFriends itself, so refreshing it is enough to show the merged
				// list.
				thisFragment.mAdapter.notifyDataSetChanged();
			}
			
		}
	}
	
	public static class FetchOfficialsCB implements Callback.UserFetchOfficalsCallback{
		
		/**
		 * Same weak-reference handling as in FetchActiveFriends, so a late result after the
		 * fragment is gone only logs.
		 */
		private WeakReference<MultipleDeleteChatFragment> mThisFragmentRef;
		
		public FetchOfficialsCB(MultipleDeleteChatFragment thisfragment) {
			mThisFragmentRef = new WeakReference<>(thisfragment);
		}

		@Override
		public void onSuccess() {
			// do nothing
		}

		@Override
		public void onError() {
			// do nothing
		}

		@Override
		public void onData(List<User> userOfficials) {
			MultipleDeleteChatFragment thisFragment = mThisFragmentRef.get();
			if(thisFragment == null){
				Log.d(TAG, "FetchOfficialsCB weak Ref is null");
			}else{
				thisFragment.mOfficials.clear();
				if(userOfficials.size() > 0) {
					for(User user : userOfficials){
						thisFragment.mOfficials.add(user);
					}

					thisFragment.mFriends.clear();
					// Officials go first here; the sort below reorders them among chats when both
					// lists are present.
					thisFragment.mFriends.addAll(thisFragment.mOfficials);
					
					if(thisFragment.mChats.size() > 0) {
						thisFragment.mFriends.addAll(thisFragment.mChats);
						
						// Same newest-first swap sort as in FetchActiveFriends, run only when
						// chats are also loaded.
						for (int i = 0 ; i < thisFragment.mFriends.size() ; i++) {
							User theUser = thisFragment.mFriends.get(i);
							for (int y = i ; y < thisFragment.mFriends.size() ; y++) {
								User theNextUser= thisFragment.mFriends.get(y);
								if(theUser.getLastChatActivity().compareTo(theNextUser.getLastChatActivity())
										< 0){
									thisFragment.mFriends.add(i, theNextUser);
									thisFragment.mFriends.remove(i+1);
									thisFragment.mFriends.add(y, theUser);
									thisFragment.mFriends.remove(y+1);
									theUser = theNextUser;
								}
							}
						}
					}
				}
				
				// Same pre-check rule as the friends callback, so whichever result arrives last
				// decides the checked row and placeholder visibility.
				if(thisFragment.mFriends.size() > 0 && thisFragment.mFriends.size() > thisFragment.mSelected){
					thisFragment.getListView().setItemChecked(thisFragment.mSelected, true);
					thisFragment.getListView().setSelection(thisFragment.mSelected);
					thisFragment.mSelectedUser.put(thisFragment.mSelected, thisFragment.mFriends.get(thisFragment.mSelected).getId());
					thisFragment.setDfView(false);
				}else{
					thisFragment.setDfView(true);
				}
				thisFragment.mAdapter.notifyDataSetChanged();
			}
		}
	}

}

/*
 * Shows the user's groups in a RecyclerView and reloads them through a Bradera instance when the
 * service starts, on resume, after signals about group messages or deletions, and after bulk
 * actions. The same mGroups list is handed to every RecyclerGroupListAdapter built here, so the
 * fetch callback, the search filter and the bulk-action callbacks change rows by editing that list
 * in place and then refreshing the adapter. A fetch runs only when mHasNewUpdate is set and the
 * activity is not in multiple-delete mode, and each fetch clears the flag. While a search is open,
 * mGroupsSearchHelper holds a snapshot of the full list that keyword filtering works from, and
 * signal-driven fetches are skipped. Bulk drop, leave and clear act on mGroupSelected and count
 * successful callbacks in mDeleteCountHelper before fetching again.
 */
package com.dornebex.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dornebex.activity.AlbusMainActivity;
import com.dornebex.adapter.RecyclerGroupListAdapter;
import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.AlbusDialogInterface;
import com.dornebex.dialog.DialogUI;
import com.dornebex.media.GroupPhotoLoader;
import com.dornebex.media.ImageCache;
import com.dornebex.util.AlbusUtils;
import com.dornebex.util.WriteMsgToExternalStorage;
import com.bradera.app.BraderaListFragment;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.model.Group;
import com.bradera.model.Message;
import com.bradera.signal.Signal;
import com.bradera.signal.SignalBinderGroup;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GroupListFragment extends BraderaListFragment implements IBradera, 
														IBradera.IBraderaGroupDelete,
														IBradera.IBraderaNewMessageGroup,
														IBradera.IBraderaUpdateProgress {

	private final static String TAG = GroupListFragment.class.getSimpleName();
	/**
	 * Shared by all instances; the bulk-action callbacks post their refetch through it rather than
	 * calling getAllData inside the callback itself.
	 */
	private static Handler mHandler = new Handler();

	private LinearLayout mLlDfView = null;
	private LinearLayout mLlDfChat = null;
	private LinearLayout mLlDfGroup = null;
	private LinearLayout mLlNoResults = null;
	/**
	 * Rows shown by the adapter. The same list object is given to each adapter, so it is changed
	 * with clear/addAll/remove and never replaced; it is nulled in onDestroy, which FetchGroupsCB
	 * checks for.
	 */
	private List<Group> mGroups = null;
	/**
	 * Non-null only between prepareSearch and leaveSearch. It holds the full list that searches
	 * filter from, and while it is non-null the message signals set the update flag without
	 * fetching.
	 */
	private List<Group> mGroupsSearchHelper = null;
	private boolean mPooldeletednotif = true;
	/**
	 * Gate for getAllData: a fetch is issued only while this is true and issuing it resets it, so
	 * every caller sets it just before calling getAllData.
	 */
	private boolean mHasNewUpdate = false;

	private Bradera mBradera = null;
	private GroupPhotoLoader mGroupPhotoLoader = null;

	private RecyclerView mRecyclerView = null;
	private RecyclerGroupListAdapter mAdapter = null;
	/**
	 * Groups ticked in multiple-delete mode. It is passed to every adapter and read here for the
	 * select-all check, the dialog counts and the bulk actions.
	 */
	private List<Group> mGroupSelected = null;
	/**
	 * Counts successful callbacks of the running bulk action; when it reaches the selection size
	 * one refetch is posted. Reset at the start of each action and on leaving multiple-delete
	 * mode.
	 */
	private int mDeleteCountHelper = 0;

	public static GroupListFragment newInstance(Bundle data) {
		GroupListFragment fragment = new GroupListFragment();
		// Arguments set this way are kept by the framework when the fragment is re-created.
		fragment.setArguments(data);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, ">>>>>>>> onCreate:" + TAG);

		super.onCreate(savedInstanceState);
		// One instance per fragment: started in onResume, finished in onPause, destroyed in
		// onDestroy. Passing this makes the fragment receive onBraderaStarted and the signal
		// callbacks.
		mBradera = new Bradera(getActivity(), this, new SignalBinderGroup());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Log.d(TAG, ">>>>>>>> onActivityCreated:" + TAG);
		// Runs after onCreateView, so mRecyclerView is already set when it is handed to the
		// activity.
		applyTheme();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, ">>>>>>>> onCreateView:" + TAG);
		View view = inflater.inflate(R.layout.fragment_chat_group, container, false);

		// KitKat and later follow the locale's direction; on Jelly Bean MR1 the value 0 is
		// View.LAYOUT_DIRECTION_LTR.
		if (Utils.hasKitKat()) {
			view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		} else if (Utils.hasJellyBeanMR1()) {
			view.setLayoutDirection(0);
		}

		// init view
		mLlDfView = (LinearLayout) view.findViewById(R.id.ll_df_content);
		mLlDfChat = (LinearLayout) view.findViewById(R.id.ll_df_chat);
		mLlDfGroup = (LinearLayout) view.findViewById(R.id.ll_df_group);
		mLlNoResults = (LinearLayout) view.findViewById(R.id.ll_no_results);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

		// then init class property
		setDfView(false);
		// Both lists must exist before initView, because the first adapter is built there with
		// these list objects.
		mGroups = new ArrayList<Group>();
		mGroupSelected = new ArrayList<Group>();

		setContainerView(container);

		// finally init event listener
		initView();

		return view;
	}

	private void initView() {

		// Memory-only cache sized to an eighth of Utils.getMaxMemory(); a maximum of 64,000,000
		// would give 8,000,000.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams("");
		cacheParams.memCacheSize = Utils.getMaxMemory() / 8;
		cacheParams.diskCacheEnabled = false;

		mGroupPhotoLoader = new GroupPhotoLoader(getActivity());
		mGroupPhotoLoader.setImageCache(ImageCache.findOrCreateCache(getActivity(), cacheParams));

		setAdapterForSingleChoice();

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(layoutManager);
		// Forwards scroll state, offsets and the first visible row to the home fragment's scroll
		// handle, so that shared handle tracks this list.
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				HomeFragment homeFragment = ((AlbusMainActivity) getActivity()).getMainFragment();
				homeFragment.getScrollHandle().onScrollStateChanged(newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

				HomeFragment homeFragment = ((AlbusMainActivity) getActivity()).getMainFragment();
				homeFragment.getScrollHandle().onScrolled(dx, dy, firstVisibleItemPosition);

			}

		});

		AlbusMainActivity actv = (AlbusMainActivity) getActivity();
		// Registered under key 2, the same key used for the search listener. realignToolbar forces
		// the toolbar only at the top of the list, where the first visible position is 0, or -1
		// when the list has no rows.
		actv.getMainFragment().setOnTabSwitch(2, new HomeFragment.OnTabSwitch() {

			@Override
			public void realignToolbar() {
				int firstVisibleItemPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
				if (firstVisibleItemPosition <= 0) {

					Log.d(TAG, "~~~~~~~~~ DO DO DO:" + TAG);
					HomeFragment homeFragment;
					homeFragment = ((AlbusMainActivity) getActivity()).getMainFragment();
					homeFragment.getScrollHandle().forceShowToolbar();

				}
			}

			@Override
			public void onClickPageTab() {
				HomeFragment homeFragment;
				homeFragment = ((AlbusMainActivity) getActivity()).getMainFragment();
				homeFragment.getScrollHandle().forceShowToolbar();

				int firstVisibleItemPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();

				// Within five rows of the top the list animates straight back; further down it
				// first jumps to row 5 so the animation covers five rows at most, e.g. from row
				// 200 it jumps to 5 and then glides to 0.
				if(firstVisibleItemPosition <= 5) {
					mRecyclerView.smoothScrollToPosition(0);
				} else {
					mRecyclerView.scrollToPosition(5);
					mRecyclerView.smoothScrollToPosition(0);
				}
			}

		});

		actv.setOnSearchEvent(2, new AlbusMainActivity.OnSearchEvent() {

			@Override
			public void prepareSearch() {
				// Snapshot of the full list taken when search opens; filtering must read this copy
				// because limitListView overwrites mGroups with each result.
				mGroupsSearchHelper = new ArrayList<Group>();
				mGroupsSearchHelper.addAll(mGroups);
			}

			@Override
			public void leaveSearch() {
				// An empty key makes limitListView refetch the whole list; the snapshot is then
				// dropped, which lets message signals fetch again.
				limitListView("", false);
				mGroupsSearchHelper.clear();
				mGroupsSearchHelper = null;
			}

			@Override
			public void searchByKeyword(boolean isBackSpacePressed, String key) {
				limitListView(key, isBackSpacePressed);
			}

		});

		actv.setOnMultipleDeleteGroupEvent(new AlbusMainActivity.OnMultipleDeleteGroupEvent() {

			@Override
			public void onSelectAllGroup() {
				// When every row is already ticked the tap leaves multiple-delete mode instead of
				// selecting all.
				boolean isAllSelected = mGroups.size() == mGroupSelected.size()?true:false;
				if(isAllSelected) {
					((AlbusMainActivity) getActivity()).exitMultipleDelete();	
				} else {
					mAdapter.setAllSelected();
				}
			}

			@Override
			public void onDropGroup() {
				// The drop, leave and clear bundles differ only in type (0, 1 and -1); value
				// carries the number of selected groups.
				Bundle bundle = new Bundle();
				bundle.putInt("dialog", 2);
				bundle.putInt("value", mGroupSelected.size());
				bundle.putInt("type", 0);

				AlbusDialog.showDialog(2, 
						new DialogUI().getDialogInterface(),
						getActivity(),
						bundle, 
						getActivity().getSupportFragmentManager());
			}

			@Override
			public void onLeaveGroup() {
				Bundle bundle = new Bundle();
				bundle.putInt("dialog", 2);
				bundle.putInt("value", mGroupSelected.size());
				bundle.putInt("type", 1);

				AlbusDialog.showDialog(2, 
						new DialogUI().getDialogInterface(),
						getActivity(),
						bundle, 
						getActivity().getSupportFragmentManager());			
			}

			@Override
			public void onClearGroupConv() {
				Bundle bundle = new Bundle();
				bundle.putInt("dialog", 2);
				bundle.putInt("value", mGroupSelected.size());
				bundle.putInt("type", -1);

				AlbusDialog.showDialog(2, 
						new DialogUI().getDialogInterface(),
						getActivity(),
						bundle, 
						getActivity().getSupportFragmentManager());					
			}

			@Override
			public void onEnterMultipleDelete() {
				Log.d(TAG, "~~~ onEnterMultipleDelete:" + TAG);
				setAdapterForMultiChoice();
			}

			@Override
			public void onExitMultipleDelete() {
				Log.d(TAG, "~~~ onExitMultipleDelete:" + TAG);

				// The selection is emptied before the single-choice adapter is built, so the new
				// adapter starts with nothing ticked.
				mGroupSelected.clear();
				setAdapterForSingleChoice();
				mAdapter.removeAllSelected();

				mDeleteCountHelper = 0;
			}

			@Override
			public void onSelectItem(int pos, int state) {
				// An item event that leaves the selection empty ends multiple-delete mode.
				if(mGroupSelected.size() == 0) {
					((AlbusMainActivity) getActivity()).exitMultipleDelete();
				}

				// For state 3 the item is placed about three rows below the top: pos 10 scrolls to
				// row 7, while positions 0 to 3 take the other branch.
				if(state == 3) {
					if(pos >= 4) {
						mRecyclerView.scrollToPosition(pos - 3);
					} else {
						mRecyclerView.scrollToPosition(-1);
					}
				}
			}

		});

		// Entry points the activity calls to run the three bulk actions on the current selection.
		actv.setOnExecuteDeleteGroup(new AlbusMainActivity.OnExecuteDeleteGroup() {

			@Override
			public void dropGroups() {
				deleteGroup();
			}

			@Override
			public void leaveGroups() {
				leaveGroup();
			}

			@Override
			public void clearGroupConvs() {
				clearGroupConversation();
			}

		});
	}

	/**
	 * The single-choice and multi-choice adapters are built over the same two lists and differ
	 * only in the mode value, 2 here and 34 below.
	 */
	private void setAdapterForSingleChoice() {
		mAdapter = null;
		mAdapter = new RecyclerGroupListAdapter(getActivity(), mGroups, mGroupSelected, 2, mGroupPhotoLoader);
		mRecyclerView.setAdapter(mAdapter);
		mAdapter.refresh();
	}

	private void setAdapterForMultiChoice() {
		mAdapter = null;
		mAdapter = new RecyclerGroupListAdapter(getActivity(), mGroups, mGroupSelected, 34, mGroupPhotoLoader);
		mRecyclerView.setAdapter(mAdapter);
		mAdapter.refresh();
	}

	/**
	 * true shows the empty placeholder with its group part visible and its chat part hidden; false
	 * hides the whole placeholder.
	 */
	public void setDfView(boolean isShow) {
		if (isShow) {
			mLlDfView.setVisibility(View.VISIBLE);
			mLlDfChat.setVisibility(View.GONE);
			mLlDfGroup.setVisibility(View.VISIBLE);
		} else {
			mLlDfView.setVisibility(View.GONE);
		}
	}

	private void limitListView(String limit, boolean backSpacePressed) {
		Log.d(TAG, " --- limitListView : " + limit + "_" + backSpacePressed);

		// A non-empty key keeps the snapshot's groups whose names contain it regardless of case
		// and writes them into mGroups; e.g. "fam" keeps "Family" and "family trip". Null or empty
		// names never match.
		if (limit.length() > 0) {
			List<Group> groupLimit = new ArrayList<Group>();
			String groupname;
			for (Group group : mGroupsSearchHelper) {
				if (group != null) {
					if ((groupname = group.getName()) != null && !groupname.isEmpty() && groupname.toLowerCase().contains(limit.toLowerCase(Locale.US))) {
						groupLimit.add(group);
					}
				}
			}

			// An empty result swaps the list for the no-results view.
			if (groupLimit.size() > 0) {
				setNoResultsView(false);
			} else {
				setNoResultsView(true);
			}

			mGroups.clear();
			mGroups.addAll(groupLimit);
			mAdapter.refresh();

		} else {
			// An empty key restores the full list by refetching; the flag must be set first or
			// getAllData would do nothing.
			mHasNewUpdate = true;
			getAllData();
		}
	}

	public void setNoResultsView(boolean isShown) {
		if (isShown) {
			mRecyclerView.setVisibility(View.GONE);
			mLlNoResults.setVisibility(View.VISIBLE);
		} else {
			mRecyclerView.setVisibility(View.VISIBLE);
			mLlNoResults.setVisibility(View.GONE);
		}
	}	

	/**
	 * Sends one clear request per selected group. Each success zeroes that row's message count and
	 * bumps the counter, and the success that brings the counter to the selection size posts a
	 * single refetch; onError does nothing and is not counted.
	 */
	public void clearGroupConversation() {
		Log.d(TAG, ">>> clearGroupConversation");
		mDeleteCountHelper = 0;

		for(final Group group : mGroupSelected) {
			mBradera.groupClearConferenceMessages(group.getGroupID(), new Callback() {

				@Override
				public void onSuccess() {
					int pos = mGroups.indexOf(group);
					mGroups.get(pos).setMessagesCount(0);
					mAdapter.notifyDataSetChanged();

					mDeleteCountHelper++;
					if(mDeleteCountHelper >= mGroupSelected.size()) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								getAllData();
							}

						});
					}
				}

				@Override
				public void onError() {
				}

			});
		}

		// The toast and the exit from multiple-delete mode happen at once, without waiting for any
		// callback.
		AlbusUtils.setToastView(getActivity(), getActivity().getString(R.string.clear_all_group_chat));
		((AlbusMainActivity) getActivity()).exitMultipleDelete();
	}

	/**
	 * Follows the counting pattern of clearGroupConversation, but each success removes that
	 * group's row; only the no-argument onSuccess does anything.
	 */
	public void deleteGroup() {
		Log.d(TAG, ">>> deleteGroup");
		mDeleteCountHelper = 0;

		for(final Group group : mGroupSelected) {
			mBradera.dropGroup(group.getGroupID(), new Callback.OnGroupDeleted() {

				@Override
				public void onSuccess() {

					mGroups.remove(group);
					mAdapter.notifyDataSetChanged();

					mDeleteCountHelper++;
					if(mDeleteCountHelper >= mGroupSelected.size()) {
						// Posting runs the refetch as a later message on the handler's thread
						// instead of inside the callback.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								getAllData();
							}

						});		
					}
				}

				@Override
				public void onSuccess(String groupId) {
				}

				@Override
				public void onError() {			
				}

			});
		}

		AlbusUtils.setToastView(getActivity(), getActivity().getString(R.string.you_del_group));
		((AlbusMainActivity) getActivity()).exitMultipleDelete();
	}

	/**
	 * Same flow as deleteGroup with leave requests and its own toast.
	 */
	public void leaveGroup() {
		Log.d(TAG, ">>> leaveGroup");
		mDeleteCountHelper = 0;

		for(final Group group : mGroupSelected) {
			mBradera.leaveGroup(group.getGroupID(), new Callback.OnGroupDeleted() {

				@Override
				public void onSuccess() {

					mGroups.remove(group);
					mAdapter.notifyDataSetChanged();

					mDeleteCountHelper++;
					if(mDeleteCountHelper >= mGroupSelected.size()) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								getAllData();
							}

						});		
					}
				}

				@Override
				public void onSuccess(String groupId) {
				}

				@Override
				public void onError() {			
				}

			});
		}

		AlbusUtils.setToastView(getActivity(), getActivity().getString(R.string.you_leave_group));
		((AlbusMainActivity) getActivity()).exitMultipleDelete();
	}

	@Override
	public void onPause() {
		super.onPause();

		Log.d(TAG, ">>>>>>>> onPause:" + TAG);

		// Bradera is finished while the fragment is paused and started again in onResume; the
		// photo loader is told to end its tasks early until then.
		mBradera.finish();

		if(mGroupPhotoLoader != null) {
			mGroupPhotoLoader.setExitTasksEarly(true);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		Log.d(TAG, ">>>>>>>> onStop:" + TAG);
	}

	@Override 
	public void onResume() {
		super.onResume();

		Log.d(TAG, ">>>>>>>> onResume" + TAG);

		// If the service is already running, data is fetched here. Otherwise the fetch waits for
		// onBraderaStarted.
		mBradera.start();

		if(mBradera.isBraderaStarted()) {
			mHasNewUpdate = true;
			getAllData();
		}

		if(mGroupPhotoLoader != null) {
			mGroupPhotoLoader.setExitTasksEarly(false);
		}
		applyTheme();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d(TAG, ">>>>>>>> onDestroy:" + TAG);

		// With mGroups nulled, a FetchGroupsCB.onData arriving after this point does nothing.
		mRecyclerView = null;
		mGroups = null;
		mGroupsSearchHelper = null;
		mBradera.destroy();
	}

	@Override
	public void onStart() {
		super.onStart();

		Log.d(TAG, ">>>>>>>> onStart:" + TAG);
	}

	@Override
	public void onBraderaStarted() {
		Log.d(TAG, ">>>>>>>> onCatfizstarted:" + TAG);

		// The flag is set first because getAllData ignores calls while it is false.
		mHasNewUpdate = true;
		getAllData();
	}

	@Override
	public void onBraderaStopped() {
	}

	@Override
	public boolean onSignalEvent(Signal signal) {
		Log.d(TAG, "onSignalEvent : " + Signal.values()[signal.ordinal()]);

		switch (signal) {

		case GROUP_MESSAGE:
			if (!mBradera.isBraderaStarted()) {
				break;
			}

			mHasNewUpdate = true;
			if (mGroupsSearchHelper == null) {
				getAllData();
			}

			return true;

		case GROUP_DELETED:
			if (mBradera.isBraderaStarted()) {
				if(mGroups != null && mGroups.size() > 0) {
					for(Group group: mGroups) {
						if (group.getGroupID().equals(group.getGroupID())) {
							group.setDeleted(true);
							showDeleteGroupDialog(group);
							return true;
						}
					}
				} else {
					break;
				}
			}
			break;

		default:
			break;
		}
		return false;
	}

	/**
	 * Static and holding the fragment weakly, so a pending fetch keeps no destroyed fragment
	 * alive; onData does nothing once the fragment is gone or mGroups is null.
	 */
	public static class FetchGroupsCB implements Callback.UserFetchGroupsCallback {

		private WeakReference<GroupListFragment> mThisFragmentRef;

		public FetchGroupsCB(GroupListFragment thisFragment) {
			mThisFragmentRef = new WeakReference<GroupListFragment>(thisFragment);
		}

		@Override
		public void onSuccess() {
		}

		@Override
		public void onError() {
		}

		@Override
		public void onData(List<Group> groups) {
			GroupListFragment thisFragment = mThisFragmentRef.get();
			if (thisFragment != null && thisFragment.mGroups != null) {
				// Emptied in place because the adapter holds this same list object.
				thisFragment.mGroups.clear();

				int notif = 0;

				// An empty result leaves the list cleared, skips the badge update and ends by
				// showing the placeholder.
				if (groups.size() > 0) {
					thisFragment.setDfView(false);
					for (Group group : groups) {

						Log.d(TAG, "~~~~~~~~ Groups:" + group.getName() + " " + group.getGroupID());

						thisFragment.mGroups.add(group);

						// Only groups with both counts positive add to the badge total: 3 unread
						// of 10 messages adds 3, while 4 unread with 0 messages is capped to 0 and
						// adds nothing.
						int unreadCount = group.getUnreadMessagescount();
						int messageCount = group.getMessagesCount();

						// unread count must not exceed the message count
						if(unreadCount > messageCount) {
							group.setUnreadMessagescount(messageCount);
						}
						if(unreadCount > 0 && messageCount > 0) {
							notif += unreadCount;
						}
						// Each fetched group already flagged deleted opens its own delete dialog.
						if(group.isDeleted()) {
							thisFragment.showDeleteGroupDialog(group);
						}
					}

					((AlbusMainActivity) thisFragment.getActivity()).updateNotifGroup(notif);
				}
				thisFragment.mAdapter.refresh();
				if (thisFragment.mGroups.size() > 0) {
					thisFragment.setDfView(false);
				} else {
					thisFragment.setDfView(true);
				}
			}
		}
	}

	/**
	 * Hides the no-results view, then fetches only outside multiple-delete mode and only while
	 * mHasNewUpdate is set, clearing it so repeat calls issue no second fetch. In multiple-delete
	 * mode the flag stays set, so the first call after leaving that mode fetches.
	 */
	public void getAllData() {

		setNoResultsView(false);

		AlbusMainActivity activity = (AlbusMainActivity) this.getActivity();
		boolean isMultiDeleteMode = activity.isMultiDeleteMode();
		if (!isMultiDeleteMode) {

			Log.d(TAG, "--- getAllData ---");
			if(mHasNewUpdate) {
				mHasNewUpdate = false;
				mBradera.userFetchGroups(new FetchGroupsCB(this));
			}
		}
	}

	// ==================
	// DIALOG STUFF
	// ==================

	private void showDeleteGroupDialog(Group group) {
		// The dialog gets the group's name and id, which GroupListDialog reads back in
		// onCreateDialog.
		Bundle bundle = new Bundle();
		bundle.putString("group", group.getName());
		bundle.putString("id", group.getGroupID());
		bundle.putInt("dialog", 40);
		AlbusDialog.showDialog(40, 
				new GroupListDialog(), 
				getActivity(),
				bundle, 
				((AlbusMainActivity) getActivity()).getSupportFragmentManager());		
	}

	/**
	 * Yes deletes the group and refetches. No requests the group's messages, which generateNote
	 * turns into the text kept in mInfo, and also issues the delete, whose success toast includes
	 * mInfo.
	 */
	private class GroupListDialog implements AlbusDialogInterface {

		private String mGroupId = null;
		private String mGroupName = null;
		private String mInfo = null;

		@Override
		public void onShowDialog(int id, DialogFragment dialog, View currentFocus, Bundle args) {
		}

		@Override
		public void onCreateDialog(final int id, final DialogFragment dialog, View currentFocus, Bundle args, Context context) {

			// Kept on the instance so both click listeners below act on this dialog's group.
			mGroupId = args.getString("id");
			mGroupName = args.getString("group");

			AlbusDialog.setOnActionClickListener(id, new AlbusDialog.OnActionClickListener() {

				@Override
				public void onActionYesListener() {
					// Success shows a toast and forces a refetch so the removed group leaves the
					// list.
					mBradera.deleteEmptyGroup(mGroupId, new Callback.OnGroupDeleted() {

						@Override
						public void onSuccess(String groupId) {
						}

						@Override
						public void onSuccess() {
							Log.d(TAG, "on yes clicked");
							Toast.makeText(getActivity(), "Success delete group", Toast.LENGTH_SHORT).show();
							mHasNewUpdate = true;
							getAllData();
						}

						@Override
						public void onError() {
						}

					});
				}

				@Override
				public void onActionNoListener() {
					mBradera.groupFetchMessages(mGroupId, new Callback.FetchGroupMessagesCallback() {

						@Override
						public void onSuccess() {
						}

						@Override
						public void onError() {
						}

						@Override
						public void onData(List<Message> messages) {
							mInfo = WriteMsgToExternalStorage.generateNote(
									getActivity(), 
									"Message_Group_" + mGroupName, 
									messages,
									mGroupName,
									true);
						}

					}, true);

					mBradera.deleteEmptyGroup(mGroupId, new Callback.OnGroupDeleted() {

						@Override
						public void onSuccess(String groupId) {
						}

						@Override
						public void onSuccess() {
							Toast.makeText(getActivity(), mInfo + ", Success delete group", Toast.LENGTH_SHORT).show();
							Log.d(TAG, "on no clicked");
							mHasNewUpdate = true;
							getAllData();
						}

						@Override
						public void onError() {
						}

					});
				}
			});
		}

		@Override
		public void onDismissDialog(int id, DialogFragment dialog, View currentFocus, Bundle args) {		
		}

		@Override
		public void onCancelDialog(int id, DialogInterface dialog, Context context) {
		}		
	}

	/**
	 * Any progress update redraws every row and reports false; the second overload below does the
	 * same.
	 */
	@Override
	public boolean onSignalUpdateProgress(
			Signal signal, 
			Map<String, Integer> progresPerGroupId,
			Map<String, Integer> statePerGroupId) {

		Log.d(TAG, "--- onSignalUpdateProgress-1 ---");
		mAdapter.notifyDataSetChanged();

		return false;
	}

	@Override
	public boolean onSignalUpdateProgress(
			Signal signal, 
			String groupId, 
			int progres, 
			int state) {

		Log.d(TAG, "--- onSignalUpdateProgress-2 ---");
		mAdapter.notifyDataSetChanged();

		return false;

	}

	/**
	 * Finds the listed group with the signal's id, flags it deleted and shows the delete dialog
	 * for that listed copy, returning true; with no match, an empty or null list, or a stopped
	 * service it returns false.
	 */
	@Override
	public boolean onSignalEventGroupDelete(Signal signal, Group group) {
		// the signal's group carries only the id: the listed group gives the name
		if (mBradera.isBraderaStarted() && mGroups != null && mGroups.size() > 0) {
			for (Group listed : mGroups) if (listed.getGroupID().equals(group.getGroupID())) {
				listed.setDeleted(true);
				showDeleteGroupDialog(listed);
				return true;
			}
		}

		return false;
	}

	/**
	 * Handles GROUP_MESSAGE like onSignalEvent but without the started check, and returns false in
	 * every case.
	 */
	@Override
	public boolean onSignalEventNewMessageGroup(Signal signal,
			String topic_key) {
		Log.d(TAG, "onSignalEventNewMessageGroup: "+signal+" "+topic_key);
		switch (Signal.values()[signal.ordinal()]) {
		case GROUP_MESSAGE:
			mHasNewUpdate = true;
			if (mGroupsSearchHelper == null) {
				getAllData();
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onRegisterProgress() {
	}

	/**
	 * getActivity returns null before attach and after detach, which fails the instanceof check,
	 * so nothing is applied then.
	 */
	public void applyTheme() {
		if (getActivity() instanceof AlbusMainActivity) {
			AlbusMainActivity activity = (AlbusMainActivity) getActivity();
			activity.applyRecyclerView(mRecyclerView);
		}
	}
}

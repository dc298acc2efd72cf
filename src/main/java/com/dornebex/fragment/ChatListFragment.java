package com.dornebex.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dornebex.activity.AlbusMainActivity;
import com.dornebex.adapter.ChatListAdapter;
import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.DialogUI;
import com.dornebex.media.UserPhotoLoader;
import com.bradera.app.BraderaListFragment;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.model.User;
import com.bradera.signal.Signal;
import com.bradera.signal.SignalBinderChat;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Home page 1: the 1:1 chats, official accounts included, newest first. It registers as tab 1
 * with the home screen's search, multiple-delete and tab listeners, like GroupListFragment does
 * for tab 2.
 */
public class ChatListFragment extends BraderaListFragment implements IBradera,
														IBradera.IBraderaNewMessage {

	private final static String TAG = ChatListFragment.class.getSimpleName();
	private static Handler mHandler = new Handler();

	private LinearLayout mLlDfView = null;
	private LinearLayout mLlDfChat = null;
	private LinearLayout mLlDfGroup = null;
	private LinearLayout mLlNoResults = null;

	private Bradera mBradera = null;
	private UserPhotoLoader mUserPhotoLoader = null;
	private ChatListAdapter mAdapter = null;

	// mFriends is what the list shows: the officials and the active chats merged
	private List<User> mChats = new ArrayList<User>();
	private List<User> mOfficials = new ArrayList<User>();
	private List<User> mFriends = new ArrayList<User>();
	private List<User> mFriendsSearchHelper = null;

	// selected rows in multiple-delete mode: position -> friend id
	private Map<Integer, String> mSelectedChat = new HashMap<Integer, String>();
	private int mDeleteCountHelper = 0;
	private boolean mHasNewUpdate = false;

	// scroll position of the last onScroll, to turn list scrolling into a distance
	private int mLastFirstVisible = 0;
	private int mLastTop = 0;

	public static ChatListFragment newInstance(Bundle data) {
		ChatListFragment fragment = new ChatListFragment();
		fragment.setArguments(data);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, ">>>>>>>> onCreate:" + TAG);

		super.onCreate(savedInstanceState);
		mBradera = new Bradera(getActivity(), this, new SignalBinderChat());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, ">>>>>>>> onCreateView:" + TAG);
		View view = inflater.inflate(R.layout.fragment_chat_group, container, false);

		if (Utils.hasKitKat()) {
			view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		} else if (Utils.hasJellyBeanMR1()) {
			view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}

		mLlDfView = (LinearLayout) view.findViewById(R.id.ll_df_content);
		mLlDfChat = (LinearLayout) view.findViewById(R.id.ll_df_chat);
		mLlDfGroup = (LinearLayout) view.findViewById(R.id.ll_df_group);
		mLlNoResults = (LinearLayout) view.findViewById(R.id.ll_no_results);
		// The shared layout also holds the groups' RecyclerView; chats use the ListView.
		view.findViewById(R.id.recyclerView).setVisibility(View.GONE);

		setDfView(false);
		setContainerView(container);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, ">>>>>>>> onActivityCreated:" + TAG);

		mUserPhotoLoader = ((AlbusMainActivity) getActivity()).getUserPhotoLoader();
		mAdapter = new ChatListAdapter(getActivity(), mFriends, R.layout.item_chat_group,
				100, mUserPhotoLoader);
		setListAdapter(mAdapter);

		initView();
		applyTheme();
	}

	private void initView() {
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				AlbusMainActivity activity = (AlbusMainActivity) getActivity();
				// A long press starts multiple delete with the pressed row selected. In the mode
				// it selects like a tap.
				if (!activity.isMultiDeleteMode()) {
					activity.enterMultipleDelete(1, mFriends.size());
				}
				toggleSelection(position);
				return true;
			}
		});

		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				HomeFragment homeFragment = ((AlbusMainActivity) getActivity()).getMainFragment();
				homeFragment.getScrollHandle().onScrollStateChanged(scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				View first = view.getChildAt(0);
				int top = (first == null) ? 0 : first.getTop();
				int rowHeight = (first == null) ? 0 : first.getHeight();
				// Rows that left the top count as whole row heights, e.g. moving from row 2 at
				// top 0 to row 3 at top -10 with 100px rows gives dy 110.
				int dy = (firstVisibleItem - mLastFirstVisible) * rowHeight + (mLastTop - top);
				mLastFirstVisible = firstVisibleItem;
				mLastTop = top;

				HomeFragment homeFragment = ((AlbusMainActivity) getActivity()).getMainFragment();
				homeFragment.getScrollHandle().onScrolled(0, dy, firstVisibleItem);
			}
		});

		AlbusMainActivity actv = (AlbusMainActivity) getActivity();
		actv.getMainFragment().setOnTabSwitch(1, new HomeFragment.OnTabSwitch() {

			@Override
			public void realignToolbar() {
				// The toolbar is forced visible only when the list is at its top.
				if (getListView().getFirstVisiblePosition() <= 0) {
					HomeFragment homeFragment = ((AlbusMainActivity) getActivity()).getMainFragment();
					homeFragment.getScrollHandle().forceShowToolbar();
				}
			}

			@Override
			public void onClickPageTab() {
				HomeFragment homeFragment = ((AlbusMainActivity) getActivity()).getMainFragment();
				homeFragment.getScrollHandle().forceShowToolbar();

				// Beyond row 5 the list first jumps to row 5, so the animated scroll back to the
				// top never runs over more than five rows.
				if (getListView().getFirstVisiblePosition() > 5) {
					getListView().setSelection(5);
				}
				getListView().smoothScrollToPosition(0);
			}
		});

		actv.setOnSearchEvent(1, new AlbusMainActivity.OnSearchEvent() {

			@Override
			public void prepareSearch() {
				mFriendsSearchHelper = new ArrayList<User>();
				mFriendsSearchHelper.addAll(mFriends);
			}

			@Override
			public void leaveSearch() {
				limitListView("", false);
				mFriendsSearchHelper.clear();
				mFriendsSearchHelper = null;
			}

			@Override
			public void searchByKeyword(boolean isBackSpacePressed, String key) {
				limitListView(key, isBackSpacePressed);
			}
		});

		actv.setOnMultipleDeleteChatEvent(new AlbusMainActivity.OnMultipleDeleteChatEvent() {

			@Override
			public void onSelectItem(int pos, int mode) {
				// Unselecting the last row leaves the mode.
				if (mSelectedChat.size() == 0) {
					((AlbusMainActivity) getActivity()).exitMultipleDelete();
				}
			}

			@Override
			public void onSelectAllChat() {
				// Pressing select-all when every chat is already selected leaves the mode instead.
				if (mSelectedChat.size() == mFriends.size()) {
					((AlbusMainActivity) getActivity()).exitMultipleDelete();
				} else {
					for (int i = 0; i < mFriends.size(); i++) {
						if (!mAdapter.isPositionChecked(i)) {
							mAdapter.setNewSelection(i, true);
							mSelectedChat.put(i, mAdapter.getId(i));
						}
					}
				}
			}

			@Override
			public void onDeleteChat() {
				Bundle bundle = new Bundle();
				bundle.putInt("dialog", 1);
				bundle.putInt("value", mSelectedChat.size());
				// DialogUI's confirmation calls AlbusMainActivity.deleteChats, which comes back
				// through setOnExecuteDeleteChat below.
				AlbusDialog.showDialog(1,
						new DialogUI().getDialogInterface(),
						getActivity(),
						bundle,
						getActivity().getSupportFragmentManager());
			}

			@Override
			public void onEnterMultipleDelete() {
				Log.d(TAG, "~~~ onEnterMultipleDelete:" + TAG);
				mSelectedChat.clear();
			}

			@Override
			public void onExitMultipleDelete() {
				Log.d(TAG, "~~~ onExitMultipleDelete:" + TAG);
				for (Integer pos : mSelectedChat.keySet()) {
					mAdapter.removeSelection(pos);
				}
				mSelectedChat.clear();
				mDeleteCountHelper = 0;
			}
		});

		actv.setOnExecuteDeleteChat(new AlbusMainActivity.OnExecuteDeleteChat() {

			@Override
			public void deleteChats() {
				deleteChat();
			}
		});
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		AlbusMainActivity activity = (AlbusMainActivity) getActivity();
		if (activity.isMultiDeleteMode()) {
			toggleSelection(position);
		} else {
			activity.goToChat(mFriends.get(position));
		}
	}

	/**
	 * Flips one row and reports the new count, with state 1 for selected and 0 for unselected.
	 */
	private void toggleSelection(int position) {
		boolean checked = !mAdapter.isPositionChecked(position);
		if (checked) {
			mAdapter.setNewSelection(position, true);
			mSelectedChat.put(position, mAdapter.getId(position));
		} else {
			mAdapter.removeSelection(position);
			mSelectedChat.remove(position);
		}
		((AlbusMainActivity) getActivity()).notifySelectItemChat(position, mSelectedChat.size(),
				checked ? 1 : 0);
	}

	/**
	 * Deletes the conversation of every selected chat. The list is fetched again once every
	 * delete has succeeded.
	 */
	public void deleteChat() {
		Log.d(TAG, ">>> deleteChat");
		mDeleteCountHelper = 0;
		final int total = mSelectedChat.size();

		for (String friendId : mSelectedChat.values()) {
			mBradera.chatDeleteConversation(friendId, new Callback() {

				@Override
				public void onSuccess() {
					mDeleteCountHelper++;
					if (mDeleteCountHelper >= total) {
						// Posting defers the reload until this callback has returned.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								mHasNewUpdate = true;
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

		mAdapter.deleteSelection();
		mSelectedChat.clear();
		((AlbusMainActivity) getActivity()).exitMultipleDelete();
	}

	/**
	 * Showing the placeholder reveals the chat variant and hides the group variant inside it.
	 */
	public void setDfView(boolean isShow) {
		if (isShow) {
			mLlDfView.setVisibility(View.VISIBLE);
			mLlDfChat.setVisibility(View.VISIBLE);
			mLlDfGroup.setVisibility(View.GONE);
		} else {
			mLlDfView.setVisibility(View.GONE);
		}
	}

	public void setNoResultsView(boolean isShown) {
		if (isShown) {
			getListView().setVisibility(View.GONE);
			mLlNoResults.setVisibility(View.VISIBLE);
		} else {
			getListView().setVisibility(View.VISIBLE);
			mLlNoResults.setVisibility(View.GONE);
		}
	}

	/**
	 * A non-empty key filters the snapshot taken in prepareSearch by name, ignoring case. An empty
	 * key fetches the full list again.
	 */
	private void limitListView(String limit, boolean backSpacePressed) {
		Log.d(TAG, " --- limitListView : " + limit + "_" + backSpacePressed);

		if (limit.length() > 0) {
			List<User> chatLimit = new ArrayList<User>();
			String name;
			for (User user : mFriendsSearchHelper) {
				if (user != null) {
					if ((name = user.getName()) != null && !name.isEmpty()
							&& name.toLowerCase().contains(limit.toLowerCase(Locale.US))) {
						chatLimit.add(user);
					}
				}
			}

			setNoResultsView(chatLimit.size() == 0);

			mFriends.clear();
			mFriends.addAll(chatLimit);
			mAdapter.notifyDataSetChanged();
		} else {
			mHasNewUpdate = true;
			getAllData();
		}
	}

	/**
	 * Fetches only while mHasNewUpdate is set and not in multiple-delete mode, where rows must keep
	 * their positions. The flag is cleared before the requests go out.
	 */
	public void getAllData() {
		setNoResultsView(false);

		AlbusMainActivity activity = (AlbusMainActivity) getActivity();
		if (!activity.isMultiDeleteMode() && mHasNewUpdate) {
			Log.d(TAG, "--- getAllData ---");
			mHasNewUpdate = false;
			mBradera.chatFetchOfficials(new FetchOfficialsCB(this));
			mBradera.chatFetchActiveFriends(new FetchActiveFriendsCB(this));
		}
	}

	/**
	 * Both fetches end here, so whichever answers last sets the final list. The officials and the
	 * active chats are merged newest first, and the unread total goes to the chats tab.
	 */
	private void mergeChats() {
		mFriends.clear();
		mFriends.addAll(mOfficials);
		mFriends.addAll(mChats);
		Collections.sort(mFriends, new Comparator<User>() {
			@Override
			public int compare(User lhs, User rhs) {
				String left = lhs.getLastChatActivity() == null ? "" : lhs.getLastChatActivity();
				String right = rhs.getLastChatActivity() == null ? "" : rhs.getLastChatActivity();
				return right.compareTo(left);
			}
		});

		int notif = 0;
		for (User user : mFriends) {
			if (user.getUnreadCount() > 0) {
				notif += user.getUnreadCount();
			}
		}
		((AlbusMainActivity) getActivity()).updateNotifChat(notif);

		setDfView(mFriends.size() == 0);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Static, holding the fragment through a WeakReference, so a pending fetch does not keep the
	 * fragment alive.
	 */
	public static class FetchActiveFriendsCB implements Callback.PrivateFetchActiveFriendsCallback {

		private WeakReference<ChatListFragment> mThisFragmentRef;

		public FetchActiveFriendsCB(ChatListFragment thisFragment) {
			mThisFragmentRef = new WeakReference<ChatListFragment>(thisFragment);
		}

		@Override
		public void onSuccess() {
		}

		@Override
		public void onError() {
		}

		@Override
		public void onData(List<User> users) {
			ChatListFragment thisFragment = mThisFragmentRef.get();
			if (thisFragment == null) {
				Log.d(TAG, "FetchActiveFriendsCB weak Ref is null");
			} else {
				thisFragment.mChats.clear();
				thisFragment.mChats.addAll(users);
				thisFragment.mergeChats();
			}
		}
	}

	public static class FetchOfficialsCB implements Callback.UserFetchOfficalsCallback {

		private WeakReference<ChatListFragment> mThisFragmentRef;

		public FetchOfficialsCB(ChatListFragment thisFragment) {
			mThisFragmentRef = new WeakReference<ChatListFragment>(thisFragment);
		}

		@Override
		public void onSuccess() {
		}

		@Override
		public void onError() {
		}

		@Override
		public void onData(List<User> userOfficials) {
			ChatListFragment thisFragment = mThisFragmentRef.get();
			if (thisFragment == null) {
				Log.d(TAG, "FetchOfficialsCB weak Ref is null");
			} else {
				thisFragment.mOfficials.clear();
				thisFragment.mOfficials.addAll(userOfficials);
				thisFragment.mergeChats();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		Log.d(TAG, ">>>>>>>> onPause:" + TAG);
		mBradera.finish();
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.d(TAG, ">>>>>>>> onResume:" + TAG);

		// If the service is already running, data is fetched here. Otherwise the fetch waits for
		// onBraderaStarted.
		mBradera.start();

		if (mBradera.isBraderaStarted()) {
			mHasNewUpdate = true;
			getAllData();
		}
		applyTheme();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d(TAG, ">>>>>>>> onDestroy:" + TAG);
		mFriendsSearchHelper = null;
		mBradera.destroy();
	}

	@Override
	public void onBraderaStarted() {
		Log.d(TAG, ">>>>>>>> onBraderaStarted:" + TAG);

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
		Log.d(TAG, "onSignalEvent : " + Signal.values()[signal.ordinal()]);
		return false;
	}

	/**
	 * New messages, delivery updates and a friend's new name or status refresh the list. Typing
	 * only marks the row of that friend.
	 */
	@Override
	public boolean onSignalEventNewMessage(Signal signal, User user, int numUnread, String type) {
		Log.d(TAG, "onSignalEventNewMessage: " + signal);
		switch (signal) {
		case CHAT_MESSAGE:
		case CHAT_DELIVERY_UPDATE:
		case FRIEND_PROFILE_UPDATE:
		case FRIEND_PROFILE_UPDATE_MAINVIEW:
			mHasNewUpdate = true;
			if (mFriendsSearchHelper == null) {
				getAllData();
			}
			return true;

		case CHAT_TYPING:
			for (User friend : mFriends) {
				if (friend.getId().equals(user.getId())) {
					friend.setIsTyping(user.isTyping());
					mAdapter.notifyDataSetChanged();
					return true;
				}
			}
			break;

		default:
			break;
		}
		return false;
	}

	public void applyTheme() {
		if (getActivity() instanceof AlbusMainActivity) {
			AlbusMainActivity activity = (AlbusMainActivity) getActivity();
			activity.applyListView(getListView());
		}
	}
}

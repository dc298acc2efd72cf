package com.dornebex.fragment;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornebex.activity.AlbusMainActivity;
import com.dornebex.adapter.HomePagerAdapter;
import com.dornebex.util.AlbusModelObject;
import com.bradera.service.CatfishService;
import com.bradera.setting.CatfishPreferences;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

/**
 * Body of the main screen: the three home pages (0 updates, 1 chats, 2 groups) in a ViewPager
 * under their tabs, one floating action button per page, and the toolbar that hides while a page
 * scrolls down and comes back when it scrolls up.
 */
public class HomeFragment extends Fragment {
	private static final String TAG = HomeFragment.class.getSimpleName();

	private ViewPager mViewPager = null;
	private TabLayout mTabLayout = null;
	private HomePagerAdapter mPagerAdapter = null;

	private FloatingActionButton mFabUpdates = null;
	private FloatingActionButton mFabChats = null;
	private FloatingActionButton mFabGroups = null;

	/**
	 * One listener per page, registered by the page itself once its view exists.
	 */
	private OnTabSwitch[] mOnTabSwitch = new OnTabSwitch[3];

	/**
	 * Badge counts per page. The updates page only tells whether there is something new (1) or
	 * not (0).
	 */
	private int[] mNotif = new int[3];

	private ScrollHandle mScrollHandle = new ScrollHandle();

	// title shown again when the multiple-select mode ends
	private CharSequence mTitle = null;

	/**
	 * Implemented by each home page. realignToolbar runs when the page becomes current, and
	 * onClickPageTab when the tab of the page already shown is tapped again.
	 */
	public interface OnTabSwitch {
		public void realignToolbar();

		public void onClickPageTab();
	}

	public static HomeFragment newInstance() {
		HomeFragment fragment = new HomeFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, ">>>>>>>> onCreate:" + TAG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, ">>>>>>>> onCreateView:" + TAG);
		View view = inflater.inflate(R.layout.fragment_home, container, false);

		if (Utils.hasKitKat()) {
			view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		} else if (Utils.hasJellyBeanMR1()) {
			view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}

		mViewPager = (ViewPager) view.findViewById(R.id.vp_home);
		mTabLayout = (TabLayout) view.findViewById(R.id.tl_home);
		mFabUpdates = (FloatingActionButton) view.findViewById(R.id.fab_updates);
		mFabChats = (FloatingActionButton) view.findViewById(R.id.fab_chats);
		mFabGroups = (FloatingActionButton) view.findViewById(R.id.fab_groups);

		// The pages are children of this fragment. A limit of 2 keeps all three alive, so each
		// has registered its search, tab and multiple-delete listeners before it is shown.
		mPagerAdapter = new HomePagerAdapter(getChildFragmentManager(), getActivity());
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOffscreenPageLimit(2);

		mTabLayout.setupWithViewPager(mViewPager);
		for (int i = 0; i < mPagerAdapter.getCount(); i++) {
			mTabLayout.getTabAt(i).setCustomView(mPagerAdapter.getTabView(i, mNotif[i]));
		}

		int page = getStartPage();
		mViewPager.setCurrentItem(page, false);
		onHomePageSelected(page);

		initListener();

		return view;
	}

	/**
	 * The "page" extra of the launching intent wins (the group notification opens page 2), then
	 * the page stored under "page_home", then the chats page.
	 */
	private int getStartPage() {
		int page = 1;
		CatfishPreferences pref = CatfishService.getCatfishPreferences();
		if (pref != null) {
			page = pref.getInt(AlbusModelObject.PAGE_HOME, 1);
		}
		return getActivity().getIntent().getIntExtra("page", page);
	}

	private void initListener() {
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				onHomePageSelected(position);
			}
		});

		mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				int pos = tab.getPosition();
				if (mOnTabSwitch[pos] != null) {
					mOnTabSwitch[pos].onClickPageTab();
				}
			}
		});

		View.OnClickListener fabListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AlbusMainActivity) getActivity()).onFABEvent(mViewPager.getCurrentItem());
			}
		};
		mFabUpdates.setOnClickListener(fabListener);
		mFabChats.setOnClickListener(fabListener);
		mFabGroups.setOnClickListener(fabListener);

		((AlbusMainActivity) getActivity()).setOnMultipleDeleteHomeViewEvent(
				new AlbusMainActivity.OnMultipleDeleteHomeViewEvent() {

			@Override
			public void onEnterMultipleDelete() {
				// The multiple-select menu is in the toolbar, so the toolbar must show.
				mScrollHandle.forceShowToolbar();
				ActionBar actionBar = getSupportActionBar();
				mTitle = actionBar.getTitle();
				actionBar.setDisplayHomeAsUpEnabled(true);
				showFab(-1);
			}

			@Override
			public void onSelectItem(int count, int page) {
				// Select-all of the chats reports its count after it may have left the mode.
				if (((AlbusMainActivity) getActivity()).isMultiDeleteMode()) {
					getSupportActionBar().setTitle(String.valueOf(count));
				}
			}

			@Override
			public void onExitMultipleDelete() {
				ActionBar actionBar = getSupportActionBar();
				actionBar.setDisplayHomeAsUpEnabled(false);
				actionBar.setTitle(mTitle);
				showFab(mViewPager.getCurrentItem());
			}
		});
	}

	private void onHomePageSelected(int page) {
		Log.d(TAG, "onHomePageSelected:" + page);
		AlbusMainActivity activity = (AlbusMainActivity) getActivity();

		// Search and multiple select belong to the page they started on, so both end before the
		// activity moves to the new page.
		activity.collapseActionMenuSearch();
		if (activity.isMultiDeleteMode()) {
			activity.exitMultipleDelete();
		}
		activity.onPageSelected(page);
		mPagerAdapter.setCurrentPage(page);

		showFab(page);

		// Opening the updates page is what clears its badge.
		if (page == 0 && mNotif[0] > 0) {
			mNotif[0] = 0;
			refreshTab(0);
		}

		if (mOnTabSwitch[page] != null) {
			mOnTabSwitch[page].realignToolbar();
		}
	}

	/**
	 * Shows the button of the given page only; -1 hides all three.
	 */
	private void showFab(int page) {
		mFabUpdates.setVisibility(page == 0 ? View.VISIBLE : View.GONE);
		mFabChats.setVisibility(page == 1 ? View.VISIBLE : View.GONE);
		mFabGroups.setVisibility(page == 2 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Rebuilds the tab view of one page with its current count. The old view is removed first, and
	 * the new one takes the tab's selected state, which drives its icon.
	 */
	private void refreshTab(int pos) {
		TabLayout.Tab tab = mTabLayout.getTabAt(pos);
		tab.setCustomView(null);
		View tabView = mPagerAdapter.getTabView(pos, mNotif[pos]);
		tab.setCustomView(tabView);
		tabView.setSelected(tab.isSelected());
		applyTabTheme();
	}

	private ActionBar getSupportActionBar() {
		return ((AlbusMainActivity) getActivity()).getSupportActionBar();
	}

	public void setOnTabSwitch(int page, OnTabSwitch onTabSwitch) {
		mOnTabSwitch[page] = onTabSwitch;
	}

	public ScrollHandle getScrollHandle() {
		return mScrollHandle;
	}

	public void refreshAllFriendsPhoto(String pin) {
		mPagerAdapter.refreshAllFriendsPhoto(pin);
	}

	/**
	 * Stores the page shown, so the main screen opens on it again.
	 */
	public void setCurrentPagePref() {
		CatfishPreferences pref = CatfishService.getCatfishPreferences();
		if (pref != null) {
			pref.edit().putInt(AlbusModelObject.PAGE_HOME, mViewPager.getCurrentItem()).commit();
		}
	}

	public void applyTheme() {
		AlbusMainActivity activity = (AlbusMainActivity) getActivity();
		activity.applyTabLayout(mTabLayout);
		activity.applyViewPager(mViewPager);
		activity.applyFloatingActionButton(mFabUpdates, mFabChats, mFabGroups);
		applyTabTheme();
	}

	private void applyTabTheme() {
		ImageView[] icons = new ImageView[3];
		TextView[] counts = new TextView[3];
		for (int i = 0; i < 3; i++) {
			View tabView = mTabLayout.getTabAt(i).getCustomView();
			icons[i] = (ImageView) tabView.findViewById(R.id.iv_tab_image);
			counts[i] = (TextView) tabView.findViewById(R.id.tv_unread_count);
		}
		AlbusMainActivity activity = (AlbusMainActivity) getActivity();
		activity.applyTabItemsLayout(icons[0], icons[1], icons[2]);
		activity.applyTabNotificationsLayout(counts[0], counts[1], counts[2]);
	}

	/**
	 * Unread 1:1 messages over all chats.
	 */
	public void changeChatNotif(int count) {
		mNotif[1] = count;
		refreshTab(1);
	}

	/**
	 * Unread group messages over all groups.
	 */
	public void changeGroupNotif(int count) {
		mNotif[2] = count;
		refreshTab(2);
	}

	/**
	 * A newer batch of updates arrived. The badge stays until the updates page is opened, and is
	 * not raised while that page is shown.
	 */
	public void changeUpdateNotif() {
		if (mViewPager.getCurrentItem() != 0) {
			mNotif[0] = 1;
			refreshTab(0);
		}
	}

	public void sendLike(int isLike, long statusSeq, String id, int pos) {
		mPagerAdapter.getFragmentUpdate().sendLike(isLike, statusSeq, id, pos);
	}

	/**
	 * Hides the toolbar while a page scrolls down and shows it again when the page scrolls up or
	 * reaches its first row. The pages forward their RecyclerView or ListView scroll events here.
	 */
	public class ScrollHandle {
		// pixels scrolled one way before the toolbar follows
		private static final int HIDE_THRESHOLD = 20;
		private int mScrolledDistance = 0;
		private boolean mToolbarVisible = true;

		/**
		 * newState uses the RecyclerView values, which AbsListView shares (0 idle, 1 dragging, 2
		 * settling or flinging). Each new drag measures its own distance.
		 */
		public void onScrollStateChanged(int newState) {
			if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
				mScrolledDistance = 0;
			}
		}

		public void onScrolled(int dx, int dy, int firstVisible) {
			// At the first row, or in an empty list (-1), the toolbar always shows.
			if (firstVisible <= 0) {
				if (!mToolbarVisible) {
					showToolbar();
				}
				mScrolledDistance = 0;
				return;
			}

			// Only movement away from the toolbar's current state counts.
			if ((mToolbarVisible && dy > 0) || (!mToolbarVisible && dy < 0)) {
				mScrolledDistance += dy;
			}

			if (mToolbarVisible && mScrolledDistance > HIDE_THRESHOLD) {
				hideToolbar();
			} else if (!mToolbarVisible && mScrolledDistance < -HIDE_THRESHOLD) {
				showToolbar();
			}
		}

		public void forceShowToolbar() {
			showToolbar();
		}

		private void showToolbar() {
			getSupportActionBar().show();
			mToolbarVisible = true;
			mScrolledDistance = 0;
		}

		private void hideToolbar() {
			// The multiple-select menu lives in the toolbar, so it stays while that mode is on.
			if (((AlbusMainActivity) getActivity()).isMultiDeleteMode()) {
				return;
			}
			getSupportActionBar().hide();
			mToolbarVisible = false;
			mScrolledDistance = 0;
		}
	}
}

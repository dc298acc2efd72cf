/*
 * Shows the current user's groups in a multi-select list so several can be acted on at once.
 * onResume starts mBradera, and once it is running getAllData asks it for the groups. FetchGroupCB
 * then refills mGroups, refreshes the adapter, pre-checks the position passed to newInstance and
 * toggles the empty-state panel. Checking rows in the modal action mode updates both the adapter's
 * selection and mSelectedGroup, and setSelectState then decides whether the drop or the delete
 * item shows. The action items pack the selected ids into a Bundle and open dialog 2. The views
 * from onCreateView must exist before onActivityCreated and before the fetch result arrives,
 * because both use them.
 */
package com.dornebex.fragment;

import android.annotation.SuppressLint;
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

import com.dornebex.adapter.GroupListAdapter;
import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.DialogUI;
import com.dornebex.media.GroupPhotoLoader;
import com.dornebex.media.ImageCache;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.model.Group;
import com.bradera.signal.Signal;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements IBradera so mBradera can report when its service starts or stops and can deliver
 * signals to this fragment.
 */
public class MultipleDeleteGroupFragment extends ListFragment implements IBradera {
	private static final String TAG = "MultipleDeleteGroupFragment";
	private LinearLayout mLlDfView = null;
	private LinearLayout mLlDfChat = null;
	private LinearLayout mLlDfGroup = null;

	private ActionMode mMode = null;

	private Bradera mBradera = null;

	private GroupListAdapter mAdapter = null;

	/**
	 * Maps a list position to the adapter's id string for that row. It is created in
	 * onActivityCreated and stays null before then.
	 */
	private Map<Integer, String> mSelectedGroup = null;

	private List<Group> mGroups = new ArrayList<Group>();

	/**
	 * Holds the position to pre-check once the groups arrive, and -1 means none. newInstance sets
	 * it from the bundle's "id", and Bundle.getInt returns 0 for a missing key, so an empty bundle
	 * pre-checks the first row.
	 */
	private int mSelected = -1;
	private int mCountSelected = 0;

	private MenuItem mDropItem = null;
	private MenuItem mAllItem = null;
	private MenuItem mClearItem = null;
	private MenuItem mDeleteItem = null;

	private GroupPhotoLoader mGroupPhotoLoader = null;

	private int mSelectState = -1;

	/**
	 * Needs a non-null bundle, because it reads from it at once.
	 */
	public static MultipleDeleteGroupFragment newInstance(Bundle data) {
		MultipleDeleteGroupFragment fragment = new MultipleDeleteGroupFragment();

		fragment.mSelected = data.getInt("id");

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mBradera = new Bradera(getActivity(), this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mGroupPhotoLoader = new GroupPhotoLoader(getActivity());
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams("");
		// Gives the in-memory photo cache one eighth of the maximum heap, and with disk caching
		// off, photos live only in memory.
		cacheParams.memCacheSize = Utils.getMaxMemory() / 8;
		cacheParams.diskCacheEnabled = false;
		mGroupPhotoLoader.setImageCache(ImageCache.findOrCreateCache(
				getActivity(), cacheParams));

		mAdapter = new GroupListAdapter(getActivity(), mGroups,
				mGroupPhotoLoader, R.layout.item_chat_group,
				100);

		setListAdapter(mAdapter);

		// firstchoice installs the listeners that drive the action mode, and it runs only while
		// the list is in modal multi-choice mode.
		getListView().setChoiceMode(android.widget.AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		
		if(getListView().getChoiceMode() == android.widget.AbsListView.CHOICE_MODE_MULTIPLE_MODAL)
			firstchoice();
		
		mSelectedGroup = new HashMap<Integer, String>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chat_group, container,
				false);

		// On KitKat and later the layout follows the locale's direction, while from JellyBean MR1
		// up to KitKat it is forced left-to-right. Older versions skip this, since
		// setLayoutDirection does not exist there.
		if (Utils.hasKitKat())
			view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		else if (Utils.hasJellyBeanMR1())
			view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

		mLlDfView = (LinearLayout) view.findViewById(R.id.ll_df_content);
		mLlDfChat = (LinearLayout) view.findViewById(R.id.ll_df_chat);
		mLlDfGroup = (LinearLayout) view.findViewById(R.id.ll_df_group);
		
		View v = view.findViewById(R.id.view_shadow);
		
		v.setVisibility(View.VISIBLE);

		return view;
	}

	@SuppressLint("NewApi")
	private void firstchoice(){
		
		getListView().setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
			// Shadows the fragment's own mCountSelected, and every handler in this listener reads
			// and writes this copy.
			private int mCountSelected = 0;

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				// Returning false tells the framework that the menu was left unchanged.
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				// Leaving the action mode, by back or the done button, also closes the host
				// activity.
				getActivity().finish();
			}

			@SuppressWarnings("deprecation")
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				// The menu items are kept in fields so setSelectState can show or hide them later.
				getActivity().getMenuInflater().inflate(
						R.menu.actionbar_multiple_select, menu);

				mAllItem = menu.findItem(R.id.pick_allgroup);
				mAllItem.setVisible(true);

				mDropItem = menu.findItem(R.id.multi_item_drop_group);
				mDropItem.setVisible(true);

				mClearItem = menu.findItem(R.id.multi_item_clear);
				mClearItem.setVisible(true);

				mDeleteItem = menu.findItem(R.id.multi_item_delete);
				mDeleteItem.setVisible(true);

				return true;
			}

			@SuppressWarnings("deprecation")
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				mMode = mode;
				Bundle bundle;
				DialogUI dui;

				switch (item.getItemId()) {
				case android.R.id.home:
					mode.finish();
					getActivity().finish();
					break;

				case R.id.pick_allgroup:
					ListView chatLV = getListView();

					// Works as a toggle. For example, with 5 rows and 3 checked, every row gets
					// checked, and a second press with 5 of 5 checked unchecks them all. Each
					// setItemChecked call fires onItemCheckedStateChanged, which keeps the count
					// and the map current.
					if (mCountSelected < mAdapter.getCount()) {
						for (int i = 0; i < mAdapter.getCount(); i++) {
							chatLV.setItemChecked(i, true);
						}
					} else {
						for (int i = 0; i < mAdapter.getCount(); i++) {
							chatLV.setItemChecked(i, false);
						}
					}
					break;
				// Drop and delete share one path, and setSelectState shows at most one of them.
				// The dialog receives the count and mSelectState as "type".
				case R.id.multi_item_drop_group:
				case R.id.multi_item_delete:
					bundle = new Bundle();
					bundle.putInt("dialog", 2);
					bundle.putInt("value", mCountSelected);
					bundle.putInt("type", mSelectState);

					// Each id is followed by "_", so ids X and Y give "X_Y_". The order follows
					// HashMap iteration, not list order.
					String listGroup = "";
					for (Map.Entry<Integer, String> entry : mSelectedGroup
							.entrySet()) {
						String value = entry.getValue();
						listGroup += value + "_";
					}

					if (mSelectState == 0)
						Log.d(TAG, "SELECT_ONLY_MINE:" + listGroup);
					else
						Log.d(TAG, "SELECT_ONLY_OTHER:" + listGroup);

					bundle.putString("selected_friendid", listGroup);

					dui = new DialogUI();
					AlbusDialog.showDialog(2,
							dui.getDialogInterface(), getActivity(), bundle,
							getActivity().getSupportFragmentManager());
					break;
				case R.id.multi_item_clear:
					bundle = new Bundle();
					bundle.putInt("dialog", 2);
					bundle.putInt("value", mCountSelected);
					// Clear always sends type -1, whatever the owners of the selected groups are.
					bundle.putInt("type", -1);

					String listUser = "";
					for (Map.Entry<Integer, String> entry : mSelectedGroup
							.entrySet()) {
						String value = entry.getValue();
						listUser += value + "_";
					}

					bundle.putString("selected_friendid", listUser);

					dui = new DialogUI();
					AlbusDialog.showDialog(2,
							dui.getDialogInterface(), getActivity(), bundle,
							getActivity().getSupportFragmentManager());
					break;
				}

				return true;
			}

			@Override
			public void onItemCheckedStateChanged(ActionMode mode,
					int position, long id, boolean checked) {
				Log.d(TAG, "position = " + position + " id = " + id
						+ " isChecked = " + checked);

				// The count comes from the list view itself, so it is correct even before the map
				// is updated below.
				mCountSelected = getListView().getCheckedItemCount();

				if (checked) {
					mAdapter.setNewSelection(position, checked);
					Log.v("checked", position + " checked");

					// Keys are positions, so unchecking a row removes exactly the entry that
					// checking it added.
					mSelectedGroup.put(position, mAdapter.getId(position));
				} else {
					mAdapter.removeSelection(position);
					Log.v("checked", position + " unchecked");

					mSelectedGroup.remove(position);
				}

				// Visibility of drop and delete is recomputed after every change, so the action
				// items always reflect the whole current selection.
				setSelectState();

				mode.setTitle("" + mCountSelected);
			}
		});
		
		// A tap flips the row's checked state, and in modal mode the first check also starts the
		// action mode.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				getListView().setItemChecked(position,
						!mAdapter.isPositionChecked(position));
			}
		});
		
	}
	
	/**
	 * This is the empty-state panel; when it shows, the chat hint is hidden and the group hint is
	 * shown.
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

	/**
	 * Relies on mMode, which is set only inside onActionItemClicked, so an action item must have
	 * been pressed before this is called.
	 */
	public void deleteSelectedGroup() {
		mAdapter.deleteSelection();
		mMode.finish();
		getActivity().finish();
	}

	// Select state: -1 nothing selected, 0 only own groups, 1 only other
	// users' groups, 2 a mix of both.
	private void setSelectState() {
		// Starting at -1 means an empty map ends as "nothing selected". For example, an own group
		// followed by another user's group goes -1 to 0 to 2 and hides both items.
		mSelectState = -1;
		for (Map.Entry<Integer, String> entry : mSelectedGroup.entrySet()) {
			String value = entry.getValue();
			Log.d(TAG, "Group to check:" + value);

			// The text before the first ":" is compared with the current user's id.
			String id = value.split(":")[0];
			if (id.equals(mBradera.getUser().getId())) {
				if (mSelectState == -1
						|| mSelectState == 0) {
					mSelectState = 0;
					mDropItem.setVisible(false);
					mDeleteItem.setVisible(true);
				} else {
					mSelectState = 2;
					mDropItem.setVisible(false);
					mDeleteItem.setVisible(false);
				}
			} else {
				if (mSelectState == -1
						|| mSelectState == 1) {
					mSelectState = 1;
					mDropItem.setVisible(true);
					mDeleteItem.setVisible(false);
				} else {
					mSelectState = 2;
					mDropItem.setVisible(false);
					mDeleteItem.setVisible(false);
				}
			}

		}
		Log.d(TAG, "Show:" + mSelectState);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with mBradera.start in onResume, so the service runs only while the fragment is
		// visible.
		mBradera.finish();
		Log.d(TAG, "onStop");
	}

	@Override
	public void onResume() {
		super.onResume();
		mBradera.start();
		Log.d(TAG, "onResume");

		// When the service is not started yet, onBraderaStarted triggers the fetch instead.
		if (mBradera.isBraderaStarted())
			getAllData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mBradera.destroy();
		Log.d(TAG, "onDestroy");
	}

	/**
	 * Holds the fragment only weakly, so a pending fetch does not keep it alive, and onData drops
	 * the result if the fragment is already gone.
	 */
	public static class FetchGroupCB implements Callback.UserFetchGroupsCallback {
		private WeakReference<MultipleDeleteGroupFragment> mThisFragmentRef;

		public FetchGroupCB(MultipleDeleteGroupFragment thisFragment) {
			mThisFragmentRef = new WeakReference<MultipleDeleteGroupFragment>(
					thisFragment);
		}

		@Override
		public void onSuccess() {

		}

		@Override
		public void onError() {

		}

		@Override
		public void onData(List<Group> groups) {
			MultipleDeleteGroupFragment thisFragment = mThisFragmentRef.get();

			if (thisFragment == null) {
				Log.d(TAG, "FetchGroupCB weak Ref is null");
				return;
			}

			// The list is cleared and refilled in place, because the adapter was built on this
			// same mGroups list.
			thisFragment.mGroups.clear();
			if (groups.size() > 0) {
				thisFragment.setDfView(false);
				for (Group group : groups) {
					thisFragment.mGroups.add(group);
				}
			}
			thisFragment.mAdapter.notifyDataSetChanged();

			// The bounds check uses the new list. For example, mSelected 2 with 5 groups checks
			// and scrolls to the third row, while 5 or -1 is skipped.
			if (thisFragment.mSelected >= 0
					&& thisFragment.mSelected < groups.size()) {
				thisFragment.getListView().setItemChecked(thisFragment.mSelected,
						true);
				thisFragment.getListView().setSelection(thisFragment.mSelected);

				thisFragment.mSelectedGroup.put(thisFragment.mSelected,
						groups.get(thisFragment.mSelected).getGroupID());
			}

			// An empty result shows the empty-state panel instead of the list.
			if (thisFragment.mGroups.size() > 0)
				thisFragment.setDfView(false);
			else
				thisFragment.setDfView(true);
		}
	}

	/**
	 * Every call issues a new fetch. It runs from onResume when the service is already started, or
	 * else from onBraderaStarted.
	 */
	public void getAllData() {
		mBradera.userFetchGroups(new FetchGroupCB(this));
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
		// Returning false reports the signal as not handled here.
		return false;
	}
}

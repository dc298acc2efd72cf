/*
 * Shows two "out of date" settings, one for chats and one for groups, plus a clear-all action for
 * group conversations. Each setting is an int in the default SharedPreferences that holds a
 * 1-based position in the list_ood string array. onCreateView reads both values, onActivityCreated
 * shows the matching entries, and a list dialog writes a new choice back. Clear-all opens an
 * AlbusDialog confirmation whose action fetches the user's groups through Bradera and clears each
 * group's conference messages; only the last group's callback can show a toast.
 */
package com.dornebex.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.AlbusDialogInterface;
import com.dornebex.util.AlbusUtils;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.model.Group;
import com.bradera.signal.Signal;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class SettingChatGroupFragment extends Fragment implements
View.OnClickListener, IBradera {

	private LinearLayout mLlChatOutOfDate;
	private LinearLayout mLlGroupOutOfDate;
	private LinearLayout mLlClearGroupConv;
	private TextView mTvChatOutOfDate;
	private TextView mTvGroupOutOfDate;
	private List<String> mChatOodList;
	private List<String> mGroupOodList;
	/**
	 * Keys for the stored 1-based choices; the stored value minus one indexes the list_ood array.
	 */
	private static final String CHAT_OUT_OF_DATE = "dataOutOfDate";
	private static final String GROUP_OUT_OF_DATE = "poolDataOutOfDate";
	private SharedPreferences mPref;
	/**
	 * Stored positions, 1-based, where the default 1 means the first list entry.
	 */
	private int chat_ood, group_ood;
	private Bradera mBradera = null;

	public static SettingChatGroupFragment newInstance() {
		SettingChatGroupFragment setting = new SettingChatGroupFragment();
		return setting;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBradera = new Bradera(getActivity(), this);

	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting_chatgroup,
				container, false);

		if (Utils.hasKitKat()) {
			view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		} else if (Utils.hasJellyBeanMR1()) {
			view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}

		mLlChatOutOfDate = (LinearLayout) view.findViewById(R.id.ll_chat_ood);
		mTvChatOutOfDate = (TextView) view.findViewById(R.id.tv_chat_ood);
		mLlGroupOutOfDate = (LinearLayout) view.findViewById(R.id.ll_group_ood);
		mTvGroupOutOfDate = (TextView) view.findViewById(R.id.tv_group_ood);

		mLlClearGroupConv = (LinearLayout) view.findViewById(R.id.ll_clear_all);

		mLlChatOutOfDate.setOnClickListener(this);
		mLlGroupOutOfDate.setOnClickListener(this);
		mLlClearGroupConv.setOnClickListener(this);

		mPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// Preset to 1 before the read so that, if the key holds a non-int value and getInt throws
		// ClassCastException, the entry is removed and the default is kept.
		chat_ood = 1;
		try {
			chat_ood = mPref.getInt(CHAT_OUT_OF_DATE, 1); // default
		} catch (ClassCastException e) {
			mPref.edit().remove(CHAT_OUT_OF_DATE).commit();
		}

		group_ood = 1;
		try {
			group_ood = mPref.getInt(GROUP_OUT_OF_DATE, 1); // default
		} catch (ClassCastException e) {
			mPref.edit().remove(GROUP_OUT_OF_DATE).commit();
		}

		return view;
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Both lists load the same array, so the chat and group choosers offer identical entries.
		mChatOodList = Arrays.asList(getActivity().getResources().getStringArray(
						R.array.list_ood));

		mGroupOodList = Arrays.asList(getActivity().getResources().getStringArray(
						R.array.list_ood));

		// Example: a stored value of 3 shows the third array entry, at index 2.
		mTvChatOutOfDate.setText(""
				+ mChatOodList.get(chat_ood - 1));
		mTvGroupOutOfDate.setText(""
				+ mGroupOodList.get(group_ood - 1));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_chat_ood:
			showDialogChooserChatOutOfDate();
			break;
		case R.id.ll_group_ood:
			showDialogChooserGroupOutOfDate();
			break;
		case R.id.ll_clear_all:
			Bundle bundle = new Bundle();
			// 19 is passed both as the dialog id and in the bundle; SettingChatGroupDialog's
			// callbacks fill in the dialog's views.
			bundle.putInt("dialog", 19);

			AlbusDialog.showDialog(19,
					new SettingChatGroupDialog(), getActivity(), bundle,
					getActivity().getSupportFragmentManager());
			break;
		}
	}

	/**
	 * Builds a plain Dialog that lists mChatOodList; tapping row n saves n+1, so the stored value
	 * keeps matching the get(chat_ood - 1) lookup. For example, the first row stores 1.
	 */
	private void showDialogChooserChatOutOfDate() {
		final Dialog dialog = new Dialog(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_list_chat_outofdate, null);
		final TextView title = (TextView) view.findViewById(R.id.tv_title);
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.item_list_dialog);
		arrayAdapter.addAll(mChatOodList);
		ListView lv = (ListView) view.findViewById(R.id.listview);
		lv.setAdapter(arrayAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				String strName = arrayAdapter.getItem(position);
				mTvChatOutOfDate.setText(strName);
				mPref.edit().putInt(CHAT_OUT_OF_DATE, position + 1).commit();
				dialog.dismiss();
			}
		});
		title.setText(getActivity().getString(R.string.chat_out_of_date));
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Same as the chat chooser, but it shows and writes the group setting under GROUP_OUT_OF_DATE.
	 */
	private void showDialogChooserGroupOutOfDate() {
		final Dialog dialog = new Dialog(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_list_chat_outofdate, null);
		final TextView title = (TextView) view.findViewById(R.id.tv_title);
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.item_list_dialog);
		arrayAdapter.addAll(mGroupOodList);
		ListView lv = (ListView) view.findViewById(R.id.listview);
		lv.setAdapter(arrayAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				String strName = arrayAdapter.getItem(position);
				mTvGroupOutOfDate.setText(strName);
				mPref.edit().putInt(GROUP_OUT_OF_DATE, position + 1).commit();
				dialog.dismiss();
			}
		});
		title.setText(getActivity().getString(R.string.group_out_of_date));
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Sends one clear request per group; isLast only tells the callback whether to show the
	 * completion toast.
	 */
	private void deleteGroupConv (Group group, boolean isLast) {
		mBradera.groupClearConferenceMessages(group.getGroupID(), new deleteGroupChatCB(this, isLast));
	}

	@Override
	public void onBraderaStarted() {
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
	 * Static, with a weak reference, so the fetch does not hold the fragment; if the fragment is
	 * gone when data arrives, no clearing starts.
	 */
	private static class FetchGroupsCB implements Callback.UserFetchGroupsCallback {
		private WeakReference<SettingChatGroupFragment> mThisFragmentRef;

		public FetchGroupsCB(SettingChatGroupFragment thisFragment) {
			mThisFragmentRef = new WeakReference<SettingChatGroupFragment>(thisFragment);
		}

		@Override
		public void onSuccess() {
		}

		@Override
		public void onError() {
		}

		@Override
		public void onData(final List<Group> groups) {
			SettingChatGroupFragment thisFragment = mThisFragmentRef.get();
			if(thisFragment != null) {
				// Only the final index is flagged, so the toast depends on the last group's
				// request succeeding regardless of the others; an empty list sends no requests and
				// shows no toast.
				for (int i = 0; i < groups.size(); i++) {
					if (i == groups.size() - 1) {
						thisFragment.deleteGroupConv(groups.get(i), true);
					}
					else {
						thisFragment.deleteGroupConv(groups.get(i), false);
					}
				}
			}
		}

	}

	/**
	 * Inner, non-static class so its action button can reach the fragment's mBradera; it fills in
	 * the confirmation dialog built by AlbusDialog.
	 */
	private class SettingChatGroupDialog implements
			AlbusDialogInterface {

		@Override
		public void onShowDialog(int id, DialogFragment dialog, View view,
				Bundle bundle) {
		}

		@Override
		public void onCreateDialog(int id, final DialogFragment dialog,
				View view, Bundle bundle, Context context) {
			String alertMsgString = "";
			String titleString = "";
			TextView mTvTitle = (TextView) view.findViewById(R.id.tv_title);
			TextView mTvAlert = (TextView) view.findViewById(R.id.tv_notif);
			TextView mTvName = (TextView) view.findViewById(R.id.tv_name);
			Button mBtnCancel = (Button) view.findViewById(R.id.btn_cancel);
			Button mBtnAction = (Button) view.findViewById(R.id.btn_action);

			alertMsgString = context.getResources().getString(
					R.string.delete_allgroup_chat_notif);
			// The [count] placeholder is replaced with nothing, and an English locale gets a
			// question mark appended to the title.
			titleString = context.getResources()
					.getString(R.string.delete_group_chat).replace("[count]", "");

			if (AlbusUtils.isLocale("en")) {
				titleString = titleString + "?";
			}
			mTvAlert.setText(alertMsgString);
			mTvTitle.setText(titleString);
			mTvTitle.setVisibility(View.VISIBLE);

			mBtnCancel.setText(context.getResources().getString(R.string.btn_cancel));
			mBtnAction.setText(context.getResources().getString(R.string.btn_clear));

			mBtnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			mBtnAction.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing starts from a fresh group fetch, and the dialog is dismissed right
					// after the fetch is requested.
					mBradera.userFetchGroups(new FetchGroupsCB(SettingChatGroupFragment.this));
					dialog.dismiss();
				}
			});

		}

		@Override
		public void onDismissDialog(int id, DialogFragment dialog, View view,
				Bundle bundle) {
		}

		@Override
		public void onCancelDialog(int id, DialogInterface dialog,
				Context context) {
		}
	}

	/**
	 * Per-group clear callback: failures are ignored, and a success shows the toast only when this
	 * was the last group in the list.
	 */
	private static class deleteGroupChatCB implements Callback {
		private WeakReference<SettingChatGroupFragment> mThisFragmentRef;
		private boolean mIsLast = false;

		public deleteGroupChatCB(SettingChatGroupFragment thisFragment, boolean isLast) {
			mThisFragmentRef = new WeakReference<SettingChatGroupFragment>(thisFragment);
			mIsLast = isLast;
		}

		@Override
		public void onSuccess() {
			SettingChatGroupFragment thisFragment = mThisFragmentRef.get();
			if(thisFragment != null) {
				if(mIsLast) AlbusUtils.setToastView(thisFragment.getActivity(),
						thisFragment.getString(R.string.clear_all_group_chat));
			}
		}

		@Override
		public void onError() {
		}

	}
}

/*
 * Shows a settings screen of clickable rows and sends each tap either to another screen or to a
 * mail app. onCreateView inflates the layout, looks up each row, hides the cash row and registers
 * the fragment itself as the click listener of every row. onClick then switches on the tapped
 * view's id. Most rows start SettingsMenuActivity with an integer "page" extra, the about row
 * starts MenuActivity, and the feedback row builds a mailto intent from string resources.
 */
package com.dornebex.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dornebex.activity.MenuActivity;
import com.dornebex.activity.SettingsMenuActivity;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

public class SettingsFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "SettingsFragment";

	/**
	 * Row views are looked up in onCreateView and stay null until the view has been created; they
	 * are kept only so that each row can be given this fragment as its listener.
	 */
	private RelativeLayout mLlAccountSettting = null;
	private RelativeLayout mLlChatNotif = null;
	private RelativeLayout mLlEcash = null;
	private RelativeLayout mLlChatGroup = null;
	private RelativeLayout mLlUpdates = null;
	private RelativeLayout mLlBlackList = null;
	private RelativeLayout mLlAbout = null;
	private RelativeLayout mLlFeedback = null;

	public static SettingsFragment newInstance() {
		SettingsFragment setting = new SettingsFragment();
		return setting;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting, container, false);

		mLlAccountSettting = (RelativeLayout) view.findViewById(R.id.ll_account);
		mLlChatNotif = (RelativeLayout) view.findViewById(R.id.ll_chat_notification);
		mLlEcash = (RelativeLayout) view.findViewById(R.id.ll_cash);
		// The cash row is hidden but still gets a listener below, so its ll_cash case in onClick
		// runs only if the row is made visible again.
		mLlEcash.setVisibility(View.GONE);
		mLlChatGroup = (RelativeLayout) view.findViewById(R.id.ll_chat_group);
		mLlUpdates = (RelativeLayout) view.findViewById(R.id.ll_updates);
		mLlBlackList = (RelativeLayout) view.findViewById(R.id.ll_blacklist);
		mLlAbout = (RelativeLayout) view.findViewById(R.id.ll_about);
		mLlFeedback = (RelativeLayout) view.findViewById(R.id.ll_feedback);

		// Every row shares this one listener, so onClick tells the rows apart by view id; a tapped
		// view whose id has no case in the switch does nothing.
		mLlChatNotif.setOnClickListener(this);
		mLlAccountSettting.setOnClickListener(this);
		mLlEcash.setOnClickListener(this);
		mLlChatGroup.setOnClickListener(this);
		mLlUpdates.setOnClickListener(this);
		mLlBlackList.setOnClickListener(this);
		mLlAbout.setOnClickListener(this);
		mLlFeedback.setOnClickListener(this);

		return view;
	}

	/**
	 * Chooses the enabled or disabled plus icon for the given image from isChecked, so true shows
	 * ic_add_blue and false shows ic_add_blue_disable.
	 */
	private void changeSwitch(boolean isChecked, ImageView image) {
		if (isChecked) {
			image.setImageResource(R.drawable.ic_add_blue);
		} else {
			image.setImageResource(R.drawable.ic_add_blue_disable);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_account:
			Intent acc = new Intent(getActivity(), SettingsMenuActivity.class);
			// The started activity reads "page" to decide which screen to show; only the account
			// row also sends an "identity" extra.
			acc.putExtra("page", 13);
			acc.putExtra("identity", 8);
			startActivity(acc);
			break;

		case R.id.ll_cash:
			Intent cash = new Intent(getActivity(), SettingsMenuActivity.class);
			cash.putExtra("page", 44);
			startActivity(cash);
			break;

		case R.id.ll_chat_notification:
			Intent notif = new Intent(getActivity(), SettingsMenuActivity.class);
			notif.putExtra("page", 17);
			startActivity(notif);
			break;

		case R.id.ll_chat_group:
			Intent group = new Intent(getActivity(), SettingsMenuActivity.class);
			group.putExtra("page", 45);
			startActivity(group);
			break;

		case R.id.ll_updates:
			Intent updates = new Intent(getActivity(), SettingsMenuActivity.class);
			updates.putExtra("page", 0);
			startActivity(updates);
			break;

		case R.id.ll_blacklist:
			Intent blacklist = new Intent(getActivity(), SettingsMenuActivity.class);
			blacklist.putExtra("page", 21);
			startActivity(blacklist);
			break;

		case R.id.ll_about:
			// About goes to MenuActivity rather than SettingsMenuActivity, so its page value is
			// read by a different activity than the other rows.
			Intent about = new Intent(getActivity(), MenuActivity.class);
			about.putExtra("page", 46);
			startActivity(about);
			break;

		case R.id.ll_feedback:
			// The URI is built as mailto:<support address>?subject=<feedback subject> from
			// resources; ACTION_SENDTO with a mailto URI is matched only by apps that handle that
			// scheme, and the body goes in EXTRA_TEXT.
			final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getActivity().getString(R.string.support_email_address) + "?subject=" + getActivity().getString(R.string.feedback_subject)));
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.feedback_text));
			// With no app able to handle the mailto intent, startActivity throws
			// ActivityNotFoundException; catching it logs the case instead of letting the
			// exception end the tap handler.
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.e(TAG, "no activity to handle email intent");
			}
			break;

		}
	}
}

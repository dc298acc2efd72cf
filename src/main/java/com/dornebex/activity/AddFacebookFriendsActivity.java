/*
 * Hosts AddFacebookFriendsFragment and offers it two actions that go through a Bradera instance:
 * sending a friend request and blocking a user, each showing a toast on success. The IBradera
 * callbacks do nothing, and onSignalEvent returns false for every signal. mBradera is created in
 * onCreate, so both actions need the activity to have been created first.
 */
package com.dornebex.activity;

import android.app.ActivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;

import com.dornebex.fragment.AddFacebookFriendsFragment;
import com.dornebex.util.AlbusUtils;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.signal.Signal;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

/**
 * Activity : For Add Facebook Friends
 */

public class AddFacebookFriendsActivity extends ActionBarActivity implements IBradera {

	private static final String TAG = "AddFacebookFriends Activity";
	private Bradera mBradera = null;
	private Fragment mFragment = null;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This activity serves as both the context and the IBradera listener.
		mBradera = new Bradera(this, this);
		Log.d(TAG,"AddFacebookFriendsActivity");
		setContentView(R.layout.activity_sync_contact);

		// From Lollipop on, the task shows in the recents screen with the red colour and no label
		// or icon.
		if (Utils.hasLollipop()) {
			ActivityManager.TaskDescription ts = new ActivityManager.TaskDescription(null, null, getResources().getColor(R.color.red));
			setTaskDescription(ts);
		}

		// A new fragment is created on every onCreate, and replace swaps it into fl_view over any
		// fragment restored after recreation.
		mFragment = AddFacebookFriendsFragment.newInstance();

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fl_view, mFragment);
		ft.commit();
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
	 * Send a friend request to the given user.
	 */
	public void addFriend (String id) {

		// The success toast is the only feedback; a failed request is silently ignored.
		mBradera.userRequestAddFriend(id, new Callback() {
			@Override
			public void onSuccess() {
				AlbusUtils.setToastView(AddFacebookFriendsActivity.this, getString(R.string.df_pending_friend));

			}

			@Override
			public void onError() {

			}
		});

	}

	/**
	 * Add friend to black list
	 */
	public void blockPendingfriendFromFacebook(final String friendid, final String name, Long seq, int pos) {

		// In this call the name comes before friendid.
		mBradera.userBlockFriend(name, friendid,seq, new Callback() {
			@Override
			public void onSuccess() {

				Log.d(TAG, "added to black list = " +name );
				AlbusUtils.setToastView(AddFacebookFriendsActivity.this, getString(R.string.blacklist_alert));
			}

			@Override
			public void onError() {
				Log.d(TAG, "error");

			}
		});
	}

}

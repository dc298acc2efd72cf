/*
 * Hosts a multi-select list for deleting chats or groups, chosen by the "page" extra, and carries
 * out the deletions its fragment requests. Each delete method splits a joined id string and sends
 * one Bradera request per part. It then updates the fragment or closes the screen straight away,
 * without waiting for the callbacks. Chat ids are joined with ":" and group ids with "_".
 */
package com.dornebex.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dornebex.fragment.MultipleDeleteChatFragment;
import com.dornebex.fragment.MultipleDeleteGroupFragment;
import com.dornebex.util.AlbusUtils;
import com.bradera.base.Callback;
import com.bradera.base.Callback.OnGroupDeleted;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.signal.Signal;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.util.Locale;

public class MultipleDeleteActivity extends AppCompatActivity implements IBradera {

	
	private static final String TAG = "MultipleDeleteActivity";
	
	// values of the "page" extra
	private static final class page {
		/**
		 * A value of 1 shows the chat list and 2 shows the group list.
		 */
		static final int chat = 1;
		static final int group = 2;
	}
	
	private Bradera 			mBradera = null;
	private Intent 			mIntent = null;
	private ListFragment 	mFragment = null;
	
	/**
	 * Stays 0 until onCreate reads the extra, which yields -1 when the extra is absent.
	 */
	private int 			mPage = 0;
	
	private RelativeLayout mRlBackground;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_view);
		mBradera = new Bradera(this, this);
		
		if (Utils.hasKitKat()) 
			getResources().getConfiguration().setLayoutDirection(getResources().getConfiguration().locale);
		else if (Utils.hasJellyBeanMR1())
			getResources().getConfiguration().setLayoutDirection(Locale.ENGLISH);
		
		
		mRlBackground = (RelativeLayout) findViewById(R.id.rl_background);
		mRlBackground.setBackgroundColor(getResources().getColor(com.bradera.R.color.white));
		
		// From Lollipop, the recents entry gets a white colour, and the window draws the status
		// bar in black13 instead of making it translucent.
		if (Utils.hasLollipop()) {
			{
				// create ActivityManager.TaskDescription 
                ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription
                		(null, null, getResources().getColor(com.bradera.R.color.white));
                setTaskDescription(taskDesc);
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.black13));
			}
		}
		
		ActionBar bar = getSupportActionBar();
		// Enables the home button and sets the back arrow, mirrored for right-to-left layouts from
		// KitKat on.
		bar.setHomeButtonEnabled(true);
		// change home indicator when rtl/ltr
		Configuration config = getResources().getConfiguration();
		if(Utils.hasKitKat()){
			if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
				bar.setHomeAsUpIndicator(R.drawable.ic_back_light_reverse);
			else 
				bar.setHomeAsUpIndicator(R.drawable.ic_back_light);
		}else 
			bar.setHomeAsUpIndicator(R.drawable.ic_back_light);
		
		// mIntent is assigned on every creation, and getId reads from it.
		mIntent = getIntent();
		mPage = mIntent.getIntExtra("page", -1);
		
		if(savedInstanceState == null) {
			
			FragmentTransaction ft =  getSupportFragmentManager().beginTransaction();
			
			final Bundle data = new Bundle();
			
			if (mPage == page.chat) {
				// The fragment receives the "friendid" extra under the key "id", defaulting to -1.
				// getId instead reads an "id" extra from the intent.
				data.putInt("id", mIntent.getIntExtra("friendid", -1));
				mFragment = MultipleDeleteChatFragment.newInstance(data);
			}
			else if(mPage == page.group) {
				data.putInt("id", mIntent.getIntExtra("friendid", -1));
				mFragment = MultipleDeleteGroupFragment.newInstance(data);
			}
			
			ft.replace(R.id.fl_view, mFragment);
			ft.commit();
			
		} else {
			// After recreation the restored list fragment is reused, so the delete methods cast
			// the live instance.
			mFragment = (ListFragment) getSupportFragmentManager().findFragmentById(R.id.fl_view);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.actionbar_multiple_select, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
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
	 * Returns -1 when the launching intent has no "id" extra.
	 */
	public int getId(){ return mIntent.getIntExtra("id", -1); }
	
	public void deleteChatMessages(String id)
	{
		// An input of "a:b:c" sends three delete requests, for a, b and c; an input without ":"
		// sends one. The callbacks are empty, and deleteSelectedChat runs as soon as the requests
		// are sent.
		String[] data = id.split(":");
		
		for(int i=0; i< data.length; i++)
		{
			Log.d(TAG, "deleteChatMessages:" + data[i] );
			mBradera.chatDeleteConversation(data[i], new Callback() {
				
				@Override
				public void onSuccess() {
					
				}
				
				@Override
				public void onError() {
					
				}
			});
			
		}
		
		((MultipleDeleteChatFragment) mFragment).deleteSelectedChat();
		
	}
	
	public void deleteGroupConversation(String id)
	{
		// Splits on "_", so "g1_g2" clears the messages of two groups. The toast and the fragment
		// update follow right after the requests are sent.
		String[] data = id.split("_");
		
		for(int i=0; i< data.length; i++)
		{
			Log.d(TAG, "deleteGroupConversation:" + data[i] );
			mBradera.groupClearConferenceMessages(data[i], new Callback() {
				
				@Override
				public void onSuccess() {
					
				}
				
				@Override
				public void onError() {
					
				}
			});
			
		}
		
		AlbusUtils.setToastView(this, getString(R.string.clear_all_group_chat));
		((MultipleDeleteGroupFragment) mFragment).deleteSelectedGroup();
		
	}
	
	public void deleteGroup(String id)
	{
		// Drops each part of the "_"-joined id. The screen closes once all requests are sent, not
		// when they finish.
		String[] data = id.split("_");
		
		for(int i=0; i< data.length; i++)
		{
			Log.d(TAG, "deleteGroup:" + data[i] );
			mBradera.dropGroup(data[i], new OnGroupDeleted() {
				
				@Override
				public void onSuccess() {
					
				}
				
				@Override
				public void onSuccess(String Message) {
					
				}
				
				@Override
				public void onError() {
					
				}
			});
			
		}
		
		AlbusUtils.setToastView(this, getString(R.string.you_del_group));
		finish();
		
	}
	
	public void leaveGroup(String id)
	{
		// Works like deleteGroup but leaves each group, with the toast and finish also following
		// immediately after the requests are sent.
		String[] data = id.split("_");
		
		for(int i=0; i< data.length; i++)
		{
			Log.d(TAG, "leaveGroup:" + data[i] );
			mBradera.leaveGroup(data[i], new OnGroupDeleted() {
				
				
				@Override
				public void onSuccess() {
					
				}
				
				@Override
				public void onSuccess(String Message) {
					
				}
				
				@Override
				public void onError() {
					
				}
			});
			
		}
		
		AlbusUtils.setToastView(this, getString(R.string.you_leave_group));
		finish();
		
	}
	
	
	
}

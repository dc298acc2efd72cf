/*
 * Hosts one of several screens chosen by the integer "page" extra, placing its fragment in fl_view
 * and setting the toolbar title. The fragment then calls the public methods here, which send
 * requests through the Bradera instance and, in the callbacks, tell that same fragment to refresh.
 * The Bradera instance is started in onResume, finished in onStop and destroyed in onDestroy.
 * Friend and group actions set a flag, so that leaving with the home button reports RESULT_OK to
 * the caller. On the group member page, a search field in the toolbar filters the member list as
 * the user types.
 */
package com.dornebex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dornebex.fragment.AboutFragment;
import com.dornebex.fragment.GroupMemberFragment;
import com.dornebex.fragment.NotificationFragment;
import com.dornebex.fragment.QrcodeViewFragment;
import com.dornebex.fragment.WhoIsLikeFragment;
import com.dornebex.themes.base.BaseThemeActivity;
import com.dornebex.util.AlbusUtils;
import com.bradera.base.Callback;
import com.bradera.base.Callback.OnGroupDeleted;
import com.bradera.base.Callback.PrivateFetchActiveFriendsCallback;
import com.bradera.base.Callback.UserDeletePendingRequestCallback;
import com.bradera.base.Callback.UserFetchGroupMembersCallback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.model.Group;
import com.bradera.model.User;
import com.bradera.service.CatfishService;
import com.bradera.signal.Signal;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.util.List;
import java.util.Locale;

public class MenuActivity extends BaseThemeActivity implements IBradera{
	
	private static final String TAG  = "MenuActivity";
	
	// page identifiers passed in the "page" extra
	private static final int qrcode = 6;
	private static final int groupmember = 12;
	private static final int about = 25;
	private static final int CF_ABOUT = 46;
	private static final int wholike = 32;
	private static final int invitation = 35;
	
	private ActionBar 					mAb = null;
	private EditText 					mEtSearch = null;
	private Bradera 						mBradera = null;
	private Intent 						mIntent = null;
	/**
	 * The fragment shown in fl_view. Each callback below casts it to the type its page creates, so
	 * a method is only called from the page whose fragment it names.
	 */
	private Fragment 					mFragment = null;
	private MenuItem 					mSearchItem = null;
	private User 						mUser = null;
	
	/**
	 * Holds the "page" extra, or -1 when it is absent. It selects the fragment, the options menu
	 * and the back behaviour.
	 */
	private int 						mPageFrag = -1;
	// false = not search mode / true = search mode
	private boolean 					mIsSearchMode = false;
	/**
	 * Set by each accept, decline, block or reject action. It is read only when the home button is
	 * pressed, to decide whether RESULT_OK is returned.
	 */
	private boolean 					mUpdateNotif = false;
	
	
	private Toolbar mToolbar  = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(TAG, "oncreate MenuActivity");
		
		// Created before any callback that uses it. Started in onResume, finished in onStop and
		// destroyed in onDestroy.
		mBradera = new Bradera(this);
		setContentView(R.layout.cf_activity_view);
		
		// From KitKat the layout direction follows the configuration locale. On Jelly Bean MR1 it
		// is set from English, so it is left to right.
		if (Utils.hasKitKat()) 
			getResources().getConfiguration().setLayoutDirection(getResources().getConfiguration().locale);
		else if (Utils.hasJellyBeanMR1())
			getResources().getConfiguration().setLayoutDirection(Locale.ENGLISH);
		
		mToolbar = (Toolbar) findViewById(R.id.tb_actionbar);
		setSupportActionBar(mToolbar);
		mAb = getSupportActionBar();	
		mAb.setDisplayHomeAsUpEnabled(true);
		
		// change home indicator when rtl/ltr
		Configuration config = getResources().getConfiguration();
		if(Utils.hasKitKat()){
			// Uses the mirrored back arrow for right-to-left layouts, so the arrow points toward
			// the start edge. Before KitKat the plain arrow is always used.
			if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
				mAb.setHomeAsUpIndicator(R.drawable.ic_back_light_reverse);
			else 
				mAb.setHomeAsUpIndicator(R.drawable.ic_back_light);
		}else 
			mAb.setHomeAsUpIndicator(R.drawable.ic_back_light);

		mIntent = getIntent();
		mUser = new User();
		
		RelativeLayout rl_background = (RelativeLayout) findViewById(R.id.rl_background);
		rl_background.setBackgroundColor(getResources().getColor(R.color.red));

		mPageFrag = mIntent.getIntExtra("page", -1);
		// Only a fresh start builds the fragment. After recreation the fragment manager restores
		// the previous one, so only its reference is fetched.
		if(savedInstanceState == null){
			
			FragmentTransaction ft =  getSupportFragmentManager().beginTransaction();
			
			switch (mPageFrag) {
			
			// Both about identifiers open the same AboutFragment with the same title.
			case about:
			case CF_ABOUT:
				
				mFragment = AboutFragment.newInstance();
				mAb.setTitle(getString(com.bradera.R.string.about));
				
				break;
				
			case wholike:
			{
				// Copies the status data from the launching intent. Missing extras arrive as null
				// strings, 0 for status_seq and -1 for me_like_status.
				Bundle data = new Bundle();
				data.putString("id", getIntent().getStringExtra("id"));
				data.putString("identity", getIntent().getStringExtra("identity"));
				data.putLong("status_seq", getIntent().getLongExtra("status_seq", 0));
				data.putInt("me_like_status", getIntent().getIntExtra("me_like_status", -1));
				
				mFragment = WhoIsLikeFragment.newInstance(data);
				mAb.setTitle(getString(R.string.wholike));

				break;
			}
				
			case invitation:
				
				mAb.setTitle(getString(R.string.invitation));
				mFragment =  NotificationFragment.newInstance();
			
				break;
				
			case groupmember:
				
				// The title stays empty on this page, where the toolbar holds the search field
				// that is expanded in onCreateOptionsMenu.
				mAb.setTitle("");
				mFragment = GroupMemberFragment.newInstance();

				break;
				
			case qrcode:
	
				mFragment =  QrcodeViewFragment.newInstance();
				// When the "identity" extra is 4, the title names another user. With an English
				// locale a name N gives "N's " plus the qr string; otherwise it gives "N " plus
				// it. Any other value, including a missing extra (-1), shows the own-QR title.
				if (mIntent.getIntExtra("identity", -1) == 4) {
					final String name = mIntent.getStringExtra("name");
					if (AlbusUtils.isLocale("en")) mAb.setTitle(name + "'s " + getString(R.string.qr));
					else mAb.setTitle(name + " " + getString(R.string.qr));
				} else {
					mAb.setTitle(getString(R.string.own_qr_title));
				}
				
				break;
			}
				
			ft.replace(R.id.fl_view, mFragment);
			ft.commit();
		}else{
			// Re-fetches the restored fragment so that the casts in the callbacks below reach the
			// live instance.
			mFragment = getSupportFragmentManager().findFragmentById(R.id.fl_view);
		}
		
	}
		

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		// On the invitation page, back always returns RESULT_OK, regardless of mUpdateNotif.
		if (mPageFrag == invitation){
			setResult(RESULT_OK);
			finish();
		}else{
			super.onBackPressed();
		}
	}
	
	/**
	 * Returns the "identity" extra of the launching intent, or -1 when it is absent.
	 */
	public int getIdentity(){ return getIntent().getIntExtra("identity", -1); }
	
	@Override
	public void onResume() {
		super.onResume();
		
		mBradera.start();
		// Reapplies the status bar and toolbar styling each time the screen comes back to the
		// front.
		applyTheme();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		mBradera.finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		mBradera.destroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// RESULT_OK is returned only when an accept, decline, block or reject action ran
			// during this visit.
			if (mUpdateNotif) setResult(RESULT_OK);
			finish();
			return true;
			
		case R.id.block_nic:
			
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		
		// Only the group member page inflates a menu. Other pages return true with an empty menu.
		if (mPageFrag == groupmember)
		{
			getMenuInflater().inflate(R.menu.actionbar_menu_activity, menu);
			
			mSearchItem = menu.findItem(R.id.search_friend);
			// The search item's action view holds both the text field and the clear button.
			final View v = MenuItemCompat.getActionView(mSearchItem);
			final ImageButton ib_clear = (ImageButton) v.findViewById(R.id.ib_clear); 
			mEtSearch = (EditText)v.findViewById(R.id.txt_search); 
			
			// field search
			mEtSearch.addTextChangedListener(new TextWatcher() {
				@Override public void onTextChanged(CharSequence s, int start,int before, int count) {
					final String container = mEtSearch.getText().toString();
					// A change counts as a deletion when nothing was inserted or anything was
					// replaced. Deleting one character (before 1, count 0) gives true. Replacing
					// "abc" with "x" (before 3, count 1) gives true. Pasting "ab" over "a"
					// (before 1, count 2) gives true too, as the new query may match more.
					final boolean isDelete = count == 0 || before > 0 ? true : false;

					// Each text change re-filters the member list with the whole current text, not
					// just the part that changed.
					if(mPageFrag == groupmember) 
						((GroupMemberFragment) mFragment).limitListView(container, isDelete);
				}
				
				@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override public void afterTextChanged(Editable s) {
				}
			});
			
			// event expand and close the search item
			MenuItemCompat.setOnActionExpandListener(mSearchItem, new MenuItemCompat.OnActionExpandListener() {
		        @Override
		        public boolean onMenuItemActionCollapse(MenuItem item) {
		        	final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard through the field's window token before the fragment
					// leaves search mode.
					imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
					
					if (mPageFrag == groupmember) ((GroupMemberFragment) mFragment).leaveSearchMode();
					
					mIsSearchMode = false;
					return true; // Return true to collapse action view
		        }
		        
		        @Override
		        public boolean onMenuItemActionExpand(MenuItem item) {
		        	mEtSearch.requestFocus();
					final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
					mEtSearch.requestFocus();
					// Clearing the text fires onTextChanged with count 0. So the list is filtered
					// by "" as a deletion before enterSearchMode runs, for example when clearing
					// "ab" (before 2, count 0).
					mEtSearch.setText("");
					
					if (mPageFrag == groupmember) ((GroupMemberFragment) mFragment).enterSearchMode();
					
					mIsSearchMode = true;
		            return true; // Return true to expand action view
		        }
		    });

			// open the search field initially
			if (mPageFrag == groupmember) MenuItemCompat.expandActionView(mSearchItem);
			
			// button clear click
			ib_clear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing goes through onTextChanged as a deletion, which widens the filter
					// back to the empty query.
					mEtSearch.setText("");
				}
			});
			
		}
		
		return true;
	}
	
	/**
	 * Reports whether the search view is currently expanded, as tracked by the expand and collapse
	 * listeners.
	 */
	public boolean isEnterSearchMode() { return mIsSearchMode; }
	
	public void collapseActionMenuSearch() { 
		// mSearchItem is only set on the group member page, once the menu is built. Elsewhere this
		// call does nothing.
		if (mSearchItem != null && MenuItemCompat.isActionViewExpanded(mSearchItem)) 
			MenuItemCompat.collapseActionView(mSearchItem); 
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
	

	/**
	 * Signals are not handled here; false is returned for every signal.
	 */
	@Override
	public boolean onSignalEvent(Signal signal) {
		return false;
	}
	
	public void GoToFriend() {
		Log.d(TAG, "launch new friendsact");

		Intent intent = new Intent(this, FriendsActivity.class);
		// With SINGLE_TOP and CLEAR_TOP, an existing FriendsActivity in the task is brought
		// forward. The activities above it are finished, and the intent is delivered to that
		// existing instance instead of a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/**
	 * Accepts a friend request. The notification list is refreshed in onData rather than
	 * onSuccess, which requires the hosted fragment to be a NotificationFragment.
	 */
	public void acceptFriend(String friendid, final String name, Long seq, final int pos){
		
		mUpdateNotif = true;
		
		mBradera.userAcceptFriend(friendid, seq, new Callback.AcceptFriendCallback() {
			
			@Override
			public void onSuccess()
			{
					
				
			}
			
			@Override
			public void onError()
			{
			}

			@Override
			public void onData(int friendRequest) 
			{
				
				Log.d(TAG, "accept friend success = " +  name);
				
				((NotificationFragment) mFragment).updateData();
				
			}
		});
		
	}
	
	/**
	 * Unlike acceptFriend, the refresh runs in onSuccess. Only the friend id is sent with the
	 * decline.
	 */
	public void declineFriend(String friendid, final String name, Long seq, final int pos){
		
		mUpdateNotif = true;
		
		mBradera.userDeclineFriend(friendid, new Callback(){
			
			@Override public void onSuccess() {
				
				Log.d(TAG, "decline friend success = " +  name);
				
				((NotificationFragment) mFragment).updateData();
				
			}
	
			@Override public void onError() {
				
				Log.d(TAG, "error");
			}
			
			 
		}); 
		
		
	}
	
	/**
	 * Sends the same block request as blockPendingfriend, but for the who-likes page: on success
	 * it reloads WhoIsLikeFragment instead of NotificationFragment. The Bradera call takes the
	 * name before the id.
	 */
	public void blockPendingfriendFromWhoIsLike(final String friendid, final String name, Long seq
			, final int pos){

		
		mUpdateNotif = true;
		
		mBradera.userBlockFriend(name, friendid, seq, new Callback() {
			
			@Override
			public void onSuccess() {
				
				Log.d(TAG, "added to black list = " + name);
				
				((WhoIsLikeFragment) mFragment).getAllData();
				
				AlbusUtils.setToastView(MenuActivity.this, getString(R.string.blacklist_alert));
				
			}
			
			@Override
			public void onError() {
				
				Log.d(TAG, "error");
			}
		});
		
		
	}
	
	public void blockPendingfriend(final String friendid, final String name, Long seq
			, final int pos){
		mUpdateNotif = true;

		
		mBradera.userBlockFriend(name, friendid, seq, new Callback(){

			@Override
			public void onSuccess() {
				
				Log.d(TAG, "added to black list = " + name);
				
				((NotificationFragment) mFragment).updateData();
				
				AlbusUtils.setToastView(MenuActivity.this, getString(R.string.blacklist_alert));
				
			}

			@Override
			public void onError() {
				
				Log.d(TAG, "error");
			}
			
		} );
		
		
		
	}
	
	public void acceptGroup(final Group group, final int pos){
		
		mUpdateNotif = true;
		// On success the notification list is refreshed. On error only a log line is written.
		mBradera.groupAcceptConference(group, new Callback(){

			@Override
			public void onSuccess() {
				
				Log.d(TAG, "accept group success = " + group.getName() );
				((NotificationFragment) mFragment).updateData();
				
				
			}

			@Override
			public void onError() {
				
				Log.d(TAG, "accept group failed" );
				
				
			}
			 
		});

	}
	
	public void rejectGroup(final Group group, final int pos){
		
		mUpdateNotif = true;
		// Rejecting an invitation is done by leaving the group. Both onSuccess overloads refresh
		// the list, but only the one carrying a message shows the toast.
		mBradera.leaveGroup(group.getGroupID(), new OnGroupDeleted(){

			

			@Override
			public void onError() {
				
				Log.d(TAG, "reject group failed" );
				
			}

			@Override
			public void onSuccess(String message) {
				Log.d(TAG, "reject group success = " + group.getName() );
				AlbusUtils.setToastView(MenuActivity.this, getString(R.string.group_reject));
				((NotificationFragment) mFragment).updateData();
				
			}
			
			@Override
			public void onSuccess() {
				
				((NotificationFragment) mFragment).updateData();
				
				
			}
			
		});

	}

    public void addFriend(final String Id) {
		
		// On success the fragment marks this id as pending (true). deletePendingReq passes false
		// for the reverse.
		mBradera.userRequestAddFriend(Id, new Callback() {
			@Override
			public void onSuccess() {
				AlbusUtils.setToastView(MenuActivity.this, getString(R.string.df_pending_friend));
				((WhoIsLikeFragment) mFragment).UpdateAdapterById(Id, true);
			}

			@Override
			public void onError() {
				Log.d(TAG, "Error add friend");
			}
		});
	}
    
    public void setMemberAdministrator(final String GroupID, final String UserId, boolean isRemove) {
    	// Grants or revokes the privilege depending on isRemove, using a Group built from the id
    	// alone. The updated member list arrives in onData and replaces the fragment's list.
    	mBradera.groupAddMemberPrivilege(new Group(GroupID), UserId, isRemove, new UserFetchGroupMembersCallback() {
			@Override public void onSuccess() { }
			@Override public void onError() { }
			@Override public void onData(List<User> users) { ((GroupMemberFragment) mFragment).reloadData(users); }
		});
	}
	
	public void fetchDataFriend(final String id) {
		// The signed-in user's own PIN opens ProfileActivity. Any other id is searched for among
		// the active friends, and the first user with that id opens ProfileFriendActivity. If
		// there is no match, nothing opens.
		if (id.equals(CatfishService.getUserPIN())){	
			final Intent intent = new Intent(this, ProfileActivity.class);
			startActivity(intent);
		} else {	
			mBradera.chatFetchActiveFriends(new PrivateFetchActiveFriendsCallback() {
				@Override public void onSuccess() { }
				@Override public void onError() { }
				@Override public void onData(List<User> users) {
					if (users.size()>0){ for(User user : users){
						if (user.getId().equals(id)){
							final Intent intent = new Intent(MenuActivity.this, ProfileFriendActivity.class);
							intent.putExtra("id", user.getId());
							intent.putExtra("name", user.getName());
							intent.putExtra("status_seq", user.getStatusSequence());
							intent.putExtra("status_like", user.getStatusLike());
							intent.putExtra("me_like_status", user.isMeLikeThisStatus());
							// Passes the who-likes page value (32) as the identity of the profile
							// being opened.
							intent.putExtra("identity", wholike);
							startActivity(intent);
							break;
						}
					}}
				}
			});
		}
	}
	
	public void removeGroupMember(final Group group, final User member) {
		mBradera.groupDeleteConferenceMember(group, member, new Callback() {
			@Override public void onSuccess() {
				String msg = getString(R.string.remove_member);
				// Fills the "[member]" placeholder in the string resource. The "" + turns a null
				// name into the text "null" rather than throwing.
				msg = msg.replace("[member]", "" + member.getName());
				AlbusUtils.setToastView(MenuActivity.this, msg);
				// Reloads the list only when the group member page hosts the fragment.
				if (mPageFrag == groupmember) ((GroupMemberFragment) mFragment).getAllData();
			}
			
			@Override public void onError() { Log.d(TAG, "Error removeGroupMember"); }
		});    
	}

	public void deletePendingReq(final String friendid) {
		Log.d(TAG , "MenuActivity " + friendid );
		// On success it shows a fixed English toast with the id, using the application context,
		// then marks the id as no longer pending.
		mBradera.userDeletePendingReq(friendid, new UserDeletePendingRequestCallback() {
			@Override public void onSuccess() { Log.d(TAG, "Deleted Pending Request Successfully");
				AlbusUtils.setToastView(getApplicationContext(), "Friend Request Deleted "+friendid);
				((WhoIsLikeFragment) mFragment).UpdateAdapterById(friendid, false);
			}
			
			@Override public void onError() { Log.d(TAG, "Deleted Pending Request Unsuccessfully"); }
			@Override public void onData(List<User> users) { }
		});
	}
	
	public void actionReadd (final String friendid) {
		// Only a toast reports success; no fragment is refreshed.
		mBradera.userResendingReq(friendid, new Callback() {
			@Override public void onSuccess() {
				AlbusUtils.setToastView(MenuActivity.this, getString(R.string.readd_alert));
			}

			@Override public void onError() {
				Log.d(TAG, "error");
			}
		});
	}
	
	@Override
	public void applyTheme() {
		// Runs the base theme first, then restyles the status bar and this screen's toolbar.
		// mToolbar is set in onCreate, before onResume calls this.
		super.applyTheme();
		applyStatusBar();
		applyToolbar(mToolbar);
		
	}
	
}

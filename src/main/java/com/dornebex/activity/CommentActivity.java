/*
 * Shows the comment screen for one status by hosting CommentFragment in R.id.fl_view, built from
 * the launching intent's extras. Menu, back and up navigation branch on the "identity" extra and
 * on whether the status owner "id" equals the current user's PIN. Requests from the fragment
 * (attachments, likes, friend requests, profile taps, opening files) are passed on to Bradera
 * calls or to other activities. Bradera's lifecycle follows onResume, onStop and onDestroy. Like
 * state recorded by sendLike is kept in fields and read back by backToProfileFriend so the friend
 * profile opens with the updated values.
 */
package com.dornebex.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.AlbusDialogInterface;
import com.dornebex.fragment.CommentFragment;
import com.dornebex.util.AlbusModelObject;
import com.dornebex.util.AlbusUtils;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.intents.CatfishIntents;
import com.bradera.model.Comment;
import com.bradera.model.User;
import com.bradera.service.CatfishService;
import com.bradera.signal.Signal;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

public class CommentActivity extends ActionBarActivity implements IBradera  {

	private static final String TAG = "CommentActivity"; 
	/**
	 * Request code for the viewers started from handleFileComment; onActivityResult only hands
	 * results to super.
	 */
	private static final int VIEW_CONTENT = 105;
	
	/**
	 * Filled only on a fresh start; after the activity is recreated it stays null, because the
	 * restored fragment already holds its own arguments.
	 */
	private Bundle mBundle = null;
	
	/**
	 * Read by onKeyDown and by the forwarding methods below, so it must be set on both the fresh
	 * and the restored path of onCreate.
	 */
	public CommentFragment mFragment = null;
	private Bradera mBradera = null;
	/**
	 * Last isLike value passed to sendLike; backToProfileFriend uses it only while mLikeChange is
	 * true.
	 */
	private int mMeLikeStatus = 0;
	/**
	 * Like count reported by the server through sendLike's onData; 0 means no count has been
	 * reported, and backToProfileFriend then falls back to the intent's "status_like".
	 */
	private int mLikeCountFriend = 0;
	private int mMeLikeStatusFriend = 0;
	/**
	 * Flips on every sendLike call, so an even number of calls leaves it false. For example, like
	 * then unlike gives false, and the intent's original "me_like_status" is passed on.
	 */
	private boolean mLikeChange = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate CommentActivity");
		
		setContentView(R.layout.activity_view);
				
		// Sets the layout direction on the shared resource Configuration; the up indicator chosen
		// below reads the direction back from it.
		if(Utils.hasKitKat())
		{
			getResources().getConfiguration().setLayoutDirection(
					getResources().getConfiguration().locale);
		}
		else if(Utils.hasJellyBeanMR1())
		{
			// On JellyBeanMR1 the layout direction is forced to LTR.
			getResources().getConfiguration().setLayoutDirection(
					Locale.ENGLISH);
		}
		
		// The task description and status bar colour APIs exist only from Lollipop. The status bar
		// colour is drawn only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent flag
		// cleared.
		if (Utils.hasLollipop()) {
			ActivityManager.TaskDescription taskDesc = 
					new ActivityManager.TaskDescription(null, null, 
							getResources().getColor(R.color.red));
			setTaskDescription(taskDesc);
			
			Window window = this.getWindow();
			
	        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	        window.setStatusBarColor(getResources().getColor(R.color.red2));	        
		}
		
		// The Bradera instance lives as long as this activity. It is started in onResume, finished
		// in onStop and destroyed in onDestroy.
		mBradera = new Bradera(this, this);
		
		RelativeLayout rl_background = (RelativeLayout)findViewById(R.id.rl_background);
		rl_background.setBackgroundColor(getResources().getColor(R.color.red));
		
		ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        
        Configuration config = getResources().getConfiguration();
        // The mirrored arrow is used only on KitKat and later with a right-to-left direction;
        // every other case gets the normal arrow.
        if(Utils.hasKitKat() &&
           config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
        {
        	actionbar.setHomeAsUpIndicator(R.drawable.ic_back_light_reverse);
        }
        else
        {
        	actionbar.setHomeAsUpIndicator(R.drawable.ic_back_light);
        }
		
		// On a fresh start the intent extras are copied into fragment arguments, with missing
		// values becoming null, 0 or false. On recreation the fragment manager has already
		// restored the fragment, so it is looked up instead of being replaced again.
		if(savedInstanceState == null)
		{
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			mBundle = new Bundle();
			mBundle.putString("id", getIntent().getStringExtra("id"));
			mBundle.putString("name", getIntent().getStringExtra("name"));
			mBundle.putString("status", getIntent().getStringExtra("status"));
			mBundle.putString("date", getIntent().getStringExtra("date"));
			mBundle.putInt("page", getIntent().getIntExtra("page", 0));
			mBundle.putInt("status_like", getIntent().getIntExtra("status_like", 0));
			mBundle.putInt("me_like_status", getIntent().getIntExtra("me_like_status", 0));
			mBundle.putLong("status_seq", getIntent().getLongExtra("status_seq", 0));
			mBundle.putBoolean("if_fbtn", getIntent().getBooleanExtra("if_fbtn", false));			
			
			mFragment = CommentFragment.newInstance(mBundle);
			
			ft.replace(R.id.fl_view, mFragment);
			ft.commit();
		}
		else
		{
			mFragment = (CommentFragment)getSupportFragmentManager().findFragmentById(R.id.fl_view);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar_comment, menu);
		
		MenuItem edit = menu.findItem(R.id.edit_status);
		// The edit item is shown only when the status belongs to the signed-in user, that is, when
		// "id" equals the user PIN.
		if(getIntent().getStringExtra("id").equals(CatfishService.getUserPIN()))
		{
			edit.setVisible(true);
		}
		else
		{
			edit.setVisible(false);
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = true;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			backToHome();
			break;
		case R.id.edit_status:
			Intent statV = new Intent(this, CustomActionBarPageActivity.class);
			statV.putExtra("page", AlbusModelObject.PAGE_PERSONAL_STATUS);
			// Only a launch with identity 0 passes an identity on to the status page; any other
			// value starts it with no identity extra.
			if(getIntent().getIntExtra("identity", -1) == 0)
			{
				statV.putExtra("identity", 31);
			}
			startActivity(statV);
			break;
		case R.id.copy:
			// Copies the status text from the launching intent, not from the fragment.
			AlbusUtils.copyToClipboard(this, getIntent().getStringExtra("status"));
			AlbusUtils.setToastView(this, getString(R.string.status_copied));
			break;
		case R.id.delete_all:
			mFragment.clearAllComments();
			break;
		default:
			// Items not handled here go to super, and its return value becomes the result.
			bRet = super.onOptionsItemSelected(item);
			break;
		}
		return bRet;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * With identity missing (-1) or non-zero, the user's own status finishes with RESULT_OK, and
	 * another user's status opens that user's friend profile. With identity 0 the screen always
	 * finishes with RESULT_OK. Example: identity -1 with a friend's id calls backToProfileFriend.
	 */
	private void backToHome()
	{
		if(getIntent().getIntExtra("identity", -1) != 0)
		{
			if(getIntent().getStringExtra("id").equals(CatfishService.getUserPIN()))
			{
				this.setResult(RESULT_OK);
				this.finish();
			}
			else
			{
				backToProfileFriend(getIntent().getStringExtra("id"), 31);
			}
		}
		else
		{
			this.setResult(RESULT_OK);
			this.finish();
		}
	}
	
	/**
	 * Same branching as backToHome, except that identity 0 falls through to the default back
	 * handling, which finishes without setting a result here.
	 */
	@Override
	public void onBackPressed() {
		if(getIntent().getIntExtra("identity", -1) != 0)
		{
			if(getIntent().getStringExtra("id").equals(CatfishService.getUserPIN()))
			{
				this.setResult(RESULT_OK);
				this.finish();
			}
			else
			{
				backToProfileFriend(getIntent().getStringExtra("id"), 31);
			}
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown:" + keyCode);
		
		boolean result = false;
		
		// Any key other than a back key-down returns false, which reports the event as not handled
		// here.
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				// Check if emoji panel or attach panel are open, 
				// then close only panel, not activity
				if (mFragment.mBottomBar.closeAttachAndEmoPanel())
					result = super.onKeyDown(keyCode, event);
			}
		}
		
		return result;
	}

	/**
	 * Hides the input method that belongs to v's window.
	 */
	public void dismissKeyboard (View v) {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow (v.getWindowToken(), 0);
	}
	
	/**
	 * toggleSoftInput with SHOW_FORCED changes the keyboard state of the focused window instead of
	 * targeting v.
	 */
	public void showKeyboard (View v) {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	
	public void selectAttachedPhotoByCamera() {
		mFragment.selectAttachedPhotoByCamera();
	}
	
	public void selectAttachedPhotoByFile() {
		mFragment.selectAttachedPhotoByFile();
	}
	
	/**
	 * Opens a one-to-one conversation with the given user, passing the name and id that the
	 * conversation screen reads.
	 */
	public void gotoUserChat(User friend) {
		Intent intent = new Intent(this, ChatGroupConvActivity.class);
		intent.putExtra("page", 1);
		intent.putExtra("identity", 14);
		intent.putExtra("name", friend.getName());
		intent.putExtra("friendid", friend.getId());
		startActivity(intent);
	}
	
	/**
	 * Records the choice before the request completes, so backToProfileFriend reflects it even if
	 * the server call fails. onSuccess and onError do nothing; only onData updates the count.
	 */
	public void sendLike(int isLike, String id, long statusSeq) {
		mMeLikeStatus = isLike;
		mLikeChange = !mLikeChange;
		
		mBradera.userFriendLikeUpdate(id, isLike, statusSeq, new Callback.OnSendLikeCallback() {

			@Override
			public void onSuccess() {

			}

			@Override
			public void onError() {

			}

			@Override
			public void onData(int like_count) {
				mLikeCountFriend = like_count;
			}
			
		});
	}
	
	/**
	 * On success the user sees a pending-request toast; on error the failure is only logged.
	 */
	public void addFriend(String Id)
	{
		mBradera.userRequestAddFriend(Id, new Callback() {
			@Override
			public void onSuccess() {
				AlbusUtils.setToastView(CommentActivity.this, getString(R.string.df_pending_friend));
			}

			@Override
			public void onError() {
				Log.d(TAG, "Error add friend");				
			}
		});
	}
	
	/**
	 * Finishes this activity when Bradera.matchFriendData finds no friend for userid, so the back
	 * and up handlers that call this still close the screen in that case.
	 */
	public void backToProfileFriend(String userid, int page)
	{
		User user = Bradera.matchFriendData(userid);
		Intent profileV = null;
		
		if (user != null){
			
			Log.d(TAG, "goToProfile:" + user.getName() + "," + 
					user.getStatusSequence() + "," + user.getStatusdate());
			profileV = new Intent(this, ProfileFriendActivity.class);
			profileV.putExtra("id", user.getId());
			profileV.putExtra("name", user.getName());
			profileV.putExtra("status_seq", user.getStatusSequence());
			mMeLikeStatusFriend = getIntent().getIntExtra("me_like_status", 0);
			// Example: with no onData report (0) and an intent "status_like" of 5, the profile
			// receives 5. With a reported count of 6 it receives 6.
			if(mLikeCountFriend == 0)
			{
				mLikeCountFriend = getIntent().getIntExtra("status_like", 0);
			}
			// Overrides the intent's like flag only when an odd number of sendLike calls has
			// happened.
			if(mLikeChange)
			{
				mMeLikeStatusFriend = mMeLikeStatus;
			}
			profileV.putExtra("status_like", mLikeCountFriend);
			profileV.putExtra("me_like_status", mMeLikeStatusFriend);
			profileV.putExtra("identity", page);
			// CLEAR_TOP removes the activities above an existing ProfileFriendActivity in the task
			// and brings it forward. Nothing here finishes this activity explicitly on this path.
			startActivity(profileV.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		else
		{
			this.finish();
		}
	}
	
	/**
	 * The download result is only logged; this method does not open the file.
	 */
	public void downloadCommentAttachedFile(Comment comment) {
		
		mBradera.downloadBroadcastAttachedComment(comment, this, 
			new Callback() {

			@Override
			public void onSuccess() {
				Log.d(TAG, "onSuccess downloadCommentAttachedFile()");
			}

			@Override
			public void onError() {
				Log.d(TAG, "onError downloadCommentAttachedFile()");
			}
		});
	}
	
	public void handleFileComment(Comment comment, String filePath) {
		File f = new File(filePath);
		Uri uri = Uri.fromFile(f);
		if(uri != null)
		{
			String mimetype = AlbusUtils.getmimetype(uri);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, mimetype);
			try
			{				
				// Images open in the in-app viewer with the sender's name and id. Every other type
				// goes to any app that handles ACTION_VIEW for that MIME type.
				if(mimetype.startsWith("image/"))
				{
					Intent intentimg = new Intent(this, ProfilesImageViewerActivity.class);
					intentimg.putExtra("identity", 31);
					intentimg.putExtra("image", filePath);
					intentimg.putExtra("sender", comment.getSender().getName());
					// The room label is the fragment name, a space, then the "comment" string. For
					// example, "Ann" gives "Ann " followed by that string; a null name becomes
					// "null".
					String roomName = new StringBuilder(String.valueOf(mFragment.getName())).append(" ").append(getResources().getString(R.string.comment)).toString();
					intentimg.putExtra("room", roomName);
					intentimg.putExtra("id", comment.getSender().getId());
					startActivity(intentimg);
				}
				else
				{
					intent.putExtra("sender", comment.getSender().getName());
					startActivityForResult(intent, VIEW_CONTENT);
				}
			}
			catch (Exception e)
			{
				// Any exception in the try block goes to the SVG viewer with the same uri. This
				// includes ActivityNotFoundException when no app handles the type, or a null MIME
				// type reaching startsWith.
				e.printStackTrace();				
				
				// Fall back to the SVG viewer
				intent = CatfishIntents.newIntent(this, "com.bradera.svg.SVGViewer");
				mimetype = "image/svg+xml";
				intent.setDataAndType(uri, mimetype);
				
				startActivityForResult(intent, VIEW_CONTENT);
			}			
		}		
	}
	
	/**
	 * The warning dialog is given a commentDialog that holds only the file path; its action button
	 * dismisses the dialog and passes the path to launchFizzlinkActivity.
	 */
	public void showLargeFileDivertionDialog(int type, String filePath) {
		Bundle bundle = new Bundle();
		bundle.putInt("value", type);
		bundle.putInt("dialog", AlbusDialog.DIALOG_UPLOAD_LARGE_WARN);
		AlbusDialog.showDialog(AlbusDialog.DIALOG_UPLOAD_LARGE_WARN, new commentDialog(null, filePath), CommentActivity.this, 
				bundle, getSupportFragmentManager());
	}
	
	private void launchFizzlinkActivity(String filePath) {
		Intent intent = new Intent(this, FizzlinkActivity.class);
		// The target reads the path under the "flpath" key.
		intent.putExtra("flpath", filePath);
		startActivity(intent);
	}
	
	/**
	 * A tap on the user's own entry does nothing; for anyone else the friend record is fetched and
	 * PromoteHandleCb decides what to show.
	 */
	public void commentPromoteHandle(User promoted) {
		if(!promoted.getId().equals(CatfishService.getUserPIN()))
		{
			mBradera.chatFetchFriend(promoted.getId(), 
					new PromoteHandleCb(CommentActivity.this, promoted));
		}
	}
	
	/**
	 * Holds the activity weakly, so a late callback does not keep a closed screen in memory and
	 * does nothing once the screen has been collected.
	 */
	private class PromoteHandleCb implements Callback.FetchFriendCallback {

		private WeakReference<Activity> mThisActivityRef;
		private User mIncompleteUser = null;

		public PromoteHandleCb(Activity thisactivity, User incompleteUser)
		{
			mThisActivityRef = new WeakReference<Activity>(thisactivity);
			mIncompleteUser = incompleteUser;
		}
		
		@Override
		public void onSuccess() {

		}

		@Override
		public void onError() {
			Log.e(TAG, "Fail Promote Handle");
		}

		@Override
		public void onData(User user, String FriendId) {

			CommentActivity thisActivity = (CommentActivity) mThisActivityRef.get();
			if(thisActivity != null)
			{
				// A returned friend opens that friend's profile. A null user means not a friend,
				// and the add-friend dialog is built from the incomplete user given when the fetch
				// started.
				if (user != null){

					Log.d(TAG, "goToProfile:" + user.getName() + "," + 
							user.getStatusSequence() + "," + user.getStatusdate());
					thisActivity.gotoFriendProfile(user);
				}
				else
				{
					Log.d(TAG, "Not Friends");
					Bundle bundle = new Bundle();
				    bundle.putString("name", mIncompleteUser.getName());
				    bundle.putString("id", mIncompleteUser.getId());
					bundle.putInt("dialog", AlbusDialog.DIALOG_ADD_FRIEND);
					AlbusDialog.showDialog(AlbusDialog.DIALOG_ADD_FRIEND, new AddDialogProfile(), thisActivity, bundle, 
								thisActivity.getSupportFragmentManager());
				}
			}
		}
	}
	
	/**
	 * The user's own entry opens ProfileActivity directly; other users are fetched first.
	 */
	public void commentEnterProfileHandle(User user) {
		if(user.getId().equals(CatfishService.getUserPIN()))
		{
			Intent profileV = new Intent(this, ProfileActivity.class);
			startActivity(profileV);
		}
		else
		{			
			mBradera.chatFetchFriend(user.getId(), new GotoUserProfileCb(CommentActivity.this, user));
		}
	}
	
	/**
	 * Same weak-reference pattern as PromoteHandleCb. For a non-friend it shows the group member
	 * menu cut down to a single add-friend option instead of the add-friend dialog.
	 */
	private class GotoUserProfileCb implements Callback.FetchFriendCallback {

		private WeakReference<Activity> mThisActivityRef;
		private User mIncompleteUser = null;

		public GotoUserProfileCb(Activity thisactivity, User incompleteUser)
		{
			mThisActivityRef = new WeakReference<Activity>(thisactivity);
			mIncompleteUser = incompleteUser;
		}
		
		@Override
		public void onSuccess() {
		}

		@Override
		public void onError() {
			Log.e(TAG, "Fail Go to user profile");
		}

		@Override
		public void onData(User user, String FriendId) {

			CommentActivity thisActivity = (CommentActivity) mThisActivityRef.get();
			if(thisActivity != null)
			{
				if (user != null){
	
					Log.d(TAG, "goToProfile:" + user.getName() + "," + 
							user.getStatusSequence() + "," + user.getStatusdate());
					thisActivity.gotoFriendProfile(user);
				}
				else
				{
					Log.d(TAG, "Not Friends");
					Bundle bundle = new Bundle();
					bundle.putInt("dialog", AlbusDialog.DIALOG_MENU_GROUP_MEMBER);
					AlbusDialog.showDialog(AlbusDialog.DIALOG_MENU_GROUP_MEMBER, new commentDialog(mIncompleteUser, null), thisActivity, bundle, 
							thisActivity.getSupportFragmentManager());
				}
			}
		}
	}
	
	/**
	 * Uses the like count and flag from the fetched user rather than this screen's like fields,
	 * and sets no intent flags, so the profile is stacked on top of this screen.
	 */
	private void gotoFriendProfile(User user) {
		Intent profileV = new Intent(this, ProfileFriendActivity.class);
		profileV.putExtra("id", user.getId());
		profileV.putExtra("name", user.getName());
		profileV.putExtra("status_seq", user.getStatusSequence());
		profileV.putExtra("status_like", user.getStatusLike());
		profileV.putExtra("me_like_status", user.isMeLikeThisStatus());
		startActivity(profileV);
	}
	
	/**
	 * When the dialog is created it registers a listener through
	 * AlbusDialog.setOnAddButtonClicked, so a tap on Add sends a friend request for the id the
	 * dialog reports.
	 */
	private class AddDialogProfile implements AlbusDialogInterface {

		@Override
		public void onShowDialog(int id, DialogFragment dialog, View view,
				Bundle bundle) {
			
		}
		
		@Override			 
		 public void onCreateDialog(int id, DialogFragment dialog, View view, Bundle bundle,
				 final Context context) {

			 AlbusDialog.setOnAddButtonClicked(new AlbusDialog.OnAddButtonListener() {			
					@Override
					public void onAddButtonClicked(String Id) {
						addFriend(Id);
					}				
				});			
		 }
		
		@Override			 
		 public void onDismissDialog(int id, DialogFragment dialog, View view, Bundle bundle) {
		 
		 }
		
		@Override
		 public void onCancelDialog(int id, DialogInterface dialog, Context context) {
		 
		 }
		
	}
	
	/**
	 * Serves two dialog ids. DIALOG_MENU_GROUP_MEMBER reads only mUser and
	 * DIALOG_UPLOAD_LARGE_WARN reads only mFilePath; the callers set just the field their dialog
	 * uses and pass null for the other.
	 */
	private class commentDialog implements AlbusDialogInterface {

		private User mUser = null;
		private String mFilePath = null;
		 public commentDialog(User user, String filePath) {
			 mUser = user;
			 mFilePath = filePath;
		 }
		
		@Override			 
		 public void onShowDialog(int id, DialogFragment dialog, View view, Bundle bundle) {
			
		 }
			
		@Override			 
		 public void onCreateDialog(int id, final DialogFragment dialog, View view, Bundle bundle,
					 final Context context) {

			 switch(id)
			 {
			 // Reuses the group member menu layout: the title becomes the user's name, the first
			 // option is relabelled as add friend, and the other three are hidden.
			 case AlbusDialog.DIALOG_MENU_GROUP_MEMBER:
			 {
				TextView title = (TextView) view.findViewById(R.id.tv_menu_title);
			    TextView opt1 = (TextView) view.findViewById(R.id.tv_menu_profile);
			    TextView opt2 = (TextView) view.findViewById(R.id.tv_menu_chat);
			    TextView opt3 = (TextView) view.findViewById(R.id.tv_menu_remove_member);
			    TextView opt4 = (TextView) view.findViewById(R.id.tv_menu_set_admin);

			    title.setText(mUser.getName());
			    opt1.setText(context.getResources().getString(R.string.menu_add_friend));
			    opt2.setVisibility(View.GONE);
			    opt3.setVisibility(View.GONE);
			    opt4.setVisibility(View.GONE);
			    
			    opt1.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Dismisses the dialog before sending the request, so the menu closes
						// whatever the request's outcome.
						dialog.dismiss();
						addFriend(mUser.getId());
					}
			    	
			    });
		     }
			break;
			 case AlbusDialog.DIALOG_UPLOAD_LARGE_WARN:
			 {
				Button btnUpload = (Button)view.findViewById(R.id.btn_action);
				btnUpload.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Dismisses the warning first, then hands the stored path to
						// FizzlinkActivity.
						dialog.dismiss();
						launchFizzlinkActivity(mFilePath);
					}
				});
			 }
			 break;
			 default:
				 break;
			 }
		 }
		
		@Override			 
		 public void onDismissDialog(int id, DialogFragment dialog, View view, Bundle bundle) {
		 
		 }
		
		@Override
		 public void onCancelDialog(int id, DialogInterface dialog, Context context) {
		 
		 }
	}

	@Override
	public void onResume() {
		super.onResume();
		mBradera.start();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		mBradera.finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mBradera.destroy();
	}
	
	/**
	 * These IBradera events need no action on this screen.
	 */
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
		// Returning false reports that this activity handled no signal.
		return false;
	}

}

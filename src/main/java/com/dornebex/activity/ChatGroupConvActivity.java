/*
 * Hosts a single conversation screen, either a one-to-one chat (page extra 1) or a group chat
 * (page extra 2), inside one fragment slot, and routes toolbar, menu, key and dialog actions to
 * that fragment. onCreate reads the page, name and ids from the launching Intent or the saved
 * bundle, builds the custom title bar, creates shared caches and loaders that the fragments fetch
 * through getters, and adds or recovers the fragment. Most public methods forward to the chat
 * fragment when mPageFragment is 1 and to the group fragment otherwise, so the matching fragment
 * must exist before they are called. Group actions call Bradera with asynchronous callbacks, and
 * the Bradera service is started in onResume and finished in onStop. Fragments register an
 * OnCloseActivity so that a draft is saved when the screen is left.
 */
package com.dornebex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.AlbusDialogInterface;
import com.dornebex.dialog.DialogUI;
import com.dornebex.fragment.ChatConvListFragment;
import com.dornebex.fragment.GroupConvListFragment;
import com.dornebex.imagespan.SmiledText;
import com.dornebex.media.ImageCache;
import com.dornebex.media.StickerResourceLoader;
import com.dornebex.media.ThumbnailLoader;
import com.dornebex.media.UserPhotoLoader;
import com.dornebex.themes.base.BaseThemeActivity;
import com.dornebex.themes.base.IBaseThemeFragment;
import com.dornebex.util.AlbusAudioPlayer;
import com.dornebex.util.AlbusModelObject;
import com.dornebex.util.AlbusUtils;
import com.dornebex.util.LongMessageCache;
import com.dornebex.util.LongMessageWorker;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.media.CatfishPhotoStorage;
import com.bradera.model.Fizzlink;
import com.bradera.model.Group;
import com.bradera.model.Message;
import com.bradera.model.User;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.signal.Signal;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.bradera.pool.PoolPrivilegeExecutor;
import com.obbenex.paytrenmessenger.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Receives Bradera lifecycle and signal events through IBradera; mBradera is built with this
 * activity as its listener.
 */
public class ChatGroupConvActivity extends BaseThemeActivity implements IBradera {
	private static final String TAG = ChatGroupConvActivity.class.getSimpleName();
	
	/**
	 * Slot numbers for mOnCloseActivity and the page argument of getLinkPreview. They differ from
	 * mPageFragment values: page 1 uses slot 0 and page 2 uses slot 1.
	 */
	public static final int INDEX_CHAT = 0;
	public static final int INDEX_GROUP = 1;
	
	/**
	 * Launcher extra key that is set to false on the install-shortcut broadcast.
	 */
	private static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";
	
	/**
	 * The launching Intent, kept because later methods read extras such as identity, friendid,
	 * mute and open_group from it.
	 */
	private Intent mIntent = null;
	
	private Toolbar mToolbar;
	
	private ChatConvListFragment mChatFrag = null;
	private GroupConvListFragment mGroupFrag = null;

	/**
	 * 1 means one-to-one chat and 2 means group chat; -1 is left when neither the Intent nor the
	 * saved bundle supplies a page.
	 */
	private int mPageFragment = -1;
	private boolean mIsNodata = true;

	/**
	 * Created in onCreate, started in onResume, finished in onStop and destroyed in onDestroy.
	 */
	private Bradera mBradera = null;
	
	private Group mGroup = null;
	private User mUser = null;
	private String mFriendName = "";
	
	private LongMessageWorker mLongMessageWorker = null;
	private ThumbnailLoader mThumbnailLoader = null;
	private StickerResourceLoader mStickerResourceLoader = null;
	private AlbusAudioPlayer mAudioPlayer = null;
	private UserPhotoLoader mUserPhotoLoader = null;
	
	private ImageView mIcon = null;
	private boolean mIsMute = false;
	/**
	 * Set from the open_group extra; an open group lets any member see the invite item.
	 */
	private boolean mIsOpenGroup = false;
	
	/**
	 * Becomes true only after the server confirms admin rights in checkAmIAdmin; it is not reset
	 * in the code shown.
	 */
	private boolean mAmIAdmin = false;

	/**
	 * Set when a friend is blocked from the who-is-like flow.
	 */
	private boolean mUpdateNotif = false;
	
	/**
	 * Two slots indexed by INDEX_CHAT and INDEX_GROUP, filled by fragments through
	 * setOnCloseActivity and read by saveLastChatDraft.
	 */
	private OnCloseActivity[] mOnCloseActivity = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate:" + TAG);
		
		setContentView(R.layout.cf_activity_view);
		// Allocated before any fragment can attach, so setOnCloseActivity always has an array to
		// write into.
		mOnCloseActivity = new OnCloseActivity[2];
		// On KitKat and later the layout direction follows the configuration locale; on Jelly Bean
		// MR1 up to KitKat it is forced to left-to-right.
		if (Utils.hasKitKat()) {
			getResources().getConfiguration().setLayoutDirection(getResources().getConfiguration().locale);
        } else if (Utils.hasJellyBeanMR1()) {
			Configuration conf = getResources().getConfiguration();
			conf.setLayoutDirection(Locale.ENGLISH);
		}

		mToolbar = (Toolbar) findViewById(R.id.tb_actionbar);
		setSupportActionBar(mToolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		actionBar.setElevation(0);

		// A right-to-left layout gets the mirrored back arrow; before KitKat the normal arrow is
		// always used.
		Configuration config = getResources().getConfiguration();
		if (Utils.hasKitKat()) {
			if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
				actionBar.setHomeAsUpIndicator(R.drawable.ic_back_light_reverse);
			} else {
				actionBar.setHomeAsUpIndicator(R.drawable.ic_back_light);
			}
		} else {
			actionBar.setHomeAsUpIndicator(R.drawable.ic_back_light);
		}

		RelativeLayout rl_background = (RelativeLayout) findViewById(R.id.rl_background);
		rl_background.setBackgroundColor(getResources().getColor(R.color.red));

		// Only constructed here; the service connection starts later in onResume.
		mBradera = new Bradera(this, this);
		
		mIntent = getIntent();
		if (mIntent != null) {
			Log.d(TAG, "page is "+mIntent.getIntExtra("page", 0));
			// The default -1 makes a missing page extra select no fragment below. The log line
			// before it uses default 0 and may show a different value.
			mPageFragment = mIntent.getIntExtra("page", -1);
		}
		
		// Needs mIntent and mPageFragment from above, because the restore branch still reads some
		// extras from the Intent.
		populateMetaInfo(savedInstanceState);
		
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled (false);
			actionBar.setDisplayShowCustomEnabled(true);
			View abView = getLayoutInflater().inflate(R.layout.ab_chat_view, null);
			
			TextView title = (TextView) abView.findViewById(R.id.tv_title);
			
			mIcon = (ImageView) abView.findViewById(R.id.iv_mute);
			// The mute icon appears only on the group page and only when muted; it is hidden
			// otherwise.
			if (mPageFragment == 2) {
				mIcon.setVisibility(View.VISIBLE);
				if (mIsMute) {
					mIcon.setImageResource(R.drawable.ic_muteon);
					mIcon.setVisibility(View.VISIBLE);
				} else {
					mIcon.setVisibility(View.GONE);
				}
			}
			
			title.setText(SmiledText.getSmiledText(this, mFriendName, title));
			
			// Tapping the title opens the friend's profile on the chat page and the group profile,
			// with page 2, for any other page value.
			title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPageFragment == 1) {
						gotoUserProfile(mUser);
					} else {
						gotoGroupProfile(mGroup, 2);
					}
				}
			});
			actionBar.setCustomView(abView);
		}
		
		// The long-message cache is memory only and takes one eighteenth of Utils.getMaxMemory();
		// a value of 180 there gives 10.
		LongMessageCache.LongMessageCacheParams cacheParams = new LongMessageCache.LongMessageCacheParams("");
		cacheParams.memCacheSize  = Utils.getMaxMemory() / 18;
		cacheParams.diskCacheEnabled = false;
		mLongMessageWorker = new LongMessageWorker(this);
		mLongMessageWorker.setLongMessageCache(LongMessageCache.findOrCreateCache(this, cacheParams));
		mLongMessageWorker.setLoadingMessage(getString(R.string.loading_message));
		
		// The image cache is memory only and takes one eighth, so a getMaxMemory of 160 gives 20.
		// The sticker and thumbnail loaders both request a cache with these same parameters.
		ImageCache.ImageCacheParams imageCacheParams = new ImageCache.ImageCacheParams("");
		imageCacheParams.memCacheSize  = Utils.getMaxMemory() / 8;
		imageCacheParams.diskCacheEnabled = false;
		mStickerResourceLoader = new StickerResourceLoader(this);
		mStickerResourceLoader.setImageCache(ImageCache.findOrCreateCache(this, imageCacheParams));
		
		mThumbnailLoader = new ThumbnailLoader(this);
		mThumbnailLoader.setImageCache(ImageCache.findOrCreateCache(this, imageCacheParams));

		// The user photo loader gets the parameters rather than a cache; it is started in onResume
		// and stopped in onStop.
		mUserPhotoLoader = new UserPhotoLoader(this, imageCacheParams);
		mAudioPlayer = new AlbusAudioPlayer();

		// On a fresh start the fragment is created and put into fl_view. After recreation the
		// framework has already restored it, so it is only looked up, which avoids stacking a
		// second copy.
		if (savedInstanceState == null) {
        	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if (mPageFragment == 1) {
				Log.d(TAG, "on Chat ID: " + getChatId());
				mChatFrag = ChatConvListFragment.newInstance();
        		ft.replace(R.id.fl_view, mChatFrag);
				ft.commit();
        	} else if (mPageFragment == 2) {
				Log.d(TAG, "on Group Chat ID: " + getChatId());
				mGroupFrag = GroupConvListFragment.newInstance();
				ft.replace(R.id.fl_view, mGroupFrag);
				ft.commit();
        	}
        } else {
			// findFragmentById returns whatever sits in fl_view, cast to the type that the
			// restored page implies.
			if (mPageFragment == 1) {
				mChatFrag = (ChatConvListFragment) getSupportFragmentManager().findFragmentById(R.id.fl_view);
        	} else if (mPageFragment == 2) {
				mGroupFrag = (GroupConvListFragment) getSupportFragmentManager().findFragmentById(R.id.fl_view);
        	}
        }
	}

	// ========== public properties ==========
	public boolean isOpenGroup() {
		return mIsOpenGroup;
	}
	
	public boolean amIAdmin() {
		return mAmIAdmin;
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
			// Writes the keys that populateMetaInfo reads back on restore: page, name and mute,
			// plus friendid or id depending on which object exists.
			if (outState != null) {
				outState.putInt("page", mPageFragment);
				outState.putString("name", mFriendName);
				outState.putBoolean("mute", mIsMute);
				if (mUser != null) {
					outState.putString("friendid", mUser.getId());
				}
				if (mGroup != null) {
					outState.putString("id", mGroup.getGroupID());
				}
				
				Log.d(TAG, "Save metadata to instance state. done");
			}
	}
	
	/**
	 * Rebuilds mUser or mGroup, the display name and the group flags. The saved bundle takes
	 * precedence over the Intent, and only the object for the current page is created; the other
	 * stays null.
	 */
	private void populateMetaInfo(Bundle savedInstanceState)
	{
		mUser = null;
		mGroup = null;
		// Restoring overwrites mPageFragment from the bundle, which replaces the value onCreate
		// took from the Intent.
		if (savedInstanceState != null) {
			mPageFragment = savedInstanceState.getInt("page", -1);
			mFriendName = savedInstanceState.getString("name");
			
			if (mPageFragment == 1) {
				// On restore, page, name, group id and mute flag come from the bundle, but the
				// friend id and the open_group flag are read from the launching Intent. Ids are
				// upper-cased with Locale.US so locale-specific case rules do not alter them.
				mUser = new User(mIntent.getStringExtra("friendid").toUpperCase(Locale.US));
				mUser.setName(mFriendName);
			} else if (mPageFragment == 2) {
				mGroup = new Group(savedInstanceState.getString("id").toUpperCase(Locale.US));
				mGroup.setName(mFriendName);
				mIsMute = savedInstanceState.getBoolean("mute", mIntent.getBooleanExtra("mute", false));
				mIsOpenGroup = mIntent.getBooleanExtra("open_group", false);
			}
			Log.d(TAG, "Extract metadata from savedInstanceState done.");
		} else {
			// With no Intent, mUser, mGroup and the name stay at their reset values, so later
			// page-based calls have no object to use.
			if (mIntent == null) {
				Log.e(TAG, "Activity has no Intent.");
			} else {
				mFriendName = mIntent.getStringExtra("name");
			
				if (mPageFragment == 1) {
					mUser = new User(mIntent.getStringExtra("friendid"));
					mUser.setName(mFriendName);
				} else if (mPageFragment == 2) {
					mGroup = new Group(mIntent.getStringExtra("id"));
					mGroup.setName(mFriendName);
					mIsMute = mIntent.getBooleanExtra("mute", false);
					mIsOpenGroup = mIntent.getBooleanExtra("open_group", false);
				}
			}
		}
	}
	
	public GroupConvListFragment getGroupFragment()
	{
		return this.mGroupFrag;
	}
	
	public ChatConvListFragment getChatFragment()
	{
		return this.mChatFrag;
	}
	
	public AlbusAudioPlayer getAudioPlayer() {
		return this.mAudioPlayer;
	}
	
	public LongMessageWorker getLongMessageWorker() {
		return this.mLongMessageWorker;
	}
	
	public ThumbnailLoader getThumbnailLoader() {
		return this.mThumbnailLoader;
	}
	
	public StickerResourceLoader getmStickerResourceLoader() {
		return this.mStickerResourceLoader;
	}
	
	public UserPhotoLoader getUserPhotoLoader() {
		return mUserPhotoLoader;
	}
	
	public boolean isDataExists()
	{
		return !mIsNodata;
	}
	
	/**
	 * Precondition: the object for the current page must exist; any page other than 1 reads the
	 * group id.
	 */
	public String getChatId() {
		return mPageFragment == 1 ? this.mUser.getId() : this.mGroup.getGroupID();
	}

	/**
	 * Same dispatch as the other forwarding methods: page 1 goes to the chat fragment and anything
	 * else goes to the group fragment.
	 */
	public void downloadFizzlink(Message message) {
		if (mPageFragment == 1) mChatFrag.downloadFizzlink(message);
	    else mGroupFrag.downloadFizzlink(message);
	}

	public void cancelFizzlink(long sequence, String sent_url) {
		if (mPageFragment == 1) mChatFrag.cancelFizzlink(sequence, sent_url);
	    else mGroupFrag.cancelFizzlink(sequence, sent_url);
	}

	// ====== public methods ===========
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_chat_view, menu);
        MenuItem notifMute = menu.findItem(R.id.mute);
        // Only the group page shows the mute item. Its title names the action that is available,
        // so a muted group shows mute_off.
        if (mPageFragment == 2) {
        	if (mIsMute) {
        		notifMute.setTitle(getResources().getString(R.string.mute_off));
        	} else {
        		notifMute.setTitle(getResources().getString(R.string.mute_on));
			}
        } else {
        	notifMute.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Runs from the groupMuteNotif callback after the local flag has already flipped. On success
     * the toast reflects the new state; on failure a separate failure message is shown.
     */
    private void muteHandle(boolean success) {
    	if (success) {
    		
    		if (mIsMute) {
    			AlbusUtils.setToastView(this, getString(R.string.mute_on));
    		} else {
    			AlbusUtils.setToastView(this, getString(R.string.mute_off));
    		}
    	} else {
			AlbusUtils.setToastView(this, getString(R.string.group_mute_fail));
    	}
    }
    
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
			int identity = mIntent.getIntExtra("identity", -1);

			// Up-navigation saves the draft before finishing, for chat or group pages only; with
			// any other page value the press does nothing.
			if (mPageFragment == 1 || mPageFragment == 2) {
				saveLastChatDraft();
				finish();
        	}
            break;
        case com.bradera.R.id.shortcut:
        	Log.d(TAG, "Chat shortcut");
        	addShortcut();
            break;
        case R.id.save_chat:
        	mChatFrag.saveConversation();
        	break;
        case R.id.del_chat: {
			Bundle bundle = new Bundle();
			bundle.putInt("dialog", AlbusDialog.DIALOG_DELETE_CHAT);
			AlbusDialog.showDialog(AlbusDialog.DIALOG_DELETE_CHAT, new DialogUI().getDialogInterface(), this,
				bundle, getSupportFragmentManager());
            break;
		}
        case R.id.mute:
        	// The flag, icon and item title change at once, before the server replies. The
        	// callback that follows only shows a toast through muteHandle.
        	if (mPageFragment == 2) {
        		Log.d(TAG, "On Mute:"+mIsMute);
        		if (mIsMute) {
        			mIsMute = false;
        			mIcon.setImageResource(R.drawable.ic_muteoff);
        			mIcon.setVisibility(View.GONE);
        			item.setTitle(getResources().getString(R.string.mute_off));
        		} else {
        			mIsMute = true;
        			mIcon.setImageResource(R.drawable.ic_muteon);
        			mIcon.setVisibility(View.VISIBLE);
        			item.setTitle(getResources().getString(R.string.mute_on));
        		}
        		// Sends the new mute value for this group id; the Callback may run after the user
        		// has left the screen.
        		mBradera.groupMuteNotif(this.mGroup.getGroupID(), mIsMute, new Callback() {
				@Override
				public void onSuccess() {
					muteHandle(true);
				}
				@Override
				public void onError() {
					muteHandle(false);
				}	
			});
        	}
            break;
        case R.id.save_group_chat:
        	mGroupFrag.saveConversation();
            break;
        case R.id.leave: {
			Bundle bundle = new Bundle();
			bundle.putInt("type", AlbusModelObject.G_LEAVE);
			bundle.putInt("page", 2);
			bundle.putInt("dialog", AlbusDialog.DIALOG_GROUP_LEAVE_DROP);
			AlbusDialog.showDialog(AlbusDialog.DIALOG_GROUP_LEAVE_DROP, new DialogUI().getDialogInterface(), this,
				bundle, getSupportFragmentManager());
        	break;
		}
        case R.id.drop: {
			Bundle bundle = new Bundle();
			bundle.putInt("type", AlbusModelObject.G_DROP);
			bundle.putInt("page", 2);
			bundle.putInt("dialog", AlbusDialog.DIALOG_GROUP_LEAVE_DROP);
			AlbusDialog.showDialog(AlbusDialog.DIALOG_GROUP_LEAVE_DROP, new DialogUI().getDialogInterface(), this,
				bundle, getSupportFragmentManager());
        	break;
		}
        case R.id.invite: {
			Intent intent = new Intent(this, CustomActionBarPageActivity.class);
			intent.putExtra("page", AlbusModelObject.PAGE_GROUP_INVITE);
			intent.putExtra("identity", 11);
			intent.putExtra("id", this.mGroup.getGroupID());
			startActivity(intent);
        	break;
		}
        case R.id.clear: {
			Bundle bundle = new Bundle();
			bundle.putInt("dialog", AlbusDialog.DIALOG_DELETE_GROUP_CONV_ALERT);
			AlbusDialog.showDialog(AlbusDialog.DIALOG_DELETE_GROUP_CONV_ALERT, new DialogUI().getDialogInterface(), this,
				bundle, getSupportFragmentManager());
        	break;
		}
        default:
            break;
        }
        return true;
    }

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu XML holds both chat and group groups; the group that does not apply to the
		// current page is removed here each time the menu is prepared.
		if (mPageFragment == 1) {
			menu.removeGroup(R.id.menu_group_view);
		} else {
			menu.removeGroup(R.id.menu_chat_view);
			Log.d(TAG, "on prepare options menu");
			MenuItem dropGroup 	= menu.findItem(R.id.drop);
			MenuItem leaveGroup = menu.findItem(R.id.leave);
			MenuItem inviteFriend = menu.findItem(R.id.invite);
			MenuItem mute = menu.findItem(R.id.mute);

			// The owner is the part of the group id before the first colon. For an id "AB12:777"
			// the owner is "AB12", so the user with id AB12 sees drop instead of leave.
			String myPIN = mBradera.getUser().getId();
			String ownerPIN = this.getChatId().split(":")[0];

			if (ownerPIN.compareTo(myPIN) == 0) {
				dropGroup.setVisible(true);
				leaveGroup.setVisible(false);
			} else {
				dropGroup.setVisible(false);
				leaveGroup.setVisible(true);
			}

			// Invite is shown for the owner, for any member of an open group, or for a confirmed
			// admin. checkAmIAdmin calls invalidateOptionsMenu so this check runs again after the
			// reply.
			boolean enableInvite = (ownerPIN.equals(myPIN) || mIsOpenGroup || mAmIAdmin ? true : false);

			if (enableInvite) {
				inviteFriend.setVisible(true);
			} else {
				inviteFriend.setVisible(false);
			}

			if (mIsMute) {
        		mute.setTitle(getResources().getString(R.string.mute_off));
        	} else {
        		mute.setTitle(getResources().getString(R.string.mute_on));
			}
		}

        return super.onPrepareOptionsMenu(menu);
    }
    
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult(chatgroupviewactivity): "+requestCode+" "+resultCode);
        // Request code 9 passes the result to the chat fragment's saveChatConv; any exception
        // there is logged and dropped.
        if (requestCode == 9) {
			try {
				mChatFrag.saveChatConv(data);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG , "FAIL TO SAVE CONV");
			}
        }

		// For VIDEO_STREAM, VIDEO_ACTION_DOWNLOAD downloads and VIDEO_ACTION_SHARE shares the
		// fizzlink. data must be non-null; a missing "idsequence" reads as 0.
		if (requestCode == AlbusModelObject.VIDEO_STREAM) {
			switch (resultCode) {
				case AlbusModelObject.VIDEO_ACTION_DOWNLOAD: {
					long id = data.getLongExtra("idsequence", 0);
					String fizzlink = data.getStringExtra("fizzlink");
					if (mPageFragment == 1) mChatFrag.downloadFizzlink(id, fizzlink);
					else mGroupFrag.downloadFizzlink(id, fizzlink);
					break;
				}
				case AlbusModelObject.VIDEO_ACTION_SHARE: {
					long id = data.getLongExtra("idsequence", 0);
					String fizzlink = data.getStringExtra("fizzlink");
					if (mPageFragment == 1) mChatFrag.shareFizzlink(id, fizzlink);
					else mGroupFrag.shareFizzlink(id, fizzlink);
					break;
				}
			}
		}
    }
    
    @Override
	public boolean onKeyDown (int keyCode, KeyEvent event){
    	// Only the back key is examined. super.onKeyDown is reached only when
    	// closeAttachAndEmoPanel returns true; otherwise the fragment hides its new-sticker notice
    	// and the method returns false.
    	boolean ret = false;
    	Log.d(TAG, "onKeyDown:"+keyCode);
    	if (event.getAction() == KeyEvent.ACTION_DOWN) {
    		switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	// The null checks guard only the panel call; the else branch calls the fragment
            	// directly.
            	if (mPageFragment == 1) {
            		if (mChatFrag != null && mChatFrag.mBottomBar != null && mChatFrag.mBottomBar.closeAttachAndEmoPanel()){
            			ret = super.onKeyDown(keyCode, event);
					} else {
            			mChatFrag.hideNewStickerNotif();
            		}
            	} else {
            		if (mGroupFrag != null && mGroupFrag.mBottomBar != null && mGroupFrag.mBottomBar.closeAttachAndEmoPanel()){
            			ret = super.onKeyDown(keyCode, event);
					} else {
            			mGroupFrag.hideNewStickerNotif();
            		}
            	}
                break;
            }
    	}
		return ret;
    }

	public void showItemLongClickDialog(Message msg) {
		if (mPageFragment == 1) mChatFrag.showItemLongClickDialog(msg);
		else mGroupFrag.showItemLongClickDialog(msg);
	}

	/**
	 * Dismisses keyboard.
	 */
	public void dismissKeyboard(View v) {
        // The keyboard is hidden for the window that holds v, so v must be attached.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Shows keyboard.
	 */
	public void showKeyboard(View v) {
	    // toggleSoftInput flips the keyboard state, so calling this while the keyboard is already
	    // showing hides it.
	    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	
	public void finishActionMode() {
		if (mPageFragment == 1)
			mChatFrag.finishMultiSelect();
		else
			mGroupFrag.finishMultiSelect();
	}
	
	/**
	 * Returns to the parent activity declared for this screen, passing which page to show and
	 * drop_group set to true.
	 */
	public void backToHome(int page) {
		Intent intent = NavUtils.getParentActivityIntent(this);
		intent.putExtra("page", page);
		intent.putExtra("drop_group", true);
		// CLEAR_TOP with SINGLE_TOP closes activities above an existing parent and hands it the
		// new intent instead of creating another instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		NavUtils.navigateUpTo(this, intent);
	}
	
	public void selectAttachedPhotoByCamera()
	{
		if (mPageFragment == 1)
			mChatFrag.selectAttachedPhotoByCamera();
		else
			mGroupFrag.selectAttachedPhotoByCamera();
	}
	
	public void selectAttachedPhotoByFile()
	{
		if (mPageFragment == 1)
			mChatFrag.selectAttachedPhotoByFile();
		else 
			mGroupFrag.selectAttachedPhotoByFile();
	}
	
	public void refreshData()
	{
		if (this.mPageFragment == 1) {
			this.mChatFrag.refreshData();
		} else {
			this.mGroupFrag.refreshData();
		}
	}
	
	public void streamThumbnailDownload(String fizzlinkmessage) {
		Log.d(TAG, "download thumbnail"+this.mPageFragment+", 1");
		if (this.mPageFragment == 1) {
			Log.d(TAG, "download thumbnail");
			mChatFrag.streamThumbnailDownload(fizzlinkmessage);
		} else {
			this.mGroupFrag.streamThumbnailDownload(fizzlinkmessage);
		}
	}

	/**
	 * Only the no-argument onSuccess acts: it shows a toast and returns home to page 2. Errors are
	 * ignored.
	 */
	public void leaveGroup() {
		mBradera.leaveGroup(this.mGroup.getGroupID(), new Callback.OnGroupDeleted() {
			@Override
			public void onError() {
				
			}

			@Override
			public void onSuccess(String status) {
				
			}

			@Override
			public void onSuccess() {
				AlbusUtils.setToastView(ChatGroupConvActivity.this, getString(R.string.you_leave_group));
				backToHome(2);
			}
		});
	}

	public void dropGroup() {
		mBradera.dropGroup(this.mGroup.getGroupID(), new Callback.OnGroupDeleted() {
			@Override
			public void onSuccess() {
				AlbusUtils.setToastView(ChatGroupConvActivity.this, getString(R.string.you_del_group));
				backToHome(2);
			}

			@Override
			public void onSuccess(String status) {}

			@Override
			public void onError() {}
		});
	}

	/**
	 * On success the group fragment reloads all its data; getAllData(true) is expected to refresh
	 * the emptied list.
	 */
	public void clearGroupChats() {
		this.mBradera.groupClearConferenceMessages(this.mGroup.getGroupID(), new Callback() {
			@Override
			public void onSuccess() {
				mGroupFrag.getAllData(true);
			}

			@Override
			public void onError() {}
		});
	}

	public void downloadConferenceFile(Message msg) {
		this.mBradera.groupDownloadConferenceFile(this.mGroup, msg, new Callback() {
			@Override
			public void onSuccess() {
				Log.d(TAG, "onSuccess() downloadConferenceFile");
			}

			@Override
			public void onError() {
				Log.d(TAG, "onError() downloadConferenceFile");
			}
		});
	}

	/**
	 * Owners are skipped because getMemberLevelAccess already treats them as administrators; only
	 * non-owners are checked with the server.
	 */
	public void checkAmIAdmin() {
		String myPIN 		= this.mBradera.getUser().getId();
		String ownerPIN 	= this.mGroup.getGroupID().split(":")[0];
		boolean amIOwner 	= this.mBradera.getUser().getId().equals(ownerPIN) ? true : false;

		if (!amIOwner) {
			mBradera.isMemberAdministrator(this.mGroup.getGroupID(), false, myPIN, new Callback() {
				@Override
				public void onSuccess() {
					Log.d(TAG, "MIMIN Detected");
					mAmIAdmin = true;
					// Rebuilds the menu so that onPrepareOptionsMenu can show the invite item to
					// the new admin.
					invalidateOptionsMenu();
				}

				@Override
				public void onError() {
					Log.d(TAG, "BUKAN MIMIN AI");
				}
			});
		}
	}

	/**
	 * Returns the administrator level for the owner (the group id prefix before the first colon
	 * equals the user id) or a confirmed admin, and the member level otherwise.
	 */
	public int getMemberLevelAccess() {
		String myPIN = this.mBradera.getUser().getId();
		String ownerPIN = this.mGroup.getGroupID().split(":")[0];
		boolean amIOwner = this.mBradera.getUser().getId().equals(ownerPIN) ? true : false;

		return (mAmIAdmin || amIOwner) ? PoolPrivilegeExecutor.GROUP_PRIVILEGE_ADMINISTRATOR : PoolPrivilegeExecutor.GROUP_PRIVILEGE_MEMBER;
	}

	public void clearUserChat(){
		mBradera.chatDeleteConversation(this.mUser.getId(), new Callback() {

			@Override
			public void onSuccess() {
				backToHome(1);

			}

			@Override
			public void onError() {

			}
		});
	}

   	public void requestAddFriend(String userId){
		mBradera.userRequestAddFriend(userId, new Callback() {

			@Override
			public void onSuccess() {
				Log.d(TAG, "Success add friend");
				AlbusUtils.setToastView(ChatGroupConvActivity.this, getString(R.string.df_pending_friend));
			}

			@Override
			public void onError() {
				Log.d(TAG, "Error add friend");
			}
		});
	}

	/**
	 * Sent only on the chat page, as a local broadcast carrying the friend id under friendpin; the
	 * done signal below follows the same rule.
	 */
	public void sendTypingSignal()
	{
		if (this.mPageFragment != 1) return;

		Intent intentTyping = new Intent("com.bradera.intents.action.USER_ONTYPING");
		intentTyping.putExtra("friendpin", this.mUser.getId());
		LocalBroadcastManager.getInstance(this).sendBroadcast(intentTyping);
	}

	public void sendTypingDoneSignal()
	{
		if (this.mPageFragment != 1) return;

		Intent intentTyping = new Intent("com.bradera.intents.action.USER_ONTYPING_DONE");
		intentTyping.putExtra("friendpin", this.mUser.getId());
		LocalBroadcastManager.getInstance(this).sendBroadcast(intentTyping);
	}

	public void retryUploadMessage(Message msg)
	{
		if (mPageFragment == 1)
			mChatFrag.retryUploadMessage(msg);
		else
			mGroupFrag.retryUploadMessage(msg);
	}

	/**
	 * Needs a user with a non-empty id, so only one-to-one chats produce a shortcut; every
	 * rejected case shows the same toast.
	 */
	private void addShortcut()
	{
		//create shortcut if requested
		if (this.mUser == null)
		{
			AlbusUtils.setToastView(this, getString(R.string.cannot_create_shortcut));
		}
		else
		{
			if (this.mUser.getId() == null)
			{
				AlbusUtils.setToastView(this, getString(R.string.cannot_create_shortcut));
			}
			else if (this.mUser.getId().isEmpty())
			{
				AlbusUtils.setToastView(this, getString(R.string.cannot_create_shortcut));
			}
			else
			{
        		Intent shortcutIntent = new Intent(this, ShortcutManagerActivity.class);
        		shortcutIntent.putExtra("page", 1);
        		shortcutIntent.putExtra("name", this.mUser.getName());
        		shortcutIntent.putExtra("friendid", this.mUser.getId());
        		
				// 40 dp converted to pixels for the photo icon; on a density of 2.0 this is 80 px.
				float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, getResources().getDisplayMetrics());
				Bitmap bitmap = null;
				try {
					bitmap = CatfishPhotoStorage.getFriendProfilePhotoBitmapOnly(this, this.mUser.getId(), size);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
        		// Launcher payload: the intent to open, the label, no duplicates, and either the
        		// bitmap or the app icon resource when the photo could not be loaded.
        		Intent addIntent = new Intent();
        		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, this.mFriendName);
        		addIntent.putExtra(EXTRA_SHORTCUT_DUPLICATE, false);

				if (bitmap != null)
					addIntent.putExtra("android.intent.extra.shortcut.ICON", bitmap);
				else
					addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
       				Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_app));

        		// Sent as a broadcast to launchers that listen for the install-shortcut action.
        		addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        		getApplicationContext().sendBroadcast(addIntent);
			}
		}
	}

	/**
	 * Opens another instance of this activity on the chat page with identity 14 for the given
	 * friend.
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
	 * Receives the friend lookup made by gotoUserProfile. The activity is read through a
	 * WeakReference, and nothing happens if it has been cleared.
	 */
	private class GotoUserProfileCb implements Callback.FetchFriendCallback
	{
		private User mIncompleteUser = null;
		private WeakReference<Activity> mThisActivityRef;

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
		public void onData(User user, String friendid) {
			ChatGroupConvActivity thisactivity = (ChatGroupConvActivity) mThisActivityRef.get();
			if (thisactivity != null)
			{

				// A null user means the id is not a friend; the dialog then offers only an
				// add-friend entry for the partially known user.
				if (user!=null) {
					Log.d(TAG, "FRIEND: " + friendid);
					thisactivity.gotoProfile(user);
				}  else {
					Log.d(TAG, "NOT A FRIEND: " + friendid);
					// launch dialog show option to add friend
					Bundle bundle = new Bundle();
					bundle.putInt("dialog", AlbusDialog.DIALOG_MENU_GROUP_MEMBER);
					AlbusDialog.showDialog(AlbusDialog.DIALOG_MENU_GROUP_MEMBER, new chatDialog(mIncompleteUser, null), thisactivity, bundle, thisactivity.getSupportFragmentManager());
				}
			}
		}
	};

	/**
	 * If the launching Intent has isofficial set, nothing but a log line happens. The user's own
	 * id opens ProfileActivity; other ids are looked up first to decide between the friend profile
	 * and the add-friend dialog.
	 */
	public void gotoUserProfile(User user) {
		if (getIntent().getBooleanExtra("isofficial", false)) {
			Log.d(TAG, "Official :P");
		} else {
			if (user.getId().equals(CatfishService.getUserPIN())) {
				Intent profileV = new Intent(this, ProfileActivity.class);
				startActivity(profileV);
			} else {
				mBradera.chatFetchFriend(user.getId(), new GotoUserProfileCb(this, user));
			}
		}
	}
	
	private void gotoProfile(User user)
	{
		Intent profileV = new Intent(this, ProfileFriendActivity.class);
		profileV.putExtra("id", user.getId());
		profileV.putExtra("name", user.getName());
		profileV.putExtra("status_seq", user.getStatusSequence());
		profileV.putExtra("status_like", user.getStatusLike());
		profileV.putExtra("me_like_status", user.isMeLikeThisStatus());
		startActivity(profileV);
	}

	/**
	 * The group is fetched again so that the profile screen gets the current notes, owner and
	 * image; page becomes the identity extra.
	 */
	public void gotoGroupProfile(Group group, int page)
	{
		mBradera.fetchGroup(group.getGroupID(), new GotoGroupProfileCb(this, page));
	}

	private class GotoGroupProfileCb implements Callback.FetchGroupCallback
	{
		private int mPage = -1;
		private WeakReference<Activity> mThisActivityRef;

		public GotoGroupProfileCb(Activity thisactivity, int page)
		{
			mThisActivityRef = new WeakReference<Activity>(thisactivity);
			mPage = page;
		}

		@Override
		public void onSuccess() {

		}

		@Override
		public void onError() {
			Log.e(TAG, "Fail Go to group profile");
		}

		/**
		 * A null group leaves the user on this screen with no message.
		 */
		@Override
		public void onData(Group group, String groupID) {
			ChatGroupConvActivity thisactivity = (ChatGroupConvActivity) mThisActivityRef.get();
			if (thisactivity != null)
			{

				if (group!=null) {
					Intent intent = new Intent(thisactivity, ProfileGroupActivity.class);
					intent.putExtra("id", group.getGroupID());
					intent.putExtra("name", group.getName());
					intent.putExtra("notes", group.getNotes());
					intent.putExtra("owner", group.getOwner().getId());
					intent.putExtra("image", group.getImagePath());
					intent.putExtra("identity", mPage);
					startActivity(intent);

				}
			}
		}
	}

	public void addFriend(String Id) {
		mBradera.userRequestAddFriend(Id, new Callback() {
			
			@Override
			public void onSuccess() {
				AlbusUtils.setToastView(ChatGroupConvActivity.this, getString(R.string.df_pending_friend));
			}
			
			@Override
			public void onError() {
				Log.d(TAG, "Error add friend");
			}
		});
	}

	/**
	 * Blocks through Bradera and shows a toast on success. Passing a boxed Long selects this
	 * overload.
	 */
	public void blockPendingfriendFromWhoIsLike(String friendid, String name, Long mSequence, int i) {
		mUpdateNotif = true;
		mBradera.userBlockFriend(name, friendid, mSequence, new Callback() {
			@Override
			public void onSuccess() {
				Log.d(TAG, "added to black list = "+name);
				AlbusUtils.setToastView(ChatGroupConvActivity.this, getString(R.string.blacklist_alert));
			}
			
			@Override
			public void onError() {
				Log.d(TAG, "error");
			}
		});
	}

	/**
	 * Picks a file to open. Image fizzlinks use the image path; other types use the data path and
	 * fall back to the image path when it is null or empty.
	 */
	public void handleFileMessage(Message msg) {
		String path = null;
		if (msg.getType() == CatfishRESTAPI.MessageType.FIZZLINK_IMAGE.ordinal()) path = msg.getImageFilePath();
		else {
			path = msg.getDataFilePath();
			if (path == null || path.isEmpty()) path = msg.getImageFilePath();
		}

		if (path != null) {
			File f = new File(path);
			Uri uri = Uri.fromFile(f);
			if (uri != null) {
				String mimetype = AlbusUtils.getmimetype(uri);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, mimetype);
				try {
					// Non-image files open in an external viewer with request code 105 only if
					// they exist; images go to the in-app viewer with request code 106. Any
					// exception here is printed and ignored, including a missing handler or a null
					// MIME type.
					if (! mimetype.startsWith("image/")) {
						if (f.exists()) startActivityForResult(intent, 105);
						else {
							Bundle bundle = new Bundle();
							bundle.putInt("dialog", AlbusDialog.DIALOG_FILE_DOESNT_EXIST);
							AlbusDialog.showDialog(AlbusDialog.DIALOG_CONTRIBUTORS, new DialogUI().getDialogInterface(), this,
								bundle, getSupportFragmentManager());
						}
					} else {
						Intent intentimg = new Intent(this, ProfilesImageViewerActivity.class);
						intentimg.putExtra("identity", 19);
						intentimg.putExtra("image", path);
						intentimg.putExtra("sender", msg.getSender().getName());
						intentimg.putExtra("room", mFriendName);
						intentimg.putExtra("fizzlink_msg", Fizzlink.formatFromMessage(msg));
						intentimg.putExtra("slink_uri", msg.getSlink());
						intentimg.putExtra("id", msg.getSender().getId());
						startActivityForResult(intentimg, 106);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Only PERSONCONTACT messages get an action; other types fall through with nothing done.
	 */
	public void messageActionHandle(Message message) {
		switch (CatfishRESTAPI.MessageType.values()[message.getType()]) {
		case PERSONCONTACT: {
			String msgText 		= message.getText();
			Log.d(TAG, "msg text="+msgText);
			// Contact text is "id:name". "X1:Some Name" gives id X1 and name "Some Name"; text
			// without a colon gives the whole text for both, since indexOf returns -1 and
			// substring(0) keeps everything.
			String pin 			= msgText.split(":")[0];
			String name 		= msgText.substring(msgText.indexOf(":") + 1);
			User user 			= new User(pin);
			user.setName(name);
			if (user.getId().equals(CatfishService.getUserPIN())) {
				launchMyProfile();
			} else {
				mBradera.chatFetchFriend(user.getId(), new PromoteHandleCb(this, user));
			}
			break;
		}
		}
	}

	/**
	 * Handles the lookup of a shared contact: a friend opens the profile, and a non-friend opens
	 * the add-promoted-friend dialog with the name and id from the message.
	 */
	private class PromoteHandleCb implements Callback.FetchFriendCallback
	{
		private User mIncompleteUser = null;
		private WeakReference<Activity> mThisActivityRef;

		public PromoteHandleCb(Activity thisActivity, User incompleteUser)
		{
			mThisActivityRef = new WeakReference<Activity>(thisActivity);
			mIncompleteUser = incompleteUser;
		}

		@Override
		public void onSuccess() {

		}

		@Override
		public void onError() {
			Log.e(TAG, "Fail promote handle");
		}

		@Override
		public void onData(User user, String friendid) {
			ChatGroupConvActivity thisActivity = (ChatGroupConvActivity) mThisActivityRef.get();
			if (thisActivity != null)
			{
				if (user != null) {
					Log.d(TAG, "Friend: " + friendid);
					gotoProfile(user);

				} else {
					Log.d(TAG, "Not friend "+mIncompleteUser.getName()+" "+mIncompleteUser.getNicName());

					Bundle bundle = new Bundle();
					bundle.putString("name",mIncompleteUser.getName());
					bundle.putString("id",mIncompleteUser.getId());
					Log.d(TAG,"username "+mIncompleteUser.getNicName());

					bundle.putInt("dialog", AlbusDialog.DIALOG_ADD_PROMOTE_FRIEND_ON_GROUP);
					AlbusDialog.showDialog(AlbusDialog.DIALOG_ADD_PROMOTE_FRIEND_ON_GROUP, new chatDialog(mIncompleteUser, null), thisActivity, bundle, thisActivity.getSupportFragmentManager());
				}
			}
		}
	};

	/**
	 * Request code 101 is not handled in onActivityResult.
	 */
	public void launchMyProfile() {
		Intent intent = new Intent(this, ProfileActivity.class);
		startActivityForResult(intent, 101);
	}

	/**
	 * The type goes into the dialog bundle as value; the file path travels in chatDialog so that
	 * the upload button can start FizzlinkActivity.
	 */
	public void showLargeFileDivertionDialog(int type, String filePath) {
		Bundle bundle = new Bundle();
		bundle.putInt("value", type);
		bundle.putInt("dialog", AlbusDialog.DIALOG_UPLOAD_LARGE_WARN);
		AlbusDialog.showDialog(AlbusDialog.DIALOG_UPLOAD_LARGE_WARN, new chatDialog(null, filePath), this, bundle, getSupportFragmentManager());
	}

	/**
	 * One handler for three dialog ids. mUser is used by the group-member and promote dialogs, and
	 * mFilePath by the large-file warning; either may be null for the dialogs that do not use it.
	 */
	private class chatDialog implements AlbusDialogInterface {

		private User mUser 		= null;
		private String mFilePath 	= null;

		public chatDialog(User user, String filePath) {
			mUser = user;
			mFilePath = filePath;
		}

		@Override
		public void onShowDialog(int id, DialogFragment dialog, View view, Bundle bundle) {

		}

		@Override
		public void onCreateDialog(int id, DialogFragment dialog, View view, Bundle bundle, Context context) {
			// Dialog ids that are not listed get no wiring.
			switch (id) {
				case AlbusDialog.DIALOG_UPLOAD_LARGE_WARN: {
					Button btnUpload = (Button) view.findViewById(R.id.btn_action);
					btnUpload.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// mFilePath = path of file selected
							// launch Fizzlink Upload
							launchFizzlinkActivity(mFilePath);
						}
					});
					break;
				}
				// The member menu is cut down to a title and one add-friend entry; chat, remove
				// and set-admin are hidden.
				case AlbusDialog.DIALOG_MENU_GROUP_MEMBER: {
					TextView txtTitle 	= (TextView) view.findViewById(R.id.tv_menu_title);
					TextView txtProf 	= (TextView) view.findViewById(R.id.tv_menu_profile);
					TextView txtChat 	= (TextView) view.findViewById(R.id.tv_menu_chat);
					TextView txtOption3 = (TextView) view.findViewById(R.id.tv_menu_remove_member);
					TextView txtOption4 = (TextView) view.findViewById(R.id.tv_menu_set_admin);

					txtTitle.setText(mUser.getName());
					txtProf.setText(context.getResources().getString(R.string.menu_add_friend));

					txtChat.setVisibility(View.GONE);
					txtOption3.setVisibility(View.GONE);
					txtOption4.setVisibility(View.GONE);

					txtProf.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							requestAddFriend(mUser.getId());
						}
					});
					break;
				}
				// The add handler is set through a static AlbusDialog method, so the dialog
				// reports the id to add rather than this object keeping it.
				case AlbusDialog.DIALOG_ADD_PROMOTE_FRIEND_ON_GROUP: {
					AlbusDialog.setOnAddButtonClicked(new AlbusDialog.OnAddButtonListener() {
						@Override
						public void onAddButtonClicked(String id) {
							addFriend(id);
						}
					});
					break;
				}
			}
		}

		@Override
		public void onDismissDialog(int id, DialogFragment dialog, View view, Bundle bundle) {

		}

		@Override
		public void onCancelDialog(int id, DialogInterface dialog, Context context) {

		}
	}

	/**
	 * The room name comes from the user when one exists and from the group otherwise; with
	 * neither, no room extra is sent.
	 */
	private void launchFizzlinkActivity(String filePath) {
		Intent intent = new Intent(this, FizzlinkActivity.class);
		intent.putExtra("flpath", filePath);
		if (mUser != null) {
			intent.putExtra("room", mUser.getName());
		} else if (mGroup != null) {
			intent.putExtra("room", mGroup.getName());
		}
		startActivity(intent);
	}

	public void setChatListSelection(final int position) {
		if (mPageFragment == 1)
			mChatFrag.setListSelection(position);
		else
			mGroupFrag.setListSelection(position);
	}

	/**
	 * page is compared with INDEX_CHAT (0) and INDEX_GROUP (1), not with the 1 and 2 values of
	 * mPageFragment; any other value does nothing.
	 */
	public void getLinkPreview(String url, final int page) {
		if (page == ChatGroupConvActivity.INDEX_CHAT) {
			mChatFrag.tryFetchLinkPreview(url);
		} else if (page == ChatGroupConvActivity.INDEX_GROUP) {
			mGroupFrag.tryFetchLinkPreview(url);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		// Tells the thumbnail loader to end pending work early while paused; onResume clears the
		// flag.
		if (mThumbnailLoader != null)	mThumbnailLoader.setExitTasksEarly(true);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// Paired with mBradera.finish() in onStop.
		mBradera.start();

		// Loaders are null-checked because onDestroy clears the thumbnail loader.
		if (mUserPhotoLoader != null) mUserPhotoLoader.start();

		if (mThumbnailLoader != null)
			mThumbnailLoader.setExitTasksEarly(false);

		applyTheme();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		Log.d(TAG, "onStop");
		// Mirrors the start in onResume, so Bradera runs only while the screen is visible.
		mBradera.finish();
		if (mUserPhotoLoader != null) mUserPhotoLoader.stop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		
		// The thumbnail loader is dropped so that later lifecycle callbacks skip it.
		mBradera.destroy();
		mThumbnailLoader = null;
	}
	
	@Override
	public void onBackPressed(){
		Log.d(TAG, "onBackPressed:"+mPageFragment);
		 // Playing audio stops before any navigation.
		 if (mAudioPlayer != null && mAudioPlayer.getPlaying()) {
			mAudioPlayer.Stop();
		}
		 if (mPageFragment == 1) {
			 int identity = mIntent.getIntExtra("identity", -1);

			 // On the chat page, identity 4 finishes directly. Otherwise a pending new message is
			 // reported to the caller with RESULT_OK and has_message before finishing.
			 if (identity == 4) {
				 finish();
			 } else {
				 if (mChatFrag.mHasNewMessage) {
					 Log.d(TAG, "has new message");
					 Intent intent = getIntent();
					 intent.putExtra("has_message", mChatFrag.mHasNewMessage);
					 setResult(Activity.RESULT_OK, intent);
					 finish();
				 }
			 }
		 }

		// The draft is saved on every path, then the default back handling runs.
		saveLastChatDraft();

		super.onBackPressed();
	}

	/**
	 * Precondition: the current fragment must have registered its OnCloseActivity. Page 1 uses
	 * slot INDEX_CHAT and any other page uses INDEX_GROUP.
	 */
	private void saveLastChatDraft() {
		if (mPageFragment == 1) {
			mOnCloseActivity[INDEX_CHAT].saveChatDraft();
		} else {
			mOnCloseActivity[INDEX_GROUP].saveChatDraft();
		}
	}


	/**
	 * index must be INDEX_CHAT or INDEX_GROUP; a later call for the same index replaces the
	 * earlier listener.
	 */
	public void setOnCloseActivity(int index, OnCloseActivity event) {
		this.mOnCloseActivity[index] = event;
	}

	/**
	 * Always goes to the chat fragment, whatever the page.
	 */
	public void stopAudioWhenScroll() {
		mChatFrag.checkIsScrolling();
	}

	/**
	 * Implemented by the conversation fragments so that the activity can ask them to persist
	 * unsent text when it closes.
	 */
	public interface OnCloseActivity {
		void saveChatDraft();
	}

	// ========== IBradera methods ==========
	@Override
	public void onBraderaStarted() {
		if (this.mPageFragment == 2) {
			// Runs on every Bradera start, which happens in each onResume, so admin status is
			// re-queried whenever the group screen returns to the foreground.
			checkAmIAdmin();
		}
	}

	@Override
	public void onBraderaStopped() {

	}

	@Override
	public void onRegisterProgress() {
		
	}

	@Override
	public boolean onSignalEvent(Signal signal) {
		// Returning false leaves every signal unhandled here.
		return false;
	}

	/**
	 * Java picks this empty overload for a primitive long sequence; the Long overload above is
	 * chosen only for a boxed Long.
	 */
	public void blockPendingfriendFromWhoIsLike(String mFriendId, String mName, long mSequence, int i) {}

	/**
	 * Runs on every resume. It styles the status bar and toolbar, then each fragment that exists
	 * and implements IBaseThemeFragment.
	 */
	@Override
	public void applyTheme() {
		super.applyTheme();

		applyStatusBar();
		applyToolbar(mToolbar);


		if (mChatFrag != null && mChatFrag instanceof IBaseThemeFragment) {
			mChatFrag.applyTheme();
		}
		if (mGroupFrag != null && mGroupFrag instanceof IBaseThemeFragment) {
			mGroupFrag.applyTheme();
		}
	}
}

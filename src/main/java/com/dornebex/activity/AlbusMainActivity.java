/*
 * Runs the home screen around one HomeFragment. onCreate builds the image loaders, cancels the
 * app's notifications and registers a local receiver whose friend-PIN messages pass through a
 * static handler to a photo refresh. Each onResume starts the Bradera client; once it reports
 * started, initOnStarted requests the profile, friend requests, pending groups and unread comment
 * and like counts, and those callbacks store counts in fields, most of them also calling
 * invalidateOptionsMenu. onPrepareOptionsMenu rebuilds the search box, friends badge and profile
 * badge from those fields. Child fragments register listeners through setters: search events go to
 * the listener at index mCurrentPage, and mUIMode, switched by the multiple-delete calls, picks
 * the menu that onCreateOptionsMenu inflates.
 */
package com.dornebex.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornebex.authentication2.AuthenticationActivity;
import com.dornebex.authentication2.AuthenticationType;
import com.dornebex.dialog.AlbusEventDialog;
import com.dornebex.dialog.ProfileMenuDialog;
import com.dornebex.fragment.HomeFragment;
import com.dornebex.media.CroppedPhotoLoader;
import com.dornebex.media.ImageCache;
import com.dornebex.media.ThumbnailLoader;
import com.dornebex.media.UserPhotoLoader;
import com.dornebex.themes.base.BaseThemeActivity;
import com.dornebex.util.AlbusModelObject;
import com.dornebex.util.AlbusUtils;
import com.dornebex.view.CircleImageView;
import com.bradera.base.Callback;
import com.bradera.base.Callback.FetchStringObjectCallback;
import com.bradera.base.Callback.GetCountCallback;
import com.bradera.base.Callback.UserFetchFriendsCallback;
import com.bradera.base.Callback.UserFetchFriendsRequestCallback;
import com.bradera.base.Callback.UserFetchGroupsCallback;
import com.bradera.base.Callback.UserFetchProfileCallback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.eventdialog.EventDialogModel;
import com.bradera.media.CatfishPhotoStorage;
import com.bradera.media.RingtonePlayer;
import com.bradera.model.Group;
import com.bradera.model.User;
import com.bradera.service.CatfishService;
import com.bradera.setting.CatfishPreferences;
import com.bradera.signal.Signal;
import com.bradera.signal.SignalBinderNotification;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.bradera.service.AuthManagerV3;
import com.obbenex.paytrenmessenger.R;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main home screen. It hosts HomeFragment, the search, friends and profile action bar items, and
 * the multiple-delete modes for chats and groups. It also receives Bradera start and signal events
 * through IBradera.
 */
public class AlbusMainActivity extends BaseThemeActivity implements IBradera, OnClickListener {
	private static final String TAG = AlbusMainActivity.class.getSimpleName();

	/**
	 * Bradera client, created in onCreate with this activity as its IBradera listener. It is
	 * started in every onResume, finished in every onStop and destroyed in onDestroy, so it is
	 * non-null in every lifecycle call after onCreate.
	 */
	private Bradera mBradera = null;

    /**
     * Assigned only while the front-mode menu is being prepared, so it stays null until the action
     * bar has been prepared once; onResume checks it for null before hiding the keyboard.
     */
    private EditText mEtSearch = null;
    /**
     * onCreate only ever stores a HomeFragment here, either the one already in R.id.fl_view or a
     * new one, which is why the rest of the class casts it directly.
     */
    private Fragment mFragment = null;

    /**
     * Badge views are looked up again from the friends and profile action views on every
     * front-mode menu preparation, so each invalidateOptionsMenu replaces them.
     */
    private RelativeLayout mRlFriendsLayout;
    private RelativeLayout mRlFriendsUnreadCount;
    private RelativeLayout mRlProfileUnreadCount;

    private TextView mTvFriendsUnreadCount;
    private TextView mTvProfileUnreadCount;

    /**
     * Kept so collapseActionMenuSearch can close an expanded search from outside the menu code;
     * null until the first front-mode preparation.
     */
    private MenuItem mSearchItem = null;

    // notification views
    private LinearLayout mLlNotifFriend = null;

    private FrameLayout mnProfile;
    private RelativeLayout mnFriends;

    /**
     * Action bar profile picture, refilled by updateUserPic on every front-mode preparation and
     * clickable to open the profile dialog.
     */
    private CircleImageView civProfile = null;
    private View vBackgroundProfile = null;

    /**
     * Loads user photos with the memory-only cache parameters from onCreate; started in onResume
     * and stopped in both onPause and onStop.
     */
    private UserPhotoLoader mUserPhotoLoader = null;

    /**
     * Loads the cropped temporary photo for updateUserPic. Its early-exit flag is set in onPause
     * and cleared in onResume.
     */
    private CroppedPhotoLoader mCropppedPhotoLoader = null;

    // user attributes
    private User mSelf = null;
	/**
	 * Filled from the "username" preference in initViewOnStarted, so getMyName returns null until
	 * Bradera has started once.
	 */
	private String mMyName = null;
    /**
     * Friends badge count. FetchFriendRequestCb overwrites it with the request count and
     * FetchPendingGroupCb adds the group count. With 2 requests and 3 groups it reads 5 only when
     * the request callback runs first; in the other order the overwrite leaves 2.
     */
    private int mNotif = 0;

    /**
     * Picks the action bar photo source: while true the user's stored photo is loaded; after a
     * RESULT_OK for request code 101 it becomes false and the cropped temp file is loaded instead.
     * Nothing in this class sets it back to true.
     */
    private boolean mFirst = true;
    /**
     * Set when the chat screen returns has_message and cleared on every pause, so it only reports
     * a new message between a chat result and the next pause.
     */
    public boolean mHasNewMsg = false;

    /**
     * Unread like and comment counts, written together in the inner callback of
     * getProfileNotifCount. Their sum is compared with a stored count to decide whether the
     * profile badge shows.
     */
    private int notifLike = 0;
    private int notifComment= 0;

    /**
     * Values of mUIMode. Front mode inflates the search, friends and profile menu; either delete
     * mode inflates the multiple-select menu with the chat group or the group item set visible.
     */
    private static final int UI_MODE_FRONT			= 0;
    private static final int UI_MODE_MULTIPLE_DELETE_CHAT	= 1;
    private static final int UI_MODE_MULTIPLE_DELETE_GROUP	= 2;

    private int              mUIMode       = UI_MODE_FRONT;
    /**
     * Group-delete menu items, assigned only when onCreateOptionsMenu inflates the group variant,
     * so updateABGroupSelect needs that menu to exist. mLeaveItem holds the multi_item_drop_group
     * item, which onOptionsItemSelected maps to onLeaveGroup; mDropItem holds multi_item_delete,
     * mapped to onDropGroup.
     */
    private MenuItem         mDropItem     = null;
    private MenuItem         mClearItem    = null;
    private MenuItem         mLeaveItem    = null;

    // helper variable
    private int mGroupSelectStateHelper = -1;

    // Multiple Select Group callbcak
    private OnMultipleDeleteGroupEvent mOnMultipleDeleteGroupEvent = null;

    /**
     * Implemented by the group list. The activity calls it on entering or leaving group delete
     * mode, on each selection and for the group menu actions, and dereferences the field without a
     * null check, so a listener must be registered first.
     */
    public interface OnMultipleDeleteGroupEvent {
        public void onSelectItem(int pos, int mode);

        public void onSelectAllGroup();

        public void onLeaveGroup();

        public void onDropGroup();

        public void onClearGroupConv();

        public void onExitMultipleDelete();

        public void onEnterMultipleDelete();
    }

    // Multiple Select Chat callback
    private OnMultipleDeleteChatEvent mOnMultipleDeleteChatEvent = null;

    /**
     * Chat-list counterpart of the group listener: called by enterMultipleDelete with page 1, by
     * notifySelectItemChat, by exitMultipleDelete in chat mode and by the select-all and delete
     * chat menu items.
     */
    public interface OnMultipleDeleteChatEvent {
        public void onSelectItem(int pos, int mode);

        public void onSelectAllChat();

        public void onDeleteChat();

        public void onExitMultipleDelete();

        public void onEnterMultipleDelete();
    }

    // Multiple Select HomeView callback
    private OnMultipleDeleteHomeViewEvent mOnMultipleDeleteHomeViewEvent = null;

    /**
     * Notified in both delete modes. onSelectItem gets the selected count first; its second
     * argument is the item position from the notify methods and 0 when all chats are picked.
     */
    public interface OnMultipleDeleteHomeViewEvent {
        public void onSelectItem(int count, int page);

        public void onExitMultipleDelete();

        public void onEnterMultipleDelete();
    }

    // Delete Event for Messages
    private OnExecuteDeleteChat mOnExecuteDeleteChat = null;

    /**
     * Reached only through deleteChats.
     */
    public interface OnExecuteDeleteChat {
        public void deleteChats();
    }

    // Delete Event for Group chat
    private OnExecuteDeleteGroup mOnExecuteDeleteGroup = null;

    /**
     * deleteGroups chooses among these by type: 0 drops, 1 leaves and any other value clears the
     * conversations.
     */
    public interface OnExecuteDeleteGroup {
        public void dropGroups();

        public void leaveGroups();

        public void clearGroupConvs();
    }

    // Reload data profile
    private OnReloadUpdate mOnReloadUpdate = null;

    /**
     * Called after an OK result for request code 8, on every resume while preferences exist, and
     * after the user dismisses mandatory email registration.
     */
    public interface OnReloadUpdate {
        public void reloadUpdate();
    }

    /**
     * Count given on entering delete mode and passed as the selected count when all chats are
     * picked; reset to 0 on exit.
     */
    private int mMaxSelectedHelper = 0;

    // Filter callback
    private OnSearchEvent[] mOnSearchEvent = null;

    /**
     * Search listeners live in a three-slot array filled by setOnSearchEvent. Every search
     * callback uses the slot at mCurrentPage, so the current page must have a listener registered
     * before the search box is used.
     */
    public interface OnSearchEvent {
        // 1. fg
        public void prepareSearch();

        // 2. editext key listener
        public void searchByKeyword(boolean isDeleting, String keyword);

        // 3. bg
        public void leaveSearch();
    }

    private ThumbnailLoader mThumbnailLoader;

    /**
     * Created in initViewOnStarted, or lazily in showDialogProfileTopRight if the dialog is needed
     * before Bradera has started.
     */
    private ProfileMenuDialog mProfileDialog;

    /**
     * Static and volatile because the static receiver reaches it without an activity reference.
     * onCreate replaces it and onDestroy clears it, so a broadcast with no live handler is only
     * logged.
     */
    private static volatile AlbusMainHandler mAlbusMainHandler = null;

    /**
     * Handler to process the PPF download broadcast
     *
     */
    private static class AlbusMainHandler extends Handler {
        /**
         * The weak reference lets queued messages outlive the activity without keeping it alive;
         * handleMessage returns quietly once the activity has been collected.
         */
        private WeakReference<AlbusMainActivity> mAlbusActivityRef = null;

        public AlbusMainHandler(AlbusMainActivity albusactivity) {
            mAlbusActivityRef = new WeakReference<AlbusMainActivity>(
                    albusactivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (mAlbusActivityRef == null) {
                return;
            }

            AlbusMainActivity thisactivity = mAlbusActivityRef.get();

            if (thisactivity == null) {
                return;
            }

            // The receiver copies the "ppf_friendpin" extra into msg.obj, so a broadcast without
            // that extra arrives here as null and is dropped.
            String friendPin = (String) msg.obj;

            if (friendPin == null) {
                // invalid PIN
                return;
            }
            
            // Photos are refreshed only after Bradera has started. An earlier message is logged and
            // dropped, not retried.
            if (thisactivity.mBradera != null && thisactivity.mBradera.isBraderaStarted()) {
                thisactivity.refreshAllFriendsPhoto(friendPin);
            } else {
                Log.e(TAG, "[BUG] broadcast (mPPFReceier) too early. please check");
            }
        }

    };

    
    /**
     * Static so it holds no activity reference; it only forwards the friend PIN to the current
     * handler. Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy.
     */
    private static BroadcastReceiver mPPFReceier = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "ppf download receive ppf signal");
            if (mAlbusMainHandler == null) {
                Log.e(TAG, "Main Handler is not exists.");
            } else {
                // The handler was created on the main thread in onCreate, so the refresh runs
                // there after the Bradera-started check in handleMessage.
                Message msg = mAlbusMainHandler.obtainMessage();
                msg.obj = intent.getStringExtra("ppf_friendpin");
                mAlbusMainHandler.sendMessage(msg);
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, ">>>>>>>> onCreate:" + TAG);

        // One slot for each home page index 0 to 2; setOnSearchEvent with any other index throws
        // ArrayIndexOutOfBoundsException.
        mOnSearchEvent = new OnSearchEvent[3];

        // Created before the receiver is registered, so a broadcast after registration finds a
        // handler. A second instance of this activity replaces it, redirecting broadcasts to the
        // newer activity.
        mAlbusMainHandler = new AlbusMainHandler(this);

        // 1. Initialize Bradera SDK here (ALBUS CODE)
        mBradera = new Bradera(this, this, new SignalBinderNotification());
		
		setContentView(R.layout.activity_albus_main);

        // Depending on the Utils API-level checks, the configuration's layout direction follows
        // the current locale on the newer branch and is set from Locale.ENGLISH on the older one.
        if (Utils.hasKitKat()) {
            getResources().getConfiguration().setLayoutDirection(
                    getResources().getConfiguration().locale);
        } else if (Utils.hasJellyBeanMR1()) {
            Configuration configuration = getResources().getConfiguration();
            configuration.setLayoutDirection(Locale.ENGLISH);
        }

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams("");

        // Memory cache size is one eighth of the memory class in bytes: a memory class of 64 gives
        // 1024 * 1024 * 64 / 8 = 8,388,608.
        cacheParams.memCacheSize = 1024 * 1024 * Utils.getMemoryClass(this) / 8;

        // Memory-only cache; nothing from these parameters is written to disk.
        cacheParams.diskCacheEnabled = false;

        mThumbnailLoader = new ThumbnailLoader(this);
        // The thumbnail loader gets its cache from ImageCache.findOrCreateCache with the same
        // parameters later given to UserPhotoLoader.
        mThumbnailLoader.setImageCache(ImageCache.findOrCreateCache(this, cacheParams));

        // Init UserPhotoLoader
        mUserPhotoLoader = new UserPhotoLoader(this, cacheParams);
        mUserPhotoLoader.setLoadingImage(R.drawable.df_pict);

        // Init CroppedLoader

        mCropppedPhotoLoader = new CroppedPhotoLoader(this);
        mCropppedPhotoLoader.setLoadingImage(R.drawable.df_pict);

        // Initial UI
        mFragment = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.fl_view);
        // An activity recreated by the system finds the HomeFragment already in R.id.fl_view; only
        // a fresh start creates and commits one, so the fragment is never added twice.
        if (mFragment == null) {
            FragmentTransaction ft;
            ft = getSupportFragmentManager().beginTransaction();

            mFragment = HomeFragment.newInstance();

            ft.replace(R.id.fl_view, mFragment);
            ft.commit();
        }

        // dismiss all notification.
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Opening the home screen cancels every fixed app notification id, then the
        // official-message notifications recorded by CatfishService below.
        nm.cancel(AlbusModelObject.CATFISH_NOTIFICATION_ID);
        nm.cancel(AlbusModelObject.NEWMESSAGE_NOTIFICATION_ID);
        nm.cancel(AlbusModelObject.FRIENDREQUEST_NOTIFICATION_ID);
        nm.cancel(AlbusModelObject.NEWFRIEND_NOTIFICATION_ID);
        nm.cancel(AlbusModelObject.POOL_NEWMESSAGE_NOTIFICATION_ID);
        nm.cancel(AlbusModelObject.NEW_SERVERMESSAGE_NOTIFICATION_ID);
        nm.cancel(AlbusModelObject.NEW_UPDATE_NOTIFICATION_ID);
        nm.cancel(AlbusModelObject.INSTAL_UPDATE_NOTIFICATION_ID);
        nm.cancel(AlbusModelObject.HAS_TOPIC_NEED_TO_NOTIF_NOTIFICATION_ID);
        nm.cancel(AlbusModelObject.HAS_TOPIC_DELETED_NOTIFICATION_ID);
        nm.cancel(AlbusModelObject.THEMEUPDATE_NOTIFICATION_ID);
        nm.cancel(AlbusModelObject.HAS_NEW_NIC_MESSAGE_ID);

        // Each map value is JSON whose "id" is the notification id. A value without "id" cancels
        // id 0, and unparsable JSON is logged and skipped; the map is cleared afterwards so the
        // same ids are not cancelled again.
        Map<String, String> notifOfficial = CatfishService.getOfficialNotifHelper();
        for (String key : notifOfficial.keySet()) {
            String dataJSON = notifOfficial.get(key);
            try {
                JSONObject json = new JSONObject(dataJSON);
                int id = 0;
                if (json.has("id")) {
                    id = json.getInt("id");
                }
                Log.d(TAG, "Trying dismiss:" + id );
                nm.cancel(id);

            } catch (JSONException e) {
                Log.d(TAG, "Error notif ini!!!!");
            }
        }
        CatfishService.getOfficialNotifHelper().clear();

        Intent intent = getIntent();
        int page = intent.getIntExtra("page", 0);
        String friendId = intent.getStringExtra("friendid");
        // A launch intent with page 1 and a non-empty friendid forwards all of its extras to the
        // chat screen, which opens on top of home.
        if ( page == 1 && friendId != null && !friendId.equals("")) {
            Intent intentChat = new Intent(this, ChatGroupConvActivity.class);
            intentChat.putExtras(intent.getExtras());
            startActivity(intentChat);
        }


        // The action string must match what the sender broadcasts; the receiver stays registered
        // until onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mPPFReceier,
                new IntentFilter("com.bradera.intents.action.PPFDONE"));
    }

    public boolean isFirst() {
        return mFirst;
    }

    private static final String PROFILE_DIALOG_TAG = "profile_dialog";

    private void initProfileDialog() {
        mProfileDialog = ProfileMenuDialog.newInstance(this);
    }

    /**
     * Index must be 0, 1 or 2, the pages routed through mCurrentPage.
     */
    public void setOnSearchEvent(int index, OnSearchEvent event) {
        mOnSearchEvent[index] = event;
    }

    /**
     * Home page index, 1 at start and changed by onPageSelected; it picks which search listener
     * gets events.
     */
    private int      mCurrentPage  = 1;

    public int getCurrentPage () {
        return mCurrentPage;
    }

	public HomeFragment getMainFragment () {
		return (HomeFragment)mFragment;
	}
    /**
     * Runs once per onBraderaStarted, before initOnStarted: it resets the stored home page,
     * rebuilds the menu, loads the user name, runs the tutorial while unfinished and creates the
     * profile dialog.
     */
    private void initViewOnStarted() {
		CatfishPreferences pref = CatfishService.getCatfishPreferences();

        // The stored home page is reset to 1 each time Bradera starts.
        pref.edit().putInt("page_home", 1).commit();

        // Holds only the own PIN, which is all the tutorial's photo loader needs.
        User user = new User();
        user.setId(CatfishService.getUserPIN());

		invalidateOptionsMenu();

		mMyName = pref.getString("username", "");

		// The tutorial repeats on every start until its last dialog is dismissed, by its button
		// or any other way.
		boolean isTutorialDone = pref.getBoolean(IS_TUTORIAL_MAIN_DONE, false);
		if ( !isTutorialDone ) {
			initTutorialDialog(user);
		}
		initProfileDialog();
    }
    /**
     * With usingCropped true it clears the cropped loader's local cache, then loads "<photo
     * dir>/<PIN>_temp", so a freshly cropped file is read instead of a cached bitmap. Otherwise
     * the user photo loader loads the photo for the given user.
     */
    public void updateUserPic(User user, boolean usingCropped, ImageView target) {
        Log.d(TAG, "updateUserPic:" + usingCropped);

        if (usingCropped) {
            CroppedPhotoLoader cropppedLoader = getCroppedPhotoLoader();

            cropppedLoader.clearLocalCache();

            String path = CatfishPhotoStorage.getPhotoStorageDir(this) + "/" + CatfishService.getUserPIN() + "_temp";
            cropppedLoader.loadImage(path, target);
        } else {
            UserPhotoLoader userPhotoLoader = getUserPhotoLoader();
            userPhotoLoader.loadUserPhoto(user, target);
        }
    }
    /**
     * Before the dialogs it writes notification defaults: all three ringtones set to the system
     * default notification sound, vibrate and dim off, and every ringtone switch on. These writes
     * repeat on every start until the tutorial is marked done.
     */
    private void initTutorialDialog( User user) {
        CatfishPreferences catfishPref = CatfishService.getCatfishPreferences();
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        catfishPref.edit().putString(CHAT_RINGTONE, uri.toString()).commit();
        catfishPref.edit().putString(GROUP_RINGTONE, uri.toString()).commit();
        catfishPref.edit().putString(MY_STATUS_RINGTONE, uri.toString()).commit();
        catfishPref.edit().putBoolean(CHAT_VIBRATE, false).commit();
        catfishPref.edit().putBoolean(GROUP_VIBRATE, false).commit();
        catfishPref.edit().putBoolean(MY_STATUS_VIBRATE, false).commit();
        catfishPref.edit().putBoolean(CHAT_DIM, false).commit();
        catfishPref.edit().putBoolean(GROUP_DIM, false).commit();
        catfishPref.edit().putBoolean(MY_STATUS_DIM, false).commit();

        catfishPref.edit().putBoolean(RINGTONE_ENABLED, true).commit();
        catfishPref.edit().putBoolean(CHAT_RINGTONE_ENABLED, true).commit();
        catfishPref.edit().putBoolean(GROUP_RINGTONE_ENABLED, true).commit();
        catfishPref.edit().putBoolean(MY_STATUS_RINGTONE_ENABLED, true).commit();

        // Three dialogs are chained: dismissing the first shows the second, dismissing the second
        // shows the third, and dismissing the third stores IS_TUTORIAL_MAIN_DONE.
        final Dialog tutorialDialog0, tutorialDialog2, tutorialDialog3;

        tutorialDialog0 = new Dialog(this, R.style.DialogTutorial);
        tutorialDialog2 = new Dialog(this, R.style.DialogTutorial);
        tutorialDialog3 = new Dialog(this, R.style.DialogTutorial);

        setDialogWindowColor(tutorialDialog0);
        setDialogWindowColor(tutorialDialog2);
        setDialogWindowColor(tutorialDialog3);

        tutorialDialog0.setContentView(R.layout.tutorial_dialog0);
        tutorialDialog2.setContentView(R.layout.tutorial_dialog2);
        tutorialDialog3.setContentView(R.layout.tutorial_dialog3);

        // The third dialog shows the user's own photo, loaded from the PIN-only user.
        CircleImageView dialogRivPp = (CircleImageView) tutorialDialog3.findViewById(R.id.diRiv);
        mUserPhotoLoader.loadUserPhoto(user, dialogRivPp);

        tutorialDialog0.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                tutorialDialog2.show();
            }
        });

        tutorialDialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                tutorialDialog3.show();
            }
        });

        tutorialDialog3.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                CatfishPreferences pref = CatfishService.getCatfishPreferences();
                if ( pref != null ) {
                    pref.edit().putBoolean(IS_TUTORIAL_MAIN_DONE, true).commit();
                }
            }
        });

        tutorialDialog0.show();

        // cancel dismisses the dialog, which also fires its dismiss listener; show on a Dialog
        // that is already showing has no further effect, so the next dialog appears once either
        // way.
        Button gotItBtn1 = (Button) tutorialDialog0.findViewById(R.id.button1);
        gotItBtn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tutorialDialog0.cancel();
                tutorialDialog2.show();

            }
        });

        Button gotItBtn2 = (Button) tutorialDialog2.findViewById(R.id.button1);
        gotItBtn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tutorialDialog2.cancel();
                tutorialDialog3.show();
            }
        });

        Button gotItBtn3 = (Button) tutorialDialog3.findViewById(R.id.button1);
        gotItBtn3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tutorialDialog3.cancel();
                CatfishPreferences pref = CatfishService.getCatfishPreferences();
                if ( pref != null ) {
                    pref.edit().putBoolean(IS_TUTORIAL_MAIN_DONE, true).commit();
                }
            }
        });
    }

    /**
     * From Lollipop, per Utils.hasLollipop, the dialog window draws its own status bar in
     * R.color.black_70percent; older versions are left unchanged.
     */
    private void setDialogWindowColor(Dialog dialog) {
        if ( Utils.hasLollipop() ) {
            Window window = dialog.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.black_70percent));
        }
    }

    private void setStatusBarColor(int color) {
        if ( Utils.hasLollipop() ) {
            ActivityManager.TaskDescription ts = new ActivityManager.TaskDescription(null, null, getResources().getColor(R.color.red2));
            setTaskDescription(ts);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }
    }

	/**
	 * Only RESULT_OK results act. Code 101 (own or friend profile) switches to the cropped photo
	 * and refreshes the own photo in the lists; RC_CHATS records a new message; 8 (email
	 * registration) reloads and verifies the account; any other code, such as 17 from friends or
	 * 11 from a new chat, refetches both badge counts.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, ">>>>>>>> onActivityResult:" + TAG + " :" + resultCode  + " :" + requestCode);

        if (resultCode == RESULT_OK) {
         	if (requestCode == 101) {
                Log.d(TAG, "refreshActionBardata ");
                mFirst = false;
                invalidateOptionsMenu();
                ((HomeFragment) mFragment).refreshAllFriendsPhoto(CatfishService.getUserPIN());

			} else if (requestCode == AlbusModelObject.RC_CHATS) {
                // The chat screen may return without data; then nothing changes.
                if (data != null){
                    Log.d(TAG, "has result data");
                    boolean hasMessage = data.getBooleanExtra("has_message", false);
                    if (hasMessage) {
                        mHasNewMsg = true;
                        Log.d(TAG, "has new message:" + mHasNewMsg );
                    }
                }

			} else if (requestCode == 8) {
				Log.d(TAG, "~~~~~~~~~~ AlbusModelObject.REG_CHECKING_ACCOUNT");
				if ( mOnReloadUpdate != null ) {
					mOnReloadUpdate.reloadUpdate();
				}
				verifyAccount();
			} else {
                Log.v(TAG, "run in onactivityresult to refresh notif data");
                getProfileNotifCount();
				getNotifCount();
			}
		}
	}

	@Override
	public void onStart() {
        super.onStart();
        Log.d(TAG, ">>>>>>>> onStart:" + TAG);

	}
	
    /**
     * Loaders stop pending work while hidden, and the fragment stores its current page before
     * mHasNewMsg is reset.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, ">>>>>>>> onPause:" + TAG);
        if (mThumbnailLoader != null) {
            mThumbnailLoader.setExitTasksEarly(true);
        }

        if (mCropppedPhotoLoader != null) {
            mCropppedPhotoLoader.setExitTasksEarly(true);
        }

        if (mUserPhotoLoader != null) {
            mUserPhotoLoader.stop();
        }
        ((HomeFragment) mFragment).setCurrentPagePref();
        mHasNewMsg = false;
    }

    @Override
    public void onBackPressed() {
        // Back first leaves a delete mode; only in front mode does it go back.
        Log.d(TAG, ">>>>>>>> onBackPressed:" + TAG + ":" + mUIMode);
        if (!isMultiDeleteMode()) {
            super.onBackPressed();
        } else {
            exitMultipleDelete();
        }
	}
	
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, ">>>>>>>> onResume:" + TAG);
        if (mThumbnailLoader != null) {
            mThumbnailLoader.setExitTasksEarly(false);
        }

        if (mCropppedPhotoLoader != null) {
            mCropppedPhotoLoader.setExitTasksEarly(false);
        }

        if (mUserPhotoLoader != null) {
            mUserPhotoLoader.start();
        }

        // Bradera may finish starting later through onBraderaStarted. When it is already started,
        // the start-up fetches run here instead, so they repeat on every resume.
        mBradera.start();

        // Checked right after start: if Bradera was already running, the start-up fetches run
        // here; if it finishes starting later, onBraderaStarted runs them instead.
        if (mBradera.isBraderaStarted()) {
            initOnStarted();
        }

        // Hides a keyboard the search box may have left open when returning to the screen.
        if (mEtSearch != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm.isAcceptingText()) {
                imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
            }
        }

        // debug
        CatfishPreferences prefs = CatfishService.getCatfishPreferences();
        // While preferences exist, every resume reloads the profile listener and applies the theme
        // to both activity and fragment.
        if (prefs != null) {
            String session = prefs.getString("session_key", "");
            // Logs only whether a session key is stored, never the key itself.
            Log.d(TAG, "... Sess:" + (session.isEmpty() ? "none" : "set"));
            if ( mOnReloadUpdate != null ) {
                mOnReloadUpdate.reloadUpdate();
            }

            applyTheme();

            if ( mFragment != null && mFragment instanceof  HomeFragment) {
                ((HomeFragment)mFragment).applyTheme();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, ">>>>>>>> onStop:" + TAG);
        // Pairs with mBradera.start() in onResume.
        mBradera.finish();

        if (mUserPhotoLoader != null) {
            mUserPhotoLoader.stop();
        }
    }

    /**
     * Destroys the Bradera client, empties and clears the static handler so the receiver no longer
     * reaches this activity, unregisters the receiver and drops every registered listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, ">>>>>>>> onDestroy:" + TAG);
        mBradera.destroy();

        // Passing null removes all queued messages, so no photo refresh runs after destroy.
        if ( mAlbusMainHandler != null ) {
            mAlbusMainHandler.removeCallbacksAndMessages(null);
        }

        mAlbusMainHandler = null;

        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mPPFReceier);

        mOnMultipleDeleteGroupEvent = null;

        mOnMultipleDeleteChatEvent = null;

        mOnMultipleDeleteHomeViewEvent = null;

        mOnExecuteDeleteChat = null;

        mOnExecuteDeleteGroup = null;

        mOnReloadUpdate = null;

        mOnSearchEvent = null;

        mSelf = null;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d(TAG, "onRestoreInstanceState AlbusMainActivity");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState AlbusMainActivity");
        super.onSaveInstanceState(outState);
    }

    /**
     * Stores the page index used to route search events; values outside 0 to 2 would fail on the
     * next search event.
     */
    public void onPageSelected(int page) {
        mCurrentPage = page;
    }

    /**
     * In front mode every invalidateOptionsMenu rebuilds the action views here: search box
     * listeners, friends badge, profile photo and profile badge. In a delete mode nothing is
     * prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu~~~~~~~~~~");
        if (mUIMode == UI_MODE_FRONT) {
            mSearchItem = menu.findItem(R.id.mn_search);
            final MenuItem friends = menu.findItem(R.id.mn_friends);
            final MenuItem profile = menu.findItem(R.id.mn_profile);
            View v = MenuItemCompat.getActionView(mSearchItem);
            ImageButton ib_clear = (ImageButton) v.findViewById(R.id.ib_clear);
            mEtSearch = (EditText) v.findViewById(R.id.txt_search);
            mEtSearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    final String container = mEtSearch.getText().toString();
                    boolean isDeleting = false;
                    // The change counts as a deletion when nothing was inserted or more was
                    // removed than inserted: "ab" to "a" gives before 1, count 0, deleting;
                    // pasting "xyz" over "a" gives before 1, count 3, not deleting.
                    if ( count == 0 || before > count) {
                        isDeleting = true;
                    }

                    mOnSearchEvent[mCurrentPage].searchByKeyword(isDeleting, container);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            mEtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Losing focus sends an empty keyword so the current page drops its filter.
                    if (!hasFocus) {
                        mOnSearchEvent[mCurrentPage].searchByKeyword(false, "");
                    }
                }
            });

            applySearchEditText(mEtSearch);


            // Expanding hides friends and profile, raises the keyboard and calls prepareSearch;
            // collapsing hides the keyboard, restores both items and calls leaveSearch. Both go to
            // the listener of mCurrentPage.
            MenuItemCompat.setOnActionExpandListener(mSearchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    Log.d(TAG, "onMenuItemActionCollapse");
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);

                    friends.setVisible(true);
                    profile.setVisible(true);

                    mOnSearchEvent[mCurrentPage].leaveSearch();

                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    Log.d(TAG, "onMenuItemActionExpand");
                    mEtSearch.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                    mEtSearch.requestFocus();
                    // setText fires the text watcher, so searchByKeyword(true, "") reaches the
                    // page before prepareSearch.
                    mEtSearch.setText("");
                    friends.setVisible(false);
                    profile.setVisible(false);

                    mOnSearchEvent[mCurrentPage].prepareSearch();

                    return true; // Return true to expand action view
                }
            });

            ib_clear.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mEtSearch.setText("");
                }
            });

            View friendsLayout = MenuItemCompat.getActionView(friends);

            ImageView view = (ImageView) friendsLayout.findViewById(R.id.iv_friends);
            mRlFriendsLayout = (RelativeLayout) friendsLayout.findViewById(R.id.rl_friends);
            mRlFriendsUnreadCount = (RelativeLayout) friendsLayout.findViewById(R.id.rl_unread_count);
            mTvFriendsUnreadCount = (TextView) friendsLayout.findViewById(R.id.tv_unread_count);
            // The friends badge is shown only for a positive mNotif, and its text always shows the
            // number.
            if ( mNotif > 0 ) {
                mRlFriendsUnreadCount.setVisibility(View.VISIBLE);
            } else {
                mRlFriendsUnreadCount.setVisibility(View.GONE);
            }
            mTvFriendsUnreadCount.setText(String.valueOf(mNotif));
            mRlFriendsLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 17 has no branch of its own, so an OK result falls into the
                    // default branch of onActivityResult and refetches the badge counts.
                    Intent intent = new Intent(AlbusMainActivity.this, FriendsActivity.class);
                    intent.putExtra("page", AlbusModelObject.PAGE_MAIN);
                    startActivityForResult(intent, 17);
                }
            });
            View profileLayout = MenuItemCompat.getActionView(profile);

            mRlProfileUnreadCount = (RelativeLayout) profileLayout.findViewById(R.id.rl_unread_count);
            mTvProfileUnreadCount = (TextView) profileLayout.findViewById(R.id.tv_unread_count);

            civProfile = (CircleImageView) profileLayout.findViewById(R.id.civ_profile);
            vBackgroundProfile = profileLayout.findViewById(R.id.v_background_profile);
            User user = new User();
            user.setId(CatfishService.getUserPIN());

            // mFirst picks between the stored photo and the cropped temp file; see updateUserPic.
            if ( mFirst) {
                updateUserPic(user, false, civProfile);
            } else {
                updateUserPic(user, true, civProfile);
            }

            CatfishPreferences pref = CatfishService.getCatfishPreferences();

            // The sum S of unread comments and likes is compared with the stored count P. When S
            // rises, e.g. P 2 to S 3, it stores 3 and marks the badge as to be shown and not
            // opened. A lower S never lowers P, so after a drop the badge stays hidden until S
            // exceeds the old P.
            if ( (notifComment + notifLike) > 0 ) {

                int previousNotifCount = pref.getInt(PREVIOUS_NOTIF_COUNT, 0);

                if ( (notifComment + notifLike) > previousNotifCount ) {
                    pref.edit().putBoolean(TO_BE_SHOWN, true).commit();
                    pref.edit().putBoolean(HAVE_OPENED, false).commit();
                    pref.edit().putInt(PREVIOUS_NOTIF_COUNT, (notifComment + notifLike)).commit();
                }

                boolean toBeShown = pref.getBoolean(TO_BE_SHOWN, false);
                boolean haveOpened = pref.getBoolean(HAVE_OPENED, false);

                // Continuing P 2, S 3: the local P is still 2, so the second branch shows the
                // badge and plays the status ringtone once. Next time P equals S, so the badge
                // shows silently and TO_BE_SHOWN is cleared below. After the dialog sets
                // HAVE_OPENED the badge stays hidden.
                if (!haveOpened && (notifComment + notifLike) == previousNotifCount) {
                    mRlProfileUnreadCount.setVisibility(View.VISIBLE);
                } else if (!haveOpened && toBeShown) {
                    mRlProfileUnreadCount.setVisibility(View.VISIBLE);
                    RingtonePlayer.playMyStatus(getApplicationContext());
                } else {
                    mRlProfileUnreadCount.setVisibility(View.GONE);
                }
                if ((notifComment + notifLike) <= previousNotifCount) {
                    pref.edit().putBoolean(TO_BE_SHOWN, false).commit();
                }
            } else {
                mRlProfileUnreadCount.setVisibility(View.GONE);
            }

            // The profile badge shows the fixed text "N" rather than a count.
            mTvProfileUnreadCount.setText("N");

            // Both the whole action view and the photo inside it open the profile dialog.
            profileLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogProfileTopRight();
                }
            });

            civProfile.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogProfileTopRight();
                }
            });

            // Must run after the badge text views above are assigned, since applyMenu styles them.
            applyMenu();

        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Multiple Delete option
     */
    // page == 1 ==> CHAT MODE
    public void enterMultipleDelete(int page, int maxListHelper) {
        // Page 1 enters chat delete mode; any other value enters group delete mode. The matching
        // list listener and the home view listener must already be registered, and
        // invalidateOptionsMenu then inflates the multiple-select menu.
        if (page == 1) {
            mUIMode = UI_MODE_MULTIPLE_DELETE_CHAT;
            mOnMultipleDeleteChatEvent.onEnterMultipleDelete();
        } else {
            mUIMode = UI_MODE_MULTIPLE_DELETE_GROUP;
            mOnMultipleDeleteGroupEvent.onEnterMultipleDelete();
        }

        mMaxSelectedHelper = maxListHelper;

        mOnMultipleDeleteHomeViewEvent.onEnterMultipleDelete();
        invalidateOptionsMenu();

        applyStatusBarAlternative();
    }

    public void exitMultipleDelete() {
        // Any mode other than chat is treated as group mode here. The helpers are reset to 0 and
        // -1 before front mode is restored and the front menu is inflated again.
        if (mUIMode == UI_MODE_MULTIPLE_DELETE_CHAT) {
            mOnMultipleDeleteChatEvent.onExitMultipleDelete();
        } else {
            mOnMultipleDeleteGroupEvent.onExitMultipleDelete();
        }

        mMaxSelectedHelper = 0;
        mGroupSelectStateHelper = -1;

        mOnMultipleDeleteHomeViewEvent.onExitMultipleDelete();
        mUIMode = UI_MODE_FRONT;
        invalidateOptionsMenu();

        applyStatusBar();
    }

    /**
     * The chat list always gets the item state; the home view gets the count only while it is
     * positive, so a count of 0 is not forwarded.
     */
    public void notifySelectItemChat(int pos, int countSelect, int stateChat) {
        mOnMultipleDeleteChatEvent.onSelectItem(pos, stateChat);

        if (countSelect > 0) {
            mOnMultipleDeleteHomeViewEvent.onSelectItem(countSelect, pos);
        }
    }

    /**
     * On first entry the group list gets mode 3 and the action bar is not touched; later
     * selections pass the real state and update drop and leave visibility through
     * updateABGroupSelect.
     */
    public void notifySelectItemGroup(int pos, int countSelect, int stateGroup, boolean firstEnter) {
        mGroupSelectStateHelper = stateGroup;
        if (firstEnter) {
            mOnMultipleDeleteGroupEvent.onSelectItem(pos, 3);
        } else {
            mOnMultipleDeleteGroupEvent.onSelectItem(pos, stateGroup);
            updateABGroupSelect();
        }

        if (countSelect > 0) {
            mOnMultipleDeleteHomeViewEvent.onSelectItem(countSelect, pos);
        }
    }

    /**
     * mGroupSelectStateHelper 0 shows drop only, 1 shows leave only, 2 hides both; -1 after exit
     * and any other value leave visibility as it is. onCreateOptionsMenu calls this too, so a
     * rebuilt group menu keeps the last state.
     */
    public void updateABGroupSelect() {
        switch (mGroupSelectStateHelper) {
        case 0:
            mDropItem.setVisible(true);
            mLeaveItem.setVisible(false);
            break;
        case 1:
            mDropItem.setVisible(false);
            mLeaveItem.setVisible(true);
            break;
        case 2:
            mDropItem.setVisible(false);
            mLeaveItem.setVisible(false);
            break;
        default:
            // Skip
        }
    }

    public void setOnMultipleDeleteGroupEvent(OnMultipleDeleteGroupEvent event) {
        mOnMultipleDeleteGroupEvent = event;
    }

    public void setOnMultipleDeleteChatEvent(OnMultipleDeleteChatEvent event) {
        mOnMultipleDeleteChatEvent = event;
    }

    public void setOnMultipleDeleteHomeViewEvent(OnMultipleDeleteHomeViewEvent event) {
        mOnMultipleDeleteHomeViewEvent = event;
    }

    public void setOnExecuteDeleteChat(OnExecuteDeleteChat event) {
        mOnExecuteDeleteChat = event;
    }

    public void setOnExecuteDeleteGroup(OnExecuteDeleteGroup event) {
        mOnExecuteDeleteGroup = event;
    }

    public void setOnUpdateReload(OnReloadUpdate event) {
        mOnReloadUpdate = event;
    }

    public boolean isMultiDeleteMode() {
        if (mUIMode == UI_MODE_MULTIPLE_DELETE_CHAT || mUIMode == UI_MODE_MULTIPLE_DELETE_GROUP) {
            return true;
        }
        return false;
    }

    public void deleteChats() {
        mOnExecuteDeleteChat.deleteChats();
    }

    /**
     * Type 0 drops, 1 leaves, any other value clears conversations; the group delete executor must
     * be registered.
     */
    public void deleteGroups( int type) {
        if (type == 0) {
            mOnExecuteDeleteGroup.dropGroups();
        } else if (type == 1) {
            mOnExecuteDeleteGroup.leaveGroups();
        } else {
            mOnExecuteDeleteGroup.clearGroupConvs();
        }
    }

    /**
     * Runs after each invalidateOptionsMenu that rebuilds the menu. Chat mode shows item group
     * multi_select3; group mode shows multi_select1 with share hidden and every group action
     * visible, then narrows drop and leave from the stored selection state.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mUIMode == UI_MODE_FRONT) {
            getMenuInflater().inflate(R.menu.actionbar_main_albus_fork, menu);
        } else {
            getMenuInflater().inflate(R.menu.actionbar_multiple_select, menu);
            if (mUIMode == UI_MODE_MULTIPLE_DELETE_CHAT) {
                menu.setGroupVisible(R.id.multi_select3, true);

            } else {
                menu.setGroupVisible(R.id.multi_select1, true);

                MenuItem share = menu.findItem(R.id.multi_item_share);
                share.setVisible(false);

                MenuItem selectAll = menu.findItem(R.id.pick_allgroup);
                selectAll.setVisible(true);

                mLeaveItem = menu.findItem(R.id.multi_item_drop_group);
                mLeaveItem.setVisible(true);

                mClearItem = menu.findItem(R.id.multi_item_clear);
                mClearItem.setVisible(true);

                mDropItem = menu.findItem(R.id.multi_item_delete);
                mDropItem.setVisible(true);

                updateABGroupSelect();
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Uses mEtSearch directly, so it needs the front menu to have been prepared once.
     */
    public void dismissKeyboard(){
        InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
    }

    /**
     * Only the view with id iv_ab_friend_notif is handled: it opens settings on the friends page;
     * other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_ab_friend_notif:
            Intent intent = new Intent(this, SettingsMenuActivity.class);
            intent.putExtra("page", AlbusModelObject.PAGE_FRIENDS);
            startActivity(intent);
            break;
        default:
            //
        }
    }

    /**
     * Preference keys keeping the profile badge state between menu preparations and across
     * restarts.
     */
    private static final String HAVE_OPENED = "have_opened";
    private static final String TO_BE_SHOWN = "to_be_shown";
    private static final String PREVIOUS_NOTIF_COUNT = "previous_notif_count";
    private static final String PREVIOUS_STATE = "previous_page_state";
    private static final String IS_TUTORIAL_MAIN_DONE = "done_maintutorial";

    /**
     * Request code 101 switches the action bar to the cropped photo on an OK result; it also
     * stores 0 under "prev_notif_like".
     */
    public void launchMyProfile() {
        Intent intent = new Intent(this, ProfileActivity.class);
        startActivityForResult(intent, 101);

        CatfishPreferences pref = CatfishService.getCatfishPreferences();
        pref.edit().putInt("prev_notif_like", 0).commit();
        pref.edit().putInt("prev_notif_like", 0).commit();
    }

    /**
     * Collapses an open search first. Page 1 starts a new chat for result 11, page 0 opens the
     * personal status page, and any other value opens group creation.
     */
    public void onFABEvent(int page) {
        collapseActionMenuSearch();
        // new Conv
        if (page == 1) {
            Intent intent = new Intent(this, CustomActionBarPageActivity.class);
            intent.putExtra("page", AlbusModelObject.PAGE_NEW_CHAT);
            startActivityForResult(intent, 11);
        } else if ( page == 0) {
            Intent statV = new Intent(this, CustomActionBarPageActivity.class);
            statV.putExtra("page", AlbusModelObject.PAGE_PERSONAL_STATUS);
            statV.putExtra("identity", 0);
            startActivity(statV);
        } else {
            Intent intent = new Intent(this, CreateGroupActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Handled ids return true; the home button only leaves a delete mode. Select-all chats also
     * reports mMaxSelectedHelper as the selected count to the home view.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            if (isMultiDeleteMode()) {
                exitMultipleDelete();
            }
            break;
        case R.id.pick_allfriend:
            mOnMultipleDeleteChatEvent.onSelectAllChat();

            mOnMultipleDeleteHomeViewEvent.onSelectItem(mMaxSelectedHelper, 0);
            break;
        case R.id.multi_item_delete_chat:
            mOnMultipleDeleteChatEvent.onDeleteChat();
            break;
        case R.id.pick_allgroup:
            mOnMultipleDeleteGroupEvent.onSelectAllGroup();
            break;
        case R.id.multi_item_drop_group:
            mOnMultipleDeleteGroupEvent.onLeaveGroup();
            break;
        case R.id.multi_item_delete:
            mOnMultipleDeleteGroupEvent.onDropGroup();
            break;
        case R.id.multi_item_clear:
            mOnMultipleDeleteGroupEvent.onClearGroupConv();
            break;
        default:
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    public boolean getVerify() {
        return (mBradera.isAccountVerified());
    }

    /**
     * With a stored email it opens RegisterActivity on page 1 with that email; a missing or empty
     * email is only logged, and missing preferences do nothing.
     */
    public void verifyAccount() {
        CatfishPreferences prefs = CatfishService.getCatfishPreferences();
        if (prefs != null) {
            String email = prefs.getString("email", null);
            if (email == null || email.isEmpty()) {
				 Log.d(TAG, "!!!!!!!!!!!! EMAIL KOSONG");
            } else {
                Intent intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("page", 1);
                intent.putExtra("identity", 0);
                intent.putExtra("email", email);
                startActivity(intent);
            }
        }
    }

	/**
	 * Request code 8 leads to a reload and verifyAccount on an OK result.
	 */
	public void launchRegisterEmailFragment() {
		Log.d(TAG, "!!!!!!!!!!!! launchRegisterEmailFragment");
		Intent intent = new Intent(this, AuthenticationActivity.class);
		intent.putExtra("page", AuthenticationType.REGISTER_EMAIL);
		startActivityForResult(intent, 8);
	}

    /**
     * The flag is written before the reload so the listener can read the dismissal.
     */
    public void dismissMandatoryRegisteringEmail() {
        CatfishPreferences prefs = CatfishService.getCatfishPreferences();
        prefs.edit().putBoolean("user_has_dismiss_register_email", true).commit();
        if ( mOnReloadUpdate != null ) {
            mOnReloadUpdate.reloadUpdate();
        }
    }

    /**
     * userid must be non-null. The own PIN opens the own profile; a friend known to
     * Bradera.matchFriendData opens the friend profile for result 101 with the given page as
     * identity; any other id does nothing.
     */
    public void goToComment(String userid, int page, boolean fromButtonComment) {
		if (userid.equals(CatfishService.getUserPIN())) {
			launchMyProfile();
		} else {
            User user = Bradera.matchFriendData(userid);
            if (user != null) {
                Intent comment = new Intent(this, ProfileFriendActivity.class);
                comment.putExtra("id", user.getId());
                comment.putExtra("name", user.getName());
                comment.putExtra("status_seq", user.getStatusSequence());
                comment.putExtra("status_like", user.getStatusLike());
                comment.putExtra("me_like_status", user.isMeLikeThisStatus());
                comment.putExtra("identity", page);
                startActivityForResult(comment, 101);
            }
		}
	}

    /**
     * Unlike goToComment, the own profile opens without a result, so mFirst is not changed; a null
     * id or an unknown friend is only logged.
     */
    public void goToProfile( String userid ) {
        if( userid == null ) {
            Log.e(TAG, "goToProfile: invalid userid or NULL");
        } else {
            if ( userid.equals(CatfishService.getUserPIN())) {
                Intent profileV = new Intent(this, ProfileActivity.class);
                startActivity(profileV);
            } else {
                User user = Bradera.matchFriendData(userid);
                if (user == null ) {
                    Log.d(TAG, "Bradera.matchFriendData with null result, userid: " + userid);
                } else {
                    Log.d(TAG, "goToProfile:" + user.getName() + ","+user.getStatusSequence()+","+user.getStatusdate() );
                    Intent profileV = new Intent(this, ProfileFriendActivity.class);
                    profileV.putExtra("id", user.getId());
                    profileV.putExtra("name", user.getName());
                    profileV.putExtra("status_seq", user.getStatusSequence());
                    profileV.putExtra("status_like", user.getStatusLike());
                    profileV.putExtra("me_like_status", user.isMeLikeThisStatus());
                    startActivity(profileV);
                }

            }
        }
    }

    /**
     * from 0 picks group or friend chat from the id; 1 opens a friend chat for result RC_CHATS; 2
     * opens a group chat; other values are only logged. bundle must be non-null for 0 to 2.
     */
    public void goToChat(int from, String idChat, Bundle bundle) {
        Intent intent = new Intent(this, ChatGroupConvActivity.class);
        if ( from == 0 ) {
            intent.putExtra("name", bundle.getString("name", "NO_NAME"));
            // Ids longer than 10 characters are treated as groups: a 10-character id opens a
            // friend chat, an 11-character id a group chat.
            if (idChat.length() > 10) { // Group
                intent.putExtra("page", 2);
                intent.putExtra("identity", 2);
                intent.putExtra("id", idChat);
            } else { // Friend
                intent.putExtra("friendid", idChat);
                intent.putExtra("page", 1);
                intent.putExtra("identity", 1);
            }
            startActivity(intent);

        } else if ( from == 1) {
            // Searching can lead here, so an expanded search is collapsed before the friend chat
            // opens.
            collapseActionMenuSearch();
            intent.putExtra("page", 1);
            intent.putExtra("identity", 1);
            intent.putExtra("friendid", idChat);
            intent.putExtra("name", bundle.getString("name", "NO_NAME"));
            intent.putExtra("isofficial", bundle.getBoolean("isofficial", false));
            intent.putExtra("unread_count", bundle.getInt("unread_count", 0));
            startActivityForResult(intent, AlbusModelObject.RC_CHATS);
        } else if ( from == 2) {
            collapseActionMenuSearch();
            intent.putExtra("name", bundle.getString("name", "NO_NAME"));
            intent.putExtra("isdeleted", bundle.getBoolean("isdeleted", false));
            intent.putExtra("last_read_position", bundle.getInt("last_read_position", 0));
            // The group's unread count, stored in the bundle as "unread_count", is passed on as
            // "unread_msg_count".
            intent.putExtra("unread_msg_count", bundle.getInt("unread_count", 0));

            intent.putExtra("page", 2);
            intent.putExtra("identity", 2);
            intent.putExtra("open_group", bundle.getBoolean("open_group", false));
            intent.putExtra("mute", bundle.getBoolean("mute", false));
            intent.putExtra("id", idChat);
            startActivity(intent);
        } else {
            Log.d(TAG, "!!! PAGE NOT DEFINED!");
        }
    }

    /**
     * Fills the bundle keys read by the friend branch (from 1), which returns RC_CHATS results.
     */
    public void goToChat(User user) {
        Bundle bundle = new Bundle();
        bundle.putString("name", user.getName());
        bundle.putBoolean("isofficial", user.isOfficial());
        bundle.putInt("unread_count", user.getUnreadCount());
        goToChat(1, user.getId(), bundle);
    }

    public void goToChat(Group group) {
        Bundle bundle = new Bundle();
        bundle.putString("name", group.getName());
        bundle.putInt("unread_count", group.getUnreadMessagescount());
        bundle.putInt("last_read_position", group.getLastReadMsgPosition());
        bundle.putBoolean("isdeleted", group.isDeleted());
        // open_group is true only for group type 1.
        bundle.putBoolean("open_group", (group.getType() == 1)?true:false);
        bundle.putBoolean("mute", group.isMute());
        goToChat(2, group.getGroupID(), bundle);
    }

    /**
     * The own PIN reads the status sequence from "userstatus_seq" (0 when absent). Any other PIN
     * must be found by Bradera.matchFriendData, since its result is dereferenced directly.
     */
    public void goToWhoLike(String pin) {
        Intent intent = new Intent(this, MenuActivity.class);
        if ( pin.equals(CatfishService.getUserPIN())) {
            intent.putExtra("status_seq", CatfishService.getCatfishPreferences().getLong("userstatus_seq", 0));
        } else {
            intent.putExtra("status_seq", Bradera.matchFriendData(pin).getStatusSequence());
        }
        intent.putExtra("page", AlbusModelObject.PAGE_WHO_IS_LIKE);
        intent.putExtra("id", pin);
        startActivity(intent);
    }

	/**
	 * These forwarders rely on mFragment being the HomeFragment set in onCreate.
	 */
	public void updateNotifChat(int haveNotifChat){
		((HomeFragment)mFragment).changeChatNotif(haveNotifChat);
	}

	public void updateNotifGroup(int haveNotifChat){
		((HomeFragment)mFragment).changeGroupNotif(haveNotifChat);
	}

	public void updateNotifUpdate(){
        Log.d(TAG,"on updateNotifUpdate");
		((HomeFragment)mFragment).changeUpdateNotif();
	}

	public void setLike(int isLike, long statusSeq, String Id, int pos){
		((HomeFragment)mFragment).sendLike(isLike, statusSeq, Id, pos);
	}

	public String getMyName () {
		return mMyName;
	}

    public ThumbnailLoader getThumbnailLoader (){
    	return mThumbnailLoader;
    }

    public CroppedPhotoLoader getCroppedPhotoLoader () {
    	return mCropppedPhotoLoader;
    }

    public UserPhotoLoader getUserPhotoLoader () {
    	return mUserPhotoLoader;
    }

    /**
     * Returns -1 when the launching intent has no identity extra.
     */
    public int getIdentity () {
        return getIntent().getIntExtra("identity", -1);
    }

    /**
     * Does nothing before the menu has been prepared or while search is collapsed.
     */
    public void collapseActionMenuSearch() {
        // jika actionview ada nyala harus di matiin dulu disini ye.
        if ( mSearchItem != null && MenuItemCompat.isActionViewExpanded(mSearchItem) ) {
            MenuItemCompat.collapseActionView(mSearchItem);
        }
    }

    /**
     * With cleanData it copies the login state into cfid_prev_loginstate (PINMAN_STATE_REGISTERED
     * when absent), removes cfid_loginstate and shows the log-out toast.
     */
    private void restartApp(boolean cleanData) {
        if ( cleanData ) {
            CatfishPreferences prefs = CatfishService.getCatfishPreferences();
            int prevLoginState = prefs.getInt("cfid_loginstate", AuthManagerV3.PINMAN_STATE_REGISTERED);
            prefs.edit().putInt("cfid_prev_loginstate", prevLoginState).commit();
            prefs.edit().remove("cfid_loginstate").commit();

            AlbusUtils.setToastView(this, getString(R.string.log_out_warn));
        }

        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        // The launcher intent is started and the process then exits at once, so all in-memory
        // state, including this activity, is dropped.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

        System.exit(0);
    }

    /**
     * A failed session check restarts the app with cleanData true; success and new data are only
     * logged.
     */
    private static class SessionCheckCb implements FetchStringObjectCallback {
        private WeakReference<AlbusMainActivity> mThisActivityRef;

        public SessionCheckCb( AlbusMainActivity thisactivity) {
            mThisActivityRef = new WeakReference<AlbusMainActivity>(thisactivity);
        }
        @Override
        public void onSuccess() {
            Log.d(TAG, "onSuccess SessionCheck, Do Nothing Now !!!!");
        }

        @Override
        public void onError() {
            AlbusMainActivity thisactivity = mThisActivityRef.get();
            if (thisactivity == null) {
                Log.d(TAG, "SessionCheckCb onError() weak Ref is null");
                return;
            } else {
                Log.d(TAG, "onError SessionCheck");
                thisactivity.restartApp(true);
            }
        }

        @Override
        public void onData(String data) {
            Log.d(TAG, "onData SessionCheck, new sess received:" + (data != null));
        }
    }



    /**
     * Runs after every profile fetch, which happens on each start and resume. It needs preferences
     * and a network; an empty session key saves the login state and restarts without a toast,
     * otherwise the session and the NIC name are checked.
     */
    private void mandatoryCheck () {
        CatfishPreferences prefs = CatfishService.getCatfishPreferences();
        if ( prefs != null ) {
        	if ( AlbusUtils.isNetworkAvailable(this)) {

                String session = prefs.getString("session_key", "");

                if (session.isEmpty()) {
                    Log.d(TAG, "!!!!! MISSING SESSION_KEY, Plan to Re-login to get session");
					 int prevLoginState = prefs.getInt("cfid_loginstate", AuthManagerV3.PINMAN_STATE_REGISTERED);
	                 prefs.edit().putInt("cfid_prev_loginstate", prevLoginState).commit();
	                 prefs.edit().remove("cfid_loginstate").commit();
					restartApp(false);
                } else {
                    mBradera.sessionCheck(new SessionCheckCb(this));
                    // A user with no user name (NIC name) yet is offered the user-name event dialogs.
                    mBradera.getUserNameFromNic(CatfishService.getUserPIN(), new FetchNicUserNameCheckCb(this));
                }
        	} else {
        		Log.e(TAG, "!!!! NO Network");
        	}
        }
    }

    private void enterSetProfileActivity() {
		Intent intent = new Intent(AlbusMainActivity.this, AuthenticationActivity.class);
		intent.putExtra("page", AuthenticationType.SET_PROFILE);
		startActivity(intent);
	}

    /**
     * getInstance with isShow keeps a second copy from opening while one is showing. Only the
     * event id event_set_username leads on to the name input dialog.
     */
    private void showUserNameFeatureEventDialog() {
        EventDialogModel usernamedialog = AlbusEventDialog.generateUserNameFeatureEvent(this);

        AlbusEventDialog dialog = AlbusEventDialog.getInstance(this, usernamedialog);
        if ( !dialog.isShow() ) {
            dialog.setOnEventDialog(new AlbusEventDialog.OnEventDialog() {
                @Override
                public void onButtonActionClick(DialogFragment dialog, EventDialogModel model, String value, int code) {
                    String event = model.getID();
                    Log.d(TAG, "Dialog :" + event);
                    if ( event.equals("com.bradera.eventdialog.event_set_username")) {
                        showUserNameInputDialog();
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "ALBUS_EVENT_DIALOG");
        } else {
            Log.d(TAG, "User name already shown!");
        }
    }

    /**
     * Only the event id input_username submits the typed value through setNicUserName.
     */
    private void showUserNameInputDialog() {
        EventDialogModel inputnamedialog = AlbusEventDialog.generateUserNameInputEvent(this);
        AlbusEventDialog dialog = AlbusEventDialog.getInstance(this, inputnamedialog);
        if( !dialog.isShow() ) {
            dialog.setOnEventDialog(new AlbusEventDialog.OnEventDialog() {
                @Override
                public void onButtonActionClick(DialogFragment dialog, EventDialogModel model, String value, int code) {
                    String event = model.getID();
                    Log.d(TAG, "Dialog :" + event);
                    if ( event.equals("com.bradera.eventdialog.input_username")) {
                        // save username first
                        setNicUserName(value);
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "ALBUS_EVENT_DIALOG");
        } else {
            Log.d(TAG, "Input User name already shown!");
        }
    }

    /**
     * The name is lowercased with Locale.US before sending, so "MyName" is sent as "myname".
     * Result 0 closes both name dialogs with a success toast, 1 reports the name taken, 9 a bad
     * word; any other code gives no feedback, and onError shows an error toast.
     */
    public void setNicUserName( String name ) {
        mBradera.setNicUserName(name.toLowerCase(Locale.US), 2, new Callback.FetchIntegerObjectCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "onSuccess setNicUserName");
            }

            @Override
            public void onError() {
                Log.d(TAG, "onError setNicUserName");
                AlbusUtils.setToastView(AlbusMainActivity.this, getString(R.string.error_set_username));
            }

            @Override
            public void onData(Integer data) {
                Log.d(TAG, "onData setNicUserName:" + data);
                if ( data == 0 ) {
                    // Success
                    EventDialogModel inputnamedialog = AlbusEventDialog.generateUserNameInputEvent(AlbusMainActivity.this);
                    AlbusEventDialog dialog = AlbusEventDialog.getInstance(AlbusMainActivity.this, inputnamedialog);
                    dialog.dismiss();

                    EventDialogModel usernamedialog = AlbusEventDialog.generateUserNameFeatureEvent(AlbusMainActivity.this);
                    dialog =  AlbusEventDialog.getInstance(AlbusMainActivity.this, usernamedialog);
                    dialog.dismiss();
                    AlbusUtils.setToastView(AlbusMainActivity.this, getString(R.string.success_set_username));

                } else if ( data == 1) {
                    AlbusUtils.setToastView(AlbusMainActivity.this, getString(R.string.username_already_exist));
                } else if ( data == 9) { // status code 9 ==> bad word
                    AlbusUtils.setToastView(AlbusMainActivity.this, getString(R.string.username_bad_word));
                }
            }
        });
    }

    private static class CheckUserProfileCb implements Callback {
        private WeakReference<AlbusMainActivity> mThisActivityRef;

        public CheckUserProfileCb( AlbusMainActivity thisactivity) {
            mThisActivityRef = new WeakReference<AlbusMainActivity>(thisactivity);
        }
        @Override
        public void onSuccess() {
            Log.d(TAG, "onSuccess() CheckUserProfileCb");
        }

        @Override
        public void onError() {
            Log.d(TAG, "onError() CheckUserProfileCb");
            AlbusMainActivity thisactivity = mThisActivityRef.get();
            if (thisactivity == null) {
                Log.d(TAG, "CheckUserProfileCb onError() weak Ref is null");
                return;
            } else {
                thisactivity.enterSetProfileActivity();
            }
        }
    }

    /**
     * Adds the pending group count to mNotif and rebuilds the menu, which also shows any count
     * written by FetchFriendRequestCb; errors leave the count unchanged. The cast needs the
     * constructor to receive this activity.
     */
    private static class FetchPendingGroupCb implements UserFetchGroupsCallback {
        private WeakReference<FragmentActivity> mThisActivityRef;

        public FetchPendingGroupCb( FragmentActivity thisactivity) {
            mThisActivityRef = new WeakReference<>(thisactivity);
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onError() {
        }

        @Override
        public void onData(List<Group> groups) {
            AlbusMainActivity thisactivity = (AlbusMainActivity)mThisActivityRef.get();
            if (thisactivity == null) {
                Log.d(TAG, "FetchPendingGroupCb weak Ref is null");
                return;
            } else {
                thisactivity.mNotif += groups.size();
                Log.d(TAG, "notif count=" + thisactivity.mNotif);
                thisactivity.invalidateOptionsMenu();
            }
        }
    }

    /**
     * Replaces mNotif with the request count without rebuilding the menu, so the badge shows it
     * only on the next preparation.
     */
    private static class FetchFriendRequestCb implements UserFetchFriendsRequestCallback {
        private WeakReference<FragmentActivity> mThisActivityRef;

        public FetchFriendRequestCb( FragmentActivity thisactivity) {
            mThisActivityRef = new WeakReference<>(thisactivity);
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onError() {
        }

        @Override
        public void onData(List<User> users) {

            AlbusMainActivity thisactivity = (AlbusMainActivity)mThisActivityRef.get();
            if (thisactivity == null) {
                Log.d(TAG, "FetchFriendRequestCb weak Ref is null");
                return;
            } else {
                thisactivity.mNotif = users.size();
            }
        }
    }

    /**
     * Two separate requests share mNotif; see that field for how their order changes the total.
     */
    public void getNotifCount() {
        mBradera.userFetchFriendsRequest(new FetchFriendRequestCb(this));
        mBradera.userFetchPendingGroups(new FetchPendingGroupCb(this));
    }

    /**
     * The like count is requested only after the comment count arrives; both fields are set
     * together and then the menu is rebuilt. An error in either request leaves both counts as they
     * were.
     */
    public void getProfileNotifCount() {
        mBradera.requestUnreadStatusCommentCount(new GetCountCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }

            @Override
            public void onData(final int unreadCommentCount) {
                mBradera.requestUnreadStatusLikeCount(new GetCountCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onData(int unreadLikeCount) {
                        notifComment = unreadCommentCount;
                        notifLike = unreadLikeCount;
                        invalidateOptionsMenu();
                    }
                });
            }
        });
    }

    public void _updateFriendListHelper() {
        Log.d(TAG, "Force Bradera SDK to update friendlist helper");
        // The callbacks only log; the fetch is made for its effect inside Bradera.
        mBradera.userFetchFriends(new UserFetchFriendsCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "onSuccess userFetchFriends()");
            }

            @Override
            public void onError() {
                Log.d(TAG, "onError userFetchFriends()");

            }

            @Override
            public void onData(List<User> users) {
                Log.d(TAG, "friendlist helper should be updated");
            }
        });
    }
    /**
     * Runs from onBraderaStarted and on every resume once Bradera is started.
     */
    private void initOnStarted() {
        _updateFriendListHelper();
        mBradera.userFetchProfile(new FetchProfileCb(this));
        getNotifCount();
        getProfileNotifCount();

        Log.d(TAG, "userid="+CatfishService.getUserPIN());
    }

    /**
     * Caches the fetched user as mSelf for the profile dialog and rebuilds the menu. A user with a
     * non-null password gets its own name sent back through userProfileNameUpdate, then
     * mandatoryCheck runs.
     */
    private static class FetchProfileCb implements UserFetchProfileCallback {
        private WeakReference<FragmentActivity> mThisActivityRef;

        public FetchProfileCb( FragmentActivity thisactivity) {
            mThisActivityRef = new WeakReference<FragmentActivity>(thisactivity);
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onError() {
        }

        @Override
        public void onData(User user) {
            AlbusMainActivity thisactivity = (AlbusMainActivity) mThisActivityRef.get();
            if (thisactivity == null) {
                Log.d(TAG, "FetchProfileCb weak Ref is null");
                return;
            } else {

                thisactivity.mSelf = user;
                thisactivity.invalidateOptionsMenu();

                if (user.getPassword() != null) {
                    Log.d(TAG, "!!! FORCE UPDATE USER PROFILE NOW");
                    thisactivity.mBradera.userProfileNameUpdate(user, user.getName(), null);
                }

                thisactivity.mandatoryCheck();
            }
        }
    }

    /**
     * An error means no NIC user name is stored, which opens the user-name feature dialog;
     * received data is only logged.
     */
    private static class FetchNicUserNameCheckCb implements FetchStringObjectCallback {
        private WeakReference<AlbusMainActivity> mThisActivityRef;

        public FetchNicUserNameCheckCb( AlbusMainActivity thisactivity) {
            mThisActivityRef = new WeakReference<AlbusMainActivity>(thisactivity);
        }

        @Override
        public void onSuccess() {
            Log.d(TAG, "onSuccess getUserNameFromNic");
        }

        @Override
        public void onError() {
            AlbusMainActivity thisactivity = mThisActivityRef.get();
            if (thisactivity == null) {
                Log.d(TAG, "FetchNicUSerNameCheckCb onError() weak Ref is null");
                return;
            } else {
                Log.d(TAG, "!!!!! MISSING NICNAME, Plan to update nic name from RegSetProfile");
                thisactivity.showUserNameFeatureEventDialog();
            }
        }

        @Override
        public void onData(String data) {
            AlbusMainActivity thisactivity = mThisActivityRef.get();
            if (thisactivity == null) {
                Log.d(TAG, "FetchNicUSerNameCheckCb onError() weak Ref is null");
                return;
            } else {
                Log.d(TAG, "onData getUserNameFromNic:" + data);
            }
        }
    }

    /**
     * View set-up runs before the data fetches, so the profile dialog exists before the fetch
     * callbacks rebuild the menu.
     */
    @Override
    public void onBraderaStarted() {
        initViewOnStarted();
        initOnStarted();
    }

    @Override
    public void onBraderaStopped() {
    }

    @Override
    public void onRegisterProgress() {
    }

    /**
     * Friend requests and group invitations refetch the friends badge, status comment messages and
     * responses refetch the profile badge; handled signals return true and all others false.
     */
    @Override
	public boolean onSignalEvent(Signal signal) {
        boolean res = false;
        Log.d(TAG, "onSignalEvent : " + Signal.values()[signal.ordinal()]);
		// values()[ordinal()] yields the same constant as signal itself.
		switch(Signal.values()[signal.ordinal()]) {
        	case USER_FRIEND_REQUEST:
        	case GROUP_NEW_INVITATION:
            Log.d(TAG, "onSignalEvent notification");
            getNotifCount();
            res = true;
            break;
        case STATUS_COMMENT_MESSAGE:
        case STATUS_COMMENT_RESPONSE:
            Log.d(TAG, "onSignalEvent comment and like");
            getProfileNotifCount();
            res = true;
            break;
        default:
		}

        return res;
	}

    private void refreshAllFriendsPhoto(String friendPin) {
        ((HomeFragment) mFragment).refreshAllFriendsPhoto(friendPin);
    }

    /**
     * The status bar style follows the mode; enterMultipleDelete and exitMultipleDelete call the
     * same two helpers directly when the mode changes.
     */
    @Override
    public void applyTheme() {
        super.applyTheme();
        if (mUIMode == UI_MODE_FRONT) {
            applyStatusBar();
        } else {
            applyStatusBarAlternative();
        }
    }

    /**
     * Needs the badge text views from onPrepareOptionsMenu, which is where it is called.
     */
    public void applyMenu() {
        setDrawableNotification(mTvFriendsUnreadCount);
        setDrawableNotification(mTvProfileUnreadCount);
    }

    public void applyTabItemsLayout(ImageView updatesTab, ImageView chatsTab, ImageView groupsTab) {
        applyTabUpdatesLayout(updatesTab);
        applyTabChatsLayout(chatsTab);
        applyTabGroupsLayout(groupsTab);
    }

    public void applyTabNotificationsLayout(TextView updatesNotifications, TextView chatsNotifications, TextView groupsNotifications) {
        applyNotification(updatesNotifications);
        applyNotification(chatsNotifications);
        applyNotification(groupsNotifications);
    }

    public void applyFloatingActionButton(FloatingActionButton fabUpdates, FloatingActionButton fabChats, FloatingActionButton fabGroups) {
        applyFloatingActionButton(fabUpdates);
        applyFloatingActionButton(fabChats);
        applyFloatingActionButton(fabGroups);
    }

    /**
     * Preference keys for the notification defaults written by initTutorialDialog.
     */
    private static final String MY_STATUS_DIM = "enable_dim_status";
    private static final String GROUP_DIM = "enable_dim_pool";
    private static final String CHAT_DIM = "enable_dim_chat";
    private static final String MY_STATUS_VIBRATE = "enable_status_vibrate";
    private static final String GROUP_VIBRATE = "enable_pool_vibrate";
    private static final String CHAT_VIBRATE = "enable_chat_vibrate";
    private static final String MY_STATUS_RINGTONE = "select_status_ringtone";
    private static final String GROUP_RINGTONE = "select_pool_ringtone";
    private static final String CHAT_RINGTONE = "select_chat_ringtone";

    private static final String RINGTONE_ENABLED = "enable_ringtone";
    private static final String MY_STATUS_RINGTONE_ENABLED = "enable_status_ringtone";
    private static final String GROUP_RINGTONE_ENABLED = "enable_pool_ringtone";
    private static final String CHAT_RINGTONE_ENABLED = "enable_chat_ringtone";

    private void showDialogProfileTopRight() {
        // mSelf falls back to the cached user, then to Bradera's user, then to one built from
        // preferences, so the dialog always gets a user. Needs the menu prepared, since the
        // profile badge view is set there.
        if ( mProfileDialog == null) {
            initProfileDialog();
        }

        if ( mBradera != null &&  mSelf == null ) {
            mSelf = mBradera.getUser();
            Log.d(TAG," DARI MAIN ACTIVITY NULL ");
        }

        if ( mSelf == null ) {
            CatfishPreferences prefs = CatfishService.getCatfishPreferences();
            // The fallback user gets the PIN and the "username" and "nic_username" preferences,
            // empty strings when absent.
            mSelf = new User();
            String userpin = CatfishService.getUserPIN();
            String username = prefs.getString("username", "");
            String nicname = prefs.getString("nic_username","");
            mSelf.setId(userpin);
            mSelf.setName(username);
            mSelf.setNicName(nicname);
            Log.d(TAG," TERNYATA SEMUA NULL " + userpin +" "+username );
        }

        // Opening the dialog hides the badge and stores TO_BE_SHOWN false and HAVE_OPENED true, so
        // later menu preparations keep it hidden until the unread sum rises. The dialog gets the
        // current counts and user, and is shown through the framework fragment manager only when
        // not already visible.
        if ( mProfileDialog != null && mSelf != null) {
            Log.d(TAG, "showDialogProfileTopRight mSelf: " + mSelf.getName());
            mRlProfileUnreadCount.setVisibility(View.GONE);

            CatfishPreferences pref = CatfishService.getCatfishPreferences();

            pref.edit().putBoolean(TO_BE_SHOWN, false).commit();
            pref.edit().putBoolean(HAVE_OPENED, true).commit();

            mProfileDialog.setCountNotifications(notifComment);
            mProfileDialog.setCountLikes(notifLike);

            mProfileDialog.setUser(mSelf);
            if (!mProfileDialog.isVisible()) {
                mProfileDialog.show(getFragmentManager(), PROFILE_DIALOG_TAG);
            }
        }
    }
}

/*
 * Shows the profile of the user whose PIN CatfishService.getUserPIN() returns. The screen has a
 * header photo under a collapsing toolbar, then a list whose first row holds that user and their
 * status, followed by one row per comment on that status, and a bottom chat bar for writing
 * comments. A Bradera object talks to the service: onResume starts it, onBraderaStarted fetches
 * the profile, and FetchProfileCb rebuilds row 0 and calls fetchStatusComment, whose callback
 * replaces every row after index 0. Chat bar listeners record the pending comment with
 * setAttachedData, and the send handler picks a send call by mCurrentMessageType. Activity results
 * either crop and upload a new profile photo or attach a photo to the next comment.
 */
package com.dornebex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.transition.Slide;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornebex.adapter.ProfileAdapter;
import com.dornebex.crop.Crop;
import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.AlbusDialogInterface;
import com.dornebex.dialog.DialogUI;
import com.dornebex.media.ImageCache;
import com.dornebex.media.StickerAnimLoader;
import com.dornebex.media.StickerMetaCache;
import com.dornebex.media.StickerResourceLoader;
import com.dornebex.media.ThumbnailLoader;
import com.dornebex.media.UserPhotoLoader;
import com.dornebex.util.AlbusModelObject;
import com.dornebex.util.AlbusUtils;
import com.dornebex.util.FileUtils;
import com.dornebex.util.LongMessageCache;
import com.dornebex.util.LongMessageWorker;
import com.dornebex.util.PendingStateUtils;
import com.dornebex.util.QuoteUtils;
import com.dornebex.view.ChatsBottomBarView;
import com.bradera.base.Callback;
import com.bradera.base.Callback.FetchFriendCallback;
import com.bradera.base.Callback.FetchLinkPreviewCallback;
import com.bradera.base.Callback.FetchStatusComment;
import com.bradera.base.Callback.FetchStringObjectCallback;
import com.bradera.base.Callback.OnSendLikeCallback;
import com.bradera.base.Callback.ProgressUploadDownload;
import com.bradera.base.Callback.UserFetchProfileCallback;
import com.bradera.base.Callback.UserFetchStatusLike;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.intents.CatfishIntents;
import com.bradera.linkpreview.LinkViewUtils;
import com.bradera.media.CatfishPhotoStorage;
import com.bradera.media.ImageReScaler;
import com.bradera.model.Comment;
import com.bradera.model.LinkPreview;
import com.bradera.model.Profile;
import com.bradera.model.Quote;
import com.bradera.model.User;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.LongMessageExecutor;
import com.bradera.setting.CatfishPreferences;
import com.bradera.signal.Signal;
import com.bradera.signal.SignalBinderMyProfile;
import com.bradera.util.Log;
import com.bradera.media.MediaFilePath;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the IBradera listener interfaces so that the Bradera instance built in initView can
 * report its start, stop, update, progress and signal events straight back to this activity.
 */
public class ProfileActivity extends AppCompatActivity implements IBradera, IBradera.IBraderaNewMessage, IBradera.IBraderaUpdateProgress, IBradera.IBraderaUpdates
{
    static final String TAG = ProfileActivity.class.getSimpleName();

    /**
     * Passed to getOutputMediaFile, which builds a file only for this value and returns null for
     * any other type.
     */
    private static final int MEDIA_TYPE_IMAGE = 1;

    /**
     * Filled with the fetched user's name in FetchProfileCb. The collapsing toolbar shows it as
     * its title only while the header is collapsed past the threshold in onOffsetChanged, so it
     * stays empty until the profile has loaded.
     */
    private String mProfileName = "";
    /**
     * Set to true after a cropped photo is written and shown, or when a SELFPHOTOUPDT update
     * signal arrives. Up and Back then finish with RESULT_OK so the calling screen can tell that
     * the profile photo changed.
     */
    private boolean mIsChangePp = false;

    /**
     * Every server request in this class goes through this object. Its lifecycle follows the
     * activity: start in onResume, finish in onStop, destroy in onDestroy.
     */
    private Bradera mBradera;

    /**
     * Caches and loaders created in onCreate and handed to the ProfileAdapter, which uses them to
     * draw long texts, thumbnails, user photos and animated stickers in the rows.
     */
    private LongMessageWorker mLongMessageWorker;
    private ThumbnailLoader mThumbnailLoader;
    private StickerResourceLoader mStickerResourceLoader;
    private StickerAnimLoader mAnimationStickerLoader;

    private UserPhotoLoader mUserPhotoLoader;

    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * LayoutComponent
     */
    private Toolbar mToolbar;
    private FloatingActionButton mFab;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private AppBarLayout mAppBarLayout;
    private RecyclerView mRecyclerView;
    /**
     * Root layout whose first global layout pass setChatBarHeight uses to measure the chat bar
     * before hiding it.
     */
    private CoordinatorLayout mRoot;
    private ImageView mProfilePict;

    /**
     * Adapter here
     */
    ProfileAdapter mAdapter;

    /**
     * Util
     */
    private Uri mProfPicWannaBeUri;

    // File
    private File mProfPictFile;

    // Chat Bar
    private ChatsBottomBarView mChatBar;
    /**
     * Set by checkIsProfileAvailable and read by GotoUserProfileCb when the fetched user turns out
     * not to be a friend, to fill the add-friend dialog.
     */
    private User mUserInDialog;
    /**
     * Holds the value given to the last sendLike call. SendLikeCb writes it to the
     * "is_like_my_status" preference once the server accepts the like.
     */
    int mIsLike = 0;

    /**
     * Starts as true and is only read and written through isBtnCommentClicked and
     * setBtnCommentClicked.
     */
    private boolean mIsBtnCmntClicked = true;

    // attached image
    private Uri mFileUriHelper;
    /**
     * Together with mCurrentMessageType this forms the pending attachment. It holds a file path
     * for photo and video, the sticker JSON for stickers, and an empty string for plain or quoted
     * text.
     */
    private String mFilePathToSend;

    // attached message type
    private int mCurrentMessageType = AlbusModelObject.MESSAGE_TYPE_PLAIN;

    // Message field
    protected int mChatBarHeight;
    /**
     * True while the chat bar is shown or sliding in. onOffsetChanged calls chatBarShow or
     * chatBarHide on every scroll step, and this flag makes each animation start only when the
     * state really changes.
     */
    private boolean mShow = false;
    private boolean mIsCommentBtnClicked = false;
    /**
     * Base height of the blank-space view, read the first time manageDummyView runs. A value of 0
     * means it has not been measured yet, so it is read again on the next call.
     */
    private int mDummyHeight = 0;
    /**
     * Emoji panel height in pixels from R.dimen.emopanel_height, read lazily once and then reused.
     */
    private int mEmoPanelHeight = 0;
    /**
     * Set before a comment refresh that should end with the list scrolled to its last row.
     * FetchStatusCommentCb scrolls and then clears it, so it applies to a single refresh.
     */
    private boolean mScrollLastComment = false;

    /**
     * Output URI of the last successful crop, read back through Crop.getOutput.
     */
    private Uri mPpUri;
    /**
     * The profile user. It is null until FetchProfileCb runs, so handleCropResult and the QR menu
     * item fall back to mBradera.getUser() while it is still null.
     */
    private User mUser;

    /**
     * The comment being quoted. The quote option in CommentClickedDialog sets it, the quoted
     * branch of the send handler reads it, and that branch clears it after sending.
     */
    private Comment mCommentHelper;

    /**
     * Shared by every instance because it is static. Its no-argument constructor ties it to the
     * looper of the thread that first initializes this class. It is used to post scrolls and
     * refreshes onto that thread.
     */
    private static Handler mHandler = new Handler();

    // LinearLayout
    private LinearLayout mDummyView;

    /**
     * Rows of the list. The same list object is handed to the ProfileAdapter constructor, and this
     * class changes it and then calls notifyDataSetChanged. Once the profile has loaded, index 0
     * is the profile row (type 2, or 14/15 with a link preview). The rows after it are comments
     * (type 9) or one empty-state row (type 10).
     */
    List<Profile> mItems;

    /**
     * The saved camera output URI is restored first so that an RC_CHOOSE_PHOTO_BY_CAMERA result
     * arriving after the activity was recreated can still be cropped. initView must run before the
     * cache setup because it assigns mRecyclerView and mChatBar, which the adapter wiring at the
     * end uses.
     */
    @Override
    protected void onCreate(Bundle _savedInstanceState)
    {
        super.onCreate(_savedInstanceState);
        if (_savedInstanceState != null)
        {
            mProfPicWannaBeUri = _savedInstanceState.getParcelable("file_uri");
        }

        initActivityTransitions();

        setContentView(R.layout.activity_profile);
        // Set the layout direction
        if (Utils.hasKitKat()) {
            // use the layout direction of the current locale
            getResources().getConfiguration().setLayoutDirection(getResources().getConfiguration().locale);
        } else if (Utils.hasJellyBeanMR1()) {
            // fall back to the English layout direction
            Configuration config = getResources().getConfiguration();
            // On versions that pass hasJellyBeanMR1 but not hasKitKat, the direction is fixed to
            // that of Locale.ENGLISH, so the layout is left to right whatever the device locale
            // is.
            config.setLayoutDirection(Locale.ENGLISH);
        }

        // Finds the views, creates mBradera and registers all listeners. Nothing fetches data yet,
        // because the profile load waits for onResume to start mBradera.
        initView();

		/*
		 * Initialize long message cache
		 */
        LongMessageCache.LongMessageCacheParams longCacheParams = new LongMessageCache.LongMessageCacheParams("");
        // The multiplication runs before the integer division by 3. If Utils.getMemoryClass
        // returns 96, this gives 1024*1024*96/3 = 33,554,432, a third of that memory class
        // expressed in bytes.
        longCacheParams.memCacheSize = 1024 * 1024 * Utils.getMemoryClass(this) / 3;
        // With the disk cache off, long message text is kept only in memory for the life of the
        // cache.
        longCacheParams.diskCacheEnabled = false;
        mLongMessageWorker = new LongMessageWorker(this);
        mLongMessageWorker.setLongMessageCache(LongMessageCache.findOrCreateCache(this, longCacheParams));
        String msg = getString(R.string.loading_message);
        // Placeholder text the worker shows while a long message is still loading.
        mLongMessageWorker.setLoadingMessage(msg);
		/*
		 * Initialize image cache
		 */
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams("");
        // We will use max of 1/8 of the available memory to hold bitmap
        cacheParams.memCacheSize = Utils.getMaxMemory() / 8;
        // Thumbnails are cached in memory only, using the 1/8-of-max-memory size set on the line
        // above.
        cacheParams.diskCacheEnabled = false;
        mThumbnailLoader = new ThumbnailLoader(this);
        mThumbnailLoader.setImageCache(ImageCache.findOrCreateCache(this, cacheParams));


        // Gets the same cacheParams object, so user photos are sized with the same 1/8 memory
        // limit as thumbnails.
        mUserPhotoLoader = new UserPhotoLoader(this, cacheParams);
        /*
		 * Initialize sticker cache
         */
        ImageCache.ImageCacheParams thumbnailcacheParams = new ImageCache.ImageCacheParams("");
        // Sticker frame cache sized by the same memory-class formula as the long message cache,
        // about a third of the memory class in bytes.
        thumbnailcacheParams.memCacheSize = 1024 * 1024 * Utils.getMemoryClass(this) / 3;
        thumbnailcacheParams.diskCacheEnabled = false;

		/*
		Init anim sticker loader
		 */
        StickerMetaCache.StickerMetaCacheParams animStickerMetaCacheP = new StickerMetaCache.StickerMetaCacheParams("");
        animStickerMetaCacheP.memCacheSize = 100;
        mAnimationStickerLoader = new StickerAnimLoader(this);
        // The animated sticker loader needs both caches: the meta cache from animStickerMetaCacheP
        // and the frame image cache from thumbnailcacheParams.
        mAnimationStickerLoader.setCaches(StickerMetaCache.findOrCreateCache(this,animStickerMetaCacheP), ImageCache.findOrCreateCache(this,thumbnailcacheParams));

        // Starts empty. Rows are only added by the fetch callbacks once mBradera has started.
        mItems = new ArrayList<>();

        // chain the cache to adapter
        mAdapter = new ProfileAdapter(this, mItems, mThumbnailLoader, mUserPhotoLoader, mLongMessageWorker, mStickerResourceLoader);
        mRecyclerView.setAdapter(mAdapter);
        // The adapter gets the chat bar so that actions in a row can reach the comment input.
        mAdapter.setChatBar(mChatBar);
        mAdapter.setAnimStickerLoader(mAnimationStickerLoader);

        // The list is still empty here, so this only lets the RecyclerView bind the adapter. Real
        // rows arrive later from FetchProfileCb.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Finds and styles the views, reads the stored profile photo from disk, and wires the
     * listeners for the chat bar, the floating button, the profile picture and the app bar. It
     * ends by collapsing the header when the launching intent's "identity" extra is 0.
     */
    private void initView()
    {
        // mBradera is created before any listener that calls it. It is started in onResume, and
        // onBraderaStarted then loads the profile.
        mBradera = new Bradera(this, this, new SignalBinderMyProfile());

        // setStatusBarColor only takes effect when the window draws the system bar backgrounds and
        // the status bar is not translucent, so both flag changes must come before the color is
        // set.
        if(Utils.hasLollipop())
        {
            // make it work for colored theme
            ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(null, null, getResources().getColor(R.color.red));
            setTaskDescription(td);

            //set the status bar
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //need to set the color statusbar
            window.setStatusBarColor(getResources().getColor(R.color.red2));
        }

        // Blank space below the list. manageDummyView grows it by the emoji panel height, and the
        // chat bar animations show or hide it together with the bar.
        mDummyView = (LinearLayout) findViewById(R.id.ll_blank_space);

        mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        ViewCompat.setTransitionName(mAppBarLayout, "");
        // Delays the window enter transition, so it does not start when the content is first laid
        // out.
        supportPostponeEnterTransition();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // Safe to dereference because setSupportActionBar has just installed mToolbar as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        //transparent collapsingtoolbar title
        mCollapsingToolbarLayout.setExpandedTitleColor(this.getResources().getColor(android.R.color.transparent));
        // Both title colors start transparent. onOffsetChanged later switches the collapsed title
        // to white and fills it in only once the header is mostly collapsed.
        mCollapsingToolbarLayout.setCollapsedTitleTextColor(this.getResources().getColor(android.R.color.transparent));

        // The image view id comes from com.bradera.R, not from the app's own R class.
        mProfilePict = (ImageView)findViewById(com.bradera.R.id.image);
        // Resolves the stored profile photo URI to a file path, which is used both for the header
        // image and for the viewer opened on tap.
        mProfPictFile = new File(MediaFilePath.getPath(this,CatfishPhotoStorage.getUserProfilePhotoFileUri(this)));
        // createFromPath returns null when the file is missing or cannot be decoded. In that case
        // the header keeps its layout default image.
        Drawable d = Drawable.createFromPath(mProfPictFile.getAbsolutePath());
        if(d != null)
            mProfilePict.setImageDrawable(d);
        // The drawable is captured here, once. A null drawable makes a tap open the photo chooser
        // instead of the viewer, even if a photo is set later on this screen.
        mProfilePict.setOnClickListener(new ProfilePictureOnclick(d, mProfPictFile.getAbsolutePath()));

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Marks the list as a scroll container, so the window can resize it when the soft keyboard
        // opens.
        mRecyclerView.setScrollContainer(true);
        mLayoutManager = new LinearLayoutManager(this);

        mRecyclerView.setLayoutManager(mLayoutManager);

        mFab = (FloatingActionButton) findViewById(R.id.fab);
        mFab.setBackgroundTintList(getResources().getColorStateList(R.color.red));
        // Opens the personal status page with request code 101. That result falls into the default
        // branch of onActivityResult, which refetches the profile on RESULT_OK.
        mFab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent statV = new Intent(ProfileActivity.this, CustomActionBarPageActivity.class);
                statV.putExtra("page", AlbusModelObject.PAGE_PERSONAL_STATUS);
                statV.putExtra("identity", 3);
                ProfileActivity.this.startActivityForResult(statV, 101);
            }
        });

        mRoot = (CoordinatorLayout) findViewById(R.id.cl_root);
        mChatBar = (ChatsBottomBarView) findViewById(R.id.cv_bottom_bar);
        // Puts the shared ChatsBottomBarView into its status-comment mode before any listener is
        // attached.
        mChatBar.setStatusComment();

		/*
		 * for CHATBAR
		 */

        mChatBar.setOnEmojiPanelAnimation(new ChatsBottomBarView.onPanelEmojiAnimation()
        {
            // Hides the keyboard as the emoji panel rises, so the panel does not open while the
            // soft keyboard is also up.
            @Override
            public void onPanelUp(View _View)
            {
                dismissKeyboard(_View);
            }

            // Runs once the panel has finished rising. The list is redrawn and the blank space
            // grows by the panel height so the last rows stay reachable above it.
            @Override
            public void onPanelUpFinished(View _View)
            {
                // after layout animaton expose recyclerview
                mAdapter.notifyDataSetChanged();
                // offset dummy view
                manageDummyView(true);
            }

            // Shrinks the blank space back to its base height as soon as the panel starts going
            // down.
            @Override
            public void onPanelDown()
            {
                manageDummyView(false);
            }

            @Override
            public void onPanelDownFinished()
            {
                // do nothing
            }
        });

        // Handles focus, sticker toggle, keyboard and send events from the chat bar. Sending reads
        // the pending state that setAttachedData last stored.
        mChatBar.setOnEmojiPanelComponentListener(new ChatsBottomBarView.onEmojiPanelComponentListener()
        {

            // Refreshed at the start of every send, so each comment goes to the current user's PIN
            // and to the status sequence stored under "userstatus_seq" (0 when missing).
            private String mReceiverId;
            private long mStatusSequence;


            // Focusing the text field returns the blank space to its base height, matching
            // onPanelDown.
            @Override
            public void onEditTextFocusChanged()
            {
                // offset dummy view
                manageDummyView(false);
            }

            // Swaps the toggle icon between emoji and sticker. When stickers become active, the
            // list is scrolled to its last row.
            @Override
            public void onBtnStickerActive(ImageButton _BtnSwitch, boolean _IsActive)
            {
                if (_IsActive)
                {
                    _BtnSwitch.setImageResource(R.drawable.ic_emot_dark);
                    scrollToBottomHandler();
                }
                else
                {
                    _BtnSwitch.setImageResource(R.drawable.ic_sticker_dark);
                }
            }

            @Override
            public void onBtnKeyboardPressed(View view)
            {
                showKeyboard(view);
            }

            // Picks a send call by the pending message type. Plain text and quotes call
            // sendStatusComment, stickers call sendStickerStatusComment, and photo or video call
            // sendAttachedComment with the stored path. Every success callback sets
            // mScrollLastComment and calls fetchStatusComment, so the list reloads and ends on the
            // newest comment.
            @Override
            public void onBtnSendPressed(String _Message)
            {
                CatfishPreferences prefs = CatfishService.getCatfishPreferences();
                mReceiverId = CatfishService.getUserPIN();
                mStatusSequence = prefs.getLong("userstatus_seq", 0L);
                // Copied into a local so that the resets at the end of each branch cannot change
                // which branch runs.
                int MessageType = mCurrentMessageType;
                // The plain branch leaves the pending state alone, because it is already plain.
                if(MessageType == AlbusModelObject.MESSAGE_TYPE_PLAIN){
                    // plain text
                    mBradera.sendStatusComment(mReceiverId, AlbusUtils.removeUnecessaryHtmlTag(_Message), mStatusSequence, new Callback()
                    {
                        @Override
                        public void onSuccess()
                        {
                            Log.d(TAG, " onSuccess() Send comment");
                            mScrollLastComment = true;
                            fetchStatusComment();
                        }

                        @Override
                        public void onError()
                        {
                            Log.d(TAG, " onError() Send comment");
                        }
                    });
                }else if(MessageType == AlbusModelObject.MESSAGE_TYPE_QUOTED){
                    // quoted comment
                    String QuoteStatus = QuoteUtils.quoteJSONStringBuilder(mCommentHelper, _Message);
                    // QuoteStatus is the JSON that QuoteUtils builds from mCommentHelper and the
                    // typed text. That needs the quote option in CommentClickedDialog to have set
                    // mCommentHelper first.
                    Log.d(TAG, "Will Send MESSAGE_TYPE_QUOTED:"+QuoteStatus);
                    mBradera.sendStatusComment(mReceiverId, QuoteStatus, mStatusSequence, new Callback()
                    {
                        @Override
                        public void onSuccess()
                        {
                            Log.d(TAG, " onSuccess() Send comment");
                            mScrollLastComment = true;
                            fetchStatusComment();
                        }

                        @Override
                        public void onError()
                        {
                            Log.d(TAG, " onError() Send comment");
                        }
                    });
                    // These resets run as soon as the request is issued, without waiting for its
                    // callback, so the next send is plain whatever the outcome of this one.
                    mChatBar.closeAttachAndEmoPanel();
                    setAttachedData(AlbusModelObject.MESSAGE_TYPE_PLAIN, "");
                    mCommentHelper = null;
                }else if(MessageType == AlbusModelObject.MESSAGE_TYPE_STICKER){
                    // sticker
                    String _JSON = mFilePathToSend;
                    try {
                        // The stored sticker JSON gets the typed text added under "message". If
                        // parsing fails, the stack trace is printed and the original JSON is sent
                        // without the text.
                        JSONObject StiCom = new JSONObject(_JSON);
                        // insert message here
                        StiCom.put("message", AlbusUtils.removeUnecessaryHtmlTag(_Message));
                        _JSON = StiCom.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "sticker-msg="+_JSON);
                    mBradera.sendStickerStatusComment(mReceiverId, _JSON, mStatusSequence, new Callback()
                    {
                        @Override
                        public void onSuccess()
                        {
                            Log.d(TAG, " onSuccess() Send comment");
                            mScrollLastComment = true;
                            fetchStatusComment();
                        }

                        @Override
                        public void onError()
                        {
                            Log.d(TAG, " onError() Send comment");
                        }
                    });

                    mChatBar.closeAttachAndEmoPanel();
                    setAttachedData(AlbusModelObject.MESSAGE_TYPE_PLAIN, "");
                    mCommentHelper = null;
                }else{
                    // Only photo and video are mapped, to the type strings "photo" and "video"
                    // that sendAttachedComment receives. Any other type leaves the string empty,
                    // so nothing is sent and only an error is logged.
                    String _MessageType = "";

                    switch (MessageType)
                    {
                        case AlbusModelObject.MESSAGE_TYPE_PHOTO:
                            Log.d(TAG, "Will Send MESSAGE_TYPE_PHOTO:" + mFilePathToSend);
                            _MessageType = "photo";
                            break;
                        case AlbusModelObject.MESSAGE_TYPE_VIDEO:
                            Log.d(TAG, "Will Send MESSAGE_TYPE_VIDEO:" + mFilePathToSend);
                            _MessageType = "video";
                            break;
                        default:
                            break;
                    }

                    if (!_MessageType.isEmpty())
                    {
                        // The text is stripped of HTML tags like the other branches. The file
                        // itself is sent from the path stored in mFilePathToSend.
                        mBradera.sendAttachedComment(mReceiverId, AlbusUtils.removeUnecessaryHtmlTag(_Message),
                                mStatusSequence, _MessageType, mFilePathToSend,
                                ProfileActivity.this, new Callback()
                        {
                            @Override
                            public void onSuccess()
                            {
                                Log.d(TAG, "Success Send Attached:"
                                        + mFilePathToSend);
                                mScrollLastComment = true;
                                fetchStatusComment();
                            }

                            @Override
                            public void onError()
                            {
                                Log.d(TAG, "Error Send Attached:"
                                        + mFilePathToSend);
                            }
                        });
                    } else
                    {
                        Log.d(TAG, "Error Set Attached type!");
                    }

                    //closing emopanel and blank view
                    mChatBar.closeAttachAndEmoPanel();
                    // set attacheddata to default
                    setAttachedData(AlbusModelObject.MESSAGE_TYPE_PLAIN, "");
                    // reset pending state
                    resetPendingState();

                }
            }

        });

        // Each attachment choice either sends at once (voice), opens another screen or dialog for
        // a result, or stores pending state that the next send uses.
        mChatBar.setOnAttachmentClickListener(new ChatsBottomBarView.onAttachmentClickListener()
        {
            // Read once when the listener is created. The status sequence itself is still looked
            // up from it at each click.
            CatfishPreferences mPrefs = CatfishService.getCatfishPreferences();

            @Override
            public void onContactPIN()
            {
                Intent intent = new Intent(ProfileActivity.this, CustomActionBarPageActivity.class);
                intent.putExtra("page", AlbusModelObject.PAGE_SELECT_CONTACT);
                intent.putExtra("identity", 33);
                intent.putExtra("id", CatfishService.getUserPIN());
                intent.putExtra("sequence",mPrefs.getLong("userstatus_seq", 0L));
                startActivityForResult(intent, 9);
            }

            // A voice note is sent at once, with empty text and the "voice" type string. Unlike
            // photo, the panel and pending state are reset only inside onSuccess.
            @Override
            public void onVoiceAttachmentClicked(String _RecordFile)
            {
                mBradera.sendAttachedComment(CatfishService.getUserPIN(), "",
                        mPrefs.getLong("userstatus_seq", 0L), "voice",
                        _RecordFile, ProfileActivity.this, new Callback()
                {
                    @Override
                    public void onSuccess()
                    {
                        Log.d(TAG, "Success Send Attached Voice Comment");
                        mScrollLastComment = true;
                        fetchStatusComment();
                        mChatBar.closeAttachAndEmoPanel();
                        // set attacheddata to default
                        setAttachedData(AlbusModelObject.MESSAGE_TYPE_PLAIN, "");
                    }

                    @Override
                    public void onError()
                    {
                        Log.d(TAG, "Error Send Attached Voice Comment!");
                    }
                });
            }

            // Shows the photo source chooser and keeps the given URI in mFileUriHelper.
            // selectAttachedPhotoByCamera later passes that URI as the camera output, and result
            // code 4 reads the file back from it.
            @Override
            public void onPhotoAttachmentClicked(Uri _Uri)
            {
                Bundle _Bundle = new Bundle();
                _Bundle.putInt("dialog", AlbusDialog.DIALOG_ATTACHED_PHOTO_CHOOSER);
                _Bundle.putInt("page", 31);
                AlbusDialog.showDialog(AlbusDialog.DIALOG_ATTACHED_PHOTO_CHOOSER, new DialogUI().getDialogInterface(), ProfileActivity.this, _Bundle,
                        getSupportFragmentManager());
                mFileUriHelper = _Uri;
            }

            @Override
            public void onMusicAttachmentClicked()
            {
            }

            // Opens the Fizzlink selection page for the current status with request code 207,
            // whose result goes to the default refetch branch.
            @Override
            public void onFizzlinkAttachmentClicked()
            {
                Intent intent = new Intent(ProfileActivity.this, CustomActionBarPageActivity.class);
                intent.putExtra("page", AlbusModelObject.PAGE_SELECT_FIZZLINK);
                intent.putExtra("identity", 31);
                intent.putExtra("id", CatfishService.getUserPIN());
                intent.putExtra("status_seq",mPrefs.getLong("userstatus_seq", 0L));
                startActivityForResult(intent, 207);
            }

            @Override
            public void onFileAttachmentClicked()
            {
            }

            // Cancelling drops the pending photo, video or sticker, so the next send is plain
            // text.
            @Override
            public void onCancelAttachmentClicked()
            {
                setAttachedData(AlbusModelObject.MESSAGE_TYPE_PLAIN, "");
            }

            // VideoClickedDialog handles both the file-or-camera choice and the later resolution
            // choice.
            @Override
            public void onVideoAttachmentClicked()
            {
                Bundle _Bundle = new Bundle();
                _Bundle.putInt("dialog", AlbusDialog.DIALOG_ATTACHED_VIDEO_CHOOSER);
                AlbusDialog.showDialog(AlbusDialog.DIALOG_ATTACHED_VIDEO_CHOOSER, new VideoClickedDialog(), ProfileActivity.this, _Bundle,
                        getSupportFragmentManager());
            }

            @Override
            public void onSendBlitz()
            {
            }

            @Override
            public void onStickerSend(String _JSONData)
            {
                // Shows the chosen sticker in the chat bar's attach panel, drawn with the animated
                // sticker loader.
                mChatBar.setStickerAttachPanel(mAnimationStickerLoader, _JSONData);
                // The sticker JSON becomes the pending payload, and the next send takes the
                // MESSAGE_TYPE_STICKER branch.
                setAttachedData(AlbusModelObject.MESSAGE_TYPE_STICKER, _JSONData);
            }
        });
        mChatBar.setParams(4,
                CatfishService.getUserPIN());

        mChatBar.setFragmentManager(getSupportFragmentManager());
        mChatBar.setChatKey("status_comment:" + CatfishService.getUserPIN());
        // Must run after the chat bar is in the view tree. The bar's height is taken on the first
        // layout pass, and the bar is then hidden until the header collapses.
        setChatBarHeight();
        // verticalOffset is 0 when fully expanded and negative while collapsing. Example: with a
        // toolbar layout 600 px tall and a minimum height of 112, the title threshold is 2.4*112 =
        // 268.8. At offset -340 the visible height is 260, so the gradient is removed, the name is
        // shown and the floating button hides. The chat bar shows once the visible height is at
        // most 0.70*600 = 420, that is from offset -180 on.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
        {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
            {
                if ((mCollapsingToolbarLayout.getHeight() + verticalOffset) < (2.4F * ViewCompat.getMinimumHeight(mCollapsingToolbarLayout)))
                {
                    // setBackground exists from Jelly Bean on. Older versions use
                    // setBackgroundDrawable, which does the same thing.
                    if (Utils.hasJellyBean())
                    {
                        mToolbar.setBackground(null);
                    }
                    else
                    {
                        mToolbar.setBackgroundDrawable(null);
                    }
                    mCollapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(android.R.color.white));
                    mCollapsingToolbarLayout.setTitle(mProfileName);
                    if (mFab.isShown())
                    {
                        mFab.hide();
                    }

                }
                else
                {
                    // Above the threshold the gradient returns and the title is emptied, so only
                    // the photo shows in the expanded header.
                    mToolbar.setBackgroundResource(R.drawable.ab_gradient);
                    mCollapsingToolbarLayout.setTitle("");
                    if (!mFab.isShown())
                    {
                        mFab.show();
                    }

                }

                // The chat bar only appears once at least 30% of the header has scrolled away.
                // Both calls are guarded by mShow, so repeated offsets do nothing.
                if((mCollapsingToolbarLayout.getHeight() + verticalOffset) <= (mCollapsingToolbarLayout.getHeight()*0.70f)){
                    chatBarShow();
                }else{
                    chatBarHide();
                }
            }
        });

        // The extra defaults to 100, so only an explicit 0 opens the screen with the header
        // collapsed.
        if (getIntent().getIntExtra("identity", 100) == 0)
        {
            mAppBarLayout.setExpanded(false);
        }
    }

    /**
     * Posting defers the scroll until after work already queued on the handler's thread, such as
     * laying out a change that was just notified. The index is read when the runnable runs, so it
     * targets the last row at that moment.
     */
    private void scrollToBottomHandler()
    {
        if (mItems == null || mItems.size() < 1)
            return;
        // auto scroll to bottom
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                mRecyclerView.scrollToPosition(mItems.size() - 1);
            }
        });
    }

    /**
     * Resizes the blank space under the list. Example: with a base height of 56 px and an emoji
     * panel of 250 px, the height becomes 306 while the panel is up and 56 when it is down. If the
     * first call comes before layout, the base height is 0 and is read again on the next call.
     */
    private void manageDummyView(boolean isEmoPanelUp)
    {
        Log.d(TAG, "get dummy height");
        if (mDummyHeight == 0)
        {
            mDummyHeight = mDummyView.getHeight();
            Log.d(TAG, "dummy height:" + mDummyHeight);
        }
        Log.d(TAG, "get emo panel height");
        if (mEmoPanelHeight == 0)
        {
            mEmoPanelHeight = getResources().getDimensionPixelSize(R.dimen.emopanel_height);
            Log.d(TAG, "emo panel height:" + mEmoPanelHeight);
        }
        Log.d(TAG, "set layout params");
        ViewGroup.LayoutParams params = mDummyView.getLayoutParams();
        if (isEmoPanelUp)
        {
            params.height = mDummyHeight + mEmoPanelHeight;
        }
        else
            params.height = mDummyHeight;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Setting params.height alone does not resize the view. requestLayout makes the change
        // visible.
        mDummyView.requestLayout();
        Log.d(TAG, "height:" + params.height);
    }

    /**
     * Slides the chat bar up from mChatBarHeight px below its place. The bar is made visible when
     * the animation starts, because setChatBarHeight left it GONE. setFillAfter keeps it at its
     * end position. mShow is set at once rather than at the end, so offset callbacks during the
     * 500 ms do not start a second animation.
     */
    private void chatBarShow()
    {
        Log.d(TAG,"chatBarShow:"+mShow+" "+ mDummyView.getHeight());
        if(!mShow)
        {
            TranslateAnimation slide_up = new TranslateAnimation(0,0,mChatBarHeight,0);

            slide_up.setDuration(500);
            slide_up.setFillAfter(true);

            slide_up.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation _AniamtionData)
                {
                    // Must happen at the start. A GONE view draws nothing, so the slide would not
                    // be seen.
                    mChatBar.setVisibility(View.VISIBLE);
                }

                // The blank space appears only once the bar has arrived, so the list does not jump
                // while the bar is still moving.
                @Override
                public void onAnimationEnd(Animation _AniamtionData)
                {
                    // expose blank space
                    mDummyView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation _AniamtionData)
                {
                }
            });

            // start animation
            mChatBar.startAnimation(slide_up);
            // set variabel show to true
            mShow = true;
        }


    }

    /**
     * Slides the chat bar down by its own height and hides it at the end. The keyboard is
     * dismissed first so it does not stay open over a hidden input.
     */
    private void chatBarHide()
    {
        Log.d(TAG, "chatBarHide:"+mShow+" "+mDummyView.getHeight());
        if(mShow)
        {
            // hide the keyboard if it is open
            dismissKeyboard(mChatBar.getChatbarEdittext());
            // hide the chatbar
            TranslateAnimation slide_down = new TranslateAnimation(0,0,0,mChatBarHeight);
            slide_down.setDuration(500);

            slide_down.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // offset dummy view
                    mDummyView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE at the end lets the next chatBarShow start again from a hidden bar.
                    mChatBar.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mChatBar.startAnimation(slide_down);
            mShow = false;
        }
    }

    /**
     * Shows the chat bar if needed and collapses the header. The text field is always focused and
     * the keyboard raised, even when the bar was already visible.
     */
    public void showChatBarFromBtnComment()
    {

        if (!mShow)
        {
            mIsCommentBtnClicked = true;
            chatBarShow();
            mAppBarLayout.setExpanded(false);
        }

        // focusing to edittext
        View mView = mChatBar.setFocusOnEdittext();
        // open keyboard
        showKeyboard(mView);
    }

    /**
     * Registers a one-time layout listener. It removes itself first so it does not run again on
     * every later layout pass. Versions before Jelly Bean use the older name of the remove method,
     * which is why NewApi is suppressed. The measured height becomes the slide distance for both
     * chat bar animations.
     */
    private void setChatBarHeight()
    {
        mRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {

            @Override
            @SuppressLint("NewApi")
            public void onGlobalLayout()
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    mRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                else
                {
                    mRoot.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                mChatBarHeight = mChatBar.getHeight();
                // The bar is hidden right after measuring, so it starts hidden and only appears
                // through chatBarShow.
                mChatBar.setVisibility(View.GONE);

                Log.d(TAG, "height = " + mChatBarHeight);
            }
        });
    }

    /**
     * chat btn attach choose file from file manager click
     */
    public void selectAttachedPhotoByFile()
    {
        // image only file
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        try
        {
            // Request code 5. onActivityResult checks the picked file against a 512000-byte limit
            // before attaching it. An ActivityNotFoundException means no app can handle
            // ACTION_GET_CONTENT for images, and only a toast is shown.
            startActivityForResult(intent, 5);
        }
        catch (ActivityNotFoundException ex)
        {
            AlbusUtils.setToastView(this, getString(R.string.file_manager_check));
        }
    }

    /**
     * chat btn attach choose file from camera click
     */
    public void selectAttachedPhotoByCamera()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // mFileUriHelper comes from onPhotoAttachmentClicked. Result code 4 reads the picture from
        // this same URI, and if the URI is null that result only logs.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mFileUriHelper);
        startActivityForResult(intent, 4);
    }

    /**
     * Resetting pending state
     */
    private void resetPendingState()
    {

        Log.d(TAG, "RESET PENDING STATE");
        // Clearing the helper URI means a later result code 4 is ignored until a new photo
        // attachment is started.
        mFileUriHelper = null;
        PendingStateUtils.resetPendingState(this);
    }

    /**
     * Sets both fields of the pending attachment together. Callers pass an empty path for plain
     * and quoted text.
     */
    private void setAttachedData(int _MessageType, String _AttachedFilePath)
    {
        mCurrentMessageType = _MessageType;

        mFilePathToSend = _AttachedFilePath;

    }

    /**
     * Dismissing keyboard
     */
    public void dismissKeyboard(View _View)
    {

        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Uses the given view's window token, so the view must be attached to a window for the
        // keyboard to close.
        imm.hideSoftInputFromWindow(_View.getWindowToken(), 0);


    }

    public void showKeyboard(View view)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // toggleSoftInput acts on whatever window currently has input focus, not on a particular
        // view.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Plain accessor pair for mIsBtnCmntClicked, which starts true.
     */
    public boolean isBtnCommentClicked()
    {
        return mIsBtnCmntClicked;
    }

    public void setBtnCommentClicked(boolean _CommentClicked)
    {
        mIsBtnCmntClicked = _CommentClicked;
    }

    private void initActivityTransitions()
    {
        // The Slide transition runs when the window enters and returns. Excluding the status bar
        // background keeps that bar still while the content slides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Slide transition = new Slide();
            transition.excludeTarget(android.R.id.statusBarBackground, true);
            getWindow().setEnterTransition(transition);
            getWindow().setReturnTransition(transition);
        }
    }

    /**
     * Comments by the current user are ignored. For anyone else the friend record is fetched, and
     * PromoteHandleCb either opens their profile or offers to add them as a friend.
     */
    public void commentPromoteHandle(User _User)
    {
        if(!_User.getId().equals(CatfishService.getUserPIN()))
        {
            mBradera.chatFetchFriend(_User.getId(), new PromoteHandleCb(this, _User));
        }
    }

    /**
     * The comment menu opens only after the like list for this comment arrives. The menu's like
     * label depends on whether the current PIN is in that list. If the request fails, no menu
     * appears.
     */
    public void commentClickLikeCheck(Comment _Comment, int _Position){
        mBradera.requestUserLikeList("scl:", _Comment.getSequence(), _Comment.getSender().getId(), new UserFetchStatusLike(){

            @Override
            public void onSuccess()
            {
            }

            @Override
            public void onError()
            {
            }

            @Override
            public void onData(List<User> _User)
            {
                boolean _isMeLikeThis = false;
                // Stops at the first entry whose id matches the current PIN.
                for(User u : _User){
                    if(u.getId().equals(CatfishService.getUserPIN())){
                        // me like this
                        _isMeLikeThis = true;
                        break;
                    }
                }
                Log.d(TAG, "isMeLikeThis:"+_isMeLikeThis);

                commentClickEvent(_Comment, _Position, _isMeLikeThis);
            }
        });
    }

    /**
     * Fills the bundle that CommentClickedDialog reads. isOwner is fixed to true, so the dialog's
     * owner check passes for every comment on this page. The like count and like flag come from
     * the Comment object as it was when clicked.
     */
    public void commentClickEvent(Comment _Comment, int _Position, boolean _isMeLikeThis)
    {
        boolean isOwner = true;


        CatfishPreferences prefs = CatfishService.getCatfishPreferences();
        // bundle section
        Bundle _AnotherBundle = new Bundle();
        _AnotherBundle.putInt("position", _Position);
        _AnotherBundle.putBoolean("owner", isOwner);
        _AnotherBundle.putLong("status_seq", prefs.getLong("userstatus_seq", 0L));
        _AnotherBundle.putBoolean("like_this",_Comment.isLikeThisComment());
        _AnotherBundle.putInt("like_count",_Comment.getCountCommentLike());
        _AnotherBundle.putInt("dialog", AlbusDialog.DIALOG_COMMENT_ITEM);
        AlbusDialog.showDialog(AlbusDialog.DIALOG_COMMENT_ITEM, new CommentClickedDialog(_Comment, _isMeLikeThis), this,  _AnotherBundle,
                getSupportFragmentManager());
    }

    /**
     * Shows a dialog offering to send the given file through Fizzlink.
     * @param _Value
     * @param mFilePath
     */

    public void showLargeFileDivertionDialog(int _Value, String mFilePath)
    {
        // The bundle carries the value for the dialog, and profileDialog receives the file path
        // for the Fizzlink screen.
        Bundle _Bundle = new Bundle();
        _Bundle.putInt("value", _Value);
        _Bundle.putInt("dialog", AlbusDialog.DIALOG_UPLOAD_LARGE_WARN);
        AlbusDialog.showDialog(AlbusDialog.DIALOG_UPLOAD_LARGE_WARN, new profileDialog(mFilePath), ProfileActivity.this, _Bundle , getSupportFragmentManager());
    }

    /**
     * Handles only DIALOG_UPLOAD_LARGE_WARN. Its action button dismisses the dialog and then opens
     * FizzlinkActivity with the stored path.
     */
    private class profileDialog implements AlbusDialogInterface{
        private String mFilePath = null;
        public profileDialog(String _mFilePath)
        {
            mFilePath = _mFilePath;
        }
        @Override
        public void onShowDialog(int id, DialogFragment dialog, View view, Bundle _Bundle)
        {

        }

        @Override
        public void onCreateDialog(int id, DialogFragment dialog, View view, Bundle _Bundle, Context context)
        {
            Log.d(TAG,"onCreateDialog:"+id);
            switch (id)
            {
                case AlbusDialog.DIALOG_UPLOAD_LARGE_WARN:
                    Button btnUpload = (Button) view.findViewById(R.id.btn_action);
                    btnUpload.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            dialog.dismiss();
                            launchFizzlinkActivity(mFilePath);
                        }
                    });
                    break;
            }
        }

        @Override
        public void onDismissDialog(int id, DialogFragment dialog, View view, Bundle _Bundle)
        {

        }

        @Override
        public void onCancelDialog(int id, DialogInterface dialog, Context context)
        {

        }
    }

    /**
     * The path travels under the "flpath" extra. No result is expected.
     */
    private void launchFizzlinkActivity(String _FilePath){
        Intent i = new Intent(this, FizzlinkActivity.class);
        i.putExtra("flpath",_FilePath);
        startActivity(i);
    }


    /*
    when user click alias comment
	 */
    private class CommentClickedDialog implements AlbusDialogInterface
    {
        /**
         * Built by one of two constructors. The Comment constructor feeds the DIALOG_COMMENT_ITEM
         * menu, and the User constructor feeds the add-friend button of DIALOG_MENU_GROUP_MEMBER.
         * Each case reads only the fields its constructor set.
         */
        private Comment mComment;
        private User mUser;
        private CatfishPreferences prefs = CatfishService.getCatfishPreferences();
        private long mStatusSequence;
        private boolean mIsMeLikeThis = false;


        /**
         * The status sequence is read once, at construction, and setLikeStatusComment uses that
         * value.
         */
        public CommentClickedDialog(Comment _Comment, boolean _isMeLikeThis)
        {
            mComment = _Comment;
            mIsMeLikeThis = _isMeLikeThis;
            mStatusSequence = prefs.getLong("userstatus_seq", 0L);
        }

        /**
         * Sets only mUser, leaving mComment null and mStatusSequence at 0.
         */
        public CommentClickedDialog(User _User)
        {
            mUser = _User;
        }

        @Override
        public void onShowDialog(int id, DialogFragment dialog, View view, Bundle _Bundle)
        {

        }

        /**
         * Builds the comment menu or the add-friend button according to the dialog id. Copy and
         * quote are shown or hidden by message type, delete by ownership, and who-likes by like
         * count.
         */
        @Override
        public void onCreateDialog(int id, final DialogFragment dialog, View view, Bundle _Bundle, Context context)
        {
            Log.d(TAG, "onShowDialog: " + id);
            switch (id)
            {
                case AlbusDialog.DIALOG_COMMENT_ITEM:
                    // comment menu
                    final String pin = mComment.getSender().getId();
                    final long commentSeq = mComment.getSequence();
                    // Choosers 1 to 5 are like or unlike, quote, copy, delete and who-likes.
                    TextView mTvName = (TextView) view.findViewById(R.id.tv_name);
                    TextView mTvChooser1 = (TextView) view.findViewById(R.id.tv_chooser1);
                    TextView mTvChooser2 = (TextView) view.findViewById(R.id.tv_chooser2);
                    TextView mTvChooser3 = (TextView) view.findViewById(R.id.tv_chooser3);
                    TextView mTvChooser4 = (TextView) view.findViewById(R.id.tv_chooser4);
                    TextView mTvChooser5 = (TextView) view.findViewById(R.id.tv_chooser5);
                    // text dialog list button
                    mTvChooser3.setText(R.string.copy_cmnt);
                    mTvName.setText(R.string.comment_menu);
                    mTvChooser4.setText(R.string.delete_cmnt);
                    mTvChooser5.setText(R.string.btn_wholike);
                    mTvChooser1.setText(R.string.like);
                    mTvChooser2.setText(R.string.quote_cmnt);

                    // all set to visible
                    mTvChooser1.setVisibility(View.VISIBLE);
                    mTvChooser2.setVisibility(View.VISIBLE);
                    mTvChooser3.setVisibility(View.VISIBLE);

                    final String msg = mComment.getStatusComment();
                    final int type = mComment.getMessageType();
                    // Starts as "no text" only for an empty message. The type switch below can
                    // force it either way. When true, copy and quote are hidden.
                    boolean isEmptyText = msg.isEmpty();

                    Log.d(TAG,"Delivery:"+mComment.getDeliveryStatus());

                    // if message doesnt have copy feature :
                    switch (CatfishRESTAPI.MessageType.values()[type])
                    {
                        // Image comments keep copy and quote only when their delivery status is
                        // BCASTRECEIVED or BCASTSENT.
                        case BCASTIMAGESTATUS:
                            if((mComment.getDeliveryStatus()!=CatfishRESTAPI.MessageDeliveryStatus.BCASTRECEIVED.ordinal())&&
                                    (mComment.getDeliveryStatus()!=CatfishRESTAPI.MessageDeliveryStatus.BCASTSENT.ordinal())){
                                isEmptyText = true;
                            }
                            break;
                        case BCASTVOICESTATUS:
                            isEmptyText = true;
                            break;
                        case BCASTVIDEOSTATUS:
                            isEmptyText = true;
                            break;
                        // Long comments always offer copy, even with an empty message field,
                        // because the copy handler reads the full text by sequence. Quote is
                        // hidden for them.
                        case LONGSTATUSCOMMENT:
                            isEmptyText = false;
                            mTvChooser2.setVisibility(View.GONE); //for long status
                            break;
                        // A shared link with no "slink" value has no text to offer. With one, copy
                        // and quote depend on whether its "message" value is empty.
                        case SHARE_SLINK_AT_COMMENT:
                            if(AlbusUtils.getSlinkFromJson(msg, "slink") == null){
                                isEmptyText = true; // file/image
                            }else{
                                String data = AlbusUtils.getSlinkFromJson(msg,"message");
                                if(data.isEmpty())
                                    isEmptyText = true;
                            }
                            break;
                        case PROMOTECONTACT:
                            isEmptyText = true;
                            break;
                        // Stickers without typed text hide copy and quote directly, without
                        // changing isEmptyText.
                        case STIKER_MESSAGE_STATUS:
                            String _data = AlbusUtils.getSlinkFromJson(msg,
                                    "message");
                            if (!((_data != null) && !(_data.isEmpty())))
                            {
                                mTvChooser3.setVisibility(View.GONE);
                                mTvChooser2.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            break;
                    }

                    /* no text to copy or quote */
                    if(isEmptyText){
                        mTvChooser3.setVisibility(View.GONE);
                        mTvChooser2.setVisibility(View.GONE);
                    }

                    boolean owner = _Bundle.getBoolean("owner");
                    // Delete is shown for the status owner or for the comment's own sender.
                    if (owner || (pin.equals(CatfishService.getUserPIN()))) //if this status belong to me/owner
                    {
                        mTvChooser4.setVisibility(View.VISIBLE);
                    }else mTvChooser4.setVisibility(View.GONE); //Button Delete
                    // check the user like or not

                    if(mIsMeLikeThis){
                        mTvChooser1.setText(getString(R.string.unlike));
                    }
                    else
                        mTvChooser1.setText(getString(R.string.like));

                    // Who-likes is shown only when the count passed in the bundle is greater than
                    // 0.
                    int countLike = _Bundle.getInt("like_count");
                    // set visibility
                    if(countLike>0)
                        mTvChooser5.setVisibility(View.VISIBLE);
                    else
                        mTvChooser5.setVisibility(View.GONE);

                    //listener for copy
                    mTvChooser3.setOnClickListener(new View.OnClickListener()
                    {
                        // Long comments copy the full text that LongMessageExecutor holds for the
                        // comment's sequence. Shared links copy only their "message" value. Quotes
                        // copy only the user's own part, and anything else copies the raw text. A
                        // comment with empty text shows the nocopied toast instead.
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                            if (!mComment.getStatusComment().equals(""))
                            {
                                switch(CatfishRESTAPI.MessageType.values()[type]){

                                    case LONG_MESSAGE:
                                    case LONGSTATUSCOMMENT:
                                        String longMsg = LongMessageExecutor.getLongMessage(mComment.getSequence());
                                        AlbusUtils.copyToClipboard(ProfileActivity.this, longMsg);
                                        break;

                                    case SHARE_SLINK_AT_COMMENT:
                                        if(AlbusUtils.getSlinkFromJson(msg, "slink") != null){
                                            String data = AlbusUtils.getSlinkFromJson(msg,"message");
                                            AlbusUtils.copyToClipboard(ProfileActivity.this, data);
                                        }
                                        break;

                                    default:
                                        boolean isQuote = QuoteUtils.isQuoteMessage(msg);
                                        if (isQuote)
                                        {
                                            Quote quote = QuoteUtils.quoteJSONStringDecoder(msg);
                                            if (quote != null)
                                                AlbusUtils.copyToClipboard(ProfileActivity.this, quote.getMyMessage());
                                        }else
                                        {
                                            AlbusUtils.copyToClipboard(ProfileActivity.this, msg);
                                        }
                                }
                                AlbusUtils.setToastView(ProfileActivity.this, getString(R.string.text_copied));
                            }
                            else
                            {
                                AlbusUtils.setToastView(ProfileActivity.this, getString(R.string.nocopied));
                            }
                        }
                    });

                    //listener for delete
                    mTvChooser4.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                            // Example: pin "A1" and sequence 42 give
                            // {"senderpin":"A1","sequence":"42"}, with the sequence written as a
                            // string.
                            String message = "{\"senderpin\":\"" + pin + "\",\"sequence\":\"" + commentSeq + "\"}";
                            deleteComment(pin, message);
                        }
                    });

                    //listener for like
                    mTvChooser1.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                            // The same call runs whether the option reads Like or Unlike, with
                            // _IsDislike passed as false.
                            setLikeStatusComment(false, pin, commentSeq);
                        }
                    });

                    //listener who likes and view list of who likes
                    mTvChooser5.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                            // Opens the who-likes page for this comment, keyed by its sequence and
                            // its sender's id.
                            Intent intent = new Intent(ProfileActivity.this, MenuActivity.class);

                            intent.putExtra("page", AlbusModelObject.PAGE_WHO_IS_LIKE);
                            intent.putExtra("status_seq", commentSeq);
                            intent.putExtra("me_like_status", mComment.isMeLikeThis());
                            intent.putExtra("id", mComment.getSender().getId());
                            intent.putExtra("identity", 1);
                            startActivity(intent);
                        }
                    });

                    //listener for quoted message:
                    mTvChooser2.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                            Log.d(TAG,"onQuoted Message:"+type+" "+mComment.getStatusComment());

                            // The chat bar shows the quoted comment. Both the quoted type and
                            // mCommentHelper are set here, before any send can run, because the
                            // send handler needs both.
                            mChatBar.setQuote(mComment);
                            // MESSAGE_TYPE_QUOTED routes the next send through the quote branch,
                            // which reads mCommentHelper.
                            setAttachedData(AlbusModelObject.MESSAGE_TYPE_QUOTED, "");

                            mCommentHelper = mComment;
                        }
                    });
                    break;

                // Reached through GotoUserProfileCb for a user who is not a friend. The button
                // sends a friend request for mUser.
                case AlbusDialog.DIALOG_MENU_GROUP_MEMBER:
                    // add friend
                    Button mBtnAction = (Button) view.findViewById(R.id.btn_positive);
                    mBtnAction.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                            mBradera.userRequestAddFriend(mUser.getId(), new Callback()
                            {
                                @Override
                                public void onSuccess()
                                {
                                    AlbusUtils.setToastView(ProfileActivity.this, getString(R.string.df_pending_friend));
                                }

                                @Override
                                public void onError()
                                {
                                    Log.d(TAG, "Error add friend");
                                }
                            });
                        }
                    });
                    break;
            }
        }

        @Override
        public void onDismissDialog(int id, DialogFragment dialog, View view, Bundle _Bundle)
        {

        }

        @Override
        public void onCancelDialog(int id, DialogInterface dialog, Context context)
        {

        }

        /**
         * The status sequence is read from preferences at call time. On success the comments are
         * fetched again so the deleted one disappears from the list.
         */
        public void deleteComment(String pin, String msgKey)
        {
            mBradera.deleteStatusComment(pin, msgKey, prefs.getLong("userstatus_seq", 0L), new Callback()
            {
                @Override
                public void onSuccess()
                {
                    // fetchStatusComment again for update screen.
                    fetchStatusComment();

                }

                @Override
                public void onError()
                {
                }
            });

        }

        /**
         * Uses the sequence captured by the Comment constructor. The comment sender's pin is
         * passed in two places. The refresh after success is posted onto mHandler's thread.
         */
        public void setLikeStatusComment(boolean _IsDislike, String pin, long commentSeq)
        {
            mBradera.setlikeStatusComment(_IsDislike,pin, mStatusSequence, commentSeq , pin, new Callback()
            {
                @Override
                public void onSuccess()
                {
                    // fetchStatusComment again for update screen.
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            fetchStatusComment();
                        }
                    });
                }

                @Override
                public void onError()
                {
                }
            });
        }

    }

    /**
     * Serves two dialogs. The file-or-camera chooser opens a second dialog, backed by a new
     * instance, for choosing the camera resolution. Both request codes, 6 for a picked file and 8
     * for a recording, fall into the default branch of onActivityResult, which refetches the
     * profile.
     */
    private class VideoClickedDialog implements AlbusDialogInterface
    {
        @Override
        public void onShowDialog(int id, DialogFragment dialog, View view, Bundle _Bundle)
        {
            Log.d(TAG, "onShowDialog: " + id);
            switch (id)
            {
                case AlbusDialog.DIALOG_ATTACHED_VIDEO_CHOOSER:

                    // This dialog picks between a video file and the camera. The camera choice
                    // opens DIALOG_CHOOSER_VIDEO_RESOLUTION for the resolution.
                    AlbusDialog.setOnAttachItemClicked(new AlbusDialog.OnAttachItemListener()
                    {
                        @Override
                        public void onAttachVideoFileClicked()
                        {

                            // An ActivityNotFoundException means no app can pick a video, and only
                            // a toast is shown.
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("video/*");

                            try
                            {
                                startActivityForResult(intent, 6);
                            }
                            catch (ActivityNotFoundException ex)
                            {
                                AlbusUtils.setToastView(ProfileActivity.this,
                                        getString(R.string.file_manager_check));
                            }
                        }

                        @Override
                        public void onAttachVideoCamClicked()
                        {
                            Bundle _Bundle = new Bundle();
                            _Bundle.putInt("dialog",
                                    AlbusDialog.DIALOG_CHOOSER_VIDEO_RESOLUTION);
                            AlbusDialog.showDialog(
                                    AlbusDialog.DIALOG_CHOOSER_VIDEO_RESOLUTION,
                                    new VideoClickedDialog(), ProfileActivity.this, _Bundle,
                                    getSupportFragmentManager());
                        }
                    });
                    break;

                case AlbusDialog.DIALOG_CHOOSER_VIDEO_RESOLUTION:
                    // This case installs the same resolution listener here and in onCreateDialog, so
                    // both copies must be kept in step.
                    AlbusDialog.setOnChooserVideoResolutionClicked(new AlbusDialog.OnChooserVideoResolutionListener()
                    {
                        @Override
                        public void onVideoLowResolution()
                        {
                            // Nothing happens when no app can handle video capture. Quality 0 asks
                            // for low quality and 1 for high, and the length is capped at 120
                            // seconds.
                            Intent takeVideoIntent = new Intent(
                                    MediaStore.ACTION_VIDEO_CAPTURE);
                            if (takeVideoIntent
                                    .resolveActivity(getPackageManager()) != null)
                            {
                                takeVideoIntent.putExtra(
                                        MediaStore.EXTRA_VIDEO_QUALITY, 0);
                                int period = 120; // 2 minutes
                                takeVideoIntent.putExtra(
                                        MediaStore.EXTRA_DURATION_LIMIT, period);

                                startActivityForResult(takeVideoIntent,
                                        8);
                            }
                        }

                        @Override
                        public void onVideoHighResolution()
                        {
                            Intent takeVideoIntent = new Intent(
                                    MediaStore.ACTION_VIDEO_CAPTURE);
                            if (takeVideoIntent
                                    .resolveActivity(getPackageManager()) != null)
                            {
                                takeVideoIntent.putExtra(
                                        MediaStore.EXTRA_VIDEO_QUALITY, 1);
                                int period = 120; // 2 minutes
                                takeVideoIntent.putExtra(
                                        MediaStore.EXTRA_DURATION_LIMIT, period);

                                startActivityForResult(takeVideoIntent,
                                        8);
                            }
                        }
                    });
                    break;

            }
        }

        @Override
        public void onCreateDialog(int id, DialogFragment dialog, View view, Bundle _Bundle, Context context)
        {
            Log.d(TAG, "onCreateDialog: " + id);
            switch (id)
            {

                // Registers the same low and high quality capture handlers as the
                // DIALOG_CHOOSER_VIDEO_RESOLUTION case of onShowDialog.
                case AlbusDialog.DIALOG_CHOOSER_VIDEO_RESOLUTION:
                    AlbusDialog.setOnChooserVideoResolutionClicked(new AlbusDialog.OnChooserVideoResolutionListener()
                    {
                        @Override
                        public void onVideoLowResolution()
                        {
                            Intent takeVideoIntent = new Intent(
                                    MediaStore.ACTION_VIDEO_CAPTURE);
                            if (takeVideoIntent
                                    .resolveActivity(getPackageManager()) != null)
                            {
                                takeVideoIntent.putExtra(
                                        MediaStore.EXTRA_VIDEO_QUALITY, 0);
                                int period = 120; // 2 minutes
                                takeVideoIntent.putExtra(
                                        MediaStore.EXTRA_DURATION_LIMIT, period);

                                startActivityForResult(takeVideoIntent,
                                        8);
                            }
                        }

                        @Override
                        public void onVideoHighResolution()
                        {
                            Intent takeVideoIntent = new Intent(
                                    MediaStore.ACTION_VIDEO_CAPTURE);
                            if (takeVideoIntent
                                    .resolveActivity(getPackageManager()) != null)
                            {
                                takeVideoIntent.putExtra(
                                        MediaStore.EXTRA_VIDEO_QUALITY, 1);
                                int period = 120; // 2 minutes
                                takeVideoIntent.putExtra(
                                        MediaStore.EXTRA_DURATION_LIMIT, period);

                                startActivityForResult(takeVideoIntent,
                                        8);
                            }
                        }
                    });
                    break;
            }
        }

        @Override
        public void onDismissDialog(int id, DialogFragment dialog, View view, Bundle _Bundle)
        {

        }

        @Override
        public void onCancelDialog(int id, DialogInterface dialog, Context context)
        {

        }
    }

    /**
     * Stores the user in mUserInDialog before fetching, because GotoUserProfileCb reads that field
     * when the user turns out not to be a friend.
     */
    public void checkIsProfileAvailable(User _User)
    {
        mUserInDialog = _User;
        mBradera.chatFetchFriend(_User.getId(), new GotoUserProfileCb(this, _User));
    }

    /**
     * Shown when a picked photo fails the 512000-byte size check for result code 5.
     */
    private void showExceedLimitFileSizeDialog()
    {
        Bundle _Bundle = new Bundle();
        _Bundle.putInt("dialog", AlbusDialog.DIALOG_FIZZLINK_EXCEED_LIMIT_UPLOAD);
        AlbusDialog.showDialog(AlbusDialog.DIALOG_FIZZLINK_EXCEED_LIMIT_UPLOAD,
                new DialogUI(), this, _Bundle, getSupportFragmentManager());
    }



    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Keeps the camera output URI under "file_uri" so that onCreate can restore it after the
        // activity is recreated during capture. mFileUriHelper is not saved.
        super.onSaveInstanceState(outState);
        outState.putParcelable("file_uri", mProfPicWannaBeUri);
    }

    /**
     * RESULT_OK results are routed by request code. Crop.REQUEST_PICK and the camera result start
     * a crop. REQUEST_CROP and RC_IMAGE_VIEWER go to handleCropResult. Codes 4 and 5 attach a
     * photo to the next comment. Every other code, such as 6, 8, 9, 101, 105, 200 and 207,
     * refetches the profile.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK)
        {
            if (requestCode == Crop.REQUEST_PICK)
            {
                // image picked for the profile photo
                Uri data1 = data.getData();
                // The picked image is cropped first. Only the crop's result replaces the profile
                // photo.
                beginCrop(data1);
            }
            else if (requestCode == Crop.REQUEST_CROP)
            {
                // crop finished
                handleCropResult(resultCode, data);
            }
            else if (requestCode == AlbusModelObject.RC_CHOOSE_PHOTO_BY_CAMERA)
            {
                // The URI written by capturePhotoCam, or restored from saved state, is cropped. It
                // is used before the null check below, which only affects logging.
                beginCrop(mProfPicWannaBeUri);
                Log.d(TAG, "activityResult-Retrieve uri=" + mProfPicWannaBeUri);
                if (mProfPicWannaBeUri != null)
                    Log.d(TAG, "Using URI");
            }
            else if (requestCode == AlbusModelObject.RC_IMAGE_VIEWER)
            {
                // RC_IMAGE_VIEWER is the profile picture viewer opened by ProfilePictureOnclick. Its
                // result is handled as a crop result.
                handleCropResult(resultCode, data);
            }
            else if ((requestCode == 4))
            {
                if (mFileUriHelper == null)
                {
                    Log.d(TAG, "onActivityResult(chat), mFileUriHelper NULL");
                }
                else
                {
                    // The camera wrote to mFileUriHelper, so the path comes from that URI rather
                    // than from the returned intent.
                    String picturePath = MediaFilePath.getPath(this, mFileUriHelper);
                    mChatBar.setAttachFile(picturePath);
                    Log.d(TAG, "Photo cam path:" + picturePath);
                    // MESSAGE_TYPE_PHOTO makes the next send upload this path as a photo comment.
                    setAttachedData(AlbusModelObject.MESSAGE_TYPE_PHOTO, picturePath);
                }

            }
            else if ((requestCode == 5))
            {
                Uri _Uri = data.getData();
                String picturePath = MediaFilePath.getPath(this, _Uri);
                // 512000 bytes is 500 KiB. When fileSizeExceedCheck returns false, the limit
                // dialog is shown and nothing is attached. Otherwise the path becomes the pending
                // photo.
                if (!AlbusUtils.fileSizeExceedCheck(picturePath,
                        512000L))
                {

                    showExceedLimitFileSizeDialog();
                }
                else
                {
                    mChatBar.setAttachFile(picturePath);
                    setAttachedData(AlbusModelObject.MESSAGE_TYPE_PHOTO, picturePath);
                }


            }
            else
            {
                // default refresh datas for unpredicted
                fetchProfileDatas();
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            // A RESULT_ERROR result is only handled for the crop request, where it shows the crop error.
            if (requestCode == Crop.REQUEST_CROP) {
                // Reports the crop error. A RESULT_ERROR for any other request code is ignored.
                handleCropResult(resultCode, data);
            }
        }
    }


    private void editProfPic()
    {
        Bundle _Bnd = new Bundle();
        _Bnd.putInt("dialog", AlbusDialog.DIALOG_CHOOSER_PROFILE_PHOTO);
        // Opens the profile photo source chooser, handled by DialogUI.
        AlbusDialog.showDialog(AlbusDialog.DIALOG_CHOOSER_PROFILE_PHOTO,
                new DialogUI().getDialogInterface(),
                this, _Bnd,
                getSupportFragmentManager());


    }

    public void capturePhotoCam() {
        // The action string is the value of MediaStore.ACTION_IMAGE_CAPTURE.
        Intent intent_cam = new Intent(
                "android.media.action.IMAGE_CAPTURE");
        // The capture always goes to the same file name, so each new capture overwrites the last.
        // The URI is kept in a field because the RC_CHOOSE_PHOTO_BY_CAMERA result reads it.
        File file = getOutputMediaFile(MEDIA_TYPE_IMAGE);
        // Nothing is started when the capture folder cannot be made.
        if (file == null) {
            return;
        }
        mProfPicWannaBeUri = Uri.fromFile(file);
        intent_cam.putExtra(MediaStore.EXTRA_OUTPUT, mProfPicWannaBeUri);
        startActivityForResult(intent_cam, AlbusModelObject.RC_CHOOSE_PHOTO_BY_CAMERA);
    }

    /**
     * Crop.pickImage starts a picker whose result comes back as Crop.REQUEST_PICK.
     */
    public void choosePhotoByFile() {
        // image only
        Crop.pickImage(this);
    }

    private void beginCrop(Uri source) {
        // Every crop writes to the same cacheDir/cropped_user file, replacing the previous crop.
        Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped_user"));
        // check transparency photo profile
        boolean isTransparent = PreferenceManager.getDefaultSharedPreferences(ProfileActivity.this)
                .getBoolean("photoprofile_transparency_v2", false);
        // The transparency preference goes to the crop output, and the result is forced square.
        // Crop returns through Crop.REQUEST_CROP.
        new Crop(source).output(outputUri, isTransparent).asSquare().start(this);
    }

    /**
     * On RESULT_OK with data, the crop is first copied into the photo storage directory as the
     * user's id plus "_temp". With a network connection, it is rescaled into the profile photo
     * file, uploaded, and shown in the header, and mIsChangePp is set. Without a network, only the
     * copy is made and a toast is shown.
     */
    private void handleCropResult(int _ResultCode, Intent result)
    {

        if(_ResultCode == RESULT_OK)
        {
            if (result != null) {
                mPpUri = Crop.getOutput(result);
                Log.d(TAG, "save pp with uri = " + mPpUri);
                // Falls back to the user Bradera holds when the profile fetch has not answered
                // yet, because the copy needs the user's id.
                if (mUser == null) {
                    mUser = mBradera.getUser();
                }
                FileUtils.copyFile(MediaFilePath.getPath(this, mPpUri),
                        CatfishPhotoStorage.getPhotoStorageDir(this) + "/", mUser.getId() + "_temp");

                File fDestination = CatfishPhotoStorage.getUserProfilePhotoFile(this);

                Log.d(TAG, "path photo fdes : " + fDestination);

                File upload = new File(mPpUri.getPath());

                // Must be the same preference beginCrop used, so the saved format matches how the
                // crop was made.
                boolean inTransparent = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("photoprofile_transparency_v2", false);
                Bitmap bitmap1 = null;

                if (AlbusUtils.isNetworkAvailable(this)) {
                    try {
                        // If the destination cannot be opened, the stack trace is printed and the
                        // rescale and upload are skipped. The header is still refreshed from
                        // whatever the file holds and mIsChangePp is still set.
                        FileOutputStream fo = new FileOutputStream(fDestination);

                        if (inTransparent) {
                            // Transparent photos are saved as PNG with 420 as the rescale size.
                            // Others are saved as JPEG with 640, both at quality 90.
                            bitmap1 = ImageReScaler.rescaleFromFilePath(upload.getAbsolutePath(), 420);
                            bitmap1.compress(Bitmap.CompressFormat.PNG, 90, fo);
                        } else {
                            bitmap1 = ImageReScaler.rescaleFromFilePath(upload.getAbsolutePath(), 640);
                            bitmap1.compress(Bitmap.CompressFormat.JPEG, 90, fo);
                        }

                        // The stream is closed before the upload starts, so the file is complete
                        // when userUploadPhoto reads it.
                        closeSilently(fo);

                        mBradera.userUploadPhoto(CatfishService.getUserPIN(),fDestination, new Callback() {
                            @Override
                            public void onSuccess() {
                                Log.d(TAG, "upload");
                            }

                            @Override
                            public void onError() {
                                Log.d(TAG, "error upload");
                            }
                        });


                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    // Finally set photo on imageview
                    Drawable d = Drawable.createFromPath(fDestination.getAbsolutePath());

                    if (mProfilePict != null) {
                        mProfilePict.setImageDrawable(d);
                    }
                    // set
                    mIsChangePp = true;
                    // The header drawable was decoded separately from the file, so recycling this
                    // bitmap does not affect what is shown.
                    if (bitmap1 != null) {
                        bitmap1.recycle();
                    }

                } else {
                    AlbusUtils.setToastView(this, getString(R.string.check_connection));
                }
            }
        } else if (_ResultCode == Crop.RESULT_ERROR) {
            // crop error
            AlbusUtils.setToastView(this, Crop.getError(result).getMessage());
        } else {
            // Any result that is neither OK nor a crop error is treated as a cancelled crop.
            AlbusUtils.setToastView(this, getString(R.string.cancel_crop));
        }
    }

    /**
     * Close failures are swallowed so a failed close cannot interrupt the upload that follows.
     */
    private static void closeSilently(@Nullable Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Throwable t) {
            // do nothing
        }
    }

    /**
     * Creates the cache storage directory if needed. It returns null when mkdirs fails or when
     * type is not MEDIA_TYPE_IMAGE. The name is always MyProfilePic.jpg, so each capture replaces
     * the last.
     */
    private static File getOutputMediaFile(int type) {
        File mediaFile = null;
        File mediaStorageDir = new File(CatfishPhotoStorage.getCacheStorageDir(null));
        /**
         * Create the storage directory if it does not exist
         */
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(TAG, "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "MyProfilePic.jpg");
        }

        return mediaFile;
    }

    /**
     * Likes or unlikes the user's own current status, identified by the "userstatus_seq"
     * preference. The value is stored in mIsLike first, because SendLikeCb persists it only after
     * success.
     */
    public void sendLike(int _IsLike)
    {
        long seq = CatfishService.getCatfishPreferences().getLong("userstatus_seq", 0L);
        mIsLike = _IsLike;
        mBradera.userFriendLikeUpdate(CatfishService.getUserPIN(), _IsLike, seq, new SendLikeCb(this));
        mRecyclerView.invalidate();
    }

    /**
     * Images open in ProfilesImageViewerActivity. Other types go to ACTION_VIEW with request code
     * 105. Any exception, including ActivityNotFoundException or a null MIME type failing
     * startsWith, falls back to the SVG viewer with the same URI.
     */
    public void handleFileComment(Comment _Comment, String _FilePath)
    {
        File file = new File(_FilePath);
        Uri uri = Uri.fromFile(file);
        if (uri == null)
            return;
        String mimeType = AlbusUtils.getmimetype(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        try
        {
            if (mimeType.startsWith("image/"))
            {
                Intent imageIntent = new Intent(this, ProfilesImageViewerActivity.class);
                imageIntent.putExtra("identity", 31);
                imageIntent.putExtra("image", _FilePath);
                imageIntent.putExtra("sender", _Comment.getSender().getName());
                String roomName = getResources().getString(R.string.fitur_profile);
                imageIntent.putExtra("room", roomName);
                imageIntent.putExtra("id", _Comment.getSender().getId());
                startActivity(imageIntent);
            }
            else
            {
                intent.putExtra("sender", _Comment.getSender().getName());
                startActivityForResult(intent, 105);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // fall back to the SVG viewer
            intent = CatfishIntents.newIntent(this, "com.bradera.svg.SVGViewer");
            mimeType = "image/svg+xml";
            intent.setDataAndType(uri, mimeType);
            startActivityForResult(intent, 105);
        }
    }

    public void downloadCommentAttachedFile(Comment _Comment)
    {
        // The download progress and state reach the adapter through the onSignalUpdateProgress
        // callbacks.
        mBradera.downloadBroadcastAttachedComment(_Comment, this, new Callback()
        {
            @Override
            public void onSuccess()
            {
                Log.d(TAG, "onSuccess downloadCommentAttachedFile()");
            }

            @Override
            public void onError()
            {
                Log.d(TAG, "onError downloadCommentAttachedFile()");
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.actionbar_myprofile, menu);
        return true;
    }

    /**
     * Handles the profile menu. Up returns RESULT_OK only when the photo changed. The other items
     * open copy, QR, photo, name and account actions, and results of the pages opened for a result
     * come back through onActivityResult.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                if (mIsChangePp) {
                    setResult(RESULT_OK);
                }
                finish();
                return true;

            case R.id.copy:
                // This needs the profile row at index 0. Before the profile loads the list is
                // empty and nothing is copied.
                if (!mItems.isEmpty())
                {
                    AlbusUtils.copyToClipboard(this, mItems.get(0).getUser()
                            .getStatus());
                    AlbusUtils.setToastView(this, getString(R.string.status_copied));
                }
                return true;
            case R.id.qrcode:
                // May be null when the "email" preference is missing, and is then passed on as
                // null.
                String idMitra = CatfishService.getCatfishPreferences().getString("email", null);
                if (mUser == null)
                {
                    mUser = mBradera.getUser();
                }
                // The QR page opens only when some user object is available. The username extra is
                // added only for a non-empty nickname.
                if(mUser != null)
                {
                    Intent qrV = new Intent(this, MenuActivity.class);
                    qrV.putExtra("page", AlbusModelObject.PAGE_QR);
                    qrV.putExtra("identity", 3);
                    if (!mUser.getNicName().isEmpty())
                        qrV.putExtra("username", mUser.getNicName());
                    qrV.putExtra("id", CatfishService.getUserPIN());
                    qrV.putExtra("idmitra", idMitra);
                    qrV.putExtra("name", mUser.getName());

                    startActivityForResult(qrV, 101);
                }
                return true;

            case R.id.edit_photo:
                editProfPic();
                return true;

            case R.id.edit_name:
                // open activity
                Intent alias = new Intent(this, CustomActionBarPageActivity.class);
                // Request code 200. The result goes to the default branch of onActivityResult,
                // which refetches the profile so the new name shows.
                alias.putExtra("page",
                        AlbusModelObject.PAGE_EDIT_NAME);
                alias.putExtra("value", "");
                startActivityForResult(alias, 200);
                return true;

            case R.id.account:
                Intent intent = new Intent(this, SettingsMenuActivity.class);
                intent.putExtra("page", AlbusModelObject.PAGE_ACCOUNT_SETTING);
                intent.putExtra("identity", 3);
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Requests a preview only when the network is available and mBradera exists. The data that
     * comes back here is only logged.
     */
    public void getLinkPreview(String _Url)
    {
        if(AlbusUtils.isNetworkAvailable(this)){

            Log.d(TAG, "tryFetchLinkPreview:" + _Url);
            if (mBradera != null)
            {
                mBradera.getAndCachingLocalLinkPreview(_Url, new FetchLinkPreviewCallback()
                {
                    @Override
                    public void onSuccess()
                    {
                        // Do nothing
                    }

                    @Override
                    public void onError()
                    {
                        // Do nothing
                    }

                    @Override
                    public void onData(LinkPreview _mLinkPreview)
                    {
                        Log.d(TAG, "onData:" + _mLinkPreview.getLinkTitle() + " " + _mLinkPreview.getLinkAuthor() + " " + _mLinkPreview.getLinkThumbURI());
                    }
                });
            }
        }
    }

    /**
     * Holds the activity through a weak reference so a late reply does nothing once the activity
     * has been collected. onData fills in the missing nickname and redraws the rows.
     */
    private static class FetchNicUserNameCheckCb implements FetchStringObjectCallback
    {
        private WeakReference<ProfileActivity> mThisActivityRef;

        public FetchNicUserNameCheckCb(ProfileActivity thisactivity)
        {
            mThisActivityRef = new WeakReference<ProfileActivity>(thisactivity);
        }

        @Override
        public void onSuccess()
        {
            Log.d(TAG, "onSuccess getUserNameFromNic");
        }

        @Override
        public void onError()
        {
        }

        @Override
        public void onData(String _UserName)
        {
            ProfileActivity thisactivity = mThisActivityRef.get();
            if (thisactivity == null)
            {
                Log.d(TAG, "FetchNicUSerNameCheckCb onError() weak Ref is null");
                return;
            }
            Log.d(TAG, "onData getUserNameFromNic:" + _UserName);
            // mUser is set by FetchProfileCb before it starts this request, so it is not null at
            // this point.
            thisactivity.mUser.setNicName(_UserName);
            thisactivity.mAdapter.notifyDataSetChanged();
        }
    }

    /*
    * Activity life cycle
     */

    @Override
    public void onStop()
    {
        // Stopping the photo loader here pairs with mUserPhotoLoader.start() in onResume.
        super.onStop();
        // This pairs with mBradera.start() in onResume. Each restart calls onBraderaStarted, which
        // reloads the profile.
        mBradera.finish();

        if (mUserPhotoLoader != null)
        {
            mUserPhotoLoader.stop();
        }

    }

    @Override
    public void onResume()
    {
        // The thumbnail loader may run its tasks again after onPause told it to exit early.
        super.onResume();
        mBradera.start();
        if (mThumbnailLoader != null)
        {
            mThumbnailLoader.setExitTasksEarly(false);
        }
        if (mUserPhotoLoader != null)
        {
            mUserPhotoLoader.start();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // mBradera.finish() already ran in onStop. Nulling mThumbnailLoader makes the null checks
        // in onPause and onResume skip it from then on.
        mBradera.destroy();
        mThumbnailLoader = null;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (mThumbnailLoader != null)
        {
            // Lets pending thumbnail work stop early while the activity is not in the foreground.
            mThumbnailLoader.setExitTasksEarly(true);
        }
    }

    @Override
    public void onBackPressed()
    {
        // The result is set before finishing so the caller can see the photo changed.
        // super.onBackPressed still runs afterwards.
        if(mIsChangePp)
        {
            setResult(RESULT_OK);
            finish();
        }
        super.onBackPressed();
    }

    /**
     * Back reaches super.onKeyDown only when closeAttachAndEmoPanel returns true. Any other key
     * returns false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown:" + keyCode);

        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if(mChatBar.closeAttachAndEmoPanel())
                return super.onKeyDown(keyCode, event);
            else
                return false;
        }
        return false;
    }

    @Override
    public boolean onSignalEventNewUpdates(int uptype, String setupdate) {
        // Only the self-photo update type matters here, and the signal is never marked as
        // consumed.
        if(uptype == CatfishService.UpdateRecent.SELFPHOTOUPDT.ordinal()){
            mIsChangePp = true;
        }
        return false;
    }

    /**
     * Applies the progress and state maps of many attachments at once and redraws every row.
     */
    @Override
    public boolean onSignalUpdateProgress(Signal signal, Map<String, Integer> progressdata, Map<String, Integer> statedata) {
        mAdapter.setProgress(progressdata, statedata);
        mAdapter.notifyDataSetChanged();
        return false;
    }

    /**
     * Updates the progress and state of the single message idmsg, then redraws every row.
     */
    @Override
    public boolean onSignalUpdateProgress(Signal signal, String idmsg, int progress, int state) {
        mAdapter.setUpdateProgress(idmsg, progress, state);
        mAdapter.notifyDataSetChanged();
        return false;
    }

    @Override
    public boolean onSignalEventNewMessage(Signal signal, User user, int row, String idmsg) {
        return false;
    }

    @Override
    public void onBraderaStarted() {
        // Runs on every start of mBradera, so each return from onStop reloads the profile and its
        // comments.
        fetchProfileDatas();
        mBradera.setRecentUpdateOpen(CatfishService.getUserPIN(), null);

    }

    @Override
    public void onBraderaStopped() {

    }

    @Override
    public void onRegisterProgress() {

    }

    /**
     * A new status comment triggers a refetch that ends scrolled to the last row. With no rows
     * yet, the whole profile is fetched, because FetchStatusCommentCb needs row 0 to exist. Every
     * signal returns true.
     */
    @Override
    public boolean onSignalEvent(Signal signal)
    {
        Log.d(TAG, "onSignalEvent: " + signal);
        if (signal == Signal.STATUS_COMMENT_MESSAGE)
        {
            mScrollLastComment = true;
            if (mItems.size() > 0)
            {
                fetchStatusComment();
            }
            else
            {
                fetchUserProfile();
            }

        }
        return true;
    }

    private void fetchProfileDatas()
    {

        // mUser is null on the first call, so the recent-update marker below is skipped.
        // onBraderaStarted sets it by PIN instead.
        fetchUserProfile();
        // Loads the current upload and download progress so rows of attachments in transfer show
        // their state.
        requestProgressUploadDownload();
        // The profile request above answers later, so this reads the mUser from the previous
        // fetch, or null on the first call.
        if(mBradera != null && mUser != null) {
            mBradera.setRecentUpdateOpen(mUser.getId(), null);
        }
    }

    private void fetchUserProfile()
    {
        mBradera.userFetchProfile(new FetchProfileCb(this));
    }

    /**
     * A public static class holding a weak reference, so a late reply is dropped after the
     * activity is collected. onData rebuilds row 0 and then starts the comment, nickname and link
     * preview requests.
     */
    public static class FetchProfileCb implements UserFetchProfileCallback
    {
        private WeakReference<Activity> mThisActivityRef;

        public FetchProfileCb(Activity thisactivity)
        {
            mThisActivityRef = new WeakReference<Activity>(thisactivity);
        }

        @Override
        public void onSuccess()
        {
        }

        @Override
        public void onError()
        {
        }

        @Override
        public void onData(User _User)
        {
            ProfileActivity thisactivity = (ProfileActivity) mThisActivityRef.get();
            if (thisactivity == null) return;
            // The intent's "me_like_status" defaults to 100. Only 1 or -1 overrides the stored
            // "is_like_my_status", and that value is saved. Example: extra 100 with stored -1
            // leaves -1. Extra 1 sets 1 and saves it.
            int like  = thisactivity.getIntent().getIntExtra("me_like_status",100);
            thisactivity.mProfileName = _User.getName();
            thisactivity.mUser = _User;
            Profile _Profile = new Profile();
            // like state of my own status, overridden by the intent extra if given
            CatfishPreferences prefLike ;
            prefLike = CatfishService.getCatfishPreferences();
            int isLike = prefLike.getInt("is_like_my_status",0);

            _User.setMeLikeThisStatus(isLike); //Set the value
            if(like == 1)
            {
                _User.setMeLikeThisStatus(like);
                // commit writes the preference synchronously before the row is built.
                prefLike.edit().putInt("is_like_my_status", 1).commit();
            }else if(like == -1)
            {
                _User.setMeLikeThisStatus(like);
                prefLike.edit().putInt("is_like_my_status", -1).commit();
            }

            //Update the value into adapter
            thisactivity.mItems.clear();
            _Profile.setUser(_User);
            // Type 2 marks the plain profile row. fetchLinkPreviewData may later change it to 14
            // or 15.
            _Profile.setListItemType(2);
            thisactivity.mItems.add(_Profile);

            // fetch status comment here!
            thisactivity.fetchStatusComment();

            // An empty nickname is fetched separately, and FetchNicUserNameCheckCb fills it in
            // later.
            if (_User.getNicName().isEmpty())
            {
                Log.d(TAG, "!!!!! MISSING NICNAME, Plan to fetch data from Server");
                thisactivity.mBradera.getUserNameFromNic(CatfishService.getUserPIN(), new FetchNicUserNameCheckCb(thisactivity));
            }

            // Runs after row 0 has been added, because its callback writes the preview into index
            // 0.
            thisactivity.fetchLinkPreviewData(_User);
        }
    }

    private void fetchStatusComment()
    {
        // Comments belong to the status stored under "userstatus_seq". 0 is used when it is
        // missing.
        long tid = CatfishService.getCatfishPreferences().getLong("userstatus_seq", 0L);
        mBradera.requestStatusComment(tid, CatfishService.getUserPIN(), new FetchStatusCommentCb(this));
    }

    /**
     * Sets the comment count on row 0 and replaces every row after it. Each comment becomes a type
     * 9 row, and an empty result becomes one type 10 row. Example: 3 comments give [profile, c0,
     * c1, c2], and a pending scroll goes to index 3.
     */
    public static class FetchStatusCommentCb implements FetchStatusComment
    {
        private WeakReference<Activity> mThisActivityRef;

        public FetchStatusCommentCb(Activity thisactivity)
        {
            mThisActivityRef = new WeakReference<Activity>(thisactivity);
        }

        @Override
        public void onSuccess()
        {
        }

        @Override
        public void onError()
        {
            // Do nothing
        }

        @Override
        public void onData(List<Comment> _Comment)
        {
            Log.d(TAG, "~~~FetchStatusCommentCb:" + _Comment.size());
            ProfileActivity thisactivity = (ProfileActivity) mThisActivityRef
                    .get();
            if (thisactivity == null)
                return;
            // Assumes row 0 exists. The profile path adds it before calling fetchStatusComment,
            // and onSignalEvent fetches the profile instead when the list is empty.
            thisactivity.mItems.get(0).setCommentCount(_Comment.size());
            // Leaves only the profile row, so comments never pile up across refreshes.
            thisactivity.clearCurrentComments();

            if(_Comment.size()== 0){
                // no comments yet
                Profile _Profile = new Profile();
                _Profile.setListItemType(10);
                thisactivity.mItems.add(_Profile);
            }else{
                int i = 0, size = _Comment.size();
                for (i = 0; i < size; i++) {
                    Profile _Profile = new Profile();
                    _Profile.setListItemType(9);
                    _Profile.setComment(_Comment.get(i));
                    thisactivity.mItems.add(_Profile);
                }
            }
            // adapter refresh
            thisactivity.mAdapter.notifyDataSetChanged();

            // Scrolls only after the rows were replaced, and clears the flag so later refreshes
            // keep the user's position.
            if(thisactivity.mScrollLastComment)
            {
                thisactivity.scrollToBottomHandler();
                thisactivity.mScrollLastComment = false;
            }
        }
    }

    private void requestProgressUploadDownload()
    {
        // The map callback seeds every attachment's progress and state into the adapter. The
        // callback for a single message only logs.
        mBradera.requestProgressUploadDownload(new ProgressUploadDownload(){

            @Override
            public void onSuccess()
            {
            }

            @Override
            public void onError()
            {
            }

            @Override
            public boolean onHasProgressUploadDownNUpload(Map<String, Integer> _ProgressData, Map<String, Integer> _StateData)
            {
                Log.d(TAG,"onHasProgressUploadDownNUpload <Map>");
                mAdapter.setProgress(_ProgressData, _StateData);
                mAdapter.notifyDataSetChanged();
                return false;
            }

            @Override
            public boolean onUpdateProgressDownloadNUpload(String _IdMsg, int _ProgressStatus, int _NotifId)
            {

                Log.d(TAG,"onHasProgressUploadDownNUpload int");
                return false;
            }
        } );
    }

    /**
     * Weak reference to the activity. On success, mIsLike is saved as "is_like_my_status", which
     * FetchProfileCb reads on the next load.
     */
    public static class SendLikeCb implements OnSendLikeCallback
    {
        private WeakReference<Activity> mThisActivityRef;

        public SendLikeCb(Activity thisactivity)
        {
            mThisActivityRef = new WeakReference<Activity>(thisactivity);
        }

        @Override
        public void onSuccess()
        {
            final ProfileActivity thisactivity = (ProfileActivity) mThisActivityRef
                    .get();
            if (thisactivity != null)
            {
                // Save status like
                CatfishPreferences prefLike ;
                prefLike = CatfishService.getCatfishPreferences();
                prefLike.edit().putInt("is_like_my_status", thisactivity.mIsLike).commit();

                Log.d(TAG, "like status sendiri value set to: " + thisactivity.mIsLike);

                // Both toasts are posted through runOnUiThread, so they show correctly even if
                // these callbacks arrive on another thread.
                thisactivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast t = Toast.makeText(thisactivity,
                                "You just Like your status", Toast.LENGTH_SHORT);
                        t.show();
                    }
                });
            }
        }

        @Override
        public void onError()
        {
        }

        @Override
        public void onData(final int like_count)
        {
            final ProfileActivity thisactivity = (ProfileActivity) mThisActivityRef
                    .get();
            if (thisactivity == null)
                return;

            thisactivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // from UI component
                    Toast t = Toast.makeText(thisactivity, "like count"
                            + like_count, Toast.LENGTH_SHORT);
                    t.show();
                }
            });

        }

    }

    /**
     * Keeps only the first row. A list of size 0 or 1 is left as it is. Example: [profile, c0, c1]
     * becomes [profile].
     */
    private void clearCurrentComments()
    {
        if (mItems.size() > 1)
        {
            Profile firstData = mItems.get(0);
            mItems.clear();
            mItems.add(firstData);
        }
    }

    /**
     * Handles the friend lookup started by commentPromoteHandle. A returned user means a friend,
     * whose profile is opened. A null user opens the add-friend dialog, filled with the name and
     * id of the comment's sender.
     */
    private class PromoteHandleCb implements FetchFriendCallback
    {
        private WeakReference<Activity> mThisActivityRef;
        private User mIncompleteUser = null;

        public PromoteHandleCb(Activity thisactivity, User _IncompleteUser)
        {
            mThisActivityRef = new WeakReference<Activity>(thisactivity);
            mIncompleteUser = _IncompleteUser;
        }

        @Override
        public void onSuccess()
        {
        }

        @Override
        public void onError()
        {
            Log.e(TAG, "Fail Promote Handle");
        }

        @Override
        public void onData(User user, String collid)
        {
            ProfileActivity thisActivity = (ProfileActivity) mThisActivityRef.get();
            if (thisActivity == null)return;



            if (user != null)
            {
                Log.d(TAG,"goToProfile:"+user.getName()+","+user.getStatusSequence()+","+user.getStatusdate());
                gotoFriendProfile(user);
            }
            else
            {
                Log.d(TAG, "Not Friends");
                // offer to add as friend
                Bundle _BundleData = new Bundle();

                _BundleData.putString("name", mIncompleteUser.getName());
                _BundleData.putString("id", mIncompleteUser.getId());
                _BundleData.putInt("dialog", 69);
                AlbusDialog.showDialog(AlbusDialog.DIALOG_ADD_FRIEND, new AddDialogProfile(), thisActivity, _BundleData,
                        thisActivity.getSupportFragmentManager());


            }
        }

        /**
         * Always passes the user's name, unlike GotoUserProfileCb, which prefers a non-empty
         * alias.
         */
        private void gotoFriendProfile(User user)
        {

            Intent profileV = new Intent(ProfileActivity.this, ProfileFriendActivity.class);
            profileV.putExtra("id",user.getId());
            profileV.putExtra("name",user.getName());
            profileV.putExtra("status_seq",user.getStatusSequence());
            profileV.putExtra("status_like",user.getStatusLike());
            profileV.putExtra("me_like_status",user.isMeLikeThisStatus());
            startActivity(profileV);
        }

        /**
         * Registers the add button listener on AlbusDialog when the dialog is created. The id
         * given to the listener is sent as a friend request.
         */
        private class AddDialogProfile implements AlbusDialogInterface
        {
            @Override
            public void onShowDialog(int id, DialogFragment dialog, View view, Bundle _Bundle)
            {

            }

            @Override
            public void onCreateDialog(int id, final DialogFragment dialog, View view, Bundle _Bundle, Context context)
            {

                AlbusDialog.OnAddButtonListener listener = new AlbusDialog.OnAddButtonListener()
                {
                    @Override
                    public void onAddButtonClicked(String _Id)
                    {
                        // CALL REQUEST ADD FRIENDS
                        addFriend(_Id);
                    }
                };
                AlbusDialog.setOnAddButtonClicked(listener);
            }

            @Override
            public void onDismissDialog(int id, DialogFragment dialog, View view, Bundle _Bundle)
            {

            }

            @Override
            public void onCancelDialog(int id, DialogInterface dialog, Context context)
            {

            }


            public void addFriend(String Id)
            {
                mBradera.userRequestAddFriend(Id, new Callback()
                {

                    @Override
                    public void onSuccess()
                    {

                        AlbusUtils.setToastView(ProfileActivity.this, getString(R.string.df_pending_friend));
                    }

                    @Override
                    public void onError()
                    {
                        Log.d(TAG, "Error add friend");
                    }
                });
            }
        }

    }

    /**
     * Handles the lookup from checkIsProfileAvailable. Friends open ProfileFriendActivity. For
     * non-friends, the bundle is filled from the activity field mUserInDialog, so a newer
     * checkIsProfileAvailable call made before this reply changes the user shown.
     */
    private class GotoUserProfileCb implements FetchFriendCallback
    {
        private WeakReference<ProfileActivity> mThisActivityRef;
        private User mIncompleteUser = null;

        public GotoUserProfileCb(ProfileActivity thisactivity, User _IncompleteUser)
        {
            mThisActivityRef = new WeakReference<ProfileActivity>(thisactivity);
            mIncompleteUser = _IncompleteUser;
        }

        @Override
        public void onSuccess()
        {
        }

        @Override
        public void onError()
        {
            Log.e(TAG, "Fail Go to user profile");
        }

        @Override
        public void onData(User user, String collid)
        {
            ProfileActivity thisActivity = mThisActivityRef.get();
            if (thisActivity == null)return;

            if (user != null)
            {
                Log.d(TAG,"goToProfile:"+user.getName()+","+user.getStatusSequence()+","+user.getStatusdate());
                gotoFriendProfile(user);
            }
            else
            {
                Log.d(TAG, "Not Friends" + mUserInDialog.getName() + mUserInDialog.getNicName());
                // offer to add as friend
                Bundle _BundleData = new Bundle();

                _BundleData.putString("id",mUserInDialog.getId());
                _BundleData.putString("name", mUserInDialog.getName());
                _BundleData.putString("username", mUserInDialog.getNicName());
                // The bundle's dialog entry is DIALOG_MENU_GROUP_MEMBER, the case of
                // CommentClickedDialog that wires the add-friend button to the user passed in its
                // constructor.
                _BundleData.putInt("dialog",
                        AlbusDialog.DIALOG_MENU_GROUP_MEMBER);

                AlbusDialog.showDialog(
                        AlbusDialog.DIALOG_PROFILE_FRAGMENT,
                        new CommentClickedDialog(mIncompleteUser),
                        thisActivity, _BundleData,
                        thisActivity.getSupportFragmentManager());
            }
        }

        private void gotoFriendProfile(User user)
        {

            Intent profileV = new Intent(ProfileActivity.this, ProfileFriendActivity.class);
            profileV.putExtra("id",user.getId());
            // A non-empty alias is passed as the name. Otherwise the user's own name is used.
            if (user.getAlias() != null && !user.getAlias().equals(""))
            {
                profileV.putExtra("name", user.getAlias());
            }
            else
                profileV.putExtra("name", user.getName());
            profileV.putExtra("status_seq",user.getStatusSequence());
            profileV.putExtra("status_like",user.getStatusLike());
            profileV.putExtra("me_like_status",user.isMeLikeThisStatus());
            startActivity(profileV);
        }

    }


    /**
     * Only the first link found in the status is previewed. No link means no request. A preview
     * without a thumbnail turns row 0 into type 15, and one with a thumbnail into type 14. The
     * next profile fetch resets the row to type 2 before asking again.
     */
    public void fetchLinkPreviewData(User _User){
        String capturedURL = LinkViewUtils.getFirstLinkCapture(_User.getStatus());
        if(capturedURL.isEmpty())
            return;
        mBradera.getLinkPreviewData(_User.getId(), capturedURL, new FetchLinkPreviewCallback() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }

            @Override
            public void onData(LinkPreview _LinkPreview) {
                // the profile item is always at index 0
                if(mItems.size() > 0) {
                    mItems.get(0).setLinkPreview(_LinkPreview);

                    if(_LinkPreview.getLinkThumbURI().isEmpty())
                        mItems.get(0).setListItemType(15);
                    else
                        mItems.get(0).setListItemType(14);

                    mAdapter.notifyDataSetChanged();
                }
            }
        } );
    }

    /**
     * Opens the viewer for an existing photo, or the photo chooser when the drawable given at
     * construction was null.
     */
    private class ProfilePictureOnclick implements View.OnClickListener{
        private Drawable d;
        private String path;
        public ProfilePictureOnclick(Drawable d, String path){
            this.d = d;
            this.path = path;
        }
        @Override
        public void onClick(View v) {
            if(d != null) ImageViewer();
            else editProfPic();
        }

        /**
         * Request code RC_IMAGE_VIEWER sends a RESULT_OK from the viewer through handleCropResult,
         * as noted in onActivityResult.
         */
        public void ImageViewer() {
            Intent intent = new Intent(ProfileActivity.this, ProfilesImageViewerActivity.class);
            intent.putExtra("identity", 3);
            intent.putExtra("image", path);
            // The viewer's result comes back as RC_IMAGE_VIEWER and is handled like a crop result.
            startActivityForResult(intent, AlbusModelObject.RC_IMAGE_VIEWER);
        }
    }
}

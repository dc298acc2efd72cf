/*
 * Shows a friend's profile header with the comments on that friend's status, plus a chat bar that
 * posts new comments to the same status. onCreate reads the extras, and initView wires the views
 * and the chat bar listeners. The caches and loaders are built before the adapter, which shares
 * the mItems list by reference. After onResume starts mBradera, onBraderaStarted loads the friend:
 * FetchFriendProfileCb puts the profile at index 0 and only then fetches the comments, which
 * FetchStatusCommentCb appends after it. The chat bar's send branch is chosen by
 * mCurrentMessageType and mFilePathToSend, which setAttachedData sets; successful comment sends,
 * comment likes and deletes, and comment signals all lead to a fetch that rebuilds every row after
 * index 0.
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
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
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

import com.dornebex.adapter.ProfileFriendAdapter;
import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.AlbusDialogInterface;
import com.dornebex.dialog.DialogUI;
import com.dornebex.media.ImageCache;
import com.dornebex.media.StickerAnimLoader;
import com.dornebex.media.StickerMetaCache;
import com.dornebex.media.ThumbnailLoader;
import com.dornebex.media.UserPhotoLoader;
import com.dornebex.util.AlbusModelObject;
import com.dornebex.util.AlbusUtils;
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
import com.bradera.base.Callback.UserFetchStatusLike;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.intents.CatfishIntents;
import com.bradera.linkpreview.LinkViewUtils;
import com.bradera.media.CatfishPhotoStorage;
import com.bradera.model.Comment;
import com.bradera.model.LinkPreview;
import com.bradera.model.Profile;
import com.bradera.model.Quote;
import com.bradera.model.User;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.LongMessageExecutor;
import com.bradera.signal.Signal;
import com.bradera.signal.SignalBinderComment;
import com.bradera.util.Log;
import com.bradera.media.MediaFilePath;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a friend's profile and the comments on the friend's current status. The friend is the
 * "id" extra, and the status shown is the "status_seq" extra, with "status_like" and
 * "me_like_status" as its like count and own-like state. List item 0 is always the profile row,
 * and every later item is a comment row or the empty-comments row.
 */
public class ProfileFriendActivity extends AppCompatActivity implements IBradera, IBradera.IBraderaNewMessage, IBradera.IBraderaUpdateProgress
{
    /**
     * Log tag used by every log call here, including the static nested callbacks, which can reach
     * this static field but no instance state.
     */
    static final String TAG = ProfileFriendActivity.class.getSimpleName();

    /**
     * The friend's PIN, from the "id" extra. Comments, likes and the chat bar all go to it.
     */
    private String mId;
    /**
     * The "name" extra, or the name in the friend record when no name was passed. The collapsed
     * toolbar title shows this value.
     */
    private String mProfileName = "";
    /**
     * The friend's status all comments and likes on this screen belong to.
     */
    private long mStatusSequence = 0;
    /**
     * Like count and own-like state of that status. They start from the extras and are put on
     * every new profile row, so a reload keeps what a like on this screen changed.
     */
    private int mStatusLike = 0;
    /**
     * The like value last sent, 1 or -1.
     */
    int mIsLike = 0;

    /**
     * Connection object created in initView, before any listener that calls it. It is started in
     * onResume, finished in onStop and destroyed in onDestroy. Every fetch, send, like and delete
     * on this screen goes through it, and this activity is passed as both of its first two
     * arguments.
     */
    private Bradera mBradera;

    /**
     * Text loader for long comments, backed by a memory-only cache sized in onCreate and handed to
     * the adapter.
     */
    private LongMessageWorker mLongMessageWorker;
    /**
     * Bitmap loader for comment thumbnails. onPause makes it exit its tasks early, onResume clears
     * that, and onDestroy sets the field to null so both null checks then skip it.
     */
    private ThumbnailLoader mThumbnailLoader;
    /**
     * Animated sticker loader, shared by the adapter and by the chat bar's sticker preview in
     * onStickerSend.
     */
    private StickerAnimLoader mAnimationStickerLoader;

    /**
     * Loader for users' photos. It is started in onResume and stopped in onStop, and it is built
     * with the same cache parameters object as the thumbnail loader.
     */
    private UserPhotoLoader mUserPhotoLoader;

    /**
     * Linear vertical layout for the list. Scrolling to the last comment goes through
     * mRecyclerView, not through this field.
     */
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * LayoutComponent
     */
    private Toolbar mToolbar;
    /**
     * Opens the chat with this friend. The app bar offset listener hides it once the header
     * collapses and shows it again on expand.
     */
    private FloatingActionButton mFab;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    /**
     * Its offset changes drive the title, the toolbar background, the button and the chat bar. The
     * identity 0 extra starts it collapsed.
     */
    private AppBarLayout mAppBarLayout;
    private RecyclerView mRecyclerView;
    /**
     * Root view whose first global layout pass is used to measure the chat bar before it is
     * hidden.
     */
    private CoordinatorLayout mRoot;
    /**
     * Header image that shows the friend's stored photo when one exists.
     */
    private ImageView mProfilePict;

    /**
     * Adapter here
     */
    ProfileFriendAdapter mAdapter;

    // Chat Bar
    private ChatsBottomBarView mChatBar;
    /**
     * The user last passed to commentPromoteHandle or checkIsProfileAvailable. GotoUserProfileCb
     * reads it when the fetched PIN is not a friend, so it has to be set before chatFetchFriend is
     * called.
     */
    private User mUserInDialog;

    // attached image
    private Uri mFileUriHelper;
    /**
     * Payload of the pending attachment: a file path for a photo, the sticker JSON for a sticker,
     * and an empty string for plain and quoted comments.
     */
    private String mFilePathToSend;

    // attached message type
    private int mCurrentMessageType = AlbusModelObject.MESSAGE_TYPE_PLAIN;

    // Message field
    protected int mChatBarHeight;
    /**
     * True while the chat bar is slid up. chatBarShow and chatBarHide check it, so the offset
     * listener, which fires on every scroll step, starts an animation only when the state changes.
     */
    private boolean mShow = false;
    /**
     * Base height of the blank space under the list, read lazily in manageDummyView. The value 0
     * means it has not been read yet.
     */
    private int mDummyHeight = 0;
    /**
     * Emoji panel height in pixels, read lazily from the dimension resource. The value 0 means it
     * has not been read yet.
     */
    private int mEmoPanelHeight = 0;
    /**
     * Set before a refresh that should end on the newest comment. FetchStatusCommentCb scrolls to
     * the last row and then clears it.
     */
    private boolean mScrollLastComment = false;

    /**
     * The friend record, set when it arrives. Until then it is null.
     */
    private User mUser;

    /**
     * The comment chosen for quoting. The quote branch of onBtnSendPressed builds the quote JSON
     * from it and then sets it back to null.
     */
    private Comment mCommentHelper;

    /**
     * A single handler shared by all instances. It is used to post scrolls and refreshes.
     */
    private static Handler mHandler = new Handler();

    // LinearLayout
    private LinearLayout mDummyView;

    /**
     * Index 0 holds the profile row. Comment rows follow.
     */
    List<Profile> mItems;

    /**
     * Order matters here: the window transitions are set before setContentView, and initView has
     * to run before the adapter is built because it assigns mRecyclerView and mChatBar, which the
     * adapter set-up uses.
     */
    @Override
    protected void onCreate(Bundle _savedInstanceState)
    {
        super.onCreate(_savedInstanceState);

        initActivityTransitions();

        setContentView(R.layout.activity_profile);
        // Set the layout direction
        if (Utils.hasKitKat()) {
            // use the layout direction of the current locale
            getResources().getConfiguration().setLayoutDirection(getResources().getConfiguration().locale);
        } else if (Utils.hasJellyBeanMR1()) {
            // fall back to the English layout direction
            Configuration config = getResources().getConfiguration();
            config.setLayoutDirection(Locale.ENGLISH);
        }

        // The friend's PIN feeds the photo lookup, the chat bar key, the adapter and every server
        // call below.
        mId = getIntent().getStringExtra("id");
        if (getIntent().getStringExtra("name") != null)
            mProfileName = getIntent().getStringExtra("name");
        // Defaults to 0L when the extra is missing. The field is never reassigned, and the adapter
        // receives the same value below, so the status stays fixed for the life of this screen.
        mStatusSequence = getIntent().getLongExtra("status_seq", 0L);
        mStatusLike = getIntent().getIntExtra("status_like", 0);
        // Starts from the extra. sendLike replaces it, and FetchFriendProfileCb copies it onto
        // each new profile row.
        mIsLike = getIntent().getIntExtra("me_like_status", 0);

        initView();

		/*
		 * Initialize long message cache
		 */
        LongMessageCache.LongMessageCacheParams longCacheParams = new LongMessageCache.LongMessageCacheParams("");
        // A third of the memory class, in bytes, as on the own profile screen.
        longCacheParams.memCacheSize = 1024 * 1024 * Utils.getMemoryClass(this) / 3;
        // Long messages are cached in memory only, so they are loaded again after the cache is
        // lost.
        longCacheParams.diskCacheEnabled = false;
        mLongMessageWorker = new LongMessageWorker(this);
        mLongMessageWorker.setLongMessageCache(LongMessageCache.findOrCreateCache(this, longCacheParams));
        String msg = getString(R.string.loading_message);
        // Text the worker is given for display while a long message is still loading.
        mLongMessageWorker.setLoadingMessage(msg);
		/*
		 * Initialize image cache
		 */
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams("");
        // We will use max of 1/8 of the available memory to hold bitmap
        cacheParams.memCacheSize = Utils.getMaxMemory() / 8;
        cacheParams.diskCacheEnabled = false;
        mThumbnailLoader = new ThumbnailLoader(this);
        mThumbnailLoader.setImageCache(ImageCache.findOrCreateCache(this, cacheParams));

        // The photo loader gets the same params object as the thumbnail cache: memory only, at an
        // eighth of the maximum memory.
        mUserPhotoLoader = new UserPhotoLoader(this, cacheParams);
        /*
		 * Initialize sticker cache
         */
        ImageCache.ImageCacheParams thumbnailcacheParams = new ImageCache.ImageCacheParams("");
        // Example: a memory class of 48 gives 1024 * 1024 * 48 / 3 = 16777216 bytes, or 16 MB, for
        // the sticker image cache.
        thumbnailcacheParams.memCacheSize = 1024 * 1024 * Utils.getMemoryClass(this) / 3;
        thumbnailcacheParams.diskCacheEnabled = false;

		/*
		Init anim sticker loader
		 */
        StickerMetaCache.StickerMetaCacheParams animStickerMetaCacheP = new StickerMetaCache.StickerMetaCacheParams("");
        animStickerMetaCacheP.memCacheSize = 100;
        mAnimationStickerLoader = new StickerAnimLoader(this);
        // The sticker metadata cache and the sticker image cache are handed to the loader
        // together.
        mAnimationStickerLoader.setCaches(StickerMetaCache.findOrCreateCache(this,animStickerMetaCacheP), ImageCache.findOrCreateCache(this,thumbnailcacheParams));

        // The list starts empty and is shared by reference with the adapter. The fetch callbacks
        // change what the screen shows by editing this list and calling notifyDataSetChanged.
        mItems = new ArrayList<>();

        // chain the cache to adapter. The adapter keeps the friend's id and status sequence for
        // its date and like-list rows.
        mAdapter = new ProfileFriendAdapter(this, mItems, mThumbnailLoader, mUserPhotoLoader, mLongMessageWorker, mId, mStatusSequence, null);
        mRecyclerView.setAdapter(mAdapter);
        // The adapter gets the chat bar, so its rows can act on it.
        mAdapter.setChatBar(mChatBar);
        mAdapter.setAnimStickerLoader(mAnimationStickerLoader);

        // The list is still empty at this point. Rows arrive only after onResume starts the
        // connection and the friend record comes back.
        mAdapter.notifyDataSetChanged();
    }

    private void initView()
    {
        // mBradera is created before any listener that calls it. It is started in onResume, and
        // onBraderaStarted then loads the friend.
        mBradera = new Bradera(this, this, new SignalBinderComment());

        // On Lollipop and later, the recents entry and the status bar are coloured for this
        // screen.
        if(Utils.hasLollipop())
        {
            // make it work for colored theme
            ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(null, null, getResources().getColor(R.color.red));
            setTaskDescription(td);

            //set the status bar
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.red2));
        }

        // Blank space under the list. manageDummyView grows it by the emoji panel height, and the
        // chat bar animations show and hide it.
        mDummyView = (LinearLayout) findViewById(R.id.ll_blank_space);

        mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        ViewCompat.setTransitionName(mAppBarLayout, "");
        // Postpones the enter transition of the app bar, whose transition name is set just above.
        supportPostponeEnterTransition();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The Up arrow is handled in onOptionsItemSelected, which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        //transparent collapsingtoolbar title
        mCollapsingToolbarLayout.setExpandedTitleColor(this.getResources().getColor(android.R.color.transparent));
        mCollapsingToolbarLayout.setCollapsedTitleTextColor(this.getResources().getColor(android.R.color.transparent));

        // The header view's id comes from the com.bradera resources, not from this app's R class.
        mProfilePict = (ImageView)findViewById(com.bradera.R.id.image);
        // The friend's stored photo, when there is one, fills the header and opens the viewer.
        // Without a stored photo the header stays empty and does nothing on a tap.
        final File photo = CatfishPhotoStorage.getFriendProfilePhotoFile(this, mId);
        if (photo != null)
        {
            // createFromPath returns null when the file cannot be decoded. The header then keeps
            // its layout image, but the tap listener below is still attached.
            Drawable d = Drawable.createFromPath(photo.getAbsolutePath());
            if (d != null)
                mProfilePict.setImageDrawable(d);
            mProfilePict.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(ProfileFriendActivity.this, ProfilesImageViewerActivity.class);
                    intent.putExtra("identity", 0);
                    intent.putExtra("name", mProfileName);
                    // photo is final, so the listener reads its path at tap time.
                    intent.putExtra("image", photo.getAbsolutePath());
                    startActivity(intent);
                }
            });
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setScrollContainer(true);
        mLayoutManager = new LinearLayoutManager(this);

        mRecyclerView.setLayoutManager(mLayoutManager);

        // The button opens the chat with this friend.
        mFab = (FloatingActionButton) findViewById(R.id.fab);
        // The button is tinted with the same red used for the task description.
        mFab.setBackgroundTintList(getResources().getColorStateList(R.color.red));
        mFab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(ProfileFriendActivity.this, ChatGroupConvActivity.class);
                intent.putExtra("page", 1);
                intent.putExtra("identity", 14);
                intent.putExtra("name", mProfileName);
                // The chat screen gets the display name and the friend's PIN as friendid.
                intent.putExtra("friendid", mId);
                startActivity(intent);
            }
        });

        mRoot = (CoordinatorLayout) findViewById(R.id.cl_root);
        mChatBar = (ChatsBottomBarView) findViewById(R.id.cv_bottom_bar);
        mChatBar.setStatusComment();

		/*
		 * for CHATBAR
		 */

        mChatBar.setOnEmojiPanelAnimation(new ChatsBottomBarView.onPanelEmojiAnimation()
        {
            @Override
            public void onPanelUp(View _View)
            {
                // The keyboard is hidden as soon as the emoji panel starts to rise.
                dismissKeyboard(_View);
            }

            @Override
            public void onPanelUpFinished(View _View)
            {
                // after layout animaton expose recyclerview
                mAdapter.notifyDataSetChanged();
                // offset dummy view
                manageDummyView(true);
            }

            @Override
            public void onPanelDown()
            {
                // Restores the blank space to its base height while the panel goes down.
                manageDummyView(false);
            }

            @Override
            public void onPanelDownFinished()
            {
                // do nothing
            }
        });

        mChatBar.setOnEmojiPanelComponentListener(new ChatsBottomBarView.onEmojiPanelComponentListener()
        {

            @Override
            public void onEditTextFocusChanged()
            {
                // offset dummy view
                manageDummyView(false);
            }

            @Override
            public void onBtnStickerActive(ImageButton _BtnSwitch, boolean _IsActive)
            {
                if (_IsActive)
                {
                    // While the sticker panel is active, the switch button shows the emoji icon
                    // and the list is scrolled to its last row.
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
                // Opens the soft keyboard for the chat bar's edit text.
                showKeyboard(view);
            }

            @Override
            public void onBtnSendPressed(String _Message)
            {
                // Comments go to the friend's status shown here. The type and payload come from
                // setAttachedData: 1 plain text, 2 photo, 7 quote and 9 sticker.
                int MessageType = mCurrentMessageType;
                if(MessageType == AlbusModelObject.MESSAGE_TYPE_PLAIN){
                    // plain text
                    mBradera.sendStatusComment(mId, AlbusUtils.removeUnecessaryHtmlTag(_Message), mStatusSequence, new SendCommentCb());
                }else if(MessageType == AlbusModelObject.MESSAGE_TYPE_QUOTED){
                    // quoted comment
                    String QuoteStatus = QuoteUtils.quoteJSONStringBuilder(mCommentHelper, _Message);
                    Log.d(TAG, "Will Send MESSAGE_TYPE_QUOTED:"+QuoteStatus);
                    mBradera.sendStatusComment(mId, QuoteStatus, mStatusSequence, new SendCommentCb());
                    mChatBar.closeAttachAndEmoPanel();
                    // Switches back to plain so the next send does not reuse the quote.
                    setAttachedData(AlbusModelObject.MESSAGE_TYPE_PLAIN, "");
                    mCommentHelper = null;
                }else if(MessageType == AlbusModelObject.MESSAGE_TYPE_STICKER){
                    // sticker: mFilePathToSend holds the sticker JSON, and the typed text is added
                    // under "message".
                    String _JSON = mFilePathToSend;
                    try {
                        JSONObject StiCom = new JSONObject(_JSON);
                        StiCom.put("message", AlbusUtils.removeUnecessaryHtmlTag(_Message));
                        _JSON = StiCom.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "sticker-msg="+_JSON);
                    mBradera.sendStickerStatusComment(mId, _JSON, mStatusSequence, new SendCommentCb());

                    mChatBar.closeAttachAndEmoPanel();
                    setAttachedData(AlbusModelObject.MESSAGE_TYPE_PLAIN, "");
                    mCommentHelper = null;
                }else{
                    if (MessageType == AlbusModelObject.MESSAGE_TYPE_PHOTO)
                    {
                        Log.d(TAG, "Will Send MESSAGE_TYPE_PHOTO:" + mFilePathToSend);
                        // A photo goes out with the typed text as its caption, the kind "photo"
                        // and the stored path.
                        mBradera.sendAttachedComment(mId, AlbusUtils.removeUnecessaryHtmlTag(_Message),
                                mStatusSequence, "photo", mFilePathToSend,
                                ProfileFriendActivity.this, new SendCommentCb());
                    }
                    else
                    {
                        // Any other type only logs, but the panel close and the resets below still
                        // run.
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

        mChatBar.setOnAttachmentClickListener(new ChatsBottomBarView.onAttachmentClickListener()
        {
            @Override
            public void onContactPIN()
            {
                // The contact picker gets the friend's PIN and the status sequence, and it returns
                // under request code 9.
                Intent intent = new Intent(ProfileFriendActivity.this, CustomActionBarPageActivity.class);
                intent.putExtra("page", AlbusModelObject.PAGE_SELECT_CONTACT);
                intent.putExtra("identity", 33);
                intent.putExtra("id", mId);
                intent.putExtra("sequence", mStatusSequence);
                startActivityForResult(intent, 9);
            }

            @Override
            public void onVoiceAttachmentClicked(String _RecordFile)
            {
                // Voice comments are sent at once. The panel is closed and the state reset only
                // when the send succeeds.
                mBradera.sendAttachedComment(mId, "", mStatusSequence, "voice",
                        _RecordFile, ProfileFriendActivity.this, new Callback()
                {
                    @Override
                    public void onSuccess()
                    {
                        Log.d(TAG, "Success Send Attached Voice Comment");
                        // The flag is set before the fetch, so the refreshed list ends on the new
                        // voice comment.
                        mScrollLastComment = true;
                        fetchStatusComment();
                        mChatBar.closeAttachAndEmoPanel();
                        setAttachedData(AlbusModelObject.MESSAGE_TYPE_PLAIN, "");
                    }

                    @Override
                    public void onError()
                    {
                        Log.d(TAG, "Error Send Attached Voice Comment!");
                    }
                });
            }

            @Override
            public void onPhotoAttachmentClicked(Uri _Uri)
            {
                Bundle _Bundle = new Bundle();
                _Bundle.putInt("dialog", AlbusDialog.DIALOG_ATTACHED_PHOTO_CHOOSER);
                _Bundle.putInt("page", 31);
                // Shows the photo source chooser dialog, with page 31 in its bundle.
                AlbusDialog.showDialog(AlbusDialog.DIALOG_ATTACHED_PHOTO_CHOOSER, new DialogUI().getDialogInterface(), ProfileFriendActivity.this, _Bundle,
                        getSupportFragmentManager());
                // The camera output target for selectAttachedPhotoByCamera, read back by the
                // request-4 result.
                mFileUriHelper = _Uri;
            }

            @Override
            public void onMusicAttachmentClicked()
            {
            }

            @Override
            public void onFizzlinkAttachmentClicked()
            {
                // The Fizzlink picker gets the friend's PIN and the status sequence, and it
                // returns under request code 207.
                Intent intent = new Intent(ProfileFriendActivity.this, CustomActionBarPageActivity.class);
                intent.putExtra("page", AlbusModelObject.PAGE_SELECT_FIZZLINK);
                intent.putExtra("identity", 31);
                intent.putExtra("id", mId);
                intent.putExtra("status_seq", mStatusSequence);
                startActivityForResult(intent, 207);
            }

            @Override
            public void onFileAttachmentClicked()
            {
            }

            @Override
            public void onCancelAttachmentClicked()
            {
                // Cancelling returns the pair to plain. mFileUriHelper and the pending state are
                // left as they are.
                setAttachedData(AlbusModelObject.MESSAGE_TYPE_PLAIN, "");
            }

            @Override
            public void onVideoAttachmentClicked()
            {
                // The friend profile bar offers no video attachment.
            }

            @Override
            public void onSendBlitz()
            {
            }

            @Override
            public void onStickerSend(String _JSONData)
            {
                // The sticker is previewed in the bar, and its JSON becomes the pending payload,
                // so the next send takes the sticker branch.
                mChatBar.setStickerAttachPanel(mAnimationStickerLoader, _JSONData);
                setAttachedData(AlbusModelObject.MESSAGE_TYPE_STICKER, _JSONData);
            }
        });
        // Tells the bar it is on the friend profile screen, for this friend's PIN.
        mChatBar.setParams(ChatsBottomBarView.PROFILE_FRIEND_VIEW, mId);

        mChatBar.setFragmentManager(getSupportFragmentManager());
        // The draft key is "status_comment:" followed by the friend's PIN.
        mChatBar.setChatKey("status_comment:" + mId);
        // Has to run after the bar is found and before its first layout, because it measures the
        // bar and then hides it.
        setChatBarHeight();
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
        {
            // verticalOffset is 0 when the header is fully expanded and grows more negative as it
            // collapses. Example: for a 600 px toolbar with a 56 px minimum height, the collapsed
            // test is height plus offset below 2.4 * 56 = 134.4 px, so an offset of -470 leaves
            // 130 px and counts as collapsed.
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
            {
                // Collapsed means the visible toolbar height is below 2.4 times its minimum
                // height: the title shows and the button hides.
                if ((mCollapsingToolbarLayout.getHeight() + verticalOffset) < (2.4F * ViewCompat.getMinimumHeight(mCollapsingToolbarLayout)))
                {
                    if (Utils.hasJellyBean())
                    {
                        // Once collapsed, the gradient is removed from the toolbar. The else
                        // branch puts it back.
                        mToolbar.setBackground(null);
                    }
                    else
                    {
                        mToolbar.setBackgroundDrawable(null);
                    }
                    mCollapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(android.R.color.white));
                    // The title is set from mProfileName on each collapsed callback, so a name
                    // filled in later by FetchFriendProfileCb shows on the next scroll step.
                    mCollapsingToolbarLayout.setTitle(mProfileName);
                    if (mFab.isShown())
                    {
                        mFab.hide();
                    }

                }
                else
                {
                    mToolbar.setBackgroundResource(R.drawable.ab_gradient);
                    mCollapsingToolbarLayout.setTitle("");
                    if (!mFab.isShown())
                    {
                        mFab.show();
                    }

                }

                // The chat bar shows once the toolbar has collapsed to 70% of its height or less.
                if((mCollapsingToolbarLayout.getHeight() + verticalOffset) <= (mCollapsingToolbarLayout.getHeight()*0.70f)){
                    // Example: with a 600 px toolbar, the bar shows once the visible height is 420
                    // px or less, which is an offset of -180 or lower. chatBarShow and chatBarHide
                    // run on every callback and rely on mShow to do nothing when the state is
                    // unchanged.
                    chatBarShow();
                }else{
                    chatBarHide();
                }
            }
        });

        // identity 0 (from the updates list) opens the screen with the toolbar collapsed.
        if (getIntent().getIntExtra("identity", 100) == 0)
        {
            // Collapsing moves the offset past both thresholds, so the listener then shows the
            // title, hides the button and brings up the chat bar.
            mAppBarLayout.setExpanded(false);
        }
    }

    /**
     * The callback of every comment send: a success reloads the comments and scrolls to the new
     * one.
     */
    private class SendCommentCb implements Callback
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
            // A failed send only logs, and the comments are not fetched again.
            Log.d(TAG, " onError() Send comment");
        }
    }

    private void scrollToBottomHandler()
    {
        // There is nothing to scroll to while the list is empty.
        if (mItems == null || mItems.size() < 1)
            return;
        // auto scroll to bottom
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The size is read when the runnable runs, after any pending notifyDataSetChanged,
                // so the target is the last row at that moment.
                mRecyclerView.scrollToPosition(mItems.size() - 1);
            }
        });
    }

    private void manageDummyView(boolean isEmoPanelUp)
    {
        // Both heights are read on first use, the dummy height while the view still has its base
        // height.
        if (mDummyHeight == 0)
        {
            // If the first call comes while the view still measures 0, the value stays 0 and is
            // read again on the next call.
            mDummyHeight = mDummyView.getHeight();
        }
        if (mEmoPanelHeight == 0)
        {
            mEmoPanelHeight = getResources().getDimensionPixelSize(R.dimen.emopanel_height);
        }
        // Example: a base height of 48 px and a panel of 250 px give 298 px while the panel is up
        // and 48 px once it is down.
        ViewGroup.LayoutParams params = mDummyView.getLayoutParams();
        if (isEmoPanelUp)
        {
            params.height = mDummyHeight + mEmoPanelHeight;
        }
        else
            params.height = mDummyHeight;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The params object was changed in place, so requestLayout is what applies the new height.
        mDummyView.requestLayout();
        Log.d(TAG, "height:" + params.height);
    }

    private void chatBarShow()
    {
        // The offset listener fires on every scroll step, so mShow keeps the slide from restarting
        // while the bar is already up.
        if(!mShow)
        {
            // Slides from mChatBarHeight below its resting place up to it. If the bar was never
            // measured, the distance is 0 and the bar appears without moving.
            TranslateAnimation slide_up = new TranslateAnimation(0,0,mChatBarHeight,0);

            slide_up.setDuration(500);
            // fillAfter keeps the bar at its end position after the animation ends.
            slide_up.setFillAfter(true);

            slide_up.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation _AniamtionData)
                {
                    // The bar is made visible as the slide starts, because setChatBarHeight left
                    // it GONE.
                    mChatBar.setVisibility(View.VISIBLE);
                }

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

            mChatBar.startAnimation(slide_up);
            // mShow is set at once, not when the slide ends, so a second call during the animation
            // does nothing.
            mShow = true;
        }
    }

    private void chatBarHide()
    {
        if(mShow)
        {
            // hide the keyboard if it is open
            dismissKeyboard(mChatBar.getChatbarEdittext());
            // This slide has no fillAfter; instead the bar is set GONE when the slide ends.
            TranslateAnimation slide_down = new TranslateAnimation(0,0,0,mChatBarHeight);
            slide_down.setDuration(500);

            slide_down.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The blank space goes as the slide starts, while the bar itself is removed
                    // only at the end.
                    mDummyView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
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

    public void showChatBarFromBtnComment()
    {
        // When the bar is hidden, it is shown and the header is collapsed. In both cases the edit
        // text then gets focus and the keyboard opens.
        if (!mShow)
        {
            chatBarShow();
            mAppBarLayout.setExpanded(false);
        }

        // focusing to edittext
        View mView = mChatBar.setFocusOnEdittext();
        // open keyboard
        showKeyboard(mView);
    }

    private void setChatBarHeight()
    {
        // The bar height can only be read after the first layout pass, and the bar is hidden only
        // after that, because a GONE view measures 0.
        mRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {

            @Override
            @SuppressLint("NewApi")
            public void onGlobalLayout()
            {
                // removeOnGlobalLayoutListener exists from Jelly Bean on, and older versions use
                // removeGlobalOnLayoutListener. Removing the listener first makes the
                // measure-and-hide run only once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    mRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                else
                {
                    mRoot.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                mChatBarHeight = mChatBar.getHeight();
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
            // The picked image returns to onActivityResult under request code 5.
            startActivityForResult(intent, 5);
        }
        catch (ActivityNotFoundException ex)
        {
            // With no app to handle ACTION_GET_CONTENT, a toast is shown instead of the activity
            // crashing.
            AlbusUtils.setToastView(this, getString(R.string.file_manager_check));
        }
    }

    /**
     * chat btn attach choose file from camera click
     */
    public void selectAttachedPhotoByCamera()
    {
        // The camera writes to mFileUriHelper, set by onPhotoAttachmentClicked.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mFileUriHelper);
        // The result comes back as request code 4, which reads the photo path from mFileUriHelper
        // rather than from the result intent.
        startActivityForResult(intent, 4);
    }

    /**
     * Resetting pending state
     */
    private void resetPendingState()
    {
        Log.d(TAG, "RESET PENDING STATE");
        mFileUriHelper = null;
        // Clears the shared pending state through PendingStateUtils for this context.
        PendingStateUtils.resetPendingState(this);
    }

    private void setAttachedData(int _MessageType, String _AttachedFilePath)
    {
        // The pair (1, "") is the resting state all send paths return to.
        mCurrentMessageType = _MessageType;

        mFilePathToSend = _AttachedFilePath;
    }

    /**
     * Dismissing keyboard
     */
    public void dismissKeyboard(View _View)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The window token comes from the given view, so that view has to be attached to a window.
        imm.hideSoftInputFromWindow(_View.getWindowToken(), 0);
    }

    public void showKeyboard(View view)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // toggleSoftInput switches the soft keyboard's state rather than only showing it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void initActivityTransitions()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Slide transition = new Slide();
            // The status bar background is excluded from the slide.
            transition.excludeTarget(android.R.id.statusBarBackground, true);
            getWindow().setEnterTransition(transition);
            getWindow().setReturnTransition(transition);
        }
    }

    /**
     * A promoted contact in a comment: your own opens nothing, a friend opens their profile and
     * anyone else is offered as a new friend.
     */
    public void commentPromoteHandle(User _User)
    {
        if(!_User.getId().equals(CatfishService.getUserPIN()))
        {
            mUserInDialog = _User;
            // The fetch result decides between opening a friend's profile and offering the
            // add-friend dialog for mUserInDialog.
            mBradera.chatFetchFriend(_User.getId(), new GotoUserProfileCb(this));
        }
    }

    /**
     * A commenter's photo: your own opens your profile, a friend opens their profile and anyone
     * else is offered as a new friend.
     */
    public void checkIsProfileAvailable(User _User)
    {
        if (_User.getId().equals(CatfishService.getUserPIN()))
        {
            // Your own PIN opens your own profile screen and returns before any fetch is made.
            startActivity(new Intent(this, ProfileActivity.class));
            return;
        }
        // GotoUserProfileCb reads this field when the user is not a friend.
        mUserInDialog = _User;
        mBradera.chatFetchFriend(_User.getId(), new GotoUserProfileCb(this));
    }

    /**
     * Sends a friend request. Called by the add-friend dialog (65) this screen shows.
     */
    public void addFriend(String _Id)
    {
        mBradera.userRequestAddFriend(_Id, new Callback()
        {
            @Override
            public void onSuccess()
            {
                // Success only shows the pending-friend toast. Failure is only logged.
                AlbusUtils.setToastView(ProfileFriendActivity.this, getString(R.string.df_pending_friend));
            }

            @Override
            public void onError()
            {
                Log.d(TAG, "Error add friend");
            }
        });
    }

    public void commentClickLikeCheck(final Comment _Comment, final int _Position){
        // The comment menu opens once the likers list arrives, to offer Like or Unlike.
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
                // Example: a liker list that holds your own PIN sets the flag, which makes the
                // menu offer Unlike instead of Like.
                boolean _isMeLikeThis = false;
                for(User u : _User){
                    if(u.getId().equals(CatfishService.getUserPIN())){
                        _isMeLikeThis = true;
                        break;
                    }
                }
                Log.d(TAG, "isMeLikeThis:"+_isMeLikeThis);

                // The menu opens only from onData. If the list request fails, no menu appears.
                commentClickEvent(_Comment, _Position, _isMeLikeThis);
            }
        });
    }

    private void commentClickEvent(Comment _Comment, int _Position, boolean _isMeLikeThis)
    {
        // The status is the friend's, so only your own comments can be deleted.
        Bundle _AnotherBundle = new Bundle();
        _AnotherBundle.putInt("position", _Position);
        _AnotherBundle.putBoolean("owner", false);
        _AnotherBundle.putLong("status_seq", mStatusSequence);
        // like_this travels in the bundle, but the menu takes its Like or Unlike label from the
        // _isMeLikeThis given to CommentClickedDialog. like_count decides whether the who-liked
        // entry shows.
        _AnotherBundle.putBoolean("like_this",_Comment.isLikeThisComment());
        _AnotherBundle.putInt("like_count",_Comment.getCountCommentLike());
        _AnotherBundle.putInt("dialog", AlbusDialog.DIALOG_COMMENT_ITEM);
        AlbusDialog.showDialog(AlbusDialog.DIALOG_COMMENT_ITEM, new CommentClickedDialog(_Comment, _isMeLikeThis), this,  _AnotherBundle,
                getSupportFragmentManager());
    }

    /**
     * Shows a dialog offering to send the given file through Fizzlink.
     */
    public void showLargeFileDivertionDialog(int _Value, String mFilePath)
    {
        Bundle _Bundle = new Bundle();
        _Bundle.putInt("value", _Value);
        _Bundle.putInt("dialog", AlbusDialog.DIALOG_UPLOAD_LARGE_WARN);
        // LargeFileDialog holds the path and passes it to FizzlinkActivity as flpath when its
        // action button is tapped.
        AlbusDialog.showDialog(AlbusDialog.DIALOG_UPLOAD_LARGE_WARN, new LargeFileDialog(mFilePath), ProfileFriendActivity.this, _Bundle , getSupportFragmentManager());
    }

    /**
     * Dialog callbacks for the large-file warning. Only onCreateDialog acts, by wiring the action
     * button.
     */
    private class LargeFileDialog implements AlbusDialogInterface{
        private String mFilePath = null;
        public LargeFileDialog(String _mFilePath)
        {
            mFilePath = _mFilePath;
        }
        @Override
        public void onShowDialog(int id, DialogFragment dialog, View view, Bundle _Bundle)
        {

        }

        @Override
        public void onCreateDialog(int id, final DialogFragment dialog, View view, Bundle _Bundle, Context context)
        {
            switch (id)
            {
                case AlbusDialog.DIALOG_UPLOAD_LARGE_WARN:
                    // Only the large-upload warning id is handled, and other ids leave the view
                    // untouched.
                    Button btnUpload = (Button) view.findViewById(R.id.btn_action);
                    btnUpload.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // The dialog is dismissed before the Fizzlink screen starts.
                            dialog.dismiss();
                            Intent i = new Intent(ProfileFriendActivity.this, FizzlinkActivity.class);
                            i.putExtra("flpath", mFilePath);
                            startActivity(i);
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

    /*
    when user click a comment
	 */
    private class CommentClickedDialog implements AlbusDialogInterface
    {
        /**
         * The comment this menu acts on, fixed when the dialog is built.
         */
        private Comment mComment;
        private boolean mIsMeLikeThis = false;

        public CommentClickedDialog(Comment _Comment, boolean _isMeLikeThis)
        {
            mComment = _Comment;
            mIsMeLikeThis = _isMeLikeThis;
        }

        @Override
        public void onShowDialog(int id, DialogFragment dialog, View view, Bundle _Bundle)
        {

        }

        @Override
        public void onCreateDialog(int id, final DialogFragment dialog, View view, Bundle _Bundle, Context context)
        {
            switch (id)
            {
                case AlbusDialog.DIALOG_COMMENT_ITEM:
                    // comment menu
                    final String pin = mComment.getSender().getId();
                    // pin and commentSeq are final so that the click listeners below can capture
                    // them.
                    final long commentSeq = mComment.getSequence();
                    TextView mTvName = (TextView) view.findViewById(R.id.tv_name);
                    TextView mTvChooser1 = (TextView) view.findViewById(R.id.tv_chooser1);
                    TextView mTvChooser2 = (TextView) view.findViewById(R.id.tv_chooser2);
                    TextView mTvChooser3 = (TextView) view.findViewById(R.id.tv_chooser3);
                    TextView mTvChooser4 = (TextView) view.findViewById(R.id.tv_chooser4);
                    TextView mTvChooser5 = (TextView) view.findViewById(R.id.tv_chooser5);
                    // Entries: 1 is like or unlike, 2 is quote, 3 is copy, 4 is delete and 5 is
                    // who-liked. Their labels and visibility are set below.
                    mTvChooser3.setText(R.string.copy_cmnt);
                    mTvName.setText(R.string.comment_menu);
                    mTvChooser4.setText(R.string.delete_cmnt);
                    mTvChooser5.setText(R.string.btn_wholike);
                    mTvChooser1.setText(R.string.like);
                    mTvChooser2.setText(R.string.quote_cmnt);

                    mTvChooser1.setVisibility(View.VISIBLE);
                    mTvChooser2.setVisibility(View.VISIBLE);
                    mTvChooser3.setVisibility(View.VISIBLE);

                    final String msg = mComment.getStatusComment();
                    final int type = mComment.getMessageType();
                    // isEmptyText starts from the raw comment text, and the type switch below may
                    // override it. When it ends true, copy and quote are hidden.
                    boolean isEmptyText = msg.isEmpty();

                    // Types without text to copy or quote hide both entries.
                    switch (CatfishRESTAPI.MessageType.values()[type])
                    {
                        // The message type is used as an index into MessageType.values(). An image
                        // comment keeps copy and quote only when its delivery status is
                        // BCASTRECEIVED or BCASTSENT.
                        case BCASTIMAGESTATUS:
                            if((mComment.getDeliveryStatus()!=CatfishRESTAPI.MessageDeliveryStatus.BCASTRECEIVED.ordinal())&&
                                    (mComment.getDeliveryStatus()!=CatfishRESTAPI.MessageDeliveryStatus.BCASTSENT.ordinal())){
                                isEmptyText = true;
                            }
                            break;
                        case BCASTVOICESTATUS:
                        case BCASTVIDEOSTATUS:
                        case PROMOTECONTACT:
                            // Voice, video and promoted-contact comments carry no text to copy or
                            // quote.
                            isEmptyText = true;
                            break;
                        case LONGSTATUSCOMMENT:
                            // Long comments can be copied, by sequence, but not quoted.
                            isEmptyText = false;
                            mTvChooser2.setVisibility(View.GONE);
                            break;
                        case SHARE_SLINK_AT_COMMENT:
                            // A shared link whose JSON has no slink value counts as a file or
                            // image. When slink is present, copy and quote stay only if the
                            // message part is not empty.
                            if(AlbusUtils.getSlinkFromJson(msg, "slink") == null){
                                isEmptyText = true; // file/image
                            }else{
                                String data = AlbusUtils.getSlinkFromJson(msg,"message");
                                if(data.isEmpty())
                                    isEmptyText = true;
                            }
                            break;
                        case STIKER_MESSAGE_STATUS:
                            // Stickers hide copy and quote whatever their text.
                            mTvChooser3.setVisibility(View.GONE);
                            mTvChooser2.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }

                    if(isEmptyText){
                        mTvChooser3.setVisibility(View.GONE);
                        mTvChooser2.setVisibility(View.GONE);
                    }

                    // commentClickEvent passes owner as false, so in practice the sender PIN check
                    // decides whether delete shows.
                    boolean owner = _Bundle.getBoolean("owner");
                    if (owner || (pin.equals(CatfishService.getUserPIN())))
                    {
                        mTvChooser4.setVisibility(View.VISIBLE);
                    }else mTvChooser4.setVisibility(View.GONE); //Button Delete

                    if(mIsMeLikeThis){
                        mTvChooser1.setText(getString(R.string.unlike));
                    }
                    else
                        mTvChooser1.setText(getString(R.string.like));

                    // Who-liked is shown only when at least one like exists.
                    if(_Bundle.getInt("like_count")>0)
                        mTvChooser5.setVisibility(View.VISIBLE);
                    else
                        mTvChooser5.setVisibility(View.GONE);

                    //listener for copy
                    mTvChooser3.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                            // The check is on the stored comment text. Long types are then copied
                            // from LongMessageExecutor by sequence, not from this string.
                            if (!mComment.getStatusComment().equals(""))
                            {
                                switch(CatfishRESTAPI.MessageType.values()[type]){

                                    case LONG_MESSAGE:
                                    case LONGSTATUSCOMMENT:
                                        // Long types copy the text that LongMessageExecutor
                                        // returns for the comment's sequence.
                                        String longMsg = LongMessageExecutor.getLongMessage(mComment.getSequence());
                                        AlbusUtils.copyToClipboard(ProfileFriendActivity.this, longMsg);
                                        break;

                                    case SHARE_SLINK_AT_COMMENT:
                                        // Only the message part of a shared link is copied.
                                        // Without an slink, nothing is copied, but the copied
                                        // toast still shows.
                                        if(AlbusUtils.getSlinkFromJson(msg, "slink") != null){
                                            String data = AlbusUtils.getSlinkFromJson(msg,"message");
                                            AlbusUtils.copyToClipboard(ProfileFriendActivity.this, data);
                                        }
                                        break;

                                    default:
                                        // From a quote only the sender's own text is copied.
                                        if (QuoteUtils.isQuoteMessage(msg))
                                        {
                                            Quote quote = QuoteUtils.quoteJSONStringDecoder(msg);
                                            // A quote that cannot be decoded copies nothing, but
                                            // the copied toast is still shown.
                                            if (quote != null)
                                                AlbusUtils.copyToClipboard(ProfileFriendActivity.this, quote.getMyMessage());
                                        }else
                                        {
                                            AlbusUtils.copyToClipboard(ProfileFriendActivity.this, msg);
                                        }
                                }
                                AlbusUtils.setToastView(ProfileFriendActivity.this, getString(R.string.text_copied));
                            }
                            else
                            {
                                AlbusUtils.setToastView(ProfileFriendActivity.this, getString(R.string.nocopied));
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
                            // The key names the comment's sender and sequence, the sequence as a
                            // string.
                            String message = "{\"senderpin\":\"" + pin + "\",\"sequence\":\"" + commentSeq + "\"}";
                            // Example: a sender PIN p1 and sequence 42 build
                            // {"senderpin":"p1","sequence":"42"}, which is sent with this screen's
                            // status sequence.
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
                            Intent intent = new Intent(ProfileFriendActivity.this, MenuActivity.class);
                            intent.putExtra("page", AlbusModelObject.PAGE_WHO_IS_LIKE);
                            // Who-liked gets the comment sequence as status_seq and the sender's
                            // PIN as id, so the list shown is the comment's likers, not the
                            // status's.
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
                            mChatBar.setQuote(mComment);
                            // MESSAGE_TYPE_QUOTED routes the next send through the quote branch.
                            setAttachedData(AlbusModelObject.MESSAGE_TYPE_QUOTED, "");

                            // Stored after setAttachedData, and read by the quote branch of
                            // onBtnSendPressed on the next send.
                            mCommentHelper = mComment;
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

        public void deleteComment(String pin, String msgKey)
        {
            // Deletion is keyed by the comment's sender and msgKey under this status. Success
            // fetches the comments again, and failure does nothing.
            mBradera.deleteStatusComment(pin, msgKey, mStatusSequence, new Callback()
            {
                @Override
                public void onSuccess()
                {
                    fetchStatusComment();
                }

                @Override
                public void onError()
                {
                }
            });
        }

        public void setLikeStatusComment(boolean _IsDislike, String pin, long commentSeq)
        {
            mBradera.setlikeStatusComment(_IsDislike, pin, mStatusSequence, commentSeq , pin, new Callback()
            {
                @Override
                public void onSuccess()
                {
                    // The fetch is posted through mHandler here, while the delete path calls
                    // fetchStatusComment straight from its callback.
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

    private void showExceedLimitFileSizeDialog()
    {
        Bundle _Bundle = new Bundle();
        _Bundle.putInt("dialog", AlbusDialog.DIALOG_FIZZLINK_EXCEED_LIMIT_UPLOAD);
        // Shows the size-limit dialog, and the photo is not attached.
        AlbusDialog.showDialog(AlbusDialog.DIALOG_FIZZLINK_EXCEED_LIMIT_UPLOAD,
                new DialogUI(), this, _Bundle, getSupportFragmentManager());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is acted on. Request codes without a branch (9, 207, 105, 108) reload the
        // friend and the comments.
        if(resultCode == RESULT_OK)
        {
            if ((requestCode == 4))
            {
                // A null mFileUriHelper, for example after resetPendingState, only logs and
                // attaches nothing.
                if (mFileUriHelper == null)
                {
                    Log.d(TAG, "onActivityResult(chat), mFileUriHelper NULL");
                }
                else
                {
                    // The Uri is turned into a file path, which becomes both the chat bar preview
                    // and the pending photo payload.
                    String picturePath = MediaFilePath.getPath(this, mFileUriHelper);
                    mChatBar.setAttachFile(picturePath);
                    Log.d(TAG, "Photo cam path:" + picturePath);
                    setAttachedData(AlbusModelObject.MESSAGE_TYPE_PHOTO, picturePath);
                }
            }
            else if ((requestCode == 5))
            {
                // The picker returns the chosen image as the result intent's data Uri.
                Uri _Uri = data.getData();
                String picturePath = MediaFilePath.getPath(this, _Uri);
                // A photo over the 512000 limit shows the size dialog and is not attached.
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
                fetchProfileDatas();
            }
        }
    }

    public void sendLike(int _IsLike)
    {
        // The value is kept so a reload of the profile row shows it.
        mIsLike = _IsLike;
        // The reply goes to SendLikeCb, which stores the server's count in mStatusLike and posts a
        // row update to the UI thread.
        mBradera.userFriendLikeUpdate(mId, _IsLike, mStatusSequence, new SendLikeCb(this));
        // invalidate only redraws the list. The row data changes when the reply arrives.
        mRecyclerView.invalidate();
    }

    public void handleFileComment(Comment _Comment, String _FilePath)
    {
        File file = new File(_FilePath);
        Uri uri = Uri.fromFile(file);
        if (uri == null)
            return;
        // The MIME type is taken from the file Uri. A type other than image is opened with
        // ACTION_VIEW under request code 105.
        String mimeType = AlbusUtils.getmimetype(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        try
        {
            // Images open in the in-app viewer, other types in any app that views them.
            if (mimeType.startsWith("image/"))
            {
                Intent imageIntent = new Intent(this, ProfilesImageViewerActivity.class);
                imageIntent.putExtra("identity", 31);
                imageIntent.putExtra("image", _FilePath);
                imageIntent.putExtra("sender", _Comment.getSender().getName());
                imageIntent.putExtra("room", getResources().getString(R.string.fitur_profile));
                imageIntent.putExtra("id", _Comment.getSender().getId());
                // The in-app viewer gets the file path, the sender's name and PIN, and the profile
                // room label.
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
            // If no app can open the file, the SVG viewer is tried.
            e.printStackTrace();
            intent = CatfishIntents.newIntent(this, "com.bradera.svg.SVGViewer");
            mimeType = "image/svg+xml";
            intent.setDataAndType(uri, mimeType);
            startActivityForResult(intent, 105);
        }
    }

    public void downloadCommentAttachedFile(Comment _Comment)
    {
        // Success and failure of the download are only logged here.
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
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void getLinkPreview(String _Url)
    {
        // Without a network, nothing is requested.
        if(AlbusUtils.isNetworkAvailable(this)){

            Log.d(TAG, "tryFetchLinkPreview:" + _Url);
            // The fetched preview is only cached; nothing on screen changes here.
            if (mBradera != null)
            {
                mBradera.getAndCachingLocalLinkPreview(_Url, new FetchLinkPreviewCallback()
                {
                    @Override
                    public void onSuccess()
                    {
                    }

                    @Override
                    public void onError()
                    {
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
     * Fills in the friend record's nickname when the reply arrives. It holds the activity through
     * a weak reference, so a pending request does not keep a finished activity in memory.
     */
    private static class FetchNicUserNameCheckCb implements FetchStringObjectCallback
    {
        private WeakReference<ProfileFriendActivity> mThisActivityRef;

        public FetchNicUserNameCheckCb(ProfileFriendActivity thisactivity)
        {
            mThisActivityRef = new WeakReference<ProfileFriendActivity>(thisactivity);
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
            ProfileFriendActivity thisactivity = mThisActivityRef.get();
            // mUser is null until FetchFriendProfileCb runs, and then there is no record to
            // update.
            if (thisactivity == null || thisactivity.mUser == null)
            {
                return;
            }
            Log.d(TAG, "onData getUserNameFromNic:" + _UserName);
            thisactivity.mUser.setNicName(_UserName);
            // The adapter is refreshed so the rows are drawn again after the nickname changes.
            thisactivity.mAdapter.notifyDataSetChanged();
        }
    }

    /*
    * Activity life cycle
     */

    @Override
    public void onStop()
    {
        super.onStop();
        // Pairs with mBradera.start() in onResume; each restart reloads through onBraderaStarted.
        mBradera.finish();

        if (mUserPhotoLoader != null)
        {
            // The photo loader is stopped with the connection and started again in onResume.
            mUserPhotoLoader.stop();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mBradera.start();
        if (mThumbnailLoader != null)
        {
            // Thumbnail work resumes, since onPause had told the loader to exit its tasks early.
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
        // The connection is released, and the thumbnail loader reference is dropped, so the
        // onPause and onResume null checks skip it.
        mBradera.destroy();
        mThumbnailLoader = null;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (mThumbnailLoader != null)
        {
            mThumbnailLoader.setExitTasksEarly(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown:" + keyCode);

        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back first closes an open attach or emoji panel, and leaves only when none is open.
            if(mChatBar.closeAttachAndEmoPanel())
                return super.onKeyDown(keyCode, event);
            else
                return false;
        }
        // Keys other than Back return false without calling super.
        return false;
    }

    @Override
    public boolean onSignalUpdateProgress(Signal signal, Map<String, Integer> progressdata, Map<String, Integer> statedata) {
        // Both progress overloads pass the data to the adapter, redraw the whole list and return
        // false.
        mAdapter.setProgress(progressdata, statedata);
        mAdapter.notifyDataSetChanged();
        return false;
    }

    @Override
    public boolean onSignalUpdateProgress(Signal signal, String idmsg, int progress, int state) {
        mAdapter.setUpdateProgress(idmsg, progress, state);
        mAdapter.notifyDataSetChanged();
        return false;
    }

    @Override
    public boolean onSignalEventNewMessage(Signal signal, User user, int row, String idmsg) {
        // A profile change of this friend reloads the profile row.
        if (signal == Signal.FRIEND_PROFILE_UPDATE && user != null && user.getId().equals(mId))
        {
            // Signals for other friends, or with no user, are ignored.
            fetchFriendProfile();
        }
        return false;
    }

    @Override
    public void onBraderaStarted() {
        // The friend loads only once the connection has started, never directly from onCreate.
        fetchProfileDatas();
        // Marks this friend's recent update as opened, with a null callback.
        mBradera.setRecentUpdateOpen(mId, null);
    }

    @Override
    public void onBraderaStopped() {

    }

    @Override
    public void onRegisterProgress() {

    }

    @Override
    public boolean onSignalEvent(Signal signal)
    {
        Log.d(TAG, "onSignalEvent: " + signal);
        // While mItems is empty the friend has not loaded yet, and FetchFriendProfileCb fetches
        // the comments in turn.
        if (signal == Signal.STATUS_COMMENT_MESSAGE)
        {
            // The flag is set on every comment signal, so the refresh that follows scrolls to the
            // newest comment.
            mScrollLastComment = true;
            if (mItems.size() > 0)
            {
                fetchStatusComment();
            }
            else
            {
                fetchFriendProfile();
            }
        }
        // Returns true for every signal, including the ones it ignores.
        return true;
    }

    private void fetchProfileDatas()
    {
        // The friend record is requested first, and the upload and download progress request
        // follows without waiting for it.
        fetchFriendProfile();
        requestProgressUploadDownload();
    }

    private void fetchFriendProfile()
    {
        // Each call makes a new callback, so overlapping replies each rebuild the list from
        // scratch.
        mBradera.chatFetchFriend(mId, new FetchFriendProfileCb(this));
    }

    /**
     * Builds the profile row from the friend record. Nothing is shown for a PIN that is not a
     * friend.
     */
    private static class FetchFriendProfileCb implements FetchFriendCallback
    {
        private WeakReference<ProfileFriendActivity> mThisActivityRef;

        public FetchFriendProfileCb(ProfileFriendActivity thisactivity)
        {
            mThisActivityRef = new WeakReference<ProfileFriendActivity>(thisactivity);
        }

        @Override
        public void onSuccess()
        {
        }

        @Override
        public void onError()
        {
            Log.e(TAG, "Fail fetch friend profile");
        }

        @Override
        public void onData(User _User, String _Relation)
        {
            ProfileFriendActivity thisactivity = mThisActivityRef.get();
            if (thisactivity == null) return;
            if (_User == null)
            {
                // A PIN that is not a friend leaves mItems unchanged, so on first load the list
                // stays empty.
                Log.d(TAG, "Not Friends: " + thisactivity.mId);
                return;
            }
            thisactivity.mUser = _User;
            // The "name" extra may be the alias the user gave this friend, so it stays the title;
            // the record's name is only a fallback.
            if (thisactivity.mProfileName.isEmpty() && _User.getName() != null)
                thisactivity.mProfileName = _User.getName();

            // The like count and own-like state are this screen's, as started by the extras and
            // changed by sendLike and its reply.
            Profile _Profile = new Profile();
            _Profile.setUser(_User);
            // List type 2 marks the profile row. fetchLinkPreviewData may switch it to 14 or 15
            // later.
            _Profile.setListItemType(2);
            _Profile.setStatusLike(thisactivity.mStatusLike);
            _Profile.setMeLikeThisStatus(thisactivity.mIsLike);

            // Clearing and then adding the profile row here makes index 0 the profile. The
            // comments are fetched only after this, so their callback can read item 0.
            thisactivity.mItems.clear();
            thisactivity.mItems.add(_Profile);

            thisactivity.fetchStatusComment();

            // An empty nickname is fetched from the server, and the reply fills it in.
            if (_User.getNicName().isEmpty())
            {
                thisactivity.mBradera.getUserNameFromNic(thisactivity.mId, new FetchNicUserNameCheckCb(thisactivity));
            }

            // The preview fetch starts after row 0 exists, because its callback writes to item 0.
            thisactivity.fetchLinkPreviewData(_User);
        }
    }

    private void fetchStatusComment()
    {
        // Each reply clears the rows after index 0 before adding its own, so overlapping fetches
        // do not stack comment rows.
        mBradera.requestStatusComment(mStatusSequence, mId, new FetchStatusCommentCb(this));
        // The friend's status comments count as read once shown.
        mBradera.setUnreadStatusComment(mId, null);
    }

    public static class FetchStatusCommentCb implements FetchStatusComment
    {
        private WeakReference<ProfileFriendActivity> mThisActivityRef;

        public FetchStatusCommentCb(ProfileFriendActivity thisactivity)
        {
            mThisActivityRef = new WeakReference<ProfileFriendActivity>(thisactivity);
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
        public void onData(List<Comment> _Comment)
        {
            Log.d(TAG, "~~~FetchStatusCommentCb:" + _Comment.size());
            ProfileFriendActivity thisactivity = mThisActivityRef.get();
            // An empty list means the profile row has not been added, so the reply is dropped.
            if (thisactivity == null || thisactivity.mItems.size() == 0)
                return;
            // The count goes on the profile row, which clearCurrentComments keeps.
            thisactivity.mItems.get(0).setCommentCount(_Comment.size());
            // Every row after index 0 is removed, so the reply replaces the comments rather than
            // adding to them.
            thisactivity.clearCurrentComments();

            if(_Comment.size()== 0){
                // no comments yet
                Profile _Profile = new Profile();
                // A reply with no comments adds a single row of list type 10 after the profile.
                _Profile.setListItemType(10);
                thisactivity.mItems.add(_Profile);
            }else{
                // One row of list type 9 per comment, in the order of the reply.
                for (int i = 0; i < _Comment.size(); i++) {
                    // Example: a reply of three comments gives an mItems of size 4, made of row 0
                    // and three type 9 rows, and row 0 gets a comment count of 3.
                    Profile _Profile = new Profile();
                    _Profile.setListItemType(9);
                    _Profile.setComment(_Comment.get(i));
                    thisactivity.mItems.add(_Profile);
                }
            }
            thisactivity.mAdapter.notifyDataSetChanged();

            // The scroll happens once per flagged refresh.
            if(thisactivity.mScrollLastComment)
            {
                // The scroll is posted after notifyDataSetChanged, so it targets the new last row.
                thisactivity.scrollToBottomHandler();
                thisactivity.mScrollLastComment = false;
            }
        }
    }

    private void requestProgressUploadDownload()
    {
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
                // The progress and state maps returned by the request go to the adapter. The
                // per-message callback below returns false and changes nothing.
                mAdapter.setProgress(_ProgressData, _StateData);
                mAdapter.notifyDataSetChanged();
                return false;
            }

            @Override
            public boolean onUpdateProgressDownloadNUpload(String _IdMsg, int _ProgressStatus, int _NotifId)
            {
                return false;
            }
        } );
    }

    /**
     * The reply to a like: the server's like count is written to the profile row on the UI
     * thread.
     */
    public static class SendLikeCb implements OnSendLikeCallback
    {
        private WeakReference<ProfileFriendActivity> mThisActivityRef;

        public SendLikeCb(ProfileFriendActivity thisactivity)
        {
            mThisActivityRef = new WeakReference<ProfileFriendActivity>(thisactivity);
        }

        @Override
        public void onSuccess()
        {
            Log.d(TAG, "like friend status sent");
        }

        @Override
        public void onError()
        {
            Log.d(TAG, "like friend status failed");
        }

        @Override
        public void onData(final int like_count)
        {
            final ProfileFriendActivity thisactivity = mThisActivityRef.get();
            if (thisactivity == null || thisactivity.mItems.size() == 0)
                return;
            // mStatusLike is updated before the row update is posted, so a later
            // FetchFriendProfileCb builds row 0 with the server's count.
            thisactivity.mStatusLike = like_count;
            thisactivity.runOnUiThread(new ProfileFriendActivityLikeCountUpdater(this, thisactivity, like_count));
        }
    }

    /**
     * Removes every comment row and keeps only the profile row at index 0.
     */
    private void clearCurrentComments()
    {
        // With only the profile row, or no rows, the list is left untouched.
        if (mItems.size() > 1)
        {
            Profile firstData = mItems.get(0);
            mItems.clear();
            mItems.add(firstData);
        }
    }

    /**
     * Opens the profile of a friend found by chatFetchFriend, or offers to add the user in
     * mUserInDialog (dialog 65) when the PIN is not a friend.
     */
    private class GotoUserProfileCb implements FetchFriendCallback
    {
        private WeakReference<ProfileFriendActivity> mThisActivityRef;

        public GotoUserProfileCb(ProfileFriendActivity thisactivity)
        {
            mThisActivityRef = new WeakReference<ProfileFriendActivity>(thisactivity);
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
            ProfileFriendActivity thisActivity = mThisActivityRef.get();
            if (thisActivity == null)return;

            // A non-null user is a friend. A new ProfileFriendActivity opens with the same extras
            // this screen reads in onCreate, including that friend's status sequence and like
            // state.
            if (user != null)
            {
                Log.d(TAG,"goToProfile:"+user.getName()+","+user.getStatusSequence()+","+user.getStatusdate());
                Intent profileV = new Intent(thisActivity, ProfileFriendActivity.class);
                profileV.putExtra("id",user.getId());
                // The alias is used as the display name when it is set and not empty.
                if (user.getAlias() != null && !user.getAlias().equals(""))
                    profileV.putExtra("name", user.getAlias());
                else
                    profileV.putExtra("name", user.getName());
                profileV.putExtra("status_seq",user.getStatusSequence());
                profileV.putExtra("status_like",user.getStatusLike());
                profileV.putExtra("me_like_status",user.isMeLikeThisStatus());
                thisActivity.startActivity(profileV);
            }
            else
            {
                // mUserInDialog is read here, so it names the user last passed to
                // commentPromoteHandle or checkIsProfileAvailable, not necessarily the PIN of this
                // reply.
                Log.d(TAG, "Not Friends " + mUserInDialog.getName());
                // offer to add as friend
                Bundle _BundleData = new Bundle();
                _BundleData.putString("id", mUserInDialog.getId());
                _BundleData.putString("name", mUserInDialog.getName());
                _BundleData.putInt("dialog", AlbusDialog.DIALOG_ADD_FRIEND_ON_COMMENT);
                AlbusDialog.showDialog(AlbusDialog.DIALOG_ADD_FRIEND_ON_COMMENT, new DialogUI().getDialogInterface(),
                        thisActivity, _BundleData, thisActivity.getSupportFragmentManager());
            }
        }
    }

    public void fetchLinkPreviewData(User _User){
        // A status without a link fetches nothing.
        String capturedURL = LinkViewUtils.getFirstLinkCapture(_User.getStatus());
        if(capturedURL.isEmpty())
            return;
        // The preview request is keyed by the friend's PIN and the first link found in the status.
        mBradera.getLinkPreviewData(_User.getId(), capturedURL, new FetchLinkPreviewCallback() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }

            @Override
            public void onData(LinkPreview _LinkPreview) {
                // The preview lands on whatever row is at index 0 when the reply arrives, and it
                // is dropped if the list is empty.
                if(mItems.size() > 0) {
                    mItems.get(0).setLinkPreview(_LinkPreview);

                    // The profile row uses list type 15 when the preview has no thumbnail and 14
                    // when it does.
                    if(_LinkPreview.getLinkThumbURI().isEmpty())
                        mItems.get(0).setListItemType(15);
                    else
                        mItems.get(0).setListItemType(14);

                    mAdapter.notifyDataSetChanged();
                }
            }
        } );
    }
}

package com.dornebex.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dornebex.activity.ChatGroupConvActivity;
import com.dornebex.activity.CommentActivity;
import com.dornebex.activity.ProfileActivity;
import com.dornebex.activity.ProfileFriendActivity;
import com.dornebex.adapter.EmoticonHeaderListAdapter;
import com.dornebex.adapter.EmoticonsGridAdapter;
import com.dornebex.adapter.EmoticonsPagerAdapter;
import com.dornebex.adapter.StickerHeaderListAdapter;
import com.dornebex.adapter.StickerPagerAdapter;
import com.dornebex.cfspan.CFLinkify;
import com.dornebex.imagespan.SmiledText;
import com.dornebex.media.ImageCache;
import com.dornebex.media.StickerAnimLoader;
import com.dornebex.media.StickerResourceLoader;
import com.dornebex.media.StikerImageLoader;
import com.dornebex.media.StikerTablayoutLoader;
import com.dornebex.media.ThumbnailLoader;
import com.dornebex.util.AlbusAudioPlayer;
import com.dornebex.util.AlbusAudioRecorder;
import com.dornebex.util.AlbusUtils;
import com.dornebex.util.BottomBarUtil;
import com.dornebex.util.QuoteUtils;
import com.bradera.linkpreview.LinkViewUtils;
import com.bradera.media.ImageReScaler;
import com.bradera.media.StorageDir;
import com.bradera.model.Comment;
import com.bradera.model.Message;
import com.bradera.setting.CatfishPreferences;
import com.bradera.sticker.BraderaSticker;
import com.bradera.sticker.IStickerPackageClientInterface;
import com.bradera.sticker.StickerMessageObject;
import com.bradera.util.Log;
import com.bradera.media.MediaFilePath;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view is its own listener for emoji grid keys, emoji header taps, clicks and touches, so
 * onClick and onTouch dispatch on the view id. Those ids cover both the bar's own buttons and the
 * option rows of the attach dialog (photo, video, music, file, contact, blitz, fizzlink), which
 * register this same instance when the dialog is built.
 */
public class ChatsBottomBarView extends LinearLayout implements
EmoticonsGridAdapter.KeyClickListener, View.OnClickListener, 
EmoticonHeaderListAdapter.headClickListener, View.OnTouchListener {
	/**
	 * View modes passed in through setParams. GROUP_VIEW relabels the contact option and hides
	 * blitz in the attach dialog; COMMENT_VIEW, PROFILE_VIEW and PROFILE_FRIEND_VIEW also hide
	 * file, video and music; CHAT_VIEW and GROUP_VIEW choose the folder for captured photos.
	 */
	public static final int CHAT_VIEW = 0;
	public static final int GROUP_VIEW = 1;
	public static final int BROADCAST_VIEW = 2;
	public static final int COMMENT_VIEW = 3;
	public static final int PROFILE_VIEW = 4;
	public static final int PROFILE_FRIEND_VIEW = 5;
	/**
	 * MEDIA_TYPE_IMAGE is the only type for which getOutputMediaFile builds a file; any other
	 * value makes it return null.
	 */
	private static final int MEDIA_TYPE_IMAGE = 1;
	private static final int MEDIA_TYPE_VIDEO = 2;
	protected static final String TAG = ChatsBottomBarView.class
			.getSimpleName();
	/**
	 * Cast to FragmentActivity in the constructor and to Activity when resolving attachment paths,
	 * and tested with instanceof to reach host-screen methods, so this view must be created from
	 * an activity context.
	 */
	private Context mContext = null;

	private LinearLayout mBottomBar = null;
	private LinearLayout mLlContainerBottomBar = null;
	private LinearLayout mLlAttachWriteEmo = null;
	private RelativeLayout mRlPanelEmoji = null;
	private LinearLayout mLlEmojiFooter = null;
	private LinearLayout mLlStickerNotif = null;
	private LinearLayout mLlAttach_photo = null;
	private LinearLayout mLlAttach_voice = null;
	private LinearLayout mLlAttach_video = null;
	private LinearLayout mLlAttach_music = null;
	private LinearLayout mLlAttach_file = null;
	private LinearLayout mLlAttach_contact = null;
	private LinearLayout mLlAttach_blitz = null;
	private LinearLayout mLlAttach_fizzlink = null;
	private LinearLayout mLlWriteNEmo = null;
	private RelativeLayout mRlRoot = null;
	private LinearLayout mLlWriteBar = null;
	private ImageButton mIbAttach = null;
	private ImageButton mIbEmoji = null;
	private ImageButton mIbEmoji2 = null;
	private ImageButton mIbSend = null;
	private ImageButton mIbDeleteEmoji = null;
	private Button mBtnKeyboard1 = null;
	private Button mBtnKeyboard2 = null;
	private Button mBtnSpace = null;
	private TabLayout mTbLEmojiHeader = null;
	/**
	 * Drawable names for the emoji tabs, looked up by tab index in setEmoticon. Their order
	 * matches the list order built in readEmoticons, and the pager must not have more than these
	 * six tabs or the lookup runs past the array.
	 */
	private String[] header_emoticon = { "ic_recents", "ic_smile", "ic_tools",
			"ic_nature", "ic_city", "ic_symbol" };
	private ViewPager mVpEmojiPager = null;
	private TabLayout mTbLStickerHeader = null;
	private ViewPager mVpStickerPager = null;
	/**
	 * The main text field; setEmoticonFromButton can replace it with an outside edit text, after
	 * which every method here works on that replacement.
	 */
	private ChatEditText mEtMessage = null;
	/**
	 * Second text field handed in by setEditProfileStatus; emoji, space and backspace go here
	 * instead of mEtMessage while mIsSecondEmoActive is true.
	 */
	private ChatEditText mEtMessage2 = null;
	/**
	 * Player created from a finished voice recording in the voice dialog; checkIsAudioPlay stops
	 * it when it is still playing.
	 */
	private MediaPlayer mMediaPlayer = null;
	private LinearLayout mLlAttachPanel = null;
	private LinearLayout mLlQuoteAttach = null;
	private TextView mTvQuoteName = null;
	private CustomTextView mTvQuote = null;
	private ImageButton mIbCancelQuote = null;
	private RelativeLayout mRlPhotoAttach = null;
	private ImageView mIvAttachedImage = null;
	private TextView mTvImageName = null;
	private ImageButton mIbCancelPhoto = null;
	private RelativeLayout mRlVideoAttach = null;
	private VideoView mVvAttachVideo = null;
	private TextView mTvVideoName = null;
	private ImageButton mIbCancelVideo = null;
	private LinearLayout mLlFileAttach = null;
	private ImageView mIvFileAttachedImage = null;
	private TextView mTvFileName = null;
	private TextView mTvFileSize = null;
	private ImageButton mIbCancelFile = null;

	private RelativeLayout mRlAttachVoice = null;
	private ImageButton mIbVoicePlayer = null;
	private SeekBar mSbPlayback = null;
	private TextView mTvDuration = null;
	/**
	 * Plays the attached voice file in the preview strip; the ib_play click toggles between Play
	 * and Stop.
	 */
	private AlbusAudioPlayer mAudioPlayer = null;
	private ImageButton mIbCancelVoice = null;
	/**
	 * Recorder for the voice dialog; a new one is made for each recording, and it is set back to
	 * null after sending or when starting or stopping fails.
	 */
	private AlbusAudioRecorder mAudioRecorder = null;
	private CatfishPreferences mPref = null;
	private Drawable mDrawable = null;
	private EmoticonHeaderListAdapter mHeadAdapter = null;
	private EmoticonsPagerAdapter mEmoticonPager = null;
	private Dialog mDialog = null;

	private String mUserId = null;
	private List<Integer> mEmoticons = null;
	private List<Integer> mEmojiSymbol = null;
	private List<Integer> mEmojiTool = null;
	private List<Integer> mEmojiNature = null;
	private List<Integer> mEmojiSmile = null;
	private List<Integer> mEmojiCity = null;
	private List<List<Integer>> mListEmo = null;

	/**
	 * One of the *_VIEW constants; defaults to CHAT_VIEW until setParams is called.
	 */
	private int mViewMode = 0;
	/**
	 * Height in pixels of the emoji panel, measured once on the first layout pass; it stays 0
	 * until then, so a slide started earlier moves by 0 pixels.
	 */
	private int mPanelEmotHeight = 0;
	/* Managing keyboard and emoji panels. */
	private boolean mIsKeyoboardOpen = false;
	/**
	 * The two panel flags are set as a pair: changeBtnEmotImg makes exactly one of them true, and
	 * the close paths clear both, so at most one panel counts as open.
	 */
	private boolean mIsEmotPanelOpen = false;
	private boolean mIsStickerPanelOpen = false;

	/**
	 * Set to true only inside the null check on mLlStickerNotif, so the calls on mLlStickerNotif
	 * that test this flag run only once that view exists.
	 */
	private boolean mIsAlreadyTrySticker = false;
	/**
	 * Shared by two states: the attach dialog being on screen (showDialog, dismissDialog) and the
	 * attachment preview being shown (setAttachDialog toggles it). A single true value can mean
	 * either, which is why dismissDialog followed by setAttachDialog reliably ends with the
	 * preview showing.
	 */
	private boolean mIsDialogShown = false;
	private boolean mIsDialogStickerShown = false;
	private boolean mIsBroadcast = false;
	private boolean mIsEditProfileStatus = false;
	private boolean mFirstOpen = true;
	private boolean mIsSecondEmoActive = false;
	/**
	 * True between sending the typing signal and the typing-done signal, so each is sent once per
	 * start or end of typing.
	 */
	private boolean mIsWriting = false;
	/**
	 * When true, the send button starts a voice recording instead of sending text; textChanges and
	 * the attach methods keep it in step with the button icon.
	 */
	private boolean mIsVoiceOn = true;

	/* Attachment Helper */
	private int mCurrentTypeHelper = 1;
	/**
	 * mCurrentTypeHelper, declared just above, codes the pending attachment: 1 none, 2 photo, 3
	 * video, 4 file, 5 voice, 7 quote, 8 music, 9 sticker. This path goes with it for photo, music
	 * and voice, and both are reset to 1 and "" when showAttachLayout(false) hides the strip.
	 */
	private String mAttachPathHelper = "";
	/**
	 * Width in pixels of the write area, recomputed by setNewLayout; the preview layouts scale
	 * their height from it.
	 */
	private int mChatSizePxHelper = 0;

	/* Sticker Packages variable */
	private StickerMessageObject[] mStickerPackages = null;
	/**
	 * Filled in the background by the sticker package callbacks; setSticker reads it when the
	 * sticker panel is built, so packages that arrive later appear the next time the panel is
	 * shown.
	 */
	private List<StickerMessageObject> mListStickerPackages = null;
	private ThumbnailLoader mThumbnailLoader = null;
	private StickerResourceLoader mStickerResourceLoader = null;

	/* Save typing key */
	private String mChatKey = null;

	// Link preview.
	private String mURLCaptured = "";
	private boolean mShowLinkPreview = false;

	/* Animations. */
	private AccelerateInterpolator mInterpolatorUp = new AccelerateInterpolator(
			1.5f);
	private DecelerateInterpolator mInterpolatorDown = new DecelerateInterpolator(
			1.5f);

	private LinearLayout mLlEmoBack;
	private LinearLayout mLlStickerCS;
	private RelativeLayout mRlStickerAttach;
	private ImageView mIvAttachedSticker;
	private ImageButton mIbCancelSticker;
	private StickerHeaderListAdapter mStickerHeaderAdapter;
	private ImageCache mImageCache;
	private StikerTablayoutLoader mImageLoader;
	private StikerImageLoader mStickerLoader;
	/**
	 * Must be set through setFragmentManager before the sticker panel is first shown, since
	 * setSticker hands it to StickerPagerAdapter.
	 */
	private FragmentManager mFm;
	private View mVStickerDevider;

	/*
	 * Get the chat bar edit text.
	 */
	public EditText getChatbarEdittext() {
		// Returns whatever mEtMessage holds at call time, which may be the field passed to
		// setEmoticonFromButton rather than the inflated one.
		return mEtMessage;
	}

	/* interface callback for the attachment button listener. */
	public interface onAttachmentClickListener {
		/**
		 * Callbacks for attach actions; the instance is called without null checks in onClick,
		 * setSticker hands it to StickerPagerAdapter, and showAttachLayout(false) is the one place
		 * that checks it for null.
		 */
		public void onCancelAttachmentClicked();

		public void onPhotoAttachmentClicked(Uri capturedPicUri);

		public void onVideoAttachmentClicked();

		public void onMusicAttachmentClicked();

		public void onFileAttachmentClicked();

		public void onContactPIN();

		public void onSendBlitz();

		public void onFizzlinkAttachmentClicked();

		public void onVoiceAttachmentClicked(String filename);

		/**
		 * Listener given to StickerPagerAdapter in setSticker; this class itself never calls
		 * onStickerSend.
		 */
		public void onStickerSend(String jsondata);
	}

	private onAttachmentClickListener attachmentClickListener;

	// interface callback for voice attached on broadcast.
	public interface onVoiceBroadcastAttach {
		/**
		 * Called from the voice dialog's send button when the bar is in broadcast mode, with the
		 * recorded file path and a MediaPlayer created for that file.
		 */
		public void onVoiceBroadcastAttachmentClicked(String filename,
				MediaPlayer mp);
	}

	private onVoiceBroadcastAttach voiceBroadcastAttach;

	// interface callback for the panel emoticon animation.
	public interface onPanelEmojiAnimation {
		/**
		 * Hooks fired from the emoji panel slide animations in showHideEmotPanel so the host can
		 * move its chat list along with the bar.
		 */
		public void onPanelUp(View v);

		public void onPanelUpFinished(View v);

		public void onPanelDown();

		public void onPanelDownFinished();
	}

	private onPanelEmojiAnimation emojiPanelAnimation;

	/**
	 * Hooks for panel buttons and the text field; every call on it is made without a null check.
	 */
	public interface onEmojiPanelComponentListener {
		public void onBtnKeyboardPressed(View v);

		public void onBtnSendPressed(String msg);

		public void onBtnStickerActive(ImageButton v, boolean flag);

		public void onEditTextFocusChanged();
	}

	/**
	 * Set through setOnEmojiPanelComponentListener; the focus listener calls it, so it must be set
	 * before the text field can gain focus.
	 */
	private onEmojiPanelComponentListener emojiPanelComponentListener;

	/**
	 * Inflates nothing and leaves every view field null, so only the AttributeSet constructor
	 * gives a working bar.
	 */
	public ChatsBottomBarView(Context context) {
		super(context);
		if (isInEditMode()) {
			return;
		}
	}

	/**
	 * Inflates the bar, finds its views, wires listeners, arranges the one-shot panel measurement,
	 * starts loading sticker packages and sets up the image cache shared by the sticker loaders.
	 */
	@SuppressWarnings("deprecation")
	public ChatsBottomBarView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Sets the layout direction on the shared resources Configuration: from the current locale
		// on KitKat and newer, forced to English (left to right) on Jelly Bean MR1 up to KitKat.
		// The same block runs again whenever a dialog is built.
		if (Utils.hasKitKat()) {
			getResources().getConfiguration()
					.setLayoutDirection(
							getResources().getConfiguration().locale);
		} else if (Utils.hasJellyBeanMR1()) {
			getResources().getConfiguration().setLayoutDirection(
					Locale.ENGLISH);
		}

		// initialize main layout
		mBottomBar = (LinearLayout) inflater.inflate(
				R.layout.view_chat_bottom_bar, this);

		// initialize semi-main layout
		mLlContainerBottomBar = (LinearLayout) mBottomBar
				.findViewById(R.id.ll_container_footer_bar);
		// inflate with this view as root attaches the layout to it and returns the root, so
		// mBottomBar is this view and every lookup searches the inflated bar.
		mLlAttachWriteEmo = (LinearLayout) mBottomBar
				.findViewById(R.id.ll_attach_write_emo);
		mRlPanelEmoji = (RelativeLayout) mBottomBar
				.findViewById(R.id.rl_panel_emot);
		mLlEmojiFooter = (LinearLayout) mBottomBar
				.findViewById(R.id.ll_space_and_keyboard_bar);
		mRlRoot = (RelativeLayout) mBottomBar.findViewById(R.id.rl_root);

		// write bar
		mLlWriteBar = (LinearLayout) mBottomBar
				.findViewById(R.id.ll_footer_write_bar);
		mIbAttach = (ImageButton) mBottomBar.findViewById(R.id.ib_attach);
		mIbEmoji = (ImageButton) mBottomBar.findViewById(R.id.ib_emoji);
		mIbEmoji2 = (ImageButton) mBottomBar.findViewById(R.id.ib_emoji_2);
		mIbSend = (ImageButton) mBottomBar.findViewById(R.id.ib_send_msg);
		mIbDeleteEmoji = (ImageButton) mBottomBar
				.findViewById(R.id.ib_delete_emo);
		mEtMessage = (ChatEditText) mBottomBar.findViewById(R.id.et_text_msg);

		// emoji panel
		mTbLEmojiHeader = (TabLayout) mBottomBar.findViewById(R.id.tabs_emo);
		mVpEmojiPager = (ViewPager) mBottomBar
				.findViewById(R.id.vp_emoticons_pager);
		mBtnKeyboard1 = (Button) mBottomBar.findViewById(R.id.btn_to_keyboard1);
		mBtnKeyboard2 = (Button) mBottomBar.findViewById(R.id.btn_to_keyboard2);
		mBtnSpace = (Button) mBottomBar.findViewById(R.id.btn_space);

		mLlWriteNEmo = (LinearLayout) mBottomBar
				.findViewById(R.id.ll_write_and_emo);
		mLlEmoBack = (LinearLayout) mBottomBar.findViewById(R.id.ll_emo_back);
		mLlStickerCS = (LinearLayout) mBottomBar
				.findViewById(R.id.ll_sticker_comingsoon);
		mTbLStickerHeader = (TabLayout) mBottomBar
				.findViewById(R.id.tabs_sticker);
		mVpStickerPager = (ViewPager) mBottomBar
				.findViewById(R.id.vp_sticker_pager);

		// Attach menu setup
		mLlAttachPanel = (LinearLayout) mBottomBar.findViewById(R.id.ll_attach);
		mLlQuoteAttach = (LinearLayout) mBottomBar
				.findViewById(R.id.ll_attach_quote);
		mTvQuoteName = (TextView) mBottomBar.findViewById(R.id.tv_quote_name);
		mTvQuote = (CustomTextView) mBottomBar.findViewById(R.id.tv_quote);
		mIbCancelQuote = (ImageButton) mBottomBar
				.findViewById(R.id.ib_cancel_quote);
		mRlStickerAttach = (RelativeLayout) mBottomBar
				.findViewById(R.id.rl_attach_sticker);
		mIvAttachedSticker = (ImageView) mBottomBar
				.findViewById(R.id.iv_attach_sticker);
		mIbCancelSticker = (ImageButton) mBottomBar
				.findViewById(R.id.ib_cancel_sticker);
		mRlPhotoAttach = (RelativeLayout) mBottomBar
				.findViewById(R.id.rl_attach_photo);
		mIvAttachedImage = (ImageView) mBottomBar.findViewById(R.id.iv_attach_img);
		mIbCancelPhoto = (ImageButton) mBottomBar
				.findViewById(R.id.ib_cancel_photo);
		mTvImageName = (TextView) mBottomBar
				.findViewById(R.id.tv_attach_photo_name);
		mRlVideoAttach = (RelativeLayout) mBottomBar
				.findViewById(R.id.rl_attach_video);
		mVvAttachVideo = (VideoView) mBottomBar.findViewById(R.id.vw_attach_video);
		
		mIbCancelVideo = (ImageButton) mBottomBar
				.findViewById(R.id.ib_cancel_video); 
		
		mTvVideoName = (TextView) mBottomBar
				.findViewById(R.id.tv_attach_video_name);
		mLlFileAttach = (LinearLayout) mBottomBar
				.findViewById(R.id.ll_attach_file);
		mIvFileAttachedImage = (ImageView) mBottomBar
				.findViewById(R.id.iv_thumb_attach_file);
		mTvFileName = (TextView) mBottomBar
				.findViewById(R.id.tv_file_attach_name);
		mTvFileSize = (TextView) mBottomBar
				.findViewById(R.id.tv_file_attach_size);
		mIbCancelFile = (ImageButton) mBottomBar.findViewById(R.id.ib_cancel_file);
		mRlAttachVoice = (RelativeLayout) mBottomBar
				.findViewById(R.id.rl_attach_voice);
		mIbVoicePlayer = (ImageButton) mBottomBar.findViewById(R.id.ib_play);
		mTvDuration = (TextView) mBottomBar.findViewById(R.id.tv_duration);
		mSbPlayback = (SeekBar) mBottomBar.findViewById(R.id.sb_playback);
		mIbCancelVoice = (ImageButton) mBottomBar
				.findViewById(R.id.ib_cancel_voice);

		/* Lay out the write bar with the attach button shown */
		setNewLayout(false);

		// Setup components.
		mIbAttach.setOnClickListener(this);
		mIbEmoji.setOnClickListener(this);
		mIbEmoji2.setOnClickListener(this);
		mEtMessage.setOnClickListener(this);
		mIbSend.setOnClickListener(this);
		mIbDeleteEmoji.setOnClickListener(this);
		mBtnSpace.setOnClickListener(this);
		mBtnKeyboard1.setOnClickListener(this);
		mBtnKeyboard2.setOnClickListener(this);

		// Register for attachment content.
		mIbCancelQuote.setOnClickListener(this);
		mIbCancelFile.setOnClickListener(this);
		mIbCancelPhoto.setOnClickListener(this);
		mIbCancelVideo.setOnClickListener(this);
		mIbVoicePlayer.setOnClickListener(this);
		mIbCancelVoice.setOnClickListener(this);
		mIbCancelSticker.setOnClickListener(this);

		// onTouch enlarges a pressed button and restores it on release; it returns false, so the
		// click listeners set above still fire.
		mIbAttach.setOnTouchListener(this);
		mIbEmoji.setOnTouchListener(this);
		mIbSend.setOnTouchListener(this);
		mIbDeleteEmoji.setOnTouchListener(this);
		mIbCancelQuote.setOnTouchListener(this);
		mIbCancelFile.setOnTouchListener(this);
		mIbCancelPhoto.setOnTouchListener(this);
		mIbCancelVideo.setOnTouchListener(this);
		mIbVoicePlayer.setOnTouchListener(this);
		mIbCancelVoice.setOnTouchListener(this);
		mIbCancelSticker.setOnTouchListener(this);

		// Audio player.
		mAudioPlayer = new AlbusAudioPlayer();

		// Starts enabled; the first text change or setBroadcast then sets its icon and state.
		mIbSend.setEnabled(true);

		// Emoticon header.
		mHeadAdapter = new EmoticonHeaderListAdapter(mContext,
				BottomBarUtil.getHeaderEmoticonIconOff(mContext),
				BottomBarUtil.getHeaderEmoticonIconOn(mContext), this);

		// Close the emoji/sticker panel when the edit text gains focus.
		mEtMessage.setOnFocusChangeListener(new OnFocusChangeListener() {

			// Opening the keyboard over an open panel hides the panel at once without the slide
			// animation and resets both flags and the emoji icon.
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				int edittextID = mEtMessage.getId();
				if (v.getId() == edittextID) {
					if (hasFocus) {
						mIsKeyoboardOpen = true;
						// Runs whenever the field gains focus, open panel or not, and needs
						// emojiPanelComponentListener to be set by then.
						if (mIsEmotPanelOpen || mIsStickerPanelOpen) {
							mRlPanelEmoji.setVisibility(View.GONE);
							mIbEmoji.setImageResource(R.drawable.ic_emot_dark);
							mIsEmotPanelOpen = false;
							mIsStickerPanelOpen = false;
							if (mIsAlreadyTrySticker) {
								mLlStickerNotif.setVisibility(View.GONE);
							}
						}
						/* Animation Emoji. */
						emojiPanelComponentListener.onEditTextFocusChanged();
					} else {
						// Focus loss only clears the keyboard flag; the panel state is left as it
						// is.
						mIsKeyoboardOpen = false;
					}
				}
			}
		});

		// chat edittext listeners
		mEtMessage.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// With the dialog or a preview showing, textChanges(false) keeps the send button
				// on; otherwise blank text turns it into the voice button (or off in broadcast).
				if (!mIsDialogShown) {
					textChanges(true);
				} else
					textChanges(false);

				// The typing signal fires when the length is exactly 1 with no signal pending, so
				// typing "h" into an empty field sends it, but pasting "hello" (length 5) does
				// not. Clearing the field to length 0 sends typing-done.
				if (!mIsWriting && s.length() == 1) {
					Log.d(TAG, "~~~~~ Send Typing to : " + mUserId);
					mIsWriting = true;
					if (mContext instanceof ChatGroupConvActivity) {
						((ChatGroupConvActivity) mContext).sendTypingSignal();
					}
				} else if (s.length() == 0) {
					if (mIsWriting) {
						Log.d(TAG, "~~~~~ Typing Done to : " + mUserId);
						mIsWriting = false;
						if (mContext instanceof ChatGroupConvActivity) {
							((ChatGroupConvActivity) mContext)
									.sendTypingDoneSignal();
						}
					}
					// After the text is cleared with an attachment showing, a photo, video, file,
					// voice, music or sticker still counts as something to send; a quote (7) or no
					// attachment disables the button.
					if (mIsDialogShown) {
						switch (mCurrentTypeHelper) {
						case 2: // Photo
						case 3: // Video
						case 4: // File
						case 5: // Voice
						case 8: // Music
						case 9: // Sticker
							mIbSend.setImageResource(R.drawable.ic_send_on);
							mIbSend.setEnabled(true);
							break;
						default:
							mIbSend.setImageResource(R.drawable.ic_send_off);
							mIbSend.setEnabled(false);
						}
					}
				}

				// Strips markup, then asks for a preview of the first link found. mURLCaptured
				// holds the last link asked for and is never reset here, so each new link is
				// requested once per change, and typing the same link again after clearing does
				// not request it again.
				String status = AlbusUtils.removeUnecessaryHtmlTag(mEtMessage
						.getText().toString());
				String capturedURL = LinkViewUtils.getFirstLinkCapture(status);

				Log.d(TAG, "~~~ captured URL ~~~ " + capturedURL + " | "
						+ mURLCaptured);
				// getFirstLinkCapture must return an empty string, not null, when there is no
				// link, since isEmpty is called on the result.
				if (!capturedURL.isEmpty()) {
					if (!mURLCaptured.equals(capturedURL)) {
						mURLCaptured = capturedURL;
						if (mContext instanceof ChatGroupConvActivity) {
							((ChatGroupConvActivity) mContext).getLinkPreview(
									mURLCaptured, mViewMode);
						} else if (mContext instanceof ProfileActivity) {
							((ProfileActivity) mContext)
									.getLinkPreview(mURLCaptured);
						} else if (mContext instanceof ProfileFriendActivity) {
							((ProfileFriendActivity) mContext)
									.getLinkPreview(mURLCaptured);
						}
					}
				}
			}
		});

		// Update the attachment layout when the keyboard is closed with the back key
		mEtMessage.setOnKeyboardEvent(new ChatEditText.onKeyboardEvent() {

			@Override
			public void onBackKeyKeyboard() {
				// Back pressed with the keyboard up is treated like moving to the panel state:
				// previews go to full layout, or the attach strip is hidden when nothing is
				// attached.
				Log.d(TAG, "BackKey @Keyboard Yeah:" + mCurrentTypeHelper);
				onKeyboardEmoShowState(false);
			}
		});

		/* setting up panel emoticon height */
		setEmoticonPanelHeight();

		// Sticker
		Log.d(TAG, "getAllStickerPackage()");
		// The field is null at this point in construction, so the list is always created here,
		// before any sticker callback can add to it.
		if (mListStickerPackages == null) {
			mListStickerPackages = new ArrayList<StickerMessageObject>();
		}
		// Null means no built-in manifest is passed; the fallback to the asset manifest happens in
		// onNoDataSticker.
		getAllStickerPackage(null);

		/* Custom Memory Caches */
		final double oneByEight = 1.0 / 8;
		// The cache size is one eighth of Utils.getMaxMemory(); a value of 256 gives 32, in the
		// same units.
		ImageCache.ImageCacheParams thumbnailcacheParams = new ImageCache.ImageCacheParams(
				"");
		thumbnailcacheParams.memCacheSize = (int) (oneByEight * Utils
				.getMaxMemory());
		thumbnailcacheParams.diskCacheEnabled = true;

		// One cache instance, found or created against the hosting FragmentActivity, is shared by
		// the thumbnail, sticker resource, tab icon and sticker image loaders set up below.
		mImageCache = ImageCache.findOrCreateCache(
				(FragmentActivity) mContext, thumbnailcacheParams);
		mThumbnailLoader = new ThumbnailLoader(mContext);
		mThumbnailLoader.setImageCache(mImageCache);
		mStickerResourceLoader = new StickerResourceLoader(mContext);
		mStickerResourceLoader.setImageCache(mImageCache);
		mImageLoader = new StikerTablayoutLoader(mContext);
		mImageLoader.setImageCache(mImageCache);
		mStickerLoader = new StikerImageLoader(mContext);
		mStickerLoader.setImageCache(mImageCache);
		Log.d(TAG, "list sitcker:" + mListStickerPackages.size());
	}

	/**
	 * manifeststr is passed through to BraderaSticker unchanged. Null means use what is installed;
	 * otherwise it carries the built-in manifest text.
	 */
	private void getAllStickerPackage(final StringBuilder manifeststr) {
		// Callbacks feed mListStickerPackages: an update adds one package, ready adds a whole
		// list, and no data falls back to reading the built-in manifest from assets, which calls
		// this method again with that text.
		BraderaSticker
				.getAllStickerPackage(new IStickerPackageClientInterface() {

					@Override
					public void onStickerPackageWaiting(int waitingCount) {
						Log.d(TAG, "onStickerPackageWaiting:" + waitingCount);
					}

					// Adds the package to the same list that onStickerPackageReady appends to.
					@Override
					public void onStickerPackageUpdate(
							StickerMessageObject stickerPackage) {
						Log.d(TAG, "onStickerPackageUpdate:" + stickerPackage);
						if (mListStickerPackages == null) {
							Log.d(TAG, "stickerpackages:null");
							mListStickerPackages.add(stickerPackage);
						} else {
							mListStickerPackages.add(stickerPackage);
						}
					}

					@Override
					public void onNoDataSticker() {
						Log.d(TAG, "onNoDataSticker");
						getStickerFromAssets();
					}

					@Override
					public void onStickerPackageReady(
							List<StickerMessageObject> stickerPackages) {
						Log.d(TAG, "stickerpackages:ready-add all stickerPackage");
						
						mListStickerPackages.addAll(stickerPackages);
						
						Log.d(TAG, "listSticker:"
								+ mListStickerPackages.size() + " sticker:"
								+ stickerPackages.size());
					}
				}, manifeststr);
	}

	/**
	 * Reads the asset "sticker/builtin_manifest" into one string and passes it to
	 * getAllStickerPackage; on IOException the stack trace is printed and no packages are added.
	 */
	private void getStickerFromAssets() {
		Log.d(TAG, "on No Data Sticker");
		try {
			InputStream stickerBuiltIn = mContext.getAssets().open(
					"sticker/builtin_manifest");

			Log.d(TAG, "stickerbuiltin:" + stickerBuiltIn);

			BufferedReader r = new BufferedReader(new InputStreamReader(
					stickerBuiltIn));
			StringBuilder manifeststr = new StringBuilder();
			Log.d(TAG, "manifeststr:" + manifeststr);
			// readLine drops line breaks, so lines are joined with nothing between them: "a" and
			// "b" become "ab".
			for (String line; (line = r.readLine()) != null;) {
				manifeststr.append(line);
			}
			r.close();
			stickerBuiltIn.close();
			Log.d(TAG, "manifeststr:" + manifeststr);

			getAllStickerPackage(manifeststr);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the send button from the current text. The parameter is true for normal typing; false
	 * forces the send state, used while an attachment is showing so the attachment can be sent
	 * with an empty caption.
	 */
	private void textChanges(boolean forceCheckEnableVoice) {
		String msg = mEtMessage.getText().toString();

		// Example: with forceCheckEnableVoice true, "   " trims to length 0 and falls through to
		// the voice or disabled state, while " a " enables sending. With false, the first
		// condition holds whatever the text is.
		if (!forceCheckEnableVoice || (!msg.equals("") && msg.trim().length() > 0)) {
			mIbSend.setEnabled(true);
			mIsVoiceOn = false;
			mIbSend.setImageResource(R.drawable.ic_send_on);
		} else {
			// Broadcast bars record voice from the attach button, so blank text just disables send
			// rather than turning it into a voice button.
			if (mIsBroadcast) {
				mIbSend.setEnabled(false);
				mIsVoiceOn = false;
				mIbSend.setImageResource(R.drawable.ic_send_off);
			} else {
				mIbSend.setEnabled(true);
				mIsVoiceOn = true;
				mIbSend.setImageResource(R.drawable.ic_voice_dark);
			}
		}
	}

	/**
	 * Sets broadcast mode and the user id for recordings; send starts disabled and the attach
	 * button gets the voice icon, since onClick sends ib_attach to setAttachVoice in broadcast
	 * mode.
	 */
	public void setBroadcast(boolean broadcast, String userId) {
		// initialize send button as disabled
		mIsBroadcast = broadcast;
		mUserId = userId;
		mIsVoiceOn = false;

		mIbSend.setEnabled(false);
		mIbSend.setImageResource(R.drawable.ic_send_off);

		// initialize attach button as voice broadcast button
		mIbAttach.setImageResource(R.drawable.ic_voice_dark);
	}

	/**
	 * Stops only the player made from a finished recording (mMediaPlayer), not the preview player
	 * mAudioPlayer.
	 */
	public void checkIsAudioPlay() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
	}

	/**
	 * Turns the bar into an emoji keyboard for an outside field: the write bar is hidden, the
	 * second emoji button is shown, and emoji, space and backspace go to the given edit text,
	 * which must be a ChatEditText or the cast fails.
	 */
	public void setEditProfileStatus(boolean edit_status, EditText edittext) {
		Log.d(TAG, "edit_status=" + edit_status);
		// hide the write bar
		mIsEditProfileStatus = edit_status;
		mLlWriteBar.setVisibility(View.GONE);
		mLlContainerBottomBar.setBackgroundColor(getResources().getColor(
				com.bradera.R.color.white));

		mIbEmoji2.setVisibility(View.VISIBLE);
		mIsSecondEmoActive = true;
		mEtMessage2 = (ChatEditText) edittext;
	}

	/**
	 * Only shows or hides the second emoji button; mIsSecondEmoActive is left unchanged.
	 */
	public void setEmojiButton(boolean visible) {
		if (visible) {
			mIbEmoji2.setVisibility(View.VISIBLE);
		} else {
			mIbEmoji2.setVisibility(View.GONE);
		}
	}

	/**
	 * Restyles the bar for writing a comment: background color and hint only.
	 */
	public void setStatusComment() {
		mLlContainerBottomBar.setBackgroundColor(mContext.getResources()
				.getColor(R.color.light_grey2));
		mEtMessage.setHint(getResources().getString(
				R.string.write_comment_hint));
	}

	/**
	 * Hides the write bar; panels and attach state are untouched.
	 */
	public void setBottomBarNoWrite() {
		mLlWriteBar.setVisibility(View.GONE);
	}

	/**
	 * visible true means the keyboard is coming up, false that a panel is taking its place. With
	 * an attachment showing (or in broadcast), photo, video and music previews go compact for the
	 * keyboard and full otherwise; with nothing attached, the strip is hidden and
	 * onCancelAttachmentClicked fires.
	 */
	public void onKeyboardEmoShowState(boolean visible) {
		Log.d(TAG, "onKeyboardEmoShowState=" + visible + " " + mIsDialogShown + " "
				+ mIsKeyoboardOpen);

		// The full layout only appears when no panel flag is set, so a call made while a panel is
		// flagged open still leaves the preview compact.
		if (mIsDialogShown || mIsBroadcast) { // screen is attached
			if (visible) { // open keyboard
				if (mCurrentTypeHelper == 2)
					setPhotoLayout(false);
				else if (mCurrentTypeHelper == 3) {
					setVideoLayout(false);
				} else if (mCurrentTypeHelper == 8) {
					setMusicLayout(false);
				}
			} else { // open emoticon panel
				if (mCurrentTypeHelper == 2)
					setPhotoLayout(true);
				else if (mCurrentTypeHelper == 3) {
					setVideoLayout(true);
				} else if (mCurrentTypeHelper == 8) {
					setMusicLayout(true);
				}
			}
		} else {
			showAttachLayout(false);
		}

		// An open panel with the keyboard flag off clears focus from the field so the keyboard
		// does not reopen on top of the panel.
		if ((mIsStickerPanelOpen || mIsEmotPanelOpen) && !mIsKeyoboardOpen) {
			Log.d(TAG, "FORCE CLOSE KEYBOARD");
			if (mEtMessage.isFocused()) {
				mEtMessage.clearFocus();
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setScaleX(1.3f);
			v.setScaleY(1.3f);
			break;
		case MotionEvent.ACTION_UP:
			v.setScaleX(1.0f);
			v.setScaleY(1.0f);
			break;
		default:
		}
		// Returns false so the touch is not consumed and the click still goes to onClick.
		return false;
	}

	// Chat Button click listener
	@Override
	public void onClick(View v) {
		// Ids from the bar and from the attach dialog rows arrive here; ids not listed fall to
		// default and are ignored.
		switch (v.getId()) {
		// Play toggle for the voice preview. A new state listener is set on every tap, and each
		// callback posts to the player's duration handler after 100 ms before touching the views.
		case R.id.ib_play:
			/* set audio player listener. */
			String srcPath = mAttachPathHelper;
			mAudioPlayer
					.setOnAudioStateChange(new AlbusAudioPlayer.onAudioStateChange() {

						@Override
						public void onAudioStoped(final int finalPosition,
								final int currentPosition) {
							// On stop the label is reset to the full file length read from
							// mAttachPathHelper at run time, and the seek bar goes back to 0.
							mAudioPlayer.getDurationHandler().postDelayed(
									new Runnable() {

										@Override
										public void run() {
											mTvDuration
													.setText(AlbusAudioPlayer
															.getDurationFromAudioFile(
																	mContext,
																	mAttachPathHelper));
											mIbVoicePlayer
													.setImageResource(R.drawable.ic_play_dark);
											mSbPlayback.setProgress(0);
										}
									}, 100);
						}

						@Override
						public void onAudioPaused(int currentPosition) {
							Log.d(TAG, "onAudioPaused:" + currentPosition);
						}

						@Override
						public void onAudioPlaying(final int finalPosition,
								final int currentPosition) {
							mAudioPlayer.getDurationHandler().postDelayed(
									new Runnable() {

										@Override
										public void run() {
											mSbPlayback.setProgress(currentPosition);
											// The label shows time left: finalPosition 30000 and
											// currentPosition 12000 give 18000, formatted by
											// milliSecondsToTimer.
											long timeRemaining = finalPosition
													- currentPosition;
											mTvDuration
													.setText(AlbusUtils
															.milliSecondsToTimer(timeRemaining));
										}
									}, 100);

						}

						@Override
						public void onAudioFinished(final int finalPosition) {
							mAudioPlayer.getDurationHandler().postDelayed(
									new Runnable() {

										@Override
										public void run() {
											mTvDuration
													.setText(AlbusAudioPlayer
															.getDurationFromAudioFile(
																	mContext,
																	mAttachPathHelper));
											mIbVoicePlayer
													.setImageResource(R.drawable.ic_play_dark);
											mSbPlayback.setProgress(0);
										}
									}, 100);
						}

						@Override
						public void onAudioPrepared(final int finalPosition) {
							// Once prepared, the button becomes a stop icon and the seek bar
							// maximum becomes finalPosition, so the progress values passed to
							// onAudioPlaying use the same scale.
							mAudioPlayer.getDurationHandler().postDelayed(
									new Runnable() {

										@Override
										public void run() {
											mIbVoicePlayer
													.setImageResource(R.drawable.ic_stop_dark);
											mSbPlayback.setMax(finalPosition);
										}
									}, 100);
						}
					});

			// getPlaying decides the toggle; a stopped player is given mAttachPathHelper as its
			// source again before each Play.
			if (mAudioPlayer.getPlaying()) {
				mAudioPlayer.Stop();
			} else {
				mAudioPlayer.setDataSouce(srcPath);
				mAudioPlayer.Play();
			}
			break;

		case R.id.photo:
			// PIC attachment
			Uri uri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
			// The Uri is null when the capture folder cannot be made, and then nothing is started.
			if (uri != null) {
				// getOutputMediaFileUri returns null when the capture folder cannot be made, in
				// which case no capture starts. The dialog stays open here; setAttachPhoto
				// dismisses it once a picture arrives.
				attachmentClickListener.onPhotoAttachmentClicked(uri);
			}
			break;

		// Video, music and file leave the dialog open; the matching setAttach method dismisses it
		// when the host passes the chosen item back.
		case R.id.video:
			// VIDEO attachment
			attachmentClickListener.onVideoAttachmentClicked();
			break;

		case R.id.music:
			attachmentClickListener.onMusicAttachmentClicked();
			break;

		case R.id.file:
			// File Attachment
			attachmentClickListener.onFileAttachmentClicked();
			break;

		// Fizzlink, contact and blitz close the dialog first, since no attachment preview follows
		// for them.
		case R.id.fizzlink:
			dismissDialog();
			attachmentClickListener.onFizzlinkAttachmentClicked();
			break;
		case R.id.contact:
			dismissDialog();
			attachmentClickListener.onContactPIN();
			break;

		case R.id.blitz:
			dismissDialog();
			attachmentClickListener.onSendBlitz();
			break;

		// Backspace only acts while the emoji panel, not the sticker panel, is open.
		case R.id.ib_delete_emo:
			if (mIsEmotPanelOpen)
				onBackSpaceClicked();
			break;
		// Both keyboard buttons reset the emoji header to tab 0, toggle the open panel closed,
		// focus the field and tell the host to raise the keyboard.
		case R.id.btn_to_keyboard1:
			mHeadAdapter.setHeaderActive(0);
			closePanelEmoticon();
			mEtMessage.requestFocus();
			emojiPanelComponentListener.onBtnKeyboardPressed(mEtMessage);
			mIsKeyoboardOpen = true;
			break;
		// A space key event goes to the active field, so it inserts at the cursor and replaces a
		// selection just like a typed space.
		case R.id.btn_space:
			final KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_SPACE,
					0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD
							| KeyEvent.FLAG_KEEP_TOUCH_MODE);
			if (mIsSecondEmoActive) {
				mEtMessage2.dispatchKeyEvent(event);
			} else {
				mEtMessage.dispatchKeyEvent(event);
			}
			break;
		case R.id.btn_to_keyboard2:
			mHeadAdapter.setHeaderActive(0);
			closePanelEmoticon();
			mEtMessage.requestFocus();
			emojiPanelComponentListener.onBtnKeyboardPressed(mEtMessage);
			mIsKeyoboardOpen = true;
			break;
		// The attach button has three roles: voice recorder in broadcast mode, close button while
		// a dialog or preview is flagged, and otherwise the opener of the attach menu.
		case R.id.ib_attach:
			if (mIsBroadcast) { // broadcast screen
				setAttachVoice();
			} else {
				// Close the attachment
				if (mIsDialogShown) {
					// With mIsDialogShown true, setAttachDialog toggles it off and hides the
					// strip, then the text is cleared and the host is told the attachment was
					// cancelled.
					setAttachDialog();
					mEtMessage.setText("");
					attachmentClickListener.onCancelAttachmentClicked();
				} else {
					// A new dialog is built on each opening; cancelling it (back or outside tap)
					// runs dismissDialog so mIsDialogShown is cleared.
					mDialog = new Dialog(mContext, R.style.ThemeDialogCustom);
					mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							dismissDialog();
						}
					});

					// Anchors the dialog to the bottom of the screen at full width with its own
					// enter and exit animation.
					Window window = mDialog.getWindow();
					window.setGravity(Gravity.BOTTOM);
					window.getAttributes().windowAnimations = R.style.DialogAnimationAttach;
					window.setLayout(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					mDialog.setContentView(R.layout.dialog_attach_panel);
					if (Utils.hasKitKat()) {
						getResources().getConfiguration()
								.setLayoutDirection(
										getResources().getConfiguration().locale);
					} else if (Utils.hasJellyBeanMR1()) {
						getResources()
								.getConfiguration()
								.setLayoutDirection(Locale.ENGLISH);
					}
					mLlAttach_photo = (LinearLayout) mDialog
							.findViewById(R.id.photo);
					mLlAttach_video = (LinearLayout) mDialog
							.findViewById(R.id.video);
					mLlAttach_music = (LinearLayout) mDialog
							.findViewById(R.id.music);
					mLlAttach_file = (LinearLayout) mDialog
							.findViewById(R.id.file);
					mLlAttach_contact = (LinearLayout) mDialog
							.findViewById(R.id.contact);
					mLlAttach_blitz = (LinearLayout) mDialog
							.findViewById(R.id.blitz);
					mLlAttach_fizzlink = (LinearLayout) mDialog
							.findViewById(R.id.fizzlink);

					// Options are trimmed by view mode after the views are found, so the listeners
					// below are still set on hidden rows.
					if (mViewMode == GROUP_VIEW) {
						TextView promoteFriend = (TextView) mDialog
								.findViewById(R.id.contact_text);
						promoteFriend.setText(mContext.getResources()
								.getString(R.string.promote_friend));
						mLlAttach_blitz.setVisibility(View.GONE);
					} else if (mViewMode == COMMENT_VIEW
							|| mViewMode == PROFILE_VIEW
							|| mViewMode == PROFILE_FRIEND_VIEW) {
						TextView promoteFriend = (TextView) mDialog
								.findViewById(R.id.contact_text);
						promoteFriend.setText(mContext.getResources()
								.getString(R.string.promote_friend));
						mLlAttach_file.setVisibility(View.GONE);
						mLlAttach_blitz.setVisibility(View.GONE);
						mLlAttach_video.setVisibility(View.GONE);
						mLlAttach_music.setVisibility(View.GONE);
					}

					// Register the listener to attachment.
					mLlAttach_photo.setOnClickListener(this);
					// The rows call back into this onClick, where their ids (photo, video, music
					// and so on) are handled.
					mLlAttach_video.setOnClickListener(this);
					mLlAttach_music.setOnClickListener(this);
					mLlAttach_file.setOnClickListener(this);
					mLlAttach_contact.setOnClickListener(this);
					mLlAttach_blitz.setOnClickListener(this);
					mLlAttach_fizzlink.setOnClickListener(this);

					// Show dialog
					showDialog();
				}
			}
			break;

		// Every cancel button in the preview strip goes through closeAttachAndEmoPanel, which also
		// stops a playing video and closes an open panel.
		case R.id.ib_cancel_video:
		case R.id.ib_cancel_file:
		case R.id.ib_cancel_photo:
		case R.id.ib_cancel_sticker:
		case R.id.ib_cancel_quote:
		case R.id.ib_cancel_voice:
			closeAttachAndEmoPanel();
			break;

		// Tapping the field tells the host it is active and drops any open panel at once so the
		// keyboard can take its place.
		case R.id.et_text_msg:
			emojiPanelComponentListener.onEditTextFocusChanged();
			closeEmoIfKeyboardOpen();
			break;

		// Both emoji buttons share one handler; it switches between emoji and sticker panels
		// rather than opening and closing, as traced in showHideEmoPanelOnClick.
		case R.id.ib_emoji:
		case R.id.ib_emoji_2:
			showHideEmoPanelOnClick();
			break;

		case R.id.ib_send_msg:

			// mIsVoiceOn means blank text in a normal bar, so the send button opens the voice
			// dialog instead.
			if (mIsVoiceOn) { // do voice recording
				setAttachVoice();
			} else {
				emojiPanelComponentListener.onBtnSendPressed(mEtMessage
						.getText().toString());
				// The text is passed untrimmed; clearing the field afterwards runs
				// afterTextChanged, which resets the button and sends typing-done.
				mEtMessage.setText("");
				Log.d(TAG, "is voice on (ibSend):" + mIsVoiceOn);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Focuses mEtMessage and returns it so the caller can raise the keyboard on it.
	 */
	public EditText setFocusOnEdittext() {
		mEtMessage.requestFocus();
		return mEtMessage;
	}

	/**
	 * showHideEmotPanel toggles, so this closes a panel that is open but would slide one up if
	 * none is.
	 */
	public void closePanelEmoticon() {
		if (mIsAlreadyTrySticker)
			mLlStickerNotif.setVisibility(View.GONE);
		showHideEmotPanel();
	}

	/**
	 * Routes the given button to showHideEmotPanel and makes the given edit text the main field.
	 * The focus, text and back-key listeners set in the constructor stay on the old field, so the
	 * new one gets only the click listener added here.
	 */
	public void setEmoticonFromButton(ImageButton emoji_button,
			EditText editText) {
		emoji_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "on button emo click - update status");
				showHideEmotPanel();
			}
		});

		mEtMessage = (ChatEditText) editText;
		editText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeEmoIfKeyboardOpen();
			}
		});
	}

	/**
	 * For a field the host watches itself: focus gain hides the emoji panel without animation, but
	 * unlike the built-in focus listener it leaves the sticker flag and the emoji icon as they
	 * are.
	 */
	public void customEdittextFocusChange(boolean hasFocus) {
		if (hasFocus) {
			mIsKeyoboardOpen = true;
			if (mIsEmotPanelOpen) {
				mRlPanelEmoji.setVisibility(View.GONE);
				mIsEmotPanelOpen = false;
			}
			Log.d(TAG, "if - iskeyboardopen=" + mIsKeyoboardOpen
					+ " isemoopen=" + mIsEmotPanelOpen);

		} else {
			mIsKeyoboardOpen = false;
			Log.d(TAG, "else - iskeyboardopen=" + mIsKeyoboardOpen
					+ " isemoopen=" + mIsEmotPanelOpen);
		}
	}

	/**
	 * Public entry to closeEmoIfKeyboardOpen.
	 */
	public void closeEmo() {
		closeEmoIfKeyboardOpen();
	}

	/**
	 * Hides either panel without animation and then sets the keyboard flag even when no panel was
	 * open, on the assumption that the caller is bringing the keyboard up.
	 */
	private void closeEmoIfKeyboardOpen() {
		if (mIsEmotPanelOpen || mIsStickerPanelOpen) {
			mRlPanelEmoji.setVisibility(View.GONE);
			mIsEmotPanelOpen = false;
			mIsStickerPanelOpen = false;
			mIbEmoji.setImageResource(R.drawable.ic_emot_dark);
		}

		mIsKeyoboardOpen = true;
	}

	/**
	 * Needed before setSticker runs, since the sticker pager adapter is built with this manager.
	 */
	public void setFragmentManager(FragmentManager fm) {
		this.mFm = fm;
	}

	/**
	 * Rebuilds the sticker pager from mListStickerPackages each time the sticker panel is shown,
	 * then loads each package's tab icon by package id into the tab at the same index.
	 */
	private void setSticker() {
		mLlStickerCS.setVisibility(View.GONE);
		StickerPagerAdapter mStickerPagerAdapter = new StickerPagerAdapter(mFm,
				mContext, mListStickerPackages, attachmentClickListener, mStickerLoader);
		mVpStickerPager.setAdapter(mStickerPagerAdapter);
		mVpStickerPager
				.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});

		// ViewPager treats a limit below 1 as 1, so one page on each side is still kept.
		mVpStickerPager.setOffscreenPageLimit(0);
		mTbLStickerHeader.setupWithViewPager(mVpStickerPager);

		for (int i = 0; i < mListStickerPackages.size(); i++) {
			StickerMessageObject stikerMsgObj = mListStickerPackages.get(i);
			String stikerId = stikerMsgObj.stickerPackageId;
			Log.d(TAG, "stickerId:" + stikerId);
			mImageLoader.loadImage(stikerId, mTbLStickerHeader, i, false, true);
		}
	}

	/**
	 * Emoji button handler. Traced from closed: first tap opens the emoji panel; second tap, emoji
	 * open, switches to stickers; third tap, stickers open, switches back to emoji. In broadcast
	 * or profile-edit mode the second tap closes the panel instead, since stickers are not offered
	 * there.
	 */
	private void showHideEmoPanelOnClick() {
		mHeadAdapter.setHeaderActive(0);
		// The emoji lists are read on the first opening only and reused afterwards.
		if (mFirstOpen) {
			readEmoticons();
			mFirstOpen = false;
		}

		if (!mIsSecondEmoActive) {
			// Switches emoji to stickers without animation; the panel stays up and
			// changeBtnEmotImg swaps the flags.
			if (!mIsEditProfileStatus && !mIsBroadcast
					&& !mIsStickerPanelOpen && mIsEmotPanelOpen) {
				showSticker();
			} else if (mIsStickerPanelOpen && !mIsEmotPanelOpen) {
				mTbLEmojiHeader.setVisibility(View.VISIBLE);
				mVpEmojiPager.setVisibility(View.VISIBLE);
				mIbDeleteEmoji.setVisibility(View.VISIBLE);
				mTbLStickerHeader.setVisibility(View.GONE);
				mVpStickerPager.setVisibility(View.GONE);
				setEmoticon();
				changeBtnEmotImg();
			} else {
				// Covers a closed panel and, in broadcast or profile-edit mode, an open emoji
				// panel; showHideEmotPanel opens in the first case and closes in the second.
				mTbLEmojiHeader.setVisibility(View.VISIBLE);
				mVpEmojiPager.setVisibility(View.VISIBLE);
				mIbDeleteEmoji.setVisibility(View.VISIBLE);
				mTbLStickerHeader.setVisibility(View.GONE);
				mVpStickerPager.setVisibility(View.GONE);
				setEmoticon();
				showHideEmotPanel();
			}

			// The sticker notice appears on the first emoji-button tap once the view exists and is
			// hidden on every later tap.
			if (mLlStickerNotif != null) {
				if (!mIsAlreadyTrySticker) {
					mLlStickerNotif.setVisibility(View.VISIBLE);
					mIsAlreadyTrySticker = true;
				} else {
					mLlStickerNotif.setVisibility(View.GONE);
				}
			}
		} else {
			// With the second field active only emoji are offered, so each tap opens or closes the
			// emoji panel.
			mTbLEmojiHeader.setVisibility(View.VISIBLE);
			mVpEmojiPager.setVisibility(View.VISIBLE);
			mIbDeleteEmoji.setVisibility(View.VISIBLE);
			mTbLStickerHeader.setVisibility(View.GONE);
			mVpStickerPager.setVisibility(View.GONE);
			setEmoticon();
			showHideEmotPanel();
		}
	}

	/**
	 * Shows the sticker views, rebuilds the pager, then flips the flags so the sticker state is
	 * recorded.
	 */
	public void showSticker() {

		mTbLStickerHeader.setVisibility(View.VISIBLE);
		mVpStickerPager.setVisibility(View.VISIBLE);
		mTbLEmojiHeader.setVisibility(View.GONE);
		mVpEmojiPager.setVisibility(View.GONE);
		mIbDeleteEmoji.setVisibility(View.GONE);

		// setting sticker up
		setSticker();
		changeBtnEmotImg();
	}

	/**
	 * Slides the whole bar up from the panel height to 0 when both panel flags are false,
	 * otherwise down by the panel height. The open branch always reaches changeBtnEmotImg with the
	 * emoji flag false, so opening always lands in the emoji state.
	 */
	private void showHideEmotPanel() {

		if (!mIsEmotPanelOpen && !mIsStickerPanelOpen) {

			TranslateAnimation slide_up = new TranslateAnimation(0, 0,
					mPanelEmotHeight, 0);
			slide_up.setDuration(300);

			slide_up.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					/* Animating the chat. */
					emojiPanelAnimation.onPanelUp(mEtMessage);

					// The drawing cache is on only during the slide and turned off in
					// onAnimationEnd.
					mRlPanelEmoji.setDrawingCacheEnabled(true);
					Log.d(TAG, "is keyboard open=" + mIsKeyoboardOpen);

					// Wait for the keyboard to close before showing the panel.
					if (mIsKeyoboardOpen) {
						// When the keyboard was up, the panel appears 400 ms later so the keyboard
						// can close first; otherwise it is shown at once.
						mIsKeyoboardOpen = false;

						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								mRlPanelEmoji.setVisibility(View.VISIBLE);
							}
						}, 400);
					} else {
						mRlPanelEmoji.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Clears the finished animation from the container at its resting position.
					mLlContainerBottomBar.clearAnimation();
					emojiPanelAnimation.onPanelUpFinished(mEtMessage);
					mRlPanelEmoji.setDrawingCacheEnabled(false);
				}
			});

			mLlContainerBottomBar.startAnimation(slide_up);

			changeBtnEmotImg();
		} else {
			// Closing uses the decelerating interpolator; the panel is hidden only when the slide
			// ends, so it stays visible while moving.
			TranslateAnimation slide_down = new TranslateAnimation(0, 0, 0,
					mPanelEmotHeight);
			slide_down.setDuration(300);
			slide_down.setInterpolator(mInterpolatorDown);

			// panel move down
			slide_down.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					emojiPanelAnimation.onPanelDown();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mLlContainerBottomBar.clearAnimation();
					mRlPanelEmoji.setVisibility(View.GONE);
				}
			});

			mLlContainerBottomBar.startAnimation(slide_down);

			mIbEmoji.setImageResource(R.drawable.ic_emot_dark);
			// Flags are cleared at once, before the slide ends, so code running during the
			// animation already sees the panel as closed.
			mIsEmotPanelOpen = false;
			mIsStickerPanelOpen = false;

			// Returns the attachment preview to full layout now that no panel is flagged open.
			onKeyboardEmoShowState(false);
		}
	}

	/**
	 * Swaps the panel flags: an open emoji panel becomes the sticker state, anything else becomes
	 * the emoji state. It reports the new state through onBtnStickerActive, and in the sticker
	 * state it hides the space/keyboard footer and the delete key.
	 */
	private void changeBtnEmotImg() {
		if (mIsEmotPanelOpen) {
			onKeyboardEmoShowState(false);

			// Reset the active header to the first tab.
			mHeadAdapter.setHeaderActive(0);

			// onKeyboardEmoShowState is called before the flags change, so it still sees a panel
			// flagged open and leaves previews compact.
			mIbEmoji.setImageResource(R.drawable.ic_emot_dark);
			mIsEmotPanelOpen = false;
			mIsStickerPanelOpen = true;

			// Toggle button.
			emojiPanelComponentListener.onBtnStickerActive(mIbEmoji, true);

			mLlEmojiFooter.setVisibility(View.GONE);
			mIbDeleteEmoji.setVisibility(View.GONE);
		} else {
			onKeyboardEmoShowState(true);

			mIsEmotPanelOpen = true;
			mIsStickerPanelOpen = false;

			// Toggle button.
			emojiPanelComponentListener.onBtnStickerActive(mIbEmoji, false);

			mIbDeleteEmoji.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Measures the panel once at the first global layout, while it is still visible from the
	 * layout file, then hides it. The listener removes itself, using the renamed method on API 16
	 * and later.
	 */
	private void setEmoticonPanelHeight() {
		mRlRoot.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						if (Build.VERSION.SDK_INT >= 16) {
							mRlRoot.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						} else {
							mRlRoot.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}
						mPanelEmotHeight = mRlPanelEmoji.getHeight();
						mRlPanelEmoji.setVisibility(View.GONE);
						Log.d(TAG, "height = " + mPanelEmotHeight);
					}
				});
	}

	// Create emoji panel
	private void readEmoticons() {
		// The order of mListEmo sets the page index: 0 text emoticons, 1 smile, 2 tools, 3 nature,
		// 4 city, 5 symbol. keyClickedIndex and header_emoticon follow this same order.
		mEmoticons = BottomBarUtil.getEmoticon(mContext);
		mEmojiCity = BottomBarUtil.getEmoticonCity(mContext);
		mEmojiNature = BottomBarUtil.getEmoticonNature(mContext);
		mEmojiSmile = BottomBarUtil.getEmoticonSmile(mContext);
		mEmojiSymbol = BottomBarUtil.getEmoticonSymbol(mContext);
		mEmojiTool = BottomBarUtil.getEmoticonTools(mContext);

		mListEmo = new ArrayList<List<Integer>>();
		mListEmo.add(mEmoticons);
		mListEmo.add(mEmojiSmile);
		mListEmo.add(mEmojiTool);
		mListEmo.add(mEmojiNature);
		mListEmo.add(mEmojiCity);
		mListEmo.add(mEmojiSymbol);
	}

	// set Emoticons
	private void setEmoticon() {
		// Builds a new emoji pager adapter each time the emoji state is shown and links the tabs
		// to it, so tab count equals the pager's page count.
		mLlStickerCS.setVisibility(View.GONE);
		EmoticonsPagerAdapter mEmoticonPagerAdapter = new EmoticonsPagerAdapter(
				mContext, mListEmo, this);
		mVpEmojiPager.setAdapter(mEmoticonPagerAdapter);
		mTbLEmojiHeader.setupWithViewPager(mVpEmojiPager);
		mVpEmojiPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
			}
		});

		for (int i = 0; i < mTbLEmojiHeader.getTabCount(); i++) {
			// getIdentifier returns 0 for a name with no drawable.
			int resourceId = mContext.getResources().getIdentifier(
					header_emoticon[i], "drawable", mContext.getPackageName());
			mTbLEmojiHeader.getTabAt(i).setIcon(resourceId);
		}
	}

	/**
	 * Sends one delete key event to the active field, which removes the character, or the selected
	 * text, before the cursor.
	 */
	private void onBackSpaceClicked() {
		KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0,
				0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
		if (mIsSecondEmoActive) {
			mEtMessage2.dispatchKeyEvent(event);
		} else {
			mEtMessage.dispatchKeyEvent(event);
		}
	}

	@Override
	public void keyClickedIndex(int i, int position) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		Resources resources = getResources();
		switch (position) {
		// Page 0 uses the text code from mEmoticonsText; pages 1 to 5 decode the byte arrays as
		// UTF-8. A null drawable id stops the method before anything is inserted.
		case 0:
			if (mEmoticons.get(i) == null) {
				return;
			}
			builder.append(mEmoticonsText[i] + " ");
			mDrawable = resources.getDrawable(mEmoticons.get(i));
			break;
		case 1:
			if (mEmojiSmile.get(i) == null) {
				return;
			}
			try {
				// UTF-8 is a charset every Java platform must support, so this catch is not
				// reached in practice.
				builder.append(new String(emojiSmile[i], "UTF-8") + " ");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			mDrawable = resources.getDrawable(mEmojiSmile.get(i));
			break;
		case 2:
			if (mEmojiTool.get(i) == null) {
				return;
			}
			try {
				builder.append(new String(emojiTools[i], "UTF-8") + " ");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			mDrawable = resources.getDrawable(mEmojiTool.get(i));
			break;
		case 3:
			if (mEmojiNature.get(i) == null) {
				return;
			}
			try {
				builder.append(new String(emojiNature[i], "UTF-8") + " ");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			mDrawable = resources.getDrawable(mEmojiNature.get(i));
			break;
		case 4:
			if (mEmojiCity.get(i) == null) {
				return;
			}
			try {
				builder.append(new String(emojiCity[i], "UTF-8") + " ");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			mDrawable = resources.getDrawable(mEmojiCity.get(i));
			break;
		case 5:
			if (mEmojiSymbol.get(i) == null) {
				return;
			}
			try {
				builder.append(new String(emojiSymbol[i], "UTF-8") + " ");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			mDrawable = resources.getDrawable(mEmojiSymbol.get(i));
			break;
		default:
			break;
		}

		// Bounds run from (4, 4) to half the drawable's minimum size: a 64 by 64 drawable gets
		// right and bottom at 32, so it draws 28 pixels wide.
		mDrawable.setBounds(4, 4, mDrawable.getMinimumWidth() / 2,
				mDrawable.getMinimumHeight() / 2);
		// The span stops one character short of the end, leaving the trailing space as plain text:
		// ":)" plus a space has length 3, so the span covers 0 to 2.
		builder.setSpan(new ImageSpan(mDrawable), 0, builder.length() - 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		if (mIsSecondEmoActive) {
			// Remove the selected text before inserting the emoticon.
			if (mEtMessage2.getSelectionStart() != mEtMessage2.getSelectionEnd()) {
				// The text outside the selection is rebuilt through SmiledText.getSmiledText and
				// the cursor placed at the old selection start, so the insert below lands where
				// the selection was.
				int start = mEtMessage2.getSelectionStart();
				int end = mEtMessage2.getSelectionEnd();
				String text = mEtMessage2.getText().toString();
				mEtMessage2.setText(SmiledText.getSmiledText(mContext,
						text.substring(0, start) + text.substring(end),
						mEtMessage2));
				mEtMessage2.setSelection(start);
			}
			// Inserting into the editable keeps the spans already in the field and fires the text
			// watcher.
			mEtMessage2.getEditableText().insert(
					mEtMessage2.getSelectionStart(), builder);
		} else {
			if (mEtMessage.getSelectionStart() != mEtMessage.getSelectionEnd()) {
				int start = mEtMessage.getSelectionStart();
				int end = mEtMessage.getSelectionEnd();
				String text = mEtMessage.getText().toString();
				mEtMessage.setText(SmiledText.getSmiledText(mContext,
						text.substring(0, start) + text.substring(end),
						mEtMessage));
				mEtMessage.setSelection(start);
			}
			// Same steps for the main field.
			mEtMessage.getEditableText().insert(
					mEtMessage.getSelectionStart(), builder);
		}
	}

	/**
	 * Selecting an emoji header jumps the pager to that category page.
	 */
	@Override
	public void headClickedIndex(int i) {
		mVpEmojiPager.setCurrentItem(i);
	}

	/**
	 * Needed before the emoji panel is first toggled, since the slide callbacks use it without a
	 * null check.
	 */
	public void setOnEmojiPanelAnimation(
			onPanelEmojiAnimation emojiPanelAnimation) {
		this.emojiPanelAnimation = emojiPanelAnimation;
	}

	/**
	 * Needed before the text field can gain focus or any panel button is tapped.
	 */
	public void setOnEmojiPanelComponentListener(
			onEmojiPanelComponentListener emojiPanelComponentListener) {
		this.emojiPanelComponentListener = emojiPanelComponentListener;
	}

	/**
	 * Showing switches an open sticker panel back to emoji and hides the attach button to widen
	 * the field. Hiding clears every preview container, resets the type to 1 and the path to "",
	 * restores the attach button, and tells the listener the attachment was cancelled.
	 */
	private void showAttachLayout(boolean show) {
		if (show) {
			mLlAttachPanel.setVisibility(View.VISIBLE);
			if (mIsStickerPanelOpen) {
				mTbLEmojiHeader.setVisibility(View.VISIBLE);
				mVpEmojiPager.setVisibility(View.VISIBLE);
				mIbDeleteEmoji.setVisibility(View.VISIBLE);
				mTbLStickerHeader.setVisibility(View.GONE);
				mVpStickerPager.setVisibility(View.GONE);
				setEmoticon();
				changeBtnEmotImg();
			}
			setNewLayout(true);
		} else {
			mLlAttachPanel.setVisibility(View.GONE);
			mLlQuoteAttach.setVisibility(View.GONE);
			mLlFileAttach.setVisibility(View.GONE);
			mRlPhotoAttach.setVisibility(View.GONE);
			mRlStickerAttach.setVisibility(View.GONE);
			mRlVideoAttach.setVisibility(View.GONE);
			mCurrentTypeHelper = 1;
			mAttachPathHelper = "";
			setNewLayout(false);
			if (attachmentClickListener != null) {
				attachmentClickListener.onCancelAttachmentClicked();
			}
		}
	}

	/**
	 * Toggles mIsDialogShown and shows or hides the strip to match, then enables send only when
	 * the field has text, any character counting. Callers that attach media set the send button
	 * again afterwards.
	 */
	private void setAttachDialog() {
		if (mIsDialogShown) {
			Log.d(TAG, "dialog show");
			mIsDialogShown = false;
			showAttachLayout(false);
		} else {
			Log.d(TAG, "dialog not show");
			mIsDialogShown = true;
			showAttachLayout(true);
		}

		if (!mEtMessage.getText().toString().isEmpty()) {
			mIbSend.setImageResource(R.drawable.ic_send_on);
			mIbSend.setEnabled(true);
		} else {
			mIbSend.setImageResource(R.drawable.ic_send_off);
			mIbSend.setEnabled(false);
		}
	}

	/**
	 * Does nothing unless the flag is set and a dialog exists; otherwise it dismisses mDialog,
	 * which may already be closed, and clears the flag.
	 */
	private void dismissDialog() {
		if (mIsDialogShown && mDialog != null) {
			mDialog.dismiss();
			mIsDialogShown = false;
		}
	}

	/**
	 * mDialog must already be built; this only shows it and raises the flag.
	 */
	private void showDialog() {
		mDialog.show();
		mIsDialogShown = true;
	}

	/**
	 * True when the attachment strip is visible.
	 */
	public boolean isAttachOpened() {
		return mLlAttachPanel.getVisibility() == View.VISIBLE;
	}

	/**
	 * Stops a playing preview video, closes an open panel and a shown dialog or preview, and hides
	 * the strip in broadcast mode. Returns true only when neither a panel nor the dialog flag was
	 * open, so a caller such as a back handler can tell whether anything was closed.
	 */
	public boolean closeAttachAndEmoPanel() {
		isVideoPlay();
		boolean panelOpened = true;
		if (mIsEmotPanelOpen || mIsStickerPanelOpen) {
			Log.d(TAG, "closeAttachAndEmoPanel : emo and sticker open<"
					+ mIsEmotPanelOpen + "," + mIsStickerPanelOpen + ">");
			closePanelEmoticon();
			panelOpened = false;
		}
		// Toggling the flag off hides the strip and resets the attachment, then textChanges(true)
		// sets the send button from the text alone.
		if (mIsDialogShown) {
			Log.d(TAG, "closeAttachAndEmoPanel : dialog open");
			setAttachDialog();
			panelOpened = false;
			textChanges(true);
		}
		if (mIsBroadcast) {
			Log.d(TAG, "closeAttachAndEmoPanel : broadcast");
			showAttachLayout(false);
		}
		if (panelOpened) {
			Log.d(TAG, "closeAttachAndEmoPanel : else(other)");
		}
		return panelOpened;
	}

	/**
	 * Shows a picked photo. A previous attachment is closed first, the dialog is dismissed and the
	 * preview turned on; a resolved path containing ":" is treated as not found, so the user gets
	 * a toast and the attachment is closed again.
	 */
	@SuppressWarnings("deprecation")
	public void setAttachPhoto(Uri uriPic) {
		if (mCurrentTypeHelper != 1) {
			closeAttachAndEmoPanel();
		}
		mCurrentTypeHelper = 2;
		String picPath = MediaFilePath.getPath((Activity) mContext, uriPic);
		mAttachPathHelper = picPath;
		dismissDialog();
		setAttachDialog();

		if (picPath.contains(":")) {
			String message = mContext.getResources().getString(
					R.string.file_not_found_by_fileman);
			AlbusUtils.setToastView(mContext, message);
			closeAttachAndEmoPanel();
		} else {
			mIbSend.setImageResource(R.drawable.ic_send_on);
			mIbSend.setEnabled(true);
			mIsVoiceOn = false;
			mRlPhotoAttach.setVisibility(View.VISIBLE);

			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// Thumbnails are loaded at half the longer screen side: a 1080 by 1920 display asks
			// for 960.
			int requiredsize = (display.getWidth() < display.getHeight() ? display
					.getHeight() : display.getWidth()) / 2;
			mIvAttachedImage.setImageBitmap(null);
			// The image is cleared first so no old picture shows while the scaled bitmap loads in
			// the background.
			new AsyncLoadScaledBitmap(mContext, mIvAttachedImage, requiredsize)
					.execute(new Uri[] { uriPic });
		}
	}

	/**
	 * Shows a quoted message with the sender's name and the text wrapped in double quotes; a quote
	 * has no file path, so the send button keeps whatever state setAttachDialog gave it from the
	 * current text.
	 */
	public void setQuote(String quoteText, String sender) {
		if (mCurrentTypeHelper != 1) {
			closeAttachAndEmoPanel();
		}
		mCurrentTypeHelper = 7;
		dismissDialog();
		setAttachDialog();
		mLlQuoteAttach.setVisibility(View.VISIBLE);
		mTvQuoteName.setText(SmiledText.getSmiledText(mContext, sender,
				mTvQuoteName));
		mTvQuote.setText(SmiledText.getSmiledText(mContext, "\"" + quoteText
				+ "\"", mTvQuote));
		CFLinkify.addLinks(mTvQuote, CFLinkify.NIC | 7 | CFLinkify.USERNAME_AT);
		// Quotes longer than six lines are cut to six and made scrollable from the top; shorter
		// ones drop any scrolling set earlier.
		mTvQuote.setOnLayoutListener(new CustomTextView.OnLayoutListener() {

			@Override
			public void onLayouted(TextView view) {
				// Limit the quote to six scrollable lines.
				if (view.getLineCount() > 6) {
					view.setMaxLines(6);
					view.setMovementMethod(new ScrollingMovementMethod());
					view.scrollTo(0, 0);
				} else if (view.getMovementMethod() != null) {
					view.setMovementMethod(null);
				}
			}
		});
	}

	/**
	 * Shows a sticker picked from the panel. The flag is cleared first so setAttachDialog always
	 * turns the preview on, and the keyboard state is restored at the end so typing can continue.
	 */
	public void setStickerAttachPanel(String jsondata) {
		if (mCurrentTypeHelper != 1) {
			closeAttachAndEmoPanel();
		}
		Log.d(TAG, "isEmot:" + mIsEmotPanelOpen + " isSticker:"
				+ mIsStickerPanelOpen);
		Log.d(TAG, "typeHelper:" + mCurrentTypeHelper);
		mIsDialogShown = false;
		mCurrentTypeHelper = 9;
		setAttachDialog();

		String stickerId = "";
		// A missing height or width throws after stickerId is read, so the id is kept; a missing
		// id leaves it "" and the placeholder image is loaded.
		try {
			JSONObject object = new JSONObject(jsondata);
			stickerId = object.getString("stickerId");
			object.getInt("stickerHeight");
			object.getInt("stickerWidth");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "sticker id: " + stickerId);

		mIbSend.setImageResource(R.drawable.ic_send_on);
		mIbSend.setEnabled(true);
		mIsVoiceOn = false;
		mRlStickerAttach.setVisibility(View.VISIBLE);
		mIvAttachedSticker.setVisibility(View.VISIBLE);

		// Only ids starting with "tirta_" or "agni_" load their own image; any other id shows the
		// "df_nostickers" image.
		if (!stickerId.startsWith("tirta_") && !stickerId.startsWith("agni_")) {
			if (mStickerResourceLoader != null) {
				mStickerResourceLoader.loadImage("df_nostickers",
						mIvAttachedSticker, true);
			}
		} else if (mStickerResourceLoader != null) {
			mStickerResourceLoader.loadImage(stickerId, mIvAttachedSticker,
					true);
		}

		setEditTextRequestFocus();
		emojiPanelComponentListener.onEditTextFocusChanged();
		closeEmoIfKeyboardOpen();
	}

	/**
	 * Animated variant. Unlike the one-argument overload it does not close an earlier attachment
	 * first or move focus back to the field.
	 */
	public void setStickerAttachPanel(StickerAnimLoader stickerLoader,
			String jsondata) {
		Log.d(TAG, "isEmot:" + mIsEmotPanelOpen + " isSticker:"
				+ mIsStickerPanelOpen);
		Log.d(TAG, "typeHelper:" + mCurrentTypeHelper);
		mIsDialogShown = false;
		mCurrentTypeHelper = 9;
		setAttachDialog();

		String stickerId = "";
		int width = 0;
		int height = 0;
		try {
			JSONObject object = new JSONObject(jsondata);
			stickerId = object.getString("stickerId");
			height = object.getInt("stickerHeight");
			width = object.getInt("stickerWidth");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "sticker id: " + stickerId);

		mIbSend.setImageResource(R.drawable.ic_send_on);
		mIbSend.setEnabled(true);
		mIsVoiceOn = false;
		mRlStickerAttach.setVisibility(View.VISIBLE);
		mIvAttachedSticker.setVisibility(View.VISIBLE);

		// width and height stay 0 when the JSON lacks them; a NumberFormatException from the
		// loader retries with 0 by 0.
		try {
			stickerLoader.loadAnimation(stickerId + ":", mIvAttachedSticker,
					false, width, height);
		} catch (NumberFormatException e) {
			stickerLoader.loadAnimation(stickerId + ":", mIvAttachedSticker,
					false, 0, 0);
		}
	}

	/**
	 * Longer videos go to the host's large-file dialog with kind 3; shorter ones are previewed
	 * like a file, with mCurrentTypeHelper set to 4.
	 */
	public void setAttachVideo(Uri videoUri) {
		if (mCurrentTypeHelper != 1) {
			closeAttachAndEmoPanel();
		}
		String filePath = MediaFilePath.getPath((Activity) mContext, videoUri);
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(filePath);
		String time = retriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

		// Videos longer than two minutes are diverted.
		if (time != null && Integer.parseInt(time) / 1000 > 120) {
			// Duration is read in milliseconds and divided to whole seconds: 150000 gives 150,
			// over 120, so it is diverted; 120999 gives 120 and is attached.
			if (mContext instanceof ChatGroupConvActivity) {
				((ChatGroupConvActivity) mContext).showLargeFileDivertionDialog(
						3, filePath);
			} else if (mContext instanceof CommentActivity) {
				((CommentActivity) mContext).showLargeFileDivertionDialog(3,
						filePath);
			} else if (mContext instanceof ProfileActivity) {
				((ProfileActivity) mContext).showLargeFileDivertionDialog(3,
						filePath);
			} else if (mContext instanceof ProfileFriendActivity) {
				((ProfileFriendActivity) mContext)
						.showLargeFileDivertionDialog(3, filePath);
			}
			dismissDialog();
			try { retriever.release(); } catch (IOException e) { }
		} else {
			try { retriever.release(); } catch (IOException e) { }
			File file = new File(filePath);
			// The retriever is released before the preview is built; a second retriever below
			// reads the thumbnail frame.
			mCurrentTypeHelper = 4;
			dismissDialog();
			setAttachDialog();

			// As with photos, a path containing ":" counts as not found and closes the attachment
			// again.
			if (filePath.contains(":")) {
				String message = mContext.getResources().getString(
						R.string.file_not_found_by_fileman);
				AlbusUtils.setToastView(mContext, message);
				closeAttachAndEmoPanel();
			} else {
				mIbSend.setImageResource(R.drawable.ic_send_on);
				mIbSend.setEnabled(true);
				mIsVoiceOn = false;
				mLlFileAttach.setVisibility(View.VISIBLE);

				// File type 6 gets a frame of the video as thumbnail; any other type gets the icon
				// from getIconFileThumb.
				int type = Utils.getFileTypeFromPath(filePath);
				switch (type) {
				case 6:
					MediaMetadataRetriever frameRetriever = new MediaMetadataRetriever();
					frameRetriever.setDataSource(filePath);
					Bitmap frame = frameRetriever.getFrameAtTime();
					try { frameRetriever.release(); } catch (IOException e) { }
					mIvFileAttachedImage.setImageBitmap(null);
					mIvFileAttachedImage
							.setScaleType(ImageView.ScaleType.CENTER_CROP);
					mIvFileAttachedImage.setImageBitmap(frame);
					break;
				default:
					mIvFileAttachedImage.setImageBitmap(null);
					mIvFileAttachedImage
							.setScaleType(ImageView.ScaleType.FIT_CENTER);
					mIvFileAttachedImage.setImageResource(AlbusUtils
							.getIconFileThumb(filePath));
					break;
				}
				mTvFileName.setText(file.getName());
				mTvFileSize.setText(Utils.getFileSize(file.length()));
			}
		}
	}

	/**
	 * Previews a chosen music item in the video view with a media controller and starts playback
	 * at once; a Uri path containing ".mp4" shows the not-found toast and closes the attachment
	 * instead.
	 */
	public void setAttachMusic(Uri videoUri) {
		if (mCurrentTypeHelper != 1) {
			closeAttachAndEmoPanel();
		}
		mCurrentTypeHelper = 8;
		mAttachPathHelper = MediaFilePath.getPath((Activity) mContext, videoUri);
		dismissDialog();
		setAttachDialog();

		if (videoUri.getPath().contains(".mp4")) {
			String message = mContext.getResources().getString(
					R.string.file_not_found_by_fileman);
			AlbusUtils.setToastView(mContext, message);
			closeAttachAndEmoPanel();
		} else {
			mIbSend.setImageResource(R.drawable.ic_send_on);
			mIbSend.setEnabled(true);
			mIsVoiceOn = false;
			mRlVideoAttach.setVisibility(View.VISIBLE);

			MediaController mediacontroller = new MediaController(mContext);
			mediacontroller.setAnchorView(mVvAttachVideo);
			mVvAttachVideo.setMediaController(mediacontroller);
			mVvAttachVideo.setVideoURI(videoUri);
			mVvAttachVideo.requestFocus();
			mVvAttachVideo.start();
		}
	}

	/**
	 * Stops and hides the preview video only while it is playing; a paused video is left visible.
	 */
	private void isVideoPlay() {
		if (mVvAttachVideo.isPlaying()) {
			mVvAttachVideo.stopPlayback();
			mVvAttachVideo.setVisibility(View.GONE);
		}
	}

	/**
	 * Files for which fileSizeExceedCheck returns false go to the host's large-file dialog with
	 * kind 4 and are not attached; others are previewed with a thumbnail, name and size.
	 */
	public void setAttachFile(String filePath) {
		if (mCurrentTypeHelper != 1) {
			closeAttachAndEmoPanel();
		}
		File file = new File(filePath);

		if (!AlbusUtils.fileSizeExceedCheck(filePath, 153600L)) {
			if (mContext instanceof ChatGroupConvActivity) {
				((ChatGroupConvActivity) mContext).showLargeFileDivertionDialog(
						4, filePath);
			} else if (mContext instanceof CommentActivity) {
				((CommentActivity) mContext).showLargeFileDivertionDialog(4,
						filePath);
			} else if (mContext instanceof ProfileActivity) {
				((ProfileActivity) mContext).showLargeFileDivertionDialog(4,
						filePath);
			} else if (mContext instanceof ProfileFriendActivity) {
				((ProfileFriendActivity) mContext)
						.showLargeFileDivertionDialog(4, filePath);
			}
			dismissDialog();
		} else {
			mCurrentTypeHelper = 4;
			dismissDialog();
			setAttachDialog();

			if (filePath.contains(":")) {
				String message = mContext.getResources().getString(
						R.string.file_not_found_by_fileman);
				AlbusUtils.setToastView(mContext, message);
				closeAttachAndEmoPanel();
			} else {
				mIbSend.setImageResource(R.drawable.ic_send_on);
				mIbSend.setEnabled(true);
				mIsVoiceOn = false;
				mLlFileAttach.setVisibility(View.VISIBLE);

				int type = Utils.getFileTypeFromPath(filePath);
				switch (type) {
				case 1:
					String uriPath;
					if (filePath.contains("file://")) {
						uriPath = filePath;
					} else {
						uriPath = "file://" + filePath;
					}
					Uri uriPic = Uri.parse(uriPath);
					mIvFileAttachedImage.setImageBitmap(null);
					mIvFileAttachedImage
							.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// Image thumbnails are scaled for a 40 dp target.
					float size = AlbusUtils.pxFromDp(mContext, 40);
					new AsyncLoadScaledBitmap(mContext, mIvFileAttachedImage,
							(int) size).execute(new Uri[] { uriPic });
					break;
				case 6:
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					retriever.setDataSource(filePath);
					Bitmap frame = retriever.getFrameAtTime();
					try { retriever.release(); } catch (IOException e) { }
					mIvFileAttachedImage.setImageBitmap(null);
					mIvFileAttachedImage
							.setScaleType(ImageView.ScaleType.CENTER_CROP);
					mIvFileAttachedImage.setImageBitmap(frame);
					break;
				default:
					mIvFileAttachedImage.setImageBitmap(null);
					mIvFileAttachedImage
							.setScaleType(ImageView.ScaleType.FIT_CENTER);
					mIvFileAttachedImage.setImageResource(AlbusUtils
							.getIconFileThumb(filePath));
					break;
				}
				mTvFileName.setText(file.getName());
				mTvFileSize.setText(Utils.getFileSize(file.length()));
			}
		}
	}

	/**
	 * Shows the recorded voice preview; mAttachPathHelper must already hold the recording's path,
	 * since the duration label is read from it.
	 */
	public void setAttachAudioFile() {
		mCurrentTypeHelper = 5;
		dismissDialog();
		setAttachDialog();
		mIbSend.setImageResource(R.drawable.ic_send_on);
		mIbSend.setEnabled(true);
		mIsVoiceOn = false;
		Log.d(TAG, "setAttachAudioFile:" + mIsDialogShown);
		mRlAttachVoice.setVisibility(View.VISIBLE);
		mTvDuration.setVisibility(View.VISIBLE);
		mTvDuration.setText(AlbusAudioPlayer.getDurationFromAudioFile(mContext,
				mAttachPathHelper));
		mIbVoicePlayer.setImageResource(R.drawable.ic_play_dark);
		mSbPlayback.setProgress(0);
	}

	/**
	 * Formats the message as quote text and uses its sender's name as the heading.
	 */
	public void setQuote(Message message) {
		setQuote(QuoteUtils.formattedQuotedBuilder(message, false), message
				.getSender().getName());
	}

	public void setQuote(Comment message) {
		setQuote(QuoteUtils.formattedQuotedBuilder(message, false), message
				.getSender().getName());
	}

	/**
	 * Stops a running recording, deletes its file and closes the voice dialog, so a cancelled
	 * recording leaves no file behind.
	 */
	private void closeDialogBroacast() {
		try {
			if (mAudioRecorder != null) {
				mAudioRecorder.stop();
			}
			// delete the unsent recording
			if (mAudioRecorder != null && mAudioRecorder.getAudioPath() != null) {
				// Deletion is attempted only when the recorder reports a path and the file exists.
				File f = new File(mAudioRecorder.getAudioPath());
				if (f.exists() && f.delete()) {
					Log.d(TAG, "Delete recordered:"
							+ mAudioRecorder.getAudioPath());
				}
			}
		} catch (IOException e) {
			// A failure while stopping drops the recorder; the dialog is still dismissed below.
			mAudioRecorder = null;
			e.printStackTrace();
		}
		dismissDialog();
	}

	/**
	 * Sizes the write area from the screen width in dp minus 56 when the attach button is hidden
	 * or 96 when it is shown. Example: a 360 dp wide screen with the button shown gives 264 dp,
	 * which is 792 px at density 3.
	 */
	private void setNewLayout(boolean hideAttachButton) {
		float widthDp = AlbusUtils.dpFromPx(mContext,
				AlbusUtils.getDisplayWidth(mContext));
		// Hiding the attach button also adds 8 dp of left padding so the field does not touch the
		// screen edge.
		if (hideAttachButton) {
			mIbAttach.setVisibility(View.GONE);
			widthDp -= 56;
			int padPx = (int) AlbusUtils.pxFromDp(mContext, 8);
			mLlWriteBar.setPadding(padPx, padPx, 0, padPx);
		} else {
			mIbAttach.setVisibility(View.VISIBLE);
			widthDp -= 96;
			int padPx = (int) AlbusUtils.pxFromDp(mContext, 8);
			mLlWriteBar.setPadding(0, padPx, 0, padPx);
		}
		mChatSizePxHelper = (int) AlbusUtils.pxFromDp(mContext, widthDp);
		Log.d(TAG, "New layout width(px):" + mChatSizePxHelper);

		mLlAttachWriteEmo.setLayoutParams(new LinearLayout.LayoutParams(
				mChatSizePxHelper, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The current photo, video, music or sticker preview is resized to the new width.
		if (mCurrentTypeHelper == 2) {
			setPhotoLayout(true);
		} else if (mCurrentTypeHelper == 3) {
			setVideoLayout(true);
		} else if (mCurrentTypeHelper == 8) {
			setMusicLayout(true);
		} else if (mCurrentTypeHelper == 9) {
			setStickerLayout(true);
		}
	}

	/**
	 * Full layout only with no panel flagged open and isFullLayout true; otherwise a compact row
	 * with a text label takes its place.
	 */
	private void setPhotoLayout(boolean isFullLayout) {
		Log.d(TAG, "setPhotoLayout:" + isFullLayout + " " + mIsEmotPanelOpen
				+ " " + mIsStickerPanelOpen);
		if (!mIsEmotPanelOpen && !mIsStickerPanelOpen && isFullLayout) {
			mIvAttachedImage.setVisibility(View.VISIBLE);
			mTvImageName.setVisibility(View.GONE);

			// read the image size only
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decoding bounds only reads the size; no pixels are loaded.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(mAttachPathHelper, options);
			int picW = options.outWidth;
			int picH = options.outHeight;
			if (picW != 0) {
				// The height keeps the aspect ratio at the chat width: a 4000 by 3000 image at 792
				// px wide gives 594 px.
				int newHeightPx = mChatSizePxHelper * picH / picW;
				int newHeightDp = (int) AlbusUtils.dpFromPx(mContext,
						newHeightPx);
				Log.d(TAG, "Pic size(px):" + newHeightPx);
				int listHeightDp = (int) AlbusUtils.dpFromPx(mContext,
						AlbusUtils.getDisplayHeight(mContext)) - 112;
				Log.d(TAG, "size NOW(dp):" + newHeightDp + " " + listHeightDp);
				// The limit is the screen height in dp minus 112. Above it, roughly 280 px is
				// taken off: on a 1920 px screen at density 3 the limit is 528 dp, and a 1000 by
				// 3000 image at 792 px wide (2376 px, 792 dp) becomes 2096 px.
				if (newHeightDp > listHeightDp) {
					int allBarSizeDp = (int) AlbusUtils.dpFromPx(mContext, 280);
					int limitHeightPx = newHeightPx
							- (int) AlbusUtils.pxFromDp(mContext, allBarSizeDp);
					mRlPhotoAttach.setLayoutParams(new LinearLayout.LayoutParams(
							mChatSizePxHelper, limitHeightPx));
				} else {
					mRlPhotoAttach.setLayoutParams(new LinearLayout.LayoutParams(
							mChatSizePxHelper, newHeightPx));
				}
			}
		} else {
			// Compact mode shows a label and wraps the strip to its content.
			mIvAttachedImage.setVisibility(View.GONE);
			mTvImageName.setVisibility(View.VISIBLE);
			mTvImageName.setText(mContext.getResources().getString(
					R.string.image_attachment));
			mRlPhotoAttach.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Same sizing as the photo preview, but there is no compact mode; if the decode gives width 0
	 * the layout is left as it is.
	 */
	private void setStickerLayout(boolean isFullLayout) {
		Log.d(TAG, "setStickerLayout:" + isFullLayout + " " + mIsEmotPanelOpen
				+ " " + mIsStickerPanelOpen);
		mIvAttachedSticker.setVisibility(View.VISIBLE);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mAttachPathHelper, options);
		int picW = options.outWidth;
		int picH = options.outHeight;
		if (picW != 0) {
			int newHeightPx = mChatSizePxHelper * picH / picW;
			int newHeightDp = (int) AlbusUtils.dpFromPx(mContext, newHeightPx);
			Log.d(TAG, "Pic size(px):" + newHeightPx);
			int listHeightDp = (int) AlbusUtils.dpFromPx(mContext,
					AlbusUtils.getDisplayHeight(mContext)) - 112;
			Log.d(TAG, "size NOW(dp):" + newHeightDp + " " + listHeightDp);
			if (newHeightDp > listHeightDp) {
				int allBarSizeDp = (int) AlbusUtils.dpFromPx(mContext, 280);
				int limitHeightPx = newHeightPx
						- (int) AlbusUtils.pxFromDp(mContext, allBarSizeDp);
				mRlStickerAttach.setLayoutParams(new LinearLayout.LayoutParams(
						mChatSizePxHelper, limitHeightPx));
			} else {
				mRlStickerAttach.setLayoutParams(new LinearLayout.LayoutParams(
						mChatSizePxHelper, newHeightPx));
			}
		}
	}

	private void setVideoLayout(boolean isFullLayout) {
		Log.d(TAG, "setVideoLayout:" + isFullLayout + " " + mIsEmotPanelOpen
				+ " " + mIsStickerPanelOpen);
		// Sizes the video preview from the first frame's dimensions, scaled and capped the same
		// way as photos.
		if (!mIsEmotPanelOpen && !mIsStickerPanelOpen && isFullLayout) {
			mVvAttachVideo.setVisibility(View.VISIBLE);
			mTvVideoName.setVisibility(View.GONE);

			// read the video size from its first frame
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(mAttachPathHelper);
			Bitmap frame = retriever.getFrameAtTime();
			int vidH = frame.getHeight();
			int vidW = frame.getWidth();
			try { retriever.release(); } catch (IOException e) { }
			// The frame is only needed for its size and is recycled at once.
			frame.recycle();
			Log.d(TAG, "Video Size:" + vidH + " " + vidW);
			if (vidW != 0) {
				int newHeightPx = mChatSizePxHelper * vidH / vidW;
				int newHeightDp = (int) AlbusUtils.dpFromPx(mContext,
						newHeightPx);
				Log.d(TAG, "Vid size(px):" + newHeightPx);
				int listHeightDp = (int) AlbusUtils.dpFromPx(mContext,
						AlbusUtils.getDisplayHeight(mContext)) - 112;
				Log.d(TAG, "size NOW(dp):" + newHeightDp + " " + listHeightDp);
				if (newHeightDp > listHeightDp) {
					int allBarSizeDp = (int) AlbusUtils.dpFromPx(mContext, 280);
					int limitHeightPx = newHeightPx
							- (int) AlbusUtils.pxFromDp(mContext, allBarSizeDp);
					mRlVideoAttach.setLayoutParams(new LinearLayout.LayoutParams(
							mChatSizePxHelper, limitHeightPx));
				} else {
					mRlVideoAttach.setLayoutParams(new LinearLayout.LayoutParams(
							mChatSizePxHelper, newHeightPx));
				}
			}
		} else {
			mVvAttachVideo.setVisibility(View.GONE);
			mTvVideoName.setVisibility(View.VISIBLE);
			mTvVideoName.setText(mContext.getResources().getString(
					R.string.video_attachment));
			mRlVideoAttach.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Music has no frame to measure, so a fixed 10 by 10 size is used and the height equals the
	 * chat width: 792 px wide gives 792 px, then the same cap applies.
	 */
	private void setMusicLayout(boolean isFullLayout) {
		Log.d(TAG, "setVideoLayout:" + isFullLayout + " " + mIsEmotPanelOpen
				+ " " + mIsStickerPanelOpen);
		if (!mIsEmotPanelOpen && !mIsStickerPanelOpen && isFullLayout) {
			mVvAttachVideo.setVisibility(View.VISIBLE);
			mTvVideoName.setVisibility(View.GONE);

			new MediaMetadataRetriever();
			int vidH = 10;
			int vidW = 10;
			Log.d(TAG, "Video Size:" + vidH + " " + vidW);
			if (vidW != 0) {
				int newHeightPx = mChatSizePxHelper * vidH / vidW;
				int newHeightDp = (int) AlbusUtils.dpFromPx(mContext,
						newHeightPx);
				Log.d(TAG, "Vid size(px):" + newHeightPx);
				int listHeightDp = (int) AlbusUtils.dpFromPx(mContext,
						AlbusUtils.getDisplayHeight(mContext)) - 112;
				Log.d(TAG, "size NOW(dp):" + newHeightDp + " " + listHeightDp);
				if (newHeightDp > listHeightDp) {
					int allBarSizeDp = (int) AlbusUtils.dpFromPx(mContext, 280);
					int limitHeightPx = newHeightPx
							- (int) AlbusUtils.pxFromDp(mContext, allBarSizeDp);
					mRlVideoAttach.setLayoutParams(new LinearLayout.LayoutParams(
							mChatSizePxHelper, limitHeightPx));
				} else {
					mRlVideoAttach.setLayoutParams(new LinearLayout.LayoutParams(
							mChatSizePxHelper, newHeightPx));
				}
			}
		} else {
			mVvAttachVideo.setVisibility(View.GONE);
			mTvVideoName.setVisibility(View.VISIBLE);
			mTvVideoName.setText(mContext.getResources().getString(
					R.string.video_attachment));
			mRlVideoAttach.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Opens the voice dialog and starts recording at once. Close and cancel delete the recording;
	 * send stops it and either hands it to the broadcast listener and shows the voice preview, or
	 * passes its path to onVoiceAttachmentClicked.
	 */
	private void setAttachVoice() {
		mCurrentTypeHelper = 5;
		dismissDialog();
		Log.d(TAG, "prepare to make dialog, setAttachVoice()");
		// Any dialog still open was dismissed just above, so only one dialog is held in mDialog at
		// a time.
		mDialog = new Dialog(mContext, R.style.ThemeDialogCustom);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				closeDialogBroacast();
			}
		});

		Window window = mDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.getAttributes().windowAnimations = R.style.DialogAnimationAttach;
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mDialog.setContentView(R.layout.dialog_attach_voice);
		if (Utils.hasKitKat()) {
			getResources().getConfiguration().setLayoutDirection(
					getResources().getConfiguration().locale);
		} else if (Utils.hasJellyBeanMR1()) {
			getResources().getConfiguration().setLayoutDirection(
					Locale.ENGLISH);
		}

		LinearLayout root = (LinearLayout) mDialog.findViewById(R.id.ll_root);
		ImageButton btnVoiceClose = (ImageButton) mDialog
				.findViewById(R.id.attach_voice_close);
		btnVoiceClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeDialogBroacast();
			}
		});
		btnVoiceClose.setOnTouchListener(this);

		// Recording starts only after the dialog is shown, since the level display lives inside
		// it.
		showDialog();
		Log.d(TAG, "dialog shown : " + mUserId);

		// start recording right away
		final String audioPath = record(root, mUserId);

		ImageButton btnVoiceSend = (ImageButton) mDialog
				.findViewById(R.id.ib_attach_voice_send);
		btnVoiceSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// When recording failed to start the recorder is null, so send only closes the
					// dialog.
					if (mAudioRecorder != null) {
						mAudioRecorder.stop();
						mMediaPlayer = MediaPlayer.create(mContext,
								Uri.parse(audioPath));
						// A MediaPlayer is made for the finished recording; in broadcast mode it
						// also becomes the pending attachment through setAttachAudioFile.
						if (mIsBroadcast) {
							voiceBroadcastAttach
									.onVoiceBroadcastAttachmentClicked(
											audioPath, mMediaPlayer);
							mAttachPathHelper = audioPath;
							setAttachAudioFile();
						} else {
							attachmentClickListener
									.onVoiceAttachmentClicked(audioPath);
						}
					}
				} catch (IOException e) {
					mAudioRecorder = null;
					e.printStackTrace();
				} finally {
					// The recorder is dropped whether the send succeeded or not, so the next
					// recording starts with a new one.
					mAudioRecorder = null;
				}
				dismissDialog();
			}
		});
		btnVoiceSend.setOnTouchListener(this);
	}

	/**
	 * Creates a recorder for the user id and view mode and starts it, with the amplitude callback
	 * updating the level view in the dialog. Returns the recording path, or null after a failure,
	 * when the dialog is dismissed.
	 */
	private String record(final View view, String id) {
		Log.d(TAG, "voice ID identity = " + id);
		String audioPath = null;
		mAudioRecorder = new AlbusAudioRecorder(id, mViewMode);
		mAudioRecorder
				.setOnAlbusAudioRecorderAction(new AlbusAudioRecorder.OnAlbusAudioRecorderAction() {

					@Override
					public void onFileSizeLimitAction() {
					}

					@Override
					public void onAmplitudeUpdate(int amp) {
						if (mAudioRecorder != null) {
							mAudioRecorder.updateVoiceLevelView(view, amp);
						}
					}
				});

		try {
			if (mAudioRecorder != null) {
				mAudioRecorder.start();
				audioPath = mAudioRecorder.getAudioPath();
			}
		} catch (IOException | RuntimeException e) {
			// RuntimeException is caught too, so a recorder that cannot start closes the dialog
			// instead of crashing.
			mAudioRecorder = null;
			dismissDialog();
		}
		return audioPath;
	}

	/**
	 * Null when the folder cannot be made or the type is not an image.
	 */
	private Uri getOutputMediaFileUri(int type) {
		File file = getOutputMediaFile(type);
		return file == null ? null : Uri.fromFile(file);
	}

	/**
	 * Picks the capture folder by view mode, falling back to a folder on external storage for
	 * other modes, creates it if needed, and names the file by capture time.
	 */
	private File getOutputMediaFile(int type) {
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Bradera/Captured/";
		if (mViewMode == CHAT_VIEW) {
			path = StorageDir.getPrivateChatDir(StorageDir.MEDIA_TYPE_IMAGE);
		} else if (mViewMode == GROUP_VIEW) {
			path = StorageDir.getGroupChatDir(StorageDir.MEDIA_TYPE_IMAGE);
		}
		File mediaStorageDir = new File(path);

		// Returns null only when the folder is missing and cannot be created; an existing folder
		// is used as it is.
		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
			Log.d(TAG, "failed to create directory");
			return null;
		}

		// The name is "IMG_", eight date digits, an underscore, six time digits and ".jpg", so two
		// captures in the same second get the same name.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		File mediaFile;
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		} else {
			mediaFile = null;
		}
		return mediaFile;
	}

	/**
	 * Remembers the draft key and restores a saved draft. Setting the text runs the text watcher,
	 * so a restored draft can send a typing signal or ask for a link preview.
	 */
	public void setChatKey(String key) {
		mChatKey = key;
		SharedPreferences pref = getContext().getSharedPreferences(
				"chat_draft", Context.MODE_PRIVATE);
		if (pref.contains(mChatKey)) {
			mEtMessage.setText(SmiledText.getSmiledText(getContext(),
					pref.getString(mChatKey, ""), mEtMessage));
		}
	}

	/**
	 * Replaces the field's text; the text watcher runs as for typing.
	 */
	public void setChatMessage(String message) {
		mEtMessage.setText(SmiledText.getSmiledText(getContext(), message,
				mEtMessage));
	}

	/**
	 * Returns the text trimmed, unlike the draft saved on detach.
	 */
	public String getChatMessage() {
		String chat = mEtMessage.getText().toString().trim();
		return chat;
	}

	@Override
	protected void onDetachedFromWindow() {
		Log.d(TAG, "onDetachedFromWindow:" + mChatKey);
		// save the typed text as a draft
		if (mChatKey != null) {
			// The draft is written only when a key was set. Empty text removes the entry, any
			// other text is stored untrimmed, and commit writes it before the method returns.
			SharedPreferences pref = getContext().getSharedPreferences(
					"chat_draft", Context.MODE_PRIVATE);
			String chat = mEtMessage.getText().toString();
			if (chat.isEmpty()) {
				pref.edit().remove(mChatKey).commit();
			} else {
				pref.edit().putString(mChatKey, chat).commit();
			}
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Needed before the attach menu can be used, since its rows call the listener without a null
	 * check.
	 */
	public void setOnAttachmentClickListener(
			onAttachmentClickListener attachmentClickListener) {
		this.attachmentClickListener = attachmentClickListener;
	}

	/**
	 * Needed before a broadcast voice recording is sent.
	 */
	public void setOnVoiceAttachBroadcast(
			onVoiceBroadcastAttach voiceBroadcastAttach) {
		this.voiceBroadcastAttach = voiceBroadcastAttach;
	}

	/**
	 * Sets the view mode and the user id used for typing logs, recordings, link previews and
	 * capture folders; call it before the user can attach anything.
	 */
	public void setParams(int viewMode, String userId) {
		mViewMode = viewMode;
		mUserId = userId;
	}

	/**
	 * Moves focus to the field, which runs the focus listener and closes an open panel.
	 */
	public void setEditTextRequestFocus() {
		mEtMessage.requestFocus();
	}

	/**
	 * Scales a bitmap in the background and sets it on the target view, holding the view weakly so
	 * a view that is gone can be collected before the load ends.
	 */
	private static class AsyncLoadScaledBitmap extends ImageReScaler {
		private WeakReference<ImageView> mImageView;

		/**
		 * Leaves mImageView null, and onPostExecute reads it, so instances that deliver a bitmap
		 * must use the three-argument constructor.
		 */
		public AsyncLoadScaledBitmap(Context context, int requiredsize) {
			super(context, requiredsize);
		}

		public AsyncLoadScaledBitmap(Context context, ImageView iv,
				int requiredsize) {
			super(context, requiredsize);
			mImageView = new WeakReference<ImageView>(iv);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Results that are null, already recycled or from a cancelled task are ignored.
			if (result != null && !result.isRecycled() && !isCancelled()) {
				ImageView iv = mImageView.get();
				Log.d(TAG, "bitmap=" + result);
				if (iv != null) {
					iv.setImageBitmap(result);
				} else {
					// The view has been collected, so the bitmap is recycled to free its memory at
					// once.
					result.recycle();
				}
			}
		}
	}

	// Text codes of the built-in emoticons
	private static final String[] mEmoticonsText = new String[] { "(y)", "(n)",
			":hai", "B)", ":agent", ":p", ":evtongue", ":)", ":#", ":>",
			":vshy", ";)", ":D", ":))", ":dance", "({})", ":peace", "d^_^b",
			":puss", "<3<3", ":*", "({*})", "^__^", "':D", ":')", "-.-", ":|",
			":(", ">->", "':|", "-_-'", ":'(", ":=(", ":((", "</3", ":sosad",
			">:(", ":s", "X_X", "-o-'", "'-'/", ">:/", "3-|", ":O", ":9/",
			"8-O", ";;)", ":..", "$)", ":call", "O:)", "(=|", "|)", ":x", "DX",
			":oek", ":punch", ">:O", ">:@", ":hardshock", "^-^", ":payung",
			":poker", ":loveshot", ">:)<", ":salaman", ":nyerah",
			":-(*=", "(:)-0", ">-O-/", "oDo", ":cf", ":flower", "<3",
			"{@};-", "X--", "~O)", ":tea", ":gelas", ":meow", ">-)",
			":tengkorak", ":hh", ":idea", ":bom", "(!)", };

	// UTF-8 encoding of the emoji in each category
	// SYMBOL
	public static final byte[][] emojiSymbol = {{-18, -100, -79}, {-18, -100, -74}, {-18, -124, -83}, {-18, -83, -81},
			{-16, -97, -123, -80}, {-16, -97, -123, -79}, {-16, -97, -123, -66}, {-18, -103, -84},
			{-16, -97, -122, -114}, {-18, -101, -101}, {-18, -120, -108}, {-18, -101, -105}, {-18, -120, -87},
			{-18, -120, -110}, {-18, -100, -81}, {-18, -119, -115}, {-18, -109, -88}, {-18, -120, -109},
			{-18, -124, -82}, {-16, -97, -121, -90}, {-16, -97, -121, -89}, {-16, -97, -121, -88},
			{-16, -97, -121, -87}, {-16, -97, -121, -86}, {-16, -97, -121, -85}, {-18, -108, -112},
			{-16, -97, -121, -83}, {-16, -97, -121, -82}, {-16, -97, -121, -81}, {-16, -97, -121, -80},
			{-16, -97, -121, -79}, {-16, -97, -121, -78}, {-16, -97, -121, -77}, {-16, -97, -121, -76},
			{-16, -97, -121, -75}, {-16, -97, -121, -74}, {-16, -97, -121, -73}, {-16, -97, -121, -72},
			{-16, -97, -121, -71}, {-16, -97, -121, -70}, {-16, -97, -121, -69}, {-16, -97, -121, -68},
			{-16, -97, -121, -67}, {-16, -97, -121, -66}, {-16, -97, -121, -65}, {-18, -120, -125}, {-18, -120, -88},
			{-18, -120, -106}, {-18, -120, -84}, {-16, -97, -120, -78}, {-18, -120, -85}, {-18, -100, -70},
			{-18, -120, -86}, {-18, -120, -107}, {-18, -120, -105}, {-18, -120, -104}, {-18, -120, -89},
			{-18, -120, -83}, {-16, -97, -119, -112}, {-16, -97, -119, -111}, {-18, -111, -125}, {-18, -100, -122},
			{-16, -97, -108, -128}, {-16, -97, -108, -127}, {-16, -97, -108, -126}, {-18, -84, -115},
			{-16, -97, -108, -124}, {-16, -97, -108, -123}, {-16, -97, -108, -122}, {-16, -97, -108, -121},
			{-18, -123, -127}, {-16, -97, -108, -119}, {-18, -85, -68}, {-18, -101, -103}, {-18, -123, -124},
			{-18, -123, -123}, {-18, -100, -109}, {-16, -97, -108, -107}, {-18, -84, -121}, {-18, -106, -118},
			{-18, -84, -124}, {-18, -84, -122}, {-18, -102, -71}, {-18, -102, -72}, {-18, -102, -73}, {-18, -119, -116},
			{-18, -120, -121}, {-16, -97, -108, -97}, {-18, -85, -67}, {-18, -85, -66}, {-18, -85, -65},
			{-18, -84, -128}, {-18, -83, -107}, {-18, -124, -99}, {-18, -106, -125}, {-18, -100, -104},
			{-18, -124, -106}, {-18, -106, -121}, {-18, -120, -66}, {-18, -120, -119}, {-18, -100, -102},
			{-18, -120, -102}, {-18, -120, -101}, {-18, -120, -103}, {-18, -107, -117}, {-18, -107, -122},
			{-18, -107, -121}, {-18, -108, -74}, {-18, -108, -73}, {-18, -107, -102}, {-18, -107, -101},
			{-18, -107, -125}, {-18, -107, -126}, {-18, -128, -92}, {-18, -128, -91}, {-18, -128, -90},
			{-18, -128, -89}, {-18, -128, -88}, {-18, -128, -87}, {-18, -128, -86}, {-18, -128, -85}, {-18, -102, -70},
			{-18, -128, -83}, {-18, -128, -82}, {-18, -128, -81}, {-16, -97, -107, -100}, {-16, -97, -107, -99},
			{-16, -97, -107, -98}, {-16, -97, -107, -97}, {-16, -97, -107, -96}, {-16, -97, -107, -95},
			{-16, -97, -107, -94}, {-16, -97, -107, -93}, {-16, -97, -107, -92}, {-16, -97, -107, -91},
			{-16, -97, -107, -90}, {-16, -97, -107, -89}, {-18, -100, -124}, {-18, -100, -125}, {-18, -120, -112},
			{-18, -100, -78}, {-18, -108, -77}, {-18, -100, -68}, {-18, -100, -67}, {-18, -120, -73}, {-18, -120, -74},
			{-18, -120, -72}, {-18, -120, -71}, {-18, -101, -102}, {-18, -107, -100}, {-18, -120, -68},
			{-18, -120, -67}, {-18, -107, -123}, {-18, -107, -124}, {-18, -106, -108}, {-18, -111, -68},
			{-18, -106, -68}, {-18, -108, -78}, {-18, -108, -79}, {-18, -120, -70}, {-18, -120, -69}, {-18, -108, -72},
			{-18, -108, -71}, {-18, -108, -76}, {-18, -108, -75}, {-18, -84, -126}, {-18, -103, -122},
			{-18, -103, -121}, {-18, -119, -127}, {-18, -119, -126}, {-18, -103, -118}, {-18, -119, -124},
			{-18, -119, -123}, {-18, -103, -115}, {-18, -103, -114}, {-18, -103, -113}, {-18, -103, -112},
			{-18, -103, -111}, {-18, -102, -114}, {-18, -102, -112}, {-18, -102, -115}, {-18, -102, -113},
			{-18, -124, -93}, {-18, -100, -75}, {-18, -102, -101}, {-18, -103, -95}, {-18, -100, -73},
			{-18, -103, -126}, {-18, -102, -100}, {-18, -108, -69}, {-18, -119, -117}, {-18, -110, -124},
			{-18, -107, -98}, {-18, -108, -95}, {-18, -107, -105}, {-18, -107, -113}, {-18, -116, -82},
			{-18, -120, -122}, {-18, -120, -123}, {-18, -110, -118}, {-18, -101, -70}, {-18, -116, -77},
			{-18, -107, -111}, {-18, -116, -74}, {-18, -110, -125}, {-18, -116, -73}, {-18, -100, -126},
			{-18, -110, -126}, {-18, -128, -94}, {-18, -108, -68}, {-18, -108, -67}, {-18, -107, -108},
			{-18, -120, -76}, {-18, -100, -118}, {-18, -120, -111}, {-18, -101, -75}, {-18, -84, -82}, {-18, -120, -75},
			{-18, -120, -78}, {-18, -120, -77}, {-18, -107, -119}, {-18, -107, -120}, {-18, -116, -81},
			{-18, -116, -78}, {-18, -100, -119}, {-18, -124, -84}, {-18, -116, -115}, {-18, -100, -76}, {-17, -93, -85},
			{-13, -66, -109, -94}, {-13, -66, -109, -93}, {-13, -66, -109, -92}, {-18, -108, -117},
			{-13, -66, -109, -90}, {-13, -66, -109, -89}, {-18, -108, -114}, {-18, -108, -113}, {-18, -84, -112},
			{-13, -66, -109, -85}, {-18, -108, -110}, {-18, -108, -109}, {-13, -66, -109, -82}, {-18, -82, -124},
			{-18, -120, -100}, {-18, -120, -99}, {-18, -120, -98}, {-18, -120, -97}, {-18, -120, -96}, {-18, -120, -95},
			{-18, -120, -94}, {-18, -120, -93}, {-18, -120, -92}, {-18, -120, -91}};

	// TOOLS
	public static final byte[][] emojiTools = {{-18, -103, -123}, {-18, -128, -77}, {-18, -111, -120},
			{-18, -124, -105}, {-18, -111, -128}, {-18, -116, -112}, {-18, -116, -110}, {-18, -111, -126},
			{-18, -111, -122}, {-18, -112, -70}, {-18, -112, -71}, {-18, -103, -71}, {-18, -124, -92}, {-18, -112, -77},
			{-18, -83, -126}, {-18, -103, -125}, {-18, -103, -73}, {-18, -108, -121}, {-18, -103, -70},
			{-18, -103, -69}, {-18, -103, -68}, {-18, -103, -67}, {-18, -124, -91}, {-18, -102, -84}, {-18, -106, -99},
			{-18, -102, -117}, {-18, -124, -80}, {-18, -124, -77}, {-18, -112, -84}, {-18, -109, -120},
			{-18, -83, -125}, {-18, -83, -82}, {-18, -101, -74}, {-18, -116, -90}, {-18, -127, -128}, {-18, -127, -127},
			{-18, -83, -128}, {-18, -127, -126}, {-16, -97, -114, -69}, {-18, -101, -65}, {-18, -103, -110},
			{-18, -103, -107}, {-18, -103, -105}, {-18, -112, -86}, {-18, -124, -78}, {-18, -110, -72},
			{-18, -100, -77}, {-18, -100, -110}, {-18, -124, -79}, {-16, -97, -113, -121}, {-18, -112, -85},
			{-16, -97, -113, -119}, {-18, -112, -83}, {-18, -110, -67}, {-18, -124, -114}, {-18, -116, -104},
			{-18, -102, -102}, {-18, -116, -126}, {-18, -100, -114}, {-18, -100, -111}, {-18, -116, -103},
			{-18, -116, -95}, {-18, -116, -94}, {-18, -108, -115}, {-18, -100, -113}, {-18, -102, -126},
			{-18, -102, -83}, {-18, -106, -73}, {-18, -102, -103}, {-18, -103, -76}, {-18, -116, -102},
			{-18, -116, -101}, {-18, -116, -113}, {-18, -100, -105}, {-18, -100, -101}, {-18, -108, -108},
			{-18, -101, -69}, {-18, -101, -68}, {-18, -101, -66}, {-18, -100, -127}, {-18, -100, -123},
			{-18, -100, -121}, {-18, -100, -120}, {-18, -127, -102}, {-18, -123, -116}, {-18, -83, -100},
			{-18, -109, -67}, {-16, -97, -110, -83}, {-18, -109, -80}, {-18, -109, -78}, {-18, -100, -107},
			{-18, -123, -119}, {-18, -107, -71}, {-18, -107, -68}, {-18, -101, -106}, {-18, -106, -123},
			{-16, -97, -110, -74}, {-16, -97, -110, -73}, {-18, -83, -101}, {-18, -123, -118}, {-18, -102, -78},
			{-18, -100, -106}, {-18, -124, -98}, {-18, -116, -106}, {-18, -107, -94}, {-18, -108, -116},
			{-18, -124, -89}, {-16, -97, -109, -127}, {-18, -106, -112}, {-18, -107, -95}, {-18, -102, -119},
			{-18, -107, -93}, {-18, -107, -86}, {-18, -102, -125}, {-18, -107, -75}, {-18, -107, -74}, {-18, -107, -76},
			{-18, -107, -92}, {-18, -107, -83}, {-18, -107, -96}, {-18, -100, -80}, {-18, -107, -80}, {-18, -110, -94},
			{-16, -97, -109, -111}, {-18, -107, -82}, {-18, -107, -85}, {-18, -110, -99}, {-18, -107, -88},
			{-18, -123, -120}, {-18, -107, -91}, {-18, -107, -90}, {-18, -107, -89}, {-18, -107, -81}, {-18, -108, -99},
			{-18, -107, -97}, {-18, -116, -127}, {-16, -97, -109, -98}, {-18, -103, -102}, {-18, -101, -112},
			{-18, -123, -117}, {-18, -123, -126}, {-18, -116, -105}, {-18, -106, -110}, {-18, -106, -109},
			{-16, -97, -109, -90}, {-18, -101, -109}, {-18, -101, -113}, {-18, -124, -125}, {-18, -103, -91},
			{-18, -124, -127}, {-16, -97, -109, -84}, {-16, -97, -109, -83}, {-18, -124, -126}, {-16, -97, -109, -81},
			{-18, -106, -117}, {-18, -128, -118}, {-18, -124, -124}, {-18, -119, -112}, {-18, -119, -111},
			{-16, -97, -109, -75}, {-18, -120, -117}, {-18, -128, -120}, {-18, -107, -66}, {-18, -102, -118},
			{-18, -124, -88}, {-18, -124, -87}, {-18, -108, -111}, {-18, -106, -124}, {-18, -106, -119},
			{-18, -124, -108}, {-18, -101, -100}, {-18, -84, -116}, {-18, -107, -65}, {-18, -124, -109},
			{-16, -97, -108, -84}, {-16, -97, -108, -83}, {-18, -86, -113}, {-18, -100, -97}, {-18, -100, -100},
			{-18, -102, -121}, {-18, -103, -106}, {-18, -103, -109}, {-18, -103, -108}, {-18, -116, -109},
			{-18, -100, -103}, {-18, -102, -82}};

	// CITY
	public static final byte[][] emojiCity = {{-18, -120, -90}, {-18, -111, -117}, {-18, -127, -115}, {-18, -104, -66},
			{-18, -123, -122}, {-18, -111, -118}, {-18, -111, -116}, {-18, -102, -77}, {-16, -97, -116, -112},
			{-18, -110, -85}, {-18, -103, -93}, {-18, -103, -92}, {-18, -123, -109}, {-16, -97, -113, -92},
			{-18, -103, -90}, {-18, -103, -89}, {-18, -103, -88}, {-18, -103, -87}, {-18, -108, -127}, {-18, -103, -86},
			{-18, -100, -66}, {-18, -108, -124}, {-18, -108, -120}, {-18, -108, -123}, {-18, -108, -122},
			{-18, -99, -128}, {-18, -108, -119}, {-16, -97, -105, -67}, {-18, -107, -78}, {-18, -83, -84},
			{-18, -124, -115}, {-16, -97, -102, -127}, {-16, -97, -102, -126}, {-18, -103, -101}, {-18, -112, -75},
			{-18, -103, -99}, {-16, -97, -102, -122}, {-18, -103, -100}, {-16, -97, -102, -120}, {-18, -128, -71},
			{-16, -97, -102, -118}, {-18, -128, -98}, {-18, -103, -96}, {-16, -97, -102, -115}, {-16, -97, -102, -114},
			{-18, -123, -112}, {-16, -97, -102, -112}, {-18, -112, -79}, {-18, -112, -80}, {-18, -112, -78},
			{-16, -97, -102, -108}, {-18, -123, -102}, {-16, -97, -102, -106}, {-18, -103, -98}, {-16, -97, -102, -104},
			{-18, -103, -97}, {-18, -112, -81}, {-16, -97, -102, -101}, {-16, -97, -102, -100}, {-16, -97, -102, -99},
			{-16, -97, -102, -98}, {-16, -97, -102, -97}, {-16, -97, -102, -96}, {-16, -97, -102, -95},
			{-18, -120, -126}, {-16, -97, -102, -93}, {-16, -97, -102, -92}, {-18, -103, -83}, {-16, -97, -102, -90},
			{-18, -128, -73}, {-18, -83, -77}, {-18, -101, -98}, {-18, -100, -108}, {-18, -100, -72}, {-18, -103, -65},
			{-18, -102, -128}, {-16, -97, -102, -82}, {-16, -97, -102, -81}, {-16, -97, -102, -80},
			{-16, -97, -102, -79}, {-18, -124, -74}, {-16, -97, -102, -77}, {-16, -97, -102, -76},
			{-16, -97, -102, -75}, {-18, -120, -127}, {-16, -97, -102, -73}, {-16, -97, -102, -72}, {-18, -124, -72},
			{-18, -124, -71}, {-18, -123, -111}, {-18, -124, -70}, {-18, -103, -82}, {-18, -116, -119},
			{-16, -97, -102, -65}, {-18, -101, -73}, {-16, -97, -101, -127}, {-16, -97, -101, -126},
			{-16, -97, -101, -125}, {-16, -97, -101, -124}, {-16, -97, -101, -123}, {-18, -106, -69}, {-18, -124, -95},
			{-18, -128, -100}, {-18, -124, -94}, {-18, -103, -85}, {-18, -103, -94}};

	// NATURE
	public static final byte[][] emojiNature = {{-18, -112, -66}, {-16, -97, -116, -117}, {-16, -97, -116, -116},
			{-16, -97, -116, -115}, {-16, -97, -116, -114}, {-16, -97, -116, -113}, {-16, -97, -116, -111},
			{-16, -97, -116, -110}, {-18, -102, -98}, {-18, -102, -99}, {-18, -102, -96}, {-16, -97, -116, -106},
			{-16, -97, -116, -105}, {-16, -97, -116, -104}, {-18, -102, -97}, {-16, -97, -116, -102},
			{-16, -97, -116, -101}, {-16, -97, -116, -100}, {-16, -97, -116, -99}, {-16, -97, -116, -98},
			{-18, -116, -75}, {-16, -97, -116, -96}, {-16, -97, -116, -80}, {-16, -97, -116, -79},
			{-16, -97, -116, -78}, {-16, -97, -116, -77}, {-18, -116, -121}, {-18, -116, -120}, {-18, -99, -125},
			{-18, -99, -120}, {-18, -128, -78}, {-18, -116, -125}, {-18, -116, -123}, {-18, -83, -119}, {-18, -84, -74},
			{-18, -111, -124}, {-16, -97, -116, -65}, {-18, -99, -127}, {-18, -124, -104}, {-18, -124, -103},
			{-18, -111, -121}, {-18, -82, -126}, {-18, -115, -119}, {-18, -115, -118}, {-18, -84, -76}, {-18, -84, -78},
			{-18, -115, -120}, {-18, -115, -122}, {-16, -97, -115, -117}, {-18, -99, -124}, {-18, -84, -77},
			{-18, -99, -123}, {-18, -83, -102}, {-16, -97, -115, -112}, {-18, -84, -71}, {-18, -99, -126},
			{-18, -115, -121}, {-18, -103, -77}, {-18, -84, -69}, {-18, -109, -124}, {-18, -84, -68}, {-18, -116, -67},
			{-18, -99, -119}, {-18, -99, -116}, {-18, -115, -127}, {-18, -115, -128}, {-18, -116, -65},
			{-18, -99, -115}, {-18, -116, -69}, {-18, -84, -70}, {-18, -116, -68}, {-18, -115, -125}, {-18, -115, -124},
			{-18, -83, -80}, {-18, -109, -83}, {-18, -116, -70}, {-18, -112, -65}, {-18, -83, -118}, {-18, -83, -117},
			{-18, -83, -116}, {-18, -83, -115}, {-18, -83, -114}, {-18, -83, -113}, {-18, -83, -106}, {-18, -83, -103},
			{-18, -127, -122}, {-18, -86, -67}, {-18, -115, -115}, {-18, -123, -121}, {-18, -103, -81},
			{-18, -100, -98}, {-18, -99, -117}, {-18, -99, -106}, {-18, -127, -124}, {-18, -103, -79}, {-18, -103, -78},
			{-18, -116, -116}, {-16, -97, -115, -68}, {-18, -102, -124}, {-18, -124, -110}, {-18, -102, -122},
			{-18, -111, -123}, {-18, -111, -81}, {-18, -84, -67}, {-18, -123, -125}, {-18, -112, -74}, {-18, -112, -72},
			{-18, -112, -69}, {-16, -97, -112, -128}, {-16, -97, -112, -127}, {-16, -97, -112, -126},
			{-16, -97, -112, -125}, {-16, -97, -112, -124}, {-16, -97, -112, -123}, {-16, -97, -112, -122},
			{-16, -97, -112, -121}, {-16, -97, -112, -120}, {-16, -97, -112, -119}, {-16, -97, -112, -118},
			{-16, -97, -112, -117}, {-16, -97, -112, -116}, {-18, -108, -83}, {-18, -99, -108}, {-16, -97, -112, -113},
			{-16, -97, -112, -112}, {-18, -108, -87}, {-18, -108, -88}, {-16, -97, -112, -109}, {-18, -108, -82},
			{-16, -97, -112, -107}, {-16, -97, -112, -106}, {-18, -108, -81}, {-18, -108, -90}, {-18, -124, -118},
			{-18, -111, -127}, {-18, -108, -91}, {-18, -109, -99}, {-18, -83, -105}, {-18, -83, -104},
			{-18, -128, -103}, {-18, -99, -111}, {-18, -109, -109}, {-18, -105, -108}, {-18, -99, -113},
			{-18, -108, -93}, {-18, -83, -74}, {-16, -97, -112, -90}, {-18, -127, -107}, {-18, -108, -89},
			{-18, -109, -97}, {-16, -97, -112, -86}, {-18, -108, -80}, {-18, -108, -96}, {-18, -127, -109},
			{-18, -108, -85}, {-18, -127, -112}, {-18, -108, -84}, {-18, -102, -94}, {-18, -84, -65}, {-18, -127, -108},
			{-18, -128, -102}, {-18, -124, -119}, {-18, -102, -95}, {-18, -99, -107}, {-16, -97, -112, -72},
			{-18, -108, -92}, {-18, -108, -86}, {-18, -127, -111}, {-18, -83, -122}, {-18, -83, -120}, {-18, -109, -82},
			{-18, -101, -72}, {-18, -127, -118}, {-18, -104, -65}, {-18, -127, -117}, {-18, -127, -123},
			{-18, -127, -120}, {-18, -110, -114}};

	// SMILES
	public static final byte[][] emojiSmile = {{-16, -97, -104, -128}, {-18, -99, -109}, {-18, -112, -110},
			{-18, -101, -80}, {-18, -112, -107}, {-18, -100, -94}, {-18, -85, -123}, {-16, -97, -104, -121},
			{-16, -97, -104, -120}, {-18, -100, -87}, {-18, -127, -106}, {-18, -99, -110}, {-18, -112, -118},
			{-18, -100, -90}, {-16, -97, -104, -114}, {-18, -100, -84}, {-16, -97, -104, -112}, {-16, -97, -104, -111},
			{-18, -100, -91}, {-18, -124, -120}, {-18, -100, -96}, {-16, -97, -104, -107}, {-18, -112, -121},
			{-16, -97, -104, -105}, {-18, -112, -104}, {-16, -97, -104, -103}, {-18, -112, -105},
			{-16, -97, -104, -101}, {-18, -124, -123}, {-18, -100, -88}, {-18, -127, -104}, {-16, -97, -104, -97},
			{-18, -127, -103}, {-18, -100, -92}, {-18, -100, -82}, {-18, -100, -85}, {-16, -97, -104, -92},
			{-18, -112, -127}, {-18, -85, -127}, {-16, -97, -104, -89}, {-18, -112, -117}, {-18, -83, -89},
			{-18, -112, -120}, {-16, -97, -104, -85}, {-18, -111, -76}, {-18, -100, -83}, {-16, -97, -104, -82},
			{-16, -97, -104, -81}, {-18, -112, -113}, {-18, -124, -121}, {-18, -112, -112}, {-18, -100, -86},
			{-16, -97, -104, -76}, {-18, -101, -76}, {-16, -97, -104, -74}, {-18, -112, -116}, {-18, -83, -65},
			{-18, -83, -93}, {-18, -83, -95}, {-18, -83, -91}, {-18, -83, -86}, {-18, -83, -96}, {-18, -83, -98},
			{-18, -83, -88}, {-18, -83, -90}, {-18, -112, -93}, {-18, -112, -92}, {-18, -112, -90}, {-18, -83, -112},
			{-18, -83, -110}, {-18, -83, -111}, {-18, -82, -123}, {-18, -112, -89}, {-18, -101, -77}, {-18, -101, -79},
			{-18, -112, -99}, {-18, -112, -108}, {-18, -102, -111}, {-18, -102, -110}, {-18, -112, -102},
			{-18, -101, -71}, {-18, -83, -121}, {-18, -102, -109}, {-18, -128, -110}, {-18, -102, -108},
			{-18, -128, -113}, {-18, -120, -82}, {-18, -120, -81}, {-18, -120, -80}, {-18, -120, -79}, {-18, -101, -67},
			{-18, -112, -98}, {-18, -100, -117}, {-18, -100, -89}, {-18, -100, -128}, {-18, -112, -97},
			{-18, -112, -94}, {-18, -102, -104}, {-18, -102, -79}, {-16, -97, -111, -91}, {-18, -128, -127},
			{-18, -128, -126}, {-18, -128, -124}, {-18, -128, -123}, {-16, -97, -111, -86}, {-18, -112, -88},
			{-18, -123, -110}, {-18, -112, -87}, {-18, -85, -87}, {-18, -108, -107}, {-18, -108, -106},
			{-16, -97, -111, -77}, {-18, -108, -104}, {-18, -108, -103}, {-18, -108, -102}, {-18, -108, -101},
			{-18, -108, -100}, {-18, -83, -124}, {-18, -83, -123}, {-18, -124, -101}, {-18, -127, -114},
			{-18, -124, -116}, {-18, -124, -85}, {-18, -124, -102}, {-18, -124, -100}, {-18, -119, -109},
			{-18, -108, -98}, {-18, -108, -97}, {-18, -100, -112}, {-18, -116, -99}, {-18, -116, -98}, {-18, -103, -75},
			{-18, -116, -96}, {-18, -124, -69}, {-18, -128, -125}, {-18, -124, -111}, {-18, -116, -122},
			{-18, -112, -91}, {-18, -112, -67}, {-18, -101, -83}, {-18, -101, -82}, {-18, -101, -81}, {-18, -86, -90},
			{-18, -116, -88}, {-18, -116, -87}, {-18, -116, -86}, {-18, -116, -85}, {-18, -116, -84}, {-18, -101, -84},
			{-18, -112, -73}, {-18, -106, -81}, {-18, -120, -124}};
}

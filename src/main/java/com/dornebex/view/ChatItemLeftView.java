/*
 * Renders one incoming chat row: a bubble with the sender picture, an optional name, a timestamp
 * and one content panel, such as plain or quoted text, a sticker, a contact card, a photo, a file,
 * a voice clip, a streamed video or a link card. A row is bound in order: setParams supplies the
 * view type and the shared loaders from the hosting ChatGroupConvActivity, setTag stores the
 * Message and derives cache keys, setSenderLayout resets the bubble, one on...Msg method fills the
 * panel, and additionalProcess adds likes, the unread banner and the line cap. Attachment panels
 * go through processAttachedMessage, which picks the photo, file or voice layout and maps the
 * message's delivery status and progress onto download, progress and cancel controls. Taps go to
 * an OnItemLeftClickListener and long presses to an OnItemLeftLongClickListener, while the
 * read-more link and audio playback are handled inside the row.
 */
package com.dornebex.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dornebex.activity.ChatGroupConvActivity;
import com.dornebex.cfspan.CFLinkify;
import com.dornebex.imagespan.SmiledText;
import com.dornebex.keys.CacheKeys;
import com.dornebex.media.StickerAnimLoader;
import com.dornebex.media.StickerResourceLoader;
import com.dornebex.media.ThumbnailLoader;
import com.dornebex.media.UserPhotoLoader;
import com.dornebex.util.AlbusAudioPlayer;
import com.dornebex.util.AlbusUtils;
import com.dornebex.util.LongMessageWorker;
import com.dornebex.util.QuoteUtils;
import com.bradera.base.Bradera;
import com.bradera.gif.AnimationListener;
import com.bradera.gif.GifDrawable;
import com.bradera.media.CatfishPhotoStorage;
import com.bradera.model.FileMetaInfo;
import com.bradera.model.Fizzlink;
import com.bradera.model.Message;
import com.bradera.model.Quote;
import com.bradera.model.User;
import com.bradera.pool.PoolDataUploadExecutor;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own OnClickListener, so a single onClick handles the row and every child registered
 * in the constructor, telling them apart by view id.
 */
public class ChatItemLeftView extends LinearLayout implements View.OnClickListener {
    private final static String TAG = ChatItemLeftView.class.getSimpleName();

    /**
     * When true, taps on the sender picture are ignored. It is set through setParams.
     */
    private boolean mIsOfficial = false;
    /**
     * Assigned only by the two-argument constructor. Several methods cast it to
     * ChatGroupConvActivity, so the row must be hosted by that activity.
     */
    private Context mContext = null;
    private ImageView mIvStatus = null;
    private ImageView mIvStatusTyping = null;
    private LinearLayout mItemLeft = null;
    private LinearLayout mLlBgItemMsg = null;
    private LinearLayout mLlNewUnreadMsg = null;
    private TextView mTvDay = null;
    private TextView mTvChat = null;
    private TextView mTvReadMore = null;
    private TextView mTvName = null;
    private TextView mTvNewUnreadMsg = null;
    private CircleImageView mRivProfPic = null;
    private LinearLayout mLlLike = null;
    private TextView mTvLikeCount = null;
    private LinearLayout mLlAttachContainer = null;

    /**
     * Video panel that onAttachVideo fills either with a local file path or with stream
     * parameters. Every other on...Msg method that touches it hides it.
     */
    private ChatItemStreamView mVideoPlayer=null;

    private LinearLayout mLlAttachFile = null;
    private TextView mTvFileName = null;
    private TextView mTvFileSize = null;
    private ImageView mIvThumbFile = null;
    private ImageView mFileCancel = null;
    private ImageView mFileDownload = null;
    private ImageView mCancelDownloadHelper = null;
    private ProgressBar mProgressBarFile = null;
    private TextView mTvProgressFile = null;

    private LinearLayout mLlAttachPic = null;
    private RelativeLayout mRlAttachPic = null;
    private ImageView mIvThumbPic = null;
    private TextView mPicCancel = null;
    private LinearLayout mLlPicDownload = null;
    private ProgressBar mProgressBarPic = null;
    private FrameLayout mFmPicLayer = null;
    private ImageView mIvPlayVideoPic = null;
    private TextView mTvProgressPic = null;

    private LinearLayout mLlAttachContact = null;
    private CircleImageView mRivSingleContactPic = null;
    private RelativeLayout mRlAttachMultiContact = null;
    private TextView mTvContactName = null;
    private TextView mTvContactMsg = null;
    private CircleImageView mRivContactPicTopLeft = null;
    private CircleImageView mRivContactPicTopRight = null;
    private CircleImageView mRivContactPicBottomLeft = null;
    private CircleImageView mRivContactPicBottomRight = null;

    private RelativeLayout mRlAttachVoice = null;
    private SeekBar mSbPlayback = null;
    private ImageButton mIbVoicePlayer = null;
    private TextView mTvDuration = null;
    private ProgressBar mProgressBarVoice = null;
    private ImageButton mIbVoiceDownload = null;
    private ImageButton mIbVoiceCancelDownload = null;

    private TextView mTvVoiceStream = null;
    private LinearLayout mLlVoiceStreamButton = null;

    private LinearLayout mRlSticker = null;

    private LinearLayout mLlSticker = null;
    private ImageView mIvSticker = null;
    private TextView mTvSticker = null;

    private LinearLayout mLlQuote = null;
    private TextView mTvQuoteName = null;
    private TextView mTvQuote = null;

    /**
     * Both listeners are called without a null check, so they must be set before the user can tap
     * or long-press the row.
     */
    private OnItemLeftClickListener mItemClickListener = null;
    private OnItemLeftLongClickListener mItemLongClickListener = null;

    /**
     * Display mode, 1 by default and replaced by setParams. The code only tests for 1 and 2. Many
     * branches apply only when it is 2: the sender name and like count, the download and progress
     * controls, and taking captions from the message text instead of file paths.
     */
    private int mChatViewType = 1;

    /**
     * Message bound by setTag. Every bind and click method reads it, so setTag must run first.
     */
    private Message mMsg = null;

    /**
     * Cache keys passed to SmiledText, rebuilt in setTag. They stay null when the sender, its id
     * or the sequence is missing, and the name key also stays null when the sender's status
     * sequence is 0.
     */
    private String mNameKey = null;
    private String mMessageKey = null;

    private StickerResourceLoader mStickerResourceLoader = null;
    /**
     * The loaders are fetched from the activity in setParams. Until that call they are null, and
     * the photo and thumbnail loads are then skipped.
     */
    private ThumbnailLoader mThumbnailLoader = null;
    private UserPhotoLoader mUserPhotoLoader = null;
    private LongMessageWorker mLongMessageWorker = null;

    private LinearLayout mLlFizzlinkContainer;
    private ImageView mIvFizzIcon;
    private TextView mTvFizzTitle;
    private TextView mTvFizzDesc;

    /**
     * Room name, only forwarded to the video player in onAttachVideo.
     */
    private String mRoomName = null;

    /**
     * Width rule that hideShowTvChat applies to the caption. True stretches mTvChat to the bubble
     * width (MATCH_PARENT), false wraps it to its text. The on...Msg methods and the
     * setViewAttach... helpers each overwrite it, so the last one run before hideShowTvChat
     * decides the caption width.
     */
    private boolean mbFitChatToThumbnail = false;

    /**
     * Inflates nothing and looks nothing up, so every view field stays null. Only the two-argument
     * constructor, the one layout inflation calls, yields a row that the bind methods can use.
     */
    public ChatItemLeftView(Context context) {
        super(context);
        if (this.isInEditMode())
            return;
    }

    /**
     * Inflates item_chat_view_left with this row as the root, so the children attach directly to
     * this LinearLayout and the returned view is the row itself. Each child is looked up once and
     * kept in a field, listeners are wired, and the static bubble sizes are loaded from dimension
     * resources.
     */
    public ChatItemLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        /** Inflate Layout */
        mItemLeft = (LinearLayout) layoutInflater.inflate(
                R.layout.item_chat_view_left, this);
        /** Find View */
        mRivProfPic = (CircleImageView) mItemLeft.findViewById(R.id.riv_img_l);
        mLlBgItemMsg = (LinearLayout) mItemLeft
                .findViewById(R.id.ll_bg_msg_l);
        mTvName = (TextView) mItemLeft.findViewById(R.id.tv_name_l);
        mIvStatus = (ImageView) mItemLeft.findViewById(R.id.iv_status_l);
        mIvStatusTyping = (ImageView) mItemLeft
                .findViewById(R.id.iv_status_typing_l);
        mTvDay = (TextView) mItemLeft.findViewById(R.id.tv_day_l);
        mTvChat = (TextView) mItemLeft.findViewById(R.id.tv_chat_l);
        mTvReadMore = (TextView) mItemLeft.findViewById(R.id.tv_read_more_l);
        mLlNewUnreadMsg = (LinearLayout) mItemLeft.findViewById(R.id.ll_new_message_l);
        mTvNewUnreadMsg = (TextView) mItemLeft.findViewById(R.id.tv_new_message);

        mLlLike = (LinearLayout) mItemLeft.findViewById(R.id.ll_like_container_l);
        mTvLikeCount = (TextView) mItemLeft.findViewById(R.id.tv_sum_like_l);

        mLlAttachContact = (LinearLayout) mItemLeft.findViewById(R.id.ll_attach_contact_l);
        mRivSingleContactPic = (CircleImageView) mItemLeft.findViewById(R.id.riv_attach_contact_single_l);
        mRlAttachMultiContact = (RelativeLayout) mItemLeft.findViewById(R.id.ll_attach_multi_contact_l);
        mTvContactName = (TextView) mItemLeft.findViewById(R.id.tv_attached_contact_name_l);
        mTvContactMsg = (TextView) mItemLeft.findViewById(R.id.tv_attached_contact_msg_l);

        mRivContactPicTopLeft = (CircleImageView) mItemLeft.findViewById(R.id.riv_attach_multi_contact_top_left_l);
        mRivContactPicTopRight = (CircleImageView) mItemLeft.findViewById(R.id.riv_attach_multi_contact_top_right_l);
        mRivContactPicBottomLeft = (CircleImageView) mItemLeft.findViewById(R.id.riv_attach_multi_contact_bottom_left_l);
        mRivContactPicBottomRight = (CircleImageView) mItemLeft.findViewById(R.id.riv_attach_multi_contact_bottom_right_l);
        mLlAttachContainer = (LinearLayout) mItemLeft.findViewById(R.id.ll_attach_l);

        mLlSticker = (LinearLayout) mItemLeft.findViewById(R.id.ll_sticker_l);
        mIvSticker = (ImageView) mItemLeft.findViewById(R.id.iv_sticker_l);
        mTvSticker = (TextView) mItemLeft.findViewById(R.id.tv_sticker_l);

        mVideoPlayer= (ChatItemStreamView) mItemLeft.findViewById(R.id.vp_attach_video);

        mLlAttachFile = (LinearLayout) mItemLeft.findViewById(R.id.ll_attach_file_l);
        mIvThumbFile = (ImageView) mItemLeft.findViewById(R.id.iv_thumb_attach_file_l);
        mTvFileName = (TextView) mItemLeft.findViewById(R.id.tv_file_attach_name_l);
        mTvFileSize = (TextView) mItemLeft.findViewById(R.id.tv_file_attach_size_l);
        mFileCancel = (ImageView)mItemLeft.findViewById(R.id.iv_attach_file_cancel_l);
        mCancelDownloadHelper = (ImageView)mItemLeft.findViewById(R.id.iv_attach_download_cancel_helper_l);
        mFileDownload = (ImageView)mItemLeft.findViewById(R.id.iv_attach_file_download_l);
        mProgressBarFile = (ProgressBar) mItemLeft.findViewById(R.id.pb_attach_file_l);
        mTvProgressFile = (TextView) mItemLeft.findViewById(R.id.tv_progress_persen);

        mLlAttachPic = (LinearLayout) mItemLeft.findViewById(R.id.ll_attach_pic_l);
        mRlAttachPic = (RelativeLayout) mItemLeft.findViewById(R.id.rl_attach_pic_l);
        mIvThumbPic = (ImageView) mItemLeft.findViewById(R.id.iv_thumb_attach_pic_l);
        mPicCancel = (TextView) mItemLeft.findViewById(R.id.tv_attach_pic_cancel_l);
        mLlPicDownload = (LinearLayout) mItemLeft.findViewById(R.id.ll_pic_download_l);
        mProgressBarPic = (ProgressBar) mItemLeft.findViewById(R.id.pb_attach_pic_l);
        mFmPicLayer = (FrameLayout) mItemLeft.findViewById(R.id.fm_thumb_attach_pic_l);
        mIvPlayVideoPic = (ImageView) mItemLeft.findViewById(R.id.ib_attach_pic_video_play_l);
        mTvProgressPic = (TextView) mItemLeft.findViewById(R.id.tv_progress_pic_l);

        mRlAttachVoice = (RelativeLayout) mItemLeft.findViewById(R.id.rl_attach_voice_l);
        mIbVoicePlayer = (ImageButton) mItemLeft.findViewById(R.id.ib_play_l);
        mTvDuration = (TextView) mItemLeft.findViewById(R.id.tv_duration_l);
        mSbPlayback = (SeekBar) mItemLeft.findViewById(R.id.sb_playback_l);
        mProgressBarVoice= (ProgressBar) mItemLeft.findViewById(R.id.pb_voice_l);
        mIbVoiceDownload = (ImageButton) mItemLeft.findViewById(R.id.iv_voice_download_l);
        mIbVoiceCancelDownload = (ImageButton) mItemLeft.findViewById(R.id.iv_voice_cancel_l);
        mTvVoiceStream = (TextView) mItemLeft.findViewById(R.id.tv_stream_voice);
        mLlVoiceStreamButton = (LinearLayout) mItemLeft.findViewById(R.id.ll_left_flank_l);

        mLlSticker = (LinearLayout) mItemLeft.findViewById(R.id.ll_sticker_l);
        mIvSticker = (ImageView) mItemLeft.findViewById(R.id.iv_sticker_l);
        mTvSticker = (TextView) mItemLeft.findViewById(R.id.tv_sticker_l);

        mLlQuote = (LinearLayout) mItemLeft.findViewById(R.id.ll_quote_l);
        mTvQuoteName = (TextView) mItemLeft.findViewById(R.id.tv_quote_name_l);
        mTvQuote = (TextView) mItemLeft.findViewById(R.id.tv_quote_l);

        mLlFizzlinkContainer = (LinearLayout) mItemLeft.findViewById(R.id.ll_fizzlink);
        mIvFizzIcon = (ImageView) mItemLeft.findViewById(R.id.iv_fizz_icon);
        mTvFizzTitle = (TextView) mItemLeft.findViewById(R.id.tv_fizz_title);
        mTvFizzDesc = (TextView) mItemLeft.findViewById(R.id.tv_fizz_desc);

        /** Properties */
        mTvName.setVisibility(View.GONE);
        // The name and status icon start hidden. setSenderLayout shows the name when the view type
        // is not 1, and the ping and broadcast binders show the status icon.
        mIvStatus.setVisibility(View.GONE);
        mSbPlayback.setClickable(false);

        /** Add On Click Listener */
        this.setOnClickListener(this);
        // The row, the photo thumbnail, the file panel and the link card all share one long-click
        // handler. The row and most interactive children also route plain taps to onClick.
        this.setOnLongClickListener(mOnLongClick);
        mIvThumbPic.setOnLongClickListener(mOnLongClick);
        mLlAttachFile.setOnLongClickListener(mOnLongClick);
        mLlFizzlinkContainer.setOnLongClickListener(mOnLongClick);
        mIbVoicePlayer.setOnClickListener(this);
        mIvThumbPic.setOnClickListener(this);
        mSbPlayback.setClickable(false);
        mPicCancel.setOnClickListener(this);
        mLlPicDownload.setOnClickListener(this);

        mLlAttachFile.setOnClickListener(this);
        mFileCancel.setOnClickListener(this);
        mFileDownload.setOnClickListener(this);
        mIbVoiceDownload.setOnClickListener(this);
        mIbVoiceCancelDownload.setOnClickListener(this);

        mIvPlayVideoPic.setOnClickListener(this);
        mTvReadMore.setOnClickListener(this);
        mRivProfPic.setOnClickListener(this);
        mLlFizzlinkContainer.setOnClickListener(this);
        mLlVoiceStreamButton.setOnClickListener(this);

        // These fields are static, so every construction overwrites the sizes shared by all rows.
        // They stay 0 until the first row is built, and setViewAttachPhoto reads them to size the
        // photo frame.
        BUBBLE_IMAGE_WIDTH_NORMAL = (int) context.getResources().getDimension(R.dimen.bubble_thumbnail_dimen_normal);
        BUBBLE_IMAGE_HEIGHT_PORTRAIT = (int) context.getResources().getDimension(R.dimen.bubble_image_height_portrait);
        BUBBLE_IMAGE_HEIGHT_LANDSCAPE = (int) context.getResources().getDimension(R.dimen.bubble_image_height_lansdcape);
    }

    /**
     * Restarts a local GIF inside the given ImageView. It acts only when the bound message's data
     * path has file type 1 and the extension ".gif", with the dot, as Utils.getExtension returns
     * it. A GifDrawable already in the view is stopped if running and recycled. A new one is then
     * decoded from the path, reset to the first frame, started, and given a listener that stops it
     * after two loops. OutOfMemoryError is swallowed and IOException is only printed.
     */
    public void animateGif(View v){
        if(v instanceof ImageView) {
            String path = mMsg.getDataFilePath();
            if (path != null && !path.isEmpty() && Utils.getFileTypeFromPath(path) == 1 && Utils.getExtension(path).equals(".gif")) {
                try {
                    Drawable d = ((ImageView) v).getDrawable();
                    if(d != null) {
                        if(d instanceof GifDrawable) {
                            GifDrawable gifanim = (GifDrawable) ((ImageView) v).getDrawable();
                            if (gifanim.isRunning())
                                gifanim.stop();
                            gifanim.recycle();
                        }
                    }

                    GifDrawable gifanim = new GifDrawable(path);
                    ((ImageView) v).setImageDrawable(gifanim);
                    gifanim.reset();
                    gifanim.start();
                    gifanim.addAnimationListener(new AnimateGifListener(gifanim));
                } catch (OutOfMemoryError ex) {
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Counts finished loops and stops the drawable once the count reaches 2. Trace: the first
     * completion logs 0 and raises the count to 1, which changes nothing; the second logs 1 and
     * raises it to 2, which stops playback. The drawable is held weakly, so once it has been
     * collected the stop is skipped.
     */
    private static class AnimateGifListener implements AnimationListener {
        private WeakReference<GifDrawable> mGifDrawableRef=null;
        private int mGifLoopCount=0;
        public AnimateGifListener(GifDrawable view){
            mGifDrawableRef=new WeakReference<GifDrawable>(view);
        }

        @Override
        public void onAnimationCompleted(int loopNumber) {
            Log.d(TAG, "Gif Loop count:"+mGifLoopCount);
            mGifLoopCount++;
            if(mGifLoopCount>=2 && mGifDrawableRef!=null){
                GifDrawable view=mGifDrawableRef.get();
                if(view!=null){
                    view.stop();
                }
            }
        }
    }

    /**
     * Dispatches every tap. A tap on the row itself goes to onItemChatClicked. Otherwise the
     * child's id selects a listener call, a local UI change, or audio playback.
     */
    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick:" + v.getId());
        // The row's own tap is recognised when the clicked view's id matches this row's id and
        // that id is not 0. Every other tap falls through to the child switch.
        if(getId()==v.getId() && getId()!=0) {
            mItemClickListener.onItemChatClicked(mMsg);
        }else {

            switch (v.getId()) {
                case R.id.riv_img_l:
                    if(!mIsOfficial)
                        mItemClickListener.onProfilePicClicked(mMsg);
                    break;
                case R.id.ll_attach_file_l:
                    // Tapping the file panel while the message is in a pending-download status
                    // requests the download. In any other status it asks the listener to open the
                    // file.
                    if(getPendingDownloadState()){
                        mItemClickListener.onAttachDownloadClicked(mMsg);
                    }
                    else {
                        mItemClickListener.onAttachFileClicked(mMsg);
                    }
                    break;
                case R.id.iv_attach_file_download_l:
                    mItemClickListener.onAttachDownloadClicked(mMsg);
                    break;
                case R.id.iv_attach_file_cancel_l:
                    Log.d(TAG, "on file cancel download");
                    // The cancel type is 2 for file and picture cancels and 1 for the voice cancel
                    // below. The panel flips straight back to its download button without waiting
                    // for the listener.
                    mItemClickListener.onAttachCancelClicked(mMsg,2);
                    mFileDownload.setVisibility(View.VISIBLE);
                    mFileCancel.setVisibility(View.GONE);
                    mProgressBarFile.setVisibility(View.GONE);
                    mTvProgressFile.setVisibility(View.GONE);
                    break;
                case R.id.iv_thumb_attach_pic_l:
                case R.id.ib_attach_pic_video_play_l:
                    // In view type 1 a thumbnail or play-overlay tap opens the picture. In other
                    // view types it behaves like the file panel: it downloads while a download is
                    // pending, and opens otherwise.
                    if (mChatViewType == 1) {
                        mItemClickListener.onAttachPicClicked(mMsg);
                    } else {
                        if(getPendingDownloadState()){
                            mItemClickListener.onAttachDownloadClicked(mMsg);
                        }
                        else {
                            mItemClickListener.onAttachFileClicked(mMsg);
                        }
                    }
                    break;
                case R.id.tv_attach_pic_cancel_l:
                    mItemClickListener.onAttachCancelClicked(mMsg,2);
                    break;
                case R.id.ll_fizzlink:
                    Log.d(TAG, "call onFizzlinkClicked: slink: " + mMsg.getSlink());
                    mItemClickListener.onFizzlinkClicked(mMsg);
                    break;
                case R.id.tv_read_more_l:
                    // Read more hides itself and asks LongMessageWorker for the full text keyed by
                    // the message sequence. It then lifts the 8-line cap that additionalProcess
                    // sets for long-message types. With no worker, only the link disappears.
                    mTvReadMore.setVisibility(View.GONE);
                    if(mLongMessageWorker!=null) {
                        mLongMessageWorker.loadMessage(String.valueOf(mMsg.getSequence()), mTvChat, true);
                        mTvChat.setMaxLines(Integer.MAX_VALUE);
                    }
                    break;

                case R.id.ll_left_flank_l:
                case R.id.ib_play_l:
                    // Playback uses the activity's single shared player. The source is the voice
                    // file path, or the data file path when the voice path is empty. The link
                    // value is also handed to the player.
                    final AlbusAudioPlayer audioPlayer = ((ChatGroupConvActivity)mContext).getAudioPlayer();
                    final String slink = mMsg.getSlink();
                    String srcPath = mMsg.getVoiceFilePath();
                    if(srcPath.isEmpty()){
                        srcPath=mMsg.getDataFilePath();
                    }
                    Log.d(TAG, "Source Path="+srcPath+", slink: "+slink);
                    // The state listener is replaced on every tap, so progress callbacks update
                    // whichever row started playback last. Each callback posts its UI work to the
                    // player's duration handler instead of touching views directly.
                    audioPlayer.setOnAudioStateChange(new AlbusAudioPlayer.onAudioStateChange() {
                        @Override
                        public void onAudioStoped(int finalPosition,int currentPosition) {
                            // When playback stops or finishes, the activity refreshes its data so
                            // the rows rebind. This resets the play icon and the seek bar.
                            audioPlayer.getDurationHandler().post(new Runnable(){
                                @Override
                                public void run() {
                                    ((ChatGroupConvActivity)mContext).refreshData();
                                }
                            });
                        }

                        @Override
                        public void onAudioPaused(int currentPosition) {
                            Log.d(TAG, "onAudioPaused:"+currentPosition);
                        }

                        @Override
                        public void onAudioPlaying(final int finalPosition,final int currentPosition) {
                            audioPlayer.getDurationHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    mSbPlayback.setProgress(currentPosition);
                                    // The timer counts down. With finalPosition 30000 and
                                    // currentPosition 12000, 18000 ms is formatted by
                                    // milliSecondsToTimer.
                                    long timeRemaining = (finalPosition - currentPosition);
                                    mTvDuration.setText(AlbusUtils.milliSecondsToTimer
                                            (timeRemaining));
                                    // While the message is still pending download, playback runs
                                    // from the stream, so the timer and seek bar replace the
                                    // spinner and download button once audio arrives.
                                    if(getPendingDownloadState()){
                                        mTvDuration.setVisibility(View.VISIBLE);
                                        mProgressBarVoice.setVisibility(View.GONE);
                                        mSbPlayback.setVisibility(View.VISIBLE);
                                        mIbVoiceDownload.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onAudioFinished(int finalPosition) {
                            audioPlayer.getDurationHandler().post(new Runnable(){
                                @Override
                                public void run() {
                                    ((ChatGroupConvActivity)mContext).refreshData();
                                }
                            });
                        }

                        @Override
                        public void onAudioPrepared(final int finalPosition) {
                            audioPlayer.getDurationHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // On prepare the button switches to the stop icon and the seek
                                    // bar range becomes the clip length. A clip that is still
                                    // pending download shows an indeterminate spinner until the
                                    // first playing callback.
                                    mIbVoicePlayer.setImageResource(R.drawable.ic_stop_dark);
                                    mSbPlayback.setMax(finalPosition);
                                    if(getPendingDownloadState()){
                                        mTvDuration.setVisibility(View.GONE);
                                        mTvVoiceStream.setVisibility(View.GONE);
                                        mProgressBarVoice.setVisibility(View.VISIBLE);
                                        mProgressBarVoice.setIndeterminate(true);
                                        mSbPlayback.setVisibility(View.GONE);
                                        mIbVoiceDownload.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    });

                    // Tapping the clip that is playing stops it, because its sequence equals the
                    // last played id. Tapping another row's clip while audio plays stops the
                    // current clip and starts the new one. When nothing plays, this clip starts.
                    if(audioPlayer.getPlaying()){
                        audioPlayer.Stop();
                        if(audioPlayer.getLastPlayedID()!=mMsg.getSequence()){
                            audioPlayer.setLastPlayedID(mMsg.getSequence());
                            audioPlayer.setDataSouce(srcPath);
                            audioPlayer.setFizzlink(slink);
                            audioPlayer.Play();
                        }
                    }else{
                        audioPlayer.setLastPlayedID(mMsg.getSequence());
                        audioPlayer.setDataSouce(srcPath);
                        audioPlayer.setFizzlink(slink);
                        audioPlayer.Play();
                    }
                    break;
                case R.id.ll_pic_download_l:
                case R.id.iv_voice_download_l:
                    // The picture and voice download buttons only request a download while the
                    // message is in a pending-download status. Otherwise the tap is only logged.
                    if(getPendingDownloadState()){
                        mItemClickListener.onAttachDownloadClicked(mMsg);
                    }else{
                        Log.w(TAG, "Download in progess");
                    }
                    break;

                case R.id.iv_voice_cancel_l:
                    // The voice cancel reports type 1. Unlike the file cancel, it changes no
                    // controls locally.
                    mItemClickListener.onAttachCancelClicked(mMsg,1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shared by the row and several children. Returns true, so the long press is reported as
     * consumed.
     */
    OnLongClickListener mOnLongClick = new OnLongClickListener() {

        // Passes the pressed view, which is either the row or a child, to the listener. setTag
        // stores the bound Message on the row and on each long-clickable child, so the listener
        // can read it from the view's tag.
        @Override
        public boolean onLongClick(View v) {
            mItemLongClickListener.onItemLongClicked(v);
            return true;
        }
    };


    /**
     * Overloads View.setTag(Object). Only a call with a Message-typed argument reaches this
     * version. It stores the message on the row, the voice button, the thumbnail, the file panel
     * and the link card, then derives the cache keys.
     */
    public void setTag(Message tag_msg) {
        super.setTag(tag_msg);

        mIbVoicePlayer.setTag(tag_msg);
        mIvThumbPic.setTag(tag_msg);
        mLlAttachFile.setTag(tag_msg);
        mLlFizzlinkContainer.setTag(tag_msg);
        mMsg = tag_msg;

        // The keys are cleared first so that a recycled row never keeps the previous message's
        // keys when the new message lacks a sender, an id or a sequence.
        mNameKey=null;
        mMessageKey=null;
        if(mMsg!=null) {
            User user = null;
            if(mMsg.getSender()!=null && mMsg.getSequence()!=0) {
                user = mMsg.getSender();
                if(user!=null && user.getId()!=null) {
                    // The message key combines the sender id and the message sequence. The name
                    // key combines the sender id and the status sequence, so a changed status
                    // sequence produces a new cached name.
                    mMessageKey = CacheKeys.convtextkey(user.getId(), mMsg.getSequence());
                    if(user.getStatusSequence()!=0) {
                        mNameKey = CacheKeys.namekey(user.getId(), user.getStatusSequence());
                    }
                }
            }
        }
    }

    /**
     * Resets the bubble for a fresh bind. It picks the background by message type and selection,
     * sets the relative date, handles the name and sender photo, and collapses every content panel
     * back to text-only.
     */
    public void setSenderLayout(HashMap<Integer, Boolean> selection, int position) {
        // The message type is an ordinal into MessageType. A value outside the enum throws
        // ArrayIndexOutOfBoundsException.
        switch (CatfishRESTAPI.MessageType.values()[mMsg.getType()]) {
            case BCASTMESSAGE:
            case BCASTVOICE:
                // Any non-null entry for the position, even Boolean.FALSE, counts as selected. A
                // missing key counts as not selected.
                if (selection.get(position) != null) {
                    mLlBgItemMsg.setBackgroundResource(R.drawable.bg_bc_bubble_left);
                }else
                    mLlBgItemMsg.setBackgroundResource(R.drawable.bc_chat_left_onclick);
                break;

            case STIKER_MESSAGE:
            case STIKER_MESSAGE_POOL:
                if (selection.get(position) != null) {
                    mLlBgItemMsg.setBackgroundResource(R.drawable.bg_stckr_bubble_left_pressed);
                }else
                    mLlBgItemMsg.setBackgroundResource(R.drawable.bg_stckr_bubble_left);
                break;
            default:
                if (selection.get(position) != null) {
                    mLlBgItemMsg.setBackgroundResource(R.drawable.bg_msg_bubble_left_selected);
                }else
                    mLlBgItemMsg.setBackgroundResource(R.drawable.chat_left_onclick);
                break;
        }

        mTvDay.setText(AlbusUtils.getLastChatTimeActivities(mMsg.getTimeStamp(),mContext,true));

        // View type 1 hides the name and the like counter. Other types show the sender name
        // through SmiledText with the name key.
        if (mChatViewType == 1) {
            mTvName.setVisibility(View.GONE);
            mLlLike.setVisibility(View.GONE);
        } else {
            mTvName.setVisibility(View.VISIBLE);
            mTvName.setText(SmiledText.getSmiledText(mContext,mNameKey,mMsg.getSender().getName(), mTvName));
        }

        // One fixed sender id gets a bundled drawable instead of a loaded photo. All other senders
        // are loaded only when the photo loader is set.
        if(mMsg.getSender().getId().equals("6C3AA8342C")){
            mRivProfPic.setImageResource(R.drawable.df_official_pict);
        }else if(mUserPhotoLoader!=null)
             mUserPhotoLoader.loadFriendPhoto(mMsg.getSender(), mRivProfPic);

        // Returns the row to a plain text state so that a recycled row shows no panel, banner,
        // card or sticker from its previous message. The on...Msg method called next turns on what
        // it needs.
        mLlAttachContainer.setVisibility(View.GONE);
        mLlNewUnreadMsg.setVisibility(View.GONE);
        mTvChat.setVisibility(View.VISIBLE);
        mLlFizzlinkContainer.setVisibility(View.GONE);
        mLlSticker.setVisibility(View.GONE);

        hideAllViewAttach();

    }

    /**
     * Shows a contact card for the users listed as JSON in the message text. From four users on,
     * the first four fill a 2×2 grid. Three or two users fill part of the grid, and one user gets
     * a single large picture. The body text is hidden because the card replaces it.
     */
    public void onContactMsg(){
        mTvReadMore.setVisibility(GONE);
        mLlAttachContainer.setVisibility(VISIBLE);
        mVideoPlayer.setVisibility(GONE);
        mLlQuote.setVisibility(View.GONE);
        mIvStatus.setVisibility(View.GONE);
        mIvStatusTyping.setVisibility(View.GONE);
        mLlSticker.setVisibility(View.GONE);

        mLlAttachContact.setVisibility(View.VISIBLE);
        mTvDay.setVisibility(View.VISIBLE);
        mbFitChatToThumbnail = false;
        List<User> users = AlbusUtils.getListUsersFromJSON(mMsg.getText());
        if(mUserPhotoLoader!=null) {
            // Pictures load only when a photo loader exists. With no loader, or an empty list,
            // both picture views keep whatever the row showed before.
            if (users.size() >= 4) {
                mRivSingleContactPic.setVisibility(View.GONE);
                mRlAttachMultiContact.setVisibility(View.VISIBLE);
                mUserPhotoLoader.loadFriendPhoto(users.get(0).getId(), mRivContactPicTopLeft);
                mUserPhotoLoader.loadFriendPhoto(users.get(1).getId(), mRivContactPicTopRight);
                mUserPhotoLoader.loadFriendPhoto(users.get(2).getId(), mRivContactPicBottomLeft);
                mUserPhotoLoader.loadFriendPhoto(users.get(3).getId(), mRivContactPicBottomRight);
            } else if (users.size() == 3) {
                mRivSingleContactPic.setVisibility(View.GONE);
                mRlAttachMultiContact.setVisibility(View.VISIBLE);
                mUserPhotoLoader.loadFriendPhoto(users.get(0).getId(), mRivContactPicTopLeft);
                mUserPhotoLoader.loadFriendPhoto(users.get(1).getId(), mRivContactPicTopRight);
                mUserPhotoLoader.loadFriendPhoto(users.get(2).getId(), mRivContactPicBottomLeft);
                // Unused grid slots are cleared so that photos from a recycled row do not linger.
                mRivContactPicBottomRight.setImageDrawable(null);
            } else if (users.size() == 2) {
                mRivSingleContactPic.setVisibility(View.GONE);
                mRlAttachMultiContact.setVisibility(View.VISIBLE);
                mUserPhotoLoader.loadFriendPhoto(users.get(0).getId(), mRivContactPicTopLeft);
                mUserPhotoLoader.loadFriendPhoto(users.get(1).getId(), mRivContactPicTopRight);
                mRivContactPicBottomLeft.setImageDrawable(null);
                mRivContactPicBottomRight.setImageDrawable(null);
            } else if (users.size() == 1) {
                mRivSingleContactPic.setVisibility(View.VISIBLE);
                mRlAttachMultiContact.setVisibility(View.GONE);
                mUserPhotoLoader.loadFriendPhoto(users.get(0).getId(), mRivSingleContactPic);
            }else{
                Log.d(TAG, "onContactMsg(), users size = 0");
            }
        }else{
            Log.d(TAG, "onContactMsg(), mUserPhotoLoader = null");
        }

        // Title and subtitle are fixed strings, whatever the number of contacts.
        mTvContactName.setText(mContext.getResources().getString(R.string.msg_attach_contact_recv));
        mTvContactMsg.setText(mContext.getResources().getString(R.string.msg_attach_view_multi_contact));

        mTvChat.setTextColor(mContext.getResources().
                getColor(R.color.black87));
        mTvDay.setTextColor(mContext.getResources().
                getColor(R.color.transparent54));

        mTvChat.setVisibility(View.GONE);
    }

    /**
     * Shows a contact card built from message text of the form "pin:name". The subtitle and
     * picture depend on whether the pin is the user's own account, a friend or unknown.
     */
    public void onPoolContactMsg() {
        mTvReadMore.setVisibility(GONE);
        mLlAttachContainer.setVisibility(VISIBLE);
        mVideoPlayer.setVisibility(GONE);
        mLlQuote.setVisibility(View.GONE);
        mIvStatus.setVisibility(View.GONE);
        mIvStatusTyping.setVisibility(View.GONE);
        mLlSticker.setVisibility(View.GONE);
        mLlAttachContact.setVisibility(View.VISIBLE);
        mTvDay.setVisibility(View.VISIBLE);
        mbFitChatToThumbnail = false;

        String chat = mMsg.getText();
        // Example: "AB12:Jane Doe" gives pin "AB12" and name "Jane Doe". Text without a colon
        // makes both the pin and the name the whole text, because indexOf returns -1 and the
        // substring starts at 0.
        String pin = chat.split(":")[0];
        String name = chat.substring(chat.indexOf(":") + 1);

        // 0: own account, 1: friend, 2: unknown user
        int contacttype = 2;
        // The own-account check runs first, so the user's own pin never reaches the friend lookup.
        if (pin.equals(CatfishService.getUserPIN()))
            contacttype = 0;
        else if (Bradera.matchFriendData(pin) != null)
            contacttype = 1;

        if(contacttype==0){
            mRivSingleContactPic.setVisibility(View.VISIBLE);

            // The own account's picture goes through loadUserPhoto. Other contacts use the
            // promoted-photo bitmap that CatfishPhotoStorage keeps for the pool.
            if(mUserPhotoLoader!=null)
                mUserPhotoLoader.loadUserPhoto(pin, mRivSingleContactPic);

            mTvContactMsg.setText(mContext.getResources().getString(R.string.pool_msg_attach_me_promoted));
        }else {
            mRivSingleContactPic.setVisibility(View.VISIBLE);
            mRivSingleContactPic.setImageBitmap(CatfishPhotoStorage.getPromotedFriendProfilePhotoBitmapInPool(mContext,pin));

            if(contacttype==1)
                mTvContactMsg.setText(mContext.getResources().getString(R.string.pool_msg_attach_view_contact));
            else if(contacttype==2)
                mTvContactMsg.setText(mContext.getResources().getString(R.string.pool_msg_attach_add_contact));
        }

        mTvContactName.setText(SmiledText.getSmiledText(mContext,name, mTvContactName));

        mTvChat.setVisibility(View.GONE);
    }

    /**
     * Shows a fixed ping string with its status icon. No caption parsing happens here.
     */
    public void onPingMsg(){
        mTvReadMore.setVisibility(GONE);
        mLlAttachContainer.setVisibility(GONE);
        mLlQuote.setVisibility(View.GONE);
        mIvStatus.setVisibility(View.VISIBLE);
        mIvStatus.setImageResource(R.drawable.ic_blitz);
        mIvStatusTyping.setVisibility(View.GONE);
        mLlSticker.setVisibility(View.GONE);
        mTvDay.setVisibility(View.VISIBLE);
        mbFitChatToThumbnail = false;

        mTvChat.setTextColor(mContext.getResources().
                getColor(R.color.black87));
        mTvDay.setTextColor(mContext.getResources().
                getColor(R.color.transparent54));

        mTvChat.setVisibility(View.VISIBLE);
        String pingText = mContext.getResources().getString(R.string.blitz);
        mTvChat.setText(pingText);
    }

    /**
     * Broadcast text uses white on both the message and the date, and the status icon marks it as
     * a broadcast. hideShowTvChat makes the date visible.
     */
    public void onBroadcastMsg(){
        mTvReadMore.setVisibility(GONE);
        mLlAttachContainer.setVisibility(GONE);
        mLlQuote.setVisibility(View.GONE);
        mIvStatus.setVisibility(View.VISIBLE);
        mIvStatus.setImageResource(R.drawable.ic_broadcast);
        mIvStatusTyping.setVisibility(View.GONE);
        mLlSticker.setVisibility(View.GONE);
        mbFitChatToThumbnail = false;

        mTvChat.setTextColor(mContext.getResources().
                getColor(com.bradera.R.color.white_opaque));
        mTvDay.setTextColor(mContext.getResources().
                getColor(com.bradera.R.color.white_opaque));

        hideShowTvChat(mMsg.getText());
    }

    /**
     * Fills the video panel from the message's Fizzlink. A downloaded file that still exists is
     * played locally. Otherwise the player is set up to stream and is given the stored transfer
     * state. The thumbnail is then applied or requested, and the caption is resolved.
     */
    public void onAttachVideo(){
        Log.d(TAG, "onAttachVideo(), text:" + mMsg.getText());
        mTvReadMore.setVisibility(GONE);
        mLlAttachContainer.setVisibility(VISIBLE);
        mLlQuote.setVisibility(View.GONE);
        mIvStatus.setVisibility(View.GONE);
        mIvStatusTyping.setVisibility(View.GONE);
        mLlSticker.setVisibility(View.GONE);
        mVideoPlayer.setVisibility(View.VISIBLE);
        mLlFizzlinkContainer.setVisibility(View.GONE);
        mbFitChatToThumbnail = true;

        Log.d(TAG, "call again but not refresh thumbnail");
        Fizzlink fizzlink = mMsg.getFizzlink();
        boolean fl_exists = false;
        // A null file path throws NullPointerException here. It is caught, and the video then
        // counts as not on disk and is streamed.
        try {
            File f = new File(fizzlink.getFilePath());
            fl_exists = f.exists();
        } catch (NullPointerException npe) {

        }
        if (fizzlink.isDownloaded() && fl_exists) {
            mVideoPlayer.setParams(fizzlink.getFilePath(), mMsg.getSequence(), mRoomName, fizzlink.getSenderName(), fizzlink.getDescription(), false);
        } else {
            mVideoPlayer.setParamsStream(mMsg, mMsg.getSlink(), mMsg.getSequence(), mRoomName, fizzlink.getSenderName(), fizzlink.getDescription(), false);

            int state = mMsg.getProgressUploadDownloadState();
            int progress=mMsg.getProgressUploaded();
            Log.d(TAG, "progresss : " + mMsg.getSequence() + "state" + state + "progresss : " + progress);
            // Transfer states 1 and 2 push the stored progress to the player, and state 2 also
            // gives it the file path. States 3 and 4 mark it as not downloaded. Any other state
            // leaves the player's progress unchanged.
            if (state == 1) {
                mVideoPlayer.setProgress(progress, state);
            } else if (state == 2) {
                Log.d(TAG, "progresss : downloaded " + state + " " + mMsg.getSequence() + "progresss : " + progress);
                mVideoPlayer.setProgress(progress, state);
                mVideoPlayer.setFilePath(fizzlink.getFilePath());
            } else if (state == 3 || state == 4) {
                mVideoPlayer.setUnDownloaded(false);
            }


        }

        Log.d(TAG, "slink video :" + mMsg.getSlink());
        Log.d(TAG, "slink video thumbnail status :" + mMsg.getStreamThumbnailStatus());

        // thumbnail status 1: downloaded, 0: not downloaded yet
        if(mMsg.getStreamThumbnailStatus() == 1){
            // Thumbnail status 1 uses the cached stream thumbnail. When storage returns no file,
            // the player's thumbnail is cleared.
            File fileFizz = CatfishPhotoStorage.getThumbStream(mContext,mMsg.getSlink());
            if(fileFizz!=null) {
                mVideoPlayer.setThumbnail(fileFizz.getAbsolutePath());
            }else{
                mVideoPlayer.setThumbnail(null);
            }
        }else if(mMsg.getStreamThumbnailStatus() == 0){
            // Thumbnail status 0 clears the thumbnail and asks the activity to fetch it by link.
            // Any other status leaves the player's thumbnail as it is.
            mVideoPlayer.setThumbnail(null);
            ((ChatGroupConvActivity)mContext).streamThumbnailDownload(mMsg.getSlink());
        }

        if(getPendingDownloadState())
        {
            try {
                String fPath = mMsg.getDataFilePath();
                // For a pending download the caption travels inside the data path as
                // colon-separated fields. With fewer than 5 fields there is no caption. Example:
                // "a:b:c:d:Hello" has 5 fields, and parseUndownloadedMessageCaption then shows
                // "Hello".
                String[] splitted = fPath.split(":");
                Log.d(TAG, "Not downloaded " + fPath + " " + splitted.length);
                if(splitted.length<5){
                    mTvChat.setVisibility(View.GONE);
                }else {
                    parseUndownloadedMessageCaption();
                }
            }catch (StringIndexOutOfBoundsException e){
            }
        }else {
            hideShowTvChat(mMsg.getText());
        }

        mTvChat.setTextColor(mContext.getResources().
                getColor(R.color.black87));
        mTvDay.setTextColor(mContext.getResources().
                getColor(R.color.transparent54));
    }

    /**
     * Shows a photo from the cached stream thumbnail. When no thumbnail file is available yet, the
     * caption is hidden too, and a status of 0 also asks the activity to download it.
     */
    public void onAttachImage(){
        Log.d(TAG, "onAttachImage(), text:" + mMsg.getText());
        mTvReadMore.setVisibility(GONE);
        mLlAttachContainer.setVisibility(VISIBLE);
        mLlQuote.setVisibility(View.GONE);
        mIvStatus.setVisibility(View.GONE);
        mIvStatusTyping.setVisibility(View.GONE);
        mLlSticker.setVisibility(View.GONE);
        mVideoPlayer.setVisibility(GONE);
        mTvDay.setVisibility(View.VISIBLE);
        mbFitChatToThumbnail = true;
        String imagePath = "";

        String allMsgText = "";
        Log.d(TAG, "on attach image chat: " + mMsg.getSlink());
        File fileFizz = null;
        if(mMsg.getStreamThumbnailStatus() == 1){
            fileFizz = CatfishPhotoStorage.getThumbStream(mContext,mMsg.getSlink());
        }else if(mMsg.getStreamThumbnailStatus() == 0){
            ((ChatGroupConvActivity)mContext).streamThumbnailDownload(mMsg.getSlink());
        }

        // Only view types other than 1 read the text here. For type 1, allMsgText stays "" and the
        // message text is used directly further down.
        if (mChatViewType != 1) {
            allMsgText = mMsg.getText();
        }

        if(fileFizz!=null)
        {
            imagePath = fileFizz.getAbsolutePath();

            processAttachedMessage(2, imagePath);

            if(mChatViewType==2){
                // View type 2 shows only the first line of the text. Example: "Nice view\nmeta"
                // shows "Nice view".
                hideShowTvChat(allMsgText.split("\n")[0]);
            }else {
                hideShowTvChat(mMsg.getText());
            }
        }else {
            mTvChat.setVisibility(View.GONE);
        }

        mTvChat.setTextColor(mContext.getResources().
                getColor(R.color.black87));
        mTvDay.setTextColor(mContext.getResources().
                getColor(R.color.transparent54));

    }

    /**
     * Chooses the attachment panel for a generic attachment message. It resolves an extension,
     * decides whether the file may be shown, then branches into voice, video, file or image and
     * hands a path and a type code to processAttachedMessage.
     */
    public void onAttachMsg() {
        Log.d(TAG, "onAttachMsg(), text:" + mMsg.getText() + ", slink: "+mMsg.getSlink());
        Log.d(TAG, "onAttachMsg(), datafilepath:" + mMsg.getDataFilePath());
        // The delivery status is an ordinal into MessageDeliveryStatus. A value out of range
        // throws before any view changes.
        Log.d(TAG, "onAttachMsg(), delivery status:" + CatfishRESTAPI.MessageDeliveryStatus.values()[(mMsg.getDeliveryStatus())]);

        mTvReadMore.setVisibility(GONE);
        mLlAttachContainer.setVisibility(VISIBLE);
        mLlQuote.setVisibility(View.GONE);
        mIvStatus.setVisibility(View.GONE);
        mIvStatusTyping.setVisibility(View.GONE);
        mLlSticker.setVisibility(View.GONE);
        mVideoPlayer.setVisibility(View.GONE);
        mTvDay.setVisibility(View.VISIBLE);

        String ext = null;
        int datatype = mMsg.getPoolDataType();
        String allMsgText;
        // The metadata source is the data file path in view type 1 and the message text otherwise.
        if (mChatViewType == 1) {
            allMsgText = mMsg.getDataFilePath();
        }else{
            allMsgText = mMsg.getText();
        }

        FileMetaInfo filemetainfo = FileMetaInfo.metaInfoBuilder(allMsgText);
        if(filemetainfo!=null){
            String fname = filemetainfo.getFileName();
            ext  = Utils.getExtension(fname);
        }

        // The extension comes from the first of these that yields one: the metadata file name, the
        // voice path, the data path, the image path, then the text itself for view type 2. It
        // falls back to "", so the contains and type checks below never see null.
        if(ext==null)
            ext  = Utils.getExtension(mMsg.getVoiceFilePath());
        if(ext==null)
            ext  = Utils.getExtension(mMsg.getDataFilePath());
        if(ext==null)
            ext  = Utils.getExtension(mMsg.getImageFilePath());

        if(ext==null && mChatViewType==2)
            ext  = Utils.getExtension(allMsgText);

        if(ext == null)
            ext = "";

        Log.d(TAG, "Datatype: "+datatype+", ext: "+ext);

        boolean displayFile = false;
        // View type 1 shows the file whenever a link exists. View type 2 shows it only when the
        // delivery status is BCASTRECEIVED. Everything else takes the undisplayed branch at the
        // bottom.
        if(mChatViewType == 1 && !mMsg.getSlink().isEmpty())
            displayFile=true;

        if(!displayFile && mChatViewType==2 && mMsg.getDeliveryStatus() ==
                CatfishRESTAPI.MessageDeliveryStatus.BCASTRECEIVED.ordinal()) // broadcast msg always displayed.
            displayFile=true;

        if(displayFile) {
            // A voice clip is detected by a non-empty voice path, ".amr" in the extension, or pool
            // data type 5. The voice path is preferred as the source. With both paths empty
            // nothing is drawn and the caption keeps its previous state.
            if(!mMsg.getVoiceFilePath().isEmpty() || ext.contains(".amr") || datatype==5){
                Log.d(TAG, "on attach voice chat");
                String path = mMsg.getVoiceFilePath();
                if(path.isEmpty())
                    path = mMsg.getDataFilePath();
                if(!path.isEmpty()) {
                    processAttachedMessage(5, path);
                    mTvChat.setVisibility(View.GONE);
                }
            }else if (mMsg.getImageFilePath().isEmpty()
                    && mMsg.getImageThumbURI().isEmpty()
                    && mMsg.getDataFilePath().isEmpty()
                    ||(Utils.getFileTypeFromExtension(ext)!=1)) {

                // This branch is reached when all three image paths are empty, or when the
                // extension is not file type 1 (&& binds tighter than ||). Inside it, extension
                // type 6 with a data path uses the type 3 layout, and everything else uses the
                // type 4 file layout.
                if(!mMsg.getDataFilePath().isEmpty() &&
                        Utils.getFileTypeFromExtension(ext)==6)
                {
                    Log.d(TAG, "on attach video chat");
                    String path = mMsg.getDataFilePath();
                    if(!path.isEmpty()) {
                        processAttachedMessage(3, path);
                        if(mChatViewType==2) {
                            hideShowTvChat(allMsgText);
                        }else {
                            hideShowTvChat(mMsg.getText());
                        }
                    }
                }else {
                    Log.d(TAG, "on attach file chat");
                    String path = mMsg.getDataFilePath();
                    if (!path.isEmpty())
                        processAttachedMessage(4, path);

                    if(mChatViewType==2){
                        hideShowTvChat(allMsgText);
                    }else {
                        hideShowTvChat(mMsg.getText());
                    }
                }
            } else {
                // Image branch: the thumbnail URI is preferred, then the data path. An empty
                // result skips both the panel and the caption.
                Log.d(TAG, "on attach image chat");

                String path = mMsg.getImageThumbURI();
                if(path.isEmpty()){
                    path = mMsg.getDataFilePath();
                }
                if(!path.isEmpty()) {
                    processAttachedMessage(2, path);
                    if (mChatViewType == 2) {
                        hideShowTvChat(allMsgText);
                    } else {
                        hideShowTvChat(mMsg.getText());
                    }
                }

            }
        }else{
            // Undisplayed attachments use the same classification, except that voice only reads
            // the data path and an image gets a placeholder thumbnail with the caption parsed out
            // of the data path.
            if (mMsg.getImageFilePath().isEmpty()
                    && mMsg.getImageThumbURI().isEmpty()
                    && mMsg.getDataFilePath().isEmpty()
                    ||(Utils.getFileTypeFromExtension(ext)!=1)) {

                if (!mMsg.getVoiceFilePath().isEmpty()  || ext.contains(".amr") || datatype==5) {
                    Log.d(TAG, "undisplayed: Image Attach");
                    String path = mMsg.getDataFilePath();
                    if (!path.isEmpty()) {
                        processAttachedMessage(5, path);
                        mTvChat.setVisibility(View.GONE);
                    }
                }else if(!mMsg.getDataFilePath().isEmpty() && Utils.getFileTypeFromExtension(ext)==6)
                {
                    String path = mMsg.getDataFilePath();
                    if(!path.isEmpty()) {
                        processAttachedMessage(3, path);
                    }
                }else {
                    String path = mMsg.getDataFilePath();
                    if (!path.isEmpty())
                        processAttachedMessage(4, path);
                }
            }else {
                Log.d(TAG, "undisplayed: Image Attach");
                // The thumbnail path is the pool thumbnail directory plus the sequence. For
                // sequence 42 that is mPoolThumbnailPath + "42".
                String imagePath = CatfishPhotoStorage.mPoolThumbnailPath + mMsg.getSequence();
                processAttachedMessage(2, imagePath);
                parseUndownloadedMessageCaption();
            }
        }

        mTvChat.setTextColor(mContext.getResources().
                getColor(R.color.black87));
        mTvDay.setTextColor(mContext.getResources().
                getColor(R.color.transparent54));
    }

    /**
     * Lays out an attachment for a type code: 2 is the photo panel, 3 and 4 the file panel, and 5
     * the voice panel. Other codes do nothing. The download state and progress are read once at
     * entry. In view type 2 each panel maps them onto its controls by the same ladder: progress up
     * to 0 shows a download button, 1 shows an indeterminate spinner, 2 to 100 shows a determinate
     * bar with a percentage, and anything else shows the idle panel.
     */
    private void processAttachedMessage(int messagetype, String filePath)
    {
        Log.d(TAG, "processAttachedMessage:"+messagetype+"_"+filePath);

        int delivery = mMsg.getDeliveryStatus();
        boolean downLoadInProgress = getPendingDownloadState();
        int progress=mMsg.getProgressUploaded();
        Log.d(TAG, "processAttachedMessage progress:"+ delivery +"_"+ progress);

        switch (messagetype) {
            case 2:
                setViewAttachPhoto(filePath);
                String uriPath=filePath;
                if(!filePath.contains("file://"))
                    uriPath="file://"+filePath;

                uriPath = uriPath.replaceAll(" ", "%20");
                if (mThumbnailLoader != null && !filePath.isEmpty()) {
                    mThumbnailLoader.loadImage(uriPath, mIvThumbPic, true);
                }

                if (mChatViewType == 2) {
                    Log.d(TAG, "downloadInProgress : " + downLoadInProgress + "progress : " + progress);
                    // Example: a pending download at progress 45 shows the bar at 45 with "45%"
                    // and a cancel button. Progress 150, or any status other than pending, hides
                    // every control and removes the foreground.
                    if(downLoadInProgress && progress<=0){
                        Drawable dr = new ColorDrawable(com.bradera.R.color.transparent);
                        mFmPicLayer.setForeground(dr);
                        mLlPicDownload.setVisibility(View.VISIBLE);
                        mPicCancel.setVisibility(View.GONE);
                        mProgressBarPic.setVisibility(View.GONE);
                        mTvProgressPic.setVisibility(View.GONE);
                        mTvProgressPic.setText("0%");
                    }
                    else if(downLoadInProgress && progress == 1){
                        mProgressBarPic.setVisibility(View.VISIBLE);
                        mProgressBarPic.setIndeterminate(true);
                        mTvProgressPic.setVisibility(View.VISIBLE);
                        mPicCancel.setVisibility(View.VISIBLE);
                        mLlPicDownload.setVisibility(View.GONE);
                        Drawable dr = new ColorDrawable(com.bradera.R.color.transparent);
                        mFmPicLayer.setForeground(dr);
                    }else if(downLoadInProgress && progress <= 100 && progress > 1){
                        mProgressBarPic.setVisibility(View.VISIBLE);
                        mTvProgressPic.setVisibility(View.VISIBLE);
                        mTvProgressPic.setText(progress+"%");
                        mProgressBarPic.setIndeterminate(false);
                        mProgressBarPic.setProgress(progress);
                        mPicCancel.setVisibility(View.VISIBLE);
                        mLlPicDownload.setVisibility(View.GONE);
                        Drawable dr = new ColorDrawable(com.bradera.R.color.transparent);
                        mFmPicLayer.setForeground(dr);
                    }else{
                        mProgressBarPic.setVisibility(View.GONE);
                        mTvProgressPic.setVisibility(View.GONE);
                        mLlPicDownload.setVisibility(View.GONE);
                        mPicCancel.setVisibility(View.GONE);
                        Drawable dr = null;
                        mFmPicLayer.setForeground(dr);
                    }
                }

                // The play overlay appears only when the file type of the source path is 6. The
                // source is the image path in view type 1 and the data path otherwise, so the
                // thumbnail and the overlay can come from different paths.
                String pathVid;
                if(mChatViewType == 1){
                    pathVid = mMsg.getImageFilePath();
                    mLlPicDownload.setVisibility(View.GONE);
                } else {
                    pathVid = mMsg.getDataFilePath();
                }

                int type = Utils.getFileTypeFromPath(pathVid);
                switch (type) {
                    case 6:
                        mIvPlayVideoPic.setVisibility(VISIBLE);
                        break;

                    default:
                        mIvPlayVideoPic.setVisibility(GONE);
                        break;
                }
                break;

            case 3:
            case 4:
                // The icon is picked from the path. The name and size fall back to placeholder
                // strings unless the message text holds valid file metadata.
                setViewAttachFileOrVideo();
                updateIconFileThumb(filePath);
                String msg = mMsg.getText();
                String name=mContext.getString(R.string.file_processed);
                String size=mContext.getString(R.string.three_dot);

                if(FileMetaInfo.isFileMetaInfoValid(msg)) {
                    FileMetaInfo fileMetaInfo = FileMetaInfo.metaInfoBuilder(msg);
                    name = fileMetaInfo.getFileName();
                    size = fileMetaInfo.getFileSize();
                }

                mTvFileName.setText(name);

                boolean downloaded = false;
                // Only RECEIVED and BCASTRECEIVED count as downloaded. Only those add the size to
                // the open hint; every other status shows the download hint.
                if (delivery == CatfishRESTAPI.MessageDeliveryStatus.BCASTRECEIVED.ordinal() || delivery == CatfishRESTAPI.MessageDeliveryStatus.RECEIVED.ordinal()) {
                    downloaded = true;
                }

                if (downloaded) {
                    mTvFileSize.setText(size+ " " + mContext.getResources().
                            getString(R.string.tap_openfile));
                } else {
                    mTvFileSize.setText(mContext.getResources().
                            getString(R.string.tap_download));
                }

                if (mChatViewType == 2) {
                    if(downLoadInProgress && progress<=0){
                        mProgressBarFile.setVisibility(View.GONE);
                        mTvProgressFile.setVisibility(View.GONE);
                        mFileDownload.setVisibility(View.VISIBLE);
                        mFileCancel.setVisibility(View.GONE);
                        // The cancel helper is set INVISIBLE rather than GONE in the
                        // non-downloaded states, so it keeps its space. It only collapses once the
                        // file is downloaded.
                        mCancelDownloadHelper.setVisibility(View.INVISIBLE);
                    }else if(downLoadInProgress && progress == 1){
                        mProgressBarFile.setVisibility(View.VISIBLE);
                        mProgressBarFile.setIndeterminate(true);
                        mTvProgressFile.setVisibility(View.VISIBLE);
                        mTvProgressFile.setText("0%");
                        mFileCancel.setVisibility(View.VISIBLE);
                        mFileDownload.setVisibility(View.GONE);
                        mCancelDownloadHelper.setVisibility(View.INVISIBLE);
                    }else if(downLoadInProgress && progress <= 100 && progress > 1){
                        mProgressBarFile.setVisibility(View.VISIBLE);
                        mProgressBarFile.setIndeterminate(false);
                        mProgressBarFile.setProgress(progress);
                        mTvProgressFile.setVisibility(View.VISIBLE);
                        mTvProgressFile.setText(progress+"%");
                        mFileCancel.setVisibility(View.VISIBLE);
                        mFileDownload.setVisibility(View.GONE);
                        mCancelDownloadHelper.setVisibility(View.INVISIBLE);
                    }else{
                        mProgressBarFile.setVisibility(View.GONE);
                        mTvProgressFile.setVisibility(View.GONE);
                        mFileCancel.setVisibility(View.GONE);
                        if(downloaded) {
                            mFileDownload.setVisibility(View.GONE);
                            mCancelDownloadHelper.setVisibility(View.GONE);
                        }else {
                            mFileDownload.setVisibility(View.VISIBLE);
                            mCancelDownloadHelper.setVisibility(View.INVISIBLE);
                        }
                    }

                    // Outside broadcasts in view type 2, the raw message text replaces the
                    // metadata name and drives the icon, and the caption is taken from the data
                    // path.
                    if(delivery != CatfishRESTAPI.MessageDeliveryStatus.BCASTRECEIVED.ordinal()){
                        mTvFileName.setText(mMsg.getText());

                        updateIconFileThumb(mMsg.getText());
                        parseUndownloadedMessageCaption();
                    }
                }
                break;
            case 5:
                // Voice layout. In view type 1, and in the idle state of type 2, the clip length
                // is read from the file and shown with a reset seek bar and a play icon. In
                // pending states the seek bar is swapped for download or progress controls.
                setViewAttachVoice();
                if (mChatViewType == 2) {
                    if(downLoadInProgress && progress<=0){
                        mSbPlayback.setVisibility(View.GONE);
                        mIbVoicePlayer.setVisibility(View.VISIBLE);
                        mProgressBarVoice.setVisibility(View.GONE);
                        mTvVoiceStream.setVisibility(View.VISIBLE);
                        mIbVoiceDownload.setVisibility(View.VISIBLE);
                        mIbVoiceCancelDownload.setVisibility(View.GONE);
                        mTvDuration.setVisibility(View.GONE);
                        mIbVoicePlayer.setImageResource(R.drawable.ic_play_dark);
                    } else if(downLoadInProgress && progress == 1){
                        mSbPlayback.setVisibility(View.GONE);
                        mIbVoicePlayer.setVisibility(View.GONE);
                        mProgressBarVoice.setVisibility(View.VISIBLE);
                        mProgressBarVoice.setIndeterminate(true);
                        mTvVoiceStream.setVisibility(View.GONE);
                        mIbVoiceDownload.setVisibility(View.GONE);
                        mIbVoiceCancelDownload.setVisibility(View.VISIBLE);
                        mTvDuration.setVisibility(View.VISIBLE);
                        mTvDuration.setText("0%");
                    }else if(downLoadInProgress && progress <= 100 && progress > 1) {
                        mSbPlayback.setVisibility(View.GONE);
                        mIbVoicePlayer.setVisibility(View.GONE);
                        mProgressBarVoice.setVisibility(View.VISIBLE);
                        mProgressBarVoice.setIndeterminate(false);
                        mProgressBarVoice.setProgress(progress);
                        mTvVoiceStream.setVisibility(View.GONE);
                        mIbVoiceDownload.setVisibility(View.GONE);
                        mIbVoiceCancelDownload.setVisibility(View.VISIBLE);
                        mTvDuration.setVisibility(View.VISIBLE);
                        mTvDuration.setText(progress + "%");
                    }else {
                    mSbPlayback.setVisibility(View.VISIBLE);
                    mIbVoicePlayer.setVisibility(View.VISIBLE);
                    mProgressBarVoice.setVisibility(View.GONE);
                    mTvVoiceStream.setVisibility(View.GONE);
                    mIbVoiceDownload.setVisibility(View.GONE);
                    mIbVoiceCancelDownload.setVisibility(View.GONE);
                    mTvDuration.setVisibility(View.VISIBLE);
                    // The duration comes from the audio file at filePath, so the local path must
                    // exist for the length to show.
                    mTvDuration.setText(AlbusAudioPlayer.
                            getDurationFromAudioFile(mContext, filePath));
                    mIbVoicePlayer.setImageResource(R.drawable.ic_play_dark);
                    mSbPlayback.setProgress(0);
                    }
                }else{
                    mSbPlayback.setVisibility(View.VISIBLE);
                    mIbVoicePlayer.setVisibility(View.VISIBLE);
                    mProgressBarVoice.setVisibility(View.GONE);
                    mIbVoiceDownload.setVisibility(View.GONE);
                    mIbVoiceCancelDownload.setVisibility(View.GONE);
                    mTvDuration.setVisibility(View.VISIBLE);
                    mTvDuration.setText(AlbusAudioPlayer.
                            getDurationFromAudioFile(mContext, filePath));
                    mIbVoicePlayer.setImageResource(R.drawable.ic_play_dark);
                    mSbPlayback.setProgress(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Broadcast voice: a clip is drawn only when a voice path exists. Otherwise all attachment
     * panels are hidden and only the broadcast text remains.
     */
    public void onBroadcastVoiceMsg() {
        mTvReadMore.setVisibility(GONE);
        mLlAttachContainer.setVisibility(VISIBLE);
        mLlQuote.setVisibility(View.GONE);
        mIvStatus.setVisibility(View.VISIBLE);
        mIvStatus.setImageResource(R.drawable.ic_broadcast);
        mIvStatusTyping.setVisibility(View.GONE);
        mLlSticker.setVisibility(View.GONE);
        mTvDay.setVisibility(View.VISIBLE);
        mVideoPlayer.setVisibility(View.GONE);
        mbFitChatToThumbnail = false;

        if (!mMsg.getVoiceFilePath().isEmpty()) {
            Log.d(TAG, "Has Voice="+mMsg.getVoiceFilePath());
            processAttachedMessage(5, mMsg.getVoiceFilePath());
        } else {
            Log.d(TAG, "No Voice");
            hideAllViewAttach();
        }

        hideShowTvChat(mMsg.getText());
    }

    /**
     * Typing indicator: shows only the animated status icon and hides the text, date and every
     * panel.
     */
    public void onWritingMsg() {
        mLlAttachContainer.setVisibility(View.GONE);
        mLlQuote.setVisibility(View.GONE);
        mIvStatus.setVisibility(View.GONE);
        mIvStatusTyping.setVisibility(View.VISIBLE);
        mLlSticker.setVisibility(View.GONE);
        mTvReadMore.setVisibility(GONE);
        mTvChat.setVisibility(View.GONE);
        mTvDay.setVisibility(View.GONE);
    }

    /**
     * Shows a quoted message: the quoted sender and text go in a box above the reply. Text that
     * does not decode as a quote is shown as plain text with the box hidden.
     */
    public void onQuoteMsg() {
        mLlAttachContainer.setVisibility(View.GONE);
        mLlQuote.setVisibility(View.VISIBLE);
        mIvStatus.setVisibility(View.GONE);
        mIvStatusTyping.setVisibility(View.GONE);
        mLlSticker.setVisibility(View.GONE);
        mTvDay.setVisibility(View.VISIBLE);
        mTvReadMore.setVisibility(GONE);
        mbFitChatToThumbnail = false;

        mTvChat.setTextColor(mContext.getResources().
                getColor(R.color.black87));
        mTvDay.setTextColor(mContext.getResources().
                getColor(R.color.transparent54));

        boolean isQuote = QuoteUtils.isQuoteMessage(mMsg.getText());
        if (isQuote) {
            Quote quote = QuoteUtils.quoteJSONStringDecoder(mMsg.getText());
            mTvQuoteName.setText(SmiledText.getSmiledText(mContext,quote.getSenderName(), mTvQuoteName));
            mTvQuote.setText(SmiledText.getSmiledText(mContext,"\"" + quote.getQuoteMessage() + "\"", mTvQuote));
            // Names, "@" usernames and the other kinds selected by the flag value 7 become links
            // inside the quote, as they do in the main text.
            CFLinkify.addLinks(mTvQuote, CFLinkify.NIC | 7 | CFLinkify.USERNAME_AT);

            hideShowTvChat(quote.getMyMessage());

            /*This scope is for impl width for LinearLayout mLlQuote*/
            float d = getResources().getDisplayMetrics().density;
            // Margins are in dp scaled by the display density. At density 2.0 they are 16, 8 and
            // 16 pixels.
            int marginLeft = (int) (8 * d);
            int marginTop = (int) (4 * d);
            int marginRight = (int) (8 * d);
            LinearLayout.LayoutParams lpMatchWidth = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lpMatchWidth.setMargins(marginLeft, marginTop, marginRight, 0);
            LinearLayout.LayoutParams lpWrapWidth = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lpWrapWidth.setMargins(marginLeft, marginTop, marginRight, 0);

            // measure(0, 0) passes UNSPECIFIED specs, so each view reports its natural width
            // regardless of the bubble. The next comparisons rely on that.
            mTvChat.measure(0, 0);
            mLlQuote.measure(0, 0);
            mTvName.measure(0, 0);

            double widthTvName = mTvName.getMeasuredWidth();
            double widthTvChat = mTvChat.getMeasuredWidth();
            double widthLlQuote = mLlQuote.getMeasuredWidth();

            // The quote box stretches to the bubble width when the name is widest, or when the
            // reply text is at least as wide as the quote. It wraps its content only when the
            // quote is wider than both.
            if (Math.max(widthTvName, Math.max(widthTvChat, widthLlQuote)) == widthTvName) {
                mLlQuote.setLayoutParams(lpMatchWidth);
            } else if (mTvChat.getMeasuredWidth() >= mLlQuote.getMeasuredWidth()) {
                mLlQuote.setLayoutParams(lpMatchWidth);
            } else {
                mLlQuote.setLayoutParams(lpWrapWidth);
            }
        } else {
            mLlQuote.setVisibility(View.GONE);
            hideShowTvChat(mMsg.getText());
        }
    }

    /**
     * Plain text message. The read-more link shows when the caller marks the message as long, and
     * additionalProcess caps those rows at 8 lines.
     */
    public void onNormalMsg(boolean isLongMessage) {
        mLlAttachContainer.setVisibility(View.GONE);
        mLlQuote.setVisibility(View.GONE);
        mIvStatus.setVisibility(View.GONE);
        mIvStatusTyping.setVisibility(View.GONE);
        mLlSticker.setVisibility(View.GONE);
        mTvDay.setVisibility(View.VISIBLE);
        mbFitChatToThumbnail = false;
        mTvChat.setTextColor(mContext.getResources().
                getColor(R.color.black87));
        mTvDay.setTextColor(mContext.getResources().
                getColor(R.color.transparent54));
        mTvChat.setVisibility(View.VISIBLE);

        if(isLongMessage){
            mTvReadMore.setVisibility(VISIBLE);
        }else{
            mTvReadMore.setVisibility(GONE);
        }

        hideShowTvChat(mMsg.getText());

    }

    /**
     * Sticker layout without loading an image. It only toggles visibility and leaves the sticker
     * image and caption as they are.
     */
    public void onStickerMsg() {
        mLlAttachContainer.setVisibility(View.GONE);
        mLlQuote.setVisibility(View.GONE);
        mIvStatus.setVisibility(View.GONE);
        mIvStatusTyping.setVisibility(View.GONE);
        mLlSticker.setVisibility(View.VISIBLE);
        Log.d(TAG, String.valueOf(mLlSticker.getVisibility()));
        mTvChat.setVisibility(View.GONE);
        mTvDay.setVisibility(View.VISIBLE);
        mTvReadMore.setVisibility(GONE);
        mbFitChatToThumbnail = false;
    }

    /**
     * Loads an animated sticker and its caption. Both come from JSON in the message text. The
     * sticker is keyed by stickerId plus the sequence, e.g. "17:42", and drawn at the stored size.
     */
    public void onStickerMsg(StickerAnimLoader mStickerAnimLoader) {
        mLlAttachContainer.setVisibility(View.GONE);
        mLlQuote.setVisibility(View.GONE);
        mIvStatus.setVisibility(View.GONE);
        mIvStatusTyping.setVisibility(View.GONE);
        mLlSticker.setVisibility(View.VISIBLE);
        Log.d(TAG, String.valueOf(mLlSticker.getVisibility()));
        mTvDay.setVisibility(View.VISIBLE);
        mTvReadMore.setVisibility(GONE);

            String code = getStringFromJson(mMsg.getText(),"stickerId");
            String msg = getStringFromJson(mMsg.getText(), "message");

            boolean play = true;
            // An auto-play flag of 1 loads the animation paused. Any other value lets it play.
            if (mMsg.getStickerAutoPlay() == 1)
                play = false;
            int width = mMsg.getStickerWidth();
            int height = mMsg.getStickerHeight();

            // If the loader throws NumberFormatException, the load is retried with 0×0, leaving
            // the size choice to the loader.
            try {
                mStickerAnimLoader.loadAnimation(code+":"+mMsg.getSequence(), mIvSticker, play, width, height);
            } catch (NumberFormatException e) {
                mStickerAnimLoader.loadAnimation(code+":"+mMsg.getSequence(), mIvSticker, play, 0, 0);
            }

            Log.d(TAG, "---------------------------------------------------");
            Log.d(TAG, "text:"+mMsg.getText());
            Log.d(TAG, "code:"+code);
            Log.d(TAG, "play:"+play);
            Log.d(TAG, "width:"+width);
            Log.d(TAG, "height:"+height);
            Log.d(TAG, "seq:"+mMsg.getSequence());
            Log.d(TAG, "---------------------------------------------------");

            mTvSticker.setTextColor(mContext.getResources().
                    getColor(R.color.black87));
            mTvDay.setTextColor(mContext.getResources().
                    getColor(R.color.transparent54));
            // The bubble background is removed so the sticker stands alone. setSenderLayout sets
            // it again on the next bind.
            mLlBgItemMsg.setBackground(null);
        // Sticker caption is shown in mTvSticker instead of mTvChat
        mTvChat.setVisibility(View.GONE);
        mTvSticker.setVisibility(View.VISIBLE);
        Log.d(TAG, "hideShowTvChat: Message Key: "+mMessageKey+", text: "+msg);
        // The caption goes through the same SmiledText cache key as normal text, but into
        // mTvSticker. A missing "message" key gives null here.
        mTvSticker.setText(SmiledText.getSmiledText(mContext, mMessageKey, msg, mTvSticker));

        CFLinkify.addLinks(mTvSticker, CFLinkify.NIC | 7 | CFLinkify.USERNAME_AT);
    }

    /**
     * Returns the string under key what in the JSON text isi. It returns null when the key is
     * absent or the text does not parse; errors are logged, never thrown.
     */
    public String getStringFromJson(String isi, String what) {
        String data = null;
        JSONObject jsonSlink;
        try {
            jsonSlink = new JSONObject(isi);
            if (jsonSlink.has(what)) {
                data = jsonSlink.getString(what);
                Log.e(TAG, "data:@"+what+"@ datae:" + data);
            }
            return data;
        } catch (Exception e) {
            Log.e(TAG, "Error: " + e.toString());
            return data;
        }
    }

    /**
     * Shows a link card, with its file name, size and type icon taken from JSON fields in the
     * message text. The caption comes from the "message" field.
     */
    public void onFizzlinkMsg() {

        mLlAttachContainer.setVisibility(View.VISIBLE);
        mLlQuote.setVisibility(View.GONE);
        mIvStatus.setVisibility(View.GONE);
        mIvStatusTyping.setVisibility(View.GONE);
        mLlSticker.setVisibility(View.GONE);
        mTvDay.setVisibility(View.VISIBLE);
        mLlFizzlinkContainer.setVisibility(VISIBLE);
        mVideoPlayer.setVisibility(View.GONE);
        mTvReadMore.setVisibility(GONE);
        mbFitChatToThumbnail = true;
        Log.d(TAG, "onFizzlinkMsg: slink: "+mMsg.getSlink()+", message: "+mMsg.getText());

        mTvChat.setTextColor(mContext.getResources().
                getColor(R.color.black87));
        mTvDay.setTextColor(mContext.getResources().
                getColor(R.color.transparent54));

        mTvChat.setVisibility(View.VISIBLE);
        mTvReadMore.setVisibility(GONE);

        // With no "slink" field, the link is still uploading and a fixed upload string is shown as
        // the caption. With a link but an empty or missing message, the caption is hidden.
        if (AlbusUtils.getSlinkFromJson(mMsg.getText(), "slink") == null) {
            hideShowTvChat(mContext.getString(com.bradera.R.string.upload_fizzlink));
        } else {
            String msg=AlbusUtils.getSlinkFromJson(mMsg.getText(),"message");
            if (msg != null && msg.compareTo("")!=0) {
                hideShowTvChat(msg);
            } else {
                mTvChat.setVisibility(GONE);
            }
        }

        String fizzSize = AlbusUtils.getSlinkFromJson(mMsg.getText(), "filesize");
        Log.d(TAG, "fizzlink size from json :"+fizzSize);
        // A missing size or "0" in the JSON falls back to the Fizzlink's data size. Example: a
        // data size of 2048 shows "2048 - Fizzlink".
        if (fizzSize==null || fizzSize.equals("0")) {
            Fizzlink fizz = mMsg.getFizzlink();
            fizzSize=fizz.getDataSize()+"";
            Log.d(TAG, "fizzlink size from fizzlink:"+fizzSize);
        }

        String filename = AlbusUtils.getSlinkFromJson(mMsg.getText(), "filename");

        // Escaped spaces in the file name are restored, e.g. "my%20doc.pdf" becomes "my doc.pdf".
        // A missing name shows empty.
        if(filename!=null && !filename.isEmpty()){
            filename = filename.replace("%20", " ");
        }else{
            filename="";
        }
        mTvFizzTitle.setText(filename);
        mTvFizzDesc.setText(fizzSize + " - Fizzlink");

        String path = AlbusUtils.getSlinkFromJson(mMsg.getText(), "filepath");

        // The icon is chosen from the "filepath" field. Without that field, the icon from the
        // previous bind stays.
        if (path != null) {
            mIvFizzIcon.setImageResource(AlbusUtils.getIconFileThumb(path));
        }


    }



    /**
     * Runs after the content binder. In view type 2 it shows the like count when positive and the
     * unread banner when the message is flagged unread. For every view type it applies the line
     * cap.
     */
    public void additionalProcess(){
        if (mChatViewType == 2) {
            int likeCount = mMsg.getLikeCount();
            if (likeCount > 0) {
                mLlLike.setVisibility(VISIBLE);
                mTvLikeCount.setText(""+likeCount);
            } else {
                mLlLike.setVisibility(GONE);
            }

            // The banner is only ever turned on here. setSenderLayout hides it at the start of
            // each bind, which keeps it off for recycled rows.
            if(mMsg.isUnread()) {
                String unreadMsg = mContext.getResources().getString(R.string.unread_messages);
                mTvNewUnreadMsg.setText(mMsg.getUnreadMsgCount() + " " + unreadMsg);
                mLlNewUnreadMsg.setVisibility(VISIBLE);
            }
        }

        // Long-message types are cut at 8 lines until read more is tapped. Other types get no cap,
        // and any pending long-message load aimed at mTvChat is cancelled so a late result cannot
        // overwrite a recycled row.
        switch (CatfishRESTAPI.MessageType.values()[mMsg.getType()]) {
            case LONG_MESSAGE:
            case BCASTCONFERENCE_LONGMESSAGE:
                mTvChat.setMaxLines(8);
                break;

            default:
                mTvChat.setMaxLines(Integer.MAX_VALUE);
                LongMessageWorker.cancelPotentialWork(null,mTvChat);
                break;
        }
    }

    /**
     * The icon resource is chosen from the path by AlbusUtils.
     */
    private void updateIconFileThumb(String filePath) {
        mIvThumbFile.setImageResource(AlbusUtils.getIconFileThumb(filePath));
    }


    /** Set On Click Listener */
    public void setOnItemLeftClickListener(
            OnItemLeftClickListener onItemClickListener) {
        mItemClickListener = onItemClickListener;
    }

    public void setOnItemLeftLongClickListener(
            OnItemLeftLongClickListener onItemLongClickListener) {
        mItemLongClickListener = onItemLongClickListener;
    }

    /** Item on click listener interface */
    public interface OnItemLeftClickListener {
        /**
         * onAttachCancelClicked receives 2 from the file and picture cancels and 1 from the voice
         * cancel. onAttachDownloadClicked is used both by the explicit download buttons and by
         * taps on a pending attachment.
         */
        public void onItemChatClicked (Message msg);
        public void onProfilePicClicked(Message msg);
        public void onAttachFileClicked(Message msg);
        public void onAttachPicClicked(Message msg);
        public void onAttachDownloadClicked(Message msg);
        public void onAttachCancelClicked(Message msg,int type);
        public void onFizzlinkClicked(Message msg);
    }

    /** Item on long click listener interface */
    public interface OnItemLeftLongClickListener {
        public void onItemLongClicked(View view);
    }

    /**
     * Shows the caption hidden in the data path of an undownloaded attachment. Broadcasts are
     * skipped. The caption is the text after the last colon, with the upload substitute sequence
     * turned back into colons.
     */
    private void parseUndownloadedMessageCaption(){
        if(mMsg.getDeliveryStatus() != CatfishRESTAPI.MessageDeliveryStatus.BCASTRECEIVED.ordinal()) {
            try {
                String filePath = mMsg.getDataFilePath();
                // Example: "x:y:Hi there" gives "Hi there". A path without a colon yields the
                // whole path, because lastIndexOf returns -1.
                String msg = filePath.substring(filePath.lastIndexOf(":")+1);

                if(msg != null){
                    try {
                        // The substitute sequence stands in for colons inside the caption during
                        // upload, so colons typed in the caption survive the colon-separated
                        // format.
                        msg = msg.replace(new String(PoolDataUploadExecutor.messageCharSubstitute, "UTF-8"),":");
                    } catch (UnsupportedEncodingException e) {

                    }
                }
                hideShowTvChat(msg);
            } catch (StringIndexOutOfBoundsException e) {
                mTvChat.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Central caption setter. Text holding file metadata is replaced by its caption. Blank results
     * hide mTvChat; anything else is linkified, cached under the message key, and sized by
     * mbFitChatToThumbnail. The date is always made visible.
     */
    private void hideShowTvChat(String msg){
        String msgToShow=msg;

        FileMetaInfo fileMetaInfo = FileMetaInfo.metaInfoBuilder(msg);
        if(fileMetaInfo!=null)
            msgToShow = fileMetaInfo.getCaption();

        // Only "", a single newline and a single space count as blank. Example: two spaces or
        // "\n\n" are still shown.
        if (msgToShow.equals("") || msgToShow.isEmpty() || msgToShow.equals("\n") || msgToShow.equals(" ")) {
            mTvChat.setVisibility(View.GONE);
        } else {
            mTvChat.setVisibility(View.VISIBLE);
            Log.d(TAG, "hideShowTvChat: Message Key: "+mMessageKey+", text: "+msgToShow);
            mTvChat.setText(SmiledText.getSmiledText(mContext,mMessageKey,msgToShow, mTvChat));
            CFLinkify.addLinks(mTvChat, CFLinkify.NIC | 7 | CFLinkify.USERNAME_AT);

            // A thumbnail panel above stretches the caption to the bubble width. Text and voice
            // rows wrap it to the text.
            if(mbFitChatToThumbnail) {
                LayoutParams params = new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                mTvChat.setLayoutParams(params);
            }else {
                LayoutParams params = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                mTvChat.setLayoutParams(params);
            }
        }
        mTvDay.setVisibility(View.VISIBLE);
    }

    /**
     * Frame sizes shared by all rows, loaded in the constructor. Landscape and portrait photos
     * share the normal width and differ in height, and square photos use the width for both sides.
     */
    private static int BUBBLE_IMAGE_WIDTH_NORMAL = 0;
    private static int BUBBLE_IMAGE_HEIGHT_PORTRAIT = 0;
    private static int BUBBLE_IMAGE_HEIGHT_LANDSCAPE = 0;

    /**
     * Hides the four attachment panels but not the container, the video player or the link card,
     * which each binder handles separately.
     */
    public void hideAllViewAttach () {
        mLlAttachPic.setVisibility(GONE);
        mLlAttachContact.setVisibility(GONE);
        mLlAttachFile.setVisibility(GONE);
        mRlAttachVoice.setVisibility(GONE);
    }

    /**
     * Voice panel only. BCASTVOICE messages get the broadcast background and all others the normal
     * one. The caption wraps to its text.
     */
    public void setViewAttachVoice () {
        mLlAttachPic.setVisibility(GONE);
        mLlAttachContact.setVisibility(GONE);
        mLlAttachFile.setVisibility(GONE);
        mRlAttachVoice.setVisibility(VISIBLE);
        if(mMsg.getType()==CatfishRESTAPI.MessageType.BCASTVOICE.ordinal()){
            mRlAttachVoice.setBackgroundResource(R.drawable.bg_attach_bc);
        }else {
            mRlAttachVoice.setBackgroundResource(R.drawable.bg_attach);
        }
        mbFitChatToThumbnail = false;
    }

    /**
     * True for the three pending-download statuses: pending, failed and downloading. Taps,
     * streaming audio and the progress ladder all branch on it.
     */
    private boolean getPendingDownloadState(){
        return mMsg.getDeliveryStatus() == CatfishRESTAPI.MessageDeliveryStatus.CONFRCPENDINGDOWNLOAD.ordinal() ||
                mMsg.getDeliveryStatus() == CatfishRESTAPI.MessageDeliveryStatus.CONFRCFAILDOWNLOAD.ordinal() ||
                mMsg.getDeliveryStatus() == CatfishRESTAPI.MessageDeliveryStatus.CONFRCDOWNLOADING.ordinal();
    }

    public void setViewAttachPhoto (String filePath) {
        mLlAttachPic.setVisibility(VISIBLE);
        mRlAttachVoice.setVisibility(GONE);
        mLlAttachContact.setVisibility(GONE);
        mLlAttachFile.setVisibility(GONE);

        String pathImage;
        if (!filePath.contains("file://")) {
            pathImage = filePath;
        }else {
            pathImage = filePath.replace("file://", "");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels. When decoding
        // fails, both are -1, which takes the square branch.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathImage, options);
        int picW = options.outWidth;
        int picH = options.outHeight;

        // Example: a 1280×720 picture is wider than tall and gets the landscape height, 720×1280
        // gets the portrait height, and 800×800 gets a square frame.
        if (picW > picH) {
            mRlAttachPic.setLayoutParams(new LayoutParams(
                    BUBBLE_IMAGE_WIDTH_NORMAL, BUBBLE_IMAGE_HEIGHT_LANDSCAPE));
        } else if (picW < picH) {
            mRlAttachPic.setLayoutParams(new LayoutParams(
                    BUBBLE_IMAGE_WIDTH_NORMAL, BUBBLE_IMAGE_HEIGHT_PORTRAIT));
        } else if (picW == picH) {
            mRlAttachPic.setLayoutParams(new LayoutParams(
                    BUBBLE_IMAGE_WIDTH_NORMAL, BUBBLE_IMAGE_WIDTH_NORMAL));
        }
        mbFitChatToThumbnail = true;
    }

    /**
     * Shows only the file panel, used for codes 3 and 4. The caption wraps to its text.
     */
    public void setViewAttachFileOrVideo () {
        mLlAttachPic.setVisibility(GONE);
        mRlAttachVoice.setVisibility(GONE);
        mLlAttachContact.setVisibility(GONE);
        mLlAttachFile.setVisibility(VISIBLE);
        mbFitChatToThumbnail = false;
    }

    /**
     * Must run before the content binders, which use the view type and the loaders. The four
     * loaders are fetched from the hosting ChatGroupConvActivity, so each bind picks up that
     * activity's current instances.
     */
    public void setParams(int chatViewType,boolean isOfficial, String roomName){
        mChatViewType=chatViewType;
        mIsOfficial=isOfficial;
        mUserPhotoLoader= ((ChatGroupConvActivity)mContext).getUserPhotoLoader();
        mLongMessageWorker= ((ChatGroupConvActivity)mContext).getLongMessageWorker();
        mThumbnailLoader = ((ChatGroupConvActivity)mContext).getThumbnailLoader();
        mStickerResourceLoader=((ChatGroupConvActivity)mContext).getmStickerResourceLoader();

        mRoomName = roomName;
    }
}

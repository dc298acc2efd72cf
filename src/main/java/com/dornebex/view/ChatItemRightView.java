/*
 * Renders one outgoing chat message row: it inflates a fixed layout, binds a Message, and shows
 * only the panels that fit the message, such as plain or quoted text, a picture, file or video,
 * voice, contacts, a sticker, a link card or a stream player, along with a delivery-status icon.
 * The host is expected to call setParams first to fetch loaders from the hosting
 * ChatGroupConvActivity, then setTag to bind the message and build its text cache key, then
 * setMyLayout to reset the background and hide the optional panels, then one content method such
 * as onNormalMsg or onAttachMsg, and finally additionalProcess for like counts and line limits.
 * The content methods share mMsg, mMessageKey and the mbFitChatToThumbnail flag, which
 * hideShowTvChat reads when it lays out the text. Taps and long presses on the row or its children
 * all go through onClick and mOnLongClick to the two listener interfaces. Voice playback uses the
 * activity's single audio player.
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
import com.dornebex.media.ThumbnailLoader;
import com.dornebex.media.UserPhotoLoader;
import com.dornebex.util.AlbusAudioPlayer;
import com.dornebex.util.AlbusUtils;
import com.dornebex.util.LongMessageWorker;
import com.dornebex.util.QuoteUtils;
import com.bradera.gif.AnimationListener;
import com.bradera.gif.GifDrawable;
import com.bradera.media.CatfishPhotoStorage;
import com.bradera.model.FileMetaInfo;
import com.bradera.model.Fizzlink;
import com.bradera.model.Message;
import com.bradera.model.Quote;
import com.bradera.model.User;
import com.bradera.service.CatfishRESTAPI.MessageDeliveryStatus;
import com.bradera.service.CatfishRESTAPI.MessageType;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * One onClick implementation serves the row and all of its clickable children, and tells them
 * apart by view id.
 */
public class ChatItemRightView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = ChatItemRightView.class.getSimpleName();

    /**
     * Kept as the Context passed to the constructor, and cast to ChatGroupConvActivity in
     * setParams, onClick and onAttachVideo, so the row only works inside that activity.
     */
    private Context mContext = null;
    private ImageView mIvStatus = null;
    private LinearLayout mItemRight = null;
    private LinearLayout mLlBgItemMsg = null;
    private TextView mTvDay = null;
    private TextView mTvChat = null;
    private TextView mTvReadMore = null;
    private TextView mTvName = null;
    private LinearLayout mLlLike = null;
    private TextView mTvLikeCount = null;
    private LinearLayout mLlAttachContainer = null;

    // attached file
    private ChatItemStreamView mVideoPlayer = null;
    private LinearLayout mLlAttachFile = null;
    private TextView mTvFileName = null;
    private TextView mTvFileSize = null;
    private ImageView mIvThumbFile = null;
    private ImageView mFileCancel = null;
    private ImageView mFileRetry = null;
    private ImageView mCancelDownloadHelper = null;
    private ProgressBar mProgressBarFile = null;

    // attached picture
    private LinearLayout mLlAttachPic = null;
    private RelativeLayout mRlAttachPic = null;
    private ImageView mIvThumbPic = null;
    private TextView mTvCancel = null;
    private TextView mTvRetry = null;
    private ProgressBar mProgressBarPic = null;
    private FrameLayout mFmPicLayer = null;
    private ImageView mIvPlayVideoPic = null;
    private TextView mTvProgressPic = null;

    // attached contact
    private LinearLayout mLlAttachContact = null;
    private CircleImageView mRivSingleContactPic = null;
    private RelativeLayout mRlAttachMultiContact = null;
    private TextView mTvContactName = null;
    private TextView mTvContactMsg = null;
    private CircleImageView mRivContactPicTopLeft = null;
    private CircleImageView mRivContactPicTopRight = null;
    private CircleImageView mRivContactPicBottomLeft = null;
    private CircleImageView mRivContactPicBottomRight = null;

    // attached voice
    private RelativeLayout mRlAttachVoice = null;
    private SeekBar mSbPlayback = null;
    private ImageButton mIbVoicePlayer = null;
    private TextView mTvDuration = null;

    private ProgressBar mProgressBarVoice = null;
    private ImageButton mIbVoiceCancel = null;

    private LinearLayout mLlSticker = null;
    private ImageView mIvSticker = null;
    private TextView mTvSticker = null;

    private LinearLayout mLlQuote = null;
    private TextView mTvQuoteName = null;
    private TextView mTvQuote = null;

    /**
     * Both listeners are called without a null check by onClick and mOnLongClick, so they must be
     * set before the user can tap the row.
     */
    private OnItemRightClickListener mItemClickListener = null;
    private OnItemRightLongClickListener mItemLongClickListener = null;
    /**
     * Set only by setTag. Every content method, deliveryUpdate and onClick read it, so setTag must
     * run before any of them.
     */
    private Message mMsg = null;

    // Chat view type, set through setParams()
    private int mChatViewType = 1;

    /**
     * These three loaders stay null until setParams runs. With no photo loader onContactMsg only
     * logs, with no thumbnail loader pictures get sized but not filled, and with no message worker
     * "read more" just hides its link.
     */
    private ThumbnailLoader mThumbnailLoader = null;
    private UserPhotoLoader mUserPhotoLoader = null;
    private LongMessageWorker mLongMessageWorker = null;
    private String mRoomName = null;
    /**
     * Built in setTag from the sender id and the sequence, and passed to SmiledText in
     * hideShowTvChat. It stays null when the sender, the sender id or a nonzero sequence is
     * missing.
     */
    private String mMessageKey = null;

    private RelativeLayout mRlSticker;

    /**
     * These are static, so every row shares them. Each two-argument constructor overwrites them
     * with the same dimension resources, truncated from float pixels to int.
     */
    private static int BUBBLE_IMAGE_WIDTH_NORMAL;
    private static int BUBBLE_IMAGE_HEIGHT_PORTRAIT;
    private static int BUBBLE_IMAGE_HEIGHT_LANDSCAPE;

    /**
     * Each content method sets this flag before it calls hideShowTvChat. True stretches the text
     * view to the parent width so that a caption spans the thumbnail above it, and false makes the
     * text view wrap its content.
     */
    private boolean mbFitChatToThumbnail = false;
    private TextView mTvProgressFile;
    private LinearLayout mLlFizzlinkContainer;
    private ImageView mIvFizzIcon;
    private TextView mTvFizzTitle;
    private TextView mTvFizzDesc;

    /**
     * Returns true, so the long press is marked as consumed and no click follows on release.
     */
    OnLongClickListener mOnLongClick = new OnLongClickListener() {
        public boolean onLongClick(View v) {
            // Passes the pressed view rather than the message. The message can be read from that
            // view's tag, which setTag puts on the row, the picture thumbnail, the file panel and
            // the link card.
            mItemLongClickListener.onItemLongClicked(v);
            return true;
        }
    };

    /**
     * Nothing is inflated here, so every child view field stays null. The layout, the listeners
     * and the bubble dimensions are set up only by the two-argument constructor below.
     */
    public ChatItemRightView(Context context) {
        super(context);
    }

    /**
     * This is the constructor used when the row is inflated from XML. It inflates the child
     * layout, looks up every child view once and wires the click handlers.
     */
    public ChatItemRightView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        // Because this view is passed as the root, the inflated children attach to it and inflate
        // returns that same root. mItemRight is therefore this LinearLayout, and every
        // findViewById below searches its subtree.
        mItemRight = (LinearLayout)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.item_chat_view_right, this);

        mLlBgItemMsg = (LinearLayout)mItemRight.findViewById(R.id.ll_bg_msg);
        mTvName = (TextView)mItemRight.findViewById(R.id.tv_name);
        mIvStatus = (ImageView)mItemRight.findViewById(R.id.iv_status);
        mTvDay = (TextView)mItemRight.findViewById(R.id.tv_day);
        mTvChat = (TextView)mItemRight.findViewById(R.id.tv_chat);
        mTvReadMore = (TextView)mItemRight.findViewById(R.id.tv_read_more);
        mLlLike = (LinearLayout)mItemRight.findViewById(R.id.ll_like_container);
        mTvLikeCount = (TextView)mItemRight.findViewById(R.id.tv_sum_like);

        mLlAttachContact = (LinearLayout)mItemRight.findViewById(R.id.ll_attach_contact);
        mRivSingleContactPic = (CircleImageView)mItemRight.findViewById(R.id.riv_attach_contact_single);
        mRlAttachMultiContact = (RelativeLayout)mItemRight.findViewById(R.id.ll_attach_multi_contact);
        mTvContactName = (TextView)mItemRight.findViewById(R.id.tv_attached_contact_name);
        mTvContactMsg = (TextView)mItemRight.findViewById(R.id.tv_attached_contact_msg);
        mRivContactPicTopLeft = (CircleImageView)mItemRight.findViewById(R.id.riv_attach_multi_contact_top_left);
        mRivContactPicTopRight = (CircleImageView)mItemRight.findViewById(R.id.riv_attach_multi_contact_top_right);
        mRivContactPicBottomLeft = (CircleImageView)mItemRight.findViewById(R.id.riv_attach_multi_contact_bottom_left);
        mRivContactPicBottomRight = (CircleImageView)mItemRight.findViewById(R.id.riv_attach_multi_contact_bottom_right);
        mLlAttachContainer = (LinearLayout)mItemRight.findViewById(R.id.ll_attach);
        mRlSticker = (RelativeLayout)mItemRight.findViewById(R.id.rl_sticker);
        mIvSticker = (ImageView)mItemRight.findViewById(R.id.sticker);

        mVideoPlayer = (ChatItemStreamView)mItemRight.findViewById(R.id.vp_attach_video);
        mLlAttachFile = (LinearLayout)mItemRight.findViewById(R.id.ll_attach_file);
        mIvThumbFile = (ImageView)mItemRight.findViewById(R.id.iv_thumb_attach_file);
        mTvFileName = (TextView)mItemRight.findViewById(R.id.tv_file_attach_name);
        mTvFileSize = (TextView)mItemRight.findViewById(R.id.tv_file_attach_size);
        mFileCancel = (ImageView)mItemRight.findViewById(R.id.iv_attach_file_cancel);
        mFileRetry = (ImageView)mItemRight.findViewById(R.id.iv_attach_file_retry);
        mCancelDownloadHelper = (ImageView)mItemRight.findViewById(R.id.iv_attach_download_cancel_helper);
        mProgressBarFile = (ProgressBar)mItemRight.findViewById(R.id.pb_attach_file);
        mTvProgressFile = (TextView) mItemRight.findViewById(R.id.tv_progress_file);

        mLlAttachPic = (LinearLayout)mItemRight.findViewById(R.id.ll_attach_pic);
        mRlAttachPic = (RelativeLayout)mItemRight.findViewById(R.id.rl_attach_pic);
        mIvThumbPic = (ImageView)mItemRight.findViewById(R.id.iv_thumb_attach_pic);
        mTvCancel = (TextView)mItemRight.findViewById(R.id.tv_attach_pic_cancel);
        mTvRetry = (TextView)mItemRight.findViewById(R.id.tv_attach_pic_retry);
        mProgressBarPic = (ProgressBar)mItemRight.findViewById(R.id.pb_attach_pic);
        mFmPicLayer = (FrameLayout)mItemRight.findViewById(R.id.fm_thumb_attach_pic);
        mIvPlayVideoPic = (ImageView)mItemRight.findViewById(R.id.ib_attach_pic_video_play);
        mTvProgressPic = (TextView)mItemRight.findViewById(R.id.tv_progress_pic);

        mRlAttachVoice = (RelativeLayout)mItemRight.findViewById(R.id.rl_attach_voice);

        mIbVoicePlayer = (ImageButton)mItemRight.findViewById(R.id.ib_play);
        mTvDuration = (TextView)mItemRight.findViewById(R.id.tv_durations);
        mSbPlayback= (SeekBar) mItemRight.findViewById(R.id.sb_playback);
        mProgressBarVoice = (ProgressBar)mItemRight.findViewById(R.id.pb_voice);
        mIbVoiceCancel = (ImageButton)mItemRight.findViewById(R.id.iv_voice_cancel);

        mLlQuote = (LinearLayout) mItemRight.findViewById(R.id.ll_quote);
        mTvQuoteName = (TextView) mItemRight.findViewById(R.id.tv_quote_name);
        mTvQuote = (TextView) mItemRight.findViewById(R.id.tv_quote);

        mLlFizzlinkContainer = (LinearLayout) mItemRight.findViewById(R.id.ll_fizzlink);
        mIvFizzIcon = (ImageView)mItemRight.findViewById(R.id.iv_fizz_icon);
        mTvFizzTitle = (TextView)mItemRight.findViewById(R.id.tv_fizz_title);
        mTvFizzDesc = (TextView)mItemRight.findViewById(R.id.tv_fizz_desc);

        // The name label is hidden here, and no other code in this class makes it visible again.
        mTvName.setVisibility(GONE);

        // Clicks on the row itself are recognised in onClick by an id comparison and reported as
        // onItemChatClicked.
        setOnClickListener(this);
        setOnLongClickListener(mOnLongClick);

        // These children are clickable, so they receive the touch themselves. Each needs the
        // shared long-click handler so that a long press on it acts like a long press on the row.
        mIvThumbPic.setOnLongClickListener(mOnLongClick);
        mLlAttachFile.setOnLongClickListener(mOnLongClick);
        mLlFizzlinkContainer.setOnLongClickListener(mOnLongClick);

        mIbVoicePlayer.setOnClickListener(this);
        mIbVoiceCancel.setOnClickListener(this);

        mFileCancel.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);

        mFileRetry.setOnClickListener(this);
        mTvRetry.setOnClickListener(this);

        mIvThumbPic.setOnClickListener(this);
        mLlAttachFile.setOnClickListener(this);
        mIvPlayVideoPic.setOnClickListener(this);

        // The position of this bar is driven only by the onAudioPrepared and onAudioPlaying
        // callbacks set up in onClick.
        mSbPlayback.setClickable(false);

        mTvReadMore.setOnClickListener(this);

        mLlFizzlinkContainer.setOnClickListener(this);

        // The width is shared by all three picture shapes, and setViewAttachPhoto picks one of the
        // two heights, or the width again for a square image.
        BUBBLE_IMAGE_WIDTH_NORMAL = (int)context.getResources().getDimension(R.dimen.bubble_thumbnail_dimen_normal);
        BUBBLE_IMAGE_HEIGHT_PORTRAIT = (int)context.getResources().getDimension(R.dimen.bubble_image_height_portrait);
        BUBBLE_IMAGE_HEIGHT_LANDSCAPE = (int)context.getResources().getDimension(R.dimen.bubble_image_height_lansdcape);
    }

    /**
     * Replaces the drawable of the given ImageView with an animated GIF read from the message's
     * data file path. Nothing happens unless the view is an ImageView and the path passes the
     * checks below.
     */
    public void animateGif(View v) {
        if (v instanceof ImageView) {
            String path = mMsg.getDataFilePath();
            // The path must be non-empty, Utils.getFileTypeFromPath must return 1, and
            // Utils.getExtension must exactly equal ".gif".
            if (path != null && !path.isEmpty()
                    && Utils.getFileTypeFromPath(path) == 1
                    && Utils.getExtension(path).equals(".gif")) {

                try {
                    GifDrawable gifanim = null;
                    Drawable drawable = ((ImageView) v).getDrawable();
                    // A GifDrawable already in the view is stopped if it is running and then
                    // recycled, before the new one takes its place.
                    if (drawable != null && drawable instanceof GifDrawable) {
                        gifanim = (GifDrawable) ((ImageView) v).getDrawable();
                        if (gifanim.isRunning()) {
                            gifanim.stop();
                        }
                        gifanim.recycle();
                    }

                    // An OutOfMemoryError while decoding is caught and ignored, and an IOException
                    // only has its stack trace printed. In both cases the animation does not
                    // start.
                    gifanim = new GifDrawable(path);
                    ((ImageView) v).setImageDrawable(gifanim);
                    // The drawable is reset to its first frame before it starts. The loop-counting
                    // listener is attached after start, so it counts completions from this run on.
                    gifanim.reset();
                    gifanim.start();
                    // The listener holds the drawable only through a WeakReference, so the
                    // listener alone does not keep the animation in memory.
                    gifanim.addAnimationListener(new AnimateGifListener(gifanim));
                } catch (OutOfMemoryError e) {
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Stops the gif after it has looped twice
    private static class AnimateGifListener implements AnimationListener {
        /**
         * Counts completed loops itself and ignores the loopNumber argument. The first completion
         * makes the count 1 and the second makes it 2, which stops the drawable, so the GIF plays
         * twice.
         */
        private int mGifLoopCount = 0;
        private WeakReference<GifDrawable> mGifDrawableRef = null;

        public AnimateGifListener(GifDrawable gifDrawable) {
            mGifDrawableRef = new WeakReference<GifDrawable>(gifDrawable);
        }

        @Override
        public void onAnimationCompleted(int loopNumber) {
            // The count is logged before it is incremented, so the first log line shows 0.
            Log.d(TAG, "Gif Loop count:" + mGifLoopCount);
            mGifLoopCount++;
            // Once the count reaches 2, the drawable is stopped only if it has not been garbage
            // collected yet. A cleared reference makes this a no-op.
            if (mGifLoopCount >= 2 && mGifDrawableRef != null) {
                GifDrawable gifanim = mGifDrawableRef.get();
                if (gifanim != null) {
                    gifanim.stop();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick:" + v.getId());

        // A click on the row itself matches this view's own id, so it goes to onItemChatClicked
        // and never reaches the child switch. The check also requires the id to be nonzero.
        if (getId() == v.getId() && getId() != 0){
            mItemClickListener.onItemChatClicked(mMsg);
            return;
        }

        switch (v.getId()) {
            // Cancel upload
            case R.id.iv_attach_file_cancel:
            // Cancel on the file, picture or voice panel all map to the same cancel callback for
            // the bound message.
            case R.id.tv_attach_pic_cancel:
            case R.id.iv_voice_cancel:
                mItemClickListener.onAttachCancelClicked(mMsg);
                break;

            case R.id.tv_attach_pic_retry:
            case R.id.iv_attach_file_retry:
                mItemClickListener.onRetryUploadClicked(mMsg);
                break;

            case R.id.ib_play: // Button for play
                // The player belongs to the activity and is shared by every row. Each tap replaces
                // its state listener with one bound to this row's seek bar, duration label and
                // play button.
                final AlbusAudioPlayer audioPlayer = ((ChatGroupConvActivity) mContext).getAudioPlayer();
                // When the message has no separate voice path, the data file path is played
                // instead.
                String srcPath = mMsg.getVoiceFilePath();
                if (srcPath.isEmpty()) {
                    srcPath = mMsg.getDataFilePath();
                }

                // Every callback posts its work through the player's duration handler, and the UI
                // views are only touched inside the posted Runnable.
                audioPlayer.setOnAudioStateChange(new AlbusAudioPlayer.onAudioStateChange() {
                    @Override
                    public void onAudioStoped(final int finalPosition, final int currentPosition) {
                        // On stop, the activity refreshes its data, which is how this row's stop
                        // icon and progress are reset. Nothing here resets them directly.
                        audioPlayer.getDurationHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                ((ChatGroupConvActivity)mContext).refreshData();
                            }
                        });
                    }

                    @Override
                    public void onAudioPaused(int currentPosition) {
                        Log.d(TAG, "onAudioPaused:" + currentPosition);
                    }

                    @Override
                    public void onAudioPlaying(final int finalPosition, final int currentPosition) {
                        audioPlayer.getDurationHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The remaining time is the total length minus the current
                                // position. For example, 30000 ms minus 12000 ms leaves 18000 ms,
                                // which milliSecondsToTimer formats for the label.
                                mSbPlayback.setProgress(currentPosition);
                                long timeRemaining = finalPosition - currentPosition;
                                mTvDuration.setText(AlbusUtils.milliSecondsToTimer(timeRemaining));
                            }
                        });
                    }

                    @Override
                    public void onAudioFinished(final int finalPosition) {
                        audioPlayer.getDurationHandler().post(new Runnable() {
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
                                // Once the audio is prepared, the button switches to the stop icon
                                // and the bar's maximum becomes the total length, so later
                                // positions fill the bar proportionally.
                                mIbVoicePlayer.setImageResource(R.drawable.ic_stop_dark);
                                mSbPlayback.setMax(finalPosition);
                            }
                        });
                    }
                });

                // Tapping always stops a clip that is playing. If that clip had a different
                // sequence, this message then starts. For example, with sequence 5 playing,
                // tapping row 5 only stops it, while tapping row 7 stops 5 and plays 7.
                if (audioPlayer.getPlaying()) {
                    audioPlayer.Stop();
                    if (audioPlayer.getLastPlayedID() != mMsg.getSequence()) {
                        audioPlayer.setLastPlayedID(mMsg.getSequence());
                        audioPlayer.setDataSouce(srcPath);
                        audioPlayer.Play();
                    }
                } else {
                    audioPlayer.setLastPlayedID(mMsg.getSequence());
                    audioPlayer.setDataSouce(srcPath);
                    audioPlayer.Play();
                }
                break;

            case R.id.tv_read_more:
                // Hides the link, then loads the full text keyed by the sequence into the same
                // text view and lifts the 8-line cap set by additionalProcess. With no worker the
                // link disappears but the text stays capped.
                mTvReadMore.setVisibility(GONE);
                if (mLongMessageWorker != null) {
                    mLongMessageWorker.loadMessage(String.valueOf(mMsg.getSequence()), mTvChat, true);
                    mTvChat.setMaxLines(Integer.MAX_VALUE);
                }
                break;

            case R.id.ib_attach_pic_video_play:
            case R.id.iv_thumb_attach_pic: // Show Image
                // The stored status is an ordinal into MessageDeliveryStatus, and an out-of-range
                // value would throw here. In the queued, dropped, broadcast-queue and
                // broadcast-fail states the tap is ignored, so only messages in any other state
                // open.
                switch (MessageDeliveryStatus.values()[mMsg.getDeliveryStatus()]) {
                    case QUEUEING:
                    case DROP:
                    case BCASTQUEUE:
                    case BCASTFAIL:
                        break;

                    default:
                        mItemClickListener.onAttachPicClicked(mMsg);
                        break;
                }
                break;

            case R.id.ll_fizzlink:
                mItemClickListener.onFizzlinkClicked(mMsg);
                break;

            case R.id.ll_attach_file: // Open file
                // The file panel applies the same rule as the picture: nothing opens while the
                // message is queued or has failed.
                switch (MessageDeliveryStatus.values()[mMsg.getDeliveryStatus()]) {
                    case QUEUEING:
                    case BCASTQUEUE:
                    case BCASTFAIL:
                    case DROP:
                        // do nothing
                        break;

                    default:
                        mItemClickListener.onAttachFileClicked(mMsg);
                }
                break;
        }
    }

    /**
     * This overloads View.setTag(Object) and does not override it, so a call whose argument is
     * typed as Object goes to View's version and binds nothing. The same message is also tagged
     * onto the children that report long presses or clicks.
     */
    public void setTag(Message tag_msg) {
        super.setTag(tag_msg);

        mIbVoicePlayer.setTag(tag_msg);
        mFileCancel.setTag(tag_msg);
        mIvThumbPic.setTag(tag_msg);
        mLlAttachFile.setTag(tag_msg);
        mLlFizzlinkContainer.setTag(tag_msg);

        // The key is cleared before it is rebuilt, so a row bound earlier cannot keep the key of
        // its previous message when the new one lacks a sender id or sequence.
        mMsg = tag_msg; // set tag
        mMessageKey = null;
        if (mMsg != null && mMsg.getSender() != null
                && mMsg.getSequence() != 0) {
            User user = mMsg.getSender();
            if (user != null && user.getId() != null) {
                mMessageKey = CacheKeys.convtextkey(user.getId(), mMsg.getSequence());
            }
        }
    }

    // set style of box message
    public void setMyLayout(HashMap<Integer, Boolean> selection, int position) {
        // The type is an ordinal into MessageType. Any non-null entry in selection at this
        // position counts as selected, even a false value. For example, the map {3: false} at
        // position 3 selects the row.
        switch (MessageType.values()[mMsg.getType()]) {
            // for broadcast message
            case BCASTMESSAGE:
            case BCASTVOICE:
                // set background (item click and not)
                if(selection.get(position) != null ){
                    mLlBgItemMsg.setBackgroundResource(R.drawable.bg_bc_bubble_right);
                }else{
                    mLlBgItemMsg.setBackgroundResource(R.drawable.bc_chat_right_onclick);
                }
                break;

            case STIKER_MESSAGE:
            case STIKER_MESSAGE_POOL:
                if(selection.get(position) != null ){
                    mLlBgItemMsg.setBackgroundResource(R.drawable.bg_stckr_bubble_right_pressed);
                }else{
                    mLlBgItemMsg.setBackgroundResource(R.drawable.bg_stckr_bubble_right);
                }
                break;

            default:
                // set background (item click and not)
                if(selection.get(position) != null ){
                    mLlBgItemMsg.setBackgroundResource(R.drawable.bg_msg_bubble_right_selected);
                }else{
                    mLlBgItemMsg.setBackgroundResource(R.drawable.chat_right_onclick);
                }
                break;
        }
        // Shows the message time. processAttachedMessage can later replace this text with the
        // upload-canceled string for failed uploads.
        mTvDay.setText(AlbusUtils.getLastChatTimeActivities(mMsg.getTimeStamp(), mContext, true));

        // Type 1 always hides likes here, and for type 2 additionalProcess decides whether they
        // show.
        if (mChatViewType == 1) {
            mLlLike.setVisibility(GONE);
        }
        // Resets every optional panel and shows the text, so the content method that follows
        // starts from a blank bubble and only turns on what it needs.
        mLlAttachContainer.setVisibility(GONE);
        mTvChat.setVisibility(View.VISIBLE);
        mLlFizzlinkContainer.setVisibility(GONE);
        mVideoPlayer.setVisibility(View.GONE);
        mRlSticker.setVisibility(View.GONE);
        hideAllViewAttach();
    }

    /**
     * Shows a contacts card built from a JSON user list in the message text, and hides the text
     * line itself.
     */
    public void onContactMsg() {
        mTvReadMore.setVisibility(GONE);
        mLlAttachContainer.setVisibility(View.VISIBLE);
        mVideoPlayer.setVisibility(GONE);
        mLlQuote.setVisibility(GONE);
        mLlAttachContact.setVisibility(View.VISIBLE);

        mbFitChatToThumbnail = false;

        // The users are parsed from the message text. A null list falls through to the "loader
        // null" log, because both conditions are tested together.
        List<User> users = AlbusUtils.getListUsersFromJSON(mMsg.getText());
        if (mUserPhotoLoader != null && users != null) {
            // With more than four users, only the first four are shown. Two or three users leave
            // the unused grid cells empty.
            if (users.size() >= 4) {
                // Four or more users fill the 2x2 grid from the first four list entries, and the
                // rest are not shown.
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
                // Grid cells without a user are cleared, so they show nothing rather than any
                // image set earlier.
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
            } else {
                Log.d(TAG, "onContactMsg(), users size = 0");
            }
        } else {
            Log.d(TAG, "onContactMsg(), mUserPhotoLoader = null");
        }

        // Both card lines are fixed strings and do not come from the message data.
        mTvContactName.setText(mContext.getResources().getString(R.string.msg_attach_contact_sent));
        mTvContactMsg.setText(mContext.getResources().getString(R.string.msg_attach_view_multi_contact));

        mTvChat.setTextColor((mContext.getResources().getColor(R.color.black87)));
        mTvDay.setTextColor((mContext.getResources().getColor(R.color.transparent54)));

        // The status icon is updated before the text line is hidden, which overrides the VISIBLE
        // state that setMyLayout set.
        deliveryUpdate();

        mTvChat.setVisibility(GONE);
    }

    /**
     * A broadcast text message has no attachment panel, but its status icon is forced visible.
     */
    public void onBroadcastMsg() {
        mTvReadMore.setVisibility(GONE);
        mLlAttachContainer.setVisibility(GONE);
        mVideoPlayer.setVisibility(GONE);
        mLlQuote.setVisibility(GONE);

        mIvStatus.setVisibility(VISIBLE);

        mbFitChatToThumbnail = false;

        deliveryUpdate();
        hideShowTvChat(mMsg.getText());
    }

    /**
     * Shows a video either in the inline stream player or as a plain file panel, depending on the
     * same displayFile rule that onAttachMsg uses.
     */
    public void onAttachVideo() {
        Log.d(TAG, "onAttachMsg() Video, text:" + mMsg.getText());

        mTvReadMore.setVisibility(GONE);
        mLlAttachContainer.setVisibility(View.VISIBLE);
        mLlQuote.setVisibility(View.GONE);
        mLlFizzlinkContainer.setVisibility(GONE);
        mbFitChatToThumbnail = true;

        String allMsgText = (mChatViewType == 1)?mMsg.getDataFilePath():mMsg.getText(); //All text
        if (!allMsgText.isEmpty() && allMsgText.contains(".")) {
            String msgtext = allMsgText.substring(allMsgText.lastIndexOf("."));
            msgtext.toLowerCase(Locale.US);
        }

        boolean displayFile = false;

        // In view type 1 a non-empty stream link is enough, and in view type 2 the message must be
        // in BCASTSENT state. For example, a type 2 message that is still QUEUEING takes the
        // file-panel branch.
        if (mChatViewType == 1 && !mMsg.getSlink().isEmpty())
            displayFile = true;
        if (!displayFile && mChatViewType == 2
                && mMsg.getDeliveryStatus() == MessageDeliveryStatus.BCASTSENT.ordinal())
            displayFile = true;

        // The player's visibility depends only on displayFile. Its parameters and caption are set
        // only when a data file path exists.
        if (displayFile) {
            mVideoPlayer.setVisibility(View.VISIBLE);
            Log.d(TAG, "on video attach chat");
            String path = mMsg.getDataFilePath();
            if (!path.isEmpty()) {
                hideShowTvChat(mMsg.getText());

                // The link info's sender name and description are passed to the player together
                // with the data path, the sequence and the room name set by setParams.
                Fizzlink fizzlink = mMsg.getFizzlink();

                mVideoPlayer.setParams(
                        mMsg.getDataFilePath(),
                        mMsg.getSequence(), mRoomName,
                        fizzlink.getSenderName(),
                        fizzlink.getDescription(),
                        false);
            }

            // With a thumbnail status of 1, the cached file is looked up by stream link. Status 0
            // clears the thumbnail and asks the activity to download it. Any other status leaves
            // the player's thumbnail as it was.
            if (mMsg.getStreamThumbnailStatus() == 1) {
                File fileFizz = CatfishPhotoStorage.getThumbStream(mContext, mMsg.getSlink());
                if (fileFizz != null) {
                    mVideoPlayer.setThumbnail(fileFizz.getAbsolutePath());
                } else {
                    mVideoPlayer.setThumbnail (null);
                }
            } else if (mMsg.getStreamThumbnailStatus() == 0) {
                mVideoPlayer.setThumbnail(null);
                ((ChatGroupConvActivity)mContext).streamThumbnailDownload(mMsg.getSlink());
            }
        } else {
            mVideoPlayer.setVisibility(View.GONE);
            String path = mMsg.getDataFilePath();
            if (!path.isEmpty()) {
                processAttachedMessage(4, path);
            }

            hideShowTvChat(mMsg.getText());
        }

        deliveryUpdate();

        mTvChat.setTextColor((mContext.getResources().getColor(R.color.black87)));
        mTvDay.setTextColor((mContext.getResources().getColor(R.color.transparent54)));
    }

    /**
     * Sorts an attachment into voice, picture, GIF or generic file by its paths and extension,
     * then fills the matching panel through processAttachedMessage.
     */
    public void onAttachMsg() {
        mTvReadMore.setVisibility(GONE);
        mVideoPlayer.setVisibility(View.GONE);
        mLlQuote.setVisibility(View.GONE);
        mLlAttachContainer.setVisibility(View.VISIBLE);

        String allMsgText = (mChatViewType == 1)?mMsg.getDataFilePath():mMsg.getText(); //All text
        // The extension is taken from the data path first, then the image path, then the voice
        // path. When none of them gives one it falls back to "", so the contains checks below
        // never see null.
        String msgtext = Utils.getExtension(mMsg.getDataFilePath());
        if (msgtext == null) {
            msgtext = Utils.getExtension(mMsg.getImageFilePath());
        }
        if (msgtext == null) {
            msgtext = Utils.getExtension(mMsg.getVoiceFilePath());
        }
        if (msgtext == null) {
            msgtext = "";
        }

        // The rule is the same as in onAttachVideo: view type 1 needs a stream link, and view type
        // 2 needs BCASTSENT.
        boolean displayFile = false;

        if (mChatViewType == 1 && !mMsg.getSlink().isEmpty())
            displayFile = true;
        if (!displayFile && mChatViewType == 2
                && mMsg.getDeliveryStatus() == MessageDeliveryStatus.BCASTSENT.ordinal())
            displayFile = true;

        // In the displayable branch audio is tested first, so a message with both a voice path and
        // an image path shows as voice. In the other branch the order is reversed.
        if (displayFile) {
            String lowerText = allMsgText.toLowerCase(Locale.US);
            // A message counts as voice when it has a voice path or when its extension contains
            // ".amr". Only in the voice case is the text line hidden with no caption.
            if (!mMsg.getVoiceFilePath().isEmpty() || msgtext.contains(".amr")) {
                // Audio File
                Log.d(TAG, "onAttachMsg - voice/audio");
                String path = mMsg.getVoiceFilePath();
                if (path.isEmpty()) {
                    path = mMsg.getDataFilePath();
                }
                if (!path.isEmpty()) {
                    processAttachedMessage(5, path);
                    mTvChat.setVisibility(GONE);
                }
            } else {
                // Picture detection accepts an image path, a thumbnail URI, or an image extension
                // in the lowercased text. Only the thumbnail URI is rendered, so when it is empty
                // this branch shows no picture panel.
                if (!mMsg.getImageFilePath().isEmpty() || !mMsg.getImageThumbURI().isEmpty() || lowerText.contains(".jpg") || lowerText.contains(".jpeg")
                        || lowerText.contains(".png") || lowerText.contains(".bmp")) {
                    // Picture
                    Log.d(TAG, "onAttachMsg - image");

                    String path = mMsg.getImageThumbURI();
                    if (!path.isEmpty()) {
                        processAttachedMessage(2, path);
                        Log.d(TAG, "onAttachMsg(), Image:" + mMsg.getText());
                        hideShowTvChat(mMsg.getText());
                    }
                } else if (msgtext.contains(".gif")) {
                    Log.d(TAG, "onAttachMsg - gif");
                    String path = mMsg.getDataFilePath();
                    if (path.isEmpty()) {
                        path = mMsg.getImageFilePath();
                    }
                    if (path.isEmpty()) {
                        path = mMsg.getImageThumbURI();
                    }
                    if (!path.isEmpty()) {
                        processAttachedMessage(2, path);

                        hideShowTvChat(mMsg.getText());
                    }
                } else {
                    // Anything that is not voice, picture or GIF but has a data path is shown as a
                    // generic file panel.
                    if (!mMsg.getDataFilePath().isEmpty()) {
                        Log.d(TAG, "onAttachMsg - File/Video");
                        String path = mMsg.getDataFilePath();
                        if (!path.isEmpty()) {
                            processAttachedMessage(4, path);
                            hideShowTvChat(mMsg.getText());
                        }
                    }
                }
            }
        } else {
            // Parse attached data
            String lowerText = allMsgText.toLowerCase(Locale.US);
            // When the file is not displayable, the same picture test runs before the voice test,
            // and the thumbnail URI falls back to the data path.
            if (!mMsg.getImageFilePath().isEmpty() || !mMsg.getImageThumbURI().isEmpty()
                    || lowerText.contains(".jpg") || lowerText.contains(".jpeg")
                    || lowerText.contains(".png") || lowerText.contains(".bmp")) /*image*/{
                Log.d(TAG, "onAttachMsg - else - image");
                String path = mMsg.getImageThumbURI();
                if (path.isEmpty()) {
                    path = mMsg.getDataFilePath();
                }
                if (!path.isEmpty()) {
                    processAttachedMessage(2, path);
                    hideShowTvChat(mMsg.getText());
                }
            } else if (!mMsg.getVoiceFilePath().isEmpty()) {
                Log.d(TAG, "onAttachMsg - else - voice");
                String path = mMsg.getVoiceFilePath();
                if (!path.isEmpty()) {
                    processAttachedMessage(5, path);
                    mTvChat.setVisibility(GONE);
                }
            } else if (msgtext.contains(".gif")) {
                Log.d(TAG, "onAttachMsg - else - gif");
                String path = mMsg.getDataFilePath();
                // The caption is shown even when the GIF path is empty and no picture panel
                // appears.
                if (!path.isEmpty())
                    processAttachedMessage(2, path);
                hideShowTvChat(mMsg.getText());
            } else {
                Log.d(TAG, "onAttachMsg - else - File/Video");
                String path = mMsg.getDataFilePath();
                if (!path.isEmpty()) {
                    processAttachedMessage(4, path);
                }
                hideShowTvChat(mMsg.getText());
            }
        }

        deliveryUpdate();

        mTvChat.setTextColor((mContext.getResources().getColor(R.color.black87)));
        mTvDay.setTextColor((mContext.getResources().getColor(R.color.transparent54)));
    }

    /**
     * The message text is JSON carrying the sticker id under "stickerId" and an optional caption
     * under "message". The bubble background is removed so the sticker stands alone.
     */
    public void onStickerMsg(StickerAnimLoader stickerLoader) {
        mTvReadMore.setVisibility(GONE);
        mVideoPlayer.setVisibility(View.GONE);
        mLlQuote.setVisibility(View.GONE);
        mLlAttachContainer.setVisibility(View.GONE);
        mRlSticker.setVisibility(VISIBLE);
        // Removing the background here overrides the sticker background that setMyLayout picked
        // for this type.
        mLlBgItemMsg.setBackground(null);

        String code = getStringFromJson(mMsg.getText(), "stickerId");
        String msg = getStringFromJson(mMsg.getText(), "message");

        boolean play = true;
        // A stored auto-play value of 1 loads the animation without playing it, and any other
        // value plays it.
        if (mMsg.getStickerAutoPlay() == 1) {
            play = false;
        }

        int width = mMsg.getStickerWidth();
        int height = mMsg.getStickerHeight();

        try {
            // The animation key joins the sticker id and the sequence with a colon, for example id
            // "12" and sequence 345 give "12:345". On NumberFormatException the load is repeated
            // with a size of 0 by 0.
            stickerLoader.loadAnimation(code + ":" + mMsg.getSequence(), mIvSticker, play, width, height);
        } catch (NumberFormatException e) {
            stickerLoader.loadAnimation(code + ":" + mMsg.getSequence(), mIvSticker, play, 0, 0);
        }

        Log.d(TAG, "---------------------------------------------------");
        Log.d(TAG, "text:" + mMsg.getText());
        Log.d(TAG, "code:" + code);
        Log.d(TAG, "play:" + play);
        Log.d(TAG, "width:" + width);
        Log.d(TAG, "height:" + height);
        Log.d(TAG, "seq:" + mMsg.getSequence());
        Log.d(TAG, "---------------------------------------------------");

        deliveryUpdate();
        // A missing caption becomes "", which makes hideShowTvChat hide the text line.
        hideShowTvChat(msg != null ? msg : "");

        mTvChat.setTextColor((mContext.getResources().getColor(R.color.black87)));
        mTvDay.setTextColor((mContext.getResources().getColor(R.color.transparent54)));
    }

    /**
     * Returns the value for key as a string, or null when the key is absent or the text is not a
     * JSON object. Parse errors are logged and not thrown.
     */
    public String getStringFromJson(String json, String key) {
        String data = null;
        try {
            JSONObject jsonSlink = new JSONObject(json);

            if (jsonSlink.has(key)) {
                data = jsonSlink.getString(key);
                Log.e(TAG, "data:@" + key + "@ datae:" + data);
            }

        } catch (Exception e) {
            Log.e(TAG, "Error: " + e.toString());
        }

        return data;
    }

    // messagetype: 2 image, 3 video, 4 file, 5 voice
    private void processAttachedMessage(int messagetype, String filePath) {
        // The messagetype codes are the literal values that callers pass. The upload progress
        // counts as active only in the range 1 to 100, so 0 or any value above 100 gives the idle
        // or finished layout.
        Log.d(TAG, "processAttachedMessage:" + messagetype + "_" + filePath);

        //Update status upload
        int delivery = mMsg.getDeliveryStatus();
        int progress = mMsg.getProgressUploaded();
        Log.d(TAG, "processAttachedMessage progress:" + delivery + "_" + progress);

        switch (messagetype) {
            case 2: // Picture file
                Log.d(TAG, "processAttach - image");
                setViewAttachPhoto(filePath);

                String uriPath;
                if (filePath.contains("file://")) {
                    uriPath = filePath;
                } else {
                    uriPath = "file://" + filePath;
                }

                uriPath = uriPath.replaceAll(" ", "%20");

                // The raw path is used to measure the image in setViewAttachPhoto, and the URI
                // form is used for loading.
                if (mThumbnailLoader != null) {
                    mThumbnailLoader.loadImage(uriPath, mIvThumbPic,true);
                }

                //Disable background and enable progress percent
                boolean failSent=(delivery==MessageDeliveryStatus.DROP.ordinal()||
                        delivery==MessageDeliveryStatus.BCASTFAIL.ordinal());

                // While uploading, the picture is dimmed with a translucent foreground and shows a
                // percentage and a cancel button, so a progress of 40 reads "40%".
                if (progress <= 100 && progress > 0) {
                    mProgressBarPic.setVisibility(View.VISIBLE);
                    mProgressBarPic.setProgress(progress);
                    mTvProgressPic.setVisibility(View.VISIBLE);
                    mTvProgressPic.setText(progress + "%");
                    mTvCancel.setVisibility(View.VISIBLE);
                    mTvRetry.setVisibility(GONE);
                    Drawable drawable = new ColorDrawable(
                            mContext.getResources().getColor(R.color.transparent54));
                    mFmPicLayer.setForeground(drawable);
                }
                else
                {
                    if (mMsg.isUploadFailed()) { // upload failed
                        mProgressBarPic.setVisibility(GONE);
                        Drawable drawable = new ColorDrawable(
                                mContext.getResources().getColor(R.color.transparent54));
                        mFmPicLayer.setForeground(drawable);
                    } else {
                        mProgressBarPic.setVisibility(GONE);
                        mTvCancel.setVisibility(GONE);
                        mTvRetry.setVisibility(GONE);
                        mFmPicLayer.setForeground(null);
                    }

                    mProgressBarPic.setVisibility(GONE);
                    mTvProgressPic.setVisibility(GONE);
                    mTvCancel.setVisibility(GONE);
                    mTvRetry.setVisibility(GONE);
                    mFmPicLayer.setForeground(null);
                }

                // The failure state is applied after the progress branch, so for a dropped or
                // failed broadcast its dim overlay, retry button and upload-canceled time text
                // win.
                if (failSent) {
                    Drawable drawable = new ColorDrawable(
                            mContext.getResources().getColor(R.color.transparent54));
                    mFmPicLayer.setForeground(drawable);
                    mProgressBarPic.setVisibility(GONE);
                    mTvCancel.setVisibility(GONE);
                    mTvRetry.setVisibility(View.VISIBLE);
                    mTvDay.setText(mContext.getString(R.string.upload_canceled));
                }

                // The play overlay is decided from the message's data file path, not from the path
                // passed in. It appears only when Utils reports type 6.
                int type = Utils.getFileTypeFromPath(mMsg.getDataFilePath());
                switch (type)  {
                    case 6: // video
                        mIvPlayVideoPic.setVisibility(View.VISIBLE);
                        break;
                    default:
                        mIvPlayVideoPic.setVisibility(View.GONE);
                        break;
                }

                break;
            // There is no break here, so the file case falls into the video case. Both build the
            // same file panel, and a file logs both lines.
            case 4: // File
                Log.d(TAG, "processAttach - file");
            case 3: // Video
                Log.d(TAG, "processAttach - video");

                // The file icon is picked from the path passed in, by AlbusUtils.getIconFileThumb.
                setViewAttachFileOrVideo();

                // set file type icon
                updateIconFileThumb(filePath);

                // The name and size start as placeholder strings and are replaced only when the
                // message text is valid file meta info.
                String msg = mMsg.getText();
                String name = mContext.getString(R.string.file_processed);
                String size = mContext.getString(R.string.three_dot);
                if (FileMetaInfo.isFileMetaInfoValid(msg)){
                    FileMetaInfo fileMetaInfo = FileMetaInfo.metaInfoBuilder(msg);
                    name = fileMetaInfo.getFileName();
                    size = fileMetaInfo.getFileSize();
                }
                mTvFileName.setText(name);
                mTvFileSize.setText(size);

                // While uploading, the file panel shows the percentage and the cancel button. The
                // helper icon is made INVISIBLE, not GONE, so it still takes up its space.
                if (progress <= 100 && progress > 0) {
                    mProgressBarFile.setVisibility(View.VISIBLE);
                    mTvProgressFile.setVisibility(View.VISIBLE);
                    mProgressBarFile.setProgress(progress);
                    mTvProgressFile.setText(progress + "%");
                    mCancelDownloadHelper.setVisibility(View.INVISIBLE);
                    mFileCancel.setVisibility(View.VISIBLE);
                } else {
                    mProgressBarFile.setVisibility(GONE);
                    mTvProgressFile.setVisibility(GONE);
                    mFileCancel.setVisibility(GONE);
                    mFileRetry.setVisibility(GONE);
                    mCancelDownloadHelper.setVisibility(GONE);
                }

                // set if process rejected
                switch (MessageDeliveryStatus.values()[mMsg.getDeliveryStatus()]){
                    // This runs after the progress block. Queued states keep what that block set.
                    // Dropped or failed states show the retry button and the resend hint. Every
                    // other state appends the open-file hint to the size, so "2 MB" becomes "2 MB"
                    // followed by a space and the hint.
                    case QUEUEING:
                    case BCASTQUEUE:
                        // do nothing, already processed above
                        break;

                    case DROP:
                    case BCASTFAIL:
                        mProgressBarFile.setVisibility(GONE);
                        mTvProgressFile.setVisibility(GONE);
                        mFileCancel.setVisibility(GONE);
                        mFileRetry.setVisibility(View.VISIBLE);
                        mCancelDownloadHelper.setVisibility(View.INVISIBLE);
                        mTvFileSize.setText(mContext.getString(R.string.tap_resend));
                        mTvDay.setText(mContext.getString(R.string.upload_canceled));
                        break;

                    default:
                        mTvFileSize.setText(size + " " +
                                mContext.getString(R.string.tap_openfile));
                        break;
                }

                break;
            case 5: // Voice
                Log.d(TAG, "processAttach - voice");
                setViewAttachVoice();
                // While a voice upload runs, the duration label shows the percentage and the play
                // controls are hidden.
                if (progress <= 100 && progress > 0) {
                    mSbPlayback.setVisibility(GONE);
                    mIbVoicePlayer.setVisibility(GONE);
                    mProgressBarVoice.setVisibility(View.VISIBLE);
                    mProgressBarVoice.setIndeterminate(false);
                    mProgressBarVoice.setProgress(progress);
                    mIbVoiceCancel.setVisibility(View.VISIBLE);
                    mTvDuration.setVisibility(View.VISIBLE);
                    mTvDuration.setText(progress + "%");
                }
                else {
                    // When idle, the label shows the clip length read from the file, and the
                    // button and bar are reset to play and 0. Rebinding therefore clears any
                    // earlier playback display.
                    mSbPlayback.setVisibility(View.VISIBLE);
                    mIbVoicePlayer.setVisibility(View.VISIBLE);
                    mProgressBarVoice.setVisibility(GONE);
                    mIbVoiceCancel.setVisibility(GONE);
                    mTvDuration.setVisibility(View.VISIBLE);
                    mTvDuration.setText(AlbusAudioPlayer.getDurationFromAudioFile(mContext, filePath));
                    mIbVoicePlayer.setImageResource(R.drawable.ic_play_dark);
                    mSbPlayback.setProgress(0);
                }
                break;
        }
    }

    // attach promote contact
    public void onPoolContactMsg() {
        // Shows one promoted friend from "pin:name" text, and hides the text line.
        mTvReadMore.setVisibility(GONE);
        mLlAttachContainer.setVisibility(View.VISIBLE);
        mVideoPlayer.setVisibility(GONE);
        mLlQuote.setVisibility(GONE);
        mLlAttachContact.setVisibility(View.VISIBLE);

        mbFitChatToThumbnail = false;

        String chat = mMsg.getText();
        // The text is split at its first colon. For example, "ABC:Some Name" gives the pin "ABC"
        // and the name "Some Name". Text with no colon gives the whole text for both, because
        // indexOf returns -1 and substring(0) is the full string.
        String pin = chat.split(":")[0];
        String name = chat.substring(chat.indexOf(":") + 1);

        mRivSingleContactPic.setVisibility(View.VISIBLE);
        // The photo comes from the pool storage keyed by the pin. The name is run through
        // SmiledText.
        mRivSingleContactPic.setImageBitmap(
                CatfishPhotoStorage.getPromotedFriendProfilePhotoBitmapInPool(mContext, pin));

        mTvContactMsg.setText(mContext.getResources().getString(R.string.pool_msg_attach_friend_promoted));
        mTvContactName.setText(SmiledText.getSmiledText(mContext, name, mTvContactName));

        deliveryUpdate();

        mTvChat.setVisibility(GONE);
    }

    /**
     * A broadcast voice message shows the voice panel only when it has a voice path. It uses
     * opaque white text colours from the library's resources, unlike the other types.
     */
    public void onBroadcastVoiceMsg() {
        mTvReadMore.setVisibility(GONE);
        mLlAttachContainer.setVisibility(View.VISIBLE);
        mVideoPlayer.setVisibility(GONE);
        mLlQuote.setVisibility(GONE);

        mIvStatus.setVisibility(VISIBLE);

        mbFitChatToThumbnail = false;

        // With no voice path, every attachment panel is hidden again, even though the attachment
        // container was just made visible.
        if (!mMsg.getVoiceFilePath().isEmpty()) {
            Log.d(TAG, "Has Voice=" + mMsg.getVoiceFilePath());
            processAttachedMessage(5, mMsg.getVoiceFilePath());
        } else {
            Log.d(TAG, "No Voice");
            hideAllViewAttach();
        }

        mTvChat.setTextColor((mContext.getResources().getColor(com.bradera.R.color.white_opaque)));
        mTvDay.setTextColor((mContext.getResources().getColor(com.bradera.R.color.white_opaque)));

        deliveryUpdate();
        hideShowTvChat(mMsg.getText());
    }

    public void onPingMsg() {
        mTvReadMore.setVisibility(GONE);
        String pingText = mContext.getResources().getString(R.string.blitz);
        // This overwrites the text of the bound Message object itself with the resource string,
        // then renders it as a normal, non-long message.
        mMsg.setText(pingText);
        onNormalMsg(false);
    }

    // Pesan quote
    public void onQuoteMsg() {
        // Shows a quote box above the user's own text when the message text decodes as a quote.
        mLlAttachContainer.setVisibility(View.GONE);
        mLlQuote.setVisibility(View.VISIBLE);
        mTvReadMore.setVisibility(GONE);

        mbFitChatToThumbnail = false;

        deliveryUpdate();

        mTvChat.setTextColor((mContext.getResources().getColor(R.color.black87)));
        mTvDay.setTextColor((mContext.getResources().getColor(R.color.transparent54)));

        // set quote message
        boolean isQuote = QuoteUtils.isQuoteMessage(mMsg.getText());
        if (isQuote) {
            // The quoted sender and text go into the quote box, with the quoted text wrapped in
            // double quotes. Only the user's own reply goes to the main text line.
            Quote quote = QuoteUtils.quoteJSONStringDecoder(mMsg.getText());

            mTvQuoteName.setText(SmiledText.getSmiledText(mContext, quote.getSenderName(),
                    mTvQuoteName));
            mTvQuote.setText(SmiledText.getSmiledText(mContext, "\"" + quote.getQuoteMessage() + '"',
                    mTvQuote));
            // Uses the same link flags as hideShowTvChat.
            CFLinkify.addLinks(mTvQuote, CFLinkify.NIC | 7 | CFLinkify.USERNAME_AT);

            hideShowTvChat(quote.getMyMessage());

            // Converts dp margins to pixels. At a density of 2.0, 8 dp becomes 16 px and 4 dp
            // becomes 8 px, and the cast truncates any fraction.
            float d = getResources().getDisplayMetrics().density;
            int marginLeft = (int) (8 * d);
            int marginTop = (int) (4 * d);
            int marginRight = (int) (8 * d);

            LayoutParams lpMatchWidth = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            lpMatchWidth.setMargins(marginLeft, marginTop, marginRight, 0);

            LayoutParams lpWrapWidth = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lpWrapWidth.setMargins(marginLeft, marginTop, marginRight, 0);

            // measure(0, 0) passes UNSPECIFIED specs, which gives each view its natural width. If
            // the reply is at least as wide as the quote, for example 300 px against 200 px, the
            // quote stretches to the parent width; otherwise it wraps.
            mTvChat.measure(0, 0);
            mLlQuote.measure(0, 0);
            if (mTvChat.getMeasuredWidth() >= mLlQuote.getMeasuredWidth())
                mLlQuote.setLayoutParams(lpMatchWidth);
            else
                mLlQuote.setLayoutParams(lpWrapWidth);
        }
        else {
            // For text that is not a quote, the quote text is cleared and the main line hidden,
            // but the quote box itself stays visible.
            mTvQuote.setText("");
            hideShowTvChat("");
        }
    }

    // Pesan normal
    public void onNormalMsg(boolean isLongMessage) {
        // Long messages get the "read more" link. additionalProcess then caps them at 8 lines.
        mLlAttachContainer.setVisibility(GONE);
        mLlQuote.setVisibility(GONE);

        mbFitChatToThumbnail = false;

        deliveryUpdate();

        mTvChat.setTextColor((mContext.getResources().getColor(R.color.black87)));
        mTvDay.setTextColor((mContext.getResources().getColor(R.color.transparent54)));

        mTvChat.setVisibility(View.VISIBLE);
        if (isLongMessage) {
            mTvReadMore.setVisibility(View.VISIBLE);
        } else {
            mTvReadMore.setVisibility(GONE);
        }

        hideShowTvChat(mMsg.getText());
    }

    /**
     * All card data is read from JSON keys in the message text: "slink", "message", "filename",
     * "filesize" and "filepath".
     */
    public void onFizzlinkMsg() {
        mLlAttachContainer.setVisibility(View.VISIBLE);
        mLlQuote.setVisibility(GONE);
        mLlFizzlinkContainer.setVisibility(View.VISIBLE);
        mVideoPlayer.setVisibility(View.GONE);
        mTvReadMore.setVisibility(GONE);

        mbFitChatToThumbnail = true;

        deliveryUpdate();

        mTvChat.setTextColor((mContext.getResources().getColor(R.color.black87)));
        mTvDay.setTextColor((mContext.getResources().getColor(R.color.transparent54)));

        mTvChat.setVisibility(View.VISIBLE);
        mTvReadMore.setVisibility(GONE);

        // Without a "slink" value the text shows the uploading placeholder. With one, an empty or
        // missing "message" hides the text line.
        if (AlbusUtils.getSlinkFromJson(mMsg.getText(), "slink") == null) {
            hideShowTvChat(mContext.getString(com.bradera.R.string.upload_fizzlink));
        } else {
            String msg = AlbusUtils.getSlinkFromJson(mMsg.getText(), "message");
            if (msg == null || msg.compareTo("") ==0) {
                mTvChat.setVisibility(GONE);
            } else {
                hideShowTvChat(msg);
            }
        }

        // Fizzlink Info
        String filename = AlbusUtils.getSlinkFromJson(mMsg.getText(), "filename");
        if (filename != null && !filename.isEmpty()) {
            filename = filename.replace("%20", " "); // Fix name
        } else {
            filename = "";
        }

        mTvFizzTitle.setText(filename);
        mTvFizzDesc.setText(AlbusUtils.getSlinkFromJson(mMsg.getText(), "filesize") +
                " - Fizzlink");

        // The icon is set only when a file path is present. Otherwise the icon view keeps whatever
        // image it had before.
        String path = AlbusUtils.getSlinkFromJson(mMsg.getText(), "filepath");
        if (path != null) {
            mIvFizzIcon.setImageResource(AlbusUtils.getIconFileThumb(path));
        }
    }

    /**
     * Runs after the content method, because it overrides the line limit that the content methods
     * leave alone.
     */
    public void additionalProcess() {
        // Only view type 2 shows the like badge, and only for a positive count. For example, 3
        // likes show "3", while 0 hides the badge.
        if (mChatViewType == 2) {
            int likeCount = mMsg.getLikeCount();
            if (likeCount > 0) {
                mLlLike.setVisibility(View.VISIBLE);
                mTvLikeCount.setText("" + likeCount);
            } else {
                mLlLike.setVisibility(GONE);
            }
        }

        switch (MessageType.values()[mMsg.getType()]) {
            case LONG_MESSAGE:
            case BCASTCONFERENCE_LONGMESSAGE:
                // Long message types are capped at 8 lines until the "read more" click lifts the
                // limit.
                mTvChat.setMaxLines(8);
                break;
            default:
                mTvChat.setMaxLines(Integer.MAX_VALUE);
                // Cancel pending long message load
                LongMessageWorker.cancelPotentialWork(null, mTvChat);
                break;
        }
    }

    /**
     * The icon is chosen from the path by AlbusUtils.getIconFileThumb.
     */
    private void updateIconFileThumb(String filePath) {
        mIvThumbFile.setImageResource(AlbusUtils.getIconFileThumb(filePath));
    }

    // Update delivery status icon
    private void deliveryUpdate() {
        // Maps the delivery status ordinal to an icon. A status outside the listed cases leaves
        // the previous icon in place.
        switch (MessageDeliveryStatus.values()[mMsg.getDeliveryStatus()]) {
            case QUEUEING:
            case BCASTQUEUE:
                mIvStatus.setImageResource(R.drawable.ic_sending);
                break;
            case SENT:
            case BCASTSENT:
                // When sent, broadcast text and broadcast voice show the broadcast icon, and every
                // other type shows the plain sent icon.
                switch (MessageType.values()[mMsg.getType()]) {
                    case BCASTMESSAGE:
                    case BCASTVOICE :
                        mIvStatus.setImageResource(R.drawable.ic_broadcast_dark);
                        break;
                    default:
                        mIvStatus.setImageResource(R.drawable.ic_sent);
                }
                break;
            case DELIVERED:
            case BCASTRECEIVED:
                mIvStatus.setImageResource(R.drawable.ic_received);
                break;
            case READ:
                mIvStatus.setImageResource(R.drawable.ic_read);
                break;
            case DROP:
            case BCASTFAIL:
                mIvStatus.setImageResource(R.drawable.ic_notsent);
                break;
        }
    }

    /**
     * Implemented by the host. The methods called from this class each receive the bound Message.
     */
    public interface OnItemRightClickListener {
        public void onProfilePicClicked(Message msg);
        public void onItemChatClicked(Message msg);
        public void onAttachFileClicked(Message msg); // For attached file
        public void onAttachPicClicked(Message msg); // For attached picture
        public void onAttachCancelClicked(Message msg); // For cancelling an attach operation
        public void onFizzlinkClicked(Message msg); // For Fizzlink
        public void onRetryUploadClicked(Message msg);
    }

    /**
     * Must be set before the first click, because onClick calls it directly.
     */
    public void setOnItemRightClickListener(OnItemRightClickListener onItemClickListener) {
        mItemClickListener = onItemClickListener;
    }

    /**
     * Receives the pressed view rather than the message, because one handler serves the row and
     * several children.
     */
    public interface OnItemRightLongClickListener {
        public void onItemLongClicked(View view);
    }

    /**
     * Must be set before the first long press, because mOnLongClick calls it directly.
     */
    public void setOnItemRightLongClickListener(OnItemRightLongClickListener onItemLongClickListener) {
        mItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Hides only the picture, contact, file and voice panels. The sticker, link card and video
     * player are handled separately by their callers.
     */
    private void hideAllViewAttach() {
        mLlAttachPic.setVisibility(GONE);
        mLlAttachContact.setVisibility(GONE);
        mLlAttachFile.setVisibility(GONE);
        mRlAttachVoice.setVisibility(GONE);
    }

    /**
     * Shows only the voice panel, giving broadcast voice its own background.
     */
    private void setViewAttachVoice() {
        mLlAttachPic.setVisibility(GONE);
        mLlAttachContact.setVisibility(GONE);
        mLlAttachFile.setVisibility(GONE);
        mRlAttachVoice.setVisibility(View.VISIBLE);
        if (mMsg.getType() == MessageType.BCASTVOICE.ordinal()) {
            mRlAttachVoice.setBackgroundResource(R.drawable.bg_attach_bc);
        } else {
            mRlAttachVoice.setBackgroundResource(R.drawable.bg_attach);
        }

        mbFitChatToThumbnail = false;
    }

    /**
     * Shows only the picture panel and sizes it from the image's own proportions. It then sets the
     * flag so the caption spans the image width.
     */
    private void setViewAttachPhoto(String filePath) {
        mLlAttachPic.setVisibility(View.VISIBLE);
        mRlAttachVoice.setVisibility(GONE);
        mLlAttachContact.setVisibility(GONE);
        mLlAttachFile.setVisibility(GONE);

        String pathImage;
        // BitmapFactory needs a plain file path, so the file scheme is stripped.
        if (!filePath.contains("file://")) {
            pathImage = filePath;
        } else {
            pathImage = filePath.replace("file://", "");
        }

        // get bitmap dimension in order to set height/width picture
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image header, so no bitmap memory is allocated. If
        // decoding fails, the width and height are both -1, which compare equal and give the
        // square size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathImage, options);
        int picW = options.outWidth;
        int picH = options.outHeight;

        // A 1600x900 image is landscape and gets the landscape height. A 900x1600 image gets the
        // portrait height. Equal sides get the width as the height.
        if (picW > picH){ // landscape
            mRlAttachPic.setLayoutParams(new LinearLayout.LayoutParams(BUBBLE_IMAGE_WIDTH_NORMAL,
                    BUBBLE_IMAGE_HEIGHT_LANDSCAPE));

        } else if (picW < picH){ // portrait
            mRlAttachPic.setLayoutParams(new LinearLayout.LayoutParams(BUBBLE_IMAGE_WIDTH_NORMAL,
                    BUBBLE_IMAGE_HEIGHT_PORTRAIT));
        } else if (picW == picH) // square
            mRlAttachPic.setLayoutParams(new LinearLayout.LayoutParams(BUBBLE_IMAGE_WIDTH_NORMAL,
                    BUBBLE_IMAGE_WIDTH_NORMAL));

        mbFitChatToThumbnail = true;
    }

    /**
     * The file panel and the video fallback share this layout. The caption wraps instead of
     * spanning the panel.
     */
    private void setViewAttachFileOrVideo() {
        mLlAttachPic.setVisibility(GONE);
        mRlAttachVoice.setVisibility(GONE);
        mLlAttachContact.setVisibility(GONE);
        mLlAttachFile.setVisibility(View.VISIBLE);
        mbFitChatToThumbnail = false;
    }

    /**
     * Decides whether the main text line shows and sets its text. A null argument would be
     * dereferenced, which is why onStickerMsg passes "" in place of a null caption.
     */
    private void hideShowTvChat(String msg) {
        String msgToShow = msg;
        // if a message contains file meta info, only show the user typed caption
        if (FileMetaInfo.isFileMetaInfoValid(msg)){
            // For file attachments only the caption stored inside the meta info is shown, never
            // the raw meta text.
            FileMetaInfo fileMetaInfo = FileMetaInfo.metaInfoBuilder(msg);
            msgToShow = fileMetaInfo.getCaption();
        }

        // The line is hidden only for the exact strings "", "\n" and " ". Other whitespace, such
        // as two spaces, still shows.
        if (!msgToShow.equals("") && !msgToShow.isEmpty() && !msgToShow.equals("\n") && !msgToShow.equals(" ")) {
            mTvChat.setVisibility(View.VISIBLE);
            mTvChat.setText(SmiledText.getSmiledText(mContext, mMessageKey, msgToShow, mTvChat));
            CFLinkify.addLinks(mTvChat, CFLinkify.NIC | 7 | CFLinkify.USERNAME_AT);

            // The flag is the last value a content method or layout helper set during this
            // binding.
            if (mbFitChatToThumbnail) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                mTvChat.setLayoutParams(params);
            } else {
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                mTvChat.setLayoutParams(params);
            }
        } else {
            mTvChat.setVisibility(GONE);
        }
    }

    /**
     * Must run before binding, since it supplies the view type and the loaders used by the content
     * methods. The casts throw ClassCastException unless the context is a ChatGroupConvActivity.
     */
    public void setParams(int chatViewType, String roomName) {
        mChatViewType = chatViewType;
        // The three loaders are fetched from the activity, and every row that calls setParams gets
        // the activity's loaders.
        mUserPhotoLoader = ((ChatGroupConvActivity)mContext).getUserPhotoLoader();
        mLongMessageWorker = ((ChatGroupConvActivity)mContext).getLongMessageWorker();
        mThumbnailLoader = ((ChatGroupConvActivity)mContext).getThumbnailLoader();
        mRoomName = roomName;
    }
}

/*
 * Renders one picture or video chat message as a thumbnail, with upload or download progress over
 * it, and forwards taps to a listener that the host registers. The two-argument constructor
 * inflates the layout and wires every control to the listener, passing the message stored by the
 * most recent setter call. The host picks one setter for the message's side: setPictureProgress
 * for outgoing uploads, setReceiverPictureLayout for received items, or setGroupPictureLayout for
 * received items that may need downloading. Each setter sets visibility, progress and the dimming
 * foreground only from the message state it is given, and gets the thumbnail loader by casting the
 * view's context to ChatGroupConvActivity.
 */
package com.dornebex.conversation.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dornebex.activity.ChatGroupConvActivity;
import com.dornebex.media.ThumbnailLoader;
import com.bradera.model.Message;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

public class PictureChatView extends LinearLayout
{
  private static final String TAG = PictureChatView.class.getSimpleName();

  private Context mContext = null;

  private LinearLayout mRootLayout;

  private ProgressBar mPicProgressBar;

  private TextView mTvPicProgress;

  private TextView mTvRetryPic;

  private TextView mTvCancelPic;

  private FrameLayout mFlPictureFrame;

  private ImageView mIvPicture;

  private ImageButton mIbPicturePlay;

  private LinearLayout mLlPicDownload;

  /**
   * Set to true by a download tap and to false by a cancel tap or by setGroupPictureLayout's final
   * branch.
   */
  private boolean mIsDownloadStarted = false;

  /**
   * The message that every click callback receives; it is replaced on each setter call, so a
   * recycled view reports its newest message.
   */
  private Message mMessage;

  // Interface
  private OnPictureChatItemClick mListener;

  /**
   * Callbacks for the five tappable controls; each one gets the message bound by the latest setter
   * call.
   */
  public interface OnPictureChatItemClick
  {
    public void onPictureClick(Message message);
    public void onPicturePlay(Message message);
    public void onPictureUploadRetry(Message message);
    public void onPictureUploadCancel(Message message);
    public void onPictureDownload(Message message);
  }

  public void setPictureChatItemClickListener(OnPictureChatItemClick listener)
  {
    mListener = listener;
  }

  public PictureChatView(Context context)
  {
    super(context);
  }

  /**
   * Only this constructor inflates the layout and looks up the child views, so the view must be
   * built through it (for example from XML) before any setter runs.
   */
  public PictureChatView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    mContext = context;

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    mRootLayout = (LinearLayout) inflater.inflate(
        R.layout.custom_view_picture_chatitem, this);

    mPicProgressBar = (ProgressBar) mRootLayout.findViewById(R.id.pb_attach_pic);
    mTvPicProgress = (TextView) mRootLayout.findViewById(R.id.tv_progress_pic);
    mTvRetryPic = (TextView) mRootLayout.findViewById(R.id.tv_attach_pic_retry);
    mTvCancelPic = (TextView) mRootLayout.findViewById(R.id.tv_attach_pic_cancel);
    mFlPictureFrame = (FrameLayout) mRootLayout.findViewById(R.id.fm_thumb_attach_pic);

    mIvPicture = (ImageView) mRootLayout.findViewById(R.id.iv_thumb_attach_pic);
    mIbPicturePlay = (ImageButton) mRootLayout.findViewById(R.id.ib_attach_pic_video_play);
    mLlPicDownload = (LinearLayout) mRootLayout.findViewById(R.id.ll_pic_download);

    // None of these click handlers checks for a listener, so setPictureChatItemClickListener has
    // to be called before the user can tap.
    mIvPicture.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        mListener.onPictureClick(mMessage);
      }
    });

    mIbPicturePlay.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        mListener.onPicturePlay(mMessage);
      }
    });

    mTvRetryPic.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        mListener.onPictureUploadRetry(mMessage);
      }
    });

    // Cancel clears the download flag before telling the listener.
    mTvCancelPic.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        mIsDownloadStarted = false;
        mListener.onPictureUploadCancel(mMessage);
      }
    });

    // The download tap sets the flag first and then asks the listener to start the download.
    mLlPicDownload.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        mIsDownloadStarted = true;
        mListener.onPictureDownload(mMessage);
      }
    });
  }

  /**
   * Binds an outgoing picture: it loads the thumbnail from imagePath, then chooses the overlay
   * from the upload progress first and the delivery status second; nothing is drawn when imagePath
   * is empty.
   */
  public void setPictureProgress(String imagePath, Message message, boolean progressive)
  {
    mMessage = message;
    // The context must be a ChatGroupConvActivity, or this cast throws ClassCastException.
    ThumbnailLoader mThumnailLoader = ((ChatGroupConvActivity) mContext).getThumbnailLoader();
    int deliveryStatus = message.getDeliveryStatus();
    int progress = message.getProgressUploaded();
    int uploadStatus = message.getProgressUploadDownloadState();
    Log.d(TAG, "progress:" + progress);

    if (!imagePath.isEmpty())
    {
      String path = "";
      if (imagePath.contains("file://"))
      {
        path = imagePath;
      }
      else
      {
        path = "file://" + imagePath;
      }
      path = path.replaceAll(" ", "%20");
      Log.d(TAG,"nowait:"+progressive);
      if (mThumnailLoader != null)
      {
        mThumnailLoader.loadImage(path, mIvPicture,progressive);
      }
      Log.d(TAG, "progress:" + progress);
      // The default is the in-progress look: dimmed thumbnail, progress bar, percent text and
      // cancel shown, retry hidden; the branches below adjust it.
      mFlPictureFrame.setForeground(new ColorDrawable(ContextCompat.getColor(mContext, R.color.transparent30)));
      mPicProgressBar.setVisibility(View.VISIBLE);
      mTvPicProgress.setVisibility(View.VISIBLE);
      mTvCancelPic.setVisibility(View.VISIBLE);
      mTvRetryPic.setVisibility(View.GONE);

      // Progress from 1 to 100 gives a determinate bar, so 45 shows as "45%"; a value of 0, a
      // negative value or one above 100 falls through to the delivery-status checks.
      if (progress <= 100 && progress > 0)
      {
        mPicProgressBar.setIndeterminate(false);
        mPicProgressBar.setProgress(progress);
        mTvPicProgress.setText(new StringBuilder().append(progress).append("%"));
      }
      else if (deliveryStatus == CatfishRESTAPI.MessageDeliveryStatus.QUEUEING.ordinal()
               || deliveryStatus == CatfishRESTAPI.MessageDeliveryStatus.BCASTQUEUE.ordinal())
      {
        // While the message is queued, an upload/download state of 3 shows "Canceling" with retry
        // in place of cancel; any other state shows an indeterminate "0%".
        if (uploadStatus == 3)
        {
          mPicProgressBar.setIndeterminate(true);
          mTvPicProgress.setText("Canceling");
          mTvCancelPic.setVisibility(View.GONE);
          mTvRetryPic.setVisibility(View.VISIBLE);
        }
        else
        {
          mPicProgressBar.setIndeterminate(true);
          mTvPicProgress.setText("0%");
        }
      }
      else if (deliveryStatus == CatfishRESTAPI.MessageDeliveryStatus.DROP.ordinal()
               || deliveryStatus == CatfishRESTAPI.MessageDeliveryStatus.BCASTFAIL.ordinal())
      {
        // A dropped or failed broadcast hides the progress and shows only retry, and keeps the
        // dimmed foreground.
        mPicProgressBar.setVisibility(View.GONE);
        mTvPicProgress.setVisibility(View.GONE);
        mTvRetryPic.setVisibility(View.VISIBLE);
        mTvCancelPic.setVisibility(View.GONE);
      }
      else
      {
        // Whatever isUploadFailed returns, the statements after this if/else hide the progress
        // bar, percent text and cancel and clear the dimming, so the finished thumbnail shows with
        // retry still hidden from the earlier default.
        if (message.isUploadFailed())
        {
          mPicProgressBar.setVisibility(View.GONE);
        }
        else
        {
          mPicProgressBar.setVisibility(View.GONE);
          mTvCancelPic.setVisibility(View.GONE);
          mFlPictureFrame.setForeground(null);
        }
        mPicProgressBar.setVisibility(View.GONE);
        mTvPicProgress.setVisibility(View.GONE);
        mTvCancelPic.setVisibility(View.GONE);
        mFlPictureFrame.setForeground(null);
      }

      // File type code 6 from Utils.getFileTypeFromPath shows the play button over the thumbnail;
      // every other code hides it.
      int type = Utils.getFileTypeFromPath(message.getDataFilePath());
      switch (type)
      {
        case 6:
          mIbPicturePlay.setVisibility(View.VISIBLE);
          break;
        default:
          mIbPicturePlay.setVisibility(View.GONE);
          break;
      }
    }
  }

  /**
   * <h1>setReceiverPictureLayout</h1>
   * <p>Description: Load the thumbnail for the picture messages
   * received from other users</p>
   */
  public void setReceiverPictureLayout(Message message, String imagePath,
                                       boolean progressive)
  {
    // Loads a received thumbnail without progress overlays and always clears the dimming
    // foreground, even when imagePath is empty and nothing is loaded.
    mMessage = message;

    String path = "";
    if (imagePath.contains("file://"))
    {
      path = imagePath;
    }
    else
    {
      path = "file://" + imagePath;
    }
    path = path.replaceAll(" ", "%20");
    ThumbnailLoader thumnailLoader = ((ChatGroupConvActivity) mContext).getThumbnailLoader();

    if (thumnailLoader != null)
    {
      if (!imagePath.isEmpty())
      {
      thumnailLoader.loadImage(path, mIvPicture,progressive);
      }
    }
    mFlPictureFrame.setForeground(null);
  }

  /**
   * Binds a received group item: progress at or below 0 means not started, 2 to 100 means
   * downloading, and any other combination counts as finished.
   */
  public void setGroupPictureLayout(boolean isDownLoadInProgress, Message message,
                                   String imagePath)
  {
    mMessage = message;
    int progress = message.getProgressUploaded();
    int downLoadStatus = message.getProgressUploadDownloadState();

    // This first clears the foreground, so the branches below re-apply the dimming whenever they
    // still need it.
    setReceiverPictureLayout(message, imagePath,true);

    // With no progress yet, a download state of 1 shows an indeterminate "0%" with cancel; any
    // other state shows the download button over the dimmed thumbnail.
    if (isDownLoadInProgress && (progress <= 0))
    {
      if (downLoadStatus == 1)
      {
        mPicProgressBar.setVisibility(View.VISIBLE);
        mPicProgressBar.setIndeterminate(true);
        mTvPicProgress.setVisibility(View.VISIBLE);
        mTvPicProgress.setText("0%");
        mTvCancelPic.setVisibility(View.VISIBLE);

        mLlPicDownload.setVisibility(View.GONE);
        mFlPictureFrame.setForeground(new ColorDrawable(ContextCompat.getColor(mContext, R.color.transparent30)));
      }
      else
      {
        mFlPictureFrame.setForeground(new ColorDrawable(ContextCompat.getColor(mContext, R.color.transparent30)));
        mLlPicDownload.setVisibility(View.VISIBLE);
        mTvCancelPic.setVisibility(View.GONE);
        mPicProgressBar.setVisibility(View.GONE);
        mTvPicProgress.setVisibility(View.GONE);
      }
    }
    else if (isDownLoadInProgress && (progress <= 100 && progress > 1))
    {
      // Progress 2 to 100 gives a determinate bar, so 60 shows "60%"; a progress of exactly 1
      // matches neither branch and goes to the finished state below.
      mPicProgressBar.setVisibility(View.VISIBLE);
      mTvPicProgress.setVisibility(View.VISIBLE);
      mTvPicProgress.setText(new StringBuilder().append(progress).append("%"));
      mPicProgressBar.setIndeterminate(false);
      mPicProgressBar.setProgress(progress);
      mTvCancelPic.setVisibility(View.VISIBLE);
      mLlPicDownload.setVisibility(View.GONE);
      mFlPictureFrame.setForeground(new ColorDrawable(ContextCompat.getColor(mContext, R.color.transparent30)));
    }
    else
    {
      // The finished or idle state hides every overlay, removes the dimming and resets the
      // download flag.
      mPicProgressBar.setVisibility(View.GONE);
      mTvPicProgress.setVisibility(View.GONE);
      mLlPicDownload.setVisibility(View.GONE);
      mTvCancelPic.setVisibility(View.GONE);
      mFlPictureFrame.setForeground(null);
      mIsDownloadStarted = false;
    }
  }
}

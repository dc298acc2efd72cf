/*
 * Renders one voice chat message as play button, seek bar and duration, with an upload or download
 * progress state that takes their place while a transfer runs. The host calls setVoiceTag to bind
 * the holder and message that the click callbacks report, then one of the progress setters to
 * choose which controls show. The flag mIsDownloadInProgress is stored by setVoiceDownloadProgress
 * and read later by the download button and both playback callbacks, so the order of these calls
 * decides how playback updates are drawn. The playback callbacks post their UI changes to the
 * audio player's duration handler, so they run on that handler's looper and not on the caller's
 * thread.
 */
package com.dornebex.conversation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dornebex.conversation.chat.ViewHolder;
import com.dornebex.util.AlbusAudioPlayer;
import com.dornebex.util.AlbusUtils;
import com.bradera.model.Message;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

public class VoiceChatView extends LinearLayout
{
  private static final String TAG = VoiceChatView.class.getSimpleName();

  private Context mContext = null;

  private LinearLayout mRootLayout;

  private ProgressBar mVoiceProgressBar;

  private TextView mTvVoiceDuration;

  private ImageButton mIbVoicePlay;

  private ImageButton mIbVoiceCancel;

  private SeekBar mVoiceSeekbar;

  private TextView mTvVoiceStream;

  private ImageButton mIbVoiceDlBtn;

  private boolean mIsPlay = false;
  /**
   * Set only by setVoiceDownloadProgress; it gates the download tap and changes which views the
   * playback callbacks show.
   */
  private boolean mIsDownloadInProgress = false;

  /**
   * The holder and message for the play callback; cancel and download pass mHolder.mMessage, so
   * setVoiceTag must have run before any tap.
   */
  private ViewHolder mHolder;

  private Message mMessage;

  // Interface
  private OnVoiceChatItemClick mListener;

  /**
   * Callbacks for play, cancel and download taps; play also receives the holder so the host can
   * find this row.
   */
  public interface OnVoiceChatItemClick
  {
    public void onVoicePlayClick(ViewHolder holder, Message message);

    public void onVoiceUploadCancelClick(Message message);

    public void onVoiceDownloadClick(Message message);
  }

  public void setVoiceChatItemClickListener(OnVoiceChatItemClick listener)
  {
    mListener = listener;
  }

  public VoiceChatView(Context context)
  {
    super(context);
  }

  /**
   * Only this constructor inflates the layout and wires the buttons; the listener is not
   * null-checked in the handlers.
   */
  public VoiceChatView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    mContext = context;

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    mRootLayout = (LinearLayout) inflater.inflate(
        R.layout.custom_view_voice, this);

    mVoiceProgressBar = (ProgressBar) mRootLayout.findViewById(R.id.pb_voice);
    mTvVoiceDuration = (TextView) mRootLayout.findViewById(R.id.tv_durations);
    mIbVoicePlay = (ImageButton) mRootLayout.findViewById(R.id.ib_play);
    mIbVoiceCancel = (ImageButton) mRootLayout.findViewById(R.id.iv_voice_cancel);
    mVoiceSeekbar = (SeekBar) mRootLayout.findViewById(R.id.sb_playback);
    mTvVoiceStream = (TextView) mRootLayout.findViewById(R.id.tv_stream_voice);
    mIbVoiceDlBtn = (ImageButton) mRootLayout.findViewById(R.id.iv_voice_download);

    mIbVoicePlay.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        mListener.onVoicePlayClick(mHolder, mMessage);
      }
    });

    mIbVoiceCancel.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        mListener.onVoiceUploadCancelClick(mHolder.mMessage);
      }
    });

    // The download callback fires only while the last setVoiceDownloadProgress call passed true;
    // otherwise the tap just logs a warning.
    mIbVoiceDlBtn.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (mIsDownloadInProgress)
        {
          mListener.onVoiceDownloadClick(mHolder.mMessage);
        }
        else
        {
          Log.w(TAG, "Download in progess");
        }
      }
    });
  }

  /**
   * For group items, the stream label takes the place of the seek bar.
   */
  public void setGroupVoiceLayout()
  {
    mTvVoiceStream.setVisibility(VISIBLE);
    mVoiceSeekbar.setVisibility(GONE);
  }

  /**
   * Stores the binding that the click handlers read; the log line dereferences message, so a null
   * message throws here.
   */
  public void setVoiceTag(ViewHolder holder, Message message)
  {
    mHolder = holder;
    mMessage = message;
    Log.d(TAG, "voice path:" + mMessage.getVoiceFilePath());
  }

  /**
   * Progress from 1 to 100 shows the upload bar, cancel and a percent label such as "30%"; 0, a
   * negative value or one above 100 switches back to playback with the duration read from path.
   */
  public void setVoiceUploadProgress(int progress, String path)
  {
    if (progress <= 100 && progress > 0)
    {
      mVoiceSeekbar.setVisibility(GONE);
      mIbVoicePlay.setVisibility(GONE);
      mVoiceProgressBar.setVisibility(View.VISIBLE);
      mVoiceProgressBar.setIndeterminate(false);
      mVoiceProgressBar.setProgress(progress);
      mIbVoiceCancel.setVisibility(VISIBLE);
      mTvVoiceDuration.setVisibility(View.VISIBLE);
      mTvVoiceDuration.setText(new StringBuilder().append(progress).append("%"));
    }
    else
    {
      // The ready state resets the play icon and the seek position so that a recycled row never
      // shows an old playback position.
      mVoiceSeekbar.setVisibility(View.VISIBLE);
      mIbVoicePlay.setVisibility(View.VISIBLE);
      mVoiceProgressBar.setVisibility(View.GONE);
      mIbVoiceCancel.setVisibility(View.GONE);
      mTvVoiceDuration.setVisibility(View.VISIBLE);
      String duration = AlbusAudioPlayer.getDurationFromAudioFile(mContext, path);
      mTvVoiceDuration.setText(duration);
      mIbVoicePlay.setImageResource(R.drawable.ic_play_dark);
      mVoiceSeekbar.setProgress(0);
    }
  }

  /**
   * Four states follow in order: at most 0 shows the download button and stream label, exactly 1
   * shows an indeterminate "0%", 2 to 100 shows a determinate percent, and anything else,
   * including isDownLoadInProgress being false, shows the playback controls.
   */
  public void setVoiceDownloadProgress(boolean isDownLoadInProgress, int downloadProgress, String filePath)
  {
    // This is stored before branching, so even the finished state leaves the flag that the later
    // click and playback callbacks read.
    mIsDownloadInProgress = isDownLoadInProgress;
    if (isDownLoadInProgress && (downloadProgress <= 0))
    {
      Log.d(TAG, "download progress:" + 0);
      mVoiceSeekbar.setVisibility(View.GONE);
      mIbVoicePlay.setVisibility(View.VISIBLE);
      mVoiceProgressBar.setVisibility(View.GONE);
      mTvVoiceStream.setVisibility(View.VISIBLE);
      mIbVoiceDlBtn.setVisibility(View.VISIBLE);
      mIbVoiceCancel.setVisibility(View.GONE);
      mTvVoiceDuration.setVisibility(View.GONE);
      mIbVoicePlay.setImageResource(R.drawable.ic_play_dark);
    }
    else if ((isDownLoadInProgress) && (downloadProgress == 1))
    {
      Log.d(TAG, "download progress:" + 1);
      mVoiceSeekbar.setVisibility(View.GONE);
      mIbVoicePlay.setVisibility(View.GONE);
      mVoiceProgressBar.setVisibility(View.VISIBLE);
      mVoiceProgressBar.setIndeterminate(true);
      mTvVoiceStream.setVisibility(View.GONE);
      mIbVoiceDlBtn.setVisibility(View.GONE);
      mIbVoiceCancel.setVisibility(View.VISIBLE);
      mTvVoiceDuration.setVisibility(View.VISIBLE);
      mTvVoiceDuration.setText("0%");
    }
    else if ((isDownLoadInProgress) && (downloadProgress <= 100 && downloadProgress > 1))
    {
      Log.d(TAG, "download progress:" + "downloading");
      mVoiceSeekbar.setVisibility(View.GONE);
      mIbVoicePlay.setVisibility(View.GONE);
      mVoiceProgressBar.setVisibility(View.VISIBLE);
      mVoiceProgressBar.setIndeterminate(false);
      mVoiceProgressBar.setProgress(downloadProgress);
      mTvVoiceStream.setVisibility(View.GONE);
      mIbVoiceDlBtn.setVisibility(View.GONE);
      mIbVoiceCancel.setVisibility(View.VISIBLE);
      mTvVoiceDuration.setVisibility(View.VISIBLE);
      mTvVoiceDuration.setText(new StringBuilder().append(downloadProgress).append("%"));
    }
    else
    {
      // The duration comes from the downloaded file at filePath, so it is read only once the
      // download is no longer marked in progress.
      Log.d(TAG, "download done");
      mVoiceSeekbar.setVisibility(View.VISIBLE);
      mIbVoicePlay.setVisibility(View.VISIBLE);
      mVoiceProgressBar.setVisibility(View.GONE);
      mTvVoiceStream.setVisibility(View.GONE);
      mIbVoiceDlBtn.setVisibility(View.GONE);
      mIbVoiceCancel.setVisibility(View.GONE);
      mTvVoiceDuration.setVisibility(View.VISIBLE);
      String duration = AlbusAudioPlayer.getDurationFromAudioFile(mContext, filePath);
      mTvVoiceDuration.setText(duration);
      mIbVoicePlay.setImageResource(R.drawable.ic_play_dark);
      mVoiceSeekbar.setProgress(0);
    }
  }

  /**
   * Called for each playback update; the seek bar tracks currentPosition and the label counts down
   * the time left.
   */
  public void onVoicePlayed(AlbusAudioPlayer albusAudioPlayer, final int finalPosition, final int currentPosition)
  {
    albusAudioPlayer.getDurationHandler().post(new Runnable()
    {
      @Override
      public void run()
      {
        mVoiceSeekbar.setProgress(currentPosition);
        // Time left is the total minus the position: a total of 30000 ms at position 12000 gives
        // 18000 ms for milliSecondsToTimer.
        long timeRemaining = finalPosition - currentPosition;
        mTvVoiceDuration.setText(AlbusUtils.milliSecondsToTimer(timeRemaining));
        // While the download flag is set, playback replaces the stream or progress views with the
        // seek bar and duration.
        if (mIsDownloadInProgress)
        {
          mTvVoiceStream.setVisibility(GONE);
          mTvVoiceDuration.setVisibility(VISIBLE);
          mVoiceProgressBar.setVisibility(GONE);
          mVoiceSeekbar.setVisibility(VISIBLE);
          mIbVoiceDlBtn.setVisibility(GONE);
        }
      }
    });
  }

  /**
   * Runs when audio is ready: the play icon becomes stop and the seek bar's maximum becomes the
   * total length, which onVoicePlayed's positions are measured against.
   */
  public void onVoicePrepared(AlbusAudioPlayer albusAudioPlayer, final int finalPosition)
  {
    albusAudioPlayer.getDurationHandler().post(new Runnable()
    {
      @Override
      public void run()
      {
        mIbVoicePlay.setImageResource(R.drawable.ic_stop_dark);
        mVoiceSeekbar.setMax(finalPosition);
        // While the download flag is set, an indeterminate spinner shows in place of the duration
        // and seek bar until onVoicePlayed brings them back.
        if (mIsDownloadInProgress)
        {
          mTvVoiceDuration.setVisibility(GONE);
          mTvVoiceStream.setVisibility(GONE);
          mVoiceProgressBar.setVisibility(VISIBLE);
          mVoiceProgressBar.setIndeterminate(true);
          mVoiceSeekbar.setVisibility(GONE);
          mIbVoiceDlBtn.setVisibility(GONE);
        }
      }
    });
  }
}

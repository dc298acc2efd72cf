/*
 * Compound view that plays one audio file with a play/pause button, a seek bar and a duration
 * label. setPlayer builds the MediaPlayer and sizes the seek bar in milliseconds. The button
 * starts or pauses playback, and while playing, updatePosition reposts itself on a Handler to move
 * the bar. setPlayer must run before either control is touched, since both listeners read mMedia;
 * stopPlayer cancels the polling and releases the player.
 */
package com.dornebex.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbenex.paytrenmessenger.R;

import java.io.File;

public class MusicPlayerView extends LinearLayout {

	private MediaPlayer mMedia;
	private LinearLayout mView;
	private ImageButton mIbPlay;
	private SeekBar mSeekBar;
	private TextView mTvDuration;
	private Context mContext;

	private final Handler handler = new Handler();
	private final Runnable updatePositionRunnable = new Runnable() {
		public void run() {
			updatePosition();
		}
	};

	public MusicPlayerView(Context context) {
		super(context);
	}

	public MusicPlayerView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
		mView = (LinearLayout) li.inflate(R.layout.music_player_view, this);
		mIbPlay = (ImageButton) mView.findViewById(R.id.ib_play);
		mSeekBar = (SeekBar) mView.findViewById(R.id.sb_playback);
		mTvDuration = (TextView) mView.findViewById(R.id.tv_duration);

		mIbPlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// CASE 1 : PAUSE

				if (mMedia.isPlaying()) {
					mIbPlay.setImageResource(R.drawable.ic_play_light);
					mMedia.pause();
					handler.removeCallbacks(updatePositionRunnable);
					// CASE 2 : PLAY

				} else {
					mIbPlay.setImageResource(R.drawable.ic_pause_stream);
					mMedia.start();
					updatePosition();
				}
			}
		});

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Set only between touch start and touch stop, so the setProgress calls from
			// updatePosition never cause a seek.
			boolean userTouch;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				userTouch = false;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				userTouch = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// seek only while playing and while the user drags the bar
				if (mMedia.isPlaying() && userTouch) {
					// Progress and the seek bar's max are both in milliseconds, so progress maps
					// straight to a playback position.
					mMedia.seekTo(progress);
				}
			}
		});

	}

	public void setPlayer(String path) {
		mMedia = MediaPlayer.create(mContext, Uri.fromFile(new File(path)));
		mSeekBar.setMax(mMedia.getDuration());
		mMedia.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// Rewinds to the start and shows the play icon, so the next click restarts
				// playback from the beginning.
				mMedia.seekTo(0);
				mIbPlay.setImageResource(R.drawable.ic_play_light);
			}
		});
	}

	public void stopPlayer() {
		// Cancelled before release so that a queued update never reads the position of a released
		// player.
		handler.removeCallbacks(updatePositionRunnable);
		if (mMedia != null) {
			if (mMedia.isPlaying()) {
				mMedia.stop();
			}
			mMedia.release();
		}
	}

	private void updatePosition() {
		// Removing first keeps at most one update queued, even when play is pressed while polling
		// is already running; the bar then moves every 2000 ms.
		handler.removeCallbacks(updatePositionRunnable);
		mSeekBar.setProgress(mMedia.getCurrentPosition());
		handler.postDelayed(updatePositionRunnable, 2000);
	}

}

package com.dornebex.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import com.bradera.service.CatfishService;
import com.bradera.util.Log;

import java.io.File;

/**
 * Plays one voice message, either from a local file or streamed by link. The listener must be set
 * before Play, Pause or Stop, because all three call it without a null check.
 */
public class AlbusAudioPlayer {

	private static final String TAG = AlbusAudioPlayer.class.getSimpleName();
	
	public static final String STREAM_USER = "user=DLFIZZAPP";
	public static final String STREAM_FL = "fl=";
	
	private volatile MediaPlayer mMediaPlayer = null;
	private boolean mIsPlay = false;
	private String mDataSource = null;
	private String mSlink = null;
	
	private long mLastSeqPlayed = 0;
	
	private onAudioStateChange mAudioStateChange;
	
	private Handler mDurationHandler = null;
	
	public AlbusAudioPlayer() {
		super();
		
		mDurationHandler = new Handler();
	}
	
	/**
	 * аудио остановлено
	 */
	public void Stop() {
		int currentPlayPosition = 0;
		int duration = 0;
		if (mMediaPlayer != null) {
			// The player is stopped only while it is playing. Otherwise zeros are reported. The
			// worker thread releases it once the field is cleared.
			if(mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
				duration = mMediaPlayer.getDuration();
				currentPlayPosition = mMediaPlayer.getCurrentPosition();
				
			}
			mMediaPlayer = null;
		}
		
		setPlaying(false);
		// This is called even when nothing was playing.
		mAudioStateChange.onAudioStoped(duration, currentPlayPosition);
	}
	
	/**
	 * аудио на паузе
	 */
	public void Pause() {
		int currentPlayPosition = 0;
		if (mMediaPlayer != null) {
			if(mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				currentPlayPosition = mMediaPlayer.getCurrentPosition();
			}
		}
		
		setPlaying(false);
		mAudioStateChange.onAudioPaused(currentPlayPosition);
	}
	
	/**
	 * Запустить воспроизведение в отдельном потоке и сообщать о его ходе каждые 300 мс
	 */
	public void Play() {
		// Fires on the caller's thread before loading, so the UI can show a pending state. The
		// real duration follows from the worker thread.
		mAudioStateChange.onAudioPrepared(0);
		// A newer Play or a Stop replaces or clears mMediaPlayer, and the worker that owns the old
		// player then ends and releases it.
		final MediaPlayer player = new MediaPlayer();
		synchronized (this) {
			mMediaPlayer = player;
		}
		// prepare() blocks, including on network streams, so it runs here. Every callback from
		// this thread arrives off the main thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					player.setDataSource(getAudioSource());
					player.prepare();
					if (mMediaPlayer != player) {
						return;
					}
					
					mAudioStateChange.onAudioPrepared(player.getDuration());
					
					player.start();
					
					setPlaying(true);
					
					// Polls every 300 ms until playback ends or Pause or Stop halts the player.
					while(mMediaPlayer == player && player.isPlaying()){
						synchronized(this){
							int duration = 0;
							int currentPlayPosition = 0;
							
							try { 
								if (mMediaPlayer == player) {
									duration = player.getDuration();
									currentPlayPosition = player.getCurrentPosition();
								}
								mAudioStateChange.onAudioPlaying(duration, currentPlayPosition);
								// Used only as a 300 ms sleep. Nothing shown notifies this
								// monitor.
								wait(300);
							} catch (InterruptedException e) {
								break;
							}
						}
					}
				
					try {
						if (mMediaPlayer == player) {
							player.stop();
							// Reported only if neither Stop nor a newer Play has cleared or
							// replaced the player.
							mAudioStateChange.onAudioFinished(player.getDuration());
						}
						setPlaying(false);
					} catch (Exception e) {
						Log.e(TAG, "mMediaPlayer Stop Error:"+e.toString());
					}
				}catch (Exception e) {
					Log.e(TAG, "mMediaPlayer Error:"+e.toString());
				} finally {
					// Runs on every path, including a failed setDataSource or prepare, so the
					// native player is always freed.
					synchronized (AlbusAudioPlayer.this) {
						if (mMediaPlayer == player) {
							mMediaPlayer = null;
						}
					}
					player.release();
					setPlaying(false);
				}
			}
		}).start();
		
	}

	/**
	 * Получить источник воспроизведения. Сначала проверяется наличие файла по пути, потом fizzlink 
	 * @return
	 */
	private String getAudioSource() {
		// With no source at all, "" is returned and setDataSource fails in the worker, where it is
		// only logged.
		String source = "";
		if (mDataSource == null && mSlink == null) {
			
		} else {
			if (mDataSource != null) {
				File f = new File(mDataSource);
				// A cached file takes precedence over streaming.
				if (f.isFile() && f.exists()) {
					Log.d(TAG, "Source is exists="+mDataSource);
					return mDataSource;
				}
			}
			if (mSlink != null) {
				String STREAM_URL = "http://" + CatfishService.getStreamingServer() + "/dlfizzlink?";
				source = STREAM_URL + STREAM_USER + "&" + STREAM_FL + mSlink;
				Log.d(TAG, "Play streaming: " + source);
			} else {
				Log.d(TAG, "No one of source is exists");
				source = "";
			}
		}
		return source;
	}
	
	/**
	 * Установить путь к кешу файлу
	 * @param source
	 */
	public void setDataSouce(String source) {
		mDataSource = source;
	}
	
	/**
	 * Установить fizzlink
	 * @param slink
	 */
	public void setFizzlink(String slink) {
		mSlink = slink;
	}
	
	/**
	 * Установить состояние воспроизведения true = play | Pause/ Stop = false
	 * @param play
	 */
	public void setPlaying(boolean play) {
		mIsPlay = play;
	}
	
	/**
	 * Получить состояние проигрывателя true=Play false= Stop, pause
	 * @return
	 */
	public boolean getPlaying() {
		return mIsPlay;
	}
	
	/**
	 * Установить ID -seqID последнего проигранного аудио файла
	 * @param seqID
	 */
	public void setLastPlayedID(long seqID) {
		mLastSeqPlayed = seqID;
	}
	
	/**
	 * Получить ID последнего проигранного аудио файла, 0 по умолчанию
	 * @return
	 */
	public long getLastPlayedID() {
		return mLastSeqPlayed;
	}
	
	/**
	 * Обработчик для текущего положения воспроизведения в реальном времени
	 * @return
	 */
	public Handler getDurationHandler() {
		return mDurationHandler;
	}
	
	/**
	 * Установить слушателя состояния аудио файла: prepared|playing|paused|stopped|finished
	 * @param listener
	 */
	public void setOnAudioStateChange(onAudioStateChange listener) {
		mAudioStateChange = listener;
	}
	/**
	 * Слушатель состояния плеера
	 */
	public interface onAudioStateChange {
		public void onAudioPrepared(int duration);
		public void onAudioPlaying(int duration, int currentPos);
		public void onAudioPaused(int currentPlayPos);
		public void onAudioStoped(int duration, int currentPlayPos);
		public void onAudioFinished(int duration);
	}
	
	/**
	 * Получить длительность аудио файла
	 * @param context
	 * @param filePath
	 * @return
	 */
	public static String getDurationFromAudioFile(Context context,String filePath) {
		// Returned unchanged if create fails or returns null, since the resulting exception is
		// caught.
		String duration = "00:00";
		try {
			MediaPlayer voice = MediaPlayer.create(context, Uri.parse(filePath));
			int d = voice.getDuration();
			voice.release();
			Log.d(TAG, "time duration ="+AlbusUtils.milliSecondsToTimer(d));
			
			duration = AlbusUtils.milliSecondsToTimer(d);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return duration;
	}

}

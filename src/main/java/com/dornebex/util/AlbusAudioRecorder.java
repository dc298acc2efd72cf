/*
 * Records microphone audio into an AMR-NB 3GPP file and reports the peak amplitude every 100 ms to
 * an optional listener. The constructor fixes the output path from the chat type and a timestamp,
 * and drops a .nomedia marker into that folder. start configures and starts the single
 * MediaRecorder and then begins the amplitude loop on a Handler. stop ends the loop first and then
 * stops and releases the recorder, so each instance records only once. updateVoiceLevelView turns
 * an amplitude into one of seven level images.
 */
package com.dornebex.util;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;

import com.bradera.media.StorageDir;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Запись голосовых сообщений
 *
 */
public class AlbusAudioRecorder {
	protected static final String TAG = "AlbusAudioRecorder";
	
	/**
	 * A released MediaRecorder cannot be reused, so after stop this object cannot start again.
	 */
	final MediaRecorder recorder = new MediaRecorder();

	public static final String mCacheParentPath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + "com.obbenex.paytrenmessenger" + "/voice/";
	
	private OnAlbusAudioRecorderAction mOnAlbusAudioRecorderAction = null;
	
	private String mPath;
	private Handler mTimerHandler = null;
	
	public AlbusAudioRecorder(String userID, int ChatType) {
		String sampleDir;
		// 0 - личный чат, 1 - групповой чат, иначе кеш
		if (ChatType == 0)
			sampleDir = StorageDir.getPrivateChatDir(StorageDir.MEDIA_TYPE_VOICE);
		else if (ChatType == 1)
			sampleDir = StorageDir.getGroupChatDir(StorageDir.MEDIA_TYPE_VOICE);
		else 
			sampleDir = mCacheParentPath;
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");		
		// The timestamp has one-second resolution, so two recorders created in the same second for
		// the same folder get the same path.
		mPath = sampleDir + "rec."+sdf.format(new Date())+".amr";
		File noMediaFile = new File(sampleDir, ".nomedia");

		// The marker is created only when sampleDir already exists; otherwise the IOException is
		// printed and construction goes on.
		if(!noMediaFile.exists()){
	        try {
	        	noMediaFile.createNewFile();
	        } catch (IOException e) {
	        	e.printStackTrace();
	        }
		}
		
		// Handler() binds to the looper of the constructing thread, so the amplitude callbacks run
		// on that thread.
		mTimerHandler = new Handler();
	}

	/**
	 * Путь файла
	 * @return
	 */
	public String getAudioPath() {
		return mPath.toString();
	}

	/**
	 * Начать запись
	 * @throws IOException
	 */
	public void start() throws IOException {
		
	    String state = android.os.Environment.getExternalStorageState();
	    // Recording is refused unless external storage is mounted read-write.
	    if(!state.equals(android.os.Environment.MEDIA_MOUNTED))  {
	        throw new IOException("SD Card is not mounted.  It is " + state + ".");
	    }

	    // make sure the directory we plan to store the recording in exists
	    File directory = new File(mPath).getParentFile();
	    if (!directory.exists() && !directory.mkdirs()) {
	        throw new IOException("Path to file could not be created.");
	    }
	    // MediaRecorder needs source, then output format, then encoder, then output file before
	    // prepare; another order throws IllegalStateException.
	    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	    recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
	    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	    recorder.setOutputFile(mPath);
	    // When this limit is reached the recorder stops writing by itself and onInfo receives
	    // MAX_FILESIZE_REACHED.
	    recorder.setMaxFileSize(150000); //byte
	    recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
			
			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				Log.d(TAG, " --- onInfo --- = "+what);
				// Only the size-limit notice reaches the listener; other info codes are just
				// logged.
				if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {	
					if(mOnAlbusAudioRecorderAction!=null){
						mOnAlbusAudioRecorderAction.onFileSizeLimitAction();
					}
					Log.d(TAG, " --- onInfo MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED --- ");
				}
			}
		});
	    recorder.prepare();
	    try {
	        recorder.start();
	        // The amplitude loop starts only after a successful start; any start failure is
	        // rethrown as IOException.
	        tickTimer();
	    } catch (Exception e) {
	        throw new IOException("Start failed.");
	    }
	}
	
	/**
	 * The runnable reposts itself through tickTimer, so it runs every 100 ms until stop clears the
	 * queue. getMaxAmplitude returns the peak since its previous call.
	 */
	private final Runnable mUmplitudeUpdate = new Runnable() {
		public void run() {
			if (mOnAlbusAudioRecorderAction != null) {
				mOnAlbusAudioRecorderAction.onAmplitudeUpdate(recorder.getMaxAmplitude());
			}
			tickTimer();
		}
	};
	
	private void tickTimer() {
		mTimerHandler.postDelayed(mUmplitudeUpdate, 100);
	}

	/**
	 * Остановить запись
	 * @throws IOException
	 */
	public void stop() throws IOException {
		// The queue is cleared first so that the runnable never queries a released recorder.
		mTimerHandler.removeCallbacksAndMessages(null);
		try {
			recorder.stop();
		} finally {
			// release sits in finally, so the recorder is freed even when stop throws, for example
			// when stop is called right after start with no audio captured.
			recorder.release();
		}
	}
	/**Интерфейс действий в необходимые моменты**/
	public interface OnAlbusAudioRecorderAction {
		public void onAmplitudeUpdate(int amplitude);
		public void onFileSizeLimitAction();
	}
	
	public void setOnAlbusAudioRecorderAction(OnAlbusAudioRecorderAction action){
		mOnAlbusAudioRecorderAction = action;
	}
	
	
	public void updateVoiceLevelView(View view, int amplitude)
	{
		// A zero amplitude leaves both the image and the chronometer unchanged.
		if (amplitude != 0)
		{
			ImageView voice=(ImageView)view.findViewById(R.id.iv_attach_voice_bottom_bar);
			
			 Chronometer stopWatch=(Chronometer)view.findViewById(R.id.chronometer1);  			
 			
			 stopWatch.start();
			
			// The first threshold exceeded picks the image. For example, 15000 is not above 17000
			// but is above 14000, so it shows df_voicegraph_4; values up to 3000 show
			// df_voicegraph_0.
			if (amplitude>20000) 
				 voice.setImageResource(R.drawable.df_voicegraph_6);
			else
			 if (amplitude>17000) 
				 voice.setImageResource(R.drawable.df_voicegraph_5);
			else
			 if (amplitude>14000)
				 voice.setImageResource(R.drawable.df_voicegraph_4);
			else
			 if (amplitude>11000)
				 voice.setImageResource(R.drawable.df_voicegraph_3);
			else
			 if (amplitude>8000) 
				 voice.setImageResource(R.drawable.df_voicegraph_2);
			else
			 if (amplitude>3000)
				 voice.setImageResource(R.drawable.df_voicegraph_1);
			else 
				 voice.setImageResource(R.drawable.df_voicegraph_0);
			
		}
	}
}

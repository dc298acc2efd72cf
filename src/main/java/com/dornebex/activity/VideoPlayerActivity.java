/*
 * Plays one local video whose path arrives in the launching intent's extras, showing a thumbnail
 * and overlay controls around a VideoView. onCreate fills fields through initState and then wires
 * views and click handlers in initView. onResume calls play when a path is set and nothing is
 * playing, and play attaches a custom media controller and starts at the saved position once the
 * player is prepared. Share and download end the activity with a result code plus the idsequence
 * and fizzlink extras, so the caller acts on them. Full-screen state in mIsFullScreen and the
 * saved video size is shared by setFullScreen, minScreen, the controller and back handling, and
 * playback errors or completion close the activity.
 */
package com.dornebex.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornebex.media.ThumbnailLoader;
import com.dornebex.media.videoplayer.MediaController;
import com.dornebex.media.videoplayer.VideoView;
import com.dornebex.util.AlbusModelObject;
import com.bradera.media.StorageDir;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;

/**
 * This class handles the View for Video Player. It plays a local file, falling back to the
 * chat storage directories when the given path does not exist.
 */
public class VideoPlayerActivity extends ActionBarActivity {
	
	public static final String TAG = "VideoPlayerActivity";
	
	private FrameLayout frInfo,frComment;
	private String mFilename = null;
	private String mFlpath = null;
	private String mFizzlink = null;
	private String mSender = null;
	private String mRoom = null;
	private String mDesc = null;
	private RelativeLayout rlRoot,rlVideo,rlTopbar,rlThumbnail;
	private ProgressBar pbLoading;
	private ImageView mIvThumbnail = null;
	private LinearLayout llResume, llPause,llZoomExit,llZoom, llPlaying,llPlay,llDownload,llFooter;
	private ImageButton mIbHome = null;
    private ImageButton mIbShare = null;
    private ImageButton mIbMenu = null;
	private VideoView videoview;
	/**
	 * Position read from the video view in onPause and handed to seekTo once the player is
	 * prepared, so 0 starts from the beginning. It is also what onSaveInstanceState stores under
	 * seekpos.
	 */
	private int mCurrentPos = 0;
	/**
	 * True between setFullScreen and minScreen; the controller's show reads it to pick which zoom
	 * button to display, and onPrepared reapplies the matching orientation.
	 */
	private boolean mIsFullScreen = false;
	/**
	 * When true, initView hides the download button; it is only set from a bundle.
	 */
	private boolean mIsFromFile = false;
	/**
	 * Layout width and height of the video area saved by setFullScreen before stretching it, so
	 * minScreen can put them back; both stay 0 until setFullScreen has run.
	 */
	private int mWidthVideo = 0;
	private int mHeightVideo = 0;
	private long mID = 0L;
	private TextView mTvSender = null;
	private TextView mTvDesc = null;
	private TextView mTvRoom = null;
    private LocalThumbnailLoader mLocalThumbLoader;
    private ByteArrayOutputStream mOutputStream = new ByteArrayOutputStream(16384);
    private String mThumbPath = null;
    private Drawable mDrawable = null;
    
	
    /**
     * Thumbnail loader that keeps a weak reference to the last loaded bitmap.
     */
	private static class LocalThumbnailLoader extends ThumbnailLoader {
		/**
		 * Holds only the most recently cached bitmap; once the garbage collector reclaims it, get
		 * returns null and the lookup below reports a miss.
		 */
		private WeakReference<Bitmap> mLocalCache = null;
        public LocalThumbnailLoader(Context context, int loadingResId) {
            super(context, loadingResId);
        }
        
        /**
         * Stores in the base cache first, then remembers the same bitmap here and turns off
         * fade-in refresh.
         */
        @Override
        protected void putBitmapInLocalCache(Object data, Bitmap bitmap) {
            super.putBitmapInLocalCache(data, bitmap);
        	mLocalCache = new WeakReference<Bitmap>(bitmap);
        	this.setFadeInRefresh(false);
        }

        /**
         * The key is String.valueOf(data), so null data is looked up as "null". If the base loader
         * reports it absent, the weak reference is dropped and null returned; otherwise the
         * referenced bitmap comes back, which is null if never set or already collected.
         */
        @Override
        protected Bitmap getBitmapFromLocalCache(Object data) {
        	Bitmap bitmap = null;
        	if (!isInLocalCache(String.valueOf(data))) {
        		this.clearLocalCache();
        	} else {
        		if (mLocalCache != null) {
        			bitmap = mLocalCache.get();
        		}
        	}
        	return bitmap;
        }
        
        public void clearLocalCache() {
        	mLocalCache = null;
        }
    }
    
    
	/**
	 * Order matters: the layout is set before initView looks up views, the loader exists before
	 * initView loads the thumbnail, and initState runs first so room, sender and mIsFromFile are
	 * known when the views are filled. Intent extras use the same keys as the saved-state bundle.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    
		setContentView(R.layout.video_player_fullscreen);
		
		if (Utils.hasLollipop()) {
	    	//Colors the task entry in the recents screen.
			@SuppressWarnings("deprecation")
			ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(null, null, getResources().getColor(R.color.red));
			this.setTaskDescription(td);
		}
		
		// setStatusBarColor needs API 21, and it only takes effect when the window draws system
		// bar backgrounds, hence the flag first.
		if (Utils.hasLollipop()) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(this.getResources().getColor(com.bradera.R.color.black));
		}
	    
	    mLocalThumbLoader = new LocalThumbnailLoader(this, R.drawable.df_img_holder);
	    
		Bundle b = getIntent().getExtras();
		this.initState(b);
		this.initView();
	}
	
	/**
	 * Runs after onCreate and before onResume, so the saved values, seek position included,
	 * replace those taken from the intent before onResume calls play. The room and sender labels
	 * set in initView are not refreshed here.
	 */
	@Override
	protected void onRestoreInstanceState (Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		this.initState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    if (outState != null) {
		    outState.putLong("idsequence", mID);
		    outState.putString("fizzlink", mFizzlink);
		    outState.putString("flpath", mFlpath);
		    outState.putString("thumbpath", mThumbPath);
		    outState.putInt("seekpos", mCurrentPos);
		    outState.putBoolean("isfullscreen", mIsFullScreen);
		    outState.putString("sender", mSender);
		    outState.putString("room", mRoom);
		    outState.putString("desc", mDesc);
		    outState.putBoolean("isfromfile", mIsFromFile);
	    }
	}
	
	@Override
    public void onPause() {
        super.onPause();
        mCurrentPos = videoview.getCurrentPosition();
    }
	
	/**
	 * With a bundle each key is copied, and a missing key reads as 0, false or null. With no
	 * bundle every field except mID is reset, so nothing will play because mFlpath stays null.
	 */
	private void initState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mID = savedInstanceState.getLong("idsequence");
			mFizzlink = savedInstanceState.getString("fizzlink");
			mFlpath = savedInstanceState.getString("flpath");
			mThumbPath = savedInstanceState.getString("thumbpath");
			mCurrentPos = savedInstanceState.getInt("seekpos");
			mIsFullScreen = savedInstanceState.getBoolean("isfullscreen");
			mSender = savedInstanceState.getString("sender");
			mRoom = savedInstanceState.getString("room");
			mDesc = savedInstanceState.getString("desc");
			mIsFromFile = savedInstanceState.getBoolean("isfromfile");
		} else {
			mCurrentPos = 0;
			mFizzlink = null;
			mFlpath = null;
			mThumbPath = null;
			mIsFullScreen = false;
			mSender = null;
			mRoom = null;
			mDesc = null;
			mIsFromFile = false;
		}
		getIntent();
	}
	
	/**
	 * Views must be looked up here before any listener or lifecycle method touches them.
	 */
	private void initView() {
		rlRoot = (RelativeLayout)findViewById(R.id.rl_root);
		llResume = (LinearLayout)findViewById(R.id.ll_resume);
		llPause = (LinearLayout)findViewById(R.id.ll_pause);
		llPlaying = (LinearLayout)findViewById(R.id.ll_playing);
		mIbHome = (ImageButton) findViewById(R.id.ib_upnav);
		mIbMenu = (ImageButton) findViewById(R.id.ib_menu);
		mIbShare = (ImageButton) findViewById(R.id.ib_share);
		llPlay = (LinearLayout) findViewById(R.id.ll_play);
		pbLoading = (ProgressBar) findViewById(R.id.pb_loading);
		rlVideo = (RelativeLayout) findViewById(R.id.rl_video);
		rlTopbar = (RelativeLayout) findViewById(R.id.rl_topbar);
		rlThumbnail = (RelativeLayout) findViewById(R.id.rl_thumbnail);
		llZoom = (LinearLayout) findViewById(R.id.ll_zoom);
		llDownload = (LinearLayout) findViewById(R.id.ll_download);
		llFooter = (LinearLayout) findViewById(R.id.ll_footer_info);
		videoview = (VideoView)findViewById(R.id.vv_fizzlink);
		if (mIsFromFile) {
			llDownload.setVisibility(View.GONE);
		}
		mTvRoom = (TextView)findViewById(R.id.tv_room);
		mTvSender = (TextView)findViewById(R.id.tv_sender);
		mTvRoom.setText(mRoom);
		mTvSender.setText(mSender);
		mIbShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("idsequence", mID);
                intent.putExtra("fizzlink", mFizzlink);
                // VIDEO_ACTION_SHARE tells the caller to share, and VIDEO_ACTION_DOWNLOAD below tells it
                // to download. Both carry the same idsequence and fizzlink extras.
                setResult(AlbusModelObject.VIDEO_ACTION_SHARE, intent);
                VideoPlayerActivity.this.finish();
            }
        });
		
	    mIvThumbnail = (ImageView)findViewById(R.id.iv_thumb_holder);
		if (mThumbPath == null) {
			mLocalThumbLoader.loadImage(null, mIvThumbnail);
		} else {
	    	String uristring = "file://" + mThumbPath;
	        Uri uri = Uri.parse(uristring);
	        mLocalThumbLoader.loadImage(uri, mIvThumbnail);
		}
		
		// Carries the same extras as share; only the result code differs, so the caller tells the
		// two actions apart by it.
		llDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("idsequence", mID);
                intent.putExtra("fizzlink", mFizzlink);
                setResult(AlbusModelObject.VIDEO_ACTION_DOWNLOAD, intent);
                VideoPlayerActivity.this.finish();
			}
		});
		
		llZoom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setFullScreen();
			}
		});
		
		llZoomExit = (LinearLayout)findViewById(R.id.ll_zoom_exit);
		llZoomExit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				minScreen();
			}
		});
		
		mIbHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				VideoPlayerActivity.this.finish();
			}
		});
		
		mIbMenu.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
			}
		});
		
		// Swaps the thumbnail for the video area and shows the progress bar; the prepared listener
		// set in play hides the bar again.
		llPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llPlay.setVisibility(View.VISIBLE);
				pbLoading.setVisibility(View.VISIBLE);
				rlThumbnail.setVisibility(View.GONE);
				rlVideo.setVisibility(View.VISIBLE);
				play();
			}
		});
		
		// Pause and resume swap visibility on each click, so only one of the two buttons shows at
		// a time.
		llPause.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				llPause.setVisibility(View.GONE);
				videoview.pause();
				llResume.setVisibility(View.VISIBLE);
			}
		});
		
		llResume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llResume.setVisibility(View.GONE);
				videoview.start();
				llPause.setVisibility(View.VISIBLE);
			}
		});
	}
	
	
	@Override
	public void onStart() {
	    super.onStart();
	}
	
	/**
	 * Starts playback automatically on first launch and when returning to the activity, but only
	 * if a path is known and the view is not already playing; without a path the thumbnail stays
	 * and nothing plays.
	 */
	@Override
	public void onResume() {
	    super.onResume();
	    if (mFlpath != null && videoview.isPlaying() == false) {
			Log.d(TAG, "Play...: flpath: " + mFlpath);
			llPlay.setVisibility(View.VISIBLE);
			pbLoading.setVisibility(View.VISIBLE);
			rlThumbnail.setVisibility(View.GONE);
			rlVideo.setVisibility(View.VISIBLE);
			play();
	    }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}
	
	/**
	 * Keeps the activity's own overlays (top bar, footer, playing controls and zoom buttons) in
	 * step with the controller being shown or hidden.
	 */
	private class BraderaMediaController extends MediaController {

		public BraderaMediaController(Context context) {
			super(context);
		}

		@Override
		public void show() {
			super.show();
			llPlaying.setVisibility(View.VISIBLE);
			rlTopbar.setVisibility(View.VISIBLE);
			llFooter.setVisibility(View.VISIBLE);
			// Exactly one zoom button is shown: exit in full screen, enter otherwise.
			if (mIsFullScreen) {
				llZoomExit.setVisibility(View.VISIBLE);
				llZoom.setVisibility(View.GONE);
			} else {
				llZoomExit.setVisibility(View.GONE);
				llZoom.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Hides both zoom buttons regardless of mode, so show must run to bring the right one
		 * back.
		 */
		@Override
		public void hide() {
			super.hide();
			rlTopbar.setVisibility(View.GONE);
			llZoomExit.setVisibility(View.GONE);
			llZoom.setVisibility(View.GONE);
			llPlaying.setVisibility(View.GONE);
			llFooter.setVisibility(View.GONE);
		}
		
		
	}
	
	/**
	 * Builds a fresh controller on every call. A null path closes the activity at once; a path
	 * that does not exist is replaced by the same file name in a chat storage directory before the
	 * URI is set.
	 */
	private void play() {
		try {
			BraderaMediaController mediacontroller = new BraderaMediaController(this);
			mediacontroller.setAnchorView(videoview);
			String videoURL = null;
			if (mFlpath != null) {
				videoURL = mFlpath;
			}
			Log.d(TAG, "Play Video URL: " + videoURL);
			if (videoURL == null) {
				finish();
				return;
			}
			File fileCheck = new File(videoURL);
			if (!fileCheck.exists()) {
				Log.d(TAG, "Play Video URL: NOT EXISTS: " + videoURL);
				//Look for the file in the private or group chat storage directory instead.
				String fileName = fileCheck.getName();
				int type = Utils.getFileTypeFromPath(fileName);
				// Room names of 21 characters or fewer select the private chat directory, longer
				// ones the group directory. For example, a missing clip.mp4 whose type is 6 in a
				// 30-character room resolves to getGroupChatDir(MEDIA_TYPE_VIDEO) plus clip.mp4;
				// type 2 uses the audio directory, and any other type keeps the original path.
				if (mRoom.length() <= 21) {
					if (type == 6) {
						videoURL = StorageDir.getPrivateChatDir(StorageDir.MEDIA_TYPE_VIDEO) + fileName;
					} else if (type == 2) {
						videoURL = StorageDir.getPrivateChatDir(StorageDir.MEDIA_TYPE_AUDIO) + fileName;
					}
				} else {
					if (type == 6) {
						videoURL = StorageDir.getGroupChatDir(StorageDir.MEDIA_TYPE_VIDEO) + fileName;
					} else if (type == 2) {
						videoURL = StorageDir.getGroupChatDir(StorageDir.MEDIA_TYPE_AUDIO) + fileName;
					}
				}
			}
			Uri video = Uri.parse(videoURL);
			videoview.setMediaController(mediacontroller);
			videoview.setVideoURI(video);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}
		videoview.requestFocus();
		// Seeking before start makes resumed or restored playback continue from mCurrentPos
		// instead of the beginning.
		videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				setOrientation(mIsFullScreen);
				pbLoading.setVisibility(View.GONE);
				rlTopbar.setVisibility(View.GONE);
				videoview.seekTo(mCurrentPos);
				videoview.start();
			}
		});
		// Returning true marks the error as handled; the activity closes without calling
		// setResult, so the caller receives no share or download action.
		videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mp.stop();
				VideoPlayerActivity.this.finish();
				return true;
			}
		});
		// Reaching the end closes the player; there is no replay.
		videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.stop();
				VideoPlayerActivity.this.finish();
			}
		});
    }
    
	/**
	 * In the non-full-screen branch the full-screen flag is set and then cleared, so the net
	 * effect is a portrait window without the flag.
	 */
	private void setOrientation(boolean fullscreen) {
		if (fullscreen) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		}
	}
	
	/**
	 * The current layout width and height are saved before being replaced with the display's pixel
	 * size, because minScreen restores from those saved values.
	 */
	private void setFullScreen() {
		mIsFullScreen = true;
		setOrientation(mIsFullScreen);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		RelativeLayout.LayoutParams dp = (RelativeLayout.LayoutParams) rlVideo.getLayoutParams();
		mWidthVideo = dp.width;
		mHeightVideo = dp.height;
		
		dp.width = dm.widthPixels;
		dp.height = dm.heightPixels;
		dp.leftMargin = 0;
		
		rlVideo.setLayoutParams(dp);
		llZoomExit.setVisibility(View.VISIBLE);
		llZoom.setVisibility(View.GONE);
	}
	
	/**
	 * Puts back the size saved by setFullScreen and shows the enter-zoom button again.
	 */
	private void minScreen() {
		mIsFullScreen = false;
		setOrientation(mIsFullScreen);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		RelativeLayout.LayoutParams dp = (RelativeLayout.LayoutParams) rlVideo.getLayoutParams();
		dp.width = mWidthVideo;
		dp.height = mHeightVideo;
		dp.leftMargin = 0;
		
		rlVideo.setLayoutParams(dp);
		llZoomExit.setVisibility(View.GONE);
		llZoom.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * In full screen, back only leaves full screen and hides the zoom button; otherwise it lets
	 * the sensor choose orientation again and closes the activity.
	 */
	@Override
	public void onBackPressed() {
		if (mIsFullScreen) {
			minScreen();
			llZoom.setVisibility(View.GONE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			this.finish ();
		}
	}
	
	
	
}

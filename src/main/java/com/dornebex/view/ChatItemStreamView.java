/*
 * A chat bubble for a video message that switches among three panels: a stream-or-download
 * container, a play-local-file panel, and a download progress panel with a cancel button.
 * setParams prepares it for a video already on disk and shows the play panel, while
 * setParamsStream builds a streaming URL from the streaming server and shows the stream/download
 * choice. Panel clicks either start VideoPlayerActivity for a result, passing the stored path, id,
 * room, sender and description as extras, or call download and cancel methods on the hosting
 * ChatGroupConvActivity. setProgress then drives the progress panel until the download ends. The
 * thumbnail loads from a local file through a loader that keeps a weak reference to its last
 * bitmap.
 */
package com.dornebex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornebex.activity.ChatGroupConvActivity;
import com.dornebex.activity.VideoPlayerActivity;
import com.dornebex.media.ThumbnailLoader;
import com.dornebex.util.AlbusModelObject;
import com.bradera.model.Message;
import com.bradera.service.CatfishService;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

import java.lang.ref.WeakReference;

public class ChatItemStreamView extends RelativeLayout {
	private static final String TAG = "ChatItemVideoPlayerView";
	/**
	 * Query parameters appended to the streaming URL in setParamsStream; GLOBAL_NS is the Android
	 * attribute namespace used to read android:src.
	 */
	public static final String STREAM_USER = "user=DLFIZZAPP"; 
	public static final String STREAM_FL = "fl=";
	public static final String GLOBAL_NS = "http://schemas.android.com/apk/res/android";
	private RelativeLayout rlRoot;
	
	private Button mBtnCancel = null;
	private ImageView mIvThumb = null;
	private ProgressBar mProgressbar = null;
	private LinearLayout mLlPlayFile = null;
	private LinearLayout mLlStream = null;
	private LinearLayout mLlDownload = null;
	private LinearLayout mLlProgress = null;
	private LinearLayout mLlContainer = null;

	private TextView mTvProgress = null;
	private TextView mTvDuration = null;
	/**
	 * Null unless the view was built with an Activity context; the panel setters read resources
	 * from it and the click handlers start activities with it.
	 */
	private Activity mContext = null;
	private Drawable mDrawable = null;
	private String mFileName = null;
	private String mThumbPath = null;
	private String mFizzlink = null;
	private String mFlPath = null;
	private String mRoom = null;
	private String mSender = null;
	private String mDesc = null;
	private LocalThumbnailLoader mLocalThumbLoader;
	private RelativeLayout rlThumbnail;
	private boolean isFromFile = false;
	private int mCurrentPos = 0;
	private long mIdSequence = 0L;
	private Message mMessage = null;
	private LinearLayout mLlSizeDl;
	private TextView mTvSizeDl;
	private DownloadVideo mDlVideo;
	private boolean mIsFullScreen;
	private TextView mTvStream;

	private TextView mTvPlay;
	
	/**
	 * Called when the size-and-download row is tapped; set it through setDownloadVideoListener
	 * before that row can be clicked.
	 */
	public interface DownloadVideo {
		void onDownloadVideo();
	}
	
    /**
     * Inflates nothing and binds no views; every setter here needs the views bound in initView,
     * which only the two attribute constructors run.
     */
    public ChatItemStreamView(Context context) {
	    super(context);
    }

	public ChatItemStreamView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    if (context instanceof Activity)
	    mContext = (Activity) context;
	    
	    // inflate attaches the layout to this view and returns this view as the root, hence the
	    // RelativeLayout cast; initView later points rlRoot at the inner rl_root view instead.
	    LayoutInflater inflater = (LayoutInflater) 
	            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    rlRoot = (RelativeLayout) inflater.inflate(R.layout.item_chat_stream, this);
	    
	    // Reads an integer android:src attribute from the layout tag, falling back to the
	    // df_img_holder drawable, and hands it to the thumbnail loader. attrs must not be null
	    // here.
	    int resid = attrs.getAttributeIntValue(GLOBAL_NS, "src", R.drawable.df_img_holder);
		mLocalThumbLoader = new LocalThumbnailLoader(context, resid);
	    
		initView();
    }

	/**
	 * Same steps as the two-argument constructor.
	 */
	public ChatItemStreamView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    if (context instanceof Activity)
	    mContext = (Activity) context;
	    LayoutInflater inflater = (LayoutInflater) 
	            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    rlRoot = (RelativeLayout) inflater.inflate(R.layout.item_chat_stream, this);

	    int resid = attrs.getAttributeIntValue(GLOBAL_NS, "src", R.drawable.df_img_holder);
		mLocalThumbLoader = new LocalThumbnailLoader(context, resid);
		
	    initView();
    }
	    
    /**
     * For a video already stored locally: flPath is kept as given, and the play-file panel
     * replaces the stream/download choice.
     */
    public void setParams(String flPath, long id, String room, String sender, String desc, boolean isFizzlink) {
    	Log.d(TAG, "filepath: "+flPath);
    	
    	mFlPath = flPath;
	    mIdSequence = id;
	    mRoom = room;
        mSender = sender;
        mDesc = desc;
        Log.d(TAG, "sender : "+sender+" desc : "+mDesc);
        isFromFile = true;
    	setDownloaded(isFizzlink);
    }

    public void setParamsStream(Message message, String flPath, long id, String room, String sender, String desc, boolean isFizzlink) {
    	String STREAM_URL = "http://"+CatfishService.getStreamingServer()+"/dlfizzlink?";
    	mFlPath = STREAM_URL+STREAM_USER+"&"+STREAM_FL+flPath;
	    mMessage = message;
	    mIdSequence = id;
	    mRoom = room;
        mSender = sender;
        mDesc = desc;
        Log.d(TAG, "sender : "+sender+" desc : "+mDesc);
        mFizzlink = flPath;
        Log.d(TAG, "Video URL :"+mFlPath);
    	setUnDownloaded(isFizzlink);
    }

    /***
     * set Progress for downloading video
     * @param progress
     * @param state 
     */
    public void setProgress(int progress, int state) {
    	// States 0 and 1 show the progress panel with the value, e.g. progress 42 sets the bar to
    	// 42 and the label to "42%"; any other state switches to the play-file panel.
    	if (state == 0 || state == 1) {
    		onProgress();
    		mProgressbar.setProgress(progress);
    		mTvProgress.setText(progress+"%");
    	} else
    		setDownloaded(false);
    }

    /**
     * Replaces mFlPath, so later panel clicks send this path as the flpath extra.
     */
    public void setFilePath(String filePath) {
    	mFlPath = filePath;
    }
    
    /**
     * Hides the stream/download and play panels so only the progress panel and the cancel button
     * show.
     */
    private void onProgress() {
    	mLlProgress.setVisibility(View.VISIBLE);
    	mLlContainer.setVisibility(View.GONE);
    	mLlPlayFile.setVisibility(View.GONE);
    	mBtnCancel.setVisibility(View.VISIBLE);
    }
    
    /**
     * Shows only the play-file panel and labels it with the play-video text.
     */
    private void setDownloaded(boolean isFizzlink) {
    	mLlContainer.setVisibility(View.GONE);
    	mLlPlayFile.setVisibility(View.VISIBLE);
    	mLlProgress.setVisibility(View.GONE);
    	mBtnCancel.setVisibility(View.GONE);
    	mTvPlay.setText(mContext.getResources().getString(com.bradera.R.string.play_video_stream));
    }
    
    /**
     * Shows only the stream/download container; the progress panel and cancel button are hidden.
     */
    public void setUnDownloaded(boolean isFizzlink) {
    	mLlContainer.setVisibility(View.VISIBLE);
    	mLlPlayFile.setVisibility(View.GONE);
    	mLlProgress.setVisibility(View.GONE);
    	mBtnCancel.setVisibility(View.GONE);
    	mTvStream.setText(mContext.getResources().getString(com.bradera.R.string.play_stream));
    }
    
	private void initView() {
		rlRoot = (RelativeLayout) findViewById(R.id.rl_root);
		rlThumbnail = (RelativeLayout) findViewById(R.id.rl_thumbnail);
		mIvThumb = (ImageView) findViewById(R.id.iv_thumb_holder);
		mLlProgress = (LinearLayout) findViewById(R.id.ll_progress);
		mProgressbar = (ProgressBar) findViewById(R.id.pb_stream);
		mTvProgress = (TextView) findViewById(R.id.tv_progress);
		mLlContainer = (LinearLayout) findViewById(R.id.ll_container_download);
		mLlStream = (LinearLayout) findViewById(R.id.ll_stream);
		mLlDownload = (LinearLayout) findViewById(R.id.ll_download);
		mLlPlayFile = (LinearLayout) findViewById(R.id.ll_play_file);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mTvDuration = (TextView) findViewById(R.id.tv_duration);
		mLlSizeDl = (LinearLayout) findViewById(R.id.ll_size_n_dl);
		mTvSizeDl = (TextView) findViewById(R.id.tv_size_file_dl);
		mTvStream = (TextView) findViewById(R.id.tv_stream);
		mTvPlay = (TextView) findViewById(R.id.tv_play);
		
		mLlDownload.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Works only inside ChatGroupConvActivity, which performs the download. The
				// progress panel is shown before the request, so without a message set by
				// setParamsStream the panel still switches even though nothing is requested.
				if (mContext instanceof ChatGroupConvActivity) {
					onProgress();
					if (mMessage != null)
						((ChatGroupConvActivity) mContext).downloadFizzlink(mMessage);
					else
						Log.d(TAG, "Failed to download Fizzlink");
				}
			}
		});
		
		mLlStream.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
	            // The stream and play-file clicks send the same extras and request code, differing
	            // only in isfromfile: false here, true for the file panel.
	            Intent intent = new Intent(mContext, VideoPlayerActivity.class);
	            intent.putExtra("fizzlink", mFizzlink);
	            intent.putExtra("flpath", mFlPath);
	            intent.putExtra("seekpos", mCurrentPos);
	            intent.putExtra("thumbpath", mThumbPath);
	            intent.putExtra("idsequence", mIdSequence);
	            intent.putExtra("room", mRoom);
	            intent.putExtra("sender", mSender);
	            intent.putExtra("desc", mDesc);
	            intent.putExtra("isfromfile", false);
	            mContext.startActivityForResult(intent, AlbusModelObject.VIDEO_STREAM);
			}
		});
		
		mLlPlayFile.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
	            Intent intent = new Intent(mContext, VideoPlayerActivity.class);
	            intent.putExtra("fizzlink", mFizzlink);
	            intent.putExtra("flpath", mFlPath);
	            intent.putExtra("seekpos", mCurrentPos);
	            intent.putExtra("thumbpath", mThumbPath);
	            intent.putExtra("idsequence", mIdSequence);
	            intent.putExtra("room", mRoom);
	            intent.putExtra("sender", mSender);
	            intent.putExtra("desc", mDesc);
	            intent.putExtra("isfromfile", true);
	            mContext.startActivityForResult(intent, AlbusModelObject.VIDEO_STREAM);
			}
		});

		mBtnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG,"cancel prepare clicked");
				// Cancels by the sequence id and the raw link given to setParamsStream; outside
				// ChatGroupConvActivity the tap only logs.
				if (mContext instanceof ChatGroupConvActivity) {
					Log.d(TAG,"cancel is clicked");
					((ChatGroupConvActivity) mContext).cancelFizzlink(mIdSequence, mFizzlink);
				}
			}
		});

		mLlSizeDl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Needs a listener set through setDownloadVideoListener.
				mDlVideo.onDownloadVideo();
			}
		});
	}
	
	/***
	 * set thumbnail from sdcard
	 * @param path
	 */
	public void setThumbnail(String path) {
		setThumbnail(path, true);
	}
	
	public void setThumbnail(String path, boolean nowait) {
    	Log.d(TAG,"path of thumbnail : "+path);
    	Uri uri = null;
    	mThumbPath = path;
    	if (mThumbPath == null) {
    		mLocalThumbLoader.loadImage(null, mIvThumb, nowait);
    	} else {
    		String uristring = "file://" + mThumbPath;
    		uri = Uri.parse(uristring);
    		mLocalThumbLoader.loadImage(uri, mIvThumb, nowait);
    	}
	}
	
	/***
	 * set size and download button showed to the view
	 * @param size
	 */
	public void setDownloadSize(String size) {
		mTvSizeDl.setText(size);
	}
	
	/**
	 * The size row is separate from the three panels; these two methods only toggle its
	 * visibility.
	 */
	public void hideBtnDownload() {
		mLlSizeDl.setVisibility(View.GONE);
	}
	
	public void showBtnDownload() {
		mLlSizeDl.setVisibility(View.VISIBLE);
	}
	
	public void setDownloadVideoListener(DownloadVideo dlVideo) {
		mDlVideo = dlVideo;
	}
	
	/**
	 * Static, so the loader holds no reference to the view. It keeps a weak reference to the last
	 * bitmap stored, which the garbage collector may clear.
	 */
	private static class LocalThumbnailLoader extends ThumbnailLoader {

		private WeakReference<Bitmap> mLocalCache = null;

		public LocalThumbnailLoader(Context context, int resid) {
			super(context, resid);
		}

		/**
		 * Stores the bitmap in the parent cache and in the weak reference, then switches off
		 * fade-in refresh.
		 */
		@Override
		protected void putBitmapInLocalCache(Object data, Bitmap bitmap) {
			super.putBitmapInLocalCache(data, bitmap);
			mLocalCache = new WeakReference<Bitmap>(bitmap);
			this.setFadeInRefresh(false);
		}

		/**
		 * Returns the weakly held bitmap only if isInLocalCache accepts the key's string form;
		 * otherwise it drops the reference and returns null. Even on a match the result is null if
		 * nothing was stored yet or the bitmap has been collected.
		 */
		@Override
		protected Bitmap getBitmapFromLocalCache(Object data) {
			Bitmap bitmap = null;
			if (!isInLocalCache(String.valueOf(data))) {
				clearLocalCache();
			} else {
				if (mLocalCache != null) {
					bitmap = mLocalCache.get();
				}
			}
			return bitmap;
		}

		/**
		 * Drops only the weak reference; the parent cache is left as is.
		 */
		public void clearLocalCache() {
			this.mLocalCache = null;
		}
	}

}

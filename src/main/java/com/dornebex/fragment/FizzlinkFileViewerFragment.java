/*
 * Shows the details of one shared file, identified by a link, and lets the user download it,
 * preview it, open it, stream it, share it or delete it. Data is loaded after the Bradera
 * connection starts (see the note in onResume): getFizzlinkChace reads the cache, and on a miss
 * getFizzlinkInfo asks the cloud behind a loading dialog and a timeout. Both paths fill the shared
 * fields and then call setFizzlinkData, which builds the screen from those fields. Downloads start
 * in downloadFizzlink, and progress comes back through onUpdateProgressDownloadNUpload, which
 * reloads the info once the status leaves 0 and 1. The order is fixed: onCreate, then onCreateView
 * and setPhotoLoader, and only then any data callback.
 */
package com.dornebex.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.activity.FizzlinkFileViewerActivity;
import com.dornebex.activity.ProfilesImageViewerActivity;
import com.dornebex.cfspan.CFLinkify;
import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.AlbusDialogInterface;
import com.dornebex.imagespan.SmiledText;
import com.dornebex.media.ThumbnailLoader;
import com.dornebex.media.UserPhotoLoader;
import com.dornebex.util.AlbusUtils;
import com.dornebex.view.ChatItemStreamView;
import com.dornebex.view.ChatItemStreamView.DownloadVideo;
import com.dornebex.view.CircleImageView;
import com.dornebex.view.MusicPlayerView;
import com.bradera.base.Callback;
import com.bradera.base.Callback.FizzlinkDownloadDetails;
import com.bradera.base.Callback.FizzlinkInfo;
import com.bradera.base.Callback.StreamHasThumbnailCallback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera.IBraderaUploadDownloadProgress;
import com.bradera.media.CatfishPhotoStorage;
import com.bradera.media.ImageReScaler;
import com.bradera.model.Fizzlink;
import com.bradera.model.Message;
import com.bradera.model.User;
import com.bradera.service.CatfishService;
import com.bradera.signal.Signal;
import com.bradera.signal.SignalBinderFizzlink;
import com.bradera.util.Log;
import com.bradera.util.ObjectLockManager;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the progress interface so the Bradera instance, which is built with this fragment as
 * its listener, can report download progress and connection start and stop back here.
 */
public class FizzlinkFileViewerFragment extends Fragment implements
		IBraderaUploadDownloadProgress {

	private static final String TAG = "FizzlinkFileViewerFragment";
	/**
	 * Used as the room name for the stream view when the hosting intent has no "room" extra. It is
	 * always the "room" extra sent to the image viewer.
	 */
	private static final String ROOM_NAME = "Fizzlink Detail";

	// Variable Fragment Fizzlink
	private ImageView mIvIcon;
	/**
	 * One stream view serves both video and audio files. OnStreamHasThumbnail compares its
	 * instance with this field before it sets a thumbnail.
	 */
	private ChatItemStreamView mVideoStream;
	private TextView mTvTitle;
	private TextView mTvSize;
	private TextView mTvDate;
	private RelativeLayout mRlDownload;
	private ImageButton mIbDownload;
	private TextView mTvDlTitle;
	private TextView mTvOwner;
	private TextView mTvCaption;
	private CircleImageView mRivPP;// user photo
	private LinearLayout mLlPlayBtn;
	private MusicPlayerView mMpvPlayer;

	private View mShadow;
	private LinearLayout mLlProgress;
	private TextView mTvDlProgress;
	private ImageButton mIbDlCancel;
	private ProgressBar mPbDownload;
	private RelativeLayout mDownloadContainer;
	private TextView mTvNoFile;

	private Dialog mDialog;
	private Fizzlink mFizzlink;
	private String mSenderPin;
	/**
	 * Local path of the file. It starts empty, so getDataType gives DATATYPE_UNKNOWN until the
	 * cache or the cloud supplies a real path.
	 */
	private String mFilepath = "";
	private String mFileName;
	/**
	 * Expected size in bytes. isFileExist treats a local file as downloaded only when its length
	 * equals this, and the progress text scales it by the percentage.
	 */
	private int mFileSize;
	private String mSenderName;
	private String mDescription;
	/**
	 * 0 means no timestamp was passed, so onCreateView leaves the date label as it is until
	 * setFizzlinkData runs.
	 */
	private long mTimestamp = 0;
	/**
	 * The link is the key for every lookup: the cache query, the cloud info, the download lock
	 * key, the stored stream thumbnail and the share JSON.
	 */
	private String mLink = "";
	private String mTopicKey;
	private long mSequence;

	// photo loaders
	private UserPhotoLoader mPhotoLoader;
	/**
	 * Decodes downloaded images scaled to the screen's shorter side before they are shown in
	 * mIvIcon.
	 */
	private LocalImageLoader mLocalImageLoader;

	// progress download
	private boolean mIsCancel = false;

	private Bradera mBradera;

	// Handler for the loading timeout
	private static Handler mHandler = new Handler();

	/**
	 * The pending timeout task. It is kept so the task can be removed when data arrives or when a
	 * new cloud request replaces it.
	 */
	private Runnable mRunnable = null;

	/**
	 * Type codes returned by getDataType from the file extension. setFizzlinkData and
	 * FizzlinkThumbClick switch on them.
	 */
	private final static int DATATYPE_UNKNOWN = 0;
	private final static int DATATYPE_AUDIO = 1;
	private final static int DATATYPE_IMAGE = 2;
	private final static int DATATYPE_VIDEO = 3;
	private final static int DATATYPE_DATA = 4;
	private final static int DATATYPE_TEXT = 5;

	// ----------------------------------------------------------------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here so that it exists before onResume starts it; onStop finishes it and
		// onDestroy destroys it.
		mBradera = new Bradera(getActivity(), this, new SignalBinderFizzlink());
		// LocalImageLoader casts its context to FragmentActivity to read the display metrics, so
		// the fragment must already be attached to one at this point.
		mLocalImageLoader = new LocalImageLoader(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_fizzlink_file_viewer,
				container, false);

		// From KitKat on, the layout follows the locale. On Jelly Bean MR1 up to KitKat it is
		// forced left to right. Earlier versions are left alone, because setLayoutDirection only
		// exists from API 17.
		if (Utils.hasKitKat()) {
			view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		} else if (Utils.hasJellyBeanMR1()) {
			view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}

		// init fizzlink UI
		mIvIcon = (ImageView) view.findViewById(R.id.iv_icon_file);
		mVideoStream = (ChatItemStreamView) view.findViewById(R.id.vp_video);
		mTvTitle = (TextView) view.findViewById(R.id.tv_title);
		mTvSize = (TextView) view.findViewById(R.id.tv_size);
		mTvDate = (TextView) view.findViewById(R.id.tv_date);
		mRlDownload = (RelativeLayout) view.findViewById(R.id.rl_download);
		mTvDlTitle = (TextView) view.findViewById(R.id.tv_buttonTitle);
		mTvOwner = (TextView) view.findViewById(R.id.tv_owner);
		mTvCaption = (TextView) view.findViewById(R.id.tv_caption);
		mRivPP = (CircleImageView) view.findViewById(R.id.riv_dp);
		mShadow = view.findViewById(R.id.view_shadow);
		mLlProgress = (LinearLayout) view.findViewById(R.id.ll_dialog);
		mDownloadContainer = (RelativeLayout) view
				.findViewById(R.id.rl_download_progress);
		mPbDownload = (ProgressBar) view.findViewById(R.id.pb_download);
		mTvDlProgress = (TextView) view.findViewById(R.id.tv_dl_progress);
		mIbDlCancel = (ImageButton) view.findViewById(R.id.ib_cancel);
		mIbDownload = (ImageButton) view.findViewById(R.id.ib_download);
		mTvNoFile = (TextView) view.findViewById(R.id.tv_no_file);
		mMpvPlayer = (MusicPlayerView) view.findViewById(R.id.music_player);

		// newInstance may already have set a timestamp. A value of 0 skips formatting.
		if (mTimestamp != 0)
			mTvDate.setText(AlbusUtils.getTimeAndDate(mTimestamp));

		Log.d(TAG, "senderpin:" + mSenderPin);

		// Each download trigger shows the progress container and hides the download row. This
		// button also hides itself and resets the progress text to the plain downloading label.
		mIbDownload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDownloadContainer.setVisibility(View.VISIBLE);
				mRlDownload.setVisibility(View.INVISIBLE);
				mIbDownload.setVisibility(View.GONE);
				mTvDlProgress.setText(getActivity().getString(
						R.string.downloading));
				downloadFizzlink();
			}
		});

		mRlDownload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDownloadContainer.setVisibility(View.VISIBLE);
				mRlDownload.setVisibility(View.INVISIBLE);
				downloadFizzlink();
			}
		});

		// Cancel restores the download row and releases the lock key built as "download:" plus the
		// link; for the link "abc" the key is "download:abc".
		mIbDlCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDownloadContainer.setVisibility(View.GONE);
				mRlDownload.setVisibility(View.VISIBLE);
				ObjectLockManager.releaseLockKey("download" + ":" + mLink);
				mIsCancel = true;
			}
		});

		// The stream view's own download button runs the same steps as
		// downloadFizzlinkAndViewThis.
		mVideoStream.setDownloadVideoListener(new DownloadVideo() {

			@Override
			public void onDownloadVideo() {
				downloadFizzlink();
				mDownloadContainer.setVisibility(View.VISIBLE);
				mRlDownload.setVisibility(View.INVISIBLE);
				mVideoStream.hideBtnDownload();
			}
		});

		return view;
	}

	/**
	 * Entry point for the host activity. It starts the download and then switches the views, so
	 * onCreateView must have run first.
	 */
	public void downloadFizzlinkAndViewThis() {
		downloadFizzlink();
		mDownloadContainer.setVisibility(View.VISIBLE);
		mRlDownload.setVisibility(View.INVISIBLE);
		mVideoStream.hideBtnDownload();
	}

	/**
	 * The bundle values are copied straight into the fields. Missing long keys give 0 and missing
	 * string keys give null, so a missing "slink" leaves mLink null.
	 */
	public static FizzlinkFileViewerFragment newInstance(Bundle args) {
		FizzlinkFileViewerFragment fragment = new FizzlinkFileViewerFragment();
		fragment.mTimestamp = args.getLong("timestamp");
		fragment.mLink = args.getString("slink");
		fragment.mSenderPin = args.getString("id");
		fragment.mTopicKey = args.getString("topic_key");
		fragment.mSequence = args.getLong("sequence");
		Log.d(TAG, "slink:" + fragment.mLink);

		return fragment;
	}

	/**
	 * Builds a Message that carries the sender PIN, topic key and sequence, plus a Fizzlink
	 * holding the size, link, name and path taken from the fields. The callbacks here are empty;
	 * progress and completion arrive through onUpdateProgressDownloadNUpload.
	 */
	public void downloadFizzlink() {
		Message message = new Message();
		message.setSequence(getActivity().getIntent().getLongExtra("sequence",
				0));
		User sender = new User(mSenderPin);

		message.setSender(sender);
		message.setTopicKey(mTopicKey);
		message.setSequence(mSequence);

		Fizzlink fizzlink = new Fizzlink();
		fizzlink.setDataSize(mFileSize);
		fizzlink.setLink(mLink);
		fizzlink.setFileName(mFileName);
		fizzlink.setFilePath(mFilepath);

		message.setFizzlink(fizzlink);

		// The link is set on the message as well as on the embedded fizzlink.
		message.setSlink(mLink);

		// Download the fizzlink file
		mBradera.fizzlinkDownload(message, new Callback() {

			@Override
			public void onSuccess() {

			}

			@Override
			public void onError() {

			}

		});
	}

	/**
	 * Must be called before any data reaches setFizzlinkData, which calls mPhotoLoader without a
	 * null check.
	 */
	public void setPhotoLoader(UserPhotoLoader photoloader) {
		mPhotoLoader = photoloader;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Paired with start in onResume, so the connection runs only while the fragment is
		// visible.
		mBradera.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starting Bradera leads to onBraderaStarted, which reloads the fizzlink details on every
		// resume.
		mBradera.start(); // onBraderaStarted()
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mBradera.destroy();
	}

	/**
	 * Asks the cache for the details of mLink. When nothing is stored, it falls back to the cloud
	 * request in its initial-load mode, which shows the loading dialog and arms the timeout.
	 * Otherwise it fills the fields and renders at once.
	 */
	private void getFizzlinkChace() {
		mBradera.requestFizzlinkChace(new FizzlinkDownloadDetails() {

			@Override
			public void onSuccess() {

			}

			@Override
			public void onError() {

			}

			@Override
			public void onData(Fizzlink fizzlink) {

				if (fizzlink.isNoData()) {
					Log.d(TAG, "No fizzlink info in DB.");
					// no data on chace, go to cloud
					getFizzlinkInfo(false);
				} else {
					// data ada di chace, langsung refresh datanya
					mFilepath = fizzlink.getFilePath();
					mFileSize = fizzlink.getDataSize();
					mFileName = fizzlink.getFileName();
					mSenderName = fizzlink.getSenderName();
					String description = fizzlink.getDescription();

					// Tries to pull the "desc" value out of the stored description. When that
					// gives null, the raw description is kept unchanged.
					mDescription = AlbusUtils.getSlinkFromJson(description,
							"desc");

					if (mDescription == null)
						mDescription = description;

					// The cached sender PIN replaces the one passed in through newInstance. This
					// PIN decides ownership in setFizzlinkData and in FizzlinkThumbClick.
					mSenderPin = fizzlink.getSenderPin();
					mTimestamp = fizzlink.getTimeStamp();
					Log.d(TAG, "getFizzlinkChace:FilePath: " + mFilepath);

					setFizzlinkData();
				}
			}
		}, mLink);
	}

	/**
	 * Renders the whole screen from the fields. It needs the views from onCreateView and a photo
	 * loader, and it runs again on every load or refresh.
	 */
	private void setFizzlinkData() {

		mTvTitle.setText(mFileName);
		mTvSize.setText(AlbusUtils.getFileSize(mFileSize));
		mTvDate.setText(AlbusUtils.getTimeAndDate(mTimestamp));

		if (mSenderName != null) {
			mTvOwner.setText(mSenderName);
		}

		if (mDescription != null) {
			mTvCaption.setText(SmiledText.getSmiledText(getActivity(),
					mDescription, mTvCaption));

			// Links are added after the smiley text is set, so they apply to the text the caption
			// actually shows.
			CFLinkify.addLinks(mTvCaption, 7 | CFLinkify.USERNAME_AT
					| CFLinkify.NIC);
		}

		// Set photo loader
		User user = new User();

		if (mSenderPin != null)
			user.setId(mSenderPin);

		// A null PIN or a PIN different from the logged-in user's PIN counts as someone else's
		// file: the delete menu is hidden and the friend photo is loaded. The cast requires the
		// host to be FizzlinkFileViewerActivity.
		if (mSenderPin != null
				&& mSenderPin.equals(CatfishService.getUserPIN())) {
			mPhotoLoader.loadUserPhoto(user, mRivPP);
		} else {
			((FizzlinkFileViewerActivity) getActivity()).hideMenuDelete();
			mPhotoLoader.loadFriendPhoto(user, mRivPP);
		}

		// The download row is shown only when no complete local copy exists, meaning a regular
		// file of exactly mFileSize bytes.
		boolean isFileExist = false;
		if (isFileExist(mFilepath)) {
			isFileExist = true;
			mRlDownload.setVisibility(View.GONE);
		} else {
			isFileExist = false;
			mRlDownload.setVisibility(View.VISIBLE);
		}

		// Images get a tappable preview only when they are downloaded. Video and audio go to the
		// stream view. Data files always show their type icon. Unknown types also show a hint
		// telling the user to tap to open or to download.
		switch (getDataType(mFilepath)) {
		case DATATYPE_IMAGE:
			mIvIcon.setVisibility(View.VISIBLE);

			if (isFileExist) {
				// set thumbnail
				mIvIcon.setOnClickListener(new FizzlinkThumbClick());
				mLocalImageLoader.loadImage(mFilepath, mIvIcon);
				mTvNoFile.setVisibility(View.GONE);
			} else {
				mIvIcon.setOnClickListener(null);
				mIvIcon.setImageResource(AlbusUtils.getIconFileThumb(mFilepath));
				mTvNoFile.setVisibility(View.VISIBLE);
			}
			break;
		case DATATYPE_VIDEO:
			setStreamParam(mFilepath, mSenderName, mDescription);
			break;
		case DATATYPE_AUDIO:
			setStreamParam(mFilepath, mSenderName, mDescription);
			break;
		case DATATYPE_DATA:
			// set icon
			mIvIcon.setVisibility(View.VISIBLE);

			if (isFileExist) {
				mIvIcon.setOnClickListener(new FizzlinkThumbClick());
				mTvNoFile.setVisibility(View.GONE);
			} else {
				mTvNoFile.setVisibility(View.VISIBLE);
			}

			mIvIcon.setImageResource(AlbusUtils.getIconFileThumb(mFilepath));
			break;
		case DATATYPE_UNKNOWN:
			// set icon
			mIvIcon.setVisibility(View.VISIBLE);
			mIvIcon.setImageResource(AlbusUtils.getIconFileThumb(mFilepath));
			mTvNoFile.setVisibility(View.VISIBLE);

			if (isFileExist) {
				mTvNoFile.setText(getActivity().getString(
						R.string.tap_openfile));
				mIvIcon.setOnClickListener(new FizzlinkThumbClick());
			} else {
				mTvNoFile.setText(getActivity().getString(
						R.string.fizzlink_download_file));
			}
			break;
		}

		// Runs for every file type. A stored stream thumbnail for the link is shown at once;
		// otherwise getStream requests one from the cloud.
		File fileFizz = CatfishPhotoStorage
				.getThumbStream(getActivity(), mLink);

		if (fileFizz != null) {
			Log.d(TAG, "filefizz not null");
			mVideoStream.setThumbnail(fileFizz.getAbsolutePath());
		} else {
			Log.d(TAG, "filefizz null");
			getStream();
		}
	}

	/**
	 * With false (the initial load) it shows the loading dialog and arms a 20 * 1000 = 20000 ms
	 * timeout. With true (the refresh after a download ends) it does neither and only re-renders.
	 */
	private void getFizzlinkInfo(final boolean downloadfile) {

		if (!downloadfile) {
			loadingDialog();

			// Removes any earlier timeout so only one can fire.
			if (mRunnable != null) {
				mHandler.removeCallbacks(mRunnable);
			}

			// If no data has arrived when this fires, it shows a toast and closes the activity,
			// but only while the fragment is still attached.
			mRunnable = new Runnable() {

				@Override
				public void run() {

					FragmentActivity activity = getActivity();
					if (activity != null) {
						AlbusUtils
								.setToastView(activity,
										"Please check your internet connection!");
						activity.finish();
					}

					mRunnable = null;
				}
			};

			mHandler.postDelayed(mRunnable, 20 * 1000);
		}
		// onError also closes the activity when the fragment is attached.
		mBradera.getFizzlinkInfo(new FizzlinkInfo() {

			@Override
			public void onSuccess() {

			}

			@Override
			public void onError() {
				Log.e(TAG, "Error when get fizzlink info.");
				if (getActivity() != null)
					getActivity().finish();
			}

			@Override
			public void onData(String filename, String filepath, int filesize,
					String[] senddata) {
				mFilepath = filepath;
				mFileSize = filesize;
				mFileName = filename;

				if (senddata != null) {
					mSenderName = senddata[2];
				}

				if (senddata != null) {
					mSenderPin = senddata[3];
				}

				if (senddata != null) {
					// The description is unwrapped in two steps. getMsgFromJson takes "desc" from
					// senddata[1], then getSlinkFromJson tries "desc" again, and the first result
					// is kept when the second gives null. A null or empty senddata[1] becomes "No
					// Caption".
					String description = getMsgFromJson(senddata[1], "desc");
					mDescription = AlbusUtils.getSlinkFromJson(description,
							"desc");
					if (mDescription == null)
						mDescription = description;
				}

				setFizzlinkData();

				// closeDialog checks for null, so the refresh path, which opened no dialog, passes
				// through without effect.
				closeDialog();

				// Only the initial load armed a timeout, so only that path removes it.
				if (!downloadfile && mRunnable != null) {
					mHandler.removeCallbacks(mRunnable);
					mRunnable = null;
				}
			}
		}, mLink);
	}

	/**
	 * Maps extensions to type codes. The keys include the leading dot, so a lookup matches only
	 * when Utils.getExtension returns the dot as well.
	 */
	private final static HashMap<String, Integer> LocalDataTypeMap = new HashMap<String, Integer>();

	static {
		LocalDataTypeMap.put(".jpg", DATATYPE_IMAGE);
		LocalDataTypeMap.put(".jpeg", DATATYPE_IMAGE);
		LocalDataTypeMap.put(".png", DATATYPE_IMAGE);
		LocalDataTypeMap.put(".tiff", DATATYPE_IMAGE);
		LocalDataTypeMap.put(".gif", DATATYPE_IMAGE);
		LocalDataTypeMap.put(".webp", DATATYPE_IMAGE);
		LocalDataTypeMap.put(".bmp", DATATYPE_IMAGE);
		LocalDataTypeMap.put(".svg", DATATYPE_IMAGE);
		LocalDataTypeMap.put(".3ga", DATATYPE_AUDIO);
		LocalDataTypeMap.put(".mp3", DATATYPE_AUDIO);
		LocalDataTypeMap.put(".mp2", DATATYPE_AUDIO);
		LocalDataTypeMap.put(".ogg", DATATYPE_AUDIO);
		LocalDataTypeMap.put(".amr", DATATYPE_AUDIO);
		LocalDataTypeMap.put(".m4a", DATATYPE_AUDIO);
		LocalDataTypeMap.put(".aac", DATATYPE_AUDIO);
		LocalDataTypeMap.put(".flac", DATATYPE_AUDIO);
		LocalDataTypeMap.put(".3gp", DATATYPE_VIDEO);
		LocalDataTypeMap.put(".3gpp", DATATYPE_VIDEO);
		LocalDataTypeMap.put(".3gpp2", DATATYPE_VIDEO);
		LocalDataTypeMap.put(".mp4", DATATYPE_VIDEO);
		LocalDataTypeMap.put(".m4v", DATATYPE_VIDEO);
		LocalDataTypeMap.put(".mkv", DATATYPE_VIDEO);
		LocalDataTypeMap.put(".mpg", DATATYPE_VIDEO);
		LocalDataTypeMap.put(".mpeg", DATATYPE_VIDEO);
		LocalDataTypeMap.put(".wmv", DATATYPE_VIDEO);
		LocalDataTypeMap.put(".flv", DATATYPE_VIDEO);
		LocalDataTypeMap.put(".ogv", DATATYPE_VIDEO);
		LocalDataTypeMap.put(".avi", DATATYPE_VIDEO);
		LocalDataTypeMap.put(".webm", DATATYPE_VIDEO);
		LocalDataTypeMap.put(".apk", DATATYPE_DATA);
		LocalDataTypeMap.put(".stacktrace", DATATYPE_DATA);
	}

	/**
	 * The do-while(false) lets each check break out to a single return. A null or empty name, a
	 * null extension or an unmapped extension all give DATATYPE_UNKNOWN; for example, "song.mp3"
	 * gives DATATYPE_AUDIO if the extension comes back as ".mp3".
	 */
	private int getDataType(String filename) {
		int resVal = DATATYPE_UNKNOWN;
		do {
			Log.d(TAG, "path:" + filename);
			if ((filename == null) || (filename.equals("")))
				break;

			Log.d(TAG, "path:" + filename);

			String ext = Utils.getExtension(filename);

			if (ext == null) {
				Log.d(TAG, "extension: NULL" + ", type:" + resVal);
				break;
			}

			if (LocalDataTypeMap.containsKey(ext)) {
				resVal = LocalDataTypeMap.get(ext);
			}

			Log.d(TAG, "extension:" + ext + ", type:" + resVal);
		} while (false);

		return resVal;
	}

	/**
	 * Sequence and room come from the hosting activity's intent, defaulting to 0 and ROOM_NAME. A
	 * complete local copy is played from its path; otherwise the view gets a null path plus the
	 * link, so it streams instead.
	 */
	private void setStreamParam(String fizz, String name, String desc) {
		mVideoStream.setVisibility(View.VISIBLE);

		long seq = getActivity().getIntent().getLongExtra("sequence", 0);
		String roomname = getActivity().getIntent().getStringExtra("room");

		if (roomname == null)
			roomname = ROOM_NAME;

		Log.d(TAG, "roomname:" + roomname);
		if (isFileExist(fizz)) {
			Log.d(TAG, "file exist" + new File("/" + fizz).getAbsolutePath());
			mVideoStream.setParams(fizz, seq, roomname, name, desc, true);
		} else {
			Log.d(TAG, "file not exist: set param stream: slink: " + mLink);
			mVideoStream.setParamsStream(null, mLink, seq, roomname, name,
					desc, true);
		}
	}

	/**
	 * The callback holds weak references, so a pending thumbnail request does not keep the
	 * fragment or the view from being garbage collected.
	 */
	private void getStream() {

		// hit cloud
		OnStreamHasThumbnail callback = new OnStreamHasThumbnail(this,
				mVideoStream, mLink);

		mBradera.getStreamThumbnailDownload(mLink, callback); // feature ini akan
		// download
		// stream thumbnail
		// specific for
		// fizzlink

	}

	/**
	 * Stops the music player view, which the host can call from outside.
	 */
	public void stopPlayer() {
		mMpvPlayer.stopPlayer();
	}

	public String getSenderPin() {
		return mSenderPin;
	}

	// returns the value for the given key, or the input itself when it is not JSON
	public String getMsgFromJson(String isi, String what) {
		// A null or empty input gives "No Caption". Valid JSON without the key returns the input
		// unchanged. For example, {"desc":"hello"} with what = "desc" gives "hello".
		String res = isi;

		if (isi == null || isi.length() <= 0) {
			res = "No Caption";
		} else {
			try {
				JSONObject jslink = new JSONObject(isi);
				if (jslink.has(what)) {
					res = jslink.getString(what);
					Log.e(TAG, "get[what=" + what + "]: " + res);
				}
			} catch (Exception e) {
				Log.e(TAG, "Error: " + e.toString());
				if (res.equals("")) {
					res = "No Caption";
				}
			}
		}
		return res;
	}

	/**
	 * Sends the delete request and then closes the activity at once, without waiting for either
	 * callback.
	 */
	public void deleteFizzlink(long sequence) {

		mBradera.deleteSingleFizzlink(sequence, new Callback() {

			@Override
			public void onSuccess() {

			}

			@Override
			public void onError() {

			}
		});

		// close page fragment
		getActivity().finish();
	}

	/**
	 * The type is read again at click time from mFilepath. Unknown and data files are handed to
	 * the activity's openFile with a MIME type, and every other type opens the image viewer. For
	 * the user's own file that is not complete locally, the hosting intent's "filepath" extra is
	 * used instead of mFilepath.
	 */
	private class FizzlinkThumbClick implements OnClickListener {

		@Override
		public void onClick(View v) {

			int typeofdata = getDataType(mFilepath);

			switch (typeofdata) {

			case DATATYPE_UNKNOWN:
			case DATATYPE_DATA:
				if (!mSenderPin.equals(CatfishService.getUserPIN())) {

					if (isFileExist(mFilepath)) {
						// Uri.fromFile gives a file-scheme URI, from which the MIME type is
						// derived.
						Uri path = Uri.fromFile(new File(mFilepath));
						String mimetype = AlbusUtils.getmimetype(path);

						((FizzlinkFileViewerActivity) getActivity()).openFile(
								path, mimetype);

					} else
						Log.e(TAG, "path not exists: " + mFilepath);

				} else {
					Uri path = null;
					String mimetype = null;

					if (isFileExist(mFilepath)) {
						path = Uri.fromFile(new File(mFilepath));
						mimetype = AlbusUtils.getmimetype(path);
					} else {
						path = Uri.fromFile(new File(
								getActivity().getIntent().getStringExtra(
										"filepath")));
						mimetype = AlbusUtils.getmimetype(path);
					}

					((FizzlinkFileViewerActivity) getActivity()).openFile(path,
							mimetype);
				}

				break;

			default:

				// For someone else's file, the viewer opens only when a complete local copy
				// exists; otherwise the tap does nothing.
				if (!mSenderPin.equals(CatfishService.getUserPIN())) {

					if (isFileExist(mFilepath)) {
						Intent intentimg = new Intent(getActivity(),
								ProfilesImageViewerActivity.class);
						intentimg.putExtra("identity", 19);
						intentimg.putExtra("image", mFilepath);
						intentimg.putExtra("sender", mSenderName);
						intentimg.putExtra("room", ROOM_NAME);
						startActivityForResult(intentimg, 106);
					}
				} else {
					// The user's own file always opens the viewer, falling back to the intent's
					// path when the local copy does not match.
					Intent intentimg = new Intent(getActivity(),
							ProfilesImageViewerActivity.class);
					intentimg
							.putExtra("identity", 19);

					if (isFileExist(mFilepath)) {
						intentimg.putExtra("image", mFilepath);
					} else {
						intentimg.putExtra("image", getActivity().getIntent()
								.getStringExtra("filepath"));
					}

					intentimg.putExtra("sender", mSenderName);
					intentimg.putExtra("room", ROOM_NAME);
					startActivityForResult(intentimg, 106);
				}

				break;
			}
		}
	}

	private void changeButtonDownload() {
		if (isFileExist(mFilepath)) {
			mRlDownload.setVisibility(View.GONE);
			mTvDlTitle.setText(getActivity().getResources().getString(
					R.string.redownload_upercase));
		} else {
			mRlDownload.setVisibility(View.GONE);
		}
	}

	/**
	 * Gives false for a null path. Otherwise the path must be a regular file whose length equals
	 * mFileSize exactly: a 1,024-byte file with mFileSize 1,024 passes, while a partial 512-byte
	 * file fails.
	 */
	private boolean isFileExist(String path) {
		boolean result = false;

		Log.d(TAG, "path:" + path);
		if (path != null) {
			File file = new File(path);

			Log.d(TAG, "path:" + file.getAbsolutePath() + " isexist:"
					+ file.exists() + " length:" + file.length() + "-"
					+ mFileSize);
			if (file.isFile() && (file.length() == mFileSize)) {
				Log.d(TAG, "isfileexist:" + "true");
				result = true;
			} else {
				Log.d(TAG, "isfileexist:" + "false");
			}
		}

		return result;
	}

	@Override
	public void onBraderaStarted() {
		Log.d(TAG, "slink:" + mLink);

		// Entry point for loading data once the Bradera connection is up. It reads the cache and
		// falls back to the cloud.
		getFizzlinkChace();
	}

	@Override
	public void onBraderaStopped() {

	}

	@Override
	public void onRegisterProgress() {

	}

	@Override
	public boolean onSignalEvent(Signal sig) {
		return false;
	}

	/**
	 * Supplies content and listeners for AlbusDialog. One constructor takes a link, for sharing,
	 * and one takes a sequence, for deleting; the field that is not set stays null or 0, so each
	 * instance serves only its own dialog id.
	 */
	private class FizzlinkDialog implements AlbusDialogInterface {

		private String mFizzLink;

		private long mSequence;

		public FizzlinkDialog(String fizz) {
			mFizzLink = fizz;

		}

		public FizzlinkDialog(long sequence) {
			mSequence = sequence;

		}

		public FizzlinkDialog() {

		}

		@Override
		public void onShowDialog(int id, DialogFragment dialog, View view,
				Bundle data) {

		}

		@SuppressLint("InlinedApi")
		@Override
		public void onCreateDialog(int id, final DialogFragment dialog,
				View view, Bundle data, Context context) {

			// Uses the same layout-direction rule as onCreateView, applied to the dialog's view.
			if (Utils.hasKitKat()) {
				view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
			} else if (Utils.hasJellyBeanMR1()) {
				view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			}

			switch (id) {

			// This branch registers the three share listeners. The pool and friend targets open
			// CustomActionBarPageActivity with the JSON text and the raw link, and each dismisses
			// the dialog first.
			case 47:
				AlbusDialog
						.setOnShareButtonClicked(new AlbusDialog.OnShareButtonListener() {

							@Override
							public void onShareToPoolClicked() {
								dialog.dismiss();
								Intent fizzlinkTopool = new Intent(
										getActivity(),
										CustomActionBarPageActivity.class);
								fizzlinkTopool.putExtra("page",
										41);
								fizzlinkTopool.putExtra("identity",
										49);
								fizzlinkTopool.putExtra(
										Intent.EXTRA_TEXT,
										getJSONText());
								fizzlinkTopool.putExtra("slink", true);
								fizzlinkTopool.putExtra("slinkuri", mFizzLink);
								startActivity(fizzlinkTopool);
							}

							@Override
							public void onShareToMyStatusClicked() {
								// With a null or empty link, the JSON is shared and saved under
								// the user's own PIN. Otherwise it goes to the status sequence
								// stored in preferences, which is 0 when absent. The dialog is
								// dismissed in both cases after the request is sent.
								String slink = mFizzLink;
								long userstatusseq = CatfishService.getCatfishPreferences().getLong("userstatus_seq", 0);
								String msg = getJSONText();

								if (slink == null || slink.compareTo("")==0) {
									mBradera.shareAndSaveFizzlink(getActivity(), CatfishService.getUserPIN(), msg, new Callback() {

										@Override
										public void onSuccess() {
											
											AlbusUtils.setToastView(getActivity(), "Success Share Fizzlink");
										}

										@Override
										public void onError() {
											
										}
									});

								}else{
									Log.d(TAG, "Send fizzlink"+msg+" to :"+userstatusseq);
									
									mBradera.shareFizzlinkToMyStatus(new Callback() {

										@Override
										public void onSuccess() {
											
											AlbusUtils.setToastView(getActivity(), "Success Share Fizzlink");
										}

										@Override
										public void onError() {
											
										}
									}, msg, userstatusseq);

								}

								dialog.dismiss();
							}

							@Override
							public void onShareToFriendClicked() {
								dialog.dismiss();
								Intent fizzlinkTofriend = new Intent(
										getActivity(),
										CustomActionBarPageActivity.class);
								fizzlinkTofriend.putExtra("page",
										49);
								fizzlinkTofriend.putExtra("identity",
										49);
								fizzlinkTofriend.putExtra(
										Intent.EXTRA_TEXT,
										getJSONText());

								fizzlinkTofriend.putExtra("slink", true);
								fizzlinkTofriend.putExtra("slinkuri", mFizzLink);

								startActivity(fizzlinkTofriend);

							}

						});
				break;

			// This branch opens a content picker filtered by MIME type with request code 1. If no
			// app can handle it, ActivityNotFoundException is caught and a toast is shown instead.
			case 48:
				AlbusDialog
						.setChooserTypeFile(new AlbusDialog.OnChooserTypeFile() {

							@Override
							public void onVideoType() {
								Intent pickMediaIntent = new Intent(
										Intent.ACTION_GET_CONTENT)
										.setType("video/*");

								try {
									startActivityForResult(pickMediaIntent, 1);
								} catch (ActivityNotFoundException anfe) {
									AlbusUtils
											.setToastView(
													getActivity(),
													getString(R.string.file_manager_check));
								}
							}

							@Override
							public void onImageType() {
								Intent pickMediaIntent = new Intent(
										Intent.ACTION_GET_CONTENT)
										.setType("image/*");

								try {
									startActivityForResult(pickMediaIntent, 1);
								} catch (ActivityNotFoundException anfe) {
									AlbusUtils
											.setToastView(
													getActivity(),
													getString(R.string.file_manager_check));
								}
							}

							@Override
							public void onFileType() {
								Intent pickMediaIntent = new Intent(
										Intent.ACTION_GET_CONTENT)
										.setType("application/*|text/*");

								try {
									startActivityForResult(pickMediaIntent, 1);
								} catch (ActivityNotFoundException anfe) {
									AlbusUtils
											.setToastView(
													getActivity(),
													getString(R.string.file_manager_check));
								}

							}

							@Override
							public void onAudioType() {
								Intent pickMediaIntent = new Intent(
										Intent.ACTION_GET_CONTENT)
										.setType("audio/*");

								try {
									startActivityForResult(pickMediaIntent, 1);
								} catch (ActivityNotFoundException anfe) {
									AlbusUtils
											.setToastView(
													getActivity(),
													getString(R.string.file_manager_check));
								}
							}
						});
				break;
			// Confirming calls deleteFizzlink with the sequence given to this dialog, which also
			// closes the activity.
			case 57:
				AlbusDialog
						.setOnActionClickListener(
								57,
								new AlbusDialog.OnActionClickListener() {

									@Override
									public void onActionYesListener() {
										deleteFizzlink(mSequence);
									}

									@Override
									public void onActionNoListener() {
										
									}

								});
				break;

			}

		}

		@Override
		public void onDismissDialog(int id, DialogFragment dialog, View view,
				Bundle data) {

		}

		@Override
		public void onCancelDialog(int id, DialogInterface dialog,
				Context context) {

		}

		/**
		 * Returns an empty string for a null link or for "0". Otherwise the JSON carries the
		 * description, a formatted size string, the full path and its last segment:
		 * "/sdcard/d/report.pdf" gives the filename "report.pdf". On a JSONException, the keys put
		 * before the failure are still serialized.
		 */
		private String getJSONText() {
			String slink = mFizzLink;
			JSONObject jobj;
			Log.d(TAG, "slink:" + slink);

			String msg = "";

			if (slink == null || slink.compareTo("0") == 0)
				return "";

			jobj = new JSONObject();

			try {
				jobj.put("slink", "bradera://fl.filelink.example/" + slink);
				jobj.put("message", mDescription);
				jobj.put("filename", new File(mFilepath).getName());
				jobj.put("filesize", AlbusUtils.getFileSize(mFileSize));
				jobj.put("filepath", mFilepath);
				jobj.put("timestamp", mTimestamp);
				jobj.put("simplelink", mFizzLink);
			} catch (JSONException e) {

				e.printStackTrace();

			}

			msg = jobj.toString();

			return msg;
		}
	}

	/**
	 * The dialog carries the current link, so the share handlers build their JSON from it. The
	 * host must be FizzlinkFileViewerActivity because of the cast.
	 */
	public void showShareDialog() {
		Bundle data = new Bundle();
		data.putInt("dialog",
				47);

		AlbusDialog.showDialog(47,
				new FizzlinkDialog(mLink), getActivity(), data,
				((FizzlinkFileViewerActivity) getActivity())
						.getSupportFragmentManager());

	}

	/**
	 * The dialog is built with the sequence, which the confirm handler passes to deleteFizzlink.
	 */
	public void showDeleteFizzlinkDialog(long sequence) {
		Bundle data = new Bundle();
		data.putInt("dialog",
				57);

		AlbusDialog.showDialog(57,
				new FizzlinkDialog(sequence), getActivity(), data,
				((FizzlinkFileViewerActivity) getActivity())
						.getSupportFragmentManager());
	}

	// add for progressbar
	@Override
	public boolean onHasProgressUploadDownNUpload(Map<String, Integer> progress,
			Map<String, Integer> uploaded) {
		Log.d(TAG, "progress:");
		return false;
	}

	/**
	 * Statuses 0 and 1 count as still running. Any other status hides the download views and
	 * reloads the info in refresh mode so the new file is shown. The progress text is then built
	 * either way: for example, mFileSize 2,000,000 at 25 percent gives 500,000 bytes done.
	 */
	@Override
	public boolean onUpdateProgressDownloadNUpload(String slink, int progress,
			int status) {
		Log.d(TAG, "progress:" + progress);

		if ((status != 0) && (status != 1)) {

			mDownloadContainer.setVisibility(View.GONE);
			mRlDownload.setVisibility(View.GONE);
			// set foto dan video yang baru
			getFizzlinkInfo(true);
		}

		int sizeprogress = (mFileSize * progress) / 100;

		StringBuilder sbuilder = new StringBuilder(
				getActivity().getString(R.string.downloading));

		sbuilder.append(" ").append(progress).append("% ")
				.append(AlbusUtils.getFileSize(sizeprogress)).append("/")
				.append(AlbusUtils.getFileSize(mFileSize));

		mTvDlProgress.setText(sbuilder.toString());

		mPbDownload.setProgress(progress);
		return false;
	}

	/**
	 * Static, so it holds no reference to the fragment. It keeps only the context passed to
	 * ThumbnailLoader.
	 */
	private static class LocalImageLoader extends ThumbnailLoader {

		private int mRequiredSize;

		public LocalImageLoader(Context context) {
			super(context);

			DisplayMetrics displayMetrics = new DisplayMetrics();
			FragmentActivity activity = (FragmentActivity) mContext;
			activity.getWindowManager().getDefaultDisplay()
					.getMetrics(displayMetrics);

			int height = displayMetrics.heightPixels;
			int width = displayMetrics.widthPixels;

			// Uses the shorter side so images fit in either orientation; a 1080 x 1920 screen
			// gives 1080.
			mRequiredSize = height < width ? height : width;
		}

		@Override
		protected Bitmap processBitmap(Object data) {
			// The data object is the file path given to loadImage, turned back into a string and
			// rescaled to mRequiredSize.
			return ImageReScaler.rescaleFromFilePath(String.valueOf(data),
					mRequiredSize);
		}
	}

	/**
	 * Touching outside the dialog does not cancel it. Back dismisses it and closes the activity.
	 * onKey returns true for every key, so the dialog consumes all key events while it is shown.
	 */
	private void loadingDialog() {
		mDialog = new Dialog(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_loading, null);
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (mDialog != null) {
						mDialog.dismiss();
					}
					mDialog = null;
					getActivity().finish();
				}
				return true;
			}
		});
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setContentView(view);
		mDialog.show();
	}

	private void closeDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		mDialog = null;
	}

	/**
	 * Sets the thumbnail only if both the fragment and the view are still reachable and the
	 * fragment still uses that same view instance. The message and success arguments are ignored;
	 * the thumbnail is read again from storage by the link.
	 */
	private static class OnStreamHasThumbnail implements
			StreamHasThumbnailCallback {

		private WeakReference<FizzlinkFileViewerFragment> thisFragmentRef = null;
		private WeakReference<ChatItemStreamView> vidStreamViewRef = null;
		private String mLink = null;

		public OnStreamHasThumbnail(FizzlinkFileViewerFragment fragmentinstance,
				ChatItemStreamView vidstreamview, String link) {

			thisFragmentRef = new WeakReference<FizzlinkFileViewerFragment>(
					fragmentinstance);
			vidStreamViewRef = new WeakReference<ChatItemStreamView>(
					vidstreamview);
			mLink = link;
		}

		@Override
		public void onSuccess() {

		}

		@Override
		public void onError() {

		}

		@Override
		public void onStreamHasThumbnail(String message,
				int success) {

			FizzlinkFileViewerFragment thisFragment = thisFragmentRef.get();
			ChatItemStreamView vidStreamView = vidStreamViewRef.get();
			if ((thisFragment != null) && (vidStreamView != null)
					&& (thisFragment.mVideoStream == vidStreamView)) {
				File fileFizz = CatfishPhotoStorage.getThumbStream(
						thisFragment.getActivity(), mLink);

				if (fileFizz != null) {
					vidStreamView.setThumbnail(fileFizz.getAbsolutePath());
				}
			}
		}
	}
}

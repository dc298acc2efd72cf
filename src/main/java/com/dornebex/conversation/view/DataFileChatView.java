/*
 * Shows a file attachment inside a chat bubble: the file-type icon, the name, the size and a
 * progress bar with cancel, retry and download controls. Each of the three set methods reads a
 * Message's upload progress and delivery status and decides which widgets show. Each also swaps
 * the one click listener on the root, so a tap opens, cancels or retries to match that state. A
 * tap on the download icon sets mIsDownloadStarted, and setDataFileGroupDownload reads it to show
 * a spinner before any progress number has arrived. A listener has to be set with
 * setDataFileChatItemClickListener before the download, cancel or retry taps fire, because those
 * handlers call it directly.
 */
package com.dornebex.conversation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dornebex.util.AlbusUtils;
import com.bradera.model.FileMetaInfo;
import com.bradera.model.Message;
import com.bradera.service.CatfishRESTAPI.MessageDeliveryStatus;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

import java.util.Locale;

public class DataFileChatView extends LinearLayout {

	private static final String TAG = DataFileChatView.class.getSimpleName();

	private LinearLayout mRootLayout;
	private ImageView mIvDataCancel;
	private ImageView mIvDataRetry;
	private TextView mTvDataProgress;
	private ProgressBar mPbDataProgress;
	private ImageView mIvDataIcon;
	private TextView mTvDataTitle;
	private TextView mTvDataSize;
	private ImageView mIvDataDownload;
	private Message mMessage;
	/**
	 * True from a tap on the download icon until a cancel tap or until setDataFileGroupDownload
	 * reaches its finished branch.
	 */
	private boolean mIsDownloadStarted = false;
	private Context mContext;
	private ImageView mCancelDownloadHelper;

	private OnDataFileChatItemClick mListener;

	/**
	 * This constructor inflates no layout, so every child field stays null. The set methods work
	 * only on views built through the two-argument constructor.
	 */
	public DataFileChatView(Context context) {
		super(context);
	}

	public DataFileChatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Passing this as the root attaches the layout and returns the root, so mRootLayout is
		// this view itself and its click listener covers the whole item.
		mRootLayout = (LinearLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.custom_view_datasend_chatitem, this);
		mIvDataCancel = (ImageView) mRootLayout
				.findViewById(R.id.iv_attach_file_cancel);
		mIvDataRetry = (ImageView) mRootLayout
				.findViewById(R.id.iv_attach_file_retry);
		mTvDataProgress = (TextView) mRootLayout
				.findViewById(R.id.tv_progress_file);
		mPbDataProgress = (ProgressBar) mRootLayout
				.findViewById(R.id.pb_attach_file);
		mIvDataIcon = (ImageView) mRootLayout
				.findViewById(R.id.iv_thumb_attach_file);
		mTvDataTitle = (TextView) mRootLayout
				.findViewById(R.id.tv_file_attach_name);
		mTvDataSize = (TextView) mRootLayout
				.findViewById(R.id.tv_file_attach_size);
		mCancelDownloadHelper = (ImageView) mRootLayout.findViewById(R.id.iv_attach_download_cancel_helper);
		mIvDataDownload = (ImageView) mRootLayout
				.findViewById(R.id.iv_attach_file_download);
		// Starts in the open-file state; the set methods replace this listener as the state
		// changes.
		addClickListener();
	}

	/**
	 * Each call to setOnClickListener replaces the one before, so calling this again restores the
	 * open action after the cancel or retry state. With no message bound yet, a tap only shows a
	 * toast.
	 */
	private void addClickListener() {
		mRootLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mMessage) {
					if (null != mListener) {
						mListener.onDataFileClick(mMessage);
					}
				} else {
					AlbusUtils.setToastView(mContext, "Still uploading..");
				}
			}
		});

		mIvDataDownload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsDownloadStarted = true;
				mListener.onDataFileDownload(mMessage, DataFileChatView.this);
			}
		});
	}

	/**
	 * Puts the cancel action on the whole item and clears the download flag, so a later group
	 * refresh shows the download icon again.
	 */
	private void addCancelClickListener() {
		mRootLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsDownloadStarted = false;
				mListener.onDataFileCancelUpload(mMessage);
			}
		});
	}

	/**
	 * Puts the retry action on the whole item; it is installed only for the DROP and BCASTFAIL
	 * statuses.
	 */
	private void addRetryClickListener() {
		mRootLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onDataFileRetryUpload(mMessage);
			}
		});
	}

	/**
	 * Sender side. The title and size start as placeholder strings and are replaced only when the
	 * message text parses as file metadata.
	 */
	public void setDataFileProgressUpload(Message message) {
		mMessage = message;

		// Lowercased so the icon lookup sees the extension in one case whatever case the stored
		// path uses.
		String filePath = message.getDataFilePath().toLowerCase(Locale.US);
		int progress = message.getProgressUploaded();
		int delivery = message.getDeliveryStatus();

		mIvDataIcon.setImageResource(AlbusUtils.getIconFileThumb(filePath));
		
		String msg = message.getText();
		String title = mContext.getString(R.string.file_processed);
		String size = mContext.getString(R.string.three_dot);
		
		if (FileMetaInfo.isFileMetaInfoValid(msg)) {
			FileMetaInfo fileInfo = FileMetaInfo.metaInfoBuilder(msg);
			title = fileInfo.getFileName();
			size = fileInfo.getFileSize();
		}
		
		mTvDataTitle.setText(title);
		mTvDataSize.setText(size);

		// Progress from 1 to 100 gives a fixed bar. For example, 42 sets the bar to 42, shows
		// "42%" and offers cancel. A progress of 0 or below falls through to the queue check.
		if (progress <= 100 && progress > 0) {
			mPbDataProgress.setVisibility(VISIBLE);
			mTvDataProgress.setVisibility(VISIBLE);
			mPbDataProgress.setIndeterminate(false);
			mPbDataProgress.setProgress(progress);
			mTvDataProgress.setText(progress + "%");
			mCancelDownloadHelper.setVisibility(View.INVISIBLE);
			mIvDataCancel.setVisibility(VISIBLE);
			mIvDataRetry.setVisibility(GONE);
			addCancelClickListener();
			Log.d(TAG, "progress: " + progress);
		} else if (delivery == MessageDeliveryStatus.QUEUEING.ordinal() || delivery == MessageDeliveryStatus.BCASTQUEUE.ordinal()) {
			mPbDataProgress.setVisibility(VISIBLE);
			mTvDataProgress.setVisibility(VISIBLE);
			mPbDataProgress.setIndeterminate(true);
			mTvDataProgress.setText("0%");
			mCancelDownloadHelper.setVisibility(View.INVISIBLE);
			mIvDataCancel.setVisibility(VISIBLE);
			mIvDataRetry.setVisibility(GONE);
			addCancelClickListener();
			Log.d(TAG, "progress-indeterminate: " + progress);
		} else {
			mPbDataProgress.setVisibility(GONE);
			mPbDataProgress.setIndeterminate(false);
			mTvDataProgress.setVisibility(GONE);
			mIvDataCancel.setVisibility(GONE);
			mIvDataRetry.setVisibility(GONE);
			mCancelDownloadHelper.setVisibility(View.GONE);
			addClickListener();
			Log.d(TAG, "done uploading");
		}

		// Runs after the progress branches, so its listener and size text win. The stored status
		// has to be a valid ordinal of MessageDeliveryStatus, or the array index throws.
		switch (MessageDeliveryStatus.values()[message.getDeliveryStatus()]) {
		case DROP:
		case BCASTFAIL:
			mPbDataProgress.setVisibility(GONE);
			mTvDataProgress.setVisibility(GONE);
			mIvDataCancel.setVisibility(GONE);
			mIvDataRetry.setVisibility(VISIBLE);
			mCancelDownloadHelper.setVisibility(View.INVISIBLE);
			mTvDataSize.setText(mContext.getString(R.string.tap_resend));
			addRetryClickListener();
			break;

		// The queued states keep the cancel listener and the placeholder size that were set above.
		case QUEUEING:
			break;
		case BCASTQUEUE:
			break;

		default:
			mTvDataSize.setText(size + " "
					+ mContext.getString(R.string.tap_openfile));
			addClickListener();
			break;
		}
	}

	/**
	 * Receiver side. Only RECEIVED or BCASTRECEIVED counts as downloaded. Only then is the size
	 * shown and the open action installed; otherwise the text asks for a download and the listener
	 * is left as it was.
	 */
	public void setDataFileChatForReceiver(Message message, String fileName) {
		mMessage = message;
		
		int delivery = message.getDeliveryStatus();
		boolean isDownloaded = false;
		mIvDataIcon.setImageResource(AlbusUtils.getIconFileThumb(fileName));

		String msg = message.getText();
		String title = mContext.getString(R.string.file_processed);
		String size = mContext.getString(R.string.three_dot);
		
		if (FileMetaInfo.isFileMetaInfoValid(msg)) {
			FileMetaInfo fileInfo = FileMetaInfo.metaInfoBuilder(msg);
			title = fileInfo.getFileName();
			size = fileInfo.getFileSize();
		}

		mTvDataTitle.setText(title);

		if (delivery == MessageDeliveryStatus.BCASTRECEIVED.ordinal() || delivery == MessageDeliveryStatus.RECEIVED.ordinal()) {
			isDownloaded = true;
		}

		if (isDownloaded) {
			mTvDataSize.setText(size + " " + mContext.getResources().getString(R.string.tap_openfile));
			addClickListener();
		} else {
			mTvDataSize.setText(mContext.getResources().getString(
					R.string.tap_download));
		}
	}

	/**
	 * Runs the receiver setup first and then lays the download-progress widgets over it. With
	 * isDownloadProcess false, or progress above 100, every control is hidden and the item opens
	 * on tap.
	 */
	public void setDataFileGroupDownload(Message message, String fileName, boolean isDownloadProcess) {
		mMessage = message;
		int progress = message.getProgressUploaded();
		int deliveryStatus = message.getDeliveryStatus();
		setDataFileChatForReceiver(message, fileName);

		// No progress reported yet: a spinner if the download icon was already tapped, otherwise
		// the download icon itself.
		if (isDownloadProcess && progress <= 0) {
			if (mIsDownloadStarted) {
				mPbDataProgress.setVisibility(VISIBLE);
				mPbDataProgress.setIndeterminate(true);
				mTvDataProgress.setVisibility(VISIBLE);
				mTvDataProgress.setText("0%");
				mIvDataCancel.setVisibility(VISIBLE);
				mIvDataDownload.setVisibility(GONE);
				mCancelDownloadHelper.setVisibility(View.INVISIBLE);
				addCancelClickListener();
			} else {
				mPbDataProgress.setVisibility(GONE);
				mTvDataProgress.setVisibility(GONE);
				mIvDataDownload.setVisibility(VISIBLE);
				mIvDataCancel.setVisibility(GONE);
				mCancelDownloadHelper.setVisibility(View.INVISIBLE);
			}

		} else if (isDownloadProcess && progress <= 100 && progress > 0) {
			mPbDataProgress.setVisibility(VISIBLE);
			mPbDataProgress.setIndeterminate(false);
			mPbDataProgress.setProgress(progress);
			mTvDataProgress.setVisibility(VISIBLE);
			mTvDataProgress.setText(progress + "%");
			mIvDataCancel.setVisibility(VISIBLE);
			mIvDataDownload.setVisibility(GONE);
			mCancelDownloadHelper.setVisibility(View.INVISIBLE);
			addCancelClickListener();
		} else {
			mPbDataProgress.setVisibility(GONE);
			mTvDataProgress.setVisibility(GONE);
			mIvDataCancel.setVisibility(GONE);
			mIvDataDownload.setVisibility(GONE);
			mCancelDownloadHelper.setVisibility(View.GONE);
			addClickListener();
			// The download is treated as finished here, so the flag is reset for the next time
			// this view is bound.
			mIsDownloadStarted = false;
		}

		// For every status except BCASTRECEIVED, the title and icon come from the raw message
		// text, overriding the metadata title and the fileName icon set above.
		if (deliveryStatus != MessageDeliveryStatus.BCASTRECEIVED.ordinal()) {
			mTvDataTitle.setText(message.getText());
			mIvDataIcon.setImageResource(AlbusUtils.getIconFileThumb(message
					.getText()));
		}
	}
	
	/**
	 * Shows the same widgets as the download-started branch above but leaves the listener and
	 * mIsDownloadStarted unchanged.
	 */
	public void changeToDownloadState() {
		mPbDataProgress.setVisibility(VISIBLE);
		mPbDataProgress.setIndeterminate(true);
		mTvDataProgress.setVisibility(VISIBLE);
		mTvDataProgress.setText("0%");
		mIvDataCancel.setVisibility(VISIBLE);
		mIvDataDownload.setVisibility(GONE);
		mCancelDownloadHelper.setVisibility(View.INVISIBLE);
	}

	public void setDataFileChatItemClickListener(OnDataFileChatItemClick listener) {
		mListener = listener;
	}

	/**
	 * Callbacks for the four item actions. onDataFileDownload also receives this view, so the
	 * caller can update it, for example through changeToDownloadState.
	 */
	public interface OnDataFileChatItemClick {
		public void onDataFileClick(Message message);

		public void onDataFileDownload(Message message,	DataFileChatView dataFileChatView);

		public void onDataFileCancelUpload(Message message);

		public void onDataFileRetryUpload(Message message);
	}
}

/*
 * Uploads a local file or voice recording to a pool topic in chunks, and records its progress as a
 * discussion entry in local storage. The executor's run stores a placeholder entry, posts a
 * refreshed discussion cursor to the main handler, then queues PoolDataUploadChunk on the service
 * handler. Each chunk task sends up to 256 KiB and requeues itself, sharing the outer instance's
 * stream, buffer, offsets and read flag. When the file is exhausted, it queues
 * PoolUploadNotifyMember on the service handler and PoolNotifyUploadCompleate on the DB handler.
 * PoolDatabaseRespon delivers discussion cursors to the client, or closes them if the client is
 * gone.
 */
package com.bradera.pool;

import android.database.Cursor;

import com.bradera.R;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.CatfishUIBinder;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.IDropableRunnable;
import com.bradera.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PoolTopicDataUploadExecutor implements Runnable {

	private static final String TAG = "PoolDataUploadExecutor";
	private String mServer = null;
	private String mUserpin = null;
	private String mUsername = null;
	private String topic_key = null;
	private ICatfishClientInterface mClientInterface = null;
	private String mDataPath = null;
	private CatfishService mService = null;
	private String[] mRecipients = null;
	private String mRcpts = null;
	private long mSequence = 0;
	/**
	 * Starts equal to mSequence and serves as the object id for every chunk upload and for the
	 * member notification.
	 */
	private volatile long mObjSequence = 0;
	CatfishMessageObject mMessageObject = null;
	public File mDataFile = null;
	/**
	 * Offset of the next byte the server expects; it moves only after the server accepts a whole
	 * chunk.
	 */
	public int mBytestart = 0;
	public int mChunksent = 0;
	public int mChunksize = 0;
	public int mDatasize = 0;
	public byte[] mChunkbuffer = null;
	public FileInputStream mChunkstream = null;
	/**
	 * True makes the next chunk run read fresh bytes; false re-sends the chunk already in the
	 * buffer.
	 */
	public boolean bNeedRead = true;
	/**
	 * 262144 bytes, the most a single read or upload carries.
	 */
	public static final int mChunkMaxSize = 1024 * 256;
	private int datatype = 0;
	
	public PoolTopicDataUploadExecutor(ICatfishClientInterface ifClient, CatfishService svc, String server, String userpin,
			String username, String topicid, String datapath, int datatype) {
		this.topic_key = topicid;
		mClientInterface = ifClient;
		mService = svc;
		mServer = server;
		mUserpin = userpin;
		mUsername = username;

		mDataPath = datapath;
		mSequence = CatfishRESTAPI.uniqueMonotonicSequence();
		mObjSequence = mSequence;
		this.datatype = datatype;
		mDataFile = new File(datapath);
		Long fileLen = mDataFile.length();
		mDatasize = fileLen.intValue();
		// If the file cannot be opened, mChunkstream stays null, so the chunk task ends at once,
		// though run still stores the placeholder entry.
		try {
			mChunkstream = new FileInputStream(mDataFile);
			mChunkbuffer = new byte[mChunkMaxSize];
		} catch (FileNotFoundException e) {
			Log.e(TAG, "----POOLBCAST FAIL TO ACCESS DATA FILE: " + e.toString());
			mChunkstream = null;
		}
	}

	@Override
	public void run() {
		final PoolDataStorage ds = new PoolDataStorage(mService);

		final CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.userpin = mUserpin;
		msg.username = mUsername;
		msg.topic_key = topic_key;

		if(datatype == PoolDataType.VOICE.ordinal()) {
			msg.voicefilepath = mDataPath;
		} else {
			msg.datafile_path = mDataPath;
		}
		
		if(datatype == PoolDataType.VOICE.ordinal()) {
			mService.getString(R.string.sending_voice);
		} else {
			msg.message = mService.getString(R.string.sending_file) + " : " +
				mDataFile.getName();
		}
		
		
		// topic_key must have the form owner:sequence, e.g. "u1:42" gives owner "u1" and sequence
		// 42; a key without a colon throws here.
		msg.object_owner = topic_key.split(":")[0];
		msg.object_sequence = Long.parseLong(topic_key.split(":")[1]);

		msg.rcvtimestamp = mSequence;
		msg.sequence = mSequence;
		msg.messagetype = CatfishRESTAPI.MessageType.BCASTCONFERENCE;

		// The client is refreshed only when the placeholder was stored; the cursor is delivered on
		// the main thread.
		if (ds.storeSingleDiscuss(msg)) {
			Cursor c = ds.getDiscuss(msg.topic_key);
			mService.postToMainHandler(this.new PoolDatabaseRespon(mClientInterface,
					"com.bradera.pool.db.DISCUSS", c));
		}
		msg.recycle();

		// send the chunk now!

		mService.postToServiceHandler(this.new PoolDataUploadChunk(), 2);

	}

	public class PoolDatabaseRespon implements Runnable {

		private String uniqueKey = null;
		private ICatfishClientInterface ifselfclient = null;
		private Cursor ifcursor = null;

		public PoolDatabaseRespon(ICatfishClientInterface ifclient, String uniqueid, Cursor c) {
			uniqueKey = uniqueid;
			ifselfclient = ifclient;
			ifcursor = c;
		}

		@Override
		public void run() {
			// When there is no client, or it has finished, nothing else will consume the cursor,
			// so it is closed here.
			if (ifselfclient != null && !ifselfclient.isFinish()) {
				if (uniqueKey.compareTo("com.bradera.pool.db.DROPPED") == 0) {
					ifselfclient.onPoolTopicDeleted(null);

					if (ifcursor != null) {
						ifcursor.close();
					}

				} else {
					// The cursor is handed to the client's transform and is not closed by this
					// class on this path.
					Object objresult = ifselfclient.transfromDBCursor(
							CatfishUIBinder.DatabaseRequestOP.GET_POOL_DISCUSS, ifcursor, 0);
					ifselfclient.onDatabaseResponse(this.uniqueKey, objresult, 0);
				}

			} else {
				if (ifcursor != null) {
					ifcursor.close();
				}

			}

		}

	}

	private class PoolNotifyUploadCompleate implements Runnable {

		public PoolNotifyUploadCompleate() {

		}

		@Override
		public void run() {
			PoolDataStorage ds = new PoolDataStorage(mService);
			CatfishMessageObject msg = CatfishMessageObject.obtain();
			msg.topic_key = topic_key;
			msg.sequence = mSequence;
			msg.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.BCASTSENT;
			if(datatype == PoolDataType.VOICE.ordinal()) {
				msg.message = mService.getString(R.string.voice_sent);
			} else {
				msg.message = mService.getString(R.string.file) + " : " +
				mDataFile.getName() + " " + mService.getString(R.string.sent_upper);
			}
			

			// Updates the placeholder written by run, matched by the same topic_key and mSequence,
			// marking it BCASTSENT with the sent text.
			if (ds.updateDiscussContent(msg)) {
				Cursor c = ds.getDiscuss(msg.topic_key);
				mService.postToMainHandler(PoolTopicDataUploadExecutor.this.new PoolDatabaseRespon(mClientInterface,
						"com.bradera.pool.db.DISCUSS", c));
			}

			msg.recycle();

		}

	}

	private class PoolUploadNotifyMember implements Runnable, IDropableRunnable {

		private long mAge = System.currentTimeMillis();
	    private CatfishRESTAPI catfishRestAPI = null;
	    public int scheduleNum = 0;
	    
	    
	    @Override
	    public void incraseScheduleNum() {
	      scheduleNum++;
	    }
	    
	    @Override
	    public int getScheduleNum() {
	      return scheduleNum;
	    }

	    @Override
	    public long getAge() {
	      return mAge;
	    }

	    @Override
	    public void dropRunnable() {

	    }

		public PoolUploadNotifyMember() {

		}

		@Override
		public void run() {
			String message = null;

			// The text sent to members is the type prefix plus the file name, e.g.
			// "file:report.pdf".
			if(datatype == PoolDataType.VOICE.ordinal()) {
				message = "voice:" + mDataFile.getName();
			} else {
				message = "file:" + mDataFile.getName();
			}
			
			CatfishRESTAPI.CatfishResult result = catfishRestAPI.conferenceSendData(mServer, mUserpin, mUsername, topic_key.split(
					":")[0], Long.parseLong(topic_key.split(":")[1]), CatfishRESTAPI.MessageType.BCASTCONFERENCE.ordinal(), message, mSequence, mObjSequence);
			
			// A failure result refreshes the server host and reschedules this task; any other
			// non-success drops the notification.
			if (!result.hasSuccess()) {
				
				if (result.hasFailure()) {
					mServer = CatfishService.getServerHost();
					mService.scheduleRunnableToService(this,2);
				} else {
					Log.e(TAG, "Error Sending Data: DROP");

				}

			}

		}
		
		@Override
	    public void setRestAPI(CatfishRESTAPI mRestAPI) {
	      this.catfishRestAPI = mRestAPI;
	    }

	}

	
	private class PoolDataUploadChunk implements Runnable, IDropableRunnable {

		private long mAge = System.currentTimeMillis();
	    private CatfishRESTAPI catfishRestAPI = null;
	    public int scheduleNum = 0;
	    
	    
	    @Override
	    public void incraseScheduleNum() {
	      scheduleNum++;
	    }
	    
	    @Override
	    public int getScheduleNum() {
	      return scheduleNum;
	    }

	    @Override
	    public long getAge() {
	      return mAge;
	    }

	    @Override
	    public void dropRunnable() {

	    }

		public PoolDataUploadChunk() {

		}

		@Override
		public void run() {

			// A stream that could not be opened ends the upload with no server call.
			if (mChunkstream == null) {
				mChunkbuffer = null;
				return;
			}

			try {
				// When bNeedRead is false, the previous mChunksize and buffer contents are kept,
				// so a retry sends identical bytes.
				if (bNeedRead) {
					bNeedRead = false;
					mChunksize = mChunkstream.read(mChunkbuffer, 0, mChunkMaxSize);
				}
			} catch (IOException e) {
				mChunkbuffer = null;
				return;
			}

			// A read returns -1 at end of file, which lands here and finishes the upload; an empty
			// file finishes on the first run.
			if (mChunksize <= 0) {
				Log.d(TAG, "----POOLBCAST: SENT COMPLETE");
				try {
					mChunkstream.close();
				} catch (IOException e) {
				}
				mService.postToServiceHandler(PoolTopicDataUploadExecutor.this.new PoolUploadNotifyMember(), 2);
				// notify member first to receive
				mService.postToDBHandler(PoolTopicDataUploadExecutor.this.new PoolNotifyUploadCompleate());
				// notify ui second
				mChunkbuffer = null;

			} else {
				CatfishRESTAPI.CatfishResult r = catfishRestAPI.uploadDataChunk(mServer, mUserpin, mObjSequence,
						mDatasize, mBytestart, mChunksize, mChunkbuffer);
				
				if (r.hasSuccess()) {

					// A byteend of 0 means nothing was acknowledged, so the same chunk is sent
					// again with offsets unchanged.
					if (r.byteend == 0) {
						Log.d(TAG, "----Byte End is 0: RESEND");
						// do not change mBytestart. reattemp next!
						bNeedRead = false;
						mService.postToServiceHandler(this, 2);
						return;
					} else if (mChunksize != r.byteend - mBytestart + 1) {

						// The server's inclusive range must equal the chunk length, e.g. a start
						// of 0 with a 262144-byte chunk needs byteend 262143; a shorter range
						// abandons the upload.
						Log.d(TAG, "----TODO: HANDLE THIS BUFFERING PROBLEM"
								+ ": SERVER ACCEPT LESS THAN WE WANT TO.: DROP");
						mChunkbuffer = null;
						try {
							mChunkstream.close();
						} catch (IOException e) {
						}
					} else {
						// With start 0 and byteend 262143, mChunksent grows by 262144 and
						// mBytestart becomes 262144, and the next run reads a fresh chunk.
						mChunksent += r.byteend - mBytestart + 1;
						mBytestart = r.byteend + 1;
						bNeedRead = true;
						mService.postToServiceHandler(this, 2);
					}

				} else {
					// A failure result retries the same chunk against a refreshed host; bNeedRead
					// is left false, so the buffer is not reread.
					if (r.hasFailure()) {
						mServer = CatfishService.getServerHost();
						mService.scheduleRunnableToService(this,2);
					} else {

						Log.e(TAG, "----POOLBCAST: ERROR: DROP");
						mChunkbuffer = null;
						try {
							mChunkstream.close();
						} catch (IOException e) {
						}
					}

				}
				// This runs for every result except the byteend-0 resend, which returns early.
				r.cleaningup();

			} // end of else: mChunksize

		}
		
		@Override
	    public void setRestAPI(CatfishRESTAPI mRestAPI) {
	      this.catfishRestAPI = mRestAPI;
	    }

	}

	/**
	 * Compared by ordinal with the constructor's datatype; only VOICE is treated specially, so
	 * FILE and IMAGE both use the file path and file texts.
	 */
	public enum PoolDataType {
		FILE,
		VOICE,
		IMAGE
	}
}

/*
 * Uploads a file to the server in chunks of up to 256 KiB, then sends a conference notification
 * for it and marks the local message as sent. run() only posts a PoolDataUploadChunk to the
 * service handler. That runnable reads the next chunk into the shared buffer, uploads it, advances
 * the byte offset and reposts itself until the stream is exhausted. At the end it posts a
 * PoolUploadNotifyMember, which sends the notification and, on success, stores a text preview and
 * queues a database status update. Both runnables share the outer instance's stream, buffer and
 * offsets, so only one chunk runnable should run at a time.
 */
package com.bradera.pool;

import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.CatfishUIBinder;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.ICatfishUIBinder;
import com.bradera.service.IDropableRunnable;
import com.bradera.service.LongMessageExecutor;
import com.bradera.service.uidbexec.CUIDatabaseRequestExecutor;
import com.bradera.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class LongMessageUploadExecutor implements Runnable
{
	private static final String TAG                              = "LongMessageUploadExecutor";
	/**
	 * 262144 bytes; this is both the buffer length and the largest read requested per chunk.
	 */
	public static final int mChunkMaxSize                        = 256*1024; // 256kb maximum chunk


	/**
	 * These three are static, so every instance shares them and each new constructor overwrites
	 * them; failure paths also replace mServer with the service's current host.
	 */
	private static String mServer                                = null;
	private static String mUserpin                               = null;
	private static String mUsername                              = null;

	private CatfishService mService                              = null;
	private String mTopic_key                                    = null;
	private ICatfishClientInterface mClientInterface             = null;
	private String mDataPath                                     = null;

	private long mSequence                                       = 0;
	/**
	 * Object identifier sent with every chunk and with the final notification; the constructor
	 * sets it equal to mSequence.
	 */
	private volatile long mObjSequence                           = 0;
	// Sent Information
	public File mDataFile                                        = null;
	/**
	 * Offset of the first byte of the chunk now in the buffer; mChunksent totals bytes the server
	 * has acknowledged.
	 */
	public int mBytestart                                        = 0;
	public int mChunksent                                        = 0;
	public int mChunksize                                        = 0;
	public volatile int mDatasize                                = 0;

	/**
	 * Set to null whenever the upload finishes, fails or is dropped.
	 */
	public byte[] mChunkbuffer                                   = null;
	public FileInputStream mChunkstream                          = null;

	/**
	 * True makes the next chunk run read fresh bytes; false makes it resend the bytes already in
	 * the buffer.
	 */
	public boolean bNeedRead                                     = true;
	private CatfishMessageObject mMessage                        = null;
	private ICatfishUIBinder mIbinder                            = null;

	/**
	 * A single instance drives the whole upload by reposting itself once per chunk.
	 */
	private class PoolDataUploadChunk implements Runnable, IDropableRunnable
	{
		private long mAge                                      = System.currentTimeMillis(); // Create Now
		private CatfishRESTAPI catfishRestAPI                  = null;
		public int scheduleNum                                 = 0;

		public void incraseScheduleNum()
		{
			this.scheduleNum++;
		}

		public int getScheduleNum()
		{
			return this.scheduleNum;
		}

		public long getAge()
		{
			return mAge;
		}
		public void dropRunnable()
		{
			Log.d(TAG, "UPLOAD DROPPED");
		}

		/**
		 * Must be called before run reaches the upload, since run uses catfishRestAPI without a
		 * null check.
		 */
		public void setRestAPI( CatfishRESTAPI api )
		{
			this.catfishRestAPI = api;
		}

		public void run()
		{
			if ( mChunkstream == null )
			{
				Log.d(TAG, "----POOLBCAST: INVALID CHUNKSTREAM (NULL): CANCELED");
				mChunkbuffer = null;
				return;
			}
			try
			{
				if ( bNeedRead )
				{
					bNeedRead = false;
					// The read may return fewer than 256 KiB and returns -1 at end of stream; both
					// cases are handled by the size check below.
					mChunksize = mChunkstream.read(mChunkbuffer, 0, mChunkMaxSize);
				}
			}
			catch (IOException e)
			{
				mChunkbuffer = null;
				return;
			}
			if ( mChunksize <= 0 )
			{
				Log.d(TAG, "----POOLBCAST: SENT COMPLETE");
				try {
					mChunkstream.close();
				} catch (IOException e) {
				}
				// The notification is posted only after every byte has been read and acknowledged.
				mService.postToServiceHandler( new PoolUploadNotifyMember());
				mChunkbuffer = null;
			}
			else
			{
				Log.d(TAG, "Get byte range: bs="+String.valueOf(mBytestart)+", chsize="+String.valueOf(mChunksize)+", size="+String.valueOf(mDatasize)+", ");
				CatfishRESTAPI.CatfishResult result = catfishRestAPI.uploadDataChunk(mServer, mUserpin,
                        mObjSequence, mDatasize,  mBytestart, mChunksize, mChunkbuffer );
				if ( result.hasSuccess() )
				{
					// A byteend of 0 means nothing was acknowledged, so the buffer is kept and the
					// same chunk is posted again.
					if ( result.byteend == 0 )
					{
						// Byte end 0: resend the same chunk
						Log.d(TAG, "----Byte End is 0: RESEND");
						bNeedRead = false;
						mService.postToServiceHandler(this);
						return;
					}
					else if ( mChunksize ==  (result.byteend-mBytestart+1) )
					{
						Log.d(TAG, "Chunk Sent: "+String.valueOf(result.byteend-mBytestart)+" bytes: "+String.valueOf(mBytestart)+"-"+String.valueOf(result.byteend)+": SELF RE-POST");
						mChunksent += (result.byteend-mBytestart)+1;
						mBytestart = result.byteend+1;

						// Get Next Buffer:
						bNeedRead  = true;
						mService.postToServiceHandler(this);
					}
					else
					{
						Log.d(TAG, "----TODO: HANDLE THIS BUFFERING PROBLEM: SERVER ACCEPT LESS THAN WE WANT TO.: DROP");
						mChunkbuffer = null;
						try {
							mChunkstream.close();
						} catch (IOException e) {
						}
						// This branch returns early and skips the cleaningup call at the end, so
						// it calls it here.
						result.cleaningup();
						return;
					}
				}
				else if ( result.hasFailure() )
				{
					Log.d(TAG, "----POOLBCAST: FAILURE !!!: Re Schedule");
					// The buffer is kept for a resend, and the host is re-read before rescheduling
					// through the service rather than posting directly.
					bNeedRead = false;
					mServer = CatfishService.getServerHost();
					mService.scheduleRunnableToService(this);
				}
				else
				{
					Log.e(TAG, "----POOLBCAST: ERROR: DROP");
					mChunkbuffer = null;
					try {
						mChunkstream.close();
					} catch (IOException e) {
					}
				}
				result.cleaningup();
			}
		}
	}


	/**
	 * Opens the file and allocates the buffer. If the file is missing, mChunkstream stays null and
	 * the first chunk run exits at once.
	 */
	public LongMessageUploadExecutor(ICatfishUIBinder binder, ICatfishClientInterface ifclient, CatfishService service,
                String server, String userpin, String username, String infokey, String filepath,
                CatfishMessageObject cmo )
	{
		//
		// Create new Sequence Number for this BroadCast
		//
		mTopic_key       = infokey;
		mClientInterface = ifclient;
		mService         = service;
		mServer          = server;
		mUserpin         = userpin;
		mUsername        = username;
		mDataPath        = filepath;
		mSequence        = CatfishRESTAPI.uniqueMonotonicSequence();
		mObjSequence     = mSequence;

		mDataFile = new File( mDataPath );
		Long aa = mDataFile.length();
		// intValue keeps only the low 32 bits of the long length, so lengths above
		// Integer.MAX_VALUE do not survive.
		mDatasize = aa.intValue();
		try
		{
			mChunkstream = new FileInputStream(mDataFile);
			mChunkbuffer = new byte[mChunkMaxSize];
		}
		catch (FileNotFoundException e)
		{
			Log.e(TAG, "----POOLLONGMESSAGE FAIL TO ACCESS DATA FILE: "+e.toString());
			mChunkstream = null;
		}
		mMessage = cmo;
		mIbinder = binder;

	}


	/**
	 * No upload work runs on the caller's thread; everything happens on the service handler.
	 */
	public void run()
	{
		mService.postToServiceHandler( new PoolDataUploadChunk());
	}

	/**
	 * Sends the completion notice once every chunk has been uploaded, and then updates the stored
	 * message.
	 */
	private class PoolUploadNotifyMember implements Runnable, IDropableRunnable
	{
		private long mAge = System.currentTimeMillis();
		private CatfishRESTAPI catfishRestAPI = null;
		public int scheduleNum        = 0;

		public void incraseScheduleNum()
		{
			this.scheduleNum++;
		}

		public int getScheduleNum()
		{
			return this.scheduleNum;
		}

		public long getAge()
		{
			return mAge;
		}
		public void dropRunnable()
		{
			// Do nothing
		}

		public void setRestAPI( CatfishRESTAPI api )
		{
			this.catfishRestAPI = api;
		}

		public void run()
		{
			String message = null;

			// mTopic_key must hold at least two ':'-separated parts, the second a long; otherwise
			// split or parseLong throws. The text body is null for this message type.
			final CatfishRESTAPI.CatfishResult result = catfishRestAPI.conferenceSendData( mServer, mUserpin, mUsername,
					mTopic_key.split(":")[ 0 ],
					Long.parseLong(mTopic_key.split(":")[ 1 ]),
					CatfishRESTAPI.MessageType.BCASTCONFERENCE_LONGMESSAGE.ordinal(),
					message, LongMessageUploadExecutor.this.mSequence, LongMessageUploadExecutor.this.mObjSequence );
			if ( result.hasSuccess() )
			{
				Log.d(TAG, "PoolUploadNotifyMember:"+LongMessageUploadExecutor.this.mSequence+" "+mMessage.sequence);
				//
				// SUCCESS: Set Sent Status !!!: REFRESH IN DATABASE
				//
				PoolDataStorage ds = new PoolDataStorage( mService );
				CatfishMessageObject cmo = new CatfishMessageObject();
				cmo.topic_key = mTopic_key;
				cmo.sequence  = mMessage.sequence;
				String t = LongMessageExecutor.getLongMessage(mMessage.sequence);
				String p = "";
				if ( t != null && !t.isEmpty() )
				{
					// The preview is the first LONG_MESSAGE_CHAR_PREVIEW characters, or the whole
					// text if it is shorter. A null or empty text leaves an empty preview.
					p = t.substring(0, Math.min(LongMessageExecutor.LONG_MESSAGE_CHAR_PREVIEW, t.length()));
				}
				cmo.message   = p;
				ds.updateDiscussMessage( cmo );
				// The status change to sent is handed to the database handler with the original
				// message object.
				mService.postToDBHandler( new CUIDatabaseRequestExecutor( mIbinder, mClientInterface,
                        mMessage, CatfishUIBinder.DatabaseRequestOP.UPDATEPOOLSTATUSTOSENT));
			}
			else if ( result.hasFailure() )
			{
				// Same retry pattern as the chunk upload: refresh the host, then reschedule this
				// runnable.
				mServer = CatfishService.getServerHost();
				mService.scheduleRunnableToService(this);
			}
			else
			{
				Log.e(TAG, "Error Sending Data: DROP");
			}
			result.cleaningup();
		}
	}

}

/*
 * Uploads a chat attachment (image, voice clip, generic file or video) in chunks of up to 262144
 * bytes, then registers it on the server and sends the chat message that points to it. run()
 * prepares the upload stream: images are scaled down and re-encoded into a cache file, voice files
 * are read directly, and data and video files are read directly once a thumbnail exists. It then
 * stores a QUEUEING message and posts DataChatUploadChunk, which re-posts itself once per chunk.
 * When the file is done it posts SetDsName, which either starts ThumbUploadChunk for the thumbnail
 * or goes straight to GetSlinkFromServer; that step ends with SendChatToFriend. Both chunk
 * uploaders share the stream, buffer, offset and size fields, so only one may run at a time;
 * ChatDeliveryStatus writes each outcome back to the stored message, and a local cancel broadcast
 * whose sequence matches sets cancelUpload.
 */
package com.bradera.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.bradera.R;
import com.bradera.media.CatfishPhotoStorage;
import com.bradera.media.ImageThumbnailer;
import com.bradera.pool.PoolDataStorage;
import com.bradera.service.uisvcexec.GetStreamThumbnailExecutor;
import com.bradera.setting.CatfishPreferences;
import com.bradera.svcpersistent.DataStorageDownloadInfo;
import com.bradera.svcpersistent.DataStorageUploadBase;
import com.bradera.util.FizzlinkUtil;
import com.bradera.util.Log;
import com.bradera.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends DataStorageUploadBase for isResumeProcess, getResumeUploadData, updateTaskState and
 * deleteTaskState, which tie this upload to a task record keyed by the decimal text of mSequence.
 */
public class ChatDataUploadExecutor extends DataStorageUploadBase implements Runnable  {

	private static final String TAG = "ChatDataUploadExecutor";
	/**
	 * Size in bytes of mChunkbuffer and the largest read per chunk; a 600000-byte file goes out as
	 * chunks of 262144, 262144 and 73712 bytes.
	 */
	public static final int mChunkMaxSize = 262144;
	private CatfishService mService = null;
	private ICatfishUIBinder mServiceBinder = null;
	/**
	 * Changed from the service handler on a failure reschedule (set to
	 * CatfishService.getServerHost()) and read by the next REST call.
	 */
	private volatile String mServer = null;
	private volatile String mUserpin = null;
	private volatile String mRecipient = null;
	private String mDataPath = null;
	private String mMessage = null;
	/**
	 * Key of the main upload, passed to uploadDataChunk and sendMessage and carried in every
	 * UPLOAD_CHAT broadcast; on resume it is replaced by the stored task key.
	 */
	private volatile long mSequence = 0;
	/**
	 * Separate key under which the thumbnail chunks are uploaded; SetDsName reports it as
	 * "objsequencethumb" so the server can link the thumbnail to the main object.
	 */
	private volatile long mSequenceThumb = 0;
	/**
	 * Object key passed to setDsName; it starts equal to mSequence and is reset with it on resume.
	 */
	private long mObjSequence = 0 ;
	private String mImagethumuri = null;
	private File mCacheFile = null;
	private String mFilename = null;
	private String mTipe = null;
	private String mSlink = null;
	/**
	 * Set by the cancel receiver and polled by both chunk uploaders before and after each network
	 * call.
	 */
	private boolean cancelUpload = false;
	/**
	 * Message text for which sendBroadcastIntent sends nothing.
	 */
	private static final String LONG_MESSAGE = "_longmessage_";
	/**
	 * Single message record shared by run(), ChatDeliveryStatus, sendBroadcastIntent and
	 * SendChatToFriend; it stays null until run() has stored the message.
	 */
	CatfishMessageObject mMessageObject = null;

	// Upload variable
	public File mDataFile = null;
	/**
	 * Byte offset of the next chunk; it moves forward only after the server confirms a chunk, and
	 * SetDsName resets it to 0 for the thumbnail.
	 */
	public int mBytestart = 0;
	public int mChunksent = 0;
	/**
	 * Length of the chunk now held in mChunkbuffer, or -1 once read() reports end of stream; 0
	 * means no chunk has been read yet.
	 */
	public int mChunksize = 0;
	/**
	 * Total length of whatever file is being uploaded, used by uploadDataChunk and as the divisor
	 * for progress; it is narrowed from the long file length to an int.
	 */
	public volatile int mDatasize = 0;
	public byte[] mChunkbuffer = null;
	public FileInputStream mChunkstream = null;
	/**
	 * True when the next pass must read a new chunk. It is false while the current buffer has to
	 * be resent, so a retry reuses the same bytes at the same offset.
	 */
	public boolean bNeedRead = true;
	Context mContext = null;
    /**
     * Conversation key in the form "userpin:recipient", used to query the chat conversation and as
     * the broadcast conversation key.
     */
    public String mConvKey;
	
	private ICatfishClientInterface mClientInterface = null;

	
	/**
	 * The constructor only records its arguments and registers for cancellation; no file is opened
	 * until run().
	 */
	public ChatDataUploadExecutor(CatfishService svc, ICatfishClientInterface client, Context context, String server, String userpin, String recipient,  String datapath, String message, ICatfishUIBinder serviceBinder, String type)
	{
		mContext = context;
		mClientInterface = client;
		mServiceBinder = serviceBinder;
		mService = svc;
		mServer = server;
		mUserpin = userpin;
		mRecipient = recipient;
		mDataPath = datapath;
		mMessage = message;
		// Two separate calls, so the main object and its thumbnail always get distinct sequence
		// values.
		mSequence = CatfishRESTAPI.uniqueMonotonicSequence();
		mSequenceThumb = CatfishRESTAPI.uniqueMonotonicSequence();
		mObjSequence = mSequence ;
		mTipe = type; 

        this.mConvKey = this.mUserpin + ":" + this.mRecipient;
		
		Log.d(TAG, "+++ datapath:"+datapath+"+++");
		// The progress broadcast and the cancel receiver are set up only for a non-null path; with
		// a null path a toast is shown and nothing is registered, so no cancel broadcast can reach
		// this upload.
		if (datapath != null) {
			mDataFile = new File(datapath); 
			mFilename = mDataFile.getName();


			// Progress 0 tagged with mSequence lets listeners show the upload before any bytes are
			// sent.
			Intent intent = new Intent("com.bradera.intents.action.UPLOAD_CHAT");
			intent.putExtra("progress", 0);
			intent.putExtra("sequence", mSequence);
			LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);

			// mCancelUploadReceiver is already non-null here, because Java runs field initializers
			// before the constructor body, even for fields written later in the class.
			LocalBroadcastManager.getInstance(mService).registerReceiver(mCancelUploadReceiver, new IntentFilter("com.bradera.intents.action.CANCEL_CHAT_UPLOAD"));


		}
		else {
			Log.d(TAG, "+++ datapath:null+++");
			Toast.makeText(mContext, R.string.error_generic, Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * Cancels only when the broadcast carries a non-zero "sequence" equal to this upload's
	 * mSequence; a missing extra reads as 0 and is ignored, so one broadcast stops at most the
	 * upload it names.
	 */
	private BroadcastReceiver mCancelUploadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			long seq = intent.getLongExtra("sequence", 0);
			if(seq == 0) Log.d(TAG,"INVALID SEQUENCE: DO NOT CANCEL");
			else{
				if ( mSequence != 0 && mSequence == seq) {
					Log.d(TAG, "-----BATALKAN DOWNLOAD ---- SEQ-NYA = "+seq+"" + " OBJSEQ="+mObjSequence + " SEQ "+mSequence);
					cancelUpload = true;
				}else{
					Log.d(TAG,"Current Sequence is INVALID or 0: DO NOT CANCEL");
				}
			}
		}
	};
	
	
	/**
	 * Scales the source image down by a power of two so that it stays at least 240 pixels on its
	 * shorter side. Example: 4000x3000 halves to 2000x1500 (scale 2), 1000x750 (4) and 500x375
	 * (8); the next halving gives 187 < 240, so the image is decoded at inSampleSize 8, about
	 * 500x375.
	 */
	private Bitmap rescaleBitmap ()
	{
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first pass decodes only the bounds, so the full-size image is never loaded; if the
		// file cannot be decoded the sizes are negative, the loop exits at scale 1 and the second
		// decode returns null, which the caller checks for.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mDataFile.getAbsolutePath(), o);

		final int REQUIRED_SIZE = 240;
		int scale = 1;
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		while (true) {
			if (width_tmp / 2 < REQUIRED_SIZE
					|| height_tmp / 2 < REQUIRED_SIZE) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		o2.inJustDecodeBounds = false;
		o2.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeFile(mDataFile.getAbsolutePath(), o2);
	}
	
	/**
	 * Removes the generated thumbnail after a failed image setup; exceptions are printed and
	 * swallowed so cleanup never aborts the failure path.
	 */
	private void deteleThumbFile (Uri thumburi) {
		try {		
			File thumbfile = new File(thumburi.getPath()); 			
			if (thumbfile.exists()) {
				Log.d(TAG,"Delete thumbfile="+thumbfile.getAbsolutePath());
				thumbfile.delete();
			}
			else {
				Log.d(TAG,"thumbfile="+thumbfile.getAbsolutePath()+": Not exists");			
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}		
	}
	
	/**
	 * Entry point that picks a path by mTipe ("image", "image_JPEG", "voice", "data" or "video");
	 * any other value does nothing. Every path that succeeds ends by storing the message and
	 * posting the first DataChatUploadChunk.
	 */
	public void run()
	{
		Log.d(TAG,"To:"+mRecipient + ", Type:"+mTipe);
		//Get Image Thumbnail Path before we send the image, wait for onPostExecute. 
		// first, open the Thumnail File To Reduce Picture Size
		if (isResumeProcess()) {
			mBytestart = getResumeUploadData().mBytestart;
			mChunksent = mBytestart;
			mSequence = Long.parseLong(getResumeUploadData().mKey);
			mObjSequence = mSequence;
		}
		
		// For images, the rest of the work runs in the thumbnailer's onPostExecute once execute()
		// has produced a thumbnail URI; a null URI only logs, and no upload starts.
		if (mTipe.equals("image") || mTipe.equals("image_JPEG")){
			ImageThumbnailer mDataThumbnailer = new ImageThumbnailer(mService, CatfishService.getUserPIN(), 1, 2.0F){
				@Override
				protected void onPostExecute (Uri result){
					
					if (result != null){
						mImagethumuri = result.toString();
						Log.d(TAG, "Thumbnail is created: "+result.toString());
						try{

							// The upload sends a scaled, re-encoded copy held in this cache file,
							// not the original; a null cache file ends the path after deleting the
							// thumbnail and unregistering the cancel receiver.
							mCacheFile = CatfishPhotoStorage.getCacheFile(mContext, mFilename);
							if (mCacheFile == null) {
								deteleThumbFile(result);
								LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);
								return ;
							}
							FileOutputStream fo=new FileOutputStream (mCacheFile);
							Bitmap bitmapimage = rescaleBitmap ();

							// A null bitmap means the source could not be decoded; the empty cache
							// file and the thumbnail are deleted before returning.
							if (bitmapimage == null) {
								try {
									fo.close();
									if (mCacheFile.exists()) {
										mCacheFile.delete();
									}
								}
								catch (IOException ex) {
								}
								LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);
								deteleThumbFile(result);
								return ;
							}
							Log.d(TAG, "Image type = "+mTipe);	
							// "image_JPEG" is re-encoded as JPEG and any other image as PNG, both
							// at quality 100; PNG is lossless and ignores the quality value.
							if(mTipe.equals("image_JPEG")){
								Log.d(TAG, "Compress using JPEG format");	
								(bitmapimage).compress(Bitmap.CompressFormat.JPEG, 100, fo);
							}else{
								Log.d(TAG, "Compress using PNG format");
								(bitmapimage).compress(Bitmap.CompressFormat.PNG, 100, fo);
							}
							try {
								fo.flush();
								fo.close();
							}
							catch (IOException ex) {
							}

							// The size is taken from the finished cache file after flush and
							// close, so mDatasize matches the bytes the stream will deliver.
							Long lpz = mCacheFile.length();
							mDatasize = lpz.intValue();

							mChunkstream = new FileInputStream(mCacheFile);
							// On resume the stream skips the bytes already confirmed, so the first
							// read starts at mBytestart.
							if (isResumeProcess()) {
								mChunkstream.skip(mBytestart);
							}
							mChunkbuffer = new byte[mChunkMaxSize];
						}	catch(Exception ex) {
							Log.d(TAG,"----P2P DATA FILE: "+ex.toString());
							LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);
							mChunkstream = null;							
							if (mCacheFile.exists()) {
								mCacheFile.delete();
							}
							deteleThumbFile(result);
							return ;
						}

						Log.d(TAG, "----DCHATSHARE: Put Message in recipients record: " + mDataFile.getAbsolutePath());
						CatfishDataStorage ds = new CatfishDataStorage(mService); 
						FriendListDataStorage fds = new FriendListDataStorage(mService);
						CatfishPreferences pref = CatfishService.getCatfishPreferences();

						
						String sendername = pref.getString("username", null);
						
						// The record is marked QUEUEING with rcvtimestamp equal to the sequence;
						// later status updates find and rewrite this same record through
						// mMessageObject.
						mMessageObject = CatfishMessageObject.obtain();
						mMessageObject.messagetype = CatfishRESTAPI.MessageType.PHOTOSEND_WCOMMENT;
						mMessageObject.userpin = mUserpin;
						mMessageObject.message = mMessage;
						mMessageObject.sequence = mSequence;
						mMessageObject.object_sequence = mObjSequence;
						mMessageObject.object_owner = mUserpin;
						mMessageObject.image_path = mDataFile.getAbsolutePath();
						mMessageObject.imagethumb_uri = mImagethumuri;
						mMessageObject.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.QUEUEING;					
						mMessageObject.username = sendername;
						mMessageObject.rcvtimestamp = mSequence;
						mMessageObject.recipient = mRecipient;
						ds.storeUserMessage(mMessageObject);
						
						// The friend list's last message, activity count and activity times are
						// updated next, so the conversation list shows the upload before any chunk
						// is sent.
						fds.setLastMessage(true, mMessageObject.recipient, mMessageObject.sequence, mMessageObject.message, mMessageObject.deliverystatus.ordinal(), mMessageObject.messagetype.ordinal(), mMessageObject.image_path);
						fds.updateActivityCount(mMessageObject.recipient, 600);
						fds.setFriendLastActivity(mMessageObject.recipient, mMessageObject.rcvtimestamp);
						fds.updateLastChatActivity(mMessageObject.recipient, mMessageObject.rcvtimestamp);
						
						// The refreshed conversation cursor is handed to the client on the main
						// handler through InvokeClientCallback.
						Cursor cursor = ds.getChatConversation(mConvKey);
						mService.postToMainHandler(new InvokeClientCallback(mClientInterface, cursor));
                        Log.d(TAG, "----DCHATSHARE: Put Message in recipients record: DONE");
						
                        Log.d(TAG, "----DCHATSHARE: Post To Service: Upload DATA Chunks");
						// Starts the chunk loop. The constructor of DataChatUploadChunk also posts
						// a QUEUEING status update while no chunk has been read yet.
						mService.postToServiceHandler(new DataChatUploadChunk(mMessage), 2);
					}
					else {
						Log.d(TAG, "Thumbnail FAIL to create");
					}
														
				}
			};
			Log.d(TAG,"uri"+ Uri.fromFile(mDataFile));
			mDataThumbnailer.execute(Uri.fromFile(mDataFile));
		}
		else if(mTipe.equals("voice")){
			Log.d(TAG, "----DCHATSHARE: VOICE CHAT----");
			try {
				// An open failure clears mChunkstream and returns before any message is stored, so
				// no record is left in QUEUEING.
				Long lpz = mDataFile.length();
				mDatasize = lpz.intValue();

				mChunkstream = new FileInputStream(mDataFile);
				if (isResumeProcess()) {
					mChunkstream.skip(mBytestart);
				}
				mChunkbuffer = new byte[mChunkMaxSize];
			}
			catch (Exception ex) {
				Log.d(TAG,"----DATA FILE: "+ex.toString());
				LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);
				mChunkstream = null;							
				return ;
			}
			Log.d(TAG, "----DCHATSHARE: Put Message in recipients record: " + mDataFile.getAbsolutePath());
			CatfishDataStorage ds = new CatfishDataStorage(mService); 
			FriendListDataStorage fds = new FriendListDataStorage(mService);
			CatfishPreferences pref = CatfishService.getCatfishPreferences();
	    	
				
			String sendername = pref.getString("username", null);
			
			mMessageObject = CatfishMessageObject.obtain();
			// The voice record sets voicefilepath and, unlike the other branches, no message text.
			mMessageObject.messagetype = CatfishRESTAPI.MessageType.DATASEND_WCOMMENT;
			mMessageObject.userpin = mUserpin;
			mMessageObject.sequence = mSequence;
			mMessageObject.object_sequence = mObjSequence;
			mMessageObject.object_owner = mUserpin;
			mMessageObject.voicefilepath = mDataFile.getAbsolutePath();
			mMessageObject.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.QUEUEING;					
			mMessageObject.username = sendername;
			mMessageObject.rcvtimestamp = mSequence;
			mMessageObject.recipient = mRecipient;
			ds.storeUserMessage(mMessageObject);
			
			fds.setLastMessage(true, mMessageObject.recipient, mMessageObject.sequence, mMessageObject.message, mMessageObject.deliverystatus.ordinal(), mMessageObject.messagetype.ordinal(), mMessageObject.voicefilepath);
			fds.updateActivityCount(mMessageObject.recipient, 600);
			fds.setFriendLastActivity(mMessageObject.recipient, mMessageObject.rcvtimestamp);
			fds.updateLastChatActivity(mMessageObject.recipient, mMessageObject.rcvtimestamp);
			
			Cursor cursor = ds.getChatConversation(mConvKey);
			mService.postToMainHandler(new InvokeClientCallback(mClientInterface, cursor));
            Log.d(TAG, "----DCHATSHARE: Put Message in recipients record: DONE");
			
            Log.d(TAG, "----DCHATSHARE: Post To Service: Upload DATA Chunks");
			mService.postToServiceHandler(new DataChatUploadChunk(mMessage), 2);		
		}
		else if(mTipe.equals("data") || mTipe.equals("video")){
			// For generic files a thumbnail is tried first, but the upload goes ahead even when
			// none is produced; mImagethumuri then stays null and no thumbnail upload follows.
			if (mTipe.equals("data")) { //File Share ImageThumbnailer//
				Log.d(TAG, " --- File Share Image, create thumbnail --- ");
				ImageThumbnailer dataThumbnailer = new ImageThumbnailer(mService, CatfishService.getUserPIN(), 0, false, mDataFile.getAbsolutePath(), 2.0F)
				{
					@Override
					protected void onPostExecute (Uri result){
						Log.d(TAG, " --- onPostExecute, create thumbnail --- ");
						if (result != null) {
							mImagethumuri = result.toString();
						}
						try {
							// The source file itself is streamed; only images are re-encoded.
							Long lpz = mDataFile.length();
							mDatasize = lpz.intValue();

							mChunkstream = new FileInputStream(mDataFile);
							if (isResumeProcess()) {
								mChunkstream.skip(mBytestart);
							}
							mChunkbuffer = new byte[mChunkMaxSize];
						}
						catch (Exception ex) {
							Log.d(TAG,"----DATA FILE: "+ex.toString());
							LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);
							mChunkstream = null;							
							return ;
						}
						
						Log.d(TAG, "----DCHATSHARE: Put Message in recipients record: " + mDataFile.getAbsolutePath());
						CatfishDataStorage ds = new CatfishDataStorage(mService); 
						FriendListDataStorage fds = new FriendListDataStorage(mService);
						CatfishPreferences pref = CatfishService.getCatfishPreferences();
						
						
						String sendername = pref.getString("username", null);
						
						mMessageObject = CatfishMessageObject.obtain();
						mMessageObject.messagetype = CatfishRESTAPI.MessageType.DATASEND_WCOMMENT;
						mMessageObject.userpin = mUserpin;
						mMessageObject.message = mMessage;
						mMessageObject.sequence = mSequence;
						mMessageObject.object_sequence = mObjSequence;
						mMessageObject.object_owner = mUserpin;
						mMessageObject.datafile_path = mDataFile.getAbsolutePath();
						mMessageObject.imagethumb_uri = mImagethumuri;
						mMessageObject.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.QUEUEING;					
						mMessageObject.username = sendername;
						mMessageObject.rcvtimestamp = mSequence;
						mMessageObject.recipient = mRecipient;
						ds.storeUserMessage(mMessageObject);
						
						fds.setLastMessage(true, mMessageObject.recipient, mMessageObject.sequence, mMessageObject.message, mMessageObject.deliverystatus.ordinal(), mMessageObject.messagetype.ordinal(), mMessageObject.datafile_path);
						fds.updateActivityCount(mMessageObject.recipient, 600);
						fds.setFriendLastActivity(mMessageObject.recipient, mMessageObject.rcvtimestamp);
						fds.updateLastChatActivity(mMessageObject.recipient, mMessageObject.rcvtimestamp);
						
						Cursor cursor = ds.getChatConversation(mConvKey);
						mService.postToMainHandler(new InvokeClientCallback(mClientInterface, cursor));
                        Log.d(TAG, "----DCHATSHARE: Put Message in recipients record: DONE");
						
                        Log.d(TAG, "----DCHATSHARE: Post To Service: Upload DATA Chunks");
						mService.postToServiceHandler(new DataChatUploadChunk(mMessage), 2);
					}
				};
				dataThumbnailer.execute(Uri.fromFile(mDataFile));

			}else if(mTipe.equals("video")){ //Video Share//
				Log.d(TAG, " --- File Share video, create thumbnail --- ");
				ImageThumbnailer videodataThumbnailer = new ImageThumbnailer(mService, CatfishService.getUserPIN(), 0, true, mDataFile.getAbsolutePath())
				{
					@Override
					protected void onPostExecute (Uri result){
						Log.d(TAG, " --- onPostExecute, create thumbnail --- ");
						if (result != null) {
							mImagethumuri = result.toString();
						}
						try {
							Long lpz = mDataFile.length();
							mDatasize = lpz.intValue();

							mChunkstream = new FileInputStream(mDataFile);
							if (isResumeProcess()) {
								mChunkstream.skip(mBytestart);
							}
							mChunkbuffer = new byte[mChunkMaxSize];
						}
						catch (Exception ex) {
							Log.d(TAG,"----DATA FILE: "+ex.toString());
							LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);
							mChunkstream = null;							
							return ;
						}
						Log.d(TAG, "----DCHATSHARE: Put Message in recipients record: " + mDataFile.getAbsolutePath());
						CatfishDataStorage ds = new CatfishDataStorage(mService); 
						FriendListDataStorage fds = new FriendListDataStorage(mService);
						CatfishPreferences pref = CatfishService.getCatfishPreferences();
						
						
						String sendername = pref.getString("username", null);
						
						mMessageObject = CatfishMessageObject.obtain();
						mMessageObject.messagetype = CatfishRESTAPI.MessageType.VIDEO_STREAMING;
						mMessageObject.userpin = mUserpin;
						mMessageObject.message = mMessage;
						mMessageObject.sequence = mSequence;
						mMessageObject.object_sequence = mObjSequence;
						mMessageObject.object_owner = mUserpin;
						mMessageObject.datafile_path = mDataFile.getAbsolutePath();
						mMessageObject.imagethumb_uri = mImagethumuri;
						mMessageObject.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.QUEUEING;					
						mMessageObject.username = sendername;
						mMessageObject.rcvtimestamp = mSequence;
						mMessageObject.recipient = mRecipient;
						ds.storeUserMessage(mMessageObject);
						
						fds.setLastMessage(true, mMessageObject.recipient, mMessageObject.sequence, mMessageObject.message, mMessageObject.deliverystatus.ordinal(), mMessageObject.messagetype.ordinal(), mMessageObject.datafile_path);
						fds.updateActivityCount(mMessageObject.recipient, 600);
						// storeUserMessage and setLastMessage above ran while the type was
						// VIDEO_STREAMING; from here on later readers of mMessageObject, such as
						// sendMessage in SendChatToFriend and the CHAT_MEDIA broadcast, see
						// DATASEND_WCOMMENT.
						mMessageObject.messagetype = CatfishRESTAPI.MessageType.DATASEND_WCOMMENT;						
						fds.setFriendLastActivity(mMessageObject.recipient, mMessageObject.rcvtimestamp);
						fds.updateLastChatActivity(mMessageObject.recipient, mMessageObject.rcvtimestamp);
						
						Cursor cursor = ds.getChatConversation(mConvKey);
						mService.postToMainHandler(new InvokeClientCallback(mClientInterface, cursor));	
                        Log.d(TAG, "----DCHATSHARE: Put Message in recipients record: DONE");
						
                        Log.d(TAG, "----DCHATSHARE: Post To Service: Upload DATA Chunks");
						mService.postToServiceHandler(new DataChatUploadChunk(mMessage), 2);
					}
				};
				videodataThumbnailer.execute(Uri.fromFile(mDataFile));		
			}
		}
		
	}

	
	/**
	 * Last step of the chain: sends the chat message that refers to the uploaded object, and sets
	 * the stored status to SENT or DROP. run() uses catfishRestAPI without a null check, so
	 * setRestAPI must be called first.
	 */
	private class SendChatToFriend implements Runnable, IDropableRunnable 
	{
		private long mAge = System.currentTimeMillis();
		private CatfishRESTAPI catfishRestAPI = null;
		public int scheduleNum = 0;
		private String msg = null;
		public void incraseScheduleNum () {
			scheduleNum++;
		}
		public int getScheduleNum() {
			return scheduleNum;
		}
	
		public long getAge() {
			return mAge;
		}
		public void dropRunnable() {
			Log.e(TAG,"SEND STATUS COMMENT: SEND ERROR: DROP BY SERVICE !!!");
		}

		public SendChatToFriend(String message)
		{
			msg = message;
		}
		
		public void run()
		{

			String sendername = CatfishService.getCatfishPreferences().getString("username", null);
			JSONObject object = new JSONObject();
			try {
				File dataFile = new File(mDataPath);
				object.put("message", mMessage);
				// The payload carries the comment, the file name lower-cased with Locale.US so
				// that it does not depend on the device locale, the mSlink obtained by
				// GetSlinkFromServer, and the upload type.
				object.put("name", dataFile.getName().toLowerCase(Locale.US));
				object.put("slink", mSlink);
				
				// "image_JPEG" is reported as plain "image", so receivers see one image type
				// whatever format was used.
				if(mTipe.equals("image_JPEG")){
					object.put("tipe", "image");
				}else{
					object.put("tipe", mTipe);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		Log.d(TAG, "sender: "+sendername);

			// mMessageObject.messagetype and mSequence tie this message to the record stored in
			// run() and to the uploaded object.
			CatfishRESTAPI.CatfishResult result = catfishRestAPI.sendMessage(CatfishService.getCurrentServerHost(), mUserpin, mRecipient, mMessageObject.messagetype.ordinal() , object.toString(), mSequence);
			if (result.hasSuccess()) {
				FriendListDataStorage fds = new FriendListDataStorage(mService);
				fds.setLastMessageStatus(true, mRecipient, CatfishRESTAPI.MessageDeliveryStatus.SENT.ordinal());
				mService.postRunnableToDbThread(new ChatDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.SENT, msg));

			} 
			else if (result.hasFailure()) {
				mServer = CatfishService.getServerHost();
				mService.scheduleRunnableToService(this, 2);
			}
			else {
				Log.e(TAG,"SEND IMAGE STATUS COMMENT: SEND ERROR: DROP !!!");
				mService.postRunnableToDbThread(new ChatDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.DROP));

			}
			
			// Progress 101 with state 2 is broadcast after every outcome, including the
			// rescheduled failure.
			Intent intent = new Intent("com.bradera.intents.action.UPLOAD_CHAT");
			intent.putExtra("progress", 101);
			intent.putExtra("progress_state", 2);
			intent.putExtra("sequence", mSequence);
			LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
			
			result.cleaningup();
		}
		

		public void setRestAPI(CatfishRESTAPI restApi)
		{
			catfishRestAPI = restApi;
		}
	}
	
	/**
	 * Asks the server for the slink of the uploaded object. On success it stores it in mSlink
	 * before posting the thumbnail fetch, the file-info query and SendChatToFriend, all of which
	 * read that value.
	 */
	private class GetSlinkFromServer implements Runnable, IDropableRunnable 
	{
		private long mAge = System.currentTimeMillis();
		private CatfishRESTAPI catfishRestAPI = null;
		private boolean send = true;
		private boolean mIsSent = false;
		private String mMsg = null;
		public int scheduleNum = 0;
		public void incraseScheduleNum () {
			scheduleNum++;
		}
		public int getScheduleNum() {
			return scheduleNum;
		}
			
		public long getAge() {
			return mAge;
		}
		public void dropRunnable() {

		}

		public GetSlinkFromServer(String msg) {
			mMsg = msg;
		}
		
		public void run()
		{
			
			// The user pin is passed as both arguments, because the object is owned by the sender.
			CatfishRESTAPI.CatfishResult result = catfishRestAPI.getSlink(mServer, mUserpin, mUserpin, mSequence);

			if (result.hasSuccess()) {
				 				 					 
				mSlink = result.slink;
				mService.postToServiceHandler(new GetStreamThumbnailExecutor(mService, mSlink), 2);	
				mService.postRunnableToService(new SlinkFileInfoExecutor(mService, mSequence, CatfishService.getCurrentServerHost(), mSlink, false, false), 2);
				 mService.postToServiceHandler(new SendChatToFriend(mMsg), 2);				 
			}
			else if (result.hasFailure()) {
				Log.d(TAG,"----CHAT GET SLINK: FAILURE !!!: Re Schedule");				
				mServer = CatfishService.getServerHost();
				mService.scheduleRunnableToService(this, 2);
				
				Intent intent = new Intent("com.bradera.intents.action.UPLOAD_CHAT");
				intent.putExtra("progress", 101);
				intent.putExtra("progress_state", 4);
				intent.putExtra("sequence", mSequence);
				LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
			}
			else  {
				Log.e(TAG,"----CHAT GET SLINK: ERROR: DROP");
				mService.postRunnableToDbThread(new ChatDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.DROP));

				Intent intent = new Intent("com.bradera.intents.action.UPLOAD_CHAT");
				intent.putExtra("progress", 101);
				intent.putExtra("sequence", mSequence);
				intent.putExtra("progress_state", 4);				
				LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);

			}
			result.cleaningup();
		}
		public void setRestAPI(CatfishRESTAPI restApi)
		{
			catfishRestAPI = restApi;
		}
	}

	
	/**
	 * Registers the uploaded object's name, type and description under mObjSequence, then starts
	 * either the thumbnail upload or the slink request.
	 */
	private class SetDsName implements Runnable, IDropableRunnable 
	{
		private long mAge = System.currentTimeMillis();
		private CatfishRESTAPI catfishRestAPI = null;
		private boolean send = true;
		private boolean mIsSent = false;
		public int scheduleNum = 0;
		public void incraseScheduleNum () {
			scheduleNum++;
		}
		public int getScheduleNum() {
			return scheduleNum;
		}
			
		public long getAge() {
			return mAge;
		}
		public void dropRunnable() {
		}

		private String mMsgsetdsname = null;
		
		public SetDsName(String msg) {
			mMsgsetdsname = msg;

		}
		
		public String getMimeType(String url) {
		    String type = null;
		    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		    if (extension != null) {
		        MimeTypeMap mime = MimeTypeMap.getSingleton();
		        type = mime.getMimeTypeFromExtension(extension);
		    }
		    return type;
		}

		public void run()
        {
			// The name and type come from mDataFile, which still points to the main file here,
			// because this step runs only after the main upload has finished and before the fields
			// are moved to the thumbnail.
			String dtname = Utils.getSafeFileName(mDataFile.getName());
			int dttype = FizzlinkUtil.getFizzlinkTypeFromExtension(mDataFile);
			
			JSONObject object = new JSONObject();
			try {
				File dataFile = new File(mDataPath);
				if(mMsgsetdsname != null){
					object.put("desc", mMsgsetdsname);
				}else{
					object.put("desc", "");
				}
				
				// The description JSON holds the comment (an empty string when it is null) and the
				// thumbnail's sequence.
				object.put("objsequencethumb", mSequenceThumb);
				Log.d(TAG, "!@@@ objsequencethumb:"+mSequenceThumb+" ownerpin:"+mUserpin);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String dtdesc = object.toString();
			
			CatfishRESTAPI.CatfishResult result = catfishRestAPI.setDsName(mServer, mUserpin, mUserpin, mObjSequence, dtname, dttype, dtdesc);
			if (result.hasSuccess()) {

				// With no thumbnail the chain skips straight to the slink request.
				if(mImagethumuri == null){
					Log.d(TAG, "@@@ mImagethumuri null");
					mService.postToServiceHandler(new GetSlinkFromServer(mMsgsetdsname), 2);
				}
				else{

					// The shared upload fields are pointed at the thumbnail file and reset to
					// offset 0 with a fresh read, so ThumbUploadChunk can reuse the same chunk
					// loop; mDataFile no longer names the original file after this.
					try {
						Uri myUri = Uri.parse(mImagethumuri);
						mDataFile = new File(myUri.getPath()); 
						Log.d(TAG, "++++ myUri.getPath:"+myUri.getPath()+"+++");
						
						Long lpz = mDataFile.length();
						mDatasize = lpz.intValue();

						mChunkstream = new FileInputStream(mDataFile);
						mChunkbuffer = new byte[mChunkMaxSize];

						mBytestart = 0;
						bNeedRead = true;
					} catch (FileNotFoundException e) {
						mService.postToServiceHandler(new GetSlinkFromServer(mMsgsetdsname), 2);
						return;
					}			
					mService.postToServiceHandler(new ThumbUploadChunk(mMsgsetdsname), 2);

				}				
			}
			else if (result.hasFailure())
			{			
				Log.d(TAG,"----STATCOMM: FAILURE !!!: Re Schedule");
				mServer = CatfishService.getServerHost();
				mService.scheduleRunnableToService(this, 2);

				Intent intent = new Intent("com.bradera.intents.action.UPLOAD_CHAT");
				intent.putExtra("progress", 101);
				intent.putExtra("sequence", mSequence);
				intent.putExtra("progress_state", 4);				
				LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
			}
			else  {
				Intent intent = new Intent("com.bradera.intents.action.UPLOAD_CHAT");
				intent.putExtra("progress", 101);
				intent.putExtra("progress_state", 4);
				intent.putExtra("sequence", mSequence);
				LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);

				Log.e(TAG,"----STATCOMM: SETDSNAME ERROR: DROP");
				mService.postRunnableToDbThread(new ChatDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.DROP));
			}
			result.cleaningup();
		}
		
	    public void setRestAPI(CatfishRESTAPI restApi)
	    {
	    	catfishRestAPI = restApi;
	    }
	}

	/**
	 * Runs on the database thread and writes a delivery status into the shared mMessageObject,
	 * then refreshes the client's conversation view if the update succeeded.
	 */
	private class ChatDeliveryStatus implements Runnable
	{
		private CatfishRESTAPI.MessageDeliveryStatus mDeliveryStatus = CatfishRESTAPI.MessageDeliveryStatus.UNDEFINED;
		private String mMessage = null;
		
		
		public ChatDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus deliverystatus)
		{
			mDeliveryStatus = deliverystatus;
		}
				
		public ChatDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus deliverystatus, String msg) {
			mDeliveryStatus = deliverystatus;
			mMessage = msg;
		}
		public void run()
		{
			CatfishDataStorage ds = new CatfishDataStorage(mService);

			mMessageObject.deliverystatus = mDeliveryStatus;
			mMessageObject.recipient = mRecipient;
			mMessageObject.userpin = mUserpin;
			mMessageObject.sequence = mSequence;	
			// The stored text is rebuilt with meta info from mDataPath, the original file, so it
			// still describes the upload after SetDsName has moved mDataFile to the thumbnail; a
			// null or empty comment becomes "".
			if (mMessage != null && mMessage.length() > 0) {
				mMessageObject.message = PoolDataStorage.messageWithMetaInfoBuilder(mMessage, new File(mDataPath));
			}
			else {
				mMessageObject.message = PoolDataStorage.messageWithMetaInfoBuilder("", new File(mDataPath));
			}
			// The slink is written only once GetSlinkFromServer has set it, so earlier status
			// updates leave the record's slink unchanged.
			if (mSlink != null) {
				mMessageObject.slink = mSlink;
			}

			if (ds.updateMessageSentStatusNMessage(mMessageObject) == true) {
				Log.e(TAG,"----DCHATSHARE: UPDATE DELVERY STATUS IN DB");
				Cursor cursor = ds.getChatConversation(mConvKey);
				mService.postToMainHandler(new InvokeClientCallback(mClientInterface, cursor));
				
			} else {
				Log.e(TAG,"----DCHATSHARE: FAIL TO UPDATE DELVERY STATUS IN DB");
			}
		}
	}
	
	/**
	 * Announces a finished media upload to receivers inside this app's package only, since
	 * setPackage limits delivery to that package; a message equal to LONG_MESSAGE produces no
	 * broadcast.
	 */
	public void sendBroadcastIntent(CatfishMessageObject msg) {
		if(msg != null && msg.message != null){
			if (msg.message.equals(LONG_MESSAGE)) {
				return;
			}
		}
		Intent broadcastIntent = new Intent() ;
		String convkey ;
		// The conversation key is rebuilt from the message when mConvKey is null; the constructor
		// always sets it, so the rebuild only covers a cleared field.
		if (mConvKey == null){
			convkey = msg.userpin + ":" + msg.recipient;
		}
		else {
			convkey = mConvKey;
		}
		broadcastIntent.putExtra("senderpin", msg.userpin);
		broadcastIntent.putExtra("sendername", msg.username);
		broadcastIntent.putExtra("conversation_key", convkey);
		broadcastIntent.putExtra("image_path", msg.image_path);
		broadcastIntent.putExtra("sequence", msg.sequence);
		broadcastIntent.putExtra("imagethumb_uri", msg.imagethumb_uri);
		broadcastIntent.putExtra("voicefilepath", msg.voicefilepath);
		broadcastIntent.putExtra("datafile_path", msg.datafile_path);
		broadcastIntent.putExtra("message", mMessage);
		broadcastIntent.putExtra("messagetype", msg.messagetype.ordinal());
		broadcastIntent.putExtra("rcvtimestamp", msg.rcvtimestamp);
		broadcastIntent.putExtra("object_owner", msg.object_owner);
		broadcastIntent.putExtra("object_sequence", msg.object_sequence);
		broadcastIntent.setAction("com.bradera.intents.action.CHAT_MEDIA");
		broadcastIntent.setPackage(mService.getPackageName());
		mService.sendBroadcast(broadcastIntent);
		Log.d(TAG,"SEND BROADCAST MEDIA FROM CHAT WITH TEXT");
	}

	/**
	 * Sends one chunk per run() and re-posts itself until read() reports end of file. Each pass
	 * records the offset through updateTaskState first, so an interrupted upload can resume from
	 * the last confirmed chunk.
	 */
	private class DataChatUploadChunk implements Runnable, IDropableRunnable
	{
		/**
		 * mAge is refreshed after every confirmed chunk, so getAge gives the time of the last
		 * progress rather than the time of creation.
		 */
		private volatile long mAge = System.currentTimeMillis();
		private CatfishRESTAPI catfishRestAPI = null;
		public int scheduleNum = 0;
		public void incraseScheduleNum () {
			scheduleNum++;
		}
		public int getScheduleNum() {
			return scheduleNum;
		}
			
		public long getAge() {
			return mAge;
		}

		private String mMsg = null;
		
		/**
		 * When the service drops this runnable, the cache file, the cancel receiver and the task
		 * record are released as on any other terminal path.
		 */
		public void dropRunnable() {
			if (mCacheFile != null) {
				if (mCacheFile.exists()) {
					mCacheFile.delete();
				}
			}
			LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);
            deleteTaskState(String.valueOf(mSequence), false);
		}
		
		public DataChatUploadChunk(String msg)
		{
			// mChunksize is still 0 only before the first chunk is read, so the QUEUEING update is
			// posted once for the main upload and not again on later passes.
			if (mChunksize == 0) {
				mService.postRunnableToDbThread(new ChatDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.QUEUEING, msg));
			}
			mMsg = msg;
		}
		
		public void run()
		{
            JSONObject additionalJson = new JSONObject();
            try {
                additionalJson.put("type", mTipe);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The offset recorded here is the start of the chunk about to be sent, because
            // mBytestart moves forward only after the server confirms a chunk.
            updateTaskState(String.valueOf(mSequence),
                    mDataFile.getAbsolutePath(),
                    mDatasize,
                    mBytestart,
                    DataStorageDownloadInfo.DataStorageStreamType.CHAT_DATA.ordinal(),
                    additionalJson.toString(),
                    false);
			// A null stream means run() failed to open the file; the message is marked DROP and
			// all state is cleaned up.
			if (mChunkstream == null) {
				Log.d(TAG, "----DCHATSHARE: INVALID CHUNKSTREAM (NULL): CANCELED");
				LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);
				mService.postRunnableToDbThread(new ChatDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.DROP));
				mChunkbuffer = null;
				if (mCacheFile != null) {
					if (mCacheFile.exists()) {
						mCacheFile.delete();
					}
				}
                deleteTaskState(String.valueOf(mSequence), false);
				return ;
			}

			try {
				// Reads only when the previous chunk was accepted; after a failure or a "byteend
				// 0" reply the buffer and mChunksize are kept and resent unchanged.
				if (bNeedRead) {
					bNeedRead = false;
					mChunksize = mChunkstream.read(mChunkbuffer, 0, mChunkMaxSize);
				}
				
			}
			catch (IOException ioex) {
				Log.d(TAG, "----DCHATSHARE: FAIL TO READ STREAM: CANCELED");			
				LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);
				mChunkbuffer = null;
				mService.postRunnableToDbThread(new ChatDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.DROP));
				if (mCacheFile != null) {
					if (mCacheFile.exists()) {
						mCacheFile.delete();
					}
				}
                deleteTaskState(String.valueOf(mSequence), false);
				return ;
			}

			// A read at end of file returns -1, which ends the upload: the stream is closed, the
			// cache file and task record are removed, and SetDsName continues the chain.
			if (mChunksize <= 0) {
				Log.d(TAG,"----DCHATSHARE: SENT COMPLETE-----@@@@");	
				LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);
					
				if (mMessageObject != null) {
					sendBroadcastIntent (mMessageObject);
				}
				Log.d(TAG, "----DCHATSHARE: Post To Notify Recipients");
				mService.postToServiceHandler(new SetDsName(mMsg), 2);
				try {
					mChunkstream.close();
				}
				catch (IOException ex) {
				}
				if (mCacheFile != null) {
					if (mCacheFile.exists()) {
						mCacheFile.delete();
					}
				}
				mChunkbuffer = null;
                deleteTaskState(String.valueOf(mSequence), false);
			}
			else if(cancelUpload) {
				Log.d(TAG,"canceling upload is on progress.....");
				LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);
				
				Intent intent = new Intent("com.bradera.intents.action.UPLOAD_CHAT");
				intent.putExtra("progress", 101);
				intent.putExtra("sequence", mSequence);
				intent.putExtra("progress_state", 3);
				LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);	
				
				mService.postRunnableToDbThread(new ChatDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.DROP));
                deleteTaskState(String.valueOf(mSequence), false);
				return;	
			}
			else {
				CatfishRESTAPI.CatfishResult result = catfishRestAPI.uploadDataChunk(mServer, mUserpin, mSequence, mDatasize, mBytestart, mChunksize, mChunkbuffer );

	            // A cancel that arrived during the network call is honoured at once, so the offset
	            // is not moved and no further chunk is posted.
	            if (cancelUpload) {
	                Log.d(TAG,"canceling upload is on progress.....");
	                LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);

	                Intent intent = new Intent("com.bradera.intents.action.UPLOAD_CHAT");
	                intent.putExtra("progress", 101);
					intent.putExtra("sequence", mSequence);
					intent.putExtra("progress_state", 3);
	                LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);

	                mService.postRunnableToDbThread(new ChatDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.DROP));
                    deleteTaskState(String.valueOf(mSequence), false);
	                return;
	            }
				
				if (result.hasSuccess()){
					mAge = System.currentTimeMillis();
					// A byteend of 0 is taken as a request to resend; bNeedRead stays false so the
					// same buffer goes out again.
					if (result.byteend == 0) {
						Log.d(TAG,"----Byte End is 0: RESEND");	
						bNeedRead = false;
						mAge = System.currentTimeMillis();
						mService.postToServiceHandler(this, 2);
						return ;
					}
					// The server must confirm exactly this chunk: from offset 0 with 262144 bytes,
					// byteend must be 262143; any other value ends the upload as DROP.
					if (mChunksize != result.byteend - mBytestart + 1) {
						Log.d(TAG,"----TODO: HANDLE THIS BUFFERING PROBLEM: SERVER ACCEPT LESS THAN WE WANT TO.: DROP");	
						LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);
						mChunkbuffer = null;
						try {
							mChunkstream.close();
						} catch (IOException ex) {
						}
						mService.postRunnableToDbThread(new ChatDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.DROP));
						if (mCacheFile != null) {
							if (mCacheFile.exists()) {
								mCacheFile.delete();
							}
						}
                        deleteTaskState(String.valueOf(mSequence), false);
						result.cleaningup();

						return ;
					}

					Log.d(TAG,"Chunk Sent: " + String.valueOf(result.byteend - mBytestart)+" bytes: " +
							String.valueOf(mBytestart) +
							"-" + 
							String.valueOf(result.byteend) + 					 					
							": SELF RE-POST");

					// After the example above, mBytestart becomes 262144 and the next read fetches
					// the following chunk.
					mChunksent += (result.byteend - mBytestart + 1);
					mBytestart = result.byteend + 1;
					// The long cast keeps mBytestart * 100 from overflowing an int for files above
					// about 21 MB; 262144 of 1048576 bytes gives 25.
					int progress = (int) (((long) mBytestart * 100) / mDatasize);
					
                    Intent intent = new Intent("com.bradera.intents.action.UPLOAD_CHAT");
					intent.putExtra("progress", progress);
					intent.putExtra("sequence", mSequence);
                    LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
                    
					bNeedRead = true;
					mService.postToServiceHandler(this, 2);	
				}
				else if (result.hasFailure()) {
					Log.d(TAG,"----DCHATSHARE: FAILURE !!!: Re Schedule");	
					bNeedRead = false;
					mServer = CatfishService.getServerHost();
					mService.scheduleRunnableToService(this, 2);			
				}
				else 
				{
					Log.e(TAG,"----DCHATSHARE: ERROR: DROP");

                    LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);

                    Intent intent = new Intent("com.bradera.intents.action.UPLOAD_CHAT");
					intent.putExtra("progress", 0);
					intent.putExtra("sequence", mSequence);
					intent.putExtra("progress_state", 4);
                    LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);

                    mChunkbuffer = null;
					try {
						mChunkstream.close();
					} catch (IOException ex) {
					}
					mService.postRunnableToDbThread(new ChatDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.DROP));
					if (mCacheFile != null) {
						if (mCacheFile.exists()) {
							mCacheFile.delete();
						}
					}
                    deleteTaskState(String.valueOf(mSequence), false);

				}
				result.cleaningup();
			}
		}
		
		public void setRestAPI(CatfishRESTAPI restApi)
		{
			catfishRestAPI = restApi;
		}
	}
	/**
	 * Same chunk loop as DataChatUploadChunk, but it sends the thumbnail under mSequenceThumb,
	 * writes no task record and sends no progress broadcasts; it relies on SetDsName having moved
	 * the shared fields to the thumbnail first.
	 */
	private class ThumbUploadChunk implements Runnable, IDropableRunnable
	{
		private volatile long mAge = System.currentTimeMillis();
		private CatfishRESTAPI catfishRestAPI = null;
		public int scheduleNum = 0;
		public void incraseScheduleNum () {
			scheduleNum++;
		}
		public int getScheduleNum() {
			return scheduleNum;
		}
			
		public long getAge() {
			return mAge;
		}


		private String mMsg = null;
		
		public void dropRunnable() {
			if (mCacheFile != null) {
				if (mCacheFile.exists()) {
					mCacheFile.delete();
				}
			}
			LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);
		}
		
		public ThumbUploadChunk(String msg)
		{
			mMsg = msg;
		}
		
		public void run()
		{
			if (mChunkstream == null) {
				Log.d(TAG, "----DCHATSHARE_THUMB: INVALID CHUNKSTREAM (NULL): CANCELED");
				LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);
				mService.postRunnableToDbThread(new ChatDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.DROP));
				mChunkbuffer = null;
				if (mCacheFile != null) {
					if (mCacheFile.exists()) {
						mCacheFile.delete();
					}
				}
				return ;
			}

			try {
				if (bNeedRead) {
					bNeedRead = false;
					mChunksize = mChunkstream.read(mChunkbuffer, 0, mChunkMaxSize);
				}
				
			}
			catch (IOException ioex) {
				Log.d(TAG, "----DCHATSHARE_THUMB: FAIL TO READ STREAM: CANCELED");			
				LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);
				mChunkbuffer = null;
				mService.postRunnableToDbThread(new ChatDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.DROP));
				if (mCacheFile != null) {
					if (mCacheFile.exists()) {
						mCacheFile.delete();
					}
				}
				return ;
			}

			// When the thumbnail is complete the chain continues with GetSlinkFromServer, the same
			// step that is used when there is no thumbnail.
			if (mChunksize <= 0) {
				Log.d(TAG,"----DCHATSHARE_THUMB: SENT COMPLETE-----@@@@");
				Log.d(TAG, "!@@@ object sequence:"+mSequenceThumb+" object owner"+mUserpin);
				LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);
				if (mMessageObject != null) {
					sendBroadcastIntent (mMessageObject);
				}
				Log.d(TAG, "----DCHATSHARE_THUMB: Post To Notify Recipients");
				mService.postToServiceHandler(new GetSlinkFromServer(mMsg), 2);
				try {
					mChunkstream.close();
				}
				catch (IOException ex) {
				}
				if (mCacheFile != null) {
					if (mCacheFile.exists()) {
						mCacheFile.delete();
					}
				}
				mChunkbuffer = null;
			}
			else if(cancelUpload) {
				Log.d(TAG,"canceling upload is on progress.....");
				LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);
				mService.postRunnableToDbThread(new ChatDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.DROP));
				return;	
			}
			else {
				// The thumbnail goes out under mSequenceThumb, the value SetDsName reported as
				// "objsequencethumb".
				CatfishRESTAPI.CatfishResult result = catfishRestAPI.uploadDataChunk(mServer, mUserpin, mSequenceThumb, mDatasize, mBytestart, mChunksize, mChunkbuffer );

	            if (cancelUpload) {
	                Log.d(TAG,"canceling upload is on progress.....");
	                LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);
	                mService.postRunnableToDbThread(new ChatDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.DROP));
	                return;
	            }
				
				if (result.hasSuccess()){
					mAge = System.currentTimeMillis();
					if (result.byteend == 0) {
						Log.d(TAG,"----Byte End is 0: RESEND");	
						bNeedRead = false;
						mAge = System.currentTimeMillis();
						mService.postToServiceHandler(this, 2);
						return ;
					}
					if (mChunksize != result.byteend - mBytestart + 1) {
						Log.d(TAG,"----TODO: HANDLE THIS BUFFERING PROBLEM: SERVER ACCEPT LESS THAN WE WANT TO.: DROP");	
						LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);
						mChunkbuffer = null;
						try {
							mChunkstream.close();
						} catch (IOException ex) {
						}
						mService.postRunnableToDbThread(new ChatDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.DROP));
						if (mCacheFile != null) {
							if (mCacheFile.exists()) {
								mCacheFile.delete();
							}
						}
						result.cleaningup();

						return ;
					}

					Log.d(TAG,"Chunk Sent: " + String.valueOf(result.byteend - mBytestart)+" bytes: " +
							String.valueOf(mBytestart) +
							"-" + 
							String.valueOf(result.byteend) + 					 					
							": SELF RE-POST");

					mChunksent += (result.byteend - mBytestart + 1);
					mBytestart = result.byteend + 1;
					int percent = (int) ((long) mBytestart * 100 / mDatasize);

					bNeedRead = true;
					mService.postToServiceHandler(this, 2);	
				}
				else if (result.hasFailure()) {
					Log.d(TAG,"----DCHATSHARE_THUMB: FAILURE !!!: Re Schedule");	
					bNeedRead = false;
					mServer = CatfishService.getServerHost();
					mService.scheduleRunnableToService(this, 2);			
				}
				else 
				{
					Log.e(TAG,"----DCHATSHARE_THUMB: ERROR: DROP");
					LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);
					mChunkbuffer = null;
					try {
						mChunkstream.close();
					} catch (IOException ex) {
					}
					mService.postRunnableToDbThread(new ChatDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.DROP));
					if (mCacheFile != null) {
						if (mCacheFile.exists()) {
							mCacheFile.delete();
						}
					}
					
				}
				result.cleaningup();
				
			}
		}
		
		public void setRestAPI(CatfishRESTAPI restApi)
		{
			catfishRestAPI = restApi;
		}
	}

	/**
	 * Runs on the main handler and turns the conversation cursor into the client's result type for
	 * SEND_CONV_MESSAGE, then delivers it as a GET_CONVERSATION response.
	 */
	private class InvokeClientCallback implements Runnable
	{
		private Cursor mCursor;
		private ICatfishClientInterface mIfClient;
		
		public InvokeClientCallback(ICatfishClientInterface client, Cursor cursor)
		{
			mCursor = cursor;
			mIfClient = client;
		}
		
		public void run()
		{
			// Nothing is delivered when the client is null or reports that it is finished.
			if( mIfClient != null && !mIfClient.isFinish()){
				Log.d(TAG, "----DCHATSHARE: invoke client calback");
				// Recipients Databases Operation
				Object objresult = mIfClient.transfromDBCursor(CatfishUIBinder.DatabaseRequestOP.SEND_CONV_MESSAGE, mCursor, 0);
				mIfClient.onDatabaseResponse("com.bradera.db.GET_CONVERSATION", objresult, 0);
			}
			else {
                Log.d(TAG, "----DCHATSHARE: cannot invoke client calback");
			}
		}
	}
}

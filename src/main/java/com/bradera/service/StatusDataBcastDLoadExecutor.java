/*
 * Downloads the media or long text attached to a status comment from the server in byte-range
 * chunks, writes it to a local file, then stores the message in the database and notifies the UI.
 * The constructor parses the message JSON, picks the target file by its tipe, broadcasts progress
 * 0 and registers a local receiver that raises a cancel flag when a CANCEL_STATUS_DOWNLOAD intent
 * carries the same record id. run asks the server for the object's size, then posts
 * GetDataStorageChunks, which writes one range per pass into a single FileOutputStream and reposts
 * itself until every byte has arrived. On completion GetSlinkFromServer is posted, and on its
 * success VoiceBcastDLUpdateDB goes to the DB thread to insert or update the message and signal
 * the service; cancel and drop paths delete the partial file and post DeleteDownloadFlag.
 */
package com.bradera.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.bradera.media.CatfishPhotoStorage;
import com.bradera.media.ImageThumbnailer;
import com.bradera.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * The IDropableRunnable methods give the service a schedule count, an age and a drop hook.
 * setRestAPI must be given a CatfishRESTAPI before run, because run dereferences catfishRestAPI.
 */
public class StatusDataBcastDLoadExecutor implements Runnable, IDropableRunnable{

	private static final String TAG = "StatusDataBcastDLoadExecutor";
	/**
	 * sendBroadcastIntent sends nothing for a message whose text equals this placeholder.
	 */
	private static final String LONG_MESSAGE = "_longmessage_";

	/**
	 * This field is static, so a chunk size grown or reduced by one download carries over to later
	 * downloads in the same process. The first range of a new download is 0 to mChunkMaxSize-1,
	 * for example 0..16383 at the starting value.
	 */
	private static int mChunkMaxSize = 16384;
	private CatfishService mService = null;
	private String mServer = null;
	private String mUserpin = null;
	private String mSenderpin = null;
	private String mSendername = null;
	private String mDataPath = null;
	private String mMessage = null;
	/**
	 * mSequence is the message's own sequence and also names the text file. mObjSequence comes
	 * from the JSON and selects the stored object on the server. mStsSequence is the status
	 * sequence used in conversation_key.
	 */
	private long mSequence = 0;
	private long mObjSequence = 0;
	private long mStsSequence = 0;
	private String mObjOwner = null;
	private String mTipe=null;
	private String mIdRecord=null;
	private String mSlink = null;

	/**
	 * Download progress shared with the chunk runnable: mDatasize is the total reported by the
	 * server, mWriten counts the bytes received so far, and mBytestart..mByteend is the inclusive
	 * range of the next request.
	 */
	private int mDatasize = 0;
	private int mWriten = 0;
	private byte[] mChunkbuffer = null;
	private FileOutputStream mChunkstream = null;
	private File mDataFile = null;
	private int mBytestart = 0;
	private int mByteend = 0;
	/**
	 * Set by the cancel receiver and polled by run and by each chunk pass, before and after its
	 * network call. Nothing in this class clears it once it is set.
	 */
	private boolean mbCancelDownload=false;

	/**
	 * Creation time in milliseconds, returned by getAge.
	 */
	private long mAge = 0;
	public int scheduleNum = 0;
	/**
	 * Null until setRestAPI is called.
	 */
	private CatfishRESTAPI catfishRestAPI = null;

	/**
	 * Evaluated once when the class loads, so it reflects the external storage directory at that
	 * moment.
	 */
	public static final String mParentPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.obbenex.paytrenmessenger";

	/** receiver for cancelling this download*/
	private BroadcastReceiver mCancelDownloadReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String id=intent.getStringExtra("id");
			Log.d(TAG,"id : "+id);

			// A broadcast without an id cancels nothing.
			if (id==null){
				Log.d(TAG,"INVALID ID (NULL): DO NOT CANCEL");
				return;
			}

			// Only an intent carrying exactly this download's record id cancels it. When mIdRecord
			// is null, no intent can match.
			if (mIdRecord!=null && mIdRecord.equals(id)){
				Log.d(TAG,"-----BATALKAN DOWNLOAD ---- id-NYA = "+id+" midrecord="+mIdRecord);
				mbCancelDownload=true;
			}
			else{
				Log.d(TAG,"Current ID is NULL: DO NOT CANCEL");
			}

		}
  };

	public StatusDataBcastDLoadExecutor(CatfishService service, String server, String userpin,
			String senderpin, String message, String sendername, long sequence, long objsequence, String objOwner,
			String idRecord) {
		// These defaults remain if the JSON parse fails: an empty message and object sequence 0.
		long mSqnc=0;
		String mMssge="";
		
		mObjOwner=objOwner;
		mIdRecord=idRecord;

		try {
			// The keys are read in order, so a missing key stops the reads at that point. Without
			// tipe, both mTipe and mSlink stay null and the file takes the voice path; a missing
			// slink still keeps the tipe that was already read.
			JSONObject msgobj = new JSONObject(message);
			mMssge = msgobj.getString("message");
			mSqnc = msgobj.getLong("objsequence");
			mTipe=msgobj.getString("tipe");
			mSlink=msgobj.getString("slink");
		}
		catch(Exception e) {
			Log.e(TAG, "Error : " + e.toString());
		}
		
		mService = service;
		mServer = server;
		mUserpin = userpin;
		mSendername = sendername;
		mSenderpin = senderpin;
		mMessage = mMssge;
		mSequence = sequence; // message JSON sequence
		mObjSequence = mSqnc; // object sequence is differenct to message sequence
		mAge = System.currentTimeMillis();
		// The objsequence argument becomes the status sequence. The object sequence itself comes
		// from the JSON above.
		mStsSequence=objsequence;

		// Tells listeners for this record that the download has started at 0 percent, before any
		// network work is done.
		Intent intentStart = new Intent("com.bradera.intents.action.DOWNLOAD_STATUS");
		intentStart.putExtra("progress", 0);
		intentStart.putExtra("idrecord",mIdRecord);
		LocalBroadcastManager.getInstance(mService).sendBroadcast(intentStart);
		// Each media tipe gets a unique file name from uniqueMonotonicSequence. Text is instead
		// named by the message sequence in the long message directory, which is where
		// getLongMessage(mSequence) later reads it. Any other or missing tipe is treated as voice.
		if(mTipe!=null){
			if (mTipe.equals("image")){
				mDataPath = mParentPath + "/image/" + "img" + userpin + String.valueOf(CatfishRESTAPI.uniqueMonotonicSequence()) + ".jpg";
			}
			else if (mTipe.equals("video")){
				mDataPath = mParentPath + "/video/" + "rvc" + userpin + String.valueOf(CatfishRESTAPI.uniqueMonotonicSequence()) + ".3gp";
			}
			else if (mTipe.equals("text")){
				mDataPath = LongMessageExecutor.getTextDirPath()+String.valueOf(mSequence);
			}
			else{
				mDataPath = mParentPath + "/voice/" + "rvc" + userpin + String.valueOf(CatfishRESTAPI.uniqueMonotonicSequence()) + ".3gp";
			}
		}
		else{
			mDataPath = mParentPath + "/voice/" + "rvc" + userpin + String.valueOf(CatfishRESTAPI.uniqueMonotonicSequence()) + ".3gp";
		}


		mDataFile = new File(mDataPath);

		// The receiver is unregistered on the drop, cancel, error and completion paths. A
		// rescheduled runnable keeps it registered.
		LocalBroadcastManager.getInstance(mService).registerReceiver(mCancelDownloadReceiver,
				new IntentFilter("com.bradera.intents.action.CANCEL_STATUS_DOWNLOAD"));
	}

	//-----------------------------------------------------------------------------------------------------------------
	// Increase re-schedule number
	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void incraseScheduleNum(){
		scheduleNum++;
	}

	//-----------------------------------------------------------------------------------------------------------------
	// get re-schedule number
	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public int getScheduleNum(){
		return scheduleNum;
	}

	//-----------------------------------------------------------------------------------------------------------------
	// get the age of this object in millisecond
	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public long getAge(){
		return mAge;
	}

	//-----------------------------------------------------------------------------------------------------------------
	// Drop this runnable from service
	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void dropRunnable(){
		// Only unregisters the cancel receiver; the file and the download flag are left as they
		// are.
		LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
	}

	//-----------------------------------------------------------------------------------------------------------------
	// Get the data storage info and start the chunk download
	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void run(){
		// Without mounted external storage the job is dropped without touching the file or the
		// download flag.
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)){
			Log.e(TAG, "STATCOMM RECEIVE: media not mounted in is state: " + state + ":DROP !!!");
			LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
			return;
		}

		// mkdirs runs only when the directory is missing, and a failure to create it drops the
		// job.
		File directory = mDataFile.getParentFile();
		if (!directory.exists() && !directory.mkdirs()){
			Log.e(TAG, "STATCOMM RECEIVE: Path to file could not be created.");
			LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
			return;
		}

		// Asks the server for the object's sizes. The cancel flag is checked only after this call
		// returns, so a cancel that arrives during the call still costs one request.
		CatfishRESTAPI.CatfishResult result = catfishRestAPI.getDataStorageInfo(mServer, mUserpin, mSenderpin, mObjSequence);
		Log.d(TAG, "cancel download is " + mbCancelDownload);
		// On cancel the file is deleted, the record's download flag is set to error, and progress
		// 101 is broadcast with progress_state 3.
		if (mbCancelDownload){
			LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
			if (mDataFile != null && mDataFile.exists()) mDataFile.delete();
			mService.postRunnableToDbThread(new DeleteDownloadFlag());
			result.cleaningup();
			Intent intent = new Intent("com.bradera.intents.action.DOWNLOAD_STATUS");
			intent.putExtra("progress", 101);
			intent.putExtra("progress_state", 3);
			intent.putExtra("idrecord", mIdRecord);
			LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
		}
		else if (result.hasFailure()){
			Log.d(TAG, "STATCOMM RECEIVE: Get Info FAIL: Reschedule !!!");
			mServer = CatfishService.getServerHost();
			mService.scheduleRunnableToService(this, 2);
			result.cleaningup();
		}
		else if (result.hasNotFound()){
			Log.d(TAG, "STATCOMM RECEIVE: NOT FOUND: DROP");
			LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
			if (mDataFile != null && mDataFile.exists()) mDataFile.delete();
			mService.postRunnableToDbThread(new DeleteDownloadFlag());
			result.cleaningup();
		}
		else if (!result.hasSuccess()){
			Log.e(TAG, "STATCOMM RECEIVE: ERROR: DROP !!!");
			LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
			if (mDataFile != null && mDataFile.exists()) mDataFile.delete();
			mService.postRunnableToDbThread(new DeleteDownloadFlag());
			result.cleaningup();
		}
		else if (result.datasize != result.currentdatasize){
			Log.e(TAG, "STATCOMM RECEIVE: INVALID DATA SIZE: ds=" + result.datasize + ", cds="
					+ result.currentdatasize + ": DROP !!!");
			LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
			if (mDataFile != null && mDataFile.exists()) mDataFile.delete();
			mService.postRunnableToDbThread(new DeleteDownloadFlag());
			result.cleaningup();
		}
		else{
			mDatasize = result.datasize;
			// The first range covers bytes 0 to mChunkMaxSize-1 inclusive. mBytestart is still 0
			// from its initializer.
			mByteend = mChunkMaxSize - 1;
			try {
				// The stream creates or truncates the file and stays open across all chunk passes,
				// which append into it in order.
				mChunkstream = new FileOutputStream(mDataFile);
				mService.postToServiceHandler(new GetDataStorageChunks(), 2);
			} catch (FileNotFoundException e) {
				Log.e(TAG, "STATCOMM RECEIVE: " + e.toString());
				LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
				if (mDataFile != null && mDataFile.exists()) mDataFile.delete();
			}
		}
	}

	//-----------------------------------------------------------------------------------------------------------------
	// Notify download is complete
	//-----------------------------------------------------------------------------------------------------------------
	private class VoiceBcastDLUpdateDB implements Runnable{

		/**
		 * Runs on the DB thread after the slink step succeeds. Each tipe builds a
		 * CatfishMessageObject, inserts it or updates the existing status comment, broadcasts it,
		 * and raises either an owner signal or an unread signal.
		 */
		@Override
		 public void run(){
			// A null mTipe falls through to the voice branch, matching the constructor.
			if ("image".equals(mTipe)){
				// The image branch defers all DB work to the thumbnailer's onPostExecute. As a
				// result, the success broadcast at the end of run is sent before the image message
				// is stored.
				ImageThumbnailer thumbnailer = new ImageThumbnailer(mService, mSenderpin, 1, 2.0f){
					//-----------------------------------------------------------------------------------------------------
					/** The system calls this to perform work in the UI thread and delivers
					* the result from doInBackground() */
					//-----------------------------------------------------------------------------------------------------
					@Override
					 protected void onPostExecute(Uri result){
						// When no thumbnail is produced, nothing is stored or signalled, but
						// .nomedia is still created.
						if (result!=null){
							// We store the image message for long running storage
							CatfishDataStorage ds=new CatfishDataStorage(mService);
							FriendListDataStorage fds=new FriendListDataStorage(mService);
							//Message store
							CatfishMessageObject msg = CatfishMessageObject.obtain();
							msg.senderpin = mSenderpin;
							msg.userpin = mUserpin;
							msg.messagetype = CatfishRESTAPI.MessageType.BCASTIMAGESTATUS;
							msg.rcvtimestamp = CatfishRESTAPI.uniqueMonotonicSequence();
							msg.message = mMessage;
							msg.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.BCASTRECEIVED;
							msg.sequence = mSequence;
							msg.object_sequence=mObjSequence;
							msg.image_path = mDataPath;
							// Groups the comments of one status; for example, owner A1 and status
							// sequence 7 give sc:A1:7.
							msg.conversation_key="sc:"+mObjOwner+":"+mStsSequence;
							msg.sendername=mSendername;
							msg.imagethumb_uri=result.toString();
							msg.data_json=mIdRecord;
							msg.slink=mSlink;
							
							// A null record id inserts a new message. Any other id goes to
							// updateStatusComent together with the type string.
							if (mIdRecord==null){
								ds.storeSingleMessage(msg);
							}

							else{
								ds.updateStatusComent(msg, "image");
							}
							//Broadcast notification
							sendBroadcastIntent(msg);
							fds.updateActivityCount(mUserpin, 100);

							//Status Comment Bussiness Logic
							boolean isowner;
							// A compareTo result of 0 means the status owner is the current user,
							// who gets the comment-on-status signal. Anyone else gets a
							// new-message signal plus setUnReadStatCommStatus for the owner, with
							// this receive time.
							if (mObjOwner.compareTo(CatfishService.getUserPIN())==0){
								isowner = true;
							}
							else{
								isowner = false;
							}

							if (isowner){
								mService.signalHasCommentonStatus();
							}
							else {
								Bundle mStatCommBundle = new Bundle();
								// The bundle maps the sender pin to the message type ordinal, and
								// the sender pin plus "owner" to the status owner.
								mStatCommBundle.putInt(mSenderpin, CatfishRESTAPI.MessageType.BCASTIMAGESTATUS.ordinal());
								mStatCommBundle.putString(msg.senderpin + "owner", mObjOwner);
								mService.signalHasNewMessage(1, mStatCommBundle);
								fds.setUnReadStatCommStatus(mObjOwner, 1, msg.rcvtimestamp);
							}

							// Pairs with obtain above; msg is not used after this call.
							msg.recycle();
						}
						else{
							Log.d(TAG, "Thumbnail FAIL to create");
						}

						//Hide the GALLERY
						try {
							// The .nomedia file in the image directory is created only when
							// absent. An IOException here is only logged.
							File noscan =  new File(CatfishPhotoStorage.getImageStorageDir(mService), ".nomedia");
							if ( ! noscan.exists() ){
								noscan.createNewFile();
							}
						}
						catch( IOException e){
							Log.e(TAG, "Error:" + e.toString());
						}
						return;
					};

				};
				// The thumbnail is made from the downloaded file at mDataPath.
				File mFotoFile=new File(mDataPath);
				thumbnailer.execute(new Uri[]{Uri.fromFile(mFotoFile)});
			}
			else if ("video".equals(mTipe)){
				CatfishDataStorage ds=new CatfishDataStorage(mService);
				FriendListDataStorage fds=new FriendListDataStorage(mService);
				//Message store
				CatfishMessageObject msg = CatfishMessageObject.obtain();
				msg.senderpin = mSenderpin;
				msg.userpin = mUserpin;
				msg.messagetype = CatfishRESTAPI.MessageType.BCASTVIDEOSTATUS;
				msg.rcvtimestamp = CatfishRESTAPI.uniqueMonotonicSequence();
				msg.message = mMessage;
				msg.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.BCASTRECEIVED;
				msg.sequence = mSequence;
				msg.object_sequence=mObjSequence;
				// Video keeps its file in datafile_path, image uses image_path and voice uses
				// voicefilepath; sendBroadcastIntent forwards all three.
				msg.datafile_path=mDataPath;
				msg.conversation_key="sc:"+mObjOwner+":"+mStsSequence;
				msg.sendername=mSendername;
				msg.data_json=mIdRecord;
				Log.e(TAG,"slink to db:"+mSlink);
				msg.slink=mSlink;
				
				if (mIdRecord==null){
					ds.storeSingleMessage(msg);
				}

				else{
					ds.updateStatusComent(msg, "video");
				}


				sendBroadcastIntent(msg);
				fds.updateActivityCount(mUserpin, 100);

				//Status Comment Bussiness Logic
				boolean isowner;
				if (mObjOwner.compareTo(CatfishService.getUserPIN())==0){
					isowner = true;
				}
				else{
					isowner = false;
				}

				if (isowner){
					mService.signalHasCommentonStatus();
				}
				else {
					Bundle mStatCommBundle = new Bundle();
					mStatCommBundle.putInt(mSenderpin, CatfishRESTAPI.MessageType.BCASTVOICESTATUS.ordinal());
					mStatCommBundle.putString(msg.senderpin + "owner", mObjOwner);
					mService.signalHasNewMessage(1, mStatCommBundle);
					fds.setUnReadStatCommStatus(mObjOwner, 1, msg.rcvtimestamp);
				}

				msg.recycle();
			}
			else if ("text".equals(mTipe)){
				Log.d(TAG,"Long message:"+mSequence+" "+mMessage);
				//LONG MESSAGE
				//Message DB
				CatfishDataStorage ds = new CatfishDataStorage(mService);
				FriendListDataStorage fds = new FriendListDataStorage(mService);

				CatfishMessageObject msg = CatfishMessageObject.obtain();
				msg.senderpin = mSenderpin;
				msg.userpin = mUserpin;
				msg.messagetype = CatfishRESTAPI.MessageType.LONGSTATUSCOMMENT;
				msg.rcvtimestamp = CatfishRESTAPI.uniqueMonotonicSequence();
				msg.message = mMessage;
				msg.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.BCASTRECEIVED;
				msg.sequence = mSequence;
				msg.object_sequence=mObjSequence;
				msg.datafile_path=null;
				msg.conversation_key="sc:"+mObjOwner+":"+mStsSequence;
				msg.sendername=mSendername;
				msg.data_json=mIdRecord;
				// The full text is read back from the file written under mSequence; the stored
				// message keeps only its preview.
				String messagetem=LongMessageExecutor.getLongMessage(mSequence);
				// Preview holds at most the first 210 characters
				String message_=messagetem != null && !messagetem.isEmpty() ? messagetem.substring(0, Math.min(LongMessageExecutor.LONG_MESSAGE_CHAR_PREVIEW, messagetem.length())) : "";
			   	// A null or empty text yields an empty preview, and a text shorter than the limit
			   	// is kept whole, so 50 characters stay 50.
			   	msg.message=message_;
				if (mIdRecord==null){
					ds.storeSingleMessage(msg);
				}

				else{
					ds.updateStatusComent(msg, "text");
				}
				

				sendBroadcastIntent(msg);
				fds.updateActivityCount(mUserpin, 100);

				//Status Comment Bussiness Logic
				boolean isowner;
				if (mObjOwner.compareTo(CatfishService.getUserPIN())==0){
					isowner = true;
				}
				else{
					isowner = false;
				}

				if (isowner){
					mService.signalHasCommentonStatus();
				}
				else {
					Bundle mStatCommBundle = new Bundle();
					mStatCommBundle.putInt(mSenderpin, CatfishRESTAPI.MessageType.LONGSTATUSCOMMENT.ordinal());
					mStatCommBundle.putString(msg.senderpin + "owner", mObjOwner);
					mService.signalHasNewMessage(1, mStatCommBundle);
					fds.setUnReadStatCommStatus(mObjOwner, 1, msg.rcvtimestamp);
				}

				msg.recycle();
			}
			else{
				CatfishDataStorage ds=new CatfishDataStorage(mService);
				FriendListDataStorage fds=new FriendListDataStorage(mService);
				//Message store
				CatfishMessageObject msg = CatfishMessageObject.obtain();
				msg.senderpin = mSenderpin;
				msg.userpin = mUserpin;
				msg.messagetype = CatfishRESTAPI.MessageType.BCASTVOICESTATUS;
				msg.rcvtimestamp = CatfishRESTAPI.uniqueMonotonicSequence();
				msg.message = mMessage;
				msg.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.BCASTRECEIVED;
				msg.sequence = mSequence;
				msg.object_sequence=mObjSequence;
				// Voice, and any unrecognized or missing tipe, stores the file path in
				// voicefilepath.
				msg.voicefilepath=mDataPath;
				msg.conversation_key="sc:"+mObjOwner+":"+mStsSequence;
				msg.sendername=mSendername;
				msg.data_json=mIdRecord;

				if (mIdRecord==null){
					ds.storeSingleMessage(msg);
				}
				else{
					ds.updateStatusComent(msg, "voice");
				}


				sendBroadcastIntent(msg);
				fds.updateActivityCount(mUserpin, 100);

				//Status Comment Bussiness Logic
				boolean isowner;
				if (mObjOwner.compareTo(CatfishService.getUserPIN())==0){
					isowner = true;
				}
				else{
					isowner = false;
				}

				if (isowner){
					mService.signalHasCommentonStatus();
				}
				else {
					Bundle mStatCommBundle = new Bundle();
					mStatCommBundle.putInt(mSenderpin, CatfishRESTAPI.MessageType.BCASTVOICESTATUS.ordinal());
					mStatCommBundle.putString(msg.senderpin + "owner", mObjOwner);
					mService.signalHasNewMessage(1, mStatCommBundle);
					fds.setUnReadStatCommStatus(mObjOwner, 1, msg.rcvtimestamp);
				}

				msg.recycle();
			}

			// Every branch reaches this point, so each run broadcasts progress 101 with
			// progress_state 2 once. For images this comes before the asynchronous store.
			Intent intentSuccess = new Intent("com.bradera.intents.action.DOWNLOAD_STATUS");
			intentSuccess.putExtra("progress", 101);
			intentSuccess.putExtra("progress_state", 2);
			intentSuccess.putExtra("idrecord",mIdRecord);
			LocalBroadcastManager.getInstance(mService).sendBroadcast(intentSuccess);
		}
	}

	/**
	 * Posted to the DB thread on cancel and on several drop paths. It passes the record id in the
	 * message field and sets that record's status download flag to error.
	 */
	private class DeleteDownloadFlag implements Runnable {
		@Override
		public void run() {
			CatfishDataStorage ds = new CatfishDataStorage(mService);
			CatfishMessageObject ds_msg = CatfishMessageObject.obtain();
			ds_msg.message=mIdRecord;
			ds.setStatusDownloadFlag(ds_msg, "error");
			ds_msg.recycle();
		}
	}

	//-----------------------------------------------------------------------------------------------------------------
	// Handle chunks download from media server
	//-----------------------------------------------------------------------------------------------------------------
	private class GetDataStorageChunks implements Runnable, IDropableRunnable{

		/**
		 * This age is separate from the outer mAge and is refreshed whenever a pass writes bytes.
		 */
		private long mAge = System.currentTimeMillis(); // In millis second
		/**
		 * This API handle is distinct from the outer one and must be set through setRestAPI before
		 * run.
		 */
		private CatfishRESTAPI catfishRestAPI = null;
		public int  scheduleNum=0;

		@Override
		public void incraseScheduleNum(){
			scheduleNum++;
		}

		@Override
		public int getScheduleNum(){
			return scheduleNum;
		}

		@Override
		public long getAge(){
			return mAge;
		}

		@Override
		public void dropRunnable(){
			// Only unregisters the cancel receiver; the stream, file and flag are untouched.
			LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
		}

		@Override
		public void run(){

			Log.d(TAG,"cancel download is :"+mbCancelDownload);
			// Checking before the request means a cancel that arrived between passes costs no
			// network call. The stream is closed before the partial file is deleted.
			if (mbCancelDownload) {
				LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
				Intent intent = new Intent("com.bradera.intents.action.DOWNLOAD_STATUS");
				intent.putExtra("progress", 101);
				intent.putExtra("progress_state", 3);
				intent.putExtra("idrecord",mIdRecord);
				LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
				try {
					mChunkstream.flush();
					mChunkstream.close();
				} catch (IOException e) {
				}
				if (mDataFile != null && mDataFile.exists()) mDataFile.delete();
				mChunkbuffer = null;
				mService.postRunnableToDbThread(new DeleteDownloadFlag());
			}
			else {
				Log.d(TAG, "Get byte range: bs=" + String.valueOf(mBytestart) + ", be=" + String.valueOf(mByteend)
						+ ", size=" + String.valueOf(mDatasize) + ", mWriten=" + String.valueOf(mWriten));
				// Writes the range mBytestart..mByteend straight into mChunkstream. The returned
				// chunksize is what gets added to mWriten below.
				CatfishRESTAPI.CatfishResult result = catfishRestAPI.downloadDataChunk(mServer, mUserpin, mSenderpin, mObjSequence,
						mBytestart, mByteend, mChunkstream);

				// Checked again after the request, because a cancel may arrive while the request
				// blocks. Any bytes just written are discarded along with the file.
				if (mbCancelDownload) {
					LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
					Intent intent = new Intent("com.bradera.intents.action.DOWNLOAD_STATUS");
					intent.putExtra("progress", 101);
					intent.putExtra("progress_state", 3);
					intent.putExtra("idrecord", mIdRecord);
					LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
					try {
						mChunkstream.flush();
						mChunkstream.close();
					} catch (IOException e) {
					}
					if (mDataFile != null && mDataFile.exists()) mDataFile.delete();
					mChunkbuffer = null;
					mService.postRunnableToDbThread(new DeleteDownloadFlag());
				} else {
					Log.d(TAG, "Chunksize: " + String.valueOf(result.chunksize));
					if (result.hasSuccess()) {
						// Refreshing the age here makes getAge measure the time since the last
						// successful chunk.
						mAge = System.currentTimeMillis();
						if (result.chunksize > 0) {
							mWriten += result.chunksize;
						}
						int progress = 0;
						// The long cast keeps mWriten*100 from overflowing int. For example,
						// 25,000,000 bytes written of 50,000,000 gives 2,500,000,000/50,000,000 =
						// 50, and that product would wrap as an int.
						progress = (int) ((long) mWriten * 100 / mDatasize);
						//Broadcast progress:
						Intent intent = new Intent("com.bradera.intents.action.DOWNLOAD_STATUS");
						intent.putExtra("progress", progress);
						intent.putExtra("idrecord", mIdRecord);
						LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
						// The next range starts right after the last byte received. After 16384
						// bytes, mBytestart is 16384 and mByteend is 16384 plus the new chunk size
						// minus 1.
						if (mWriten < mDatasize) {
							// It still have more data, continue
							mChunkMaxSize = CatfishRESTAPI.growChunkSize(mChunkMaxSize);
							mBytestart = mWriten;
							mByteend = mBytestart + mChunkMaxSize - 1;
							mService.postToServiceHandler(this, 2); // Schedule to send chunk
							result.cleaningup();
						} else {
							// Send data storage to post processing
							Log.d(TAG, "STATCOMM RECEIVE: Get Data Chunk: DONE");
							// All bytes have arrived. The receiver is unregistered first, so a
							// later cancel no longer affects this record; then the slink step is
							// posted and the stream is closed.
							LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
							//STEP 2: GETTING THE SLINK FOR A VOICE/IMAGE/VIDEO
							mService.postToServiceHandler(new GetSlinkFromServer(), 2);
							try {
								mChunkstream.flush();
								mChunkstream.close();
							} catch (IOException e) {
							}
							mChunkbuffer = null;
							result.cleaningup();
						}
					} else if (result.hasFailure()) {
						Log.d(TAG, "STATCOMM RECEIVE: Get Data Chunk: FAIL: Reschedule");
						//MSTC busy, re scheduling
						if (result.chunksize > 0) {
							mAge = System.currentTimeMillis();
							mWriten += result.chunksize;
							int progress = 0;
							progress = (int) ((long) mWriten * 100 / mDatasize);
							//Broadcast progress:
							Intent intent = new Intent("com.bradera.intents.action.DOWNLOAD_STATUS");
							intent.putExtra("progress", progress);
							intent.putExtra("idrecord", mIdRecord);
							LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
							if (mWriten < mDatasize) {
								// It still have more data, continue
								mBytestart = mWriten;
								mByteend = mWriten + mChunkMaxSize - 1;
								mService.postToServiceHandler(this, 2); // Schedule to send chunk
								result.cleaningup();
							} else {
								// Send data storage to post processing
								Log.d(TAG, "STATCOMM RECEIVE (In FAILURE): Get Data Chunk: DONE");
								LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);

								mService.postToServiceHandler(new GetSlinkFromServer(), 2);

								try {
									mChunkstream.flush();
									mChunkstream.close();
								} catch (IOException e) {
								}
								result.cleaningup();
							}
						} else {
							// When nothing was written, the chunk size goes through
							// fallbackChunkSize and the host is refreshed. mBytestart and mByteend
							// are not recomputed, so the same range is requested again.
							mChunkMaxSize = CatfishRESTAPI.fallbackChunkSize(mChunkMaxSize);
							mServer = CatfishService.getServerHost();
							mService.scheduleRunnableToService(this, 2); // Schedule to send chunk again
							result.cleaningup();
						}
					} else {
						//MSTC error do not re-schedule
						Log.d(TAG, "STATCOMM RECEIVE: Get Data Chunk: ERROR: DROP");
						LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
						Intent intent = new Intent("com.bradera.intents.action.DOWNLOAD_STATUS");
						intent.putExtra("progress", 0);
						intent.putExtra("idrecord", mIdRecord);
						intent.putExtra("progress_state", 4);
						LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
						try {
							mChunkstream.flush();
							mChunkstream.close();
						} catch (IOException e) {
						}
						if (mDataFile != null && mDataFile.exists()) mDataFile.delete();
						mChunkbuffer = null;
						mService.postRunnableToDbThread(new DeleteDownloadFlag());
						result.cleaningup();
					}
				}
			}
		}

		@Override
		public void setRestAPI(CatfishRESTAPI restApi){
			catfishRestAPI = restApi;
		}
	}

//-----------------------------------------------------------------------------------------------------------------
// Get the slink of the downloaded object, then update the DB
//-----------------------------------------------------------------------------------------------------------------
	private class GetSlinkFromServer implements Runnable, IDropableRunnable{

		private long mAge = System.currentTimeMillis(); // In millis second
		private CatfishRESTAPI catfishRestAPI = null;
		private boolean send=true;
		private boolean mIsSent=false;
		public int  scheduleNum=0;

		@Override
		public void incraseScheduleNum(){
			scheduleNum++;
		}

		@Override
		public int getScheduleNum(){
			return scheduleNum;
		}

		@Override
		public long getAge(){
			return mAge;
		}

		/**
		 * Nothing is released here; the chunk pass has already unregistered the cancel receiver
		 * before posting this job.
		 */
		@Override
		public void dropRunnable(){
		}

		@Override
		public void run() {
			// Only the outcome decides the next step. The DB write uses mSlink parsed in the
			// constructor, and result.slink is only logged.
			CatfishRESTAPI.CatfishResult result = catfishRestAPI.getSlink(mServer, mUserpin, mSenderpin, mObjSequence);
			if (result.hasSuccess()){
				Log.e(TAG,"slink content:"+mSlink+" from result:"+result.slink);
				//Send message DB writing
				mService.postRunnableToDbThread(new VoiceBcastDLUpdateDB());
			}
			else if (result.hasFailure()){
				Log.d(TAG, "----STATCOMM: FAILURE !!!: Re Schedule");
				mServer=CatfishService.getServerHost();
				// A failure retries against the current server host. An error ends the chain with
				// the file kept and no DB write or end-state broadcast.
				mService.scheduleRunnableToService(this, 2);
			}
			else{
				Log.e(TAG, "----STATCOMM: ERROR: DROP");
			}
			// Cleanup runs for all three outcomes, after the result has been read.
			result.cleaningup();
		}

		@Override
		public void setRestAPI(CatfishRESTAPI restApi) {
			catfishRestAPI = restApi;
		}
	}
//-----------------------------------------------------------------------------------------------------------------
// Broadcast the received status media, except long message placeholders
//-----------------------------------------------------------------------------------------------------------------
	public void sendBroadcastIntent(CatfishMessageObject msg){
		// Long message placeholders are not broadcast. Any other message goes out as a global
		// broadcast restricted to this app's package by setPackage, unlike the progress intents,
		// which use LocalBroadcastManager.
		if (msg != null && msg.message != null && msg.message.equals(LONG_MESSAGE)) return;
		Intent broadcastIntent = new Intent();
		broadcastIntent.putExtra("senderpin", msg.senderpin);
		broadcastIntent.putExtra("sendername", msg.sendername);
		broadcastIntent.putExtra("conversation_key", msg.conversation_key);
		broadcastIntent.putExtra("image_path", msg.image_path);
		broadcastIntent.putExtra("sequence", msg.sequence);
		broadcastIntent.putExtra("imagethumb_uri", msg.imagethumb_uri);
		broadcastIntent.putExtra("voicefilepath", msg.voicefilepath);
		broadcastIntent.putExtra("datafile_path", msg.datafile_path);
		broadcastIntent.putExtra("message", msg.message);
		// messagetype travels as its enum ordinal, so receivers must use the same enum order.
		broadcastIntent.putExtra("messagetype", msg.messagetype.ordinal());
		broadcastIntent.putExtra("rcvtimestamp", msg.rcvtimestamp);
		broadcastIntent.putExtra("object_owner",msg.object_owner);
		broadcastIntent.putExtra("object_sequence",msg.object_sequence);
		broadcastIntent.putExtra("slink",msg.slink);
		broadcastIntent.setAction("com.bradera.intents.action.STATUS_MEDIA");
		broadcastIntent.setPackage(mService.getPackageName());
		mService.sendBroadcast(broadcastIntent);
		Log.d(TAG, "SEND BROADCAST MEDIA FROM STATUSCOMMENT");
	}

	@Override
	public void setRestAPI(CatfishRESTAPI restApi) {
		catfishRestAPI = restApi;
	}

}

/*
 * Downloads a file attached to a chat message from the server's data storage in byte-range chunks,
 * then stores the message locally and announces it. The constructor parses the message JSON and
 * picks a destination path. run checks storage and fetches the object's size, then posts
 * GetDataStorageChunks, which requests one range at a time and reposts itself until the written
 * count reaches that size; video messages skip this loop. When the transfer ends,
 * ChatMediaDLUpdateDB runs on the database thread to store the message, notify listeners and queue
 * a delivered signal, while a local broadcast can cancel the transfer between chunks.
 */
package com.bradera.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.bradera.R;
import com.bradera.media.ImageThumbnailer;
import com.bradera.media.MediaScanOnlyNotifier;
import com.bradera.media.StorageDir;
import com.bradera.pool.PoolDataStorage;
import com.bradera.service.uisvcexec.GetStreamThumbnailExecutor;
import com.bradera.svcpersistent.DataStorageDownloadBase;
import com.bradera.svcpersistent.DataStorageDownloadInfo;
import com.bradera.util.Log;
import com.bradera.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exposes a reschedule count and a creation age through the IDropableRunnable methods; setRestAPI
 * must supply the REST API before run, which calls it without a null check.
 */
public class ChatDataDLoadExecutor extends DataStorageDownloadBase implements Runnable, IDropableRunnable {
	/*
	 Chat Message Data DownLoad Runnable
	 */
	private static final String TAG = "ChatDataDLoadExecutor";
	/* Messages with this content are not broadcast */
	private static final String LONG_MESSAGE       =           "_longmessage_";

	private CatfishService mService=null;
	private String mServer   = null;
	private String mUserpin  = null;
	private String mSenderpin = null;
	private String mSendername = null;
	private String mDataPath = null;
	private String mMessage  = null;
	private String mFileName = null;
	/**
	 * Message sequence: the cancel receiver matches against it, it keys the saved task state, and
	 * it is sent back in the delivered signal.
	 */
	private long   mSequence = 0;
	/**
	 * Identifies the stored object for the info and chunk requests; the stored chat message itself
	 * always gets object_sequence 0.
	 */
	private long   mObjSequence = 0;
	private String mObjOwner   = null;
	private String mTipe     = null;
	private String mSlink    = null;
	/**
	 * Total size reported by the server; the chunk loop ends once mWriten reaches it.
	 */
	private int   mDatasize  = 0;
	/**
	 * Bytes written to mDataFile so far, including bytes kept from an earlier attempt when
	 * resuming.
	 */
	private int   mWriten    = 0;
	private byte[] mChunkbuffer=null;
	private FileOutputStream mChunkstream  = null;
	private File   mDataFile = null;
	private String mRawMessage = null;
	/**
	 * Inclusive byte range of the next request: mByteend is mBytestart plus the chunk size minus
	 * one, so a first request at the default size asks for bytes 0 to 16383.
	 */
	private int mBytestart = 0;
	private int mByteend   = 0;
	/**
	 * Static, so every executor shares it: growth after a good chunk and fallback after a failed
	 * one carry over to later downloads.
	 */
	private static int mChunkMaxSize = 16384;
	/**
	 * Set by the cancel receiver and checked only at the start of each chunk, so a request already
	 * in flight completes before the cancel takes effect.
	 */
	private boolean mCancel;
	/**
	 * Creation time returned by getAge; the chunk runnable keeps its own age that resets on
	 * progress.
	 */
	private long mAge = 0L;
	/**
	 * Public and static, so each constructor overwrites the value seen by all instances; it holds
	 * the directory chosen for the latest file.
	 */
	public static String mParentPath = StorageDir.getPrivateChatDir(StorageDir.MEDIA_TYPE_FILE);
	/**
	 * Counts reschedules through incraseScheduleNum; the chunk runnable keeps a separate count.
	 */
	public int scheduleNum = 0;

	private CatfishRESTAPI catfishRestAPI = null;
	/**
	 * Cancels only when the intent's sequence extra is nonzero and equals mSequence; a missing or
	 * zero extra never cancels.
	 */
	private BroadcastReceiver mCancelReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long seq = intent.getLongExtra("sequence", 0);
			if (seq != 0) {
				if(mSequence != 0 && mSequence == seq) {
					Log.d(TAG, "-----BATALKAN DOWNLOAD ---- SEQ-NYA = "+seq+" OBJSEQ="+mObjSequence+" SEQ "+mSequence);
					mCancel = true;
				} else {
					Log.d(TAG, "Current Sequence is INVALID or 0: DO NOT CANCEL");
				}
			} else {
				Log.d(TAG, "INVALID SEQUENCE: DO NOT CANCEL");
			}
		}
	};

	/**
	 * Missing fields or unparsable JSON are logged and leave mFileName, mTipe and mSlink null and
	 * mMessage empty. The cancel receiver is registered here, so the ending paths in run and in
	 * the chunk runnable are the ones that unregister it.
	 */
	public ChatDataDLoadExecutor(CatfishService svc, String server, String pin,String senderpin, String message,
								 String sendername, long sequence, long objsequence, String objOwner) {
		JSONObject statusJson;
		String msgcontent = "";
		String filename = null;
		mObjOwner  = objOwner;
		mRawMessage= message;
		try {
			statusJson = new JSONObject(message);
			msgcontent = statusJson.getString("message");
			filename   = statusJson.getString("name");
			mFileName = filename;
			mTipe      = statusJson.getString("tipe");
			mSlink     = statusJson.getString("slink");
		} catch(Exception e) {
			com.bradera.util.Log.e(TAG,"Error : " + e.toString());
		}

		mService=svc;
		mServer   = server;
		mUserpin  = pin;
		mSendername = sendername;
		mSenderpin = senderpin;
		mMessage  = msgcontent;
		mSequence = sequence;
		mObjSequence = objsequence;
		mAge = System.currentTimeMillis();
		/* Receiver for cancel download */
		LocalBroadcastManager.getInstance(mService).registerReceiver(mCancelReceiver,
				new IntentFilter("com.bradera.intents.action.CANCEL_CHAT_DOWNLOAD"));

		// Codes 1, 2, 3 and 6 from Utils.getFileTypeFromPath select the image, audio, voice and
		// video chat directories; any other code falls back to the file directory.
		switch (Utils.getFileTypeFromPath(filename)) {
			case 1:
				mParentPath = StorageDir.getPrivateChatDir(StorageDir.MEDIA_TYPE_IMAGE);
				break;
			case 2:
				mParentPath = StorageDir.getPrivateChatDir(StorageDir.MEDIA_TYPE_AUDIO);
				break;
			case 3:
				mParentPath = StorageDir.getPrivateChatDir(StorageDir.MEDIA_TYPE_VOICE);
				break;
			case 6:
				mParentPath = StorageDir.getPrivateChatDir(StorageDir.MEDIA_TYPE_VIDEO);
				break;
			default:
				mParentPath = StorageDir.getPrivateChatDir(StorageDir.MEDIA_TYPE_FILE);
		}
		// The name is reduced before joining so the final path stays inside the chosen directory.
		filename = nameInsideDir(mParentPath, filename);
		mFileName = filename;
		// Parent and name are joined by plain concatenation, the same way nameInsideDir checks
		// them.
		mDataPath = mParentPath+filename;
		com.bradera.util.Log.d(TAG, "file path: "+mDataPath);
		mDataFile = new File(mDataPath);
	}

	/**
	 * Returns the name unchanged when parent plus name resolves canonically to a path under
	 * parent; otherwise, or when canonicalisation throws, returns only its last component. With
	 * parent /chat/, ../x.jpg resolves outside and becomes x.jpg, while sub/x.jpg is kept. A null
	 * name yields null.
	 */
	private static String nameInsideDir(String parent, String name) {
		if (name == null)
			return null;
		try {
			String base = new File(parent).getCanonicalPath();
			String target = new File(parent + name).getCanonicalPath();
			// Appending the separator stops a sibling such as /chatx from matching a base of
			// /chat.
			if (target.startsWith(base + File.separator))
				return name;
		} catch (IOException e) {
			Log.e(TAG, "Error : " + e.toString());
		}
		return new File(name).getName();
	}

	public void incraseScheduleNum() {
		scheduleNum++;
	}

	public int getScheduleNum() {
		return this.scheduleNum;
	}

	public long getAge() {
		return this.mAge;
	}

	/**
	 * Dropping before the chunk loop starts does nothing; once chunks run, the inner runnable's
	 * dropRunnable releases the receiver and task state.
	 */
	public void dropRunnable() {   }

	/**
	 * Each early exit unregisters the cancel receiver; the two reschedule paths also unregister
	 * before requeueing this same instance.
	 */
	public void run() {
		String extstate = Environment.getExternalStorageState();
		// Without mounted external storage the download is dropped, not retried.
		if(!extstate.equals(Environment.MEDIA_MOUNTED)) {
			LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelReceiver);
			Log.e(TAG, "DBCAST RECEIVE: media not mounted in is state: "+extstate+":DROP !!!");
			return;
		}
		/* Let's create the download directory */
		File download_dir = mDataFile.getParentFile();
		if(!download_dir.exists()) {
			if(!download_dir.mkdirs()) {
				LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelReceiver);
				Log.e(TAG, "DBCAST RECEIVE: Path to file could not be created.");
				return;
			}
		}
		// A failure retries later with a refreshed server host; not-found and other non-success
		// results drop the task; a datasize that differs from currentdatasize is retried later
		// instead of downloaded.
		CatfishRESTAPI.CatfishResult res = catfishRestAPI.getDataStorageInfo(mServer, mUserpin, mSenderpin, mObjSequence);
		if(res.hasFailure()) {
			Log.d(TAG, "DBCAST RECEIVE: Get Info FAIL: Reschedule !!!");
			mServer = CatfishService.getServerHost();
			LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelReceiver);
			mService.scheduleRunnableToService(this, 2);
			res.cleaningup();
			return;
		} else if (res.hasNotFound()) {
			Log.e(TAG, "DBCAST RECEIVE: NOT FOUND : DROP !!!");
			LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelReceiver);
			res.cleaningup();
			return;
		} else if(!res.hasSuccess()) {
			Log.e(TAG, "DBCAST RECEIVE: ERROR: DROP !!!");
			LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelReceiver);
			res.cleaningup();
			return;
		} else if(res.datasize!=res.currentdatasize) {
			Log.e(TAG, "DBCAST RECEIVE: INVALID DATA SIZE: RESCHEDULE !!!");
			LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelReceiver);
			mService.scheduleRunnableToService(this, 2);
			res.cleaningup();
			return;
		}
		mDatasize = res.datasize;
		mByteend   = mChunkMaxSize-1;
		try {
			// On resume with an existing file, append and start from its length: a 40000-byte file
			// gives the range 40000 to 56383 at the default chunk size. Otherwise the stream is
			// opened fresh, which truncates any earlier content.
			if (isResumeProcess() && mDataFile.exists()) {
				mChunkstream = new FileOutputStream(mDataFile, true);
				mWriten = (int) mDataFile.length();
				mBytestart = mWriten;
				mByteend   = mBytestart + mChunkMaxSize - 1;
			}
			else
				mChunkstream = new FileOutputStream(mDataFile);
			// Records the task under mSequence with path, size, stream type and most constructor
			// inputs as JSON; a JSONException skips the record but the download still proceeds.
			JSONObject additionalData = new JSONObject();
			try {
				additionalData.put("senderpin", mSenderpin);
				additionalData.put("message", mRawMessage);
				additionalData.put("sendername", mSendername);
				additionalData.put("sequence", mSequence);
				additionalData.put("objsequence", mObjSequence);
				additionalData.put("objowner", mObjOwner);
				updateTaskState(String.valueOf(mSequence), mDataFile.getAbsolutePath(), mDatasize,
						DataStorageDownloadInfo.DataStorageStreamType.CHAT_DATA.ordinal(), additionalData.toString(), false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Video is not fetched in chunks: a thumbnail and the stream link info are requested,
			// the message is stored at once and the task state removed.
			if (mTipe.equals("video")) {
				mService.postToServiceHandler(new GetStreamThumbnailExecutor(mService, mSlink), 2);
				mService.postRunnableToService(new SlinkFileInfoExecutor(mService, mSequence, CatfishService.getCurrentServerHost(), mSlink, false, false), 2);
				mService.postRunnableToDbThread(new ChatMediaDLUpdateDB());
				deleteTaskState(String.valueOf(mSequence), false);
				LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelReceiver);
				return;
			}
			// From here the inner runnable owns the open stream and the job of unregistering the
			// receiver.
			mService.postToServiceHandler(new GetDataStorageChunks(), 2);
		} catch(FileNotFoundException e) {
			LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelReceiver);
			Log.e(TAG, "DBCAST RECEIVE: "+e.toString());
		}
	}

	/**
	 * Runs before the type branch in ChatMediaDLUpdateDB: a .jpg or .jpeg path always becomes
	 * image, while .png becomes image only when the declared type is data. For example, photo.PNG
	 * with type data is lowercased, matches, and takes the thumbnail branch.
	 */
	private void checkForceFileType() {
		if(mDataPath != null) {
			String temp = mDataPath.toLowerCase(Locale.US);
			if(temp.endsWith(".jpg") || temp.endsWith(".jpeg")) {
				mTipe = "image";
			}
			if(temp.endsWith(".png") && mTipe.equals("data")) {
				mTipe = "image";
			}
		}
	}

	/**
	 * Appends a notification line and sender name to the service's lists, bumps the stored unread
	 * count and records the sender pin as the last user.
	 */
	public void saveToNotificationDataList(CatfishMessageObject mo) {
		ArrayList<String> savedMsg = mService.getNotificationMsgList();
		ArrayList<String> savedName = mService.getNotificationNameList();
		String sendername = mo.sendername;
		// This one sender pin is always shown with the official name string.
		if (mo.senderpin != null && mo.senderpin.equals("6C3AA8342C")) {
			sendername = mService.getResources().getString(R.string.official_name);
		}
		// An empty name falls back to the friend list entry, then to the pin itself.
		if (sendername == null || sendername.isEmpty()) {
			FriendListDataStorage fds = new FriendListDataStorage(mService);
			Cursor cursor = fds.getFriend(mo.senderpin);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				sendername = cursor.getString(cursor.getColumnIndex("friendname"));
				cursor.close();
			} else {
				sendername = mo.senderpin;
			}
		}

		// Names are kept without duplicates; message lines are not.
		if (!savedName.contains(sendername))
			savedName.add(sendername);
		String pin = mo.senderpin;
		String msg = null;
		Log.d(TAG, "mo.messagetype:" + mo.messagetype + " mo.messagetype.ordinal():"+mo.messagetype.ordinal());
		switch (mo.messagetype) {
			case PHOTOSEND_WCOMMENT:
				// Each line is sender name, the character with code 7 as separator, the text and a
				// localized label; message types other than these three add no line.
				msg = "" + sendername + "\07" + mo.message +
						 " ( "+mService.getResources().getString(R.string.photo_share)+" )";
				break;
			case DATASEND_WCOMMENT:
				msg = "" + sendername + "\07" + mo.message +
						 " ( "+mService.getResources().getString(R.string.file_share)+" )";
				break;
			case VIDEO_STREAMING:
				msg = "" + sendername + "\07" + mo.message +
						 " ( "+mService.getResources().getString(R.string.video_share)+" )";
				break;
			default:
		}

		// At most one line is added per call, so removing the oldest once keeps the list at six.
		if (msg == null || msg.compareTo("") == 0) {
			Log.d(TAG, "msg null on save message to notification msg");
		} else
			savedMsg.add(msg);

		/* max display messages to 6 */
		if (savedMsg.size() > 6)
			savedMsg.remove(0);

		mService.setNotificationMsgList(savedMsg);
		mService.setNotificationNameList(savedName);
		SharedPreferences pref =
				PreferenceManager.getDefaultSharedPreferences(mService);
		// Two separate commits store the count and the last user; a missing count starts at 0, so
		// the first message stores 1.
		int notificationCount = pref.getInt("chatNotificationCount", 0);
		++notificationCount;
		pref.edit().putInt("chatNotificationCount", notificationCount).commit();
		pref.edit().putString("chatNotificationLastUser", pin).commit();
	}

	/**
	 * Skips messages whose text equals the long-message marker. The conversation key joins user
	 * and sender pins with a colon, such as userA:userB, and setPackage limits delivery to this
	 * app's package.
	 */
	public void sendBroadcastIntent(CatfishMessageObject msg) {
		if (msg == null || msg.message == null || !msg.message.equals(LONG_MESSAGE)) {
			Intent broadcastIntent = new Intent();
			String convkey = msg.userpin + ":" + msg.senderpin;
			broadcastIntent.putExtra("senderpin", msg.senderpin);
			broadcastIntent.putExtra("sendername", msg.sendername);
			broadcastIntent.putExtra("conversation_key", convkey);
			broadcastIntent.putExtra("image_path", msg.image_path);
			broadcastIntent.putExtra("sequence", msg.sequence);
			broadcastIntent.putExtra("imagethumb_uri", msg.imagethumb_uri);
			broadcastIntent.putExtra("voicefilepath", msg.voicefilepath);
			broadcastIntent.putExtra("datafile_path", msg.datafile_path);
			broadcastIntent.putExtra("message", msg.message);
			broadcastIntent.putExtra("messagetype", msg.messagetype.ordinal());
			broadcastIntent.putExtra("rcvtimestamp", msg.rcvtimestamp);
			broadcastIntent.putExtra("object_owner", msg.object_owner);
			broadcastIntent.putExtra("slink", msg.slink);
			broadcastIntent.putExtra("object_sequence", msg.object_sequence);
			broadcastIntent.setAction("com.bradera.intents.action.CHAT_MEDIA");
			broadcastIntent.setPackage(mService.getPackageName());
			mService.sendBroadcast(broadcastIntent);
			Log.d(TAG, "SEND BROADCAST MEDIA FROM CHAT WITH TEXT");
		}
	}

	@Override
	public void setRestAPI(CatfishRESTAPI catfishRestAPI) {
		this.catfishRestAPI = catfishRestAPI;
	}

	/**
	 * Runs on the database thread once the file is complete; the branch is chosen by mTipe, as
	 * adjusted by checkForceFileType, then by the path's file type. Every branch is followed by
	 * queueing a delivered signal for mSequence.
	 */
	private class ChatMediaDLUpdateDB implements Runnable {
		public ChatMediaDLUpdateDB() {	}
		@Override
		public void run() {

			checkForceFileType();
			// Images are stored only inside the thumbnail callback, and only if a thumbnail was
			// made; the receive timestamp here is mSequence, while the other branches take a fresh
			// uniqueMonotonicSequence.
			if(mTipe.equals("image")) {
				ImageThumbnailer thumbnailer = new ImageThumbnailer(mService,
						mSenderpin, 1, 2.0F) {
					protected void onPostExecute(Uri result) {
						if(result != null) {
							CatfishDataStorage ds = new CatfishDataStorage(mService);
							FriendListDataStorage fds = new FriendListDataStorage(mService);
							Log.d(TAG, "mSenderpin : " + mSenderpin);
							CatfishMessageObject mo = CatfishMessageObject.obtain();
							mo.senderpin = mSenderpin;
							mo.userpin = mUserpin;
							mo.messagetype = CatfishRESTAPI.MessageType.PHOTOSEND_WCOMMENT;
							mo.rcvtimestamp = mSequence;
							mo.message = mMessage;
							mo.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.RECEIVED;
							mo.sequence = mSequence;
							mo.object_sequence = 0;
							mo.image_path = mDataPath;
							mo.sendername = fds.getFriendname(mSenderpin);
							mo.imagethumb_uri = result.toString();
							mo.slink = mSlink;
							ds.storeSingleMessage(mo);
							sendBroadcastIntent(mo);
							/* Increase Activity Count:
									friendlist update : lastactivity */
							fds.updateActivityCount(mSenderpin, 600);
							fds.setFriendLastActivity(mSenderpin, mo.rcvtimestamp);
							// Send Broadcast
							Bundle mMessagesBundle = new Bundle();
							mMessagesBundle.putInt(mo.senderpin, mo.messagetype.ordinal());
							saveToNotificationDataList(mo);
							mService.signalHasNewMessage(1, mMessagesBundle); //signal that user has new unread message, update counters
							String mimetype;
							mDataFile.renameTo(new File(mDataPath));
							String ext = Utils.getExtension(mDataFile.getAbsolutePath());
							// A path without an extension is reported with the wildcard MIME type.
							if(ext == null)
								mimetype = "*/*";
							else
								mimetype = Utils.getmimetypeFromExtension(ext);
							new MediaScanOnlyNotifier(mService,
									mDataFile.getAbsolutePath(),
									mimetype);
							mo.recycle();
						} else {
							Log.d(TAG, "Thumbnail FAIL to create");
						}
					}
				};
				File mFotoFile = new File(mDataPath);
				thumbnailer.execute(Uri.fromFile(mFotoFile));
			} else if (mTipe.equals("voice")) {
				CatfishDataStorage ds = new CatfishDataStorage(mService);
				FriendListDataStorage fds = new FriendListDataStorage(mService);
				Log.d(TAG, "mSenderpin : " + mSenderpin);
				CatfishMessageObject mo = CatfishMessageObject.obtain();
				mo.senderpin = mSenderpin;
				mo.userpin = mUserpin;
				mo.messagetype = CatfishRESTAPI.MessageType.DATASEND_WCOMMENT;
				mo.rcvtimestamp = catfishRestAPI.uniqueMonotonicSequence();
				mo.message = mMessage;
				mo.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.RECEIVED;
				mo.sequence = mSequence;
				mo.object_sequence = 0;
				mo.voicefilepath = mDataPath;
				mo.sendername = fds.getFriendname(mSenderpin);
				mo.slink = mSlink;
				ds.storeSingleMessage(mo);
				sendBroadcastIntent(mo);
				/* Increase Activity Count:
						friendlist update : lastactivity */
				fds.updateActivityCount(mSenderpin, 600);
				fds.setFriendLastActivity(mSenderpin, mo.rcvtimestamp);
				// Send Broadcast
				saveToNotificationDataList(mo);
				Bundle mMessagesBundle = new Bundle();
				mMessagesBundle.putInt(mo.senderpin, mo.messagetype.ordinal());
				mService.signalHasNewMessage(1, mMessagesBundle); //signal that user has new unread message, update counters
				String mimetype;
				String ext = Utils.getExtension(mDataFile.getAbsolutePath());
				if(ext == null)
					mimetype = "*/*";
				else
					mimetype = Utils.getmimetypeFromExtension(ext);
				new MediaScanOnlyNotifier(mService,
						mDataFile.getAbsolutePath(),
						mimetype);
				mo.recycle();
			} else if (Utils.getFileTypeFromPath(mDataPath) == 1) {
				ImageThumbnailer dataThumbnailer = new ImageThumbnailer(mService,
						CatfishService.getUserPIN(), 0, false, mDataFile.getAbsolutePath(),
						2.0F) {
					@Override
					protected void onPostExecute(Uri result) {
						CatfishDataStorage ds = new CatfishDataStorage(mService);
						FriendListDataStorage fds = new FriendListDataStorage(mService);
						Log.d(TAG, "mSenderpin : " + mSenderpin);
						CatfishMessageObject mo = CatfishMessageObject.obtain();
						mo.senderpin = mSenderpin;
						mo.userpin = mUserpin;
						mo.messagetype = CatfishRESTAPI.MessageType.DATASEND_WCOMMENT;
						mo.rcvtimestamp = catfishRestAPI.uniqueMonotonicSequence();
						mo.message = mMessage;
						mo.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.RECEIVED;
						mo.sequence = mSequence;
						mo.object_sequence = 0;
						mo.datafile_path = mDataPath;
						mo.sendername = fds.getFriendname(mSenderpin);
						mo.slink = mSlink;
						if (result != null)
							mo.imagethumb_uri = result.toString();
						ds.storeSingleMessage(mo);
						sendBroadcastIntent(mo);
						/* Increase Activity Count:
								friendlist update : lastactivity */
						fds.updateActivityCount(mSenderpin, 600);
						fds.setFriendLastActivity(mSenderpin, mo.rcvtimestamp);
						// Send Broadcast
						Bundle mMessagesBundle = new Bundle();
						mMessagesBundle.putInt(mo.senderpin, mo.messagetype.ordinal());
						saveToNotificationDataList(mo);
						mService.signalHasNewMessage(1, mMessagesBundle); //signal that user has new unread message, update counters
						String mimetype;
						String ext = Utils.getExtension(mDataFile.getAbsolutePath());
						if(ext == null)
							mimetype = "*/*";
						else
							mimetype = Utils.getmimetypeFromExtension(ext);
						new MediaScanOnlyNotifier(mService,
								mDataFile.getAbsolutePath(),
								mimetype);
						mo.recycle();
					}
				};
				dataThumbnailer.execute(Uri.fromFile(mDataFile));
			} else {
				// Everything else is stored with file metadata added to the text; video becomes a
				// streaming message, other types a data message.
				CatfishDataStorage ds = new CatfishDataStorage(mService);
				FriendListDataStorage fds = new FriendListDataStorage(mService);
				Log.d(TAG, "mSenderpin : " + mSenderpin);
				CatfishMessageObject mo = CatfishMessageObject.obtain();
				mo.senderpin = mSenderpin;
				mo.userpin = mUserpin;
				mo.rcvtimestamp = catfishRestAPI.uniqueMonotonicSequence();
				mo.message = PoolDataStorage.messageWithMetaInfoBuilder(mMessage, mDataFile);
				mo.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.RECEIVED;
				mo.sequence = mSequence;
				mo.object_sequence = 0;
				mo.datafile_path = mDataPath;
				mo.sendername = fds.getFriendname(mSenderpin);
				mo.slink = mSlink;
				if (mTipe.equals("video")) {
					mo.messagetype = CatfishRESTAPI.MessageType.VIDEO_STREAMING;
					mo.message = PoolDataStorage.messageWithMetaInfoBuilder(mMessage, mDataFile);
				} else {
					mo.messagetype = CatfishRESTAPI.MessageType.DATASEND_WCOMMENT;
				}
				ds.storeSingleMessage(mo);
				sendBroadcastIntent(mo);
				/* Increase Activity Count:
				        friendlist update : lastactivity */
				fds.updateActivityCount(mSenderpin, 600);
				fds.setFriendLastActivity(mSenderpin, mo.rcvtimestamp);
				// Send Broadcast
				saveToNotificationDataList(mo);
				Bundle mMessagesBundle = new Bundle();
				mMessagesBundle.putInt(mo.senderpin, mo.messagetype.ordinal());
				mService.signalHasNewMessage(1, mMessagesBundle); //signal that user has new unread message, update counters
				String mimetype;
				String ext = Utils.getExtension(mDataFile.getAbsolutePath());
				if(ext == null)
					mimetype = "*/*";
				else
					mimetype = Utils.getmimetypeFromExtension(ext);
				new MediaScanOnlyNotifier(mService,
						mDataFile.getAbsolutePath(),
						mimetype);
				mo.recycle();
			}
			/* Message Delivered sender indicator */
			ArrayList<CatfishServiceExecutor.MessageSender> senddeliveredlist = new ArrayList<CatfishServiceExecutor.MessageSender>();
			// In the two thumbnail branches the callback runs asynchronously, so this signal can
			// be queued before the message is stored.
			CatfishServiceExecutor.MessageSender sender = new CatfishServiceExecutor.MessageSender();
			sender.senderpin = mSenderpin;
			sender.sequence  = mSequence;
			senddeliveredlist.add(sender);
			mService.postToServiceHandler(new CatfishServiceExecutor.SendDeliveredSignal(
							mService, mServer, mUserpin, senddeliveredlist),
					2);
		}
	}

	/**
	 * Downloads one byte range per run and reposts itself for the next, sharing offsets, stream
	 * and cancel flag with the outer executor. It has its own API field set through setRestAPI and
	 * its own age, reset whenever bytes arrive, so a stalled transfer ages while a progressing one
	 * does not.
	 */
	private class GetDataStorageChunks implements Runnable, IDropableRunnable {
		public int scheduleNum = 0;
		private CatfishRESTAPI catfishRestAPI = null;
		private volatile long mAge = System.currentTimeMillis();

		public GetDataStorageChunks(){ }

		public void incraseScheduleNum() {
			this.scheduleNum++;
		}

		public int getScheduleNum() {
			return this.scheduleNum;
		}

		public long getAge() {
			return this.mAge;
		}

		/**
		 * Releases the receiver and the task state when the service drops this runnable.
		 */
		public void dropRunnable() {
			LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelReceiver);
			deleteTaskState(String.valueOf(mSequence), false);
		}

		public void run() {
			CatfishRESTAPI.CatfishResult csend=null;
			Log.d(TAG, "Get byte range: bs="+String.valueOf(mBytestart)+", be="+
					String.valueOf(mByteend)+", size="+String.valueOf(mDatasize)+", mWriten="+String.valueOf(mWriten));
			// Cancel is honored between chunks: the stream is closed and the task state removed.
			if(mCancel) {
				Log.d(TAG,"canceling download is on progress.....");
				LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelReceiver);
				deleteTaskState(String.valueOf(mSequence), false);
				try {
					mChunkstream.flush();
					mChunkstream.close();
				} catch (IOException e) {  }
				return;
			}
			// Writes the range straight into mChunkstream; chunksize reports how many bytes
			// arrived.
			csend=catfishRestAPI.downloadDataChunk(mServer, mUserpin, mSenderpin, mObjSequence,
					mBytestart, mByteend, mChunkstream);
			Log.d(TAG, "Chunksize: "+String.valueOf(csend.chunksize));
			if(csend.hasSuccess()) {
				mAge = System.currentTimeMillis();
				if(csend.chunksize > 0)
					mWriten += csend.chunksize;
				// Example: a 20000-byte file with 16384 bytes written continues from byte 16384,
				// with the end set by the grown chunk size; a 1000-byte file finishes after the
				// first response.
				if(mWriten < mDatasize) { /* New Data Transfer */
					mChunkMaxSize = CatfishRESTAPI.growChunkSize(mChunkMaxSize);
					mBytestart = mWriten;
					mByteend   = mBytestart + mChunkMaxSize - 1;
					mAge = System.currentTimeMillis();
					mService.postToServiceHandler(this, 2);
					csend.cleaningup();
					return;
				} else {
					Log.d(TAG, "DBCAST RECEIVE: Get Data Chunk: DONE");
					mService.postRunnableToDbThread(new ChatMediaDLUpdateDB());
					deleteTaskState(String.valueOf(mSequence), false);
					LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelReceiver);
				}
			} else if(csend.hasFailure()) {
				Log.d(TAG,"DBCAST RECEIVE: Get Data Chunk: FAIL: Reschedule");
				if(csend.chunksize > 0) {
					mAge = System.currentTimeMillis(); //Age reset
					mWriten += csend.chunksize;
					if(mWriten < mDatasize) {
						mBytestart = mWriten;
						mByteend   = mWriten + mChunkMaxSize - 1;
						mService.postToServiceHandler(this, 2);
						csend.cleaningup();
						return;
					} else {
						Log.d(TAG, "DBCAST RECEIVE (In FAILURE): Get Data Chunk: DONE");
						LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelReceiver);
						mService.postRunnableToDbThread(new ChatMediaDLUpdateDB());
						deleteTaskState(String.valueOf(mSequence), false);
						try {
							mChunkstream.flush();
							mChunkstream.close();
						} catch (IOException e) {  }
						csend.cleaningup();
						return;
					}
				} else {
					mChunkMaxSize = CatfishRESTAPI.fallbackChunkSize(mChunkMaxSize);
					mServer = CatfishService.getServerHost();
					mService.scheduleRunnableToService(this, 2);
					csend.cleaningup();
					return;
				}
			} else {
				// Any other result drops the task.
				Log.d(TAG, "DBCAST RECEIVE: Get Data Chunk: ERROR: DROP");
				deleteTaskState(String.valueOf(mSequence), false);
				LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelReceiver);
			}
			// Reached on completion or drop; the continue and reschedule paths returned earlier
			// and keep the stream open.
			try {
				mChunkstream.flush();
				mChunkstream.close();
			} catch (IOException e) {  }
			mChunkbuffer=null;
			csend.cleaningup();
		}

		@Override
		public void setRestAPI(CatfishRESTAPI catfishRestAPI) {
			this.catfishRestAPI = catfishRestAPI;
		}
	}

}

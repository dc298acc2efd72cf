package com.bradera.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.bradera.R;
import com.bradera.media.ImageThumbnailer;
import com.bradera.media.MediaScanOnlyNotifier;
import com.bradera.svcpersistent.P2PDownloadBase;
import com.bradera.util.Log;
import com.bradera.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class P2PDownloadExecutor extends P2PDownloadBase implements Runnable, IDropableRunnable 
{
	private static final String TAG = "P2PDownloadExecutor";
	private static int mChunkMaxSize = 16384;
	private String mServer = null;
	private String mUserpin = null;
	private String mSenderpin = null;
	private CatfishService mService = null;
	private int mChunkSize = 0;
	private int mByteStart = 0;
	private int mByteEnd = 0;
	private long mChannelId = 0;
	private int mDataSize = 0;
	private int mByteStreamType = 0;
	private FileOutputStream mFileOutputStream = null;
	private int mWriten = 0;
	private File mPath = null;
	private File mRcvFile = null;
	private long mSequence = 0;
	private boolean mCancel;
	private CatfishRESTAPI mCatfishRestAPI = null;
	public int scheduleNum = 0;
    public void incraseScheduleNum()
    {
        scheduleNum++;
    }
    public int getScheduleNum()
    {
        return scheduleNum;
    }
    
    private long mAge = System.currentTimeMillis();
    public long getAge()
    {
        return mAge;
    }
	
    private BroadcastReceiver mCancelReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            long seq = intent.getLongExtra("sequence", 0);
            if (seq == 0)
            {
                Log.d(TAG, "INVALID SEQUENCE: DO NOT CANCEL");
            }
            else if ((mSequence != 0) && (mSequence == seq))
            {
                Log.d(TAG, "-----BATALKAN DOWNLOAD ---- SEQ-NYA = " + seq);
                mCancel = true;
            }
            else
            {
                Log.d(TAG, "Current Sequence is INVALID or 0: DO NOT CANCEL");
            }
        }
    };
	
	public P2PDownloadExecutor(CatfishService svc, String svr, String usrpin, String senderpin, long channelid, long sequence)
	{
		mService = svc;
		mServer = svr;
		mUserpin = usrpin;
		mSenderpin = senderpin;
		mChannelId = channelid;
		mSequence = sequence;
		mByteStart = 0;
		mByteEnd = mChunkMaxSize -1;
		mAge = System.currentTimeMillis();
		LocalBroadcastManager.getInstance(mService).registerReceiver(mCancelReceiver, new IntentFilter("com.bradera.intents.action.CANCEL_CHAT_DOWNLOAD"));
	}
	
	@Override
	public void dropRunnable()
	{
	}
	
    private File getSafeFileName(File path, String fname)
    {
        fname = new File(fname).getName();
        File f = new File(path, fname);
        if (!f.exists()) return f;

        String[] fsplit = fname.split("\\.", 2);
        int i = 1;

        while(f.exists())
        {
            if (fsplit.length > 1)
                f = new File(path, fsplit[0] + "-" + String.valueOf(i) + "." + fsplit[1]);
            else
                f = new File(path, fname + "-" + String.valueOf(i));
            i++;
        }

        return f;
    }  
	
	@Override
	public void run()
	{
		Log.d(TAG, "P2P Download: GET CHANNEL INFO: sender: ," + mSenderpin + ", channelid: " + String.valueOf(mChannelId));
		CatfishRESTAPI.CatfishResult result = mCatfishRestAPI.p2pGetChannelInfo(mServer, mUserpin, mSenderpin, mChannelId);
		if (result.hasSuccess()) // SUCCESS
		{
			if (mSenderpin.compareTo(result.p2p_senderpin) != 0)
			{
				Log.d(TAG, "P2P Download: INVALID SENDER: DROP !!!");
				result.cleaningup();
				return;
			}
			Log.d(TAG, "P2P Download: Create Output Stream");
			mByteStreamType = result.p2p_binarystream_type;
			mDataSize = result.p2p_datasize;
			switch (mByteStreamType)
			{
			case CatfishRESTAPI.P2P_STREAM_PHOTO:
                try
                {
    				mPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures");
    				mPath.mkdirs();
    				mRcvFile = getSafeFileName(mPath, result.p2p_dataname);
                }
                catch (Exception e)
                {
                    Log.e(TAG, "Error: " + e.toString());
                    return;
                }
				
				break;
			case CatfishRESTAPI.P2P_STREAM_VIDEO:
                try
                {
                    mPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.bradera/video");
                    mPath.mkdirs();
                    mRcvFile = getSafeFileName(mPath, result.p2p_dataname);
                    File noscan = new File(mPath, ".nomedia");
                    if (!noscan.exists())
                        noscan.createNewFile();
                }
                catch (IOException e)
                {
                	Log.e(TAG, "Error: " + e.toString());
                    return;
                }
				break;
			case CatfishRESTAPI.P2P_STREAM_VOICE:
                try
                {
                    mPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.bradera/voice");
                    mPath.mkdirs();
                    mRcvFile = getSafeFileName(mPath, result.p2p_dataname);
                    File noscan = new File(mPath, ".nomedia");
                    if (!noscan.exists())
                        noscan.createNewFile();
                }
                catch (IOException e)
                {
                	Log.e(TAG, "Error: " + e.toString());
                    return;
                }				
				break;
			case CatfishRESTAPI.P2P_STREAM_DATA:
                try
                {
                	mPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/download");
    				mPath.mkdirs();
    				mRcvFile = getSafeFileName(mPath, result.p2p_dataname);
                }
                catch (Exception e)
                {
                    Log.e(TAG, "Error: " + e.toString());
                    return;
                }
				break;
			case CatfishRESTAPI.P2P_STREAM_LONGMESSAGE:
                try
                {
                    mPath = new File(LongMessageExecutor.getTextDirPath());
                    mPath.mkdirs();
                    mRcvFile = getSafeFileName(mPath, String.valueOf(mSequence));
                    File noscan = new File(mPath, ".nomedia");
                    if (!noscan.exists())
                        noscan.createNewFile();
                }
                catch (IOException e)
                {
                	Log.e(TAG, "Error: " + e.toString());
                    return;
                }               
				break;
				
			default:
				Log.d(TAG, "P2P Download: UNSUPPORTED STREAM TYPE: DROP !!!");
				result.cleaningup();
				return;
			}
			try 
			{
			    if (isResumeProcess())
			    {
			        mRcvFile = new File(mPath, new File(result.p2p_dataname).getName());
			        if (mRcvFile.exists())
			        {
    			        mFileOutputStream = new FileOutputStream(mRcvFile, true); 
    			        mWriten = (int)mRcvFile.length();
    		            mByteStart = mWriten;
    		            mByteEnd = mByteStart + mChunkMaxSize -1;			            
			        }
			        else
                        mFileOutputStream = new FileOutputStream(mRcvFile); 
			    }
			    else
			        mFileOutputStream = new FileOutputStream(mRcvFile);
			} 
			catch (FileNotFoundException e)
			{
				Log.e(TAG, "Error: " + e.toString());
				result.cleaningup();
				return;
			}
			
			updateTaskState(String.valueOf(mSequence), mRcvFile.getAbsolutePath(), mDataSize, mByteStreamType, String.valueOf(mChannelId), mSenderpin, false);
			
			Log.d(TAG, "P2P Download: Wait to download Chunks");
			mService.putWaitP2PReceiver(mChannelId, new DownloadDataChunks());
		}
		else if (result.hasFailure()) // FAIL
		{
			Log.d(TAG, "P2P Download: FAIL: Re schedule !!!");
			mServer = CatfishService.getServerHost(); // Renew Host
			mService.scheduleRunnableToService(this, 2);
		}
		else // ERROR
		{
			Log.d(TAG, "P2P Download: ERROR: DROP !!!");
		}
		result.cleaningup();
	}
	
	private class SetNotificationMessageInDB implements Runnable
	{
		private Uri mThumbUri = null;
		
		public SetNotificationMessageInDB(Uri imagethumburi)
		{
			mThumbUri = imagethumburi;
		}
		
		@Override
		public void run()
		{
			CatfishDataStorage ds = new CatfishDataStorage(mService);
			FriendListDataStorage fds = new FriendListDataStorage(mService);
			CatfishMessageObject message = CatfishMessageObject.obtain();
			Log.d("P2PDownloadExecutor", "mSenderpin : "+mSenderpin);
			message.userpin = mUserpin;
			message.senderpin = mSenderpin;
			message.messagetype = CatfishRESTAPI.MessageType.MESSAGE;
			message.rcvtimestamp = CatfishRESTAPI.uniqueMonotonicSequence();
			message.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.RECEIVED;
			message.sequence = mSequence;
			if (mThumbUri != null)
			{
				message.imagethumb_uri = mThumbUri.toString(); 
			}
			message.conversation_key = mUserpin + ":" + mSenderpin;
			
			switch (mByteStreamType)
			{
			case CatfishRESTAPI.P2P_STREAM_PHOTO:
				message.image_path = mRcvFile.getAbsolutePath();
				message.message = mService.getResources().getString(R.string.photo_share);
				break;
			case CatfishRESTAPI.P2P_STREAM_VIDEO:
				message.datafile_path = mRcvFile.getAbsolutePath();
				message.message = "Video chat "+ mService.getResources().getString(R.string.file_received);
				break;
			case CatfishRESTAPI.P2P_STREAM_VOICE:
				message.voicefilepath = mRcvFile.getAbsolutePath();
				message.message = mService.getResources().getString(R.string.voice_chat);
				break;
			case CatfishRESTAPI.P2P_STREAM_DATA:
				message.datafile_path = mRcvFile.getAbsolutePath();
				message.message = mRcvFile.getName()+ ":" + mService.getResources().getString(R.string.file_received);
				if (mRcvFile.getName().endsWith("svg") 
						|| mRcvFile.getName().endsWith("svgz")
						|| mRcvFile.getName().endsWith("svg.gz")
						|| mRcvFile.getName().endsWith(".sticker"))
				{
					message.message = "";
				}
				break;
			case CatfishRESTAPI.P2P_STREAM_LONGMESSAGE:
				String msg = LongMessageExecutor.getLongMessage(mSequence);
				String previewMsg = "";
				if (msg != null && msg.isEmpty() == false)
		        {
		        	previewMsg = msg.substring(0, Math.min(LongMessageExecutor.LONG_MESSAGE_CHAR_PREVIEW, msg.length()));
		        }
				message.message = previewMsg;
				message.datafile_path = null;
				message.messagetype = CatfishRESTAPI.MessageType.LONG_MESSAGE;
				break;
			default:
				break;
			}
			
			// ==============================================
			// Add message to database
			// ==============================================
			Log.d(TAG, "-- READY TO SAVE P2P DATA --");
			ds.storeSingleMessage(message);
			// SEND BROADCAST INTENT TO UPDATE CHATSCREEN
			message.conversation_key = mUserpin + ":" + mSenderpin;
			sendBroadcastIntent(message);
			// ==============================================
			// Set Friend Activity
			fds.setFriendLastActivity(mSenderpin, message.rcvtimestamp);
			fds.updateActivityCount(mSenderpin, 600);
			Log.d(TAG, "ADD MESSAGE WITH SEQUENCE: " + String.valueOf(mSequence) + ", URI: " + message.imagethumb_uri);
			
			saveToNotificationDataList(message);
			
			// Signal Chat UI
			String ext = Utils.getExtension(mRcvFile.getAbsolutePath());
			String mimetype;
			if ( null != ext)
			{
				mimetype = Utils.getmimetypeFromExtension(ext);
			}
			switch (mByteStreamType)
			{
			case CatfishRESTAPI.P2P_STREAM_PHOTO:
				mService.signalImageFileReceived(mRcvFile.getAbsolutePath(), "image/*");
				break;
			case CatfishRESTAPI.P2P_STREAM_VIDEO:
				mService.signalDataFileReceived(mSenderpin);
				break;
			case CatfishRESTAPI.P2P_STREAM_VOICE:
				mService.signalVoiceChatReceived(mSenderpin);
				break;
			case CatfishRESTAPI.P2P_STREAM_DATA:
				mService.signalDataFileReceived(mSenderpin);
				break;
			case CatfishRESTAPI.P2P_STREAM_LONGMESSAGE:
				mService.signalDataFileReceived(mSenderpin);
				break;
			}
			
			message.recycle();
			message = null;
			mThumbUri = null;
			
			mService.postToServiceHandler(new SendDeliveredNotificationToSender(), 2);
		}
		
	}
	
	public void sendBroadcastIntent(CatfishMessageObject msg)
	{
	    //Do no signal this message if it has the magic LONGMESSAGE value
		if (msg != null && (msg.message == null || msg.message.equals("_longmessage_") == false))
		{	
			Intent broadcastIntent = new Intent();
			broadcastIntent.putExtra("senderpin", msg.senderpin);
			broadcastIntent.putExtra("sendername", msg.sendername);
			broadcastIntent.putExtra("conversation_key", msg.conversation_key);
			broadcastIntent.putExtra("image_path", msg.image_path);
			broadcastIntent.putExtra("sequence", msg.sequence);
			broadcastIntent.putExtra("imagethumb_uri", msg.imagethumb_uri);
			broadcastIntent.putExtra("voicefilepath", msg.voicefilepath);
			broadcastIntent.putExtra("datafile_path", msg.datafile_path);
			broadcastIntent.putExtra("message", "");
			broadcastIntent.putExtra("messagetype", msg.messagetype.ordinal());
			broadcastIntent.putExtra("rcvtimestamp", msg.rcvtimestamp);
			broadcastIntent.putExtra("object_owner", msg.object_owner);
			broadcastIntent.putExtra("object_sequence", msg.object_sequence);		
			broadcastIntent.setAction("com.bradera.intents.action.CHAT_MEDIA");
			broadcastIntent.setPackage(mService.getPackageName());
			mService.sendBroadcast(broadcastIntent);
			Log.d(TAG, "convkey : "+msg.conversation_key);
			Log.e(TAG, "SEND BROADCAST MEDIA FROM CHAT : P2P");
		}
	}
	
	public void saveToNotificationDataList(CatfishMessageObject mo)
    {
        ArrayList<String> savedMsg = mService.getNotificationMsgList();
        ArrayList<String> savedName = mService.getNotificationNameList();

        String sendername = mo.sendername;
        if (mo.senderpin != null && mo.senderpin.equals("6C3AA8342C"))
        {
            sendername = mService.getResources().getString(R.string.official_name);
        }

        if (sendername == null || sendername.isEmpty())
        {
            FriendListDataStorage fds = new FriendListDataStorage(mService);
            Cursor cursor = fds.getFriend(mo.senderpin);
            if (cursor == null || cursor.getCount() <= 0)
            {
                sendername = mo.senderpin;
            }
            else
            {
                cursor.moveToFirst();
                sendername = cursor.getString(cursor.getColumnIndex("friendname"));
                cursor.close();
            }
        }
        if (!savedName.contains(sendername))
            savedName.add(sendername);
        String pin = mo.senderpin;
        String msg = sendername + '\u0007' + mo.message;
        Log.d("P2PDownloadExecutor","mo.messagetype:"+mo.messagetype+" mo.messagetype.ordinal():"+mo.messagetype.ordinal());
        if (msg != null && msg.isEmpty() == false)
        {
            savedMsg.add(msg);
        }
        else
        {
            Log.d(TAG, "msg null on save message to notification msg");
        }

        if (savedMsg.size()>6)
        {
            savedMsg.remove(0);
        }
        mService.setNotificationMsgList(savedMsg);
        mService.setNotificationNameList(savedName);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mService);
        int notificationCount = pref.getInt("chatNotificationCount", 0);
        notificationCount++;
		pref.edit().putInt("chatNotificationCount", notificationCount).commit();
    	pref.edit().putString("chatNotificationLastUser", pin).commit();
    }
	
	private class SendDeliveredNotificationToSender implements Runnable, IDropableRunnable
	{
		private long mAge = System.currentTimeMillis();
		private CatfishRESTAPI mCatfishRestAPI = null;
		public int scheduleNum = 0;
        public void incraseScheduleNum()
        {
            scheduleNum++;
        }
        public int getScheduleNum()
        {
            return scheduleNum;
        }
        
        public long getAge()
        {
            return mAge;
        }
        
        public void dropRunnable(){}
        
		public SendDeliveredNotificationToSender()
		{
		}
		
		public void run()
		{
			CatfishRESTAPI.CatfishResult result = mCatfishRestAPI.notifyMessageDelivered(mServer, mUserpin, mSenderpin, mSequence);
			if (result.hasFailure())
			{
				// Failed --> Re-schedule
				Log.d(TAG, "P2P Notification Message to Sender: FAIL !!!: Re schedule");
				mServer = CatfishService.getServerHost(); // Renew Host
				mService.scheduleRunnableToService(this, 2);
			}
			else if (result.hasSuccess())
			{
				// Success
			}
			else
			{
				// Error --> Drop
				Log.d(TAG, "P2P Notification Message to Sender: ERROR: DROP");
			}

		}
		public void setRestAPI(CatfishRESTAPI restapi)
		{
			mCatfishRestAPI = restapi;
		}
	}

	private class DownloadDataChunks implements Runnable, IP2PDropableRunnable, IP2PChunkData, IDropableRunnable
	{
		private boolean mChannelCompleted = false;
		private volatile long mAge = 0;
		private boolean mInWaitBlock = false;
		private CatfishRESTAPI mCatfishRestAPI = null;
		public int scheduleNum = 0;
        public void incraseScheduleNum()
        {
            scheduleNum++;
        }
        public int getScheduleNum()
        {
            return scheduleNum;
        }
        
        public long getAge()
        {
            return mAge;
        }
        
        public boolean isInDeepWait()
        {
        	return false;
        }

		public DownloadDataChunks()
		{
			mAge = System.currentTimeMillis();
			mInWaitBlock = false;
		}
		
		public String getChannelId()
		{
			return String.valueOf(mChannelId);
		}

		@Override
		public void dropRunnable()
		{
			Log.d(TAG, "P2P Download: DROP BY SERVICE !!!");
			deleteTaskState(String.valueOf(mSequence), false);
			LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelReceiver);
			if (mFileOutputStream != null)
			{
				try
				{
					mFileOutputStream.flush();
					mFileOutputStream.close();
					mFileOutputStream = null;
				} 
				catch (IOException e)
				{
					
				}
				finally
				{
					if (mRcvFile.exists() ) mRcvFile.delete();
				}
				
			}
		}
		@Override
		public void setChannelCompleted(boolean bcompleted)
		{
			mChannelCompleted = bcompleted;
		}
		
		public void run()
		{
			if (mCancel == true)
			{
				deleteTaskState(String.valueOf(mSequence), false);
				LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelReceiver);
				try
				{
					mFileOutputStream.flush();
					mFileOutputStream.close();
					mFileOutputStream = null;
				} catch (IOException e)
				{
					
				}
				finally
                {
                    if (mRcvFile.exists() ) mRcvFile.delete();
                }
				return;
			}
			CatfishRESTAPI.CatfishResult result = mCatfishRestAPI.p2pGet(mServer, 
					mUserpin, 
					mSenderpin, 
					mByteStreamType, 
					mChannelId, 
					mByteStart, 
					mByteEnd,
					mFileOutputStream); 
			
			if (result.hasFailure())
			{
				Log.d(TAG, "P2P Download: FAIL: Re schedule in P2P !!!");
				// FAILURE 
				if (result.chunksize > 0)
				{
					mWriten += result.chunksize;
					mByteStart = mWriten;
					mByteEnd = mWriten + mChunkMaxSize - 1;
					Log.d(TAG, "(IN FAILURE): DataSize = " + String.valueOf(mDataSize) + ", Writen = " + String.valueOf(mWriten));
					if (mWriten >= mDataSize)
					{
						Log.d(TAG, "P2P Download: COMPLETE (In Failure)");
						deleteTaskState(String.valueOf(mSequence), false);
						LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelReceiver);						
						proceedToCompleted();		
						result.cleaningup();					
						return;
					}
					mAge = System.currentTimeMillis();
					mService.postToServiceHandler(this, 2);
					return;
				}
				else
				{
						mChunkMaxSize = CatfishRESTAPI.fallbackChunkSize(mChunkMaxSize);
						mServer = CatfishService.getServerHost(); // Renew Host
						mService.putWaitP2PReceiver(mChannelId, this);					
				}
			}
			else if (result.hasWaitBlock() && mChannelCompleted == true)
			{
				// WAITBLOCK AND CHANNEL_COMPLETED
				// LAST BLOCK
				if (result.chunksize > 0)
				{
					mAge = System.currentTimeMillis();
					mWriten += result.chunksize;
					mByteStart = mWriten;
					mByteEnd = mWriten + mChunkMaxSize - 1;
				}
				Log.d(TAG, "DataSize = " + String.valueOf(mDataSize) + ", Writen = " + String.valueOf(mWriten));
				if (mWriten >= mDataSize)
				{
					Log.d(TAG, "P2P Download: COMPLETE (Last Block)");
					deleteTaskState(String.valueOf(mSequence), false);
					LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelReceiver);
					
					proceedToCompleted();
				}
				else
				{
					if (result.chunksize > 0)
					{
						Log.d(TAG, "P2P Download: SELF POST TO GET NEXT CHUNk");
						mService.postToServiceHandler(this, 2);
					}
					else
					{
						// ERROR
						Log.d(TAG, "P2P Download(1): ERROR: NULL DATA: DROP !!!");
						deleteTaskState(String.valueOf(mSequence), false);
						LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelReceiver);
						try
						{
							mFileOutputStream.flush();
							mFileOutputStream.close();
							mFileOutputStream = null;
						} catch (IOException e)
						{
							
						}
						finally
						{
							if (mRcvFile.exists() ) mRcvFile.delete();
						}					
					}
				}
				
			}
			else if (!result.hasSuccess() && !result.hasWaitBlock() && !mChannelCompleted)
			{
				// ERROR
				deleteTaskState(String.valueOf(mSequence), false);
				LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelReceiver);
				Log.d(TAG, "P2P Download: ERROR: DROP !!!");
				try
				{
					mFileOutputStream.flush();
					mFileOutputStream.close();
					mFileOutputStream = null;
				} catch (IOException e)
				{
					
				}
				finally
				{
					if (mRcvFile.exists() ) mRcvFile.delete();
				}
			}
			else
			{
				mAge = System.currentTimeMillis();
				if (result.chunksize > 0)
				{
					mChunkMaxSize = CatfishRESTAPI.growChunkSize(mChunkMaxSize);
					mWriten += result.chunksize;
					mByteStart = mWriten;
					mByteEnd = mWriten + mChunkMaxSize - 1;
				}
				Log.d(TAG, "DataSize = " + String.valueOf(mDataSize) + ", Writen = " + String.valueOf(mWriten));
				if (mWriten < mDataSize)
				{
					if (result.hasWaitBlock())
					{
						Log.d(TAG, "P2P Download: WAIT");
						mService.putWaitP2PReceiver(mChannelId, this); 
					}
					else if (result.chunksize > 0)
					{
						Log.d(TAG, "P2P Download: SELF POST TO GET NEXT CHUNk");
						mAge = System.currentTimeMillis();
						mService.postToServiceHandler(this, 2);
					}
					else
					{
						// ERROR
						deleteTaskState(String.valueOf(mSequence), false);
						LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelReceiver);
						Log.d(TAG, "P2P Download(2): ERROR: NULL DATA: DROP !!!");
						try
						{
							mFileOutputStream.flush();
							mFileOutputStream.close();
							mFileOutputStream = null;
						} catch (IOException e)
						{
							
						}
						finally
						{
							if (mRcvFile.exists() ) mRcvFile.delete();
						}					
					}
				}
				else
				{
					Log.d(TAG, "P2P Download: COMPLETE");
					deleteTaskState(String.valueOf(mSequence), false);
					LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelReceiver);
					proceedToCompleted();
				}
			}
			result.cleaningup();		
		}
		
		public void proceedToCompleted()
		{
			mService.cancelWaitP2PReceiver(mChannelId);
			try
			{
				mFileOutputStream.flush();
				mFileOutputStream.close();
				mFileOutputStream = null;
			} catch (IOException e)
			{
				
			}
			String ext = Utils.getExtension(mRcvFile.getAbsolutePath());
			String mimetype = (ext == null) ? "*/*" : Utils.getmimetypeFromExtension(ext);
			new MediaScanOnlyNotifier(mService, mRcvFile.getAbsolutePath(), mimetype);
			switch (mByteStreamType)
			{
			case CatfishRESTAPI.P2P_STREAM_PHOTO:
				ImageThumbnailer thumbnailer = new ImageThumbnailer( mService, mSenderpin, mByteStreamType ) {
					@Override
			        protected void onPostExecute(Uri result)
			        {
						if (result != null)
						{
							mService.postRunnableToDbThread(new SetNotificationMessageInDB(result));
							Log.d(TAG, "Thumbnail is created: " + result.toString());
						}
						else
						{
							mService.postRunnableToDbThread(new SetNotificationMessageInDB(null));
							Log.d(TAG, "Thumbnail FAIL to create");
						}
			        }					
				};
				thumbnailer.execute(Uri.fromFile(mRcvFile));
				break;
			case CatfishRESTAPI.P2P_STREAM_VIDEO:
				ImageThumbnailer videoThumbnailer = new ImageThumbnailer( mService, mSenderpin, mByteStreamType, true, mRcvFile.getAbsolutePath() ) {
					@Override
			        protected void onPostExecute(Uri result)
			        {
						if (result != null)
						{
							mService.postRunnableToDbThread(new SetNotificationMessageInDB(result));
							Log.d(TAG, "Thumbnail is created: " + result.toString());
						}
						else
						{
							Log.d(TAG, "Thumbnail FAIL to create");
							mService.postRunnableToDbThread(new SetNotificationMessageInDB(null));
						}
			        }					
				};videoThumbnailer.execute(Uri.fromFile(mRcvFile));
				break;
			case CatfishRESTAPI.P2P_STREAM_DATA:
			    // Create a thumbnail for received image and video files
			    {   
    			    String dataflpath = mRcvFile.getName();
    			    
    			    Log.d(TAG,"url :" + dataflpath);
    			    
    				if (Utils.getFileTypeFromPath(dataflpath) == 1)
    				{
    				ImageThumbnailer dataThumbnailer = 
                            new ImageThumbnailer( mService, mSenderpin, mByteStreamType ) {
        					@Override
        			        protected void onPostExecute(Uri result)
        			        {
        						if (result != null)
        						{
        							mService.postRunnableToDbThread(new SetNotificationMessageInDB(result));
        							Log.d(TAG, "Thumbnail is created: " + result.toString());
        						}
        						else
        						{
        							mService.postRunnableToDbThread(new SetNotificationMessageInDB(null));
        							Log.d(TAG, "Thumbnail FAIL to create");
        						}
        			        }					
        				};
        				dataThumbnailer.execute(Uri.fromFile(mRcvFile));
    				}
    				else if (Utils.getFileTypeFromPath(dataflpath) == 6){
    					Log.d(TAG,"video lewat data masuk ga");
    					 ImageThumbnailer dataThumbnailer = 
                                 new ImageThumbnailer( mService, mSenderpin, mByteStreamType, true, mRcvFile.getAbsolutePath()) {
                                     @Override
                                     protected void onPostExecute(Uri result)
                                     {
                                         if (result != null)
                                         {
                                             mService.postRunnableToDbThread(new SetNotificationMessageInDB(result));
                                             Log.d(TAG, "Thumbnail is created: " + result.toString());
                                         }
                                         else
                                         {
                                             Log.d(TAG, "Thumbnail FAIL to create");
                                             mService.postRunnableToDbThread(new SetNotificationMessageInDB(null));
                                         }
                                     }                 
                             };
                             dataThumbnailer.execute(Uri.fromFile(mRcvFile));
    				}
    				else
    				{
    					mService.postRunnableToDbThread(new SetNotificationMessageInDB(null));
    				}					
			    }
				break;
			default:
				mService.postRunnableToDbThread(new SetNotificationMessageInDB(null));
				break;
			}
		}

		public void setRestAPI(CatfishRESTAPI restapi)
		{
			mCatfishRestAPI = restapi;
		}
	}
	
	@Override
	public void setRestAPI(CatfishRESTAPI restapi)
	{
		mCatfishRestAPI = restapi;
	}
}

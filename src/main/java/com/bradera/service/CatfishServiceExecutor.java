package com.bradera.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.bradera.R;
import com.bradera.linkpreview.LinkPreviewManager;
import com.bradera.linkpreview.LinkViewUtils;
import com.bradera.media.CatfishPhotoStorage;
import com.bradera.pool.LeaveOrDropTopicExecutor;
import com.bradera.pool.PoolDataStorage;
import com.bradera.pool.PoolServiceExecutor;
import com.bradera.pool.PoolTopicBackupExecutor;
import com.bradera.service.CatfishRESTAPI.CatfishResult;
import com.bradera.service.CatfishRESTAPI.MessageDeliveryStatus;
import com.bradera.service.CatfishRESTAPI.MessageType;
import com.bradera.service.uisvcexec.GetStreamThumbnailExecutor;
import com.bradera.setting.CatfishPreferences;
import com.bradera.sticker.StickerDataStorage;
import com.bradera.sticker.StickerDatabaseExecutor;
import com.bradera.sticker.StickerDatabaseExecutor.StickerDatabaseAction;
import com.bradera.util.Log;
import com.bradera.util.ObjectLockManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatfishServiceExecutor implements Runnable, IDropableRunnable {
	private static final String TAG = CatfishServiceExecutor.class.getSimpleName();
	
	public String server = null;
	public String userpin = null;

	private CatfishService service = null;

	private CatfishRESTAPI catfishRestAPI = null;

	private long mAge = 0L;
	public int scheduleNum = 0;
	
	public CatfishServiceExecutor (CatfishService svc, String svr, String usrpin) {
		server = svr;
		service = svc;
		userpin = usrpin;
		mAge = System.currentTimeMillis();
	}

	@Override
	public void incraseScheduleNum() {
		scheduleNum++;
		return;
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
		// on service destroyed:  need to release lock
		Log.e(TAG, "Drop by service");
		CatfishService.releaseGetMessagesLock();
	}

	@Override
	public void run() {
		// sanity checks
		CatfishRESTAPI.CatfishResult msgresult = null;
		if (service==null) {
			Log.e(TAG, "----Service is NULL (?)---");
			CatfishService.releaseGetMessagesLock();
			return;
		}
		if (server==null) {
			Log.e(TAG, "----Server is NULL (?)---");
			CatfishService.releaseGetMessagesLock();
			return;
		}
		if (userpin == null) {
			Log.e(TAG, "----User PIN is NULL (?)---");
			CatfishService.releaseGetMessagesLock();
			return;
		}
		msgresult = do_getMessages();
		if (msgresult != null) {
			service.postRunnableToDbThread(new ProcessMessagesInDBThread(service, server, userpin, msgresult));
		}
		return;
	}	

	private CatfishRESTAPI.CatfishResult do_getMessages() {
		CatfishRESTAPI.CatfishResult result = null;
		SharedPreferences prefs = service.getSharedPreferences("com.bradera.pref", Context.MODE_PRIVATE);
		Log.d(TAG, "RDCOUNTER=" + prefs.getLong("rdcounter", 0));

		CatfishRESTAPI.CatfishResult response = catfishRestAPI.getMessagesWithRdcounter(server, userpin, prefs.getLong("rdcounter", 0));
		if (response.hasSuccess()) {
			if (response.rdcounter != 0)
				prefs.edit().putLong("rdcounter", response.rdcounter).commit();
			result = response;
			return result;
		}
		if (response.hasFailure()) {
			// switch server and reschedule
			server = CatfishService.getServerHost();
			service.scheduleRunnableToService(this, 0);
			return result;
		}
		response.cleaningup();
		service.signalGetMessagesDone(false);
		return result;
	}

	@Override
	public void setRestAPI(CatfishRESTAPI restApi) { this.catfishRestAPI= restApi; }

	public class LongStatusCommentDatabaseFinishing implements Runnable {

		private CatfishMessageObject message = null;
		private CatfishService mService = null;

		public LongStatusCommentDatabaseFinishing(CatfishService svc, CatfishMessageObject msg) {
			mService = svc;
			message = msg;
		}

		@Override
		public void run() {
			ArrayList<CatfishMessageObject> mStatCommMessages = new ArrayList<CatfishMessageObject> ();
			Bundle mStatCommBundle = new Bundle();
			int statcomm_isownercount = 0;
			int statcommcount = 0;
			CatfishDataStorage ds = new CatfishDataStorage(mService);
			FriendListDataStorage fds = new FriendListDataStorage(mService);
			long objectseq = fds.getFriendStatusSequence(message.object_owner);
			boolean isowner = (message.object_owner.compareTo(CatfishService.getUserPIN()) == 0 ? true : false);
			if (isowner == true) {
				CatfishPreferences prefs = CatfishService.getCatfishPreferences();
				objectseq = prefs.getLong("userstatus_seq", 0);
			}
			if (objectseq == 0 && isowner == false) {
				return;
			}
			if (objectseq != message.object_sequence) {
				if (objectseq >= message.object_sequence || isowner == true) {
					return;
				}
				ds.deleteChatConversation("sc:" + message.object_owner + ":" + String.valueOf(objectseq));
				ds.deleteChatConversationResponse(message.object_owner, "scl:");
				fds.updateFriendStatusSeq(message.object_owner, message.object_sequence);
			}
			boolean isafriend = fds.isPinAFriend(message.object_owner);
			if ((isafriend || isowner) && message.object_sequence != 0) {
				mStatCommBundle.putInt(message.senderpin, message.messagetype.ordinal());
				mStatCommBundle.putString(message.senderpin+"owner", message.object_owner);
				message.deliverystatus = MessageDeliveryStatus.RECEIVED;
				if (isowner == true) {
					message.userpin = CatfishService.getUserPIN();
					message.conversation_key = "sc:"+message.userpin+":"+String.valueOf(message.object_sequence);
					statcomm_isownercount++;
				} else {
					message.userpin = userpin;
					message.conversation_key = "sc:"+message.object_owner+":"+String.valueOf(message.object_sequence);
					statcommcount++;
				}
				mStatCommMessages.add(message);
				fds.setUnReadStatCommStatus(message.object_owner, 1, message.rcvtimestamp);
			}
			if (mStatCommMessages.size() > 0) {
				ds.storeMessages(mStatCommMessages, 100);
				if (statcomm_isownercount > 0) {
					mService.signalHasCommentonStatus();
					ds.increaseUnreadStatusCommentCount(statcomm_isownercount);
				}
				mStatCommMessages.clear();
			}
		}
	}

	public class LongMessageDatabaseFinishing implements Runnable {

		private CatfishMessageObject message = null;
		private CatfishService mService = null;

		public LongMessageDatabaseFinishing(CatfishService svc, CatfishMessageObject msg) {
			mService = svc;
			message = msg;
		}

		@Override
		public void run() {
			int messagecount = 0;
			ArrayList<MessageSender> senddeliveredlist = new ArrayList<MessageSender> ();
			ArrayList<CatfishMessageObject> mFriendMessages = new ArrayList<CatfishMessageObject> ();
			Bundle mMessagesBundle = new Bundle();
			CatfishDataStorage ds = new CatfishDataStorage(mService);
			FriendListDataStorage fds = new FriendListDataStorage(mService);
			if (fds.isSenderAFriend(message) == true) {
				MessageSender sender = new MessageSender();
				sender.senderpin = message.senderpin;
				sender.sequence = message.sequence;
				senddeliveredlist.add(sender);
				mMessagesBundle.putInt(message.senderpin, message.messagetype.ordinal());
				message.userpin = userpin;
				message.deliverystatus = MessageDeliveryStatus.RECEIVED;
				mFriendMessages.add(message);
				messagecount++;
			} else if (fds.isSenderInPendingReq(message) == true) {
				// resend a friend request
				mService.postRunnableToService(new ReSendFriendRequest(message.senderpin));
			}
			if (senddeliveredlist.size() > 0) {
				mService.postRunnableToService(new SendDeliveredSignal(mService, server, userpin, senddeliveredlist), 0);
			}
			if (mFriendMessages.size() > 0) {
				ds.storeMessages(mFriendMessages, 250);
				if (messagecount > 0) {
					mService.signalHasNewMessage(mFriendMessages.size(), mMessagesBundle);
				}
				mFriendMessages.clear();
			}
		}
	}

	public class LongStatusCommentRunnable implements Runnable {

		private CatfishMessageObject message = null;
		private CatfishService mService = null;

		public LongStatusCommentRunnable(CatfishService service, CatfishMessageObject msg) {
			mService = service;
			message = msg;
		}

		@Override
		public void run() {
			LongMessageExecutor lme = new LongMessageExecutor();
			String longmessage = lme.concateJSONMessage(message.message);
			if (longmessage != null) {
				Log.d(TAG, "longmessage != null sequence = " + message.sequence);
				message.message = longmessage;
				mService.postRunnableToDbThread(new LongStatusCommentDatabaseFinishing(mService, message));
			}
		}
	}

	public class LongMessageRunnable implements Runnable {

		private CatfishMessageObject message = null;
		private CatfishService mService = null;

		public LongMessageRunnable(CatfishService service, CatfishMessageObject msg) {
			mService = service;
			message = msg;
		}

		@Override
		public void run() {
			LongMessageExecutor lme = new LongMessageExecutor();
			String longmessage = lme.concateJSONMessage(message.message);
			if (longmessage != null) {
				Log.d(TAG, "longmessage != null sequence = " + message.sequence);
				message.message = longmessage;
				mService.postRunnableToDbThread(new LongMessageDatabaseFinishing(mService, message));
			}
		}
	}

	public static class MessageSender {
		public String senderpin = null;
		public long sequence = 0;
	}

	public static class SendDeliveredSignal implements Runnable, IDropableRunnable {
		private static final String TAG = "SendDeliveredSignal";

		private ArrayList<MessageSender> senderlist = null;
		private CatfishRESTAPI catfishRestAPI = null;
		private String mServer = null;
		private String userpin = null;

		private CatfishService mService = null;

		private long mAge = 0L;
		public int scheduleNum = 0;

		@Override
		public void incraseScheduleNum() {
			scheduleNum++;
			return;
		}

		@Override
		public int getScheduleNum() {
			return scheduleNum;
		}

		@Override
		public long getAge() {
			return mAge;
		}

		public SendDeliveredSignal (CatfishService svc, String svr, String usrpin, ArrayList<MessageSender> sndlist) {
			senderlist = sndlist;
			mServer = svr;
			userpin = usrpin;
			mService = svc;
			mAge = System.currentTimeMillis();
		}

		@Override
		public void dropRunnable() {
			senderlist.clear();
			cleaningup();
		}

		private void cleaningup() {
			senderlist = null;
			mServer = null;
			userpin = null;
			mService = null;
		}

		@Override
		public void run() {
			while (senderlist.size() > 0) {
				// SET DELIVERED STATUS
				MessageSender sender = senderlist.get(0);
				CatfishRESTAPI.CatfishResult result = catfishRestAPI.notifyMessageDelivered(mServer, userpin, sender.senderpin, sender.sequence);
				if (result.hasSuccess() == false) {
					Log.d(TAG, "FAIL TO SEND DELIVERED SIGNAL: BREAK");
					break;
				}
				// REMOVE ITEM FROM LIST
				senderlist.remove(0);
			}
			if (senderlist.size() > 0) {
				// pending job
				Log.d(TAG, "PENDING JOB: RESCHEDULE");
				// change to proper server
				mServer = CatfishService.getServerHost();
				mService.scheduleRunnableToService(this, 0);
			} else {
				Log.d(TAG, "JOBS DONE.");
				senderlist.clear();
				cleaningup();
			}
		}

		@Override
		public void setRestAPI(CatfishRESTAPI restApi) { this.catfishRestAPI= restApi; }

	}

	public class ProcessMessagesInDBThread implements Runnable {

		private CatfishRESTAPI.CatfishResult mMessages = null;
		private String mServer = null;
		private String mUserpin = null;
		private CatfishService mService = null;

		public ProcessMessagesInDBThread(CatfishService svc, String  svr, String usrpin, CatfishRESTAPI.CatfishResult messages) {
			mService = svc;
			mServer = svr;
			mUserpin = usrpin;
			mMessages = messages;
		}

		public void cleaningup() {
			mService = null;
			mServer = null;
			mUserpin = null;
			if (mMessages != null) mMessages.cleaningup();
			mMessages = null;
		}

		public void deleteVoiceFiles(Cursor voicefiles, int voicefilecount) {
			voicefiles.moveToFirst();
			for (int i=0; i<voicefilecount; i++) {
				File f = new File(voicefiles.getString(0));
				if (f.exists()) {
					f.delete();
				}
				voicefiles.moveToNext();
			}
			voicefiles.close();
		}

		public String getContactPin(String isi){
			String contactPin = "-";
			try {
				JSONObject jsonProfile = new JSONObject(isi);
				Log.d(TAG,"isi:"+isi);
				if (jsonProfile.has("contacts")) {
					JSONArray members = jsonProfile.getJSONArray("contacts");
					JSONObject obj = members.getJSONObject(0);
					contactPin = obj.getString("pin");
				}
				return contactPin;
			} catch (Exception e) {
				Log.e(TAG, "Error: " + e.toString());
				return contactPin;
			}
		}

		public void deletePromoteFriendImage(Cursor imagefiles, int imagefilecount) {
			imagefiles.moveToFirst();
			for (int i=0; i<imagefilecount; i++) {
				String imageDir = String.valueOf(CatfishPhotoStorage.getImageStorageDir(mService));
				String path = imageDir+"/img"+getContactPin(imagefiles.getString(0))+".jpg";
				Log.d(TAG, "to deleted imagefile:" + path);
				File f = new File(path);
				if (isInsideDir(f, imageDir) && f.exists()) {
					f.delete();
					Log.d(TAG, "deleted imagefile:" + path);
				}
				imagefiles.moveToNext();
			}
			imagefiles.close();
		}

		private boolean isInsideDir(File f, String dir) {
			try {
				String base = new File(dir).getCanonicalPath();
				String target = f.getCanonicalPath();
				return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
			} catch (IOException e) {
				Log.e(TAG, "Error: " + e.toString());
				return false;
			}
		}


		public void deleteImageFiles(Cursor imagefiles, int imagefilecount) {
			imagefiles.moveToFirst();
			for (int i=0; i<imagefilecount; i++) {
				Log.d(TAG, "to deleted imagefile:" + imagefiles.getString(0));
				File f = new File(imagefiles.getString(0));
				if (f.exists()) {
					f.delete();
					Log.d(TAG, "deleted imagefile:" + imagefiles.getString(0));
				}
				imagefiles.moveToNext();
			}
			imagefiles.close();
		}

		@Override
		public void run() {
			ArrayList<MessageSender> senddeliveredlist = null;
			ArrayList<CatfishMessageObject> mFriendMessages = null;
			ArrayList<CatfishMessageObject> mStatCommMessages = null;
			ArrayList<String> mFriendRequests = null;
			int friendreqcount = 0, pingcount = 0, messagecount = 0;
			CatfishDataStorage ds = new CatfishDataStorage(mService);
			FriendListDataStorage fds = new FriendListDataStorage(mService);
			Bundle mMessagesBundle = new Bundle();
			Bundle mStatCommBundle = new Bundle();
			int statcommcount = 0, statcomm_isownercount = 0;
			int mHasCommentOnStatus = 0, mHasResponseStatus = 0, mHasResponseStatusNetral = 0, mHasREADStatusUpdated = 0, mHasDELIVEREDStatusUpdated = 0, mHasNICMessage = 0;
			
			if (mMessages == null || mMessages.getCount() <= 0) {
				if (mService != null) mService.signalGetMessagesDone(false);
				cleaningup();
				return;
			}

			// create container
			senddeliveredlist = new ArrayList<MessageSender> ();
			mFriendMessages = new ArrayList<CatfishMessageObject> ();
			mStatCommMessages = new ArrayList<CatfishMessageObject> ();
			mFriendRequests = new ArrayList<String> ();

			for (CatfishMessageObject cfMsgObject : mMessages.messages) {
				//create instance of sender struct
				MessageSender sender = null;
				//check the message source, if from blacklist ignore the message
				if (ds.isBlackListNic(cfMsgObject)) {
					Log.d(TAG, "sender ignored:" + cfMsgObject.senderpin);
					cfMsgObject.recycle();
					continue;
				}

				boolean isowner;
				switch (cfMsgObject.messagetype) {
				case ACCEPTFRD:
					// if this BUDDY is in pending request, delete from pending request, add as a new friend
					if (fds.isSenderInPendingReq(cfMsgObject) == true) {
						fds.deleteSenderFromPendingRequest(cfMsgObject);
						if (fds.addNewFriend(cfMsgObject) == true) {
							Log.d(TAG, "---Post to Service: Request Friend Profile---");
							mService.postRunnableToService(new RequestNewFriendProfile(mService, cfMsgObject.senderpin));
						}
					}
					break;
				case REQUESTFRD:
					// check if the sender in buddy list, if it is, send ACCEPTFRD message
					if (fds.isSenderAFriend(cfMsgObject) == true) {
						mService.postRunnableToService(new ReAcceptFriendRequest(cfMsgObject.senderpin, cfMsgObject.sequence));
					} else {
						if (ds.isBlackListNic(cfMsgObject)) {
							Log.d(TAG, "This NIC:" + cfMsgObject.senderpin + " is blocked");
						} else {
							//check if the sender in pendingrequest, if not add to request list, and request the user name to service
							if (fds.addNewFriendRequest(cfMsgObject) == true) {
								mFriendRequests.add(cfMsgObject.senderpin);
								friendreqcount++;
								CatfishMessageObject msg_copy = cfMsgObject.getRefCopy();
								msg_copy.userpin = CatfishService.getUserPIN();
								msg_copy.recipient = msg_copy.senderpin;
								mService.postToServiceHandler(new NicUsernameExecutor(mService, CatfishService.getCurrentServerHost(), null, msg_copy, NicUsernameExecutor.ACTION_TYPE_GET_USERNAME), 1);
							}
						}
					}
					break;
				case STIKER_MESSAGE:
					Log.d(TAG," STIKER_MESSAGE received ");
					mService.postRunnableToDbThread(new StickerDatabaseExecutor(null, StickerDatabaseAction.PREPARE_STICKER, cfMsgObject.message));
					StickerDataStorage sds = new StickerDataStorage(mService);

					String stickerId = null;
					try {
						JSONObject obj = new JSONObject(cfMsgObject.message);
						if (obj.has("stickerId")) {
							stickerId = obj.getString("stickerId");
						}
					} catch (Exception e) {
						Log.e(TAG, "Error: " + e.toString());
					}

					if (stickerId != null) {
						Cursor stickerdetail = sds.getStickerItemDetail(stickerId);
						if (stickerdetail != null && stickerdetail.getCount() > 0) {
							stickerdetail.moveToFirst();
							cfMsgObject.stickerheight = stickerdetail.getInt(stickerdetail.getColumnIndex("stickerheight"));
							cfMsgObject.stickerwidth = stickerdetail.getInt(stickerdetail.getColumnIndex("stickerwidth"));
						}
					}
					// continue as a chat message
				case MESSAGE:
				case SVG_EMOTICONS:
				case SHARE_SLINK:
				case QUOTE:
					
				case PERSONCONTACT:
					if (fds.isSenderAFriend(cfMsgObject) == true) {
						sender = new MessageSender();
						sender.senderpin = cfMsgObject.senderpin;
						sender.sequence = cfMsgObject.sequence;
						senddeliveredlist.add(sender);
						mMessagesBundle.putInt(cfMsgObject.senderpin, cfMsgObject.messagetype.ordinal());

						cfMsgObject.userpin = mUserpin;

						//menambahkan ke database chat
						cfMsgObject.deliverystatus = MessageDeliveryStatus.RECEIVED;
						CatfishService.signalHasOnTyping(cfMsgObject.senderpin,true);
						Log.d(TAG,"isi dari message--> "
								+"userpin:"+ cfMsgObject.userpin
								+" sender:"+cfMsgObject.senderpin
								+" messagetype:"+cfMsgObject.messagetype.ordinal()
								+" message:"+cfMsgObject.message
								+" convkey:"+ cfMsgObject.conversation_key
								+" username:"+cfMsgObject.username
								+" sequence:"+cfMsgObject.sequence
								+" objseq:"+cfMsgObject.object_sequence
								+" rcvtime:"+cfMsgObject.rcvtimestamp
								+" sendername:"+cfMsgObject.sendername);
						mFriendMessages.add(cfMsgObject.getRefCopy());
						
						messagecount++;
					} else if (fds.isSenderInPendingReq(cfMsgObject) == true) {
						// resend a friend request
						mService.postRunnableToService(new ReSendFriendRequest(cfMsgObject.senderpin));
					}
					break;

				case STIKER_MESSAGE_NIC:
					Log.d(TAG, "STICKER NIC MESSAGE: IGNORE");
					break;

				case PING:
					if (fds.isSenderAFriend(cfMsgObject) == true) {
						sender = new MessageSender();
						sender.senderpin = cfMsgObject.senderpin;
						sender.sequence = cfMsgObject.sequence;
						senddeliveredlist.add(sender);

						cfMsgObject.userpin = mUserpin;
						cfMsgObject.deliverystatus = MessageDeliveryStatus.RECEIVED;
						mFriendMessages.add(cfMsgObject.getRefCopy());
						
						pingcount++;
					}
					break;
				case LONG_MESSAGE:
					mService.postRunnableToLongMessageThread(new LongMessageRunnable(mService, cfMsgObject.getRefCopy()));
					break;
				case WRITING:
					CatfishService.signalHasOnTyping(cfMsgObject.senderpin,false);
					break;

				case WRITING_DONE:
					CatfishService.signalHasOnTyping(cfMsgObject.senderpin,true);
					break;
				case READ:
					cfMsgObject.userpin = mUserpin;
					cfMsgObject.deliverystatus = MessageDeliveryStatus.READ;
					Log.d(TAG, "READ (" + cfMsgObject.senderpin + ")");
					fds.setLastMessageStatus(true, cfMsgObject.senderpin, MessageDeliveryStatus.READ.ordinal());

					if (ds.setAsReadMessages(cfMsgObject)) {
						mHasREADStatusUpdated++;
					} else {
						Log.e(TAG, "Update delivery status to READ: FAIL");
					}
					break;
				case DELIVERED:
					cfMsgObject.userpin = mUserpin;
					Log.d(TAG, "DELIVERED (" + cfMsgObject.senderpin + ")");
					// set delivery status RECEIVED to DELIVERED
					cfMsgObject.deliverystatus = MessageDeliveryStatus.DELIVERED; 
					fds.setLastMessageStatus(true, cfMsgObject.senderpin, MessageDeliveryStatus.DELIVERED.ordinal());
					if (ds.updateMessageDeliveryStatus(cfMsgObject) == true) {
						mHasDELIVEREDStatusUpdated++;
					} else {
						Log.e(TAG, "Update delivery status to DELIVERED: FAIL");
					}
					break;
				case REQUESTPFI:
					Log.e(TAG, "OBSOLETE: Request Update Profile and Photo Received: IGNORE");
					break;
				case USERNAMEUPDT:
						// update buddy name
						Log.d(TAG, "----Receive Friend Name Update");
						String friendName = fds.getFriendname(cfMsgObject.senderpin);
					    // update database containing the new username
						if (fds.updateFriendName(cfMsgObject) == true) {
							Log.d(TAG, "----Receive Friend Name Update: DB write success");
							cfMsgObject.username = friendName;
							ds.addRecentupdates(cfMsgObject);
							mService.signalUpdatesIncoming(CatfishService.UpdateRecent.USERNAMEUPDT.ordinal(), "");
							mService.signalFriendHasNameUpdate(cfMsgObject.senderpin, cfMsgObject.message);
						}
						break;
				case PROFILEUPDT:
					// update profile data
					Log.d(TAG, "----Receive Friend Profile Update");
					if (fds.updateFriendDataProfile(cfMsgObject) == true) {
						Log.d(TAG, "----Receive Friend Profile Update: DB write success");
					}
					break;
				case DELETEFRD:
					// need to remove buddy
					Log.d(TAG, "----DELETE FRIEND: "  + cfMsgObject.senderpin);
					cfMsgObject.userpin = mUserpin;
					if (ds.deleteSenderFromFriend(cfMsgObject) == true) {
						Log.d(TAG, "----DELETE FRIEND: "  + cfMsgObject.senderpin + ": DELETED");
						mService.signalDeletedByFriend(cfMsgObject.senderpin);
						long tmstamp = CatfishRESTAPI.uniqueMonotonicSequence();
						CatfishService.getCatfishPreferences().edit().putLong("flist_timestamp", tmstamp).commit();
						mService.postRunnableToService(new FriendListUpdateExecutor(null, mService, CatfishService.getServerHost(), mUserpin));

						if (CatfishPhotoStorage.delFriendFoto(mService,cfMsgObject.senderpin) == false){
							Log.d(TAG,"delete foto gagal");
						}

					}
					break;
				case DELETE_FRIEND_PENDING:
					// need to remove buddy from pending request
					Log.d(TAG, "----DELETE PENDING FRIEND: "  + cfMsgObject.senderpin);
					cfMsgObject.userpin = mUserpin;
					
					if (fds.deleteSenderFromPendingRequest(cfMsgObject) > 0) { 
						Log.d(TAG, "----DELETE PENDING FRIEND: "  + cfMsgObject.senderpin + ": DELETED");
						if (CatfishPhotoStorage.delFriendFoto(mService,cfMsgObject.senderpin) == false){
							Log.d(TAG,"delete foto gagal");
						}
					}
					break;
				case PHOTOUPDT:
					// check if the sender is a friend, if it is, notify to update his photo.
					String senderpin = cfMsgObject.senderpin;
					
					if (fds.isPinAFriend(senderpin) == false) {
						Log.d(TAG, "Receive PHOTO update from non friend: IGNORE");
						break;
					}

					ds.addRecentupdates(cfMsgObject);
					mService.signalUpdatesIncoming(CatfishService.UpdateRecent.PHOTOUPDT.ordinal(), "");

					// download and get photo
					mService.postRunnableToService(new PPFDownloadExecutor(mService, mServer, mUserpin, senderpin, true), 2);
					break;
				case BCASTMESSAGE:
					if (fds.isSenderAFriend(cfMsgObject) == true) {
						mMessagesBundle.putInt(cfMsgObject.senderpin, cfMsgObject.messagetype.ordinal());

						cfMsgObject.userpin = mUserpin;
						
						//menambahkan ke database broadcast
						cfMsgObject.deliverystatus = MessageDeliveryStatus.BCASTRECEIVED;
						
						//menambahkan ke database chat
						mFriendMessages.add(cfMsgObject.getRefCopy());
						messagecount++;
					}
					break;
				case BCASTVOICE:
					mService.postRunnableToService(
							new VoiceBcastDLoadExecutor(mService, mServer, mUserpin,
									cfMsgObject.senderpin,
									cfMsgObject.message,
									cfMsgObject.sequence,
									cfMsgObject.object_sequence), 2);
					break;
				case BCASTIMAGESTATUS:
				case BCASTVOICESTATUS:
				case BCASTVIDEOSTATUS:

					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mService);
					Log.d(TAG,"userpincuk"+mUserpin);
					if (pref.getBoolean("status_auto_download",false)){
						mService.postRunnableToService(
								new StatusDataBcastDLoadExecutor(mService, mServer, mUserpin,
										cfMsgObject.senderpin,
										cfMsgObject.message,
										cfMsgObject.sendername,
										cfMsgObject.sequence,
										cfMsgObject.object_sequence,
										cfMsgObject.object_owner,
										null), 2);
						break;
					}

					long objectseq = fds.getFriendStatusSequence(cfMsgObject.object_owner);

					isowner = (cfMsgObject.object_owner.compareTo(CatfishService.getUserPIN()) == 0 ? true : false);
					if (isowner == true) {
						CatfishPreferences prefs = CatfishService.getCatfishPreferences();
						objectseq = prefs.getLong("userstatus_seq", 0);
					}
					if (objectseq == 0 && isowner == false) {
						break;
					}

					if (objectseq != cfMsgObject.object_sequence) {
						if (objectseq >= cfMsgObject.object_sequence || isowner == true) {
							break;
						}

						ds.deleteChatConversation("sc:" + cfMsgObject.object_owner + ":" + String.valueOf(objectseq));
						ds.deleteChatConversationResponse(cfMsgObject.object_owner, "scl:");
						fds.updateFriendStatusSeq(cfMsgObject.object_owner,cfMsgObject.object_sequence);
					}

					boolean isafriend = fds.isPinAFriend(cfMsgObject.object_owner);
					boolean isSenderFriend = fds.isPinAFriend(cfMsgObject.senderpin);
					if ( (isafriend || isowner && isSenderFriend) == false || cfMsgObject.object_sequence == 0) {
						break;
					}

					mStatCommBundle.putInt(cfMsgObject.senderpin, cfMsgObject.messagetype.ordinal());
					mStatCommBundle.putString(cfMsgObject.senderpin+"owner", cfMsgObject.object_owner);
					// UPDATE DELIVERY STATSY
					cfMsgObject.deliverystatus = MessageDeliveryStatus.RECEIVED; 

					if (isowner == true) {
						cfMsgObject.userpin = CatfishService.getUserPIN();
						cfMsgObject.conversation_key = "sc:"+cfMsgObject.userpin+":"+String.valueOf(cfMsgObject.object_sequence);
						statcomm_isownercount++;
					} else {
						cfMsgObject.userpin = mUserpin;
						cfMsgObject.conversation_key = "sc:"+cfMsgObject.object_owner+":"+String.valueOf(cfMsgObject.object_sequence);
						statcommcount++;
					}
					mStatCommMessages.add(cfMsgObject.getRefCopy());
					fds.setUnReadStatCommStatus(cfMsgObject.object_owner, 1, cfMsgObject.rcvtimestamp);
					break;
				case STIKER_MESSAGE_STATUS:
					Log.d(TAG," STIKER_MESSAGE received ");
					mService.postRunnableToDbThread(new StickerDatabaseExecutor(null, StickerDatabaseAction.PREPARE_STICKER, cfMsgObject.message));
					sds = new StickerDataStorage(mService);

					stickerId = null;
					try {
						JSONObject obj = new JSONObject(cfMsgObject.message);
						if (obj.has("stickerId")) {
							stickerId = obj.getString("stickerId");
						}
					} catch (Exception e) {
						Log.e(TAG, "Error: " + e.toString());
					}

					if (stickerId != null) {
						Cursor stickerdetail = sds.getStickerItemDetail(stickerId);
						if (stickerdetail != null && stickerdetail.getCount() > 0) {
							stickerdetail.moveToFirst();
							cfMsgObject.stickerheight = stickerdetail.getInt(stickerdetail.getColumnIndex("stickerheight"));
							cfMsgObject.stickerwidth = stickerdetail.getInt(stickerdetail.getColumnIndex("stickerwidth"));
						}
					}
					// continue as a status comment
				case DELETE_STATUSCOMENT_BYOWNER:
				case PROMOTECONTACT:
				case SHARE_SLINK_AT_COMMENT:
				case STATUSCOMMENT:
					// CHECK TO WHOM THIS STATUS COMMENT IS OWNED BY: ALIEN OR USER
					// check if this is owned by user or alien
					isowner = false;

					objectseq = fds.getFriendStatusSequence(cfMsgObject.object_owner);
					
					isowner = (cfMsgObject.object_owner.compareTo(CatfishService.getUserPIN()) == 0 ? true : false);
					if (isowner == true) {
						CatfishPreferences prefs = CatfishService.getCatfishPreferences();
						objectseq = prefs.getLong("userstatus_seq", 0);
					}

					if (isowner == false && objectseq == 0) {
						Log.d(TAG, "STATUS COMMENT RCV (CHECK): senderpin = " + cfMsgObject.senderpin + ", sendername=" + cfMsgObject.sendername + ", objectseq="+ String.valueOf(cfMsgObject.object_sequence) + ", objectown=" + cfMsgObject.object_owner + ":OWNER IS NOT A FRIEND OR INVALID OBJSEQUENCE!!!: IGNORE");
						break;
					}

					Log.d(TAG, " STATUS COMMENT RECEIVE objseq = " + String.valueOf(objectseq) + " COMMENT objseq = " + String.valueOf(cfMsgObject.object_sequence));

					if (objectseq != cfMsgObject.object_sequence) {
						if (objectseq >= cfMsgObject.object_sequence || isowner == true) {
							Log.d(TAG, "STATUS COMMENT RCV (CHECK): senderpin = " + cfMsgObject.senderpin + ", sendername=" + cfMsgObject.sendername + ", objectseq="+ String.valueOf(cfMsgObject.object_sequence) + ", objectown=" + cfMsgObject.object_owner + ":OBJECT SEQUENCE IS INVALID !!!: IGNORE");
							break;
						}

						Log.d(TAG, "STATUS COMMENT RCV (CHECK): senderpin = " + cfMsgObject.senderpin + ", sendername=" + cfMsgObject.sendername + ", objectseq="+ String.valueOf(cfMsgObject.object_sequence) + ", objectown=" + cfMsgObject.object_owner + ":OBJECT SEQUENCE OUTDATED: UPDATE");
						ds.deleteChatConversation("sc:" + cfMsgObject.object_owner + ":" + String.valueOf(objectseq));
						ds.deleteChatConversationResponse(cfMsgObject.object_owner, "scl:");
						fds.updateFriendStatusSeq(cfMsgObject.object_owner, cfMsgObject.object_sequence);
					}

					//currently handle only status owner that is in the friend list
					//Also if this status is user, check if the sender is in friend list or not
					// if both # false: ignore message

					boolean isafriend2 = fds.isPinAFriend(cfMsgObject.object_owner);
					boolean isSenderFriend2 = fds.isPinAFriend(cfMsgObject.senderpin);
					if ( (isafriend2 || isowner && isSenderFriend2) == false || cfMsgObject.object_sequence == 0) {
						Log.d(TAG, "STATUS COMMENT RCV: senderpin = " + cfMsgObject.senderpin + ", sendername=" + cfMsgObject.sendername + ", objectseq="+ String.valueOf(cfMsgObject.object_sequence) + ", objectown=" + cfMsgObject.object_owner + ":OWNER IS NOT A FRIEND OR INVALID OBJSEQUENCE!!!: IGNORE");
						break;
					}
					if (cfMsgObject.messagetype == MessageType.PROMOTECONTACT){
						try {
							JSONObject json = new JSONObject(cfMsgObject.message);
							if (json.has("contacts")) {
								JSONArray members = json.getJSONArray("contacts");
								JSONObject obj = members.getJSONObject(0);
								String prototedPin = obj.getString("pin");
								mService.postRunnableToService(new PromotePFDownloadExecutor(mService, mServer, CatfishService.getUserPIN(), prototedPin,cfMsgObject.object_owner));
							}
						} catch (Exception e) {
							Log.d(TAG, "Error: " + e.toString());
						}
					}

					mStatCommBundle.putInt(cfMsgObject.senderpin, cfMsgObject.messagetype.ordinal());
					mStatCommBundle.putString(cfMsgObject.senderpin+"owner", cfMsgObject.object_owner);
					// UPDATE DELIVERY STATSY
					cfMsgObject.deliverystatus = MessageDeliveryStatus.RECEIVED; 

					if (isowner == true) {
						cfMsgObject.userpin = CatfishService.getUserPIN();
						cfMsgObject.conversation_key = "sc:"+cfMsgObject.userpin+":"+String.valueOf(cfMsgObject.object_sequence);
						statcomm_isownercount++;
					} else {
						cfMsgObject.userpin = mUserpin;
						cfMsgObject.conversation_key = "sc:"+cfMsgObject.object_owner+":"+String.valueOf(cfMsgObject.object_sequence);
						statcommcount++;
					}
					mStatCommMessages.add(cfMsgObject.getRefCopy());
					// add to unread status comment
					if (cfMsgObject.messagetype != MessageType.DELETE_STATUSCOMENT_BYOWNER) {
						fds.setUnReadStatCommStatus(cfMsgObject.object_owner, 1, cfMsgObject.rcvtimestamp);
					}
					break;
				case PHOTOSEND_WCOMMENT:
				case DATASEND_WCOMMENT:
					Log.d(TAG, "slink is append or not? " + cfMsgObject.message);
					mService.postRunnableToService(
							new ChatDataDLoadExecutor(mService, mServer, mUserpin,
									cfMsgObject.senderpin,
									cfMsgObject.message,
									cfMsgObject.sendername,
									cfMsgObject.sequence,
									cfMsgObject.sequence,
									cfMsgObject.object_owner), 2);
					break;
				case LONGSTATUSCOMMENT:
					mService.postRunnableToService(
							new StatusDataBcastDLoadExecutor(mService, mServer, mUserpin,
									cfMsgObject.senderpin,
									cfMsgObject.message,
									cfMsgObject.sendername,
									cfMsgObject.sequence,
									cfMsgObject.object_sequence,
									cfMsgObject.object_owner,
									null), 2);
					break;
				case STATUSUPDT:
					// update friend status
					Log.d(TAG, "----Receive Friend Status Update");

					long newsequence = cfMsgObject.object_sequence;
					long currentseq = fds.getFriendStatusSequence(cfMsgObject.senderpin);
					if (currentseq < newsequence) {
						CatfishMessageObject message_temp = CatfishMessageObject.obtain();
						message_temp.conversation_key = "sc:" + cfMsgObject.senderpin + ":" + String.valueOf(currentseq);
						Cursor voicefiles = ds.getVoiceFileInChat(message_temp);
						int voicefilecount = voicefiles.getCount();

						Cursor imagefiles = ds.getImageFileInChat(message_temp);
						int imagecount = imagefiles.getCount();

						Cursor imagepromotefiles = ds.getImagePromoteFileInChat(message_temp);
						int imagepromotecount = imagepromotefiles.getCount();
						deleteVoiceFiles(voicefiles, voicefilecount);
						deleteImageFiles(imagefiles, imagecount);
						deletePromoteFriendImage(imagepromotefiles,imagepromotecount);

						ds.deleteChatConversation("sc:" + cfMsgObject.senderpin + ":" + String.valueOf(currentseq));
						ds.deleteChatConversationResponse(cfMsgObject.senderpin, "scl:");
						fds.setUnReadStatCommStatus(cfMsgObject.senderpin, 0, 0);
						message_temp.recycle();
					}
					Log.d(TAG, "STATUSUPDT:" + cfMsgObject.message);
					if (fds.updateFriendStatus(cfMsgObject) == true) {
						if (ds.addRecentupdates(cfMsgObject)) {
							fds.setFriendLastActivity(cfMsgObject.senderpin, cfMsgObject.rcvtimestamp);
							fds.setUnfollow(cfMsgObject.senderpin);
							fds.updateLastStatusChange(cfMsgObject.senderpin, cfMsgObject.rcvtimestamp);
							mService.signalUpdatesIncoming(CatfishService.UpdateRecent.STATUSUPDT.ordinal(), "");

							//capture first url for preview
							String firstLink = LinkViewUtils.getFirstLinkCapture(cfMsgObject.message);
							Log.d(TAG, "STATUSUPDT, link captured:" + firstLink);

							if (firstLink.equals("") == false){
								CatfishMessageObject objMsg = cfMsgObject.getRefCopy();
								objMsg.first_url = firstLink;
								mService.postToServiceHandler(new LinkPreviewManager(mService, null, objMsg, LinkPreviewManager.ACTION_TYPE_PREVIEW_RECENT_UPDATES), 1);
							}


						}
						mService.signalFriendHasStatusUpdate(cfMsgObject.senderpin, cfMsgObject.message, cfMsgObject.object_sequence);

						// DELETE FRIEND STATUS LIKE CONVERSATION KEY:
						String convkey = "sl:"+cfMsgObject.senderpin+":"+currentseq;
						ds.deleteChatConversation(convkey);
						// SET ACTIVITY COUNT FOR THIS PARTICULAR FRIEND BY
						// 100: STATUS UPDATE
						fds.updateActivityCount(cfMsgObject.senderpin, 100);
					} else {
						Log.e(TAG, "Receive Friend Status Update: DB update FAIL");
					}
					break;
				case USER_ACTIVITY:
					Log.e(TAG, "----Receive Friend USERACTIVITY Update");
					
					if (fds.updateFriendUserActivity(cfMsgObject) == true) {
						Log.d(TAG, "----Receive Friend USERACTIVITY Update: DB update success");
						mService.signalFriendHasUserActivityUpdate(cfMsgObject.senderpin, cfMsgObject.message);
					}
					break;
				case LIKE:
					if (ds.isStatusCommentExist(cfMsgObject.object_owner, cfMsgObject.object_sequence)) {
						CatfishMessageObject responseMessage = CatfishMessageObject.obtain();
						responseMessage.userpin = cfMsgObject.senderpin;
						responseMessage.username = cfMsgObject.sendername;
						responseMessage.recipient = cfMsgObject.message;
						responseMessage.messagetype = cfMsgObject.messagetype;
						responseMessage.rcvtimestamp = cfMsgObject.rcvtimestamp;
						responseMessage.conversation_key = cfMsgObject.conversation_key;
						responseMessage.message = cfMsgObject.message;
						responseMessage.deliverystatus = cfMsgObject.deliverystatus;
						responseMessage.sequence = cfMsgObject.sequence;
						responseMessage.object_sequence = cfMsgObject.object_sequence;
						responseMessage.object_owner = cfMsgObject.object_owner;

						//conversation key  = "scl:"+cfmsgobject.object_owner+":"+cfmsgobject.object_sequence
						String mConvKey;
						if (cfMsgObject.messagetype == MessageType.LIKE)
							mConvKey = "scl:"+cfMsgObject.object_owner+":"+String.valueOf(cfMsgObject.object_sequence) + ":" + cfMsgObject.senderpin;
						else if (cfMsgObject.messagetype == MessageType.FUNNY)
							mConvKey = "scf:" + cfMsgObject.object_owner + ":" + String.valueOf(cfMsgObject.object_sequence) + ":" + cfMsgObject.senderpin;
						else if (cfMsgObject.messagetype == MessageType.PRET)
							mConvKey = "scp:" + cfMsgObject.object_owner + ":" + String.valueOf(cfMsgObject.object_sequence) + ":" + cfMsgObject.senderpin;
						else
							mConvKey = "scb:" + cfMsgObject.object_owner + ":" + String.valueOf(cfMsgObject.object_sequence) + ":" + cfMsgObject.senderpin;
						// WRITE TO STATUS RESPONSE TABLE
						ds.storeUserMessageWConvKeyForResponse(responseMessage, mConvKey);
						String likeMessage = cfMsgObject.message;
						String statusOwner = new StringTokenizer(likeMessage, " ").nextToken();
						fds.setUnReadStatCommStatus(statusOwner, 1, System.currentTimeMillis());
						isowner = statusOwner.compareTo(CatfishService.getUserPIN()) == 0 ? true : false;
						if (isowner)
							mHasCommentOnStatus++;
						else
							mHasResponseStatus++;
						responseMessage.recycle();
					}
					break;
				case UNLIKE:
					if (ds.isStatusCommentExist(cfMsgObject.object_owner, cfMsgObject.object_sequence)) {
						// DELETE RESPONSE
						ds.deleteUserMessageWConvKeyForResponse(cfMsgObject, null);
						mHasResponseStatusNetral++;
					}
					break;
				case STATUSLIKE:
					String convKey = "sl:"+cfMsgObject.object_owner+":"+cfMsgObject.object_sequence;

					// CHECK WHETHER IT IS STATUS LIKE FROM THIS SAME SENDERPIN THAT SEND MORE THAN 1 => IGNORE THIS MESSAGE
					if (ds.isUserMessageForStatusLikeExists(cfMsgObject.senderpin, convKey, cfMsgObject.message)) {
						Log.d(TAG, "STATUSLIKE: Sender send more than once: IGNORE!!!");
						break;
					}

					cfMsgObject.userpin = cfMsgObject.senderpin;
					cfMsgObject.username = cfMsgObject.sendername;
					cfMsgObject.recipient = cfMsgObject.object_owner;
					long mUserStatussSeq = CatfishService.getCatfishPreferences().getLong("userstatus_seq", 0);
					if (cfMsgObject.object_owner != null && cfMsgObject.object_owner.compareTo(mUserpin) == 0 && cfMsgObject.object_sequence == mUserStatussSeq) {
						// IT IS USER STATUS
						// UPDATE USER STATUS
						Log.d(TAG, "STATUSLIKE: USER STATUS");
						int like = CatfishService.getCatfishPreferences().getInt("likestatus", 0);
						Log.d(TAG,"nilai like di pref"+like);
						Cursor cursorCount = ds.getResponseLikeList(convKey);
						like = cursorCount.getCount() + Integer.parseInt(cfMsgObject.message);
						cursorCount.close();
						if (like < 0) like = 0;

						Log.d(TAG,"nilai like ditambah message"+like);
						CatfishService.getCatfishPreferences().edit().putInt("likestatus", like).commit();
					} else {
						// IT IS FRIEND STATUS
						// UPDATE FRIEND STATUS
						Log.d(TAG, "STATUSLIKE: FRIEND STATUS");

						cfMsgObject.conversation_key = convKey;
						if (fds.updateStatusLike(cfMsgObject, false) == false) {
							// error
							Log.e(TAG, "STATUSLIKE: FAIL TO UPDATE DB !!!");
							break;
						}
						ds.addRecentupdates(cfMsgObject);
						mService.signalUpdatesIncoming(CatfishService.UpdateRecent.STATUSUPDT.ordinal(), "");
					}						

					ds.storeUserMessageForStatusLike(cfMsgObject, convKey);
					isowner = cfMsgObject.object_owner.compareTo(CatfishService.getUserPIN()) == 0 ? true : false;
					if (isowner == true) {
						mService.signalHasCommentonStatus();
					} else {
						// notify to unread comment
						Bundle mStatCommOnFrienBundle = new Bundle();
						mStatCommOnFrienBundle.putInt(cfMsgObject.senderpin, cfMsgObject.messagetype.ordinal());
						mStatCommOnFrienBundle.putString(cfMsgObject.senderpin+"owner", cfMsgObject.object_owner);
						mService.signalHasNewMessage(1, mStatCommOnFrienBundle);
					}	
					fds.setUnReadStatCommStatus(cfMsgObject.object_owner, 1, cfMsgObject.rcvtimestamp);

					break;
				case SERVER_MESSAGE:
					cfMsgObject.userpin = mUserpin;
					//menambahkan ke database chat
					cfMsgObject.deliverystatus = MessageDeliveryStatus.RECEIVED;
					cfMsgObject.messagetype = MessageType.SERVER_MESSAGE;
					cfMsgObject.senderpin = "##########";

					ServerMessageDataStorage smds = new ServerMessageDataStorage(mService);
					smds.storeServerMessage(cfMsgObject);
					Cursor cursor = smds.getServerMessage();
					mService.signalServerMessageReceived(cursor);
					break;
				case NIC_MESSAGE:
					// first verify the message type (supported or not)
					if ( (cfMsgObject.subtype >= 1 && cfMsgObject.subtype <= 3000) == false ) {
						Log.e(TAG, "ERROR: unsupported nicmessage: invalid subtype: ignore");
						break;
					}
					Log.d(TAG, "OFFICIAL MESSAGE : " + cfMsgObject.message);

					// first check if the sender is the hardcoded official NIC
					if (cfMsgObject.senderpin.equals("6C3AA8342C") == true) {
						if (fds.isOfficialExists("6C3AA8342C") == false) {
							// must be a valid NIC, add as a official
							// name will be changed when receiving the mc message
							if (fds.addFirstOfficial() == false) {
								Log.e(TAG, "FATAL: INVALID OFFICIAL: IGNORE");
								break;
							}
						}
					}
					try {
						String senderid = null, sendername = null;
						JSONObject jsonmessage = new JSONObject(cfMsgObject.message);
						// check the message subtype
						switch (cfMsgObject.subtype) {
						case 1:
							senderid = cfMsgObject.senderpin;
							sendername = cfMsgObject.sendername;
							break;
						case 1000:
						case 2000:
						case 3000:
							// make sure the official is a valid user
							senderid = jsonmessage.getString("sn");
							CatfishResult result = catfishRestAPI.getUserProfileInfo(mServer, senderid, cfMsgObject.senderpin);
							if (result.hasSuccess())
								sendername = result.username;
							else
								sendername = jsonmessage.getString("sm");
							// check if NIC exists, if not add as OFFICIAL
							// if the NIC exists already, update the name (if modified)
							if (fds.isOfficialExists(senderid) == false) {
								if (fds.addNewOfficial(senderid, sendername) == false) {
									throw new JSONException("fail to add official: " + senderid + ", name: " + sendername);
								}
								Log.d(TAG, "ADD NEW OFFICIAL ID: " + senderid + ", NAME: " + sendername);
							}
							fds.updateOfficialName(senderid, sendername);
							break;
						default:
							throw new JSONException("invalid subtype: " + cfMsgObject.subtype);
						}
						if (senderid == null) {
							throw new JSONException("invalid senderpin: null");
						}
						if (sendername == null) {
							throw new JSONException("invalid sendername: null");
						}
						JSONArray msg_container = jsonmessage.getJSONArray("mc");
						int offccount = msg_container.length();
						if (offccount <= 0)
							break;

						Log.d(TAG, "OFFICIAL MESSAGE: length: " + offccount);
						CatfishMessageObject offcMessage = CatfishMessageObject.obtain();
						offcMessage.userpin = mUserpin;
						offcMessage.senderpin = senderid;
						offcMessage.sendername = sendername;
						offcMessage.deliverystatus = MessageDeliveryStatus.RECEIVED;
						offcMessage.messagetype = MessageType.MESSAGE;
						offcMessage.subtype = cfMsgObject.subtype;
						for (int i = 0; i < offccount; i++) {
							JSONObject elem = msg_container.getJSONObject(i);

							if (elem.has("sq") == false) {
								Log.d(TAG, "official message["+i+"] has no sequence: SKIP");
								continue;
							}
							offcMessage.sequence = elem.getLong("sq");
							if (elem.has("m")) {
								offcMessage.message = elem.getString("m");
							}
							if (elem.has("lm")) {
								offcMessage.longmessagelink = elem.getString("lm");
							}
							if (elem.has("cl")) {
								offcMessage.slink = elem.getString("cl");
							}
							if (elem.has("t")) {
								offcMessage.type = elem.getInt("t");
							}
							offcMessage.rcvtimestamp = CatfishRESTAPI.uniqueMonotonicSequence();
							offcMessage.conversation_key = mUserpin+":"+offcMessage.senderpin;

							Log.d(TAG, "STORE OFFICIAL MESSAGE TO DB: " + offcMessage.conversation_key);
							if (ds.storeOfficialMessage(offcMessage) == true) {
								// update profile picture photo, only if message is a success
								mService.postRunnableToService(new PPFDownloadExecutor(mService, mServer, mUserpin, senderid, true), 2);
								Cursor official = fds.getOfficial(senderid);
								if (official.moveToFirst()) {
									int unreadIdx = official.getColumnIndex("unreadcount");
									int nameIdx = official.getColumnIndex("friendname");
									int Idx = official.getColumnIndex("_id");
									int unread = official.getInt(unreadIdx);
									String name = official.getString(nameIdx);
									int id = official.getInt(Idx);
									Map<String, String> notifOfficial = CatfishService.getOfficialNotifHelper();
									String data= notifOfficial.get(senderid);
									Log.d(TAG,"data sebelum set:"+data);
									JSONObject dataJSON = new JSONObject();
									dataJSON.put("id", id);
									dataJSON.put("name", name);
									dataJSON.put("unread", unread);
									notifOfficial.put(senderid, dataJSON.toString());

									String dataAfter= notifOfficial.get(senderid);
									Log.d(TAG,"data2 sesudah set:"+dataAfter);
									official.close();
								}
							}
							mHasNICMessage++;
							if (offcMessage.slink != null && offcMessage.slink.isEmpty() == false) {
								// it is a sharelink
								mService.postToServiceHandler(new GetStreamThumbnailExecutor(mService, offcMessage.slink), 2);
								switch (offcMessage.type) {
								case 2: /* low resolution */
									mService.postRunnableToService(new SlinkFileInfoExecutor(mService,
											offcMessage.sequence, CatfishService.getCurrentServerHost(),
											offcMessage.slink, false, false), 2);
									break;
								case 4: /* high resolution */
									mService.postRunnableToService(new SlinkFileInfoExecutor(mService,
											offcMessage.sequence, CatfishService.getCurrentServerHost(),
											offcMessage.slink, true, false), 2);
									break;
								}
							}
						}
						offcMessage.recycle();
					} catch (JSONException e) {
						Log.e(TAG, "ERROR: OFFICIAL MESSAGE: " + e.toString());
					}
					break;
					
				case CONFRC_CREATE: {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mService);
					PoolDataStorage pds = new PoolDataStorage(mService);

					if (prefs.getBoolean("ignore_pool_invite", true) == false) {
						// REMOVE YRSELF FROM MEMBER OF THIS CONFERENCE:
						mService.postRunnableToService(new LeaveOrDropTopicExecutor(mService, mServer, mUserpin, cfMsgObject.object_owner, cfMsgObject.object_sequence));
						break;
					}
					if (prefs.getBoolean("ask_pool_invite", true)) {
						// SET DELIVERYSTATUS TO CONFRCPENDING, 
						// DO NOT SET THE MEMBERSHIP STATUS
						cfMsgObject.deliverystatus = MessageDeliveryStatus.CONFRCPENDING;
					}
					String topic_key = cfMsgObject.object_owner + ":" + cfMsgObject.object_sequence;
					pds.storeSingleTopic(cfMsgObject);// store single topic donot store member stipulation
					pds.setUnReadItemInTopic(topic_key, 1);
					
					//add to data notification data list in mainactivity
					saveToNotificationDataListForInvitingTopic(cfMsgObject);
					cursor = pds.getAllTopic();
					mService.signalNewTopicReceived(cursor);
					
					//post service to pool executor, GET CONFRC PROFILE INFO: GET POOL TOPIC SUMMARY
					mService.postRunnableToService(
							new PoolServiceExecutor(mServer, 
									PoolServiceExecutor.ACTIONSERVICE_GETTOPICMESSAGE, 
									mService, mUserpin, cfMsgObject.getRefCopy()));
					Log.d(TAG,"Pool CONFRC_CREATE PROCEED:" + topic_key);
					

					//check whether the conference owner is not in friend list.
					//if not get the conference owner name from service
					if (fds.isPinAFriend(cfMsgObject.object_owner) == false) {
						Log.d(TAG,"OWNER BUKAN FRIEND, -> AMBIL OWNERNAME DARI SERVER");
						mService.postRunnableToService(
								new PoolServiceExecutor(mServer, 
										PoolServiceExecutor.ACTIONSERVICE_GETOWNERNAME,
										mService, mUserpin, cfMsgObject.getRefCopy()));
					}
					if (prefs.getBoolean("ask_pool_invite", true) == false) {
						//POST TO POOL SERVICE EXECUTOR : PIN (joined status)
						mService.postRunnableToService(
								new PoolServiceExecutor(mServer, 
										PoolServiceExecutor.ACTIONSERVICE_GETMEMBER, 
										mService, mUserpin, cfMsgObject.getRefCopy()));
						mService.postRunnableToService(
								new PoolServiceExecutor(mServer, 
										PoolServiceExecutor.ACTIONSERVICE_GETMESSAGE, 
										mService, mUserpin, cfMsgObject.getRefCopy()));
					}
					}
					break;
				case CONFRC_MESSAGE: {
					PoolDataStorage pds = new PoolDataStorage(mService);
					String topic_key = cfMsgObject.object_owner+":"+ String.valueOf(cfMsgObject.object_sequence);
					if (cfMsgObject.message.compareTo("")!= 0 || pds.isTopicAccepted(topic_key) == false){
						Log.d(TAG,"Notifikasi ada message conference ditolak.");
						break;
					} else {
						Log.d(TAG,"Notifikasi ada message conference diterima.");

						if (pds.isTopicExists(topic_key)) {
							//FOR CONFERENCE MESSAGE: GET OUT-OF-ORDER PROTOCOL
							//while cfMsgObject.rdcounter not exist
							// --> get the last rdcounter from db
							// --> allow to this function getMessages runnable
							Cursor rdcounterCursor = pds.getRDCounter(topic_key);
							rdcounterCursor.moveToFirst();
							cfMsgObject.rdcounter = rdcounterCursor.getInt(rdcounterCursor.getColumnIndex("rdcounter"));

							if (ObjectLockManager.checkLockKeyLong(topic_key, cfMsgObject.rdcounter)) {
								Log.d(TAG, "Already get message on rdcounter=" + cfMsgObject.rdcounter);
								rdcounterCursor.close();
								break;
							}

							ObjectLockManager.acquireLockKey(topic_key, cfMsgObject.rdcounter);
							mService.postRunnableToService(new PoolServiceExecutor(mServer,
									PoolServiceExecutor.ACTIONSERVICE_GETMESSAGE,
									mService, mUserpin, cfMsgObject.getRefCopy()));
							rdcounterCursor.close();
						} else {
							Log.e(TAG,"TOPIC IS NOT EXISTS");
						}
					}
					}
					break;
				case CONFRC_LEAVE: {
					PoolDataStorage pds = new PoolDataStorage(mService);
					String topic_key = cfMsgObject.object_owner+":"+cfMsgObject.object_sequence;
					cfMsgObject.topic_key = topic_key;
					if (cfMsgObject.senderpin.compareTo(mUserpin) == 0) {
						if (pds.isTopicExists(topic_key)) {
							mService.signalTopicConverenceDeleted(topic_key, pds.getTopicTitle(topic_key));
						} else {
							Log.e(TAG, "TOPIC IS NOT EXISTS");
							mService.postRunnableToService(new LeaveOrDropTopicExecutor(mService, mServer, mUserpin, cfMsgObject.object_owner, cfMsgObject.object_sequence));
						}
					}
					pds.deleteMember(cfMsgObject);
					pds.getFriendList(topic_key);// just wanna get how much member in this topic
					}
					break;
				case CONFRC_DROP: {
					Log.d(TAG,"ada converence di drop");
					PoolDataStorage pds = new PoolDataStorage(mService);
					String topic_key = cfMsgObject.object_owner+":"+cfMsgObject.object_sequence;
					if(pds.isTopicExists(topic_key)){
						if(pds.isTopicAccepted(topic_key)){
							mService.signalTopicConverenceDeleted(topic_key , pds.getTopicTitle(topic_key));
						}else{
							boolean success = pds.dropTopicConverence(topic_key);
							Log.e(TAG, "TOPIC IS NOT ACCEPTED:"+success);

							mService.postToServiceHandler(new PoolTopicBackupExecutor(mService, CatfishService.getCurrentServerHost(), null, CatfishService.getUserPIN(), topic_key, cfMsgObject, PoolTopicBackupExecutor.ACTION_TYPE_DELETE_TOPIC_ENTRY));
						}
					}else{
						Log.e(TAG, "TOPIC IS NOT EXISTS");
						mService.postRunnableToService(
								new LeaveOrDropTopicExecutor(mService, mServer, mUserpin, cfMsgObject.object_owner, cfMsgObject.object_sequence));
					}
					}
					break;
				case CONFRC_JOINED:{
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mService);
					PoolDataStorage pds = new PoolDataStorage(mService);
					String topic_key = cfMsgObject.object_owner+":"+cfMsgObject.object_sequence;
					cfMsgObject.topic_key = topic_key;
					
					//UPDATE MEMBER LIST FOR EVERY TOPIC
					Log.d(TAG,"Pool CONFRC_JOINED : " + cfMsgObject.senderpin + " " + cfMsgObject.sendername);
					if (pds.isMemberExist(cfMsgObject.topic_key, cfMsgObject.senderpin) == false) {
						if (pds.isTopicExists(cfMsgObject.topic_key)) {
							pds.storeSingleFriendList(cfMsgObject);
							pds.getFriendList(topic_key);			// just wanna get how much member in this topic
						}
					}

					// STORE CONFERENCE JOINED, STORE TO POOL DATABASE
					if (cfMsgObject.senderpin.compareTo(mUserpin) == 0 && pds.isTopicExists(topic_key) == false) {
						if (prefs.getBoolean("ignore_pool_invite", true) == false) {
							mService.postRunnableToService(new LeaveOrDropTopicExecutor(mService, mServer, mUserpin, cfMsgObject.object_owner, cfMsgObject.object_sequence));
							break;
						}
						if (prefs.getBoolean("ask_pool_invite", true)) {
							// SET DELIVERYSTATUS TO CONFRCPENDING, 
							// DO NOT SET THE MEMBERSHIP STATUS
							cfMsgObject.deliverystatus = MessageDeliveryStatus.CONFRCPENDING;
						}
						pds.storeSingleTopic(cfMsgObject);// store single topic donot store member stipulation										

						//POST TO POOL SERVICE EXECUTOR : GET CONFRC PROFILE INFO: GET POOL TOPIC SUMMARY
						mService.postRunnableToService(
								new PoolServiceExecutor(mServer, 
										PoolServiceExecutor.ACTIONSERVICE_GETTOPICMESSAGE, 
										mService, mUserpin, cfMsgObject.getRefCopy()));

						Log.d(TAG,"Pool CONFRC_JOINED PROCEED!");

						//check whether the conference owner is not in friend list.
						//if not get the conference owner name from service
						if (fds.isPinAFriend(cfMsgObject.object_owner)==false){
							Log.d(TAG,"OWNER BUKAN FRIEND, -> AMBIL OWNERNAME DARI SERVER");
							mService.postRunnableToService(
									new PoolServiceExecutor(mServer, 
											PoolServiceExecutor.ACTIONSERVICE_GETOWNERNAME,
											mService, mUserpin, cfMsgObject.getRefCopy()));
						}
						if (prefs.getBoolean("ask_pool_invite", true) == false) {
							//POST TO POOL SERVICE EXECUTOR : PIN (joined status)
							mService.postRunnableToService(
									new PoolServiceExecutor(mServer, 
											PoolServiceExecutor.ACTIONSERVICE_GETMEMBER, 
											mService, mUserpin, cfMsgObject.getRefCopy()));
							mService.postRunnableToService(
									new PoolServiceExecutor(mServer, 
											PoolServiceExecutor.ACTIONSERVICE_GETMESSAGE, 
											mService, mUserpin, cfMsgObject.getRefCopy()));
						}
					}
					}
					break;
				case CONFRC_INVITEDBY: {
					PoolDataStorage pds = new PoolDataStorage(mService);
					CatfishDataStorage ds2 = new CatfishDataStorage(mService);
					CatfishMessageObject mo = CatfishMessageObject.obtain();
					mo.invitorpin = cfMsgObject.message;
					mo.topic_key = cfMsgObject.object_owner+":"+cfMsgObject.object_sequence;
					mo.invitorname = fds.getFriendname(mo.invitorpin);

					if (cfMsgObject.senderpin.compareTo(mUserpin) == 0) {
						pds.updateSingleTopicContent(mo);

						//add to data notification data list in mainactivity
						saveToNotificationDataListForInvitingTopic(cfMsgObject);
						cursor = pds.getAllTopic();
						mService.signalNewTopicReceived(cursor);
					}	
					mo.recycle();
					}
					break;
				case P2PCHANNELOPEN:
					mService.postRunnableToService(new P2PDownloadExecutor(mService, mServer, mUserpin, 
							cfMsgObject.senderpin, cfMsgObject.channelid, cfMsgObject.sequence), 2);
					break;
				case P2PDATAREADY:
					mService.postRunnableToService(new P2PServiceExecutor.P2PDataReady(mService, 
							cfMsgObject.channelid, false), 2);
					break;
				case P2PDATADELIVERED:
					mService.postRunnableToService(new P2PServiceExecutor.P2PDelivered(mService, 
							cfMsgObject.channelid), 2);
					break;
				case P2PENDOFDATA:
					mService.postRunnableToService(new P2PServiceExecutor.P2PDataReady(mService, 
							cfMsgObject.channelid, true), 2);
					break;
				default:
					break;
				}
				cfMsgObject.recycle();
			}

			if (friendreqcount > 0) {
				// notify the app
				mService.signalHasFriendRequest(friendreqcount);
				// update pending requests list profile
				int numarray = mFriendRequests.size();

				for (int i=0; i < numarray; i++) {
					String frdpin = mFriendRequests.remove(0);
					mService.postRunnableToService(new UpdateRequesterProfile(mService, frdpin), 0);
				}

				// clear whatever remain in mFriendrequest
				mFriendRequests.clear();
			}

			if (senddeliveredlist.size() > 0) {
				// SEND DELIVERED SIGNAL TO SERVER
				mService.postRunnableToService(new SendDeliveredSignal(mService, mServer, mUserpin, senddeliveredlist), 0);
			}

			if (mFriendMessages.size() > 0) {
				ArrayList<String> savedMsg = mService.getNotificationMsgList();
				ArrayList<String> savedName = mService.getNotificationNameList();
				int maxSave = 0;
				if (mFriendMessages.size() > 6) maxSave = mFriendMessages.size() - 6;
				String pin ="";
				for (int i=0; i< mFriendMessages.size(); i++) {
					CatfishMessageObject mo = mFriendMessages.get(i);
					String sendername = null;
					sendername = mo.sendername;
					//Jika pesan berasal dari NIC 6C3AA8342C,maka sendername dirubah menjadi  resourche id R.string.official_name
					if (mo.senderpin != null && mo.senderpin.equals("6C3AA8342C")){
						sendername = mService.getResources().getString(R.string.official_name);
					}
					if (sendername == null || sendername.isEmpty() == true) {
						Cursor cursor = fds.getFriend(mo.senderpin);
						if (cursor != null && cursor.getCount() > 0) {
							cursor.moveToFirst();
							sendername = cursor.getString(cursor.getColumnIndex("friendname"));
							cursor.close();
						} else {
							sendername = mo.senderpin;
						}
					}
					if (savedName.contains(sendername) == false) {
						savedName.add(sendername);
					}
					if (i >= maxSave) {
						pin = mo.senderpin;
						String receivedMsg = mo.message;
						if (mo.messagetype == MessageType.STIKER_MESSAGE){
							receivedMsg = mService.getString(R.string.sticker_has_been_received);
						} else if (mo.messagetype == MessageType.PERSONCONTACT){
							receivedMsg = mService.getString(R.string.contact_received_text);
						}
						String msg = sendername + "\u0007" + receivedMsg;
						Log.d(TAG, "mo.messagetype:" + mo.messagetype + " mo.messagetype.ordinal():" + mo.messagetype.ordinal());
						if (msg != null) {
							savedMsg.add(msg);
						} else {
							Log.d(TAG, "msg null on save message to notification msg");
						}
						if (savedMsg.size() > 6) savedMsg.remove(0);
					}
				}
				mService.setNotificationMsgList(savedMsg);
				mService.setNotificationNameList(savedName);
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mService);
				int notificationCount = pref.getInt("chatNotificationCount",0);
				notificationCount += mFriendMessages.size();
				pref.edit().putInt("chatNotificationCount",notificationCount).commit();
				pref.edit().putString("chatNotificationLastUser",pin).commit();
				// store messages
				ds.storeMessages(mFriendMessages, 600);
				for (CatfishMessageObject cmo : mFriendMessages) {
					if (cmo.messagetype != MessageType.MESSAGE && cmo.messagetype!= MessageType.BCASTMESSAGE) continue;
					//capture first url for preview
					String firstLink = LinkViewUtils.getFirstLinkCapture(cmo.message);
					Log.d(TAG, "MESSAGE captured:" + firstLink);
					if (firstLink.equals("") == false){
						CatfishMessageObject objMsg = cmo.getRefCopy();
						objMsg.first_url = firstLink;
						mService.postToServiceHandler(new LinkPreviewManager(mService, null, objMsg, LinkPreviewManager.ACTION_TYPE_PREVIEW_PRIVATE_CHAT), 1);
					}
				}
				// notify messages
				if (messagecount > 0) {
					mService.signalHasNewMessage(mFriendMessages.size(), mMessagesBundle);
				}
				if (pingcount > 0) {
					mService.signalHasPing(pingcount);
				}
				// remove messages from container
				while (mFriendMessages.size() > 0) {
					CatfishMessageObject m = mFriendMessages.remove(0);
					m.recycle();
				}
			}

			// STORE STATUS COMMENT MESSAGES SEPARATELY, THEN NOTIFY (SPECIFIC NOTIFICATION)
			if (mStatCommMessages.size() > 0) {
				// store messages
				ds.storeMessages(mStatCommMessages, 100);
				//get first URL link captured
				for (CatfishMessageObject cmo : mStatCommMessages) {
					if (cmo.messagetype != MessageType.STATUSCOMMENT) continue;
					String firstLink = LinkViewUtils.getFirstLinkCapture(cmo.message);
					Log.d(TAG,"STATUSCOMMENT captured:"+firstLink);
					if (firstLink.equals("") == false){
						CatfishMessageObject objMsg = cmo.getRefCopy();
						objMsg.first_url = firstLink;
						mService.postToServiceHandler(new LinkPreviewManager(mService, null, objMsg, LinkPreviewManager.ACTION_TYPE_PREVIEW_STATUS_COMMENT), 1);
					}
				}


				if (statcomm_isownercount > 0) {
					try{
						CatfishPreferences mSharedPrefs = CatfishService.getCatfishPreferences();
						if (mSharedPrefs.getBoolean("has_statuscomment",false)) {
							int count = mSharedPrefs.getInt("statuscomment_count",0);
							mSharedPrefs.edit().putInt("statuscomment_count",count+statcomm_isownercount).commit();
						} else {
							mSharedPrefs.edit().putInt("statuscomment_count",statcomm_isownercount).commit();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					ds.increaseUnreadStatusCommentCount(statcomm_isownercount);
					mService.signalHasCommentonStatus();
					mHasCommentOnStatus = 0;
				}

				if (statcommcount > 0) {
					// PASS MESSAGE TO UI
					// UI DO THE RECEIVE IN ONRECEIVE:
					// JOB: UPDATE FRIEND LIST STATUS
					mService.signalHasNewMessage(mStatCommMessages.size(), mStatCommBundle);
					mService.signalUpdatesIncoming(CatfishService.UpdateRecent.STATUSUPDT.ordinal(), "");
				}


				while (mStatCommMessages.size() > 0) {
					CatfishMessageObject m = mStatCommMessages.remove(0);
					if ((m.object_owner.compareTo(CatfishService.getUserPIN()) == 0 ? true : false) == false) {
						ds.addRecentupdates(m);
					}
					m.recycle();
				}
			}

			if (mHasCommentOnStatus > 0) { 
				// increase the counter of has has comment on status
				ds.increaseUnreadStatusCommentCount();
				mService.signalHasCommentonStatus();
				mService.signalUpdatesIncoming(CatfishService.UpdateRecent.STATUSUPDT.ordinal(), "");
			}
			
			if (mHasResponseStatus > 0) {
				mService.signalHasResponseStatus();
			}

			if (mHasResponseStatusNetral > 0) {
				mService.signalHasResponseStatusNetral();
			}
			
			if (mHasDELIVEREDStatusUpdated > 0) {
				mService.signalDeliveryStatusUpdated(MessageDeliveryStatus.DELIVERED.ordinal());
			}

			if (mHasREADStatusUpdated > 0) {
				mService.signalDeliveryStatusUpdated(MessageDeliveryStatus.READ.ordinal());
			}

			if (mHasNICMessage > 0) {
				Log.d(TAG, "--- HAS NIC MESSAGE ---");
				String key;
				Map<String, String> map = CatfishService.getOfficialNotifHelper();
				Iterator<String> mapIterator = map.keySet().iterator();
				while (mapIterator.hasNext()) {
					key = mapIterator.next();
					mService.signalOfficialMessageReceived(key);
				}
			}

			boolean hasmessages = false;
			if (mMessages != null) {
				if (mMessages.getCount() > 0) {
					hasmessages = true;
				}
			}
			if (mService != null) mService.signalGetMessagesDone(hasmessages);
			cleaningup();
		}

		public void saveToNotificationDataListForInvitingTopic(CatfishMessageObject cfMsgObject) {
			ArrayList<String> savedMsg = mService.getPoolNotificationMsgList();
			ArrayList<String> savedName = mService.getPoolNotificationNameList();
			CatfishMessageObject mo = cfMsgObject;
			String sendername = null;
			Log.d(TAG, "mo.messagetype:" + mo.messagetype + " mo.messagetype.ordinal():" + mo.messagetype.ordinal() + " mo.topic_key:" + mo.topic_key +"" +
					" mo.senderpin:" + mo.senderpin +" mo.sendername:" + mo.sendername+" mo.object_owner :" +mo.object_owner+" mo.object_sequence :"  + mo.object_sequence);
			if(mo.messagetype != MessageType.CONFRC_INVITEDBY) sendername = mo.sendername;
			if (sendername == null || sendername.compareTo("") == 0) {
				Cursor cursor;
				FriendListDataStorage fds = new FriendListDataStorage(mService);
				String senderpin;
				if(mo.messagetype == MessageType.CONFRC_INVITEDBY) 
					senderpin = mo.message;// find username of this senderpin
				else 
					senderpin = mo.senderpin;
				cursor = fds.getFriend(senderpin);
				if (cursor != null){
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						sendername = cursor.getString(cursor.getColumnIndex("friendname"));
					} else {
						sendername = mo.sendername;
						if (sendername == null || sendername.length() == 0) sendername = " ";
					}
					cursor.close();
				}
			}
			if(mo.messagetype == MessageType.CONFRC_JOINED) sendername = " ";
			
			String topic_key;
			if (mo.topic_key != null)
				topic_key = mo.topic_key;
			else
				topic_key = mo.object_owner + ":" + mo.object_sequence;
			PoolDataStorage pds = new PoolDataStorage(mService);
			String poolname = pds.getTopicTitle(topic_key);
			
			if (savedName.contains(poolname) == false) {
				savedName.add(poolname);
			}
			String msg =sendername + "\u0007" + poolname+ "\u0007" + mService.getString(R.string.invite_you_to)+ " " +poolname;
			if (msg != null) {
				savedMsg.add(msg);
			} else {
				Log.d(TAG, "msg null on save message to notification msg");
			}
			if (savedMsg.size() > 6) savedMsg.remove(0);
			mService.setPoolNotificationMsgList(savedMsg);
			mService.setPoolNotificationNameList(savedName);
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mService);
			int notificationCount = pref.getInt("poolNotificationCount",0);
			notificationCount++;
			pref.edit().putInt("poolNotificationCount",notificationCount).commit();
			pref.edit().putString("poolNotificationLastTopic", pds.getStringImageThumbUriInTopic(topic_key)).commit();
		}
	}

	public class UpdateNewFriendProfile implements Runnable {

		private CatfishService mService = null;
		private String mFriendpin = null;
		private String mFriendname  = null;
		private String mFriendstatus = null;
		private String mServer = null;
		private long mFriendstatusSequence = 0;

		public UpdateNewFriendProfile(CatfishService svc, String server, String friendpin, String friendname, String friendstatus, long statusseq) {
			mFriendpin = friendpin;
			mFriendname = friendname;
			mFriendstatus = friendstatus;
			mFriendstatusSequence = statusseq;
			mService = svc;
			mServer = server;
		}

		@Override
		public void run() {
			CatfishDataStorage ds = new CatfishDataStorage(mService);
			FriendListDataStorage fds = new FriendListDataStorage(mService);
			CatfishMessageObject message = CatfishMessageObject.obtain();

			message.senderpin = mFriendpin;
			message.username = mFriendname;
			message.userstatus = mFriendstatus;
			message.object_sequence = mFriendstatusSequence;
			if (fds.updateFriendProfile(message)) {
				Bundle bundle = new Bundle();
				bundle.putString("friendpin", mFriendpin);
				bundle.putString("friendname", mFriendname);
				bundle.putString("friendstatus", mFriendstatus);
				mService.signalHasNewFriend(bundle);
				mService.postRunnableToService(new PPFDownloadExecutor(mService, mServer, userpin, mFriendpin, true), 2);
			} else {
				Log.e(TAG, "Update Friend Profile: Update DB ("+mFriendpin+"): FAIL");
				Bundle bundle = new Bundle();
				bundle.putString("friendpin", mFriendpin);
				mService.signalHasNewFriend(bundle);
			}
			long tmstamp = CatfishRESTAPI.uniqueMonotonicSequence();
			Log.d(TAG,"Menambah teman di recent update 1");
			ds.addRecentupdates(mFriendpin,
					CatfishService.UpdateRecent.ACCEPTFRIEND.ordinal(), mService.getString(R.string.rac_friend_new_friend), 
					tmstamp);
			CatfishService.getCatfishPreferences().edit().putLong("flist_timestamp", tmstamp).commit();
			mService.postRunnableToService(new FriendListUpdateExecutor(null, mService, mServer, CatfishService.getUserPIN()));

			message.recycle();
		}
	}

	public class RequestNewFriendProfile implements Runnable, IDropableRunnable {

		private CatfishRESTAPI catfishRestAPI = null;

		public void setRestAPI(CatfishRESTAPI restApi) { 
			catfishRestAPI = restApi;
		}


		private String mFriendpin = null;
		private String mUserpin = null;
		private String mServer = null;
		private CatfishService mService = null;
		private int mTries = 0;
		
		private long mAge = 0L;
		public int scheduleNum = 0;
		public RequestNewFriendProfile (CatfishService svc, String friendpin) {
			mFriendpin = friendpin;
			mServer = CatfishService.getCurrentServerHost();
			mUserpin = CatfishService.getUserPIN();
			mService = svc;
			mAge = System.currentTimeMillis();
		}

		@Override
		public void incraseScheduleNum() {
			scheduleNum++;
			return;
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
			return;
		}

		@Override
		public void run() {
			CatfishRESTAPI.CatfishResult result = catfishRestAPI.getUserProfileInfo(mServer, mUserpin, mFriendpin);
			if (result.hasSuccess()) {
				mService.postRunnableToDbThread(
						new UpdateNewFriendProfile(mService, mServer, mFriendpin, result.username, result.userstatus, result.object_sequence));
				return;
			}
			if (result.hasFailure()) {
				// reschedule job
				mServer = CatfishService.getServerHost();
				mTries++;
				if (mTries < 10) {
					service.scheduleRunnableToService(this, 0);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("friendpin", mFriendpin);
					mService.signalHasNewFriend(bundle);
				}
				return;
			}
			Log.e(TAG, "Update Friend Profile: Request Profile ("+mFriendpin+"): NOT FOUND");
			Bundle bundle = new Bundle();
			bundle.putString("friendpin", mFriendpin);
			mService.signalHasNewFriend(bundle);
			return;
		}		
	}

	private class ReSendFriendRequest implements Runnable, IDropableRunnable {

		private long mAge = 0L;
		public int scheduleNum = 0;

		@Override
		public void incraseScheduleNum() {
			scheduleNum++;
			return;
		}

		@Override
		public int getScheduleNum() {
			return scheduleNum;
		}

		@Override
		public long getAge() {
			return mAge;
		}

		private String mRecipient = null;
		private String mServer = null;

		private CatfishRESTAPI catfishRestAPI = null;

		@Override
		public void setRestAPI(CatfishRESTAPI restApi) { 
			catfishRestAPI = restApi;
		}


		public ReSendFriendRequest (String recipient) {
			mRecipient = recipient;
			mAge = System.currentTimeMillis();
			mServer = CatfishService.getCurrentServerHost();
		}

		@Override
		public void dropRunnable() {

		}

		@Override
		public void run() {
			CatfishRESTAPI.CatfishResult result = catfishRestAPI.sendRequestFriend(mServer, userpin, mRecipient, "");
			if (result.hasFailure()) {
				// re-schedule changing to different SERVER
				result.cleaningup();
				mServer = CatfishService.getServerHost();
				service.scheduleRunnableToService(this, 0);
				return;
			}
			if (result.hasSuccess()) {
				// do nothing
			}
			result.cleaningup();
		}

	}

	private class ReAcceptFriendRequest implements Runnable, IDropableRunnable {

		private long mAge = 0L;
		public int scheduleNum = 0;

		@Override
		public void incraseScheduleNum() {
			scheduleNum++;
			return;
		}

		@Override
		public int getScheduleNum() {
			return scheduleNum;
		}

		@Override
		public long getAge() {
			return mAge;
		}

		private String mRecipient = null;
		private String mServer = null;
		private long mSequence = 0;

		private CatfishRESTAPI catfishRestAPI = null;

		@Override
		public void setRestAPI(CatfishRESTAPI restApi) { 
			catfishRestAPI = restApi;
		}


		public ReAcceptFriendRequest (String recipient, long sequence) {
			mRecipient = recipient;
			mSequence = sequence;
			mAge = System.currentTimeMillis();
			mServer = CatfishService.getCurrentServerHost();
		}
		
		@Override
		public void dropRunnable() {
			
		}

		@Override
		public void run() {
			CatfishRESTAPI.CatfishResult result = catfishRestAPI.acceptFriend(mServer, userpin, mRecipient, mSequence);
			if (result.hasFailure()) {
				// re-schedule changing to different SERVER
				result.cleaningup();
				mServer =  CatfishService.getServerHost();
				service.scheduleRunnableToService(this, 0);
				return;
			}
			if (result.hasSuccess()) {

			}
			result.cleaningup();
		}
	}

	public class UpdateRequesterProfile implements Runnable, IDropableRunnable {

		private CatfishRESTAPI catfishRestAPI = null;
		private String mFriendpin = null;
		private String mUserpin = null;
		private String mServer = null;
		private CatfishService mService = null;

		private long mAge = 0L;
		public int scheduleNum = 0;

		@Override
		public void incraseScheduleNum() {
			scheduleNum++;
			return;
		}

		@Override
		public int getScheduleNum() {
			return scheduleNum;
		}

		@Override
		public long getAge() {
			return mAge;
		}

		public UpdateRequesterProfile (CatfishService svc, String friendpin) {
			mFriendpin = friendpin;
			mServer = CatfishService.getCurrentServerHost();
			mUserpin = CatfishService.getUserPIN();
			mService = svc;
			mAge = System.currentTimeMillis();
		}

		@Override
		public void dropRunnable() {

		}

		@Override
		public void run() {
			CatfishRESTAPI.CatfishResult result = catfishRestAPI.getUserProfileInfo(mServer, mUserpin, mFriendpin);
			if (result.hasSuccess()) {
				mService.postRunnableToDbThread(
						new UpdateRequesterProfileinDB(mService, mFriendpin, result.username, 0));
				// call download executor, so it will download the picture also
				mService.postRunnableToService(new PPFDownloadExecutor(mService, mServer, mUserpin, mFriendpin, true), 2);
			} else {
				if (result.hasFailure()) {
					// reschedule job
					mServer = CatfishService.getServerHost();
					mService.scheduleRunnableToService(this, 0);
					return;
				} else {
					Log.e(TAG, "GET USER PROFILE (REQUEST): ERROR: DROP");
					mService.postRunnableToDbThread(
							new UpdateRequesterProfileinDB(mService, mFriendpin, result.username, MessageType.INVALID_REQUEST.ordinal()));
				}
			}
			if (catfishRestAPI != null) {
				catfishRestAPI.shutdownConnectionManager();
			}
		}

		@Override
		public void setRestAPI(CatfishRESTAPI restApi) { 
			catfishRestAPI = restApi;
		}
	}

	public class UpdateRequesterProfileinDB implements Runnable {


		private CatfishService mService = null;
		private String mFriendpin = null;
		private String mFriendname = null;
		private int mMessageType = 0;

		public UpdateRequesterProfileinDB(CatfishService svc, String friendpin, String friendname, int msgtype) {
			mService = svc;
			mFriendpin = friendpin;
			mFriendname = friendname;
			mMessageType = msgtype;
		}


		@Override
		public void run() {
			FriendListDataStorage ds = new FriendListDataStorage(mService);
			ds.updateNewFriendRequest(mFriendpin, mFriendname, mMessageType);
		}
	}
}

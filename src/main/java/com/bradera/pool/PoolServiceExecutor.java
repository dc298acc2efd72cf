package com.bradera.pool;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.bradera.R;
import com.bradera.linkpreview.LinkPreviewManager;
import com.bradera.linkpreview.LinkViewUtils;
import com.bradera.media.CatfishPhotoStorage;
import com.bradera.service.CatfishDataStorage;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishRESTAPI.CatfishResult;
import com.bradera.service.CatfishRESTAPI.MessageDeliveryStatus;
import com.bradera.service.CatfishRESTAPI.MessageType;
import com.bradera.service.CatfishService;
import com.bradera.service.FriendListDataStorage;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.IDropableRunnable;
import com.bradera.service.LongMessageExecutor;
import com.bradera.service.PPFDownloadExecutor;
import com.bradera.service.uisvcexec.GetDataStorageInfoExecutor;
import com.bradera.util.Log;
import com.bradera.util.ObjectLockManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PoolServiceExecutor implements Runnable, IDropableRunnable {
	private static final String TAG = "PoolServiceExecutor";
	private String mServer = null;
	private String mUserpin =  null;

	private CatfishMessageObject msg = null;
	private CatfishRESTAPI catfishRestAPI = null; 
	private CatfishService mService = null;

	private PoolDataStorage pds = null;
	private FriendListDataStorage fds = null; 
	private CatfishResult mResult = null;
	
	private int action_service;
	private int action_database;
	
	// Action on service
	static public final int ACTIONSERVICE_GETMESSAGE = 0;
	static public final int ACTIONSERVICE_GETTOPICMESSAGE = 1;
	static public final int ACTIONSERVICE_INVITEFRIEND = 2;
	static public final int ACTIONSERVICE_GETMEMBER = 4;
	static public final int ACTIONSERVICE_GETOWNERNAME = 5;
	static public final int ACTIONSERVICE_REFRESHMEMBER = 6;
	
	// Action on database
	static public final int ACTIONDATABASE_GETMESSAGE = 0;
	static public final int ACTIONDATABASE_GETTOPICMESSAGE = 1;
	static public final int ACTIONDATABASE_UPDATEMEMBERNAME = 2;
	static public final int ACTIONDATABASE_UPDATEMEMBERLIST = 3;
	static public final int ACTIONDATABASE_UPDATEOWNERNAME = 4;
	static public final int ACTIONDATABASE_SAVELONGMESSAGE = 5;
	static public final int ACTIONDATABASE_REFRESHMEMBERLIST = 6;
	
	private int mInc = 0;
	private int mBlocknum = 0;
	
	private long mAge =  0;
	
	private int mScheduleNum = 0;
	
	private String mGetMessageTopicKey;
	
	@Override
	public void incraseScheduleNum() {
	    mScheduleNum++;
	}
	
	@Override
	public int getScheduleNum() {
	    return mScheduleNum;
	}
	
	@Override
	public long getAge() {
	    return mAge;
	}
	
	@Override
	public void dropRunnable() {
	    if (mGetMessageTopicKey != null) {
	        ObjectLockManager.releaseLockKey(mGetMessageTopicKey);
	    }
	}
	
	public PoolServiceExecutor(String svr, int action, CatfishService service, String userpin, CatfishMessageObject message) {
		this.mServer = svr;
		this.mUserpin = userpin;
		this.msg = message;
		this.mService = service;
		this.action_service = action;
		mInc = 0;
		mBlocknum = 0;
		mAge = System.currentTimeMillis();
		
		mGetMessageTopicKey = null;
	}
	
	public String getFromJson(String isi, String what){
		String data = null;
		try {
			JSONObject jsonMsg;
			jsonMsg = new JSONObject(isi);
			if (jsonMsg.has(what)){
			    data = jsonMsg.getString(what);
			}
			
		} 
		catch (Exception e) {
			Log.e(TAG, "Error: " +  e.toString());
		}
		
		return data;
	}
	
	public class LongMessageRunnable implements Runnable {
	    
	    private CatfishMessageObject message = null;
	    private ICatfishClientInterface mInterfaceClient = null;
	    
	    public LongMessageRunnable(CatfishMessageObject msg) {
	        message = msg;
	    }
	    
	    @Override
	    public void run() {
	        LongMessageExecutor lme =  new LongMessageExecutor();
	        String longmessage = lme.concateJSONMessage(message.message);
	        if (longmessage == null) {
	            return;
	        } else {
	            message.message = longmessage;
	            mService.postRunnableToDbThread(new PoolDatabaseExecutor(mService, ACTIONDATABASE_SAVELONGMESSAGE, message));
	        }
	    }
	}
	
	public class PoolDatabaseExecutor implements Runnable {
		
		private PoolDataStorage pds = null;
		private FriendListDataStorage fds = null;
		private CatfishMessageObject msg = null;
		private CatfishResult mResult = null;
		private int action_database;
		
		public PoolDatabaseExecutor(CatfishService service, int action, CatfishMessageObject message, CatfishResult result){
			pds = new PoolDataStorage(mService);
			fds = new FriendListDataStorage(mService);
			msg = message;
			mResult = result;
			action_database = action;
		}
		
		public PoolDatabaseExecutor(CatfishService service, int action, CatfishMessageObject message){
			pds = new PoolDataStorage(mService);
			fds = new FriendListDataStorage(mService);
			msg = message;
			action_database = action;
		}
		
		private boolean isMessageCountNeedToNotif(Cursor cursor) {
		    // Turn notification off
		    return false;
		}
		 
		@Override
		public void run() {
			
		    Log.d(TAG, "ACTION DATABASE :"+String.valueOf(action_database));
			
			switch(action_database) {
			
			case ACTIONDATABASE_GETMESSAGE:
			{
				ArrayList<CatfishMessageObject> listToSave = new ArrayList<CatfishMessageObject>();
				ArrayList<CatfishMessageObject> listToDownload = new ArrayList<CatfishMessageObject>();
				
				int messagecount = mResult.messages.size();
				int i = 0;
				
				for (i=0; i < messagecount; i++ ) {
				    Log.d(TAG,  " ~~~~~~~~ Message type to proceed:"+mResult.messages.get(i).messagetype);
					switch(mResult.messages.get(i).messagetype) {
					case STIKER_MESSAGE_POOL: {
					    Log.d(TAG, " STIKER_MESSAGE received :"+ mResult.messages.get(i).message);
					}
					case SHARE_SLINK_AT_POOL:
					case MESSAGE : {
						if (!pds.isPoolMessageExist(mResult.messages.get(i).object_owner+":"+mResult.messages.get(i).object_sequence, mResult.messages.get(i).sequence)){
							listToSave.add(mResult.messages.get(i));
						}
						break;
					}
					case OBJECTCOMMENT_POOL: {
						CatfishMessageObject cmo = new CatfishMessageObject();
						String jsonMessage = mResult.messages.get(i).message;
						cmo.senderpin = mResult.messages.get(i).senderpin;
						cmo.sendername = mResult.messages.get(i).sendername;
						cmo.sequence = mResult.messages.get(i).sequence;
						cmo.rcvtimestamp = mResult.messages.get(i).rcvtimestamp;
						cmo.message = getFromJson(jsonMessage, "message");
						cmo.deliverystatus = MessageDeliveryStatus.RECEIVED;
						cmo.object_owner = getFromJson(jsonMessage, "objectowner");
						cmo.object_sequence = Long.parseLong(getFromJson(jsonMessage, "objectsequence"));
						cmo.messagetype = mResult.messages.get(i).messagetype;
						cmo.conversation_key = "oc:"+cmo.object_owner+":"+cmo.object_sequence;
						CatfishDataStorage ds = new CatfishDataStorage(mService);
						ds.storeObjectComment(cmo);
						pds.increaseObjCommCount(cmo);
						break;
					}
					case NEW_POOL_TITLE: {
						CatfishMessageObject msg = new CatfishMessageObject();
						msg.topic_key = mResult.messages.get(i).object_owner+":"+mResult.messages.get(i).object_sequence;
						msg.title = mResult.messages.get(i).message;
						pds.updateTopicTitleNMessage(msg);
						break;
					}
					case NEW_POOL_TOPIC_MESSAGE: {
						CatfishMessageObject msg = new CatfishMessageObject();
						msg.topic_key = mResult.messages.get(i).object_owner+":"+mResult.messages.get(i).object_sequence;
						msg.message = mResult.messages.get(i).message;
						pds.updateTopicTitleNMessage(msg);
						break;
					}
					case QUOTE: {
						if (!pds.isPoolMessageExist(mResult.messages.get(i).object_owner+":"+mResult.messages.get(i).object_sequence, mResult.messages.get(i).sequence)){
							listToSave.add(mResult.messages.get(i));
						}
						break;
					}
					case BCASTCONFERENCE: {
					    Log.d(TAG, "BCASTCONFERENCE: sender: "+ mResult.messages.get(i).senderpin);
						if (!pds.isPoolMessageExist(mResult.messages.get(i).object_owner+":"+mResult.messages.get(i).object_sequence, mResult.messages.get(i).sequence)){
							listToSave.add(mResult.messages.get(i));
							listToDownload.add(mResult.messages.get(i));
						}
						break;
					}
					case BCASTCONFERENCE_VIDEO: {
					    Log.d(TAG, "BCASTCONFERENCE_VIDEO: sender: "+ mResult.messages.get(i).senderpin);

					    if (!pds.isPoolMessageExist(mResult.messages.get(i).object_owner+":"+mResult.messages.get(i).object_sequence, mResult.messages.get(i).sequence)){
					        CatfishMessageObject cmo = mResult.messages.get(i);
                            mService.postRunnableToService(new GetDataStorageInfoExecutor(null, mService, mServer, null, mUserpin, cmo.senderpin, cmo.sequence, 1));
							listToSave.add(mResult.messages.get(i));
							listToDownload.add(mResult.messages.get(i));
						}
					    
					    break;
					}
					case BCASTCONFERENCE_LONGMESSAGE: {
						if (!pds.isPoolMessageExist(mResult.messages.get(i).object_owner+":"+mResult.messages.get(i).object_sequence, mResult.messages.get(i).sequence)){
							listToSave.add(mResult.messages.get(i));
							listToDownload.add(mResult.messages.get(i));
						}
						Log.d(TAG, " ---LONG MESSAGE--- BCASTLONGMESSAGE " );
						break;
					}
					case POOL_THUMBNAIL_DATA: {
						listToDownload.add(mResult.messages.get(i));
						break;
					}
					case CONFRC_TOPIC_DATA: {
						if (!pds.isPoolMessageExist(mResult.messages.get(i).object_owner+":"+mResult.messages.get(i).object_sequence, mResult.messages.get(i).sequence)){
							CatfishMessageObject cmo = mResult.messages.get(i);
				    		mService.postRunnableToService(new GetDataStorageInfoExecutor(null, mService, mServer, null, mUserpin, cmo.senderpin, cmo.sequence, 1));
                            listToSave.add(mResult.messages.get(i));
                            listToDownload.add(mResult.messages.get(i));
				    	}
						break;
					}
					case LONG_MESSAGE: {
					    mService.postRunnableToLongMessageThread(new LongMessageRunnable(mResult.messages.get(i)));
					    break;
					}
					
				    case PERSONCONTACT:
				    {
				        if (!pds.isPoolMessageExist(mResult.messages.get(i).object_owner+":"+mResult.messages.get(i).object_sequence, mResult.messages.get(i).sequence))
				        {
				            mResult.messages.get(i).deliverystatus = MessageDeliveryStatus.BCASTQUEUE;
				            listToSave.add(mResult.messages.get(i));
				            
				            final long messageseq  = mResult.messages.get(i).sequence;
				            final String objowner = mResult.messages.get(i).object_owner;
				            final long objseq = mResult.messages.get(i).object_sequence;
				            final String promotedpin = mResult.messages.get(i).message.split(":")[0];
				            if(fds.isPinAFriend(promotedpin)) {
				                // sudah menjadi friend, buat apa download profile picture nya lagi.
				                // langsung update DB nya
				                Log.d(TAG, "SUDAH MENJADI FRIEND, UPDATE DB SAJA");
				                mService.postRunnableToDbThread(new Runnable() {
				                    @Override
				                    public void run() {
						                PoolDataStorage pds =  new PoolDataStorage(mService);
				                        CatfishMessageObject cmo =  new CatfishMessageObject();
				                        cmo.sequence = messageseq;
				                        cmo.deliverystatus=MessageDeliveryStatus.BCASTRECEIVED;
				                        pds.updateDiscussContent(cmo);
				                        String topickey = objowner+":"+String.valueOf(objseq);
				                        pds.setUnReadItemInTopic(topickey, 1);
				                        mService.signalNewPoolMessageReceived(topickey);
				                    }
				                });
				            } else {
				                // download profile picture of the person ask by being promoted friend
						        // call the downloader
				                
				                mService.postRunnableToService(new PPFDownloadExecutor(mService, mServer, mUserpin, promotedpin){
				                    @Override
				                    public void onDownloadPhotoSuccess()	{
				                        super.onDownloadPhotoSuccess();
				                        String photoName = new File("pff"+promotedpin+".jpg").getName();
				                        File file = new File(CatfishPhotoStorage.getPhotoStorageDir(mService), photoName);
				                        File newPath = new File(PoolLimitedDownloadExecutor.mParentFilePath, photoName);
				                        if(!newPath.getParentFile().exists()) {
				                            newPath.getParentFile().mkdir();
				                            File noscan = new File(newPath.getParentFile(), ".nomedia");
				                            if(!noscan.exists()) {
				                                try {
													noscan.createNewFile();
												} catch (IOException e) {
													e.printStackTrace();
												}
				                            }
				                        }

				                        file.renameTo(newPath);				                        
				                        mService.postRunnableToDbThread(new Runnable() {
				                            @Override
				                            public void run() {
						                        PoolDataStorage pds =  new PoolDataStorage(mService);
				                                CatfishMessageObject cmo =  new CatfishMessageObject();
				                                cmo.sequence = messageseq;
				                                cmo.deliverystatus=MessageDeliveryStatus.BCASTRECEIVED;
				                                pds.updateDiscussContent(cmo);
				                                String topickey = objowner+":"+String.valueOf(objseq);
				                                pds.setUnReadItemInTopic(topickey, 1);
				                                mService.signalNewPoolMessageReceived(topickey);
				                            }
				                        });				                        
				                    }
				                    @Override
				                    public void onDownloadPhotoFail()	{
				                        super.onDownloadPhotoFail();				                        
				                        mService.postRunnableToDbThread(new Runnable() {
				                            @Override
				                            public void run() {
						                        PoolDataStorage pds =  new PoolDataStorage(mService);
				                                CatfishMessageObject cmo =  new CatfishMessageObject();
				                                cmo.sequence = messageseq;
				                                cmo.deliverystatus=MessageDeliveryStatus.BCASTRECEIVED;
				                                pds.updateDiscussContent(cmo);
				                                String topickey = objowner+":"+String.valueOf(objseq);
				                                pds.setUnReadItemInTopic(topickey, 1);
				                                mService.signalNewPoolMessageReceived(topickey);
				                            }
				                        });				                        
				                    }
				                }, 2);				                
				            }
				        }				    	
				        
				        break;
				    }
				    case LIKE: {
				        CatfishMessageObject cmo =  CatfishMessageObject.obtain();
					    cmo.senderpin = mResult.messages.get(i).senderpin;			
					    cmo.sendername = mResult.messages.get(i).sendername;
					    cmo.sequence = mResult.messages.get(i).sequence;					        				    	
					    cmo.rcvtimestamp = mResult.messages.get(i).rcvtimestamp;					        
					    cmo.topic_key = mResult.messages.get(i).object_owner+":"+mResult.messages.get(i).object_sequence;
					    cmo.object_owner = mResult.messages.get(i).message.split(":")[0];
					    cmo.object_sequence = Long.parseLong(mResult.messages.get(i).message.split(":")[1]);
					    
					    pds.addSingleLike(cmo);
					    mService.signalResponsePoolMessageReceived(cmo.topic_key);
					    
					    cmo.recycle();
			        	break;
			        }

				    case UNLIKE: {
				        CatfishMessageObject cmo =  CatfishMessageObject.obtain();
					    cmo.senderpin = mResult.messages.get(i).senderpin;;			
					    cmo.sendername = mResult.messages.get(i).sendername;
					    cmo.sequence = mResult.messages.get(i).sequence;					        				    	
					    cmo.rcvtimestamp = mResult.messages.get(i).rcvtimestamp;
					    cmo.topic_key = mResult.messages.get(i).object_owner+":"+mResult.messages.get(i).object_sequence;					    
					    cmo.object_owner = mResult.messages.get(i).message.split(":")[0];
					    cmo.object_sequence = Long.parseLong(mResult.messages.get(i).message.split(":")[1]);				        

					    pds.deleteSingleLike(cmo.topic_key, 
					    					 cmo.object_sequence, 
					    					 cmo.senderpin);
					    
					    mService.signalResponsePoolMessageReceived(cmo.topic_key);
					    
					    cmo.recycle();
				        break;
				    }
				    case GROUP_GENERAL_PURPOSE_MESSAGE: {
				        String messageBody = mResult.messages.get(i).message;
				        String senderpin = mResult.messages.get(i).senderpin;
				        String topickey;
				        if (mResult.messages.get(i).topic_key != null) {
				            topickey = mResult.messages.get(i).topic_key;
				        } else {
				            topickey = mResult.messages.get(i).object_owner+":"+mResult.messages.get(i).object_sequence;
				        }
				        Log.d(TAG, "GROUP_GENERAL_PURPOSE_MESSAGE: "+senderpin+messageBody);
				        try {
				            JSONObject object = new JSONObject(messageBody);
				            String subtype = "";
				            if (object.has("message_type")) {
				                subtype = object.getString("message_type");
				            }
				            if (subtype.equals("admin_delete_message")) {
				                CatfishMessageObject msg = CatfishMessageObject.obtain();
				                msg.topic_key = topickey;
				                msg.userpin = senderpin;
				                msg.sequence = object.getLong("sequence");
				                Log.d(TAG, "ADMIN DELETE :"+msg.topic_key+" "+msg.userpin+" "+msg.sequence);
				                Cursor cursortodel = pds.getSingleDiscuss(msg.topic_key, msg.sequence);
				                cursortodel.getCount();
				                mService.postToDBHandler(new PoolDataDeleteExecutor(cursortodel));
				                pds.deleteSingleDiscussConverence(msg.topic_key, msg.sequence);
				                pds.decreaseUnreadMessageCount(msg.topic_key, 1);
				                Cursor messageRecord = pds.getDiscuss(msg.topic_key, "_id DESC");
				                if ((messageRecord != null) && (messageRecord.getCount() > 0)) {
				                    CatfishMessageObject dmsg = PoolDataStorage.poolLastMessageBuilder(messageRecord);
				                    pds.setLastMessageNonCheckTImeStamp(true, msg.topic_key, dmsg.message,
				                            dmsg.deliverystatus.ordinal(), dmsg.type, dmsg.rcvtimestamp,
				                            dmsg.senderpin, dmsg.sendername);
				                    dmsg.cleaningup();
				                }
				                msg.cleaningup();
				            }
				        } catch (JSONException e1) {
				            e1.printStackTrace();
				        }
				        break;
				    }
					default: {
						Log.d(TAG, "@@@@ Default not HANDLED!");
					}
					}
				}
				int savedcount = listToSave.size();
				if (!pds.storeDiscuss(listToSave)) break;
				
				for (CatfishMessageObject cmo: listToSave) {
					if (cmo.messagetype == MessageType.MESSAGE) {
						String firstLink = LinkViewUtils.getFirstLinkCapture(cmo.message);
						Log.d(TAG,  "POOL_MESSAGE captured:"+firstLink);
						if (!firstLink.equals("")){
							CatfishMessageObject objMsg = cmo.getRefCopy();
							objMsg.first_url = firstLink;
							mService.postToServiceHandler(
									new LinkPreviewManager( mService, null, objMsg, LinkPreviewManager.ACTION_TYPE_PREVIEW_GROUP_CHAT), 
									1);
						}
					}
				}
				
				PoolServiceExecutor.this.pds = pds;
				PoolServiceExecutor.this.fds = fds;
				saveToNotificationDataList(listToSave);
				
				
				int count = listToDownload.size();
				for(i = 0; i < count; i++) {
					
					switch(listToDownload.get(i).messagetype) {
					case BCASTCONFERENCE : case BCASTCONFERENCE_VIDEO :	{
						SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(mService);
						String limitPref;
						int maxSize = 0;
						boolean limited = true;
						if(pref.getBoolean("auto_download", false)) {
							limitPref = pref.getString("autoDownloadLimit", "500Kb");
							if(limitPref.compareTo("500") == 0){maxSize=500000;}
							if(limitPref.compareTo("1") == 0){maxSize=1000000;}
							if(limitPref.compareTo("5") == 0){maxSize=5000000;}
							if(limitPref.compareTo("10") == 0){maxSize=10000000;}
							if(limitPref.compareTo("unlimit") == 0){
								maxSize=50000000; // force this to be as unlimited also
							}
						}
						CatfishMessageObject cmo = new CatfishMessageObject();
						cmo.sequence = listToDownload.get(i).sequence;
						
						if (listToDownload.get(i).message.startsWith("file:")) {
						    cmo.message = listToDownload.get(i).message;;
						} else 
						if (listToDownload.get(i).message.startsWith("voice:")) {
						    cmo.message = listToDownload.get(i).message;
						} else {
						    cmo.message = listToDownload.get(i).message;
						}
						cmo.deliverystatus=MessageDeliveryStatus.BCASTQUEUE;
					
						try {
						    cmo.slink = cmo.message.split(":")[3];
						    Log.d(TAG, "Slink for received data pool");
						} catch (Exception ex) {
						    Log.e(TAG, "Error:"+ex.toString());
						}
						
						pds.updateDiscussContent(cmo);
						
						listToDownload.get(i).topic_key = listToDownload.get(i).object_owner+":"+listToDownload.get(i).object_sequence;
						
						if(limited) {
						mService.postRunnableToService(
								new PoolLimitedDownloadExecutor(mService, 
										mServer, 
										mUserpin, 
										listToDownload.get(i).topic_key, 
										listToDownload.get(i).senderpin, 
										listToDownload.get(i).message,
										listToDownload.get(i).sequence, 
										listToDownload.get(i).data_sequence,
										maxSize,
										false, 0, 0, 0, null, 
										listToDownload.get(i).messagetype.ordinal()// in this type messagetype is not messagetype, but filetype!
										));
							
						} else {
							mService.postRunnableToService(
								new PoolDataDownloadExecutor(mService, 
										mServer, 
										mUserpin, 
										listToDownload.get(i).topic_key, 
										listToDownload.get(i).senderpin, 
										listToDownload.get(i).message,
										listToDownload.get(i).sequence, 
										listToDownload.get(i).data_sequence
										), 
								2);
						}
						break;
					}
					case BCASTCONFERENCE_LONGMESSAGE: {
						listToDownload.get(i).topic_key = listToDownload.get(i).object_owner+":"+listToDownload.get(i).object_sequence;
						mService.postRunnableToService(
								new LongMessageDownloadExecutor(mService, 
										mServer, 
										mUserpin, 
										listToDownload.get(i).topic_key, 
										listToDownload.get(i).senderpin, 
										listToDownload.get(i).sequence,
										listToDownload.get(i).data_sequence 
									));
						break;
					}
					case POOL_THUMBNAIL_DATA: {
						mService.postRunnableToService(
								new PoolThumbnailDownloader(mService, 
										mServer, 
										mUserpin, 
										listToDownload.get(i).topic_key, 
										listToDownload.get(i).senderpin, 
										listToDownload.get(i).message,
										listToDownload.get(i).sequence, 
										listToDownload.get(i).data_sequence
										), 
								2);
						break;
					}
					case CONFRC_TOPIC_DATA : {						
						CatfishMessageObject cmo =  new CatfishMessageObject();
						cmo.sequence = listToDownload.get(i).sequence;

						if (listToDownload.get(i).message.startsWith("file:")) {
                            cmo.message = mService.getString(R.string.downloading)+" " + listToDownload.get(i).message;
                        } else if (listToDownload.get(i).message.startsWith("voice:")) {
                            cmo.message = mService.getString(R.string.downloading_voice);
                        } else {
                            cmo.message = mService.getString(R.string.downloading_file)+" "+listToDownload.get(i).message;
                        }
						cmo.deliverystatus=MessageDeliveryStatus.BCASTQUEUE;
						
						pds.updateDiscussContent(cmo);
						
						listToDownload.get(i).topic_key = listToDownload.get(i).object_owner+":"+listToDownload.get(i).object_sequence;
						
						mService.postRunnableToService(
								new PoolDataDownloadExecutor(mService, 
										mServer, 
										mUserpin, 
										listToDownload.get(i).topic_key, 
										listToDownload.get(i).senderpin, 
										listToDownload.get(i).message,
										listToDownload.get(i).sequence, 
										listToDownload.get(i).data_sequence
										), 
								2);
						break;
					}
					}
				}
				
				
				if(savedcount > count){
					Cursor cursor = pds.getDiscuss(msg.object_owner+ ":"+ String.valueOf(msg.object_sequence));
					if (isMessageCountNeedToNotif(cursor)) {
					    cursor.moveToNext();
					    int indextopickey = cursor.getColumnIndex("topic_key");
					    String topic_key = cursor.getString(indextopickey);
					    String topic_title=  pds.getTopicTitle(topic_key);
					    int msgcount = cursor.getCount();
					    mService.signalHasTopicNeedToNotif(msgcount, topic_title, topic_key);
					}
					String topickey = msg.object_owner+":"+String.valueOf(msg.object_sequence);
					pds.setUnReadItemInTopic(topickey, 1);
					mService.signalNewPoolMessageReceived(topickey);
				} else {
					Log.d(TAG, "NOT SIGNAL UI: savedcount="+savedcount+",count="+count);
				}
				
				listToDownload.clear();
				break;
			}
			case ACTIONDATABASE_GETTOPICMESSAGE:
			{
				
				pds.updateTopicContent(mResult.messages);
				Cursor cursor = pds.getAllTopic();
				
				mService.signalNewTopicMessageUpdated(cursor);
				
				break;
			}
			case ACTIONDATABASE_UPDATEMEMBERNAME: {
				
				CatfishMessageObject cmo =  new CatfishMessageObject();
				cmo.sendername = mResult.username;
				cmo.senderpin = mResult.userpin;
				
				pds.updateMemberName(cmo);
				
				break;
			}
			case ACTIONDATABASE_UPDATEMEMBERLIST: {
				
				ArrayList<CatfishMessageObject> members = new ArrayList<CatfishMessageObject>();
				int messagecount = mResult.messages.size();
				String topic_key = msg.object_owner+":"+msg.object_sequence;
				
				for (int i = 0; i < messagecount; i++ ) {
					CatfishMessageObject cmo =  new CatfishMessageObject();
					
					cmo.topic_key = topic_key;
					cmo.senderpin = mResult.messages.get(i).userpin;
					cmo.sendername = mResult.messages.get(i).username;
					
					members.add(cmo);
				}
				
				pds.storeFriendList(topic_key, members);
				mService.signalTopicMemberUpdated(msg.object_owner+":"+msg.object_sequence);
				break;
			}
			case ACTIONDATABASE_UPDATEOWNERNAME: {
				CatfishMessageObject cmo =  new CatfishMessageObject();
				cmo.topic_key = msg.object_owner+":"+msg.object_sequence;
				cmo.sendername = mResult.username;
				cmo.senderpin = mResult.userpin;
				
				pds.updateSingleTopicContent(cmo);
				Cursor cursor = pds.getAllTopic();
				mService.signalNewTopicMessageUpdated(cursor);
				
				break;
			}
			case ACTIONDATABASE_SAVELONGMESSAGE: {
			    ArrayList<CatfishMessageObject> listSave = new ArrayList<CatfishMessageObject>();
			    if(!pds.isPoolMessageExist(msg.object_owner+":"+msg.object_sequence, msg.sequence)) {
			        listSave.add(msg);
			        if (!pds.storeDiscuss(listSave)) break;
			        String topickey = msg.object_owner+":"+String.valueOf(msg.object_sequence);
			        pds.setUnReadItemInTopic(topickey, 1);
			        mService.signalNewPoolMessageReceived(topickey);
			    }
			    break;
			}
			
			case ACTIONDATABASE_REFRESHMEMBERLIST: { 
				// this is used if member count list mismatch with member list in the local database
				// this wouldn't physically insert contact from member list
				// this only add members if the count is not equal
				// but if the count equal, the member list will not be updated to ensure keeping previous data.
				// this mechanism of check equality is only incidental thing. can be done otherwise.
				
				String topicKey = msg.object_owner+":"+msg.object_sequence;
				int memberCount = pds.getMemberCount(topicKey);
				int messagecount = mResult.messages.size();
				
				if (memberCount != messagecount)	{
					pds.dropMemberList(topicKey);
					ArrayList<CatfishMessageObject> members = new ArrayList<CatfishMessageObject>();
					for (int i = 0; i < messagecount; i++ ) {
						CatfishMessageObject cmo =  new CatfishMessageObject();						
						cmo.topic_key = topicKey;
						cmo.senderpin = mResult.messages.get(i).userpin;
						cmo.sendername = mResult.messages.get(i).username;
						members.add(cmo);
					}
					pds.storeFriendList(topicKey, members);	
				}	
				
				mService.signalTopicMemberUpdated(topicKey);
				break;
			}
			
			}
		}
	}
	
	public void saveToNotificationDataList(ArrayList<CatfishMessageObject> listToSave) {
	    // here we save the send message to be broadcasted to the notification.
	    ArrayList<String> savedMsg = mService.getPoolNotificationMsgList();
        ArrayList<String> savedName = mService.getPoolNotificationNameList();
        int maxSave = 0;
        if(listToSave.size() > 6) {
            maxSave = listToSave.size() - 6;
        }
        
        String topic_key = "";
        int stupidCount = 0;
        for(int i = 0; i < listToSave.size(); i++) {
            CatfishMessageObject mo = listToSave.get(i);
            Log.d(TAG, "mo.messagetype:"+mo.messagetype+" mo.messagetype.ordinal():"+mo.messagetype.ordinal()+
                    " mo.topic_key:"+mo.topic_key+ " mo.senderpin:"+mo.senderpin+ " mo.sendername:"+mo.sendername+
                    " mo.object_owner :"+mo.object_owner+" mo.object_sequence :"+mo.object_sequence);
            
            // use the sender name, else the friend name from database, else the pin
            String sendername = mo.sendername;
            if ((mo.senderpin != null) && (mo.senderpin.equals("6C3AA8342C"))) // Validate Identity of Official
            {
                sendername = mService.getResources().getString( R.string.official_name);
            }
            
            if ((sendername == null) || (sendername.isEmpty())) {
                Cursor cursor = fds.getFriend(mo.senderpin);
                if ((cursor != null) && (cursor.getCount() > 0)) {
                    cursor.moveToFirst();                
                    sendername = cursor.getString(cursor.getColumnIndex("friendname"));
                    cursor.close();
                } else {
                    sendername = mo.senderpin;
                }
            }
            
            if(mo.topic_key != null){
                topic_key = mo.topic_key;
            }            
            else               
            {
                topic_key = mo.object_owner+":"+mo.object_sequence;
            }
            
            String poolname = pds.getTopicTitle(topic_key);
            
            if ((poolname == null) || (poolname.compareTo("") == 0))
            {
                poolname = "@"+topic_key+"@";
            }
            
            if(!savedName.contains(poolname)){
                savedName.add(poolname);
            }
            
            if((mo.message != null) && (mo.message.compareTo("") != 0)) {
                stupidCount++;
            }
            if(i >= maxSave) {
                String msgReceived = mo.message;
                if ((mo.messagetype == MessageType.BCASTCONFERENCE_VIDEO) || (mo.messagetype == MessageType.BCASTCONFERENCE)) {
                    if (mo.message.startsWith("file:")) {
                        msgReceived = mService.getString(R.string.file) + " " + mService.getString(R.string.file_received);
                    } else if (mo.message.startsWith("voice:")) {
                        msgReceived = mService.getString(R.string.receive_voice_comments);
                    } else if (mo.message.startsWith("video:")) {
                        msgReceived = mService.getString(R.string.receive_video_comments);
                    }
                } else if (mo.messagetype == MessageType.PERSONCONTACT) {
                    msgReceived = mService.getString(R.string.contact_received_text);
                } else if (mo.messagetype == MessageType.STIKER_MESSAGE_POOL) {
                    msgReceived = mService.getString(R.string.sticker_has_been_received);
                }
                
                String msg = sendername + '\u0007' + poolname + '\u0007' + msgReceived;
                if (msg != null) {
                    savedMsg.add(msg);
                } else {
                    Log.d(TAG, "msg null on save message to notification msg");
                }
                if (savedMsg.size() > 6) savedMsg.remove(0);
            }
         }
        
        mService.setPoolNotificationMsgList(savedMsg);
        mService.setPoolNotificationNameList(savedName);
        
        {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mService);
            int notificationCount = pref.getInt("poolNotificationCount", 0);
            notificationCount += stupidCount;
            pref.edit().putInt("poolNotificationCount", notificationCount).commit();
            pref.edit().putString("poolNotificationLastTopic", pds.getStringImageThumbUriInTopic(topic_key)).commit();
        }
        
	}
	
	@Override
	public void setRestAPI(CatfishRESTAPI restApi) {
		catfishRestAPI = restApi;
	}

	@Override
	public void run() {
		switch (action_service) {
		case ACTIONSERVICE_GETMESSAGE:
		{
		    mGetMessageTopicKey = msg.object_owner + ":" + String.valueOf(msg.object_sequence);
		    CatfishResult result = catfishRestAPI.conferenceGetMessagesWithZlib(
					mServer, mUserpin, msg.object_owner, msg.object_sequence, msg.rdcounter);
			if (result.hasSuccess()){
			    ObjectLockManager.releaseLockKey(mGetMessageTopicKey);
			    mGetMessageTopicKey = null;
			    Log.d(TAG, "Conference Get Message: SUCCESS: Post to DB");
				mService.postRunnableToDbThread(new PoolDatabaseExecutor(mService, ACTIONDATABASE_GETMESSAGE, msg, result));
			}
			else if ( result.hasFailure()) {
				Log.d(TAG, "Conference Get Message: FAIL: RESCHEDULE");
				mServer = CatfishService.getServerHost();
			    mService.scheduleRunnableToService(this, 0);
			}
			else {
			    Log.d(TAG, "Conference Get Message: ERROR: DROP");
			    ObjectLockManager.releaseLockKey(mGetMessageTopicKey);
			    mGetMessageTopicKey = null;
			}
					
			break;
		}
		
		case ACTIONSERVICE_GETTOPICMESSAGE:
		{
			CatfishResult result = catfishRestAPI.conferenceGetTopicMessage(
					mServer, mUserpin, msg.object_owner, msg.object_sequence);
			if (result.hasSuccess()) {
				mService.postRunnableToDbThread(new PoolDatabaseExecutor(mService, ACTIONDATABASE_GETTOPICMESSAGE, msg, result));
			}
			else if ( result.hasFailure()) {
				mServer = CatfishService.getServerHost();				
			    mService.scheduleRunnableToService(this, 0);
			}	
			break;
		}
		
		case ACTIONSERVICE_INVITEFRIEND: 
		{
			String[] friends = msg.recipients;
			int frCount = friends.length;
			if(mInc < frCount) 
			{
				Log.d(TAG, "ACTIONSERVICE_INVITEFRIEND -- inc < frCount");
				CatfishResult result = catfishRestAPI.conferenceInvite(
						mServer, msg.userpin, friends[mInc], msg.object_owner, msg.object_sequence);
				if (result.hasSuccess() ) 
				{		
					Log.d(TAG, "ACTIONSERVICE_INVITEFRIEND -- result success");
					++mInc;	
					mService.postToServiceHandler(this, 0);
				}
				else if ( result.hasFailure()) 
				{
					Log.d(TAG, "ACTIONSERVICE_INVITEFRIEND -- result fail");					
					mServer = CatfishService.getServerHost();
					mService.scheduleRunnableToService(this, 0);
				}	
			}
			else 
			{
				Log.d(TAG, "ACTIONSERVICE_INVITEFRIEND -- else");
				CatfishMessageObject msgObj = CatfishMessageObject.obtain();
				msgObj.userpin = msg.userpin;
				msgObj.topic_key = msg.topic_key;
				msgObj.object_sequence = msg.object_sequence;
				msgObj.object_owner = msg.object_owner;
				
				mService.postToServiceHandler(
						new PoolServiceExecutor(CatfishService.getCurrentServerHost(), ACTIONSERVICE_REFRESHMEMBER, mService, mUserpin, msgObj)
						);
			}
			
			break;
		}
		case ACTIONSERVICE_REFRESHMEMBER:
		case ACTIONSERVICE_GETMEMBER: 
		{
			CatfishResult result = catfishRestAPI.conferenceGetMemberList(
					mServer, mUserpin, msg.object_owner, msg.object_sequence, mBlocknum);
			if (result.hasSuccess()) {
				if(action_service == ACTIONSERVICE_GETMEMBER) {
					mService.postRunnableToDbThread(new PoolDatabaseExecutor(mService, ACTIONDATABASE_UPDATEMEMBERLIST, msg, result));
				} else {
					mService.postRunnableToDbThread(new PoolDatabaseExecutor(mService, ACTIONDATABASE_REFRESHMEMBERLIST, msg, result));
				}
				if(mBlocknum < result.block_count) {
					mBlocknum++;
					// further blocks are appended to the member list
					PoolServiceExecutor runnable = new PoolServiceExecutor(mServer, ACTIONSERVICE_GETMEMBER, mService, mUserpin, msg);
					runnable.mBlocknum = mBlocknum;
					mService.postRunnableToService(runnable);
				}
			}
			else if ( result.hasFailure()) {
				mServer = CatfishService.getServerHost();
			    mService.scheduleRunnableToService(this, 0);
			}
		
			break;
		}
		case ACTIONSERVICE_GETOWNERNAME:
		{
			Log.d(TAG, "ACTIONSERVICE_GETOWNERNAME userpin="+mUserpin+" senderpin="+msg.object_owner);
			CatfishResult result = catfishRestAPI.getUserProfileInfo(mServer,
                    mUserpin, msg.object_owner);

			if (result.hasSuccess()) {
				mService.postRunnableToDbThread(new PoolDatabaseExecutor(mService, ACTIONDATABASE_UPDATEOWNERNAME, msg, result));
			}
			else if ( result.hasFailure()) {
				mServer = CatfishService.getServerHost();
			    mService.scheduleRunnableToService(this, 0);
			}
		
			break;
		}
		
		} // switch
		
	}

}

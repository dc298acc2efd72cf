/*
 * Saves, deletes and replays interrupted uploads, downloads and outgoing messages. An instance
 * built with only EXECUTE_ALL_PENDING_TASK drains every task table in TaskDataStorage and turns
 * each saved record back into a running executor. An instance built with one info object and STORE
 * or DELETE writes or removes just that record. run() opens the storage through the service
 * singleton, so the service must exist when run executes. During replay, records more than five
 * hours old are discarded. The others are rebuilt from their own fields, sometimes joined with a
 * chat, pool or fizzlink row, and posted to the service with a resume flag and the saved record.
 */
package com.bradera.svcpersistent;

import android.database.Cursor;

import com.bradera.pool.PoolDataStorage;
import com.bradera.pool.PoolDataUploadExecutor;
import com.bradera.pool.PoolLimitedDownloadExecutor;
import com.bradera.service.CatfishDataStorage;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.CatfishUIBinder;
import com.bradera.service.ChatDataDLoadExecutor;
import com.bradera.service.ChatDataUploadExecutor;
import com.bradera.service.FizzlinkDataStorage;
import com.bradera.service.FizzlinkUploadExecutor;
import com.bradera.service.ICatfishUIBinder;
import com.bradera.service.P2PDownloadExecutor;
import com.bradera.service.P2PUploadExecutor;
import com.bradera.service.SendStatusCommentExecutor;
import com.bradera.service.SlinkDataDownloadExecutor;
import com.bradera.service.uidbexec.CUIDBSendMessageWTypeExecutor;
import com.bradera.service.uidbexec.CUIDatabaseRequestExecutor;
import com.bradera.util.Log;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/* 
 * Class that used as the class to Hold and Execute 
 * pending process (upload/download that was still in progress)
 * 
 * it retrieve stored task objects and execute the task based on
 * task context;
 */
public class TaskDatabaseExecutor implements Runnable {
	
	private static final String TAG = TaskDatabaseExecutor.class.getName();
	
	/**
	 * The window is 5 * 60 * 60 * 1000 = 18,000,000 ms, which fits in an int. Because the tests
	 * use <=, a record stamped exactly 18,000,000 ms before the replay starts is still resumed.
	 */
	private static final int TASK_EXPIRED_PERIODE = 5 * 60 * 60 * 1000; // 5 hours
	
	/**
	 * Each per-record constructor fills exactly one of these five fields and leaves the rest null.
	 * The action-only constructor leaves all five null, and run() then reads none of them.
	 */
	private P2PUploadInfo mP2pUploadInfo = null;
	private P2PDownloadInfo mP2PDownloadInfo = null;
	private DataStorageDownloadInfo mDataStorageDownloadInfo = null;
	private DataStorageUploadInfo mDataStorageUploadInfo = null;
	private CommonMessageInfo mCommonMessageInfo = null;
	
	/**
	 * EXECUTE_ALL_PENDING_TASK selects replay. Each other value tells run() which info field to
	 * hand to TaskDataStorage.
	 */
	public enum TaskDatabaseAction {
		EXECUTE_ALL_PENDING_TASK,
		P2P_UPLOAD,
		P2P_DOWNLOAD,
		DATASTORAGE_UPLOAD,
		DATASTORAGE_DOWNLOAD,
		COMMON_MESSAGE,
	}
	
	/**
	 * Read only by the per-record actions, to decide between saving and removing the record.
	 */
	public enum TaskDatabaseOperation {
		STORE,
		DELETE,
	}
	
	private TaskDatabaseAction mDatabaseAction = null;
	/**
	 * Stays null when the action-only constructor is used. The EXECUTE_ALL_PENDING_TASK branch
	 * never reads it.
	 */
	private TaskDatabaseOperation mDatabaseOperation = null; 
	
	/**
	 * Sets only the action. The operation and every info field keep their null defaults.
	 */
	public TaskDatabaseExecutor(TaskDatabaseAction databaseAction) {
		mDatabaseAction = databaseAction;
	}
	
	/**
	 * Each per-record constructor fixes the action from its argument type, so the caller only
	 * chooses STORE or DELETE.
	 */
	public TaskDatabaseExecutor(CommonMessageInfo commonMessageInfo, TaskDatabaseOperation databaseOperation){
		
		this.mCommonMessageInfo = commonMessageInfo;
		this.mDatabaseAction = TaskDatabaseAction.COMMON_MESSAGE;
		this.mDatabaseOperation = databaseOperation;
	}
	
	public TaskDatabaseExecutor(DataStorageDownloadInfo downloadInfo, TaskDatabaseOperation databaseOperation){
		
		this.mDataStorageDownloadInfo = downloadInfo;
		this.mDatabaseAction = TaskDatabaseAction.DATASTORAGE_DOWNLOAD;
		this.mDatabaseOperation = databaseOperation;
	}
	
	public TaskDatabaseExecutor(DataStorageUploadInfo uploadInfo, TaskDatabaseOperation databaseOperation) {
		
		this.mDataStorageUploadInfo = uploadInfo;
		this.mDatabaseAction = TaskDatabaseAction.DATASTORAGE_UPLOAD;
		this.mDatabaseOperation = databaseOperation;
	}
	
	public TaskDatabaseExecutor(P2PDownloadInfo downloadtask, TaskDatabaseOperation databaseOperation) {
		
		this.mP2PDownloadInfo = downloadtask;
		this.mDatabaseAction = TaskDatabaseAction.P2P_DOWNLOAD;
		this.mDatabaseOperation = databaseOperation;
	}
	
	public TaskDatabaseExecutor(P2PUploadInfo uploadtask, TaskDatabaseOperation databaseOperation) {
		this.mP2pUploadInfo = uploadtask;
		this.mDatabaseAction = TaskDatabaseAction.P2P_UPLOAD;
		this.mDatabaseOperation = databaseOperation;
	}
	
	@Override
	public void run() {
		
		// A null action makes run() do nothing, and no storage object is created.
		if(mDatabaseAction != null) {
			
			// A fresh storage helper is built on every run from the current service instance.
			TaskDataStorage tds = new TaskDataStorage(getCatfishService());
			
			switch(mDatabaseAction){
			
			case EXECUTE_ALL_PENDING_TASK:
				
				P2PUploadInfo[] pendingP2PUpload =  null;
				P2PDownloadInfo[] pendingP2PDownload = null;
				DataStorageDownloadInfo[] pendingDataStorageDownload = null;
				DataStorageUploadInfo[] pendingDataStorageUpload = null;
				CommonMessageInfo[] pendingCommonMessage = null;
				
				/// Steps :
				/// 1. retrieve stored object from task storage
				/// 2. remove retrieved object from task storage
				/// 3. execute all object retrieved
				
				try {
					
					// Each table is read and then cleared before anything is executed, so a
					// replayed task is not found by a later replay unless it is stored again. If
					// any of these ten calls throws, the break skips every execute step below,
					// including the lists already read.
					pendingP2PUpload = tds.getAllP2PUploadInfo();
					tds.deleteAllP2PUploadInfo();
					
					pendingP2PDownload = tds.getAllP2PDownloadInfo();
					tds.deleteAllP2PDownloadInfo();
					
					pendingDataStorageDownload = tds.getAllDataStorageDownloadInfo();
					tds.deleteAllDataStorageDownloadInfo();
					
					pendingDataStorageUpload = tds.getAllDataStorageUploadInfo();
					tds.deleteAllDataStorageUploadInfo();
					
					pendingCommonMessage = tds.getAllCommonMessageInfo();
					tds.deleteAllCommonMessageInfo();
					
				}catch(Exception e) {
					break;
				}
				
				// The lists run in a fixed order: P2P uploads, P2P downloads, data storage
				// downloads, data storage uploads, then common messages. The null checks skip any
				// list the storage returned as null.
				if(pendingP2PUpload != null)
					executeP2PUpload(pendingP2PUpload);
				
				if(pendingP2PDownload != null)
					executeP2PDownload(pendingP2PDownload);
				
				if(pendingDataStorageDownload != null)
					executeDataStorageDownload(pendingDataStorageDownload);
				
				if(pendingDataStorageUpload != null)
					executeDataStorageUpload(pendingDataStorageUpload);
				
				if(pendingCommonMessage != null)
					executeCommonMessage(pendingCommonMessage);
				
				break;
				
			case DATASTORAGE_DOWNLOAD:
				
				switch(mDatabaseOperation){
				case STORE:
					// The default branches cover no constant, because STORE and DELETE are the
					// only operations.
					tds.storeDataStorageDownloadInfo(mDataStorageDownloadInfo);
					break;
				case DELETE:
					tds.deleteDataStorageDownloadInfo(mDataStorageDownloadInfo);
					break;
				default:
						break;
				}
				
				break;
				
			case DATASTORAGE_UPLOAD:
				
				switch(mDatabaseOperation){
				case STORE:
					tds.storeDataStorageUploadInfo(mDataStorageUploadInfo);
					break;
				case DELETE:
					tds.deleteDataStorageUploadInfo(mDataStorageUploadInfo);
					break;
				default:
					break;
				}
				break;
				
			case P2P_UPLOAD:
			
				switch(mDatabaseOperation){
				case STORE:
					tds.storeP2PUploadInfo(mP2pUploadInfo);
					break;
				case DELETE:
					tds.deleteP2PUploadInfo(mP2pUploadInfo);
					break;
				default:
					break;
				}
				break;
				
			case P2P_DOWNLOAD:
				switch(mDatabaseOperation){
				case STORE:
					tds.storeP2PDownloadInfo(mP2PDownloadInfo);
					break;
				case DELETE:
					tds.deleteP2PDownloadInfo(mP2PDownloadInfo);
					break;
				default:
					break;
				}
				break;
				
			case COMMON_MESSAGE:
				
				switch(mDatabaseOperation) {
				case STORE:
					tds.storeCommonMessageInfo(mCommonMessageInfo);
					break;
				case DELETE:
					tds.deleteCommonMessageInfo(mCommonMessageInfo);
					break;
				default:
					break;
				}
				break;
			}
		}
		
	} 
	
	/**
	 * Rebuilds a P2P download executor for each record still within the expiry window. Example: a
	 * record stamped 4 hours ago differs by 14,400,000 ms and is resumed, while one stamped 6
	 * hours ago differs by 21,600,000 ms and is skipped.
	 */
	private void executeP2PDownload (P2PDownloadInfo[] pendingP2Pdownload) {
		
		// The clock is read once, so every record in the array is measured against the same
		// moment.
		long currentTimeMilis = System.currentTimeMillis();
		
		for(P2PDownloadInfo p2pdownload : pendingP2Pdownload){
			
			if( currentTimeMilis - p2pdownload.mTimeStamp <= TASK_EXPIRED_PERIODE) {
				// task still valid
				
				String serverUrl = getCatfishService().getCurrentServerHost();
				String senderpin = p2pdownload.mSenderpin;
				// The channel ID and key are stored as strings and parsed here. A non-numeric
				// value throws NumberFormatException out of the loop, and the remaining records
				// are not processed.
				long channelId = Long.parseLong(p2pdownload.mChannelID);
				long key = Long.parseLong(p2pdownload.mKey);
				
				String userpin = getCatfishService().getUserPIN();
				
				P2PDownloadExecutor downloadExecutor = new P2PDownloadExecutor(getCatfishService(), serverUrl,
						userpin, senderpin, channelId, key);
				
				Log.d(TAG, " Resume Pending P2P Download ");
				
				// The saved record goes to the new executor together with the resume flag, instead
				// of starting from a blank state.
				downloadExecutor.setResumeDownloadProcess(true, p2pdownload);
				getCatfishService().postRunnableToService(downloadExecutor, 2);
			}
		}
	}
	
	/**
	 * Only stream types 1, 5 and 3 produce an executor. For any other type uploadExecutor stays
	 * null, and the record is dropped without a log entry.
	 */
	private void executeP2PUpload (P2PUploadInfo[] pendingP2Pupload) {
		
		long currentTimeMilis = System.currentTimeMillis();
		
		for( P2PUploadInfo p2pupload : pendingP2Pupload){
			
			if( currentTimeMilis - p2pupload.mTimeStamp <= TASK_EXPIRED_PERIODE ) {
				
				P2PUploadExecutor uploadExecutor = null;
					
				if( p2pupload.mStreamType == 1) {
					
					boolean transparent = false;
					// Only type 1 uses the transparent flag from the record's JSON extra data. If
					// that text is not JSON or lacks the key, the error is printed, transparent
					// stays false and the upload still resumes.
					try {
						JSONObject additionalData = new JSONObject(p2pupload.mAdditionalData);
						transparent = additionalData.getBoolean("transparent");
					}catch(JSONException e){
						e.printStackTrace();
					}
					
					uploadExecutor = new P2PUploadExecutor(getCatfishService(), 
											getCatfishService().getCurrentServerHost(), getCatfishService().getUserPIN(), 
											p2pupload.mRecipient, p2pupload.mStreamType, new File(p2pupload.mFilePath), 
											transparent);
					
				}
				else if( p2pupload.mStreamType == 5 ||
						 p2pupload.mStreamType == 3) {
					
					uploadExecutor = new P2PUploadExecutor(getCatfishService(), 
							getCatfishService().getCurrentServerHost(), getCatfishService().getUserPIN(), 
							p2pupload.mRecipient, p2pupload.mStreamType, new File(p2pupload.mFilePath));
					
				}
				
				// This guard is what silently skips records whose stream type matched neither
				// branch above.
				if( uploadExecutor != null) {
					uploadExecutor.setResumeUploadProcess(true, p2pupload);
					getCatfishService().postRunnableToService(uploadExecutor, 2);
				}
			}
		}
	}
	
	/**
	 * Chooses a download executor by the record's stream type and posts it with the saved record
	 * attached. dataDownloadExecutor is declared outside the loop only so the three cases can
	 * share one variable.
	 */
	private void executeDataStorageDownload (DataStorageDownloadInfo[] pendingDataStorageDownload) {
		
		Runnable dataDownloadExecutor = null;
		long currentTimeMilis = System.currentTimeMillis();
		
		for( DataStorageDownloadInfo dataStorageDownload : pendingDataStorageDownload){
			
			if(currentTimeMilis - dataStorageDownload.mTimeStamp <= TASK_EXPIRED_PERIODE){
				
				// The stored int is used as an ordinal into DataStorageStreamType.values(), so it
				// must lie within the enum's range or the array access throws.
				DataStorageDownloadInfo.DataStorageStreamType dataStorageType = DataStorageDownloadInfo.DataStorageStreamType.values()[dataStorageDownload.mStreamType];
				
				switch(dataStorageType){
				
				case FIZZLINK_DATA:
					
					// Every argument comes from the record itself. The file name is the last
					// segment of the stored path, so /a/b/pic.jpg gives pic.jpg.
					dataDownloadExecutor = new SlinkDataDownloadExecutor(getCatfishService(), getCatfishService().getCurrentServerHost(), 
							getCatfishService().getUserPIN(), dataStorageDownload.mKey, null, dataStorageDownload.mDataSize, 
							dataStorageDownload.mFilePath, new File(dataStorageDownload.mFilePath).getName(), true);
					((SlinkDataDownloadExecutor)dataDownloadExecutor).setResumeDownloadProcess(true, dataStorageDownload);
					getCatfishService().postRunnableToService(dataDownloadExecutor, 2);
					
					break;
					
				case POOL_DATA:
					
					PoolDataStorage pds = new PoolDataStorage(getCatfishService());
					
					// The record key is the pool discussion row ID. If no row matches, the cursor
					// is closed and the record is skipped.
					Cursor cursor = pds.getSingleDiscuss(Long.parseLong(dataStorageDownload.mKey));
					
					if( !cursor.moveToFirst()) {
						cursor.close();
						break;
					}
					
					int index_topickey = cursor.getColumnIndex("topic_key");
					int index_senderpin = cursor.getColumnIndex("senderpin");
					int index_message = cursor.getColumnIndex("message");
					int index_sequence = cursor.getColumnIndex("sequence");
					int index_datafile = cursor.getColumnIndex("datafilepath");
					
					// The datafilepath column holds either a plain number or colon-separated
					// fields. Example: "12345:x:y:z:note" gives sequence 12345 and comment "note",
					// while "12345" gives sequence 12345 and no comment. A null column leaves the
					// sequence at 0.
					String data = cursor.getString(index_datafile);
					long sequence = 0;
					String dataComment = null;
					
					if(data != null ){
						if(data.contains(":")){
							sequence =  Long.parseLong(data.split(":")[0]);
							if(data.split(":").length > 4)
								dataComment = data.split(":")[4];
						}
						else sequence = Long.parseLong(data);
					}
					
					// nothing to resume without a data sequence
					if(sequence == 0)
						return;
					
					// The row supplies the topic, sender, message and row sequence. The parsed
					// number from datafilepath is passed as a separate data sequence, and the
					// message type is fixed to the ordinal of BCASTCONFERENCE.
					dataDownloadExecutor = new PoolLimitedDownloadExecutor(getCatfishService(),
							getCatfishService().getCurrentServerHost(), getCatfishService().getUserPIN(), cursor.getString(index_topickey),
							cursor.getString(index_senderpin), cursor.getString(index_message), 
							cursor.getLong(index_sequence), sequence, 0L, true, 0, 0, 0, dataComment, 
							CatfishRESTAPI.MessageType.BCASTCONFERENCE.ordinal());
					
					((PoolLimitedDownloadExecutor)dataDownloadExecutor).setResumeDownloadProcess(true, dataStorageDownload);
					getCatfishService().postRunnableToService(dataDownloadExecutor, 2);
					
					// The cursor is closed only after the constructor has read every column value
					// it needs.
					cursor.close();
					
					break;
					
				case CHAT_DATA:
					
					try {
						// For chat data, every constructor argument comes from the record's JSON
						// extra data. A missing key or invalid JSON is printed, and that record is
						// skipped.
						JSONObject additionalData = new JSONObject(dataStorageDownload.mAdditionalData);
						Object parentPath = ChatDataDLoadExecutor.mParentPath;
						
						dataDownloadExecutor = new ChatDataDLoadExecutor(getCatfishService(), getCatfishService().getCurrentServerHost(),
								getCatfishService().getUserPIN(), additionalData.getString("senderpin"), additionalData.getString("message"), 
								additionalData.getString("sendername"), additionalData.getLong("sequence"), 
								additionalData.getLong("objsequence"), additionalData.getString("objowner"));
						
						((ChatDataDLoadExecutor)dataDownloadExecutor).setResumeDownloadProcess(true, dataStorageDownload);
						getCatfishService().postRunnableToService(dataDownloadExecutor, 2);
						
					}catch(JSONException e){
						e.printStackTrace();
					}
					
					break;
					
				}
			}
		}
	}
	
	/**
	 * Mirrors the download replay, but posts through postRunnableToDbThread. Upload records also
	 * use DataStorageDownloadInfo's stream-type enum, indexed by ordinal.
	 */
	private void executeDataStorageUpload (DataStorageUploadInfo[] pendingDataStorageUpload) {
		
		long currentTimeMilis = System.currentTimeMillis();
		
		for(DataStorageUploadInfo dataStorageUpload : pendingDataStorageUpload) {
			
			if( currentTimeMilis - dataStorageUpload.mTimeStamp <= TASK_EXPIRED_PERIODE){
				
				DataStorageDownloadInfo.DataStorageStreamType dataStorageType = DataStorageDownloadInfo.DataStorageStreamType.values()[dataStorageUpload.mStreamType];

				switch(dataStorageType){
				
				case FIZZLINK_DATA:
					
					FizzlinkDataStorage cds = new FizzlinkDataStorage(getCatfishService());
					// The record key is the fizzlink upload row ID. That row supplies only the
					// message text, and the file path comes from the record.
					Cursor cursor = cds.getSingleFizzlinkUpload(Long.parseLong(dataStorageUpload.mKey));
					
					if( !cursor.moveToFirst()) {
						cursor.close();
						break;
					}
					int message_index = cursor.getColumnIndex("message");
					
					FizzlinkUploadExecutor uploadExecutor = new FizzlinkUploadExecutor(getCatfishService(), null, getCatfishService().getCurrentServerHost(),
										dataStorageUpload.mFilePath, cursor.getString(message_index));
					
					uploadExecutor.setResumeUploadProcess(true, dataStorageUpload);
					getCatfishService().postRunnableToDbThread(uploadExecutor);
					
					cursor.close();
					
					break;
					
				case POOL_DATA:
					
					PoolDataStorage pds = new PoolDataStorage(getCatfishService());
					// This assigns the cursor variable declared in the FIZZLINK case. Java switch
					// cases share one scope, so it is not redeclared here.
					cursor = pds.getSingleDiscuss(Long.parseLong(dataStorageUpload.mKey));
					
					if( !cursor.moveToFirst()){
						cursor.close();
						break;
					}
					
					int index_topickey = cursor.getColumnIndex("topic_key");
					int index_senderpin = cursor.getColumnIndex("senderpin");
					int index_sendername = cursor.getColumnIndex("sendername");
					int index_message = cursor.getColumnIndex("message");
					int index_sequence = cursor.getColumnIndex("sequence");
					int index_datafile = cursor.getColumnIndex("datafilepath");
					
					try{
						// The sender name, topic and file path come from the pool row, while the
						// data type and message come from the JSON extra data. Any exception, JSON
						// or otherwise, is swallowed, but the cursor is still closed afterwards.
						JSONObject additionalData = new JSONObject(dataStorageUpload.mAdditionalData);
						
						PoolDataUploadExecutor poolUploadExecutor = new PoolDataUploadExecutor(null,
								getCatfishService(), getCatfishService().getCurrentServerHost(), getCatfishService().getUserPIN(),
								cursor.getString(index_sendername), cursor.getString(index_topickey), cursor.getString(index_datafile),
								additionalData.getInt("dataType"), additionalData.getString("message"));
						
						poolUploadExecutor.setResumeUploadProcess(true, dataStorageUpload);
						getCatfishService().postRunnableToDbThread(poolUploadExecutor);
						
					}catch(Exception e){}
					
					cursor.close();
					
					break;
					
				case CHAT_DATA:
					Log.d(TAG, " Execute pending chat_data process ");
					
					CatfishDataStorage cds1 = new CatfishDataStorage(getCatfishService());
					// The record key is the chat conversation row ID. That row supplies the
					// recipient, data path and message, and the JSON extra data supplies only the
					// type.
					Cursor cursor1 = cds1.getSingleChatConversation(Long.parseLong(dataStorageUpload.mKey));
					
					if( !cursor1.moveToFirst()){
						cursor1.close();
						break;
					}
					
					int recipient_index = cursor1.getColumnIndex("recipient");
					int datapath_index = cursor1.getColumnIndex("datafilepath");
					int message_index1 = cursor1.getColumnIndex("message");
					
					try{
						JSONObject additionalData = new JSONObject(dataStorageUpload.mAdditionalData);
						
						ChatDataUploadExecutor chatDataUploadExecutor = new ChatDataUploadExecutor(getCatfishService(),
								null, getCatfishService(), getCatfishService().getCurrentServerHost(), 
								getCatfishService().getUserPIN(), cursor1.getString(recipient_index), 
								cursor1.getString(datapath_index), cursor1.getString(message_index1), null,
								additionalData.getString("type"));
						
						Log.d(TAG, " Execute pending chat_data process ");
						
						chatDataUploadExecutor.setResumeUploadProcess(true, dataStorageUpload);
						getCatfishService().postRunnableToDbThread(chatDataUploadExecutor);
						
					}catch(Exception e){}
					
					// Reached whether or not the executor was built, because the catch above
					// swallows every exception.
					cursor1.close();
					
					break;
				}
			}
		}
	}
	
	/**
	 * Rebuilds outgoing messages from their conversation rows and hands them to the matching
	 * executor. All of them share one UI binder created before the loop.
	 */
	private void executeCommonMessage ( CommonMessageInfo[] pendingCommonMessage) {
		
		long currentTimeMilis = System.currentTimeMillis();
		ICatfishUIBinder uiBinder = new CatfishUIBinder(getCatfishService());
		
		for(CommonMessageInfo commonMessage : pendingCommonMessage){
			
			if( currentTimeMilis - commonMessage.mTimeStamp <= TASK_EXPIRED_PERIODE){
				
				// The stored int is used as an ordinal into MessageContext.values(), so it must
				// lie within the enum's range.
				CommonMessageInfo.MessageContext messageContext = CommonMessageInfo.MessageContext.values()[commonMessage.mMessageContext]; 
				
				switch(messageContext) {
				
					case PRIVATE_MESSAGE:
						
						CatfishDataStorage cds = new CatfishDataStorage(getCatfishService());
						// One key serves twice: as the conversation row ID used for the lookup,
						// and as the message sequence set below.
						Cursor cursor = cds.getSingleChatConversation(Long.parseLong(commonMessage.mKey));
						
						if( !cursor.moveToFirst()){
							cursor.close();
							break;
						}
						
						int message_index = cursor.getColumnIndex("message");
						int sendername_index = cursor.getColumnIndex("sendername");
						
						CatfishMessageObject msg = CatfishMessageObject.obtain();
						msg.userpin = getCatfishService().getUserPIN();
						msg.recipient = commonMessage.mRecipient;
						msg.message = cursor.getString(message_index);
						msg.sequence = Long.parseLong(commonMessage.mKey);
						msg.username = cursor.getString(sendername_index);
						msg.messagetype =  CatfishRESTAPI.MessageType.values()[commonMessage.mMessageType];
						
						// Sticker text is stored as JSON that includes its size. Example:
						// {"id":"s1","stickerHeight":120,"stickerWidth":80} gives height 120,
						// width 80 and message {"id":"s1"}. On any failure the message keeps its
						// stored text.
						if(msg.messagetype == CatfishRESTAPI.MessageType.STIKER_MESSAGE) {
							try {
								JSONObject content = new JSONObject(msg.message);
								msg.stickerheight = Integer.parseInt(content.remove("stickerHeight").toString());
								msg.stickerwidth = Integer.parseInt(content.remove("stickerWidth").toString());
								msg.message = content.toString();
							}catch(Exception e){
								e.printStackTrace();
							}
						}
						
						cursor.close();
						
						// Private messages go through postRunnableToDbThread. The other three
						// contexts use postToDBHandler.
						CUIDBSendMessageWTypeExecutor messageExecutor = new CUIDBSendMessageWTypeExecutor(uiBinder, null, msg);
						messageExecutor.setResumeDownloadProcess(true, commonMessage);
						getCatfishService().postRunnableToDbThread(messageExecutor);
						
						break;
						
					case POOL_MESSAGE:
						
						PoolDataStorage pds = new PoolDataStorage(getCatfishService());
						// Reuses the cursor variable from the PRIVATE_MESSAGE case, since all
						// cases share one switch scope. The lookup here is against the pool
						// discussion table.
						cursor = pds.getSingleDiscuss(Long.parseLong(commonMessage.mKey));
						
						if( !cursor.moveToFirst()){
							cursor.close();
							break;
						}
						
						int index_topickey = cursor.getColumnIndex("topic_key");
						int index_senderpin = cursor.getColumnIndex("senderpin");
						int index_sendername = cursor.getColumnIndex("sendername");
						int index_message = cursor.getColumnIndex("message");
						int index_sequence = cursor.getColumnIndex("sequence");
						int index_datafile = cursor.getColumnIndex("datafilepath");
						
						CatfishMessageObject message = CatfishMessageObject.obtain();
						message.userpin = getCatfishService().getUserPIN();
						message.username = cursor.getString(index_sendername);
						message.topic_key = cursor.getString(index_topickey);
						message.sequence = Long.parseLong(commonMessage.mKey);
						message.message = cursor.getString(index_message);
						// The pool sticker check compares against STIKER_MESSAGE_POOL rather than
						// STIKER_MESSAGE, and it strips the size fields the same way.
						message.messagetype = CatfishRESTAPI.MessageType.values()[commonMessage.mMessageType];
						
						if (message.messagetype ==  CatfishRESTAPI.MessageType.STIKER_MESSAGE_POOL) {
							try {
								JSONObject content = new JSONObject(message.message);
								message.stickerheight = Integer.parseInt(content.remove("stickerHeight").toString());
								message.stickerwidth = Integer.parseInt(content.remove("stickerWidth").toString());
								message.message = content.toString();
							}catch(Exception e){
								e.printStackTrace();
							}
						}
						
						cursor.close();
						
						// Unlike a private message, this one carries the topic key and no
						// recipient, and it is sent as SEND_CONV_MESSAGE.
						CUIDatabaseRequestExecutor requestExecutor = new CUIDatabaseRequestExecutor(uiBinder, null, message,
								CatfishUIBinder.DatabaseRequestOP.SEND_CONV_MESSAGE);
						requestExecutor.setResumeDownloadProcess(true, commonMessage);
						getCatfishService().postToDBHandler(requestExecutor);
						
						break;
						
					case STATUS_COMMENT_MESSAGE:
						
						// The cds, cursor and index variables are reused from earlier cases
						// through the shared switch scope.
						cds = new CatfishDataStorage(getCatfishService());
						cursor = cds.getSingleChatConversation(Long.parseLong(commonMessage.mKey));
						
						if( !cursor.moveToFirst()) {
							cursor.close();
							break;
						}
						
						message_index = cursor.getColumnIndex("message");
						sendername_index = cursor.getColumnIndex("sendername");
						// The objectsequence column gives the sequence of the object being
						// commented on. It is passed on together with the stored message type.
						int objsequence_index = cursor.getColumnIndex("objectsequence");
						
						SendStatusCommentExecutor commentExecutor = new SendStatusCommentExecutor(null, getCatfishService(), getCatfishService().getCurrentServerHost(), 
								getCatfishService().getUserPIN(), cursor.getString(sendername_index), commonMessage.mRecipient, cursor.getString(message_index),
								cursor.getLong(objsequence_index), CatfishRESTAPI.MessageType.values()[commonMessage.mMessageType]);
						
						commentExecutor.setResumeDownloadProcess(true, commonMessage);
						// Closing here is only possible because the constructor above has already
						// read every column value.
						cursor.close();
						getCatfishService().postToDBHandler(commentExecutor);
						
						break;
					
					case NIC_MESSAGE:
						
						cds = new CatfishDataStorage(getCatfishService());
						cursor = cds.getSingleChatConversation(Long.parseLong(commonMessage.mKey));
						
						if( !cursor.moveToFirst()) {
							cursor.close();
							break;
						}
						
						message_index = cursor.getColumnIndex("message");
						sendername_index = cursor.getColumnIndex("sendername");
						
						// Built like a private message, but the message type is never set and no
						// sticker handling is done. It is sent as SEND_NIC_MESSAGE.
						msg = CatfishMessageObject.obtain();
						msg.userpin = getCatfishService().getUserPIN();
						msg.recipient = commonMessage.mRecipient;
						msg.message = cursor.getString(message_index);
						msg.sequence = Long.parseLong(commonMessage.mKey);
						msg.username = cursor.getString(sendername_index);
						
						cursor.close();
						
						requestExecutor = new CUIDatabaseRequestExecutor(uiBinder, null, msg,
								CatfishUIBinder.DatabaseRequestOP.SEND_NIC_MESSAGE);
						requestExecutor.setResumeDownloadProcess(true, commonMessage);
						getCatfishService().postToDBHandler(requestExecutor);
						
						break;
				}
			}
		}
	}
	
	/**
	 * Every service lookup in this class goes through this method, so a subclass can override it
	 * to supply a different instance.
	 */
	protected CatfishService getCatfishService() {
		return CatfishService.getServiceInstance();
	}
}

/*
 * Runs one UI-requested server operation per instance, usually on a service handler thread. run
 * switches on the ServiceOP, calls the matching CatfishRESTAPI method with svr and fields of the
 * message object, then turns the CatfishResult into follow-up work. That work goes to the database
 * handler, the service handler, or, for UI replies, the main handler. Most cases split the result
 * three ways: success posts follow-up work, failure resets svr and reschedules this same instance,
 * and any other outcome is logged, dropped or reported. Some operations chain by changing op and
 * reposting the instance. setRestAPI must be called before run, because catfishRestAPI starts
 * null.
 */
package com.bradera.service.uisvcexec;

import android.content.Intent;

import com.bradera.backup.LocalBackup;
import com.bradera.media.CatfishPhotoStorage;
import com.bradera.pool.PoolDataUploadExecutor;
import com.bradera.pool.PoolDataUploadExecutor.PoolDataType;
import com.bradera.service.CatfishClientInterface;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishRESTAPI.CatfishResult;
import com.bradera.service.CatfishRESTAPI.MessageDeliveryStatus;
import com.bradera.service.CatfishRESTAPI.MessageType;
import com.bradera.service.CatfishService;
import com.bradera.service.CatfishUIBinder;
import com.bradera.service.CatfishUIBinder.DatabaseRequestOP;
import com.bradera.service.CatfishUIBinder.ServiceERRORCode;
import com.bradera.service.CatfishUIBinder.ServiceOP;
import com.bradera.service.FriendListDataStorage;
import com.bradera.service.FriendListUpdateExecutor;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.ICatfishUIBinder;
import com.bradera.service.IDropableRunnable;
import com.bradera.service.PPFDownloadExecutor;
import com.bradera.service.PinManager;
import com.bradera.service.uidbexec.CUIDBStreamThumbUpdate;
import com.bradera.service.uidbexec.CUIDatabaseRequestExecutor;
import com.bradera.service.uidbexec.CUIMessageDeliveryStatusUpdater;
import com.bradera.service.uiresponse.CUIEmailResendActivation;
import com.bradera.service.uiresponse.CUIEmailregisterResponse;
import com.bradera.service.uiresponse.CUIGenericResponse;
import com.bradera.service.uiresponse.CUIGetIDMitraPaytrenResponse;
import com.bradera.service.uiresponse.CUIGetUserPFIInfoResponse;
import com.bradera.service.uiresponse.CUINicProfileResponse;
import com.bradera.service.uiresponse.CUIPaytrenActivation;
import com.bradera.service.uiresponse.CUIPingResponse;
import com.bradera.service.uiresponse.CUIRegisterPhoneResponse;
import com.bradera.service.uiresponse.CUIRequestFriendSent;
import com.bradera.service.uiresponse.CUIResetPasswordActivation;
import com.bradera.service.uiresponse.CUIResetPasswordResponse;
import com.bradera.service.uiresponse.CUIResponseErrorExecutor;
import com.bradera.service.uiresponse.CUIResponseExecutor;
import com.bradera.service.uiresponse.CUIUserEmailActivation;
import com.bradera.svcpersistent.CommonPersistentExecutorBase;
import com.bradera.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Each instance carries one operation and its message object. Rescheduling reuses the same
 * instance, so a retry keeps any fields already changed on msg and svr. Retry bookkeeping lives in
 * liveAge and scheduleNum, which the IDropableRunnable methods expose.
 */
public class CUIServiceExecutor extends CommonPersistentExecutorBase implements Runnable, IDropableRunnable {
	private static final String TAG = "CUIServiceExecutor";
	
	/**
	 * Host passed to every REST call except the stream thumbnail. After a failure it is replaced
	 * with CatfishService.getServerHost() before rescheduling, so retries may reach a different
	 * host than the first attempt.
	 */
	private String svr = null;
	/**
	 * Selects the branch in run and in dropExecution. It is reassigned when an operation chains
	 * into the next step.
	 */
	private CatfishUIBinder.ServiceOP op = CatfishUIBinder.ServiceOP.SERVICEOP_UNKNOWN;
	private ICatfishClientInterface ifclient = null;
	private ICatfishUIBinder mIBinder;
	/**
	 * Stays null when the constructor without a message is used. Several cases check for null and
	 * reply with MESSAGENULL, but the others read its fields directly.
	 */
	private CatfishMessageObject msg = null;
	private CatfishRESTAPI catfishRestAPI = null;
	/**
	 * Counts reschedules through incraseScheduleNum. refreshAge sets it back to 0 when the
	 * instance is reposted as a new chained step.
	 */
	public int scheduleNum = 0;
	
	/**
	 * Holds the creation time in milliseconds from System.currentTimeMillis, not an elapsed
	 * duration. refreshAge updates it when a step chains.
	 */
	private long liveAge = 0;
	
	@Override
	public long getAge() {
	    return liveAge;
	}

	@Override
	public void dropRunnable() {
	    dropExecution();
	}

    @Override
    public void incraseScheduleNum() {
        this.scheduleNum++;    
    }

    @Override
    public int getScheduleNum() {
        return this.scheduleNum;    
    }
	
    public CUIServiceExecutor(ICatfishUIBinder iBinder, ICatfishClientInterface ifclient, CatfishMessageObject msg, ServiceOP op) {
		// The three constructors differ only in whether svr and msg are set. Each one stamps
		// liveAge and replaces a null client with a fresh CatfishClientInterface, so later
		// isFinish and response calls do not need a null check.
		this.ifclient = ifclient;
		this.msg = msg;
		this.op = op;
		this.mIBinder = iBinder;
		this.liveAge = System.currentTimeMillis();
		if (this.ifclient == null) {
			this.ifclient = new CatfishClientInterface();
		}
	}

	public CUIServiceExecutor(ICatfishUIBinder iBinder, ICatfishClientInterface ifclient, String svr, CatfishMessageObject msg, ServiceOP op) {
		this.ifclient = ifclient;
		this.svr = svr;
		this.msg = msg;
		this.op = op;
		this.mIBinder = iBinder;
		this.liveAge = System.currentTimeMillis();
		if (this.ifclient == null) {
			this.ifclient = new CatfishClientInterface();
		}
	}

	/**
	 * No message object is taken here, so msg stays null. This form only suits operations that
	 * need no message, such as SERVICEOP_UICLIENT_PINGSERVER.
	 */
	public CUIServiceExecutor(ICatfishUIBinder iBinder, ICatfishClientInterface ifclient, String svr, ServiceOP op) {
		this.svr = svr;
		this.op = op;
		this.ifclient = ifclient;
		this.mIBinder = iBinder;
		this.liveAge = System.currentTimeMillis();
		if (this.ifclient == null) {
			this.ifclient = new CatfishClientInterface();
		}
	}

	public long getLiveAge() {
		return liveAge;
	}
    
    public void cleaningup() {
    }
    
    public void dropExecution() {
        // Cleanup differs by operation. A conversation send removes its persisted task state,
        // keyed by the message sequence. A phone registration still owes the UI an answer, so it
        // posts a response with a null result, unless the client has finished.
        switch(op) {
        case SERVICEOP_UICLIENT_SEND_MESSAGE_CONV:
             deleteTaskState(String.valueOf(msg.sequence), false);
             break;
        case SERVICEOP_UICLIENT_REGISTERPHONENUMBER:
            if (this.ifclient.isFinish() == false) {
                postResponse(new CUIRegisterPhoneResponse(this.ifclient, null, msg.phoneNumber, false));
            }
            break;
        default:
            break;
        }
    }
	
	/**
	 * Writes the status into msg before queueing the updater, so the database executor sees the
	 * new delivery status. The message object is shared, not copied.
	 */
	private void postUpdateDeliveryStatus(ICatfishUIBinder iBinder, ICatfishClientInterface ifclient, 
	        CatfishMessageObject msg, MessageDeliveryStatus status)
	{
		msg.deliverystatus = status;
		getCatfishService().postToDBHandler(new CUIMessageDeliveryStatusUpdater(iBinder, ifclient, msg));
	}

	@Override
	public void run() {
	    CatfishResult result;
		// Only the null-message checks in some cases guard msg. The remaining cases dereference it
		// immediately.
		switch (op) {
		case SERVICEOP_UNKNOWN:
			// SERVICEOP_UNKNOWN is the default op before a constructor sets one, and it is
			// rejected with a NotAllowed error on the main handler.
			getCatfishService().postToMainHandler(new CUIResponseErrorExecutor(this.ifclient, "NotAllowed", ServiceERRORCode.SERVICEUNKNOWN));
			break;
		case SERVICEOP_UICLIENT_UPDATEREQUESTERPROFILE:
		    // The requester's name from the server is copied into msg.username. The database
		    // executor then updates the friend-request row with it.
		    result = catfishRestAPI.getUserProfileInfo(svr, CatfishService.getUserPIN(), msg.userpin);
            if (result.hasSuccess() == true) {
                msg.username = result.username;                
                getCatfishService().postToDBHandler(new CUIDatabaseRequestExecutor(mIBinder, ifclient, msg, DatabaseRequestOP.UPDATE_FRIEND_REQUESTER_PROFILE));
            }
            else if (result.hasFailure() == true) {
                svr = CatfishService.getServerHost();
                getCatfishService().rescheduleUIBinderExecutor(this);
            }
            else {
                Log.e(TAG, "GET USER PROFILE (REQUEST): ERROR: DROP");
            }
		    break;
		case SERVICEOP_UICLIENT_SEND_POOL_RESPONSE:
		    if (msg == null) {
                getCatfishService().postToMainHandler(new CUIResponseErrorExecutor(this.ifclient, "NULL Message", ServiceERRORCode.MESSAGENULL));
                break;
            }
		    
            // Pool responses reuse the conversation send call. Unlike SEND_MESSAGE_CONV, this case
            // keeps no task state to delete, and success needs no database update.
            result = catfishRestAPI.conferenceSendMessage(svr, msg.userpin, msg.username, msg.object_owner, msg.object_sequence, msg.messagetype.ordinal(),
    		        msg.message, this.msg.sequence);
    		if (result.hasSuccess() == true) {
    			// No need to do anything
    		}
    		else if (result.hasFailure() == true) {
                svr = CatfishService.getServerHost();
                getCatfishService().rescheduleUIBinderExecutor(this);
    		}
    		else if (result.hasInvalidTopic() || result.hasInvalidMemberTopic() || result.hasInvalidActionTopic()) {
    		    getCatfishService().postToDBHandler(new CUIDatabaseRequestExecutor(this.mIBinder, this.ifclient, this.msg, DatabaseRequestOP.DELETE_INVALID_TOPIC));
    		}
    		else {
    			postUpdateDeliveryStatus(mIBinder, ifclient, msg, MessageDeliveryStatus.DROP);
    		}
		    break;
		case SERVICEOP_UICLIENT_SEND_MESSAGE_CONV:
			if (msg == null) {
				getCatfishService().postToMainHandler(new CUIResponseErrorExecutor(this.ifclient, "NULL Message", ServiceERRORCode.MESSAGENULL));
				break;
			}
			Log.d(TAG,"isi Message "+msg.message);
			Log.d(TAG,"stickerheight:"+msg.stickerheight);
            Log.d(TAG,"stickerwidth:"+msg.stickerwidth);


			// Every outcome except failure deletes the task state for this sequence. The persisted
			// state therefore lives exactly as long as retries can still happen. For example, a
			// message with sequence 42 keeps task "42" through failures and loses it on success,
			// invalid topic or drop.
			result = catfishRestAPI.conferenceSendMessage(svr, msg.userpin, msg.username, msg.object_owner, msg.object_sequence, msg.messagetype.ordinal(),
							msg.message, this.msg.sequence);
			if (result.hasSuccess() == true) {
				deleteTaskState(String.valueOf(msg.sequence), false);
				// Marks the pool entry as sent only after the server accepted the message and the
				// task state is gone.
				getCatfishService().postToDBHandler(new CUIDatabaseRequestExecutor(mIBinder, ifclient, msg, DatabaseRequestOP.UPDATEPOOLSTATUSTOSENT));
			}
			else if (result.hasFailure() == true) {
                svr = CatfishService.getServerHost();
                getCatfishService().rescheduleUIBinderExecutor(this);
			}
			else if (result.hasInvalidTopic() || result.hasInvalidMemberTopic() || result.hasInvalidActionTopic()) {
				deleteTaskState(String.valueOf(msg.sequence), false);
				getCatfishService().postToDBHandler(new CUIDatabaseRequestExecutor(mIBinder, ifclient, msg, DatabaseRequestOP.DELETE_INVALID_TOPIC));
    		}
    		else {
    			deleteTaskState(String.valueOf(msg.sequence), false);
    			postUpdateDeliveryStatus(mIBinder, ifclient, msg, MessageDeliveryStatus.DROP);
    		}
			break;
		case SERVICEOP_UICLIENT_CREATE_TOPIC_CONV:
			if (msg == null) {
				getCatfishService().postToMainHandler(new CUIResponseErrorExecutor(this.ifclient, "NULL Message", ServiceERRORCode.MESSAGENULL));
				break;
			}
			// Creating a topic must succeed before any uploads start. The uploads attach to the
			// new topic through the key userpin:sequence. For example, userpin "A1" with sequence
			// 7 gives "A1:7".
			result = catfishRestAPI.conferenceCreate(svr, msg.userpin, msg.username, msg.recipient, msg.title, msg.sequence, msg.message);
			if (result.hasSuccess() == true) {
					// The image and the attachment are uploaded independently, and each is queued
					// only when its path is non-null. A topic can therefore get zero, one or two
					// uploads.
					if (msg.image_path != null)
						getCatfishService().postToDBHandler(
								new PoolDataUploadExecutor(ifclient, getCatfishService(), getCatfishService().getCurrentServerHost(),
										msg.userpin, msg.username, msg.userpin+":"+msg.sequence, msg.image_path, PoolDataType.TOPIC_IMAGE.ordinal(), null));
					if (msg.datafile_path != null)
						getCatfishService().postToDBHandler(
								new PoolDataUploadExecutor(ifclient, getCatfishService(), getCatfishService().getCurrentServerHost(),
										msg.userpin, msg.username, msg.userpin+":"+msg.sequence, msg.datafile_path, PoolDataType.TOPIC_ATTACH.ordinal(), null));
			}
			else if (result.hasFailure() == true) {
                svr = CatfishService.getServerHost();
                getCatfishService().rescheduleUIBinderExecutor(this);
			}
			else {
  				postUpdateDeliveryStatus(mIBinder, ifclient, msg, MessageDeliveryStatus.DROP);
			}
			break;

		case SERVICEOP_UICLIENT_LEAVE_TOPIC_CONV:
			if (msg == null) {
				getCatfishService().postToMainHandler(new CUIResponseErrorExecutor(this.ifclient, "NULL Message", ServiceERRORCode.MESSAGENULL));
				break;
			}
			// Leave, drop and member deletion act only on failure, which triggers a reschedule.
			// Any other non-success result is silently ignored.
			result = catfishRestAPI.conferenceLeave(svr, msg.userpin, msg.object_owner, msg.object_sequence);
			if (result.hasSuccess() == true) {
                // No need to do anything
				break;
			}
			else if (result.hasFailure() == true) {
                svr = CatfishService.getServerHost();
                getCatfishService().rescheduleUIBinderExecutor(this);
			}
			break;

		case SERVICEOP_UICLIENT_DROP_TOPIC_CONV:
			if (msg == null) {
				getCatfishService().postToMainHandler(new CUIResponseErrorExecutor(this.ifclient, "NULL Message", ServiceERRORCode.MESSAGENULL));
				break;
			}
			result = catfishRestAPI.conferenceDrop(svr, msg.userpin, msg.object_owner, msg.object_sequence);
			if (result.hasSuccess() == true) {
                // No need to do anything
			}
			else if (result.hasFailure() == true) {
                svr = CatfishService.getServerHost();
                getCatfishService().rescheduleUIBinderExecutor(this);
			}
			break;
			
		case SERVICEOP_UICLIENT_DEL_CONF_MEMBER:
			if (msg == null) {
				getCatfishService().postToMainHandler(new CUIResponseErrorExecutor(this.ifclient, "NULL Message", ServiceERRORCode.MESSAGENULL));
				break;
			}
			result = catfishRestAPI.conferenceDeleteMember(svr, msg.userpin, msg.object_owner, msg.object_sequence, msg.senderpin);
			if (result.hasSuccess() == true) {
				// No need to do anything
			}
			else if (result.hasFailure() == true) {
                svr = CatfishService.getServerHost();
                getCatfishService().rescheduleUIBinderExecutor(this);
			}
			break;
			
		case SERVICEOP_UICLIENT_PROMOTE_FRIEND_IN_CONFRC:
			if (msg == null) {
				getCatfishService().postToMainHandler(new CUIResponseErrorExecutor(this.ifclient, "NULL Message", ServiceERRORCode.MESSAGENULL));
				break;
			}
			// The message type is forced to PERSONCONTACT here, whatever msg.messagetype holds.
			// The rest follows the SEND_MESSAGE_CONV pattern without task state.
			result = catfishRestAPI.conferenceSendMessage(svr, msg.userpin, msg.username, msg.object_owner, msg.object_sequence, MessageType.PERSONCONTACT.ordinal(),
							msg.message, this.msg.sequence);
			if (result.hasSuccess() == true) {
				getCatfishService().postToDBHandler(new CUIDatabaseRequestExecutor(mIBinder, ifclient, msg, DatabaseRequestOP.UPDATEPOOLSTATUSTOSENT));
			}
			else if (result.hasFailure() == true) {
                svr = CatfishService.getServerHost();
                getCatfishService().rescheduleUIBinderExecutor(this);
			}
			else if (result.hasInvalidTopic() || result.hasInvalidMemberTopic() || result.hasInvalidActionTopic()) {
			    getCatfishService().postToDBHandler(new CUIDatabaseRequestExecutor(this.mIBinder, this.ifclient, this.msg, DatabaseRequestOP.DELETE_INVALID_TOPIC));
    		}
    		else {
    			postUpdateDeliveryStatus(mIBinder, ifclient, msg, MessageDeliveryStatus.DROP);
    		}
			break;
			
		// These three operations are accepted and do nothing, so they avoid the
		// unhandled-operation error in the default branch.
		case SERVICEOP_REQUEST_MULTIPLEFRIENDPROFILE:
		    
            break;
            
        case SERVICEOP_UICLIENT_NOTIFYWRITING:
            break;

        case SERVICEOP_UICLIENT_GETADVIEW:
            break;
            
		case SERVICEOP_NOTIFYFRDS_PROFILEUPDATE:
		    Log.e(TAG, "----NOTIFY FRIENDS USER PROFILE UPDATE----");
            // The notify cases call result.cleaningup on every path, before rescheduling in the
            // failure path.
            result = catfishRestAPI.notifyFriendsProfileUpdateEx(svr, msg.userpin, msg.username, msg.data_json);
            if (result.hasSuccess() == true) {
                // No need to do anything
                Log.e(TAG, "----NOTIFY FRIENDS USER PROFILE UPDATE: SUCCESS---");
                result.cleaningup();
                break;
            }
            else if (result.hasFailure() == true) {
                svr = CatfishService.getServerHost();
                result.cleaningup();
                getCatfishService().rescheduleUIBinderExecutor(this);
            }
            else {
                Log.e(TAG, "Please Check, Server tell that something wrong in our parameter");
                result.cleaningup();
            }
            break;
		case SERVICEOP_NOTIFYFRDS_USERACTIVITYUPDATE:
            Log.e(TAG, "----NOTIFY FRIENDS USER ACTIVITY UPDATE----");
            result = catfishRestAPI.notifyFriendsUserActivityUpdateEx(svr,  msg.userpin, msg.username, msg.data_json);
            if (result.hasSuccess() == true) {
                // No need to do anything
                Log.e(TAG, "----NOTIFY FRIENDS USER PROFILE UPDATE: SUCCESS---");
                result.cleaningup();
                break;
            }
            else if (result.hasFailure() == true) {
                svr = CatfishService.getServerHost();
                result.cleaningup();
                getCatfishService().rescheduleUIBinderExecutor(this);
            }
            else {
                Log.e(TAG, "Please Check, Server tell that something wrong in our parameter");
                result.cleaningup();
            }
            break;
        case SERVICEOP_NOTIFYFRDS_NAMEUPDATE:
        	result = catfishRestAPI.notifyFriendsNameUpdate(svr, msg.userpin, msg.username);
			if (result.hasSuccess() == true) {
				// No need to do anything
				result.cleaningup();
				break;
			}
			else if (result.hasFailure() == true) {
                svr = CatfishService.getServerHost();
                result.cleaningup();
                getCatfishService().rescheduleUIBinderExecutor(this);
			}
			else {
				Log.e(TAG, "Please Check, Server tell that something wrong in our parameter");
				result.cleaningup();
			}
			break;
		case SERVICEOP_NOTIFYFRDS_STATUSUPDATE:
			result = catfishRestAPI.notifyFriendsStatusUpdateEx(svr, msg.userpin, msg.username, msg.userstatus, msg.sequence);
			if (result.hasSuccess() == true) {
				// No need to do anything
				result.cleaningup();
				break;
			}
			else if (result.hasFailure() == true) {
                svr = CatfishService.getServerHost();
                result.cleaningup();
                getCatfishService().rescheduleUIBinderExecutor(this);
			}
			else {
				Log.e(TAG, "Please Check, Server tell that something wrong in our parameter");
				result.cleaningup();
			}
			break;
			
		case SERVICEOP_UICLIENT_REQUEST_ALL_FRIENDPIN:
            // Success hands the friend PIN list to RestoreFriendDatabaseResponse on the database
            // handler. A non-failure error signals registration with no friend restore, so the
            // startup flow can continue without the list.
            result = catfishRestAPI.getFriendPin(svr, msg.userpin);
            if (result.hasSuccess() == true) {
                getCatfishService().postToDBHandler(new RestoreFriendDatabaseResponse(mIBinder, ifclient, result));
            }
            else if (result.hasFailure() == true) {
                svr = CatfishService.getServerHost();
                Log.d(TAG,"----GET FRIENDLIST FAIL: Reschedule!!!---");
                getCatfishService().rescheduleUIBinderExecutor(this);
            }
            else {
            	Log.d(TAG,"----GET FRIENDLIST ERROR: DROP!!!---");
                getCatfishService().signalDeviceIdNPinRegistered(false);
            }
            break;
			
		case SERVICEOP_UICLIENT_REQUESTFRIEND_GETPROFILE:
			// First step of a friend request. The recipient's name is stored on the pending
			// request before the request itself is sent.
			result = catfishRestAPI.getUserProfileInfo(svr, msg.userpin, msg.recipient);
			if (result.hasSuccess() == true) {
				Log.d(TAG, "REQUEST FRIEND: GET FRIEND PROFILE: SUCCESS");
                msg.recipientname = result.username;
				getCatfishService().postToDBHandler(new CUIDatabaseRequestExecutor(mIBinder, ifclient, msg, DatabaseRequestOP.UPDATE_PENDINGREQ));
                Log.d(TAG, "REQUEST FRIEND: SENDING FRIEND REQUEST");

				// Chains into SERVICEOP_UICLIENT_REQUESTFRIEND on this same instance. refreshAge
				// resets scheduleNum and liveAge so the new step is not counted against the
				// profile lookup's retries.
				refreshAge();
				op = ServiceOP.SERVICEOP_UICLIENT_REQUESTFRIEND;
				getCatfishService().postToServiceHandler(this);
			}
			else if (result.hasFailure() == true) {
				Log.d(TAG, "REQUEST FRIEND: GET FRIEND PROFILE: FAIL: RESCHEDULE");

                svr = CatfishService.getServerHost();
                getCatfishService().rescheduleUIBinderExecutor(this);
			}
			else {
                Log.e(TAG, "REQUEST FRIEND: ERROR GET FRIEND PROFILE: DROP REQUEST");
                // If the profile cannot be fetched for a reason other than a network failure, the
                // pending request recorded earlier is removed.
                getCatfishService().postToDBHandler(new CUIDatabaseRequestExecutor(mIBinder, ifclient, msg, DatabaseRequestOP.DROP_PENDINGREQ));
			}
			break;

		case SERVICEOP_UICLIENT_REQUESTFRIEND:
            result = catfishRestAPI.sendRequestFriend(svr, msg.userpin, msg.recipient, msg.message);
            if (result.hasSuccess() == true) {
                Log.d(TAG, "REQUEST FRIEND: SENDING FRIEND REQUEST: SUCCESS");

				// UI replies in this method are mostly gated on isFinish being false. The email
				// registration, activation and NIC profile cases post without that check.
				if (ifclient.isFinish() == false)
					postResponse(new CUIRequestFriendSent(this.ifclient, result));
				result.cleaningup();
            }
            else if (result.hasFailure() == true) {
                Log.d(TAG, "REQUEST FRIEND: SENDING FRIEND REQUEST: FAIL: RESCHEDULE");

                svr = CatfishService.getServerHost();
	            
	            getCatfishService().rescheduleUIBinderExecutor(this);
	            result.cleaningup();
            }
            else{
            	Log.e(TAG,"----SEND REQUEST FRIEND ERROR: DROP---");
            }
            break;
			
        case SERVICEOP_UICLIENT_REQUESTFRIEND_GET_INFO_CUSTOM_ID:
            Log.d(TAG, "SERVICEOP_UICLIENT_REQUESTFRIEND_GET_INFO_CUSTOM_ID custom id = "+ msg.recipient);
        	// Resolves a custom ID to a user PIN. If the server gives no PIN, the recipient
        	// becomes the literal "notfound" before the pending request is stored and a NIC
        	// profile is requested for it.
        	result = catfishRestAPI.getInfoFromCobranding(svr, msg.recipient);
            if (result.hasSuccess() == true) {
				Log.d(TAG, "REQUEST FRIEND: GET FRIEND PROFILE: SUCCESS, nic = "+result.userpin);
				if(result.userpin!=null)
					msg.recipient = result.userpin;
				else
					msg.recipient = "notfound";
				getCatfishService().postToDBHandler(new CUIDatabaseRequestExecutor(mIBinder, ifclient, msg, DatabaseRequestOP.ADDPENDINGREQ));
                mIBinder.requestNicProfile(ifclient, msg.recipient);
			}
			else if (result.hasFailure() == true) {
				Log.d(TAG, "REQUEST FRIEND: GET FRIEND PROFILE: FAIL: RESCHEDULE");

				// In this case and in the ID lookup below, a retry targets a fixed host rather
				// than CatfishService.getServerHost().
				svr = "203.0.113.10:8000";
                getCatfishService().rescheduleUIBinderExecutor(this);
			}
			else {
               // Any outcome other than success or failure still stores the pending request and
               // asks for the NIC profile, using the recipient as given.
               Log.d(TAG, "check on register database failed!!!");
               msg.recipient = msg.recipient;
               getCatfishService().postToDBHandler(new CUIDatabaseRequestExecutor(mIBinder, ifclient, msg, DatabaseRequestOP.ADDPENDINGREQ));
			    mIBinder.requestNicProfile(ifclient, msg.recipient);

			}
            break;
			
        case SERVICEOP_UICLIENT_REQUEST_IDMITRA_USING_NIC:
        	Log.d(TAG, "SERVICEOP_UICLIENT_REQUEST_IDMITRA_USING_NIC custom id = "+ msg.userpin);
        	result = catfishRestAPI.getIDMitraFromNic(svr, msg.userpin);
            if (result.hasSuccess() == true) {
				// A successful reply can still lack a custom ID. That case sets result.message to
				// "not found" and reports false to the UI, the same as the error branch.
				if(result.customid!=null){
					Log.d(TAG, "cusotom id not null");
					if (ifclient.isFinish() == false){
						Log.d(TAG, "cusotom id:"+result.customid);
						postResponse(new CUIGetIDMitraPaytrenResponse(this.ifclient, result,true));
					}
				}
				else{
					result.message = "not found";
					Log.d(TAG, "cusotom id null: "+result.message);
					if (ifclient.isFinish() == false)
	                	postResponse(new CUIGetIDMitraPaytrenResponse(this.ifclient, result,false));
				}
			}
			else if (result.hasFailure() == true) {
				Log.d(TAG, "RESCHEDULE GET ID MITRA");
				svr = "203.0.113.10:8000";
                getCatfishService().rescheduleUIBinderExecutor(this);
			}
			else {
               Log.d(TAG, "cusotom id null");
               if (ifclient.isFinish() == false)
               	postResponse(new CUIGetIDMitraPaytrenResponse(this.ifclient, result,false));
			}
            break;
            
		case SERVICEOP_UICLIENT_GETNICRECIPIENTNAME:
			// The recipient-name lookups for NIC messages and blacklist entries differ only in the
			// database op that stores the name. Both query as msg.senderpin.
			result = catfishRestAPI.getUserProfileInfo(svr, msg.senderpin, msg.recipient);
			if (result.hasSuccess() == true) {
				msg.recipientname = result.username;
				Log.d(TAG, "----get recipientname "+result.username);
				getCatfishService().postToDBHandler(new CUIDatabaseRequestExecutor(mIBinder, ifclient, msg, DatabaseRequestOP.UPDATE_RECIPIENTNAME_NICMSG));
			}
			else if (result.hasFailure() == true) {
                svr = CatfishService.getServerHost();
                getCatfishService().rescheduleUIBinderExecutor(this);
			}
			else {
                Log.e(TAG, "REQUEST NIC RECIPIENT: ERROR: DROP REQUEST" + result.toString());
			}
			break;

		case SERVICEOP_UICLIENT_GETBLACKLISTRECIPIENTNAME:
			result = catfishRestAPI.getUserProfileInfo(svr, msg.senderpin, msg.recipient);
			if (result.hasSuccess() == true) {
				msg.recipientname = result.username;
				Log.d(TAG, "----get recipientname "+result.username);
				Log.d(TAG, "sequence:"+msg.sequence);
				getCatfishService().postToDBHandler(new CUIDatabaseRequestExecutor(mIBinder, ifclient, msg, DatabaseRequestOP.UPDATE_RECIPIENTNAME_BLACKLISTNIC));
			}
			else if (result.hasFailure() == true) {
                svr = CatfishService.getServerHost();
                getCatfishService().rescheduleUIBinderExecutor(this);
			}
			else {
                Log.e(TAG, "REQUEST NIC RECIPIENT: ERROR: DROP REQUEST" + result.toString());
			}
			break;
			
		case SERVICEOP_DELETE_FRIEND:
			result = catfishRestAPI.deleteFriend(svr, msg.userpin, msg.recipient);
			if (result.hasSuccess() == true) {
				// After a delete, a fresh monotonic timestamp is saved under "flist_timestamp" and
				// the friend list is fetched again. The local list then reflects the server.
				long tmstamp = CatfishRESTAPI.uniqueMonotonicSequence();
				getCatfishService().getCatfishPreferences().edit().putLong("flist_timestamp", tmstamp).commit();
				getCatfishService().postToServiceHandler(new FriendListUpdateExecutor(null, getCatfishService(), getCatfishService().getCurrentServerHost(), msg.userpin));
				result.cleaningup();
			}
			else if (result.hasFailure() == true) {
                svr = CatfishService.getServerHost();
                result.cleaningup();
                getCatfishService().rescheduleUIBinderExecutor(this);
			}
			else {
				Log.e(TAG, "Please Check, Server tell that something wrong in our parameter");
				result.cleaningup();
			}
			break;
		
		case SERVICEOP_UICLIENT_ACCEPTFRIEND:
			// Accepting runs in two steps. After success, this instance is reposted as
			// SERVICEOP_UICLIENT_ACCFRD_GETPHOTO, and separate executors fetch the new friend's
			// activity and data profile.
			result = catfishRestAPI.acceptFriend(svr, msg.userpin, msg.recipient, msg.sequence);
			if (result.hasSuccess() == true) {
				// Accept friend succeeded, now fetch the profile and photo
				refreshAge();
				op = ServiceOP.SERVICEOP_UICLIENT_ACCFRD_GETPHOTO;
				getCatfishService().postToServiceHandler(this);
				getCatfishService().postToServiceHandler(new GetUserActivityExecutor(mIBinder, getCatfishService(), getCatfishService().getCurrentServerHost(),
						ifclient, msg.userpin, msg.recipient));
				getCatfishService().postToServiceHandler(new GetUserDataProfileExecutor(mIBinder, getCatfishService(), getCatfishService().getCurrentServerHost(),
						ifclient, msg.userpin, msg.recipient,true));
				result.cleaningup();
			}
			else if (result.hasFailure() == true) {
                svr = CatfishService.getServerHost();
                getCatfishService().rescheduleUIBinderExecutor(this);
			}
			else {
				// Unlike most cases, an error here is retried the same way as a failure.
				Log.e(TAG, "Please Check, Server tell that something wrong in our parameter: RESCHEDULE TILL DROP");
                svr = CatfishService.getServerHost();
                getCatfishService().rescheduleUIBinderExecutor(this);
			}
			break;

		case SERVICEOP_UICLIENT_GETPFIINFO:
			result = catfishRestAPI.getUserProfileInfo(svr, msg.userpin, msg.recipient);
			// Three distinct replies: success reports true, not-found reports false, and failure
			// reschedules without replying. cleaningup runs after every branch.
			if (result.hasSuccess() == true) {
				if (ifclient.isFinish() == false)
					postResponse(new CUIGetUserPFIInfoResponse(this.ifclient, result,true));
			} else if (result.hasNotFound() == true) {
				if (ifclient.isFinish() == false)
					postResponse(new CUIGetUserPFIInfoResponse(this.ifclient, result,false));
			}
			else if (result.hasFailure() == true) {
                svr = CatfishService.getServerHost();
                getCatfishService().rescheduleUIBinderExecutor(this);
			}
			else {
				Log.e(TAG,"Please Check, Server tell that something wrong in our parameter");
			}
			result.cleaningup();
			break;

		case SERVICEOP_UICLIENT_SETUSERNAME:
			// Success replies with a generic response. Failure reschedules, and any other error is
			// only logged.
			result = catfishRestAPI.setUserName(svr, msg.userpin, msg.message);
			if (result.hasSuccess() == true) {
				if (ifclient.isFinish() == false)
					postResponse(new CUIGenericResponse(ifclient, result));
				result.cleaningup();
			}
			else if (result.hasFailure() == true) {
                svr = CatfishService.getServerHost();
                getCatfishService().rescheduleUIBinderExecutor(this);
			}
			else {
				Log.e(TAG, "----UISETUSERNAME: ERROR: DROP----");
			}
			break;
		case SERVICEOP_UICLIENT_SETUSERPROFILE:
			result = catfishRestAPI.setUserProfile(svr, msg.userpin, msg.data_json);
			if (result.hasSuccess() == true) {
				result.cleaningup();
			}
			else if (result.hasFailure() == true) {
				svr = CatfishService.getServerHost();
				getCatfishService().rescheduleUIBinderExecutor(this);
			}
			else {
				Log.e(TAG, "----UISETUSERSTATUS: ERROR: DROP----");
			}
			break;
		case SERVICEOP_UICLIENT_USER_ACTIVITY:
			result = catfishRestAPI.setUserActivity(svr, msg.userpin, msg.data_json);
			if (result.hasSuccess() == true) {
				result.cleaningup();
			}
			else if (result.hasFailure() == true) {
				svr = CatfishService.getServerHost();
				getCatfishService().rescheduleUIBinderExecutor(this);
			}
			else {
				Log.e(TAG, "----UISETUSERSTATUS: ERROR: DROP----");
			}
			break;

		case SERVICEOP_UICLIENT_SETUSERSTATUS:
			result = catfishRestAPI.setUserStatus(svr, msg.userpin, msg.message, msg.sequence);
			if (result.hasSuccess() == true) {
				if (ifclient.isFinish() == false)
					postResponse(new CUIGenericResponse(ifclient, result));
				result.cleaningup();
			}
			else if (result.hasFailure() == true) {
                svr = CatfishService.getServerHost();
                getCatfishService().rescheduleUIBinderExecutor(this);
			}
			else {
				Log.e(TAG, "----UISETUSERSTATUS: ERROR: DROP----");
			}
			break;
            
		case SERVICEOP_UICLIENT_PINGSERVER:
			// The ping result goes to the UI whatever it is, and this case is not rescheduled, so
			// the reply may itself carry a failure.
			result = catfishRestAPI.pingCatfishServer(svr);
			if (ifclient.isFinish() == false)
				postResponse(new CUIPingResponse(ifclient, result));
			result.cleaningup();
			break;

        case SERVICEOP_UICLIENT_REGISTERPHONENUMBER:
            // The phone number is sent through notifyFriendsNameUpdate as the name argument. The
            // response carries msg.phoneNumber, and dropExecution posts the same response type if
            // the retries end.
            result = catfishRestAPI.notifyFriendsNameUpdate(svr, msg.userpin, msg.phoneNumber);
            if (result.hasSuccess() == true) {
                if (ifclient.isFinish() == false)
                    postResponse(new CUIRegisterPhoneResponse(this.ifclient, result, msg.phoneNumber, false));
            }
            else if (result.hasFailure() == true) {
                svr = CatfishService.getServerHost();
                result.cleaningup();
                getCatfishService().rescheduleUIBinderExecutor(this);
            }
            else {
                Log.e(TAG, "Please Check, Server tell that something wrong in our parameter");
                result.cleaningup();
            }
            break;
		case SERVICEOP_NIC_PROFILE_DOWNLOAD:
			// Copies name, status and object sequence into msg before caching it, so the cache
			// executor and the NIC_PROFILE response both see the fetched values.
			result = catfishRestAPI.getUserProfileInfo(svr, msg.userpin, msg.recipient);
			if (result.hasSuccess() == true) {
                msg.username = result.username;
                msg.userstatus = result.userstatus;
                msg.object_sequence = result.object_sequence;

				getCatfishService().postToDBHandler(new CUIDatabaseRequestExecutor(mIBinder, ifclient, msg, DatabaseRequestOP.STORE_NIC_PROFILE_CACHE));
				// The client first gets NIC_PROFILE with the fetched profile. NIC_PICTURE_COMPLETE is
				// posted from the photo callback only if a photo exists and downloads. Failure and
				// error both post NIC_PROFILE_NOTFOUND and are not retried.
				postResponse(new CUINicProfileResponse(this.ifclient, msg, CUINicProfileResponse.NIC_PROFILE));
                
                if (result.photoavailable == true) {
                    getCatfishService().postToServiceHandler( new PPFDownloadExecutor(getCatfishService(), svr, msg.userpin, msg.recipient, true) {
                    	@Override
                    	public void onDownloadPhotoSuccess() {
                    		super.onDownloadPhotoSuccess();
                    		postResponse(new CUINicProfileResponse(ifclient, msg, CUINicProfileResponse.NIC_PICTURE_COMPLETE));
                    	}

                    	@Override
                    	public void onDownloadPhotoFail() {
							super.onDownloadPhotoFail();
							Log.d(TAG,"Friend ("+msg.recipient+"): Fail When Get Photo");
						}
                    }, 2);
                    
                }
			} else if (result.hasFailure() == true) {
                postResponse(new CUINicProfileResponse(ifclient, msg, CUINicProfileResponse.NIC_PROFILE_NOTFOUND));
			}
            else {
                postResponse(new CUINicProfileResponse(ifclient, msg, CUINicProfileResponse.NIC_PROFILE_NOTFOUND));
            }
            result.cleaningup();
            
			break;

		case SERVICEOP_UICLIENT_STREAM_GET_THUMBNAIL:
			// The thumbnail is streamed straight into its download file. The stream is closed
			// before the result is checked, and the request goes to
			// CatfishService.getStreamingServer() rather than svr.
			File thumbFile = CatfishPhotoStorage.getDownloadThumbStream(getCatfishService(), msg.slink);

			FileOutputStream fos;
			try {
				fos = new FileOutputStream(thumbFile);
				result = catfishRestAPI.getStreamThumbnail(CatfishService.getStreamingServer(), msg.slink, "DLFIZZAPP", fos);
				fos.close();
				if(result.hasSuccess()) {
					Log.d(TAG,"STREAM_GET_THUMBNAIL: SUCCESS");
					// The database flag is set to 1 when the thumbnail arrived and to 0 on a
					// non-failure error.
					getCatfishService().postRunnableToDbThread(new CUIDBStreamThumbUpdate(ifclient, msg.slink, 1));
				} else if (result.hasFailure()) {
	            	Log.d(TAG,"STREAM_GET_THUMBNAIL: FAIL: RESCHEDULE");
	                svr = CatfishService.getServerHost();
	                getCatfishService().rescheduleUIBinderExecutor(this);
                } else {
                	Log.d(TAG,"STREAM_GET_THUMBNAIL: ERROR");
                    getCatfishService().postRunnableToDbThread(new CUIDBStreamThumbUpdate(ifclient, msg.slink, 0));
                }
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}			
			break;

		case SERVICEOP_UICLIENT_ACCFRD_GETPHOTO:
			// Second step of accepting a friend. Both success and a non-failure error commit the
			// acceptance, so a missing profile only loses the name and photo. Only a failure
			// retries.
			result = catfishRestAPI.getUserProfileInfo(svr, msg.userpin, msg.recipient);
			if (result.hasSuccess() == true) {
                msg.username = result.username;
                msg.userstatus = result.userstatus;
                msg.object_sequence = result.object_sequence;

                if (result.photoavailable == true) {
                    // The photo download runs separately, and the commit below is queued without
                    // waiting for it.
                    getCatfishService().postToServiceHandler( new PPFDownloadExecutor(getCatfishService(), svr, msg.userpin, msg.recipient, true) {
                    	@Override
                    	public void onDownloadPhotoFail() {
							super.onDownloadPhotoFail();
							Log.d(TAG,"Friend ("+msg.recipient+"): Fail When Get Photo");
						}
                    }, 2);
                }

				getCatfishService().postToDBHandler(new CUIDatabaseRequestExecutor(mIBinder, ifclient, msg, DatabaseRequestOP.ACCEPT_FRIEND_COMMIT));
			} else if (result.hasFailure() == true) {
	            svr = CatfishService.getServerHost();
	            getCatfishService().rescheduleUIBinderExecutor(this);
			} else {
				Log.e(TAG,"----ACCEPT FRIEND: Fail to get user profile: "+msg.recipient);
				getCatfishService().postToDBHandler(new CUIDatabaseRequestExecutor(mIBinder, ifclient, msg, DatabaseRequestOP.ACCEPT_FRIEND_COMMIT));
			}
            result.cleaningup();
			break;


        case SERVICEOP_UICLIENT_EMAIL_REG_EXCLUSIVE:
            // All local backup files are removed before registering by email. In the email cases,
            // a failure reschedules without resetting svr.
            LocalBackup.removeAllBackupFile(getCatfishService());
            result = catfishRestAPI.registerEmailExclusive(svr, msg.email, msg.password, this.msg.imei);
            if (result.hasSuccess() == true) {
                Log.d(TAG,"----REGISTER PHONE NUMBER: SUCCESS---");
                postResponse(new CUIEmailregisterResponse(ifclient, result));
            }
            else if (result.hasFailure() == true) {
                result.cleaningup();
                
                getCatfishService().rescheduleUIBinderExecutor(this);
            }
            else {
                Log.e(TAG, "Please Check, Server tell that something wrong in our parameter");
                result.cleaningup();
            }
            break;
            
        case SERVICEOP_UICLIENT_EMAIL_REG_COBRAND:
        	CatfishService.setRegistrationState(CatfishService.RegistrationState.NEW_REGISTER);
            LocalBackup.removeAllBackupFile(getCatfishService());
            result = catfishRestAPI.registerEmailCobrand(svr, msg.email, msg.password, this.msg.imei);
            if (result.hasSuccess() == true) {
                Log.d(TAG,"----REGISTER PHONE NUMBER: SUCCESS---");
                // A result code of 0 means a new account, so a PIN is generated. The UI receives
                // the response either way.
                if(result.code==0){
					getCatfishService().postToServiceHandler(new PinManager(getCatfishService(), PinManager.PinServiceOperation.GENERATE_PIN, null, null));
				}
                postResponse(new CUIEmailregisterResponse(ifclient, result));
            }
            else if (result.hasFailure() == true) {
                result.cleaningup();
                
                getCatfishService().rescheduleUIBinderExecutor(this);
            }
            else {
                Log.e(TAG, "Please Check, Server tell that something wrong in our parameter");
                result.cleaningup();
            }
            break;
            
        case SERVICEOP_UICLIENT_EMAIL_REG_EXISTING:
            result = catfishRestAPI.registerEmailCobrand(svr, msg.email, msg.password, this.msg.imei);
            if (result.hasSuccess() == true) {
            	// Code 0 updates the PIN for the current user. Code 2 means already registered and
            	// only logs. Both post the response.
            	if(result.code==0){
            		Log.d(TAG,"----REGISTER PHONE NUMBER: SUCCESS---");
            		getCatfishService().postToServiceHandler(new PinManager(getCatfishService(), PinManager.PinServiceOperation.UPDATE_PIN, null, CatfishService.getUserPIN()));
            	}else if(result.code==2){
					Log.d(TAG,"----REGISTER PHONE NUMBER: ALREADY REGISTERED---");
				}
				postResponse(new CUIEmailregisterResponse(ifclient, result));
            }
            else if (result.hasFailure() == true) {
                result.cleaningup();
                
                getCatfishService().rescheduleUIBinderExecutor(this);
            }
            else {
                Log.e(TAG, "Please Check, Server tell that something wrong in our parameter");
                result.cleaningup();
            }
            break;

        case SERVICEOP_UICLIENT_RESEND_ACTIVATION:
            result = catfishRestAPI.resendActivation(svr, msg.email, msg.password);
            if (result.hasSuccess() == true) {
                Log.d(TAG,"----REGISTER PHONE NUMBER: SUCCESS---");
                postResponse(new CUIEmailResendActivation(ifclient, result));
            }
            else if (result.hasFailure() == true) {
                result.cleaningup();
                
                getCatfishService().rescheduleUIBinderExecutor(this);
            }
            else {
                Log.e(TAG, "Please Check, Server tell that something wrong in our parameter");
                result.cleaningup();
            }
            break;

        case SERVICEOP_UICLIENT_EMAIL_ACTIVATION:
            result = catfishRestAPI.activateUserEmail(svr, msg.email,msg.code);
            if (result.hasSuccess() == true) {
                postResponse(new CUIUserEmailActivation(ifclient, result));
            }
            else if (result.hasFailure() == true) {
                result.cleaningup();
                
                getCatfishService().rescheduleUIBinderExecutor(this);
            }
            else {
                Log.e(TAG, "Please Check, Server tell that something wrong in our parameter");
                result.cleaningup();
            }
            break;

        case SERVICEOP_UICLIENT_EMAIL_RESET_PASSWORD:
            result = catfishRestAPI.resetPassword(svr,msg.email);
            if (result.hasSuccess() == true) {
                postResponse(new CUIResetPasswordResponse(ifclient, result));
            }
            else if (result.hasFailure() == true) {
                result.cleaningup();
                
                getCatfishService().rescheduleUIBinderExecutor(this);
            }
            else {
                Log.e(TAG, "Please Check, Server tell that something wrong in our parameter");
                result.cleaningup();
            }
            break;
        
        case SERVICEOP_UICLIENT_EMAIL_RESET_PASSWORD_ACTIVATION:
            result = catfishRestAPI.resetPasswordActivation(svr,msg.email,msg.password,msg.email_code);
            if (result.hasSuccess() == true) {
                postResponse(new CUIResetPasswordActivation(ifclient, result));
            }
            else if (result.hasFailure() == true) {
                result.cleaningup();
                
                getCatfishService().rescheduleUIBinderExecutor(this);
            }
            else {
                Log.e(TAG, "Please Check, Server tell that something wrong in our parameter");
                result.cleaningup();
            }
            break;

        case SERVICEOP_UICLIENT_UPDATE_NIC:
            // Updating the NIC gives the UI no reply in any branch. Only failure is retried.
            result = catfishRestAPI.updateNicEmailRegister(svr,msg.email,msg.password,msg.nic);
            if (result.hasSuccess() == true) {
                Log.d(TAG,"----UPDATE NIC: SUCCESS---");
            }
            else if (result.hasFailure() == true) {
                result.cleaningup();
                getCatfishService().rescheduleUIBinderExecutor(this);
            }
            else {
                Log.e(TAG, "Please Check, Server tell that something wrong in our parameter");
                result.cleaningup();
            }
            break;
        case SERVICEOP_UICLIENT_ADCLICK:

            result = catfishRestAPI.getUserProfileInfo(svr, msg.userpin, msg.recipient);
			if (result.hasSuccess() == true) {
				if (ifclient.isFinish() == false) {

				}
			} else if (result.hasNotFound() == true) {
				if (ifclient.isFinish() == false) {

				}
			}
			else if (result.hasFailure() == true) {
			}
			else {
				Log.e(TAG,"Please Check, Server tell that something wrong in our parameter");
			}
			result.cleaningup();
            break;

        case SERVICEOP_UICLIENT_ACTIVATION_PAYTREN:
        	LocalBackup.removeAllBackupFile(getCatfishService());
			Log.d(TAG, "server error2");
			// On success, a broadcast goes out and a follow-up
			// SERVICEOP_UICLIENT_REGISTER_COBRANDING_CUSTOM executor is queued. It uses the
			// username as custom ID and "0" as the key, and targets a fixed host. A failure here
			// only cleans up and is not retried, and other errors are reported to the UI.
			result = catfishRestAPI.activatePaytrenId("https://login.example/andro/login.php",msg.username,msg.password, getCatfishService().getDeviceId_2());
            if (result.hasSuccess() == true) {
            	sendPaytrenSuccess();
				CatfishMessageObject cmo = CatfishMessageObject.obtain();
				cmo.customid = msg.username;
				cmo.customkey =  "0";
				getCatfishService().postToServiceHandler(new CUIServiceExecutor(mIBinder, ifclient, "203.0.113.10:8000", cmo.getRefCopy(),
						CatfishUIBinder.ServiceOP.SERVICEOP_UICLIENT_REGISTER_COBRANDING_CUSTOM));
            }
            else if (result.hasFailure() == true) {
                result.cleaningup();
            }
            else {
                postResponse(new CUIPaytrenActivation(ifclient, result));
            }
            break;

		case SERVICEOP_UICLIENT_REGISTER_COBRANDING_CUSTOM:
			// The state is first set to NEW_REGISTER. It switches to RESTORE_REGISTER only for
			// code 2 with a usable PIN. For example, code 2 with userpin "(null)" stays a new
			// registration.
			result = catfishRestAPI.registerCustomCobranding(svr, msg.customid, msg.customkey, getCatfishService().getDeviceId_2());
			if (result.hasSuccess() == true) {
				CatfishService.setRegistrationState(CatfishService.RegistrationState.NEW_REGISTER);
				int REGISTRATION_ALREADY_REGISTERED = 2;
				if(result.code==REGISTRATION_ALREADY_REGISTERED&&result.userpin!=null&&result.userpin.compareTo("(null)")!=0){
					CatfishService.setRegistrationState(CatfishService.RegistrationState.RESTORE_REGISTER);
					// On restore, the returned PIN becomes the user PIN before the profile-restore
					// PinManager task and the ShutdownAccountExecutor are queued with it.
					getCatfishService().setUserPIN(result.userpin);
					getCatfishService().postToServiceHandler(new PinManager(getCatfishService(), PinManager.PinServiceOperation.RESTORE_USER_PROFILE, null, result.userpin));
					getCatfishService().postToServiceHandler(new ShutdownAccountExecutor(ifclient, CatfishService.getServerHost(), result.userpin, result), 1);
				}

					postResponse(new CUIPaytrenActivation(ifclient, result));
				}else if (result.hasFailure() == true) {
					result.cleaningup();

				} else {
					Log.e(TAG, "Please Check, Server tell that something wrong in our parameter");
					result.cleaningup();

				}
			break;
 
        default:
            Log.e(TAG, "FATAL ERROR: Unhandled Service Operation");
            // Any op without a case reaches this branch and is reported to the UI as
            // SERVICEUNHANDLED.
            getCatfishService().postToMainHandler(new CUIResponseErrorExecutor(this.ifclient, "Service Unhandled", ServiceERRORCode.SERVICEUNHANDLED));
			break;
		}
	}
	
    /**
     * Used only when this instance is reposted under a new op, so the chained step starts with a
     * zero reschedule count and a current timestamp.
     */
    private void refreshAge() {
        scheduleNum = 0;
        liveAge = System.currentTimeMillis();
    }
    
	/**
	 * All UI responses go through the main handler, off the thread running this executor.
	 */
	private void postResponse(CUIResponseExecutor response) {
		getCatfishService().postToMainHandler(response);
	}

	/**
	 * Runs on the database handler to rebuild the local friend list from the PINs the server
	 * returned. PinManager.isRestoringFriendlist stays true while the restore is in progress.
	 */
	public class RestoreFriendDatabaseResponse implements Runnable {
		private CatfishRESTAPI.CatfishResult mResult = null;
		private ICatfishClientInterface mClient = null;
        private ICatfishUIBinder mIBinder = null;

        public RestoreFriendDatabaseResponse(ICatfishUIBinder ibinder, ICatfishClientInterface iclient, CatfishRESTAPI.CatfishResult result) {
            mResult = result;
            mClient = iclient;
            mIBinder = ibinder;
        }
		
		@Override
		public void run() {
			CatfishService cs = getCatfishService();
			FriendListDataStorage fds = new FriendListDataStorage(cs);
			
			PinManager.isRestoringFriendlist = true;
            
            // A reply without a "list" (no friends) leaves mResult.messages null. An empty list
            // ends the restore at once.
            int friendcount = mResult.messages == null ? 0 : mResult.messages.size();
            if (friendcount == 0) {
            	PinManager.isRestoringFriendlist = false;
                getCatfishService().signalDeviceIdNPinRegistered(false);
            }
			else {
				// Only PINs not yet stored as friends are added. Each gets senderpin set from
				// userpin before insertion and gets a profile refresh request.
				for (CatfishMessageObject cmo : mResult.messages) {
					if (fds.isPinAFriend(cmo.userpin) == false) {
						cmo.senderpin = cmo.userpin;
						fds.addNewFriend(cmo);
				
						mIBinder.requestUpdateFriendProfile(mClient, CatfishService.getUserPIN(), cmo.userpin);
					}
				}
				// The restoring flag is cleared here only when no pool and category backup exists.
				// Otherwise it is left set after this method returns.
				if (LocalBackup.isPoolNCategoryBackupExists(getCatfishService()) == false) {
					PinManager.isRestoringFriendlist = false;
				}
				// Photo downloads are queued for every returned PIN, including friends that
				// already existed locally.
				for (CatfishMessageObject cmo : mResult.messages) {
					cs.postToServiceHandler(new PPFDownloadExecutor(cs, cs.getCurrentServerHost(), CatfishService.getUserPIN(), cmo.userpin), 2);
				}
                getCatfishService().signalDeviceIdNPinRegistered(false);
			}
		}
	}

	@Override
	public void setRestAPI(CatfishRESTAPI rest) {
		this.catfishRestAPI = rest;
	}

	private void sendPaytrenSuccess() {
		// The broadcast tells UI receivers that activation succeeded, before the follow-up
		// registration is queued.
		Intent intent = new Intent("com.bradera.ui.ACTION_UI_REGISTER_PAYTREN_SUCCESS");
		getCatfishService().sendBroadcast(intent);
	}
}

package com.bradera.service;

import java.util.ArrayList;

// TECHNICAL EXPLAINATION of POOLING by using this model:
// 1. THIS REFERENCED COUNTED INSTANT POOLING OBJECT
// 2. TO USE THIS CLASS, JUST CALL obtain() and recycle() after using the object. 
// 3. USE THE POOL OBJECT REFERENCE COPY WHEN PASSING THE VALUE AROUND BY USING getRefCopy()
// 4. USE OBTAIN BEFORE GETTING NEW ONE AND BEFORE RECYCLE INCASE YOU GET BACK THE OLD ONE
public class CatfishMessageObject {
		
	// DATA POOLING FEATURE
	///////////////////////
	static private CatfishMessageObject sPool; 
	/**
	 * There are two separate locks: sPoolSync guards the list and its size, and sRefCountSync
	 * guards every object's count.
	 */
	static private final Object sPoolSync = new Object();
	static private final Object sRefCountSync = new Object();
    static private int sPoolSize = 0;
    private static final int MAX_POOL_SIZE = 50; 
    
    /**
     * A pooled object comes back from recycle with a count of 0, so the increment gives 1, the
     * same as a new object's initial value. Either way the caller holds one reference.
     */
    public static CatfishMessageObject obtain() {
        synchronized (sPoolSync) {
            if (sPool != null) {
            	CatfishMessageObject m = sPool;
                // The pool is a last-in first-out list linked through next, so the most recently
                // recycled object is handed out first.
                sPool = m.next;
                m.next = null;
                sPoolSize--;
                
                // add reference for safety pooling
                m.mObjectRefCount +=1;
                return m;
            }
        }
        return new CatfishMessageObject();
    }
    // this use reference pooling
    public void recycle() {
    	// always use getRef... to get the copy of this object
    	synchronized (sRefCountSync) {
	    	// Each obtain() or getRefCopy() needs exactly one recycle(), and only the call that
	    	// brings the count to 0 cleans and pools the object. Example: obtain gives 1,
	    	// getRefCopy 2, the first recycle drops to 1 and returns, the second drops to 0 and
	    	// pools.
	    	if (mObjectRefCount>0) {
	    		mObjectRefCount -=1;
	    	}
	    	if (mObjectRefCount>0) {
	    		return;
	    	}
	    	
	    	// Reset just in case
	    	mObjectRefCount = 0;
    	}
    	
    	// cleaning up
    	this.cleaningup();

        synchronized (sPoolSync) {
            // Once 50 objects are pooled, a recycled one is not linked in and is left for garbage
            // collection.
            if (sPoolSize < MAX_POOL_SIZE) {
            	next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }
    
    // EMTER CRITICAL CODE TO COUNTING THE REFERENCE
    private int mObjectRefCount = 1; // always start with one, one hold only get by call obtain()
    /**
     * Returns this same instance, not a copy. The extra count stops another holder's recycle from
     * clearing fields that are still in use.
     */
    public CatfishMessageObject getRefCopy() {
    	CatfishMessageObject obj = null;
    	synchronized (sRefCountSync) {
    		mObjectRefCount +=1;
    		obj = this;
    	}
    	return obj;
    }

    CatfishMessageObject next; // all object in pool has next point to next pool
	///////////////////////
	// END DATA POOLING FEATURE
	
	public static CatfishMessageObject obtain(String sender, int messageType, int subtype, 
			long channelid, int chunksize, int bytestart, int byteend, long sequence, long timestamp) {
		// Fields not set here keep what cleaningup left, or Java defaults for a new object.
		CatfishMessageObject obj = obtain();
		
		obj.senderpin = sender;
		obj.channelid = channelid;
		obj.chunksize = chunksize;
		obj.bytestart = bytestart;
		obj.byteend   = byteend;
		obj.sequence = sequence;
		obj.subtype  = subtype;
		
		// Types at or above MAXTYPE become UNDEFINED. There is no lower bound, so a negative value
		// makes values()[...] throw ArrayIndexOutOfBoundsException.
		if ( (messageType >= CatfishRESTAPI.MessageType.MAXTYPE.ordinal()))
		{
			messageType = CatfishRESTAPI.MessageType.UNDEFINED.ordinal();
		}
		obj.messagetype = CatfishRESTAPI.MessageType.values()[messageType];
		obj.message = null;
		obj.rcvtimestamp = timestamp;
		
		return obj;
	}
	
    public static CatfishMessageObject obtain(String userpin) {
    	CatfishMessageObject obj = obtain();
    	
    	obj.userpin = userpin;
    	
    	return obj;
    }
    
    public static CatfishMessageObject obtain(String userpin, String username) {
    	CatfishMessageObject obj = obtain();
    	
    	obj.userpin = userpin;
    	obj.username = username; 
    	
    	return obj;
    }
	
	public static CatfishMessageObject obtain(String sender, String senderName, String message, 
			int messageType, int subtype, long sequence, long objsequence, 
			String objOwner, long timestamp, long readcounter)  {
		CatfishMessageObject obj = obtain();
		
		obj.senderpin = sender;
		obj.sendername = senderName;
		obj.message = message;
		obj.rdcounter = readcounter;
		obj.subtype  = subtype;
		
		if ( (messageType >= CatfishRESTAPI.MessageType.MAXTYPE.ordinal()))
		{
			messageType = CatfishRESTAPI.MessageType.UNDEFINED.ordinal();
		}
		obj.messagetype = CatfishRESTAPI.MessageType.values()[messageType];
		
		obj.sequence = sequence;
		obj.object_sequence = objsequence;
		obj.object_owner = objOwner;
		obj.rcvtimestamp = timestamp;
		return obj;
	}
	
	public static CatfishMessageObject obtain(String sender, String senderName, String message, 
			int messageType, int subtype, long sequence, long objsequence, 
			String objOwner, long timestamp, long readcounter, long data_seq) {
		CatfishMessageObject obj = obtain();
		
		obj.senderpin = sender;
		obj.sendername = senderName;
		obj.message = message;
		obj.rdcounter = readcounter;
		obj.subtype  = subtype;
		
		if ( (messageType >= CatfishRESTAPI.MessageType.MAXTYPE.ordinal()))
		{
			messageType = CatfishRESTAPI.MessageType.UNDEFINED.ordinal();
		}
		obj.messagetype = CatfishRESTAPI.MessageType.values()[messageType];
		obj.sequence = sequence;
		obj.object_sequence = objsequence;
		obj.object_owner = objOwner;
		obj.data_sequence = data_seq;
		obj.rcvtimestamp = timestamp;
		return obj;
	}
	
	/**
	 * Resets every field to its initial value so a pooled object is handed out again clean.
	 */
	public void cleaningup() {
		userpin = null;
		senderpin =null;
		invitorpin =null;
		invitorname = null;
		sendername = null;
		recipient = null;
		recipientname = null;
		recipients = null;
		message = null;
		messagebyte = null;
		title = null;
		topic_key = null;
		data_json = null;
		data_comment = null;;
		sequence = 0;
		rcvtimestamp= 0;
		rdcounter =0;
		username = null;
		userstatus  = null;
		userphotofile =null;
		conversation_key =null;
		// UNDEFINED matches the field initializers, so pooled and new objects start with the same
		// type and delivery status.
		messagetype = CatfishRESTAPI.MessageType.UNDEFINED;
		deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.UNDEFINED;
		subtype = 0;
		channelid =0;
		binarytype =0 ;
		chunksize =0;
		bytestart =0;
		byteend =0;
		bytewritten=0;
		imagethumb_uri=null;
		image_path = null;
		datafile_path = null;
		
		groupid = 0;
		groupname = null;
		grouptimestamp = 0;
		groupdesc = null;
		groupowner = null;
		voicefilepath = null;
		object_sequence = 0;
		object_owner = null;
		data_sequence = 0;
		status_comments_sequence = 0;
		status_comments_userpin =null;
		password = null;
		longpin = null;
		userkey = null;
		filename = null;
		repo = null;
		code = null;
		slink = null;
		source=0;
		datasize=0;
		datatype=0;
		desc = null;
		stickerheight = 0;
		stickerwidth = 0;
		longmessagelink = null;
		otherData = null;
		isMute = false;
		phoneNumber = null;
		old_username = null; customid = null; customkey = null; quote_message = null;
		type = 0; status = 0; limit = 0; timestamp = 0; is_need_count = false;
		attachmentFileSize = 0; attachmentWidth = 0; attachmentHeight = 0; groupids = null;
		isUserLike = 0; isUserComment = false; isAcceptFriend = false;
		data = null; dataName = null; email_code = null; fif_id = null;
		ads_id = 0; ads_pos = 0; ads_expcount = 0; ads_img_size = 0; ads_img_path = null;
		apps_id = 0; apps_type = 0; apps_privilage = 0; apps_locking = 0; apps_icon_path = null;
		objectCommentType = 0; objectCommentContext = 0; objectKey = null; updatemark = 0;
		updateLastMessageStatus = false;
		
		first_url = null;
		author =null;
		email =null;
		imei =null;
		nic =null;
		
		ads_uri =null;
		ads_img_url = null;
		
		apps_name =null;
		apps_icon = null;
		apps_ps_url =null;
		apps_packagename = null;
		
		// The list itself is emptied before the reference is dropped, so any other holder of the
		// same list sees it empty.
		if (appsLists!=null) {
			appsLists.clear();
		}
		appsLists =null;
	}
	
	public String userpin;
	public String old_username;
	
	// JUST ADD A CUSTOM ID AND CUSTOMKEY FOR SPECIAL USE
	public String customid, customkey;
	
	public String senderpin;
	public String invitorpin;
	public String invitorname;
	public String sendername;
	public String recipient;
	public String recipientname;
	public String[] recipients;
	public String message; 
	public String quote_message;
	public byte[] messagebyte;
	public String title;
	public String topic_key;
	public int type;
	public int status;
	public int limit;
	public long timestamp;
	public String data_json;
	public boolean is_need_count;
	public int attachmentFileSize;
	public int attachmentWidth;
	public int attachmentHeight;
	public String data_comment;
	
	//////////////////////////////
	// HOLDING DATA IN COMMUNICATION
	public long sequence;
	public long rcvtimestamp;
	public long rdcounter;
	public String username;
	public String userstatus;
 	public String userphotofile;
	public String conversation_key;

	public CatfishRESTAPI.MessageType messagetype = CatfishRESTAPI.MessageType.UNDEFINED;
	public CatfishRESTAPI.MessageDeliveryStatus deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.UNDEFINED;
	public int subtype;
	public long channelid;
	public int binarytype, chunksize, bytestart, byteend, datasize;
	public int bytewritten;
	public String imagethumb_uri;
	public String image_path;
	public String datafile_path;
	public long groupid;
	public String groupname;
	public long grouptimestamp;
	public String groupdesc;
	public String groupowner;
	public int[] groupids;
	
	public String voicefilepath;
	// TEXT COMMENT CONTEXT HOLDING ID
	public long object_sequence;
	public String object_owner;
	// AUDIO, VIDEO OWNER HOLDING HOLDING ID
	public long data_sequence;
	public long status_comments_sequence;
	public String status_comments_userpin;
	
	///////////////////////////////////////////////////////////////
	// between services
	public String password;
	public String longpin;
	public String userkey;
	public String filename;
	public String repo;
	public String code;
	public int datatype;
	public int source;
	public String slink;
	public String desc;
	public int stickerheight;
	public int stickerwidth;
	public String longmessagelink;
	///////////////////////////////////////////////////////////////
	
	// PROFILE DATA HOLDER
	/////////////////////////////////////////////////////////////////////////
	public Object otherData; // OTHER DATA FOR ADDITIONAL HOLDING
	public boolean isMute; 	// FOR ALL, EVEN GROUP
	
	public int isUserLike; // INDICATING CURRENT USER LIKING IF WANT TO MAKE IT THEN OPPOSITE
	public boolean isUserComment;// INDICATING CURRENT USER COMMENT IF WANT TO MAKE IT THEN OPPOSITE	
	public boolean isAcceptFriend;
	
	///////////////////////////////////////////////////////////////
	// PROPERTY FOR SPECIAL USED, like entry point, START ADD HERE
	public String phoneNumber;
	public String data;
	public String dataName;
	
	public String first_url;
	public String author;
	
	public String email; // handle both email, phone number or pin,
	public String imei;
	public String nic;
	public String email_code;
	
	//// Financial Account
	public String fif_id;
	
	// Advertisement values
	public int ads_id;
	public int ads_pos;
	public int ads_expcount;
	public long ads_img_size;
	public String ads_uri;
	public String ads_img_url;
	public String ads_img_path;
	
	// APPLICATIONS VALUES
	public int apps_id;
	public int apps_type;
	public int apps_privilage;
	public int apps_locking;
	public String apps_name;
	public String apps_icon;
	public String apps_ps_url;
	public String apps_packagename;
	public String apps_icon_path;
	public ArrayList<CatfishService.AppsHelper> appsLists;
	
	// FOR OBJECT Comment
	public int objectCommentType;
	public int objectCommentContext;
	public String objectKey; // just put object key
	public int updatemark; // FOR ANY CONTEXT SPECIFIC
	// END PROFILE DATA HOLDER
	
	// HELPFUL TO MARK THE ONLY LAST ITEM IN CHOISE
	public boolean updateLastMessageStatus;
	///////////////////////////////////////////
	
}

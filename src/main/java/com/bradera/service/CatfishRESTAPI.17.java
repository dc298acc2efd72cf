package com.bradera.service;
import com.bradera.facebook.SyncObject;
import com.bradera.sticker.StickerMessageObject;
import com.bradera.util.Log;
import java.net.URI;
import java.util.ArrayList;
import java.util.Locale;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CatfishRESTAPI {

	public CatfishResult registerCustomCobranding(String server, String customid, String customkey, String imei) {
		URI serveruri = newServerURI(server + "/register_custom_cobranding?customid=" + customid + "&customkey="
				+ customkey + "&imei=" + imei + "&orgid=A3D7&v=" + String.valueOf(CatfishService.getCatfishVersion())
				+ "&lid=" + Locale.getDefault());
		CatfishResult result;
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		} else {
			try {
				DefaultHttpClient conn = newClientConn();
				HttpGet req = newRequestGET();
				req.setURI(changeToNonSecureServerUriWithSamePort(serveruri));
				HttpResponse response = conn.execute(req);
				if (response.getStatusLine().getStatusCode() == 200) {
					return parsingResponse(response);
				}
			} catch (ClientProtocolException e) {
				// treated as a failure below
			} catch (AssertionError ae) {
				ae.printStackTrace();
			} catch (Exception e) {
				Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
			}
			shutdownConnectionManager();
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
		}
		return result;
	}

	public CatfishResult verifyDeviceCustomCobranding(String server, String customid, String customkey, String imei) {
		URI serveruri = newServerURI(server + "/verify_device_custom_cobranding?customid=" + customid + "&customkey="
				+ customkey + "&imei=" + imei + "&orgid=A3D7&v=" + String.valueOf(CatfishService.getCatfishVersion())
				+ "&lid=" + Locale.getDefault());
		CatfishResult result;
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		} else {
			try {
				DefaultHttpClient conn = newClientConn();
				HttpGet req = newRequestGET();
				req.setURI(changeToNonSecureServerUriWithSamePort(serveruri));
				HttpResponse response = conn.execute(req);
				if (response.getStatusLine().getStatusCode() == 200) {
					return parsingResponse(response);
				}
			} catch (ClientProtocolException e) {
				// treated as a failure below
			} catch (AssertionError ae) {
				ae.printStackTrace();
			} catch (Exception e) {
				Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
			}
			shutdownConnectionManager();
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
		}
		return result;
	}

	public CatfishResult sendShutdownAccount(String server, String userpin, long sequence) {
		URI serveruri = newServerURI(server + "/notify");
		CatfishResult result;
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		} else {
			ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
			urlecodedreq.add(new BasicNameValuePair("u", userpin));
			urlecodedreq.add(new BasicNameValuePair("r", userpin));
			urlecodedreq.add(new BasicNameValuePair("mt", String.valueOf(MessageType.RESERVED1.ordinal())));
			urlecodedreq.add(new BasicNameValuePair("sq", String.valueOf(sequence)));
			urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
			urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
			result = executePOST(serveruri, urlecodedreq);
		}
		return result;
	}

	public CatfishResult notifyToVerifyNumber(String server, String number) {
		URI serveruri = newHttpServerURI("192.168.2.99:8001" + "/send_verification");
		CatfishResult result;
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		} else {
			ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
			urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
			urlecodedreq.add(new BasicNameValuePair("phone", number));
			urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
			urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
			result = executePOST(serveruri, urlecodedreq);
		}
		return result;
	}

	public CatfishResult verifyNumberForLoginRegister(String server, String number, String vercode, String email) {
		URI serveruri = newHttpServerURI("192.168.2.99:8001" + "/verify_number");
		CatfishResult result;
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		} else {
			ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
			urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
			urlecodedreq.add(new BasicNameValuePair("phone", number));
			urlecodedreq.add(new BasicNameValuePair("vercode", vercode));
			if (email != null) {
				urlecodedreq.add(new BasicNameValuePair("email", email));
			}
			urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
			urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
			result = executePOST(serveruri, urlecodedreq);
		}
		return result;
	}

	public CatfishResult registerWithPhoneNumber(String server, String number) {
		URI serveruri = newHttpServerURI("192.168.2.64:8010" + "/register_bradera_byphone");
		CatfishResult result;
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		} else {
			ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
			urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
			urlecodedreq.add(new BasicNameValuePair("phone", number));
			urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
			urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
			result = executePOST(serveruri, urlecodedreq);
		}
		return result;
	}

	public CatfishResult registerEmailAccount(String server, String userpin, String phoneNumber, String email,
			String key) {
		URI serveruri = newHttpServerURI("192.168.2.64:8010" + "/update_user_email");
		CatfishResult result;
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		} else {
			String session = CatfishService.getUserSession();
			ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
			urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
			urlecodedreq.add(new BasicNameValuePair("phone", phoneNumber));
			urlecodedreq.add(new BasicNameValuePair("nic", userpin));
			urlecodedreq.add(new BasicNameValuePair("email", email));
			urlecodedreq.add(new BasicNameValuePair("userkey", key));
			urlecodedreq.add(new BasicNameValuePair("session", session));
			urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
			urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
			result = executePOST(serveruri, urlecodedreq);
		}
		return result;
	}

	public class CatfishResult {
		public ResultStatus bstatus = ResultStatus.CATFISHRESTAPI_UNDEFINED;
		
		
		public String userpin = null, username = null, userstatus = null;
		public boolean photoavailable = false, photoincomplete = false;
		public int photosize = 0, photocurrentsize = 0;
		
		public int datasize = 0, currentdatasize = 0;
		
		public long object_sequence = 0, data_sequence = 0;
		public int chunksize = 0, bytestart = 0, byteend = 0, byteread = 0;
		
		public String p2p_senderpin = null;
		public long p2p_timestamp = 0, p2p_channelid = 0;
		public int p2p_datasize;
		public String p2p_dataname = null;
		
		public int p2p_binarystream_type = 0;	
		
		
				
		public String groupowner = null;
		public long timestamp = 0;
		public String groupid = null;
		public int number_of_member = 0;
		public String groupname = null;
		public String groupdesc = null;
		public int grouptype = 0;
		
		
		public ArrayList<CatfishMessageObject> messages   = null;
				
		public ResultType resulttype = ResultType.UNDEFINED;
		
		public ArrayList<CatfishService.AdsHelper> adsLists = null;
		public ArrayList<CatfishService.AppsHelper> appsLists = null;
		
		public int total_member =  0, block_count = 0, block_num = 0, cur_member = 0;//member grup
		
		public String longpin = null, userkey = null;
		
		public long rdcounter = 0;
		
		public String customid = null;
		public String obyek_name = null;
		public String mime_type = null;
		public String validity_time = null;
		public String repo_key = null;
		
		//apps
		public String version = "0";
		public String version_code = null, release_code = null;
		public String desciption = null, contributors = null,obsolete = null;
		
		public int content_ver = 0;
		public int revision = 0;
		public String[] hostName = null, hostPort = null, pushName = null;
		public int[] pushPort  = null;
		
		public String[] streamHostName = null, streamPort = null;
		public String[] registrationHostName = null, registrationPort = null;
		
		
		public ArrayList<String> name = null;
		public ArrayList<String> preview = null;
		
		public ArrayList<String> packageList = null;
		public ArrayList<String> PackageNames = null;
		public ArrayList<String> versionCode = null;
		
		public String slink = null;
		public int dataType = 0;
		
		public String data_json = null;
		public int code = 0;
		public String message = null;
		public int status = 0;
		
		public String fifId = null;
		
		public int appId = 0;
		
		public StickerMessageObject stickerObject = null;
		public SyncObject sync = null;
		public ArrayList<SyncObject> listSync = new ArrayList<SyncObject>();
		public String session = "";
		public String newsession = null;
		public String email = null, phone = null;
		public String keymeta = null, keydata = null;
		
		public String data = null;
		
		public int count = 0;
		
		public CatfishResult() {
			bstatus = ResultStatus.CATFISHRESTAPI_UNDEFINED;
		}
		
		public CatfishResult(ResultStatus st) {
			bstatus = st;
			resulttype = ResultType.STATUS;
		}
		
		public CatfishResult(ResultStatus st, ResultType sttype) {
			bstatus = st;
			resulttype = sttype;
		}
		
		public boolean hasEndOfData() {
			return bstatus == ResultStatus.CATFISHRESTAPI_P2P_ENDOFDATA;
		}
		
		public boolean hasWaitBlock() {
			return bstatus == ResultStatus.CATFISHRESTAPI_P2P_WAITBLOCK;
		}
		
		public boolean hasSuccess() {
			return bstatus == ResultStatus.CATFISHRESTAPI_SUCCESS;
		}
		
		public boolean hasFailure() {
			return bstatus == ResultStatus.CATFISHRESTAPI_FAILURE;
		}
		
		public boolean hasNotFound() {
			return bstatus == ResultStatus.CATFISHRESTAPI_NOTFOUND;
		}
		
		public boolean hasSomeError() {
			return bstatus == ResultStatus.CATFISHRESTAPI_SOMEERROR;
		}
		
		public boolean hasInvalidTopic() {
			return bstatus == ResultStatus.CATFISHRESTAPI_INVALID_TOPIC;
		}
		
		public boolean hasInvalidMemberTopic() {
			return bstatus == ResultStatus.CATFISHRESTAPI_INVALID_MEMBER_TOPIC;
		}
		
		public boolean hasInvalidActionTopic() {
			return bstatus == ResultStatus.CATFISHRESTAPI_INVALID_ACTION_TOPIC;
		}
		public boolean hasDeviceAlreadyRegistered() {
			return bstatus == ResultStatus.CATFISHRESTAPI_DEVICEID_ALREADYREGISTERED;
		}
		
		public boolean hasPinAlreadyExists() {
			return bstatus == ResultStatus.CATFISHRESTAPI_PIN_ALLREADYEXISTS;
		}
		
		public boolean isEmpty() {
			return bstatus == ResultStatus.CATFISHRESTAPI_EMPTY;
		}
		
		public boolean hasWrongPassword() {
			return bstatus == ResultStatus.CATFISHRESTAPI_WRONG_PASSWORD;
		}
		
		public void addMessage(CatfishMessageObject msg) {
			if(messages == null)
				messages = new ArrayList<CatfishMessageObject>();
			messages.add(msg);
		}
		
		public void addSync(SyncObject sync) {
			listSync.add(sync);
			Log.d("CatfishRESTAPI", "FacebookObject sync " + sync.getId() + sync.getNic());
		}
		
		public ResultStatus getStatus () {
			return bstatus;
		}
		
		
		public void setStatus(ResultStatus rst) {
			bstatus = rst;
		}
		
		public int getCount() {
			return messages == null ? 0 : messages.size();
		}
		
		public void cleaningup() {
			userpin = null; username = null; userstatus = null;
			if(messages != null) messages.clear(); messages = null;
			message = null; groupname=null; groupdesc=null;groupowner=null;groupid=null; session=null;
			newsession=null;email=null;phone=null; grouptype=0; session=null;
		}
	}


	public enum ResultStatus {
		CATFISHRESTAPI_SUCCESS,
		CATFISHRESTAPI_UNDEFINED,
		CATFISHRESTAPI_FAILURE,
		CATFISHRESTAPI_SOMEERROR,
		CATFISHRESTAPI_EMPTY,
		CATFISHRESTAPI_NOTFOUND,
		CATFISHRESTAPI_P2P_WAITBLOCK,
		CATFISHRESTAPI_P2P_ENDOFDATA,
		CATFISHRESTAPI_INVALID_TOPIC,
		CATFISHRESTAPI_INVALID_MEMBER_TOPIC,
		CATFISHRESTAPI_INVALID_ACTION_TOPIC,
		CATFISHRESTAPI_DEVICEID_ALREADYREGISTERED,
		CATFISHRESTAPI_PIN_ALLREADYEXISTS,
		CATFISHRESTAPI_WRONG_PASSWORD
	}
	
	public enum ResultType {
		UNDEFINED,
		STATUS,
		MESSAGES,
		
	}
	
	
	public enum MessageType {
		UNDEFINED,				//00
		MESSAGE,				//01		
		DELIVERED,				//02
		READ,					//03
		PING,					//04	
		REQUESTFRD,				//05
		ACCEPTFRD,				//06
		DELETEFRD,				//07
		PHOTOUPDT,				//08
		STATUSUPDT,				//09
		WRITING,				//10
		REQUESTPFI,				//11
		USERNAMEUPDT,			//12
		P2PCHANNELOPEN,			//13
		P2PDATAREADY,			//14
		P2PDATADELIVERED,		//15
		P2PENDOFDATA,			//16
		BCASTFILE,				//17
		BCASTCONFERENCE,		//18
		BCASTIMAGESTATUS,		//19
		BCASTVOICESTATUS,		//20
		BCASTCHANGEPIN,			//21
		BCASTMESSAGE,			//22
		BCASTVOICE,				//23
		STATUSCOMMENT,			//24
		PERSONCONTACT,			//25
		CONFRC_CREATE,			//26
		CONFRC_DROP,			//27
		CONFRC_JOINED,			//28
		CONFRC_LEAVE,			//29
		CONFRC_MESSAGE,			//30
		LIKE,					//31
		FUNNY,					//32
		PRET,					//33
		FLAG,					//34
		UNLIKE,					//35
		CONFRC_TOPIC_DATA,   	//36
		QUOTE,					//37
		LONGSTATUSCOMMENT,		//38
		PHOTOSEND_WCOMMENT,		//39
		DATASEND_WCOMMENT,		//40
		SVG_EMOTICONS,			//41
		BCASTCONFERENCE_VIDEO,		//42
		BCASTVIDEOSTATUS,		//43
		ACCOUNT,				//44
		LONG_MESSAGE,			//45
		SERVER_MESSAGE, 		//46
		CONFRC_INVITEDBY,		//47
		PROMOTECONTACT,			//48
		STATUSLIKE,				//49
		WRITING_DONE,			//50
		CATFISH_MESSAGETYPE_CTRLS_DEBUG, //51
		CATFISH_MESSAGETYPE_MESSG_DEBUG, //52
		CATFISH_MESSAGETYPE_STATCOMMENT_DEBUG, //53
		CATFISH_MESSAGETYPE_CONFERENCE_DEBUG, //54
		CATFISH_MESSAGETYPE_LOWPRIO_DEBUG, //55
		CATFISH_MESSAGETYPE_DEBUG01, //56
		CATFISH_MESSAGETYPE_DEBUG02, //57
		CATFISH_MESSAGETYPE_DEBUG03, //58
		CATFISH_MESSAGETYPE_DEBUG04, //59
		CATFISH_MESSAGETYPE_DEBUG05,	//60
		CATFISH_MESSAGETYPE_DEBUG06, //61
		CATFISH_MESSAGETYPE_DEBUG07, //62
		CATFISH_MESSAGETYPE_DEBUG08, //63
		CATFISH_MESSAGETYPE_DEBUG09, //64
		CATFISH_MESSAGETYPE_DEBUG10,	//65
		POOL_THUMBNAIL_DATA,	//66
		BCASTCONFERENCE_LONGMESSAGE,	//67
		NEW_POOL_TITLE,	//68
		NEW_POOL_TOPIC_MESSAGE,	//69
		DELETE_STATUSCOMENT_BYOWNER, //70
		NIC_MESSAGE, //71
		PROFILEUPDT, //72
		USER_ACTIVITY,	//73
		SHARE_SLINK,		//74 	
		SHARE_SLINK_AT_COMMENT,	//	75
		SHARE_SLINK_AT_POOL,	//76
		OBJECTCOMMENT,		//77
		LONGOBJECTCOMMENT,	//78
		OBJECTCOMMENT_POOL, //79
		LONGOBJECTCOMMENT_POOL, 	//80
		STIKER_MESSAGE,		//81
		STIKER_MESSAGE_STATUS, //82
		STIKER_MESSAGE_POOL, 	//83
		STIKER_MESSAGE_NIC,	//84
		GROUP_GENERAL_PURPOSE_MESSAGE, //85
		RESERVED1, //86
		RESERVED2, //87
		RESERVED3, //88
		RESERVED4, //89
		DELETE_FRIEND_PENDING, //90
		VIDEO_STREAMING,
		FIZZLINK_IMAGE,
		INVALID_REQUEST,
		MAXTYPE
	}
	
	
	public enum MessageDeliveryStatus {
		UNDEFINED,				//0
		QUEUEING,				//1
		SENT,					//2
		DELIVERED,				//3
		READ,					//4
		RECEIVED,				//5
		DROP,					//6
		BCASTQUEUE,				//7
		BCASTSENT,				//8
		BCASTRECEIVED,			//9
		BCASTFAIL,				//10
		CONFRCPENDINGDOWNLOAD,	//11
		CONFRCDOWNLOADING,		//12
		CONFRCPENDING,			//13
		CONFRCACCEPTED,			//14
		CONFRCFAILDOWNLOAD,		//15
	}
}

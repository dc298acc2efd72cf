package com.bradera.service;

import com.bradera.util.Log;
import java.net.URI;
import java.util.ArrayList;
import java.util.Locale;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client for the messaging server's HTTP endpoints. Every call returns a CatfishResult: SOMEERROR
 * when no URI can be built, otherwise whatever the request helper or the status checks produce.
 */
public class CatfishRESTAPI {

	/**
	 * Outcome codes carried by CatfishResult. The methods here only produce SUCCESS-independent
	 * codes SOMEERROR and FAILURE directly; the rest come from the helpers.
	 */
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
		CATFISHRESTAPI_WRONG_PASSWORD,
	}

	// group's member privileges...

	public CatfishResult getGroupMemberPrivilege(String server,String groupid,String userid) {
		
		String session = CatfishService.getUserSession();
		
		// groupid must have the form "pubid:objseq". For example, "12:7" gives pubid=12 and
		// objseq=7, and any part after a second colon is ignored. Without a colon, the [1] index
		// throws before the try block, so the exception reaches the caller instead of becoming
		// FAILURE.
		URI serveruri = newServerURI(server + "/priv_get_uid?pubid=" + groupid.split(":")[0] +
				"&objseq=" + groupid.split(":")[1] + "&userid=" + userid + "&ss=" + session + "&orgid=A3D7&v=1");

		// A null URI is reported as SOMEERROR before any connection is opened.
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		}

		try {

			DefaultHttpClient conn = newClientConn();

			HttpGet req = newRequestGET();
			req.setURI(serveruri);
			
			HttpResponse response = conn.execute(req);

			// Only 200 is parsed. 500 and 404 map to SOMEERROR, and every other status falls
			// through to the FAILURE path below.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				return parsingGetGroupPrivilegeResponse(response);

			}
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR || 
					response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND ) {

				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
				
			}

		}
		catch (ClientProtocolException e) {
			// reported below as a failure
		}
		catch (AssertionError ae) {
			// AssertionError is an Error, not an Exception, so the catch below would not see it
			// and it needs its own handler.
			ae.printStackTrace();
		}
		catch (Exception e) {
			Log.e("CatfishRESTAPI", "SOMETHING WRONG WHEN I GET MEMBER PRIVILEGE"+ e.toString());
		}


		// Only the fall-through path reaches this. The returns inside the try leave without
		// shutting down the connection manager.
		shutdownConnectionManager();

		return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}

	// get ALL group's member privileges...

	public CatfishResult getAllMemberPrivilege(String server,String groupid) {
		
		String session = CatfishService.getUserSession();
		
		// Same "pubid:objseq" rule as above. No userid is sent, and the reply goes through the
		// same parser as the single-member query.
		URI serveruri = newServerURI(server + "/priv_get_info?pubid=" + groupid.split(":")[0] +
				"&objseq=" + groupid.split(":")[1] + "&ss=" + session + "&orgid=A3D7&v=1");

		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		}

		try {

			DefaultHttpClient conn = newClientConn();

			HttpGet req = newRequestGET();
			req.setURI(serveruri);

			HttpResponse response = conn.execute(req);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				return parsingGetGroupPrivilegeResponse(response);

			}
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR || 
					response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND ) {
				
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
				
			}

		}
		catch (ClientProtocolException e) {
			// reported below as a failure
		}
		catch (AssertionError ae) {
			ae.printStackTrace();
		}
		catch (Exception e) {
			Log.e("CatfishRESTAPI", "SOMETHING WRONG WHEN I GET ALL MEMBER PRIVILEGE"+ e.toString());
		}


		shutdownConnectionManager();

		return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}

	//get group type from server
	
	public CatfishResult getGroupPrivilegeType(String server,String groupid) {
		
		String session = CatfishService.getUserSession();
		
		// Same "pubid:objseq" rule. The reply is parsed by the shared privilege parser.
		URI serveruri = newServerURI(server + "/priv_get_type?pubid=" + groupid.split(":")[0] + "&objseq=" + 
				groupid.split(":")[1] + "&ss=" + session + "&orgid=A3D7&v=1");
		
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		}

		try {

			DefaultHttpClient conn = newClientConn();

			HttpGet req = newRequestGET();
			req.setURI(serveruri);

			HttpResponse response = conn.execute(req);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				return parsingGetGroupPrivilegeResponse(response);

			}
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR || 
					response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND ) {
				
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
				
			}

		}
		catch (ClientProtocolException e) {
			// reported below as a failure
		}
		catch (AssertionError ae) {
			ae.printStackTrace();
		}
		catch (Exception e) {
			Log.e("CatfishRESTAPI", "SOMETHING WRONG WHEN I GET GROUP TYPE"+ e.toString());
		}


		shutdownConnectionManager();

		return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
		
	}	
	
	/**
	 * messagetype is sent as the raw int given, not through MessageType. All recipients travel in
	 * the one "rs" field as passed.
	 */
	public CatfishResult sendBcastMessageWType(String server, String userpin,String recipients, int messagetype,String message,long msgsequence,long objsequence) {

		URI serveruri = newServerURI(server + "/sendbcast");
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		}

		String session = CatfishService.getUserSession();
		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("rs", recipients));
		urlecodedreq.add(new BasicNameValuePair("m", message));
		urlecodedreq.add(new BasicNameValuePair("mt", String.valueOf(messagetype)));
		urlecodedreq.add(new BasicNameValuePair("sq", String.valueOf(msgsequence)));
		urlecodedreq.add(new BasicNameValuePair("oq", String.valueOf(objsequence)));
		urlecodedreq.add(new BasicNameValuePair("ss", session));
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		// Every POST carries the same trailer of session, orgid, client version and locale.
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		// Locale.toString() gives values such as "en_US", or "en" when there is no country.
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));


		return executePOST(serveruri, urlecodedreq);

	}

	// acknowledges the delivered message to the sender
	public CatfishResult notifyMessageDelivered(String server, String userpin,String recipient, long sequence) {

		URI serveruri = newServerURI(server + "/notify");
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		}
		String session = CatfishService.getUserSession();

		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("r", recipient));
		// The wire value of "mt" is the MessageType ordinal, so reordering or inserting
		// MessageType constants changes what the server receives.
		urlecodedreq.add(new BasicNameValuePair("mt", String.valueOf(MessageType.DELIVERED.ordinal())));
		urlecodedreq.add(new BasicNameValuePair("sq", String.valueOf(sequence)));
		urlecodedreq.add(new BasicNameValuePair("ss", session));
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));

		return executePOST(serveruri, urlecodedreq);

	}

	public CatfishResult notifyMessagesRead(String server, String userpin,String recipient) {

		URI serveruri = newServerURI(server + "/notify");
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		}

		String session = CatfishService.getUserSession();
		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("r", recipient));
		urlecodedreq.add(new BasicNameValuePair("mt", String.valueOf(MessageType.READ.ordinal())));
		// A read notice always sends sequence 0 rather than a message sequence.
		urlecodedreq.add(new BasicNameValuePair("sq", String.valueOf("0")));
		urlecodedreq.add(new BasicNameValuePair("ss", session));
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
		
		return executePOST(serveruri, urlecodedreq);

	}

	// one-way notification, no reply is awaited
	public CatfishResult notifyWriting(String server, String userpin,String recipient) {

		URI serveruri = newServerURI(server + "/notify");
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		}

		String session = CatfishService.getUserSession();
		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();

		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("r", recipient));
		urlecodedreq.add(new BasicNameValuePair("mt", String.valueOf(MessageType.WRITING.ordinal())));
		Log.d("CatfishRESTAPI", "notifyWriting: Get MONOTONIC SEQ");
		// Each typing notice gets a fresh sequence, so repeated notices are distinct.
		long ntick = uniqueMonotonicSequence();
		urlecodedreq.add(new BasicNameValuePair("sq", String.valueOf(ntick)));
		urlecodedreq.add(new BasicNameValuePair("ss", session));
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));

		Log.d("CatfishRESTAPI", "notifyWriting: Execute ONE WAY POST");

		return executeOnewayPOST(serveruri, urlecodedreq);

	}

	public CatfishResult notifyWritingDone(String server, String userpin,
											String recipient) {

		URI serveruri = newServerURI(server + "/notify");
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		}

		String session = CatfishService.getUserSession();
		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("r", recipient));
		urlecodedreq.add(new BasicNameValuePair("mt", String.valueOf(MessageType.WRITING_DONE.ordinal())));
		Log.d("CatfishRESTAPI", "notifyWritingDONE: Get MONOTONIC SEQ");
		long ntick = uniqueMonotonicSequence();
		urlecodedreq.add(new BasicNameValuePair("sq", String.valueOf(ntick)));
		urlecodedreq.add(new BasicNameValuePair("ss", session));
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));

		Log.d("CatfishRESTAPI", "notifyWritingDONE: Execute ONE WAY POST");

		return executeOnewayPOST(serveruri, urlecodedreq);

	}

	// broadcasts the user's status to the friend list
	public CatfishResult notifyFriendsStatusUpdateEx(String server, String userpin, String username, 
			String status, long userstatusseq) {
		
		// Status updates pass the caller's userstatusseq next to the fresh tick. The other
		// friend-list broadcasts pass 0 in that position.
		long ntick = uniqueMonotonicSequence();
		return friendlistBcast(server, userpin, username, MessageType.STATUSUPDT.ordinal(), userpin, 
				status, ntick, userstatusseq, userpin);
		
	}

	public CatfishResult notifyFriendsProfileUpdateEx(String server,String userpin, String username, String profile) {
		
		long ntick = uniqueMonotonicSequence();
		return friendlistBcast(server, userpin, username, MessageType.PROFILEUPDT.ordinal(), userpin, profile, 
				ntick, 0, userpin);
		
	}

	public CatfishResult notifyFriendsUserActivityUpdateEx(String server, String userpin, 
														   String username, String data) {

		long ntick = uniqueMonotonicSequence();
		return friendlistBcast(server, userpin, username, MessageType.USER_ACTIVITY.ordinal(), userpin, 
				data, ntick, 0, userpin);

	}

	public CatfishResult notifyFriendsNameUpdate(String server, String userpin, String username) {
		
		long ntick = uniqueMonotonicSequence();
		return friendlistBcast(server, userpin, username, MessageType.USERNAMEUPDT.ordinal(), userpin, 
				username, ntick, 0, userpin);
		
	}

	public CatfishResult notifyFriendsPhotoUpdate(String server, String userpin) {
		
		long ntick = uniqueMonotonicSequence();
		// A photo update has no name or payload, so single spaces are sent in those positions.
		return friendlistBcast(server, userpin, " ", MessageType.PHOTOUPDT.ordinal(), userpin, " ", ntick, 0, userpin);
		
	}

	public CatfishResult sendRequestFriend(String server, String userpin,String recipient, String message) {

		URI serveruri = newServerURI(server + "/sendmessage");
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		}

		String session = CatfishService.getUserSession();

		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("r", recipient));
    	urlecodedreq.add(new BasicNameValuePair("m",message));		
		urlecodedreq.add(new BasicNameValuePair("mt", String.valueOf(MessageType.REQUESTFRD.ordinal())));

		// A friend request gets a fresh sequence instead of one supplied by the caller.
		long ntick = uniqueMonotonicSequence();
		urlecodedreq.add(new BasicNameValuePair("sq", String.valueOf(ntick)));

		urlecodedreq.add(new BasicNameValuePair("ss", session));
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));

		return executePOST(serveruri, urlecodedreq);

	}

	/**
	 * Unlike deleteFriend, the sequence comes from the caller, and that same value is both sent
	 * and signed.
	 */
	public CatfishResult acceptFriend(String server, String userpin,String recipient, long sequence) {

		URI serveruri = newServerURI(server + "/notify");
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		}

		String session = CatfishService.getUserSession();

		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();

		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("r", recipient));
		urlecodedreq.add(new BasicNameValuePair("mt", String.valueOf(MessageType.ACCEPTFRD.ordinal())));
		urlecodedreq.add(new BasicNameValuePair("sq", String.valueOf(sequence)));
		urlecodedreq.add(new BasicNameValuePair("ss", session));
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));

		// HMAC signature of the request
		try {
			// The signed text is userpin, recipient, mt ordinal and sequence joined with no
			// separator. For example, "AB", "CD", 5 and 9 give "ABCD59". If calcHmac throws, the
			// error is only logged and the request is still sent without "sec".
			urlecodedreq.add(new BasicNameValuePair("sec", calcHmac(userpin + recipient + String.valueOf(MessageType.ACCEPTFRD.ordinal()) + String.valueOf(sequence))));
		} catch (Exception e) {
			Log.e("CatfishRESTAPI","EXCEPTION:" + e.toString());
		}

		return executePOST(serveruri, urlecodedreq);

	}

	public CatfishResult deletePendingFriend(String server, String userpin,String recipient, long sequence) {

		URI serveruri = newServerURI(server + "/notify");
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		}

		String session = CatfishService.getUserSession();
		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();

		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("r", recipient));
		urlecodedreq.add(new BasicNameValuePair("mt", String.valueOf(MessageType.DELETE_FRIEND_PENDING.ordinal())));
		urlecodedreq.add(new BasicNameValuePair("sq", String.valueOf(sequence)));
		urlecodedreq.add(new BasicNameValuePair("ss", session));
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));

		// HMAC signature of the request
		try {
			urlecodedreq.add(new BasicNameValuePair("sec", calcHmac(userpin + recipient + String.valueOf(MessageType.ACCEPTFRD.ordinal()) + String.valueOf(sequence))));
		} catch (Exception e) {
			Log.e("CatfishRESTAPI","EXCEPTION:" + e.toString());
		}

		return executePOST(serveruri, urlecodedreq);

	}

	public CatfishResult deleteFriend(String server, String userpin,String recipient) {

		URI serveruri = newServerURI(server + "/notify");
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		}

		String session = CatfishService.getUserSession();

		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();

		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("r", recipient));
		urlecodedreq.add(new BasicNameValuePair("mt", String.valueOf(MessageType.DELETEFRD.ordinal())));
		long ntick = uniqueMonotonicSequence();
		urlecodedreq.add(new BasicNameValuePair("sq", String.valueOf(ntick)));
		urlecodedreq.add(new BasicNameValuePair("ss", session));
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));

		// HMAC signature of the request
		try {
			// ntick is computed once and used both for "sq" and for the signature, so the two
			// agree. Drawing a second sequence here would sign a different value than the one
			// sent.
			urlecodedreq.add(new BasicNameValuePair("sec", calcHmac(userpin + recipient + String.valueOf(MessageType.DELETEFRD.ordinal()) + String.valueOf(ntick))));
		} catch (Exception e) {
			Log.e("CatfishRESTAPI","EXCEPTION:" + e.toString());
		}

		return executePOST(serveruri, urlecodedreq);

	}

	/**
	 * A ping carries the caller's sequence and no "sec" field.
	 */
	public CatfishResult pingFriend(String server, String userpin,String recipient, long sequence) {

		URI serveruri = newServerURI(server + "/notify");
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		}

		String session = CatfishService.getUserSession();

		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();

		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("r", recipient));
		urlecodedreq.add(new BasicNameValuePair("mt", String.valueOf(MessageType.PING.ordinal())));
		urlecodedreq.add(new BasicNameValuePair("sq", String.valueOf(sequence)));
		urlecodedreq.add(new BasicNameValuePair("ss", session));
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));

		return executePOST(serveruri, urlecodedreq);

	}

}

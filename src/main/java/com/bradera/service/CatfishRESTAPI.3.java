package com.bradera.service;

import com.bradera.crypto.SimpleCrypto;
import com.bradera.util.Log;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CatfishRESTAPI {
	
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
		
	/**
	 * Request user login. The request goes to a fixed verify host,
	 * the server argument is not used.
	 * 
	 * @param server, email, userkey, imei
	 * @return catfish result of the request
	 */
	public CatfishResult loginBraderaAccount(String server, String email, String userkey, String imei) {

		CatfishResult result;
		
		try {
			userkey = SimpleCrypto.SHA1(userkey);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		String url = "192.168.2.64:8010" + "/verify?email=" + email + "&userkey=" + userkey + "&imei=" + imei + "&orgid=A3D7&v=" + CatfishService.getCatfishVersion() + "&lid=" + Locale.getDefault();
		URI serveruri = newHttpServerURI(url);
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}
	    try {
			DefaultHttpClient conn = newClientConn();
			HttpGet req = newRequestGET();
			req.setURI(serveruri);
			HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return parsingResponse(response);				
			} else if(response.getStatusLine().getStatusCode() == 500) {
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			} else if (response.getStatusLine().getStatusCode() == 404) {
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			}
			
		} catch(ClientProtocolException e) {
		} catch(AssertionError ae) {
			ae.printStackTrace();
		} catch(Exception e) {
			Log.e("CatfishRESTAPI","EXCEPTION:" + e.toString());
		}

	    shutdownConnectionManager();
		result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);

		return result;
	}
	
	/**
	 * Request user account registration
	 * 
	 * @param server, email, userkey, imei, oldpin
	 * @return catfish result of the request
	 */
	public CatfishResult registerBraderaAccount(String server, String email, String userkey, String imei, String oldpin) {
		CatfishResult result;
		URI serveruri;

		
		try {
			userkey = SimpleCrypto.SHA1(userkey);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		if(oldpin != null)
			serveruri = newServerURI(server + "/register_bradera?email=" + email + "&userkey=" + userkey + "&imei=" + imei + "&orgid=A3D7&nic=" + oldpin + "&v=" + CatfishService.getCatfishVersion() + "&lid=" + Locale.getDefault());
		else
			serveruri = newServerURI(server + "/register_bradera?email=" + email + "&userkey=" + userkey + "&imei=" + imei + "&orgid=A3D7&v=" + CatfishService.getCatfishVersion() + "&lid=" + Locale.getDefault());
			
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}
	    try {
			DefaultHttpClient conn = newClientConn();
			HttpGet req = newRequestGET();
			req.setURI(serveruri);
			HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return parsingResponse(response);				
			} else if(response.getStatusLine().getStatusCode() == 500) {
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			} else if (response.getStatusLine().getStatusCode() == 404) {
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			}
			
		} catch(ClientProtocolException e) {
		} catch(AssertionError ae) {
			ae.printStackTrace();
		} catch(Exception e) {
			Log.e("CatfishRESTAPI","EXCEPTION:" + e.toString());
		}

	    shutdownConnectionManager();
		result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);

		return result;
	}
	
	/**
	 * Activate BradeRa user
	 * 
	 * @param server, email, code
	 * @return catfish result of the request
	 */
	public CatfishResult activateBraderaUser(String server, String email, String code) {
		String session = CatfishService.getUserSession();
		CatfishResult result;
		URI serveruri = newServerURI(server + "/activate?email=" + email + "&orgid=A3D7&code=" + code + "&ss=" + session + "&v=" + CatfishService.getCatfishVersion() + "&lid=" + Locale.getDefault());
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}
	    try {
			DefaultHttpClient conn = newClientConn();
			HttpGet req = newRequestGET();
			req.setURI(serveruri);
			HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return parsingResponse(response);				
			}
			
		} catch(ClientProtocolException e) {
		} catch(AssertionError ae) {
			ae.printStackTrace();
		} catch(Exception e) {
			Log.e("CatfishRESTAPI","EXCEPTION:" + e.toString());
		}

	    shutdownConnectionManager();
		result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);

		return result;
	}

	
	/**
	 * Check the device id at the server
	 * 
	 * @param server, deviceid, orgid
	 * @return catfish result of the request
	 */
	public CatfishResult deviceCheck(String server, String deviceid, String orgid) {

		CatfishResult result;
		
		String url = server + "/check_device?imei=" + deviceid + "&orgid=" + orgid;
		URI serveruri = newServerURI(url);
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}
	    try {
			DefaultHttpClient conn = newClientConn();
			HttpGet req = newRequestGET();
			req.setURI(serveruri);
			HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return parsingDeviceCheckResponse(response);				
			} else if(response.getStatusLine().getStatusCode() == 500) {
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			} else if (response.getStatusLine().getStatusCode() == 404) {
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			}
			
		} catch(ClientProtocolException e) {
		} catch(AssertionError ae) {
			ae.printStackTrace();
		} catch(Exception e) {
			Log.e("CatfishRESTAPI","EXCEPTION:" + e.toString());
		}

	    shutdownConnectionManager();
		result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);

		return result;
	}
	
	/**
	 * Register the phone number
	 * 
	 * @param server, userpin, phoneNumber
	 * @return catfish result of the request
	 */
	public CatfishResult registerPhoneNumber(String server, String userpin, String phoneNumber) {
		String session = CatfishService.getUserSession();
		CatfishResult result;
		URI serveruri = newServerURI(server + "/registerphone?userpin=" + userpin + "&ss=" + session + "&orgid=A3D7&phone=" + phoneNumber);
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}
	    try {
			DefaultHttpClient conn = newClientConn();
			HttpGet req = newRequestGET();
			req.setURI(serveruri);
			HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return parsingRegisterPhoneResponse(response);				
			} else if(response.getStatusLine().getStatusCode() == 500) {
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			} else if (response.getStatusLine().getStatusCode() == 404) {
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			}
			
		} catch(ClientProtocolException e) {
		} catch(AssertionError ae) {
			ae.printStackTrace();
		} catch(Exception e) {
			Log.e("CatfishRESTAPI","EXCEPTION:" + e.toString());
		}

	    shutdownConnectionManager();
		result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);

		return result;
	}

	/**
	 * Get the user activity
	 * 
	 * @param server, userpin, friendpin
	 * @return catfish result of the request
	 */
	public CatfishResult getUserActivity(String server, String userpin, String friendpin) {
		String session = CatfishService.getUserSession();
		CatfishResult result;
		URI serveruri = newServerURI(server + "/useract_get?userpin=" + userpin + "&friendpin=" + friendpin + "&ss=" + session + "&orgid=A3D7&v=" + CatfishService.getCatfishVersion() + "&lid=" + Locale.getDefault());
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}
	    try {
			DefaultHttpClient conn = newClientConn();
			HttpGet req = newRequestGET();
			req.setURI(serveruri);
			HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return parsingUserActivityResponse(response);				
			} else if(response.getStatusLine().getStatusCode() == 500) {
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			} else if (response.getStatusLine().getStatusCode() == 404) {
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			}
			
		} catch(ClientProtocolException e) {
		} catch(AssertionError ae) {
			ae.printStackTrace();
		} catch(Exception e) {
			Log.e("CatfishRESTAPI","EXCEPTION:" + e.toString());
		}

	    shutdownConnectionManager();
		result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);

		return result;
	}

	
	
	/**
	 * Get the user profile info
	 * 
	 * @param server, userpin, friendpin
	 * @return catfish result of the request
	 */
	public CatfishResult getUserProfileInfo(String server, String userpin, String friendpin) {
		String session = CatfishService.getUserSession();
		String sec = null;
		String sequence;
		long ntick;
		
		ntick = System.currentTimeMillis();
		try {
			sec = calcHmac(userpin + friendpin + String.valueOf(ntick));
		} catch(Exception e) {
			Log.e("CatfishRESTAPI","EXCEPTION:" + e.toString());
		}

		sequence = String.valueOf(ntick);


		CatfishResult result;
		URI serveruri = newServerURI(server + "/getprofileinfo?userpin=" + userpin + "&friendpin=" + friendpin + "&sec=" + sec + "&sequence=" + sequence + "&ss=" + session + "&orgid=A3D7&v=" + CatfishService.getCatfishVersion() + "&lid=" + Locale.getDefault());
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}
	    try {
			DefaultHttpClient conn = newClientConn();
			HttpGet req = newRequestGET();
			req.setURI(serveruri);
			HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return parsingProfileInfoResponse(response);				
			} else if(response.getStatusLine().getStatusCode() == 500) {
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			} else if (response.getStatusLine().getStatusCode() == 404) {
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			}
			
		} catch(ClientProtocolException e) {
		} catch(AssertionError ae) {
			ae.printStackTrace();
		} catch(Exception e) {
			Log.e("CatfishRESTAPI","EXCEPTION:" + e.toString());
		}

	    shutdownConnectionManager();
		result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);

		return result;
	}
	

	
	
	/**
	 * Post message
	 * 
	 * 
	 * @param server
	 * @param userpin
	 * @param recipient
	 * @param message
	 * @param sequence
	 * @return
	 */
	public CatfishResult sendMessage(String server, String userpin, String recipient, String message, long sequence) {
		URI serveruri = newServerURI(server + "/sendmessage");
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		} else {
			String session = CatfishService.getUserSession();
			ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
			urlecodedreq.add(new BasicNameValuePair("u", userpin));
			urlecodedreq.add(new BasicNameValuePair("r", recipient));
			urlecodedreq.add(new BasicNameValuePair("m", message));
			urlecodedreq.add(new BasicNameValuePair("mt", String.valueOf(MessageType.MESSAGE.ordinal())));
			urlecodedreq.add(new BasicNameValuePair("sq", String.valueOf(sequence)));	
			urlecodedreq.add(new BasicNameValuePair("ss", session));
			urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
			urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
			urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
			
			return executePOST(serveruri, urlecodedreq);
		}
	}
	
	
		
	/**
	 * Post binary message
	 * 
	 * 
	 * @param server
	 * @param userpin
	 * @param recipient
	 * @param message
	 * @param sequence
	 * @return
	 */
	public CatfishResult sendByte(String server, String userpin, String recipient, byte[] message, long sequence) {
		String requestparam;
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("r", recipient));
		urlecodedreq.add(new BasicNameValuePair("mt", String.valueOf(MessageType.MESSAGE.ordinal())));
		urlecodedreq.add(new BasicNameValuePair("sq", String.valueOf(sequence)));	
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
		
		URLEncodedUtils temp = new URLEncodedUtils();
		requestparam = "?" + temp.format(urlecodedreq, "ISO-8859-1");
		
		URI serveruri = newServerURI(server + "/sendbyte" + requestparam);
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		} else {
			return executeByteMessagePOST(serveruri, message);
		}
		
	}
	
	
	/**
	 * send binary byte long message
	 * 
	 */
	public CatfishResult sendLongMessage(String server, String userpin, String recipient, byte[] message, long sequence) {
		String session = CatfishService.getUserSession();
		String requestparam;
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("r", recipient));
		urlecodedreq.add(new BasicNameValuePair("mt", String.valueOf(MessageType.LONG_MESSAGE.ordinal())));
		urlecodedreq.add(new BasicNameValuePair("sq", String.valueOf(sequence)));	
		urlecodedreq.add(new BasicNameValuePair("ss", session));
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
		
		URLEncodedUtils temp = new URLEncodedUtils();
		requestparam = "?" + temp.format(urlecodedreq, "ISO-8859-1");
		
		URI serveruri = newServerURI(server + "/sendbyte" + requestparam);
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		} else {
			return executeByteMessagePOST(serveruri, message);
		}
		
	}
	
	/**
	 * Post message
	 * 
	 * 
	 * @param server
	 * @param userpin
	 * @param recipient
	 * @param messagetype
	 * @param message
	 * @param sequence
	 * @return
	 */
	public CatfishResult sendMessage(String server, String userpin, String recipient, int messagetype, String message, long sequence) {
		URI serveruri = newServerURI(server + "/sendmessage");
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		} else {
			String session = CatfishService.getUserSession();
			ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
			urlecodedreq.add(new BasicNameValuePair("u", userpin));
			urlecodedreq.add(new BasicNameValuePair("r", recipient));
			urlecodedreq.add(new BasicNameValuePair("m", message));
			urlecodedreq.add(new BasicNameValuePair("mt", String.valueOf(messagetype)));
			urlecodedreq.add(new BasicNameValuePair("sq", String.valueOf(sequence)));	
			urlecodedreq.add(new BasicNameValuePair("ss", session));
			urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
			urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
			urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
		
			return executePOST(serveruri, urlecodedreq);
		}
	}
	
	
	/**
	 * Post broadcast message
	 * 
	 * 
	 * @param server
	 * @param userpin
	 * @param recipients
	 * @param message
	 * @param sequence
	 * @return
	 */
	public CatfishResult sendBroadcastMessage(String server, String userpin, String recipients, String message, long sequence) {
		URI serveruri = newServerURI(server + "/sendbcast");
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		} else {
			String session = CatfishService.getUserSession();
			ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
			urlecodedreq.add(new BasicNameValuePair("u", userpin));
			urlecodedreq.add(new BasicNameValuePair("rs", recipients));
			urlecodedreq.add(new BasicNameValuePair("m", message));
			urlecodedreq.add(new BasicNameValuePair("mt", String.valueOf(MessageType.BCASTMESSAGE.ordinal())));
			urlecodedreq.add(new BasicNameValuePair("sq", String.valueOf(sequence)));	
			urlecodedreq.add(new BasicNameValuePair("ss", session));
			urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
			urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
			urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
		
			return executePOST(serveruri, urlecodedreq);
		}
	}

	/**
	 * Post broadcast
	 * 
	 * 
	 * @param server
	 * @param userpin
	 * @param recipients
	 * @param message
	 * @param messagetype
	 * @param sequence
	 * @return
	 */
	public CatfishResult sendBroadcast(String server, String userpin, String recipients, String message, int messagetype, long sequence) {
		URI serveruri = newServerURI(server + "/sendbcast");
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		} else {
			String session = CatfishService.getUserSession();
			ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
			urlecodedreq.add(new BasicNameValuePair("u", userpin));
			urlecodedreq.add(new BasicNameValuePair("rs", recipients));
			urlecodedreq.add(new BasicNameValuePair("m", message));
			urlecodedreq.add(new BasicNameValuePair("mt", String.valueOf(messagetype)));
			urlecodedreq.add(new BasicNameValuePair("sq", String.valueOf(sequence)));	
			urlecodedreq.add(new BasicNameValuePair("ss", session));
			urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
			urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
			urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
		
			return executePOST(serveruri, urlecodedreq);
		}
	}
	
	/**
	 * Check session using PIN number
	 * 
	 * 
	 * @param server
	 * @param userpin
	 * @param session
	 * @param orgid
	 * @return
	 */
	public CatfishResult sessionCheck(String server, String userpin, String session, String orgid) {
		URI serveruri = newServerURI(server + "/session_check");
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		} else {
			ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
			urlecodedreq.add(new BasicNameValuePair("nic", userpin));
			urlecodedreq.add(new BasicNameValuePair("session", session));
			urlecodedreq.add(new BasicNameValuePair("orgid", orgid));
			urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		
			return executePOST(serveruri, urlecodedreq);
		}
	}
	
	/**
	 * Request a new session using PIN number
	 * 
	 * 
	 * @param server
	 * @param userpin
	 * @param session
	 * @param orgid
	 * @return
	 */
	public CatfishResult sessionNewOne(String server, String userpin, String session, String orgid) {
		URI serveruri = newServerURI(server + "/session_new");
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		} else {
			ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
			urlecodedreq.add(new BasicNameValuePair("nic", userpin));
			urlecodedreq.add(new BasicNameValuePair("session", session));
			urlecodedreq.add(new BasicNameValuePair("orgid", orgid));
			urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		
			return executePOST(serveruri, urlecodedreq);
		}
	}
	
}

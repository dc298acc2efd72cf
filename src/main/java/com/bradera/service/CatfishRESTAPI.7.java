package com.bradera.service;

import bradera.crypto.api.CryptoAPI;

import com.bradera.crypto.SimpleCrypto;
import com.bradera.util.Log;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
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

	/**
	 * 
	 * The status of result.
	 * 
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
		CATFISHRESTAPI_WRONG_PASSWORD
	};

	public CatfishResult resetPassword(String server, String email) {
		CatfishResult result;

		String session = CatfishService.getUserSession();

		// query values are url-encoded so that special characters survive
		String encodedEmail = email;
		try {
			if (email != null)
				encodedEmail = URLEncoder.encode(email, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		URI serveruri = newServerURI(server + 
									 "/reset_userkey?email=" + encodedEmail +
									 "&orgid=" + "A3D7" + 
									 "&ss=" + session +									 
									 "&v=" + CatfishService.getCatfishVersion() +
									 "&lid=" + Locale.getDefault());
		
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}

		try {
			DefaultHttpClient conn = newClientConn();

			HttpGet req = newRequestGET();
						
			req.setURI(serveruri);
			
			HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				return parsingResponse(response);

		} catch (ClientProtocolException e) {
			
		} catch (AssertionError ae) {
			ae.printStackTrace();
			
		} catch (Exception e) {
			Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		}
		
		shutdownConnectionManager();
			
		result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);			
		return result; 
	}

	public CatfishResult resetPasswordActivation(String server, String email, String userkey, String secretCode) {
		CatfishResult result;

		try {
			userkey = SimpleCrypto.SHA1(userkey);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String session = CatfishService.getUserSession();

		// query values are url-encoded so that special characters survive
		String encodedEmail = email;
		try {
			if (email != null)
				encodedEmail = URLEncoder.encode(email, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		URI serveruri = newServerURI(server + 
									 "/update_userkey?email=" + encodedEmail +
									 "&orgid=" + "A3D7" + 
									 "&newuserkey=" + userkey +
									 "&email_code=" + secretCode + 
									 "&ss=" + session + 
									 "&v=" + CatfishService.getCatfishVersion() +
									 "&lid=" + Locale.getDefault());		
		
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}

		try {
			DefaultHttpClient conn = newClientConn();

			HttpGet req = newRequestGET();
						
			req.setURI(serveruri);
			
			HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				return parsingResponse(response);

		} catch (ClientProtocolException e) {
			
		} catch (AssertionError ae) {
			ae.printStackTrace();
			
		} catch (Exception e) {
			Log.e("CatfishRESTAPI","EXCEPTION:" + e.toString());
		}
		
		shutdownConnectionManager();
			
		result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);			
		return result; 
	}

	public CatfishResult updateNicEmailRegister(String server, String email, String userkey, String nic) {
		CatfishResult result;

		try {
			userkey = SimpleCrypto.SHA1(userkey);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String session = CatfishService.getUserSession();

		// query values are url-encoded so that special characters survive
		String encodedEmail = email;
		String encodedNic = nic;
		try {
			if (email != null)
				encodedEmail = URLEncoder.encode(email, "UTF-8");
			if (nic != null)
				encodedNic = URLEncoder.encode(nic, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		URI serveruri = newServerURI(server + 
									 "/update_nic?email=" + encodedEmail +
									 "&orgid=" + "A3D7" + 
									 "&userkey=" + userkey +
									 "&nic=" + encodedNic + 
									 "&ss=" + session + 
									 "&v=" + CatfishService.getCatfishVersion() +
									 "&lid=" + Locale.getDefault());
		
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}

		try {
			DefaultHttpClient conn = newClientConn();

			HttpGet req = newRequestGET();

			req.setURI(serveruri);			
			
			HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				return parsingResponse(response);

		} catch (ClientProtocolException e) {
			
		} catch (AssertionError ae) {
			ae.printStackTrace();
			
		} catch (Exception e) {
			Log.e("CatfishRESTAPI","EXCEPTION:" + e.toString());
		}
		
		shutdownConnectionManager();
			
		result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);			
		return result; 
	}

	//
	//
	// Resource & Data Management
	//
	//
	
	// set user status
	public CatfishResult setUserStatus(String server, String userpin, String userstatus, long userstatusseq) {
		CatfishResult result;

		URI serveruri = newServerURI(server + 
									 "/setuserstatus");
		
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}

		String session = CatfishService.getUserSession();
		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		
		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("us", userstatus));
		urlecodedreq.add(new BasicNameValuePair("xq", String.valueOf(userstatusseq)));
		urlecodedreq.add(new BasicNameValuePair("ss", session));
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));		
		
		result = executePOST(serveruri, urlecodedreq);			
		
		return result; 
	}	

	// set user profile
	public CatfishResult setUserProfile(String server, String userpin, String userprofile) {
		CatfishResult result;

		URI serveruri = newServerURI(server + 
									 "/setpfitag");		
		
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}

		String session = CatfishService.getUserSession();
		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		
		urlecodedreq.add(new BasicNameValuePair("userpin", userpin));
		urlecodedreq.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis())));
		urlecodedreq.add(new BasicNameValuePair("tagdata", userprofile));
		urlecodedreq.add(new BasicNameValuePair("ss", session));		
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));		
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));		
		
		result = executePOST(serveruri, urlecodedreq);			
		
		return result; 
	}

	// set datastorage name
	public CatfishResult setDsName(String server, String userpin, String objowner, long objsequence, String dtname, int dttype, String dtdesc) {
		CatfishResult result;

		URI serveruri = newServerURI(server + 
									 "/setdsname");		
		
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}

		String session = CatfishService.getUserSession();
		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		
		urlecodedreq.add(new BasicNameValuePair("userpin", userpin));
		urlecodedreq.add(new BasicNameValuePair("friendpin", objowner));
		urlecodedreq.add(new BasicNameValuePair("objsequence", String.valueOf(objsequence)));
		urlecodedreq.add(new BasicNameValuePair("dtname", dtname));
		urlecodedreq.add(new BasicNameValuePair("dttype", String.valueOf(dttype)));
		urlecodedreq.add(new BasicNameValuePair("dtdesc", dtdesc));
		urlecodedreq.add(new BasicNameValuePair("ss", session));		
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));		
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));		
		
		result = executePOST(serveruri, urlecodedreq);			
		
		return result; 
	}
	
	// set user activity
	public CatfishResult setUserActivity(String server, String userpin, String userprofile) {
		CatfishResult result;

		String session = CatfishService.getUserSession();
		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		
		urlecodedreq.add(new BasicNameValuePair("userpin", userpin));
		urlecodedreq.add(new BasicNameValuePair("ts", String.valueOf(System.currentTimeMillis())));		
		urlecodedreq.add(new BasicNameValuePair("ss", session));		
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));		
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));		

		URLEncodedUtils urlencoded = new URLEncodedUtils();
		String requestparam = "?" + URLEncodedUtils.format(urlecodedreq, "ISO-8859-1");
		
		URI serveruri = newServerURI(server + 
				 					 "/useract_set" + requestparam);
		
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}
		
		result = executeUserDataPOST(serveruri, userprofile);			
		return result; 
	}

	public CatfishResult uploadProfilePhotoChunk(String server, String userpin, int imagetype, int photosize, 
												 int bytestart, int chunksize, byte[] chunk) {
		CatfishResult result;
		
		String session = CatfishService.getUserSession();
		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		
		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("it", String.valueOf(imagetype)));
		urlecodedreq.add(new BasicNameValuePair("p", String.valueOf(photosize)));
		urlecodedreq.add(new BasicNameValuePair("b", String.valueOf(bytestart)));
		urlecodedreq.add(new BasicNameValuePair("e", String.valueOf(bytestart + chunksize - 1)));		
		urlecodedreq.add(new BasicNameValuePair("ss", session));		
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));		
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));		

		URLEncodedUtils urlencoded = new URLEncodedUtils();
		String requestparam = "?" + URLEncodedUtils.format(urlecodedreq, "ISO-8859-1");
		
		URI serveruri = newServerURI(server + 
				 					 "/updatephoto" + requestparam);
		
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}
		
		result = executePhotoChunkPOST(serveruri, chunk, chunksize, false);			
		return result; 
	}

	public CatfishResult setProfilePhotoAsComplete(String server, String userpin) {
		CatfishResult result;
		
		URI serveruri = newServerURI(server + 
									 "/photocomplete");		
		
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}

		String session = CatfishService.getUserSession();
		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		
		urlecodedreq.add(new BasicNameValuePair("userpin", userpin));
		urlecodedreq.add(new BasicNameValuePair("ss", session));		
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));		
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));		
		
		result = executeOnewayPOST(serveruri, urlecodedreq);
		
		return result; 
	}

	public CatfishResult deleteProfilePhoto(String server, String userpin) {
		CatfishResult result;
		
		URI serveruri = newServerURI(server + 
									 "/photodelete");		
		
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}

		String session = CatfishService.getUserSession();
		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		urlecodedreq.add(new BasicNameValuePair("userpin", userpin));
		urlecodedreq.add(new BasicNameValuePair("ss", session));		
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));		
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));		
		
		result = executeOnewayPOST(serveruri, urlecodedreq);
		
		return result;
	}

	public CatfishResult downloadProfilePhotoChunk(String server, String userpin, String friendpin, int bytestart, int byteend, FileOutputStream chunkoutstrem) {
		CatfishResult result;

		String session = CatfishService.getUserSession();
		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		
		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("f", friendpin));
		urlecodedreq.add(new BasicNameValuePair("b", String.valueOf(bytestart)));
		urlecodedreq.add(new BasicNameValuePair("e", String.valueOf(byteend)));		
		urlecodedreq.add(new BasicNameValuePair("ss", session));		
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));		
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));		

		URLEncodedUtils urlencoded = new URLEncodedUtils();
		String requestparam = "?" + URLEncodedUtils.format(urlecodedreq, "ISO-8859-1");
		
		URI serveruri = newServerURI(server + 
				 					 "/getuserphoto" + requestparam);
		
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}
		
		result = executeDownloadGET(serveruri, urlecodedreq, chunkoutstrem, false);
		return result;
	}

	public CatfishResult getDataStorageInfo(String server, String userpin, String friendpin, long objsequence) {
		Log.d("CatfishRESTAPI","Trace getDataStorageInfo:" + userpin + " " + friendpin + " " + objsequence);
		
		CatfishResult result;
		
		URI serveruri = newServerURI(server + 
									 "/usrdatainfo");
		
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}

		String session = CatfishService.getUserSession();
		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		
		urlecodedreq.add(new BasicNameValuePair("userpin", userpin));
		urlecodedreq.add(new BasicNameValuePair("friendpin", friendpin));
		urlecodedreq.add(new BasicNameValuePair("objsequence", String.valueOf(objsequence)));
		urlecodedreq.add(new BasicNameValuePair("ss", session));		
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));		
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));		

		result = executeGetDataStorageInfoPOST(serveruri, urlecodedreq);			
		
		return result; 
	}

	public CatfishResult getSlinkInfo(String userpin, String ownerid, long objsequence) {
		CatfishResult result;

		
		URI serveruri = newHttpServerURI(CatfishService.getStreamingServer() +
				 				         "/fzstream");
		
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}

		String session = CatfishService.getUserSession();
		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		
		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("ow", ownerid));
		urlecodedreq.add(new BasicNameValuePair("oq", String.valueOf(objsequence)));
		urlecodedreq.add(new BasicNameValuePair("ss", session));		
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));		
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));		

		URLEncodedUtils urlencoded = new URLEncodedUtils();

		// the request path and query are sent encrypted to the streaming server
		CryptoAPI crypto = new CryptoAPI();
		String encReq = crypto.encryptData("/fzsti?" + URLEncodedUtils.format(urlecodedreq, "ISO-8859-1"));
		
		result = executeGetSLinkDataStorageInfoPOST(crypto, serveruri, encReq);			
		
		return result; 
	}

	public CatfishResult getSlinkInfo(String userpin, String slink) {
		CatfishResult result;
		
		URI serveruri = newHttpServerURI(CatfishService.getStreamingServer() +
				 				         "/fzstream");
		
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}

		String session = CatfishService.getUserSession();
		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		
		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("fl", slink));
		urlecodedreq.add(new BasicNameValuePair("ss", session));
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));		
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));

		URLEncodedUtils urlencoded = new URLEncodedUtils();

		// the request path and query are sent encrypted to the streaming server
		CryptoAPI crypto = new CryptoAPI();
		String encReq = crypto.encryptData("/fzsti?" + URLEncodedUtils.format(urlecodedreq, "ISO-8859-1"));
		
		result = executeGetSLinkDataStorageInfoPOST(crypto, serveruri, encReq);			
		
		return result;
	}
	
	// get datastorage name
	public CatfishResult getSlinkDataName(String server, String userpin, long objsequence, String friendpin) {
		CatfishResult result;

		URI serveruri = newServerURI(server + 
									 "/getdsname");
		
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}

		String session = CatfishService.getUserSession();
		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		
		urlecodedreq.add(new BasicNameValuePair("userpin", userpin));
		urlecodedreq.add(new BasicNameValuePair("friendpin", friendpin));
		urlecodedreq.add(new BasicNameValuePair("objsequence", String.valueOf(objsequence)));
		urlecodedreq.add(new BasicNameValuePair("ss", session));		
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));		
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));		

		result = executeGetSLinkDataStorageNamePOST(serveruri, urlecodedreq);			
		
		return result;
	}

	public CatfishResult uploadDataChunk(String server, String userpin, long objsequence, int datasize, 
										 int bytestart, int chunksize, 
										 byte[] chunk) {
		CatfishResult result;

		String session = CatfishService.getUserSession();
		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		
		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("oq", String.valueOf(objsequence)));
		urlecodedreq.add(new BasicNameValuePair("dz", String.valueOf(datasize)));
		urlecodedreq.add(new BasicNameValuePair("b", String.valueOf(bytestart)));
		urlecodedreq.add(new BasicNameValuePair("e", String.valueOf(bytestart + chunksize - 1)));		
		urlecodedreq.add(new BasicNameValuePair("ss", session));		
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));		
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));		

		URLEncodedUtils urlencoded = new URLEncodedUtils();
		String requestparam = "?" + URLEncodedUtils.format(urlecodedreq, "ISO-8859-1");
		
		URI serveruri = newServerURI(server + 
				 					 "/storeusrdata" + requestparam);
		
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}

		// the query carries the session id, so only host and path are logged
		Log.d("CatfishRESTAPI","Upload Chunk to: " + serveruri.getHost() + serveruri.getPath());
		result = executeDataChunkPOST(serveruri, chunk, chunksize, false);			

		return result;
	}
}

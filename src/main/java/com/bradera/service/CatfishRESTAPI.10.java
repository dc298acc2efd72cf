package com.bradera.service;

import com.bradera.util.Log;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Locale;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CatfishRESTAPI {

	public static enum ResultStatus {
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
		CATFISHRESTAPI_WRONG_PASSWORD;
	}
	
	
	/***********************************************
	 ***												
	 ***								PIN Manager
	 ***					
	 ***********************************************/
	
	
	public CatfishResult isDeviceRegistered (String server, String deviceid) {
		CatfishResult result;
		URI serveruri = newServerURI(server + "/pinman_devidisreg?" + "deviceid=" + deviceid
				+ "&v=" + String.valueOf(CatfishService.getCatfishVersion()) 
				+ "&lid=" + Locale.getDefault());
		if (serveruri == null)
			return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		try {
			DefaultHttpClient conn = newClientConn();
			HttpGet req = newRequestGET();
			req.setURI(serveruri); 
		    HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == 200) 
				return parsingPinManagerResponse(response);
		} catch (ClientProtocolException e) {
			
		} catch(AssertionError ae) {
			ae.printStackTrace();
		} catch (Exception e) {
			Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		}
		shutdownConnectionManager();
		return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}

	
	public CatfishResult isUserpinExists (String server, String userpin) {
		CatfishResult result;
		URI serveruri = newServerURI(server + "/pinman_pinexists?" + "userpin=" + userpin
				+ "&v=" + String.valueOf(CatfishService.getCatfishVersion()) 
				+ "&lid=" + Locale.getDefault());
		if (serveruri == null)
			return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		try {
			DefaultHttpClient conn = newClientConn();
			HttpGet req = newRequestGET();
			req.setURI(serveruri); 
		    HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == 200) 
				return parsingPinManagerResponse(response);
		} catch (ClientProtocolException e) {
			
		} catch(AssertionError ae) {
			ae.printStackTrace();
		} catch (Exception e) {
			Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		}
		shutdownConnectionManager();
		return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}

	
	public CatfishResult registerDevidNPin (String server, String userpin, String deviceid, String key) {
		CatfishResult result;
		URI serveruri = newServerURI(server + "/pinman_regs?" + "userpin=" + userpin + "&deviceid=" + deviceid
				+ "&userkey=" + key
				+ "&v=" + String.valueOf(CatfishService.getCatfishVersion()) 
				+ "&lid=" + Locale.getDefault());
		if (serveruri == null)
			return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		try {
			DefaultHttpClient conn = newClientConn();
			HttpGet req = newRequestGET();
			req.setURI(serveruri); 
		    HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == 200) 
				return parsingPinManagerResponse(response);
		} catch (ClientProtocolException e) {
			
		} catch(AssertionError ae) {
			ae.printStackTrace();
		} catch (Exception e) {
			Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		}
		shutdownConnectionManager();
		return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}

	
	public CatfishResult generatePIN (String server) {
		CatfishResult result;
		URI serveruri = newServerURI(server + "/pingen_getpin?" 
				+ "v=" + String.valueOf(CatfishService.getCatfishVersion()) 
				+ "&lid=" + Locale.getDefault());
		if (serveruri == null)
			return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		try {
			DefaultHttpClient conn = newClientConn();
			HttpGet req = newRequestGET();
			req.setURI(serveruri); 
		    HttpResponse response = conn.execute(req);		    
			if (response.getStatusLine().getStatusCode() == 200) 
				return parsingPinManagerResponse(response);
		} catch (ClientProtocolException e) {
			
		} catch(AssertionError ae) {
			ae.printStackTrace();
		} catch (Exception e) {
			Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		}
		shutdownConnectionManager();
		return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}
		
	
	public CatfishResult getPinFromDevId(String server, String deviceid, String key) {
		CatfishResult result;
		URI serveruri = newServerURI(server + "/pinman_pinfromdev?" 
				+ "deviceid=" + deviceid 
				+ "&userkey=" + key 
				+ "&v=" + String.valueOf(CatfishService.getCatfishVersion()) 
				+ "&lid=" + Locale.getDefault());
		if (serveruri == null)
			return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		try {
			DefaultHttpClient conn = newClientConn();
			HttpGet req = newRequestGET();
			req.setURI(serveruri); 
		    HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == 200)
				return parsingPinManagerResponse(response);
		} catch (ClientProtocolException e) {
			
		} catch(AssertionError ae) {
			ae.printStackTrace();
		} catch (Exception e) {
			Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		}
		shutdownConnectionManager();
		return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}
	
	
	public CatfishResult getPinToRestore(String server, String deviceid) {
		CatfishResult result;
		URI serveruri = newServerURI(server + "/pinman_pinfromdev?" 
				+ "deviceid=" + deviceid 
				+ "&v=" + String.valueOf(CatfishService.getCatfishVersion()) 
				+ "&lid=" + Locale.getDefault());
		if (serveruri == null)
			return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		try {
			DefaultHttpClient conn = newClientConn();
			HttpGet req = newRequestGET();
			req.setURI(serveruri); 
		    HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == 200)
				return parsingGetPinToRestoreResponse(response);
		} catch (ClientProtocolException e) {
			
		} catch(AssertionError ae) {
			ae.printStackTrace();
		} catch (Exception e) {
			Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		}
		shutdownConnectionManager();
		
		return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}
	
	
	public CatfishResult changeUserKey(String server, String longpin, String olduserkey, String newuserkey) {
		CatfishResult result;
		URI serveruri = newServerURI(server + "/pinman_changekey?" 
				+ "longpin=" + longpin
				+ "&olduserkey=" + olduserkey
				+ "&newuserkey=" + newuserkey
				+ "&v=" + String.valueOf(CatfishService.getCatfishVersion()) 
				+ "&lid=" + Locale.getDefault());
		if (serveruri == null)
			return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		try {
			DefaultHttpClient conn = newClientConn();
			HttpGet req = newRequestGET();
			req.setURI(serveruri); 
		    HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == 200) 
				return parsingPinManagerResponse(response);
		} catch (ClientProtocolException e) {
			
		} catch(AssertionError ae) {
			ae.printStackTrace();
		} catch (Exception e) {
			Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		}
		shutdownConnectionManager();
		return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}
	
	
	public CatfishResult checkDeviceMessage(String server, String deviceid) {
		CatfishResult result;
		URI serveruri = newServerURI(server + "/pinman_checkdevmessage?" 
				+ "deviceid=" + deviceid
				+ "&v=" + String.valueOf(CatfishService.getCatfishVersion()) 
				+ "&lid=" + Locale.getDefault());
		if (serveruri == null)
			return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		try {
			DefaultHttpClient conn = newClientConn();
			HttpGet req = newRequestGET();
			req.setURI(serveruri); 
		    HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == 200) 
				return parsingPinManagerResponse(response);
		} catch (ClientProtocolException e) {
			
		} catch(AssertionError ae) {
			ae.printStackTrace();
		} catch (Exception e) {
			Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		}
		shutdownConnectionManager();
		return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}
	
	
	public CatfishResult getDeviceMessage(String server, String deviceid) {
		CatfishResult result;
		URI serveruri = newServerURI(server + "/pinman_getdevmessage?" 
				+ "deviceid=" + deviceid
				+ "&v=" + String.valueOf(CatfishService.getCatfishVersion()) 
				+ "&lid=" + Locale.getDefault());
		if (serveruri == null)
			return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		try {
			DefaultHttpClient conn = newClientConn();
			HttpGet req = newRequestGET();
			req.setURI(serveruri); 
		    HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == 200) 
				return parsingPinManagerResponse(response);
		} catch (ClientProtocolException e) {
			
		} catch(AssertionError ae) {
			ae.printStackTrace();
		} catch (Exception e) {
			Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		}
		shutdownConnectionManager();
		return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}
	
	
	/***********************************************
	 ***												
	 ***								Sticker
	 ***					
	 ***********************************************/
	
	public CatfishResult getStickerInfo(String server, String userpin, String stickerId) {
		CatfishResult result;
		URI serveruri = newServerURI(server + "/getstickerinfo?" 
				+ "id=" + stickerId
				+ "&v=" + String.valueOf(CatfishService.getCatfishVersion()) 
				+ "&lid=" + Locale.getDefault());
		if (serveruri == null)
			return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		try {
			DefaultHttpClient conn = newClientConn();
			HttpGet req = newRequestGET();
			req.setURI(serveruri); 
		    HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == 200) 
				return parsingStickerResponse(response);
		} catch (ClientProtocolException e) {
			
		} catch(AssertionError ae) {
			ae.printStackTrace();
		} catch (Exception e) {
			Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		}
		shutdownConnectionManager();
		return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}
	
	public CatfishResult getStickerPackageInfo(String server, String userpin, String stickerPackageId) {
		CatfishResult result;
		URI serveruri = newServerURI(server + "/getstickerpackageinfo?" 
				+ "pk=" + stickerPackageId
				+ "&v=" + String.valueOf(CatfishService.getCatfishVersion()) 
				+ "&lid=" + Locale.getDefault());
		if (serveruri == null)
			return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		try {
			DefaultHttpClient conn = newClientConn();
			HttpGet req = newRequestGET();
			req.setURI(serveruri); 
		    HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == 200) 
				return parsingStickerResponse(response);
		} catch (ClientProtocolException e) {
			
		} catch(AssertionError ae) {
			ae.printStackTrace();
		} catch (Exception e) {
			Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		}
		shutdownConnectionManager();
		return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}
	
	public CatfishResult downloadStickerChunk(String server, String stickerId, long bytestart, long byteend) {		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		urlecodedreq.add(new BasicNameValuePair("id", stickerId));
		urlecodedreq.add(new BasicNameValuePair("bs", String.valueOf(bytestart)));
		urlecodedreq.add(new BasicNameValuePair("be", String.valueOf(byteend)));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
		
		URLEncodedUtils uu = new URLEncodedUtils();
		String requestparam = "?" + uu.format(urlecodedreq, "ISO-8859-1");
		URI serveruri = newServerURI(server + "/getsticker" + requestparam);
		if (serveruri == null)
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		else 
			return executeDownloadGET(serveruri, urlecodedreq, stickerId);

	}
	
	
	public CatfishResult downloadStickerPackageChunk(String server, String stickerPackageId, long bytestart, long byteend, FileOutputStream chunkoutstrem) {		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		urlecodedreq.add(new BasicNameValuePair("pk", stickerPackageId));
		urlecodedreq.add(new BasicNameValuePair("bs", String.valueOf(bytestart)));
		urlecodedreq.add(new BasicNameValuePair("be", String.valueOf(byteend)));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
		
		URLEncodedUtils uu = new URLEncodedUtils();
		String requestparam = "?" + uu.format(urlecodedreq, "ISO-8859-1");
		URI serveruri = newServerURI(server + "/getstickerpackage" + requestparam);
		if (serveruri == null)
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		else 
			return executeDownloadGET(serveruri, urlecodedreq, chunkoutstrem, false);

	}
	
	
	/***********************************************
	 ***												
	 ***								Send P2P
	 ***					
	 ***********************************************/
	
	private CatfishResult executeP2PPOST(URI serveruri, ArrayList<BasicNameValuePair> urlecodedreq) {
		UrlEncodedFormEntity entity;
		try {
			entity = new UrlEncodedFormEntity(urlecodedreq);
			DefaultHttpClient conn = newClientConn();
			HttpPost req = newRequestPOST();
			req.setURI(serveruri);
			req.setEntity(entity);
			HttpResponse response = conn.execute(req);
			urlecodedreq.clear();
			if (response.getStatusLine().getStatusCode() == 500 || response.getStatusLine().getStatusCode() == 404)
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			else if (response.getStatusLine().getStatusCode() == 200)
				return parsingP2PResponse(response);
		} catch (ClientProtocolException e) {
			
		} catch (AssertionError ae) {
			ae.printStackTrace();
		} catch (Exception e) {
			Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		}
		shutdownConnectionManager();
		return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}

	
	private CatfishResult executeP2PPOST(URI serveruri, byte[] chunk, boolean secure) {
		try {
			DefaultHttpClient conn;
			if (secure) {
				conn = newClientConn();
			} else {
				serveruri = changeToNonSecureServerUri(serveruri);
				conn = newNonSecureClientConn();
			}
			HttpPost req = newRequestPOST();
			req.setURI(serveruri);
			req.setEntity(new ByteArrayEntity(chunk));
			HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == 500 || response.getStatusLine().getStatusCode() == 404)
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			else if (response.getStatusLine().getStatusCode() == 200)
				return parsingP2PResponse(response);
		} catch (ClientProtocolException e) {
			
		} catch (AssertionError ae) {
			ae.printStackTrace();
		} catch (Exception e) {
			Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		}
		shutdownConnectionManager();
		return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}
		
}

package com.bradera.service;

import bradera.crypto.api.CryptoAPI;
import com.bradera.facebook.SyncObject;
import com.bradera.util.Log;
import java.net.URI;
import java.util.ArrayList;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CatfishRESTAPI
{
	//THE NETWORK EVENTS
	public enum ResultStatus {
        CATFISHRESTAPI_SUCCESS, 
        CATFISHRESTAPI_UNDEFINED, 
        CATFISHRESTAPI_FAILURE,
        
        //The server returned an error response
        CATFISHRESTAPI_SOMEERROR,
        CATFISHRESTAPI_EMPTY,
        CATFISHRESTAPI_NOTFOUND,
        
        //Server responses when checking for incoming P2P data
        CATFISHRESTAPI_P2P_WAITBLOCK,
        CATFISHRESTAPI_P2P_ENDOFDATA,
        
        //Errors returned by server
        CATFISHRESTAPI_INVALID_TOPIC,
        CATFISHRESTAPI_INVALID_MEMBER_TOPIC,
        CATFISHRESTAPI_INVALID_ACTION_TOPIC,
        CATFISHRESTAPI_DEVICEID_ALREADYREGISTERED,
        CATFISHRESTAPI_PIN_ALLREADYEXISTS,
        CATFISHRESTAPI_WRONG_PASSWORD        
    };
    	
	/**
	 * Sends a UTF-8 form POST and maps the reply. A 200 is parsed by parsingResponse, and a 500 or
	 * 404 becomes SOMEERROR. Every other outcome becomes FAILURE.
	 */
	private CatfishResult executePOST(URI serveruri,ArrayList<BasicNameValuePair> urlecodedreq)
	{
		try
		{
			Log.d("CatfishRESTAPI", "executePOST: "+urlecodedreq.toString());
	        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(urlecodedreq,"UTF-8");
    		DefaultHttpClient conn=newClientConn();
    		HttpPost req=newRequestPOST();
    		req.setURI(serveruri);
    		req.setEntity(entity);
    		Log.d("CatfishRESTAPI", "executePOSTURL: "+req.getRequestLine().getUri());
    		HttpResponse response= conn.execute(req);
    		// The caller's parameter list is emptied once the request has been sent, so it must be
    		// refilled before another call. If an exception is thrown earlier, the list keeps its
    		// contents.
    		urlecodedreq.clear();
    		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
    		{ 
    			Log.d("CatfishRESTAPI", "executePOST OK: Parsing Response");
    			return parsingResponse(response);
    		}
    		else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR || response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND)
    		{
    			Log.d("CatfishRESTAPI", "executePOST Server Error");
    			// The body of an error reply is drained so the client can release the connection
    			// for reuse.
    			HttpEntity response_entity = response.getEntity();
	        	if (response_entity != null) {
	        		response_entity.consumeContent();
	        	}
    			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
    		}
		}
		catch (ClientProtocolException e)
		{	
			
		}
		catch (AssertionError ae)
		{
			ae.printStackTrace();
		}
		catch (Exception e)
		{	
		    Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		    
		}
		// Any status other than 200, 500 or 404 ends here, as does any exception. The connection
		// manager is shut down and the caller gets FAILURE.
		shutdownConnectionManager();
		return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}	
	
	/**
	 * Same status mapping as executePOST, but the body is the raw byte array and there is no
	 * parameter list to clear.
	 */
	private CatfishResult executeByteMessagePOST(URI serveruri,byte[] message)
	{
		try
		{
    		DefaultHttpClient conn=newClientConn();
    		HttpPost req=newRequestPOST();
    		req.setURI(serveruri);
    		req.setEntity(new ByteArrayEntity(message));
    		HttpResponse response= conn.execute(req);
    	    		
    		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
    		{ 
    			Log.d("CatfishRESTAPI", "executePOST OK: Parsing Response");
    			return parsingResponse(response);
    		}
    		else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR || response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND)
    		{
    			Log.d("CatfishRESTAPI", "executePOST Server Error");
    			HttpEntity response_entity = response.getEntity();
	        	if (response_entity != null) {
	        		response_entity.consumeContent();
	        	}
    			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
    		}
		}
		catch (ClientProtocolException e)
		{	
			
		}
		catch (AssertionError ae)
		{
			ae.printStackTrace();
		}
		catch (Exception e)
		{	
		    Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		    
		}
		shutdownConnectionManager();
		return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}	
	
	private CatfishResult executeOnewayPOST(URI serveruri, ArrayList<BasicNameValuePair> urlecodedreq)
	{
		try
		{
    		// No charset is given, so the form is encoded with the library's default rather than
    		// the UTF-8 used by the other form posts.
    		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(urlecodedreq);
    		DefaultHttpClient conn = newClientConn();
    		HttpPost req = newRequestPOST();
    		req.setURI(serveruri);
    		req.setEntity(entity);
    		HttpResponse response = conn.execute(req);
    		urlecodedreq.clear();
    		
    		//CONSUME ENTITY (Avoid waste connections!)
    		
    		HttpEntity response_entity = response.getEntity();
        	if (response_entity != null) {
        		response_entity.consumeContent();
        	}
    		
        	Log.d("CatfishRESTAPI", "ps ---> " + response.getStatusLine().getStatusCode());
    		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
    		{ 
    			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SUCCESS);
    		}
    		else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR || response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND)
    		{
    			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
    		}
		}
		catch (ClientProtocolException e)
		{	
			
		}
		catch (AssertionError ae)
		{
			ae.printStackTrace();
		}
		catch (Exception e)
		{	
		    Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		    
		}
		shutdownConnectionManager();
		return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}	

	
	/**
	 * Same flow as executePOST, except a 200 reply is handed to parsingDataStorageInfoResponse.
	 */
	private CatfishResult executeGetDataStorageInfoPOST(URI serveruri,ArrayList<BasicNameValuePair> urlecodedreq)
	{
		try
		{
			Log.d("CatfishRESTAPI", "executePOST: "+urlecodedreq.toString());
	        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(urlecodedreq,"UTF-8");
    		DefaultHttpClient conn=newClientConn();
    		HttpPost req=newRequestPOST();
    		req.setURI(serveruri);
    		req.setEntity(entity);
    		HttpResponse response= conn.execute(req);
    		urlecodedreq.clear();
    		Log.d("CatfishRESTAPI", "ps ---> " + response.getStatusLine().getStatusCode());
    		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
    		{
    			return parsingDataStorageInfoResponse(response);
    		}
    		else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR || response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND)
    		{
    			HttpEntity response_entity = response.getEntity();
	        	if (response_entity != null) {
	        		response_entity.consumeContent();
	        	}
    			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
    		}
		}
		catch (ClientProtocolException e)
		{	
			
		}
		catch (AssertionError ae)
		{
			ae.printStackTrace();
		}
		catch (Exception e)
		{	
		    Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		    
		}
		shutdownConnectionManager();
		return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}	
	
	
	
	private CatfishResult executeGetSLinkDataStorageInfoPOST(CryptoAPI crypto, URI serveruri, String encReq)
	{
		try
		{
		      // The encrypted request is sent as a plain string body. The crypto object is used
		      // only by the response parser.
		      StringEntity se = new StringEntity(encReq);  
	    		DefaultHttpClient conn=newClientConn();
	    		HttpPost req=newRequestPOST();
	    		req.setURI(serveruri);
	    		req.setEntity(se);
	    		HttpResponse response= conn.execute(req);
	    		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
	    		{    		  
	    			return parsingSlinkDataInfoResponse(crypto, response); 
	    		}
	    		else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR || response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND)
	    		{
	    			HttpEntity response_entity = response.getEntity();
		        	if (response_entity != null) {
		        		response_entity.consumeContent();
		        	}
	    			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
	    		}
		}
		
		catch (ClientProtocolException e)
		{	
			
		}
		catch (AssertionError ae)
		{
			ae.printStackTrace();
		}
		catch (Exception e)
		{	
		    Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		    
		}
		shutdownConnectionManager();
		return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}	
	
	
	
	/**
	 * Same flow as executePOST, except a 200 reply is handed to parsingSlinkDataNameResponse.
	 */
	private CatfishResult executeGetSLinkDataStorageNamePOST(URI serveruri,ArrayList<BasicNameValuePair> urlecodedreq)
	{
		
		try
		{
    		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(urlecodedreq,"UTF-8");
    		DefaultHttpClient conn = newClientConn();
    		HttpPost req = newRequestPOST();
    		req.setURI(serveruri);
    		req.setEntity(entity);
    		HttpResponse response = conn.execute(req);
    		urlecodedreq.clear();
    		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
    		{ 
    			return parsingSlinkDataNameResponse(response);
    		}
    		else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR || response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND)
    		{
    			HttpEntity response_entity = response.getEntity();
	        	if (response_entity != null) {
	        		response_entity.consumeContent();
	        	}
    			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
    		}
		}
		catch (ClientProtocolException e)
		{	
			
		}
		catch (AssertionError ae)
		{
			ae.printStackTrace();
		}
		catch (Exception e)
		{	
		    Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		    
		}
		shutdownConnectionManager();
		return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
		
	}	

	
	
	/**
	 * The branch is chosen by success.context. An unrecognised context still yields SUCCESS, with
	 * no pin fields set. Every non-success path shuts down the connection manager before
	 * returning.
	 */
	private CatfishResult parsingPinManagerResponse(HttpResponse response)
	{
		CatfishResult result;
		try
		{
			HttpEntity response_entity = response.getEntity();
			// The whole body is read into a string first, so consuming it afterwards only releases
			// the connection.
			String resp = convertResponsebodyToString(response_entity.getContent());
			JSONObject jsonresp = new JSONObject(resp);
		    //ALWAYS CONSUME RESPONSE           
            if (response_entity != null) {
            	response_entity.consumeContent();
            }
        	if (jsonresp.has("success"))
        	{
        		JSONObject jsonsuccess = jsonresp.getJSONObject("success");
	        	result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SUCCESS);        	
	        	if (jsonsuccess.getString("context").compareTo("pinmanregister") == 0)
	        	{
	        		String longpin=jsonsuccess.getString("longpin");
	        		result.longpin=longpin;
	        	}
	        	else if (jsonsuccess.getString("context").compareTo("pingen") == 0) 
	            {
	        		String pin=jsonsuccess.getString("pin10d");
	        		result.userpin=pin;
	            }
	        	else if (jsonsuccess.getString("context").compareTo("pinmangetpinfromdev") == 0) 
	            {
	       		    String pin=jsonsuccess.getString("userpin");
	       		    String longpin=jsonsuccess.getString("userlongpin");
	       		    result.userpin=pin;
	       		    result.longpin=longpin;	       		    	
	            }
	        	else if (jsonsuccess.getString("context").compareTo("pinmanchangeuserkey") == 0)
	        	{
	        		String longpin=jsonsuccess.getString("longpin");
	        		result.longpin=longpin;	
	        	}
	        	else if (jsonsuccess.getString("context").compareTo("pinmangetdevmessage") == 0)
	        	{
	        			// The server's messagetype is matched against the enum's ordinal, so
	        			// reordering MessageType changes which wire value counts as ACCOUNT. Any
	        			// other type adds no message but the result is still SUCCESS.
	        			if (jsonsuccess.getInt("messagetype") == MessageType.ACCOUNT.ordinal())
	        			{
			        		CatfishMessageObject cmo = new CatfishMessageObject();
			        		cmo.userpin = jsonsuccess.getString("userpin");
			        		cmo.userkey = jsonsuccess.getString("userkey");			        	
			        		cmo.longpin = jsonsuccess.getString("userlongpin");
			        		cmo.messagetype = MessageType.ACCOUNT;
			        		result.addMessage(cmo);
	        			}
	        	}
	        	
        	}
        	else if (jsonresp.has("notfound")) //SERVER OK BUT PIN NOT FOUND
            {
	        	shutdownConnectionManager();
	        	result = new CatfishResult(ResultStatus.CATFISHRESTAPI_NOTFOUND);
            }
        	else
        	{
	        	if (jsonresp.has("error")) 
	            {
	        		//ALLREADY DEVICEID REGISTERED
	        		JSONObject jsonerror = jsonresp.getJSONObject("error");
	        		// Code 87 maps to DEVICEID_ALREADYREGISTERED and 74 to PIN_ALLREADYEXISTS. Any
	        		// other code, a body with neither "error" nor "exception", falls through to
	        		// SOMEERROR.
	        		if (jsonerror.getInt("code") == 87)
	        		{
	        			shutdownConnectionManager();
	                	return new CatfishResult(ResultStatus.CATFISHRESTAPI_DEVICEID_ALREADYREGISTERED);
	        		}
	        		//FIELD PIN ALLREADY EXISTS ERROR CODE (DUPLICATE KEY)
	        		else if (jsonerror.getInt("code") == 74)
	        		{
	        			shutdownConnectionManager();
	                	return new CatfishResult(ResultStatus.CATFISHRESTAPI_PIN_ALLREADYEXISTS);
	        		}
	        		
	            }
	        	else if (jsonresp.has("exception"))
	        	{
	        		shutdownConnectionManager();
	            	return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	        	}
	        	        		
	        	shutdownConnectionManager();
	        	result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR); 
        	}
		}
		catch (Exception e)
		{
		    Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		    shutdownConnectionManager();
		    result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE); 
		    
		}
		return result;
	}
	
	private CatfishResult parsingGetPinToRestoreResponse(HttpResponse response)
	{
		CatfishResult result;
		try
		{
			HttpEntity response_entity = response.getEntity();

			String resp = convertResponsebodyToString(response_entity.getContent());
			JSONObject jsonresp = new JSONObject(resp);
			Log.d("CatfishRESTAPI", "Response: " + resp);
			
			if (response_entity != null) {
            	response_entity.consumeContent();
            }

			// Both pin fields are optional, so a success may carry either, both or neither.
			if (jsonresp.has("success"))
        	{

        		result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SUCCESS);

        		JSONObject jsonsuccess = jsonresp.getJSONObject("success");
        		
        		if (jsonsuccess.has("userpin"))
        		{
        			result.userpin = jsonsuccess.getString("userpin");
        			
        		}
        		
        		if (jsonsuccess.has("longpin"))
        		{
        			result.longpin = jsonsuccess.getString("longpin");

        		}

        	}
			else
			{
				if (jsonresp.has("error"))
				{
					JSONObject jsonerror = jsonresp.getJSONObject("error");

					// An error whose context is "pinmangetpinfromdev" and that still carries a
					// userpin is reported as SUCCESS with only userpin set. This path leaves the
					// connection manager running. An error without "context" throws here and ends
					// as FAILURE.
					if (jsonerror.getString("context").compareTo("pinmangetpinfromdev") == 0) 
					{
						if (jsonerror.has("userpin"))
						{
							result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SUCCESS);
							result.userpin = jsonerror.getString("userpin");
							
							return result;
						}

					}
				}
				else if (jsonresp.has("exception"))
				{
					shutdownConnectionManager();
					return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
				}
				
				shutdownConnectionManager();
				result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			}
		}
		catch (Exception e)
		{
			Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
			shutdownConnectionManager();
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
		}

		return result;	
	}
	
	/**
	 * Keys are tested in order, so "success" wins over "p2pchannelinfo" and "p2pwaitblock" if
	 * several are present. An unrecognised body gives SOMEERROR without shutting anything down.
	 */
	private CatfishResult parsingP2PResponse(HttpResponse response)
	{
		CatfishResult result;    
		try
		{
			HttpEntity response_entity = response.getEntity();
			String resp = convertResponsebodyToString(response_entity.getContent());
			JSONObject jsonresp = new JSONObject(resp);
            //ALWAYS CONSUME RESPONSE           
            if (response_entity != null) {
            	response_entity.consumeContent();
            }
            Log.d("CatfishRESTAPI", "Messages:"+jsonresp.toString());
            if (jsonresp.has("success"))
            {
            	
            	jsonresp.getJSONObject("success");
            	result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SUCCESS);
            }
            else if (jsonresp.has("p2pchannelinfo"))
            {
            	JSONObject p2presponse = jsonresp.getJSONObject("p2pchannelinfo");
            	result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SUCCESS);
            	result.p2p_senderpin=p2presponse.getString("sender");
            	// The fields are read with getInt or getLong as shown. A missing field or a
            	// non-numeric value throws and ends as FAILURE.
            	result.p2p_datasize=p2presponse.getInt("datasize");
            	result.p2p_channelid=p2presponse.getLong("channelid");
            	result.p2p_timestamp=p2presponse.getLong("timestamp");
            	result.p2p_dataname=p2presponse.getString("dataname");
            	result.p2p_binarystream_type=p2presponse.getInt("binarystream_type");
            }
            else if (jsonresp.has("p2pwaitblock"))
            {
            	JSONObject p2presponse = jsonresp.getJSONObject("p2pwaitblock");
            	result = new CatfishResult(ResultStatus.CATFISHRESTAPI_P2P_WAITBLOCK);
            	result.bytestart=p2presponse.getInt("bytestart");
            	// byteend holds the server's "lastbytestored" and byteread holds "lastbyteread".
            	// chunksize is always 0 for a wait block.
            	result.byteend=p2presponse.getInt("lastbytestored");
            	result.byteread=p2presponse.getInt("lastbyteread");
            	result.chunksize=0;
            	
            }
            else
            {
            	result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
            }
        
		}
		catch (Exception e)
		{
		    Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		    shutdownConnectionManager();
		    result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
		}
		return result;
	}

	private CatfishResult parsingSyncResponse(HttpResponse response)
	{
		Log.d("CatfishRESTAPI", "FacebookSyncParsing");
		CatfishResult result;    
		try
		{
			HttpEntity response_entity = response.getEntity();
			String resp = convertResponsebodyToString(response_entity.getContent());
            //ALWAYS CONSUME RESPONSE           
            if (response_entity != null) {
            	response_entity.consumeContent();
            }
            JSONObject jsonresp = new JSONObject(resp);
            Log.d("CatfishRESTAPI", "Facebook "+jsonresp);
            if (jsonresp.has("success"))
            {
            	
            	JSONObject postresponse = jsonresp.getJSONObject("success");
            	Log.d("CatfishRESTAPI", "Facebook "+postresponse);
            	result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SUCCESS);
            	// One account entry can add two SyncObjects, one keyed by fbid and one by email.
            	// Each is paired with "nic", which must exist whenever either key does.
            	if(postresponse.has("accounts")){
                	Log.d("CatfishRESTAPI", "Facebook Sync Parsing return result");
            		JSONArray account = postresponse.getJSONArray("accounts");
            		for(int i=0 ; i< account.length(); i++){
            			JSONObject parse = account.getJSONObject(i);
            			if(parse.has("fbid")){
            				result.addSync(new SyncObject(parse.getString("fbid"), parse.getString("nic")));
            				Log.d("CatfishRESTAPI", "Facebook " + parse.getString("fbid")+" "+parse.getString("nic"));
            			}
            			if(parse.has("email")){
            				result.addSync(new SyncObject(parse.getString("email"), parse.getString("nic")));
            				Log.d("CatfishRESTAPI", "Facebook " + parse.getString("email")+" "+parse.getString("nic"));
            			}
            		}
            		Log.d("CatfishRESTAPI", "result " + result.toString());
            		return result;
            	}
            	
            }
            
            else
            {
            	new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE); 
            }
        
		}
		catch (Exception e)
		{
		    shutdownConnectionManager();
		    new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
		}
    	// Every path that does not return inside the accounts branch ends here with SOMEERROR.
    	// That includes a success without "accounts" and a body that fails to parse.
    	result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR); 
		return result;
	}
	
	
	/**
	 * Used for every plain 200 reply. Every field present under "success" is copied, so one parser
	 * serves all APIs.
	 */
	private CatfishResult parsingResponse(HttpResponse response)
	{
		CatfishResult result;    
		try
		{
			HttpEntity response_entity = response.getEntity();
			String resp = convertResponsebodyToString(response_entity.getContent());
            //ALWAYS CONSUME RESPONSE           
            if (response_entity != null) {
            	response_entity.consumeContent();
            }
            Log.d("CatfishRESTAPI", "Messages:" + resp);
        	JSONObject jsonresp = new JSONObject(resp);
            
            if (jsonresp.has("success"))
            {
            	JSONObject postresponse = jsonresp.getJSONObject("success");
            	result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SUCCESS);
            	long object_sequence=0L;
            	//TRY THE PARSING FROM ALL APIS ONCE!

            	if(postresponse.has("timestamp") == true)
            	{
            		result.timestamp=postresponse.getLong("timestamp");	
            	}	
            	
            	
            	String object_owner=null;
            	if(postresponse.has("objectowner") == true)
            	{
            		object_owner=postresponse.getString("objectowner");
            	}
            	
            	if(postresponse.has("objsequence") == true)
            	{
            		object_sequence=postresponse.getLong("objsequence");	
            	}
            	
            	if(postresponse.has("sequence") == true)
            	{
            		object_sequence=postresponse.getLong("sequence");	
            	}
            	
            	// The message object takes the sequence and owner read above, so those reads must
            	// stay ahead of this one. The same text is copied again into result.message below.
            	if(postresponse.has("message") == true)
            	{
            		CatfishMessageObject catfishmsgobj = CatfishMessageObject.obtain(null,null,postresponse.getString("message"), 0, 0, 0L, object_sequence, object_owner, 0L, 0L);
            		result.addMessage(catfishmsgobj);	
            	}
            	
            	if(postresponse.has("code") == true)
            	{
            		result.code = postresponse.getInt("code");
            	}
            	
            	if(postresponse.has("message") == true)
            	{
            		result.message = postresponse.getString("message");
            	}
            	
            	if(postresponse.has("status") == true)
            	{
            			result.status = postresponse.getInt("status");
             	}
            	
            	// The server's "nic" is stored as the result's userpin.
            	if(postresponse.has("nic") == true)
            	{
            		result.userpin = postresponse.getString("nic");
            	}
            	
            	if(postresponse.has("session") == true)
            	{
            		result.session = postresponse.getString("session");
            	}
            	
            	if(postresponse.has("newsession") == true)
            	{
            		result.newsession = postresponse.getString("newsession");
            	}
            	if(postresponse.has("customid") == true)
            	{
            		result.customid = postresponse.getString("customid");
            	}
            	if(postresponse.has("email") == true)
            	{
            		result.email = postresponse.getString("email");
            	}
            	if(postresponse.has("phone") == true)
            	{
            		result.phone = postresponse.getString("phone");
            	}
            	
            	
            	return result;
            }
            else if (jsonresp.has("friendlistinfo"))
            {
            	// Both "userpin" and "timestamp" are required here. If either is missing, the
            	// reply becomes FAILURE through the catch below.
            	JSONObject flistinfo = jsonresp.getJSONObject("friendlistinfo");
            	result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SUCCESS);
            	result.userpin = flistinfo.getString("userpin");
            	result.timestamp = flistinfo.getLong("timestamp");
            	return result;
            }
            else if (jsonresp.has("error"))
            {
            	JSONObject errorinfo = jsonresp.getJSONObject("error");
            	if (errorinfo.has("code"))
            	{
            		// Codes 65, 69 and 70 map to the three topic errors. Other codes, or an error
            		// without a code, fall through to SOMEERROR, and the connection manager keeps
            		// running.
            		if (errorinfo.getInt("code") == 65)
            		{
            			return new CatfishResult(ResultStatus.CATFISHRESTAPI_INVALID_TOPIC);
            		}
            		else if (errorinfo.getInt("code") == 69)
            		{
            			return new CatfishResult(ResultStatus.CATFISHRESTAPI_INVALID_MEMBER_TOPIC);
            		}
            		
            		else if (errorinfo.getInt("code") == 70)
            		{
            			return new CatfishResult(ResultStatus.CATFISHRESTAPI_INVALID_ACTION_TOPIC);
            		}
            	}

            }
		}
		catch (Exception e)
		{
		    // Only a read or parse failure shuts down the connection manager in this method.
		    Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		    shutdownConnectionManager();
		    return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
		}

		result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR); 
		return result;
	}		
}

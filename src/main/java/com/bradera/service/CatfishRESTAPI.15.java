package com.bradera.service;

import bradera.crypto.api.CryptoAPI;
import com.bradera.util.Log;
import java.net.URI;
import java.util.ArrayList;
import java.util.Locale;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client-side wrapper for the Catfish REST server. Each parser turns an HTTP response into a
 * CatfishResult. Any exception during parsing also calls shutdownConnectionManager() and yields
 * FAILURE. A well-formed body without the expected top-level key yields SOMEERROR.
 */
public class CatfishRESTAPI{
		
	/*==== Result Status ==== */
	public enum ResultType{
		UNDEFINED,
		STATUS,
		MESSAGES
	};
	
	/**
	 * These are the status codes every request returns. FAILURE means a transport or parse
	 * exception. SOMEERROR means the server answered but without the expected success data.
	 */
	public enum ResultStatus{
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
	
	/*==== Handler untuk proses hasil dari query ke server REST ==== */
	private CatfishResult parsingDataStorageResponse(HttpResponse response){
		CatfishResult result;
		int code=0;
		boolean success=false;
		String resp;
		
		try{
			HttpEntity response_entity = response.getEntity();
			resp =  convertResponsebodyToString(response_entity.getContent());
			
			if (response_entity != null) {
				response_entity.consumeContent();
			}
			
			Log.e("CatfishRESTAPI","Messages Data Storage:"+resp);
			
			JSONObject jsonresp=new JSONObject(resp);
			
			// A "success" object with no "code" leaves success false and returns SOMEERROR. Only
			// code 0 counts as success.
			if (jsonresp.has("success")){
				JSONObject dataresp=jsonresp.getJSONObject("success");
				
				if (dataresp.has("code")){
					code=dataresp.getInt("code");
					
					if (code==0){
						success=true;
					}
					else{
						success=false;
					}
				}
				
				// On a nonzero code, none of the optional fields below are copied.
				if (success==false){
					return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
				}
				
				result=new CatfishResult(ResultStatus.CATFISHRESTAPI_SUCCESS);
				
				if (dataresp.has("message")){
					result.message=dataresp.getString("message");
				}
				
				if (dataresp.has("nic")){
					result.userpin=dataresp.getString("nic");
				}
				
				if (dataresp.has("keymetadata")){
					result.keymeta=dataresp.getString("keymetadata");
				}
				
				if (dataresp.has("keydata")){
					result.keydata=dataresp.getString("keydata");
				}
				
				if (dataresp.has("data")){
					result.data=dataresp.getString("data");
				}
				
				if (dataresp.has("datacount")){
					result.count=dataresp.getInt("datacount");
				}
				
				// When both "datacount" and "count" are present, "count" wins because it is read
				// last.
				if (dataresp.has("count")){
					result.count=dataresp.getInt("count");
				}
				
				return result;
			}
			
		}catch(Exception e){
			Log.e("CatfishRESTAPI", "ERROR SAAT PASRING KAH?"+e.toString());
			shutdownConnectionManager();
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);			
		}
		
		result=new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		
		return result;
	}
	
	/**
	 * Reads a zipped settings body and builds four weighted server lists: host, push, stream and
	 * registration. All four arrays must be present, because getJSONArray throws on a missing key.
	 * A missing "push" therefore turns the whole result into FAILURE, even when "host" already
	 * parsed.
	 */
	private CatfishResult parsingServerSettingResponse(HttpResponse response){
		CatfishResult result;
		String resp;
		
		try{
			HttpEntity response_entity = response.getEntity();
			resp =  convertZipResponsebodyToString(response_entity.getContent());
			JSONObject jsonresp=new JSONObject(resp);
			Log.d("CatfishRESTAPI","Settings:\n"+resp);
			
			if (response_entity != null) {
				response_entity.consumeContent();
			}
			
			if (jsonresp.has("success")){
				JSONObject memberinfo=jsonresp.getJSONObject("success");				
				JSONArray members=memberinfo.getJSONArray("host");
				
				result=new CatfishResult(ResultStatus.CATFISHRESTAPI_SUCCESS,ResultType.MESSAGES);				
				
				int i,numarray,violatedobjsize;
				String hostName;
				String hostPort;
				int weight;				
				ArrayList <String> name=new ArrayList<String>();
				ArrayList <String> port=new ArrayList<String>();
				
				//local var
				JSONObject obj;
				numarray=members.length();
				
				//parsing the host array				
				for (i=0;i<numarray;i++){					
					obj=members.getJSONObject(i);					
					weight=0;
					
					if (obj.has("ip")){hostName=obj.getString("ip");}
					else{hostName=null;}
					
					if (obj.has("port")){hostPort=String.valueOf(obj.getInt("port"));}
					else{hostPort=null;}
					
					if (obj.has("weight")){weight=obj.getInt("weight");}
					
					// An entry is repeated "weight" times, so picking a random index favours
					// heavier servers. For example, weights 3 and 1 give four slots, three of them
					// for the first server. A weight of 0 or no weight key drops the server. An ip
					// or port of one character or less is also skipped, so a single-digit port
					// never enters the list.
					if (hostName!=null && hostName.length()>1 && hostPort!=null&& hostPort.length()>1){
						for (int j=0;j<weight;j++){
							name.add(hostName);
							port.add(hostPort);
						}
					}
					
					// This logs every entry, including the ones skipped above.
					Log.d("CatfishRESTAPI","Added HOST: "+hostName+":Port: "+hostPort);
				}
				
				//create the weighted server list
				result.hostName=new String [name.size()];
				// The name and port arrays are filled from the same loop, so index i in one always
				// matches index i in the other.
				result.hostPort=new String [name.size()];
				
				violatedobjsize=name.size();
				
				for (i=0;i<violatedobjsize;i++){
					result.hostName[i]=name.get(i);
					result.hostPort[i]=port.get(i);
				}
				
				//parsing the push server array
				JSONArray pushmembers=memberinfo.getJSONArray("push");				
				numarray=pushmembers.length();
				name.clear();
				port.clear();
				
				for (i=0;i<numarray;i++){					
					obj=pushmembers.getJSONObject(i);					
					weight=0;
					
					
					if (obj.has("ip")){hostName=obj.getString("ip");}
					else{hostName=null;}
					
					if (obj.has("port")){hostPort=String.valueOf(obj.getInt("port"));}
					else{hostPort=null;}
					
					if (obj.has("weight")){weight=obj.getInt("weight");}
					
					if (hostName!=null && hostName.length()>1 && hostPort!=null&& hostPort.length()>1){
						for (int j=0;j<weight;j++){
							name.add(hostName);
							port.add(hostPort);
						}
					}
					
					Log.d("CatfishRESTAPI","Added PUSHHOST: "+hostName+":Port: "+hostPort);
				}
				//create the weighted server list
				result.pushName=new String [name.size()];
				result.pushPort=new int [name.size()];
				
				violatedobjsize=name.size();
				
				for (i=0;i<violatedobjsize;i++){					
					result.pushName[i]=name.get(i);
					// Each string here came from getInt through String.valueOf, so parsing it back
					// to int cannot fail on format.
					result.pushPort[i]=Integer.parseInt(port.get(i));					
				}
				
				
				//parsing the streaming server port
				JSONArray streamservers=memberinfo.getJSONArray("stream");				
				numarray=streamservers.length();
				name.clear();
				port.clear();
				
				for (i=0;i<numarray;i++){					
					obj=streamservers.getJSONObject(i);					
					weight=0;
					
					
					if (obj.has("ip")){hostName=obj.getString("ip");}
					else{hostName=null;}
					
					if (obj.has("port")){hostPort=String.valueOf(obj.getInt("port"));}
					else{hostPort=null;}
					
					if (obj.has("weight")){weight=obj.getInt("weight");}
					
					if (hostName!=null && hostName.length()>1 && hostPort!=null&& hostPort.length()>1){
						for (int j=0;j<weight;j++){
							name.add(hostName);
							port.add(hostPort);
						}
					}
					
					Log.d("CatfishRESTAPI","Added STREAMING_SERVER: "+hostName+":Port: "+hostPort);
				}
				
				//create the weighted server list
				result.streamHostName=new String [name.size()];
				result.streamPort=new String [name.size()];
				
				violatedobjsize=name.size();
				
				for (i=0;i<violatedobjsize;i++){
					result.streamHostName[i]=name.get(i);
					result.streamPort[i]=port.get(i);
				}
				
				
				
				//parsing the registration server port
				JSONArray regservers=memberinfo.getJSONArray("registration");				
				numarray=regservers.length();
				name.clear();
				port.clear();
				
				for (i=0;i<numarray;i++){					
					obj=regservers.getJSONObject(i);					
					weight=0;
					
					
					if (obj.has("ip")){hostName=obj.getString("ip");}
					else{hostName=null;}
					
					if (obj.has("port")){hostPort=String.valueOf(obj.getInt("port"));}
					else{hostPort=null;}
					
					if (obj.has("weight")){weight=obj.getInt("weight");}
					
					if (hostName!=null && hostName.length()>1 && hostPort!=null&& hostPort.length()>1){
						for (int j=0;j<weight;j++){
							name.add(hostName);
							port.add(hostPort);
						}
					}
					
					Log.d("CatfishRESTAPI","Added REGISTRATION_SERVER: "+hostName+":Port: "+hostPort);
				}
				
				//create the weighted server list
				result.registrationHostName=new String [name.size()];
				result.registrationPort=new String [name.size()];
				
				violatedobjsize=name.size();
				
				for (i=0;i<violatedobjsize;i++){
					result.registrationHostName[i]=name.get(i);
					result.registrationPort[i]=port.get(i);
				}
				
				
				
				//clear the arraylist
				name.clear();
				port.clear();
								
				
				return result;
			}			
		}catch(Exception e){
			e.printStackTrace();
			Log.e("CatfishRESTAPI", "EXCEPTION:"+e.toString());
			shutdownConnectionManager();
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
		}
		
		result=new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		return result;
	}
	
	
	private CatfishResult parsingGetSlinkResponse(HttpResponse response){
		CatfishResult result;
		String resp;
		
		try{
			HttpEntity response_entity = response.getEntity();
			resp =  convertResponsebodyToString(response_entity.getContent());
			JSONObject jsonresp=new JSONObject(resp);
			
			if (response_entity != null) {
				response_entity.consumeContent();
			}
			
			if (jsonresp.has("success")){
				JSONObject memberinfo=jsonresp.getJSONObject("success");				
				result=new CatfishResult(ResultStatus.CATFISHRESTAPI_SUCCESS,ResultType.MESSAGES);				
				// The "slink" key is required. Without it getString throws and the call returns
				// FAILURE.
				result.slink = memberinfo.getString("slink");
				
				Log.d("CatfishRESTAPI", "slink "+result.slink);
				return result;
			}			
		}catch(Exception e){
			Log.e("CatfishRESTAPI", "EXCEPTION:"+e.toString());
			shutdownConnectionManager();
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
		}
		
		result=new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		return result;
	}
	
	private CatfishResult parsingGetMemberListResponse(HttpResponse response){
		CatfishResult result;
		String resp;
		
		try{
			HttpEntity response_entity = response.getEntity();
			resp =  convertResponsebodyToString(response_entity.getContent());
			JSONObject jsonresp=new JSONObject(resp);
			
			if (response_entity != null) {
				response_entity.consumeContent();
			}
			
			if (jsonresp.has("confrcmemberinfo")){
				JSONObject memberinfo=jsonresp.getJSONObject("confrcmemberinfo");				
				JSONArray members=memberinfo.getJSONArray("members");
				
				result=new CatfishResult(ResultStatus.CATFISHRESTAPI_SUCCESS,ResultType.MESSAGES);				
				// All four counters are required. Members are then added only when their name is
				// at least two characters long. The pin may be null.
				result.total_member=memberinfo.getInt("totalmember");
				result.block_count=memberinfo.getInt("blockcount");
				result.block_num=memberinfo.getInt("blocknum");
				result.cur_member=memberinfo.getInt("curmember");
				
				//local var
				JSONObject obj;
				String pin;
				String name;
				int i,numarray;
				
				numarray=members.length();
				
				for (i=0;i<numarray;i++){					
					obj=members.getJSONObject(i);
					
					pin=null;
					name=null;
					
					if (obj.has("pin")){pin=obj.getString("pin");}
					if (obj.has("name")){name=obj.getString("name");}
					
					// Members with a short or missing name are skipped, so the message count can
					// be lower than the array length.
					if (name!=null && name.length()>1){result.addMessage(CatfishMessageObject.obtain(pin, name));}
				}
				
				return result;
			}			
		}catch(Exception e){
			Log.e("CatfishRESTAPI", "EXCEPTION:"+e.toString());
			shutdownConnectionManager();
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
		}
		
		result=new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		return result;
	}
	
	/**
	 * This is the only parser that also shuts the connection manager down on a parsed "error" or
	 * "exception" reply. It does the same for a body with none of the three keys, and all of those
	 * return FAILURE.
	 */
	private CatfishResult parsingPhotoChunkPostResponse(HttpResponse response){
		CatfishResult result;
		String resp;
		
		try{
			HttpEntity response_entity = response.getEntity();
			resp =  convertResponsebodyToString(response_entity.getContent());
			JSONObject jsonresp=new JSONObject(resp);
			
			if (response_entity != null) {
				response_entity.consumeContent();
			}
			
			Log.d("CatfishRESTAPI","Chunk Response:"+jsonresp.toString());
			
			if (jsonresp.has("success")){
				JSONObject chunkinfo=jsonresp.getJSONObject("success");
				
				result=new CatfishResult(ResultStatus.CATFISHRESTAPI_SUCCESS);
				// All four chunk fields are required. The byte range tells the caller where the
				// next chunk starts.
				result.chunksize=chunkinfo.getInt("chunksize");
				result.photosize=chunkinfo.getInt("photosize");
				result.bytestart=chunkinfo.getInt("bytestart");
				result.byteend=chunkinfo.getInt("byteend");
				return result;
			}
			else if (jsonresp.has("error")){
				Log.d("CatfishRESTAPI","Server Error");				
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			}
			else if (jsonresp.has("exception")){
				Log.d("CatfishRESTAPI","Server Exception");				
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			}
		}catch(Exception e){
			Log.e("CatfishRESTAPI", "EXCEPTION:"+e.toString());
		}		
		shutdownConnectionManager();
		result=new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
		return result;
	}
	
	private CatfishResult parsingDataChunkPostResponse(HttpResponse response){
		CatfishResult result;
		String resp;
		
		try{
			HttpEntity response_entity = response.getEntity();
			resp =  convertResponsebodyToString(response_entity.getContent());
			JSONObject jsonresp=new JSONObject(resp);
			
			if (response_entity != null) {
				response_entity.consumeContent();
			}
			
			Log.d("CatfishRESTAPI","Chunk Response:"+jsonresp.toString());
			
			if (jsonresp.has("success")){
				JSONObject chunkinfo=jsonresp.getJSONObject("success");
				
				result=new CatfishResult(ResultStatus.CATFISHRESTAPI_SUCCESS);
				result.chunksize=chunkinfo.getInt("chunksize");
				result.datasize=chunkinfo.getInt("datasize");
				result.bytestart=chunkinfo.getInt("bytestart");
				result.byteend=chunkinfo.getInt("byteend");
				// The object sequence is read as a long, unlike the int size fields.
				result.object_sequence=chunkinfo.getLong("objsequence");
				
				return result;
			}
			else if (jsonresp.has("error")){
				//error handling
				JSONObject chunkinfo=jsonresp.getJSONObject("error");
				
				if (chunkinfo.has("code")){
					int code=chunkinfo.getInt("code");
					// Code 134 returns SOMEERROR right away. Any other error code reaches the same
					// SOMEERROR at the end of the method.
					if (code == 134){
						return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
					}
				}
			}
		}catch(Exception e){
			Log.e("CatfishRESTAPI", "EXCEPTION:"+e.toString());
			shutdownConnectionManager();
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
		}
		
		result=new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		return result;
	}
	
	private CatfishResult parsingDataStorageInfoResponse(HttpResponse response){
		CatfishResult result;
		String resp;
		
		try{
			HttpEntity response_entity = response.getEntity();
			resp =  convertResponsebodyToString(response_entity.getContent());
			JSONObject jsonresp=new JSONObject(resp);
			
			if (response_entity != null) {
				response_entity.consumeContent();
			}
			
			Log.d("CatfishRESTAPI","Datastorage Info Response:"+jsonresp.toString());
			
			if (jsonresp.has("datastorageinfo")){
				JSONObject dsinfo=jsonresp.getJSONObject("datastorageinfo");
				
				result=new CatfishResult(ResultStatus.CATFISHRESTAPI_SUCCESS);
				result.userpin=dsinfo.getString("userpin");
				result.object_sequence=dsinfo.getLong("objsequence");
				result.datasize=dsinfo.getInt("datasize");
				result.currentdatasize=dsinfo.getInt("size");				
				
				return result;
			}
			else if (jsonresp.has("error")){
				//error handling
				JSONObject errorobject=jsonresp.getJSONObject("error");
				
				if (errorobject.has("code")){
					int code=errorobject.getInt("code");
					// Code 9 is the only error mapped to NOTFOUND. Other codes, or an error
					// without a code, give SOMEERROR.
					if (code == 9){
						return new CatfishResult(ResultStatus.CATFISHRESTAPI_NOTFOUND);
					}
				}
			}
		}catch(Exception e){
			Log.e("CatfishRESTAPI", "EXCEPTION:"+e.toString());
			shutdownConnectionManager();
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
		}
		
		result=new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		return result;
	}
	
	
	/**
	 * The body is read before the length check, so the entity content is consumed in both paths.
	 */
	private CatfishResult parsingSlinkDataInfoResponse(CryptoAPI crypto, HttpResponse response){
		CatfishResult result;
		String resp;
		
		try{
			HttpEntity response_entity = response.getEntity();
			resp =  convertResponsebodyToString(response_entity.getContent());
			
			//zero-length body means empty data
			if (response_entity != null && response_entity.getContentLength()<=0){
				response_entity.consumeContent();
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_EMPTY);
			}
									
			if (response_entity != null) {
				response_entity.consumeContent();
			}
			
			// The body is ciphertext. It must go through crypto.decryptData before it can be
			// parsed as JSON.
			String decrypted = new String(crypto.decryptData(resp));			
			Log.d("CatfishRESTAPI", "Data Slink Info" + decrypted);
			
			JSONObject jsonresp=new JSONObject(decrypted);
						
			Log.d("CatfishRESTAPI","Datastorage Info Response:"+jsonresp.toString());
			
			// Every field inside "info" is optional, and absent ones keep the CatfishResult
			// defaults.
			if (jsonresp.has("info")){
				JSONObject dsinfo=jsonresp.getJSONObject("info");
				
				result=new CatfishResult(ResultStatus.CATFISHRESTAPI_SUCCESS);
				
				if (dsinfo.has("fname")){result.obyek_name=dsinfo.getString("fname");}				
				if (dsinfo.has("pubid")){result.userpin=dsinfo.getString("pubid");}
				if (dsinfo.has("pub")){result.username=dsinfo.getString("pub");}
				if (dsinfo.has("dtsize")){result.datasize=dsinfo.getInt("dtsize");}
				if (dsinfo.has("size")){result.currentdatasize=dsinfo.getInt("size");}
				if (dsinfo.has("seq")){result.object_sequence=dsinfo.getLong("seq");}
				if (dsinfo.has("mtype")){result.mime_type=dsinfo.getString("mtype");}
				if (dsinfo.has("desc")){result.desciption=dsinfo.getString("desc");}
				if (dsinfo.has("dttype")){result.dataType=dsinfo.getInt("dttype");}
				if (dsinfo.has("fl")){result.slink =dsinfo.getString("fl");}
				
				Log.d("CatfishRESTAPI","fname:"+result.obyek_name+", size:"+result.datasize);
				
				return result;
			}			
		}catch(Exception e){
			Log.e("CatfishRESTAPI", "EXCEPTION:"+e.toString());
			shutdownConnectionManager();
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
		}
		
		result=new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		return result;
	}
	
	private CatfishResult parsingSlinkDataNameResponse(HttpResponse response){
		CatfishResult result;
		String resp;
		
		try{
			HttpEntity response_entity = response.getEntity();
			resp =  convertResponsebodyToString(response_entity.getContent());
			
			Log.d("CatfishRESTAPI", "Data slink name "+resp);
			
			JSONObject jsonresp=new JSONObject(resp);
			
			if (response_entity != null) {
				response_entity.consumeContent();
			}
						
			if (jsonresp.has("success")){
				JSONObject dsinfo=jsonresp.getJSONObject("success");
				
				result=new CatfishResult(ResultStatus.CATFISHRESTAPI_SUCCESS);
				// All three keys are required here. A missing one throws and yields FAILURE, not a
				// partial result.
				result.dataType=dsinfo.getInt("datatype");
				result.obyek_name=dsinfo.getString("dataname");
				result.desciption=dsinfo.getString("description");
				
				
				return result;
			}
			else if (jsonresp.has("error")){
				//error handling
				JSONObject errorobject=jsonresp.getJSONObject("error");
				
				if (errorobject.has("code")){
					int code=errorobject.getInt("code");
					// This uses the same mapping as the data storage info call: code 9 gives
					// NOTFOUND, anything else gives SOMEERROR.
					if (code == 9){
						return new CatfishResult(ResultStatus.CATFISHRESTAPI_NOTFOUND);
					}
				}
			}
			
		}catch(Exception e){
			Log.e("CatfishRESTAPI", "exception on parsing dsname: "+e.toString());
			shutdownConnectionManager();
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
		}
		
		result=new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		return result;
	}
	
	/**
	 * An unparseable server address returns SOMEERROR without sending any request.
	 */
	public CatfishResult requestAdView(String server, String userpin, String screenSize,String locationId){
		URI 	serveruri; //the server uri
		CatfishResult	result;
		
		serveruri=newServerURI(server+"/adviewrequest");
		if( serveruri == null){
			result=new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		}
		else{
			//prepare the parameters
			ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
			urlecodedreq.add(new BasicNameValuePair("userpin",userpin));
			// The client version goes along with every ad request.
			urlecodedreq.add(new BasicNameValuePair("v",String.valueOf(CatfishService.getCatfishVersion())));
			// This sends the default Locale's toString form, for example "en_US".
			urlecodedreq.add(new BasicNameValuePair("lid",String.valueOf(Locale.getDefault())));
			urlecodedreq.add(new BasicNameValuePair("sz",screenSize));
			urlecodedreq.add(new BasicNameValuePair("lc",locationId));
			result = executeGetAdvInfoPOST(serveruri,urlecodedreq);	
		}
		return result;
	}
}

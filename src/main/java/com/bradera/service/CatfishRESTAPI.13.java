package com.bradera.service;
import com.bradera.sticker.StickerMessageObject;
import com.bradera.util.Log;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns HTTP responses with JSON bodies into CatfishResult values. Every parser reads the whole
 * body first. Any exception, including a required key missing from the JSON, gives
 * CATFISHRESTAPI_FAILURE and shuts down the connection manager.
 */
public class CatfishRESTAPI {
	
	/**
	 * The parsers in this file only produce SUCCESS, FAILURE, SOMEERROR and NOTFOUND.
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
	}
	
	/**
	 * Unlike the other parsers, this one has no "notfound" or "error" branch. Any body without a
	 * "success" object is FAILURE, and the connection manager is shut down. All fields inside
	 * "success" are optional, and "nic" is stored as userpin.
	 */
	private CatfishResult parsingPaytrenResponse(HttpResponse response) {
		CatfishResult result;

		try {
			HttpEntity response_entity = response.getEntity();
			String resp = convertResponsebodyToString( response_entity.getContent() );

			// Consuming the entity after it has been read lets HttpClient release the underlying
			// connection.
			if (response_entity != null)
				response_entity.consumeContent();
			
			Log.d("CatfishRESTAPI", "Messages:"+resp);
	    	
			JSONObject jsonresp = new JSONObject(resp);
			if (jsonresp.has("success")) {
				JSONObject postresponse = jsonresp.getJSONObject("success");
				result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SUCCESS);
				
				if (postresponse.has("code")) {
					result.code = postresponse.getInt("code");
				}
				
				if (postresponse.has("message")) {
					result.message = postresponse.getString("message");
				}
												
				if (postresponse.has("status")) {
					result.status = postresponse.getInt("status");
				}
				
				if (postresponse.has("nic")) {
					result.userpin = postresponse.getString("nic");
				}
				
				if (postresponse.has("customid")) {
					result.customid = postresponse.getString("customid");
				}
				
			} else {
				shutdownConnectionManager();
				result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
			}
		} catch (Exception e) {
			Log.e("CatfishRESTAPI","EXCEPTION:"+e.toString());
			shutdownConnectionManager();
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
		}

		return result;
	}

	
	
	///////////////////////////////////////////////////////////////////////
	// U S E R - I N F O - R E S P O N S E		///////////////////////////
	

	private CatfishResult parsingProfileInfoResponse(HttpResponse response) {
		CatfishResult result;
		
		try {
			HttpEntity response_entity = response.getEntity();
			String resp = convertResponsebodyToString( response_entity.getContent() );

			if (response_entity != null)
				response_entity.consumeContent();
			
			Log.d("CatfishRESTAPI","Messages ProfileInfoResponse:"+resp);
	    	
			JSONObject jsonresp = new JSONObject(resp);
			if (jsonresp.has("userprofile")) {
				JSONObject profile = jsonresp.getJSONObject("userprofile");	
				result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SUCCESS);
				// "pin" is required. If it is missing, the result is FAILURE from the catch, not
				// SOMEERROR.
				result.userpin = profile.getString("pin");
				
				if (profile.has("name")) {
					result.username = profile.getString("name");
				} else {
					// A missing name or status becomes a single space, never null or empty.
					result.username = " ";
				}
				
				if (profile.has("status")) {
					result.userstatus = profile.getString("status");
				} else {
					result.userstatus = " ";
				}
				
				// "userstatusseq", "photo", "size" and "currsize" are all required. Any one
				// missing turns the whole result into FAILURE.
				result.object_sequence = profile.getLong("userstatusseq");
				
				result.photoavailable = false;
				String photostatus =  profile.getString("photo");
				// Only the exact string "available" sets photoavailable and only "incomplete" sets
				// photoincomplete. Any other value leaves both false, and the two are never true
				// together.
				if (photostatus.compareTo("available") == 0) {
					result.photoavailable = true;
				}
				
				result.photoincomplete = false;
				if (photostatus.compareTo("incomplete") == 0) {
					result.photoincomplete = true;
				}
				
				result.photosize = profile.getInt("size");
				
				result.photocurrentsize = profile.getInt("currsize");
				
				return result;
			
			} else if (jsonresp.has("notfound")) {
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_NOTFOUND);
			} else if (jsonresp.has("error")) {
				JSONObject errorobject = jsonresp.getJSONObject("error");
				if (errorobject.has("code")) {					
					int error_code = errorobject.getInt("code");
					// Error code 9 is reported as NOTFOUND. Any other code falls through to
					// SOMEERROR below, and an error with no code returns SOMEERROR at once.
					if (error_code == 9) {
						return new CatfishResult(ResultStatus.CATFISHRESTAPI_NOTFOUND);
					}
				} else {
					return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
				}
			}
			
			// Reached for an error with a code other than 9, or for a body that has none of the
			// known keys. The connection manager is left running here.
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		
		} catch (Exception e) {
			Log.e("CatfishRESTAPI","EXCEPTION:"+e.toString());
			shutdownConnectionManager();				
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
		}
		
		return result;
	}
	
	private CatfishResult parsingDataProfileResponse(HttpResponse response) {
		CatfishResult result;
		
		try {
			HttpEntity response_entity = response.getEntity();
			String resp = convertResponsebodyToString( response_entity.getContent() );

			if (response_entity != null)
				response_entity.consumeContent();
			
			Log.e("CatfishRESTAPI","Messages DATA PROFILE:"+resp);
	    	
			JSONObject jsonresp = new JSONObject(resp);
			if (jsonresp.has("success")) {
				JSONObject profile = jsonresp.getJSONObject("success");	
				result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SUCCESS);
				result.userpin = profile.getString("pin");
				
				// A missing timestamp becomes 0 and missing tagdata becomes a single space.
				if (profile.has("timestamp")) {
					result.timestamp = profile.getLong("timestamp");
				} else {
					result.timestamp = 0;
				}
								
				if (profile.has("tagdata")) {
					result.data_json = profile.getString("tagdata");
				} else {
					result.data_json = " ";
				}
				
				return result;
			
			} else if (jsonresp.has("notfound")) {
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_NOTFOUND);
			} else if (jsonresp.has("error")) {
				JSONObject errorobject = jsonresp.getJSONObject("error");
				if (errorobject.has("code")) {					
					int error_code = errorobject.getInt("code");
					if (error_code == 9) {
						return new CatfishResult(ResultStatus.CATFISHRESTAPI_NOTFOUND);
					}
				} else {
					return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
				}
			}
			
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		
		} catch (Exception e) {
			Log.e("CatfishRESTAPI","ERROR SAAT PASRING KAH?"+e.toString());
			shutdownConnectionManager();				
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
		}
		
		return result;
	}
	
	/**
	 * Only the outcome is reported here. No fields from the body are copied into the result.
	 */
	private CatfishResult parsingRegisterPhoneResponse(HttpResponse response) {
		try {
			HttpEntity response_entity = response.getEntity();
			String resp = convertResponsebodyToString( response_entity.getContent() );

			if (response_entity != null)
				response_entity.consumeContent();
			
			Log.e("CatfishRESTAPI","Messages REGISTER PHONE:"+resp);
	    	
			JSONObject jsonresp = new JSONObject(resp);
			if (jsonresp.has("success")) {
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SUCCESS);
			} else if (jsonresp.has("notfound")) {
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_NOTFOUND);
			} else if (jsonresp.has("error")) {
				JSONObject errorobject = jsonresp.getJSONObject("error");
				if (errorobject.has("code")) {					
					int error_code = errorobject.getInt("code");
					if (error_code == 9) {
						return new CatfishResult(ResultStatus.CATFISHRESTAPI_NOTFOUND);
					}
				} else {
					return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
				}
			}
			
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		
		} catch (Exception e) {
			Log.e("CatfishRESTAPI","ERROR SAAT PASRING KAH?"+e.toString());
			shutdownConnectionManager();				
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
		}
	}
	
	private CatfishResult parsingUserActivityResponse(HttpResponse response) {
		CatfishResult result;
		
		try {
			HttpEntity response_entity = response.getEntity();
			String resp = convertResponsebodyToString( response_entity.getContent() );

			if (response_entity != null)
				response_entity.consumeContent();
			
			Log.e("CatfishRESTAPI","Messages USERACTIVITY:"+resp);
	    	
			JSONObject jsonresp = new JSONObject(resp);
			if (jsonresp.has("success")) {
				JSONObject profile = jsonresp.getJSONObject("success");	
				result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SUCCESS);
				// "userpin" is required, while "timestamp" and "data" are optional.
				result.userpin = profile.getString("userpin");
				
				if (profile.has("timestamp")) {
					result.timestamp = profile.getLong("ts");
				} else {
					result.timestamp = 0;
				}
								
				if (profile.has("data")) {
					result.data_json = profile.getString("data");
				} else {
					result.data_json = " ";
				}
				
				return result;
			
			} else if (jsonresp.has("notfound")) {
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_NOTFOUND);
			} else if (jsonresp.has("error")) {
				JSONObject errorobject = jsonresp.getJSONObject("error");
				if (errorobject.has("code")) {					
					int error_code = errorobject.getInt("code");
					if (error_code == 9) {
						return new CatfishResult(ResultStatus.CATFISHRESTAPI_NOTFOUND);
					}
				} else {
					return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
				}
			}
			
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		
		} catch (Exception e) {
			Log.e("CatfishRESTAPI","ERROR SAAT PASRING KAH?"+e.toString());
			shutdownConnectionManager();				
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
		}
		
		return result;
	}
	
	///////////////////////////////////////////////////////////////////////
	// S T I C K E R - I N F O - R E S P O N S E		///////////////////
	
	private CatfishResult parsingStickerResponse(HttpResponse response) {
		CatfishResult result;
		
		try {
			HttpEntity response_entity = response.getEntity();
			String resp = convertResponsebodyToString( response_entity.getContent() );

			if (response_entity != null)
				response_entity.consumeContent();
	    	
			JSONObject jsonresp = new JSONObject(resp);
			if (jsonresp.has("success")) {
				JSONObject stickerInfo = jsonresp.getJSONObject("success");	
				result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SUCCESS);
				
				result.stickerObject = StickerMessageObject.obtain();
				
				// Every top-level sticker key is optional. When a key is absent, the field keeps
				// whatever StickerMessageObject.obtain() returned.
				if (stickerInfo.has("cn")) result.stickerObject.stickerCount = stickerInfo.getInt("cn");
				
				if (stickerInfo.has("stickerdesc")) result.stickerObject.stickerDescription = stickerInfo.getString("stickerdesc");
				if (stickerInfo.has("id")) result.stickerObject.stickerId = stickerInfo.getString("id");
				if (stickerInfo.has("stickername")) result.stickerObject.stickerName = stickerInfo.getString("stickername");
				
				if (stickerInfo.has("pd")) result.stickerObject.stickerPackageDescription = stickerInfo.getString("pd");
				if (stickerInfo.has("pk")) result.stickerObject.stickerPackageId = stickerInfo.getString("pk");
				if (stickerInfo.has("pn")) result.stickerObject.stickerPackageName = stickerInfo.getString("pn");
				if (stickerInfo.has("pr")) result.stickerObject.stickerPackagePrice = stickerInfo.getInt("pr");
				if (stickerInfo.has("pp")) result.stickerObject.stickerPackagePublisher = stickerInfo.getString("pp");
				if (stickerInfo.has("pt")) result.stickerObject.stickerPackageType = stickerInfo.getInt("pt");
				
				if (stickerInfo.has("ft")) result.stickerObject.stickerFormatType = stickerInfo.getInt("ft");
				if (stickerInfo.has("fc")) result.stickerObject.stickerFrameCount = stickerInfo.getInt("fc");
				
				if (stickerInfo.has("fd")) {
					// The frame durations are kept both as the raw JSON text and as an int array.
					// The array length comes from "fd" itself, not from the "fc" frame count, so
					// the two can differ. A non-integer entry throws and makes the result FAILURE.
					JSONArray stickerFrameDurationJSON = stickerInfo.getJSONArray("fd");
					result.stickerObject.stickerFrameDurationArrayStr = stickerFrameDurationJSON.toString();
					result.stickerObject.stickerFrameDuration = new int[stickerFrameDurationJSON.length()];
					for(int i=0;i<stickerFrameDurationJSON.length();i++) {
						result.stickerObject.stickerFrameDuration[i] = stickerFrameDurationJSON.getInt(i);
					}
				}
				
				if (stickerInfo.has("ty")) result.stickerObject.stickerType = stickerInfo.getInt("ty");
				
				if (stickerInfo.has("pi")) result.stickerObject.stickerPackageIconId = stickerInfo.getString("pi");
				// "size" is stored on the result, not on the sticker object.
				if (stickerInfo.has("size")) result.datasize = stickerInfo.getInt("size");
				if (stickerInfo.has("timestamp")) result.stickerObject.timestamp = stickerInfo.getLong("timestamp");
				
				// Each "is" entry must carry id, ty, ft and fc, or the whole parse fails. The
				// package id and timestamp are copied from the parent, so "pk" and "timestamp"
				// must be read before this loop. Otherwise the children get the values the parent
				// had before parsing.
				if (stickerInfo.has("is")) {
					JSONArray stickerArray = stickerInfo.getJSONArray("is");
					// stickerIds and stickerObjects are parallel arrays, so index k names the same
					// sticker in both.
					result.stickerObject.stickerIds = new String[stickerArray.length()];
					result.stickerObject.stickerObjects = new StickerMessageObject[stickerArray.length()];
					for(int k=0;k<stickerArray.length();k++) {
						JSONObject stickerObj = stickerArray.getJSONObject(k);
						result.stickerObject.stickerIds[k] = stickerObj.getString("id");
						result.stickerObject.stickerObjects[k] = StickerMessageObject.obtain();
						result.stickerObject.stickerObjects[k].stickerId = stickerObj.getString("id");
						result.stickerObject.stickerObjects[k].stickerType = stickerObj.getInt("ty");
						result.stickerObject.stickerObjects[k].stickerFormatType = stickerObj.getInt("ft");
						result.stickerObject.stickerObjects[k].stickerFrameCount = stickerObj.getInt("fc");
						result.stickerObject.stickerObjects[k].stickerPackageId = result.stickerObject.stickerPackageId;
						result.stickerObject.stickerObjects[k].timestamp = result.stickerObject.timestamp;
					}
				}
				
				return result;
			} else if (jsonresp.has("notfound")) {
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_NOTFOUND);
			} else if (jsonresp.has("error")) {
				JSONObject errorobject = jsonresp.getJSONObject("error");
				if (errorobject.has("code")) {					
					int error_code = errorobject.getInt("code");
					if (error_code == 9) {
						return new CatfishResult(ResultStatus.CATFISHRESTAPI_NOTFOUND);
					}
				} else {
					return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
				}
			}
			
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		
		} catch (Exception e) {
			Log.e("CatfishRESTAPI","EXCEPTION:"+e.toString());
			shutdownConnectionManager();
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
		}
		
		return result;
	}
	
	///////////////////////////////////////////////////////////////////////
	// G E N E R I C R E P O I N F O   -  R E S P O N S E		///////////
	
	private CatfishResult parsingRepoInfoResponse(HttpResponse response) {
		CatfishResult result;
		
		try {
			HttpEntity response_entity = response.getEntity();
			String resp = convertResponsebodyToString( response_entity.getContent() );

			if (response_entity != null)
				response_entity.consumeContent();
	    	
			JSONObject jsonresp = new JSONObject(resp);
			if (jsonresp.has("success")) {
				JSONObject repoInfo = jsonresp.getJSONObject("success");	
				result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SUCCESS);
				
				if (repoInfo.has("size")) result.datasize = repoInfo.getInt("size");
				if (repoInfo.has("objname")) result.obyek_name = repoInfo.getString("objname");
				if (repoInfo.has("mimetype")) result.mime_type = repoInfo.getString("mimetype");
				
				return result;
			} else if (jsonresp.has("notfound")) {
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_NOTFOUND);
			} else if (jsonresp.has("error")) {
				JSONObject errorobject = jsonresp.getJSONObject("error");
				if (errorobject.has("code")) {					
					int error_code = errorobject.getInt("code");
					if (error_code == 9) {
						return new CatfishResult(ResultStatus.CATFISHRESTAPI_NOTFOUND);
					}
				} else {
					return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
				}
			}
			
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		
		} catch (Exception e) {
			Log.e("CatfishRESTAPI","EXCEPTION:"+e.toString());
			shutdownConnectionManager();
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
		}
		
		return result;
	}
	
	///////////////////////////////////////////////////////////////////////
	// U P D A T E  V E R S I O N    -  R E P O I N F O   -  R E S P O N S E		///////////
	
	private CatfishResult parsingUpdateVersionRepoInfoResponse(HttpResponse response) {
		CatfishResult result;
		
		try {
			HttpEntity response_entity = response.getEntity();
			// This body is read through the zip conversion rather than the plain one.
			String resp = convertZipResponsebodyToString( response_entity.getContent() );
			
			if (response_entity != null)
				response_entity.consumeContent();
			
			// A null or empty body returns SOMEERROR without shutting down the connection manager,
			// unlike a parse exception.
			if (resp == null) {
				Log.d("CatfishRESTAPI","NO UPDATE VERSION REPO INFO AVAILABLE: NO CONTENT");
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			} else if (resp.length() <= 0) {
				Log.d("CatfishRESTAPI","NO UPDATE VERSION REPO INFO AVAILABLE: NULL LENGTH CONTENT");
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			}				
			
			Log.d("CatfishRESTAPI","REPO Info Messages:"+resp);
			JSONObject jsonresp = new JSONObject(resp);
			
			// The presence of "obsolete" marks a usable version record. The other version fields
			// are optional.
			if (jsonresp.has("obsolete")) {
				result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SUCCESS);
				
				if (jsonresp.has("obsolete")) result.obsolete = jsonresp.getString("obsolete");
				if (jsonresp.has("content_ver")) result.content_ver = jsonresp.getInt("content_ver");
				if (jsonresp.has("revision")) result.revision = jsonresp.getInt("revision");
				if (jsonresp.has("version")) result.version = jsonresp.getString("version");
				if (jsonresp.has("versioncode")) result.version_code = jsonresp.getString("versioncode");
				if (jsonresp.has("releasecode")) result.release_code = jsonresp.getString("releasecode");
				if (jsonresp.has("description")) result.desciption = jsonresp.getString("description");
				
				// Each contributor becomes one line, "name as contribution". For example, two
				// entries give "A as x\nB as y\n", with a trailing newline. An empty array gives
				// an empty string. Every entry needs both "name" and "contribution", or the parse
				// fails.
				if (jsonresp.has("contributors")) {
					JSONArray contrib = jsonresp.getJSONArray("contributors");
					int numarray = contrib.length();
					StringBuilder contributor = new StringBuilder();
					for(int i=0;i<numarray;i++) {
						JSONObject obj = contrib.getJSONObject(i);
						contributor.append(obj.getString("name"));
						contributor.append(" as ");
						contributor.append(obj.getString("contribution"));
						contributor.append("\n");
					}
					
					result.contributors = contributor.toString();
				}
				
				return result;
			} else if (jsonresp.has("notfound")) {
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_NOTFOUND);
			} else if (jsonresp.has("error")) {
				JSONObject errorobject = jsonresp.getJSONObject("error");
				if (errorobject.has("code")) {					
					int error_code = errorobject.getInt("code");
					if (error_code == 9) {
						return new CatfishResult(ResultStatus.CATFISHRESTAPI_NOTFOUND);
					}
				} else {
					return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
				}
			}
			
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		
		} catch (Exception e) {
			Log.e("CatfishRESTAPI","EXCEPTION:"+e.toString());
			shutdownConnectionManager();
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
		}
		
		return result;
	}
}

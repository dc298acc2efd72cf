package com.bradera.service;
import android.util.Base64;

import com.bradera.crypto.SimpleCrypto;
import com.bradera.util.Log;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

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
        CATFISHRESTAPI_WRONG_PASSWORD
    }

    public CatfishResult downloadAdvChunk(String server,
                                          String userpin,
                                          int bytestart, int byteend, FileOutputStream chunkoutstrem) {
        ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
        urlecodedreq.add(new BasicNameValuePair("u", userpin));
        urlecodedreq.add(new BasicNameValuePair("b", String.valueOf(bytestart)));
        urlecodedreq.add(new BasicNameValuePair("e", String.valueOf(byteend)));
        urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
        urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
        URLEncodedUtils eu = new URLEncodedUtils();
        String requestparam = "?" + eu.format(urlecodedreq, "ISO-8859-1");
        URI serveruri = newServerURI(server + "/getusrdata" + requestparam);
        return serveruri == null ? new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR) : executeDownloadGET(serveruri, urlecodedreq, chunkoutstrem, false);
    }

    private CatfishResult executeGetAdvInfoPOST(URI serveruri, ArrayList<BasicNameValuePair> urlecodedreq) {
        try {
            Log.d("CatfishRESTAPI", "executePOST: " + urlecodedreq.toString());
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(urlecodedreq, "UTF-8");
            DefaultHttpClient conn = newClientConn();
            HttpPost req = newRequestPOST();
            req.setURI(serveruri);
            req.setEntity(entity);
            HttpResponse response = conn.execute(req);
            urlecodedreq.clear();
            Log.d("CatfishRESTAPI", "ps ---> " + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == 200) {
                return parsingDataStorageInfoResponse(response);
            } else {
// http program / server error
                if (response.getStatusLine().getStatusCode() == 500 ||
                        response.getStatusLine().getStatusCode() == 404) {
                    HttpEntity response_entity = response.getEntity();
                    if (response_entity != null)
                        response_entity.consumeContent();
                    return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
                }
            }
        } catch (ClientProtocolException e) {
//http error
        } catch (AssertionError ae) {
            ae.printStackTrace();
        } catch (Exception e) {
            Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
        }
        shutdownConnectionManager();
        return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
    }

    public CatfishResult requestAdView(String server, String userpin, String id) {
        URI serveruri = newServerURI(server + "/adviewclick?userpin=" + userpin + "&id=" + id);
        if (serveruri == null)
            return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        try {
            DefaultHttpClient conn = newClientConn();
            HttpGet req = newRequestGET();
            req.setURI(serveruri);
            HttpResponse response = conn.execute(req);
            if (response.getStatusLine().getStatusCode() == 200) {
                return new CatfishResult(ResultStatus.CATFISHRESTAPI_SUCCESS);
            }
        } catch (ClientProtocolException e) {
//http error
        } catch (AssertionError ae) {
            ae.printStackTrace();
        } catch (Exception e) {
            Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
        }
        shutdownConnectionManager();
        return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
    }

    private CatfishResult parsingDeviceCheckResponse(HttpResponse response) {
        JSONObject jsonresp;
        try {
            HttpEntity response_entity = response.getEntity();
            String resp = convertResponsebodyToString(response_entity.getContent());
            Log.d("CatfishRESTAPI", "Device check response: " + resp);
            jsonresp = new JSONObject(resp);
            if (response_entity != null)
                response_entity.consumeContent();
            if (jsonresp.has("success")) {
                JSONObject devcheck = jsonresp.getJSONObject("success");
                CatfishResult result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SUCCESS);
                result.userpin = devcheck.getString("nic");
                result.code = devcheck.getInt("code");
                result.status = devcheck.getInt("status");
                return result;
            }
        } catch (JSONException e) {
            Log.e("CatfishRESTAPI", "server send invalid response: " + e.toString());
        } catch (Exception e) {
            Log.e("CatfishRESTAPI", "exception on parsing device check: " + e.toString());
            shutdownConnectionManager();
            return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
        }
        return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
    }

	public CatfishResult facebookConnect(String server, String email,
			String userkey, String fbid, String token) {
		try {
			userkey = SimpleCrypto.SHA1(userkey);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        	URI serveruri = newHttpServerURI(server + "/connect_facebook?email="+email+"&userkey="+userkey+"&orgid=A3D7&fbid="+fbid+"&fbtok="+token);
        	if (serveruri == null)
        		return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        	try {
            		DefaultHttpClient conn = newClientConn();
           		HttpGet req = newRequestGET();
           		req.setURI(serveruri);
           		HttpResponse response = conn.execute(req);
           		if (response.getStatusLine().getStatusCode() == 200) {
                		return parsingResponse(response);
           		} else {
				// http program / server error
				if (response.getStatusLine().getStatusCode() == 500 ||
				response.getStatusLine().getStatusCode() == 404)
					return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			}
       		} catch (ClientProtocolException e) {
       			//http error
       		} catch (AssertionError ae) {
           		ae.printStackTrace();
       		} catch (Exception e) {
       		}
        	shutdownConnectionManager();
        	return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}

	public CatfishResult facebookDisconnect(String server, String email,
			String userkey, String fbid, String token) {
		try {
			userkey = SimpleCrypto.SHA1(userkey);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        	URI serveruri = newHttpServerURI(server + "/disconnect_facebook?email="+email+"&userkey="+userkey+"&orgid=A3D7&fbid="+fbid+"&fbtok="+token);
        	if (serveruri == null)
        		return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        	try {
            		DefaultHttpClient conn = newClientConn();
           		HttpGet req = newRequestGET();
           		req.setURI(serveruri);
           		HttpResponse response = conn.execute(req);
           		if (response.getStatusLine().getStatusCode() == 200) {
                		return parsingResponse(response);
           		} else {
				// http program / server error
				if (response.getStatusLine().getStatusCode() == 500 ||
				response.getStatusLine().getStatusCode() == 404)
					return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			}
       		} catch (ClientProtocolException e) {
       			//http error
       		} catch (AssertionError ae) {
           		ae.printStackTrace();
       		} catch (Exception e) {
       		}
        	shutdownConnectionManager();
        	return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}

	public CatfishResult isFacebookConnected(String server, String nic, String session) {
		Log.d("CatfishRESTAPI", "isFacebookConnected");
        	URI serveruri = newHttpServerURI(server + "/isconnected?nic="+nic+"&session="+session+"&orgid=A3D7");
        	if (serveruri == null)
        		return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        	try {
            		DefaultHttpClient conn = newClientConn();
           		HttpGet req = newRequestGET();
           		req.setURI(serveruri);
           		HttpResponse response = conn.execute(req);
           		if (response.getStatusLine().getStatusCode() == 200) {
                		return parsingResponse(response);
           		} else {
				// http program / server error
				if (response.getStatusLine().getStatusCode() == 500 ||
				response.getStatusLine().getStatusCode() == 404)
					return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			}
       		} catch (ClientProtocolException e) {
       			//http error
       		} catch (AssertionError e) {
           		e.printStackTrace();
       		} catch (Exception e) {
       		}
        	shutdownConnectionManager();
        	return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}

	public CatfishResult syncFacebook(String server, String nic, String session, List<String> fbid) {
	
		Log.d("CatfishRESTAPI", "SyncFacebookRestApi" +server+nic+fbid);

		String APIstring = "";

		for(int i=0; i< fbid.size() ; i++){
			APIstring += (fbid.get(i) + ",");
		}
		Log.d("CatfishRESTAPI", "APIstring " + APIstring);

        	URI serveruri = newHttpServerURI(server + "/check_fbids?nic="+nic+"&session="+session+"&orgid=A3D7&fbid="+APIstring);
        	if (serveruri == null)
        		return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        	try {
            		DefaultHttpClient conn = newClientConn();
           		HttpGet req = newRequestGET();
           		req.setURI(serveruri);
           		HttpResponse response = conn.execute(req);
           		if (response.getStatusLine().getStatusCode() == 200) {
                		return parsingSyncResponse(response);
           		} else {
				// http program / server error
				if (response.getStatusLine().getStatusCode() == 500 ||
				response.getStatusLine().getStatusCode() == 404)
					return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			}
       		} catch (ClientProtocolException e) {
       			//http error
       		} catch (AssertionError ae) {
           		ae.printStackTrace();
       		} catch (Exception e) {
       		}
        	shutdownConnectionManager();
        	return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}

	public CatfishResult syncContactEmail(String server, String nic, String session, List<String> userEmail) {
	
		Log.d("CatfishRESTAPI", "SyncFacebookRestApi" +server+nic+userEmail);

		String APIstring = "";

		for(int i=0; i< userEmail.size() ; i++){
			APIstring += (userEmail.get(i) + ",");
		}
		Log.d("CatfishRESTAPI", "APIstring " + APIstring);

        	URI serveruri = newServerURI(server + "/check_emails?nic="+nic+"&session="+session+"&orgid=A3D7&email="+APIstring);
        	if (serveruri == null)
        		return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        	try {
            		DefaultHttpClient conn = newClientConn();
           		HttpGet req = newRequestGET();
           		req.setURI(serveruri);
           		HttpResponse response = conn.execute(req);
           		if (response.getStatusLine().getStatusCode() == 200) {
                		return parsingSyncResponse(response);
           		} else {
				// http program / server error
				if (response.getStatusLine().getStatusCode() == 500 ||
				response.getStatusLine().getStatusCode() == 404)
					return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			}
       		} catch (ClientProtocolException e) {
       			//http error
       		} catch (AssertionError ae) {
           		ae.printStackTrace();
       		} catch (Exception e) {
       		}
        	shutdownConnectionManager();
        	return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}

        public CatfishResult activatePaytrenId(String server, String userid, String pass, String imei) {
            URI serveruri = null;
            Log.d("CatfishRESTAPI", " --- activate paytren id --- ");
            try {
                serveruri = new URI("https://www.partner-login.example/andro/login.php");
            }catch(URISyntaxException e) {
                e.printStackTrace();
            }
            if ( serveruri == null) {
                Log.d("CatfishRESTAPI", " --- serveruri null --- ");
                return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
            }
            else {
                try {
                    DefaultHttpClient conn = newClientConn();
                    HttpPost req = newRequestPOST();
                    Log.d("CatfishRESTAPI", "userid:"+ userid);
                    JSONObject jsonRequest = new JSONObject();
                    jsonRequest.put("command", "LOGINCF");
                    jsonRequest.put("userid", userid);
                    jsonRequest.put("password", pass);
                    jsonRequest.put("imei", imei);

                    byte[] data = jsonRequest.toString().getBytes("UTF-8");
                    String base64 = Base64.encodeToString(data, Base64.DEFAULT);
                    HttpEntity entity = new StringEntity(base64);
                    req.setURI(serveruri);
                    req.setEntity(entity);
                    HttpResponse response = conn.execute(req);

                    String resp = convertResponsebodyToString(response.getEntity().getContent());
                    Log.d("CatfishRESTAPI", " --- Response from paytren server --- "+ resp);
                    JSONObject jsonResponse = new JSONObject(resp);
                    if (jsonResponse.getString("rescode").compareTo("0000") == 0) {
                        CatfishResult result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SUCCESS);
                        result.message = jsonResponse.getString("info");
                        return result;
                    }
                    else {
                        if (jsonResponse.getString("rescode").compareTo("0055") == 0) {
                            CatfishResult result = new CatfishResult(ResultStatus.CATFISHRESTAPI_WRONG_PASSWORD);
                            result.message = jsonResponse.getString("info");
                            return result;
                        }
		            else if (jsonResponse.getString("rescode").compareTo("0056") == 0) {
                            CatfishResult result = new CatfishResult(ResultStatus.CATFISHRESTAPI_NOTFOUND);
                            result.message = jsonResponse.getString("info");
                            return result;
			                }
                        
                        CatfishResult result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
                        result.message = jsonResponse.getString("info");
                        return result;
                    }
                } catch (ClientProtocolException e) {
                    //http error
                    return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
                } catch (AssertionError ae) {
                    ae.printStackTrace();
                    return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
                } catch (IOException e) {
                    Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
                    return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
                } catch (Exception e) {
                    Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
                }
                shutdownConnectionManager();
                return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
            }
        }

        public CatfishResult checkSessionPaytren(String server, String userid, String pass, String imei) {
            URI serveruri = null;
            try {
                serveruri = new URI("https://www.partner-login.example/andro/login.php");
            }catch(URISyntaxException e) {
                e.printStackTrace();
            }
            if ( serveruri == null) {
                return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
            }
            else {
                try {
                    DefaultHttpClient conn = newClientConn();
                    HttpPost req = newRequestPOST();
                    JSONObject jsonRequest = new JSONObject();
                    jsonRequest.put("command", "CEKSESI");
                    jsonRequest.put("userid", userid);
                    jsonRequest.put("password", pass);
                    jsonRequest.put("imei", imei);

                    byte[] data = jsonRequest.toString().getBytes("UTF-8");
                    String base64 = Base64.encodeToString(data, Base64.DEFAULT);
                    HttpEntity entity = new StringEntity(base64);
                    req.setURI(serveruri);
                    req.setEntity(entity);
                    HttpResponse response = conn.execute(req);

                    String resp = convertResponsebodyToString(response.getEntity().getContent());
                    JSONObject jsonResponse = new JSONObject(resp);
                    if (jsonResponse.getString("rescode").compareTo("0000") == 0) {
                        CatfishResult result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SUCCESS);
                        result.message = jsonResponse.getString("info");
                        return result;
                    }
                    else {
                        CatfishResult result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
                        result.message = jsonResponse.getString("info");
                        return result;
                    }
                } catch (ClientProtocolException e) {
                    //http error
                }catch (AssertionError ae) {
                    ae.printStackTrace();
                } catch (Exception e) {
                    Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
                }
                shutdownConnectionManager();
                return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
            }
        }

        public CatfishResult getInfoFromCobranding(String server, String idMitra) {
		URI serveruri = newServerURI(server + "/get_account_info_custom_cobranding?customid="+idMitra+"&orgid=A3D7&callback=q&v="+
				String.valueOf(CatfishService.getCatfishVersion())+"&lid="+ Locale.getDefault());
        	if (serveruri == null)
        		return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        	try {
            		DefaultHttpClient conn = newClientConn();
           		HttpGet req = newRequestGET();
			req.setURI(changeToNonSecureServerUriWithSamePort(serveruri));
           		HttpResponse response = conn.execute(req);
           		if (response.getStatusLine().getStatusCode() == 200) {
                		return parsingResponse(response);
           		}
       		} catch (ClientProtocolException e) {
       			//http error
       		} catch (AssertionError ae) {
           		ae.printStackTrace();
       		} catch (Exception e) {
           		Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
       		}
        	shutdownConnectionManager();
        	return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}

	public CatfishResult getIDMitraFromNic(String server, String nic) {
		URI serveruri = newServerURI(server + "/get_account_info_with_nic?nic="+nic+"&orgid=A3D7");
        	if (serveruri == null)
        		return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        	try {
            		DefaultHttpClient conn = newClientConn();
           		HttpGet req = newRequestGET();
			req.setURI(changeToNonSecureServerUriWithSamePort(serveruri));
           		HttpResponse response = conn.execute(req);
           		if (response.getStatusLine().getStatusCode() == 200) {
                		return parsingPaytrenResponse(response);
           		}
       		} catch (ClientProtocolException e) {
       			//http error
       		} catch (AssertionError ae) {
           		ae.printStackTrace();
       		} catch (Exception e) {
           		Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
       		}
        	shutdownConnectionManager();
        	return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}

        public CatfishResult checkPaytrenId(String server, String idMitra) {
		URI serveruri = newServerURI(server + "/get_account_info_custom_cobranding?customid="+idMitra+"&orgid=A3D7&callback=q&v="+
				String.valueOf(CatfishService.getCatfishVersion())+"&lid="+ Locale.getDefault());
        	if (serveruri == null)
        		return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        	try {
            		DefaultHttpClient conn = newClientConn();
           		HttpGet req = newRequestGET();
           		req.setURI(serveruri);
           		HttpResponse response = conn.execute(req);
           		if (response.getStatusLine().getStatusCode() == 200) {
                		return parsingResponse(response);
           		}
       		} catch (ClientProtocolException e) {
       			//http error
       		} catch (AssertionError ae) {
           		ae.printStackTrace();
       		} catch (Exception e) {
           		Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
       		}
        	shutdownConnectionManager();
        	return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
        }
}

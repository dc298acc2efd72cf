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
    
    /*
     * Request the recipient's profile through the notify endpoint
     */
    public CatfishResult requestProfile(String server, String userpin, String recipient)
    {
        URI serveruri = newServerURI(server + "/notify");
        CatfishResult result;

        if(serveruri == null) {
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        } else {
            String session = CatfishService.getUserSession();
            ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
            urlecodedreq.add(new BasicNameValuePair("u", userpin));
            urlecodedreq.add(new BasicNameValuePair("r", recipient));
            urlecodedreq.add(new BasicNameValuePair("mt", String.valueOf(MessageType.REQUESTPFI.ordinal())));
            long ntick = uniqueMonotonicSequence();
            urlecodedreq.add(new BasicNameValuePair("sq", String.valueOf(ntick)));
            urlecodedreq.add(new BasicNameValuePair("ss", session));
            urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
            urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
            urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
            try {
                urlecodedreq.add(new BasicNameValuePair("sec", calcHmac(userpin + recipient + String.valueOf(MessageType.REQUESTPFI.ordinal()) + String.valueOf(ntick))));
            } catch (Exception e) {
                Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
            }
            result = executePOST(serveruri, urlecodedreq);
        }
        return result;
    }

    /*
     * Get Friend List
     */
    public CatfishResult getFriendPin(String server, String userpin) {
        String sec = null;
        long ntick = System.currentTimeMillis();

        try {
            sec = calcHmac(userpin + String.valueOf(ntick));
        } catch (Exception e) {
            Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
        }
        String session = CatfishService.getUserSession();

        URI serveruri = newServerURI(server + "/friendlistget?userpin=" + userpin + "&sec=" + sec +  "&session=" + session + "&orgid=A3D7&ss=" + String.valueOf(ntick) + "&v=" + String.valueOf(CatfishService.getCatfishVersion()) + "&lid=" + Locale.getDefault());
        CatfishResult result;

        if(serveruri == null) {
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        } else {
            try {
                DefaultHttpClient conn = newClientConn();
                HttpGet req = newRequestGET();
                req.setURI(serveruri);
                HttpResponse response = conn.execute(req);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    return parsingGetFriendListResponse(response);
                }
            } catch (org.apache.http.client.ClientProtocolException e) {
            } catch (java.lang.AssertionError ae) {
                ae.printStackTrace();
            } catch (Exception e) {
                Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
            }
            shutdownConnectionManager();
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
        }
        return result;
    }


    /*
     *  Get Server Setting
     */
    public CatfishResult getServerSetting(String server, String repo) {
        URI serveruri = newServerURI(server + "/repo_get?rpk=" + repo + "&v=" + String.valueOf(CatfishService.getCatfishVersion()) + "&lid=" + Locale.getDefault());
        CatfishResult result;

        if(serveruri == null) {
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        } else {
            try {

                DefaultHttpClient conn = newNonSecureClientConn();
                HttpGet req = newRequestGET();
                req.setURI(changeToNonSecureServerUri(serveruri));
                HttpResponse response = conn.execute(req);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    return parsingServerSettingResponse(response);
                }
            } catch (org.apache.http.client.ClientProtocolException e) {
            } catch (java.lang.AssertionError ae) {
                ae.printStackTrace();
            } catch (Exception e) {
                Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
            }
            shutdownConnectionManager();
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
        }
        return result;
    }

    /*
     *  Get Slink Object
     */
    public CatfishResult getSlink(String server, String userpin, String friendpin, long objSequence) {
        String session = CatfishService.getUserSession();
        URI serveruri = newServerURI(server + "/getusrslink?userpin=" + userpin + "&friendpin=" + friendpin + "&objsequence=" + String.valueOf(objSequence) + "&ss=" + session + "&orgid=A3D7&v=" + String.valueOf(CatfishService.getCatfishVersion()) + "&lid=" + Locale.getDefault());
        CatfishResult result;

        if(serveruri == null) {
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        } else {

            Log.d("CatfishRESTAPI", "getSlink Execute:" + serveruri.getPath());
            try {
                DefaultHttpClient conn = newClientConn();
                HttpGet req = newRequestGET();
                req.setURI(serveruri);
                HttpResponse response = conn.execute(req);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    return parsingGetSlinkResponse(response);
                }
            } catch (org.apache.http.client.ClientProtocolException e) {
            } catch (java.lang.AssertionError ae) {
                ae.printStackTrace();
            } catch (Exception e) {
                Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
            }
            shutdownConnectionManager();
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
        }
        return result;
    }


    /*
     *  SVG Sticker Preview
     */
    public CatfishResult getSVGStickerPreview(String server, String repo) {
        URI serveruri = newServerURI(server + "/repo_getinfo?rpk=" + repo + "&v=" + String.valueOf(CatfishService.getCatfishVersion()) + "&lid=" + Locale.getDefault());
        CatfishResult result;

        if(serveruri == null) {
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        } else {
            try {
                DefaultHttpClient conn = newClientConn();
                HttpGet req = newRequestGET();
                req.setURI(serveruri);
                HttpResponse response = conn.execute(req);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    return parsingSvgPreviewResponse(response);
                }
            } catch (org.apache.http.client.ClientProtocolException e) {
            } catch (java.lang.AssertionError ae) {
                ae.printStackTrace();
            } catch (Exception e) {
                Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
            }
            shutdownConnectionManager();
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
        }
        return result;
    }

    /*
     *  SVG Sticker List
     */
    public CatfishResult getSVGStickerList(String server, String repo) {
        URI serveruri = newServerURI(server + "/repo_get?rpk=" + repo + "&v=" + String.valueOf(CatfishService.getCatfishVersion()) + "&lid=" + Locale.getDefault());
        CatfishResult result;

        if(serveruri == null) {
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        } else {
            try {
                DefaultHttpClient conn = newClientConn();
                HttpGet req = newRequestGET();
                req.setURI(serveruri);
                HttpResponse response = conn.execute(req);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    return parsingSvgListResponse(response);
                }
            } catch (org.apache.http.client.ClientProtocolException e) {
            } catch (java.lang.AssertionError ae) {
                ae.printStackTrace();
            } catch (Exception e) {
                Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
            }
            shutdownConnectionManager();
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
        }
        return result;
    }

    /*
     *  SVG Sticker Item
     */
    public CatfishResult getSVGStickerItem(String server, String repo) {
        URI serveruri = newServerURI(server + "/repo_get?rpk=" + repo + "&v=" + String.valueOf(CatfishService.getCatfishVersion()) + "&lid=" + Locale.getDefault());
        CatfishResult result;

        if(serveruri == null) {
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        } else {
            try {
                DefaultHttpClient conn = newClientConn();
                HttpGet req = newRequestGET();
                req.setURI(serveruri);
                HttpResponse response = conn.execute(req);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    return parsingSvgItemResponse(response);
                }
            } catch (org.apache.http.client.ClientProtocolException e) {
            } catch (java.lang.AssertionError ae) {
                ae.printStackTrace();
            } catch (Exception e) {
                Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
            }
            shutdownConnectionManager();
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
        }
        return result;
    }

    /*
     *  Get Messages
     */
    public CatfishResult getMessages(String server, String userpin) {
        String sec = null;
        long ntick = System.currentTimeMillis();

        try {
            sec = calcHmac(userpin + String.valueOf(ntick));
        } catch (Exception e) {
            Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
        }
        String session = CatfishService.getUserSession();

        URI serveruri = newServerURI(server + "/getmessages?userpin=" + userpin + "&sec=" + sec + "&ss=" + String.valueOf(ntick) + "&session=" + session + "&orgid=A3D7&v=" + String.valueOf(CatfishService.getCatfishVersion()) + "&lid=" + Locale.getDefault());
        CatfishResult result;

        Log.d("CatfishRESTAPI", "Excute: " + (serveruri != null ? serveruri.getPath() : null));
        if(serveruri == null) {
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        } else {
            try {
                DefaultHttpClient conn = newClientConn();
                HttpGet req = newRequestGET();
                req.setURI(serveruri);
                HttpResponse response = conn.execute(req);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    return parsingGetMessagesResponse(response, false);
                }
            } catch (org.apache.http.client.ClientProtocolException e) {
            } catch (java.lang.AssertionError ae) {
                ae.printStackTrace();
            } catch (Exception e) {
                Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
            }
            shutdownConnectionManager();
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
        }
        return result;
    }

    
    /*
     *  Get Messages with rdcounter
     */
    public CatfishResult getMessagesWithRdcounter(String server, String userpin, long rdcounter) {
        String session = CatfishService.getUserSession();
        URI serveruri = newServerURI(server + "/getmsgtrz?u=" + userpin + "&dc=" + String.valueOf(rdcounter) + "&ss=" + session + "&orgid=A3D7&v=" + String.valueOf(CatfishService.getCatfishVersion()) + "&lid=" + Locale.getDefault());
        CatfishResult result;

        Log.d("CatfishRESTAPI", "Excute: " + (serveruri != null ? serveruri.getPath() : null));
        if(serveruri == null) {
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        } else {
            try {
                DefaultHttpClient conn = newClientConn();
                HttpGet req = newRequestGET();
                req.setURI(serveruri);
                HttpResponse response = conn.execute(req);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    Log.d("CatfishRESTAPI", "OK: Parsing Response");
                    return parsingGetMessagesResponse(response, true);
                } else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR || response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND) {
                    Log.d("CatfishRESTAPI", "Server Error: DROP");
                    shutdownConnectionManager();
                    return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
                } else {
                    Log.e("CatfishRESTAPI", "Invalid server response: " + response.getStatusLine().getStatusCode());
                }
            } catch (org.apache.http.client.ClientProtocolException e) {
            } catch (java.lang.AssertionError ae) {
                ae.printStackTrace();
            } catch (Exception e) {
                Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
            }
            shutdownConnectionManager();
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
        }
        return result;
    }



    /*
     *  Set User Name on Server
     */
    public CatfishResult setUserName(String server, String userpin, String username) {
        URI serveruri = newServerURI(server + "/setusername");
        CatfishResult result;

        if(serveruri == null) {
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        } else {
            String session = CatfishService.getUserSession();
            ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
            urlecodedreq.add(new BasicNameValuePair("u", userpin));
            urlecodedreq.add(new BasicNameValuePair("un", username));
            urlecodedreq.add(new BasicNameValuePair("ss", session));
            urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
            urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
            urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
            result = executePOST(serveruri, urlecodedreq);
        }
        return result;
    }

    /*
     *  Register General Version(in case of email)
     */
    public CatfishResult registerEmailGeneral(String server, String email, String userkey, String imei) {
        try {
            userkey = SimpleCrypto.SHA1(userkey);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        URI serveruri = newServerURI(server + "/register_general?email=" + email + "&orgid=A3D7&userkey=" + userkey + "&imei=" + imei + "&v="+ String.valueOf(CatfishService.getCatfishVersion()) + "&lid=" + Locale.getDefault());
        CatfishResult result;

        if(serveruri == null) {
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        } else {
            try {
                DefaultHttpClient conn = newClientConn();
                HttpGet req = newRequestGET();
                req.setURI(serveruri);
                HttpResponse response = conn.execute(req);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    return parsingResponse(response);
                }
            } catch (org.apache.http.client.ClientProtocolException e) {
            } catch (java.lang.AssertionError ae) {
                ae.printStackTrace();
            } catch (Exception e) {
                Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
            }
            shutdownConnectionManager();
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
        }
        return result;
    }

    /*
     *  Register Exclusive Version(in case of email)
     */
    public CatfishResult registerEmailExclusive(String server, String email, String userkey, String imei) {
        try {
            userkey = SimpleCrypto.SHA1(userkey);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        URI serveruri = newServerURI(server + "/register_exco?email=" + email + "&userkey=" + userkey + "&imei=" + imei + "&orgid=A3D7&v="+ String.valueOf(CatfishService.getCatfishVersion()) + "&lid=" + Locale.getDefault());
        CatfishResult result;

        if(serveruri == null) {
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        } else {
            try {
                DefaultHttpClient conn = newClientConn();
                HttpGet req = newRequestGET();
                req.setURI(serveruri);
                HttpResponse response = conn.execute(req);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    return parsingResponse(response);
                }
            } catch (org.apache.http.client.ClientProtocolException e) {
            } catch (java.lang.AssertionError ae) {
                ae.printStackTrace();
            } catch (Exception e) {
                Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
            }
            shutdownConnectionManager();
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
        }
        return result;
    }

    /*
     *  Register Cobrand Version(in case of email)
     */
    public CatfishResult registerEmailCobrand(String server, String email, String userkey, String imei) {
        try {
            userkey = SimpleCrypto.SHA1(userkey);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        URI serveruri = newServerURI(server + "/register_co?email=" + email + "&userkey=" + userkey + "&imei=" + imei + "&orgid=A3D7&v="+ String.valueOf(CatfishService.getCatfishVersion()) + "&lid=" + Locale.getDefault());
        CatfishResult result;

        if(serveruri == null) {
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        } else {
            try {
                DefaultHttpClient conn = newClientConn();
                HttpGet req = newRequestGET();
                req.setURI(serveruri);
                HttpResponse response = conn.execute(req);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    return parsingResponse(response);
                }
            } catch (org.apache.http.client.ClientProtocolException e) {
            } catch (java.lang.AssertionError ae) {
                ae.printStackTrace();
            } catch (Exception e) {
                Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
            }
            shutdownConnectionManager();
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
        }
        return result;
    }


    /*
     *  Resend Activation code(in case of email)
     */
    public CatfishResult resendActivation(String server, String email, String userkey) {
        try {
            userkey = SimpleCrypto.SHA1(userkey);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        String session = CatfishService.getUserSession();

        URI serveruri = newServerURI(server + "/resend_activation_code?email="
                + email + "&orgid=A3D7&userkey=" + userkey + "&ss=" + session + "&v="
                + String.valueOf(CatfishService.getCatfishVersion()) + "&lid=" + Locale.getDefault());
        CatfishResult result;

        if(serveruri == null) {
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        } else {
            try {
                DefaultHttpClient conn = newClientConn();
                HttpGet req = newRequestGET();
                req.setURI(serveruri);
                HttpResponse response = conn.execute(req);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    return parsingResponse(response);
                }
            } catch (org.apache.http.client.ClientProtocolException e) {
            } catch (java.lang.AssertionError ae) {
                ae.printStackTrace();
            } catch (Exception e) {
                Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
            }
            shutdownConnectionManager();
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
        }
        return result;
    }

    /*
     *  Activate User (in case of email)
     */
    public CatfishResult activateUserEmail(String server, String email, String code) {
        String session = CatfishService.getUserSession();
        URI serveruri = newServerURI(server + "/activate?email=" + email + "&orgid=A3D7&code=" + code + "&ss=" + session + "&v="+ String.valueOf(CatfishService.getCatfishVersion()) + "&lid=" + Locale.getDefault());
        CatfishResult result;

        if(serveruri == null) {
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        } else {
            try {

                DefaultHttpClient conn = newClientConn();
                HttpGet req = newRequestGET();
                req.setURI(serveruri);
                HttpResponse response = conn.execute(req);;
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    return parsingResponse(response);
                }
            } catch (org.apache.http.client.ClientProtocolException e) {
            } catch (java.lang.AssertionError ae) {
                ae.printStackTrace();
            } catch (Exception e) {
                Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
            }
            shutdownConnectionManager();
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
        }
        return result;    }


}

package com.bradera.service;
import com.bradera.util.Log;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client for the bradera HTTP endpoints. Every call returns a CatfishResult and never returns null.
 * If the URI cannot be built, the result is SOMEERROR and no request is sent.
 */
public class CatfishRESTAPI {

    /**
     * New constants belong at the end. Reordering shifts ordinal() values for any code that stores
     * or compares them.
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
     * Form-encodes one query value as UTF-8, so "a b&c" becomes "a+b%26c". A null argument becomes
     * the four letters "null" through String.valueOf, not an empty value.
     */
    private static String encodeQueryValue(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this raw, unencoded fallback is not
            // expected to run.
            return String.valueOf(value);
        }
    }

    /**
     * Sends the fields as a POST form through executePOST. The session is read from CatfishService
     * at call time, so a session change takes effect on the next call.
     */
    public CatfishResult storageInsertData(String server, String userpin, String data, String dataname, String key) {
        CatfishResult result;
        String session = CatfishService.getUserSession();
        URI serveruri = newServerURI("203.0.113.3:9000" + "/datastorage_insert_data");
        if(serveruri==null){
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        }
        else {
            ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
            // The user pin travels under the key "nic", as in every storage call.
            urlecodedreq.add(new BasicNameValuePair("nic", userpin));
            urlecodedreq.add(new BasicNameValuePair("dataname", dataname));
            urlecodedreq.add(new BasicNameValuePair("data", data));
            urlecodedreq.add(new BasicNameValuePair("key", key));
            urlecodedreq.add(new BasicNameValuePair("session", session));
            urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
            // The storage calls send the version from CatfishService. The username and privilege
            // calls send a fixed "1".
            urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));

            result = executePOST(serveruri,urlecodedreq);
        }
        return result;
    }

    /**
     * Same fields as insert, minus the data value.
     */
    public CatfishResult storageDeleteData(String server, String userpin, String dataname, String key) {
        CatfishResult result;
        String session = CatfishService.getUserSession();
        URI serveruri = newServerURI("203.0.113.3:9000" + "/datastorage_delete_data");
        if(serveruri==null){
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        }
        else {
            ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
            urlecodedreq.add(new BasicNameValuePair("nic", userpin));
            urlecodedreq.add(new BasicNameValuePair("dataname", dataname));
            urlecodedreq.add(new BasicNameValuePair("key", key));
            urlecodedreq.add(new BasicNameValuePair("session", session));
            urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
            urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));

            result = executePOST(serveruri, urlecodedreq);
        }
        return result;
    }

    /**
     * The replacement value goes under "newdata", not "data" as in insert.
     */
    public CatfishResult storageUpdateData(String server, String userpin,String newData, String dataname, String key) {
        CatfishResult result;
        String session = CatfishService.getUserSession();
        URI serveruri = newServerURI("203.0.113.3:9000" + "/datastorage_update_data");
        if(serveruri==null){
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        }
        else {
            ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
            urlecodedreq.add(new BasicNameValuePair("nic", userpin));
            urlecodedreq.add(new BasicNameValuePair("dataname", dataname));
            // The key name here differs from insert, so the two field lists cannot be shared as
            // they stand.
            urlecodedreq.add(new BasicNameValuePair("newdata", newData));
            urlecodedreq.add(new BasicNameValuePair("key", key));
            urlecodedreq.add(new BasicNameValuePair("session", session));
            urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
            urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));

            result = executePOST(serveruri, urlecodedreq);
        }
        return result;
    }

    /**
     * Unlike the writes, reads are GETs with every value in the query string. Caller values pass
     * through encodeQueryValue. orgid is a literal and is appended as is.
     */
    public CatfishResult storageGetAllData(String server, String userpin, String dataname){
        CatfishResult result;
        String session = CatfishService.getUserSession();
        URI serveruri = newServerURI("203.0.113.3:9000" + "/datastorage_get_data_all?nic="+encodeQueryValue(userpin)
                +"&dataname="+encodeQueryValue(dataname)+"&session="+encodeQueryValue(session)+"&orgid=A3D7&v="+String.valueOf(CatfishService.getCatfishVersion()));
        if(serveruri==null){
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        }
        else {
            try {
                DefaultHttpClient conn = newClientConn();
                HttpGet req = newRequestGET();
                req.setURI(serveruri);
                // The 200 return and the 404/500 return both leave before
                // shutdownConnectionManager. Only the fall-through paths below call it.
                HttpResponse response = conn.execute(req);
                // Only a 200 body is parsed. A 500 or 404 maps to SOMEERROR. Any other status,
                // such as 401 or 302, falls through to FAILURE.
                if (response.getStatusLine().getStatusCode() == 200) {
                    return parsingDataStorageResponse(response);
                }
                else if ((response.getStatusLine().getStatusCode() == 500)
                        || ((response.getStatusLine().getStatusCode() == 404))) {
                    return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
                }
            } catch (ClientProtocolException e) {

            } catch (AssertionError ae) {
                // AssertionError is an Error, not an Exception. Without this catch it would escape
                // to the caller instead of ending in FAILURE.
                ae.printStackTrace();
            } catch (Exception e) {
                Log.e("CatfishRESTAPI", "SOMETHING WRONG WHEN I GET DATA STORAGE" + e.toString());
            }
            // Reached after an unhandled status code or any caught throwable, including a
            // ClientProtocolException, which is not logged.
            shutdownConnectionManager();
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
        }
        return result;
    }

    /**
     * Same request and status handling as storageGetAllData, against the count endpoint.
     */
    public CatfishResult storageGetDataCount(String server, String userpin, String dataname){
        CatfishResult result;
        String session = CatfishService.getUserSession();
        URI serveruri = newServerURI("203.0.113.3:9000" + "/datastorage_get_data_count?nic="+encodeQueryValue(userpin)
                +"&dataname="+encodeQueryValue(dataname)+"&session="+encodeQueryValue(session)+"&orgid=A3D7&v="+String.valueOf(CatfishService.getCatfishVersion()));
        if(serveruri==null){
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        }
        else {
            try {
                DefaultHttpClient conn = newClientConn();
                HttpGet req = newRequestGET();
                req.setURI(serveruri);
                HttpResponse response = conn.execute(req);
                if (response.getStatusLine().getStatusCode() == 200) {
                    return parsingDataStorageResponse(response);
                }
                else if ((response.getStatusLine().getStatusCode() == 500)
                        || ((response.getStatusLine().getStatusCode() == 404))) {
                    return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
                }
            } catch (ClientProtocolException e) {

            } catch (AssertionError ae) {
                ae.printStackTrace();
            } catch (Exception e) {
                Log.e("CatfishRESTAPI", "SOMETHING WRONG WHEN I GET DATA STORAGE" + e.toString());
            }
            shutdownConnectionManager();
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
        }
        return result;
    }

    /**
     * Fetches one entry. The key is encoded like the other caller values, so keys containing '&'
     * or '=' survive.
     */
    public CatfishResult storageGetDataByKey(String server, String userpin, String dataname, String key){
        CatfishResult result;
        String session = CatfishService.getUserSession();
        URI serveruri = newServerURI("203.0.113.3:9000" + "/datastorage_get_data_bykey?nic="+encodeQueryValue(userpin)
                +"&dataname="+encodeQueryValue(dataname)+"&key="+encodeQueryValue(key)+"&session="+encodeQueryValue(session)+"&orgid=A3D7&v="+String.valueOf(CatfishService.getCatfishVersion()));
        if(serveruri==null){
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        }
        else {
            try {
                DefaultHttpClient conn = newClientConn();
                HttpGet req = newRequestGET();
                req.setURI(serveruri);
                HttpResponse response = conn.execute(req);
                if (response.getStatusLine().getStatusCode() == 200) {
                    return parsingDataStorageResponse(response);
                }
                else if ((response.getStatusLine().getStatusCode() == 500)
                        || ((response.getStatusLine().getStatusCode() == 404))) {
                    return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
                }
            } catch (ClientProtocolException e) {

            } catch (AssertionError ae) {
                ae.printStackTrace();
            } catch (Exception e) {
                Log.e("CatfishRESTAPI", "SOMETHING WRONG WHEN I GET DATA STORAGE" + e.toString());
            }
            shutdownConnectionManager();
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
        }
        return result;
    }

    /**
     * Reads a run of entries starting at key.
     */
    public CatfishResult storageGetDataByKeyRange(String server, String userpin, String dataname, String key, int count){
        CatfishResult result;
        String session = CatfishService.getUserSession();
        // count is an int and prints only digits and an optional minus sign, so it is appended
        // without encoding. For example, count -3 is sent as range=-3.
        URI serveruri = newServerURI("203.0.113.3:9000" + "/datastorage_get_data_byrange?nic="+encodeQueryValue(userpin)
                +"&dataname="+encodeQueryValue(dataname)+"&key="+encodeQueryValue(key)+"&range="+count+"&session="+encodeQueryValue(session)+"&orgid=A3D7&v="+String.valueOf(CatfishService.getCatfishVersion()));
        if(serveruri==null){
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        }
        else {
            try {
                DefaultHttpClient conn = newClientConn();
                HttpGet req = newRequestGET();
                req.setURI(serveruri);
                HttpResponse response = conn.execute(req);
                if (response.getStatusLine().getStatusCode() == 200) {
                    return parsingDataStorageResponse(response);
                }
                else if ((response.getStatusLine().getStatusCode() == 500)
                        || ((response.getStatusLine().getStatusCode() == 404))) {
                    return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
                }
            } catch (ClientProtocolException e) {

            } catch (AssertionError ae) {
                ae.printStackTrace();
            } catch (Exception e) {
                Log.e("CatfishRESTAPI", "SOMETHING WRONG WHEN I GET DATA STORAGE" + e.toString());
            }
            shutdownConnectionManager();
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
        }
        return result;
    }


    //nic public name
    public CatfishResult setNicUserName(String server, String credmail, String credkey, String orgid, String username){
        // Authenticates with the email and user key instead of a session. orgid comes from the
        // caller here, not the storage literal.
        CatfishResult result;
        URI serveruri = newServerURI(server + "/username_set_username?"
                + "email="+encodeQueryValue(credmail)
                + "&userkey="+encodeQueryValue(credkey)
                + "&orgid="+encodeQueryValue(orgid)
                + "&username="+encodeQueryValue(username)
                + "&v="+"1");
        if(serveruri==null){
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        }
        else {
            try {
                DefaultHttpClient conn = newClientConn();
                HttpGet req = newRequestGET();
                req.setURI(serveruri);

                HttpResponse response = conn.execute(req);

                // Same status mapping as the storage reads: 200 is parsed, 500/404 give SOMEERROR,
                // anything else gives FAILURE.
                if (response.getStatusLine().getStatusCode() == 200) {
                    return parsingNicUserNameResponse(response);
                }
                else if ((response.getStatusLine().getStatusCode() == 500)
                        || ((response.getStatusLine().getStatusCode() == 404))) {
                    return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
                }

            } catch (ClientProtocolException e) {

            } catch (AssertionError ae) {
                // Without this catch an AssertionError would escape to the caller.
                ae.printStackTrace();
            } catch (Exception e) {
                Log.e("CatfishRESTAPI", "SOMETHING WRONG WHEN I GET NIC USERNAME" + e.toString());
            }
            shutdownConnectionManager();
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
        }
        return result;
    }

    /**
     * Session-based variant of setNicUserName. It builds its URI with newHttpServerURI rather than
     * newServerURI.
     */
    public CatfishResult setUserNameWithSess(String server, String customid, int typeid, String orgid, String username){
        CatfishResult result;
        String session = CatfishService.getUserSession();
        URI serveruri = newHttpServerURI("192.168.2.64:5000"  + "/username_set_with_session?"
                + "customid="+encodeQueryValue(customid)
                + "&typeid="+typeid
                + "&orgid="+encodeQueryValue(orgid)
                + "&username="+encodeQueryValue(username)
                + "&session="+encodeQueryValue(session)
                + "&v="+"1");
        if(serveruri==null){
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        }
        else {
            try {
                DefaultHttpClient conn = newClientConn();
                HttpGet req = newRequestGET();
                req.setURI(serveruri);

                HttpResponse response = conn.execute(req);

                if (response.getStatusLine().getStatusCode() == 200) {
                    return parsingNicUserNameResponse(response);
                }
                else if ((response.getStatusLine().getStatusCode() == 500)
                        || ((response.getStatusLine().getStatusCode() == 404))) {
                    return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
                }

            } catch (ClientProtocolException e) {

            } catch (AssertionError ae) {
                ae.printStackTrace();
            } catch (Exception e) {
                Log.e("CatfishRESTAPI", "SOMETHING WRONG WHEN I GET NIC USERNAME" + e.toString());
            }
            shutdownConnectionManager();
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
        }
        return result;
    }

    /**
     * The caller passes the session, unlike the storage calls that read it from CatfishService.
     * The friend's pin goes under "nic_friend", and the caller's own id goes under "nic".
     */
    public CatfishResult getUserNameFromNic(String server, String userid, String orgid, String session, String friendpin){
        CatfishResult result;
        URI serveruri = newServerURI(server + "/username_get_username?"
                + "nic="+encodeQueryValue(userid)
                + "&session="+encodeQueryValue(session)
                + "&orgid="+encodeQueryValue(orgid)
                + "&nic_friend="+encodeQueryValue(friendpin)
                + "&v="+"1");
        if(serveruri==null){
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        }
        else {
            try {
                DefaultHttpClient conn = newClientConn();
                HttpGet req = newRequestGET();
                req.setURI(serveruri);

                HttpResponse response = conn.execute(req);

                if (response.getStatusLine().getStatusCode() == 200) {
                    return parsingNicUserNameResponse(response);
                }
                else if ((response.getStatusLine().getStatusCode() == 500)
                        || ((response.getStatusLine().getStatusCode() == 404))) {
                    return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
                }

            } catch (ClientProtocolException e) {

            } catch (AssertionError ae) {
                ae.printStackTrace();
            } catch (Exception e) {
                Log.e("CatfishRESTAPI", "SOMETHING WRONG WHEN I GET NIC USERNAME" + e.toString());
            }
            shutdownConnectionManager();
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
        }
        return result;
    }

    /**
     * Reverse of getUserNameFromNic: looks up by username. The caller's id still goes under "nic".
     */
    public CatfishResult getNicFromUserName(String server, String userid, String orgid, String session, String username){
        CatfishResult result;
        URI serveruri = newServerURI(server + "/username_get_nic_username?"
                + "nic="+encodeQueryValue(userid)
                + "&session="+encodeQueryValue(session)
                + "&orgid="+encodeQueryValue(orgid)
                + "&username="+encodeQueryValue(username)
                + "&v="+"1");
        if(serveruri==null){
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        }
        else {
            try {
                DefaultHttpClient conn = newClientConn();
                HttpGet req = newRequestGET();
                req.setURI(serveruri);

                HttpResponse response = conn.execute(req);

                if (response.getStatusLine().getStatusCode() == 200) {
                    return parsingNicUserNameResponse(response);
                }
                else if ((response.getStatusLine().getStatusCode() == 500)
                        || ((response.getStatusLine().getStatusCode() == 404))) {
                    return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
                }

            } catch (ClientProtocolException e) {

            } catch (AssertionError ae) {
                ae.printStackTrace();
            } catch (Exception e) {
                Log.e("CatfishRESTAPI", "SOMETHING WRONG WHEN I GET NIC USERNAME" + e.toString());
            }
            shutdownConnectionManager();
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
        }
        return result;
    }

    /**
     * The response goes through parsingNicUserNameResponse, the same parser as the username calls.
     */
    public CatfishResult checkIDType(String server, String nic, String orgid, String session, String userid){
        CatfishResult result;
        URI serveruri = newServerURI(server + "/username_check_userid_type?"
                + "nic="+encodeQueryValue(nic)
                + "&session="+encodeQueryValue(session)
                + "&orgid="+encodeQueryValue(orgid)
                + "&userid="+encodeQueryValue(userid)
                + "&v="+"1");
        if(serveruri==null){
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        }
        else {
            try {
                DefaultHttpClient conn = newClientConn();
                HttpGet req = newRequestGET();
                req.setURI(serveruri);

                HttpResponse response = conn.execute(req);

                if (response.getStatusLine().getStatusCode() == 200) {
                    return parsingNicUserNameResponse(response);
                }
                else if ((response.getStatusLine().getStatusCode() == 500)
                        || ((response.getStatusLine().getStatusCode() == 404))) {
                    return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
                }

            } catch (ClientProtocolException e) {

            } catch (AssertionError ae) {
                ae.printStackTrace();
            } catch (Exception e) {
                Log.e("CatfishRESTAPI", "SOMETHING WRONG WHEN I GET NIC USERNAME" + e.toString());
            }
            shutdownConnectionManager();
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
        }
        return result;
    }

    //privilege group
    public CatfishResult createGroupPrivilege(String server, String groupid, int type){
        // groupid must be "pubid:objseq". Without a ':' the [1] below throws
        // ArrayIndexOutOfBoundsException, and a null groupid throws NullPointerException. Nothing
        // here catches either.
        CatfishResult result;
        URI serveruri = newServerURI(server + "/priv_create");
        if(serveruri==null){
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        }
        else {
            String session = CatfishService.getUserSession();
            ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
            // With "abc:42", pubid is "abc" and objseq is "42". With "abc:42:7", the ":7" is
            // dropped. With "abc:", split drops the trailing empty string, so [1] throws.
            urlecodedreq.add(new BasicNameValuePair("pubid", groupid.split(":")[0]));
            urlecodedreq.add(new BasicNameValuePair("objseq", groupid.split(":")[1]));
            // The int type is sent as its decimal text.
            urlecodedreq.add(new BasicNameValuePair("grouptype", String.valueOf(type)));
            // The privilege endpoints take the session under "ss", while the storage endpoints use
            // "session". Keep the key that matches each endpoint.
            urlecodedreq.add(new BasicNameValuePair("ss", session));
            urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
            urlecodedreq.add(new BasicNameValuePair("v", "1"));

            result = executePOST(serveruri, urlecodedreq);
        }
        return result;
    }

    public CatfishResult setMemberGroupPrivilege(String server, String groupid, String executor, String listMember, int privilege){
        // Same groupid rule as createGroupPrivilege: a ':' is required or the split below throws.
        CatfishResult result;
        URI serveruri = newServerURI(server + "/priv_set_uid");
        if(serveruri==null){
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        }
        else {
            String session = CatfishService.getUserSession();
            ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
            urlecodedreq.add(new BasicNameValuePair("pubid", groupid.split(":")[0]));
            urlecodedreq.add(new BasicNameValuePair("objseq", groupid.split(":")[1]));
            // The executor id and the member string are sent unchanged under "executorid" and
            // "userid".
            urlecodedreq.add(new BasicNameValuePair("executorid", executor));
            urlecodedreq.add(new BasicNameValuePair("userid", listMember));
            // The privilege level is sent as decimal text.
            urlecodedreq.add(new BasicNameValuePair("privilege", String.valueOf(privilege)));
            urlecodedreq.add(new BasicNameValuePair("ss", session));
            urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
            urlecodedreq.add(new BasicNameValuePair("v", "1"));

            result = executePOST(serveruri, urlecodedreq);
        }
        return result;
    }

    public CatfishResult deleteGroupPrivilege(String server, String groupid){
        // Sends only the group id and session. The groupid must contain ':' for the split below.
        CatfishResult result;
        URI serveruri = newServerURI(server + "/priv_del_all");
        if(serveruri==null){
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        }
        else {
            String session = CatfishService.getUserSession();
            ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
            urlecodedreq.add(new BasicNameValuePair("pubid", groupid.split(":")[0]));
            urlecodedreq.add(new BasicNameValuePair("objseq", groupid.split(":")[1]));
            urlecodedreq.add(new BasicNameValuePair("ss", session));
            urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
            urlecodedreq.add(new BasicNameValuePair("v", "1"));

            result = executePOST(serveruri, urlecodedreq);
        }
        return result;
    }

    public CatfishResult changeGroupType(String server, String groupid, String executor, int type){
        // Like createGroupPrivilege, but it also names the executor. The groupid must contain ':'.
        CatfishResult result;
        URI serveruri = newServerURI(server + "/priv_change_type");
        if(serveruri==null){
            result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        }
        else {
            String session = CatfishService.getUserSession();
            ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
            urlecodedreq.add(new BasicNameValuePair("pubid", groupid.split(":")[0]));
            urlecodedreq.add(new BasicNameValuePair("objseq", groupid.split(":")[1]));
            urlecodedreq.add(new BasicNameValuePair("executorid", executor));
            urlecodedreq.add(new BasicNameValuePair("grouptype", String.valueOf(type)));
            urlecodedreq.add(new BasicNameValuePair("ss", session));
            urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
            urlecodedreq.add(new BasicNameValuePair("v", "1"));

            result = executePOST(serveruri, urlecodedreq);
        }
        return result;
    }

}

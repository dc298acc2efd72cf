package com.bradera.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import bradera.crypto.api.CryptoAPI;
import com.bradera.util.Log;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Locale;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CatfishRESTAPI {

    /**
     * Status code of the result of REST or P2P request
     */
    public enum ResultStatus 
    {
        /**
         * Server answers map onto these values. SOMEERROR marks a bad URI or a 404 or 500 status,
         * while FAILURE marks exceptions and unhandled statuses.
         */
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
     * Create a conference session without joining it.
     * @param server URL of server
     * @param userpin Identifier of user
     * @param username Nickname of user
     * @param recipients Recipients of conference
     * @param title Title of conference
     * @param objsequence Sequence number of object
     * @param message Text of message
     */
    public CatfishResult conferenceCreate(String server, String userpin, String username, String recipients,
            String title, long objsequence, String message)
    {
        // newServerURI returns null for a URI it cannot build, and every conference call maps that
        // to SOMEERROR before any network work.
        URI serveruri = newServerURI(server + "/cfrc_create_nojoin");

        if (serveruri == null)
            return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        
        // Prepare request
        String session = CatfishService.getUserSession();
        
        // POST calls send call-specific fields first, followed by the common fields ss (session),
        // orgid, v (client version) and lid. lid is the default Locale's toString, for example
        // "en_US".
        ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
        urlecodedreq.add(new BasicNameValuePair("userpin", userpin));
        urlecodedreq.add(new BasicNameValuePair("username", username));
        urlecodedreq.add(new BasicNameValuePair("recipients", recipients));
        urlecodedreq.add(new BasicNameValuePair("title", title));
        // The sequence numbers are longs sent as decimal strings, for example 1234567890123
        // becomes "1234567890123".
        urlecodedreq.add(new BasicNameValuePair("objsequence", String.valueOf(objsequence)));
        urlecodedreq.add(new BasicNameValuePair("message", message));
        urlecodedreq.add(new BasicNameValuePair("ss", session));
        urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
        urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
        urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
        
        // executePOST produces the CatfishResult for both success and failure, so this method adds
        // no status handling of its own.
        return executePOST(serveruri, urlecodedreq);
    }

    /**
     * Drop a conference session.
     * @param server URL of server
     * @param userpin Identifier of user
     * @param publisherpin Identifier of publisher
     * @param objsequence Sequence number of object
     */
    public CatfishResult conferenceDrop(String server, String userpin, String publisherpin, long objsequence)
    {
        URI serveruri = newServerURI(server + "/cfrc_drop");

        if (serveruri == null)
            return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        
        // Prepare request
        String session = CatfishService.getUserSession();
        
        // Drop sends only the identifying fields. Unlike create, it has no username, title or
        // message.
        ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
        urlecodedreq.add(new BasicNameValuePair("userpin", userpin));
        urlecodedreq.add(new BasicNameValuePair("publisherpin", publisherpin));
        urlecodedreq.add(new BasicNameValuePair("objsequence", String.valueOf(objsequence)));
        urlecodedreq.add(new BasicNameValuePair("ss", session));
        urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
        urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
        urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
        
        return executePOST(serveruri, urlecodedreq);
    }

    /**
     * Download a bitmap from the given URL.
     * @param url URL of image
     * @return Decoded bitmap, or null on error
     */
    public Bitmap downloadBitmap(String url)
    {
        // Each call creates its own DefaultHttpClient instead of using newClientConn, so this
        // download is independent of the shared connection manager.
        DefaultHttpClient client = new DefaultHttpClient();
        HttpGet getRequest = new HttpGet(url);
        
        try {
            HttpResponse response = client.execute(getRequest);
            int statusCode = response.getStatusLine().getStatusCode();
            // A non-200 status returns null without reading or consuming the body.
            if (statusCode != 200) {
                Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + url);
                return null;
            }
            
            HttpEntity entity = response.getEntity();
            // A response with no entity falls through to the final return null.
            if (entity != null) {
                InputStream inputStream = null;
                try {
                    inputStream = entity.getContent();
                    // decodeStream returns null for data it cannot decode, so a 200 response can
                    // still yield null.
                    return BitmapFactory.decodeStream(inputStream);
                } finally {
                    if (inputStream != null)
                        inputStream.close();
                    entity.consumeContent();
                }
            }
        } catch (Exception ex) {
            // Aborting the request releases its connection after any failure, including one during
            // cleanup.
            getRequest.abort();
            Log.e("ImageDownloader", "Something went wrong while retrieving bitmap from " + url + ex.toString());
        }
        
        return null;
    }

    /**
     * Invite a user to a conference session.
     * @param server URL of server
     * @param userpin Identifier of user
     * @param pintoinvite Identifier of user to invite
     * @param publisherpin Identifier of publisher
     * @param objsequence Sequence number of object
     */
    public CatfishResult conferenceInvite(String server, String userpin, String pintoinvite, String publisherpin,
            long objsequence)
    {
        URI serveruri = newServerURI(server + "/cfrc_invite");

        if (serveruri == null)
            return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        
        // Prepare request
        String session = CatfishService.getUserSession();
        
        // pintoinvite is the member being added, and userpin is the caller making the request.
        ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
        urlecodedreq.add(new BasicNameValuePair("userpin", userpin));
        urlecodedreq.add(new BasicNameValuePair("pintoinvite", pintoinvite));
        urlecodedreq.add(new BasicNameValuePair("publisherpin", publisherpin));
        urlecodedreq.add(new BasicNameValuePair("objsequence", String.valueOf(objsequence)));
        urlecodedreq.add(new BasicNameValuePair("ss", session));
        urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
        urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
        urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
        
        return executePOST(serveruri, urlecodedreq);
    }

    /**
     * Download the thumbnail of a stream into the given output stream.
     * @param server URL of server
     * @param fizzlink Link of the stream
     * @param user Identifier of user
     * @param ostream Stream the thumbnail is written to
     */
    public CatfishResult getStreamThumbnail(String server, String fizzlink, String user, FileOutputStream ostream)
    {
        // This call alone uses newHttpServerURI rather than newServerURI.
        URI serveruri = newHttpServerURI(server + "/fzstream");

        if (serveruri == null)
            return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        
        // Prepare request
        String session = CatfishService.getUserSession();
        
        ArrayList<BasicNameValuePair> urlencoded = new ArrayList<BasicNameValuePair>();
        urlencoded.add(new BasicNameValuePair("ss", session));
        urlencoded.add(new BasicNameValuePair("orgid", "A3D7"));
        urlencoded.add(new BasicNameValuePair("fl", fizzlink));
        urlencoded.add(new BasicNameValuePair("u", user));
        
        // The request path and query are sent encrypted as the POST body
        CryptoAPI crypto = new CryptoAPI();
        // Parameters are percent-encoded as ISO-8859-1 before encryption, so characters outside
        // that charset cannot be carried intact.
        String encReq = crypto.encryptData("/thumb?" + URLEncodedUtils.format(urlencoded, "ISO-8859-1"));
        
        try {
            DefaultHttpClient tx = newClientConn();
            HttpPost req = new HttpPost();
            req.setURI(serveruri);
            req.setEntity(new StringEntity(encReq));
            
            HttpResponse response = tx.execute(req);
            
            if (response.getStatusLine() == null)
                return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
            
            int respstatus = response.getStatusLine().getStatusCode();
            HttpEntity response_entity = response.getEntity();
            
            // Only statuses 200, 404 and 500 are handled here. Any other status consumes the body
            // and breaks out to the shutdown and FAILURE return at the end.
            switch (respstatus) {
            // This case never falls through into 404. Every path inside returns, and a runtime
            // exception leaves through the outer catch.
            case 200:
            {
                CatfishResult result = new CatfishResult();
                result.setStatus(ResultStatus.CATFISHRESTAPI_SUCCESS);
                
                byte[] chunkbuffer = new byte[8192];
                DataInputStream ds = new DataInputStream(response.getEntity().getContent());
                try {
                    // Copies the body in chunks of up to 8192 bytes until read returns -1 at end
                    // of stream.
                    while (true) {
                        int len = ds.read(chunkbuffer, 0, 8192);
                        if (len <= 0)
                            return result;
                        // A failed write shuts the connection manager down and marks the result
                        // SOMEERROR. The loop still keeps reading until the stream ends or read
                        // throws, and that status is what gets returned.
                        try {
                            ostream.write(chunkbuffer, 0, len);
                        } catch (Exception wex) {
                            shutdownConnectionManager();
                            result.setStatus(ResultStatus.CATFISHRESTAPI_SOMEERROR);
                        }
                    }
                } catch (IOException ioex) {
                    Log.e("CatfishRESTAPI", "getStreamThumbnail: " + ioex.toString());
                    result.setStatus(ResultStatus.CATFISHRESTAPI_FAILURE);
                    return result;
                } finally {
                    try {
                        ds.close();
                    } catch (IOException cex) {}
                    if (response_entity != null)
                        response_entity.consumeContent();
                }
            }
            // 404 and 500 give SOMEERROR without shutting down the connection manager. Exceptions
            // and unhandled statuses give FAILURE after a shutdown.
            case 404:
            case 500:
                if (response_entity != null)
                    response_entity.consumeContent();
                return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
            default:
                if (response_entity != null)
                    response_entity.consumeContent();
                break;
            }
            
        } catch (ClientProtocolException cpex) {} 
        catch (AssertionError ae) {
            ae.printStackTrace();
        } catch (Exception ex) {
            Log.e("CatfishRESTAPI", "getStreamThumbnail: " + ex.toString());
        }
        
        shutdownConnectionManager();
        return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
    }

    /**
     * Leave a conference session.
     * @param server URL of server
     * @param userpin Identifier of user
     * @param publisherpin Identifier of publisher
     * @param objsequence Sequence number of object
    */
    
    public CatfishResult conferenceLeave(String server, String userpin, String publisherpin, long objsequence)
    {
        // Leave sends the same fields as drop, to a different endpoint.
        URI serveruri = newServerURI(server + "/cfrc_leave");

        if (serveruri == null)
            return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        
        // Prepare request
        String session = CatfishService.getUserSession();
        
        ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
        urlecodedreq.add(new BasicNameValuePair("userpin", userpin));
        urlecodedreq.add(new BasicNameValuePair("publisherpin", publisherpin));
        urlecodedreq.add(new BasicNameValuePair("objsequence", String.valueOf(objsequence)));
        urlecodedreq.add(new BasicNameValuePair("ss", session));
        urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
        urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
        urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
        
        return executePOST(serveruri, urlecodedreq);
    }
    
    /**
     * Send message to conference session.
     * @param server URL of server
     * @param userpin Identifier of user
     * @param username Nickname of user
     * @param publisherpin Identifier of publisher
     * @param objsequence Sequence number of object
     * @param messagetype Type of message
     * @param message Text of message
     * @param msgsequence Sequence number of message
     */
    public CatfishResult conferenceSendMessage(String server, String userpin, 
            String username, String publisherpin, long objsequence, int messagetype, String message, long msgsequence)
    {
        // objsequence identifies the conference, and msgsequence orders messages within it.
        URI serveruri = newServerURI(server + "/cfrc_sendmessage");
        
        if (serveruri == null)
            return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        
        // Prepare request
        String session = CatfishService.getUserSession();
        
        ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
        urlecodedreq.add(new BasicNameValuePair("userpin", userpin));
        urlecodedreq.add(new BasicNameValuePair("username", username));
        urlecodedreq.add(new BasicNameValuePair("publisherpin", publisherpin));
        urlecodedreq.add(new BasicNameValuePair("objsequence", String.valueOf(objsequence)));
        urlecodedreq.add(new BasicNameValuePair("messagetype", String.valueOf(messagetype)));
        urlecodedreq.add(new BasicNameValuePair("message", message));
        urlecodedreq.add(new BasicNameValuePair("msgsequence", String.valueOf(msgsequence)));
        urlecodedreq.add(new BasicNameValuePair("ss", session));
        urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
        urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
        urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
        
        return executePOST(serveruri, urlecodedreq);
    }
    
    /**
     * Send delta data to conference session.
     * @param server URL of server
     * @param userpin Identifier of user
     * @param username Nickname of user
     * @param publisherpin Identifier of publisher
     * @param objsequence Sequence number of object
     * @param messagetype Type of message
     * @param message Text of message
     * @param msgsequence Sequence number of message
     * @param datasequence Sequence number of data
     */
    public CatfishResult conferenceSendData(String server, String userpin, 
            String username, String publisherpin, long objsequence, int messagetype, String message, 
                long msgsequence, long datasequence)
    {
        // Data goes to the same endpoint as conferenceSendMessage. The only difference is the
        // extra "dataseq" field.
        URI serveruri = newServerURI(server + "/cfrc_sendmessage");
        
        if (serveruri == null)
            return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        
        // Prepare request
        String session = CatfishService.getUserSession();
        
        ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
        urlecodedreq.add(new BasicNameValuePair("userpin", userpin));
        urlecodedreq.add(new BasicNameValuePair("username", username));
        urlecodedreq.add(new BasicNameValuePair("publisherpin", publisherpin));
        urlecodedreq.add(new BasicNameValuePair("objsequence", String.valueOf(objsequence)));
        urlecodedreq.add(new BasicNameValuePair("messagetype", String.valueOf(messagetype)));
        urlecodedreq.add(new BasicNameValuePair("message", message));
        urlecodedreq.add(new BasicNameValuePair("msgsequence", String.valueOf(msgsequence)));
        // The field name here is "dataseq", not "datasequence".
        urlecodedreq.add(new BasicNameValuePair("dataseq", String.valueOf(datasequence)));
        urlecodedreq.add(new BasicNameValuePair("ss", session));
        urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
        urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
        urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
        
        return executePOST(serveruri, urlecodedreq);
    }
    
    /**
     * Get messages list from conference session.
     * @param server URL of server
     * @param userpin Identifier of user
     * @param publisherpin Identifier of publisher
     * @param objsequence Sequence number of object
     * @param rdcounter Last read message sequence number.
     */
    public CatfishResult conferenceGetMessages(String server, String userpin,
            String publisherpin, long objsequence, long rdcounter)
    {
        // Prepare request
        String session = CatfishService.getUserSession();
        
        // Values are concatenated into the query without URL encoding, so every argument and the
        // session must already be URL-safe. Characters such as '&', '=' or spaces change the query
        // or make the URI invalid. An invalid URI is reported as SOMEERROR when newServerURI
        // returns null.
        URI serveruri = newServerURI(server + "/cfrc_getmessages?userpin=" + userpin + "&publisherpin=" + publisherpin
                + "&objsequence=" + String.valueOf(objsequence) + "&rdcounter=" + String.valueOf(rdcounter)
                + "&ss=" + session + "&orgid=A3D7" + "&v=" + String.valueOf(CatfishService.getCatfishVersion())
                + "&lid=" + String.valueOf(Locale.getDefault()));

        if (serveruri == null)
            return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        
        try {
            DefaultHttpClient conn = newClientConn();
            HttpGet req = newRequestGET();
            req.setURI(serveruri);

            HttpResponse response = conn.execute(req);
            
            // 500 and 404 give SOMEERROR. 200 is parsed, and every other status drops out of the
            // try block to the shutdown and FAILURE return.
            if (response.getStatusLine().getStatusCode() == 500 || response.getStatusLine().getStatusCode() == 404)
                return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);

            if (response.getStatusLine().getStatusCode() == 200)
                return parsingGetMessagesResponse(response, false);
            
        } catch (ClientProtocolException cpex) {} 
        catch (AssertionError ae) {
            ae.printStackTrace();
        } catch (Exception ex) {
            Log.e("CatfishRESTAPI", "EXCEPTION:" + ex.toString());
        }
        
        shutdownConnectionManager();
        return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
    }

    /**
     * Get messages list from conference session.<p>
     * The server may send the result as a compressed stream.
     * @param server URL of server
     * @param userpin Identifier of user
     * @param publisherpin Identifier of publisher
     * @param objsequence Sequence number of object
     * @param rdcounter Last read message sequence number.
     */
    public CatfishResult conferenceGetMessagesWithZlib(String server, String userpin,
            String publisherpin, long objsequence, long rdcounter)
    {
        // Prepare request
        String session = CatfishService.getUserSession();
        
        // This uses the same unencoded query format as conferenceGetMessages, but against the
        // endpoint that may answer with a compressed stream.
        URI serveruri = newServerURI(server + "/cfrc_getmessagesz?userpin=" + userpin + "&publisherpin=" + publisherpin
                + "&objsequence=" + String.valueOf(objsequence) + "&rdcounter=" + String.valueOf(rdcounter)
                + "&ss=" + session + "&orgid=A3D7" + "&v=" + String.valueOf(CatfishService.getCatfishVersion())
                + "&lid=" + String.valueOf(Locale.getDefault()));

        if (serveruri == null)
            return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        
        try {
            DefaultHttpClient conn = newClientConn();
            HttpGet req = newRequestGET();
            req.setURI(serveruri);

            HttpResponse response = conn.execute(req);
            
            if (response.getStatusLine().getStatusCode() == 500 || response.getStatusLine().getStatusCode() == 404)
                return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);

            if (response.getStatusLine().getStatusCode() == 200)
            {
                // A 200 response without a Content-Encoding header is treated as uncompressed.
                if (response.containsHeader("Content-Encoding")) {
                    Header header = response.getFirstHeader("Content-Encoding");
                    // Compressed parsing is chosen only when Content-Encoding is exactly
                    // "catfishstream". compareTo is case-sensitive, and any other value, such as
                    // gzip, is parsed as plain.
                    if (header.getValue().compareTo("catfishstream") == 0) // stream was compressed
                        return parsingGetMessagesResponse(response, true);
                }

                return parsingGetMessagesResponse(response, false);
            }
            
        } catch (ClientProtocolException cpex) {} 
        catch (AssertionError ae) {
            ae.printStackTrace();
        } catch (Exception ex) {
            Log.e("CatfishRESTAPI", "EXCEPTION:" + ex.toString());
        }
        
        shutdownConnectionManager();
        return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
    }
    
    /**
     * Get topic message of conference session from server.
     * @param server URL of server
     * @param userpin Identifier of user
     * @param publisherpin Identifier of publisher
     * @param objsequence Sequence number of object
     */
    public CatfishResult conferenceGetTopicMessage(String server, String userpin, 
            String publisherpin, long objsequence)
    {
        String session = CatfishService.getUserSession();
        // The session is read before the URI here. The order does not matter because both are
        // independent of each other.
        URI serveruri = newServerURI(server + "/cfrc_gettopicmsg");
        
        if (serveruri == null)
            return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);

        ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
        urlecodedreq.add(new BasicNameValuePair("userpin", userpin));
        urlecodedreq.add(new BasicNameValuePair("publisherpin", publisherpin));
        urlecodedreq.add(new BasicNameValuePair("objsequence", String.valueOf(objsequence)));
        urlecodedreq.add(new BasicNameValuePair("ss", session));
        urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
        urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
        urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
        
        return executePOST(serveruri, urlecodedreq);
    }
    
    /**
     * Delete member from conference session.
     * @param server URL of server
     * @param userpin Identifier of user
     * @param publisherpin Identifier of publisher
     * @param objsequence Sequence number of object
     * @param pintodelete Identifier of user which must be deleted
     */
    public CatfishResult conferenceDeleteMember(String server, String userpin, 
            String publisherpin, long objsequence, String pintodelete)
    {
        String session = CatfishService.getUserSession();
        URI serveruri = newServerURI(server + "/cfrc_delmember");
        
        if (serveruri == null)
            return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);

        // The member to remove is sent as "delpin". userpin is the caller making the request.
        ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
        urlecodedreq.add(new BasicNameValuePair("userpin", userpin));
        urlecodedreq.add(new BasicNameValuePair("publisherpin", publisherpin));
        urlecodedreq.add(new BasicNameValuePair("objsequence", String.valueOf(objsequence)));
        urlecodedreq.add(new BasicNameValuePair("delpin", pintodelete));
        urlecodedreq.add(new BasicNameValuePair("ss", session));
        urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
        urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
        urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
                
        return executePOST(serveruri, urlecodedreq);
    }
    
    /**
     * Get members list from conference session.
     * @param server URL of server
     * @param userpin Identifier of user
     * @param publisherpin Identifier of publisher
     * @param objsequence Sequence number of object
     * @param blocknumber Request block number
     */
    public CatfishResult conferenceGetMemberList(String server, String userpin, 
            String publisherpin, long objsequence, int blocknumber)
    {
        // Prepare request
        String session = CatfishService.getUserSession();
        
        // The query is built unencoded, as in conferenceGetMessages. blocknumber selects which
        // block of the member list the server returns.
        URI serveruri = newServerURI(server + "/cfrc_getmemberlstdetail?userpin=" + userpin + "&publisherpin=" + publisherpin
                + "&objsequence=" + String.valueOf(objsequence) + "&blocknum=" + String.valueOf(blocknumber)
                + "&ss=" + session + "&orgid=A3D7" + "&v=" + String.valueOf(CatfishService.getCatfishVersion())
                + "&lid=" + String.valueOf(Locale.getDefault()));

        if (serveruri == null)
            return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
        try 
        {
            DefaultHttpClient conn = newClientConn();
            HttpGet req = newRequestGET();
            req.setURI(serveruri);

            HttpResponse response = conn.execute(req);
            
            // Status handling matches conferenceGetMessages. Anything other than 200, 404 or 500
            // ends in FAILURE.
            if (response.getStatusLine().getStatusCode() == 500 || response.getStatusLine().getStatusCode() == 404)
                return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);

            if (response.getStatusLine().getStatusCode() == 200)
                return parsingGetMemberListResponse(response);
            
        } catch (ClientProtocolException cpex) {} 
        catch (AssertionError ae) {
            ae.printStackTrace();
        } catch (Exception ex) {
            Log.e("CatfishRESTAPI", "EXCEPTION:" + ex.toString());
        }

        shutdownConnectionManager();
        return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
    }

}

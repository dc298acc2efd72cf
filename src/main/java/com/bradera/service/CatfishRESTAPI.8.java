package com.bradera.service;
import com.bradera.util.Log;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Locale;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;

/**
 * Client wrappers for the server endpoints. Each call builds name/value pairs that end with
 * version and locale. A null URI from newServerURI always becomes SOMEERROR, with no request sent.
 */
public class CatfishRESTAPI {
	
	/**
	 * Status codes carried by CatfishResult. In this class SOMEERROR means the server URI could
	 * not be built. FAILURE is returned by the repo info calls when the request fails or the
	 * status is not 200.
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
	}

	/**
	 * The byte range is sent as "b" and "e". The parameter list is passed on too, in addition to
	 * being encoded into the URI.
	 */
	public CatfishResult downloadDataChunk(final String server, final String userpin, final String senderpin, final long objsequence, final int bytestart, final int byteend, final FileOutputStream chunkoutstrem){
		Log.d("CatfishRESTAPI", "Trace downloadDataChunk:"+userpin+" "+senderpin+" "+objsequence+" "+bytestart+" "+byteend);
		URI serveruri;
		String session=CatfishService.getUserSession();

		ArrayList <BasicNameValuePair> urlecodedreq = new ArrayList <BasicNameValuePair>();
		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("f", senderpin));
		urlecodedreq.add(new BasicNameValuePair("oq", String.valueOf(objsequence)));
		urlecodedreq.add(new BasicNameValuePair("b", String.valueOf(bytestart)));
		urlecodedreq.add(new BasicNameValuePair("e", String.valueOf(byteend)));
		urlecodedreq.add(new BasicNameValuePair("ss", session));
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault()) ));
		
	    new URLEncodedUtils();
		// Parameters are encoded as ISO-8859-1, so the server has to decode the query with that
		// charset for non-ASCII pins or locale names.
		String requestparam=("?" + URLEncodedUtils.format(urlecodedreq, "ISO-8859-1"));

		serveruri=newServerURI(server+"/getusrdata"+requestparam);
		
		return (serveruri==null ? new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR) :  executeDownloadGET(serveruri, urlecodedreq, chunkoutstrem, false) );
	}

	public CatfishResult downloadSLinkDataChunk(final String server, final String userpin, final String slink, final int bytestart, final int byteend, final FileOutputStream chunkoutstrem){
		URI serveruri;
		String session=CatfishService.getUserSession();

		ArrayList <BasicNameValuePair> urlecodedreq = new ArrayList <BasicNameValuePair>();
		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("zl", slink));
		urlecodedreq.add(new BasicNameValuePair("b", String.valueOf(bytestart)));
		urlecodedreq.add(new BasicNameValuePair("e", String.valueOf(byteend)));
		urlecodedreq.add(new BasicNameValuePair("ss", session));
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault()) ));
		
	    new URLEncodedUtils();
		String requestparam=("?" + URLEncodedUtils.format(urlecodedreq, "ISO-8859-1"));

		serveruri=newServerURI(server+"/getusrdataslink"+requestparam);
		
		return (serveruri==null ? new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR) :  executeDownloadGET(serveruri, urlecodedreq, chunkoutstrem, false) );
	}

	/**
	 * Same endpoint as downloadRepoChunk, but it writes into memory through executeDownloadGETByte
	 * and also sends the session and orgid.
	 */
	public CatfishResult downloadDataChunkWithoutSave(final String server, final String repokey, final int bytestart, final int byteend, final ByteArrayOutputStream chunkoutstrem){
		URI serveruri;
		String session=CatfishService.getUserSession();

		ArrayList <BasicNameValuePair> urlecodedreq = new ArrayList <BasicNameValuePair>();
		urlecodedreq.add(new BasicNameValuePair("rpk", repokey));
		urlecodedreq.add(new BasicNameValuePair("bs", String.valueOf(bytestart)));
		urlecodedreq.add(new BasicNameValuePair("be", String.valueOf(byteend)));
		urlecodedreq.add(new BasicNameValuePair("ss", session));
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault()) ));
		
	    new URLEncodedUtils();
		String requestparam=("?" + URLEncodedUtils.format(urlecodedreq, "ISO-8859-1"));

		serveruri=newServerURI(server+"/repo_get"+requestparam);
		
		return (serveruri==null ? new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR) :  executeDownloadGETByte(serveruri, urlecodedreq, chunkoutstrem) );
	}

	/**
	 * Offsets are long here, unlike the int ranges elsewhere, and no session or orgid is sent.
	 */
	public CatfishResult downloadRepoChunk(final String server, final String repokey, final long bytestart, final long byteend, final FileOutputStream chunkoutstrem){
		URI serveruri;

		ArrayList <BasicNameValuePair> urlecodedreq = new ArrayList <BasicNameValuePair>();
		urlecodedreq.add(new BasicNameValuePair("rpk", repokey));
		urlecodedreq.add(new BasicNameValuePair("bs", String.valueOf(bytestart)));
		urlecodedreq.add(new BasicNameValuePair("be", String.valueOf(byteend)));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault()) ));
		
	    new URLEncodedUtils();
		String requestparam=("?" + URLEncodedUtils.format(urlecodedreq, "ISO-8859-1"));

		serveruri=newServerURI(server+"/repo_get"+requestparam);
		
		return (serveruri==null ? new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR) :  executeDownloadGET(serveruri, urlecodedreq, chunkoutstrem, false) );
	}

	public CatfishResult getRepoInfo(final String server, final String repokey){
		DefaultHttpClient conn;
		URI serveruri;
		HttpGet req;
		HttpResponse response;
		
		// repokey is joined into the URI without percent-encoding, so it must already be valid in
		// a URI. If the URI cannot be built, the null check below returns SOMEERROR.
		serveruri=newServerURI(server+"/repo_getinfo?rpk=" + repokey + "&v=" + String.valueOf(CatfishService.getCatfishVersion()) + "&lid=" + Locale.getDefault());
		
		if (serveruri==null) return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		  else{
			try{
				conn=newClientConn();
				
				req=newRequestGET();
				
				req.setURI(serveruri);
				response=conn.execute(req);
				// A 200 returns the parsed result without calling shutdownConnectionManager here.
				// A non-200 status, a protocol error or any other exception falls through to shut
				// it down and report FAILURE.
				if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
					return parsingRepoInfoResponse(response);					
				}
				
			}catch (ClientProtocolException e) { 
		      // ignored, reported as failure below
			} catch (AssertionError ae) {
		      ae.printStackTrace();
		    } catch (Exception e) { 
		      Log.e("CatfishRESTAPI","EXCEPTION:"+e.toString());
			}
			shutdownConnectionManager();
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
		}	
	}

	public CatfishResult getUpdateVersionRepo(final String server, final String repokey){
		DefaultHttpClient conn;
		URI serveruri;
		HttpGet req;
		HttpResponse response;
		
		// This is the same endpoint as the chunk downloads, but with no byte range, session or
		// orgid.
		serveruri=newServerURI(server+"/repo_get?rpk=" + repokey + "&v=" + String.valueOf(CatfishService.getCatfishVersion()) + "&lid=" + Locale.getDefault());
		if (serveruri==null) return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		  else{
			try{
				conn=newClientConn();
				
				req=newRequestGET();
				req.setURI(serveruri);
				response=conn.execute(req);
				if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
					return parsingUpdateVersionRepoInfoResponse(response);
				}
				
			}catch (ClientProtocolException e) { 
		      // ignored, reported as failure below
			} catch (AssertionError ae) {
		      ae.printStackTrace();
		    } catch (Exception e) { 
		      Log.e("CatfishRESTAPI","EXCEPTION:"+e.toString());
			}
			shutdownConnectionManager();
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
		}	
	}

	/**
	 * The URI is checked before the parameters are built, and the parameters travel as the POST
	 * body, not the query string.
	 */
	public CatfishResult p2pOpenChannel(final String 	server         ,
										final String 	userpin        ,
										final String 	recipient      ,
										final int 		stream_type    ,
										final long 		channelid      , 
										final int 		datasize       , 
										final String 	dataname       ,
										final long 		sequence       ){

		String session;
		URI serveruri;
		CatfishResult rslt;
		
		serveruri=newServerURI(server+"/p2popenchannel");
		if(serveruri==null) {
			rslt = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		} else {
			session=CatfishService.getUserSession();

			ArrayList <BasicNameValuePair> urlecodedreq = new ArrayList <BasicNameValuePair>();
			urlecodedreq.add(new BasicNameValuePair("userpin", userpin));
			urlecodedreq.add(new BasicNameValuePair("recipient", recipient));
			urlecodedreq.add(new BasicNameValuePair("binarystream_type", String.valueOf(stream_type)));
			urlecodedreq.add(new BasicNameValuePair("datasize", String.valueOf(datasize)));
			urlecodedreq.add(new BasicNameValuePair("channelid", String.valueOf(channelid)));
			urlecodedreq.add(new BasicNameValuePair("dataname", dataname));
			urlecodedreq.add(new BasicNameValuePair("sequence", String.valueOf(sequence)));
			urlecodedreq.add(new BasicNameValuePair("ss", session));
			urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
			urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
			urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault()) ));
			
			// datasize is an int, so one channel is limited to what an int can count.
			rslt=executeP2PPOST (serveruri, urlecodedreq);
		}

		return rslt;
	}

	public CatfishResult p2pStore(final String 	server         ,
								  final String 	userpin        ,
								  final String 	recipient      ,
								  final int 	stream_type    ,
								  final long 	channelid      , 
								  final int   	bytestart      , 
								  final int   	byteend        , 
								  final int     chunkoffset    ,
								  final byte[]  chunk          ){

		String session;
		URI serveruri;
		String requestparam;
		CatfishResult rslt;

		session=CatfishService.getUserSession();

		ArrayList <BasicNameValuePair> urlecodedreq = new ArrayList <BasicNameValuePair>();
		urlecodedreq.add(new BasicNameValuePair("userpin", userpin));
		urlecodedreq.add(new BasicNameValuePair("recipient", recipient));
		urlecodedreq.add(new BasicNameValuePair("binarystream_type", String.valueOf(stream_type)));
		urlecodedreq.add(new BasicNameValuePair("channelid", String.valueOf(channelid)));
		urlecodedreq.add(new BasicNameValuePair("bytestart", String.valueOf(bytestart)));
		urlecodedreq.add(new BasicNameValuePair("byteend", String.valueOf(byteend)));
		urlecodedreq.add(new BasicNameValuePair("ss", session));
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault()) ));
		
	    new URLEncodedUtils();
		requestparam=("?" + URLEncodedUtils.format(urlecodedreq, "ISO-8859-1"));

		// The metadata goes in the query string because the POST body carries the raw chunk bytes.
		serveruri=newServerURI(server+"/p2pstore"+requestparam);
		
		if (serveruri==null) {
			rslt = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		} else {
			// An offset of 0 sends the whole chunk array, whatever its length, and never checks it
			// against bytestart and byteend. Only a positive offset cuts out the requested range.
			if (chunkoffset>0){
				// send only the requested slice of the chunk
				ByteArrayBuffer chunksplit=new ByteArrayBuffer(byteend-bytestart+1);
				chunksplit.append(chunk, chunkoffset, byteend-bytestart+1);
				rslt=executeP2PPOST (serveruri, chunksplit.buffer(), false);
			} else { 
				rslt=executeP2PPOST (serveruri, chunk, false);
			};
		}
		
		return rslt;
	}

	public CatfishResult p2pGetChannelInfo(final String 	server, final String 	userpin, final String 	senderpin, final long channelid){
		String session;
		URI serveruri;
		CatfishResult rslt=null;
		
		serveruri=newServerURI(server+"/p2pchannelinfo");
		if (serveruri==null){
			rslt = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		} else {
			
			session=CatfishService.getUserSession();

			ArrayList <BasicNameValuePair> urlecodedreq = new ArrayList <BasicNameValuePair>();
			urlecodedreq.add(new BasicNameValuePair("userpin", userpin));
			urlecodedreq.add(new BasicNameValuePair("senderpin", senderpin));
			urlecodedreq.add(new BasicNameValuePair("channelid", String.valueOf(channelid)));
			urlecodedreq.add(new BasicNameValuePair("ss", session));
			urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
			urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
			urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault()) ));
			
			rslt=executeP2PPOST (serveruri, urlecodedreq);
			
		}
		
		return rslt;
	}

	/**
	 * Same query layout as p2pStore, but the response body is written to chunkoutstream instead of
	 * being sent from memory.
	 */
	public CatfishResult p2pGet(final String 	server           ,
								final String 	userpin          ,
								final String 	senderpin        ,
								final int 	    binarystream_type,
				                final long 		channelid        ,
				                final int 		bytestart        ,
				                final int 		byteend          ,
				                final FileOutputStream 	chunkoutstream){
		String session;
		URI serveruri;
		CatfishResult rslt;
		
		session=CatfishService.getUserSession();

		ArrayList <BasicNameValuePair> urlecodedreq = new ArrayList <BasicNameValuePair>();
		urlecodedreq.add(new BasicNameValuePair("userpin", userpin));
		urlecodedreq.add(new BasicNameValuePair("senderpin", senderpin));
		urlecodedreq.add(new BasicNameValuePair("binarystream_type", String.valueOf(binarystream_type)));
		urlecodedreq.add(new BasicNameValuePair("channelid", String.valueOf(channelid)));
		urlecodedreq.add(new BasicNameValuePair("bytestart", String.valueOf(bytestart)));
		urlecodedreq.add(new BasicNameValuePair("byteend", String.valueOf(byteend)));
		urlecodedreq.add(new BasicNameValuePair("ss", session));
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault()) ));
		
	    new URLEncodedUtils();
		String requestparam=("?" + URLEncodedUtils.format(urlecodedreq, "ISO-8859-1"));

		serveruri=newServerURI(server+"/p2pget"+requestparam);
		
		if (serveruri==null) rslt = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		else rslt=executeDownloadGET(serveruri, urlecodedreq, chunkoutstream, false);
		
		return rslt;
	}

	/**
	 * This goes through executeOnewayPOST, unlike the other p2p calls, which use executeP2PPOST.
	 */
	public CatfishResult p2pCommitBlock(final String 	server           ,
										final String 	userpin          ,
										final String 	senderpin        ,
										final int 		binarystream_type,
										final long 		channelid        ){
		String session;
		URI serveruri;
		CatfishResult rslt;
		
		serveruri=newServerURI(server+"/p2pcommit");
		if (serveruri==null) rslt = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		else {
			session=CatfishService.getUserSession();

			ArrayList <BasicNameValuePair> urlecodedreq = new ArrayList <BasicNameValuePair>();
				urlecodedreq.add(new BasicNameValuePair("userpin", userpin));
				urlecodedreq.add(new BasicNameValuePair("senderpin", senderpin));
				urlecodedreq.add(new BasicNameValuePair("binarystream_type", String.valueOf(binarystream_type)));
				urlecodedreq.add(new BasicNameValuePair("channelid", String.valueOf(channelid)));
				urlecodedreq.add(new BasicNameValuePair("ss", session));
				urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
				urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
				urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault()) ));
			
			rslt=executeOnewayPOST (serveruri, urlecodedreq);
		}

		return rslt;
	}

	/**
	 * Unlike friendlistBcast, the list calls put a fresh millisecond tick in "ss" and send an HMAC
	 * in "sec".
	 */
	public CatfishResult friendlistGetInfo(final String server, final String userpin){
		String session;
		URI serveruri;
		CatfishResult rslt;
		
		serveruri=newServerURI(server+"/friendlistgetinfo");
		if (serveruri==null) rslt = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		else{
			session=CatfishService.getUserSession();

			ArrayList <BasicNameValuePair> urlecodedreq = new ArrayList <BasicNameValuePair>();
			urlecodedreq.add(new BasicNameValuePair("userpin", userpin));
			// The same tick is sent as "ss" and fed into the HMAC, so both must come from this one
			// value. Here "ss" holds the time and the session goes under "session", unlike the
			// download and p2p calls.
			final long ntick = System.currentTimeMillis();
			urlecodedreq.add(new BasicNameValuePair("ss", String.valueOf(ntick)));
			urlecodedreq.add(new BasicNameValuePair("session", session));
			urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
			urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
			urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault()) ));
			try {
				// If calcHmac throws, "sec" is left out and the request is still posted without
				// it.
				urlecodedreq.add(new BasicNameValuePair("sec", calcHmac(userpin + String.valueOf(ntick))));
			} catch (Exception e) {
				Log.e("CatfishRESTAPI","EXCEPTION:"+e.toString());
			}

			rslt=executePOST (serveruri, urlecodedreq);
		}

		return rslt;
	}

	public CatfishResult friendlistSet(final String server, final String userpin, final long timestamp, final String friendlist){
		String session;
		URI serveruri;
		CatfishResult rslt;
		
		serveruri=newServerURI(server+"/friendlistset");
		if (serveruri==null) rslt = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		else {
			session= CatfishService.getUserSession();
			
			ArrayList <BasicNameValuePair> urlecodedreq = new ArrayList <BasicNameValuePair>();
			urlecodedreq.add(new BasicNameValuePair("userpin", userpin));
			urlecodedreq.add(new BasicNameValuePair("timestamp", String.valueOf(timestamp)));
			urlecodedreq.add(new BasicNameValuePair("friendlist", friendlist));
			urlecodedreq.add(new BasicNameValuePair("session", session));
			urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
			urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
			urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault()) ));
			// The tick is taken after the other fields are added but before signing, so the value
			// sent and the value signed are the same.
			final long ntick = System.currentTimeMillis();		
			urlecodedreq.add(new BasicNameValuePair("ss", String.valueOf(ntick)));
			try {
				// The HMAC input joins userpin, friendlist, timestamp and tick with no separators,
				// in this order. Changing the order or adding a field changes the signature the
				// server has to match.
				urlecodedreq.add(new BasicNameValuePair("sec", calcHmac(userpin+friendlist+String.valueOf(timestamp)+String.valueOf(ntick))));
			} catch (Exception e) {
				Log.e("CatfishRESTAPI","EXCEPTION:"+e.toString());
			}

			rslt=executePOST (serveruri, urlecodedreq);
		}
		
		return rslt;
	}

	/**
	 * The pins travel as "u", "r" and "ow". msgsequence is added after objsequence, so the list
	 * order differs from the argument order.
	 */
	public CatfishResult friendlistBcast(final String server,
										 final String userpin, 
										 final String username, 
										 final int messagetype, 
										 final String recipient, 
										 final String message, 
										 final long   msgsequence, 
										 final long   objsequence, 
										 final String objectowner){
		
		String session;
		URI serveruri;
		CatfishResult rslt;
		
		serveruri=newServerURI(server+"/friendlistbcast");
		
		if (serveruri==null) rslt = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		else {
			session= CatfishService.getUserSession();

			ArrayList <BasicNameValuePair> urlecodedreq = new ArrayList <BasicNameValuePair>();
			urlecodedreq.add(new BasicNameValuePair("u", userpin));
			urlecodedreq.add(new BasicNameValuePair("un", username));
			urlecodedreq.add(new BasicNameValuePair("mt", String.valueOf(messagetype)));
			urlecodedreq.add(new BasicNameValuePair("r", recipient));
			urlecodedreq.add(new BasicNameValuePair("m", message));
			urlecodedreq.add(new BasicNameValuePair("oq", String.valueOf(objsequence)));
			urlecodedreq.add(new BasicNameValuePair("mq", String.valueOf(msgsequence)));
			urlecodedreq.add(new BasicNameValuePair("ow", objectowner));
			urlecodedreq.add(new BasicNameValuePair("ss", session));
			urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
			urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
			urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault()) ));
			
			rslt=executePOST (serveruri, urlecodedreq);
		}
		return rslt;
		
	}

}

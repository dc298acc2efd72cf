package com.bradera.service;

import com.bradera.localstorage.LocalStorageWorker;
import com.bradera.localstorage.WriteChunkRunnable;
import com.bradera.util.Log;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * Blocking HTTP calls to the Catfish server. Every method catches Exception and AssertionError and
 * does not rethrow them. An exception, or a status no branch handles, shuts down the connection
 * manager and yields a new CATFISHRESTAPI_FAILURE result.
 */
public class CatfishRESTAPI
{
   /**
    * Outcome codes carried by CatfishResult. The methods shown here create only SUCCESS, FAILURE,
    * SOMEERROR, NOTFOUND and P2P_WAITBLOCK themselves.
    */
   public static enum ResultStatus
   {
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


   /**
    * Appends one response body to chunkoutstream, and result.chunksize is the number of bytes
    * appended. A 200 with a body gives SUCCESS or P2P_WAITBLOCK. An empty 200 gives P2P_WAITBLOCK
    * or SOMEERROR. 204 and 404 give NOTFOUND, 500 gives SOMEERROR, and anything else gives
    * FAILURE.
    */
   public CatfishResult executeDownloadGETByte(URI serveruri,
                                               ArrayList<BasicNameValuePair> urlecodedreq,
                                               ByteArrayOutputStream chunkoutstream)
   {
      CatfishResult result = null;		//allocate and init after everything done
      try
      {
         UrlEncodedFormEntity entity;
         DefaultHttpClient conn;

         entity = new UrlEncodedFormEntity(urlecodedreq);

         conn = newClientConn();
         HttpGet req = newRequestGET();

         req.setURI(serveruri);
         HttpResponse response = conn.execute(req);

         HttpEntity response_entity = response.getEntity();
         // the server marks a P2P transfer whose block is not ready yet
         Header header = response.getFirstHeader("X-CatfishProtocol");
         boolean bWouldBlock = false;
         if ((header != null) && (header.getValue() != null))
         {
            // This is an exact, case-sensitive match. Any other header value leaves bWouldBlock
            // false, and the header only matters on a 200.
            if (header.getValue().compareTo("p2pwaitblock") == 0)
               bWouldBlock = true;
         }
         if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
         {
            // HttpClient reports a negative length when the server sends no Content-Length. Such a
            // body counts as empty here and is never read.
            if (response.getEntity().getContentLength() <= 0)
            {
               if (bWouldBlock)
               {
                  Log.d("CatfishRESTAPI", "Download: NULL Content Length (WAIT BLOCK): WAIT !!!");
                  // Consuming the entity releases the connection for reuse. Every early return
                  // that has a response does the same before leaving.
                  response_entity.consumeContent();
                  result = new CatfishResult(ResultStatus.CATFISHRESTAPI_P2P_WAITBLOCK);
               }
               else
               {
                  //main - system error
                  Log.d("CatfishRESTAPI", "Download: NULL Content Length !!!: DROP");
                  response_entity.consumeContent();
                  // Here an empty 200 without the wait marker is dropped as SOMEERROR. The other
                  // two download methods map this case differently.
                  result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
               }
               return result;
            }
            //else do it

            if (bWouldBlock)
               result = new CatfishResult(ResultStatus.CATFISHRESTAPI_P2P_WAITBLOCK);
            else
               result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SUCCESS);
            // Each read returns at most 8192 bytes. A 20000-byte body needs at least three reads,
            // for example 8192 + 8192 + 3616, and chunksize ends at 20000.
            byte[] chunkbuffer = new byte[8192];
            int len; /* bytes read count on every iteration */
            DataInputStream ds = new DataInputStream(response.getEntity().getContent());
            try
            {
               result.chunksize = 0; /* total byte read data */
               // A read returning 0 also stops the loop, not only end of stream (-1).
               while ((len = ds.read(chunkbuffer, 0, chunkbuffer.length)) > 0)
               {
                  try
                  {
                     chunkoutstream.write(chunkbuffer, 0, len);
                  }
                  catch (Exception e)
                  {
                     // After a failed write, chunksize keeps the bytes counted before it. The
                     // break still runs the finally below, which closes the stream and consumes
                     // the entity a second time.
                     result.setStatus(ResultStatus.CATFISHRESTAPI_SOMEERROR);
                     try
                     {
                        ds.close();
                        response_entity.consumeContent();
                     }
                     catch (IOException e1)
                     {
                     }
                     break;
                  }
                  result.chunksize += len; // accumulate streamed bytes count;
               }
            }
            catch (IOException e)
            {
               // A read failure tears down the pooled connections. chunksize keeps what arrived
               // before the error.
               shutdownConnectionManager();
               result.setStatus(ResultStatus.CATFISHRESTAPI_FAILURE);
            }
            finally
            {
               try
               {
                  ds.close();
                  response_entity.consumeContent();
               }
               catch (IOException e)
               {
                  e.printStackTrace();
               }
            }
            return result;
         }
         else
         {
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT || response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND)
            {
               if (response_entity != null)
                  response_entity.consumeContent();
               result = new CatfishResult(ResultStatus.CATFISHRESTAPI_NOTFOUND);
               return result;
            }
            else
            {
               if(response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR)
               {
                  if (response_entity != null)
                     response_entity.consumeContent();
                  result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
                  return result;
               }
            }
         }
      }
      catch (ClientProtocolException e)
      {
         //Any error in HTTP protocol
      }
      catch (AssertionError ae)
      {
         ae.printStackTrace();
      }
      catch (Exception e)
      {
         Log.e("CatfishRESTAPI", "EXCEPTION:"+e.toString());
      }

      // Reached after an exception, or on a status such as 403 that no branch above handles. Both
      // cases report FAILURE, not SOMEERROR.
      shutdownConnectionManager();
      result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);

      return result;
   }



   /**
    * Same flow as the byte-array variant, with these differences. secure=false switches both the
    * URI and the client. An empty 200 without the wait marker gives FAILURE with chunksize 0. A
    * status not otherwise handled gives SOMEERROR when it carries an X-Cferr header.
    */
   public CatfishResult executeDownloadGET(URI serveruri,
                                           ArrayList<BasicNameValuePair> urlecodedreq,
                                           FileOutputStream chunkoutstream,
                                           boolean secure)
   {
      CatfishResult result = null;		//allocate and init after everything done
      try
      {
         UrlEncodedFormEntity entity;
         DefaultHttpClient conn;

         entity = new UrlEncodedFormEntity(urlecodedreq);

         if(secure)
            conn = newClientConn();
         else
         {
            // The URI and the client change together, so a non-secure call never pairs one with
            // the other kind.
            serveruri = changeToNonSecureServerUri(serveruri);
            conn = newNonSecureClientConn();
         }

         HttpGet req = newRequestGET();

         req.setURI(serveruri);
         HttpResponse response = conn.execute(req);

         HttpEntity response_entity = response.getEntity();
         Log.d("CatfishRESTAPI", "HSC: "+String.valueOf(response.getStatusLine().getStatusCode()));
         Header header = response.getFirstHeader("X-CatfishProtocol");
         boolean bWouldBlock = false;
         if ((header != null) && (header.getValue() != null))
         {
            if (header.getValue().compareTo("p2pwaitblock") == 0)
               bWouldBlock = true;
         }
         if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
         {
            if (response.getEntity().getContentLength() <= 0)
            {
               if (bWouldBlock)
               {
                  Log.d("CatfishRESTAPI", "Download: NULL Content Length (WAIT BLOCK): WAIT !!!");
                  if (response_entity != null)
                     response_entity.consumeContent();
                  result = new CatfishResult(ResultStatus.CATFISHRESTAPI_P2P_WAITBLOCK);
               }
               else
               {
                  //main - system error
                  Log.d("CatfishRESTAPI", "Download: NULL Content Length !!!: TRY TO RESCHEDULE");
                  if (response_entity != null)
                     response_entity.consumeContent();
                  // FAILURE here, not SOMEERROR as in the byte-array variant, matches the
                  // reschedule in the log text.
                  CatfishResult null_result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
                  null_result.chunksize = 0;
                  result = null_result;
               }
               return result;
            }
            //else do it

            if (bWouldBlock)
               result = new CatfishResult(ResultStatus.CATFISHRESTAPI_P2P_WAITBLOCK);
            else
               result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SUCCESS);
            byte[] chunkbuffer = new byte[8192];
            int len; /* bytes read count on every iteration */
            DataInputStream ds = new DataInputStream(response.getEntity().getContent());
            try
            {
               result.chunksize = 0; /* total byte read data */
               while ((len = ds.read(chunkbuffer, 0, chunkbuffer.length)) > 0)
               {
                  try
                  {
                     chunkoutstream.write(chunkbuffer, 0, len);
                  }
                  catch (Exception e)
                  {
                     result.setStatus(ResultStatus.CATFISHRESTAPI_SOMEERROR);
                     try
                     {
                        ds.close();
                        if (response_entity != null)
                           response_entity.consumeContent();
                     }
                     catch (Exception e1)
                     {
                     }
                     // Returning from inside the try still runs the finally below.
                     return result;
                  }
                  result.chunksize += len; // accumulate streamed bytes count;
               }
            }
            catch (IOException e)
            {
               Log.e("CatfishRESTAPI", "Error: "+e.toString());
               shutdownConnectionManager();
               result.setStatus(ResultStatus.CATFISHRESTAPI_FAILURE);
            }
            finally
            {
               try
               {
                  ds.close();
                  if (response_entity != null)
                     response_entity.consumeContent();
               }
               catch (IOException e)
               {
                  e.printStackTrace();
               }
            }
            return result;
         }
         else
         {
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT || response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND)
            {
               if (response_entity != null)
                  response_entity.consumeContent();
               result = new CatfishResult(ResultStatus.CATFISHRESTAPI_NOTFOUND);
               return result;
            }
            else
            {
               if(response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR)
               {
                  if (response_entity != null)
                     response_entity.consumeContent();
                  result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
                  return result;
               }
               else
               {
                  // Only statuses other than 200, 204, 404 and 500 get here. With X-Cferr present
                  // the download is dropped as SOMEERROR. Without it the entity is consumed and
                  // the method falls through to FAILURE.
                  Header error_val = response.getFirstHeader("X-Cferr");
                  if ((error_val != null) && (error_val.getValue() != null))
                  {
                     Log.d("CatfishRESTAPI", "Download Error (DROP): "+error_val.getValue());
                     if (response_entity != null)
                        response_entity.consumeContent();
                     result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
                     return result;
                  }
               }
            }
            if (response_entity != null)
               response_entity.consumeContent();
         }
      }
      catch (ClientProtocolException e)
      {
         //Any error in HTTP protocol
      }
      catch (AssertionError ae)
      {
         ae.printStackTrace();
      }
      catch (Exception e)
      {
         Log.e("CatfishRESTAPI", "EXCEPTION:"+e.toString());
      }

      shutdownConnectionManager();
      result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);

      return result;
   }




   /**
    * Each chunk read is posted to LocalStorageWorker under localStorageDataId. chunksize counts
    * the bytes handed to the worker.
    */
   public CatfishResult executeDownloadGET(URI serveruri,
                                           ArrayList<BasicNameValuePair> urlecodedreq,
                                           String localStorageDataId)
   {
      CatfishResult result = null;		//allocate and init after everything done
      try
      {
         UrlEncodedFormEntity entity;
         DefaultHttpClient conn;

         entity = new UrlEncodedFormEntity(urlecodedreq);

         conn = newClientConn();
         HttpGet req = newRequestGET();

         req.setURI(serveruri);
         HttpResponse response = conn.execute(req);

         HttpEntity response_entity = response.getEntity();
         Log.d("CatfishRESTAPI", "HSC: "+String.valueOf(response.getStatusLine().getStatusCode()));
         Header header = response.getFirstHeader("X-CatfishProtocol");
         boolean bWouldBlock = false;
         if ((header != null) && (header.getValue() != null))
         {
            if (header.getValue().compareTo("p2pwaitblock") == 0)
               bWouldBlock = true;
         }
         if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
         {
            if (response.getEntity().getContentLength() <= 0)
            {
               if (bWouldBlock)
               {
                  Log.d("CatfishRESTAPI", "Download: NULL Content Length (WAIT BLOCK): WAIT !!!");
                  if (response_entity != null)
                     response_entity.consumeContent();
                  result = new CatfishResult(ResultStatus.CATFISHRESTAPI_P2P_WAITBLOCK);
               }
               else
               {
                  //main - system error
                  Log.d("CatfishRESTAPI", "Download: NULL Content Length !!!: TRY TO PROCEED");
                  if (response_entity != null)
                     response_entity.consumeContent();
                  // Unlike the other two download methods, an empty 200 without the wait marker
                  // counts as SUCCESS with chunksize 0.
                  CatfishResult null_result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SUCCESS);
                  null_result.chunksize = 0;
                  result = null_result;
               }
               return result;
            }
            //else do it

            if (bWouldBlock)
               result = new CatfishResult(ResultStatus.CATFISHRESTAPI_P2P_WAITBLOCK);
            else
               result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SUCCESS);
            byte[] chunkbuffer = new byte[8192];
            int len; /* bytes read count on every iteration */
            DataInputStream ds = new DataInputStream(response.getEntity().getContent());
            try
            {
               result.chunksize = 0; /* total byte read data */
               while ((len = ds.read(chunkbuffer, 0, chunkbuffer.length)) > 0)
               {
                  try
                  {
                     // len limits the posted chunk to the bytes this read filled.
                     LocalStorageWorker.postRunnable(new WriteChunkRunnable(localStorageDataId, chunkbuffer, len));
                  }
                  catch (Exception e)
                  {
                     result.setStatus(ResultStatus.CATFISHRESTAPI_SOMEERROR);
                     try
                     {
                        ds.close();
                        if (response_entity != null)
                           response_entity.consumeContent();
                     }
                     catch (Exception e1)
                     {
                     }
                     return result;
                  }
                  result.chunksize += len; // accumulate streamed bytes count;
               }
            }
            catch (IOException e)
            {
               Log.e("CatfishRESTAPI", "Error: "+e.toString());
               shutdownConnectionManager();
               result.setStatus(ResultStatus.CATFISHRESTAPI_FAILURE);
            }
            finally
            {
               try
               {
                  ds.close();
                  if (response_entity != null)
                     response_entity.consumeContent();
               }
               catch (IOException e)
               {
                  e.printStackTrace();
               }
            }
            return result;
         }
         else
         {
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT || response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND)
            {
               if (response_entity != null)
                  response_entity.consumeContent();
               result = new CatfishResult(ResultStatus.CATFISHRESTAPI_NOTFOUND);
               return result;
            }
            else
            {
               if(response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR)
               {
                  if (response_entity != null)
                     response_entity.consumeContent();
                  result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
                  return result;
               }
            }
         }
      }
      catch (ClientProtocolException e)
      {
         //Any error in HTTP protocol
      }
      catch (AssertionError ae)
      {
         ae.printStackTrace();
      }
      catch (Exception e)
      {
         Log.e("CatfishRESTAPI", "EXCEPTION:"+e.toString());
      }

      shutdownConnectionManager();
      result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);

      return result;
   }


   /**
    * Sends data as the raw POST body through StringEntity's default charset, not UTF-8 as in
    * executePOSTNotSecure. Only a 200 body is parsed.
    */
   protected CatfishResult executeUserDataPOST(URI serveruri, String data)
   {
      try
      {
         DefaultHttpClient conn = newClientConn();
         HttpPost req = newRequestPOST();
         req.setURI(serveruri);
         req.setEntity(new StringEntity(data));

         HttpResponse response = conn.execute(req);

         if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
         {
            Log.d("CatfishRESTAPI", "Data useractivity sent. response");
            return parsingResponse(response);
         }
         else
         {
            // 500 and 404 give SOMEERROR. Any other status skips consuming the entity and ends in
            // the shutdown and FAILURE below.
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR || response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND)
            {
               HttpEntity response_entity = response.getEntity();
               if (response_entity != null)
                  response_entity.consumeContent();

               return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
            }
         }
      }
      catch (ClientProtocolException e)
      {
         //Any error in HTTP protocol
      }
      catch (AssertionError ae)
      {
         ae.printStackTrace();
      }
      catch (Exception e)
      {
         Log.e("CatfishRESTAPI", "EXCEPTION:"+e.toString());
      }
      Log.d("CatfishRESTAPI", "Data useractivity fail to sent");
      shutdownConnectionManager();
      return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
   }


   /**
    * Sends the first chunksize bytes of chunk with Content-Length chunksize. chunksize must not
    * exceed chunk.length, or the stream ends before the declared length. A 200 is handed to
    * parsingPhotoChunkPostResponse.
    */
   private CatfishResult executePhotoChunkPOST(URI serveruri, byte[] chunk, int chunksize, boolean secure)
   {
      try
      {
         DefaultHttpClient conn;
         if(secure)
            conn = newClientConn();
         else
         {
            serveruri = changeToNonSecureServerUri(serveruri);
            conn = newNonSecureClientConn();
         }
         HttpPost req = newRequestPOST();
         ByteArrayInputStream instream = new ByteArrayInputStream(chunk, 0, chunksize);
         req.setURI(serveruri);
         // The declared length must equal the bytes the stream yields, for example chunksize 4096
         // over a buffer of at least 4096.
         req.setEntity(new InputStreamEntity(instream, chunksize));

         HttpResponse response = conn.execute(req);
         Log.d("CatfishRESTAPI", "RC="+response.getStatusLine().getStatusCode());

         if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
         {
            Log.d("CatfishRESTAPI", "Chunk sent. Parsing response");
            return parsingPhotoChunkPostResponse(response);
         }
         else
         {
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR || response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND)
            {
               HttpEntity response_entity = response.getEntity();
               if (response_entity != null)
                  response_entity.consumeContent();
               return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
            }
         }
      }
      catch (ClientProtocolException e)
      {
         //Any error in HTTP protocol
      }
      catch (AssertionError ae)
      {
         ae.printStackTrace();
      }
      catch (Exception e)
      {
         Log.e("CatfishRESTAPI", "EXCEPTION:"+e.toString());
      }
      Log.d("CatfishRESTAPI", "Chunk fail to sent");
      shutdownConnectionManager();
      return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
   }


   /**
    * Same contract as executePhotoChunkPOST, but a 200 is parsed by parsingDataChunkPostResponse.
    */
   private CatfishResult executeDataChunkPOST(URI serveruri, byte[] chunk, int chunksize, boolean secure)
   {
      try
      {
         DefaultHttpClient conn;
         if (secure)
            conn = newClientConn();
         else
         {
            // The URI and the client change together when secure is false.
            serveruri = changeToNonSecureServerUri(serveruri);
            conn = newNonSecureClientConn();
         }
         HttpPost req = newRequestPOST();
         ByteArrayInputStream instream = new ByteArrayInputStream(chunk, 0, chunksize);
         req.setURI(serveruri);
         req.setEntity(new InputStreamEntity(instream, chunksize));

         HttpResponse response = conn.execute(req);
         Log.d("CatfishRESTAPI", "executeDataChunkPOST: "+response.getStatusLine().getStatusCode());

         if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
         {
            return parsingDataChunkPostResponse(response);
         }
         else
         {
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR ||
                  response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND)
            {
               HttpEntity response_entity = response.getEntity();
               if (response_entity != null)
                  response_entity.consumeContent();
               return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
            }
         }
      }
      catch (ClientProtocolException e)
      {
         //Any error in HTTP protocol
      }
      catch (AssertionError ae)
      {
         ae.printStackTrace();
      }
      catch (Exception e)
      {
         Log.e("CatfishRESTAPI", "EXCEPTION:"+e.toString());
      }
      shutdownConnectionManager();
      return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
   }



   /**
    * Always goes out non-secure, whatever serveruri's scheme. The form is UTF-8 encoded, so the
    * pair ("name", "é") is sent as name=%C3%A9.
    */
   private CatfishResult executePOSTNotSecure(URI serveruri, ArrayList<BasicNameValuePair> urlecodedreq)
   {
      try
      {
         Log.d("CatfishRESTAPI", "executePOST: "+urlecodedreq.toString());
         UrlEncodedFormEntity entity = new UrlEncodedFormEntity(urlecodedreq, HTTP.UTF_8);

         DefaultHttpClient conn = newNonSecureClientConn();
         HttpPost req = newRequestPOST();
         req.setURI(changeToNonSecureServerUri(serveruri));
         req.setEntity(entity);
         Log.d("CatfishRESTAPI", "executePOSTURL: "+req.getRequestLine().getUri());

         HttpResponse response = conn.execute(req);

         // The caller's list is emptied once the server has answered, whatever the status. If
         // execute throws, the list stays intact. The body was already encoded into the entity, so
         // clearing does not change what was sent.
         urlecodedreq.clear();
         if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
         {
            Log.d("CatfishRESTAPI", "executePOST OK: Parsing Response");
            return parsingResponse(response);
         }
         else
         {
            // 500 and 404 give SOMEERROR. Other non-200 statuses fall through to FAILURE.
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR || response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND)
            {
               Log.d("CatfishRESTAPI", "executePOST Server Error");
               HttpEntity response_entity = response.getEntity();
               if (response_entity != null)
                  response_entity.consumeContent();

               return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
            }
         }
      }
      catch (ClientProtocolException e)
      {
         //Any error in HTTP protocol
      }
      catch (AssertionError ae)
      {
         ae.printStackTrace();
      }
      catch (Exception e)
      {
         Log.e("CatfishRESTAPI", "EXCEPTION:"+e.toString());
      }

      shutdownConnectionManager();
      return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
   }


}

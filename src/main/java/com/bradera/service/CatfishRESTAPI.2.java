package com.bradera.service;
import com.bradera.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.DefaultHttpRoutePlanner;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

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
    CATFISHRESTAPI_WRONG_PASSWORD
  }

  private static final String server_cert_v2
      = "-----BEGIN CERTIFICATE-----\n"
      + "MIICVTCCAb4CCQCfnJ2gkVu2oDANBgkqhkiG9w0BAQUFADBvMQswCQYDVQQGEwJJ\n"
      + "RDETMBEGA1UECAwKSmF3YSBUaW11cjERMA8GA1UEBwwIU3VyYWJheWExJzAlBgNV\n"
      + "BAoMHlBULiBEdW5pYWNhdGZpc2ggS3JlYXRpZiBNZWRpYTEPMA0GA1UEAwwGQ2F0\n"
      + "Zml6MB4XDTE0MDEyNzEzNDc0N1oXDTQzMDQyNTEzNDc0N1owbzELMAkGA1UEBhMC\n"
      + "SUQxEzARBgNVBAgMCkphd2EgVGltdXIxETAPBgNVBAcMCFN1cmFiYXlhMScwJQYD\n"
      + "VQQKDB5QVC4gRHVuaWFjYXRmaXNoIEtyZWF0aWYgTWVkaWExDzANBgNVBAMMBkNh\n"
      + "dGZpejCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAuJ/IGpw7SHlSA9xZPL85\n"
      + "JqX5SxAYNm97h9tcve8R2OaqrKQF3eq5U8PFUHRyQSkXj/VFwGGx4GRXyiv27wPl\n"
      + "UvkZC5vUOl5/gq9csyJ/ep5zoceaejoqlyHVUwurz2XbSWS1XvrpmMV8iry4xWXL\n"
      + "EDekoRgJqsZIBeGiMkjQCm8CAwEAATANBgkqhkiG9w0BAQUFAAOBgQBVl9NcCEXw\n"
      + "JtqwpMbGyUQbf7VtKVTuI9y4B7LWMjUtpo14H7hXIjzI/MwZsXO+kZ2RrZi0aBSe\n"
      + "XBGeAkCqs4iZ21uuESmJmuKfWDEqJY06k4WMHq5vmbr5MlgX2b8C6C9ooFdFe4Hd\n"
      + "I8jgwTLDjymgvdoziiQ2qAfqIO9cR9Gh6g==\n"
      + "-----END CERTIFICATE-----\n";

  private static long unique_monotonic_sequence = 0;
  private static final Object mWaitingLock = new Object();

  public static long uniqueMonotonicSequence() {
    long temp = System.currentTimeMillis();
    synchronized (mWaitingLock) {
      while (temp == unique_monotonic_sequence) {
        try {
          mWaitingLock.wait(1);
        } catch (InterruptedException ex) {}
        temp = System.currentTimeMillis();
      }
      unique_monotonic_sequence = temp;
    }
    return unique_monotonic_sequence;
  }

  public String calcHmac(String src) throws Exception {
    SecretKeySpec sk = new SecretKeySpec("HMAC_SECRET_KEY_PLACEHOLDER".getBytes(), "HmacSHA1");
    Mac mac = Mac.getInstance("HmacSHA1");
    mac.init(sk);
    byte[] result = mac.doFinal(src.getBytes());
    StringBuffer hash = new StringBuffer();
    for (int i = 0, n = result.length; i < n; i++) {
      int b = result[i] & 0xff;
      if (b <= 0xf) {
        hash.append("0");
      }
      hash.append(Integer.toHexString(b));
    }
    return hash.toString();
  }

  private static KeyStore trusted = null;
  private static final Object mKeystoreLock = new Object();
  private static KeyStore ConvertCerToBKS(InputStream cerStream, String alias, char[] password) {
    KeyStore keyStore = null;

    try {
      keyStore = KeyStore.getInstance("BKS", "BC");
      CertificateFactory factory = CertificateFactory.getInstance("X.509", "BC");
      Certificate certificate = factory.generateCertificate(cerStream);
      keyStore.load(null, null);
      keyStore.setCertificateEntry(alias, certificate);
    } catch (Exception ex) {
    }

    return keyStore;
  }

  private SSLSocketFactory newSslSocketFactory() {
    SSLSocketFactory newsf = null;
    try {
      // Get an instance of the Bouncy Castle KeyStore format
      if (trusted == null) {
        synchronized (mKeystoreLock) {
          InputStream inStream = new ByteArrayInputStream(server_cert_v2.getBytes());
          trusted = ConvertCerToBKS(inStream, "Bradera", null);
          try {
            inStream.close();
          } catch (IOException e) {
            Log.e("CatfishRESTAPI", "ERROR =" + e.getMessage());
          }
        }
      }
      newsf = new SSLSocketFactory(trusted);
      newsf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
    } catch (Exception e) {
      Log.e("CatfishRESTAPI", "ERROR =" + e.getMessage());
      newsf = null;
    }
    return newsf;
  }

  private DefaultHttpClient clientconn = null;

  protected DefaultHttpClient newHttpsClientConn() {

    if (clientconn == null) {

      Log.d("CatfishRESTAPI", "Create connection");

      HttpParams httpParameters = new BasicHttpParams();

      httpParameters.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);

      int timeoutConnection = 20000;
      HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
      //Set the default socket timeout (SO_TIMEOUT) 
      //in milliseconds which is the timeout for waiting for data.
      int timeoutSocket = 15000;
      HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

      HttpConnectionParams.setStaleCheckingEnabled(httpParameters, false);

      final int BUFFER_SIZE = 1024 * 256; //(1KB * 256) / Byte
      HttpConnectionParams.setSocketBufferSize(httpParameters, BUFFER_SIZE);

      HttpConnectionParams.setTcpNoDelay(httpParameters, true);

      HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
      HttpProtocolParams.setUserAgent(httpParameters, "Bradera/1.1");

      SchemeRegistry schemeRegistry = new SchemeRegistry();
      schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
      schemeRegistry.register(new Scheme("https", newSslSocketFactory(), 443));

      ClientConnectionManager manager = new SingleClientConnManager(httpParameters, schemeRegistry);

      clientconn = new DefaultHttpClient(manager, httpParameters);

      HttpRequestRetryHandler retryHandler
          = new DefaultHttpRequestRetryHandler(1, true); // max 1, execution is started

      clientconn.setHttpRequestRetryHandler(retryHandler);

      clientconn.setRoutePlanner(new DefaultHttpRoutePlanner(schemeRegistry));

      ConnectionKeepAliveStrategy myStrategy = new ConnectionKeepAliveStrategy() {

        public long getKeepAliveDuration(HttpResponse response, final HttpContext context) {
          // Honor 'keep-alive' header
          HeaderElementIterator it = new BasicHeaderElementIterator(response.headerIterator("Keep-Alive"));
          while (it.hasNext()) {
            HeaderElement he = it.nextElement();
            String param = he.getName();
            String value = he.getValue();
            if (value != null && param.equalsIgnoreCase("timeout")) {
              try {
                long keepAliveTimeout = Long.parseLong(value) * 1000;
                Log.d("CatfishRESTAPI", "KeepAlive timeout: " + keepAliveTimeout);
                return keepAliveTimeout;
              } catch (NumberFormatException ignore) {
              }
            }
          }
          int keepAlive = 0; //Default
          return keepAlive;
        }
      };

      clientconn.setKeepAliveStrategy(myStrategy);

      clientconn.setReuseStrategy(new DefaultConnectionReuseStrategy());

    } else {
      Log.d("CatfishRESTAPI", "Reuse connection");
    }
    return clientconn;
  }

  protected DefaultHttpClient newClientConn() {
    return newHttpsClientConn();
  }

  protected DefaultHttpClient newNonSecureClientConn() {
    return newClientConn();
  }

  protected URI changeToNonSecureServerUri(URI serveruri) {
    URI nonsecureserveruri = null;
    try {
      nonsecureserveruri = new URI(
          "http://" + serveruri.getHost()
          + ":8001" + serveruri.getPath()
          + "?" + serveruri.getQuery());
      Log.d("CatfishRESTAPI", " changeToNonSecureServerUri = " + nonsecureserveruri.toString());
    } catch (URISyntaxException ex) {
      ex.printStackTrace();
    }
    return nonsecureserveruri;
  }

  protected URI changeToNonSecureServerUriWithSamePort(URI serveruri) {
    URI nonsecureserveruri = null;
    try {
      nonsecureserveruri = new URI(
          "http://" + serveruri.getHost()
          + ":" + serveruri.getPort() + serveruri.getPath()
          + "?" + serveruri.getQuery());
      Log.d("CatfishRESTAPI", " changeToNonSecureServerUri = " + nonsecureserveruri.toString());
    } catch (URISyntaxException ex) {
      ex.printStackTrace();
    }
    return nonsecureserveruri;
  }

  protected HttpGet newRequestGET() {
    Log.d("CatfishRESTAPI", "Create request: GT");
    return new HttpGet();
  }

  protected HttpPost newRequestPOST() {
    Log.d("CatfishRESTAPI", "Create request: PS");
    return new HttpPost();
  }

  private URI newServerURI(String server) {
    URI serveruri = null;
    try {
      if (CatfishService.SERVER_TEST != null) {
        serveruri = new URI("http://" + server);
      } else {
        serveruri = new URI("https://" + server);
      }
    } catch (URISyntaxException ex) {
      Log.e("CatfishRESTAPI", "EXCEPTION:" + ex.toString());
      return null;
    }
    Log.d("CatfishRESTAPI", "Server: " + serveruri);
    return serveruri;
  }

  private URI newHttpServerURI(String server) {
    URI serveruri = null;
    try {
      serveruri = new URI("http://" + server);
    } catch (URISyntaxException ex) {
      Log.e("CatfishRESTAPI", "EXCEPTION:" + ex.toString());
      return null;
    }
    Log.d("CatfishRESTAPI", "Server: " + serveruri);
    return serveruri;
  }

  public void tearDown() {
    Log.d("CatfishRESTAPI", "**** TEAR DOWN ****");
    try {
      if (clientconn != null) {
        ClientConnectionManager manager = clientconn.getConnectionManager();
        if (manager != null) {
          manager.closeExpiredConnections();
          manager.closeIdleConnections(0, TimeUnit.SECONDS);
        }
      }
    } catch (AssertionError ae) {
      ae.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void shutdownConnectionManager() {
    Log.d("CatfishRESTAPI", "**** SHUTDOWN CONNECTION MANAGER ****");
    try {
      if (clientconn != null) {
        clientconn.getConnectionManager().shutdown();
      }
    } catch (AssertionError ae) {
      ae.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    clientconn = null;
  }

  protected static String convertResponsebodyToString(InputStream is) {
    BufferedReader data = new BufferedReader(new InputStreamReader(is));
    StringBuilder sb = new StringBuilder();
    String line;
    try {
      while ((line = data.readLine()) != null) {
        sb.append(line);
      }
      return sb.toString();
    } catch (EOFException eof) {
    } catch (IndexOutOfBoundsException ex) {
      Log.e("CatfishRESTAPI", "EXCEPTION:" + ex.toString());
      return null;
    } catch (IOException ex) {
      Log.e("CatfishRESTAPI", "EXCEPTION:" + ex.toString());
      return null;
    } finally {
      try {
        is.close();
      } catch (IOException ex) {
        Log.e("CatfishRESTAPI", "EXCEPTION:" + ex.toString() + ": IGNORE");
      }
    }
    return null;
  }

  private static String convertZipResponsebodyToString(InputStream is) {

    try {
      ZipInputStream zis = new ZipInputStream(is);
      ZipEntry ze = zis.getNextEntry();
      while (ze != null && ze.isDirectory()) {
        zis.closeEntry();
        ze = zis.getNextEntry();
      }
      if (ze != null) {
        return convertResponsebodyToString(zis);
      } else {
        Log.d("CatfishRESTAPI", "FAIL TO GET FILE IN ZIP STREAM");
        zis.close();
        return null;
      }
    } catch (IOException ex) {
      ex.printStackTrace();
      Log.e("CatfishRESTAPI", "EXCEPTION:" + ex.toString());
      return null;
    }
  }

  public static int growChunkSize(int current) {
    int target = current * 2;
    int MAX_CHUNK_SIZE = (1024 * 256);
    if (current >= MAX_CHUNK_SIZE) {
      Log.d("CatfishRESTAPI", "GROW CHUNKS TO (MAX)" + MAX_CHUNK_SIZE);
      target = MAX_CHUNK_SIZE;
    } else {
      Log.d("CatfishRESTAPI", "GROW CHUNKS TO " + target);
    }
    return target;
  }

  public static int fallbackChunkSize(int current) {
    int target = current / 4;
    int MIN_CHUNK_SIZE = (1024 * 8);
    if (target <= MIN_CHUNK_SIZE) {
      target = MIN_CHUNK_SIZE;
      Log.d("CatfishRESTAPI", "SHRINK CHUNKS TO (MIN)" + MIN_CHUNK_SIZE);
    } else {
      Log.d("CatfishRESTAPI", "SHRINK CHUNKS TO " + target);
    }
    return target;
  }

  public CatfishResult pingCatfishServer(String server) {

    String temp = "/fishping"
        + "&ss=" + CatfishService.getUserSession()
        + "&orgid=A3D7";

    URI serveruri = newServerURI(server + temp);
    if (serveruri == null) {
      return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
    }

    DefaultHttpClient conn = newClientConn();
    HttpGet req = newRequestGET();
    req.setURI(serveruri);
    try {
      HttpResponse response = conn.execute(req);
      return parsingResponse(response);
    } catch (ClientProtocolException ex) {
    } catch (AssertionError ae) {
      ae.printStackTrace();
    } catch (Exception e) {
      Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
    }
    shutdownConnectionManager();
    return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);

  }


  public CatfishResult getUserDataProfile(String server, String userpin, String friendpin) {

    String temp = CatfishService.getUserSession();

    temp = "/getpfitag?userpin=" + userpin
        + "&friendpin=" + friendpin
        + "&ss=" + temp
        + "&orgid=A3D7"
        + "&v=" + CatfishService.getCatfishVersion()
        + "&lid=" + Locale.getDefault();

    URI serveruri = newServerURI(server + temp);
    if (serveruri == null) {
      return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
    }

    DefaultHttpClient conn = null;
    try {

      conn = newClientConn();
      HttpGet req = newRequestGET();
      req.setURI(serveruri);

      HttpResponse response = conn.execute(req);

      if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
        return parsingDataProfileResponse(response);
      } else if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_INTERNAL_ERROR
          || response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
        return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
      }

    } catch (ClientProtocolException ex) {
    } catch (AssertionError ae) {
      ae.printStackTrace();
    } catch (Exception e) {
      Log.e("CatfishRESTAPI", "SOMETHING WRONG WHEN I GET DATA PROFILE" + e.toString());
    }
    shutdownConnectionManager();
    return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);


  }


}

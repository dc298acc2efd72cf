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
import com.bradera.crypto.SimpleCrypto;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import org.apache.http.HttpStatus;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import java.net.URLEncoder;
import bradera.crypto.api.CryptoAPI;
import java.io.FileOutputStream;
import java.io.ByteArrayOutputStream;
import org.apache.http.util.ByteArrayBuffer;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.DataInputStream;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ByteArrayEntity;
import com.bradera.localstorage.LocalStorageWorker;
import com.bradera.localstorage.WriteChunkRunnable;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HTTP;
import com.bradera.facebook.SyncObject;
import org.json.JSONArray;
import org.json.JSONObject;
import com.bradera.sticker.StickerMessageObject;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import android.util.Base64;
import java.util.List;
import org.json.JSONException;

/**
 * Constants for the service: request paths joined after a host, keys for request fields, and
 * numeric codes for error, stream and image types.
 */
/**
 * Client for the bradera HTTP endpoints. Every call returns a CatfishResult and never returns null.
 * If the URI cannot be built, the result is SOMEERROR and no request is sent.
 */
/**
 * Client for the messaging server's HTTP endpoints. Every call returns a CatfishResult: SOMEERROR
 * when no URI can be built, otherwise whatever the request helper or the status checks produce.
 */
/**
 * Client wrappers for the server endpoints. Each call builds name/value pairs that end with
 * version and locale. A null URI from newServerURI always becomes SOMEERROR, with no request sent.
 */
/**
 * Blocking HTTP calls to the Catfish server. Every method catches Exception and AssertionError and
 * does not rethrow them. An exception, or a status no branch handles, shuts down the connection
 * manager and yields a new CATFISHRESTAPI_FAILURE result.
 */
/**
 * Turns HTTP responses with JSON bodies into CatfishResult values. Every parser reads the whole
 * body first. Any exception, including a required key missing from the JSON, gives
 * CATFISHRESTAPI_FAILURE and shuts down the connection manager.
 */
/**
 * Each parser here turns an HTTP response into a CatfishResult. Any exception gives FAILURE and
 * shuts down the connection manager. A JSON body with no recognised key gives SOMEERROR.
 */
/**
 * Client-side wrapper for the Catfish REST server. Each parser turns an HTTP response into a
 * CatfishResult. Any exception during parsing also calls shutdownConnectionManager() and yields
 * FAILURE. A well-formed body without the expected top-level key yields SOMEERROR.
 */
public class CatfishRESTAPI
{
	private static final String TAG = "CatfishRESTAPI";

	/**
	 * 256 * 1024 = 262144 bytes. With MIN_CHUNKSIZE_TO_FALL at 8192 bytes, the two bounds are a
	 * factor of 32 apart; keep the minimum below the maximum.
	 */
	private static final int MAX_CHUNKSIZE_TO_GROW = 256 * 1024;		//256Kb
	/**
	 * 8 * 1024 = 8192 bytes, the lower bound paired with MAX_CHUNKSIZE_TO_GROW.
	 */
	private static final int MIN_CHUNKSIZE_TO_FALL = 8 * 1024;			//8Kb

	private static final int MAX_CONN_DURATION_REUSE = 60;
	private static final int MAX_CONN_IDLE_TIME = 0;

	/**
	 * Error codes compared by value. They are fixed numbers, not positions in a list, so they must
	 * not be renumbered.
	 */
	public static final int PROTO_ERROR_PIN_ALLREADYEXISTS = 74;
	public static final int PROTO_ERROR_NOTFOUND = 9;
	public static final int PROTO_ERROR_DEVICEID_ALREADYREGISTERED = 87;
	
	/**
	 * Stream type codes run from 1 to 6 with no gaps. No stream type constant here is 0.
	 */
	public static final int P2P_STREAM_PHOTO = 1;
	public static final int P2P_STREAM_AUDIO = 2;
	public static final int P2P_STREAM_VIDEO = 3;
	public static final int P2P_STREAM_VOICE = 4;
	public static final int P2P_STREAM_DATA = 5;
	public static final int P2P_STREAM_LONGMESSAGE = 6;
	
	/**
	 * Image type codes start at 1. No image type constant here is 0.
	 */
	public static final int IMAGE_TYPE_JPEG = 1;
	public static final int IMAGE_TYPE_PNG = 2;
	public static final int IMAGE_TYPE_GIF = 3;
	
	
	/**
	 * Request paths start with "/" so they can be appended directly after a host:port with no
	 * separator.
	 */
	private static final String CATFISHREQ_STORAGEGETDATAALL = "/datastorage_get_data_all";
	private static final String CATFISHREQ_STORAGEGETDATABYKEY = "/datastorage_get_data_bykey";
	private static final String CATFISHREQ_STORAGEGETDATABYRANGE = "/datastorage_get_data_byrange";
	private static final String CATFISHREQ_STORAGEINSERTDATA = "/datastorage_insert_data";
	private static final String CATFISHREQ_STORAGEUPDATEDATA = "/datastorage_update_data";
	private static final String CATFISHREQ_STORAGEDELETEDATA = "/datastorage_delete_data";
	private static final String CATFISHREQ_STORAGEGETDATACOUNT = "/datastorage_get_data_count";

	
	
	/**
	 * Keys sent with requests. The other side reads the same strings, so renaming a constant is
	 * harmless but changing its value is not.
	 */
	private static final String CFCOMPACT_NUMBER = "nu";
	private static final String CFCOMPACT_USERNAME = "un";
	private static final String CFCOMPACT_USERPIN = "u";
	private static final String CFCOMPACT_USERSTATUS = "us";
	private static final String CFCOMPACT_USERSTATUSSEQ = "xq";
	private static final String CFCOMPACT_RECIPIENT = "r";
	private static final String CFCOMPACT_RECIPIENTS = "rs";
	private static final String CFCOMPACT_MESSAGE = "m";
	private static final String CFCOMPACT_MESSAGETYPE = "mt";
	private static final String CFCOMPACT_MESSAGESEQ = "mq";
	private static final String CFCOMPACT_SEQUENCE = "sq";
	private static final String CFCOMPACT_PHOTOSIZE = "p";
	private static final String CFCOMPACT_OBJECTOWNER = "ow";
	private static final String CFCOMPACT_OBJECTSEQ = "oq";
	private static final String CFCOMPACT_FRIENDPIN = "f";
	private static final String CFCOMPACT_BYTESTART = "b";
	private static final String CFCOMPACT_BYTEEND = "e";
	private static final String CFCOMPACT_DATASIZE = "dz";
	private static final String CFCOMPACT_START = "st";
	private static final String CFCOMPACT_END = "en";
	private static final String CFCOMPACT_SESSION = "ss";
	private static final String CFCOMPACT_TITLE = "ti";
	private static final String CFCOMPACT_PUBLISHER = "pb";
	private static final String CFCOMPACT_CATEGORY = "ca";
	private static final String CFCOMPACT_SUB_CATEGORY = "sc";
	/**
	 * Same key "it" as CFCOMPACT_IMAGETYPE, so a request carrying both fields would send one key
	 * for two values.
	 */
	private static final String CFCOMPACT_ITEM_ID = "it";
	private static final String CFCOMPACT_SCREEN_SIZE = "sz";
	private static final String CFCOMPACT_PREVIEW_SIZE = "pz";
	private static final String CFCOMPACT_LOGO_SIZE = "lz";
	private static final String CFCOMPACT_TOKEN_RESULT = "tr";
	/**
	 * Same key "dc" as CFCOMPACT_DOWNLOAD_COUNT.
	 */
	private static final String CFCOMPACT_RDCOUNTER = "dc";
	/**
	 * Same key "it" as CFCOMPACT_ITEM_ID; adding both to one request puts two values under one
	 * key.
	 */
	private static final String CFCOMPACT_IMAGETYPE = "it";
	private static final String CFCOMPACT_SLINK = "zl";

	
	/**
	 * Public so other classes build requests with exactly these key strings.
	 */
	public static final String CFCOMPACT_USERKEY = "userkey";
	public static final String CFCOMPACT_IMEI = "imei";
	public static final String CFCOMPACT_NIC = "nic";
	public static final String CFCOMPACT_EMAIL = "email";
	private static final String CFCOMPACT_STORAGEKEY = "key";
	private static final String CFCOMPACT_STORAGEDATA = "data";
	private static final String CFCOMPACT_STORAGEDATANAME = "dataname";
	private static final String CFCOMPACT_STORAGENEWDATA = "newdata";
	/**
	 * Same string as CFCOMPACT_NIC, kept as a separate private constant for storage requests, so
	 * changing one leaves the other as it is.
	 */
	private static final String CFCOMPACT_STORAGENIC = "nic";

	public static final String CFCOMPACT_STICKERCOUNT = "cn";
	public static final String CFCOMPACT_STICKERFORMATTYPE = "ft";
	public static final String CFCOMPACT_STICKERFRAMECOUNT = "fc";
	public static final String CFCOMPACT_STICKERFRAMEDURATION = "fd";
	public static final String CFCOMPACT_STICKERFRAMEINDEX = "fi";
	public static final String CFCOMPACT_STICKERID = "id";
	public static final String CFCOMPACT_STICKERIDS = "is";
	/**
	 * Same key "lc" as CFCOMPACT_LOCALE.
	 */
	public static final String CFCOMPACT_STICKERLOOPCOUNT = "lc";
	public static final String CFCOMPACT_STICKERPACKAGEDESC = "pd";
	public static final String CFCOMPACT_STICKERPACKAGEICONID = "pi";
	public static final String CFCOMPACT_STICKERPACKAGEID = "pk";
	public static final String CFCOMPACT_STICKERPACKAGENAME = "pn";
	public static final String CFCOMPACT_STICKERPACKAGEPRICE = "pr";
	public static final String CFCOMPACT_STICKERPACKAGEPUBLISHER = "pp";
	public static final String CFCOMPACT_STICKERPACKAGETYPE = "pt";
	public static final String CFCOMPACT_STICKERPACKAGEVERSION = "v";
	public static final String CFCOMPACT_STICKERTYPE = "ty";

	
	public static final String CFCOMPACT_CONTEXT = "c";
	/**
	 * Same key "lc" as CFCOMPACT_STICKERLOOPCOUNT.
	 */
	private static final String CFCOMPACT_LOCALE = "lc";
	private static final String CFCOMPACT_ORGID = "orgid";
	/**
	 * Same key "dc" as CFCOMPACT_RDCOUNTER.
	 */
	private static final String CFCOMPACT_DOWNLOAD_COUNT = "dc";
	private static final String CFCOMPACT_REVIEW_COUNT = "rc";

	/**
	 * Default organization id. It holds the same string as ORGANIZATION_ID_PAYTREN but is a
	 * separate constant, so changing one does not change the other.
	 */
	public static final String ORGANIZATION_ID = "A3D7";
	public static final String ORGANIZATION_ID_PAYTREN = "A3D7";
	public static final String ORGANIZATION_ID_ALBUS = "7FBF";
	public static final String ORGANIZATION_ID_BRADERA = "7F8C";

	public static final String SERVER_REGISTATION = "203.0.113.3:8000";
	/**
	 * Same host as SERVER_REGISTATION on the next port, in the same host:port form.
	 */
	public static final String PAYTREN_SERVER = "203.0.113.3:8001";
	/**
	 * Unlike the two above, this is a full URL with scheme and path, so appending a request path
	 * to it would not give a valid URL.
	 */
	public static final String PAYTREN_REGISTRATION = "http://registration.example/andro/login.php";
	
	
	/**
	 * Field names like this one have no leading slash, unlike request paths. Using one where the
	 * other is expected gives a wrong URL or a wrong key.
	 */
	private static final String CF_VERIFICATION_CODE = "vercode";
	private static final String CF_PING = "/ping";
	private static final String CF_ADD_PHONE = "/add_phone";
	private static final String CF_PHONE = "phone";
	
	private static final String CF_CHECK_PHONES = "/check_phones";
	private static final String CF_CHECK_EMAILS = "/check_emails";
	private static final String CF_CHECK_FBIDS = "/check_fbids";
	private static final String CF_FACEBOOK_CONNECT = "/connect_facebook";
	private static final String CF_FACEBOOK_DISCONNECT = "/disconnect_facebook";
	private static final String IS_FACEBOOK_CONNECTED = "/isconnected";
	private static final String CF_SESSION = "session";
	private static final String CATFISHREQ_NIC_CREATE_USERNAME = "/username_set_username";
	private static final String CATFISHREQ_CREATE_USERNAME_WITH_SESS = "/username_set_with_session";
	private static final String CATFISHREQ_NIC_GET_USERNAME = "/username_get_username";
	private static final String CATFISHREQ_REGISTER_ACCOUNT = "/register_bradera";
	private static final String CATFISHREQ_REGISTERPHONE = "/registerphone";
	private static final String CATFISHREQ_DEVICECHECK = "/check_device";
	private static final String CATFISHREQ_LOGIN_ACCOUNT = "/verify";
	private static final String CATFISHREQ_SESSION_NEW = "/session_new";
	private static final String CATFISHREQ_SESSION_CHECK = "/session_check";
	private static final String CATFISHREQ_PINGSERVER = "/fishping";
	private static final String CATFISHREQ_PINGFRIEND = "/notify";
	private static final String CATFISHREQ_SETUSERNAME = "/setusername";
	private static final String CATFISHREQ_UPDATEPHOTO = "/updatephoto";
	private static final String CATFISHREQ_SETPHOTOFINISH = "/photocomplete";
	private static final String CATFISHREQ_GETUSERPHOTO = "/getuserphoto";
	private static final String CATFISHREQ_SETUSERSTATUS = "/setuserstatus";
	private static final String CATFISHREQ_PHOTODELETE = "/photodelete";
	private static final String CATFISHREQ_GETFRIENDPIN = "/friendlistget";
	private static final String CATFISHREQ_FRIENDLIST_SET = "/friendlistset";
	private static final String CATFISHREQ_FRIENDLIST_GETINFO = "/friendlistgetinfo";
	private static final String CATFISHREQ_FRIENDLIST_BCAST = "/friendlistbcast";
	/**
	 * This and the other "/notify" constants share one path: read, writing and delivered notices,
	 * friend and profile requests, and account shutdown. The path alone does not tell these
	 * request kinds apart.
	 */
	private static final String CATFISHREQ_NFIREAD = "/notify";
	private static final String CATFISHREQ_NFIWRITING = "/notify";
	/**
	 * "/sendbcast" is shared by name updates, status updates and CATFISHREQ_SENDBCASTMESSAGE.
	 */
	private static final String CATFISHREQ_NFINAMEUPDATE = "/sendbcast";
	private static final String CATFISHREQ_NFISTATUSUPDATE = "/sendbcast";
	private static final String CATFISHREQ_NFIPHOTOUPDATE = "/notifybcast";	
	private static final String CATFISHREQ_NFIDELIVERED = "/notify";
	
	private static final String CATFISHREQ_DLOADDATACHUNK = "/getusrdata";
	private static final String CATFISHREQ_UPLOADDATACHUNK = "/storeusrdata";

	private static final String CATFISHREQ_SETUSERACTIVITY = "/useract_set";
	private static final String CATFISHREQ_GETUSERACTIVITY = "/useract_get";	

	private static final String CATFISHREQ_SENDMESSAGE = "/sendmessage";
	private static final String CATFISHREQ_SENDBCASTMESSAGE = "/sendbcast";
	private static final String CATFISHREQ_GETMESSAGES = "/getmessages";
	private static final String CATFISHREQ_GETMESSAGES_WITHRDCOUNTER = "/getmsgtrz";
	private static final String CATFISHREQ_SENDBYTE = "/sendbyte";
	/**
	 * Same path as CATFISHREQ_SENDMESSAGE.
	 */
	private static final String CATFISHREQ_REQUESTFRIEND = "/sendmessage";
	private static final String CATFISHREQ_GETDATAINFO = "/usrdatainfo";
	private static final String CATFISHREQ_GET_ACCOUNT_INFO = "/get_account_info_custom_cobranding";
	private static final String CATFISHREQ_GET_IDMITRA_FROM_NIC = "/get_account_info_with_nic";
	private static final String CATFISHREQ_GET_NIC_FROM_USERNAME = "/username_get_nic_username";
	private static final String CATFISHREQ_GETPROFILEINFO = "/getprofileinfo";
	private static final String CATFISHREQ_REQUESTPROFILE = "/notify";
	private static final String CATFISHREQ_GETUSERDATAPROFILE = "/getpfitag";
	private static final String CATFISHREQ_SETUSERDATAPROFILE = "/setpfitag";
	private static final String CATFISHREQ_GETSERVERSETTING = "/serversettingget";
	private static final String CATFISHREQ_ACCEPTFRIEND = "/notify";
	private static final String CATFISHREQ_DELETEFRIEND = "/notify";
	private static final String CATFISHREQ_DELETEPENDINGFRIEND = "/notify";
	private static final String CATFISHREQ_SHUTDOWNACCOUNT = "/notify";
	private static final String CATFISHREQ_P2P_STORE = "/p2pstore";
	private static final String CATFISHREQ_P2P_GETDATA = "/p2pget";
	private static final String CATFISHREQ_P2P_GETCHINFO = "/p2pchannelinfo";
	private static final String CATFISHREQ_P2P_OPENCHANNEL = "/p2popenchannel";
    private static final String CATFISHREQ_P2P_COMMITBLOCK = "/p2pcommit";
	
	private static final String CATFISHREQ_GETARENA_CATEGORIES = "/arena_getcategories";
	private static final String CATFISHREQ_GETARENA_ITEMS = "/arena_getitems";
	private static final String CATFISHREQ_ARENA_CHECK_TOKEN_CATEGORY = "/arena_check_token_category";
	private static final String CATFISHREQ_ARENA_CHECK_TOKEN_ITEM = "/arena_check_token_item";
	private static final String CATFISHREQ_GETARENA_PREVIEW = "/arena_getpreview";
	private static final String CATFISHREQ_GETARENA_LOGO = "/arena_getlogo";
	
	private static final String CATFISHREQ_GETADVIEW = "/adviewrequest";
	private static final String CATFISHREQ_ADCLICK = "/adviewclick";
	private static final String CATFISHREQ_FIF_ADS = "/not_yet";

    /*Conference Features */
    private static final String CATFISHREQ_CONFERENCE_CREATE = "/cfrc_create_nojoin";
    private static final String CATFISHREQ_CONFERENCE_INVITE = "/cfrc_invite";
    private static final String CATFISHREQ_CONFERENCE_LEAVE = "/cfrc_leave";
    private static final String CATFISHREQ_CONFERENCE_DELETEMEMBER = "/cfrc_delmember";
    private static final String CATFISHREQ_CONFERENCE_DROP = "/cfrc_drop";
    private static final String CATFISHREQ_CONFERENCE_GETMEMBERLIST = "/cfrc_getmemberlst";
    private static final String CATFISHREQ_CONFERENCE_GETMEMBERLISTDETAIL = "/cfrc_getmemberlstdetail";
    private static final String CATFISHREQ_CONFERENCE_GETMESSAGES = "/cfrc_getmessages";
    private static final String CATFISHREQ_CONFERENCE_GETMESSAGESZ = "/cfrc_getmessagesz";
    private static final String CATFISHREQ_CONFERENCE_SENDMESSAGE = "/cfrc_sendmessage";
    private static final String CATFISHREQ_CONFERENCE_GETTOPICMESSAGE = "/cfrc_gettopicmsg";

    private static final String CATFISHREQ_USRGRP_CREATE = "/usrgrpcreate";
    private static final String CATFISHREQ_USRGRP_INVITE = "/usrgrpinvite";
    private static final String CATFISHREQ_USRGRP_JOIN = "/usrgrpjoin";
    private static final String CATFISHREQ_USRGRP_LEAVE = "/usrgrpleave";
    private static final String CATFISHREQ_USRGRP_DELETE = "/usrgrpdelete";
    private static final String CATFISHREQ_USRGRP_GETINFO = "/usrgrpgetinfo";
    private static final String CATFISHREQ_USRGRP_SENDMESSAGE = "/usrgrpsendmessage";

	private static final String CATFISHREQ_REPOINFO = "/repo_getinfo";
	private static final String CATFISHREQ_GET_REPO = "/repo_get";

	private static final String CATFISHREQ_PINMAN_REGS = "/pinman_regs";
	private static final String CATFISHREQ_PINMAN_PINEXISTS = "/pinman_pinexists";
	private static final String CATFISHREQ_PINMAN_CHANGEUSERKEY = "/pinman_changekey";
	private static final String CATFISHREQ_PINMAN_DEVIDISREG = "/pinman_devidisreg";
	private static final String CATFISHREQ_PINMAN_GETPINDEVID = "/pinman_pinfromdev";
	private static final String CATFISHREQ_PINMAN_GENERATEPIN = "/pingen_getpin";

	private static final String CATFISHREQ_STICKER = "/getsticker";
	private static final String CATFISHREQ_STICKERINFO = "/getstickerinfo";
	private static final String CATFISHREQ_STICKERPACKAGE = "/getstickerpackage";
	private static final String CATFISHREQ_STICKERPACKAGEINFO = "/getstickerpackageinfo";
	
	private static final String CATFISHREQ_EMAILREG_GENERAL = "/register_general";
	private static final String CATFISHREQ_EMAILREG_COBRAND = "/register_co";
	private static final String CATFISHREQ_EMAILREG_EXCLUSIVE = "/register_exco";

	private static final String CATFISHREQ_NOTIFY_TO_VERIFY_NUMBER = "/send_verification";
	private static final String CATFISHREQ_VERIFY_NUMBER_FOR_REGISTER = "/verify_number";
	private static final String CATFISHREQ_REGISTER_EMAIL_ACCOUNT = "/update_user_email";
	private static final String CATFISHREQ_REGISTER_WITH_PHONENUMBER = "/register_bradera_byphone";
	private static final String CATFISHREQ_REGISTER_COBRANDING_CUSTOM = "/register_custom_cobranding";
	private static final String CATFISHREQ_VERIFY_DEVICE_COBRANDING_CUSTOM = "/verify_device_custom_cobranding";

	private static final String CATFISHREQ_CHECK_DEVICE_MESSAGE = "/pinman_checkdevmessage";
	private static final String CATFISHREQ_GET_DEVICE_MESSAGE = "/pinman_getdevmessage";

	private static final String CATFISHREQ_CHECK_USERID_TYPE = "/username_check_userid_type";
	
	private static final String CATFISHREQ_ACTIVATE_USER = "/activate";
	private static final String CATFISHREQ_RESEND_ACTIVATION = "/resend_activation_code";
	
	private static final String CATFISHREQ_RESET_PASSWORD_ACTIVATION = "/update_userkey";
	private static final String CATFISHREQ_RESET_PASSWORD = "/reset_userkey";

	private static final String CATFISHREQ_UPDATE_NIC = "/update_nic";
	
	private static final String FIZZLINK_SERVICE = "/dlfizzlink";
	private static final String FIZZLINK_SECURE_SERVICE = "/fzstream";
	private static final String FIZZLINK_GETSTREAM_INFO = "/fzsti";
	private static final String FIZZLINK_GETSTREAM_THUMBNAIL = "/thumb";
	
	private static final String CATFISHREQ_SLINK = "/getusrslink";
	private static final String CATFISHREQ_GETSLINKDATAINFO = "/getusrslinkinfo";
	private static final String CATFISHREQ_SLINK_DATA = "/getusrdataslink";
	private static final String CATFISHREQ_SETDSDATANAME = "/setdsname";
	private static final String CATFISHREQ_GETSLINKDATANAME = "/getdsname";
	
	private static final String CATFISHREQ_PRIV_CREATE = "/priv_create";
	private static final String CATFISHREQ_PRIV_SET_UID = "/priv_set_uid";
	private static final String CATFISHREQ_PRIV_GET_UID = "/priv_get_uid";
	private static final String CATFISHREQ_PRIV_GET_GROUP_TYPE = "/priv_get_type";
	private static final String CATFISHREQ_PRIV_CHANGE_GROUP_TYPE = "/priv_change_type";
	private static final String CATFISHREQ_PRIV_GET_ALL_INFO = "/priv_get_info";
	private static final String CATFISHREQ_PRIV_DEL_ALL = "/priv_del_all";

	// PEM certificate of the server
	private static final String server_cert = "-----BEGIN CERTIFICATE-----\n" +
			"MIICUzCCAbwCCQCQuqEZKpJfjDANBgkqhkiG9w0BAQUFADBuMQswCQYDVQQGEwJJ\n" +
			"RDETMBEGA1UECBMKSmF3YSBUaW11cjERMA8GA1UEBxMIU3VyYWJheWExJjAkBgNV\n" +
			"BAoTHUR1bmlhY2F0ZmlzaCBLcmVhdGlmIE1lZGlhIFBUMQ8wDQYDVQQDEwZDYXRm\n" +
			"aXowHhcNMTMwNTAxMjAxOTEwWhcNMTQwNTAxMjAxOTEwWjBuMQswCQYDVQQGEwJJ\n" +
			"RDETMBEGA1UECBMKSmF3YSBUaW11cjERMA8GA1UEBxMIU3VyYWJheWExJjAkBgNV\n" +
			"BAoTHUR1bmlhY2F0ZmlzaCBLcmVhdGlmIE1lZGlhIFBUMQ8wDQYDVQQDEwZDYXRm\n" +
			"aXowgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBANmCN9ku9v2OXNpHbGvHk9RM\n" +
			"N+4MwxMlegspuX4e06NVJ7E4u5xVNvyFazLIV8//cDfS8lWgOPZSkqeJYutCv/Fe\n" +
			"JtHMFo7qDwevtlzWPyI7vLA0lqranvkT7I3WP9VvI+YWzzqAEd6c8l4bHpOB0AOE\n" +
			"zI6vJ1NiorQWkneNU/oNAgMBAAEwDQYJKoZIhvcNAQEFBQADgYEANosEsR7zVjfu\n" +
			"LfZs504y89IE+YBAhb7qHvZ/0ML+976PbUlJWWalLmyZpUZlrPKOG/9f3jdsCwiN\n" +
			"4prIQzUbdsQQHLnngSYdDQbz5OKB9RnSM1Vk5+v3CkBpjjGYeVntzgpZlMaE1GMI\n" +
			"dbzLaRw08kdYx9V+taOQ2+2ffQmUPlw=\n" +
			"-----END CERTIFICATE-----\n";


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

      // With CatfishService.SERVER_TEST set, every target (fixed hosts, :8001 rewrites) is reached at the test server over http
      clientconn.setRoutePlanner(new DefaultHttpRoutePlanner(schemeRegistry) {
        @Override
        public org.apache.http.conn.routing.HttpRoute determineRoute(org.apache.http.HttpHost target, org.apache.http.HttpRequest request, HttpContext context) throws org.apache.http.HttpException {
          return (CatfishService.SERVER_TEST == null) ? super.determineRoute(target, request, context)
              : new org.apache.http.conn.routing.HttpRoute(new org.apache.http.HttpHost(CatfishService.SERVER_TEST, CatfishService.SERVER_TEST_PORT));
        }
      });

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
        + "?ss=" + CatfishService.getUserSession()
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


	
	/**
	 * Request user login. The request goes to a fixed verify host,
	 * the server argument is not used.
	 * 
	 * @param server, email, userkey, imei
	 * @return catfish result of the request
	 */
	public CatfishResult loginBraderaAccount(String server, String email, String userkey, String imei) {

		CatfishResult result;
		
		try {
			userkey = SimpleCrypto.SHA1(userkey);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		String url = "192.168.2.64:8010" + "/verify?email=" + encodeQueryValue(email) + "&userkey=" + userkey + "&imei=" + imei + "&orgid=A3D7&v=" + CatfishService.getCatfishVersion() + "&lid=" + Locale.getDefault();
		URI serveruri = newServerURI(url);
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}
	    try {
			DefaultHttpClient conn = newClientConn();
			HttpGet req = newRequestGET();
			req.setURI(serveruri);
			HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return parsingResponse(response);				
			} else if(response.getStatusLine().getStatusCode() == 500) {
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			} else if (response.getStatusLine().getStatusCode() == 404) {
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			}
			
		} catch(ClientProtocolException e) {
		} catch(AssertionError ae) {
			ae.printStackTrace();
		} catch(Exception e) {
			Log.e("CatfishRESTAPI","EXCEPTION:" + e.toString());
		}

	    shutdownConnectionManager();
		result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);

		return result;
	}
	
	/**
	 * Request user account registration
	 * 
	 * @param server, email, userkey, imei, oldpin
	 * @return catfish result of the request
	 */
	public CatfishResult registerBraderaAccount(String server, String email, String userkey, String imei, String oldpin) {
		CatfishResult result;
		URI serveruri;

		
		try {
			userkey = SimpleCrypto.SHA1(userkey);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		if(oldpin != null)
			serveruri = newServerURI(server + "/register_bradera?email=" + encodeQueryValue(email) + "&userkey=" + userkey + "&imei=" + imei + "&orgid=A3D7&nic=" + oldpin + "&v=" + CatfishService.getCatfishVersion() + "&lid=" + Locale.getDefault());
		else
			serveruri = newServerURI(server + "/register_bradera?email=" + encodeQueryValue(email) + "&userkey=" + userkey + "&imei=" + imei + "&orgid=A3D7&v=" + CatfishService.getCatfishVersion() + "&lid=" + Locale.getDefault());
			
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}
	    try {
			DefaultHttpClient conn = newClientConn();
			HttpGet req = newRequestGET();
			req.setURI(serveruri);
			HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return parsingResponse(response);				
			} else if(response.getStatusLine().getStatusCode() == 500) {
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			} else if (response.getStatusLine().getStatusCode() == 404) {
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			}
			
		} catch(ClientProtocolException e) {
		} catch(AssertionError ae) {
			ae.printStackTrace();
		} catch(Exception e) {
			Log.e("CatfishRESTAPI","EXCEPTION:" + e.toString());
		}

	    shutdownConnectionManager();
		result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);

		return result;
	}
	
	/**
	 * Activate BradeRa user
	 * 
	 * @param server, email, code
	 * @return catfish result of the request
	 */
	public CatfishResult activateBraderaUser(String server, String email, String code) {
		String session = CatfishService.getUserSession();
		CatfishResult result;
		URI serveruri = newServerURI(server + "/activate?email=" + encodeQueryValue(email) + "&orgid=A3D7&code=" + code + "&ss=" + session + "&v=" + CatfishService.getCatfishVersion() + "&lid=" + Locale.getDefault());
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}
	    try {
			DefaultHttpClient conn = newClientConn();
			HttpGet req = newRequestGET();
			req.setURI(serveruri);
			HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return parsingResponse(response);				
			}
			
		} catch(ClientProtocolException e) {
		} catch(AssertionError ae) {
			ae.printStackTrace();
		} catch(Exception e) {
			Log.e("CatfishRESTAPI","EXCEPTION:" + e.toString());
		}

	    shutdownConnectionManager();
		result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);

		return result;
	}

	
	/**
	 * Check the device id at the server
	 * 
	 * @param server, deviceid, orgid
	 * @return catfish result of the request
	 */
	public CatfishResult deviceCheck(String server, String deviceid, String orgid) {

		CatfishResult result;
		
		String url = server + "/check_device?imei=" + deviceid + "&orgid=" + orgid;
		URI serveruri = newServerURI(url);
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}
	    try {
			DefaultHttpClient conn = newClientConn();
			HttpGet req = newRequestGET();
			req.setURI(serveruri);
			HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return parsingDeviceCheckResponse(response);				
			} else if(response.getStatusLine().getStatusCode() == 500) {
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			} else if (response.getStatusLine().getStatusCode() == 404) {
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			}
			
		} catch(ClientProtocolException e) {
		} catch(AssertionError ae) {
			ae.printStackTrace();
		} catch(Exception e) {
			Log.e("CatfishRESTAPI","EXCEPTION:" + e.toString());
		}

	    shutdownConnectionManager();
		result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);

		return result;
	}
	
	/**
	 * Register the phone number
	 * 
	 * @param server, userpin, phoneNumber
	 * @return catfish result of the request
	 */
	public CatfishResult registerPhoneNumber(String server, String userpin, String phoneNumber) {
		String session = CatfishService.getUserSession();
		CatfishResult result;
		URI serveruri = newServerURI(server + "/registerphone?userpin=" + userpin + "&ss=" + session + "&orgid=A3D7&phone=" + phoneNumber);
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}
	    try {
			DefaultHttpClient conn = newClientConn();
			HttpGet req = newRequestGET();
			req.setURI(serveruri);
			HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return parsingRegisterPhoneResponse(response);				
			} else if(response.getStatusLine().getStatusCode() == 500) {
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			} else if (response.getStatusLine().getStatusCode() == 404) {
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			}
			
		} catch(ClientProtocolException e) {
		} catch(AssertionError ae) {
			ae.printStackTrace();
		} catch(Exception e) {
			Log.e("CatfishRESTAPI","EXCEPTION:" + e.toString());
		}

	    shutdownConnectionManager();
		result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);

		return result;
	}

	/**
	 * Get the user activity
	 * 
	 * @param server, userpin, friendpin
	 * @return catfish result of the request
	 */
	public CatfishResult getUserActivity(String server, String userpin, String friendpin) {
		String session = CatfishService.getUserSession();
		CatfishResult result;
		URI serveruri = newServerURI(server + "/useract_get?userpin=" + userpin + "&friendpin=" + friendpin + "&ss=" + session + "&orgid=A3D7&v=" + CatfishService.getCatfishVersion() + "&lid=" + Locale.getDefault());
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}
	    try {
			DefaultHttpClient conn = newClientConn();
			HttpGet req = newRequestGET();
			req.setURI(serveruri);
			HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return parsingUserActivityResponse(response);				
			} else if(response.getStatusLine().getStatusCode() == 500) {
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			} else if (response.getStatusLine().getStatusCode() == 404) {
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			}
			
		} catch(ClientProtocolException e) {
		} catch(AssertionError ae) {
			ae.printStackTrace();
		} catch(Exception e) {
			Log.e("CatfishRESTAPI","EXCEPTION:" + e.toString());
		}

	    shutdownConnectionManager();
		result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);

		return result;
	}

	
	
	/**
	 * Get the user profile info
	 * 
	 * @param server, userpin, friendpin
	 * @return catfish result of the request
	 */
	public CatfishResult getUserProfileInfo(String server, String userpin, String friendpin) {
		String session = CatfishService.getUserSession();
		String sec = null;
		String sequence;
		long ntick;
		
		ntick = System.currentTimeMillis();
		try {
			sec = calcHmac(userpin + friendpin + String.valueOf(ntick));
		} catch(Exception e) {
			Log.e("CatfishRESTAPI","EXCEPTION:" + e.toString());
		}

		sequence = String.valueOf(ntick);


		CatfishResult result;
		URI serveruri = newServerURI(server + "/getprofileinfo?userpin=" + userpin + "&friendpin=" + friendpin + "&sec=" + sec + "&sequence=" + sequence + "&ss=" + session + "&orgid=A3D7&v=" + CatfishService.getCatfishVersion() + "&lid=" + Locale.getDefault());
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}
	    try {
			DefaultHttpClient conn = newClientConn();
			HttpGet req = newRequestGET();
			req.setURI(serveruri);
			HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return parsingProfileInfoResponse(response);				
			} else if(response.getStatusLine().getStatusCode() == 500) {
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			} else if (response.getStatusLine().getStatusCode() == 404) {
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			}
			
		} catch(ClientProtocolException e) {
		} catch(AssertionError ae) {
			ae.printStackTrace();
		} catch(Exception e) {
			Log.e("CatfishRESTAPI","EXCEPTION:" + e.toString());
		}

	    shutdownConnectionManager();
		result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);

		return result;
	}
	

	
	
	/**
	 * Post message
	 * 
	 * 
	 * @param server
	 * @param userpin
	 * @param recipient
	 * @param message
	 * @param sequence
	 * @return
	 */
	public CatfishResult sendMessage(String server, String userpin, String recipient, String message, long sequence) {
		URI serveruri = newServerURI(server + "/sendmessage");
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		} else {
			String session = CatfishService.getUserSession();
			ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
			urlecodedreq.add(new BasicNameValuePair("u", userpin));
			urlecodedreq.add(new BasicNameValuePair("r", recipient));
			urlecodedreq.add(new BasicNameValuePair("m", message));
			urlecodedreq.add(new BasicNameValuePair("mt", String.valueOf(MessageType.MESSAGE.ordinal())));
			urlecodedreq.add(new BasicNameValuePair("sq", String.valueOf(sequence)));	
			urlecodedreq.add(new BasicNameValuePair("ss", session));
			urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
			urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
			urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
			
			return executePOST(serveruri, urlecodedreq);
		}
	}
	
	
		
	/**
	 * Post binary message
	 * 
	 * 
	 * @param server
	 * @param userpin
	 * @param recipient
	 * @param message
	 * @param sequence
	 * @return
	 */
	public CatfishResult sendByte(String server, String userpin, String recipient, byte[] message, long sequence) {
		String requestparam;
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("r", recipient));
		urlecodedreq.add(new BasicNameValuePair("mt", String.valueOf(MessageType.MESSAGE.ordinal())));
		urlecodedreq.add(new BasicNameValuePair("sq", String.valueOf(sequence)));	
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
		
		URLEncodedUtils temp = new URLEncodedUtils();
		requestparam = "?" + temp.format(urlecodedreq, "ISO-8859-1");
		
		URI serveruri = newServerURI(server + "/sendbyte" + requestparam);
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		} else {
			return executeByteMessagePOST(serveruri, message);
		}
		
	}
	
	
	/**
	 * send binary byte long message
	 * 
	 */
	public CatfishResult sendLongMessage(String server, String userpin, String recipient, byte[] message, long sequence) {
		String session = CatfishService.getUserSession();
		String requestparam;
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("r", recipient));
		urlecodedreq.add(new BasicNameValuePair("mt", String.valueOf(MessageType.LONG_MESSAGE.ordinal())));
		urlecodedreq.add(new BasicNameValuePair("sq", String.valueOf(sequence)));	
		urlecodedreq.add(new BasicNameValuePair("ss", session));
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
		
		URLEncodedUtils temp = new URLEncodedUtils();
		requestparam = "?" + temp.format(urlecodedreq, "ISO-8859-1");
		
		URI serveruri = newServerURI(server + "/sendbyte" + requestparam);
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		} else {
			return executeByteMessagePOST(serveruri, message);
		}
		
	}
	
	/**
	 * Post message
	 * 
	 * 
	 * @param server
	 * @param userpin
	 * @param recipient
	 * @param messagetype
	 * @param message
	 * @param sequence
	 * @return
	 */
	public CatfishResult sendMessage(String server, String userpin, String recipient, int messagetype, String message, long sequence) {
		URI serveruri = newServerURI(server + "/sendmessage");
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		} else {
			String session = CatfishService.getUserSession();
			ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
			urlecodedreq.add(new BasicNameValuePair("u", userpin));
			urlecodedreq.add(new BasicNameValuePair("r", recipient));
			urlecodedreq.add(new BasicNameValuePair("m", message));
			urlecodedreq.add(new BasicNameValuePair("mt", String.valueOf(messagetype)));
			urlecodedreq.add(new BasicNameValuePair("sq", String.valueOf(sequence)));	
			urlecodedreq.add(new BasicNameValuePair("ss", session));
			urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
			urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
			urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
		
			return executePOST(serveruri, urlecodedreq);
		}
	}
	
	
	/**
	 * Post broadcast message
	 * 
	 * 
	 * @param server
	 * @param userpin
	 * @param recipients
	 * @param message
	 * @param sequence
	 * @return
	 */
	public CatfishResult sendBroadcastMessage(String server, String userpin, String recipients, String message, long sequence) {
		URI serveruri = newServerURI(server + "/sendbcast");
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		} else {
			String session = CatfishService.getUserSession();
			ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
			urlecodedreq.add(new BasicNameValuePair("u", userpin));
			urlecodedreq.add(new BasicNameValuePair("rs", recipients));
			urlecodedreq.add(new BasicNameValuePair("m", message));
			urlecodedreq.add(new BasicNameValuePair("mt", String.valueOf(MessageType.BCASTMESSAGE.ordinal())));
			urlecodedreq.add(new BasicNameValuePair("sq", String.valueOf(sequence)));	
			urlecodedreq.add(new BasicNameValuePair("ss", session));
			urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
			urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
			urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
		
			return executePOST(serveruri, urlecodedreq);
		}
	}

	/**
	 * Post broadcast
	 * 
	 * 
	 * @param server
	 * @param userpin
	 * @param recipients
	 * @param message
	 * @param messagetype
	 * @param sequence
	 * @return
	 */
	public CatfishResult sendBroadcast(String server, String userpin, String recipients, String message, int messagetype, long sequence) {
		URI serveruri = newServerURI(server + "/sendbcast");
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		} else {
			String session = CatfishService.getUserSession();
			ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
			urlecodedreq.add(new BasicNameValuePair("u", userpin));
			urlecodedreq.add(new BasicNameValuePair("rs", recipients));
			urlecodedreq.add(new BasicNameValuePair("m", message));
			urlecodedreq.add(new BasicNameValuePair("mt", String.valueOf(messagetype)));
			urlecodedreq.add(new BasicNameValuePair("sq", String.valueOf(sequence)));	
			urlecodedreq.add(new BasicNameValuePair("ss", session));
			urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
			urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
			urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
		
			return executePOST(serveruri, urlecodedreq);
		}
	}
	
	/**
	 * Check session using PIN number
	 * 
	 * 
	 * @param server
	 * @param userpin
	 * @param session
	 * @param orgid
	 * @return
	 */
	public CatfishResult sessionCheck(String server, String userpin, String session, String orgid) {
		URI serveruri = newServerURI(server + "/session_check");
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		} else {
			ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
			urlecodedreq.add(new BasicNameValuePair("nic", userpin));
			urlecodedreq.add(new BasicNameValuePair("session", session));
			urlecodedreq.add(new BasicNameValuePair("orgid", orgid));
			urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		
			return executePOST(serveruri, urlecodedreq);
		}
	}
	
	/**
	 * Request a new session using PIN number
	 * 
	 * 
	 * @param server
	 * @param userpin
	 * @param session
	 * @param orgid
	 * @return
	 */
	public CatfishResult sessionNewOne(String server, String userpin, String session, String orgid) {
		URI serveruri = newServerURI(server + "/session_new");
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		} else {
			ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
			urlecodedreq.add(new BasicNameValuePair("nic", userpin));
			urlecodedreq.add(new BasicNameValuePair("session", session));
			urlecodedreq.add(new BasicNameValuePair("orgid", orgid));
			urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		
			return executePOST(serveruri, urlecodedreq);
		}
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


	// group's member privileges...

	public CatfishResult getGroupMemberPrivilege(String server,String groupid,String userid) {
		
		String session = CatfishService.getUserSession();
		
		// groupid must have the form "pubid:objseq". For example, "12:7" gives pubid=12 and
		// objseq=7, and any part after a second colon is ignored. Without a colon, the [1] index
		// throws before the try block, so the exception reaches the caller instead of becoming
		// FAILURE.
		URI serveruri = newServerURI(server + "/priv_get_uid?pubid=" + groupid.split(":")[0] +
				"&objseq=" + groupid.split(":")[1] + "&userid=" + userid + "&ss=" + session + "&orgid=A3D7&v=1");

		// A null URI is reported as SOMEERROR before any connection is opened.
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		}

		try {

			DefaultHttpClient conn = newClientConn();

			HttpGet req = newRequestGET();
			req.setURI(serveruri);
			
			HttpResponse response = conn.execute(req);

			// Only 200 is parsed. 500 and 404 map to SOMEERROR, and every other status falls
			// through to the FAILURE path below.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				return parsingGetGroupPrivilegeResponse(response);

			}
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR || 
					response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND ) {

				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
				
			}

		}
		catch (ClientProtocolException e) {
			// reported below as a failure
		}
		catch (AssertionError ae) {
			// AssertionError is an Error, not an Exception, so the catch below would not see it
			// and it needs its own handler.
			ae.printStackTrace();
		}
		catch (Exception e) {
			Log.e("CatfishRESTAPI", "SOMETHING WRONG WHEN I GET MEMBER PRIVILEGE"+ e.toString());
		}


		// Only the fall-through path reaches this. The returns inside the try leave without
		// shutting down the connection manager.
		shutdownConnectionManager();

		return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}

	// get ALL group's member privileges...

	public CatfishResult getAllMemberPrivilege(String server,String groupid) {
		
		String session = CatfishService.getUserSession();
		
		// Same "pubid:objseq" rule as above. No userid is sent, and the reply goes through the
		// same parser as the single-member query.
		URI serveruri = newServerURI(server + "/priv_get_info?pubid=" + groupid.split(":")[0] +
				"&objseq=" + groupid.split(":")[1] + "&ss=" + session + "&orgid=A3D7&v=1");

		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		}

		try {

			DefaultHttpClient conn = newClientConn();

			HttpGet req = newRequestGET();
			req.setURI(serveruri);

			HttpResponse response = conn.execute(req);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				return parsingGetGroupPrivilegeResponse(response);

			}
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR || 
					response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND ) {
				
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
				
			}

		}
		catch (ClientProtocolException e) {
			// reported below as a failure
		}
		catch (AssertionError ae) {
			ae.printStackTrace();
		}
		catch (Exception e) {
			Log.e("CatfishRESTAPI", "SOMETHING WRONG WHEN I GET ALL MEMBER PRIVILEGE"+ e.toString());
		}


		shutdownConnectionManager();

		return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}

	//get group type from server
	
	public CatfishResult getGroupPrivilegeType(String server,String groupid) {
		
		String session = CatfishService.getUserSession();
		
		// Same "pubid:objseq" rule. The reply is parsed by the shared privilege parser.
		URI serveruri = newServerURI(server + "/priv_get_type?pubid=" + groupid.split(":")[0] + "&objseq=" + 
				groupid.split(":")[1] + "&ss=" + session + "&orgid=A3D7&v=1");
		
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		}

		try {

			DefaultHttpClient conn = newClientConn();

			HttpGet req = newRequestGET();
			req.setURI(serveruri);

			HttpResponse response = conn.execute(req);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				return parsingGetGroupPrivilegeResponse(response);

			}
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR || 
					response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND ) {
				
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
				
			}

		}
		catch (ClientProtocolException e) {
			// reported below as a failure
		}
		catch (AssertionError ae) {
			ae.printStackTrace();
		}
		catch (Exception e) {
			Log.e("CatfishRESTAPI", "SOMETHING WRONG WHEN I GET GROUP TYPE"+ e.toString());
		}


		shutdownConnectionManager();

		return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
		
	}	
	
	/**
	 * messagetype is sent as the raw int given, not through MessageType. All recipients travel in
	 * the one "rs" field as passed.
	 */
	public CatfishResult sendBcastMessageWType(String server, String userpin,String recipients, int messagetype,String message,long msgsequence,long objsequence) {

		URI serveruri = newServerURI(server + "/sendbcast");
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		}

		String session = CatfishService.getUserSession();
		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("rs", recipients));
		urlecodedreq.add(new BasicNameValuePair("m", message));
		urlecodedreq.add(new BasicNameValuePair("mt", String.valueOf(messagetype)));
		urlecodedreq.add(new BasicNameValuePair("sq", String.valueOf(msgsequence)));
		urlecodedreq.add(new BasicNameValuePair("oq", String.valueOf(objsequence)));
		urlecodedreq.add(new BasicNameValuePair("ss", session));
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		// Every POST carries the same trailer of session, orgid, client version and locale.
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		// Locale.toString() gives values such as "en_US", or "en" when there is no country.
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));


		return executePOST(serveruri, urlecodedreq);

	}

	// acknowledges the delivered message to the sender
	public CatfishResult notifyMessageDelivered(String server, String userpin,String recipient, long sequence) {

		URI serveruri = newServerURI(server + "/notify");
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		}
		String session = CatfishService.getUserSession();

		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("r", recipient));
		// The wire value of "mt" is the MessageType ordinal, so reordering or inserting
		// MessageType constants changes what the server receives.
		urlecodedreq.add(new BasicNameValuePair("mt", String.valueOf(MessageType.DELIVERED.ordinal())));
		urlecodedreq.add(new BasicNameValuePair("sq", String.valueOf(sequence)));
		urlecodedreq.add(new BasicNameValuePair("ss", session));
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));

		return executePOST(serveruri, urlecodedreq);

	}

	public CatfishResult notifyMessagesRead(String server, String userpin,String recipient) {

		URI serveruri = newServerURI(server + "/notify");
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		}

		String session = CatfishService.getUserSession();
		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("r", recipient));
		urlecodedreq.add(new BasicNameValuePair("mt", String.valueOf(MessageType.READ.ordinal())));
		// A read notice always sends sequence 0 rather than a message sequence.
		urlecodedreq.add(new BasicNameValuePair("sq", String.valueOf("0")));
		urlecodedreq.add(new BasicNameValuePair("ss", session));
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
		
		return executePOST(serveruri, urlecodedreq);

	}

	// one-way notification, no reply is awaited
	public CatfishResult notifyWriting(String server, String userpin,String recipient) {

		URI serveruri = newServerURI(server + "/notify");
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		}

		String session = CatfishService.getUserSession();
		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();

		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("r", recipient));
		urlecodedreq.add(new BasicNameValuePair("mt", String.valueOf(MessageType.WRITING.ordinal())));
		Log.d("CatfishRESTAPI", "notifyWriting: Get MONOTONIC SEQ");
		// Each typing notice gets a fresh sequence, so repeated notices are distinct.
		long ntick = uniqueMonotonicSequence();
		urlecodedreq.add(new BasicNameValuePair("sq", String.valueOf(ntick)));
		urlecodedreq.add(new BasicNameValuePair("ss", session));
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));

		Log.d("CatfishRESTAPI", "notifyWriting: Execute ONE WAY POST");

		return executeOnewayPOST(serveruri, urlecodedreq);

	}

	public CatfishResult notifyWritingDone(String server, String userpin,
											String recipient) {

		URI serveruri = newServerURI(server + "/notify");
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		}

		String session = CatfishService.getUserSession();
		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("r", recipient));
		urlecodedreq.add(new BasicNameValuePair("mt", String.valueOf(MessageType.WRITING_DONE.ordinal())));
		Log.d("CatfishRESTAPI", "notifyWritingDONE: Get MONOTONIC SEQ");
		long ntick = uniqueMonotonicSequence();
		urlecodedreq.add(new BasicNameValuePair("sq", String.valueOf(ntick)));
		urlecodedreq.add(new BasicNameValuePair("ss", session));
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));

		Log.d("CatfishRESTAPI", "notifyWritingDONE: Execute ONE WAY POST");

		return executeOnewayPOST(serveruri, urlecodedreq);

	}

	// broadcasts the user's status to the friend list
	public CatfishResult notifyFriendsStatusUpdateEx(String server, String userpin, String username, 
			String status, long userstatusseq) {
		
		// Status updates pass the caller's userstatusseq next to the fresh tick. The other
		// friend-list broadcasts pass 0 in that position.
		long ntick = uniqueMonotonicSequence();
		return friendlistBcast(server, userpin, username, MessageType.STATUSUPDT.ordinal(), userpin, 
				status, ntick, userstatusseq, userpin);
		
	}

	public CatfishResult notifyFriendsProfileUpdateEx(String server,String userpin, String username, String profile) {
		
		long ntick = uniqueMonotonicSequence();
		return friendlistBcast(server, userpin, username, MessageType.PROFILEUPDT.ordinal(), userpin, profile, 
				ntick, 0, userpin);
		
	}

	public CatfishResult notifyFriendsUserActivityUpdateEx(String server, String userpin, 
														   String username, String data) {

		long ntick = uniqueMonotonicSequence();
		return friendlistBcast(server, userpin, username, MessageType.USER_ACTIVITY.ordinal(), userpin, 
				data, ntick, 0, userpin);

	}

	public CatfishResult notifyFriendsNameUpdate(String server, String userpin, String username) {
		
		long ntick = uniqueMonotonicSequence();
		return friendlistBcast(server, userpin, username, MessageType.USERNAMEUPDT.ordinal(), userpin, 
				username, ntick, 0, userpin);
		
	}

	public CatfishResult notifyFriendsPhotoUpdate(String server, String userpin) {
		
		long ntick = uniqueMonotonicSequence();
		// A photo update has no name or payload, so single spaces are sent in those positions.
		return friendlistBcast(server, userpin, " ", MessageType.PHOTOUPDT.ordinal(), userpin, " ", ntick, 0, userpin);
		
	}

	public CatfishResult sendRequestFriend(String server, String userpin,String recipient, String message) {

		URI serveruri = newServerURI(server + "/sendmessage");
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		}

		String session = CatfishService.getUserSession();

		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("r", recipient));
    	urlecodedreq.add(new BasicNameValuePair("m",message));		
		urlecodedreq.add(new BasicNameValuePair("mt", String.valueOf(MessageType.REQUESTFRD.ordinal())));

		// A friend request gets a fresh sequence instead of one supplied by the caller.
		long ntick = uniqueMonotonicSequence();
		urlecodedreq.add(new BasicNameValuePair("sq", String.valueOf(ntick)));

		urlecodedreq.add(new BasicNameValuePair("ss", session));
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));

		return executePOST(serveruri, urlecodedreq);

	}

	/**
	 * Unlike deleteFriend, the sequence comes from the caller, and that same value is both sent
	 * and signed.
	 */
	public CatfishResult acceptFriend(String server, String userpin,String recipient, long sequence) {

		URI serveruri = newServerURI(server + "/notify");
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		}

		String session = CatfishService.getUserSession();

		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();

		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("r", recipient));
		urlecodedreq.add(new BasicNameValuePair("mt", String.valueOf(MessageType.ACCEPTFRD.ordinal())));
		urlecodedreq.add(new BasicNameValuePair("sq", String.valueOf(sequence)));
		urlecodedreq.add(new BasicNameValuePair("ss", session));
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));

		// HMAC signature of the request
		try {
			// The signed text is userpin, recipient, mt ordinal and sequence joined with no
			// separator. For example, "AB", "CD", 5 and 9 give "ABCD59". If calcHmac throws, the
			// error is only logged and the request is still sent without "sec".
			urlecodedreq.add(new BasicNameValuePair("sec", calcHmac(userpin + recipient + String.valueOf(MessageType.ACCEPTFRD.ordinal()) + String.valueOf(sequence))));
		} catch (Exception e) {
			Log.e("CatfishRESTAPI","EXCEPTION:" + e.toString());
		}

		return executePOST(serveruri, urlecodedreq);

	}

	public CatfishResult deletePendingFriend(String server, String userpin,String recipient, long sequence) {

		URI serveruri = newServerURI(server + "/notify");
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		}

		String session = CatfishService.getUserSession();
		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();

		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("r", recipient));
		urlecodedreq.add(new BasicNameValuePair("mt", String.valueOf(MessageType.DELETE_FRIEND_PENDING.ordinal())));
		urlecodedreq.add(new BasicNameValuePair("sq", String.valueOf(sequence)));
		urlecodedreq.add(new BasicNameValuePair("ss", session));
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));

		// HMAC signature of the request
		try {
			urlecodedreq.add(new BasicNameValuePair("sec", calcHmac(userpin + recipient + String.valueOf(MessageType.DELETE_FRIEND_PENDING.ordinal()) + String.valueOf(sequence))));
		} catch (Exception e) {
			Log.e("CatfishRESTAPI","EXCEPTION:" + e.toString());
		}

		return executePOST(serveruri, urlecodedreq);

	}

	public CatfishResult deleteFriend(String server, String userpin,String recipient) {

		URI serveruri = newServerURI(server + "/notify");
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		}

		String session = CatfishService.getUserSession();

		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();

		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("r", recipient));
		urlecodedreq.add(new BasicNameValuePair("mt", String.valueOf(MessageType.DELETEFRD.ordinal())));
		long ntick = uniqueMonotonicSequence();
		urlecodedreq.add(new BasicNameValuePair("sq", String.valueOf(ntick)));
		urlecodedreq.add(new BasicNameValuePair("ss", session));
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));

		// HMAC signature of the request
		try {
			// ntick is computed once and used both for "sq" and for the signature, so the two
			// agree. Drawing a second sequence here would sign a different value than the one
			// sent.
			urlecodedreq.add(new BasicNameValuePair("sec", calcHmac(userpin + recipient + String.valueOf(MessageType.DELETEFRD.ordinal()) + String.valueOf(ntick))));
		} catch (Exception e) {
			Log.e("CatfishRESTAPI","EXCEPTION:" + e.toString());
		}

		return executePOST(serveruri, urlecodedreq);

	}

	/**
	 * A ping carries the caller's sequence and no "sec" field.
	 */
	public CatfishResult pingFriend(String server, String userpin,String recipient, long sequence) {

		URI serveruri = newServerURI(server + "/notify");
		if (serveruri == null) {
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		}

		String session = CatfishService.getUserSession();

		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();

		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("r", recipient));
		urlecodedreq.add(new BasicNameValuePair("mt", String.valueOf(MessageType.PING.ordinal())));
		urlecodedreq.add(new BasicNameValuePair("sq", String.valueOf(sequence)));
		urlecodedreq.add(new BasicNameValuePair("ss", session));
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));

		return executePOST(serveruri, urlecodedreq);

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

                DefaultHttpClient conn = newClientConn();
                HttpGet req = newRequestGET();
                req.setURI(serveruri);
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

        URI serveruri = newServerURI(server + "/register_general?email=" + encodeQueryValue(email) + "&orgid=A3D7&userkey=" + userkey + "&imei=" + imei + "&v="+ String.valueOf(CatfishService.getCatfishVersion()) + "&lid=" + Locale.getDefault());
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

        URI serveruri = newServerURI(server + "/register_exco?email=" + encodeQueryValue(email) + "&userkey=" + userkey + "&imei=" + imei + "&orgid=A3D7&v="+ String.valueOf(CatfishService.getCatfishVersion()) + "&lid=" + Locale.getDefault());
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

        URI serveruri = newServerURI(server + "/register_co?email=" + encodeQueryValue(email) + "&userkey=" + userkey + "&imei=" + imei + "&orgid=A3D7&v="+ String.valueOf(CatfishService.getCatfishVersion()) + "&lid=" + Locale.getDefault());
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
                + encodeQueryValue(email) + "&orgid=A3D7&userkey=" + userkey + "&ss=" + session + "&v="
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
        URI serveruri = newServerURI(server + "/activate?email=" + encodeQueryValue(email) + "&orgid=A3D7&code=" + code + "&ss=" + session + "&v="+ String.valueOf(CatfishService.getCatfishVersion()) + "&lid=" + Locale.getDefault());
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



	public CatfishResult resetPassword(String server, String email) {
		CatfishResult result;

		String session = CatfishService.getUserSession();

		// query values are url-encoded so that special characters survive
		String encodedEmail = email;
		try {
			if (email != null)
				encodedEmail = URLEncoder.encode(email, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		URI serveruri = newServerURI(server + 
									 "/reset_userkey?email=" + encodedEmail +
									 "&orgid=" + "A3D7" + 
									 "&ss=" + session +									 
									 "&v=" + CatfishService.getCatfishVersion() +
									 "&lid=" + Locale.getDefault());
		
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}

		try {
			DefaultHttpClient conn = newClientConn();

			HttpGet req = newRequestGET();
						
			req.setURI(serveruri);
			
			HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				return parsingResponse(response);

		} catch (ClientProtocolException e) {
			
		} catch (AssertionError ae) {
			ae.printStackTrace();
			
		} catch (Exception e) {
			Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		}
		
		shutdownConnectionManager();
			
		result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);			
		return result; 
	}

	public CatfishResult resetPasswordActivation(String server, String email, String userkey, String secretCode) {
		CatfishResult result;

		try {
			userkey = SimpleCrypto.SHA1(userkey);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String session = CatfishService.getUserSession();

		// query values are url-encoded so that special characters survive
		String encodedEmail = email;
		try {
			if (email != null)
				encodedEmail = URLEncoder.encode(email, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		URI serveruri = newServerURI(server + 
									 "/update_userkey?email=" + encodedEmail +
									 "&orgid=" + "A3D7" + 
									 "&newuserkey=" + userkey +
									 "&email_code=" + secretCode + 
									 "&ss=" + session + 
									 "&v=" + CatfishService.getCatfishVersion() +
									 "&lid=" + Locale.getDefault());		
		
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}

		try {
			DefaultHttpClient conn = newClientConn();

			HttpGet req = newRequestGET();
						
			req.setURI(serveruri);
			
			HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				return parsingResponse(response);

		} catch (ClientProtocolException e) {
			
		} catch (AssertionError ae) {
			ae.printStackTrace();
			
		} catch (Exception e) {
			Log.e("CatfishRESTAPI","EXCEPTION:" + e.toString());
		}
		
		shutdownConnectionManager();
			
		result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);			
		return result; 
	}

	public CatfishResult updateNicEmailRegister(String server, String email, String userkey, String nic) {
		CatfishResult result;

		try {
			userkey = SimpleCrypto.SHA1(userkey);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String session = CatfishService.getUserSession();

		// query values are url-encoded so that special characters survive
		String encodedEmail = email;
		String encodedNic = nic;
		try {
			if (email != null)
				encodedEmail = URLEncoder.encode(email, "UTF-8");
			if (nic != null)
				encodedNic = URLEncoder.encode(nic, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		URI serveruri = newServerURI(server + 
									 "/update_nic?email=" + encodedEmail +
									 "&orgid=" + "A3D7" + 
									 "&userkey=" + userkey +
									 "&nic=" + encodedNic + 
									 "&ss=" + session + 
									 "&v=" + CatfishService.getCatfishVersion() +
									 "&lid=" + Locale.getDefault());
		
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}

		try {
			DefaultHttpClient conn = newClientConn();

			HttpGet req = newRequestGET();

			req.setURI(serveruri);			
			
			HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				return parsingResponse(response);

		} catch (ClientProtocolException e) {
			
		} catch (AssertionError ae) {
			ae.printStackTrace();
			
		} catch (Exception e) {
			Log.e("CatfishRESTAPI","EXCEPTION:" + e.toString());
		}
		
		shutdownConnectionManager();
			
		result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);			
		return result; 
	}

	//
	//
	// Resource & Data Management
	//
	//
	
	// set user status
	public CatfishResult setUserStatus(String server, String userpin, String userstatus, long userstatusseq) {
		CatfishResult result;

		URI serveruri = newServerURI(server + 
									 "/setuserstatus");
		
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}

		String session = CatfishService.getUserSession();
		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		
		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("us", userstatus));
		urlecodedreq.add(new BasicNameValuePair("xq", String.valueOf(userstatusseq)));
		urlecodedreq.add(new BasicNameValuePair("ss", session));
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));		
		
		result = executePOST(serveruri, urlecodedreq);			
		
		return result; 
	}	

	// set user profile
	public CatfishResult setUserProfile(String server, String userpin, String userprofile) {
		CatfishResult result;

		URI serveruri = newServerURI(server + 
									 "/setpfitag");		
		
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}

		String session = CatfishService.getUserSession();
		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		
		urlecodedreq.add(new BasicNameValuePair("userpin", userpin));
		urlecodedreq.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis())));
		urlecodedreq.add(new BasicNameValuePair("tagdata", userprofile));
		urlecodedreq.add(new BasicNameValuePair("ss", session));		
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));		
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));		
		
		result = executePOST(serveruri, urlecodedreq);			
		
		return result; 
	}

	// set datastorage name
	public CatfishResult setDsName(String server, String userpin, String objowner, long objsequence, String dtname, int dttype, String dtdesc) {
		CatfishResult result;

		URI serveruri = newServerURI(server + 
									 "/setdsname");		
		
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}

		String session = CatfishService.getUserSession();
		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		
		urlecodedreq.add(new BasicNameValuePair("userpin", userpin));
		urlecodedreq.add(new BasicNameValuePair("friendpin", objowner));
		urlecodedreq.add(new BasicNameValuePair("objsequence", String.valueOf(objsequence)));
		urlecodedreq.add(new BasicNameValuePair("dtname", dtname));
		urlecodedreq.add(new BasicNameValuePair("dttype", String.valueOf(dttype)));
		urlecodedreq.add(new BasicNameValuePair("dtdesc", dtdesc));
		urlecodedreq.add(new BasicNameValuePair("ss", session));		
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));		
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));		
		
		result = executePOST(serveruri, urlecodedreq);			
		
		return result; 
	}
	
	// set user activity
	public CatfishResult setUserActivity(String server, String userpin, String userprofile) {
		CatfishResult result;

		String session = CatfishService.getUserSession();
		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		
		urlecodedreq.add(new BasicNameValuePair("userpin", userpin));
		urlecodedreq.add(new BasicNameValuePair("ts", String.valueOf(System.currentTimeMillis())));		
		urlecodedreq.add(new BasicNameValuePair("ss", session));		
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));		
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));		

		URLEncodedUtils urlencoded = new URLEncodedUtils();
		String requestparam = "?" + URLEncodedUtils.format(urlecodedreq, "ISO-8859-1");
		
		URI serveruri = newServerURI(server + 
				 					 "/useract_set" + requestparam);
		
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}
		
		result = executeUserDataPOST(serveruri, userprofile);			
		return result; 
	}

	public CatfishResult uploadProfilePhotoChunk(String server, String userpin, int imagetype, int photosize, 
												 int bytestart, int chunksize, byte[] chunk) {
		CatfishResult result;
		
		String session = CatfishService.getUserSession();
		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		
		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("it", String.valueOf(imagetype)));
		urlecodedreq.add(new BasicNameValuePair("p", String.valueOf(photosize)));
		urlecodedreq.add(new BasicNameValuePair("b", String.valueOf(bytestart)));
		urlecodedreq.add(new BasicNameValuePair("e", String.valueOf(bytestart + chunksize - 1)));		
		urlecodedreq.add(new BasicNameValuePair("ss", session));		
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));		
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));		

		URLEncodedUtils urlencoded = new URLEncodedUtils();
		String requestparam = "?" + URLEncodedUtils.format(urlecodedreq, "ISO-8859-1");
		
		URI serveruri = newServerURI(server + 
				 					 "/updatephoto" + requestparam);
		
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}
		
		result = executePhotoChunkPOST(serveruri, chunk, chunksize, false);			
		return result; 
	}

	public CatfishResult setProfilePhotoAsComplete(String server, String userpin) {
		CatfishResult result;
		
		URI serveruri = newServerURI(server + 
									 "/photocomplete");		
		
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}

		String session = CatfishService.getUserSession();
		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		
		urlecodedreq.add(new BasicNameValuePair("userpin", userpin));
		urlecodedreq.add(new BasicNameValuePair("ss", session));		
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));		
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));		
		
		result = executeOnewayPOST(serveruri, urlecodedreq);
		
		return result; 
	}

	public CatfishResult deleteProfilePhoto(String server, String userpin) {
		CatfishResult result;
		
		URI serveruri = newServerURI(server + 
									 "/photodelete");		
		
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}

		String session = CatfishService.getUserSession();
		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		urlecodedreq.add(new BasicNameValuePair("userpin", userpin));
		urlecodedreq.add(new BasicNameValuePair("ss", session));		
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));		
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));		
		
		result = executeOnewayPOST(serveruri, urlecodedreq);
		
		return result;
	}

	public CatfishResult downloadProfilePhotoChunk(String server, String userpin, String friendpin, int bytestart, int byteend, FileOutputStream chunkoutstrem) {
		CatfishResult result;

		String session = CatfishService.getUserSession();
		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		
		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("f", friendpin));
		urlecodedreq.add(new BasicNameValuePair("b", String.valueOf(bytestart)));
		urlecodedreq.add(new BasicNameValuePair("e", String.valueOf(byteend)));		
		urlecodedreq.add(new BasicNameValuePair("ss", session));		
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));		
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));		

		URLEncodedUtils urlencoded = new URLEncodedUtils();
		String requestparam = "?" + URLEncodedUtils.format(urlecodedreq, "ISO-8859-1");
		
		URI serveruri = newServerURI(server + 
				 					 "/getuserphoto" + requestparam);
		
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}
		
		result = executeDownloadGET(serveruri, urlecodedreq, chunkoutstrem, false);
		return result;
	}

	public CatfishResult getDataStorageInfo(String server, String userpin, String friendpin, long objsequence) {
		Log.d("CatfishRESTAPI","Trace getDataStorageInfo:" + userpin + " " + friendpin + " " + objsequence);
		
		CatfishResult result;
		
		URI serveruri = newServerURI(server + 
									 "/usrdatainfo");
		
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}

		String session = CatfishService.getUserSession();
		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		
		urlecodedreq.add(new BasicNameValuePair("userpin", userpin));
		urlecodedreq.add(new BasicNameValuePair("friendpin", friendpin));
		urlecodedreq.add(new BasicNameValuePair("objsequence", String.valueOf(objsequence)));
		urlecodedreq.add(new BasicNameValuePair("ss", session));		
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));		
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));		

		result = executeGetDataStorageInfoPOST(serveruri, urlecodedreq);			
		
		return result; 
	}

	public CatfishResult getSlinkInfo(String userpin, String ownerid, long objsequence) {
		CatfishResult result;

		
		URI serveruri = newHttpServerURI(CatfishService.getStreamingServer() +
				 				         "/fzstream");
		
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}

		String session = CatfishService.getUserSession();
		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		
		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("ow", ownerid));
		urlecodedreq.add(new BasicNameValuePair("oq", String.valueOf(objsequence)));
		urlecodedreq.add(new BasicNameValuePair("ss", session));		
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));		
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));		

		URLEncodedUtils urlencoded = new URLEncodedUtils();

		// the request path and query are sent encrypted to the streaming server
		CryptoAPI crypto = new CryptoAPI();
		String encReq = crypto.encryptData("/fzsti?" + URLEncodedUtils.format(urlecodedreq, "ISO-8859-1"));
		
		result = executeGetSLinkDataStorageInfoPOST(crypto, serveruri, encReq);			
		
		return result; 
	}

	public CatfishResult getSlinkInfo(String userpin, String slink) {
		CatfishResult result;
		
		URI serveruri = newHttpServerURI(CatfishService.getStreamingServer() +
				 				         "/fzstream");
		
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}

		String session = CatfishService.getUserSession();
		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		
		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("fl", slink));
		urlecodedreq.add(new BasicNameValuePair("ss", session));
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));		
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));

		URLEncodedUtils urlencoded = new URLEncodedUtils();

		// the request path and query are sent encrypted to the streaming server
		CryptoAPI crypto = new CryptoAPI();
		String encReq = crypto.encryptData("/fzsti?" + URLEncodedUtils.format(urlecodedreq, "ISO-8859-1"));
		
		result = executeGetSLinkDataStorageInfoPOST(crypto, serveruri, encReq);			
		
		return result;
	}
	
	// get datastorage name
	public CatfishResult getSlinkDataName(String server, String userpin, long objsequence, String friendpin) {
		CatfishResult result;

		URI serveruri = newServerURI(server + 
									 "/getdsname");
		
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}

		String session = CatfishService.getUserSession();
		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		
		urlecodedreq.add(new BasicNameValuePair("userpin", userpin));
		urlecodedreq.add(new BasicNameValuePair("friendpin", friendpin));
		urlecodedreq.add(new BasicNameValuePair("objsequence", String.valueOf(objsequence)));
		urlecodedreq.add(new BasicNameValuePair("ss", session));		
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));		
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));		

		result = executeGetSLinkDataStorageNamePOST(serveruri, urlecodedreq);			
		
		return result;
	}

	public CatfishResult uploadDataChunk(String server, String userpin, long objsequence, int datasize, 
										 int bytestart, int chunksize, 
										 byte[] chunk) {
		CatfishResult result;

		String session = CatfishService.getUserSession();
		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		
		urlecodedreq.add(new BasicNameValuePair("u", userpin));
		urlecodedreq.add(new BasicNameValuePair("oq", String.valueOf(objsequence)));
		urlecodedreq.add(new BasicNameValuePair("dz", String.valueOf(datasize)));
		urlecodedreq.add(new BasicNameValuePair("b", String.valueOf(bytestart)));
		urlecodedreq.add(new BasicNameValuePair("e", String.valueOf(bytestart + chunksize - 1)));		
		urlecodedreq.add(new BasicNameValuePair("ss", session));		
		urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));		
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));		

		URLEncodedUtils urlencoded = new URLEncodedUtils();
		String requestparam = "?" + URLEncodedUtils.format(urlecodedreq, "ISO-8859-1");
		
		URI serveruri = newServerURI(server + 
				 					 "/storeusrdata" + requestparam);
		
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			return result;
		}

		// the query carries the session id, so only host and path are logged
		Log.d("CatfishRESTAPI","Upload Chunk to: " + serveruri.getHost() + serveruri.getPath());
		result = executeDataChunkPOST(serveruri, chunk, chunksize, false);			

		return result;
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


	
	/***********************************************
	 ***												
	 ***								PIN Manager
	 ***					
	 ***********************************************/
	
	
	public CatfishResult isDeviceRegistered (String server, String deviceid) {
		CatfishResult result;
		URI serveruri = newServerURI(server + "/pinman_devidisreg?" + "deviceid=" + deviceid
				+ "&v=" + String.valueOf(CatfishService.getCatfishVersion()) 
				+ "&lid=" + Locale.getDefault());
		if (serveruri == null)
			return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		try {
			DefaultHttpClient conn = newClientConn();
			HttpGet req = newRequestGET();
			req.setURI(serveruri); 
		    HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == 200) 
				return parsingPinManagerResponse(response);
		} catch (ClientProtocolException e) {
			
		} catch(AssertionError ae) {
			ae.printStackTrace();
		} catch (Exception e) {
			Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		}
		shutdownConnectionManager();
		return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}

	
	public CatfishResult isUserpinExists (String server, String userpin) {
		CatfishResult result;
		URI serveruri = newServerURI(server + "/pinman_pinexists?" + "userpin=" + userpin
				+ "&v=" + String.valueOf(CatfishService.getCatfishVersion()) 
				+ "&lid=" + Locale.getDefault());
		if (serveruri == null)
			return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		try {
			DefaultHttpClient conn = newClientConn();
			HttpGet req = newRequestGET();
			req.setURI(serveruri); 
		    HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == 200) 
				return parsingPinManagerResponse(response);
		} catch (ClientProtocolException e) {
			
		} catch(AssertionError ae) {
			ae.printStackTrace();
		} catch (Exception e) {
			Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		}
		shutdownConnectionManager();
		return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}

	
	public CatfishResult registerDevidNPin (String server, String userpin, String deviceid, String key) {
		CatfishResult result;
		URI serveruri = newServerURI(server + "/pinman_regs?" + "userpin=" + userpin + "&deviceid=" + deviceid
				+ "&userkey=" + key
				+ "&v=" + String.valueOf(CatfishService.getCatfishVersion()) 
				+ "&lid=" + Locale.getDefault());
		if (serveruri == null)
			return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		try {
			DefaultHttpClient conn = newClientConn();
			HttpGet req = newRequestGET();
			req.setURI(serveruri); 
		    HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == 200) 
				return parsingPinManagerResponse(response);
		} catch (ClientProtocolException e) {
			
		} catch(AssertionError ae) {
			ae.printStackTrace();
		} catch (Exception e) {
			Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		}
		shutdownConnectionManager();
		return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}

	
	public CatfishResult generatePIN (String server) {
		CatfishResult result;
		URI serveruri = newServerURI(server + "/pingen_getpin?" 
				+ "v=" + String.valueOf(CatfishService.getCatfishVersion()) 
				+ "&lid=" + Locale.getDefault());
		if (serveruri == null)
			return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		try {
			DefaultHttpClient conn = newClientConn();
			HttpGet req = newRequestGET();
			req.setURI(serveruri); 
		    HttpResponse response = conn.execute(req);		    
			if (response.getStatusLine().getStatusCode() == 200) 
				return parsingPinManagerResponse(response);
		} catch (ClientProtocolException e) {
			
		} catch(AssertionError ae) {
			ae.printStackTrace();
		} catch (Exception e) {
			Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		}
		shutdownConnectionManager();
		return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}
		
	
	public CatfishResult getPinFromDevId(String server, String deviceid, String key) {
		CatfishResult result;
		URI serveruri = newServerURI(server + "/pinman_pinfromdev?" 
				+ "deviceid=" + deviceid 
				+ "&userkey=" + key 
				+ "&v=" + String.valueOf(CatfishService.getCatfishVersion()) 
				+ "&lid=" + Locale.getDefault());
		if (serveruri == null)
			return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		try {
			DefaultHttpClient conn = newClientConn();
			HttpGet req = newRequestGET();
			req.setURI(serveruri); 
		    HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == 200)
				return parsingPinManagerResponse(response);
		} catch (ClientProtocolException e) {
			
		} catch(AssertionError ae) {
			ae.printStackTrace();
		} catch (Exception e) {
			Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		}
		shutdownConnectionManager();
		return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}
	
	
	public CatfishResult getPinToRestore(String server, String deviceid) {
		CatfishResult result;
		URI serveruri = newServerURI(server + "/pinman_pinfromdev?" 
				+ "deviceid=" + deviceid 
				+ "&v=" + String.valueOf(CatfishService.getCatfishVersion()) 
				+ "&lid=" + Locale.getDefault());
		if (serveruri == null)
			return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		try {
			DefaultHttpClient conn = newClientConn();
			HttpGet req = newRequestGET();
			req.setURI(serveruri); 
		    HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == 200)
				return parsingGetPinToRestoreResponse(response);
		} catch (ClientProtocolException e) {
			
		} catch(AssertionError ae) {
			ae.printStackTrace();
		} catch (Exception e) {
			Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		}
		shutdownConnectionManager();
		
		return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}
	
	
	public CatfishResult changeUserKey(String server, String longpin, String olduserkey, String newuserkey) {
		CatfishResult result;
		URI serveruri = newServerURI(server + "/pinman_changekey?" 
				+ "longpin=" + longpin
				+ "&olduserkey=" + olduserkey
				+ "&newuserkey=" + newuserkey
				+ "&v=" + String.valueOf(CatfishService.getCatfishVersion()) 
				+ "&lid=" + Locale.getDefault());
		if (serveruri == null)
			return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		try {
			DefaultHttpClient conn = newClientConn();
			HttpGet req = newRequestGET();
			req.setURI(serveruri); 
		    HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == 200) 
				return parsingPinManagerResponse(response);
		} catch (ClientProtocolException e) {
			
		} catch(AssertionError ae) {
			ae.printStackTrace();
		} catch (Exception e) {
			Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		}
		shutdownConnectionManager();
		return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}
	
	
	public CatfishResult checkDeviceMessage(String server, String deviceid) {
		CatfishResult result;
		URI serveruri = newServerURI(server + "/pinman_checkdevmessage?" 
				+ "deviceid=" + deviceid
				+ "&v=" + String.valueOf(CatfishService.getCatfishVersion()) 
				+ "&lid=" + Locale.getDefault());
		if (serveruri == null)
			return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		try {
			DefaultHttpClient conn = newClientConn();
			HttpGet req = newRequestGET();
			req.setURI(serveruri); 
		    HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == 200) 
				return parsingPinManagerResponse(response);
		} catch (ClientProtocolException e) {
			
		} catch(AssertionError ae) {
			ae.printStackTrace();
		} catch (Exception e) {
			Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		}
		shutdownConnectionManager();
		return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}
	
	
	public CatfishResult getDeviceMessage(String server, String deviceid) {
		CatfishResult result;
		URI serveruri = newServerURI(server + "/pinman_getdevmessage?" 
				+ "deviceid=" + deviceid
				+ "&v=" + String.valueOf(CatfishService.getCatfishVersion()) 
				+ "&lid=" + Locale.getDefault());
		if (serveruri == null)
			return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		try {
			DefaultHttpClient conn = newClientConn();
			HttpGet req = newRequestGET();
			req.setURI(serveruri); 
		    HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == 200) 
				return parsingPinManagerResponse(response);
		} catch (ClientProtocolException e) {
			
		} catch(AssertionError ae) {
			ae.printStackTrace();
		} catch (Exception e) {
			Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		}
		shutdownConnectionManager();
		return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}
	
	
	/***********************************************
	 ***												
	 ***								Sticker
	 ***					
	 ***********************************************/
	
	public CatfishResult getStickerInfo(String server, String userpin, String stickerId) {
		CatfishResult result;
		URI serveruri = newServerURI(server + "/getstickerinfo?" 
				+ "id=" + stickerId
				+ "&v=" + String.valueOf(CatfishService.getCatfishVersion()) 
				+ "&lid=" + Locale.getDefault());
		if (serveruri == null)
			return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		try {
			DefaultHttpClient conn = newClientConn();
			HttpGet req = newRequestGET();
			req.setURI(serveruri); 
		    HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == 200) 
				return parsingStickerResponse(response);
		} catch (ClientProtocolException e) {
			
		} catch(AssertionError ae) {
			ae.printStackTrace();
		} catch (Exception e) {
			Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		}
		shutdownConnectionManager();
		return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}
	
	public CatfishResult getStickerPackageInfo(String server, String userpin, String stickerPackageId) {
		CatfishResult result;
		URI serveruri = newServerURI(server + "/getstickerpackageinfo?" 
				+ "pk=" + stickerPackageId
				+ "&v=" + String.valueOf(CatfishService.getCatfishVersion()) 
				+ "&lid=" + Locale.getDefault());
		if (serveruri == null)
			return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		try {
			DefaultHttpClient conn = newClientConn();
			HttpGet req = newRequestGET();
			req.setURI(serveruri); 
		    HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == 200) 
				return parsingStickerResponse(response);
		} catch (ClientProtocolException e) {
			
		} catch(AssertionError ae) {
			ae.printStackTrace();
		} catch (Exception e) {
			Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		}
		shutdownConnectionManager();
		return result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}
	
	public CatfishResult downloadStickerChunk(String server, String stickerId, long bytestart, long byteend) {		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		urlecodedreq.add(new BasicNameValuePair("id", stickerId));
		urlecodedreq.add(new BasicNameValuePair("bs", String.valueOf(bytestart)));
		urlecodedreq.add(new BasicNameValuePair("be", String.valueOf(byteend)));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
		
		URLEncodedUtils uu = new URLEncodedUtils();
		String requestparam = "?" + uu.format(urlecodedreq, "ISO-8859-1");
		URI serveruri = newServerURI(server + "/getsticker" + requestparam);
		if (serveruri == null)
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		else 
			return executeDownloadGET(serveruri, urlecodedreq, stickerId);

	}
	
	
	public CatfishResult downloadStickerPackageChunk(String server, String stickerPackageId, long bytestart, long byteend, FileOutputStream chunkoutstrem) {		
		ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
		urlecodedreq.add(new BasicNameValuePair("pk", stickerPackageId));
		urlecodedreq.add(new BasicNameValuePair("bs", String.valueOf(bytestart)));
		urlecodedreq.add(new BasicNameValuePair("be", String.valueOf(byteend)));
		urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
		urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
		
		URLEncodedUtils uu = new URLEncodedUtils();
		String requestparam = "?" + uu.format(urlecodedreq, "ISO-8859-1");
		URI serveruri = newServerURI(server + "/getstickerpackage" + requestparam);
		if (serveruri == null)
			return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		else 
			return executeDownloadGET(serveruri, urlecodedreq, chunkoutstrem, false);

	}
	
	
	/***********************************************
	 ***												
	 ***								Send P2P
	 ***					
	 ***********************************************/
	
	private CatfishResult executeP2PPOST(URI serveruri, ArrayList<BasicNameValuePair> urlecodedreq) {
		UrlEncodedFormEntity entity;
		try {
			entity = new UrlEncodedFormEntity(urlecodedreq);
			DefaultHttpClient conn = newClientConn();
			HttpPost req = newRequestPOST();
			req.setURI(serveruri);
			req.setEntity(entity);
			HttpResponse response = conn.execute(req);
			urlecodedreq.clear();
			if (response.getStatusLine().getStatusCode() == 500 || response.getStatusLine().getStatusCode() == 404)
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			else if (response.getStatusLine().getStatusCode() == 200)
				return parsingP2PResponse(response);
		} catch (ClientProtocolException e) {
			
		} catch (AssertionError ae) {
			ae.printStackTrace();
		} catch (Exception e) {
			Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		}
		shutdownConnectionManager();
		return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}

	
	private CatfishResult executeP2PPOST(URI serveruri, byte[] chunk, boolean secure) {
		try {
			DefaultHttpClient conn;
			if (secure) {
				conn = newClientConn();
			} else {
				serveruri = changeToNonSecureServerUri(serveruri);
				conn = newNonSecureClientConn();
			}
			HttpPost req = newRequestPOST();
			req.setURI(serveruri);
			req.setEntity(new ByteArrayEntity(chunk));
			HttpResponse response = conn.execute(req);
			if (response.getStatusLine().getStatusCode() == 500 || response.getStatusLine().getStatusCode() == 404)
				return new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
			else if (response.getStatusLine().getStatusCode() == 200)
				return parsingP2PResponse(response);
		} catch (ClientProtocolException e) {
			
		} catch (AssertionError ae) {
			ae.printStackTrace();
		} catch (Exception e) {
			Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
		}
		shutdownConnectionManager();
		return new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
	}
		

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
	        		if (jsonerror.getInt("code") == PROTO_ERROR_DEVICEID_ALREADYREGISTERED)
	        		{
	        			shutdownConnectionManager();
	                	return new CatfishResult(ResultStatus.CATFISHRESTAPI_DEVICEID_ALREADYREGISTERED);
	        		}
	        		//FIELD PIN ALLREADY EXISTS ERROR CODE (DUPLICATE KEY)
	        		else if (jsonerror.getInt("code") == PROTO_ERROR_PIN_ALLREADYEXISTS)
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
					if (error_code == PROTO_ERROR_NOTFOUND) {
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
					if (error_code == PROTO_ERROR_NOTFOUND) {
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
					if (error_code == PROTO_ERROR_NOTFOUND) {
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
					result.timestamp = profile.getLong("timestamp");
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
					if (error_code == PROTO_ERROR_NOTFOUND) {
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
					if (error_code == PROTO_ERROR_NOTFOUND) {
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
					if (error_code == PROTO_ERROR_NOTFOUND) {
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
					if (error_code == PROTO_ERROR_NOTFOUND) {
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

  /**
   * Every result built here with a type uses MESSAGES, including app, ad and SVG lists.
   */
  public enum ResultType {
    UNDEFINED, STATUS, MESSAGES
  }

  // Public Enum Result Status 
  public  enum ResultStatus {
    CATFISHRESTAPI_SUCCESS, // Get result from server without error
    CATFISHRESTAPI_UNDEFINED, // Undefined  
    CATFISHRESTAPI_FAILURE, // Nullpointer /  parsing / connecting to server error
    CATFISHRESTAPI_SOMEERROR, // Server return error but, without exception 
    CATFISHRESTAPI_EMPTY, // Server returned no content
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
   * Parses the get-messages response; when usezstream is set,
   * the body is inflated as raw zlib data first.
   */
  private CatfishResult parsingGetMessagesResponse(HttpResponse response, boolean usezstream) {
    CatfishResult empty_result;
    try {
      HttpEntity response_entity = response.getEntity();

      // With a null entity this check is skipped and the later getContent call throws, which ends
      // as FAILURE.
      if( response_entity != null){
        // HttpEntity reports a negative length when the length is unknown, and that counts as
        // empty too, so such a body is never read.
        if(  response_entity.getContentLength() <= 0 ){
          Log.d("CatfishRESTAPI", " --- parsingGetMessagesResponse NULL CONTENT --- ");
          response_entity.consumeContent();

          empty_result = new CatfishResult(ResultStatus.CATFISHRESTAPI_EMPTY);
          return empty_result;
        }
      }

      String resp;
      
      if(usezstream)
      {
        Log.d("CatfishRESTAPI", " --- parsingGetMessagesResponse with zlib --- ");
        
        // Inflater(true) expects a raw deflate stream with no zlib header or checksum trailer, so
        // a body that starts with a zlib header will not inflate here.
        InflaterInputStream zin = new InflaterInputStream( response_entity.getContent(),new Inflater(true) );
        try{
          resp = convertResponsebodyToString( zin );
        }catch(Exception ex){
          Log.e( "CatfishRESTAPI", "Error decoding catfish stream");
          empty_result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
          return empty_result;
        }finally{
          // Closing the inflating stream also closes the entity's content stream beneath it.
          zin.close();
        }
      }else{
        Log.d("CatfishRESTAPI", " --- parsingGetMessagesResponse --- ");
        resp = convertResponsebodyToString( response_entity.getContent() );
      }

      if( response_entity != null ){
        response_entity.consumeContent();
      }

      // A null body string is reported as EMPTY, not as an error.
      if( resp != null ){
        JSONObject jsonresp = new JSONObject(resp);
        Log.d("CatfishRESTAPI","Messages:"+jsonresp.toString());


        // "messages" is checked before "empty", so a body with both is read as messages. An empty
        // "messages" array still gives SUCCESS with no messages.
        if(jsonresp.has("messages") ){
          JSONArray messages = jsonresp.getJSONArray("messages");
          empty_result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SUCCESS,ResultType.MESSAGES);
          if(jsonresp.has("rdcounter")) {
            // This top-level rdcounter goes on the result; each message keeps its own, defaulting
            // to 0.
            empty_result.rdcounter = jsonresp.getLong("rdcounter");
          }
          final int numarray = messages.length();
          for(int i = 0; i < numarray ;i++){
            JSONObject obj = messages.getJSONObject(i);
            // A fresh value is taken for each message in array order, before any of its fields are
            // read.
            final long timestamp = uniqueMonotonicSequence();
            int message_type = obj.getInt("messagetype");
            int message_subtype = 0;
            long objsequence = 0;
            long rdcounter = 0;
            long dataseq = 0;
            String objectowner = null;
            String sendername = null;
            
            if( obj.has("stype") ){
              message_subtype = obj.getInt("stype");
            }
            
            // The "messagetype" number is used directly as the ordinal of MessageType, so
            // reordering or inserting enum constants changes how stored numbers are read. A value
            // outside the enum's range throws, and the catch below then turns the whole response
            // into FAILURE, dropping messages already parsed.
            switch(MessageType.values()[message_type]){
              case BCASTCONFERENCE_LONGMESSAGE:
              case BCASTCONFERENCE_VIDEO:
              						objsequence = 0;rdcounter = 0;objectowner = null;sendername = null;dataseq = 0;
                            if( obj.has("objsequence") ){
                              objsequence = obj.getLong("objsequence");
                            }
                            if( obj.has("objectowner") ){
                              objectowner = obj.getString("objectowner");
                            }
                            if( obj.has("sendername") ){
                              sendername = obj.getString("sendername");
                            }
                            if( obj.has("rdcounter") ){
                              rdcounter = obj.getLong("rdcounter");
                            }
                            // For conference long messages and video, dataseq comes from
                            // "sequence" rather than "dataseq", so both carry the same value.
                            // "sequence", "sender" and "message" must exist, or the whole response
                            // fails.
                            dataseq = obj.getLong("sequence");
          
                            empty_result.addMessage( CatfishMessageObject.obtain(obj.getString("sender"),sendername,obj.getString("message"),
                              message_type,message_subtype,obj.getLong("sequence"),objsequence,objectowner,timestamp,rdcounter,dataseq) );
                            break;
              case P2PCHANNELOPEN:
              case P2PDATAREADY:
              case P2PDATADELIVERED:
              case P2PENDOFDATA:
                            // P2P messages need "channelid", "chunksize", "bytestart", "byteend"
                            // and "sequence"; any one missing throws and the whole response
                            // becomes FAILURE.
                            empty_result.addMessage( CatfishMessageObject.obtain(obj.getString("sender"),message_type,message_subtype,
                              obj.getLong("channelid"),obj.getInt("chunksize"),obj.getInt("bytestart"),obj.getInt("byteend"),
                              obj.getLong("sequence"),timestamp) );
                            break;
              default:
                            objsequence = 0;rdcounter = 0;objectowner = null;sendername = null;dataseq = 0;
                            if( obj.has("objsequence") ){
                              objsequence = obj.getLong("objsequence");
                            }
                            if( obj.has("objectowner") ){
                              objectowner = obj.getString("objectowner");
                            }
                            if( obj.has("sendername") ){
                              sendername = obj.getString("sendername");
                            }
                            if( obj.has("rdcounter") ){
                              rdcounter = obj.getLong("rdcounter");
                            }
                            // "dataseq" is read only on this path; without it the overload lacking
                            // dataseq is used.
                            if( obj.has("dataseq") ){
                              dataseq = obj.getLong("dataseq");
                              empty_result.addMessage( CatfishMessageObject.obtain(obj.getString("sender"),sendername,obj.getString("message"),
                                message_type,message_subtype,obj.getLong("sequence"),objsequence,objectowner,timestamp,rdcounter,dataseq) );
                            }else{
                              empty_result.addMessage( CatfishMessageObject.obtain(obj.getString("sender"),sendername,obj.getString("message"),
                                message_type,message_subtype,obj.getLong("sequence"),objsequence,objectowner,timestamp,rdcounter) );
                            }
                            break;
            }             
          }
          return empty_result;
        }else if(jsonresp.has("empty"))
        {
          empty_result = new CatfishResult(ResultStatus.CATFISHRESTAPI_EMPTY);
          if(jsonresp.has("rdcounter")) {
            empty_result.rdcounter = jsonresp.getLong("rdcounter");
          }
  
          return empty_result;
        }
      }else{
        empty_result = new CatfishResult(ResultStatus.CATFISHRESTAPI_EMPTY);
        return empty_result;
      }
    }catch(Exception ex){
      Log.e( "CatfishRESTAPI", "EXCEPTION:"+ex.toString() );
      shutdownConnectionManager();
      empty_result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
      return empty_result;
    }
    // Reached when the JSON has neither "messages" nor "empty".
    shutdownConnectionManager();
    empty_result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SOMEERROR);
    return empty_result;
  }
  
  /** 
   *  Parsing FAPP API Requests
   */
  private CatfishResult parsingFifAppsResponse(HttpResponse response, int apps_type){
    
    CatfishResult result;
    try{
      HttpEntity response_entity = response.getEntity();
      // A null entity throws here and ends as FAILURE; the null check below only guards
      // consumeContent.
      String resp = convertResponsebodyToString( response_entity.getContent() );
      // Malformed JSON throws before the entity is consumed; the catch still shuts down the
      // connection manager.
      JSONObject jsonresp = new JSONObject(resp);
      
      if( response_entity != null ){
        response_entity.consumeContent();
      }
      
      // "apps" is checked before "return", so a body with both is read as an app list.
      if(jsonresp.has("apps")){
        result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SUCCESS,ResultType.MESSAGES);
        JSONArray members = jsonresp.getJSONArray("apps");
        final  int numarray = members.length();
        ArrayList<CatfishService.AppsHelper> appsList 	= new ArrayList<CatfishService.AppsHelper>();
        for(int i = 0; i < numarray ;i++){
          JSONObject  obj = members.getJSONObject(i);
          CatfishService.AppsHelper data = new CatfishService.AppsHelper();
          
          if(  obj.has( "id" ) ){
            data.apps_id = obj.getInt( "id" );
          }
          if( obj.has( "name" ) ){
            data.name = obj.getString( "name" );
          }
          if( obj.has( "icon" ) ){
            data.icon_url = obj.getString( "icon" ); 
          }
          if( obj.has( "ps-url" ) ){
            data.ps_url  = obj.getString( "ps-url" );
          }
          if( obj.has( "pkg-name" ) ){
            data.packagename  = obj.getString( "pkg-name" );
          }
          if( obj.has( "priv" ) ){
            data.priv = obj.getInt("priv");
          }
          data.apps_type = apps_type; // simpan tipe Apps yg sedang di proses
          
          appsList.add(data);
        }
        
        result.appsLists = appsList; 
        
        return result;
      }else if(jsonresp.has("return")){
        result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SUCCESS,ResultType.MESSAGES);
        // Only an exact, case-sensitive "success" sets status to 1; any other value sets 0, and
        // the result status stays SUCCESS either way.
        if( jsonresp.getString("return").compareTo("success") == 0 ){
          result.status = 1;
        }else{
          result.status = 0;
        }
        return result;
      }
      
    }catch(Exception ex){
      Log.e( "CatfishRESTAPI", "EXCEPTION:"+ex.toString() );
      shutdownConnectionManager();
      result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
      return result;
    }
    // Unlike the exception path, an unrecognised body does not shut down the connection manager.
    result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SOMEERROR );
    return result;
  }
  
  
  /**
   *  Parsing Get FAPP Ads info Response
   */
  private CatfishResult parsingFifAdsResponse(HttpResponse response){
    
    CatfishResult result;
    try{
      HttpEntity response_entity = response.getEntity();
      String resp = convertResponsebodyToString( response_entity.getContent() );
      JSONObject jsonresp = new JSONObject(resp);
      
      if( response_entity != null ){
        response_entity.consumeContent();
      }
      
      // "ads" is checked before "ver".
      if(jsonresp.has("ads")){
        result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SUCCESS,ResultType.MESSAGES);
        JSONArray members = jsonresp.getJSONArray("ads");
        final  int numarray = members.length();
        ArrayList<CatfishService.AdsHelper> adsList = new ArrayList<CatfishService.AdsHelper>();
        for(int i = 0; i < numarray ;i++){
          JSONObject  obj = members.getJSONObject(i);
          CatfishService.AdsHelper data = new CatfishService.AdsHelper();
          
          if(  obj.has( "id" ) ){
            data.ads_id = obj.getInt( "id" );
          }
          if( obj.has( "pos" ) ){
            data.ads_pos = obj.getInt( "pos" );
          }
          if( obj.has( "uri" ) ){
            data.ads_uri = obj.getString( "uri" ); 
          }
          if( obj.has( "img-url" ) ){
            data.ads_img_url  = obj.getString( "img-url" );
          }
          if( obj.has( "img-size" ) ){
            data.ads_img_size  = obj.getLong( "img-size" );
          }
          if( obj.has( "exp-count" ) ){
            data.ads_expcount = obj.getInt("exp-count");
          }
          adsList.add(data);
        }
        
        result.adsLists = adsList; 
        
        return result;
      }else if(jsonresp.has("ver")){
        result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SUCCESS,ResultType.MESSAGES);
        return result;
      }
      
    }catch(Exception ex){
      Log.e( "CatfishRESTAPI", "EXCEPTION:"+ex.toString() );
      shutdownConnectionManager();
      result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
      return result;
    }
    result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SOMEERROR );
    return result;
  }
  
  
  /**
   *  Parsing get SVG List response
   */ 
  private CatfishResult parsingSvgListResponse(HttpResponse response)
  {
    CatfishResult result;
    try{
      HttpEntity response_entity = response.getEntity();
      String resp = convertResponsebodyToString( response_entity.getContent() );
      JSONObject jsonresp = new JSONObject(resp);
      
      if( response_entity != null ){
        response_entity.consumeContent();
      }
      
      if(jsonresp.has("success")){
        JSONObject memberinfo = jsonresp.getJSONObject("success");
        result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SUCCESS,ResultType.MESSAGES);
        // "list" is required inside "success"; without it the response is FAILURE.
        JSONArray members = memberinfo.getJSONArray("list");
        final  int numarray = members.length();
        ArrayList<String> name = new ArrayList<String>(); 
        ArrayList<String> preview = new ArrayList<String>(); 
        ArrayList<String> listItem = new ArrayList<String>(); 
        ArrayList<String> PackageNames = new ArrayList<String>();
        ArrayList<String> versionCode = new ArrayList<String>();
        for(int i = 0; i < numarray ;i++){
          JSONObject  obj = members.getJSONObject(i);
          
          String svgName = null;
          String svgPreview = null;
          String svgPackage = null;
          String packageName = null;
          String version = null;
          if(  obj.has( "name" ) ){
            svgName = obj.getString( "name" );
          }
          if( obj.has( "preview" ) ){
            svgPreview = obj.getString( "preview" ); 
          }
          if( obj.has( "package" ) ){
            svgPackage = obj.getString( "package" );
          }
          if( obj.has( "packagename" ) ){
            packageName = obj.getString( "packagename" );
          }
          if( obj.has( "ver" ) ){
            version = obj.getString( "ver" );
          }
          
          // The five lists are filled in step, with null for a missing field, so index i refers to
          // the same entry in each.
          name.add(svgName);
          preview.add(svgPreview);
          listItem.add(svgPackage);
          PackageNames.add(packageName);
          versionCode.add(version);
        }
        
        result.name = name; 
        result.preview = preview;
        result.packageList = listItem;
        result.PackageNames = PackageNames;
        result.versionCode = versionCode;
        
        return result;
      }
      
    }catch(Exception ex){
      Log.e( "CatfishRESTAPI", "EXCEPTION:"+ex.toString() );
      shutdownConnectionManager();
      result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
      return result;
    }
    result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SOMEERROR );
    return result;
    }
  
 
  /**
   *  Parsing get SVG Item response
   */
  private CatfishResult parsingSvgItemResponse(HttpResponse response){
    
    CatfishResult result;
    try{
      HttpEntity response_entity = response.getEntity();
      String resp = convertResponsebodyToString( response_entity.getContent() );
      JSONObject jsonresp = new JSONObject(resp);
      
      if( response_entity != null ){
        response_entity.consumeContent();
      }
      
      if(jsonresp.has("success")){
        JSONObject memberinfo = jsonresp.getJSONObject("success");
        result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SUCCESS,ResultType.MESSAGES);
        // "items" is required inside "success". Entries reuse the list parser's fields: "filename"
        // goes to name, "file" to preview and "code" to packageList.
        JSONArray members = memberinfo.getJSONArray("items");
        final  int numarray = members.length();
        ArrayList<String> name = new ArrayList<String>(); 
        ArrayList<String> preview = new ArrayList<String>(); 
        ArrayList<String> listItem = new ArrayList<String>(); 
        for(int i = 0; i < numarray ;i++){
          JSONObject  obj = members.getJSONObject(i);
          
          String svgName = null;
          String svgPreview = null;
          String svgPackage = null;
          
          if(  obj.has( "filename" ) ){
            svgName = obj.getString( "filename" );
          }
          if( obj.has( "file" ) ){
            svgPreview = obj.getString( "file" ); 
          }
          if( obj.has( "code" ) ){
            svgPackage = obj.getString( "code" );
          }
          
          // Filled in step with nulls for missing fields, so the three lists stay aligned by
          // index.
          name.add(svgName);
          preview.add(svgPreview);
          listItem.add(svgPackage);
          
          
        }
        
        result.name = name; 
        result.preview = preview;
        result.packageList = listItem;
        
        return result;
      }
      
    }catch(Exception ex){
      Log.e( "CatfishRESTAPI", "EXCEPTION:"+ex.toString() );
      shutdownConnectionManager();
      result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
      return result;
    }
    result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SOMEERROR );
    return result;
  }
  
  /** 
   *  Parsing SVG Item Preview
   */
  private CatfishResult parsingSvgPreviewResponse(HttpResponse response){
    CatfishResult result;
    try{
      HttpEntity response_entity = response.getEntity();
      String resp = convertResponsebodyToString( response_entity.getContent() );
      JSONObject jsonresp = new JSONObject(resp);
      
      if( response_entity != null ){
        response_entity.consumeContent();
      }
      
      if(jsonresp.has("success")){
        JSONObject memberinfo = jsonresp.getJSONObject("success");
        // Success return with nothing, but with size
        result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SUCCESS,ResultType.MESSAGES);
        // datasize keeps its default when "size" is missing.
        if(memberinfo.has("size")){
          result.datasize = memberinfo.getInt("size");
        }
        
        return result;
      }
      
    }catch(Exception ex){
      Log.e( "CatfishRESTAPI", "EXCEPTION:"+ex.toString() );
      shutdownConnectionManager();
      result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
      return result;
    }
    result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SOMEERROR );
    return result;
  }
  

  
  /**
   *  Parsing friendlist
   */
  private CatfishResult parsingGetFriendListResponse(HttpResponse response){
    CatfishResult result;
    try{
      HttpEntity response_entity = response.getEntity();
      String resp = convertResponsebodyToString( response_entity.getContent() );
      JSONObject jsonresp = new JSONObject(resp);
      
      if( response_entity != null ){
        response_entity.consumeContent();
      }
      
      if(jsonresp.has("friendlist")){
        JSONObject friendlist = jsonresp.getJSONObject("friendlist");
        result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SUCCESS,ResultType.MESSAGES);
        
        if( friendlist.has( "list" ) ){
          String friendlistString = friendlist.getString("list");
          // String.split drops trailing empty strings and does not trim, so "a,b," gives two pins
          // and "a, b" keeps the space; an empty "list" still yields one empty pin.
          String[] friendpin = friendlistString.split(",");
          
          for( String pin: friendpin ){
            result.addMessage( CatfishMessageObject.obtain(pin) );
          }
        }
        
        return result;
      }
    }catch(Exception ex){
      Log.e( "CatfishRESTAPI", "EXCEPTION:"+ex.toString() );
      shutdownConnectionManager();
      result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
      return result;
    }
    result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SOMEERROR );
    return result;
    
    }
 
  
  /**
   *  Parsing Get Privilege
   */
  private CatfishResult parsingGetGroupPrivilegeResponse(HttpResponse response){
    CatfishResult result;
    boolean success = false;
    try{
      HttpEntity response_entity = response.getEntity();
      String resp = convertResponsebodyToString( response_entity.getContent() );
      if( response_entity != null ){
        response_entity.consumeContent();
      }

      Log.e( "CatfishRESTAPI", "Messages Group Privilege:"+resp );
      JSONObject jsonresp = new JSONObject(resp);

      if( jsonresp.has("success") ){
        JSONObject dataresp = jsonresp.getJSONObject("success");
        // Success needs "code" present and equal to 0; a missing code takes the SOMEERROR branch.
        if( dataresp.has("code") ){
          if( dataresp.getInt("code") == 0 ){
            success = true;
          }else{
            success = false;
          }
        }
        if( success ){
          result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SUCCESS );
          if(dataresp.has("privilegetype")){
            result.grouptype = dataresp.getInt("privilegetype");
          }
          if(dataresp.has("privilegekey")){
            result.groupid = dataresp.getString("privilegekey");
          }
          if(dataresp.has("userid")){
            result.userpin = dataresp.getString("userid");
          }
          if(dataresp.has("membercount")){
            result.number_of_member = dataresp.getInt("membercount");
          }
          if(dataresp.has("members")){
            result.data_json = dataresp.getString("members");
          }
          if(dataresp.has("privilege")){
            result.dataType = dataresp.getInt("privilege");
          }
        }else{
          // The failure result still carries the key and user id when the server sends them.
          result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SOMEERROR);
          if(dataresp.has("privilegekey")){
            result.groupid = dataresp.getString("privilegekey");
          }
          if(dataresp.has("userid")){
            result.userpin = dataresp.getString("userid");
          }
          
        }
        return result;
      }
    }catch(Exception ex){
      Log.e( "CatfishRESTAPI", "ERROR SAAT PASRING KAH?"+ex.toString() );
      shutdownConnectionManager();
      result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
      return result; 
    }
    result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SOMEERROR );
    return result;
  }
  
  /**
   *  Parsing Nic Response
   */
  private CatfishResult parsingNicUserNameResponse(HttpResponse response){
    CatfishResult result;
    boolean success = false;
    int code = 0;
    try{
      HttpEntity response_entity = response.getEntity();
      String resp = convertResponsebodyToString( response_entity.getContent() );
      if( response_entity != null ){
        response_entity.consumeContent();
      }
      
      Log.e( "CatfishRESTAPI", "Messages Nic User name:"+resp );
      JSONObject jsonresp = new JSONObject(resp);
      if( jsonresp.has("success" ) ){
        JSONObject dataresp = jsonresp.getJSONObject("success");
        if( dataresp.has("code") ){
          code = dataresp.getInt("code");
          // Codes 0 and 1 both count as success; a missing code counts as failure.
          if( code == 0 || code == 1){
            success = true; 
          }else{
            success = false;
          }
        }
        Log.d( "CatfishRESTAPI", "Code is:"+code );
        if( success ){
          result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SUCCESS );
          if(dataresp.has("session")){
            result.session = dataresp.getString("session");
          }
          if(dataresp.has("username")){
            result.username = dataresp.getString("username");
          }
          if(dataresp.has("nic")){
            result.userpin = dataresp.getString("nic");
          }
          // When both "nic" and "friendnic" are present, "friendnic" wins because it is written
          // last.
          if(dataresp.has("friendnic")){
            result.userpin = dataresp.getString("friendnic");
          }
          if(dataresp.has("type")){
            result.dataType = dataresp.getInt("type");
          }
          if(dataresp.has("code")){
            result.dataType = dataresp.getInt("code");
            Log.d( "CatfishRESTAPI", "success: ambil code:"+result.dataType );
          }
        }else{
          result = new CatfishResult( ResultStatus.CATFISHRESTAPI_SOMEERROR);
          if(dataresp.has("code")){
            result.dataType = dataresp.getInt("code");
            Log.d( "CatfishRESTAPI", "error ambil code:"+result.dataType );
          }
        }
        return result;
      }
    }catch(Exception ex){
      Log.e( "CatfishRESTAPI", "ERROR SAAT PASRING KAH?"+ex.toString());
      shutdownConnectionManager();
      result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
      return result;
    }
    result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
    return result;
  }
  
		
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
					if (code == PROTO_ERROR_NOTFOUND){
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
					if (code == PROTO_ERROR_NOTFOUND){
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
        	URI serveruri = newServerURI(server + "/connect_facebook?email="+encodeQueryValue(email)+"&userkey="+userkey+"&orgid=A3D7&fbid="+fbid+"&fbtok="+token);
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
        	URI serveruri = newServerURI(server + "/disconnect_facebook?email="+encodeQueryValue(email)+"&userkey="+userkey+"&orgid=A3D7&fbid="+fbid+"&fbtok="+token);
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

	public CatfishResult registerCustomCobranding(String server, String customid, String customkey, String imei) {
		URI serveruri = newServerURI(server + "/register_custom_cobranding?customid=" + customid + "&customkey="
				+ customkey + "&imei=" + imei + "&orgid=A3D7&v=" + String.valueOf(CatfishService.getCatfishVersion())
				+ "&lid=" + Locale.getDefault());
		CatfishResult result;
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		} else {
			try {
				DefaultHttpClient conn = newClientConn();
				HttpGet req = newRequestGET();
				req.setURI(changeToNonSecureServerUriWithSamePort(serveruri));
				HttpResponse response = conn.execute(req);
				if (response.getStatusLine().getStatusCode() == 200) {
					return parsingResponse(response);
				}
			} catch (ClientProtocolException e) {
				// treated as a failure below
			} catch (AssertionError ae) {
				ae.printStackTrace();
			} catch (Exception e) {
				Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
			}
			shutdownConnectionManager();
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
		}
		return result;
	}

	public CatfishResult verifyDeviceCustomCobranding(String server, String customid, String customkey, String imei) {
		URI serveruri = newServerURI(server + "/verify_device_custom_cobranding?customid=" + customid + "&customkey="
				+ customkey + "&imei=" + imei + "&orgid=A3D7&v=" + String.valueOf(CatfishService.getCatfishVersion())
				+ "&lid=" + Locale.getDefault());
		CatfishResult result;
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		} else {
			try {
				DefaultHttpClient conn = newClientConn();
				HttpGet req = newRequestGET();
				req.setURI(changeToNonSecureServerUriWithSamePort(serveruri));
				HttpResponse response = conn.execute(req);
				if (response.getStatusLine().getStatusCode() == 200) {
					return parsingResponse(response);
				}
			} catch (ClientProtocolException e) {
				// treated as a failure below
			} catch (AssertionError ae) {
				ae.printStackTrace();
			} catch (Exception e) {
				Log.e("CatfishRESTAPI", "EXCEPTION:" + e.toString());
			}
			shutdownConnectionManager();
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_FAILURE);
		}
		return result;
	}

	public CatfishResult sendShutdownAccount(String server, String userpin, long sequence) {
		URI serveruri = newServerURI(server + "/notify");
		CatfishResult result;
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		} else {
			ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
			urlecodedreq.add(new BasicNameValuePair("u", userpin));
			urlecodedreq.add(new BasicNameValuePair("r", userpin));
			urlecodedreq.add(new BasicNameValuePair("mt", String.valueOf(MessageType.RESERVED1.ordinal())));
			urlecodedreq.add(new BasicNameValuePair("sq", String.valueOf(sequence)));
			urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
			urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
			result = executePOST(serveruri, urlecodedreq);
		}
		return result;
	}

	public CatfishResult notifyToVerifyNumber(String server, String number) {
		URI serveruri = newHttpServerURI("192.168.2.99:8001" + "/send_verification");
		CatfishResult result;
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		} else {
			ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
			urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
			urlecodedreq.add(new BasicNameValuePair("phone", number));
			urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
			urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
			result = executePOST(serveruri, urlecodedreq);
		}
		return result;
	}

	public CatfishResult verifyNumberForLoginRegister(String server, String number, String vercode, String email) {
		URI serveruri = newHttpServerURI("192.168.2.99:8001" + "/verify_number");
		CatfishResult result;
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		} else {
			ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
			urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
			urlecodedreq.add(new BasicNameValuePair("phone", number));
			urlecodedreq.add(new BasicNameValuePair("vercode", vercode));
			if (email != null) {
				urlecodedreq.add(new BasicNameValuePair("email", email));
			}
			urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
			urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
			result = executePOST(serveruri, urlecodedreq);
		}
		return result;
	}

	public CatfishResult registerWithPhoneNumber(String server, String number) {
		URI serveruri = newHttpServerURI("192.168.2.64:8010" + "/register_bradera_byphone");
		CatfishResult result;
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		} else {
			ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
			urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
			urlecodedreq.add(new BasicNameValuePair("phone", number));
			urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
			urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
			result = executePOST(serveruri, urlecodedreq);
		}
		return result;
	}

	public CatfishResult registerEmailAccount(String server, String userpin, String phoneNumber, String email,
			String key) {
		URI serveruri = newServerURI("192.168.2.64:8010" + "/update_user_email");
		CatfishResult result;
		if (serveruri == null) {
			result = new CatfishResult(ResultStatus.CATFISHRESTAPI_SOMEERROR);
		} else {
			String session = CatfishService.getUserSession();
			ArrayList<BasicNameValuePair> urlecodedreq = new ArrayList<BasicNameValuePair>();
			urlecodedreq.add(new BasicNameValuePair("orgid", "A3D7"));
			urlecodedreq.add(new BasicNameValuePair("phone", phoneNumber));
			urlecodedreq.add(new BasicNameValuePair("nic", userpin));
			urlecodedreq.add(new BasicNameValuePair("email", email));
			urlecodedreq.add(new BasicNameValuePair("userkey", key));
			urlecodedreq.add(new BasicNameValuePair("session", session));
			urlecodedreq.add(new BasicNameValuePair("v", String.valueOf(CatfishService.getCatfishVersion())));
			urlecodedreq.add(new BasicNameValuePair("lid", String.valueOf(Locale.getDefault())));
			result = executePOST(serveruri, urlecodedreq);
		}
		return result;
	}

	public class CatfishResult {
		public ResultStatus bstatus = ResultStatus.CATFISHRESTAPI_UNDEFINED;
		
		
		public String userpin = null, username = null, userstatus = null;
		public boolean photoavailable = false, photoincomplete = false;
		public int photosize = 0, photocurrentsize = 0;
		
		public int datasize = 0, currentdatasize = 0;
		
		public long object_sequence = 0, data_sequence = 0;
		public int chunksize = 0, bytestart = 0, byteend = 0, byteread = 0;
		
		public String p2p_senderpin = null;
		public long p2p_timestamp = 0, p2p_channelid = 0;
		public int p2p_datasize;
		public String p2p_dataname = null;
		
		public int p2p_binarystream_type = 0;	
		
		
				
		public String groupowner = null;
		public long timestamp = 0;
		public String groupid = null;
		public int number_of_member = 0;
		public String groupname = null;
		public String groupdesc = null;
		public int grouptype = 0;
		
		
		public ArrayList<CatfishMessageObject> messages   = null;
				
		public ResultType resulttype = ResultType.UNDEFINED;
		
		public ArrayList<CatfishService.AdsHelper> adsLists = null;
		public ArrayList<CatfishService.AppsHelper> appsLists = null;
		
		public int total_member =  0, block_count = 0, block_num = 0, cur_member = 0;//member grup
		
		public String longpin = null, userkey = null;
		
		public long rdcounter = 0;
		
		public String customid = null;
		public String obyek_name = null;
		public String mime_type = null;
		public String validity_time = null;
		public String repo_key = null;
		
		//apps
		public String version = "0";
		public String version_code = null, release_code = null;
		public String desciption = null, contributors = null,obsolete = null;
		
		public int content_ver = 0;
		public int revision = 0;
		public String[] hostName = null, hostPort = null, pushName = null;
		public int[] pushPort  = null;
		
		public String[] streamHostName = null, streamPort = null;
		public String[] registrationHostName = null, registrationPort = null;
		
		
		public ArrayList<String> name = null;
		public ArrayList<String> preview = null;
		
		public ArrayList<String> packageList = null;
		public ArrayList<String> PackageNames = null;
		public ArrayList<String> versionCode = null;
		
		public String slink = null;
		public int dataType = 0;
		
		public String data_json = null;
		public int code = 0;
		public String message = null;
		public int status = 0;
		
		public String fifId = null;
		
		public int appId = 0;
		
		public StickerMessageObject stickerObject = null;
		public SyncObject sync = null;
		public ArrayList<SyncObject> listSync = new ArrayList<SyncObject>();
		public String session = "";
		public String newsession = null;
		public String email = null, phone = null;
		public String keymeta = null, keydata = null;
		
		public String data = null;
		
		public int count = 0;
		
		public CatfishResult() {
			bstatus = ResultStatus.CATFISHRESTAPI_UNDEFINED;
		}
		
		public CatfishResult(ResultStatus st) {
			bstatus = st;
			resulttype = ResultType.STATUS;
		}
		
		public CatfishResult(ResultStatus st, ResultType sttype) {
			bstatus = st;
			resulttype = sttype;
		}
		
		public boolean hasEndOfData() {
			return bstatus == ResultStatus.CATFISHRESTAPI_P2P_ENDOFDATA;
		}
		
		public boolean hasWaitBlock() {
			return bstatus == ResultStatus.CATFISHRESTAPI_P2P_WAITBLOCK;
		}
		
		public boolean hasSuccess() {
			return bstatus == ResultStatus.CATFISHRESTAPI_SUCCESS;
		}
		
		public boolean hasFailure() {
			return bstatus == ResultStatus.CATFISHRESTAPI_FAILURE;
		}
		
		public boolean hasNotFound() {
			return bstatus == ResultStatus.CATFISHRESTAPI_NOTFOUND;
		}
		
		public boolean hasSomeError() {
			return bstatus == ResultStatus.CATFISHRESTAPI_SOMEERROR;
		}
		
		public boolean hasInvalidTopic() {
			return bstatus == ResultStatus.CATFISHRESTAPI_INVALID_TOPIC;
		}
		
		public boolean hasInvalidMemberTopic() {
			return bstatus == ResultStatus.CATFISHRESTAPI_INVALID_MEMBER_TOPIC;
		}
		
		public boolean hasInvalidActionTopic() {
			return bstatus == ResultStatus.CATFISHRESTAPI_INVALID_ACTION_TOPIC;
		}
		public boolean hasDeviceAlreadyRegistered() {
			return bstatus == ResultStatus.CATFISHRESTAPI_DEVICEID_ALREADYREGISTERED;
		}
		
		public boolean hasPinAlreadyExists() {
			return bstatus == ResultStatus.CATFISHRESTAPI_PIN_ALLREADYEXISTS;
		}
		
		public boolean isEmpty() {
			return bstatus == ResultStatus.CATFISHRESTAPI_EMPTY;
		}
		
		public boolean hasWrongPassword() {
			return bstatus == ResultStatus.CATFISHRESTAPI_WRONG_PASSWORD;
		}
		
		public void addMessage(CatfishMessageObject msg) {
			if(messages == null)
				messages = new ArrayList<CatfishMessageObject>();
			messages.add(msg);
		}
		
		public void addSync(SyncObject sync) {
			listSync.add(sync);
			Log.d("CatfishRESTAPI", "FacebookObject sync " + sync.getId() + sync.getNic());
		}
		
		public ResultStatus getStatus () {
			return bstatus;
		}
		
		
		public void setStatus(ResultStatus rst) {
			bstatus = rst;
		}
		
		public int getCount() {
			return messages == null ? 0 : messages.size();
		}
		
		public void cleaningup() {
			userpin = null; username = null; userstatus = null;
			if(messages != null) messages.clear(); messages = null;
			message = null; groupname=null; groupdesc=null;groupowner=null;groupid=null; session=null;
			newsession=null;email=null;phone=null; grouptype=0; session=null;
		}
	}


	
	public enum MessageType {
		UNDEFINED,				//00
		MESSAGE,				//01		
		DELIVERED,				//02
		READ,					//03
		PING,					//04	
		REQUESTFRD,				//05
		ACCEPTFRD,				//06
		DELETEFRD,				//07
		PHOTOUPDT,				//08
		STATUSUPDT,				//09
		WRITING,				//10
		REQUESTPFI,				//11
		USERNAMEUPDT,			//12
		P2PCHANNELOPEN,			//13
		P2PDATAREADY,			//14
		P2PDATADELIVERED,		//15
		P2PENDOFDATA,			//16
		BCASTFILE,				//17
		BCASTCONFERENCE,		//18
		BCASTIMAGESTATUS,		//19
		BCASTVOICESTATUS,		//20
		BCASTCHANGEPIN,			//21
		BCASTMESSAGE,			//22
		BCASTVOICE,				//23
		STATUSCOMMENT,			//24
		PERSONCONTACT,			//25
		CONFRC_CREATE,			//26
		CONFRC_DROP,			//27
		CONFRC_JOINED,			//28
		CONFRC_LEAVE,			//29
		CONFRC_MESSAGE,			//30
		LIKE,					//31
		FUNNY,					//32
		PRET,					//33
		FLAG,					//34
		UNLIKE,					//35
		CONFRC_TOPIC_DATA,   	//36
		QUOTE,					//37
		LONGSTATUSCOMMENT,		//38
		PHOTOSEND_WCOMMENT,		//39
		DATASEND_WCOMMENT,		//40
		SVG_EMOTICONS,			//41
		BCASTCONFERENCE_VIDEO,		//42
		BCASTVIDEOSTATUS,		//43
		ACCOUNT,				//44
		LONG_MESSAGE,			//45
		SERVER_MESSAGE, 		//46
		CONFRC_INVITEDBY,		//47
		PROMOTECONTACT,			//48
		STATUSLIKE,				//49
		WRITING_DONE,			//50
		CATFISH_MESSAGETYPE_CTRLS_DEBUG, //51
		CATFISH_MESSAGETYPE_MESSG_DEBUG, //52
		CATFISH_MESSAGETYPE_STATCOMMENT_DEBUG, //53
		CATFISH_MESSAGETYPE_CONFERENCE_DEBUG, //54
		CATFISH_MESSAGETYPE_LOWPRIO_DEBUG, //55
		CATFISH_MESSAGETYPE_DEBUG01, //56
		CATFISH_MESSAGETYPE_DEBUG02, //57
		CATFISH_MESSAGETYPE_DEBUG03, //58
		CATFISH_MESSAGETYPE_DEBUG04, //59
		CATFISH_MESSAGETYPE_DEBUG05,	//60
		CATFISH_MESSAGETYPE_DEBUG06, //61
		CATFISH_MESSAGETYPE_DEBUG07, //62
		CATFISH_MESSAGETYPE_DEBUG08, //63
		CATFISH_MESSAGETYPE_DEBUG09, //64
		CATFISH_MESSAGETYPE_DEBUG10,	//65
		POOL_THUMBNAIL_DATA,	//66
		BCASTCONFERENCE_LONGMESSAGE,	//67
		NEW_POOL_TITLE,	//68
		NEW_POOL_TOPIC_MESSAGE,	//69
		DELETE_STATUSCOMENT_BYOWNER, //70
		NIC_MESSAGE, //71
		PROFILEUPDT, //72
		USER_ACTIVITY,	//73
		SHARE_SLINK,		//74 	
		SHARE_SLINK_AT_COMMENT,	//	75
		SHARE_SLINK_AT_POOL,	//76
		OBJECTCOMMENT,		//77
		LONGOBJECTCOMMENT,	//78
		OBJECTCOMMENT_POOL, //79
		LONGOBJECTCOMMENT_POOL, 	//80
		STIKER_MESSAGE,		//81
		STIKER_MESSAGE_STATUS, //82
		STIKER_MESSAGE_POOL, 	//83
		STIKER_MESSAGE_NIC,	//84
		GROUP_GENERAL_PURPOSE_MESSAGE, //85
		RESERVED1, //86
		RESERVED2, //87
		RESERVED3, //88
		RESERVED4, //89
		DELETE_FRIEND_PENDING, //90
		VIDEO_STREAMING,
		FIZZLINK_IMAGE,
		INVALID_REQUEST,
		MAXTYPE
	}
	
	
	public enum MessageDeliveryStatus {
		UNDEFINED,				//0
		QUEUEING,				//1
		SENT,					//2
		DELIVERED,				//3
		READ,					//4
		RECEIVED,				//5
		DROP,					//6
		BCASTQUEUE,				//7
		BCASTSENT,				//8
		BCASTRECEIVED,			//9
		BCASTFAIL,				//10
		CONFRCPENDINGDOWNLOAD,	//11
		CONFRCDOWNLOADING,		//12
		CONFRCPENDING,			//13
		CONFRCACCEPTED,			//14
		CONFRCFAILDOWNLOAD,		//15
	}
}

package com.bradera.service;

/**
 * Constants for the service: request paths joined after a host, keys for request fields, and
 * numeric codes for error, stream and image types.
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

}

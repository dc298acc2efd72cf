/*
 * Holds the app's shared constants as public static fields of one class with no methods. There are
 * integer codes for pages, request codes, option sets, menu slots, message types and registration
 * steps, string keys for stored or passed values, and upload and text limits. Most fields are
 * final compile-time constants. The fields not marked final, such as the connect keys, the
 * notification resource ids and the link-preview values, are shared mutable state: a reassignment
 * anywhere is seen by every later reader in the process. None of them can serve as a switch case
 * label.
 */
package com.dornebex.util;

import com.obbenex.paytrenmessenger.R;

public class AlbusModelObject {

	/**
	 * These four keys are not final, so any code can reassign them, and later readers get the new
	 * string. Being non-constant, they also cannot be case labels in a switch on strings.
	 */
	public static String FACEBOOK_CONNECT_STATE = "SwitchState";
	public static String FACEBOOK_ID = "fbid";
	public static String FACEBOOK_TOKEN = "fbtoken";
	public static String SYNC_CONTACT_TO_DATABASE = "synccontactwithdatabase";
	/**
	 * These two are mutable ints, 0 and 1. Comparisons against them read the current field value,
	 * not a value inlined at compile time.
	 */
	public static int FACEBOOK_NO_RESULT_FOUND = 0;
	public static int FACEBOOK_NOT_CONNECTED = 1;
	public static final int PAGE_CATEGORY = 51;
	public static final int PAGE_CATEGORY_SETTING = 52;
	/**
	 * This is a final int with the value 1, so it can be inlined wherever it is used. Changing it
	 * means recompiling every class that reads it.
	 */
	public static final int CATEGORY_ID_ALL = 1;
	/**
	 * The product is computed in int arithmetic and only then widened to long: 2*60*60*1000 =
	 * 7,200,000, which fits in an int. A much larger span, such as 1000 hours (3,600,000,000),
	 * would overflow before widening unless one factor is written as a long literal.
	 */
	public static final long TWO_HOURS = 2 * 60 * 60 * 1000;
	 /**
	  * Together with PAGE_CATEGORY and PAGE_CATEGORY_SETTING, the page codes cover every value
	  * from 0 to 58 exactly once, plus 100 and 1000, though they are not declared in numeric
	  * order. The next unused code below 100 is 59. A duplicate would make two case labels in one
	  * switch fail to compile.
	  */
	 public static final int PAGE_UPDATES=0;
	 public static final int PAGE_CHAT=1;
	 public static final int PAGE_GROUP=2;
	 public static final int PAGE_PROFILE=3;
	 public static final int PAGE_PROFILE_FRIEND=4;
	 public static final int PAGE_PROFILE_GROUP=5;
	 public static final int PAGE_QR=6;
	 public static final int PAGE_DYNAMIC=7;
	 public static final int PAGE_SETTING=8;
	 public static final int PAGE_FRIENDS=9;

	 /**
	  * This code is 45, out of sequence with its neighbours. When adding a page code, check the
	  * whole group rather than the nearest lines.
	  */
	 public static final int PAGE_CHATGROUP = 45;
	 public static final int PAGE_ACCOUNT_SETTING=13;
	 public static final int PAGE_GROUP_MEMBER = 12;
	 public static final int PAGE_GROUP_INVITE = 11;
	 public static final int PAGE_CREATE_GROUP = 10;
	 public static final int PAGE_NEW_CHAT = 14;
	 public static final int PAGE_SET_ALIAS = 15;
	 public static final int PAGE_SET_GROUP_NAME = 16;
	 public static final int PAGE_SETTING_NOTIF = 17;
	 public static final int PAGE_BROADCAST=18;
	 public static final int PAGE_SHARED = 19;
	 public static final int PAGE_EDIT_NAME = 20;
	 public static final int PAGE_BLACKLIST = 21;
	 public static final int PAGE_EDIT_PHONE = 22;
	 public static final int PAGE_EDIT_EMAIL = 23;
	 public static final int PAGE_PERSONAL_STATUS = 24;
	 public static final int PAGE_ABOUT = 25;
	 public static final int PAGE_EDIT_ADDRESS = 26;
	 public static final int PAGE_EDIT_WEB = 27;
	 public static final int PAGE_EDIT_NOTES = 28;
	 public static final int PAGE_FAVORITE = 29;
	 public static final int PAGE_BROADCAST_SELECT_FRIEND = 30;
	 public static final int PAGE_COMMENT = 31;
	 public static final int PAGE_WHO_IS_LIKE = 32;
	 public static final int PAGE_SELECT_CONTACT = 33;
	 public static final int PAGE_NOTIFICATION = 35;
	 public static final int PAGE_MULTI_SELECT_CONTACT = 34;
	 public static final int PAGE_ADD_CONTACT= 36;
	 public static final int PAGE_IMG_VIEWER_CHAT_LEFT = 37;
	 public static final int PAGE_IMG_VIEWER_CHAT_RIGHT = 38;
	 public static final int PAGE_ECASH = 44;

	 public static final int PAGE_MULTI_SELECT_CONTACT_SHARE_TO_FRIEND_STATUS = 39;
	 public static final int PAGE_MULTI_SELECT_CONTACT_SHARE_TO_FRIEND = 40;
	 public static final int PAGE_SELECT_GROUP = 41;
	 public static final int PAGE_SELECT_GROUP_QRCODE = 42;
	 public static final int PAGE_RECEIVED_CONTACT = 43;
	 public static final int PAGE_SETTING_ABOUT = 46;
	 public static final int PAGE_VIDEO=47;
	 
	
	 public static final int PAGE_ADD_FRIEND = 48;
	 public static final int PAGE_SHARE_FIZZLINK = 49;
	 public static final int PAGE_SELECT_TO_CATEGORY = 50;
	 public static final int PAGE_SELECT_FRIEND_TO_CATEGORY = 53;
	 public static final int PAGE_BROADCAST_CATEGORY = 55;
	 public static final int PAGE_ADD_FRIEND_TO_CATEGORY_FIRST = 54;
	
	 public static final int PAGE_SHARE_VIA = 56;
	 public static final int PAGE_SELECT_FIZZLINK = 57;
	 public static final int PAGE_SHARE_VIA_MULTIPLE = 58;
	 /**
	  * This code is 100, well above the highest page code of 58, so new sequential codes up to 99
	  * will not reach it.
	  */
	 public static final int PAGE_NONE = 100;
	 public static final int PAGE_MAIN = 1000;
	 /**
	  * The request codes share one number space only by convention. This one is 20, the same
	  * number as PAGE_EDIT_NAME, which does not matter unless the two groups are compared with
	  * each other.
	  */
	 public static final int RC_CATEGORY = 20;

	
	 /**
	  * These three codes are 1, 2 and 3. RC_BROADCAST_SELECT_FRIENDS is also 3, so those two
	  * cannot both be case labels in one switch.
	  */
	 public final static int RC_SETTING_NOTIF_SOUND_CHAT = 1;
	 public final static int RC_SETTING_NOTIF_SOUND_GROUP = 2;
	 public final static int RC_SETTING_NOTIF_SOUND_MY_STATUS = 3;
	
	 /**
	  * Each of these holds an R.string resource identifier, not the text of that string. A string
	  * resource holding the real value must be loaded through the app's resources. The fields are
	  * not final, so a reassignment changes the id seen by all later readers.
	  */
	 public static int CATFISH_NOTIFICATION_ID = R.string.notification_id;
	 public static int NEWMESSAGE_NOTIFICATION_ID = R.string.newmessage_notify_id;
	 public static int FRIENDREQUEST_NOTIFICATION_ID = R.string.newfriendrequest_notify_id;
	 public static int NEWFRIEND_NOTIFICATION_ID = R.string.newfriend_notify_id;
	 public static int POOL_NEWMESSAGE_NOTIFICATION_ID = R.string.pool_newmessage_notify_id;
     public static int NEW_SERVERMESSAGE_NOTIFICATION_ID = R.string.new_servermessage_notify_id;
     public static int NEW_UPDATE_NOTIFICATION_ID = R.string.new_update_notify_id;
     public static int INSTAL_UPDATE_NOTIFICATION_ID = R.string.instal_update_notify_id;
     public static int HAS_TOPIC_NEED_TO_NOTIF_NOTIFICATION_ID = R.string.topic_need_notify_id;
     public static int HAS_TOPIC_DELETED_NOTIFICATION_ID = R.string.topic_deleted_notify_id;
     public static int THEMEUPDATE_NOTIFICATION_ID = R.string.themeupdatenotify_id;
     public static int HAS_NEW_NIC_MESSAGE_ID = R.string.new_nicmessage_notify_id;

	
	 /**
	  * These codes run from 0 to 77, with D_CHOOSER_FRAGMENT at 100. D_PROFILE_FRAGMENT reuses 1
	  * from D_MULTI_DELETE_CHAT, so those two cannot be separate case labels in one switch. The
	  * next free value is 78.
	  */
	 public final static int D_BROADCAST = 0;
	 public final static int D_MULTI_DELETE_CHAT = 1; // delete when select multiple
	 public final static int D_MULTI_DELETE_GROUP = 2; // delete when select multiple
	 public final static int D_PROFILE_PHOTO_CHOOSER = 3;
	 /**
	  * This code is 1, the same as D_MULTI_DELETE_CHAT, so a receiver that switches on one int
	  * cannot tell the two apart.
	  */
	 public final static int D_PROFILE_FRAGMENT = 1;
	 public final static int D_MULTI_DELETE_CHAT_VIEW = 4; // delete when view
	 public final static int D_MULTI_DELETE_GROUP_VIEW = 5; // delete when view
	 public final static int D_UPDATES_CLICK_CHOOSER = 6;
	 public final static int D_UNFRIEND = 7;
	 public final static int D_BLOCK = 8; // block when contact detail
	 public final static int D_ADDFRIEND = 9;
	 public final static int D_NEWFRIEND_REQUEST = 10;
	 public final static int D_PENDINGFRIEND_REQUEST = 11;
	 public final static int D_DELETE_PENDING_FRIEND = 12;
	 public final static int D_CLOSE_CREATE_GROUP= 13;
	 public final static int D_CREATE_GROUP_PHOTO_CHOOSER= 14;
	 public final static int D_MULTI_DELETE_SHARE_GALLERY= 15;
	 public final static int D_FRIEND_LONGCLICK_CHOOSER= 16;
	 public final static int D_PHONENUMBER= 17;
	 public final static int D_GENDER= 18;
	 public final static int D_DELETE_GROUP_CONV_ALERT= 19;
	 public final static int D_BLOCK_ONE_NIC= 20;
	 public final static int D_PROFILE_CUSTOM_TYPE1= 21;
	 public final static int D_PROFILE_CUSTOM_TYPE2= 22;
	 public final static int D_PROFILE_ADD_FIELD= 23;
	 public final static int D_PROFILE_REGISTER_PHOTO_CHOOSER= 24;
	 public final static int D_PROFILE_VIEW_PHOTO_CHOOSER= 25;
	 public final static int D_BLACKLIST= 26;
	 public final static int D_BLOCKNIC= 27;
	 public final static int D_UNFRIEND_ON_PROFILE= 28;
	 public final static int D_BLOCKNIC_ON_PROFILE= 29;
	 public final static int D_NEWGROUP_INVITATION= 30;
	 public final static int D_GROUP_LEAVE_DROP= 31;
	 public final static int D_PROFILE_GROUP_PHOTO_CHOOSER = 32;
	 public final static int D_MENU_GROUP_MEMBER = 33;
	 public final static int D_SHARE_QRCODE = 34;
	 public final static int D_PROMOTE_CHOOSER = 35;
	 public final static int D_ATTACHED_PHOTO_CHOOSER = 36;
	 public final static int D_ATTACHED_VIDEO_CHOOSER = 37;
	 public final static int D_DELETE_CHAT = 38;
	 public final static int D_LONG_CLICK_ITEM_CHAT = 39;
	 public final static int D_GROUP_DELETE_NOTIF = 40;
	 public final static int D_VERIVY_REGISTER = 41;
	 public final static int D_COMMENT_ITEM = 42;
     public final static int D_FRIEND_CATEGORY = 43;
	 public final static int D_ADD_NEW_CATEGORY = 44;
     public final static int D_ADD_TO_CATEGORY = 45;
     public final static int D_RENAME_CATEGORY = 46;
     public final static int D_SHARE_FIZZLINK = 47;
	 public final static int D_CHOOSER_FILE_TYPE = 48;
	 public final static int D_DELETE_CATEGORY = 49;
	 public final static int D_REMOVE_FROM_CATEGORY = 50;
	 public final static int D_BROADCAST_CHOOSE_CATEGORY = 51;
	 public final static int D_VIDEO_RESOLUTION_CHOOSER = 52;
	 public final static int D_UPLOAD_FIZZLINK = 53;
	 public final static int D_UPLOAD_LARGE_WARN = 54;
	 public final static int D_LOADING = 55;
	 public final static int D_CANCEL_UPLOAD_FIZZLINK = 56;
	 public final static int D_DELETE_FIZZLINK = 57;
	 public final static int D_CONTRIBUTORS = 58;
	 public final static int D_FILE_DOESNT_EXIST = 59;
	 public final static int D_BLOCK_NIC_ON_WHOISLIKE = 60;
	 public final static int D_BLOCK_NIC_ON_PROMOTE = 61;
	 public final static int D_ADD_PROMOTE_FRIEND = 62;
	 public final static int D_READD_FRIEND_FROM_WHOISLIKE = 63;
	 public final static int D_DELETE_PENDING_FRIEND_FROM_WHOISLIKE = 64;
	 public final static int D_ADDFRIEND_ON_COMMENT = 65;
	 public final static int D_LOGIN_ALERT_DIALOG = 66;
	 public final static int D_ADD_FACEBOOK_FRIEND = 67;
	 public final static int D_ADD_PROMOTE_FRIEND_ON_GROUP = 68;
	 public final static int D_ADD_PROMOTE_FRIEND_ON_OWN_COMMENT = 69;
	 public final static int D_FIZZLINK_EXCEED_LIMIT_UPLOAD = 70;
	 public final static int D_ADD_ON_RECEIVED_CONTACT = 71;
	 public final static int D_READD_ON_RECEIVED_CONTACT = 72;
	 public final static int D_DELETE_ON_RECEIVED_CONTACT = 73;
	 public final static int D_ADMIN_DELETE_MESSAGE = 74;
	 public final static int D_LOGIN_FAILED_NO_USER = 75;
	 public final static int D_LOGIN_FAILED_WRONG_PASS = 76;
	 public final static int D_LOGIN_FAILED = 77;
	 public final static int D_CHOOSER_FRAGMENT = 100;


    /**
     * These string keys identify values by name. Two keys with equal text address the same entry
     * in a key-value container.
     */
    public final static String CHILD = "child";
	public final static String SELECTED_FRIEND = "selected_friend";
	public final static String SELECTED_FRIEND_RESULT = "selected_friend_result";
	public final static String SELECTED_FRIENDID = "selected_friendid";
	public final static String SELECTED_FRIENDID_RESULT = "selected_friendid_result";
	public final static String OWNER = "owner";
	public final static String INVITOR = "invitor";
	 
	 /**
	  * F_SUGGESTIONS and F_INCOMING are both 0, and F_FAV is also 0. Code telling these apart
	  * needs some other context, because the number alone matches all three.
	  */
	 public final static int F_SUGGESTIONS= 0;
	 public final static int F_INCOMING= 0;
	 public final static int F_ALL= 1;
	 public final static int F_NEW_GROUP= 2;

	public final static int F_FAV=0;
	
	 /**
	  * The profile codes in this group start at 1, not 0. Using one directly as a zero-based list
	  * index would be off by one: PF_NAME=1 would select the second slot.
	  */
	 public final static int PF_NAME=1;
	 public final static int PF_CHAT=2;
	 public final static int PF_PERSONAL_STATUS=3;
	 public final static int PF_SHARED=4;
	 public final static int PF_PHONE=5;
	 public final static int PF_EMAIL=6;
	 public final static int PF_ADDRESS=7;
	 public final static int PF_WEB=8;
	 public final static int PF_NOTE=9;
	 public final static int PF_COMMENT=10;
	 public final static int PF_NO_COMMENT=11;
	 public final static int PF_VIEW_COMMENT=12;
	 public final static int PF_MBOTTOM_COMMENT=13;
	 
	 /**
	  * These codes also run from 1 to 6 with no 0. The same offset warning as for the group above
	  * applies.
	  */
	 public final static int PG_NAME=1;
	 public final static int PG_INVITE=2;
	 public final static int PG_MEMBER=3;
	 public final static int PG_NOTE=4;
	 public final static int PG_SHARED=5;
	 public final static int PG_MEMBER_LIST=6;
	
	 /**
	  * The codes run from 1 to 15. The last three were added above the original range ending at
	  * 12, so 16 is the next free value.
	  */
	 public final static int P_NAME=1;
	 public final static int P_PERSONAL_STATUS=2;
	 public final static int P_ACCOUNT_SETTING=3;
	 public final static int P_EMAIL=4;
	 public final static int P_PHONE=5;
	 public final static int P_ADDRESS=6;
	 public final static int P_WEB=7;
	 public final static int P_NOTE=8;
	 public final static int P_COMMENT=9;
	 public final static int P_NO_COMMENT=10;
	 public final static int P_VIEW_COMMENT=11;
	 public final static int P_MBOTTOM_COMMENT=12;
	 public final static int P_DUMMY=13;
	 public final static int P_PERSONAL_STATUS_WITH_LINK=14;
	 public final static int P_PERSONAL_STATUS_WITH_LINK_NO_IMAGE=15;

	 /**
	  * These three are zero-based indexes 0, 1 and 2, unlike the one-based codes above. They suit
	  * direct array or child-position access.
	  */
	 public final static int CONTAINER_PROFILE_NAME_IDX=0;
	 public final static int CONTAINER_PROFILE_STATUS_IDX=1;
	 public final static int CONTAINER_PROFILE_COMMENT_IDX=2;

	 public final static int C_STATUS=0;
	 public final static int C_COMMENT=1;

	/**
	 * With the value 2, any loop-count comparison against it allows two iterations if written as
	 * less-than, and three if written as less-or-equal.
	 */
	public final static int MAX_LOOP_GIF=2;
	
	 /**
	  * These codes run from 0 to 5 with no gaps.
	  */
	 public final static int PL_NAME=0;
	 public final static int PL_FIXED=1;
	 public final static int PL_DYNAMIC=2;
	 public final static int PL_SHARED=3;
	 public final static int PL_CHAT=4;
	 public final static int PL_MEMBER=5;
	
	 public final static int G_DROP=0;
	 public final static int G_LEAVE=1;
	
	 /**
	  * These two are 0 and 1 and share their numbers with other P_ codes, such as P_NAME=1. They
	  * cannot be mixed with that group in one switch.
	  */
	 public final static int P_STICKER_LIST = 0;
	 public final static int P_STICKER_DETAIL = 1;
	
	 /**
	  * The menu values are declared out of order but cover 0 to 9 exactly once. In numeric order
	  * they are: profile 0, divider 1, chats 2, friends 3, drops 4, divider 5, about 6, help 7,
	  * setting 8, save chat 9. Changing one number means checking that no other entry already
	  * holds it.
	  */
	 public static final int MENU_CHATS=2;
	 public static final int MENU_PROFILE=0;
	 public static final int MENU_FRIENDS=3;
	 public static final int MENU_ABOUT=6;
	 public static final int MENU_DROPS=4;
	 public static final int MENU_DEVIDER_1=1;
	 public static final int MENU_DEVIDER_2=5;
	 public static final int MENU_HELP=7;
	 public static final int MENU_SETTING=8;
	 public static final int MENU_SAVE_CHAT=9;
	
	 /**
	  * The message type codes run from 0 to 9, with 0 kept for UNKNOWN, so a default int field
	  * value of 0 reads as an unknown type.
	  */
	 public static final int MESSAGE_TYPE_UNKNOWN = 0;
	 public static final int MESSAGE_TYPE_PLAIN = 1;
	 public static final int MESSAGE_TYPE_PHOTO = 2;
	 public static final int MESSAGE_TYPE_VIDEO = 3;
	 public static final int MESSAGE_TYPE_FILE = 4;
	 public static final int MESSAGE_TYPE_VOICE = 5;
	 public static final int MESSAGE_TYPE_CONTACT = 6;
	 public static final int MESSAGE_TYPE_QUOTED = 7;
	 public static final int MESSAGE_TYPE_MUSIC = 8;
	 public static final int MESSAGE_TYPE_STICKER = 9;

	public static final int FIZZLINK_UPLOAD = 1;

	
	/**
	 * OK is 1 and FAILED is 0. A zero-initialised result therefore reads as FAILED until it is
	 * set.
	 */
	public static final int MESSAGE_OK = 1;
	public static final int MESSAGE_FAILED = 0;
	/**
	 * EMAIL and EMAIL_PREF have the same text, as do PHONE and PHONE_PREF, so in one key-value
	 * container they address the same entry.
	 */
	public static final String EMAIL = "email";
	public static final String PHONE = "phone";
	public static final String EMAIL_PREF = "email";
	public static final String IS_NOT_FRIEND = "notfriend";
	public static final String ALIAS = "alias";
	
	/**
	 * These three codes are 0, 1 and 2.
	 */
	public final static int MY_CONTACT = 0;
	public final static int MY_FRIEND = 1;
	public final static int SOMEONE_ELSE = 2;
	
	public static final String GROUP = "group";
	public static final String HAS_MESSAGE = "has_message"; 
	public static final String LIKE_THIS = "like_this";
	public static final String ME_LIKE_STATUS = "me_like_status";
	public static final String STATUS_LIKE = "status_like";
	public static final String UNREAD_MSG = "unread_msg_count";
	public static final String LIKE_COUNT = "like_count";
	public static final String STATUS_SEQUENCE = "status_seq";
	/**
	 * CONV_ROOM has the same text as INTENT_ROOM, and DATA has the same text as DATA_TYPE_DATA.
	 * Storing two such values under both names in one container keeps only the last one put.
	 */
	public final static String CONV_ROOM = "room";
	public final static String ARG_OBJECT = "object";
	public final static String ID = "id";
	public static final String USERNAME = "username";
	public static final String MESSAGE = "message";
	public static final String TEXT = "text";
	public static final String QUOTE = "quote";
	public static final String TIMESTAMP = "timestamp";
	public static final String FILEPATH = "filepath";
	public static final String UNREAD_COUNT = "unread_count";

	public static final String COMMENT_COUNT = "comment_count";
	public static final String COMMENT_FIRST = "comment_first";
	public static final String LIKE_FIRST = "like_first";
	public static final String PATH = "path";
	public static final String TYPE = "type";
	public static final String DATE = "date";
	public static final String USER = "user";
	public static final String NAME = "name";
	public static final String PHONE_PREF = "phone";
	public static final String IDENTITY = "identity";
	public static final String STATUS = "status";
	public static final String VALUES = "values";
	public static final String VALUE = "value";
	public static final String COMMENT = "comment";
	public static final String DATA = "data";
	public static final String DIALOG = "dialog";
	public static final String IMAGE = "image";
	public static final String LAST_READ_POS = "last_read_position";
	public static final String CLICKED = "clicked";
	public static final String IS_NO_DATA = "nodata";
	public static final String POSITION = "position";
	public static final String SLINKURI = "slink_uri";
	public static final String URIDATA ="uridata";

	public static final String IS_OUTSIDE = "is_outside";

    public static final String IDMITRA = "idmitra";
	public static final String CONVKEY = "convkey";

	 /**
	  * These are plain string tags compared by content. DATA_TYPE_IMAGE differs in text from both
	  * IMAGE and DATA_TYPE_PHOTO, so an exact comparison against one of these tags does not match
	  * the others.
	  */
	 public static final String DATA_TYPE_PHOTO = "photo";
	 public static final String DATA_TYPE_IMAGE = "image_JPEG";
	 public static final String DATA_TYPE_DATA = "data";
	 public static final String DATA_TYPE_VOICE = "voice";
	public static final String DATA_TYPE_VIDEO = "video";
	/**
	 * Both limits are in units of 1024 bytes: 153600 = 150*1024 and 512000 = 500*1024. A byte
	 * length must be divided by 1024 before comparing. For example, 200,000,000 bytes gives about
	 * 195,312, which is over 153600 but under 512000.
	 */
	public static final long FILE_SIZE_UPLOAD_LIMIT_KB= 153600;
	public static final long FIZZLINK_SIZE_UPLOAD_LIMIT_KB= 512000;
	/**
	 * This limit is the bare number 120. Its unit is set by whatever code compares against it.
	 */
	public static final int VIDEO_DURATION_UPLOAD_LIMIT = 120;
	/**
	 * The minimum of 6 is below the maximum of 15. Whether each bound is inclusive depends on the
	 * comparison used where they are read.
	 */
	public static final int MAX_NIC_NAME_CHAR = 15;
	public static final int MIN_NIC_NAME_CHAR = 6;
	 public static final String CACHE_CROP_USER = "cropped_user";
	 public static final String CACHE_CROP_GROUP = "cropped_group";
	 public static final String CAPTURED_PROFILE_PIC = "MyProfilePic.jpg";
	 public static final String CAPTURED_PROFILE_GROUP_PIC = "MyGroupProfilePic.jpg";
	
	 /**
	  * These codes are 105 and 106, the same numbers as RC_PIC_CROP and RC_PROFILE_STATUS. Mixing
	  * the two groups in one switch would give duplicate case labels.
	  */
	 public static final int VIEW_CONTENT = 105;
	 public static final int VIEW_CONTENT_IMAGE = 106;
	
	 /**
	  * The request codes here use no fixed range: they include 3 to 11, 17 to 19, 27 to 29, 101 to
	  * 109 and 200 to 210. Before adding one, search the whole class for the same number, because
	  * RC_PIC_CROP and RC_PROFILE_STATUS already share 105 and 106 with VIEW_CONTENT and
	  * VIEW_CONTENT_IMAGE.
	  */
	 public static final int RC_IMAGE_VIEWER= 203;
	 public static final int RC_VIDEO_FILE= 204;
	 public static final int RC_CHATVIEW_PHOTO= 4;	
	 public static final int RC_CHATVIEW_PHOTO_FROM_FILE= 5;	
	 public static final int RC_CHATVIEW_VIDEO= 6;	
	 public static final int RC_CHATVIEW_FILE= 102;
	 public static final int RC_CHATVIEW_CONTACT= 205;	
	 public static final int RC_CHATVIEW_MUSIC= 29;
     public static final int RC_CHAT_MUSIC=210;
	 public static final int RC_GROUPVIEW_PHOTO= 7;
	 public static final int RC_GROUPVIEW_VIDEO= 8;
	 public static final int RC_GROUPVIEW_CONTACT= 9;
	 public static final int RC_GROUPVIEW_MUSIC= 28;
	 public static final int RC_PROFILE= 101;
	 public static final int RC_CHOOSE_PHOTO_BY_FILE19= 103;
	 public static final int RC_CHOOSE_PHOTO_BY_CAMERA= 104;
	 public static final int RC_PIC_CROP= 105;
	 public static final int RC_PROFILE_STATUS = 106;
	 public static final int RC_NEW_CHAT = 11;
	 public static final int RC_ALIAS = 10;
	 public static final int RC_EDIT_NAME = 200;
	 public static final int RC_EDIT_NOTE = 201;
	 public static final int RC_GROUP_NAME = 202;	
	/**
	 * This code is 3, the same as RC_SETTING_NOTIF_SOUND_MY_STATUS, so a single switch cannot hold
	 * both as labels.
	 */
	public static final int RC_BROADCAST_SELECT_FRIENDS = 3;
	 public static final int RC_WHO_LIKE_THIS_STATUS = 108;
	 public static final int RC_COMMENT		= 109;
	 public static final int RC_FRIENDS		= 17;
	 public static final int RC_PICK_QR_IMAGE	= 18;
	 public static final int RC_CHANGE_ALIAS  = 107;
		
	public static final int RC_CHATS  = 206;
	public static final int RC_GROUP_INVITE  = 209;
	public static final int RC_PROFILE_QRCODE = 208;
	public static final int RC_FIZZLINK	 = 27;
	public static final int RC_CHATVIEW_FIZZLINK  = 207;
	public static final int RC_ADD_FRIENDS = 19;

	
	 /**
	  * These three actions are 0, 1 and 2, so 0 is also the default value of an unset int.
	  */
	 public static final int VIDEO_ACTION_NOTHING=0;
	 public static final int VIDEO_ACTION_DOWNLOAD=1;
	 public static final int VIDEO_ACTION_SHARE=2;
	 /**
	  * This is 40, well apart from the action codes 0 to 2 above it, so it cannot be confused with
	  * them in the same switch.
	  */
	 public static final int VIDEO_STREAM=40;
	
	 /**
	  * UNDEFINED is -1, outside the valid 0 and 1, so it can mark an unset mode without colliding
	  * with a real one.
	  */
	 public static final int SELECT_CHAT_NORMAL=0;
	 public static final int SELECT_CHAT_ALIGN_POS=1;
	 public static final int SELECT_CHAT_UNDEFINED= -1;
	
	 /**
	  * The valid values are 0 to 3, and -1 again marks the undefined state.
	  */
	 public static final int SELECT_GROUP_ONLY_MINE=0;
	 public static final int SELECT_GROUP_ONLY_OTHER=1;
	 public static final int SELECT_GROUP_BOTH_MINE_OTHER=2;
	 public static final int SELECT_GROUP_ALIGN_POS=3;
	 public static final int SELECT_GROUP_UNDEFINED= -1;
	
	 /**
	  * These six codes are 0 to 5 and contiguous. They can index an array of six entries directly.
	  */
	 public static final int H_EMOTICON=0;
	 public static final int H_EMOJISMILE=1;
	 public static final int H_EMOJITOOLS=2;
	 public static final int H_EMOJINATURE=3;
	 public static final int H_EMOJICITY=4;
	 public static final int H_EMOJISYMBOL=5;
	
	/**
	 * SENDER_NAME and INTENT_SENDER both have the text "sender", so they address the same entry in
	 * one key-value container.
	 */
	public static final String SHOW_CHANGED_NAME = "changed_name";
	public static final String SENDER_NAME = "sender";
	public final static String OPEN_GROUP ="open_group";
	public final static String DROP_GROUP ="drop_group";
	public static final String REFRESH_DATA="refresh";
	public final static String NOTIFICATION_ID = "notification_id";
	public final static String TOPIC_KEY = "topic_key";
	
	public final static String IS_FROM_BUTTON_COMMENT = "if_fbtn";
	
	//My chat and group
	public final static String MUTE = "mute";
	public final static String IS_OFFICIAL = "isofficial";
	
	 public static final String NEWGROUP = "newgroup";
	 public static final String NEWFRIEND = "newfriend";
	 public static final String PREV_NOTIF_COMMENT = "prev_sum_comment";

	 public static final String STICKER_PREF = "sticker_new";
	 public static final String IS_FIRST = "firstinstall";

	 public static final String PAGE_HOME = "page_home";
	 public static final String PAGE = "page";
	 public static final String FRIEND_ID = "friendid";
	
	 /**
	  * The registration step codes run from 0 to 10 with no gaps, so 11 is the next free one.
	  */
	 public static final int REG_PAGE =0;
	 public static final int REG_VERIFY =1;
	 public static final int REG_SET_PROFILE =2;
	 public static final int REG_LOGIN =3;
	 public static final int REG_FORGOT =4;
	 public static final int REG_FORGOT_SEND_CODE =5;
	 public static final int REG_FORGOT_VERIFY =6;
     public static final int REG_MIGRATION =7;
	public static final int REG_CHECKING_ACCOUNT=8;
     public static final int REG_UPDATE_NICNAME =9;
	public static final int REG_PHONE_NUMBER=10;
	
	 public final static String SOUNDS = "Sounds";
	 public final static String SEQUENCE = "sequence";
	 public final static String INTENT_IDSEQUENCE = "idsequence";
	 
	 public final static String NOTES = "notes";

	/**
	 * The two text limits are 500 and 24 characters.
	 */
	public static final int MAX_CHARATER_STATUS_NOTES=500;
	public static final int MAX_CHARATER_NAMES=24;
	
	public static final int ATTACH_FILE_TYPE=1;	
	
	 /**
	  * These codes start at 1, leaving 0 for no selection: an int that was never set does not
	  * match any of them.
	  */
	 public static final int CANCEL_POOL = 1;
	 public static final int CANCEL_CHAT = 2;
	 public static final int CANCEL_FIZZLINK = 3;
	 public static final int CANCEL_STREAM = 4;
	 
	 public static final String INTENT_IS_FROM_FILE = "isfromfile";
	 public static final String INTENT_SEEKPOS = "seekpos";
	 public static final String INTENT_ISFULLSCREEN = "isfullscreen";
	 public static final String INTENT_SENDER = "sender";
	 public static final String INTENT_THUMBPATH = "thumbpath";
	 public static final String INTENT_DESC = "desc";
	 public static final String INTENT_ROOM = "room";
	public static final String INTENT_FIZZLINK = "fizzlink";
	public static final String INTENT_FLPATH = "flpath";


    /**
     * As a fraction, 0.2 of a 1920-pixel height is 384 pixels.
     */
    public static final float PROBABLY_SOFT_KEYBOARD_HEIGHT_RATIO=0.2f;
	
	/**
	 * The value is 3.
	 */
	public static final int ALBUS_TAB_SIZE=3;

    public static final int MAX_LINES_PREVIEW_LONG_MESSAGE=8;

    public static final int MAX_PROFILE_COMMENT_LIST_TO_SHOW=3;

    /**
     * These are plain int caps of 100 and 5.
     */
    public static final int MAX_MESSAGES_LIST_TO_SCROLL=100;

    public static final int MAX_GROUP_ADMIN=5;

    public static final String CATEGORY_ID="category_id";

	public static final String FIZZMSG="fizzlink_msg";

	public static final String LINK = "slink";

	/**
	 * The value is a bare host with no scheme, so code that builds a full address has to supply
	 * the scheme itself.
	 */
	public static final String FIZZLINK_URL_DEFAULT="fl.app-host.example";

	public final static String FORCE_UPDATE_PHONE_NUMBER="force_update_number";
	public final static String TYPE_EMAIL_DEFAULT="mobile";
	public final static String IS_DELETED="isdeleted";
	/**
	 * This field is not final. Its text ends with "by " and a trailing space, so an appended name
	 * follows directly after the space.
	 */
	public static String LINK_PREVIEW_FOOTER_STRING_FOR_LOKALIN ="portal.example | by ";


	/**
	 * This delay is a mutable int with the value 1000, so code can change it at run time and every
	 * later reader sees the new value. Its unit is set by the code that uses it.
	 */
	public static int LINK_PREVIEW_DELAY_DURATION = 1000;

}

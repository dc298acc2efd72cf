package com.bradera.base;

/**
 * Shared key strings and enums. Several keys hold the same string value, so they address the same
 * stored entry.
 */
public class Constant {
  // Keys for updating profile data

  public static final String PREF_KEY_USERSTATUS = "status";
  public static final String PREF_KEY_PROFILE = "profile";
  /**
   * Same "email" value as EMAIL, so either constant reads and writes one entry.
   */
  public static final String PREF_KEY_EMAIL = "email";
  public static final String PREF_KEY_PROFILE_EMAIL = "profile_email";
  public static final String PREF_KEY_NOTIF_CLICKED = "notif_sum";
  /**
   * Same "userkey" string as USERKEY, so both name one entry.
   */
  public static final String PREF_KEY_USERKEY = "userkey";
  public static final String USERKEY = "userkey";
  public static final String EMAIL = "email";
  public static final String EMAIL_TYPE = "type";
  public static final String FACEBOOK_ID = "fbid";
  public static final String PHONE = "phone";
  public static final String PHONE_TYPE = "phone_type";
  public static final String NAME = "name";
  //Friends user data constant holder
  public static final String CUSTOMID = "customid";
  public static final String COUNTRY = "country";
  public static final String GENDER = "gender";
  /**
   * Same "status" value as PREF_KEY_USERSTATUS. Changing one without the other splits the entry.
   */
  public static final String STATUS = "status";
  public static final String BIRTHDAY = "birthday";
  public static final String STATUS_DATE = "status_date";
  public static final String INVITOR = "invitor";
  // Type Email
  public static final String TYPE_EMAIL_DEFAULT = "Mobile";
  // Email Identifier
  public static final int TYPE_EMAIL = 1;
  // Type Name
  public static final int TYPE_NAME = 2;
  // Phone Identifier
  public static final String PHONE_TYPE_DEFAULT = "Mobile";
  // Flag to determine notified user already logged in
  public static final String NOTIFIED = "notif";
  // Flag to determine user already clicked an notification
  public static final String NOTIF_CLICKED = "notif_clicked";
  public static final String NEW_FRIEND_ID = "newfriendid";
  public static final String NOTIF_LIKE = "notif_like";
  public static final String NOTIF_COMMENT = "notif_comment";
  public static final String PREV_NOTIF_LIKE = "prev_notif_like";
  public static final String PREV_NOTIF_COMMENT = "prev_notif_comment";
  public static final String USER_HAS_DISMISS_REGISTER_EMAIL = "user_has_dismiss_register_email";
  //flag to determine active friend
  public static final String IS_CONNECTED = "is_connected";
  //flag to determine creator status verified
  public static final String IS_VERIFIED = "is_verified";
  //flag to determine is my status like by friend
  public static final String IS_LIKE_MY_STATUS = "is_like_my_status";
  //flag to determine is like this status by me
  public static final String IS_LIKE_THIS_STATUS = "is_like_this_status";

  public enum FriendsType {
    FRIEND,
    GROUP,
    NOTFRIEND
  }

  public enum ContactType {
    UNCATFIZ,
    BRADERA
  }

  public enum RegistrationResult {
    REGISTRATION_SUCCESS, // registration succeed
    REGISTRATION_GENERAL_ERROR, // some generic registration error
    REGISTRATION_ALREADY_REGISTERED, // already registered
    REGISTRATION_NOT_REGISTERED, // server complains that user is not registered
    REGISTRATION_INVALID_REGISTER, // something is invalid, e.g. email, phone number
    REGISTRATION_INVALID_ORGANIZATION_ID, // the organization token is invalid
    REGISTRATION_AUTHENTICATION_ERROR, // somehow, user is SUCCESS registered, but the login is invalid
    REGISTRATION_ALREADY_ACTIVATED // helps identify error in api
  }

  /**
   * Action.getActivityAction returns UNDEFINED for every unmatched intent action, so receivers
   * must expect it as the fallback.
   */
  public enum ActivityAction {
    UNDEFINED, // intent action has not been defined yet
    MAIN, // display main UI
    CHAT_MESSAGE, // private chat received a new message
    GROUPS_MESSAGE, // chat message received message in group chat
    GROUPS_DELETE, // activity received a group deletion
    FRIENDS, // activity received new friend or friend request
    GROUPS_INVITATION // activity received group invitation
  }

  public enum RegistrationState {
    UNDEFINED,
    REGISTERED,
    WAITFORPROFILE,
    VERIFIED,
    COMPLETE
  }
}

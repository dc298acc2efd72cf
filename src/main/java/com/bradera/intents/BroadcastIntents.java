/*
 * Holds the action strings that name broadcast Intents, so senders and receivers match on one
 * shared constant rather than a repeated literal. There are no methods or state. Each value is a
 * compile-time constant that javac inlines into the classes reading it, so changing a string here
 * needs those classes recompiled.
 */
package com.bradera.intents;

public class BroadcastIntents {

    /**
     * All values share the com.bradera.intents.action. prefix, which keeps them apart from actions
     * sent by other apps.
     */
    public static final String ACTION_CONVKEY_GALLERY_DELETE = "com.bradera.intents.action.CONVKEY_GALLERY_DELETE";
    /**
     * Each *_GALLERY_DELETE action names a different scope of gallery deletion; receivers tell
     * them apart only by this string, so every value must stay distinct.
     */
    public static final String ACTION_TOPIC_GALLERY_DELETE = "com.bradera.intents.action.TOPIC_GALLERY_DELETE";
    public static final String ACTION_ALL_CHAT_GALLERY_DELETE = "com.bradera.intents.action.ALL_CHAT_GALLERY_DELETE";
    public static final String ACTION_ALL_DISCUSS_GALLERY_DELETE = "com.bradera.intents.action.ALL_DISCUSS_GALLERY_DELETE";
    public static final String ACTION_ALL_STATUS_GALLERY_DELETE = "com.bradera.intents.action.ALL_STATUS_GALLERY_DELETE";
    public static final String ACTION_SINGLE_GALLERY_DELETE = "com.bradera.intents.action.SINGLE_GALLERY_DELETE";
    /**
     * The value drops the OPEN_ part of the field name; receivers match the string, not the field.
     */
    public static final String ACTION_OPEN_DIALOG_DELETE_BACKUP = "com.bradera.intents.action.DIALOG_DELETE_BACKUP";
    public static final String ACTION_LOCAL_RESTORE_IN_PROGRESS = "com.bradera.intents.action.LOCAL_RESTORE_IN_PROGRESS";
    /**
     * The value is PPFDONE with no underscore, unlike the field name.
     */
    public static final String ACTION_PPF_DONE = "com.bradera.intents.action.PPFDONE";
    /**
     * Typing and typing-done are separate actions, so a receiver that wants both must add each one
     * to its IntentFilter.
     */
    public static final String ACTION_USER_ONTYPING = "com.bradera.intents.action.USER_ONTYPING";
    public static final String ACTION_USER_ONTYPING_DONE = "com.bradera.intents.action.USER_ONTYPING_DONE";
    public static final String ACTION_NEXT_SERVER_REQUEST = "com.bradera.intents.action.NEXT_SERVER_REQUEST";
    public static final String ACTION_GALLERY_TRANSFER = "com.bradera.intents.action.GALLERY_TRANSFER";
    public static final String ACTION_RESTORE_USERPROFILE = "com.bradera.intents.action.RESTORE_USERPROFILE";
    public static final String ACTION_CANCEL_PROFILE_UPLOAD = "com.bradera.intents.action.CANCEL_PROFILE_UPLOAD";
    public static final String ACTION_CANCEL_PROFILE_DOWNLOAD = "com.bradera.intents.action.CANCEL_PROFILE_DOWNLOAD";
    /**
     * Pairs with CANCEL_POOL_UPLOAD below; the same start-and-cancel pairing is used for the pool
     * download, the FIZZLINK upload and download, and the chat and status uploads and the status
     * download.
     */
    public static final String ACTION_UPLOAD_POOL = "com.bradera.intents.action.UPLOAD_POOL";
    public static final String ACTION_CANCEL_POOL_UPLOAD = "com.bradera.intents.action.CANCEL_POOL_UPLOAD";
    public static final String ACTION_DOWNLOAD_POOL = "com.bradera.intents.action.DOWNLOAD_POOL";
    public static final String ACTION_CANCEL_POOL_DOWNLOAD = "com.bradera.intents.action.CANCEL_POOL_DOWNLOAD";
    public static final String ACTION_UPLOAD_FIZZLINK = "com.bradera.intents.action.UPLOAD_FIZZLINK";
    public static final String ACTION_CANCEL_FIZZLINK_UPLOAD = "com.bradera.intents.action.CANCEL_FIZZLINK_UPLOAD";
    public static final String ACTION_DOWNLOAD_FIZZLINK = "com.bradera.intents.action.DOWNLOAD_FIZZLINK";
    public static final String ACTION_CANCEL_FIZZLINK_DOWNLOAD = "com.bradera.intents.action.CANCEL_FIZZLINK_DOWNLOAD";
    /**
     * The word order in the value, GALLERY_SLINK_UPDATE, differs from the field name.
     */
    public static final String ACTION_UPDATE_GALLERY_SLINK = "com.bradera.intents.action.GALLERY_SLINK_UPDATE";
    public static final String ACTION_UPLOAD_CHAT = "com.bradera.intents.action.UPLOAD_CHAT";
    public static final String ACTION_CANCEL_CHAT_UPLOAD = "com.bradera.intents.action.CANCEL_CHAT_UPLOAD";
    public static final String ACTION_UPLOAD_STATUS = "com.bradera.intents.action.UPLOAD_STATUS";
    public static final String ACTION_CANCEL_STATUS_UPLOAD = "com.bradera.intents.action.CANCEL_STATUS_UPLOAD";
    public static final String ACTION_DOWNLOAD_STATUS = "com.bradera.intents.action.DOWNLOAD_STATUS";
    public static final String ACTION_CANCEL_STATUS_DOWNLOAD = "com.bradera.intents.action.CANCEL_STATUS_DOWNLOAD";
    public static final String ACTION_INVALID_DEVICE = "com.bradera.intents.action.INVALID_DEVICE";
    public static final String ACTION_CANCEL_CHAT_DOWNLOAD = "com.bradera.intents.action.CANCEL_CHAT_DOWNLOAD";
    public static final String ACTION_GALLERY_DB_UPDATED = "com.bradera.intents.action.GALLERY_DB_UPDATED";
    public static final String ACTION_STATUS_MEDIA = "com.bradera.intents.action.STATUS_MEDIA";
    public static final String ACTION_NETWORKINFO = "com.bradera.intents.action.NETWORKINFO";

    public static final String ACTION_CHAT_MEDIA = "com.bradera.intents.action.CHAT_MEDIA";

    /**
     * A receiver registered for this action matches only broadcasts carrying this exact string.
     */
    public static final String ACTION_WIDGET_UPDATE = "com.bradera.intents.action.WIDGET_UPDATE";

 public static final String ACTION_STICKER_INSTALL_STATUS = "com.bradera.intents.action.STICKER_INSTALL_STATUS";


}

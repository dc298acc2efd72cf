package com.bradera.signal;

/**
 * Declaration order fixes each constant's ordinal(), so inserting or reordering constants changes
 * ordinal() and compareTo() results.
 */
public enum Signal {
	/* General Event */
    ACCOUNT_REGISTERED,
    ACCOUNT_RESTORED,
    USER_FRIEND_REQUEST,
    USER_FRIEND_ACCEPT,
    USER_FRIEND_DELETE,


	/*Message Related Event*/
    CHAT_MESSAGE,
    CHAT_BLITZ,
    CHAT_TYPING,
    CHAT_DELIVERY_UPDATE,
    CHAT_PROGRESS_UPDATE,
    
    GROUP_MESSAGE,
    GROUP_NEW_INVITATION,
    GROUP_TOPIC_DELETED,
    GROUP_DELETED,
    GROUP_MEMBER_UPDATED,
    
    
    /*Profile Related Event*/
	FRIEND_PROFILE_UPDATE,
	FRIEND_PROFILE_UPDATE_MAINVIEW,

    /* Status comments */
    STATUS_COMMENT_MESSAGE,
    STATUS_COMMENT_RESPONSE,

    /* Group Chat with Limit */
    GROUP_MESSAGE_WITH_LIMIT,

    UPDATES_INCOMING,
}

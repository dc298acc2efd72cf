/*
 * Translates an action string into a Constant.ActivityAction through a chain of exact string
 * comparisons, returning UNDEFINED when no known action matches.
 */
package com.bradera.base;

public class Action {

    // Translating Intent.action.* to ActivityAction
    public static Constant.ActivityAction getActivityAction(String action) {
        // Stays UNDEFINED for any string not listed below, and that is the value callers receive
        // then.
        Constant.ActivityAction activityAction = Constant.ActivityAction.UNDEFINED;

        // compareTo returning 0 means exact, case-sensitive equality, and a null action throws
        // NullPointerException on this first call.
        if (action.compareTo("com.bradera.action.DISPLAYMAINUI") == 0) {
            activityAction = Constant.ActivityAction.MAIN;
        } else if (action.compareTo("com.bradera.action.HASFRIENDREQUEST") == 0 ||
                action.compareTo("com.bradera.action.HASNEWFRIEND") == 0) {
            // Two distinct actions collapse into FRIENDS here, and two more collapse into
            // GROUPS_DELETE below.
            activityAction = Constant.ActivityAction.FRIENDS;
        } else if (action.compareTo("com.bradera.action.HASNEWMESSAGE") == 0) {
            activityAction = Constant.ActivityAction.CHAT_MESSAGE;
        } else if (action.compareTo("com.bradera.action.NEWMESSAGEPOOLRECEIVE") == 0) {
            activityAction = Constant.ActivityAction.GROUPS_MESSAGE;
        } else if (action.compareTo("com.bradera.action.HASGROUP_DELETE") == 0 ||
                action.compareTo("com.bradera.action.TOPICPOOLDELETED") == 0) {
            activityAction = Constant.ActivityAction.GROUPS_DELETE;
        } else if (action.compareTo("com.bradera.action.NEWTOPICRECEIVE") == 0) {
            activityAction = Constant.ActivityAction.GROUPS_INVITATION;
        }

        return activityAction;
    }
}

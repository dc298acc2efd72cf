/*
 * Reads restore-progress flags stored as integers in two private SharedPreferences files of the
 * running CatfishService. The uncomplete-handler file holds the friend-list, group-list and
 * profile flags, and the backup-status file holds the fizzlink-list flag. Every method reaches its
 * file through CatfishService.getServiceInstance(), so each call depends on that instance being
 * available. A flag counts as set only when its stored value is 1; a missing key reads as 0 and so
 * as false. The two getters return the same files for code that writes the flags, as
 * FizzlinkInfoBackupManager does after a fizzlink restore.
 */
package com.bradera.backup;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradera.service.CatfishService;

public class BraderaBackupHelper {
    /**
     * File name shared by the friend-list, group-list and profile flags read below.
     */
    protected static String PREFS_FILE_NAME_UNCOMPLETE_HANDLER = "uncomplete_handler";
    protected static String PREFS_FIRST_TRY_FIX_NULL_FRIENDLIST = "first_friend_list_null_fix";
    protected static String PREFS_FIRST_TRY_FIX_EMPTY_GROUPLIST = "first_group_list_empty_fix";
    protected static String PREFS_NULL_FRIENDLIST_FIXED = "friendlist_null_safe";
    protected static String PREFS_EMPTY_GROUPLIST_FIXED = "grouplist_empty_safe";
    protected static String PREFS_EMPTY_MY_PROFILE_FIXED = "my_profile_empty_safe";
    protected static int NUMBER_OF_NULL_FRIENDLIST_MIN = 5;

    /**
     * Separate file for restore status; only the fizzlink-list flag is kept in it here.
     */
    protected static String PREFS_FILE_NAME_BACKUP_STATUS = "backup_status";
    protected static String PREFS_FIZZLINK_LIST_RESTORED = "fizzlink_list_restored";

    public static boolean isFriendListRestored() {
        SharedPreferences prefs = CatfishService.getServiceInstance()
                .getSharedPreferences(PREFS_FILE_NAME_UNCOMPLETE_HANDLER,
                        Context.MODE_PRIVATE);
        int isFriendListRestored = prefs.getInt(PREFS_NULL_FRIENDLIST_FIXED, 0);
        // Any stored value other than 1, such as 0 or 2, yields false.
        return (isFriendListRestored == 1) ? true : false;
    }

    public static boolean isGroupListRestored() {
        SharedPreferences prefs = CatfishService.getServiceInstance()
                .getSharedPreferences(PREFS_FILE_NAME_UNCOMPLETE_HANDLER,
                        Context.MODE_PRIVATE);
        int isGroupListRestored = prefs
                .getInt(PREFS_EMPTY_GROUPLIST_FIXED, 0);
        return (isGroupListRestored == 1) ? true : false;
    }

    public static boolean isMyProfileFixed() {
        SharedPreferences prefs = CatfishService.getServiceInstance()
                .getSharedPreferences(PREFS_FILE_NAME_UNCOMPLETE_HANDLER,
                        Context.MODE_PRIVATE);
        int isMyProfileFix = prefs.getInt(PREFS_EMPTY_MY_PROFILE_FIXED, 0);
        return (isMyProfileFix == 1) ? true : false;
    }

    public static boolean isFizzlinkListRestored() {
        SharedPreferences prefs = CatfishService.getServiceInstance()
                .getSharedPreferences(PREFS_FILE_NAME_BACKUP_STATUS,
                        Context.MODE_PRIVATE);
        int isFizzlinkListRestore = prefs
                .getInt(PREFS_FIZZLINK_LIST_RESTORED, 0);
        return (isFizzlinkListRestore == 1) ? true : false;
    }

    /**
     * Hands writers the same file the readers use; only a stored 1 is read back as set.
     */
    public static SharedPreferences getUncompleteHandlerPreferences() {
        SharedPreferences prefs = CatfishService.getServiceInstance()
                .getSharedPreferences(PREFS_FILE_NAME_UNCOMPLETE_HANDLER,
                        Context.MODE_PRIVATE);
        return prefs;
    }

    public static SharedPreferences getBackupStatusPreferences() {
        SharedPreferences prefs = CatfishService.getServiceInstance()
                .getSharedPreferences(PREFS_FILE_NAME_BACKUP_STATUS,
                        Context.MODE_PRIVATE);
        return prefs;
    }
}

/*
 * Builds directory paths under a fixed folder on external storage, selected by the MEDIA_TYPE
 * constants. getRootStorageDir and getMediaDir only format strings. The private-chat and
 * group-chat variants also create the directory tree when it is missing. Every returned path ends
 * with a slash.
 */
package com.bradera.media;

import android.os.Environment;

import java.io.File;

public class StorageDir {

    /**
     * These values index mMediaTypeDirs, so they must stay 0 to 9 in the same order as that array.
     */
    public static final int MEDIA_TYPE_IMAGE = 0;
    public static final int MEDIA_TYPE_VIDEO = 1;
    public static final int MEDIA_TYPE_VOICE = 2;
    public static final int MEDIA_TYPE_FILE = 3;
    public static final int MEDIA_TYPE_AUDIO = 4;
    public static final int MEDIA_TYPE_CONVERSATION = 5;
    public static final int MEDIA_TYPE_BACKUP = 6;
    public static final int MEDIA_TYPE_STACKTRACE = 7;
    public static final int MEDIA_TYPE_FIZZLINK = 8;
    public static final int MEDIA_TYPE_OTHER = 9;

    private static final String mGroupChatDir = "Group/";
    private static final String mPrivateChatDir = "Private/";
    private static String[] mMediaTypeDirs = {
            "Images/", "Videos/", "Voices/", "Files/", "Audios/",
            "Conversations/", "backup/", "stacktrace/", "Fizzlink/", "Other/"
    };

    private static final String BRADERA_ABBREV = "CF";
    private static final String PRIVATE = "Private";
    private static final String GROUP = "Group";

    /**
     * Computed once, when the class loads, from the external storage directory at that moment.
     */
    private final static String mAPKPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Paytren";

    public static String getRootStorageDir() {
        return mAPKPath + "/";
    }

    public static String getMediaDir(int mediaType) {
        // A mediaType outside 0 to 9 throws ArrayIndexOutOfBoundsException, and no directory is
        // created here.
        return mAPKPath + "/" + mMediaTypeDirs[mediaType];
    }

    public static String getPrivateChatDir(int mediaType) {
        // For example, MEDIA_TYPE_IMAGE gives <external>/Paytren/Private/CF_Private_Images/.
        String path = mAPKPath + "/" + mPrivateChatDir + BRADERA_ABBREV + "_" + PRIVATE + "_" + mMediaTypeDirs[mediaType];
        File f = new File(path);
        if (!f.exists()) {
            // The mkdirs result is not checked, so the path is returned whether or not creation
            // succeeded.
            f.mkdirs();
        }

        return path;
    }

    public static String getGroupChatDir(int mediaType) {
        // Same layout under Group/; for example, MEDIA_TYPE_VOICE gives
        // <external>/Paytren/Group/CF_Group_Voices/.
        String path = mAPKPath + "/" + mGroupChatDir + BRADERA_ABBREV + "_" + GROUP + "_" + mMediaTypeDirs[mediaType];
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }

        return path;
    }
}

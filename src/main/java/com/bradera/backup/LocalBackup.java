/*
 * Builds JSON backup files in the backup folder that StorageDir names and checks for or deletes
 * them. backupCategorylist reads category rows from FriendListDataStorage, nests each category's
 * friend rows under it through rowToJSON, and hands the text to writeFile. The existence checks,
 * the removal and writeFile all resolve names through getBackupFile, so they share one folder.
 */
package com.bradera.backup;

import android.content.Context;
import android.database.Cursor;

import com.bradera.media.StorageDir;
import com.bradera.service.FriendListDataStorage;
import com.bradera.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Backup files kept on the device, in the backup folder of StorageDir: the friend categories with
 * their members, the pools (groups) and the friends, one JSON file each.
 */
public class LocalBackup {

    private static final String TAG = "LocalBackup";

    private static final String CATEGORY_BACKUP_FILE = "category.json";
    private static final String POOL_BACKUP_FILE = "pool.json";
    private static final String FRIEND_BACKUP_FILE = "friend.json";

    /**
     * isBackupExists and removeAllBackupFile loop over these names, so a new backup file must be
     * listed here to be found or removed.
     */
    private static final String[] BACKUP_FILES = {
            CATEGORY_BACKUP_FILE, POOL_BACKUP_FILE, FRIEND_BACKUP_FILE
    };

    /**
     * Writes every category row, each with a "members" array of its friend rows, to the category
     * backup file, replacing the one before. A failure is logged.
     */
    public void backupCategorylist(Context context) {
        FriendListDataStorage fds = new FriendListDataStorage(context);
        // A null cursor ends the backup before anything is written, so the file already on disk
        // stays as it was.
        Cursor categories = fds.getGroupContact(true, null);
        if (categories == null)
            return;
        JSONArray list = new JSONArray();
        try {
            while (categories.moveToNext()) {
                JSONObject category = rowToJSON(categories);
                JSONArray members = new JSONArray();
                // Each category's friends are looked up by the value of its "_id" column, so the
                // category cursor must carry that column.
                Cursor friends = fds.getGroupContact(false, categories.getString(categories.getColumnIndex("_id")));
                if (friends != null) {
                    while (friends.moveToNext())
                        members.put(rowToJSON(friends));
                    // The friends cursor is closed before the next category is read, so at most
                    // one is open at a time.
                    friends.close();
                }
                category.put("members", members);
                list.put(category);
            }
        } catch (JSONException e) {
            Log.e(TAG, "backupCategorylist: " + e.getMessage());
            // Returning before writeFile keeps the previous backup intact when building the JSON
            // fails; the finally block still closes the category cursor.
            return;
        } finally {
            categories.close();
        }
        // The file is written only after the cursor is closed; with no category rows the file
        // holds "[]".
        writeFile(CATEGORY_BACKUP_FILE, list.toString());
    }

    /**
     * True when any backup file is on the device.
     */
    public static boolean isBackupExists(Context context) {
        for (String name : BACKUP_FILES) {
            if (getBackupFile(name).exists())
                return true;
        }
        return false;
    }

    /**
     * True when both the pool and the category backup files are on the device.
     */
    public static boolean isPoolNCategoryBackupExists(Context context) {
        // Both files must be present; a category file alone gives false.
        return getBackupFile(POOL_BACKUP_FILE).exists() && getBackupFile(CATEGORY_BACKUP_FILE).exists();
    }

    public static void removeAllBackupFile(Context context) {
        for (String name : BACKUP_FILES) {
            File file = getBackupFile(name);
            // Missing files are skipped, and a failed delete is only logged while the loop goes on
            // with the other names.
            if (file.exists() && !file.delete())
                Log.e(TAG, "cannot delete " + file.getAbsolutePath());
        }
    }

    private static File getBackupFile(String name) {
        // The folder is asked of StorageDir on each call rather than kept.
        return new File(StorageDir.getMediaDir(StorageDir.MEDIA_TYPE_BACKUP), name);
    }

    private static JSONObject rowToJSON(Cursor cursor) throws JSONException {
        JSONObject row = new JSONObject();
        for (int i = 0; i < cursor.getColumnCount(); i++)
            row.put(cursor.getColumnName(i), cursor.getString(i));
        return row;
    }

    private static void writeFile(String name, String data) {
        File target = getBackupFile(name);
        File dir = target.getParentFile();
        // If the folder is missing and cannot be made, nothing is written and the old file, if
        // any, stays.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir.getAbsolutePath());
            return;
        }
        FileOutputStream out = null;
        try {
            // A FileOutputStream opened this way truncates the file, so the new text replaces the
            // old content whole.
            out = new FileOutputStream(target);
            out.write(data.getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e(TAG, "write " + name + ": " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    // Closing in finally frees the file even when the write threw.
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "close " + name + ": " + e.getMessage());
                }
            }
        }
    }
}

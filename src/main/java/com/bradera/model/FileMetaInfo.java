/*
 * Parses file metadata from a JSON string. isFileMetaInfoValid accepts the payload only when it
 * parses and carries a true meta_flag_check. metaInfoBuilder runs that check first, then copies
 * the optional caption, file_name and file_size keys into a new instance. Keys that are missing
 * keep their empty defaults. Null, empty, unparsable or unflagged input yields null.
 */
package com.bradera.model;

import org.json.JSONException;
import org.json.JSONObject;

public class FileMetaInfo {
    private static final String TAG = "FileMetaInfo";

    /* FIELDS */
    private String mCaption;
    private String mFileName;
    private String mFileSize;

    /* CONSTRUCTOR */
    public FileMetaInfo() {
        mCaption = "";
        mFileName = "";
        mFileSize = "";
    }

    public void setCaption(String id) {
        mCaption = id;
    }

    public void setFileName(String name) {
        mFileName = name;
    }

    public void setFileSize(String size) {
        mFileSize = size;
    }

    public String getCaption() {
        return mCaption;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getFileSize() {
        return mFileSize;
    }

    public static FileMetaInfo metaInfoBuilder(String source) {

        FileMetaInfo metaInfo = null;

        // Null or empty input skips parsing entirely and returns null.
        if ((source != null) && (source.length() > 0)) {

            // The source is parsed once inside this check and again below, so a payload must pass
            // both parses to produce an object.
            if (!isFileMetaInfoValid(source)) {
                return null;
            }

            try {
                JSONObject fileMetaInfoData = new JSONObject(source);

                // create fmi if we have valid payload
                metaInfo = new FileMetaInfo();
                if (fileMetaInfoData.has("caption")) {
                    metaInfo.setCaption(fileMetaInfoData.getString("caption"));
                }
                if (fileMetaInfoData.has("file_name")) {
                    metaInfo.setFileName(fileMetaInfoData.getString("file_name"));
                }
                if (fileMetaInfoData.has("file_size")) {
                    metaInfo.setFileSize(fileMetaInfoData.getString("file_size"));
                }
            } catch (JSONException je) {
                // Any JSON error discards the partly filled object, so callers receive either a
                // complete result or null.
                metaInfo = null;
            }
        }

        return metaInfo;
    }

    /**
     * Returns true only for a non-empty JSON object string whose meta_flag_check reads as true.
     * Any parse failure yields false instead of an exception.
     */
    public static boolean isFileMetaInfoValid(String source) {
        boolean isValid = false;
        if ((source != null) && (source.length() > 0)) {
            try {
                JSONObject fileMetaInfoData = new JSONObject(source);
                // A missing flag leaves the result false. A flag value that getBoolean cannot read
                // as a boolean throws JSONException, which the catch below turns into false.
                if (fileMetaInfoData.has("meta_flag_check")) {
                    isValid = fileMetaInfoData.getBoolean("meta_flag_check");
                }
            } catch (JSONException je) {
            }
        }
        return isValid;
    }
}

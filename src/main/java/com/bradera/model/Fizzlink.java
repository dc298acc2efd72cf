/*
 * Holds one shared link with its file details, and converts it to and from other forms.
 * formatFromMessage turns a Message into JSON text, and parsingFizzlinkFromTextMessage reads such
 * text back into a new instance. parsingFizzlinkFromCursor builds an instance from a database row.
 * Both parsers start from the field defaults and fill only what they find, so they return an
 * object even when parsing fails. The formatter writes "mt" as a mime type string, so the text
 * parser, which reads it with optInt, sets data type 0 unless that string is numeric.
 */
package com.bradera.model;

import android.database.Cursor;
import android.net.Uri;

import com.bradera.service.CatfishRESTAPI;
import com.bradera.util.Log;
import com.bradera.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Fizzlink {
    public static final String TAG = "Fizzlink";

    public static final String FIZZLINK_URL_DEFAULT = "fl.bradera.com";

    // data
    private String mFilePath = "";
    private String mLink = "";
    private String mMessage = "";
    private String mImgThumbUri = "";
    private int mDataType = 0;
    private String mDescription = "";
    private String mSenderName = "";
    private String mSenderPin = "";
    private String mFileName = "";
    private long mTimeStamp = 0;
    private long mSequence = 0;
    private int mProgress = 0;
    private int mDataSize = 0;
    private boolean mIsSelected = false;
    private boolean mDownloaded = false;
    private boolean mIsNoData = false;

    /**
     * Kept apart from mSequence. No parser or formatter here sets these two fields, so they stay
     * null and 0 until a caller sets them.
     */
    private String mObjectOwner = null;
    private long mObjectSequence = 0;

    public void setObjectOwner(String owner) {mObjectOwner = owner;}
    public String getObjectOwner() { return mObjectOwner; }

    public void setObjectSequence(long seq) {mObjectSequence = seq;}
    public long getObjectSequence() { return mObjectSequence; }

    /// setters
    public void setFilePath(String path) { mFilePath = path; }
    public boolean isDownloaded() { return mDownloaded; }
    public void setDownloaded(boolean fizzlinkDownloaded) { mDownloaded = fizzlinkDownloaded; }
    public void setLink(String link) { mLink = link; }
    public void setMessage(String msg) { mMessage = msg; }
    /**
     * Takes a boxed Long that is unboxed into the primitive field, so passing null throws
     * NullPointerException. setSequence behaves the same way.
     */
    public void setTimeStamp(Long timestamp) {mTimeStamp = timestamp;}
    public void setProgress(int progress) {mProgress = progress;}
    public void setSequence(Long seq) {mSequence = seq;}
    public void setImgThumbUri(String uri) { mImgThumbUri = uri; }
    public void setDataType(int type) { mDataType = type; }
    public void setDescription(String desc) { mDescription = desc; }
    public void setSenderName(String name) { mSenderName = name; }
    public void setSenderPin(String pin) { mSenderPin = pin; }
    public void setFileName(String name) { mFileName = name; }
    public void setDataSize(int size) { mDataSize = size; }
    public void setSelection(boolean isSelected) {mIsSelected = isSelected;}
    public void setNoData(boolean isNoData) {mIsNoData = isNoData;}

    // getters
    public String getFilePath() { return mFilePath; }
    public String getLink() { return mLink; }
    public String getMessage() { return mMessage; }
    public Long getTimeStamp() { return mTimeStamp; }
    public int getProgress() { return mProgress; }
    public long getSequence() { return mSequence; }
    public String getImgThumbUri() { return mImgThumbUri; }
    public int getDataType(){return mDataType;}
    public String getDescription(){return mDescription;}
    public String getSenderName(){return mSenderName;}
    public String getSenderPin() { return mSenderPin; }
    public String getFileName(){return mFileName;}
    public int getDataSize() {return mDataSize;}
    public boolean isSelected() { return mIsSelected; }
    public boolean isNoData() { return mIsNoData;}

    /**
     * util functions
     */

     public static String getSlinkFromJson(String message) {
         // Returns "" when the text is not a JSON object or has no "simplelink" key, because
         // getString throws JSONException for a missing key. A non-string value comes back in its
         // string form.
         String slink = "";

         try {
             JSONObject json = new JSONObject(message);
             slink = json.getString("simplelink");
         } catch (JSONException e) {
             slink = "";
         }

         return slink;
     }

    /**
     * Never returns null; every key is optional. Keys are read in this order, and a JSONException
     * stops the rest. A non-numeric "mt" is read as 0, and a non-numeric "filesize" leaves the
     * size at its default, while earlier fields stay set.
     */
    public static Fizzlink parsingFizzlinkFromTextMessage(String message) {
        Fizzlink fizzlink = new Fizzlink();

        try {
            JSONObject json = new JSONObject(message);

            if (json.has("simplelink")) fizzlink.setLink(json.getString("simplelink"));
            if (json.has("filepath")) fizzlink.setFilePath(json.getString("filepath"));
            if (json.has("filename")) fizzlink.setFileName(json.getString("filename"));
            if (json.has("message")) fizzlink.setDescription(json.getString("message"));
            // optInt accepts a number or a numeric string such as "3". Any other value gives 0.
            if (json.has("mt")) fizzlink.setDataType(json.optInt("mt"));
            // formatFromMessage writes "filesize" as a string, and getInt converts a numeric
            // string, so "2048" becomes 2048.
            if (json.has("filesize")) fizzlink.setDataSize(json.getInt("filesize"));


        } catch (JSONException e) {
            // not fizzlink
        }

        return fizzlink;
    }

    /**
     * The cursor must already be on a row. Each column is optional: getColumnIndex gives -1 for a
     * missing column, and that field keeps its default. A present column holding SQL NULL can make
     * getString return null, which replaces the "" default.
     */
    public static Fizzlink parsingFizzlinkFromCursor(Cursor cursor) {
        Fizzlink fizzlink = new Fizzlink();

        int fizzlink_filepathindex = cursor.getColumnIndex("fizzlinkfilepath");
        int fizzlink_filenameindex = cursor.getColumnIndex("fizzlinkfilename");
        int fizzlink_descindex = cursor.getColumnIndex("fizzlinkdesc");
        int fizzlink_sendernameindex = cursor.getColumnIndex("fizzlinksendername");
        int fizzlink_senderpinindex = cursor.getColumnIndex("fizzlinksenderpin");
        int fizzlink_datatypeindex = cursor.getColumnIndex("fizzlinkdatatype");
        int fizzlink_datasizeindex = cursor.getColumnIndex("fizzlinkdatasize");
        int fizzlink_downloadedindex = cursor.getColumnIndex("fizzlinkdownloaded");
        int slink_idx = cursor.getColumnIndex("slink");

        // set slink
        if (slink_idx >= 0) {
            fizzlink.setLink( cursor.getString(slink_idx));
        }
        if (fizzlink_filepathindex >= 0) {
            fizzlink.setFilePath( cursor.getString(fizzlink_filepathindex));
        }
        if (fizzlink_filenameindex >= 0) {
            fizzlink.setFileName( cursor.getString(fizzlink_filenameindex));
        }
        if (fizzlink_descindex >= 0) {
            fizzlink.setDescription( cursor.getString(fizzlink_descindex));
        }
        if (fizzlink_sendernameindex >= 0) {
            fizzlink.setSenderName( cursor.getString(fizzlink_sendernameindex));
        }
        if (fizzlink_senderpinindex >= 0) {
            Log.d(TAG, "sender pin: " + cursor.getString(fizzlink_senderpinindex));
            fizzlink.setSenderPin( cursor.getString(fizzlink_senderpinindex));
        }
        if (fizzlink_datatypeindex >= 0) {
            fizzlink.setDataType( cursor.getInt(fizzlink_datatypeindex));
        }
        if (fizzlink_datasizeindex >= 0) {
            fizzlink.setDataSize( cursor.getInt(fizzlink_datasizeindex));
        }
        if (fizzlink_downloadedindex >= 0) {
            // Any non-zero value counts as downloaded, so 1 and 2 both give true, and only 0 gives
            // false.
            int downloaded = cursor.getInt(fizzlink_downloadedindex);
            if (downloaded == 0) {
                fizzlink.setDownloaded(false);
            } else {
                fizzlink.setDownloaded(true);
            }
        }

        return fizzlink;
    }

    /**
     * Returns null for a null message, for a share type with empty text, and for any other type
     * whose slink is null, empty or "0".
     */
    public static String formatFromMessage(Message msg) {
        if (msg == null) return null;

        // The message type is used as an ordinal index into MessageType, so a type outside 0 to
        // values().length - 1 throws ArrayIndexOutOfBoundsException.
        CatfishRESTAPI.MessageType messageType = CatfishRESTAPI.MessageType.values()[msg.getType()];
        // handle message types to handle with fizzlink instances
        switch (messageType) {
            // These three share types already carry JSON in their text, which is returned
            // unchanged, with empty text becoming null. Every other type falls through and builds
            // JSON from the slink.
            case SHARE_SLINK_AT_POOL :
            case SHARE_SLINK_AT_COMMENT :
            case SHARE_SLINK:
                String json = msg.getText();
                if (json == null || json.isEmpty()) {
                    json = null;
                } else {
                    Log.d(TAG, "result generate json text from message[PASSTHROUGH] : " + json);
                }
                return json;
        }

        String json = null;
        String slink = msg.getSlink();
        Log.d(TAG, "slink:"+ slink);
        if (!(slink == null || slink.isEmpty() || slink.compareTo("0") == 0)) {
            // The path is taken from the data path, then the image path, then the voice path, and
            // is null when all three are empty.
            String filepath = getFilePathFromMessage(msg);
            String filename = Utils.getFileNameFromPath(filepath);
            Log.d(TAG, "filename:"+ filename);
            String mimetype = null;
            // The mime type is guessed from the file name alone, so it is left out of the JSON
            // when there is no name.
            if (filename != null) {
                mimetype = Utils.getmimetype(Uri.parse(filename));
            }

            String filesize = "";
            Log.d(TAG, "messagetext: " + msg.getText());
            String msgtext = msg.getText();
            String messagetext = "";
            // When the text is valid file meta info, it supplies the caption and the size, and it
            // supplies the file name only if the path gave none. Otherwise the whole text becomes
            // the caption and filesize stays "".
            if (FileMetaInfo.isFileMetaInfoValid(msgtext)) {
                FileMetaInfo fileMetaInfo = FileMetaInfo.metaInfoBuilder(msgtext);
                if (filename == null) {
                    filename = fileMetaInfo.getFileName();
                }
                filesize = fileMetaInfo.getFileSize();
                messagetext = fileMetaInfo.getCaption();
            } else {
                messagetext = msg.getText();
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("slink", "bradera://" + FIZZLINK_URL_DEFAULT + "/" + slink);
                jsonObject.put("message", messagetext);
                // With Android's org.json, putting a null value removes the key, so a null
                // filename, filepath or message text is left out of the output.
                jsonObject.put("filename", filename);
                jsonObject.put("filesize", filesize);
                jsonObject.put("filepath", filepath);
                jsonObject.put("timestamp", msg.getTimeStamp());
                jsonObject.put("simplelink", slink);
                if (mimetype != null) {
                    jsonObject.put("mt", mimetype);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            json = jsonObject.toString();

            Log.d(TAG, "result generate json text from message : " + json);
        }

        return json;
    }

    /**
     * Returns the first non-empty path among the data, image and voice file paths, or null when
     * all three are null or empty. An empty string is never returned.
     */
    private static String getFilePathFromMessage(Message msg) {
        if (msg == null) return null;

        String filepath = msg.getDataFilePath();
        if (filepath == null || filepath.isEmpty()) {
            filepath = msg.getImageFilePath();
        }
        if (filepath == null || filepath.isEmpty()) {
            filepath = msg.getVoiceFilePath();
        }
        if (filepath == null || filepath.isEmpty()) {
            return null;
        }

        return filepath;
    }
}

/*
 * Uploads one local file to a pool discussion or topic in 256 KB chunks. It then names, links and
 * announces the file on the server, and mirrors each stage into the local pool database and into
 * UPLOAD_POOL broadcasts. run() opens the file, may resume from a persisted offset, records a
 * queued discussion row, starts thumbnail work and posts PoolDataUploadChunk, which reposts itself
 * once per chunk. At end of file the chain runs SetDsName, then optionally ThumbUploadChunk, then
 * GetSlinkFromServer, which posts PoolUploadNotifyMember and PoolNotifyUploadComplete. Every stage
 * shares the outer stream, buffer, offset and size fields, so the two chunk loops must run one
 * after the other.
 */
package com.bradera.pool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;

import com.bradera.R;
import com.bradera.media.ImageThumbnailer;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.CatfishUIBinder;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.IDropableRunnable;
import com.bradera.service.SlinkFileInfoExecutor;
import com.bradera.service.uisvcexec.GetStreamThumbnailExecutor;
import com.bradera.svcpersistent.DataStorageDownloadInfo;
import com.bradera.svcpersistent.DataStorageUploadBase;
import com.bradera.util.FizzlinkUtil;
import com.bradera.util.Log;
import com.bradera.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built on the caller's thread, then run(); after that the work continues in runnables posted to
 * the service's handlers, and each of them reads and writes this object's fields.
 */
public class PoolDataUploadExecutor extends DataStorageUploadBase implements Runnable {
    
    private final static String TAG = "PoolDataUploadExecutor";

    private CatfishService mService = null;
    /**
     * Host used for every REST call. Each retry path replaces it with
     * CatfishService.getServerHost() before rescheduling, so a retry may go to a different host
     * than the first attempt.
     */
    private volatile String mServer = null;
    private volatile String mUserpin = null;
    private volatile String mUsername = null;
    /**
     * Expected as "owner:sequence". The owner and a long sequence are split out for the database
     * row and for conferenceSendData, so a key without a colon, or with a non-numeric second part,
     * throws.
     */
    private String topic_key = null;

    private ICatfishClientInterface mClientInterface = null;

    private String mSlink = null;
    private String[] mRecipients = null;
    private String mRcpts = null;
    private String mDataPath = null;
    /**
     * Local identifier of this upload. It keys the discussion row, the persisted task state and
     * every UPLOAD_POOL broadcast, and it is the only value the cancel receiver accepts. run() may
     * replace it with the key stored by an earlier attempt.
     */
    private long mSequence = 0;
    /**
     * Separate server object sequence for the thumbnail. ThumbUploadChunk uploads under it, and
     * SetDsName passes it in the description JSON as objsequencethumb.
     */
    private volatile long mSequenceThumb = 0;
    /**
     * Server object sequence that the data chunks are uploaded under; it is kept equal to
     * mSequence, including after a resume.
     */
    private volatile long mObjSequence = 0;
    /**
     * Thumbnail URI string, written by every PoolNotifyThumbnailReady constructor, null included.
     * SetDsName reads it to decide whether a thumbnail upload follows, so a thumbnail that is not
     * ready by then is not uploaded.
     */
    private String mThumburi = null;


    CatfishMessageObject mMessageObject = null;

    private String mMessage = null;
    private File mDataFile = null;
    /**
     * Offset of the next byte to send. It becomes byteend + 1 after each accepted chunk and is
     * reset to 0 when SetDsName switches the stream to the thumbnail.
     */
    private int mBytestart = 0;
    /**
     * Running total of accepted bytes, used for data progress. It starts at the resume offset, so
     * a resumed upload reports progress over the whole file.
     */
    private int mChunksent = 0;
    /**
     * Byte count of the current buffer as returned by read(); it is -1 once the stream is at end
     * of file.
     */
    private int mChunksize = 0;
    /**
     * The length is narrowed from long to int, so only lengths up to Integer.MAX_VALUE are held
     * as-is. SetDsName replaces it with the thumbnail length when it switches streams.
     */
    private volatile int mDatasize = 0;
    /**
     * Upper bound of one chunk, 262144 bytes. The buffer is allocated at this size and reused for
     * every read of the current stream.
     */
    private final static int mChunkMaxSize = 256 * 1024;
    private byte[] mChunkbuffer = null;
    private FileInputStream mChunkstream = null;
    /**
     * True when the next run must read a fresh chunk. Retry paths clear it so the same buffer and
     * mChunksize are sent again; only an accepted chunk or SetDsName's stream switch sets it
     * again.
     */
    private boolean bNeedRead = true;
    /**
     * Message as passed to the constructor, stored unchanged in the task state JSON next to the
     * data type.
     */
    private String mRawMessage = null;
    /**
     * Set by mCancelUploadReceiver. The chunk loops check it both before and after each chunk
     * upload and stop reposting once they see it.
     */
    private boolean cancelUpload = false;

    /**
     * Ordinal of a PoolDataType; every check compares it with ordinal().
     */
    private int datatype = 0;

    /**
     * Listens for CANCEL_POOL_UPLOAD broadcasts and flags this upload only when the broadcast's
     * sequence equals a non-zero mSequence.
     */
    private BroadcastReceiver mCancelUploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
             // A missing extra reads as 0, which never matches, so broadcasts without a sequence
             // are ignored.
             long seq =  intent.getLongExtra("sequence", 0);
              if(seq==0){
                  Log.d(TAG,"INVALID SEQUENCE: DO NOT CANCEL");
              }else if(mSequence !=0 && mSequence == seq){
                  Log.d(TAG,"-----BATALKAN DOWNLOAD ---- SEQ-NYA = " + seq + " OBJSEQ=" + mObjSequence + " SEQ " + mSequence);

                  // Only the flag is set here. The running chunk stage sees it at its next check
                  // and does the rollback broadcast and cleanup.
                  cancelUpload=true;

              }else{
                  Log.d(TAG,"Current Sequence is INVALID or 0: DO NOT CANCEL");
              }

        }
    };


    /**
     * Bytes decoded as UTF-8 that replace every ':' in the user's text before it is embedded in
     * colon-separated server messages, so user text cannot add extra fields.
     */
    public static final byte[] messageCharSubstitute = {-18, -86, -86};
    private static final String LONG_MESSAGE = "_longmessage_";

    /**
     * Types are passed and stored as ordinals (the constructor argument and the task state's
     * dataType), so the order of the constants is part of that stored format.
     */
    public static enum PoolDataType {
        UNDEFINED,
        FILE,
        VOICE,
        IMAGE,
        TOPIC_IMAGE,
        TOPIC_ATTACH,
        FRIEND_PP,
        VIDEO,
        LONG_MESSAGE
    }

    /**
     * Sends an initial progress 0 broadcast under a fresh sequence and registers the cancel
     * receiver. The chunk stages' completion, error, cancel and drop paths are the places that
     * unregister it.
     */
    public PoolDataUploadExecutor(ICatfishClientInterface ifClient, CatfishService svc, String server, String userpin, String username, String topic_key, String filepath,int type, String Message) {
        this.topic_key = topic_key;
        mClientInterface = ifClient;
        mService = svc;
        mServer = server;
        mUserpin = userpin;
        mUsername = username;
        mDataPath = filepath;
        // Two sequences are drawn: one for the data object and one for the thumbnail object.
        mSequence = CatfishRESTAPI.uniqueMonotonicSequence();
        mSequenceThumb = CatfishRESTAPI.uniqueMonotonicSequence();
        mObjSequence = mSequence;
        this.datatype = type;
        this.mRawMessage = Message;
        mMessage = Message;
        mDataFile = new File(filepath);
        // File.length() returns 0 for a missing file, so mDatasize is 0 in that case and run()
        // then stops when opening the stream fails.
        Long length= mDataFile.length();
        mDatasize = length.intValue();
        Intent intent = new Intent("com.bradera.intents.action.UPLOAD_POOL");
        intent.putExtra("progress", 0);
        intent.putExtra("sequence", mSequence);
        LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);

        // Registered through LocalBroadcastManager, so only broadcasts sent inside this process
        // reach it.
        LocalBroadcastManager.getInstance(mService).registerReceiver(mCancelUploadReceiver, new IntentFilter("com.bradera.intents.action.CANCEL_POOL_UPLOAD"));
    }

    /**
     * First stage: it opens the file, restores resume state, writes the queued discussion row,
     * starts thumbnail creation and hands off to PoolDataUploadChunk. If the file cannot be opened
     * it returns early and sends no row and no broadcast.
     */
    public void run() {

        try {
            // The stream and buffer live in fields because every later chunk run reads from them.
            mChunkstream = new FileInputStream(mDataFile);
            mChunkbuffer = new byte[mChunkMaxSize];
        } catch (FileNotFoundException e) {
            Log.e(TAG, "----POOLBCAST FAIL TO ACCESS DATA FILE: " + e.toString());
            mChunkstream = null;
            return;
        }

        // On resume the stored offset and key replace the fresh values. mChunksent starts at the
        // offset so progress counts earlier bytes, and mSequence and mObjSequence take the stored
        // key so chunks continue the same object. For example, a stored offset of 524288 skips two
        // full chunks.
        if (isResumeProcess()) {
            mBytestart = getResumeUploadData().mBytestart;
            mChunksent = mBytestart;
            mSequence = Long.parseLong(getResumeUploadData().mKey);
            mObjSequence = mSequence;
            try {
                // Skipping positions the stream so that the next read starts at mBytestart, which
                // is the offset sent with that chunk.
                mChunkstream.skip(mBytestart);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        PoolDataStorage ds = new PoolDataStorage(mService);

        CatfishMessageObject msg = new CatfishMessageObject();
        msg.userpin = mUserpin;
        msg.username = mUsername;
        msg.topic_key = topic_key;
        // Voice uploads are recorded in voicefilepath; every other type goes in datafile_path.
        if (datatype == PoolDataType.VOICE.ordinal()) {
            msg.voicefilepath = mDataPath;
        } else
            msg.datafile_path = mDataPath;
        // Both branches build the stored text with the file's meta info, using empty text when no
        // message was given.
        if (mMessage != null && mMessage.length() > 0) {
            msg.message = PoolDataStorage.messageWithMetaInfoBuilder(mMessage, mDataFile);
        } else {
            msg.message = PoolDataStorage.messageWithMetaInfoBuilder("", mDataFile);
        }
        // The owner and the object sequence are the two halves of topic_key.
        msg.object_owner = topic_key.split(":")[0];
        msg.object_sequence = Long.parseLong(topic_key.split(":")[1]);
        // The local sequence serves as both receive timestamp and row key, so
        // PoolNotifyUploadFailed, PoolNotifyThumbnailReady and PoolNotifyUploadComplete can later
        // update this same row by sequence.
        msg.rcvtimestamp = mSequence;
        msg.sequence = mSequence;
        msg.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.QUEUEING;

        //set message type
        if(datatype==PoolDataType.VIDEO.ordinal()){
            msg.messagetype = CatfishRESTAPI.MessageType.BCASTCONFERENCE_VIDEO;
        }else {
            msg.messagetype = CatfishRESTAPI.MessageType.BCASTCONFERENCE;
        }

        // Only discussion uploads get a queued row here. Topic images, topic attachments and
        // friend profile pictures write no discussion row in this method.
        if (datatype != PoolDataType.TOPIC_IMAGE.ordinal() && datatype != PoolDataType.TOPIC_ATTACH.ordinal() && datatype != PoolDataType.FRIEND_PP.ordinal()) {
            if (ds.storeSingleDiscuss(msg)) {
                String msgTemp = msg.message;
                if (msg.message.split(":").length > 2)
                    msg.message = msg.message.split(":")[2];
                else
                    msg.message = mService.getString(R.string.gallery_no_message);
                msg.senderpin = msg.userpin;
                msg.sendername = msg.username;
                msg.message = msgTemp;
                // After storing, the whole discussion is reloaded and delivered to the client
                // through the main handler, so the queued entry appears.
                Cursor cursor = ds.getDiscuss(msg.topic_key);
                mService.postToMainHandler(new PoolDatabaseRespon(mClientInterface, "com.bradera.pool.db.DISCUSS", cursor));
            }
        } else if (datatype == PoolDataType.TOPIC_IMAGE.ordinal()) {
            // No PoolThumbnailUploader is posted for a topic image. Its thumbnail URI still
            // reaches mThumburi, which SetDsName may upload through ThumbUploadChunk.
            ImageThumbnailer thumbnailer = new ImageThumbnailer(mService, msg.userpin, 0) {
                @Override
                protected void onPostExecute(Uri result) {
                    if (result != null) {
                        mService.postToDBHandler(new PoolNotifyThumbnailReady(result));
                        Log.d(TAG, "Thumbnail is created: " + result.toString());
                    } else {
                        Log.d(TAG, "Thumbnail FAIL to create");
                    }
                }
            };

            thumbnailer.execute(Uri.fromFile(mDataFile));
        } else {
            if (datatype == PoolDataType.TOPIC_IMAGE.ordinal()) {
                mService.postToDBHandler(new PoolNotifyThumbnailReady(null));
            }
        }

        // Create thumbnail for image and video files
        if (datatype == PoolDataType.FILE.ordinal()) {
            // Only FILE uploads derive a thumbnail from the type of the file name. The two
            // recognised types build one; any other type posts PoolNotifyThumbnailReady(null),
            // which also clears mThumburi.
            String dataflpath = mDataFile.getName();
            Log.d(TAG, "url :" + dataflpath);
            if (Utils.getFileTypeFromPath(dataflpath) == 1) {
                ImageThumbnailer dataThumbnailer = new ImageThumbnailer(mService, msg.userpin, 0, 2.0F) {
                    @Override
                    protected void onPostExecute(Uri result) {
                        if (result != null) {
                            // On success the thumbnail is uploaded by PoolThumbnailUploader under
                            // mObjSequence and is also recorded in the discussion row. Building
                            // PoolNotifyThumbnailReady sets mThumburi as well.
                            mService.postToServiceHandler(new PoolThumbnailUploader(mService, mServer, mUserpin, mUsername, topic_key, result, mObjSequence), 2);
                            mService.postToDBHandler(new PoolNotifyThumbnailReady(result));
                            Log.d(TAG, "Thumbnail is created: " + result.toString());
                        } else {
                            Log.d(TAG, "Thumbnail FAIL to create");
                        }
                    }
                };

                dataThumbnailer.execute(Uri.fromFile(mDataFile));
            } else if (Utils.getFileTypeFromPath(dataflpath) == 6) {
                // This type builds its thumbnail from the absolute path. A failed result still
                // posts PoolNotifyThumbnailReady(null), so the discussion is reloaded anyway.
                ImageThumbnailer dataThumbnailer = new ImageThumbnailer(mService, msg.userpin, 0, true, mDataFile.getAbsolutePath()) {
                    @Override
                    protected void onPostExecute(Uri result) {
                        if (result != null) {
                            mService.postToServiceHandler(new PoolThumbnailUploader(mService, mServer, mUserpin, mUsername, topic_key, result, mObjSequence), 2);
                            mService.postToDBHandler(new PoolNotifyThumbnailReady(result));
                        } else {
                            mService.postToDBHandler(new PoolNotifyThumbnailReady(null));
                        }
                    }
                };

                dataThumbnailer.execute(Uri.fromFile(mDataFile));
            } else {
                mService.postToDBHandler(new PoolNotifyThumbnailReady(null));
            }
        }

        Log.d(TAG, "Trace upload: " + mSequence);

        // This second progress 0 broadcast carries mSequence after any resume replacement, so the
        // UI tracks the key the chunks actually use.
        Intent intent = new Intent("com.bradera.intents.action.UPLOAD_POOL");
        intent.putExtra("progress", 0);
        intent.putExtra("sequence", mSequence);
        LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);

        // Hands off to the chunk loop; run() itself makes no REST call.
        mService.postToServiceHandler(new PoolDataUploadChunk(), 2);
    }

    /**
     * Marks the discussion row for mSequence as BCASTFAIL and refreshes the client.
     * PoolDataUploadChunk posts it from its cancel and drop paths.
     */
    private class PoolNotifyUploadFailed implements Runnable {
        public void run() {
            PoolDataStorage ds = new PoolDataStorage(mService);
            CatfishMessageObject msg = new CatfishMessageObject();

            msg.topic_key = topic_key;
            msg.sequence = mSequence;
            msg.message = PoolDataStorage.messageWithMetaInfoBuilder("", mDataFile);
            msg.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.BCASTFAIL;
            msg.updateLastMessageStatus = true;
            if (ds.updateDiscussContent(msg)) {
                Cursor cursor = ds.getDiscuss(msg.topic_key);
                mService.postToMainHandler(new PoolDatabaseRespon(mClientInterface, "com.bradera.pool.db.DISCUSS", cursor));
            }
        }
    }

    /**
     * Announces the uploaded object to the topic by sending a colon-separated descriptor through
     * conferenceSendData. It is posted only after GetSlinkFromServer has stored mSlink, because
     * the default descriptor includes it.
     */
    private class PoolUploadNotifyMember implements Runnable, IDropableRunnable {
        private long mAge = System.currentTimeMillis();

        private CatfishRESTAPI catfishRestAPI = null;

        public int scheduleNum = 0;

        public void incraseScheduleNum() {
            scheduleNum = scheduleNum + 1;
        }

        public int getScheduleNum() {
            return scheduleNum;
        }

        public long getAge() {
            return mAge;
        }

        public void dropRunnable() {
            // TODO: handle during restart and use the last data filepath in
            // database
        }

        public void setRestAPI(CatfishRESTAPI restApi) {
            catfishRestAPI = restApi;
        }

        @Override
        public void run() {
            String messageToSend = null;
            // Each ':' in the user text is replaced so the text stays one field. On
            // UnsupportedEncodingException the raw text is used instead.
            try {
                if (mMessage != null)
                    messageToSend = mMessage.replace(":", new String(messageCharSubstitute, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                messageToSend = mMessage;
                e.printStackTrace();
            }
            String message;
            CatfishRESTAPI.CatfishResult res;
            // The prefix follows the data type. For example, a VIDEO of clip.mp4 with text "hi"
            // becomes "video:clip.mp4:hi", while any type not listed gets "file:name:text:slink".
            if (datatype == PoolDataType.VOICE.ordinal()) {
                message = "voice:" + mDataFile.getName();
            } else if (datatype == PoolDataType.TOPIC_IMAGE.ordinal()) {
                message = "topic_image:" + mDataFile.getName();
            } else if (datatype == PoolDataType.TOPIC_ATTACH.ordinal()) {
                message = "topic_attach:" + mDataFile.getName();
            } else if (datatype == PoolDataType.FRIEND_PP.ordinal()) {
                message = "friend_pp:" + mDataFile.getName();
            } else if (datatype == PoolDataType.VIDEO.ordinal()) {
                message = "video:" + mDataFile.getName() + ":" + messageToSend;
            } else {
                message = "file:" + mDataFile.getName() + ":" + messageToSend + ":" + mSlink;
            }
            // Only VIDEO is sent with message type BCASTCONFERENCE_VIDEO; every other branch makes
            // the same BCASTCONFERENCE call.
            if (datatype == PoolDataType.TOPIC_IMAGE.ordinal()) {
                res = catfishRestAPI.conferenceSendData(mServer, mUserpin, mUsername, topic_key.split(":")[0], Long.parseLong(topic_key.split(":")[1]), CatfishRESTAPI.MessageType.BCASTCONFERENCE.ordinal(), message, mSequence,mObjSequence);
            } else if (datatype == PoolDataType.TOPIC_ATTACH.ordinal()) {
                res = catfishRestAPI.conferenceSendData(mServer, mUserpin, mUsername, topic_key.split(":")[0], Long.parseLong(topic_key.split(":")[1]), CatfishRESTAPI.MessageType.BCASTCONFERENCE.ordinal(), message, mSequence,mObjSequence);
            } else if (datatype == PoolDataType.VIDEO.ordinal()) {
                res = catfishRestAPI.conferenceSendData(mServer, mUserpin, mUsername, topic_key.split(":")[0], Long.parseLong(topic_key.split(":")[1]), CatfishRESTAPI.MessageType.BCASTCONFERENCE_VIDEO.ordinal(), message, mSequence,mObjSequence);
            } else {
                res = catfishRestAPI.conferenceSendData(mServer, mUserpin, mUsername, topic_key.split(":")[0], Long.parseLong(topic_key.split(":")[1]), CatfishRESTAPI.MessageType.BCASTCONFERENCE.ordinal(), message, mSequence,mObjSequence);
            }

            // Success ends this stage. A failure reschedules this same runnable against a fresh
            // host, and any other result is dropped without telling the UI.
            if (res.hasSuccess()) {
            } else if (res.hasFailure()) {
                mServer = CatfishService.getServerHost();
                mService.scheduleRunnableToService(this, 2);
            } else {
                Log.e(TAG, "Error Sending Data: DROP");
            }
        }

    }

    /**
     * Records a created thumbnail in the database and refreshes the client. Constructing it
     * already publishes the URI to mThumburi for SetDsName.
     */
    public class PoolNotifyThumbnailReady implements Runnable {
        private String thumb_uri = null;

        /**
         * A null URI leaves thumb_uri null and resets mThumburi to null.
         */
        public PoolNotifyThumbnailReady(Uri uri) {
            if (uri != null) {
                thumb_uri = uri.toString();
            }
            mThumburi = thumb_uri;
        }

        @Override
        public void run() {
            PoolDataStorage ds = new PoolDataStorage(mService);
            CatfishMessageObject msg = new CatfishMessageObject();
            msg.topic_key = topic_key;
            msg.imagethumb_uri = thumb_uri;
            // Topic images store the image path and thumbnail in the topic row and reload all
            // topics, while FILE and VIDEO update the discussion row by mSequence. Without a URI
            // only the reload happens, and other types do nothing.
            if (datatype == PoolDataType.TOPIC_IMAGE.ordinal()) {
                msg.image_path = mDataFile.getAbsolutePath();
                if (thumb_uri != null)
                    ds.updateSingleTopicContent(msg);

                Cursor cursor = ds.getAllTopic();
                mService.postToMainHandler(new PoolDatabaseRespon(mClientInterface, "com.bradera.pool.db.TOPIC", cursor));
            } else if (datatype == PoolDataType.FILE.ordinal()|| datatype == PoolDataType.VIDEO.ordinal() ) {
                msg.sequence = mSequence;
                if (thumb_uri != null)
                    ds.updateDiscussContent(msg);

                Cursor cursor = ds.getDiscuss(topic_key);
                mService.postToMainHandler(new PoolDatabaseRespon(mClientInterface, "com.bradera.pool.db.DISCUSS", cursor));
            }
        }

    }

    /**
     * Delivers a database cursor to the client through the main handler, or closes the cursor when
     * the client is absent or finished.
     */
    public class PoolDatabaseRespon implements Runnable {

        private String uniqueKey = null;
        private ICatfishClientInterface ifselfclient = null;
        private Cursor ifcursor = null;

        public PoolDatabaseRespon(ICatfishClientInterface client, String key, Cursor cursor) {
            uniqueKey = key;
            ifselfclient = client;
            ifcursor = cursor;
        }

        public void run() {
            if (ifselfclient != null && ifselfclient.isFinish() == false) {
                // For the DROPPED key the client's onPoolTopicDeleted is called and the cursor is
                // closed here instead of being passed on.
                if (uniqueKey.compareTo("com.bradera.pool.db.DROPPED") == 0) {
                    ifselfclient.onPoolTopicDeleted(null);

                    if (ifcursor != null)
                        ifcursor.close();
                } else {
                    // Every other key, the TOPIC reload included, is converted with
                    // GET_POOL_DISCUSS and handed to the client under its own key. This path does
                    // not close the cursor.
                    Object objresult = ifselfclient.transfromDBCursor(CatfishUIBinder.DatabaseRequestOP.GET_POOL_DISCUSS, ifcursor, 0);
                    ifselfclient.onDatabaseResponse(uniqueKey, objresult, 0);
                }
            } else if (ifcursor != null) {
                ifcursor.close();
            }

        }

    }

    /**
     * Marks the discussion row BCASTSENT with the slink and the final text, refreshes the client,
     * and broadcasts progress 101 with state 2.
     */
    private class PoolNotifyUploadComplete implements Runnable {

        @Override
        public void run() {
            Log.d(TAG, "Upload Complete. Notify UI");
            PoolDataStorage ds = new PoolDataStorage(mService);
            CatfishMessageObject msg = new CatfishMessageObject();
            msg.topic_key = topic_key;
            msg.sequence = mSequence;
            msg.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.BCASTSENT;
            msg.slink = mSlink;
            // Voice rows show a fixed "sent" string instead of the file meta message.
            if (datatype == PoolDataType.VOICE.ordinal()) {
                msg.message = mService.getString(R.string.voice_sent);
            } else {
                if (mMessage != null && mMessage.length() > 0) {
                    msg.message = PoolDataStorage.messageWithMetaInfoBuilder(mMessage, mDataFile);
                } else {
                    msg.message = PoolDataStorage.messageWithMetaInfoBuilder("", mDataFile);
                }
            }
            String topicSequenceKey = topic_key + String.valueOf(mSequence);
            msg.updateLastMessageStatus = true;
            // A failed update is only logged; the reload and the completion broadcast still
            // follow.
            if (ds.updateDiscussContent(msg)) {
                Log.d(TAG, "UPDATE POOL CONTENT: SUCCESS");
            } else {
                Log.d(TAG, "UPDATE POOL CONTENT: FAIL");
            }

            Cursor cursor = ds.getDiscuss(msg.topic_key);
            mService.postToMainHandler(new PoolDatabaseRespon(mClientInterface, "com.bradera.pool.db.DISCUSS", cursor));

            // Notify UI Upload Complete
            Intent intent = new Intent("com.bradera.intents.action.UPLOAD_POOL");
            intent.putExtra("progress", 101);
            intent.putExtra("progress_state", 2);
            intent.putExtra("sequence", mSequence);
            LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
        }
    }

    /**
     * Chunk loop for the data file. Each run reads at most one chunk (none when retrying), uploads
     * it at mBytestart, and reposts itself until end of file, a cancel or an error.
     */
    private class PoolDataUploadChunk implements Runnable, IDropableRunnable {

        private long mAge = System.currentTimeMillis();

        private CatfishRESTAPI catfishRestAPI = null;

        public int scheduleNum = 0;

        public void incraseScheduleNum() {
            scheduleNum = scheduleNum + 1;
        }

        public int getScheduleNum() {
            return scheduleNum;
        }

        public long getAge() {
            return mAge;
        }

        /**
         * On drop the row is marked failed, the cancel receiver is released and the persisted task
         * state is removed.
         */
        public void dropRunnable() {
            Log.d(TAG, "UPLOAD DROPPED");
            mService.postToDBHandler(new PoolNotifyUploadFailed());
            LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);

            deleteTaskState(String.valueOf(mSequence), false);
        }

        public void setRestAPI(CatfishRESTAPI restApi) {
            catfishRestAPI = restApi;
        }

        @Override
        public void run() {

            // Before every attempt the task state is written under mSequence with the path, size,
            // current offset and a JSON of data type and raw message, so the persisted offset
            // follows mBytestart.
            JSONObject additionalData = new JSONObject();
            try {
                // get chunk info
                additionalData.put("dataType", datatype);
                additionalData.put("message",mRawMessage);
                //then create or update the task state
                updateTaskState(String.valueOf(mSequence), mDataFile.getAbsolutePath(), mDatasize, mBytestart, DataStorageDownloadInfo.DataStorageStreamType.POOL_DATA.ordinal(), additionalData.toString(), false);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // With no stream there is nothing to send. The receiver is released, the UI is rolled
            // back with progress 0 and state 4, and the task state is removed.
            if (mChunkstream == null) {
                Log.d(TAG, "----POOLBCAST: INVALID CHUNKSTREAM (NULL): CANCELED");
                LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);

                // Notify UI Rollback State
                Intent intent = new Intent("com.bradera.intents.action.UPLOAD_POOL");
                intent.putExtra("progress", 0);
                intent.putExtra("sequence", mSequence);
                intent.putExtra("progress_state", 4);
                LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);

                deleteTaskState(String.valueOf(mSequence), false);
                mChunkbuffer = null;
            } else {

                try {
                    // A retry leaves bNeedRead false, so the previous buffer and mChunksize are
                    // sent again without advancing the stream.
                    if (bNeedRead == true) {
                    	bNeedRead = false;
                        // read() may return fewer than 262144 bytes. mChunksize holds the actual
                        // count, and the server must accept exactly that many.
                        mChunksize = mChunkstream.read(mChunkbuffer, 0, mChunkMaxSize);
                    }
                } catch (IOException e) {
                    LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);
                    mChunkbuffer = null;

                    // Notify UI Rollback State
                    Intent intent = new Intent("com.bradera.intents.action.UPLOAD_POOL");
                    intent.putExtra("progress", 0);
                    intent.putExtra("sequence", mSequence);
                    intent.putExtra("progress_state", 4);
                    LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);

                    deleteTaskState(String.valueOf(mSequence), false);
                    return;
                }

                // End of file: read() returned -1. For an empty file this happens on the first
                // run, so no chunk is sent and an mDatasize of 0 is never used as a divisor.
                if (mChunksize <= 0) {
                    Log.d(TAG, "----POOLBCAST: SENT COMPLETE");

                    LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);
                    Log.d(TAG, "mengirim broadcast 100 % untuk pool");

                    try {

                        mChunkstream.close();
                    } catch (IOException e) {
                    }

                    // Naming the object on the server starts the rest of the chain: SetDsName,
                    // then the thumbnail and slink stages.
                    mService.postToServiceHandler(new SetDsName(), 2);

                    // Topic attachments also store the file path on the topic row.
                    if (datatype == PoolDataType.TOPIC_ATTACH.ordinal()) {
                        mService.postToDBHandler(new Runnable() {
                            public void run() {

                                PoolDataStorage ds = new PoolDataStorage(mService);
                                CatfishMessageObject msg = new CatfishMessageObject();
                                msg.topic_key = topic_key;
                                msg.datafile_path = mDataFile.getAbsolutePath();
                                ds.updateSingleTopicContent(msg);
                            }
                        });
                    }

                    // The data upload is finished, so its persisted task state is removed.
                    deleteTaskState(String.valueOf(mSequence), false);
                    mChunkbuffer = null;

                } else {

                    // Cancel seen before sending: broadcast progress 101 with state 3, mark the
                    // row failed and remove the task state. Nothing is reposted, so the chain
                    // stops here.
                    if (cancelUpload) {
                        // Notify UI Rollback State
                        Intent intent = new Intent("com.bradera.intents.action.UPLOAD_POOL");
                        intent.putExtra("progress", 101);
                        intent.putExtra("progress_state", 3);//canceling
                        intent.putExtra("sequence", mSequence);
                        LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
                        mService.postToDBHandler(new PoolNotifyUploadFailed());

                        deleteTaskState(String.valueOf(mSequence), false);
                    } else { //continue upload(not cancel)

                        Log.d(TAG, "Get byte range: bs=" + String.valueOf(mBytestart) + ", chsize=" + String.valueOf(mChunksize) + ", size=" + String.valueOf(mDatasize) + ", ");
                        // Sends bytes mBytestart through mBytestart + mChunksize - 1 of mDatasize
                        // under mObjSequence.
                        CatfishRESTAPI.CatfishResult res = catfishRestAPI.uploadDataChunk(mServer, mUserpin, mObjSequence, mDatasize, mBytestart, mChunksize, mChunkbuffer);

                        // Checked again because a cancel can arrive while the chunk is in flight;
                        // in that case the result is ignored.
                        if (cancelUpload) {
                            // Notify UI Rollback State
                            Intent intent = new Intent("com.bradera.intents.action.UPLOAD_POOL");
                            intent.putExtra("progress", 101);
                            intent.putExtra("progress_state", 3);//canceling
                            intent.putExtra("sequence", mSequence);
                            LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
                            mService.postToDBHandler(new PoolNotifyUploadFailed());

                            deleteTaskState(String.valueOf(mSequence), false);

                        } else {//continue upload(not cancel)
                            if (res.hasSuccess()) {
                                // reset age
                                mAge = System.currentTimeMillis();
                                // A byteend of 0 is treated as nothing stored. The same buffer is
                                // sent again, and the UI shows state 4 in the meantime.
                                if (res.byteend == 0) {
                                    Log.d(TAG, "----Byte End is 0: RESEND");
                                    bNeedRead = false;

                                    Intent intent = new Intent("com.bradera.intents.action.UPLOAD_POOL");
                                    intent.putExtra("progress", 0);
                                    intent.putExtra("sequence", mSequence);
                                    intent.putExtra("progress_state", 4);
                                    LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);

                                    mService.postToServiceHandler(this, 2);
                                    return;
                                } else {
                                    // TODO: handle this situation if the
                                    // buffer received at the server is not as
                                    // expected
                                    if (mChunksize != (res.byteend - mBytestart + 1)) {
                                        // The accepted range must equal the chunk. For example,
                                        // mBytestart 262144 with mChunksize 262144 requires
                                        // byteend 524287; any other value ends the upload with a
                                        // rollback broadcast.
                                        Log.d(TAG, "----TODO: HANDLE THIS BUFFERING PROBLEM: SERVER ACCEPT LESS THAN WE WANT TO.: DROP");
                                        LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);
                                        mChunkbuffer = null;

                                        try {
                                            // Notify UI Rollback State
                                            Intent intent = new Intent("com.bradera.intents.action.UPLOAD_POOL");
                                            intent.putExtra("progress", 0);
                                            intent.putExtra("sequence", mSequence);
                                            intent.putExtra("progress_state", 4);
                                            LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
                                            mChunkstream.close();
                                        } catch (IOException e) {
                                        }

                                        deleteTaskState(String.valueOf(mSequence), false);
                                        res.cleaningup();
                                        return;
                                    }

                                    Log.d(TAG, "Chunk Sent: " + String.valueOf(res.byteend - mBytestart) + " bytes: " + String.valueOf(mBytestart) + "-" + String.valueOf(res.byteend) + ": SELF RE-POST");
                                    // Accepted bytes are added to the total, and the next offset
                                    // becomes byteend + 1, which is where the stream now stands.
                                    mChunksent = mChunksent + ((res.byteend - mBytestart) + 1);// update
                                    // byte
                                    // sent
                                    mBytestart = res.byteend + 1;
                                    // The count is widened to long before multiplying so large
                                    // files do not overflow int. For example, 786432 of 1048576
                                    // bytes gives 75, while a 30 MB file times 100 would exceed
                                    // Integer.MAX_VALUE in int arithmetic.
                                    int progress = (int) (((long) mChunksent * 100) / mDatasize);

                                    Intent intent = new Intent("com.bradera.intents.action.UPLOAD_POOL");
                                    intent.putExtra("progress", progress);
                                    intent.putExtra("sequence", mSequence);
                                    LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);

                                    // Only after an accepted chunk does the next run read new
                                    // data.
                                    bNeedRead = true;
                                    mService.postToServiceHandler(this, 2);
                                }
                            } else if (res.hasFailure()) {
                                Log.d(TAG, "----POOLBCAST: FAILURE !!!: Re Schedule");

                                // Transient failure: keep the current buffer, switch to a fresh
                                // host, show state 4 and reschedule this runnable.
                                bNeedRead = false;

                                mServer = CatfishService.getServerHost();
                                Intent intent = new Intent("com.bradera.intents.action.UPLOAD_POOL");
                                intent.putExtra("progress", 0);
                                intent.putExtra("sequence", mSequence);
                                intent.putExtra("progress_state", 4);
                                LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
                                mService.scheduleRunnableToService(this, 2);

                            } else {
                                // Any other result abandons the upload. The receiver is released,
                                // the UI is rolled back with state 4, the stream is closed and the
                                // task state is removed.
                                Log.e(TAG, "----POOLBCAST: ERROR: DROP");

                                LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);
                                Intent intent = new Intent("com.bradera.intents.action.UPLOAD_POOL");
                                intent.putExtra("progress", 0);
                                intent.putExtra("sequence", mSequence);
                                intent.putExtra("progress_state", 4);
                                LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);

                                mChunkbuffer = null;

                                try {
                                    mChunkstream.close();
                                } catch (IOException e) {
                                }
                                deleteTaskState(String.valueOf(mSequence), false);

                            }

                            res.cleaningup();
                        }
                    }
                }
            }

        }
    }

    /**
     * Same chunk loop as PoolDataUploadChunk, but for the thumbnail file that SetDsName opened,
     * uploaded under mSequenceThumb. It persists no task state, sends no progress broadcasts, and
     * at end of file posts GetSlinkFromServer.
     */
    private class ThumbUploadChunk implements Runnable, IDropableRunnable {

        private volatile long mAge = System.currentTimeMillis();

        private CatfishRESTAPI catfishRestAPI = null;

        public int scheduleNum = 0;

        private String mMsg = null;

        public ThumbUploadChunk(String msg) {
            mMsg = msg;
        }

        public void incraseScheduleNum() {
            scheduleNum = scheduleNum + 1;
        }

        public int getScheduleNum() {
            return scheduleNum;
        }

        public long getAge() {
            return mAge;
        }

        /**
         * Dropping this runnable only releases the cancel receiver.
         */
        public void dropRunnable() {
            // TODO: handle during restart and use the last data filepath in datast db
            LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);
        }

        public void setRestAPI(CatfishRESTAPI restApi) {
            catfishRestAPI = restApi;
        }

        public void run() {
            if (mChunkstream == null) {
                Log.d(TAG, "----DPOOLSHARE_THUMB: INVALID CHUNKSTREAM (NULL): CANCELED");
                LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);
                mChunkbuffer = null;
            } else {

                try {
                    if (bNeedRead == true) {
                    	bNeedRead = false;
                        mChunksize = mChunkstream.read(mChunkbuffer, 0, mChunkMaxSize);
                    }
                } catch (IOException e) {
                    Log.d(TAG, "----DPOOLSHARE_THUMB: FAIL TO READ STREAM: CANCELED");
                    LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);
                    mChunkbuffer = null;
                    return;
                }


                // When the thumbnail stream ends, the chain moves on to fetching the slink, which
                // leads to the member notification.
                if (mChunksize <= 0) {
                    Log.d(TAG, "----DPOOLSHARE_THUMB: SENT COMPLETE-----@@@@");
                    Log.d(TAG, "!@@@ object sequence:" + mSequenceThumb + " object owner" + mUserpin);

                    LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);


                    Log.d(TAG, "----DPOOLSHARE_THUMB: Post To Notify Recipients");
                    mService.postToServiceHandler(new GetSlinkFromServer(), 2);

                    try {
                        mChunkstream.close();
                    } catch (IOException e) {
                    }
                    mChunkbuffer = null;
                } else {
                    // A cancel only releases the receiver. Nothing is reposted, so no slink is
                    // fetched and members are not notified.
                    if (cancelUpload) {
                        Log.d(TAG, "canceling upload is on progress.....");
                        LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);
                    } else {


                        // mDatasize now holds the thumbnail length set by SetDsName, so the
                        // offsets and the total refer to the thumbnail file.
                        CatfishRESTAPI.CatfishResult res = catfishRestAPI.uploadDataChunk(mServer, mUserpin, mSequenceThumb, mDatasize, mBytestart, mChunksize, mChunkbuffer);

                        if (cancelUpload) {
                            Log.d(TAG, "canceling upload is on progress.....");
                            LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);
                        } else {

                            if (res.hasSuccess()) {
                                // reset age
                                mAge = System.currentTimeMillis();
                                // A byteend of 0 sends the same buffer again, as in the data loop.
                                if (res.byteend == 0) {
                                    Log.d(TAG, "----Byte End is 0: RESEND");
                                    bNeedRead = false;
                                    mAge = System.currentTimeMillis();
                                    mService.postToServiceHandler(this, 2);
                                    return;

                                } else {
                                    // TODO: handle this situation if the buffer received at the server is not as expected
                                    if ((mChunksize) != (res.byteend - mBytestart + 1)) {
                                        // Reached when byteend does not equal mBytestart +
                                        // mChunksize - 1. The thumbnail upload stops and the chain
                                        // ends without a slink.
                                        Log.d(TAG, "----TODO: HANDLE THIS BUFFERING PROBLEM: SERVER ACCEPT LESS THAN WE WANT TO.: DROP");
                                        LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);
                                        mChunkbuffer = null;
                                        try {
                                            mChunkstream.close();
                                        } catch (IOException e) {
                                        }

                                        res.cleaningup();
                                        return;
                                    }


                                    Log.d(TAG, "Chunk Sent: " + String.valueOf(res.byteend - mBytestart) + " bytes: " + String.valueOf(mBytestart) + "-" + String.valueOf(res.byteend) + ": SELF RE-POST");
                                    mChunksent = mChunksent + ((res.byteend - mBytestart) + 1);// update byte sent
                                    mBytestart = res.byteend + 1;
                                    int progress = (int) ((long) mBytestart * 100 / mDatasize);

                                    // The next run reads the following chunk.
                                    bNeedRead = true;

                                    mService.postToServiceHandler(this, 2);

                                }

                            } else if (res.hasFailure()) {
                                // Transient failure: send the same buffer again against a fresh
                                // host.
                                Log.d(TAG, "----DPOOLSHARE_THUMB: FAILURE !!!: Re Schedule");

                                bNeedRead = false;

                                // Rescheduled
                                mServer = CatfishService.getServerHost();
                                mService.scheduleRunnableToService(this, 2);

                            } else {
                                Log.e(TAG, "----DPOOLSHARE_THUMB: ERROR: DROP");
                                LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);
                                mChunkbuffer = null;
                                try {
                                    mChunkstream.close();
                                } catch (IOException e) {
                                }
                            }
                            res.cleaningup();
                        }
                    }
                }
            }

        }
    }

    /**
     * Asks the server for the slink of object mSequence, then starts the announcement and
     * completion stages. It runs after the data upload, either directly or after the thumbnail
     * stage.
     */
    private class GetSlinkFromServer implements Runnable, IDropableRunnable {
        private long mAge = System.currentTimeMillis();

        private CatfishRESTAPI catfishRestAPI = null;

        private boolean send = true;

        private boolean mIsSent = false;

        public int scheduleNum = 0;

        public void incraseScheduleNum() {
            scheduleNum = scheduleNum + 1;
        }

        public int getScheduleNum() {
            return scheduleNum;
        }

        public long getAge() {
            return mAge;
        }

        public void dropRunnable() {

        }

        public void setRestAPI(CatfishRESTAPI restApi) {
            catfishRestAPI = restApi;
        }

        @Override
        public void run() {
            // The user pin is passed for two parameters, along with the data object's sequence.
            CatfishRESTAPI.CatfishResult res = catfishRestAPI.getSlink(mServer, mUserpin, mUserpin, mSequence);
            if (res.hasSuccess()) {
                mSlink = res.slink;
                // Video uploads also request a stream thumbnail and file info for the new slink.
                if (datatype == PoolDataType.VIDEO.ordinal()) {
                    mService.postToServiceHandler(new GetStreamThumbnailExecutor(mService, mSlink), 2);
                    mService.postRunnableToService(new SlinkFileInfoExecutor(mService, mSequence, CatfishService.getCurrentServerHost(), mSlink, false, true), 2);

                }
                Log.d(TAG, "----GetSlinkFromServer: SUCCESS !!!: " + mSlink);
                // PoolUploadNotifyMember is posted only now because its default descriptor ends
                // with mSlink.
                mService.postToServiceHandler(new PoolUploadNotifyMember(), 2);
                // Topic images and topic attachments got no queued discussion row in run(), so for
                // them only the announcement runs.
                if (datatype != PoolDataType.TOPIC_IMAGE.ordinal() && datatype != PoolDataType.TOPIC_ATTACH.ordinal())
                    mService.postToDBHandler(new PoolNotifyUploadComplete());
            } else if (res.hasFailure()) {
                Log.d(TAG, "----GetSlinkFromServer: FAILURE !!!: Re Schedule");
                // Rescheduled
                mServer = CatfishService.getServerHost();
                mService.scheduleRunnableToService(this, 2);
            } else {
                Log.e(TAG, "----GetSlinkFromServer: ERROR: DROP");
            }
            res.cleaningup();
        }

    }

    /**
     * Registers the uploaded object's name, type and description on the server, then either starts
     * the thumbnail upload or goes straight to the slink stage.
     */
    private class SetDsName implements Runnable, IDropableRunnable {
        private long mAge = System.currentTimeMillis();

        private CatfishRESTAPI catfishRestAPI = null;

        private boolean send = true;

        private boolean mIsSent = false;

        public int scheduleNum = 0;

        public void incraseScheduleNum() {
            scheduleNum = scheduleNum + 1;
        }

        public int getScheduleNum() {
            return scheduleNum;
        }

        public long getAge() {
            return mAge;
        }

        public void dropRunnable() {

        }

        public void setRestAPI(CatfishRESTAPI restApi) {
            catfishRestAPI = restApi;
        }

        public String getMimeType(String url) {
            String type = null;
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            if (extension != null) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                type = mime.getMimeTypeFromExtension(extension);
            }
            return type;
        }

        @Override
        public void run() {
            // The name goes through Utils.getSafeFileName, and the type is derived from the file's
            // extension.
            String dtname = Utils.getSafeFileName(mDataFile.getName());
            int dttype = FizzlinkUtil.getFizzlinkTypeFromExtension(mDataFile);
            JSONObject object = new JSONObject();
            try {
                File thumbFile = new File(mDataPath);
                if (mMessage != null) {
                    object.put("desc", mMessage);
                } else {
                    object.put("desc", "");
                }
                // objsequencethumb ties the data object to the sequence that ThumbUploadChunk uses
                // for the thumbnail.
                object.put("objsequencethumb", mSequenceThumb);
                Log.d(TAG, "!@@@ objsequencethumb:" + mSequenceThumb + " ownerpin:" + mUserpin);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String dtdesc = object.toString();
            Log.e(TAG, "obyek owner:" + mUserpin + " objsequence:" + mSequence);
            // The name is set under mSequence, the same object the chunks were uploaded to.
            CatfishRESTAPI.CatfishResult res = catfishRestAPI.setDsName(mServer, mUserpin, mUserpin, mSequence, dtname, dttype, dtdesc);
            if (res.hasSuccess()) {
                //then check if thumburi not null, send data

                if(mThumburi==null) {
                    // No thumbnail URI (none was created, or none was ready yet): go straight to
                    // the slink stage.
                    Log.d(TAG,"@@@ mThumburi null");
                    mService.postToServiceHandler(new GetSlinkFromServer(), 2);
                    return;
                } else {
                    // Switches the shared stream state to the thumbnail. mDatasize, the stream,
                    // the buffer, offset 0 and bNeedRead are reset so that ThumbUploadChunk starts
                    // with a fresh read.
                    Uri myUri = Uri.parse(mThumburi);
                    File mThumbnailFile = new File(myUri.getPath());
                    Log.d(TAG, "++++ myUri.getPath:" + myUri.getPath() + "+++");
                    Long length = mThumbnailFile.length();
                    mDatasize = length.intValue();
                    try{
                        mChunkstream = new FileInputStream(mThumbnailFile);
                        mChunkbuffer = new byte[mChunkMaxSize];
                        mBytestart = 0;
                        bNeedRead = true;
                    }catch(FileNotFoundException e){
                        // A missing thumbnail file skips its upload and continues with the slink
                        // stage.
                        mService.postToServiceHandler(new GetSlinkFromServer(), 2);
                        return;
                    }


                    mService.postToServiceHandler(new ThumbUploadChunk(mMessage), 2);


                }

            } else if (res.hasFailure()) {
                // A failure retries against a fresh host. Any other result drops, so no slink is
                // fetched and members are not notified.
                Log.d(TAG, "----SetDsName: FAILURE !!!: Re Schedule");
                // Rescheduled
                mServer = CatfishService.getServerHost();
                mService.scheduleRunnableToService(this, 2);
            } else {
                Log.e(TAG, "----SetDsName: ERROR: DROP");
            }
            res.cleaningup();
        }

    }

}

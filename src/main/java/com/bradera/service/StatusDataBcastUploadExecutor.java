package com.bradera.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;

import com.bradera.media.CatfishPhotoStorage;
import com.bradera.media.ImageThumbnailer;
import com.bradera.service.CatfishRESTAPI.CatfishResult;
import com.bradera.service.CatfishRESTAPI.MessageDeliveryStatus;
import com.bradera.setting.CatfishPreferences;
import com.bradera.util.FizzlinkUtil;
import com.bradera.util.Log;
import com.bradera.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance carries one status upload from start to finish: the constructor registers the
 * cancel receiver, and the nested stage runnables read and write this instance's fields rather
 * than their own copies.
 */
public class StatusDataBcastUploadExecutor implements Runnable {

    private static final String TAG                   = "StatusDataBcastUploadExecutor";
    private CatfishService mService                   = null;
    private ICatfishUIBinder    mServiceBinder        = null;
    /**
     * Server host for every REST call; each retry path replaces it with
     * CatfishService.getServerHost() before rescheduling, so a retry goes to the host the service
     * reports at that moment.
     */
    private String mServer                            = null;
    private String mUserpin                           = null;
    /**
     * Recipient used in the conversation key, in every delivery-status update, in the
     * activity-count update and twice in the friend-list call.
     */
    private String mRecipient                         = null;
    /**
     * Set in run() before the first stage is posted; DataBcastDeliveryStatus reuses it both to
     * update the row and to query the refreshed conversation.
     */
    private String mConvKey                           = null;
    private String mDataPath                          = null;
    private String mMessage                           = null;
    /**
     * Also keys the UPLOAD_STATUS progress intents, is the value a cancel intent must carry to
     * stop this upload, and is passed as the sequence to friendlistBcast.
     */
    private long mSequence                            = 0; // datachunk sequence
    /**
     * Server object id for the main file: the data chunks, setDsName and getSlink all address it,
     * and it goes out as objsequence in the friend-list payload.
     */
    private long mObjSequence                         = 0; // object sequence
    /**
     * Caller-supplied; forms the conversation key sc:<recipient>:<status sequence> and is passed
     * to friendlistBcast.
     */
    private long mStatusSequence					  = 0; // status sequence
    /**
     * Server object id for the thumbnail chunks; SetDsName also sends it in the description JSON
     * as objsequencethumb.
     */
    private volatile long mSequenceThumb			  = 0; // object thumb sequence
    /**
     * Thumbnail URI string set by the image or video thumbnailer callback; while null, SetDsName
     * goes straight to the slink stage and no thumbnail is uploaded.
     */
    private String mImagethumuri					  = null;
    /**
     * Rescaled image written in the image branch only; the chunk runnables delete it when the data
     * upload completes, is cancelled or fails, and dropRunnable deletes it too.
     */
    private File mCacheFile							  = null;
    private String mFilename                          =null;

    /**
     * 262144 bytes; also the buffer length, so each read yields at most this many bytes per chunk.
     */
    public static final int mChunkMaxSize             = 1024 * 256;
    /**
     * Marker message text: when mMessage equals it, no progress, cancel or failure UPLOAD_STATUS
     * intents are sent, and sendBroadcastIntent skips the STATUS_MEDIA broadcast.
     */
    public static final String ID_LONGMESSAGE         = "_longmessage_";

    /**
     * Selects the branch in run(): image, image_JPEG, video, text or voice; also sent as tipe in
     * the friend-list payload, with image_JPEG mapped to image.
     */
    private String mTipe                              = null;
    /**
     * Share link returned by getSlink; while it is null, DataBcastDeliveryStatus writes the status
     * without a link.
     */
    private String mSlink						      = null;
    /**
     * Preview text from the second constructor; when non-empty it suppresses the STATUS_MEDIA
     * broadcast, and in the text branch it is written to the stored message.
     */
    private String mLongMessagePreview				  = null;
    /**
     * Local message record built in run(); DataBcastDeliveryStatus changes and rewrites this same
     * object on each status change.
     */
    CatfishMessageObject mMessageObject				  = null;

    /**
     * File being uploaded: it starts as the data file and SetDsName repoints it at the thumbnail,
     * after its own name and type have been read from it.
     */
    public File                 mDataFile             = null;
    /**
     * Offset of the next byte to send; advanced to byteend + 1 after each accepted chunk and reset
     * to 0 by SetDsName for the thumbnail.
     */
    public int                  mBytestart            = 0;
    public int                  mChunksent            = 0;
    /**
     * Bytes in the current buffer as returned by read; -1 at end of stream, which the chunk loops
     * treat as completion.
     */
    public int                  mChunksize            = 0;
    /**
     * Total size used for the progress percentage; the int value of the uploaded file's length.
     */
    public int                  mDatasize             = 0;
    public byte[]               mChunkbuffer          = null;
    /**
     * Open stream over the file being uploaded; null tells the chunk runnables that preparation
     * failed.
     */
    public FileInputStream      mChunkstream          = null;
    /**
     * True when the next run must read a new chunk; false makes the next run resend the buffer at
     * the same offset, as the retry and byteend 0 paths need.
     */
    public boolean              bNeedRead             = true;
    /**
     * Set by the cancel receiver; DataBcastUploadChunk checks it before and after each upload
     * call, ThumbUploadChunk before it.
     */
    private boolean 			mbCancelUpload        = false;
    Context 					mContext 			  = null;

    /**
     * Receives conversation cursors on the main handler through InvokeClientCallback.
     */
    private ICatfishClientInterface mClientInterface  = null;

    /**
     * Starts an upload with fresh message, object and thumbnail sequences; the caller's
     * objectsequence becomes the status sequence used in the conversation key. It sends progress 0
     * for the new sequence and registers the cancel receiver, which the stages unregister when the
     * data upload finishes or gives up.
     */
    public StatusDataBcastUploadExecutor(CatfishService svc, ICatfishClientInterface callback, Context cxt, String server, String userpin, String recipient,
    									String datapath, String message, long objectsequence, ICatfishUIBinder serviceBinder, String type)
    {
    	mContext = cxt;
    	mClientInterface = callback;
        mServiceBinder = serviceBinder;
        mService = svc;
        mServer = server;
        mUserpin = userpin;
        mRecipient = recipient;
        mDataPath = datapath;
        mMessage = message;
        mSequence = CatfishRESTAPI.uniqueMonotonicSequence();
        mObjSequence = CatfishRESTAPI.uniqueMonotonicSequence();
        mSequenceThumb = CatfishRESTAPI.uniqueMonotonicSequence();
        mStatusSequence = objectsequence;
        mTipe = type;

        mDataFile = new File(mDataPath);
        mFilename = mDataFile.getName();

        // Sent even when mMessage is ID_LONGMESSAGE, unlike the later progress intents, which
        // check for the marker first.
        Intent intentUpdate = new Intent("com.bradera.intents.action.UPLOAD_STATUS");
        intentUpdate.putExtra("progress",0);
        intentUpdate.putExtra("sequence",mSequence);
        LocalBroadcastManager.getInstance(mService).sendBroadcast(intentUpdate);

        // Registered on the service's LocalBroadcastManager, so only local intents reach it; it
        // must be unregistered on the same manager, as the stages do.
        LocalBroadcastManager.getInstance(mService).registerReceiver(
                mCancelUploadReceiver, new IntentFilter("com.bradera.intents.action.CANCEL_STATUS_UPLOAD"));

    }

    /**
     * Same as the first constructor, but keeps the caller's message sequence instead of making a
     * fresh one, so progress, cancel and the local record all use that sequence, and stores the
     * long-message preview read by the text branch and sendBroadcastIntent.
     */
    public StatusDataBcastUploadExecutor(CatfishService svc, ICatfishClientInterface callback, Context cxt, String server, String userpin, String recipient,
            String datapath, String message, long objectsequence, ICatfishUIBinder serviceBinder, String type, String longmessage, long sequence) {
        mContext = cxt;
        mClientInterface = callback;
        mServiceBinder = serviceBinder;
        mService = svc;
        mServer = server;
        mUserpin = userpin;
        mRecipient = recipient;
        mDataPath = datapath;
        mMessage = message;
        mSequence = sequence;
        mObjSequence = CatfishRESTAPI.uniqueMonotonicSequence();
        mSequenceThumb = CatfishRESTAPI.uniqueMonotonicSequence();
        mStatusSequence = objectsequence;
        mLongMessagePreview = longmessage;
        mTipe = type;

        mDataFile = new File(mDataPath);
        mFilename = mDataFile.getName();

        Intent intentUpdate = new Intent("com.bradera.intents.action.UPLOAD_STATUS");
        intentUpdate.putExtra("progress",0);
        intentUpdate.putExtra("sequence",mSequence);
        LocalBroadcastManager.getInstance(mService).sendBroadcast(intentUpdate);

        LocalBroadcastManager.getInstance(mService).registerReceiver(
                mCancelUploadReceiver, new IntentFilter("com.bradera.intents.action.CANCEL_STATUS_UPLOAD"));
    }

    /**
     * Decodes the data file at a power-of-two sample size: the scale doubles while both halved
     * dimensions stay at least 240. For 1920x1080, 960x540 passes (scale 2), 480x270 passes (scale
     * 4), then 240x135 fails since 135 < 240, so it decodes with inSampleSize 4 to about 480x270.
     * An image under 480 on either side decodes at full size. Returns null when decoding fails,
     * which the caller treats as a drop.
     */
    private Bitmap rescaleBitmap()
    {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass fills only outWidth and outHeight, without allocating pixels, so the scale
        // can be chosen before the real decode.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(mDataFile.getAbsolutePath(), options);

        int scale = 1;
        int width_tmp = options.outWidth;
        int height_tmp = options.outHeight;

        while (true)
        {
            if (width_tmp / 2 < 240
                    || height_tmp / 2 < 240)
            {
                BitmapFactory.Options optionsR = new BitmapFactory.Options();

                Log.d(TAG, "scale="+scale + ",oW="+options.outWidth + ",oH="+options.outHeight + " -> W="+width_tmp + ",H="+height_tmp);
                // inSampleSize reduces each side by the chosen factor while decoding, so the
                // full-size image is never held in memory.
                optionsR.inSampleSize = scale;
                optionsR.inJustDecodeBounds = false;
                optionsR.inDither = false;
                optionsR.inPreferredConfig = Bitmap.Config.ARGB_8888;
                return BitmapFactory.decodeFile(mDataFile.getAbsolutePath(), optionsR);
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

    }

    /**
     * Removes the thumbnail file at the URI's path when an image upload is abandoned after the
     * thumbnail was made; any exception is only printed, so cleanup never stops the caller.
     */
    private void deteleThumbFile(Uri thumburi ) {
        try {
            File thumbfile = new File (thumburi.getPath());
            if (thumbfile.exists() ) {
                Log.d(TAG, "Delete thumbfile="+thumbfile.getAbsolutePath());
                thumbfile.delete();
            }
            else {
                Log.d(TAG, "thumbfile="+thumbfile.getAbsolutePath() + ": Not exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dispatches on mTipe. Image and video work finishes in the thumbnailer's onPostExecute, so
     * run returns before the upload starts; text and voice post the first chunk directly from
     * here.
     */
    @Override
    public void run() {

        if ( mTipe.equals("image") || mTipe.equals("image_JPEG")) {
            // onPostExecute runs once the thumbnail attempt ends; a null URI ends the image upload
            // with a failure intent and no stored record.
            ImageThumbnailer thumbnailer = new ImageThumbnailer(mService, CatfishService.getUserPIN(), 1, 2.0F) {
                @Override
                protected void onPostExecute(Uri result) {

                    if (result != null ) {

                        mImagethumuri = result.toString();
                        Log.d(TAG, "Thumbnail is created: " + result.toString());

                        try {

                            // The upload sends this rescaled copy, not the original, while the
                            // record below stores the original's path as image_path.
                            mCacheFile = CatfishPhotoStorage.getCacheFile(mService, mFilename);
                            if( mCacheFile == null ) {
                                Log.e(TAG, "FAIL to create cache file: DROP");
                                LocalBroadcastManager.getInstance(mService).unregisterReceiver (mCancelUploadReceiver);
                                deteleThumbFile(result);
                                return;
                            }

                            // Opened before rescaling, so the failure branch below has to close it
                            // and delete the empty cache file.
                            FileOutputStream fileOutput = new FileOutputStream(mCacheFile);

                            Bitmap bitmapimage = rescaleBitmap();
                            if (bitmapimage == null) {
                                Log.e(TAG, "Rescaling FAIL: DROP");
                                LocalBroadcastManager.getInstance(mService).unregisterReceiver (mCancelUploadReceiver);
                                try {
                                    fileOutput.close();
                                }
                                catch (IOException e) {
                                }
                                if(mCacheFile.exists())
                                    mCacheFile.delete();

                                deteleThumbFile(result);
                                return;
                            }
                            // Quality 60 only affects JPEG; PNG output is lossless and ignores the
                            // quality value.
                            if ( mTipe.equals("image_JPEG"))
                                bitmapimage.compress(Bitmap.CompressFormat.JPEG, 60, fileOutput);
                            else
                                bitmapimage.compress(Bitmap.CompressFormat.PNG, 60, fileOutput);
                            try {
                                fileOutput.flush();
                                fileOutput.close();
                            }
                            catch (IOException e) {
                            }

                            // Size and stream come from the cache file, so chunk offsets and
                            // progress refer to the rescaled bytes, not the original file.
                            Long fileLength = mCacheFile.length();
                            mDatasize = fileLength.intValue();
                            mChunkstream = new FileInputStream(mCacheFile);
                            mChunkbuffer = new byte[mChunkMaxSize];

                        } catch (FileNotFoundException e) {

                            // Thrown by either file stream; mCacheFile is non-null here since the
                            // null case returned earlier, so the exists check is reachable.
                            Log.e(TAG, "----STATCOMM DATA FILE: " + e.toString());
                            LocalBroadcastManager.getInstance(mService).unregisterReceiver (mCancelUploadReceiver);
                            mChunkstream = null;
                            if(mCacheFile.exists())
                                mCacheFile.delete();

                            deteleThumbFile(result);
                            return;
                        }

                        Log.d(TAG, "----STATCOMM: Put Message in recipients record: " + mDataFile.getAbsolutePath());

                        CatfishDataStorage dataStorage = new CatfishDataStorage(mService);
                        String sendername = CatfishService.getCatfishPreferences().getString("username", null);

                        // Record stored before any chunk is sent, with BCASTQUEUE status; the
                        // later stages update this same object.
                        mMessageObject = new CatfishMessageObject();
                        mMessageObject.messagetype = CatfishRESTAPI.MessageType.BCASTIMAGESTATUS;
                        mMessageObject.userpin = mUserpin;
                        mMessageObject.senderpin = mUserpin;
                        mMessageObject.sendername = sendername;
                        mMessageObject.message = mMessage;
                        mMessageObject.sequence = mSequence;
                        mMessageObject.object_sequence = mObjSequence;
                        mMessageObject.object_owner = mUserpin;
                        mMessageObject.image_path = mDataFile.getAbsolutePath();
                        mMessageObject.imagethumb_uri = mImagethumuri;
                        mMessageObject.deliverystatus =  CatfishRESTAPI.MessageDeliveryStatus.BCASTQUEUE;
                        mMessageObject.username = sendername;
                        mMessageObject.rcvtimestamp = CatfishRESTAPI.uniqueMonotonicSequence();
                        mMessageObject.recipient = mRecipient;
                        // For example, recipient R1 and status sequence 42 give sc:R1:42; the UI
                        // query here and every DataBcastDeliveryStatus update use this key.
                        mConvKey = "sc:" + mRecipient + ":" + mStatusSequence;
                        mMessageObject.conversation_key = mConvKey;

                        dataStorage.storeUserMessage(mMessageObject);

                        // The cursor goes to the main handler so the client can refresh its list;
                        // InvokeClientCallback skips the call when the client reports it is
                        // finishing.
                        Cursor cursor = dataStorage.getChatConversation(mConvKey);
                        mService.postToMainHandler(new InvokeClientCallback(mClientInterface, cursor));

                        Log.d(TAG, "----STATCOMM: Put Message in recipients record: DONE");
                        Log.d(TAG, "----STATCOMM: Post To Service: Upload DATA Chunks");

                        // Starts the chunk loop; the stream and buffer set above must exist first,
                        // or its first run records BCASTFAIL.
                        mService.postToServiceHandler(new DataBcastUploadChunk(), 2);
                    }
                    else {
                        Log.d(TAG, "Thumbnail FAIL to create");
                        LocalBroadcastManager.getInstance(mService).unregisterReceiver (mCancelUploadReceiver);
                        // No record was stored yet, so only the failure progress intent goes out.
                        sendUploadFailed();
                    }

                }
            };

            Log.d(TAG, "uri" + Uri.fromFile(mDataFile));
            thumbnailer.execute(Uri.fromFile(mDataFile));

        }
        else if ( mTipe.equals("video")) {

            // Thumbnail failure does not stop a video upload: mImagethumuri stays null and
            // SetDsName then skips the thumbnail stage.
            ImageThumbnailer vthumbnailer = new ImageThumbnailer(mService, CatfishService.getUserPIN(), 0, true, mDataFile.getAbsolutePath()) {
                @Override
                protected void onPostExecute(Uri result) {
                    if (result != null) {

                        mImagethumuri = result.toString();
                        Log.d(TAG, "Thumbnail is created: " + result.toString());
                    }
                    else {
                        Log.d(TAG, "Thumbnail FAIL to create");
                    }

                    try {

                        // The original video file is streamed as is; no cache copy is made, so
                        // mCacheFile stays null and the cleanup checks pass over it.
                        Long fileLength = mDataFile.length();
                        mDatasize = fileLength.intValue();
                        mChunkstream = new FileInputStream(mDataFile);
                        mChunkbuffer = new byte[mChunkMaxSize];

                    } catch (FileNotFoundException e) {

                        // A missing file ends the upload here with no status update and no failure
                        // intent; no record has been stored yet.
                        Log.d(TAG, "----STATCOMM DATA FILE: " + e.toString());
                        LocalBroadcastManager.getInstance(mService).unregisterReceiver (mCancelUploadReceiver);
                        mChunkstream = null;
                        return;
                    }

                    Log.d(TAG, "----STATCOMM: Put Message in recipients record: " + mDataFile.getAbsolutePath());

                    CatfishDataStorage dataStorage = new CatfishDataStorage(mService);
                    String sendername = CatfishService.getCatfishPreferences().getString("username", null);

                    mMessageObject = new CatfishMessageObject();
                    mMessageObject.messagetype = CatfishRESTAPI.MessageType.BCASTVIDEOSTATUS;
                    mMessageObject.userpin = mUserpin;
                    mMessageObject.senderpin = mUserpin;
                    mMessageObject.sendername = sendername;
                    mMessageObject.message = mMessage;
                    mMessageObject.sequence = mSequence;
                    mMessageObject.object_sequence = mObjSequence;
                    mMessageObject.object_owner = mUserpin;
                    // The video path goes in datafile_path, not image_path.
                    mMessageObject.datafile_path = mDataFile.getAbsolutePath();
                    mMessageObject.deliverystatus =  CatfishRESTAPI.MessageDeliveryStatus.BCASTQUEUE;
                    mMessageObject.username = sendername;
                    mMessageObject.rcvtimestamp = CatfishRESTAPI.uniqueMonotonicSequence();
                    mMessageObject.recipient = mRecipient;
                    mConvKey = "sc:" + mRecipient + ":" + mStatusSequence;
                    mMessageObject.conversation_key = mConvKey;

                    dataStorage.storeUserMessage(mMessageObject);

                    Cursor cursor = dataStorage.getChatConversation(mConvKey);
                    mService.postToMainHandler(new InvokeClientCallback(mClientInterface, cursor));

                    Log.d(TAG, "----STATCOMM: Put Message in recipients record: DONE");
                    Log.d(TAG, "----STATCOMM: Post To Service: Upload DATA Chunks");

                    mService.postToServiceHandler(new DataBcastUploadChunk(), 2);
                }
            };

            Log.d(TAG, "uri" + Uri.fromFile(mDataFile));
            vthumbnailer.execute(Uri.fromFile(mDataFile));
        }
        else if ( mTipe.equals("text")) {

            // Long text is uploaded from a file like the other types; there is no thumbnail, so
            // the flow runs data chunks, SetDsName, slink and friend-list send.
            Long fileLength;
            try {

                fileLength = mDataFile.length();
                mDatasize = fileLength.intValue();
                mChunkstream = new FileInputStream(mDataFile);
                mChunkbuffer = new byte[mChunkMaxSize];

            } catch (FileNotFoundException e) {
                Log.d(TAG, "----STATCOMM DATA FILE: " + e.toString());
                LocalBroadcastManager.getInstance(mService).unregisterReceiver (mCancelUploadReceiver);
                mChunkstream = null;
                return;
            }

            Log.d(TAG, "----STATCOMM: Put Message in recipients record: " + mDataFile.getAbsolutePath());

            CatfishDataStorage dataStorage = new CatfishDataStorage(mService);
            CatfishPreferences pref = CatfishService.getCatfishPreferences();
            String sendername = pref.getString("username", null);

            mMessageObject = new CatfishMessageObject();
            mMessageObject.messagetype = CatfishRESTAPI.MessageType.LONGSTATUSCOMMENT;
            mMessageObject.userpin = mUserpin;
            mMessageObject.senderpin = mUserpin;
            mMessageObject.sendername = sendername;
            mMessageObject.message = mMessage;
            mMessageObject.sequence = mSequence;
            mMessageObject.object_sequence = mObjSequence;
            mMessageObject.object_owner = mUserpin;
            mMessageObject.datafile_path = mDataFile.getAbsolutePath();
            mMessageObject.deliverystatus =  CatfishRESTAPI.MessageDeliveryStatus.BCASTQUEUE;
            mMessageObject.username = sendername;
            mMessageObject.rcvtimestamp = CatfishRESTAPI.uniqueMonotonicSequence();
            mMessageObject.recipient = mRecipient;
            mConvKey = "sc:" + mRecipient + ":" + mStatusSequence;
            mMessageObject.conversation_key = mConvKey;

            // The record built above is not passed to storeUserMessage here; instead a record
            // holding only mSequence and mLongMessagePreview goes to updatDiscussMessage, keyed by
            // that sequence.
            CatfishMessageObject msg = new CatfishMessageObject();
            msg.sequence = mSequence;
            msg.message = mLongMessagePreview;
            dataStorage.updatDiscussMessage(msg);

            Cursor cursor = dataStorage.getChatConversation(mConvKey);
            mService.postToMainHandler(new InvokeClientCallback(mClientInterface, cursor));

            Log.d(TAG, "----STATCOMM: Put Message in recipients record: DONE");
            Log.d(TAG, "----STATCOMM: Post To Service: Upload DATA Chunks");

            mService.postToServiceHandler(new DataBcastUploadChunk(), 2);
        }
        else if ( mTipe.equals("voice")) {
            // Voice files are uploaded as is; no thumbnailer runs in this branch, so
            // imagethumb_uri below stays null and SetDsName goes straight to the slink stage.
            Long fileLength;
            try {

                fileLength = mDataFile.length();
                mDatasize = fileLength.intValue();
                mChunkstream = new FileInputStream(mDataFile);
                mChunkbuffer = new byte[mChunkMaxSize];

            } catch (FileNotFoundException e) {
                Log.d(TAG, "----STATCOMM DATA FILE: " + e.toString());
                LocalBroadcastManager.getInstance(mService).unregisterReceiver (mCancelUploadReceiver);
                mChunkstream = null;
                return;
            }


            Log.d(TAG, "----STATCOMM: Put Message in recipients record: " + mDataFile.getAbsolutePath());

            CatfishDataStorage dataStorage = new CatfishDataStorage(mService);
            CatfishPreferences pref = CatfishService.getCatfishPreferences();
            String sendername = pref.getString("username", null);

            mMessageObject = new CatfishMessageObject();
            mMessageObject.messagetype = CatfishRESTAPI.MessageType.BCASTVOICESTATUS;
            mMessageObject.userpin = mUserpin;
            mMessageObject.senderpin = mUserpin;
            mMessageObject.sendername = sendername;
            mMessageObject.message = mMessage;
            mMessageObject.sequence = mSequence;
            mMessageObject.object_sequence = mObjSequence;
            mMessageObject.object_owner = mUserpin;
            mMessageObject.voicefilepath = mDataFile.getAbsolutePath();
            mMessageObject.imagethumb_uri = mImagethumuri;
            mMessageObject.deliverystatus =  CatfishRESTAPI.MessageDeliveryStatus.BCASTQUEUE;
            mMessageObject.username = sendername;
            mMessageObject.rcvtimestamp = CatfishRESTAPI.uniqueMonotonicSequence();
            mMessageObject.recipient = mRecipient;
            mConvKey = "sc:" + mRecipient + ":" + mStatusSequence;
            mMessageObject.conversation_key = mConvKey;

            dataStorage.storeUserMessage(mMessageObject);

            Cursor cursor = dataStorage.getChatConversation(mConvKey);
            mService.postToMainHandler(new InvokeClientCallback(mClientInterface, cursor));

            Log.d(TAG, "----STATCOMM: Put Message in recipients record: DONE");
            Log.d(TAG, "----STATCOMM: Post To Service: Upload DATA Chunks");

            mService.postToServiceHandler(new DataBcastUploadChunk(), 2);
        }

    }

    /** Tells the status screen the upload failed (progress_state 4); long messages show no progress. */
    private void sendUploadFailed() {
        // A null message also suppresses the intent, the same as the marker text.
        if (mMessage != null && !mMessage.equals(ID_LONGMESSAGE)) {
            Intent intentUpdate = new Intent("com.bradera.intents.action.UPLOAD_STATUS");
            intentUpdate.putExtra("progress",0);
            intentUpdate.putExtra("sequence",mSequence);
            intentUpdate.putExtra("progress_state", 4);
            LocalBroadcastManager.getInstance(mService).sendBroadcast(intentUpdate);
        }
    }

    /**
     * Sends the app-only STATUS_MEDIA broadcast with the message fields. Long-message statuses are
     * skipped: nothing is sent when the message equals ID_LONGMESSAGE or mLongMessagePreview is
     * non-empty. Callers pass a non-null msg, since the last branch dereferences it.
     */
    private void sendBroadcastIntent(CatfishMessageObject msg ) {

        if (msg != null
                && msg.message !=null
                && msg.message.equals(ID_LONGMESSAGE))  { // DO NOT DO THIS FOR COMMENT
        }
        else
        if (mLongMessagePreview !=null
                && !mLongMessagePreview.isEmpty() ) { // DO NOT DO THIS FOR COMMENT

        }
        else {

            Intent broadcastIntent = new Intent();
            broadcastIntent.putExtra("senderpin",msg.senderpin);
            broadcastIntent.putExtra("sendername",msg.sendername);
            broadcastIntent.putExtra("conversation_key",msg.conversation_key);

            broadcastIntent.putExtra("image_path", msg.image_path);
            broadcastIntent.putExtra("sequence", msg.sequence);
            broadcastIntent.putExtra("imagethumb_uri", msg.imagethumb_uri);
            broadcastIntent.putExtra("voicefilepath", msg.voicefilepath);
            broadcastIntent.putExtra("datafile_path", msg.datafile_path);
            broadcastIntent.putExtra("message", msg.message);
            // The type goes out as its enum ordinal, so receivers must decode it with the same
            // enum order.
            broadcastIntent.putExtra("messagetype", msg.messagetype.ordinal());
            broadcastIntent.putExtra("rcvtimestamp", msg.rcvtimestamp);
            broadcastIntent.putExtra("object_owner", msg.object_owner);
            broadcastIntent.putExtra("object_sequence", msg.object_sequence);
            broadcastIntent.setAction("com.bradera.intents.action.STATUS_MEDIA");
            broadcastIntent.setPackage(mService.getPackageName());
            mService.sendBroadcast(broadcastIntent);
            Log.d(TAG, "SEND BROADCAST MEDIA FROM STATUSCOMMENT");
        }
    }

    /**
     * Matches cancel requests to this upload by sequence: a missing or 0 extra is ignored, and so
     * is another upload's sequence. It only sets the flag; the chunk runnables do the
     * unregistering, intents and cleanup on their next check.
     */
    private BroadcastReceiver mCancelUploadReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            long seq = intent.getLongExtra("sequence",0);
            if (seq == 0) {
                Log.d(TAG, "INVALID SEQUENCE: DO NOT CANCEL");
                return;
            }

            if (mSequence != 0 && mSequence==seq) {
              Log.d(TAG, "-----BATALKAN DOWNLOAD ---- SEQ-NYA = "+seq+ " OBJSEQ="+mObjSequence+ " SEQ "+mSequence);

              mbCancelUpload = true;
            }
            else {
              Log.d(TAG, "Current Sequence is INVALID or 0: DO NOT CANCEL");
              return;
            }

        }
    };

    /**
     * Runs on the main handler and hands the conversation cursor to the client under the
     * GET_STATCOMM_CONVERSATION_KEY key.
     */
    private class InvokeClientCallback implements Runnable {

        private Cursor              mCursor     = null;
        private ICatfishClientInterface mIfClient   = null;

        public InvokeClientCallback(ICatfishClientInterface ifclient, Cursor c)
        {
            mCursor = c;
            mIfClient = ifclient;
        }

        public void run()
        {

            if( !mIfClient.isFinish() ) { // check whether activity still alive or not
                mIfClient.onDatabaseResponse("com.bradera.db.GET_STATCOMM_CONVERSATION_KEY", mCursor, 0);
            }

        }
    }

    /**
     * Runs on the database thread: writes the given status, recipient, conversation key and
     * current slink into the shared record, bumps the recipient's activity count, updates the
     * stored row, and on success refreshes the client with the conversation cursor. It needs
     * mMessageObject set, which run() does in each branch before it posts any stage.
     */
    private class DataBcastDeliveryStatus implements Runnable {

        private MessageDeliveryStatus mDeliveryStatus = MessageDeliveryStatus.UNDEFINED;

        public DataBcastDeliveryStatus(MessageDeliveryStatus deliverystatus) {
            mDeliveryStatus = deliverystatus;
        }

        public void run() {

            CatfishDataStorage dataStorage = new CatfishDataStorage(mService);
            FriendListDataStorage friendListStorage = new FriendListDataStorage(mService);

            // These assignments change the shared record itself, so the values from the last
            // update stay on it for the next one.
            mMessageObject.deliverystatus = mDeliveryStatus;
            mMessageObject.recipient = mRecipient;
            mMessageObject.conversation_key = mConvKey;
            mMessageObject.slink = mSlink;

            // update last active
            friendListStorage.updateActivityCount(mRecipient, 100);

            // Without a slink only the status is written; once GetSlinkFromServer has set mSlink,
            // status and link are written together, as for the final BCASTSENT.
            if (mSlink == null) {

                Log.e(TAG, "----STATCOMM: mslink null");

                if (dataStorage.updateBCASTSentStatusWKey(mMessageObject)) {
                    Cursor cursor = dataStorage.getChatConversation(mConvKey);
                    mService.postToMainHandler(new InvokeClientCallback(mClientInterface, cursor));
                } else {
                    Log.e(TAG, "----STATCOMM: FAIL TO UPDATE DELVERY STATUS IN DB");
                }

            } else {

                Log.e(TAG, "----STATCOMM: mslink " + mSlink);

                if (dataStorage.updateBCASTSentStatusNSlinkWKey(mMessageObject)) {
                    Cursor cursor = dataStorage.getChatConversation(mConvKey);
                    mService.postToMainHandler(new InvokeClientCallback(mClientInterface, cursor));
                } else {
                    Log.e(TAG, "----STATCOMM: FAIL TO UPDATE DELVERY STATUS IN DB");
                }

            }
        }

    }

    /**
     * Final stage: sends the status, with its object sequence and slink, to the recipient's friend
     * list through friendlistBcast. Success records BCASTSENT with the slink; a retryable failure
     * re-reads the server host and reschedules this same runnable; any other result records
     * BCASTFAIL.
     */
    private class BcastCommentToFriendList implements Runnable, IDropableRunnable {

        /**
         * Creation time reported by getAge; this stage never refreshes it.
         */
        private long mAge                = System.currentTimeMillis();
        private CatfishRESTAPI catfishRestAPI  = null;
        public int scheduleNum           = 0;
        @Override
        public void incraseScheduleNum() {
            scheduleNum++;
        }
        @Override
        public int getScheduleNum()  { return scheduleNum; }
        @Override
        public long getAge() { return mAge; }

        /**
         * Only logs; the stored record keeps whatever status it last had.
         */
        @Override
        public void dropRunnable()
        {
            Log.e(TAG, "SEND STATUS COMMENT: SEND ERROR: DROP BY SERVICE !!!");
        }

        @Override
        public void
        setRestAPI(CatfishRESTAPI restApi) {
            catfishRestAPI = restApi;
        }

        /**
         * catfishRestAPI is used without a null check, so setRestAPI must have been called before
         * run.
         */
        public void run()
        {

            // send status comment to all friend list

            CatfishPreferences pref = CatfishService.getCatfishPreferences();
            String sendername = pref.getString("username", null);

            JSONObject object = new JSONObject();

            try {
                object.put("message", mMessage);
                object.put("objsequence", mObjSequence); // get sequence to fill up slink
                object.put( "slink", mSlink ); // get slink to send it with status comment
                // image_JPEG is sent as plain image, so receivers see a single image type
                // whichever encoding the cache copy used.
                if ( mTipe.equals("image_JPEG") ) object.put( "tipe", "image");
                else object.put( "tipe", mTipe);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d(TAG, "sender: "+sendername +
                    " message tipe: " + mMessageObject.messagetype.ordinal() );

            // The ordinal is of the type set in run(): image, video or voice status, or long
            // status comment.
            CatfishResult result = catfishRestAPI.friendlistBcast(mServer, mUserpin, sendername, mMessageObject.messagetype.ordinal(),
                                mRecipient, object.toString(), mSequence, mStatusSequence, mRecipient);

            // This BCASTSENT also stores mSlink, since DataBcastDeliveryStatus now sees it
            // non-null.
            if (result.hasSuccess()) {
                mService.postRunnableToDbThread(new DataBcastDeliveryStatus(MessageDeliveryStatus.BCASTSENT));

            }
            else if (result.hasFailure()) {
                mServer = CatfishService.getServerHost();
                mService.scheduleRunnableToService(this, 2);
            }
            else {
                Log.e(TAG, "SEND IMAGE STATUS COMMENT: SEND ERROR: DROP !!!");

                mService.postRunnableToDbThread(new DataBcastDeliveryStatus(MessageDeliveryStatus.BCASTFAIL));
            }

            // Every branch falls through to here, including the reschedule branch, so the result
            // is released once per run.
            result.cleaningup();
        }
    }

    /**
     * Uploads the data file one chunk per run and re-posts itself until read reports end of
     * stream, then posts SetDsName. A new chunk is read only when bNeedRead is set, so a retry
     * sends the same bytes at the same offset. Cancel, read errors, short acceptance and final
     * errors all close out with BCASTFAIL.
     */
    private class DataBcastUploadChunk implements Runnable, IDropableRunnable {

        private long mAge                = System.currentTimeMillis();
        private CatfishRESTAPI catfishRestAPI  = null;
        private boolean send             = true;
        private boolean mIsSent          = false;
        public int scheduleNum           = 0;
        @Override
        public void incraseScheduleNum() {
            scheduleNum++;
        }
        @Override
        public int getScheduleNum()  { return scheduleNum; }
        @Override
        public long getAge() { return mAge; }

        /**
         * Called when the service drops this runnable: deletes the cache copy and unregisters the
         * cancel receiver, leaving the record status as it was.
         */
        @Override
        public void dropRunnable()
        {

            if(mCacheFile != null  && mCacheFile.exists() ) {
                mCacheFile.delete();
            }


            LocalBroadcastManager.getInstance(mService).unregisterReceiver (mCancelUploadReceiver);
        }

        @Override
        public void
        setRestAPI(CatfishRESTAPI restApi) {
            catfishRestAPI = restApi;
        }

        /**
         * catfishRestAPI must have been set through setRestAPI before the first run, as it is used
         * without a check.
         */
        @Override
        public void run()
        {

            // A null stream means preparation failed; record BCASTFAIL and clean up instead of
            // reading.
            if (mChunkstream == null) {
                Log.d(TAG, "----STATCOMM: INVALID CHUNKSTREAM (NULL): CANCELED");

                LocalBroadcastManager.getInstance(mService).unregisterReceiver (mCancelUploadReceiver);

                mService.postRunnableToDbThread(new DataBcastDeliveryStatus(MessageDeliveryStatus.BCASTFAIL));
                mChunkbuffer = null;

                if(mCacheFile != null && mCacheFile.exists() ) {
                    mCacheFile.delete();
                }
                return;
            }

            try {

                if (bNeedRead) {
                    bNeedRead = false;
                    // read may return fewer than mChunkMaxSize bytes; the range check below
                    // compares the server's reply against the actual count.
                    mChunksize = mChunkstream.read(mChunkbuffer, 0, mChunkMaxSize);

                    // The first successful read marks the record BCASTSENT before any bytes reach
                    // the server; mIsSent keeps this to once, since this same instance is
                    // re-posted for every chunk.
                    if (!mIsSent) {
                        mIsSent = true;

                        mService.postRunnableToDbThread(new DataBcastDeliveryStatus(MessageDeliveryStatus.BCASTSENT));
                    }
                }

            } catch (IOException e) {
                // A read error ends the upload with BCASTFAIL and no failure progress intent.
                Log.d(TAG, "----STATCOMM: FAIL TO READ STREAM: CANCELED");

                LocalBroadcastManager.getInstance(mService).unregisterReceiver (mCancelUploadReceiver);
                mChunkbuffer = null;

                if(mCacheFile != null && mCacheFile.exists() ) {
                    mCacheFile.delete();
                }

                mService.postRunnableToDbThread(new DataBcastDeliveryStatus(MessageDeliveryStatus.BCASTFAIL));
                return;
            }

            // -----------------------------------------------

            if (mChunksize <= 0) { // we finish upload all chunk

                // End of stream (read returned -1) lands here; an empty file gets here on its
                // first read, so it goes straight to SetDsName with no chunk sent.
                Log.d(TAG, "----STATCOMM: SENT COMPLETE");

                // The data upload is finished, so cancel requests stop being received; no new
                // cancel can reach the later stages.
                LocalBroadcastManager.getInstance(mService).unregisterReceiver (mCancelUploadReceiver);

                if (mMessageObject != null) { // broadcast the message information
                    sendBroadcastIntent(mMessageObject);
                }

                if (mMessage != null && !mMessage.equals(ID_LONGMESSAGE)) {
                    Intent intentUpdate = new Intent("com.bradera.intents.action.UPLOAD_STATUS");
                    // 101 with progress_state 2 marks completion, apart from any computed
                    // percentage, which tops out at 100.
                    intentUpdate.putExtra("progress", 101);
                    intentUpdate.putExtra("progress_state", 2);
                    intentUpdate.putExtra("sequence", mSequence);
                    LocalBroadcastManager.getInstance(mService).sendBroadcast(intentUpdate);
                }

                Log.d(TAG, "----STATCOMM: Post To Notify Recipients");

                // Next stage: names the object on the server; the thumbnail, slink and friend-list
                // stages follow from it.
                mService.postToServiceHandler(new SetDsName(), 2);

                try {
                    // Release the data stream and cache copy; SetDsName opens its own stream when
                    // there is a thumbnail.
                    mChunkstream.close();
                } catch (IOException e) {
                }
                mChunkbuffer = null;

                if(mCacheFile != null && mCacheFile.exists() ) {
                    mCacheFile.delete();
                }


            }
            else { // we have more chunk for uploading

                // Cancel seen before sending: send progress_state 3, release the stream and cache
                // copy, and record BCASTFAIL.
                if (mbCancelUpload){
                    LocalBroadcastManager.getInstance(mService).unregisterReceiver (mCancelUploadReceiver);
                    if (mMessage != null && !mMessage.equals(ID_LONGMESSAGE)) {
                        Intent intentUpdate = new Intent("com.bradera.intents.action.UPLOAD_STATUS");
                        intentUpdate.putExtra("progress", 101);
                        intentUpdate.putExtra("progress_state", 3);
                        intentUpdate.putExtra("sequence", mSequence);
                        LocalBroadcastManager.getInstance(mService).sendBroadcast(intentUpdate);
                    }

                    mChunkbuffer = null;
                    try {
                        mChunkstream.close();
                    } catch (IOException e) {
                    }

                    if(mCacheFile != null && mCacheFile.exists() ) {
                        mCacheFile.delete();
                    }

                    mService.postRunnableToDbThread(new DataBcastDeliveryStatus(MessageDeliveryStatus.BCASTFAIL));
                    return;
                }

                Log.e(TAG, "data upload chunck muserpin: "+mUserpin+" mobjsequence"+mObjSequence);
                CatfishResult result = catfishRestAPI.uploadDataChunk(mServer, mUserpin,
                                        mObjSequence, mDatasize, mBytestart, mChunksize, mChunkbuffer);
                // Checked again after the call, so a cancel that arrived during the upload wins
                // over its result and no further chunk is sent.
                if (mbCancelUpload){
                    LocalBroadcastManager.getInstance(mService).unregisterReceiver (mCancelUploadReceiver);
                    if (mMessage != null && !mMessage.equals(ID_LONGMESSAGE)) {
                        Intent intentUpdate = new Intent("com.bradera.intents.action.UPLOAD_STATUS");
                        intentUpdate.putExtra("progress", 101);
                        intentUpdate.putExtra("progress_state", 3);
                        intentUpdate.putExtra("sequence", mSequence);
                        LocalBroadcastManager.getInstance(mService).sendBroadcast(intentUpdate);
                    }

                    mChunkbuffer = null;
                    try {
                        mChunkstream.close();
                    } catch (IOException e) {
                    }

                    if(mCacheFile != null && mCacheFile.exists() ) {
                        mCacheFile.delete();
                    }

                    mService.postRunnableToDbThread(new DataBcastDeliveryStatus(MessageDeliveryStatus.BCASTFAIL));
                    return;
                }

                else if (result.hasSuccess()) {
                    // Refreshing mAge on each accepted chunk makes getAge report the time of the
                    // last progress rather than the creation time.
                    mAge = System.currentTimeMillis();

                    // byteend 0 is treated as nothing stored: bNeedRead stays false, so the next
                    // run sends the same buffer at the same offset.
                    if (result.byteend == 0) { // if byteend not 0, do we will resend wrong chunk? is this allowed=
                        Log.d(TAG, "----Byte End is 0: RESEND");
                        bNeedRead = false;

                        mService.postToServiceHandler(this, 2);
                        return;
                    }

                    // The server's inclusive byteend must cover exactly this chunk: at offset
                    // 262144 with 262144 bytes it must be 524287; any other value drops the upload
                    // with BCASTFAIL.
                    if (mChunksize != result.byteend - mBytestart + 1) {
                        Log.d(TAG, "----TODO: HANDLE THIS BUFFERING PROBLEM: SERVER ACCEPT LESS THAN WE WANT TO.: DROP");

                        mChunkbuffer = null;
                        try {
                            mChunkstream.close();
                        } catch (IOException e) {
                        }

                        LocalBroadcastManager.getInstance(mService).unregisterReceiver (mCancelUploadReceiver);

                        mService.postRunnableToDbThread(new DataBcastDeliveryStatus(MessageDeliveryStatus.BCASTFAIL));
                        result.cleaningup();

                        if(mCacheFile != null && mCacheFile.exists() ) {
                            mCacheFile.delete();
                        }
                        return;
                    }

                    Log.d(TAG, "Chunk Sent: " + String.valueOf(result.byteend - mBytestart) + " bytes: "
                            + String.valueOf(mBytestart) + "-" + String.valueOf(result.byteend) + ": SELF RE-POST");

                    // mChunksent counts accepted bytes; mBytestart moves one past the inclusive
                    // end, so the next read's bytes start exactly there.
                    mChunksent += result.byteend - mBytestart + 1;
                    mBytestart = result.byteend + 1;
                    bNeedRead = true;

                    if (mMessage != null && !mMessage.equals(ID_LONGMESSAGE)) {
                        // Long arithmetic avoids int overflow for files over about 21 MB. For a
                        // 600000-byte file, chunks ending at 262143, 524287 and 599999 give 43, 87
                        // and 100; the completion path then sends 101.
                        int progress = (int) ((long) mBytestart * 100 / mDatasize);

                        Intent intentUpdate = new Intent("com.bradera.intents.action.UPLOAD_STATUS");
                        intentUpdate.putExtra("progress", progress);
                        intentUpdate.putExtra("sequence", mSequence);
                        LocalBroadcastManager.getInstance(mService).sendBroadcast(intentUpdate);
                    }

                    mService.postToServiceHandler(this, 2);

                } else if (result.hasFailure()) {

                    // Retryable failure: progress_state 4 is sent, yet the chunk is kept
                    // (bNeedRead false) and this runnable is rescheduled against a freshly read
                    // server host.
                    Log.d(TAG, "----STATCOMM: FAILURE !!!: Re Schedule");

                    sendUploadFailed();

                    bNeedRead = false;
                    mServer = CatfishService.getServerHost();

                    mService.scheduleRunnableToService(this, 2);

                } else {

                    // Any other result is final: failure intent, close the stream, delete the
                    // cache copy and record BCASTFAIL.
                    Log.e(TAG, "----STATCOMM: ERROR: DROP");

                    LocalBroadcastManager.getInstance(mService).unregisterReceiver (mCancelUploadReceiver);

                    sendUploadFailed();

                    mChunkbuffer = null;
                    try {
                        mChunkstream.close();
                    } catch (IOException e) {
                    }

                    if(mCacheFile != null && mCacheFile.exists() ) {
                        mCacheFile.delete();
                    }

                    mService.postRunnableToDbThread(new DataBcastDeliveryStatus(MessageDeliveryStatus.BCASTFAIL));
                }
                result.cleaningup();
            }

        }
    }

    /**
     * Names the uploaded object on the server under mObjSequence, with a file name, a type from
     * FizzlinkUtil and a description JSON. On success it goes straight to GetSlinkFromServer when
     * there is no thumbnail or its file cannot be opened, and otherwise points the shared chunk
     * fields at the thumbnail and starts ThumbUploadChunk. Retryable failures reschedule it; other
     * results record BCASTFAIL.
     */
    private class SetDsName implements Runnable, IDropableRunnable {

        private long mAge                = System.currentTimeMillis();
        private CatfishRESTAPI catfishRestAPI  = null;
        private boolean send             = true;
        private boolean mIsSent          = false;
        public int scheduleNum           = 0;
        @Override
        public void incraseScheduleNum() {
            scheduleNum++;
        }
        @Override
        public int getScheduleNum()  { return scheduleNum; }
        @Override
        public long getAge() { return mAge; }

        @Override
        public void dropRunnable()
        {
        }

        @Override
        public void
        setRestAPI(CatfishRESTAPI restApi) {
            catfishRestAPI = restApi;
        }

        public String getMimeType(String url)
        {
            String type = "*/*";
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            if (extension != null) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                type = mime.getMimeTypeFromExtension(extension);
            }
            return type;
        }

        public void run()
        {
            // Name and type come from mDataFile, which still points at the data file here; it is
            // repointed to the thumbnail only in the success branch below.
            String dtname = Utils.getSafeFileName(mDataFile.getName());
            int dttype = FizzlinkUtil.getFizzlinkTypeFromExtension(mDataFile);

            JSONObject object = new JSONObject();

            try {
                File file = new File(mDataPath);

                // A null message is sent as an empty desc rather than left out.
                if (mMessage != null ) {
                    object.put("desc", mMessage);
                } else {
                    object.put("desc", "");
                }

                object.put("objsequencethumb", mSequenceThumb);
                Log.d(TAG, "!@@@ objsequencethumb:"+mSequenceThumb+" ownerpin:"+mUserpin);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            String dtdesc = object.toString();
            CatfishResult result = catfishRestAPI.setDsName(mServer, mUserpin, mUserpin, mObjSequence, dtname, dttype, dtdesc);

            if (result.hasSuccess()) {

                // no thumbnail to upload: go straight to fetching the slink
                if (mImagethumuri == null) {
                    Log.d(TAG, "@@@ mImagethumuri null");
                    mService.postToServiceHandler(new GetSlinkFromServer(), 2);
                    return;
                }

                try {
                    // Repoint the shared chunk state at the thumbnail: size, stream, buffer,
                    // offset 0 and a fresh read, so ThumbUploadChunk starts from the thumbnail's
                    // first byte.
                    Uri myUri = Uri.parse(mImagethumuri);
                    mDataFile = new File(myUri.getPath());
                    Log.d(TAG, "++++ myUri.getPath:" + myUri.getPath() + "+++");
                    Long fileLength = mDataFile.length();
                    mDatasize = fileLength.intValue();
                    mChunkstream = new FileInputStream(mDataFile);
                    mChunkbuffer = new byte[mChunkMaxSize];
                    mBytestart = 0;
                    bNeedRead = true;
                } catch (FileNotFoundException e) {
                    // An unreadable thumbnail file is skipped rather than failing the status; the
                    // slink stage still runs.
                    mService.postToServiceHandler(new GetSlinkFromServer(), 2);
                    return;
                }

                mService.postToServiceHandler(new ThumbUploadChunk(), 2);

            } else if (result.hasFailure()) {

                Log.d(TAG, "----STATCOMM: FAILURE !!!: Re Schedule");
                // Retry against a freshly read host, keeping the same object and description.
                mServer = CatfishService.getServerHost();

                mService.scheduleRunnableToService(this, 2);
            } else {
                Log.e(TAG, "----STATCOMM: ERROR: DROP");

                // Naming failed: the record goes to BCASTFAIL and no thumbnail, slink or
                // friend-list stage runs.
                mService.postRunnableToDbThread(new DataBcastDeliveryStatus(MessageDeliveryStatus.BCASTFAIL));
            }

            result.cleaningup();
        }
    }

    /**
     * Same chunk loop as DataBcastUploadChunk, but for the thumbnail under mSequenceThumb, with no
     * progress intents and no first-read status update. At end of stream it broadcasts the record
     * and posts GetSlinkFromServer.
     */
    private class ThumbUploadChunk implements Runnable, IDropableRunnable {

        private volatile long mAge                = System.currentTimeMillis();
        private CatfishRESTAPI catfishRestAPI  = null;
        public int scheduleNum           = 0;
        private String mMsg              =null;

        @Override
        public void incraseScheduleNum() {
            scheduleNum++;
        }
        @Override
        public int getScheduleNum()  { return scheduleNum; }
        @Override
        public long getAge() { return mAge; }

        @Override
        public void dropRunnable()
        {

            if(mCacheFile != null && mCacheFile.exists() ) {
                mCacheFile.delete();
            }

            LocalBroadcastManager.getInstance(mService).unregisterReceiver (mCancelUploadReceiver);
        }

        @Override
        public void
        setRestAPI(CatfishRESTAPI restApi) {
            catfishRestAPI = restApi;
        }

        @Override
        public void run()
        {
            // Same guard as the data loop: without a stream, record BCASTFAIL and stop.
            if (mChunkstream == null) {
                Log.d(TAG, "----DSTATUSSHARE_THUMB: INVALID CHUNKSTREAM (NULL): CANCELED");

                LocalBroadcastManager.getInstance(mService).unregisterReceiver (mCancelUploadReceiver);

                mService.postRunnableToDbThread(new DataBcastDeliveryStatus(MessageDeliveryStatus.BCASTFAIL));
                mChunkbuffer = null;

                if(mCacheFile != null && mCacheFile.exists() ) {
                    mCacheFile.delete();
                }
                return;
            }

            try {

                // No first-read BCASTSENT here; the data loop already posted it.
                if (bNeedRead) {
                    bNeedRead = false;
                    mChunksize = mChunkstream.read(mChunkbuffer, 0, mChunkMaxSize);
                }

            } catch (IOException e) {
                Log.d(TAG, "----DSTATUSSHARE_THUMB: FAIL TO READ STREAM: CANCELED");

                LocalBroadcastManager.getInstance(mService).unregisterReceiver (mCancelUploadReceiver);
                mChunkbuffer = null;
                mService.postRunnableToDbThread(new DataBcastDeliveryStatus(MessageDeliveryStatus.BCASTFAIL));


                if(mCacheFile != null && mCacheFile.exists() ) {
                    mCacheFile.delete();
                }
                return;
            }

            // -----------------------------------------------

            if (mChunksize <= 0) { // we finish upload all chunk

                // The thumbnail is complete; the record is broadcast with the current fields and
                // the slink stage is posted next.
                Log.d(TAG, "----DSTATUSSHARE_THUMB: SENT COMPLETE-----@@@@");
                Log.d(TAG, "!@@@ object sequence:"+mSequenceThumb+" object owner"+mUserpin);

                LocalBroadcastManager.getInstance(mService).unregisterReceiver (mCancelUploadReceiver);

                if (mMessageObject != null) { // broadcast the message information
                    sendBroadcastIntent(mMessageObject);
                }

                Log.d(TAG, "----DSTATUSSHARE_THUMB: Post To Notify Recipients");

                mService.postToServiceHandler(new GetSlinkFromServer(), 2); // GET SLINK CALL HERE
                // Release the thumbnail stream and any cache copy still present.
                try {
                    mChunkstream.close();
                } catch (IOException e) {
                }

                if(mCacheFile != null && mCacheFile.exists() ) {
                    mCacheFile.delete();
                }

                mChunkbuffer = null;
            }
            else if (mbCancelUpload) {
                // Cancel here unregisters the receiver and records BCASTFAIL, without a progress
                // intent.
                Log.d(TAG, "canceling upload is on progress.....");

                LocalBroadcastManager.getInstance(mService).unregisterReceiver (mCancelUploadReceiver);

                mService.postRunnableToDbThread(new DataBcastDeliveryStatus(MessageDeliveryStatus.BCASTFAIL));
            }
            else { // we have more chunk for uploading

                // Thumbnail bytes go to the mSequenceThumb object, using the offsets SetDsName
                // reset to 0.
                CatfishResult result = catfishRestAPI.uploadDataChunk(mServer, mUserpin, mSequenceThumb, mDatasize, mBytestart, mChunksize, mChunkbuffer);

                if (result.hasSuccess()) {
                    mAge = System.currentTimeMillis();

                    // As in the data loop, byteend 0 resends the same buffer at the same offset.
                    if (result.byteend == 0) { // if byteend not 0, do we will resend wrong chunk? is this allowed=
                        Log.d(TAG, "----Byte End is 0: RESEND");
                        bNeedRead = false;
                        mAge = System.currentTimeMillis();
                        mService.postToServiceHandler(this, 2);
                        return;
                    }

                    // Same exact-range check as the data loop; a short acceptance records
                    // BCASTFAIL and no slink stage follows.
                    if (mChunksize != result.byteend - mBytestart + 1) {
                        Log.d(TAG, "----TODO: HANDLE THIS BUFFERING PROBLEM: SERVER ACCEPT LESS THAN WE WANT TO.: DROP");

                        LocalBroadcastManager.getInstance(mService).unregisterReceiver (mCancelUploadReceiver);
                        mChunkbuffer = null;
                        try {
                            mChunkstream.close();
                        } catch (IOException e) {
                        }

                        if(mCacheFile != null  && mCacheFile.exists() ) {
                            mCacheFile.delete();
                        }

                        mService.postRunnableToDbThread(new DataBcastDeliveryStatus(MessageDeliveryStatus.BCASTFAIL));
                        result.cleaningup();

                        return;
                    }

                    Log.d(TAG, "Chunk Sent: " + String.valueOf(result.byteend - mBytestart) + " bytes: "
                            + String.valueOf(mBytestart) + "-" + String.valueOf(result.byteend) + ": SELF RE-POST");

                    // Same bookkeeping as the data loop; no progress intent is sent for the
                    // thumbnail.
                    mChunksent += result.byteend - mBytestart + 1;
                    mBytestart = result.byteend + 1;

                    int progress = (int) ((long) mBytestart*100/mDatasize);

                    bNeedRead = true;

                    mService.postToServiceHandler(this, 2);

                }
                else if (result.hasFailure()) {
                    // Retry keeps the buffer and re-reads the host; unlike the data loop, no
                    // failure intent is sent.
                    Log.d(TAG, "----DSTATUSSHARE_THUMB: FAILURE !!!: Re Schedule");

                    bNeedRead = false;
                    mServer = CatfishService.getServerHost();

                    mService.scheduleRunnableToService(this, 2);

                }
                else {
                    // Final error: unregister, close, clean up and record BCASTFAIL without a
                    // failure intent.
                    Log.e(TAG, "----DSTATUSSHARE_THUMB: ERROR: DROP");

                    LocalBroadcastManager.getInstance(mService).unregisterReceiver (mCancelUploadReceiver);
                    mChunkbuffer = null;
                    try {
                        mChunkstream.close();
                    } catch (IOException e) {
                    }

                    if(mCacheFile != null && mCacheFile.exists() ) {
                        mCacheFile.delete();
                    }

                    mService.postRunnableToDbThread(new DataBcastDeliveryStatus(MessageDeliveryStatus.BCASTFAIL));
                }
                result.cleaningup();
            }

        }
    }

    /**
     * Asks the server for the share link of mObjSequence; success stores it in mSlink and posts
     * BcastCommentToFriendList, a retryable failure reschedules this runnable, and any other
     * result records BCASTFAIL.
     */
    private class GetSlinkFromServer implements Runnable, IDropableRunnable {
        private long mAge                = System.currentTimeMillis();
        private CatfishRESTAPI catfishRestAPI  = null;
        private boolean send             = true;
        private boolean mIsSent          = false;
        public int scheduleNum           = 0;
        @Override
        public void incraseScheduleNum() {
            scheduleNum++;
        }
        @Override
        public int getScheduleNum()  { return scheduleNum; }
        @Override
        public long getAge() { return mAge; }

        @Override
        public void dropRunnable()
        {
        }
        @Override
        public void
        setRestAPI(CatfishRESTAPI restApi) {
            catfishRestAPI = restApi;
        }

        @Override
        public void run()
        {
            Log.e(TAG,"data getslink muserpin: "+mUserpin+ " mobjsequence"+mObjSequence);
            CatfishResult result = catfishRestAPI.getSlink(mServer, mUserpin, mUserpin, mObjSequence);
            if (result.hasSuccess()) {

                // Must be set before the friend-list stage runs, since both its payload and its
                // final BCASTSENT update read mSlink.
                mSlink = result.slink;
                mService.postToServiceHandler(new BcastCommentToFriendList(), 2); // SEND IMAGE COMMENT TO ALL BUDDY HERE
            }
            else if (result.hasFailure()) {
                Log.d(TAG, "----STATCOMM: FAILURE !!!: Re Schedule");

                mServer = CatfishService.getServerHost();
                mService.scheduleRunnableToService(this, 2);
            }
            else {
                // Any other result ends the status with BCASTFAIL before the friend list is told.
                Log.e(TAG, "----STATCOMM: ERROR: DROP");

                mService.postRunnableToDbThread(new DataBcastDeliveryStatus(MessageDeliveryStatus.BCASTFAIL));
            }
            result.cleaningup();
        }
    }


}

/*
 * Loads sticker images from local storage for UI clients and unpacks sticker archives into that
 * storage. Bitmap and icon requests are queued on LocalStorageWorker as GetDataBitmapRunnable
 * jobs. Their callbacks do one of three things: answer the client on the main handler with a
 * StickerDatabaseResponse, hand the sticker to extraction on the DB handler, or start a download
 * on the service handler. Concurrent full-bitmap requests for one sticker id are merged through a
 * static map of waiting clients, and each callback that ends a request removes that id's entry.
 * Archive extraction walks zip entries, parses a JSON manifest into a StickerMessageObject, turns
 * SVG frames into bitmaps and writes them as PNG chunks, posts database updates, and then
 * re-issues the bitmap or icon request for the client.
 */
package com.bradera.sticker;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;

import com.bradera.localstorage.BraderaStorageInputStream;
import com.bradera.localstorage.DeleteDataRunnable;
import com.bradera.localstorage.GetBufferStreamRunnable;
import com.bradera.localstorage.GetDataBitmapRunnable;
import com.bradera.localstorage.ILocalStorageInterface;
import com.bradera.localstorage.LocalStorageInterface;
import com.bradera.localstorage.LocalStorageWorker;
import com.bradera.localstorage.WriteChunkNoCopyRunnable;
import com.bradera.service.CatfishService;
import com.bradera.sticker.StickerDatabaseExecutor.StickerDatabaseAction;
import com.bradera.sticker.StickerDatabaseResponse.StickerDatabaseResponseStatus;
import com.bradera.sticker.StickerService.StickerPackageType;
import com.bradera.sticker.StickerService.StickerServiceAction;
import com.bradera.sticker.StickerService.StickerStatus;
import com.bradera.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One manager instance carries the frame state of a multi-frame load and the key of the current
 * icon lookup in instance fields. The map of waiting clients is static, so it is shared by all
 * instances.
 */
public class StickerStorageManager {
    private static final String TAG = "StickerStorageManager";
    private static final int FIRST_STICKER_COUNT = 4;
    /**
     * Slot in mStickerBitmaps that the next loaded frame goes into. getStickerBitmap resets it to
     * 0 before the first frame of a multi-frame sticker is requested. It also builds the next
     * frame key, stickerId plus (mFrameIndex + 1).
     */
    int mFrameIndex = 0;
    /**
     * Holds the decoded frames of the multi-frame sticker being loaded. It is allocated in
     * getStickerBitmap with one slot per frame, and at least one slot.
     */
    Bitmap[] mStickerBitmaps = null;
    /**
     * Data key of the multi-frame icon lookup in progress, without the "_thumb" suffix. The icon
     * callbacks compare it with stickerId + "0" to tell whether the fallback to frame 1 has
     * already been tried.
     */
    private String mDataId = null;
    /**
     * Maps a sticker id to the clients that asked for the same full bitmap while a load for it was
     * already running. The first requester is not in this list; it is held by the load's callback.
     * An entry exists from the start of a load until a callback that ends the request removes it.
     */
    private static final Map<String, List<IStickerClientInterface>> mGetStickerBitmapClientList = new HashMap<String, List<IStickerClientInterface>>();

    /**
     * Initialises the local storage worker before any method here posts runnables to it.
     */
    public StickerStorageManager() {
        LocalStorageWorker.init();
    }

    /**
     * Only clients that implement IStickerExitTaskEarly can report that they are finished; any
     * other client counts as live for as long as a request runs.
     */
    private boolean isTaskCanceled(IStickerClientInterface clientIntf)
    {
        // A client counts as cancelled if either flag is set, so a client that is still being torn
        // down is skipped as well as one already gone.
        if (clientIntf instanceof IStickerExitTaskEarly) {
            IStickerExitTaskEarly controler = (IStickerExitTaskEarly)clientIntf;
            //check if the client is being destroyed or has been destroyed already
            if (controler.isExitTaskEarly() ||
                    controler.isCanceled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if at least one waiter queued for this id is still live. A cancelled first
     * requester alone therefore does not stop a load that other screens still wait for. Example:
     * the first client is cancelled and one queued client is live, so this returns true and the
     * bitmap is delivered.
     */
    private boolean hasActiveQueuedClient(String stickerId) {
        List<IStickerClientInterface> clients = mGetStickerBitmapClientList.get(stickerId);
        // An id with no map entry has no waiters and yields false.
        if (clients != null) {
            for (IStickerClientInterface client : clients) {
                if (!isTaskCanceled(client)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends the same failure or waiting status, with no bitmap, to every live client in the list.
     * A null list is accepted because callers pass in the result of map.remove.
     */
    private void notifyQueuedClients(List<IStickerClientInterface> clients, StickerMessageObject stickerObject, StickerDatabaseResponseStatus status, int errorStatus) {
        if (clients == null) {
            return;
        }
        for (IStickerClientInterface client : clients) {
            if (!isTaskCanceled(client)) {
                // Each live client gets its own response object on the main handler. Cancelled
                // clients get nothing.
                getCatfishService().postToMainHandler(new StickerDatabaseResponse(client, stickerObject, null, StickerDatabaseAction.GET_STICKER, status, errorStatus, ""));
            }
        }
    }

    /**
     * Queues a delete of the data stored under exactly the sticker id as key; the delete runs
     * later on the local storage worker.
     */
    public void deleteSticker(String stickerId) {
        LocalStorageWorker.postRunnable( new DeleteDataRunnable(stickerId));
    }
    /**
     * The first request for an id starts a storage read, and later requests for the same id only
     * join the wait list. All answers come back through the anonymous callback below, on the main
     * handler. If the data is missing or unreadable, the sticker is sent to extraction or download
     * depending on its package type and status.
     */
    public void getStickerBitmap(final StickerMessageObject stickerObject, final IStickerClientInterface clientInterface) {
        Log.d(TAG, "-- getStickerBitmap --");
        //check whether this item is already in the pipeline and if we have the sticker id
        try {
            // A load for this id is already running, so this client is only queued. The running
            // load's callback will answer it together with the first requester.
            if (mGetStickerBitmapClientList.containsKey(stickerObject.stickerId)) {
                Log.d(TAG, "mGetStickerBitmapClientList contains key=" + stickerObject.stickerId);
                mGetStickerBitmapClientList.get(stickerObject.stickerId).add(clientInterface);
                return;
            } else {
                //sticker is not exist on the temporary list, make new list
                List<IStickerClientInterface> clientList = new ArrayList<IStickerClientInterface>();
                // The new list starts empty because the caller of this request is kept in the
                // callback as clientInterface. Callbacks therefore answer clientInterface and the
                // list separately.
                mGetStickerBitmapClientList.put(stickerObject.stickerId, clientList);
            }
        } catch (Exception e) {

        }
        // Callback for GetDataBitmapRunnable. Only onError, onDataNotFound, onBitmapReady and
        // isProcessCanceled act; the stream, file and buffer callbacks are left empty because a
        // bitmap read does not use them.
        ILocalStorageInterface localStorageInterface = new LocalStorageInterface() {
            public void onInputStreamReady(BraderaStorageInputStream inputStream) {

            }
            public void onFileReady(File file){

            }
            public void onBufferStreamReady(byte[] buffer) {

            }
            public void onError(String message) {
                Log.d(TAG, "localStorageInterface: onError=" + message);
                // The entry is removed while the waiters are notified, so a request that arrives
                // afterwards starts a new load instead of joining one that has ended.
                if (mGetStickerBitmapClientList.containsKey(stickerObject.stickerId)) {
                    notifyQueuedClients(mGetStickerBitmapClientList.remove(stickerObject.stickerId), stickerObject, StickerDatabaseResponseStatus.ERROR, StickerService.STICKER_ERROR_STATUS_LOCALSTORAGE);
                }
                // A built-in sticker that was never extracted can be rebuilt from its stored
                // archive. So the first requester is handed to EXTRACT_ONE_STICKER instead of
                // getting an error. The queued waiters were already told ERROR above.
                if (stickerObject.stickerPackageType == StickerPackageType.BUILT_IN.ordinal() &&
                        stickerObject.stickerStatus == StickerStatus.NOT_EXTRACTED) {
                    Log.d(TAG, "We have sticker error and its not extracted. EXTRACT!!!");
                    getCatfishService().postToDBHandler(new StickerDatabaseExecutor(clientInterface, StickerDatabaseAction.EXTRACT_ONE_STICKER, stickerObject));
                }
                else {
                    Log.d(TAG, "Notify UI that sticker has error");
                    // Every other sticker type or status ends with a local storage error for the
                    // first requester, unless it has been cancelled.
                    if (!isTaskCanceled(clientInterface)) {
                        getCatfishService().postToMainHandler(new StickerDatabaseResponse(clientInterface, stickerObject, null, StickerDatabaseAction.GET_STICKER, StickerDatabaseResponseStatus.ERROR, StickerService.STICKER_ERROR_STATUS_LOCALSTORAGE, ""));
                    }
                }
            }
            public void onDataNotFound() {
                // A missing bitmap is reported to every waiter as WAITING_DOWNLOAD with error
                // status 0, and the first requester gets the same answer just below.
                if (mGetStickerBitmapClientList.containsKey(stickerObject.stickerId)) {
                    notifyQueuedClients(mGetStickerBitmapClientList.remove(stickerObject.stickerId), stickerObject, StickerDatabaseResponseStatus.WAITING_DOWNLOAD, 0);
                }
                Log.d(TAG, " getStickerBitmap onDataNotFound");
                getCatfishService().postToMainHandler(new StickerDatabaseResponse(clientInterface, stickerObject, null, StickerDatabaseAction.GET_STICKER, StickerDatabaseResponseStatus.WAITING_DOWNLOAD, 0, ""));
                // Free and paid stickers are fetched from the server by a DOWNLOAD_STICKER
                // StickerService. A built-in sticker that was never extracted is extracted from
                // local data instead. Any other case only gets the WAITING_DOWNLOAD answer.
                if (stickerObject.stickerPackageType == StickerPackageType.FREE.ordinal() ||
                        stickerObject.stickerPackageType == StickerPackageType.PAID.ordinal()) {
                    getCatfishService().postToServiceHandler(new StickerService(clientInterface, getCatfishService(), getCatfishService().getCurrentServerHost(), getCatfishService(), stickerObject, StickerServiceAction.DOWNLOAD_STICKER), 2);
                }
                else if (stickerObject.stickerStatus == StickerStatus.NOT_EXTRACTED)
                {
                    Log.d(TAG, "Sticker NOT FOUND: NOT EXTRACTED: EXTRACT!!!");
                    getCatfishService().postToDBHandler(new StickerDatabaseExecutor(clientInterface, StickerDatabaseAction.EXTRACT_ONE_STICKER, stickerObject));
                }

            }
            public void onBitmapReady(Bitmap bitmap) {
                Log.d(TAG, "localStorageInterface: onBitmapReady");

                // The bitmap is thrown away only when nobody still wants it, meaning the first
                // requester is cancelled and no queued waiter is live. The same test is in
                // isProcessCanceled.
                if(isTaskCanceled(clientInterface) && !hasActiveQueuedClient(stickerObject.stickerId)) {
                    Log.d(TAG, "Task is canceled: DROP BITMAP");
                    // The decoded bitmap is recycled here because no client will receive it.
                    bitmap.recycle();
                    // The entry is cleared so the next request for this id starts a fresh load.
                    if (mGetStickerBitmapClientList.containsKey(stickerObject.stickerId)) {
                        mGetStickerBitmapClientList.remove(stickerObject.stickerId);
                    }
                }
                else
                {
                    // The frame-by-frame path runs only when the MULTI flag is set and FIRSTFRAME
                    // is clear. A MULTI sticker that also has FIRSTFRAME has its key stickerId +
                    // "1" read by the starting code below, and it is delivered through the
                    // single-bitmap branch as that first frame.
                    if ((((stickerObject.stickerType & StickerService.STICKER_TYPE_MULTI) > 0) && ((stickerObject.stickerType & StickerService.STICKER_TYPE_FIRSTFRAME) == 0) ))
                    {
                        //receiving multi images
                        mStickerBitmaps[mFrameIndex] = bitmap;
                        // Frames are stored under stickerId followed by a one-based frame number,
                        // and each one is requested only after the one before it has arrived,
                        // reusing this callback. Example: id "abc" with frame count 3 loads abc1,
                        // abc2 and abc3. After the third frame mFrameIndex is 3 and the animation
                        // is built.
                        mFrameIndex++;
                        // With a frame count of 0 the array still has one slot. After the first
                        // frame mFrameIndex is 1, which is not below 0, so a one-frame animation
                        // is built.
                        if (mFrameIndex < stickerObject.stickerFrameCount) {
                            String dataid = stickerObject.stickerId + String.valueOf(mFrameIndex + 1);
                            LocalStorageWorker.postRunnable(new GetDataBitmapRunnable(this, dataid));
                        }
                        else
                        {
                            StickerAnimationDrawable animDrawable = new StickerAnimationDrawable(stickerObject.stickerId, null, stickerObject, false);

                            // The loop count comes from the manifest key "lc". A value of zero or
                            // less falls back to 3 loops.
                            if (stickerObject.stickerLoopCount > 0) {
                                animDrawable.setLoopNumber(stickerObject.stickerLoopCount);
                            }
                            else {
                                animDrawable.setLoopNumber(3);
                            }
                            // Every loaded frame is wrapped in a BitmapDrawable using the
                            // service's resources, in storage order, so drawableFrame[k] is frame
                            // k+1.
                            Drawable[] drawableFrame = new Drawable[mStickerBitmaps.length];
                            for (int t = 0; t < mStickerBitmaps.length; t++) {
                                drawableFrame[t] = new BitmapDrawable(getCatfishService().getResources(), mStickerBitmaps[t]);
                            }

                            // stickerFrameIndex holds zero-based frame numbers, paired by position
                            // with stickerFrameDuration. An entry is skipped if its index is out
                            // of range or has no duration at the same position. Example: fi
                            // [1,2,1] in the manifest becomes [0,1,0]; with fd [100,100,200] the
                            // frames added are frame 0 for 100, frame 1 for 100, and frame 0 for
                            // 200.
                            int[] frameIndexes = stickerObject.stickerFrameIndex;
                            if (frameIndexes != null) {
                                for (int f = 0; f < frameIndexes.length; f++) {
                                    int index = frameIndexes[f];
                                    if (index >= 0 && index < drawableFrame.length &&
                                            stickerObject.stickerFrameDuration != null &&
                                            f < stickerObject.stickerFrameDuration.length) {
                                        animDrawable.addFrame(drawableFrame[index], stickerObject.stickerFrameDuration[f]);
                                    }
                                }
                            }
                            // The first frame is always appended last with duration 1, so the
                            // sequence ends on it and has at least one frame even when no index
                            // list exists.
                            animDrawable.addFrame(drawableFrame[0], 1);

                            // The first requester and every live queued waiter receive the same
                            // bitmap array and the same drawable instance.
                            if (!isTaskCanceled(clientInterface)) {
                                getCatfishService().postToMainHandler(new StickerDatabaseResponse(clientInterface, stickerObject, mStickerBitmaps, animDrawable, StickerDatabaseAction.GET_STICKER, StickerDatabaseResponseStatus.SUCCESS));
                            }
                            if (mGetStickerBitmapClientList.containsKey(stickerObject.stickerId)) {
                                for (IStickerClientInterface client : mGetStickerBitmapClientList.get(stickerObject.stickerId)) {
                                    if(isTaskCanceled(client)){
                                        Log.d(TAG, "Client is not valid anymore. Silentlty ignored");
                                    }
                                    else {
                                        getCatfishService().postToMainHandler(new StickerDatabaseResponse(client, stickerObject, mStickerBitmaps, animDrawable, StickerDatabaseAction.GET_STICKER, StickerDatabaseResponseStatus.SUCCESS));
                                    }
                                }
                                // The entry is removed only after the last frame has been
                                // delivered; while frames are still loading it stays, so new
                                // requests keep joining this load.
                                mGetStickerBitmapClientList.remove(stickerObject.stickerId);
                            }
                        }
                    }
                    else
                    {
                        // The single-image path gives the same Bitmap instance to the first
                        // requester and to every live waiter.
                        if(!isTaskCanceled(clientInterface)) {
                            getCatfishService().postToMainHandler(new StickerDatabaseResponse(clientInterface, stickerObject, bitmap, StickerDatabaseAction.GET_STICKER, StickerDatabaseResponseStatus.SUCCESS, 0, null));
                        }
                        if (mGetStickerBitmapClientList.containsKey(stickerObject.stickerId)) {
                            for (IStickerClientInterface client : mGetStickerBitmapClientList.get(stickerObject.stickerId)) {
                                if(isTaskCanceled(client)){
                                    Log.d(TAG, "Client is not valid anymore. Silentlty ignored");
                                }
                                else {
                                    getCatfishService().postToMainHandler(new StickerDatabaseResponse(client, stickerObject, bitmap, StickerDatabaseAction.GET_STICKER, StickerDatabaseResponseStatus.SUCCESS, 0, null));
                                }
                            }
                            mGetStickerBitmapClientList.remove(stickerObject.stickerId);
                        }
                    }

                    // The local broadcast that loading has finished is sent on every non-dropped
                    // bitmap. In the multi-frame case that means once per frame, not only after
                    // the last one.
                    Intent intentSuccess = new Intent("com.bradera.intents.action.STICKER_INSTALL_STATUS");
                    intentSuccess.putExtra("isLoading", false);
                    LocalBroadcastManager.getInstance(getCatfishService()).sendBroadcast(intentSuccess);
                }
            }

            @Override
            public boolean isProcessCanceled() {
                // The storage worker checks this callback to decide whether to skip the read; it
                // uses the same rule as the drop in onBitmapReady.
                return isTaskCanceled(clientInterface) && !hasActiveQueuedClient(stickerObject.stickerId);
            }
        };
        // If the first requester is already cancelled, nothing is read and the entry created above
        // is cleared, so it cannot swallow later requests.
        if (!isTaskCanceled(clientInterface)) {
            if (((stickerObject.stickerType & StickerService.STICKER_TYPE_MULTI) > 0)) {
                // One slot per manifest frame count, with a minimum of 1 so that a count of 0
                // still gives a valid array for frame 0.
                mStickerBitmaps = new Bitmap[Math.max(stickerObject.stickerFrameCount, 1)];
                mFrameIndex = 0;
                // A multi-frame load starts with key stickerId + "1"; onBitmapReady then asks for
                // the following keys.
                String dataid = stickerObject.stickerId + String.valueOf(mFrameIndex + 1);
                Log.d(TAG, "process multi bitmap id " + dataid);
                LocalStorageWorker.postRunnable(new GetDataBitmapRunnable(localStorageInterface, dataid));
            } else {
                Log.d(TAG, "process single bitmap id = " + stickerObject.stickerId );
                // A single sticker is stored under its bare id.
                LocalStorageWorker.postRunnable(new GetDataBitmapRunnable(localStorageInterface, stickerObject.stickerId));
            }
        }
        else
        {
            if (mGetStickerBitmapClientList.containsKey(stickerObject.stickerId)) {
                mGetStickerBitmapClientList.remove(stickerObject.stickerId);
            }
        }
    }

    /**
     * Loads the thumbnail of a sticker for one client and answers with GET_STICKER_ICON. There is
     * no merging of requests and no wait list here. On failure a multi-frame sticker retries once
     * with its frame-1 thumbnail; built-in stickers then go to extraction and all others get an
     * error.
     */
    public void getStickerIconBitmap(final StickerMessageObject stickerObject, final IStickerClientInterface clientInterface) {
        ILocalStorageInterface localStorageInterface = new LocalStorageInterface() {
            public void onInputStreamReady(BraderaStorageInputStream inputStream) {
            }
            public void onFileReady(File file) {
            }
            public void onBufferStreamReady(byte[] buffer )
            {

            }
            public void onError(String message) {
                Log.d(TAG, " getStickerIconBitmap onError " + stickerObject.stickerPackageType  + " id " + stickerObject.stickerId);
                // For a multi-frame sticker the first try is stickerId + "0_thumb". While mDataId
                // still equals stickerId + "0", a failure retries stickerId + "1_thumb", the
                // thumbnail that extractSticker writes for the first frame. Changing mDataId makes
                // a second failure fall through to the branches below. Example: id "abc" tries
                // abc0_thumb and then abc1_thumb.
                if (((stickerObject.stickerType & StickerService.STICKER_TYPE_MULTI) > 0) && (mDataId.compareTo(stickerObject.stickerId+String.valueOf(0)) == 0)) {
                    mDataId = stickerObject.stickerId+String.valueOf(1);
                    LocalStorageWorker.postRunnable(new GetDataBitmapRunnable(this, mDataId + "_thumb"));
                }
                else if (stickerObject.stickerPackageType == StickerPackageType.BUILT_IN.ordinal()) {
                    // A built-in sticker of any status is sent to extraction on an icon read
                    // error. Unlike getStickerBitmap, the NOT_EXTRACTED status is not checked
                    // here.
                    getCatfishService().postToDBHandler(new StickerDatabaseExecutor(clientInterface, StickerDatabaseAction.EXTRACT_ONE_STICKER, stickerObject));
                }
                else {
                    getCatfishService().postToMainHandler(new StickerDatabaseResponse(clientInterface, stickerObject, null, StickerDatabaseAction.GET_STICKER_ICON, StickerDatabaseResponseStatus.ERROR, StickerService.STICKER_ERROR_STATUS_LOCALSTORAGE, ""));
                }
            }
            public void onDataNotFound() {
                // A missing thumbnail uses the same one-time fallback from frame 0 to frame 1 as
                // onError.
                if (((stickerObject.stickerType & StickerService.STICKER_TYPE_MULTI) > 0) && (mDataId.compareTo(stickerObject.stickerId+String.valueOf(0)) == 0)) {
                    mDataId = stickerObject.stickerId+String.valueOf(1);
                    LocalStorageWorker.postRunnable(new GetDataBitmapRunnable(this, mDataId + "_thumb"));
                }
                else {
                    Log.d(TAG, " getStickerIconBitmap onDataNotFound "  + stickerObject.stickerPackageType  + " id " + stickerObject.stickerId);
                    //special case: built in sticker, not extracted, we can extract it from local stored file
                    if (stickerObject.stickerPackageType == StickerPackageType.BUILT_IN.ordinal()) {
                        getCatfishService().postToDBHandler(new StickerDatabaseExecutor(clientInterface, StickerDatabaseAction.EXTRACT_ONE_STICKER, stickerObject));
                    }
                    else {
                        getCatfishService().postToMainHandler(new StickerDatabaseResponse(clientInterface, stickerObject, null, StickerDatabaseAction.GET_STICKER_ICON, StickerDatabaseResponseStatus.ERROR, StickerService.STICKER_ERROR_STATUS_LOCALSTORAGE, ""));
                    }
                }
            }
            public void onBitmapReady(Bitmap bitmap) {
                Log.d(TAG, " getStickerIconBitmap onBitmapReady "  + stickerObject.stickerPackageType  + " id " + stickerObject.stickerId);
                // The thumbnail goes to this single client without a cancel check in this
                // callback; cancellation is only checked through isProcessCanceled.
                getCatfishService().postToMainHandler(new StickerDatabaseResponse(clientInterface, stickerObject, bitmap, StickerDatabaseAction.GET_STICKER_ICON, StickerDatabaseResponseStatus.SUCCESS, 0, null));
                Intent intentSuccess = new Intent("com.bradera.intents.action.STICKER_INSTALL_STATUS");
                intentSuccess.putExtra("isLoading", false);
                LocalBroadcastManager.getInstance(getCatfishService()).sendBroadcast(intentSuccess);
            }

            @Override
            public boolean isProcessCanceled() {
                return isTaskCanceled(clientInterface);
            }
        };
        // For a multi-frame sticker, mDataId records the frame-0 key so the callbacks can tell the
        // first try from the fallback.
        if (((stickerObject.stickerType & StickerService.STICKER_TYPE_MULTI) > 0) ) {
            mDataId = stickerObject.stickerId+String.valueOf(0);
            LocalStorageWorker.postRunnable(new GetDataBitmapRunnable(localStorageInterface, mDataId + "_thumb"));
        }
        else {
            // A single sticker's thumbnail key is the id plus "_thumb", the suffix
            // putStickerBitmap writes when createThumb is set.
            LocalStorageWorker.postRunnable(new GetDataBitmapRunnable(localStorageInterface, stickerObject.stickerId + "_thumb"));
        }
    }
    /**
     * Reads all data stored under the sticker id as one byte array and passes it to the caller's
     * onBufferStreamReady. extractSticker uses this to load a stored archive.
     */
    public void getStickerBufferStream(final StickerMessageObject stickerObject, final ILocalStorageInterface clientInterface) {
        LocalStorageWorker.postRunnable(new GetBufferStreamRunnable(clientInterface, stickerObject.stickerId));
    }
    /**
     * Encodes the bitmap as PNG and writes it under datakey in 32 KiB chunks. The chunk runnables
     * are run directly on the calling thread, not posted to the worker. A final call with no
     * buffer ends the write and carries localStorageInterface; extractSticker passes one whose
     * onWriteDone marks the sticker READY. pendingProcess is not read here.
     */
    public void putStickerBitmap(final ILocalStorageInterface localStorageInterface, Bitmap stickerBitmap, String datakey, boolean createThumb, boolean pendingProcess) throws IOException {
        Log.d(TAG, " putStickerBitmap data key = " + datakey);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 does not change the output.
        stickerBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] buffer = new byte[32 * 1024];
        InputStream inputStream = new ByteArrayInputStream(stream.toByteArray());
        int len = 0;
        // Each read returns up to 32 KiB. Example: a 70 KiB PNG is written as chunks of 32, 32 and
        // 6 KiB, followed by the closing call.
        while ((len = inputStream.read(buffer)) != -1) {
            //memcopy is not needed at all
            WriteChunkNoCopyRunnable writeChunk = new WriteChunkNoCopyRunnable(datakey, buffer, len);
            writeChunk.run();
            // A new array is allocated after each chunk, so a chunk already handed to its runnable
            // is never overwritten by the next read.
            buffer = new byte[32 * 1024];
        }
        WriteChunkNoCopyRunnable writeFinalChunk = new WriteChunkNoCopyRunnable(localStorageInterface, datakey, null);
        writeFinalChunk.run();
        inputStream.close();
        stream.close();
        // The thumbnail scales both sides by SVGBITMAP_THUMB_SCALE and truncates to int. Example:
        // with a scale of 0.5, a 201 by 150 bitmap gives 100 by 75. It is stored under datakey +
        // "_thumb"; its closing call has no callback, and only the scaled copy is recycled.
        if (createThumb) {
            //create icon and store
            Bitmap iconBitmap = Bitmap.createScaledBitmap(stickerBitmap, (int) (stickerBitmap.getWidth() * StickerSvgUtil.SVGBITMAP_THUMB_SCALE), (int) (stickerBitmap.getHeight() * StickerSvgUtil.SVGBITMAP_THUMB_SCALE), true);
            ByteArrayOutputStream streamIcon = new ByteArrayOutputStream();
            iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, streamIcon);
            inputStream = new ByteArrayInputStream(streamIcon.toByteArray());
            buffer = new byte[32 * 1024];
            while ((len = inputStream.read(buffer)) != -1) {
                //memcopy is not needed at all
                WriteChunkNoCopyRunnable writeChunk = new WriteChunkNoCopyRunnable(datakey + "_thumb", buffer, len);
                writeChunk.run();
                buffer = new byte[32 * 1024];
            }
            writeFinalChunk = new WriteChunkNoCopyRunnable(datakey + "_thumb", null);
            writeFinalChunk.run();
            inputStream.close();
            streamIcon.close();
            iconBitmap.recycle();
        }
    }

    //load the stored sticker zip and extract its frames into local storage
    public void extractSticker(String stickerid, IStickerClientInterface stickerClient, boolean permanentSticker, int stickerindex) {
        // A new message object starts with only the requested id and NOT_EXTRACTED. The rest of
        // its fields come from the archive's manifest and frames. stickerindex is not read in this
        // method.
        final StickerMessageObject stickerObject = StickerMessageObject.obtain();
        stickerObject.stickerId = stickerid;
        stickerObject.stickerStatus = StickerStatus.NOT_EXTRACTED;
        // The stored archive is read in one piece, and all extraction happens in this callback
        // once the bytes are in memory.
        getStickerBufferStream(stickerObject, new LocalStorageInterface() {
            public void onBufferStreamReady(byte[] buffer) {
                Log.d(TAG, "store sticker onBufferStreamReady");
                // Records, per sticker id, the {width, height} of the last decoded frame. A
                // manifest that comes after the frames in the zip can then still store the size
                // with the sticker row.
                final Map<String, int[]> pendingStickerSize = new HashMap<String, int[]>();
                // The archive's own data key is queued for deletion once its bytes are held in
                // memory. Frames are written under other keys, such as the id followed by a frame
                // number.
                LocalStorageWorker.postRunnable(new DeleteDataRunnable(stickerObject.stickerId));
                try {
                    ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(buffer));
                    ZipEntry ze = zis.getNextEntry();

                    // Directory entries are skipped. Every other entry is either the manifest or
                    // handled as an SVG frame.
                    while (ze != null) {
                        if (ze.isDirectory()) {
                            zis.closeEntry();
                            ze = zis.getNextEntry();
                            continue;
                        }

                        // Only the last part of the entry path is used, so folders inside the
                        // archive do not affect data keys.
                        File newFile = new File(ze.getName());
                        String fileName = newFile.getName();

                        Log.d(TAG, "store sticker filename "  + fileName);
                        if (fileName.compareTo("manifest") == 0) {
                            // Manifest lines are joined without separators, which a JSON parser
                            // accepts. The reader wraps the zip stream, and the stream is not
                            // closed here, so later entries can still be read.
                            BufferedReader r = new BufferedReader(new InputStreamReader(zis));
                            StringBuilder manifeststr = new StringBuilder();
                            String line;
                            while ((line = r.readLine()) != null) {
                                manifeststr.append(line);
                            }
                            Log.d(TAG, "store sticker manifest " + manifeststr);

                            //parse manifest file
                            JSONObject jsonManifest = new JSONObject(manifeststr.toString());

                            //parse
                            stickerObject.stickerId  =  jsonManifest.getString("id");
                            // Type flags are OR-ed into stickerType, so flags already present stay
                            // set. A "ty" value other than multi or single adds no flag.
                            if (jsonManifest.getString("ty").compareTo("multi") == 0){
                                stickerObject.stickerType |= StickerService.STICKER_TYPE_MULTI;
                            }
                            else if (jsonManifest.getString("ty").compareTo("single") == 0) {
                                stickerObject.stickerType |= StickerService.STICKER_TYPE_SINGLE;
                            }
                            // An "ft" value other than svg or png leaves stickerFormatType
                            // unchanged.
                            if (jsonManifest.getString("ft").compareTo("svg") == 0) {
                                stickerObject.stickerFormatType = StickerService.StickerFormatType.FORMAT_SVG.ordinal();
                            }
                            else if (jsonManifest.getString("ft").compareTo("png") == 0) {
                                stickerObject.stickerFormatType = StickerService.StickerFormatType.FORMAT_BITMAP.ordinal();
                            }
                            // "id", "ty", "ft", "fc", "pk" and "fd" are read with getters that
                            // throw JSONException when a key is missing. The outer catch then
                            // stops reading further entries, but the client request at the end
                            // still runs.
                            stickerObject.stickerFrameCount = jsonManifest.getInt("fc");
                            stickerObject.stickerPackageId = jsonManifest.getString("pk");
                            stickerObject.stickerFrameDurationArrayStr = jsonManifest.getJSONArray("fd").toString();
                            if (jsonManifest.has("lc")) {
                                stickerObject.stickerLoopCount = jsonManifest.getInt("lc");
                            }
                            if (jsonManifest.has("fi")) {
                                stickerObject.stickerFrameIndexArrayStr = jsonManifest.getJSONArray("fi").toString();
                            }
                            else {
                                stickerObject.stickerFrameIndexArrayStr = "";
                            }
                            // The permanent flag comes from the caller; the package path passes
                            // true.
                            stickerObject.stickerPermanent = permanentSticker;
                            //record timestamp
                            stickerObject.timestamp = System.currentTimeMillis();
                            // If frames came before the manifest, their recorded size is copied
                            // here, because the STORE_STICKER posted below would otherwise not
                            // carry it.
                            if (pendingStickerSize.containsKey(stickerObject.stickerId)) {
                                stickerObject.stickerBitmapWidth = pendingStickerSize.get(stickerObject.stickerId)[0];
                                stickerObject.stickerBitmapHeight = pendingStickerSize.get(stickerObject.stickerId)[1];
                            }

                            // Frame durations are parsed from the array string kept above into
                            // ints, in manifest order. A parse failure is logged and leaves
                            // stickerFrameDuration as it was.
                            try {
                                JSONArray frameDurationArray = new JSONArray(stickerObject.stickerFrameDurationArrayStr);
                                stickerObject.stickerFrameDuration = new int[frameDurationArray.length()];
                                for (int f=0;f<frameDurationArray.length();f++)
                                {
                                    stickerObject.stickerFrameDuration[f] = frameDurationArray.getInt(f);
                                }
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Manifest frame indexes are one-based and are stored zero-based, so
                            // "fi" [1,3] becomes [0,2]. getStickerBitmap uses these values
                            // directly to index the decoded frames. A parse failure is logged and
                            // leaves stickerFrameIndex as it was.
                            try {
                                JSONArray frameIndexArray = new JSONArray(stickerObject.stickerFrameIndexArrayStr);
                                stickerObject.stickerFrameIndex = new int[frameIndexArray.length()];
                                for (int f=0;f<frameIndexArray.length();f++)
                                {
                                    stickerObject.stickerFrameIndex[f] = frameIndexArray.getInt(f) - 1;
                                }
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // STORE_STICKER is posted to the DB thread with this shared message
                            // object, which later entries keep changing.
                            Log.d(TAG, "post runnable to save sticker database " + manifeststr );
                            //post to database handler
                            getCatfishService().postRunnableToDbThread(new StickerDatabaseExecutor(stickerClient, StickerDatabaseAction.STORE_STICKER, stickerObject));
                        } else {
                            //should be svg file
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // Any entry that is not the manifest is read whole into memory and
                            // turned into a bitmap as SVG.
                            byte[] buf = new byte[32 * 1024];
                            int len;
                            while ((len = zis.read(buf)) != -1) {
                                baos.write(buf, 0, len);
                            }

                            baos.flush();

                            Bitmap bitmap = StickerSvgUtil.convertSVGToBitmap(getCatfishService(), baos.toByteArray(), baos.size());

                            // Each frame overwrites the size on the object, so the last frame
                            // decoded sets the stored width and height.
                            stickerObject.stickerBitmapHeight = bitmap.getHeight();
                            stickerObject.stickerBitmapWidth = bitmap.getWidth();
                            //only the first frame gets a thumbnail
                            boolean createThumb = false;
                            // Only the frame whose name, minus its four-character extension,
                            // equals the id plus "1" gets a thumbnail; for id "abc" that is
                            // abc1.svg. The id used is the manifest id if the manifest came first,
                            // and the requested id otherwise.
                            if (fileName.substring(0, fileName.length() - 4).compareTo(stickerObject.stickerId+"1") == 0)
                                createThumb = true;

                            //save file
                            ILocalStorageInterface lsi = new LocalStorageInterface() {
                                // Runs when the write of this frame ends. It marks the sticker
                                // READY and posts UPDATE_STICKER_STATUS, so READY is posted once
                                // per frame written.
                                public void onWriteDone() {
                                    Log.d(TAG, " Update sticker status READY, stickerid = " + stickerObject.stickerId);
                                    stickerObject.stickerStatus = StickerService.StickerStatus.READY;
                                    getCatfishService().postRunnableToDbThread(new StickerDatabaseExecutor(stickerClient, StickerDatabaseAction.UPDATE_STICKER_STATUS, stickerObject));
                                }
                            };
                            // EXTRACTING is posted before the write starts. If putStickerBitmap
                            // throws, NOT_EXTRACTED is posted instead, and the loop goes on with
                            // the next entry.
                            stickerObject.stickerStatus = StickerService.StickerStatus.EXTRACTING;
                            getCatfishService().postRunnableToDbThread(new StickerDatabaseExecutor(stickerClient, StickerDatabaseAction.UPDATE_STICKER_STATUS, stickerObject));
                            try {
                                // The data key is the entry name without its four-character
                                // extension, so "abc2.svg" is stored as "abc2", which is the key
                                // getStickerBitmap builds for frame 2.
                                putStickerBitmap(lsi, bitmap, fileName.substring(0, fileName.length() - 4), createThumb, false);
                            }
                            catch (Exception e) {
                                stickerObject.stickerStatus = StickerService.StickerStatus.NOT_EXTRACTED;
                                getCatfishService().postRunnableToDbThread(new StickerDatabaseExecutor(stickerClient, StickerDatabaseAction.UPDATE_STICKER_STATUS, stickerObject));
                            }

                            // Saves this frame's size so a manifest that appears later in the zip
                            // can fill it in.
                            pendingStickerSize.put(stickerObject.stickerId, new int[]{stickerObject.stickerBitmapWidth, stickerObject.stickerBitmapHeight});
                            //update sticker size
                            Log.d(TAG, "store sticker bitmap size = w = " + bitmap.getWidth() + " id = " + stickerObject.stickerId);
                            // UPDATE_STICKER_SIZE is posted after every frame, each time with the
                            // size of the frame just decoded.
                            getCatfishService().postRunnableToDbThread(new StickerDatabaseExecutor(stickerClient, StickerDatabaseAction.UPDATE_STICKER_SIZE, stickerObject));

                            baos.close();
                        }
                        // The current entry is closed before moving on, so the next getNextEntry
                        // starts at a new entry header.
                        zis.closeEntry();
                        ze = zis.getNextEntry();
                    }
                    zis.close();
                } catch (IOException ex) {
                    // An IO error stops the walk through the archive and posts NOT_EXTRACTED, so
                    // the sticker is not left with a partial or READY status.
                    Log.e(TAG, "error = " + ex.getMessage());
                    //make sure that the sticker status is "not extracted at all"
                    stickerObject.stickerStatus = StickerService.StickerStatus.NOT_EXTRACTED;
                    getCatfishService().postRunnableToDbThread(new StickerDatabaseExecutor(stickerClient, StickerDatabaseAction.UPDATE_STICKER_STATUS, stickerObject));
                    ex.printStackTrace();
                } catch (JSONException e) {
                    // A manifest parse error stops the walk without a status update.
                    Log.e(TAG, "error parsing json = " + e.getMessage());
                    e.printStackTrace();
                }

                //launch sticker get bitmap client
                if (stickerClient != null) {
                    //check if we need icon or bitmap
                    if (stickerClient instanceof IStickerClientInterface.DefaultStickerClientInterface) {
                        // A DefaultStickerClientInterface carries isStickerIconRequested, which
                        // picks the thumbnail or the full bitmap. Any other client type always
                        // gets the full bitmap. The request runs again from storage even after an
                        // extraction error, so the client still receives an answer through the
                        // normal callbacks.
                        if (((IStickerClientInterface.DefaultStickerClientInterface) stickerClient).isStickerIconRequested) {
                            getStickerIconBitmap(stickerObject, stickerClient);
                        } else {
                            getStickerBitmap(stickerObject, stickerClient);
                        }
                    }
                    else
                    {
                        getStickerBitmap(stickerObject, stickerClient);
                    }
                }
            }

            @Override
            public void onDataNotFound() {
                Log.d(TAG, "store sticker onDataNotFound");
                // When the stored archive is missing or unreadable, the download for this id is
                // marked finished before the default handling runs. No extraction and no client
                // request follow.
                StickerDownloadExecutor.setStickerDownloadFinish(stickerObject.stickerId);
                super.onDataNotFound();
            }

            @Override
            public void onError(String message) {
                Log.d(TAG, "store sticker onError");
                StickerDownloadExecutor.setStickerDownloadFinish(stickerObject.stickerId);
                super.onError(message);
            }
        });
    }

    /**
     * Opens the file and hands the stream to the stream overload, whose closing of the
     * ZipInputStream also closes this FileInputStream.
     */
    public void extractStickerPackage(File compressedPackageFile, final IStickerPackageClientInterface stickerPackageClient)
    {
        try {
            extractStickerPackage(new FileInputStream(compressedPackageFile), stickerPackageClient);
        } catch (Exception e) {}
    }
    /**
     * Reads a package zip on the calling thread. The manifest fills the package object and is
     * saved with UPDATE_STICKER_PACKAGE; nested sticker archives are copied raw into storage; SVG
     * entries become package icons. After the walk, one job extracts the package's stickers that
     * are not yet extracted, and the client is told.
     */
    public void extractStickerPackage(InputStream compressedPackageStream, final IStickerPackageClientInterface stickerPackageClient) {
        // The package object is filled only from the manifest. If there is none, its id and id
        // list stay as obtained and are passed to the extraction job unchanged.
        final StickerMessageObject stickerPackageObject = StickerMessageObject.obtain();
        try {
            ZipInputStream zis = new ZipInputStream(compressedPackageStream);
            ZipEntry ze = zis.getNextEntry();

            while (ze != null) {
                if (ze.isDirectory()) {
                    zis.closeEntry();
                    ze = zis.getNextEntry();
                    continue;
                }
                File newFile = new File(ze.getName());
                String fileName = newFile.getName();
                Log.d(TAG, " data found in package zip = " + fileName);
                // The keys "pk", "pn", "pd", "pp", "pt", "v", "pr" and "cn" must all be present,
                // or JSONException ends the walk through the remaining entries.
                if (fileName.compareTo("manifest") == 0) {
                    BufferedReader r = new BufferedReader(new InputStreamReader(zis));
                    StringBuilder manifeststr = new StringBuilder();
                    String line;
                    while ((line = r.readLine()) != null) {
                        manifeststr.append(line);
                    }
                    Log.d(TAG, "store sticker manifest " + manifeststr);

                    //parse manifest file
                    JSONObject jsonManifest = new JSONObject(manifeststr.toString());

                    //parse
                    stickerPackageObject.stickerPackageId = jsonManifest.getString("pk");
                    stickerPackageObject.stickerPackageName = jsonManifest.getString("pn");
                    stickerPackageObject.stickerPackageDescription = jsonManifest.getString("pd");
                    stickerPackageObject.stickerPackagePublisher = jsonManifest.getString("pp");
                    // Package type values are free, paid and builtin; any other value leaves
                    // stickerPackageType unchanged.
                    if (jsonManifest.getString("pt").compareTo("free") == 0){
                        stickerPackageObject.stickerPackageType = StickerPackageType.FREE.ordinal();
                    }
                    else if (jsonManifest.getString("pt").compareTo("paid") == 0){
                        stickerPackageObject.stickerPackageType = StickerPackageType.PAID.ordinal();
                    }
                    else if (jsonManifest.getString("pt").compareTo("builtin") == 0){
                        stickerPackageObject.stickerPackageType = StickerPackageType.BUILT_IN.ordinal();
                    }
                    stickerPackageObject.stickerPackageVersion = jsonManifest.getInt("v");
                    stickerPackageObject.stickerPackagePrice = jsonManifest.getInt("pr");
                    stickerPackageObject.stickerCount = jsonManifest.getInt("cn");

                    try {
                        // The "is" value is parsed as a JSON array of sticker ids. A parse failure
                        // is logged and leaves stickerIds unset, and the rest of the package is
                        // still processed.
                        JSONArray stickeridsArray = new JSONArray(jsonManifest.getString("is"));
                        stickerPackageObject.stickerIds = new String[stickeridsArray.length()];
                        for (int i=0; i<stickeridsArray.length(); i++) {
                            stickerPackageObject.stickerIds[i] = stickeridsArray.getString(i);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The package row is saved on the DB thread with no client, so no response
                    // follows from it.
                    getCatfishService().postRunnableToDbThread(new StickerDatabaseExecutor(null, StickerDatabaseAction.UPDATE_STICKER_PACKAGE, stickerPackageObject));

                }
                else if (fileName.endsWith("zip") || fileName.endsWith(".cfs")) {
                    // A nested sticker archive is copied in 32 KiB chunks under its name without
                    // the four-character extension, e.g. "abc.zip" becomes "abc". That is the key
                    // extractSticker later reads with getStickerBufferStream.
                    byte[] buffer = new byte[32 * 1024];
                    int len = 0;
                    while ((len = zis.read(buffer)) != -1) {
                        //memcopy is not needed at all
                        WriteChunkNoCopyRunnable writeChunk = new WriteChunkNoCopyRunnable(fileName.substring(0, fileName.length() - 4), buffer, len);
                        writeChunk.run();
                        // A new array is allocated per chunk for the same reason as in
                        // putStickerBitmap.
                        buffer = new byte[32 * 1024];
                    }
                    WriteChunkNoCopyRunnable writeFinalChunk = new WriteChunkNoCopyRunnable(fileName.substring(0, fileName.length() - 4), null);
                    writeFinalChunk.run();
                }

                else if (fileName.endsWith("svg")) {
                    //should be svg file
                    Log.d(TAG, " Sticker Package icon found, process ");
                    // An SVG in a package is a package icon. It is turned into a bitmap and stored
                    // with a thumbnail under its base name. Its sticker row is then saved with the
                    // ICON flag, READY status, permanent, frame count 0 and empty JSON arrays, so
                    // getStickerBitmap treats it as a single image.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buf = new byte[32 * 1024];
                    int len;
                    while ((len = zis.read(buf)) != -1) {
                        baos.write(buf, 0, len);
                    }
                    baos.flush();
                    Log.d(TAG, "store sticker bitmap size = " + baos.size());
                    Bitmap bitmap = StickerSvgUtil.convertSVGToBitmap(getCatfishService(), baos.toByteArray(), baos.size());
                    putStickerBitmap(null, bitmap,fileName.substring(0, fileName.length() - 4), true, false);
                    baos.close();

                    //store into database
                    StickerMessageObject stickerObject = StickerMessageObject.obtain();
                    stickerObject.stickerId = fileName.substring(0, fileName.length() - 4);
                    stickerObject.stickerFrameCount = 0;
                    // For an icon, the sticker id and package id are both the file's base name.
                    stickerObject.stickerPackageId = fileName.substring(0, fileName.length() - 4);
                    stickerObject.stickerType|=StickerService.STICKER_TYPE_ICON;
                    stickerObject.stickerFrameDurationArrayStr = "[]";
                    stickerObject.stickerFrameIndexArrayStr = "[]";
                    stickerObject.stickerLoopCount = 0;
                    stickerObject.stickerStatus = StickerStatus.READY;
                    stickerObject.stickerPermanent = true;
                    //record timestamp
                    stickerObject.timestamp = System.currentTimeMillis();
                    getCatfishService().postRunnableToDbThread(new StickerDatabaseExecutor(null, StickerDatabaseAction.STORE_STICKER, stickerObject));
                }
                // As in extractSticker, each entry is closed before the next is read, whatever
                // branch handled it.
                zis.closeEntry();
                ze = zis.getNextEntry();
            }
            zis.close();
        } catch (IOException ex) {
            Log.e(TAG, "Error Zip = " + ex.getMessage());
            ex.printStackTrace();
        } catch (JSONException e) {
            Log.e(TAG, "Error = " + e.getMessage());
            e.printStackTrace();
        }

        //after zip is done, we will extract all sticker in the sticker package
        //find sticker id that we haven't extracted completely
        getCatfishService().postToDBHandler( new ExtractStickerRunnable(stickerPackageObject.stickerIds, stickerPackageObject.stickerPackageId, null, true, 0));

        //notify the sticker package client
        if (stickerPackageClient != null) {
            // The extraction job queued just above on the DB handler does not block this response,
            // so the client can get GET_ALL_PACKAGE before any sticker in the package is
            // extracted.
            getCatfishService().postToMainHandler(new StickerDatabaseResponse(stickerPackageClient, stickerPackageObject, StickerDatabaseAction.GET_ALL_PACKAGE));
        }
    }

    /**
     * Scans a package zip for the entries of one sticker only. Its archive, named id + ".zip" or
     * id + ".cfs", is copied raw into storage. Its SVG, named id + ".svg", is turned into a bitmap
     * and saved as an icon using the caller's object. Then one extraction job is queued for that
     * id with the caller's client.
     */
    public void findAndExtractSticker(InputStream compressedPackageStream, StickerMessageObject stickerObject, final IStickerClientInterface stickerClient) {
        //loop the files in the data
        Log.d(TAG, "findAndExtractSticker");
        try {
            ZipInputStream zis = new ZipInputStream(compressedPackageStream);
            ZipEntry ze = zis.getNextEntry();

            while (ze != null) {
                if (ze.isDirectory()) {
                    zis.closeEntry();
                    ze = zis.getNextEntry();
                    continue;
                }
                File newFile = new File(ze.getName());
                String fileName = newFile.getName();
                Log.d(TAG, " data found in package zip = " + fileName);
                // Names are compared in full, including the extension, so other stickers' entries
                // in the package are skipped.
                if (fileName.compareTo(stickerObject.stickerId+".zip") == 0 ||
                        fileName.compareTo(stickerObject.stickerId+".cfs") == 0) {
                    byte[] buffer = new byte[32 * 1024];
                    int len = 0;
                    while ((len = zis.read(buffer)) != -1) {
                        //memcopy is not needed at all
                        WriteChunkNoCopyRunnable writeChunk = new WriteChunkNoCopyRunnable(fileName.substring(0, fileName.length() - 4), buffer, len);
                        writeChunk.run();
                        buffer = new byte[32 * 1024];
                    }
                    WriteChunkNoCopyRunnable writeFinalChunk = new WriteChunkNoCopyRunnable(fileName.substring(0, fileName.length() - 4), null);
                    writeFinalChunk.run();
                }
                else if (fileName.compareTo(stickerObject.stickerId+".svg") == 0) {
                    //should be svg file
                    Log.d(TAG, " Sticker Package icon found, process ");
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buf = new byte[32 * 1024];
                    int len;
                    while ((len = zis.read(buf)) != -1) {
                        baos.write(buf, 0, len);
                    }
                    baos.flush();
                    Log.d(TAG, "store sticker bitmap size = " + baos.size());
                    Bitmap bitmap = StickerSvgUtil.convertSVGToBitmap(getCatfishService(), baos.toByteArray(), baos.size());
                    putStickerBitmap(null, bitmap, fileName.substring(0, fileName.length() - 4), true, false);
                    baos.close();

                    //store into database
                    stickerObject.stickerFrameCount = 0;
                    // The caller's object itself is changed: the package id becomes the sticker id
                    // and the ICON flag is added. Status and loop count stay as the caller set
                    // them, unlike in the package overload.
                    stickerObject.stickerPackageId = stickerObject.stickerId;
                    stickerObject.stickerType|=StickerService.STICKER_TYPE_ICON;
                    stickerObject.stickerFrameDurationArrayStr = "[]";
                    stickerObject.stickerFrameIndexArrayStr = "[]";
                    stickerObject.stickerPermanent = true;
                    //record timestamp
                    stickerObject.timestamp = System.currentTimeMillis();
                    // The changed caller object is saved with no client; the client is only passed
                    // to the extraction job queued after the walk.
                    getCatfishService().postRunnableToDbThread(new StickerDatabaseExecutor(null, StickerDatabaseAction.STORE_STICKER, stickerObject));
                }
                zis.closeEntry();
                ze = zis.getNextEntry();
            }
            zis.close();
        } catch (IOException ex) {
            // An IO error stops the walk, but the single-sticker extraction is still queued
            // afterwards.
            Log.e(TAG, "Error Zip = " + ex.getMessage());
            ex.printStackTrace();
        }

        //extract the current sticker
        getCatfishService().postToDBHandler(new ExtractStickerRunnable(stickerObject.stickerId, stickerClient, true, -1));
    }

    /**
     * A DB-handler job that runs extractSticker in one of two modes. The array constructor
     * extracts every sticker in a package that is not yet extracted; the single-id constructor
     * extracts one sticker unless it is busy already.
     */
    private class ExtractStickerRunnable implements Runnable{
        private String stickerId = null;
        private String stickerPackageId = null;
        private String[] stickerIds = null;
        private IStickerClientInterface stickerClient = null;
        private boolean permanentSticker = false;
        /**
         * Passed through to extractSticker; the package path passes 0 and findAndExtractSticker
         * passes -1.
         */
        private int stickerIndex = 0;
        /**
         * Single-sticker mode, used by findAndExtractSticker; stickerIds stays null, and run()
         * uses that to pick this mode.
         */
        public ExtractStickerRunnable(String stickerid, IStickerClientInterface stickerClient, boolean permanentSticker, int stickerindex) {
            this.stickerId = stickerid;
            this.stickerClient = stickerClient;
            this.permanentSticker = permanentSticker;
            this.stickerIndex = stickerindex;
            Log.d(TAG, " ExtractStickerRunnable2 with stickerId = " + stickerId );
        }
        /**
         * Package mode, used by extractStickerPackage.
         */
        public ExtractStickerRunnable(String[] stickerids, String stickerPackageId, IStickerClientInterface stickerClient, boolean permanentSticker, int stickerindex) {
            this.stickerIds = stickerids;
            this.stickerPackageId = stickerPackageId;
            this.stickerClient = stickerClient;
            this.permanentSticker = permanentSticker;
            this.stickerIndex = stickerindex;
            Log.d(TAG, " ExtractStickerRunnable1 with stickerId = " + stickerIds);
        }
        @Override
        public void run() {
            // A non-null id array only selects package mode. The ids actually extracted come from
            // the database query on the package id, not from the array contents.
            if (stickerIds != null) {
                //create the sticker data storage
               StickerDataStorage sds = new StickerDataStorage(getCatfishService());
               Cursor cursor = sds.getNotExtractedStickerItem(stickerPackageId);
                // The array is sized by the query's row count and filled from the "stickerid"
                // column in cursor order.
                String[] notExtractedStickerIds = new String[cursor.getCount()];
                int counter = 0;
                while (cursor.moveToNext()) {
                  notExtractedStickerIds[counter] = cursor.getString(cursor.getColumnIndex("stickerid"));
                  counter++;
                }
                cursor.close();
                //extract it one by one
                int i = 0;
                // Each extractSticker call only queues a storage read, so this loop returns
                // quickly, and the archives are unpacked later in their callbacks.
                for (String stickerId : notExtractedStickerIds) {
                    Log.d(TAG, " extractSticker1 with stickerId = " + stickerId);
                    extractSticker(stickerId, stickerClient, permanentSticker, i);
                    i++;
                }
            }
            else{
                //check status of the sticker
                StickerDataStorage sds = new StickerDataStorage(getCatfishService());
                // A sticker whose stored status is EXTRACTING or DOWNLOADING is left alone, so
                // work already running for it is not started a second time. A missing row or
                // column goes on to extraction.
                Cursor cursor = sds.getStickerItemDetail(stickerId);
                if (cursor.moveToFirst()) {
                    int colindexstickerstatus = cursor.getColumnIndex("stickerstatus");
                    // getColumnIndex returns -1 for a missing column; in that case the status
                    // check is skipped.
                    if (colindexstickerstatus > 0) {
                        // The stored integer is read as a StickerStatus ordinal.
                        StickerStatus stickerStatus = StickerStatus.values()[cursor.getInt(colindexstickerstatus)];
                        if (stickerStatus == StickerStatus.EXTRACTING ||
                                stickerStatus == StickerStatus.DOWNLOADING) {
                            cursor.close();
                            return;
                        }
                    }
                }
                cursor.close();
                Log.d(TAG, " extractSticker2 with stickerId = " + stickerId);

                extractSticker(stickerId, stickerClient, permanentSticker, stickerIndex);
            }
        }
    }
    /**
     * All handler posts and resource lookups go through the running service singleton. The method
     * is protected, so a subclass can supply a different instance.
     */
    protected CatfishService getCatfishService() {
        return CatfishService.getServiceInstance();
    }
}

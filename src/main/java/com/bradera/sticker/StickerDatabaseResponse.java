/*
 * A Runnable that carries the outcome of a sticker package, sticker or icon request and is posted
 * to run on the main handler, where it calls the matching client callback. Each constructor fills
 * only the fields its case needs. run branches on the action and, for sticker and icon actions, on
 * the response status. Sticker and icon results are also fanned out to the pending clients that
 * StickerDownloadExecutor keeps for each sticker id, and that in-progress entry is then removed.
 * In the GET_STICKER branches, clients that report early exit or cancellation are skipped, except
 * the requesting client on error.
 */
package com.bradera.sticker;

import android.graphics.Bitmap;

import com.bradera.util.AnimationDrawable;
import com.bradera.util.Log;

import java.util.List;

public class StickerDatabaseResponse implements Runnable{
    private static final String TAG ="StickerDatabaseResponse";


    /**
     * Selects the outer branch in run; an action with no case there makes run do nothing.
     */
    private StickerDatabaseExecutor.StickerDatabaseAction mAction = null;
    private List<StickerMessageObject> mStickerPackageLists = null;
    private StickerMessageObject mStickerPackage;
    private StickerMessageObject mStickerObject;
    private IStickerClientInterface mStickerClient = null;
    private IStickerPackageClientInterface mStickerPackageClient = null;
    private Bitmap mStickerBitmap = null;
    private Bitmap[] mStickerBitmaps = null;
    private AnimationDrawable mAnimationDrawable = null;
    /**
     * Read only in the GET_STICKER and GET_STICKER_ICON branches; the package-client constructors
     * never set it.
     */
    private StickerDatabaseResponseStatus mResponseStatus = null;
    /**
     * Reaches the client only through onStickerPackageWaiting, when neither a list nor a single
     * package is set and mIsStickerDataNull is false.
     */
    private int mProgressPercent = 0;
    private int mErrorStatus = 0;
    private String mErrorMessage = null;
    /**
     * In the no-package case, true selects onNoDataSticker instead of onStickerPackageWaiting.
     */
    private boolean mIsStickerDataNull = false;

    /**
     * This is the only form that sets an error code and message, so ERROR responses get them only
     * from it; it also carries the single bitmap for single-frame sticker and icon results.
     */
    public StickerDatabaseResponse(IStickerClientInterface stickerClient, StickerMessageObject stickerObject,  Bitmap  bitmap, StickerDatabaseExecutor.StickerDatabaseAction action, StickerDatabaseResponseStatus responseStatus, int status, String message){
        mStickerPackage = null;
        mStickerPackageLists = null;
        mStickerPackageClient = null;
        mStickerClient = stickerClient;
        mStickerObject = stickerObject;
        mStickerBitmap = bitmap;
        mAction = action;
        mResponseStatus = responseStatus;
        mErrorStatus = status;
        mErrorMessage = message;
    }
    /**
     * Multi-frame form. The frames and the AnimationDrawable are delivered when the sticker type
     * has the multi bit set and the first-frame bit clear.
     */
    public StickerDatabaseResponse(IStickerClientInterface stickerClient, StickerMessageObject stickerObject,  Bitmap[]  bitmap, AnimationDrawable animationDrawable, StickerDatabaseExecutor.StickerDatabaseAction action, StickerDatabaseResponseStatus responseStatus){
        mStickerPackage = null;
        mStickerPackageLists = null;
        mStickerPackageClient = null;
        mStickerClient = stickerClient;
        mStickerObject = stickerObject;
        mStickerBitmaps = bitmap;
        mAnimationDrawable = animationDrawable;
        mAction = action;
        mResponseStatus = responseStatus;
    }

    /**
     * Progress form: with no package or list set, run reports mProgressPercent through
     * onStickerPackageWaiting.
     */
    public StickerDatabaseResponse(IStickerPackageClientInterface stickerClient, int progressPercent,  StickerDatabaseExecutor.StickerDatabaseAction action){
        mStickerPackageClient = stickerClient;
        mAction = action;
        mProgressPercent = progressPercent;
    }
    /**
     * A non-null package goes to onStickerPackageUpdate; a null one falls through to the waiting
     * case at 0 percent.
     */
    public StickerDatabaseResponse(IStickerPackageClientInterface stickerClient, StickerMessageObject stikcerPackage,  StickerDatabaseExecutor.StickerDatabaseAction action){
        mStickerPackageClient = stickerClient;
        mStickerPackage = stikcerPackage;
        mAction = action;
    }
    /**
     * A non-null list goes to onStickerPackageReady. A null list falls through: with
     * mStickerPackage also null and the flag false, run calls onStickerPackageWaiting(0).
     */
    public StickerDatabaseResponse(IStickerPackageClientInterface stickerClient, List<StickerMessageObject> stikcerPackages,  StickerDatabaseExecutor.StickerDatabaseAction action){
        mStickerPackageClient = stickerClient;
        mStickerPackageLists = stikcerPackages;
        mAction = action;
    }
    /**
     * true gives onNoDataSticker, and false gives onStickerPackageWaiting(0), since the percent
     * stays 0.
     */
    public StickerDatabaseResponse(IStickerPackageClientInterface stickerClient, boolean isStickerDataNull,  StickerDatabaseExecutor.StickerDatabaseAction action){
        mStickerPackageClient = stickerClient;
        mAction = action;
        mIsStickerDataNull = isStickerDataNull;
    }

    /**
     * True only when the client implements IStickerExitTaskEarly and reports early exit or
     * cancellation. Any other client, including null because instanceof is false, counts as live.
     */
    private boolean isTaskCanceled(IStickerClientInterface clientIntf){
        if (clientIntf instanceof  IStickerExitTaskEarly){
            IStickerExitTaskEarly controler = (IStickerExitTaskEarly) clientIntf;
            if (controler.isExitTaskEarly() || controler.isCanceled())
                return true;
        }
        return false;
    }

    @Override
    public void run() {
        switch (mAction) {
            case GET_ALL_PACKAGE:
                // The order matters: a list wins over a single package, and the no-package case
                // comes last. With a null package client, no callback runs.
                if (mStickerPackageLists != null && mStickerPackageClient != null) {
                    mStickerPackageClient.onStickerPackageReady(mStickerPackageLists);
                }
                else if (mStickerPackage != null && mStickerPackageClient != null) {
                    mStickerPackageClient.onStickerPackageUpdate(mStickerPackage);
                }
                else if (mStickerPackage == null && mStickerPackageClient != null) {
                    if(mIsStickerDataNull){
                        mStickerPackageClient.onNoDataSticker();
                    }else{
                        mStickerPackageClient.onStickerPackageWaiting(mProgressPercent);
                    }
                }
                break;
            case GET_STICKER:
                switch (mResponseStatus) {
                    case SUCCESS:
                        // Fetched before the callbacks and cleared at the end, so clients that
                        // queued on this id while the download ran also receive the sticker.
                        List<IStickerClientInterface> stickerClients =  StickerDownloadExecutor.getStickerDownloadClient(mStickerObject.stickerId);
                        // Multi-frame stickers (bit 8) that are not flagged with bit 0x20 are delivered as frames
                        if ((mStickerObject.stickerType & StickerService.STICKER_TYPE_MULTI) > 0&&
                                (mStickerObject.stickerType & StickerService.STICKER_TYPE_FIRSTFRAME) == 0) {
                            if (mStickerClient != null && !isTaskCanceled(mStickerClient))
                                mStickerClient.onStickerReady(mStickerBitmaps, mAnimationDrawable, mStickerObject);

                            // The pending list holds only later requesters, so the requesting
                            // client is not called twice.
                            if(stickerClients != null) {
                                for (IStickerClientInterface stickerclient : stickerClients) {
                                    Log.d(TAG, " Deliver bitmap to pending client ");
                                    if (stickerclient != null && !isTaskCanceled(stickerclient))
                                        stickerclient.onStickerReady(mStickerBitmaps, mAnimationDrawable, mStickerObject);
                                }
                            }
                        }else {
                            if (mStickerClient != null  && !isTaskCanceled(mStickerClient))
                                mStickerClient.onStickerReady(mStickerBitmap, mStickerObject);

                            if(stickerClients != null) {
                                for (IStickerClientInterface stickerclient : stickerClients) {
                                    if (stickerclient != null  && !isTaskCanceled(stickerclient))
                                        stickerclient.onStickerReady(mStickerBitmap, mStickerObject);
                                }
                            }
                        }
                        // Removes the entry, so the next StickerDownloadExecutor for this id
                        // starts a new download instead of queuing its client.
                        StickerDownloadExecutor.setStickerDownloadFinish(mStickerObject.stickerId);
                        break;
                    case ERROR:
                        // Errors reach the requesting client and any pending clients, and the
                        // in-progress entry is cleared.
                        List<IStickerClientInterface> pendingClients =  StickerDownloadExecutor.getStickerDownloadClient(mStickerObject.stickerId);
                        // The requesting client is called without a null or cancel check, so an
                        // ERROR response for GET_STICKER has to carry a client.
                        mStickerClient.onStickerError(mErrorStatus, mErrorMessage, mStickerObject);
                        if(pendingClients != null) {
                            for (IStickerClientInterface stickerclient : pendingClients) {
                                if (stickerclient != null  && !isTaskCanceled(stickerclient))
                                    stickerclient.onStickerError(mErrorStatus, mErrorMessage, mStickerObject);
                            }
                        }
                        StickerDownloadExecutor.setStickerDownloadFinish(mStickerObject.stickerId);
                        break;
                    case WAITING_DOWNLOAD:
                        // Only the requesting client hears about the wait, always with 0 as the
                        // first argument. Pending clients are not told, and the in-progress entry
                        // stays.
                        mStickerClient.onStickerWaitingForDownload(0, mStickerObject);
                        break;
                }
                break;
            case GET_STICKER_ICON:
                switch (mResponseStatus) {
                    case SUCCESS:
                        // Icon results skip the cancellation check: every non-null client,
                        // requesting or pending, gets the icon.
                        List<IStickerClientInterface> stickerClients =  StickerDownloadExecutor.getStickerDownloadClient(mStickerObject.stickerId);
                        if(mStickerClient != null)
                            mStickerClient.onStickerIconReady(mStickerBitmap, mStickerObject);
                        if(stickerClients != null){
                            for(IStickerClientInterface stickerclient : stickerClients){
                                if(stickerclient != null)
                                    stickerclient.onStickerIconReady(mStickerBitmap, mStickerObject);
                            }
                        }
                        StickerDownloadExecutor.setStickerDownloadFinish(mStickerObject.stickerId);
                        break;
                    case ERROR:
                        // Icon errors go only to the requesting client, and the in-progress entry
                        // for the id is left in place.
                        mStickerClient.onStickerError(mErrorStatus, mErrorMessage, mStickerObject);
                        break;
                }
                break;

        }

    }

    /**
     * NOT_FOUND has no case in run's inner switches, so such a response calls no client;
     * WAITING_DOWNLOAD is handled only under GET_STICKER.
     */
    public enum StickerDatabaseResponseStatus {
        SUCCESS,
        ERROR,
        NOT_FOUND,
        WAITING_DOWNLOAD;
    }
}

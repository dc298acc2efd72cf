/*
 * Runs one sticker database action on a worker thread and routes its outcome to the right place.
 * Each constructor stores a client, the action and whichever input that action reads: a sticker
 * object, a sticker id or manifest text. run() builds a StickerDataStorage and a
 * StickerStorageManager, then switches on the action to read or write rows. It reports back by
 * posting StickerDatabaseResponse objects to the service's main handler, or hands further work to
 * StickerService on the service handler or to StickerBuiltInExtractExecutor through
 * LocalStorageWorker. Cancellation can only be seen when the sticker client also implements
 * IStickerExitTaskEarly, and run() does nothing at all when no CatfishService instance is
 * available.
 */
package com.bradera.sticker;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.bradera.localstorage.LocalStorageWorker;
import com.bradera.service.CatfishService;
import com.bradera.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/********
This StickerDatabaseExecutor runs one StickerDatabaseAction against the sticker database.
*/
public class StickerDatabaseExecutor implements Runnable {
    private static final String TAG = "StickerDatabaseExecutor";

    /**
     * Chooses the branch of run(); every constant of StickerDatabaseAction has its own case there.
     */
    private StickerDatabaseAction mAction = null;
    /**
     * The object that run() reads from and fills in place. Lookups overwrite its fields from the
     * database row and then pass this same object on in responses and to StickerStorageManager.
     */
    private StickerMessageObject mStickerObject = null;

    /**
     * Only the GET_ALL_PACKAGE responses and extract jobs use this client; the per-sticker actions
     * use mStickerClient instead.
     */
    private IStickerPackageClientInterface mStickerPackageClient = null;
    private IStickerClientInterface mStickerClient = null;
    /**
     * Set only by the constructors that take an IStickerClientInterface, and only when that client
     * also implements IStickerExitTaskEarly; in every other case it stays null.
     */
    private IStickerExitTaskEarly mStickerClientControler = null;
    /**
     * Manifest text, read only by the GET_ALL_PACKAGE fallback path; its presence decides whether
     * package ids are stored from it before extraction.
     */
    private StringBuilder mManifeststr = null;

    /**
     * Gives false whenever there is no controller, so executors built with a plain client or with
     * no client never see a cancellation. Otherwise either the exit-early flag or the canceled
     * flag counts.
     */
    private boolean isTaskCanceled(){
        return (mStickerClientControler != null &&
                (mStickerClientControler.isExitTaskEarly() || mStickerClientControler.isCanceled()));
    }
    /**
     * For actions that need a full sticker object from the caller; the cast lets the same client
     * object also serve as the cancellation source.
     */
    public StickerDatabaseExecutor(IStickerClientInterface client,
                                   StickerDatabaseAction action,
                                   StickerMessageObject stickerObject) {
        mStickerClient = client;
        if (client instanceof IStickerExitTaskEarly) {
            mStickerClientControler = (IStickerExitTaskEarly) client;
        }

        mAction = action;
        mStickerObject = stickerObject;
    }

    /**
     * Wraps the id in a fresh pooled StickerMessageObject holding only stickerId; every other
     * field is filled by run() from the database.
     */
    public StickerDatabaseExecutor(IStickerClientInterface client,
                                   StickerDatabaseAction action,
                                   String stickerId) {
        mStickerClient = client;
        if (client instanceof IStickerExitTaskEarly) {
            mStickerClientControler = (IStickerExitTaskEarly) client;
        }

        mAction = action;
        mStickerObject = StickerMessageObject.obtain();
        mStickerObject.stickerId = stickerId;
    }

    /**
     * Without manifest text, a GET_ALL_PACKAGE fallback takes the plain built-in extraction
     * branch.
     */
    public StickerDatabaseExecutor(IStickerPackageClientInterface client,
                                   StickerDatabaseAction action) {
        mStickerPackageClient = client;
        mAction = action;
    }

    /**
     * With manifest text, a GET_ALL_PACKAGE fallback first stores the package ids listed in the
     * manifest.
     */
    public StickerDatabaseExecutor(IStickerPackageClientInterface client,
                                   StickerDatabaseAction action,
                                   StringBuilder manifeststr) {
        mStickerPackageClient = client;
        mAction = action;
        mManifeststr = manifeststr;
    }

    /**
     * No client is kept, so both client fields and the controller stay null, isTaskCanceled() is
     * false, and any response built here carries a null client.
     */
    public StickerDatabaseExecutor(StickerDatabaseAction action,
                                   StickerMessageObject stickerPackage) {
        mAction = action;
        mStickerObject = stickerPackage;
    }

    @Override
    public void run() {
        // Every getCatfishService() call reads the static instance again; the null check guards
        // only this first read.
        if (getCatfishService() != null) {
            StickerDataStorage sds = new StickerDataStorage(
                getCatfishService());
            StickerStorageManager ssm = new StickerStorageManager();

            // Work is done on the calling thread; only the responses, download requests and
            // extract jobs are handed to other threads or queues.
            switch (mAction) {
            case GET_ALL_PACKAGE:

                Cursor c = sds.getAllStickerPackage();
                // The "builtin_update" flag in the private "sticker_pref" preferences defaults to
                // false when absent.
                SharedPreferences pref = getCatfishService().getSharedPreferences("sticker_pref", Context.MODE_PRIVATE);
                boolean update = pref.getBoolean("builtin_update", false);
                Log.d(TAG, "GET_ALL_PACKAGE count = "+c.getCount()+" update = "+update);
                // Stored packages are returned only when at least one row exists and no built-in
                // update is pending. For example, 3 rows with the flag false give a list of 3; 0
                // rows, or any count with the flag true, go to the fallback below.
                if (c.getCount() > 0 && !update) {
                    List<StickerMessageObject> stickerPackageObjects = new ArrayList<StickerMessageObject>();

                    String stickerPackageId;
                    String stickerPackageName;
                    String stickerPackageDescription;
                    String stickerPackagePublisher;
                    int stickerPackageType;
                    int stickerPackagePrice;
                    int stickerCount;
                    // Index of the object just added for this row, kept equal to the list size
                    // minus one so get(i) addresses the current package.
                    int i = 0;
                    while (c.moveToNext()) {
                        stickerPackageObjects.add(StickerMessageObject.obtain());

                        stickerPackageId = c
                                .getString(c
                                        .getColumnIndex("stickerpackageid"));
                        stickerPackageName = c
                                .getString(c
                                        .getColumnIndex("stickerpackagename"));
                        stickerPackageDescription = c
                                .getString(c
                                        .getColumnIndex("stickerpackagedescription"));
                        stickerPackagePublisher = c
                                .getString(c
                                        .getColumnIndex("stickerpackagepublisher"));
                        stickerPackageType = c
                                .getInt(c
                                        .getColumnIndex("stickerpackagetype"));
                        stickerPackagePrice = c
                                .getInt(c
                                        .getColumnIndex("stickerpackageprice"));
                        stickerCount = c
                                .getInt(c
                                        .getColumnIndex("stickercount"));
                        stickerPackageObjects.get(i).stickerPackageId = stickerPackageId;
                        stickerPackageObjects.get(i).stickerPackageName = stickerPackageName;
                        stickerPackageObjects.get(i).stickerPackageDescription = stickerPackageDescription;
                        stickerPackageObjects.get(i).stickerPackagePublisher = stickerPackagePublisher;
                        stickerPackageObjects.get(i).stickerPackageType = stickerPackageType;
                        stickerPackageObjects.get(i).stickerPackagePrice = stickerPackagePrice;
                        stickerPackageObjects.get(i).stickerCount = stickerCount;
                        // Both arrays are sized from the package's stickercount column, so a
                        // package not extracted yet gets empty ones. The item query must return
                        // at most that many rows, and fewer rows leave trailing null entries.
                        stickerPackageObjects.get(i).stickerIds = new String[stickerPackageObjects.get(i).stickerCount];
                        stickerPackageObjects.get(i).stickerFrameSize = new int[stickerPackageObjects.get(i).stickerCount][];
                        // A package with zero stickers has not been extracted yet. It gets its own
                        // extract job but still goes into the list with empty id and size arrays.
                        if(stickerPackageObjects.get(i).stickerCount == 0) {
                            StickerBuiltInExtractExecutor builtInExtract = new StickerBuiltInExtractExecutor(getCatfishService(), stickerPackageObjects.get(i));
                            LocalStorageWorker.postRunnable(builtInExtract);
                        }else {
                            // Sticker rows fill the arrays in the order the query returns them,
                            // starting at index 0.
                            Cursor sc = sds.getStickerItem(stickerPackageId);
                            String stickerId;
                            int sticker_index = 0;
                            while (sc.moveToNext()) {
                                stickerId = sc
                                        .getString(sc
                                                .getColumnIndex("stickerid"));
                                Log.d(TAG, " StickerId found = " + stickerId);
                                int stickerw = sc.getInt(sc
                                        .getColumnIndex("stickerwidth"));
                                int stickerh = sc.getInt(sc
                                        .getColumnIndex("stickerheight"));
                                stickerPackageObjects.get(i).stickerIds[sticker_index] = stickerId;
                                // Each entry is a two-element array of width then height; a 120 by
                                // 100 sticker becomes {120, 100}.
                                stickerPackageObjects.get(i).stickerFrameSize[sticker_index] = new int[2];
                                stickerPackageObjects.get(i).stickerFrameSize[sticker_index][0] = stickerw;
                                stickerPackageObjects.get(i).stickerFrameSize[sticker_index][1] = stickerh;
                                sticker_index++;
                            }
                            sc.close();
                        }
                        i++;
                    }
                    c.close();

                    // One response carries the whole package list, in cursor order, and is posted
                    // only after both cursors are closed.
                    getCatfishService().postToMainHandler(
                        new StickerDatabaseResponse(mStickerPackageClient,
                            stickerPackageObjects, mAction));
                }else {
                    // Fallback path: the database has no packages, or a built-in update is
                    // pending.
                    c.close();
                    if (mManifeststr == null) {
                        Log.d(TAG, "GET_ALL_PACKAGE extract build in sticker");

                        // The response flagging that extraction is under way is posted before the
                        // extract job is queued for the same package client.
                        getCatfishService().postToMainHandler(
                            new StickerDatabaseResponse(mStickerPackageClient,
                                    true, mAction));
                        StickerBuiltInExtractExecutor builtInExtract = new StickerBuiltInExtractExecutor(getCatfishService(), mStickerPackageClient);
                        LocalStorageWorker.postRunnable(builtInExtract);
                    } else {
                        // Package ids from the manifest are stored first, then the client is told
                        // and extraction is queued.
                        try {
                            extractStickerManifest();
                            Log.d(TAG, "GET_ALL_PACKAGE extract build in sticker");
                            getCatfishService().postToMainHandler(
                                    new StickerDatabaseResponse(mStickerPackageClient,
                                            0, mAction));
                            StickerBuiltInExtractExecutor builtInExtract = new StickerBuiltInExtractExecutor(getCatfishService(), mStickerPackageClient);
                            LocalStorageWorker.postRunnable(builtInExtract);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            // GET_FIRST_FRAME shares this path and differs only in the type bits set just before
            // the bitmap load. Both actions' responses are tagged GET_STICKER.
            case GET_FIRST_FRAME:
            case GET_STICKER:
                // A task canceled before it starts ends with no query and no response.
                if (isTaskCanceled())
                    break;

                Log.d(TAG, "GET_STICKER id = " + mStickerObject.stickerId);

                Cursor cursor = sds.getStickerItemDetail(mStickerObject.stickerId);
                Log.d(TAG, "GET_STICKER cursor count = " + cursor.getCount());
                
                // No row means the sticker is not stored yet. The client is told it is waiting for
                // a download unless it has canceled, and a DOWNLOAD_STICKER job is then queued
                // either way.
                if (!cursor.moveToFirst()) {
                    Log.d(TAG, "GET_STICKER Ready to Download");

                    if (!isTaskCanceled()) {
                        getCatfishService().postToMainHandler(
                                new StickerDatabaseResponse(mStickerClient,
                                        mStickerObject, (Bitmap) null,
                                        StickerDatabaseAction.GET_STICKER,
                                        StickerDatabaseResponse.StickerDatabaseResponseStatus.WAITING_DOWNLOAD,
                                        StickerService.STICKER_ERROR_STATUS_STICKER_DATABASE_NOTFOUND, "Sticker database notfound"));
                    }

                    getCatfishService().postToServiceHandler(
                            new StickerService(mStickerClient,
                                    getCatfishService(),
                                    CatfishService.getCurrentServerHost(),
                                    getCatfishService(),
                                    mStickerObject,
                                    StickerService.StickerServiceAction.DOWNLOAD_STICKER),
                            2);

                    cursor.close();
                    cursor = null;
                } else {
                    // Column positions are looked up once and reused for the reads below.
                    int colindexstickername = cursor
                            .getColumnIndex("stickername");
                    int colindexstickerpackageid = cursor
                            .getColumnIndex("stickerpackageid");
                    int colindexstickerformattype = cursor
                            .getColumnIndex("stickerformattype");
                    int colindexstickertype = cursor
                            .getColumnIndex("stickertype");
                    int colindexstickerframecount = cursor
                            .getColumnIndex("stickerframecount");
                    int colindexstickerframeduration = cursor
                            .getColumnIndex("stickerframeduration");
                    int colindexstickerframeindex = cursor
                            .getColumnIndex("stickerframeindex");
                    int colindexstickerloopcount = cursor
                            .getColumnIndex("stickerloopcount");
                    int colindexstickerstatus = cursor
                            .getColumnIndex("stickerstatus");

                    mStickerObject.stickerName = cursor
                            .getString(colindexstickername);
                    mStickerObject.stickerPackageId = cursor
                            .getString(colindexstickerpackageid);
                    mStickerObject.stickerFormatType = cursor
                            .getInt(colindexstickerformattype);
                    mStickerObject.stickerType = cursor
                            .getInt(colindexstickertype);
                    mStickerObject.stickerFrameCount = cursor
                            .getInt(colindexstickerframecount);
                    mStickerObject.stickerLoopCount = cursor
                            .getInt(colindexstickerloopcount);

                    // The status is read only when its column index is above zero; otherwise
                    // stickerStatus keeps its earlier value. The stored integer is an ordinal into
                    // StickerStatus.values(): 0 maps to the first constant, and a value outside
                    // the range throws.
                    if (colindexstickerstatus > 0) {
                        mStickerObject.stickerStatus = StickerService.StickerStatus
                                .values()[cursor
                                .getInt(colindexstickerstatus)];
                    }

                    mStickerObject.stickerFrameDurationArrayStr = cursor
                            .getString(colindexstickerframeduration);
                    // Frame durations are stored as JSON array text; "[100,80,120]" becomes {100,
                    // 80, 120}. On a parse error, stickerFrameDuration keeps its earlier value.
                    try {
                        JSONArray jr = new JSONArray(
                                mStickerObject.stickerFrameDurationArrayStr);
                        mStickerObject.stickerFrameDuration = new int[jr
                                .length()];
                        for (int i = 0; i < jr.length(); i++) {
                            mStickerObject.stickerFrameDuration[i] = jr
                                    .getInt(i);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    mStickerObject.stickerFrameIndexArrayStr = cursor
                            .getString(colindexstickerframeindex);
                    // Stored frame indexes are 1-based and are shifted to 0-based: "[1,2,2,3]"
                    // becomes {0, 1, 1, 2}.
                    try {
                        JSONArray jr = new JSONArray(
                                mStickerObject.stickerFrameIndexArrayStr);
                        mStickerObject.stickerFrameIndex = new int[jr.length()];
                        for (int i = 0; i < jr.length(); i++) {
                            mStickerObject.stickerFrameIndex[i] = jr.getInt(i)-1;
                        }
                    } catch (JSONException e) {
                        // When the index text does not parse, frames play in stored order: a frame
                        // count of 3 gives {0, 1, 2}, and a count of 0 gives an empty array.
                        mStickerObject.stickerFrameIndex = new int[mStickerObject.stickerFrameCount];
                        for(int i = 0; i < mStickerObject.stickerFrameCount; i++) {
                            mStickerObject.stickerFrameIndex[i] = i;
                        }
                        e.printStackTrace();
                    }

                    cursor.close();
                    cursor = null;

                    // Package fields are copied only when the package row exists; otherwise they
                    // keep whatever the object held before.
                    cursor = sds
                            .getStickerPackageDetail(mStickerObject.stickerPackageId);

                    if (cursor.moveToFirst()) {
                        int stickerpackagetypeindex = cursor
                                .getColumnIndex("stickerpackagetype");
                        int stickerpackagenameindex = cursor
                                .getColumnIndex("stickerpackagename");
                        int stickerpackagedescindex = cursor
                                .getColumnIndex("stickerpackagedescription");
                        int stickerpackagepublisherindex = cursor
                                .getColumnIndex("stickerpackagepublisher");
                        int stickerpackagepriceindex = cursor
                                .getColumnIndex("stickerpackageprice");
                        int stickerpackagecountindex = cursor
                                .getColumnIndex("stickercount");

                        mStickerObject.stickerPackageType = cursor
                                .getInt(stickerpackagetypeindex);
                        mStickerObject.stickerPackageName = cursor.getString(stickerpackagenameindex);
                        mStickerObject.stickerPackageDescription = cursor
                                .getString(stickerpackagedescindex);
                        mStickerObject.stickerPackagePublisher = cursor
                                .getString(stickerpackagepublisherindex);
                        mStickerObject.stickerPackagePrice = cursor
                                .getInt(stickerpackagepriceindex);
                        mStickerObject.stickerCount = cursor
                                .getInt(stickerpackagecountindex);
                    }

                    cursor.close();
                    cursor = null;

                    // A sticker that is not READY, including one whose status was never set, gets
                    // an immediate SUCCESS response with no bitmaps. The bitmap load below still
                    // runs when the task is not canceled.
                    if(mStickerObject.stickerStatus != StickerService.StickerStatus.READY){
                        getCatfishService().postToMainHandler(
                                new StickerDatabaseResponse(mStickerClient,
                                        mStickerObject, null, null,
                                        StickerDatabaseAction.GET_STICKER,
                                        StickerDatabaseResponse.StickerDatabaseResponseStatus.SUCCESS));
                    }

                    if (!isTaskCanceled()) {
                        // Whatever the stored type was, it ends with the STICKER_TYPE_FIRSTFRAME
                        // bits set and all other bits unchanged. StickerStorageManager then
                        // receives the request through the type value.
                        if (mAction == StickerDatabaseAction.GET_FIRST_FRAME) {
                            mStickerObject.stickerType &= ~StickerService.STICKER_TYPE_FIRSTFRAME;
                            mStickerObject.stickerType |= StickerService.STICKER_TYPE_FIRSTFRAME;
                        }

                        // Any result for a READY sticker comes from StickerStorageManager, which
                        // gets the client to answer to.
                        ssm.getStickerBitmap(mStickerObject, mStickerClient);
                    }else {
                        // Canceled late: the client reference is dropped and no bitmap is loaded,
                        // though a SUCCESS response may already have been posted above.
                        mStickerClient = null;
                    }
                }

                break;
            // Unlike GET_STICKER, this path checks no cancellation and never starts a download.
            case GET_STICKER_ICON:
                Log.d(TAG, "GET_STICKER_ICON id = " + mStickerObject.stickerId);

                cursor = sds.getStickerItemDetail(mStickerObject.stickerId);
                Log.d(TAG, "GET_STICKER_ICON cursor count = " + cursor.getCount());
                // A missing sticker row is reported to the client as an ERROR response, and
                // nothing further is done.
                if (!cursor.moveToFirst()) {
                    Log.d(TAG, "GET_STICKER_ICON Ready to Download");

                    getCatfishService().postToMainHandler(
                        new StickerDatabaseResponse(mStickerClient,
                            mStickerObject, (Bitmap) null,
                            StickerDatabaseAction.GET_STICKER_ICON,
                            StickerDatabaseResponse.StickerDatabaseResponseStatus.ERROR, StickerService.STICKER_ERROR_STATUS_STICKER_DATABASE_NOTFOUND, "Sticker Icon Not Found"));

                    cursor.close();
                    cursor = null;
                } else {
                    int colindexstickername = cursor
                            .getColumnIndex("stickername");
                    int colindexstickerpackageid = cursor
                            .getColumnIndex("stickerpackageid");
                    int colindexstickerformattype = cursor
                            .getColumnIndex("stickerformattype");
                    int colindexstickertype = cursor
                            .getColumnIndex("stickertype");
                    int colindexstickerframecount = cursor
                            .getColumnIndex("stickerframecount");
                    int colindexstickerframeduration = cursor
                            .getColumnIndex("stickerframeduration");
                    int colindexstickerframeindex = cursor
                            .getColumnIndex("stickerframeindex");
                    int colindexstickerloopcount = cursor
                            .getColumnIndex("stickerloopcount");
                    int colindexstickerstatus = cursor
                            .getColumnIndex("stickerstatus");

                    mStickerObject.stickerName = cursor
                            .getString(colindexstickername);
                    mStickerObject.stickerPackageId = cursor
                            .getString(colindexstickerpackageid);
                    mStickerObject.stickerFormatType = cursor
                            .getInt(colindexstickerformattype);
                    mStickerObject.stickerType = cursor
                            .getInt(colindexstickertype);
                    mStickerObject.stickerFrameCount = cursor
                            .getInt(colindexstickerframecount);
                    mStickerObject.stickerLoopCount = cursor
                            .getInt(colindexstickerloopcount);

                    // Same ordinal rule as in GET_STICKER: the column index must be above zero,
                    // and the stored value must fall inside StickerStatus.values().
                    if (colindexstickerstatus > 0) {
                        mStickerObject.stickerStatus = StickerService.StickerStatus
                                .values()[cursor
                                .getInt(colindexstickerstatus)];
                    }

                    mStickerObject.stickerFrameDurationArrayStr = cursor
                            .getString(colindexstickerframeduration);
                    try {
                        JSONArray jr = new JSONArray(
                                mStickerObject.stickerFrameDurationArrayStr);
                        mStickerObject.stickerFrameDuration = new int[jr
                                .length()];
                        for (int i = 0; i < jr.length(); i++) {
                            mStickerObject.stickerFrameDuration[i] = jr
                                    .getInt(i);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    mStickerObject.stickerFrameIndexArrayStr = cursor
                            .getString(colindexstickerframeindex);
                    // Same 1-based to 0-based conversion, with the same fallback to stored order
                    // when the text does not parse.
                    try {
                        JSONArray jr = new JSONArray(
                                mStickerObject.stickerFrameIndexArrayStr);
                        mStickerObject.stickerFrameIndex = new int[jr.length()];
                        for (int i = 0; i < jr.length(); i++) {
                            mStickerObject.stickerFrameIndex[i] = jr.getInt(i)-1;
                        }
                    } catch (JSONException e) {
                        mStickerObject.stickerFrameIndex = new int[mStickerObject.stickerFrameCount];
                        for(int i = 0; i < mStickerObject.stickerFrameCount; i++) {
                            mStickerObject.stickerFrameIndex[i] = i;
                        }
                        e.printStackTrace();
                    }

                    cursor.close();
                    cursor = null;

                    Log.d(TAG, " GET_STICKER_ICON id = "+mStickerObject.stickerId+" status = "+mStickerObject.stickerStatus.name());
                    // Here the early SUCCESS response for a non-READY sticker is posted before the
                    // package details are read into the same object.
                    if(mStickerObject.stickerStatus != StickerService.StickerStatus.READY){
                        getCatfishService().postToMainHandler(
                                new StickerDatabaseResponse(mStickerClient,
                                        mStickerObject, null, null,
                                        StickerDatabaseAction.GET_STICKER_ICON,
                                        StickerDatabaseResponse.StickerDatabaseResponseStatus.SUCCESS));
                    }

                    // Package fields are filled only when a package row is found.
                    cursor = sds
                            .getStickerPackageDetail(mStickerObject.stickerPackageId);

                    if (cursor.moveToFirst()) {
                        int stickerpackagetypeindex = cursor
                                .getColumnIndex("stickerpackagetype");
                        int stickerpackagenameindex = cursor
                                .getColumnIndex("stickerpackagename");
                        int stickerpackagedescindex = cursor
                                .getColumnIndex("stickerpackagedescription");
                        int stickerpackagepublisherindex = cursor
                                .getColumnIndex("stickerpackagepublisher");
                        int stickerpackagepriceindex = cursor
                                .getColumnIndex("stickerpackageprice");
                        int stickerpackagecountindex = cursor
                                .getColumnIndex("stickercount");
                        
                        mStickerObject.stickerPackageType = cursor
                                .getInt(stickerpackagetypeindex);
                        mStickerObject.stickerPackageName = cursor.getString(stickerpackagenameindex);
                        mStickerObject.stickerPackageDescription = cursor
                                .getString(stickerpackagedescindex);
                        mStickerObject.stickerPackagePublisher = cursor
                                .getString(stickerpackagepublisherindex);
                        mStickerObject.stickerPackagePrice = cursor
                                .getInt(stickerpackagepriceindex);
                        mStickerObject.stickerCount = cursor
                                .getInt(stickerpackagecountindex);
                    }

                    cursor.close();
                    cursor = null;

                    // The icon bitmap request goes to StickerStorageManager with the same client.
                    ssm.getStickerIconBitmap(mStickerObject, mStickerClient);
                }
                break;
            // This case looks up a sticker row by mStickerObject.stickerId, not a package row. Its
            // responses are tagged GET_STICKER_ICON, so a receiver sees the same action as the
            // sticker-icon path.
            case GET_STICKER_PACKAGE_ICON:
                Log.d(TAG, "GET_STICKER_ICON id = " + mStickerObject.stickerId);

                cursor = sds.getStickerItemDetail(mStickerObject.stickerId);
                Log.d(TAG, "GET_STICKER_ICON cursor count = " + cursor.getCount());
                // A missing sticker row is reported as an ERROR, with no download.
                if (!cursor.moveToFirst()) {
                    Log.d(TAG, "GET_STICKER_ICON Ready to Download");

                    getCatfishService().postToMainHandler(
                        new StickerDatabaseResponse(mStickerClient,
                            mStickerObject, (Bitmap) null,
                            StickerDatabaseAction.GET_STICKER_ICON,
                            StickerDatabaseResponse.StickerDatabaseResponseStatus.ERROR, StickerService.STICKER_ERROR_STATUS_STICKER_DATABASE_NOTFOUND, "Sticker package database icon not found"));

                    cursor.close();
                    cursor = null;
                } else {
                    // Unlike the other lookups, the sticker name is not read here.
                    int colindexstickerpackageid = cursor
                            .getColumnIndex("stickerpackageid");
                    int colindexstickerformattype = cursor
                            .getColumnIndex("stickerformattype");
                    int colindexstickertype = cursor
                            .getColumnIndex("stickertype");
                    int colindexstickerframecount = cursor
                            .getColumnIndex("stickerframecount");
                    int colindexstickerframeduration = cursor
                            .getColumnIndex("stickerframeduration");
                    int colindexstickerframeindex = cursor
                            .getColumnIndex("stickerframeindex");
                    int colindexstickerloopcount = cursor
                            .getColumnIndex("stickerloopcount");
                    int colindexstickerstatus = cursor
                            .getColumnIndex("stickerstatus");

                    mStickerObject.stickerPackageId = cursor
                            .getString(colindexstickerpackageid);
                    mStickerObject.stickerFormatType = cursor
                            .getInt(colindexstickerformattype);
                    mStickerObject.stickerType = cursor
                            .getInt(colindexstickertype);
                    mStickerObject.stickerFrameCount = cursor
                            .getInt(colindexstickerframecount);
                    mStickerObject.stickerLoopCount = cursor
                            .getInt(colindexstickerloopcount);

                    // Same ordinal rule: index above zero, and a stored value within
                    // StickerStatus.values().
                    if (colindexstickerstatus > 0) {
                        mStickerObject.stickerStatus = StickerService.StickerStatus
                            .values()[cursor
                                .getInt(colindexstickerstatus)];
                    }
                    //default when no status was read
                    if(mStickerObject.stickerStatus == null){
                        mStickerObject.stickerStatus = StickerService.StickerStatus.NOT_EXTRACTED;
                    }
                    mStickerObject.stickerFrameDurationArrayStr = cursor
                            .getString(colindexstickerframeduration);
                    try {
                        JSONArray jr = new JSONArray(
                            mStickerObject.stickerFrameDurationArrayStr);
                        mStickerObject.stickerFrameDuration = new int[jr
                            .length()];
                        for (int i = 0; i < jr.length(); i++) {
                            mStickerObject.stickerFrameDuration[i] = jr
                                .getInt(i);
                        }
                    } catch (JSONException e) {
                        // A duration parse error is only logged; stickerFrameDuration keeps its
                        // earlier value.
                        Log.d(TAG, "1.error:"+e.getMessage()+" cause:"+e.getCause());
                        e.printStackTrace();
                    }

                    mStickerObject.stickerFrameIndexArrayStr = cursor
                            .getString(colindexstickerframeindex);
                    // Same 1-based to 0-based conversion as the other lookups.
                    try {
                        JSONArray jr = new JSONArray(
                            mStickerObject.stickerFrameIndexArrayStr);
                        mStickerObject.stickerFrameIndex = new int[jr.length()];
                        for (int i = 0; i < jr.length(); i++) {
                            mStickerObject.stickerFrameIndex[i] = jr.getInt(i)-1;
                        }
                    } catch (JSONException e) {
                        // When the index text does not parse, frames play in stored order.
                        mStickerObject.stickerFrameIndex = new int[mStickerObject.stickerFrameCount];
                        for(int i = 0; i < mStickerObject.stickerFrameCount; i++) {
                            mStickerObject.stickerFrameIndex[i] = i;
                        }
                        Log.d(TAG, "2.error:"+e.getMessage()+" cause:"+e.getCause());
                        e.printStackTrace();
                    }

                    cursor.close();
                    cursor = null;

                    // Only the package type is copied from the package row here.
                    cursor = sds
                            .getStickerPackageDetail(mStickerObject.stickerPackageId);

                    if (cursor.moveToFirst()) {
                        int stickerpackageindex = cursor
                                .getColumnIndex("stickerpackagetype");

                        mStickerObject.stickerPackageType = cursor
                                .getInt(stickerpackageindex);

                    }

                    cursor.close();
                    cursor = null;

                    // No early response is posted in this case; every outcome comes from
                    // StickerStorageManager.
                    ssm.getStickerIconBitmap(mStickerObject, mStickerClient);
                }
                break;

            // Only queues a download when the sticker has no row yet. A stored sticker, whatever
            // its status, gets no response and no work.
            case PREPARE_STICKER:
                Log.d(TAG, " PREPARE_STICKER ");
                cursor = sds.getStickerItemDetail(mStickerObject.stickerId);

                // The download job is queued with the same arguments as in GET_STICKER.
                if(!cursor.moveToFirst()) {
                    Log.d(TAG, " PREPARE_STICKER Download Sticker id = "+mStickerObject.stickerId);
                    getCatfishService().postToServiceHandler(
                            new StickerService(mStickerClient,
                                    getCatfishService(),
                                    CatfishService.getCurrentServerHost(),
                                    getCatfishService(),
                                    mStickerObject,
                                    StickerService.StickerServiceAction.DOWNLOAD_STICKER),
                            2);
                    cursor.close();
                }else {
                    cursor.close();
                }
                break;
            // Insert or update keyed on stickerId: an existing row is updated, otherwise a new row
            // is stored.
            case STORE_STICKER:
                Log.d(TAG, " Store sticker to database id = "+mStickerObject.stickerId);
                cursor = sds.getStickerItemDetail(mStickerObject.stickerId);
                if(!cursor.moveToFirst()) {
                    sds.storeStickerItem(mStickerObject);
                }else {
                    sds.updateStickerItem(mStickerObject);
                }
                cursor.close();
                break;
            case STORE_STICKER_PACKAGE:
                // This overload takes the whole object; the manifest path uses the overload that
                // takes only an id.
                sds.storeStickerPackage(mStickerObject);
                break;

            case UPDATE_STICKER_PACKAGE:
                sds.updateStickerPackage(mStickerObject);
                break;
            case UPDATE_STICKER_SIZE:
                sds.updateStickerItemSize(mStickerObject);
                break;
            case UPDATE_STICKER_STATUS:
                sds.updateStickerItemStatus(mStickerObject);
                break;
            case DELETE_STICKER_PACKAGE:
                // Each sticker id from this query is passed to StickerStorageManager.deleteSticker
                // before deleteStickerPackage runs for the package id.
                Cursor c2 = sds.getStickerItemAndIcon(mStickerObject.stickerPackageId);
                Log.d(TAG, " Delete Sticker package = "+mStickerObject.stickerPackageId+" count = "+c2.getCount());
                while (c2.moveToNext()) {
                    int stickerididx = c2.getColumnIndex("stickerid");
                    String stickerid = c2.getString(stickerididx);
                    ssm.deleteSticker(stickerid);
                }

                c2.close();
                sds.deleteStickerPackage(mStickerObject.stickerPackageId);
                break;
            // Queues extraction of one sticker unless its row shows it is already extracting or
            // downloading. A missing row, an unreadable status column or any other status all lead
            // to extraction.
            case EXTRACT_ONE_STICKER:
                cursor = sds.getStickerItemDetail(mStickerObject.stickerId);
                if(cursor.moveToFirst()) {
                    int colindexstickerstatus = cursor
                            .getColumnIndex("stickerstatus");
                    // The same ordinal rule applies: an index above zero and a stored value within
                    // StickerStatus.values().
                    if (colindexstickerstatus > 0) {
                        StickerService.StickerStatus status = StickerService.StickerStatus
                                .values()[cursor
                                .getInt(colindexstickerstatus)];
                        if (status == StickerService.StickerStatus.EXTRACTING ||
                                status == StickerService.StickerStatus.DOWNLOADING) {
                            // This break skips the shared close below, so the cursor has to be
                            // closed here.
                            cursor.close();
                            break;
                        }
                    }
                }

                cursor.close();

                // The job receives the client and the object, so results go back to the client
                // that asked.
                StickerBuiltInExtractExecutor builtInExtract = new StickerBuiltInExtractExecutor(getCatfishService(), mStickerClient, mStickerObject);
                LocalStorageWorker.postRunnable(builtInExtract);

                break;
            }
        }
    }

    /**
     * Being protected, this lookup can be overridden by a subclass to supply another service
     * instance. Every use in run() calls it again rather than caching the result.
     */
    protected CatfishService getCatfishService() {
        return CatfishService.getServiceInstance();
    }

    /**
     * Returns the value under key what when isi parses as a JSON object that has it; any other
     * case returns isi unchanged, and errors are only logged. For example, {"a":"x"} with "a"
     * gives "x", with "b" gives the whole text, and the text plain gives plain.
     */
    public String getStringFromJson(String isi,  String what) {
        String data = isi;
        try {
            JSONObject jsonSlink = new JSONObject(isi);
            if (jsonSlink.has(what))
                data = jsonSlink.getString(what);
        } catch (Exception e) {
            Log.e(TAG, "Error: " + e.toString());
        }
        return data;
    }

    /**
     * Must only run when mManifeststr is not null; run() calls it only in that case. Parse errors,
     * or a missing "pks" key, are thrown to the caller.
     */
    private void extractStickerManifest() throws JSONException {
        StickerDataStorage sds = new StickerDataStorage(
                getCatfishService());
        JSONObject jsonManifest = new JSONObject(mManifeststr.toString());
        Log.d(TAG, "jsonManifest:" +jsonManifest);
        // The "pks" value is read as a string and parsed a second time, so it may be a JSON array
        // or a string holding array text. For example, {"pks":["p1","p2"]} stores two package ids.
        JSONArray stickerpackageidsArray =
                new JSONArray(jsonManifest.getString("pks"));
        //store each package id listed in the manifest

        for(int i = 0; i < stickerpackageidsArray.length(); i++) {
            Log.d(TAG, "storeStickerPackage stickerPackageId = "+stickerpackageidsArray.getString(i));
            sds.storeStickerPackage(stickerpackageidsArray.getString(i));
        }
    }


    /**
     * GET_FIRST_FRAME shares GET_STICKER's branch in run(); every other constant has its own case.
     */
    public enum StickerDatabaseAction {
        GET_ALL_PACKAGE, GET_STICKER, GET_STICKER_ICON, GET_STICKER_PACKAGE_ICON, PREPARE_STICKER, STORE_STICKER_PACKAGE,
        UPDATE_STICKER_PACKAGE, STORE_STICKER, UPDATE_STICKER_SIZE, UPDATE_STICKER_STATUS, GET_FIRST_FRAME, DELETE_STICKER_PACKAGE,
        EXTRACT_ONE_STICKER
    }
}

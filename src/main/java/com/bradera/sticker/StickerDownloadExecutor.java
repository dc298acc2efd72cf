/*
 * Downloads one sticker archive and merges concurrent requests for the same id through a static
 * map from sticker id to waiting clients. The first executor for an id creates the entry. It then
 * either copies one of two bundled asset archives into local storage, or posts a GetStickerChunks
 * task that fetches byte ranges from the server and adjusts the range size as requests succeed or
 * fail. Later executors for that id only join the list. Once all bytes are in, extraction starts;
 * the entry is removed after delivery, or when a task is dropped or fails outright.
 */
package com.bradera.sticker;

import android.content.Context;
import android.os.Environment;

import com.bradera.localstorage.LocalStorageWorker;
import com.bradera.localstorage.WriteChunkRunnable;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.IDropableRunnable;
import com.bradera.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickerDownloadExecutor implements Runnable, IDropableRunnable {
    private static final String TAG = "StickerDownloadExecutor";
    /**
     * Keyed by sticker id; an entry exists while a download for that id is under way, and its list
     * holds only later requesters.
     */
    private static volatile Map<String, List<IStickerClientInterface>> mStickerDownloadInProgressMap = new HashMap<String,List<IStickerClientInterface>>();

    /**
     * Computed once when the class loads, from the external storage root.
     */
    public final static String mParentPath =
            Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.obbenex.paytrenmessenger";

    /**
     * Static, so each constructor call replaces the server for every download, and a failure in
     * one download switches the host for all of them.
     */
    private static String mServer = null;
    /**
     * Starting range length in bytes, shared by all downloads. growChunkSize enlarges it after
     * each successful chunk, and fallbackChunkSize reduces it after a failure that returned no
     * bytes.
     */
    private static int  mChunkMaxSize = 16384;
    private volatile long mAge = System.currentTimeMillis();
    public int scheduleNum = 0;

    private CatfishService mService = null;
    private int mDatasize = 0;
    /**
     * Progress state shared with GetStickerChunks: mWriten counts bytes received, and mBytestart
     * and mByteend give the inclusive range of the next request.
     */
    private int mWriten = 0;
    private byte[] mChunkbuffer = null;
    private int mBytestart=0;
    private int mByteend=0;

    private StickerMessageObject mStickerObject = null;
    private CatfishRESTAPI catfishRestAPI = null;

    private Context mContext;
    private ICatfishClientInterface mBraderaClient = null;
    private IStickerClientInterface mBraderaStickerClient = null;


    public  long getAge() { return mAge; }
    /**
     * Dropping only clears the in-progress entry, so a later request for the id starts again;
     * waiting clients are not called from here.
     */
    public void dropRunnable(){
        setStickerDownloadFinish(mStickerObject.stickerId);
    }
    public void incraseScheduleNum(){
        ++scheduleNum;
    }
    public int getScheduleNum(){
        return scheduleNum;
    }

    /**
     * Called once a sticker is delivered, fails or is dropped; an id with no entry is ignored.
     */
    public static void setStickerDownloadFinish(String stickerId){
        if(mStickerDownloadInProgressMap.containsKey(stickerId))
            mStickerDownloadInProgressMap.remove(stickerId);
    }

    /**
     * Returns the list held in the map, or null when no download for the id is tracked.
     */
    public static List<IStickerClientInterface> getStickerDownloadClient(String stickerId){
        if(mStickerDownloadInProgressMap.containsKey(stickerId))
            return mStickerDownloadInProgressMap.get(stickerId);
        return null;
    }


    /**
     * This form keeps no sticker client, so mBraderaStickerClient stays null and
     * proceedToCompleted passes null to extractSticker.
     */
    public StickerDownloadExecutor(ICatfishClientInterface braderaClient, CatfishService service, String server,  Context context, StickerMessageObject sticker, int datasize) {
        mBraderaClient = braderaClient;
        mContext = context;
        mService = service;
        mServer = server;
        mStickerObject = sticker;
        mAge = System.currentTimeMillis();
        mDatasize = datasize;
    }
    public StickerDownloadExecutor(IStickerClientInterface braderaClient, CatfishService service, String server,  Context context, StickerMessageObject sticker, int datasize) {
        mBraderaStickerClient = braderaClient;
        mContext = context;
        mService = service;
        mServer = server;
        mStickerObject = sticker;
        mAge = System.currentTimeMillis();
        mDatasize = datasize;
        Log.d(TAG, " StickerDownloadExecutor id = " + mStickerObject.stickerId);
    }


    @Override
    public void run() {

        // A download for this id is already running, so this client is queued and no second
        // download starts; with a null client nothing is added.
        if(mStickerDownloadInProgressMap.containsKey(mStickerObject.stickerId)){
            List<IStickerClientInterface> stickerClientInterfaceList = mStickerDownloadInProgressMap.get(mStickerObject.stickerId);
            if(mBraderaStickerClient != null)
                stickerClientInterfaceList.add(mBraderaStickerClient);
        }else{
            // The first request's own client is not in this list; it is reached through
            // mBraderaStickerClient instead.
            List<IStickerClientInterface> stickerClientInterfaceList = new ArrayList<IStickerClientInterface>();
            // The entry is added before any work starts, so requests that arrive meanwhile queue
            // on it.
            mStickerDownloadInProgressMap.put(mStickerObject.stickerId, stickerClientInterfaceList);
            // These two ids are copied from the bundled assets instead of being downloaded.
            if (mStickerObject.stickerId.compareTo("piggon_shocked") == 0 || mStickerObject.stickerId.compareTo("piggon_happy_single") == 0) {
                Log.d(TAG, " prepare store piggon_shocked to local storeage");
                try {
                    InputStream is = null;
                    // The .cfs name is tried first and .zip on IOException. If both fail, the
                    // outer catch only prints the trace, and proceedToCompleted still runs.
                    try {
                        is = mContext.getAssets().open(mStickerObject.stickerId + ".cfs");
                    }catch (IOException ioe1){
                        is = mContext.getAssets().open(mStickerObject.stickerId + ".zip");
                    }
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    // Each read posts one chunk of len bytes, at most 1024.
                    while ((len = is.read(buffer)) != -1) {
                        LocalStorageWorker.postRunnable(new WriteChunkRunnable(mStickerObject.stickerId, buffer, len));
                    }
                    // The closing call passes null data, the same form the network path posts once
                    // all bytes are in.
                    LocalStorageWorker.postRunnable(new WriteChunkRunnable(mStickerObject.stickerId, null));

                    Log.d(TAG, " success store piggon_shocked to local storeage");
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                proceedToCompleted();
            }else
                mService.postRunnableToService(new GetStickerChunks());
        }
    }


    private class GetStickerChunks implements Runnable, IDropableRunnable {
        private long mAge = System.currentTimeMillis();
        public long getAge() { return mAge; }
        public void dropRunnable(){
            setStickerDownloadFinish(mStickerObject.stickerId);
        }
        public void incraseScheduleNum(){
            ++scheduleNum;
        }
        public int getScheduleNum(){
            return scheduleNum;
        }
        /**
         * Shadows the outer field of the same name; run uses this one, which only this class's
         * setRestAPI sets.
         */
        private CatfishRESTAPI catfishRestAPI = null;
        public int scheduleNum = 0;
        public void run() {
            Log.d(TAG, "Get byte range: bs=" + String.valueOf(mBytestart) + ", be=" + String.valueOf(mByteend) + ", size="+String.valueOf(mDatasize) + ", mWriten=" +String.valueOf(mWriten));
            // Ranges are inclusive. Both bounds start at 0, so the first request asks for byte 0
            // only, and later ones span start to start plus chunk size minus 1.
            CatfishRESTAPI.CatfishResult blk = catfishRestAPI.downloadStickerChunk(mServer, mStickerObject.stickerId, mBytestart, mByteend);
            Log.d(TAG, "Chunksize: " + String.valueOf(blk.chunksize));
            if(blk.hasSuccess()){
                mAge = System.currentTimeMillis();
                // A success with zero bytes leaves mWriten as it was, so the next request repeats
                // the same start.
                if(blk.chunksize > 0)
                    mWriten += blk.chunksize;
                // Example: size 50000 with 20000 written gives a next start of 20000 and an end of
                // 20000 plus the grown chunk size minus 1.
                if(mWriten < mDatasize)
                {
                    // Increase chunk size when chunk is successfully received
                    mChunkMaxSize = CatfishRESTAPI.growChunkSize(mChunkMaxSize);
                    // Prepare for next cycle
                    mBytestart = mWriten;
                    mByteend = mBytestart + mChunkMaxSize-1;
                    // The same task object is reposted, so its age and counter carry across
                    // cycles.
                    mService.postRunnableToService(this);
                    blk.cleaningup();
                    return;
                }
                else
                {
                    // Everything has arrived: the null end chunk is queued, then extraction runs
                    // with the requesting client.
                    LocalStorageWorker.postRunnable(new WriteChunkRunnable(mStickerObject.stickerId, null));
                    proceedToCompleted();
                }
            }else{
                if(blk.hasFailure()){
                    Log.d(TAG, "STICKER RECEIVE: Get Data Chunk: FAIL: Reschedule");
                    // A failed request that still returned bytes counts them, and keeps the chunk
                    // size and server unchanged.
                    if(blk.chunksize > 0 ){
                        mAge = System.currentTimeMillis();
                        mWriten += blk.chunksize;
                        if(mWriten < mDatasize)
                        {
                            // Prepare for next cycle
                            mBytestart = mWriten;
                            mByteend = mWriten + mChunkMaxSize-1;
                            mService.postRunnableToService(this);
                            blk.cleaningup();
                            return;
                        }
                        else
                        {
                            LocalStorageWorker.postRunnable(new WriteChunkRunnable(mStickerObject.stickerId, null));
                            proceedToCompleted();
                            blk.cleaningup();
                            return;
                        }
                    }else{
                        // Nothing arrived: the range size shrinks, the host is read again and the
                        // task is rescheduled with delay 0. mByteend is not recomputed, so the
                        // retry asks for the previous range.
                        mChunkMaxSize = CatfishRESTAPI.fallbackChunkSize(mChunkMaxSize);
                        mServer = CatfishService.getServerHost();
                        mService.scheduleRunnableToService(this, 0);
                        blk.cleaningup();
                        return;
                    }

                }else{
                    // Neither success nor failure: the entry is cleared and the task is not
                    // reposted, so waiting clients get no call from here.
                    setStickerDownloadFinish(mStickerObject.stickerId);
                }
            }
            mChunkbuffer = null;
            blk.cleaningup();
        }
        public void setRestAPI(CatfishRESTAPI catfishRestAPI){
            this.catfishRestAPI = catfishRestAPI;
        }
    }

    /**
     * Reached from both the asset path and the last chunk; after the ICatfishClientInterface
     * constructor, the client passed is null.
     */
    private void proceedToCompleted(){
        StickerStorageManager ssm = new StickerStorageManager();
        ssm.extractSticker(mStickerObject.stickerId, mBraderaStickerClient, false, -1);
    }

    /**
     * Sets only the outer field; GetStickerChunks reads its own field, set through its own
     * setRestAPI.
     */
    @Override
    public void setRestAPI(CatfishRESTAPI catfishRestAPI){
        this.catfishRestAPI = catfishRestAPI;
    }
}

/*
 * A Runnable that unpacks sticker archives bundled in the app's assets under the sticker folder
 * and hands each opened stream to StickerStorageManager. The constructor that is called fixes the
 * operation. A package client alone means every bundled archive, a sticker client plus a sticker
 * means one sticker, and a sticker alone means one whole package. Only the single-sticker path
 * reports a missing asset, by posting an error StickerDatabaseResponse through the service's main
 * handler; the other paths only log failures.
 */
package com.bradera.sticker;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.bradera.service.CatfishService;
import com.bradera.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class StickerBuiltInExtractExecutor implements Runnable {
    private static final String TAG = "StickerBuiltInExtractExecutor";

    private IStickerPackageClientInterface mStickerPackageClient = null;
    private Context mContext = null;
    private StickerMessageObject mStickerObject = null;
    private IStickerClientInterface mStickerClient = null;
    private Operation mOperation = null;
    /**
     * Static, so every executor shares it; the all-packages run sets it to the number of entries
     * in the sticker asset folder, manifest entry included.
     */
    private static int mStickerBuiltInInProcessCount = 0;

    /**
     * Set by whichever constructor is called and read once in run to pick the branch.
     */
    enum Operation {
        EXTRACT_ALL_STICKER,
        EXTRACT_ONE_PACKAGE,
        EXTRACT_ONE_STICKER;
    }

    public StickerBuiltInExtractExecutor(Context context,  IStickerClientInterface stickerClient, StickerMessageObject stickerObject) {
        mContext = context;
        mStickerClient = stickerClient;
        mStickerObject = stickerObject;
        mOperation = Operation.EXTRACT_ONE_STICKER;
    }
    /**
     * The package client is passed to extractStickerPackage for every archive; mStickerObject
     * stays null on this path.
     */
    public StickerBuiltInExtractExecutor(Context context,  IStickerPackageClientInterface stickerPackageClient) {
        mContext = context;
        mStickerPackageClient = stickerPackageClient;
        mOperation = Operation.EXTRACT_ALL_STICKER;
    }
    /**
     * No client is kept, so extractStickerPackage receives null on this path.
     */
    public StickerBuiltInExtractExecutor(Context context,  StickerMessageObject stickerObject) {
        mContext = context;
        mStickerObject = stickerObject;
        mOperation = Operation.EXTRACT_ONE_PACKAGE;
    }

    @Override
    public void run() {
        StickerStorageManager ssm = new StickerStorageManager();
        AssetManager assetManager = mContext.getAssets();
        switch (mOperation)
        {
            case EXTRACT_ALL_STICKER:
                try {
                    // list returns names relative to the folder, such as abc.zip, which is why
                    // open adds the sticker/ prefix again.
                    String[] assetsList = assetManager.list("sticker");
                    mStickerBuiltInInProcessCount = assetsList.length;
                    Log.d(TAG, " START EXTRACTING ALL PACKAGE ");
                    for(String sticker : assetsList) {
                        // The entry named builtin_manifest is skipped; every other entry is
                        // treated as an archive.
                        if(sticker.compareTo("builtin_manifest") == 0) continue;
                        Log.d(TAG, " sticker built in asset = " + sticker);
                        StickerMessageObject stickerObject2 = StickerMessageObject.obtain();
                        // Drops the last four characters, the extension: abc.cfs gives abc. A name
                        // shorter than four characters throws and ends the loop through the catch
                        // below.
                        stickerObject2.stickerPackageId = sticker.substring(0,sticker.length()-4);
                        InputStream stickerBuiltIn = mContext.getAssets().open("sticker/" + sticker);
                        Log.d(TAG, " extractStickerPackage1 sticker = " + sticker);
                        ssm.extractStickerPackage(stickerBuiltIn, mStickerPackageClient);
                    }
                    Log.d(TAG, " EXTRACT ALL PACKAGE DONE ");
                } catch (Exception e){
                    // An exception at any step ends the loop, so archives after the failing one
                    // are not extracted; only the message is logged.
                    Log.e(TAG, "GET_ALL_PACKAGE error = " + e.getMessage());
                }
                break;
            case EXTRACT_ONE_STICKER:
                try {
                    // The .cfs name is tried first, and the .zip name is tried only when this
                    // block throws IOException.
                    InputStream stickerBuiltIn = mContext.getAssets().open("sticker/" + mStickerObject.stickerPackageId + ".cfs");
                    ssm.findAndExtractSticker(stickerBuiltIn,  mStickerObject, mStickerClient);
                }catch (IOException ioe1){
                    try {
                        InputStream stickerBuiltIn = mContext.getAssets().open("sticker/" + mStickerObject.stickerPackageId + ".zip");
                        ssm.findAndExtractSticker(stickerBuiltIn,  mStickerObject, mStickerClient);
                    }catch (IOException ioe2){
                        // Neither name opened. The response is tagged GET_STICKER_ICON with status
                        // ERROR, so on the main handler it calls the sticker client's
                        // onStickerError with the built-in not-found code.
                        getCatfishService().postToMainHandler( new StickerDatabaseResponse(
                                mStickerClient, mStickerObject,  (Bitmap) null,
                                StickerDatabaseExecutor.StickerDatabaseAction.GET_STICKER_ICON,
                                StickerDatabaseResponse.StickerDatabaseResponseStatus.ERROR,
                                StickerService.STICKER_ERROR_STATUS_STICKER_BUILTIN_NOTFOUND,
                                "IOException"));
                    }
                }
                break;
            case EXTRACT_ONE_PACKAGE:
                 try {
                    String[] assetsList = assetManager.list("sticker");
                    Log.d(TAG, " START EXTRACTING ALL PACKAGE ");
                    for(String sticker : assetsList) {
                        // This is an exact name match on both extensions, so if the folder holds
                        // both abc.zip and abc.cfs, the package is extracted once for each entry.
                        if(sticker.compareTo(mStickerObject.stickerPackageId+".zip") == 0 || sticker.compareTo(mStickerObject.stickerPackageId+".cfs") == 0) {
                            InputStream stickerBuiltIn = mContext.getAssets().open("sticker/" + sticker);
                            Log.d(TAG, " extractStickerPackage2 sticker = " + sticker);
                            ssm.extractStickerPackage(stickerBuiltIn, null);
                        }
                    }
                    Log.d(TAG,  " EXTRACT ALL PACKAGE DONE ");
                } catch (Exception e){
                    Log.e(TAG,  "GET_ALL_PACKAGE error = " + e.getMessage());
                }

        }
    }

    /**
     * Overriding this changes where the not-found error is posted.
     */
    protected CatfishService getCatfishService(){
        return CatfishService.getServiceInstance();
    }


}

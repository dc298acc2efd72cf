/*
 * Asks the platform media scanner to index a single file. The constructor stores the path and MIME
 * type, then opens a connection. The connected callback submits the scan, and the completion
 * callback disconnects and releases the stored context. Each instance handles one file, and the
 * scan request happens asynchronously after construction.
 */
package com.bradera.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.bradera.util.Log;

public class MediaScanOnlyNotifier implements
        MediaScannerConnection.MediaScannerConnectionClient {

    private static final String TAG = "MediaScanOnlyNotifier";

    private MediaScannerConnection mConnection;
    private String mPath;
    private String mMimeType;
    private Context mContext;

    public MediaScanOnlyNotifier(Context context, String path, String mimeType) {

        mContext = context;
        mPath = path;
        mMimeType = mimeType;

        // connect() returns before the scanner service is bound, and scanFile may only be called
        // once onMediaScannerConnected fires, so the request waits for that callback.
        mConnection = new MediaScannerConnection(context, this);
        mConnection.connect();
    }

    protected MediaScannerConnection getConnection() {
        return mConnection;
    }

    @Override
    public void onMediaScannerConnected() {
        try {
            Log.d(TAG, "Request Scan File: " + mPath + " MimeType: " + mMimeType);
            mConnection.scanFile(mPath, mMimeType);
        } catch (Exception e) {
            Log.e(TAG, "CONNECT: " + e);
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        try {
            // Note that we can use a variable which we preset instead of
            // parsing the 'path' Argument.
            Log.d(TAG, "Scan Complete. Path: " + path + " URI: " + uri);
            // Ending the connection here means a new notifier is needed to scan another file.
            mConnection.disconnect();
        } catch (Exception e) {
            Log.e(TAG, "COMPLETE: " + e);
        }
        // Runs even when disconnect throws, so the context reference is dropped once the scan
        // completes.
        mContext = null;
    }
}

/*
 * Forwards error messages, with or without a throwable, to com.bradera.util.Log under the fixed
 * tag android-crop.
 */
package com.dornebex.crop;

class Log {

    private static final String TAG = "android-crop";

    public static final void e(String msg) {
        com.bradera.util.Log.e(TAG, msg);
    }

    public static final void e(String msg, Throwable e) {
        com.bradera.util.Log.e(TAG, msg, e);
    }

}

package com.bradera.util;

/**
 * <p><b>Package:</b> com.bradera.util</p>
 * <p>Class: Log</p>
 * <p>Log Class for Catfish, over android.util.Log.</p>
 *
 * <p>Use this <code>CATFISH_ACTIVATE_LOG</code> to activate and deactivate
 * the debug, warning, info and verbose log messages. Error messages are always logged.</p>
 */
public class Log {

    private static final boolean CATFISH_ACTIVATE_LOG = false; // use to activate or deactivate all the debug message

    public static void d(String TAG, String logtext) {
        if (CATFISH_ACTIVATE_LOG) {
            android.util.Log.d(TAG, logtext);
        }
    }

    public static void e(String TAG, String logtext) {
        android.util.Log.e(TAG, logtext);
    }

    public static void e(String TAG, String logtext, Throwable ex) {
        android.util.Log.e(TAG, logtext, ex);
    }

    public static void w(String TAG, String logtext) {
        if (CATFISH_ACTIVATE_LOG) {
            android.util.Log.w(TAG, logtext);
        }
    }

    public static void i(String TAG, String logtext) {
        if (CATFISH_ACTIVATE_LOG) {
            android.util.Log.i(TAG, logtext);
        }
    }

    public static void v(String TAG, String logtext) {
        if (CATFISH_ACTIVATE_LOG) {
            android.util.Log.v(TAG, logtext);
        }
    }
}

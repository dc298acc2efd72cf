package bradera.crypto.util;

/**
 *
 * <p><b>Package:</b> bradera.crypto.util</p>
 * <p>Class: Log</p>
 * <p>Log Class for Catfish.</p>
 *
 * <p>Use this <code>CATFISH_ACTIVATE_LOG</code> to activate and deactivate
 * the debug, warning, info and verbose log messages. Error messages are always logged.</p>
 */
public class Log {

    private static final boolean CATFISH_ACTIVATE_LOG = false; // use to activate or deactivate all the debug message

    /**
     * Debug Log Level
     * @param TAG
     * @param logtext
     */
    public static void d(String TAG, String logtext) {
        if (CATFISH_ACTIVATE_LOG) {
            android.util.Log.d(TAG, logtext);
        }
    }

    /**
     * Error Log Level
     * @param TAG
     * @param logtext
     */
    public static void e(String TAG, String logtext) {
        android.util.Log.e(TAG, logtext);
    }

    /**
     * Error Log Level
     * @param TAG
     * @param logtext
     */
    public static void e(String TAG, String logtext, Throwable ex) {
        android.util.Log.e(TAG, logtext, ex);
    }

    /**
     * Warning Log Level
     * @param TAG
     * @param logtext
     */
    public static void w(String TAG, String logtext) {
        if (CATFISH_ACTIVATE_LOG) {
            android.util.Log.w(TAG, logtext);
        }
    }

    /**
     * Warning Log Level
     * @param TAG
     * @param logtext
     */
    public static void w(String TAG, String logtext, Throwable ex) {
        if (CATFISH_ACTIVATE_LOG) {
            android.util.Log.w(TAG, logtext, ex);
        }
    }

    /**
     * Info Log Level
     * @param TAG
     * @param logtext
     */
    public static void i(String TAG, String logtext) {
        if (CATFISH_ACTIVATE_LOG) {
            android.util.Log.i(TAG, logtext);
        }
    }

    /**
     * Verbose Log Level
     * @param TAG
     * @param logtext
     */
    public static void v(String TAG, String logtext) {
        if (CATFISH_ACTIVATE_LOG) {
            android.util.Log.v(TAG, logtext);
        }
    }
}

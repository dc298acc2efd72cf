/*
 * Keeps a pending-action code and, for photo and video actions, a URI string as extras on the
 * Activity's own Intent. Callers store the state and its data, later read them back with the same
 * state code, and clear them with the two reset methods.
 */
package com.dornebex.util;

import android.app.Activity;

public class PendingStateUtils {
    /**
     * Also the fallback returned whenever the Intent carries no state extra.
     */
    public static final int PENDING_STATE_NONE        = -1;
    public static final int PENDING_STATE_DELETE      =  0;
    public static final int PENDING_STATE_TAKE_PHOTO  =  1;
    public static final int PENDING_STATE_TAKE_VIDEO  =  2;
    public static final String EXTRA_PENDING_STATE    = "PENDING_STATE";
    public static final String EXTRA_TAKE_PHOTO       = "TAKE_PHOTO_URI";
    public static final String EXTRA_TAKE_VIDEO       = "TAKE_VIDEO_URI";

    /**
     * Only the photo and video states store anything, and data must then be a String or the cast
     * throws ClassCastException; NONE, DELETE and unknown codes are ignored.
     */
    public static void setPendingData(Activity activity, int state, Object data)
    {
        switch (state)
        {
        case PENDING_STATE_NONE:

            break;
        case PENDING_STATE_DELETE:

            break;
        case PENDING_STATE_TAKE_PHOTO:

            String photo_uri = (String) data;
            activity.getIntent().putExtra(EXTRA_TAKE_PHOTO, photo_uri);
            break;
        case PENDING_STATE_TAKE_VIDEO:

            String video_uri = (String) data;
            activity.getIntent().putExtra(EXTRA_TAKE_VIDEO, video_uri);
            break;
        }
    }

    /**
     * Returns null for NONE, DELETE, unknown codes, or when the matching extra was never set.
     */
    public static Object getPendingData(Activity activity, int state)
    {
        Object data = null;
        switch (state)
        {
        case PENDING_STATE_NONE:

            break;
        case PENDING_STATE_DELETE:

            break;
        case PENDING_STATE_TAKE_PHOTO:

            data = activity.getIntent().getStringExtra(EXTRA_TAKE_PHOTO);
            break;
        case PENDING_STATE_TAKE_VIDEO:
            data = activity.getIntent().getStringExtra(EXTRA_TAKE_VIDEO);
            break;
        }
        return data;
    }

    /**
     * Overwrites both URIs with empty strings instead of removing them, so getPendingData
     * afterwards returns "" rather than null.
     */
    public static void resetPendingData(Activity activity)
    {
        activity.getIntent().putExtra(EXTRA_TAKE_PHOTO, "");
        activity.getIntent().putExtra(EXTRA_TAKE_VIDEO, "");
    }

    public static void setPendingState(Activity activity, int state) {
        activity.getIntent().putExtra(EXTRA_PENDING_STATE, state);
    }

    public static int getPendingState(Activity activity) {
        return activity.getIntent().getIntExtra(EXTRA_PENDING_STATE, PENDING_STATE_NONE);
    }

    /**
     * Writes only when a non-NONE state is stored: a stored 1 becomes -1, while an absent extra
     * stays absent.
     */
    public static void resetPendingState(Activity activity) {
        int state = activity.getIntent().getIntExtra(EXTRA_PENDING_STATE, PENDING_STATE_NONE);
        if (state != PENDING_STATE_NONE) {
            state = PENDING_STATE_NONE;
            activity.getIntent().putExtra(EXTRA_PENDING_STATE, state);
        }
    }
}

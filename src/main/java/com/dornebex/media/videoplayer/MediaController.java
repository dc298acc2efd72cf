package com.dornebex.media.videoplayer;

import android.content.Context;

/**
 * The play/pause and seek bar of the video player screen, shown over the anchor view. The screen
 * subclasses it to show and hide its own bars with it (show() and hide()).
 */
public class MediaController extends android.widget.MediaController {

    public MediaController(Context context) {
        super(context);
    }
}

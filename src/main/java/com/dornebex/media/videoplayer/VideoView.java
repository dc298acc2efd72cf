package com.dornebex.media.videoplayer;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The video surface of the video player screen. Playback, seeking, the listeners and the media
 * controller are those of the platform VideoView.
 */
public class VideoView extends android.widget.VideoView {

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

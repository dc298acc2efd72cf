package com.dornebex.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round picture of the profile dialogs, the profile header and the photo-change updates
 * (the "civ_" views of those layouts); it draws like {@link CircleImageView}.
 */
public class CustomImageView extends CircleImageView {

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

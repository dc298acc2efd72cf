/*
 * An emoticon span that keeps the resource id it was built from. When clicked, it shows an
 * EmoticonPopupViewer for that id, anchored at the touched rectangle inside the clicked view.
 */
package com.dornebex.imagespan;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.dornebex.view.EmoticonPopupViewer;
import com.bradera.util.Log;

public class EmoticonImageSpan extends ClickableImageSpan {

    private final static String TAG = "EmoticonImageSpan";

    int mResourceId = 0;

    public EmoticonImageSpan(Drawable drawable, int resourceId) {
        super(drawable);
        mResourceId = resourceId;
    }

    @Override
    public void onClick(View v, Rect touchedRect) {
        Log.d(TAG, "CLICKED: EMOTICON");
        // A new popup is created on every click, using the clicked view's context.
        EmoticonPopupViewer epv = new EmoticonPopupViewer(v.getContext(), mResourceId, touchedRect);
       epv.show(v);
    }
}

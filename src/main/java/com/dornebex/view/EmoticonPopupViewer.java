package com.dornebex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

/**
 * Shows a tapped emoticon enlarged in a small popup just above it (below it when there is no room
 * above). A tap anywhere closes the popup.
 */
public class EmoticonPopupViewer {

    private static final float POPUP_SIZE_DP = 96;

    private final PopupWindow mPopup;
    private final Rect mAnchorRect;
    private final int mSize;

    /**
     * @param resId the emoticon's drawable
     * @param anchorRect where the emoticon sits, in screen coordinates
     */
    public EmoticonPopupViewer(Context context, int resId, Rect anchorRect) {
        mAnchorRect = anchorRect;
        mSize = (int) (context.getResources().getDisplayMetrics().density * POPUP_SIZE_DP + 0.5f);

        ImageView image = new ImageView(context);
        image.setImageResource(resId);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);

        mPopup = new PopupWindow(image, mSize, mSize);
        // A background is what lets a touch outside the popup close it.
        mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopup.setOutsideTouchable(true);
        mPopup.setFocusable(true);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopup.dismiss();
            }
        });
    }

    /**
     * @param parent any view of the window the emoticon is in
     */
    public void show(View parent) {
        int x = mAnchorRect.centerX() - mSize / 2;
        int y = mAnchorRect.top - mSize;
        if (y < 0) {
            y = mAnchorRect.bottom;
        }
        mPopup.showAtLocation(parent, Gravity.NO_GRAVITY, Math.max(0, x), y);
    }
}

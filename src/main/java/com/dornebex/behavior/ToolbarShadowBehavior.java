/*
 * Shows a view only while an AppBarLayout is scrolled away from offset 0, and hides it at offset
 * 0. On each dependent-change callback a new offset listener is built and added, after the
 * previous one is removed from the current app bar. The listener toggles visibility directly and
 * does not animate.
 */
package com.dornebex.behavior;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

public class ToolbarShadowBehavior extends CoordinatorLayout.Behavior<View> {

    protected static final String TAG = "ToolbarShadowBehavior";

    private Context mContext;

    private int mToolbarHeight;
    private boolean mFirstCreateBehavior;
    private AppBarLayout.OnOffsetChangedListener mOffsetListener;

    public ToolbarShadowBehavior(Context context, AttributeSet attrs) {
        super();
        // getDimension returns pixels as a float, and the cast drops the fraction.
        mToolbarHeight = (int) context.getResources().getDimension(R.dimen.actionbar);
        mFirstCreateBehavior = false;
        mContext = context;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, final View child, View dependency) {

        boolean returnValue = super.onDependentViewChanged(parent, child, dependency);
        if (dependency instanceof AppBarLayout) {
            AppBarLayout layout = (AppBarLayout) dependency;
            // The coordinator calls this on every app bar change, so removing the old listener
            // first keeps only one listener from this behavior on the app bar.
            if (mOffsetListener != null) {
                layout.removeOnOffsetChangedListener(mOffsetListener);
            }
            mOffsetListener = new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appbarLayout, int verticalOffset) {
                    Log.d(TAG, "offset:" + verticalOffset + " height:" + appbarLayout.getHeight());
                    // Offset 0 means the app bar is fully expanded. INVISIBLE hides the view but
                    // keeps its layout space, so the shown and hidden states take the same room.
                    if (verticalOffset == 0) {
                        child.setVisibility(View.INVISIBLE);
                    } else {
                        child.setVisibility(View.VISIBLE);
                    }

                }
            };
            layout.addOnOffsetChangedListener(mOffsetListener);


            returnValue = true;
        }

        return returnValue;
    }

}

/*
 * Slides a chat bottom bar in and out as an AppBarLayout scrolls inside a CoordinatorLayout. The
 * coordinator calls onDependentViewChanged each time the app bar changes. The first time a given
 * app bar is seen, an offset listener is attached to it; later calls only report the dependency.
 * The listener reads and clears a comment-button flag on ProfileActivity, so the Context passed in
 * must be that activity or the casts throw. At offset 0 the bar is pushed below by its own height
 * unless the flag is set, and at any other offset it is shown and slid back to 0.
 */
package com.dornebex.behavior;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.dornebex.activity.ProfileActivity;
import com.dornebex.view.ChatsBottomBarView;
import com.bradera.util.Log;

public class ChatBottomBarBehavior extends CoordinatorLayout.Behavior<ChatsBottomBarView> {

    protected static final String TAG = "ChatBottomBarBehavior";


    public ChatBottomBarBehavior(Context context, AttributeSet attrs) {
        super();
        mContext = context;
    }

    private Context mContext;

    /**
     * Holds the app bar that already carries a listener, so repeated change callbacks for the same
     * app bar do not stack extra listeners.
     */
    private AppBarLayout mObservedAppBar;

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, ChatsBottomBarView child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, final ChatsBottomBarView child, View dependency) {

        boolean returnValue = super.onDependentViewChanged(parent, child, dependency);
        Log.d(TAG, "here");
        if (dependency instanceof AppBarLayout) {

            AppBarLayout layout = (AppBarLayout) dependency;
            if (layout != mObservedAppBar) {
            mObservedAppBar = layout;
            layout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

                int scrollRange = -1;

                int pointToShow = 0;

                boolean show = false;

                @Override
                public void onOffsetChanged(AppBarLayout appbarLayout, int verticalOffset) {
                    if (verticalOffset == 0) {
                        // With the app bar fully expanded, the bar is moved down by its full
                        // height, which takes it out of view, unless the comment button was just
                        // pressed.
                        if(!((ProfileActivity) mContext).isBtnCommentClicked()) {
                            Log.d(TAG, "here");
                            child.animate().translationY(child.getHeight()).alpha(1).setDuration(100).setInterpolator(new AccelerateInterpolator());
                        }
                    } else {
                        // Any scroll away from offset 0 clears the flag, so the next return to
                        // offset 0 hides the bar again.
                        if(((ProfileActivity) mContext).isBtnCommentClicked()) {
                            ((ProfileActivity) mContext).setBtnCommentClicked(false);
                        }
                        // A translation alone would not reveal an INVISIBLE or GONE view, so
                        // visibility is restored before the slide back to 0.
                        if(child.getVisibility() ==View.INVISIBLE ||child.getVisibility() ==View.GONE) {
                            child.setVisibility(View.VISIBLE);
                        }
                        child.animate().translationY(0).alpha(1).setDuration(100).setInterpolator(new AccelerateInterpolator());
                    }
                }
            });
            }
            // True tells the coordinator that the child may have moved.
            returnValue = true;
        }
        return returnValue;
    }

}

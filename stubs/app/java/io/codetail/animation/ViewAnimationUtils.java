/*
 * Stand-in for io.codetail.animation.ViewAnimationUtils of the CircularReveal library, which the
 * package registry does not serve. The library drew the reveal itself on releases before API 21;
 * this stand-in hands it to the framework's android.view.ViewAnimationUtils.
 */
package io.codetail.animation;

import android.view.View;

public class ViewAnimationUtils {

    public static SupportAnimator createCircularReveal(View view, int centerX, int centerY,
            float startRadius, float endRadius) {
        return new SupportAnimator(android.view.ViewAnimationUtils.createCircularReveal(view,
                centerX, centerY, startRadius, endRadius));
    }
}

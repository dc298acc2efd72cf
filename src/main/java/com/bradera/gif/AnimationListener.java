package com.bradera.gif;

/**
 * Told by {@link GifDrawable} each time a loop of its animation completes.
 */
public interface AnimationListener {
    /**
     * Called on the main thread when a loop of the animation completes.
     *
     * @param loopNumber 0-based number of the loop that completed
     */
    void onAnimationCompleted(int loopNumber);
}

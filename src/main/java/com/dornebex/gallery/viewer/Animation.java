package com.dornebex.gallery.viewer;

/**
 * One step-wise animation of a {@link GestureImageView}, such as a fling.
 */
public interface Animation {

    /**
     * Advances the animation by deltaTime milliseconds.
     *
     * @return true while the animation should go on
     */
    boolean update(GestureImageView view, long deltaTime);
}

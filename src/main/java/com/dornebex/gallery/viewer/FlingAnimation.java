/*
 * Moves a decaying fling forward one frame at a time. Each update turns the current velocities, in
 * units per second, into a move for that frame's duration, then scales both by factor. Running
 * continues only while both velocities stay above threshold; onComplete fires on the frame that
 * ends it.
 */
package com.dornebex.gallery.viewer;

public class FlingAnimation implements Animation {

    private float velocityX;
    private float velocityY;
    private float factor = 0.95f;
    private float threshold = 10;
    private FlingAnimationListener listener;

    @Override
    public boolean update(GestureImageView view, long deltaTime) {
        // Example: velocityX 1000 with deltaTime 16 ms gives deltaX 16, and with the default
        // factor velocityX then drops to 950.
        float deltaSecond = deltaTime / 1000f;
        float deltaX = velocityX * deltaSecond;
        float deltaY = velocityY * deltaSecond;

        velocityX *= factor;
        velocityY *= factor;

        boolean running = (Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold);
        if (listener != null) {
            listener.onMove(deltaX, deltaY);
            if (!running) {
                listener.onComplete();
            }
        }

        return running;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }

}

package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * The app's ViewPager for the introduction screens: it settles on a page SLOWDOWN_FACTOR times
 * slower than a plain ViewPager, so the page transformations of those screens can be followed.
 * The ViewPager's own Scroller is swapped for one that stretches every scroll; if that cannot be
 * done, the pager pages at normal speed.
 */
public class SlowViewPager extends ViewPager {

    private static final int SLOWDOWN_FACTOR = 3;

    /**
     * The curve ViewPager itself settles with.
     */
    private static final Interpolator INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    public SlowViewPager(Context context) {
        super(context);
        setSlowScroller(context);
    }

    public SlowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSlowScroller(context);
    }

    private void setSlowScroller(Context context) {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new SlowScroller(context));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private static class SlowScroller extends Scroller {

        SlowScroller(Context context) {
            super(context, INTERPOLATOR);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, duration * SLOWDOWN_FACTOR);
        }
    }
}

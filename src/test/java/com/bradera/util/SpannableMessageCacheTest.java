package com.bradera.util;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import com.obbenex.paytrenmessenger.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Checks that findOrCreateCache returns the same cache object for the same tag on an activity,
 * both on a second call and after the activity is recreated.
 */
@RunWith(AppTestRunner.class)
public class SpannableMessageCacheTest {

    @Test
    public void cacheIsKeptAcrossARecreatedActivity() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        SpannableMessageCache cache = SpannableMessageCache.findOrCreateCache(controller.get(), "longmessage");
        // Idling runs any work still pending on the main looper before the second lookup, so that
        // lookup sees the state the first call left behind.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(cache, SpannableMessageCache.findOrCreateCache(controller.get(), "longmessage"));

        // After recreate, controller.get() is a new activity instance, yet the same cache must
        // come back for the tag.
        controller.recreate();
        assertSame(cache, SpannableMessageCache.findOrCreateCache(controller.get(), "longmessage"));
    }
}

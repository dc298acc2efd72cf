/*
 * Checks that a chat row plays a GIF message and then stops it once it has looped twice. The test
 * writes the two-frame GIF to the app's cache folder. It hands the row a Message pointing at that
 * file, calls animateGif with a plain ImageView, and then advances the Robolectric main looper in
 * fixed steps. After each step it samples one pixel to see which frame is showing and checks
 * whether the drawable still runs.
 */
package com.bradera.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;
import com.bradera.model.Message;
import com.dornebex.view.ChatItemLeftView;
import com.obbenex.paytrenmessenger.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Native graphics mode makes Canvas drawing produce real pixels, which shownColor reads back.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(AppTestRunner.class)
public class ChatItemGifTest {

    /** 2x2 GIF89a, looping forever: a red frame, then a blue frame, 100 ms each. */
    private static final byte[] RED_BLUE_GIF = {
            0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 0x02, 0x00, 0x02, 0x00, (byte) 0x80, 0x00, 0x00,
            (byte) 0xFF, 0x00, 0x00, 0x00, 0x00, (byte) 0xFF,
            0x21, (byte) 0xFF, 0x0B, 0x4E, 0x45, 0x54, 0x53, 0x43, 0x41, 0x50, 0x45, 0x32, 0x2E, 0x30,
            0x03, 0x01, 0x00, 0x00, 0x00,
            0x21, (byte) 0xF9, 0x04, 0x00, 0x0A, 0x00, 0x00, 0x00,
            0x2C, 0x00, 0x00, 0x00, 0x00, 0x02, 0x00, 0x02, 0x00, 0x00, 0x02, 0x02, (byte) 0x84, 0x51, 0x00,
            0x21, (byte) 0xF9, 0x04, 0x00, 0x0A, 0x00, 0x00, 0x00,
            0x2C, 0x00, 0x00, 0x00, 0x00, 0x02, 0x00, 0x02, 0x00, 0x00, 0x02, 0x02, (byte) 0x8C, 0x53, 0x00,
            0x3B};

    /**
     * Draws the GIF's current frame into a new 2x2 ARGB bitmap and returns the top-left pixel as
     * an ARGB int, for example 0xFFFF0000 for opaque red.
     */
    private static int shownColor(GifDrawable gif) {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // A Drawable's bounds start empty, so without this call nothing would be drawn and the
        // pixel would stay 0.
        gif.setBounds(0, 0, 2, 2);
        gif.draw(new Canvas(bitmap));
        return bitmap.getPixel(0, 0);
    }

    @Test
    public void gifMessageAnimatesAndStopsAfterTwoLoops() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "anim.gif");
        FileOutputStream out = new FileOutputStream(file);
        out.write(RED_BLUE_GIF);
        out.close();
        Message message = new Message();
        message.setDataFilePath(file.getPath());
        // animateGif takes only the ImageView, so the row's tag is how the test hands the message
        // over.
        ChatItemLeftView row = new ChatItemLeftView(context, null);
        row.setTag(message);
        ImageView image = new ImageView(context);

        row.animateGif(image);
        GifDrawable gif = (GifDrawable) image.getDrawable();
        assertTrue(gif.isRunning());
        assertEquals(0xFFFF0000, shownColor(gif));
        // Reaching 100 ms moves the animation from the red frame to the blue one.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(0xFF0000FF, shownColor(gif));
        // Loop 0 completes at 200 ms, loop 1 at 400 ms; the row's listener stops it then.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        // At 350 ms the second loop has not ended yet.
        assertTrue(gif.isRunning());
        // This step reaches 450 ms, which passes the 400 ms end of loop 1.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(gif.isRunning());
        // The stopped animation stays on its last frame, blue, and does not go back to red.
        assertEquals(0xFF0000FF, shownColor(gif));
    }
}

/*
 * Checks StickerSvgUtil's conversions of sticker data into bitmaps. The context form handles a
 * sticker archive asset, a compressed status-sticker asset and inline SVG text. The stream form is
 * tried on the archive again. Data that is no SVG must give null from both forms. Sizes are
 * compared, and colors are read at pixels inside and outside the drawn shapes.
 */
package com.bradera.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import com.obbenex.paytrenmessenger.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Native graphics mode makes the rendered bitmaps hold real pixels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(AppTestRunner.class)
public class StickerSvgUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads the whole asset into memory in 4 KB chunks until read returns -1.
     */
    private byte[] asset(String path) throws IOException {
        InputStream in = context.getAssets().open(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void stickerArchiveBecomesBitmap() throws IOException {
        byte[] sticker = asset("piggon_shocked.cfs");
        // 200 dp at density 1, for a square sticker whose first frame is a pink circle.
        Bitmap bitmap = StickerSvgUtil.convertSVGToBitmap(context, sticker, sticker.length);
        // Both sides come out at 201 px for the square sticker.
        assertEquals(201, bitmap.getWidth());
        assertEquals(201, bitmap.getHeight());
        assertEquals(0xFFF48FB1, bitmap.getPixel(100, 100));
        // A corner pixel outside the circle is 0, fully transparent.
        assertEquals(0, bitmap.getPixel(2, 2));

        // The stream form scales the larger side up to 600 px.
        bitmap = StickerSvgUtil.convertSVGStickerToBitmap(new ByteArrayInputStream(sticker), sticker.length);
        assertEquals(600, bitmap.getWidth());
        // The center of the 600 px result, (300, 300), still falls inside the pink circle.
        assertEquals(0xFFF48FB1, bitmap.getPixel(300, 300));
    }

    @Test
    public void compressedStatusStickerAndPlainSvgBecomeBitmaps() throws IOException {
        byte[] error = asset(StickerService.STATUS_STICKER_ASSET_PATH_ERROR);
        // The status-sticker asset is compressed, and the center pixel must still show its red
        // fill.
        assertEquals(0xFFE53935, StickerSvgUtil.convertSVGToBitmap(context, error, error.length).getPixel(100, 100));

        byte[] plain = "<svg xmlns='http://www.w3.org/2000/svg' width='100' height='50'><rect width='100' height='50' fill='#1E88E5'/></svg>".getBytes("UTF-8");
        Bitmap bitmap = StickerSvgUtil.convertSVGToBitmap(context, plain, plain.length);
        // A 100x50 SVG keeps its 2:1 ratio: 201 px wide and 100 px high.
        assertEquals(201, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());
        // The pixel at (100, 50) lies inside the rectangle, so it has the rectangle's fill color.
        assertEquals(0xFF1E88E5, bitmap.getPixel(100, 50));
    }

    @Test
    public void dataThatIsNoSvgGivesNoBitmap() {
        byte[] junk = "not an image".getBytes();
        assertNull(StickerSvgUtil.convertSVGToBitmap(context, junk, junk.length));
        // Neither form throws on this data; each returns null.
        assertNull(StickerSvgUtil.convertSVGStickerToBitmap(new ByteArrayInputStream(junk), junk.length));
    }
}

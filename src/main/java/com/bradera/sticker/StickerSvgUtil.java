/*
 * Rasterizes SVG sticker data into ARGB_8888 bitmaps by parsing the bytes with SVGParser and
 * drawing the resulting Picture onto a new Canvas through a scaling Matrix. The two sticker-format
 * methods go through pictureDrawable2Bitmap, which rescales pictures that have a side under 600
 * px. convertSVGToBitmap instead tries three decoders in turn and fits the picture into a square
 * sized by screen density. convertSVGStickerToPNGFormat runs asynchronously: it reads the bytes
 * through StickerStorageManager and passes the result to a listener supplied by the caller.
 */
package com.bradera.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;
import android.util.DisplayMetrics;

import com.bradera.localstorage.BraderaStorageInputStream;
import com.bradera.localstorage.LocalStorageInterface;
import com.bradera.svgandroid.SVG;
import com.bradera.svgandroid.SVGParseException;
import com.bradera.svgandroid.SVGParser;
import com.bradera.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class StickerSvgUtil {
    public static final String TAG = "StickerSvgUtil";
    /**
     * Side, in dp, of the square that convertSVGToBitmap fits a picture into; it is multiplied by
     * the screen density to get pixels.
     */
    public static float SVGBITMAP_TARGET_DP =200; //Dp
    public static float SVGBITMAP_SCALING_FACTOR = 1.0f;
    public static float SVGBITMAP_THUMB_SCALE = 0.3f; // 60dp

    /**
     * Draws at intrinsic size unless either side is under 600 px. In that case one factor, the
     * smaller of 600/width and 600/height, is applied to both axes so the aspect ratio holds.
     * Example: 300x150 gives factors 2 and 4, so 2 is used and the bitmap is 600x300. A 1000x300
     * picture also takes this branch; it gives 0.6 and 2 and comes out 600x180.
     */
    private static Bitmap pictureDrawable2Bitmap(PictureDrawable picDrawable) {

        float scaleFactor = 1.0f;
        float width = picDrawable.getIntrinsicWidth();
        float height = picDrawable.getIntrinsicHeight();
        if (width < 600 || height < 600)
        {
            float widthScaled = 600 / width;
            float heightScaled = 600 / height;
            scaleFactor = Math.min(widthScaled, heightScaled);
            width = (width * scaleFactor) + 0.5f;
            height = (height * scaleFactor) + 0.5f;
        }

        Bitmap bitmap = Bitmap.createBitmap(
                (int) width,
                (int) height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Matrix matrix = new Matrix();
        matrix.preScale(scaleFactor, scaleFactor);
        canvas.concat(matrix);
        canvas.drawPicture(picDrawable.getPicture());
        return bitmap;
    }

    /**
     * Returns before any work is done; the bitmap is produced later inside the storage callback.
     * Only onBufferStreamReady acts, the other callbacks do nothing, and isProcessCanceled always
     * reports false.
     */
    public static void convertSVGStickerToPNGFormat(StickerMessageObject stickerObject, IStickerClientInterface stickerInterface) {
        final StickerStorageManager stickerStorageManager = new StickerStorageManager();
        stickerStorageManager.getStickerBufferStream(stickerObject, new LocalStorageInterface() {
            @Override
            public void onInputStreamReady(BraderaStorageInputStream inputStream) {

            }

            @Override
            public void onBufferStreamReady(byte[] buffer) {

                ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
                try {
                    SVG svg      = SVGParser.getSVGFromStickerStream(bais, buffer.length);
                    Bitmap bm = pictureDrawable2Bitmap(svg.createPictureDrawable());
                    // The bitmap is stored under the sticker id before the listener hears of it.
                    // On a parse or read failure neither happens.
                    stickerStorageManager.putStickerBitmap(null, bm, stickerObject.stickerId, false, false);
                    stickerInterface.onStickerReady(bm, stickerObject);
                } catch (SVGParseException e) {
                } catch (IOException e) {
                }

            }

            @Override
            public void onFileReady(File fileToRead) {

            }

            @Override
            public void onBitmapReady(Bitmap bitmap) {

            }

            @Override
            public void onDataNotFound() {

            }

            @Override
            public void onError(String errorMessage) {

            }

            @Override
            public boolean isProcessCanceled() {
                return false;
            }
        });
    }
        /**
     * convert inputStream contains SVG to Bitmap
     */
    public static Bitmap convertSVGStickerToBitmap(InputStream inputStream, long datalen) {
        // Synchronous variant: datalen is passed to the sticker parser as the stream length, and
        // null is returned when parsing or reading fails.
        Bitmap bitmap = null;

        try {
            SVG svg = SVGParser.getSVGFromStickerStream(inputStream, datalen);
            bitmap = pictureDrawable2Bitmap(svg.createPictureDrawable());
        } catch (SVGParseException e) {
            Log.e(TAG," Error SVG Parser e = "+e.getMessage());
        } catch (IOException e) {
            Log.e(TAG," Error SVG Parser e = "+e.getMessage());
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * convert byte array into SVG image bitmap
     */
    public static Bitmap convertSVGToBitmap(Context context, byte[] imageSVGByte, long datalen) {
        // Tries the sticker format, then compressed SVG, then plain SVG. Each attempt gets a fresh
        // ByteArrayInputStream over the same bytes, because a failed attempt may have consumed the
        // previous stream. Returns null if all three fail or the parser yields null.
        Bitmap thumb = null;

        SVG svg = null;

        try {
            // try first with sticker format
            svg = SVGParser
                    .getSVGFromStickerStream(new ByteArrayInputStream(imageSVGByte), datalen);
        } catch (Exception e) {
            Log.d(TAG, "Not Sticker. Try to decode using compressed SVG");

            try {
                // try with the packed SVG
                svg = SVGParser
                        .getSVGFromCompressedStream(new ByteArrayInputStream(imageSVGByte));
            } catch (Exception e1) {
                Log.d(TAG, "Not Compressed. Try to decode using plain SVG");

                try {
                    // try with standard SVG
                    svg = SVGParser
                            .getSVGFromInputStream(new ByteArrayInputStream(imageSVGByte));
                } catch (Exception e2) {
                    Log.d(TAG, "FAIL TO DECODE SVG");
                    e2.printStackTrace();
                    return null;
                }
            }
        }

        if (svg == null) {
            Log.d(TAG, "NULL SVG. DROP");
        } else {
            RectF bound = svg.getBounds();

            // resize svg bitmap
            float BITMAP_REQUIRE_SIZEX = SVGBITMAP_TARGET_DP;
            float BITMAP_REQUIRE_SIZEY = SVGBITMAP_TARGET_DP;
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Converts dp to pixels with rounding: at density 2.0 the 200 dp target becomes 400.5.
            BITMAP_REQUIRE_SIZEY = (BITMAP_REQUIRE_SIZEY * metrics.density) + 0.5f;
            BITMAP_REQUIRE_SIZEX = (BITMAP_REQUIRE_SIZEX * metrics.density) + 0.5f;
            Log.d(TAG, " screen density = " + metrics.density);

            float scalex = bound.width();
            float scaley = bound.height();
            float transx = 0, transy = 0;
            float width = bound.width();
            float height = bound.height();
            scalex = (BITMAP_REQUIRE_SIZEX / scalex);
            scaley = (BITMAP_REQUIRE_SIZEY / scaley);

            // The smaller ratio is used on both axes so the whole picture fits without distortion.
            // Example at 400.5 px: bounds of 100x50 give 4.005 and 8.01, so 4.005 is used and the
            // bitmap becomes 401x200.
            scalex = Math.min(scalex, scaley);
            scaley = scalex;

            float multiplier = width * scalex;
            width = (multiplier + 0.5f);
            multiplier = height * scaley;
            height = (multiplier + 0.5f);

            // Width and height are the scaled size plus 0.5, so each offset always works out to
            // 0.25 px.
            transx = (width - (bound.width() * scalex)) / 2;
            transy = (height - (bound.height() * scaley)) / 2;

            // end resize bitmap

            Matrix matrix = new Matrix();
            matrix.preScale(scalex, scaley);
            // postTranslate applies after the scale, so the offset is in bitmap pixels and is not
            // scaled itself.
            matrix.postTranslate(transx, transy);

            // create a canvas to draw the thumbnail
            thumb = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);

            // DENSITY_NONE stops Android from rescaling the bitmap for screen density when it is
            // drawn, since density was already applied above.
            thumb.setDensity(android.graphics.Bitmap.DENSITY_NONE);
            Canvas thumbcanvas = new Canvas(thumb);
            thumbcanvas.concat(matrix);
            thumbcanvas.drawPicture(svg.getPicture());

        }
        return thumb;
    }

}

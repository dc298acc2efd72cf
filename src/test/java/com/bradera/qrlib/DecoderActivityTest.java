/*
 * Drives the QR decoder activity under Robolectric, from the camera frame to the decoded text. A
 * subclass records the Result passed to handleDecode. The test starts it, calls surfaceCreated by
 * hand, reads the Camera out of the camera manager by reflection and feeds NV21 preview frames
 * through ShadowCamera. Ten blank frames come first, then frames with a generated QR code painted
 * into the luminance plane. This continues until a result appears or 300 frames have been sent.
 * The decoded text is then compared, and pausing the activity must release the camera.
 */
package com.bradera.qrlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import com.bradera.qrlib.result.ResultHandlerFactory;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obbenex.paytrenmessenger.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(AppTestRunner.class)
public class DecoderActivityTest {

    /** A scan screen like ScanQrCodeActivity: the decoder layout, and the result kept. */
    public static class ScanActivity extends DecoderActivity {
        /**
         * Stays null until a decode succeeds; the test's frame loop polls it to know when to stop.
         */
        Result result;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The layout provides qrlib_preview_view, whose holder the test passes to
            // surfaceCreated.
            setContentView(com.bradera.R.layout.qrlib_decoder);
        }

        @Override
        public void handleDecode(Result rawResult, Bitmap barcode) {
            // The base handling runs first, so once the loop sees a non-null result, that handling
            // has already been done.
            super.handleDecode(rawResult, barcode);
            result = rawResult;
        }
    }

    @Test
    public void codeInCameraFrameReachesHandleDecode() throws Exception {
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).setup();
        ScanActivity activity = controller.get();
        SurfaceView preview = (SurfaceView) activity.findViewById(com.bradera.R.id.qrlib_preview_view);
        // After this call the camera manager holds the Camera that the test reads next.
        activity.surfaceCreated(preview.getHolder());
        // The manager keeps its Camera in a non-public field named camera, so reflection is the
        // only way to reach it; renaming that field breaks this line.
        Field cameraField = activity.getCameraManager().getClass().getDeclaredField("camera");
        cameraField.setAccessible(true);
        Camera camera = (Camera) cameraField.get(activity.getCameraManager());
        ShadowCamera shadowCamera = Shadows.shadowOf(camera);

        // NV21 frames of the preview size: blank ones, then a code in the middle of the Y plane.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame holds width*height luma bytes plus half that again of chroma. For a
        // 640x480 preview that is 307200 + 153600 = 460800 bytes.
        byte[] blank = new byte[size.width * size.height * 3 / 2];
        // A value of 128 gives mid-grey luma and neutral chroma, a frame with no code in it.
        Arrays.fill(blank, (byte) 128);
        byte[] frame = blank.clone();
        BitMatrix code = new QRCodeWriter().encode("A3D7:PT0012345", BarcodeFormat.QR_CODE, 150, 150);
        // This centers the code; with a 640-wide preview and a 150-wide matrix, left = (640 - 150)
        // / 2 = 245.
        int left = (size.width - code.getWidth()) / 2;
        int top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Only the Y plane is written, row by row at (top + y) * width + left + x. Dark
                // modules get 10 and light ones 240, and the chroma stays 128.
                frame[(top + y) * size.width + left + x] = (byte) (code.get(x, y) ? 10 : 240);
            }
        }
        // The camera keeps delivering frames; only the ones asked for are decoded.
        for (int i = 0; i < 300 && activity.result == null; i++) {
            shadowCamera.invokePreviewCallback(i < 10 ? blank : frame);
            // The pause gives any decoding off the main looper time to finish, and idling the main
            // looper then runs what is pending there.
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            // None of the blank frames may yield a result.
            if (i < 10) {
                assertNull(activity.result);
            }
        }
        // The check goes through ResultHandlerFactory, the text a result screen would display,
        // rather than the raw Result.
        assertEquals("A3D7:PT0012345",
                ResultHandlerFactory.makeResultHandler(activity, activity.result).getDisplayContents().toString());

        controller.pause();
        // Pausing the activity must hand the camera back.
        assertTrue(shadowCamera.isReleased());
    }
}

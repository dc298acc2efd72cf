package com.bradera.qrlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import com.bradera.qrlib.qrcode.QRCodeEncoder;
import com.google.zxing.BarcodeFormat;
import com.obbenex.paytrenmessenger.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(AppTestRunner.class)
public class FileQRCodeReaderTest {

    private File save(Bitmap bitmap, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** As QrcodeViewFragment encodes the user's code and ScanQrCodeFragment reads a saved picture. */
    @Test
    public void encodedCodeReadsBackFromImageFile() throws Exception {
        Bitmap code = new QRCodeEncoder("A3D7:PT0012345", null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 420)
                .encodeAsBitmap();
        assertEquals(420, code.getWidth());
        assertEquals("A3D7:PT0012345", FileQRCodeReader.getContent(save(code, "myqr.png").getPath()));
    }

    @Test
    public void pictureWithoutCodeOrNoPictureGivesNull() throws Exception {
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xFFFFFFFF);
        assertNull(FileQRCodeReader.getContent(save(blank, "blank.png").getPath()));
        assertNull(FileQRCodeReader.getContent(new File("/nonexistent/qr.png").getPath()));
    }
}

/*
 * Tests QR codes in two directions. The user's own QR page must show a code that decodes to
 * "A3D7:" followed by the e-mail in upper case, or by the user id when there is no e-mail. An
 * image of a QR code picked from the gallery on the scan screen must lead to a friend request in
 * Bob's mailbox on the server. decode reads a bitmap back with ZXing, and pickQrImage writes a PNG
 * to the cache directory and hands it to the scan fragment as the gallery's result. Native
 * graphics mode makes bitmaps hold real pixels to encode and decode.
 */
package com.dornebex.friends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.bradera.qrlib.qrcode.QRCodeEncoder;
import com.dornebex.activity.MenuActivity;
import com.dornebex.activity.ProfileActivity;
import com.dornebex.activity.NicLinkActivity;
import com.dornebex.activity.ScanQrCodeActivity;
import com.dornebex.fragment.ScanQrCodeFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My QR code (MenuActivity page 6) and a QR code read from an image file (ScanQrCodeActivity). */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeTest {
    private TwoUsers u;

    @Before
    public void setUp() throws Exception {
        u = new TwoUsers();
    }

    @After
    public void tearDown() {
        u.stop();
    }

    private static String decode(Bitmap b) throws Exception {
        // All pixels are copied row by row into one ARGB array, with the stride equal to the
        // width, the form RGBLuminanceSource takes.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // HybridBinarizer reduces luminance to black and white; decode throws if no code is found,
        // which fails the test.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    /** My profile's QR menu item opens the QR page. */
    private static MenuActivity openMyQrPage() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        shadowOf(profile).clickMenuItem(R.id.qrcode);
        // The QR page is built from whatever intent the profile started, because Robolectric does
        // not launch started activities itself.
        return Robolectric.buildActivity(MenuActivity.class, Users.nextStarted(profile, 10000)).setup().get();
    }

    @Test
    public void myQrCodeCarriesMyIdMitra() throws Exception {
        TwoUsers.registerEmail("alice@mail.example");

        MenuActivity qr = openMyQrPage();
        ImageView code = (ImageView) qr.findViewById(R.id.iv_qr_code);
        // The code holds the registered e-mail upper-cased after "A3D7:", while the label below
        // shows it as typed.
        assertEquals("A3D7:ALICE@MAIL.EXAMPLE", decode(((BitmapDrawable) code.getDrawable()).getBitmap()));
        assertEquals("ID Mitra: alice@mail.example", ((TextView) qr.findViewById(R.id.tv_nic)).getText().toString());

        // the scan screen's "QR code" button opens the same code
        qr.findViewById(R.id.btn_scan).performClick();
        // Each following screen is built from the intent the previous one started, following the
        // same pattern as openMyQrPage.
        ScanQrCodeActivity scan = Robolectric.buildActivity(ScanQrCodeActivity.class, Users.nextStarted(qr, 10000)).setup().get();
        scan.findViewById(R.id.btn_qrcode).performClick();
        MenuActivity again = Robolectric.buildActivity(MenuActivity.class, Users.nextStarted(scan, 10000)).setup().get();
        assertEquals("A3D7:ALICE@MAIL.EXAMPLE", decode(((BitmapDrawable) ((ImageView) again.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap()));
    }

    /** Picks an image of a QR code holding text from the gallery on the scan screen. */
    private static ScanQrCodeActivity pickQrImage(String text) throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        // Encodes text as a 400-pixel QR bitmap, which is saved as a lossless PNG below.
        Bitmap b = new QRCodeEncoder(text, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 400).encodeAsBitmap();
        try (FileOutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ScanQrCodeActivity scan = Robolectric.buildActivity(ScanQrCodeActivity.class).setup().get();
        scan.findViewById(R.id.btn_gallery).performClick();
        // The gallery button must ask for content with ACTION_GET_CONTENT; the test then supplies
        // the reply itself.
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        ScanQrCodeFragment fragment = (ScanQrCodeFragment) scan.getSupportFragmentManager().findFragmentByTag("ScanQrCodeFragment");
        // Calls the fragment's onActivityResult directly with the PNG's file URI, as a picker's
        // reply would arrive.
        fragment.onActivityResult(18, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        return scan;
    }

    @Test
    public void qrCodeImageWithAFriendLinkSendsHimARequest() throws Exception {
        ScanQrCodeActivity scan = pickQrImage("http://nic.bradera.com/" + u.bob);
        Intent link = Users.nextStarted(scan, 10000);
        // A link made of the nic.bradera.com address plus Bob's id makes the scan screen start an
        // intent with action com.bradera.ui.NICLINK, rather than sending the request itself.
        assertEquals("com.bradera.ui.NICLINK", link.getAction());
        // The intent is retargeted explicitly to NicLinkActivity so Robolectric can build it.
        Robolectric.buildActivity(NicLinkActivity.class, new Intent(link).setClass(scan, NicLinkActivity.class)).setup();
        // Waits until the dialog's positive button reads "Add", the point at which the request can
        // be sent.
        Users.await(() -> ShadowDialog.getLatestDialog() != null
                && "Add".equals(((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive)).getText().toString()), 10000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Users.await(() -> u.s.waiting(u.bob) == 1, 10000);   // the request is in Bob's mailbox
        assertEquals(scan.getString(R.string.df_pending_friend), ShadowToast.getTextOfLatestToast().trim());
    }

    @Test
    public void imageOfAFriendsOwnQrCodeSendsHimARequest() throws Exception {
        u.stop();
        u = new TwoUsers(() -> TwoUsers.registerEmail("bob@mail.example"));
        // Bob's QR page shows "A3D7:" and his ID Mitra (myQrCodeCarriesMyIdMitra)
        ScanQrCodeActivity scan = pickQrImage("A3D7:BOB@MAIL.EXAMPLE");
        Users.await(() -> u.s.waiting(u.bob) == 1, 10000);
        // After sending the request, the scan screen finishes itself.
        Users.await(scan::isFinishing, 10000);
        assertEquals(scan.getString(R.string.df_pending_friend), ShadowToast.getTextOfLatestToast().trim());
    }

    @Test
    public void phoneOnlyFriendsQrCodeSendsHimARequest() throws Exception {
        // Bob signed up by phone and has no e-mail: his QR page shows his user name, and its code his ID
        u.stop();
        // The array carries the bitmap out of the lambda, which runs while the app is signed in as
        // Bob.
        Bitmap[] code = new Bitmap[1];
        u = new TwoUsers(() -> {
            MenuActivity qr = openMyQrPage();
            assertEquals("@bob_0002", ((TextView) qr.findViewById(R.id.tv_username)).getText().toString());
            code[0] = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
        });
        // With no e-mail, the code holds "A3D7:" followed by Bob's id.
        assertEquals("A3D7:" + u.bob, decode(code[0]));
        // The decoded text is re-encoded into a new image, so the scan screen reads exactly Bob's
        // code.
        ScanQrCodeActivity scan = pickQrImage(decode(code[0]));
        Users.await(() -> u.s.waiting(u.bob) == 1, 10000);
        assertEquals(scan.getString(R.string.df_pending_friend), ShadowToast.getTextOfLatestToast().trim());
    }
}

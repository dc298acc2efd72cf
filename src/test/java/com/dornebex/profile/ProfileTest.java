/*
 * Robolectric tests of the user's own profile: status and comments on it (text and sticker), name,
 * photo with crop, the contact-field pages of CustomActionBarPageActivity, and the error messages
 * those screens give. Each test starts a ChatServer as Alice and often adds Bob as a Peer friend.
 * It then drives the screens and checks the outcome through the server's profile calls or Bob's
 * messages. Where Bob must receive something, `bob.inbox()` is called just before the action, so
 * that `awaitMail` only sees what the action sends.
 */
package com.dornebex.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import com.bradera.service.CatfishRESTAPI.MessageType;
import com.bradera.service.CatfishService;
import com.bradera.service.PPFUploadExecutor;
import com.dornebex.activity.AlbusMainActivity;
import com.dornebex.activity.CommentActivity;
import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.activity.ProfileActivity;
import com.dornebex.crop.Crop;
import com.dornebex.crop.CropImageActivity;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.chatserver.ChatServer;

/** My profile: status, comments on it, name, photo with crop, phone number, and the errors their screens check. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class ProfileTest {
    /**
     * A new test instance holds only its own server, which tearDown stops.
     */
    ChatServer s;

    @After
    public void tearDown() {
        Users.stop(s);
    }

    @Test
    public void myNewStatusReachesFriends() throws Exception {
        s = Setup.start("Alice");
        Peer bob = Setup.friend(s, "081200000002", "Bob");
        AlbusMainActivity home = Setup.launch(AlbusMainActivity.class, new Intent().putExtra("page", 0));
        home.findViewById(R.id.fab_updates).performClick();
        // The status page is the activity started by the floating button; settling before typing
        // lets it finish setting up.
        Activity status = Setup.follow(home);
        Setup.settle(500);
        ((EditText) status.findViewById(R.id.et_value)).setText("Reading Dune");
        status.findViewById(R.id.btn_action).performClick();
        String got = bob.awaitMail(MessageType.STATUSUPDT);
        assertTrue(got, got.contains("Reading Dune"));
        // Besides the friend broadcast, the server's stored profile must carry the new status.
        String profile = Peer.post(s, "/getprofileinfo", null, "friendpin", CatfishService.getUserPIN());
        assertTrue(profile, profile.contains("\"status\":\"Reading Dune\""));
    }

    @Test
    public void commentsOnMyStatusGoBothWays() throws Exception {
        s = Setup.start("Alice");
        Peer bob = Setup.friend(s, "081200000002", "Bob");
        // The returned sequence is the status's object sequence, which comments refer to.
        long seq = Setup.setStatus("Reading Dune");
        // Bob's comment names Alice as owner and seq as its object, so it attaches to that status;
        // its own sequence is just the current time.
        bob.bcast(MessageType.STATUSCOMMENT, CatfishService.getUserPIN(), "Which edition?", System.currentTimeMillis(), seq);
        CommentActivity comments = Setup.launch(CommentActivity.class, new Intent().putExtra("id", CatfishService.getUserPIN())
                .putExtra("name", "Alice").putExtra("status", "Reading Dune").putExtra("status_seq", seq));
        Users.await(() -> Setup.text(comments, "Which edition?") != null, 20000);
        // Reads the messages already waiting for Bob, so the wait below matches Alice's reply and
        // not an earlier message.
        bob.inbox();
        ((EditText) comments.findViewById(R.id.et_text_msg)).setText("The first one");
        comments.findViewById(R.id.ib_send_msg).performClick();
        String got = bob.awaitMail(MessageType.STATUSCOMMENT);
        // The reply must carry the same objsequence as the status, proving it is tied to that
        // status.
        assertTrue(got, got.contains("The first one") && got.contains("\"objsequence\":" + seq));
        ListView list = (ListView) comments.findViewById(android.R.id.list);
        Users.await(() -> Setup.listShows(list, "The first one"), 20000);
    }

    @Test
    public void stickerCommentOnMyStatusReachesFriends() throws Exception {
        s = Setup.start("Alice");
        Peer bob = Setup.friend(s, "081200000002", "Bob");
        long seq = Setup.setStatus("Reading Dune");
        Intent open = new Intent().putExtra("id", CatfishService.getUserPIN())
                .putExtra("name", "Alice").putExtra("status", "Reading Dune").putExtra("status_seq", seq);
        // the first sticker panel after install extracts the built-in packages; a sticker's size is known from the next
        CommentActivity first = Setup.launch(CommentActivity.class, open);
        first.findViewById(R.id.ib_emoji).performClick();
        first.findViewById(R.id.ib_emoji).performClick();
        // Gives the first panel time to do its work before this activity is finished and a second
        // one opened.
        Setup.settle(3000);
        first.finish();
        CommentActivity comments = Setup.launch(CommentActivity.class, open);
        comments.findViewById(R.id.ib_emoji).performClick();
        comments.findViewById(R.id.ib_emoji).performClick();
        // Polls the sticker pager until a sticker picture is shown, then taps it.
        Users.await(() -> Setup.shownWithId(comments.findViewById(R.id.vp_sticker_pager), R.id.iv_pic) != null, 10000);
        Setup.shownWithId(comments.findViewById(R.id.vp_sticker_pager), R.id.iv_pic).performClick();
        ((EditText) comments.findViewById(R.id.et_text_msg)).setText("Nice");
        comments.findViewById(R.id.ib_send_msg).performClick();
        String got = bob.awaitMail(MessageType.STIKER_MESSAGE_STATUS);
        // A stickerId plus the status's objsequence show the sticker went out as a comment on that
        // status.
        assertTrue(got, got.contains("stickerId") && got.contains("\"objsequence\":" + seq));
    }

    @Test
    public void myNewNameReachesServerAndFriends() throws Exception {
        s = Setup.start("Alice");
        Peer bob = Setup.friend(s, "081200000002", "Bob");
        ProfileActivity profile = Setup.launch(ProfileActivity.class, new Intent());
        shadowOf(profile).clickMenuItem(R.id.edit_name);
        Activity page = Setup.follow(profile);
        Setup.settle(500);
        // Reads Bob's waiting messages first, so only the rename is awaited.
        bob.inbox();
        ((EditText) page.findViewById(R.id.et_value)).setText("Alice Cooper");
        page.findViewById(R.id.btn_action).performClick();
        String got = bob.awaitMail(MessageType.USERNAMEUPDT);
        assertTrue(got, got.contains("Alice Cooper"));
        String info = Peer.post(s, "/getprofileinfo", null, "friendpin", CatfishService.getUserPIN());
        assertTrue(info, info.contains("\"name\":\"Alice Cooper\""));
        // After saving, the name page finishes itself.
        assertTrue(page.isFinishing());
    }

    @Test
    public void myPhotoIsCroppedAndUploaded() throws Exception {
        s = Setup.start("Alice");
        ProfileActivity profile = Setup.launch(ProfileActivity.class, new Intent());
        shadowOf(profile).clickMenuItem(R.id.edit_photo);
        Setup.settle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_chooser1).performClick();
        // The app starts the picker for a result, the chosen file comes back, and the app then
        // starts the crop screen for a result. The test launches that crop intent itself and
        // passes the crop's result back to the profile.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        File picked = new File(profile.getCacheDir(), "beach.jpg");
        // A 300 by 200 picture is not square, so a square upload can only come from the crop.
        Files.write(picked.toPath(), Setup.jpeg(300, 200, 0xcc8844));
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent cropping = shadowOf(profile).getNextStartedActivityForResult().intent;
        CropImageActivity crop = Setup.launch(CropImageActivity.class, cropping);
        crop.findViewById(R.id.btn_crop_done).performClick();
        shadowOf(profile).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Users.await(() -> Setup.call(() -> Peer.post(s, "/getprofileinfo", null, "friendpin", CatfishService.getUserPIN()))
                .contains("\"photo\":\"available\""), 20000);
        BufferedImage sent = ImageIO.read(new ByteArrayInputStream(Peer.bytes(s, "/getuserphoto", null, "f", CatfishService.getUserPIN())));
        // A width equal to the height shows the photo the server holds is the cropped one.
        assertEquals(sent.getWidth(), sent.getHeight());
    }

    /** A photo upload whose first call (dropping the old photo) finds the server unreachable goes on when it is back. */
    @Test
    public void myPhotoIsUploadedOnceTheServerIsBack() throws Exception {
        s = Setup.start("Alice");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        Files.write(photo.toPath(), Setup.jpeg(64, 64, 0xcc8844));
        int down;
        // Port 0 gets a free port from the system; closing the socket at once leaves that port
        // with nothing listening, so calls to it fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            down = closed.getLocalPort();
        }
        CatfishService.setServerTest(ChatServer.HOST, down);
        PPFUploadExecutor upload = new PPFUploadExecutor(CatfishService.getServiceInstance(),
                CatfishService.getCurrentServerHost(), CatfishService.getUserPIN(), photo);
        CatfishService.getServiceInstance().postToServiceHandler(upload, 2);
        // The first attempt runs against the closed port; only once scheduleNum reads 1 is the
        // real port restored.
        Users.await(() -> upload.scheduleNum == 1, 10000);
        CatfishService.setServerTest(ChatServer.HOST, s.port());
        // The photo becoming available after the switch shows the upload went on once the server
        // answered.
        Users.await(() -> Setup.call(() -> Peer.post(s, "/getprofileinfo", null, "friendpin", CatfishService.getUserPIN()))
                .contains("\"photo\":\"available\""), 20000);
    }

    @Test
    public void myProfileShowsMyStatusAndItsComments() throws Exception {
        s = Setup.start("Alice");
        Peer bob = Setup.friend(s, "081200000002", "Bob");
        long seq = Setup.setStatus("Reading Dune");
        bob.bcast(MessageType.STATUSCOMMENT, CatfishService.getUserPIN(), "Which edition?", System.currentTimeMillis(), seq);
        ProfileActivity profile = Setup.launch(ProfileActivity.class, new Intent());
        Users.await(() -> Setup.text(profile, "Which edition?") != null, 20000);
        assertNotNull(Setup.text(profile, "Reading Dune"));
    }

    /** Page 22 is opened by the profile's add-field dialog (DialogUI 23), which nothing in the app shows. */
    @Test
    public void myPhoneNumberGoesIntoTheProfileOnTheServer() throws Exception {
        s = Setup.start("Alice");
        // Page 22 holds the phone-number rows.
        Activity page = Setup.launch(CustomActionBarPageActivity.class, new Intent().putExtra("page", 22));
        Setup.settle(500);
        ((EditText) page.findViewById(R.id.et_custom_value)).setText("0215550123");
        page.findViewById(R.id.btn_new).performClick();           // a second row is saved too
        ((EditText) page.findViewById(R.id.et_add_value)).setText("0215550456");
        page.findViewById(R.id.btn_action).performClick();
        // Polls for the first number, then checks the second row's number in the same tag reply.
        Users.await(() -> Setup.call(() -> Peer.post(s, "/getpfitag", null, "friendpin", CatfishService.getUserPIN()))
                .contains("0215550123"), 20000);
        String tag = Peer.post(s, "/getpfitag", null, "friendpin", CatfishService.getUserPIN());
        assertTrue(tag, tag.contains("0215550456"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void closingTheOnlyAddedEmailRowClearsIt() throws Exception {
        s = Setup.start("Alice");
        Activity page = Setup.launch(CustomActionBarPageActivity.class, new Intent().putExtra("page", 23));
        Setup.settle(500);
        ((EditText) page.findViewById(R.id.et_custom_value)).setText("alice@example.com");
        page.findViewById(R.id.btn_new).performClick();
        EditText added = (EditText) page.findViewById(R.id.et_add_value);
        added.setText("old@example.com");
        // Closes the first row and then the added one; with the added row the only one, its text
        // is cleared, not removed.
        page.findViewById(R.id.iv_close).performClick();
        page.findViewById(R.id.iv_add_close).performClick();
        assertEquals("", added.getText().toString());
    }

    @Test
    public void aNamedCustomTypeTakesTheCustomEntrysPlace() throws Exception {
        s = Setup.start("Alice");
        Activity page = Setup.launch(CustomActionBarPageActivity.class, new Intent().putExtra("page", 23));
        Setup.settle(500);
        Spinner type = (Spinner) page.findViewById(R.id.spinner_val_identifier);
        // Choosing the last entry, the custom one, opens a dialog asking for the type's name.
        type.setSelection(type.getCount() - 1);
        Setup.settle(100);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_custom_name)).setText("Fax");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_action).performClick();
        assertEquals("Fax", type.getItemAtPosition(type.getCount() - 2));
        // The new name "Fax" is inserted just before the custom entry, which stays last.
        assertEquals(page.getString(R.string.custom), type.getItemAtPosition(type.getCount() - 1));
    }

    @Test
    public void nameAtTheLengthCapShowsTheCodesWarning() throws Exception {
        s = Setup.start("Alice");
        Activity page = Setup.launch(CustomActionBarPageActivity.class, new Intent().putExtra("page", 20).putExtra("value", ""));
        EditText name = (EditText) page.findViewById(R.id.et_value);
        // The field is focused first, as it would be while the user types.
        name.requestFocus();
        name.setText("Alexandria Konstantinova Q");
        // The typed text has 26 characters; the field keeps 24 ("Alexandria Konstantinova"), and
        // the warning toast follows.
        assertEquals(24, name.length());
        assertEquals("   A name can have at most 24 characters.   ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pictureThatIsGoneIsNotCroppedAndSaysWhy() throws Exception {
        s = Setup.start("Alice");
        ProfileActivity profile = Setup.launch(ProfileActivity.class, new Intent());
        shadowOf(profile).clickMenuItem(R.id.edit_photo);
        Setup.settle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_chooser1).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        // gone.jpg is never written, so the returned Uri points at a file that does not exist.
        File picked = new File(profile.getCacheDir(), "gone.jpg");
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent cropping = shadowOf(profile).getNextStartedActivityForResult().intent;
        CropImageActivity crop = Setup.launch(CropImageActivity.class, cropping);
        shadowOf(profile).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The crop reports Crop.RESULT_ERROR, the toast names the missing path, and the server's
        // photo stays "none".
        assertEquals(Crop.RESULT_ERROR, shadowOf(crop).getResultCode());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(picked.getPath()));
        String info = Peer.post(s, "/getprofileinfo", null, "friendpin", CatfishService.getUserPIN());
        assertTrue(info, info.contains("\"photo\":\"none\""));
    }
}

/*
 * Robolectric tests that drive the app's fizzlink screens and check the results against the
 * ChatServer `s` started for each test, reading it back over HTTP through Peer. `upload` is the
 * shared helper for the app-side tests: it answers the file picker, fills the naming dialog, and
 * then polls `uploadedLink` until the app's own FizzlinkDataStorage holds a real link. The
 * friend-driven tests let a Peer post objects and messages to the server first. They then open the
 * chat, viewer or player screens and assert on views, stored rows and downloaded files.
 */
package com.dornebex.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;
import com.bradera.media.CatfishPhotoStorage;
import com.bradera.model.Message;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI.MessageType;
import com.bradera.service.FizzlinkDataStorage;
import com.bradera.service.FizzlinkUploadExecutor;
import com.bradera.service.CatfishService;
import com.bradera.service.SlinkFileInfoDownloadExecutor;
import com.dornebex.activity.ChatGroupConvActivity;
import com.dornebex.activity.FizzlinkActivity;
import com.dornebex.activity.FizzlinkFileViewerActivity;
import com.dornebex.activity.VideoPlayerActivity;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import stubs.chatserver.ChatServer;

/** Fizzlinks: upload from the list (storeusrdata, setdsname, getusrslink on the stand-in), share, open. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class FizzlinkTest {
    /**
     * JUnit 4 makes a new instance for each test method, so this holds only the server of the
     * running test.
     */
    ChatServer s;

    /**
     * Runs after every test, failed ones included, so the server started by the test is handed to
     * Users.stop.
     */
    @After
    public void tearDown() {
        Users.stop(s);
    }

    /** The short link of the uploaded fizzlink stored here, or null while there is none. */
    static String uploadedLink(Activity a) {
        // The try-with-resources closes the cursor on both return paths. Only the first row is
        // read, so with several uploads the result is whichever row the query returns first.
        try (Cursor c = new FizzlinkDataStorage(a).getAllUploadedFizzlinkList()) {
            // An empty cursor makes moveToFirst false and gives null, which the wait conditions
            // below read as "not uploaded yet".
            return c.moveToFirst() ? c.getString(c.getColumnIndex(FizzlinkDataStorage.SLINK)) : null;
        }
    }

    /** Uploads notes.txt from the fizzlink list as the screens do; returns the list screen once the link is in. */
    static FizzlinkActivity upload(byte[] notes) throws Exception {
        FizzlinkActivity fizzlinks = Setup.launch(FizzlinkActivity.class, new Intent());
        fizzlinks.findViewById(R.id.btn_upload).performClick();
        // The upload button starts a picker for a result; taking its intent lets the test answer
        // it with receiveResult as if the user had chosen a file.
        Intent pick = shadowOf(fizzlinks).getNextStartedActivityForResult().intent;
        // The file goes into the activity's cache directory, so the file Uri handed back points at
        // content the app can read.
        File file = new File(fizzlinks.getCacheDir(), "notes.txt");
        Files.write(file.toPath(), notes);
        shadowOf(fizzlinks).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Lets the naming dialog come up before getLatestDialog is asked for it.
        Setup.settle(100);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_fizz_edittext)).setText("Trip notes");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_action).performClick();
        // "0" marks a fizzlink whose link is not there yet
        Users.await(() -> uploadedLink(fizzlinks) != null && !uploadedLink(fizzlinks).equals("0"), 20000);
        return fizzlinks;
    }

    @Test
    public void uploadedFileGetsAShortLinkAndIsListed() throws Exception {
        s = Setup.start("Alice");
        byte[] notes = "Day 1: beach. Day 2: museum.".getBytes(StandardCharsets.UTF_8);
        FizzlinkActivity fizzlinks = upload(notes);
        // Downloads the object by its link (parameter zl) and compares it byte for byte with what
        // was written, which shows the upload stored the file unchanged.
        assertArrayEquals(notes, Peer.bytes(s, "/getusrdataslink", null, "zl", uploadedLink(fizzlinks)));
        ListView list = (ListView) fizzlinks.findViewById(android.R.id.list);
        Users.await(() -> Setup.listShows(list, "notes.txt"), 20000);
    }

    /** A message object the app takes from the pool once an upload is under way is not written by the upload's end. */
    @Test
    public void uploadsEndLeavesAMessageObjectTakenMeanwhileAlone() throws Exception {
        s = Setup.start("Alice");
        FizzlinkActivity fizzlinks = Setup.launch(FizzlinkActivity.class, new Intent());
        File file = new File(fizzlinks.getCacheDir(), "notes.txt");
        Files.write(file.toPath(), "Day 1: beach.".getBytes(StandardCharsets.UTF_8));
        // as the service's DB thread runs it: the record is stored and the first chunk posted
        new FizzlinkUploadExecutor(CatfishService.getServiceInstance(), null, CatfishService.getCurrentServerHost(),
                file.getPath(), "Trip notes").run();
        // Obtained only after run() has returned, so this object comes from the pool while the
        // upload is still finishing. If the upload's end wrote into it, slink would no longer be
        // the marker checked below.
        CatfishMessageObject next = CatfishMessageObject.obtain();
        next.slink = "the next message's own link";
        Users.await(() -> uploadedLink(fizzlinks) != null && !uploadedLink(fizzlinks).equals("0"), 20000);
        assertEquals("the next message's own link", next.slink);
    }

    @Test
    public void sharedFizzlinkReachesTheFriend() throws Exception {
        s = Setup.start("Alice");
        Peer bob = Setup.friend(s, "081200000002", "Bob");
        FizzlinkActivity fizzlinks = upload("Day 1: beach.".getBytes(StandardCharsets.UTF_8));
        ListView list = (ListView) fizzlinks.findViewById(android.R.id.list);
        // The share icon is polled together with the row, because a row can be present before its
        // share icon is shown.
        Users.await(() -> Setup.row(list, "notes.txt") != null && Setup.row(list, "notes.txt").findViewById(R.id.iv_share).isShown(), 20000);
        Setup.row(list, "notes.txt").findViewById(R.id.iv_share).performClick();
        Setup.settle(100);
        // The first chooser entry of the share dialog leads to a friend picker, which Setup.follow
        // returns as the next started activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_chooser1).performClick();
        Activity pick = Setup.follow(fizzlinks);
        ListView friends = (ListView) pick.findViewById(android.R.id.list);
        Users.await(() -> Setup.row(friends, "Bob") != null, 20000);
        Setup.row(friends, "Bob").findViewById(R.id.cb_item_list).performClick();
        // Reads Bob's waiting messages, which the server then counts as delivered, so awaitMail
        // below only finds what the share sends.
        bob.inbox();
        pick.findViewById(R.id.btn_action).performClick();
        String got = bob.awaitMail(MessageType.SHARE_SLINK);
        // awaitMail returns everything Bob received meanwhile; the uploaded link must appear in
        // it.
        assertTrue(got, got.contains(uploadedLink(fizzlinks)));
    }

    /** A friend's fizzlink opens from the chat: the stream service gives its details, the download gives its bytes. */
    @Test
    public void friendsFizzlinkOpensFromTheChatWithItsDetailsAndDownloads() throws Exception {
        s = Setup.start("Alice");
        Peer bob = Setup.friend(s, "081200000002", "Bob");
        byte[] plan = "Meet at 9.".getBytes(StandardCharsets.UTF_8);
        // Uploads plan.txt as Bob's fizzlink and sends a SHARE_SLINK carrying its JSON to Alice's
        // PIN.
        bob.shareFizzlink(CatfishService.getUserPIN(), "plan.txt", plan, "Tomorrow");
        ChatGroupConvActivity chat = Setup.launch(ChatGroupConvActivity.class, new Intent().putExtra("name", "Bob")
                .putExtra("friendid", bob.pin).putExtra("page", 1).putExtra("identity", 1));
        // The attach view appears only once Bob's shared message is shown in the chat.
        Users.await(() -> Setup.shownWithId(chat.getWindow().getDecorView(), R.id.fizz_attach) != null, 20000);
        Setup.shownWithId(chat.getWindow().getDecorView(), R.id.fizz_attach).performClick();
        FizzlinkFileViewerActivity viewer = Setup.follow(chat);
        // The file name appearing in the viewer marks that the details have arrived; owner and
        // caption are checked after that.
        Users.await(() -> Setup.text(viewer, "plan.txt") != null, 20000);
        assertEquals("Bob", ((TextView) viewer.findViewById(R.id.tv_owner)).getText().toString());
        assertEquals("Tomorrow", ((TextView) viewer.findViewById(R.id.tv_caption)).getText().toString());
        Setup.shownWithId(viewer.getWindow().getDecorView(), R.id.ib_download).performClick();
        // The tap_openfile text is the sign the download has finished, so the file can then be
        // read from mParentPath.
        Users.await(() -> Setup.text(viewer, viewer.getString(R.string.tap_openfile)) != null, 20000);
        assertArrayEquals(plan, Files.readAllBytes(new File(SlinkFileInfoDownloadExecutor.mParentPath, "plan.txt").toPath()));
    }

    /** A friend's video message in the chat gets its stream thumbnail (stream service, thumb) for its row and plays. */
    @Test
    public void friendsVideoMessageGetsItsStreamThumbnail() throws Exception {
        s = Setup.start("Alice");
        Peer bob = Setup.friend(s, "081200000002", "Bob");
        byte[] thumb = Setup.jpeg(32, 24, 0x3366cc);
        byte[] clip = "the clip's frames".getBytes(StandardCharsets.UTF_8);
        // Bob uploads the clip and the thumbnail as two objects and sends a DATASEND_WCOMMENT; the
        // returned link identifies the clip.
        String slink = bob.sendVideo(CatfishService.getUserPIN(), clip, thumb, "the clip");
        ChatGroupConvActivity chat = Setup.launch(ChatGroupConvActivity.class, new Intent().putExtra("name", "Bob")
                .putExtra("friendid", bob.pin).putExtra("page", 1));
        ListAdapter rows = chat.getChatFragment().getListView().getAdapter();
        // Polls the newest row until its getStreamThumbnailStatus reads 1, then checks that row's
        // link and the thumbnail stored under it.
        Users.await(() -> rows.getCount() > 0 && ((Message) rows.getItem(rows.getCount() - 1)).getStreamThumbnailStatus() == 1, 20000);
        assertEquals(slink, ((Message) rows.getItem(rows.getCount() - 1)).getSlink());
        assertArrayEquals(thumb, Files.readAllBytes(CatfishPhotoStorage.getThumbStream(chat, slink).toPath()));
        // played from its row, the player streams the clip from the stream server (dlfizzlink)
        Users.await(() -> Setup.shownWithId(chat.getWindow().getDecorView(), R.id.ll_stream) != null, 20000);
        Setup.shownWithId(chat.getWindow().getDecorView(), R.id.ll_stream).performClick();
        VideoPlayerActivity player = Setup.follow(chat);
        String uri = shadowOf((VideoView) player.findViewById(R.id.vv_fizzlink)).getVideoURIString();
        // Opening the player's video URI directly must return exactly the clip bytes Bob uploaded.
        assertArrayEquals(clip, new URL(uri).openStream().readAllBytes());
    }

    @Test
    public void fileOverTheLimitIsNotUploadedAndSaysWhy() throws Exception {
        s = Setup.start("Alice");
        FizzlinkActivity fizzlinks = Setup.launch(FizzlinkActivity.class, new Intent());
        fizzlinks.findViewById(R.id.btn_upload).performClick();
        Intent pick = shadowOf(fizzlinks).getNextStartedActivityForResult().intent;
        File big = new File(fizzlinks.getCacheDir(), "big.zip");
        // setLength extends the file without writing data, so the large size costs no real disk
        // space.
        try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(big, "rw")) {
            f.setLength(500L * 1024 * 1024); // the limit, 500 * 1024 kB (a sparse file)
        }
        shadowOf(fizzlinks).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        Setup.settle(100);
        assertNotNull(Setup.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), fizzlinks.getString(R.string.alert_file_too_large_msg)));
        // Without the name field the latest dialog is not the naming dialog, which shows the
        // upload never went on.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.et_fizz_edittext));
    }
}

/*
 * Each test gets a fresh Phones, which gives the chat opened from Alice's side, Bob's id, a server
 * host and a REST client, and which is stopped afterwards. The outgoing tests write a known byte
 * pattern where the app will read it and attach it through the chat's menus. They then read the
 * DATASEND_WCOMMENT message Bob receives, parse it as JSON and download its slink, so the bytes
 * can be compared end to end. The incoming test does the reverse: it uploads as Bob, gets a share
 * link, sends Bob's PHOTOSEND_WCOMMENT and compares the file the chat saved.
 */
package com.dornebex.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import com.bradera.model.Message;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishRESTAPI.MessageType;
import com.dornebex.activity.ChatGroupConvActivity;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import com.dornebex.util.AlbusAudioRecorder;
import com.dornebex.view.ChatsBottomBarView;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Picture, voice, video and file messages: what Alice attaches is uploaded and sent; a friend's picture is downloaded. */
@RunWith(AppTestRunner.class)
public class AttachmentTest {
    private Phones p;

    @Before
    public void setUp() throws Exception {
        p = new Phones();
    }

    @After
    public void tearDown() {
        p.stop();
    }

    @Test
    public void pickedFileIsUploadedAndSent() throws Exception {
        File doc = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "plan.pdf");
        doc.getParentFile().mkdirs();
        byte[] bytes = new byte[3000];
        // Each byte is i*7 cut to 8 bits; index 40 gives 280, stored as 24. A download that is cut
        // short or filled wrongly then fails the array compare.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7);
        Files.write(doc.toPath(), bytes);

        ChatGroupConvActivity chat = p.openChat();
        chat.findViewById(R.id.ib_attach).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.file).performClick();
        // The picker intent the chat started is answered with RESULT_OK and the file's URI, as if
        // plan.pdf had been chosen.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        Phones.send(chat, "the plan");

        // The received message text is JSON carrying the comment, the file name and the slink to
        // fetch it by.
        JSONObject sent = new JSONObject(p.bobGets(MessageType.DATASEND_WCOMMENT).message);
        assertEquals("the plan", sent.getString("message"));
        assertEquals("plan.pdf", sent.getString("name"));
        assertArrayEquals(bytes, bobDownloads(sent, bytes.length));
    }

    @Test
    public void friendsPictureIsDownloadedIntoTheChat() throws Exception {
        byte[] jpeg = new byte[2048];
        for (int i = 0; i < jpeg.length; i++) jpeg[i] = (byte) (i * 13);
        // One sequence ties the upload, the share link and the message together.
        long seq = CatfishRESTAPI.uniqueMonotonicSequence();
        // The whole 2048 bytes go up as a single chunk starting at 0.
        Phones.ok(Phones.api().uploadDataChunk(p.host(), p.bob, seq, jpeg.length, 0, jpeg.length, jpeg));
        String slink = Phones.ok(Phones.api().getSlink(p.host(), p.bob, p.bob, seq)).slink;
        // The tipe field is set to image, matching the photo message type it is sent with.
        String message = new JSONObject().put("message", "the view").put("name", "view.jpg").put("slink", slink).put("tipe", "image").toString();

        ChatGroupConvActivity chat = p.openChat();
        Phones.ok(Phones.api().sendMessage(p.host(), p.bob, p.alice, MessageType.PHOTOSEND_WCOMMENT.ordinal(), message, seq));
        // Waits until the newest message in the chat is a photo, not just any message.
        Users.await(() -> Phones.lastMessage(chat) != null && Phones.lastMessage(chat).getType() == MessageType.PHOTOSEND_WCOMMENT.ordinal(), 15000);
        Message shown = Phones.lastMessage(chat);
        assertEquals("the view", shown.getText());
        // The file at the message's image path must hold exactly the uploaded bytes.
        assertArrayEquals(jpeg, Files.readAllBytes(new File(shown.getImageFilePath()).toPath()));
    }

    @Test
    public void recordedVoiceIsUploadedAndSent() throws Exception {
        ChatGroupConvActivity chat = p.openChat();
        chat.findViewById(R.id.ib_send_msg).performClick();   // with no text the send button records
        // the microphone: Robolectric's recorder writes nothing, so the test puts the sound where it records to
        Field rec = ChatsBottomBarView.class.getDeclaredField("mAudioRecorder");
        rec.setAccessible(true);
        // Reads, through the bottom bar's private mAudioRecorder, the file the recording goes to,
        // so the known bytes can be written there before pressing send.
        String path = ((AlbusAudioRecorder) rec.get(chat.findViewById(R.id.cv_bottom_bar))).getAudioPath();
        byte[] voice = new byte[1500];
        for (int i = 0; i < voice.length; i++) voice[i] = (byte) (i * 3);
        Files.write(new File(path).toPath(), voice);
        // The send button of the recording dialog is pressed only after the file is written, so
        // the upload reads those bytes.
        ShadowDialog.getLatestDialog().findViewById(R.id.ib_attach_voice_send).performClick();

        JSONObject sent = new JSONObject(p.bobGets(MessageType.DATASEND_WCOMMENT).message);
        assertEquals("voice", sent.getString("tipe"));
        assertArrayEquals(voice, bobDownloads(sent, voice.length));
    }

    @Test
    public void pickedVideoIsUploadedAndSent() throws Exception {
        File clip = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "clip.mp4");
        clip.getParentFile().mkdirs();
        byte[] bytes = new byte[4000];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 5);
        Files.write(clip.toPath(), bytes);
        // Registers a 15000 duration for the clip's path with the Robolectric retriever, so a
        // duration lookup on this file finds one.
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "15000");

        ChatGroupConvActivity chat = p.openChat();
        chat.findViewById(R.id.ib_attach).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.video).performClick();
        // The condition is already true; the 200 gives the video entry's follow-up dialog room to
        // come up before it is looked up.
        Users.await(() -> true, 200);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_chooser2).performClick();   // from a file
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        Phones.send(chat, "the clip");

        JSONObject sent = new JSONObject(p.bobGets(MessageType.DATASEND_WCOMMENT).message);
        assertEquals("video", sent.getString("tipe"));
        assertEquals("the clip", sent.getString("message"));
        assertArrayEquals(bytes, bobDownloads(sent, bytes.length));
    }

    /** Bob's phone downloads a sent file by its share link. */
    private byte[] bobDownloads(JSONObject sent, int size) throws Exception {
        File copy = File.createTempFile("got", ".bin");
        try (FileOutputStream out = new FileOutputStream(copy)) {
            // The range is inclusive: 3000 bytes are asked for as 0 to 2999. The chunk is written
            // into a temporary file, then read back whole.
            Phones.ok(Phones.api().downloadSLinkDataChunk(p.host(), p.bob, sent.getString("slink"), 0, size - 1, out));
        }
        return Files.readAllBytes(copy.toPath());
    }
}

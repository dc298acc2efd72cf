/*
 * Tests backing up and restoring a signed-up user's data through the chat server stub, on which
 * setUp signs up a test user by phone with external storage marked mounted. Three tests seed data
 * and then check that the app takes it in. Two seed it through /datastorage_insert_data, with
 * store wrapping it for the fizzlinknode data name, and one changes the profile through
 * /setpfitag. They then launch a screen or post a service operation and poll with Users.await
 * until the data shows. keepBoxBacksTheUploadUp goes the other way: it uploads a file from the
 * keep box and reads the node list back through stored.
 */
package com.dornebex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.bradera.backup.BraderaBackupHelper;
import com.bradera.backup.UncompleteDataHandlerManager;
import com.bradera.pool.PoolDataStorage;
import com.bradera.service.CatfishService;
import com.bradera.service.PinManager;
import com.dornebex.activity.AlbusMainActivity;
import com.dornebex.activity.FizzlinkActivity;
import com.dornebex.activity.SettingsMenuActivity;
import com.dornebex.launchscreen.LaunchScreenActivityNew;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import stubs.chatserver.ChatServer;

/** Backup and restore of the user's data on the storage server, and the repair of data found incomplete. */
@RunWith(AppTestRunner.class)
public class BackupTest {
    private ChatServer server;
    /**
     * Holds the value signUpByPhone returns, used as userpin, friendpin or nic in every server
     * call.
     */
    private String alice;

    @Before
    public void setUp() throws Exception {
        // Marked mounted before anything else runs; the upload test writes its file under the
        // external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = Users.start();
        alice = Users.signUpByPhone(server, "081200005555", "Alice");
    }

    @After
    public void tearDown() {
        Users.stop(server);
    }

    @Test
    public void launchRepairsTheProfileFromTheServer() throws Exception {
        // Alice's other device has set her birthday meanwhile
        JSONObject profile = new JSONObject(Screens.call(server, "/getpfitag?friendpin=" + alice).getJSONObject("success").getString("tagdata"));
        // The profile is the tagdata string inside the "success" object, parsed as JSON, changed,
        // and written back whole. It is URL-encoded because the JSON contains characters that are
        // not safe in a query string.
        profile.put("birthday", "05 Mar 1990");
        Screens.call(server, "/setpfitag?userpin=" + alice + "&timestamp=" + System.currentTimeMillis()
                + "&tagdata=" + URLEncoder.encode(profile.toString(), "UTF-8"));
        // The flag must still be unset before launch, so that the later assertion shows the launch
        // itself did the repair.
        assertTrue(!UncompleteDataHandlerManager.isMyProfileFixed());

        // Following the launch chain until AlbusMainActivity opens is what sets the fixed flag
        // checked next.
        Screens.follow(Robolectric.buildActivity(LaunchScreenActivityNew.class).setup().get(), AlbusMainActivity.class);
        assertTrue(UncompleteDataHandlerManager.isMyProfileFixed());
        // Page 13 of the settings menu is the screen holding tv_birthday.
        SettingsMenuActivity account = Screens.open(SettingsMenuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsMenuActivity.class).putExtra("page", 13));
        TextView birthday = (TextView) account.findViewById(R.id.tv_birthday);
        // contentEquals is used because getText returns a CharSequence that need not be a String.
        Users.await(() -> "05 Mar 1990".contentEquals(birthday.getText()), 10000);
    }

    @Test
    public void keepBoxRestoresTheFizzlinkListBackedUpElsewhere() throws Exception {
        // the list Alice's former device backed up: the node list and one fizzlink under its short link
        JSONObject fizz = new JSONObject().put("slink", "fz7Qa2").put("datafilepath", "/sdcard/Paytren/report.pdf")
                .put("objectsequence", 1797300000000L).put("message", "report").put("imagethumburi", "")
                .put("timestamp", 1797300000000L).put("datasize", "2048");
        // The node list value is "list:" followed by the short link, and each link's fizzlink JSON
        // is stored under that link as its key.
        store("nodelist", "list:fz7Qa2");
        store("fz7Qa2", fizz.toString());

        // The first open starts the restore; the list only fills on a later open, once
        // isFizzlinkListRestored reports true.
        FizzlinkActivity keepBox = Screens.open(FizzlinkActivity.class, new Intent(RuntimeEnvironment.getApplication(), FizzlinkActivity.class));
        Users.await(BraderaBackupHelper::isFizzlinkListRestored, 10000);
        // the restored list shows the next time the keep box is opened
        keepBox = Screens.open(FizzlinkActivity.class, new Intent(RuntimeEnvironment.getApplication(), FizzlinkActivity.class));
        ListView list = (ListView) keepBox.findViewById(android.R.id.list);
        Users.await(() -> list.getCount() == 1, 10000);
        // The row is built straight from the adapter. Its title is expected to be "report.pdf",
        // the file name at the end of datafilepath, not the message "report".
        assertEquals("report.pdf", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_file_title)).getText().toString());
    }

    @Test
    public void restoringTheUserDataRestoresTheGroupsToo() throws Exception {
        // the group list Alice's former device backed up, and the detail of her group "Hikers"
        String key = alice + ":1797300000000";
        // The topic key is the pin and the timestamp joined by ":". The backupconf entry on the
        // next line uses "." in its key and stores the value 1.
        JSONObject group = new JSONObject().put("senderpin", alice).put("sendername", "Alice").put("timestamp", 1797300000000L)
                .put("topic_key", key).put("message", "Hikers").put("sequence", 1797300000000L).put("title", "Hikers").put("grouptype", "0");
        Screens.call(server, "/datastorage_insert_data?nic=" + alice + "&dataname=backupconf&key=" + alice + ".1797300000000&data=1");
        // The confdetail key is URL-encoded because it contains the colon.
        Screens.call(server, "/datastorage_insert_data?nic=" + alice + "&dataname=confdetail&key=" + URLEncoder.encode(key, "UTF-8")
                + "&data=" + URLEncoder.encode(group.toString(), "UTF-8"));

        CatfishService service = CatfishService.getServiceInstance();
        // The restore runs as a PinManager operation posted to the service's handler, not from a
        // screen.
        service.postToServiceHandler(new PinManager(service, PinManager.PinServiceOperation.RESTORE_USER_DATA, null, alice));
        Users.await(() -> {
            // A new cursor is opened on each poll and closed in finally, so that repeated polling
            // leaves no cursor open.
            Cursor c = new PoolDataStorage(service).getTopic(key);
            try { return c.getCount() == 1; } finally { c.close(); }
        }, 20000);
    }

    @Test
    public void keepBoxBacksTheUploadUp() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        // try-with-resources closes the stream before the keep box reads the file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("minutes of the meeting".getBytes("UTF-8"));
        }
        FizzlinkActivity keepBox = Screens.open(FizzlinkActivity.class, new Intent(RuntimeEnvironment.getApplication(), FizzlinkActivity.class));
        keepBox.findViewById(R.id.btn_upload).performClick();
        // Clicking upload starts another activity, presumably a picker. The test answers that
        // started intent with RESULT_OK and the file's Uri, as if the user had chosen the file.
        shadowOf(keepBox).receiveResult(shadowOf(keepBox).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        Users.await(() -> Screens.dialog(keepBox, "UPLOAD_FIZZLINK") != null, 5000);
        ((EditText) Screens.dialog(keepBox, "UPLOAD_FIZZLINK").findViewById(R.id.et_fizz_edittext)).setText("minutes");
        // The dialog is looked up again for each access, since Screens.dialog returns whatever is
        // currently shown under that tag.
        Screens.dialog(keepBox, "UPLOAD_FIZZLINK").findViewById(R.id.btn_action).performClick();

        // once the file has its short link, the list of links and the fizzlink are kept on the storage server
        Users.await(() -> stored("nodelist").startsWith("list:") && !stored("nodelist").equals("list:"), 20000);
        // Once the list holds more than the prefix, the rest is taken as the single short link.
        // For example, "list:fz7Qa2" gives "fz7Qa2".
        String slink = stored("nodelist").substring("list:".length());
        JSONObject fizz = new JSONObject(stored(slink));
        assertEquals("minutes", fizz.getString("message"));
        assertEquals(file.getPath(), fizz.getString("datafilepath"));
    }

    /**
     * Returns "" when the response has no data, so polling conditions read false instead of
     * throwing. Checked exceptions are wrapped in AssertionError so this can be called inside
     * await lambdas.
     */
    private String stored(String key) {
        try {
            JSONObject r = Screens.call(server, "/datastorage_get_data_bykey?nic=" + alice + "&dataname=fizzlinknode&key=" + key)
                    .getJSONObject("success");
            return r.optString("data", "");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void store(String key, String data) throws Exception {
        // Only the data is URL-encoded; keys passed here are used in the URL as given.
        Screens.call(server, "/datastorage_insert_data?nic=" + alice + "&dataname=fizzlinknode&key=" + key
                + "&data=" + URLEncoder.encode(data, "UTF-8"));
    }
}

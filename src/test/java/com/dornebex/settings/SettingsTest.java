/*
 * Exercises the settings screen against a local chat server with a phone-registered user: setUp
 * opens SettingsActivity with identity 1, and page clicks one of its rows and follows the
 * SettingsMenuActivity it starts. Choices made on those pages are checked where they land: the
 * app's preferences, the default shared preferences, the channels of shown notifications, the
 * database rows kept after the service restarts and the profile on the server. The blacklist tests
 * drive the BLOCK_A_NIC and BLACK LIST dialog fragments found by tag, and the last test mixes a
 * closed custom dialog with an AlbusDialog alert.
 */
package com.dornebex.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.bradera.model.Group;
import com.bradera.pool.PoolDataStorage;
import com.bradera.service.CatfishDataStorage;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.dornebex.activity.AlbusMainActivity;
import com.dornebex.activity.MenuActivity;
import com.dornebex.activity.SettingGlobalActivity;
import com.dornebex.activity.SettingsActivity;
import com.dornebex.activity.SettingsMenuActivity;
import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.DialogUI;
import com.dornebex.fragment.SettingGlobalFragment;
import com.obbenex.paytrenmessenger.AppHost;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import stubs.chatserver.ChatServer;

/** The settings screen (opened from the profile menu) and the pages its rows open. */
@RunWith(AppTestRunner.class)
public class SettingsTest {
    private ChatServer server;
    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        server = Users.start();
        Users.signUpByPhone(server, "081200001111", "Alice");
        // Every page opened through page is followed from this one activity.
        settings = Screens.open(SettingsActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra("identity", 1));
    }

    @After
    public void tearDown() {
        Users.stop(server);
    }

    /**
     * Clicks the row with the given id and returns the settings page it launches; each call starts
     * a new page activity.
     */
    private SettingsMenuActivity page(int row) {
        settings.findViewById(row).performClick();
        return Screens.follow(settings, SettingsMenuActivity.class);
    }

    @Test
    public void pagesKeepTheChoices() {
        page(R.id.ll_chat_notification).findViewById(R.id.rl_vibrate_chat).performClick();
        assertTrue(CatfishService.getCatfishPreferences().getBoolean("enable_chat_vibrate", false));

        SettingsMenuActivity updates = page(R.id.ll_updates);
        updates.findViewById(R.id.rl_hide_fname_change).performClick();
        assertTrue(CatfishService.getCatfishPreferences().getBoolean("changed_name", false));
        updates.findViewById(R.id.ll_receive_time).performClick();
        // The receive-interval row opens a list dialog; the item at position 2 is expected to
        // store 300000 as the value the global settings page reads.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(2);
        // the global settings show the same receive interval
        SettingGlobalActivity global = Robolectric.buildActivity(SettingGlobalActivity.class, new Intent()
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingGlobalFragment.class.getName())).setup().get();
        // The global settings activity is built with EXTRA_SHOW_FRAGMENT so it shows
        // SettingGlobalFragment directly, and get(0) takes that as the first attached fragment.
        PreferenceFragment globalPage = (PreferenceFragment) global.getFragmentManager().getFragments().get(0);
        assertEquals("300000", ((ListPreference) globalPage.findPreference("status_receive_time")).getValue());

        SettingsMenuActivity chatGroup = page(R.id.ll_chat_group);
        chatGroup.findViewById(R.id.ll_group_ood).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        shadowOf(choices).performItemClick(2);
        // Picking position 2 of the group expiry list is expected to store 3 in the default shared
        // preferences and to show that item's text on the row.
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("poolDataOutOfDate", 0));
        assertEquals(choices.getItemAtPosition(2), ((TextView) chatGroup.findViewById(R.id.tv_group_ood)).getText().toString());

        settings.findViewById(R.id.ll_about).performClick();
        MenuActivity about = Screens.follow(settings, MenuActivity.class);
        // The about page must show a version ending with a dot and the service's version, whatever
        // comes before it.
        assertTrue(((TextView) about.findViewById(R.id.bradera_app_version)).getText().toString()
                .endsWith("." + CatfishService.getCatfishVersion()));
    }

    @Test
    public void notificationsTakeTheChoicesOfTheirKind() throws Exception {
        String bob = Screens.otherUser(server, "081299998888", "Bob");
        // The other user becomes a friend first so that his text and group invitation reach the
        // test user's app.
        Screens.befriend(server, bob);
        SettingsMenuActivity notif = page(R.id.ll_chat_notification);
        // a sound from the picker (the page shows its title, so the media player has to know it)
        Uri sound = Uri.parse("content://media/internal/audio/media/7");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(notif, sound), new ShadowMediaPlayer.MediaInfo());
        notif.findViewById(R.id.ll_sound_chat).performClick();
        // getNextStartedActivity is the picker intent the sound row sent, and receiveResult hands
        // RESULT_OK with the picked URI back to the page as a real picker would.
        shadowOf(notif).receiveResult(shadowOf(notif).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
        notif.findViewById(R.id.rl_vibrate_chat).performClick();
        notif.findViewById(R.id.rl_dim_group).performClick();

        // Bob writes to Alice, and drops the group she joined; no screen shows either
        Screens.say(server, bob, "Hi Alice");
        // The chat notification is expected to carry the picked sound, vibration on and no light;
        // the group notification below, after rl_dim_group was toggled, expects no sound, no
        // vibration and light on.
        assertArrayEquals(new Object[] {sound, true, false}, shownWith(R.string.newmessage_notify_id));
        long seq = CatfishRESTAPI.uniqueMonotonicSequence();
        CatfishRESTAPI api = new CatfishRESTAPI();
        // A conference is named by creator PIN, a colon and the sequence, so the same seq built
        // here names the group to accept and to drop.
        assertTrue(api.conferenceCreate(Screens.host(server), bob, "Bob", CatfishService.getUserPIN(), "Trip", seq, "").hasSuccess());
        PoolDataStorage pds = new PoolDataStorage(RuntimeEnvironment.getApplication());
        // Accepting only works once the invitation has reached the pending topics, and the drop is
        // sent only after the group shows among the accepted ones.
        Users.await(() -> pds.getPendingTopic().getCount() == 1, 20000);
        Users.connect().groupAcceptConference(new Group(bob + ":" + seq), null);
        Users.await(() -> pds.getAcceptedTopic().getCount() == 1, 10000);
        assertTrue(api.conferenceDrop(Screens.host(server), bob, bob, seq).hasSuccess());
        assertArrayEquals(new Object[] {null, false, true}, shownWith(R.string.topic_deleted_notify_id));
    }

    @Test
    public void aChoiceOutlastsTheNextStartAfterTheTutorialIsLeftWithBack() {
        Screens.open(AlbusMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), AlbusMainActivity.class));
        // Each pass waits for a dialog to be showing before backing out of it, so three passes
        // leave all three tutorial pages.
        for (int i = 0; i < 3; i++) {                      // the tutorial's three pages, each left with back
            Users.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
            ShadowDialog.getLatestDialog().onBackPressed();
        }
        page(R.id.ll_chat_notification).findViewById(R.id.rl_vibrate_chat).performClick();
        assertTrue(CatfishService.getCatfishPreferences().getBoolean("enable_chat_vibrate", false));

        // Resetting page_home to 0 lets the wait below detect the main screen's write of 1, and
        // the vibrate flag set earlier must survive that start.
        CatfishService.getCatfishPreferences().edit().putInt("page_home", 0).commit();
        Screens.open(AlbusMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), AlbusMainActivity.class));
        // the main screen sets the home page back to 1 as its start begins (before the tutorial would run)
        Users.await(() -> CatfishService.getCatfishPreferences().getInt("page_home", 0) == 1, 10000);
        assertTrue(CatfishService.getCatfishPreferences().getBoolean("enable_chat_vibrate", false));
    }

    /** Sound, vibrate and light of the notification once shown: from Oreo its channel carries them. */
    private static Object[] shownWith(int id) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are posted from background work, so the lookup waits up to 20000 ms; the
        // posted notification's channel id then selects the channel whose settings are returned.
        Users.await(() -> shadowOf(nm).getNotification(id) != null, 20000);
        NotificationChannel channel = nm.getNotificationChannel(shadowOf(nm).getNotification(id).getChannelId());
        return new Object[] {channel.getSound(), channel.shouldVibrate(), channel.shouldShowLights()};
    }

    @Test
    public void expiredHistoryIsDroppedWhenTheServiceStarts() {
        SettingsMenuActivity chatGroup = page(R.id.ll_chat_group);
        for (int row : new int[] {R.id.ll_chat_ood, R.id.ll_group_ood}) {
            chatGroup.findViewById(row).performClick();
            // Both the chat and the group expiry rows get the item at position 2 before any
            // history is written.
            shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(2);
        }
        // a chat line and a group line of today and of two weeks ago
        SQLiteDatabase chat = new CatfishDataStorage(RuntimeEnvironment.getApplication()).getDB();
        SQLiteDatabase pool = new PoolDataStorage(RuntimeEnvironment.getApplication()).getDB();
        for (long ago : new long[] {0, 14 * 86400000L}) {
            // Each pass writes one row per table with timestamp now minus ago and sequence set to
            // ago, so the rows differ: ago 0 gives today, ago 14 * 86400000 = 1209600000 ms gives
            // two weeks back.
            Object[] row = {System.currentTimeMillis() - ago, ago};
            chat.execSQL("INSERT INTO chat (convkey, timestamp, sequence) VALUES ('old:friend', ?, ?)", row);
            pool.execSQL("INSERT INTO discuss_list (topic_key, timestamp, sequence) VALUES ('old:1', ?, ?)", row);
        }
        // the service starts again, as when the app's process comes back
        AppHost.stopService();
        AppHost.startService();
        // Exactly one row of each key must remain, so the restart is expected to keep today's rows
        // and remove the two-week-old ones.
        Users.await(() -> DatabaseUtils.longForQuery(chat, "SELECT COUNT(*) FROM chat WHERE convkey = 'old:friend'", null) == 1
                && DatabaseUtils.longForQuery(pool, "SELECT COUNT(*) FROM discuss_list WHERE topic_key = 'old:1'", null) == 1, 10000);
    }

    @Test
    public void accountPageShowsTheProfileAndSetsTheBirthday() throws Exception {
        SettingsMenuActivity account = page(R.id.ll_account);
        Users.await(() -> "Alice".contentEquals(((TextView) account.findViewById(R.id.tv_display_name)).getText()), 10000);
        account.findViewById(R.id.ll_birth_panel).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 2 is March and the row shows 05 Mar 1990.
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Users.await(() -> account.getString(R.string.birthday_update).equals(Screens.toast()), 10000);
        assertEquals("05 Mar 1990", ((TextView) account.findViewById(R.id.tv_birthday)).getText().toString());
        // the toast follows the local save; the profile reaches the server from the service queue
        Users.await(() -> {
            try {
                return Screens.call(server, "/getpfitag?friendpin=" + CatfishService.getUserPIN()).toString().contains("05 Mar 1990");
            } catch (Exception e) {
                // The lambda cannot throw the checked exception from call, so it is wrapped in an
                // AssertionError.
                throw new AssertionError(e);
            }
        }, 10000);
    }

    @Test
    public void blacklistBlocksByIdAndUnblocks() throws Exception {
        String bob = Screens.otherUser(server, "081299998888", "Bob");
        SettingsMenuActivity blacklist = page(R.id.ll_blacklist);
        ListView list = (ListView) blacklist.findViewById(android.R.id.list);

        // An id the server does not know is refused with a toast before the real user is blocked
        // through the same dialog.
        blockById(blacklist, "nobody.here");
        Users.await(() -> "Not Paytren ID".equals(Screens.toast()), 10000);

        blockById(blacklist, bob);
        // the list shows the blocked user once his name has come from the server
        Users.await(() -> list.getCount() == 1 && "Bob".equals(name(list.getAdapter().getView(0, null, list))), 10000);
        list.getAdapter().getView(0, null, list).performClick();
        Users.await(() -> Screens.dialog(blacklist, "BLACK LIST") != null, 5000);
        // The positive button unblocks the user; once the list is empty the rl_df_content view is
        // expected to be visible.
        Screens.dialog(blacklist, "BLACK LIST").findViewById(R.id.btn_positive).performClick();
        Users.await(() -> list.getCount() == 0, 10000);
        assertEquals(View.VISIBLE, blacklist.findViewById(R.id.rl_df_content).getVisibility());
    }

    @Test
    public void dismissClosesTheAlertShownAfterAClosedCustomDialog() {
        SettingsMenuActivity blacklist = page(R.id.ll_blacklist);
        shadowOf(blacklist).clickMenuItem(R.id.block_nic);
        Users.await(() -> Screens.dialog(blacklist, "BLOCK_A_NIC") != null, 5000);
        // Cancel closes the block dialog before the alert is shown through AlbusDialog.showDialog,
        // with the dialog id also in its bundle.
        Screens.dialog(blacklist, "BLOCK_A_NIC").findViewById(R.id.btn_cancel).performClick();
        Bundle alert = new Bundle();
        alert.putInt("dialog", AlbusDialog.DIALOG_DELETE_CATEGORY);
        AlbusDialog.showDialog(AlbusDialog.DIALOG_DELETE_CATEGORY, new DialogUI(), blacklist, alert,
                blacklist.getSupportFragmentManager());
        Users.await(() -> Screens.dialog(blacklist, "BLOCK_A_NIC") == null
                && Screens.dialog(blacklist, "DELETE_CATEGORY") != null, 5000);
        // The static dissmisDialog must close the DELETE_CATEGORY alert even though another custom
        // dialog was closed just before.
        AlbusDialog.dissmisDialog();
        Users.await(() -> Screens.dialog(blacklist, "DELETE_CATEGORY") == null, 5000);
    }

    /**
     * Opens the block dialog from the options menu, waits for it to be added, then enters the id
     * and presses its action button.
     */
    private static void blockById(SettingsMenuActivity blacklist, String id) {
        shadowOf(blacklist).clickMenuItem(R.id.block_nic);
        Users.await(() -> Screens.dialog(blacklist, "BLOCK_A_NIC") != null, 5000);
        View dialog = Screens.dialog(blacklist, "BLOCK_A_NIC");
        ((EditText) dialog.findViewById(R.id.et_value)).setText(id);
        dialog.findViewById(R.id.btn_action).performClick();
    }

    /**
     * Reads the tv_name text of a blacklist row view.
     */
    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
    }

}

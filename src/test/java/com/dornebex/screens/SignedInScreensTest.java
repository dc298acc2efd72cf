/*
 * Checks that the signed-in screens come up with real data behind them. setUp signs Bob and then
 * Alice up on one ChatServer, makes them friends and creates a group of the two, keeping the
 * values the intents need. Each test hands ScreenTable.openAll one row per screen: the activity,
 * the fragment its page must show (or null, to ask only for a content view) and the extras its
 * starter passes. openAll opens the rows one by one and fails once at the end, listing every
 * screen that did not come up.
 */
package com.dornebex.screens;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import com.bradera.base.Bradera;
import com.bradera.model.Group;
import com.bradera.model.User;
import com.bradera.pool.PoolDataStorage;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.FriendListDataStorage;
import com.dornebex.activity.*;
import com.dornebex.authentication2.AuthenticationType;
import com.dornebex.authentication2.RegSetProfileFragmentV3;
import com.dornebex.authentication2.RegisterEmailFragment;
import com.dornebex.crop.Crop;
import com.dornebex.dialog.NicProfileDialog;
import com.dornebex.ecash.ECashTransferActivity;
import com.dornebex.ecash.SettingECashFragment;
import com.dornebex.fragment.*;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.Users;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import stubs.chatserver.ChatServer;

/**
 * Alice signed up, with Bob as a friend and a group of the two: the main screen's pages and every screen and page
 * the app opens from there come up.
 */
@RunWith(AppTestRunner.class)
public class SignedInScreensTest {
    private ChatServer s;
    /**
     * bob and alice hold what signUpByPhone returned, the value the friend request and the
     * server's waiting count take. group holds the topic key setUp reads back. The rows pass them
     * as id, friendid and owner extras.
     */
    private String alice, bob, group;

    @Before
    public void setUp() throws Exception {
        ScreenTable.phone();
        s = Users.start();
        bob = Users.signUpByPhone(s, "081400000002", "Bob");
        alice = Users.signUpByPhone(s, "081400000001", "Alice");
        // Alice asks from the app, Bob's phone accepts
        Bradera b = Users.connect();
        // The request goes through the app's connection with no callback. The wait holds until the
        // server counts a request waiting for Bob.
        b.userRequestAddFriend(bob, null);
        Users.await(() -> s.waiting(bob) > 0, 10000);
        // Bob's side is played straight through the REST API at the test server's host and port,
        // with a fresh sequence from uniqueMonotonicSequence, and the call must report success.
        assertTrue(new CatfishRESTAPI().acceptFriend(ChatServer.HOST + ":" + s.port(), bob, alice,
                CatfishRESTAPI.uniqueMonotonicSequence()).hasSuccess());
        FriendListDataStorage friends = new FriendListDataStorage(CatfishService.getServiceInstance());
        // Waits until the friend storage of the running service lists Bob.
        Users.await(() -> friends.isPinAFriend(bob), 20000);
        // The group has type 1, empty notes and both users as members. The group rows below pass
        // the same name, notes and type.
        Group g = new Group();
        g.setName("Trip");
        g.setNotes("");
        g.setType(1);
        g.setMembers(new ArrayList<>(Arrays.asList(new User(alice, "Alice"), new User(bob, "Bob"))));
        b.groupCreateTopic(g, null);
        PoolDataStorage pool = new PoolDataStorage(CatfishService.getServiceInstance());
        // Polls the topic table until it has a row and takes the first row's TOPIC_KEY as the
        // group key. The cursor is closed on every poll.
        Users.await(() -> {
            Cursor c = pool.getAllTopic();
            if (c.moveToFirst()) group = c.getString(c.getColumnIndex(PoolDataStorage.TOPIC_KEY));
            c.close();
            return group != null;
        }, 10000);
        // The connection is closed once the data is in place, and tearDown stops the server.
        b.destroy();
    }

    @After
    public void tearDown() {
        Users.stop(s);
    }

    /**
     * Each activity appears once per page number, paired with the fragment that page must show.
     * SetProfileNameFragment, for instance, is checked for pages 20, 15, 16 and 31, each with its
     * own extras.
     */
    @Test
    public void mainScreenAndItsPagesInflate() {
        // ScreenTable.intent types each extra by its Java class. status_seq and sequence are given
        // as 0L and so go in as long extras, while page, identity and type go in as ints. The
        // group key and PINs go in as strings, and ContactReceiveFragment's data is a JSON array
        // naming Bob and his id.
        ScreenTable.openAll(
                new Object[] {AlbusMainActivity.class, UpdatesFragment.class, "page", 0},
                new Object[] {AlbusMainActivity.class, ChatListFragment.class, "page", 1},
                new Object[] {AlbusMainActivity.class, GroupListFragment.class, "page", 2},
                new Object[] {CustomActionBarPageActivity.class, NewChatFragment.class, "page", 14},
                new Object[] {CustomActionBarPageActivity.class, SetProfileNameFragment.class, "page", 20, "value", ""},
                new Object[] {CustomActionBarPageActivity.class, SetProfileNameFragment.class, "page", 15, "id", bob, "name", "Bob"},
                new Object[] {CustomActionBarPageActivity.class, SetProfileNameFragment.class, "page", 16, "id", group, "name", "Trip"},
                new Object[] {CustomActionBarPageActivity.class, SetProfileNameFragment.class, "page", 31},
                new Object[] {CustomActionBarPageActivity.class, ProfileAddPhoneFragment.class, "page", 22},
                new Object[] {CustomActionBarPageActivity.class, ProfileAddEmailFragment.class, "page", 23},
                new Object[] {CustomActionBarPageActivity.class, ProfileViewStatusFragment.class, "page", 24, "identity", 0},
                new Object[] {CustomActionBarPageActivity.class, ProfileAddAddressFragment.class, "page", 26},
                new Object[] {CustomActionBarPageActivity.class, ProfileAddWebFragment.class, "page", 27},
                new Object[] {CustomActionBarPageActivity.class, ProfileGroupEditFragment.class, "page", 28, "id", group,
                        "name", "Trip", "notes", "", "owner", alice, "type", 1},
                new Object[] {CustomActionBarPageActivity.class, ContactReceiveFragment.class, "page", 36, "id", bob,
                        "name", "Bob", "data", "[{\"name\":\"Bob\",\"id\":\"" + bob + "\"}]"},
                new Object[] {CustomActionBarPageActivity.class, SelectGroupsFragment.class, "page", 41},
                new Object[] {CustomActionBarPageActivity.class, AddNewFriendFragment.class, "page", 48},
                new Object[] {CustomActionBarPageActivity.class, SelectFizzlinkFragment.class, "page", 57, "identity", 31,
                        "id", alice, "status_seq", 0L},
                new Object[] {CustomActionBarPageActivity.class, SelectFriendsFragment.class, "page", 49, "identity", 49,
                        "slink", true, "id", bob},
                new Object[] {CustomActionBarPageActivity.class, SelectFriendsFragment.class, "page", 11, "identity", 11, "id", group},
                new Object[] {CustomActionBarPageActivity.class, SelectFriendsFragment.class, "page", 33, "identity", 33,
                        "id", alice, "sequence", 0L},
                new Object[] {CustomActionBarPageActivity.class, SelectFriendsFragment.class, "page", 54, "identity", 54,
                        "name", "Family", "category_id", 1},
                new Object[] {MenuActivity.class, QrcodeViewFragment.class, "page", 6, "identity", 3, "id", alice,
                        "idmitra", "M100", "name", "Alice"},
                new Object[] {MenuActivity.class, GroupMemberFragment.class, "page", 12, "id", group, "name", "Trip",
                        "notes", "", "owner", true, "type", 1},
                new Object[] {MenuActivity.class, AboutFragment.class, "page", 25},
                new Object[] {MenuActivity.class, AboutFragment.class, "page", 46},
                new Object[] {MenuActivity.class, WhoIsLikeFragment.class, "page", 32, "id", alice, "status_seq", 0L, "identity", 1},
                new Object[] {MenuActivity.class, NotificationFragment.class, "page", 35},
                new Object[] {SettingsActivity.class, null, "identity", 1},
                new Object[] {SettingsMenuActivity.class, SettingUpdateFragment.class, "page", 0},
                new Object[] {SettingsMenuActivity.class, AccountSettingFragment.class, "page", 13, "identity", 3},
                new Object[] {SettingsMenuActivity.class, SettingNotifFragment.class, "page", 17},
                new Object[] {SettingsMenuActivity.class, BlacklistFragment.class, "page", 21},
                new Object[] {SettingsMenuActivity.class, SettingECashFragment.class, "page", 44},
                new Object[] {SettingsMenuActivity.class, SettingChatGroupFragment.class, "page", 45});
    }

    @Test
    public void otherSignedInScreensInflate() throws Exception {
        // A 64 x 48 PNG in the cache directory serves as the image, the video path and the
        // thumbnail in the rows below.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
        // For NicLinkActivity, "@action" and "@data" set the intent's action and a data URI ending
        // in Bob's id. NicProfileDialog passes without a view because shows accepts any
        // DialogFragment found. int[] values such as the shared images go in as int array extras,
        // and rows whose second item is null pass if the content view has children or the activity
        // is finishing.
        ScreenTable.openAll(
                SignedOutScreensTest.auth(AuthenticationType.SET_PROFILE, RegSetProfileFragmentV3.class),
                SignedOutScreensTest.auth(AuthenticationType.REGISTER_EMAIL, RegisterEmailFragment.class),
                new Object[] {RegisterActivity.class, RegVerifyFragment.class, "page", 1, "identity", 0, "email", "ana@example.com"},
                new Object[] {RegisterActivity.class, ForgotSendFragment.class, "page", 5},
                new Object[] {RegisterSettingProfileActivity.class, null},
                new Object[] {FriendsActivity.class, null, "page", 1000},
                new Object[] {ProfileActivity.class, null},
                new Object[] {ProfileFriendActivity.class, null, "id", bob, "name", "Bob", "status_seq", 0L, "status_like", 0,
                        "me_like_status", 0},
                new Object[] {ChatGroupConvActivity.class, ChatConvListFragment.class, "page", 1, "identity", 14, "name", "Bob",
                        "friendid", bob},
                new Object[] {ChatGroupConvActivity.class, GroupConvListFragment.class, "page", 2, "identity", 2, "id", group,
                        "name", "Trip", "isdeleted", false, "last_read_position", 0, "unread_msg_count", 0},
                new Object[] {ProfileGroupActivity.class, null, "id", group, "name", "Trip", "notes", "", "owner", alice,
                        "identity", 2},
                new Object[] {CommentActivity.class, CommentFragment.class, "page", 31, "name", "Alice", "status", "Hello",
                        "date", "", "id", alice, "status_seq", 0L, "status_like", 0, "me_like_status", 0, "if_fbtn", true},
                new Object[] {BroadcastActivity.class, BroadcastFragment.class, "selected_friend", "[Bob]",
                        "selected_friendid", "[" + bob + "]"},
                new Object[] {CreateGroupActivity.class, CreateGroupFragment.class},
                new Object[] {CategoryActivity.class, null, "id", 1, "name", "Family"},
                new Object[] {CategorySettingsActivity.class, CategorySettingFragment.class, "id", 1, "name", "Family"},
                new Object[] {FizzlinkActivity.class, FizzlinkFragment.class},
                new Object[] {FizzlinkFileViewerActivity.class, FizzlinkFileViewerFragment.class, "slink", "abc123",
                        "filepath", "", "room", "Fizzlink"},
                new Object[] {ProfilesImageViewerActivity.class, null, "identity", 3, "image", photo.getPath()},
                new Object[] {ScanQrCodeActivity.class, null},
                new Object[] {SyncContactActivity.class, null},
                new Object[] {AddFacebookFriendsActivity.class, null},
                new Object[] {NicLinkActivity.class, NicProfileDialog.class, "@action", "com.bradera.ui.NICLINK",
                        "@data", "http://nic.bradera.com/" + bob},
                new Object[] {ShortcutManagerActivity.class, null, "page", 1, "name", "Bob", "friendid", bob},
                new Object[] {StickerStoreActivity.class, null, "page", 1},
                new Object[] {VideoPlayerActivity.class, null, "fizzlink", "", "flpath", photo.getPath(), "seekpos", 0,
                        "thumbpath", photo.getPath(), "idsequence", 1L, "room", "Bob", "sender", "Bob", "desc", ""},
                new Object[] {ECashTransferActivity.class, null},
                new Object[] {SharedExpandActivity.class, null, "image", new int[] {com.obbenex.paytrenmessenger.R.drawable.df_img_holder}},
                new Object[] {SharedViewerActivity.class, null, "identity", 19,
                        "image", new int[] {com.obbenex.paytrenmessenger.R.drawable.df_img_holder}, "position", 0},
                new Object[] {GalleryActivity.class, null},
                new Object[] {MultipleDeleteActivity.class, MultipleDeleteChatFragment.class, "page", 1, "friendid", 1},
                new Object[] {MultipleDeleteActivity.class, MultipleDeleteGroupFragment.class, "page", 2, "friendid", 2},
                new Object[] {SettingGlobalActivity.class, null},
                cropRow(photo));
    }

    /** The crop screen as ProfileActivity starts it on a picked photo. */
    private static Object[] cropRow(File photo) {
        // The row starts with the Intent that Crop builds for the photo: a square crop written to
        // a file named cropped beside it. ScreenTable.intent uses that intent as it is, and null
        // asks openAll only for a content view.
        return new Object[] {new Crop(Uri.fromFile(photo)).output(Uri.fromFile(new File(photo.getParent(), "cropped")), false)
                .asSquare().getIntent(RuntimeEnvironment.getApplication()), null};
    }
}

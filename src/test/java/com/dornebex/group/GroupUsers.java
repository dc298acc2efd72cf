package com.dornebex.group;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.bradera.base.Bradera;
import com.bradera.model.Group;
import com.bradera.model.User;
import com.bradera.pool.PoolDataStorage;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.FriendListDataStorage;
import com.dornebex.activity.AlbusMainActivity;
import com.dornebex.activity.ChatGroupConvActivity;
import com.dornebex.activity.ProfileGroupActivity;
import com.dornebex.crop.CropImageActivity;
import com.dornebex.fragment.GroupListFragment;
import com.dornebex.fragment.HomeFragment;
import com.obbenex.paytrenmessenger.Users;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import stubs.chatserver.ChatServer;

/**
 * Test set-up for the group jobs: the stand-in and two friends signed up through the app's own classes. Bob signs
 * up first, then Alice, so the app is left signed in as Alice. Bob is the other phone: a plain client of the
 * stand-in making the app's own CatfishRESTAPI calls with his PIN.
 */
final class GroupUsers {
    final ChatServer s;
    final String bob, alice;
    final CatfishRESTAPI api = new CatfishRESTAPI();

    GroupUsers() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // the phone's card
        s = Users.start();
        bob = Users.signUpByPhone(s, "081300000002", "Bob");
        alice = Users.signUpByPhone(s, "081300000001", "Alice");
        // Alice asks from the app, Bob's phone accepts; Alice's app adds him on the ACCEPTFRD it fetches
        Bradera b = Users.connect();
        b.userRequestAddFriend(bob, null);
        Users.await(() -> s.waiting(bob) > 0, 10000);
        assertTrue(api.acceptFriend(host(), bob, alice, CatfishRESTAPI.uniqueMonotonicSequence()).hasSuccess());
        FriendListDataStorage fds = new FriendListDataStorage(CatfishService.getServiceInstance());
        Users.await(() -> fds.isPinAFriend(bob), 20000);
        b.destroy();
    }

    /** Ends the app's service and the stand-in; their state is static, so a new test starts as a new process would. */
    void stop() {
        Users.stop(s);
    }

    String host() {
        return ChatServer.HOST + ":" + s.port();
    }

    /** Alice's app makes a group as SelectFriendsFragment does; returns its key once the stand-in has it. */
    String aliceCreates(String title, String... friends) {
        Bradera b = Users.connect();
        Group g = new Group();
        g.setName(title);
        g.setNotes("");
        g.setType(1);
        List<User> members = new ArrayList<>(Arrays.asList(new User(alice, "Alice")));
        for (String f : friends) members.add(new User(f));
        g.setMembers(members);
        b.groupCreateTopic(g, null);
        Users.await(() -> count(new PoolDataStorage(CatfishService.getServiceInstance()).getAllTopic()) == 1, 10000);
        String key = onlyTopicKey();
        Users.await(() -> fetches(alice, key) != null, 10000);
        b.destroy();
        return key;
    }

    /** Bob's group with Alice, its invitation accepted in Alice's app; returns its key. */
    String bobsGroupAccepted(String title) {
        String key = bobCreates(title);
        PoolDataStorage pds = new PoolDataStorage(CatfishService.getServiceInstance());
        Users.await(() -> count(pds.getPendingTopic()) == 1, 20000);
        Bradera b = Users.connect();
        b.groupAcceptConference(new Group(key), null);
        Users.await(() -> count(pds.getAcceptedTopic()) == 1, 10000);
        b.destroy();
        return key;
    }

    static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Bob's phone makes a group with Alice in it; returns its key "owner:seq". */
    String bobCreates(String title) {
        long seq = CatfishRESTAPI.uniqueMonotonicSequence();
        assertTrue(api.conferenceCreate(host(), bob, "Bob", alice, title, seq, "Bob's group").hasSuccess());
        return bob + ":" + seq;
    }

    /** Bob's phone sends a text to the group. */
    void bobSays(String topicKey, String text) {
        String[] k = topicKey.split(":");
        assertTrue(api.conferenceSendMessage(host(), bob, "Bob", k[0], Long.parseLong(k[1]),
                CatfishRESTAPI.MessageType.MESSAGE.ordinal(), text, CatfishRESTAPI.uniqueMonotonicSequence()).hasSuccess());
    }

    /** Bob's phone likes the group message seq, as Bradera.groupLikeConference sends it. */
    void bobLikes(String topicKey, long seq) {
        String[] k = topicKey.split(":");
        assertTrue(api.conferenceSendMessage(host(), bob, "Bob", k[0], Long.parseLong(k[1]),
                CatfishRESTAPI.MessageType.LIKE.ordinal(), k[0] + ":" + seq, CatfishRESTAPI.uniqueMonotonicSequence()).hasSuccess());
    }

    List<CatfishMessageObject> bobFetches(String topicKey) {
        return fetches(bob, topicKey);
    }

    /** The message of type whose text starts with start that Bob's phone fetches from the group, or null. */
    CatfishMessageObject bobGot(String topicKey, CatfishRESTAPI.MessageType type, String start) {
        for (CatfishMessageObject m : bobFetches(topicKey)) if (m.messagetype == type && m.message.startsWith(start)) return m;
        return null;
    }

    /** What pin fetches from the topic "owner:seq" from rdcounter 1 on (null: an error reply, not a member). */
    List<CatfishMessageObject> fetches(String pin, String topicKey) {
        String[] k = topicKey.split(":");
        CatfishRESTAPI.CatfishResult r = api.conferenceGetMessages(host(), pin, k[0], Long.parseLong(k[1]), 1);
        if (r.isEmpty()) return new ArrayList<>();
        return r.hasSuccess() ? r.messages : null;
    }

    /** Waits until from starts an activity of cls (others started meanwhile are passed over) and runs it. */
    static <T extends Activity> T start(Activity from, Class<T> cls) {
        final Intent[] next = new Intent[1];
        Users.await(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) next[0] = i;
            return next[0] != null;
        }, 20000);
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    /** Hands the result child finished with back to from, as Android does. */
    static void returnResult(Activity from, Activity child) {
        Users.await(child::isFinishing, 10000);
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Clicks the view id in the dialog fragment a shows. */
    static void clickInDialog(FragmentActivity a, int id) {
        inDialog(a, id).performClick();
    }

    /** The view id of the dialog a shows, once it shows. */
    static View inDialog(FragmentActivity a, int id) {
        final View[] v = new View[1];
        Users.await(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments())
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null)
                    v[0] = ((DialogFragment) f).getDialog().findViewById(id);
            return v[0] != null;
        }, 10000);
        return v[0];
    }

    /** In a's photo chooser: "by file", a picture (a real PNG file) from the gallery, then the crop screen's done. */
    static void pickAndCrop(FragmentActivity a) throws Exception {
        clickInDialog(a, com.obbenex.paytrenmessenger.R.id.tv_chooser1);
        File f = new File(a.getCacheDir(), "gallery.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", f);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        CropImageActivity crop = start(a, CropImageActivity.class);
        crop.findViewById(com.obbenex.paytrenmessenger.R.id.btn_crop_done).performClick();
        returnResult(a, crop);
    }

    private static void checkRow(ListView list, String pin) {
        Adapter a = list.getAdapter();
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, list);
            View cb = row.findViewById(com.obbenex.paytrenmessenger.R.id.cb_item_list);
            if (pin.equals(((User) cb.getTag()).getId())) {
                cb.performClick();
                return;
            }
        }
        throw new AssertionError("no row for " + pin);
    }

    /** In a friend picker (SelectFriendsFragment): ticks pin and presses the action button. */
    static void chooseFriend(Activity select, String pin) {
        ListView list = (ListView) select.findViewById(android.R.id.list);
        Users.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 10000);   // header + friends
        checkRow(list, pin);
        select.findViewById(com.obbenex.paytrenmessenger.R.id.btn_action).performClick();
    }

    /** Opens the one group from the main screen's group list. */
    static ChatGroupConvActivity openChat() {
        AlbusMainActivity main = Robolectric.buildActivity(AlbusMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbusMainActivity.class).putExtra("page", 2)).setup().get();
        RecyclerView groups = groupList(main);
        Users.await(() -> groups.getChildCount() == 1, 10000);
        groups.getChildAt(0).performClick();
        return start(main, ChatGroupConvActivity.class);
    }

    /** The group's profile, opened from the title of its conversation. */
    static ProfileGroupActivity openProfile(ChatGroupConvActivity chat) {
        chat.getSupportActionBar().getCustomView().findViewById(com.obbenex.paytrenmessenger.R.id.tv_title).performClick();
        return start(chat, ProfileGroupActivity.class);
    }

    /** The group list of the main screen (its GroupListFragment page). */
    static RecyclerView groupList(AlbusMainActivity main) {
        for (Fragment home : main.getSupportFragmentManager().getFragments())
            if (home instanceof HomeFragment)
                for (Fragment f : home.getChildFragmentManager().getFragments())
                    if (f instanceof GroupListFragment)
                        return (RecyclerView) f.getView().findViewById(com.obbenex.paytrenmessenger.R.id.recyclerView);
        throw new AssertionError("no group list");
    }

    /** The text in view id of each row of a list. */
    static List<String> rows(RecyclerView list, int id) {
        List<String> names = new ArrayList<>();
        RecyclerView.Adapter a = list.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            names.add(((TextView) h.itemView.findViewById(id)).getText().toString());
        }
        return names;
    }

    /** The row of a list whose view id shows text, or null. */
    static View rowWithText(ListView list, int id, String text) {
        Adapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, list);
            View t = row.findViewById(id);
            if (t instanceof TextView && text.equals(((TextView) t).getText().toString())) return row;
        }
        return null;
    }

    /** The key of the one group the app holds. */
    static String onlyTopicKey() {
        Cursor c = new PoolDataStorage(CatfishService.getServiceInstance()).getAllTopic();
        assertTrue("one group", c.getCount() == 1 && c.moveToFirst());
        String key = c.getString(c.getColumnIndex(PoolDataStorage.TOPIC_KEY));
        c.close();
        return key;
    }
}

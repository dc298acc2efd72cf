package com.dornebex.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.bradera.base.Bradera;
import com.bradera.model.Message;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishRESTAPI.CatfishResult;
import com.bradera.service.CatfishRESTAPI.MessageType;
import com.dornebex.activity.AlbusMainActivity;
import com.dornebex.activity.ChatGroupConvActivity;
import com.dornebex.conversation.chat.ViewHolder;
import com.dornebex.fragment.ChatListFragment;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import stubs.chatserver.ChatServer;

/**
 * Test set-up for the chat jobs: the stand-in and two users signed up through the app's own classes. Bob signs up
 * first, then Alice, so the app is Alice's phone. Bob's phone is a plain client of the stand-in making the app's own
 * CatfishRESTAPI calls with his PIN. Alice asks Bob for friendship from the app and Bob accepts, so they chat.
 */
final class Phones {
    final ChatServer s;
    final String bob, alice;
    private long bobRead;
    private final List<ActivityController<?>> shown = new ArrayList<>();

    Phones() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        s = Users.start();
        try {
            bob = Users.signUpByPhone(s, "081200000012", "Bob");
            // the push channel, subscribed for Bob, subscribes again for Alice when she signs up on this phone
            Users.await(() -> s.pushConnections(bob) == 1, 10000);
            alice = Users.signUpByPhone(s, "081200000011", "Alice");
            Bradera b = Users.connect();
            final boolean[] sent = {false};
            b.userRequestAddFriend(bob, Users.done(() -> sent[0] = true));
            Users.await(() -> sent[0], 10000);
            ok(api().acceptFriend(host(), bob, alice, CatfishRESTAPI.uniqueMonotonicSequence()));
            final boolean[] friend = {false};
            Users.await(() -> {   // the check succeeds while Bob is no friend, fails (ALLREADY_A_FRIEND) once he is
                b.userCheckIsFriend(bob, Users.done(() -> { }, () -> friend[0] = true));
                Users.await(() -> true, 300);
                return friend[0];
            }, 20000);
            b.destroy();
            Users.await(() -> s.pushConnections(alice) == 1, 10000);
            bobFetches();
        } catch (Throwable t) { Users.stop(s); throw t; }   // a failed set-up stops what it started
    }

    /** Ends the screens this test showed, then the app's service and the stand-in. */
    void stop() {
        for (ActivityController<?> a : shown) if (!a.get().isDestroyed()) a.pause().stop().destroy();
        Users.await(() -> true, 100);
        Users.stop(s);
    }

    String host() {
        return ChatServer.HOST + ":" + s.port();
    }

    static CatfishRESTAPI api() {
        return new CatfishRESTAPI();
    }

    static CatfishResult ok(CatfishResult r) {
        assertTrue("stand-in call failed", r.hasSuccess());
        return r;
    }

    /** Bob's phone sends Alice a text. */
    long bobSays(String text) {
        long sq = CatfishRESTAPI.uniqueMonotonicSequence();
        ok(api().sendMessage(host(), bob, alice, text, sq));
        return sq;
    }

    /** What reached Bob's phone since the last call (a getmsgtrz fetch with his read counter). */
    List<CatfishMessageObject> bobFetches() {
        CatfishResult r = api().getMessagesWithRdcounter(host(), bob, bobRead);
        List<CatfishMessageObject> l = new ArrayList<>();
        if (r.hasSuccess()) {
            if (r.rdcounter != 0) bobRead = r.rdcounter;
            if (r.messages != null) l.addAll(r.messages);
        }
        return l;
    }

    /** The chat list (home page 1) of the main screen. */
    static ChatListFragment chatList(AlbusMainActivity main) {
        for (Fragment f : main.getMainFragment().getChildFragmentManager().getFragments()) {
            if (f instanceof ChatListFragment) return (ChatListFragment) f;
        }
        throw new AssertionError("no chat list page");
    }

    /** The text of a view of a list row, as the adapter renders it. */
    static String text(ListView list, int row, int id) {
        if (row >= list.getCount()) return "";
        TextView t = (TextView) list.getAdapter().getView(row, null, list).findViewById(id);
        return t == null ? "" : t.getText().toString();
    }

    /** Alice opens her chat with Bob, as a tap on his chat-list row does (AlbusMainActivity.goToChat). */
    ChatGroupConvActivity openChat() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatGroupConvActivity.class)
                .putExtra("name", "Bob").putExtra("friendid", bob).putExtra("page", 1);
        ChatGroupConvActivity a = show(ChatGroupConvActivity.class, i);
        Users.await(() -> true, 300);
        return a;
    }

    /** Starts a screen as Android would; stop() ends it. */
    <T extends Activity> T show(Class<T> c, Intent i) {
        ActivityController<T> a = Robolectric.buildActivity(c, i).setup();
        shown.add(a);
        return a.get();
    }

    /** The bound holder of a conversation row (NewChatConvListAdapter2). */
    static ViewHolder bubble(ChatGroupConvActivity a, int row) {
        ListView list = a.getChatFragment().getListView();
        return (ViewHolder) list.getAdapter().getView(row, null, list).getTag();
    }

    /** The last message of the conversation list, or null. */
    static Message lastMessage(ChatGroupConvActivity a) {
        ListAdapter l = a.getChatFragment().getListView().getAdapter();
        return l.getCount() == 0 ? null : (Message) l.getItem(l.getCount() - 1);
    }

    /** The conversation row showing text, or -1. */
    static int bubbleRow(ChatGroupConvActivity a, String text) {
        ListView list = a.getChatFragment().getListView();
        for (int i = 0; i < list.getCount(); i++) {
            ViewHolder h = bubble(a, i);
            if (h.mTvChat != null && h.mTvChat.getText().toString().equals(text)) return i;
        }
        return -1;
    }

    /** Types into the chat's bottom bar. */
    static void type(ChatGroupConvActivity a, String text) {
        ((EditText) a.findViewById(R.id.et_text_msg)).setText(text);
    }

    /** Types into the chat's bottom bar and presses send. */
    static void send(ChatGroupConvActivity a, String text) {
        type(a, text);
        a.findViewById(R.id.ib_send_msg).performClick();
    }

    /** The resource the view's image was set from. */
    static int imageRes(ImageView v) {
        return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** The row of a list whose name view reads name, or -1. */
    static int row(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) if (text(list, i, R.id.tv_name).equals(name)) return i;
        return -1;
    }

    /** Waits until Bob's phone gets a message of type t from Alice, and returns it. */
    CatfishMessageObject bobGets(MessageType t) {
        CatfishMessageObject[] got = {null};
        Users.await(() -> {
            for (CatfishMessageObject m : bobFetches()) if (m.messagetype == t && alice.equals(m.senderpin)) got[0] = m;
            return got[0] != null;
        }, 10000);
        return got[0];
    }
}

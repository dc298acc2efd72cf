/*
 * Drives Alice's main screen against two users that Phones signs up and befriends, while Bob's
 * side sends messages through the REST calls. Each test shows the main activity, has Bob send a
 * text and waits for his row in the chat list. It then checks a tap on the row, a multiple delete,
 * or that a stranger's message stays out of the list. Phones owns the shown screens and the
 * server, so tearDown must call stop after every test.
 */
package com.dornebex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import com.bradera.service.CatfishRESTAPI;
import com.dornebex.activity.AlbusMainActivity;
import com.dornebex.activity.ChatGroupConvActivity;
import com.dornebex.fragment.ChatListFragment;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/**
 * Home page 1: a friend's message comes by the push channel, is fetched, stored and listed; a tap opens the chat;
 * chats picked in multiple-delete mode go.
 */
@RunWith(AppTestRunner.class)
public class ChatListTest {
    private Phones p;

    @Before
    public void setUp() throws Exception {
        // A fresh Phones for each test signs up both users and makes them friends, so no test sees
        // another's chat history.
        p = new Phones();
    }

    @After
    public void tearDown() {
        p.stop();
    }

    @Test
    public void messageFromAFriendIsFetchedOnPushAndListed() {
        AlbusMainActivity main = p.show(AlbusMainActivity.class, null);
        ChatListFragment chats = Phones.chatList(main);
        p.bobSays("hello Alice");

        ListView list = chats.getListView();
        // The row appears only after the push leads to a fetch and the list reloads, so the test
        // polls for up to 20 seconds instead of checking once.
        Users.await(() -> Phones.row(list, "Bob") >= 0, 20000);
        // The lambda's result is not kept, so the row index is looked up again for the checks that
        // follow.
        int row = Phones.row(list, "Bob");
        assertEquals("hello Alice", Phones.text(list, row, R.id.tv_status));

        // Renders the row and clicks it through the ListView so the item click listener runs as a
        // tap would; the intent it starts is read from the shadow and not launched.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatGroupConvActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(p.bob, chat.getStringExtra("friendid"));
    }

    @Test
    public void chatsPickedInMultipleDeleteAreDeleted() {
        AlbusMainActivity main = p.show(AlbusMainActivity.class, null);
        ListView list = Phones.chatList(main).getListView();
        p.bobSays("hello Alice");
        Users.await(() -> Phones.row(list, "Bob") >= 0, 20000);

        int row = Phones.row(list, "Bob");
        // Calls the list's long-click listener with the rendered row, which is what puts the main
        // activity into the multiple-delete mode asserted next.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
        assertTrue(main.isMultiDeleteMode());
        shadowOf(main).clickMenuItem(R.id.multi_item_delete_chat);
        Users.await(() -> ShadowDialog.getLatestDialog() != null, 5000);
        // The confirmation dialog's action button carries out the delete; the row then goes away
        // asynchronously, hence the wait that follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_action).performClick();

        Users.await(() -> Phones.row(list, "Bob") < 0, 10000);
        assertFalse(main.isMultiDeleteMode());
    }

    @Test
    public void messageFromSomeoneNotAFriendIsNotListed() {
        String phone = "081200000014";
        // The stranger signs up through the same three REST steps as a new phone, using the
        // verification code the server hands out, but is never made Alice's friend.
        Phones.ok(Phones.api().notifyToVerifyNumber(p.host(), phone));
        Phones.ok(Phones.api().verifyNumberForLoginRegister(p.host(), phone, p.s.verificationCode(phone), ""));
        String stranger = Phones.ok(Phones.api().registerWithPhoneNumber(p.host(), phone)).userpin;
        Phones.ok(Phones.api().setUserName(p.host(), stranger, "Mallory"));

        AlbusMainActivity main = p.show(AlbusMainActivity.class, null);
        ListView list = Phones.chatList(main).getListView();
        Phones.ok(Phones.api().sendMessage(p.host(), stranger, p.alice, "buy now", CatfishRESTAPI.uniqueMonotonicSequence()));
        // Bob's text is sent after the stranger's, so once Bob's row is listed the stranger's
        // message has had its chance to arrive; both the name and the PIN are then checked as
        // absent.
        p.bobSays("hello Alice");
        Users.await(() -> Phones.row(list, "Bob") >= 0, 20000);
        assertEquals(-1, Phones.row(list, "Mallory"));
        assertEquals(-1, Phones.row(list, stranger));
    }
}

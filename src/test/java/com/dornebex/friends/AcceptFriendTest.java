/*
 * Before each test, TwoUsers has Bob send Alice a friend request; the friend list's notice row is
 * then tapped and the invitation page is built with that one request. One test taps the row's
 * action button and checks Bob is in Alice's friend list and has mail waiting. The other taps the
 * row, picks the dialog's negative button, and checks that no friend and no mail result.
 */
package com.dornebex.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;
import com.bradera.model.User;
import com.dornebex.activity.FriendsActivity;
import com.dornebex.activity.MenuActivity;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The invitation page (MenuActivity page 35): accept or ignore a friend request. */
@RunWith(AppTestRunner.class)
public class AcceptFriendTest {
    private TwoUsers u;
    private MenuActivity menu;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        u = new TwoUsers();
        u.bobRequestsAlice();
        // Waits until the request has reached Alice before the friend list is built, so its notice
        // shows a count of 1.
        TwoUsers.awaitRequestFrom(u.bob);
        // the friend list's notice row ("1 Friend") opens the invitation page
        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        TextView notice = (TextView) friends.findViewById(R.id.tv_notices);
        Users.await(() -> notice.isShown(), 10000);
        assertEquals("1 " + friends.getString(R.string.Friend), notice.getText().toString());
        friends.findViewById(R.id.ll_notif).performClick();
        // The intent started by the notice row is caught with nextStarted and used to build the
        // page, since Robolectric does not launch started activities by itself.
        menu = Robolectric.buildActivity(MenuActivity.class, Users.nextStarted(friends, 10000)).setup().get();
        list = (ListView) menu.findViewById(android.R.id.list);
        // Exactly one request is listed, so both tests act on row 0.
        Users.await(() -> list.getCount() == 1, 10000);
    }

    @After
    public void tearDown() {
        u.stop();
    }

    @Test
    public void acceptedRequestPutsTheSenderInTheFriendList() {
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_image_action).performClick();
        Users.await(() -> menu.isFinishing(), 10000);   // no request left: the page closes

        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        ListView fl = (ListView) friends.findViewById(android.R.id.list);
        Users.await(() -> fl.getCount() == 2, 10000);   // the header row and Bob
        // Position 1 skips the header row.
        assertEquals(u.bob, ((User) fl.getItemAtPosition(1)).getId());
        assertTrue(u.s.waiting(u.bob) > 0);              // Bob's phone is told
    }

    @Test
    public void ignoredRequestIsDroppedWithoutAFriend() {
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_container).performClick();
        Users.await(() -> ShadowDialog.getLatestDialog() != null, 5000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        Users.await(() -> menu.isFinishing(), 10000);
        assertEquals(0, TwoUsers.friends().size());
        // Ignoring sends Bob nothing, so his waiting count stays 0.
        assertEquals(0, u.s.waiting(u.bob));
    }
}

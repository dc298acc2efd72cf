/*
 * Exercises the friend list with Bob already accepted as Alice's friend: searching by name,
 * unfriending and blocking from the long-press menu, and unblocking from settings page 21. setUp
 * waits until the list holds its two rows, so every test starts from the same state. friendMenu
 * drives the two dialogs each action passes through: the menu and then its confirming alert.
 */
package com.dornebex.friends;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.bradera.model.User;
import com.dornebex.activity.FriendsActivity;
import com.dornebex.activity.SettingsMenuActivity;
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

/** The friend list (FriendsActivity): list, search, unfriend, block; unblock from the blacklist page. */
@RunWith(AppTestRunner.class)
public class FriendsListTest {
    private TwoUsers u;
    private FriendsActivity friends;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        u = new TwoUsers();
        u.befriend();
        friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        list = (ListView) friends.findViewById(android.R.id.list);
        Users.await(() -> list.getCount() == 2, 10000);   // the header row and Bob
    }

    @After
    public void tearDown() {
        u.stop();
    }

    /** Long-press on Bob's row, then a choice in the friend menu and the action of its alert. */
    private void friendMenu(int choice) {
        // Position 1 is Bob's row, just after the header row.
        list.getAdapter().getView(1, null, list).performLongClick();
        // The menu dialog may appear asynchronously, so the wait lasts until it exists and
        // contains the chosen option.
        Users.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(choice) != null, 5000);
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        // Clicking the option opens a second dialog; its btn_action confirms the action.
        Users.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_action) != null, 5000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_action).performClick();
    }

    @Test
    public void searchNarrowsTheListByName() {
        assertEquals("Bob", ((User) list.getItemAtPosition(1)).getName());
        MenuItem search = ((Toolbar) friends.findViewById(R.id.tb_actionbar)).getMenu().findItem(R.id.search_friend);
        MenuItemCompat.expandActionView(search);
        EditText text = (EditText) MenuItemCompat.getActionView(search).findViewById(R.id.txt_search);
        text.setText("bo");
        // "bo" matches Bob, so exactly one row is left.
        assertEquals(1, list.getCount());
        text.setText("box");
        // "box" matches no one, so the no-results view is shown.
        assertEquals(View.VISIBLE, friends.findViewById(R.id.ll_no_results).getVisibility());
        text.getText().delete(2, 3);   // a backspace widens from the list as it was when search began
        // Deleting the "x" restores "bo", and Bob's row comes back, giving one row again.
        assertEquals(1, list.getCount());
    }

    @Test
    public void unfriendRemovesBobHereAndTellsHisPhone() {
        // Bob's waiting-message count is taken beforehand, so the "+ 1" below shows that
        // unfriending sent him exactly one message.
        int mail = u.s.waiting(u.bob);
        friendMenu(R.id.tv_chooser1);
        Users.await(() -> list.getCount() == 1, 10000);
        // The server-side friend list is empty as well, not only the screen.
        assertEquals(0, TwoUsers.friends().size());
        assertEquals(mail + 1, u.s.waiting(u.bob));
    }

    @Test
    public void blockedFriendIsListedInTheBlacklistUntilUnblocked() {
        friendMenu(R.id.tv_chooser2);
        Users.await(() -> list.getCount() == 1, 10000);

        SettingsMenuActivity settings = Robolectric.buildActivity(SettingsMenuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsMenuActivity.class).putExtra("page", 21)).setup().get();
        ListView blocked = (ListView) settings.findViewById(android.R.id.list);
        Users.await(() -> blocked.getCount() == 1, 10000);
        // Tapping Bob's row opens a dialog; its btn_positive unblocks him, and the list then
        // empties.
        blocked.getAdapter().getView(0, null, blocked).performClick();
        Users.await(() -> ShadowDialog.getLatestDialog() != null, 5000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Users.await(() -> blocked.getCount() == 0, 10000);
    }
}

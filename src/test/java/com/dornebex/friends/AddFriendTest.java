/*
 * Each test shows the add-friend page through add, which types an ID, clears earlier toasts and
 * presses the action button. Results are read from the latest toast, the page's list, and Bob's
 * waiting count on the server. The cases are a user name with a leading at sign, Alice's own ID in
 * lower case, an ID already befriended, an ID nobody has, and the button's length check.
 */
package com.dornebex.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.dornebex.activity.CustomActionBarPageActivity;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Add a friend by ID (CustomActionBarPageActivity page 48, AddNewFriendFragment): user name or PIN, and its checks. */
@RunWith(AppTestRunner.class)
public class AddFriendTest {
    private TwoUsers u;

    @Before
    public void setUp() throws Exception {
        u = new TwoUsers();
    }

    @After
    public void tearDown() {
        u.stop();
    }

    private CustomActionBarPageActivity add(String id) {
        CustomActionBarPageActivity a = Robolectric.buildActivity(CustomActionBarPageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomActionBarPageActivity.class)
                        .putExtra("page", 48).putExtra("identity", 9)).setup().get();
        ((EditText) a.findViewById(R.id.et_value)).setText(id);
        // Reset before the click so toast() reports only what this press produces.
        ShadowToast.reset();
        a.findViewById(R.id.btn_action).performClick();
        return a;
    }

    private static String toast() {
        // Returns null when no toast has been shown, otherwise its text with surrounding
        // whitespace trimmed.
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().trim();
    }

    @Test
    public void addingByUserNameSendsARequestAndListsItAsPending() {
        CustomActionBarPageActivity a = add("@bob_0002");
        ListView list = (ListView) a.findViewById(android.R.id.list);
        // Row 0 is the header, so a count of 2 means one pending entry.
        Users.await(() -> list.getCount() == 2, 10000);   // the header and the pending request
        TextView name = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_name);
        assertEquals("Bob", name.getText().toString());
        assertEquals(a.getString(R.string.df_pending_friend), toast());
        // Exactly one request waits for Bob after a single add.
        assertEquals(1, u.s.waiting(u.bob));               // the request is in Bob's mailbox
    }

    @Test
    public void addingOneselfShowsTheCodesMessage() {
        // Alice's own ID is given in lower case; the toast is asserted without any wait.
        add(u.alice.toLowerCase());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.add_my_self), toast());
    }

    @Test
    public void addingAFriendAgainShowsTheCodesMessage() {
        u.befriend();
        // Bob's mailbox count after befriending is the baseline; adding him again must leave it
        // unchanged.
        int mail = u.s.waiting(u.bob);
        add(u.bob);
        Users.await(() -> toast() != null, 10000);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.already_a_friend_dialog_title), toast());
        assertEquals(mail, u.s.waiting(u.bob));              // no new request
    }

    @Test
    public void anIdNobodyHasShowsTheCodesMessage() {
        add("nobody_here");
        Users.await(() -> toast() != null, 10000);
        assertEquals("Not Paytren ID", toast());
    }

    @Test
    public void addButtonWaitsForSixCharacters() {
        // Built without the identity extra; only the button's enabled state is checked.
        CustomActionBarPageActivity a = Robolectric.buildActivity(CustomActionBarPageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomActionBarPageActivity.class).putExtra("page", 48)).setup().get();
        EditText id = (EditText) a.findViewById(R.id.et_value);
        // Five characters leave the button disabled and six enable it.
        id.setText("abcde");
        assertFalse(a.findViewById(R.id.btn_action).isEnabled());
        id.setText("abcdef");
        assertTrue(a.findViewById(R.id.btn_action).isEnabled());
    }
}

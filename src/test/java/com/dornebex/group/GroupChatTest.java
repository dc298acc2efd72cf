/*
 * Checks group conversation traffic both ways between Alice's app, driven through
 * ChatGroupConvActivity, and Bob's client, which calls CatfishRESTAPI directly. Each test has
 * Alice's app create a group with Bob and opens it from the main screen's group list. It then
 * polls Bob's fetched messages or the conversation's ListView rows until the expected text or like
 * shows. The second test clears the conversation and checks that the group stays listed with an
 * empty last message.
 */
package com.dornebex.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI.MessageType;
import com.dornebex.activity.AlbusMainActivity;
import com.dornebex.activity.ChatGroupConvActivity;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class GroupChatTest {
    private GroupUsers u;

    @Before
    public void setUp() throws Exception {
        u = new GroupUsers();
    }

    @After
    public void tearDown() {
        u.stop();
    }

    @Test
    public void membersExchangeGroupMessagesAndLikes() {
        String key = u.aliceCreates("Team", u.bob);
        ChatGroupConvActivity chat = GroupUsers.openChat();

        // Alice -> Bob
        ((EditText) chat.findViewById(R.id.et_text_msg)).setText("hello bob");
        chat.findViewById(R.id.ib_send_msg).performClick();
        // Bob sees the text only after Alice's app has sent it to the server, so this wait covers
        // the whole send round trip.
        Users.await(() -> u.bobGot(key, MessageType.MESSAGE, "hello bob") != null, 20000);

        // Bob -> Alice: the push makes the app fetch it into the open conversation
        u.bobSays(key, "hi alice");
        ListView list = (ListView) chat.findViewById(android.R.id.list);
        // A one-element array lets the lambda hand the found row out, since a lambda may only
        // capture effectively final locals.
        View[] row = new View[1];
        // rowWithText builds each row afresh through the adapter's getView, so it matches current
        // adapter data rather than laid-out children.
        Users.await(() -> (row[0] = GroupUsers.rowWithText(list, R.id.tv_chat, "hi alice")) != null, 20000);

        // Alice likes Bob's message from its menu; Bob fetches the like
        row[0].findViewById(R.id.root).performLongClick();
        // tv_chooser1 is the first entry of the long-press dialog, and this test uses it as the
        // like action.
        GroupUsers.clickInDialog(chat, R.id.tv_chooser1);
        CatfishMessageObject bobs = u.bobGot(key, MessageType.MESSAGE, "hi alice");
        // A like's text is owner:seq of the liked message. For example, with key "P:17" and Bob's
        // message at sequence 42, the wait looks for a LIKE starting with "P:42".
        Users.await(() -> u.bobGot(key, MessageType.LIKE, key.split(":")[0] + ":" + bobs.sequence) != null, 20000);

        // Bob likes Alice's message; her conversation shows the count
        u.bobLikes(key, u.bobGot(key, MessageType.MESSAGE, "hello bob").sequence);
        // The like count on Alice's own row must read exactly "1" after Bob's single like.
        Users.await(() -> "1".equals(((TextView) GroupUsers.rowWithText(list, R.id.tv_chat, "hello bob").findViewById(R.id.tv_sum_like)).getText().toString()), 20000);
    }

    @Test
    public void clearedChatLeavesNoLastMessageInTheGroupList() {
        String key = u.aliceCreates("Team", u.bob);
        ChatGroupConvActivity chat = GroupUsers.openChat();
        u.bobSays(key, "hi alice");
        ListView list = (ListView) chat.findViewById(android.R.id.list);
        Users.await(() -> GroupUsers.rowWithText(list, R.id.tv_chat, "hi alice") != null, 20000);

        // Clear from the conversation's menu; the group list then shows no last message
        shadowOf(chat).clickMenuItem(R.id.clear);
        GroupUsers.clickInDialog(chat, R.id.btn_action);
        Users.await(() -> GroupUsers.rowWithText(list, R.id.tv_chat, "hi alice") == null, 20000);
        AlbusMainActivity main = Robolectric.buildActivity(AlbusMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbusMainActivity.class).putExtra("page", 2)).setup().get();
        RecyclerView groups = GroupUsers.groupList(main);
        // The adapter can still be null before the fragment has loaded, so it is checked before
        // its count is read.
        Users.await(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() == 1, 10000);
        // rows binds a fresh view holder for each position. The single group's status text must be
        // empty once its messages are cleared.
        assertEquals(Arrays.asList(""), GroupUsers.rows(groups, R.id.tv_status));
    }
}

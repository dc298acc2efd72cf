/*
 * Opens the CustomActionBarPageActivity page picked by extra 30 through Phones. It waits for Bob's
 * row, checks that Next is disabled, ticks Bob and presses Next. The intent started next must be
 * BroadcastActivity, which is shown with the same Phones. There the text is typed and sent, and
 * Bob's side must receive it as a BCASTMESSAGE with the same text.
 */
package com.dornebex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import com.bradera.service.CatfishRESTAPI.MessageType;
import com.dornebex.activity.BroadcastActivity;
import com.dornebex.activity.CustomActionBarPageActivity;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Broadcast: friends picked from the new-chat page's broadcast entry get the text as a broadcast message. */
@RunWith(AppTestRunner.class)
public class BroadcastTest {
    private Phones p;

    @Before
    public void setUp() throws Exception {
        p = new Phones();
    }

    @After
    public void tearDown() {
        p.stop();
    }

    @Test
    public void broadcastReachesThePickedFriend() {
        Intent page = new Intent(RuntimeEnvironment.getApplication(), CustomActionBarPageActivity.class).putExtra("page", 30);
        CustomActionBarPageActivity pick = p.show(CustomActionBarPageActivity.class, page);
        ListView list = (ListView) pick.findViewById(android.R.id.list);
        // The friend list fills in later, so the row is waited for before any click.
        Users.await(() -> Phones.row(list, "Bob") >= 0, 10000);
        assertFalse(pick.findViewById(R.id.btn_action).isEnabled());            // Next waits for a pick
        // Builds the adapter's view for Bob's row and clicks its checkbox.
        list.getAdapter().getView(Phones.row(list, "Bob"), null, list).findViewById(R.id.cb_item_list).performClick();
        pick.findViewById(R.id.btn_action).performClick();

        // Pressing Next is checked only through the intent it starts.
        Intent next = shadowOf(pick).getNextStartedActivity();
        assertEquals(BroadcastActivity.class.getName(), next.getComponent().getClassName());
        BroadcastActivity bcast = p.show(BroadcastActivity.class, next);
        // The condition is already true; the 300 gives the broadcast page room to settle before
        // the text is set.
        Users.await(() -> true, 300);
        ((EditText) bcast.findViewById(R.id.et_text_msg)).setText("party at eight");
        bcast.findViewById(R.id.ib_send_msg).performClick();

        assertEquals("party at eight", p.bobGets(MessageType.BCASTMESSAGE).message);
    }
}

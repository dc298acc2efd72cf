/*
 * Exercises person-contact messages in both directions between Alice's app and Bob, whom Phones
 * has made her friend. The sending test goes from the attach panel to the pick page, ticks Bob and
 * reads what reached Bob's side as JSON. It also sends an empty card from a second client
 * connection. The receiving test posts a card naming a newly signed-up third user into Alice's
 * chat, taps it, and polls that user's mailbox for the friend request Alice sends.
 */
package com.dornebex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import com.bradera.base.Bradera;
import com.bradera.model.User;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishRESTAPI.MessageType;
import com.dornebex.activity.ChatGroupConvActivity;
import com.dornebex.activity.CustomActionBarPageActivity;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import java.util.ArrayList;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** Contact cards in a chat: one picked from the attach panel goes to the friend; a received one adds its owner. */
@RunWith(AppTestRunner.class)
public class ContactsTest {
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
    public void pickedContactIsSentAsACard() throws Exception {
        ChatGroupConvActivity chat = p.openChat();
        chat.findViewById(R.id.ib_attach).performClick();
        // The attach button opens a dialog whose contact entry starts the pick page; its intent is
        // captured and shown through p.show so that stop destroys it.
        ShadowDialog.getLatestDialog().findViewById(R.id.contact).performClick();
        Intent page = shadowOf(chat).getNextStartedActivity();
        CustomActionBarPageActivity pick = p.show(CustomActionBarPageActivity.class, page);
        ListView list = (ListView) pick.findViewById(android.R.id.list);
        Users.await(() -> Phones.row(list, "Bob") >= 0, 10000);
        assertFalse(pick.findViewById(R.id.btn_action).isEnabled());            // nobody picked yet
        // Clicks the checkbox inside the rendered row, not the row itself, so the adapter's own
        // tick handling runs and enables the action button.
        list.getAdapter().getView(Phones.row(list, "Bob"), null, list).findViewById(R.id.cb_item_list).performClick();
        pick.findViewById(R.id.btn_action).performClick();

        JSONObject card = new JSONObject(p.bobGets(MessageType.PERSONCONTACT).message);
        // The card carries a contacts array; its first entry's pin must be the picked user's PIN.
        assertEquals(p.bob, card.getJSONArray("contacts").getJSONObject(0).getString("pin"));

        Bradera b = Users.connect();                                             // a card of nobody holds no friend
        // An empty contact list is sent through the library call directly; the callback does
        // nothing and bobGets does the waiting.
        b.chatSendContacts(new User(p.bob), new ArrayList<>(), Users.done(() -> { }));
        // The count field is read as a string, and for no contacts it is "0".
        assertEquals("0", new JSONObject(p.bobGets(MessageType.PERSONCONTACT).message).getString("count"));
        b.destroy();
    }

    @Test
    public void receivedCardAsksItsOwnerForFriendship() throws Exception {
        // Carol must exist before the card is built so her PIN can go into it.
        String carol = Phones.ok(signUpCarol(p)).userpin;
        ChatGroupConvActivity chat = p.openChat();
        JSONObject card = new JSONObject().put("contacts", new org.json.JSONArray().put(new JSONObject().put("pin", carol).put("name", "Carol"))).put("count", "1");
        // Sent from Bob's PIN to Alice with the PERSONCONTACT ordinal as its type, so the app
        // handles it as a contact card and not as text.
        Phones.ok(Phones.api().sendMessage(p.host(), p.bob, p.alice, MessageType.PERSONCONTACT.ordinal(), card.toString(),
                CatfishRESTAPI.uniqueMonotonicSequence()));
        Users.await(() -> Phones.lastMessage(chat) != null && Phones.lastMessage(chat).getType() == MessageType.PERSONCONTACT.ordinal(), 10000);

        // The newest bubble is the last row of the conversation list; its contact container is
        // what starts the card page.
        Phones.bubble(chat, chat.getChatFragment().getListView().getCount() - 1).mContactContainer.performClick();
        Intent page = shadowOf(chat).getNextStartedActivity();
        assertEquals(36, page.getIntExtra("page", 0));
        CustomActionBarPageActivity cards = p.show(CustomActionBarPageActivity.class, page);
        // A condition that is always true turns await into a 500 ms pause, giving the card page
        // time to load before its button is pressed.
        Users.await(() -> true, 500);
        cards.findViewById(R.id.btn_action).performClick();

        // A one-slot array lets the polling lambda hand out the request it finds.
        CatfishMessageObject[] req = {null};
        Users.await(() -> {
            // Each poll reads Carol's mailbox from counter 0, so every message sent to her is
            // scanned and the last REQUESTFRD seen wins.
            CatfishRESTAPI.CatfishResult r = Phones.api().getMessagesWithRdcounter(p.host(), carol, 0);
            if (r.messages != null) for (CatfishMessageObject m : r.messages) if (m.messagetype == MessageType.REQUESTFRD) req[0] = m;
            return req[0] != null;
        }, 10000);
        assertEquals(p.alice, req[0].senderpin);
    }

    /** Carol, a third phone, signs up by phone with the app's own calls. */
    private static CatfishRESTAPI.CatfishResult signUpCarol(Phones p) {
        String phone = "081200000013";
        Phones.ok(Phones.api().notifyToVerifyNumber(p.host(), phone));
        Phones.ok(Phones.api().verifyNumberForLoginRegister(p.host(), phone, p.s.verificationCode(phone), ""));
        // The registration result is returned unchecked; the caller passes it to ok and takes its
        // userpin.
        return Phones.api().registerWithPhoneNumber(p.host(), phone);
    }
}

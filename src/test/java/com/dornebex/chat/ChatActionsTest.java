/*
 * Each test uses a fresh Phones for Alice's chat with Bob and stops it afterwards. The menu helper
 * waits for a bubble with the given text, long-presses its root and clicks one entry of the dialog
 * that opens. With that menu the tests quote a message of Bob's and delete one. Other tests plant
 * a dropped long message in storage and resend it, leave unsent text and reopen the chat, and use
 * the options-menu shortcut. Results are checked on Bob's side, by the message types he receives,
 * or in the reopened chat.
 */
package com.dornebex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import com.bradera.service.CatfishDataStorage;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishRESTAPI.MessageDeliveryStatus;
import com.bradera.service.CatfishRESTAPI.MessageType;
import com.bradera.service.CatfishService;
import com.bradera.service.LongMessageExecutor;
import com.dornebex.activity.AlbusMainActivity;
import com.dornebex.activity.ChatGroupConvActivity;
import com.dornebex.activity.ShortcutManagerActivity;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What a chat's messages and menu offer: quote, delete, the draft kept on leaving, the home-screen shortcut. */
@RunWith(AppTestRunner.class)
public class ChatActionsTest {
    private Phones p;

    @Before
    public void setUp() throws Exception {
        p = new Phones();
    }

    @After
    public void tearDown() {
        p.stop();
    }

    /** Long-presses the row showing text and picks an entry of the message menu. */
    private static void menu(ChatGroupConvActivity chat, String text, int entry) {
        Users.await(() -> Phones.bubbleRow(chat, text) >= 0, 10000);
        Phones.bubble(chat, Phones.bubbleRow(chat, text)).mLlRoot.performLongClick();
        Users.await(() -> ShadowDialog.getLatestDialog() != null, 5000);
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
    }

    @Test
    public void quotedReplyCarriesTheQuotedText() throws Exception {
        ChatGroupConvActivity chat = p.openChat();
        p.bobSays("lunch at noon?");
        // The tv_chooser2 entry of the message menu starts a quoted reply.
        menu(chat, "lunch at noon?", R.id.tv_chooser2);
        Phones.send(chat, "yes");

        // The quote message is JSON with the reply, the quoted text and the id of the quoted
        // sender.
        JSONObject quote = new JSONObject(p.bobGets(MessageType.QUOTE).message);
        assertEquals("yes", quote.getString("message"));
        assertEquals("lunch at noon?", quote.getString("quote"));
        assertEquals(p.bob, quote.getString("id"));
    }

    @Test
    public void deletedMessageLeavesTheChat() {
        ChatGroupConvActivity chat = p.openChat();
        p.bobSays("keep me");
        p.bobSays("oops");
        // The tv_chooser4 entry deletes the message.
        menu(chat, "oops", R.id.tv_chooser4);
        Users.await(() -> Phones.bubbleRow(chat, "oops") < 0, 10000);
        chat.finish();

        ChatGroupConvActivity again = p.openChat();
        // Waiting for "keep me" first makes sure the reopened chat has loaded, so the missing
        // "oops" is not just a list not yet filled.
        Users.await(() -> Phones.bubbleRow(again, "keep me") >= 0, 10000);
        assertEquals(-1, Phones.bubbleRow(again, "oops"));
    }

    @Test
    public void droppedLongMessageIsResentFromItsMenu() {
        // a text over the 1024 bytes of a plain message, that Alice's phone wrote to Bob and then dropped
        String text = new String(new char[1100]).replace('\0', 'a');
        CatfishMessageObject m = new CatfishMessageObject();
        m.userpin = p.alice;
        m.recipient = p.bob;
        m.message = text;
        m.messagetype = MessageType.LONG_MESSAGE;
        m.deliverystatus = MessageDeliveryStatus.DROP;
        // The same sequence also serves as the receive timestamp.
        m.sequence = m.rcvtimestamp = CatfishRESTAPI.uniqueMonotonicSequence();
        // The long text is saved under its sequence before the message row is stored.
        new LongMessageExecutor(text, m.sequence).saveSentLongMessageToFile();
        new CatfishDataStorage(CatfishService.getServiceInstance()).storeUserMessage(m);

        ChatGroupConvActivity chat = p.openChat();
        Users.await(() -> Phones.lastMessage(chat) != null, 10000);
        // Long-presses the last row, count-1, which is the planted message.
        Phones.bubble(chat, chat.getChatFragment().getListView().getCount() - 1).mLlRoot.performLongClick();
        Users.await(() -> ShadowDialog.getLatestDialog() != null, 5000);
        android.view.View resend = ShadowDialog.getLatestDialog().findViewById(R.id.tv_chooser9);
        // The resend entry, tv_chooser9, must be shown for this dropped message.
        assertEquals(android.view.View.VISIBLE, resend.getVisibility());
        resend.performClick();
        assertNotNull(p.bobGets(MessageType.P2PCHANNELOPEN));   // the long text's stream is opened to Bob
    }

    @Test
    public void unsentTextIsKeptAsADraft() {
        ChatGroupConvActivity chat = p.openChat();
        Phones.type(chat, "half a tho");
        chat.onBackPressed();
        // The condition is already true; the 500 lets the leaving chat finish before it is
        // reopened.
        Users.await(() -> true, 500);

        ChatGroupConvActivity again = p.openChat();
        EditText et = (EditText) again.findViewById(R.id.et_text_msg);
        // The draft shows up in the reopened chat's text field.
        Users.await(() -> et.getText().toString().equals("half a tho"), 10000);
    }

    @Test
    public void shortcutOpensTheChatFromTheHomeScreen() {
        ChatGroupConvActivity chat = p.openChat();
        shadowOf(chat).clickMenuItem(com.bradera.R.id.shortcut);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The shortcut request is the last broadcast sent, with the friend's name as its label.
        Intent install = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("Bob", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // Follows the shortcut's intent through ShortcutManagerActivity to AlbusMainActivity,
        // which then starts the chat for Bob's id.
        Activity trampoline = p.show(ShortcutManagerActivity.class, shortcut);
        Intent main = shadowOf(trampoline).getNextStartedActivity();
        AlbusMainActivity home = p.show(AlbusMainActivity.class, main);
        Intent open = shadowOf(home).getNextStartedActivity();
        Users.await(() -> true, 200);
        assertEquals(ChatGroupConvActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(p.bob, open.getStringExtra("friendid"));
    }
}

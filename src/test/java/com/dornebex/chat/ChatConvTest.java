/*
 * Each test opens Alice's chat with Bob through a fresh Phones and plays Bob's side with direct
 * REST calls to p.host(). One test sends a text and follows its status icon from sent to delivered
 * to read as Bob's phone reports them. Another checks typing both ways, using the type of the
 * newest message on Alice's side and what Bob receives. Further tests cover a ping each way and
 * the link and emoticon spans in Bob's text. The last and lastType helpers read the newest
 * message, and lastType gives -1 when there is none.
 */
package com.dornebex.chat;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import com.bradera.model.Message;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishRESTAPI.MessageType;
import com.dornebex.activity.ChatGroupConvActivity;
import com.dornebex.cfspan.CFURLSpan;
import com.dornebex.imagespan.EmoticonImageSpan;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** 1:1 chat with a friend on another phone: text with its delivered/read marks, typing, ping, links and emoticons. */
@RunWith(AppTestRunner.class)
public class ChatConvTest {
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
    public void sentTextReachesTheFriendAndShowsDeliveredThenRead() {
        ChatGroupConvActivity chat = p.openChat();
        Phones.send(chat, "hi Bob");

        CatfishMessageObject got = p.bobGets(MessageType.MESSAGE);
        assertEquals("hi Bob", got.message);
        Users.await(() -> Phones.bubbleRow(chat, "hi Bob") >= 0, 10000);
        // The row is read once and its icon watched on later polls, since the same bubble changes
        // status.
        int row = Phones.bubbleRow(chat, "hi Bob");
        assertEquals(R.drawable.ic_sent, Phones.imageRes(Phones.bubble(chat, row).mIvDlvStatus));

        // Bob reports delivery of the exact sequence he got, which turns the icon from ic_sent to
        // ic_received.
        Phones.ok(Phones.api().notifyMessageDelivered(p.host(), p.bob, p.alice, got.sequence));
        Users.await(() -> Phones.imageRes(Phones.bubble(chat, row).mIvDlvStatus) == R.drawable.ic_received, 10000);
        // Bob reports everything as read, which turns the icon to ic_read.
        Phones.ok(Phones.api().notifyMessagesRead(p.host(), p.bob, p.alice));
        Users.await(() -> Phones.imageRes(Phones.bubble(chat, row).mIvDlvStatus) == R.drawable.ic_read, 10000);
    }

    @Test
    public void typingIsSignalledBothWays() {
        ChatGroupConvActivity chat = p.openChat();
        p.bobSays("hello");
        Users.await(() -> Phones.bubbleRow(chat, "hello") >= 0, 10000);

        Phones.ok(Phones.api().notifyWriting(p.host(), p.bob, p.alice));
        // Bob's typing is shown as a WRITING row at the end. When he stops, the newest message is
        // his "hello" again.
        Users.await(() -> lastType(chat) == MessageType.WRITING.ordinal(), 10000);
        Phones.ok(Phones.api().notifyWritingDone(p.host(), p.bob, p.alice));
        Users.await(() -> lastType(chat) == MessageType.MESSAGE.ordinal(), 10000);

        // Typing one character sends WRITING to Bob, and clearing the field sends WRITING_DONE.
        Phones.type(chat, "h");
        p.bobGets(MessageType.WRITING);
        Phones.type(chat, "");
        p.bobGets(MessageType.WRITING_DONE);
    }

    @Test
    public void pingGoesToTheFriendAndHisPingIsShown() {
        ChatGroupConvActivity chat = p.openChat();
        chat.findViewById(R.id.ib_attach).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.blitz).performClick();
        p.bobGets(MessageType.PING);

        Phones.ok(Phones.api().pingFriend(p.host(), p.bob, p.alice, CatfishRESTAPI.uniqueMonotonicSequence()));
        // The newest message must be a ping, and its sender must be Bob, so Alice's own earlier
        // ping does not count.
        Users.await(() -> lastType(chat) == MessageType.PING.ordinal() && p.bob.equals(last(chat).getSender().getId()), 10000);
    }

    @Test
    public void friendsTextShowsItsLinkAndEmoticonAsSpans() {
        ChatGroupConvActivity chat = p.openChat();
        String text = "see www.example.com :)";
        p.bobSays(text);
        Users.await(() -> Phones.bubbleRow(chat, text) >= 0, 10000);

        Spanned shown = (Spanned) Phones.bubble(chat, Phones.bubbleRow(chat, text)).mTvChat.getText();
        CFURLSpan[] links = shown.getSpans(0, shown.length(), CFURLSpan.class);
        assertEquals(1, links.length);
        assertEquals("www.example.com", shown.subSequence(shown.getSpanStart(links[0]), shown.getSpanEnd(links[0])).toString());
        EmoticonImageSpan[] smileys = shown.getSpans(0, shown.length(), EmoticonImageSpan.class);
        // Exactly one emoticon span, covering only ":)".
        assertEquals(1, smileys.length);
        assertEquals(":)", shown.subSequence(shown.getSpanStart(smileys[0]), shown.getSpanEnd(smileys[0])).toString());
    }

    private static Message last(ChatGroupConvActivity chat) {
        return Phones.lastMessage(chat);
    }

    private static int lastType(ChatGroupConvActivity chat) {
        // Returns -1 when there is no message. No enum ordinal is negative, so the waits keep
        // polling.
        return last(chat) == null ? -1 : last(chat).getType();
    }
}

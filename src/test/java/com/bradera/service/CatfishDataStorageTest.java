/*
 * Exercises CatfishDataStorage through three uses. The first is an outgoing chat message going
 * from queued to sent to delivered. The second is a friend's status update with a comment from a
 * third user, and the third is a blocked NIC. Each part builds CatfishMessageObject values with
 * only the fields its store call needs, writes them, and reads them back through cursors and
 * CursorParser as the screens do. One sequence from uniqueMonotonicSequence ties the message's
 * three writes together and is reused as the status's object sequence.
 */
package com.bradera.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.bradera.base.CursorParser;
import com.bradera.model.Message;
import com.bradera.model.Update;
import com.bradera.model.User;
import com.bradera.service.CatfishRESTAPI.MessageDeliveryStatus;
import com.bradera.service.CatfishRESTAPI.MessageType;
import com.obbenex.paytrenmessenger.AppTestRunner;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * One test method: the store keeps a static helper on the first Context, as its sibling stores do.
 */
@RunWith(AppTestRunner.class)
public class CatfishDataStorageTest {

    @Test
    public void chatMessageRecentUpdateAndBlockedNicComeBack() {
        CatfishDataStorage ds = new CatfishDataStorage(RuntimeEnvironment.getApplication());
        String me = "AAAA1111", friend = "BBBB2222";
        // The same value serves as the message's sequence and receive time; the status later uses
        // seq + 5 as its receive time.
        long seq = CatfishRESTAPI.uniqueMonotonicSequence();

        // Stored the way CUIDBSendMessageExecutor.run stores an outgoing message.
        CatfishMessageObject out = new CatfishMessageObject();
        out.userpin = me;
        out.recipient = friend;
        out.username = "Ann";
        out.messagetype = MessageType.MESSAGE;
        out.message = "hello";
        out.rcvtimestamp = seq;
        out.sequence = seq;
        out.deliverystatus = MessageDeliveryStatus.QUEUEING;
        assertTrue(ds.storeUserMessage(out));
        // Storing the identical object again reports false, and the single row read back below
        // shows that no second copy was added.
        assertFalse("the same message is stored once", ds.storeUserMessage(out));

        // Marked SENT as CUIMessageDeliveryStatusUpdater.run does, then DELIVERED by the friend's
        // notice as CatfishServiceExecutor handles it.
        CatfishMessageObject sent = new CatfishMessageObject();
        sent.userpin = me;
        sent.recipient = friend;
        sent.sequence = seq;
        sent.deliverystatus = MessageDeliveryStatus.SENT;
        // The key is "me:friend", here "AAAA1111:BBBB2222". This object is also what selects the
        // conversation when it is read back.
        sent.conversation_key = me + ":" + friend;
        assertTrue(ds.updateMessageSentStatus(sent));
        CatfishMessageObject notice = new CatfishMessageObject();
        notice.userpin = me;
        // The delivery notice names the message by the owner's pin, the friend as sender and the
        // sequence; it carries no recipient.
        notice.senderpin = friend;
        notice.sequence = seq;
        notice.deliverystatus = MessageDeliveryStatus.DELIVERED;
        assertTrue(ds.updateMessageDeliveryStatus(notice));

        // Reading with the object that carries the conversation key returns that conversation's
        // rows.
        Cursor cursor = ds.getChatConversation(sent);
        List<Message> messages = CursorParser.parseMessages(cursor);
        cursor.close();
        assertEquals(1, messages.size());
        assertEquals("hello", messages.get(0).getText());
        assertEquals(me, messages.get(0).getSender().getId());
        // The status is stored and read back as the enum's ordinal.
        assertEquals(MessageDeliveryStatus.DELIVERED.ordinal(), messages.get(0).getDeliveryStatus());

        // A friend's new status, then someone else's comment on it.
        CatfishMessageObject status = new CatfishMessageObject();
        status.messagetype = MessageType.STATUSUPDT;
        status.senderpin = friend;
        status.sendername = "Bob";
        status.message = "at the beach";
        // The comment points at this status through object_owner = friend and object_sequence =
        // seq, which match the status's senderpin and object_sequence.
        status.object_sequence = seq;
        status.rcvtimestamp = seq + 5;
        assertTrue(ds.addRecentupdates(status));
        CatfishMessageObject comment = new CatfishMessageObject();
        comment.messagetype = MessageType.STATUSCOMMENT;
        comment.senderpin = "CCCC3333";
        comment.object_owner = friend;
        comment.object_sequence = seq;
        assertTrue(ds.addRecentupdates(comment));

        // Once the store has pruned, the status and its comment come back as one update: the
        // status row, with a comment count and a new-comment flag.
        ds.deleteInvalidRecentUpdates();
        cursor = ds.getAllRecentUpdates();
        List<Update> updates = CursorParser.parseUpdates(cursor);
        cursor.close();
        assertEquals(1, updates.size());
        assertEquals(friend, updates.get(0).getUserID());
        assertEquals("Bob", updates.get(0).getRecipientName());
        assertEquals("at the beach", updates.get(0).getStatusUpdate());
        assertEquals(CatfishService.UpdateRecent.STATUSUPDT.ordinal(), updates.get(0).getUpdateAction());
        // The count is 1 for the single comment from CCCC3333.
        assertEquals(1, updates.get(0).getCountStatus());
        assertTrue(updates.get(0).hasNewComment());

        // Blocked as CUIDBBlacklistNic stores it; messages from that NIC are then refused.
        CatfishMessageObject block = new CatfishMessageObject();
        block.userpin = "DDDD4444";
        block.username = "Spam";
        block.rcvtimestamp = seq;
        // A block entry needs only the NIC in userpin, a display name and a time.
        assertTrue(ds.storeBlockedNic(block));
        cursor = ds.getBlockedNicList();
        List<User> blocked = CursorParser.parseUsersBlack(cursor);
        cursor.close();
        assertEquals(1, blocked.size());
        assertEquals("DDDD4444", blocked.get(0).getId());
        assertEquals("Spam", blocked.get(0).getName());
        CatfishMessageObject incoming = new CatfishMessageObject();
        incoming.senderpin = "DDDD4444";
        // The check matches the incoming sender pin against the blocked list, so it flips to false
        // once the entry is removed.
        assertTrue(ds.isBlackListNic(incoming));
        assertTrue(ds.removeBlockedNic(block));
        assertFalse(ds.isBlackListNic(incoming));
    }
}

/*
 * Opens Alice's chat with Bob and drives the emoticon and sticker panels by finding their grids in
 * the view tree with find, then checks what reached Bob's side through Phones.bobGets. The
 * emoticon test checks both the text placed in the input and the text Bob receives. The sticker
 * test opens the chat twice, then checks the JSON Bob receives and that the newest bubble in
 * Alice's list has a sticker view.
 */
package com.dornebex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import com.bradera.service.CatfishRESTAPI.MessageType;
import com.dornebex.activity.ChatGroupConvActivity;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The chat's emoticon and sticker panels: a picked emoticon and a picked sticker go to the friend. */
@RunWith(AppTestRunner.class)
public class StickerEmoticonTest {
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
    public void pickedEmoticonIsSentAsItsCode() {
        ChatGroupConvActivity chat = p.openChat();
        chat.findViewById(R.id.ib_emoji).performClick();
        GridView grid = (GridView) find(chat.findViewById(R.id.vp_emoticons_pager), GridView.class);
        // Cell 7 of the first emoticon grid is rendered and clicked directly; the input then holds
        // its code followed by a space.
        grid.getAdapter().getView(7, null, grid).performClick();
        assertEquals(":) ", ((EditText) chat.findViewById(R.id.et_text_msg)).getText().toString());

        chat.findViewById(R.id.ib_send_msg).performClick();
        // Bob receives the code without the trailing space the input had.
        assertEquals(":)", p.bobGets(MessageType.MESSAGE).message);
    }

    @Test
    public void pickedStickerIsSentToTheFriend() throws Exception {
        // the first sticker panel after install extracts the built-in packages; the sizes a sticker is sent
        // with are known from the next one on
        ChatGroupConvActivity first = p.openChat();
        first.findViewById(R.id.ib_emoji).performClick();
        first.findViewById(R.id.ib_emoji).performClick();
        // The 3 second pause lets the extraction started by the first panel finish before this
        // chat is closed.
        Users.await(() -> true, 3000);
        first.finish();
        ChatGroupConvActivity chat = p.openChat();
        chat.findViewById(R.id.ib_emoji).performClick();
        // The same two presses are repeated on the second chat so the same panel is reached, now
        // with the packages in place.
        chat.findViewById(R.id.ib_emoji).performClick();
        // The sticker RecyclerView may be added to the pager later, so find is polled until it
        // returns a view.
        Users.await(() -> find(chat.findViewById(R.id.vp_sticker_pager), RecyclerView.class) != null, 5000);
        RecyclerView grid = (RecyclerView) find(chat.findViewById(R.id.vp_sticker_pager), RecyclerView.class);
        RecyclerView.Adapter a = grid.getAdapter();
        // A holder for position 1 is created and bound through the adapter directly, and its
        // picture clicked, without relying on the grid's own layout pass.
        RecyclerView.ViewHolder cell = a.createViewHolder(grid, a.getItemViewType(1));
        a.bindViewHolder(cell, 1);
        cell.itemView.findViewById(R.id.iv_pic).performClick();
        chat.findViewById(R.id.ib_send_msg).performClick();

        JSONObject sticker = new JSONObject(p.bobGets(MessageType.STIKER_MESSAGE).message);
        // The payload names the package and a sticker id that begins with that package's prefix.
        assertEquals("basic", sticker.getString("stickerPackageId"));
        assertTrue(sticker.getString("stickerId").startsWith("basic_"));
        Users.await(() -> Phones.lastMessage(chat) != null && Phones.lastMessage(chat).getType() == MessageType.STIKER_MESSAGE.ordinal(), 10000);
        assertNotNull(Phones.bubble(chat, chat.getChatFragment().getListView().getCount() - 1).mIvSticker);
    }

    /**
     * Depth-first search for the first view of the given class, the root included; it returns null
     * when none is found, which the sticker test's polling relies on.
     */
    static View find(View v, Class<?> c) {
        if (c.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), c);
                if (f != null) return f;
            }
        }
        return null;
    }
}

package com.dornebex.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import com.bradera.localstorage.BraderaStorageInputStream;
import com.bradera.localstorage.BraderaStorageOutputStream;
import com.bradera.localstorage.ChunkStorage;
import com.bradera.sticker.BraderaSticker;
import com.bradera.sticker.IStickerPackageClientInterface;
import com.bradera.sticker.StickerAnimationDrawable;
import com.bradera.sticker.StickerDataStorage;
import com.bradera.sticker.StickerMessageObject;
import com.dornebex.activity.StickerStoreActivity;
import com.dornebex.fragment.StickerDetailFragment;
import com.dornebex.media.StickerAnimLoader;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import stubs.chatserver.ChatServer;

/** The sticker store and the download of a sticker this device does not have yet. */
@RunWith(AppTestRunner.class)
public class StickerTest {
    private ChatServer server;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = Users.start();
        Users.signUpByPhone(server, "081200006666", "Alice");
    }

    @After
    public void tearDown() {
        Users.stop(server);
    }

    @Test
    public void storeRowOpensTheDetailPage() {
        StickerStoreActivity store = Robolectric.buildActivity(StickerStoreActivity.class).setup().get();
        ListView rows = (ListView) store.findViewById(android.R.id.list);
        assertEquals(10, rows.getCount());
        shadowOf(rows).performItemClick(3);
        StickerStoreActivity detail = Screens.follow(store, StickerStoreActivity.class);
        assertTrue(detail.getSupportFragmentManager().findFragmentById(R.id.fl_view) instanceof StickerDetailFragment);
    }

    @Test
    public void stickerNotOnThisDeviceIsDownloaded() {
        // a sticker in a chat that this new device has never extracted: the loader the chat screens use asks for it
        StickerStoreActivity screen = Robolectric.buildActivity(StickerStoreActivity.class).setup().get();
        ImageView view = new ImageView(screen);
        view.setLayoutParams(new android.view.ViewGroup.LayoutParams(48, 48));
        StickerAnimLoader loader = new StickerAnimLoader(screen);
        loader.loadAnimation("basic_smile", view, false, 0, 0);
        assertEquals("Unknown", StickerAnimLoader.getStickerProviderInfo(view).getStickerPackageID());
        // fetched from the server, extracted and shown: the view plays the manifest's frames 1 and 2 (two durations)
        // in that order and closes on the first frame
        Users.await(() -> StickerAnimLoader.getStickerProviderInfo(view) != null
                && "basic".equals(StickerAnimLoader.getStickerProviderInfo(view).getStickerPackageID()), 20000);
        StickerAnimationDrawable animation = (StickerAnimationDrawable) view.getBackground();
        assertEquals(3, animation.getNumberOfFrames());
        assertSame(animation.getFirstFrame(), animation.getFrame(2));
        assertNotSame(animation.getFirstFrame(), animation.getFrame(1));
    }

    /** The installed packages as the sticker panel gets them: one listed but not extracted yet keeps its place. */
    @Test
    public void packageNotExtractedYetLeavesTheOthersWhole() {
        StickerDataStorage stored = new StickerDataStorage(RuntimeEnvironment.getApplication());
        stored.storeStickerPackage("animals"); // listed by a manifest, its stickers not extracted yet
        StickerMessageObject basic = StickerMessageObject.obtain();
        basic.stickerPackageId = "basic";
        basic.stickerCount = 2;
        basic.stickerIds = new String[] {"basic_smile", "basic_wink"};
        stored.storeStickerPackage(basic);
        @SuppressWarnings("unchecked")
        List<StickerMessageObject>[] ready = new List[1];
        BraderaSticker.getAllStickerPackage(new IStickerPackageClientInterface() {
            @Override public void onNoDataSticker() { }
            @Override public void onStickerPackageUpdate(StickerMessageObject stickerObj) { }
            @Override public void onStickerPackageWaiting(int packageStatus) { }
            @Override public void onStickerPackageReady(List<StickerMessageObject> packages) { ready[0] = packages; }
        });
        Users.await(() -> ready[0] != null, 10000);
        assertEquals(2, ready[0].size());
        assertEquals("animals", ready[0].get(0).stickerPackageId);
        assertEquals(0, ready[0].get(0).stickerIds.length); // the panel's grid counts its stickers by this
        assertEquals("basic", ready[0].get(1).stickerPackageId);
        assertArrayEquals(basic.stickerIds, ready[0].get(1).stickerIds);
    }

    /** An item written to the chunk storage with flushes along the way comes back as written. */
    @Test
    public void chunkStoreFlushedMidwayKeepsEveryByte() throws Exception {
        ChunkStorage chunks = new ChunkStorage(RuntimeEnvironment.getApplication());
        byte[] item = new byte[6100];
        for (int i = 0; i < item.length; i++) item[i] = (byte) (i % 251 + 1);
        BraderaStorageOutputStream out = new BraderaStorageOutputStream(chunks, "basic_smile", true);
        out.write(item, 0, 3000);
        out.flush();
        out.write(item, 3000, 3000);
        out.flush();
        out.write(item, 6000, 100);
        out.flush();
        assertArrayEquals(item, new BraderaStorageInputStream(chunks, "basic_smile").readAllBytes());
    }
}

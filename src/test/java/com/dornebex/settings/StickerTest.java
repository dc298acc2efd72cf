package com.dornebex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import com.bradera.sticker.StickerAnimationDrawable;
import com.dornebex.activity.StickerStoreActivity;
import com.dornebex.fragment.StickerDetailFragment;
import com.dornebex.media.StickerAnimLoader;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
}

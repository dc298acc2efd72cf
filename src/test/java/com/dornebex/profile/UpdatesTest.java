/*
 * Drives the updates page of the home screen against a ChatServer where Alice has Bob as a friend,
 * built through the Setup helpers. Each test signs up, has Bob or Alice post something, launches
 * AlbusMainActivity on page 0 and waits for the matching row. Setup.row finds rows by their shown
 * text, and Setup.follow opens the screen a tap starts. Likes are checked from both sides: as
 * STATUSLIKE mail Bob receives, and as the liker list Alice opens.
 */
package com.dornebex.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import com.bradera.media.CatfishPhotoStorage;
import com.bradera.model.Update;
import com.bradera.service.CatfishRESTAPI.MessageType;
import com.bradera.service.CatfishService;
import com.dornebex.activity.AlbusMainActivity;
import com.dornebex.activity.MenuActivity;
import com.dornebex.activity.ProfilesImageViewerActivity;
import com.dornebex.fragment.UpdatesFragment;
import com.dornebex.media.ImageCache;
import com.dornebex.media.ImageWorker;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import stubs.chatserver.ChatServer;

/**
 * The updates page of the main screen (friends' statuses and photos, likes, who liked) and the friend photo cache.
 * A tall screen, so the feed lays out more than its first rows.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class UpdatesTest {
    /**
     * Set by each test, including through feedAfterBobsNewPhoto, and handed to Users.stop in
     * tearDown.
     */
    ChatServer s;
    Peer bob;
    AlbusMainActivity home;

    @After
    public void tearDown() {
        Users.stop(s);
    }

    @Test
    public void friendsStatusShowsInTheFeed() throws Exception {
        s = Setup.start("Alice");
        bob = Setup.friend(s, "081200000002", "Bob");
        bob.postStatus("Off to the beach");
        home = Setup.launch(AlbusMainActivity.class, new Intent().putExtra("page", 0));
        Users.await(() -> Setup.text(home, "Off to the beach") != null, 20000);
        assertNotNull(Setup.text(home, "Bob"));
    }

    @Test
    public void likeAndUnlikeOnAFriendsStatusReachTheFriend() throws Exception {
        s = Setup.start("Alice");
        bob = Setup.friend(s, "081200000002", "Bob");
        long seq = bob.postStatus("Off to the beach");
        home = Setup.launch(AlbusMainActivity.class, new Intent().putExtra("page", 0));
        RecyclerView feed = (RecyclerView) home.findViewById(R.id.recyclerView);
        Users.await(() -> Setup.row(feed, "Off to the beach") != null, 20000);
        bob.inbox();
        // The first tap likes the status, so Bob's mail must carry its sequence as objsequence and
        // the message "1". The second tap on the same row unlikes it and must carry "-1".
        Setup.row(feed, "Off to the beach").findViewById(R.id.ib_like).performClick();
        String got = bob.awaitMail(MessageType.STATUSLIKE);
        assertTrue(got, got.contains("\"objsequence\":" + seq) && got.contains("\"message\":\"1\""));
        // Keeps the feed's own Update object for this status, so the wait below can tell by
        // reference when the feed has replaced its entries.
        Update tapped = shown(seq);
        Setup.row(feed, "Off to the beach").findViewById(R.id.ib_like).performClick();
        got = bob.awaitMail(MessageType.STATUSLIKE);
        assertTrue(got, got.contains("\"objsequence\":" + seq) && got.contains("\"message\":\"-1\""));
        // once the unlike is stored the feed reloads from the store, and the row stays unliked
        Users.await(() -> shown(seq) != tapped, 20000);
        // The row is looked up again rather than reused, because the reload may have rebound the
        // feed's rows. Its like icon must have been created from ic_like_off.
        ImageView like = (ImageView) Setup.row(feed, "Off to the beach").findViewById(R.id.ib_like);
        assertEquals(R.drawable.ic_like_off, shadowOf(like.getDrawable()).getCreatedFromResId());
    }

    /** The feed's entry for the status with that sequence (the feed is a page of the home fragment). */
    private Update shown(long seq) {
        // Goes from the fragment at fl_view to its child fragments. It returns the first entry of
        // an UpdatesFragment's mUpdatesData whose status sequence matches, or null when there is
        // no such fragment or entry.
        for (Fragment f : home.getSupportFragmentManager().findFragmentById(R.id.fl_view).getChildFragmentManager().getFragments()) {
            if (f instanceof UpdatesFragment) {
                for (Update u : ((UpdatesFragment) f).mUpdatesData) {
                    if (u.getStatusSequence() == seq) return u;
                }
            }
        }
        return null;
    }

    @Test
    public void whoLikedMyStatusListsTheFriend() throws Exception {
        s = Setup.start("Alice");
        bob = Setup.friend(s, "081200000002", "Bob");
        long seq = Setup.setStatus("Reading Dune");
        // Bob's like names Alice's PIN, the message "1" and the sequence setStatus returned. The
        // wait on the likestatus preference holds until that count reaches 1, before the feed is
        // opened.
        bob.bcast(MessageType.STATUSLIKE, CatfishService.getUserPIN(), "1", System.currentTimeMillis(), seq);
        Users.await(() -> CatfishService.getCatfishPreferences().getInt("likestatus", 0) == 1, 20000);
        home = Setup.launch(AlbusMainActivity.class, new Intent().putExtra("page", 0));
        RecyclerView feed = (RecyclerView) home.findViewById(R.id.recyclerView);
        Users.await(() -> Setup.row(feed, "Reading Dune") != null, 20000);
        // Tapping the like count on Alice's own row starts a MenuActivity. listShows builds every
        // adapter row, so Bob is found even if his row is not laid out.
        Setup.row(feed, "Reading Dune").findViewById(R.id.tv_sum_like).performClick();
        MenuActivity likers = Setup.follow(home);
        ListView list = (ListView) likers.findViewById(android.R.id.list);
        Users.await(() -> Setup.listShows(list, "Bob"), 20000);
    }

    /** Bob's new photo, downloaded here; the updates page open on its row. Returns the row. */
    private View feedAfterBobsNewPhoto() throws Exception {
        s = Setup.start("Alice");
        bob = Setup.friend(s, "081200000002", "Bob");
        // A 120 x 90 one-colour JPEG becomes Bob's photo. The next wait holds until
        // getFriendProfilePhotoFile finds his file on this phone.
        bob.setPhoto(Setup.jpeg(120, 90, 0x3366cc));
        Users.await(() -> CatfishPhotoStorage.getFriendProfilePhotoFile(RuntimeEnvironment.getApplication(), bob.pin) != null, 20000);
        home = Setup.launch(AlbusMainActivity.class, new Intent().putExtra("page", 0));
        RecyclerView feed = (RecyclerView) home.findViewById(R.id.recyclerView);
        String changed = home.getString(com.bradera.R.string.changed_profile_picture);
        Users.await(() -> Setup.row(feed, changed) != null, 20000);
        return Setup.row(feed, changed);
    }

    @Test
    public void friendsPhotoIsLoadedThroughTheCache() throws Exception {
        ImageView icon = (ImageView) feedAfterBobsNewPhoto().findViewById(R.id.riv_img);
        ImageCache cache = ImageCache.findOrCreateCache(home, new ImageCache.ImageCacheParams(""));
        Users.await(() -> icon.getDrawable() instanceof BitmapDrawable && cache.getBitmapFromMemCache(bob.pin) != null, 20000);
        // another view of the same friend gets the cached bitmap at once
        ImageView again = new ImageView(home);
        // A fresh ImageView of the same friend is served at once. loadFriendPhoto returns
        // IMAGELOAD_DONE, and the drawable holds the very Bitmap that the memory cache keeps under
        // Bob's PIN.
        assertEquals(ImageWorker.IMAGELOAD_DONE, home.getUserPhotoLoader().loadFriendPhoto(bob.pin, again));
        assertSame(cache.getBitmapFromMemCache(bob.pin), ((BitmapDrawable) again.getDrawable()).getBitmap());
    }

    @Test
    public void friendsNewPhotoOpensInTheImageViewer() throws Exception {
        feedAfterBobsNewPhoto().findViewById(R.id.civ_change_pp).performClick();
        ProfilesImageViewerActivity viewer = Setup.follow(home);
        assertEquals("Bob", viewer.getSupportActionBar().getTitle());
        ImageView shown = (ImageView) viewer.findViewById(R.id.imgDisplay);
        Users.await(() -> shown.getDrawable() instanceof BitmapDrawable, 20000);
        assertEquals(120, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }
}

package com.dornebex.profile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.bradera.base.Bradera;
import com.bradera.base.Callback;
import com.bradera.service.FriendListDataStorage;
import com.obbenex.paytrenmessenger.Users;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stubs.chatserver.ChatServer;

/** Shared setup of the profile and updates tests. */
final class Setup {
    private Setup() {
    }

    /** The stand-in and the service (Users.start) on a phone whose shared storage is mounted, then a user signed up. */
    static ChatServer start(String name) throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ChatServer s = Users.start();
        Users.signUpByPhone(s, "081200000001", name);
        return s;
    }

    /** Sets the user's status as the status screen does (fetch the profile, then update it); returns its sequence. */
    static long setStatus(String status) {
        Bradera b = Users.connect();
        com.bradera.model.User[] me = {null};
        b.userFetchProfile(new Callback.UserFetchProfileCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }

            @Override
            public void onData(com.bradera.model.User user) {
                me[0] = user;
            }
        });
        Users.await(() -> me[0] != null, 20000);
        boolean[] done = {false};
        b.userProfileUpdate(me[0], status, "10:00, 01 Jan 2025", Users.done(() -> done[0] = true));
        Users.await(() -> done[0], 20000);
        b.destroy();
        return com.bradera.service.CatfishService.getCatfishPreferences().getLong("userstatus_seq", 0);
    }

    /** A friend signed up on another phone: the app sends the request, the friend accepts it. */
    static Peer friend(ChatServer s, String phone, String name) throws Exception {
        Peer p = Peer.signUp(s, phone, name);
        Bradera b = Users.connect();
        b.userRequestAddFriend(p.pin, Users.done(() -> { }));
        Users.await(() -> s.waiting(p.pin) > 0, 10000);
        p.accept(com.bradera.service.CatfishService.getUserPIN());
        FriendListDataStorage fds = new FriendListDataStorage(RuntimeEnvironment.getApplication());
        Users.await(() -> fds.isPinAFriend(p.pin), 20000);
        b.destroy();
        return p;
    }

    static <T> T call(java.util.concurrent.Callable<T> c) {
        try {
            return c.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the activity a started last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity a) {
        Intent next = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        if (next == null) throw new AssertionError("nothing started");
        try {
            return launch((Class<T>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets the service threads and the main looper run for ms. */
    static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        Users.await(() -> System.currentTimeMillis() > end, ms + 10000);
    }

    static <T extends Activity> T launch(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    /** The first shown TextView under root whose text contains s, or null. */
    static TextView text(View root, String s) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(s) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = text(g.getChildAt(i), s);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Whether a row the list's adapter makes shows text (rows off the screen included). */
    static boolean listShows(android.widget.ListView list, String text) {
        android.widget.ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (has(a.getView(i, null, list), text)) return true;
        }
        return false;
    }

    private static boolean has(View v, String s) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().toString().contains(s)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (has(((ViewGroup) v).getChildAt(i), s)) return true;
        }
        return false;
    }

    /** The row (direct child of list) that shows text, or null. */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }

    /** The first shown view under root with that id, or null. */
    static View shownWithId(View root, int id) {
        if (root.getId() == id && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = shownWithId(g.getChildAt(i), id);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** A JPEG of one colour, w x h, as a camera or gallery would give. */
    static byte[] jpeg(int w, int h, int rgb) throws Exception {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, rgb);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    static TextView text(Activity a, String s) {
        return text(a.getWindow().getDecorView(), s);
    }
}

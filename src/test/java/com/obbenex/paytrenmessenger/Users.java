package com.obbenex.paytrenmessenger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bradera.base.Bradera;
import com.bradera.base.Callback;
import com.bradera.base.IBradera;
import com.bradera.model.Account;
import com.bradera.model.User;
import com.bradera.service.AuthManagerV3;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.SessionCheckManager;
import com.bradera.signal.Signal;
import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.bradera.service.CatfishServiceConnState;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import stubs.chatserver.ChatServer;

/**
 * Test helper: a signed-up user made through the app's own Bradera calls (the ones the phone sign-up screens make:
 * PhoneNumberFragment, VerificationFragment, RegSetProfileFragmentV3) against the chat-server stand-in.
 *
 *   ChatServer s = Users.start();                      // stand-in + setServerTest + AppHost.startService + permissions
 *   String pin = Users.signUpByPhone(s, "08123456789", "Alice");   // app now signed in (prefs)
 *   Users.await(() -> cond, 10000);                    // idles the main looper until cond
 *   Users.emailUserElsewhere(s, "bob@example.com", "secret1");    // an account made on another device
 *   Users.stop(s);                                     // in @After
 */
public final class Users {

    public static final String[] PERMISSIONS = {"android.permission.READ_PHONE_STATE",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.CAMERA", "android.permission.RECORD_AUDIO"};

    private Users() {
    }

    /** Starts the stand-in, points the app at it, starts the service and grants the launcher's permissions. */
    public static ChatServer start() throws Exception {
        // a new process on a device: the service's account-check state starts over (it is static)
        Field state = AuthManagerV3.class.getDeclaredField("mPinManState");
        state.setAccessible(true);
        state.setInt(null, AuthManagerV3.PINMAN_STATE_INIT);
        Field sessionTimer = SessionCheckManager.class.getDeclaredField("mEventHelper");  // so is the session-check timer
        sessionTimer.setAccessible(true);
        sessionTimer.set(null, null);
        ChatServer s = ChatServer.start(0);
        CatfishService.setServerTest(ChatServer.HOST, s.port());
        // and the streaming certificate at the stand-in's own key (its stream service can't read the real server's)
        for (String f : new String[] {"pubCert", "mModulus", "mPubExp", "mPubKey"}) {
            Field cert = bradera.crypto.api.CryptoAPI.class.getDeclaredField(f);
            cert.setAccessible(true);
            cert.set(null, f.equals("pubCert") ? s.streamCert() : null);
        }
        AppHost.startService();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        return s;
    }

    /** Ends the app's service and the stand-in; their state is static, so a new test starts as a new process would. */
    public static void stop(ChatServer s) {
        AppHost.stopService();
        CatfishService.setServerTest(null, 0);
        if (s != null) s.stop();
        await(() -> !CatfishServiceConnState.isPushExecutorRunning(), 10000);
        // a job that a service thread is still running would reach the databases closed below
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Catfish")), 10000);
        CatfishService.releaseGetMessagesLock();
        for (String c : new String[] {"service.CatfishDataStorage", "service.FriendListDataStorage",
                "service.ServerMessageDataStorage", "service.CatfishGeneralStorage", "service.FizzlinkDataStorage",
                "sticker.StickerDataStorage", "svcpersistent.TaskDataStorage", "fif.FifDataStorage",
                "pool.PoolDataStorage", "objectcomment.ObjectCommentDataStorage", "localstorage.ChunkStorage"}) {
            try {   // the storages keep their database in static fields
                for (Field f : Class.forName("com.bradera." + c).getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) || !(SQLiteOpenHelper.class.isAssignableFrom(f.getType())
                            || f.getType() == SQLiteDatabase.class)) continue;
                    f.setAccessible(true);
                    Object db = f.get(null);
                    if (db instanceof SQLiteOpenHelper) ((SQLiteOpenHelper) db).close();
                    if (db instanceof SQLiteDatabase) ((SQLiteDatabase) db).close();
                    f.set(null, null);
                }
            } catch (Exception e) {
                throw new AssertionError(c, e);
            }
        }
    }

    /** The activity a starts next, once it does (waited for up to timeoutMs). */
    public static Intent nextStarted(Activity a, long timeoutMs) {
        Intent[] next = {null};
        await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null, timeoutMs);
        return next[0];
    }

    public static Intent nextStarted(Activity a) {
        return nextStarted(a, 20000);
    }

    /** Creates and shows the activity a starts next, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity a) {
        Intent next = nextStarted(a);
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (posted and delayed work) until cond holds; fails after timeoutMs. */
    public static void await(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (cond.getAsBoolean()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Signs a new user up by phone as the screens do: send the code, verify it (the service registers the new
     * number), set the NIC user name and the profile. Returns the user's PIN; the app is left signed in.
     */
    public static String signUpByPhone(ChatServer s, String phone, String name) {
        Account account = new Account();
        account.setPhone(phone);

        Bradera b = connect();
        Result sent = new Result();
        b.notifyForVerificationNumber(account, sent);
        await(() -> sent.data != null, 10000);
        Result verified = new Result();
        b.verificationPhoneNumber(account, s.verificationCode(phone), verified);
        await(() -> verified.data != null, 10000);
        b.destroy();
        assertTrue("verify_number gave " + verified.data, verified.data == 1000);

        // RegSetProfileFragmentV3 runs on a Bradera made after registration, which knows the PIN
        Bradera p = connect();
        Result nic = new Result();
        p.setNicUserName(name.toLowerCase().replaceAll("[^a-z0-9._]", "") + "_" + phone.substring(phone.length() - 4), 5, nic);
        await(() -> nic.data != null, 10000);
        User user = p.getUser();
        user.setName(name);
        user.setStatus("");
        Result profile = new Result();
        p.accountSetProfile(user, profile);
        await(() -> profile.done, 10000);
        p.destroy();
        assertTrue("set profile failed", profile.ok);
        return CatfishService.getUserPIN();
    }

    /**
     * An active e-mail account made on ANOTHER device through the app's own REST calls (register, then activate with
     * the code the e-mail carries). This device stays as it is. Returns the account's PIN.
     */
    public static String emailUserElsewhere(ChatServer s, String email, String password) {
        CatfishRESTAPI api = new CatfishRESTAPI();
        String server = ChatServer.HOST + ":" + s.port();
        String pin = api.registerBraderaAccount(server, email, password, "other-" + email, null).userpin;
        assertTrue("activation failed", api.activateBraderaUser(server, email, s.activationCode(email)).code == 0);
        return pin;
    }

    /** A callback that runs onSuccess when the request succeeds. */
    public static Callback done(Runnable onSuccess) {
        return done(onSuccess, () -> { });
    }

    /** A callback that runs onSuccess when the request succeeds and onError when it fails. */
    public static Callback done(Runnable onSuccess, Runnable onError) {
        return new Callback() {
            @Override
            public void onSuccess() {
                onSuccess.run();
            }

            @Override
            public void onError() {
                onError.run();
            }
        };
    }

    /** A Bradera on the application context, bound to the service. */
    public static Bradera connect() {
        final boolean[] bound = {false};
        Bradera b = new Bradera(RuntimeEnvironment.getApplication(), new IBradera() {
            @Override
            public void onBraderaStarted() {
                bound[0] = true;
            }

            @Override
            public void onBraderaStopped() {
            }

            @Override
            public void onRegisterProgress() {
                bound[0] = true;
            }

            @Override
            public boolean onSignalEvent(Signal signal) {
                return false;
            }
        });
        await(() -> bound[0], 10000);
        return b;
    }

    /** Collects what a Bradera callback reports. */
    public static class Result implements Callback.FetchIntegerObjectCallback {
        public volatile Integer data;
        public volatile boolean done, ok;

        @Override
        public void onData(Integer d) {
            data = d;
        }

        @Override
        public void onSuccess() {
            ok = done = true;
        }

        @Override
        public void onError() {
            done = true;
            if (data == null) data = -1;
        }
    }
}

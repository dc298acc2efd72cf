package com.dornebex.friends;

import android.os.Environment;
import com.bradera.base.Bradera;
import com.bradera.base.Callback;
import com.bradera.model.Account;
import com.bradera.model.User;
import com.bradera.service.CatfishRESTAPI;
import com.obbenex.paytrenmessenger.Users;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.function.BiConsumer;
import org.robolectric.shadows.ShadowEnvironment;
import stubs.chatserver.ChatServer;

/**
 * Test set-up for the friend jobs: the stand-in, and two users signed up through the app's own classes. Bob signs
 * up first, then Alice, so the app is left signed in as Alice; Bob is then the other phone, a plain HTTP client of
 * the stand-in making the app's own CatfishRESTAPI calls.
 */
final class TwoUsers {
    final ChatServer s;
    final String bob, alice;

    TwoUsers() throws Exception {
        this(null);
    }

    /** asBob (may be null) runs while the app is still signed in as Bob. */
    TwoUsers(Runnable asBob) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // the phone's storage, for photos
        s = Users.start();
        bob = Users.signUpByPhone(s, "081200000002", "Bob");
        if (asBob != null) asBob.run();
        alice = Users.signUpByPhone(s, "081200000001", "Alice");
        // Bob's requests reach Alice's app through her push channel
        Users.await(() -> s.pushConnections(alice) == 1, 10000);
    }

    void stop() {
        Users.stop(s);
    }

    String host() {
        return ChatServer.HOST + ":" + s.port();
    }

    /** Bob's phone sends Alice a friend request. */
    void bobRequestsAlice() {
        if (!new CatfishRESTAPI().sendRequestFriend(host(), bob, alice, "").hasSuccess()) {
            throw new AssertionError("friend request not sent");
        }
    }

    /** The signed-in user registers an e-mail account (what RegisterEmailFragment does). */
    static void registerEmail(String email) {
        Account account = new Account();
        account.setEmail(email);
        account.setPassword("secret12");
        Users.Result registered = new Users.Result();
        Users.connect().accountRegisterEmail(account, registered);
        Users.await(() -> registered.data != null, 10000);
    }

    /** Bob asks, Alice's app accepts (the call the invitation page makes) until Bob is in her friend list. */
    void befriend() {
        bobRequestsAlice();
        awaitRequestFrom(bob);
        Bradera b = Users.connect();
        b.userAcceptFriend(bob, 0L, callback(Callback.AcceptFriendCallback.class, new Object[1]));
        Users.await(() -> friends().size() == 1, 10000);
        b.destroy();
    }

    /** Alice's friends as the app lists them. */
    static List<User> friends() {
        return fetch(Callback.UserFetchFriendsCallback.class, Bradera::userFetchFriends);
    }

    /** Waits until the app holds a friend request from pin (the push channel -> message fetch -> friendrequest). */
    static void awaitRequestFrom(String pin) {
        Users.await(() -> {
            List<User> requests = fetch(Callback.UserFetchFriendsRequestCallback.class, Bradera::userFetchFriendsRequest);
            return requests.stream().anyMatch(u -> pin.equals(u.getId()));
        }, 20000);
    }

    /** What one of Bradera's fetches hands its callback's onData, once it does. */
    static <C, T> T fetch(Class<C> type, BiConsumer<Bradera, C> call) {
        Bradera b = Users.connect();
        Object[] got = new Object[1];
        call.accept(b, callback(type, got));
        Users.await(() -> got[0] != null, 10000);
        b.destroy();
        @SuppressWarnings("unchecked")
        T data = (T) got[0];
        return data;
    }

    /** A callback of the given type that keeps the first argument onData receives in got[0]. */
    static <C> C callback(Class<C> type, Object[] got) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
            if (m.getName().equals("onData")) got[0] = args[0];
            return m.getDeclaringClass() == Object.class ? m.invoke(got, args) : null;
        }));
    }

}

/*
 * Runs the messaging service through the broadcasts it reacts to while no screen is open. setUp
 * starts a stub chat server, signs Alice up on this device and makes Bob, another user on that
 * server, her friend. broadcast() sends a system intent, takes the service start it triggered,
 * runs that start on the live CatfishService and returns its action. The test walks through boot,
 * loss of network and Wi-Fi. It checks on the server side that Alice's push connection closes and
 * reopens, and that a message Bob sends ends up as a notification with nothing left waiting on the
 * server.
 */
package com.bradera.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.dornebex.settings.Screens;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import stubs.chatserver.ChatServer;

/** The service in the background: boot and network receivers, the push channel, message fetch, notification. */
@RunWith(AppTestRunner.class)
public class BackgroundServiceTest {
    private ChatServer server;
    private Application app;
    /**
     * These are the user ids returned by the sign-up helpers: alice is used to query the server's
     * push connections and waiting messages, and bob is used to befriend him and send as him.
     */
    private String alice, bob;

    @Before
    public void setUp() throws Exception {
        server = Users.start();
        alice = Users.signUpByPhone(server, "081200003333", "Alice");
        bob = Screens.otherUser(server, "081299994444", "Bob");
        Screens.befriend(server, bob);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Users.stop(server);
    }

    /** A broadcast to the app's receivers; the service start they ask for is handed to the running service. */
    private String broadcast(String action) {
        // getNextStartedService removes each intent it returns, so this loop empties the list and
        // the next read can only be this broadcast's start.
        while (shadowOf(app).getNextStartedService() != null) {
            // what ran before (the screens' binding) is not this start
        }
        app.sendBroadcast(new Intent(action));
        Users.await(() -> true, 0);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(CatfishService.class.getName(), start.getComponent().getClassName());
        // Robolectric records startService calls instead of running them, so the recorded intent
        // is passed straight to the existing instance with start id 1.
        CatfishService.getServiceInstance().onStartCommand(start, 0, 1);
        return start.getAction();
    }

    @Test
    public void networkAndPushBringAMessageToTheNotification() throws Exception {
        // A boot broadcast must turn into a service start with the START_AT_BOOT_SERVICE action.
        assertEquals("com.bradera.START_AT_BOOT_SERVICE", broadcast(Intent.ACTION_BOOT_COMPLETED));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, which the receiver turns into NO_NETWORK.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("com.bradera.net.NO_NETWORK", broadcast(ConnectivityManager.CONNECTIVITY_ACTION));
        // This waits up to 10 s until the server sees no push connection for Alice and the push
        // executor has stopped.
        Users.await(() -> server.pushConnections(alice) == 0 && !CatfishServiceConnState.isPushExecutorRunning(), 10000);

        // A connected Wi-Fi network info makes the receiver answer with NETWORK_WIFI_WAKEUP, after
        // which Alice's push connection must come back.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("com.bradera.net.NETWORK_WIFI_WAKEUP", broadcast(ConnectivityManager.CONNECTIVITY_ACTION));
        Users.await(() -> server.pushConnections(alice) > 0, 10000);

        // Bob writes from his phone; the push channel makes the service fetch it, no screen shows it
        Screens.say(server, bob, "Hi Alice");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the resource id of newmessage_notify_id, the id the app
        // posts new-message notifications under.
        Users.await(() -> shadowOf(nm).getNotification(R.string.newmessage_notify_id) != null, 10000);
        Notification n = shadowOf(nm).getNotification(R.string.newmessage_notify_id);
        // The title carries the sender's name and the text carries the message body.
        assertEquals("Bob", shadowOf(n).getContentTitle().toString());
        assertEquals("Hi Alice", shadowOf(n).getContentText().toString());
        // Nothing is left waiting for Alice on the server, so the service fetched the message
        // itself.
        assertEquals(0, server.waiting(alice));
    }
}

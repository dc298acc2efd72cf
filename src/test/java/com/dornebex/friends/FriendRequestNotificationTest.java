/*
 * Checks that a friend request sent from Bob's side, with no activity started, makes the app post
 * a notification under the id R.string.newfriendrequest_notify_id whose content text is the
 * incoming-friend string. The request reaches Alice's app through her push channel, so the test
 * polls the shadow NotificationManager instead of checking at once.
 */
package com.dornebex.friends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** A friend request that arrives while no screen is open shows a notification. */
@RunWith(AppTestRunner.class)
public class FriendRequestNotificationTest {
    private TwoUsers u;

    @Before
    public void setUp() throws Exception {
        u = new TwoUsers();
    }

    @After
    public void tearDown() {
        u.stop();
    }

    @Test
    public void requestWithNoScreenOpenIsNotified() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        u.bobRequestsAlice();
        // Polls for up to ten seconds because the notification is posted only after the pushed
        // request has been processed.
        Users.await(() -> shadowOf(nm).getNotification(R.string.newfriendrequest_notify_id) != null, 10000);
        Notification n = shadowOf(nm).getNotification(R.string.newfriendrequest_notify_id);
        assertEquals(app.getString(R.string.incoming_friend), shadowOf(n).getContentText().toString());
    }
}

/*
 * Checks that the Facebook friends screen shows, as a toast, whether the signed-in account is
 * linked to Facebook, once before and once after a link call. setUp first registers an e-mail for
 * Alice, the same one the link call uses. shownState opens a fresh screen each time, so each toast
 * reflects the server's answer at that moment.
 */
package com.dornebex.friends;

import static org.junit.Assert.assertEquals;

import com.bradera.facebook.FacebookConnect;
import com.dornebex.activity.AddFacebookFriendsActivity;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.Users;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Facebook friends (AddFacebookFriendsActivity). Facebook is a sign-in service: the screen asks the chat server
 * (stand-in) whether the account is linked to Facebook and says so.
 */
@RunWith(AppTestRunner.class)
public class FacebookFriendsTest {
    private TwoUsers u;

    @Before
    public void setUp() throws Exception {
        u = new TwoUsers();
        TwoUsers.registerEmail("alice@mail.example");
    }

    @After
    public void tearDown() {
        u.stop();
    }

    private static String shownState() {
        // Clearing old toasts lets the wait below see only this launch's toast; otherwise the
        // earlier "false" would end the wait at once.
        ShadowToast.reset();
        Robolectric.buildActivity(AddFacebookFriendsActivity.class).setup();
        Users.await(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void screenTellsWhetherTheAccountIsLinkedToFacebook() {
        assertEquals("false", shownState());

        // The one-element array lets the lambda record completion, so the screen is not opened
        // again until the link call has finished.
        Object[] done = new Object[1];
        Users.connect().linkFacebook(new FacebookConnect("100042", "token", "secret12", "alice@mail.example"),
                Users.done(() -> done[0] = true));
        Users.await(() -> done[0] != null, 10000);
        assertEquals("true", shownState());
    }
}

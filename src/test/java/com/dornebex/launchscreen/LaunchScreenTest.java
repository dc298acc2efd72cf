package com.dornebex.launchscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.dornebex.activity.AlbusMainActivity;
import com.dornebex.introduction2.IntroductionActivity;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.Users;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import stubs.chatserver.ChatServer;

/** The launcher routes by registration state. */
@RunWith(AppTestRunner.class)
public class LaunchScreenTest {
    private ChatServer s;

    @Before
    public void setUp() throws Exception {
        s = Users.start();
    }

    @After
    public void tearDown() {
        Users.stop(s);
    }

    static Intent nextStarted(Activity a) {
        final Intent[] next = new Intent[1];
        Users.await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null, 20000);
        return next[0];
    }

    @Test
    public void newUserIsRoutedToTheIntroduction() {
        LaunchScreenActivityNew a = Robolectric.buildActivity(LaunchScreenActivityNew.class).setup().get();
        assertEquals(IntroductionActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void signedInUserIsRoutedToTheMainScreen() {
        Users.signUpByPhone(s, "081234567890", "Alice");
        LaunchScreenActivityNew a = Robolectric.buildActivity(LaunchScreenActivityNew.class).setup().get();
        assertEquals(AlbusMainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }
}

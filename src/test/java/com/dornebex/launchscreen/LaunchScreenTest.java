/*
 * Checks where three launch activities lead under Robolectric. Each is built and set up, and
 * Users.follow is used to reach the activity that its launch chain ends on. A fresh ChatServer is
 * started before each test and stopped after it. Only the first test signs a user up; the other
 * two sign nobody up.
 */
package com.dornebex.launchscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import com.dornebex.activity.AlbusMainActivity;
import com.dornebex.activity.RegisterActivity;
import com.dornebex.activity.SplashScreenActivity;
import com.dornebex.fragment.LoginFragment;
import com.dornebex.introduction.IntroductionActivity;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import stubs.chatserver.ChatServer;

/** The launcher routes a signed-in user to the main screen; the older launch chains start and show their first page. */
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

    @Test
    public void signedInUserIsRoutedToTheMainScreen() {
        // Sign-up leaves the app signed in as Alice, which is the state this launcher routes on.
        Users.signUpByPhone(s, "081234567891", "Alice");
        Activity main = Users.follow(Robolectric.buildActivity(LaunchScreenActivityNew.class).setup().get());
        assertEquals(AlbusMainActivity.class, main.getClass());
    }

    @Test
    public void launchScreenShowsTheOldIntroduction() {
        Activity intro = Users.follow(Robolectric.buildActivity(LaunchScreenActivity.class).setup().get());
        assertEquals(IntroductionActivity.class, intro.getClass());
        // The introduction is checked by its sign-in button, not just by its class.
        assertNotNull(intro.findViewById(R.id.btn_sign_in));
    }

    @Test
    public void splashScreenShowsTheLogin() {
        RegisterActivity register = (RegisterActivity) Users.follow(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        // fl_view holds the register screen's current fragment, and the login fragment must be the
        // one shown there first.
        assertEquals(LoginFragment.class, register.getSupportFragmentManager().findFragmentById(R.id.fl_view).getClass());
    }
}

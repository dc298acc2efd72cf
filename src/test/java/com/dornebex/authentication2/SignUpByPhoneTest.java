/*
 * Walks a new user from the launcher through the introduction, the phone-number page, the SMS-code
 * page and the profile page, against the ChatServer that Users.start() returns and Users.stop()
 * takes back after each test. The toCodePage helper holds the shared first steps, and Users.follow
 * turns each started intent into the next activity. One test enters the server's code and fills
 * the profile, then checks the main screen, the REGISTERED state and the stored phone number. The
 * other enters a wrong code and reads the toast.
 */
package com.dornebex.authentication2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import com.bradera.base.Constant;
import com.bradera.service.CatfishService;
import com.dornebex.activity.AlbusMainActivity;
import com.dornebex.launchscreen.LaunchScreenActivityNew;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import stubs.chatserver.ChatServer;

/** A new user signs up from the launcher: introduction, phone number, SMS code, profile, main screen. */
@RunWith(AppTestRunner.class)
public class SignUpByPhoneTest {
    private static final String PHONE = "081230004567";
    private ChatServer s;

    @Before
    public void setUp() throws Exception {
        s = Users.start();
    }

    @After
    public void tearDown() {
        Users.stop(s);
    }

    /** From the launcher to the page that waits for the SMS code. */
    private Activity toCodePage() {
        Activity intro = Users.follow(Robolectric.buildActivity(LaunchScreenActivityNew.class).setup().get());
        Screens.click(intro, R.id.btn_get_started);
        Activity number = Users.follow(intro);
        // The leading 0 is dropped before typing: 081230004567 becomes 81230004567.
        Screens.type(number, R.id.et_phone_number, PHONE.substring(1));
        Screens.click(number, R.id.btn_continue);
        return Users.follow(number);
    }

    @Test
    public void newUserSignsUpByPhone() {
        Activity code = toCodePage();
        // The code is asked of the server by the full number, with its 0.
        Screens.type(code, R.id.et_verify_code, s.verificationCode(PHONE));
        Screens.click(code, R.id.btn_verify);
        Activity profile = Users.follow(code);
        Screens.type(profile, R.id.cet_display_name, "Alice");
        Screens.type(profile, R.id.cet_username, "alice01");
        Screens.click(profile, R.id.btn_set_profile);

        // The profile page starts AlbusMainActivity, and the account counts as REGISTERED.
        assertEquals(AlbusMainActivity.class.getName(), Users.nextStarted(profile).getComponent().getClassName());
        assertEquals(Constant.RegistrationState.REGISTERED, Users.connect().getRegistrationState());
        // The stored number has its leading 0 again, although it was typed without it.
        assertEquals(PHONE, CatfishService.getUserPhoneNumber());
    }

    @Test
    public void wrongCodeShowsTheCodeError() {
        Activity code = toCodePage();
        // Appending 9 makes a code that cannot match the server's, since it is one digit longer.
        Screens.type(code, R.id.et_verify_code, s.verificationCode(PHONE) + "9");
        Screens.click(code, R.id.btn_verify);
        assertEquals(code.getString(R.string.register_error_ver_code_error), Screens.toast());
    }
}

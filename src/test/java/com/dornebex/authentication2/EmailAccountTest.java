/*
 * Walks a phone-registered user through adding an e-mail login in the UI, against a stub chat
 * server. The main screen opens the registration page, which is filled in and submitted until it
 * finishes with RESULT_OK and the address is stored in the service preferences. The test then
 * passes that result back to the main screen, which opens the activation page. There a resend must
 * show its success toast, and entering the code taken from the stub server returns to the main
 * screen and leaves the registration state COMPLETE.
 */
package com.dornebex.authentication2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.bradera.base.Constant;
import com.bradera.service.CatfishService;
import com.dornebex.activity.AlbusMainActivity;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import stubs.chatserver.ChatServer;

/** A phone user registers an e-mail address, asks for the activation code again and verifies the address. */
@RunWith(AppTestRunner.class)
public class EmailAccountTest {
    private static final String EMAIL = "alice@example.com";
    private ChatServer s;

    @Before
    public void setUp() throws Exception {
        s = Users.start();
        Users.signUpByPhone(s, "081234567891", "Alice");
    }

    @After
    public void tearDown() {
        Users.stop(s);
    }

    @Test
    public void registerResendAndVerifyEmail() {
        AlbusMainActivity main = Robolectric.buildActivity(AlbusMainActivity.class).setup().get();
        main.launchRegisterEmailFragment();
        Activity reg = Users.follow(main);
        Screens.type(reg, R.id.cet_email, EMAIL);
        Screens.type(reg, R.id.cet_pass, "secret1");
        Screens.type(reg, R.id.cet_confirm_pass, "secret1");
        Screens.click(reg, R.id.btn_register_email);
        // The registration page closes itself once the server accepts the address; the test allows
        // it up to 20 s.
        Users.await(reg::isFinishing, 20000);
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        assertEquals(EMAIL, CatfishService.getCatfishPreferences().getString("email", null));

        // the main screen gets the registration's result and opens the activation page
        shadowOf(main).receiveResult(reg.getIntent(), Activity.RESULT_OK, null);
        Activity verify = Users.follow(main);
        Screens.click(verify, R.id.btn_resend);
        assertEquals(verify.getString(R.string.resend_success), Screens.toast());
        // The code is read straight from the stub server instead of from an e-mail.
        Screens.type(verify, R.id.cet_code, s.activationCode(EMAIL));
        Screens.click(verify, R.id.btn_enter);
        assertEquals(AlbusMainActivity.class.getName(), Users.nextStarted(verify).getComponent().getClassName());
        assertEquals(Constant.RegistrationState.COMPLETE, Users.connect().getRegistrationState());
    }
}

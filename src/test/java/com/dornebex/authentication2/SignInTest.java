/*
 * Each test starts a ChatServer and, through Users.emailUserElsewhere, an e-mail/password account
 * whose returned PIN is kept. The signIn helper reaches the sign-in page from the launcher with
 * Screens.signInPage, types the address and password, presses login and confirms the
 * LOGIN_ALERT_DIALOG. Tests then check which page is started next, the PIN now stored by
 * CatfishService, the error text of a bad password and, in the main case, that verifying a phone
 * number joins it to the same account.
 */
package com.dornebex.authentication2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import com.bradera.service.CatfishRESTAPI;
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

/** An account made on another device signs in here with its e-mail address and password. */
@RunWith(AppTestRunner.class)
public class SignInTest {
    private static final String EMAIL = "bob@example.com", PHONE = "081230007654";
    private ChatServer s;
    /**
     * PIN of the account made in setUp. CatfishService.getUserPIN() is compared with it to show
     * the sign-in reached that account rather than a new one.
     */
    private String pin;

    @Before
    public void setUp() throws Exception {
        s = Users.start();
        pin = Users.emailUserElsewhere(s, EMAIL, "secret1");
    }

    @After
    public void tearDown() {
        Users.stop(s);
    }

    /** Types and confirms the login on the sign-in page. */
    private Activity signIn(String password) {
        Activity signIn = Screens.signInPage();
        Screens.type(signIn, R.id.cet_email, EMAIL);
        Screens.type(signIn, R.id.cet_pass, password);
        Screens.click(signIn, R.id.btn_login);
        // Screens.dialog waits until the fragment tagged LOGIN_ALERT_DIALOG has a view. Pressing
        // its btn_action confirms the typed login.
        Screens.dialog(signIn, "LOGIN_ALERT_DIALOG").findViewById(R.id.btn_action).performClick();
        return signIn;
    }

    @Test
    public void signsInWithEmailAndPassword() {
        Activity signIn = signIn("secret1");
        // the account has no phone number yet: it goes on to verify one
        Intent next = Users.nextStarted(signIn);
        assertEquals(AuthenticationType.PHONE_VERIFICATION, next.getSerializableExtra("page"));
        assertEquals(pin, CatfishService.getUserPIN());

        // the number and its code join the phone to this account: on to the main screen, not a new account's profile
        Activity number = Robolectric.buildActivity(AuthenticationActivity.class, next).setup().get();
        // The field takes the number without its leading 0, so 081230007654 is typed as
        // 81230007654.
        Screens.type(number, R.id.et_phone_number, PHONE.substring(1));
        Screens.click(number, R.id.btn_continue);
        Activity code = Users.follow(number);
        // The server's code is looked up by the full number with its 0, although the field got it
        // without.
        Screens.type(code, R.id.et_verify_code, s.verificationCode(PHONE));
        Screens.click(code, R.id.btn_verify);
        assertEquals(AlbusMainActivity.class.getName(), Users.nextStarted(code).getComponent().getClassName());
        assertEquals(pin, CatfishService.getUserPIN());
        // signing in later with that phone reaches the same account
        CatfishRESTAPI api = new CatfishRESTAPI();
        // Address of this test's server: ChatServer.HOST, a colon, then the port it runs on.
        String server = ChatServer.HOST + ":" + s.port();
        api.notifyToVerifyNumber(server, PHONE);
        // A fresh CatfishRESTAPI asks for a code and then verifies with it. The userpin returned
        // must be the e-mail account's own PIN.
        assertEquals(pin, api.verifyNumberForLoginRegister(server, PHONE, s.verificationCode(PHONE), null).userpin);
    }

    @Test
    public void signsInWithAPlusInTheEmail() {
        // A second account, whose address has a plus, gets its own PIN. The check below tells it
        // apart from the setUp account.
        String plusPin = Users.emailUserElsewhere(s, "bob+chat@example.com", "secret1");
        Activity signIn = Screens.signInPage();
        Screens.type(signIn, R.id.cet_email, "bob+chat@example.com");
        Screens.type(signIn, R.id.cet_pass, "secret1");
        Screens.click(signIn, R.id.btn_login);
        Screens.dialog(signIn, "LOGIN_ALERT_DIALOG").findViewById(R.id.btn_action).performClick();
        assertEquals(AuthenticationType.PHONE_VERIFICATION, Users.nextStarted(signIn).getSerializableExtra("page"));
        assertEquals(plusPin, CatfishService.getUserPIN());
    }

    @Test
    public void theEmailLinkStillOpensAfterANumberWasStarted() {
        Activity intro = Users.follow(Robolectric.buildActivity(com.dornebex.launchscreen.LaunchScreenActivityNew.class).setup().get());
        Screens.click(intro, R.id.btn_get_started);
        Activity phone = Users.follow(intro);
        // A partial number is typed before following the link, to show that the link still starts
        // the SIGN_IN page.
        Screens.type(phone, R.id.et_phone_number, "81");
        Screens.click(phone, R.id.tv_sign_in);
        assertEquals(AuthenticationType.SIGN_IN, Users.nextStarted(phone).getSerializableExtra("page"));
    }

    @Test
    public void wrongPasswordShowsTheCodeMessage() {
        Activity signIn = signIn("wrong12");
        TextView msg = Screens.dialog(signIn, "DIALOG_LOGIN_FAILED_WRONG_PASS").findViewById(R.id.tv_notif);
        // Expected text is login_error and register_error_auth_error joined by one space.
        assertEquals(signIn.getString(R.string.login_error) + " " + signIn.getString(R.string.register_error_auth_error), msg.getText().toString());
    }
}

/*
 * Drives the forgot-password flow against a stub chat server that already holds an e-mail account
 * created elsewhere. codePage() goes from the sign-in page through the e-mail page and the send
 * page to the page where the code is entered. One test enters the server's reset code and a new
 * password, then logs in with that password directly through CatfishRESTAPI. The other checks the
 * error shown for an empty code.
 */
package com.dornebex.authentication2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;
import com.bradera.service.CatfishRESTAPI;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import stubs.chatserver.ChatServer;

/** Forgot password from the sign-in page: send the code to the e-mail address, enter it with a new password. */
@RunWith(AppTestRunner.class)
public class ForgotPasswordTest {
    private static final String EMAIL = "carol@example.com";
    private ChatServer s;

    @Before
    public void setUp() throws Exception {
        s = Users.start();
        Users.emailUserElsewhere(s, EMAIL, "secret1");
    }

    @After
    public void tearDown() {
        Users.stop(s);
    }

    /**
     * Each click opens the next page, which Users.follow returns.
     */
    private Activity codePage() {
        Activity signIn = Screens.signInPage();
        Screens.click(signIn, R.id.tv_forgot);
        Activity forgot = Users.follow(signIn);
        Screens.type(forgot, R.id.cet_email, EMAIL);
        Screens.click(forgot, R.id.btn_next);
        Activity send = Users.follow(forgot);
        Screens.click(send, R.id.btn_send);
        return Users.follow(send);
    }

    @Test
    public void resetsThePassword() {
        Activity verify = codePage();
        Screens.type(verify, R.id.cet_reset_code, s.resetCode(EMAIL));
        Screens.type(verify, R.id.cet_pass, "newpass1");
        Screens.click(verify, R.id.btn_change);
        assertEquals(verify.getString(R.string.changed_pass_success), Screens.toast());
        CatfishRESTAPI api = new CatfishRESTAPI();
        // A result code of 0 from this direct login shows that the new password was accepted.
        assertEquals(0, api.loginBraderaAccount(ChatServer.HOST + ":" + s.port(), EMAIL, "newpass1", "other-" + EMAIL).code);
    }

    @Test
    public void emptyResetCodeShowsCantBeEmpty() {
        Activity verify = codePage();
        // The field first gets a character and is then emptied, so its error comes from the change
        // to empty text.
        Screens.type(verify, R.id.cet_reset_code, "1");
        Screens.type(verify, R.id.cet_reset_code, "");
        // The error text lives inside the custom field view, so it is looked up within that view.
        TextView error = verify.findViewById(R.id.cet_reset_code).findViewById(R.id.tv_error);
        assertEquals(verify.getString(R.string.cant_be_empty), error.getText().toString());
    }
}

/*
 * Drives the partner-ID login straight through the connection from Users.connect(), with a
 * recording callback, against the ChatServer that Users.start() returns and Users.stop() takes
 * back after each test. Setup first builds the launcher on a new device and hands it to
 * Users.nextStarted, so the app is waiting for a login. The test then polls the callback until
 * success or an error arrives and checks three things: both partner flags, a stored user PIN, and
 * the COMPLETE registration state.
 */
package com.dornebex.authentication2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bradera.base.Callback;
import com.bradera.base.Constant;
import com.bradera.model.Account;
import com.bradera.service.CatfishService;
import com.dornebex.launchscreen.LaunchScreenActivityNew;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.Users;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import stubs.chatserver.ChatServer;

/** Partner ID login (Bradera.paytrenLogin; no screen calls it) on a new device. */
@RunWith(AppTestRunner.class)
public class PartnerLoginTest {
    private ChatServer s;
    private final Login login = new Login();

    /**
     * Each callback sets its own field: onSuccessLoginToPaytren sets partner and onSuccess sets
     * success. The state-taking onError stores its state, and the no-argument onError stores -1 so
     * it is still non-null. The fields are volatile so that a write made on another thread is seen
     * by the polling condition.
     */
    static class Login implements Callback.PaytrenLoginCallback {
        volatile boolean partner, success;
        volatile Integer error;

        @Override
        public void onSuccessLoginToPaytren() {
            partner = true;
        }

        @Override
        public void onError(String message, int state) {
            error = state;
        }

        @Override
        public void onSuccess() {
            success = true;
        }

        @Override
        public void onError() {
            error = -1;
        }
    }

    @Before
    public void setUp() throws Exception {
        s = Users.start();
        // the launcher's account check on a new device leaves it waiting for a login
        Users.nextStarted(Robolectric.buildActivity(LaunchScreenActivityNew.class).setup().get());
    }

    @After
    public void tearDown() {
        Users.stop(s);
    }

    @Test
    public void partnerIdSignsIn() {
        Account account = new Account();
        account.setEmail("PID1001");
        account.setPassword("pw1001");
        Users.connect().paytrenLogin(account, login);
        // Ends on the first of success or any error. error starts null, so even a reported state
        // of 0 stops the wait.
        Users.await(() -> login.success || login.error != null, 20000);
        // Requires both the partner step and the final success, not just one of them.
        assertTrue(login.partner && login.success);
        assertNotNull(CatfishService.getUserPIN());
        assertEquals(Constant.RegistrationState.COMPLETE, Users.connect().getRegistrationState());
    }
}

/*
 * Sets up an old-style account directly on the stub server: a generated PIN registered with this
 * device's ID. It then starts the launch screen, which must route to the authentication page in
 * MIGRATION mode. The test fills in the e-mail and password and confirms the verify dialog. It
 * expects the profile setup screen next, the service to keep the old PIN, and a login with the new
 * e-mail and password to return that same PIN.
 */
package com.dornebex.authentication2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.dornebex.activity.RegisterSettingProfileActivity;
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

/** A device with an old PIN-only account is routed to migration and moves that account to an e-mail login. */
@RunWith(AppTestRunner.class)
public class MigrateTest {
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
    public void oldAccountMigratesToEmail() {
        // what an old app version did on this device: the PIN manager's PIN and device registration
        CatfishRESTAPI api = new CatfishRESTAPI();
        String server = ChatServer.HOST + ":" + s.port();
        String oldPin = api.generatePIN(server).userpin;
        // The device ID comes from the running service, so this registration matches the device
        // the launch screen checks.
        api.registerDevidNPin(server, oldPin, CatfishService.getServiceInstance().getDeviceId_2(), "k");

        Activity migrate = Users.follow(Robolectric.buildActivity(LaunchScreenActivityNew.class).setup().get());
        assertEquals(AuthenticationType.MIGRATION, migrate.getIntent().getSerializableExtra("page"));
        Screens.type(migrate, R.id.cet_email, "dave@example.com");
        Screens.type(migrate, R.id.cet_email_cek, "dave@example.com");
        Screens.type(migrate, R.id.cet_pass, "secret1");
        Screens.click(migrate, R.id.btn_register);
        // The dialog is found by its title text, and its action button is pressed to confirm.
        Screens.dialog(migrate, "VERIFY EMAIL REGISTER").findViewById(R.id.btn_action).performClick();

        assertEquals(RegisterSettingProfileActivity.class.getName(), Users.nextStarted(migrate).getComponent().getClassName());
        // The migration must keep the old PIN instead of creating a new one.
        assertEquals(oldPin, CatfishService.getUserPIN());
        assertEquals(oldPin, api.loginBraderaAccount(server, "dave@example.com", "secret1", "other").userpin);
    }
}

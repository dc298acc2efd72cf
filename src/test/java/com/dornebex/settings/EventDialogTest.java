/*
 * Runs the main screen against a local chat server started for each test. setUp registers a phone
 * account with a name but no user name, then binds an e-mail and password to it and activates it,
 * so that signInFromLauncher can walk the launcher, intro, phone and sign-in screens with those
 * credentials. Two tests drive the event dialog under the tag ALBUS_EVENT_DIALOG from its offer to
 * its name form, one of them across a screen recreation. A third swaps in a rewound static
 * session-check helper and waits for the session to change.
 */
package com.dornebex.settings;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.SessionCheckManager;
import com.dornebex.activity.AlbusMainActivity;
import com.dornebex.dialog.AlbusEventDialog;
import com.dornebex.launchscreen.LaunchScreenActivityNew;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import java.lang.reflect.Field;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import stubs.chatserver.ChatServer;

/** The main screen's checks: an account with no user name is offered one and sets it; an old session is renewed. */
@RunWith(AppTestRunner.class)
public class EventDialogTest {
    private static final String EMAIL = "carol@example.com";
    private ChatServer server;
    private String carol;

    @Before
    public void setUp() throws Exception {
        server = Users.start();
        // the dialogs are kept by event id for the process; a new process has none
        Field kept = AlbusEventDialog.class.getDeclaredField("sInstance");
        kept.setAccessible(true);
        ((Map<?, ?>) kept.get(null)).clear();
        // an older account made on another device: phone and e-mail, no user name
        carol = Screens.otherUser(server, "081277776666", "Carol");
        CatfishRESTAPI api = new CatfishRESTAPI();
        // The e-mail and password registered here are the ones signInFromLauncher types, and
        // activation takes the code the server issued for this e-mail, so sign-in depends on both
        // calls.
        api.registerBraderaAccount(Screens.host(server), EMAIL, "secret1", "other-carol", carol);
        api.activateBraderaUser(Screens.host(server), EMAIL, server.activationCode(EMAIL));
    }

    @After
    public void tearDown() {
        Users.stop(server);
    }

    /** Signs in on this device from the launcher; the main screen is started next. */
    private Activity signInFromLauncher() {
        // Each follow takes the activity the previous one started: the launcher leads to the
        // intro, its button to the phone screen, and the sign-in link from there to the form.
        Activity intro = Screens.follow(Robolectric.buildActivity(LaunchScreenActivityNew.class).setup().get(), Activity.class);
        intro.findViewById(R.id.btn_get_started).performClick();
        Activity phone = Screens.follow(intro, Activity.class);
        phone.findViewById(R.id.tv_sign_in).performClick();
        Activity signIn = Screens.follow(phone, Activity.class);
        Screens.type(signIn.findViewById(R.id.cet_email), EMAIL);
        Screens.type(signIn.findViewById(R.id.cet_pass), "secret1");
        signIn.findViewById(R.id.btn_login).performClick();
        // The login reply arrives asynchronously, so the alert is polled for up to 5000 ms before
        // its action button is pressed; callers follow the next screen from the returned activity.
        Users.await(() -> Screens.dialog(signIn, "LOGIN_ALERT_DIALOG") != null, 5000);
        Screens.dialog(signIn, "LOGIN_ALERT_DIALOG").findViewById(R.id.btn_action).performClick();
        return signIn;
    }

    @Test
    public void mainScreenOffersTheUserNameAndSetsIt() throws Exception {
        // it signs in on this device from the launcher; with its phone number known the main screen follows
        Activity signIn = signInFromLauncher();
        AlbusMainActivity main = Screens.follow(signIn, AlbusMainActivity.class);
        Users.await(() -> dialog(main) != null, 10000);
        // The first press turns the offer into the name form, which is only usable once
        // et_user_edittext exists, hence the second wait.
        dialog(main).findViewById(R.id.btn_action).performClick();
        Users.await(() -> dialog(main) != null && dialog(main).findViewById(R.id.et_user_edittext) != null, 5000);

        // the server refuses a name with characters it does not take
        setName(main, "carol@mitra");
        Users.await(() -> main.getString(R.string.username_bad_word).equals(Screens.toast()), 10000);

        // A refused name leaves the dialog open, so this name goes into the same form; success is
        // checked by toast, by the dialog closing and by the name the server returns for the
        // account's PIN.
        setName(main, "carol_mitra");
        Users.await(() -> main.getString(R.string.success_set_username).equals(Screens.toast()), 10000);
        Users.await(() -> dialog(main) == null, 5000);
        assertEquals("carol_mitra", Screens.call(server, "/username_get_username?nic_friend=" + carol)
                .getJSONObject("success").getString("username"));
    }

    @Test
    public void userNameOfferStaysUsableAfterTheScreenTurns() throws Exception {
        Activity signIn = signInFromLauncher();
        // The controller is kept, rather than following the started activity, so that the screen
        // can be recreated; nextStarted supplies the intent that sign-in launched.
        ActivityController<AlbusMainActivity> screen =
                Robolectric.buildActivity(AlbusMainActivity.class, Users.nextStarted(signIn)).setup();
        Users.await(() -> dialog(screen.get()) != null, 10000);

        // the screen turns while the offer shows: the system makes the screen and its dialog anew
        screen.recreate();
        // recreate replaces the activity instance, so the new one is fetched here; lambdas holding
        // the old reference would poll a destroyed screen.
        AlbusMainActivity main = screen.get();
        Users.await(() -> dialog(main) != null, 10000);
        dialog(main).findViewById(R.id.btn_action).performClick();
        Users.await(() -> dialog(main) != null && dialog(main).findViewById(R.id.et_user_edittext) != null, 5000);
        setName(main, "carol_mitra");
        Users.await(() -> main.getString(R.string.success_set_username).equals(Screens.toast()), 10000);
        Users.await(() -> dialog(main) == null, 5000);
    }

    @Test
    public void mainScreenRenewsTheSessionFiveMinutesAfterItsLastCheck() throws Exception {
        String dave = Users.signUpByPhone(server, "081200007777", "Dave");
        String old = CatfishService.getUserSession();
        // the session was last checked six minutes ago
        SessionCheckManager.EventHelper timer = new SessionCheckManager.EventHelper();
        Field last = SessionCheckManager.EventHelper.class.getDeclaredField("mLastSec");
        last.setAccessible(true);
        ((long[]) last.get(timer))[0] -= 6 * 60 * 1000;
        Field shared = SessionCheckManager.class.getDeclaredField("mEventHelper");
        shared.setAccessible(true);
        shared.set(null, timer);

        Screens.follow(Robolectric.buildActivity(LaunchScreenActivityNew.class).setup().get(), AlbusMainActivity.class);
        // Renewal shows as a changed session string, and the server's session_check must then
        // answer code 1 for the new session.
        Users.await(() -> !old.equals(CatfishService.getUserSession()), 10000);
        assertEquals(1, Screens.call(server, "/session_check?nic=" + dave + "&session=" + CatfishService.getUserSession())
                .getJSONObject("success").getInt("code"));
    }

    private static void setName(AlbusMainActivity main, String name) {
        ((EditText) dialog(main).findViewById(R.id.et_user_edittext)).setText(name);
        dialog(main).findViewById(R.id.btn_action).performClick();
    }

    private static View dialog(AlbusMainActivity main) {
        return Screens.dialog(main, "ALBUS_EVENT_DIALOG");
    }
}

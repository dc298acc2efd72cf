package stubs;


import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dornebex.authentication2.Screens;
import com.dornebex.launchscreen.LaunchScreenActivityNew;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import stubs.chatserver.ChatServer;

/**
 * The README's start command (not a test): Robolectric, the app's host here, launches the launcher activity with
 * the real CatfishService bound, against the chat-server stand-in, and a new user signs up by phone from there,
 * as the screens ask; it prints what each screen shows. Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AppTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ChatServer server = Users.start();
        try {
            Activity screen = show(Robolectric.buildActivity(LaunchScreenActivityNew.class).setup().get());
            screen = show(Users.follow(screen));                          // the introduction
            screen = show(tap(screen, R.id.btn_get_started));             // phone sign-up
            type(screen, R.id.et_phone_number, PHONE.substring(1));
            screen = show(tap(screen, R.id.btn_continue));                // the SMS code, which the stand-in keeps
            type(screen, R.id.et_verify_code, server.verificationCode(PHONE));
            screen = show(tap(screen, R.id.btn_verify));                  // the profile
            type(screen, R.id.cet_display_name, "New User");
            type(screen, R.id.cet_username, "newuser01");
            show(tap(screen, R.id.btn_set_profile));                      // the main screen
        } finally {
            Users.stop(server);
        }
    }

    private static final String PHONE = "081200000099";

    /** The user taps the view with this id; returns the screen that opens. */
    private static Activity tap(Activity screen, int id) {
        System.out.println("-> tap " + screen.getResources().getResourceEntryName(id));
        Screens.click(screen, id);
        return Users.follow(screen);
    }

    /** The user types text into the field with this id (or the shown field inside it). */
    private static void type(Activity screen, int id, String text) {
        System.out.println("-> type \"" + text + "\" in " + screen.getResources().getResourceEntryName(id));
        Screens.type(screen, id, text);
    }

    private static Activity show(Activity screen) {
        print(screen);
        return screen;
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}

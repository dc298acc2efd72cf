package stubs;


import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import com.dornebex.launchscreen.LaunchScreenActivityNew;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.Users;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import stubs.chatserver.ChatServer;

/**
 * The README's start command (not a test): Robolectric, the app's host here, launches the launcher activity with
 * the real CatfishService bound, against the chat-server stand-in, follows the screens it opens and prints what
 * each shows. Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AppTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ChatServer server = Users.start();
        try {
            Activity screen = Robolectric.buildActivity(LaunchScreenActivityNew.class).setup().get();
            for (int i = 0; i < 4 && screen != null; i++) {
                print(screen);
                final Activity current = screen;
                Intent next;
                try {
                    next = Users.nextStarted(current, 8000);
                } catch (AssertionError e) {
                    // nothing opened by itself: the user taps the screen's button, if it has one
                    Button button = firstButton(current.getWindow().getDecorView());
                    if (button == null) break;
                    System.out.println("-> tap \"" + button.getText() + "\"");
                    button.performClick();
                    next = Users.nextStarted(current, 8000);
                }
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
        } finally {
            Users.stop(server);
        }
    }

    private static Button firstButton(View view) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof Button) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = firstButton(((ViewGroup) view).getChildAt(i));
                if (b != null) return b;
            }
        }
        return null;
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

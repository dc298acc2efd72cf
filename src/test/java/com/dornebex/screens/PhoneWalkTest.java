/*
 * Walks sign-up and the main screen with real touch events only. Before each step, controlsShow
 * checks the screen's controls. touch then dispatches a press and a release at a control's centre
 * through the window, and type focuses a field by touch before setting its text. touch(Activity,
 * int) returns the activity so Users.follow can move the walk on, and the verification code is
 * asked from the ChatServer started for the test.
 */
package com.dornebex.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ScrollView;
import com.dornebex.activity.AlbusMainActivity;
import com.dornebex.authentication2.Screens;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import com.dornebex.launchscreen.LaunchScreenActivityNew;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import stubs.chatserver.ChatServer;

/**
 * A new user on a phone of 360 x 740 dp walks from the launcher to the main screen, its tabs, the friends list and the new-chat page by touch only: every
 * control of each screen on the way has a size and lies on the screen, and each touch reaches the control under it.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneWalkTest {
    /**
     * Typed into the number field without its first character, while verificationCode is asked
     * with the full number.
     */
    private static final String PHONE = "081200000077";

    @Test
    public void signUpAndTheTabsAreReachedByTouch() throws Exception {
        ScreenTable.phone();
        ChatServer s = Users.start();
        try {
            Activity intro = Users.follow(Robolectric.buildActivity(LaunchScreenActivityNew.class).setup().get());
            Activity number = Users.follow(touch(intro, R.id.btn_get_started));
            type(number, R.id.et_phone_number, PHONE.substring(1));
            Activity code = Users.follow(touch(number, R.id.btn_continue));
            type(code, R.id.et_verify_code, s.verificationCode(PHONE));
            Activity profile = Users.follow(touch(code, R.id.btn_verify));
            type(profile, R.id.cet_display_name, "Walker");
            type(profile, R.id.cet_username, "walker01");
            Activity main = Users.follow(touch(profile, R.id.btn_set_profile));
            assertEquals(AlbusMainActivity.class, main.getClass());
            Users.await(() -> main.findViewById(R.id.tl_home) != null, 10000);
            controlsShow(main);
            TabLayout tabs = main.findViewById(R.id.tl_home);
            ViewPager pages = main.findViewById(R.id.vp_home);
            // Tabs are touched from the last to the first, and each touch must move the pager to
            // that tab's index. The touch goes to the tab's view, the parent of its custom view.
            for (int i = tabs.getTabCount() - 1; i >= 0; i--) {
                touch(main, (View) tabs.getTabAt(i).getCustomView().getParent());
                assertEquals("tab " + i, i, pages.getCurrentItem());
                Users.await(() -> true, 300);
                controlsShow(main);
            }
            controlsShow(Users.follow(touch(main, R.id.rl_friends)));
            // Tab 1 is selected again before fab_chats is touched, because touch fails unless the
            // control lies wholly on the screen.
            touch(main, (View) tabs.getTabAt(1).getCustomView().getParent());
            controlsShow(Users.follow(touch(main, R.id.fab_chats)));
        } finally {
            Users.stop(s);
        }
    }

    /** Touches the field as a user does, which must focus it, and types. */
    private static void type(Activity a, int id, String text) {
        controlsShow(a);
        EditText field = Screens.field(a, id);
        touch(a, field);
        assertTrue(name(field) + " takes no focus by touch", field.hasFocus());
        field.setText(text);
    }

    private static Activity touch(Activity a, int id) {
        controlsShow(a);
        touch(a, a.findViewById(id));
        return a;
    }

    /** Presses and releases at the control's centre, through the window; the control under the finger must be it. */
    private static void touch(Activity a, View v) {
        assertTrue(name(v) + " is not on the screen", onScreen(v));
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The centre is taken in window coordinates: a view at (40, 100) that is 200 x 48 px is
        // pressed at (140, 124).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A view inside a scrolling container becomes pressed only after a short delay, so the
        // looper runs 200 ms first. The pressed state is read before the release, which clears it.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        boolean reached = v.isPressed();
        a.getWindow().getDecorView().dispatchTouchEvent(
                MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(name(v) + " is not reached by a touch at its centre", reached);
    }

    /** Every shown control of the screen (a view with a click listener, a text field) has a size and lies on it. */
    private static void controlsShow(Activity a) {
        View root = a.getWindow().getDecorView();
        // A fresh layout pass, run on the looper, makes sizes and positions match the screen as it
        // is now. All faults are gathered, then reported in one assertion.
        root.requestLayout();
        ShadowLooper.idleMainLooper();
        List<String> faults = new ArrayList<>();
        check(root, false, faults);
        assertTrue(a.getClass().getSimpleName() + ": " + faults, faults.isEmpty());
    }

    private static void check(View v, boolean scrolled, List<String> faults) {
        // A view that is not VISIBLE hides its whole subtree, so nothing under it is checked.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v.hasOnClickListeners() || v instanceof EditText) {
            if (v.getWidth() == 0 || v.getHeight() == 0) faults.add(name(v) + " is 0 px");
            else if (!scrolled && !onScreen(v)) faults.add(name(v) + " is off the screen");
        }
        if (v instanceof ViewGroup) {
            // Children of a ScrollView, list, pager or RecyclerView may rightly lie beyond the
            // window. From such a container down, only the zero-size rule applies, while the
            // container itself is still judged by its parent's flag.
            boolean inner = scrolled || v instanceof ScrollView || v instanceof AbsListView || v instanceof ViewPager
                    || v instanceof android.support.v7.widget.RecyclerView;
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) check(((ViewGroup) v).getChildAt(i), inner, faults);
        }
    }

    private static boolean onScreen(View v) {
        View root = v.getRootView();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Compares the window position with the root view's size. On a 1080 px wide root, a view
        // at x 1000 that is 100 px wide ends at 1100 and counts as off the screen.
        return v.getWidth() > 0 && v.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + v.getWidth() <= root.getWidth() && at[1] + v.getHeight() <= root.getHeight();
    }

    private static String name(View v) {
        // Views without an id (getId() is -1) are named by their class.
        return v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName();
    }
}

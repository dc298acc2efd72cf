/*
 * Checks that a signed-out install can open every launch, introduction and sign-up or sign-in
 * screen. The first test hands ScreenTable.openAll a list of rows. Each row holds an activity
 * class, a fragment class or null, and then extras as alternating keys and values; the auth helper
 * builds the rows for both authentication activity sets. The other two tests work the introduction
 * pager directly: one fakes a swipe and checks the page indicators, and the other recreates the
 * activity and checks the second page's fragment. Each test gets its own chat server stub, started
 * in setUp and stopped in tearDown.
 */
package com.dornebex.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.SlowViewPager;
import android.widget.ImageView;
import android.widget.TextView;
import com.dornebex.activity.RegisterActivity;
import com.dornebex.activity.SplashScreenActivity;
import com.dornebex.authentication2.AuthenticationActivity;
import com.dornebex.authentication2.AuthenticationType;
import com.dornebex.authentication2.VerificationFragment;
import com.dornebex.authentication2.PhoneNumberFragment;
import com.dornebex.authentication2.MigrateFragment;
import com.dornebex.authentication2.ForgotPasswordVerifyFragment;
import com.dornebex.authentication2.ForgotPasswordCodeFragment;
import com.dornebex.authentication2.ForgotPasswordFragment;
import com.dornebex.authentication2.SignInFragment;
import com.dornebex.authentication2.SignUpFragment;
import com.dornebex.fragment.ForgotVerifyPasswordFragment;
import com.dornebex.fragment.LoginFragment;
import com.dornebex.fragment.MigrationFragment;
import com.dornebex.fragment.RegCheckingAccountFragment;
import com.dornebex.fragment.RegVerifyFragment;
import com.dornebex.fragment.RegistrationFragment;
import com.dornebex.introduction2.IntroductionActivity;
import com.dornebex.launchscreen.LaunchScreenActivity;
import com.dornebex.launchscreen.LaunchScreenActivityNew;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import stubs.chatserver.ChatServer;

/** A new install: the launch chains, the introductions and every sign-up/sign-in page come up. */
@RunWith(AppTestRunner.class)
public class SignedOutScreensTest {
    /**
     * Shared by every row whose page takes an "email" extra, so those pages all receive the same
     * address.
     */
    private static final String EMAIL = "ana@example.com";
    /**
     * Holds the server returned by Users.start, so that tearDown can pass the same instance to
     * Users.stop.
     */
    private ChatServer s;

    @Before
    public void setUp() throws Exception {
        ScreenTable.phone();
        s = Users.start();
    }

    @After
    public void tearDown() {
        Users.stop(s);
    }

    @Test
    public void launchAndSignUpScreensInflate() {
        // The first six rows put null in the fragment slot, so they name only an activity. Ten
        // auth rows follow that use the authentication2 enum, then eight that use the older
        // authentication enum, then six RegisterActivity rows that pick their fragment with an
        // integer "page". For example, the ForgotVerifyPasswordFragment row passes "page" 6,
        // "email" EMAIL and "identity" 8.
        ScreenTable.openAll(
                new Object[] {LaunchScreenActivityNew.class, null},
                new Object[] {LaunchScreenActivity.class, null},
                new Object[] {SplashScreenActivity.class, null},
                new Object[] {IntroductionActivity.class, null},
                new Object[] {com.dornebex.introduction.IntroductionActivity.class, null},
                new Object[] {com.dornebex.activity.IntroductionActivity.class, null},
                auth(AuthenticationType.SIGN_UP, SignUpFragment.class),
                auth(AuthenticationType.SIGN_IN, SignInFragment.class),
                auth(AuthenticationType.VERIFY_ACCOUNT, RegVerifyFragment.class, "email", EMAIL),
                auth(AuthenticationType.FORGOT_PASSWORD, ForgotPasswordFragment.class),
                auth(AuthenticationType.FORGOT_PASSWORD_CODE, ForgotPasswordCodeFragment.class, "email", EMAIL),
                auth(AuthenticationType.FORGOT_PASSWORD_VERIFY, ForgotPasswordVerifyFragment.class, "email", EMAIL, "identity", 8),
                auth(AuthenticationType.MIGRATION, MigrateFragment.class),
                auth(AuthenticationType.CHECKING_ACCOUNT, RegCheckingAccountFragment.class),
                auth(AuthenticationType.PHONE_VERIFICATION, PhoneNumberFragment.class),
                auth(AuthenticationType.PHONE_WAIT_VERIFICATION, VerificationFragment.class, "id", "081234567800"),
                auth(com.dornebex.authentication.AuthenticationType.SIGN_UP, com.dornebex.authentication2.SignUpFragment.class),
                auth(com.dornebex.authentication.AuthenticationType.SIGN_IN, com.dornebex.authentication.SignInFragment.class),
                auth(com.dornebex.authentication.AuthenticationType.VERIFY_ACCOUNT, RegVerifyFragment.class, "email", EMAIL),
                auth(com.dornebex.authentication.AuthenticationType.FORGOT_PASSWORD, com.dornebex.authentication.ForgotPasswordFragment.class),
                auth(com.dornebex.authentication.AuthenticationType.FORGOT_PASSWORD_CODE, com.dornebex.authentication.ForgotPasswordCodeFragment.class, "email", EMAIL),
                auth(com.dornebex.authentication.AuthenticationType.FORGOT_PASSWORD_VERIFY, com.dornebex.authentication.ForgotPasswordVerifyFragment.class, "email", EMAIL, "identity", 8),
                auth(com.dornebex.authentication.AuthenticationType.MIGRATION, com.dornebex.authentication.MigrateFragment.class),
                auth(com.dornebex.authentication.AuthenticationType.CHECKING_ACCOUNT, RegCheckingAccountFragment.class),
                new Object[] {RegisterActivity.class, RegistrationFragment.class, "page", 0},
                new Object[] {RegisterActivity.class, LoginFragment.class, "page", 3},
                new Object[] {RegisterActivity.class, com.dornebex.fragment.ForgotPasswordFragment.class, "page", 4},
                new Object[] {RegisterActivity.class, ForgotVerifyPasswordFragment.class, "page", 6, "email", EMAIL, "identity", 8},
                new Object[] {RegisterActivity.class, MigrationFragment.class, "page", 7},
                new Object[] {RegisterActivity.class, RegCheckingAccountFragment.class, "page", 8});
    }

    @Test
    public void introductionPagerPagesOnASwipe() {
        // a swipe to the left on the first page, as the user moves through the introduction
        IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        // The pager is looked up on the activity after setup, so the view hierarchy already exists
        // and the pager has been laid out to a width.
        SlowViewPager pager = (SlowViewPager) intro.findViewById(R.id.svp_introduction);
        // The three fake-drag calls must come in this order: begin starts the drag, fakeDragBy
        // moves it, and end releases it so the pager settles.
        pager.beginFakeDrag();
        // A negative distance of 60% of the width drags the content left, toward the next page.
        // For a pager 480 wide, that is -288.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        // After the drag the pager is expected to rest on page 1, with indicator 1 lit and
        // indicator 0 dimmed.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.ic_page_on, drawable(intro, R.id.iv_indicator_1));
        assertEquals(R.drawable.ic_page_off, drawable(intro, R.id.iv_indicator_0));
    }

    @Test
    public void introductionPagesComeBackWhenTheActivityIsRecreated() {
        // a rotation on the second page of either introduction: the pager's pages are made again from their saved state
        for (Class<? extends Activity> type : Arrays.asList(IntroductionActivity.class, com.dornebex.introduction.IntroductionActivity.class)) {
            // setup() runs the activity through create, start and resume, so the pager and its
            // adapter exist before the page is changed.
            ActivityController<? extends Activity> intro = Robolectric.buildActivity(type).setup();
            ((SlowViewPager) intro.get().findViewById(R.id.svp_introduction)).setCurrentItem(1, false);
            // recreate replaces the activity held by the controller, so every line after it calls
            // intro.get() again instead of reusing the old instance.
            intro.recreate();
            // The tag "android:switcher:<pager id>:1" is the name under which FragmentPagerAdapter
            // files the fragment at position 1. The test finds the restored page through that
            // name.
            Fragment second = ((FragmentActivity) intro.get()).getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.svp_introduction + ":1");
            TextView subtitle = (TextView) second.getView().findViewById(R.id.tv_subtitle);
            // The restored second page must show the second subtitle string, the same in both
            // introductions.
            assertEquals(intro.get().getString(R.string.intro_subtitle_2), subtitle.getText().toString());
        }
    }

    /**
     * Returns the resource id the indicator's drawable was created from, so the assertions can
     * compare it with R.drawable ids.
     */
    private static int drawable(IntroductionActivity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** AuthenticationActivity of the set the page type belongs to, on that page. */
    static Object[] auth(Enum<?> page, Class<?> fragment, Object... extras) {
        // Four fixed slots hold the activity, the fragment, "page" and the enum, followed by the
        // extras. Two extras, "email" and EMAIL, make an array of six.
        Object[] row = new Object[4 + extras.length];
        // Only the authentication2 enum selects the authentication2 activity. Any other enum,
        // including the older authentication type, selects the older AuthenticationActivity.
        row[0] = page instanceof AuthenticationType ? AuthenticationActivity.class : com.dornebex.authentication.AuthenticationActivity.class;
        row[1] = fragment;
        row[2] = "page";
        row[3] = page;
        // The extras keep their order after the page pair, so their key and value alternation is
        // preserved.
        System.arraycopy(extras, 0, row, 4, extras.length);
        return row;
    }
}

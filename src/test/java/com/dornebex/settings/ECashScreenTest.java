/*
 * Drives the e-cash settings page, SettingsMenuActivity with "page" 44, against an e-cash gateway
 * stub and the chat server stub. registerBySms walks the SMS registration up to the PIN dialog. It
 * clicks login, agrees in the SMS dialog, waits for the outgoing SMS, posts the simulated SMS to
 * the gateway and idles the main looper. The tests then log in and transfer, let registration
 * fail, destroy the page mid-login, or recreate it while a progress dialog is shown. The dialog
 * helper finds a dialog by class among the support fragment manager's added fragments, so each
 * lookup returns the current instance, even after a recreate.
 */
package com.dornebex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.bradera.ecash.ECash;
import com.bradera.ecash.Wallets;
import com.bradera.ecash.api.Constant;
import com.dornebex.activity.SettingsMenuActivity;
import com.dornebex.ecash.ECashPINDialogFragment;
import com.dornebex.ecash.ECashProgressCustomDialogFragment;
import com.dornebex.ecash.ECashProgressVerifyDialogFragment;
import com.dornebex.ecash.ECashSMSVerifyDialogFragment;
import com.dornebex.ecash.ECashTransferActivity;
import com.dornebex.ecash.EcashTransferValidateDialogFragment;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import stubs.chatserver.ChatServer;
import stubs.ecashgateway.ECashGateway;

/** E-cash from its settings page (SettingsMenuActivity page 44; the row to it is hidden in SettingsFragment). */
@RunWith(AppTestRunner.class)
public class ECashScreenTest {
    private static final String RECEIVER = Wallets.RECEIVER;
    private ECashGateway gateway;
    private ChatServer server;

    @Before
    public void setUp() throws Exception {
        // The gateway and server are started fresh for each test and stopped in tearDown.
        gateway = Wallets.start();
        server = Users.start();
        // a fresh install: no e-cash account from an earlier run in this process
        ECash.initializeApi(RuntimeEnvironment.getApplication());
        ECash.clearAccount();
    }

    @After
    public void tearDown() {
        Wallets.stop(gateway);
        Users.stop(server);
    }

    @Test
    public void registerBysmsLogInAndTransferWithOtp() {
        // Each test that needs a registered device goes through the full SMS registration first;
        // the PIN dialog is open when it returns.
        SettingsMenuActivity page = registerBySms();
        type(page, ECashPINDialogFragment.class, R.id.et_pin, Wallets.PIN);
        click(page, ECashPINDialogFragment.class, R.id.bt_submit);
        // The test waits for a started activity before checking the toast, so a successful login
        // is proven by the next screen opening.
        Users.await(() -> shadowOf(page).peekNextStartedActivity() != null, 10000);
        assertEquals(page.getString(R.string.ecash_toast_login_succes), Screens.toast());

        ECashTransferActivity transfer = Screens.follow(page, ECashTransferActivity.class);
        TextView balance = (TextView) transfer.findViewById(R.id.tv_balance);
        // The balance is awaited because the transfer screen fills it in after opening; 250000 is
        // the starting balance these tests expect from the gateway stub.
        Users.await(() -> "250000".contentEquals(balance.getText()), 10000);

        // Sending 150000 out of 250000 leaves the sender 100000 and gives the receiver 150000.
        // This transfer expects the OTP field to be shown.
        transferTo(transfer, "150000", true);
        Users.await(() -> transfer.getString(R.string.ecash_toast_transfer_succes).equals(Screens.toast()), 10000);
        assertEquals(150000, gateway.balance(RECEIVER));
        assertEquals(100000, gateway.balance(Constant.DEFAULT_TEST_MSISDN));

        // more than is left: the gateway refuses and the screen says so
        transferTo(transfer, "100001", false);
        // 100001 is one more than the 100000 left, so both balances must stay as they were.
        Users.await(() -> transfer.getString(R.string.ecash_toast_transfer_failed).equals(Screens.toast()), 10000);
        assertEquals(100000, gateway.balance(Constant.DEFAULT_TEST_MSISDN));
        assertEquals(150000, gateway.balance(RECEIVER));
    }

    @Test
    public void wrongPinAtLoginIsRefused() {
        SettingsMenuActivity page = registerBySms();
        // Any PIN other than Wallets.PIN; on failure the page must not start another activity.
        type(page, ECashPINDialogFragment.class, R.id.et_pin, "111111");
        click(page, ECashPINDialogFragment.class, R.id.bt_submit);
        Users.await(() -> page.getString(R.string.ecash_toast_login_failed).equals(Screens.toast()), 10000);
        assertNull(shadowOf(page).peekNextStartedActivity());
    }

    @Test
    public void registrationTheGatewayNeverGotSaysSo() {
        SettingsMenuActivity page = Screens.open(SettingsMenuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsMenuActivity.class).putExtra("page", 44));
        page.findViewById(R.id.bt_login).performClick();
        click(page, ECashSMSVerifyDialogFragment.class, R.id.bt_agree);
        Users.await(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null, 10000);
        // the SMS never reaches the gateway, so it cannot validate the device
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        // After 20 seconds of looper time the page reports failure, and neither the verification
        // progress dialog nor the PIN dialog may remain.
        Users.await(() -> page.getString(R.string.ecash_toast_failed).equals(Screens.toast()), 10000);
        assertNull(dialog(page, ECashProgressVerifyDialogFragment.class));
        assertNull(dialog(page, ECashPINDialogFragment.class));
    }

    @Test
    public void leavingThePageBeforeTheLoginAnswersIsNoCrash() {
        ActivityController<SettingsMenuActivity> c = Robolectric.buildActivity(SettingsMenuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsMenuActivity.class).putExtra("page", 44)).setup();
        registerBySms(c.get());
        type(c.get(), ECashPINDialogFragment.class, R.id.et_pin, Wallets.PIN);
        click(c.get(), ECashPINDialogFragment.class, R.id.bt_submit);
        // The controller takes the page through pause, stop and destroy while the login request is
        // still outstanding.
        c.pause().stop().destroy();
        // the gateway's answer then comes to a page that is gone
        long end = System.currentTimeMillis() + 3000;
        // The condition simply waits three seconds of wall-clock time for the late answer to
        // arrive. The test passes as long as nothing throws meanwhile.
        Users.await(() -> System.currentTimeMillis() > end, 10000);
    }

    @Test
    public void progressMessageStaysOverARotation() {
        ActivityController<SettingsMenuActivity> c = Robolectric.buildActivity(SettingsMenuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsMenuActivity.class).putExtra("page", 44)).setup();
        // The dialog is shown with an empty tag; the test finds it by class, not by tag.
        new ECashProgressCustomDialogFragment("Loading...").show(c.get().getSupportFragmentManager(), "");
        // After recreate, c.get() is the new activity, and the dialog must have been rebuilt by
        // its fragment manager with the same message.
        c.recreate();
        Users.await(() -> dialog(c.get(), ECashProgressCustomDialogFragment.class) != null, 5000);
        View shown = dialog(c.get(), ECashProgressCustomDialogFragment.class).getView();
        assertEquals("Loading...", ((TextView) shown.findViewById(R.id.tv_ecash_progress_message)).getText().toString());
    }

    private static SettingsMenuActivity registerBySms() {
        // Opens a fresh e-cash page and registers from it; the other overload serves tests that
        // hold their own controller.
        return registerBySms(Screens.open(SettingsMenuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsMenuActivity.class).putExtra("page", 44)));
    }

    /** Registers the device by SMS from the e-cash page, up to the PIN dialog. */
    private static SettingsMenuActivity registerBySms(SettingsMenuActivity page) {
        page.findViewById(R.id.bt_login).performClick();
        click(page, ECashSMSVerifyDialogFragment.class, R.id.bt_agree);
        Users.await(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null, 10000);
        // the operator hands the SMS on to the gateway, as the app's SimulateSMS posts it
        ECash.newSimulateSMSRequest().executeSync();
        // Idling 20 seconds of main-looper time runs the delayed work scheduled after the SMS was
        // handed to the gateway.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        Users.await(() -> dialog(page, ECashPINDialogFragment.class) != null, 10000);
        // This toast is read right after the PIN dialog appears, so it is the registration success
        // message, not one from later steps.
        assertEquals(page.getString(R.string.ecash_toast_succes), Screens.toast());
        return page;
    }

    /**
     * Fills the destination and amount fields, submits, and works the confirmation dialog. The OTP
     * field must be VISIBLE when otp is true and GONE otherwise. With otp false the field is still
     * set to "". The method returns once the confirmation dialog is gone, whatever the transfer's
     * outcome.
     */
    private void transferTo(ECashTransferActivity transfer, String amount, boolean otp) {
        ((EditText) transfer.findViewById(R.id.et_tujuan)).setText(RECEIVER);
        ((EditText) transfer.findViewById(R.id.et_jumlah)).setText(amount);
        transfer.findViewById(R.id.bt_transfer).performClick();
        Users.await(() -> dialog(transfer, EcashTransferValidateDialogFragment.class) != null, 10000);
        View confirm = dialog(transfer, EcashTransferValidateDialogFragment.class).getView();
        assertTrue(confirm.findViewById(R.id.et_otp).getVisibility() == (otp ? View.VISIBLE : View.GONE));
        ((EditText) confirm.findViewById(R.id.et_pin)).setText(Wallets.PIN);
        // the code the gateway sent to the member's phone for this transfer
        ((EditText) confirm.findViewById(R.id.et_otp)).setText(otp ? gateway.otp(Constant.DEFAULT_TEST_MSISDN) : "");
        confirm.findViewById(R.id.bt_submit).performClick();
        Users.await(() -> dialog(transfer, EcashTransferValidateDialogFragment.class) == null, 5000);
    }

    private static DialogFragment dialog(FragmentActivity activity, Class<? extends DialogFragment> type) {
        java.util.List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        // getFragments can return null in the support library, so null is treated as an empty
        // list.
        for (Fragment f : shown == null ? java.util.Collections.<Fragment>emptyList() : shown) {
            // isAdded skips fragments still listed after removal. The first match is returned.
            if (type.isInstance(f) && f.isAdded()) return (DialogFragment) f;
        }
        return null;
    }

    private static void click(FragmentActivity activity, Class<? extends DialogFragment> type, int button) {
        // The dialog is looked up again after the wait, so the click reaches the instance that is
        // shown now.
        Users.await(() -> dialog(activity, type) != null, 10000);
        dialog(activity, type).getView().findViewById(button).performClick();
    }

    /**
     * Does not wait for the dialog, so it must be called only after the dialog is known to be
     * shown, as after registerBySms.
     */
    private static void type(FragmentActivity activity, Class<? extends DialogFragment> type, int field, String text) {
        ((EditText) dialog(activity, type).getView().findViewById(field)).setText(text);
    }
}

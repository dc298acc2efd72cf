/*
 * Drives one account through device registration by SMS, PIN login and member transfers against
 * the gateway stub, checking the balances on both sides after each step. AsyncTasks run inline and
 * the main looper is stepped by hand, so every request finishes before its assertions.
 */
package com.bradera.ecash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;

import com.bradera.ecash.api.Constant;
import com.bradera.ecash.api.ResponseStatus.StatusCode;
import com.bradera.ecash.api.Result;
import com.bradera.ecash.model.ECashAccount;
import com.bradera.ecash.model.ECashTransfer;
import com.obbenex.paytrenmessenger.AppTestRunner;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.ecashgateway.ECashGateway;

@RunWith(AppTestRunner.class)
public class ECashTest {
    private static final String RECEIVER = Wallets.RECEIVER;
    private ECashGateway gateway;

    @Before
    public void setUp() throws Exception {
        gateway = Wallets.start();
        // Runs AsyncTask background work on the calling thread; results posted to the main looper
        // still wait until it is idled.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    @After
    public void tearDown() {
        Wallets.stop(gateway);
    }

    @Test
    public void registerLoginTransferWithOtpAndOverdraft() {
        // Fixes the device id that the registration SMS must carry.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        ECash.initializeApi(RuntimeEnvironment.getApplication());

        final boolean[] verified = { false };
        ECash.registerDevice(new ECashCallback() {
            public void onVerified() { verified[0] = true; }
            public void onResult(Result<?> result) { }
            public void onFailed() { }
        });
        // Runs the main-thread work of registerDevice, which sends the SMS checked next.
        shadowOf(Looper.getMainLooper()).idle();
        String sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        assertEquals("EMONEY REG CHAT 9774d56d682e549c", sms);
        // the operator hands the SMS to the gateway; SimulateSMS posts that same text
        ECash.newSimulateSMSRequest().executeSync();
        // Advances the paused main looper by 20 seconds so delayed tasks in that span run;
        // onVerified must have fired by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(verified[0]);

        assertEquals(StatusCode.RESPONSE_PROCESSED, ECash.newLoginRequest(Wallets.PIN).executeSync().getStatusCode());
        assertEquals(Constant.DEFAULT_TEST_MSISDN, ECash.getAccount().getMsisdn());
        // After login the stub account holds 250000.
        assertEquals(250000, balance());

        ECashTransfer transfer = new ECashTransfer();
        transfer.setReceiverMsisdn(RECEIVER);
        transfer.setAmount(150000);
        assertEquals(StatusCode.RESPONSE_PROCESSED,
                ECash.newTransferMemberInquiryRequest(transfer).executeSync().getStatusCode());
        // A 150000 transfer needs an OTP, which is taken from the gateway for the sender's number
        // and passed to the payment.
        assertTrue(transfer.isNeedOtp());
        assertEquals(StatusCode.RESPONSE_PROCESSED,
                ECash.newTransferMemberPaymentRequest(transfer, Wallets.PIN,
                        gateway.otp(Constant.DEFAULT_TEST_MSISDN)).executeSync().getStatusCode());
        // 250000 - 150000 leaves 100000 for the sender, and the receiver gains the full 150000.
        assertEquals(100000, balance());
        assertEquals(150000, gateway.balance(RECEIVER));

        ECashTransfer tooMuch = new ECashTransfer();
        tooMuch.setReceiverMsisdn(RECEIVER);
        // One more than the 100000 left, so the inquiry reports INSUFFICIENT_BALANCE.
        tooMuch.setAmount(100001);
        assertEquals("INSUFFICIENT_BALANCE", ECash.newTransferMemberInquiryRequest(tooMuch).executeSync().getStatus());
        // the confirmation dialog hands over its hidden OTP field as ""
        Result<?> refused = ECash.newTransferMemberPaymentRequest(tooMuch, Wallets.PIN, "").executeSync();
        assertEquals("INSUFFICIENT_BALANCE", refused.getStatus());
        assertEquals(StatusCode.RESPONSE_ERROR_GENERAL, refused.getStatusCode());
        // The refused payment moved nothing: both balances are as before.
        assertEquals(100000, balance());
        assertEquals(150000, gateway.balance(RECEIVER));
    }

    /**
     * Reads the balance through a synchronous inquiry, casting its result data to ECashAccount.
     */
    private int balance() {
        return ((ECashAccount) ECash.newBalanceInquiryRequest().executeSync().getResultData()).getBalance();
    }
}

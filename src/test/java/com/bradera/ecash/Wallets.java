package com.bradera.ecash;

import com.bradera.ecash.api.Constant;
import com.bradera.ecash.security.ECashPublicKey;
import java.lang.reflect.Field;
import stubs.ecashgateway.ECashGateway;

/**
 * Test helper: the wallet-gateway stand-in with two wallets, and the app pointed at it.
 *
 *   ECashGateway g = Wallets.start();   // Constant.DEFAULT_TEST_MSISDN (250000, PIN) and RECEIVER (0)
 *   Wallets.stop(g);                    // in @After
 */
public final class Wallets {
    public static final String PIN = "123456";
    public static final String RECEIVER = "081211112222";

    private Wallets() {
    }

    public static ECashGateway start() throws Exception {
        ECashGateway g = ECashGateway.start(0);
        g.addMember(Constant.DEFAULT_TEST_MSISDN, 250000, PIN);
        g.addMember(RECEIVER, 0, "654321");
        System.setProperty("ecash.gateway.url", "http://127.0.0.1:" + g.port() + ECashGateway.BASE_PATH);
        // the PIN and OTP go sealed for the stand-in's own key (it can't read what the real gateway's key seals)
        for (String f : new String[] {"mPublicKeyBase64", "mPublicKey"}) {
            Field key = ECashPublicKey.class.getDeclaredField(f);
            key.setAccessible(true);
            key.set(null, f.equals("mPublicKeyBase64") ? g.publicKey() : null);
        }
        return g;
    }

    public static void stop(ECashGateway g) {
        System.clearProperty("ecash.gateway.url");
        g.stop();
    }
}

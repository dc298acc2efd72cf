/*
 * Builds an RSA public key from an embedded Base64 X.509 encoding and keeps it in a static field,
 * so the encryption in ECashSecure reuses one parsed key.
 */
package com.bradera.ecash.security;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

public class ECashPublicKey {
    private static PublicKey mPublicKey = null;
    private static String mPublicKeyBase64 = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDwpQCsAA+Odr62rL2k7uAzO6LSX/Edx+SCaKUKuD0xjnAUeM03NbIavFG5bryQgGhDuvwdpgj56NoULvlmkE0Jx1nLkOlVY0blc0GO9ZWXmyeSNcTJtDwKBEkRN529cwG3xzbo77E7wwj4M/keCepVuW6yA1xGMp4swMqw9qe4zwIDAQAB";

    /**
     * The first call decodes and parses the key, and later calls return the cached instance; if
     * decoding or parsing throws, the cache stays null and the next call tries again.
     */
    public static PublicKey get() throws Exception {
        if (mPublicKey != null) {
            return mPublicKey;
        }
        byte[] byteKey = Base64.decode(mPublicKeyBase64, Base64.DEFAULT);
        X509EncodedKeySpec X509publicKey = new X509EncodedKeySpec(byteKey);
        KeyFactory kf = KeyFactory.getInstance("RSA");

        mPublicKey = kf.generatePublic(X509publicKey);
        return mPublicKey;
    }
}

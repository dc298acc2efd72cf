package com.bradera.ecash.security;

import android.util.Base64;

import java.security.InvalidKeyException;

import javax.crypto.Cipher;

public class ECashSecure {

    public static String encrypt(String message) throws InvalidKeyException, Exception {
        //Get an instance of the Cipher for RSA encryption/decryption
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        //Initiate the Cipher, telling it that it is going to Encrypt, giving it the public key
        c.init(Cipher.ENCRYPT_MODE, ECashPublicKey.get());

        // getBytes() uses the platform default charset. PKCS#1 padding limits plaintext to the key
        // length in bytes minus 11, so longer messages throw.
        return Base64.encodeToString(c.doFinal(message.getBytes()), Base64.DEFAULT);
    }
}

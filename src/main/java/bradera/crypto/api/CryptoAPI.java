/*
 * Encrypts requests and decrypts responses in a hybrid RSA and AES packet format, carried as
 * URL-safe Base64. encryptData makes a fresh 16-byte AES session key and wraps it with an RSA
 * public key. That key is parsed once from an embedded Base64 blob and cached in static fields
 * shared by all instances. The session key stays in the instance, and decryptData uses it to
 * unwrap a second AES key from the response, which then opens the payload. So a successful
 * encryptData must come before decryptData on the same object, and each new encryptData replaces
 * the key the next decryption uses.
 */
package bradera.crypto.api;

import android.util.Base64;

import bradera.crypto.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p><b>Package:</b> bradera.crypto.api</p>
 * <p>Class: CryptoAPI</p>
 * <p>Manage the cryptography interface to encrypt and decrypt data</p>
 */
public class CryptoAPI {
    public static final String TAG = "CryptoAPI";

    /**
     * Packet type values in the header: requests are written with 2, and decryptData only accepts
     * packets carrying 3.
     */
    private static final int CFCRYPTO_PKT_REQ               = 2;
    private static final int CFCRYPTO_PKT_RESP              = 3;

    /**
     * Length of the key block in both packet layouts; the request size calculation assumes the RSA
     * output is exactly this many bytes.
     */
    private static final int RSA_BYTES_SIZE                 = 128;
    private static final int AES_BYTES_SIZE                 = 16;
    private static final int AES_IV_SIZE                    = 16;
    private static final int AES_BLOCK_SIZE                 = 16; // 128-bit

    private static String pubCert      =     "AAAAgJLPbKBPKeh6xP6iB_fa4400H0CfjMpZhlqaeK9mTOopghGzVOJXuDOCiW6GGHtrdCVePR6o58AdbQvsSevM_VlaPKiBBf0xQPB2l0QA3W_6jAnljGvpQOAaiYJANwtedFt7es4ZsRKZkj85gV5eIcq_ioVigHf474xYNe3_QX4hAAAAAwEAAQ==";

    /**
     * Session AES key shared by encryptData and decryptData; mValidKeyc is true only after an
     * encryptData call that finished without a caught exception.
     */
    private byte[] mKEYC = new byte[16];
    private boolean mValidKeyc = false;

    /**
     * Cached key material, filled lazily by loadPublicCert64 and kept for the life of the process.
     */
    private static BigInteger mModulus = null;
    private static BigInteger mPubExp = null;
    private static PublicKey mPubKey = null;

    /**
     * Reads the blob as a 4-byte big-endian length, that many modulus bytes, a second length, then
     * the exponent bytes. It returns false when decoding yields no bytes or a length is not
     * positive. A length larger than the bytes left makes ByteBuffer.get throw
     * BufferUnderflowException. Parsing happens only while the modulus or exponent is unset, and
     * the key is rebuilt only while mPubKey is null.
     */
    private boolean loadPublicCert64() throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeySpecException {

        boolean result = false;

        do {
            if ((mModulus == null) || (mPubExp == null)) {
                byte[] rawpubcert = Base64.decode(pubCert, Base64.URL_SAFE);
                if ((rawpubcert == null) || (rawpubcert.length <= 0)) break;

                ByteBuffer pbcert = ByteBuffer.wrap(rawpubcert);
                int len;
                len = pbcert.getInt();
                if (len <= 0) break;

                byte[] rawmodulus = new byte[len];
                pbcert.get(rawmodulus);

                len = pbcert.getInt();
                if (len <= 0) break;
                byte[] rawexp = new byte[len];
                pbcert.get(rawexp);

                // The modulus is read as unsigned (signum 1) so a set top bit is not taken as a
                // negative number; the exponent uses plain two's-complement parsing.
                mModulus = new BigInteger(1, rawmodulus);
                mPubExp = new BigInteger(rawexp);
                // Clearing the cached key forces the block below to rebuild it from the values
                // just parsed.
                mPubKey = null;
            }

            if (mPubKey == null) {

                RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(mModulus, mPubExp);
                KeyFactory kf = KeyFactory.getInstance("RSA");
                mPubKey = kf.generatePublic(pubKeySpec);
            }

            result = true;
        } while (false);
        return result;
    }

    /**
     * Encodes as UTF-8 and delegates; an empty string gives zero bytes, so the result is null.
     */
    public String encryptData(String data) {
        String result = null;
        try {
            byte[] plaindata = data.getBytes("UTF-8");
            result = encryptData(plaindata);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException = " + e.getMessage());
        }
        return result;
    }

    /**
     * Writes version 1 and type 2 as shorts, then the byte count after the 12-byte header, the
     * plaintext length, the wrapped key, the IV and the AES-CBC ciphertext. It returns null for
     * null or empty input or after a caught crypto exception, and in those failure cases the
     * session key is marked invalid.
     */
    public String encryptData(byte[] plaindata) {

        String result = null;
        do {
            if (plaindata == null) break;
            if (plaindata.length == 0) break;

            short version = 1;
            short packetType = CFCRYPTO_PKT_REQ;

            try {

                // PKCS5 padding always adds 1 to 16 bytes, so the ciphertext length is the next
                // multiple of 16 strictly above the input. For example, 20 bytes give (1+1)*16 =
                // 32, and 32 bytes give 48.
                int chiperlen = (plaindata.length / AES_BLOCK_SIZE + 1) * AES_BLOCK_SIZE;

                // For 20 bytes of plaintext this is 12 + 128 + 16 + 32 = 188.
                int buflen = (2 + 2 + 4 + 4) + RSA_BYTES_SIZE + AES_IV_SIZE + chiperlen;

                byte[] outbuf = new byte[buflen];
                ByteBuffer output = ByteBuffer.wrap(outbuf);

                SecureRandom sr = new SecureRandom();

                // Replaces any earlier session key, so a response to an earlier request can no
                // longer be decrypted by this object.
                sr.nextBytes(mKEYC);
                mValidKeyc = true;

                byte[] iv = new byte[AES_BYTES_SIZE];
                sr.nextBytes(iv);

                Cipher cipher;

                // Builds mPubKey on first use; its checked exceptions fall into the catch blocks
                // below.
                loadPublicCert64();
                cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, mPubKey);
                byte[] encryptedkey = cipher.doFinal(mKEYC);

                // fill the output
                output.putShort(version);
                output.putShort(packetType);
                // The length field counts the bytes after the header, e.g. 188 - 12 = 176.
                output.putInt(buflen - 12);
                output.putInt(plaindata.length);
                output.put(encryptedkey);
                output.put(iv);

                SecretKeySpec key = new SecretKeySpec(mKEYC, "AES");
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
                output.put(cipher.doFinal(plaindata));

                // URL_SAFE uses '-' and '_' instead of '+' and '/', and NO_WRAP adds no line
                // breaks, so the string fits in a URL or form value.
                byte[] encoded64 = Base64.encode(outbuf, 0, outbuf.length, Base64.URL_SAFE | Base64.NO_WRAP);
                result = new String(encoded64, 0, encoded64.length);
                // Leaving here skips the reset below, so the session key stays valid only on
                // success.
                break;

            } catch (NoSuchAlgorithmException e) {
                Log.e(TAG, "NoSuchAlgorithmException error = " + e.getMessage());
            } catch (InvalidKeySpecException e) {
                Log.e(TAG, "InvalidKeySpecException error = " + e.getMessage());
            } catch (IllegalBlockSizeException e) {
                Log.e(TAG, "IllegalBlockSizeException error = " + e.getMessage());
            } catch (NoSuchPaddingException e) {
                Log.e(TAG, "NoSuchPaddingException error = " + e.getMessage());
            } catch (BadPaddingException e) {
                Log.e(TAG, "BadPaddingException error = " + e.getMessage());
            } catch (InvalidKeyException e) {
                Log.e(TAG, "InvalidKeyException error = " + e.getMessage());
            } catch (InvalidAlgorithmParameterException e) {
                Log.e(TAG, "InvalidAlgorithmParameterException error = " + e.getMessage());
            }
            // Reached only after one of the caught exceptions.
            mValidKeyc = false;
        } while (false);
        return result;
    }

    /**
     * Expects the same 12-byte header as a request but with type 3, followed by a 128-byte key
     * block, a 16-byte IV and the payload. It returns null for null or empty input, when no valid
     * session key exists, for a wrong packet type, or after a caught exception.
     */
    public byte[] decryptData(String data) {

        byte[] result = null;
        do {
            if (data == null) break;
            if (data.length() == 0) break;

            if (mValidKeyc == false) {
                Log.e(TAG, "Fatal error, KEYC is not valid. is it correct object?");
                break;
            }

            try {
                Log.d(TAG, "Cipherdata = " + data);
                // Uses the same Base64 flags that encryptData writes with.
                byte[] rawdata = Base64.decode(data.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
                ByteBuffer decoded = ByteBuffer.wrap(rawdata);
                short temp = decoded.getShort(); // version
                short packetType = decoded.getShort();
                temp = (short)decoded.getInt(); // length
                int plainlength = decoded.getInt();

                if (packetType != CFCRYPTO_PKT_RESP) {
                    Log.e(TAG, "Receive invalid packet type");
                    break;
                }

                byte[] keydata = new byte[RSA_BYTES_SIZE];
                decoded.get(keydata);
                byte[] iv = new byte[AES_IV_SIZE];
                decoded.get(iv);
                SecretKeySpec key = new SecretKeySpec(mKEYC, "AES");

                // The 128-byte key block is 8 AES blocks, decrypted with the session key and the
                // response IV without padding. Only its first 16 bytes become the payload key.
                Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
                byte[] aeskey = cipher.doFinal(keydata);

                SecretKeySpec key1 = new SecretKeySpec(aeskey, 0, AES_BYTES_SIZE, "AES");
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, key1, new IvParameterSpec(iv));

                // Everything after the 12 + 128 + 16 = 156 bytes read so far is payload
                // ciphertext.
                int ciphertextlen = rawdata.length - decoded.position();
                byte[] ciphertext = new byte[ciphertextlen];
                decoded.get(ciphertext);
                decoded.clear();

                result = cipher.doFinal(ciphertext);
                break;

            } catch (IOException e) {
                Log.e(TAG, "IOException error = " + e.getMessage());
            } catch (NoSuchAlgorithmException e) {
                Log.e(TAG, "NoSuchAlgorithmException error = " + e.getMessage());
            } catch (NoSuchPaddingException e) {
                Log.e(TAG, "NoSuchPaddingException error = " + e.getMessage());
            } catch (InvalidKeyException e) {
                Log.e(TAG, "InvalidKeyException error = " + e.getMessage());
            } catch (IllegalBlockSizeException e) {
                Log.e(TAG, "IllegalBlockSizeException error = " + e.getMessage());
            } catch (BadPaddingException e) {
                Log.e(TAG, "BadPaddingException error = " + e.getMessage());
            } catch (InvalidAlgorithmParameterException e) {
                Log.e(TAG, "InvalidAlgorithmParameterException error = " + e.getMessage());
            }
        } while (false);
        return result;

    }
}

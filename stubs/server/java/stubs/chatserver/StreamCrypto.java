/*
 * STAND-IN (test side) for the streaming server's key: the chat server stand-in's OWN 1024-bit RSA key pair, made
 * when the stand-in starts, and the packet layout of the app's bradera.crypto.api.CryptoAPI on the server's side.
 * The real server's private key can't be had, so the tests point the app's streaming certificate at cert() (the
 * layout CryptoAPI reads: int length, modulus, int length, public exponent; Base64 URL-safe) and the stand-in reads
 * /fzstream with its own private key.
 * - request (packet type 2): version, type (shorts), length, plain length (ints), RSA/PKCS1 of the client's 16-byte
 *   AES key KEYC (128 bytes), IV (16), AES/CBC/PKCS5 of the plain text under KEYC; Base64 URL-safe.
 * - reply (packet type 3): the same header, then 128 bytes that decrypt with KEYC (AES/CBC, no padding, the same IV)
 *   to a block starting with a fresh 16-byte reply key, the IV, and AES/CBC/PKCS5 of the reply under that key.
 */
package stubs.chatserver;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class StreamCrypto {
    static final int RSA_BYTES = 128, AES_BYTES = 16;
    private static final short PKT_REQ = 2, PKT_RESP = 3;

    private final SecureRandom rnd = new SecureRandom();
    private final KeyPair keys;

    /** One request read: its plain text and the key the reply is sealed for. */
    static final class Opened {
        final String text;
        final byte[] keyc;
        Opened(String text, byte[] keyc) { this.text = text; this.keyc = keyc; }
    }

    StreamCrypto() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(RSA_BYTES * 8, rnd);
            keys = g.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The public key in the certificate layout CryptoAPI reads. */
    String cert() {
        RSAPublicKey pub = (RSAPublicKey) keys.getPublic();
        byte[] mod = unsigned(pub.getModulus()), exp = pub.getPublicExponent().toByteArray();
        ByteBuffer b = ByteBuffer.allocate(8 + mod.length + exp.length);
        b.putInt(mod.length).put(mod).putInt(exp.length).put(exp);
        return Base64.getUrlEncoder().encodeToString(b.array());
    }

    private static byte[] unsigned(BigInteger n) {
        byte[] b = n.toByteArray();
        return b[0] == 0 && b.length > 1 ? Arrays.copyOfRange(b, 1, b.length) : b;
    }

    /** Reads a request packet; null if it isn't one this key opens. */
    Opened open(String packet) {
        try {
            ByteBuffer in = ByteBuffer.wrap(Base64.getUrlDecoder().decode(packet.trim()));
            in.getShort();
            if (in.getShort() != PKT_REQ) return null;
            in.getInt();
            in.getInt();
            byte[] sealedKey = new byte[RSA_BYTES], iv = new byte[AES_BYTES];
            in.get(sealedKey).get(iv);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            byte[] keyc = rsa.doFinal(sealedKey);
            byte[] body = new byte[in.remaining()];
            in.get(body);
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyc, "AES"), new IvParameterSpec(iv));
            return new Opened(new String(aes.doFinal(body), StandardCharsets.UTF_8), keyc);
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    /** A reply packet for the client that sent keyc. */
    String seal(byte[] keyc, byte[] plain) {
        try {
            byte[] iv = new byte[AES_BYTES], keyBlock = new byte[RSA_BYTES];
            rnd.nextBytes(iv);
            rnd.nextBytes(keyBlock);   // the reply key is its first 16 bytes
            Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyc, "AES"), new IvParameterSpec(iv));
            byte[] sealedKey = aes.doFinal(keyBlock);
            aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBlock, 0, AES_BYTES, "AES"), new IvParameterSpec(iv));
            byte[] body = aes.doFinal(plain);
            ByteBuffer out = ByteBuffer.allocate(12 + RSA_BYTES + AES_BYTES + body.length);
            out.putShort((short) 1).putShort(PKT_RESP).putInt(out.capacity() - 12).putInt(plain.length);
            out.put(sealedKey).put(iv).put(body);
            return Base64.getUrlEncoder().encodeToString(out.array());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}

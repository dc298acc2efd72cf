package bradera.crypto.util;

/**
 *
 * Custom encoder/decoder base 64
 */
public class SecBase64 {

    static public SecBase64 getInstance() {
        return SecBase64Holder.INSTANCE;
    }

    private static class SecBase64Holder {
        private static final SecBase64 INSTANCE = new SecBase64();
    }

    private SecBase64() {
        // Load the secured library
        System.loadLibrary("cryptob64");
    }

    /**
     * Encode data into base64 string.
     * 
     * @param plaintextdata The plain data that you want to encode into string 
     * @return the encoded data in base 64
     */
    public native byte[] encode(String plaintextdata);

    /**
     * Decode the encoded base64 data.
     * @param encodedstr The string that contains the encoded data
     * @return array buffer that contain the decoded output
     */
    public native byte[] decode(String encodedstr);
}

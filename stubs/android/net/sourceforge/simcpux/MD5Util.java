// Stand-in for the WeChat-pay demo's MD5Util (no published artifact): ShopHttpClient signs its requests with it.
package net.sourceforge.simcpux;

import java.security.MessageDigest;

public class MD5Util {

    /** Lowercase hex MD5 of text's bytes in the given charset. */
    public static String MD5Encode(String text, String charsetName) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charsetName));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 and the app's charset always exist; callers declare no checked exception
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Returns the MD5 digest of a string as HexEncoder text; null input or an unavailable MD5 gives
 * null.
 */
package unnamed;

import android.support.annotation.Nullable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Md5Util {
    static String md5(@Nullable String str) {
        if (str == null) return null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // Uses the default charset, which decides how non-ASCII text is hashed.
            messageDigest.update(str.getBytes());
            return HexEncoder.encode(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            Logger.logFull("MD5 string error", "", "", e);
            return null;
        }
    }
}

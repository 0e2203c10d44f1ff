/*
 * Returns the lowercase hex SHA-256 digest of a string's UTF-8 bytes, using Guava.
 */
package app.crypto;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;

public class HashUtil {

    public static String sha256Hex(String astr) {
        return Hashing.sha256().hashString(astr, Charsets.UTF_8).toString();
    }
}

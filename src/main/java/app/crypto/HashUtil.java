package app.crypto;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;

public class HashUtil {

    public static String sha256Hex(String astr) {
        return Hashing.b().hashString(astr, Charsets.a).toString();
    }
}

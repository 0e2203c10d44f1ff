/*
 * Encrypts a string with AesUtil and checks the result is upper-case hex that decrypts back to the
 * input, and that decrypt returns non-ciphertext unchanged. It also checks HashUtil.sha256Hex
 * returns the lower-case hex digest of "abc".
 */
package app.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class AesUtilTest {
    /**
     * 16 ASCII bytes give a 128-bit key.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void encryptedTextDecryptsBackAndPlainTextPassesThrough() {
        String hex = AesUtil.encrypt(KEY, "member password");
        assertNotEquals("member password", hex);
        // Equality with its own upper-cased form shows the hex uses no lower-case letters.
        assertEquals(hex.toUpperCase(), hex);
        assertEquals("member password", AesUtil.decrypt(KEY, hex));
        // Text that is not ciphertext comes back as it is.
        assertEquals("plain", AesUtil.decrypt(KEY, "plain"));
    }

    @Test
    public void sha256HexOfKnownInput() {
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", HashUtil.sha256Hex("abc"));
    }
}

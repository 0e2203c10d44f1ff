/*
 * Converts text to and from AES ciphertext carried as an uppercase hex string, using a raw key
 * from the caller, and offers helpers that wrap or generate key and IV specs. encrypt runs the
 * cipher and hex-encodes through appendHexByte; decrypt parses hex with hexToBytes and runs the
 * cipher in reverse. encrypt and decrypt catch every exception: encrypt then gives an empty string
 * and decrypt gives its input back. The generators give null when the algorithm is not found.
 */
package app.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    /**
     * Any throw, such as non-hex text, a key length AES rejects or bad padding, lands in the
     * catch, so plain text passed here comes back as is.
     */
    public static String decrypt(byte[] clKey, String astr) {
        byte[] bs;
        try {
            // An odd-length string loses its last character here, since size is the length halved
            // and rounded down.
            byte[] buffer = hexToBytes(astr);
            SecretKeySpec k = new SecretKeySpec(clKey, "AES");

            //aes ecb
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, k);
            bs = cipher.doFinal(buffer);
        } catch (Exception e) {
            // 不是加密文件则原样返回。
            bs = astr.getBytes();
        }
        // 以 null 返回空串
        return bs == null
                ? ""
                : new String(bs);
    }

    /**
     * Text becomes bytes in the platform default charset; on any failure bs is null, and
     * bytesToHex turns that into an empty string.
     */
    public static String encrypt(byte[] clKey, String aplain) {
        byte[] bs;
        try {
            SecretKeySpec k = new SecretKeySpec(clKey, "AES");

            //aes ecb
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, k);
            bs = cipher.doFinal(aplain.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            bs = null;
        }
        return bytesToHex(bs);
    }

    public static IvParameterSpec toIvSpec(byte[] key) {
        return new IvParameterSpec(key);
    }

    public static SecretKeySpec toKeySpec(byte[] key) {
        return new SecretKeySpec(key, "AES");
    }

    /** CBC模式IV向量最好是16字节 */
    public static IvParameterSpec generateIv() {
        IvParameterSpec iv;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // AES has a 16-byte block, so the IV is 16 random bytes.
            byte[] ivBytes = new byte[cipher.getBlockSize()];
            SecureRandom random = new SecureRandom();
            random.nextBytes(ivBytes);
            iv = new IvParameterSpec(ivBytes);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            e.printStackTrace();
            iv = null;
        }
        return iv;
    }

    /** AES密钥长度建议是32字节 */
    public static SecretKeySpec generateKey() {
        SecretKeySpec key;
        try {
            // A SHA-256 digest is 32 bytes, which sizes the result as a 256-bit AES key.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] keyBytes = digest.digest();
            key = new SecretKeySpec(keyBytes, "AES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            key = null;
        }
        return key;
    }

    /**
     * Writes two uppercase hex digits per byte; masking with 0xf undoes sign extension, so byte -1
     * gives (-1 >> 4) & 0xf = 15 and -1 & 0xf = 15, that is "FF".
     */
    private static void appendHexByte(StringBuffer output, byte v) {
        String hex = "0123456789ABCDEF";
        output.append(hex.charAt((v >> 4) & 0xf));
        output.append(hex.charAt(v & 0xf));
    }

    private static byte[] hexToBytes(String hex) {
        int size = hex.length() / 2;
        byte[] distributeStr = new byte[size];
        for (int i = 0; i < size; i++) {
            String str = hex.substring(i * 2, i * 2 + 2);
            // Parsing as int and then narrowing maps values above 127 to negative bytes, e.g. "FF"
            // gives 255 and then -1.
            distributeStr[i] = Integer.valueOf(str, 16).byteValue();
        }
        return distributeStr;
    }

    private static String bytesToHex(byte[] input) {
        if (input == null) {
            return "";
        }
        StringBuffer output = new StringBuffer(input.length * 2);
        for (byte v : input) {
            AesUtil.appendHexByte(output, v);
        }
        return output.toString();
    }
}

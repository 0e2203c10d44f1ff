/*
 * Exercises three parts of CryptoHelper: a string round trip under the default key, a session-key
 * handshake between two instances, and a Base64 text cipher whose key and IV come from three
 * numbers. In the handshake test one instance plays the server and offers a key. The other plays
 * the client: it turns the offer into a session key and sends it back under the default key. Once
 * the server accepts it, both directions decrypt with that key. Encrypted frames carry a 4-byte
 * length prefix, which body strips before each decryption.
 */
package com.pelvomex.officemessenger.projectlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class CryptoHelperTest {

    /** The frame as FrameDecoder hands it on: without its 4-byte length prefix. */
    private static byte[] body(ByteBuf frame) {
        // The prefix must equal the bytes left after it, so a frame with a wrong length fails here
        // before any decryption is tried.
        int n = frame.readInt();
        assertEquals(frame.readableBytes(), n);
        byte[] out = new byte[n];
        frame.readBytes(out);
        return out;
    }

    @Test
    public void defaultKeyStringRoundTrip() {
        String encrypted = CryptoHelper.encryptStringWithDefaultKey("p@ss word");
        // The encrypted form must differ from the input yet decrypt back to it through a separate
        // static call.
        assertNotEquals("p@ss word", encrypted);
        assertEquals("p@ss word", CryptoHelper.decryptStringWithDefaultKey(encrypted));
    }

    @Test
    public void sessionKeyExchangeBetweenTwoInstances() {
        CryptoHelper server = new CryptoHelper();
        CryptoHelper client = new CryptoHelper();

        // S->C 1000: key length at 16, key bytes at 20, sent before any session key exists.
        byte[] offer = server.createSessionKey();
        // The header is four ints, type 1000 followed by three zeros, so the length field lands at
        // offset 16 and the key at 20. The buffer is sized exactly 20 plus the key, so array()
        // holds nothing else.
        ByteBuf p1000 = Unpooled.buffer(20 + offer.length);
        p1000.writeInt(1000).writeInt(0).writeInt(0).writeInt(0).writeInt(offer.length).writeBytes(offer);
        // This round trip happens while neither instance holds a session key, so both sides must
        // agree on how such frames are handled.
        ByteBuf in1000 = client.decryptWithSession(body(server.encryptWithSession(p1000.array())));
        assertEquals(1000, in1000.getInt(0));
        byte[] keyBytes = new byte[in1000.getInt(16)];
        in1000.getBytes(20, keyBytes);
        byte[] sessionKey = client.exchangeSessionKey(keyBytes);
        assertEquals(CryptoHelper.SESSION_KEY_SIZE, sessionKey.length);

        // C->S 1001 with the default key; the server installs the key only when it matches.
        ByteBuf p1001 = Unpooled.buffer(16 + 256);
        // After the 16-byte header come the session key and one zero byte; the rest of the 16 +
        // 256 bytes stays zero.
        p1001.writeInt(1001).writeInt(0).writeInt(0).writeInt(0).writeBytes(sessionKey).writeByte(0);
        // The client seals with the default key, but the server reads with decryptWithSession, so
        // that method must accept default-key frames.
        ByteBuf in1001 = server.decryptWithSession(body(client.encryptWithDefaultKey(p1001.array())));
        // The answer is everything after the header, trailing zeros included, because its length
        // comes from the decrypted buffer's capacity.
        byte[] answer = new byte[in1001.capacity() - 16];
        in1001.getBytes(16, answer);
        // A fresh instance never made this offer and must refuse it; the offering server must
        // accept it, which is what installs the key.
        assertFalse(new CryptoHelper().acceptSessionKey(answer));
        assertTrue(server.acceptSessionKey(answer));

        // Both directions now use the session key, and the plain length comes back exactly.
        byte[] hello = "{\"UUID\":\"x\"}\0".getBytes(StandardCharsets.UTF_8);
        ByteBuf atClient = client.decryptWithSession(body(server.encryptWithSession(hello)));
        assertEquals(hello.length, atClient.capacity());
        assertArrayEquals(hello, Arrays.copyOf(atClient.array(), hello.length));
        // The client-to-server direction is checked as well, because each instance got the key
        // from a different call.
        ByteBuf atServer = server.decryptWithSession(body(client.encryptWithSession(hello)));
        assertArrayEquals(hello, Arrays.copyOf(atServer.array(), hello.length));
    }

    @Test
    public void secretRoomTextNeedsTheSameMemberCount() {
        String key = CryptoHelper.deriveKey(7L, 42L, 3);
        String iv = CryptoHelper.deriveIv(7L, 42L, 3);
        // Non-ASCII characters must survive encryption and Base64 unchanged.
        String sealed = CryptoHelper.encryptBase64(key, iv, "비밀 hello");
        assertEquals("비밀 hello", CryptoHelper.decryptBase64(key, iv, sealed));
        // Only the third argument changes, from 3 to 4, and that alone must turn the decrypted
        // text into something else.
        assertNotEquals("비밀 hello", CryptoHelper.decryptBase64(CryptoHelper.deriveKey(7L, 42L, 4),
                CryptoHelper.deriveIv(7L, 42L, 4), sealed));
    }
}

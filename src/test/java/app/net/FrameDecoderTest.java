/*
 * Feeds FrameDecoder through an EmbeddedChannel with frames made of a 4-byte length and a UTF-8
 * body. It checks that a frame split over several writes comes out only once complete, and that
 * frames joined in one write come out one per read, including an empty one.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class FrameDecoderTest {

    private static ByteBuf frame(String body) {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        // writeInt writes the length big-endian in 4 bytes, before the body.
        return Unpooled.buffer().writeInt(b.length).writeBytes(b);
    }

    private static String read(EmbeddedChannel ch) {
        ByteBuf b = ch.readInbound();
        // readInbound returns null when the decoder has produced nothing yet.
        return b == null ? null : b.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void frameSplitAcrossReadsComesOutWhole() {
        EmbeddedChannel ch = new EmbeddedChannel(new FrameDecoder());
        ByteBuf whole = frame("hello frame");
        // 2 bytes are only half of the length field, so nothing can be decoded.
        ch.writeInbound(whole.readRetainedSlice(2));
        assertNull(read(ch));
        // These 6 bytes complete the length field and add 4 of the 11 body bytes, which is still
        // short.
        ch.writeInbound(whole.readRetainedSlice(6));
        assertNull(read(ch));
        ch.writeInbound(whole.readRetainedSlice(whole.readableBytes()));
        assertEquals("hello frame", read(ch));
    }

    @Test
    public void joinedFramesComeOutOneByOne() {
        EmbeddedChannel ch = new EmbeddedChannel(new FrameDecoder());
        // wrappedBuffer joins the three frames into one write; the last frame has length 0.
        ch.writeInbound(Unpooled.wrappedBuffer(frame("one"), frame("two"), frame("")));
        assertEquals("one", read(ch));
        assertEquals("two", read(ch));
        assertEquals("", read(ch));
        assertNull(read(ch));
    }
}

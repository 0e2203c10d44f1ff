/*
 * Builds a request with a 16-byte header of four ints (protocol, status, sequence, extra) followed
 * by a body. setHeader must be called first since it creates the body buffer, and calling it again
 * discards any body.
 */
package com.pelvomex.officemessenger.sync;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

class ShortPacket {
    private int protocol = 0;                   // 프로토콜
    private int status = 0;                     // 처리결과
    private int sequence = 0;
    private int extra = 0;
    private ByteBuf buffer = null;

    /**
     * The output is 16 bytes plus the body buffer's readable bytes, so the header and the written
     * body fit exactly.
     */
    public byte[] getData() {
        ByteBuf msg = Unpooled.buffer(buffer.readableBytes() + 16);
        msg.writeInt(protocol);
        msg.writeInt(status);
        msg.writeInt(sequence);
        msg.writeInt(extra);
        if (buffer.readableBytes() > 0) {
            msg.writeBytes(buffer, buffer.readerIndex(), buffer.readableBytes());
        }
        return msg.array();
    }

    public void appendBody(byte[] body) {
        if (body.length > 0) {
            buffer.writeBytes(body);
        }
        // A zero byte always ends the body, even an empty one, so "abc" yields 4 body bytes and a
        // 20-byte packet; the downloader's readPayload drops this last byte.
        buffer.writeByte(0);
    }

    public void setHeader(int protocol, int status, int sequence, int extra) {
        this.protocol = protocol;
        this.status = status;
        this.sequence = sequence;
        this.extra = extra;
        this.buffer = Unpooled.buffer();
    }
}

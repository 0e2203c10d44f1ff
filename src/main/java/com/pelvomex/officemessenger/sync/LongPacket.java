/*
 * Builds a request with a 32-byte header: four ints (protocol, status, sequence, extra) at offsets
 * 0 to 12, then memberKey at 16 and fileSize at 24, followed by any body bytes. setHeader must run
 * before appendBody or getData, because it creates the body buffer.
 */
package com.pelvomex.officemessenger.sync;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

class LongPacket {
    private int protocol = 0;                   // 프로토콜
    private int status = 0;                     // 처리결과
    private int sequence = 0;
    private int extra = 0;
    private long memberKey = 0;
    private long fileSize = 0;
    private ByteBuf buffer = null;

    public byte[] getData() {
        ByteBuf msg = Unpooled.buffer(buffer.capacity() + 32);
        msg.writeInt(protocol);
        msg.writeInt(status);
        msg.writeInt(sequence);
        msg.writeInt(extra);
        msg.writeLong(memberKey);
        msg.writeLong(fileSize);
        // The whole backing array of the body buffer is copied, so with fileSize 0, as the
        // downloader passes, the result is the bare 32-byte header.
        if (buffer.array().length > 0) {
            msg.writeBytes(buffer.array());
        }
        return msg.array();
    }

    public void appendBody(byte[] body) {
        if (body.length > 0) {
            buffer.writeBytes(body);
        }
    }

    public void setHeader(int protocol, int status, int sequence, int extra, long memberKey, long fileSize) {
        this.protocol = protocol;
        this.status = status;
        this.sequence = sequence;
        this.extra = extra;
        this.memberKey = memberKey;
        this.fileSize = fileSize;
        this.buffer = Unpooled.buffer((int)fileSize);
    }
}

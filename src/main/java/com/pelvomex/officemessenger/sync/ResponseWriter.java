/*
 * Runnable that answers a request over a Netty channel with a short acknowledgement. It builds a
 * ShortPacket whose header holds the request id followed by three zeros and whose body is one zero
 * byte. It then encrypts the packet bytes with the session and writes and flushes them on the
 * handler context.
 */
package com.pelvomex.officemessenger.sync;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

import com.pelvomex.officemessenger.projectlib.CryptoHelper;

class ResponseWriter implements Runnable {
    private final ChannelHandlerContext context;
    private final CryptoHelper session;
    private final int requestId;

    public ResponseWriter(ChannelHandlerContext context, CryptoHelper session, int requestId) {
        this.context = context;
        this.session = session;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        ShortPacket packet = new ShortPacket();
        packet.setHeader(requestId, 0, 0, 0);
        packet.appendBody(new byte[1]);

        ByteBuf buffer = session.encryptWithSession(packet.getData());
        context.writeAndFlush(buffer);
    }
}

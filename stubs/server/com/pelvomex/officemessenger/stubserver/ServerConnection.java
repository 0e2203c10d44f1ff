package com.pelvomex.officemessenger.stubserver;

import app.common.JsonParser;

import com.pelvomex.officemessenger.projectlib.CryptoHelper;
import com.pelvomex.officemessenger.sync.ServerPackets;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * One client connection of the stand-in server (chat or file side): the client's framing (4-byte
 * length, then a CryptoHelper frame), the key exchange 1000 → 1001 → 1002 prompt, and the JSON or
 * chunk packets after it. Subclasses answer the client's 1002 and its requests.
 */
abstract class ServerConnection extends ChannelInboundHandlerAdapter {
    static final int HEARTBEAT_SECONDS = 30;

    final ServerStore store;
    final CryptoHelper codec = new CryptoHelper();
    ChannelHandlerContext context;
    private boolean keyed = false;

    ServerConnection(ServerStore store) {
        this.store = store;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        context = ctx;
        byte[] key = codec.createSessionKey();
        ByteBuf body = io.netty.buffer.Unpooled.buffer(4 + key.length);
        body.writeInt(key.length);
        body.writeBytes(key);
        ctx.writeAndFlush(codec.encryptWithDefaultKey(ServerPackets.shortPacket(1000, 0, body.array())));
        super.channelActive(ctx);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        ByteBuf frame = (ByteBuf) msg;
        byte[] bytes = new byte[frame.readableBytes()];
        frame.readBytes(bytes);
        frame.release();
        ByteBuf packet = codec.decryptWithSession(bytes);
        int protocol = packet.getInt(0);
        if (!keyed) {
            // 1001: the session key the client took from our 1000, sealed with the default key
            byte[] key = new byte[packet.capacity() - 16];
            packet.getBytes(16, key);
            if (protocol != 1001 || !codec.acceptSessionKey(key)) {
                ctx.close();
                return;
            }
            keyed = true;
            sendJson(1002, 0, new JSONObject());
            return;
        }
        if (protocol == 9000) {
            return;
        }
        try {
            onPacket(protocol, packet);
        } catch (Exception e) {
            e.printStackTrace();
            ctx.close();
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        ctx.close();
    }

    abstract void onPacket(int protocol, ByteBuf packet) throws Exception;

    /** The JSON a client packet carries: from offset 16 up to the first zero byte. */
    static JsonParser json(ByteBuf packet) {
        int end = 16;
        while (end < packet.capacity() && packet.getByte(end) != 0) {
            end++;
        }
        byte[] text = new byte[Math.max(0, end - 16)];
        packet.getBytes(16, text);
        JsonParser parser = new JsonParser();
        parser.parseObject(new String(text, StandardCharsets.UTF_8));
        return parser;
    }

    void sendJson(int protocol, int status, JSONObject body) {
        send(ServerPackets.shortPacket(protocol, status, body.toString().getBytes(StandardCharsets.UTF_8)));
    }

    void send(byte[] plain) {
        context.writeAndFlush(codec.encryptWithSession(plain));
    }
}

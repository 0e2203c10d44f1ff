package com.pelvomex.officemessenger.sync;

import java.util.Arrays;

/**
 * Part of the stand-in messenger server (stubs/server, test class path only): lets it build its
 * packets with the client's own ShortPacket and LongPacket, which are package-private here.
 */
public final class ServerPackets {
    private ServerPackets() {
    }

    /**
     * Header, body and the one zero byte ShortPacket appends; the client reads the payload as the
     * bytes from 16 up to the last one, so the buffer's padding is cut off.
     */
    public static byte[] shortPacket(int protocol, int status, byte[] body) {
        ShortPacket packet = new ShortPacket();
        packet.setHeader(protocol, status, 0, 0);
        packet.appendBody(body);
        return Arrays.copyOf(packet.getData(), 16 + body.length + 1);
    }

    /** A 32-byte header with key and length, then exactly the data (file chunks). */
    public static byte[] longPacket(int protocol, int status, long key, byte[] data) {
        LongPacket packet = new LongPacket();
        packet.setHeader(protocol, status, 0, 0, key, data.length);
        packet.appendBody(data);
        return packet.getData();
    }
}

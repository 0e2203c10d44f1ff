/*
 * Emits each complete frame body, without its length prefix, as a separate ByteBuf for the next
 * handler.
 */
package app.net;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

//按 4 字节长度前缀拆分数据帧，处理粘包拆包。
class FrameDecoder extends ByteToMessageDecoder {


    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
        if (in.readableBytes() < 4) return;
        in.markReaderIndex();
        // 首先获取 字节组的标记长度
        int n = in.readInt();
        // Too few bytes for the body: rewind to before the prefix so a later call rereads it once
        // more data arrives.
        if (in.readableBytes() < n) {
            in.resetReaderIndex();
            return;
        }
        out.add(in.readBytes(n));
    }
}

/*
 * Keeps one TCP connection to a server using Netty: connect builds a single-thread event loop,
 * installs FrameDecoder and ClientHandler, blocks until connected and registers a close listener.
 * Incoming frames and pipeline errors reach the ConnectionListener on the event loop thread. The
 * channel field is shared by caller threads and that loop, so disconnect, isConnected, send and
 * the close listener use it only under lock. Teardown, whether from disconnect or from the channel
 * closing, removes the decoder, shuts the loop down, clears channel and calls onClosed.
 */
package app.net;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

public class TcpClient {

    /** 在多个线程之间同步数据。 */
    private final Object lock = new Object();
    /** 连接结果监听器。 */
    private ConnectionListener listener = null;
    /** Tcp连接通道。 */
    private Channel channel = null;
    /** 是否已主动断开。 */
    private boolean closed = false;



    /**
     * The handler and both teardown paths call listener without a null check, so it must not be
     * null.
     */
    public TcpClient(ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * 连接到数据服务器。
     * 
     * @param host 连接的远程主机的名称或IP地址。
     * @param port 连接的远程主机的端口号（1～65535）。
     * @return 执行结果。
     */
    public boolean connect(String host, int port) {
        NioEventLoopGroup group = null;
        try {
            Bootstrap clientCS = new Bootstrap();
            // Each connect makes its own one-thread group; the catch shuts it down on failure,
            // teardown after close.
            group = new NioEventLoopGroup(1);
            clientCS.group(group);
            clientCS.channel(NioSocketChannel.class);
            clientCS.option(ChannelOption.ALLOCATOR, UnpooledByteBufAllocator.DEFAULT);
            clientCS.handler(
                new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // The server speaks first; a reply sent from that first read needs the channel
                        // before connect() returns.
                        synchronized (lock) {
                            channel = ch;
                        }
                        ch.pipeline().addLast(
                                new FrameDecoder()
                                , new ClientHandler()
                        );
                    }
                }
            );
            // sync blocks the caller until the attempt finishes and throws if it failed, which
            // lands in the catch.
            ChannelFuture connStatus = clientCS.connect(host, port).sync();
            if (connStatus.isSuccess()) {
                this.channel = connStatus.channel();
                closed = false;
                channel.closeFuture().addListener(new ChannelFutureListener() {
                    // 通道关闭时释放资源。
                    @Override
                    public void operationComplete(ChannelFuture future) {
                        if (future.isSuccess()) {
                            synchronized(lock){
                                // A mismatch means the stored channel was already cleared by
                                // disconnect or replaced by another connect, so this listener
                                // leaves teardown alone and onClosed is not called a second time.
                                if (channel != future.channel()) {
                                    return;
                                }
                                channel.pipeline().removeFirst(); //removing FrameDecoder
                                channel.eventLoop().shutdownGracefully();
                                channel.close();
                                channel = null;
                                listener.onClosed();
                            }
                        }
                    }
                });
                return true;
            }
            return false;
        } catch (Exception err) {
            err.printStackTrace();
            if (group != null) {
                group.shutdownGracefully();
            }
            return false;
        }
    }

    /** disconnect from server. */
    public void disconnect() {
        synchronized(lock){
            if (channel == null) {
                return;
            }
            if (!channel.isOpen()) { //避免二次调用时出现的非空保护。
                channel = null;
                return;
            }
            if(closed) {
                return;
            }
            closed = true;
            channel.pipeline().removeFirst(); //removing FrameDecoder
            channel.eventLoop().shutdownGracefully();
            channel.close();
            channel = null;
            listener.onClosed();
        }
    }

    /**
     * 获取远程主机的连接状态。
     * @return 连接则为 true，否则为 false。
     */
    public boolean isConnected() {
        synchronized(lock) {
            if (channel == null) {
                return false;
            }
            return channel.isActive();
        }
    }

    /**
     * 向服务器发送二进制包。
     * 
     * @param data 二进制包。
     */
    public void send(ByteBuf data) {
        synchronized(lock){
            if (channel == null) {
                return;
            }
            // The write is asynchronous and its result is not checked; with no channel the data is
            // silently dropped.
            channel.writeAndFlush(data);
        }
    }



    /**
     * onMessage and onError run on the event loop thread; onClosed runs on whichever thread does
     * the teardown.
     */
    public interface ConnectionListener {
        void onClosed();
        void onError(String str);
        void onMessage(ChannelHandlerContext ctx, ByteBuf data);
    }


    /**
     * Last inbound handler: hands each decoded frame to the listener, then passes it on to the
     * pipeline tail, where Netty releases it, so a listener that keeps data beyond onMessage must
     * retain it.
     */
    private class ClientHandler extends ChannelInboundHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            ByteBuf data = (ByteBuf) msg;
            listener.onMessage(ctx, data);
            super.channelRead(ctx, msg);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            // The message can be null for exceptions that carry none; passing the cause on lets
            // Netty's pipeline tail log it.
            listener.onError(cause.getMessage());
            super.exceptionCaught(ctx, cause);
        }
    }
}

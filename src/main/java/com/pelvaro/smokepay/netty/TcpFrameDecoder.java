package com.pelvaro.smokepay.netty;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

/**
 * Cuts the stream into whole frames (the length at offset 12 counts the whole frame, see
 * MessageHeader) and tells its subclass when the link opens, closes or a pong (type 3) arrives.
 */
public abstract class TcpFrameDecoder extends LengthFieldBasedFrameDecoder {

    public TcpFrameDecoder() {
        super(16 * 1024 * 1024, 12, 4, -16, 0);
    }

    public abstract void onOpen();

    public abstract void onClose();

    public abstract void onPong();

    @Override
    protected Object decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        ByteBuf frame = (ByteBuf) super.decode(ctx, in);
        if (frame != null && frame.getByte(frame.readerIndex() + 16) == TcpPacket.TYPE_PONG) {
            onPong();
        }
        return frame;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        onOpen();
        super.channelActive(ctx);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        onClose();
        super.channelInactive(ctx);
    }
}

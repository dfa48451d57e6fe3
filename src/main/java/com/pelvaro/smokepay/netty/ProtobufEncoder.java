/*
 * Turns an outbound TcpPacket into one frame: the packet's MessageHeader, with its length
 * recomputed, followed by the serialized TcpProto.Proto body.
 */
package com.pelvaro.smokepay.netty;

import com.google.protobuf.MessageLite;

import io.netty.buffer.Unpooled;
import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageEncoder;

import java.util.List;

public class ProtobufEncoder extends MessageToMessageEncoder<TcpPacket> {


    @Override
    protected void encode(ChannelHandlerContext ctx, TcpPacket message, List<Object> out) throws Exception {

        MessageHeader header = message.getFrame();
        TcpProto.Proto msg = message.getProto();

        // An unpooled heap buffer that is handed downstream through out and is not released here.
        ByteBuf result = Unpooled.buffer();

        // A null proto fails both instanceof tests and reaches the last branch, which writes a
        // header-only frame of 19 bytes.
        if (msg instanceof MessageLite) {
            ByteBuf body = Unpooled.wrappedBuffer(msg.toByteArray());
            final int bodyLen = body.readableBytes();
            // Reserves room for the header plus the body, and the stored length counts both: a
            // 100-byte body gives 119.
            result.ensureWritable(bodyLen + 19);
            header.setLength(bodyLen + 19);
            System.out.println("length = [" + header.getLength() + "]");
            writeHeader(result, header);// 将消息头信息写入数据包中
            result.writeBytes(body, body.readerIndex(), bodyLen);
            out.add(result);
        } else if ((Object) msg instanceof MessageLite.Builder) {
            ByteBuf body = Unpooled.wrappedBuffer(((MessageLite.Builder) (Object) msg).build().toByteArray());
            final int bodyLen = body.readableBytes();
            result.ensureWritable(bodyLen + 19);
            header.setLength(bodyLen + 19);
            System.out.println("length = [" + header.getLength() + "]");
            writeHeader(result, header);// 将消息头信息写入数据包中
            result.writeBytes(body, body.readerIndex(), bodyLen);
            out.add(result);
        } else {
            header.setLength(19);
            System.out.println("length = [" + header.getLength() + "]");
            writeHeader(result, header);// 将消息头信息写入数据包中
            out.add(result);
        }

    }

    /**
     * Writes the fields in the same order and widths that ProtobufDecoder.readHeader reads; with a
     * null header nothing is written.
     */
    private void writeHeader(ByteBuf result, MessageHeader header) {
        if (header != null) {
            result.writeInt(header.getVersion());
            result.writeLong(header.getSequenceId());
            result.writeInt(header.getLength());//长度
            result.writeByte(header.getType());//类型
            result.writeByte(header.getFlags());
            result.writeByte(header.getStatus());//状态
        }
    }

}

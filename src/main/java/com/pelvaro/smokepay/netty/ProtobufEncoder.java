package com.pelvaro.smokepay.netty;

import com.google.protobuf.MessageLite;

import io.netty.b.am;
import io.netty.b.i;
import io.netty.channel.l;
import io.netty.handler.codec.p;

import java.util.List;

/**
 * Writes the 19-byte header followed by the serialized proto body.
 */
public class ProtobufEncoder extends p<TcpPacket> {


    @Override
    protected void a(l ctx, TcpPacket message, List<Object> out) throws Exception {

        MessageHeader header = message.getFrame();
        TcpProto.Proto msg = message.getProto();

        i result = am.a();

        if (msg instanceof MessageLite) {
            i body = am.a(((MessageLite) msg).toByteArray());
            final int bodyLen = body.h();
            result.e(bodyLen + 19);
            // The stored length covers header plus body: a 31-byte body gives 50. This also
            // changes the header object held by the packet.
            header.setLength(bodyLen + 19);
            System.out.println("length = [" + header.getLength() + "]");
            writeHeader(result, header);// 将消息头信息写入数据包中
            result.b(body, body.c(), bodyLen);
            out.add(result);
        } else if ((Object) msg instanceof MessageLite.Builder) {
            i body = am.a(((MessageLite.Builder) (Object) msg).build().toByteArray());
            final int bodyLen = body.h();
            result.e(bodyLen + 19);
            header.setLength(bodyLen + 19);
            System.out.println("length = [" + header.getLength() + "]");
            writeHeader(result, header);// 将消息头信息写入数据包中
            result.b(body, body.c(), bodyLen);
            out.add(result);
        } else {
            // A null proto fails both instanceof tests, so the frame is the bare 19-byte header.
            header.setLength(19);
            System.out.println("length = [" + header.getLength() + "]");
            writeHeader(result, header);// 将消息头信息写入数据包中
            out.add(result);
        }

    }

    /**
     * The write order must match ProtobufDecoder.readHeader. A null header writes nothing.
     */
    private void writeHeader(i result, MessageHeader header) {
        if (header != null) {
            result.y(header.getVersion());
            result.a(header.getSequenceId());
            result.y(header.getLength());//长度
            result.w(header.getType());//类型
            result.w(header.getFlags());
            result.w(header.getStatus());//状态
        }
    }

}

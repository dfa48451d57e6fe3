package com.pelvaro.smokepay.netty;

import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.MessageLite;

import io.netty.b.i;
import io.netty.channel.l;
import io.netty.handler.codec.o;
import io.netty.util.p;

import java.util.List;

/**
 * @see ProtobufEncoder
 */
public class ProtobufDecoder extends o<i> {

    /**
     * True when MessageLite declares getParserForType. Otherwise parsing falls back to
     * newBuilderForType().mergeFrom.
     */
    private static final boolean hasGetParserForType;

    static {
        boolean found = false;
        try {
            MessageLite.class.getDeclaredMethod("getParserForType");
            found = true;
        } catch (Throwable ignore) {
        }
        hasGetParserForType = found;
    }

    private final MessageLite prototype;
    private final ExtensionRegistryLite extensionRegistry;

    public ProtobufDecoder(MessageLite prototype) {
        this(prototype, null);
    }

    public ProtobufDecoder(MessageLite prototype, ExtensionRegistry extensionRegistry) {
        this(prototype, (ExtensionRegistryLite) extensionRegistry);
    }

    public ProtobufDecoder(MessageLite prototype, ExtensionRegistryLite extensionRegistry) {
        if (prototype == null) {
            throw new NullPointerException("prototype");
        }
        // Only the default instance is kept. A null prototype fails at once with
        // NullPointerException.
        this.prototype = prototype.getDefaultInstanceForType();
        this.extensionRegistry = extensionRegistry;
    }

    @Override
    protected void a(l ctx, i msg,
                       List<Object> out) throws Exception {
        TcpPacket packet = new TcpPacket();
        //read header
        MessageHeader header = readHeader(msg);
        packet.setFrame(header);

        // The header length counts the whole frame, so the body is length minus the 19 header
        // bytes. A length of 50 leaves a 31-byte body.
        msg = msg.u(header.getLength() - 19);
        try {
            final int length = msg.h();
            byte[] array;
            int offset;
            if (msg.K()) {
                array = msg.L();
                offset = msg.T() + msg.c();
            } else {
                array = new byte[length];
                msg.a(msg.c(), array, 0, length);
                offset = 0;
            }

            //set request body
            packet.setProto(extensionRegistry == null ?
                    hasGetParserForType ? ((TcpProto.Proto) prototype.getParserForType().parseFrom(array, offset, length)) : ((TcpProto.Proto) prototype.newBuilderForType().mergeFrom(array, offset, length).build()) :
                    hasGetParserForType ? ((TcpProto.Proto) prototype.getParserForType().parseFrom(array, offset, length, extensionRegistry)) : ((TcpProto.Proto) prototype.newBuilderForType().mergeFrom(array, offset, length, extensionRegistry).build()));
            // A null extensionRegistry selects the plain parse. Every result is cast to
            // TcpProto.Proto, so a prototype of another type throws ClassCastException.
            out.add(packet);
        } finally {
            p.b(msg);
        }
    }

    private MessageHeader readHeader(i msg) {
        // Fields are read in the same order and widths that ProtobufEncoder.writeHeader writes
        // them, so change both together.
        int version = msg.s();
        long sequenceId = msg.t();//序列号
        int length = msg.s();//长度
        byte type = (byte) msg.o();//类型
        byte flags = (byte) msg.o();
        byte status = (byte) msg.o();//状态

        MessageHeader messageHeader = new MessageHeader();
        messageHeader.setVersion(version);
        messageHeader.setSequenceId(sequenceId);
        messageHeader.setLength(length);
        messageHeader.setType(type);
        messageHeader.setFlags(flags);
        messageHeader.setStatus(status);
        return messageHeader;
    }
}

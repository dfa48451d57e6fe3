/*
 * Turns one inbound ByteBuf frame into a TcpPacket. It reads the 19-byte header into a
 * MessageHeader, takes the next length−19 bytes as the body, and parses them as TcpProto.Proto
 * based on the prototype passed in. The body goes through the message's parser or through a
 * builder, chosen once when the class loads, and with or without an extension registry.
 */
package com.pelvaro.smokepay.netty;

import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.MessageLite;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;
import io.netty.util.ReferenceCountUtil;

import java.util.List;

/**
 * @see ProtobufEncoder
 */
public class ProtobufDecoder extends MessageToMessageDecoder<ByteBuf> {

    private static final boolean hasGetParserForType;

    static {
        // Reflection checks once whether MessageLite declares getParserForType; any failure keeps
        // the builder path.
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
        // Keeps the default instance so each parse starts from an empty message of the prototype's
        // type.
        this.prototype = prototype.getDefaultInstanceForType();
        this.extensionRegistry = extensionRegistry;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf msg,
                       List<Object> out) throws Exception {
        TcpPacket packet = new TcpPacket();
        //read header
        MessageHeader header = readHeader(msg);
        packet.setFrame(header);

        // The header length counts the header itself, so a length of 119 reads a 100-byte body.
        // readBytes copies the body into a new buffer owned by this method, which is why the
        // finally releases it; MessageToMessageDecoder releases the incoming frame.
        msg = msg.readBytes(header.getLength() - 19);
        try {
            final int length = msg.readableBytes();
            byte[] array;
            int offset;
            // A heap buffer is parsed in place from its backing array at the reader index; a
            // direct buffer is first copied into a new array starting at offset 0.
            if (msg.hasArray()) {
                array = msg.array();
                offset = msg.arrayOffset() + msg.readerIndex();
            } else {
                array = new byte[length];
                msg.getBytes(msg.readerIndex(), array, 0, length);
                offset = 0;
            }

            //set request body
            packet.setProto(extensionRegistry == null ?
                    hasGetParserForType ? ((TcpProto.Proto) prototype.getParserForType().parseFrom(array, offset, length)) : ((TcpProto.Proto) prototype.newBuilderForType().mergeFrom(array, offset, length).build()) :
                    hasGetParserForType ? ((TcpProto.Proto) prototype.getParserForType().parseFrom(array, offset, length, extensionRegistry)) : ((TcpProto.Proto) prototype.newBuilderForType().mergeFrom(array, offset, length, extensionRegistry).build()));
            out.add(packet);
        } finally {
            ReferenceCountUtil.release(msg);
        }
    }

    /**
     * Reads the fields big-endian in wire order, which must match ProtobufEncoder.writeHeader byte
     * for byte.
     */
    private MessageHeader readHeader(ByteBuf msg) {
        int version = msg.readInt();
        long sequenceId = msg.readLong();//序列号
        int length = msg.readInt();//长度
        byte type = (byte) msg.readByte();//类型
        byte flags = (byte) msg.readByte();
        byte status = (byte) msg.readByte();//状态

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

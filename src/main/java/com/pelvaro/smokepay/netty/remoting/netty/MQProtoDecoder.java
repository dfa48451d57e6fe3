/*
 * Turns length-prefixed protobuf frames from the socket into RemotingCommand objects. The
 * inherited frame decoder cuts each frame at its 4-byte length prefix. decode then parses the
 * payload as an MQProto, through the parser or the builder path chosen once in the static block,
 * and convertFrom copies its fields into a command. Any failure closes the channel and passes
 * nothing on, and every extracted frame is released before decode returns.
 */
package com.pelvaro.smokepay.netty.remoting.netty;

import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.MessageLite;
import com.pelvaro.smokepay.netty.remoting.NettyProto;
import com.pelvaro.smokepay.netty.remoting.common.RemotingUtil;
import com.pelvaro.smokepay.netty.remoting.protocol.RemotingCommand;

import io.netty.util.ReferenceCountUtil;

import java.util.HashMap;

public class MQProtoDecoder extends io.netty.handler.codec.LengthFieldBasedFrameDecoder {
    private static final boolean PARSER_AVAILABLE;
    /**
     * Upper bound on a payload length, read once from a system property. The default 16777216 is
     * 2^24 bytes (16 MiB); a longer length field makes frame extraction throw.
     */
    private static final int MAX_FRAME_LENGTH = Integer.parseInt(System.getProperty("com.rocketmq.remoting.frameMaxLength", "16777216"));
    /**
     * Both parse paths start from this default instance, and decode casts the parsed result to
     * MQProto, so a prototype of another type makes every frame fail and close the channel.
     */
    private final MessageLite defaultInstance;
    /**
     * Optional; when null, the parse calls take no registry.
     */
    private final ExtensionRegistryLite extensionRegistry;

    public MQProtoDecoder(MessageLite prototype) {
        this(prototype, (ExtensionRegistryLite) null);
    }

    public MQProtoDecoder(MessageLite prototype, ExtensionRegistry extensionRegistry) {
        this(prototype, (ExtensionRegistryLite) extensionRegistry);
    }

    public MQProtoDecoder(MessageLite prototype, ExtensionRegistryLite extensionRegistry) {
        // Length field at offset 0, 4 bytes wide, no adjustment, and those 4 bytes stripped. A
        // frame 00 00 00 05 followed by five bytes yields just the five payload bytes, which
        // matches what MQProtoEncoder writes.
        super(MAX_FRAME_LENGTH, 0, 4, 0, 4);
        if (prototype == null) {
            throw new NullPointerException("prototype");
        } else {
            this.defaultInstance = prototype.getDefaultInstanceForType();
            this.extensionRegistry = extensionRegistry;
        }
    }

    @Override
    public Object decode(io.netty.channel.ChannelHandlerContext ctx, io.netty.buffer.ByteBuf in) throws Exception {
        io.netty.buffer.ByteBuf frame = null;
        try {
            // Returns null until a whole frame has arrived; the returned buffer is released in the
            // finally block once parsing is done.
            frame = (io.netty.buffer.ByteBuf) super.decode(ctx, in);
            if (frame == null) {
                return null;
            }

            try {
                int length = frame.readableBytes();
                byte[] array;
                int offset;
                // A heap buffer is parsed in place from its backing array, at the buffer's start
                // within that array plus the reader index (arrayOffset 16 and readerIndex 4 give
                // offset 20). A direct buffer has no array, so its readable bytes are copied out
                // first.
                if (frame.hasArray()) {
                    array = frame.array();
                    offset = frame.arrayOffset() + frame.readerIndex();
                } else {
                    offset = 0;
                    array = new byte[length];
                    frame.getBytes(frame.readerIndex(), array, 0, length);
                }

                // There are four equivalent parse routes: with or without the extension registry,
                // and through the parser when the protobuf runtime has one, else through a
                // builder.
                if (this.extensionRegistry == null) {
                    if (PARSER_AVAILABLE) {
                        return this.convertFrom((NettyProto.MQProto) this.defaultInstance.getParserForType().parseFrom(array, offset, length));
                    }

                    return this.convertFrom((NettyProto.MQProto) this.defaultInstance.newBuilderForType().mergeFrom(array, offset, length).build());
                }

                if (PARSER_AVAILABLE) {
                    return this.convertFrom((NettyProto.MQProto) this.defaultInstance.getParserForType().parseFrom(array, offset, length, this.extensionRegistry));
                }

                return this.convertFrom((NettyProto.MQProto) this.defaultInstance.newBuilderForType().mergeFrom(array, offset, length, this.extensionRegistry).build());
            } catch (Exception e) {
                RemotingUtil.closeChannel(ctx.channel());
                return null;
            }
        } catch (Exception e) {
            // Failures while extracting the frame, such as a length above MAX_FRAME_LENGTH, also
            // close the channel.
            RemotingUtil.closeChannel(ctx.channel());
        } finally {
            if (frame != null) {
                ReferenceCountUtil.release(frame);
            }

        }

        return null;
    }

    /**
     * Maps a parsed message onto a RemotingCommand. The code goes into createResponseCommand, and
     * flag, version, opaque and remark are then set from the message.
     */
    private RemotingCommand convertFrom(NettyProto.MQProto proto) {
        if (proto == null) {
            return null;
        }
        RemotingCommand command = RemotingCommand.createResponseCommand(proto.getCode(), null);
        command.setFlag(proto.getFlag());
        command.setVersion(proto.getVersion());
        command.setOpaque(proto.getOpaque());
        command.setRemark(proto.getRemark());
        String extField = proto.getExtFields();
        // Ext fields travel as one JSON object string. An empty string leaves the command's map as
        // createResponseCommand left it; otherwise the map is replaced by the parsed map of
        // strings.
        if(!TextUtils.isEmpty(extField)){
            command.setExtFields(com.alibaba.fastjson.JSON.parseObject(extField, new com.alibaba.fastjson.TypeReference<HashMap<String, String>>() {}));
        }
        // Generated protobuf getters return an empty ByteString rather than null for an unset
        // field, so a message without a body yields a zero-length array. The bytes are copied into
        // a fresh array owned by the command.
        ByteString b = proto.getBody();
        if(b != null){
            byte[] body = new byte[b.size()];
            b.copyTo(body,0);
            command.setBody(body);
        }
        return command;
    }

    static {
        // Probes once per class load whether MessageLite declares getParserForType; a runtime
        // without it leaves the flag false, and decode then builds through newBuilderForType.
        boolean parserAvailable = false;

        try {
            MessageLite.class.getDeclaredMethod("getParserForType");
            parserAvailable = true;
        } catch (Throwable e) {
            // getParserForType is not available, fall back to the builder
        }

        PARSER_AVAILABLE = parserAvailable;
    }
}

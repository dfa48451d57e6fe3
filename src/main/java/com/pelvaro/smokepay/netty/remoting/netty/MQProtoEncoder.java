/*
 * Serializes an outgoing RemotingCommand into an MQProto message and writes it as a 4-byte length
 * followed by the message bytes, the framing MQProtoDecoder expects. Any exception during encoding
 * closes the channel.
 */
package com.pelvaro.smokepay.netty.remoting.netty;

import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.pelvaro.smokepay.netty.remoting.NettyProto;
import com.pelvaro.smokepay.netty.remoting.common.RemotingUtil;
import com.pelvaro.smokepay.netty.remoting.protocol.RemotingCommand;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.MessageToByteEncoder;

import java.util.HashMap;

public class MQProtoEncoder extends MessageToByteEncoder<RemotingCommand> {
    @Override
    protected void encode(io.netty.channel.ChannelHandlerContext ctx, RemotingCommand command, io.netty.buffer.ByteBuf out) throws Exception {
        try {
            NettyProto.MQProto.Builder builder = NettyProto.MQProto.newBuilder();
            builder.setCode(command.getCode())
                    .setVersion(command.getVersion())
                    .setOpaque(command.getOpaque())
                    .setFlag(command.getFlag());
            // Protobuf setters reject null, so remark, ext fields and body are only set when
            // present; an unset field reads back as empty on the other side.
            String remark = command.getRemark();
            if(!TextUtils.isEmpty(remark)){
                builder.setRemark(remark);
            }
            // Runs before getExtFields, so the map read next reflects whatever header preparation
            // puts into it.
            command.prepareHeader();
            HashMap<String,String> extField = command.getExtFields();
            if(extField != null && !extField.isEmpty()){
               // The map goes out as one JSON object string, the form convertFrom parses back.
               builder.setExtFields(com.alibaba.fastjson.JSON.toJSONString(extField));
            }
            byte[] body = command.getBody();
            if(body != null && body.length > 0){
                builder.setBody(ByteString.copyFrom(body));
            }
            io.netty.buffer.ByteBuf tmp = Unpooled.wrappedBuffer(builder.build().toByteArray());
            int len = tmp.readableBytes();
            // The prefix counts only the message bytes, not itself: a 5-byte message is written as
            // 00 00 00 05 then the five bytes, nine bytes in all.
            int totalLength = 0 + len;
            out.ensureWritable(totalLength);
            out.writeInt(totalLength);
            out.writeBytes(tmp, tmp.readerIndex(), len);
        } catch (Exception e) {
            RemotingUtil.closeChannel(ctx.channel());
        }
    }
}

package com.pelvaro.smokepay.netty.remoting.netty;

import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.pelvaro.smokepay.netty.remoting.NettyProto;
import com.pelvaro.smokepay.netty.remoting.common.RemotingUtil;
import com.pelvaro.smokepay.netty.remoting.protocol.RemotingCommand;

import io.netty.b.am;
import io.netty.handler.codec.m;

import java.util.HashMap;

/**
 * Writes a RemotingCommand as one serialized MQProto, preceded by its length.
 */
public class MQProtoEncoder extends m<RemotingCommand> {
    @Override
    protected void a(io.netty.channel.l ctx, RemotingCommand command, io.netty.b.i out) throws Exception {
        try {
            NettyProto.MQProto.MQProtoBuilder builder = NettyProto.MQProto.newBuilder();
            builder.setCode(command.getCode())
                    .setVersion(command.getVersion())
                    .setOpaque(command.getOpaque())
                    .setFlag(command.getFlag());
            String remark = command.getRemark();
            if(!TextUtils.isEmpty(remark)){
                builder.setRemark(remark);
            }
            // prepareHeader runs before the ext field map is read, so whatever it adds gets
            // encoded.
            command.prepareHeader();
            HashMap<String,String> extField = command.getExtFields();
            // Empty maps and bodies leave the field unset. The decoder then sees an empty value
            // and skips it.
            if(extField != null && !extField.isEmpty()){
               builder.setExtFields(com.alibaba.fastjson.a_2.toJSONString(extField));
            }
            byte[] body = command.getBody();
            if(body != null && body.length > 0){
                builder.setBody(ByteString.copyFrom(body));
            }
            io.netty.b.i tmp = am.a(builder.build().toByteArray());
            int len = tmp.h();
            // The length counts only the serialized message bytes.
            int totalLength = 0 + len;
            out.e(totalLength);
            out.y(totalLength);
            out.b(tmp, tmp.c(), len);
        } catch (Exception e) {
            RemotingUtil.closeChannel(ctx.a());
        }
    }
}

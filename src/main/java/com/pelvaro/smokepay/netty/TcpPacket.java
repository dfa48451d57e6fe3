/*
 * Builds the packets sent on the TCP link: every factory method fills a new MessageHeader with the
 * configured version, a type and a sequence id, and only newRequest also attaches a proto with url
 * and body. Requests and pings draw fresh ids from one shared counter, while the two reply
 * builders reuse the id of the packet they answer.
 */
package com.pelvaro.smokepay.netty;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A packet: a MessageHeader and its proto body. Types: 0 request, 1 reply, 2 ping, 3 pong; a reply
 * carries the sequence id of the packet it answers.
 */
public class TcpPacket {
    public static final byte TYPE_REQUEST = 0;
    public static final byte TYPE_REPLY = 1;
    public static final byte TYPE_PING = 2;
    public static final byte TYPE_PONG = 3;
    /**
     * Shared by all packets in the process; incrementAndGet makes the first id 1 and keeps ids
     * distinct across threads.
     */
    private static final AtomicLong sequence = new AtomicLong();

    private MessageHeader frame;
    private TcpProto.Proto proto;

    public static TcpPacket newRequest(String url, String body) {
        TcpPacket packet = newPacket(TYPE_REQUEST, sequence.incrementAndGet());
        packet.setProto(TcpProto.Proto.newBuilder().setUrl(url).setBody(body).build());
        return packet;
    }

    public static TcpPacket newPing() {
        return newPacket(TYPE_PING, sequence.incrementAndGet());
    }

    /**
     * Builds a type 1 reply with no proto that echoes the answered packet's sequence id.
     */
    public static TcpPacket newTypeOneReply(TcpPacket packet) {
        return newPacket(TYPE_REPLY, packet.getFrame().getSequenceId());
    }

    /**
     * Builds a pong (type 3) carrying the incoming sequence id: a ping with id 7 is answered by a
     * pong with id 7.
     */
    public static TcpPacket newTypeThreeReply(TcpPacket packet) {
        return newPacket(TYPE_PONG, packet.getFrame().getSequenceId());
    }

    private static TcpPacket newPacket(byte type, long sequenceId) {
        MessageHeader header = new MessageHeader();
        header.setVersion(NettyConfig.version());
        header.setSequenceId(sequenceId);
        header.setType(type);
        TcpPacket packet = new TcpPacket();
        packet.setFrame(header);
        return packet;
    }

    public MessageHeader getFrame() {
        return frame;
    }

    public void setFrame(MessageHeader frame) {
        this.frame = frame;
    }

    public TcpProto.Proto getProto() {
        return proto;
    }

    public void setProto(TcpProto.Proto proto) {
        this.proto = proto;
    }

    @Override
    public String toString() {
        return "TcpPacket [type=" + frame.getType() + ", sequenceId=" + frame.getSequenceId() + ", proto=" + proto + "]";
    }
}

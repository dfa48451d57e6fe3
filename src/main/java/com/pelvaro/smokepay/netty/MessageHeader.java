/*
 * Plain holder for the fixed frame header that ProtobufDecoder fills from the wire and
 * ProtobufEncoder writes back. The fields go on the wire in declaration order and take 4+8+4+1+1+1
 * = 19 bytes, which is the size both codecs add or subtract.
 */
package com.pelvaro.smokepay.netty;

/**
 * <pre>
 * 消息结构
 * 4	version
 * 8	requestId
 * 4	length
 * 1	type
 * 1	flag
 * 1	status
 * </pre>
 *
 */
public class MessageHeader {

    private int version;
    private long sequenceId;
    /**
     * Total frame size in bytes, including the header: the encoder sets it to the body length plus
     * 19, so a 100-byte body gives 119.
     */
    private int length;
    private byte type;
    private byte flags;
    private byte status;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getSequenceId() {
        return sequenceId;
    }

    public void setSequenceId(long sequenceId) {
        this.sequenceId = sequenceId;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte getFlags() {
        return flags;
    }

    public void setFlags(byte flags) {
        this.flags = flags;
    }

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }
}

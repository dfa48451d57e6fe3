/*
 * Maps serialization formats to one-byte codes and back; valueOf scans the constants for a
 * matching code.
 */
package com.pelvaro.smokepay.netty.remoting.protocol;

public enum SerializeType {

    JSON((byte) 0), ROCKETMQ((byte) 1);

    private byte code;

    SerializeType(byte code) {
        this.code = code;
    }

    public static SerializeType valueOf(byte code) {
        for (SerializeType serializeType : SerializeType.values()) {
            if (serializeType.getCode() == code) {
                return serializeType;
            }
        }

        // An unmatched code, such as 2, returns null.
        return null;
    }

    public byte getCode() {
        return code;
    }
}

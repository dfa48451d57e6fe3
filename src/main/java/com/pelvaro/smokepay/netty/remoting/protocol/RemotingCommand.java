/*
 * Carries one message of the remoting protocol. Requests come from createRequestCommand with a
 * header object, and replies come from createResponseCommand with bit 0 of the flag set, which
 * getType reads back. Each instance takes a new opaque from a process-wide counter when it is
 * created. The header object's fields reach extFields only when prepareHeader copies them by
 * reflection.
 */
package com.pelvaro.smokepay.netty.remoting.protocol;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A request or reply command. Every command gets its own opaque; a reply carries the opaque of its request.
 * Bit 0 of the flag marks a reply.
 */
public class RemotingCommand {
    private static final int RESPONSE_FLAG = 1;
    /**
     * Shared by every instance; getAndIncrement hands out consecutive ids and wraps to negative
     * values after Integer.MAX_VALUE.
     */
    private static final AtomicInteger requestId = new AtomicInteger(0);

    private int code;
    private int version = 0;
    /**
     * Assigned at construction for responses too, so a reply starts with a fresh id and must be
     * given its request's opaque through setOpaque.
     */
    private int opaque = requestId.getAndIncrement();
    private int flag = 0;
    private String remark;
    private HashMap<String, String> extFields;
    private Object customHeader;
    private byte[] body;

    /**
     * The header's fields go out as extFields (see prepareHeader).
     */
    public static RemotingCommand createRequestCommand(int code, Object customHeader) {
        RemotingCommand cmd = new RemotingCommand();
        cmd.code = code;
        cmd.customHeader = customHeader;
        return cmd;
    }

    public static RemotingCommand createResponseCommand(int code, String remark) {
        RemotingCommand cmd = new RemotingCommand();
        cmd.code = code;
        cmd.remark = remark;
        // OR keeps any other bits; with flag starting at 0 the result is 1, which getType reads as
        // RESPONSE_COMMAND.
        cmd.flag |= RESPONSE_FLAG;
        return cmd;
    }

    /**
     * Writes the custom header's fields into extFields: each non-static field that holds a value, by its name.
     */
    public void prepareHeader() throws IllegalAccessException {
        // With no header there is nothing to copy, and extFields stays as it was, possibly null.
        if (customHeader == null) {
            return;
        }
        if (extFields == null) {
            extFields = new HashMap<String, String>();
        }
        // getDeclaredFields covers only the header's own class, so fields inherited from a
        // superclass are not copied.
        for (Field field : customHeader.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            // Makes private header fields readable.
            field.setAccessible(true);
            Object value = field.get(customHeader);
            // Null fields are skipped, not removed, so an existing entry under that name keeps its
            // old value; a non-null value overwrites it with its toString text.
            if (value != null) {
                extFields.put(field.getName(), value.toString());
            }
        }
    }

    public RemotingCommandType getType() {
        return (flag & RESPONSE_FLAG) == RESPONSE_FLAG ? RemotingCommandType.RESPONSE_COMMAND : RemotingCommandType.REQUEST_COMMAND;
    }

    public int getCode() {
        return code;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getOpaque() {
        return opaque;
    }

    public void setOpaque(int opaque) {
        this.opaque = opaque;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public HashMap<String, String> getExtFields() {
        return extFields;
    }

    public void setExtFields(HashMap<String, String> extFields) {
        this.extFields = extFields;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    @Override
    public String toString() {
        // The body is left out of the string.
        return "RemotingCommand [code=" + code + ", version=" + version + ", opaque=" + opaque + ", flag=" + flag
                + ", remark=" + remark + ", extFields=" + extFields + "]";
    }
}

// Stand-in for the Easemob chat SDK (a chat server): one received message, kept in memory.
package com.easemob.chat;

public class EMMessage {
    public enum Type { TXT, IMAGE, VOICE, LOCATION }

    private final Type type;
    private final String from;
    private final MessageBody body;
    private final long time = System.currentTimeMillis();

    public EMMessage(Type type, String from, MessageBody body) {
        this.type = type;
        this.from = from;
        this.body = body;
    }

    public Type getType() { return type; }
    public String getUserName() { return from; }
    public MessageBody getBody() { return body; }
    public long getMsgTime() { return time; }
}

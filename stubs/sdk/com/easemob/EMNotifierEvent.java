// Stand-in for the Easemob chat SDK (a chat server): a chat event and what it carries (a new message: the EMMessage).
package com.easemob;

public class EMNotifierEvent {
    public enum Event { EventNewMessage, EventOfflineMessage, EventDeliveryAck, EventReadAck }

    private final Event event;
    private final Object data;

    public EMNotifierEvent(Event event, Object data) {
        this.event = event;
        this.data = data;
    }

    public Event getEvent() { return event; }
    public Object getData() { return data; }
}

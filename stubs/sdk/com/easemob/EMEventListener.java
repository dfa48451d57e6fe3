// Stand-in for the Easemob chat SDK (a chat server): a listener for chat events.
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}

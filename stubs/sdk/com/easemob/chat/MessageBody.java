// Stand-in for the Easemob chat SDK (a chat server): the content of a message.
package com.easemob.chat;

public abstract class MessageBody {
}

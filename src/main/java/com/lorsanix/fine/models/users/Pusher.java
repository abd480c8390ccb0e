/*
 * A constructor leaves the fields it does not take at 0 or null, so a receiver should read only
 * what its action carries. MainService posts "new_message" with the local conversation id and the
 * stored message. Only action is final; the other fields are set once in a constructor and have no
 * setters.
 */
package com.lorsanix.fine.models.users;

import com.lorsanix.fine.models.messages.MessagesModel;

/**
 * An EventBus event: what happened, with the id, text or message it concerns.
 */
public class Pusher {

    private final String action;
    private int id;
    private String data;
    private MessagesModel messagesModel;

    public Pusher(String action) {
        this.action = action;
    }

    public Pusher(String action, int id) {
        this.action = action;
        this.id = id;
    }

    public Pusher(String action, String data) {
        this.action = action;
        this.data = data;
    }

    /**
     * MainService uses this form for new messages, with id set to the conversation's local id.
     */
    public Pusher(String action, int id, MessagesModel messagesModel) {
        this.action = action;
        this.id = id;
        this.messagesModel = messagesModel;
    }

    public String getAction() {
        return action;
    }

    public int getId() {
        return id;
    }

    public String getData() {
        return data;
    }

    public MessagesModel getMessagesModel() {
        return messagesModel;
    }
}

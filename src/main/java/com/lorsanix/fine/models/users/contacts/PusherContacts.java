/*
 * Carries only a final action name; receivers of the contacts list can tell events apart by that
 * name alone.
 */
package com.lorsanix.fine.models.users.contacts;

/**
 * An EventBus event for the contacts list.
 */
public class PusherContacts {

    private final String action;

    public PusherContacts(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}

/*
 * Holds only an activity. The argument-free a() forwards that activity to
 * MessagesActivity.access$14200, and every factory call returns a new instance.
 */
package com.lorsanix.fine.activities.messages;

import io.realm.ay;

final class MessagesActivity$$Lambda$79 implements ay {
    private final MessagesActivity activity;

    private MessagesActivity$$Lambda$79(MessagesActivity messagesActivity) {
        this.activity = messagesActivity;
    }

    public static ay lambdaFactory$(MessagesActivity messagesActivity) {
        return new MessagesActivity$$Lambda$79(messagesActivity);
    }

    @Override
    public void a() {
        MessagesActivity.access$14200(this.activity);
    }
}

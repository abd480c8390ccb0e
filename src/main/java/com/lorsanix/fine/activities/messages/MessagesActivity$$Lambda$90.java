/*
 * Consumer that drops the value given to accept() and calls MessagesActivity.access$15300 with the
 * captured activity. Only the arrival of a result matters, not its content or type.
 */
package com.lorsanix.fine.activities.messages;

import io.reactivex.functions.Consumer;

final class MessagesActivity$$Lambda$90 implements Consumer {
    private final MessagesActivity activity;

    private MessagesActivity$$Lambda$90(MessagesActivity messagesActivity) {
        this.activity = messagesActivity;
    }

    public static Consumer lambdaFactory$(MessagesActivity messagesActivity) {
        return new MessagesActivity$$Lambda$90(messagesActivity);
    }

    @Override
    public void accept(Object result) {
        MessagesActivity.access$15300(this.activity);
    }
}

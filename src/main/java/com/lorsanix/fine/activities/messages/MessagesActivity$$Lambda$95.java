/*
 * Runs MessagesActivity.access$15800 on the activity captured by lambdaFactory$ each time the
 * Consumer is fed. Because the raw value is never cast, a result of any type, including null, is
 * accepted without error.
 */
package com.lorsanix.fine.activities.messages;

import io.reactivex.functions.Consumer;

/**
 * accept() discards its result, so access$15800 runs the same whatever value arrives.
 */
final class MessagesActivity$$Lambda$95 implements Consumer {
    private final MessagesActivity activity;

    private MessagesActivity$$Lambda$95(MessagesActivity messagesActivity) {
        this.activity = messagesActivity;
    }

    public static Consumer lambdaFactory$(MessagesActivity messagesActivity) {
        return new MessagesActivity$$Lambda$95(messagesActivity);
    }

    @Override
    public void accept(Object result) {
        MessagesActivity.access$15800(this.activity);
    }
}

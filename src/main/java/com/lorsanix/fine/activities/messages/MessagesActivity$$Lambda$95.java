package com.lorsanix.fine.activities.messages;

import io.reactivex.c.f;

/**
 * a() discards its result, so access$15800 runs the same whatever value arrives.
 */
final class MessagesActivity$$Lambda$95 implements f {
    private final MessagesActivity activity;

    private MessagesActivity$$Lambda$95(MessagesActivity messagesActivity) {
        this.activity = messagesActivity;
    }

    public static f lambdaFactory$(MessagesActivity messagesActivity) {
        return new MessagesActivity$$Lambda$95(messagesActivity);
    }

    @Override
    public void a(Object result) {
        MessagesActivity.access$15800(this.activity);
    }
}

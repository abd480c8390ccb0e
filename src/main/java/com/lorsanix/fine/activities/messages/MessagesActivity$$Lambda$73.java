/*
 * Runnable bound to one activity at creation. Each run() passes only that activity to
 * MessagesActivity.access$13600, so it carries no per-call data.
 */
package com.lorsanix.fine.activities.messages;

final class MessagesActivity$$Lambda$73 implements Runnable {
    private final MessagesActivity activity;

    private MessagesActivity$$Lambda$73(MessagesActivity messagesActivity) {
        this.activity = messagesActivity;
    }

    public static Runnable lambdaFactory$(MessagesActivity messagesActivity) {
        return new MessagesActivity$$Lambda$73(messagesActivity);
    }

    @Override
    public void run() {
        MessagesActivity.access$13600(this.activity);
    }
}

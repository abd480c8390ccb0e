/*
 * Runnable bound to one activity at creation. Each run() passes only that activity to
 * MessagesActivity.access$15000, so it carries no per-call data.
 */
package com.lorsanix.fine.activities.messages;

final class MessagesActivity$$Lambda$87 implements Runnable {
    private final MessagesActivity activity;

    private MessagesActivity$$Lambda$87(MessagesActivity messagesActivity) {
        this.activity = messagesActivity;
    }

    public static Runnable lambdaFactory$(MessagesActivity messagesActivity) {
        return new MessagesActivity$$Lambda$87(messagesActivity);
    }

    @Override
    public void run() {
        MessagesActivity.access$15000(this.activity);
    }
}

/*
 * Defers MessagesActivity.access$13100 until run(), giving it the activity and argument array
 * captured by lambdaFactory$. Each factory call builds a new object, and run() may fire any number
 * of times.
 */
package com.lorsanix.fine.activities.messages;

final class MessagesActivity$$Lambda$68 implements Runnable {
    private final MessagesActivity activity;
    private final Object[] args;

    private MessagesActivity$$Lambda$68(MessagesActivity messagesActivity, Object[] args) {
        this.activity = messagesActivity;
        this.args = args;
    }

    public static Runnable lambdaFactory$(MessagesActivity messagesActivity, Object[] args) {
        return new MessagesActivity$$Lambda$68(messagesActivity, args);
    }

    @Override
    public void run() {
        MessagesActivity.access$13100(this.activity, this.args);
    }
}

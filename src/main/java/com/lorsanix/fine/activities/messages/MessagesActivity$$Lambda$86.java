/*
 * Defers MessagesActivity.access$14900 until run(), giving it the activity and MessagesModel
 * captured by lambdaFactory$. Each factory call builds a fresh object, so two calls with the same
 * model still yield distinct Runnables.
 */
package com.lorsanix.fine.activities.messages;

import com.lorsanix.fine.models.messages.MessagesModel;

final class MessagesActivity$$Lambda$86 implements Runnable {
    private final MessagesActivity activity;
    private final MessagesModel model;

    private MessagesActivity$$Lambda$86(MessagesActivity messagesActivity, MessagesModel messagesModel) {
        this.activity = messagesActivity;
        this.model = messagesModel;
    }

    public static Runnable lambdaFactory$(MessagesActivity messagesActivity, MessagesModel messagesModel) {
        return new MessagesActivity$$Lambda$86(messagesActivity, messagesModel);
    }

    @Override
    public void run() {
        MessagesActivity.access$14900(this.activity, this.model);
    }
}

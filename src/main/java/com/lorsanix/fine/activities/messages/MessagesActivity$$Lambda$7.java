/*
 * Click listener that ignores the clicked View and calls MessagesActivity.access$7400 on the
 * activity captured at creation, so each listener instance is bound to a single activity.
 */
package com.lorsanix.fine.activities.messages;

import android.view.View;

final class MessagesActivity$$Lambda$7 implements View.OnClickListener {
    private final MessagesActivity activity;

    private MessagesActivity$$Lambda$7(MessagesActivity messagesActivity) {
        this.activity = messagesActivity;
    }

    public static View.OnClickListener lambdaFactory$(MessagesActivity messagesActivity) {
        return new MessagesActivity$$Lambda$7(messagesActivity);
    }

    @Override
    public void onClick(View view) {
        MessagesActivity.access$7400(this.activity);
    }
}

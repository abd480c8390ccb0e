/*
 * Click listener that calls the activity's own handleClick() directly instead of a static access
 * method. The clicked View is ignored, so every view it is attached to behaves the same.
 */
package com.lorsanix.fine.activities.messages;

import android.view.View;

final class MessagesActivity$$Lambda$9 implements View.OnClickListener {
    private final MessagesActivity activity;

    private MessagesActivity$$Lambda$9(MessagesActivity messagesActivity) {
        this.activity = messagesActivity;
    }

    public static View.OnClickListener lambdaFactory$(MessagesActivity messagesActivity) {
        return new MessagesActivity$$Lambda$9(messagesActivity);
    }

    @Override
    public void onClick(View view) {
        this.activity.handleClick();
    }
}

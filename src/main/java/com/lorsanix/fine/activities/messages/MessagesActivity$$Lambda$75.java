/*
 * Implements aw by passing the Realm handed to a(Realm), together with the activity fixed at
 * creation, to MessagesActivity.access$13800. No Realm is stored between calls.
 */
package com.lorsanix.fine.activities.messages;

import io.realm.Realm;
import io.realm.aw;

final class MessagesActivity$$Lambda$75 implements aw {
    private final MessagesActivity activity;

    private MessagesActivity$$Lambda$75(MessagesActivity messagesActivity) {
        this.activity = messagesActivity;
    }

    public static aw lambdaFactory$(MessagesActivity messagesActivity) {
        return new MessagesActivity$$Lambda$75(messagesActivity);
    }

    @Override
    public void a(Realm realm) {
        MessagesActivity.access$13800(this.activity, realm);
    }
}

/*
 * Keeps an activity and a MessagesModel from creation. When a(Realm) runs, it forwards both, with
 * the received Realm, to MessagesActivity.access$14400.
 */
package com.lorsanix.fine.activities.messages;

import com.lorsanix.fine.models.messages.MessagesModel;

import io.realm.Realm;
import io.realm.aw;

final class MessagesActivity$$Lambda$81 implements aw {
    private final MessagesActivity activity;
    private final MessagesModel model;

    private MessagesActivity$$Lambda$81(MessagesActivity messagesActivity, MessagesModel messagesModel) {
        this.activity = messagesActivity;
        this.model = messagesModel;
    }

    public static aw lambdaFactory$(MessagesActivity messagesActivity, MessagesModel messagesModel) {
        return new MessagesActivity$$Lambda$81(messagesActivity, messagesModel);
    }

    @Override
    public void a(Realm realm) {
        // The model is the object given to lambdaFactory$, held by reference, so any change made
        // to it before this call is visible to access$14400.
        MessagesActivity.access$14400(this.activity, this.model, realm);
    }
}

/*
 * Holds an activity and a Realm chosen at creation. The no-argument a() passes both to
 * MessagesActivity.access$13900, so the Realm used is always the captured one, never one supplied
 * at call time.
 */
package com.lorsanix.fine.activities.messages;

import io.realm.Realm;
import io.realm.ay;

final class MessagesActivity$$Lambda$76 implements ay {
    private final MessagesActivity activity;
    private final Realm realm;

    private MessagesActivity$$Lambda$76(MessagesActivity messagesActivity, Realm realm) {
        this.activity = messagesActivity;
        this.realm = realm;
    }

    public static ay lambdaFactory$(MessagesActivity messagesActivity, Realm realm) {
        return new MessagesActivity$$Lambda$76(messagesActivity, realm);
    }

    @Override
    public void a() {
        MessagesActivity.access$13900(this.activity, this.realm);
    }
}

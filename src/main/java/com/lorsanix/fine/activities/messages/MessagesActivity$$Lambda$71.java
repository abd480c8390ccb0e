/*
 * Holds an activity, an argument array and a Realm, all fixed at creation, and passes all three to
 * MessagesActivity.access$13400 whenever run() is called.
 */
package com.lorsanix.fine.activities.messages;

import io.realm.Realm;

final class MessagesActivity$$Lambda$71 implements Runnable {
    private final MessagesActivity activity;
    private final Object[] args;
    private final Realm realm;

    private MessagesActivity$$Lambda$71(MessagesActivity messagesActivity, Object[] args, Realm realm) {
        this.activity = messagesActivity;
        this.args = args;
        this.realm = realm;
    }

    public static Runnable lambdaFactory$(MessagesActivity messagesActivity, Object[] args, Realm realm) {
        return new MessagesActivity$$Lambda$71(messagesActivity, args, realm);
    }

    @Override
    public void run() {
        // The Realm and the array reference are the ones given to lambdaFactory$, however much
        // later run() is called.
        MessagesActivity.access$13400(this.activity, this.args, this.realm);
    }
}

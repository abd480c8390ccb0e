/*
 * Holds an activity, an argument array and a Realm, all fixed at creation, and passes all three to
 * MessagesActivity.access$12900 whenever run() is called.
 */
package com.lorsanix.fine.activities.messages;

import io.realm.Realm;

final class MessagesActivity$$Lambda$66 implements Runnable {
    private final MessagesActivity activity;
    private final Object[] args;
    private final Realm realm;

    private MessagesActivity$$Lambda$66(MessagesActivity messagesActivity, Object[] args, Realm realm) {
        this.activity = messagesActivity;
        this.args = args;
        this.realm = realm;
    }

    public static Runnable lambdaFactory$(MessagesActivity messagesActivity, Object[] args, Realm realm) {
        return new MessagesActivity$$Lambda$66(messagesActivity, args, realm);
    }

    @Override
    public void run() {
        // The array is stored by reference, so any element the caller changes before run() is what
        // access$12900 sees.
        MessagesActivity.access$12900(this.activity, this.args, this.realm);
    }
}

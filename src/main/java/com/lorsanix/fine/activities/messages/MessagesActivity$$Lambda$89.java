/*
 * Feeds each value pushed into this RxJava Consumer, as a BlockResponse, into
 * MessagesActivity.access$15200 along with the captured activity.
 */
package com.lorsanix.fine.activities.messages;

import com.lorsanix.fine.models.users.contacts.BlockResponse;

import io.reactivex.functions.Consumer;
import io.realm.Realm;

/**
 * Pairs a realm fixed at creation with the result delivered later to accept().
 */
final class MessagesActivity$$Lambda$89 implements Consumer {
    private final MessagesActivity activity;
    private final Realm realm;

    private MessagesActivity$$Lambda$89(MessagesActivity messagesActivity, Realm realm) {
        this.activity = messagesActivity;
        this.realm = realm;
    }

    public static Consumer lambdaFactory$(MessagesActivity messagesActivity, Realm realm) {
        return new MessagesActivity$$Lambda$89(messagesActivity, realm);
    }

    @Override
    public void accept(Object result) {
        // Consumer is used raw, so this cast is the only type check. A result of another type
        // throws ClassCastException before access$15200 runs, while null passes through unchanged.
        MessagesActivity.access$15200(this.activity, this.realm, (BlockResponse) result);
    }
}

/*
 * Passes the activity, the captured Realm and each value emitted to this RxJava Consumer, cast to
 * BlockResponse, on to MessagesActivity.access$15700.
 */
package com.lorsanix.fine.activities.messages;

import com.lorsanix.fine.models.users.contacts.BlockResponse;

import io.reactivex.functions.Consumer;
import io.realm.Realm;

/**
 * The realm is captured when this is built. The result comes later through accept().
 */
final class MessagesActivity$$Lambda$94 implements Consumer {
    private final MessagesActivity activity;
    private final Realm realm;

    private MessagesActivity$$Lambda$94(MessagesActivity messagesActivity, Realm realm) {
        this.activity = messagesActivity;
        this.realm = realm;
    }

    public static Consumer lambdaFactory$(MessagesActivity messagesActivity, Realm realm) {
        return new MessagesActivity$$Lambda$94(messagesActivity, realm);
    }

    @Override
    public void accept(Object result) {
        // The raw Consumer gives no compile-time type, so a value that is not a BlockResponse
        // fails here with ClassCastException and access$15700 never runs. A null result is passed
        // on as null.
        MessagesActivity.access$15700(this.activity, this.realm, (BlockResponse) result);
    }
}

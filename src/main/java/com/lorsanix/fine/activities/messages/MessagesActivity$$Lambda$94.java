package com.lorsanix.fine.activities.messages;

import com.lorsanix.fine.models.users.contacts.BlockResponse;

import io.reactivex.c.f;
import io.realm.ar;

/**
 * The realm is captured when this is built. The result comes later through a().
 */
final class MessagesActivity$$Lambda$94 implements f {
    private final MessagesActivity activity;
    private final ar realm;

    private MessagesActivity$$Lambda$94(MessagesActivity messagesActivity, ar realm) {
        this.activity = messagesActivity;
        this.realm = realm;
    }

    public static f lambdaFactory$(MessagesActivity messagesActivity, ar realm) {
        return new MessagesActivity$$Lambda$94(messagesActivity, realm);
    }

    @Override
    public void a(Object result) {
        // The cast fails with ClassCastException for any non-null result that is not a
        // BlockResponse.
        MessagesActivity.access$15700(this.activity, this.realm, (BlockResponse) result);
    }
}

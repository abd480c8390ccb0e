package com.lorsanix.fine.activities.messages;

import com.lorsanix.fine.models.users.contacts.BlockResponse;

import io.reactivex.c.f;
import io.realm.ar;

/**
 * Pairs a realm fixed at creation with the result delivered later to a().
 */
final class MessagesActivity$$Lambda$89 implements f {
    private final MessagesActivity activity;
    private final ar realm;

    private MessagesActivity$$Lambda$89(MessagesActivity messagesActivity, ar realm) {
        this.activity = messagesActivity;
        this.realm = realm;
    }

    public static f lambdaFactory$(MessagesActivity messagesActivity, ar realm) {
        return new MessagesActivity$$Lambda$89(messagesActivity, realm);
    }

    @Override
    public void a(Object result) {
        // Unchecked cast. Any non-null result that is not a BlockResponse throws
        // ClassCastException, while null passes through.
        MessagesActivity.access$15200(this.activity, this.realm, (BlockResponse) result);
    }
}

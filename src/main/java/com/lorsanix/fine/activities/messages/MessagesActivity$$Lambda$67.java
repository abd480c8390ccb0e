/*
 * Keeps an activity and a String from creation, then passes both, with the Realm given to
 * a(Realm), to MessagesActivity.access$13000.
 */
package com.lorsanix.fine.activities.messages;

import io.realm.Realm;
import io.realm.aw;

final class MessagesActivity$$Lambda$67 implements aw {
    private final MessagesActivity activity;
    private final String text;

    private MessagesActivity$$Lambda$67(MessagesActivity messagesActivity, String text) {
        this.activity = messagesActivity;
        this.text = text;
    }

    public static aw lambdaFactory$(MessagesActivity messagesActivity, String text) {
        return new MessagesActivity$$Lambda$67(messagesActivity, text);
    }

    @Override
    public void a(Realm realm) {
        // The Realm is the one passed to this call, not stored, so separate calls may each get a
        // different Realm.
        MessagesActivity.access$13000(this.activity, this.text, realm);
    }
}

/*
 * Implements aw by capturing a message id and a Retrofit response. When a(Realm) is called, it
 * forwards both values, together with the given Realm, to the static access$4900 of
 * MessagesAdapter$MessagesViewHolder$20$1.
 */
package com.lorsanix.fine.adapters.recyclerView.messages;

import io.realm.Realm;
import io.realm.aw;

import retrofit2.Response;

final class MessagesAdapter$MessagesViewHolder$20$1$$Lambda$1 implements aw {

    private final int messageId;

    private final Response response;

    private MessagesAdapter$MessagesViewHolder$20$1$$Lambda$1(int messageId, Response response) {

        this.messageId = messageId;

        this.response = response;
    }

    /**
     * Static factory; the constructor is private, so instances are created only through this
     * method.
     */
    public static aw create(int messageId, Response response) {

        return new MessagesAdapter$MessagesViewHolder$20$1$$Lambda$1(messageId, response);
    }

    @Override
    public final void a(Realm realm) {

        MessagesAdapter$MessagesViewHolder$20$1.access$4900(messageId, response, realm);
    }
}

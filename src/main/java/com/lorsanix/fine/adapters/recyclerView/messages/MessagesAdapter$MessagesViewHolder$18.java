/*
 * Carries a prepared upload call together with the message id, media type and view holder. Its
 * background step enqueues the call with the image-upload response handler, which reports back to
 * the holder.
 */
package com.lorsanix.fine.adapters.recyclerView.messages;

import android.os.AsyncTask;

import retrofit2.Call;

class MessagesAdapter$MessagesViewHolder$18 extends AsyncTask {

    final MessagesAdapter$MessagesViewHolder holder;
    final Call call;
    final int messageId;
    final String mediaType;

    MessagesAdapter$MessagesViewHolder$18(MessagesAdapter$MessagesViewHolder holder, Call call, int messageId, String mediaType) {
        this.holder = holder;
        this.call = call;
        this.messageId = messageId;
        this.mediaType = mediaType;
    }


    @Override
    protected Object doInBackground(Object[] params) {
        // enqueue runs the request asynchronously on its own, so this step returns null at once
        // without waiting for the reply.
        call.enqueue(new MessagesAdapter$MessagesViewHolder$18$1(this));
        return null;
    }
}

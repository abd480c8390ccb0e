/*
 * Holds a prepared video upload call with the holder, message id, message model and media type.
 * Its background step only enqueues the call with the video response handler, which reads these
 * fields when the reply arrives.
 */
package com.lorsanix.fine.adapters.recyclerView.messages;

import android.os.AsyncTask;

import com.lorsanix.fine.models.messages.MessagesModel;

import retrofit2.Call;

class MessagesAdapter$MessagesViewHolder$19 extends AsyncTask {

    final MessagesAdapter$MessagesViewHolder holder;
    final Call call;
    final int messageId;
    /**
     * The response handler reads getVideoFile() from this model as the source file to copy after a
     * successful upload.
     */
    final MessagesModel model;
    final String mediaType;

    MessagesAdapter$MessagesViewHolder$19(MessagesAdapter$MessagesViewHolder holder, Call call, int messageId, MessagesModel model, String mediaType) {
        this.holder = holder;
        this.call = call;
        this.messageId = messageId;
        this.model = model;
        this.mediaType = mediaType;
    }


    @Override
    protected Object doInBackground(Object[] params) {
        // enqueue is asynchronous, so the background step finishes immediately and the reply is
        // handled later by the callback.
        call.enqueue(new MessagesAdapter$MessagesViewHolder$19$1(this));
        return null;
    }
}

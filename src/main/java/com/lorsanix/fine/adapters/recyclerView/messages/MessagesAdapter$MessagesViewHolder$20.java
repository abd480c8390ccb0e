/*
 * Carries an upload call plus the holder, message model, position and text. When executed it
 * enqueues the call with the audio reply handler, passing itself so that handler can read these
 * fields.
 */
package com.lorsanix.fine.adapters.recyclerView.messages;

import android.os.AsyncTask;

import com.lorsanix.fine.models.messages.MessagesModel;

import retrofit2.Call;

class MessagesAdapter$MessagesViewHolder$20 extends AsyncTask {
    final Call call;
    final MessagesAdapter$MessagesViewHolder holder;
    final MessagesModel model;
    final int position;
    final String text;

    MessagesAdapter$MessagesViewHolder$20(MessagesAdapter$MessagesViewHolder holder, Call call, int i, MessagesModel messagesModel, String str) {
        super();
        this.holder = holder;
        this.call = call;
        this.position = i;
        this.model = messagesModel;
        this.text = str;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // enqueue returns at once, so the result arrives through the callback rather than through
        // onPostExecute.
        this.call.enqueue(new MessagesAdapter$MessagesViewHolder$20$1(this));
        return null;
    }
}

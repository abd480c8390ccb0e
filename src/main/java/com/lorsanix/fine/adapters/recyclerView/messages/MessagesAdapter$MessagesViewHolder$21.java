/*
 * Holds a document upload call with its holder, position and text. When executed it enqueues the
 * call with the document reply handler, which reads these fields back. No message model is kept,
 * unlike the audio task.
 */
package com.lorsanix.fine.adapters.recyclerView.messages;

import android.os.AsyncTask;

import retrofit2.Call;

class MessagesAdapter$MessagesViewHolder$21 extends AsyncTask {
    final Call call;
    final MessagesAdapter$MessagesViewHolder holder;
    final int position;
    final String text;

    MessagesAdapter$MessagesViewHolder$21(MessagesAdapter$MessagesViewHolder holder, Call call, int i, String str) {
        super();
        this.holder = holder;
        this.call = call;
        this.position = i;
        this.text = str;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        this.call.enqueue(new MessagesAdapter$MessagesViewHolder$21$1(this));
        return null;
    }
}

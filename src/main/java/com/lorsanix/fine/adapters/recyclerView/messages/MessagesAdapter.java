package com.lorsanix.fine.adapters.recyclerView.messages;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lorsanix.fine.R;
import com.lorsanix.fine.app.WhatsCloneApplication;
import com.lorsanix.fine.interfaces.UploadCallbacks;
import com.lorsanix.fine.models.messages.MessagesModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.realm.Realm;

/**
 * The messages of a conversation, one row each.
 */
public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter$MessagesViewHolder> {

    final Context context;
    final UploadCallbacks uploadCallbacks;
    /** One player for the whole list. */
    final MediaPlayer mediaPlayer = new MediaPlayer();
    final Handler handler = new Handler(Looper.getMainLooper());
    /** The ids of the messages whose upload has started. */
    final Set<Integer> uploads = new HashSet<>();
    private final List<MessagesModel> messages = new ArrayList<>();
    private final Realm realm = WhatsCloneApplication.getRealm();

    public MessagesAdapter(Context context, UploadCallbacks uploadCallbacks) {
        this.context = context;
        this.uploadCallbacks = uploadCallbacks;
    }

    public void setMessages(List<MessagesModel> messagesModels) {
        messages.clear();
        messages.addAll(messagesModels);
        notifyDataSetChanged();
    }

    public void addMessage(MessagesModel messagesModel) {
        messages.add(messagesModel);
        notifyItemInserted(messages.size() - 1);
    }

    /** Reads the message again and redraws its row. */
    public void notifyMessageChanged(int messageId) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getId() == messageId) {
                MessagesModel stored = realm.where(MessagesModel.class).equalTo("id", messageId).findFirst();
                if (stored != null) {
                    messages.set(i, stored);
                }
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public MessagesAdapter$MessagesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessagesAdapter$MessagesViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_message, parent, false), this);
    }

    @Override
    public void onBindViewHolder(MessagesAdapter$MessagesViewHolder holder, int position) {
        holder.bind(messages.get(position));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}

package com.lorsanix.fine.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorsanix.fine.adapters.recyclerView.messages.MessagesAdapter$MessagesViewHolder;
import com.lorsanix.fine.api.APIService;
import com.lorsanix.fine.helpers.AppHelper;
import com.lorsanix.fine.helpers.Files.backup.RealmBackupRestore;
import com.lorsanix.fine.helpers.PreferenceManager;
import com.lorsanix.fine.models.messages.ConversationsModel;
import com.lorsanix.fine.models.messages.MessagesModel;

import java.net.URISyntaxException;

import io.realm.Realm;
import io.realm.RealmList;
import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * Keeps the realtime socket to the chat server while the app runs.
 */
public class MainService extends Service {

    private static Socket socket;

    public static Socket getSocket() {
        return socket;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IO.Options options = new IO.Options();
        options.forceNew = true;
        options.query = "token=" + PreferenceManager.getToken(this);
        try {
            socket = IO.socket(APIService.url("http://chat-server.example/", "socket.url"), options);
        } catch (URISyntaxException e) {
            AppHelper.log();
            return;
        }
        socket.connect();
    }

    /**
     * Stores a received message in its conversation, found by its sender or group, or made.
     */
    public static MessagesModel saveIncoming(Realm realm, MessagesModel message) {
        ConversationsModel conversation = message.isGroup()
                ? realm.where(ConversationsModel.class).a("groupID", message.getGroupID()).a("isGroup", true).h()
                : realm.where(ConversationsModel.class).a("RecipientID", message.getSenderID()).a("isGroup", false).h();
        if (conversation == null) {
            conversation = new ConversationsModel();
            conversation.setId(RealmBackupRestore.nextConversationId());
            conversation.setRecipientID(message.isGroup() ? 0 : message.getSenderID());
            conversation.setGroupID(message.getGroupID());
            conversation.setGroup(message.isGroup());
            conversation.setRecipientUsername(message.getUsername());
            conversation.setRecipientImage("null");
            conversation.setMessages(new RealmList<>());
            conversation.setUnreadMessageCounter("0");
            conversation.setCreatedOnline(true);
        }
        message.setId(RealmBackupRestore.nextMessageId());
        message.setConversationID(conversation.getId());
        message.setStatus(0);
        message.setFileUpload(true);
        message.setFileDownLoad(MessagesAdapter$MessagesViewHolder.type(message) == null);
        conversation.getMessages().a(message);
        conversation.setLastMessage(message.getMessage());
        conversation.setLastMessageId(message.getId());
        conversation.setMessageDate(message.getDate());
        conversation.setStatus(0);
        realm.b(conversation);
        return message;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (socket != null) {
            socket.disconnect();
            socket = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Holds one socket.io connection, opened in onCreate with the stored token and shared through the
 * static getSocket. Each new_message event is moved to the main thread and passed to received,
 * which skips a message a MessagesActivity already shows; otherwise it stores the message through
 * saveIncoming, raises the thread's unread count, posts a Pusher event, shows a notification and
 * opens MessagesPopupActivity. saveIncoming is public and static and takes the Realm as a
 * parameter, so it needs no service instance. onDestroy disconnects and clears the socket.
 */
package com.lorsanix.fine.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.Gson;
import com.lorsanix.fine.activities.messages.MessagesActivity;
import com.lorsanix.fine.activities.popups.MessagesPopupActivity;

import com.lorsanix.fine.adapters.recyclerView.messages.MessagesAdapter$MessagesViewHolder;
import com.lorsanix.fine.api.APIService;
import com.lorsanix.fine.app.WhatsCloneApplication;
import com.lorsanix.fine.helpers.AppHelper;
import com.lorsanix.fine.helpers.Files.backup.RealmBackupRestore;
import com.lorsanix.fine.helpers.PreferenceManager;
import com.lorsanix.fine.helpers.notifications.NotificationsManager;
import com.lorsanix.fine.models.messages.ConversationsModel;
import com.lorsanix.fine.models.messages.MessagesModel;
import com.lorsanix.fine.models.users.Pusher;

import org.greenrobot.eventbus.EventBus;

import java.net.URISyntaxException;

import io.realm.Realm;
import io.realm.RealmList;
import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * Keeps the realtime socket to the chat server while the app runs.
 */
public class MainService extends Service {

    private static final Gson GSON = new Gson();
    /**
     * Static: one connection per process, replaced by each onCreate and set to null by onDestroy,
     * so getSocket gives null before the first connect and after shutdown.
     */
    private static Socket socket;

    public static Socket getSocket() {
        return socket;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IO.Options options = new IO.Options();
        // forceNew builds a fresh manager instead of reusing a cached one for the same URL, so a
        // re-created service never picks up the old connection.
        options.forceNew = true;
        // Straight to a websocket: a polling connection's upgrade can stall, and the events written meanwhile are lost.
        options.transports = new String[]{"websocket"};
        // The token goes in the query string, so a token saved after the service has started is
        // only used at the next onCreate.
        options.query = "token=" + PreferenceManager.getToken(this);
        try {
            // socket.url is also the system property that TestApp sets to its realtime port.
            socket = IO.socket(APIService.url("http://chat-server.example/", "socket.url"), options);
        } catch (URISyntaxException e) {
            // On a bad URL the service stays up with no new socket and no listener attached.
            AppHelper.log();
            return;
        }
        // socket.io calls listeners on its own thread, and posting to the main looper makes
        // received, which starts an activity and posts events, run on the main thread in arrival
        // order. args[0] is taken as the message JSON.
        socket.on("new_message", args -> new Handler(Looper.getMainLooper()).post(() -> received(args[0].toString())));
        // The listener is registered before connect, so an event that arrives right after
        // connecting is not missed.
        socket.connect();
    }

    /**
     * A message for a conversation no screen shows: stored, counted unread, notified and shown in
     * the popup.
     */
    private void received(String json) {
        MessagesModel message = GSON.fromJson(json, MessagesModel.class);
        // This check runs before saving and uses the conversation id as the server sent it; when
        // it holds, the message is not stored, counted or notified here.
        if (MessagesActivity.shows(message)) {
            return;
        }
        Realm realm = WhatsCloneApplication.getRealm();
        realm.a(transaction -> {
            saveIncoming(transaction, message);
            ConversationsModel conversation = transaction.where(ConversationsModel.class)
                    .equalTo("id", message.getConversationID()).findFirst();
            // The thread is looked up by the local id that saveIncoming wrote into the message.
            // Example: a counter of "2" becomes "3".
            conversation.setUnreadMessageCounter(String.valueOf(Integer.parseInt(conversation.getUnreadMessageCounter()) + 1));
        });
        realm.close();
        // Subscribers get the local conversation id and the message itself.
        EventBus.getDefault().post(new Pusher("new_message", message.getConversationID(), message));
        NotificationsManager.showNotification(this, message);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context. The extras
        // let the popup find the thread: recipientID is 0 for a group message and the sender
        // otherwise.
        startActivity(new Intent(this, MessagesPopupActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("conversationID", message.getConversationID())
                .putExtra("recipientID", message.isGroup() ? 0 : message.getSenderID())
                .putExtra("groupID", message.getGroupID())
                .putExtra("isGroup", message.isGroup()));
    }

    /**
     * Stores a received message in its conversation, found by its sender or group, or made.
     */
    public static MessagesModel saveIncoming(Realm realm, MessagesModel message) {
        // A private thread is keyed by the sender's id under "RecipientID", because the sender is
        // the other party, and a group thread by "groupID"; each key is paired with its isGroup
        // value, so a user id never matches a group that has the same number.
        ConversationsModel conversation = message.isGroup()
                ? realm.where(ConversationsModel.class).a("groupID", message.getGroupID()).a("isGroup", true).h()
                : realm.where(ConversationsModel.class).a("RecipientID", message.getSenderID()).a("isGroup", false).h();
        if (conversation == null) {
            conversation = new ConversationsModel();
            // A new thread gets a local id from RealmBackupRestore, the text "null" as its image,
            // and "0" as its unread count, which received then raises.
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
        // Any ids the server sent are replaced with local ones before the message is stored.
        message.setId(RealmBackupRestore.nextMessageId());
        message.setConversationID(conversation.getId());
        // A received message starts at status 0 and is marked as uploaded; it is marked as
        // downloaded only when MessagesAdapter$MessagesViewHolder.type gives null for it.
        message.setStatus(0);
        message.setFileUpload(true);
        message.setFileDownLoad(MessagesAdapter$MessagesViewHolder.type(message) == null);
        conversation.getMessages().a(message);
        // The summary fields copy this message so the thread list shows it as the latest, and the
        // thread's status returns to 0.
        conversation.setLastMessage(message.getMessage());
        conversation.setLastMessageId(message.getId());
        conversation.setMessageDate(message.getDate());
        conversation.setStatus(0);
        realm.b(conversation);
        return message;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to re-create the service after it has been killed, which
        // runs onCreate again and reconnects.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // socket is null here when no connection was ever made.
        if (socket != null) {
            socket.disconnect();
            socket = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; clients reach the connection through getSocket.
        return null;
    }
}

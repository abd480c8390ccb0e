/*
 * Drives a popup screen for one conversation. loadData reads conversation, recipient and group ids
 * from the activity's intent and builds the message, user and group services on one shared Realm.
 * It then pushes the current user, the sender or group and members, and the messages into the
 * activity through its show callbacks. Half a second later it updates the stored conversation and
 * messages and posts MessagesCounter and messages_read events over EventBus. loadData registers
 * the activity on EventBus, and onDestroy unregisters it and closes the Realm, so onDestroy is
 * meant to run last.
 */
package com.lorsanix.fine.presenters.messages;

import android.os.Handler;

import com.lorsanix.fine.activities.popups.MessagesPopupActivity;
import com.lorsanix.fine.api.APIService;
import com.lorsanix.fine.api.apiServices.GroupsService;
import com.lorsanix.fine.api.apiServices.MessagesService;
import com.lorsanix.fine.api.apiServices.UsersService;
import com.lorsanix.fine.app.WhatsCloneApplication;
import com.lorsanix.fine.helpers.AppHelper;
import com.lorsanix.fine.helpers.PreferenceManager;
import com.lorsanix.fine.helpers.notifications.NotificationsManager;
import com.lorsanix.fine.interfaces.Presenter;
import com.lorsanix.fine.models.messages.ConversationsModel;
import com.lorsanix.fine.models.messages.MessagesModel;
import com.lorsanix.fine.models.users.Pusher;

import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;

public class MessagesPopupPresenter implements Presenter {

    final MessagesPopupActivity activity;
    final Realm realm;

    /**
     * Filled from intent extras in loadData together with the ids below. It chooses the group or
     * one-to-one branch, and the delayed mark-read methods read these fields again when they run.
     */
    private boolean isGroup;

    int groupId;
    int conversationId;
    int recipientId;

    /**
     * Assigned only in loadData, so these stay null until it has run.
     */
    private NotificationsManager notificationsManager;
    private MessagesService messagesService;
    private UsersService usersService;


    public MessagesPopupPresenter(MessagesPopupActivity activity) {
        this.activity = activity;
        // The services built in loadData and both mark-read methods all use this same instance,
        // which onDestroy closes.
        this.realm = WhatsCloneApplication.getRealm();
    }


    @Override
    public final void loadData() {
        // The check keeps a second loadData call from registering the activity twice.
        if (!EventBus.getDefault().isRegistered(activity))
            EventBus.getDefault().register(activity);

        // Int extras that are absent stay 0, and isGroup stays false unless the intent supplies
        // it.
        if (activity.getIntent().getExtras() != null) {
            if (activity.getIntent().hasExtra("conversationID"))
                conversationId = activity.getIntent().getExtras().getInt("conversationID");

            if (activity.getIntent().hasExtra("recipientID"))
                recipientId = activity.getIntent().getExtras().getInt("recipientID");

            if (activity.getIntent().hasExtra("groupID"))
                groupId = activity.getIntent().getExtras().getInt("groupID");

            if (activity.getIntent().hasExtra("isGroup"))
                isGroup = activity.getIntent().getExtras().getBoolean("isGroup");
        }

        notificationsManager = new NotificationsManager();

        APIService apiService = APIService.create(activity.getApplicationContext());

        messagesService = new MessagesService(realm);
        usersService = new UsersService(realm, activity.getApplicationContext(), apiService);

        // Both lookups feed showCurrentUser, so the activity can be called twice: once with the
        // stored contact and once with the fetched one.
        usersService.getContactInfoLocal(PreferenceManager.getCurrentUserId(activity)).subscribe(activity::showCurrentUser, MessagesPopupActivity::onError);
        usersService.getContactInfo(PreferenceManager.getCurrentUserId(activity)).subscribe(activity::showCurrentUser, MessagesPopupActivity::onError);


        if (isGroup) {
            GroupsService groupsService = new GroupsService(realm, activity.getApplicationContext(), apiService);

            groupsService.getLocalGroup(groupId).subscribe(activity::showGroup, MessagesPopupActivity::onError);
            groupsService.getGroup2(groupId).subscribe(activity::showGroup, MessagesPopupActivity::onError);
            groupsService.getLocalMembers(groupId).subscribe(activity::showMembers, MessagesPopupActivity::onError);

            // Only the notification for this group id is cancelled, and only when some
            // notifications exist.
            if (notificationsManager.hasNotifications())
                notificationsManager.cancelNotification(groupId);

            messagesService.getConversationMessages(conversationId).subscribe(activity::showMessages, MessagesPopupActivity::onError,
                    () -> { });

            // Handler() binds to the calling thread's Looper, so the read-marking runs on that
            // thread 500 ms after loadData, using conversationId and groupId as they are at that
            // moment.
            new Handler().postDelayed(this::markGroupMessagesRead, 500);

        } else {

            usersService.getContactInfoLocal(recipientId).subscribe(activity::showSender, MessagesPopupActivity::onError);
            usersService.getContactInfo(recipientId).subscribe(contactsModel -> {

                activity.showSender(contactsModel);

                //  Update recipient image
                int id = getConversationId(contactsModel.getId(), PreferenceManager.getCurrentUserId(activity), realm);
                // getConversationId returns 0 when its lookup throws, so a 0 here skips the image
                // update.
                if (id != 0) {
                    realm.a(realm1 -> {

                        ConversationsModel conversationsModel = realm1.a(ConversationsModel.class)
                                .a("id", id).h();
                        assert conversationsModel != null;
                        // Copies the fetched contact's image into the conversation; the
                        // update_message_conversation event then carries the conversation id so
                        // listeners can refresh that entry.
                        conversationsModel.setRecipientImage(contactsModel.getImage());
                        realm1.b(conversationsModel);

                        EventBus.getDefault().post(new Pusher("update_message_conversation", id));

                    });
                }

            }, MessagesPopupActivity::onError);

            if (notificationsManager.hasNotifications())
                notificationsManager.cancelNotification(recipientId);


            // An exception thrown while building this subscription is caught and logged, and the
            // read-marking below is still scheduled.
            try {
                messagesService.getConversationMessages(conversationId, recipientId,
                        PreferenceManager.getCurrentUserId(activity))
                        .subscribe(activity::showMessages, MessagesPopupActivity::onError);
            } catch (Exception e) {
                new StringBuilder().append(e.getMessage());
                AppHelper.log();
            }

            new Handler().postDelayed(this::markRecipientMessagesRead, 500);
        }

    }


    /**
     * Runs from the delayed handler in the one-to-one branch. If no conversation matches
     * conversationId and recipientId, nothing changes and no event is posted. Otherwise the
     * conversation gets status 3 and unread counter "0", each of the recipient's messages still at
     * status 0 moves to 3, and the counter, notification and messages_read updates follow.
     * Exceptions are only logged.
     */
    public final void markRecipientMessagesRead() {
        try {
            realm.a(realm1 -> {

                ConversationsModel conversationsModel = realm1.a(ConversationsModel.class)
                        .a("id", conversationId)
                        .a("RecipientID", recipientId).h();

                if (conversationsModel != null) {

                    conversationsModel.setStatus(3);
                    conversationsModel.setUnreadMessageCounter("0");
                    realm1.b(conversationsModel);

                    for (MessagesModel messagesModel : realm1.a(MessagesModel.class)
                            .a("conversationID", conversationId)
                            .a("senderID", recipientId).f()) {

                        // Only status 0 messages change, so a message already at any other status
                        // keeps it.
                        if (messagesModel.getStatus() == 0) {
                            messagesModel.setStatus(3);
                            realm1.b(messagesModel);
                        }
                    }

                    EventBus.getDefault().post(new Pusher("MessagesCounter"));
                    NotificationsManager.cancelIfAllRead(activity);
                    EventBus.getDefault().post(new Pusher("messages_read", conversationId));

                }
            });
        } catch (Exception e) {
            AppHelper.log();
        }
    }

    /**
     * Group counterpart of markRecipientMessagesRead. It looks up the conversation by
     * conversationId and groupId, and when picking messages it passes the current user's id with
     * senderID instead of the recipient id. The status changes, events and error handling match
     * the one-to-one version.
     */
    public final void markGroupMessagesRead() {
        try {
            realm.a(realm1 -> {

                ConversationsModel conversationsModel = realm1.a(ConversationsModel.class)
                        .a("id", conversationId)
                        .a("groupID", groupId)
                        .h();

                if (conversationsModel != null) {

                    conversationsModel.setStatus(3);
                    conversationsModel.setUnreadMessageCounter("0");
                    realm1.b(conversationsModel);

                    for (MessagesModel messagesModel : realm1.a(MessagesModel.class)
                            .a("conversationID", conversationId)
                            .b("senderID", PreferenceManager.getCurrentUserId(activity)).f()) {

                        if (messagesModel.getStatus() == 0) {
                            messagesModel.setStatus(3);
                            realm1.b(messagesModel);
                        }
                    }

                    EventBus.getDefault().post(new Pusher("MessagesCounter"));
                    NotificationsManager.cancelIfAllRead(activity);
                    EventBus.getDefault().post(new Pusher("messages_read", conversationId));

                }
            });
        } catch (Exception e) {
            AppHelper.log();
        }
    }

    @Override
    public final void onDestroy() {
        // Pairs with the registration in loadData; after this the shared Realm is closed and must
        // not be used by this presenter again.
        EventBus.getDefault().unregister(activity);
        realm.close();
    }

    /**
     * Uses RecipientID with both ids passed in and returns the resulting conversation's id. If the
     * chain throws, it logs and returns 0, which the caller in loadData treats as no conversation.
     */
    static int getConversationId(int recipientId, int senderId, Realm realm) {
        try {
            return realm.a(ConversationsModel.class).b().a("RecipientID", recipientId).d()
                    .a("RecipientID", senderId).c().f().a().getId();
        } catch (Exception e) {
            new StringBuilder("Conversation id Exception ContactFragment").append(e.getMessage());
            AppHelper.log();
        }

        return 0;
    }
}

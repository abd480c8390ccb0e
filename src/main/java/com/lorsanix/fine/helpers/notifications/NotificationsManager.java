/*
 * Shows and clears the app's chat notifications on the "messages" channel. showNotification posts
 * one notification per sender, or per group for group messages, so a newer message from the same
 * source replaces the one before it. cancelIfAllRead reads every stored conversation's unread
 * counter and clears all notifications only when each counter is null or "0". hasNotifications and
 * cancelNotification work on the same system manager through the application context.
 */
package com.lorsanix.fine.helpers.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.lorsanix.fine.R;

import com.lorsanix.fine.app.WhatsCloneApplication;
import com.lorsanix.fine.models.messages.ConversationsModel;
import com.lorsanix.fine.models.messages.MessagesModel;

import io.realm.Realm;

public class NotificationsManager {

    /**
     * The channel is created and the builder is tied to it under this one id; a notification whose
     * channel does not exist is not shown.
     */
    private static final String CHANNEL = "messages";

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Whether the app has notifications showing. */
    public boolean hasNotifications() {
        return manager(WhatsCloneApplication.getContext()).getActiveNotifications().length > 0;
    }

    /** Cancels the notification of that sender or group. */
    public void cancelNotification(int id) {
        manager(WhatsCloneApplication.getContext()).cancel(id);
    }

    /** Shows a received message, under its sender's id, or its group's for a group message. */
    public static void showNotification(Context context, MessagesModel message) {
        // Creating a channel that already exists leaves it in place, so this can run before every
        // notification.
        manager(context).createNotificationChannel(new NotificationChannel(CHANNEL,
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        Notification notification = new Notification.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(message.getUsername())
                .setContentText(message.getMessage())
                .setAutoCancel(true)
                .build();
        // The id decides which notification gets replaced: a later message from the same sender,
        // or in the same group, overwrites the earlier one.
        manager(context).notify(message.isGroup() ? message.getGroupID() : message.getSenderID(), notification);
    }

    /**
     * Cancels the app's notifications once no conversation has unread messages.
     */
    public static void cancelIfAllRead(Context context) {
        Realm realm = WhatsCloneApplication.getRealm();
        boolean unread = false;
        for (ConversationsModel conversationsModel : realm.where(ConversationsModel.class).f()) {
            String counter = conversationsModel.getUnreadMessageCounter();
            // A null counter counts as read; any text other than exactly "0" counts as unread.
            unread |= counter != null && !counter.equals("0");
        }
        // The realm is closed before the system call, and the conversations are not used after
        // this point.
        realm.close();
        if (!unread) {
            manager(context).cancelAll();
        }
    }
}

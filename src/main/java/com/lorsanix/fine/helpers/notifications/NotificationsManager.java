package com.lorsanix.fine.helpers.notifications;

import android.app.NotificationManager;
import android.content.Context;

import com.lorsanix.fine.app.WhatsCloneApplication;
import com.lorsanix.fine.models.messages.ConversationsModel;

import io.realm.Realm;

public class NotificationsManager {

    /**
     * Cancels the app's notifications once no conversation has unread messages.
     */
    public static void a(Context context) {
        Realm realm = WhatsCloneApplication.getRealm();
        boolean unread = false;
        for (ConversationsModel conversationsModel : realm.where(ConversationsModel.class).f()) {
            String counter = conversationsModel.getUnreadMessageCounter();
            unread |= counter != null && !counter.equals("0");
        }
        realm.close();
        if (!unread) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
    }
}

/*
 * Computes the next free id for conversations and messages by scanning all stored rows for the
 * largest id and adding one. An empty store yields 1, and ids 3 and 7 yield 8.
 */
package com.lorsanix.fine.helpers.Files.backup;

import com.lorsanix.fine.app.WhatsCloneApplication;
import com.lorsanix.fine.models.messages.ConversationsModel;
import com.lorsanix.fine.models.messages.MessagesModel;

import io.realm.Realm;
import io.realm.RealmModel;

/**
 * Ids for new rows: one more than the largest stored.
 */
public class RealmBackupRestore {

    public static int nextConversationId() {
        int max = 0;
        for (ConversationsModel model : rows(ConversationsModel.class)) {
            max = Math.max(max, model.getId());
        }
        return max + 1;
    }

    public static int nextMessageId() {
        int max = 0;
        for (MessagesModel model : rows(MessagesModel.class)) {
            max = Math.max(max, model.getId());
        }
        return max + 1;
    }

    private static <E extends RealmModel> Iterable<E> rows(Class<E> type) {
        // Each call opens its own default Realm.
        Realm realm = WhatsCloneApplication.getRealm();
        Iterable<E> rows = realm.where(type).f();
        realm.close();
        return rows;
    }
}

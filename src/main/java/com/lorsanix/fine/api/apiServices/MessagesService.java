/*
 * Answers the app's message lists by scanning every stored MessagesModel, keeping those a
 * predicate accepts and sorting them by ascending id. Each public query only composes a predicate:
 * between for one-to-one traffic in either direction, inGroup for a group's conversation, and
 * isMedia, isDocument or isLink for the kind. The list is built when the method runs and wrapped
 * with Observable.just, so subscribers get that snapshot rather than a fresh scan.
 */
package com.lorsanix.fine.api.apiServices;

import com.lorsanix.fine.models.messages.ConversationsModel;
import com.lorsanix.fine.models.messages.MessagesModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import io.reactivex.Observable;
import io.realm.Realm;

/**
 * Stored messages, each list sorted by id.
 */
public class MessagesService {

    private static final Pattern LINK = Pattern.compile("(https?://|www\\.)\\S+");

    private final Realm realm;

    public MessagesService(Realm realm) {
        this.realm = realm;
    }

    /** The messages of a group conversation. */
    public Observable<List<MessagesModel>> getConversationMessages(int conversationID) {
        // Only the conversation id is checked here, unlike the overload that also requires the two
        // users.
        return messages(m -> m.getConversationID() == conversationID);
    }

    /** The messages of a one-to-one conversation. */
    public Observable<List<MessagesModel>> getConversationMessages(int conversationID, int recipientID, int currentUserID) {
        return messages(m -> m.getConversationID() == conversationID && between(m, recipientID, currentUserID));
    }

    /** Images and videos exchanged with a user. */
    public Observable<List<MessagesModel>> getUserMedia(int userID, int currentUserID) {
        return messages(m -> between(m, userID, currentUserID) && isMedia(m));
    }

    /** Documents exchanged with a user. */
    public Observable<List<MessagesModel>> getUserDocuments(int userID, int currentUserID) {
        return messages(m -> between(m, userID, currentUserID) && isDocument(m));
    }

    /** Links exchanged with a user. */
    public Observable<List<MessagesModel>> getUserLinks(int userID, int currentUserID) {
        return messages(m -> between(m, userID, currentUserID) && isLink(m));
    }

    /** Images and videos of a group's conversation. */
    public Observable<List<MessagesModel>> getGroupMedia(int groupID) {
        return messages(inGroup(groupID).and(MessagesService::isMedia));
    }

    /** Documents of a group's conversation. */
    public Observable<List<MessagesModel>> getGroupDocuments(int groupID) {
        return messages(inGroup(groupID).and(MessagesService::isDocument));
    }

    /** Links of a group's conversation. */
    public Observable<List<MessagesModel>> getGroupLinks(int groupID) {
        return messages(inGroup(groupID).and(MessagesService::isLink));
    }

    private Observable<List<MessagesModel>> messages(Predicate<MessagesModel> filter) {
        List<MessagesModel> messages = new ArrayList<>();
        for (MessagesModel messagesModel : realm.where(MessagesModel.class).f()) {
            if (filter.test(messagesModel)) {
                messages.add(messagesModel);
            }
        }
        // Sorting happens after filtering, so ids 7, 2, 5 come out as 2, 5, 7 whatever order the
        // query yields them in.
        messages.sort(Comparator.comparingInt(MessagesModel::getId));
        return Observable.just(messages);
    }

    /**
     * Group messages never count. For users 5 and 9, messages from 5 to 9 and from 9 to 5 match,
     * while 5 to 7 does not.
     */
    private static boolean between(MessagesModel m, int userID, int currentUserID) {
        return !m.isGroup() && (m.getSenderID() == userID && m.getRecipientID() == currentUserID
                || m.getSenderID() == currentUserID && m.getRecipientID() == userID);
    }

    /** Whether a message is of the group's conversation; the stored server copies of a group's messages are of none. */
    private Predicate<MessagesModel> inGroup(int groupID) {
        // The conversation is looked up once, when the predicate is built. If none exists, every
        // message is rejected and the list comes back empty.
        ConversationsModel conversation = realm.where(ConversationsModel.class).a("groupID", groupID).h();
        return m -> conversation != null && m.getConversationID() == conversation.getId();
    }

    private static boolean isMedia(MessagesModel m) {
        // A file field counts as missing only when it holds the text "null". A Java null passes
        // the test, so either field differing from that text makes the message media.
        return !"null".equals(m.getImageFile()) || !"null".equals(m.getVideoFile());
    }

    private static boolean isDocument(MessagesModel m) {
        return !"null".equals(m.getDocumentFile());
    }

    private static boolean isLink(MessagesModel m) {
        // Messages without text are skipped before matching.
        return m.getMessage() != null && LINK.matcher(m.getMessage()).find();
    }
}

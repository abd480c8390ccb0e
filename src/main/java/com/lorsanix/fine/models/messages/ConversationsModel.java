/*
 * One chat thread as stored in Realm, either with a single user or, when isGroup is set, with a
 * group. It holds the thread's messages as a Realm list plus a copy of the latest message's text,
 * id and date, so a conversation list can be drawn without reading the messages.
 * MainService.saveIncoming finds a thread by RecipientID or groupID together with isGroup, makes
 * it when missing and updates these summary fields; NotificationsManager reads
 * unreadMessageCounter to decide whether notifications may be cleared.
 */
package com.lorsanix.fine.models.messages;

import io.realm.RealmList;
import io.realm.RealmObject;

public class ConversationsModel extends RealmObject {

    /**
     * MainService assigns a local id from RealmBackupRestore.nextConversationId when it creates a
     * thread.
     */
    private int id;
    /**
     * The capital R is part of the stored field name, and queries must use "RecipientID" as
     * written, as saveIncoming does. It is 0 for group threads.
     */
    private int RecipientID;
    private int groupID;
    /**
     * Together with groupID or RecipientID, this decides which thread an incoming message joins.
     */
    private boolean isGroup;
    private String recipientUsername;
    private String recipientImage;
    private int creatorID;
    /**
     * lastMessage, lastMessageId and messageDate mirror the newest stored message, and they are
     * only as current as the code that adds messages keeps them.
     */
    private String lastMessage;
    private int lastMessageId;
    private String messageDate;
    private RealmList<MessagesModel> messages;
    private int status;
    /**
     * A count kept as text: saveIncoming starts it at "0", MainService parses it and adds one per
     * unseen message, and "0" or null means read.
     */
    private String unreadMessageCounter;
    /**
     * Set to true on threads MainService creates when a message arrives.
     */
    private boolean createdOnline;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRecipientID() {
        return RecipientID;
    }

    public void setRecipientID(int recipientID) {
        this.RecipientID = recipientID;
    }

    public int getGroupID() {
        return groupID;
    }

    public void setGroupID(int groupID) {
        this.groupID = groupID;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean group) {
        this.isGroup = group;
    }

    public String getRecipientUsername() {
        return recipientUsername;
    }

    public void setRecipientUsername(String recipientUsername) {
        this.recipientUsername = recipientUsername;
    }

    public String getRecipientImage() {
        return recipientImage;
    }

    public void setRecipientImage(String recipientImage) {
        this.recipientImage = recipientImage;
    }

    public int getCreatorID() {
        return creatorID;
    }

    public void setCreatorID(int creatorID) {
        this.creatorID = creatorID;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public int getLastMessageId() {
        return lastMessageId;
    }

    public void setLastMessageId(int lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    public String getMessageDate() {
        return messageDate;
    }

    public void setMessageDate(String messageDate) {
        this.messageDate = messageDate;
    }

    public RealmList<MessagesModel> getMessages() {
        return messages;
    }

    public void setMessages(RealmList<MessagesModel> messages) {
        this.messages = messages;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUnreadMessageCounter() {
        return unreadMessageCounter;
    }

    public void setUnreadMessageCounter(String unreadMessageCounter) {
        this.unreadMessageCounter = unreadMessageCounter;
    }

    public boolean isCreatedOnline() {
        return createdOnline;
    }

    public void setCreatedOnline(boolean createdOnline) {
        this.createdOnline = createdOnline;
    }
}

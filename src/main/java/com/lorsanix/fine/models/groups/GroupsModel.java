/*
 * A group as stored in Realm: its id, name, image, creator and creation date, with its member rows
 * and its messages held as Realm lists. The accessors only read and write fields; on a
 * Realm-managed instance the generated subclass sends these calls to the database.
 */
package com.lorsanix.fine.models.groups;

import com.lorsanix.fine.models.messages.MessagesModel;

import io.realm.RealmList;
import io.realm.RealmObject;

public class GroupsModel extends RealmObject {

    private int id;
    private String groupName;
    private String groupImage;
    /**
     * The creator is held as a user id, not as a link to a member row.
     */
    private int creatorID;
    /**
     * The creation date is kept as text, not as a date type.
     */
    private String createdDate;
    /**
     * Each member also stores its own groupID; this list and those ids are set separately, and
     * nothing here keeps them in step.
     */
    private RealmList<MembersGroupModel> members;
    /**
     * Realm lets a message object sit in more than one list, so these may also be held in a
     * conversation's messages.
     */
    private RealmList<MessagesModel> messages;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupImage() {
        return groupImage;
    }

    public void setGroupImage(String groupImage) {
        this.groupImage = groupImage;
    }

    public int getCreatorID() {
        return creatorID;
    }

    public void setCreatorID(int creatorID) {
        this.creatorID = creatorID;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public RealmList<MembersGroupModel> getMembers() {
        return members;
    }

    public void setMembers(RealmList<MembersGroupModel> members) {
        this.members = members;
    }

    public RealmList<MessagesModel> getMessages() {
        return messages;
    }

    public void setMessages(RealmList<MessagesModel> messages) {
        this.messages = messages;
    }
}

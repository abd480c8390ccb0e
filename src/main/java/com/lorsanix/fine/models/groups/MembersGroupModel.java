/*
 * One user's membership in a group as stored in Realm: the userId and groupID it links, the name
 * and phone to show, and admin, left and deleted flags.
 */
package com.lorsanix.fine.models.groups;

import io.realm.RealmObject;

public class MembersGroupModel extends RealmObject {

    /**
     * id is this row's own key, kept apart from userId, which names the user.
     */
    private int id;
    private int userId;
    private int groupID;
    private String username;
    private String phone;
    /**
     * The three flags are independent booleans; nothing here stops a member from being both left
     * and deleted.
     */
    private boolean isAdmin;
    private boolean isLeft;
    private boolean isDeleted;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getGroupID() {
        return groupID;
    }

    public void setGroupID(int groupID) {
        this.groupID = groupID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    /**
     * The setters drop the is prefix, while the stored field names keep it as isAdmin, isLeft and
     * isDeleted.
     */
    public void setAdmin(boolean admin) {
        this.isAdmin = admin;
    }

    public boolean isLeft() {
        return isLeft;
    }

    public void setLeft(boolean left) {
        this.isLeft = left;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        this.isDeleted = deleted;
    }
}

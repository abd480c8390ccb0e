/*
 * A contact as stored in Realm. UtilsPhone builds unsaved ones from the phone book with only phone
 * and name set, so on those id, status and image stay 0 or null.
 */
package com.lorsanix.fine.models.users.contacts;

import io.realm.RealmObject;

public class ContactsModel extends RealmObject {

    /**
     * id and status have getters but no setters, so no code in this class ever changes them.
     */
    private int id;
    private String username;
    private String phone;
    private String status;
    private String image;
    /**
     * Whether this contact is blocked; it has both a getter and a setter.
     */
    private boolean blocked;

    public int getId() {
        return id;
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

    public String getStatus() {
        return status;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }
}

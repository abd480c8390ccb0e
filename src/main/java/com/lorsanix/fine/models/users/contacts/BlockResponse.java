/*
 * The result of a block request: a success flag and a message text, with no setters.
 */
package com.lorsanix.fine.models.users.contacts;

public class BlockResponse {

    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}

/*
 * A group request's outcome: a success flag and a message text. It has getters but no setters.
 */
package com.lorsanix.fine.models.groups;

public class GroupResponse {

    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}

/*
 * A status request's result: whether it succeeded and the message text returned with it.
 */
package com.lorsanix.fine.models.users;

public class StatusResponse {

    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}

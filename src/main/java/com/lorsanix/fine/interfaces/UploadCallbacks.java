/*
 * Tells the uploading side whether a message file upload finished, handing back the message, or
 * failed, each tagged with the file type.
 */
package com.lorsanix.fine.interfaces;

import com.lorsanix.fine.models.messages.MessagesModel;

/**
 * A message's file upload ended.
 */
public interface UploadCallbacks {

    void onUploadFinished(String type, MessagesModel messagesModel);

    void onUploadFailed(String type);
}

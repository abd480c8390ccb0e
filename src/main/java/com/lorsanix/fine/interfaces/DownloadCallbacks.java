/*
 * Reports a message file download's progress, its failure, and its finish with the message; type
 * tells which kind of file it is.
 */
package com.lorsanix.fine.interfaces;

import com.lorsanix.fine.models.messages.MessagesModel;

/**
 * How a message's file download goes.
 */
public interface DownloadCallbacks {

    void onDownloadProgress(int progress, String type);

    void onDownloadFailed(String type);

    void onDownloadFinished(String type, MessagesModel model);
}

/*
 * Handles the reply to an audio upload started by the owning task. On reported success it updates
 * the message row in an asynchronous Realm transaction. It then renames the recorded file after
 * the returned URL and, half a second later, reloads the row by the task's position and passes it
 * on. The Realm obtained for each reply is closed in whichever transaction callback runs.
 */
package com.lorsanix.fine.adapters.recyclerView.messages;

import android.os.Handler;

import com.lorsanix.fine.app.WhatsCloneApplication;
import com.lorsanix.fine.helpers.AppHelper;
import com.lorsanix.fine.helpers.Files.FilesManager;
import com.lorsanix.fine.models.messages.FilesResponse;
import com.lorsanix.fine.models.messages.MessagesModel;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback for an audio upload. Every failure path ends in onUploadFailed with the task's
 * text, and a successful upload reports through onUploadFinished with "audio".
 */
class MessagesAdapter$MessagesViewHolder$20$1 implements Callback<FilesResponse> {
    final MessagesAdapter$MessagesViewHolder$20 parent;

    MessagesAdapter$MessagesViewHolder$20$1(MessagesAdapter$MessagesViewHolder$20 task) {
        this.parent = task;
    }

    @Override
    public void onResponse(Call<FilesResponse> call, Response<FilesResponse> response) {
        if (response.isSuccessful()) {
            if (response.body().isSuccess()) {
                Realm realm = WhatsCloneApplication.getRealm();
                // The success and error callbacks run on the thread that started the transaction,
                // which lets the Handler inside the success callback bind to that thread's looper.
                realm.executeTransactionAsync(MessagesAdapter$MessagesViewHolder$20$1$$Lambda$1.create(this.parent.position, response), () -> {
                    File orgFile = new File(this.parent.model.getAudioFile());
                    try {
                        // If the copy throws, the delete below is skipped, so the recorded file
                        // stays where it was.
                        FilesManager.copyFile(orgFile, FilesManager.getFileAudio(this.parent.holder.context, response.body().getUrl()));
                        orgFile.delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Reload the stored message a little later and hand it on
                    new Handler().postDelayed(() -> {
                        MessagesModel model = realm.where(MessagesModel.class).equalTo("id", Integer.valueOf(this.parent.position)).findFirst();
                        realm.close();
                        this.parent.holder.uploadCallbacks.onUploadFinished("audio", model);
                    }, 500);
                    AppHelper.log();
                }, error -> {
                    realm.close();
                    this.parent.holder.uploadCallbacks.onUploadFailed(this.parent.text);
                    AppHelper.log();
                });
                // Returns so the failure code below does not also run once the write is queued.
                return;
            } else {
                StringBuilder append = new StringBuilder().append("failed to upload audio ").append(response.body().getUrl());
            }
        }
        // Reached for a non-success HTTP status or for a body whose success flag is false.
        AppHelper.log();
        AppHelper.showToast(this.parent.holder.context, "Failed to upload audio");
        this.parent.holder.uploadCallbacks.onUploadFailed(this.parent.text);
    }

    /**
     * The write of a finished audio upload. The task's position is used as the message id to find
     * the row.
     */
    static void access$4900(int messageId, Response<FilesResponse> response, Realm impl) {
        // The row must already exist under this id, because the setters below act on the result
        // directly.
        MessagesModel messagesModel = impl.where(MessagesModel.class).equalTo("id", Integer.valueOf(messageId)).findFirst();
        messagesModel.setFileUpload(true);
        messagesModel.setAudioFile(response.body().getUrl());
        impl.b(messagesModel);
    }

    @Override
    public void onFailure(Call<FilesResponse> call, Throwable t) {
        // Called when the call fails without a usable response, such as on a network error; the
        // toast is shown before the failure is reported.
        AppHelper.showToast(this.parent.holder.context, "Failed to upload audio");
        StringBuilder append = new StringBuilder().append("failed to upload audio  ").append(t.getMessage());
        AppHelper.log();
        this.parent.holder.uploadCallbacks.onUploadFailed(this.parent.text);
    }
}

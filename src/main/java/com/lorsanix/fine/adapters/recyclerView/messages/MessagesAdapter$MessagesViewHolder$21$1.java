/*
 * Handles the reply to a document upload started by the owning task. On reported success an
 * asynchronous Realm transaction marks the row whose id is the task's position as uploaded and
 * stores the returned URL as its document file. Half a second after it commits, the row is
 * reloaded and passed on with the "document" type. Any failure reports the task's text and shows a
 * toast.
 */
package com.lorsanix.fine.adapters.recyclerView.messages;

import android.os.Handler;

import com.lorsanix.fine.app.WhatsCloneApplication;
import com.lorsanix.fine.helpers.AppHelper;
import com.lorsanix.fine.models.messages.FilesResponse;
import com.lorsanix.fine.models.messages.MessagesModel;

import io.realm.Realm;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class MessagesAdapter$MessagesViewHolder$21$1 implements Callback<FilesResponse> {
    final MessagesAdapter$MessagesViewHolder$21 parent;

    MessagesAdapter$MessagesViewHolder$21$1(MessagesAdapter$MessagesViewHolder$21 task) {
        this.parent = task;
    }

    @Override
    public void onResponse(Call<FilesResponse> call, Response<FilesResponse> response) {
        if (response.isSuccessful()) {
            if (response.body().isSuccess()) {
                Realm realm = WhatsCloneApplication.getRealm();
                // Runs off the calling thread inside its own Realm instance, so it queries through
                // impl rather than the outer realm.
                realm.executeTransactionAsync(impl -> {
                    // The row must already exist under this id, because the setters act on the
                    // result directly.
                    MessagesModel model = impl.where(MessagesModel.class).equalTo("id", Integer.valueOf(this.parent.position)).findFirst();
                    model.setFileUpload(true);
                    model.setDocumentFile(response.body().getUrl());
                    impl.b(model);
                }, () -> {
                    // Reload the stored message a little later and hand it on
                    new Handler().postDelayed(() -> {
                        // Uses the outer Realm, which is closed only after this lookup.
                        MessagesModel model = realm.where(MessagesModel.class).equalTo("id", Integer.valueOf(this.parent.position)).findFirst();
                        realm.close();
                        this.parent.holder.uploadCallbacks.onUploadFinished("document", model);
                    }, 500);
                    AppHelper.log();
                }, error -> {
                    // Closes the Realm here because the success callback, which would otherwise
                    // close it, does not run.
                    realm.close();
                    this.parent.holder.uploadCallbacks.onUploadFailed(this.parent.text);
                    AppHelper.log();
                });
                return;
            }
            // The HTTP call worked but the body's success flag is false; here the failure is
            // reported before the toast, the reverse of the order on the other failure paths.
            StringBuilder append = new StringBuilder().append("failed to upload document isNotSuccess").append(response.body().getUrl());
            AppHelper.log();
            this.parent.holder.uploadCallbacks.onUploadFailed(this.parent.text);
            AppHelper.showToast(this.parent.holder.context, "Failed to upload the document");
            return;
        }
        AppHelper.log();
        AppHelper.showToast(this.parent.holder.context, "Failed to upload the document");
        this.parent.holder.uploadCallbacks.onUploadFailed(this.parent.text);
    }

    @Override
    public void onFailure(Call<FilesResponse> call, Throwable t) {
        AppHelper.showToast(this.parent.holder.context, "Failed to upload the document");
        StringBuilder append = new StringBuilder().append("failed to upload document Throwable ").append(t.getMessage());
        AppHelper.log();
        this.parent.holder.uploadCallbacks.onUploadFailed(this.parent.text);
    }
}

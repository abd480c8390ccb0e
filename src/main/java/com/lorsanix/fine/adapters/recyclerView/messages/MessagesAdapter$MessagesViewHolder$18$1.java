/*
 * Handles the server reply to an image upload for one message. On a successful response whose body
 * reports success, it hides the dialog and passes three handlers to realm.a. The first marks the
 * stored message as uploaded with the returned URL. The second re-reads it after 500 ms and hands
 * it to the holder's upload callbacks as an "image" result. The third receives a Throwable and
 * reports failure. A non-successful status, a body reporting failure, or a network failure hides
 * the dialog and calls onUploadFailed with the task's media type.
 */
package com.lorsanix.fine.adapters.recyclerView.messages;

import android.os.Handler;

import com.lorsanix.fine.app.WhatsCloneApplication;
import com.lorsanix.fine.helpers.AppHelper;
import com.lorsanix.fine.models.messages.FilesResponse;
import com.lorsanix.fine.models.messages.MessagesModel;

import io.realm.Realm;
import io.realm.aw;
import io.realm.ax;
import io.realm.ay;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class MessagesAdapter$MessagesViewHolder$18$1 implements Callback<FilesResponse> {

    /**
     * Owning task: its messageId picks the row to update, and its holder and mediaType are used
     * for every result report.
     */
    final MessagesAdapter$MessagesViewHolder$18 task;

    MessagesAdapter$MessagesViewHolder$18$1(MessagesAdapter$MessagesViewHolder$18 task) {
        this.task = task;
    }

    @Override
    public void onResponse(Call<FilesResponse> call, final Response<FilesResponse> response) {
        if (response.isSuccessful()) {
            // Only reached for a successful HTTP status; a body whose isSuccess() is false drops
            // out to the shared failure report at the end of the method.
            if (response.body().isSuccess()) {
                new StringBuilder("url image ").append(response.body().getUrl());
                AppHelper.hideDialog();
                Realm realm = WhatsCloneApplication.getRealm();
                // Store the uploaded image URL, then report the updated message to the holder
                realm.a(new aw() {
                    @Override
                    public final void a(Realm realm) {
                            // Uses the Realm passed into this handler, not the outer instance,
                            // querying MessagesModel with "id" and task.messageId.
                            MessagesModel model = realm
                                    .a(MessagesModel.class)
                                    .a("id", task.messageId)
                                    .h();
                            model.setFileUpload(true);
                            model.setImageFile(response.body().getUrl());
                            realm.b(model);
                    }
                }, new ay() {
                    @Override
                    public final void a() {
                        // After 500 ms the message is queried again through the outer realm, that
                        // realm is closed, and the result goes to onUploadFinished with the fixed
                        // type "image". new Handler() binds to the looper of the thread running
                        // this handler.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                MessagesModel model = realm
                                        .a(MessagesModel.class)
                                        .a("id", task.messageId)
                                        .h();
                                realm.close();
                                task.holder.uploadCallbacks.onUploadFinished("image", model);
                            }
                        }, 500);
                        AppHelper.hideDialog();
                    }
                }, new ax() {
                    @Override
                    public final void a(Throwable throwable) {
                        AppHelper.hideDialog();
                        realm.close();
                        task.holder.uploadCallbacks.onUploadFailed(task.mediaType);
                    }
                });
                // Returning keeps the success path from also reaching the failure report below;
                // from here on results arrive only through the three handlers above.
                return;
            }
            new StringBuilder("failed to upload image ").append(response.body().getUrl());
        }
        AppHelper.hideDialog();
        task.holder.uploadCallbacks.onUploadFailed(task.mediaType);
    }

    @Override
    public void onFailure(Call<FilesResponse> call, Throwable t) {
        // Retrofit calls this when no response could be read, for example on a network error; it
        // ends the same way as a rejected upload.
        new StringBuilder("failed to upload image  ").append(t.getMessage());
        AppHelper.hideDialog();
        task.holder.uploadCallbacks.onUploadFailed(task.mediaType);
    }
}

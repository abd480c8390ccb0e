/*
 * Handles the server reply to a video upload for one message. On a successful response whose body
 * reports success, it records the returned video URL and thumbnail on the stored message and marks
 * it uploaded. It then copies the local video file to the path FilesManager derives from that URL.
 * After 500 ms it hands the re-read message to the holder's callbacks as a "video" result. A
 * non-successful status, a body reporting failure, a Throwable from the Realm handlers, or a
 * network failure each hide the dialog and report onUploadFailed with the task's media type.
 */
package com.lorsanix.fine.adapters.recyclerView.messages;

import android.os.Handler;

import com.lorsanix.fine.app.WhatsCloneApplication;
import com.lorsanix.fine.helpers.AppHelper;
import com.lorsanix.fine.helpers.Files.FilesManager;
import com.lorsanix.fine.models.messages.FilesResponse;
import com.lorsanix.fine.models.messages.MessagesModel;

import io.realm.Realm;
import io.realm.aw;
import io.realm.ax;
import io.realm.ay;

import java.io.File;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class MessagesAdapter$MessagesViewHolder$19$1 implements Callback<FilesResponse> {

    final MessagesAdapter$MessagesViewHolder$19 task;

    MessagesAdapter$MessagesViewHolder$19$1(MessagesAdapter$MessagesViewHolder$19 task) {
        this.task = task;
    }

    @Override
    public void onResponse(Call<FilesResponse> call, final Response<FilesResponse> response) {
        if (response.isSuccessful()) {
            if (response.body().isSuccess()) {
                Realm realm = WhatsCloneApplication.getRealm();
                // Store the uploaded video URL and thumbnail, copy the local file, then report the updated message
                realm.a(new aw() {
                    @Override
                    public final void a(Realm realm) {
                            // Writes through the Realm handed to this handler, selecting the
                            // message by "id" equal to task.messageId; both the URL and the
                            // thumbnail come from the same response body.
                            MessagesModel model = realm
                                    .a(MessagesModel.class)
                                    .a("id", task.messageId)
                                    .h();
                            model.setFileUpload(true);
                            model.setVideoFile(response.body().getUrl());
                            model.setVideoThumbnailFile(response.body().getVideoThumbnail());
                            realm.b(model);
                    }
                }, new ay() {
                    @Override
                    public final void a() {
                        // The copy source is the path returned by task.model.getVideoFile(). The
                        // destination is whatever FilesManager.getVideoFile gives for the holder's
                        // context and the uploaded URL.
                        File file = new File(task.model.getVideoFile());
                        // A failed copy is only printed. The delayed success report below still
                        // runs, so the message is reported finished even if the local copy was not
                        // made.
                        try {
                            FilesManager.copyFile(file, FilesManager.getVideoFile(task.holder.context, response.body().getUrl()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // After 500 ms the message is queried through the outer realm, which is
                        // closed before onUploadFinished receives the model with type "video".
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                MessagesModel model = realm
                                        .a(MessagesModel.class)
                                        .a("id", task.messageId)
                                        .h();
                                realm.close();
                                task.holder.uploadCallbacks.onUploadFinished("video", model);
                            }
                        }, 500);
                        AppHelper.hideDialog();
                    }
                }, new ax() {
                    @Override
                    public final void a(Throwable throwable) {
                        new StringBuilder("error realm video ").append(throwable.getMessage());
                        AppHelper.hideDialog();
                        realm.close();
                        task.holder.uploadCallbacks.onUploadFailed(task.mediaType);
                    }
                });
                // Returning skips the shared failure report; this path reports only through the
                // three anonymous handlers above.
                return;
            }
            new StringBuilder("failed to upload video ").append(response.body().getUrl());
        }
        // Shared exit for a non-successful status or a body whose isSuccess() is false.
        AppHelper.hideDialog();
        task.holder.uploadCallbacks.onUploadFailed(task.mediaType);
    }

    @Override
    public void onFailure(Call<FilesResponse> call, Throwable t) {
        // Retrofit calls this when no response could be read; it reports failure exactly like a
        // rejected upload.
        new StringBuilder("failed to upload video  ").append(t.getMessage());
        AppHelper.hideDialog();
        task.holder.uploadCallbacks.onUploadFailed(task.mediaType);
    }
}

/*
 * Updates a message row's download widgets from download events for four media types: "image",
 * "video", "audio" and "document". Progress events swap the initial indicator for a determinate
 * bar and a cancel button, then set the bar's value. Failures hide all progress widgets and
 * restore a download or retry control. Finished events hide them, refresh the media view where one
 * applies, and call the adapter's notifyMessageChanged with the message id. Any other type string
 * matches no case and changes nothing.
 */
package com.lorsanix.fine.adapters.recyclerView.messages;

import android.graphics.PorterDuff;
import android.view.View;

import com.lorsanix.fine.R;
import com.lorsanix.fine.helpers.AppHelper;
import com.lorsanix.fine.interfaces.DownloadCallbacks;
import com.lorsanix.fine.models.messages.MessagesModel;

class MessagesAdapter$MessagesViewHolder$2 implements DownloadCallbacks {

    /**
     * Supplies every view touched here, the context used for colours, and the adapter reached as
     * holder.adapter.
     */
    final MessagesAdapter$MessagesViewHolder holder;
    final MessagesAdapter adapter;

    MessagesAdapter$MessagesViewHolder$2(MessagesAdapter$MessagesViewHolder holder, MessagesAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public final void onDownloadProgress(int progress, String type) {
        // A switch on a String compares with equals, so matching is case-sensitive, and a null
        // type throws NullPointerException.
        switch (type) {
            case "image":
                holder.mProgressDownloadImageInitial.setVisibility(View.GONE);
                holder.mProgressDownloadImage.setVisibility(View.VISIBLE);
                holder.cancelDownloadImage.setVisibility(View.VISIBLE);
                // Turning off indeterminate mode lets setProgress show a value. The SRC_IN filter
                // recolours the indeterminate drawable white while keeping its shape.
                holder.mProgressDownloadImage.setIndeterminate(false);
                holder.mProgressDownloadImage.getIndeterminateDrawable().setColorFilter(
                        AppHelper.getColor(holder.context, R.color.white),
                        PorterDuff.Mode.SRC_IN
                );
                // progress is passed through unchanged, so it is read against the bar's max, which
                // is 100 for a ProgressBar unless set elsewhere.
                holder.mProgressDownloadImage.setProgress(progress);
                break;
            case "video":
                holder.mProgressDownloadVideoInitial.setVisibility(View.GONE);
                holder.mProgressDownloadVideo.setVisibility(View.VISIBLE);
                holder.cancelDownloadVideo.setVisibility(View.VISIBLE);
                holder.mProgressDownloadVideo.setIndeterminate(false);
                holder.mProgressDownloadVideo.getIndeterminateDrawable().setColorFilter(
                        AppHelper.getColor(holder.context, R.color.white),
                        PorterDuff.Mode.SRC_IN
                );
                holder.mProgressDownloadVideo.setProgress(progress);
                break;
            // Audio and document repeat the same four steps, each with its own initial indicator,
            // bar and cancel button.
            case "audio":
                holder.mProgressDownloadAudioInitial.setVisibility(View.GONE);
                holder.mProgressDownloadAudio.setVisibility(View.VISIBLE);
                holder.cancelDownloadAudio.setVisibility(View.VISIBLE);
                holder.mProgressDownloadAudio.setIndeterminate(false);
                holder.mProgressDownloadAudio.getIndeterminateDrawable().setColorFilter(
                        AppHelper.getColor(holder.context, R.color.white),
                        PorterDuff.Mode.SRC_IN
                );
                holder.mProgressDownloadAudio.setProgress(progress);
                break;
            case "document":
                holder.mProgressDownloadDocumentInitial.setVisibility(View.GONE);
                holder.mProgressDownloadDocument.setVisibility(View.VISIBLE);
                holder.cancelDownloadDocument.setVisibility(View.VISIBLE);
                holder.mProgressDownloadDocument.setIndeterminate(false);
                holder.mProgressDownloadDocument.getIndeterminateDrawable().setColorFilter(
                        AppHelper.getColor(holder.context, R.color.white),
                        PorterDuff.Mode.SRC_IN
                );
                holder.mProgressDownloadDocument.setProgress(progress);
                break;
        }
    }

    @Override
    public final void onDownloadFailed(String type) {
        // Image and video bring back their download button, while audio and document show a retry
        // button instead.
        switch (type) {
            case "image":
                holder.mProgressDownloadImage.setVisibility(View.GONE);
                holder.mProgressDownloadImageInitial.setVisibility(View.GONE);
                holder.cancelDownloadImage.setVisibility(View.GONE);
                holder.downloadImage.setVisibility(View.VISIBLE);
                break;
            case "video":
                holder.mProgressDownloadVideo.setVisibility(View.GONE);
                holder.mProgressDownloadVideoInitial.setVisibility(View.GONE);
                holder.cancelDownloadVideo.setVisibility(View.GONE);
                holder.downloadVideo.setVisibility(View.VISIBLE);
                break;
            case "audio":
                holder.mProgressDownloadAudio.setVisibility(View.GONE);
                holder.mProgressDownloadAudioInitial.setVisibility(View.GONE);
                holder.cancelDownloadAudio.setVisibility(View.GONE);
                holder.retryDownloadAudio.setVisibility(View.VISIBLE);
                break;
            case "document":
                holder.mProgressDownloadDocument.setVisibility(View.GONE);
                holder.mProgressDownloadDocumentInitial.setVisibility(View.GONE);
                holder.cancelDownloadDocument.setVisibility(View.GONE);
                holder.retryDownloadDocument.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public final void onDownloadFinished(String type, MessagesModel model) {
        // Every recognised branch ends with notifyMessageChanged(model.getId()), so model must not
        // be null for these types.
        switch (type) {
            case "image":
                holder.mProgressDownloadImage.setVisibility(View.GONE);
                holder.mProgressDownloadImageInitial.setVisibility(View.GONE);
                holder.cancelDownloadImage.setVisibility(View.GONE);
                holder.downloadImage.setVisibility(View.GONE);
                // updateImageLayout runs before showImage, so the image is drawn into the updated
                // layout.
                holder.updateImageLayout();
                holder.showImage(model);
                holder.adapter.notifyMessageChanged(model.getId());
                break;
            case "video":
                holder.mProgressDownloadVideo.setVisibility(View.GONE);
                holder.mProgressDownloadVideoInitial.setVisibility(View.GONE);
                holder.cancelDownloadVideo.setVisibility(View.GONE);
                holder.downloadVideo.setVisibility(View.GONE);
                // Video takes three refresh steps in order: layout, thumbnail from the model, then
                // bindVideo with the same model.
                holder.updateVideoLayout();
                holder.showVideoThumbnail(model);
                holder.bindVideo(model);
                holder.adapter.notifyMessageChanged(model.getId());
                break;
            case "audio":
                holder.mProgressDownloadAudio.setVisibility(View.GONE);
                holder.mProgressDownloadAudioInitial.setVisibility(View.GONE);
                holder.cancelDownloadAudio.setVisibility(View.GONE);
                holder.retryDownloadAudio.setVisibility(View.GONE);
                holder.cancelDownloadAudio.setVisibility(View.GONE);
                // Audio has no preview to show; making the play button visible and enabling the
                // seek bar allows playback of the downloaded clip.
                holder.playBtnAudio.setVisibility(View.VISIBLE);
                holder.audioSeekBar.setEnabled(true);
                holder.adapter.notifyMessageChanged(model.getId());
                break;
            case "document":
                holder.mProgressDownloadDocument.setVisibility(View.GONE);
                holder.mProgressDownloadDocumentInitial.setVisibility(View.GONE);
                holder.cancelDownloadDocument.setVisibility(View.GONE);
                holder.retryDownloadDocument.setVisibility(View.GONE);
                // Document shows its icon image once the file has arrived.
                holder.documentImage.setVisibility(View.VISIBLE);
                holder.adapter.notifyMessageChanged(model.getId());
                break;
        }
    }
}

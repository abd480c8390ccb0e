/*
 * Picasso target for a sent message image. While loading or on failure the image view shows the
 * placeholder. Once loaded, the bitmap is shown and saved locally under the image name in the
 * sent-image group. A download of the same name from the server's message image path is then
 * started with the message id.
 */
package com.lorsanix.fine.adapters.recyclerView.messages;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.lorsanix.fine.helpers.Files.FilesManager;
import com.lorsanix.fine.helpers.Files.cache.ImageLoader;
import com.lorsanix.fine.models.messages.MessagesModel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

class MessagesAdapter$MessagesViewHolder$6 implements Target {
    final MessagesAdapter$MessagesViewHolder holder;
    final MessagesModel model;
    final String url;

    MessagesAdapter$MessagesViewHolder$6(MessagesAdapter$MessagesViewHolder holder, String str, MessagesModel messagesModel) {
        this.holder = holder;
        this.url = str;
        this.model = messagesModel;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        this.holder.imageFile.setImageBitmap(bitmap);
        // Saved before the download is requested; both calls receive url as the image name.
        FilesManager.saveBitmapImage(this.holder.context, bitmap, this.url, "SENT_IMAGE");
        ImageLoader.downloadImage(this.holder.adapter.context, "http://chat-server.example/image/messageImage/" + this.url, this.url, this.holder.context, this.model.getId(), "ur", "rmeaf");
    }

    @Override
    public void onBitmapFailed(Drawable placeHolderDrawable) {
        this.holder.imageFile.setImageDrawable(placeHolderDrawable);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        this.holder.imageFile.setImageDrawable(placeHolderDrawable);
    }
}

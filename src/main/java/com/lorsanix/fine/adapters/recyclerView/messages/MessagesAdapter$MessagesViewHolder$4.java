/*
 * Picasso target for the user image in an audio row. Placeholders are shown while loading and on
 * failure. A loaded bitmap is displayed and then followed by a second download, through
 * ImageLoader, of the same image name from the server's row image path.
 */
package com.lorsanix.fine.adapters.recyclerView.messages;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.lorsanix.fine.helpers.Files.cache.ImageLoader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

class MessagesAdapter$MessagesViewHolder$4 implements Target {
    final MessagesAdapter$MessagesViewHolder holder;
    final int position;
    final String url;

    MessagesAdapter$MessagesViewHolder$4(MessagesAdapter$MessagesViewHolder holder, String str, int i) {
        this.holder = holder;
        this.url = str;
        this.position = i;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        this.holder.userAudioImage.setImageBitmap(bitmap);
        // The position given when the target was built is passed to the download along with the
        // image name.
        ImageLoader.downloadImage(this.holder.adapter.context, "http://chat-server.example/image/rowImage/" + this.url, this.url, this.holder.context, this.position, "ur", "rpr");
    }

    @Override
    public void onBitmapFailed(Drawable placeHolderDrawable) {
        this.holder.userAudioImage.setImageDrawable(placeHolderDrawable);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        this.holder.userAudioImage.setImageDrawable(placeHolderDrawable);
    }
}

/*
 * Picasso target that puts a loaded bitmap into the holder's file image and shows the given
 * placeholder both before loading and after a failure; nothing is stored or fetched further.
 */
package com.lorsanix.fine.adapters.recyclerView.messages;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

class MessagesAdapter$MessagesViewHolder$7 implements Target {
    final MessagesAdapter$MessagesViewHolder holder;

    MessagesAdapter$MessagesViewHolder$7(MessagesAdapter$MessagesViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        this.holder.imageFile.setImageBitmap(bitmap);
    }

    /**
     * A failed load leaves the placeholder, not an older bitmap, in the view.
     */
    @Override
    public void onBitmapFailed(Drawable placeHolderDrawable) {
        this.holder.imageFile.setImageDrawable(placeHolderDrawable);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        this.holder.imageFile.setImageDrawable(placeHolderDrawable);
    }
}

/*
 * Picasso target that shows a loaded bitmap in the holder's file image, and the supplied
 * placeholder while loading or after a failure, with no saving or further download.
 */
package com.lorsanix.fine.adapters.recyclerView.messages;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Picasso keeps targets only weakly, so this one receives callbacks only while something else
 * holds it.
 */
class MessagesAdapter$MessagesViewHolder$5 implements Target {
    final MessagesAdapter$MessagesViewHolder holder;

    MessagesAdapter$MessagesViewHolder$5(MessagesAdapter$MessagesViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        this.holder.imageFile.setImageBitmap(bitmap);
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

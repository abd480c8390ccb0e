/*
 * Relays audio controller events to the view holder: a stop resets the player, updates move the
 * seek bar, and a pause is only logged.
 */
package com.lorsanix.fine.adapters.recyclerView.messages;

import com.lorsanix.fine.helpers.AppHelper;
import com.lorsanix.fine.interfaces.AudioCallbacks;

class MessagesAdapter$MessagesViewHolder$3 implements AudioCallbacks {
    final MessagesAdapter adapter;
    final MessagesAdapter$MessagesViewHolder holder;

    MessagesAdapter$MessagesViewHolder$3(MessagesAdapter$MessagesViewHolder holder, MessagesAdapter messagesAdapter) {
        this.holder = holder;
        this.adapter = messagesAdapter;
    }

    @Override
    public final void onPause() {
        AppHelper.log();
    }

    @Override
    public final void onStop() {
        AppHelper.log();
        this.holder.resetAudioPlayer();
    }

    @Override
    public final void onUpdate(int progress) {
        this.holder.audioSeekBar.setProgress(progress);
        // Only a value of exactly 100 stops playback; the seek bar is set first, so it shows that
        // final value.
        if (progress == 100) {
            this.holder.audioController.stopPlaying();
        }
    }
}

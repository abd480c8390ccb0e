/*
 * Refreshes the audio row's elapsed time and progress from the adapter's shared media player.
 * While playback continues it posts itself again on the adapter's handler every 100 ms.
 */
package com.lorsanix.fine.adapters.recyclerView.messages;

import com.lorsanix.fine.helpers.AppHelper;
import com.lorsanix.fine.helpers.UtilsTime;

class MessagesAdapter$MessagesViewHolder$22 implements Runnable {
    final MessagesAdapter$MessagesViewHolder holder;

    MessagesAdapter$MessagesViewHolder$22(MessagesAdapter$MessagesViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        try {
            // Once playback has stopped, the task is not reposted, which ends the refresh loop.
            if (this.holder.adapter.mediaPlayer.isPlaying()) {
                long totalDuration = this.holder.adapter.mediaPlayer.getDuration();
                long currentDuration = this.holder.adapter.mediaPlayer.getCurrentPosition();
                this.holder.audioCurrentDurationAudio.setText(UtilsTime.formatTime(currentDuration));
                this.holder.audioController.updateProgress(UtilsTime.getProgressPercentage(currentDuration, totalDuration));
                this.holder.adapter.handler.postDelayed(this, 100);
            }
        } catch (Exception e) {
            // MediaPlayer calls throw if the player is in an invalid state; the exception ends the
            // loop without reposting.
            StringBuilder append = new StringBuilder().append("Exception mUpdateTimeTask ").append(e.getMessage());
            AppHelper.log();
        }
    }
}

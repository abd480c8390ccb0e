/*
 * Forwards an audio message's playback changes. Each pause or stop acts on the MediaPlayer first
 * and then tells the AudioCallbacks, while updateProgress only passes the value on.
 */
package com.lorsanix.fine.helpers;

import android.media.MediaPlayer;

import com.lorsanix.fine.interfaces.AudioCallbacks;

/**
 * Drives an audio message's player and tells its row what happened.
 */
public class AudioController {

    private final AudioCallbacks callbacks;
    private final MediaPlayer player;

    public AudioController(AudioCallbacks callbacks, MediaPlayer player) {
        this.callbacks = callbacks;
        this.player = player;
    }

    public void updateProgress(int progress) {
        callbacks.onUpdate(progress);
    }

    public void pausePlaying() {
        player.pause();
        callbacks.onPause();
    }

    public void stopPlaying() {
        player.stop();
        callbacks.onStop();
    }
}

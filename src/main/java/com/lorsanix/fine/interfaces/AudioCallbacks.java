/*
 * Callbacks through which an audio message's player reports pause, stop and progress.
 */
package com.lorsanix.fine.interfaces;

/**
 * Playback events of an audio message.
 */
public interface AudioCallbacks {

    void onPause();

    void onStop();

    void onUpdate(int progress);
}

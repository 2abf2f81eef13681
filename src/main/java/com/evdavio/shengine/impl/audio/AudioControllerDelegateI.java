package com.evdavio.shengine.impl.audio;

/**
 * Handwritten counterpart of {@link com.evdavio.shengine.gen.AudioControllerDelegate}.
 */
public interface AudioControllerDelegateI {

    /**
     * Called after playback actually starts, including a start that was held back until seeking or
     * preparation ended.
     */
    void onSongPlayed();

    void onSongPaused();

    /**
     * Should we resume the song (e.g start playing it) ?
     *
     * @return true if the song should be played
     */
    boolean onShouldResumeSong();

    /**
     * Reports the mute state; muting sets the player volume to zero rather than stopping playback.
     */
    void onSoftwareMuted(boolean muted);

    void onHardwareMuted(boolean muted);
}

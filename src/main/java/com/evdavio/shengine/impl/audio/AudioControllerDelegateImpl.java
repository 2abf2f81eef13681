/*
 * Adapts an AudioControllerDelegateI to the AudioControllerDelegate type the engine expects. Each
 * callback and its argument are passed on unchanged, and onShouldResumeSong's answer is returned
 * as is.
 */
package com.evdavio.shengine.impl.audio;

import com.evdavio.shengine.gen.AudioControllerDelegate;

/**
 * Implement the {@link AudioControllerDelegate} abstract class, delegating all
 * calls to an {@link AudioControllerDelegateI}.
 */
public class AudioControllerDelegateImpl extends AudioControllerDelegate {

    /**
     * Set once in the constructor. If it is null, every callback throws NullPointerException.
     */
    private AudioControllerDelegateI delegate;

    public AudioControllerDelegateImpl(AudioControllerDelegateI delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onSongPlayed() {
        delegate.onSongPlayed();
    }

    @Override
    public void onSongPaused() {
        delegate.onSongPaused();
    }

    @Override
    public boolean onShouldResumeSong() {
        return delegate.onShouldResumeSong();
    }

    @Override
    public void onSoftwareMuted(boolean muted) {
        delegate.onSoftwareMuted(muted);
    }

    @Override
    public void onHardwareMuted(boolean muted) {
        delegate.onHardwareMuted(muted);
    }
}

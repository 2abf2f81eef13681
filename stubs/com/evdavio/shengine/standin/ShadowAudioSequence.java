// Stand-in for the native slideshow engine (no C++ library here): serves the static native
// factory of com.evdavio.shengine.gen.AudioSequence under Robolectric with a plain Java record.
package com.evdavio.shengine.standin;

import com.evdavio.shengine.gen.AudioSequence;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AudioSequence.class)
public class ShadowAudioSequence {

    @Implementation
    protected static AudioSequence create(final String audioFilePath, final float duration) {
        return new AudioSequence() {
            private float sequenceDuration = duration;

            @Override public float getDuration() { return sequenceDuration; }
            @Override public void setDuration(float val) { sequenceDuration = val; }
            @Override public String getAudioFilePath() { return audioFilePath; }
        };
    }
}

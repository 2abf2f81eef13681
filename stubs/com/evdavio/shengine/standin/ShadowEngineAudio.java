// Stand-in for the native slideshow engine (no C++ library here): serves the static native
// factory of com.evdavio.shengine.gen.EngineAudio under Robolectric with a plain Java record.
package com.evdavio.shengine.standin;

import com.evdavio.shengine.gen.EngineAudio;
import com.evdavio.shengine.gen.EngineAudioAnalysis;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EngineAudio.class)
public class ShadowEngineAudio {

    @Implementation
    protected static EngineAudio createWithFilePath(final String filePath) {
        return new EngineAudio() {
            private EngineAudioAnalysis audioAnalysis;

            @Override public String getFilePath() { return filePath; }
            @Override public void setAudioAnalysis(EngineAudioAnalysis val) { audioAnalysis = val; }
            @Override public EngineAudioAnalysis getAudioAnalysis() { return audioAnalysis; }
        };
    }
}

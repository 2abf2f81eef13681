// Stand-in for the native slideshow engine (no C++ library here): serves the static native
// factory of com.evdavio.shengine.gen.EngineAudioAnalysis under Robolectric with a plain Java record.
package com.evdavio.shengine.standin;

import com.evdavio.shengine.gen.EngineAudioAnalysis;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EngineAudioAnalysis.class)
public class ShadowEngineAudioAnalysis {

    @Implementation
    protected static EngineAudioAnalysis create() {
        return new EngineAudioAnalysis() {
            private float loopDuration;
            private float startTime;
            private float crossfadeDuration;
            private ArrayList<Float> downBeats = new ArrayList<>();
            private ArrayList<Float> beats = new ArrayList<>();

            @Override public float getLoopDuration() { return loopDuration; }
            @Override public void setLoopDuration(float val) { loopDuration = val; }
            @Override public float getStartTime() { return startTime; }
            @Override public void setStartTime(float val) { startTime = val; }
            @Override public ArrayList<Float> getDownBeats() { return downBeats; }
            @Override public void setDownBeats(ArrayList<Float> val) { downBeats = val; }
            @Override public ArrayList<Float> getBeats() { return beats; }
            @Override public void setBeats(ArrayList<Float> val) { beats = val; }
            @Override public float getCrossfadeDuration() { return crossfadeDuration; }
            @Override public void setCrossfadeDuration(float val) { crossfadeDuration = val; }
        };
    }
}

/*
 * Holds timing data for a piece of audio: a loop duration, a start time, lists of downbeat and
 * beat times, and a crossfade duration, each with a getter and setter. create takes no arguments,
 * so each value starts at whatever native code chooses and is filled in afterward through the
 * setters. EngineAudio.setAudioAnalysis attaches the result to an audio file. The CppProxy
 * subclass keeps only the native handle; the values live in native code, and every accessor
 * crosses into it.
 */
package com.evdavio.shengine.gen;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public abstract class EngineAudioAnalysis {
    public abstract float getLoopDuration();
    public abstract void setLoopDuration(float loopDuration);
    public abstract float getStartTime();
    public abstract void setStartTime(float startTime);
    /**
     * Times are boxed Float values in an ArrayList that is declared non-null, so having no
     * downbeats is shown by an empty list rather than null.
     */
    public abstract @Nonnull ArrayList<Float> getDownBeats();
    /**
     * Must not be null; to record no downbeats, pass an empty list.
     */
    public abstract void setDownBeats(@Nonnull ArrayList<Float> downBeats);
    public abstract @Nonnull ArrayList<Float> getBeats();
    /**
     * Same rule as the downbeats: the list must not be null, and an empty list means no beats.
     */
    public abstract void setBeats(@Nonnull ArrayList<Float> beats);
    public abstract float getCrossfadeDuration();
    public abstract void setCrossfadeDuration(float crossfadeDuration);

    /**
     * Marked as possibly null; check it before calling the setters.
     */
    public static native @CheckForNull EngineAudioAnalysis create();

    private static final class CppProxy extends EngineAudioAnalysis
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public float getLoopDuration()
        {
            return native_getLoopDuration(this.nativeRef);
        }
        private native float native_getLoopDuration(long _nativeRef);

        @Override
        public void setLoopDuration(float loopDuration)
        {
            // Java does no range check, so a zero or negative loop duration reaches native code
            // unchanged; the same holds for start time and crossfade duration.
            native_setLoopDuration(this.nativeRef, loopDuration);
        }
        private native void native_setLoopDuration(long _nativeRef, float loopDuration);

        @Override
        public float getStartTime()
        {
            return native_getStartTime(this.nativeRef);
        }
        private native float native_getStartTime(long _nativeRef);

        @Override
        public void setStartTime(float startTime)
        {
            native_setStartTime(this.nativeRef, startTime);
        }
        private native void native_setStartTime(long _nativeRef, float startTime);

        @Override
        public ArrayList<Float> getDownBeats()
        {
            return native_getDownBeats(this.nativeRef);
        }
        private native ArrayList<Float> native_getDownBeats(long _nativeRef);

        @Override
        public void setDownBeats(ArrayList<Float> downBeats)
        {
            native_setDownBeats(this.nativeRef, downBeats);
        }
        private native void native_setDownBeats(long _nativeRef, ArrayList<Float> downBeats);

        @Override
        public ArrayList<Float> getBeats()
        {
            return native_getBeats(this.nativeRef);
        }
        private native ArrayList<Float> native_getBeats(long _nativeRef);

        @Override
        public void setBeats(ArrayList<Float> beats)
        {
            native_setBeats(this.nativeRef, beats);
        }
        private native void native_setBeats(long _nativeRef, ArrayList<Float> beats);

        @Override
        public float getCrossfadeDuration()
        {
            return native_getCrossfadeDuration(this.nativeRef);
        }
        private native float native_getCrossfadeDuration(long _nativeRef);

        @Override
        public void setCrossfadeDuration(float crossfadeDuration)
        {
            native_setCrossfadeDuration(this.nativeRef, crossfadeDuration);
        }
        private native void native_setCrossfadeDuration(long _nativeRef, float crossfadeDuration);
    }
}

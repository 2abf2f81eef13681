/*
 * Represents an audio file by its path, together with an optional EngineAudioAnalysis that can be
 * attached after creation. createWithFilePath builds the native object from a non-null path and
 * may return null. The analysis setter and getter store and read the analysis through native code,
 * and both mark it as possibly null. AudioController.loadAudioAsync accepts an EngineAudio, and
 * AudioController.getAudio returns one. The CppProxy subclass forwards every call with its native
 * handle.
 */
package com.evdavio.shengine.gen;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public abstract class EngineAudio {
    public abstract @Nonnull String getFilePath();
    public abstract void setAudioAnalysis(@CheckForNull EngineAudioAnalysis audioAnalysis);

    public abstract @CheckForNull EngineAudioAnalysis getAudioAnalysis();

    public static native @CheckForNull EngineAudio createWithFilePath(@Nonnull String filePath);

    private static final class CppProxy extends EngineAudio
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
        public String getFilePath()
        {
            return native_getFilePath(this.nativeRef);
        }
        private native String native_getFilePath(long _nativeRef);

        @Override
        public void setAudioAnalysis(EngineAudioAnalysis audioAnalysis)
        {
            // The annotation allows null here; native code decides what is kept.
            native_setAudioAnalysis(this.nativeRef, audioAnalysis);
        }
        private native void native_setAudioAnalysis(long _nativeRef, EngineAudioAnalysis audioAnalysis);

        @Override
        public EngineAudioAnalysis getAudioAnalysis()
        {
            // Can return null, so check the result before reading beats or loop timing from it.
            return native_getAudioAnalysis(this.nativeRef);
        }
        private native EngineAudioAnalysis native_getAudioAnalysis(long _nativeRef);
    }
}

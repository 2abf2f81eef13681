/*
 * Wraps a native audio sequence that pairs an audio file path with a duration. The duration can be
 * read and changed, but the path can only be read. Instances come from the static native create
 * method, which may return null. The private CppProxy subclass holds the native handle and
 * forwards each getter and setter to a matching native method. The native object is released at
 * most once, either through destroy or when the proxy is finalized.
 */
package com.evdavio.shengine.gen;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public abstract class AudioSequence {
    public abstract float getDuration();
    public abstract void setDuration(float duration);
    public abstract @Nonnull String getAudioFilePath();

    /**
     * The result is marked as possibly null, so check it before use; the path must not be null.
     */
    public static native @CheckForNull AudioSequence create(@Nonnull String audioFilePath, float duration);

    private static final class CppProxy extends AudioSequence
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
            // getAndSet returns the old flag, so only the first caller sees false and frees the
            // native object; later calls, including the finalizer's, do nothing.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public float getDuration()
        {
            return native_getDuration(this.nativeRef);
        }
        private native float native_getDuration(long _nativeRef);

        @Override
        public void setDuration(float duration)
        {
            native_setDuration(this.nativeRef, duration);
        }
        private native void native_setDuration(long _nativeRef, float duration);

        @Override
        public String getAudioFilePath()
        {
            return native_getAudioFilePath(this.nativeRef);
        }
        private native String native_getAudioFilePath(long _nativeRef);
    }
}

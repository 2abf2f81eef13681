/*
 * Hands out the AudioController; EngineConfig exposes one of these factories through
 * getControllerFactory. The CppProxy subclass wraps a native factory and returns whatever
 * controller native code yields. That controller is marked as possibly null, so callers must check
 * it before calling initSession or loading audio.
 */
package com.evdavio.shengine.gen;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;

/**
 * Provides the audio controller.
 */
public abstract class ControllerFactory {
    /**
     * @return the audio controller.
     */
    public abstract @CheckForNull AudioController getAudioController();

    private static final class CppProxy extends ControllerFactory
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
        public AudioController getAudioController()
        {
            // Each call goes back to native code and nothing is cached in Java, so native code
            // decides whether repeated calls return the same controller.
            return native_getAudioController(this.nativeRef);
        }
        private native AudioController native_getAudioController(long _nativeRef);
    }
}

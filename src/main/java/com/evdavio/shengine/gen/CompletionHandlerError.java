/*
 * Callback that reports either completion through onFinish or failure through onError with a
 * non-null message. AudioVideoMixer takes one for both of its mixing calls. The CppProxy subclass
 * wraps a native callback object and forwards both notifications with its stored handle. It
 * releases the native side once, through destroy or finalization.
 */
package com.evdavio.shengine.gen;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

public abstract class CompletionHandlerError {
    public abstract void onFinish();

    public abstract void onError(@Nonnull String message);

    private static final class CppProxy extends CompletionHandlerError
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
        public void onFinish()
        {
            native_onFinish(this.nativeRef);
        }
        private native void native_onFinish(long _nativeRef);

        @Override
        public void onError(String message)
        {
            // The message goes to native code unchanged; the abstract method declares it non-null.
            native_onError(this.nativeRef, message);
        }
        private native void native_onError(long _nativeRef, String message);
    }
}

/*
 * Receives one of two notifications, onInitialized or onError with a possibly null EngineError.
 * The private proxy forwards either one to a native handler through its handle.
 */
package com.evdavio.shengine.gen;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;

public abstract class InitializationHandler {
    public abstract void onInitialized();

    public abstract void onError(@CheckForNull EngineError error);

    private static final class CppProxy extends InitializationHandler
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            boolean destroyed = this.destroyed.getAndSet(true);
            // getAndSet lets only one of destroy and finalize release the native handler.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        @Override
        public void onInitialized()
        {
            native_onInitialized(this.nativeRef);
        }
        private native void native_onInitialized(long _nativeRef);

        @Override
        public void onError(EngineError error)
        {
            // The error is forwarded as given, including null, so the native side must cope with a
            // missing error object.
            native_onError(this.nativeRef, error);
        }
        private native void native_onError(long _nativeRef, EngineError error);

        private native void nativeDestroy(long nativeRef);
    }
}

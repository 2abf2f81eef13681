/*
 * Callback with a single onFinish notification. The CppProxy subclass lets a native callback
 * object stand wherever Java expects a CompletionHandler, and forwards onFinish to native code
 * with its stored handle.
 */
package com.evdavio.shengine.gen;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CompletionHandler {
    public abstract void onFinish();

    private static final class CppProxy extends CompletionHandler
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected here, so every proxy that is built holds a nonzero native
            // reference.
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
    }
}

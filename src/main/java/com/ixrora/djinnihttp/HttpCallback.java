/*
 * Receives the response text of a completed request. Its private proxy forwards onComplete to a
 * native callback through a long handle, and destroy or finalization frees that native object
 * once.
 */
package com.ixrora.djinnihttp;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

public abstract class HttpCallback {
    public abstract void onComplete(@Nonnull String response);

    private static final class CppProxy extends HttpCallback {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private CppProxy(long nativeRef) {
            if (nativeRef == 0L) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            if (!destroyed.getAndSet(true)) {
                nativeDestroy(nativeRef);
            }
        }

        @Override
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        @Override
        public void onComplete(String response) {
            // The handle goes along with the response so the native side knows which callback
            // object to invoke.
            native_onComplete(nativeRef, response);
        }

        private native void nativeDestroy(long nativeRef);

        private native void native_onComplete(long nativeRef, String response);
    }
}

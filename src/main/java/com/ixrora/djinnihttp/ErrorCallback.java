/*
 * Receives failure notifications that carry a possibly null Error. The private proxy subclass
 * passes each onFailure call, with its error, to a native callback held by a long handle, and
 * frees that handle once.
 */
package com.ixrora.djinnihttp;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;

/**
 * This interface is used to return information about the causes if any error occurs
 * */
public abstract class ErrorCallback {
    public abstract void onFailure(@CheckForNull Error error);

    private static final class CppProxy extends ErrorCallback {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private CppProxy(long nativeRef) {
            // A zero handle is rejected up front, so no native call is made with it.
            if (nativeRef == 0L) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            // The flag flips only on the first call, so nativeDestroy runs once.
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
        public void onFailure(Error error) {
            native_onFailure(nativeRef, error);
        }

        private native void nativeDestroy(long nativeRef);

        private native void native_onFailure(long nativeRef, Error error);
    }
}

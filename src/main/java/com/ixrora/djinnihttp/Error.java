/*
 * Describes an error as a map of info strings. The private proxy subclass forwards each infos()
 * request to a native object identified by a long handle. It frees that native object at most
 * once, through destroy() or finalization.
 */
package com.ixrora.djinnihttp;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

public abstract class Error {
    @Nonnull
    public abstract HashMap<String, String> infos();

    private static final class CppProxy extends Error {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private CppProxy(long nativeRef) {
            if (nativeRef == 0L) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            // getAndSet returns false only for the first caller, so release happens once even if
            // destroy runs explicitly and again from the finalizer.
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
        public HashMap<String, String> infos() {
            return native_infos(nativeRef);
        }

        private native void nativeDestroy(long nativeRef);

        private native HashMap<String, String> native_infos(long nativeRef);
    }
}

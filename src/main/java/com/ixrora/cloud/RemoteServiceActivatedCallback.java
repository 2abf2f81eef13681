/*
 * Carries the answer to a remote activation check as a flag plus a service identifier string. Its
 * private proxy forwards that pair with a nonzero native handle to native code and frees the
 * handle at most once on destroy or finalization.
 */
package com.ixrora.cloud;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

public abstract class RemoteServiceActivatedCallback {
    public abstract void serviceActivated(boolean activated, @Nonnull String serviceUuid);

    private static final class CppProxy extends RemoteServiceActivatedCallback
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused at once, so every proxy that exists has a handle to
            // forward.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }
        public void serviceActivated(boolean activated, String serviceUuid)
        {
            native_serviceActivated(this.nativeRef, activated, serviceUuid);
        }
        private native void nativeDestroy(long nativeRef);
        private native void native_serviceActivated(long _nativeRef, boolean activated, String serviceUuid);
    }
}

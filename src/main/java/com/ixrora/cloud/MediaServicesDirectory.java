/*
 * Lists the available media services. A static native factory builds the directory from a nullable
 * configuration. Its private proxy fetches the service list from native code through a stored
 * nonzero handle and frees that handle at most once.
 */
package com.ixrora.cloud;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * MediaServicesDirectory gives access to the available media services.
 */
public abstract class MediaServicesDirectory {
    public abstract @Nonnull ArrayList<MediaService> services();

    /**
     * create is annotated as possibly returning null, so callers should check the result before
     * asking for services.
     */
    public static native @CheckForNull MediaServicesDirectory create(@CheckForNull DjinnIGConfiguration config);

    private static final class CppProxy extends MediaServicesDirectory
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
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
        public ArrayList<MediaService> services()
        {
            // Each call asks native code again; the proxy keeps no copy of the list.
            return native_services(this.nativeRef);
        }
        private native void nativeDestroy(long nativeRef);
        private native ArrayList<MediaService> native_services(long _nativeRef);
    }
}

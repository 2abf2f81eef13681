package com.ixrora.cloud;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * Album of a cloud media service.
 */
public abstract class CloudSubAlbum {
    /**
     * Get the id of the album.
     * \return The id of the album
     */
    public abstract @Nonnull String getId();
    /**
     * Get the name of the album.
     * \return The name of the album
     */
    public abstract @Nonnull String getName();
    /**
     * Get the number of media items available under this album.
     * \return The number of media items available under this album.
     */
    public abstract int getSize();
    /**
     * Get the media items used as thumbnails of the album.
     * \return the thumbnail media items of the album.
     */
    public abstract @Nonnull ArrayList<CloudMedia> getThumbnails();
    /**
     * Get the created date of the album.
     * \return the created date of the album.
     */
    public abstract @Nonnull Date getCreatedDate();
    /**
     * Get the last modified date of the album.
     * \return the last modified date of the album.
     */
    public abstract @Nonnull Date getLastModifiedDate();

    /**
     * Java side of an album held in native code. Every getter calls native code with the handle
     * the proxy was built with, on each call, and nothing is cached in Java.
     */
    private static final class CppProxy extends CloudSubAlbum
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * A zero handle throws here, so every proxy that exists holds a nonzero nativeRef.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * getAndSet lets only the first caller, on any thread, release the native album. Later
         * calls, including the one from finalize, do nothing.
         */
        public void destroy()
        {
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        /**
         * Releases the native album during garbage collection when destroy was never called. The
         * flag keeps this from repeating an explicit destroy.
         */
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }
        public String getId()
        {
            return native_getId(this.nativeRef);
        }
        public String getName()
        {
            return native_getName(this.nativeRef);
        }
        public int getSize()
        {
            return native_getSize(this.nativeRef);
        }
        public ArrayList<CloudMedia> getThumbnails()
        {
            return native_getThumbnails(this.nativeRef);
        }
        public Date getCreatedDate()
        {
            return native_getCreatedDate(this.nativeRef);
        }
        public Date getLastModifiedDate()
        {
            return native_getLastModifiedDate(this.nativeRef);
        }
        private native void nativeDestroy(long nativeRef);
        private native String native_getId(long _nativeRef);
        private native String native_getName(long _nativeRef);
        private native int native_getSize(long _nativeRef);
        private native ArrayList<CloudMedia> native_getThumbnails(long _nativeRef);
        private native Date native_getCreatedDate(long _nativeRef);
        private native Date native_getLastModifiedDate(long _nativeRef);
    }
}

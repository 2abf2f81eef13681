package com.ixrora.cloud;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * A remote media item.
 */
public abstract class Media {
    /**
     * Displayed like count.
     * \return the number of likes for this media.
     */
    public abstract int nbLikes();
    /**
     * The whole url of this media.
     * \return the url of the media
     */
    public abstract @Nonnull String link();
    /**
     * The main display image.
     * \return The main display image url
     */
    public abstract @Nonnull String imageFullResolutionURL();
    /**
     * The thumbnail display image. It is a low resolution picture.
     * \return The thumbnail display image url
     */
    public abstract @Nonnull String imageLowResolutionURL();
    /**
     * The date when this media has been posted on the remote service.
     * \return When this media has been posted.
     */
    public abstract @Nonnull Date postedDate();

    /**
     * Builds a media item from its fields, and the result is marked as possibly null. The argument
     * order differs from the getters: nbLikes comes last here.
     */
    public static native @CheckForNull Media create(@Nonnull String in_link, @Nonnull String in_imageFullResolutionURL, @Nonnull String in_imageLowResolutionURL, @Nonnull Date in_postedDate, int in_nbLikes);

    /**
     * Java wrapper around a native media item. Each getter reads through nativeRef on every call
     * instead of holding copies of the fields.
     */
    private static final class CppProxy extends Media
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Zero handles throw, so every proxy carries a nonzero nativeRef.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * The release runs once, however many threads call it and even if finalize calls it later.
         */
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
        public int nbLikes()
        {
            return native_nbLikes(this.nativeRef);
        }
        public String link()
        {
            return native_link(this.nativeRef);
        }
        public String imageFullResolutionURL()
        {
            return native_imageFullResolutionURL(this.nativeRef);
        }
        public String imageLowResolutionURL()
        {
            return native_imageLowResolutionURL(this.nativeRef);
        }
        public Date postedDate()
        {
            return native_postedDate(this.nativeRef);
        }
        private native void nativeDestroy(long nativeRef);
        private native int native_nbLikes(long _nativeRef);
        private native String native_link(long _nativeRef);
        private native String native_imageFullResolutionURL(long _nativeRef);
        private native String native_imageLowResolutionURL(long _nativeRef);
        private native Date native_postedDate(long _nativeRef);
    }
}

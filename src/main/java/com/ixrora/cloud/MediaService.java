/*
 * Declares the operations a media service offers: authentication, an activation check, album
 * browsing from a root or into a sub-album, media queries by date range or username, and cache
 * clearing. A private proxy implements every one by forwarding its arguments, plus its native
 * handle, to a matching native method. Browsing and query calls return nothing, so their results
 * and failures can only reach the caller through the callback parameters. The proxy rejects a zero
 * handle at construction and releases its handle at most once through destroy or finalization.
 */
package com.ixrora.cloud;

import com.ixrora.djinnihttp.ErrorCallback;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The root protocol that every media service must implement.
 * A media service is used to browse in cloud storage of different kind.
 * The protocol allows to get the root album, step into sub albums, and get media items.
 */
public abstract class MediaService {
    public abstract boolean isAuthentificated();
    /**
     * authenticate takes a non-null map of extra string key-value parameters and answers directly
     * with a boolean, unlike the browsing calls below, which answer through callbacks.
     */
    public abstract boolean authenticate(@Nonnull HashMap<String, String> additionalParams);
    /**
     * The activation check takes both its callback and the configuration as nullable, and the
     * proxy passes them to native code unchanged.
     */
    public abstract void isActivated(@CheckForNull ServiceActivatedCallback callback, @CheckForNull DjinnIGConfiguration config);
    public abstract @Nonnull String name();
    public abstract void root(@CheckForNull CloudAlbumReadyCallback onAlbumReady, @CheckForNull ErrorCallback onError);
    /**
     * stepInto passes the chosen sub-album along with the same pair of ready and error callbacks
     * that root takes.
     */
    public abstract void stepInto(@CheckForNull CloudSubAlbum subAlbum, @CheckForNull CloudAlbumReadyCallback onAlbumReady, @CheckForNull ErrorCallback onError);
    /**
     * mediasFrom bounds the query by two non-null dates; nothing on the Java side checks that
     * start precedes end.
     */
    public abstract void mediasFrom(@Nonnull Date start, @Nonnull Date end, @CheckForNull CloudMediaPageReadyCallback cb, @CheckForNull ErrorCallback onError);
    public abstract void mediasByUsername(@Nonnull String name, @CheckForNull CloudMediaPageReadyCallback cb, @CheckForNull ErrorCallback onError);
    public abstract void clearCache();

    private static final class CppProxy extends MediaService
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
            // getAndSet guards the release, so a finalize that follows an explicit destroy does
            // not free the native handle again.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }
        /**
         * Each override below only adds the stored handle as the first native argument; no
         * validation or null checks happen on the Java side.
         */
        public void isActivated(ServiceActivatedCallback callback, DjinnIGConfiguration config)
        {
            native_isActivated(this.nativeRef, callback, config);
        }
        public boolean authenticate(HashMap<String, String> additionalParams)
        {
            return native_authenticate(this.nativeRef, additionalParams);
        }
        public boolean isAuthentificated()
        {
            return native_isAuthentificated(this.nativeRef);
        }
        public String name()
        {
            return native_name(this.nativeRef);
        }
        public void root(CloudAlbumReadyCallback onAlbumReady, ErrorCallback onError)
        {
            native_root(this.nativeRef, onAlbumReady, onError);
        }
        public void stepInto(CloudSubAlbum subAlbum, CloudAlbumReadyCallback onAlbumReady, ErrorCallback onError)
        {
            native_stepInto(this.nativeRef, subAlbum, onAlbumReady, onError);
        }
        public void mediasFrom(Date start, Date end, CloudMediaPageReadyCallback cb, ErrorCallback onError)
        {
            native_mediasFrom(this.nativeRef, start, end, cb, onError);
        }
        public void mediasByUsername(String name, CloudMediaPageReadyCallback cb, ErrorCallback onError)
        {
            native_mediasByUsername(this.nativeRef, name, cb, onError);
        }
        public void clearCache()
        {
            native_clearCache(this.nativeRef);
        }
        private native void nativeDestroy(long nativeRef);
        private native void native_isActivated(long _nativeRef, ServiceActivatedCallback callback, DjinnIGConfiguration config);
        private native boolean native_authenticate(long _nativeRef, HashMap<String, String> additionalParams);
        private native boolean native_isAuthentificated(long _nativeRef);
        private native String native_name(long _nativeRef);
        private native void native_root(long _nativeRef, CloudAlbumReadyCallback onAlbumReady, ErrorCallback onError);
        private native void native_stepInto(long _nativeRef, CloudSubAlbum subAlbum, CloudAlbumReadyCallback onAlbumReady, ErrorCallback onError);
        private native void native_mediasFrom(long _nativeRef, Date start, Date end, CloudMediaPageReadyCallback cb, ErrorCallback onError);
        private native void native_mediasByUsername(long _nativeRef, String name, CloudMediaPageReadyCallback cb, ErrorCallback onError);
        private native void native_clearCache(long _nativeRef);
    }
}

package com.ixrora.cloud;

import com.ixrora.djinnihttp.ErrorCallback;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * An album of a cloud media service, as given by root or stepInto. Its sub albums and its media
 * come page by page through the callbacks.
 */
public abstract class CloudAlbum {
    public abstract @Nonnull String getName();
    public abstract void firstCloudAlbumPage(@CheckForNull CloudAlbumPageReadyCallback cb, @CheckForNull ErrorCallback onError);
    public abstract void firstCloudMediaPage(@CheckForNull CloudMediaPageReadyCallback cb, @CheckForNull ErrorCallback onError);
}

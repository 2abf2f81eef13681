package com.ixrora.cloud;

import com.ixrora.djinnihttp.ErrorCallback;

import java.util.ArrayList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * One page of the sub albums of an album.
 */
public abstract class CloudAlbumPage {
    public abstract @Nonnull ArrayList<CloudSubAlbum> current();
    public abstract boolean hasNext();
    public abstract void next(@CheckForNull CloudAlbumPageReadyCallback cb, @CheckForNull ErrorCallback onError);
}

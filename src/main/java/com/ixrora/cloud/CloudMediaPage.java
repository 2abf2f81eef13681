package com.ixrora.cloud;

import com.ixrora.djinnihttp.ErrorCallback;

import java.util.ArrayList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * One page of the media items of an album.
 */
public abstract class CloudMediaPage {
    public abstract @Nonnull ArrayList<CloudMedia> current();
    public abstract boolean hasNext();
    public abstract void next(@CheckForNull CloudMediaPageReadyCallback cb, @CheckForNull ErrorCallback onError);
}

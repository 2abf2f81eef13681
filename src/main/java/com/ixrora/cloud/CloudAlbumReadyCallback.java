/*
 * Receives the requested cloud album, which may be null on return.
 */
package com.ixrora.cloud;

import javax.annotation.CheckForNull;

public abstract class CloudAlbumReadyCallback {
    public abstract void onCloudAlbumReady(@CheckForNull CloudAlbum album);
}

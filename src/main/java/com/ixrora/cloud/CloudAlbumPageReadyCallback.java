/*
 * Receives one page of sub albums, or null, from a paging request.
 */
package com.ixrora.cloud;

import javax.annotation.CheckForNull;

public abstract class CloudAlbumPageReadyCallback {
    public abstract void onCloudAlbumReady(@CheckForNull CloudAlbumPage page);
}

/*
 * Receives one page of media items, or null, from a paging request.
 */
package com.ixrora.cloud;

import javax.annotation.CheckForNull;

public abstract class CloudMediaPageReadyCallback {
    public abstract void onPageReady(@CheckForNull CloudMediaPage page);
}

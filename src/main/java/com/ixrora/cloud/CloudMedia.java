package com.ixrora.cloud;

import javax.annotation.Nonnull;

/**
 * A media item of a cloud album.
 */
public abstract class CloudMedia {
    /**
     * \return The main display image url
     */
    public abstract @Nonnull String imageFullResolutionURL();
    /**
     * \return The thumbnail display image url, a low resolution picture
     */
    public abstract @Nonnull String imageLowResolutionURL();
}

/*
 * Accepts library log messages as non-null strings, one per call.
 */
package com.ixrora.cloud;

import javax.annotation.Nonnull;

public abstract class DjinnigLog {
    public abstract void log(@Nonnull String log);
}

/*
 * Receives whether a service is activated, with a non-null service identifier.
 */
package com.ixrora.cloud;

import javax.annotation.Nonnull;

public abstract class ServiceActivatedCallback {
    public abstract void serviceActivated(boolean activated, @Nonnull String serviceUuid);
}

package com.ixrora.cloud;

import com.ixrora.djinnihttp.ErrorCallback;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Checks whether a cloud service is activated remotely.
 */
public abstract class RemoteActivationService {
    /**
     * Answers through the callback for the named service; cb and onError may be null.
     */
    public abstract void isActivated(@Nonnull String serviceName, @CheckForNull RemoteServiceActivatedCallback cb, @CheckForNull ErrorCallback onError);
}

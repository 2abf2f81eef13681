package com.ixrora.cloud;

import javax.annotation.CheckForNull;

/**
 * Launch a thread to perform asynchronous work
 */
public abstract class DjinnigThreadLauncher {
    /**
     * Receives the task to run; the parameter is marked as possibly null.
     */
    public abstract void startThread(@CheckForNull DjinnigAsyncTask task);
}

/*
 * Describes the settings the library reads: an HTTP client, a remote activation service, a global
 * HTTP parameter hook and a data folder path. A private proxy answers each getter by passing its
 * native handle to a matching native method. The proxy can only be built around a nonzero handle.
 * It releases that handle once, either on an explicit destroy call or when the object is
 * finalized.
 */
package com.ixrora.cloud;

import com.ixrora.djinnihttp.HttpClient;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Configuration required by the lib: the http client, the remote activation service,
 * the global http parameters and a directory path where user info can be saved.
 */
public abstract class Configuration {
    /**
     * Three of the four getters are marked as possibly null, so callers must check them; only
     * dataFolder promises a non-null path.
     */
    public abstract @CheckForNull HttpClient httpClient();
    public abstract @CheckForNull RemoteActivationService remoteActivationService();
    public abstract @CheckForNull UIGlobalHttpParametersConfig uiGlobalHttpParametersConfig();
    public abstract @Nonnull String dataFolder();

    private static final class CppProxy extends Configuration
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet makes the release happen at most once, even when destroy and finalize both
            // run or race on different threads.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }
        public HttpClient httpClient()
        {
            return native_httpClient(this.nativeRef);
        }
        public RemoteActivationService remoteActivationService()
        {
            return native_remoteActivationService(this.nativeRef);
        }
        public UIGlobalHttpParametersConfig uiGlobalHttpParametersConfig()
        {
            return native_uiGlobalHttpParametersConfig(this.nativeRef);
        }
        public String dataFolder()
        {
            return native_dataFolder(this.nativeRef);
        }
        private native void nativeDestroy(long nativeRef);
        private native HttpClient native_httpClient(long _nativeRef);
        private native RemoteActivationService native_remoteActivationService(long _nativeRef);
        private native UIGlobalHttpParametersConfig native_uiGlobalHttpParametersConfig(long _nativeRef);
        private native String native_dataFolder(long _nativeRef);
    }
}

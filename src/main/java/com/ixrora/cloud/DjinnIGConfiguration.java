package com.ixrora.cloud;

import com.ixrora.djinnihttp.HttpClient;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Configuration required by the lib: the http client, the thread launcher to perform
 * asynchronous calls, the remote activation service, the global http parameters,
 * the logger and a directory path where user info can be saved.
 */
public abstract class DjinnIGConfiguration {
    /**
     * The http client is used to perform http request on the services.
     * \return the http client
     */
    public abstract @CheckForNull HttpClient httpClient();
    /**
     * The launcher thread provides a way to launch work in background threads.
     * \return the thread launcher
     */
    public abstract @CheckForNull DjinnigThreadLauncher threadLauncher();
    /**
     * \return the way to check if a service is activated.
     */
    public abstract @CheckForNull RemoteActivationService remoteActivationService();
    /**
     * Hook to add global parameters, such as headers, to the http requests.
     */
    public abstract @CheckForNull UIGlobalHttpParametersConfig uiGlobalHttpParametersConfig();
    /**
     * Provide a location to save information.
     * \return Path to the data directory.
     */
    public abstract @Nonnull String dataFolder();
    /**
     * Provide a way to log lib info
     * \return Logger configuration
     */
    public abstract @CheckForNull DjinnigLog logger();

    /**
     * Wraps a native configuration. Each accessor calls native code with nativeRef on every call
     * and keeps nothing in Java, so two calls can return different objects.
     */
    private static final class CppProxy extends DjinnIGConfiguration
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * A zero handle throws, so a constructed proxy never holds a zero nativeRef.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * The atomic flag makes the release happen once. The first caller frees the native side,
         * and later callers, including finalize, return without effect.
         */
        public void destroy()
        {
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        /**
         * Frees the native configuration during garbage collection when destroy was not called.
         * Because destroy checks the flag, an earlier explicit destroy is not repeated.
         */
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
        public DjinnigLog logger()
        {
            return native_logger(this.nativeRef);
        }
        public DjinnigThreadLauncher threadLauncher()
        {
            return native_threadLauncher(this.nativeRef);
        }

        private native void nativeDestroy(long nativeRef);
        private native HttpClient native_httpClient(long _nativeRef);
        private native RemoteActivationService native_remoteActivationService(long _nativeRef);
        private native UIGlobalHttpParametersConfig native_uiGlobalHttpParametersConfig(long _nativeRef);
        private native String native_dataFolder(long _nativeRef);
        private native DjinnigLog native_logger(long _nativeRef);
        private native DjinnigThreadLauncher native_threadLauncher(long _nativeRef);
    }
}

/*
 * Defines a logger contract with tagged debug and info calls and untagged error and warning calls,
 * plus a private proxy that forwards each call to a native object identified by a long handle. The
 * proxy accepts only a non-zero handle. Its native object is released at most once, either by an
 * explicit destroy call or when the garbage collector finalizes the proxy.
 */
package com.evdavio.shengine.gen;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

public abstract class EngineLogger {

    public abstract void dbg(@Nonnull String message, @Nonnull EngineLoggerTag tag);

    public abstract void err(@Nonnull String message);

    public abstract void info(@Nonnull String message, @Nonnull EngineLoggerTag tag);

    public abstract void warn(@Nonnull String message);

    private static final class CppProxy extends EngineLogger
    {
        /**
         * Handle of the native object; it is final, so each proxy stays bound to one native object
         * for its whole life.
         */
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            // getAndSet stores true and returns the old value in one atomic step. If destroy runs
            // twice, or destroy and finalize overlap, only the first caller sees false and calls
            // nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        @Override
        public void dbg(String s, EngineLoggerTag engineLoggerTag)
        {
            // The tag is passed along unchanged; dbg and info are the only calls that carry one.
            native_dbg(this.nativeRef, s, engineLoggerTag);
        }
        private native void native_dbg(long _nativeRef, String s, EngineLoggerTag engineLoggerTag);

        @Override
        public void info(String s, EngineLoggerTag engineLoggerTag)
        {
            native_info(this.nativeRef, s, engineLoggerTag);
        }
        private native void native_info(long _nativeRef, String s, EngineLoggerTag engineLoggerTag);

        @Override
        public void err(String s)
        {
            native_err(this.nativeRef, s);
        }
        private native void native_err(long _nativeRef, String s);

        @Override
        public void warn(String s)
        {
            native_warn(this.nativeRef, s);
        }
        private native void native_warn(long _nativeRef, String s);

        private native void nativeDestroy(long nativeRef);
    }
}

/*
 * Carries an engine error as an ErrorCode plus a message. createWithCode builds one from the code
 * alone, so the text returned by getMessage comes from native code rather than from the caller.
 * The CppProxy forwards both getters with its native handle and releases that handle once.
 */
package com.evdavio.shengine.gen;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public abstract class EngineError {
    public abstract @Nonnull String getMessage();

    public abstract @Nonnull ErrorCode getCode();

    /**
     * The code must not be null; the result is marked as possibly null and must be checked.
     */
    public static native @CheckForNull EngineError createWithCode(@Nonnull ErrorCode code);

    private static final class CppProxy extends EngineError
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // Only the first call sees false, so the native error is freed once, whether destroy
            // or finalize runs first.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public String getMessage()
        {
            return native_getMessage(this.nativeRef);
        }
        private native String native_getMessage(long _nativeRef);

        @Override
        public ErrorCode getCode()
        {
            return native_getCode(this.nativeRef);
        }
        private native ErrorCode native_getCode(long _nativeRef);
    }
}

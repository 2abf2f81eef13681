/*
 * Wraps one unit of work behind execute. The private proxy holds a nonzero native handle, forwards
 * execute to native code with it, and frees the handle at most once through destroy or
 * finalization.
 */
package com.ixrora.cloud;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DjinnigAsyncTask {
    public abstract void execute();

    private static final class CppProxy extends DjinnigAsyncTask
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
            // The atomic flag stops a second destroy, such as the one from finalize, from freeing
            // the handle twice.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }
        public void execute()
        {
            native_execute(this.nativeRef);
        }
        private native void nativeDestroy(long nativeRef);
        private native void native_execute(long _nativeRef);
    }
}

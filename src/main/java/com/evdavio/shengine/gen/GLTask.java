/*
 * Wraps a unit of work behind a single execute method; GLTaskManager accepts this type for
 * synchronous, asynchronous and display runs. The private proxy forwards execute to a native
 * object through its handle.
 */
package com.evdavio.shengine.gen;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class GLTask {
    public abstract void execute();

    private static final class CppProxy extends GLTask
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            boolean destroyed = this.destroyed.getAndSet(true);
            // Only the first of destroy or finalize frees the native task, since getAndSet returns
            // the earlier flag value.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        @Override
        public void execute()
        {
            native_execute(this.nativeRef);
        }
        private native void native_execute(long _nativeRef);

        private native void nativeDestroy(long nativeRef);
    }
}

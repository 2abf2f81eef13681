/*
 * Accepts GLTask objects for synchronous, asynchronous, completion-notified and display execution.
 * It also offers calls to release the manager, empty its queue, and trim it with
 * keepCurrentAndLatestTask. Every method of the private proxy forwards its arguments unchanged to
 * the native manager identified by the stored handle; the Java side holds no queue or task list of
 * its own. The native object behind the proxy is freed at most once, through destroy or
 * finalization.
 */
package com.evdavio.shengine.gen;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;

public abstract class GLTaskManager {
    public abstract void executeAsync(@CheckForNull GLTask task);

    /**
     * Both the task and the handler may be null by annotation; they are handed to native code
     * without checks.
     */
    public abstract void executeAsyncWithCompl(@CheckForNull GLTask task, @CheckForNull CompletionHandler completionHandler);

    public abstract void executeSync(@CheckForNull GLTask task);

    public abstract void executeDisplayTask(@CheckForNull GLTask task);

    /**
     * Forwarded as a plain native call; it does not set the destroyed flag, so destroy or
     * finalization still runs nativeDestroy afterwards.
     */
    public abstract void releaseManager();

    public abstract void emptyQueue();

    public abstract void keepCurrentAndLatestTask();

    private static final class CppProxy extends GLTaskManager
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
            // getAndSet makes a repeated destroy, or one that races with finalize, skip
            // nativeDestroy.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        @Override
        public void executeAsync(GLTask task)
        {
            native_executeAsync(this.nativeRef, task);
        }
        private native void native_executeAsync(long _nativeRef, GLTask task);

        @Override
        public void executeAsyncWithCompl(GLTask task, CompletionHandler completionHandler)
        {
            native_executeAsyncWithCompl(this.nativeRef, task, completionHandler);
        }
        private native void native_executeAsyncWithCompl(long _nativeRef, GLTask task, CompletionHandler completionHandler);

        @Override
        public void executeSync(GLTask task)
        {
            // Any waiting for the task to finish happens in native code; the Java wrapper adds
            // none.
            native_executeSync(this.nativeRef, task);
        }
        private native void native_executeSync(long _nativeRef, GLTask task);

        @Override
        public void executeDisplayTask(GLTask task)
        {
            native_executeDisplayTask(this.nativeRef, task);
        }
        private native void native_executeDisplayTask(long _nativeRef, GLTask task);

        @Override
        public void releaseManager()
        {
            native_releaseManager(this.nativeRef);
        }
        private native void native_releaseManager(long _nativeRef);

        @Override
        public void emptyQueue()
        {
            native_emptyQueue(this.nativeRef);
        }
        private native void native_emptyQueue(long _nativeRef);

        @Override
        public void keepCurrentAndLatestTask()
        {
            native_keepCurrentAndLatestTask(this.nativeRef);
        }
        private native void native_keepCurrentAndLatestTask(long _nativeRef);

        private native void nativeDestroy(long nativeRef);
    }
}

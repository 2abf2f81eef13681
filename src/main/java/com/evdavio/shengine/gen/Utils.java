/*
 * Declares the platform services the engine relies on: main-thread checks and dispatch, shader
 * source loading, render buffer presentation and storage, and media queries. A private proxy
 * subclass implements each service by passing its stored native handle and the arguments to a
 * matching native method. The proxy frees its native object at most once, through an explicit
 * destroy call or through finalization.
 */
package com.evdavio.shengine.gen;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Platform utilities used by the slideshow engine.
 */
public abstract class Utils {
    /**
     * Returns true if the thread of execution is the main thread.
     */
    public abstract boolean isMainThread();

    /**
     * Returns the content of the shader file at the given path.
     */
    public abstract @Nonnull String getContentOfShaderFile(@Nonnull String filePath);

    /**
     * Executes the task on the main thread.
     */
    public abstract void executeOnMainThread(@CheckForNull Task task);

    /**
     * Presents the OpenGL renderbuffer
     */
    public abstract void presentRenderBuffer(@CheckForNull GLTaskManager displayTaskManager);

    /**
     * Returns the object used to query media information from the platform.
     */
    public abstract @CheckForNull MediaUtils getMediaUtils();
    
    /**
     * Obtain backing OpenGL renderbuffer's allocated memory.
     */
    public abstract void obtainRenderbufferStorage(@CheckForNull GLTaskManager displayTaskManager);

    private static final class CppProxy extends Utils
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
            // getAndSet returns the earlier value, so only the first destroy call, whether
            // explicit or from finalize, frees the native object; any later call does nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            // Runs destroy before the superclass finalizer, so a proxy that was never destroyed
            // explicitly still releases its native object when it is collected.
            destroy();
            super.finalize();
        }

        @Override
        public boolean isMainThread()
        {
            return native_isMainThread(this.nativeRef);
        }
        private native boolean native_isMainThread(long _nativeRef);

        @Override
        public String getContentOfShaderFile(String filePath)
        {
            // The shader text comes straight back from native code, and the abstract contract
            // marks it as non-null.
            return native_getContentOfShaderFile(this.nativeRef, filePath);
        }
        private native String native_getContentOfShaderFile(long _nativeRef, String filePath);

        @Override
        public void executeOnMainThread(Task task)
        {
            // The task goes to native code as given, and the abstract method allows it to be null.
            native_executeOnMainThread(this.nativeRef, task);
        }
        private native void native_executeOnMainThread(long _nativeRef, Task task);

        @Override
        public void presentRenderBuffer(GLTaskManager displayTaskManager)
        {
            native_presentRenderBuffer(this.nativeRef, displayTaskManager);
        }
        private native void native_presentRenderBuffer(long _nativeRef, GLTaskManager displayTaskManager);

        @Override
        public MediaUtils getMediaUtils()
        {
            return native_getMediaUtils(this.nativeRef);
        }
        private native MediaUtils native_getMediaUtils(long _nativeRef);

        @Override
        public void obtainRenderbufferStorage(GLTaskManager displayTaskManager)
        {
            native_obtainRenderbufferStorage(this.nativeRef, displayTaskManager);
        }
        private native void native_obtainRenderbufferStorage(long _nativeRef, GLTaskManager displayTaskManager);
    }
}

/*
 * Encodes frames to a file. initEncoding takes an output path and a size. Each frame is bracketed
 * by startEncodingFrame and endEncodingFrame with a timestamp, and isReadyToEncodeNewFrame can be
 * polled between frames. finishEncoding takes a final timestamp and an optional completion
 * handler, and releaseEncoder follows. The methods are declared in that order, but the Java side
 * enforces none of it; the proxy forwards each call to the native encoder through its handle.
 */
package com.evdavio.shengine.gen;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public abstract class GLVideoEncoder {
    /**
     * Width and height are passed as given; nothing here checks for zero or negative sizes.
     */
    public abstract void initEncoding(@Nonnull String path, int width, int height);

    public abstract boolean isReadyToEncodeNewFrame();

    public abstract void startEncodingFrame();

    /**
     * Timestamps are 32-bit ints with a maximum of 2,147,483,647; if counted in microseconds, that
     * runs out after about 2147 seconds.
     */
    public abstract void endEncodingFrame(int timestampUs);

    /**
     * The handler may be null by annotation; when or whether it is called is decided natively.
     */
    public abstract void finishEncoding(int timestampUs, @CheckForNull CompletionHandler completionHandler);
    public abstract void releaseEncoder();

    private static final class CppProxy extends GLVideoEncoder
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
            // The first caller of destroy or finalize frees the native encoder; later calls see
            // true and skip it.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        @Override
        public void initEncoding(String path, int width, int height)
        {
            native_initEncoding(this.nativeRef, path, width, height);
        }
        private native void native_initEncoding(long _nativeRef, String path, int width, int height);

        @Override
        public boolean isReadyToEncodeNewFrame()
        {
            return native_isReadyToEncodeNewFrame(this.nativeRef);
        }
        private native boolean native_isReadyToEncodeNewFrame(long _nativeRef);

        @Override
        public void startEncodingFrame()
        {
            native_startEncodingFrame(this.nativeRef);
        }
        private native void native_startEncodingFrame(long _nativeRef);

        @Override
        public void endEncodingFrame(int timestampUs)
        {
            native_endEncodingFrame(this.nativeRef, timestampUs);
        }
        private native void native_endEncodingFrame(long _nativeRef, int timestampUs);

        @Override
        public void finishEncoding(int timestampUs, CompletionHandler completionHandler)
        {
            native_finishEncoding(this.nativeRef, timestampUs, completionHandler);
        }
        private native void native_finishEncoding(long _nativeRef, int timestampUs, CompletionHandler completionHandler);

        @Override
        public void releaseEncoder()
        {
            native_releaseEncoder(this.nativeRef);
        }
        private native void native_releaseEncoder(long _nativeRef);

        private native void nativeDestroy(long nativeRef);
    }
}

/*
 * Receives progress of a save through four callbacks. onStart takes a message, and onProgress
 * takes a float percent and a message. onVideoEncodingNeedsStop has no arguments, and
 * onVideoEncoderDone takes the output file path and a list of AudioSequence items. The private
 * proxy forwards each callback, unchanged, to a native handler through its handle, and frees that
 * native object at most once through destroy or finalization.
 */
package com.evdavio.shengine.gen;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

public abstract class SavingProgressHandler {
    public abstract void onStart(@Nonnull String message);

    /**
     * The percent is forwarded as a raw float; the Java side neither clamps nor checks it, so
     * whether 50 or 0.5 means halfway is up to the receiver.
     */
    public abstract void onProgress(float percent, @Nonnull String message);

    public abstract void onVideoEncodingNeedsStop();

    public abstract void onVideoEncoderDone(@Nonnull String filePath, @Nonnull ArrayList<AudioSequence> sequences);

    private static final class CppProxy extends SavingProgressHandler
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
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        @Override
        public void onStart(String message)
        {
            native_onStart(this.nativeRef, message);
        }
        private native void native_onStart(long _nativeRef, String message);

        @Override
        public void onProgress(float percent, String message)
        {
            native_onProgress(this.nativeRef, percent, message);
        }
        private native void native_onProgress(long _nativeRef, float percent, String message);

        @Override
        public void onVideoEncodingNeedsStop()
        {
            native_onVideoEncodingNeedsStop(this.nativeRef);
        }
        private native void native_onVideoEncodingNeedsStop(long _nativeRef);

        @Override
        public void onVideoEncoderDone(String filePath, ArrayList<AudioSequence> sequences)
        {
            // Both arguments are non-null by annotation, and the list reference is passed on as
            // the same object.
            native_onVideoEncoderDone(this.nativeRef, filePath, sequences);
        }
        private native void native_onVideoEncoderDone(long _nativeRef, String filePath, ArrayList<AudioSequence> sequences);

        private native void nativeDestroy(long nativeRef);
    }
}

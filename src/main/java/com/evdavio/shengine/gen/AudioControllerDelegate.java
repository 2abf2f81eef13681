package com.evdavio.shengine.gen;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The delegate of the audio controller.
 */
public abstract class AudioControllerDelegate {
    /**
     * Performed when the audio has been played. Use to toggle any UI.
     */
    public abstract void onSongPlayed();

    /**
     * Performed when the audio has been paused. Use to toggle any UI.
     */
    public abstract void onSongPaused();

    /**
     * Performed before the audio resumes, e.g. when unmuting. You can control when the audio can be played.
     * @return true if the audio should be played.
     */
    public abstract boolean onShouldResumeSong();

    /**
     * Performed when the slideshow software has been muted or unmuted.
     * @param isMuted true if muted. Use to toggle any UI, e.g. the audio button
     */
    public abstract void onSoftwareMuted(boolean isMuted);

    /**
     * Performed when the hardware has been muted or unmuted.
     * @param isMuted true if muted.
     */
    public abstract void onHardwareMuted(boolean isMuted);

    /**
     * Wraps a delegate that lives on the native side, so Java code can hold and call it like any
     * other delegate.
     */
    private static final class CppProxy extends AudioControllerDelegate
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused before any callback can use it.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // Only the first destroy, explicit or from finalize, reaches nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void onSongPlayed()
        {
            native_onSongPlayed(this.nativeRef);
        }
        private native void native_onSongPlayed(long _nativeRef);

        @Override
        public void onSongPaused()
        {
            native_onSongPaused(this.nativeRef);
        }
        private native void native_onSongPaused(long _nativeRef);

        @Override
        public boolean onShouldResumeSong()
        {
            // The native answer is returned unchanged and decides whether playback may resume.
            return native_onShouldResumeSong(this.nativeRef);
        }
        private native boolean native_onShouldResumeSong(long _nativeRef);

        @Override
        public void onSoftwareMuted(boolean isMuted)
        {
            native_onSoftwareMuted(this.nativeRef, isMuted);
        }
        private native void native_onSoftwareMuted(long _nativeRef, boolean isMuted);

        @Override
        public void onHardwareMuted(boolean isMuted)
        {
            native_onHardwareMuted(this.nativeRef, isMuted);
        }
        private native void native_onHardwareMuted(long _nativeRef, boolean isMuted);
    }
}

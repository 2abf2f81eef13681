package com.evdavio.shengine.gen;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * SlideshowController delegate. This class is used to notify the platform of the events named by
 * its methods.
 */
public abstract class SlideshowControllerDelegate {
    /**
     * Called after the medias update to set the new media array.
     */
    public abstract void mediasChanged(@Nonnull ArrayList<EngineMedia> medias);

    /**
     * Called when the state of texture loading changes. This allows the platform to show
     * feedback like waiting spinners.
     */
    public abstract void textureLoadingStateChanged(boolean isLoadingTexture);

    /**
     * Called when a new custom watermark is activated or removed.
     */
    public abstract void customWatermarkChanged(boolean hidden);
    
    /**
     * Called when a new audioMode is activated.
     */
    abstract public void audioModeChanged(@Nonnull AudioMode audioMode);

    /**
     * Called when the current filter has changed.
     */
    public abstract void filterChanged(@Nonnull Filter filter);

    /**
     * Called when the current theme has changed.
     */
    public abstract void themeChanged(@Nonnull Theme theme);

    /**
     * Called when slideshow pause state has changed.
     */
    public abstract void pauseStateChanged(boolean isPaused);

    /**
     * Called when the slideshow duration has been changed.
     */
    public abstract void slideshowDurationChanged(float duration);
    
    /**
     * Called when the maximum duration has been changed.
     */
    abstract public void maxDurationChanged(@Nonnull MaxDuration maxDuration);

    /**
     * Called when the play speed has been changed.
     */
    public abstract void speedChanged(float speed);

    /**
     * Delegate backed by a native object: each notification is forwarded with the handle to its
     * native counterpart. Arguments pass through unchanged and unchecked.
     */
    private static final class CppProxy extends SlideshowControllerDelegate
    {
        /**
         * Handle of the native delegate, never zero once constructed.
         */
        private final long nativeRef;
        /**
         * Guards the release so it happens at most once.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Fails construction rather than keep a proxy with no native object.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // Only the first caller of getAndSet sees false, so only it performs the release.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Releases the native delegate if destroy() was never called. The guard makes a second
         * release impossible.
         */
        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void mediasChanged(ArrayList<EngineMedia> medias)
        {
            native_mediasChanged(this.nativeRef, medias);
        }
        private native void native_mediasChanged(long _nativeRef, ArrayList<EngineMedia> medias);

        @Override
        public void textureLoadingStateChanged(boolean isLoadingTexture)
        {
            native_textureLoadingStateChanged(this.nativeRef, isLoadingTexture);
        }
        private native void native_textureLoadingStateChanged(long _nativeRef, boolean isLoadingTexture);

        @Override
        public void customWatermarkChanged(boolean hidden)
        {
            native_customWatermarkChanged(this.nativeRef, hidden);
        }
        private native void native_customWatermarkChanged(long _nativeRef, boolean hidden);

        @Override
        public void filterChanged(Filter filter)
        {
            native_filterChanged(this.nativeRef, filter);
        }
        private native void native_filterChanged(long _nativeRef, Filter filter);

        @Override
        public void themeChanged(Theme theme)
        {
            native_themeChanged(this.nativeRef, theme);
        }
        private native void native_themeChanged(long _nativeRef, Theme theme);

        @Override
        public void pauseStateChanged(boolean isPaused)
        {
            native_pauseStateChanged(this.nativeRef, isPaused);
        }
        private native void native_pauseStateChanged(long _nativeRef, boolean isPaused);

        @Override
        public void audioModeChanged(AudioMode audioMode)
        {
            native_audioModeChanged(this.nativeRef, audioMode);
        }
        private native void native_audioModeChanged(long _nativeRef, AudioMode audioMode);

        @Override
        public void slideshowDurationChanged(float duration)
        {
            native_slideshowDurationChanged(this.nativeRef, duration);
        }
        private native void native_slideshowDurationChanged(long _nativeRef, float duration);

        @Override
        public void maxDurationChanged(MaxDuration maxDuration)
        {
            native_maxDurationChanged(this.nativeRef, maxDuration);
        }
        private native void native_maxDurationChanged(long _nativeRef, MaxDuration maxDuration);

        /**
         * The parameter is named duration, but it carries the speed value from speedChanged.
         */
        @Override
        public void speedChanged(float duration)
        {
            native_speedChanged(this.nativeRef, duration);
        }
        private native void native_speedChanged(long _nativeRef, float duration);
    }
}

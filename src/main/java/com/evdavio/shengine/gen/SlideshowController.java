package com.evdavio.shengine.gen;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Slideshow controller class.
 */
public abstract class SlideshowController {
    /**
     * Constructs the slideshow controller.
     */
    public static native @CheckForNull SlideshowController create();

    /**
     * This function should be invoked from the display thread to init the slideshow controller.
     */
    public abstract void initWithConfig(@CheckForNull EngineConfig config,
            @CheckForNull InitializationHandler handler);

    /**
     * Inits the slideshow controller for the Encoding Engine (Save).
     */
    public abstract void initForEncoding(@CheckForNull CompletionHandlerError handler);

    /**
     * Releases all the encoding elements and resets controller to display allowed state.
     */
    public abstract void restartEncoding(@CheckForNull CompletionHandlerError handler);

    /**
     * Inits the slideshow controller for the display engine. 
     */
    public abstract void resetAsync(@CheckForNull InitializationHandler handler);

    /**
     * Pauses the slideshow.
     */
    public abstract void pause();
    
    /**
     * restart the controller, use for example when you need to reload the medias
     * @param handler is called at the end of restart.
     */
    public abstract void restart(@CheckForNull CompletionHandler handler);

    /**
     * Starts the slideshow.
     */
    public abstract void start();

    /**
     * Updates the slideshow.
     * This method must be called from the display thread to make the slideshow evolve.
     */
    public abstract void update();

    /**
     * Sets the delegate that is notified when some events have happened.
     */
    public abstract void setDelegate(@CheckForNull SlideshowControllerDelegate delegate);

    /**
     * Replaces medias in the slideshow.
     * @param medias is the array of the new medias.
     * @param handler is called at the end of the media set.
     */
    public abstract void setMediasAsync(@Nonnull ArrayList<EngineMedia> medias,
            @CheckForNull CompletionHandler handler);

    /**
     * Removes given media from slideshow.
     * @param media is the media to remove.
     * @param handler is called at the end of the media removal.
     */
    public abstract void removeMediaAsync(@CheckForNull EngineMedia media,
            @CheckForNull CompletionHandler handler);

    /**
     * Moves one media at given position.
     * @param media is the media to move.
     * @param position is the position of the media in the array.
     * @param handler is called at the end of the media move.
     */
    public abstract void moveMediaAtPositionAsync(@CheckForNull EngineMedia media, int position,
            @CheckForNull CompletionHandler handler);

    /**
     * Removes all medias from slideshow.
     * @param handler is called at the end of the media removal.
     */
    public abstract void removeAllMediasAsync(@CheckForNull CompletionHandler handler);

    /**
     * Returns whether the slideshow can be saved.
     */
    public abstract boolean canSave();

    /**
     * Returns whether a new frame can be saved.
     */
    public abstract boolean canSaveNewFrame();
    
    /**
     * Display task manager management (see GLTaskManager interface description in this package).
     */
    public abstract void resetDisplayTaskManager(@CheckForNull GLTaskManager displayTaskManager);

    /**
     * Adds the given media as a custom watermark. The handler is called when the add finishes and
     * is typed to carry an error.
     */
    public abstract void addCustomWatermarkAsync(@CheckForNull EngineMedia media,
            @CheckForNull CompletionHandlerError handler);
    
    /**
     * Same as addCustomWatermarkAsync, plus an audio configuration applied together with the
     * watermark.
     */
    public abstract void addCustomWatermarkWithAudioAsync(@CheckForNull EngineMedia media,
            @CheckForNull EngineAudio audioConfig,
            @CheckForNull CompletionHandlerError handler);
    
    /**
     * Removes the custom watermark. Unlike the add variants, the handler here is a plain
     * CompletionHandler.
     */
    public abstract void removeCustomWatermarkAsync(@CheckForNull CompletionHandler handler);
    /**
     * Called when the surface used for rendering is destroyed.
     */
    public abstract void onDisplaySurfaceDestroyed();

    /**
     * Changes the theme used during the slideshow.
     * @param navigation is the navigation direction.
     */
    public abstract void changeTheme(@Nonnull Navigation navigation);

    /**
     * Changes the filter used during the slideshow.
     * @param navigation is the navigation direction.
     */
    public abstract void changeFilter(@Nonnull Navigation navigation);

    /**
     * Sets the video audio config used during the slideshow.
     */
    public abstract void setAudioAsync(@CheckForNull EngineAudio audio,
            @CheckForNull CompletionHandlerError handler);
     /**
      * Sets the audio preview used during the slideshow.
      */
    public abstract void setAudioPreviewAsync(@CheckForNull EngineAudio audioPreview,
        @CheckForNull CompletionHandlerError handler);
    /**
     * Removes the audio preview used during the slideshow.
     */
    public abstract void removeAudioPreviewAsync(@CheckForNull CompletionHandlerError handler);

    /**
     * Removes the audio currently used during the slideshow.
     */
    public abstract void removeAudioAsync(@CheckForNull CompletionHandlerError handler);

    /**
     * Sets the slideshow speed manually.
     * @param duration is the new duration.
     * @param handler is the function called when the speed is applied to the slideshow.
     */
    public abstract void setManualSpeedAsync(float duration,
            @CheckForNull CompletionHandlerError handler);

    /**
     * Sets the slideshow maximum duration.
     * @param maxDuration is the new maximum duration.
     */
    public abstract void setMaxDurationAsync(@Nonnull MaxDuration maxDuration,
            @CheckForNull CompletionHandlerError handler);
    
    /**
     * Change the audio mode to the target value.
     * @param mode is the new audio mode.
     * @param handler is the function called once the audio configuration is changed
     */
    public abstract void setAudioModeAsync(@Nonnull AudioMode mode,
            @CheckForNull CompletionHandlerError handler);

    /**
     * Sets the handle used to get information about saving progress.
     */
    public abstract void setSavingProgressHandler(
            @CheckForNull SavingProgressHandler savingProgressHandler);

    /**
     * Should be called by platform when a video presented in slideshow is ready to be played.
     */
    public abstract void onVideoReady(int index);

    /**
     * Should be called by the platform when a video texture has been updated.
     */
    public abstract void updateVideoTexture(int identifier);

    /**
     * Returns the progress of the generation of the slideshow video.
     */
    public abstract float getSlideshowProgress();

    private static final class CppProxy extends SlideshowController
    {
        /**
         * Handle of the native object, fixed at construction and never zero.
         */
        private final long nativeRef;
        /**
         * Set once the native object is released, so the release runs at most once across threads
         * and finalization.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Private, so no Java code outside this class can construct a proxy.
         */
        private CppProxy(long nativeRef)
        {
            // A zero handle means there is no native object. Rejecting it here keeps every later
            // native_* call from receiving zero.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // getAndSet returns the previous value atomically, so only the first caller ever sees
            // false, even under concurrent calls.
            boolean destroyed = this.destroyed.getAndSet(true);
            // nativeRef keeps its value after release. Later calls still pass the same handle.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Releases the native object when the proxy is collected without an explicit destroy().
         * Since destroy() runs once, calling both does no double release.
         */
        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            // Own cleanup runs first, then the inherited finalization.
            super.finalize();
        }

        public void initWithConfig(EngineConfig config, InitializationHandler handler)
        {
            native_initWithConfig(this.nativeRef, config, handler);
        }
        /**
         * Every native counterpart takes the handle as its first argument, followed by the public
         * method's arguments in the same order.
         */
        private native void native_initWithConfig(long _nativeRef, EngineConfig config, InitializationHandler handler);

        public void setDelegate(SlideshowControllerDelegate delegate)
        {
            native_setDelegate(this.nativeRef, delegate);
        }
        private native void native_setDelegate(long _nativeRef, SlideshowControllerDelegate delegate);

        public void start()
        {
            native_start(this.nativeRef);
        }
        private native void native_start(long _nativeRef);

        public void restart(CompletionHandler handler)
        {
            native_restart(this.nativeRef, handler);
        }
        private native void native_restart(long _nativeRef, CompletionHandler handler);

        /**
         * Expected to be called on the display thread to advance the slideshow. No thread check is
         * made here, so that rule rests with the caller.
         */
        public void update()
        {
            native_update(this.nativeRef);
        }
        private native void native_update(long _nativeRef);

        public void pause()
        {
            native_pause(this.nativeRef);
        }
        private native void native_pause(long _nativeRef);

        /**
         * The list reference is handed to native code as received.
         */
        public void setMediasAsync(ArrayList<EngineMedia> medias, CompletionHandler handler)
        {
            native_setMediasAsync(this.nativeRef, medias, handler);
        }
        private native void native_setMediasAsync(long _nativeRef, ArrayList<EngineMedia> medias, CompletionHandler handler);

        public void removeMediaAsync(EngineMedia media, CompletionHandler handler)
        {
            native_removeMediaAsync(this.nativeRef, media, handler);
        }
        private native void native_removeMediaAsync(long _nativeRef, EngineMedia media, CompletionHandler handler);

        /**
         * position is passed on without a range check, so any bounds handling happens natively.
         */
        public void moveMediaAtPositionAsync(EngineMedia media, int position, CompletionHandler handler)
        {
            native_moveMediaAtPositionAsync(this.nativeRef, media, position, handler);
        }
        private native void native_moveMediaAtPositionAsync(long _nativeRef, EngineMedia media, int position, CompletionHandler handler);

        public void changeTheme(Navigation navigation)
        {
            native_changeTheme(this.nativeRef, navigation);
        }
        private native void native_changeTheme(long _nativeRef, Navigation navigation);

        public void changeFilter(Navigation navigation)
        {
            native_changeFilter(this.nativeRef, navigation);
        }
        private native void native_changeFilter(long _nativeRef, Navigation navigation);

        public void setAudioAsync(EngineAudio audio, CompletionHandlerError handler)
        {
            native_setAudioAsync(this.nativeRef, audio, handler);
        }
        private native void native_setAudioAsync(long _nativeRef, EngineAudio audio, CompletionHandlerError handler);
        
        /**
         * The parameter is named audio here and audioPreview on the native side. It is the same
         * value, passed straight through.
         */
        public void setAudioPreviewAsync(EngineAudio audio, CompletionHandlerError handler) {
            native_setAudioPreviewAsync(this.nativeRef, audio, handler);
        }
        private native void native_setAudioPreviewAsync(long _nativeRef, EngineAudio audioPreview, CompletionHandlerError handler);

        public void removeAudioAsync(CompletionHandlerError handler)
        {
            native_removeAudioAsync(this.nativeRef, handler);
        }
        private native void native_removeAudioAsync(long _nativeRef, CompletionHandlerError handler);


        public void removeAudioPreviewAsync(CompletionHandlerError handler)
        {
            native_removeAudioPreviewAsync(this.nativeRef, handler);
        }
        private native void native_removeAudioPreviewAsync(long _nativeRef, CompletionHandlerError handler);

        /**
         * duration is forwarded unchecked, so zero, negative or NaN values reach native code as
         * they are.
         */
        public void setManualSpeedAsync(float duration, CompletionHandlerError handler)
        {
            native_setManualSpeedAsync(this.nativeRef, duration, handler);
        }
        private native void native_setManualSpeedAsync(long _nativeRef, float duration, CompletionHandlerError handler);

        public void setMaxDurationAsync(MaxDuration maxDuration,
       CompletionHandlerError handler) {
       // maxDuration reaches native code as is. No null check is made despite the @Nonnull
       // declaration.
       native_setMaxDurationAsync(this.nativeRef,maxDuration,handler);
      }
      private native void native_setMaxDurationAsync(long _nativeRef, MaxDuration maxDuration, CompletionHandlerError handler);

        public void setAudioModeAsync(AudioMode mode, CompletionHandlerError handler)
        {
            native_setAudioModeAsync(this.nativeRef, mode, handler);
        }
        private native void native_setAudioModeAsync(long _nativeRef, AudioMode mode, CompletionHandlerError handler);

        public void addCustomWatermarkAsync(EngineMedia media, CompletionHandlerError handler)
        {
            native_addCustomWatermarkAsync(this.nativeRef, media, handler);
        }
        private native void native_addCustomWatermarkAsync(long _nativeRef, EngineMedia media, CompletionHandlerError handler);

        public void addCustomWatermarkWithAudioAsync(EngineMedia media,
                EngineAudio audio,
                CompletionHandlerError handler)
        {
            native_addCustomWatermarkWithAudioAsync(this.nativeRef, media, audio, handler);
        }
        private native void native_addCustomWatermarkWithAudioAsync(long _nativeRef, EngineMedia media,
                EngineAudio audio,
                CompletionHandlerError handler);
        

        public void removeCustomWatermarkAsync(CompletionHandler handler)
        {
            native_removeCustomWatermarkAsync(this.nativeRef, handler);
        }
        private native void native_removeCustomWatermarkAsync(long _nativeRef, CompletionHandler handler);

        /**
         * Asks native code on every call; nothing is cached here, so each check crosses JNI.
         */
        public boolean canSave()
        {
            return native_canSave(this.nativeRef);
        }
        private native boolean native_canSave(long _nativeRef);

        public boolean canSaveNewFrame()
        {
            return native_canSaveNewFrame(this.nativeRef);
        }
        private native boolean native_canSaveNewFrame(long _nativeRef);

        public void initForEncoding(CompletionHandlerError handler)
        {
            native_initForEncoding(this.nativeRef, handler);
        }
        private native void native_initForEncoding(long _nativeRef, CompletionHandlerError handler);

        public void setSavingProgressHandler(SavingProgressHandler handler)
        {
            native_setSavingProgressHandler(this.nativeRef, handler);
        }
        private native void native_setSavingProgressHandler(long _nativeRef, SavingProgressHandler handler);

        /**
         * The abstract declaration names this parameter index while it is identifier here; either
         * way the int is forwarded unchanged.
         */
        public void onVideoReady(int identifier)
        {
            native_onVideoReady(this.nativeRef, identifier);
        }
        private native void native_onVideoReady(long _nativeRef, int identifier);

        public void updateVideoTexture(int identifier)
        {
            native_updateVideoTexture(this.nativeRef, identifier);
        }
        private native void native_updateVideoTexture(long _nativeRef, int identifier);

        public void resetAsync(InitializationHandler handler)
        {
            native_resetAsync(this.nativeRef, handler);
        }
        private native void native_resetAsync(long _nativeRef, InitializationHandler handler);

        public void removeAllMediasAsync(CompletionHandler handler)
        {
            native_removeAllMediasAsync(this.nativeRef, handler);
        }
        private native void native_removeAllMediasAsync(long _nativeRef, CompletionHandler handler);

        public void restartEncoding(CompletionHandlerError handler)
        {
            native_restartEncoding(this.nativeRef, handler);
        }
        private native void native_restartEncoding(long _nativeRef, CompletionHandlerError handler);

        /**
         * Forwarded immediately so the native side learns the surface is gone.
         */
        public void onDisplaySurfaceDestroyed()
        {
            native_onDisplaySurfaceDestroyed(this.nativeRef);
        }
        private native void native_onDisplaySurfaceDestroyed(long _nativeRef);

        public void resetDisplayTaskManager(GLTaskManager displayTaskManager)
        {
            native_resetDisplayTaskManager(this.nativeRef, displayTaskManager);
        }
        private native void native_resetDisplayTaskManager(long _nativeRef, GLTaskManager displayTaskManager);

        /**
         * Returns the native value directly, with no clamping to any range here.
         */
        public float getSlideshowProgress()
        {
            return native_getSlideshowProgress(this.nativeRef);
        }
        private native float native_getSlideshowProgress(long _nativeRef);
    }
}

package com.evdavio.shengine.gen;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;

/**
 * The controller for audio.
 */
public abstract class AudioController {
    /**
     * Sets up the audio controller. Provide a delegate to control what happens when muted.
     * @param delegate the delegate
     */
    public abstract void initSession(@CheckForNull AudioControllerDelegate delegate);

    /**
     * Loads the audio asynchronously.
     * @param audio Audio can be null so to not load any audio
     * @param completionHandler a callback to perform when the audio is ready
     */
    public abstract void loadAudioAsync(@CheckForNull EngineAudio audio, @CheckForNull CompletionHandler completionHandler);

    /**
     * Starts the audio.
     */
    public abstract void start();

    /**
     * Pauses the audio.
     */
    public abstract void pause();

    /**
     * Resets the audio.
     */
    public abstract void reset();

    /**
     * Removes the audio.
     */
    public abstract void removeAudio();

    /**
     * Software muting - doesn't mute hardware audio.
     * @param shouldMute whether the audio should be muted or not
     */
    public abstract void muteSoftware(boolean shouldMute);

    /**
     * May return null, so callers must check before use.
     */
    public abstract @CheckForNull EngineAudio getAudio();

    /**
     * The duration of the song.
     * @return a float
     */
    public abstract float getSongDuration();

    /**
     * The current playback time.
     * @return a float
     */
    public abstract float getCurrentTime();

    /**
     * @return true if the audio is playing.
     */
    public abstract boolean isPlaying();

    /**
     * @return true if the audio finished playing.
     */
    public abstract boolean didFinishPlaying();

    /**
     * Java side of a native audio controller. It keeps only the native handle and a destroyed
     * flag, and every override passes nativeRef to the matching native method.
     */
    private static final class CppProxy extends AudioController
    {
        /**
         * Handle to the native object. It is never zero, because the constructor refuses zero.
         */
        private final long nativeRef;
        /**
         * Makes sure nativeDestroy runs at most once, however often destroy is called.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused here rather than being passed on to every later native
            // call.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // getAndSet checks and marks in one atomic step, so of several concurrent callers only
            // the first sees false.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Releases the native object if no one called destroy. The flag keeps an earlier explicit
         * destroy from being repeated here.
         */
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void initSession(AudioControllerDelegate delegate)
        {
            // The delegate is passed on unchanged, null included, as the declaration allows.
            native_initSession(this.nativeRef, delegate);
        }
        private native void native_initSession(long _nativeRef, AudioControllerDelegate delegate);

        @Override
        public void loadAudioAsync(EngineAudio audio, CompletionHandler completionHandler)
        {
            // A null audio or handler goes through unchanged. The declaration allows null audio so
            // that no audio is loaded.
            native_loadAudioAsync(this.nativeRef, audio, completionHandler);
        }
        private native void native_loadAudioAsync(long _nativeRef, EngineAudio audio, CompletionHandler completionHandler);

        @Override
        public void start()
        {
            native_start(this.nativeRef);
        }
        private native void native_start(long _nativeRef);

        @Override
        public void pause()
        {
            native_pause(this.nativeRef);
        }
        private native void native_pause(long _nativeRef);

        @Override
        public void reset()
        {
            native_reset(this.nativeRef);
        }
        private native void native_reset(long _nativeRef);

        @Override
        public void removeAudio()
        {
            native_removeAudio(this.nativeRef);
        }
        private native void native_removeAudio(long _nativeRef);

        @Override
        public void muteSoftware(boolean shouldMute)
        {
            native_muteSoftware(this.nativeRef, shouldMute);
        }
        private native void native_muteSoftware(long _nativeRef, boolean shouldMute);

        @Override
        public EngineAudio getAudio()
        {
            return native_getAudio(this.nativeRef);
        }
        private native EngineAudio native_getAudio(long _nativeRef);

        @Override
        public boolean isPlaying()
        {
            return native_isPlaying(this.nativeRef);
        }
        private native boolean native_isPlaying(long _nativeRef);

        @Override
        public float getCurrentTime()
        {
            return native_getCurrentTime(this.nativeRef);
        }
        private native float native_getCurrentTime(long _nativeRef);

        @Override
        public boolean didFinishPlaying()
        {
            return native_didFinishPlaying(this.nativeRef);
        }
        private native boolean native_didFinishPlaying(long _nativeRef);

        @Override
        public float getSongDuration()
        {
            return native_getSongDuration(this.nativeRef);
        }
        private native float native_getSongDuration(long _nativeRef);
    }
}

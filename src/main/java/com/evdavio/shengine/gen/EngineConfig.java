/*
 * Gives the engine its collaborators and settings from one object. These are the logger, the audio
 * controller factory and delegate, a Utils object, raw and mixed video file paths, slideshow width
 * and height, three GLTaskManager instances, a video encoder, an audio-video mixer and a video
 * decoder. Only getters are declared, so the configuration cannot be changed through this class.
 * The CppProxy subclass wraps a native configuration and forwards every getter with its handle.
 * Each call therefore crosses into native code instead of reading a Java field.
 */
package com.evdavio.shengine.gen;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The configuration of the engine.
 */
public abstract class EngineConfig {
    public abstract boolean usesEGL();

    /**
     * The object getters are all marked as possibly null, so the engine code that reads them must
     * handle a missing logger, factory, delegate or Utils object.
     */
    public abstract @CheckForNull EngineLogger getLogger();

    public abstract @CheckForNull ControllerFactory getControllerFactory();

    public abstract @CheckForNull AudioControllerDelegate getAudioControllerDelegate();

    public abstract @CheckForNull Utils getUtils();

    /**
     * Unlike the object getters, both path getters are declared non-null, so an implementation
     * must return a string.
     */
    public abstract @Nonnull String getRawVideoFilePath();

    public abstract @Nonnull String getMixedVideoFilePath();

    /**
     * Width and height are plain ints with no range check here; zero or negative values pass
     * through unchanged.
     */
    public abstract int getSlideshowWidth();

    public abstract int getSlideshowHeight();

    /**
     * Three separate task managers come from three getters, each possibly null, so callers check
     * each one on its own.
     */
    public abstract @CheckForNull GLTaskManager getDefaultTaskManager();

    public abstract @CheckForNull GLTaskManager getDisplayTaskManager();

    public abstract @CheckForNull GLTaskManager getMediaTaskManager();

    public abstract @CheckForNull GLVideoEncoder getGLVideoEncoder();

    public abstract @CheckForNull AudioVideoMixer getAudioVideoMixer();

    /**
     * The only getter with a parameter: the stepped flag is forwarded to native code, so calls
     * with true and with false may return different decoders.
     */
    public abstract @CheckForNull GLVideoDecoder getGLVideoDecoder(boolean stepped);

    private static final class CppProxy extends EngineConfig
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Rejecting a zero handle means no proxy can forward a zero reference to the native
            // getters.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            // getAndSet makes the first caller the only one to release the native configuration;
            // the finalizer then finds the flag already set.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public boolean usesEGL()
        {
            return native_usesEGL(this.nativeRef);
        }
        private native boolean native_usesEGL(long _nativeRef);

        @Override
        public EngineLogger getLogger()
        {
            return native_getLogger(this.nativeRef);
        }
        private native EngineLogger native_getLogger(long _nativeRef);

        @Override
        public ControllerFactory getControllerFactory()
        {
            return native_getControllerFactory(this.nativeRef);
        }
        private native ControllerFactory native_getControllerFactory(long _nativeRef);

        @Override
        public AudioControllerDelegate getAudioControllerDelegate()
        {
            return native_getAudioControllerDelegate(this.nativeRef);
        }
        private native AudioControllerDelegate native_getAudioControllerDelegate(long _nativeRef);

        @Override
        public Utils getUtils()
        {
            return native_getUtils(this.nativeRef);
        }
        private native Utils native_getUtils(long _nativeRef);

        @Override
        public String getRawVideoFilePath()
        {
            return native_getRawVideoFilePath(this.nativeRef);
        }
        private native String native_getRawVideoFilePath(long _nativeRef);

        @Override
        public String getMixedVideoFilePath()
        {
            return native_getMixedVideoFilePath(this.nativeRef);
        }
        private native String native_getMixedVideoFilePath(long _nativeRef);

        @Override
        public int getSlideshowWidth()
        {
            return native_getSlideshowWidth(this.nativeRef);
        }
        private native int native_getSlideshowWidth(long _nativeRef);

        @Override
        public int getSlideshowHeight()
        {
            return native_getSlideshowHeight(this.nativeRef);
        }
        private native int native_getSlideshowHeight(long _nativeRef);

        @Override
        public GLTaskManager getDefaultTaskManager()
        {
            return native_getDefaultTaskManager(this.nativeRef);
        }
        private native GLTaskManager native_getDefaultTaskManager(long _nativeRef);

        @Override
        public GLTaskManager getDisplayTaskManager()
        {
            return native_getDisplayTaskManager(this.nativeRef);
        }
        private native GLTaskManager native_getDisplayTaskManager(long _nativeRef);

        @Override
        public GLTaskManager getMediaTaskManager()
        {
            return native_getMediaTaskManager(this.nativeRef);
        }
        private native GLTaskManager native_getMediaTaskManager(long _nativeRef);

        @Override
        public GLVideoEncoder getGLVideoEncoder()
        {
            return native_getGLVideoEncoder(this.nativeRef);
        }
        private native GLVideoEncoder native_getGLVideoEncoder(long _nativeRef);

        @Override
        public AudioVideoMixer getAudioVideoMixer()
        {
            return native_getAudioVideoMixer(this.nativeRef);
        }
        private native AudioVideoMixer native_getAudioVideoMixer(long _nativeRef);

        @Override
        public GLVideoDecoder getGLVideoDecoder(boolean stepped)
        {
            return native_getGLVideoDecoder(this.nativeRef, stepped);
        }
        private native GLVideoDecoder native_getGLVideoDecoder(long _nativeRef, boolean stepped);
    }
}

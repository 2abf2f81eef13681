/*
 * Describes a media item with an integer id, a file path, a video flag and a float duration, plus
 * three nullable attachments: drawable properties, video-thumbnail properties and a GL texture.
 * The native factories createImage and createVideo are annotated as possibly returning null, so
 * callers must check the result. The private proxy keeps no copies of these values. Every getter
 * and setter forwards to the native object through its handle, so a value set here is read back
 * from the native side.
 */
package com.evdavio.shengine.gen;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public abstract class EngineMedia {
    public abstract int getId();

    @Nonnull
    public abstract String getFilePath();


    public abstract boolean isVideo();

    public abstract float getVideoDuration();

    @CheckForNull
    public abstract DrawableProperties getVideoThumbnailProperties();
    public abstract void setVideoThumbnailProperties(@CheckForNull DrawableProperties val);

    @CheckForNull
    public abstract DrawableProperties getProperties();
    public abstract void setProperties(@CheckForNull DrawableProperties val);

    @CheckForNull
    public abstract GLTexture getGLTexture();
    public abstract void setGLTexture(@CheckForNull GLTexture val);

    /**
     * Native factory that takes no duration, unlike createVideo, so an image's duration comes only
     * from native code.
     */
    @CheckForNull
    public static native EngineMedia createImage(int id, @Nonnull String filePath);

    @CheckForNull
    public static native EngineMedia createVideo(int id, @Nonnull String filePath, float duration);

    private static final class CppProxy extends EngineMedia
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Zero is refused before the handle is stored, so every forwarded call receives a
            // non-zero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            boolean destroyed = this.destroyed.getAndSet(true);
            // The atomic flag lets only one of destroy and finalize reach nativeDestroy; a second
            // call finds true and returns.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable {
            // Collection alone is enough to release the native object when destroy was never
            // called.
            destroy();
            super.finalize();
        }

        @Override
        public int getId()
        {
            return native_getId(this.nativeRef);
        }
        private native int native_getId(long _nativeRef);

        @Override
        public String getFilePath()
        {
            return native_getFilePath(this.nativeRef);
        }
        private native String native_getFilePath(long _nativeRef);

        @Override
        public boolean isVideo()
        {
            return native_isVideo(this.nativeRef);
        }
        private native boolean native_isVideo(long _nativeRef);

        @Override
        public float getVideoDuration()
        {
            return native_getVideoDuration(this.nativeRef);
        }
        private native float native_getVideoDuration(long _nativeRef);

        @Override
        public void setGLTexture(GLTexture glTexture)
        {
            // Null is allowed by the annotation on the abstract setter and is forwarded unchanged.
            native_setGLTexture(this.nativeRef, glTexture);
        }
        private native void native_setGLTexture(long _nativeRef, GLTexture glTexture);

        @Override
        public GLTexture getGLTexture()
        {
            return native_getGLTexture(this.nativeRef);
        }
        private native GLTexture native_getGLTexture(long _nativeRef);

        @Override
        public DrawableProperties getProperties()
        {
            return native_getProperties(this.nativeRef);
        }
        private native DrawableProperties native_getProperties(long _nativeRef);

        @Override
        public void setProperties(DrawableProperties properties)
        {
            native_setProperties(this.nativeRef, properties);
        }
        private native void native_setProperties(long _nativeRef, DrawableProperties properties);

        @Override
        public DrawableProperties getVideoThumbnailProperties()
        {
            return native_getVideoThumbnailProperties(this.nativeRef);
        }
        private native DrawableProperties native_getVideoThumbnailProperties(long _nativeRef);

        @Override
        public void setVideoThumbnailProperties(DrawableProperties val)
        {
            native_setVideoThumbnailProperties(this.nativeRef, val);
        }
        private native void native_setVideoThumbnailProperties(long _nativeRef, DrawableProperties val);

        private native void nativeDestroy(long nativeRef);
    }
}

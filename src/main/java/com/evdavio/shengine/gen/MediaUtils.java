/*
 * Loads media and their textures. loadMediaFromResource turns a path into an EngineMedia that may
 * be null, and the two texture loaders take either one media or a list of them. The private proxy
 * forwards each call, with its argument unchanged, to the native loader identified by the handle.
 */
package com.evdavio.shengine.gen;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public abstract class MediaUtils {
    @CheckForNull
    public abstract EngineMedia loadMediaFromResource(@Nonnull String path);

    /**
     * A null media is allowed by annotation and reaches native code without a check.
     */
    public abstract void loadGLTextureOfMedia(@CheckForNull EngineMedia mediaToLoad);

    /**
     * The list must not be null by annotation; an empty list is passed to native code like any
     * other.
     */
    public abstract void loadGLTexturesOfMedias(@Nonnull ArrayList<EngineMedia> medias);

    private static final class CppProxy extends MediaUtils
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
            // Only the first destroy or finalize reaches nativeDestroy.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        @Override
        public EngineMedia loadMediaFromResource(String path)
        {
            return native_loadMediaFromResource(this.nativeRef, path);
        }
        private native EngineMedia native_loadMediaFromResource(long _nativeRef, String path);

        @Override
        public void loadGLTextureOfMedia(EngineMedia mediaToLoad)
        {
            native_loadGLTextureOfMedia(this.nativeRef, mediaToLoad);
        }
        private native void native_loadGLTextureOfMedia(long _nativeRef, EngineMedia mediaToLoad);

        @Override
        public void loadGLTexturesOfMedias(ArrayList<EngineMedia> medias)
        {
            native_loadGLTexturesOfMedias(this.nativeRef, medias);
        }
        private native void native_loadGLTexturesOfMedias(long _nativeRef, ArrayList<EngineMedia> medias);

        private native void nativeDestroy(long nativeRef);
    }
}

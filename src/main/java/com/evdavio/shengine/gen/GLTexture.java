/*
 * Represents a texture with two integer hook values, a plain one and a blurred one, each with a
 * getter and a setter, plus free and a loaded check. The native factory create may return null.
 * The private proxy keeps no fields for these values. Each access goes through the handle to the
 * native object, which is released at most once by destroy or finalization.
 */
package com.evdavio.shengine.gen;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;

public abstract class GLTexture {
    public abstract int getGLTextureHook();
    /**
     * Any int is forwarded; Java does no range check, so a zero or negative value reaches native
     * code as given.
     */
    public abstract void setGLTextureHook(int val);

    public abstract int getGLTextureHookBlurred();
    public abstract void setGLTextureHookBlurred(int val);

    public abstract void free();

    public abstract boolean isLoaded();

    @CheckForNull
    public static native GLTexture create();

    private static final class CppProxy extends GLTexture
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
            // Only the first of destroy or finalize sees the flag as false and frees the native
            // object.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        @Override
        public int getGLTextureHook()
        {
            return native_getGLTextureHook(this.nativeRef);
        }
        private native int native_getGLTextureHook(long _nativeRef);

        @Override
        public void setGLTextureHook(int val)
        {
            native_setGLTextureHook(this.nativeRef, val);
        }
        private native void native_setGLTextureHook(long _nativeRef, int val);

        @Override
        public int getGLTextureHookBlurred()
        {
            return native_getGLTextureHookBlurred(this.nativeRef);
        }
        private native int native_getGLTextureHookBlurred(long _nativeRef);

        @Override
        public void setGLTextureHookBlurred(int val)
        {
            native_setGLTextureHookBlurred(this.nativeRef, val);
        }
        private native void native_setGLTextureHookBlurred(long _nativeRef, int val);

        @Override
        public void free()
        {
            // free is a separate native call from destroy; it leaves the destroyed flag false, so
            // nativeDestroy can still run later.
            native_free(this.nativeRef);
        }
        private native void native_free(long _nativeRef);

        @Override
        public boolean isLoaded()
        {
            return native_isLoaded(this.nativeRef);
        }
        private native boolean native_isLoaded(long _nativeRef);

        private native void nativeDestroy(long nativeRef);
    }
}

/*
 * Describes a drawable by pixel width and height, an orientation value, and two ratio values. Only
 * width, height and orientation are given to the native create factory. The two ratios have no
 * setter or factory argument, so they come from native code rather than from Java. The CppProxy
 * subclass holds the native handle and forwards every getter.
 */
package com.evdavio.shengine.gen;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;

public abstract class DrawableProperties {
    public abstract int getWidth();
    public abstract int getHeight();
    public abstract float getRatioX();
    public abstract float getRatioY();
    public abstract float getOrientation();

    /**
     * Marked as possibly null. No setters are declared, so from Java the width, height and
     * orientation given here cannot be changed afterward.
     */
    public static native @CheckForNull DrawableProperties create(int width, int height, float orientation);

    private static final class CppProxy extends DrawableProperties
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Rejecting zero here means each getter below always passes a nonzero handle to native
            // code.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public int getWidth()
        {
            return native_getWidth(this.nativeRef);
        }
        private native int native_getWidth(long _nativeRef);

        @Override
        public int getHeight()
        {
            return native_getHeight(this.nativeRef);
        }
        private native int native_getHeight(long _nativeRef);

        @Override
        public float getRatioX()
        {
            return native_getRatioX(this.nativeRef);
        }
        private native float native_getRatioX(long _nativeRef);

        @Override
        public float getRatioY()
        {
            return native_getRatioY(this.nativeRef);
        }
        private native float native_getRatioY(long _nativeRef);

        @Override
        public float getOrientation()
        {
            return native_getOrientation(this.nativeRef);
        }
        private native float native_getOrientation(long _nativeRef);
    }
}

/*
 * Controls playback of one EngineMedia. init binds a media and a mute flag, play, pause and stop
 * drive playback, and isPlaying returns a boolean. onVideoHasBeenDrawn is a notification with no
 * arguments. The Java side checks no call order; each proxy method forwards straight to the native
 * decoder through its handle.
 */
package com.evdavio.shengine.gen;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;

public abstract class GLVideoDecoder {
    /**
     * The media may be null by annotation and is passed through without a check.
     */
    public abstract void init(@CheckForNull EngineMedia videoToDecode, boolean mute);

    /**
     * The int argument caps the value at 2,147,483,647, about 24.8 days if counted in milliseconds
     * as the name says.
     */
    public abstract void play(int needsPausedTimeInMs);

    public abstract void stop();

    public abstract void pause();

    public abstract boolean isPlaying();

    public abstract void onVideoHasBeenDrawn();

    private static final class CppProxy extends GLVideoDecoder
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
        public void init(EngineMedia videoToDecode, boolean mute)
        {
            native_init(this.nativeRef, videoToDecode, mute);
        }
        private native void native_init(long _nativeRef, EngineMedia videoToDecode, boolean mute);

        @Override
        public void play(int needsPausedTimeInMs)
        {
            native_play(this.nativeRef, needsPausedTimeInMs);
        }
        private native void native_play(long _nativeRef, int needsPausedTimeInMs);

        @Override
        public void stop()
        {
            // stop is an ordinary forwarded call and does not touch the destroyed flag; freeing
            // the native decoder is left to destroy or finalize.
            native_stop(this.nativeRef);
        }
        private native void native_stop(long _nativeRef);

        @Override
        public void pause()
        {
            native_pause(this.nativeRef);
        }
        private native void native_pause(long _nativeRef);

        @Override
        public boolean isPlaying()
        {
            return native_isPlaying(this.nativeRef);
        }
        private native boolean native_isPlaying(long _nativeRef);

        @Override
        public void onVideoHasBeenDrawn()
        {
            native_onVideoHasBeenDrawn(this.nativeRef);
        }
        private native void native_onVideoHasBeenDrawn(long _nativeRef);

        private native void nativeDestroy(long nativeRef);
    }
}

/*
 * Combines a video file with audio to write an output file, taking the audio either as one audio
 * file or as a list of AudioSequence objects. Both operations take plain path strings and return
 * nothing. Instead they take a CompletionHandlerError, which is marked as possibly null. The
 * private CppProxy holds a native handle and forwards each call unchanged to native code. Its
 * destroy method and finalizer release that handle through a once-only flag.
 */
package com.evdavio.shengine.gen;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public abstract class AudioVideoMixer {
    /**
     * The video and audio inputs and the output are all path strings marked non-null; only the
     * handler may be null.
     */
    public abstract void mixAudioAndVideo(@Nonnull String video,
                                          @Nonnull String audio,
                                          @Nonnull String output,
                                          @CheckForNull CompletionHandlerError handler);

    /**
     * The ArrayList is passed straight to native code; each element is an AudioSequence that
     * carries its own file path and duration.
     */
    public abstract void mixAudioSequencesAndVideo(@Nonnull ArrayList<AudioSequence> audioSequences,
                                                   @Nonnull String video,
                                                   @Nonnull String output,
                                                   @CheckForNull CompletionHandlerError handler);

    private static final class CppProxy extends AudioVideoMixer
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // Only the first call sees false from getAndSet, so nativeDestroy runs once even when
            // destroy and the finalizer both run, or several threads race.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Fallback for a proxy that was never destroyed explicitly: finalization goes through the
         * same once-only destroy path.
         */
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void mixAudioAndVideo(String video,
                                     String audio,
                                     String output,
                                     CompletionHandlerError handler)
        {
            native_mixAudioAndVideo(this.nativeRef, video, audio, output, handler);
        }
        private native void native_mixAudioAndVideo(long _nativeRef,
                                                    String video,
                                                    String audio,
                                                    String output,
                                                    CompletionHandlerError handler);

        @Override
        public void mixAudioSequencesAndVideo(ArrayList<AudioSequence> audioSequences,
                                              String video,
                                              String output,
                                              CompletionHandlerError handler)
        {
            native_mixAudioSequencesAndVideo(this.nativeRef, audioSequences, video, output, handler);
        }
        private native void native_mixAudioSequencesAndVideo(long _nativeRef,
                                                             ArrayList<AudioSequence> audioSequences,
                                                             String video,
                                                             String output,
                                                             CompletionHandlerError handler);
    }
}

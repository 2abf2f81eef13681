/*
 * Plays a video file with MediaPlayer into a Surface over a SurfaceTexture bound to an external
 * OES texture. init must be called with a GL context current. onFrameAvailable counts the frames
 * the player posts and notifies the delegate. play(frameIndex) then latches pending frames into
 * the texture until it catches up with that count or passes frameIndex. A pause requested before
 * preparation is deferred through needsPause, and on completion the number of latched frames is
 * compared with a 30 fps estimate.
 */
package com.evdavio.shengine.impl.visuals;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import com.evdavio.shengine.gen.EngineMedia;
import com.evdavio.shengine.gen.GLVideoDecoder;
import com.evdavio.shengine.impl.common.android.OpenGLUtils;
import com.evdavio.shengine.impl.common.android.UtilsAndroid;
import com.evdavio.shengine.impl.visuals.android.GLVideoDecoderDelegate;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.CheckForNull;

/**
 * Video decoder that plays a video with MediaPlayer into an external OES texture
 */

public class GLVideoDecoderImpl extends GLVideoDecoder implements SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "GLVideoDecoderImpl";

    private static final boolean VERBOSE = false;           // lots of logging

    /**
     * The GL_TEXTURE_EXTERNAL_OES target from the OES_EGL_image_external extension, which GLES20
     * does not define as a constant.
     */
    private static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;

    // State
    private AtomicBoolean isPlayingVideo = new AtomicBoolean(false);
    private AtomicBoolean prepared;
    private AtomicBoolean isPaused;
    private AtomicBoolean needsPause;
    /**
     * Set by release; play and pause do nothing while it is true, and initAttrs replaces it with a
     * fresh false flag.
     */
    private AtomicBoolean isReleased;

    private AtomicBoolean hasFinishedUnexpectedly;

    // Surface
    private int mTextureID;
    private volatile SurfaceTexture surfaceTexture;
    private Surface surface;
    private volatile MediaPlayer mediaPlayer;
    private String videoFilePath;

    // Counters
    private AtomicInteger tmpCpt;
    private AtomicInteger frameAvailableCounter;
    /**
     * Counts updateTexImage calls; play compares it with frameAvailableCounter, and the completion
     * listener compares it with nbFrames.
     */
    private AtomicInteger updateTexImageCounter;
    private AtomicInteger nbFrames;
    private volatile GLVideoDecoderDelegate delegate;


    public GLVideoDecoderImpl(GLVideoDecoderDelegate delegate) {
        initAttrs();
        this.delegate = delegate;
    }

    @Override
    public void init(@CheckForNull EngineMedia media, boolean withAudio) {
        // To re-initialize, stop must be called first.
        if (!isPlayingVideo.get()) {
            Log.d(TAG, "Initializing video");
            this.videoFilePath = media.getFilePath();
            this.isPlayingVideo.set(true);

            // Release previous instances
            release();
            //Init local variable
            initAttrs();
            // release above marks isReleased as true, and initAttrs, which runs after it, replaces
            // the flag with false; without that order play would stay disabled. The texture must
            // exist before the SurfaceTexture, and the SurfaceTexture before the player.
            this.initTextureID();

            this.initSurfaceTexture();
            this.initMediaPlayer(withAudio);
            // Called after initMediaPlayer returns, because prepare has already run synchronously
            // by then.
            mediaPlayer.start();

        } else {
            Log.e(TAG, "Could not init video while playing");
        }
    }

    @Override
    public void play(int frameIndex) {

        if (!isReleased.get()) {

            isPaused.set(false);

            prepared.get();
            updateTexImageCounter.get();
            frameAvailableCounter.get();
            updateTexImageCounter.get();
            mediaPlayer.getCurrentPosition();

            // Nothing can be latched until the first frame callback has arrived.
            if (frameAvailableCounter.get() != 0) {
                // For example, with 5 frames available, 2 already latched and frameIndex 3, the
                // loop latches at counts 2 and 3, then stops because 4 > 3.
                while (updateTexImageCounter.get() < frameAvailableCounter.get() && updateTexImageCounter.get() <= frameIndex && isPlayingVideo.get() && !isPaused.get()) {

                    try {
                        surfaceTexture.updateTexImage();
                    } catch (IllegalStateException e) {
                        // A failed latch is only logged, and the counter below still advances.
                        Log.w(TAG, e.getMessage());
                    }

                    updateTexImageCounter.incrementAndGet();
                    tmpCpt.incrementAndGet();

                    if (isPaused.get()) {
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void stop() {
        if (this.isPlayingVideo.get()) {
            Log.d(TAG, "Stopping video");
            this.isPlayingVideo.set(false);
            release();
        } else {
            Log.w(TAG, "Could not stop video");
        }
    }

    @Override
    public void pause() {
        // Pausing only happens when the video is playing and not already paused, a player exists,
        // and release has not run.
        if (!isPaused.get() && this.mediaPlayer != null && isPlayingVideo.get() && !isReleased.get()) {
            isPaused.set(true);
            if (this.prepared.get()) {
                Log.d(TAG, "Pausing video");
                mediaPlayer.pause();
            } else {
                // Before preparation the pause is recorded and applied in onPrepared.
                this.needsPause.set(true);
            }

        }
    }


    private void initAttrs() {
        this.prepared = new AtomicBoolean(false);
        this.isPaused = new AtomicBoolean(false);
        this.needsPause = new AtomicBoolean(false);
        this.hasFinishedUnexpectedly = new AtomicBoolean(false);
        this.tmpCpt = new AtomicInteger(0);
        this.frameAvailableCounter = new AtomicInteger(0);
        this.updateTexImageCounter = new AtomicInteger(0);
        this.nbFrames = new AtomicInteger(0);
        this.isReleased = new AtomicBoolean(false);
    }

    public void release() {
        // isReleased is set first so play and pause stop using the objects; the references are set
        // to null, so a repeated release skips them.
        isReleased.set(true);
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
        if (this.surfaceTexture != null) {
            this.surfaceTexture.release();
        }
        if (this.surface != null) {
            this.surface.release();
        }

        this.mediaPlayer = null;
        this.surfaceTexture = null;
        this.surface = null;

    }

    private void initTextureID() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTextureID = textures[0];
        // The texture is bound to unit 1 with the external target, and any GL error is checked
        // after each call.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        OpenGLUtils.checkGlError("glActiveTexture initGLTexture");
        GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, mTextureID);
        OpenGLUtils.checkGlError("glBindTexture mTextureID");
    }

    private void initSurfaceTexture() {
        surfaceTexture = new SurfaceTexture(mTextureID);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
    }

    private void initMediaPlayer(boolean withAudio) {
        // Stays false until the OnPreparedListener runs.
        this.prepared.set(false);
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.setDataSource(videoFilePath);
        } catch (IOException e) {
            UtilsAndroid.throwException(e.getMessage());
        }
        mediaPlayer.setSurface(surface);
        surface.release();

        if (!withAudio) {
            // Without audio, the volume is set to zero on both channels.
            mediaPlayer.setVolume(0, 0);
        } else {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }

        // Registered before prepare, so the deferred pause is handled once preparation completes.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer player) {
                prepared.set(true);

                // Apply a pause requested before the player was prepared
                if (needsPause.get()) {
                    Log.d(TAG, "Pausing video after prepared");
                    needsPause.set(false);
                    mediaPlayer.pause();
                }
            }
        });

        try {
            mediaPlayer.prepare();
        } catch (IOException e) {
            UtilsAndroid.throwException(e.getMessage());
        }


        // Frame estimate assuming 30 fps: a duration of 10,000 ms gives 30 × 10 = 300 frames.
        float fps = 30;
        float ms = mediaPlayer.getDuration();
        float calcul = (fps * (ms / 1000));
        nbFrames = new AtomicInteger((int) calcul);

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                // For example, finishing with 250 latched frames against an estimate of 300 counts
                // as an unexpected end.
                if (updateTexImageCounter.get() < nbFrames.get()) {
                    Log.w(TAG, "Video finished unexpectedly");
                    hasFinishedUnexpectedly.set(true);
                    delegate.onVideoFinishedUnexpectedly();
                } else {
                    Log.d(TAG, "Video finished");
                }
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "Error in MediaPlayer " + String.valueOf(what) + " " + String.valueOf(extra));
                // Returning true marks the error as handled, so MediaPlayer does not call the
                // OnCompletionListener for it.
                return true;
            }
        });

        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                Log.w(TAG, "Info in MediaPlayer " + String.valueOf(what) + " " + String.valueOf(extra));
                return true;
            }
        });

    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        frameAvailableCounter.incrementAndGet();
        if (VERBOSE) Log.d(TAG, "new frame available");
        // The first callback also passes the texture name to the delegate; every callback calls
        // onFrameReady.
        if (frameAvailableCounter.get() == 1) {
            this.delegate.onVideoReady(mTextureID);
        }
        this.delegate.onFrameReady();
    }


    @Override
    public void onVideoHasBeenDrawn() {

    }

    @Override
    public boolean isPlaying() {
        return this.isPlayingVideo.get();
    }

}

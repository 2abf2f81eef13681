/*
 * Encodes frames that the engine draws with GL into an mp4 file. Calls must come in this order:
 * initEncoding, then for each frame startEncodingFrame, the engine's drawing and endEncodingFrame,
 * then finishEncoding and releaseEncoder. initEncoding wires a surface-input encoder to a muxer
 * and to an EGLCore whose window surface is that encoder input. endEncodingFrame stamps and swaps
 * the frame, then drainEncoder moves any ready output into the muxer. The muxer track is added
 * only once the encoder reports its output format, so muxerStarted gates every write and the final
 * stop.
 */
package com.evdavio.shengine.impl.sharing;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGLContext;
import android.util.Log;
import android.view.Surface;

import com.evdavio.shengine.gen.CompletionHandler;
import com.evdavio.shengine.gen.GLVideoEncoder;
import com.evdavio.shengine.impl.common.android.UtilsAndroid;
import com.evdavio.shengine.impl.concurrency.android.EGLCore;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Surface encoder: the engine draws each frame with GL into the input surface of an H.264
 * MediaCodec (EGL context shared with the engine's), and the encoded frames are written to the
 * raw mp4 by a MediaMuxer. Frames are counted at 30 per second.
 */
public class GLVideoEncoderImpl extends GLVideoEncoder {

    private static final String TAG = "GLVideoEncoderImpl";

    private static final String MIME_TYPE = "video/avc";
    private static final int FRAME_RATE = 30;
    private static final int IFRAME_INTERVAL = 1;
    private static final int BIT_RATE = 4000000;
    /** Size used when initEncoding gets -1 */
    private static final int DEFAULT_SIZE = 800;
    private static final long TIMEOUT_US = 10000;
    /** Empty polls after the end of stream is signalled before giving up on the last frames */
    private static final int MAX_EOS_TRIES = 50;

    private EGLContext sharedContext;
    private EGLCore eglCore;
    private MediaCodec encoder;
    private MediaMuxer muxer;
    private MediaCodec.BufferInfo bufferInfo;
    private int trackIndex;
    private boolean muxerStarted;

    public GLVideoEncoderImpl(EGLContext sharedContext) {
        this.sharedContext = sharedContext;
    }

    @Override
    public void initEncoding(@Nonnull String path, int width, int height) {
        // Any non-positive size falls back to 800, not just -1, so width 0 and height 720 become
        // 800x720.
        width = width > 0 ? width : DEFAULT_SIZE;
        height = height > 0 ? height : DEFAULT_SIZE;
        UtilsAndroid.createDirectory(new File(path).getParent());
        UtilsAndroid.deleteFileIfExists(path);

        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        try {
            encoder = MediaCodec.createEncoderByType(MIME_TYPE);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec only allows the input surface to be created after configure and before
            // start, which fixes this order.
            Surface inputSurface = encoder.createInputSurface();
            encoder.start();
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The recordable config lets EGL render into the codec surface. Sharing the engine's
            // context keeps the engine's textures usable while drawing here.
            eglCore = new EGLCore(sharedContext, inputSurface, true);
        } catch (IOException e) {
            UtilsAndroid.throwException(e.getMessage());
        }
        bufferInfo = new MediaCodec.BufferInfo();
        trackIndex = -1;
        muxerStarted = false;
    }

    @Override
    public boolean isReadyToEncodeNewFrame() {
        return encoder != null;
    }

    @Override
    public void startEncodingFrame() {
        // the engine draws the frame on this thread, into the encoder's surface
        eglCore.makeCurrent();
    }

    @Override
    public void endEncodingFrame(int frameIndex) {
        // The presentation time is in nanoseconds. Frame 45 at 30 fps gives 45 * 1000000000 / 30 =
        // 1500000000 ns, or 1.5 s. The long literal keeps the product from overflowing int.
        eglCore.setPresentationTime(frameIndex * 1000000000L / FRAME_RATE);
        eglCore.swapBuffers();
        // Draining without end of stream takes only output that is already ready, and stops at the
        // first empty 10 ms poll.
        drainEncoder(false);
    }

    @Override
    public void finishEncoding(int frameCount, @CheckForNull CompletionHandler completionHandler) {
        Log.d(TAG, "Finishing encoding after " + frameCount + " frames");
        // Signalling end of input makes the encoder flush and finally emit a buffer flagged end of
        // stream, which drainEncoder(true) waits for.
        encoder.signalEndOfInputStream();
        drainEncoder(true);
        // If no output format ever arrived, the muxer never started, so stopping it is skipped.
        if (muxerStarted) {
            muxer.stop();
        }
        if (completionHandler != null) {
            completionHandler.onFinish();
        }
    }

    @Override
    public void releaseEncoder() {
        // Each resource is nulled after release, so a repeated call does nothing, and
        // isReadyToEncodeNewFrame turns false once the encoder is gone.
        if (encoder != null) {
            encoder.stop();
            encoder.release();
            encoder = null;
        }
        if (muxer != null) {
            muxer.release();
            muxer = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
    }

    /**
     * Writes the encoded frames to the muxer; at the end of stream, waits for the last one.
     */
    private void drainEncoder(boolean endOfStream) {
        int emptyTries = 0;
        while (true) {
            // emptyTries is never reset, so at end of stream the loop gives up after 51 empty
            // polls in total, roughly half a second of waiting, even if data arrived in between.
            int index = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream || ++emptyTries > MAX_EOS_TRIES) {
                    break;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The muxer track can only be added once the encoder's real output format is
                // known. Writes before this point are skipped by the muxerStarted check.
                trackIndex = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
                muxerStarted = true;
            } else if (index >= 0) {
                ByteBuffer data = encoder.getOutputBuffer(index);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // already in the format given to the muxer
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size != 0 && muxerStarted) {
                    data.position(bufferInfo.offset);
                    data.limit(bufferInfo.offset + bufferInfo.size);
                    muxer.writeSampleData(trackIndex, data, bufferInfo);
                }
                // Every dequeued buffer is returned to the codec even when nothing was written;
                // otherwise the encoder would run out of output buffers.
                encoder.releaseOutputBuffer(index, false);
                // The end-of-stream flag ends the loop no matter how many empty polls are left.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }
}

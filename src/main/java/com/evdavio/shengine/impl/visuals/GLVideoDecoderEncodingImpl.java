/*
 * Decodes the first video track of a media file with MediaExtractor and MediaCodec, sending
 * decoded frames to a Surface backed by a SurfaceTexture on a GL texture. init must run first,
 * with a GL context current, because it generates the texture. Each play call then advances the
 * pipeline by one step: it feeds at most one sample and drains at most one output buffer. When a
 * buffer is rendered, decodeInternal waits for onFrameAvailable through the mFrameSyncObject
 * monitor, latches the frame into the texture and notifies the delegate. Once the decoder emits
 * end of stream, all codec, extractor and surface resources are released.
 */
package com.evdavio.shengine.impl.visuals;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;

import com.evdavio.shengine.gen.EngineMedia;
import com.evdavio.shengine.gen.GLVideoDecoder;
import com.evdavio.shengine.impl.common.android.UtilsAndroid;
import com.evdavio.shengine.impl.visuals.android.GLVideoDecoderDelegate;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.CheckForNull;

/**
 * This class is a video decoder using decoding & encoding
 */

public class GLVideoDecoderEncodingImpl extends GLVideoDecoder implements SurfaceTexture.OnFrameAvailableListener {

    /**
     * Timeout in microseconds for dequeueInputBuffer and dequeueOutputBuffer, so each wait lasts
     * at most 10 ms.
     */
    private static final int TIMEOUT_USEC = 10000;

    private static final String TAG = "GLVideoDecoderEncoImpl";

    private boolean VERBOSE = false;           // lots of logging

    private static final File SAVE_FRAME_DIR = Environment.getExternalStorageDirectory();

    private GLVideoDecoderDelegate delegate;
    private String inputVideoFilePath;

    // Decoder state
    private int inputChunk;
    /**
     * Counts frames rendered into the texture; play compares it with the requested frame index,
     * and a value of zero marks the first frame, which triggers onVideoReady.
     */
    private int decodeCount;
    /**
     * Set once the empty end-of-stream buffer has been queued; after that no more samples are fed
     * to the decoder.
     */
    boolean inputDone;
    /**
     * Set when the decoder emits a buffer flagged end of stream; decodeInternal then releases
     * resources and stops doing work on later calls.
     */
    boolean outputDone;
    private Object mFrameSyncObject = new Object();     // guards mFrameAvailable
    /**
     * Set by onFrameAvailable and cleared by awaitNewImage, both under mFrameSyncObject, so at
     * most one frame can be pending at a time.
     */
    private boolean mFrameAvailable;
    private MediaCodec videoDecoder;
    /**
     * Indexed by the value that dequeueInputBuffer returns.
     */
    private ByteBuffer[] decoderInputBuffers;
    private MediaExtractor videoExtractor;
    private MediaFormat videoFormat;
    private MediaCodec.BufferInfo bufferInfo;
    private int videoTrackIndex;

    // Surface
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    /**
     * GL texture name that the SurfaceTexture writes decoded frames into; it is handed to the
     * delegate through onVideoReady.
     */
    private int videoTextureGLHook;

    // Frame
    private ByteBuffer mPixelBuf;

    // Screen Size
    private int mWidth = 800;
    /**
     * These dimensions are only used to size the pixel buffer in initFrameSave.
     */
    private int mHeight = 800;


    // State
    private AtomicBoolean isPlaying;
    private AtomicBoolean isPaused;
    private AtomicBoolean hasFinishedUnexpectedly;
    private AtomicBoolean hasFrameReady;
    /**
     * Incremented on every frame callback; reset to zero by initParams.
     */
    private AtomicInteger frameAvailableCounter;

    /**
     * Only creates the state flags; no codec, extractor or surface exists until init.
     */
    public GLVideoDecoderEncodingImpl(GLVideoDecoderDelegate delegate) {
        this.delegate = delegate;
        this.isPlaying = new AtomicBoolean(false);
        this.isPaused = new AtomicBoolean(false);
        this.hasFinishedUnexpectedly = new AtomicBoolean(false);
        this.hasFrameReady = new AtomicBoolean(true);
        this.frameAvailableCounter = new AtomicInteger(0);
    }

    @Override
    public void init(@CheckForNull EngineMedia media, boolean withAudio) {
        // The order below matters: initVideoExtractor sets videoFormat and createSurfaceTexture
        // sets surface, and initVideoDecoder needs both to configure the codec; initParams also
        // sets isPlaying, which is what lets play decode.
        this.inputVideoFilePath = media.getFilePath();

        // Release previous instances
        release();
        // Initialize local variables
        initParams();
        // Initialize media decoders
        this.videoExtractor = initVideoExtractor(this.inputVideoFilePath);

        // Calls GLES20, so the calling thread must have a current GL context.
        createSurfaceTexture();

        // Initialize media decoders
        this.videoDecoder = initVideoDecoder();

        //Init frame
        initFrameSave();


    }


    @Override
    public void play(int frameIndex) {
        // Before init or after stop, play only logs a warning and does no decoding.
        if (this.isPlaying.get()) {
            // decodeInternal does not read isPaused, so pausing only changes the flag.
            this.isPaused.set(false);
            if (VERBOSE) {
                Log.d(TAG, "Playing for frameIndex : " + frameIndex);
            }

            // frameIndex does not seek; one call may render no frame at all, so the caller may
            // need several calls per displayed frame.
            decodeInternal();

            // Reported when output has ended with fewer rendered frames than frameIndex. Frames
            // still in the codec after the end-of-stream input are decoded first.
            if (this.outputDone && decodeCount < frameIndex) {
                if (VERBOSE) {
                    Log.w(TAG, "Video has finished unexpectedly");
                }
                // For example, if the end-of-stream buffer arrives after 120 rendered frames and
                // play(150) was called, 120 < 150 sets this flag and notifies the delegate.
                this.hasFinishedUnexpectedly.set(true);
                delegate.onVideoFinishedUnexpectedly();
            }
        } else {
            Log.w(TAG, "Video controller is not playing ");
        }
    }

    @Override
    public void stop() {
        // isPlaying is cleared first so later play calls only log, then the codec, extractor and
        // surfaces are freed.
        this.isPlaying.set(false);
        release();
    }

    @Override
    public void pause() {
        this.isPaused.set(true);
    }

    @Override
    public void onVideoHasBeenDrawn() {

    }

    @Override
    public boolean isPlaying() {
        return this.isPlaying.get();
    }

    private void initFrameSave() {
        // Four bytes per pixel: 800 × 800 × 4 = 2,560,000 bytes, allocated as a direct buffer.
        this.mPixelBuf = ByteBuffer.allocateDirect(mWidth * mHeight * 4);
        mPixelBuf.order(ByteOrder.LITTLE_ENDIAN);
    }


    /**
     * Initialize local variables
     */
    private void initParams() {
        // Resets all counters and flags for a new media file; setting isPlaying to true is what
        // enables play.
        this.inputChunk = 0;
        this.decodeCount = 0;
        this.inputDone = false;
        this.outputDone = false;
        this.isPlaying.set(true);
        this.isPaused.set(false);
        this.hasFinishedUnexpectedly.set(false);
        this.hasFrameReady.set(true);
        this.frameAvailableCounter.set(0);
    }

    private MediaExtractor initVideoExtractor(String videoFilePath){
        MediaExtractor videoExtractor = new MediaExtractor();
        try {
            videoExtractor.setDataSource(videoFilePath);
            // videoTrackIndex is also compared with each sample's track in decodeInternal.
            this.videoTrackIndex = selectTrack(videoExtractor);
            this.videoFormat = videoExtractor.getTrackFormat(this.videoTrackIndex);
            Log.d(TAG, "Video size is " + videoFormat.getInteger(MediaFormat.KEY_WIDTH) + "x" +
                    videoFormat.getInteger(MediaFormat.KEY_HEIGHT));
            // Selecting the track makes readSampleData return samples from this track only.
            videoExtractor.selectTrack(this.videoTrackIndex);
        } catch (IOException e) {
            // An IOException from setDataSource is handed to UtilsAndroid.throwException with its
            // message.
            UtilsAndroid.throwException(e.getMessage());
        }
        return videoExtractor;
    }



    private int selectTrack(MediaExtractor extractor) {
        // Select the first video track we find, ignore the rest.
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            // Picks the first track whose MIME type begins with "video/", so audio and other
            // tracks are skipped.
            if (mime.startsWith("video/")) {
                Log.d(TAG, "Extractor selected track " + i + " (" + mime + "): " + format);
                return i;
            }
        }
        // Returned when no track has a video MIME type.
        return -1;
    }

    private void createSurfaceTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        this.videoTextureGLHook = textures[0];
        // The listener is this object, so onFrameAvailable runs for each frame the decoder renders
        // into the texture.
        this.surfaceTexture = new SurfaceTexture(this.videoTextureGLHook);
        this.surfaceTexture.setOnFrameAvailableListener(this);
        // This Surface becomes the decoder's output target in initVideoDecoder.
        surface = new Surface(surfaceTexture);
    }

    private void release() {
        // The codec is released before the Surface it renders into; each object is released only
        // if it has been created.
        if (this.videoDecoder != null) {
            this.videoDecoder.release();
        }
        if (this.videoExtractor != null) {
            this.videoExtractor.release();
        }
        if (this.surface != null) {
            this.surface.release();
        }
        if (this.surfaceTexture != null) {
            this.surfaceTexture.release();
        }
    }

    /**
     * Initialize Video decoder by extracting mime type from the video format
     *
     * @return the started decoder, or null if it could not be created
     */
    private MediaCodec initVideoDecoder() {
        MediaCodec videoDecoder = null;
        try {
            videoDecoder = MediaCodec.createDecoderByType(this.videoFormat.getString(MediaFormat.KEY_MIME));
            // Passing the surface makes the codec render frames into the SurfaceTexture instead of
            // returning pixel data, so output buffers are never read.
            videoDecoder.configure(this.videoFormat, this.surface, null, 0);
            videoDecoder.start();
            // Fetched once after start; decodeInternal indexes this array with the result of
            // dequeueInputBuffer.
            this.decoderInputBuffers = videoDecoder.getInputBuffers();
            this.bufferInfo = new MediaCodec.BufferInfo();
        } catch (IOException e) {
            UtilsAndroid.throwException(e.getMessage());
        }
        return videoDecoder;
    }

    /**
     * Waits for a new frame and latches it; throws if none arrives within 2500 ms.
     */
    private void awaitNewImage() {
        // The flag is checked under the lock, so a notify that happens before wait is called is
        // not lost.
        synchronized (mFrameSyncObject) {
            while (!mFrameAvailable) {
                try {
                    // Wait for onFrameAvailable() to signal us.  Use a timeout to avoid
                    // stalling if it doesn't arrive.
                    mFrameSyncObject.wait(2500);
                    if (!mFrameAvailable) {
                        // TODO: if "spurious wakeup", continue while loop
                        throw new RuntimeException("frame wait timed out");
                    }
                } catch (InterruptedException ie) {
                    // shouldn't happen
                    throw new RuntimeException(ie);
                }
            }
            // Clearing the flag lets the next onFrameAvailable set it without throwing.
            mFrameAvailable = false;
        }

        // Latch the data.
        surfaceTexture.updateTexImage();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // The counter is incremented before the flag check, so it also counts a callback that then
        // throws.
        this.frameAvailableCounter.incrementAndGet();

        if (VERBOSE) {
            Log.d(TAG, "new frame available");
        }
        synchronized (mFrameSyncObject) {
            // A second frame arriving before awaitNewImage has consumed the first one throws here.
            if (mFrameAvailable) {
                throw new RuntimeException("mFrameAvailable already set, frame could be dropped");
            }
            mFrameAvailable = true;
            mFrameSyncObject.notifyAll();
        }
    }

    public boolean hasFinishedUnexpectedly() {
        return this.hasFinishedUnexpectedly.get();
    }

    public boolean hasFrameReadyForEncoding() {
        return this.hasFrameReady.get();
    }
    private void decodeInternal() {
        /* output not done */
        if (!outputDone) {
            if (VERBOSE) Log.d(TAG, "loop");
            /* input not done */
            if (!inputDone) {
                // A negative index means no buffer freed up within 10 ms; in that case no sample
                // is consumed on this call.
                int inputBufIndex = videoDecoder.dequeueInputBuffer(TIMEOUT_USEC);
                if (inputBufIndex >= 0) {
                    ByteBuffer inputBuf = decoderInputBuffers[inputBufIndex];
                    // Read the sample data into the ByteBuffer.  This neither respects nor
                    // updates inputBuf's position, limit, etc.
                    int chunkSize = videoExtractor.readSampleData(inputBuf, 0);
                    // A negative size means the extractor has no samples left.
                    if (chunkSize < 0) {
                        // End of stream -- send empty frame with EOS flag set.
                        videoDecoder.queueInputBuffer(inputBufIndex, 0, 0, 0L,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                        if (VERBOSE) Log.d(TAG, "sent input EOS");
                    } else {
                        if (videoExtractor.getSampleTrackIndex() != videoTrackIndex) {
                            Log.w(TAG, "WEIRD: got sample from track " +
                                    videoExtractor.getSampleTrackIndex() + ", expected " + videoTrackIndex);
                        }
                        // The sample time becomes the presentation timestamp of the queued buffer.
                        long presentationTimeUs = videoExtractor.getSampleTime();
                        videoDecoder.queueInputBuffer(inputBufIndex, 0, chunkSize,
                                presentationTimeUs, 0 /*flags*/);
                        if (VERBOSE) {
                            Log.d(TAG, "submitted frame " + inputChunk + " to dec, size=" +
                                    chunkSize);
                        }
                        inputChunk++;
                        // The extractor advances only after the sample is queued, so each sample
                        // is submitted exactly once.
                        videoExtractor.advance();
                    }
                } else {
                    if (VERBOSE) {
                        Log.d(TAG, "input buffer not available");
                    }
                }
            }
            /* output not done */
            if (!outputDone) {
                // Waits up to 10 ms for one decoded buffer; status codes below zero are handled
                // before buffer indices.
                int decoderStatus = videoDecoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
                if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                    if (VERBOSE) {
                        Log.d(TAG, "no output from decoder available");
                    }
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // not important for us, since we're using Surface
                    if (VERBOSE) {
                        Log.d(TAG, "decoder output buffers changed");
                    }
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The new format is only logged; with Surface output no buffer layout needs
                    // updating.
                    MediaFormat newFormat = videoDecoder.getOutputFormat();
                    if (VERBOSE) {
                        Log.d(TAG, "decoder output format changed: " + newFormat);
                    }
                } else if (decoderStatus < 0) {
                    // Any other negative status is raised through UtilsAndroid.throwException.
                    UtilsAndroid.throwException("unexpected result from decoder.dequeueOutputBuffer: " + decoderStatus);
                } else { // decoderStatus >= 0
                    if (VERBOSE) Log.d(TAG, "surface decoder given buffer " + decoderStatus +
                            " (size=" + bufferInfo.size + ")");
                    // The end-of-stream flag can arrive on a buffer that holds data; that buffer
                    // is still rendered below if its size is nonzero.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (VERBOSE) {
                            Log.d(TAG, "output EOS");
                        }
                        outputDone = true;
                    }
                    // Zero-size buffers, such as the empty end-of-stream one, are released without
                    // rendering, so no frame callback is awaited for them.
                    boolean doRender = (bufferInfo.size != 0);
                    // As soon as we call releaseOutputBuffer, the buffer will be forwarded
                    // to SurfaceTexture to convert to a texture.  The API doesn't guarantee
                    // that the texture will be available before the call returns, so we
                    // need to wait for the onFrameAvailable callback to fire.
                    videoDecoder.releaseOutputBuffer(decoderStatus, doRender);
                    if (doRender) {
                        if (VERBOSE) {
                            Log.d(TAG, "awaiting decode of frame " + decodeCount);
                        }
                        // Blocks for up to 2500 ms until onFrameAvailable fires, then latches the
                        // frame.
                        awaitNewImage();
                        delegate.onFrameReady();
                        // On the first rendered frame the texture name is also sent, after
                        // onFrameReady.
                        if (decodeCount == 0) {
                            this.delegate.onVideoReady(this.videoTextureGLHook);

                        }
                        decodeCount++;
                    } else {
                        if (VERBOSE) Log.d(TAG, "not rendering ");
                    }
                }
            } else {
                if (VERBOSE) Log.w(TAG, "input was not done but output is done ");
            }
        } else {
            if (VERBOSE) Log.w(TAG, "output is done ");
        }
        // Resources are released in the same call that sees end of stream.
        if (outputDone) {
            release();
        }
    }
}

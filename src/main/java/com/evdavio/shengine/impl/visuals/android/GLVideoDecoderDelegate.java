package com.evdavio.shengine.impl.visuals.android;

/**
 * Receives the events of the video decoders.
 */
public interface GLVideoDecoderDelegate {

    /** The first frame of the video is in the given GL texture. */
    void onVideoReady(int glTextureId);

    /** A new frame of the video is available. */
    void onFrameReady();

    /** The video stopped before its end. */
    void onVideoFinishedUnexpectedly();
}

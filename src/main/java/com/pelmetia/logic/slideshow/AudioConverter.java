/*
 * Re-encodes an MP3 file into AAC at 160 kbit/s by queuing an FFmpeg command on the shared FFmpeg
 * queue. The call returns at once, and the handler reports the outcome.
 */
package com.pelmetia.logic.slideshow;

import com.evdavio.shengine.gen.CompletionHandlerError;
import com.evdavio.shengine.impl.common.android.UtilsAndroid;

import java.io.IOException;

public class AudioConverter {
    private final static String TAG = "AudioConverter";
    public static void convertAsyncMp3ToAAC(final String absolutePathMP3, final String absolutePathAAC, final CompletionHandlerError completionHandler) throws IOException {
        UtilsAndroid.checkIfFileExists(absolutePathMP3, "Input audio file does not exist");
        // The destination is removed first, so the command always writes a fresh output file.
        UtilsAndroid.deleteFileIfExists(absolutePathAAC);
        String[] cmdFFMPEG = new String[]{"-i", absolutePathMP3, "-b:a", "160k", "-strict", "experimental", absolutePathAAC};

        FFmpegManager.executeCommandAsync(cmdFFMPEG, "audio conversion", completionHandler);
    }

}

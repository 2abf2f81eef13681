/*
 * Pulls the audio stream out of videos into AAC temp files, one per video, using blocking FFmpeg
 * calls. The batch method clears the audio temp directory, then walks the list on a new thread and
 * calls the single-video method for each path in order. When that method reports no audio, it
 * deletes the output. Only after the whole list is done does it call the handler's onFinish, on
 * that background thread. Videos without audio therefore leave no file behind.
 */
package com.pelmetia.logic.slideshow;

import android.content.Context;
import android.util.Log;

import com.evdavio.shengine.gen.CompletionHandlerError;
import com.evdavio.shengine.impl.common.android.UtilsAndroid;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

public class AudioVideoExtractor {
    private final static String TAG = "AudioVideoExtractor";

    public static void extractAudiosFromVideos(final Context context, final List<String> videoFilePaths, final CompletionHandlerError completionHandler) {
        Log.d(TAG, "Extracting audio from videos");

        final String audioTempDirectory = UtilsAndroid.getAudioTempDirectory(context);
        UtilsAndroid.createDirectory(audioTempDirectory);

        // Clearing happens on the caller's thread before the worker starts, so audio left from an
        // earlier batch is gone before this one writes.
        UtilsAndroid.deleteDirectoryContent(audioTempDirectory);

        Runnable extractionTask = new Runnable() {
            @Override
            public void run() {
                for (String videoFilePath : videoFilePaths) {
                    // The output path is derived from the video path with an aac extension, giving
                    // each video one audio file.
                    String absolutePathAudio = UtilsAndroid.getMediaTmpPath(context, videoFilePath, "aac");

                    // don't save any audio at all for videos without audio stream
                    // (could be due to error too, but this is this case we mostly care about)
                    boolean hasAudio = AudioVideoExtractor.extractAudioFromVideo(videoFilePath, absolutePathAudio);
                    if(!hasAudio){
                        UtilsAndroid.deleteFileIfExists(absolutePathAudio);
                    }
                }
                completionHandler.onFinish();
            }
        };

        new Thread(extractionTask).start();
    }

    /**
     * Extracts the audio stream of a video into the given audio file
     * and returns whether the video contains an audio stream.
     */
    public static boolean extractAudioFromVideo(String absoluteVideoPath, final String absoluteAudioPath) {
        UtilsAndroid.checkIfFileExists(absoluteVideoPath, "Video input file does not exist");
        UtilsAndroid.deleteFileIfExists(absoluteAudioPath);

        Log.d(TAG, "Extracting audio of " + absoluteVideoPath);

        // Starts true. Only onError can clear it, so a run that ends in onFinish reports audio
        // present.
        final AtomicBoolean containsAudioStream = new AtomicBoolean(true);

        // -vn drops the video stream, and -acodec copy keeps the audio data as it is, without
        // re-encoding.
        String[] cmdFFMPEG = new String[]{"-i", absoluteVideoPath, "-vn", "-acodec", "copy", absoluteAudioPath};

        FFmpegManager.executeCommandSync(cmdFFMPEG, "video audio extraction", new CompletionHandlerError() {
            @Override
            public void onFinish() {
                Log.d(TAG, "extracted audio in : " + absoluteAudioPath);
            }

            @Override
            public void onError(@Nonnull String error) {
                Log.w(TAG, "possible error during extracting audio : " + error);

                // Error text that lacks "Stream #0:1", or that says no stream exists, counts as no
                // audio. Other error texts leave the flag true.
                if (!error.contains("Stream #0:1")) {
                    containsAudioStream.set(false);
                }
                if (error.contains("does not contain any stream")) {
                    containsAudioStream.set(false);
                }
            }
        });

        // Read after executeCommandSync has returned, when the handler has already run.
        return containsAudioStream.get();
    }
}

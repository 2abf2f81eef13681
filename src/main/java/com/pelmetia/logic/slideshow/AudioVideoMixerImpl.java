/*
 * Builds FFmpeg commands that put audio onto a video: a single AAC file muxed over the video,
 * timed audio segments concatenated into one track, or a silent track. The sequence path first
 * maps each sequence's source path to its extracted AAC temp file and blanks any path whose file
 * is missing. It then builds a filter graph in which blank entries draw from the video's own
 * audio. Both mixing methods return at once and report through the handler, while the silent-track
 * method blocks until FFmpeg ends.
 */
package com.pelmetia.logic.slideshow;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evdavio.shengine.gen.AudioSequence;
import com.evdavio.shengine.gen.AudioVideoMixer;
import com.evdavio.shengine.gen.CompletionHandlerError;
import com.evdavio.shengine.impl.common.android.UtilsAndroid;

import java.io.File;
import java.util.ArrayList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public class AudioVideoMixerImpl extends AudioVideoMixer {
    private final static String TAG = "AudioVideoMixerImpl";

    private Context context;
    public AudioVideoMixerImpl(Context context) {
        this.context = context;
    }

    @Override
    public void mixAudioAndVideo(@Nonnull String absolutePathAAC, @Nonnull String absolutePathVideo, @Nonnull String absolutePath, @CheckForNull CompletionHandlerError completionHandler) {
        UtilsAndroid.checkIfFileExists(absolutePathVideo, "Input video file does not exist");
        UtilsAndroid.checkIfFileExists(absolutePathAAC, "AAC audio file does not exist");
        UtilsAndroid.deleteFileIfExists(absolutePath);

        // -shortest stops the output at the end of the shorter input, and -threads 0 lets FFmpeg
        // pick the thread count. -strict -2 allows its experimental encoders.
        String[] cmdFFmpeg = new String[]{"-i", absolutePathVideo, "-i", absolutePathAAC, "-shortest", "-threads", "0", "-preset", "ultrafast", "-strict", "-2", absolutePath};
        FFmpegManager.executeCommandAsync(cmdFFmpeg, "audio video mix", completionHandler);
    }

    /**
     * Mixes sequences of audios with video
     */
    @Override
    public void mixAudioSequencesAndVideo(@Nonnull  ArrayList<AudioSequence> audioSequences, @Nonnull String absolutePathVideo, @Nonnull String absolutePath, @CheckForNull CompletionHandlerError completionHandler) {
        Log.d(TAG, "Mixing audio sequences");

        UtilsAndroid.checkIfFileExists(absolutePathVideo, "Input file does not exist");

        executeFilterConcat(absolutePathVideo, absolutePath, getCorrectedAudioSequences(audioSequences), completionHandler);
    }

    /**
     * Maps each non-empty path to its aac temp path, the same mapping AudioVideoExtractor writes
     * to. When no file exists there, for example for a video whose audio output was deleted, the
     * entry becomes an empty path but keeps its duration. Order and count match the input list.
     */
    private ArrayList<AudioSequence> getCorrectedAudioSequences(ArrayList<AudioSequence> audioSequences) {
        ArrayList<AudioSequence> correctedSequences = new ArrayList<AudioSequence>();
        String audioFile;
        float duration;
        float totalDuration = 0;

        for (AudioSequence audioSequence: audioSequences) {
            audioFile = audioSequence.getAudioFilePath();
            duration = audioSequence.getDuration();

            Log.d(TAG, "New audio sequence");
            Log.d(TAG, "Video file path : " + audioFile);
            Log.d(TAG, "Duration " + String.valueOf(duration));

            if (!audioFile.isEmpty()) {
                audioFile = UtilsAndroid.getMediaTmpPath(context, audioFile, "aac");
                Log.d(TAG, "Audio file path : " + audioFile);
            }

            File audioTest = new File(audioFile);
            if (!audioTest.exists()){
                audioFile = "";
            }
            correctedSequences.add(AudioSequence.create(audioFile, duration));
            totalDuration += duration;
        }

        Log.d(TAG, "Total duration " + String.valueOf(totalDuration));
        return correctedSequences;
    }

    public void createEmptyAudioTrackForVideo(String videoPath, String dest) {
        UtilsAndroid.deleteFileIfExists(dest);

        // anullsrc generates silent stereo audio at 44100 Hz, and -shortest cuts it at the video's
        // end. The video is copied, and the silence is encoded as AAC.
        String[] cmdFFmpeg = new String[]{"-f", "lavfi", "-i", "anullsrc=channel_layout=stereo:sample_rate=44100", "-i", videoPath,
                "-shortest", "-c:v", "copy", "-c:a", "aac", "-strict", "-2", dest};

        // Blocks until FFmpeg finishes. There is no caller handler, so errors go to
        // UtilsAndroid.throwException.
        FFmpegManager.executeCommandSync(cmdFFmpeg, "create empty audio track for video", new CompletionHandlerError() {
            @Override
            public void onFinish() {
                Log.d(TAG, "Empty track created");
            }

            @Override
            public void onError(@Nonnull String error) {
                UtilsAndroid.throwException(error);
            }
        });
    }

    private void executeFilterConcat(String absolutePathVideo, String dest, ArrayList<AudioSequence> audioSequences, CompletionHandlerError completionHandler) {
        ArrayList<String> cmdArgs = new ArrayList<String>();
        cmdArgs.add("-i");
        cmdArgs.add(absolutePathVideo);

        // Input 0 is the video. Each non-empty audio path then takes the next input index, in
        // sequence order, which the next loop reproduces by counting.
        for (int i = 0; i < audioSequences.size(); i++) {
            String audioPath = audioSequences.get(i).getAudioFilePath();
            if (!audioPath.isEmpty() && !audioPath.equals("")) {
                cmdArgs.add("-i");
                cmdArgs.add(audioPath);
            }
        }

        String cmdFFmpegFilter = "";

        int inputIndex = 0;

        for (int i = 0; i < audioSequences.size(); i++) {
            AudioSequence audioSequence = audioSequences.get(i);
            String duration = String.valueOf(audioSequence.getDuration());
            String inputIndexStr;

            // sequences without audio take the video's own audio (input 0)
            if (!audioSequence.getAudioFilePath().isEmpty()) {
                // Only non-empty entries advance the index, mirroring the input list built above.
                inputIndex++;
                inputIndexStr = String.valueOf(inputIndex);
            } else {
                inputIndexStr = "0";
            }

            // Each segment trims its input from the start to the sequence duration and resets
            // timestamps to zero. For sequences (a.aac, 2.0), (empty, 3.0) and (b.aac, 1.5), the
            // segments read [1:a]atrim=end=2.0, [0:a]atrim=end=3.0 and [2:a]atrim=end=1.5,
            // labelled a0 to a2. They are followed by [a0][a1][a2]concat=n=3:v=0:a=1[a].
            cmdFFmpegFilter += "[" + inputIndexStr + ":a]atrim=end=" + duration;
            cmdFFmpegFilter += ",asetpts=PTS-STARTPTS[a" + String.valueOf(i) +"];";
        }

        for (int i = 0; i < audioSequences.size(); i++) {
            cmdFFmpegFilter += "[a" + String.valueOf(i) + "]";
        }

        cmdFFmpegFilter += "concat=n=" + String.valueOf(audioSequences.size()) + ":v=0:a=1[a]";

        cmdArgs.add("-filter_complex");
        cmdArgs.add(cmdFFmpegFilter);
        // The video is copied untouched from input 0, and only the concatenated track [a] is
        // mapped as audio.
        cmdArgs.add("-c:v");
        cmdArgs.add("copy");
        cmdArgs.add("-map");
        cmdArgs.add("0:v");
        cmdArgs.add("-map");
        cmdArgs.add("[a]");
        cmdArgs.add("-strict");
        cmdArgs.add("-2");
        cmdArgs.add(dest);

        Log.d(TAG, "Executing command : " + TextUtils.join(" ", cmdArgs));
        FFmpegManager.executeCommandAsync(cmdArgs.toArray(new String[0]), "video audio sequence mix", completionHandler);
    }
}

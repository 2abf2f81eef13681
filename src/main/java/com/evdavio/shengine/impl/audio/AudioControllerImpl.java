/*
 * Plays one audio file at a time through an Android MediaPlayer and reports play, pause and
 * software-mute changes to an AudioControllerDelegate. initSession must be called first, because
 * it creates the player and the atomic flags that every other method reads. loadAudioAsync
 * prepares the file asynchronously. Start, pause and reset calls that arrive before preparation
 * ends are recorded in the needsPlay, needsPause and needsReset flags, and a start that arrives
 * during a seek is recorded in needsPlay. These are replayed from the onPrepared and
 * onSeekComplete callbacks. reset seeks to zero and keeps isSeeking set until that seek completes.
 */
package com.evdavio.shengine.impl.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.evdavio.shengine.gen.AudioController;
import com.evdavio.shengine.gen.AudioControllerDelegate;
import com.evdavio.shengine.gen.CompletionHandler;
import com.evdavio.shengine.gen.EngineAudio;
import com.evdavio.shengine.impl.common.android.UtilsAndroid;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;

public class AudioControllerImpl extends AudioController {

    private static final String TAG = "AudioControllerImpl";

    private MediaPlayer mediaPlayer;

    private AudioControllerDelegate delegate;

    private EngineAudio audio;

    // The audio is prepared and ready to play
    private AtomicBoolean prepared;

    // whether the audio has reached its end
    private AtomicBoolean hasFinishedPlaying;

    // mediaPlayer is in the process of seeking (e.g. reset)
    private AtomicBoolean isSeeking;

    // Needs to wait for seek and prepare to finish before playing
    private AtomicBoolean needsPlay;

    // Needs to wait for seek and prepare to finish before pausing
    private AtomicBoolean needsPause;

    // Needs to wait for seek and prepare to finish before reseting
    private AtomicBoolean needsReset;

    // Completion handler of the load in progress, also called when its preparation fails
    private CompletionHandler loadCompletionHandler;

    /**
     * @inheritDoc
     */
    @Override
    public void initSession(final AudioControllerDelegate delegate) {
        // Fresh flags are created on every call, so a second initSession drops any pending play,
        // pause or reset and marks the player unprepared.
        this.delegate = delegate;
        hasFinishedPlaying = new AtomicBoolean(false);
        isSeeking = new AtomicBoolean(false);
        prepared = new AtomicBoolean(false);
        needsPause = new AtomicBoolean(false);
        needsPlay = new AtomicBoolean(false);
        needsReset = new AtomicBoolean(false);

        // The previous player is released before it is replaced. The new one starts idle, so a
        // file must be loaded again before anything plays.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Looping makes the song start again from the beginning instead of stopping at its end.
        mediaPlayer.setLooping(true);
        setListeners();
    }

    /**
     * Registers the player callbacks on the current MediaPlayer, because listeners belong to one
     * player instance. The prepared listener is set separately, by each load.
     */
    private void setListeners() {

        // MediaPlayer Callbacks
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Log.d(TAG, "Audio has finished");

                // Read by didFinishPlaying and cleared only by reset.
                hasFinishedPlaying.set(true);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Log.e(TAG, "Audio error : (" + String.valueOf(what) + ", " + String.valueOf(extra) + ")");
                // An error before onPrepared ends the load, so its completion handler is called.
                if (!prepared.get() && loadCompletionHandler != null) {
                    loadCompletionHandler.onFinish();
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer player) {
                // The flag is cleared first so that getCurrentTime reports real positions again
                // and start can act at once.
                isSeeking.set(false);
                Log.d(TAG, "Audio seek finished");
                // A start requested during the seek is carried out here, but only if the player is
                // prepared. Otherwise onPrepared takes it over.
                if (needsPlay.get() && prepared.get()) {
                    needsPlay.set(false);
                    Log.d(TAG, "Starting audio after seeking");
                    mediaPlayer.start();
                    delegate.onSongPlayed();
                }
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                Log.d(TAG, "Audio buffering : " + String.valueOf(percent));
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                Log.d(TAG, "Audio info : (" + String.valueOf(what) + ", " + String.valueOf(extra) + ")");
                return true;
            }
        });


    }

    /**
     * @inheritDoc
     */
    @Override
    public void start() {
        // Example: a start called right after loadAudioAsync finds prepared false and sets
        // needsPlay, and onPrepared later calls startInternal. Clearing needsPause means a later
        // play overrides an earlier deferred pause.
        if (hasAudio()) {
            if (!isSeeking.get() && prepared.get()) {
                startInternal();
            } else {
                needsPlay.set(true);
                if (needsPause.get()) {
                    needsPause.set(false);
                }
            }
        } else {
            Log.w(TAG, "Impossible to start without audio");
        }
    }

    /**
     * Shared by start, onPrepared and onSeekComplete. Clearing needsPlay stops the same request
     * from being replayed a second time.
     */
    private void startInternal() {
        Log.d(TAG, "Starting audio");
        needsPlay.set(false);
        checkMediaPlayer();
        checkState();
        mediaPlayer.start();
        delegate.onSongPlayed();
    }

    /**
     * @inheritDoc
     */
    @Override
    public void pause() {
        if (hasAudio()) {
            // Only an unprepared player defers a pause. During a seek the pause is applied at
            // once. Either way it cancels a pending play.
            if (!prepared.get()) {
                needsPause.set(true);
                if (needsPlay.get()) {
                    needsPlay.set(false);
                }
            } else {
                needsPlay.set(false);
                pauseInternal();
            }
        } else {
            Log.w(TAG, "Impossible to pause without audio");
        }
    }

    private void pauseInternal() {
        // When the player is not playing, only a warning is logged. No delegate call is made and
        // needsPause is left as it was, so onSongPaused is reported only for a real transition.
        if (!mediaPlayer.isPlaying()) {
            Log.w(TAG, "Impossible to pause when audio is not playing");
        } else {
            Log.d(TAG, "Pausing audio");
            needsPause.set(false);
            checkState();
            checkMediaPlayer();
            mediaPlayer.pause();
            delegate.onSongPaused();
        }
    }

    /** @inheritDoc */
    @Override
    public void reset(){
        if (hasAudio()) {
            // Cleared at once, even when the seek itself is deferred, so didFinishPlaying returns
            // false immediately.
            hasFinishedPlaying.set(false);
            if (prepared.get()) {
                resetInternal();
            } else {
                // Replayed by onPrepared after any deferred start or pause.
                needsReset.set(true);
            }
        } else {
            Log.w(TAG, "Impossible to reset without audio prepared");
        }
    }

    private void resetInternal() {
        Log.d(TAG, "Reseting audio");
        needsReset.set(false);
        checkState();
        checkMediaPlayer();
        // Set before seekTo so that getCurrentTime returns 0 and start defers until onSeekComplete
        // clears the flag.
        isSeeking.set(true);
        mediaPlayer.seekTo(0);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void loadAudioAsync(@CheckForNull EngineAudio audio, @CheckForNull final CompletionHandler loadCompletionHandler) {
        Log.d(TAG, "Loading audio ");
        // Stored before the checks below, which read this field.
        this.audio = audio;
        this.loadCompletionHandler = loadCompletionHandler;
        checkState();
        // The player counts as unprepared until this load's onPrepared fires, so start, pause and
        // reset defer in the meantime.
        prepared.set(false);
        checkMediaPlayer();
        checkAudioPath();

        String audioFile = audio.getFilePath();
        File f;
        f = new File(audioFile);
        if (!f.exists()) {
            UtilsAndroid.throwException("Audio file does not exist");
        }

        try {
            // reset returns the player to the idle state from any state, which setDataSource
            // requires.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioFile);
            // Set on every load because the listener captures this call's completion handler
            // parameter.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    Log.d(TAG, "Audio is prepared");
                    prepared.set(true);
                    // Order matters here: a pending start runs first, then a pending pause, then a
                    // pending reset. If a start was also pending, the reset seeks back to zero
                    // while the song is already playing.
                    if (needsPlay.get() && !isSeeking.get()) {
                        startInternal();
                    }
                    if (needsPause.get()) {
                        pauseInternal();
                    }
                    if (needsReset.get()) {
                        resetInternal();
                    }
                    // The handler is called after the deferred actions have been issued.
                    if (loadCompletionHandler != null) {
                        loadCompletionHandler.onFinish();
                    }
                }
            });
            // Returns at once. The load then ends in onPrepared or, on failure, in the error
            // listener.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            UtilsAndroid.throwException(e.getMessage());
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void removeAudio() {
        if (hasAudio()) {
            Log.d(TAG, "Removing audio ");
            checkState();
            checkMediaPlayer();
            // With audio cleared, later start, pause and reset calls log a warning instead of
            // acting. After stop, the player has to be loaded again before it can play.
            audio = null;
            mediaPlayer.stop();
        } else {
            Log.w(TAG, "Impossible to remove without audio");
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public EngineAudio getAudio() {
        return audio;
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isPlaying() {
        // Returns false before initSession instead of throwing.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * @inheritDoc
     */
    @Override
    public float getCurrentTime() {
        // Reports 0 while a seek is pending. Otherwise milliseconds are converted to seconds, so
        // 2500 ms gives 2.5.
        if (!isSeeking.get()) {
            return mediaPlayer.getCurrentPosition() / 1000.0f;
        } else {
            return 0.0f;
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public float getSongDuration() {
        // Returns 0 until a file is loaded and prepared. For example, a duration of 183000 ms
        // gives 183.0.
        if (hasAudio() && prepared.get()) {
            return mediaPlayer.getDuration() / 1000.0f;
        } else {
            return 0.0f;
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean didFinishPlaying() {
        return hasFinishedPlaying.get();
    }

    @Override
    public void muteSoftware(boolean muted) {
        // Volume 0.0 silences both channels and 1.0 restores full volume. The delegate is notified
        // in both cases, even when the mute state did not change.
        if (muted) {
            mediaPlayer.setVolume(0.0f, 0.0f);
        } else {
            mediaPlayer.setVolume(1.0f, 1.0f);
        }
        delegate.onSoftwareMuted(muted);
    }

    /**
     * Logs a warning when the controller is still seeking or not prepared yet.
     */
    private void checkState() {
        // Only logs a warning; callers carry on regardless.
        if (isSeeking.get()) {
            Log.w(TAG, "but its still seeking");
        }
        if (!prepared.get()) {
            Log.w(TAG, "but its not prepared");
        }
    }

    /**
     * Throws when initSession has not run yet.
     */
    private void checkMediaPlayer() {
        if (mediaPlayer == null) {
            throw new RuntimeException("Audio controller is not initialized");
        }
    }

    private void checkAudio() {
        if (!hasAudio()) {
            throw new RuntimeException("Audio is not initialized");
        }
    }

    private void checkAudioPath() {
        checkAudio();
        if (audio.getFilePath() == "") {
            throw new RuntimeException("Audio path is incorrect");
        }
    }

    private boolean hasAudio() {
        return audio != null;
    }


}

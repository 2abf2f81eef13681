// Stand-in for the native slideshow engine's controller (a C++ renderer, not rebuilt here).
// It draws nothing: it keeps the slideshow's state (medias, filter, theme, audio, watermark,
// speed, max duration, clock) and makes every callback the Java side waits for. In encoding mode
// each update() is one frame at 30 fps; after the last one the video encoder is reported done.
// Under Robolectric no codec turns the encoder's input surface into frames, so the stand-in
// writes its own (blank) frames into the empty raw video with the host's ffmpeg.
package com.evdavio.shengine.standin;

import com.evdavio.shengine.gen.AudioMode;
import com.evdavio.shengine.gen.AudioSequence;
import com.evdavio.shengine.gen.CompletionHandler;
import com.evdavio.shengine.gen.CompletionHandlerError;
import com.evdavio.shengine.gen.EngineAudio;
import com.evdavio.shengine.gen.EngineConfig;
import com.evdavio.shengine.gen.EngineMedia;
import com.evdavio.shengine.gen.Filter;
import com.evdavio.shengine.gen.GLTaskManager;
import com.evdavio.shengine.gen.InitializationHandler;
import com.evdavio.shengine.gen.MaxDuration;
import com.evdavio.shengine.gen.Navigation;
import com.evdavio.shengine.gen.SavingProgressHandler;
import com.evdavio.shengine.gen.SlideshowController;
import com.evdavio.shengine.gen.SlideshowControllerDelegate;
import com.evdavio.shengine.gen.Theme;

import java.io.File;
import java.util.ArrayList;

/**
 * Keeps the slideshow's settings in fields and runs each completion handler before the method
 * returns; most changes are also reported to the delegate, so setDelegate must come before
 * initWithConfig and the media calls, and setSavingProgressHandler must come before
 * initForEncoding. The slideshow's length is the sum of each slide's seconds, capped at 6 or 15 by
 * the max duration. initForEncoding turns that length into frames at 30 per second, with at least
 * one frame: three images at 1.55 s give 4.65 s, or 140 frames. Each update() then advances one
 * frame, and the last one reports the raw video path and one audio sequence per slide shown.
 */
public class StandInSlideshowController extends SlideshowController {
    private static final float FPS = 30f;

    private SlideshowControllerDelegate delegate;
    private SavingProgressHandler savingProgressHandler;
    private EngineConfig config;
    private ArrayList<EngineMedia> medias = new ArrayList<>();
    private EngineMedia customWatermark;
    private EngineAudio audio;
    private EngineAudio audioPreview;
    private Filter filter = Filter.NORMAL;
    private Theme theme = Theme.CHAMELEON;
    private AudioMode audioMode = AudioMode.AUTO;
    private MaxDuration maxDuration = MaxDuration.NO_MAX;
    private float secPerImage = 1.55f;
    private boolean initialized;
    private boolean playing;
    private boolean encoding;
    private int frame;
    private int frameCount;
    private float time;
    private int videoTexture = -1;

    @Override
    public synchronized void initWithConfig(EngineConfig config, InitializationHandler handler) {
        this.config = config;
        config.getDefaultTaskManager();
        initialized = true;
        delegate.audioModeChanged(audioMode);
        delegate.maxDurationChanged(maxDuration);
        delegate.speedChanged(secPerImage);
        handler.onInitialized();
    }

    @Override
    public synchronized void initForEncoding(CompletionHandlerError handler) {
        encoding = true;
        frame = 0;
        frameCount = Math.max(1, (int) Math.ceil(getDuration() * FPS));
        savingProgressHandler.onStart("Encoding " + frameCount + " frames");
        handler.onFinish();
    }

    @Override
    public synchronized void restartEncoding(CompletionHandlerError handler) {
        encoding = false;
        handler.onFinish();
    }

    @Override
    public synchronized void resetAsync(InitializationHandler handler) {
        encoding = false;
        playing = false;
        time = 0;
        medias = new ArrayList<>();
        initialized = true;
        handler.onInitialized();
    }

    @Override
    public synchronized void pause() {
        playing = false;
    }

    @Override
    public synchronized void restart(CompletionHandler handler) {
        time = 0;
        playing = true;
        handler.onFinish();
    }

    @Override
    public synchronized void start() {
        playing = true;
    }

    @Override
    public synchronized void update() {
        if (encoding) {
            if (frame < frameCount) {
                frame++;
                savingProgressHandler.onProgress((float) frame / frameCount, "Frame " + frame);
                if (frame == frameCount) {
                    writeBlankFramesIfNoneEncoded();
                    savingProgressHandler.onVideoEncoderDone(config.getRawVideoFilePath(), getAudioSequences());
                }
            }
        } else if (playing) {
            time += 1f / FPS;
            if (time >= getDuration()) {
                time = 0;
            }
        }
    }

    @Override
    public synchronized void setDelegate(SlideshowControllerDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public synchronized void setMediasAsync(ArrayList<EngineMedia> medias, CompletionHandler handler) {
        delegate.textureLoadingStateChanged(true);
        this.medias = new ArrayList<>(medias);
        time = 0;
        delegate.mediasChanged(this.medias);
        delegate.textureLoadingStateChanged(false);
        delegate.slideshowDurationChanged(getDuration());
        handler.onFinish();
    }

    @Override
    public synchronized void removeMediaAsync(EngineMedia media, CompletionHandler handler) {
        medias.remove(media);
        delegate.mediasChanged(medias);
        delegate.slideshowDurationChanged(getDuration());
        handler.onFinish();
    }

    @Override
    public synchronized void moveMediaAtPositionAsync(EngineMedia media, int position, CompletionHandler handler) {
        medias.remove(media);
        medias.add(position, media);
        delegate.mediasChanged(medias);
        handler.onFinish();
    }

    @Override
    public synchronized void removeAllMediasAsync(CompletionHandler handler) {
        medias.clear();
        delegate.mediasChanged(medias);
        delegate.slideshowDurationChanged(0);
        handler.onFinish();
    }

    @Override
    public synchronized boolean canSave() {
        return initialized && !medias.isEmpty() && !encoding;
    }

    @Override
    public synchronized boolean canSaveNewFrame() {
        return encoding && frame < frameCount;
    }

    @Override
    public void resetDisplayTaskManager(GLTaskManager displayTaskManager) {
    }

    @Override
    public synchronized void addCustomWatermarkAsync(EngineMedia media, CompletionHandlerError handler) {
        customWatermark = media;
        delegate.customWatermarkChanged(false);
        handler.onFinish();
    }

    @Override
    public synchronized void addCustomWatermarkWithAudioAsync(EngineMedia media, EngineAudio audioConfig, CompletionHandlerError handler) {
        customWatermark = media;
        audio = audioConfig;
        delegate.customWatermarkChanged(false);
        handler.onFinish();
    }

    @Override
    public synchronized void removeCustomWatermarkAsync(CompletionHandler handler) {
        customWatermark = null;
        delegate.customWatermarkChanged(true);
        handler.onFinish();
    }

    @Override
    public void onDisplaySurfaceDestroyed() {
    }

    @Override
    public synchronized void changeTheme(Navigation navigation) {
        theme = Theme.values()[step(theme.ordinal(), Theme.END.ordinal(), navigation)];
        delegate.themeChanged(theme);
    }

    @Override
    public synchronized void changeFilter(Navigation navigation) {
        filter = Filter.values()[step(filter.ordinal(), Filter.END.ordinal(), navigation)];
        delegate.filterChanged(filter);
    }

    @Override
    public synchronized void setAudioAsync(EngineAudio audio, CompletionHandlerError handler) {
        this.audio = audio;
        delegate.slideshowDurationChanged(getDuration());
        handler.onFinish();
    }

    @Override
    public synchronized void setAudioPreviewAsync(EngineAudio audioPreview, CompletionHandlerError handler) {
        this.audioPreview = audioPreview;
        handler.onFinish();
    }

    @Override
    public synchronized void removeAudioPreviewAsync(CompletionHandlerError handler) {
        audioPreview = null;
        handler.onFinish();
    }

    @Override
    public synchronized void removeAudioAsync(CompletionHandlerError handler) {
        audio = null;
        delegate.slideshowDurationChanged(getDuration());
        handler.onFinish();
    }

    @Override
    public synchronized void setManualSpeedAsync(float duration, CompletionHandlerError handler) {
        secPerImage = duration;
        delegate.speedChanged(secPerImage);
        delegate.slideshowDurationChanged(getDuration());
        handler.onFinish();
    }

    @Override
    public synchronized void setMaxDurationAsync(MaxDuration maxDuration, CompletionHandlerError handler) {
        this.maxDuration = maxDuration;
        delegate.maxDurationChanged(maxDuration);
        delegate.slideshowDurationChanged(getDuration());
        handler.onFinish();
    }

    @Override
    public synchronized void setAudioModeAsync(AudioMode mode, CompletionHandlerError handler) {
        audioMode = mode;
        delegate.audioModeChanged(mode);
        delegate.slideshowDurationChanged(getDuration());
        handler.onFinish();
    }

    @Override
    public synchronized void setSavingProgressHandler(SavingProgressHandler savingProgressHandler) {
        this.savingProgressHandler = savingProgressHandler;
    }

    @Override
    public synchronized void onVideoReady(int index) {
        videoTexture = index;
    }

    @Override
    public synchronized void updateVideoTexture(int identifier) {
        videoTexture = identifier;
    }

    @Override
    public synchronized float getSlideshowProgress() {
        return encoding ? (float) frame / frameCount : 0f;
    }

    /** Next or previous value of an enum whose last constant (END) only counts the others. */
    private static int step(int current, int count, Navigation navigation) {
        return (current + (navigation == Navigation.NEXT ? 1 : count - 1)) % count;
    }

    /** Seconds a slide lasts: a video its own length, an image the manual speed. */
    private float getSlideDuration(EngineMedia media) {
        return media.isVideo() ? media.getVideoDuration() : secPerImage;
    }

    /** Length of the slideshow in seconds, capped by the max duration. */
    private float getDuration() {
        float total = 0;
        for (EngineMedia media : medias) {
            total += getSlideDuration(media);
        }
        if (maxDuration == MaxDuration.SEC_6) {
            return Math.min(total, 6f);
        }
        return maxDuration == MaxDuration.SEC_15 ? Math.min(total, 15f) : total;
    }

    /** One sequence per slide shown: the video's own sound for a video slide, "" for an image. */
    private ArrayList<AudioSequence> getAudioSequences() {
        ArrayList<AudioSequence> sequences = new ArrayList<>();
        float left = getDuration();
        for (EngineMedia media : medias) {
            if (left <= 0) {
                break;
            }
            float duration = Math.min(getSlideDuration(media), left);
            left -= duration;
            sequences.add(AudioSequence.create(media.isVideo() ? media.getFilePath() : "", duration));
        }
        return sequences;
    }

    /** Fills the raw video with the slideshow's frames, blank, when the host's encoder wrote none. */
    private void writeBlankFramesIfNoneEncoded() {
        File raw = new File(config.getRawVideoFilePath());
        if (raw.length() > 0) {
            return;
        }
        try {
            new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-f", "lavfi", "-i", "color=c=black:s=800x800:r=30",
                    "-frames:v", String.valueOf(frameCount), "-pix_fmt", "yuv420p", "-f", "mp4", raw.getPath())
                    .redirectErrorStream(true).redirectOutput(new File("/dev/null"))
                    .redirectInput(new File("/dev/null")).start().waitFor();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

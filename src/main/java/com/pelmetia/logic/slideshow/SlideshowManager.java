/*
 * Runs the slideshow engine for both the on-screen preview and video export, as a singleton that
 * connects Android activity and surface events to a SlideshowController. It loads the session's
 * selected files as image or video media and passes engine callbacks on to registered listeners on
 * the main thread. During preview a Timer calls update every 33 ms. Saving stops that timer and
 * starts a background thread that renders frames into the GL video encoder, blocking on a
 * semaphore that frame-ready and unpause callbacks release. The raw result is then mixed with the
 * song, mixed with extracted video audio, or just moved, and is added to the gallery. Most methods
 * use slideshowController without a null check, and it is only created by the first
 * onSurfaceChanged.
 */
package com.pelmetia.logic.slideshow;

import android.content.Context;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.evdavio.shengine.gen.AudioMode;
import com.evdavio.shengine.gen.AudioSequence;
import com.evdavio.shengine.gen.AudioVideoMixer;
import com.evdavio.shengine.gen.CompletionHandler;
import com.evdavio.shengine.gen.CompletionHandlerError;
import com.evdavio.shengine.gen.EngineAudio;
import com.evdavio.shengine.gen.EngineError;
import com.evdavio.shengine.gen.EngineMedia;
import com.evdavio.shengine.gen.Filter;
import com.evdavio.shengine.gen.GLVideoEncoder;
import com.evdavio.shengine.gen.InitializationHandler;
import com.evdavio.shengine.gen.MaxDuration;
import com.evdavio.shengine.gen.Navigation;
import com.evdavio.shengine.gen.SavingProgressHandler;
import com.evdavio.shengine.gen.SlideshowController;
import com.evdavio.shengine.gen.SlideshowControllerDelegate;
import com.evdavio.shengine.gen.Theme;
import com.evdavio.shengine.impl.audio.AudioControllerDelegateI;
import com.evdavio.shengine.impl.audio.AudioControllerDelegateImpl;
import com.evdavio.shengine.impl.audio.android.EngineAudioFactory;
import com.evdavio.shengine.impl.common.EngineConfigImpl;
import com.evdavio.shengine.impl.common.android.UtilsAndroid;
import com.evdavio.shengine.impl.visuals.GLVideoDecoderEncodingImpl;
import com.evdavio.shengine.impl.visuals.GLVideoDecoderImpl;
import com.evdavio.shengine.impl.visuals.android.GLVideoDecoderDelegate;
import com.evdavio.shengine.impl.visuals.core.android.IDGenerator;
import com.pelmetia.InstantifyApplication;
import com.pelmetia.data.entities.Song;
import com.pelmetia.logic.SessionManager;
import com.pelmetia.ui.main.tabs.SettingsDelegate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import utils.Logger;

/**
 * Extends the engine's controller delegate and also implements the settings, audio-controller and
 * video-decoder callbacks, so one object fills several roles: initSlideshow passes this to
 * setDelegate, wraps it in AudioControllerDelegateImpl, and hands it to EngineConfigImpl as the
 * decoder delegate.
 */
public class SlideshowManager extends SlideshowControllerDelegate implements
        SettingsDelegate,
        AudioControllerDelegateI,
        GLVideoDecoderDelegate {

    /* Log TAG */
    private static String TAG = "SlideshowManager";

    /** Defines min & max number of seconds per image */
    public static float nbSecPerImageMin = 0.1f;
    /**
     * onSpeedSelected maps a 0..1 percentage into the range between these two values. They are
     * public and non-final, so changing them changes the mapping for every later call.
     */
    public static float nbSecPerImageMax = 3f;

    // Context
    private Context context;

    // Singleton
    private static SlideshowManager INSTANCE;

    // List of listeners
    private List<SlideshowListener> listeners;

    // Slideshow objects (engine)
    private SlideshowController slideshowController;
    /**
     * Background audio used at export. It is non-null only after setAudio succeeds or a watermark
     * with audio is added. loadMedias clears it when any video is selected and removeAudio clears
     * it, and endEncoding checks it to decide whether to mix music.
     */
    private EngineAudio audio;

    // Metadata
    private String artist;
    /**
     * Passed with artist to addVideoToGallery as metadata. Both are set only when a song loads
     * successfully and are cleared by removeAudio, so with no song the gallery call receives
     * nulls.
     */
    private String title;

    // List of medias
    private ArrayList<EngineMedia> medias;

    // State boolean
    private boolean surfaceIsReady;
    /**
     * Set when loadMedias is called before the surface is ready or the engine has initialized.
     * onInitialized and onSurfaceChanged check it and retry the load once both conditions hold.
     */
    private boolean needsToLoadMedias;
    private boolean isInitialized;
    /**
     * True while an asynchronous watermark add is in progress, so a surface change in that window
     * does not restart the slideshow. Only onFinish sets it back to false.
     */
    private AtomicBoolean isSettingWatermark;
    /**
     * True only while the encode loop runs: encode sets it and endEncoding clears it. It decides
     * whether video decoder callbacks go straight to the controller or through the hook fields
     * below, and which decoder getGLVideoDecoder returns.
     */
    private AtomicBoolean isEncodingVideo;
    /**
     * Covers the whole save, from saveSlideshow until exportVideoToGallery, which is wider than
     * isEncodingVideo. Lifecycle handlers check it so the preview is not paused or restarted while
     * the controller belongs to the encoding thread.
     */
    private AtomicBoolean isSavingVideo;

    // Update timer
    private Timer timer;

    // Encoding variables
    private EngineConfigImpl config;
    /**
     * Set by onVideoEncoderDone and read in a loop by the encoding thread; volatile makes that
     * write visible to the loop. It stays true after export until the next onSurfaceChanged calls
     * reinitAndStartAfterEncoding.
     */
    private volatile boolean encodingFinished;
    private float encodingProgress;
    /**
     * Index of the next frame passed to endEncodingFrame. After the loop it is the total frame
     * count given to finishEncoding.
     */
    private int encodingFrameCount;
    private AudioVideoMixer audioVideoMixer;
    /**
     * Recreated with zero permits for each save. The encode loop acquires it when it cannot
     * render, and pauseStateChanged, onFrameReady and onVideoFinishedUnexpectedly release it to
     * wake the loop.
     */
    private Semaphore encodingSemaphore;
    /**
     * Delivered by the engine in onVideoEncoderDone and consumed by mixVideoSoundAndExportVideo
     * when the slideshow has videos but no music.
     */
    private ArrayList<AudioSequence> audioSequences;
    /**
     * During encoding, onVideoReady stores the texture id in videoGlTextureHook and raises this
     * flag instead of calling the controller. The encode loop then forwards the id from its own
     * thread. The hook starts at -1 for each save.
     */
    private AtomicBoolean videoReadyForEncoding;
    private AtomicInteger videoGlTextureHook;

    /**
     * Creates the slideshow manager singleton instance
     */
    public static SlideshowManager create() {
        // Replaces any earlier instance; getINSTANCE returns null until this has been called once.
        INSTANCE = new SlideshowManager(InstantifyApplication.INSTANCE);
        return INSTANCE;
    }

    /**
     * Returns the slideshow manager singleton instance
     */
    public static SlideshowManager getINSTANCE() {
        return INSTANCE;
    }

    /**
     * Creates the slideshow manager
     */
    private SlideshowManager(Context androidContext) {
        Log.d(TAG, "Creating slideshow manager");
        this.context = androidContext;
        this.surfaceIsReady = false;
        this.needsToLoadMedias = false;
        this.isInitialized = false;
        this.isSettingWatermark = new AtomicBoolean(false);
        this.isEncodingVideo = new AtomicBoolean(false);
        this.isSavingVideo = new AtomicBoolean(false);
        this.encodingFinished = false;
        this.listeners = new ArrayList<>();
        // Runs again on every create(), always with the application context rather than an
        // activity.
        FFmpegManager.initFFmpeg(this.context);
    }

    // region Add/Remove listeners

    /**
     * Adds a new listener
     */
    public void addListener(SlideshowListener listener) {
        // addListenerAction iterates this list inside a main-thread runnable. A listener added
        // twice receives every action twice.
        this.listeners.add(listener);
    }

    /**
     * Removes a listener
     */
    public void removeListener(SlideshowListener listener) {
        // List.remove drops only the first matching entry.
        this.listeners.remove(listener);
    }

    // endregion

    // region Activity/surface events

    /**
     * Receives onPause event on main activity from java lifecycle
     */
    public void onActivityPause() {
        Logger.d(TAG, "onActivityPause() " + this.isEncodingVideo);
        // Skipped during a save because the encoding thread is driving the controller;
        // saveSlideshow has already stopped the preview timer.
        if (!this.isSavingVideo.get()) {
            this.pauseSlideshow();
        }
    }

    /**
     * Receives onDestroy event on main activity from java lifecycle
     */
    public void onActivityDestroyed() {
        Log.d(TAG, "onActivityDestroyed");
        if (!this.isSavingVideo.get()) {
            this.pauseSlideshow();
        }
    }

    /**
     * Receives onResume event on main activity from java lifecycle
     */
    public void onActivityResume() {
        Log.d(TAG, "onActivityResume");
        // Restarts only when the engine exists, no save is running, the surface is ready and no
        // finished encoding is waiting for a reset. The surface callback handles that last case
        // instead.
        if (this.slideshowController != null && !this.isSavingVideo.get()) {
            if (this.surfaceIsReady && !this.encodingFinished) {
                this.startSlideshow(true);
            }
        }
    }

    /**
     * Receives onSurfaceChanged event on main activity from java lifecycle
     */
    public void onSurfaceChanged(SurfaceHolder holder, int width, int height) {
        Log.d(TAG, "onSurfaceChanged");
        // Set before branching so that a loadMedias call further down passes its surface check.
        this.surfaceIsReady = true;
        if (this.slideshowController == null) {
            // The first surface creates the engine. Later surfaces reuse the controller and only
            // rebind its display to the new surface.
            this.initSlideshow(holder.getSurface(), width, height);
        } else {
            this.resetDisplayManager(holder.getSurface());
            // While encoding, the background loop drives updates, so the preview is not started
            // here.
            if (!this.isEncodingVideo.get()) {
                // Priority order: a finished encoding resets the engine; otherwise a pending media
                // load runs and starts the slideshow when done; otherwise the preview restarts
                // unless a watermark is being added.
                if (this.encodingFinished) {
                    this.reinitAndStartAfterEncoding();
                } else if (this.needsToLoadMedias) {
                    this.loadMedias();
                } else if (!this.isSettingWatermark.get()) {
                    this.startSlideshow(true);
                }
            }
        }
    }

    /**
     * Receives onSurfaceDestroyed event on main activity from java lifecycle
     */
    public void onSurfaceDestroyed() {
        Log.d(TAG, "onSurfaceDestroyed");
        // Pausing is skipped while encoding so the frame loop keeps running without a display.
        if (!this.isEncodingVideo.get()) {
            this.pauseSlideshow();
        }
        // With this false, a later loadMedias defers by setting needsToLoadMedias.
        this.surfaceIsReady = false;
        this.slideshowController.onDisplaySurfaceDestroyed();
    }

    // endregion

    // region Create slideshow

    /**
     * Initializes slideshow configuration
     */
    private void initSlideshow(Surface displaySurface, int width, int height) {
        Log.d(TAG, "Initializing slideshow");
        // Stays false until onInitialized, and loadMedias defers until then.
        this.isInitialized = false;
        this.slideshowController = SlideshowController.create();
        this.slideshowController.setDelegate(this);
        this.audioVideoMixer = new AudioVideoMixerImpl(this.context);
        // The config bundles the display surface, mixer, view size and this manager as audio and
        // decoder delegate. Later steps take the encoder, decoders and the raw and mixed file
        // paths from it.
        this.config = new EngineConfigImpl(
                this.context,
                displaySurface,
                audioVideoMixer,
                new AudioControllerDelegateImpl(this),
                width,
                height,
                this);
        // onInitialized performs any media load that was requested before the engine was ready.
        this.slideshowController.initWithConfig(this.config, new InitializationHandler() {
            @Override
            public void onError(@CheckForNull EngineError engineError) {
                // On failure isInitialized stays false, so every later loadMedias call keeps
                // deferring.
                Logger.d(TAG, "Impossible to init slideshow");
            }

            @Override
            public void onInitialized() {
                Logger.d(TAG, "Slideshow initialized");
                isInitialized = true;
                if (needsToLoadMedias) {
                    loadMedias();
                }
            }
        });

        // Encoding progress handler
        this.slideshowController.setSavingProgressHandler(new SavingProgressHandler() {
            @Override
            public void onStart(@Nonnull String startMessage) {
                Logger.d(TAG, startMessage);
            }

            @Override
            public void onProgress(float value, @Nonnull String progressMessage) {
                encodingProgress = value;
                // Encoder progress is scaled into 0..0.75, leaving room for the later mixing steps
                // that report 0.85, 0.9 and 1. For example, an engine value of 0.5 is reported as
                // 0.375.
                addListenerAction(SlideshowActionType.SAVING_PROGRESS, new SlideshowAction<>(value * 0.75f));
            }

            @Override
            public void onVideoEncoderDone(@Nonnull String doneMessage, @Nonnull ArrayList<AudioSequence> audioSequences) {
                Logger.d(TAG, doneMessage);
                SlideshowManager.this.audioSequences = audioSequences;
                // Setting this flag ends the while loop in encode on the encoding thread.
                encodingFinished = true;
            }

            @Override
            public void onVideoEncodingNeedsStop() {
                Logger.d(TAG, "Video encoding should be stopped");
            }
        });
    }

    /**
     * Pauses the slideshow
     */
    private void pauseSlideshow() {
        Logger.d(TAG, "Trying to pause slideshow");

        // While encoding, the controller is not paused because the frame loop still needs it; only
        // the timer stops.
        if (this.isEncodingVideo.get()) {
            Log.w(TAG, "Just stopping update timer since slideshow is beeing saved");
        } else if (this.slideshowController != null) {
            Log.d(TAG, "Pausing slideshow");
            this.slideshowController.pause();
        }
        this.stopUpdateTimer();
    }

    /**
     * Starts/Restarts the slideshow
     */
    private void startSlideshow(boolean restart) {
        Logger.d(TAG, "Trying to start slideshow");
        if (this.medias != null && !this.medias.isEmpty()) {
            // With videos, a restart rewinds the controller and the timer starts only in its
            // completion callback. loadMedias passes false, so fresh media starts directly.
            if (restart && this.hasVideos()) {
                Logger.d(TAG, "Restarting since slideshow has videos");
                this.slideshowController.restart(new CompletionHandler() {
                    @Override
                    public void onFinish() {
                        startUpdateTimer();
                    }
                });
            } else {
                Logger.d(TAG, "Starting slideshow");
                this.slideshowController.start();
                this.startUpdateTimer();
            }
        } else {
            Log.w(TAG, "Slideshow can't be started without medias");
        }
    }

    /**
     * Returns true if slideshow has at least one video
     */
    private boolean hasVideos() {
        // Stops scanning at the first video. Returns false for null or empty media.
        boolean foundVideo = false;
        if (this.medias != null && !this.medias.isEmpty()) {
            for (int i = 0; !foundVideo && i < this.medias.size(); i++) {
                if (this.medias.get(i).isVideo()) {
                    foundVideo = true;
                }
            }
        }
        return foundVideo;
    }

    /**
     * Resets the display task manager
     */
    private void resetDisplayManager(Surface displaySurface) {
        Log.d(TAG, "Reset display manager");
        // The config rebuilds its display task manager for the new surface, and the controller is
        // then pointed at that new instance.
        this.config.resetDisplayTaskManager(displaySurface);
        this.slideshowController.resetDisplayTaskManager(this.config.getDisplayTaskManager());
    }

    // endregion

    // region Update timer

    /**
     * Starts update timer (updates the slideshow every 33 ms)
     */
    private void startUpdateTimer() {
        Log.d(TAG, "Trying to start update timer");
        // A timer must not run during a save because the encoding thread calls update itself; this
        // case is reported through UtilsAndroid.throwException.
        if (this.isSavingVideo.get()) {
            UtilsAndroid.throwException("Updating with timer while encoding");
        }
        if (!this.medias.isEmpty()) {
            // Keeps at most one timer, so a second start is a no-op.
            if (this.timer == null) {
                this.timer = new Timer();
                UpdateSlideshowTask updateSlideshowTask = new UpdateSlideshowTask(this.slideshowController);
                // Starts immediately and repeats every 33 ms, about 30 updates per second, on the
                // Timer's own thread.
                this.timer.schedule(updateSlideshowTask, 0, 33);
                Log.d(TAG, "Update timer started");
            } else {
                Log.d(TAG, "Timer is already running");
            }
        } else {
            Log.d(TAG, "Impossible to launch timer without medias");
        }
    }

    /**
     * Stops update timer
     */
    private void stopUpdateTimer() {
        if (this.timer != null) {
            Log.d(TAG, "Stopping update timer");
            // A cancelled Timer cannot be rescheduled, so the field is cleared and the next start
            // creates a new one.
            this.timer.cancel();
            this.timer = null;
        } else {
            Log.d(TAG, "Update timer already stopped");
        }
    }

    // endregion

    // region Medias/Audio/Watermark

    /**
     * Loads the medias
     */
    public void loadMedias() {
        Log.d(TAG, "Trying to load new medias");

        // Otherwise the load is only flagged, and onInitialized or onSurfaceChanged runs it later.
        if (this.surfaceIsReady && this.isInitialized) {
            this.needsToLoadMedias = false;
            // A new list replaces any earlier media; the previous list is not reused.
            this.medias = new ArrayList<>();

            // Loop on local file paths
            List<String> videoPaths = new ArrayList<>();
            for (String path : SessionManager.getINSTANCE().getUserSelectedImagesOrSmartselectOrLastMoment()) {

                // Video
                EngineMedia engineMedia;
                // Matches paths ending in a dot and one of 3gp, mp4, webm or mkv, with the
                // extension case-insensitive. For example, "clip.MP4" becomes a video and
                // "photo.jpg" becomes an image.
                if (path.matches("(.+(\\.(?i)(3gp|mp4|webm|mkv))$)")) {
                    // The duration is read from the file so the engine knows how long the video
                    // runs.
                    float duration = UtilsAndroid.getVideoDuration(this.context, path);
                    engineMedia = EngineMedia.createVideo(IDGenerator.get(), path, duration);
                    videoPaths.add(path);
                }

                // Image
                else {
                    engineMedia = EngineMedia.createImage(IDGenerator.get(), path);
                }
                this.medias.add(engineMedia);
            }

            // Extract videos audios
            if (!videoPaths.isEmpty()) {
                // Music is dropped whenever videos are present, consistent with setAudio refusing
                // a song in that case. At export, endEncoding then takes the video-sound path.
                this.audio = null;
                // Extraction runs alongside setMediasAsync; its completion is only logged and not
                // awaited.
                AudioVideoExtractor.extractAudiosFromVideos(this.context, videoPaths, new CompletionHandlerError() {
                    @Override
                    public void onFinish() {
                        Log.d(TAG, "Videos audios extracted !");
                    }

                    @Override
                    public void onError(@Nonnull String errorMessage) {
                        UtilsAndroid.throwException(errorMessage);
                    }
                });
            }

            // Send medias to engine
            Log.d(TAG, "Sending medias to engine");
            // Once the engine accepts the media, the slideshow starts without a restart.
            this.slideshowController.setMediasAsync(this.medias, new CompletionHandler() {
                @Override
                public void onFinish() {
                    Log.d(TAG, "Images loaded !");
                    if (!medias.isEmpty()) {
                        startSlideshow(false);
                    }
                }
            });
        } else {
            this.needsToLoadMedias = true;
        }
    }

    /**
     * Sets the audio background
     */
    public void setAudio(final Song song, final ErrorHandler errorHandler) {
        Log.d(TAG, "Setting audio");
        // The fields are assigned only in onFinish, so a song that fails to load leaves the
        // previous audio in place.
        if (!this.hasVideos()) {
            final EngineAudio tmpAudio = EngineAudioFactory.createFrom(song.getAudioLocalSavePath(), song.getID3Metadata());
            this.slideshowController.setAudioAsync(tmpAudio, new CompletionHandlerError() {
                @Override
                public void onFinish() {
                    SlideshowManager.this.audio = tmpAudio;
                    SlideshowManager.this.artist = song.getSongArtist();
                    SlideshowManager.this.title = song.getSongTitle();
                    Log.d(TAG, "Audio has been set");
                }

                @Override
                public void onError(@Nonnull String errorMessage) {
                    errorHandler.onError(errorMessage);
                }
            });
        } else {
            Log.w(TAG, "Impossible to set audio when there are videos");
        }
    }

    /**
     * Sets the preview audio background
     */
    public void setAudioPreview(final EngineAudio previewAudio, final ErrorHandler errorHandler) {
        Log.d(TAG, "Setting audio preview");
        // Preview audio is not stored in a field, so it never affects which mixing path
        // endEncoding picks.
        this.slideshowController.setAudioPreviewAsync(previewAudio, new CompletionHandlerError() {
            @Override
            public void onFinish() {
                Log.d(TAG, "Audio preview loaded");
            }

            @Override
            public void onError(@Nonnull String errorMessage) {
                errorHandler.onError(errorMessage);
            }
        });
    }

    /**
     * Removes audio
     */
    public void removeAudio() {
        Log.d(TAG, "Removing audio");
        // Local state is cleared at once, before the engine confirms removal; an engine error is
        // only logged.
        this.audio = null;
        this.artist = null;
        this.title = null;
        this.slideshowController.removeAudioAsync(new CompletionHandlerError() {
            @Override
            public void onFinish() {
                Log.d(TAG, "Audio removed");
            }

            @Override
            public void onError(@Nonnull String errorMessage) {
                Log.d(TAG, "Could not remove audio");
            }
        });
    }

    /**
     * Removes audio preview
     */
    public void removeAudioPreview() {
        Log.d(TAG, "Removing audio preview");
        this.slideshowController.removeAudioPreviewAsync(new CompletionHandlerError() {
            @Override
            public void onFinish() {
                Log.d(TAG, "Audio preview removed");
            }

            @Override
            public void onError(@Nonnull String errorMessage) {
                Log.d(TAG, "Could not remove audio preview");
            }
        });
    }

    /**
     * Goes to next filter
     */
    public void changeFilterNext() {
        // The engine reports the resulting filter back through filterChanged, which notifies
        // listeners. The theme methods below work the same way through themeChanged.
        this.slideshowController.changeFilter(Navigation.NEXT);
    }

    /**
     * Goes to previous filter
     */
    public void changeFilterPrevious() {
        this.slideshowController.changeFilter(Navigation.PREVIOUS);
    }

    /**
     * Goes to next theme
     */
    public void changeThemeNext() {
        this.slideshowController.changeTheme(Navigation.NEXT);
    }

    /**
     * Goes to previous theme
     */
    public void changeThemePrevious() {
        this.slideshowController.changeTheme(Navigation.PREVIOUS);
    }

    /**
     * Adds a new watermark to the slideshow
     */
    public void addCustomWatermark(EngineMedia engineMedia) {
        Log.d(TAG, "Adding custom watermark");
        // Raised before the call so a surface change during the asynchronous add does not restart
        // the slideshow.
        this.isSettingWatermark.set(true);
        this.slideshowController.addCustomWatermarkAsync(engineMedia, new CompletionHandlerError() {
            @Override
            public void onFinish() {
                isSettingWatermark.set(false);
                Log.d(TAG, "Watermark added !");
            }

            @Override
            public void onError(@Nonnull String errorMessage) {
                Log.d(TAG, errorMessage);
            }
        });
    }

    /**
     * Adds a new watermark with a sound to the slideshow
     */
    public void addCustomWatermarkWithAudio(EngineMedia engineMedia, EngineAudio audio) {
        Log.d(TAG, "Adding custom watermark with audio");
        this.isSettingWatermark.set(true);
        this.slideshowController.addCustomWatermarkWithAudioAsync(engineMedia, audio, new CompletionHandlerError() {
            @Override
            public void onFinish() {
                isSettingWatermark.set(false);
                // The watermark's sound becomes the background audio, so endEncoding mixes it as
                // music at export.
                SlideshowManager.this.audio = audio;
                Log.d(TAG, "Watermark and audio added !");
            }

            @Override
            public void onError(@Nonnull String errorMessage) {
                Log.d(TAG, errorMessage);
            }
        });
    }

    /**
     * Removes watermark from slideshow
     */
    public void removeCustomWatermark() {
        Log.d(TAG, "Removing custom watermark");
        this.slideshowController.removeCustomWatermarkAsync(new CompletionHandler() {
            @Override
            public void onFinish() {
                Log.d(TAG, "Watermark removed !");
            }
        });
    }

    // endregion

    // region Save video

    /**
     * Tries to save the slideshow and returns if video can be saved
     */
    public boolean saveSlideshow() {
        Log.d(TAG, "Trying to save slideshow");
        // canSave is returned even when a save is already running. A second tap mid-save gets true
        // but starts nothing and only logs.
        boolean canSave = this.slideshowController.canSave();
        if (canSave && !this.isSavingVideo.get()) {
            Log.d(TAG, "Saving slideshow");
            this.isSavingVideo.set(true);
            // The timer is stopped because the encoding thread now calls update itself.
            stopUpdateTimer();
            // Cleared so the encode loop runs until the engine reports the encoder is done.
            this.encodingFinished = false;
            this.saveInBackground();
        } else {
            Log.w(TAG, "Impossible so save slideshow, actions are beeing processed");
        }
        return canSave;
    }

    /**
     * Saves the slideshow in a separate thread
     */
    private void saveInBackground() {

        // Encoding processing
        Runnable encodingRunnable = new Runnable() {
            // Runs on a new thread because initEncoding blocks on a semaphore and encode loops
            // until done. Both run in this order on that thread.
            @Override
            public void run() {
                Log.d(TAG, "Saving slideshow in background");
                UtilsAndroid.logThreadID("encoding");
                initEncoding();
                encode();
            }
        };

        // Start background encoding thread
        Thread encodingThread = new Thread(encodingRunnable);
        Log.d(TAG, "Starting background thread to save slideshow");
        encodingThread.start();
    }

    /**
     * Initializes encoding of a slideshow
     */
    private void initEncoding() {
        Log.d(TAG, "Initializing encoding");
        ((GLVideoDecoderImpl) config.getGLVideoDecoder(false)).release();
        // The encoder writes to the config's raw video path, which the export steps later read.
        this.config.getGLVideoEncoder().initEncoding(this.config.getRawVideoFilePath(), -1, -1);
        // Zero permits, so the first acquire in the encode loop blocks until a callback releases
        // it.
        this.encodingSemaphore = new Semaphore(0);
        this.encodingFrameCount = 0;
        this.videoReadyForEncoding = new AtomicBoolean(false);
        this.videoGlTextureHook = new AtomicInteger(-1);
        // Blocks this background thread until the engine's init callback runs.
        final Semaphore semaphoreSync = new Semaphore(0);
        // Set by onError, which also ends the wait; the message is then thrown below.
        final String[] initError = new String[1];
        this.slideshowController.initForEncoding(new CompletionHandlerError() {
            @Override
            public void onFinish() {
                Log.d(TAG, "Finished init for encoding");
                semaphoreSync.release();
            }

            @Override
            public void onError(@Nonnull String errorMessage) {
                Log.e(TAG, errorMessage);
                initError[0] = errorMessage;
                semaphoreSync.release();
            }
        });

        // Wait for init to finish
        try {
            // An interrupt while waiting is rethrown as a RuntimeException.
            semaphoreSync.acquire();
        } catch (Exception e) {
            throw new RuntimeException("semaphore problem");
        }
        // So does an engine error, instead of encoding with an engine that did not init.
        if (initError[0] != null) {
            UtilsAndroid.throwException(initError[0]);
        }
    }

    /**
     * Encodes the slideshow
     */
    private void encode() {
        // Initialize variables
        this.isEncodingVideo.set(true);
        // Read once, since the same encoder instance is used for every frame and for
        // finishEncoding.
        GLVideoEncoder glVideoEncoder = this.config.getGLVideoEncoder();

        // Encode slideshow
        while (!this.encodingFinished) {
            // Init medias if needed
            if (this.videoReadyForEncoding.get()) {
                // The flag is cleared before the id is read, and the texture is handed to the
                // controller on this thread rather than on the decoder's callback thread.
                this.videoReadyForEncoding.set(false);
                int glTextureId = this.videoGlTextureHook.get();
                this.slideshowController.onVideoReady(glTextureId);
            }
            // Pause encoding if waiting for medias to load
            if (this.isWaitingForVideoDecoding() || !this.slideshowController.canSaveNewFrame()) {
                Log.w(TAG, "Pausing encoding thread waiting for medias to load");
                try {
                    this.encodingSemaphore.acquire();
                } catch (InterruptedException e) {
                    UtilsAndroid.throwException(e.getMessage());
                }
            }

            // Encode new frame if slideshow can save new frame
            if (!this.isWaitingForVideoDecoding() && this.slideshowController.canSaveNewFrame()) {
                // update renders into the encoder between start and end, and the frame takes the
                // current index. The first frame is 0, the next 1, and so on.
                glVideoEncoder.startEncodingFrame();
                this.slideshowController.update();
                glVideoEncoder.endEncodingFrame(this.encodingFrameCount);
                this.encodingFrameCount++;
            } else {
                if (this.isWaitingForVideoDecoding()) {
                    Log.w(TAG, "Encoding waiting for videos to load");
                }
                if (!this.slideshowController.canSaveNewFrame()) {
                    Log.w(TAG, "Encoding waiting for images to load");
                }
            }
        }
        // Runs on the encoding thread once the engine signals the encoder is done.
        this.endEncoding();
    }

    /**
     * Returns true if encoding thread is waiting for a video to be decoded
     */
    private boolean isWaitingForVideoDecoding() {
        GLVideoDecoderEncodingImpl glVideoDecoder = (GLVideoDecoderEncodingImpl)
                this.config.getGLVideoDecoder(this.isEncodingVideo.get());
        // Waiting means a decoder exists, is playing and has no frame ready. A decoder that
        // stopped unexpectedly returns false, so the loop does not wait on it forever.
        return glVideoDecoder != null
                && glVideoDecoder.isPlaying()
                && !glVideoDecoder.hasFrameReadyForEncoding()
                && !glVideoDecoder.hasFinishedUnexpectedly();
    }

    /**
     * Ends encoding of a slideshow
     */
    private void endEncoding() {
        Log.d(TAG, "Ending encoding..");
        // Cleared first so later video callbacks go straight to the controller instead of the hook
        // fields.
        this.isEncodingVideo.set(false);
        final GLVideoEncoder encoder = this.config.getGLVideoEncoder();
        // Closes the encoder with the total frame count. The callback then picks the export path:
        // mix the music if audio is set, else mix the video sound if there are videos, else move
        // the raw file as it is.
        encoder.finishEncoding(this.encodingFrameCount, new CompletionHandler() {
            @Override
            public void onFinish() {
                // Release encoder
                encoder.releaseEncoder();

                // Encoding with audio
                if (audio != null) {
                    addListenerAction(SlideshowActionType.SAVING_PROGRESS, new SlideshowAction<>(0.9f));
                    mixMusicAndExportVideo();
                } else {
                    if (hasVideos()) {
                        mixVideoSoundAndExportVideo();
                    } else {
                        moveRawVideoToGallery();
                    }
                }
            }
        });
    }

    /**
     * Moves the raw video to the gallery
     */
    private void moveRawVideoToGallery() {
        // Images-only with no music: the raw file is moved to the mixed path without re-encoding.
        String mixedVideoPath = this.config.getMixedVideoFilePath();
        UtilsAndroid.moveFile(this.config.getRawVideoFilePath(), mixedVideoPath);
        this.exportVideoToGallery(mixedVideoPath);
    }

    /**
     * Mixes the audio and video and exports the slideshow to gallery
     */
    private void mixMusicAndExportVideo() {
        final String mixedVideoPath = this.config.getMixedVideoFilePath();
        // Mixes the chosen music file with the raw encoded video into the mixed path. A mixing
        // error is reported through throwException.
        this.audioVideoMixer.mixAudioAndVideo(
                this.audio.getFilePath(),
                this.config.getRawVideoFilePath(),
                mixedVideoPath,
                new CompletionHandlerError() {
                    @Override
                    public void onFinish() {
                        exportVideoToGallery(mixedVideoPath);
                    }

                    @Override
                    public void onError(@Nonnull String errorMessage) {
                        UtilsAndroid.throwException(errorMessage);
                    }
                });
    }

    /**
     * Mixes audio sequences and video and exports the slideshow to gallery
     */
    private void mixVideoSoundAndExportVideo() {
        final String mixedVideoPath = this.config.getMixedVideoFilePath();
        // A temporary mp4 copy of the raw video is produced by createEmptyAudioTrackForVideo, and
        // that copy, not the raw file, is mixed with the extracted audio sequences.
        String copyVideoFilePath = UtilsAndroid.getMediaTmpPath(
                this.context, this.config.getRawVideoFilePath(), "mp4"
        );
        ((AudioVideoMixerImpl) this.audioVideoMixer).createEmptyAudioTrackForVideo(
                this.config.getRawVideoFilePath(),
                copyVideoFilePath
        );
        this.addListenerAction(SlideshowActionType.SAVING_PROGRESS, new SlideshowAction<>(0.85f));
        this.audioVideoMixer.mixAudioSequencesAndVideo(
                this.audioSequences,
                copyVideoFilePath,
                mixedVideoPath,
                new CompletionHandlerError() {
                    @Override
                    public void onFinish() {
                        exportVideoToGallery(mixedVideoPath);
                    }

                    @Override
                    public void onError(@Nonnull String s) {
                        UtilsAndroid.throwException(s);
                    }
                }
        );
    }

    /**
     * Exports the slideshow raw video from encoding path to gallery
     */
    private void exportVideoToGallery(String videoPath) {
        // Progress is set to 1 and SAVING_VIDEO is announced before the file check and the gallery
        // insert.
        this.addListenerAction(SlideshowActionType.SAVING_PROGRESS, new SlideshowAction<>(1f));
        this.addListenerAction(SlideshowActionType.SAVING_VIDEO, null);
        if (!new File(videoPath).exists()) {
            UtilsAndroid.throwException("Raw video file does not exist after encoding");
        }
        // title and artist are null when no song was set.
        UtilsAndroid.addVideoToGallery(videoPath, this.context, this.title, this.artist);
        // Ends the save. encodingFinished is still true, so the next onSurfaceChanged resets the
        // engine through reinitAndStartAfterEncoding.
        this.isSavingVideo.set(false);
        this.addListenerAction(SlideshowActionType.VIDEO_SAVED, null);
    }

    /**
     * Reinitializes slideshow after it has been saved into gallery
     */
    private void reinitAndStartAfterEncoding() {
        Log.d(TAG, "Reinitializing slideshow after saving");
        // Both flags are reset before the asynchronous reset. The slideshow is not restarted here;
        // listeners get NOT_ENOUGH_IMAGES instead.
        this.isInitialized = false;
        this.encodingFinished = false;
        this.slideshowController.resetAsync(new InitializationHandler() {
            @Override
            public void onError(@CheckForNull EngineError engineError) {
                Logger.d(TAG, "Impossible to init slideshow");
            }

            @Override
            public void onInitialized() {
                Logger.d(TAG, "Slideshow re-initialized");
                isInitialized = true;
                isSavingVideo.set(false);
                addListenerAction(SlideshowActionType.NOT_ENOUGH_IMAGES, null);
            }
        });
    }

    // endregion

    // region Settings delegate methods

    @Override
    public void onAudioModeClicked(AudioMode audioMode, final ErrorHandler errorHandler) {
        this.slideshowController.setAudioModeAsync(audioMode, new CompletionHandlerError() {
            @Override
            public void onFinish() {
                Log.d(TAG, "Audio mode changed");
            }

            @Override
            public void onError(@Nonnull String errorMessage) {
                errorHandler.onError(errorMessage);
            }
        });
    }

    @Override
    public void onMaxDurationClicked(MaxDuration maxDuration, final ErrorHandler errorHandler) {
        this.slideshowController.setMaxDurationAsync(maxDuration, new CompletionHandlerError() {
            @Override
            public void onFinish() {
                Log.d(TAG, "Max duration changed");
            }

            @Override
            public void onError(@Nonnull String errorMessage) {
                errorHandler.onError(errorMessage);
            }
        });
    }

    @Override
    public void onSpeedSelected(float percentage, final ErrorHandler errorHandler) {
        // Maps the percentage inversely onto nbSecPerImageMin..nbSecPerImageMax: 0 gives 3 s, 1
        // gives 0.1 s, and 0.5 gives 0.1 + 0.5 × 2.9 = 1.55 s per image. A higher percentage means
        // faster.
        float proportion = 1f - percentage;
        float difference = nbSecPerImageMax - nbSecPerImageMin;
        final float nbSecPerImage = nbSecPerImageMin + (proportion * difference);
        this.slideshowController.setManualSpeedAsync(nbSecPerImage, new CompletionHandlerError() {
            @Override
            public void onFinish() { Log.d(TAG, "Nb sec per image changed to : " + String.valueOf(nbSecPerImage)); }

            @Override
            public void onError(@Nonnull String errorMessage) { errorHandler.onError(errorMessage); }
        });
    }

    // endregion

    // region Update timer task

    /**
     * Timer job for updating slideshow
     */
    private class UpdateSlideshowTask extends TimerTask {
        /**
         * Keeps the controller that was current when the timer started.
         */
        private SlideshowController slideshowController;

        public UpdateSlideshowTask(SlideshowController slideshowController) {
            super();
            this.slideshowController = slideshowController;
        }

        @Override
        public void run() {
            // Runs on the Timer thread, not the main thread.
            this.slideshowController.update();
            UtilsAndroid.getThreadId();
        }
    }

    // endregion

    // region Listener

    /**
     * Adds an action to the listeners on the main thread
     */
    private void addListenerAction(final SlideshowActionType actionName, final SlideshowAction slideshowAction) {
        // Posts to the main thread so listeners can touch UI. Every listener gets the same action
        // object, which is null for some action types.
        UtilsAndroid.executeOnMainThread(this.context, new Runnable() {
            @Override
            public void run() {
                for (SlideshowListener listener : listeners) {
                    listener.onSlideshowAction(actionName, slideshowAction);
                }
            }
        });
    }

    // endregion

    // region Slideshow delegate

    @Override
    public void mediasChanged(@Nonnull ArrayList<EngineMedia> mediaList) {
        Log.d(TAG, "Medias changed");
    }

    @Override
    public void textureLoadingStateChanged(boolean isStillLoadingMedias) {
        Log.w(TAG, "Texture loading state changed");
        this.addListenerAction(SlideshowActionType.IS_LOADING, new SlideshowAction<>(isStillLoadingMedias));
    }

    @Override
    public void slideshowDurationChanged(float seconds) {
        // The cast truncates: 12.8 seconds is reported as 12.
        this.addListenerAction(SlideshowActionType.DURATION_CHANGED, new SlideshowAction<>((int) seconds));
    }

    @Override
    public void filterChanged(@Nonnull Filter filter) {
        // Any filter not listed in the switch keeps the name "Default".
        String filterName = "Default";

        switch(filter) {
            case BWINDI: filterName = "Bwindi"; break;
            case CHOBE: filterName = "Chobe"; break;
            case HWANGE: filterName = "Hwange"; break;
            case KRUGER: filterName = "Kruger"; break;
            case MASAIMARA: filterName = "Masai Mara"; break;
            case SERENGETI: filterName = "Serengeti"; break;
            case VOLCANOES: filterName = "Volcanoes"; break;
            case ZANBEZI: filterName = "Zanbezi"; break;
        }

        this.addListenerAction(SlideshowActionType.CHANGED_FILTER, new SlideshowAction<String>(filterName));
    }

    @Override
    public void themeChanged(@Nonnull Theme theme) {
        // Any theme not listed in the switch keeps the name "Chameleon".
        String themeName = "Chameleon";

        switch(theme) {
            case ELEPHANT: themeName = "Elephant"; break;
            case GAZELLE: themeName = "Gazelle"; break;
            case TREEFROG: themeName = "Tree frog"; break;
        }

        this.addListenerAction(SlideshowActionType.CHANGED_THEME, new SlideshowAction<String>(themeName));
    }

    @Override
    public void audioModeChanged(@Nonnull AudioMode audioMode) {
        this.addListenerAction(SlideshowActionType.AUDIO_MODE_CHANGED, new SlideshowAction<>(audioMode));
    }

    @Override
    public void maxDurationChanged(@Nonnull MaxDuration maxDuration) {
        this.addListenerAction(SlideshowActionType.MAX_DURATION_CHANGED, new SlideshowAction<>(maxDuration));
    }

    @Override
    public void customWatermarkChanged(boolean didChange) {
    }

    @Override
    public void speedChanged(float percentage) {
        this.addListenerAction(SlideshowActionType.SPEED_CHANGED, new SlideshowAction<>(percentage));
    }

    @Override
    public void pauseStateChanged(boolean isPaused) {
        Log.d(TAG, "Pause state changed : ");
        // Paused stops the preview timer. Resumed outside a save starts it again. Resumed during
        // encoding, with no video frame pending, wakes the blocked encode loop.
        if (isPaused) {
            this.stopUpdateTimer();
        } else {
            if (!this.isSavingVideo.get()) {
                this.startUpdateTimer();
            } else if (this.isEncodingVideo.get() && !this.isWaitingForVideoDecoding()) {
                this.encodingSemaphore.release();
            }
        }
    }

    // endregion

    // region Mute

    @Override
    public void onSoftwareMuted(boolean isMuted) {
        // Mute changes are reported only when background audio is set; the hardware handler below
        // does the same.
        if (this.audio != null) {
            this.addListenerAction(SlideshowActionType.IS_MUTED_WITH_AUDIO, new SlideshowAction<>(isMuted));
        }
    }

    @Override
    public void onHardwareMuted(boolean isMuted) {
        if (this.audio != null) {
            this.addListenerAction(SlideshowActionType.IS_MUTED_WITH_AUDIO, new SlideshowAction<>(isMuted));
        }
    }

    // endregion

    // region Video events

    @Override
    public void onVideoReady(int videoGlTextureID) {
        // Outside encoding the texture goes straight to the controller. During encoding it is
        // stored for the encode loop to forward on its own thread.
        if (!this.isEncodingVideo.get()) {
            this.slideshowController.onVideoReady(videoGlTextureID);
        } else {
            this.videoGlTextureHook.set(videoGlTextureID);
            this.videoReadyForEncoding.set(true);
        }
    }

    @Override
    public void onFrameReady() {
        // Releases only when the controller can take a frame, so the woken loop goes on to encode
        // one.
        if (this.isEncodingVideo.get() && this.slideshowController.canSaveNewFrame()) {
            this.encodingSemaphore.release();
        }
    }

    @Override
    public void onVideoFinishedUnexpectedly() {
        // A video that ends early also wakes the loop, and isWaitingForVideoDecoding then stops
        // reporting a wait for it.
        if (this.isEncodingVideo.get() && this.slideshowController.canSaveNewFrame()) {
            this.encodingSemaphore.release();
        }
    }

    @Override
    public boolean onShouldResumeSong() {
        // Always lets the song resume.
        return true;
    }

    @Override
    public void onSongPaused() {
    }

    @Override
    public void onSongPlayed() {
    }

    // endregion
}

/*
 * Holds the engine's configuration and builds its shared services on demand: task managers, the
 * controller factory, utils, video decoders, the video encoder and the logger. Most getters create
 * their object on the first call and return the same instance afterwards. The constructor stores
 * the surface, size, mixer and delegates, and creates the utils at once because every task manager
 * is built with them. getDefaultTaskManager must be called before the display, media or encoding
 * task manager or the video encoder is requested, since each of these reads the default manager's
 * EGL context.
 */
package com.evdavio.shengine.impl.common;

import android.content.Context;
import android.view.Surface;

import com.evdavio.shengine.gen.AudioControllerDelegate;
import com.evdavio.shengine.gen.AudioVideoMixer;
import com.evdavio.shengine.gen.ControllerFactory;
import com.evdavio.shengine.gen.EngineConfig;
import com.evdavio.shengine.gen.EngineLogger;
import com.evdavio.shengine.gen.GLTaskManager;
import com.evdavio.shengine.gen.GLVideoDecoder;
import com.evdavio.shengine.gen.GLVideoEncoder;
import com.evdavio.shengine.gen.Utils;
import com.evdavio.shengine.impl.common.android.UtilsAndroid;
import com.evdavio.shengine.impl.concurrency.GLTaskManagerImpl;
import com.evdavio.shengine.impl.sharing.GLVideoEncoderImpl;
import com.evdavio.shengine.impl.visuals.GLVideoDecoderEncodingImpl;
import com.evdavio.shengine.impl.visuals.GLVideoDecoderImpl;
import com.evdavio.shengine.impl.visuals.android.GLVideoDecoderDelegate;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

/**
 * This class provides access to the entities used by the engine:
 * task managers, controllers, utils, video decoders and encoder.
 */
public class EngineConfigImpl extends EngineConfig {

	/**
	 * ATTRIBUTES
	 */
	private AudioVideoMixer audioVideoMixer;

	private Utils utils;

	// managers

	private GLTaskManager encodingTaskManager;

	private ControllerFactory controllerFactory;

	private GLVideoDecoder videoController;

	private GLVideoDecoder videoControllerEncoding;

	private GLVideoEncoder glVideoEncoder;

	private int width, height;

	private Context context;

	/**
	 * Static, so one logger is shared by every instance and by getEngineLogger.
	 */
	private static EngineLogger logger = null;

	private GLTaskManagerImpl defaultTaskManager;

	private GLTaskManagerImpl displayTaskManager;

	private GLTaskManagerImpl mediaTaskManager;

	private AudioControllerDelegate audioControllerDelegate;

	/** Surface the engine will display the render to */
	private Surface surface;

	/** Visual synthesis implementation specific controller delegate */
	private GLVideoDecoderDelegate videoControllerDelegate;

	/** Prefix of the names of the videos saved in the public gallery. */
	public static final String InstantifyVideoName = "instantify_";
	private static final String TAG = "EngineConfigImpl";


	public EngineConfigImpl(Context context, Surface surface,
							AudioVideoMixer audioVideoMixer,
                            AudioControllerDelegate audioControllerDelegate,
							int width, int height,
                            GLVideoDecoderDelegate videoControllerDelegate) {

		this.audioControllerDelegate = audioControllerDelegate;
		this.context = context;
		this.surface = surface;
		this.width = width;
		this.height = height;
		this.audioVideoMixer = audioVideoMixer;
		this.videoControllerDelegate = videoControllerDelegate;
		// Built here so that utils is already non-null when the task managers below pass it on.
		getUtils();

	}

	/**
	 * @return a general manager for the engine
	 */
	@Override
	public GLTaskManager getDefaultTaskManager() {
		if (defaultTaskManager == null) {
			// The other managers and the encoder all take their EGL context from this manager.
			defaultTaskManager = new GLTaskManagerImpl(utils, context);
		}
		return defaultTaskManager;
	}

	@Override
	public GLTaskManager getDisplayTaskManager() {
		if (displayTaskManager == null) {
			// Draws to the surface given at construction. A later surface has to go through
			// resetDisplayTaskManager.
			displayTaskManager = new GLTaskManagerImpl("display", utils, context, defaultTaskManager.getEGLContext(), surface, false);
		}
		return displayTaskManager;
	}


	@Override
	public GLTaskManager getMediaTaskManager() {
		if (mediaTaskManager == null) {
			mediaTaskManager = new GLTaskManagerImpl("image", utils, context, defaultTaskManager.getEGLContext());
		}
		return mediaTaskManager;
	}

	/**
	 * The surface is used only on the first call. Later calls return the existing manager,
	 * whatever surface they pass.
	 */
	public GLTaskManager getEncodingTaskManager(Surface surface) {
		if (encodingTaskManager == null) {
			encodingTaskManager = new GLTaskManagerImpl("encoding", utils, context, defaultTaskManager.getEGLContext(), surface, true);
		}
		return encodingTaskManager;
	}

	@Override
	public EngineLogger getLogger() {
		if (logger == null) {
			logger = new EngineLoggerImpl(Logger.getLogger("EngineLogger"));
		}
		return logger;
	}

	/**
	 * Gives static access to the logger for code that has no config instance. It fills the same
	 * static field as getLogger.
	 */
	public static EngineLogger getEngineLogger() {
		if (logger == null) {
			logger = new EngineLoggerImpl(Logger.getLogger("EngineLogger"));
		}
		return logger;
	}

	@Override
	public ControllerFactory getControllerFactory() {
		if (controllerFactory == null) {
			// The audio delegate from the constructor is handed to the factory, which passes it on
			// to the audio controller it creates.
			controllerFactory = new ControllerFactoryImpl(audioControllerDelegate);
		}
		return controllerFactory;
	}

	@Override
	public Utils getUtils() {
		if (utils == null) {
			utils = new UtilsImpl(context);
		}
		return utils;
	}

	@Override
	public int getSlideshowWidth() {
		return width;
	}

	@Override
	public int getSlideshowHeight() {
		return height;
	}

	public void resetDisplayTaskManager(Surface surface) {
		this.surface = surface;
		// Unlike getDisplayTaskManager, this always builds a new display manager, so the new
		// surface takes effect.
		displayTaskManager = new GLTaskManagerImpl("display", utils, context, defaultTaskManager.getEGLContext(), surface, false);
	}

	/**
	 * @return the absolute path of the raw video in the gallery.
	 */
	@Override
	public @Nonnull String getRawVideoFilePath() {
		// The name is fixed, so every call returns the same path.
		final String videoName = InstantifyVideoName + "raw_video.mp4";
		return UtilsAndroid.getGalleryPath() + videoName;
	}

	@Override
	public @Nonnull String getMixedVideoFilePath() {
		final Calendar c = Calendar.getInstance();
		final SimpleDateFormat dateformat = new SimpleDateFormat(
				"yyyy_MM_dd-HH_mm_ss");
		// The name only has one-second resolution, so two calls within the same second produce the
		// same path.
		final String currentDateandTime = dateformat.format(c.getTime());
		final String videoName = InstantifyVideoName + currentDateandTime
				+ ".mp4";

		return UtilsAndroid.getGalleryPath() + videoName;
	}

	@Override
	public GLVideoEncoder getGLVideoEncoder() {
		if (glVideoEncoder == null) {
			// Shares the default manager's EGL context, so getDefaultTaskManager must already have
			// run.
			glVideoEncoder = new GLVideoEncoderImpl(defaultTaskManager.getEGLContext());
		}

		return glVideoEncoder;
	}

	@Override
	public AudioVideoMixer getAudioVideoMixer() {
		if (audioVideoMixer == null) {
			UtilsAndroid.throwException("audioVideoMixer is null");
		}
		return audioVideoMixer;
	}

	@Override
	public AudioControllerDelegate getAudioControllerDelegate() {
		return audioControllerDelegate;
	}

	@Override
	public GLVideoDecoder getGLVideoDecoder(boolean forEncoder) {
		// Keeps two separate cached decoders, one for display and one for encoding, and both
		// report to the same delegate.
		if (!forEncoder) {
			if (videoController == null) {
				videoController = new GLVideoDecoderImpl(videoControllerDelegate);
			}
			return videoController;
		} else {
			if (videoControllerEncoding == null) {
				videoControllerEncoding = new GLVideoDecoderEncodingImpl(videoControllerDelegate);
			}
			return videoControllerEncoding;
		}
	}


	@Override
	public boolean usesEGL() {
		return true;
	}





}

/*
 * Creates the audio controller lazily. The first getAudioController call builds an
 * AudioControllerImpl and runs initSession with the delegate given to the constructor; later calls
 * return that same controller.
 */
package com.evdavio.shengine.impl.common;

import com.evdavio.shengine.gen.AudioController;
import com.evdavio.shengine.gen.AudioControllerDelegate;
import com.evdavio.shengine.gen.ControllerFactory;
import com.evdavio.shengine.impl.audio.AudioControllerImpl;

/**
 * Factory providing the engine controllers
 */
public class ControllerFactoryImpl extends ControllerFactory {

	private AudioController audioController;

    private AudioControllerDelegate delegate;

	public ControllerFactoryImpl(AudioControllerDelegate delegate) {
        this.delegate = delegate;
	}

	@Override
	public AudioController getAudioController() {
		// initSession runs only here and only once, so any controller obtained from this factory
		// has already created its player.
		if (audioController == null) {
			audioController = new AudioControllerImpl();
			audioController.initSession(delegate);
		}
		return audioController;
	}

}

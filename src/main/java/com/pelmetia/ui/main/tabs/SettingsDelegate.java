/*
 * Receives the settings tab's choices; each call carries the chosen value and an ErrorHandler the
 * tab uses to undo its display if the choice fails.
 */
package com.pelmetia.ui.main.tabs;

import com.evdavio.shengine.gen.AudioMode;
import com.evdavio.shengine.gen.MaxDuration;
import com.pelmetia.logic.slideshow.ErrorHandler;

public interface SettingsDelegate {
    void onSpeedSelected(float newValue, ErrorHandler errorHandler);
    void onAudioModeClicked(AudioMode audioModeClicked, ErrorHandler errorHandler);
    void onMaxDurationClicked(MaxDuration maxDuration, ErrorHandler errorHandler);
}

/*
 * Wraps VideoView's start and pause so that, after the base call, a registered listener hears
 * onPlay or onPause. destroy clears the listener before stopPlayback, so no callback reaches the
 * listener after that.
 */
package thirdParty;

import android.content.Context;
import android.widget.VideoView;

/**
 * VideoView that tells a listener when playback starts or pauses.
 */
public class CustomVideoView extends VideoView {

    private PlayPauseListener playPauseListener;

    public interface PlayPauseListener {
        void onPlay();
        void onPause();
    }

    public CustomVideoView(Context context) {
        super(context);
    }

    public void setPlayPauseListener(PlayPauseListener listener) {
        playPauseListener = listener;
    }

    @Override
    public void start() {
        super.start();
        // Calls made through these overrides reach the listener; a null listener is skipped.
        if (playPauseListener != null) {
            playPauseListener.onPlay();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (playPauseListener != null) {
            playPauseListener.onPause();
        }
    }

    /**
     * Stops playback and drops the listener.
     */
    public void destroy() {
        playPauseListener = null;
        stopPlayback();
    }
}

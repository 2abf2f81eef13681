/*
 * Shows and edits slideshow settings: audio mode, maximum duration, playback speed and the
 * resulting video length. Clicks and seek bar releases update the display at once and then send
 * the choice to the delegate, which setListeners sets to the activity's SlideshowManager. The
 * ErrorHandler passed along restores the previous choice if the delegate reports an error. The
 * same manager calls onSlideshowAction with its announcements, and those redraw the buttons, the
 * seek bar and the length label. The views bound in init must exist before setListeners runs, and
 * the hosting activity must be a MainActivity.
 */
package com.pelmetia.ui.main.tabs;

import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evdavio.shengine.gen.AudioMode;
import com.evdavio.shengine.gen.MaxDuration;
import com.pelmetia.R;
import com.pelmetia.logic.slideshow.ErrorHandler;
import com.pelmetia.logic.slideshow.SlideshowAction;
import com.pelmetia.logic.slideshow.SlideshowActionType;
import com.pelmetia.logic.slideshow.SlideshowListener;
import com.pelmetia.logic.slideshow.SlideshowManager;
import com.pelmetia.ui.BaseFragment;
import com.pelmetia.ui.main.MainActivity;

public class SettingsTabFragment extends BaseFragment implements SlideshowListener {

    private static final String TAG = SettingsTabFragment.class.getSimpleName();

    /**
     * Set in setListeners, so any click before then would find it null.
     */
    private SettingsDelegate delegate;

    /**
     * Last displayed choices; click handlers capture them before changing the display so an error
     * can restore them.
     */
    private AudioMode audioMode;
    private MaxDuration maxDuration;

    public void setDelegate(SettingsDelegate delegate) {
        this.delegate = delegate;
    }

    @Bind(R.id.settings_auto) protected TextView btn_auto;
    @Bind(R.id.settings_manual) protected TextView btn_manual;
    @Bind(R.id.settings_6sec) protected TextView btn_6max;
    @Bind(R.id.settings_15sec) protected TextView btn_15max;
    @Bind(R.id.settings_no_max) protected TextView btn_no_max;
    @Bind(R.id.seekBar) protected SeekBar seekBar;
    @Bind(R.id.settings_video_length_title) protected TextView videoLength;

    /**
     * Seek bar position of the last released drag; starts at 0 and is the value a failed speed
     * change reverts to.
     */
    private int progress100;


    @Override
    protected int getLayoutId() {
        return R.layout.settings_tab_fragment;
    }

    @Override
    protected void init() {
        super.init();
        // Fills the @Bind fields from the inflated layout; every listener below dereferences them.
        ButterKnife.bind(this, inflatedView);
    }

    @Override
    protected void setListeners() {
        // Casts the hosting activity, so this fragment only works inside MainActivity.
        SlideshowManager manager = ((MainActivity) activity).getSlideshowManager();
        setDelegate(manager);
        // Registering as a listener lets changes made elsewhere reach this tab through
        // onSlideshowAction.
        manager.addListener(this);

        btn_auto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured before the optimistic update below, so the error handler can restore
                // the exact earlier mode, null included.
                final AudioMode oldAudioMode = audioMode;
                // Highlights the new mode before the delegate answers; the handler undoes it on
                // error.
                setAudioMode(AudioMode.AUTO);
                delegate.onAudioModeClicked(AudioMode.AUTO, new ErrorHandler() {
                    @Override
                    public void onError(String errorMessage) {
                        Log.d(TAG, errorMessage);
                        setAudioMode(oldAudioMode);
                    }
                });
            }
        });

        btn_manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AudioMode oldAudioMode = audioMode;
                setAudioMode(AudioMode.MANUAL);
                delegate.onAudioModeClicked(AudioMode.MANUAL, new ErrorHandler() {
                    @Override
                    public void onError(String errorMessage) {
                        Log.d(TAG, errorMessage);
                        setAudioMode(oldAudioMode);
                    }
                });
            }
        });

        // Same optimistic pattern as the audio buttons, applied to the maximum duration.
        btn_6max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MaxDuration oldMaxDuration = maxDuration;
                setMaxDuration(MaxDuration.SEC_6);
                delegate.onMaxDurationClicked(MaxDuration.SEC_6, new ErrorHandler() {
                    @Override
                    public void onError(String errorMessage) {
                        Log.d(TAG, errorMessage);
                        setMaxDuration(oldMaxDuration);
                    }
                });
            }
        });

        btn_15max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final MaxDuration oldMaxDuration = maxDuration;
                setMaxDuration(MaxDuration.SEC_15);
                delegate.onMaxDurationClicked(MaxDuration.SEC_15, new ErrorHandler() {
                    @Override
                    public void onError(String errorMessage) {
                        Log.d(TAG, errorMessage);
                        setMaxDuration(oldMaxDuration);
                    }
                });
            }
        });

        btn_no_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MaxDuration oldMaxDuration = maxDuration;
                setMaxDuration(MaxDuration.NO_MAX);
                delegate.onMaxDurationClicked(MaxDuration.NO_MAX, new ErrorHandler() {
                    @Override
                    public void onError(String errorMessage) {
                        Log.d(TAG, errorMessage);
                        setMaxDuration(oldMaxDuration);
                    }
                });
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Keeps the earlier position for rollback before progress100 is overwritten.
                final int tmpProgress100 = progress100;
                progress100 = seekBar.getProgress();
                // Normalizes by the bar's maximum: progress 25 with max 100 sends 0.25.
                float newValue = ((float) progress100) / seekBar.getMax();
                delegate.onSpeedSelected(newValue, new ErrorHandler() {
                    @Override
                    public void onError(String errorMessage) {
                        Log.d(TAG, errorMessage);
                        // Moves the bar back to where it was before this drag.
                        SettingsTabFragment.this.seekBar.setProgress(tmpProgress100);
                    }
                });
            }
        });
    }

    @Override
    public void onSlideshowAction(SlideshowActionType actionType, SlideshowAction action) {
        if (actionType == SlideshowActionType.AUDIO_MODE_CHANGED) {
            setAudioMode((AudioMode) action.getValue());
        }
        else if (actionType == SlideshowActionType.DURATION_CHANGED) {
            // The duration arrives as a whole number of seconds.
            setSlideshowDuration((int) action.getValue());
        }
        else if (actionType == SlideshowActionType.MAX_DURATION_CHANGED) {
            setMaxDuration((MaxDuration) action.getValue());
        }
        else if (actionType == SlideshowActionType.SPEED_CHANGED) {
            float newValue = (float) action.getValue();
            // map [nbSecPerImageMin, nbSecPerImageMax] to [100, 0]
            int progress = 100 - (int) (((newValue - SlideshowManager.nbSecPerImageMin) / (SlideshowManager.nbSecPerImageMax - SlideshowManager.nbSecPerImageMin)) * 100);
            seekBar.setProgress(progress);
        }
    }

    /**
     * Highlights exactly one of the two buttons; any mode other than AUTO, null included,
     * highlights manual.
     */
    private void setAudioMode(AudioMode audioMode) {
        this.audioMode = audioMode;
        if (audioMode == AudioMode.AUTO) {
            activateButton(btn_auto, true);
            activateButton(btn_manual, false);
        } else {
            activateButton(btn_auto, false);
            activateButton(btn_manual, true);
        }
    }

    /**
     * Highlights exactly one of three buttons; anything other than SEC_6 or SEC_15, null included,
     * highlights the no-max button.
     */
    private void setMaxDuration(MaxDuration maxDuration) {
        this.maxDuration = maxDuration;
        if (maxDuration == MaxDuration.SEC_6) {
            activateButton(btn_6max, true);
            activateButton(btn_15max, false);
            activateButton(btn_no_max, false);
        } else if (maxDuration == MaxDuration.SEC_15) {
            activateButton(btn_6max, false);
            activateButton(btn_15max, true);
            activateButton(btn_no_max, false);
        } else {
            activateButton(btn_6max, false);
            activateButton(btn_15max, false);
            activateButton(btn_no_max, true);
        }
    }

    private void setSlideshowDuration(int nbSeconds) {
        // Formats as mm:ss and drops whole hours: 3725 s gives 3725 % 3600 = 125, 125 / 60 = 2
        // minutes, 3725 % 60 = 5 seconds, shown as 02:05.
        int minutes = (nbSeconds % 3600) / 60;
        int seconds = nbSeconds % 60;
        String durationStr = String.format("%02d:%02d", minutes, seconds);
        videoLength.setText(durationStr);
    }

    /**
     * Selection is shown only by text color: orange for active, white for inactive.
     */
    private void activateButton(TextView btn, boolean activate) {
        if (activate) {
            btn.setTextColor(getResources().getColor(R.color.instantify_orange));
        }
        else {
            btn.setTextColor(getResources().getColor(R.color.white));
        }
    }
}

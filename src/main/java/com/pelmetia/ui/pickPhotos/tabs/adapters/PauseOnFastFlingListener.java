/*
 * Pauses Glide image loading while a fling moves faster than a threshold, and resumes it when the
 * fling slows, stops, or the user touches the list. Tracking starts only in the settling state.
 * Each onScrolled call then measures vertical speed from the time since the previous call. The
 * paused flag keeps pause and resume calls paired. Every scroll callback is passed on to the
 * optional external listener after this class has handled it.
 */
package com.pelmetia.ui.pickPhotos.tabs.adapters;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.pelmetia.InstantifyApplication;

public class PauseOnFastFlingListener extends RecyclerView.OnScrollListener {

    private final boolean pauseOnScroll;
    private final boolean pauseOnSettling;
    private final RecyclerView.OnScrollListener externalListener;
    private Handler handler = new Handler();

    /**
     * Installs no touch listener, so loading resumes only when the fling slows down or the list
     * goes idle.
     */
    public PauseOnFastFlingListener(boolean pauseOnScroll, boolean pauseOnSettling, RecyclerView.OnScrollListener customListener) {
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnSettling = pauseOnSettling;
        externalListener = customListener;
    }

    /**
     * The fling flag is stored as the settling flag, and no external listener is set.
     */
    public PauseOnFastFlingListener(RecyclerView recyclerView, boolean pauseOnScroll,
                                    boolean pauseOnFling) {
        this(pauseOnScroll, pauseOnFling, null);

        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Clearing pending callbacks first means a burst of touch events schedules only
                // one resume, 100 ms after the last event.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(InstantifyApplication.INSTANCE).resumeRequests();
                    }
                }, 100);
                // Returning false leaves the event unconsumed, so the list still handles the
                // touch.
                return false;
            }
        });
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int scrollState) {
        switch (scrollState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                if (paused) {
                    Glide.with(InstantifyApplication.INSTANCE).resumeRequests();
                    paused = false;
                }
                // Tracking stays off outside settling, so drag scrolls never pause loading.
                tracking = false;
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                tracking = true;
                // Start time for the first speed measurement of this fling.
                lastScrollT = System.currentTimeMillis();
                break;
        }
        if (externalListener != null) {
            externalListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        if (tracking) {
            long now = System.currentTimeMillis();
            long deltaT = now - lastScrollT;
            lastScrollT = now;

            // Speed is in pixels per millisecond. For example, dy 120 over 2 ms gives 60, which
            // pauses loading, and dy 8 over 4 ms gives 2, which resumes it if paused. Speeds
            // between 5 and 40 keep the current state. A zero interval counts as speed 0.
            double speed = deltaT == 0 ? 0 : Math.abs((double) dy / deltaT);
            if (speed >= tolerance) {
                Glide.with(InstantifyApplication.INSTANCE).pauseRequests();
                paused = true;
            } else if (paused && speed <= restartTolerance) {
                Glide.with(InstantifyApplication.INSTANCE).resumeRequests();
                paused = false;
            }
        }
        if (externalListener != null) {
            externalListener.onScrolled(view, dx, dy);
        }
    }

    private long lastScrollT = 0;
    private final double tolerance = 40.0;
    private final double restartTolerance = 5.0;
    private boolean paused = false;
    private boolean tracking = false;
}

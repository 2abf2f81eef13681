/*
 * Pauses Glide image loading by scroll state and resumes it on idle. Dragging pauses when
 * pauseOnScroll is set, and settling pauses when pauseOnSettling is set. The touch-aware
 * constructor also resumes loading 100 ms after the last touch event. Every callback is passed on
 * to the optional external listener afterwards.
 */
package com.pelmetia.ui.pickPhotos.tabs.adapters;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.pelmetia.InstantifyApplication;

@Deprecated
public class PauseOnScrollListener extends RecyclerView.OnScrollListener {

    private final boolean pauseOnScroll;
    private final boolean pauseOnSettling;
    private final RecyclerView.OnScrollListener externalListener;
    private Handler handler = new Handler();

    public PauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnSettling, RecyclerView.OnScrollListener customListener) {
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnSettling = pauseOnSettling;
        externalListener = customListener;
    }

    /**
     * Passes pauseOnFling as the settling flag and sets no external listener.
     */
    public PauseOnScrollListener(RecyclerView recyclerView, boolean pauseOnScroll,
                                 boolean pauseOnFling) {
        this(pauseOnScroll, pauseOnFling, null);

        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Replacing any pending resume keeps a single delayed resume per burst of touches.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(InstantifyApplication.INSTANCE).resumeRequests();
                    }
                }, 100);
                return false;
            }
        });
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int scrollState) {
        switch (scrollState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                // Resumes unconditionally, even if nothing was paused.
                Glide.with(InstantifyApplication.INSTANCE).resumeRequests();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (pauseOnScroll) {
                    Glide.with(InstantifyApplication.INSTANCE).pauseRequests();
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                // Drops a pending touch-triggered resume, so it cannot undo this fling's pause
                // right after the finger lifts.
                handler.removeCallbacksAndMessages(null);
                if (pauseOnSettling) {
                    Glide.with(InstantifyApplication.INSTANCE).pauseRequests();
                }
                break;
        }
        if (externalListener != null) {
            externalListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        if (externalListener != null) {
            externalListener.onScrolled(view, dx, dy);
        }
    }
}

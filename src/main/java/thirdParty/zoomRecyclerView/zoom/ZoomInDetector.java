/*
 * Wraps the platform pinch detector so that one listener, built around the given layout manager,
 * both handles the scale callbacks and decides whether each touch event may be passed on.
 */
package thirdParty.zoomRecyclerView.zoom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import thirdParty.zoomRecyclerView.layout.HeaderLinearLayoutManager;

public class ZoomInDetector extends ScaleGestureDetector {

    private ZoomInDetectorListener listener;

    private ZoomInDetector(Context context, ZoomInDetectorListener listener) {
        super(context, listener);
        this.listener = listener;
    }

    public static ZoomInDetector newInstance(Context context, HeaderLinearLayoutManager pLayoutManager){
        return new ZoomInDetector(context, new ZoomInDetectorListener(pLayoutManager));
    }

    /**
     * Returns false while the listener holds scrolling disabled, so callers can hold back events
     * during a pinch.
     */
    public boolean allowEventDispatch(MotionEvent event){
        return listener.allowDispatch(event);
    }


}

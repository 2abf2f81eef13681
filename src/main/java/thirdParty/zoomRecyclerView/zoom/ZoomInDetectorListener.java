package thirdParty.zoomRecyclerView.zoom;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import thirdParty.zoomRecyclerView.layout.HeaderLinearLayoutManager;

/**
 *
 * Zoom listener class
 */

public class ZoomInDetectorListener implements ScaleGestureDetector.OnScaleGestureListener {

    private long lastZoom = 0;

    private boolean prepareForDisable = false;

    private HeaderLinearLayoutManager linearLayoutManager;

    private static final int SPAN_SIZE_FOR_ZOOM = 15;
    private static final long MIN_ZOOM_TIME = 600; // in milliseconds

    ZoomInDetectorListener(HeaderLinearLayoutManager pLayoutManager){
        super();
        linearLayoutManager = pLayoutManager;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // since onScale event may be triggered several times per second, it is important to only zoom *at most* once every MIN_ZOOM_TIME.
        if((detector.getEventTime() - lastZoom) > MIN_ZOOM_TIME){
            // Span change in pixels since the previous scale event. Only changes beyond 15 px
            // count: a span going from 200 to 220 zooms in, 200 to 190 does nothing.
            float diff = detector.getCurrentSpan() - detector.getPreviousSpan();
            if(diff < -SPAN_SIZE_FOR_ZOOM){
                // we do a zoom out here
                if(linearLayoutManager.zoomOut())lastZoom = detector.getEventTime();
            } else if(diff > SPAN_SIZE_FOR_ZOOM){
                // we are doing a zoom in here
                if(linearLayoutManager.zoomIn()) lastZoom = detector.getEventTime();
            }
        }

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Scrolling is locked as soon as the pinch starts, so the fingers do not also scroll the
        // list.
        linearLayoutManager.disableScroll(true);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Scrolling is not re-enabled here. allowDispatch does it on the next ACTION_UP.
        prepareForDisable = true;
    }

    public boolean allowDispatch(MotionEvent event){
        if(linearLayoutManager.isDisableScroll()){
            if(prepareForDisable && event.getAction() == MotionEvent.ACTION_UP){
                linearLayoutManager.disableScroll(false);
            }
            // Every event is swallowed while scrolling is disabled, including the ACTION_UP that
            // re-enables it.
            return false;
        }
        return true;
    }
}

package thirdParty.zoomRecyclerView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import thirdParty.zoomRecyclerView.zoom.ZoomInDetector;

/**
 * RecyclerView that shows every touch to its ZoomInDetector first. While a pinch holds scrolling
 * disabled, the touch goes no further.
 */
public class ZoomRecyclerView extends RecyclerView {

    private ZoomInDetector zoomInDetector;

    public ZoomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setZoomInDetector(ZoomInDetector zoomInDetector) {
        this.zoomInDetector = zoomInDetector;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (zoomInDetector != null) {
            zoomInDetector.onTouchEvent(ev);
            if (!zoomInDetector.allowEventDispatch(ev)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}

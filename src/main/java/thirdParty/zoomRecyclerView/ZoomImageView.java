/*
 * Draws the image clipped to a rounded rectangle, then layers overlays in a fixed order: the
 * processing veil, then the checked veil with its circle and tick, then the play triangle. Every
 * setter stores its value and invalidates, so the next onDraw shows the change. All overlay sizes
 * scale from one unit, a sixth of the shorter side.
 */
package thirdParty.zoomRecyclerView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Thumbnail of the picker grids, with rounded corners. It draws a check mark when checked, a dark
 * veil while a smart select runs and a play badge on videos.
 */
public class ZoomImageView extends ImageView {

    /**
     * Colours are packed ARGB ints, as Paint.setColor takes them.
     */
    private static final int CHECKED_VEIL = 0x66FF8800;
    private static final int PROCESSING_VEIL = 0x99000000;
    private static final int MARK = 0xFFFF8800;
    private static final int MARK_BACKGROUND = 0xFFFFFFFF;

    /**
     * Reused across draws so that onDraw allocates nothing; the path is shared by the clip, the
     * tick and the triangle, so it is reset before each use.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();

    private boolean checked;
    private boolean processing;
    private boolean video;
    /**
     * The default 0 gives square corners.
     */
    private float radius;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
        invalidate();
    }

    public void setVideo(boolean video) {
        this.video = video;
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // Example: a 120×90 view gives mark 15, so the circle is centred at (97.5, 22.5) with
        // radius 15 and the tick stroke is 3.75 wide.
        float mark = Math.min(width, height) / 6;
        rect.set(0, 0, width, height);
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The save and the restore at the end keep the clip from affecting later drawing on the
        // same canvas.
        canvas.save();
        canvas.clipPath(path);
        // The image is drawn after clipping, so the image itself gets the rounded corners.
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        if (processing) {
            paint.setColor(PROCESSING_VEIL);
            canvas.drawRect(rect, paint);
        }
        // When both flags are set, the checked veil is painted over the processing veil.
        if (checked) {
            paint.setColor(CHECKED_VEIL);
            canvas.drawRect(rect, paint);
            paint.setColor(MARK_BACKGROUND);
            canvas.drawCircle(width - mark * 1.5f, mark * 1.5f, mark, paint);
            paint.setColor(MARK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(mark / 4);
            path.reset();
            path.moveTo(width - mark * 2f, mark * 1.5f);
            path.lineTo(width - mark * 1.6f, mark * 1.9f);
            path.lineTo(width - mark, mark * 1.1f);
            canvas.drawPath(path, paint);
            // Back to FILL so that the play triangle below is filled rather than outlined.
            paint.setStyle(Paint.Style.FILL);
        }
        if (video) {
            paint.setColor(MARK_BACKGROUND);
            path.reset();
            // With mark 15 and height 90 the triangle points are (7.5, 60), (25.5, 69) and (7.5,
            // 78), near the bottom-left corner.
            path.moveTo(mark * 0.5f, height - mark * 2f);
            path.lineTo(mark * 1.7f, height - mark * 1.4f);
            path.lineTo(mark * 0.5f, height - mark * 0.8f);
            path.close();
            canvas.drawPath(path, paint);
        }
        canvas.restore();
    }
}

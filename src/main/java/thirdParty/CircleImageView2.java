/*
 * An ImageView that clips its drawing to a rounded rectangle. The corner radius comes from the
 * view's width.
 */
package thirdParty;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import utils.PlatformUtils;

public class CircleImageView2 extends ImageView {

    public CircleImageView2(Context context) {
        super(context);
    }

    public CircleImageView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Layout previews return here without calling super.onDraw, so the preview draws nothing.
        if (isInEditMode())
            return;

        // The width in pixels is passed to convertDP2Pixels as if it were dp, and the result is
        // used as the corner radius on both axes.
        float radius = PlatformUtils.convertDP2Pixels(getWidth());

        // Clip the drawing to a rounded shape
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        // The clip is set before super.onDraw, so the image is drawn only inside the path.
        canvas.clipPath(path);

        super.onDraw(canvas);

    }

}

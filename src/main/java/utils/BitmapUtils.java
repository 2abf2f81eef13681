package utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap steps of the watermark crop: scale, cut the inscribed circle, save as PNG.
 */
public class BitmapUtils {

    /**
     * The longer side becomes size; the aspect ratio is kept.
     */
    public static Bitmap scaleBitmap(Bitmap bmp, int size) {
        float ratio = (float) size / Math.max(bmp.getWidth(), bmp.getHeight());
        return Bitmap.createScaledBitmap(bmp, Math.round(bmp.getWidth() * ratio), Math.round(bmp.getHeight() * ratio), true);
    }

    /**
     * A square of the shorter side, transparent outside the centred circle.
     */
    public static Bitmap cropCircleAreaFromBitmap(Bitmap bmp) {
        int size = Math.min(bmp.getWidth(), bmp.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, (size - bmp.getWidth()) / 2f, (size - bmp.getHeight()) / 2f, paint);
        return output;
    }

    /**
     * PNG keeps the transparency; an existing file is overwritten.
     */
    public static void saveBitmapToFile(Bitmap bmp, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}

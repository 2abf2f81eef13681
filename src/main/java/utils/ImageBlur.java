/*
 * Blurs a bitmap with the RenderScript intrinsic blur. The input is first copied into an ARGB_8888
 * bitmap holding at most the top bottom-controls-height rows, and the result has the same size as
 * that copy. Each call creates its own RenderScript context and destroys it before returning.
 */
package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;

import com.pelmetia.R;

public class ImageBlur {
    public static Bitmap blurRenderScript(Context context, Bitmap smallBitmap, int radius) {
        try {
            // If the copy throws, the original bitmap is used unchanged as the blur input.
            smallBitmap = RGB565toARGB888(smallBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("ImageBlur", "blurring image");

        // The output bitmap has the same dimensions as the input after the copy step.
        Bitmap bitmap = Bitmap.createBitmap(
                smallBitmap.getWidth(), smallBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        RenderScript renderScript = RenderScript.create(context);

        Allocation blurInput = Allocation.createFromBitmap(renderScript, smallBitmap);
        Allocation blurOutput = Allocation.createFromBitmap(renderScript, bitmap);

        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript,
                Element.U8_4(renderScript));
        blur.setInput(blurInput);
        blur.setRadius(radius);
        blur.forEach(blurOutput);

        // Copies the blurred pixels from the output allocation back into the returned bitmap.
        blurOutput.copyTo(bitmap);
        renderScript.destroy();

        return bitmap;

    }

    // copies the top part of the image (at most the bottom controls' height) into an ARGB_8888 bitmap
    private static Bitmap RGB565toARGB888(Bitmap img) throws Exception {
        // The dimension is converted from dp to pixels and then used as a row limit.
        int bottomControlHeight = (int) PlatformUtils.convertDP2Pixels(PlatformUtils.getDimension(R.dimen.bottom_controls_height));
        // For example, a 1080x1920 image with a 200-pixel limit gives 1080 * 200 = 216000 pixels
        // to copy.
        int numPixels = img.getWidth() * Math.min(img.getHeight(), bottomControlHeight);
        int[] pixels = new int[numPixels];

        //Get the pixels.  Each int is the color values for one pixel.
        img.getPixels(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), Math.min(img.getHeight(), bottomControlHeight));

        //Create a Bitmap of the appropriate format.
        Bitmap result = Bitmap.createBitmap(img.getWidth(), Math.min(img.getHeight(), bottomControlHeight), Bitmap.Config.ARGB_8888);

        //Set RGB pixels.
        result.setPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
        // Only the rows that were copied are present; rows below the limit are not part of the
        // result.
        return result;
    }
}

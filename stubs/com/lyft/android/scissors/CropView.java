// Stand-in for com.lyft.android.scissors.CropView (lyft scissors, not served by any registry).
// Only the members WatermarkImageCropActivity calls: extensions().load(path) shows the picture,
// extensions().crop().quality(q).format(f).into(file) writes the centred square of it.
package com.lyft.android.scissors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class CropView extends ImageView {

    private Bitmap bitmap;

    public CropView(Context context) {
        super(context);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Extensions extensions() {
        return new Extensions();
    }

    public class Extensions {

        public void load(Object model) {
            // Unlike scissors, which passes the model to an image loader, this only decodes
            // String.valueOf(model) as a file path.
            bitmap = BitmapFactory.decodeFile(String.valueOf(model));
            setImageBitmap(bitmap);
        }

        public CropRequest crop() {
            return new CropRequest();
        }
    }

    public class CropRequest {

        private int quality = 100;
        private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

        public CropRequest quality(int quality) {
            this.quality = quality;
            return this;
        }

        public CropRequest format(Bitmap.CompressFormat format) {
            this.format = format;
            return this;
        }

        /** Crops now (as the library does, on the calling thread) and writes the file on a worker thread. */
        public Future<Void> into(final File file) {
            // Always the centred square of the whole picture, ignoring the user's pans and zooms
            // that scissors crops by.
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            final Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
            FutureTask<Void> task = new FutureTask<>(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        cropped.compress(format, quality, out);
                    } finally {
                        out.close();
                    }
                    return null;
                }
            });
            new Thread(task).start();
            return task;
        }
    }
}

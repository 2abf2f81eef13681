/*
 * Lets the user crop a picture into a round watermark image and returns it to the caller as an
 * activity result. The source arrives as a URI string under KEY_SOURCE_IMAGE; onCreateFinished
 * resolves it to a file path, picks a PNG destination in the external cache directory and loads
 * the image into the crop view. Pressing the choose text runs WaitTask, which starts the crop,
 * waits for it off the UI thread, reshapes the saved bitmap and builds a Watermark. Cancel and
 * back finish with RESULT_CANCELED; success finishes with RESULT_OK and the watermark under
 * "KEY_CREATED_WATERMARK".
 */
package com.pelmetia.ui.watermarks;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lyft.android.scissors.CropView;
import com.syleto.utils.IdGenerator;
import com.pelmetia.InstantifyApplication;
import com.pelmetia.R;
import com.pelmetia.data.entities.Watermark;
import com.pelmetia.ui.BaseActivity;

import java.io.File;
import java.util.concurrent.Future;

import utils.AndroidFileSystem;
import utils.BitmapUtils;
import utils.ImageLoaderHelper;
import utils.Logger;
import utils.PlatformUtils;

public class WatermarkImageCropActivity extends BaseActivity {

    private static final String TAG = WatermarkImageCropActivity.class.getSimpleName();

    public static final String KEY_SOURCE_IMAGE = "KEY_SOURCE_IMAGE";

    protected CropView cvimg_to_crop;
    protected TextView txt_choose;
    protected TextView txt_cancel;
    protected FrameLayout fl_cheetah_container;
    protected ImageView img_cheetah_animation;

    private File saveFile;
    private Watermark createdWatermark;
    /**
     * Holds the running crop task so a second press on choose cancels it before a new one starts.
     */
    private WaitTask waitTask;

    @Override
    protected void init() {
        super.init();
        ButterKnife.bind(this);
        String imagePath = getIntent().getStringExtra(KEY_SOURCE_IMAGE);
        PlatformUtils.showToast("Image " + imagePath, true);

        ImageLoaderHelper.startAnimation(img_cheetah_animation);

        // The animated overlay stays hidden until WaitTask shows it in onPreExecute.
        fl_cheetah_container.setVisibility(View.GONE);
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();

        String imageLclUrlPath = getIntent().getStringExtra(KEY_SOURCE_IMAGE);
        imageLclUrlPath = AndroidFileSystem.getImagePath(this, Uri.parse(imageLclUrlPath));

        String fileName = new File(imageLclUrlPath).getName();

        // A dot anywhere in the name triggers stripping, and everything from the last dot on is
        // removed: "photo.edit.jpg" becomes "photo.edit", saved as "photo.edit.png".
        int posDot = fileName.indexOf(".");
        if (posDot != -1) {
            fileName = fileName.substring(0, fileName.lastIndexOf('.'));
        }

        // This one file receives the raw crop and then the reshaped result; cropping a source with
        // the same base name again overwrites it.
        saveFile = new File(InstantifyApplication.INSTANCE.getExternalCacheDir(), fileName + ".png");

        cvimg_to_crop.extensions()
                .load(imageLclUrlPath);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WatermarkImageCropActivity.this.respondWithCancel();
            }
        });

        txt_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (waitTask != null) {
                    waitTask.cancel(true);
                    waitTask = null;
                }
                waitTask = new WaitTask();
                waitTask.execute();
            }
        });
    }


    private void respondWithCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Must run only after a successful WaitTask; createdWatermark is set there just before success
     * becomes true, so null here means that order was not kept.
     */
    private void respondWithOk() {

        if (createdWatermark == null) {
            throw new RuntimeException("Check createdWatermark is null");
        }

        Intent intent = new Intent();

        intent.putExtra("KEY_CREATED_WATERMARK", createdWatermark);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {

        respondWithCancel();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_watermark_image_crop;
    }

    private class WaitTask extends AsyncTask<Void, Void, Void> {

        /**
         * The crop itself runs in the crop view's future; this task only waits on it, and
         * cancelling the task cancels the future too.
         */
        private Future<Void> future;

        private boolean success = false;

        @Override
        protected void onCancelled() {
            super.onCancelled();

            if (future != null) {
                future.cancel(true);
                future = null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            fl_cheetah_container.setVisibility(View.VISIBLE);

            // Started on the UI thread because it reads the crop view; the output goes to
            // saveFile, which onCreateFinished must already have set.
            future = cvimg_to_crop.extensions()
                    .crop()
                    .quality(87)
                    .format(Bitmap.CompressFormat.PNG)
                    .into(saveFile);
        }

        @Override
        protected Void doInBackground(Void... params) {
            long ts = System.currentTimeMillis();
            try {

                // Blocks until the crop file is written; a failed or cancelled crop throws here
                // and lands in the catch with success false.
                future.get();

                Bitmap bmp = BitmapFactory.decodeFile(saveFile.getAbsolutePath());
                bmp = BitmapUtils.scaleBitmap(bmp, 150);
                bmp = BitmapUtils.cropCircleAreaFromBitmap(bmp);
                BitmapUtils.saveBitmapToFile(bmp, saveFile);

                // createdWatermark is written on the background thread and read on the UI thread
                // only after this method returns, through onPostExecute and respondWithOk.
                createdWatermark = Watermark.dummy(IdGenerator.getNextValue(), saveFile.getAbsolutePath());

                success = true;

            } catch (Exception ex) {
                Logger.e(TAG, "waitingWorker.doInBackground()", ex);
                success = false;
            } finally {
                Logger.d(TAG, "waitingWorker.doInBackground() AFTER " + (System.currentTimeMillis() - ts));
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            fl_cheetah_container.setVisibility(View.GONE);

            // If the activity is already finishing, for example after cancel, neither a result nor
            // a toast follows, though the overlay has already been hidden.
            if (isFinishing()) {
                return;
            }

            if (success) {
                respondWithOk();
            } else {
                PlatformUtils.showToast(R.string.lbl_error_occurred, true);
            }
        }
    }

}

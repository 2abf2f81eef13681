/*
 * Robolectric tests for the watermark picker, which loads watermarks from the local server into
 * the DAO and shows them after a leading no-watermark row. openPicker runs start-up and waits for
 * the progress bar to go away. The tests then tap rows, search by code, save or go back, and read
 * the selection and the activity result. The picture test registers a fake MediaStore provider and
 * follows both the camera and the gallery routes to the crop screen. It checks the cropped file's
 * size and transparency and that the new watermark becomes the selected last row.
 */
package com.pelmetia.ui.watermarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.pelmetia.Constants;
import com.pelmetia.InstantifyApplication;
import com.pelmetia.R;
import com.pelmetia.data.entities.Watermark;
import com.pelmetia.database.DaoFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Needs the local parse-server with the test seed (stubs/parse-server). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaterMarksActivityTest {

    // Seeded Watermark rows (src/test/resources/music/seed.js): featured, expired, and one not
    // featurable that is found by its code.
    private static final String FEATURED = "wm-featured";
    /**
     * Seeded ids used to check the filtering, plus the code that finds the non-featurable row.
     */
    private static final String EXPIRED = "wm-expired";
    private static final String NOT_FEATURABLE = "wm-code";
    private static final String NOT_FEATURABLE_CODE = "TONECODE";

    /**
     * Polls on the main looper with a 30-second wall-clock limit, advancing the looper clock 100
     * ms per pass so timed work runs.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static WaterMarksActivity openPicker() throws Exception {
        InstantifyApplication.initialiseSynchronus(); // the splash screen's work before the main screen
        final WaterMarksActivity activity = Robolectric.buildActivity(WaterMarksActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // A gone progress bar means the picker has finished loading and its list reflects
                // the store.
                return activity.findViewById(R.id.pb_progress).getVisibility() == View.GONE;
            }
        });
        return activity;
    }

    private static WatermarkRVAdapter adapter(Activity activity) {
        return (WatermarkRVAdapter) ((RecyclerView) activity.findViewById(R.id.rv_watermarks)).getAdapter();
    }

    /**
     * Scrolling between two looper steps makes the row laid out, so
     * findViewHolderForAdapterPosition returns a holder instead of null.
     */
    private static void tapRow(Activity activity, int position) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView rv = activity.findViewById(R.id.rv_watermarks);
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((WatermarkRVItemVH) rv.findViewHolderForAdapterPosition(position)).ll_watermark_container.performClick();
    }

    /**
     * Ids follow findAll order, which the tests use to map a stored watermark to an adapter
     * position.
     */
    private static List<String> storedWatermarkIds() {
        List<String> ids = new ArrayList<>();
        for (Watermark w : DaoFactory.get().getWatermarkDao().findAll()) {
            ids.add(w.getWatermarkId());
        }
        return ids;
    }

    @Test
    public void listsFeaturedWatermarksAfterNoWatermark() throws Exception {
        WaterMarksActivity activity = openPicker();
        List<String> ids = storedWatermarkIds();
        assertTrue(ids.contains(FEATURED));
        assertFalse(ids.contains(NOT_FEATURABLE));
        assertFalse(ids.contains(EXPIRED));
        // The adapter has one row more than the store: the no-watermark row is first and is
        // selected by default.
        assertEquals(ids.size() + 1, adapter(activity).getItemCount());
        assertEquals(Constants.NO_WATERMARK_ID, adapter(activity).getSelection().getId());
        // Uses the same findAll order as storedWatermarkIds, so the index of FEATURED there picks
        // the same record.
        Watermark featured = DaoFactory.get().getWatermarkDao().findAll().get(ids.indexOf(FEATURED));
        assertTrue(new File(featured.getSourceFileSavePath()).length() > 0);
    }

    @Test
    public void searchByCode() throws Exception {
        final WaterMarksActivity activity = openPicker();
        EditText code = activity.findViewById(R.id.etxt_logo_code);

        // Text of only spaces is rejected with the search warning toast and starts no search.
        code.setText("  ");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(activity.getString(R.string.search_warn), ShadowToast.getTextOfLatestToast());

        // An unknown code opens a dialog whose OK button closes it before the next search.
        code.setText("NO_SUCH_CODE");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok));
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();

        // The trailing space is expected to be ignored, so the code still finds the non-featurable
        // watermark and selects it.
        code.setText(NOT_FEATURABLE_CODE + " ");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return NOT_FEATURABLE_CODE.equals(adapter(activity).getSelection().getCode());
            }
        });
        // The found watermark is stored and shown, so the list still has exactly one row per
        // stored watermark plus the no-watermark row.
        assertEquals(storedWatermarkIds().size() + 1, adapter(activity).getItemCount());

        // after the search, a tap on another watermark moves the check mark to it
        int found = storedWatermarkIds().indexOf(NOT_FEATURABLE) + 1;
        int other = found == 1 ? 2 : 1;
        tapRow(activity, other);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView rv = activity.findViewById(R.id.rv_watermarks);
        assertEquals(View.VISIBLE, ((WatermarkRVItemVH) rv.findViewHolderForAdapterPosition(other)).img_selection.getVisibility());
        assertEquals(View.GONE, ((WatermarkRVItemVH) rv.findViewHolderForAdapterPosition(found)).img_selection.getVisibility());
        tapRow(activity, found);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Saving with the found watermark selected must also return its song under the audio key.
        activity.findViewById(R.id.txt_save).performClick(); // the found watermark comes back with its song
        assertNotNull(shadowOf(activity).getResultIntent().getSerializableExtra("KEY_SELECTED_WATERMARK_AUDIO"));
    }

    @Test
    public void tapSelectsTapAgainClearsAndSaveReturnsTheSelection() throws Exception {
        WaterMarksActivity activity = openPicker();
        // Row 1 maps to the first stored watermark because row 0 is the no-watermark entry.
        Watermark first = DaoFactory.get().getWatermarkDao().findAll().get(0);

        tapRow(activity, 1);
        assertEquals(first.getId(), adapter(activity).getSelection().getId());
        // Taps are spaced by real time, not looper time; the second tap on the same row clears the
        // selection back to no watermark.
        Thread.sleep(850);
        tapRow(activity, 1);
        assertEquals(Constants.NO_WATERMARK_ID, adapter(activity).getSelection().getId());
        Thread.sleep(850);
        tapRow(activity, 1);

        activity.findViewById(R.id.txt_save).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Watermark returned = (Watermark) shadow.getResultIntent().getSerializableExtra("KEY_SELECTED_WATERMARK");
        assertEquals(first.getId(), returned.getId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backCancels() throws Exception {
        WaterMarksActivity activity = openPicker();
        activity.findViewById(R.id.mrl_library_back_container).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /** Answers MediaStore the way getImagePath reads it: an id in column 0 and the file in _data. */
    public static class FakeMediaProvider extends ContentProvider {
        /**
         * Set by the test before the provider is queried and shared by every instance, so each
         * query returns the same file.
         */
        static String path;

        public boolean onCreate() {
            return true;
        }

        /**
         * Returns a single row for any Uri or selection: id "7" and the configured path.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{"7", path});
            return cursor;
        }

        public Uri insert(Uri uri, ContentValues values) {
            // Any insert, such as the camera output entry, gets an Uri ending in id 7.
            return Uri.withAppendedPath(uri, "7");
        }

        public String getType(Uri uri) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void createFromPictureCropsACircleAndSelectsIt() throws Exception {
        // A 400x300 solid red JPEG in the cache serves as both the camera and the gallery picture.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.jpg");
        Bitmap source = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(picture);
        source.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        FakeMediaProvider.path = picture.getAbsolutePath();
        // Registers the fake under the MediaStore authority, so the picker's MediaStore inserts
        // and queries are answered by it.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);

        WaterMarksActivity activity = openPicker();
        ShadowActivity shadow = shadowOf(activity);
        // Count before adding; because of the leading row, the new watermark's position will equal
        // this number.
        int before = adapter(activity).getItemCount();

        // camera route: the picture is written to the EXTRA_OUTPUT Uri, which reaches the crop screen
        activity.findViewById(R.id.mrl_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_take_picture).performClick();
        Intent camera = shadow.getNextStartedActivity();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera result carries no data, so the crop screen must get the Uri that was passed
        // as EXTRA_OUTPUT.
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadow.getNextStartedActivity();
        assertEquals(output.toString(), crop.getStringExtra("KEY_SOURCE_IMAGE"));

        // gallery route
        Thread.sleep(850);
        activity.findViewById(R.id.mrl_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_gallery).performClick();
        Intent gallery = shadow.getNextStartedActivity();
        // The gallery route returns the picked image as the result's data Uri.
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(output));
        crop = shadow.getNextStartedActivity();
        assertEquals(WatermarkImageCropActivity.class.getName(), crop.getComponent().getClassName());

        final WatermarkImageCropActivity cropActivity = Robolectric.buildActivity(WatermarkImageCropActivity.class, crop).setup().get();
        // Choosing starts the crop, and the screen finishes with its result once the file is
        // written.
        cropActivity.findViewById(R.id.txt_choose).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return cropActivity.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(cropActivity).getResultCode());
        Intent result = shadowOf(cropActivity).getResultIntent();
        Watermark created = (Watermark) result.getSerializableExtra("KEY_CREATED_WATERMARK");
        Bitmap png = BitmapFactory.decodeFile(created.getSourceFileSavePath());
        // The crop is 150 by 150: the corner pixel lies outside the circle and is transparent, and
        // the centre is opaque.
        assertEquals(150, png.getWidth());
        assertEquals(150, png.getHeight());
        assertEquals(0, Color.alpha(png.getPixel(0, 0)));
        int centre = png.getPixel(75, 75);
        assertEquals(255, Color.alpha(centre));
        // Loose thresholds allow for JPEG colour drift in the red source.
        assertTrue(Color.red(centre) > 200 && Color.green(centre) < 60);

        // Feeding the crop result back to the picker adds the new watermark and selects it.
        shadow.receiveResult(crop, Activity.RESULT_OK, result);
        assertEquals(created.getId(), adapter(activity).getSelection().getId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView rv = activity.findViewById(R.id.rv_watermarks);
        // The new watermark is the last row at position before, with its check mark shown.
        WatermarkRVItemVH row = (WatermarkRVItemVH) rv.findViewHolderForAdapterPosition(before);
        assertEquals(View.VISIBLE, row.img_selection.getVisibility());
        row = (WatermarkRVItemVH) rv.findViewHolderForAdapterPosition(before - 1);
        // The row before it is no longer last, so its right-margin spacer is hidden.
        assertEquals(View.GONE, row.v_margin_right.getVisibility()); // no longer the last row
        assertNotNull(DaoFactory.get().getWatermarkDao().find(created.getId()));
    }
}

/*
 * Tests the editor screen (MainActivity) under Robolectric and holds helpers that other test
 * classes import. The helpers are a SQLite media provider, looper pumping, reflection field reads,
 * a Song builder and editor start-up. Each test starts the editor through startMain, which hands
 * it a 720x720 surface and can feed a picker result with request 1982. Tests then drive clicks,
 * swipes or EventBus posts and read private SlideshowManager fields by reflection. setUp must run
 * first so the app's data and the media authority exist. SessionManager and ImageOperationManager
 * are reached through getINSTANCE, so their state is shared across the test code.
 */
package com.pelmetia.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelmetia.R;
import com.pelmetia.data.entities.Song;
import com.pelmetia.data.entities.Watermark;
import com.pelmetia.events.EventRefreshGLEngine;
import com.pelmetia.logic.SessionManager;
import com.pelmetia.logic.slideshow.SlideshowManager;
import com.pelmetia.ui.pickPhotos.PickPhotosActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Main screen jobs of the editor, run from MainActivity with the stand-in engine. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** MediaStore of the host: one SQLite table per kind (images, video, audio), columns added as used. */
    public static class MediaProvider extends ContentProvider {
        /**
         * In-memory database made in onCreate; every table lives only as long as this provider
         * instance.
         */
        private SQLiteDatabase db;

        @Override public boolean onCreate() { db = SQLiteDatabase.create(null); return true; }

        private String table(Uri uri, Iterable<String> columns) {
            String table = uri.getPathSegments().get(1);
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY)");
            Set<String> existing = new HashSet<>();
            try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                while (c.moveToNext()) existing.add(c.getString(1));
            }
            // Null columns, as from delete or a query without projection, only make sure the table
            // exists. Set.add returns false for a known name, so a repeated column is added once.
            if (columns != null) for (String column : columns) {
                if (existing.add(column)) db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column);
            }
            return table;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The projected columns are created before reading, so asking for a column nothing
            // ever wrote returns nulls instead of an SQL error.
            return db.query(table(uri, projection == null ? null : java.util.Arrays.asList(projection)), projection, selection, args, null, null, sort);
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the request URI; the first video insert gives
            // .../video/media/1.
            return ContentUris.withAppendedId(uri, db.insert(table(uri, values.keySet()), null, values));
        }
        @Override public int delete(Uri uri, String selection, String[] args) { return db.delete(table(uri, null), selection, args); }
        /**
         * New keys in the update values become columns first, as in insert.
         */
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return db.update(table(uri, v.keySet()), v, s, a); }
        @Override public String getType(Uri uri) { return null; }
    }

    /** What the splash screen does before the editor: the app's data, and the host's MediaStore */
    @Before
    public void setUp() {
        com.pelmetia.InstantifyApplication.initialiseSynchronus();
        // Registered again in every test, before any activity reads MediaStore.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /**
     * Runs only the main-looper tasks that are due now; it does not move the looper clock, so
     * delayed posts stay queued.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while other threads (engine, encoder, ffmpeg) work, until done or 60 s. */
    public static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // The deadline uses wall-clock time because the work happens on real threads. Each round
        // also moves the looper clock 50 ms, so delayed main-thread posts run too. The last value
        // of the condition is asserted, so a timeout fails the test instead of returning quietly.
        long end = System.currentTimeMillis() + 60000;
        boolean isDone;
        while (!(isDone = done.call()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(isDone);
    }

    /** Starts the editor, gives it the preview surface and picks images. */
    public static MainActivity startMain(String... images) throws Exception {
        // setup() takes the activity through create, start and resume before the surface is handed
        // over.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SurfaceView surfaceView = activity.findViewById(R.id.glview);
        // Calls the surface callback directly with a 720x720 RGBA_8888 size. The engine test below
        // expects this to leave the SlideshowManager initialised.
        activity.surfaceChanged(surfaceView.getHolder(), PixelFormat.RGBA_8888, 720, 720);
        // With no images, no picker result is sent and the editor keeps its empty state.
        if (images.length > 0) pick(activity, images);
        idle();
        return activity;
    }

    /** The photo picker's result (request 1982) */
    public static void pick(MainActivity activity, String... images) {
        // Stands in for the picker returning: the varargs array travels as a String[] extra under
        // the picker's output key.
        activity.onActivityResult(1982, Activity.RESULT_OK,
                new Intent().putExtra(PickPhotosActivity.KEY_OUTPUT_SELECTED_IMAGES_FROM_MOMENTS, images));
    }

    /**
     * Looks only in the object's own class, so a field declared in a superclass throws
     * NoSuchFieldException; MusicTabFragmentTest has a version that walks up the hierarchy.
     */
    public static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * The title doubles as the id, and the artist is built from it: song(".../one.mp3", "One") has
     * id "One" and artist "Artist of One".
     */
    public static Song song(String path, String title) {
        Song song = new Song();
        song.setId(title);
        song.setAudioLocalSavePath(path);
        song.setSongTitle(title);
        song.setSongArtist("Artist of " + title);
        return song;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sends down at (300, 300), a move halfway and an up at (300+dx, 300+dy), 10 ms apart. The
     * looper then moves 200 ms so anything the gesture posted, such as an animation, runs.
     * swipe(v, 300, 0) goes x 300 → 450 → 600; a negative dy swipes upward.
     */
    private static void swipe(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300 + dx / 2, 300 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void tabsSwitchThePages() throws Exception {
        MainActivity activity = startMain();
        RadioGroup tabs = activity.findViewById(R.id.rg_tabs);
        ViewPager pager = activity.findViewById(R.id.vp_fragment_container);
        tabs.check(R.id.tab_music);
        // Checking a tab must move the pager synchronously: images 0, music 1, settings 2.
        assertEquals(1, pager.getCurrentItem());
        tabs.check(R.id.tab_settings);
        assertEquals(2, pager.getCurrentItem());
        tabs.check(R.id.tab_images);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void surfaceStartsTheEngineAndPickedImagesPlay() throws Exception {
        MainActivity activity = startMain("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg");
        SlideshowManager manager = activity.getSlideshowManager();
        // isInitialized, medias and timer are read by reflection; a rename in SlideshowManager
        // breaks these lookups with NoSuchFieldException.
        assertEquals(true, field(manager, "isInitialized"));
        assertEquals(2, ((List<?>) field(manager, "medias")).size());
        assertNotNull(field(manager, "timer"));
        // Two picked images at default settings are expected to give a 3-second video.
        assertEquals("00:03", text(activity, R.id.settings_video_length_title));
    }

    @Test
    public void swipesChangeFilterAndThemeOnTheOverlay() throws Exception {
        MainActivity activity = startMain("/sdcard/DCIM/a.jpg");
        View preview = activity.findViewById(R.id.glview);
        // Horizontal swipes step the filter and vertical ones the theme. A right swipe moves
        // Default to Bwindi, and the left swipe brings it back. Up and then down move the theme to
        // Elephant and then Chameleon.
        swipe(preview, 300, 0);
        assertEquals("Bwindi", text(activity, R.id.txt_filter_name_change));
        swipe(preview, -300, 0);
        assertEquals("Default", text(activity, R.id.txt_filter_name_change));
        swipe(preview, 0, -300);
        assertEquals("Elephant", text(activity, R.id.txt_theme_name_change));
        swipe(preview, 0, 300);
        assertEquals("Chameleon", text(activity, R.id.txt_theme_name_change));
    }

    @Test
    public void settingsReachTheEngineAndShowTheVideoLength() throws Exception {
        MainActivity activity = startMain("/a.jpg", "/b.jpg", "/c.jpg", "/d.jpg", "/e.jpg");
        // Five images give 00:07 by default; the 6-second option then caps it at 00:06.
        assertEquals("00:07", text(activity, R.id.settings_video_length_title));
        activity.findViewById(R.id.settings_6sec).performClick();
        idle();
        assertEquals("00:06", text(activity, R.id.settings_video_length_title));
        activity.findViewById(R.id.settings_no_max).performClick();
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // The test calls onStopTrackingTouch itself after setProgress(0), as the end of a real
        // drag would. With no maximum, the same five images then give 00:15.
        seekBar.setProgress(0);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle();
        assertEquals("00:15", text(activity, R.id.settings_video_length_title));
        activity.findViewById(R.id.settings_manual).performClick();
        idle();
        // Manual mode is checked only through the button's text turning the orange highlight
        // colour.
        assertEquals(activity.getResources().getColor(R.color.instantify_orange),
                ((TextView) activity.findViewById(R.id.settings_manual)).getCurrentTextColor());
    }

    @Test
    public void songAndWatermarkReachTheEngine() throws Exception {
        MainActivity activity = startMain("/sdcard/DCIM/a.jpg");
        SlideshowManager manager = activity.getSlideshowManager();
        // Fields are read straight after post, with no idle, so the engine must update within the
        // post call.
        SessionManager.getINSTANCE().setUserSelectedSong(song("/sdcard/Music/one.mp3", "One"));
        EventBus.getDefault().post(EventRefreshGLEngine.getAudioChanged());
        assertEquals("One", field(manager, "title"));
        // Clearing the session song and posting again must drop the engine's audio entirely.
        SessionManager.getINSTANCE().setUserSelectedSong(null);
        EventBus.getDefault().post(EventRefreshGLEngine.getAudioChanged());
        assertNull(field(manager, "audio"));

        // Request 1134 is the watermark screen's result. Its audio extra must replace the engine
        // audio, and the isSettingWatermark flag must be false again once it is applied.
        Intent result = new Intent()
                .putExtra("KEY_SELECTED_WATERMARK", Watermark.dummy("w1", "/sdcard/w1.png"))
                .putExtra("KEY_SELECTED_WATERMARK_AUDIO", song("/sdcard/Music/two.mp3", "Two"));
        activity.onActivityResult(1134, Activity.RESULT_OK, result);
        assertEquals("/sdcard/Music/two.mp3",
                ((com.evdavio.shengine.gen.EngineAudio) field(manager, "audio")).getFilePath());
        assertFalse(((java.util.concurrent.atomic.AtomicBoolean) field(manager, "isSettingWatermark")).get());
    }

    @Test
    public void newAndNoImagesOpenThePickerWhoseResultReloadsTheEngine() throws Exception {
        MainActivity activity = startMain();
        ShadowActivity shadow = shadowOf(activity);
        // Both the no-images label and the New button must open the picker with request 1982. Each
        // getNextStartedActivityForResult call consumes one recorded start, so the second call
        // sees the second click.
        activity.findViewById(R.id.txt_no_images).performClick();
        assertEquals(1982, shadow.getNextStartedActivityForResult().requestCode);
        activity.findViewById(R.id.txt_new).performClick();
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(PickPhotosActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1982, started.requestCode);

        // The first picked image also becomes the blur background, and the no-images label must
        // hide once images exist.
        pick(activity, "/sdcard/DCIM/c.jpg", "/sdcard/DCIM/d.jpg", "/sdcard/DCIM/e.jpg");
        idle();
        assertEquals(3, ((List<?>) field(activity.getSlideshowManager(), "medias")).size());
        assertEquals("/sdcard/DCIM/c.jpg", SessionManager.getINSTANCE().getUserSelectedImageForBlurrBackground());
        assertEquals(View.GONE, activity.findViewById(R.id.txt_no_images).getVisibility());
    }

    @Test
    public void imagesTabOpensTheWatermarkScreen() throws Exception {
        MainActivity activity = startMain("/sdcard/DCIM/a.jpg");
        activity.findViewById(R.id.images_tab_watermark).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1134, started.requestCode);
        // The grid is expected to hold one item for the one picked image.
        assertEquals(1, ((android.widget.GridView) activity.findViewById(R.id.images_tab_grid)).getAdapter().getCount());
    }

    @Test
    public void imageOperationCallbacksQueuedBeforeTheListenerIsClearedAreDropped() throws Exception {
        com.pelmetia.logic.imageOperations.IImageOperationManager manager =
                com.pelmetia.logic.imageOperations.ImageOperationManager.getINSTANCE();
        final List<String> calls = new java.util.ArrayList<>();
        manager.setImageOperationListener(new com.pelmetia.logic.imageOperations.IImageOperationManager.IImageOperationListener() {
            @Override public void onCancel() { calls.add("cancel"); }
            @Override public void onStep1MomentsCalculated(List<String> images) { calls.add("moments"); }
            @Override public void onOperationsDone(com.pelmetia.logic.imageOperations.ImageOperationResult result) { calls.add("done"); }
        });
        // The operation runs on the manager's threadPoolExecutor, which is read below by
        // reflection.
        manager.updateAsync();
        // the single worker has finished once a task queued after it has run
        ((java.util.concurrent.ExecutorService) field(manager, "threadPoolExecutor")).submit(() -> { }).get();
        // The listener is cleared before the main looper runs anything. Callbacks queued for the
        // main thread during the work must then find no listener, which keeps the list empty.
        manager.setImageOperationListener(null);
        idle();
        assertTrue(calls.isEmpty());
    }

    @Test
    public void smartSelectAtStartFillsTheSelectionAndTheEngine() throws Exception {
        // Writes three real 64x48 JPEGs under DCIM and registers them as Camera photos. Their
        // DATE_TAKEN values are now, now − 60000 and now − 120000 ms, giving smart select real
        // images to read.
        for (int i = 0; i < 3; i++) {
            java.io.File photo = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/p" + i + ".jpg");
            photo.getParentFile().mkdirs();
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
                android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
            ContentValues values = new ContentValues();
            values.put(android.provider.MediaStore.Images.Media.DATA, photo.getPath());
            values.put(android.provider.MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis() - i * 60000L);
            values.put(android.provider.MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
            org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // As the splash does before opening the main screen.
        com.pelmetia.logic.imageOperations.ImageOperationManager.getINSTANCE().updateAsync();
        // Built by hand rather than with startMain, which idles only once; here the test must wait
        // for the smart-select animation to finish.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SurfaceView surfaceView = activity.findViewById(R.id.glview);
        activity.surfaceChanged(surfaceView.getHolder(), PixelFormat.RGBA_8888, 720, 720);
        // The animation container turning GONE marks smart select as done; the extra idle runs
        // whatever that step posted.
        idleUntil(() -> activity.findViewById(R.id.vg_cheetah_container).getVisibility() == View.GONE);
        idle();
        List<String> selection = SessionManager.getINSTANCE().getUserSelectedImagesOrSmartselectOrLastMoment();
        assertFalse(selection.isEmpty());
        // The engine must hold exactly as many media as the session's selection.
        assertEquals(selection.size(), ((List<?>) field(activity.getSlideshowManager(), "medias")).size());

        // Cancel on the finished selection opens the photo picker with the usual request 1982.
        activity.findViewById(R.id.txt_cancel).performClick();
        assertEquals(1982, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void smartSelectResultAfterTheScreenClosedDoesNotCrash() throws Exception {
        MainActivity activity = startMain();
        final Object imageOperations = com.pelmetia.logic.imageOperations.ImageOperationManager.getINSTANCE();
        // Waits for a ready result, so the first animation below finds one as soon as it starts.
        idleUntil(() -> field(imageOperations, "imageOperationResult") != null);
        View container = activity.findViewById(R.id.vg_cheetah_container);

        // a result ready at once keeps the animation 1.5 s more; the screen closes meanwhile
        SmartSelectAnimationComponent animation = new SmartSelectAnimationComponent();
        animation.initComponent(activity, container);
        animation.doActionComponent(null);
        idle();
        // The flag is set even though the delayed hide is still pending. destroyComponent then
        // runs before the 2 s idle fires it, and the test passes if that late hide does not throw.
        assertTrue((Boolean) field(animation, "smartSelectCompleted"));
        animation.destroyComponent();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        // a result delivered after 1.5 s hides the animation at once; the screen closed before it
        animation = new SmartSelectAnimationComponent();
        animation.initComponent(activity, container);
        // Real time, not looper time, so more than 1.5 s has passed since initComponent and the
        // immediate-hide branch is taken.
        Thread.sleep(1600);
        animation.doActionComponent(null);
        // Destroyed before idle, so the hide posted by doActionComponent runs only after the
        // component is gone.
        animation.destroyComponent();
        idle();
        assertTrue((Boolean) field(animation, "smartSelectCompleted"));
    }

    @Test
    public void blurredOnlineThumbnailLeavesTheDecodedBitmapToGlide() throws Exception {
        // A 64x64 PNG matches the size later requested from Glide's bitmap pool.
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the OS pick a free port, which is read back for the URL.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            android.widget.ImageView view = new android.widget.ImageView(activity);
            activity.setContentView(view);
            utils.ImageLoaderHelper.loadBlurredOrangeThumbnailImage(view, "http://127.0.0.1:" + server.getAddress().getPort() + "/orange.com/p.png");
            // A TransitionDrawable on the view shows the blurred thumbnail has been set with its
            // crossfade.
            idleUntil(() -> view.getDrawable() instanceof android.graphics.drawable.TransitionDrawable);
            // Glide takes the decoded photo back into its pool once the blur is done.
            assertFalse(com.bumptech.glide.Glide.get(activity).getBitmapPool()
                    .get(64, 64, android.graphics.Bitmap.Config.ARGB_8888).isRecycled());
        } finally {
            // Stopped in finally, so a failed assertion or timeout does not leave the server
            // running.
            server.stop(0);
        }
    }
}

/*
 * Robolectric tests that drive the photo picker through a fake MediaStore content provider and a
 * local folder that serves as the online service. addMedia creates a real temp file and queues its
 * provider row. scan runs the cached-info refresh and polls until the cached moments hold exactly
 * the added ids. open then builds the activity with preselected paths and idles the main looper,
 * and tests inspect rows through grid, row, flag and text. Finished refreshes are counted through
 * the EventBus subscription that setUp registers, and the static provider lists are cleared before
 * each test. Other tests call helpers directly: the paginated moments consumer, the vertical
 * layout manager, the cloud thread launcher and the disk cache download retry.
 */
package com.pelmetia.ui.pickPhotos;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrora.cloud.CloudAlbum;
import com.ixrora.cloud.CloudAlbumPage;
import com.ixrora.cloud.CloudAlbumPageReadyCallback;
import com.ixrora.cloud.CloudAlbumReadyCallback;
import com.ixrora.cloud.CloudMediaPage;
import com.ixrora.cloud.CloudMediaPageReadyCallback;
import com.ixrora.cloud.DjinnigAsyncTask;
import com.ixrora.cloud.DjinnIGConfiguration;
import com.ixrora.cloud.MediaService;
import com.ixrora.cloud.MediaServicesDirectory;
import com.ixrora.cloud.ServiceActivatedCallback;
import com.ixrora.djinnihttp.ErrorCallback;
import com.ixrora.standin.LocalFolderService;
import com.pelmetia.R;
import com.pelmetia.core.bindings.ImageData;
import com.pelmetia.data.entities.CachedInfoOnMedia;
import com.pelmetia.data.entities.CachedMoment;
import com.pelmetia.data.entities.OnlineFile;
import com.pelmetia.database.DaoFactory;
import com.pelmetia.events.EventMomentsCalculationFinished;
import com.pelmetia.logic.PaginatedMomentsConsumer;
import com.pelmetia.logic.RestLibManager;
import com.pelmetia.logic.SessionManager;
import com.pelmetia.logic.imageOperations.ImageOperationManager;
import com.pelmetia.ui.orange.login.WebLoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dummy.AndroidDjinnIGConfiguration;
import thirdParty.zoomRecyclerView.AdapterItem;
import thirdParty.zoomRecyclerView.ZoomImageView;
import thirdParty.zoomRecyclerView.adapters.BaseHeaderAdapter;
import thirdParty.zoomRecyclerView.layout.HeaderLinearLayoutManager;
import thirdParty.zoomRecyclerView.layout.VerticalLinearLayoutManager;
import thirdParty.zoomRecyclerView.ViewHolder;
import utils.AndroidFileSystem;
import utils.InstantifyDiskLruCache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo picker as MainActivity's "New" opens it, over photos and videos put in MediaStore
 * (files under a temp folder) and, for the online tab, the local-folder cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PickPhotosActivityTest {

    /**
     * All times are in milliseconds, and NOW is read once when the class loads, so every offset in
     * these tests is measured from that single instant.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long DAY = 24 * 60 * MINUTE;
    private static final long NOW = System.currentTimeMillis();

    /**
     * Each test gets a fresh folder, so addMedia and touch create files at real paths that the
     * media rows and online listings can point to.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Collects every moments-calculation event that arrives while this instance is registered;
     * tests wait on its size, e.g. 2 after scan followed by open.
     */
    private final List<EventMomentsCalculationFinished> calculations = new ArrayList<>();
    /**
     * Holds the string hash of each added path; scan expects the cached moments' ids to match this
     * list exactly.
     */
    private final List<String> mediaIds = new ArrayList<>();
    /**
     * Kept so a test can pause and resume the picker most recently opened.
     */
    private ActivityController<PickPhotosActivity> controller;

    /** MediaStore's "media" authority: answers the image and video queries from the rows added here. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider instance itself; setUp clears both
         * lists so rows never carry over between tests.
         */
        static final List<ContentValues> images = new ArrayList<>();
        static final List<ContentValues> videos = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        /**
         * Ignores selection, args and sortOrder, so rows come back in insertion order. The list is
         * picked by whether the URI path contains "video", and each projected column is filled
         * with row.get, giving null for any column the row lacks (e.g. latitude on media added
         * with latitude 0).
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : uri.getPath().contains("video") ? videos : images) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        /**
         * The provider is query-only: these overrides return null or 0 and change nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        // The lists are cleared before the provider is registered under the "media" authority, so
        // the first query of a test sees only that test's rows.
        MediaStoreProvider.images.clear();
        MediaStoreProvider.videos.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Registration is what lets onEvent receive EventMomentsCalculationFinished posts from the
        // default bus.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default bus outlives this instance, so without unregistering, this instance would
        // keep collecting events posted during later tests.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EventMomentsCalculationFinished event) {
        // With no thread mode given, EventBus calls this on the posting thread; tests read the
        // list after waitFor sees the expected size.
        calculations.add(event);
    }

    /**
     * Creates an empty file and adds its MediaStore row to the image or video list. A latitude of
     * 0 leaves out both coordinates, which makes the media location-less, and otherwise the
     * longitude is fixed. The id recorded for scan is String.valueOf(path.hashCode()). The
     * absolute path is returned because tests use it both as a preselection and as an expected
     * result.
     */
    private String addMedia(String name, long taken, float latitude, boolean video) throws Exception {
        String path = tmp.newFile(name).getAbsolutePath();
        ContentValues row = new ContentValues();
        row.put("_data", path);
        row.put("datetaken", taken);
        if (latitude != 0) {
            row.put("latitude", latitude);
            row.put("longitude", 2.35f);
        }
        row.put("_display_name", name);
        (video ? MediaStoreProvider.videos : MediaStoreProvider.images).add(row);
        mediaIds.add(String.valueOf(path.hashCode()));
        return path;
    }

    /** The refresh MainActivity runs before the picker opens; waits until the moments hold every added media. */
    private void scan() throws Exception {
        // The refresh runs asynchronously, so the wait below polls the DAO instead of relying on
        // this call returning.
        ImageOperationManager.getINSTANCE().updateCachedInfoAsync();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> ids = new ArrayList<>();
                // Flattens the media ids of every cached moment into one list.
                for (CachedMoment moment : DaoFactory.get().getCachedMomentDao().findAll()) ids.addAll(moment.getCachedInfoOnImageIds());
                // Both checks are needed: containsAll alone would pass with extra ids. For
                // example, with 5 added media the moments must hold exactly 5 ids, all of them
                // known.
                return ids.containsAll(mediaIds) && ids.size() == mediaIds.size();
            }
        });
    }

    private PickPhotosActivity open(String... preselected) {
        // The varargs array is passed as is, so open() with no arguments sends an empty array
        // rather than no extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickPhotosActivity.class)
                .putExtra(PickPhotosActivity.KEY_INPUT_SELECTED_IMAGES, preselected);
        // setup() runs create, start, postCreate, resume and visible; the controller is kept for
        // later pause and resume calls.
        controller = Robolectric.buildActivity(PickPhotosActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        // Runs main-looper tasks that are queued or due within the next 800 ms of virtual time, so
        // posted UI updates land before assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before any sleep, so an already true condition returns at once;
        // otherwise polling continues for up to 10 seconds of wall time, then fails with "timed
        // out".
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The real sleep gives background threads time to work, and the looper idle afterwards
            // delivers whatever they posted to the main thread.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static RecyclerView grid(Activity picker, int tab) {
        ViewPager pager = picker.findViewById(R.id.vp_tabs);
        // The pager adapter's fragment for the tab is looked up, then its grid; tab 0 is the
        // moments list and tab 1 is the online list.
        return ((PickPhotosPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.rv_pick_photos);
    }

    /** A tile's checked or video state, as ZoomImageView draws it. */
    private static boolean flag(View tile, String name) throws Exception {
        // Reads a private boolean on ZoomImageView by reflection; getBoolean fails unless the view
        // passed is itself a ZoomImageView, as the image rows' item views are here.
        java.lang.reflect.Field field = ZoomImageView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getBoolean(tile);
    }

    private static View row(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, so
        // this only works for rows already on screen after an idle.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void click(RecyclerView grid, int position, int viewId) {
        View row = row(grid, position);
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
        idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String count(Activity picker) {
        // The selection counter is looked up from the decor view, which makes it reachable
        // whichever tab's fragment is showing.
        return text(picker.getWindow().getDecorView(), R.id.txt_count_selected);
    }

    @Test
    public void momentsTabShowsMomentsNewestFirstWithHeadersChecksAndVideoBadge() throws Exception {
        // a1, a2 and a3 lie within 20 minutes of each other and form the newer moment; b1 and b2,
        // three days earlier, form the older one. Only a1 carries coordinates.
        addMedia("a1.jpg", NOW - 10 * MINUTE, 48.85f, false);
        addMedia("a2.mp4", NOW - 20 * MINUTE, 0, true);
        // The newer moment's header is expected to show the date of its earliest item, a3.
        long firstOfA = NOW - 30 * MINUTE;
        addMedia("a3.jpg", firstOfA, 0, false);
        String b1 = addMedia("b1.jpg", NOW - 3 * DAY, 0, false);
        addMedia("b2.jpg", NOW - 3 * DAY - 5 * MINUTE, 0, false);
        scan();

        // b1 is preselected, so its tile should open already checked.
        PickPhotosActivity picker = open(b1);
        RecyclerView grid = grid(picker, 0);

        // header A, a3 a2 a1, header B, b2 b1
        assertEquals(7, grid.getAdapter().getItemCount());
        View headerA = row(grid, 0);
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date(firstOfA)), text(headerA, R.id.tv_date));
        assertEquals(View.GONE, headerA.findViewById(R.id.tv_location).getVisibility());
        assertEquals("Select all", text(headerA, R.id.tv_select_all));
        assertEquals("Smart select", text(headerA, R.id.tv_smart_select));
        // The older moment has no coordinates on any item, so its header is expected to read
        // "Unknown location".
        assertEquals("Unknown location", text(row(grid, 4), R.id.tv_location));
        assertTrue(flag(row(grid, 2), "video"));
        assertFalse(flag(row(grid, 1), "video"));
        assertTrue(flag(row(grid, 6), "checked"));
        assertFalse(flag(row(grid, 5), "checked"));
        assertEquals("1 photos selected", count(picker));
    }

    @Test
    public void togglesSelectAllAndSmartSelectUpdateTheCount() throws Exception {
        // a0 to a11 are one minute apart in one moment, and b0 and b1 form a second moment:
        // positions 0 header, 1 to 12 photos (a11 first), 13 header, 14 and 15 photos.
        for (int i = 0; i < 12; i++) addMedia("a" + i + ".jpg", NOW - i * MINUTE, 0, false);
        addMedia("b0.jpg", NOW - 2 * DAY, 0, false);
        addMedia("b1.jpg", NOW - 2 * DAY - MINUTE, 0, false);
        scan();
        PickPhotosActivity picker = open();
        RecyclerView grid = grid(picker, 0);

        // Tapping a tile twice toggles its selection, so the counter returns to 0.
        click(grid, 1, 0);
        assertEquals("1 photos selected", count(picker));
        assertTrue(flag(row(grid, 1), "checked"));
        click(grid, 1, 0);
        assertEquals("0 photos selected", count(picker));

        // Select all on the second header takes both of its photos, and a second tap deselects
        // them.
        click(grid, 13, R.id.tv_select_all);
        assertEquals("2 photos selected", count(picker));
        assertEquals("Deselect all", text(row(grid, 13), R.id.tv_select_all));
        click(grid, 13, R.id.tv_select_all);
        assertEquals("0 photos selected", count(picker));

        // Smart select on the 12-photo moment is expected to choose 10 of them, and the label
        // flips to "Smart deselect" until it is tapped again.
        click(grid, 0, R.id.tv_smart_select);
        assertEquals("10 photos selected", count(picker));
        assertEquals("Smart deselect", text(row(grid, 0), R.id.tv_smart_select));
        click(grid, 0, R.id.tv_smart_select);
        assertEquals("0 photos selected", count(picker));
    }

    @Test
    public void sizePanelAndPinchSetColumnsAndFabIcon() throws Exception {
        for (int i = 0; i < 5; i++) addMedia("a" + i + ".jpg", NOW - i * MINUTE, 0, false);
        scan();
        PickPhotosActivity picker = open();
        HeaderLinearLayoutManager layout = (HeaderLinearLayoutManager) grid(picker, 0).getLayoutManager();
        ImageView fab = picker.findViewById(R.id.fab_change_images_size);

        // The size button opens the panel; choosing a size closes it, sets the grid zoom and swaps
        // the button icon to match.
        fab.performClick();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.rl_fab).getVisibility());
        picker.findViewById(R.id.fab_large).performClick();
        assertEquals(View.GONE, picker.findViewById(R.id.rl_fab).getVisibility());
        assertEquals(HeaderLinearLayoutManager.Zoom.X3, layout.getZoom());
        assertEquals(R.drawable.ic_fab_large_green, shadowOf(fab.getDrawable()).getCreatedFromResId());
        picker.findViewById(R.id.small_layout).performClick();
        assertEquals(HeaderLinearLayoutManager.Zoom.X1, layout.getZoom());
        assertEquals(R.drawable.ic_fab_small_green, shadowOf(fab.getDrawable()).getCreatedFromResId());
        // Idling before the pinch lets the layout settle at the small zoom, so the gesture starts
        // from X1.
        idle();

        // Spreading two fingers from 100 to 300 px apart is expected to move one step, from X1 to
        // X2.
        pinch(grid(picker, 0), 100, 300);
        assertEquals(HeaderLinearLayoutManager.Zoom.X2, layout.getZoom());
        assertEquals(R.drawable.ic_fab_medium_green, shadowOf(fab.getDrawable()).getCreatedFromResId());
    }

    /** Two fingers around the grid's centre, moving from one span apart to another. */
    private static void pinch(View view, float fromSpan, float toSpan) {
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        // Every event in the gesture shares this down time, which marks them as one gesture.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 1, cx, cy, 0));
        // Pointer index 1 is packed into the action bits, so this event puts the second finger
        // down fromSpan apart from the first.
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, fromSpan));
        for (int step = 1; step <= 4; step++) {
            // Four moves spread the span evenly; for 100 to 300 the spans are 150, 200, 250 and
            // 300.
            view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 2, cx, cy, fromSpan + (toSpan - fromSpan) * step / 4));
        }
        // The second finger lifts at the final span before the first finger lifts.
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, toSpan));
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 1, cx, cy, 0));
        idle();
    }

    /**
     * Builds an event with its pointers on one horizontal line through the centre: pointer 0 at cx
     * - span/2 and pointer 1 at cx + span/2. A single pointer with span 0 sits at the centre.
     */
    private static MotionEvent touch(long down, int action, int pointers, float cx, float cy, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = cx + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Each event takes the current uptime as its event time; meta and button state are 0, x
        // and y precision 1, and device, edge flags, source and flags 0.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void okNeedsThreePhotosClearEmptiesAndBackCancels() throws Exception {
        // a0 is newest, so the single moment lists a2, a1, a0 at positions 1 to 3.
        String a0 = addMedia("a0.jpg", NOW - MINUTE, 0, false);
        String a1 = addMedia("a1.jpg", NOW - 2 * MINUTE, 0, false);
        String a2 = addMedia("a2.jpg", NOW - 3 * MINUTE, 0, false);
        scan();
        PickPhotosActivity picker = open();
        RecyclerView grid = grid(picker, 0);

        click(grid, 1, 0);
        click(grid, 2, 0);
        // With two photos selected, OK shows a toast and the picker stays open.
        picker.findViewById(R.id.img_ok).performClick();
        assertEquals("You need to select at least 3 photos", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        click(grid, 3, 0);
        Thread.sleep(850); // OK ignores a second tap within 800 ms
        picker.findViewById(R.id.img_ok).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result holds the paths in the order they were tapped, which here is a2, a1, a0.
        assertArrayEquals(new String[]{a2, a1, a0},
                shadowOf(picker).getResultIntent().getStringArrayExtra(PickPhotosActivity.KEY_OUTPUT_SELECTED_IMAGES_FROM_MOMENTS));

        // A fresh picker opens with two preselected paths; Clear empties the selection, and a0 at
        // position 3 shows unchecked.
        picker = open(a0, a1);
        picker.findViewById(R.id.txt_clear).performClick();
        idle();
        assertEquals("0 photos selected", count(picker));
        assertFalse(flag(row(grid(picker, 0), 3), "checked"));
        // Back finishes with RESULT_CANCELED, even after the selection was cleared.
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    @Test
    public void resumeRefreshesMomentsAndNewItemsBubbleReloadsTheList() throws Exception {
        for (int i = 0; i < 3; i++) addMedia("a" + i + ".jpg", NOW - i * MINUTE, 0, false);
        scan();
        final PickPhotosActivity picker = open();
        // one from the scan, one from the picker's resume
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return calculations.size() == 2;
            }
        });
        assertEquals(4, grid(picker, 0).getAdapter().getItemCount());

        // b0 falls two days earlier, so the pause and resume refresh reports changed moments.
        addMedia("b0.jpg", NOW - 2 * DAY, 0, false);
        controller.pause().resume();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return calculations.size() == 3;
            }
        });
        // A refresh that changes the moments shows the new-items bubble instead of reloading the
        // list.
        assertTrue(calculations.get(2).momentsChanged);
        View bubble = picker.findViewById(R.id.txt_new_items);
        assertEquals(View.VISIBLE, bubble.getVisibility());

        bubble.performClick();
        idle();
        // After the bubble is tapped, the list holds two headers and four photos.
        assertEquals(6, grid(picker, 0).getAdapter().getItemCount());
    }

    @Test
    public void refreshWithoutAnyMediaStillFinishes() throws Exception {
        // With the provider empty, the picker's refresh is still expected to post exactly one
        // finished event.
        open();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return calculations.size() == 1;
            }
        });
    }

    @Test
    public void momentPagesThatFailStillReachTheListenerAndLaterPagesFollow() {
        final List<String> pages = new ArrayList<>();
        // Each page is recorded as "moments/processed/last".
        PaginatedMomentsConsumer.IPageConsumedListener listener = (moments, processed, last) -> pages.add(moments.size() + "/" + processed + "/" + last);
        // a first page of undated images, which the core cannot sort, then a dated one
        List<ImageData> images = new ArrayList<>();
        // The 1000 undated images fill the first page. The expected record, 0 moments of 1000
        // processed and not last, shows that undated images yield no moments but still count as
        // processed.
        for (int i = 0; i < 1000; i++) images.add(new ImageData().setImagePath("file:///p" + i + ".jpg"));
        // The single dated image makes a second, last page that yields one moment.
        images.add(new ImageData().setImagePath("file:///q.jpg").setDate(new Date(NOW)));
        new PaginatedMomentsConsumer().startConsuming(images, listener);
        // one undated image: its moment has no time
        new PaginatedMomentsConsumer().startConsuming(Arrays.asList(new ImageData().setImagePath("file:///r.jpg")), listener);
        // The third record comes from the second consumer: its lone undated image yields no
        // moment, and that page is both processed and last.
        assertEquals(Arrays.asList("0/1000/false", "1/1/true", "0/1/true"), pages);
    }

    /** The local-folder stand-in answering a moment later on another thread, as a remote service does. */
    static class LaterFolderService extends LocalFolderService {
        /**
         * Configured from the Robolectric application, like the app's own cloud setup.
         */
        LaterFolderService() {
            super(new AndroidDjinnIGConfiguration(RuntimeEnvironment.getApplication()));
        }

        /**
         * Runs the answer on a new thread after 100 ms; if that thread is interrupted during the
         * sleep, the answer is dropped.
         */
        static void later(final Runnable answer) {
            new Thread(() -> {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
                answer.run();
            }).start();
        }

        @Override
        public void isActivated(ServiceActivatedCallback callback, DjinnIGConfiguration config) {
            // The activation check is answered by the parent class, but only once the delay has
            // passed and on the delayed thread.
            later(() -> super.isActivated(callback, config));
        }

        /**
         * Wraps the parent's root album so that the album itself, its first album page and its
         * first media page each reach the caller later on another thread. The name passes straight
         * through, and error callbacks are handed on unchanged.
         */
        @Override
        public void root(final CloudAlbumReadyCallback onAlbumReady, ErrorCallback onError) {
            super.root(new CloudAlbumReadyCallback() {
                @Override
                public void onCloudAlbumReady(final CloudAlbum album) {
                    later(() -> onAlbumReady.onCloudAlbumReady(new CloudAlbum() {
                        @Override public String getName() { return album.getName(); }

                        @Override
                        public void firstCloudAlbumPage(final CloudAlbumPageReadyCallback cb, ErrorCallback onError) {
                            album.firstCloudAlbumPage(new CloudAlbumPageReadyCallback() {
                                @Override public void onCloudAlbumReady(CloudAlbumPage page) { later(() -> cb.onCloudAlbumReady(page)); }
                            }, onError);
                        }

                        @Override
                        public void firstCloudMediaPage(final CloudMediaPageReadyCallback cb, ErrorCallback onError) {
                            album.firstCloudMediaPage(new CloudMediaPageReadyCallback() {
                                @Override public void onPageReady(CloudMediaPage page) { later(() -> cb.onPageReady(page)); }
                            }, onError);
                        }
                    }));
                }
            }, onError);
        }
    }

    @Test
    public void servicesAndAlbumsThatAnswerLaterAreAllListed() throws Exception {
        File cloud = tmp.newFolder("cloud");
        new File(cloud, "Trips").mkdirs();
        // The cloud root holds folder Trips and file top.jpg, and the system property points the
        // folder service at that temp folder.
        String top = touch(new File(cloud, "top.jpg"));
        System.setProperty("instantify.cloud.folder", cloud.getAbsolutePath());
        final LaterFolderService service = new LaterFolderService();
        // Activates the service with the code the login redirect would carry; the map is mutable,
        // which a modifying implementation requires.
        service.authenticate(new HashMap<>(Collections.singletonMap("code", "local-folder")));
        RestLibManager manager = SessionManager.getINSTANCE().getRestLibManager();

        List<OnlineFile> files = manager.getOnlineFilesInDir(new RestLibManager.ActivatedService("later", "", service), "");
        // The folder is expected before the file, and a file's full-resolution URL is its absolute
        // local path.
        assertEquals(2, files.size());
        assertEquals("/Trips", files.get(0).getRelativePath());
        assertEquals(top, files.get(1).getImageFullResolutionUrl());

        // Swaps the manager's private services directory for one that lists only the delayed
        // service, so getActivatedServices has to wait on the late isActivated answer.
        java.lang.reflect.Field directory = RestLibManager.class.getDeclaredField("mediaServicesDirectory");
        directory.setAccessible(true);
        directory.set(manager, new MediaServicesDirectory() {
            @Override
            public ArrayList<MediaService> services() {
                return new ArrayList<MediaService>(Arrays.asList(service));
            }
        });
        final List<List<RestLibManager.ActivatedService>> answers = new ArrayList<>();
        try {
            manager.getActivatedServices(answers::add);
            waitFor(() -> answers.size() == 1);
            // Exactly one callback arrives, listing the single activated service.
            assertEquals(1, answers.get(0).size());
        } finally {
            // Sets the field to null whether or not the checks pass.
            directory.set(manager, null);
        }
    }

    @Test
    public void onlineTabLogsInBrowsesFoldersAndReturnsSelectedPaths() throws Exception {
        File cloud = tmp.newFolder("cloud");
        File trips = new File(cloud, "Trips");
        new File(trips, "Rome").mkdirs();
        // notes.txt sits beside the three images in Trips; the expected result lists only x1, x2
        // and x3.
        touch(new File(cloud, "top.jpg"));
        String x1 = touch(new File(trips, "x1.jpg"));
        String x2 = touch(new File(trips, "x2.png"));
        String x3 = touch(new File(trips, "x3.jpg"));
        touch(new File(trips, "notes.txt"));
        System.setProperty("instantify.cloud.folder", cloud.getAbsolutePath());

        final PickPhotosActivity picker = open();
        final ViewPager pager = picker.findViewById(R.id.vp_tabs);
        // The online tab is added asynchronously, so the test waits for the pager to reach two
        // pages.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter().getCount() == 2;
            }
        });
        assertEquals("folder", pager.getAdapter().getPageTitle(1));

        // Showing the tab asks to connect; Connect opens the login page.
        pager.setCurrentItem(1);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Folder", text(dialog.getWindow().getDecorView(), R.id.txt_title));
        dialog.findViewById(R.id.txt_connect).performClick();
        ShadowActivity.IntentForResult loginRequest = shadowOf(picker).getNextStartedActivityForResult();
        WebLoginActivity login = Robolectric.buildActivity(WebLoginActivity.class, loginRequest.intent).setup().get();
        WebView web = login.findViewById(R.id.wv_orange);
        Matcher redirect = Pattern.compile("instantify://[^\"]+").matcher(shadowOf(web).getLastLoadedUrl());
        assertTrue(redirect.find());
        // Feeding that redirect to the web view client finishes the login activity; its result is
        // then handed back to the picker by hand.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect.group());
        assertTrue(login.isFinishing());
        shadowOf(picker).receiveResult(loginRequest.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // The picker stores the redirect URL under the service-scoped key, which later runs read
        // to skip the login.
        assertEquals(redirect.group(), DaoFactory.get().getInternalConfigDao().readString("SERVICE_LOGIN_RESULT_URL_DB_PREFIX_KEY:folder"));

        // root: folder Trips, the root's own header, top.jpg
        final RecyclerView grid = grid(picker, 1);
        waitForItems(grid, 3);
        assertEquals("Trips", text(row(grid, 0), R.id.tv_date));
        // Selecting top.jpg and then tapping Clear shows that Clear also empties the online
        // selection.
        click(grid, 2, 0);
        assertEquals("1 photos selected", count(picker));
        picker.findViewById(R.id.txt_clear).performClick();
        idle();
        assertFalse(flag(row(grid, 2), "checked"));

        // Trips: folder Rome, Trips' header, x1, x2, x3; select all of it
        click(grid, 0, R.id.tv_date);
        waitForItems(grid, 5);
        assertEquals("Trips", text(picker.getWindow().getDecorView(), R.id.txt_title));
        assertEquals(View.GONE, picker.findViewById(R.id.ll_tabs_container).getVisibility());
        // Select all on Trips' own header, at position 1, takes its three images.
        click(grid, 1, R.id.tv_select_all);
        assertEquals("3 photos selected", count(picker));

        // back goes up to the root, whose photos stay unselected
        picker.findViewById(R.id.img_back).performClick();
        idle();
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.ll_tabs_container).getVisibility());
        assertFalse(flag(row(grid, 2), "checked"));
        assertEquals("3 photos selected", count(picker));

        // the size control sizes the online grid
        picker.findViewById(R.id.fab_change_images_size).performClick();
        picker.findViewById(R.id.fab_large).performClick();
        assertEquals(HeaderLinearLayoutManager.Zoom.X3, ((HeaderLinearLayoutManager) grid.getLayoutManager()).getZoom());

        // Three selections meet the minimum, so OK finishes with the paths in their listing order.
        picker.findViewById(R.id.img_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Arrays.asList(x1, x2, x3), Arrays.asList(shadowOf(picker).getResultIntent()
                .getStringArrayExtra(PickPhotosActivity.KEY_OUTPUT_SELECTED_IMAGES_FROM_MOMENTS)));
    }

    @Test
    public void backWhileASelectAllFolderLoadsLeavesTheShownFolderUnselected() throws Exception {
        File cloud = tmp.newFolder("cloud");
        File rome = new File(new File(cloud, "Trips"), "Rome");
        rome.mkdirs();
        touch(new File(cloud, "top.jpg"));
        touch(new File(rome, "r1.jpg"));
        System.setProperty("instantify.cloud.folder", cloud.getAbsolutePath());
        // logged in on an earlier run, nothing explored yet
        String tokenKey = "SERVICE_LOGIN_RESULT_URL_DB_PREFIX_KEY:folder";
        SessionManager.getINSTANCE().resetUserValues();
        DaoFactory.get().getInternalConfigDao().saveString(tokenKey, "instantify://login?code=local-folder");
        try {
            final PickPhotosActivity picker = open();
            final ViewPager pager = picker.findViewById(R.id.vp_tabs);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return pager.getAdapter().getCount() == 2;
                }
            });
            pager.setCurrentItem(1);

            // root: folder Trips, the root's header, top.jpg; Trips: folder Rome, Trips' header
            RecyclerView grid = grid(picker, 1);
            waitForItems(grid, 3);
            click(grid, 0, R.id.tv_date);
            // Trips shows only the Rome folder row and Trips' header, since Trips holds no files.
            waitForItems(grid, 2);

            // select-all on Rome starts loading it; back before it arrives shows the root
            row(grid, 0).findViewById(R.id.tv_select_all).performClick();
            picker.findViewById(R.id.img_back).performClick();
            assertEquals(3, grid.getAdapter().getItemCount());
            // The late answer is expected to select nothing in the root.
            assertEquals("0 photos selected", count(picker));
        } finally {
            // the other online test starts logged out, as on a first run
            SessionManager.getINSTANCE().resetUserValues();
            // Clearing the session and the saved URL makes the online test that starts with the
            // login dialog find no login.
            DaoFactory.get().getInternalConfigDao().saveString(tokenKey, null);
        }
    }

    @Test
    public void mediaWithASpaceInThePathOrWithoutDateTakenAreReadAtTheirDate() throws Exception {
        // Paths containing a space must still be read, with datetaken in milliseconds as their
        // timestamp.
        addMedia("my photo.jpg", NOW - MINUTE, 0, false);
        addMedia("my clip.mp4", NOW - 2 * MINUTE, 0, true);
        // date_modified is stored in whole seconds; the division truncates, so the expected value
        // is modified * 1000 milliseconds.
        long modified = (NOW - 3 * DAY) / 1000;
        addMedia("old.jpg", 0, 0, false);
        addMedia("old.mp4", 0, 0, true);
        // Index 1 of each list is old.jpg and old.mp4. Their datetaken of 0 is removed, leaving
        // only date_modified for the reader to fall back on.
        for (ContentValues row : Arrays.asList(MediaStoreProvider.images.get(1), MediaStoreProvider.videos.get(1))) {
            row.remove("datetaken");
            row.put("date_modified", modified);
        }

        List<String> read = new ArrayList<>();
        for (CachedInfoOnMedia media : AndroidFileSystem.readMediaFilesFromExternalStorage()) {
            read.add(new File(media.getImagePath()).getName() + " " + media.getTimestampInMillis());
        }
        // Images are expected before videos, each in the order they were added.
        assertEquals(Arrays.asList("my photo.jpg " + (NOW - MINUTE), "my clip.mp4 " + (NOW - 2 * MINUTE),
                "old.jpg " + modified * 1000, "old.mp4 " + modified * 1000), read);
    }

    @Test
    public void momentsGridEmptiesWhenEveryPhotoIsGoneAndLetsGoOfItsAdapter() throws Exception {
        addMedia("a0.jpg", NOW, 0, false);
        scan();
        final PickPhotosActivity picker = open();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return calculations.size() == 2;
            }
        });
        RecyclerView grid = grid(picker, 0);
        // One photo gives a header and one tile, both laid out as children.
        assertEquals(2, grid.getChildCount());

        // With the provider emptied, the next refresh finds no media at all.
        MediaStoreProvider.images.clear();
        controller.pause().resume();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return calculations.size() == 3;
            }
        });
        picker.findViewById(R.id.txt_new_items).performClick();
        idle();
        // After the bubble reload, the adapter is empty and no rows remain in the grid.
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(0, grid.getChildCount());

        // Detaches the adapter at the end, which the grid is expected to allow after it has
        // emptied.
        grid.setAdapter(null);
    }

    @Test
    public void verticalLayoutFollowsItemChangesAndDoesNotScrollShortContent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<AdapterItem> items = new ArrayList<>();
        // Both view types use the platform's simple list item layout, and the bind hooks do
        // nothing, so only the layout manager's handling of items is exercised.
        BaseHeaderAdapter<AdapterItem, AdapterItem> adapter = new BaseHeaderAdapter<AdapterItem, AdapterItem>(activity, items,
                android.R.layout.simple_list_item_1, android.R.layout.simple_list_item_1) {
            @Override protected void onBindHeader(ViewHolder holder, AdapterItem item, int position) { }
            @Override protected void onBindImage(ViewHolder holder, AdapterItem item, int position) { }
        };
        RecyclerView list = new RecyclerView(activity);
        // The layout manager is built with the argument 1 and starts with no items, so nothing is
        // laid out.
        list.setLayoutManager(new VerticalLinearLayoutManager(1));
        list.setAdapter(adapter);
        activity.setContentView(list);
        idle();
        assertEquals(0, list.getChildCount());

        AdapterItem row = new AdapterItem() {
            @Override
            public int getViewType() {
                return 0;
            }
        };
        // The same item is added three times, each with view type 0, and the whole data set is
        // reported as changed.
        items.addAll(Arrays.asList(row, row, row));
        adapter.notifyDataSetChanged();
        idle();
        assertEquals(3, list.getChildCount());
        items.remove(2);
        // A single removal is reported with notifyItemRemoved, and the layout is expected to drop
        // one child, leaving 2.
        adapter.notifyItemRemoved(2);
        idle();
        assertEquals(2, list.getLayoutManager().getChildCount());

        // The two rows fit inside the list, so a 100 px scroll is expected to leave the first
        // row's top at 0.
        list.scrollBy(0, 100);
        assertEquals(0, list.getLayoutManager().getChildAt(0).getTop());
        list.setAdapter(null);
    }

    @Test
    public void cloudLibraryTasksRunOffTheCallersThread() throws Exception {
        final CountDownLatch ran = new CountDownLatch(1);
        final Thread[] runner = new Thread[1];
        // The task records its thread and releases the latch. The wait allows up to 10 seconds,
        // and then the recorded thread must differ from the test thread.
        new AndroidDjinnIGConfiguration(RuntimeEnvironment.getApplication()).threadLauncher().startThread(new DjinnigAsyncTask() {
            @Override
            public void execute() {
                runner[0] = Thread.currentThread();
                ran.countDown();
            }
        });
        assertTrue(ran.await(10, TimeUnit.SECONDS));
        assertNotSame(Thread.currentThread(), runner[0]);
    }

    @Test
    public void onlineFileFailingOnceIsDownloadedOnTheNextTry() throws Exception {
        final AtomicInteger requests = new AtomicInteger();
        // Port 0 binds an ephemeral loopback port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body = "photo".getBytes();
                // The atomic counter makes the first request answer 500 and every later one 200,
                // each time with the body "photo".
                exchange.sendResponseHeaders(requests.getAndIncrement() == 0 ? 500 : 200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/photo.jpg";
            // The failed first download returns null, and the second call fetches and caches the
            // file.
            assertNull(InstantifyDiskLruCache.getINSTANCE().getCacheFileORDownloadFromUrlPlusHeaders(url, new HashMap<String, String>()));
            File file = InstantifyDiskLruCache.getINSTANCE().getCacheFileORDownloadFromUrlPlusHeaders(url, new HashMap<String, String>());
            assertEquals("photo", new String(Files.readAllBytes(file.toPath())));
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            server.stop(0);
        }
    }

    private static String touch(File file) throws Exception {
        // Creates an empty file if none exists and returns the absolute path, which the online
        // tests expect as URLs and results.
        file.createNewFile();
        return file.getAbsolutePath();
    }

    private static void waitForItems(final RecyclerView grid, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The online grid may still have no adapter while the folder loads, so the null
                // check comes before the count.
                return grid.getAdapter() != null && grid.getAdapter().getItemCount() == count;
            }
        });
        // Idles after the count matches so the rows are laid out and row() can find their holders.
        idle();
    }
}

/*
 * Tests the music tab inside a live MainActivity. @Before waits for the app's background song
 * import, replaces every stored song with six known ones, clears the session selection and opens
 * the editor with a 720x720 surface. Tests bind rows through the tab's own adapter and click them.
 * They then read the chosen song from SessionManager, and the playing and preview audio from
 * private SlideshowManager fields by reflection. Two small content providers answer the audio
 * picker's query, so onActivityResult with request 4125 can be called directly.
 */
package com.pelmetia.ui.musicTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.evdavio.shengine.gen.EngineAudio;
import com.pelmetia.InstantifyApplication;
import com.pelmetia.R;
import com.pelmetia.data.entities.Song;
import com.pelmetia.database.DaoFactory;
import com.pelmetia.database.SongDao;
import com.pelmetia.logic.SessionManager;
import com.pelmetia.ui.main.MainActivity;
import com.pelmetia.ui.main.tabs.TabsPagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import utils.PlatformUtils;

/** Music tab jobs, run in the editor (MainActivity) with the stand-in engine. */
@RunWith(RobolectricTestRunner.class)
public class MusicTabFragmentTest {

    /** The audio picker's content provider: one row with the columns the app reads. */
    public static class PickedAudioProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; it must be set before
         * the picker result is delivered.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DISPLAY_NAME});
            // The display name is the file's own name, so "picked song.mp3" becomes the imported
            // title below.
            cursor.addRow(new Object[]{path, "Me", new File(path).getName()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private MainActivity activity;
    private MusicTabFragment fragment;
    private RecyclerView list;

    @Before
    public void startEditorWithSongs() throws Exception {
        InstantifyApplication.initialiseSynchronus();
        final SongDao songDao = DaoFactory.get().getSongDao();
        // the bundled songs are read in the background at start; wait for them, then list only this test's songs
        idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() {
                return DaoFactory.get().getInternalConfigDao()
                        .readBoolean("ASSETS_SONGS_READ_KEY:" + PlatformUtils.getAppVersion(), false);
            }
        });
        for (Song song : songDao.findAll()) {
            songDao.delete(song);
        }
        // Types 1 to 4 are saved out of order. The list is expected to show type 1, then 4, then
        // 3, then 2, with Ant before Bee even though Bee is saved first.
        songDao.save(song("s2", 2, "Stock", "Remote"));
        songDao.save(song("s3b", 3, "Bundled", "Bee"));
        songDao.save(song("s3a", 3, "Bundled", "Ant"));
        songDao.save(song("s4", 4, "Spotify", "Track"));
        songDao.save(song("s1", 1, "Mine", "Own"));
        // With a null thumbnail path, s0 is expected to be left out of the list, giving 5 rows,
        // not 6.
        Song notDownloaded = song("s0", 2, "Missing", "Thumbnail");
        notDownloaded.setThumbnailLocalSavePath(null);
        songDao.save(notDownloaded);
        // Clears the user values and song held by the SessionManager singleton, so each test
        // starts with nothing selected.
        SessionManager.getINSTANCE().resetUserValues();
        SessionManager.getINSTANCE().setUserSelectedSong(null);

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SurfaceView surfaceView = activity.findViewById(R.id.glview);
        activity.surfaceChanged(surfaceView.getHolder(), PixelFormat.RGBA_8888, 720, 720);
        idle();
        ViewPager tabs = activity.findViewById(R.id.vp_fragment_container);
        // The adapter's item is treated as the tab shown on screen; onActivityResult is delivered
        // to it directly.
        fragment = (MusicTabFragment) ((TabsPagerAdapter) tabs.getAdapter()).getItem(TabsPagerAdapter.MUSIC_TAB_IDX);
        list = activity.findViewById(R.id.rv_music);
    }

    @Test
    public void listShowsUsableSongsInTypeOrderAndHeaderShowsSelection() throws Exception {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row's title reads "<title> <artist>".
            titles.add(row(i).txt_title.getText().toString());
        }
        assertEquals("[Mine Own, Spotify Track, Bundled Ant, Bundled Bee, Stock Remote]", titles.toString());
        // With no song chosen, the no-audio labels show and the selected-song header is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_audio_labels_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.vg_selected_music_container).getVisibility());
    }

    @Test
    public void tapPreviewsUseThisSelectsAndSecondTapStopsPreview() throws Exception {
        // Row 1 is s4. The first tap starts its preview, and a second tap on the same row must
        // stop it.
        row(1).rl_container.performClick();
        idle();
        assertEquals("/music/s4.mp3", preview().getFilePath());
        row(1).rl_container.performClick();
        idle();
        assertNull(preview());

        row(0).rl_container.performClick();
        idle();
        assertEquals("/music/s1.mp3", preview().getFilePath());
        MusicTabRVItemVH previewing = row(0);
        // The row being previewed shows its extra area with "use this".
        assertEquals(View.VISIBLE, previewing.rl_container_extra.getVisibility());
        // Choosing the previewed song stops the preview, stores it in the session, makes it the
        // engine audio and fills the header.
        previewing.txt_use_this.performClick();
        idle();
        assertNull(preview());
        assertEquals("s1", SessionManager.getINSTANCE().getUserSelectedSong().getId());
        assertEquals("/music/s1.mp3", engineAudio().getFilePath());
        assertEquals("Mine Own", headerTitle());
    }

    @Test
    public void shuffleSelectsAUsableSongAndDeleteRemovesItAndStopsPreview() throws Exception {
        // A preview is started first so the test can check that shuffle stops it.
        row(2).rl_container.performClick();
        idle();
        activity.findViewById(R.id.img_shuffle_song).performClick();
        idle();
        Song selected = SessionManager.getINSTANCE().getUserSelectedSong();
        // The pattern admits s1 to s4, s3a and s3b but not s0, so the shuffle must skip the song
        // without a thumbnail.
        assertTrue(selected.getId().matches("s[1-4]a?b?"));
        assertEquals(selected.getAudioLocalSavePath(), engineAudio().getFilePath());
        assertNull(preview());
        assertEquals(selected.getSongTitle() + " " + selected.getSongArtist(), headerTitle());

        // The second preview is there to check that delete stops it too. Deleting then clears the
        // session song and the engine audio, and shows the no-audio labels again.
        row(2).rl_container.performClick();
        idle();
        activity.findViewById(R.id.img_image_delete).performClick();
        idle();
        assertNull(SessionManager.getINSTANCE().getUserSelectedSong());
        assertNull(engineAudio());
        assertNull(preview());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_audio_labels_container).getVisibility());
    }

    @Test
    public void importedSongIsCopiedSelectedAndListedAndOtherFormatsAreRefused() throws Exception {
        // A 3-byte file whose name has a space; only its length is checked after the copy.
        File picked = new File(activity.getCacheDir(), "picked song.mp3");
        FileOutputStream out = new FileOutputStream(picked);
        out.write(new byte[]{1, 2, 3});
        out.close();
        PickedAudioProvider.path = picked.getAbsolutePath();
        Robolectric.setupContentProvider(PickedAudioProvider.class, "picked.audio");

        activity.findViewById(R.id.img_add_local_song).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The provider ignores the URI, so the id 7 is arbitrary; any URI under picked.audio
        // yields the single row.
        fragment.onActivityResult(4125, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked.audio/7")));
        // The import finishes off the main thread, so the test waits for the session selection
        // rather than idling once.
        idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() {
                return SessionManager.getINSTANCE().getUserSelectedSong() != null;
            }
        });
        Song song = SessionManager.getINSTANCE().getUserSelectedSong();
        // The copy must keep the 3 bytes, and the imported song must get type 1, which the
        // ordering test lists first.
        assertEquals(1, song.getType());
        assertEquals(3, new File(song.getAudioLocalSavePath()).length());
        assertEquals("picked song.mp3 Me", headerTitle());
        // Gives the list time to reload: 5 stored songs plus the imported one make 6.
        idleFor(1500);
        assertEquals(6, list.getAdapter().getItemCount());

        // notes.txt is never created; its extension alone must be refused at once, with no idle
        // before the toast check.
        PickedAudioProvider.path = new File(activity.getCacheDir(), "notes.txt").getAbsolutePath();
        fragment.onActivityResult(4125, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked.audio/8")));
        assertEquals(String.format(activity.getString(R.string.err_invalid_song_format),
                "mp3, mp4, flac, ogg, wav, m4a, aac, wma"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickWithoutAFilePathIsRefused() throws Exception {
        // Registered under its own authority, so it does not clash with PickedAudioProvider.
        Robolectric.setupContentProvider(NoPathAudioProvider.class, "nopath.audio");
        fragment.onActivityResult(4125, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nopath.audio/9")));
        assertEquals(String.format(activity.getString(R.string.err_invalid_song_format),
                "mp3, mp4, flac, ogg, wav, m4a, aac, wma"), ShadowToast.getTextOfLatestToast());
    }

    /** An audio picker whose row has no file path. */
    public static class NoPathAudioProvider extends PickedAudioProvider {
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // No DATA column at all, so the picked row has no file path to read.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DISPLAY_NAME});
            cursor.addRow(new Object[]{"Me", "song.mp3"});
            return cursor;
        }
    }

    private static Song song(String id, int type, String title, String artist) {
        Song song = new Song();
        song.setId(id);
        song.setType(type);
        song.setSongTitle(title);
        song.setSongArtist(artist);
        // Paths derive from the id, so song("s4", ...) plays "/music/s4.mp3", the value the
        // preview checks expect.
        song.setAudioLocalSavePath("/music/" + id + ".mp3");
        song.setThumbnailLocalSavePath("/music/" + id + ".jpg");
        return song;
    }

    /** A list row bound by the tab's own adapter (a fresh holder each call, so each tap counts). */
    private MusicTabRVItemVH row(int position) {
        // Moves the looper a second first, so a pending list reload lands before the row is bound.
        idleFor(1000);
        MusicTabRVAdapter adapter = (MusicTabRVAdapter) list.getAdapter();
        MusicTabRVItemVH holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    private String headerTitle() {
        View header = activity.findViewById(R.id.vg_selected_music_container);
        // Asserts visibility first, so a hidden header fails here instead of returning stale text.
        assertEquals(View.VISIBLE, header.getVisibility());
        return ((TextView) header.findViewById(R.id.txt_title)).getText().toString();
    }

    private EngineAudio preview() throws Exception {
        // The preview audio sits one level deeper, in the manager's slideshowController, while the
        // chosen audio sits on the manager.
        return (EngineAudio) field(field(activity.getSlideshowManager(), "slideshowController"), "audioPreview");
    }

    private EngineAudio engineAudio() throws Exception {
        return (EngineAudio) field(activity.getSlideshowManager(), "audio");
    }

    private static Object field(Object target, String name) throws Exception {
        // Walks up from the runtime class, so fields declared in a superclass are found as well.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Runs only tasks due now, without moving the looper clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the looper clock by the given time and runs everything that falls due.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        // At most 200 rounds of 50 ms real sleep, about 10 s. Unlike MainActivityTest.idleUntil,
        // the looper clock does not move here, so delayed posts stay queued. The condition is
        // checked once more and asserted.
        for (int i = 0; i < 200 && !done.call(); i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }
}

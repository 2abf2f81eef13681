/*
 * Robolectric tests of song storage. They cover the bundled assets being read into SongDao once
 * per app version, and the connectivity receiver starting StockAudioDownloadService, which stores
 * the server's stock and Spotify songs and then starts WatermarkService. They also cover the
 * Spotify lookup by id. Each test begins with the app initialised, the asset read finished and the
 * song table emptied. The test instance subscribes to EventBus only around the call it measures,
 * so newSongEvents counts that call alone.
 */
package com.pelmetia.downloadAudios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.pelmetia.InstantifyApplication;
import com.pelmetia.data.entities.Song;
import com.pelmetia.database.DaoFactory;
import com.pelmetia.database.SongDao;
import com.pelmetia.events.EventNewRemoteSong;
import com.pelmetia.ui.watermarks.WatermarkService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import utils.AndroidFileSystem;
import utils.LocalStockSongsReader;
import utils.PlatformUtils;

/**
 * Song sources: the bundled assets, the remote stock songs of the local parse-server (started and seeded by
 * build/test.sh: stubs/parse-server/start.sh, src/test/resources/music/seed.sh) and the Spotify track lookup.
 */
@RunWith(RobolectricTestRunner.class)
public class SongSourcesTest {

    /**
     * Incremented under the instance lock, so counts from whichever thread posts are not lost.
     */
    private int newSongEvents;
    private SongDao songDao;

    @Subscribe
    public synchronized void onEvent(EventNewRemoteSong event) {
        newSongEvents++;
    }

    @Before
    public void startApp() throws Exception {
        InstantifyApplication.initialiseSynchronus();
        songDao = DaoFactory.get().getSongDao();
        // The asset read started by initialisation must finish first; otherwise it could add songs
        // back after the table is emptied.
        waitForAssetsRead();
        for (Song song : songDao.findAll()) {
            songDao.delete(song);
        }
    }

    @Test
    public void bundledSongsAreStoredOncePerAppVersion() throws Exception {
        String readKey = "ASSETS_SONGS_READ_KEY:" + PlatformUtils.getAppVersion();
        // The read key carries the app version; clearing it makes the next read store the assets
        // again.
        DaoFactory.get().getInternalConfigDao().saveBoolean(readKey, false);
        EventBus.getDefault().register(this);
        LocalStockSongsReader.readAndMoveAssetsSongsAsync(InstantifyApplication.INSTANCE);
        waitForAssetsRead();
        EventBus.getDefault().unregister(this);

        List<Song> songs = songDao.findAllUsable();
        assertEquals(2, songs.size());
        // One EventNewRemoteSong per stored bundled song.
        assertEquals(2, newSongEvents);
        // Relies on the order findAllUsable returns.
        Song bright = songs.get(0);
        assertEquals("Bright Tone", bright.getSongTitle());
        assertEquals("Instantify", bright.getSongArtist());
        assertEquals(3, bright.getType());
        assertTrue(new File(bright.getAudioLocalSavePath()).length() > 0);
        assertTrue(new File(bright.getThumbnailLocalSavePath()).length() > 0);
        assertEquals(2.0, bright.getID3Metadata().get("loop_duration"));
        assertEquals(0.25, ((List<?>) bright.getID3Metadata().get("beats")).get(0));

        songDao.delete(bright);
        // The key is now true, so this read is skipped: the deleted song is not restored and one
        // song remains. The test only idles the looper, because waiting for the key would return
        // at once.
        LocalStockSongsReader.readAndMoveAssetsSongsAsync(InstantifyApplication.INSTANCE);
        waitForMainLooperTasks();
        assertEquals(1, songDao.findAllUsable().size());
    }

    @Test
    public void connectivityChangeSyncsRemoteStockSongsFromParse() throws Exception {
        // Resetting the flag makes the watermark download due again, so WatermarkService is
        // expected to start after the sync.
        DaoFactory.get().getInternalConfigDao().saveBoolean("WATERMARKS_DOWNLOADED_ONCE", false);
        // the app start may have asked for a sync under a minute ago; the receiver's own start is tested here
        ReflectionHelpers.setStaticField(StockAudioDownloadService.class, "LAST_START", -1L);
        // Drops services recorded earlier, so the next recorded start is the receiver's own.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        new NetworkStateChangeReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Robolectric only records startService, so the test takes the intent and runs the service
        // itself.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(StockAudioDownloadService.class.getName(), started.getComponent().getClassName());

        EventBus.getDefault().register(this);
        // onHandleIntent runs on the test thread, so the songs are stored and the events posted by
        // the time it returns.
        Robolectric.buildService(StockAudioDownloadService.class, started).create().get().onHandleIntent(started);
        EventBus.getDefault().unregister(this);

        List<Song> songs = songDao.findAllUsable();
        assertEquals(2, songs.size());
        Song spotify = songs.get(0);
        assertEquals("Spotify Tone", spotify.getSongTitle());
        assertEquals("Local Artist", spotify.getSongArtist());
        assertEquals(4, spotify.getType());
        assertEquals("localSpotifyTone1", spotify.getSpotifyId());
        Song stock = songs.get(1);
        assertEquals("Stock Tone", stock.getSongTitle());
        assertEquals("Local Band", stock.getSongArtist());
        assertEquals(2, stock.getType());
        // Stock audio is saved in the storage directory under the song id plus ".mp3".
        assertEquals(new File(AndroidFileSystem.getStorageDir(), stock.getId() + ".mp3").getAbsolutePath(),
                stock.getAudioLocalSavePath());
        assertTrue(new File(stock.getThumbnailLocalSavePath()).length() > 0);
        assertEquals(0.5, ((List<?>) stock.getID3Metadata().get("beats")).get(0));
        assertEquals(2, newSongEvents);
        // After the sync, the next recorded start is WatermarkService.
        assertEquals(WatermarkService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void spotifySongIsFetchedByIdWithAudioAndThumbnail() throws Exception {
        File dir = AndroidFileSystem.getTempDir();
        Song song = InstantifyAudioUtils.getSpotifySongEnsureIsUsable("localSpotifyTrack1", dir);
        assertNotNull(song);
        assertEquals(4, song.getType());
        assertEquals("localSpotifyTrack1", song.getSpotifyId());
        assertEquals("Watermark Tone", song.getSongTitle());
        assertEquals("Local Artist", song.getSongArtist());
        assertEquals(new File(dir, song.getId() + ".mp3").getAbsolutePath(), song.getAudioLocalSavePath());
        assertTrue(new File(song.getAudioLocalSavePath()).length() > 0);
        assertTrue(new File(song.getThumbnailLocalSavePath()).length() > 0);
        assertNotNull(song.getID3Metadata());

        // An unknown track id gives null rather than an exception.
        assertNull(InstantifyAudioUtils.getSpotifySongEnsureIsUsable("noSuchTrack", dir));
    }

    private static void waitForAssetsRead() throws Exception {
        String readKey = "ASSETS_SONGS_READ_KEY:" + PlatformUtils.getAppVersion();
        // Polls up to 200 times, about 50 ms each, so the read has roughly ten seconds before the
        // assertion fails.
        for (int i = 0; i < 200 && !DaoFactory.get().getInternalConfigDao().readBoolean(readKey, false); i++) {
            waitForMainLooperTasks();
        }
        assertTrue(DaoFactory.get().getInternalConfigDao().readBoolean(readKey, false));
    }

    private static void waitForMainLooperTasks() throws Exception {
        // idle runs the tasks posted to the main thread, and the sleep gives background threads
        // time to post more.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }
}

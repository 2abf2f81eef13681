/*
 * Background sync of remote songs. Each run looks up which backend class to query, stores a Song
 * for every remote entry not yet in the local song store, then downloads missing audio files and
 * thumbnails for remote songs and announces those that gained both. startService is the throttled
 * entry point, called by the network receiver and by a main-thread retry timer. isRunning marks a
 * run in progress so overlapping requests are deferred. After each run, whether or not it failed,
 * the watermark service is started.
 */
package com.pelmetia.downloadAudios;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.syleto.utils.ArrayUtils;
import com.pelmetia.InstantifyApplication;
import com.pelmetia.R;
import com.pelmetia.data.entities.ParseStockAudio;
import com.pelmetia.data.entities.Song;
import com.pelmetia.database.DaoFactory;
import com.pelmetia.database.SongDao;
import com.pelmetia.events.EventNewRemoteSong;
import com.pelmetia.ui.watermarks.WatermarkService;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

import utils.AndroidFileSystem;
import utils.Logger;
import utils.PlatformUtils;

/**
 * An {@link IntentService} subclass that syncs stock audio entries and
 * downloads their audio files and thumbnails to local storage.
 */
public class StockAudioDownloadService extends IntentService {

    private static final String TAG = StockAudioDownloadService.class.getSimpleName();
    /**
     * Time of the last accepted start in milliseconds; -1 means no start yet in this process.
     */
    private static long LAST_START = -1;
    private static AtomicBoolean isRunning = new AtomicBoolean(false);
    private static long MIN_INTERVAL_AUTO_RESTART = 60000L;
    /**
     * Bound to the main looper, so retries call startService on the main thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            startService();
        }
    };
    private static boolean parseInited = false;

    public StockAudioDownloadService() {
        super(TAG);
    }

    /**
     * Starts the service only when online, with no run in progress, and at least 60000 ms after
     * the last start; a call 30000 ms after a start does nothing and schedules no retry. When
     * offline or running, any pending retry is replaced by one 60000 ms later.
     */
    public static void startService() {
        if (PlatformUtils.isOnline() && !isRunning.get()) {
            if ((LAST_START == -1) || (System.currentTimeMillis() - LAST_START >= MIN_INTERVAL_AUTO_RESTART)) {
                Context context = InstantifyApplication.INSTANCE;
                context.startService(new Intent(context, StockAudioDownloadService.class));
                LAST_START = System.currentTimeMillis();
                // A started run makes a pending retry unnecessary.
                handler.removeCallbacks(runnable);
            }
        } else {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, MIN_INTERVAL_AUTO_RESTART);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.d(TAG, "onHandleIntent() BEGIN");

        // Static flag; the application initializes Parse once per process.
        if (!parseInited) {
            // Runs synchronously before the Parse queries below are issued.
            InstantifyApplication.initialiseSynchronus();
            parseInited = true;
        }

        try {
            isRunning.set(true);
            // The first ChosenAudioClass object supplies, in its name field, the class whose
            // objects are then listed; a failure in either query ends the whole run through the
            // catch.
            ParseQuery<ParseObject> query = ParseQuery.getQuery(ParseQuery.getQuery("ChosenAudioClass").getFirst()
                    .getString("name"));
            List<ParseObject> parObjList = query.find();
            SongDao songDao = DaoFactory.get().getSongDao();
            File storageDir = AndroidFileSystem.getStorageDir();
            for (ParseObject parseObj : parObjList) {
                ParseStockAudio parseStockAudio = ParseStockAudio.from(parseObj);
                String id = parseStockAudio.getId();
                // Existing ids are skipped, so local paths already recorded for a song are never
                // overwritten by the remote entry.
                if (!songDao.exists(id)) {
                    Song song = new Song();
                    song.setId(id);
                    song.setSpotifyId(parseStockAudio.getSpotifyId());
                    song.setAudioUrlPath(parseStockAudio.getPreviewUrl());
                    // A missing Spotify id marks the entry as stock audio rather than Spotify
                    // audio.
                    if(parseStockAudio.getSpotifyId() == null) { // this is stock audio
                        song.setType(Song.TYPE_REMOTE_DEFAULT_SONG);
                    } else { // this is musicfy audio
                        song.setType(Song.TYPE_REMOTE_SPOTIFY_SONG);
                    }
                    song.setSongTitle(parseStockAudio.getTitle());
                    song.setSongArtist(ArrayUtils.createTokenableString(parseStockAudio.getArtists(), " "));
                    song.setThumbnailUrlPath(parseStockAudio.getThumbnails()[0].getUrl());
                    // Metadata comes from the remote analysis, not from the audio file.
                    song.setID3Metadata(parseStockAudio.getStockAnalysis());
                    songDao.save(song);
                }
            }
            // The second pass covers every stored song, including ones saved by earlier runs whose
            // downloads failed, so those downloads are tried again.
            List<Song> songs = songDao.findAll();
            for (Song song : songs) {
                if((song.getType() == Song.TYPE_REMOTE_DEFAULT_SONG || song.getType() == Song.TYPE_REMOTE_SPOTIFY_SONG) && 
                        ((song.getAudioLocalSavePath() == null) || (song.getThumbnailLocalSavePath() == null) || (song.getID3Metadata() == null))) {
                    boolean audioDownloaded = false;
                    boolean thumbnailDownload = false;
                    // Each part is saved right after its attempt, so a later failure does not lose
                    // earlier progress.
                    if (song.getAudioLocalSavePath() == null) {
                        audioDownloaded = InstantifyAudioUtils.downloadAudioFile(song, storageDir);
                        songDao.save(song);
                    }
                    if (song.getThumbnailLocalSavePath() == null) {
                        thumbnailDownload = InstantifyAudioUtils.downloadThumbnailForAudio(song, storageDir);
                        songDao.save(song);
                    }
                    // Both flags start false and are set only by downloads made in this pass, so
                    // the event is posted only when audio and thumbnail were both fetched now.
                    if (audioDownloaded && thumbnailDownload) {
                        EventBus.getDefault().post(new EventNewRemoteSong(song.getId()));
                    }
                }
            }
        } catch (Exception e) {
            Logger.ec(TAG, "onHandleIntent()", e);
        } finally {
            // Cleared in finally so an exception never leaves startService deferring every
            // request.
            isRunning.set(false);
        }
        // Runs after every pass, failed ones included.
        WatermarkService.startServiceFromAudioDownloadService();
        Logger.d(TAG, "onHandleIntent() END");
    }
}

/*
 * Robolectric tests for the save job and the engine pieces it uses, with two ways of running. The
 * end-to-end tests make real media with the host's ffmpeg and ffprobe under the emulated external
 * storage. They open the main screen with those files, tap save, and follow the saving screen
 * until it opens the library. Then they check the newest MediaStore video row and probe the
 * written MP4 for its streams. The remaining tests drive the engine's GL task thread, song player
 * and video decoder directly. They use latches, helper threads and Robolectric's MediaPlayer
 * shadow to control when work starts, stalls or fails.
 */
package com.pelmetia.ui.saving;

import static com.pelmetia.ui.main.MainActivityTest.idle;
import static com.pelmetia.ui.main.MainActivityTest.idleUntil;
import static com.pelmetia.ui.main.MainActivityTest.song;
import static com.pelmetia.ui.main.MainActivityTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.os.Environment;
import android.provider.MediaStore;

import com.evdavio.shengine.gen.AudioControllerDelegate;
import com.evdavio.shengine.gen.CompletionHandler;
import com.evdavio.shengine.gen.EngineAudio;
import com.evdavio.shengine.gen.EngineMedia;
import com.evdavio.shengine.gen.GLTask;
import com.evdavio.shengine.impl.audio.AudioControllerImpl;
import com.evdavio.shengine.impl.common.UtilsImpl;
import com.evdavio.shengine.impl.concurrency.GLTaskManagerImpl;
import com.evdavio.shengine.impl.visuals.GLVideoDecoderImpl;
import com.pelmetia.R;
import com.pelmetia.events.EventRefreshGLEngine;
import com.pelmetia.logic.SessionManager;
import com.pelmetia.ui.library.LibraryActivity;
import com.pelmetia.ui.main.MainActivity;
import com.pelmetia.ui.main.MainActivityTest;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Save job: from the save control to the video in Pictures/, MediaStore and the library. */
@RunWith(RobolectricTestRunner.class)
public class SaveSlideshowTest {

    @Before
    public void setUp() {
        // Reuses the main screen tests' setup, so every test here starts from the same prepared
        // environment that startMain expects.
        new MainActivityTest().setUp();
    }

    /** Runs the host's ffmpeg/ffprobe and returns its output */
    private static String run(String... command) throws Exception {
        // Merging stderr into stdout lets one reader drain everything, so a chatty tool cannot
        // stall on a full error pipe, and its error log ends up in the assertion message.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            // Reads until the process closes its output, which normally happens when it exits, so
            // waitFor below returns promptly.
            for (String line; (line = reader.readLine()) != null; ) out.append(line).append('\n');
        }
        // A non-zero exit code fails the test, and the collected output (ffmpeg's log) becomes the
        // failure message.
        assertEquals(out.toString(), 0, process.waitFor());
        return out.toString();
    }

    private static File media(String name) {
        // Paths are relative to Robolectric's emulated external storage, so "Music/one.m4a" lands
        // in a Music folder under that directory rather than on the host's real card.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // Creates the parent folder so ffmpeg or createNewFile can write the file; the result is
        // ignored because the folder may already exist.
        file.getParentFile().mkdirs();
        return file;
    }

    /** Taps save, runs the saving screen until it opens the library, and returns the saved row's file. */
    private static String save(MainActivity activity, String title) throws Exception {
        activity.findViewById(R.id.mrl_save_container).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // screen is seen exactly once.
        Intent saving = shadowOf(activity).getNextStartedActivity();
        assertEquals(SavingActivity.class.getName(), saving.getComponent().getClassName());
        // setup() runs the saving screen through create, start and resume with the intent the main
        // screen built, which starts the save job.
        final SavingActivity savingActivity = Robolectric.buildActivity(SavingActivity.class, saving).setup().get();
        final Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it popped; polling stops at the
        // first activity the saving screen starts.
        idleUntil(() -> (next[0] = shadowOf(savingActivity).getNextStartedActivity()) != null);
        assertEquals(LibraryActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(savingActivity.isFinishing());

        // Queries every external video row with no selection or sort order and reads only the file
        // path and title.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE}, null, null, null)) {
            // Takes the last row in the provider's default order as the row this save just
            // inserted.
            assertTrue(cursor.moveToLast());
            assertEquals(title, cursor.getString(1));
            String path = cursor.getString(0);
            // The file must sit in a Pictures folder and be named instantify_ followed by a
            // four-digit year, then two-digit groups separated as YYYY_MM_DD-HH_MM_SS, and end in
            // .mp4.
            assertTrue(path, path.matches(".*/Pictures/instantify_\\d{4}_\\d\\d_\\d\\d-\\d\\d_\\d\\d_\\d\\d\\.mp4"));
            assertTrue(new File(path).length() > 0);
            return path;
        }
    }

    private static String streams(String path) throws Exception {
        // Prints one codec_type per stream, and csv=p=0 drops the section prefix, so a file with
        // one video and one audio stream yields "video\naudio\n" in stream order.
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", path);
    }

    @Test
    public void savedVideoHasTheSongAndOpensTheLibrary() throws Exception {
        File songFile = media("Music/one.m4a");
        // Generates a 5-second sine tone as the song file; -y overwrites a file left from an
        // earlier run.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=d=5", songFile.getPath());
        MainActivity activity = startMain("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg");
        // Selects the tone as the session song, and the audio-changed event below lets the main
        // screen reload it before idle() runs the pending work.
        SessionManager.getINSTANCE().setUserSelectedSong(song(songFile.getPath(), "One"));
        EventBus.getDefault().post(EventRefreshGLEngine.getAudioChanged());
        idle();

        String path = save(activity, "One");
        assertEquals("video\naudio\n", streams(path));
        // Once the save has run, a further call to saveSlideshow is expected to return false.
        assertFalse(activity.getSlideshowManager().saveSlideshow());
    }

    @Test
    public void aVideoWhosePathHasASpaceIsLoadedAsAVideo() throws Exception {
        File video = media("DCIM/my clip.mp4");
        // One second of test pattern at 160x120 and 30 fps plus a one-second tone; -shortest ends
        // at the shorter input, and yuv420p gives a widely decodable pixel format.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=d=1:s=160x120:r=30", "-f", "lavfi", "-i", "sine=d=1",
                "-shortest", "-pix_fmt", "yuv420p", video.getPath());
        // Robolectric's metadata retriever only answers what is registered, so this gives the clip
        // a duration of 1000 ms when it is read by its file Uri.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(video)), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        final MainActivity activity = startMain(video.getPath(), "/sdcard/DCIM/a.jpg");
        // Reads the slideshow manager's medias list so the test can check how the first picked
        // file was classified.
        List<?> medias = (List<?>) MainActivityTest.field(activity.getSlideshowManager(), "medias");
        assertTrue(((EngineMedia) medias.get(0)).isVideo());
        // The clip's sound is extracted to cache/audio under the clip's own name, space included;
        // a non-empty file there shows the path was handled whole.
        idleUntil(() -> new File(activity.getCacheDir(), "audio/my clip.aac").length() > 0);
    }

    @Test
    public void videoSlidesKeepTheirOwnSound() throws Exception {
        File video = media("DCIM/clip.mp4");
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=d=1:s=160x120:r=30", "-f", "lavfi", "-i", "sine=d=1",
                "-shortest", "-pix_fmt", "yuv420p", video.getPath());
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(video)), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        final MainActivity activity = startMain(video.getPath(), "/sdcard/DCIM/a.jpg");
        // Waits for the extracted clip audio before saving, so the saved video can carry the
        // clip's own sound.
        idleUntil(() -> new File(activity.getCacheDir(), "audio/clip.aac").length() > 0);

        // No song is selected in this test, so the saved row's title is expected to be empty while
        // the video still has an audio stream.
        assertEquals("video\naudio\n", streams(save(activity, "")));
    }

    /** Starts a daemon thread and waits until it blocks (or ends) */
    private static Thread blocked(Runnable runnable) throws Exception {
        // A daemon thread cannot keep the JVM alive if it stays stuck after a failed assertion.
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        // Polls every 5 ms until the thread is in WAITING or has died; a thread that is BLOCKED or
        // TIMED_WAITING keeps the loop polling.
        thread.start();
        while (thread.isAlive() && thread.getState() != Thread.State.WAITING) Thread.sleep(5);
        return thread;
    }

    private static boolean ends(Thread thread) throws Exception {
        // Gives the thread at most 5 seconds and reports whether it finished, so a hang fails the
        // assertion instead of the test run.
        thread.join(5000);
        return !thread.isAlive();
    }

    /** An engine task thread: a caller waiting on a dropped task returns; release waits for the running task. */
    @Test
    public void taskManagerFinishesDroppedTasksAndReleasesAfterTheRunningOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Builds a standalone task thread named "test" on the application context, with no
        // surrounding engine.
        final GLTaskManagerImpl manager = new GLTaskManagerImpl("test", new UtilsImpl(context), context, null);
        final CountDownLatch running = new CountDownLatch(1), proceed = new CountDownLatch(1);
        final EGLContext[] seen = new EGLContext[1];
        // The first task signals that it is running and then holds the task thread until proceed
        // is released, so later tasks can only queue behind it.
        manager.executeAsync(new GLTask() {
            @Override public void execute() {
                running.countDown();
                try { proceed.await(); } catch (InterruptedException e) { throw new RuntimeException(e); }
                // Reads the EGL context only after proceed is released, which shows whether the
                // context still exists while release is waiting.
                seen[0] = manager.getEGLContext();
            }
        });
        // Waiting here guarantees the long task occupies the thread before any executeSync call is
        // queued.
        running.await();
        // executeSync(null) blocks its caller until the queued entry is run or dropped; blocked()
        // returns once the caller is waiting.
        Thread emptied = blocked(() -> manager.executeSync(null));
        // Emptying the queue must also release the caller waiting on the dropped entry, or that
        // thread would never return.
        manager.emptyQueue();
        assertTrue(ends(emptied));
        Thread older = blocked(() -> manager.executeSync(null));
        Thread newer = blocked(() -> manager.executeSync(null));
        // With two queued entries, only the newer one survives, so the older caller returns while
        // the newer one keeps waiting.
        manager.keepCurrentAndLatestTask();
        assertTrue(ends(older));

        // Release is started while the long task is still running, and blocked() waits until it is
        // stuck waiting for that task.
        Thread release = blocked(manager::releaseManager);
        // Release drops the remaining queued entry, so its waiting caller returns even though the
        // running task has not finished.
        assertTrue(ends(newer));
        // Letting the running task finish is what allows the pending release to complete.
        proceed.countDown();
        assertTrue(ends(release));
        // The running task still saw a real EGL context, so release did not tear it down before
        // that task ended.
        assertNotEquals(EGL14.EGL_NO_CONTEXT, seen[0]);
        // After release, a synchronous call must return rather than wait on a thread that no
        // longer runs tasks.
        assertTrue(ends(blocked(() -> manager.executeSync(null))));
    }

    /** The engine's song player: each load ends, a pause during a reset's seek holds, a bad file is reported. */
    @Test
    public void audioControllerLoadsPausesAndReportsFailures() throws Exception {
        final MediaPlayer[] player = new MediaPlayer[1];
        // Keeps the most recent MediaPlayer the controller creates, so the test can fire its
        // listeners through the shadow.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        AudioControllerImpl controller = new AudioControllerImpl();
        // A no-op delegate that always allows resuming, so only the controller's own state decides
        // whether it plays.
        controller.initSession(new AudioControllerDelegate() {
            @Override public void onSongPlayed() { }
            @Override public void onSongPaused() { }
            @Override public boolean onShouldResumeSong() { return true; }
            @Override public void onSoftwareMuted(boolean isMuted) { }
            @Override public void onHardwareMuted(boolean isMuted) { }
        });
        String[] songs = new String[3];
        for (int i = 0; i < 3; i++) {
            File song = media("Music/song" + i + ".m4a");
            // The shadow player needs registered media info rather than real audio, so empty files
            // are enough.
            song.createNewFile();
            songs[i] = song.getPath();
        }
        // Song 0 has a 5000 ms duration and prepares with no delay; song 1 uses a preparation
        // delay of -1, so its prepare never completes on its own.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(songs[0]), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(songs[1]), new ShadowMediaPlayer.MediaInfo(5000, -1));
        // Setting song 2 as the data source makes the shadow throw this IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(songs[2]), new IOException("unreadable"));

        controller.loadAudioAsync(EngineAudio.createWithFilePath(songs[0]), null);
        idle();
        // reset is followed at once by start and pause, so the pause arrives while the reset's
        // seek is still pending; after idling, the player must stay paused.
        controller.reset();
        controller.start();
        controller.pause();
        idle();
        assertFalse(controller.isPlaying());

        final boolean[] loaded = new boolean[1];
        controller.loadAudioAsync(EngineAudio.createWithFilePath(songs[1]), new CompletionHandler() {
            @Override public void onFinish() { loaded[0] = true; }
        });
        // Song 1's prepare never finishes, so an error is raised on the player instead; the load
        // must still call its completion handler.
        shadowOf(player[0]).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(loaded[0]);

        // The data-source failure for song 2 surfaces synchronously from loadAudioAsync as a
        // RuntimeException.
        assertThrows(RuntimeException.class, () -> controller.loadAudioAsync(EngineAudio.createWithFilePath(songs[2]), null));
    }

    /** The preview's video player: a refused media leaves it ready for the next, whose sound is media sound. */
    @Test
    public void videoDecoderRecoversFromNoMediaAndPlaysOnTheMusicStream() throws Exception {
        String clip = "/sdcard/DCIM/clip.mp4";
        // Registers a 1000 ms clip that prepares with no delay, so the decoder's player can be
        // prepared under the shadow.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        GLVideoDecoderImpl decoder = new GLVideoDecoderImpl(null);

        // A null media makes init throw NullPointerException, and the next assertion checks the
        // decoder is left not playing and reusable.
        assertThrows(NullPointerException.class, () -> decoder.init(null, true));
        assertFalse(decoder.isPlaying());
        decoder.init(EngineMedia.createVideo(1, clip, 1f), true);
        // The decoder's player must use the music stream, so clip sound follows the media volume.
        assertEquals(AudioManager.STREAM_MUSIC, shadowOf(player[0]).getTheAudioStreamType());
        decoder.stop();
    }
}

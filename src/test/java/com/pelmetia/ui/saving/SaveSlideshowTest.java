package com.pelmetia.ui.saving;

import static com.pelmetia.ui.main.MainActivityTest.idle;
import static com.pelmetia.ui.main.MainActivityTest.idleUntil;
import static com.pelmetia.ui.main.MainActivityTest.song;
import static com.pelmetia.ui.main.MainActivityTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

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
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/** Save job: from the save control to the video in Pictures/, MediaStore and the library. */
@RunWith(RobolectricTestRunner.class)
public class SaveSlideshowTest {

    @Before
    public void setUp() {
        new MainActivityTest().setUp();
    }

    /** Runs the host's ffmpeg/ffprobe and returns its output */
    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = reader.readLine()) != null; ) out.append(line).append('\n');
        }
        assertEquals(out.toString(), 0, process.waitFor());
        return out.toString();
    }

    private static File media(String name) {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        return file;
    }

    /** Taps save, runs the saving screen until it opens the library, and returns the saved row's file. */
    private static String save(MainActivity activity, String title) throws Exception {
        activity.findViewById(R.id.mrl_save_container).performClick();
        Intent saving = shadowOf(activity).getNextStartedActivity();
        assertEquals(SavingActivity.class.getName(), saving.getComponent().getClassName());
        final SavingActivity savingActivity = Robolectric.buildActivity(SavingActivity.class, saving).setup().get();
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(savingActivity).getNextStartedActivity()) != null);
        assertEquals(LibraryActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(savingActivity.isFinishing());

        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE}, null, null, null)) {
            assertTrue(cursor.moveToLast());
            assertEquals(title, cursor.getString(1));
            String path = cursor.getString(0);
            assertTrue(path, path.matches(".*/Pictures/instantify_\\d{4}_\\d\\d_\\d\\d-\\d\\d_\\d\\d_\\d\\d\\.mp4"));
            assertTrue(new File(path).length() > 0);
            return path;
        }
    }

    private static String streams(String path) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", path);
    }

    @Test
    public void savedVideoHasTheSongAndOpensTheLibrary() throws Exception {
        File songFile = media("Music/one.m4a");
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=d=5", songFile.getPath());
        MainActivity activity = startMain("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg");
        SessionManager.getINSTANCE().setUserSelectedSong(song(songFile.getPath(), "One"));
        EventBus.getDefault().post(EventRefreshGLEngine.getAudioChanged());
        idle();

        String path = save(activity, "One");
        assertEquals("video\naudio\n", streams(path));
        assertFalse(activity.getSlideshowManager().saveSlideshow());
    }

    @Test
    public void videoSlidesKeepTheirOwnSound() throws Exception {
        File video = media("DCIM/clip.mp4");
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=d=1:s=160x120:r=30", "-f", "lavfi", "-i", "sine=d=1",
                "-shortest", "-pix_fmt", "yuv420p", video.getPath());
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(video)), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        final MainActivity activity = startMain(video.getPath(), "/sdcard/DCIM/a.jpg");
        idleUntil(() -> new File(activity.getCacheDir(), "audio/clip.aac").length() > 0);

        assertEquals("video\naudio\n", streams(save(activity, "")));
    }
}

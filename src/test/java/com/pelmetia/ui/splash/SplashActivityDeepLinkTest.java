package com.pelmetia.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.pelmetia.InstantifyApplication;
import com.pelmetia.R;
import com.pelmetia.data.entities.Song;
import com.pelmetia.data.entities.Watermark;
import com.pelmetia.database.DaoFactory;
import com.pelmetia.logic.SessionManager;
import com.pelmetia.ui.main.MainActivity;
import com.pelmetia.ui.watermarks.InstantifyWatermarkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Needs the local parse-server with the test seed (stubs/parse-server). */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityDeepLinkTest {

    // Seeded Watermark row (src/test/resources/music/seed.js) whose defaultSpotifyId names a track
    // of the local tracks replacement.
    private static final String CODE_WITH_SONG = "TONECODE";

    private static Intent openLink(String code) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("instantify://watermark/" + code));
        ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashActivityDeepLink.class, view).setup().get());
        // A 30-second wall-clock limit covers the network load from the local server.
        long end = System.currentTimeMillis() + 30000;
        while (splash.peekNextStartedActivity() == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor moves the main looper's clock forward by 100 ms and runs what falls due,
            // while the real sleep gives background threads time to work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Pops the intent that ended the wait, so the main screen check sees exactly that start.
        Intent main = splash.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    private static Watermark openLinkAndAnswer(int button) throws Exception {
        Intent main = openLink(CODE_WITH_SONG);
        Watermark watermark = (Watermark) main.getSerializableExtra("ARG_DEEPLINK_WATERMARK");
        assertEquals(CODE_WITH_SONG, watermark.getCode());
        // The watermark's image must already be downloaded to a non-empty file before the main
        // screen opens.
        assertTrue(new File(watermark.getSourceFileSavePath()).length() > 0);
        assertNotNull(main.getSerializableExtra("ARG_DEEPLINK_SONG"));
        // Removes any stored copy and clears the selection so the add or cancel result below
        // cannot come from an earlier test.
        if (DaoFactory.get().getWatermarkDao().exists(watermark.getId())) {
            DaoFactory.get().getWatermarkDao().delete(watermark);
        }
        SessionManager.getINSTANCE().setUserSelectedWatermark(null);

        // Building the main screen with the deep-link intent is what shows the watermark dialog
        // whose button is clicked next.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return watermark;
    }

    @Test
    public void addStoresAndSelectsTheWatermarkAndItsSong() throws Exception {
        Watermark watermark = openLinkAndAnswer(R.id.txt_add);
        Watermark stored = DaoFactory.get().getWatermarkDao().find(watermark.getId());
        assertNotNull(stored);
        assertTrue(new File(stored.getSourceFileSavePath()).isFile());
        assertEquals(watermark.getId(), SessionManager.getINSTANCE().getUserSelectedWatermark().getId());
        Song song = SessionManager.getINSTANCE().getUserSelectedSong();
        assertNotNull(DaoFactory.get().getSongDao().find(song.getId()));
    }

    @Test
    public void cancelLeavesTheWatermarkOut() throws Exception {
        Watermark watermark = openLinkAndAnswer(R.id.txt_cancel);
        assertFalse(DaoFactory.get().getWatermarkDao().exists(watermark.getId()));
        assertNull(SessionManager.getINSTANCE().getUserSelectedWatermark());
    }

    @Test
    public void addOfAWatermarkWithoutImageMovesNothing() {
        Watermark noImage = Watermark.dummy("wm-no-image", null); // a record with no source URL
        // With no image to move, the save path must stay null rather than be set to a file that
        // does not exist.
        InstantifyWatermarkUtils.moveWatermakFilesFromTemporary(noImage);
        assertNull(noImage.getSourceFileSavePath());
    }

    private static ActivityController<SplashActivityDeepLink> start(String code) {
        // Runs the application's start-up work inline before the splash is built.
        InstantifyApplication.initialiseSynchronus();
        return Robolectric.buildActivity(SplashActivityDeepLink.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("instantify://watermark/" + code))).setup();
    }

    /** Runs the load for 3 s with the clock standing, so the splash's 2000 ms minimum is still ahead. */
    private static void loadWithTheClockStanding() throws Exception {
        // idle() runs only the tasks due at the current looper time and never moves that clock, so
        // for 3 real seconds the load can finish while the timed wait stays pending.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void leavingTheSplashWhileItShowsOpensTheMainScreenOnceOrNotAtAll() throws Exception {
        // left and returned to: one main screen
        ActivityController<SplashActivityDeepLink> splash = start("NO_SUCH_CODE");
        loadWithTheClockStanding();
        // Takes the splash through leaving and returning while its timed wait is still pending.
        splash.pause().stop().restart().resume();
        loadWithTheClockStanding();
        // Advancing 3 seconds moves the looper clock past the 2000 ms minimum, so any pending
        // start runs now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(shadowOf(splash.get()).getNextStartedActivity());
        // A second pop must find nothing: leaving and returning must not queue another start of
        // the main screen.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        // Back while the splash waits out the minimum: no main screen
        splash = start("NO_SUCH_CODE");
        loadWithTheClockStanding();
        // Back is pressed while the timed wait is still pending, so the wait must not start the
        // main screen afterwards.
        splash.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void unknownCodeShowsTheErrorAndOpensMainScreen() throws Exception {
        Intent main = openLink("NO_SUCH_CODE");
        // An unknown code still leads to the main screen, but without a watermark extra, after the
        // generic error toast.
        assertFalse(main.hasExtra("ARG_DEEPLINK_WATERMARK"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_error_occurred), ShadowToast.getTextOfLatestToast());
    }
}

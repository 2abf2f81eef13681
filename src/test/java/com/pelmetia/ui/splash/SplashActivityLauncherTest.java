/*
 * Robolectric tests for the launcher splash, which picks the first screen from a stored count of
 * completed welcome screens. The launch helper writes that count to the internal config store,
 * builds the splash, and steps the main looper for up to 30 seconds until an activity is started.
 * The last test checks that no single main-thread run during the splash's wait reaches 3 seconds
 * and that pressing back cancels the pending start.
 */
package com.pelmetia.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pelmetia.InstantifyApplication;
import com.pelmetia.database.DaoFactory;
import com.pelmetia.ui.main.MainActivity;
import com.pelmetia.ui.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityLauncherTest {

    private String launch(int passedWelcomeScreens) throws Exception {
        InstantifyApplication.initialiseSynchronus();
        // A count of 0 is expected to open the welcome screens and a count of 1 to open the main
        // screen.
        DaoFactory.get().getInternalConfigDao().saveInt("USER_PASSED_THROUGH_WELCOME_SCREENS_KEY", passedWelcomeScreens);
        ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashActivityLauncher.class).setup().get());
        long end = System.currentTimeMillis() + 30000;
        // Unlike the deep-link helper, this loop ends quietly at the time limit; when nothing was
        // started, started is null and the next line throws.
        while (splash.peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        Intent started = splash.getNextStartedActivity();
        return started.getComponent().getClassName();
    }

    @Test
    public void firstLaunchOpensWelcomeScreens() throws Exception {
        assertEquals(WelcomeActivity.class.getName(), launch(0));
    }

    @Test
    public void laterLaunchOpensMainScreen() throws Exception {
        assertEquals(MainActivity.class.getName(), launch(1));
    }

    @Test
    public void splashWaitLeavesTheMainThreadFreeAndBackOpensNothing() throws Exception {
        InstantifyApplication.initialiseSynchronus();
        // The time spent in setup() counts as the first candidate for the longest main-thread
        // hold.
        long longest = System.currentTimeMillis();
        ActivityController<SplashActivityLauncher> splash = Robolectric.buildActivity(SplashActivityLauncher.class).setup();
        longest = System.currentTimeMillis() - longest;
        // the load ends while the clock stands, so the splash's wait is still ahead
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            long start = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idle();
            longest = Math.max(longest, System.currentTimeMillis() - start);
        }
        assertTrue("main thread held for " + longest + " ms", longest < 3000);
        splash.get().onBackPressed();
        // Advancing the clock 7 seconds lets any remaining timed start run; after back, none may
        // appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}

package com.pelmetia;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetia.ui.main.MainActivity;
import com.pelmetia.ui.splash.SplashActivityLauncher;
import com.pelmetia.ui.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: SplashActivityLauncher with the launcher intent, following each activity it starts and
 * printing every screen reached. A first launch walks through the welcome pages as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherReachesMainScreenWithItsTabs() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivityLauncher.class);
        Activity screen = follow(Robolectric.buildActivity(SplashActivityLauncher.class, launch).setup().get());
        if (screen instanceof WelcomeActivity) {
            for (int page = 0; page < 4; page++) {
                screen.findViewById(R.id.btn_get_started).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            screen = follow(screen);
        }
        assertTrue(screen instanceof MainActivity);
        ViewPager tabs = screen.findViewById(R.id.vp_fragment_container);
        assertEquals(3, tabs.getAdapter().getCount());
    }

    /** Runs the screen until it starts another activity (or settles), prints and returns the screen reached. */
    static Activity follow(Activity screen) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                print(screen);
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                return follow(Robolectric.buildActivity(cls, next).setup().get());
            }
            Thread.sleep(100);
        }
        print(screen);
        return screen;
    }

    private static void print(Activity screen) {
        StringBuilder out = new StringBuilder("Screen: " + screen.getClass().getSimpleName());
        texts(screen.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

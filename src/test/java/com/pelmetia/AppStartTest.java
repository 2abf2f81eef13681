package com.pelmetia;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetia.database.DaoFactory;
import com.pelmetia.database.InternalConfigDao;
import com.pelmetia.ui.main.MainActivity;
import com.pelmetia.ui.splash.SplashActivityLauncher;
import com.pelmetia.ui.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: SplashActivityLauncher with the launcher intent, following each activity it starts and
 * printing every screen reached. A first launch walks through the welcome pages as a user would.
 * The services the app starts are run as the Android host would; Robolectric only records them.
 * Needs the local parse-server with the test seed (stubs/parse-server).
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
        // kept in portrait, so turning the device does not recreate the editor
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                screen.getPackageManager().getActivityInfo(screen.getComponentName(), 0).screenOrientation);

        // the remote stock songs and the watermarks arrive after a plain launch, with no connectivity broadcast
        RecyclerView music = screen.findViewById(R.id.rv_music);
        InternalConfigDao config = DaoFactory.get().getInternalConfigDao();
        List<String> titles = titles(music);
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
                && !(titles.contains("Stock Tone Local Band") && config.readBoolean("WATERMARKS_DOWNLOADED_ONCE", false));
             titles = titles(music)) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
        }
        System.out.println("Music tab: " + titles);
        assertTrue(titles.contains("Stock Tone Local Band"));
        assertTrue(titles.contains("Spotify Tone Local Artist"));
        assertTrue(config.readBoolean("WATERMARKS_DOWNLOADED_ONCE", false));
    }

    /** Runs the screen until it starts another activity (or settles), prints and returns the screen reached. */
    static Activity follow(Activity screen) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            runStartedServices();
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

    /** Creates and starts each service the app has asked for since the last call. */
    static void runStartedServices() throws Exception {
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(cls, service).create().startCommand(0, 1);
        }
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, i);
            titles.add(((TextView) row.itemView.findViewById(R.id.txt_title)).getText().toString());
        }
        return titles;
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

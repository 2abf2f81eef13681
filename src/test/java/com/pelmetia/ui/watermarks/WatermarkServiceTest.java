/*
 * Checks that the watermark sync runs once. With the downloaded-once flag cleared, a start request
 * from the audio path queues a WatermarkService intent. Handling that intent stores the featured
 * watermark, sets the flag and leaves the service idle, and a second request then queues nothing.
 */
package com.pelmetia.ui.watermarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelmetia.InstantifyApplication;
import com.pelmetia.data.entities.Watermark;
import com.pelmetia.database.DaoFactory;
import com.pelmetia.database.InternalConfigDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** Needs the local parse-server with the test seed (stubs/parse-server). */
@RunWith(RobolectricTestRunner.class)
public class WatermarkServiceTest {

    @Test
    public void syncsTheFeaturedWatermarksOnce() {
        InstantifyApplication.initialiseSynchronus();
        InternalConfigDao config = DaoFactory.get().getInternalConfigDao();
        // The flag is cleared first because the last step shows that, once it is set, a start
        // request starts no service.
        config.saveBoolean("WATERMARKS_DOWNLOADED_ONCE", false);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.clearStartedServices(); // the song sync that the app start asks for

        WatermarkService.startServiceFromAudioDownloadService();
        Intent started = app.getNextStartedService();
        assertEquals(WatermarkService.class.getName(), started.getComponent().getClassName());
        // onHandleIntent is called directly on the built service, so the sync finishes on the test
        // thread before the checks below.
        Robolectric.buildIntentService(WatermarkService.class, started).create().get().onHandleIntent(started);

        assertTrue(config.readBoolean("WATERMARKS_DOWNLOADED_ONCE", false));
        assertFalse(WatermarkService.isRunning());
        boolean featuredStored = false;
        for (Watermark w : DaoFactory.get().getWatermarkDao().findAll()) {
            // The |= keeps the result true once any stored watermark has the featured id, whatever
            // order findAll returns.
            featuredStored |= "wm-featured".equals(w.getWatermarkId());
        }
        assertTrue(featuredStored);

        WatermarkService.startServiceFromAudioDownloadService();
        // getNextStartedService gives null when nothing was queued, so the second request must
        // start nothing.
        assertNull(app.getNextStartedService());
    }
}

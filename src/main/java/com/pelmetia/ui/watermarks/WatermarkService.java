/*
 * Downloads watermarks once in the background and announces completion.
 * startServiceFromAudioDownloadService starts the service through the application context;
 * onHandleIntent runs the download on the IntentService worker thread, records that it has
 * happened, clears the running flag and posts an EventWatermarkServiceFinished on the default
 * EventBus.
 */
package com.pelmetia.ui.watermarks;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.pelmetia.InstantifyApplication;
import com.pelmetia.database.DaoFactory;
import com.pelmetia.events.EventWatermarkServiceFinished;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

import utils.Logger;

public class WatermarkService extends IntentService {

    private static final String TAG = WatermarkService.class.getSimpleName();

    /**
     * Static so isRunning() can be checked without a service instance; it is true only while
     * onHandleIntent runs.
     */
    private static AtomicBoolean isRunning = new AtomicBoolean(false);

    public WatermarkService() {
        super(TAG);
    }

    public static void startServiceFromAudioDownloadService() {
        // The service starts only while WATERMARKS_DOWNLOADED_ONCE is false; onHandleIntent sets it.
        if (!DaoFactory.get().getInternalConfigDao().readBoolean("WATERMARKS_DOWNLOADED_ONCE", false)) {
            Context context = InstantifyApplication.INSTANCE;
            Intent intent = new Intent(context, WatermarkService.class);
            context.startService(intent);
        }
    }

    public static boolean isRunning() {
        return isRunning.get();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        isRunning.set(true);
        new InstantifyWatermarkUtils().downloadWatermarksSynchronus(null);
        DaoFactory.get().getInternalConfigDao().saveBoolean("WATERMARKS_DOWNLOADED_ONCE", true);
        // Cleared before the event is posted, so subscribers that check isRunning() see false.
        isRunning.set(false);
        EventBus.getDefault().post(new EventWatermarkServiceFinished());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.d(TAG, "onLowMemory()");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger.d(TAG, "onTrimMemory()");
    }
}

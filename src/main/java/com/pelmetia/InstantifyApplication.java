package com.pelmetia;

import android.app.Application;

import com.parse.Parse;
import com.pelmetia.database.InstantifyDB;
import com.pelmetia.downloadAudios.StockAudioDownloadService;

import io.branch.referral.Branch;
import utils.LocalStockSongsReader;
import utils.Logger;

public class InstantifyApplication extends Application {

    private static final String TAG = InstantifyApplication.class.getSimpleName();

    public static InstantifyApplication INSTANCE;

    private static boolean initialised;

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
        Branch.getAutoInstance(this);
        // Every DAO captures the database when it is made, so it is opened before any screen runs.
        try {
            InstantifyDB.init(this);
        } catch (Exception e) {
            Logger.ec(TAG, "onCreate()", e);
        }
    }

    /**
     * Initialises Parse, starts the remote songs' sync and reads the bundled songs. Blocks until done; only
     * the first call does the work, so it may be called from several threads.
     */
    public static synchronized void initialiseSynchronus() {
        if (initialised) {
            return;
        }
        Parse.initialize(new Parse.Configuration.Builder(INSTANCE)
                .applicationId(INSTANCE.getString(R.string.parse_app_id))
                .clientKey(INSTANCE.getString(R.string.parse_client_key))
                .server(INSTANCE.getString(R.string.parse_server_url)).build());
        initialised = true;
        StockAudioDownloadService.startService();
        LocalStockSongsReader.readAndMoveAssetsSongsAsync(INSTANCE);
    }
}

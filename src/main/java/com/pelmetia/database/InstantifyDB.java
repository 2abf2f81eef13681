/*
 * Opens the app's single SnappyDB store and keeps it in a static instance that the storage-backed
 * DAOs read. init must run before any such DAO is built. It creates the database in a private app
 * directory, registers entity classes with Kryo and records a schema number in shared preferences.
 * closeDB releases the store and clears the handle.
 */
package com.pelmetia.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.esotericsoftware.kryo.serializers.CompatibleFieldSerializer;
import com.pelmetia.data.entities.Song;
import com.pelmetia.data.entities.Watermark;
import com.snappydb.DB;
import com.snappydb.SnappyDB;
import com.snappydb.SnappydbException;

import java.io.File;

public final class InstantifyDB {

    private static final String TAG = InstantifyDB.class.getSimpleName();
    private static final String FILE_NAME = "instantify.db";
    private static final String DB_VERSION_KEY = "DB_VERSION_KEY";
    private static final int DB_VERSION = 1;


    private static InstantifyDB INSTANCE;
    /**
     * Package-private so DAOs in this package call SnappyDB on it directly; closeDB sets it to
     * null.
     */
    DB snappyDB = null;

    public static void init(Context context)
            throws Exception {
        // Later calls do nothing, so the first context wins; if opening throws, INSTANCE stays
        // null and a later call tries again.
        if (INSTANCE == null) {
          
            File dbHome = context.getDir("instantify", Context.MODE_PRIVATE);
            INSTANCE = new InstantifyDB(internalGetOrCreateDB(context, dbHome));
        }
    }

    static InstantifyDB getINSTANCE() {
        return INSTANCE;
    }

    private InstantifyDB(DB snappyDB) {
        this.snappyDB = snappyDB;
    }

    private static DB internalGetOrCreateDB(Context context, File location)
            throws SnappydbException {
        DB db =
                new SnappyDB.Builder(context)
                        .name(FILE_NAME)
                        .directory(location.getAbsolutePath())
                        .build();

        db.getKryoInstance().register(Song.class);
        db.getKryoInstance().register(Watermark.class);
        // CompatibleFieldSerializer stores field names with the data, so objects written earlier
        // still load after fields are added or removed.
        db.getKryoInstance().setDefaultSerializer(CompatibleFieldSerializer.class);

        SharedPreferences prefs = context.getSharedPreferences("instantify", Context.MODE_PRIVATE);
        // -1 means no version was stored yet; both branches only record DB_VERSION.
        int version = prefs.getInt(DB_VERSION_KEY, -1);
        if (version == -1) {
            prefs.edit().putInt(DB_VERSION_KEY, DB_VERSION).commit();
        }
        else if (version < DB_VERSION) {
            prefs.edit().putInt(DB_VERSION_KEY, DB_VERSION).commit();
        }

        return db;
    }

    public void closeDB() {
        // The class lock stops two concurrent calls from closing the same handle; any exception
        // from close is swallowed and the handle is still nulled.
        synchronized (InstantifyDB.class) {
            try {
                if (snappyDB != null && snappyDB.isOpen()) {
                    snappyDB.close();
                }

                snappyDB = null;
            } catch (Exception e) {

            }
        }
    }
}

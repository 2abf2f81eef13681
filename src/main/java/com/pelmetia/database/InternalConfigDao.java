/*
 * Typed key-value settings store that writes directly to InstantifyDB's SnappyDB handle, prefixing
 * each key with the class name and a colon. Writes log and drop any failure. Reads return the
 * caller's default, or null for strings, when the key is absent or the read throws. The
 * InstantifyDB instance is captured at construction, so this must be created after
 * InstantifyDB.init.
 */
package com.pelmetia.database;

import utils.Logger;

public final class InternalConfigDao {

    private final String baseKey = getClass().getSimpleName();
    /**
     * Captured once; if closeDB later nulls its handle, every call here throws inside its try and
     * is only logged.
     */
    private final InstantifyDB DB = InstantifyDB.getINSTANCE();

    InternalConfigDao() {

    }

    private String getKey(String key) {
        // For example, key "launches" becomes "InternalConfigDao:launches".
        return baseKey + ":" + key;
    }

    public void saveInt(String key, int value) {
        try {
            key = getKey(key);
            DB.snappyDB.putInt(key, value);
        } catch (Exception ce) {
            Logger.e(baseKey, "saveInt()", ce);
        }
    }

    public int readInt(String key, int defaultValue) {
        try {
            key = getKey(key);
            // Checking exists first returns defaultValue for a missing key instead of going
            // through the catch.
            if (DB.snappyDB.exists(key)) {
                return DB.snappyDB.getInt(key);
            }
        } catch (Exception ce) {
            Logger.e(baseKey, "readInt()", ce);
        }

        return defaultValue;
    }

    public void saveBoolean(String key, boolean value) {
        try {
            key = getKey(key);
            DB.snappyDB.putBoolean(key, value);
        } catch (Exception ce) {
            Logger.e(baseKey, "saveBoolean()", ce);
        }
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        try {
            key = getKey(key);
            if (DB.snappyDB.exists(key)) {
                return DB.snappyDB.getBoolean(key);
            }
        } catch (Exception ce) {
            Logger.e(baseKey, "readBoolean()", ce);
        }

        return defaultValue;
    }

    public void saveString(String key, String value) {
        try {
            key = getKey(key);
            DB.snappyDB.put(key, value);
        } catch (Exception ce) {
            Logger.e(baseKey, "saveString()", ce);
        }
    }

    /**
     * Returns null both for a missing key and for a failed read, so callers cannot tell the two
     * apart.
     */
    public String readString(String key) {
        try {
            key = getKey(key);
            if (DB.snappyDB.exists(key)) {
                return DB.snappyDB.get(key);
            }
        } catch (Exception ce) {
            Logger.e(baseKey, "readString()", ce);
        }

        return null;
    }

    public void saveLong(String key, long value) {
        try {
            key = getKey(key);
            DB.snappyDB.putLong(key, value);
        } catch (Exception ce) {
            Logger.e(baseKey, "saveLong()", ce);
        }
    }

    /**
     * Same pattern as readInt: the default covers both an absent key and any storage error.
     */
    public long readLong(String key, long defaultValue) {
        try {
            key = getKey(key);
            if (DB.snappyDB.exists(key)) {
                return DB.snappyDB.getLong(key);
            }
        } catch (Exception ce) {
            Logger.e(baseKey, "readLong()", ce);
        }

        return defaultValue;
    }
}

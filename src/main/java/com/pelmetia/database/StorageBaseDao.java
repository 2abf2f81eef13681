/*
 * Base DAO that persists entities in the shared SnappyDB store. Keys are the concrete subclass's
 * simple name, a colon and the subclass-supplied id. Every operation locks the shared InstantifyDB
 * object, so all storage DAOs run one at a time against each other. Storage exceptions are logged
 * and swallowed, and the call returns null, false or a partial list instead. The InstantifyDB
 * instance is read at construction, so subclasses must be created after InstantifyDB.init.
 */
package com.pelmetia.database;

import com.snappydb.SnappydbException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import utils.Logger;

abstract class StorageBaseDao<T extends Serializable> implements BaseDao<T> {

    private final String baseKey = getClass().getSimpleName();
    private final InstantifyDB DB = InstantifyDB.getINSTANCE();

    /**
     * Passed to SnappyDB on reads so Kryo rebuilds the stored bytes as this entity type.
     */
    private final Class clazz;

    StorageBaseDao(Class clazz) {
        this.clazz = clazz;
    }


    @Override
    public void save(T t) {
        synchronized (DB) {
            String key = getKey(t);
            try {
                // Writing to an existing key replaces the old entity, so saving twice with the
                // same id keeps only the latest.
                DB.snappyDB.put(key, t);
            } catch (Exception ce) {
                Logger.ec(baseKey, "save()", ce);
            }
        }
    }

    @Override
    public T find(String id) {
        synchronized (DB) {
            String key = getKey(id);
            try {
                if (DB.snappyDB.exists(key)) {
                    return (T) DB.snappyDB.get(key, clazz);
                } else {
                    return null;
                }
            } catch (Exception ce) {
                Logger.ec(baseKey, "find()", ce);
                return null;
            }
        }
    }

    @Override
    public List<T> findAll() {
        synchronized (DB) {
            List<T> list = new ArrayList<>();
            String prefix = baseKey;

            try {
                // findKeys returns every key starting with the class name, e.g. "SongDao:42", so
                // this reads the entities this DAO wrote.
                String[] keys = DB.snappyDB.findKeys(prefix);
                for (String key : keys) {
                    // If one key fails to load, the loop stops and the entities read before it are
                    // returned.
                    list.add((T) DB.snappyDB.get(key, clazz));
                }
            } catch (Exception ce) {
                Logger.ec(baseKey, "findAll()", ce);
            }

            return list;
        }
    }

    @Override
    public void delete(T t) {
        synchronized (DB) {
            try {
                String key = getKey(t);
                if (DB.snappyDB.exists(key)) {
                    DB.snappyDB.del(key);
                }
            } catch (Exception ce) {
                Logger.ec(baseKey, "delete()", ce);
            }
        }
    }

    @Override
    public void updateAll(List<T> ts) {
        synchronized (DB) {
            String prefix = baseKey;

            // All old keys are deleted before the new entities are saved; a failed delete skips
            // every save, while a failing save is logged inside save and the loop goes on.
            try {
                String[] keys = DB.snappyDB.findKeys(prefix);
                for (String key : keys) {
                    DB.snappyDB.del(key);
                }

                for (T t : ts) {
                    // save locks DB again, which works because Java monitors are re-entrant.
                    save(t);
                }
            } catch (Exception ce) {
                Logger.ec(baseKey, "updateAll()", ce);
            }
        }
    }

    @Override
    public final String getKey(T t) {

        // Combines the subclass id with the class prefix, so find(getId(t)) and getKey(t) address
        // the same record.
        return getKey(getId(t));
    }

    protected String getKey(String id) {
        return baseKey + KEY_DIVIDER + id;
    }

    @Override
    public final boolean exists(String id) {
        synchronized (DB) {
            String key = getKey(id);
            try {
                return DB.snappyDB.exists(key);
            } catch (SnappydbException e) {
                Logger.ec(baseKey, "exists()", e);
                return false;
            }
        }
    }

    protected abstract String getId(T t);
}

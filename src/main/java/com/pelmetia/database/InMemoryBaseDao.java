/*
 * Base DAO that holds entities only in a HashMap for the life of the process, with nothing written
 * to storage. Every map access goes through one private lock per DAO instance. Keys are the
 * concrete subclass's simple name, a colon and the id returned by the subclass's getId.
 */
package com.pelmetia.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class InMemoryBaseDao<T extends Serializable> implements BaseDao<T> {

    private final Object lock = new Object();
    /**
     * getClass() yields the concrete subclass, so CachedMomentDao with id 7 stores under
     * "CachedMomentDao:7".
     */
    private final String baseKey = getClass().getSimpleName();
    private Map<String, T> map = new HashMap<String, T>();

    @Override
    public void save(T t) {
        synchronized (lock) {
            String key = getKey(t);
            // An entity whose id is already stored replaces the earlier one.
            map.put(key, t);
        }
    }

    @Override
    public T find(String id) {
        synchronized (lock) {
            String key = getKey(id);
            if (map.containsKey(key)) {
                return map.get(key);
            }

            return null;
        }
    }

    @Override
    public List<T> findAll() {
        synchronized (lock) {
            List<T> list = new ArrayList<>();
            // Copying into a new list lets callers sort or change it without touching the map.
            list.addAll(map.values());

            return list;
        }
    }

    @Override
    public void delete(T t) {
        synchronized (lock) {
            String key = getKey(t);
            if (map.containsKey(key)) {
                map.remove(key);
            }
        }
    }

    @Override
    public void updateAll(List<T> ts) {
        // Holding the lock across clear and refill keeps readers from seeing a half-replaced map;
        // save takes the same lock again, which Java monitors allow.
        synchronized (lock){
            map.clear();
            for (T t : ts) {
                save(t);
            }
        }
    }

    @Override
    public final String getKey(T t) {
        return getKey(getId(t));
    }

    protected String getKey(String id) {
        return baseKey + KEY_DIVIDER + id;
    }

    @Override
    public final boolean exists(String id) {
        synchronized (lock) {
            String key = getKey(id);
            return map.containsKey(key);
        }
    }

    protected abstract String getId(T t);
}

/*
 * Common contract for DAOs that save, find, list, delete and replace entities by a string id.
 */
package com.pelmetia.database;

import java.util.List;

interface BaseDao<T> {
    final static char KEY_DIVIDER = ':';
    void save(T t);
    T find(String id);
    List<T> findAll();
    void delete(T t);
    void updateAll(List<T> t);
    String getKey(T t);
    boolean exists(String id);
}

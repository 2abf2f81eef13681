/*
 * Keeps CachedInfoOnMedia entries only in the in-process map of InMemoryBaseDao, keyed by their
 * own id, and lists them newest first.
 */
package com.pelmetia.database;

import com.pelmetia.data.entities.CachedInfoOnMedia;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CachedMediaInfoDao extends InMemoryBaseDao<CachedInfoOnMedia> {

    CachedMediaInfoDao() {

    }

    @Override
    protected String getId(CachedInfoOnMedia cachedInfoOnMedia) {
        return cachedInfoOnMedia.getId();
    }

    @Override
    public List<CachedInfoOnMedia> findAll(){
        List<CachedInfoOnMedia> list = super.findAll();

        // Sorting in place leaves the stored entries untouched, because the parent returns a new
        // ArrayList copy rather than the map's values.
        Collections.sort(list, new Comparator<CachedInfoOnMedia>() {
            @Override
            public int compare(CachedInfoOnMedia lhs, CachedInfoOnMedia rhs) {
                // Negating the ascending comparison gives descending order, so timestamps 100 and
                // 200 put 200 first.
                return lhs.getTimestampInMillis().compareTo(rhs.getTimestampInMillis()) * -1;
            }
        });

        return list;
    }
}

/*
 * Keeps CachedMoment entries only in the in-process map of InMemoryBaseDao, keyed by their own id,
 * and lists them newest first.
 */
package com.pelmetia.database;

import com.pelmetia.data.entities.CachedMoment;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CachedMomentDao extends InMemoryBaseDao<CachedMoment> {

    CachedMomentDao() {

    }

    @Override
    protected String getId(CachedMoment cachedMoment) {
        return cachedMoment.getId();
    }

    @Override
    public List<CachedMoment> findAll() {
        List<CachedMoment> list = super.findAll();

        // The list is a fresh copy from the parent, so this sort changes only what the caller
        // receives.
        Collections.sort(list, new Comparator<CachedMoment>() {
            @Override
            public int compare(CachedMoment lhs, CachedMoment rhs) {
                // Multiplying by -1 reverses the order, e.g. moments stamped 5 and 9 come back as
                // 9 then 5.
                return lhs.getTimestampInMillis().compareTo(rhs.getTimestampInMillis()) * -1;
            }
        });

        return list;
    }
}

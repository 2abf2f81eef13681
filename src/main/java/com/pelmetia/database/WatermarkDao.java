/*
 * Stores Watermark entities in SnappyDB. Listing puts undated ones first, ordered by id, followed
 * by dated ones in ascending date order. A full replacement keeps every previously stored dated
 * watermark and saves it back after the new list.
 */
package com.pelmetia.database;

import com.pelmetia.data.entities.Watermark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WatermarkDao extends StorageBaseDao<Watermark> {

    WatermarkDao() {
        super(Watermark.class);
    }

    @Override
    protected String getId(Watermark watermark) {
        return watermark.getId();
    }

    @Override
    public List<Watermark> findAll() {
        List<Watermark> watermarks = super.findAll();

        List<Watermark> watermarksWithDates = new ArrayList<>();

        for (Watermark watermark : watermarks) {
            if (watermark.getDateSearchedOrCreated() != null) {
                watermarksWithDates.add(watermark);
            }
        }

        // After this, watermarks holds only the entries without a date.
        watermarks.removeAll(watermarksWithDates);

        Collections.sort(watermarks, new Comparator<Watermark>() {
            @Override
            public int compare(Watermark lhs, Watermark rhs) {
                return lhs.getId().compareTo(rhs.getId());
            }
        });


        Collections.sort(watermarksWithDates, new Comparator<Watermark>() {
            @Override
            public int compare(Watermark lhs, Watermark rhs) {
                return lhs.getDateSearchedOrCreated().compareTo(rhs.getDateSearchedOrCreated());
            }
        });

        // Dated entries go at the end, so the oldest dated watermark directly follows the last
        // undated one.
        watermarks.addAll(watermarksWithDates);


        return watermarks;
    }

    @Override
    public void updateAll(List<Watermark> newWatermarks) {
        // Reads through super.findAll to get the stored set before it is replaced, without the
        // sorting done above.
        List<Watermark> oldWatermarks = super.findAll();

        List<Watermark> watermarksWithDates = new ArrayList<>();

            for (Watermark watermark : oldWatermarks) {
                if (watermark.getDateSearchedOrCreated() != null) {
                    watermarksWithDates.add(watermark);
                }
            }

            super.updateAll(newWatermarks);

            // watermarks that carry a date are kept across a full update
            for (Watermark watermark : watermarksWithDates) {
                // Saved last, so an old dated watermark overwrites any new entry that has the same
                // id.
                save(watermark);
            }
    }
}

/*
 * Loads all watermarks on a background thread and can locate one of them by code. Each load first
 * runs a synchronous download with the search code, then reads the full list from the watermark
 * DAO, then searches it when a code was given. The result carries the list, the matched position
 * already shifted for the adapter, and whether a code was supplied.
 */
package com.pelmetia.ui.watermarks;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;

import com.pelmetia.data.entities.Watermark;
import com.pelmetia.database.DaoFactory;

import java.util.List;

public class WatermarkLoader extends AsyncTaskLoader<WatermarkLoader.WatermarkLoadResult> {

    private static final String TAG = WatermarkLoader.class.getSimpleName();

    public static final int LOADER_ID = 4012;

    public static final String SEARCH_CODE = "SEARCH_CODE";

    private String searchCode;


    public static class WatermarkLoadResult {

        public final List<Watermark> items;

        public final int foundItemPostion;

        public final boolean withSearchCode;

        public WatermarkLoadResult(List<Watermark> items, int foundItemPostion, boolean withSearchCode) {
            this.items = items;
            this.foundItemPostion = foundItemPostion;
            this.withSearchCode = withSearchCode;
        }
    }

    /**
     * The bundle must be non-null; a missing SEARCH_CODE key leaves searchCode null, which skips
     * the search.
     */
    public WatermarkLoader(Context context, Bundle bundle) {
        super(context);
        searchCode = bundle.getString(SEARCH_CODE);
    }

    @Override
    public WatermarkLoadResult loadInBackground() {

        new InstantifyWatermarkUtils().downloadWatermarksSynchronus(searchCode);

        List<Watermark> items = DaoFactory.get().getWatermarkDao().findAll();

        int foundItemPosition = (searchCode != null) ? findByCode(items, searchCode) : -1;

        // shift past the "no watermark" entry the adapter puts at index 0
        if (foundItemPosition != -1) {
            foundItemPosition++;
        }

        return new WatermarkLoadResult(items, foundItemPosition, (searchCode != null));
    }

    /**
     * Exact match first; only if no code equals name does a second pass accept a case-insensitive
     * substring. Example: codes ["Beach", "BEACHES"] with name "beach" fail the first pass, then
     * match index 0. Returns -1 when nothing matches; name must be non-null for the second pass.
     */
    public static int findByCode(List<Watermark> items, String name) {

        int foundPosition = -1;

        for (int i = 0; i < items.size(); i++) {
            Watermark w = items.get(i);
            if ((w.getCode() != null) && w.getCode().equals(name)) {
                foundPosition = i;
                break;
            }
        }

        // case insensitive
        if (foundPosition == -1) {
            for (int i = 0; i < items.size(); i++) {
                Watermark w = items.get(i);
                if ((w.getCode() != null) && w.getCode().toUpperCase().contains(name.toUpperCase())) {
                    foundPosition = i;
                    break;
                }
            }
        }

        return foundPosition;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        forceLoad();
    }
}

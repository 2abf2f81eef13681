package com.pelmetia.core.bindings;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Groups media into moments and picks the photos of a moment worth showing. Both calls report to
 * their listener exactly once, on the calling thread, before they return.
 */
public class PelmetiaCore {

    /**
     * A gap longer than this between two neighbouring media starts a new moment.
     */
    private static final long MOMENT_GAP_MILLIS = 4 * 60 * 60 * 1000L;
    /**
     * Smart select keeps at most this many photos of a moment.
     */
    private static final int SMART_SELECT_MAX = 10;
    /**
     * Smart select never returns fewer photos than this, when the moment has them.
     */
    private static final int SMART_SELECT_MIN = 3;
    /**
     * A photo taken less than this after the last kept one counts as a near duplicate.
     */
    private static final long NEAR_DUPLICATE_MILLIS = 3000;

    private static final Comparator<ImageData> OLDEST_FIRST = new Comparator<ImageData>() {
        @Override
        public int compare(ImageData lhs, ImageData rhs) {
            return lhs.getDate().compareTo(rhs.getDate());
        }
    };

    public PelmetiaCore(Context context) {
    }

    /**
     * Hands the listener the moments, newest first, each a non-empty list of the given ImageData,
     * newest first. The given list is not changed.
     */
    public void calculateMomentsOnBigSets(List<ImageData> images, boolean flag, IMomentsListener listener) {
        List<ImageData> newestFirst = new ArrayList<>(images);
        Collections.sort(newestFirst, Collections.reverseOrder(OLDEST_FIRST));

        List<List<ImageData>> moments = new ArrayList<>();
        List<ImageData> moment = null;
        ImageData previous = null;
        for (ImageData image : newestFirst) {
            if (previous == null || previous.getDate().getTime() - image.getDate().getTime() > MOMENT_GAP_MILLIS) {
                moment = new ArrayList<>();
                moments.add(moment);
            }
            moment.add(image);
            previous = image;
        }
        listener.onMomentsAvailable(moments);
    }

    /**
     * Drops near duplicates (unless that leaves fewer than 3 photos), then keeps up to 10 photos
     * evenly spread over the moment, oldest first.
     */
    public void performSmartSelect(List<ImageData> photos, ISmartselectListener listener) {
        listener.onBegin();

        List<ImageData> oldestFirst = new ArrayList<>(photos);
        Collections.sort(oldestFirst, OLDEST_FIRST);

        List<ImageData> distinct = new ArrayList<>();
        for (ImageData photo : oldestFirst) {
            if (distinct.isEmpty() || photo.getDate().getTime() - distinct.get(distinct.size() - 1).getDate().getTime() >= NEAR_DUPLICATE_MILLIS) {
                distinct.add(photo);
            }
        }
        List<ImageData> candidates = distinct.size() >= Math.min(SMART_SELECT_MIN, oldestFirst.size()) ? distinct : oldestFirst;

        List<ImageData> selected = new ArrayList<>();
        int count = Math.min(SMART_SELECT_MAX, candidates.size());
        for (int i = 0; i < count; i++) {
            selected.add(candidates.get(count == 1 ? 0 : i * (candidates.size() - 1) / (count - 1)));
        }
        listener.onSmartSelect(selected);
    }

    public interface IMomentsListener {
        void onMomentsAvailable(List<List<ImageData>> moments);
    }

    public interface ISmartselectListener {
        void onBegin();

        void onSmartSelect(List<ImageData> selected);
    }
}

package com.pelmetia.core.bindings;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * The rules of moments and smart select that the picker and the main screen rest on.
 */
public class PelmetiaCoreTest {

    private static final long HOUR = 60 * 60 * 1000L;
    private final PelmetiaCore core = new PelmetiaCore(null);

    private static ImageData image(String name, long millis) {
        return new ImageData().setImagePath("file:///" + name).setDate(new Date(millis));
    }

    private static List<String> names(List<ImageData> images) {
        List<String> names = new ArrayList<>();
        for (ImageData image : images) names.add(image.getImagePath().substring(8));
        return names;
    }

    private List<List<ImageData>> moments(List<ImageData> images) {
        final List<List<List<ImageData>>> calls = new ArrayList<>();
        core.calculateMomentsOnBigSets(images, false, new PelmetiaCore.IMomentsListener() {
            @Override
            public void onMomentsAvailable(List<List<ImageData>> moments) {
                calls.add(moments);
            }
        });
        // Because the assertion runs right after the call, the listener must have fired exactly
        // once while the call was running.
        assertEquals(1, calls.size());
        return calls.get(0);
    }

    private List<String> smartSelect(List<ImageData> photos) {
        final List<String> calls = new ArrayList<>();
        core.performSmartSelect(photos, new PelmetiaCore.ISmartselectListener() {
            @Override
            public void onBegin() {
                calls.add("begin");
            }

            @Override
            public void onSmartSelect(List<ImageData> selected) {
                calls.addAll(names(selected));
            }
        });
        // Checks that onBegin came first and removes it, leaving only the selected names.
        assertEquals("begin", calls.remove(0));
        return calls;
    }

    @Test
    public void momentsSplitAtGapsLongerThanFourHoursNewestFirst() {
        ImageData old = image("old", 0);
        List<ImageData> input = Arrays.asList(
                image("c", 10 * HOUR), old, image("b", 4 * HOUR), image("d", 14 * HOUR + 1), image("a", 2 * HOUR));
        List<ImageData> before = new ArrayList<>(input);

        List<List<ImageData>> moments = moments(input);

        assertEquals(Arrays.asList(Arrays.asList("d"), Arrays.asList("c"), Arrays.asList("b", "a", "old")),
                Arrays.asList(names(moments.get(0)), names(moments.get(1)), names(moments.get(2))));
        // The moment holds the caller's own instance, not a copy.
        assertSame(old, moments.get(2).get(2));
        // The input order is unchanged, so the grouping must sort a copy; Arrays.asList would
        // allow an in-place sort.
        assertEquals(before, input);
        // Fails with UnsupportedOperationException if the moment lists are fixed-size.
        moments.get(0).add(old); // the caller sorts each moment in place
        // Empty input still calls the listener once, with no moments.
        assertEquals(0, moments(new ArrayList<ImageData>()).size());
    }

    @Test
    public void smartSelectDropsNearDuplicatesAndSpreadsTenOverTheMoment() {
        List<ImageData> photos = new ArrayList<>();
        for (int i = 0; i < 19; i++) photos.add(image("p" + i, i * 60000L));
        // The burst photo lies one second after p1. The expected ten are every other photo of the
        // 19 on the minute, so the burst neither appears nor shifts the spacing.
        photos.add(image("burst", 60000L + 1000));

        assertEquals(Arrays.asList("p0", "p2", "p4", "p6", "p8", "p10", "p12", "p14", "p16", "p18"), smartSelect(photos));
    }

    @Test
    public void smartSelectKeepsAtLeastThreeOfABurst() {
        // Three photos 100 ms apart, given out of order, are all kept and come back in time order.
        assertEquals(Arrays.asList("a", "b", "c"), smartSelect(Arrays.asList(image("c", 200), image("a", 0), image("b", 100))));
    }
}

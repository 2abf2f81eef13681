package com.evdavio.shengine.impl.visuals.core.android;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Unique, increasing ids for the engine medias.
 */
public class IDGenerator {

    private static final AtomicInteger lastId = new AtomicInteger(0);

    public static int get() {
        return lastId.incrementAndGet();
    }
}

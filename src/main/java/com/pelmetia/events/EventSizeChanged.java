/*
 * Event carrying a size code, meant to be one of the constants 0 to 2.
 */
package com.pelmetia.events;

public class EventSizeChanged {

    public static final int SIZE_SMALL = 0;
    public static final int SIZE_MEDIUM = 1;
    public static final int SIZE_LARGE = 2;

    private final int size;

    /**
     * The value is stored without any range check.
     */
    public EventSizeChanged(int size) {
        super();
        this.size = size;
    }

    public int getSize() {
        return size;
    }

}

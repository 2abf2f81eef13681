/*
 * Event carrying a size code for updating the favourite icon; the codes match EventSizeChanged,
 * and the constructor does not check them.
 */
package com.pelmetia.events;

public class EventSizeChangedUpdateFavIcon {
    public static final int SIZE_SMALL = 0;
    public static final int SIZE_MEDIUM = 1;
    public static final int SIZE_LARGE = 2;

    private final int size;

    public EventSizeChangedUpdateFavIcon(int size) {
        super();
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}

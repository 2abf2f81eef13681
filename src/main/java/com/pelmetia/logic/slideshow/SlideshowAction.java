/*
 * Holds an optional value of any type; the no-argument form leaves it null.
 */
package com.pelmetia.logic.slideshow;

public class SlideshowAction<T> {
    private T value;

    public SlideshowAction() {}

    public SlideshowAction(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}

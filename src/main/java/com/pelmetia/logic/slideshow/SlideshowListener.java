/*
 * Receives a slideshow event kind together with its payload.
 */
package com.pelmetia.logic.slideshow;

public interface SlideshowListener {
    void onSlideshowAction(SlideshowActionType actionType, SlideshowAction action);
}

package com.pelmetia.events;

/**
 * Post to bus if we want to update the labels on the tabs of main activity.
 */
public class EventUpdateImageTabLabels {

    /**
     * No payload; posting an instance is the whole signal.
     */
    public EventUpdateImageTabLabels() {
        super();
    }
}

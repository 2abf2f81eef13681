/*
 * Event marking the end of a moments calculation and whether moments changed.
 */
package com.pelmetia.events;

public final class EventMomentsCalculationFinished {
    public final boolean momentsChanged;

    public EventMomentsCalculationFinished(boolean momentsChanged) {
        super();
        this.momentsChanged = momentsChanged;
    }
}

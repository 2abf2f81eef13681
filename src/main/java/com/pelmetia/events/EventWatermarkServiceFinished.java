/*
 * Marker event with no fields; subscribers react to its type alone.
 */
package com.pelmetia.events;

public final class EventWatermarkServiceFinished {

}

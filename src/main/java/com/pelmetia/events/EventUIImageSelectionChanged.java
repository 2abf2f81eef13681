/*
 * Marker event with no fields; EventBase gives it a stack-listing toString.
 */
package com.pelmetia.events;

public final class EventUIImageSelectionChanged extends EventBase {}

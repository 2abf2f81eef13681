package com.pelmetia.events;

/**
 * Title of the directory shown in an online tab; "" means its root.
 */
public class EventDisplayTitleTab extends EventBase {

    private final String title;

    public EventDisplayTitleTab(String title) {
        super();
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}

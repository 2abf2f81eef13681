/*
 * Serializable holder for a cached moment: an id, a list of image id strings, a capture time in
 * milliseconds and a location string, each with a plain getter and setter.
 */
package com.pelmetia.data.entities;

import java.io.Serializable;
import java.util.List;

public class CachedMoment implements Serializable {
    private String id;

    private List<String> cachedInfoOnImageIds;

    /**
     * Boxed Long, so it stays null until set, and callers that unbox it must check for null first.
     */
    private Long timestampInMillis;

    private String location;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<String> getCachedInfoOnImageIds() {
        return cachedInfoOnImageIds;
    }

    public void setCachedInfoOnImageIds(List<String> cachedInfoOnImageIds) {
        this.cachedInfoOnImageIds = cachedInfoOnImageIds;
    }

    public Long getTimestampInMillis() {
        return timestampInMillis;
    }

    public void setTimestampInMillis(Long timestampInMillis) {
        this.timestampInMillis = timestampInMillis;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}

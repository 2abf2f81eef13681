/*
 * Plain serializable record of one media item's id, timestamp, path, location and type, filled and
 * read through its accessors.
 */
package com.pelmetia.data.entities;

import java.io.Serializable;

/**
 * One photo or video read from MediaStore. The id is the hashCode of the plain path, as text.
 * Type 1 is an image, 2 a video.
 */
public class CachedInfoOnMedia implements Serializable {
    private String id;

    /**
     * Boxed, so it may be null, and a caller unboxing it to long would then throw.
     */
    private Long timestampInMillis;

    private String imagePath;

    private float latitude;

    private float longitude;

    /**
     * orientation and name only have setters; nothing in this class reads them back, though both
     * are serialized.
     */
    private String orientation;

    private String name;

    /**
     * An int defaults to 0, which is neither image nor video until it is set.
     */
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getTimestampInMillis() {
        return timestampInMillis;
    }

    public void setTimestampInMillis(Long timestampInMillis) {
        this.timestampInMillis = timestampInMillis;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

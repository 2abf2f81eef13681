package com.pelmetia.core.bindings;

import java.util.Date;

/**
 * One photo or video handed to PelmetiaCore: its "file://" path, when it was taken and where.
 * Setters return this, so a record is built in one chain.
 */
public class ImageData {

    private String imagePath;
    private Date date;
    private float lat;
    private float longi;

    public String getImagePath() {
        return imagePath;
    }

    public ImageData setImagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    public Date getDate() {
        return date;
    }

    public ImageData setDate(Date date) {
        this.date = date;
        return this;
    }

    public float getLat() {
        return lat;
    }

    public ImageData setLat(float lat) {
        this.lat = lat;
        return this;
    }

    public float getLongi() {
        return longi;
    }

    public ImageData setLongi(float longi) {
        this.longi = longi;
        return this;
    }
}

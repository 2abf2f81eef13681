/*
 * Describes one remote entry, either a directory or an image, by its relative path plus full-size
 * and thumbnail image URLs; getDirectoryName derives a display name from that path.
 */
package com.pelmetia.data.entities;

public class OnlineFile {
    private boolean isDirectory;
    private String relativePath;

    private String imageFullResolutionUrl;
    private String imageThumbResolutionUrl;

    public boolean isDirectory() {
        return isDirectory;
    }

    public void setDirectory(boolean directory) {
        isDirectory = directory;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    public String getImageFullResolutionUrl() {
        return imageFullResolutionUrl;
    }

    public void setImageFullResolutionUrl(String imageFullResolutionUrl) {
        this.imageFullResolutionUrl = imageFullResolutionUrl;
    }

    public String getImageThumbResolutionUrl() {
        return imageThumbResolutionUrl;
    }

    public void setImageThumbResolutionUrl(String imageThumbResolutionUrl) {
        this.imageThumbResolutionUrl = imageThumbResolutionUrl;
    }

    /**
     * Returns the text after the last slash, so "photos/trips/summer" gives "summer" and "photos/"
     * gives ""; a path with no slash also gives "", and relativePath must be set before calling.
     */
    public String getDirectoryName() {
        if (relativePath.contains("/"))
            return relativePath.substring(relativePath.lastIndexOf("/") + 1);
        else
            return "";
    }
}

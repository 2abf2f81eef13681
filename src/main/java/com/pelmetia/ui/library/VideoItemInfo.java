package com.pelmetia.ui.library;

import java.io.Serializable;

/**
 * One saved video of the library: its file, and the artist and title of its song.
 */
public class VideoItemInfo implements Serializable {

    private String filePath;
    private String artist;
    private String title;

    public VideoItemInfo(String filePath, String artist, String title) {
        this.filePath = filePath;
        this.artist = artist;
        this.title = title;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getArtist() {
        return artist;
    }

    public String getTitle() {
        return title;
    }
}

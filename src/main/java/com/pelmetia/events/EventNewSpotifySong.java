package com.pelmetia.events;

/**
 * Posted after a Spotify song (the default song of a deep-link watermark) was saved, so the music
 * list reloads and scrolls to it.
 */
public class EventNewSpotifySong {

    private String songId;

    public EventNewSpotifySong(String songId) {
        super();
        this.songId = songId;
    }

    public String getSongId() {
        return songId;
    }
}

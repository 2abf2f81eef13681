/*
 * Event carrying the id of a remote song whose audio and thumbnail were just downloaded.
 */
package com.pelmetia.events;

public class EventNewRemoteSong {
    
    private String songId;
    
    public EventNewRemoteSong(String songId) {
        super();
        this.songId = songId;
    }

}

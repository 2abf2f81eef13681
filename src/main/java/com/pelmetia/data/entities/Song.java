/*
 * Serializable record for one song: local and remote paths for its audio and thumbnail, title,
 * artist, an external id and a type code. It also holds a property map that carries ID3 metadata.
 * Every field is set one at a time through setters, and nothing is validated.
 */
package com.pelmetia.data.entities;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Song implements Serializable {
    /**
     * Values for type; a type that was never set reads 0, which matches none of them.
     */
    public static final int TYPE_LOCAL_USER_SONG = 1;
    public static final int TYPE_REMOTE_DEFAULT_SONG = 2;
    public static final int TYPE_LOCAL_STOCK_SONG = 3;
    public static final int TYPE_REMOTE_SPOTIFY_SONG = 4;

    private String id;
    private String audioSourceLocalPath;
    private String audioLocalSavePath;
    private String audioUrlPath;
    private String thumbnailUrlPath;
    private String songTitle;
    private String spotifyId;
    private String thumbnailLocalSavePath;
    private int type;

    /**
     * Key under which ID3 metadata is stored in additionalProperties, shared by the deprecated map
     * accessors and the ID3 methods.
     */
    public static final String KEY_ID3_METADATA = "KEY_ID3_METADATA";

    /**
     * Values must be Serializable for the whole Song to serialize, since this map is an ordinary
     * instance field.
     */
    private Map<String, Object> additionalProperties = new HashMap<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAudioSourceLocalPath() {
        return audioSourceLocalPath;
    }

    public void setAudioSourceLocalPath(String audioSourceLocalPath) {
        this.audioSourceLocalPath = audioSourceLocalPath;
    }

    public String getAudioLocalSavePath() {
        return audioLocalSavePath;
    }

    public void setAudioLocalSavePath(String audioLocalSavePath) {
        this.audioLocalSavePath = audioLocalSavePath;
    }

    public String getAudioUrlPath() {
        return audioUrlPath;
    }

    public void setAudioUrlPath(String audioUrlPath) {
        this.audioUrlPath = audioUrlPath;
    }

    public String getThumbnailUrlPath() {
        return thumbnailUrlPath;
    }

    public void setThumbnailUrlPath(String thumbnailUrlPath) {
        this.thumbnailUrlPath = thumbnailUrlPath;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    public String getSongArtist() {
        return songArtist;
    }

    public void setSongArtist(String songArtist) {
        this.songArtist = songArtist;
    }

    public String getSpotifyId() {
        return spotifyId;
    }

    public void setSpotifyId(String spotifyId) {
        this.spotifyId = spotifyId;
    }

    private String songArtist;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getThumbnailLocalSavePath() {
        return thumbnailLocalSavePath;
    }

    public void setThumbnailLocalSavePath(String thumbnailLocalSavePath) {
        this.thumbnailLocalSavePath = thumbnailLocalSavePath;
    }

    /**
     * Returns the live map, not a copy, so callers can change entries, including the ID3 metadata
     * slot.
     */
    @Deprecated
    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    @Deprecated
    public void setAdditionalProperty(String key, Object value) {
        this.additionalProperties.put(key, value);
    }

    /**
     * Returns null when no metadata was stored; if something other than a Map was put under
     * KEY_ID3_METADATA through setAdditionalProperty, this cast throws ClassCastException.
     */
    public Map<String, Object> getID3Metadata() {
        return (Map<String, Object>)additionalProperties.get(KEY_ID3_METADATA);
    }

    public void setID3Metadata(Map<String, Object> id3Metadata) {
        additionalProperties.put(KEY_ID3_METADATA, id3Metadata);
    }
}

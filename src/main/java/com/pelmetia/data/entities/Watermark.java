/*
 * Watermark record with two ways of creation: from copies fields out of a Parse backend object,
 * and dummy makes a minimal instance with only an id and a local artwork path. Other code later
 * fills the local save path, the searched-or-created date and free-form properties through
 * setters. Every other field is read-only after creation.
 */
package com.pelmetia.data.entities;

import com.parse.ParseFile;
import com.parse.ParseObject;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Watermark implements Serializable {
    private String watermarkId;
    private String defaultSpotifyId;
    private Date start;
    private Date end;
    private String defaultHash;
    private String sourceFileUrl;
    private String deepUrl;
    private String code;
    private String id;
    private String sourceFileSavePath;
    private boolean featurable;
    private Date dateSearchedOrCreated;

    private Map<String, Object> additionalProperties = new HashMap<>();

    /**
     * Private, so instances come only from dummy or from.
     */
    private Watermark() {
        // private constructor
    }

    /**
     * Every other field stays null or false, so getter callers must allow for that on these
     * instances.
     */
    public static Watermark dummy(String id, String artworkSaveLocalPath) {
        Watermark dummy = new Watermark();
        dummy.id = id;
        dummy.setSourceFileSavePath(artworkSaveLocalPath);

        return dummy;
    }

    /**
     * sourceFileSavePath and dateSearchedOrCreated are not read from the Parse object and stay
     * null until their setters run.
     */
    public static Watermark from(ParseObject watermarkParseObject) {
        Watermark watermark = new Watermark();

        watermark.id = watermarkParseObject.getObjectId();

        watermark.start = watermarkParseObject.getDate("start");
        watermark.defaultSpotifyId = watermarkParseObject.getString("defaultSpotifyId");
        // A blank or whitespace-only id is stored as null, so callers need only a null check to
        // know that no default applies.
        if(watermark.defaultSpotifyId != null && watermark.defaultSpotifyId.trim().length() == 0) {
            watermark.defaultSpotifyId = null;
        }
        // The sourceFile column must hold a ParseFile, and a missing value makes this line throw
        // NullPointerException.
        watermark.sourceFileUrl = ((ParseFile)watermarkParseObject.get("sourceFile")).getUrl();
        watermark.deepUrl = watermarkParseObject.getString("deepUrl");
        watermark.defaultHash = watermarkParseObject.getString("defaultHash");
        watermark.end = watermarkParseObject.getDate("end");
        watermark.watermarkId = watermarkParseObject.getString("watermarkId");
        watermark.featurable = watermarkParseObject.getBoolean("featurable");
        watermark.code = watermarkParseObject.getString("code");

        return watermark;
    }

    public Date getStart() {
        return start;
    }

    public String getDefaultSpotifyId() {
        return defaultSpotifyId;
    }

    public String getSourceFileUrl() {
        return sourceFileUrl;
    }

    public String getDeepUrl() {
        return deepUrl;
    }

    public String getDefaultHash() {
        return defaultHash;
    }

    public Date getEnd() {
        return end;
    }

    public String getWatermarkId() {
        return watermarkId;
    }

    public boolean isFeaturable() {
        return featurable;
    }

    public String getCode() {
        return code;
    }

    public String getSourceFileSavePath() {
        return sourceFileSavePath;
    }

    public void setSourceFileSavePath(String sourceFileSavePath) {
        this.sourceFileSavePath = sourceFileSavePath;
    }

    public String getId() {
        return id;
    }

    public void setDateSearchedOrCreated(Date dateSearchedOrCreated) {
        this.dateSearchedOrCreated = dateSearchedOrCreated;
    }

    public Date getDateSearchedOrCreated() {
        return dateSearchedOrCreated;
    }

    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    /**
     * Stores into the same live map that getAdditionalProperties returns, and a repeated key
     * replaces the earlier value.
     */
    public void setAdditionalProperty(String key, Object value) {
        this.additionalProperties.put(key, value);
    }

}

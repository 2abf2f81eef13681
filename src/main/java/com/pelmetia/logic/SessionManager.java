/*
 * Holds the state of one app session in a single shared instance: the latest calculated moment and
 * smart select image paths, the user's image selection, the chosen song, previewed song, watermark
 * and blur background image, and the objects used for REST calls. The update methods keep the
 * selection and the calculated lists in step, and the getters hand back the same mutable objects,
 * so changes made through them are seen by every caller.
 */
package com.pelmetia.logic;

import com.pelmetia.data.entities.Song;
import com.pelmetia.data.entities.Watermark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton holding methods for managing current application sesion
 */
public class SessionManager {

    private static SessionManager INSTANCE;

    // latest operations information
    private List<String> latestCalculatedMoment = new ArrayList<>();
    /**
     * Only ever emptied or refilled in place, never reassigned.
     */
    private List<String> latestCalculatedSmartSelect = new ArrayList<>();

    // data that is being used on current session
    private Song userSelectedSong;
    private Song userPreviewedSong;
    /**
     * The list object is kept and only its contents change, so a reference taken from the getter
     * stays current.
     */
    private List<String> userSelectedImagesOrSmartselectOrLastMoment = new ArrayList<>();
    private String userSelectedImageForBlurrBackground = null;
    private Watermark userSelectedWatermark = null;

    // states related to REST requests and responses
    private ExploredOnlineFiles exploredOnlineFiles = new ExploredOnlineFiles();
    private RestLibManager restLibManager = new RestLibManager();
    private Map<String, String> orangeGlobalHeaders = new HashMap<>();

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static SessionManager getINSTANCE() {
        if (INSTANCE == null){
            INSTANCE = new SessionManager();
        }

        return INSTANCE;
    }

    /**
     * Clears only the selection and explored online files; song, watermark, blur image, calculated
     * lists and headers are kept.
     */
    public void resetUserValues(){
        userSelectedImagesOrSmartselectOrLastMoment.clear();
        exploredOnlineFiles.clearAll();
    }

    public void updateLatestCalculatedMoment(List<String> newMoment) {
        // Keeps the caller's list itself, so later changes the caller makes to it show up here.
        latestCalculatedMoment = newMoment;

        // when a new moment is calculated the old smartelect is not valid anymore
        // because of that we clear the old smartselect
        latestCalculatedSmartSelect.clear();
    }

    public void updateLatestCalculatedSmartSelect(List<String> newSmartselect) {
        // Copies the contents rather than keeping the caller's list; newSmartselect must not be
        // null, since addAll rejects null.
        latestCalculatedSmartSelect.clear();
        latestCalculatedSmartSelect.addAll(newSmartselect);
    }

    public void updateUserSelectedImages(List<String> newUserImages) {
        // Copied first, so the selection's own list (or a list sharing it) is not cleared away.
        newUserImages = newUserImages != null ? new ArrayList<>(newUserImages) : null;
        userSelectedImagesOrSmartselectOrLastMoment.clear();
        // A null list leaves the selection empty.
        if (newUserImages != null)
            userSelectedImagesOrSmartselectOrLastMoment.addAll(newUserImages);
    }

    public void updateUserSelectImagesFromSmartSelectORLastMoment() {
        // Smart select is used whenever it has at least one path; otherwise the last moment is
        // copied, and an empty moment empties the selection.
        if (latestCalculatedSmartSelect.size() > 0) {
            updateUserSelectedImages(latestCalculatedSmartSelect);
        } else {
            updateUserSelectedImages(latestCalculatedMoment);
        }
    }

    public List<String> getUserSelectedImagesOrSmartselectOrLastMoment() {
        // Returns the live list, not a copy.
        return userSelectedImagesOrSmartselectOrLastMoment;
    }

    public ExploredOnlineFiles getExploredOnlineFiles() {
        return exploredOnlineFiles;
    }

    public RestLibManager getRestLibManager() {
        return restLibManager;
    }

    public Map<String, String> getOrangeGlobalHeaders() {
        return orangeGlobalHeaders;
    }

    public Song getUserSelectedSong() {
        return userSelectedSong;
    }

    public void setUserSelectedSong(Song userSelectedSong) {
        this.userSelectedSong = userSelectedSong;
    }

    public String getUserSelectedImageForBlurrBackground() {
        return userSelectedImageForBlurrBackground;
    }

    public void setUserSelectedImageForBlurrBackground(String userSelectedImageForBlurrBackground) {
        this.userSelectedImageForBlurrBackground = userSelectedImageForBlurrBackground;
    }

    public Watermark getUserSelectedWatermark() {
        return userSelectedWatermark;
    }

    public void setUserSelectedWatermark(Watermark userSelectedWatermark) {
        this.userSelectedWatermark = userSelectedWatermark;
    }

    public Song getUserPreviewedSong() {
        return userPreviewedSong;
    }

    public void setUserPreviewedSong(Song userPreviewedSong) {
        this.userPreviewedSong = userPreviewedSong;
    }
}

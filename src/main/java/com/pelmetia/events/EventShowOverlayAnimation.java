/*
 * Event describing which overlay animations to show: either a cheetah toggle alone, or a theme,
 * filter and audio combination.
 */
package com.pelmetia.events;

public class EventShowOverlayAnimation {
    
    public final boolean showTheme;
    public final String themeName;

    public final boolean showFilter;
    public final String filterName;
    
    public final Boolean showHideAudio;
    public final Boolean showHideCheetah;
    
    /**
     * Cheetah-only form: theme and filter flags are false and showHideAudio is null.
     */
    public EventShowOverlayAnimation(Boolean showHideCheetah) {
        super();
        this.showTheme = false;
        this.themeName = null;
        this.showFilter = false;
        this.filterName = null;
        this.showHideAudio = null;
        this.showHideCheetah = showHideCheetah;
    }

    /**
     * Each show flag is true exactly when its name is non-null; showHideAudio is passed through as
     * given, and showHideCheetah is left null.
     */
    public EventShowOverlayAnimation(String theme, String filter, Boolean showHideAudio) {
        super();
        if(theme != null) {
            this.showTheme = true;
            this.themeName = theme;
        } else {
            this.showTheme = false;
            this.themeName = null;
        }
        if(filter != null) {
            this.showFilter = true;
            this.filterName = filter;
        } else {
            this.showFilter = false;
            this.filterName = null;
        }
        this.showHideAudio = showHideAudio;
        this.showHideCheetah = null;
    }

}

/*
 * Holds one cached media item as an image row of a moment, together with its parent row, its
 * position and its selected flag; getViewType returns 0 for every instance.
 */
package com.pelmetia.ui.pickPhotos.tabs.adapters;

import com.pelmetia.data.entities.CachedInfoOnMedia;

import thirdParty.zoomRecyclerView.AdapterItem;

/**
 * Image row of one moment.
 */
public class AdapterDataChild implements AdapterItem {

    /**
     * Plain storage: nothing here keeps parent, position or selected consistent with the list, so
     * the code that builds and selects rows must set them.
     */
    private CachedInfoOnMedia cachedInfoOnMedia;

    private AdapterDataParent parent;

    private int position;

    private boolean selected;

    @Override
    public int getViewType() {
        return 0;
    }

    public CachedInfoOnMedia getCachedInfoOnMedia() {
        return cachedInfoOnMedia;
    }

    public void setCachedInfoOnMedia(CachedInfoOnMedia cachedInfoOnMedia) {
        this.cachedInfoOnMedia = cachedInfoOnMedia;
    }

    public AdapterDataParent getParent() {
        return parent;
    }

    public void setParent(AdapterDataParent parent) {
        this.parent = parent;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

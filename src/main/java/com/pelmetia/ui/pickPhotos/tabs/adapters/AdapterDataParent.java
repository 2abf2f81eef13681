/*
 * Header row for one cached moment in the flattened photo-picker list, owning that moment's image
 * rows and the group's selection flags. The adapter sets the moment, the child list and the
 * absolute position once while building the list, then reads and flips the smart-selection flags
 * and the child selections from its click handlers.
 */
package com.pelmetia.ui.pickPhotos.tabs.adapters;

import com.pelmetia.data.entities.CachedMoment;

import java.util.List;

import thirdParty.zoomRecyclerView.AdapterItem;

public class AdapterDataParent implements AdapterItem {

    private CachedMoment cachedMoment;

    /**
     * Children of this header in display order; the same objects also appear right after this
     * header in the adapter's flat item list.
     */
    private List<AdapterDataChild> childList;

    private boolean smartSelectionInProgress;

    private boolean smartSelectionApplied;

    /**
     * Index of this header in the adapter's flat item list, used to refresh the header row after
     * selection changes.
     */
    private int position;

    public List<AdapterDataChild> getChildList() {
        return childList;
    }

    public void setChildList(List<AdapterDataChild> childList) {
        this.childList = childList;
    }

    /**
     * Returns the constant 1 for every header, so all headers share one row kind.
     */
    @Override
    public int getViewType() {
        return 1;
    }

    public boolean isSmartSelectionApplied() {
        return smartSelectionApplied;
    }

    public void setSmartSelectionApplied(boolean smartSelectionApplied) {
        this.smartSelectionApplied = smartSelectionApplied;
    }

    public CachedMoment getCachedMoment() {
        return cachedMoment;
    }

    public void setCachedMoment(CachedMoment cachedMoment) {
        this.cachedMoment = cachedMoment;
    }

    /**
     * Returns true for an empty child list, because no child is unselected.
     */
    public boolean areAllChildsSelected() {
        for (AdapterDataChild child : childList) {
            if (!child.isSelected()) {
                return false;
            }
        }
        return true;
    }

    public void updateSelectionToAllChilds(boolean selectionValue) {
        for (AdapterDataChild child : childList) {
            child.setSelected(selectionValue);
        }
    }

    public boolean isSmartSelectionInProgress() {
        return smartSelectionInProgress;
    }

    public void setSmartSelectionInProgress(boolean smartSelectionInProgress) {
        this.smartSelectionInProgress = smartSelectionInProgress;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

}

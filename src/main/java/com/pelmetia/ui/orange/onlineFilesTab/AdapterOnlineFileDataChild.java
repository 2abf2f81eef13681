/*
 * Holds one online file as an image row of a zoomable grid, together with its parent row, its
 * position and its selected flag; getViewType returns 0 for every instance.
 */
package com.pelmetia.ui.orange.onlineFilesTab;

import com.pelmetia.data.entities.OnlineFile;

import thirdParty.zoomRecyclerView.AdapterItem;

/**
 * Image row of the directory shown in an online tab.
 */
public class AdapterOnlineFileDataChild implements AdapterItem
{
    /**
     * Plain storage: nothing here keeps parent, position or selected consistent with the list, so
     * the code that builds and selects rows must set them.
     */
    private OnlineFile onlineFile;
    private AdapterOnlineFileDataParent parent;
    private int position;
    private boolean selected;

    @Override
    public int getViewType()
    {
        return 0;
    }

    public OnlineFile getOnlineFile()
    {
        return onlineFile;
    }

    public void setOnlineFile(OnlineFile onlineFile)
    {
        this.onlineFile = onlineFile;
    }

    public AdapterOnlineFileDataParent getParent()
    {
        return parent;
    }

    public void setParent(AdapterOnlineFileDataParent parent)
    {
        this.parent = parent;
    }

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }
}

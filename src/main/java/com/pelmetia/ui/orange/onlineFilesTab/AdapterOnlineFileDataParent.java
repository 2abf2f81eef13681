/*
 * Holds one header row of the online files list: the OnlineFile it stands for, its index in the
 * adapter's item list, and the image rows beneath it. The selection helpers read and write each
 * child's selected flag. The dummy-header flag marks the header for the directory currently open,
 * as opposed to a subdirectory header. The list adapter relies on position matching the row's
 * index when it refreshes headers.
 */
package com.pelmetia.ui.orange.onlineFilesTab;

import com.pelmetia.data.entities.OnlineFile;

import java.util.List;

import thirdParty.zoomRecyclerView.AdapterItem;

public class AdapterOnlineFileDataParent implements AdapterItem
{
    private int position;
    private OnlineFile onlineFile;
    private List<AdapterOnlineFileDataChild> childList;
    private boolean isDummyHeader;

    public List<AdapterOnlineFileDataChild> getChildList()
    {
        return childList;
    }

    public void setChildList(List<AdapterOnlineFileDataChild> childList)
    {
        this.childList = childList;
    }

    public OnlineFile getOnlineFile()
    {
        return onlineFile;
    }

    public void setOnlineFile(OnlineFile onlineFile)
    {
        this.onlineFile = onlineFile;
    }

    public boolean areAllChildsSelected()
    {
        boolean areAllChildsSelected = true;

        // An empty child list counts as not all selected. Subdirectory headers are built with
        // empty lists, so they always report false here and offer select all.
        if (childList.size() == 0)
        {
            areAllChildsSelected = false;
        }
        else
        {
            // Stops at the first unselected child; with 3 children of which the second is
            // unselected, the third is never checked.
            for (AdapterOnlineFileDataChild child : childList)
            {
                if (!child.isSelected())
                {
                    areAllChildsSelected = false;
                    break;
                }
            }
        }

        return areAllChildsSelected;
    }

    /**
     * Sets every child to the same state; an empty list leaves nothing changed.
     */
    public void updateSelectionToAllChilds(boolean select)
    {
        for (AdapterOnlineFileDataChild child : childList)
        {
            child.setSelected(select);
        }
    }

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public boolean isDummyHeader()
    {
        return isDummyHeader;
    }

    public void setDummyHeader(boolean dummyHeader)
    {
        isDummyHeader = dummyHeader;
    }

    @Override
    public int getViewType()
    {
        return 1;
    }
}

/*
 * Presents one remote directory of a service as header and image rows, and tracks which image
 * files the user picks across directories. Rows are rebuilt from the session's explored-files
 * cache: subdirectory headers come first, then a dummy header for the open directory followed by
 * its image rows. Tapping a header's title opens that directory. Its select-all link either
 * toggles every file of the open directory or opens a subdirectory with all its files selected.
 * For a directory not yet cached, both ask the LoaderRemote to load it, and the rows change only
 * when displayUpdatedDirectory runs. The selection list outlives row rebuilds, and each change
 * posts a count event on the EventBus.
 */
package com.pelmetia.ui.orange.onlineFilesTab;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelmetia.R;
import com.pelmetia.data.entities.OnlineFile;
import com.pelmetia.events.EventDisplayTitleTab;
import com.pelmetia.events.EventUpdateCountOfSelectedImages;
import com.pelmetia.logic.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

import thirdParty.zoomRecyclerView.AdapterItem;
import thirdParty.zoomRecyclerView.ZoomImageView;
import thirdParty.zoomRecyclerView.adapters.BaseHeaderAdapter;
import thirdParty.zoomRecyclerView.ViewHolder;

import utils.DelayedClickListener;
import utils.ImageLoaderHelper;

/**
 * The PickPhotosOnlineFilesAdapter extends BaseHeaderAdapter of ZoomRecyclerView.
 * It displays the online files tree in the given remote directoryPath under a service (e.g. "orange")
 */
public class PickPhotosOnlineFilesAdapter extends BaseHeaderAdapter<AdapterOnlineFileDataParent, AdapterOnlineFileDataChild>
{
    private final String serviceKey;
    /**
     * Files picked so far in every directory visited. Row flags are restored from it each time a
     * directory is displayed, and getSelectedImages returns a copy of it.
     */
    private List<OnlineFile> selectedOnlineFiles;
    private LoaderRemote loaderRemote;
    private String directoryPath;
    /**
     * Path whose select-all link was tapped before its contents were shown.
     * displayUpdatedDirectory selects every file when it displays this path, then clears it.
     */
    private String directoryPathSelectAll;
    /**
     * Full-resolution URLs chosen before this screen opened. Matching files join the selection
     * when their directory is displayed.
     */
    private List<String> inputSelectedImages;
    private AtomicBoolean fragmentDestroyed;

    public PickPhotosOnlineFilesAdapter(Context context, AtomicBoolean fragmentDestroyed, LoaderRemote loaderRemote, String serviceKey, List<String> inputSelectedImages)
    {
        // Starts at the root, which is the empty path, with the rows the cache holds for it at
        // construction time.
        super(context, createFromExploredOnlineFiles(serviceKey, ""), R.layout.pick_photos_header_item, R.layout.pick_photos_zoom_image_item);
        selectedOnlineFiles = new ArrayList<>();
        this.fragmentDestroyed = fragmentDestroyed;
        directoryPath = "";
        this.loaderRemote = loaderRemote;
        this.serviceKey = serviceKey;
        this.inputSelectedImages = inputSelectedImages;
    }

    public String getDirectoryPath()
    {
        return directoryPath;
    }

    private static List<AdapterItem> createFromExploredOnlineFiles(String serviceKey, String directoryPath)
    {
        List<OnlineFile> onlineFiles = SessionManager.getINSTANCE().getExploredOnlineFiles().getExploredOnlineFiles(serviceKey, directoryPath);
        List<AdapterItem> adapterItems = new ArrayList<>();
        int position = 0;

        // Two passes put every subdirectory header before the open directory's dummy header and
        // its files. The position counter runs across both passes, so each item's position equals
        // its index in the returned list. For example, the listing [photoA, dirX, photoB] gives
        // dirX 0, the dummy header 1, photoA 2 and photoB 3.
        for (OnlineFile onlineFile : onlineFiles)
        {
            if (onlineFile.isDirectory())
            {
                AdapterOnlineFileDataParent adapterOnlineFileDataParent = new AdapterOnlineFileDataParent();
                adapterOnlineFileDataParent.setPosition(position++);
                adapterOnlineFileDataParent.setOnlineFile(onlineFile);
                // Subdirectory headers carry no children, so their link always reads select all,
                // and tapping it opens the directory rather than toggling rows.
                adapterOnlineFileDataParent.setChildList(new ArrayList<AdapterOnlineFileDataChild>(0));
                adapterItems.add(adapterOnlineFileDataParent);
            }
        }

        // The dummy header's OnlineFile exists only here and carries just the open directory's
        // path, which the header's click handlers read back.
        AdapterOnlineFileDataParent current = new AdapterOnlineFileDataParent();
        OnlineFile dummyFileForDirectoryPath = new OnlineFile();
        dummyFileForDirectoryPath.setDirectory(true);
        dummyFileForDirectoryPath.setRelativePath(directoryPath);
        current.setOnlineFile(dummyFileForDirectoryPath);
        current.setPosition(position++);
        current.setDummyHeader(true);
        current.setChildList(new ArrayList<AdapterOnlineFileDataChild>());
        adapterItems.add(current);

        for (OnlineFile onlineFile : onlineFiles)
        {
            if (!onlineFile.isDirectory())
            {
                AdapterOnlineFileDataChild child = new AdapterOnlineFileDataChild();
                child.setPosition(position++);
                child.setOnlineFile(onlineFile);
                child.setParent(current);
                // Each image row is linked both ways with the dummy header. A row click can then
                // refresh the header, and the header can toggle every row.
                current.getChildList().add(child);
                adapterItems.add(child);
            }
        }

        return adapterItems;
    }

    public List<OnlineFile> getSelectedImages()
    {
        // A copy is returned, so a caller's list is not changed by later taps.
        return new ArrayList<>(selectedOnlineFiles);
    }

    /**
     * Clears the list and the selected flags on the current items.
     */
    public void resetChecks()
    {
        // No rows are refreshed and no count event is posted here, so a caller that needs either
        // must trigger it afterwards.
        selectedOnlineFiles.clear();
        for (AdapterItem item : items)
        {
            if (item instanceof AdapterOnlineFileDataChild) ((AdapterOnlineFileDataChild) item).setSelected(false);
        }
    }

    @Override
    protected void onBindHeader(ViewHolder holder, AdapterOnlineFileDataParent header, int position)
    {
        // The directory name goes in the tv_date view, which is also the tap target that opens the
        // directory.
        holder.getTextView(R.id.tv_date).setText(header.getOnlineFile().getDirectoryName());
        holder.getTextView(R.id.tv_location).setVisibility(View.GONE);
        holder.getTextView(R.id.tv_smart_select).setVisibility(View.GONE);
        // The separator line is hidden only above the first row.
        holder.get(R.id.v_horizontal_delimiter).setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        holder.get(R.id.selection_divider).setVisibility(View.INVISIBLE);

        // Deselect all appears only when the header has children and all of them are selected.
        if (header.areAllChildsSelected())
        {
            holder.getTextView(R.id.tv_select_all).setText(context.getString(R.string.deselect_all));
        }
        else
        {
            holder.getTextView(R.id.tv_select_all).setText(context.getString(R.string.select_all));
        }

        if (header.isDummyHeader())
        {
            // INVISIBLE keeps the space but hides the dummy header's title.
            // displayUpdatedDirectory posts the open directory's name as the tab title instead.
            holder.getTextView(R.id.tv_date).setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.getTextView(R.id.tv_date).setVisibility(View.VISIBLE);
        }

        // The link is hidden only when the open directory has no image files. A subdirectory
        // header keeps it, because it can still be opened with everything selected.
        if (header.isDummyHeader() && header.getChildList().isEmpty())
        {
            holder.getTextView(R.id.tv_select_all).setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.getTextView(R.id.tv_select_all).setVisibility(View.VISIBLE);
        }

        // Listeners are attached again on every bind, so they always refer to the header now shown
        // in this holder.
        setupSelectAll(header, holder.getTextView(R.id.tv_select_all), holder.getTextView(R.id.tv_date));
    }

    @Override
    protected void onBindImage(ViewHolder holder, AdapterOnlineFileDataChild image, int position)
    {
        ZoomImageView iv_photo_item = (ZoomImageView) holder.get(R.id.iv_photo_item);
        zoom.measureImage(iv_photo_item);
        iv_photo_item.setChecked(image.isSelected());
        iv_photo_item.setRadius(zoom.getRadius());
        // Service keys containing "orange" load thumbnails through a separate helper, and every
        // other service uses the plain URL loader.
        if (!serviceKey.contains("orange"))
        {
            ImageLoaderHelper.loadThumbnailImageFromUrl(iv_photo_item, image.getOnlineFile().getImageThumbResolutionUrl());
        }
        else
        {
            ImageLoaderHelper.loadThumbnailImageFromOrangeUrl(iv_photo_item, image.getOnlineFile().getImageThumbResolutionUrl());
        }
        setupItemSelect(image, iv_photo_item, position);
    }

    private void setupItemSelect(final AdapterOnlineFileDataChild child, final ZoomImageView image, final int position)
    {
        image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The tap flips the flag first, so the row, its header's select-all text, the
                // selection list and the count event all see the new state. The captured position
                // is the item's list index, because positions match indexes.
                child.setSelected(!child.isSelected());

                notifyItemChanged(position);
                // The header is refreshed too, because one row can switch its text between select
                // all and deselect all.
                notifyItemChanged(child.getParent().getPosition());
                setSelection(child.getOnlineFile(), child.isSelected());
                sendEventWithCountOfSelected();
            }
        });
    }

    private void setSelection(OnlineFile onlineFile, boolean select)
    {
        if (select)
        {
            // contains and remove use OnlineFile.equals, so each file is held at most once, and
            // deselecting a file that is not listed does nothing.
            if (selectedOnlineFiles.contains(onlineFile) == false)
            {
                selectedOnlineFiles.add(onlineFile);
            }
        }
        else if (selectedOnlineFiles.contains(onlineFile))
        {
            selectedOnlineFiles.remove(onlineFile);
        }
    }

    private void setupSelectAll(final AdapterOnlineFileDataParent parent, final TextView tv_select_all, final TextView tv_date)
    {
        /**
         * Displays the directory's files and subdirectories if already explored, otherwise starts loading it
         */
        tv_date.setOnClickListener(new View.OnClickListener()
        {
            // A new handler comes with each listener, and listeners are recreated on every bind,
            // so throttling state does not carry over between binds.
            private DelayedClickListener.DelayedClickHandler delayedClickHandler = new DelayedClickListener.DelayedClickHandler();

            @Override
            public void onClick(View v)
            {
                if (delayedClickHandler.isSafe() == false) return;

                final String directoryPath = parent.getOnlineFile().getRelativePath();
                // Clearing the pending path means opening a directory through its title never
                // selects everything, even after an earlier select-all tap on it.
                directoryPathSelectAll = null;

                // An uncached directory goes to the loader and the rows stay as they are; tapping
                // the dummy header of a directory already shown does nothing.
                if (SessionManager.getINSTANCE().getExploredOnlineFiles().wasDirectoryExplored(serviceKey, directoryPath) == false)
                {
                    loaderRemote.createLoader(serviceKey, directoryPath);
                }
                else if (parent.isDummyHeader() == false)
                {
                    displayUpdatedDirectory(directoryPath);
                }
            }
        });

        /**
         * If the directory was not explored yet, starts loading it.
         * Otherwise selects/deselects all files of the current directory, or opens the directory with all its files selected.
         */
        tv_select_all.setOnClickListener(new View.OnClickListener()
        {
            private DelayedClickListener.DelayedClickHandler delayedClickHandler = new DelayedClickListener.DelayedClickHandler();

            @Override
            public void onClick(View v)
            {
                if (delayedClickHandler.isSafe() == false) return;

                String directoryPath = parent.getOnlineFile().getRelativePath();
                // This is recorded before the cache check, so a load started below still opens
                // with every file selected once that directory is displayed.
                directoryPathSelectAll = directoryPath;

                if (SessionManager.getINSTANCE().getExploredOnlineFiles().wasDirectoryExplored(serviceKey, directoryPath))
                {
                    if (parent.isDummyHeader())
                    {
                        // The open directory toggles in place, so nothing is left pending for the
                        // next directory shown.
                        directoryPathSelectAll = null;
                        // If every row is selected, all are cleared; otherwise all are selected.
                        // With 2 of 3 selected, the tap selects the third as well.
                        boolean areAllChildsSelected = parent.areAllChildsSelected();
                        parent.updateSelectionToAllChilds(!areAllChildsSelected);
                        notifyItemChanged(parent.getPosition());

                        // Every row and its list entry are updated, not only the ones whose flag
                        // changed.
                        for (AdapterOnlineFileDataChild child : parent.getChildList())
                        {
                            notifyItemChanged(child.getPosition());
                            setSelection(child.getOnlineFile(), child.isSelected());
                        }
                        sendEventWithCountOfSelected();
                    }
                    else
                    {
                        displayUpdatedDirectory(directoryPath);
                    }
                }
                else
                {
                    loaderRemote.createLoader(serviceKey, directoryPath);
                }
            }
        });
    }

    private void sendEventWithCountOfSelected()
    {
        EventBus.getDefault().post(new EventUpdateCountOfSelectedImages());
    }

    /**
     * 1. Generates an updated AdapterItem list using createFromExploredOnlineFiles()
     * 2. Marks each new item which was already selected or given as input selection
     * 3. Selects all files if the directory was opened via select all
     * 4. Replaces the items and notifies data changes
     * 5. Posts the directory title and the count of selected images
     *
     * @param directoryPath directory whose explored contents are displayed
     */
    public void displayUpdatedDirectory(String directoryPath)
    {
        // The title is the last path segment, so "Photos/Trips" gives "Trips". A path with no
        // slash is used whole, because lastIndexOf returns -1, and the root gives an empty title.
        String directoryTitle = directoryPath.equals("") ? directoryPath : directoryPath.substring(directoryPath.lastIndexOf("/") + 1);
        items.clear();
        List<AdapterItem> adapterItems = createFromExploredOnlineFiles(serviceKey, directoryPath);

        for (AdapterItem adapterItem : adapterItems)
        {
            if (adapterItem instanceof AdapterOnlineFileDataChild)
            {
                AdapterOnlineFileDataChild adapterOnlineFileDataChild = (AdapterOnlineFileDataChild) adapterItem;
                OnlineFile onlineFile = adapterOnlineFileDataChild.getOnlineFile();

                // A file picked on an earlier visit keeps its mark. An input URL match is adopted
                // into the selection once, and from then on it is found through
                // selectedOnlineFiles.
                if (this.selectedOnlineFiles.contains(onlineFile))
                {
                    adapterOnlineFileDataChild.setSelected(true);
                }
                else if (!this.inputSelectedImages.isEmpty() && this.inputSelectedImages.contains(onlineFile.getImageFullResolutionUrl()))
                {
                    this.selectedOnlineFiles.add(onlineFile);
                    adapterOnlineFileDataChild.setSelected(true);
                }
            }
        }

        // Only a select-all tap on this same path reaches here; a null pending path never equals
        // the path, so opens through the title skip it.
        if (directoryPath.equals(directoryPathSelectAll))
        {
            for (AdapterItem adapterItem : adapterItems)
            {
                if (adapterItem instanceof AdapterOnlineFileDataChild)
                {
                    AdapterOnlineFileDataChild adapterOnlineFileDataChild = (AdapterOnlineFileDataChild) adapterItem;

                    adapterOnlineFileDataChild.setSelected(true);
                    setSelection(adapterOnlineFileDataChild.getOnlineFile(), true);
                }
            }
        }

        // Cleared in every case, so a pending select-all is dropped by the next display, whichever
        // directory that shows.
        directoryPathSelectAll = null;
        items.addAll(adapterItems);
        // This is updated only after the rows are replaced, so getDirectoryPath reports the
        // directory now on screen.
        this.directoryPath = directoryPath;
        notifyDataSetChanged();
        EventBus.getDefault().post(new EventDisplayTitleTab(directoryTitle));
        // The count event is posted even when no selection changed, so listeners can refresh after
        // any directory switch.
        EventBus.getDefault().post(new EventUpdateCountOfSelectedImages());
    }
}

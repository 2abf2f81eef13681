/*
 * Shows cached moments as a flat list of header rows, each followed by its image rows, tracks
 * which images are picked, and runs smart select per moment. createFrom builds the flat list and
 * gives each row its index as its position. Click handlers change selection on the data objects,
 * refresh the header and child rows by those positions, and post a count event. Smart select runs
 * the core's selection on the moment's photos and maps the results back to rows through a hash of
 * the file path. It applies the UI changes on the main thread. One adapter-wide flag blocks a
 * second smart select until the first finishes, and the shared fragmentDestroyed flag stops late
 * callbacks from touching rows.
 */
package com.pelmetia.ui.pickPhotos.tabs.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.syleto.utils.DateUtils;
import com.pelmetia.InstantifyApplication;
import com.pelmetia.R;
import com.pelmetia.core.bindings.ImageData;
import com.pelmetia.core.bindings.PelmetiaCore;
import com.pelmetia.data.entities.CachedInfoOnMedia;
import com.pelmetia.data.entities.CachedMoment;
import com.pelmetia.database.DaoFactory;
import com.pelmetia.events.EventUpdateCountOfSelectedImages;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

import thirdParty.zoomRecyclerView.AdapterItem;
import thirdParty.zoomRecyclerView.ZoomImageView;
import thirdParty.zoomRecyclerView.adapters.BaseHeaderAdapter;
import thirdParty.zoomRecyclerView.ViewHolder;

import utils.ImageLoaderHelper;

public class PickPhotosMomentsAdapter extends BaseHeaderAdapter<AdapterDataParent, AdapterDataChild> {

    /**
     * Shared with the owning screen and read in the smart-select callbacks, so results that arrive
     * after teardown are dropped.
     */
    private AtomicBoolean fragmentDestroyed;

    /**
     * Adapter-wide, unlike the per-header flag, so only one smart select runs at a time across all
     * moments.
     */
    private boolean smartSelectInProgress;

    public PickPhotosMomentsAdapter(Context context, List<CachedMoment> items, AtomicBoolean fragmentDestroyed, List<String> selectedImagePathsBefore) {
        // The base class receives the flattened list plus the header layout and the image-row
        // layout.
        super(context, createFrom(items, selectedImagePathsBefore), R.layout.pick_photos_header_item, R.layout.pick_photos_zoom_image_item);
        this.fragmentDestroyed = fragmentDestroyed;
        smartSelectInProgress = false;
    }

    /**
     * Positions count headers and children together in list order. A first moment with two images
     * yields header 0 and children 1 and 2, and the next header gets 3. Each media id is looked up
     * through the DAO on the calling thread. A child starts selected when its image path equals
     * any previously selected path.
     */
    private static List<AdapterItem> createFrom(List<CachedMoment> items, List<String> selectedImagePathsBefore) {
        List<AdapterItem> listOfItemsToReturn = new ArrayList<>();
        int position = 0;
        for (CachedMoment itemCachedMoment : items) {
            AdapterDataParent parent = new AdapterDataParent();
            parent.setCachedMoment(itemCachedMoment);
            parent.setPosition(position); position++;
            List<AdapterDataChild> listOfChilds = new ArrayList<>();
            parent.setChildList(listOfChilds);
            listOfItemsToReturn.add(parent);

            for (String id : itemCachedMoment.getCachedInfoOnImageIds()) {
                CachedInfoOnMedia currentImage = DaoFactory.get().getCachedMediaInfoDao().find(id);
                AdapterDataChild child = new AdapterDataChild();
                child.setCachedInfoOnMedia(currentImage);
                child.setParent(parent);
                child.setPosition(position); position++;
                for (String imagePathBefore : selectedImagePathsBefore) {
                    if (currentImage.getImagePath().equals(imagePathBefore)) {
                        child.setSelected(true);
                        // One match is enough, so duplicate paths in the earlier selection make no
                        // difference.
                        break;
                    }
                }
                listOfChilds.add(child);

                listOfItemsToReturn.add(child);
            }
        }
        return listOfItemsToReturn;
    }

    /**
     * Walks the flat list, so the results come in display order, grouped by moment.
     */
    public List<CachedInfoOnMedia> getSelectedImages() {
        List<CachedInfoOnMedia> selectedImages = new ArrayList<>();
        for (AdapterItem item : items) {
            if (item instanceof AdapterDataChild) {
                AdapterDataChild child = (AdapterDataChild)item;
                if (child.isSelected()) {
                    selectedImages.add(child.getCachedInfoOnMedia());
                }
            }
        }
        return selectedImages;
    }

    public List<String> getSelectedImagesRaw() {
        List<String> selectedImages = new ArrayList<>();
        List<CachedInfoOnMedia> selectedMedia = getSelectedImages();
        for (CachedInfoOnMedia media : selectedMedia) {
            selectedImages.add(media.getImagePath());
        }
        return selectedImages;
    }

    /**
     * Clears data only and sends no change notification, so rows update on their next bind or
     * refresh.
     */
    public void resetChecks() {
        for (AdapterItem item : items) {
            if (item instanceof AdapterDataChild) {
                AdapterDataChild child = (AdapterDataChild)item;
                child.setSelected(false);
            }
            if (item instanceof AdapterDataParent) {
                AdapterDataParent parent = (AdapterDataParent)item;
                parent.setSmartSelectionApplied(false);
                parent.setSmartSelectionInProgress(false);
            }
        }
    }

    @Override
    protected void onBindImage(ViewHolder holder, AdapterDataChild item, int position) {
        ZoomImageView imageView = (ZoomImageView) holder.get(R.id.iv_photo_item);
        zoom.measureImage(imageView);
        imageView.setChecked(item.isSelected());
        imageView.setRadius(zoom.getRadius());

        String partialPath = item.getCachedInfoOnMedia().getImagePath();
        ImageLoaderHelper.loadThumbnailImage(imageView, partialPath);

        // The processing overlay follows the parent's per-header flag, which is set while that
        // moment's smart select runs.
        if (item.getParent().isSmartSelectionInProgress()) {
            imageView.setProcessing(true);
        }
        else {
            imageView.setProcessing(false);
        }

        // media type 2 is a video
        if (item.getCachedInfoOnMedia().getType() == 2) {
            imageView.setVideo(true);
        }
        else {
            imageView.setVideo(false);
        }

        // The click listener is re-created on every bind, so it captures this bind's position.
        setupItemSelect(item, imageView, position);
    }

    @Override
    protected void onBindHeader(ViewHolder holder, AdapterDataParent item, int position) {
        holder.getTextView(R.id.tv_date).setText(DateUtils.getFormattedDate(new Date(item.getCachedMoment().getTimestampInMillis()), "dd/MM/yyyy"));
        // The first header hides its top delimiter.
        holder.get(R.id.v_horizontal_delimiter).setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        TextView text_view_location = holder.getTextView(R.id.tv_location);
        if (item.getCachedMoment().getLocation() != null) {
            text_view_location.setVisibility(View.VISIBLE);
            text_view_location.setText(item.getCachedMoment().getLocation());
        }
        else text_view_location.setVisibility(View.GONE);

        // An empty moment counts as all selected and shows the deselect label.
        if (item.areAllChildsSelected()) {
            holder.getTextView(R.id.tv_select_all).setText(context.getString(R.string.deselect_all));
        }
        else {
            holder.getTextView(R.id.tv_select_all).setText(context.getString(R.string.select_all));
        }

        // In progress takes priority over applied, so the label shows in progress until the result
        // arrives.
        if (item.isSmartSelectionInProgress()) {
            holder.getTextView(R.id.tv_smart_select).setText(context.getString(R.string.smart_select_in_progress));
        }
        else if (item.isSmartSelectionApplied()) {
            holder.getTextView(R.id.tv_smart_select).setText(context.getString(R.string.smart_deselect));
        }
        else {
            holder.getTextView(R.id.tv_smart_select).setText(context.getString(R.string.smart_select));
        }

        TextView text_view_select_all = holder.getTextView(R.id.tv_select_all);
        setupSelectAll(item, text_view_select_all);

        TextView text_view_smart_select = holder.getTextView(R.id.tv_smart_select);
        setupSmartSelect(item, text_view_smart_select);
    }

    private void setupItemSelect(final AdapterDataChild item, final ZoomImageView imageView, final int position) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle
                item.setSelected(!item.isSelected());

                // turn off smart selection of parent
                item.getParent().setSmartSelectionApplied(false);

                // The header is refreshed as well as the image row, because its select-all and
                // smart-select labels depend on the children.
                notifyItemChanged(position);

                // update header info
                notifyItemChanged(item.getParent().getPosition());

                // send event to see menu updated with new count
                sendEventWithCountOfSelected();
            }
        });
    }

    private void setupSelectAll(final AdapterDataParent parentContainer, final TextView tv_select_all) {
        tv_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action is chosen by comparing the label text with the select-all string. The
                // label set in onBindHeader must therefore match the children's actual state.
                if (tv_select_all.getText().equals(context.getString(R.string.select_all))) {
                    tv_select_all.setText(context.getString(R.string.deselect_all));

                    // turn off smart selection of parent
                    parentContainer.setSmartSelectionApplied(false);

                    parentContainer.updateSelectionToAllChilds(true);
                    notifyItemChanged(parentContainer.getPosition());
                    // Every child row is refreshed so its check mark matches the new selection.
                    for (AdapterDataChild child : parentContainer.getChildList()) {
                        notifyItemChanged(child.getPosition());
                    }
                }
                else {
                    tv_select_all.setText(context.getString(R.string.select_all));

                    // turn off smart selection of parent
                    parentContainer.setSmartSelectionApplied(false);

                    parentContainer.updateSelectionToAllChilds(false);
                    notifyItemChanged(parentContainer.getPosition());
                    for (AdapterDataChild child : parentContainer.getChildList()) {
                        notifyItemChanged(child.getPosition());
                    }
                }

                // send event to see menu updated with new count
                sendEventWithCountOfSelected();
            }
        });
    }

    private void setupSmartSelect(final AdapterDataParent parentContainer, final TextView tv_smart_select) {
        tv_smart_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while any moment's smart select is running, not just this
                // moment's.
                if (smartSelectInProgress) {
                    return;
                }

                if (parentContainer.isSmartSelectionApplied()) {
                    // Undoing smart select clears every child, including images picked by hand
                    // after the smart select.
                    parentContainer.updateSelectionToAllChilds(false);
                    parentContainer.setSmartSelectionApplied(false);
                    parentContainer.setSmartSelectionInProgress(false);
                    tv_smart_select.setText(context.getString(R.string.smart_select));
                    notifyItemChanged(parentContainer.getPosition());
                    for (AdapterDataChild child : parentContainer.getChildList()) {
                        notifyItemChanged(child.getPosition());
                    }

                    // send event to see menu updated with new count
                    sendEventWithCountOfSelected();
                }
                else {
                    // set all items in parent to false
                    parentContainer.updateSelectionToAllChilds(false);

                    // Children are cleared first, so the result replaces earlier picks instead of
                    // adding to them.
                    applySmartSelect(parentContainer, tv_smart_select);
                }
            }
        });
    }

    private void applySmartSelect(final AdapterDataParent parentContainer, final TextView tv_smart_select) {
        // Set before the work starts, so further smart-select taps are ignored until the posted
        // update clears it.
        smartSelectInProgress = true;
        tv_smart_select.setText(context.getString(R.string.smart_select_in_progress));

        parentContainer.setSmartSelectionInProgress(true);
        // Rebinding the children shows their processing overlay.
        notifyItemChanged(parentContainer.getPosition());
        for (AdapterDataChild child : parentContainer.getChildList()) {
            notifyItemChanged(child.getPosition());
        }

        List<ImageData> images = new ArrayList<>();
        List<ImageData> onlyPhotos = new ArrayList<>();
        for (String id : parentContainer.getCachedMoment().getCachedInfoOnImageIds()) {
            CachedInfoOnMedia currentImage = DaoFactory.get().getCachedMediaInfoDao().find(id);

            ImageData imageData = new ImageData().setImagePath("file://" + currentImage.getImagePath())
                    .setDate(new Date(currentImage.getTimestampInMillis()))
                    .setLat(currentImage.getLatitude())
                    .setLongi(currentImage.getLongitude());

            // media type 1 is a photo
            if (currentImage.getType() == 1) {
                onlyPhotos.add(imageData);
            }

            images.add(imageData);
        }

        // Only photos go to the core. When the moment has none, the else branch selects every
        // item; for example, a moment of three videos ends with all three selected.
        if (!onlyPhotos.isEmpty()) {
            PelmetiaCore core = new PelmetiaCore(InstantifyApplication.INSTANCE);
            core.performSmartSelect(onlyPhotos, new PelmetiaCore.ISmartselectListener() {
                @Override
                public void onSmartSelect(List<ImageData> selectedImages) {
                    // Checked before touching the rows, so a result that arrives after teardown
                    // changes nothing.
                    if (fragmentDestroyed.get()) {
                        return;
                    }

                    List<AdapterDataChild> childList = parentContainer.getChildList();
                    for (ImageData selectedImage : selectedImages) {
                        // Maps a result back to a row by the decimal string of the stripped path's
                        // String.hashCode, compared with the media id. A result with no matching
                        // child is skipped.
                        String id = String.valueOf(selectedImage.getImagePath().replace("file://", "").hashCode());
                        for (AdapterDataChild child : childList) {
                            if (child.getCachedInfoOnMedia().getId().equals(id)) {
                                child.setSelected(true);
                                break;
                            }
                        }
                    }

                    // post UI updates to the main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the fragment can be destroyed between posting
                            // and running.
                            if (fragmentDestroyed.get()) {
                                return;
                            }
                            // Clears the adapter-wide block and switches the header to applied,
                            // whose label then offers smart deselect.
                            smartSelectInProgress = false;
                            parentContainer.setSmartSelectionInProgress(false);
                            parentContainer.setSmartSelectionApplied(true);
                            tv_smart_select.setText(context.getString(R.string.smart_deselect));
                            notifyItemChanged(parentContainer.getPosition());
                            for (AdapterDataChild child : parentContainer.getChildList()) {
                                notifyItemChanged(child.getPosition());
                            }

                            // send event to see menu updated with new count
                            sendEventWithCountOfSelected();
                        }
                    });
                }

                @Override
                public void onBegin() {

                }
            });
        }
        else {
            // There is no core call here, so selection happens synchronously, yet the UI updates
            // still go through the same main-thread post as the core path.
            for (ImageData selectedImage : images) {
                List<AdapterDataChild> childList = parentContainer.getChildList();
                String id = String.valueOf(selectedImage.getImagePath().replace("file://", "").hashCode());
                for (AdapterDataChild child : childList) {
                    if (child.getCachedInfoOnMedia().getId().equals(id)) {
                        child.setSelected(true);
                        break;
                    }
                }
            }

            // post UI updates to the main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (fragmentDestroyed.get()) {
                        return;
                    }
                    smartSelectInProgress = false;
                    parentContainer.setSmartSelectionInProgress(false);
                    parentContainer.setSmartSelectionApplied(true);
                    tv_smart_select.setText(context.getString(R.string.smart_deselect));
                    notifyItemChanged(parentContainer.getPosition());
                    for (AdapterDataChild child : parentContainer.getChildList()) {
                        notifyItemChanged(child.getPosition());
                    }

                    // send event to see menu updated with new count
                    sendEventWithCountOfSelected();
                }
            });
        }
    }

    private void sendEventWithCountOfSelected() {
        // The event carries no data, so a receiver has to read the count elsewhere, for example
        // from getSelectedImages.
        EventBus.getDefault().post(new EventUpdateCountOfSelectedImages());
    }

}

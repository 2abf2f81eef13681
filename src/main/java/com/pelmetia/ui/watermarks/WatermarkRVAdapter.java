/*
 * Shows watermarks as a RecyclerView list with at most one selected row. The list always begins
 * with the shared NO_WATERMARK entry at index 0, followed by the DAO's watermarks, so positions
 * are one greater than indexes in the raw list. Selection starts from the session's chosen
 * watermark, changes on row clicks, can be replaced from a loader result or an appended item, and
 * getSelection maps no selection to NO_WATERMARK.
 */
package com.pelmetia.ui.watermarks;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmetia.Constants;
import com.pelmetia.R;
import com.pelmetia.data.entities.Watermark;
import com.pelmetia.database.DaoFactory;
import com.pelmetia.logic.SessionManager;

import java.util.ArrayList;
import java.util.List;

import utils.AndroidFileSystem;
import utils.DelayedClickListener;
import utils.ImageLoaderHelper;

public class WatermarkRVAdapter extends RecyclerView.Adapter<WatermarkRVItemVH> {

    /**
     * Shared by every adapter instance and created once, when the class loads.
     */
    private static Watermark NO_WATERMARK = Watermark.dummy(Constants.NO_WATERMARK_ID,
            AndroidFileSystem.getNoWatermarkFile().getAbsolutePath());

    private LayoutInflater inflater;

    private List<Watermark> items;

    private Watermark selection;

    /**
     * Kept so data updates can scroll the list to the selected row.
     */
    private RecyclerView rv_watermarks;

    public WatermarkRVAdapter(Context context, RecyclerView rv_watermarks) {
        super();
        inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>(DaoFactory.get().getWatermarkDao().findAll());
        items.add(0, NO_WATERMARK);
        this.rv_watermarks = rv_watermarks;

        {
            Watermark selectedWatermark = SessionManager.getINSTANCE().getUserSelectedWatermark();
            // Binding marks a row by reference; only setNewDataAndScrollToItem matches the
            // selection by id.
            selection = (selectedWatermark == null) ? NO_WATERMARK : selectedWatermark;
        }
    }

    @Override
    public WatermarkRVItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.watermark_item, parent, false);
        return new WatermarkRVItemVH(v);
    }

    @Override
    public void onBindViewHolder(final WatermarkRVItemVH holder, int position) {

        final int fpos = position;

        final Watermark watermark = items.get(fpos);

        ImageLoaderHelper.loadThumbnailImageNoSpinAnimation(holder.img_thumbnail, watermark.getSourceFileSavePath());

        // Every row gets the left spacer; only the last row also gets the right one, so the end of
        // the list has a margin.
        if (fpos != (getItemCount() - 1)) {
            holder.v_margin_left.setVisibility(View.VISIBLE);
            holder.v_margin_right.setVisibility(View.GONE);
        } else {
            holder.v_margin_left.setVisibility(View.VISIBLE);
            holder.v_margin_right.setVisibility(View.VISIBLE);
        }

        if (watermark == selection) {
            holder.img_selection.setVisibility(View.VISIBLE);
        } else {
            holder.img_selection.setVisibility(View.GONE);
        }

        // A fresh listener per bind captures this row's position and item; clicks for which the
        // delay handler does not report safe are ignored.
        holder.ll_watermark_container.setOnClickListener(new View.OnClickListener() {

            private DelayedClickListener.DelayedClickHandler delayedClickHandler
                    = new DelayedClickListener.DelayedClickHandler();

            @Override
            public void onClick(View v) {

                if (!delayedClickHandler.isSafe()) {
                    return;
                }

                // Clicking the selected row clears the selection, so getSelection falls back to
                // NO_WATERMARK; otherwise both the old and the new selected rows are redrawn.
                if (watermark == selection) {
                    selection = null;
                    notifyItemChanged(fpos);
                } else {
                    int idx = -1;
                    if (selection != null) {
                        idx = items.indexOf(selection);
                    }
                    selection = watermark;
                    notifyItemChanged(fpos);
                    if (idx != -1) {
                        notifyItemChanged(idx);
                    }

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * newItems is the loader's list without the leading entry; foundItemPosition is expected
     * already shifted by one, so position 3 selects the loader's index 2.
     */
    public void setNewDataAndScrollToItem(List<Watermark> newItems, int foundItemPosition) {

        items.clear();
        items.addAll(newItems);
        items.add(0, NO_WATERMARK);

        {
            boolean selectionExists = false;
            if (selection != null) {
                for (Watermark it : items) {
                    if (it.getId().equals(selection.getId())) {
                        selectionExists = true;
                        selection = it;
                        break;
                    }
                }
            }
            if (!selectionExists) {
                selection = null;
            }
        }

        // A found position overrides whatever selection was kept above.
        if (foundItemPosition != -1) {
            selection = items.get(foundItemPosition);
            rv_watermarks.scrollToPosition(foundItemPosition);
        }
        // Every row is rebound, so each click handler holds the new list's instance.
        notifyDataSetChanged();
    }

    /**
     * The new watermark goes at the end and becomes the selection; the previously selected row is
     * redrawn before the full refresh.
     */
    public void appendAndScrollToItem(Watermark watermark) {

        int idx = -1;
        if (selection != null) {
            idx = items.indexOf(selection);
        }
        if (idx != -1) {
            notifyItemChanged(idx);
        }
        this.items.add(watermark);
        selection = watermark;
        notifyDataSetChanged();
        rv_watermarks.scrollToPosition(items.size() - 1);
    }

    /**
     * Never returns null.
     */
    public Watermark getSelection() {
        return (selection != null) ? selection : NO_WATERMARK;
    }
}

/*
 * Holds the views of one watermark_item row, looked up once when the row is created so
 * WatermarkRVAdapter can rebind them by position. The thumbnail, selection mark, two spacers and
 * clickable container are set directly by the adapter.
 */
package com.pelmetia.ui.watermarks;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.pelmetia.R;

class WatermarkRVItemVH extends RecyclerView.ViewHolder {

    public ImageView img_thumbnail;
    public ImageView img_selection;
    public View v_margin_left;
    public View v_margin_right;

    public View ll_watermark_container;

    public WatermarkRVItemVH(View view) {
        super(view);

        this.img_thumbnail = view.findViewById(R.id.img_thumbnail);
        this.img_selection = view.findViewById(R.id.img_selection);
        this.v_margin_left = view.findViewById(R.id.v_margin_left);
        this.v_margin_right = view.findViewById(R.id.v_margin_right);
        this.ll_watermark_container = view.findViewById(R.id.ll_watermark_container);
    }
}

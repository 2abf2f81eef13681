/*
 * Holds the views of one music_tab_item row, each looked up once by id in the constructor, so
 * MusicTabRVAdapter can set them directly each time the row is rebound.
 */
package com.pelmetia.ui.musicTab;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetia.R;

class MusicTabRVItemVH extends RecyclerView.ViewHolder {

    public ImageView img_spinner;
    public ImageView img_audio_bars;
    public ImageView img_thumbnail;
    public TextView txt_title;
    /**
     * rl_container takes the row tap and the playing/default background; rl_container_extra is
     * made visible only for the previewed row.
     */
    public RelativeLayout rl_container;
    public TextView txt_use_this;
    public RelativeLayout rl_container_extra;

    public View v_margin_left;
    public View v_margin_right;

    public MusicTabRVItemVH(View itemView) {
        super(itemView);

        img_thumbnail = itemView.findViewById(R.id.img_thumbnail);
        txt_title = itemView.findViewById(R.id.txt_title);
        v_margin_left = itemView.findViewById(R.id.v_margin_left);
        v_margin_right = itemView.findViewById(R.id.v_margin_right);
        img_audio_bars = itemView.findViewById(R.id.img_audio_bars);
        rl_container_extra = itemView.findViewById(R.id.rl_container_extra);
        txt_use_this = itemView.findViewById(R.id.txt_use_this);
        rl_container = itemView.findViewById(R.id.rl_container);
        img_spinner = itemView.findViewById(R.id.img_spinner);
    }
}

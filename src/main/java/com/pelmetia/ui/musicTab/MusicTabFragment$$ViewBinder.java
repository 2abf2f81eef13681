/*
 * Binds the music tab layout's four views into a MusicTabFragment. bind finds each view by id,
 * casts it to the field's declared type and assigns it. unbind nulls the same four fields.
 */
package com.pelmetia.ui.musicTab;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.pelmetia.R;

// Generated code from Butter Knife. Do not modify!
public class MusicTabFragment$$ViewBinder<T extends com.pelmetia.ui.musicTab.MusicTabFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * A missing id or wrong view type fails here, with the quoted field name in the message, rather
   * than later as a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_music, "field 'rv_music'");
    target.rv_music = finder.castView(view, R.id.rv_music, "field 'rv_music'");
    view = finder.findRequiredView(source, R.id.vg_selected_music_container, "field 'vg_selected_music_container'");
    target.vg_selected_music_container = finder.castView(view, R.id.vg_selected_music_container, "field 'vg_selected_music_container'");
    view = finder.findRequiredView(source, R.id.img_add_local_song, "field 'img_add_local_song'");
    target.img_add_local_song = finder.castView(view, R.id.img_add_local_song, "field 'img_add_local_song'");
    view = finder.findRequiredView(source, R.id.img_shuffle_song, "field 'img_shuffle_song'");
    target.img_shuffle_song = finder.castView(view, R.id.img_shuffle_song, "field 'img_shuffle_song'");
  }

  /**
   * Releases the view references so the fragment holds none after its layout is gone.
   */
  @Override public void unbind(T target) {
    target.rv_music = null;
    target.vg_selected_music_container = null;
    target.img_add_local_song = null;
    target.img_shuffle_song = null;
  }
}

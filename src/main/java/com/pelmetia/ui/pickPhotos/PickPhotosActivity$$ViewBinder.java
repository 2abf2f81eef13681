/*
 * Fills the eight view fields of a PickPhotosActivity by id from a source hierarchy and clears
 * them on unbind.
 */
package com.pelmetia.ui.pickPhotos;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelmetia.R;

public class PickPhotosActivity$$ViewBinder<T extends PickPhotosActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Missing ids make findRequiredView throw, with the quoted field description in the message.
   * progressView is the one field whose name differs from its id, fl_progress, so both names must
   * be kept in step here.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tb_pick_photos, "field 'tb_pick_photos'");
    target.tb_pick_photos = finder.castView(view, R.id.tb_pick_photos, "field 'tb_pick_photos'");
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'tab_layout'");
    target.tab_layout = finder.castView(view, R.id.tab_layout, "field 'tab_layout'");
    view = finder.findRequiredView(source, R.id.vp_tabs, "field 'vp_tabs'");
    target.vp_tabs = finder.castView(view, R.id.vp_tabs, "field 'vp_tabs'");
    view = finder.findRequiredView(source, R.id.fl_progress, "field 'progressView'");
    target.progressView = finder.castView(view, R.id.fl_progress, "field 'progressView'");
    view = finder.findRequiredView(source, R.id.fl_fab_container, "field 'fl_fab_container'");
    target.fl_fab_container = finder.castView(view, R.id.fl_fab_container, "field 'fl_fab_container'");
    view = finder.findRequiredView(source, R.id.txt_clear, "field 'txt_clear'");
    target.txt_clear = finder.castView(view, R.id.txt_clear, "field 'txt_clear'");
    view = finder.findRequiredView(source, R.id.img_ok, "field 'img_ok'");
    target.img_ok = finder.castView(view, R.id.img_ok, "field 'img_ok'");
    view = finder.findRequiredView(source, R.id.txt_count_selected, "field 'txt_count_selected'");
    target.txt_count_selected = finder.castView(view, R.id.txt_count_selected, "field 'txt_count_selected'");
  }

  /**
   * Nulls all eight fields set in bind, so the activity no longer holds the views.
   */
  @Override
  public void unbind(T target) {
    target.tb_pick_photos = null;
    target.tab_layout = null;
    target.vp_tabs = null;
    target.progressView = null;
    target.fl_fab_container = null;
    target.txt_clear = null;
    target.img_ok = null;
    target.txt_count_selected = null;
  }
}

/*
 * Copies the ten views that MainActivity uses from the inflated layout into that activity's
 * fields, and clears them again on unbind. For each field, bind looks up the view by resource id
 * and then casts it to the field's declared type; unbind sets every field back to null.
 */
package com.pelmetia.ui.main;

import android.view.View;

import butterknife.ButterKnife;

import com.pelmetia.R;

/**
 * The type parameter lets one binder serve MainActivity and any subclass of it, because the target
 * fields are reached through T.
 */
public class MainActivity$$ViewBinder<T extends com.pelmetia.ui.main.MainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The lookup order does not matter: each pair of calls is independent. The quoted field
   * description only labels the error raised when a required view is missing or has the wrong
   * type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null, so a layout without this id breaks binding
    // right here, not later on first use of the field.
    view = finder.findRequiredView(source, R.id.prl_gliview_container, "field 'glViewContainer'");
    // castView's result is generic, so the cast target is inferred from the type of the field
    // being assigned, here glViewContainer.
    target.glViewContainer = finder.castView(view, R.id.prl_gliview_container, "field 'glViewContainer'");
    view = finder.findRequiredView(source, R.id.glview, "field 'surfaceView'");
    target.surfaceView = finder.castView(view, R.id.glview, "field 'surfaceView'");
    view = finder.findRequiredView(source, R.id.vp_fragment_container, "field 'vp_fragment_container'");
    target.vp_fragment_container = finder.castView(view, R.id.vp_fragment_container, "field 'vp_fragment_container'");
    view = finder.findRequiredView(source, R.id.rg_tabs, "field 'rg_tabs'");
    target.rg_tabs = finder.castView(view, R.id.rg_tabs, "field 'rg_tabs'");
    view = finder.findRequiredView(source, R.id.txt_new, "field 'txt_new'");
    target.txt_new = finder.castView(view, R.id.txt_new, "field 'txt_new'");
    view = finder.findRequiredView(source, R.id.vg_cheetah_container, "field 'vg_cheetah_container'");
    target.vg_cheetah_container = finder.castView(view, R.id.vg_cheetah_container, "field 'vg_cheetah_container'");
    view = finder.findRequiredView(source, R.id.img_bottom_container, "field 'img_bottom_container'");
    target.img_bottom_container = finder.castView(view, R.id.img_bottom_container, "field 'img_bottom_container'");
    view = finder.findRequiredView(source, R.id.mrl_save_container, "field 'mrl_save_container'");
    target.mrl_save_container = finder.castView(view, R.id.mrl_save_container, "field 'mrl_save_container'");
    view = finder.findRequiredView(source, R.id.mrl_library_container, "field 'mrl_library_container'");
    target.mrl_library_container = finder.castView(view, R.id.mrl_library_container, "field 'mrl_library_container'");
    view = finder.findRequiredView(source, R.id.rl_overlay_animation_container, "field 'rl_overlay_animation_container'");
    target.rl_overlay_animation_container = finder.castView(view, R.id.rl_overlay_animation_container, "field 'rl_overlay_animation_container'");
  }

  /**
   * Nulling the fields drops the activity's references to the view tree; code that touches these
   * fields after unbind will see null.
   */
  @Override public void unbind(T target) {
    target.glViewContainer = null;
    target.surfaceView = null;
    target.vp_fragment_container = null;
    target.rg_tabs = null;
    target.txt_new = null;
    target.vg_cheetah_container = null;
    target.img_bottom_container = null;
    target.mrl_save_container = null;
    target.mrl_library_container = null;
    target.rl_overlay_animation_container = null;
  }
}

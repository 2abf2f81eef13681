/*
 * Connects the eight view fields of OverlayAnimationComponent to the views with matching ids under
 * a root, and clears them again. bind looks up each required id and casts it to the field's type,
 * and unbind sets every one of those fields back to null.
 */
package com.pelmetia.ui.main;

import android.view.View;

import butterknife.ButterKnife;

import com.pelmetia.R;

public class OverlayAnimationComponent$$ViewBinder<T extends com.pelmetia.ui.main.OverlayAnimationComponent> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id is resolved through the finder against source and then cast to the declared field
   * type. The description string names the field in the error ButterKnife reports when the view is
   * missing or has the wrong type. All eight views are required, so one absent id stops binding
   * partway through.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_audio_bars_small, "field 'img_audio_bars_small'");
    target.img_audio_bars_small = finder.castView(view, R.id.img_audio_bars_small, "field 'img_audio_bars_small'");
    view = finder.findRequiredView(source, R.id.img_smaller_cheetah, "field 'img_smaller_cheetah'");
    target.img_smaller_cheetah = finder.castView(view, R.id.img_smaller_cheetah, "field 'img_smaller_cheetah'");
    view = finder.findRequiredView(source, R.id.img_theme_change, "field 'img_theme_change'");
    target.img_theme_change = finder.castView(view, R.id.img_theme_change, "field 'img_theme_change'");
    view = finder.findRequiredView(source, R.id.img_filter_change, "field 'img_filter_change'");
    target.img_filter_change = finder.castView(view, R.id.img_filter_change, "field 'img_filter_change'");
    view = finder.findRequiredView(source, R.id.txt_theme_name_change, "field 'txt_theme_name_change'");
    target.txt_theme_name_change = finder.castView(view, R.id.txt_theme_name_change, "field 'txt_theme_name_change'");
    view = finder.findRequiredView(source, R.id.txt_filter_name_change, "field 'txt_filter_name_change'");
    target.txt_filter_name_change = finder.castView(view, R.id.txt_filter_name_change, "field 'txt_filter_name_change'");
    view = finder.findRequiredView(source, R.id.txt_no_images, "field 'txt_no_images'");
    target.txt_no_images = finder.castView(view, R.id.txt_no_images, "field 'txt_no_images'");
    view = finder.findRequiredView(source, R.id.rl_overlay_animation_container, "field 'rl_overlay_animation_container'");
    target.rl_overlay_animation_container = finder.castView(view, R.id.rl_overlay_animation_container, "field 'rl_overlay_animation_container'");
  }

  /**
   * This nulls exactly the fields that bind assigned, so the target no longer holds references to
   * the views after unbinding.
   */
  @Override public void unbind(T target) {
    target.img_audio_bars_small = null;
    target.img_smaller_cheetah = null;
    target.img_theme_change = null;
    target.img_filter_change = null;
    target.txt_theme_name_change = null;
    target.txt_filter_name_change = null;
    target.txt_no_images = null;
    target.rl_overlay_animation_container = null;
  }
}

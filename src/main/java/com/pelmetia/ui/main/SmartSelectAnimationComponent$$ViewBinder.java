/*
 * Connects SmartSelectAnimationComponent's container, cancel text and cheetah image fields to
 * their views by id, and clears them again.
 */
package com.pelmetia.ui.main;

import android.view.View;

import butterknife.ButterKnife;

import com.pelmetia.R;

public class SmartSelectAnimationComponent$$ViewBinder<T extends com.pelmetia.ui.main.SmartSelectAnimationComponent> implements ButterKnife.ViewBinder<T> {
  /**
   * All three views are required. Each one is looked up and cast to its field's type, and a
   * missing or wrongly typed view fails with the given field description.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vg_cheetah_container, "field 'vg_cheetah_container'");
    target.vg_cheetah_container = finder.castView(view, R.id.vg_cheetah_container, "field 'vg_cheetah_container'");
    view = finder.findRequiredView(source, R.id.txt_cancel, "field 'txt_cancel'");
    target.txt_cancel = finder.castView(view, R.id.txt_cancel, "field 'txt_cancel'");
    view = finder.findRequiredView(source, R.id.img_cheetah_animation, "field 'img_cheetah_animation'");
    target.img_cheetah_animation = finder.castView(view, R.id.img_cheetah_animation, "field 'img_cheetah_animation'");
  }

  /**
   * Setting the fields to null is what lets the component's callbacks detect that its views were
   * released.
   */
  @Override public void unbind(T target) {
    target.vg_cheetah_container = null;
    target.txt_cancel = null;
    target.img_cheetah_animation = null;
  }
}

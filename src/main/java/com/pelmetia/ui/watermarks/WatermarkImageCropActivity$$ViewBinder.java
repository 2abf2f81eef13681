/*
 * Copies five views from the crop activity's layout into its protected fields, and clears them
 * again on unbind. bind looks up each id with findRequiredView, which fails with an exception
 * naming the field when the id is absent, then casts the view to the field's type.
 * WatermarkImageCropActivity triggers this through ButterKnife.bind(this) in its init.
 */
package com.pelmetia.ui.watermarks;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lyft.android.scissors.CropView;
import com.pelmetia.R;

@SuppressWarnings("unchecked")
public class WatermarkImageCropActivity$$ViewBinder<T extends WatermarkImageCropActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cvimg_to_crop, "field 'cvimg_to_crop'");
    target.cvimg_to_crop = finder.castView(view, R.id.cvimg_to_crop, "field 'cvimg_to_crop'");
    view = finder.findRequiredView(source, R.id.txt_choose, "field 'txt_choose'");
    target.txt_choose = finder.castView(view, R.id.txt_choose, "field 'txt_choose'");
    view = finder.findRequiredView(source, R.id.txt_cancel, "field 'txt_cancel'");
    target.txt_cancel = finder.castView(view, R.id.txt_cancel, "field 'txt_cancel'");
    view = finder.findRequiredView(source, R.id.fl_cheetah_container, "field 'fl_cheetah_container'");
    target.fl_cheetah_container = finder.castView(view, R.id.fl_cheetah_container, "field 'fl_cheetah_container'");
    view = finder.findRequiredView(source, R.id.img_cheetah_animation, "field 'img_cheetah_animation'");
    target.img_cheetah_animation = finder.castView(view, R.id.img_cheetah_animation, "field 'img_cheetah_animation'");
  }

  /**
   * Nulls every bound field so the activity no longer holds its views; any later access through
   * these fields throws NullPointerException.
   */
  @Override public void unbind(T target) {
    target.cvimg_to_crop = null;
    target.txt_choose = null;
    target.txt_cancel = null;
    target.fl_cheetah_container = null;
    target.img_cheetah_animation = null;
  }
}

/*
 * Binds the six views of WaterMarksActivity by resource id and clears them again in unbind. Fields
 * typed as RecyclerView, EditText or ProgressBar go through castView, while the plain View fields
 * take the found view directly. ButterKnife's findRequiredView fails when any id is missing from
 * the layout.
 */
package com.pelmetia.ui.watermarks;

import android.view.View;

import butterknife.ButterKnife;

import com.pelmetia.R;

public class WaterMarksActivity$$ViewBinder<T extends WaterMarksActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mrl_library_back_container, "field 'mrl_library_back_container'");
    target.mrl_library_back_container = view;
    view = finder.findRequiredView(source, R.id.rv_watermarks, "field 'rv_watermarks'");
    target.rv_watermarks = finder.castView(view, R.id.rv_watermarks, "field 'rv_watermarks'");
    view = finder.findRequiredView(source, R.id.mrl_add, "field 'mrl_add'");
    target.mrl_add = view;
    view = finder.findRequiredView(source, R.id.etxt_logo_code, "field 'etxt_logo_code'");
    target.etxt_logo_code = finder.castView(view, R.id.etxt_logo_code, "field 'etxt_logo_code'");
    view = finder.findRequiredView(source, R.id.txt_save, "field 'txt_save'");
    target.txt_save = view;
    view = finder.findRequiredView(source, R.id.pb_progress, "field 'pb_progress'");
    target.pb_progress = finder.castView(view, R.id.pb_progress, "field 'pb_progress'");
  }

  /**
   * Nulls every bound field. The activity must not touch these views after this runs.
   */
  @Override public void unbind(T target) {
    target.mrl_library_back_container = null;
    target.rv_watermarks = null;
    target.mrl_add = null;
    target.etxt_logo_code = null;
    target.txt_save = null;
    target.pb_progress = null;
  }
}

package com.pelmetia.ui.watermarks;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.pelmetia.R;

/**
 * Binds the six views by id. findRequiredView throws if one is missing, and castView throws if a
 * view has the wrong type.
 */
public class WaterMarksActivity$$ViewBinder<T extends WaterMarksActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mrl_library_back_container, "field 'mrl_library_back_container'");
    target.mrl_library_back_container = (View) view;
    view = finder.findRequiredView(source, R.id.rv_watermarks, "field 'rv_watermarks'");
    target.rv_watermarks = (RecyclerView) finder.castView(view, R.id.rv_watermarks, "field 'rv_watermarks'");
    view = finder.findRequiredView(source, R.id.mrl_add, "field 'mrl_add'");
    target.mrl_add = (View) view;
    view = finder.findRequiredView(source, R.id.etxt_logo_code, "field 'etxt_logo_code'");
    target.etxt_logo_code = (EditText) finder.castView(view, R.id.etxt_logo_code, "field 'etxt_logo_code'");
    view = finder.findRequiredView(source, R.id.txt_save, "field 'txt_save'");
    target.txt_save = (View) view;
    view = finder.findRequiredView(source, R.id.pb_progress, "field 'pb_progress'");
    target.pb_progress = (ProgressBar) finder.castView(view, R.id.pb_progress, "field 'pb_progress'");
  }

  /**
   * Clears every bound field. The activity must not touch these views after unbind.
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

/*
 * Binds the settings layout's views into a SettingsTabFragment's fields. bind finds each view by
 * its id in the source, casts it to the field's declared type and assigns it. unbind sets the same
 * seven fields back to null.
 */
package com.pelmetia.ui.main.tabs;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelmetia.R;

// Generated code from Butter Knife. Do not modify!
public class SettingsTabFragment$$ViewBinder<T extends com.pelmetia.ui.main.tabs.SettingsTabFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * The quoted field description is used in the failure message when the id is absent or the view
   * has the wrong type, so layout mismatches surface here rather than as null fields later.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.settings_auto, "field 'btn_auto'");
    target.btn_auto = finder.castView(view, R.id.settings_auto, "field 'btn_auto'");
    view = finder.findRequiredView(source, R.id.settings_manual, "field 'btn_manual'");
    target.btn_manual = finder.castView(view, R.id.settings_manual, "field 'btn_manual'");
    view = finder.findRequiredView(source, R.id.settings_6sec, "field 'btn_6max'");
    target.btn_6max = finder.castView(view, R.id.settings_6sec, "field 'btn_6max'");
    view = finder.findRequiredView(source, R.id.settings_15sec, "field 'btn_15max'");
    target.btn_15max = finder.castView(view, R.id.settings_15sec, "field 'btn_15max'");
    view = finder.findRequiredView(source, R.id.settings_no_max, "field 'btn_no_max'");
    target.btn_no_max = finder.castView(view, R.id.settings_no_max, "field 'btn_no_max'");
    view = finder.findRequiredView(source, R.id.seekBar, "field 'seekBar'");
    target.seekBar = finder.castView(view, R.id.seekBar, "field 'seekBar'");
    view = finder.findRequiredView(source, R.id.settings_video_length_title, "field 'videoLength'");
    target.videoLength = finder.castView(view, R.id.settings_video_length_title, "field 'videoLength'");
  }

  /**
   * Drops every view reference set in bind, so the fragment stops holding views from a layout that
   * may no longer be shown.
   */
  @Override public void unbind(T target) {
    target.btn_auto = null;
    target.btn_manual = null;
    target.btn_6max = null;
    target.btn_15max = null;
    target.btn_no_max = null;
    target.seekBar = null;
    target.videoLength = null;
  }
}

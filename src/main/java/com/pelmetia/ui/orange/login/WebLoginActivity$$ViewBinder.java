/*
 * Looks up the four views a WebLoginActivity needs in the given source and stores each one, cast
 * to its field's type, into the target. unbind clears the same four fields so the activity no
 * longer holds the views after teardown.
 */
package com.pelmetia.ui.orange.login;

import android.view.View;

import butterknife.ButterKnife;

import com.pelmetia.R;

public class WebLoginActivity$$ViewBinder<T extends WebLoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with the quoted field description when the id is missing, so a
    // missing view shows up at bind time rather than on first use.
    view = finder.findRequiredView(source, R.id.img_back, "field 'img_back'");
    target.img_back = finder.castView(view, R.id.img_back, "field 'img_back'");
    view = finder.findRequiredView(source, R.id.wv_orange, "field 'wv_orange'");
    target.wv_orange = finder.castView(view, R.id.wv_orange, "field 'wv_orange'");
    view = finder.findRequiredView(source, R.id.fl_progress, "field 'fl_progress'");
    target.fl_progress = finder.castView(view, R.id.fl_progress, "field 'fl_progress'");
    view = finder.findRequiredView(source, R.id.txt_title, "field 'txt_title'");
    target.txt_title = finder.castView(view, R.id.txt_title, "field 'txt_title'");
  }

  @Override public void unbind(T target) {
    target.img_back = null;
    target.wv_orange = null;
    target.fl_progress = null;
    target.txt_title = null;
  }
}

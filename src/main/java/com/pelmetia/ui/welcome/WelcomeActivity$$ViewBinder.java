/*
 * Fills the welcome activity's four view fields and clears them again. bind looks up each id in
 * the source through the ButterKnife finder, which fails when the view is missing, and casts the
 * view to the field's type. unbind nulls the same four fields so the activity stops holding the
 * views.
 */
package com.pelmetia.ui.welcome;

import android.view.View;

import butterknife.ButterKnife;

import com.pelmetia.R;

public class WelcomeActivity$$ViewBinder<T extends com.pelmetia.ui.welcome.WelcomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text only names the field in the finder's error message when the id is not found.
    view = finder.findRequiredView(source, R.id.rg_pages, "field 'rg_pages'");
    target.rg_pages = finder.castView(view, R.id.rg_pages, "field 'rg_pages'");
    view = finder.findRequiredView(source, R.id.vp_welcome, "field 'vp_welcome'");
    target.vp_welcome = finder.castView(view, R.id.vp_welcome, "field 'vp_welcome'");
    view = finder.findRequiredView(source, R.id.tv_skip_this, "field 'tv_skip_this'");
    target.tv_skip_this = finder.castView(view, R.id.tv_skip_this, "field 'tv_skip_this'");
    view = finder.findRequiredView(source, R.id.btn_get_started, "field 'btn_get_started'");
    target.btn_get_started = finder.castView(view, R.id.btn_get_started, "field 'btn_get_started'");
  }

  @Override
  public void unbind(T target) {
    target.rg_pages = null;
    target.vp_welcome = null;
    target.tv_skip_this = null;
    target.btn_get_started = null;
  }
}

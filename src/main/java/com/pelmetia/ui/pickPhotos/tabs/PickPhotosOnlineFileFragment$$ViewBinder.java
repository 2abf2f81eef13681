/*
 * Connects the online-file tab fragment to its layout. bind stores the list and the progress
 * overlay found by id, and unbind clears both fields.
 */
package com.pelmetia.ui.pickPhotos.tabs;

import android.view.View;

import butterknife.ButterKnife;

import com.pelmetia.R;

public class PickPhotosOnlineFileFragment$$ViewBinder<T extends PickPhotosOnlineFileFragment> implements ButterKnife.ViewBinder<T>
{

  @Override
  public void unbind(T target)
  {
    target.rv_pick_photos = null;
    target.fl_progress = null;
  }

  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source)
  {
    View view;
    // findRequiredView raises an error when the id is absent, so both fields are set whenever bind
    // returns normally.
    view = finder.findRequiredView(source, R.id.rv_pick_photos, "field 'rv_pick_photos'");
    target.rv_pick_photos = finder.castView(view, R.id.rv_pick_photos, "field 'rv_pick_photos'");
    view = finder.findRequiredView(source, R.id.fl_progress, "field 'fl_progress'");
    target.fl_progress = finder.castView(view, R.id.fl_progress, "field 'fl_progress'");
  }
}

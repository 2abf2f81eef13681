/*
 * Binds three required views of the library layout into a LibraryActivity by resource ID and
 * clears them again on unbind. bind fills backContainer, bigPlus and videoListView, and unbind
 * sets the same three fields to null.
 */
package com.pelmetia.ui.library;

import android.view.View;

import butterknife.ButterKnife;

import com.pelmetia.R;

public class LibraryActivity$$ViewBinder<T extends LibraryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the ID is absent from source, and the quoted field text goes into
    // that error; castView then casts to the field's type.
    view = finder.findRequiredView(source, R.id.mrl_library_back_container, "field 'backContainer'");
    target.backContainer = finder.castView(view, R.id.mrl_library_back_container, "field 'backContainer'");
    view = finder.findRequiredView(source, R.id.library_big_plus, "field 'bigPlus'");
    target.bigPlus = finder.castView(view, R.id.library_big_plus, "field 'bigPlus'");
    view = finder.findRequiredView(source, R.id.library_video_list, "field 'videoListView'");
    target.videoListView = finder.castView(view, R.id.library_video_list, "field 'videoListView'");
  }

  /**
   * After unbind the three fields are null, so any listener still touching them would fail.
   */
  @Override public void unbind(T target) {
    target.backContainer = null;
    target.bigPlus = null;
    target.videoListView = null;
  }
}

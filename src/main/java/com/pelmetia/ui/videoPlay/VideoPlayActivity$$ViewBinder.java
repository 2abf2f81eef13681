/*
 * Binds the three views of VideoPlayActivity by resource id onto its fields and clears them again
 * in unbind. ButterKnife's findRequiredView fails when an id is absent from the inflated layout,
 * so the layout must contain all three.
 */
package com.pelmetia.ui.videoPlay;

import android.view.View;

import butterknife.ButterKnife;

import com.pelmetia.R;

public class VideoPlayActivity$$ViewBinder<T extends VideoPlayActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mrl_library_back_container, "field 'mrl_library_back_container'");
    target.mrl_library_back_container = view;
    view = finder.findRequiredView(source, R.id.mrl_play_container, "field 'mrl_play_container'");
    target.mrl_play_container = view;
    view = finder.findRequiredView(source, R.id.rl_player_container, "field 'rl_player_container'");
    // Only this field is typed narrower than View, so it alone goes through castView; the other
    // two are assigned the found view as it is.
    target.rl_player_container = finder.castView(view, R.id.rl_player_container, "field 'rl_player_container'");
  }

  /**
   * Drops the activity's references to the views so they are not held after the activity is
   * unbound.
   */
  @Override public void unbind(T target) {
    target.mrl_library_back_container = null;
    target.mrl_play_container = null;
    target.rl_player_container = null;
  }
}

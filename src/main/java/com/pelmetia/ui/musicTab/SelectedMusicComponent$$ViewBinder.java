/*
 * Binds the four @Bind fields of SelectedMusicComponent to views found by id under source, and
 * sets them back to null on unbind.
 */
package com.pelmetia.ui.musicTab;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelmetia.R;

public class SelectedMusicComponent$$ViewBinder<T extends SelectedMusicComponent> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an exception naming the field when the id is absent, and
    // castView fails the same way when the view is of the wrong type.
    view = finder.findRequiredView(source, R.id.rl_container_extra, "field 'rl_container_extra'");
    target.rl_container_extra = finder.<RelativeLayout>castView(view, R.id.rl_container_extra, "field 'rl_container_extra'");

    view = finder.findRequiredView(source, R.id.txt_title, "field 'txt_title'");
    target.txt_title = finder.<TextView>castView(view, R.id.txt_title, "field 'txt_title'");

    view = finder.findRequiredView(source, R.id.img_thumbnail, "field 'img_thumbnail'");
    target.img_thumbnail = finder.<ImageView>castView(view, R.id.img_thumbnail, "field 'img_thumbnail'");

    view = finder.findRequiredView(source, R.id.img_audio_bars, "field 'img_audio_bars'");
    target.img_audio_bars = finder.<ImageView>castView(view, R.id.img_audio_bars, "field 'img_audio_bars'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields drops the component's references to the views once ButterKnife.unbind
    // runs in destroyComponent.
    target.rl_container_extra = null;
    target.txt_title = null;
    target.img_thumbnail = null;
    target.img_audio_bars = null;
  }
}

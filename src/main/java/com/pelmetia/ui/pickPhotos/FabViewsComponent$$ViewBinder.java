/*
 * Fills the nine view fields of a FabViewsComponent by looking each view up by id in a source
 * hierarchy, and clears those fields again on unbind.
 */
package com.pelmetia.ui.pickPhotos;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.pelmetia.R;

public class FabViewsComponent$$ViewBinder<T extends FabViewsComponent> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when an id is missing and uses the quoted field description in its
   * message; castView then converts the view to the field's declared type. A renamed field or id
   * must therefore be changed here and in the layout.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fab_change_images_size, "field 'fab_change_images_size'");
    target.fab_change_images_size = finder.castView(view, R.id.fab_change_images_size, "field 'fab_change_images_size'");
    view = finder.findRequiredView(source, R.id.fab_close, "field 'fab_close'");
    target.fab_close = finder.castView(view, R.id.fab_close, "field 'fab_close'");
    view = finder.findRequiredView(source, R.id.rl_fab, "field 'rl_fab'");
    target.rl_fab = finder.castView(view, R.id.rl_fab, "field 'rl_fab'");
    view = finder.findRequiredView(source, R.id.small_layout, "field 'small_layout'");
    target.small_layout = finder.castView(view, R.id.small_layout, "field 'small_layout'");
    view = finder.findRequiredView(source, R.id.medium_layout, "field 'medium_layout'");
    target.medium_layout = finder.castView(view, R.id.medium_layout, "field 'medium_layout'");
    view = finder.findRequiredView(source, R.id.large_layout, "field 'large_layout'");
    target.large_layout = finder.castView(view, R.id.large_layout, "field 'large_layout'");
    view = finder.findRequiredView(source, R.id.fab_small, "field 'fab_small'");
    target.fab_small = finder.castView(view, R.id.fab_small, "field 'fab_small'");
    view = finder.findRequiredView(source, R.id.fab_medium, "field 'fab_medium'");
    target.fab_medium = finder.castView(view, R.id.fab_medium, "field 'fab_medium'");
    view = finder.findRequiredView(source, R.id.fab_large, "field 'fab_large'");
    target.fab_large = finder.castView(view, R.id.fab_large, "field 'fab_large'");
  }

  /**
   * Nulls every field that bind set, releasing the component's references to the views; the fields
   * must not be used after this.
   */
  @Override
  public void unbind(T target) {
    target.fab_change_images_size = null;
    target.fab_close = null;
    target.rl_fab = null;
    target.small_layout = null;
    target.medium_layout = null;
    target.large_layout = null;
    target.fab_small = null;
    target.fab_medium = null;
    target.fab_large = null;
  }
}

/*
 * Connects the moments tab fragment to its layout. bind looks up the list, the new-items label and
 * the progress container by id and stores each on the fragment. unbind clears the same three
 * fields.
 */
package com.pelmetia.ui.pickPhotos.tabs;

import android.view.View;

import butterknife.ButterKnife;

import com.pelmetia.R;

public class PickPhotosMomentsFragment$$ViewBinder<T extends PickPhotosMomentsFragment> implements ButterKnife.ViewBinder<T>
{

    @Override
    public void unbind(T target)
    {
        // Nulling these drops the fragment's references to the views, so the views can no longer
        // be reached through it after unbinding.
        target.rv_pick_photos = null;
        target.txt_new_items = null;
        target.ll_progress_container = null;
    }

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source)
    {
        View view;
        // findRequiredView raises an error when the id is missing instead of leaving the field
        // null. castView converts the view to the field's declared type.
        view = finder.findRequiredView(source, R.id.rv_pick_photos, "field 'rv_pick_photos'");
        target.rv_pick_photos = finder.castView(view, R.id.rv_pick_photos, "field 'rv_pick_photos'");
        view = finder.findRequiredView(source, R.id.txt_new_items, "field 'txt_new_items'");
        target.txt_new_items = finder.castView(view, R.id.txt_new_items, "field 'txt_new_items'");
        view = finder.findRequiredView(source, R.id.ll_progress_container, "field 'll_progress_container'");
        target.ll_progress_container = finder.castView(view, R.id.ll_progress_container, "field 'll_progress_container'");
    }
}
